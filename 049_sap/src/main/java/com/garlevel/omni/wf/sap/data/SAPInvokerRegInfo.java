/*
 * Holds the registration of a workflow service that calls SAP functions, and builds the XML
 * requests it sends. set() loads the base settings and then reads the account, SAP login, queue
 * and debug values. Activity definitions are cached under a "processDefId#activityId" key. Unless
 * the internal-service flag is set, getSAPActivity refreshes their dynamic constants through
 * broker calls on each use. getInputXMLForInvoker fetches connection data and passes each mapped
 * input parameter through the recursive getParameterXML, which encodes constant values with
 * xmlEncodeString.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.constt.SAPConstant;
import com.garlevel.omni.wf.sap.data.attribute.WFAttribute;
import com.garlevel.omni.wf.sap.type.SyncWithServerSapInvoker;
import com.garlevel.omni.wf.sap.type.SynchronousSapInvoker;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class SAPInvokerRegInfo extends RegistrationInfo {
	/**
	 * Workflow account, taken either from the OFConnectInfo block or from
	 * AccountName/AccountPassword; the password is stored decoded.
	 */
	private String userName = null;
	private String password = null;
		
	/**
	 * SAP login written into the SAPConnect block of both request builders.
	 */
	private String sapUserName  = null;
	private String sapUserPassword = null;
	/**
	 * Host, client, instance and language here change only through setters; getInputXMLForInvoker
	 * uses values fetched from the server instead.
	 */
	private String sapHost = null;
	private String sapClient = null;
	private String sapInstance = null;
	private String sapLanguage = null;

	/**
	 * Stays 0 until uploadInvokerInfo parses the mandatory QueueId.
	 */
	private int queueId = 0;
	private String queueName = null;
	
	private boolean debugFlag = false;

	// key = processdefid#activityId
	private HashMap activityMap = new HashMap();
	private boolean syncRouting = false;
	/**
	 * Cache timestamps, stored under the same "processDefId#activityId" key as activityMap.
	 */
	private Hashtable cacheTimeMap = new Hashtable();

	/**
	 * Replacement texts used by xmlEncodeString; LF, CR and TAB are the characters themselves, so
	 * those characters come out unchanged.
	 */
	private static final String AMP = "&amp;";
	 private static final String QUOTE = "&quot;";
	 private static final String LESS = "&lt;";
	 private static final String GREATER = "&gt;";
	 private static final String LF = "\n";
	 private static final String CR = "\r";
	 private static final String TAB = "\t";
	
	/**
	 * non-javadoc Description : sets the registration information read by
	 * the given parser and loads the invoker details
	 */
	@Override
	public void set(XMLParser parser) {
		try {
			// The base settings are loaded before the invoker fields. Only XMLParseException is
			// caught, so a NumberFormatException from a non-numeric QueueId reaches the caller.
			super.set(parser);
			uploadInvokerInfo();
		} catch (XMLParseException ex) {
			getServiceLogger().printErr(ex);
		}
	}

	/**
	 * Returns "0" if set() has not filled the queue id.
	 */
	public String getQueueId() {
		return String.valueOf(queueId);
	}
	
	public String getQueueName(){
		return queueName;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
	
	public String getJNDIServerName() {
		return wfsIP;
	}

	public String getJNDIServerPort() {
		return String.valueOf(wfsPort);
	}

	private void uploadInvokerInfo() throws NumberFormatException, XMLParseException		
	{
		String encodedPassword ="";
		// An empty or missing OFConnectInfo means the credentials sit at the top level of the
		// registration XML.
		String strOFConnectInfo = parser.getStringValueOf("OFConnectInfo",0, Integer.MAX_VALUE, false, "");
		
		if(strOFConnectInfo.equals(""))
		{
			userName =parser.getStringValueOf("AccountName", 0, Integer.MAX_VALUE,true, "1");
			encodedPassword =parser.getStringValueOf("AccountPassword", 0, Integer.MAX_VALUE,true, "1");
		}
		else
		{
			// The nested connect info is read with its own parser, which leaves the main parser's
			// input in place.
			XMLParser connectInfoParser = new XMLParser();
			connectInfoParser.setInput(strOFConnectInfo);
			userName =connectInfoParser.getStringValueOf("UserName", 0, Integer.MAX_VALUE,true, "1");
			encodedPassword =connectInfoParser.getStringValueOf("Password", 0, Integer.MAX_VALUE,true, "1");
		}				
		

		setSapUserName(parser.getStringValueOf("sapUserName", 0, Integer.MAX_VALUE,false, ""));
		try {
			// If decoding fails, only the character set is logged and the SAP password keeps its
			// previous value, which is null at first.
			setSapUserPassword(Utility.decode(parser.getStringValueOf("sapUserPassword", 0, Integer.MAX_VALUE,false, "")));
		} catch (Exception ex) {
			getServiceLogger().printOut("[SapRegInfo] Invalid character set in this >> " + characterSet + " <<");
		}
		// Mandatory; text that is not a number throws NumberFormatException out of this method.
		queueId = Integer.parseInt(parser.getStringValueOf("QueueId",
				0, Integer.MAX_VALUE, true, null));
		queueName = parser.getStringValueOf("QueueName",0, Integer.MAX_VALUE, true, null);
		// Any casing of "true" turns debugging on; an absent element counts as false.
		setDebugFlag(parser.getStringValueOf("DebugMode",0, Integer.MAX_VALUE,false, "false").equalsIgnoreCase("TRUE"));
		try {
			// The workflow password is decoded last, with the same log-and-keep handling as the
			// SAP password.
			password = Utility.decode(encodedPassword);
		} catch (Exception ex) {
			getServiceLogger().printOut("[SapRegInfo] Invalid character set in this >> " + characterSet + " <<");
		}

	}
		
	public WFSAPActivity getSAPActivity(int processDefId, int activityId)
			throws Exception {
		WFSAPActivity sapActivity=null;

		// A cache hit keeps the stored activity, but on the broker path its dynamic constants are
		// still checked below.
		sapActivity = (WFSAPActivity) activityMap.get(processDefId
				+ "#" + activityId);
		// With the internal-service flag set, no broker call is made and the result is the cached
		// entry, or null if none is cached.
		if (!getInternalServiceFlag()) {
			// Dynamic constants are fetched on every call: a new activity needs them to be built,
			// and a cached one needs them for the freshness check.
			StringBuffer inpDynXml = CreateXML.WFGetDynamicConstants(
					getRegInfo().cabName, getSessionId(), processDefId + "",
					true);
			String outDynXml = WFCallBroker.makeCall(this, inpDynXml.toString());
			boolean dynConstExpired = false;
			if (sapActivity == null) {
				StringBuffer strBuff = CreateXML.GetActivityProperty(
						getRegInfo().cabName, getSessionId(), activityId + "",
						processDefId + "", "Z", "Y", true);
				String xmlOut = WFCallBroker.makeCall(this, strBuff.toString());
				getServiceLogger()
						.printOut(" [ getSAPActivity ] output xml from getActivityProperty"
								+ xmlOut);
				// The property response is loaded into the inherited parser, replacing whatever
				// input it held.
				parser.setInput(xmlOut);
				// A non-zero MainCode caches nothing and returns null, so the next call asks the
				// server again.
				if (Integer.parseInt(parser.getStringValueOf("MainCode", 0,
						Integer.MAX_VALUE, true, null)) == 0) {
					sapActivity = new WFSAPActivity(parser, processDefId,
							activityId, outDynXml,this);
					activityMap.put(processDefId + "#" + activityId,
							sapActivity);
				}
			} else {
				WFDynamicConstantList newDynamicConst = new WFDynamicConstantList(
						outDynXml,this);
				getServiceLogger().printOut("dynamic constant map >> "
						+ newDynamicConst.getDynamicConstants());

				// Only the constant list is swapped when something changed; the activity object
				// and its other properties are kept.
				dynConstExpired = isDynamicConstantExpired(sapActivity
						.getDynamicConstantList().getDynamicConstants(),
						newDynamicConst.getDynamicConstants());
				if (dynConstExpired) {
					sapActivity.setDynamicConstantList(newDynamicConst);
				}
			}
		}
		return sapActivity;
	}

	public void setSAPActivity(int processDefId, int activityId,
			WFSAPActivity webServiceActivity) {
		activityMap.put(processDefId + "#" + activityId, webServiceActivity);
	}

	/**
	 * Records when the entry for this process and activity was cached; isCacheExpired compares
	 * against it.
	 */
	public void setCacheTime(int processDefId, int activityId, Date cacheTime) {
		cacheTimeMap.put(processDefId + "#" + activityId, cacheTime);
	}

	/**
	 * True when the given time is after the stored one. For example, stored 10:00 and given 10:05
	 * gives true, while equal times give false. If no time is stored, the comparison throws, the
	 * error is logged and the default true is returned.
	 */
	public boolean isCacheExpired(int processDefId, int activityId, Date cacheTime) {
		boolean isCacheExpired = true;
		try {
			isCacheExpired = cacheTime.after((Date) cacheTimeMap.get(processDefId
					+ "#" + activityId));
		} catch (Exception ignored) {
			getServiceLogger().printOut(" Failed to parse cacheTime " + ignored
					+ " processDefId >> " + processDefId + " activityId >> "
					+ activityId);
			getServiceLogger().printOut(ignored);
		}
		return isCacheExpired;
	}

	public void expireCache(int processDefId, int activityId) {
		// Zero or negative ids leave both maps untouched.
		if (processDefId > 0 && activityId > 0) {
			activityMap.remove(processDefId + "#" + activityId);
			cacheTimeMap.remove(processDefId + "#" + activityId);
		}
	}

	public boolean hasActivityProperty(int processDefId, int activityId) {
		return activityMap.containsKey(processDefId + "#" + activityId);
	}

	public boolean isDebugFlag() {
		return debugFlag;
	}

	public void setDebugFlag(boolean debugFlag) {
		this.debugFlag = debugFlag;
	}

	/**
	 * Walks the old map's keys and returns true at the first constant whose new lastModified is
	 * later. Keys that exist only in the new map are never checked, and an empty old map gives
	 * false.
	 */
	public boolean isDynamicConstantExpired(LinkedHashMap oldDynamicConstantMap,
			LinkedHashMap newDynamicConstantMap) {
		boolean isExpired = false;
		Iterator itr = oldDynamicConstantMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			WFDynamicConstant oldDynamicConstant = (WFDynamicConstant) entry
					.getValue();
			WFDynamicConstant newDynamicConstant = (WFDynamicConstant) newDynamicConstantMap
					.get(entry.getKey());
			getServiceLogger().printOut("old >> " + oldDynamicConstant);
			getServiceLogger().printOut("new >> " + newDynamicConstant);
			isExpired = newDynamicConstant.getLastModified().after(
					oldDynamicConstant.getLastModified());
			if (isExpired)
				break;
		}
		return isExpired;
	}

	public void setsapUserPassword(String sapUserPassword) {
		setSapUserPassword(sapUserPassword);
		
	}

	public void setsapUserName(String sapUserName) {
		setSapUserName(sapUserName);
	}
	
	
	/**
	 * A new invoker bound to this registration is created on every call.
	 */
	public SynchronousSapInvoker getSAPInvoker(WFSAPActivity wfSapActivity){
			return new SyncWithServerSapInvoker(this);
	}
	
	/**
	 * Builds the request for a function's parameter details. Host, instance and language are left
	 * blank; only the stored SAP login and the activity's method name are filled.
	 */
	public String getInputXmlForSapFunctionDetail(WFSAPActivity wfSapActivity)
	{
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0f);
		generator.writeBeginCall("WFSAPGetFunParamDetail");
		generator.writeElement("Option", "WFSAPGetFunParamDetail");
		generator.writeStartTag("SAPConnect");
		generator.writeElement("SAPHostName","");
		generator.writeElement("SAPInstance","");
		generator.writeElement("SAPUserName", this.getSapUserName());
		generator.writeElement("SAPPassword",this.getSapUserPassword());
		generator.writeElement("SAPLanguage","");
		generator.writeEndTag("SAPConnect");
		generator.writeElement("SAPFunctionName", wfSapActivity.getMethodName());
		generator.writeEndCall("WFSAPGetFunParamDetail");
		return generator.getXml().toString();
	}
	
	 /**
	  * Copies the characters before pos, which needed no escaping, so the encoded text can
	  * continue from there.
	  */
	 private StringBuffer getInitialBuffer(String aXmlString, int pos) {
	        return new StringBuffer(aXmlString.substring(0, pos));
	       
	    }
	
	
   /**
    * The buffer is created only at the first character that needs handling, so a string with none
    * is returned as the same instance. For example "a<b" gives "a&lt;b". Null gives "".
    */
   public String xmlEncodeString(String xmlString) 
   {
	   if( xmlString == null )
       {
           return "";
       }
        
       char[] characters = xmlString.toCharArray();
       StringBuffer out = null;
       for (int i=0; i < characters.length; i++) {
           char character = characters[i];
           switch( character ) {
               // Ampersand, double quote and the angle brackets become entities; the apostrophe
               // falls to the default branch and is copied as it is.
               case '&' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(AMP);
                   break;
               case '"' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(QUOTE);
                   break;
               case '<' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(LESS);
                   break;
               case '>' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(GREATER);
                   break;
               // Newline, tab and carriage return are written back unchanged, but they still start
               // the buffer, so the result is a new string equal to the input.
               case '\n' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(LF);
                   break;
               case '\t' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(TAB);
                   break;
               case '\r' :
                   if( out == null ) {
                       out = getInitialBuffer( xmlString, i );
                   }
                   out.append(CR);
                   break;
               default :
                   // other control characters are not allowed in XML
                   if( character < ' ' ){
                       throw new IllegalArgumentException("invalidXmlCharacter" + Integer.toHexString(character) + xmlString);
                   }
                   // Until the buffer exists, plain characters need no copying because
                   // getInitialBuffer takes the whole prefix at once.
                   if( out != null ) {
                       out.append( character );
                   }
                   break;
           }
       
       }
       if( out == null ) {
           return xmlString;
       }
       return out.toString();
   
    
	}
   
   public String getInputXMLForInvoker(WFSAPActivity wfSapActivity,
           LinkedHashMap<String,WFAttribute> map, WFWorkitem wfItem) 
   {
	 XMLGenerator generator = new XMLGenerator();
	 // A second generator collects array (table) parameters, so they can be emitted apart from the
	 // import parameters.
	 XMLGenerator gen = new XMLGenerator(); 
	 XMLParser parser = new XMLParser();
     String SAPHost = "";
     String SAPClient = "";
     String SAPInstance = "";
     String SAPLanguage = "";
     generator.createXMLHeader(1.0f);
     generator.writeBeginCall("WFSAPInvokeFunction");
     generator.writeElement("Option", "WFSAPInvokeFunction");
     generator.writeElement("EngineName", getRegInfo().cabName);
     try
     {
    	// Host, client, instance and language come from the server's SAP connect data for the work
    	// item's process definition, not from this object's fields.
    	parser.setInput(WFCallBroker.makeCall(this, CreateXML.WFGetSAPConnectData(getRegInfo().cabName, getSessionId(),true,String.valueOf(wfItem.getProcessdefId())).toString()));
    	SAPHost = parser.getValueOf("SAPHostName");
    	SAPClient = parser.getValueOf("SAPClient");
    	SAPInstance = parser.getValueOf("SAPInstance");
    	SAPLanguage = parser.getValueOf("SAPLanguage");
     }
     catch(Exception ex)
     {
    	 // On any failure the four connection values stay empty strings and the request is still
    	 // built.
    	 getServiceLogger().printOut("Some error while parsing sap connect data >> " + ex);
     }
     generator.writeStartTag("SAPConnect");
     generator.writeElement("SAPHostName",SAPHost);
     generator.writeElement("SAPInstance",SAPInstance);
     generator.writeElement("SAPClient",SAPClient);
     generator.writeElement("SAPUserName", getSapUserName());
     generator.writeElement("SAPPassword",getSapUserPassword());
     generator.writeElement("SAPLanguage",SAPLanguage);
     generator.writeEndTag("SAPConnect");
     generator.writeElement("SAPFunctionName", wfSapActivity.getMethodName());
     generator.writeStartTag("Parameters");
     generator.writeStartTag("ImportParameters");
     if(wfSapActivity.getInWSMappingInfo() != null)
     {
    	 Iterator<WFMethodParameter> inIter = wfSapActivity.getInWSMappingInfo().values().iterator();
    	 int i=0;
    	 
    	 while(inIter.hasNext())
		 {
    		 i++;
			 WFMethodParameter mappingInfo = inIter.next();
			 // Array parameters go into the table generator; all others go directly into
			 // ImportParameters.
			 if(mappingInfo.isArray())
				 getParameterXML(gen,mappingInfo,true,wfSapActivity,wfItem);
			 else
				 getParameterXML(generator,mappingInfo,true,wfSapActivity,wfItem);
		 }
     }
     generator.writeEndTag("ImportParameters");
     // The table XML is added only after ImportParameters is closed, so it becomes a sibling
     // element under Parameters.
     generator.writeElement("TableParameters", gen.getXml().toString());
     generator.writeEndTag("Parameters");
     generator.writeEndCall("WFSAPInvokeFunction");
     return generator.getXml().toString();
   }

/**
 * Writes one parameter into the given generator. A leaf writes one element for its own mapping and
 * one for each sibling mapping. A complex parameter wraps its children, written by recursion into
 * the same generator. isForward false only adds logging and leaves mapped variable values empty.
 */
public void getParameterXML(XMLGenerator generator,WFMethodParameter mappingInfo,boolean isForward,WFSAPActivity wfSapActivity,WFWorkitem wfItem)
 {
	getServiceLogger().printOut("printing attribute map >> "+wfItem.getVarIdAttributeMap());
	if(mappingInfo.getChildMap()==null)
	{
		if(!isForward)
			getServiceLogger().printOut("child strtcure info is not available either this of primitve type or mapped with some complex type of variable in process");
		 //parameter is not a complex type parameter
		 //get Mapped value and write

		 if(mappingInfo.getParamMapping()!=null)
		 {
			 if(!isForward)
				 getServiceLogger().printOut("parammapping is not null");
			 // Each mapping in the vector produces its own element under the parameter's field
			 // name, so a parameter with two siblings is written three times.
			 Vector<WFMethodParamMapping> mappingInfoVector =new Vector<WFMethodParamMapping>();
			 mappingInfoVector.add(mappingInfo.getParamMapping());
			 if(mappingInfo.getParamMapping().getSiblings()!=null && mappingInfo.getParamMapping().getSiblings().size()>0 )
			 {
				Iterator itr =mappingInfo.getParamMapping().getSiblings().iterator();
				while(itr.hasNext())
				{
					WFMethodParamMapping siblingMapping =(WFMethodParamMapping)itr.next();
					mappingInfoVector.add(siblingMapping);
				}
			 }
			 Iterator iter =mappingInfoVector.iterator();
			 while(iter.hasNext())
			 {
				WFMethodParamMapping paramMapping =(WFMethodParamMapping)iter.next();
				 if(paramMapping!=null)
				 {
					 // For a constant mapping, the mapped field name itself is the value to send,
					 // escaped by xmlEncodeString.
					 if(paramMapping.getMappedFieldCategory().equalsIgnoreCase(SAPConstant.TYPE_CONSTANT))
						 generator.writeElement(mappingInfo.getFieldName(),xmlEncodeString(paramMapping.getMappedFieldName()));
					 
					 else if(paramMapping.getMappedFieldCategory().equalsIgnoreCase("F"))
					 {
						WFDynamicConstant dynConst = (WFDynamicConstant) wfSapActivity.getDynamicConstantList().getDynamicConstants().get(paramMapping.getMappedFieldName().toUpperCase());
						generator.writeElement(mappingInfo.getFieldName(),xmlEncodeString(dynConst.getValue()));
					 }
					 else
					 {
						 // Any other category is a process variable, found in the work item by
						 // "variableId#varFieldId".
						 String key = paramMapping.getVariableId() + "#"
							+ paramMapping.getVarFieldId();
						 WFAttribute attrib = wfItem.getVarIdAttributeMap()
								.get(key);
						 String attribValue="";
						 if(attrib!=null)
						{
							if(isForward){
								getServiceLogger().printOut("came  here 3 >> "+ attribValue);
								// The attribute builds its own XML under the field name, and
								// writeXML inserts it without passing through xmlEncodeString.
								attribValue = attrib.getXml(mappingInfo.getFieldName());
								getServiceLogger().printOut("out of here 3 >> "+ attribValue);
							}
							
							
							generator.writeXML(attribValue);
						 }
						 else
				     	 {
							getServiceLogger().printOut("**trying to write tag name"+mappingInfo.getFieldName());
				     		getServiceLogger().printOut("**trying to write tag value"+attribValue);
							// An unmatched variable still produces an element, with an empty
							// value.
							generator.writeElement(mappingInfo.getFieldName(),attribValue);
				     	 }
					 }
				 }
				 else
				 {
					getServiceLogger().printOut("this parameter is not mapped , parameter index =>"+mappingInfo.getParameterIndex()+" FieldName =>"+mappingInfo.getFieldName());
				 }
			 }
			
		 }
		 else
		 {
		 	if(!isForward)
		 		getServiceLogger().printOut("parammapping is null");
		 }
	}
	else
	{
		getServiceLogger().printOut("child Structure mapping info is available get xml for each child");
		//parameter is a complex type parameter
		//write the xml of each child inside the parameter's tag
		
		 Iterator<WFMethodParameter> iter = mappingInfo.getChildMap().values().iterator();
		 // The complex parameter's tag encloses its children in the child map's iteration order.
		 generator.writeStartTag(mappingInfo.getFieldName());
		 while(iter.hasNext())
		 {
			 WFMethodParameter childMappingInfo =iter.next();
			 getParameterXML(generator,childMappingInfo,isForward,wfSapActivity,wfItem);
	     }
		 generator.writeEndTag(mappingInfo.getFieldName());
	}

 }

/**
 * Returns opening tags for every ancestor of the attribute, outermost first; the attribute's own
 * tag is not included. For c with parent b and grandparent a, the list is [b, a] and the result is
 * "<a><b>". An attribute without a parent gives "".
 */
public String getStartEnclosingTags(WFAttribute attrib)
	{
		StringBuffer strBuff = new StringBuffer();
		WFAttribute inAttrib = attrib;
		LinkedList stk = new LinkedList();
		int i=0;
		while(inAttrib.getParentAttribute()!=null)
		{
			String parentName = inAttrib.getParentAttribute().getName();
			stk.add(i,parentName);
			inAttrib = inAttrib.getParentAttribute();
			i++;
		}
		// Reading the list backwards puts the farthest ancestor first.
		for(int k=i-1;k>=0;k--)
		{
			String poppedElement = (String) stk.get(k);
			strBuff.append("<"+poppedElement+">");
		}
		return strBuff.toString();
	}
	/**
	 * Companion to getStartEnclosingTags that closes nearest first: for the same c, b, a chain it
	 * returns "</b></a>", so the two results nest correctly around content.
	 */
	public String getEndEnclosingTags(WFAttribute attrib)
	{
		StringBuffer strBuff = new StringBuffer();
		WFAttribute inAttrib = attrib;
		LinkedList queue = new LinkedList();
		int i=0;
		while(inAttrib.getParentAttribute()!=null)
		{
			String parentName = inAttrib.getParentAttribute().getName();
			queue.add(i,parentName);
			inAttrib = inAttrib.getParentAttribute();
			i++;
		}
		for(int k=0;k<i;k++)
		{
			String fetchedElement = (String) queue.get(k);
			strBuff.append("</"+fetchedElement+">");
		}
		return strBuff.toString();
	}

	public String getSapUserName() {
		return sapUserName;
	}

	public void setSapUserName(String sapUserName) {
		this.sapUserName = sapUserName;
	}

	public String getSapUserPassword() {
		return sapUserPassword;
	}

	public void setSapUserPassword(String sapUserPassword) {
		this.sapUserPassword = sapUserPassword;
	}
	
	public String getSapHost() {
		return sapHost;
	}

	public void setSapHost(String sapHost) {
		this.sapHost = sapHost;
	}
	
	public String getSapClient() {
		return sapClient;
	}

	public void setSapClient(String sapClient) {
		this.sapClient = sapClient;
	}
	
	public String getSapInstance() {
		return sapInstance;
	}

	public void setSapInstance(String sapInstance) {
		this.sapInstance = sapInstance;
	}
	
	public String getSapLanguage() {
		return sapLanguage;
	}

	public void setSapLanguage(String sapLanguage) {
		this.sapLanguage = sapLanguage;
	}

	
	
}
