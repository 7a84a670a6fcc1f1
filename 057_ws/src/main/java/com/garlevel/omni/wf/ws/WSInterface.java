/*
 * Caches web-service activity definitions per process and activity in a WebServiceRegInfo, then
 * uses them to build invoker input XML and post-invocation set-attribute XML for a workitem. The
 * expected order is: initialize stores call-broker, engine and proxy data;
 * setWebServiceActivityInfo parses and caches an activity when it is absent or expired;
 * getWebServiceInvocationInputXML reads that cache to pick an invoker and build its input;
 * createPostInvokeXML turns the reply into a WFSetAttributes body. The static writeErr/writeOut
 * helpers send logs to the console when no RegistrationInfo is given, to NGUtil when the
 * internal-service flag is set, and to the service logger otherwise.
 */
package com.garlevel.omni.wf.ws;

import com.garlevel.commonlogger.NGUtil;
import com.garlevel.omni.wf.util.app.Singleton;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.ws.data.WFWebServiceActivity;
import com.garlevel.omni.wf.ws.data.WFWorkitem;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;
import com.garlevel.omni.wf.ws.type.WSInvoker;

import java.text.ParseException;
import java.util.Date;

public class WSInterface {
	
	/**
	 * Serializes the expire, parse and store steps in setWebServiceActivityInfo across threads
	 * sharing this instance.
	 */
	private  Object obj_critical_block = new Object();
	/**
	 * Per-instance registry for broker data, proxy settings and the per-activity cache; every
	 * non-static method here reads or writes it.
	 */
	private WebServiceRegInfo regInfo = new WebServiceRegInfo();
	/**
	 * This flag is used to indicate whether servce is running internally or externally
	 * Here we are setting the flag always true as this code is running internally
	 */
	public boolean internalServiceFlag = true;
	/**
	 * calling broker information
	 */
	private AppServerInfo appServerInfo;
	/**
	 * Replaced with a new builder on each createPostInvokeXML call.
	 */
	WFParamBuilder objParamBuilder = null;
	
	   
    /**
     * <pre>
     * This method is used to initialize the internal data, this is to be called from outside, just after creating an instance of this class
     * @param appServerType    AppServerType
     * @param appServerIP      AppServer IP
     * @param appServerPort    AppServer port
     * @param engineName       EngineName
     * @param debugFlag 	   Debug Flag
     * </pre>
     */

    public void initialize(String appServerType
    		,String appServerIP
    		,String appServerPort
    		,String engineName
    		,boolean proxyEnabled
    		,String proxyHost
    		,String proxyPort
    		,String proxyUser
    		,String proxyPassword
    		,boolean debugFlag) {
        
        // Set before any logging, because the write helpers branch on the internal-service flag of
        // the regInfo they receive.
        this.regInfo.setInternalServiceFlag(true);
        // Integer.parseInt throws NumberFormatException on a non-numeric port, before the engine
        // name or any proxy value is stored.
        Singleton.initCallBrokerData(appServerIP
        		,Integer.parseInt(appServerPort)
        		,appServerType,regInfo);
      
        writeOut("initialize().. engineName>>"+engineName,regInfo);
        // This engine name is later emitted as EngineName in the fault branch of
        // createPostInvokeXML.
        this.regInfo.getRegInfo().cabName = engineName;
        this.regInfo.setProxyEnabled(proxyEnabled);
        this.regInfo.setProxyHost(proxyHost);
        this.regInfo.setProxyPort(proxyPort);
        this.regInfo.setProxyUser(proxyUser);
        this.regInfo.setProxyPassword(proxyPassword);
        this.regInfo.setDebugFlag(debugFlag);
        
    }
    
    public void setWebServiceActivityInfo(String inputXML,int processDefId,int activityId,Date cacheTime) {
    	
    	// Rebuilds only when no definition is cached for this processDefId/activityId pair or the
    	// cached one is expired against cacheTime; otherwise the call returns without parsing.
    	if(!this.regInfo.hasActivityProperty(processDefId, activityId) || this.regInfo.isCacheExpired(processDefId, activityId, cacheTime)){
	    	synchronized (obj_critical_block) {
				  try {
		    				XMLParser parser = new XMLParser(inputXML);
		    				// The old entry is expired before the new definition is built, so if
		    				// the constructor below throws, the old entry is not restored and the
		    				// exception is only logged.
		    				this.regInfo.expireCache(processDefId, activityId);
			    			WFWebServiceActivity webServiceActivity = new WFWebServiceActivity(parser,processDefId,activityId,this.regInfo);
			    			this.regInfo.setWebServiceActivity(processDefId, activityId, webServiceActivity );
			    			// The cache time is recorded only after the new definition has been
			    			// stored.
			    			this.regInfo.setCacheTime(processDefId, activityId, cacheTime);
			    	
				  		}catch( java.lang.Exception exp) {
				  			writeOut("[WSInterface] setWebServiceActivityInfo().. webserivce activity information is not set, some exception has come check it" + exp.getMessage() ,this.regInfo);
				  			writeErr("",exp,this.regInfo);
				  		}
	    	
	    	}
    	}
    	
    }
    
    public WFWorkitem setWorkitem(XMLParser parser,int activityId) {
    	
    	// Construction failures are logged and returned as null, so callers must check for null.
    	WFWorkitem workitem = null;
    	try{
		    workitem = new WFWorkitem(parser,activityId,this.regInfo);
		    
		}catch(Exception exp) {
			writeErr("",exp,this.regInfo);
			writeOut("[WSInterface] setWorkitem().., error>> "+exp.getMessage(),this.regInfo);
			writeOut("[WSInterface] setWorkitem().., Returning workitem as null",this.regInfo);
		}
    	
    	return workitem;
    }
    
   /**
    * Returns {input XML for the invoker, invocation type}. An error while fetching the cached
    * activity is logged; a missing workitem, activity or invoker throws IllegalStateException.
    */
   public String[] getWebServiceInvocationInputXML(XMLParser parser,int processDefId,int activityId) throws ParseException  {
    	
    	// A null workitem means construction failed and was already logged.
    	WFWorkitem workitem = setWorkitem(parser,activityId);
    	if(workitem == null)
    		throw new IllegalStateException("[WSInterface] invokeWebService().., workitem could not be created for activity " + activityId);
    	WFWebServiceActivity wfWebServiceActivity = null;
    	// Lookup errors are only logged here; the null check below turns them into an
    	// IllegalStateException.
    	try {
    		wfWebServiceActivity = regInfo.getWebServiceActivity(processDefId, activityId); 
    	}catch(Exception ex) {
    		writeOut("[WSInterface] invokeWebService().., Some error in getting webserviceactivity object >>"+ex.getMessage(),this.regInfo);
			writeErr("",ex,this.regInfo);
    	}
    	
    	if(wfWebServiceActivity == null) {
    		writeOut("[WSInterface] invokeWebService().., wfWebServiceActivity is null",this.regInfo);
    		throw new IllegalStateException("[WSInterface] invokeWebService().., wfWebServiceActivity is null for activity " + activityId);
    	}
    		
    	
    	WSInvoker invoker = regInfo.getWebServiceInvoker(wfWebServiceActivity);
    	if(invoker == null) {
    		writeOut("[WSInterfere] invokeWebService().., no invoker found for invocation type >> "+wfWebServiceActivity.getInvocationType(),this.regInfo);
    		throw new IllegalStateException("[WSInterface] invokeWebService().., no invoker found for invocation type >> "+wfWebServiceActivity.getInvocationType());
    	}
    	// The workitem is attached to the invoker before its input XML is built from the
    	// workitem's variable-id attribute map.
    	invoker.setWorkitem(workitem);
    	String inputXML = regInfo.getInputXMLForInvoker(wfWebServiceActivity,workitem.getVarIdAttributeMap(),workitem);
    	// Index 0 holds the input XML and index 1 holds the invocation type.
    	return new String[]{inputXML,wfWebServiceActivity.getInvocationType()};
    	
    }
    
    
    /**
     * Passes a null RegistrationInfo, so the message and throwable go to System.err.
     */
    public static void writeErr(Object message, Throwable t) {
        writeErr(message, t,null);
    }
    
    /**
     * In the NGUtil branch only message is logged, not t, while the service-logger branch appends
     * t's toString and its message.
     */
    public static void writeErr(Object message, Throwable t,RegistrationInfo regInfo) {
        if(regInfo == null)
        	System.err.println(message + " " + t);
        else if(regInfo.getInternalServiceFlag())
        	NGUtil.writeErrorLog(regInfo.getEngineName(), "SynchronousWS", message);
        else
        	Utility.printErr(regInfo.getServiceLogger(), message.toString() + " " + t.toString() + " "+t.getMessage());
    }
    
    public static void writeErr(Object message) {
    	// The cast is required because a bare null would match both writeErr(Object, Throwable)
    	// and writeErr(Object, RegistrationInfo), which is ambiguous.
    	writeErr(message,(RegistrationInfo)null);
    }
    
    public static void writeErr(Object message,RegistrationInfo regInfo) {
        if(regInfo == null)
        	System.err.println(message);
        else if(regInfo.getInternalServiceFlag())
        	NGUtil.writeErrorLog(regInfo.getEngineName(), "SynchronousWS", message);
        else
        	Utility.printErr(regInfo.getServiceLogger(), message.toString());
    }
    
    
    public static void writeErr(Throwable message) {
    	// The cast selects writeErr(Throwable, RegistrationInfo) rather than an Object overload.
    	writeErr(message,(RegistrationInfo)null);
    }
    
    /**
     * The console branch prints the Throwable's toString, while the service-logger branch logs
     * only getMessage(), which can be null for exceptions without a message.
     */
    public static void writeErr(Throwable message,RegistrationInfo regInfo) {
        if(regInfo == null)
        	System.err.println(message);
        else if(regInfo.getInternalServiceFlag())
        	NGUtil.writeErrorLog(regInfo.getEngineName(), "SynchronousWS", message);
        else
        	Utility.printErr(regInfo.getServiceLogger(), message.getMessage());
    }
    
    public static void writeOut(Object message) {
        // A bare null is unambiguous here because writeOut has only one two-argument overload.
        writeOut(message,null);
    }
    
    public static void writeOut(Object message,RegistrationInfo regInfo) {

        if(regInfo == null)
        	System.out.println(message);
        else if(regInfo.getInternalServiceFlag())
        	NGUtil.writeConsoleLog(regInfo.getEngineName(), "SynchronousWS", message);
        else
        	Utility.printOut(regInfo.getServiceLogger(), message.toString());
    }
    
	public static void writeXML(String xml,RegistrationInfo regInfo) {
		// Unlike the other helpers, this one has no null-regInfo console branch of its own.
		Utility.writeLog(xml,regInfo);
    
    }
	
	/**
	 * When MainCode is 0, the response follows the option tags, passed through the output mapping
	 * if the activity's mapping-file flag is Y. Otherwise an Attributes block sets the mapped
	 * fault field to 1. Errors in either branch are logged and the partly built XML is still
	 * returned.
	 */
	public String createPostInvokeXML(String inputXML,int processDefId,int activityId,String processInstanceId,int workItemId) throws Exception {
	
			objParamBuilder = new WFParamBuilder(regInfo);
			XMLParser parser = new XMLParser(inputXML);
			StringBuffer retXML = new StringBuffer(500);
			String mainCode = parser.getValueOf("MainCode");
	        retXML.append("<Option>WFSetAttributes</Option>");
	        retXML.append("<UserDefVarFlag>Y</UserDefVarFlag><OmniService>Y</OmniService>");
	        
			// Only MainCode "0" counts as success; a missing MainCode takes the fault branch.
			if(mainCode != null && mainCode.equalsIgnoreCase("0")){
				try {
					
				if(regInfo.getWebServiceActivity(processDefId, activityId).getMappingFileFlag().equalsIgnoreCase("Y")) {
					String responseXML = parser.getValueOf("Response");
					String setAttribInfo = "";
					// Text before <Attributes> is kept as a prefix ahead of the mapped attributes;
					// for example, "X<Attributes>..." gives the prefix "X", and with no such tag
					// the prefix stays empty.
					int inx = responseXML.indexOf("<Attributes>");
					if(inx != -1)
						setAttribInfo = responseXML.substring(0, inx);
					String setAttributeString = regInfo.getResponseString(responseXML);
					String setAttributeXML = objParamBuilder.createSetAttributeXML(regInfo.getWebServiceActivity(processDefId,activityId).getOutputMappingXML(), setAttributeString);
					setAttributeXML = setAttribInfo + setAttributeXML;
					
					retXML.append(setAttributeXML);
					
				}else
					retXML.append(parser.getValueOf("Response"));
					
				}catch(Exception exp) {
					// Any failure before the append leaves retXML holding only the two option
					// tags.
					writeErr("[SyncWithServerInvoker] postInvoke() Check Check Check !!!!!!...Exception has come "+exp,regInfo);
				}
				
			}else {
				try {
		            // Unlike the success branch, this branch writes the engine, process, activity,
		            // instance and workitem identifiers itself.
		            retXML.append("<EngineName>").append(getRegInfo().cabName).append("</EngineName>");
		            retXML.append("<ProcessDefId>").append(String.valueOf(processDefId)).append("</ProcessDefId>");
		            retXML.append("<ActivityId>").append(String.valueOf(activityId)).append("</ActivityId>");
		            retXML.append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>");
		            retXML.append("<WorkitemId>").append(String.valueOf(workItemId)).append("</WorkitemId>");
		            retXML.append("<Attributes>");
		            // If the fault variable maps to a field F, this yields <F>1</F>; with no
		            // mapped name, the Attributes block stays empty.
		            String tagName = regInfo.getWebServiceActivity(processDefId,activityId).getFaultParamMapping().getMappedFieldName();
		            if(tagName != null)
		            	retXML.append("<"+tagName+">").append("1").append("</"+tagName+">");
				}catch(Exception ex) {
					writeErr("[SyncWithServerInvoker] postInvoke() Check Check Check !!!!!! mapped field not found for fault variable ... "+ex,regInfo);
				}finally {
		        	// The finally block closes Attributes even when the lookup above throws, so
		        	// the opening tag is always matched.
		        	retXML.append("</Attributes>");
		        }
			}
			
		return retXML.toString();
	}
	
	 public RegistrationInfo getRegInfo() {
	        return regInfo;
	 }
	
	
}
