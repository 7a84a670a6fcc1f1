/*
 * Answers workflow SOAP requests by turning each one into a series of XML calls to a workflow
 * server and turning the replies back into SOAP. execute reads the data source, user name and
 * password through getValueFor, connects to get a session id, picks the operation with
 * getOperationFromSOAP and hands off to one handler. Once the connect reply is parsed, execute
 * disconnects in a finally block. Each handler builds request XML with WFObjToXMLAdaptor and sends
 * it with makeCallToOmniFlow. It reads a status code from the reply with WFXMLToObjAdaptor and
 * builds a success or error SOAP answer with WFXMLConvertToSOAPUtil. The settings file is located
 * through a name-to-directory table built from Omniflow_Configurations.xml on the classpath, and
 * its contents are cached in an instance field.
 */
package com.garlevel.omni.wfxml.app;

import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wfxml.data.WFConnectResponse;
import com.garlevel.omni.wfxml.util.WFObjToXMLAdaptor;
import com.garlevel.omni.wfxml.util.WFXMLConvertToSOAPUtil;
import com.garlevel.omni.wfxml.util.WFXMLToObjAdaptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Overrides execute from WFXMLAbstractInterface; makeCallToOmniFlow, which every handler uses to
 * send a request and get the reply text, is not declared here and comes from the superclass chain.
 */
public class WFXMLImpl20 extends WFXMLAbstractInterface
{

	/**
	 * Cached contents of ng_wfxml.properties. It is null until the first getValueFor call and then
	 * kept for the life of this instance, even when the load failed and left it empty.
	 */
	private Properties properties = null;
	
	/**
	 * Looks up a setting by its upper-cased name, so getValueFor("username") reads the key
	 * USERNAME. The first call also loads the file. A missing key yields whatever
	 * Properties.getProperty gives for an absent key, which is null.
	 */
	private String getValueFor(String propName)
    {
		String value = null;
		// Lazy load: the location table is built, then the file under the configured folder is
		// read into the new Properties object.
		if(properties==null) {
			Hashtable hTable = loadProperty();
			WFXMLInterface.WriteToLog("[WFXMLImpl20] getValueFor() PROPERTY_FILENAME >> ng_wfxml");
			// The field is set before loading, so after an IOException the cache stays empty.
			// Later lookups then return null and do not retry the load.
			properties = new Properties();
			FileInputStream fIn = null;
			String propPath = "";
	    	// getPath returns "" for an unknown key or a null table, and the path then becomes
	    	// relative to the working directory. Example: location "/opt/cfg/" gives
	    	// "/opt/cfg/wfsconfig/ng_wfxml.properties" on a '/' platform.
	    	propPath = getPath("Omniflow_Config_Location", hTable ) + "wfsconfig" + File.separator + "ng_wfxml" + ".properties";
	    	WFXMLInterface.WriteToLog("\n**********The Property File Path************:" +propPath);
			try {
				fIn = new FileInputStream(propPath);
				properties.load(fIn);
			}
			catch(IOException ioe) {
				// A missing or unreadable file is only printed; the caller continues with empty
				// settings.
				ioe.printStackTrace();
			}
			finally {
				try {
					if (fIn != null) {
						fIn.close();
						fIn = null;
					}
				}
				catch(IOException ioe) {
				}
			}
		}
		// Keys in the file must be upper case, because every lookup is upper-cased here.
		value = properties.getProperty(propName.toUpperCase());
		// Only the PASSWORD setting, matched case-insensitively, passes through Utility.decode;
		// all other values are returned as stored.
		if(propName.equalsIgnoreCase("PASSWORD"))
		{
			value = Utility.decode(value);
		}
		return value;
    }
	
	/**
	 * Looks up a directory by its trimmed, upper-cased name. populateHTable stores keys the same
	 * way, so " omniflow_config_location" still matches. Returns "" rather than null when nothing
	 * is found.
	 */
	private static String getPath(String propName, Hashtable hTable)
	{
		String key = "";
		String path = "";
		if(propName != null )
		{
			key = propName.trim().toUpperCase();
			
			if(hTable != null && hTable.containsKey(key))
			{
				path = (String)hTable.get(key);
			}
		}
		return path;
	}

	/**
	 * Reads Omniflow_Configurations.xml into one string and merges one table entry per Location
	 * element. Returns null when the resource is absent. On an exception it prints the trace and
	 * returns whatever table was built so far, possibly null.
	 */
	private static Hashtable loadProperty()
	{
		Hashtable hTable = null;
		String configFileName = "Omniflow_Configurations.xml";
		// The resource is found through XMLParser's class loader, so it must be visible to that
		// loader.
		InputStream  input = XMLParser.class.getClassLoader().getResourceAsStream(configFileName);
		BufferedReader bReader = null;
		String line = "";
		
		StringBuffer propPathXML = new StringBuffer();
		XMLParser parser = null;
		try {
			if (input != null)
			{
				bReader = new BufferedReader(new InputStreamReader(input));
				// Lines are appended without separators, so line breaks in the file are dropped
				// before parsing.
				line = bReader.readLine();
				while (line != null)
				{
					propPathXML.append(line);
					line = bReader.readLine();
				}
				parser = new XMLParser(propPathXML.toString());
				// The first Location is read with getFirstValueOf and each later one with
				// getNextValueOf, so the loop runs noofpaths minus one times. With three Location
				// elements there is one first read and two next reads, all merged with putAll, so
				// a later duplicate name overwrites an earlier one.
				int noofpaths = parser.getNoOfFields("Location");
				String strpath = parser.getFirstValueOf("Location");
				hTable = populateHTable(strpath);
				for (; noofpaths > 1; noofpaths--)
				{

					strpath = parser.getNextValueOf("Location");
					hTable.putAll(populateHTable(strpath));
				}

			} else
				{
				// A missing resource is only logged, and the method returns null.
				WFXMLInterface.WriteToLog(configFileName+" File does not exist");
				
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hTable;

	}
	
	/**
	 * Reads a whole file in 1024-byte chunks into a string, decoding each chunk with the platform
	 * default charset.
	 */
	private static String readFile(File file)
	{
		StringBuffer fileBuffer = new StringBuffer(1024);
		FileInputStream fIn = null;
		byte[] buffer = null;
		int read = 0;
		try
		{
			fIn = new FileInputStream(file);
			buffer = new byte[1024];
			read = fIn.read(buffer);
			
			// read returns -1 at end of file, so the loop stops on -1 or on a zero-length read.
			while(read > 0)
			{
				fileBuffer.append(new String(buffer, 0, read));
				read = fIn.read(buffer);
			}
		}
		catch(Exception ex)
		{	
			// On any exception the message is logged and the text read so far, possibly "", is
			// returned.
			WFXMLInterface.WriteToLog("\n\nreadFile() Exception while reading file "+ex.getMessage());
		}
		finally
		{
			try
			{
				if( fIn != null )
				{
					fIn.close();
					fIn=null;
				}
			}
			catch(Exception ex)
			{			
			}
		}
		return fileBuffer.toString();
	}
	
	/**
	 * Parses one Location fragment into a one-entry table. The key is the trimmed, upper-cased
	 * Name and the value is the Path, normalized to end with a separator. An empty Name yields an
	 * empty table, which putAll then merges as a no-op.
	 */
	private static Hashtable populateHTable(String strprop)
	{
		Hashtable hTable = new Hashtable();
		XMLParser tparser = new XMLParser(strprop);

		String propName = tparser.getValueOf("Name");
		String propPath = tparser.getValueOf("Path");
		if (!propName.equals(""))
		{
			
			// Adds a trailing separator unless the path is empty or already ends with one.
			// Example: on a '/' platform "/opt/cfg" becomes "/opt/cfg/".
			if (!propPath.equals("") && !propPath.endsWith("" + File.separatorChar) )
			{
				propPath = propPath + File.separatorChar;
			}
			// Normalization runs after the trailing separator is added. On a '\' platform "C:/cfg"
			// first becomes "C:/cfg\" and then "C:\cfg\".
			propPath = setFileSeprator(propPath);
			hTable.put(new String(propName.trim().toUpperCase()), new String(propPath.trim()));
		}
		return hTable;
	}
	
	/**
	 * Rewrites every '/' and '\' to the platform separator. On a '\' platform the replacement is
	 * written as two backslashes, because replaceAll treats a lone backslash in its replacement
	 * string as an escape.
	 */
	private static String setFileSeprator(String filePath)
	{
		String replacementStr;
		if (File.separatorChar == '/')
			replacementStr = "" + File.separatorChar;
		else
			replacementStr = "\\" + File.separatorChar;

		// The order matters: "//" is collapsed first, then single '/' is replaced, then the regex
		// "\\\\" matches each single backslash. On '/' platforms "a//b\c" becomes "a/b\c" and then
		// "a/b/c".
		return filePath.replaceAll("//", replacementStr).replaceAll("/", replacementStr).replaceAll("\\\\", replacementStr);
	}
	
	/**
	 * Turns a resource URL into its directory part, ending in '/'. For a jar: URL it switches
	 * first to the URL of the jar file itself, so the result is the folder holding the jar.
	 * Example: file:/opt/app/classes/X.class gives "/opt/app/classes/".
	 */
	private static String getClassLocation(URL url)
	{
		String location = "";	
		try
		{
			location = url.toString();	
			if( location.startsWith("jar") )
			{
				url = ((JarURLConnection) url.openConnection()).getJarFileURL();
			}
			// On '\' platforms the leading character of the path is dropped, so "/C:/lib/x.jar"
			// gives "C:/lib/".
			if( File.separatorChar == '/' )
				location = url.getPath().substring(0,url.getPath().lastIndexOf('/')+1);
			else
				location = url.getPath().substring(1,url.getPath().lastIndexOf('/')+1);
		}
		catch(Exception exp)
		{
			// After an exception, location still holds url.toString() from the first step, and
			// that string is returned.
			WFXMLInterface.WriteToLog("[WFXMLImpl20] getClassLocation()... Exception in getting location of url ->" + url);
			exp.printStackTrace();
		}
		return location;
	}
	
	/**
	 * Handles one SOAP request end to end on a fresh session. A request whose operation is not
	 * recognized skips every branch and returns "". GetProperties, SetProperties and ChangeState
	 * get 1 as their activity argument, while CreateInstance gets activityID.
	 */
	@Override
	public String execute(String strXML, String appServerIP, String appServerPort,String appServerType,
			int ProcessDefID, String strProcessInstanceID, int activityID)throws Exception 
	{
		
		String soapResponse = "";
		String strOutputXML = "";
		String strEngineName =getValueFor("DATASOURCE");
		String strUserName = getValueFor("USERNAME");
		String strPwd= getValueFor("PASSWORD");
		String operationName = getOperationFromSOAP(strXML);
		//check the Responce for OperationName and calls the respective method
		WFXMLInterface.WriteToLog("The  SOAP Request is:"+strXML);
		WFXMLInterface.WriteToLog("The  AppServerIP is:"+appServerIP);
		WFXMLInterface.WriteToLog("The  AppServerPort is:"+appServerPort);
		WFXMLInterface.WriteToLog("The  AppServerType is:"+appServerType);
		WFXMLInterface.WriteToLog("The  EngineName is:"+strEngineName);
		WFXMLInterface.WriteToLog("The  UserName is:"+strUserName);
		
		// The connect request uses the data source, user name and decoded password read above,
		// with the literal true and the locale "en-US".
		String strConnectXML = WFObjToXMLAdaptor.wfConnect(strEngineName, strUserName, strPwd, true, "en-US");
		strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,strConnectXML);
		// The connect reply is parsed before the try, so an exception here propagates without any
		// disconnect attempt.
		WFConnectResponse wfConnectResponse = WFXMLToObjAdaptor.wfConnect(strOutputXML);
		try
		{
		// getOperationFromSOAP returns only these six names or its warning text, and the warning
		// text matches none of the branches.
		if(operationName.equalsIgnoreCase("CreateInstanceRq"))
		{
			soapResponse=createInstance(strXML, appServerIP, appServerPort,appServerType, ProcessDefID,wfConnectResponse.getSessionId(),activityID, strEngineName, strUserName, strPwd);
		}
		else if(operationName.equalsIgnoreCase("GetPropertiesRq"))
		{		
			soapResponse=getProperties(strXML, appServerIP, appServerPort,appServerType, ProcessDefID,wfConnectResponse.getSessionId(), 1,strProcessInstanceID, strEngineName);
		}
		else if(operationName.equalsIgnoreCase("GetDefinitionRq"))
		{
			soapResponse=getDefinition(strXML, appServerIP, appServerPort,appServerType, ProcessDefID,wfConnectResponse.getSessionId(), strEngineName);
		}
		else if(operationName.equalsIgnoreCase("SetPropertiesRq"))
		{
			
			soapResponse=setProperties(strXML, appServerIP, appServerPort,appServerType, wfConnectResponse.getSessionId(), 1,strProcessInstanceID, strEngineName);
		}
		else if(operationName.equalsIgnoreCase("ChangeStateRq"))
		{
			
			soapResponse=getChangeState(strXML, appServerIP, appServerPort,appServerType, wfConnectResponse.getSessionId(), 1,strProcessInstanceID, strEngineName);
		}
		else if(operationName.equalsIgnoreCase("ListFactoriesRq"))
		{
			soapResponse=getFactories(strXML, appServerIP, appServerPort,appServerType, wfConnectResponse.getSessionId(), strEngineName);
		}
		WFXMLInterface.WriteToLog("The output for"+operationName+" is:\n "+soapResponse);
		}
		finally
		{
		// Disconnect reuses the session id from the connect reply. Its reply is not checked, so a
		// failed disconnect does not change the returned answer.
		String strDisconnectXML = WFObjToXMLAdaptor.wfDisConnect(strEngineName, wfConnectResponse.getSessionId());
		strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,strDisconnectXML);
		}
		return soapResponse;
	}

	/**
	 * Picks the operation by plain substring search in a fixed order: CreateInstance,
	 * GetProperties, ListFactories, GetDefinition, SetProperties, ChangeState. The first match
	 * wins, so a request containing both "GetPropertiesRq" and "SetPropertiesRq" is treated as
	 * GetPropertiesRq. When nothing matches, or on an exception such as a null request, it returns
	 * a warning text instead of throwing.
	 */
	public String getOperationFromSOAP(String soapRequest) throws Exception
	{
				
			String operationName="";
			try
			{
				if (soapRequest.contains("CreateInstanceRq"))
				{
					operationName = "CreateInstanceRq";
					return operationName;
				}
				else if (soapRequest.contains("GetPropertiesRq"))
				{
					operationName = "GetPropertiesRq";
					return operationName;	
				}
				else if (soapRequest.contains("ListFactoriesRq"))
				{
					operationName = "ListFactoriesRq";
					return operationName;
				}
				else if (soapRequest.contains("GetDefinitionRq"))
				{
					operationName = "GetDefinitionRq";
					return operationName;
					
				}
				else if (soapRequest.contains("SetPropertiesRq"))
				{
					operationName = "SetPropertiesRq";
					return operationName;
				}
				else if (soapRequest.contains("ChangeStateRq"))
				{
					operationName = "ChangeStateRq";
					return operationName;
				}
				else
				{
					return "Check !!!!! OperationName not fetched";
				}     
                     
			}
			catch (Exception e) {
				e.printStackTrace();
				return "Check !!!!! OperationName not fetched";
			}
			
				
	}

	/**
	 * Creates a process instance, gets its folder definition and adds a folder, then locks the
	 * workitem, sets its attributes and unlocks it. If StartImmediately is Yes, it relocks and
	 * starts the process. Each step runs only if the previous one succeeded. A failure returns a
	 * create-instance SOAP answer carrying " MainCode(..) Subject(..) Description(..)"; full
	 * success returns one carrying the process instance id.
	 */
	public String createInstance(String strXML, String appServerIP, String appServerPort,String appServerType,
			int ProcessDefID, int wfSessionID, int activityID, String strEngineName, String strUserName, String strPwd)throws Exception 
		{
			String strSOAPXML = "";
			String strFullProcessInstaceID = null;
			int nFolderId=0;
			int nLockStatus = 0;
			int mainCode=0;
			String strMainCode="";
			// Every lock, unlock, set-attribute and start call below uses workitem id 1.
			int nWorkitemID = 1;
			ArrayList unlockErrorList = new ArrayList();
			ArrayList errorList = new ArrayList();
			String objOmniFlow="";
			objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfCreateProcessInstance(wfSessionID,strEngineName,ProcessDefID,activityID));
			// A null instance id sends control to the outer else, which reads the error from this
			// same reply.
			strFullProcessInstaceID =WFXMLToObjAdaptor.createProcessInstance(objOmniFlow);

			if (strFullProcessInstaceID != null )
			{
					//get Folder Id after creating the instance
					objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfGetDMSFolderDefinition(wfSessionID,strEngineName,ProcessDefID));
					// Only a positive folder definition id continues; zero or less goes to the
					// branch that reads MainCode from this reply.
					nFolderId =WFXMLToObjAdaptor.wfGetDMSFolderDefinition(objOmniFlow);

					if(nFolderId>0){
						//After getting the folder definition add folder
						objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.ngoAddFolder(wfSessionID,strEngineName,strFullProcessInstaceID,nFolderId));
						// nFolderId is reused: it now holds the id returned for the added folder,
						// and that id is passed to wfSetAttributesExt.
						nFolderId =WFXMLToObjAdaptor.ngoAddFolder(objOmniFlow);
						if(nFolderId>0){
							objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfLockWorkitem(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID));
							nLockStatus =WFXMLToObjAdaptor.wfGetWorkitem(objOmniFlow);
							if (nLockStatus==0)// 0 =>mean that the item has been locked successfully
							{
								// Only the local copies are cleared; the caller's strings are not
								// affected.
								strUserName = null;
								strPwd = null;
								objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfSetAttributesExt(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID,nFolderId));
								// The code comes back as text and is parsed with Integer.parseInt,
								// so a non-numeric code throws NumberFormatException out of this
								// method.
								mainCode = Integer.parseInt(WFXMLToObjAdaptor.wfSetAttributes(objOmniFlow));
								if (mainCode==0)// Operation(SetAttributes) has been successfull
								{
									objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfUnLockWorkitem(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID));
									nLockStatus =WFXMLToObjAdaptor.wfGetWorkitem(objOmniFlow);
									// mainCode is 0 here, so a nonzero unlock status replaces it
									// and the check below reports the unlock failure.
									if(nLockStatus!=0)
									{
										Integer i = new Integer(nLockStatus);
										mainCode = i.intValue();
									}
									if(mainCode !=0){
										errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
										// errorList is read as [code, subject, description]; a
										// list with fewer than three entries throws
										// IndexOutOfBoundsException.
										strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
										strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
										strMainCode = "";
										return strSOAPXML;
									}
									// The check is a raw substring test, so it matches only when
									// "Yes" directly follows the closing '>' of the
									// StartImmediately tag with no whitespace.
									if (strXML.contains("StartImmediately>Yes"))// if startimmediately yes the process will trigger
									{
										WFXMLInterface.WriteToLog("StartImmediately = Yes ");
										// The unlock above released the workitem, so it is locked
										// again before wfStartProcess.
										objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfLockWorkitem(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID));
										nLockStatus =WFXMLToObjAdaptor.wfGetWorkitem(objOmniFlow);
										if(nLockStatus !=0)
										{
											Integer i = new Integer(nLockStatus);
											mainCode = i.intValue();
										}

										if(mainCode !=0)
										{
											errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
											strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
											strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
											strMainCode = "";
											return strSOAPXML;
										}
										else
										{
											//if locking of workitem is successfull continue with start process
											objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfStartProcess(wfSessionID,strEngineName,strFullProcessInstaceID,"N"));
											mainCode =WFXMLToObjAdaptor.wfStartProcess(objOmniFlow);
											if(mainCode !=0)
											{
												errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
												// If the start fails, the workitem is unlocked
												// before answering; that unlock reply is not checked
												// and its errors are not reported.
												makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfUnLockWorkitem(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID));
												strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
												strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
												strMainCode = "";
												return strSOAPXML;
											}

										}
										//Send Create Instance Response

									}

								}
								else{
									// SetAttributes failed. The code is read again from the same
									// reply, the workitem is unlocked, and any unlock error is
									// appended. Example text: " MainCode(..) Subject(..)
									// Description(..) UnlockUnsuccessfull--MainCode(..)
									// Subject(..) Description(..)".
									mainCode = (int)WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow).get(0);
									if(mainCode !=0){
										errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
									strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";

										objOmniFlow = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfUnLockWorkitem(wfSessionID,strEngineName,strFullProcessInstaceID,nWorkitemID));
										unlockErrorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
										mainCode = (int)WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow).get(0);

										if(mainCode !=0)
										{
											strMainCode=strMainCode+" UnlockUnsuccessfull--MainCode("+unlockErrorList.get(0).toString()+")"+" Subject("+unlockErrorList.get(1).toString()+")"+" Description("+unlockErrorList.get(2).toString()+")";
										}
										strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
										return strSOAPXML;
									}
								}

							}
							else
							{
								// The lock failed, so there is nothing to unlock, and the lock
								// reply's error is returned.
								mainCode = (int)WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow).get(0);
								if(mainCode !=0)
								{
									errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
									strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
									strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
									strMainCode = "";
									return strSOAPXML;
								}
							}
						}
						else{
								// The add-folder reply is read with wfGetErrorCode, not
								// wfGetMainCode as in the other branches.
								mainCode = (int)WFXMLToObjAdaptor.wfGetErrorCode(objOmniFlow).get(0);
								if(mainCode !=0)
								{
									errorList = WFXMLToObjAdaptor.wfGetErrorCode(objOmniFlow);
									strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
									strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
									strMainCode = "";
									return strSOAPXML;
								}

						}
					}
					else
					{
							// The folder definition lookup failed; its reply holds the error.
							mainCode = (int)WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow).get(0);
							if(mainCode !=0)
							{
								errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
								strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
								strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
								strMainCode = "";
								return strSOAPXML;
							}



					}

			}
		else
		{
				// Instance creation failed; the create reply holds the error.
				mainCode =(int)WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow).get(0);
				if(mainCode !=0)
				{
					errorList = WFXMLToObjAdaptor.wfGetMainCode(objOmniFlow);
					strMainCode = " MainCode("+errorList.get(0).toString()+")"+" Subject("+errorList.get(1).toString()+")"+" Description("+errorList.get(2).toString()+")";
					strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strMainCode);
					strMainCode = "";
					return strSOAPXML;
				}

		}
		// Reached on full success, and also from any failure branch whose re-read code turns out
		// to be 0. The answer carries the full process instance id.
		strSOAPXML = WFXMLConvertToSOAPUtil.getCreateInstanceSOAP(strXML, strFullProcessInstaceID);
		
			return strSOAPXML;
		}
		
/**
 * Fetches the attributes of the given instance and activity and wraps them in a GetProperties SOAP
 * answer, or an error answer built from the code list. Exceptions are printed and rethrown, so
 * execute's finally still disconnects.
 */
public String getProperties(String strXML, String appServerIP, String appServerPort,
						String appServerType, int ProcessDefID, int wfSessionID, int Activityid, String strProcessInstanceID, String strEngineName)throws Exception
	{
			String strOutputXML = null;
			String strFinalXML=null;
			// The 50 is only the initial capacity.
			ArrayList errorList = new ArrayList(50);
			int nMainCode = 0;
		
		try {
				strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfFetchAttributes(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
				WFXMLInterface.WriteToLog("The XML for FetchAttribute in  OmniFlow is:(getProperties)"+ strOutputXML);
				// Both tags are checked. When a reply has both, the <Status> code read second
				// wins.
				if(strOutputXML.contains("<MainCode>"))
				{
					errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
					nMainCode = (int)errorList.get(0);
					WFXMLInterface.WriteToLog(String.valueOf(nMainCode));
				}
				if(strOutputXML.contains("<Status>"))
				{
					errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
					nMainCode = (int)errorList.get(0);
					WFXMLInterface.WriteToLog(String.valueOf(nMainCode));
				}
				// This log line reads three entries from errorList. The reply must therefore carry
				// <MainCode> or <Status>, because otherwise the list is empty and this line
				// throws.
				WFXMLInterface.WriteToLog("The errorList for wfGetErrorCode is :"+errorList.get(0).toString()+" "+errorList.get(1).toString()+"  "+errorList.get(2).toString());
				if (nMainCode==0)
				{
					//If mainCode == 0 the call to omniflow was sucessfull and response with the xml for wfFetchAttributes
					strFinalXML = new String(WFXMLConvertToSOAPUtil.getpropertiesSOAP(strXML, strOutputXML, strProcessInstanceID, wfSessionID,ProcessDefID,Activityid,strEngineName));
				}
				//If mainCode != 0 an error SOAP response is built from the error list
				if (nMainCode!=0)
				{
					// The error answer receives the whole list, not just the code.
					strFinalXML = new String(WFXMLConvertToSOAPUtil.getpropertiesErrSOAP(strXML, errorList, strProcessInstanceID, wfSessionID,ProcessDefID,Activityid,strEngineName));
				}

		} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
				throw ex;
		}

		return strFinalXML;
	}	

/**
 * Takes the attribute XML from the request, then locks the workitem, sets the attributes, unlocks
 * it and fetches the attributes again to read the valid-till date. Each later call runs only while
 * nMainCode is 0. A skipped call leaves strOutputXML holding the previous reply, so the later tag
 * checks read the earlier error again and keep it. Example: a lock code of 18 skips every call and
 * builds the error answer from the lock reply.
 */
public String setProperties(String strXML, String appServerIP, String appServerPort,
		String appServerType, int wfSessionID, int Activityid, String strProcessInstanceID, String strEngineName)throws Exception
		{
			String strOutputXML="";
			String strFinalXML="";
			String strAttributeXML="";
			ArrayList errorList = new ArrayList();
			int nMainCode = 0;
			// Stays a single space unless the final fetch succeeds; that space is what the error
			// builder receives.
			String strValidTillDateTime = " ";
			try {
					strAttributeXML = WFXMLConvertToSOAPUtil.getContextData(strXML,appServerType);
					WFXMLInterface.WriteToLog("The attributeBuffer for OmniFlow is:"+strAttributeXML);
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfLockWorkitem(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for lockWI is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					// Records whether the lock succeeded, so a failed attribute update still
					// releases the workitem below.
					boolean bLocked = (nMainCode==0);
					if (nMainCode==0)
					{
						strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfSetWIAttributes(strEngineName,wfSessionID,Activityid,strProcessInstanceID,"Y",strAttributeXML));
					}
					WFXMLInterface.WriteToLog("The XML from OmniFlow for setWorkItem attributes  is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode==0)
					{
						strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfUnLockWorkitem(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
					}
					else if (bLocked)
					{
						// This unlock reply is not assigned, so strOutputXML keeps the
						// attribute-update error, and that error is what the answer reports.
						makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfUnLockWorkitem(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
					}
					WFXMLInterface.WriteToLog("The XML from OmniFlow for UnlockWI is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					
					if (nMainCode==0)
					{
						strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfFetchAttributes(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
					}
					
					WFXMLInterface.WriteToLog("The XML from OmniFlow for FetchAttributes is :"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
				    if(nMainCode==0)
				    {
				    		// The valid-till date is taken from the fetch reply and passed to the
				    		// success builder.
				    		strValidTillDateTime = WFXMLToObjAdaptor.wfGetValidTillDate(strOutputXML);
				    		WFXMLInterface.WriteToLog("The validTillDateTime :"+strValidTillDateTime );	
					
				    }
				    if (nMainCode ==0)
					{
						//If mainCode == 0 the call to omniflow was sucessfull and response with the xml for wfFetchAttributes
						strFinalXML = new String(WFXMLConvertToSOAPUtil.setpropertiesSOAP(strXML, strOutputXML, strProcessInstanceID,wfSessionID,Activityid,strEngineName,strValidTillDateTime));
					}
				    if (nMainCode!=0)
					{
						strFinalXML = new String(WFXMLConvertToSOAPUtil.setpropertiesErrSOAP(strXML, errorList, strProcessInstanceID,wfSessionID,Activityid,strEngineName,strValidTillDateTime));
					}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}

			return strFinalXML;
		}

/**
 * Fetches the process definition for ProcessDefID and wraps it in a GetDefinition SOAP answer, or
 * an error answer built from the code list. Exceptions are printed and swallowed, and "" is
 * returned in their place.
 */
public String getDefinition(String strXML, String appServerIP, String appServerPort,String appServerType, 
									int ProcessDefID, int wfSessionID, String strEngineName)
	{
			String strOutputXML="";
			String strFinalXML="";
			ArrayList errorList = new ArrayList();
			int nMainCode = 0;
			try {
				strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfGetBPELProcessDefinition(wfSessionID,strEngineName,ProcessDefID));
				WFXMLInterface.WriteToLog("The XML from OmniFlow BPELProcessDef is:"+ strOutputXML);
				if(strOutputXML.contains("<MainCode>"))
				{
					errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
					nMainCode = (int)errorList.get(0);
				}
				if(strOutputXML.contains("<Status>"))
				{
					errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
					nMainCode = (int)errorList.get(0);
				}
				if (nMainCode==0)
				{
					strFinalXML = new String(WFXMLConvertToSOAPUtil.getDefinitionSOAP(strXML, strOutputXML, wfSessionID,strEngineName));
				}
				if (nMainCode!=0)
				{
					strFinalXML = new String(WFXMLConvertToSOAPUtil.getDefinitionErrSOAP(strXML, errorList, wfSessionID,strEngineName));
				}
			} catch (Exception ex) 
			{
				ex.printStackTrace();

			}

			return strFinalXML;
		}

	/**
	 * Maps the state value in the request to a workitem state change. The mapping is
	 * open.notrunning to NotStarted, open.running to Running, open.notrunning.suspended to
	 * Suspended, closed.abnormalCompleted.terminated to Terminated,
	 * closed.abnormalCompleted.aborted to Aborted and closed.completed to Completed. Matching
	 * ignores case, and the values are distinct, so at most one branch runs. Any other value, or
	 * an exception, returns "".
	 */
	public String getChangeState(String strXML, String appServerIP, String appServerPort,
																	String appServerType, int wfSessionID, int Activityid, String strProcessInstanceID,String strEngineName)
	{
			String strOutputXML="";
			String strFinalXML="";
			String strStateVal="";
			String description="";
			ArrayList errorList = new ArrayList();
			int nMainCode = 0;
			try {
				// This attribute fetch is only logged. Its code is never checked, and the
				// state-change reply replaces it.
				strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfFetchAttributes(wfSessionID,strEngineName,strProcessInstanceID,Activityid));
				WFXMLInterface.WriteToLog("The XML from OmniFlow FetchAttribute(getChangeState) is:"+ strOutputXML);
				strStateVal = WFXMLConvertToSOAPUtil.getStateNodeValue(strXML,appServerType);
				// On success each branch echoes the requested state. On failure the same answer
				// slot carries a description of the error instead.
				if (strStateVal.equalsIgnoreCase("open.notrunning"))
				{

					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"NotStarted"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for stateChange is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "open.notrunning");
						WFXMLInterface.WriteToLog("mainCode = 0 ");
					}
					else if(nMainCode !=0)
					{
						// The error text is the <Exception> content when present; otherwise it is
						// built as " MainCode=.. Status=.. Description=..".
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}
				}
				if (strStateVal.equalsIgnoreCase("open.running"))
				{
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"Running"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for stateChange  is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "open.running");
					}
					else if(nMainCode !=0)
					{
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}

				}
				if (strStateVal.equalsIgnoreCase("open.notrunning.suspended"))
				{
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"Suspended"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for ChangeWI State  is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "open.notrunning.suspended");
					}
					else if(nMainCode !=0)
					{
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						WFXMLInterface.WriteToLog("description is:"+ description);
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}

				}
				if (strStateVal.equalsIgnoreCase("closed.abnormalCompleted.terminated"))
				{
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"Terminated"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for ChangeWIState is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "closed.abnormalCompleted.terminated");
					}
					else if(nMainCode !=0)
					{
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						WFXMLInterface.WriteToLog("description is:"+ description);
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}

				}
				if (strStateVal.equalsIgnoreCase("closed.abnormalCompleted.aborted"))
				{
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"Aborted"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for ChangeWIState  is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "closed.abnormalCompleted.aborted");
					}
					else if(nMainCode !=0)
					{
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						WFXMLInterface.WriteToLog("description is:"+ description);
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}

				}
				if (strStateVal.equalsIgnoreCase("closed.completed"))
				{
					strOutputXML = makeCallToOmniFlow(appServerIP,appServerPort,appServerType,WFObjToXMLAdaptor.wfChangeWorkItemState(wfSessionID,strEngineName,strProcessInstanceID,Activityid,"Completed"));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for ChangeWIState  is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, "closed.completed");
					}
					else if(nMainCode !=0)
					{
						if(strOutputXML.contains("<Exception>"))
							description = WFXMLToObjAdaptor.wfGetException(strOutputXML);
						else
							description = " MainCode="+errorList.get(0).toString()+" Status="+errorList.get(1).toString()+" Description="+errorList.get(2).toString();
						WFXMLInterface.WriteToLog("description is:"+ description);
						strFinalXML = WFXMLConvertToSOAPUtil.getChangeStateSOAP(strXML, description);
					}

				}

			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}

			return strFinalXML;
		}

//Get Factories method calls wfGetProcessList to OmniFlow to retrieve list of processes defined in the Omniflow
	
	public String getFactories(String strXML, String appServerIP, String appServerPort,String appServerType,
			int wfSessionID, String strEngineName)throws Exception
		{
						// Asks the server for its process list and turns it into a ListFactories
						// SOAP answer, or an error answer from the code list. Unlike the other
						// builders, getFactoriesSOAP takes the reply first and the request second.
						String strOutputXML=null;
						String strFinalXML= new String();
						ArrayList errorList = new ArrayList();
						int nMainCode = 0;
				try {
					// If this call throws, the exception is printed and swallowed, and the empty
					// string created above is returned.
					strOutputXML = makeCallToOmniFlow(appServerIP, appServerPort,appServerType,WFObjToXMLAdaptor.wfGetProcessList(wfSessionID,strEngineName));
					WFXMLInterface.WriteToLog("The XML from OmniFlow for GetFactories is:"+ strOutputXML);
					if(strOutputXML.contains("<MainCode>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetMainCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					// As in the other handlers, a <Status> code read after <MainCode> overrides
					// it.
					if(strOutputXML.contains("<Status>"))
					{
						errorList = WFXMLToObjAdaptor.wfGetErrorCode(strOutputXML);
						nMainCode = (int)errorList.get(0);
					}
					if (nMainCode == 0)
					{
						strFinalXML =new String(WFXMLConvertToSOAPUtil.getFactoriesSOAP(strOutputXML, strXML));
					}
					if (nMainCode != 0)
					{
						strFinalXML =new String(WFXMLConvertToSOAPUtil.getFactoriesErrSOAP(errorList, strXML));
					}

				} 
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return strFinalXML;
		}
	
}
