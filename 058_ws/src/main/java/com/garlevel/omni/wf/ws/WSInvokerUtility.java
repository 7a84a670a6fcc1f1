/*
 * Processes workflow workitems by calling web services. It logs in to the workflow server, fetches
 * the next workitem for its queue and finds the web service activity registered for that
 * workitem's process and activity. It then calls either a hook object loaded by reflection or a
 * registered WSInvoker, and completes the workitem. On failure it reports an error code to the CS
 * session and unlocks the workitem. The workitem built in executeAfter is held in wfItem and read
 * by unlockWorkitem, getValueFor and getSetAttributeXml, and the inherited parser is reused for
 * every server response.
 */
package com.garlevel.omni.wf.ws;

import com.garlevel.omni.wf.util.app.AbstractApplication;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;
import com.garlevel.omni.wf.ws.data.WFHookPropertyInfo;
import com.garlevel.omni.wf.ws.data.WFWebServiceActivity;
import com.garlevel.omni.wf.ws.data.WFWorkitem;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;
import com.garlevel.omni.wf.ws.type.WSInvoker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Class for calling web service. use java reflection to use jar on runtime basis
 * 
 */
public class WSInvokerUtility extends AbstractApplication {

	/**
	 * Null until executeAfter builds it, so unlockWorkitem, getValueFor and getSetAttributeXml
	 * must only run after executeAfter has started for the current workitem.
	 */
	private WFWorkitem wfItem = null;
	WebServiceRegInfo regInfo = new WebServiceRegInfo();
	/**
	 * Loaded with Class.forName; if the class is not on the classpath the hook stays disabled and
	 * every service goes through the registered invokers.
	 */
	public static final String HOOK_CLASS_NAME = "com.garlevel.omni.wf.sap.CallHook";
	private Object hookObject = null;
	/**
	 * Set to true only by the String[] constructor, and only when the hook object was created; the
	 * XMLParser constructor leaves it false and the map empty.
	 */
	private boolean isHookEnabled = false;
	
	/**
	 * Keyed by upper-cased service name, so the lookup in executeAfter ignores case; a duplicate
	 * name in the property file replaces the earlier entry.
	 */
	public HashMap<String , WFHookPropertyInfo> hookPropMap = new HashMap<String , WFHookPropertyInfo>();

	public WSInvokerUtility(XMLParser parser) {
		super(parser);
	}

	public RegistrationInfo getRegInfo() {
		return regInfo;
	}

	/**
	 * The property file is read only after the hook object exists, so without the hook class no
	 * property file is touched.
	 */
	public WSInvokerUtility(String[] param) {
		super(param);
		instantiateHookObject();
		if(hookObject != null){
			isHookEnabled = true;
			loadWSPropertyXml();
		}
		
	}

	/**
	 * Returns the server's MainCode and leaves the response as the parser's current input.
	 */
	protected int getNextWorkItem() throws Exception {
		int mainCode = 0;
		StringBuffer strBuff = CreateXML.WMGetNextWorkItemForPublish_Input(
				regInfo.getEngineName(), getSessionId(), regInfo.csName,
				regInfo.getQueueId(), true);

		String strResponse = null;
		strResponse = WFCallBroker.makeCall(regInfo, strBuff.toString());

		parser.setInput(strResponse);
		mainCode = Integer.parseInt(parser.getValueOf("MainCode"));

		return mainCode;
	}


	// initialize the WFWebServiceActivity first , if not found then error code 
	// -14006
	protected int executeAfter() throws Exception {
		int retCount = 0;
		 // Built from the shared parser's current input, so it reads whatever response the parser
		 // last received.
		 wfItem = new WFWorkitem(parser, regInfo);
		
		WFWebServiceActivity wfWebServiceActivity = null;
		// A failed lookup is only logged and leaves the activity null, so it ends in the -14006
		// branch below.
		try{	//	 get the web service info and call appropriate WSInvoker
			wfWebServiceActivity = regInfo.getWebServiceActivity(wfItem.getProcessdefId(), wfItem.getActivityId());
		}catch (Exception ex) {
			WSInterface.writeErr("", ex, regInfo);
		}
		if(wfWebServiceActivity == null){
			updateCSSession(-14006);
			unlockWorkitem();
			return 0;
		}
		// A missing invoker aborts with -14022 even when the service would be handled by the hook,
		// because this check comes before the hook check.
		WSInvoker invoker = regInfo.getWebServiceInvoker(wfWebServiceActivity);
		if (invoker == null) {
//			Now updating CS session with error code
			updateCSSession(-14022);
			
			unlockWorkitem();
			WSInterface.writeErr(" [WSInvokerUtility] executeAfter ... no invoker found for invocation type >> " + wfWebServiceActivity.getInvocationType(),regInfo);
			
			return 0;
		}

		invoker.setWorkitem(wfItem);
		
		String serviceName =wfWebServiceActivity.getServiceName(); 
		
		// The hook path runs only when the hook object loaded and the property file listed this
		// service; otherwise the registered invoker is used.
		if(isHookEnabled && hookPropMap.containsKey(serviceName.toUpperCase()) )
		{
			try{
				WSInterface.writeOut("within isHookEnabled :Check ", regInfo);
				updateCSSession(14018);
				
				WFParamBuilder objParamBuilder = new WFParamBuilder(regInfo);
				WFHookPropertyInfo hookProperty = hookPropMap.get(serviceName.toUpperCase());
				
				// The request mapping file's contents are filled from the workitem's fetched
				// attributes and variable map to give the SOAP input.
				String inputXML = objParamBuilder.createWSInputXML(hookProperty.getReqFileData(), wfItem.getFetchAttribXML(), wfItem.getVarIdAttributeMap());
				WSInterface.writeOut("within isHookEnabled :Check :: inputXML :: "+inputXML, regInfo);
				Class clazz = hookObject.getClass();
				// The hook class must expose a public invoke(String, String, String, String)
				// returning a String, called with endpoint URL, input XML, user id and password; a
				// missing method or an exception inside it lands in the outer catch, which unlocks
				// and returns 0.
				Method method = clazz.getMethod("invoke", new Class[]{String.class , String.class , String.class , String.class});
				String response = (String) method.invoke(hookObject, new Object[]{hookProperty.getEndPointUrl(), inputXML ,  wfWebServiceActivity.getUserId(), wfWebServiceActivity.getPassword()});
				WSInterface.writeOut("within isHookEnabled :Check :: SOAPResponse :: "+response, regInfo);
				WSInterface.writeOut("within isHookEnabled :Check :: MappingXML :: "+hookProperty.getResFileData(), regInfo);
				// The response mapping file turns the hook's reply into an attribute fragment,
				// which getSetAttributeXml then wraps into a full WFSetAttributes call.
				String setAttributeXML = objParamBuilder.createSetAttributeXML(hookProperty.getResFileData(), response);
				WSInterface.writeOut("within isHookEnabled :Check :: setAttributeXML :: "+setAttributeXML, regInfo);
				
				setAttributeXML = getSetAttributeXml(setAttributeXML);
				WSInterface.writeOut("within isHookEnabled :Check :: setAttributeXML Final :: "+setAttributeXML, regInfo);
				
				// Only a failed SetAttributes call is handled here; on success control falls
				// through to complete the workitem, which decides the final return value.
				try {
					WFCallBroker.makeCall(regInfo, setAttributeXML);
					retCount = 1;
				} catch (Exception ex) {
					WSInterface.writeErr(" [WSInvokerUtility] [Calling HOOK] executeAfter ... SetAttribute failed ... ",regInfo);
					WSInterface.writeErr("", ex,regInfo);
					unlockWorkitem();
					return 0;
				}
				
			}catch (Exception ex) {
				WSInterface.writeErr(" [WSInvokerUtility] [Calling HOOK] executeAfter ... MappingXML operation failed ... ",regInfo);
				WSInterface.writeErr("", ex,regInfo);
				unlockWorkitem();
				return 0;
			}
			
		}
		else
		{
			
//			 create invoker input xml
			String inputXML = regInfo.getInputXMLForInvoker(wfWebServiceActivity, wfItem.getVarIdAttributeMap(), wfItem);
			// Only AppException is caught, so any other exception from invoke, or from building
			// the input XML above, propagates out of executeAfter.
			try{
				updateCSSession(14018);
			
				invoker.invoke(inputXML);
			}catch (AppException ex) {
				WSInterface.writeErr("", ex,regInfo);
				WSInterface.writeErr(" [WSInvokerUtility] executeAfter ... Exception while executing " + ex,regInfo);
				// The workitem is unlocked before the invoker's own error code and message are
				// sent to the CS session.
				unlockWorkitem();
				
		// Now updating CS Session with Error Code
				sendtoCS(ex.getErrorCode() , ex.getErrorMessage());
				return 0;
			}
			
		}

		// Both successful paths reach completion; the method returns 1 when the completion call
		// succeeds and 0 after unlocking when it fails.
		StringBuffer strBuff = CreateXML.WMCompleteWorkItem(
				regInfo.getEngineName(), getSessionId(), wfItem
						.getProcessInstanceId(), String.valueOf(wfItem
						.getWorkItemId()));

		try {
			WFCallBroker.makeCall(regInfo, strBuff.toString());
			retCount = 1;
		} catch (Exception ex) {
			WSInterface.writeErr(
					" [WSInvokerUtility] executeAfter ... Complete workitem failed ... ",
					regInfo);
			WSInterface.writeErr("", ex,regInfo);
			unlockWorkitem();
			retCount = 0;
		}
		return retCount;
	}

	/**
	 * Unlock the workitem
	 * 
	 */
	public void unlockWorkitem() {
		// The unlock call is sent only for a non-empty process instance id; its MainCode is stored
		// through setStatus. Any exception, including one from a still-null wfItem, is logged and
		// ignored.
		try {
			if (wfItem.getProcessInstanceId() != null
					&& wfItem.getProcessInstanceId().equals("") == false) {
				StringBuffer strBuff = CreateXML.WMUnlockWorkItem(regInfo
						.getEngineName(), getSessionId(), wfItem
						.getProcessInstanceId(), String
						.valueOf(wfItem.getWorkItemId()));
				String unlockResponse = WFCallBroker.makeCall(regInfo, strBuff.toString());
				parser.setInput(unlockResponse);
				setStatus(Integer.parseInt(parser.getStringValueOf("MainCode",
						0, Integer.MAX_VALUE, true, null)));
				if (getStatus() != 0) {
					WSInterface.writeErr(
							" [WSInvokerUtility] unlockWorkitem ... CHECK CHECK CHECK !!! MainCode in unlock workitem is not zero ",regInfo);
				}
			}
		} catch (Exception ignored) {
			WSInterface.writeErr(
					" [WSInvokerUtility] unlockWorkitem ... Ignoring exception : " + ignored,regInfo);
		}

		try {
			// Runs whether or not an unlock was sent, so every failure path of executeAfter waits
			// 10000 ms (10 seconds) before returning.
			WSInterface.writeErr(" [WSInvokerUtility] sleeping for 10 seconds after unlockWorkitem workitem ... ",regInfo);
			Thread.sleep(10000);
		} catch (Exception ex) {
			WSInterface.writeErr(" [WSInvokerUtility] sleeping for 10 seconds But exception " + ex,regInfo);
		}
	}

	/**
	 * No loading is needed here; returning true lets the base class continue.
	 */
	protected boolean load() throws Exception {
		return true;
	}

	/**
	 * Runs the base session step first and connects only if it succeeded. A failed WMConnect call
	 * sends -14003. A non-zero MainCode with SubErrorCode 807 sends -14018; any other sub-code, or
	 * none (read as "0"), sends -14003. For example MainCode "18" with SubErrorCode 807 returns
	 * false after -14018. On success the session id goes into regInfo.
	 */
	protected boolean GetSessionfromWFS()
			throws XMLParseException, NumberFormatException {
		
		boolean result = super.GetSessionfromWFS();
		if(result == false)return result;
		
		String status;
		int subStatus;
		StringBuffer strBuff = CreateXML.WMConnect(regInfo.getUserName(),
				regInfo.getPassword(), regInfo.getEngineName(), "U");

		String outputXML = null;
		try {
			outputXML = WFCallBroker.makeCall(regInfo, strBuff.toString());
		} catch (Exception ex) {
			sendtoCS(-14003);
			WSInterface.writeErr("",ex,regInfo);
			return false;
		}
		parser.setInput(outputXML);

		status = parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE,
				true, null);

		if (!status.equalsIgnoreCase("0")) {
			subStatus = Integer.parseInt(parser.getStringValueOf("SubErrorCode",
					0, Integer.MAX_VALUE, false, "0"));
			if (subStatus == 807) {
				updateCSSession(-14018);
				return false;
			}
			updateCSSession(-14003);
			WSInterface.writeErr("Operation(WMConnect) Failed.",regInfo);
			return false;
		}

		// parsing session Id
		regInfo.setSessionId(parser.getStringValueOf("SessionId", 0,
				Integer.MAX_VALUE, true, null));

		return true;
	}

	/**
	 * A null value is returned as is without reading its type. Otherwise types 8 and 10 are
	 * wrapped in single quotes, so value ABC of type 10 becomes 'ABC', while type 3 leaves ABC
	 * unchanged.
	 */
	public String getValueFor(String attributeName) {

		String value = null;
		value = wfItem.getValueOf(attributeName);
		int type = 0;
		if (value != null) {
			type = Integer.parseInt(wfItem.getTypeOf(attributeName));
			// character and time values are quoted
			switch (type) {
			case 8:
			case 10:
				value = "'" + value + "'";
				break;
			default:
				break;
			}
		}
		return value;
	}

	public void stopme() {
		// Locks on this instance so the disconnect and base shutdown do not interleave with
		// another synchronized use of the object.
		synchronized (this) {
			try {

				String strInXml, strOutXml;
				strInXml = CreateXML.WMDisconnect(regInfo.getUserName(), regInfo.getEngineName(), getSessionId())
						.toString();
				strOutXml = WFCallBroker.makeCall(regInfo, strInXml);
				parser.setInput(strOutXml);
				int status = Integer.parseInt(parser.getStringValueOf("MainCode",0, Integer.MAX_VALUE, true, null));
				if (status != 0) {
					// A non-zero disconnect status is only reported, not treated as an error.
					WSInterface.writeOut("Unable to close utility user session. Status is: "+ status,regInfo);
				}
			} catch (Exception ex) {
				WSInterface.writeErr("", ex,regInfo);
			}

			// The base stopme runs even when the disconnect call above fails, because that failure is
			// only logged.
			super.stopme();
		}
	}
	
	/**
	 * Catching Throwable means a missing class, linkage error or missing public no-argument
	 * constructor all leave hookObject null, which keeps the hook disabled.
	 */
	private void instantiateHookObject()
	{
		try
		{
			WSInterface.writeOut(" [WSInvokerUtility] instantiateHookObject() hookObject >> BEFORE ", regInfo);
			
			Class clazz = Class.forName(HOOK_CLASS_NAME);
			
			WSInterface.writeOut(" [WSInvokerUtility] instantiateHookObject() hookObject >> AFTER ", regInfo);
			
			hookObject = clazz.newInstance();
			
			WSInterface.writeOut(" [WSInvokerUtility] instantiateHookObject() hookObject >> " + hookObject, regInfo);
			
		}
		catch (Throwable t)
		{
			WSInterface.writeErr(" ************************************************************** ", regInfo);
			WSInterface.writeErr("    ERROR IN INSTANTIATING HOOK Object :: " + t , t, regInfo);
			WSInterface.writeErr(" ************************************************************** ", regInfo);
			hookObject = null;
		}
	}
	
	/**
	 * Reads WSHOOKProperty.xml from the working directory and counts the WebService elements
	 * inside WebServices. Each pass searches for the next WebService starting at the previous
	 * one's end index. Request and response files are read whole; relative names resolve against
	 * the working directory. Any failure stops loading and keeps the entries already stored, so
	 * the hook stays enabled with a partial map.
	 */
	private void loadWSPropertyXml()
	{	
		WFHookPropertyInfo hookProp = null;
		com.garlevel.omni.jts.cmgr.XMLParser jtsParser = null;
		String dirName = System.getProperty("user.dir");
		String fileLocation = dirName + File.separator + "WSHOOKProperty.xml";
		
		try
		{
			String xmlStr = readFileData(fileLocation);
			jtsParser = new com.garlevel.omni.jts.cmgr.XMLParser(xmlStr);
			
			int startWS		= jtsParser.getStartIndex("WebServices",0,0);
			int deadendWS	= jtsParser.getEndIndex("WebServices", startWS, 0);
	
			int noOfAttWS	= jtsParser.getNoOfFields( "WebService", startWS, deadendWS );
			
			
			int endWS = 0;
			int start = 0;
			for( int count = 0; count<noOfAttWS ;count ++)
			{
				startWS = jtsParser.getStartIndex("WebService", endWS, 0);
				endWS	= jtsParser.getEndIndex("WebService", startWS, 0);
				
				String serviceName			= jtsParser.getValueOf("ServiceName", startWS, endWS );
				String reqFileName			= jtsParser.getValueOf("RequestFileName", startWS, endWS );
				String resFileName			= jtsParser.getValueOf("ResponseFileName", startWS, endWS );
				String endPointUrl			= jtsParser.getValueOf("EndPointUrl", startWS, endWS );
				
				hookProp = new WFHookPropertyInfo(serviceName, readFileData(reqFileName), readFileData(resFileName), endPointUrl);
				
				hookPropMap.put(serviceName.toUpperCase(), hookProp);
				
			}
		}
		catch (Exception ex) {
			WSInterface.writeErr(" ******************loadWSPropertyXml() Failed************************* ", regInfo);
			WSInterface.writeErr("", ex,regInfo);
		}
	}
	
	/**
	 * Reads the whole file into memory and decodes it with the platform default charset.
	 */
	private String readFileData(String fileLocation) throws IOException
	{
		FileInputStream fin =new FileInputStream(fileLocation);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		copy(fin, bout);
		
		fin.close();
		byte b[] = bout.toByteArray();
		String xmlStr = new String(b);
		
		return xmlStr;
	}
	
	/**
	 * Copies in 256-byte chunks until read returns -1, holding both stream monitors throughout;
	 * neither stream is closed here.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
        synchronized (in) {
            synchronized (out) {
                byte[] buffer = new byte[256];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) break;
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }
	
	
	/**
	 * Wraps the mapped attribute fragment in a WFSetAttributes call for the current workitem.
	 * OmniService is added only when the internal service flag is set. An exception while writing
	 * the engine, workitem fields or fragment is only logged and the call is still closed, so the
	 * returned XML can lack those elements.
	 */
	protected String getSetAttributeXml(String setAttributeXml) throws AppException 
	{
		XMLGenerator gen = new XMLGenerator();
		gen.createXMLHeader(1.0f);

		gen.writeBeginCall("WFSetAttributes");
		gen.writeElement("Option", "WFSetAttributes");
		gen.writeElement("SessionId", regInfo.getSessionId());
		gen.writeElement("UserDefVarFlag", "Y");
		
		if(regInfo.getInternalServiceFlag())
			gen.writeElement("OmniService","Y");
		
		try 
		{
			gen.writeElement("EngineName", regInfo.cabName);
			gen.writeElement("ProcessDefId", String.valueOf(wfItem.getProcessdefId()));
			gen.writeElement("ActivityId", String.valueOf(wfItem.getActivityId()));
			gen.writeElement("ProcessInstanceId", wfItem.getProcessInstanceId());
			gen.writeElement("WorkitemId",String.valueOf(wfItem.getWorkItemId()));
			gen.writeXML(setAttributeXml);
		} 		
		catch (Exception ex) 
		{
			WSInterface.writeErr("[SyncWithServerInvoker] postInvoke() Check Check Check !!!!!! mapped field not found for fault variable ... " + ex, regInfo);
		}
			
		gen.writeEndCall("WFSetAttributes");
		return gen.getXml().toString();
	}
}
