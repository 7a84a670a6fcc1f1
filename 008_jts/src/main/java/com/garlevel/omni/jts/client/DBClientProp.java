/*
 * Loads client connection settings and two logging switches from ngdbini/DBClientData.xml and
 * serves them through getters, mostly from the shared instance that the static clientProp field
 * builds at class initialization and getReference returns. The constructor reads the file line by
 * line into one string, hands it to XMLParser and copies four text values and two flags out of it.
 * changeClientProp rewrites the same file: it re-reads the four current connection values,
 * regenerates the whole document with XMLGenerator, puts the two new logging values under a Debug
 * element, and then updates the in-memory flags.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This Class Reads Client Properties and Store Values
 *
 */
public final class DBClientProp {

	/**
	 * Read failures are only printed; parsing then goes ahead with whatever text was gathered,
	 * which is an empty string when the file could not be opened.
	 */
	public DBClientProp() {
		StringBuffer sbXml = new StringBuffer();
		try{
			BufferedReader br = new BufferedReader(new FileReader("ngdbini/DBClientData.xml"));
       		int ch = 0;
    		String line;
   			do
       	{
       			// readLine drops line terminators, so lines are joined with nothing between them,
       			// e.g. "<a>" and "x</a>" become "<a>x</a>".
       			line = br.readLine();
         	if (line != null)
           			sbXml.append(line);

			} while (line != null);
        	br.close();
       		br = null;
    	}catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("File (ngdbini/DBClientData.xml) Not Found."); 
    	} catch (IOException ioe){
			ioe.printStackTrace();
		}
		XMLParser toParse = new XMLParser(sbXml.toString());
		sjndiServerName = toParse.getValueOf("jndiServerName");
		sjndiServerPort = toParse.getValueOf("jndiServerPort");
		sProviderUrl = toParse.getValueOf("ProviderUrl");
		sJndiContextFactory = toParse.getValueOf("JndiContextFactory");

		// A flag is true only when the value is True in any letter case, such as TRUE or true; any
		// other text gives false.
		xmlFlag = toParse.getValueOf("XMLLog").equalsIgnoreCase("True");
		tranFlag = toParse.getValueOf("TransactionLog").equalsIgnoreCase("True");

		sbXml = null;
		toParse = null;

	}

	/**
	 * Method getReference Returns static reference of DBClientProp
	 * @return shared DBClientProp instance
	 */
	public static DBClientProp getReference() {
		// Every call returns the same object, the one built when the class was initialized.
		return clientProp;
	}
	
	/**
	 * Method getJndiServerName
	 * @return Jndi Server name
	 */
	public String getJndiServerName() {
		return sjndiServerName;
	}
	
	/**
	 * Method getJndiServerPort
	 * @return Jndi Server Port
	 */
	public String getJndiServerPort() {
		return sjndiServerPort;
	}
	
	/**
	 * Method getProviderUrl
	 * @return Provider Url
	 */
	public String getProviderUrl() {
		return sProviderUrl;
	}
	
	/**
	 * Method getJndiContextFactory
	 * @return Jndi Context Factory
	 */
	public String getJndiContextFactory() {
		return sJndiContextFactory;
	}
	
	/**
	 * Method getXMLFlag
	 * @return XML Flag
	 */
	public boolean getXMLFlag() {
		return xmlFlag;
	}
	
	/**
	 * Method getTranFlag
	 * @return Transaction Flag
	 */
	public boolean getTranFlag() {
		return tranFlag;
	}
	
	/**
	 * Method changeClientProp changes Properties in XML file
	 * @param 	xmlLogFlag	Sets XML Logging during transaction
	 * @param	tranLogFlag	Sets Transaction Logging in Transaction.log
	 */
	public void changeClientProp(String xmlLogFlag, String tranLogFlag) {
		StringBuffer sbXml = new StringBuffer();
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader("ngdbini/DBClientData.xml"));
			int ch = 0;
			String line;
			do {
				line = br.readLine();
				if (line != null)
					sbXml.append(line);
			} while (line != null);
			br.close();			 
			
			XMLParser toParse = new XMLParser(sbXml.toString());
			sbXml = new StringBuffer();
			XMLGenerator generator = new XMLGenerator();
	
			// The document is rebuilt from scratch, so any element besides the six written here is
			// dropped from the file.
			sbXml.append("<?xml version=\"1.0\"?><ClientInfo>");
			sbXml.append(generator.writeValueOf("jndiServerName", toParse.getValueOf("jndiServerName")));
			sbXml.append(generator.writeValueOf("jndiServerPort", toParse.getValueOf("jndiServerPort")));
			sbXml.append(generator.writeValueOf("ProviderUrl", toParse.getValueOf("ProviderUrl")));
			sbXml.append(generator.writeValueOf("JndiContextFactory", toParse.getValueOf("JndiContextFactory"))); 
			sbXml.append("<Debug>");	
			sbXml.append(generator.writeValueOf("XMLLog", xmlLogFlag));
			sbXml.append(generator.writeValueOf("TransactionLog", tranLogFlag));
			sbXml.append("</Debug></ClientInfo>");
		
			// The second argument false truncates the file first, so the new text replaces the
			// whole content.
			bw = new BufferedWriter(new FileWriter("ngdbini/DBClientData.xml", false));
			bw.write(sbXml.toString());
			bw.flush();

			// The in-memory flags change only after the new file was written and flushed; an I/O
			// failure earlier leaves them at their old values.
			xmlFlag = xmlLogFlag.equalsIgnoreCase("True");
			tranFlag = tranLogFlag.equalsIgnoreCase("True");

			sbXml = null;
			toParse = null;
			generator = null;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("File (ngdbini/DBClientData.xml) Not Found."); 
		} catch (IOException ioe) {        
			ioe.printStackTrace();
		} finally {
			// Closing the reader again after the close in the try block has no effect on an
			// already closed stream, and any close error is ignored.
			try {
			    if (bw != null) 
					bw.close();
				if (br != null) 
					br.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Built during class initialization, so the first use of DBClientProp reads the file.
	 */
	private static DBClientProp clientProp = new DBClientProp();
	private String sjndiServerName;
	private String sjndiServerPort;
	private String sProviderUrl;
	private String sJndiContextFactory;
	private boolean xmlFlag;
	private boolean tranFlag;
}
