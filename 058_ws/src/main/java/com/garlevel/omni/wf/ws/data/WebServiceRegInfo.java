/*
 * Holds the web-service queue's settings read from configuration XML, along with per-activity
 * web-service properties and their cache times, both keyed by "processDefId#activityId". set fills
 * the base fields, loads a reflective hook object, and reads proxy, account, queue and debug
 * settings. getWebServiceActivity fetches activity properties from the server on a cache miss and
 * stores them in activityMap. getWebServiceInvoker picks an invoker for the activity's invocation
 * type, and getInputXMLForInvoker builds the WFInvokeWebService call XML from the activity, its
 * parameter mappings and the workitem's attributes. encrypt and decrypt pass strings to the hook
 * object by reflection.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;
import com.garlevel.omni.wf.ws.WFParamBuilder;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.attribute.WFAttribute;
import com.garlevel.omni.wf.ws.type.AsynchronousInvoker;
import com.garlevel.omni.wf.ws.type.FireNForgetInvoker;
import com.garlevel.omni.wf.ws.type.SyncWithServerInvoker;
import com.garlevel.omni.wf.ws.type.WSInvoker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 *		This class holds all the properties other than the
 *		activity properties read from the configuration. It also uploads the
 *		Activity properties and caches them.
 *		<br><b>Collected properties are:
 *		<br>
 *		<br>1 JTSServerIp
 *		<br>2 JTSServerPort
 *		<br>3 proxyHost
 *		<br>4 proxyPort
 *		<br>5 proxyUser
 *		<br>6 proxyPassword
 *		<br>7 accountName
 *		<br>8 accountPassword
 *		<br>9 queueId
 *		<br>10 queueName
 *		<br>11 debugFlag
 *		</b>
 *
 */
public class WebServiceRegInfo extends RegistrationInfo{

	/* user name for the application server*/
	private String userName						= null;
	/* password for the application server*/
	private String password						= null;
	/* flag for proxy server*/
	private boolean proxyEnabled				= false;
	/* host name for the proxy server*/
	private String proxyHost					= null;
	/* port number for the proxy server*/
	private String proxyPort					= null;
	/* user name for the proxy server*/
	private String proxyUser					= null;
	/* password of the user for the proxy server*/
	private String proxyPassword 				= null;
	/*this queueId  of webservice queue */
	private int queueId							= 0;
	/* flag to turn on and off logging */
	private boolean debugFlag					= false;
	/* name of the webservice queue */
	private String queueName					= null;

	/**
	 * Cache of WFWebServiceActivity objects keyed by "processDefId#activityId", e.g. process 12
	 * and activity 3 give "12#3"; filled by getWebServiceActivity and setWebServiceActivity, and
	 * emptied per key by expireCache.
	 */
	private HashMap activityMap = new HashMap();

	private boolean syncRouting					= false;

	/**
	 * Cache timestamps under the same "processDefId#activityId" keys as activityMap;
	 * isCacheExpired compares against them and expireCache removes them along with the activity.
	 */
	private Hashtable cacheTimeMap = new Hashtable();

	/**
	 * Builds the input XML for mapping-file parameters in getInputXMLForInvoker; it is given this
	 * instance when it is constructed.
	 */
	WFParamBuilder objParamBuilder 				= new WFParamBuilder(this);

	/*hook obj*/
	private Object hookObject 				= null;
	/**
	 * Class loaded by name in instantiateHookObject, and loaded again on each encrypt and decrypt
	 * call.
	 */
	public static final String HOOK_CLASS_NAME	   	  = "com.garlevel.omni.wf.ws.hook.WFWSHook";


	/* To check encryption is required or not*/
	boolean  bIsEncryptionRequired = false;

	/**
	*	Sets the property values to member variable from the XMLParser.
	*	If property is not available then its default value is considered.
	*
	* @param parser
	*/
	@Override
	public void set(XMLParser parser){
		// Only XMLParseException is caught here, so a NumberFormatException from a non-numeric
		// QueueId propagates out of set.
		try{
			super.set(parser);
			// Runs after super.set, so the base class fills its fields before the inherited parser
			// field is read for the invoker settings.
			uploadInvokerInfo();
		}catch (XMLParseException exception){
			getServiceLogger().printErr(exception);
		}
	}

	public String getProxyHost(){
		return proxyHost;
	}
	public String getProxyPort(){
		return proxyPort;
	}
	public String getProxyUser(){
		return proxyUser;
	}
	public String getProxyPassword(){
		return proxyPassword;
	}
	public String getQueueId(){
		return String.valueOf(queueId);
	}
	public String getQueueName(){
		return queueName;
	}
	public String getUserName(){
		return userName;
	}
	public String getPassword(){
		return password;
	}
	public String getJNDIServerName(){
		return wfsIP;
	}
	public String getJNDIServerPort(){
		return String.valueOf(wfsPort);
	}
	public boolean getDebugFlag(){
		return debugFlag;
	}
	public boolean isProxyEnabled(){
		return proxyEnabled;
	}

	/** This function uploads all the property other than
	*	activity property to the RegistrationInfo.
	*	@throws XMLParseException .
	*/
	private void uploadInvokerInfo()
	throws NumberFormatException, XMLParseException{

		instantiateHookObject();
		// Any value other than "true" (ignoring case), including an empty one, leaves the proxy
		// disabled.
		proxyEnabled = parser.getStringValueOf( "ProxyEnabled", 0, Integer.MAX_VALUE, false, "").equalsIgnoreCase("true");
		proxyHost = parser.getStringValueOf( "ProxyHost", 0, Integer.MAX_VALUE, false, "");
		// Port, user and password are read only when a proxy host is given, so otherwise they keep
		// their current values, which start as null.
		if( proxyHost != null && !proxyHost.equalsIgnoreCase("") ){
			proxyPort = parser.getStringValueOf("ProxyPort", 0, Integer.MAX_VALUE, false,"");
			proxyUser = parser.getStringValueOf("ProxyUser", 0, Integer.MAX_VALUE, false,"");
			try {
				// If decoding fails, the exception is only logged and proxyPassword keeps its
				// previous value.
				proxyPassword = Utility.decode(parser.getStringValueOf("ProxyPassword", 0, Integer.MAX_VALUE, false,""));
			} catch (Exception e) {
				WSInterface.writeOut("[WSSingleton] Invalid character set in this >> " + characterSet + " <<", this );
			}
		}
		String encodedPassword = "";

		String strOfConnectInfo = parser.getValueOf("OFConnectInfo");

		// With no OFConnectInfo value, the credentials come from AccountName and AccountPassword;
		// otherwise OFConnectInfo is parsed as its own XML and UserName and Password are taken
		// from it.
		if ( strOfConnectInfo.equals("") )
		{
			userName = parser.getStringValueOf("AccountName", 0, Integer.MAX_VALUE, true,"1");
			encodedPassword = parser.getStringValueOf("AccountPassword", 0, Integer.MAX_VALUE, true,"1");
		}
		else
		{
			// This local parser shadows the inherited parser field only inside this block, so the
			// queue and debug settings below are still read from the outer configuration.
			XMLParser parser = new XMLParser();
			parser.setInput( strOfConnectInfo );

			userName = parser.getStringValueOf("UserName", 0, Integer.MAX_VALUE, true,"1");
			encodedPassword = parser.getStringValueOf("Password", 0, Integer.MAX_VALUE, true,"1");
		}

		// Integer.parseInt throws NumberFormatException if QueueId is not a whole number.
		queueId = Integer.parseInt(parser.getStringValueOf("QueueId", 0, Integer.MAX_VALUE, true,null));
		queueName = parser.getStringValueOf("QueueName", 0, Integer.MAX_VALUE, true,null);
		// The default "false" applies when DebugMode is absent; only "TRUE" in any case turns
		// debugging on.
		debugFlag = parser.getStringValueOf("DebugMode", 0, Integer.MAX_VALUE, false,"false").equalsIgnoreCase("TRUE");
		try {
			// Decoding happens after both credential branches, so either source is decoded the
			// same way; on failure the password stays at its previous value.
			password = Utility.decode(encodedPassword);
		} catch (Exception e) {
		WSInterface.writeOut("{WSSingleton] Invalid character set in this >> " + characterSet + " <<", this );
		}
	}

	/**
	 * Returns the cached activity, or fetches it from the server on a miss; returns null when the
	 * fetch is skipped or the server reports a non-zero MainCode.
	 */
	public WFWebServiceActivity getWebServiceActivity( int processDefId, int activityId )
		throws Exception
	{
		WFWebServiceActivity webServiceActivity = null;

		webServiceActivity = (WFWebServiceActivity)activityMap.get( processDefId+"#"+activityId );

		// A miss is fetched only when the internal-service flag is off; with it on, a miss returns
		// null and nothing is cached.
		if ( webServiceActivity == null && !getInternalServiceFlag())
		{

			StringBuffer strBuff = CreateXML.GetActivityProperty( cabName, getSessionId(), activityId+"", processDefId+"", "W", "Y", true);

			String xmlOut = WFCallBroker.makeCall( this, strBuff.toString() );

			// Reuses the inherited parser field, so its input is replaced by this response for any
			// later reader.
			parser.setInput(xmlOut);
			// Only MainCode 0 builds and caches an activity, so a failed call is retried on the
			// next request for the same key.
			if( Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true,null)) == 0){

				webServiceActivity = new WFWebServiceActivity(parser, processDefId, activityId, this);
				activityMap.put( processDefId+"#"+activityId, webServiceActivity );
			}
		}

		return webServiceActivity;

	}


	/**
	 * Replaces any activity already cached under the same key.
	 */
	public void setWebServiceActivity( int processDefId, int activityId, WFWebServiceActivity webServiceActivity )
	{
		activityMap.put( processDefId+"#"+activityId, webServiceActivity );
	}


	public void setCacheTime( int processDefId, int activityId, Date cacheTime )
	{
		cacheTimeMap.put( processDefId+"#"+activityId, cacheTime );
	}

	/**
	 * Returns true when the given time is after the stored cache time; if no time is stored for
	 * the key, or cacheTime is null, Date.after throws, the error is logged, and the result stays
	 * true.
	 */
	public boolean isCacheExpired( int processDefId, int activityId, Date cacheTime )
	{
		boolean isCacheExpired = true;
		try
		{
			isCacheExpired = cacheTime.after( (Date)cacheTimeMap.get( processDefId+"#"+activityId ) );
		}
		catch ( Exception ignored )
		{
			WSInterface.writeOut( " Failed to parse cacheTime " + ignored + " processDefId >> " + processDefId + " activityId >> " + activityId, this );
			WSInterface.writeOut( ignored, this );
		}

		return isCacheExpired;

	}

	public void expireCache( int processDefId, int activityId )
	{
		// Zero or negative ids leave both caches unchanged.
		if( processDefId>0 && activityId> 0){
		activityMap.remove(processDefId+"#"+activityId);
		cacheTimeMap.remove( processDefId+"#"+activityId);
		}
	}

	/**
	 * Checks only the activity cache, not whether its cache time has expired.
	 */
	public boolean hasActivityProperty( int  processDefId, int activityId )
	{
		return activityMap.containsKey( processDefId+"#"+activityId );
	}


	public boolean isDebugFlag()
	{
		return debugFlag;
	}

	public void setDebugFlag( boolean debugFlag )
	{
		this.debugFlag = debugFlag;
	}

	public void setProxyEnabled( boolean proxyEnabled )
	{
		this.proxyEnabled = proxyEnabled;
	}

	public void setProxyHost( String proxyHost )
	{
		this.proxyHost = proxyHost;
	}
	public void setProxyPassword( String proxyPassword )
	{
		this.proxyPassword = proxyPassword;
	}

	public void setProxyPort( String proxyPort )
	{
		this.proxyPort = proxyPort;
	}

	public void setProxyUser( String proxyUser )
	{
		this.proxyUser = proxyUser;
	}

	/**
	 * Chooses an invoker from the activity's invocation type, ignoring case.
	 */
	public WSInvoker getWebServiceInvoker( WFWebServiceActivity wfWebServiceActivity )
	{
		WSInvoker invoker = null;
		String invocationType = wfWebServiceActivity.getInvocationType();
		// "A" gives AsynchronousInvoker, "S" gives SyncWithServerInvoker, and both "F" and "W"
		// give FireNForgetInvoker.
		if ( invocationType.equalsIgnoreCase( "A" ) )
		{
			invoker = new AsynchronousInvoker(this);
		}
		else if ( invocationType.equalsIgnoreCase( "S" ) )
		{
			invoker = new SyncWithServerInvoker(this);
		}
		else if ( invocationType.equalsIgnoreCase( "F" ) || invocationType.equalsIgnoreCase ( "W" ) )
		{
			invoker = new FireNForgetInvoker(this);
		}
		// Any other invocation type leaves the result null.
		return invoker;
	}

	/**
		@param wfWebServiceActivity
		@param map
		@param wfItem inputXML
			<?xml version="1.0" encoding="UTF-8"?>
			<WFCallBroker>
				<Call>
				<Option>WFInvokeWebService</Option>
				<WSInfo>
					<debug>true</debug> 
					<ProcessInstanceId>2593#3</ProcessInstanceId> 
					<WorkitemId>1</WorkitemId> 
					<ExtMethodIndex>3</ExtMethodIndex> 
					<ServiceName>WStest</ServiceName> 
					<MethodName>invokeMethod</MethodName> 
					<WSDLLocation>C:\\WFarea\\WebApplication\\WEB-INF\\classes\\WStest.wsdl</WSDLLocation> 
					<BasicAuthUser></BasicAuthUser> 
					<BasicAuthPassword></BasicAuthPassword> 
					<InvocationType>A</InvocationType> 
					<MappingFileFlag>N</MappingFileFlag> 
					<AppServerInfo>
						<EngineName>webdemo</EngineName> 
						<AppServerName>description</AppServerName> 
						<JNDIServerName>127.0.0.1</JNDIServerName> 
						<JNDIServerPort>6714</JNDIServerPort> 
					</AppServerInfo> 
					<ProxySettings >
						<ProxyHost></ProxyHost> 
						<ProxyPort>5555</ProxyPort> 
						<ProxyUser></ProxyUser> 
						<ProxyPassword></ProxyPassword> 
						<ProxyEnabled>false</ProxyEnabled> 
					</ProxySettings> 
					<TimeOutInterval>3000</TimeOutInterval> 
					<InParams> 
						<Edit>Test</Edit> 
						<I1><![CDATA[<FIStruc><Descr>Fi data</Descr><Char>C</Char><Integer><![CDATA[123]]</Integer><fin><![CDATA[230.98]]></fin></FIStruc>]]></I1> 
					</InParams> 
					<OutParams > 
						<Paramvalue><![CDATA[abc]]></Paramvalue> 
						<O1><![CDATA[<FIStruc><Descr>Fi data</Descr><Char>C</Char><Integer><![CDATA[123]]</Integer><fin><![CDATA[230.98]]></fin></FIStruc>]]></O1> 
			
					</OutParams> 
				</WSInfo> 
				</Call>
			</WFCallBroker>
	*/

	public String getInputXMLForInvoker( WFWebServiceActivity wfWebServiceActivity, LinkedHashMap<String, WFAttribute> map, WFWorkitem wfItem )
		throws ParseException
	{

		// Counts parameters for the log lines only; it is reset before the out-parameter loop.
		int i=0;

		// Writes the elements in a fixed order: call header, WSInfo with workitem and activity
		// details, AppServerInfo, ProxySettings, TimeOutInterval, then optional InParams and
		// OutParams.
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0F);
		generator.writeBeginCall("WFInvokeWebService");
		generator.writeElement("Option","WFInvokeWebService");
		generator.writeStartTag("WSInfo");
		//This is debug and debugging facilities
		generator.writeElement("debug",String.valueOf(getDebugFlag()));
		//workitem details
		generator.writeElement("ProcessInstanceId",wfItem.getProcessInstanceId());
		generator.writeElement("WorkitemId", String.valueOf(wfItem.getWorkItemId()));
		generator.writeElement("ProcessDefId",String.valueOf(wfItem.getProcessdefId()));
		generator.writeElement("ActivityId",String.valueOf(wfItem.getActivityId()));
		generator.writeElement("ExtMethodIndex",String.valueOf(wfWebServiceActivity.getExtMethodIndex()));
		generator.writeElement("ServiceName",wfWebServiceActivity.getServiceName());
		generator.writeElement("MethodName",wfWebServiceActivity.getMethodName());
		generator.writeElement("WSDLLocation",wfWebServiceActivity.getWSDLLocation());
		generator.writeElement("BasicAuthUser",wfWebServiceActivity.getUserId());//userid
		generator.writeElement("BasicAuthPassword",wfWebServiceActivity.getPassword());//password
		generator.writeElement("InvocationType",wfWebServiceActivity.getInvocationType());
		generator.writeElement("MappingFileFlag",wfWebServiceActivity.getMappingFileFlag());

		//applicationServer Information
		generator.writeStartTag("AppServerInfo");
				generator.writeElement("EngineName",getRegInfo().cabName);
				generator.writeElement("AppServerName",getRegInfo().getAppServerName());
				generator.writeElement("JNDIServerName",getRegInfo().wfsIP);
				generator.writeElement("JNDIServerPort",String.valueOf(getRegInfo().wfsPort));
		generator.writeEndTag("AppServerInfo");
		//End of applicationServer Information

		//Proxy setting
		generator.writeStartTag("ProxySettings");
		// Proxy host, port, user and password are written only when the proxy is enabled, while
		// ProxyEnabled itself is always written.
		if ( isProxyEnabled() )
		{
			generator.writeElement("ProxyHost",getProxyHost());
			generator.writeElement("ProxyPort",getProxyPort());
			generator.writeElement("ProxyUser",getProxyUser());
			generator.writeElement("ProxyPassword",getProxyPassword());
		}
		generator.writeElement("ProxyEnabled", isProxyEnabled() ? "true":"false");
	  	generator.writeEndTag("ProxySettings");
		//End of ProxySetting

		generator.writeElement("TimeOutInterval",String.valueOf(wfWebServiceActivity.getTimeOutInterval()));

		//now inparams
		if( wfWebServiceActivity.getInWSMappingInfo()!=null)
		{	generator.writeStartTag("InParams");
					// In mapping-file mode ("Y" in any case), each in-parameter's tag holds input
					// XML from objParamBuilder, built from the activity's input mapping and the
					// workitem's attributes.
					if( wfWebServiceActivity.getMappingFileFlag().equalsIgnoreCase("Y") )
					{
						Iterator inIter = wfWebServiceActivity.getInWSMappingInfo().values().iterator();
						while( inIter.hasNext())
						{
							WFMethodParameter param = (WFMethodParameter)inIter.next();
							// we are not writing the number of enclosing tags
							//just handle the case in the run
							String fieldName = param.getParameterName();
							generator.writeStartTag(fieldName);
							String inputXML = objParamBuilder.createWSInputXML(wfWebServiceActivity.getInputMappingXML(), wfItem.getFetchAttribXML(), wfItem.getVarIdAttributeMap());
							// now wrapping the input xml in CDATA
							inputXML = "<![CDATA["+inputXML+"]]>";
							generator.writeXML(inputXML );
							generator.writeEndTag(fieldName);
						}
					}
					else
					{
						// Without a mapping file, each in-parameter is written by getParameterXML
						// with isForward true, so mapped attribute values are written.
						Iterator inIter = wfWebServiceActivity.getInWSMappingInfo().values().iterator();
				        while( inIter.hasNext() )
				        {
				        	++i;
							WFMethodParameter mappingInfo = (WFMethodParameter) inIter.next();
							getParameterXML(generator, mappingInfo, true, wfWebServiceActivity, wfItem);
						}
						WSInterface.writeOut("Number of elements in inwsmappinginfo>>"+i,this);
					}

	generator.writeEndTag("InParams");
		}
	//nowoutparams
	if(wfWebServiceActivity.getOutWSMappingInfo()!=null)
	{
	generator.writeStartTag("OutParams");
	// write the FIReturnParam tag for each non fault parameter
	if( wfWebServiceActivity.getMappingFileFlag().equalsIgnoreCase("Y") ){
					// In mapping-file mode, each non-fault out-parameter gets only a fixed
					// FIReturnParam placeholder marked isMapped="true" instead of per-field
					// markup.
					Iterator inIter = wfWebServiceActivity.getOutWSMappingInfo().values().iterator();
 					while( inIter.hasNext() )
 					{

						WFMethodParameter param = (WFMethodParameter) inIter.next();
						String fieldName = param.getParameterName();
						if(!param.isFaultParam())
						{
							// we are not writing the number of enclosing tags
							//just handle the case in the run
							generator.writeStartTag(fieldName);
							String mapString = "<"+ "FIReturnParam"+" isMapped="+"\"true\">FIReturnParam"+"</FIReturnParam>";
							generator.writeXML(mapString);
							generator.writeEndTag(fieldName);
						}
 					}
	}

	// Second pass over the out-parameters: in mapping-file mode it handles only the fault
	// parameters skipped above; otherwise it handles every out-parameter.
	Iterator outIter = wfWebServiceActivity.getOutWSMappingInfo().values().iterator();
	WSInterface.writeOut("wfWebServiceActivity.getOutWSMappingInfo() : " + wfWebServiceActivity.getOutWSMappingInfo(),this);
	i=0;
	        while( outIter.hasNext() ) {
            ++i;
            WFMethodParameter mappingInfo = (WFMethodParameter) outIter.next();
			if( wfWebServiceActivity.getMappingFileFlag().equalsIgnoreCase("Y") && !mappingInfo.isFaultParam()) {
                continue;
			}
			// isForward false makes getParameterXML write placeholder markup describing where each
			// result goes, not attribute values.
			getParameterXML( generator, mappingInfo, false,wfWebServiceActivity, wfItem );
	   
        }

WSInterface.writeOut("Number of elements in outwsmappinginfo>>"+i,this);
	generator.writeEndTag("OutParams");
	}

	generator.writeEndTag("WSInfo");
	generator.writeEndCall("WFInvokeWebService");

	return generator.getXml().toString();
}
/**   follwing function is a recursive call for any parameter
purpose is to write xml for each element and add it to the generator object passed
****/

/**
  this function is called to generate the proper xml for any parameter
  typeis primitve or complex
*/
	public void getParameterXML( XMLGenerator generator, WFMethodParameter mappingInfo, boolean isForward, WFWebServiceActivity wfWebServiceActivity, WFWorkitem wfItem )
		throws ParseException
	{
		// if parameter type is primitve or mapping is with some attrib of structure type variable

		if(mappingInfo.getChildMap()==null)
        {
        	// Leaf case: the parameter has no child structure, so its value comes from its own
        	// mapping and any sibling mappings.
        	if( !isForward)
			{
				WSInterface.writeOut("child strtcure info is not available either this of primitve type or mapped with some complex type of variable in process",this );
			}
            // now check for  parammapping  of complex type object
			if( mappingInfo.getParamMapping()!=null)
			{
				if( !isForward)
				{
					WSInterface.writeOut("parammapping is not null",this);
				}
				// Holds the primary mapping first, then its siblings in iteration order, so each
				// mapping writes one element under the same field name.
				Vector mappingInfoVector  =new Vector();
				mappingInfoVector.add(mappingInfo.getParamMapping() );
				if(mappingInfo.getParamMapping().getSiblings()!=null && mappingInfo.getParamMapping().getSiblings().size()>0 )
                {
                    Iterator itr = mappingInfo.getParamMapping().getSiblings().iterator();
                    while( itr.hasNext() )
                    {
                    	WFMethodParamMapping siblingMapping  = (WFMethodParamMapping) itr.next();
						mappingInfoVector.add(siblingMapping );
					}
				}
				Iterator iter = mappingInfoVector.iterator();
				while( iter.hasNext() )
				{
					WFMethodParamMapping paramMapping = (WFMethodParamMapping) iter.next();
					// A null entry writes nothing and is only logged.
					if( paramMapping!= null )
					{
			 		// check whether the mapped field category is constant
		 			if( paramMapping.getMappedFieldCategory().equalsIgnoreCase("C") )
		 			{ // here for constant add the value to the generator
		 			// For constant mappings ("C" in any case) the mapped field name is itself the
		 			// value written.
		 			generator.writeElement(mappingInfo.getFieldName(), paramMapping.getMappedFieldName());
		 			}
		 			else
		 			{
		 				// Attributes are looked up by "variableId#varFieldId", e.g. variable 5
		 				// field 2 gives "5#2".
		 				String key = paramMapping.getVariableId()+"#"+paramMapping.getVarFieldId();
		 				WFAttribute attrib = wfItem.getVarIdAttributeMap().get(key);
		 				// Stays empty when no attribute matches, so an empty element is written in
		 				// the else branch.
		 				String attribValue = "";
		 				if( attrib!= null)
						{
							if(isForward)
							{
								// Forward direction writes the attribute's own XML value under the
								// parameter's field name.
								attribValue =attrib.getXMLValue(true,false,mappingInfo.getFieldName());
							}
							else{

							// Reverse direction builds placeholder markup: the field tag, then
							// enclosing tags for the attribute's parent chain, then the attribute
							// tag.
							attribValue = "<"+mappingInfo.getFieldName()+">";
								if( attrib.isComplex() ) {

								//generate the encosing tags
								String binaString =  getStartEnclosingTags(attrib);
								attribValue =  attribValue+ binaString;
								// A complex attribute is marked isMapped="false" and carries its
								// nested XML from getXMLValue, so its members can be matched
								// individually.
								attribValue = attribValue+ "<"+attrib.getName()+"  isMapped="+"\"false\">"+attrib.getName();
								attribValue +=   attrib.getXMLValue(false,true,attrib.getName());
								attribValue = attribValue+"</"+attrib.getName()+">";
							    binaString = getEndEnclosingTags(attrib);
							    attribValue = attribValue+binaString;
								}
								else
								{
								//generate the encosing tags
							    String binaString = getStartEnclosingTags(attrib);
						        attribValue =  attribValue + binaString;
						        // A simple attribute is marked isMapped="true" and carries only
						        // its name as text.
						        attribValue = attribValue+ "<"+attrib.getName()+"  isMapped="+"\"true\">"+attrib.getName()+"</"+attrib.getName()+">";
								binaString = getEndEnclosingTags(attrib);
								attribValue = attribValue+binaString;
								}
							attribValue =attribValue+ "</" +mappingInfo.getFieldName() + ">";
							}
 						// Written raw, so the string must already be well-formed markup.
 						generator.writeXML(attribValue);
						}
						else
						{
 							WSInterface.writeOut("**trying to write tag name"+mappingInfo.getFieldName(),this);
							WSInterface.writeOut("**trying to write tag value"+attribValue,this);
							generator.writeElement(mappingInfo.getFieldName(), attribValue );
						}
					}
				}
				else
				{
			 		// Reached only when the primary mapping or a sibling is null.
			 		WSInterface.writeOut("this parameter is not mapped , parameter index =>"+ mappingInfo.getParameterIndex()+" FieldName =>"+mappingInfo.getFieldName(),this);
				}
			}
		 }
			else if( !isForward)
				{
					// A leaf with no mapping writes no element at all; this is logged only in the
					// reverse direction.
					WSInterface.writeOut("parammapping is null",this);
				}
  		}
		// now here we are checking if it  is as per default  syntax for complex types.
		// here write the starttag of type.
		else
		{
			// Structured parameter: recurses into each child in the child map's iteration order,
			// inside a start and end tag named after this field.
			WSInterface.writeOut("child Structure mapping info is available get xml for each child",this);
			Iterator iter = mappingInfo.getChildMap().values().iterator();
			generator.writeStartTag(mappingInfo.getFieldName() );
			while( iter.hasNext() )
			{
				WFMethodParameter childMappingInfo = (WFMethodParameter) iter.next();
				// Passes isForward unchanged, so a whole structure is written in one direction.
				getParameterXML(generator, childMappingInfo, isForward,wfWebServiceActivity, wfItem );
			}
			generator.writeEndTag(mappingInfo.getFieldName() );
		}
}

/**
 * Builds start tags for the attribute's ancestors, outermost first, each followed by its name as
 * text and marked isMapped="false"; e.g. an attribute with parent B under root A gives <A
 * isMapped="false">A<B  isMapped="false">B, and an attribute with no parent gives an empty string.
 */
public String getStartEnclosingTags(WFAttribute attrib )
{
	StringBuffer strBuff = new StringBuffer();
    WFAttribute inAttrib = attrib;
    java.util.LinkedList stk = new java.util.LinkedList();
    int i=0;
	// Collects ancestor names innermost first, e.g. stk = [B, A] for parent B under A.
	while( inAttrib.getParentAttribute() != null ){
		String parentName = inAttrib.getParentAttribute().getName();
		stk.add(i,parentName);
		inAttrib = inAttrib.getParentAttribute();
		++i;

	}
	String poppedElement;
    // Reads the list backwards so the outermost ancestor's tag is opened first.
    for( int k= i-1; k >=0 ; --k){
		poppedElement =(String)stk.get(k);
		strBuff.append("<"+poppedElement+"  isMapped="+"\"false\"" +">"+poppedElement);
    }
return strBuff.toString();
}


/**
 * Closes the tags opened by getStartEnclosingTags in reverse order, innermost first; for parent B
 * under root A it gives </B></A>.
 */
public String getEndEnclosingTags(WFAttribute attrib){
		StringBuffer strBuff = new StringBuffer();
        WFAttribute inAttrib = attrib;
		java.util.LinkedList queue = new java.util.LinkedList();
		int i=0;
		while( inAttrib.getParentAttribute() != null ) {
			String parentName = inAttrib.getParentAttribute().getName();
			queue.add(i,parentName);
			inAttrib = inAttrib.getParentAttribute();
			++i;
		}
		String fetchedElement;
		// Reads the list forwards, the reverse of the start-tag order, so the nesting stays
		// balanced.
		for( int k= 0; k < i; k++)
		{
			fetchedElement =(String)queue.get(k);
			strBuff.append("</"+fetchedElement+">");	 		
		}
	return strBuff.toString();
}

 /**
 * This function returns the parameters set in the inputString
 * <p>
 * @param inputString, is of the response.
 * @return String.
 * @throws Exception.
 * */
 public String getResponseString( String inputString )
 		throws Exception {
 		// Returns the trimmed text inside the first CDATA section of the FIReturnParam element.
 		String retStr = null;
 		XMLParser inParser = new XMLParser( inputString );
 		String retParamValue = inParser.getStringValueOf(  "FIReturnParam", 0, Integer.MAX_VALUE , true, null );
 		// The value must contain "<![CDATA[" followed by "]]>", or the substring call below fails.
 		int startIndex = retParamValue.indexOf("<![CDATA[");
 		int endIndex = retParamValue.indexOf("]]>");
 		// 9 is the length of "<![CDATA["; e.g. "<![CDATA[ abc ]]>" gives start 0 and end 14,
 		// substring(9, 14) is " abc ", trimmed to "abc".
 		retStr = retParamValue.substring(startIndex+9,endIndex);
 		return retStr.trim();
 	}

	/**
	 * Creates the hook by reflection through its constructor that takes a RegistrationInfo,
	 * passing this instance, then asks it whether encryption is required.
	 */
	private void instantiateHookObject()
	{
		//Instantiate Hook Obj...
		try
		{

			Class clazz 		= Class.forName(HOOK_CLASS_NAME);
			Constructor cons 	= clazz.getConstructor(new Class[]{RegistrationInfo.class});
			hookObject 			= cons.newInstance(new Object[]{this});

						getServiceLogger().printOut(" [WFWebServiceRegInfo] instantiateHookObject() hookObject >> " + hookObject);

			try
			{
				// Failure to read the flag, including a missing method or a non-Boolean result, is
				// logged and sets the flag to false without discarding the hook.
				Method isEncryptionRequiredMethod = clazz.getMethod("isEncryptionRequired", new Class[] { });
				bIsEncryptionRequired = ((Boolean)isEncryptionRequiredMethod.invoke(hookObject, new Object[]{})).booleanValue();

				getServiceLogger().printOut(" [WFWebServiceRegInfo] instantiateHookObject() folderHierarchyRequired >> " + bIsEncryptionRequired);
			}
			catch(Throwable th1)
			{
				getServiceLogger().printErr(" ************************************************************** ");
				getServiceLogger().printErr("    ERROR IN getting value for bIsEncryptionRequired :: " + th1);
				getServiceLogger().printErr("    Making it false ..... ");
				getServiceLogger().printErr(" ************************************************************** ");

				bIsEncryptionRequired = false;
			}
		}
		catch(Throwable t)
		{
			getServiceLogger().printErr(t);
			getServiceLogger().printErr(" ************************************************************** ");
			getServiceLogger().printErr("    ERROR IN INSTANTIATING HOOK Object :: " + t);
			getServiceLogger().printErr(" ************************************************************** ");

			// Any failure in loading or constructing the hook leaves it null; the encryption flag
			// then keeps its earlier value, false by default.
			hookObject = null;
		}
	}

	public Object getHookObject()
	{
		return hookObject;
	}

	/**
	 * Set only by instantiateHookObject, which runs during set.
	 */
	public boolean isEncryptionRequired() {

		return bIsEncryptionRequired;
	}

	/**
	 * Calls the hook's encrypt(String) by reflection; any failure, including a null hook object,
	 * is logged and null is returned.
	 */
	public String encrypt(String strInputXML)
	{
		String strEncryptedXML = null;
		try{
						   Class clazz 		= Class.forName(HOOK_CLASS_NAME);

						  Method encryptMethod = clazz.getMethod("encrypt", new Class[] { String.class });
						  strEncryptedXML = (String)encryptMethod.invoke(hookObject, new Object[]{strInputXML});
        }
        catch(Throwable th1)
		{
			 getServiceLogger().printErr(" ************************************************************** ");
			 getServiceLogger().printErr("    ERROR IN getting encrypt method :: " + th1);
			 getServiceLogger().printErr(" ************************************************************** ");
        }

         return strEncryptedXML;
	}

	/**
	 * Calls the hook's decrypt(String) by reflection; any failure, including a null hook object,
	 * is logged and null is returned.
	 */
	public String decrypt(String strInputXML)
	{
		String strDecryptedXML = null;
		try{
						   Class clazz 		= Class.forName(HOOK_CLASS_NAME);

						  Method decryptMethod = clazz.getMethod("decrypt", new Class[] { String.class });
						  strDecryptedXML = (String)decryptMethod.invoke(hookObject, new Object[]{strInputXML});
        }
        catch(Throwable th1)
		{
			 getServiceLogger().printErr(" ************************************************************** ");
			 getServiceLogger().printErr("    ERROR IN getting decrypt method :: " + th1);
			 getServiceLogger().printErr(" ************************************************************** ");
        }

         return strDecryptedXML;
	}

}
