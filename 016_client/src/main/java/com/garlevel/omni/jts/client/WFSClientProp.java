/*
 * Loads client connection settings from WFSConfig/WFSClientData.xml, resolved against the working
 * directory, when the class is first initialized, and exposes them through getters. The file's
 * lines are joined without separators and passed to XMLParser, which supplies the JNDI server name
 * and port, the application server name and the cluster name.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class WFSClientProp
{
			public WFSClientProp()
			{
				StringBuffer sbXml = new StringBuffer();
				try
				{		
					BufferedReader br = new BufferedReader(new FileReader("WFSConfig/WFSClientData.xml"));
					String line;
					do
					{
						 line = br.readLine();
						if(line != null)
							sbXml.append(line);
					}while(line != null);
					br.close();
					br = null;
				}catch(FileNotFoundException e){
					WFSUtil.printErr("", "File (WFSConfig/WFSClientData.xml) Not Found.", e);
				}catch(IOException ioe){
					WFSUtil.printErr("", "", ioe);

				}
				
				// Runs even after a missing file or read error, so the values come from whatever
				// text was collected, possibly an empty string.
				XMLParser toParse = new XMLParser(sbXml.toString());
				sjndiServerName = toParse.getValueOf("jndiServerName");
				sjndiServerPort = toParse.getValueOf("jndiServerPort");
				sApplicationServerName = toParse.getValueOf("ApplicationServerName");
				sClusterName = toParse.getValueOf("ClusterName");
				sbXml = null;
				toParse = null;
							
			}
	public static WFSClientProp getReference()
	{
		return clientProp;
	}
	
	/**
	 * Built during class initialization. getReference returns this instance, though the public
	 * constructor still lets callers create others.
	 */
	private static WFSClientProp  clientProp = new WFSClientProp();
	private String sjndiServerPort;
	private String sjndiServerName;
	private String sApplicationServerName = null;
	private String sClusterName = null;
	
	public String getJndiServerName()
	{
		return sjndiServerName;
	}
	public String getJndiServerPort()
	{
		return sjndiServerPort;
	}
	public String getApplicationServerName()
	{
		return sApplicationServerName;
	}
	public String getClusterName(){
		return sClusterName;
	}
	
}
