/*
 * Loads the client's JNDI connection settings into one shared instance, created when the class is
 * first initialized, and exposes them through getters. The constructor picks the config directory
 * from OmniConfigLocator, or the working directory when its status is false. It reads
 * ngdbini/NGOClientData.xml into one string and takes eight named values out of it with XMLParser.
 * changeClientProp reuses the directory saved by the constructor to read the same file again and
 * overwrite it with those eight values, regenerated through XMLGenerator.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**************************************************************************/
/* Holds the client settings read from the NGOClientData.xml file         */
/**************************************************************************/
public final class NGODBClientProp{

	/**
	 * Built eagerly during class initialization, so an IllegalStateException thrown by the
	 * constructor reaches the first user of the class wrapped in an ExceptionInInitializerError.
	 */
	private static NGODBClientProp clientProp = new NGODBClientProp();
	private String sjndiServerPort;
	private String sjndiServerName;
	private String sProviderUrl;
	private String sJndiContextFactory;
	private String sClientLookUpName;
	private String sAdminLookUpName;
	/**
	 * Directory chosen by the constructor; changeClientProp builds its file path from it, so both
	 * methods work on the same file.
	 */
	private String PropPath ;
	private String sUrlPackagePrefix;
        private String sPartitionName;

	public static NGODBClientProp getReference() {
		return clientProp;
	}
	
	public String getJndiServerName()
	 {
		  return sjndiServerName ;  
	 }

	public String getJndiServerPort()
	 {
		 return sjndiServerPort ;
	 }
	
	public String getClientLookUpName()
	 {
		 return  sClientLookUpName ;
	 }

	public String getAdminLookUpName()
	 {
		 return  sAdminLookUpName ;
	 }

	public String getProviderUrl()
	 {
		 return sProviderUrl ;	
	 }

	public String getJndiContextFactory()
	 {
		 return sJndiContextFactory ;	
	 }

	 public String getUrlPackagePrefix()
	 {
		 return sUrlPackagePrefix;
	 }

	 public String getPartitionName()
	 {
		 return sPartitionName ;
	 }
	 
	 /*********************************************************************/
	 /** Reads the xml file from the config location (or the working
	  *  directory) and stores its values in this object.
	  */
	 /*********************************************************************/
	public  NGODBClientProp()
	{
		BufferedReader inputStream=null;
		String line;
		StringBuffer input=new StringBuffer();
		
		try {

			OmniConfigLocator objOmniCf = OmniConfigLocator.getInstance();
			// loadProperty runs before getStatus is checked; a false status makes the working
			// directory replace the configured location.
			OmniConfigLocator.loadProperty();
			if (!objOmniCf.getStatus())
				PropPath = System.getProperty("user.dir");
			else
				PropPath = objOmniCf.getLocation("Omni_Config_Location");

			// Example: with a location of /opt/omni on a Unix host the file opened is
			// /opt/omni/ngdbini/NGOClientData.xml; the fixed tail always uses a forward slash
			// whatever File.separator is.
			inputStream = new BufferedReader(new FileReader(PropPath+ File.separator +"ngdbini" + "/NGOClientData.xml" ));
			do
			{
				// readLine drops line terminators, so lines are joined with nothing between them
				// and text split across two lines is glued together directly.
				line=inputStream.readLine();
				if ( line != null)
					input.append(line);
			}while(line != null );
			inputStream.close();
			// Nulling the reader after a normal close keeps the finally block from closing it a
			// second time.
			inputStream = null;
		}
		catch(FileNotFoundException FNFE)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", FNFE);
			// Both read failures abort construction, so no instance is returned with fields left
			// unset by an unreadable file.
			throw new IllegalStateException("NGOClientData.xml could not be read", FNFE);
		}
		catch(IOException IOE)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", IOE);
			throw new IllegalStateException("NGOClientData.xml could not be read", IOE);
		}
		finally
		{
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				DatabaseTransactionServer.clientExceptionLog.debug("", e);
			}
		}
		
		// Parsing starts only after the file has been fully read and closed; each field takes the
		// text of the element with the matching name.
		XMLParser objxmlparsnode = new XMLParser(input.toString());
		
		sjndiServerName = objxmlparsnode.getValueOf("jndiServerName");
		sjndiServerPort = objxmlparsnode.getValueOf("jndiServerPort");
		sClientLookUpName = objxmlparsnode.getValueOf("ClientLookUpName");
		sAdminLookUpName = objxmlparsnode.getValueOf("AdminLookUpName");
		sProviderUrl = objxmlparsnode.getValueOf("ProviderUrl");
		sJndiContextFactory = objxmlparsnode.getValueOf("JndiContextFactory");
		sUrlPackagePrefix = objxmlparsnode.getValueOf("UrlPackagePrefix");
                sPartitionName = objxmlparsnode.getValueOf("PartitionName");
		inputStream = null;
		objxmlparsnode = null;
	}

	/********************************** ChangeClientProp ******************************************/
/*
Description   	: reads NGOClientData.xml and writes its client settings back to the same file
*/
/***************************************************************************************************/
	
public void changeClientProp()
{
	String strbuffer;
	StringBuffer input=new StringBuffer();
	BufferedReader inputStream = null;
	BufferedWriter outputstream = null;
	
	try {

		// The file is read again here rather than using this object's fields, so the values
		// written come from the file as it is now.
		inputStream=new BufferedReader(new FileReader(PropPath+ File.separator +"ngdbini"  + "/NGOClientData.xml" ));
		do
		{
			strbuffer=inputStream.readLine();
			if ( strbuffer != null)
				input.append(strbuffer);
		}while(strbuffer != null );
		// The read finishes and the reader closes before the writer below is opened, because a
		// FileWriter with append false empties the file as soon as it is created; reading
		// afterwards would find nothing.
		inputStream.close();
		XMLParser objxmlparsnode = new XMLParser(input.toString());

		input.setLength(0);

		XMLGenerator objxmlgenrater =new XMLGenerator ();

		// The new document holds only a ClientInfo root with these eight settings in this fixed
		// order; no other element of the old file is carried over.
		input.append("<?xml version=\"1.0\"?><ClientInfo>");
		input.append(objxmlgenrater.writeValueOf("jndiServerName",objxmlparsnode.getValueOf("jndiServerName")));
		input.append(objxmlgenrater.writeValueOf("jndiServerPort",objxmlparsnode.getValueOf("jndiServerPort")));
		input.append(objxmlgenrater.writeValueOf("ClientLookUpName",objxmlparsnode.getValueOf("ClientLookUpName")));
		input.append(objxmlgenrater.writeValueOf("AdminLookUpName",objxmlparsnode.getValueOf("AdminLookUpName")));
		input.append(objxmlgenrater.writeValueOf("ProviderUrl",objxmlparsnode.getValueOf("ProviderUrl")));
		input.append(objxmlgenrater.writeValueOf("JndiContextFactory",objxmlparsnode.getValueOf("JndiContextFactory")));
		input.append(objxmlgenrater.writeValueOf("UrlPackagePrefix",objxmlparsnode.getValueOf("UrlPackagePrefix")));
		input.append(objxmlgenrater.writeValueOf("PartitionName",objxmlparsnode.getValueOf("PartitionName")));
		input.append("</ClientInfo>");

		outputstream = new BufferedWriter(new FileWriter(PropPath+ File.separator +"ngdbini"  + "/NGOClientData.xml" ,false));
		outputstream.write(input.toString());
		outputstream.flush();


		objxmlgenrater = null;
		objxmlparsnode = null;
		
	}
	catch(FileNotFoundException FNFE)
	{
		DatabaseTransactionServer.clientExceptionLog.debug("", FNFE);
		// Read and write failures are logged and rethrown unchecked, and the finally block still
		// closes both streams.
		throw new IllegalStateException("NGOClientData.xml could not be rewritten", FNFE);
	}
	catch(IOException IOE)
	{
		DatabaseTransactionServer.clientExceptionLog.debug("", IOE);
		throw new IllegalStateException("NGOClientData.xml could not be rewritten", IOE);
	}
	finally{
		// A failure while closing is only logged, so it never replaces an exception already on its
		// way out.
		try{
			if (outputstream != null)
				outputstream.close();
			if (inputStream != null)
				inputStream.close();				
		}catch (Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		}
	}
}
}
