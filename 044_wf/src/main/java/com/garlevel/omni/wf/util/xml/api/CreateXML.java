/*
 * Builds request XML documents for workflow-engine and cabinet calls, one public static method per
 * request, each returning the finished text. Most methods create a fresh XMLGenerator and write
 * the header with createXMLHeader(1.0f). They then open the call with writeBeginCall, write an
 * Option element naming the request and one element per argument, close with writeEndCall and
 * return getXml(). Some skip the header or the enclosing call, and the upload, task and attribute
 * builders append text to a StringBuffer themselves. Shorter overloads fill in defaults and
 * delegate to a fuller form. The class has no fields, so calls share no state.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;
import java.util.HashMap;

// Static factory methods that build XML request strings for workflow service calls, using XMLGenerator.
public class CreateXML {


	/**
	 * Fullest RegisterService form. After the header it writes Option, EngineName, SessionId,
	 * PSName, PSId, a fixed PSType of "P", ProcessDefId and Data, in that order. OmniService "Y"
	 * comes last and only when internalServiceFlag is true; the false path writes no OmniService
	 * element at all rather than an "N". Every argument is handed to writeElement unchanged, so
	 * any formatting of ids must be done by the caller.
	 */
	public static StringBuffer RegisterPS(String engineName,
			String psName,
			String psId,
			String strProcessDefId,
			String strData,
			String csSessionId,
			boolean internalServiceFlag) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("RegisterService");
		obj.writeElement("Option", "RegisterService");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId", csSessionId);
		obj.writeElement("PSName", psName);
		obj.writeElement("PSId", psId);
		obj.writeElement("PSType", "P");
		obj.writeElement("ProcessDefId", strProcessDefId);
		obj.writeElement("Data", strData);

		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("RegisterService");
		return obj.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false, so the output matches the seven-argument form
	 * without the OmniService element. With six arguments the compiler chooses between this
	 * overload and the Integer-typed RegisterPS further down by the static type of the third
	 * argument; a bare null there fits both and will not compile.
	 */
	public static StringBuffer RegisterPS(String engineName,
			String psName,
			String psId,
			String strProcessDefId,
			String strData,
			String csSessionId) {
		return RegisterPS(engineName, psName, psId, strProcessDefId, strData, csSessionId,false);
	}

	/**
	 * Sends the process definition id under ProcessDefinitionId, not under the ProcessDefId name
	 * that RegisterPS uses, so the element names cannot be shared between these builders.
	 * OmniService "Y" follows the id only when internalServiceFlag is true.
	 */
	public static StringBuffer GetProcessInfo(String engineName,String strSessionId, String strProcessDefId, boolean internalServiceFlag) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFGetProcessInfo");
		obj.writeElement("Option", "WFGetProcessInfo");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId",strSessionId);
		obj.writeElement("ProcessDefinitionId",strProcessDefId);

		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WFGetProcessInfo");
		return obj.getXml();
	}

	/**
	 * Three-argument form: delegates with internalServiceFlag false, so no OmniService element is
	 * written.
	 */
	public static StringBuffer GetProcessInfo(String engineName,
			String strSessionId,
			String strProcessDefId) {
		return  GetProcessInfo(engineName, strSessionId, strProcessDefId, false);
	}

	/**
	 * Each entry of activityId becomes its own ActivityId element, in array order, after
	 * ProcessDefId. SessionId is written before EngineName here, the reverse of most builders in
	 * this class. A null array and an empty array both write no ActivityId element. OmniService
	 * "Y" is appended after the ids when internalServiceFlag is true.
	 */
	public static StringBuffer RegisterProcessDefnition(String engineName,String processDefId,String psId,int[] activityId, String sessionId,boolean internalServiceFlag) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("RegisterProcessDefnition");
		obj.writeElement("Option", "RegisterProcessDefnition");
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("EngineName", engineName);
		obj.writeElement("PSID", psId);
		obj.writeElement("ProcessDefId", processDefId);
		if (activityId != null)
		{
			// Each int is turned into text by concatenating an empty string: {3, 7} gives
			// ActivityId "3" then ActivityId "7". Duplicates are not filtered, so {4, 4} writes
			// two identical elements.
			for (int i = 0; i < activityId.length; i++)
				obj.writeElement("ActivityId", activityId[i]+""); 
		}

		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("RegisterProcessDefnition");
		return obj.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false; activityId may be null here as well, which simply
	 * writes no ActivityId element.
	 */
	public static StringBuffer RegisterProcessDefnition(String engineName,String processDefId,String psId,int[] activityId, String sessionId) {
		return RegisterProcessDefnition(engineName, processDefId, psId, activityId,sessionId, false);
	}
	/**
	 * Four-argument form: both flags default to false, so the request carries UserDefVarFlag "N"
	 * and no OmniService element.
	 */
	public static StringBuffer GetActivityProperty(String engineName,
			String sessionId,
			String activityId, 
			String ProcessdefId){
		// The two trailing false literals are userDefVarFlag then internalServiceFlag, in that
		// order.
		return GetActivityProperty( engineName, sessionId,activityId, ProcessdefId, false,false);
	}
	/**
	 * Passes the caller's userDefVarFlag through and fixes internalServiceFlag at false.
	 */
	public static StringBuffer GetActivityProperty(String engineName,
			String sessionId,
			String activityId, 
			String ProcessdefId, boolean userDefVarFlag){
		return GetActivityProperty( engineName, sessionId,activityId, ProcessdefId, userDefVarFlag,false);
	}
	/**
	 * Unlike most flags in this class, userDefVarFlag always produces an element: "Y" when true
	 * and "N" when false. OmniService is present only when internalServiceFlag is true and is
	 * written before UserDefVarFlag. ActivityId and ProcessDefId are passed as text exactly as
	 * given.
	 */
	public static StringBuffer GetActivityProperty(String engineName,
			String sessionId,
			String activityId, 
			String ProcessdefId, boolean userDefVarFlag,boolean internalServiceFlag){
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("GetActivityProperty");
		obj.writeElement("Option", "GetActivityProperty");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("ActivityId", activityId);
		obj.writeElement("ProcessDefId", ProcessdefId);
		if(internalServiceFlag){
			obj.writeElement("OmniService", "Y");
		}
		// Both branches write UserDefVarFlag, so the receiving side always sees an explicit value;
		// removing the else branch would make a false flag indistinguishable from an older request
		// without the element.
		if(userDefVarFlag){
			obj.writeElement("UserDefVarFlag", "Y");
		}else
			obj.writeElement("UserDefVarFlag", "N");

		obj.writeEndCall("GetActivityProperty");
		return obj.getXml();

	}

	/**
	 * Takes two engine names: strEngineName goes under EngineName and engineName goes under
	 * dmsEngineName, so swapping them changes which one the receiver treats as which. Every
	 * parameter becomes exactly one element, in parameter order, and there are no optional
	 * elements. Element names are sent as spelled in the string literals, so they must not be
	 * changed to match the parameter names.
	 */
	public static StringBuffer WFPopulateAuditTrailList(String strEngineName,String strWFSSession,String processdefId, String processInstanceId, String workitemId, String activityId, String docId, String parentIndex, String volId, String appServerIP, String appServerPort, String appServerType, String engineName,String deleteAudit){				
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFPopulateAuditTrailList");
		obj.writeElement("Option", "WFPopulateAuditTrailList");
		obj.writeElement("EngineName", strEngineName);
		obj.writeElement("SessionId", strWFSSession);
		obj.writeElement("ProcessDefId", processdefId);
		obj.writeElement("ProcessInstanceId", processInstanceId);
		obj.writeElement("WorkitemId", workitemId);
		obj.writeElement("ActivityId", activityId);
		obj.writeElement("DocId", docId);
		obj.writeElement("ParentFolderIndex", parentIndex);
		obj.writeElement("VoulmeIndex", volId);
		obj.writeElement("AppServerIP", appServerIP);
		obj.writeElement("AppSeverPort", appServerPort);
		obj.writeElement("AppServerType", appServerType);
		obj.writeElement("dmsEngineName", engineName);
		obj.writeElement("deleteAudit", deleteAudit);
		obj.writeEndCall("WFPopulateAuditTrailList");
		return obj.getXml();

	}
	/**
	 * The element names after EngineName start with a lower-case letter (sessionId,
	 * processInstanceId, workitemId, activityId, processdefId). That casing differs from most
	 * builders here and is sent exactly as written. Parameter order and element order match one to
	 * one.
	 */
	public static StringBuffer WFDeleteWorkitemHistory(String engineName,String sessionId, String processInstanceId, String workitemId, String activityid, String processdefid) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFDeleteWorkitemHistory");
		obj.writeElement("Option", "WFDeleteWorkitemHistory");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("sessionId", sessionId);
		obj.writeElement("processInstanceId", processInstanceId);
		obj.writeElement("workitemId", workitemId);
		obj.writeElement("activityId", activityid);
		obj.writeElement("processdefId", processdefid);
		obj.writeEndCall("WFDeleteWorkitemHistory");
		return obj.getXml();
	}
	/**
	 * Minimal request: engine, session and CSName, with nothing optional.
	 */
	public static StringBuffer WFGetNextWorkitemforArchiveAudit(String engineName,String sessionId,String csName) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFGetNextWorkitemforArchiveAudit");
		obj.writeElement("Option", "WFGetNextWorkitemforArchiveAudit");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("CSName", csName);
		obj.writeEndCall("WFGetNextWorkitemforArchiveAudit");
		return obj.getXml();
	}
	/**
	 * sucessFlag is a String and is written unchanged under SucessFlag; no boolean-to-Y/N
	 * conversion happens here, so the caller chooses the exact text.
	 */
	public static StringBuffer WFCompleteWorkitemforArchiveAudit(String engineName,
			String sessionId, String processInstanceId, String workitemId, String activityId, String csName, String sucessFlag) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFCompleteWorkitemforArchiveAudit");
		obj.writeElement("Option", "WFCompleteWorkitemforArchiveAudit");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("ProcessInstanceId", processInstanceId);
		obj.writeElement("WorkitemId", workitemId);
		obj.writeElement("ActivityId", activityId);
		obj.writeElement("CSName", csName);
		obj.writeElement("SucessFlag", sucessFlag);
		obj.writeEndCall("WFCompleteWorkitemforArchiveAudit");
		return obj.getXml();
	}
	/**
	 * No XML header is written here. The Document start and end tags group the per-document
	 * properties, while VersionComment and ParentFolderIndex sit outside Document. Element order
	 * does not follow parameter order. nDocumentSize is taken before strCreatedByAppName yet
	 * written after TextISIndex, and globIdList is written before dataDefList although it comes
	 * after it in the list. The element sequence matches the NGOChangeDocumentProperty overload
	 * that takes strJtsIp and nJtsPort.
	 */
	public static StringBuffer changeDocumentProperty(String strEngineName,
			String strUserDBId,
			String groupIndex,
			String nDocumentIndex,
			String nNoOfPages,
			String strDocumentName,
			String strOwner,
			String strAccessDateTime,
			String strExpiryDateTime,
			String cVersionFlag,
			String cAccessType,
			String cDocumentType,
			String nCreatedByApp,
			String nDocumentSize,
			String strCreatedByAppName,
			String strDocImageIndex,
			String strTextImageIndex,
			String cEnableLog,
			String strODMADocumentIndex,
			String	cDocumentLock,
			String	strComment,
			String	strDocumentAuthor,
			String	cFTSFlag,
			String	cDocStatus,
			String	strFinalizedBy,
			String	strFinalizedDateTime,
			String	strLoginUserRights,
			String keywordPropList,
			String dataDefList,
			String globIdList,
			String versionComment,
			String sParentFolderIndex){
		XMLGenerator obj = new XMLGenerator();
		obj.writeBeginCall("NGOChangeDocumentProperty");
		obj.writeElement("Option", "NGOChangeDocumentProperty");
		obj.writeElement("CabinetName", strEngineName);
		obj.writeElement("UserDBId", strUserDBId);
		obj.writeElement("GroupIndex", groupIndex);
		// Everything written between writeStartTag("Document") and writeEndTag("Document") becomes
		// a child of Document; moving a writeElement across either tag changes its parent element.
		obj.writeStartTag("Document");
		obj.writeElement("DocumentIndex", nDocumentIndex);
		obj.writeElement("NoOfPages", nNoOfPages);
		obj.writeElement("DocumentName", strDocumentName);
		obj.writeElement("Owner", strOwner);
		obj.writeElement("AccessDateTime", strAccessDateTime);
		obj.writeElement("ExpiryDateTime", strExpiryDateTime);
		obj.writeElement("VersionFlag", cVersionFlag);
		obj.writeElement("AccessType", cAccessType);
		obj.writeElement("DocumentType", cDocumentType);
		obj.writeElement("CreatedByApp", nCreatedByApp);
		obj.writeElement("CreatedByAppName", strCreatedByAppName);
		obj.writeElement("ISIndex", strDocImageIndex);
		obj.writeElement("TextISIndex", strTextImageIndex);
		// DocumentSize is written here, after ISIndex and TextISIndex, not at the position of
		// nDocumentSize in the parameter list.
		obj.writeElement("DocumentSize", nDocumentSize);
		obj.writeElement("ODMADocumentIndex", strODMADocumentIndex);
		obj.writeElement("EnableLog", cEnableLog);
		obj.writeElement("DocumentLock", cDocumentLock);
		obj.writeElement("Comment", strComment);
		obj.writeElement("Author", strDocumentAuthor);
		obj.writeElement("FTSFlag", cFTSFlag);
		obj.writeElement("DocStatus", cDocStatus);
		obj.writeElement("FinalizedBy", strFinalizedBy);
		obj.writeElement("FinalizedDateTime", strFinalizedDateTime);
		obj.writeElement("LoginUserRights", strLoginUserRights);
		// The three list parameters go in as Keywords, GlobalIndexes and DataDefinition in that
		// order, which is not the order in which they appear as parameters.
		obj.writeElement("Keywords", keywordPropList);
		obj.writeElement("GlobalIndexes", globIdList);
		obj.writeElement("DataDefinition", dataDefList);
		obj.writeEndTag("Document");
		// VersionComment and ParentFolderIndex are siblings of Document, directly inside the call
		// element.
		obj.writeElement("VersionComment", versionComment);
		obj.writeElement("ParentFolderIndex", sParentFolderIndex);

		obj.writeEndCall("NGOChangeDocumentProperty");
		return obj.getXml();
	}

	/**
	 * Delegates with a null customMessage; what writeElement emits for a null value is decided by
	 * XMLGenerator.
	 */
	public static StringBuffer sendCSStatus(int value, String psName, String workItemCount)
	{
		return sendCSStatus(value, psName, workItemCount, null);
	}
	/**
	 * No writeBeginCall or writeEndCall: the elements follow the header directly, with Option
	 * "ApplicationInfo" naming the message. value is turned into decimal text, so status 2 is sent
	 * as "2". LASTSTATUSUPDATETIME is taken from System.currentTimeMillis while the XML is built,
	 * so two calls give different timestamps. That value counts milliseconds since 1970 UTC; 1500
	 * ms after the epoch is sent as "1500".
	 */
	public static StringBuffer sendCSStatus(int value, String psName, String workItemCount,String customMessage)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeElement("Option", "ApplicationInfo");
		obj.writeElement("ApplicationID", psName);
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", workItemCount);
		obj.writeElement("CustomMessage", customMessage);
		obj.writeElement("LASTSTATUSUPDATETIME",String.valueOf(System.currentTimeMillis())) ;
		return obj.getXml();
	}
	/**
	 * Same flat layout as the four-argument form, but the timestamp comes from the caller's
	 * laststatusupdate instead of the clock and a PID element sits just before it. The long is
	 * turned into text by String.valueOf, so 1700000000000 becomes "1700000000000".
	 */
	public static StringBuffer sendCSStatus(int value, String psName, String workItemCount,String customMessage,String pID,long laststatusupdate)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeElement("Option", "ApplicationInfo");
		obj.writeElement("ApplicationID", psName);
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", workItemCount);
		obj.writeElement("CustomMessage", customMessage);
		obj.writeElement("PID", pID);
		obj.writeElement("LASTSTATUSUPDATETIME",String.valueOf(laststatusupdate)) ;
		return obj.getXml();
	}
	/**
	 * Flat message with no enclosing call element, and OmniService is always "Y" here whatever the
	 * caller wants. No SessionId is written; the request carries the engine name, the service id,
	 * the status and the counts only.
	 */
	public static StringBuffer WFSetServiceStatus(String engineName,String iServiceId,int value, String workItemCount,String customMessage)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeElement("Option", "WFSetServiceStatus");
		obj.writeElement("EngineName", engineName);
		// iServiceId is already a String, so String.valueOf(Object) returns it unchanged; a null
		// argument becomes the four-letter text "null" rather than an empty element.
		obj.writeElement("ServiceId", String.valueOf(iServiceId));
		obj.writeElement("OmniService", "Y");
		// value is an int, written as decimal text: -1 becomes "-1".
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", workItemCount);
		obj.writeElement("CustomMessage", customMessage);
		return obj.getXml();
	}

	/**
	 * Participant-style connect: psName is written under Name and userType under ParticipantType,
	 * with no password element. OmniService "Y" is added when internalServiceFlag is true. The
	 * other WMConnect overloads further down take a user name and password instead, and are told
	 * apart by argument count and types.
	 */
	public static StringBuffer WMConnect(String engineName, 
			String psName ,
			String userType, boolean internalServiceFlag)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMConnect");
		obj.writeElement("Option", "WMConnect");
		obj.writeElement("EngineName", engineName);		
		obj.writeElement("Name", psName);
		obj.writeElement("ParticipantType", userType);

		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WMConnect");
		return obj.getXml();

	}

	/**
	 * Three Strings select this participant form with internalServiceFlag false. Four Strings
	 * select the user-and-password form further down instead, so adding one argument changes the
	 * meaning of every argument.
	 */
	public static StringBuffer WMConnect(String engineName, 
			String psName ,
			String userType
	)
	{
		return WMConnect(engineName, psName, userType, false); 	
	}


	/**
	 * Builds a WMGetProcessList call. DataFlag and LatestVersionFlag are fixed at "N", and the
	 * BatchInfo block carries a fixed NoOfRecordsToFetch of "9999". OmniService comes after
	 * BatchInfo, outside it, when internalServiceFlag is true.
	 */
	public static StringBuffer WMFetchProcessDefinition(String engineName,String sessionId,String count, boolean internalServiceFlag)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMGetProcessList");
		obj.writeElement("Option", "WMGetProcessList");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId" , sessionId);
		obj.writeElement("DataFlag", "N");
		obj.writeElement("LatestVersionFlag", "N");
		// writeStartTag and writeEndTag bracket NoOfRecordsToFetch so it nests inside BatchInfo;
		// the call's other elements stay outside it.
		obj.writeStartTag("BatchInfo");
		obj.writeElement("NoOfRecordsToFetch", "9999");
		obj.writeEndTag("BatchInfo");
		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WMGetProcessList");
		return obj.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMFetchProcessDefinition(String engineName,String sessionId,String count)
	{
		return WMFetchProcessDefinition(engineName, sessionId, count, false);
	} 

	/**
	 * After the four identifying elements, up to three optional elements follow in a fixed order:
	 * OmniService, ReturnParentAttributes and BulkPS. Each is "Y" only when its flag is true.
	 * isSetParentDataRuleUsed drives ReturnParentAttributes, so the flag and the element have
	 * different names.
	 */
	public static StringBuffer WMGetNextWorkItem(String engineName,
			String sessionId,
			String processdefId,
			String csName,
			boolean isSetParentDataRuleUsed,
			boolean bulkPSFlag,
			boolean internalServiceFlag)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMGetNextWorkItem");
		obj.writeElement("Option","WMGetNextWorkItem");
		obj.writeElement("EngineName",engineName);
		obj.writeElement("SessionId",sessionId);
		obj.writeElement("ProcessDefID",processdefId);
		obj.writeElement("CSName",csName);
		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		if(isSetParentDataRuleUsed){

			obj.writeElement("ReturnParentAttributes","Y");

		}
		if(bulkPSFlag){

			obj.writeElement("BulkPS","Y");

		}
		obj.writeEndCall("WMGetNextWorkItem");	
		return obj.getXml();
	}
	/**
	 * Passes both caller flags through and fixes internalServiceFlag at false.
	 */
	public static StringBuffer WMGetNextWorkItem(String engineName,
			String sessionId,
			String processdefId,
			String csName,
			boolean isSetParenetDataRuleUsed,boolean bulkPSFlag)
	{
		return WMGetNextWorkItem(engineName, sessionId, processdefId, csName, isSetParenetDataRuleUsed,bulkPSFlag,false);
	}

	/**
	 * All three flags false: the request has EngineName, SessionId, ProcessDefID and CSName and no
	 * optional elements.
	 */
	public static StringBuffer WMGetNextWorkItem(String engineName, String sessionId, String processdefId, String csName)
	{
		return WMGetNextWorkItem(engineName, sessionId, processdefId, csName, false, false, false);
	}


	/**
	 * Delegates with procVarId set to String.valueOf(0), which is the text "0", so the request
	 * always carries a VariantId element of "0" on this path.
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String strProcessInstanceId,
			String workItemId,
			String activityId,
			String operand1,
			String value, 
			String strProcessName, 
			String strProcessDefId,
			boolean internalServiceFlag)
	{	
		return WMCreateWorkItem(engineName,sessionId,strProcessInstanceId,workItemId,activityId,operand1,value, strProcessName, strProcessDefId,internalServiceFlag, String.valueOf(0));	
	}
	/**
	 * WorkItemId is written before ProcessInstanceId even though the parameters come the other way
	 * round. VariantId comes from procVarId, and Operand comes from operand1. value goes to
	 * writeXML rather than writeElement, so this method wraps it in no named element. The caller
	 * must supply the complete fragment, and its position right after Operand is fixed.
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String strProcessInstanceId,
			String workItemId,
			String activityId,
			String operand1,
			String value, 
			String strProcessName, 
			String strProcessDefId,
			boolean internalServiceFlag,String procVarId)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMCreateWorkItem");
		obj.writeElement("Option","WMCreateWorkItem");
		obj.writeElement("EngineName",engineName);
		obj.writeElement("SessionId",sessionId);
		obj.writeElement("WorkItemId",workItemId);
		obj.writeElement("ProcessInstanceId",strProcessInstanceId);
		obj.writeElement("ProcessName", strProcessName);
		obj.writeElement("ProcessDefId", strProcessDefId);
		obj.writeElement("ActivityId", activityId);
		obj.writeElement("VariantId", procVarId);	
		obj.writeElement("Operand", operand1);
		// Keeps value after Operand and before OmniService; moving this call moves the caller's
		// fragment within the request.
		obj.writeXML(value);
		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WMCreateWorkItem");

		return obj.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false, which in turn supplies VariantId "0".
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String strProcessInstanceId,
			String workItemId,
			String activityId,
			String operand1,
			String value, 
			String strProcessName, 
			String strProcessDefId)
	{	
		return WMCreateWorkItem(engineName,sessionId,strProcessInstanceId,workItemId,activityId,operand1,value, strProcessName, strProcessDefId,false);	
	}

	/**
	 * workItemId packs two ids separated by a question mark: the text before the first '?' becomes
	 * WorkItemId and the text after it becomes ProcessInstanceId. AssignmentType is fixed at "A",
	 * and AuditorId comes from auditorId. Without a '?', indexOf returns -1 and substring(0, -1)
	 * throws StringIndexOutOfBoundsException. A null workItemId throws NullPointerException.
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String workItemId,
			String auditorId,
			boolean internalServiceFlag){

		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMCreateWorkItem");
		obj.writeElement("Option","WMCreateWorkItem");
		obj.writeElement("EngineName",engineName);
		obj.writeElement("SessionId",sessionId);
		// Trace: "12?PI-7" gives indexOf 2, so substring(0, 2) is "12" for WorkItemId.
		obj.writeElement("WorkItemId",workItemId.substring(0,workItemId.indexOf("?")));
		// Both indexOf calls find the first '?', so "12?PI-7" gives "PI-7", and "a?b?c" splits
		// into "a" and "b?c".
		obj.writeElement("ProcessInstanceId",workItemId.substring(workItemId.indexOf("?")+1));
		obj.writeElement("AuditorId", auditorId);
		obj.writeElement("AssignmentType","A");
		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WMCreateWorkItem");

		return obj.getXml();

	}
	/**
	 * Four Strings select this auditor form with internalServiceFlag false; the nine-String
	 * overloads above build a different WMCreateWorkItem body.
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String workItemId,
			String auditorId){
		return WMCreateWorkItem( engineName, sessionId, workItemId,auditorId, false);
	}
	/**
	 * Builds an Attribute fragment by plain string concatenation, with no XMLGenerator, no header
	 * and no escaping. ("Age", "int", "3", "42") yields an Attribute element holding Name Age,
	 * Type int, Length 3 and Value 42, in that order. A null argument becomes the text "null"
	 * through Java string concatenation. Values must already be valid as element text, since
	 * characters such as an ampersand are copied as is.
	 */
	public static StringBuffer createAttribute(String name,String type,String length,String value )
	{
		// 100 is only the starting capacity; StringBuffer grows as needed, so longer values are
		// still appended whole.
		StringBuffer strBuff = new StringBuffer(100);
		strBuff.append("<Attribute>");
		strBuff.append("<Name>"+ name +"</Name>");
		strBuff.append("<Type>"+ type +"</Type>");
		strBuff.append("<Length>"+length+"</Length>");
		strBuff.append("<Value>"+value+"</Value>");
		strBuff.append("</Attribute>");
		return strBuff; 
	}
	/**
	 * Fills the eight optional arguments with null and hands them to writeElement and writeXML,
	 * which decide what a null produces.
	 */
	public static StringBuffer WMGetActivityList(String engineName, String sessionId, String processDefId, boolean internalServiceFlag){
		return WMGetActivityList(engineName, sessionId, processDefId, internalServiceFlag, null, null, null, null, null, null, null, null);
	}

	/**
	 * OmniService is written right after ProcessDefinitionID, before the optional fields, unlike
	 * most builders here that put it last. filter goes through writeXML, so it must be a complete
	 * fragment and gets no wrapper from this method. It sits between ActivityType and SortOrder.
	 */
	public static StringBuffer WMGetActivityList(String engineName, String sessionId, String processDefId, boolean internalServiceFlag, String processName, String activityType, String filter, String sortOrder, String orderBy, String lastValue, String lastIndex, String noOfRecordsToFetch){
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMGetActivityList");
		obj.writeElement("Option", "WMGetActivityList");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("ProcessDefinitionID", processDefId);

		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeElement("ProcessName", processName);
		obj.writeElement("ActivityType", activityType);
		obj.writeXML(filter);
		obj.writeElement("SortOrder", sortOrder);
		obj.writeElement("OrderBy", orderBy);
		obj.writeElement("LastValue", lastValue);
		obj.writeElement("LastIndex", lastIndex);
		obj.writeElement("NoOfRecordsToFetch", noOfRecordsToFetch);
		obj.writeEndCall("WMGetActivityList");
		return obj.getXml();
	}
	/**
	 * Delegates with internalServiceFlag false, which then fills every optional value with null.
	 */
	public static StringBuffer WMGetActivityList(String engineName, String sessionId, String processDefId){
		return WMGetActivityList(engineName, sessionId, processDefId, false);
	}

	/**
	 * The request carries only the Option element: no cabinet name and no session are sent.
	 */
	public static StringBuffer NGOGetListOfCabinets() {

		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("NGOGetListOfCabinets");
		obj.writeElement("Option", "NGOGetListOfCabinets");
		obj.writeEndCall("NGOGetListOfCabinets");
		return obj.getXml();
	}

	/**
	 * No XML header is written. The engine name and session id go under CabinetName and UserDBId,
	 * the names the NGO-style calls in this class use. The remaining six values are written in
	 * parameter order.
	 */
	public static StringBuffer getDocument(String strJtsIp,
			int nJtsPort,
			String strEngineName,
			String strSessionId,
			String strVolIndex,
			String strImgIndex,
			String strSiteId,
			String strDocExt,
			String strPageNo,
			String strDownloadFlag){
		XMLGenerator obj = new XMLGenerator();
		obj.writeBeginCall("GetDocument");
		obj.writeElement("Option","GetDocument");
		obj.writeElement("CabinetName",strEngineName);
		obj.writeElement("UserDBId",strSessionId);
		obj.writeElement("VolIndex",strVolIndex);
		obj.writeElement("ImgIndex",strImgIndex);
		obj.writeElement("SiteId",strSiteId);
		obj.writeElement("DocExt",strDocExt);
		obj.writeElement("PageNo",strPageNo);
		obj.writeElement("DownloadFlag",strDownloadFlag);
		obj.writeEndCall("GetDocument");
		return obj.getXml();
	}


	/**
	 * Flat message with no enclosing call: after the header it writes Command rather than Option,
	 * followed by ApplicationID taken from ID. The cast (float) 1.0 is the same value as the 1.0f
	 * passed elsewhere.
	 */
	public static StringBuffer stopTA(String ID)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);
		objGenerator.writeElement("Command","StopScheduledApp");
		objGenerator.writeElement("ApplicationID", ID);
		return objGenerator.getXml();
	}

	/**
	 * Both flags default to false, so no OmniService and no UserDefVarFlag element are written.
	 */
	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName)
	{
		return WMGetNextWorkItemForMail(engineName, sessionId, strProcessInstanceId, strWorkItemid, csName, false, false);
	}

	/**
	 * Passes the caller's userDefVarFlag through and fixes internalServiceFlag at false.
	 */
	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName, boolean userDefVarFlag)
	{
		return WMGetNextWorkItemForMail(engineName, sessionId, strProcessInstanceId, strWorkItemid, csName, userDefVarFlag, false);
	}

	/**
	 * The request is named WFGetNextUnlockedWorkItemforMail both as call and as Option, although
	 * the method name says WMGetNextWorkItemForMail. OmniService precedes UserDefVarFlag. A false
	 * userDefVarFlag writes nothing, unlike GetActivityProperty, which writes "N".
	 */
	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName, boolean userDefVarFlag, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("WFGetNextUnlockedWorkItemforMail");

		objGenerator.writeElement("Option","WFGetNextUnlockedWorkItemforMail");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("ProcessInstanceId",strProcessInstanceId);
		objGenerator.writeElement("WorkItemId",strWorkItemid);
		objGenerator.writeElement("CSName",csName);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(userDefVarFlag){
			objGenerator.writeElement("UserDefVarFlag","Y");
		}

		objGenerator.writeEndCall("WFGetNextUnlockedWorkItemforMail");
		return objGenerator.getXml();

	}

	/**
	 * The user id goes under a lower-case userId element, as written. OmniService is optional and
	 * last.
	 */
	public static StringBuffer WFGetUserProperty(String engineName, String sessionId, String userId, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WFGetUserProperty");
		objGenerator.writeElement("Option","WFGetUserProperty");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("userId",userId);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WFGetUserProperty");

		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetUserProperty(String engineName, String sessionId, String userId)
	{
		return WFGetUserProperty(engineName, sessionId, userId, false);
	}

	/**
	 * ObjectType is written before ObjectName, the reverse of the parameter order. The char-typed
	 * and Jts-taking NGOGetIDFromName overloads further down write ObjectName first.
	 */
	public static StringBuffer NGOGetIDFromName(String engineName, String sessionId, String objectName, String objectType)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("NGOGetIDFromName");
		objGenerator.writeElement("Option","NGOGetIDFromName");
		objGenerator.writeElement("CabinetName",engineName);
		objGenerator.writeElement("UserDBId",sessionId);
		objGenerator.writeElement("ObjectType",objectType);
		objGenerator.writeElement("ObjectName",objectName);
		objGenerator.writeEndCall("NGOGetIDFromName");

		return objGenerator.getXml();
	}

	/**
	 * Defaults are userDefVarFlag false, internalServiceFlag false and queue -1, so the request
	 * ends with QueueId "-1".
	 */
	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName )
	{
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, false,false,-1);
	}

	/**
	 * Keeps the caller's userDefVarFlag; internalServiceFlag false and queue -1.
	 */
	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName,
															boolean userDefVarFlag )
	{
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, userDefVarFlag,false,-1);
	}

	/**
	 * Keeps the caller's queue id and userDefVarFlag; internalServiceFlag false.
	 */
	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName, boolean userDefVarFlag, int iQueueId)
	{
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, userDefVarFlag,false, iQueueId);
	}

	/**
	 * QueueId is always written, after the optional flags, using String.valueOf, so the default -1
	 * appears as "-1" rather than being left out. OmniService comes before UserDefVarFlag, and
	 * each is written only when true.
	 */
	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName, boolean userDefVarFlag, boolean internalServiceFlag, int iQueueId)
	{
		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WFGetNextWorkItemforPrintFaxMail");

		objGenerator.writeElement("Option","WFGetNextWorkitemforPrintFaxMail");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("CSName",csName);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(userDefVarFlag)
				objGenerator.writeElement("UserDefVarFlag","Y");

		objGenerator.writeElement("QueueId",String.valueOf(iQueueId));
		objGenerator.writeEndCall("WFGetNextWorkItemforPrintFaxMail");
		return objGenerator.getXml();
	}

	/**
	 * Delegates with dataExchangeFlag false. There is no shorter overload, so callers always
	 * choose userDefVarFlag, internalServiceFlag and the queue id themselves.
	 */
	public static StringBuffer WFGetNextWorkitemforSystem(String engineName, String sessionId,String csName, boolean userDefVarFlag, boolean internalServiceFlag, int iQueueId)
	{
		return WFGetNextWorkitemforSystem(engineName, sessionId, csName, userDefVarFlag,internalServiceFlag, iQueueId, false);
	}

	/**
	 * Same layout as the print-fax-mail builder plus an optional IsDataExchangeFlag "Y". The three
	 * optional flags come in a fixed order: OmniService, UserDefVarFlag, IsDataExchangeFlag.
	 * QueueId is always written last, for example queue 5 becomes "5".
	 */
	public static StringBuffer WFGetNextWorkitemforSystem(String engineName, String sessionId,String csName, boolean userDefVarFlag, boolean internalServiceFlag, int iQueueId, boolean dataExchangeFlag)
	{
		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WFGetNextWorkitemforSystem");

		objGenerator.writeElement("Option","WFGetNextWorkitemforSystem");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("CSName",csName);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(userDefVarFlag)
				objGenerator.writeElement("UserDefVarFlag","Y");

		if(dataExchangeFlag)
			objGenerator.writeElement("IsDataExchangeFlag","Y");

		objGenerator.writeElement("QueueId",String.valueOf(iQueueId));
		objGenerator.writeEndCall("WFGetNextWorkitemforSystem");
		return objGenerator.getXml();
	}

	/**
	 * queueID is a String here, not an int as in the print-fax-mail and system builders, so it is
	 * sent exactly as given. Both flags default to false.
	 */
	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID) {
		return WMGetNextWorkItemForPublish_Input(engineName, sessionId, csName, queueID, false,
				false);
	}

	/**
	 * Passes the caller's userDefVarFlag through and fixes internalServiceFlag at false.
	 */
	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID, boolean userDefVarFlag) {
		return WMGetNextWorkItemForPublish_Input(engineName, sessionId, csName, queueID, userDefVarFlag,
				false);
	}

	/**
	 * QueueId is written before the optional flags here, while the print-fax-mail and system
	 * builders write it after them. Only "Y" values are written for the flags.
	 */
	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID, boolean userDefVarFlag, boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetNextWorkitemforPublish");

		objGenerator.writeElement("Option", "WFGetNextWorkitemforPublish");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("CSName", csName);
		objGenerator.writeElement("QueueId", queueID);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		if (userDefVarFlag)
			objGenerator.writeElement("UserDefVarFlag", "Y");

		objGenerator.writeEndCall("WFGetNextWorkitemforPublish");
		return objGenerator.getXml();
	}

	/**
	 * Uses the ID-suffixed names ProcessInstanceID, WorkItemID and ProcessDefinitionID, and
	 * ProcessInstanceID is written before WorkItemID although workItemId comes first among the
	 * parameters. ActivityId keeps the lower-case "d".
	 */
	public static StringBuffer WFGetExternalData_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetExternalData");

		objGenerator.writeElement("Option", "WFGetExternalData");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("ProcessInstanceID", processInstanceId);
		objGenerator.writeElement("WorkItemID", workItemId);
		objGenerator.writeElement("ProcessDefinitionID", processDefinitionId);
		objGenerator.writeElement("ActivityId", ActivityId);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		objGenerator.writeEndCall("WFGetExternalData");
		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetExternalData_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId) {
		return WFGetExternalData_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, false);
	}

	/**
	 * Identifies the item by process instance, definition and activity only; no workitem id
	 * element is written.
	 */
	public static StringBuffer WFGetPublishActivityProperties_Input(String engineName,
			String sessionId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetPublishActivityProperties");

		objGenerator.writeElement("Option", "WFGetPublishActivityProperties");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("ProcessInstanceId", processInstanceId);
		objGenerator.writeElement("ProcessDefinitionId", processDefinitionId);
		objGenerator.writeElement("ActivityId", ActivityId);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		objGenerator.writeEndCall("WFGetPublishActivityProperties");
		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetPublishActivityProperties_Input(String engineName,
			String sessionId, String processInstanceId, String processDefinitionId, String ActivityId) {
		return WFGetPublishActivityProperties_Input(engineName, sessionId, processInstanceId,
				processDefinitionId, ActivityId, false);
	}

	/**
	 * Looks up by DestinationName alone besides the engine and session, with OmniService optional.
	 */
	public static StringBuffer WFGetSubscribeActivityProperties_Input(String engineName,
			String sessionId, String DestinationName, boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetSubscribeActivityProperties");

		objGenerator.writeElement("Option", "WFGetSubscribeActivityProperties");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("DestinationName", DestinationName);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		objGenerator.writeEndCall("WFGetSubscribeActivityProperties");
		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetSubscribeActivityProperties_Input(String engineName,
			String sessionId, String DestinationName) {
		return WFGetSubscribeActivityProperties_Input(engineName, sessionId, DestinationName, false);
	}

	/**
	 * Both flags default to false, giving a request with no optional elements.
	 */
	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId) {
		return WMFetchWorkItemAttributes_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, false, false);
	}

	/**
	 * Passes the caller's userDefVarFlag through and fixes internalServiceFlag at false.
	 */
	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean userDefVarFlag) {
		return WMFetchWorkItemAttributes_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, userDefVarFlag, false);
	}

	/**
	 * The workitem is identified by ProcessInstanceID and WorkItemID, written in that order.
	 * OmniService then UserDefVarFlag follow, each only when its flag is true.
	 */
	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean userDefVarFlag, boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WMFetchWorkItemAttributes");

		objGenerator.writeElement("Option", "WMFetchWorkItemAttributes");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("ProcessInstanceID", processInstanceId);
		objGenerator.writeElement("WorkItemID", workItemId);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		if (userDefVarFlag)
			objGenerator.writeElement("UserDefVarFlag", "Y");

		objGenerator.writeEndCall("WMFetchWorkItemAttributes");

		return objGenerator.getXml();
	}



	/**
	 * Builds one GlobalIndexCriteria block per entry of PrintFaxEmailDocType, all using the same
	 * sGlobalIndexId and the operator "=". The search is fixed to sFolderId with IncludeSubFolder
	 * "N", Name "*", SearchScope "0" and StartFrom "1". The four-String NGOSearchDocument below
	 * takes a prebuilt criterion instead; argument count and the String[] type pick between them.
	 */
	public static StringBuffer NGOSearchDocument(String engineName, String sessionId, String sFolderId, String[] PrintFaxEmailDocType, String sGlobalIndexId)

	{

		XMLGenerator	objGenerator = new XMLGenerator();

		// i and size are declared up front and reused by the loop.
		int 	i, size = 0;

		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("NGOSearchDocumentExt");

		objGenerator.writeElement("Option","NGOSearchDocumentExt");

		objGenerator.writeElement("CabinetName",engineName);

		objGenerator.writeElement("UserDBId",sessionId);

		objGenerator.writeElement("LookInFolder", sFolderId);

		objGenerator.writeElement("IncludeSubFolder","N");

		objGenerator.writeElement("Name","*");

		objGenerator.writeElement("SearchScope","0");



		// Global Index Criterion

		objGenerator.writeStartTag("GlobalIndexCriterion");

		// Reading length throws NullPointerException for a null array. An empty array writes an
		// empty GlobalIndexCriterion wrapper.
		size = PrintFaxEmailDocType.length;

		// Trace: {"INV", "PO"} produces two blocks, the first with IndexValue "INV" and the second
		// with IndexValue "PO", in array order.
		for( i = 0; i < size; i++)

		{

			objGenerator.writeBeginCall("GlobalIndexCriteria");

				objGenerator.writeElement("IndexType","S");

				objGenerator.writeElement("IndexId", sGlobalIndexId);

				objGenerator.writeElement("Operator","=");

				objGenerator.writeElement("IndexValue",PrintFaxEmailDocType[i]);

				// Every block, the last one included, carries JoinCondition "OR".
				objGenerator.writeElement("JoinCondition","OR");

			objGenerator.writeEndCall("GlobalIndexCriteria");

		}

		objGenerator.writeEndTag("GlobalIndexCriterion");

		// StartFrom is written after the criterion wrapper closes, so it is a sibling of
		// GlobalIndexCriterion.
		objGenerator.writeElement("StartFrom","1");

		objGenerator.writeEndCall("NGOSearchDocumentExt");

		return objGenerator.getXml();



	}

	/**
	 * Flat form: the index fields sit directly in the call, without the Index wrapper the
	 * ten-argument overload uses. CheckExistenceOnly is fixed at "N", and IndexValue is a single
	 * space. IndexType "S", IndexFlag "G" and IndexLength "255" are also fixed. Only IndexName
	 * comes from the caller.
	 */
	public static StringBuffer NGOAddGlobalIndex(String engineName, String sessionId, String IndexName)
	{

		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("NGOAddGlobalIndex");
		objGenerator.writeElement("Option","NGOAddGlobalIndex");
		objGenerator.writeElement("CabinetName",engineName);
		objGenerator.writeElement("UserDBId",sessionId);
		objGenerator.writeElement("CheckExistenceOnly","N");
		objGenerator.writeElement("IndexName",IndexName);
		objGenerator.writeElement("IndexValue"," ");
		objGenerator.writeElement("IndexType","S");
		objGenerator.writeElement("IndexFlag","G");
		objGenerator.writeElement("IndexLength","255");
		objGenerator.writeEndCall("NGOAddGlobalIndex");
		return objGenerator.getXml();

	}

	// strJtsIp and nJtsPort are not written into the XML; no header is written either.
	public static StringBuffer NGOAddGlobalIndex(String strJtsIp, int nJtsPort, String strEngineName, String strSessionId,
			String strCheckExistenceOnly, String strIndexFlag, String strIndexLength, String strIndexName,
			String strIndexType, String strIndexValue){

		// No XML header is written on this path. CheckExistenceOnly and the five index properties
		// come from the caller, and the properties nest inside an Index element.
		XMLGenerator	objGenerator = new XMLGenerator();

		objGenerator.writeBeginCall("NGOAddGlobalIndex");
		objGenerator.writeElement("Option","NGOAddGlobalIndex");
		objGenerator.writeElement("CabinetName",strEngineName);
		objGenerator.writeElement("UserDBId",strSessionId);
		objGenerator.writeElement("CheckExistenceOnly",strCheckExistenceOnly);

		// The braces after writeStartTag form a plain Java block with no effect on the output;
		// only the writeStartTag and writeEndTag pair produces the nesting.
		objGenerator.writeStartTag("Index");
		{
			objGenerator.writeElement("IndexFlag",strIndexFlag);
			objGenerator.writeElement("IndexLength",strIndexLength);
			objGenerator.writeElement("IndexName",strIndexName );
			objGenerator.writeElement("IndexType",strIndexType);
			objGenerator.writeElement("IndexValue",strIndexValue);
		}
		objGenerator.writeEndTag("Index");
		objGenerator.writeEndCall("NGOAddGlobalIndex");

		return objGenerator.getXml();
	}

	/**
	 * UserType is fixed at "S". The password is written as an ordinary element value taken
	 * straight from userPassword.
	 */
	public static StringBuffer NGOConnectCabinet(String engineName, String userName, String userPassword)
	{
		XMLGenerator objGenerator = new XMLGenerator();

		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("NGOConnectCabinet");
		objGenerator.writeElement("Option","NGOConnectCabinet");
		objGenerator.writeElement("CabinetName",engineName);
		objGenerator.writeElement("UserName",userName);
		objGenerator.writeElement("UserPassword",userPassword);
		objGenerator.writeElement("UserType","S");
		objGenerator.writeEndCall("NGOConnectCabinet");

		return objGenerator.getXml();
	}

	/**
	 * Same as the three-argument form plus UserExist, which is written after the fixed UserType
	 * "S".
	 */
	public static StringBuffer NGOConnectCabinet(String engineName, String userName, String userPassword,String strUserExist)
	{
		XMLGenerator objGenerator = new XMLGenerator();

		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("NGOConnectCabinet");
		objGenerator.writeElement("Option","NGOConnectCabinet");
		objGenerator.writeElement("CabinetName",engineName);
		objGenerator.writeElement("UserName",userName);
		objGenerator.writeElement("UserPassword",userPassword);
		objGenerator.writeElement("UserType","S");
		objGenerator.writeElement("UserExist",strUserExist);
		objGenerator.writeEndCall("NGOConnectCabinet");

		return objGenerator.getXml();
	}

	// strJtsIp and nJtsPort are not written into the XML; no header is written either.
	public static StringBuffer NGOConnectCabinet(String strJtsIp, int nJtsPort, String strEngineName, String strUserName,
			String strUserPassword, String strUserExist, String strUserType){

		// UserType comes from the caller here and is written after UserExist, the reverse of the
		// four-argument form.
		XMLGenerator	objGenerator = new XMLGenerator();

		objGenerator.writeBeginCall("NGOConnectCabinet");
		objGenerator.writeElement("Option", "NGOConnectCabinet");
		objGenerator.writeElement("CabinetName", strEngineName);
		objGenerator.writeElement("UserName", strUserName);
		objGenerator.writeElement("UserPassword", strUserPassword);
		objGenerator.writeElement("UserExist", strUserExist);
		objGenerator.writeElement("UserType", strUserType);
		objGenerator.writeEndCall("NGOConnectCabinet");

		return objGenerator.getXml();
	}

	/**
	 * OmniService comes before SynchronousRouting, and each is written only when its flag is true.
	 * Passing false for both gives a request that ends with WorkItemId.
	 */
	public static StringBuffer WMCompleteWorkItem(String engineName, String sessionId, String sProcessInstanceId, String sWorkItemId, boolean bSynchronousRouting, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();

		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("WMCompleteWorkItem");
		objGenerator.writeElement("Option","WMCompleteWorkItem");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("ProcessInstanceId",sProcessInstanceId);
		objGenerator.writeElement("WorkItemId",sWorkItemId);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(bSynchronousRouting)objGenerator.writeElement("SynchronousRouting","Y");

		objGenerator.writeEndCall("WMCompleteWorkItem");

		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMCompleteWorkItem(String engineName, String sessionId, String sProcessInstanceId, String sWorkItemId, boolean bSynchronousRouting)
	{
		return WMCompleteWorkItem(engineName, sessionId, sProcessInstanceId, sWorkItemId, bSynchronousRouting, false);
	}

	/**
	 * Both flags false: no SynchronousRouting and no OmniService element.
	 */
	public static StringBuffer WMCompleteWorkItem(String engineName, String sessionId, String sProcessInstanceId, String sWorkItemId)
	{
		return WMCompleteWorkItem(engineName, sessionId, sProcessInstanceId, sWorkItemId, false, false);
	}

	/**
	 * workItemState is written as the caller's text; no mapping from states to codes happens here.
	 */
	public static StringBuffer WMChangeWorkItemState(String engineName, String sessionId, String sProcessInstanceId, String sWorkItemId, String workItemState, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("WMChangeWorkItemState");
		objGenerator.writeElement("Option","WMChangeWorkItemState");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("ProcessInstanceId",sProcessInstanceId);
		objGenerator.writeElement("WorkItemId",sWorkItemId);
		objGenerator.writeElement("WorkItemState",workItemState);
		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");
		objGenerator.writeEndCall("WMChangeWorkItemState");
		return objGenerator.getXml();
	}

	/** Purpose:	To generate XML using WMConnect Call API
	 * Parameters:
	 * 				UserName	-	User Name
	 * 				Password	-	User Password
	 * 				cabName		-	Cabinet Name
	 * 				userType	-	Type of user
	 * 				internalServiceFlag - flag wherein based on this flag the OmniService tag may be appended or not in the structure of the XML
	 * Return Value: 	StringBuffer
	 **/

	public static StringBuffer WMConnect(String UserName, String Password, String cabName, String userType, boolean internalServiceFlag){
		// User-and-password connect: cabName is written under EngineName, UserName under Name, and
		// Password as plain element text. UserExist is fixed at "N", and OmniService is optional
		// and last. The arguments come in the order user, password, cabinet, not cabinet first as
		// in the participant form.
		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WMConnect");
		objGenerator.writeElement("Option","WMConnect");
		objGenerator.writeElement("EngineName",cabName);
		objGenerator.writeElement("Name",UserName);
		objGenerator.writeElement("Password",Password);
		objGenerator.writeElement("ParticipantType",userType);
		objGenerator.writeElement("UserExist","N");

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WMConnect");
		return objGenerator.getXml();
	}

	/**
	 * Six-argument form: participantType goes under ParticipantType and userType under a separate
	 * UserType element written after the fixed UserExist "N". With five arguments the other
	 * user-and-password overload writes userType under ParticipantType instead, so the same
	 * argument lands in a different element.
	 */
	public static StringBuffer WMConnect(String UserName, String Password, String cabName, String participantType, String userType, boolean internalServiceFlag){
			XMLGenerator	objGenerator = new XMLGenerator();
			objGenerator.createXMLHeader((float)1.0);

			objGenerator.writeBeginCall("WMConnect");
			objGenerator.writeElement("Option","WMConnect");
			objGenerator.writeElement("EngineName",cabName);
			objGenerator.writeElement("Name",UserName);
			objGenerator.writeElement("Password",Password);
			objGenerator.writeElement("ParticipantType",participantType);
			objGenerator.writeElement("UserExist","N");
			objGenerator.writeElement("UserType",userType);

			if(internalServiceFlag)
				objGenerator.writeElement("OmniService","Y");

			objGenerator.writeEndCall("WMConnect");
			return objGenerator.getXml();
		}

		/**
		 * Four Strings reach the user-and-password form with internalServiceFlag false. Three
		 * Strings go to the participant form instead.
		 */
		public static StringBuffer WMConnect(String UserName, String Password, String cabName, String userType){
			return WMConnect(UserName, Password, cabName, userType, false);
		}

	/** Purpose:		To Generate the XML for WMDisconnect API
	 * 	Parameters:
	 * 					ID				-	User Name
	 * 					cabName			-	Cabinet Name
	 * 					sessionId		- 	Session Id
	 * 					internalServiceFlag - flag wherein based on this flag the OmniService tag may be appended or not in the structure of the XML
	 * Return Value:	StringBuffer
	 **/

	public static StringBuffer WMDisconnect(String ID, String cabName, String sessionId, boolean internalServiceFlag){
		// The call element and Option are spelled WMDisConnect. SessionId is written before
		// EngineName, and ID goes under Name. OmniService is optional and last.
		XMLGenerator objGenerator = new XMLGenerator();

		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("WMDisConnect");
		objGenerator.writeElement("Option","WMDisConnect");
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("EngineName",cabName);
		objGenerator.writeElement("Name",ID);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WMDisConnect");
		return objGenerator.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMDisconnect(String ID, String cabName, String sessionId){
		return WMDisconnect(ID, cabName, sessionId, false);
	}

	/**
	 * queueId is an int turned into decimal text, for example 12 becomes "12", and is written
	 * before CSName.
	 */
	public static StringBuffer WFLoadBalance( String engineName, String sessionId, int queueId, String csName, boolean internalServiceFlag ){
		XMLGenerator		objGenerator = new XMLGenerator();

			objGenerator.createXMLHeader((float)1.0);

			objGenerator.writeBeginCall("WFLoadBalance");

			objGenerator.writeElement("Option","WFLoadBalance");
			objGenerator.writeElement("EngineName",engineName);
			objGenerator.writeElement("SessionId",sessionId);
			objGenerator.writeElement("QueueId",String.valueOf(queueId));
			objGenerator.writeElement("CSName",csName);

			if(internalServiceFlag)
				objGenerator.writeElement("OmniService","Y");

			objGenerator.writeEndCall("WFLoadBalance");

			return objGenerator.getXml();

	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFLoadBalance( String engineName, String sessionId, int queueId, String csName 	){
		return WFLoadBalance(engineName, sessionId, queueId, csName, false);
	}


	/**
	 * BatchCount always follows OmniService and is written from the int with String.valueOf, so
	 * 100 becomes "100".
	 */
	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName, boolean internalServiceFlag, int iBatchCount ){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFCheckExpiry");
		xmlParser.writeElement("Option","WFCheckExpiry");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeElement("BatchCount",String.valueOf(iBatchCount));
		xmlParser.writeEndCall("WFCheckExpiry");
 
		return xmlParser.getXml();
	}
	
	/**
	 * Supplies a batch count of 100.
	 */
	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName, boolean internalServiceFlag ){
	
		return WFCheckExpiry(engineName, sessionId, csName, internalServiceFlag,100);
	}
	
	/**
	 * Sends the session id under SessionID with a capital D, unlike WFCheckExpiry, which uses
	 * SessionId; the text is sent as written.
	 */
	public static StringBuffer WFCheckReminder(String engineName, String sessionId, String csName, boolean internalServiceFlag){

		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFCheckReminder");
		xmlParser.writeElement("Option","WFCheckReminder");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionID",sessionId);
		xmlParser.writeElement("CSName",csName);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFCheckReminder");
		return xmlParser.getXml();

	}
	
	/**
	 * Trace: the three-argument call goes to the four-argument form with internalServiceFlag
	 * false, which goes to the five-argument form with 100. The result has no OmniService and
	 * BatchCount "100".
	 */
	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName ){
		return  WFCheckExpiry(engineName,sessionId,csName,false);
	}
	
	
	/**
	 * Identifies the workitem by process instance and workitem id; OmniService is optional and
	 * last.
	 */
	public static StringBuffer WMUnlockWorkItem(String engineName,String sessionId,String procInst, String wrkid, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WMUnlockWorkItem");
		xmlParser.writeElement("Option", "WMUnlockWorkItem");
		xmlParser.writeElement("EngineName",engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("ProcessInstanceId",procInst);
		xmlParser.writeElement("WorkItemId",wrkid);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WMUnlockWorkItem");
		return xmlParser.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMUnlockWorkItem(String engineName,String sessionId,String procInst, String wrkid ){
		return WMUnlockWorkItem(engineName,sessionId,procInst,wrkid,false);
	}
	
	/**
	 * messageCount is a String and is sent unchanged. lockedBy goes under LockedBy, before
	 * MessageCount.
	 */
	public static StringBuffer WFProcessMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFProcessMessage");
		xmlParser.writeElement("Option","WFProcessMessage");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		xmlParser.writeElement("LockedBy",lockedBy);
		xmlParser.writeElement("MessageCount",messageCount);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFProcessMessage");
		return xmlParser.getXml();

	}
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFProcessMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount){
		return  WFProcessMessage( engineName, sessionId,  csName,  lockedBy,  messageCount, false);
	}
	
	/**
	 * InstanceId sits between MessageCount and the optional OmniService.
	 */
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag, int instanceId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFProcessNextMessage");
		xmlParser.writeElement("Option","WFProcessNextMessage");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		xmlParser.writeElement("LockedBy",lockedBy);
		xmlParser.writeElement("MessageCount",messageCount);
		// instanceId is sent as a decimal string, e.g. 3 becomes "3".
		xmlParser.writeElement("InstanceId",String.valueOf(instanceId));
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFProcessNextMessage");
		return xmlParser.getXml();

	}
	/**
	 * Defaults the instance id to 1, sent as "1".
	 */
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag){
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,internalServiceFlag,1);
	}
	
	/**
	 * Defaults both: internalServiceFlag false and InstanceId "1".
	 */
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount){
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,false,1);
	}
	
	/**
	 * With five Strings and one more argument, the compiler picks this overload for an int and the
	 * one above for a boolean, so a literal 1 and a literal true reach different methods.
	 */
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount,int instanceId){
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,false,instanceId);
	}


	/**
	 * The call element is named WFGetResponseFile_Input while the Option reads WFGetResponseFile.
	 * strFileName goes under TemplateFileName, and nProcessDefId is already a String, so it is
	 * written as given.
	 */
	public static StringBuffer WFGetTemplateFile(String engineName, String sessionId, String strFileName, String nProcessDefId, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetResponseFile_Input");
		xmlParser.writeElement("Option","WFGetResponseFile");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("TemplateFileName",strFileName);
		xmlParser.writeElement("ProcessDefId",nProcessDefId);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetResponseFile_Input");
		return xmlParser.getXml();

	}
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetTemplateFile(String engineName, String sessionId, String strFileName, String nProcessDefId)
	{
		return WFGetTemplateFile(engineName,sessionId, strFileName, nProcessDefId,false);
	}




	/**
	 * Defaults are userDefVarFlag false, internalServiceFlag false and queue -1, sent as QueueId
	 * "-1".
	 */
	public static StringBuffer WFGetNextWorkitemforArchive(String engineName, String sessionId, String csName){
		return WFGetNextWorkitemforArchive(engineName, sessionId,csName,false,false,-1);
	}
	
	/**
	 * This five-argument form takes userDefVarFlag and a queue id, and fixes internalServiceFlag
	 * at false.
	 */
	public static StringBuffer WFGetNextWorkitemforArchive(String engineName, String sessionId, String csName,boolean userDefVarFlag, int queueid){
		return WFGetNextWorkitemforArchive(engineName, sessionId,csName,userDefVarFlag,false,queueid);
	}

	/**
	 * QueueId is written before the optional flags, and OmniService precedes UserDefVarFlag.
	 */
	public static StringBuffer WFGetNextWorkitemforArchive(String engineName, String sessionId, String csName,boolean userDefVarFlag, boolean internalServiceFlag, int queueid){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetNextWorkitemforArchive");
		xmlParser.writeElement("Option", "WFGetNextWorkitemforArchive");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		xmlParser.writeElement("QueueId",String.valueOf(queueid));
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		if(userDefVarFlag){
			xmlParser.writeElement("UserDefVarFlag", "Y");
		}
		xmlParser.writeEndCall("WFGetNextWorkitemforArchive");

		return xmlParser.getXml();
	}
	
	/**
	 * Sends fixed From and To values that do not come from any argument, and a fixed
	 * DetailAuditTrail "Y". The session id is the second argument and the process instance id the
	 * third, the reverse of the longer history overloads below.
	 */
	public static StringBuffer WFGetWorkItemHistory(String strEngineName, String strSessionId, String strProcessInstanceId, 
													String strLastValue, String strNoOfRecordsToFetch, String strSortOrder,boolean internalServiceFlag ){

		XMLGenerator xmlParser = new XMLGenerator() ;
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetWorkItemHistory");
		xmlParser.writeElement("Option", "WFGetWorkItemHistory");
		xmlParser.writeElement("EngineName", strEngineName);
		xmlParser.writeElement("SessionId", strSessionId);
		xmlParser.writeElement("From", "12/12/2001");
		xmlParser.writeElement("To", "12/12/2002");
		xmlParser.writeElement("ProcessInstanceId", strProcessInstanceId);
		xmlParser.writeElement("DetailAuditTrail", "Y");
		xmlParser.writeElement("LastValue", strLastValue);
		xmlParser.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
		xmlParser.writeElement("SortOrder", strSortOrder);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetWorkItemHistory" );
		return xmlParser.getXml();

		
	}
	
	/**
	 * The caller supplies to before from, but From is written first. DetailAuditTrail comes from
	 * detailAuditTrailFlag and is written last, after ActionDescription, DateFormat and
	 * EnableMultiLingual. OmniService sits before those four elements.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, boolean internalServiceFlag,String dateFormat,String returnActionDescription,String enableMultiLingual,String detailAuditTrailFlag) {
		
		XMLGenerator xmlParser = new XMLGenerator() ;
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetWorkItemHistory");
		xmlParser.writeElement("Option", "WFGetWorkItemHistory");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId", sessionId);
		xmlParser.writeElement("From", from);
		xmlParser.writeElement("To",to);
		xmlParser.writeElement("ProcessInstanceId", processInstanceId);
		xmlParser.writeElement("NoOfRecordsToFetch", noOfRecToFetch);
		xmlParser.writeElement("LastValue", lastValue);
		xmlParser.writeElement("SortOrder", sortOrder);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeElement("ActionDescription", returnActionDescription);
		xmlParser.writeElement("DateFormat", dateFormat);
		
		xmlParser.writeElement("EnableMultiLingual", enableMultiLingual);
		
		xmlParser.writeElement("DetailAuditTrail", detailAuditTrailFlag);
		
		xmlParser.writeEndCall("WFGetWorkItemHistory" );
		return xmlParser.getXml();

	}

	/**
	 * LastValue is written right after SessionId, earlier than in the other history builders.
	 * DetailAuditTrail is fixed at "Y", and LogId follows SortOrder.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid,boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator() ;
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetWorkItemHistory");
		xmlParser.writeElement("Option", "WFGetWorkItemHistory");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId", sessionId);
		xmlParser.writeElement("LastValue", lastValue);
		xmlParser.writeElement("From", from);
		xmlParser.writeElement("To",to);
		xmlParser.writeElement("ProcessInstanceId", processInstanceId);
		xmlParser.writeElement("NoOfRecordsToFetch", noOfRecToFetch);
		xmlParser.writeElement("DetailAuditTrail", "Y");
		xmlParser.writeElement("SortOrder", sortOrder);
		xmlParser.writeElement("LogId", logid);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetWorkItemHistory" );
		return xmlParser.getXml();

	}
	
	/**
	 * Delegates with internalServiceFlag false. The six Strings run engine, session, instance,
	 * unlike the eight-String and longer overloads, which take the instance before the session.
	 */
	public static StringBuffer WFGetWorkItemHistory(String strEngineName, String strSessionId, String strProcessInstanceId, 	String strLastValue, String strNoOfRecordsToFetch, String strSortOrder){
		return WFGetWorkItemHistory(strEngineName,strSessionId, strProcessInstanceId, 	strLastValue,  strNoOfRecordsToFetch, strSortOrder,false);
	}
	/**
	 * Nine Strings, the ninth being logid, reach the LogId form with internalServiceFlag false.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid){
		return WFGetWorkItemHistory(engineName, processInstanceId, sessionId, to, from, noOfRecToFetch, sortOrder, lastValue,logid,false);
	}
	
	/**
	 * Adds ActionDescription and DateFormat around the fixed DetailAuditTrail "Y", with
	 * OmniService last when requested.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid,String ActionDescription,String DateFormat,boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator() ;
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetWorkItemHistory");
		xmlParser.writeElement("Option", "WFGetWorkItemHistory");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId", sessionId);
		xmlParser.writeElement("From", from);
		xmlParser.writeElement("To",to);
		xmlParser.writeElement("ProcessInstanceId", processInstanceId);
		xmlParser.writeElement("NoOfRecordsToFetch", noOfRecToFetch);
		xmlParser.writeElement("LastValue", lastValue);
		xmlParser.writeElement("SortOrder", sortOrder);
		xmlParser.writeElement("LogId", logid);
		xmlParser.writeElement("ActionDescription", ActionDescription);
		xmlParser.writeElement("DetailAuditTrail", "Y");
		xmlParser.writeElement("DateFormat", DateFormat);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		
		xmlParser.writeEndCall("WFGetWorkItemHistory" );
		return xmlParser.getXml();

	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid,String ActionDescription,String DateFormat){
		return WFGetWorkItemHistory(engineName, processInstanceId, sessionId, to, from, noOfRecToFetch, sortOrder,lastValue,logid,ActionDescription,DateFormat,false);
	}
	
	/**
	 * Builds a WFGetApplicationList call despite the WM prefix of the method. AppExecutionFlag is
	 * fixed at "M", and no OmniService option exists.
	 */
	public static StringBuffer WMGetApplicationList(String engineName,String sessionId, String processDefId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetApplicationList");
		xmlParser.writeElement("Option", "WFGetApplicationList");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId", sessionId);
		xmlParser.writeElement("ProcessDefinitionID",processDefId);
		xmlParser.writeElement("AppExecutionFlag","M");
		xmlParser.writeEndCall("WFGetApplicationList");
		return xmlParser.getXml();
	}

	/**
	 * The process definition id goes under ProcessDefinitionId; OmniService is optional and last.
	 */
	public static StringBuffer WFGetDMSFolderDefinition(String strEngineName, String strSessionId , String strProcessDefId, boolean internalServiceFlag)  {

		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetDMSFolderDefinition");
		xmlParser.writeElement("Option", "WFGetDMSFolderDefinition");
		xmlParser.writeElement("EngineName", strEngineName);
		xmlParser.writeElement("SessionId", strSessionId);
		xmlParser.writeElement("ProcessDefinitionId", strProcessDefId);
		
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetDMSFolderDefinition");
		return xmlParser.getXml();
	}
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetDMSFolderDefinition(String strEngineName, String strSessionId , String strProcessDefId)  {
		return WFGetDMSFolderDefinition(strEngineName, strSessionId , strProcessDefId,false) ;
	}

	
	/**
	 * ProcessInstanceId is written before Name, which carries strAttributeName.
	 */
	public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName, String strSessionId, String strProcessInstanceId, String strAttributeName, boolean internalServiceFlag) {
	
		XMLGenerator xmlParser = new XMLGenerator();
		
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WMGetProcessInstanceAttributeValue");
		xmlParser.writeElement("Option", "WMGetProcessInstanceAttributeValue");
		xmlParser.writeElement("EngineName", strEngineName);
		xmlParser.writeElement("SessionId", strSessionId);
		xmlParser.writeElement("ProcessInstanceId", strProcessInstanceId);
		xmlParser.writeElement("Name", strAttributeName);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WMGetProcessInstanceAttributeValue");
		return xmlParser.getXml();
	}
	
	/**
	 * Four Strings go to the attribute-name form with internalServiceFlag false; three Strings go
	 * to the fixed-ItemIndex form further down.
	 */
	public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName, String strSessionId, String strProcessInstanceId, String strAttributeName){
		return WMGetProcessInstanceAttributeValue(strEngineName,  strSessionId,  strProcessInstanceId,  strAttributeName ,false);
	}
	
	/**
	 * Moves a folder: sourceFolderId goes under FolderIndex and destFolderId under
	 * DestFolderIndex.
	 */
	public static StringBuffer NGOMoveFolder(	String strEngineName,  String strSessionId,  String sourceFolderId,  String destFolderId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("NGOMoveFolder");
		xmlParser.writeElement("Option", "NGOMoveFolder");
		xmlParser.writeElement("CabinetName", strEngineName);
		xmlParser.writeElement("UserDBId", strSessionId);
		xmlParser.writeElement("FolderIndex", sourceFolderId);
		xmlParser.writeElement("DestFolderIndex", destFolderId);
		xmlParser.writeEndCall("NGOMoveFolder");
		return xmlParser.getXml();
	}
	
	/**
	 * processId goes under ProcessDefinitionId and mapType under MapType; OmniService is optional
	 * and last.
	 */
	public static StringBuffer WFGetProcessMapping(String strEngineName, String strWFSSession,String processId, String activityId,String mapType,boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetProcessMapping");
		xmlParser.writeElement("Option", "WFGetProcessMapping");
		xmlParser.writeElement("EngineName",strEngineName);
		xmlParser.writeElement("SessionId",strWFSSession);
		xmlParser.writeElement("ProcessDefinitionId",processId);
		xmlParser.writeElement("ActivityId",activityId);
		xmlParser.writeElement("MapType",mapType);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetProcessMapping");
		return xmlParser.getXml();
		
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetProcessMapping(String strEngineName, String strWFSSession,String processId, String activityId,String mapType){
		return WFGetProcessMapping(strEngineName,strWFSSession, processId,  activityId, mapType,false);
	}
	
	/**
	 * pdefId goes under ProcessDefinitionID, with an upper-case "ID", and activityId under
	 * ActivityId.
	 */
	public static StringBuffer WMCreateProcessInstance(String strEngineName, String strWFSSession,String pdefId, String activityId, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();		
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WMCreateProcessInstance");
		xmlParser.writeElement("Option","WMCreateProcessInstance");
		xmlParser.writeElement("EngineName",strEngineName);
		xmlParser.writeElement("SessionId",strWFSSession);
		xmlParser.writeElement("ProcessDefinitionID",pdefId);
		xmlParser.writeElement("ActivityId",activityId);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WMCreateProcessInstance");
		return xmlParser.getXml();
		
	}
	
	/**
	 * Declares throws Exception although it only delegates, so every caller must catch or declare
	 * Exception.
	 */
	public static StringBuffer WMCreateProcessInstance(String strEngineName, String strWFSSession,String pdefId, String activityId) throws Exception{
		return WMCreateProcessInstance(strEngineName, strWFSSession,pdefId,activityId,false);
	}
	
	/**
	 * Both indexes are ints written as decimal text, for example 0 becomes "0".
	 */
	public static StringBuffer NGOGetUsersForRole(String strEngineName, String strDMSSession, int userId, int roleId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("NGOGetUsersForRole");
		xmlParser.writeElement("Option","NGOGetUsersForRole");
		xmlParser.writeElement("CabinetName", strEngineName);
		xmlParser.writeElement("UserDBId", strDMSSession);
		xmlParser.writeElement("UserIndex", String.valueOf(userId));
		xmlParser.writeElement("RoleIndex", String.valueOf(roleId));
		xmlParser.writeEndCall("NGOGetUsersForRole");
		return xmlParser.getXml();
		
	}
	
	/**
	 * The role is named by roleName; the object is given by name and type, each as text.
	 */
	public static StringBuffer WFGetUsersForRole(String strEngineName, String strSessionId, String objectName, String objectType, String roleName, boolean internalServiceFlag){
		
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetUsersForRole");
		xmlParser.writeElement("Option","WFGetUsersForRole");
		xmlParser.writeElement("EngineName", strEngineName);
		xmlParser.writeElement("SessionId", strSessionId);
		xmlParser.writeElement("ObjectName", objectName);
		xmlParser.writeElement("ObjectType", objectType);
		xmlParser.writeElement("RoleName", roleName);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFGetUsersForRole");
		return xmlParser.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetUsersForRole(String strEngineName, String strSessionId, String objectName, String objectType, String roleName){
			return WFGetUsersForRole(strEngineName,strSessionId, objectName,  objectType,  roleName,false);
		}

	/**
	 * Defaults UserDefVarFlag to "N" and internalServiceFlag to false. It declares throws
	 * Exception, so callers must handle it.
	 */
	public static StringBuffer WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData)throws Exception{
		return WFSetAttributes(strEngineName,strWFSSession,processInstanceId,workitemId,attribData,"N",false);
	}
	
	/**
	 * Keeps the caller's userDefVarFlag text and fixes internalServiceFlag at false; it also
	 * declares throws Exception.
	 */
	public static StringBuffer WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData, String userDefVarFlag)throws Exception{
		return WFSetAttributes(strEngineName,strWFSSession,processInstanceId,workitemId,attribData,userDefVarFlag,false);
	}
	
	/**
	 * userDefVarFlag is a String here and is always written, not a boolean turned into "Y".
	 * attribData goes through writeElement under Attributes, not through writeXML, so any markup
	 * inside it is treated however writeElement treats text.
	 */
	public static StringBuffer  WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData, String userDefVarFlag, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFSetAttributes");
		xmlParser.writeElement("Option", "WFSetAttributes");
		xmlParser.writeElement("EngineName",strEngineName);
		xmlParser.writeElement("SessionId",strWFSSession);
		xmlParser.writeElement("ProcessInstanceId",processInstanceId);
		xmlParser.writeElement("WorkItemId",workitemId);
		xmlParser.writeElement("UserDefVarFlag",userDefVarFlag);
		xmlParser.writeElement("Attributes", attribData);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFSetAttributes");
		
		return xmlParser.getXml();
	}

	/*
	 * Static helpers that build XML request strings for the workflow and document management calls
	 * (folders, documents, searches and property changes) through XMLGenerator.
	 */
	
	/**
	 * Used to generate the InputXML for the API WFLinkWorkitem which
	 * links to the workitem to a new or existing parent process and Updates
	 * the workflow Queue with the details of the linked workitem
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strWFSSession is the Unique session id for workflow server
	 * @param processInstanceId is the unique ProcessInstanceId which is Alpha
	 *                numeric value representing your workitem
	 * @param linkPID is the Alpha-numeric value representing your workitem which
	 *                is to be linked to the workitem.
	 * @param workitemId is the unique numeric id of the linked workitem
	 *
	 * @return InputXML for the API WFLinkWorkitem which links to the workitem
	 * to a new or existing parent process and updates the linkPID workitem to
	 * the child process passed.
	 */

	public static StringBuffer WFLinkWorkitem(String strEngineName,
											  String strWFSSession, String processInstanceId, String linkPID,
											  String workitemId, boolean internalServiceFlag, String updateQueueDataFlag) {

		// Operation is fixed at "A". ProcessInstanceID and LinkedProcessInstanceID are written in
		// that order, followed by WorkItemID and UpdateQueueData. OmniService is appended last
		// when internalServiceFlag is true.
		XMLGenerator objWriteXML = new XMLGenerator();

		objWriteXML.createXMLHeader(1.0f);

		objWriteXML.writeBeginCall("WFLinkWorkitem");
		objWriteXML.writeElement("Option", "WFLinkWorkitem");
		objWriteXML.writeElement("EngineName", strEngineName);
		objWriteXML.writeElement("SessionId", strWFSSession);
		objWriteXML.writeElement("Operation", "A");
		objWriteXML.writeElement("ProcessInstanceID", processInstanceId);
		objWriteXML.writeElement("LinkedProcessInstanceID", linkPID);
		objWriteXML.writeElement("WorkItemID", workitemId);
		objWriteXML.writeElement("UpdateQueueData", updateQueueDataFlag);
		if (internalServiceFlag)
			objWriteXML.writeElement("OmniService", "Y");

		objWriteXML.writeEndCall("WFLinkWorkitem");

		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API WFLinkWorkitem which
	 * links to the workitem to a new or existing parent process and Updates
	 * the workflow Queue with the details of the linked workitem
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strWFSSession is the Unique session id for workflow server
	 * @param processInstanceId is the unique ProcessInstanceId which is Alpha
	 *                numeric value representing your workitem
	 * @param linkPID is the Alpha-numeric value representing your workitem which
	 *                is to be linked to the workitem.
	 * @param workitemId  is the unique numeric id of the linked workitem
	 *
	 * @return UpdateQueueData has default valued as N (No)
	 * @throws Exception
	 */
	public static StringBuffer WFLinkWorkitem(String strEngineName,String strWFSSession, String processInstanceId, String linkPID, String workitemId) throws Exception {
		// Declares throws Exception though it only delegates with false and "N".
		return WFLinkWorkitem(strEngineName, strWFSSession, processInstanceId, linkPID, workitemId,
				false, "N");
	}

	/**
	 * Keeps the caller's internalServiceFlag and defaults UpdateQueueData to "N".
	 */
	public static StringBuffer WFLinkWorkitem(String strEngineName, String strWFSSession, String processInstanceId, String linkPID, String workitemId, boolean internalServiceFlag) {
		return WFLinkWorkitem(strEngineName, strWFSSession, processInstanceId, linkPID, workitemId, internalServiceFlag, "N");
	}
	
	
	/**
	 * Delegates with a null dataDefinition, which is still passed to writeElement.
	 */
	public static StringBuffer NGOAddFolder(String strEngineName,
			String strDMSSession, String folderName, String parentFId) {
		return NGOAddFolder(strEngineName, strDMSSession, folderName,
				parentFId, null);
	}

	public static StringBuffer NGOAddFolder(String strEngineName,
			String strDMSSession, String folderName, String parentFId,
			String dataDefinition) {
		// DuplicateName is fixed at "N" on this path; the Jts-taking overload below lets the
		// caller choose it.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOAddFolder");
		objWriteXML.writeElement("Option", "NGOAddFolder");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("FolderName", folderName);
		objWriteXML
				.writeElement("ParentFolderIndex", parentFId);
		objWriteXML.writeElement("DuplicateName", "N");

		objWriteXML.writeElement("DataDefinition", dataDefinition);

		objWriteXML.writeEndCall("NGOAddFolder");

		return objWriteXML.getXml();
	}
	
	public static StringBuffer NGOAddFolder(String strJtsIp, int nJtsPort,
            String strEngineName, String strSessionId, String strFolderName,
            String strParentFolderId, String strDuplicateFlag,
            String strDataDefXml) {

        // No XML header on this path. DuplicateName and DataDefinition come from the caller.
        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOAddFolder");
        objWriteXML.writeElement("Option", "NGOAddFolder");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strSessionId);
        objWriteXML.writeElement("FolderName", strFolderName);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderId);
        objWriteXML.writeElement("DuplicateName", strDuplicateFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefXml);
        objWriteXML.writeEndCall("NGOAddFolder");

        return objWriteXML.getXml();
    }

    /**
     * No XML header on this path. strCreatedDateTime goes under CreationDateTime, strIsIndex under
     * ISIndex and strOwnerIndex under OwnerIndex. Elements follow parameter order, ending with
     * FilePath.
     */
    public static StringBuffer NGOAddDocument(String strJtsIp, int nJtsPort,
            String strEngineName, String strUserDBId, String strGroupId,
            String strParentFolderIndex, String strNoOfPages,
            String strAccessType, String strDocumentName,
            String strCreatedDateTime, String strExpiryDateTime,
            String strVersionFlag, String strDocumentType,
            String strDocumentSize, String strCreatedByApp,
            String strCreatedByAppName, String strIsIndex,
            String strTextIsIndex, String strODMADocumentIndex,
            String strComment, String strDocumentAuthor, String strOwnerIndex,
            String strEnableLog, String strFTSFlag, String strDataDefName,
            String strKeywords, String strVolumeIndex, String strFilePath) {

        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOAddDocument");
        objWriteXML.writeElement("Option", "NGOAddDocument");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strUserDBId);
        objWriteXML.writeElement("GroupIndex", strGroupId);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderIndex);
        objWriteXML.writeElement("NoOfPages", strNoOfPages);
        objWriteXML.writeElement("AccessType", strAccessType);
        objWriteXML.writeElement("DocumentName", strDocumentName);
        objWriteXML.writeElement("CreationDateTime",
                strCreatedDateTime);
        objWriteXML.writeElement("ExpiryDateTime",
                strExpiryDateTime);
        objWriteXML.writeElement("VersionFlag", strVersionFlag);
        objWriteXML.writeElement("DocumentType", strDocumentType);
        objWriteXML.writeElement("DocumentSize", strDocumentSize);
        objWriteXML.writeElement("CreatedByApp", strCreatedByApp);
        objWriteXML
                .writeElement("CreatedByAppName", strCreatedByAppName);
        objWriteXML.writeElement("ISIndex", strIsIndex);
        objWriteXML.writeElement("ODMADocumentIndex",
                strODMADocumentIndex);
        objWriteXML.writeElement("Comment", strComment);
        objWriteXML.writeElement("Author", strDocumentAuthor);
        objWriteXML.writeElement("OwnerIndex", strOwnerIndex);
        objWriteXML.writeElement("EnableLog", strEnableLog);
        objWriteXML.writeElement("FTSFlag", strFTSFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefName);
        objWriteXML.writeElement("Keywords", strKeywords);
        objWriteXML.writeElement("VolumeIndex", strVolumeIndex);
        objWriteXML.writeElement("FilePath", strFilePath);
        objWriteXML.writeEndCall("NGOAddDocument");

        return objWriteXML.getXml();
    }

    /**
     * Identical element sequence to the previous overload, plus ValidateDocumentImage from
     * strValidateDoc as the last element.
     */
    public static StringBuffer NGOAddDocument(String strJtsIp, int nJtsPort,
            String strEngineName, String strUserDBId, String strGroupId,
            String strParentFolderIndex, String strNoOfPages,
            String strAccessType, String strDocumentName,
            String strCreatedDateTime, String strExpiryDateTime,
            String strVersionFlag, String strDocumentType,
            String strDocumentSize, String strCreatedByApp,
            String strCreatedByAppName, String strIsIndex,
            String strTextIsIndex, String strODMADocumentIndex,
            String strComment, String strDocumentAuthor, String strOwnerIndex,
            String strEnableLog, String strFTSFlag, String strDataDefName,
            String strKeywords, String strVolumeIndex, String strFilePath,
            String strValidateDoc) {

        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOAddDocument");
        objWriteXML.writeElement("Option", "NGOAddDocument");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strUserDBId);
        objWriteXML.writeElement("GroupIndex", strGroupId);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderIndex);
        objWriteXML.writeElement("NoOfPages", strNoOfPages);
        objWriteXML.writeElement("AccessType", strAccessType);
        objWriteXML.writeElement("DocumentName", strDocumentName);
        objWriteXML.writeElement("CreationDateTime",
                strCreatedDateTime);
        objWriteXML.writeElement("ExpiryDateTime",
                strExpiryDateTime);
        objWriteXML.writeElement("VersionFlag", strVersionFlag);
        objWriteXML.writeElement("DocumentType", strDocumentType);
        objWriteXML.writeElement("DocumentSize", strDocumentSize);
        objWriteXML.writeElement("CreatedByApp", strCreatedByApp);
        objWriteXML
                .writeElement("CreatedByAppName", strCreatedByAppName);
        objWriteXML.writeElement("ISIndex", strIsIndex);
        objWriteXML.writeElement("ODMADocumentIndex",
                strODMADocumentIndex);
        objWriteXML.writeElement("Comment", strComment);
        objWriteXML.writeElement("Author", strDocumentAuthor);
        objWriteXML.writeElement("OwnerIndex", strOwnerIndex);
        objWriteXML.writeElement("EnableLog", strEnableLog);
        objWriteXML.writeElement("FTSFlag", strFTSFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefName);
        objWriteXML.writeElement("Keywords", strKeywords);
        objWriteXML.writeElement("VolumeIndex", strVolumeIndex);
        objWriteXML.writeElement("FilePath", strFilePath);
        objWriteXML.writeElement("ValidateDocumentImage", strValidateDoc);
        objWriteXML.writeEndCall("NGOAddDocument");

        return objWriteXML.getXml();
    }
	
    /**
     * No XML header. strDataAlsoFlag is sent as given under DataAlsoFlag.
     */
    public static StringBuffer NGOGetFolderProperty(String strJtsIp,
            int nJtsPort, String strEngineName, String strSessionId,
            String strFolderIndex, String strDataAlsoFlag) {

        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOGetFolderProperty");

        objWriteXML.writeElement("Option", "NGOGetFolderProperty");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strSessionId);
        objWriteXML.writeElement("FolderIndex", strFolderIndex);
        objWriteXML.writeElement("DataAlsoFlag",
                strDataAlsoFlag);

        objWriteXML.writeEndCall("NGOGetFolderProperty");
        return objWriteXML.getXml();

    }
    
	/**
	 * Gets Dataclass id for a given class name
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param className
	 *            is the name of the Data definition
	 * @return The InputXML for the Api NGOGetDataDefIdForName which gets
	 *         Dataclass id for a given class name
	 */
	public static StringBuffer NGOGetDataDefIdForName(String strEngineName,
			String strDMSSession, String className) {
		// className is sent under DataDefName.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOGetDataDefIdForName");
		objWriteXML.writeElement("Option", "NGOGetDataDefIdForName");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("DataDefName", className);
		objWriteXML.writeEndCall("NGOGetDataDefIdForName");
		return objWriteXML.getXml();
	}

	/**
	 * Gets Property for a DataClass using the DataClass id
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param dataDefIndex
	 *            is the id of the Data class
	 * @return The InputXML for the Api NGOGetDataDefProperty which gets Property
	 *         for a DataClass using the DataClass id
	 */
	public static StringBuffer NGOGetDataDefProperty(String strEngineName,
			String strDMSSession, String dataDefIndex) {
		// dataDefIndex is sent as text under DataDefIndex.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOGetDataDefProperty");
		objWriteXML.writeElement("Option", "NGOGetDataDefProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("DataDefIndex", dataDefIndex);
		objWriteXML.writeEndCall("NGOGetDataDefProperty");
		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API SearchDocument which Searches a
	 * document within a Document Management System and returns the Document
	 * Index Related information using only the Global Index Fields
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strDMSSession is the Unique session id for Webdesktop server
	 * @param folderIndex is the index of the folder in which the search has to
	 *                be performed
	 * @param globalIndexCriterion is the complete xml which specifies the Global
	 *                Index which you want to use in the search
	 * @return The InputXML for the Api SearchDocument which Searches a document
	 * within a Document Management System and returns the document
	 * properties.
	 */
	public static StringBuffer NGOSearchDocument(String strEngineName,
			String strDMSSession, String folderIndex, String globalIndexCriterion) {
		// globalIndexCriterion goes through writeElement, not writeXML, under
		// GlobalIndexCriterion. The array overload above builds this block element by element
		// instead. This form sets no IncludeSubFolder, Name, SearchScope or StartFrom.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOSearchDocumentExt");
		objWriteXML.writeElement("Option", "NGOSearchDocumentExt");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("LookInFolder", folderIndex);
		objWriteXML.writeElement("GlobalIndexCriterion",
				globalIndexCriterion);
		objWriteXML.writeEndCall("NGOSearchDocumentExt");
		
		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API NGOSearchDocumentExt which
	 * Searches a document within a Document Management System and returns the
	 * Document related information
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strSessionId  is the Unique session id for workflow server
	 * @return The InputXML for the Api NGOSearchDocumentExt which Searches a
	 * document within a Document Management System and returns the
	 * Document Index Related information and gives the Document properties
	 */
	public static StringBuffer NGOSearchDocumentExt(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String lookInFolderList,
			String cAddSubFolderFlag, String strName, String strOwner,
			String cRankFlag, String searchText, String cVersionFlag,
			String strCreatedDateTimeCriteria,
			String strExpiryDateTimeCriteria,
			String strAccessDateTimeCriteria,
			String strRevisedDateTimeCriteria, String dataDefIdList,
			String dataDefCriterion, String nSearchScope,
			String strPrevFolderList, String searchOnAlias,
			String keywordList, String globIdCriteriaList,
			String referenceFlag, String sortOrder, String groupIndex,
			String startFrom, String noOfRecordsToFetch, String nOrderBy,
			String cDocumentType, String strDocumentSizeCriteria,
			String strNoOfPagesCriteria, String strCreatedByAppName,
			String strCheckOutStatus, String totalhitcount,
			String strCheckOutBy, String objectTypelist,String dataAlsoFlag,String  documentsize,String   createdbyappname,String strAuthor,String strAnnotationFlag,String strLinkDocFlag) {
		// No XML header. lookInFolderList goes through writeXML, so it must be a complete
		// fragment; it sits after SearchOnPreviousVersions. Every other value goes through
		// writeElement in a fixed order that does not follow the parameter list; for example
		// searchText is written before lookInFolderList.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.writeBeginCall("NGOSearchDocumentExt");
		objWriteXML.writeElement("Option", "NGOSearchDocumentExt");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strSessionId);
		objWriteXML.writeElement("SearchText", searchText);
		objWriteXML.writeElement("Rank", cRankFlag);
		objWriteXML.writeElement("SearchOnPreviousVersions", cVersionFlag);
		objWriteXML.writeXML(lookInFolderList);
		objWriteXML.writeElement("IncludeSubFolder", cAddSubFolderFlag);
		objWriteXML.writeElement("Name", strName);
		objWriteXML.writeElement("Owner", strOwner);
		objWriteXML.writeElement("CreationDateRange",
				strCreatedDateTimeCriteria);
		objWriteXML.writeElement("ExpiryDateRange",
				strExpiryDateTimeCriteria);
		objWriteXML.writeElement("AccessDateRange",
				strAccessDateTimeCriteria);
		objWriteXML.writeElement("RevisedDateRange",
				strRevisedDateTimeCriteria);
		objWriteXML.writeElement("DataDefinitions", dataDefIdList);
		objWriteXML
				.writeElement("DataDefCriterion", dataDefCriterion);
		objWriteXML.writeElement("SearchScope", nSearchScope);
		objWriteXML.writeElement("PreviousList", strPrevFolderList);
		objWriteXML.writeElement("SearchOnAlias", searchOnAlias);
		objWriteXML.writeElement("Keywords", keywordList);
		objWriteXML.writeElement("GlobalIndexCriterion",
				globIdCriteriaList);
		objWriteXML.writeElement("ReferenceFlag", referenceFlag);
		objWriteXML.writeElement("SortOrder", sortOrder);
		objWriteXML.writeElement("GroupIndex", groupIndex);
		objWriteXML.writeElement("StartFrom", startFrom);
		objWriteXML.writeElement("NoOfRecordsToFetch",
				noOfRecordsToFetch);
		objWriteXML.writeElement("OrderBy", nOrderBy);
		objWriteXML.writeElement("DocumentType", cDocumentType);
		objWriteXML.writeElement("DocumentSizeCriteria",
				strDocumentSizeCriteria);
		objWriteXML.writeElement("NoOfPagesCriteria",
				strNoOfPagesCriteria);
		objWriteXML.writeElement("CreatedByAppName",
				strCreatedByAppName);
		objWriteXML.writeElement("CheckOutStatus",
				strCheckOutStatus);
		objWriteXML.writeElement("MaximumHitCountFlag",
				totalhitcount);
		objWriteXML.writeElement("CheckOutByUser", strCheckOutBy);
		objWriteXML.writeElement("ObjectTypes", objectTypelist);
		objWriteXML.writeElement("DataAlsoFlag", dataAlsoFlag);
		objWriteXML.writeElement("DocumentSizeCriteria", documentsize);
		objWriteXML.writeElement("CreatedByAppName", createdbyappname);
		objWriteXML.writeElement("Author", strAuthor);
		objWriteXML.writeElement("AnnotationFlag", strAnnotationFlag);
		objWriteXML.writeElement("LinkDocFlag", strLinkDocFlag);
		objWriteXML.writeEndCall("NGOSearchDocumentExt");

		return objWriteXML.getXml();
	}


	/* -------- NGOCopyDocumentExt - Starts -------- */
	/**
	 * This method is used to create a input xml for CopyDocumentExt. This
	 * service is used to copy the documents to a folder
	 *
	 * @param strEngineName
	 *            [IN] Cabinet Name.
	 * @param strWFSSession
	 *            [IN] A string containing UserDB Id.
	 * @param destFolderId
	 *            [IN] Folder Index in which documents is copied.
	 * @param documentList
	 *            [IN] Document Names list.
	 * @return This method returns a String buffer containing input xml for
	 *         CopyDocumentExt.
	 */
	public static StringBuffer NGOCopyDocumentExt(String strEngineName,
			String strWFSSession, String destFolderId, String documentList) {

		// DataAlsoFlag is fixed at "N". documentList is written under Documents as given.
		XMLGenerator objWriteXML = new XMLGenerator();

		objWriteXML.createXMLHeader(1.0f);

		objWriteXML.writeBeginCall("NGOCopyDocumentExt");

		objWriteXML.writeElement("Option", "NGOCopyDocumentExt");

		objWriteXML.writeElement("CabinetName", strEngineName);

		objWriteXML.writeElement("UserDBId", strWFSSession);

		objWriteXML.writeElement("DestFolderIndex",
				destFolderId);

		objWriteXML.writeElement("DataAlsoFlag", "N");

		objWriteXML.writeElement("Documents", documentList);

		objWriteXML.writeEndCall("NGOCopyDocumentExt");

		return objWriteXML.getXml();
	}

	/**
	 * *********************this API is used to update the property of Folder*****************
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param folderId
	 *            is the Id of the Foder
	 * @param folderName
	 *            is the Name of the Folder
	 * @param dataDefIndex
	 *            is the id of the DataDefinition
	 * @return The InputXML for the Api NGOChangeFolderProperty which gets
	 *         Property for a Folder.
	 */
	public static StringBuffer NGOChangeFolderProperty(String strEngineName,
			String strDMSSession, String folderId, String folderName,
			String dataDefIndex) {
		// The three folder properties nest inside a Folder element; dataDefIndex goes under
		// DataDefinition.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeFolderProperty");
		objWriteXML.writeElement("Option", "NGOChangeFolderProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeStartTag("Folder");
		objWriteXML.writeElement("FolderIndex", folderId);
		objWriteXML.writeElement("FolderName", folderName);
		objWriteXML.writeElement("DataDefinition", dataDefIndex);

		objWriteXML.writeEndTag("Folder");
		objWriteXML.writeEndCall("NGOChangeFolderProperty");

		return objWriteXML.getXml();
	}
	
	//----This API is used to change the properties of the folder, including the fields of its data definition

	/**
	 * @param strJtsIp
	 * 			          is the JTSIP
	 * @param nJtsPort
	 *                    is the JTSPort
	 * @param strEngineName
	 *                     is the Name of the Engine
	 * @param strSessionId
	 *                     is the Unique session id for Workflow server
	 * @param nFolderIndex
	 *                     is the Index of the folder whos property has to change
	 * @param strFolderName
	 *                     is the name of the folder
	 * @param nNameLength
	 *                     is the length of the folder name
	 * @param strAccessDateTime
	 *                     is the last date and the time when the folder property is accessed
	 * @param strAccessType
	 *                     is the type of rights the current user has on the folder
	 * @param nImageVolIndex
	 *                     is the index of the image volume in which the folder was created
	 * @param cVersionFlag
	 *                     is a char  which says Documents in the folder are versioned or not
	 * @param strComment
	 *                     Comment given to the folder
	 * @param cFinalizedFlag
	 *                     is the finalized flag of the folder
	 * @param owner
	 *                     is the owner of the folder
	 * @param cDuplicatName
	 *                     is a char which says whether the name of the sub folder within the main folder should be unique or not
	 * @param cLogGeneration
	 *                     is a char which says whether the logs are to be generated for the folder or not
	 * @param strEnableFTSFlag
	 *                     is a char which determines the availability of the documents in the folder for FTS
	 * @param cFolderLock
	 *                     is a char which specifies whether the parent folder is used
	 * @param strLockByUser
	 *                     is the user who have done the lock manually
	 * @param strMappedDirectory
	 *                     is the mapped directory
	 * @param dataDefList
	 *                     is a list of DataDefList id's associated with the folder separated bya comma
	 * @param dataDefIndex
	 *                     is the id of the DataDefinition
	 * @param fields
	 *                     is the fields of data definition
	 *
 	 * @return The InputXML for the Api changeFolderProperty which changes the
	 *         Property of a Folder.
	 */
	public static StringBuffer NGOChangeFolderProperty(
			String strJtsIp, int nJtsPort, String strEngineName,
			String strSessionId, String fields,  String nFolderIndex,
			String strFolderName, String nNameLength,
			String strAccessDateTime, String strAccessType,
			String nImageVolIndex, String cVersionFlag, String strComment,
			String cFinalizedFlag, String owner, String cDuplicatName,
			String cLogGeneration, String strEnableFTSFlag,String cFolderLock,String strLockByUser,String strMappedDirectory,String dataDefList,String dataDefIndex){

		// No XML header. Folder holds the properties and a DataDefinition block, which holds
		// DataDefIndex and a Fields block. Element order differs from parameter order; for example
		// EnableFTSFlag comes right after NameLength.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.writeBeginCall("NGOChangeFolderProperty");
			objWriteXML.writeElement("Option", "NGOChangeFolderProperty");
			objWriteXML.writeElement("CabinetName", strEngineName);
			objWriteXML.writeElement("UserDBId", strSessionId);
			objWriteXML.writeStartTag("Folder");
				objWriteXML.writeElement("FolderIndex", nFolderIndex);
				objWriteXML.writeElement("FolderName", strFolderName);
				objWriteXML.writeElement("NameLength", nNameLength);
				objWriteXML.writeElement("EnableFTSFlag", strEnableFTSFlag);
				objWriteXML.writeElement("AccessDateTime",strAccessDateTime);
				objWriteXML.writeElement("AccessType", strAccessType);
				objWriteXML.writeElement("ImageVolumeIndex",nImageVolIndex);
				objWriteXML.writeElement("FolderLock", cFolderLock);
				objWriteXML.writeElement("LockByUser", strLockByUser);
				objWriteXML.writeElement("MappedDirectory",strMappedDirectory);
				objWriteXML.writeElement("VersionFlag", cVersionFlag);
				objWriteXML.writeElement("Comment", strComment);
				objWriteXML.writeElement("FinalizedFlag", cFinalizedFlag);
				objWriteXML.writeElement("Owner", owner);
				objWriteXML.writeStartTag("DataDefinition");
					objWriteXML.writeElement("DataDefIndex", dataDefIndex);
					objWriteXML.writeStartTag("Fields");
						// fields goes through writeXML inside the Fields tags, so it must be a
						// complete fragment; the surrounding tags come from writeStartTag and
						// writeEndTag.
						objWriteXML.writeXML(fields);
					objWriteXML.writeEndTag("Fields");
				objWriteXML.writeEndTag("DataDefinition");
			objWriteXML.writeEndTag("Folder");
		objWriteXML.writeEndCall("NGOChangeFolderProperty");

		return objWriteXML.getXml();
	}

	
	/**
	 * *********************this API is used to update the property of Document*****************
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param documentId
	 *            is the Id of the Document
	 * @param docName
	 *            is the name of the Document
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strEngineName,
			String strDMSSession, String documentId, String docName) {
		// Minimal property change: only DocumentIndex and DocumentName, inside Document.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");
		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", documentId);
		objWriteXML.writeElement("DocumentName", docName);
		objWriteXML.writeEndTag("Document");
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		return objWriteXML.getXml();
	}
	/**
	 * This can be used to change the property of a document.
	 *
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param documentId
	 *            is the Id of the Document
	 * @param docName
	 *            is the name of the Document
	 * @param globalIndexes
	 *            is the list or single global fields which needs to be updated.
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strEngineName,
			String strDMSSession, String documentId, String docName,
			String globalIndexes) {
		// Adds GlobalIndexes inside Document, after DocumentName.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");
		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", documentId);
		objWriteXML.writeElement("DocumentName", docName);
		objWriteXML.writeElement("GlobalIndexes", globalIndexes);
		objWriteXML.writeEndTag("Document");
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		return objWriteXML.getXml();
	}
	
	/**
	 * This can be used to change the property of a document.
	 *
	 * @param strJtsIp
	 *            is the JTSIP
	 * @param nJtsPort
	 *            is the JTSPort
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strUserDBId
	 *            is the Unique session id for Webdesktop server
	 * @param groupIndex
	 *            is the index of the main folder of cabinet
	 * @param nDocumentIndex
	 *            is the Id of the Document
	 * @param nNoOfPages
	 *            is the number of the pages in a documrnt
	 * @param strDocumentName
	 *            is the name of the Document
	 * @param strOwner
	 *            is the owner of the Document
	 * @param strAccessDateTime
	 *            is the last date and the time when the folder property is
	 *            accessed
	 * @param strExpiryDateTime
	 *            is the Expiry date and the time of the document
	 * @param cVersionFlag
	 *            is a char which say whether the document is versioned or not
	 * @param cAccessType
	 *            specifies the access type which the current user has on the
	 *            item
	 * @param cDocumentType
	 *            whether it is external, reference, linked or ordinary
	 *            document
	 * @param nCreatedByApp
	 *            is an integer that specifies in which application the document
	 *            was created
	 * @param nDocumentSize
	 *            is the size of the document in KBs
	 * @param strCreatedByAppName
	 *            is the Name of the Application by which the document was
	 *            created
	 * @param strDocImageIndex
	 *            is the Index of the image in the volume
	 * @param strTextImageIndex
	 *            is the index of the text item
	 * @param cEnableLog
	 *            is a char which says whether logs are to be generated for the
	 *            document
	 * @param strODMADocumentIndex
	 *            is the document index where the document is indexed
	 * @param cDocumentLock
	 *            is a char which indicates whether user had done the lock on the
	 *            document manually or not
	 * @param strComment
	 *            Comment given to the document
	 * @param strDocumentAuthor
	 *            who had created the document
	 * @param cFTSFlag
	 *            is a char which determines the availability of the documents in
	 *            the folder for FTS
	 * @param cDocStatus
	 *            is a char which specifies the current status of the document
	 * @param strFinalizedBy
	 *            is the user who has finalized the document
	 * @param strFinalizedDateTime
	 *            is the document when it had been finalized
	 * @param strLoginUserRights
	 *            is the login User Rights
	 * @param keywordPropList
	 *            is the List of the Keywords in the document in xml format
	 * @param dataDefList
	 *            is a list of DataDefList id's associated with the folder separated
	 *            by a comma
	 * @param globIdList
	 *            is the List of the Global Id in the document in xml format
	 * @param versionComment
	 *           is the version comment
	 * @param sParentFolderIndex
	 *           is the folder index in which to move the document
	 *
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strJtsIp,
			int nJtsPort, String strEngineName, String strUserDBId,
			String groupIndex, String nDocumentIndex, String nNoOfPages,
			String strDocumentName, String strOwner,
			String strAccessDateTime, String strExpiryDateTime,
			String cVersionFlag, String cAccessType, String cDocumentType,
			String nCreatedByApp, String nDocumentSize,
			String strCreatedByAppName, String strDocImageIndex,
			String strTextImageIndex, String cEnableLog,
			String strODMADocumentIndex, String cDocumentLock,
			String strComment, String strDocumentAuthor, String cFTSFlag,
			String cDocStatus, String strFinalizedBy,
			String strFinalizedDateTime, String strLoginUserRights,
			String keywordPropList, String dataDefList,String globIdList,
			String versionComment,String sParentFolderIndex) {
		
		
		// No XML header. The element sequence matches changeDocumentProperty near the top of the
		// class, with the same split between children of Document and its siblings.
		XMLGenerator objWriteXML = new XMLGenerator();

		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");

		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strUserDBId);
		objWriteXML.writeElement("GroupIndex", groupIndex);

		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", nDocumentIndex);
		objWriteXML.writeElement("NoOfPages", nNoOfPages);
		objWriteXML.writeElement("DocumentName", strDocumentName);
		objWriteXML.writeElement("Owner", strOwner);
		objWriteXML.writeElement("AccessDateTime", strAccessDateTime);
		objWriteXML.writeElement("ExpiryDateTime", strExpiryDateTime);
		objWriteXML.writeElement("VersionFlag", cVersionFlag);
		objWriteXML.writeElement("AccessType", cAccessType);
		objWriteXML.writeElement("DocumentType", cDocumentType);
		objWriteXML.writeElement("CreatedByApp",
				nCreatedByApp);
		objWriteXML.writeElement("CreatedByAppName",
				strCreatedByAppName);
		objWriteXML.writeElement("ISIndex", strDocImageIndex);
		objWriteXML
				.writeElement("TextISIndex", strTextImageIndex);
		objWriteXML.writeElement("DocumentSize",
				nDocumentSize);
		objWriteXML.writeElement("ODMADocumentIndex",
				strODMADocumentIndex);
		objWriteXML.writeElement("EnableLog", cEnableLog);
		objWriteXML.writeElement("DocumentLock", cDocumentLock);
		objWriteXML.writeElement("Comment", strComment);
		objWriteXML.writeElement("Author", strDocumentAuthor);
		objWriteXML.writeElement("FTSFlag", cFTSFlag);
		objWriteXML.writeElement("DocStatus", cDocStatus);
		objWriteXML.writeElement("FinalizedBy", strFinalizedBy);
		objWriteXML.writeElement("FinalizedDateTime", strFinalizedDateTime);
		objWriteXML.writeElement("LoginUserRights", strLoginUserRights);
		objWriteXML.writeElement("Keywords",keywordPropList); 
		objWriteXML.writeElement("GlobalIndexes",globIdList); 
		objWriteXML.writeElement("DataDefinition",dataDefList); 
		objWriteXML.writeEndTag("Document");
		
		objWriteXML.writeElement("VersionComment",versionComment); 
		objWriteXML.writeElement("ParentFolderIndex",sParentFolderIndex);
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		
		return objWriteXML.getXml();
		
	}


	/**
	 * The char type is turned into a one-character String with String.valueOf, so 'X' becomes "X".
	 * ObjectName is written before ObjectType.
	 */
	public static StringBuffer NGOGetIDFromName(String strEngineName, String strDMSSession, String objectName, char type)
    {
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("NGOGetIDFromName");
        createXML.writeElement("Option", "NGOGetIDFromName");
        createXML.writeElement("CabinetName", strEngineName);
        createXML.writeElement("UserDBId", strDMSSession);
        createXML.writeElement("ObjectName", objectName);
        createXML.writeElement("ObjectType", String.valueOf(type));
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }

    /**
     * Same as the char form, plus Index after ObjectType.
     */
    public static StringBuffer NGOGetIDFromName(String strEngineName, String strDMSSession, String objectName, char type, String index)
    {
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("NGOGetIDFromName");
        createXML.writeElement("Option", "NGOGetIDFromName");
        createXML.writeElement("CabinetName", strEngineName);
        createXML.writeElement("UserDBId", strDMSSession);
        createXML.writeElement("ObjectName", objectName);
        createXML.writeElement("ObjectType", String.valueOf(type));
        createXML.writeElement("Index", index);
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }

    /**
     * Takes the type as a String. It writes an XML header even though it takes strJtsIp and
     * nJtsPort, which the other such methods here do not.
     */
    public static StringBuffer NGOGetIDFromName(String strJtsIp, int nJtsPort, String strEngineName, String strDMSSession, String objectName, String type, String index)
    {
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("NGOGetIDFromName");
        createXML.writeElement("Option", "NGOGetIDFromName");
        createXML.writeElement("CabinetName", strEngineName);
        createXML.writeElement("UserDBId", strDMSSession);
        createXML.writeElement("ObjectName", objectName);
        createXML.writeElement("ObjectType", type);
        createXML.writeElement("Index", index);
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }
    
    /**
     * Name is fixed at "ItemIndex" and written before ProcessInstanceId, the reverse of the
     * attribute-name form above.
     */
    public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName,String strDMSSession,String processInstanceId, boolean internalServiceFlag){
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WMGetProcessInstanceAttributeValue");
		createXML.writeElement("Option","WMGetProcessInstanceAttributeValue");
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strDMSSession);
		createXML.writeElement("Name", "ItemIndex");
        createXML.writeElement("ProcessInstanceId",processInstanceId);
        if(internalServiceFlag)
		createXML.writeElement("OmniService","Y");
		createXML.writeEndCall("WMGetProcessInstanceAttributeValue");
		return createXML.getXml();
	}

	/**
	 * Three Strings reach the fixed-ItemIndex form with internalServiceFlag false. The method
	 * declares throws Exception.
	 */
	public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName,String strDMSSession,String processInstanceId)
			throws Exception {
		return(WMGetProcessInstanceAttributeValue(strEngineName,strDMSSession,processInstanceId, false));
	}

	/**
	 * Builds the WMStartProcess call; the instance id goes under ProcessInstanceID.
	 */
	public static StringBuffer WMStartProcessInstance(String strEngineName,String strWFSSession,String procInstance, boolean internalServiceFlag) {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0F);
		createXML.writeBeginCall("WMStartProcess");
		createXML.writeElement("Option", "WMStartProcess");
		createXML.writeElement("EngineName",strEngineName);
		createXML.writeElement("SessionId",strWFSSession);
		createXML.writeElement("ProcessInstanceID", procInstance);
		if(internalServiceFlag)
            createXML.writeElement("OmniService","Y");
		createXML.writeEndCall("WMStartProcess");
		return createXML.getXml();
	}
	
    /**
     * Adds SynchronousRouting "Y" after the optional OmniService when bSynchronousRouting is true.
     */
    public static StringBuffer WMStartProcessInstance(String strEngineName,String strWFSSession,String procInstance,boolean internalServiceFlag, boolean bSynchronousRouting) {
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("WMStartProcess");
        createXML.writeElement("Option", "WMStartProcess");
        createXML.writeElement("EngineName",strEngineName);
        createXML.writeElement("SessionId",strWFSSession);
        createXML.writeElement("ProcessInstanceID", procInstance);
        if(internalServiceFlag)
            createXML.writeElement("OmniService","Y");
        if(bSynchronousRouting)
            createXML.writeElement("SynchronousRouting", "Y");
        createXML.writeEndCall("WMStartProcess");
        return createXML.getXml();
    }

	/**
	 * Goes to the two-flag form with both false. The method declares throws Exception.
	 */
	public static StringBuffer WMStartProcessInstance(String strEngineName,String strWFSSession,String procInstance) throws Exception {
		return(WMStartProcessInstance(strEngineName,strWFSSession,procInstance,false,false));
	}

	/**
	 * Adds a null mailBCC and moves to the twenty-argument form.
	 */
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId,boolean internalServiceFlag) {
		return WFAddToMailQueue(strEngineName, strWFSSession, mailFrom, mailTo, mailCC, mailSubject, mailMessage, contentType, attachmentISIndex, attachmentNames, priority, comments, mailActionType, agentName, processDefId, processInstanceId, workitemId, activityId, internalServiceFlag , null);
	}
	
	/**
	 * Defaults internalServiceFlag to false and continues down the chain to null BCC and
	 * resetNotifyStatus false.
	 */
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId)
	{
		return WFAddToMailQueue(strEngineName,strWFSSession, mailFrom,mailTo,mailCC,mailSubject,mailMessage,contentType,attachmentISIndex,attachmentNames,priority,comments,mailActionType,agentName,processDefId,processInstanceId,workitemId,activityId,false);
	}
	
	/**
	 * Defaults resetNotifyStatus to false.
	 */
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId,boolean internalServiceFlag, String mailBCC)
    {
	    return (WFAddToMailQueue( strEngineName, strWFSSession,  mailFrom, mailTo, mailCC, mailSubject, mailMessage, contentType, attachmentISIndex, attachmentNames, priority, comments, mailActionType, agentName, processDefId, processInstanceId, workitemId, activityId, internalServiceFlag, mailBCC, false));
	 }
		
	/**
	 * Element order differs from the parameters: MailBCC follows MailCC, and MailMessage is moved
	 * to the end, after ActivityId. OmniService then ResetNotifyStatus follow, each "Y" only when
	 * its flag is true.
	 */
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId,boolean internalServiceFlag, String mailBCC, boolean resetNotifyStatus)
	{
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFAddToMailQueue");
		createXML.writeElement("Option", "WFAddToMailQueue");
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strWFSSession);
		createXML.writeElement("MailFrom", mailFrom);
		createXML.writeElement("MailTo", mailTo);
		createXML.writeElement("MailCC", mailCC);
		createXML.writeElement("MailBCC", mailBCC);
		createXML.writeElement("MailSubject", mailSubject);
		createXML.writeElement("ContentType", contentType);
		createXML.writeElement("AttachmentISIndex", attachmentISIndex);
		createXML.writeElement("AttachmentNames", attachmentNames);
		createXML.writeElement("Priority", priority);
		createXML.writeElement("Comments", comments);
		createXML.writeElement("MailActionType", mailActionType);
		createXML.writeElement("AgentName", agentName);
		createXML.writeElement("ProcessDefId", processDefId);
		createXML.writeElement("ProcessInstanceId", processInstanceId);
		createXML.writeElement("WorkitemId", workitemId);
		createXML.writeElement("ActivityId", activityId);
		// MailMessage is the last regular element; only the optional flags follow it.
		createXML.writeElement("MailMessage", mailMessage);
		if(internalServiceFlag)
		 createXML.writeElement("OmniService","Y");
		if(resetNotifyStatus)
			createXML.writeElement("ResetNotifyStatus", "Y");
		createXML.writeEndCall("WFAddToMailQueue");
		return createXML.getXml();
	}
		
	/**
	 * Passes an empty string as mailFilter to the seven-argument form. The method declares throws
	 * Exception.
	 */
	public static StringBuffer WFGetMailQueueItem(String strEngineName,String strWFSSession,String maxTrials,String mailActionType,String agentName,String csName)throws Exception {
		return(WFGetMailQueueItem(strEngineName,strWFSSession,maxTrials,mailActionType,agentName,csName,""));
	}
	
	/**
	 * mailFilter goes through writeXML after CSName, so it must be a complete fragment.
	 */
	public static StringBuffer WFGetMailQueueItem(String strEngineName,String strWFSSession,String maxTrials,String mailActionType,String agentName,String csName,String mailFilter) {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFGetMailQueueItem");
		createXML.writeElement("Option","WFGetMailQueueItem" );
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strWFSSession);
		createXML.writeElement("MaxTrials", maxTrials);
		createXML.writeElement("MailActionType", mailActionType);
		createXML.writeElement("AgentName", agentName);
		createXML.writeElement("CSName", csName);
		createXML.writeXML(mailFilter );
		createXML.writeEndCall("WFGetMailQueueItem");
		return createXML.getXml();
	}
	
	/**
	 * internalServiceFlag sits between comments and mailStatus in the parameter list, but
	 * OmniService is written last, after MailActionType.
	 */
	public static StringBuffer WFMailQueueItemSuccess(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, boolean internalServiceFlag, String mailStatus,String processInstanceId,String workitemId, String processDefId,String activityId,String mailActionType) {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFMailQueueItemSuccess");
		createXML.writeElement("Option","WFMailQueueItemSuccess" );
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strWFSSession);
		createXML.writeElement("TaskID", taskID);
		createXML.writeElement("AgentName", agentName);
		createXML.writeElement("Comments", comments);
		createXML.writeElement("MailStatus", mailStatus);
		createXML.writeElement("ProcessInstanceId", processInstanceId);
		createXML.writeElement("WorkItemId", workitemId);
		createXML.writeElement("ProcessDefId", processDefId);
		createXML.writeElement("ActivityId", activityId);
		createXML.writeElement("MailActionType", mailActionType);
		if(internalServiceFlag)
            createXML.writeElement("OmniService","Y");
		createXML.writeEndCall("WFMailQueueItemSuccess");
		return createXML.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFMailQueueItemSuccess(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, String mailStatus,String processInstanceId,String workitemId, String processDefId,String activityId,String mailActionType) {
	  return(WFMailQueueItemSuccess( strEngineName, strWFSSession, taskID, agentName,comments, false, mailStatus, processInstanceId, workitemId, processDefId, activityId, mailActionType));
	 }
		
	/**
	 * Delegates with resetNoOfTrials false.
	 */
	public static StringBuffer WFMailQueueItemFail(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, boolean internalServiceFlag, String mailStatus) {
		return(WFMailQueueItemFail(strEngineName, strWFSSession, taskID, agentName, comments, internalServiceFlag, mailStatus, false));
	}
	
	/**
	 * OmniService then ResetNoOfTrials follow MailStatus, each "Y" only when its flag is true.
	 */
	public static StringBuffer WFMailQueueItemFail(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, boolean internalServiceFlag, String mailStatus, boolean resetNoOfTrials) {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFMailQueueItemFail");
		createXML.writeElement("Option","WFMailQueueItemFail" );
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strWFSSession);
		createXML.writeElement("TaskID", taskID);
		createXML.writeElement("AgentName", agentName);
		createXML.writeElement("Comments", comments);
		createXML.writeElement("MailStatus", mailStatus);
		if(internalServiceFlag)
            createXML.writeElement("OmniService","Y");
    	if(resetNoOfTrials)
    		createXML.writeElement("ResetNoOfTrials", "Y");
		createXML.writeEndCall("WFMailQueueItemFail");
		return createXML.getXml();
	}
	
	/**
	 * Six Strings: internalServiceFlag false, which then gives resetNoOfTrials false.
	 */
	public static StringBuffer WFMailQueueItemFail(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, String mailStatus) {
	    return(WFMailQueueItemFail(strEngineName, strWFSSession, taskID, agentName, comments, false,mailStatus));
	}
	
	
	/**
	 * strCreationDateTime is sent under CurrentDateTime and strStartFrom under StartPos. The rest
	 * map by name in parameter order.
	 */
	public static StringBuffer getDocumentList(String strEngineName,String strUserDBId,String strCreationDateTime,String strFolderIndex,String strDocIndex,String strPrevIndex,String strLastSortField,
			String strStartFrom,String strNoOfRecordsToFetch,String strOrderBy,String strSortOrder,String strDataAlsoFlag,String strPrevRefIndex,String strLastRefField,String strRefOrderBy,String strRefSortOrder,String strNoOfRefToFetch,String strDocumentType,String strRecursiveFlag, String strThumbnailAlsoFlag)
	{
		    XMLGenerator createXML = new XMLGenerator();
		    createXML.createXMLHeader(1.0f);
		    createXML.writeBeginCall("NGOGetDocumentListExt" );
		    createXML.writeElement("Option", "NGOGetDocumentListExt");
		    createXML.writeElement("CabinetName", strEngineName);
			createXML.writeElement("UserDBId", strUserDBId);
			createXML.writeElement("CurrentDateTime", strCreationDateTime);
			createXML.writeElement("CurrentDateTime", strCreationDateTime);
		    createXML.writeElement("FolderIndex", strFolderIndex);
		    createXML.writeElement("DocumentIndex", strDocIndex);
		    createXML.writeElement("PreviousIndex", strPrevIndex);
			createXML.writeElement("LastSortField", strLastSortField);
		    createXML.writeElement("StartPos", strStartFrom);
		    createXML.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
			createXML.writeElement("OrderBy", strOrderBy);
			createXML.writeElement("SortOrder", strSortOrder);
		    createXML.writeElement("DataAlsoFlag", strDataAlsoFlag);
		    createXML.writeElement("PreviousRefIndex", strPrevRefIndex);
			createXML.writeElement("LastRefField", strLastRefField);
			createXML.writeElement("RefOrderBy", strRefOrderBy);
			createXML.writeElement("RefSortOrder", strRefSortOrder);
			createXML.writeElement("NoOfReferenceToFetch", strNoOfRefToFetch);
			createXML.writeElement("DocumentType", strDocumentType);
			createXML.writeElement("RecursiveFlag", strRecursiveFlag);
			createXML.writeElement("ThumbnailAlsoFlag", strThumbnailAlsoFlag);
			createXML.writeEndCall("NGOGetDocumentListExt");
		    return createXML.getXml();
	}
	
	/**
	 * Eight Strings and a flag: DetailAuditTrail is fixed at "Y", and From is written before To
	 * although to is the earlier parameter.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName,String processInstanceId,String sessionId,String to,String from, String noOfRecToFetch, String sortOrder, String lastValue, boolean internalServiceFlag)  {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFGetWorkItemHistory" );
		createXML.writeElement("Option", "WFGetWorkItemHistory" );
		createXML.writeElement("EngineName", engineName);
		createXML.writeElement("SessionId", sessionId);
		createXML.writeElement("From", from);
		createXML.writeElement("To", to);
		createXML.writeElement("ProcessInstanceId", processInstanceId);
		createXML.writeElement("DetailAuditTrail", "Y");
		createXML.writeElement("NoOfRecordsToFetch", noOfRecToFetch);
		createXML.writeElement("LastValue", lastValue);
		createXML.writeElement("SortOrder", sortOrder);
		if(internalServiceFlag)
		 createXML.writeElement("OmniService", "Y");
		createXML.writeEndCall("WFGetWorkItemHistory");
		return createXML.getXml();
	  }
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName,String processInstanceId,String sessionId,String to,String from, String noOfRecToFetch, String sortOrder, String lastValue)  {
        return(WFGetWorkItemHistory( engineName, processInstanceId, sessionId, to, from,  noOfRecToFetch,  sortOrder,  lastValue, false));
	}
	
	/**
	 * The session id is the first argument and the engine name the second, the reverse of most
	 * builders here. The call element is WFExecuteExtMethod, extMethodId goes under
	 * ExtMethodIndex, and paramStr under Parameters.
	 */
	public static StringBuffer WFExecuteExternalMethod(String sessionId, String engineName,String processDefId,String extMethodId,String paramStr , boolean internalServiceFlag) {
		 XMLGenerator createXML = new XMLGenerator();
		 createXML.createXMLHeader(1.0f);
		 createXML.writeBeginCall("WFExecuteExtMethod");
		 createXML.writeElement("Option", "WFExecuteExtMethod" );
		 createXML.writeElement("EngineName", engineName);
	     createXML.writeElement("SessionId", sessionId);
	     createXML.writeElement("ProcessDefinitionId", processDefId);
	     createXML.writeElement("ExtMethodIndex", extMethodId);
	     createXML.writeElement("Parameters", paramStr);
	     if(internalServiceFlag){
	    	 createXML.writeElement("OmniService", "Y");
	     }
	     createXML.writeEndCall("WFExecuteExtMethod");
	     return createXML.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFExecuteExternalMethod(String sessionId, String engineName,String processDefId,String extMethodId,String paramStr){
	    return(WFExecuteExternalMethod(sessionId,  engineName, processDefId, extMethodId, paramStr,false));
	}
	
	/**
	 * Builds WFGetNextJMSMessage. prevMsgReasonToFail is sent under PrevMsgFailReason, and
	 * OmniService is optional and last.
	 */
	public static StringBuffer WMGetNextJMSMessage(String engineName,String sessionId,String csName,String prevMsgId,String prevMsgStatus,String prevMsgReasonToFail,boolean internalServiceFlag)  {
		 XMLGenerator createXML = new XMLGenerator();
		 createXML.createXMLHeader(1.0f);
		 createXML.writeBeginCall("WFGetNextJMSMessage" );
		 createXML.writeElement("Option", "WFGetNextJMSMessage" );
		 createXML.writeElement("EngineName", engineName);
	     createXML.writeElement("SessionId", sessionId);
	     createXML.writeElement("CSName", csName);
	     createXML.writeElement("PrevMsgId", prevMsgId);
	     createXML.writeElement("PrevMsgStatus", prevMsgStatus);
	     createXML.writeElement("PrevMsgFailReason", prevMsgReasonToFail);
	     if(internalServiceFlag)
	     createXML.writeElement("OmniService", "Y");
	     createXML.writeEndCall("WFGetNextJMSMessage");
	     return createXML.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMGetNextJMSMessage(String engineName,String sessionId,String csName,String prevMsgId,String prevMsgStatus,String prevMsgReasonToFail){
	   return(WMGetNextJMSMessage( engineName, sessionId, csName, prevMsgId, prevMsgStatus, prevMsgReasonToFail,false));
	}
	
	/**
	 * The session id comes first and the engine name second. UtilityFlag "Y" follows the optional
	 * OmniService when utilityFlag is true.
	 */
	public static StringBuffer WMGetWorkItem_Input(String sessionId, String engineName,String processInstanceId, String workItemId,boolean internalServiceFlag, boolean utilityFlag)
	{
		 XMLGenerator createXML = new XMLGenerator();
		 createXML.createXMLHeader(1.0f);
		 createXML.writeBeginCall("WMGetWorkItem");
		 createXML.writeElement("Option", "WMGetWorkItem" );
		 createXML.writeElement("EngineName", engineName);
	     createXML.writeElement("SessionId", sessionId);
	     createXML.writeElement("ProcessInstanceId", processInstanceId);
	     createXML.writeElement("WorkItemId", workItemId);
	     if(internalServiceFlag)
	     createXML.writeElement("OmniService", "Y");
	     if(utilityFlag)
	    	 createXML.writeElement("UtilityFlag", "Y");
	     createXML.writeEndCall("WMGetWorkItem");
	     return createXML.getXml();
	}

	/**
	 * The single boolean here is utilityFlag, not internalServiceFlag; internalServiceFlag is
	 * fixed at false.
	 */
	public static StringBuffer WMGetWorkItem_Input(String sessionId, String engineName,String processInstanceId, String workItemId,boolean utilityFlag)
	{
		return(WMGetWorkItem_Input( sessionId,  engineName, processInstanceId,  workItemId,false, utilityFlag));
	}
	
	/**
	 * fieldId comes before actionId in the parameters, but ActionId and Fieldname are written
	 * first and FieldID last. The field name element is spelled Fieldname.
	 */
	public static StringBuffer WFGenerateLog_Input(String engineName,String sessionId,String processInstanceId, String workItemId,String processDefId,String activityId,String fieldId,String actionId,String fieldName,boolean internalServiceFlag)
	{
		 XMLGenerator createXML = new XMLGenerator();
		 createXML.createXMLHeader(1.0f);
		 createXML.writeBeginCall("WFGenerateLog");
		 createXML.writeElement("Option", "WFGenerateLog" );
		 createXML.writeElement("EngineName", engineName);
	     createXML.writeElement("SessionId", sessionId);
	     createXML.writeElement("ProcessInstanceId", processInstanceId);
	     createXML.writeElement("WorkItemId", workItemId);
	     createXML.writeElement("ProcessDefId", processDefId);
	     createXML.writeElement("ActivityId", activityId);
	     createXML.writeElement("ActionId", actionId);
	     createXML.writeElement("Fieldname", fieldName);
	     createXML.writeElement("FieldID", fieldId);
	     if(internalServiceFlag)
	     createXML.writeElement("OmniService", "Y");
	     createXML.writeEndCall("WFGenerateLog");
	     return createXML.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGenerateLog_Input(String engineName,String sessionId,String processInstanceId, String workItemId,String processDefId,String activityId,
			String fieldId,String actionId,String fieldName)
	{
	return(WFGenerateLog_Input( engineName, sessionId, processInstanceId, workItemId, processDefId, activityId, fieldId, actionId, fieldName,false));
	}
	
	/**
	 * queueId is a String and is sent as given.
	 */
	public static StringBuffer WFGetNextUnlockedWorkitem(String engineName, String sessionId,String queueId,boolean internalServiceFlag){
		XMLGenerator createXML = new XMLGenerator();
		 createXML.createXMLHeader(1.0f);
		 createXML.writeBeginCall("WFGetNextUnlockedWorkitem");
		 createXML.writeElement("Option", "WFGetNextUnlockedWorkitem" );
		 createXML.writeElement("EngineName", engineName);
	     createXML.writeElement("SessionId", sessionId);
	     createXML.writeElement("QueueId", queueId);
	     if(internalServiceFlag)
	     createXML.writeElement("OmniService", "Y");
	     createXML.writeEndCall("WFGetNextUnlockedWorkitem");
	     return createXML.getXml();
	}
	
	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFGetNextUnlockedWorkitem(String engineName, String sessionId,String queueId){
	 return(WFGetNextUnlockedWorkitem( engineName,  sessionId, queueId,false));
	}


    /**
     * Six Strings select the activityType and extDataFlag family, with both flags false; four
     * Strings select the family near the top of the class.
     */
    public static StringBuffer GetActivityProperty(String engineName, String sessionId,
            String activityId, String ProcessdefId, String activityType, String extDataFlag) {
        return GetActivityProperty(engineName, sessionId, activityId, ProcessdefId, activityType, extDataFlag, false, false);
    }

    /**
     * Keeps the caller's userDefVarFlag and fixes internalServiceFlag at false.
     */
    public static StringBuffer GetActivityProperty(String engineName, String sessionId,
            String activityId, String ProcessdefId, String activityType, String extDataFlag, 
                boolean userDefVarFlag)
    {
        return GetActivityProperty(engineName, sessionId, activityId, ProcessdefId, activityType, extDataFlag, userDefVarFlag, false);
    }

    /**
     * Like the four-String family but adds ActivityType and ExtDataFlag after ProcessDefId.
     * UserDefVarFlag is always written, "Y" or "N", after the optional OmniService.
     */
    public static StringBuffer GetActivityProperty(String engineName, String sessionId, String activityId, String ProcessdefId, String activityType, String extDataFlag, 
         boolean userDefVarFlag, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("GetActivityProperty");
      xg.writeElement("Option", "GetActivityProperty");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ProcessDefId", ProcessdefId);
      xg.writeElement("ActivityType", activityType);
      xg.writeElement("ExtDataFlag", extDataFlag);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag","Y");
      else
            xg.writeElement("UserDefVarFlag","N");
      xg.writeEndCall("GetActivityProperty");
      return xg.getXml();
    }

	/**
	 * Returns a String via toString rather than a StringBuffer, and writes no XML header.
	 * sortOrder is written before noOfRecordsToFetch, the reverse of the parameter order.
	 */
	public static String getAnnotations(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String docIndex,
			String pageNo, String prevAnnotIndex, String versionNo,
			String noOfRecordsToFetch, String sortOrder, String annotationType) {
		XMLGenerator xg = new XMLGenerator();
		xg.writeBeginCall("NGOGetAnnotationGroupList");
		xg.writeElement("Option", "NGOGetAnnotationGroupList");
		xg.writeElement("CabinetName", strEngineName);
		xg.writeElement("UserDBId", strSessionId);
		xg.writeElement("DocumentIndex", docIndex);
		xg.writeElement("PageNo", pageNo);
		xg.writeElement("PreviousAnnotationIndex", prevAnnotIndex);
		xg.writeElement("VersionNo", versionNo);
		xg.writeElement("SortOrder", sortOrder);
		xg.writeElement("NoOfRecordsToFetch", noOfRecordsToFetch);
		xg.writeElement("AnnotationType", annotationType);
		xg.writeEndCall("NGOGetAnnotationGroupList");
		return xg.getXml().toString();
	}    
	
	/**
	 * Returns a String and writes no header. annotGroupList is written through writeElement under
	 * AnnotationGroups.
	 */
	public static String setAnnotations(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String documentIndex,
			String pageNo, String annotGroupList) {
		XMLGenerator xg = new XMLGenerator();
		xg.writeBeginCall("NGOSetAnnotations");
		xg.writeElement("Option", "NGOSetAnnotations");
		xg.writeElement("CabinetName", strEngineName);
		xg.writeElement("UserDBId", strSessionId);
		xg.writeElement("DocumentIndex", documentIndex);
		xg.writeElement("PageNo", pageNo);
		xg.writeElement("AnnotationGroups", annotGroupList);
		xg.writeEndCall("NGOSetAnnotations");
		return xg.getXml().toString();
	}
    
    /**
     * Builds the WMGetNextWorkItemInternal call with no SessionId element. The instance is
     * identified by ProcessDefID, ProcessInstanceId and WorkitemId. ReturnParentAttributes "Y"
     * comes after the optional OmniService.
     */
    public static StringBuffer WFGetNextWorkItemInternal(String engineName, String processdefId, String processInstanceId, String workitemId, boolean internalServiceFlag, 
            boolean isSetParentDataRuleUsed)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WMGetNextWorkItemInternal");
      xg.writeElement("Option", "WMGetNextWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement    ("ProcessDefID",      processdefId);
      xg.writeElement("ProcessInstanceId",  processInstanceId);
      xg.writeElement("WorkitemId",         workitemId);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      if (isSetParentDataRuleUsed)
        xg.writeElement("ReturnParentAttributes","Y");

      xg.writeEndCall("WMGetNextWorkItemInternal");
      
      return xg.getXml();
    }
    
    /**
     * Carries only EngineName and the optional OmniService.
     */
    public static StringBuffer WFGetRoutingInfo(String engineName, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetRoutingInfo");
      xg.writeElement("Option", "WFGetRoutingInfo");
      xg.writeElement("EngineName", engineName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetRoutingInfo");
      return xg.getXml();
    }
    
    /**
     * Delegates with internalServiceFlag false.
     */
    public static StringBuffer WFGetRoutingInfo(String engineName)
    {
        return WFGetRoutingInfo(engineName, false);    
    }

    /**
     * DMS user index, name, password and session id are all written as plain element text, in that
     * order.
     */
    public static StringBuffer WFSetRoutingInfo(String engineName, 
        String dmsUserIndex, String dmsUserName, String dmsUserPassword, String dmsSessionId, 
        boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetRoutingInfo");
      xg.writeElement("Option", "WFSetRoutingInfo");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("DMSUserIndex", dmsUserIndex);
      xg.writeElement("DMSUserName", dmsUserName);
      xg.writeElement("DMSUserPassword", dmsUserPassword);
      xg.writeElement("DMSSessionId", dmsSessionId);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFSetRoutingInfo");
      return xg.getXml();
    }

    /**
     * Delegates with internalServiceFlag false.
     */
    public static StringBuffer WFSetRoutingInfo(String engineName, 
        String dmsUserIndex, String dmsUserName, String dmsUserPassword, String dmsSessionId)
    {
        return WFSetRoutingInfo(engineName, dmsUserIndex, dmsUserName, dmsUserPassword, dmsSessionId, false);
    }
	
    /**
     * The session id goes under SessionID with a capital D. value goes through writeXML after
     * Operand, so it must be a complete fragment.
     */
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, String strProcessName, 
									String strProcessDefId, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFCreateWorkItemInternal");
      xg.writeElement("Option", "WFCreateWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionID", sessionId);
      xg.writeElement("WorkItemId",         workItemId);
      xg.writeElement("ProcessInstanceId", strProcessInstanceId);
      xg.writeElement("ProcessName", strProcessName);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("Operand", operand1);
      xg.writeXML(value);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFCreateWorkItemInternal");
      return xg.getXml();
    }

    /**
     * Same sequence as the ten-argument form, plus SynchronousRouting "Y" after OmniService when
     * bSynchronousRouting is true.
     */
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, String strProcessName, 
									String strProcessDefId, boolean internalServiceFlag, boolean bSynchronousRouting )
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFCreateWorkItemInternal");
      xg.writeElement("Option", "WFCreateWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionID", sessionId);
      xg.writeElement("WorkItemId",         workItemId);
      xg.writeElement("ProcessInstanceId", strProcessInstanceId);
      xg.writeElement("ProcessName", strProcessName);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("Operand", operand1);
      xg.writeXML(value);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      if (bSynchronousRouting)
          xg.writeElement("SynchronousRouting","Y");

      xg.writeEndCall("WFCreateWorkItemInternal");
      return xg.getXml();
    }
    
    /**
     * Nine Strings go to the eleven-argument form with both flags false, not to the ten-argument
     * one; the output is the same.
     */
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, 
									String strProcessName, String strProcessDefId)
    {        
        return WFCreateWorkItemInternal(engineName, sessionId, strProcessInstanceId, 
        workItemId, activityId, operand1, value, strProcessName, 
        strProcessDefId, false, false);
    }

	/**
	 * DMSSessionId is written before TableName here, while the seventeen-argument form writes it
	 * last.
	 */
	public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName, String filter, 
									String orderBy, String tableName, boolean internalServiceFlag, String dmsSessionId)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextRecordForExport");
      xg.writeElement("Option", "WFGetNextRecordForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Filter", filter);
      xg.writeElement("OrderBy", orderBy);
      xg.writeElement("DMSSessionId", dmsSessionId);
      xg.writeElement("TableName", tableName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetNextRecordForExport");
      return xg.getXml();
    }

   /**
    * cachedVal goes through String.valueOf(boolean), so it is sent as "true" or "false", not "Y"
    * or "N". dateFormat is sent under Date, flagRecordVal under RecordFlag and matchVals under
    * ValuesToMatch. DMSSessionId is the final element.
    */
   public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
   								String strProcessDefId, String activityId, String csName, String filter, 
   								String orderBy, String tableName, boolean internalServiceFlag, 
   								boolean cachedVal, String currentCount, String maxRecordSize,
    	String counter, String flagRecordVal, String dateFormat, String matchVals, String dmsSessionId)
     {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextRecordForExport");
      xg.writeElement("Option", "WFGetNextRecordForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Filter", filter);
      xg.writeElement("OrderBy", orderBy);
      xg.writeElement("TableName", tableName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
	  
      // Trace: cachedVal true gives CachedVal "true"; false gives "false".
      xg.writeElement("CachedVal", String.valueOf(cachedVal));
      xg.writeElement("CurrentCount", currentCount);
      xg.writeElement("MaxRecordSize", maxRecordSize);
      xg.writeElement("Counter", counter);
      xg.writeElement("RecordFlag", flagRecordVal);
      xg.writeElement("Date", dateFormat);
      xg.writeElement("ValuesToMatch", matchVals);
      xg.writeElement("DMSSessionId", dmsSessionId);
      xg.writeEndCall("WFGetNextRecordForExport");
      return xg.getXml();
    } 
	
   /**
    * Sixteen arguments reach the seventeen-argument form with internalServiceFlag inserted as
    * false ahead of cachedVal.
    */
   public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName,
									String filter, String orderBy, String tableName, boolean cachedVal, 
									String currentCount, String maxRecordSize,
									String counter, String flagRecordVal, String dateFormat,
									String matchVals, String dmsSessionId)
    {
   	  return WFGetNextRecordForExport(engineName, sessionId, strProcessDefId, activityId, csName, filter, orderBy, tableName, 
			false, cachedVal, currentCount, maxRecordSize, counter, flagRecordVal, dateFormat, matchVals, dmsSessionId);
    } 
	
	/**
	 * Nine Strings reach the ten-argument form with internalServiceFlag false.
	 */
	public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName,
									String filter, String orderBy, String tableName, String dmsSessionId)
    {
   	  return WFGetNextRecordForExport(engineName, sessionId, strProcessDefId, activityId, csName, filter, orderBy, tableName, 
			false, dmsSessionId);
    } 
	
	/**
	 * The engine name and session id are the eighth and ninth arguments, yet they are written
	 * first. The activity id goes under a lower-case activityId element, and no optional flags
	 * exist.
	 */
	public static StringBuffer WFGetNextSequenceForExport(String tableName, String finalExportLocation, String exportDataId,
		String currentCount, String maxRecordSize, String counter, String flagRecordVal, String engineName, String sessionId, 
		String dateValue, String csvVal, String processDefId, String activityId)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextSequenceForExport");
      xg.writeElement("Option", "WFGetNextSequenceForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("TableName", tableName);
      xg.writeElement("FinalExportLocation", finalExportLocation);
      xg.writeElement("ExportDataId", exportDataId);
      xg.writeElement("CurrentCount", currentCount);
      xg.writeElement("MaxRecordSize", maxRecordSize);
      xg.writeElement("Counter", counter);
      xg.writeElement("RecordFlag", flagRecordVal);
      xg.writeElement("Date", dateValue);
      xg.writeElement("ValuesToMatch", csvVal);
      xg.writeElement("ProcessDefId", processDefId);
      xg.writeElement("activityId", activityId);
      xg.writeEndCall("WFGetNextSequenceForExport");      
      return xg.getXml();
   } 
	
	/**
	 * exportDataId is an int written as decimal text. updateFileName goes under ExportFileName,
	 * currentDate under ExportFileDateTime and countPadVal under ExportSequenceNumber.
	 * OperationType is written after the optional OmniService.
	 */
	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, 
									String csName, String status, int exportDataId, String tableName, 
                  String updateFileName, String currentDate, boolean internalServiceFlag, 
                  String countPadVal, String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetRecordStatusForExport");
      xg.writeElement("Option", "WFSetRecordStatusForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Status", status);
      xg.writeElement("ExportDataId", String.valueOf(exportDataId));
      xg.writeElement("TableName", tableName);

      xg.writeElement("ExportFileName", updateFileName);
      xg.writeElement("ExportFileDateTime", currentDate);
      xg.writeElement("ExportSequenceNumber", countPadVal);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFSetRecordStatusForExport");
      return xg.getXml();
    }

	/**
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, String csName, String status, int exportDataId, String tableName, 
									String updateFileName, String currentDate, String countPadVal, String operationType)
	{
		return WFSetRecordStatusForExport(engineName, sessionId, csName, status, exportDataId, tableName, updateFileName, currentDate, 
			false, countPadVal, operationType);
	}
	
	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, String csName, String status, int exportDataId, String tableName, 
		String countPadVal, String operationType)
	{
		// Passes empty strings for the file name and date, so ExportFileName and
		// ExportFileDateTime are still written, with empty text.
		return WFSetRecordStatusForExport(engineName, sessionId, csName, status, exportDataId, tableName, "", "",
			false, countPadVal, operationType);
	}

    /**
     * Writes the seven identifying values in parameter order, with no optional elements.
     */
    public static StringBuffer WFGetLastExportFileTime(String engineName, String sessionId, 
    										String strProcessDefId, String activityId,  
    										String exportTable, String exportFileName,
    										String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetLastExportFileTime");
      xg.writeElement("Option", "WFGetLastExportFileTime");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ExportTable", exportTable);
      xg.writeElement("ExportFileName", exportFileName);
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFGetLastExportFileTime");
      return xg.getXml();
    }

    /**
     * Same as the seven-argument form, plus ExportLocation between ExportFileName and
     * OperationType.
     */
    public static StringBuffer WFGetLastExportFileTime(String engineName, String sessionId, 
											String strProcessDefId, String activityId,  
											String exportTable, String exportFileName, 
											String exportLocation, String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetLastExportFileTime");
      xg.writeElement("Option", "WFGetLastExportFileTime");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ExportTable", exportTable);
      xg.writeElement("ExportFileName", exportFileName);
      xg.writeElement("ExportLocation", exportLocation);
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFGetLastExportFileTime");
      return xg.getXml();
    }

	/**
	 * Carries no session id: only CabinetName and VolumeIndex.
	 */
	public static StringBuffer NGOISGetVolumeAttributes(String engineName, String volumeIndex)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("NGOISGetVolumeAttributes");
      xg.writeElement("Option", "NGOISGetVolumeAttributes");
      xg.writeElement("CabinetName", engineName);
      xg.writeElement("VolumeIndex", volumeIndex);
      xg.writeEndCall("NGOISGetVolumeAttributes");
      return xg.getXml();
	}

      /**
       * UserDefVarFlag is written before OmniService here, and SessionId comes last, after both
       * optional flags. The processDefId is the first argument and the engine name the third.
       */
      public static StringBuffer GetProcessVariables(String processDefId, String activityId, 
                    String engineName, String sessionId, boolean internalServiceFlag, boolean userDefVarFlag) 
      {
        //Get an XMLGenerator object
        XMLGenerator xg = new XMLGenerator();
        // Set the first xml tag 
        xg.createXMLHeader(1.0f);
        // The call element and Option both read WFGetProcessVariables; the int-based
        // WFGetProcessVariables further down builds the same call with different elements.
        xg.writeBeginCall("WFGetProcessVariables");
        xg.writeElement("Option", "WFGetProcessVariables");
        xg.writeElement("ProcessDefinitionId", processDefId);
        xg.writeElement("ActivityId", activityId);
        xg.writeElement("EngineName", engineName);
        if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag", "Y");
        if (internalServiceFlag)      
            xg.writeElement("OmniService","Y");
        xg.writeElement("SessionId", sessionId);
        xg.writeEndCall("WFGetProcessVariables");
        return xg.getXml();  
     }    

     /**
      * Same layout as GetProcessVariables, but the call and Option read WFGetProcessVariablesExt.
      */
     public static StringBuffer GetProcessVariablesExt(String processDefId, String activityId, 
                    String engineName, String sessionId, boolean internalServiceFlag, boolean userDefVarFlag)
     {
        //Get an XMLGenerator object
        XMLGenerator xg = new XMLGenerator();
        // Set the first xml tag 
        xg.createXMLHeader(1.0f);
        xg.writeBeginCall("WFGetProcessVariablesExt");
        xg.writeElement("Option", "WFGetProcessVariablesExt");
        xg.writeElement("ProcessDefinitionId", processDefId);
        xg.writeElement("ActivityId", activityId);
        xg.writeElement("EngineName", engineName);
        if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag", "Y");
        if (internalServiceFlag)      
            xg.writeElement("OmniService","Y");
        xg.writeElement("SessionId", sessionId);
        xg.writeEndCall("WFGetProcessVariablesExt");
        return xg.getXml();  
     }

    /**
     * Carries only the Option element: no engine and no session.
     */
    public static StringBuffer WFGetProxyInfo()
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetProxyInfo");
      xg.writeElement("Option", "WFGetProxyInfo");
      xg.writeEndCall("WFGetProxyInfo");
      return xg.getXml();
    }

    /**
     * Adds EngineName and the optional OmniService to the bare form.
     */
    public static StringBuffer WFGetProxyInfo(String engineName, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetProxyInfo");
      xg.writeElement("Option", "WFGetProxyInfo");
      xg.writeElement("EngineName", engineName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetProxyInfo");
      return xg.getXml();
    }


	/**
	 * Proxy host, port, user and password are all written as plain element text after DebugFlag
	 * and ProxyEnabled.
	 */
	public static StringBuffer WFSetProxyInfo(String engineName, 
									String debugFlag,
									String proxyEnabled, 
									String proxyHost,
									String proxyPort,
									String proxyUser,
									String proxyPassword, boolean internalServiceFlag)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetProxyInfo");
      xg.writeElement("Option", "WFSetProxyInfo");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("DebugFlag", debugFlag);
      xg.writeElement("ProxyEnabled", proxyEnabled);
      xg.writeElement("ProxyHost", proxyHost);
      xg.writeElement("ProxyPort", proxyPort);
      xg.writeElement("ProxyUser", proxyUser);
      xg.writeElement("ProxyPassword", proxyPassword);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFSetProxyInfo");
      return xg.getXml();
	}

	/**
	 * Same proxy fields as the eight-argument form, but with no EngineName and no OmniService.
	 */
	public static StringBuffer WFSetProxyInfo(String debugFlag,
									String proxyEnabled, 
									String proxyHost,
									String proxyPort,
									String proxyUser,
									String proxyPassword)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetProxyInfo");
      xg.writeElement("Option", "WFSetProxyInfo");
      xg.writeElement("DebugFlag", debugFlag);
      xg.writeElement("ProxyEnabled", proxyEnabled);
      xg.writeElement("ProxyHost", proxyHost);
      xg.writeElement("ProxyPort", proxyPort);
      xg.writeElement("ProxyUser", proxyUser);
      xg.writeElement("ProxyPassword", proxyPassword);
      xg.writeEndCall("WFSetProxyInfo");
      return xg.getXml();
	}

	// Static factory methods that build XML request strings for workflow service calls, such as
	// SAP connect data, routing info, user properties, workitem upload, table moves and file status updates.

	public static StringBuffer WFGetSAPConnectData(String EngineName, String SessionId, boolean omniService,String processDefId)
	{
		 // ProcessDefId is written before SessionId, and OmniService "Y" follows when omniService
		 // is true.
		 XMLGenerator xmlGenerator = new XMLGenerator();
	     xmlGenerator.createXMLHeader(1.0F);
	     xmlGenerator.writeBeginCall("WFGetSAPConnectData");
	     xmlGenerator.writeElement("Option", "WFGetSAPConnectData");
	     xmlGenerator.writeElement("EngineName", EngineName);
	     xmlGenerator.writeElement("ProcessDefId", processDefId);
	     xmlGenerator.writeElement("SessionId",SessionId);
	     if(omniService)
        	 xmlGenerator.writeElement("OmniService","Y");
	     xmlGenerator.writeEndCall("WFGetSAPConnectData");
	     return xmlGenerator.getXml();
	}

	/**
	 * ProcessDefId goes under ProcessDefinitionId; OmniService is optional.
	 */
	public static StringBuffer WFGetDynamicConstants(String EngineName, String SessionId, String ProcessDefId, boolean OmniService)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetDynamicConstants");
		xmlGenerator.writeElement("Option","WFGetDynamicConstants");
		xmlGenerator.writeElement("EngineName",EngineName);
		xmlGenerator.writeElement("SessionId",SessionId);
		xmlGenerator.writeElement("ProcessDefinitionId",ProcessDefId);
		if(OmniService)
			xmlGenerator.writeElement("OmniService","Y");
		xmlGenerator.writeEndCall("WFGetDynamicConstants");
		return xmlGenerator.getXml();
	}

	/**
	 * DMSSessionId is written before SessionId, which carries CSSessionId.
	 */
	public static StringBuffer WFUpdateRoutingInfo(String EngineName, String CSSessionId, String DMSSessionId, boolean OmniService)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFUpdateRoutingInfo");
		xmlGenerator.writeElement("Option","WFUpdateRoutingInfo");
		xmlGenerator.writeElement("EngineName",EngineName);
		xmlGenerator.writeElement("DMSSessionId",DMSSessionId);
		xmlGenerator.writeElement("SessionId",CSSessionId);
		if(OmniService)
			xmlGenerator.writeElement("OmniService","Y");
		xmlGenerator.writeEndCall("WFUpdateRoutingInfo");
		return xmlGenerator.getXml();
	}

	/**
	 * SessionId precedes EngineName, and no OmniService option exists.
	 */
	public static StringBuffer WFGetRoutingInfo(String EngineName, String SessionId)
	{
		XMLGenerator xmlGenerator = new XMLGenerator();
        xmlGenerator.createXMLHeader(1.0F);
        xmlGenerator.writeBeginCall("WFGetRoutingInfo");
        xmlGenerator.writeElement("Option", "WFGetRoutingInfo");
        xmlGenerator.writeElement("SessionId", SessionId);
        xmlGenerator.writeElement("EngineName", EngineName);
        xmlGenerator.writeEndCall("WFGetRoutingInfo");
        return xmlGenerator.getXml();
	}

	/**
	 * The boolean is the middle argument here, which keeps this three-argument form apart from the
	 * two-argument (String, String) and (String, boolean) overloads.
	 */
	public static StringBuffer WFGetRoutingInfo(String EngineName, boolean OmniService, String SessionId)
	{
		XMLGenerator xmlGenerator = new XMLGenerator();
        xmlGenerator.createXMLHeader(1.0F);
        xmlGenerator.writeBeginCall("WFGetRoutingInfo");
        xmlGenerator.writeElement("Option", "WFGetRoutingInfo");
        xmlGenerator.writeElement("SessionId", SessionId);
        xmlGenerator.writeElement("EngineName", EngineName);
        if(OmniService)
            xmlGenerator.writeElement("OmniService", "Y");
        xmlGenerator.writeEndCall("WFGetRoutingInfo");
        return xmlGenerator.getXml();
	}

	/**
	 * Delegates with DataAlsoFlag false, which writes no DataAlsoFlag element.
	 */
	public static StringBuffer NGOGetUserProperty(String CabinetName, String UserDBId, int UserIndex)
	{
		return NGOGetUserProperty(CabinetName, UserDBId, UserIndex, false);
	}

	/**
	 * UserIndex is an int written as decimal text; DataAlsoFlag "Y" is written only when
	 * requested.
	 */
	public static StringBuffer NGOGetUserProperty(String CabinetName, String UserDBId, int UserIndex, boolean DataAlsoFlag)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOGetUserProperty");
		xmlGenerator.writeElement("Option","NGOGetUserProperty");
		xmlGenerator.writeElement("CabinetName",CabinetName);
		xmlGenerator.writeElement("UserDBId",UserDBId);
		xmlGenerator.writeElement("UserIndex",String.valueOf(UserIndex));
		if(DataAlsoFlag)
			xmlGenerator.writeElement("DataAlsoFlag","Y");
		xmlGenerator.writeEndCall("NGOGetUserProperty");
		return xmlGenerator.getXml();
	}

	/**
	 * GroupIndex and NoOfRecordsToFetch come from ints, for example 50 becomes "50". PreviousIndex
	 * "0" and OrderBy "2" are fixed.
	 */
	public static StringBuffer NGOGetUserListExt(String CabinetName, String UserDBId, int GroupIndex, int NoOfRecordsToFetch)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOGetUserListExt");
		xmlGenerator.writeElement("Option","NGOGetUserListExt");
		xmlGenerator.writeElement("CabinetName",CabinetName);
		xmlGenerator.writeElement("UserDBId",UserDBId);
		xmlGenerator.writeElement("GroupIndex",String.valueOf(GroupIndex));
		xmlGenerator.writeElement("OrderBy","2");
		xmlGenerator.writeElement("PreviousIndex","0");
		xmlGenerator.writeElement("OrderBy","2");
		xmlGenerator.writeElement("NoOfRecordsToFetch",String.valueOf(NoOfRecordsToFetch));
		xmlGenerator.writeEndCall("NGOGetUserListExt");
		return xmlGenerator.getXml();
	}

	/**
	 * Delegates with synchronousRouting false. Six Strings pick this form; adding documentWithTag
	 * and a boolean picks another.
	 */
	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, String initiateFromActivityId, String attributesWithTag, String psFlag)
	{
		return WFUploadWorkitem(engineName, sessionId, processDefId, initiateFromActivityId, attributesWithTag, psFlag, false);
	}

	/**
	 * Assembles the request by direct StringBuffer appends, not XMLGenerator element calls, so
	 * values are copied as given and a null appends the text "null". Only the header comes from
	 * XMLGenerator, as the return value of createXMLHeader. The element sequence is fixed;
	 * SynchronousRouting is added only when true.
	 */
	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, 
						String initiateFromActivityId, String attributesWithTag, String psFlag, boolean synchronousRouting)
	{
        StringBuffer strBuff = new StringBuffer(100);
        XMLGenerator xmlGenerator = new XMLGenerator();
        // createXMLHeader is used here only for its return value, which is appended to this
        // buffer; nothing else written to xmlGenerator reaches the result.
        strBuff.append(xmlGenerator.createXMLHeader(1.0F));
        strBuff.append("<WFUploadWorkItem>");
        strBuff.append("<Option>WFUploadWorkItem</Option>");
        strBuff.append("<EngineName>");
        strBuff.append(engineName);
        strBuff.append("</EngineName>");
        strBuff.append("<SessionId>");
        strBuff.append(sessionId);
        strBuff.append("</SessionId>");
        strBuff.append("<ProcessDefId>");
        strBuff.append(processDefId);
        strBuff.append("</ProcessDefId>");
        strBuff.append("<InitiateFromActivityId>");
        strBuff.append(initiateFromActivityId);
        strBuff.append("</InitiateFromActivityId>");
        // attributes given as XML tags are flagged as user defined variables
        String strUserDefVarFlag = "N";
        // Trace: a value starting with a less-than sign such as "Name" in tags gives "Y", "Age=4"
        // gives "N", and " " followed by a tag gives "N" because only the very first character is
        // checked. A null attributesWithTag throws NullPointerException.
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        // PSFlag is appended with chained appends; the result is the same as three separate
        // appends.
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

	/**
	 * Adds a Documents element holding documentWithTag as given, between Attributes and PSFlag.
	 */
	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, 
							String initiateFromActivityId, String attributesWithTag, String documentWithTag,
							String psFlag, boolean synchronousRouting)
	{
        StringBuffer strBuff = new StringBuffer(100);
        XMLGenerator xmlGenerator = new XMLGenerator();
        strBuff.append(xmlGenerator.createXMLHeader(1.0F));
        strBuff.append("<WFUploadWorkItem>");
        strBuff.append("<Option>WFUploadWorkItem</Option>");
        strBuff.append("<EngineName>");
        strBuff.append(engineName);
        strBuff.append("</EngineName>");
        strBuff.append("<SessionId>");
        strBuff.append(sessionId);
        strBuff.append("</SessionId>");
        strBuff.append("<ProcessDefId>");
        strBuff.append(processDefId);
        strBuff.append("</ProcessDefId>");
        strBuff.append("<InitiateFromActivityId>");
        strBuff.append(initiateFromActivityId);
        strBuff.append("</InitiateFromActivityId>");
        String strUserDefVarFlag = "N";
        // The same first-character test as the shorter overload decides UserDefVarFlag.
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        strBuff.append("<Documents>");
        strBuff.append(documentWithTag);
        strBuff.append("</Documents>");
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

	/**
	 * Adds DataDefName and a Fields block after Documents; fieldsWithTag is appended unchanged
	 * inside Fields.
	 */
	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, 
						String initiateFromActivityId, String attributesWithTag, String documentWithTag,
						String dataDefName, String fieldsWithTag, 
						String psFlag, boolean synchronousRouting)
	{
        StringBuffer strBuff = new StringBuffer(100);
        XMLGenerator xmlGenerator = new XMLGenerator();
        strBuff.append(xmlGenerator.createXMLHeader(1.0F));
        strBuff.append("<WFUploadWorkItem>");
        strBuff.append("<Option>WFUploadWorkItem</Option>");
        strBuff.append("<EngineName>");
        strBuff.append(engineName);
        strBuff.append("</EngineName>");
        strBuff.append("<SessionId>");
        strBuff.append(sessionId);
        strBuff.append("</SessionId>");
        strBuff.append("<ProcessDefId>");
        strBuff.append(processDefId);
        strBuff.append("</ProcessDefId>");
        strBuff.append("<InitiateFromActivityId>");
        strBuff.append(initiateFromActivityId);
        strBuff.append("</InitiateFromActivityId>");
        String strUserDefVarFlag = "N";
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        strBuff.append("<Documents>");
        strBuff.append(documentWithTag);
        strBuff.append("</Documents>");
        strBuff.append("<DataDefName>");
        strBuff.append(dataDefName);
        strBuff.append("</DataDefName>");
        strBuff.append("<Fields>");
        strBuff.append(fieldsWithTag);
        strBuff.append("</Fields>");
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

	/**
	 * Adds InitiateAlso right after InitiateFromActivityId, always present as "Y" or "N" depending
	 * on initiateAlso. PSFlag is appended in three separate calls here.
	 */
	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, 
						String initiateFromActivityId, String attributesWithTag, String documentWithTag,
						String psFlag, boolean initiateAlso, boolean synchronousRouting)
	{
        StringBuffer strBuff = new StringBuffer(100);
        XMLGenerator xmlGenerator = new XMLGenerator();
        strBuff.append(xmlGenerator.createXMLHeader(1.0F));
        strBuff.append("<WFUploadWorkItem>");
        strBuff.append("<Option>WFUploadWorkItem</Option>");
        strBuff.append("<EngineName>");
        strBuff.append(engineName);
        strBuff.append("</EngineName>");
        strBuff.append("<SessionId>");
        strBuff.append(sessionId);
        strBuff.append("</SessionId>");
        strBuff.append("<ProcessDefId>");
        strBuff.append(processDefId);
        strBuff.append("</ProcessDefId>");
        strBuff.append("<InitiateFromActivityId>");
        strBuff.append(initiateFromActivityId);
        strBuff.append("</InitiateFromActivityId>");
        strBuff.append(initiateAlso ? "<InitiateAlso>Y</InitiateAlso>" : "<InitiateAlso>N</InitiateAlso>");
        String strUserDefVarFlag = "N";
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        strBuff.append("<Documents>");
        strBuff.append(documentWithTag);
        strBuff.append("</Documents>");
        strBuff.append("<PSFlag>");
        strBuff.append(psFlag);
        strBuff.append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

	/**
	 * cabinetName is sent under CSName and whereClause under FilterString, as plain element text.
	 */
	public static StringBuffer WFGetNextUnlockedRowFromTable(String cabinetName, String engineName, String sessionId, String tableName, String whereClause)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetNextUnlockedRowFromTable");
		xmlGenerator.writeElement("Option","WFGetNextUnlockedRowFromTable");
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("TableName",tableName);
		xmlGenerator.writeElement("FilterString",whereClause);
		xmlGenerator.writeEndCall("WFGetNextUnlockedRowFromTable");
		return xmlGenerator.getXml();
	}

	/**
	 * processDefId, importDataId and code are ints written as decimal text, for example code -2
	 * becomes "-2".
	 */
	public static StringBuffer WFMoveRowToHistoryTable(String cabinetName, String engineName, String sessionId, String tableName, String processInstanceId, String status, int processDefId, int importDataId, int code, String message, String columnString)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFMoveRowToHistoryTable");
		xmlGenerator.writeElement("Option","WFMoveRowToHistoryTable");
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("TableName",tableName);
		xmlGenerator.writeElement("ProcessInstanceId",processInstanceId);
		xmlGenerator.writeElement("Status",status);
		xmlGenerator.writeElement("ProcessDefId",String.valueOf(processDefId));
		xmlGenerator.writeElement("ImportDataId",String.valueOf(importDataId));
		xmlGenerator.writeElement("Code",String.valueOf(code));
		xmlGenerator.writeElement("Message",message);
		xmlGenerator.writeElement("ColumnString",columnString);
		xmlGenerator.writeEndCall("WFMoveRowToHistoryTable");
		return xmlGenerator.getXml();
	}

	/**
	 * Delegates with a null ShowAllWorkItemsFlag, which is still passed to writeElement.
	 */
	public static StringBuffer WFSearchWorkitems(String engineName, String sessionId, int processDefId, String filterString, int activityId, boolean bUserDefVarFlag, boolean ExcludeExitWorkitems)
	{
		return WFSearchWorkitems(engineName, sessionId, processDefId, filterString, activityId, bUserDefVarFlag,ExcludeExitWorkitems, null);
	}

	/**
	 * processDefId and activityId are ints written as text. State is fixed at "2".
	 * ExcludeExitWorkitems then UserDefVarFlag follow, each "Y" only when true.
	 * ShowAllWorkItemsFlag is always written last, whatever its value.
	 */
	public static StringBuffer WFSearchWorkitems(String engineName, String sessionId, int processDefId, String filterString, int activityId, boolean bUserDefVarFlag, boolean ExcludeExitWorkitems,String ShowAllWorkItemsFlag)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WMSearchWorkItems");
		xmlGenerator.writeElement("Option","WMSearchWorkItems");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("ProcessDefinitionID",String.valueOf(processDefId));
		xmlGenerator.writeElement("ActivityId",String.valueOf(activityId));
		xmlGenerator.writeElement("Filter",filterString);
		xmlGenerator.writeElement("State","2");
		if(ExcludeExitWorkitems)
		{
			xmlGenerator.writeElement("ExcludeExitWorkitems","Y");
		}
		if(bUserDefVarFlag)
		{
			xmlGenerator.writeElement("UserDefVarFlag","Y");
		}
		xmlGenerator.writeElement("ShowAllWorkItemsFlag",ShowAllWorkItemsFlag);
		xmlGenerator.writeEndCall("WMSearchWorkItems");
		return xmlGenerator.getXml();
	}

	/**
	 * Delegates with a null strBatchComplete.
	 */
	public static StringBuffer WFCompleteWithSet(String engineName, String sessionId, boolean completeAlso, String noOfRecordsToComplete, String processInstancesStr, boolean SynchronousRouting)
	{
		return WFCompleteWithSet(engineName, sessionId, completeAlso, noOfRecordsToComplete, processInstancesStr, SynchronousRouting, null);
	}

	/**
	 * CompleteAlso is always written, "Y" or "N", before the optional SynchronousRouting.
	 * ProcessInstances and BatchComplete then follow as given.
	 */
	public static StringBuffer WFCompleteWithSet(String engineName, String sessionId, boolean completeAlso, String noOfRecordsToComplete, String processInstancesStr, boolean SynchronousRouting, String strBatchComplete)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFCompleteWithSet");
		xmlGenerator.writeElement("Option","WFCompleteWithSet");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("NoOfRecordsToComplete",noOfRecordsToComplete);
		xmlGenerator.writeElement("CompleteAlso",completeAlso ? "Y" : "N");
		if(SynchronousRouting)
			xmlGenerator.writeElement("SynchronousRouting","Y");

		xmlGenerator.writeElement("ProcessInstances",processInstancesStr);
		xmlGenerator.writeElement("BatchComplete",strBatchComplete);

		xmlGenerator.writeEndCall("WFCompleteWithSet");
		return xmlGenerator.getXml();
	}

	/**
	 * Five-argument form: cabinetName goes under CSName and columnStr under TableData.
	 */
	public static StringBuffer WFMoveDataToTable(String engineName, String sessionId, String cabinetName, String tableName, String columnStr)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFMoveDataToTable");
		xmlGenerator.writeElement("Option","WFMoveDataToTable");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeElement("TableName",tableName);
		xmlGenerator.writeElement("TableData",columnStr);
		xmlGenerator.writeEndCall("WFMoveDataToTable");
		return xmlGenerator.getXml();
	}

	/**
	 * Adds no CSName. The two booleans become LastRecord and RejectFile as "Y" or "N", and the
	 * ints noOfRecords and activityId are written as decimal text.
	 */
	public static StringBuffer WFMoveDataToTable(String engineName, String sessionId, String tableName, String columnStr, String processDefId, String fileName, String CurrentRecordNo, String fileIndex, String fileType, String recordData, boolean lastRecord, boolean rejectFile, int noOfRecords, int activityId)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFMoveDataToTable");
		xmlGenerator.writeElement("Option","WFMoveDataToTable");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("TableName",tableName);
		xmlGenerator.writeElement("TableData",columnStr);
		xmlGenerator.writeElement("ProcessDefId",processDefId);
		xmlGenerator.writeElement("FileName",fileName);
		xmlGenerator.writeElement("CurrentRecordNo",CurrentRecordNo);
		xmlGenerator.writeElement("FileIndex",fileIndex);
		xmlGenerator.writeElement("FileType",fileType);
		xmlGenerator.writeElement("Record",recordData);
		xmlGenerator.writeElement("LastRecord", lastRecord ? "Y" : "N");
		xmlGenerator.writeElement("RejectFile", rejectFile ? "Y" : "N");
		xmlGenerator.writeElement("NoOfRecords",String.valueOf(noOfRecords));
		xmlGenerator.writeElement("ActivityId",String.valueOf(activityId));
		xmlGenerator.writeEndCall("WFMoveDataToTable");
		return xmlGenerator.getXml();
	}

	/**
	 * Several element names start in lower case (processDefId, mainCode, subject); they are sent
	 * exactly as written. ServiceId goes under ServiceID.
	 */
	public static StringBuffer WFMoveFailedDataToTable(String EngineName, String SessionId, String CSName, String ProcessDefId, String ObjectName, String Data_1, String Data_2, String ServiceType, String ServiceId, String ServiceName, String mainCode, String subject)
	{
        XMLGenerator xmlGenerator = new XMLGenerator();
        xmlGenerator.createXMLHeader(1.0F);
        xmlGenerator.writeBeginCall("WFMoveFailedDataToTable");
        xmlGenerator.writeElement("Option", "WFMoveFailedDataToTable");
        xmlGenerator.writeElement("EngineName", EngineName);
        xmlGenerator.writeElement("SessionId", SessionId);
        xmlGenerator.writeElement("CSName", CSName);
        xmlGenerator.writeElement("processDefId", ProcessDefId);
        xmlGenerator.writeElement("ObjectName", ObjectName);
        xmlGenerator.writeElement("Data_1", Data_1);
        xmlGenerator.writeElement("Data_2", Data_2);
        xmlGenerator.writeElement("ServiceType", ServiceType);
        xmlGenerator.writeElement("ServiceID", ServiceId);
        xmlGenerator.writeElement("ServiceName", ServiceName);
        xmlGenerator.writeElement("mainCode", mainCode);
        xmlGenerator.writeElement("subject", subject);
        xmlGenerator.writeEndCall("WFMoveFailedDataToTable");
        return xmlGenerator.getXml();
	}

	/**
	 * RejectFile is written before NoOfRecords, although the parameters come in the order
	 * noOfRecords, mode, rejectFile. duplicationCheckRequired becomes "Y" or "N".
	 */
	public static StringBuffer WFSetStatusForFile(String engineName, String sessionId, String tableName, String fileIndex, String fileName, String fileType, String status, String noOfRecords, String mode, String rejectFile, String message, String setEndTime, boolean duplicationCheckRequired, String processDefId, String activityId)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFSetStatusForFile");
		xmlGenerator.writeElement("Option","WFSetStatusForFile");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("TableName",tableName);
		xmlGenerator.writeElement("FileIndex",fileIndex);
		xmlGenerator.writeElement("FileName",fileName);
		xmlGenerator.writeElement("FileType",fileType);
		xmlGenerator.writeElement("Status",status);
		xmlGenerator.writeElement("RejectFile",rejectFile);
		xmlGenerator.writeElement("NoOfRecords",noOfRecords);
		xmlGenerator.writeElement("Mode",mode);
		xmlGenerator.writeElement("Message",message);
		xmlGenerator.writeElement("SetEndTime",setEndTime);
		xmlGenerator.writeElement("DuplicationCheckRequired", duplicationCheckRequired ? "Y" : "N");
		xmlGenerator.writeElement("ProcessDefId",processDefId);
		xmlGenerator.writeElement("ActivityId",activityId);
		xmlGenerator.writeEndCall("WFSetStatusForFile");
		return xmlGenerator.getXml();
	}

	/**
	 * cabinetName is sent under CSName; the request has no optional elements.
	 */
	public static StringBuffer WFIsSessionValid(String engineName, String sessionId, String cabinetName)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFIsSessionValid");
		xmlGenerator.writeElement("Option","WFIsSessionValid");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeEndCall("WFIsSessionValid");
		return xmlGenerator.getXml();
	}

	/*
	 * Static helpers that each build one XML request document for a named workflow
	 * or document-management call.
	 */
	
	public static StringBuffer WFGetExportPurgeCriteria(String engineName, String sessionId, String objectName, String iProcessDefId)
	{
		// objectName goes under ObjectName and iProcessDefId, a String, under ProcessDefId.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/

		xmlGen.createXMLHeader(1.0F);

		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/		
		xmlGen.writeBeginCall("WFGetExportPurgeCriteria");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFGetExportPurgeCriteria");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ObjectName", objectName);
		xmlGen.writeElement("ProcessDefId", iProcessDefId);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFGetExportPurgeCriteria");	
		
		return xmlGen.getXml();
	}

	public static StringBuffer WFGetExportCabinetInfo(String engineName, String sessionId) {
		
		// Carries only the engine name and the session id.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/

		xmlGen.createXMLHeader(1.0F);
		
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/		
		xmlGen.writeBeginCall("WFGetExportCabinetInfo");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFGetExportCabinetInfo");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFGetExportCabinetInfo");	
		
		return xmlGen.getXml();
	}
	/**
	 * No XML header. refrenceFlag is written under RefrenceFlag, spelled as in the code.
	 */
	public static StringBuffer NGODeleteDocumentExt(String cabinetName, String userDBId, String documentId, String refrenceFlag)
	{
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("NGODeleteDocumentExt");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODeleteDocumentExt");
		xmlGen.writeElement("CabinetName", cabinetName);		
		xmlGen.writeElement("UserDBId", userDBId);
		// The documentId argument is sent as the Documents element.
		xmlGen.writeElement("Documents", documentId);			
		xmlGen.writeElement("RefrenceFlag", refrenceFlag);

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteDocumentExt");	
		
		return xmlGen.getXml();
	} 
	
	/**
	 * Same as the four-argument form, plus DeleteFromIS as the last element.
	 */
	public static StringBuffer NGODeleteDocumentExt(String cabinetName, String userDBId, String documentId, String refrenceFlag,String deleteFromIS)
	{
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("NGODeleteDocumentExt");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODeleteDocumentExt");
		xmlGen.writeElement("CabinetName", cabinetName);		
		xmlGen.writeElement("UserDBId", userDBId);
		xmlGen.writeElement("Documents", documentId);			
		xmlGen.writeElement("RefrenceFlag", refrenceFlag);
		xmlGen.writeElement("DeleteFromIS", deleteFromIS);

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteDocumentExt");	
		
		return xmlGen.getXml();
	} 
	
	public static StringBuffer WFCheckPurgeUserSession (String engineName, String sessionId, String CSName) {
		// No XML header. CSName is written after the session id.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/		
		xmlGen.writeBeginCall("WFCheckPurgeUserSession");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFCheckPurgeUserSession");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("CSName", CSName);

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFCheckPurgeUserSession");	
		
		return xmlGen.getXml();
	}
	
	public static StringBuffer NGODeleteFolder(String engineName, String sessionId, String folderIndex, String parentFolderIndex)
	{
		// No XML header. ReferenceFlag, CheckOutFlag, LockFlag and LogGeneration are all fixed at
		// "Y".
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("NGODeleteFolder");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODeleteFolder");
		xmlGen.writeElement("CabinetName", engineName);		
		xmlGen.writeElement("UserDBId", sessionId);
		xmlGen.writeElement("FolderIndex", folderIndex);			
		xmlGen.writeElement("ParentFolderIndex", parentFolderIndex);
		xmlGen.writeElement("ReferenceFlag", "Y");
		xmlGen.writeElement("CheckOutFlag", "Y");
		xmlGen.writeElement("LockFlag", "Y");
		xmlGen.writeElement("LogGeneration","Y");

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteFolder");	
		
		return xmlGen.getXml();
	} 
	
	public static StringBuffer NGODeleteFolder(String engineName, String sessionId, String folderIndex, String parentFolderIndex,String deleteFromIS)
	{
		// DeleteFromIS is written before the four fixed "Y" flags.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("NGODeleteFolder");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODeleteFolder");
		xmlGen.writeElement("CabinetName", engineName);		
		xmlGen.writeElement("UserDBId", sessionId);
		xmlGen.writeElement("FolderIndex", folderIndex);			
		xmlGen.writeElement("ParentFolderIndex", parentFolderIndex);
		xmlGen.writeElement("DeleteFromIS", deleteFromIS);
		xmlGen.writeElement("ReferenceFlag", "Y");
		xmlGen.writeElement("CheckOutFlag", "Y");
		xmlGen.writeElement("LockFlag", "Y");
		xmlGen.writeElement("LogGeneration","Y");

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteFolder");	
		
		return xmlGen.getXml();
	} 

	public static StringBuffer NGODisconnectCabinet(String engineName, String sessionId) {
		// The call element is NGODisconnectCabinet_Input while the Option reads
		// NGODisconnectCabinet.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/

		xmlGen.createXMLHeader(1.0F);

		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/		
		xmlGen.writeBeginCall("NGODisconnectCabinet_Input");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODisconnectCabinet");
		xmlGen.writeElement("CabinetName",engineName);
		xmlGen.writeElement("UserDBId", sessionId);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODisconnectCabinet_Input");	
		
		return xmlGen.getXml();
	}

	public static StringBuffer WFCheckLastExportFileExistence(String engineName,
			String sessionId, String processDefId, String activityId, String exportTable,
			String fileName, String fieldName, String finalExportLocation, String opType) {
		// FinalExportLocation is written last, after OperationType, although its parameter comes
		// before opType.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/

		xmlGen.createXMLHeader(1.0F);
		
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/		
		xmlGen.writeBeginCall("WFCheckLastExportFileExistence");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFCheckLastExportFileExistence");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessDefId", processDefId);
		xmlGen.writeElement("ActivityId", activityId);
		xmlGen.writeElement("ExportTable", exportTable);
		xmlGen.writeElement("ExportFileName",fileName);
		xmlGen.writeElement("FieldName", fieldName);
		xmlGen.writeElement("OperationType", opType);
		xmlGen.writeElement("FinalExportLocation", finalExportLocation);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFCheckLastExportFileExistence");
		
		return xmlGen.getXml();
	}


	/**
	 * The call element is RegisterService_Input. The request carries LicenseKey and no PSId or
	 * ProcessDefId, and PSType is fixed at "P".
	 */
	public static StringBuffer RegisterPS(String omniCabinet, String omniPSName, String csSessionId, String applicationType, String LicenceKey) {
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		//GENERATE XML HEADER
		/*--------------------------------------------*/		
		
		xmlGen.createXMLHeader(1.0F);
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("RegisterService_Input");

		/*--------------------------------------------*/
		// SET XML ELEMENTS
		/*--------------------------------------------*/
		
		xmlGen.writeElement("Option", "RegisterService");
		xmlGen.writeElement("EngineName", omniCabinet);
		xmlGen.writeElement("PSName", omniPSName);
		xmlGen.writeElement("PSType", "P");
		xmlGen.writeElement("SessionId", csSessionId);
		xmlGen.writeElement("Data", applicationType);
		xmlGen.writeElement("LicenseKey", LicenceKey);

		/*--------------------------------------------*/
		// XML SET END TAG
		/*--------------------------------------------*/

		xmlGen.writeEndCall("RegisterService_Input");

		return xmlGen.getXml();

	}
		
	/**
	 * workItemId is an int written as decimal text; UserDefVarFlag "Y" is optional.
	 */
	public static StringBuffer WFGetWorkItemDataExt(String omniCabinet, String csSessionId, String processInstanceId, int workItemId, boolean userDefVarFlag){
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		xmlGen.writeBeginCall("WFGetWorkitemDataExt");
		
		xmlGen.writeElement("Option", "WFGetWorkitemDataExt");
		xmlGen.writeElement("EngineName", omniCabinet);
		xmlGen.writeElement("SessionId", csSessionId);
		xmlGen.writeElement("ProcessInstanceId", processInstanceId);
		xmlGen.writeElement("WorkItemId", String.valueOf(workItemId));
		
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetWorkitemDataExt");

		return xmlGen.getXml();
	}
	
	/**
	 * The int ids are written as decimal text; omniUserId goes under SessionId.
	 */
	public static StringBuffer WFGetSearchCriteria(String omniCabinet, String omniUserId, int processDefinitionId, int activityId) {
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();

		xmlGen.createXMLHeader(1.0F);
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/
		xmlGen.writeBeginCall("WFGetSearchCriteria");
		
		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFGetSearchCriteria");
		xmlGen.writeElement("EngineName",omniCabinet);
		xmlGen.writeElement("SessionId", omniUserId);
		xmlGen.writeElement("ProcessDefId", String.valueOf(processDefinitionId));
		xmlGen.writeElement("ActivityId", String.valueOf(activityId));

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/
		xmlGen.writeEndCall("WFGetSearchCriteria");	
		
		return xmlGen.getXml();

	}

	/**
	 * activityType is an int written as text. processName goes under ProcessName, and
	 * UserDefVarFlag "Y" is optional.
	 */
	public static StringBuffer WFGetProcessVariables(String omniCabinet, String omniUserId, int processDefinitionId, String processName, int activityType, boolean userDefVarFlag) {
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/
		xmlGen.writeBeginCall("WFGetProcessVariables");
		
		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFGetProcessVariables");
		xmlGen.writeElement("EngineName",omniCabinet);
		xmlGen.writeElement("SessionId", omniUserId);
		xmlGen.writeElement("ProcessDefinitionId", String.valueOf(processDefinitionId));
		xmlGen.writeElement("ProcessName", processName);
		xmlGen.writeElement("ActivityType", String.valueOf(activityType));
		
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetProcessVariables");
		
		return xmlGen.getXml();

	}
	/**
	 * The session id is the first argument. previousActivityname goes under ActivityName and
	 * previousActivityID under TargetActivityId.
	 */
	public static StringBuffer WFSplitWorkitemOnEvent(String sessionId, String omniCabinet, int processDefinitionId, String previousActivityname,
			int previousActivityID, String processInstanceId, int workItemId ) {
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/
		xmlGen.writeBeginCall("WFSplitWorkitemOnEvent");
		
		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFSplitWorkitemOnEvent");
		xmlGen.writeElement("EngineName",omniCabinet);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessDefId", String.valueOf(processDefinitionId));
		xmlGen.writeElement("ActivityName", previousActivityname);
		xmlGen.writeElement("TargetActivityId", String.valueOf(previousActivityID));
		xmlGen.writeElement("ProcessInstanceId", processInstanceId);
		xmlGen.writeElement("WorkItemId", String.valueOf(workItemId));
		
		xmlGen.writeEndCall("WFSplitWorkitemOnEvent");
		
		return xmlGen.getXml();

	}

	/**
	 * filterXML goes through writeXML after QueueId, so it must be a complete fragment.
	 * UserDefVarFlag "Y", when requested, is written last.
	 */
	public static StringBuffer WFFetchWorkList(String sessionID,
			String omniCabinet, int queueId,String filterXML,
			boolean userDefVarFlag, String sortingOrder, String orderBy, String noOfRecords,
			String lastValue, String lastProcessInstance,String lastWorkItem) {
		/*-----------------------------*/
		// GENERATE XML HEADER
		/*-----------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		/*-----------------------------*/
		// XML SET BEGIN TAG
		/*-----------------------------*/
		xmlGen.writeBeginCall("WMFetchWorkList");
		
		/*-----------------------------*/
		// SET XML ELEMENTS
		/*-----------------------------*/
		
		xmlGen.writeElement("Option", "WMFetchWorkList");
		xmlGen.writeElement("EngineName",omniCabinet);
		xmlGen.writeElement("SessionId", sessionID);
		xmlGen.writeElement("QueueId", String.valueOf(queueId));
		xmlGen.writeXML(filterXML);
		xmlGen.writeElement("SortOrder", sortingOrder);
		xmlGen.writeElement("OrderBy", orderBy);
		xmlGen.writeElement("NoOfRecordsToFetch",noOfRecords);
		xmlGen.writeElement("LastValue", lastValue);
		xmlGen.writeElement("LastProcessInstance", lastProcessInstance);
		xmlGen.writeElement("LastWorkItem", lastWorkItem);
		
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WMFetchWorkList");
		
		return xmlGen.getXml();
	}

	/**
	 * sourceUser and TargetUser are written in that order, followed by Comments.
	 */
	public static StringBuffer WMReassignWorkItem(String engineName,
			String sessionId, String processInstanceID, String workItemID,
			String sourceUser, String TargetUser, String Comments) {
		/*-----------------------------*/
		// GENERATE XML HEADER
		/*-----------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		/*-----------------------------*/
		// XML SET BEGIN TAG
		/*-----------------------------*/
		xmlGen.writeBeginCall("WMReassignWorkItem");
		
		/*-----------------------------*/
		// SET XML ELEMENTS
		/*-----------------------------*/
		
		xmlGen.writeElement("Option", "WMReassignWorkItem");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessInstanceId", processInstanceID);
		xmlGen.writeElement("WorkItemId", workItemID);
		xmlGen.writeElement("SourceUser",sourceUser);
		xmlGen.writeElement("TargetUser", TargetUser);
		xmlGen.writeElement("Comments", Comments);
		
		xmlGen.writeEndCall("WMReassignWorkItem");
		
		return xmlGen.getXml();
	}

	/**
	 * The call is WFDeleteWorkItem, and the workItemID argument is written under
	 * ProcessInstanceId.
	 */
	public static StringBuffer WMDeleteWorkItem(String engineName,String sessionId, String workItemID ) {
		
		/*-----------------------------*/
		// GENERATE XML HEADER
		/*-----------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		/*-----------------------------*/
		// XML SET BEGIN TAG
		/*-----------------------------*/
		xmlGen.writeBeginCall("WFDeleteWorkItem");
		
		/*-----------------------------*/
		// SET XML ELEMENTS
		/*-----------------------------*/
		
		xmlGen.writeElement("Option", "WFDeleteWorkItem");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessInstanceId", workItemID);		

		xmlGen.writeEndCall("WFDeleteWorkItem");
		
		return xmlGen.getXml();
	}

	/**
	 * Each argument becomes one element in parameter order, with no optional elements.
	 */
	public static StringBuffer WMGetQueueList(String engineName,
			String sessionId, String queueAssociation, String sortOrder,
			String orderBy, String NoOfRecordsToFetch, String lastValue,
			String lastIndex) {
		/*-----------------------------*/
		// GENERATE XML HEADER
		/*-----------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		/*-----------------------------*/
		// XML SET BEGIN TAG
		/*-----------------------------*/
		xmlGen.writeBeginCall("WMGetQueueList");
		
		/*-----------------------------*/
		// SET XML ELEMENTS
		/*-----------------------------*/
		
		xmlGen.writeElement("Option", "WMGetQueueList");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("QueueAssociation", queueAssociation);
		xmlGen.writeElement("SortOrder", sortOrder);
		xmlGen.writeElement("OrderBy",orderBy);
		xmlGen.writeElement("NoOfRecordsToFetch",NoOfRecordsToFetch);
		xmlGen.writeElement("LastValue", lastValue);
		xmlGen.writeElement("LastIndex", lastIndex);
		
		xmlGen.writeEndCall("WMGetQueueList");
		
		return xmlGen.getXml();
		
	}

	/**
	 * The boolean process adds OmniService "Y", and workstageId is written under WorkitemId.
	 */
	public static StringBuffer WFGetRandomNumberForSampling(String engineName, String sessionId, String processDefinitionId, String activityId, String ruleId, String AuditPercent, String ProcessInstanceId, String workstageId, boolean process)
	{
		/*-----------------------------*/
		// GENERATE XML HEADER
		/*-----------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		
		/*-----------------------------*/
		// XML SET BEGIN TAG
		/*-----------------------------*/
		xmlGen.writeBeginCall("WFGetRandomNumberForSampling");
		
		/*-----------------------------*/
		// SET XML ELEMENTS
		/*-----------------------------*/
		
		xmlGen.writeElement("Option", "WFGetRandomNumberForSampling");
		xmlGen.writeElement("EngineName", engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessDefId", processDefinitionId);
		xmlGen.writeElement("ActivityId", activityId);
		xmlGen.writeElement("RuleId", ruleId);
		xmlGen.writeElement("AuditPercent", AuditPercent);
		xmlGen.writeElement("ProcessInstanceId", ProcessInstanceId);
		xmlGen.writeElement("WorkitemId", workstageId);
		
		if(process)
			xmlGen.writeElement("OmniService", "Y");
		
		xmlGen.writeEndCall("WFGetRandomNumberForSampling");
				
		return xmlGen.getXml();
	}

	
	/**
	 * Builds WMGetWorkItemAttributeValue; attrName goes under Name, after the ID-suffixed instance
	 * and workitem elements.
	 */
	public static StringBuffer WFFetchWorkitemAttributeValue(String engineName, String sessionId, String processInstanceId, String workItemId, String attrName)
	{
		XMLGenerator gen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/
		
		gen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/
		
		gen.writeBeginCall("WMGetWorkItemAttributeValue");
		
		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/
		
		gen.writeElement("Option", "WMGetWorkItemAttributeValue");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);
		gen.writeElement("ProcessInstanceID", processInstanceId);
		gen.writeElement("WorkItemID", workItemId);
		gen.writeElement("Name", attrName);
		
		gen.writeEndCall("WMGetWorkItemAttributeValue");	
		
		return gen.getXml();
	}
	/**
	 * processDefId and libId are ints written as text, and the fifth argument is written under its
	 * element as given. process adds OmniService "Y".
	 */
	public static StringBuffer WFGetDocLibraryInfo(String engineName, String sessionId, int processDefId, int libId, String sharePointInfoAlso, boolean process)
	{
		
		XMLGenerator gen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/
		
		gen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/
		
		gen.writeBeginCall("WFGetDocLibraryInfo");
		
		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/
		gen.writeElement("Option", "WFGetDocLibraryInfo");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);
		gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		gen.writeElement("LibraryId", String.valueOf(libId));
		gen.writeElement("SharePointInfoAlso", sharePointInfoAlso);
		
		if(process)
		gen.writeElement("OmniService", "Y");
		
		gen.writeEndCall("WFGetDocLibraryInfo");	
		
		return gen.getXml();
	
	}
	/**
	 * Carries the engine, the session and the optional OmniService only.
	 */
	public static StringBuffer WFGetLibraryAssociation(String engineName, String sessionId, boolean process)
	{
		
		XMLGenerator gen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/
		
		gen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/
		
		gen.writeBeginCall("WFGetLibraryAssociation");
		
		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/
		
		gen.writeElement("Option", "WFGetLibraryAssociation");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);

		
		if(process)
		gen.writeElement("OmniService", "Y");
		
		gen.writeEndCall("WFGetLibraryAssociation");	
		
		return gen.getXml();
	
	}
	/**
	 * First builds an inner buffer of URL, DocumentLibraryName, DomainName and ServiceUrl by plain
	 * concatenation, with no escaping, so a null becomes "null". That text is then passed to
	 * writeElement as the DocumentLibraryInfo value. processDefId and libId are written as decimal
	 * text.
	 */
	public static StringBuffer WFAddFolder(String engineName, String sessionId, String parentFolderIndex, String folderName, String dmsUserName, String dmspassword ,int processDefId, int libId, String url, String documentLibraryName, String domainName, String serviceUrl)
	{
		
		// 500 is only the starting capacity; the buffer grows if the four values are longer.
		StringBuffer sb = new StringBuffer(500);
		
		sb.append("<URL>" + url + "</URL>");
		sb.append("<DocumentLibraryName>" + documentLibraryName + "</DocumentLibraryName>");
		sb.append("<DomainName>" + domainName + "</DomainName>");
		sb.append("<ServiceUrl>" + serviceUrl + "</ServiceUrl>");
		
		XMLGenerator gen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/
		
		gen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/
		
		gen.writeBeginCall("WFAddFolder");
		
		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/
		gen.writeElement("Option", "WFAddFolder");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);
		gen.writeElement("ParentFolderIndex", parentFolderIndex);
		gen.writeElement("FolderName", folderName);
		gen.writeElement("DMSUserName", dmsUserName);
		gen.writeElement("DMSPassword", dmspassword);
		gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		gen.writeElement("LibraryId", String.valueOf(libId));
		// The inner buffer's text is handed to writeElement as a single value; how its markup is
		// treated is decided by writeElement.
		gen.writeElement("DocumentLibraryInfo", sb.toString());
		
		gen.writeEndCall("WFAddFolder");	
		
		return gen.getXml();
	
	}
	
	/**
	 * Carries only the engine and the session id.
	 */
	public static StringBuffer WFGetUnderlyingdDMS(String engineName, String sessionId)
	{
		
		XMLGenerator gen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/
		
		gen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/
		
		gen.writeBeginCall("WFGetUnderlyingdDMS");
		
		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/
		
		gen.writeElement("Option", "WFGetUnderlyingdDMS");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);

		 
	/*--------------------------------------*/
	// 	  XML SET END TAG
	/*--------------------------------------*/
		
		gen.writeEndCall("WFGetUnderlyingdDMS");	
		
		return gen.getXml();
	
	}
	/**
	 * DMS credentials go in as plain element text, after FolderGuid and ProcessDefId.
	 */
	public static StringBuffer WFGetDocumentList(String engineName, String sessionId, String folderGuid, int processDefId, String userName, String password)
	{
		
		XMLGenerator gen = new XMLGenerator();

/**---------------------------------*/
// CREATE XML HEADER
/**---------------------------------*/		
		gen.createXMLHeader(1.0F);	

/**---------------------------------*/
// XML SET BEGIN TAG
/**---------------------------------*/		
		gen.writeBeginCall("WFGetDocumentList");

/**---------------------------------*/
// SET XML ELEMENTS
/**---------------------------------*/		
		gen.writeElement("Option", "WFGetDocumentList");
		gen.writeElement("EngineName", engineName);
		gen.writeElement("SessionId", sessionId);
		gen.writeElement("FolderGuid", folderGuid);
		gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		gen.writeElement("DMSUserName", userName);
		gen.writeElement("DMSPassword", password);
	
		gen.writeEndCall("WFGetDocumentList");
		
		return gen.getXml();
	}
	
	/**
	 * Both ids are ints written as decimal text.
	 */
	public static StringBuffer WFGetSharePointDataMapping(String engineName, String sessionId, int processDefId, int activityId) 
	{
		XMLGenerator xmlGen = new XMLGenerator();
		
		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/		
	    
		xmlGen.createXMLHeader(1.0F);
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/	
		
		xmlGen.writeBeginCall("WFGetSharePointDataMapping");

		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/	
		
		xmlGen.writeElement("Option", "WFGetSharePointDataMapping");
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("ProcessDefId", String.valueOf(processDefId));
		xmlGen.writeElement("ActivityId", String.valueOf(activityId));

		xmlGen.writeEndCall("WFGetSharePointDataMapping");	
		
		return xmlGen.getXml();
	}
	/**
	 * omniCabinetName goes under EngineName; metaDataApiInput is written under MetaDataAPIInput
	 * through writeElement.
	 */
	public static StringBuffer WFUpdateDocumentMetaData(String omniCabinetName, String sessionId, String dmsUserName, String dmsPassword, String serviceUrl, String domainName, String metaDataApiInput)
 	{
		XMLGenerator xmlGen = new XMLGenerator();

		/**---------------------------------*/
		// CREATE XML HEADER
		/**---------------------------------*/		
		
		xmlGen.createXMLHeader(1.0F);
		
		
		/**---------------------------------*/
		// XML SET BEGIN TAG
		/**---------------------------------*/	
		
		xmlGen.writeBeginCall("WFUpdateDocumentMetaData");

		/**---------------------------------*/
		// SET XML ELEMENTS
		/**---------------------------------*/	
		
		xmlGen.writeElement("Option", "WFUpdateDocumentMetaData");
		xmlGen.writeElement("EngineName",omniCabinetName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("DMSUserName", dmsUserName);
		xmlGen.writeElement("DMSPassword", dmsPassword);
		xmlGen.writeElement("ServiceUrl", serviceUrl);
		xmlGen.writeElement("DomainName", domainName);
		xmlGen.writeElement("MetaDataAPIInput", metaDataApiInput);
		xmlGen.writeEndCall("WFUpdateDocumentMetaData");	
		
		return xmlGen.getXml();
	}
	/**
	 * processName is written under CSName. QueueId is always written, and UserDefVarFlag "Y" is
	 * optional and last.
	 */
	public static StringBuffer WFGetNextWorkitemforSharepoint(String omniCabinet, String omniUserId, String processName, boolean userDefVarFlag, int queueId)
	{
		/*------------------------------------------*/
		// GENERATE XML HEADER
		/*------------------------------------------*/
		XMLGenerator xmlGen = new XMLGenerator();
		
		xmlGen.createXMLHeader(1.0F);
		/*------------------------------------------*/
		// XML SET BEGIN TAG
		/*------------------------------------------*/
		xmlGen.writeBeginCall("WFGetNextWorkitemforSharepoint");
		
		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "WFGetNextWorkitemforSharepoint");
		xmlGen.writeElement("EngineName",omniCabinet);
		xmlGen.writeElement("SessionId", omniUserId);
		xmlGen.writeElement("CSName", processName);
		xmlGen.writeElement("QueueId", String.valueOf(queueId));
		
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetNextWorkitemforSharepoint");
		
		return xmlGen.getXml();

	} 

	// Static helpers that build request XML strings for workflow service calls, such as queue,
	// task, case summary and process registration requests.
	/*
	 * This function is used to add a new queue properties
	 * @O Input XML For WMAddQueue 
	 * 		
	 * @O Input Parameter Passed: 
	 * EngineName
	 * SessionId			
	 * zipBuffer
	 * RightFlag				
	 * ActionComments			
	 * QueueName				
	 * Description				
	 * QueueType				
	 * FilterOption			
	 * QueueFilter				
	 * FilterValue				
	 * OrderBy					
	 * OrderByName				
	 * SortOrder				
	 * AllowReassignment		
	 * QProcessName			
	 * StreamList				
	 * UserList				
	 * GroupList	
	 */
	@SuppressWarnings("null")
	public static StringBuffer WMAddQueue(String engineName, String sessionId, String ZipBuffer, String RightFlag, String ActionComments,
			String QueueName,String Description,String QueueType,String FilterOption,String QueueFilter,String FilterValue,
			String OrderBy,String OrderByName,String SortOrder,String AllowReassignment,String QProcessName,String StreamList,
			String UserList,String GroupList){
		// Each of the nineteen arguments becomes one element in parameter order; there are no
		// flags and no optional elements.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WMAddQueue");
		socketXml.writeElement("Option", "WMAddQueue");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionId",sessionId);
		socketXml.writeElement("ZipBuffer",ZipBuffer);
		socketXml.writeElement("RightFlag",RightFlag);
		socketXml.writeElement("ActionComments",ActionComments);
		socketXml.writeElement("QueueName",QueueName);
		socketXml.writeElement("Description",Description);
		socketXml.writeElement("QueueType",QueueType);
		socketXml.writeElement("FilterOption",FilterOption);
		socketXml.writeElement("QueueFilter",QueueFilter);
		socketXml.writeElement("FilterValue",FilterValue);
		socketXml.writeElement("OrderBy",OrderBy);
		socketXml.writeElement("OrderByName",OrderByName);
		socketXml.writeElement("SortOrder",SortOrder);
		socketXml.writeElement("AllowReassignment",AllowReassignment);
		socketXml.writeElement("QProcessName",QProcessName);
		socketXml.writeElement("StreamList",StreamList);
		socketXml.writeElement("UserList",UserList);
		socketXml.writeElement("GroupList",GroupList);
		socketXml.writeEndCall("WMAddQueue");

		return socketXml.getXml();
	}
	
	/**
	 * ObjectType is written before ObjectName, the reverse of the parameter order.
	 */
	public static StringBuffer WFGetIdforName(String pEngineName, String pSessionId, String pObjectName, String pObjectType)
	{
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0f);

		generator.writeBeginCall("WFGetIdforName");

		generator.writeElement("Option", "WFGetIdforName");

		generator.writeElement("EngineName", pEngineName);
		generator.writeElement("SessionId", pSessionId);
		generator.writeElement("ObjectType", pObjectType);
		generator.writeElement("ObjectName", pObjectName);

		generator.writeEndCall("WFGetIdforName");

		return generator.getXml();

	}
	
	/*
	 * This function is used to get check status of last export file
	 * @O Input XML for WFCheckLastExportFileExistence 
	 * 		
	 * @O Input Parameter Passed: 
	 * EngineName
	 * SessionId
	 * ProcessDefId		
	 * ActivityId
	 * ExportTable				
	 * ExportFileName				
	 * FieldName
	 * OperationType				
	 */
	
	public static StringBuffer WFCheckLastExportFileExistence(String engineName, String sessionId, String processDefId, String activityId, String exportTable,
			String fileName,String fieldName,String opType) {
		// Eight-argument form: same as the nine-argument one above, without FinalExportLocation.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFCheckLastExportFileExistence");
		socketXml.writeElement("Option", "WFCheckLastExportFileExistence");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionId",sessionId);
		socketXml.writeElement("ProcessDefId",processDefId);
		socketXml.writeElement("ActivityId",activityId);
		socketXml.writeElement("ExportTable",exportTable);
		socketXml.writeElement("ExportFileName",fileName);
		socketXml.writeElement("FieldName",fieldName);
		socketXml.writeElement("OperationType",opType);
		socketXml.writeEndCall("WFCheckLastExportFileExistence");

		return socketXml.getXml();
	}

	/**
	 * This function is used to build the request to register PS
	 * @Input Parameter Passed: 
	 * engine
	 * PSName
	 * processDefId
	 * csSessionId
	 * applicationType
	 * LicenceKey	 
	 * */
	public static StringBuffer RegisterPS(String engine,String PSName,Integer processDefId,String csSessionId,String applicationType,String sLicenseKey){
		
		// Passes an empty userLocale, so a Locale element is still written, with empty text.
		return RegisterPS(engine,PSName,processDefId,csSessionId,applicationType,sLicenseKey,"");		
	}
	
	/**
	 * processDefId.toString() throws NullPointerException when processDefId is null. Locale is the
	 * last element.
	 */
	public static StringBuffer RegisterPS(String engine,String PSName,Integer processDefId,String csSessionId,String applicationType,String sLicenseKey,String userLocale){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("RegisterService");
		socketXml.writeElement("Option","RegisterService");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("PSName",PSName);
		socketXml.writeElement("ProcessDefId",processDefId.toString());
		socketXml.writeElement("PSType","P");
		socketXml.writeElement("SessionId",csSessionId);
		socketXml.writeElement("Data",applicationType);
		socketXml.writeElement("LicenseKey",sLicenseKey);
		socketXml.writeElement("Locale", userLocale);
		socketXml.writeEndCall("RegisterService");

		return socketXml.getXml();
	}
	
	/**
	 * Same as the seven-argument form with BulkPS inserted just before Locale.
	 */
	public static StringBuffer RegisterPS(String engine,String PSName,Integer processDefId,String csSessionId,String applicationType,String sLicenseKey,String userLocale,String bulkps){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("RegisterService");
		socketXml.writeElement("Option","RegisterService");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("PSName",PSName);
		socketXml.writeElement("ProcessDefId",processDefId.toString());
		socketXml.writeElement("PSType","P");
		socketXml.writeElement("SessionId",csSessionId);
		socketXml.writeElement("Data",applicationType);
		socketXml.writeElement("LicenseKey",sLicenseKey);
		socketXml.writeElement("BulkPS", bulkps);
		socketXml.writeElement("Locale", userLocale);
		socketXml.writeEndCall("RegisterService");

		return socketXml.getXml();
	}

	/**
	 * This function is used to get the details of work item 
	 * @Input Parameter Passed: 
	 * engine
	 * sessionId
	 * processInstanceId
	 * workitemId	
	 * */
	
	public static StringBuffer GetWorkItemDataExt(String engine,String sessionId,String processInstanceId,String workitemId){
		// UserDefVarFlag and DataFlag are fixed at "N"; workitemId is a String here, not an int as
		// in WFGetWorkItemDataExt.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetWorkitemDataExt");
		socketXml.writeElement("Option","WFGetWorkitemDataExt");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("SessionId",sessionId);
		socketXml.writeElement("ProcessInstanceId",processInstanceId);
		socketXml.writeElement("WorkItemId",workitemId);
		socketXml.writeElement("UserDefVarFlag", "N");
		socketXml.writeElement("DataFlag", "N");				
		socketXml.writeEndCall("WFGetWorkitemDataExt");

		return socketXml.getXml();
	}	
	
	
	/** 
	 * Get parent WI information.
	 * @param strEngineName
	 * @param sessionId
	 * @param childProcessInstanceId
	 * @param childWorkItemId
	 * @param internalServiceFlag
	 * @return socketXml
	 */
	public static StringBuffer WFGetParentWIInfo(String strEngineName, String sessionId, String childProcessInstanceId, String childWorkItemId, 
			boolean internalServiceFlag)
	{
		// The child instance and workitem go under ProcessInstanceId and WorkItemId; OmniService
		// is optional.
		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFGetParentWIInfo");

		socketXml.writeElement("Option", "WFGetParentWIInfo");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", sessionId);

		socketXml.writeElement("ProcessInstanceId", childProcessInstanceId);

		socketXml.writeElement("WorkItemId", childWorkItemId);

		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

		socketXml.writeEndCall("WFGetParentWIInfo");
		return socketXml.getXml();
	}
	
	/**
	 * This function is used to check the status of the last upload file of a custom upload table
	 * */
	public static StringBuffer WFCheckLastUploadFileStatus(String engineName, String sessionId, String tableName){
		// The session id goes under SessionID with a capital D.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFCheckLastUploadFileStatus");
		socketXml.writeElement("Option", "WFCheckLastUploadFileStatus");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("TableName",tableName);
		socketXml.writeEndCall("WFCheckLastUploadFileStatus");

		return socketXml.getXml();
	}
	
	/**
	 * This function is used to move failed record to table
	 * */
	public static StringBuffer WFMoveFailRecordToTable(String engineName, String sessionId, String fileIndex, String recordNo, String record, String message){
		// Each argument becomes one element, with the session under SessionID.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFMoveFailRecordToTable");
		socketXml.writeElement("Option", "WFMoveFailRecordToTable");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("FileIndex",fileIndex);
		socketXml.writeElement("RecordNo",recordNo);
		socketXml.writeElement("Record",record);
		socketXml.writeElement("Message",message);
		socketXml.writeEndCall("WFMoveFailRecordToTable");

		return socketXml.getXml();
	}
	
	/**
	 * This function is used to upgrade a custom upload table
	 * */
	public static StringBuffer WFUpgradeCustomUploadTable(String engineName, String sessionId, String tableName, String upgradeHistoryTable){
		// upgradeHistoryTable is written as given under UpgradeHistoryTable.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFUpgradeCustomUploadTable");
		socketXml.writeElement("Option","WFUpgradeCustomUploadTable");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("TableName",tableName);
		socketXml.writeElement("UpgradeHistoryTable",upgradeHistoryTable);
		socketXml.writeEndCall("WFUpgradeCustomUploadTable");

		return socketXml.getXml();
	}
	
	/**
	 * This function is used to suspend the work item
	 * */
	public static StringBuffer WFSuspendWorkitem(String engineName, String sessionId, String processDefId,String processInstanceId,String workitemId,String suspensionCause,String assignmentType,String activityid,String activityName, String debugFlag){
		// ActivityName is written only when activityName is not exactly the empty string. A null
		// activityName is still passed to writeElement, because "".equals(null) is false.
		// DebugFlag always follows.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFSuspendWorkitem");
		socketXml.writeElement("Option", "WFSuspendWorkitem");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("ProcessDefId",processDefId);
		socketXml.writeElement("ProcessInstanceId",processInstanceId);
		socketXml.writeElement("WorkItemId",workitemId);
		socketXml.writeElement("SuspensionCause",suspensionCause);
		socketXml.writeElement("AssignmentType",assignmentType);
		socketXml.writeElement("ActivityId",activityid);
		if(!"".equals(activityName)){
			socketXml.writeElement("ActivityName",activityName);	
		}
		socketXml.writeElement("DebugFlag",debugFlag);
		socketXml.writeEndCall("WFSuspendWorkitem");

		return socketXml.getXml();
	}
	
	
	/**
	 * Builds the text directly in a StringBuffer and returns a String. String arguments pass
	 * through escapeXml, while ints such as sessionID and taskId are appended as decimal text.
	 * InterfaceRestriction "Y", CanInitiate "N", ShowCaseVisual "N" and TemplateId "0" are fixed.
	 */
	public static String WFInitiateTask(String engine,int sessionID,String webServerAdd,String oapServerAdd, int activityId,int wId, int processDefId,String pId,int taskId,String dueDate,String AssignedTo,String interfaceXml,String taskDataXml,String instructions,String OmniServiceFlag,int taskType,String taskMode,String allowDecline,String allowReassignment,String approvalRequired)
	
	{
		// The header is a literal string here, not the output of createXMLHeader.
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");
		
		inputXml.append("<WFInitiateTask_Input><Option>WFInitiateTask</Option>");
		// The leading spaces before some elements are part of the output text and appear as
		// whitespace between elements.
		inputXml.append("  <EngineName>"+escapeXml(engine)+"</EngineName>");
		inputXml.append("<SessionID>"+sessionID+"</SessionID>");
		inputXml.append("<WebServerAddress>"+escapeXml(webServerAdd)+"</WebServerAddress>");
		inputXml.append("<OAPWebServerAddress>"+escapeXml(oapServerAdd)+"</OAPWebServerAddress>");
		inputXml.append("<ActivityId>"+activityId+"</ActivityId>");
		inputXml.append("<WorkItemId>"+wId+"</WorkItemId>");
		inputXml.append("<ProcessDefId>"+processDefId+"</ProcessDefId>");
		inputXml.append("<ProcessInstanceId>"+escapeXml(pId)+"</ProcessInstanceId>");
		inputXml.append("<TaskId>"+taskId+"</TaskId>");
		inputXml.append(" <DueDate>"+escapeXml(dueDate)+"</DueDate>");
		inputXml.append("<AssignedTo>"+escapeXml(AssignedTo)+"</AssignedTo>");
		inputXml.append(" <InterfaceRestriction>Y</InterfaceRestriction>");
		inputXml.append(" <CanInitiate>N</CanInitiate>");
		inputXml.append(" <ShowCaseVisual>N</ShowCaseVisual>");
		
		
		
		inputXml.append("<TaskType>"+taskType+"</TaskType>");
		inputXml.append("<TaskMode>"+escapeXml(taskMode)+"</TaskMode>");
		inputXml.append("<AllowDecline>"+escapeXml(allowDecline)+"</AllowDecline>");
		inputXml.append("<AllowReassignment>"+escapeXml(allowReassignment)+"</AllowReassignment>");
		inputXml.append("<ApprovalRequired>"+escapeXml(approvalRequired)+"</ApprovalRequired>"); 
		
		// interfaceXml and taskDataXml are appended without escaping and must already be
		// well-formed fragments; a null appends the text "null".
		inputXml.append(interfaceXml);
		
		inputXml.append(taskDataXml);
		
		// escapeXml returns null for a null instructions value, and string concatenation then
		// writes "null" inside Instruction.
		inputXml.append("<Instruction>"+escapeXml(instructions)+"</Instruction>");

		inputXml.append("<TemplateId>0</TemplateId>");
		
		inputXml.append("<OmniService>"+escapeXml(OmniServiceFlag)+"</OmniService>");
		inputXml.append("</WFInitiateTask_Input>");

		// Returns a String, unlike most builders here, which return the StringBuffer.
		return inputXml.toString();
		
	}
	
	/**
	 * The session id goes under SessionID with a capital D; there are no optional elements.
	 */
	public static StringBuffer  WFGetNextWorkitemforCaseSummary(String engineName,String sessionId,String csName)
	{
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetNextWorkitemforCaseSummary");
		socketXml.writeElement("Option", "WFGetNextWorkitemforCaseSummary");
		socketXml.writeElement("EngineName",engineName);
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("CSName",csName);
		
		socketXml.writeEndCall("WFGetNextWorkitemforCaseSummary");
		
		return socketXml.getXml();
	}
	
	
	/**
	 * This function is used to get the details to get template
	 * */
	public static StringBuffer WFGetTemplateForTask(String engine,Integer sessionId, String strProcessInstanceId,Integer workItemId,Integer processDefId, Integer activityId, Integer TaskId, Integer SubTaskId){
		// Each Integer argument is turned into text with toString, so a null Integer throws
		// NullPointerException. ProcessDefId is written before ProcessInstanceId.
		XMLGenerator socketXml = null;
		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetTemplateForTask");
		socketXml.writeElement("Option","WFGetTemplateForTask");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("SessionId",sessionId.toString());

		socketXml.writeElement("ProcessDefId",processDefId.toString());
		socketXml.writeElement("ProcessInstanceId",strProcessInstanceId);
		socketXml.writeElement("WorkItemId",workItemId.toString());

		socketXml.writeElement("ActivityId",activityId.toString());
		socketXml.writeElement("TaskId",TaskId.toString());
		socketXml.writeElement("SubTaskId",SubTaskId.toString());
		
		socketXml.writeEndCall("WFGetTemplateForTask");
		
		return socketXml.getXml();
	}
	
	
	/**
	 * This function is used to get Case Sumary PDF
	 * @Input Parameter Passed: 
	 * engineName 
	 * sessionId 
	 * dmsSessionId 
	 * processInstanceId
	 * workItemId
	 * processdefId
	 * activityId	  
	 * */
	public static StringBuffer WFGetCaseSummaryReport(String engineName,String sessionId,String dmsSessionId,String processInstanceId,int workItemId,int processdefId,int activityId){
		
		// workItemId, processdefId and activityId are ints written as text. dmsSessionId goes
		// under DMSSessionId.
		XMLGenerator socketXml = new XMLGenerator();
		
		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFGetCaseSummaryReport");
		
		socketXml.writeElement("Option", "WFGetCaseSummaryReport");
		socketXml.writeElement("EngineName", engineName);
		socketXml.writeElement("SessionId", sessionId);
		socketXml.writeElement("DMSSessionId", dmsSessionId);

		socketXml.writeElement("ProcessInstanceId", processInstanceId);
		socketXml.writeElement("WorkItemId", String.valueOf(workItemId));
		socketXml.writeElement("ProcessDefId", String.valueOf(processdefId));
		socketXml.writeElement("ActivityId", String.valueOf(activityId));
		socketXml.writeEndCall("WFGetCaseSummaryReport");

		return socketXml.getXml();
	}
	
	/**
	 * Same as WFGetProcessMapping plus TaskId, written as text before the optional OmniService.
	 */
	public static StringBuffer WFGetProcessMappingForTask(String strEngineName, String strWFSSession, String processId, String activityId, String mapType, 
			boolean internalServiceFlag, int taskId) {
		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFGetProcessMapping");

		socketXml.writeElement("Option", "WFGetProcessMapping");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", strWFSSession);

		socketXml.writeElement("ProcessDefinitionId", processId);	
		socketXml.writeElement("ActivityId", activityId);

		socketXml.writeElement("MapType", mapType);
		socketXml.writeElement("TaskId", String.valueOf(taskId));		

		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

		socketXml.writeEndCall("WFGetProcessMapping");
		return socketXml.getXml();

	}
	
	/**
	 * Same as the seven-argument WFLinkWorkitem plus TaskId after UpdateQueueData; the extra int
	 * argument selects this overload.
	 */
	public static StringBuffer WFLinkWorkitem(String strEngineName, String strWFSSession, String processInstanceId, String linkPID, 
			String workitemId, boolean internalServiceFlag, String updateQueueDataFlag, int taskId) {

		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFLinkWorkitem");

		socketXml.writeElement("Option", "WFLinkWorkitem");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", strWFSSession);

		socketXml.writeElement("Operation", "A");

		socketXml.writeElement("ProcessInstanceID", processInstanceId);
		socketXml.writeElement("LinkedProcessInstanceID", linkPID);

		socketXml.writeElement("WorkItemID", workitemId);
		socketXml.writeElement("UpdateQueueData", updateQueueDataFlag);
		socketXml.writeElement("TaskId", String.valueOf(taskId));

		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");
		
		socketXml.writeEndCall("WFLinkWorkitem");

		return socketXml.getXml();
	}
	
	/**
	 * Reads each value from InfoMap by key and escapes it. A missing key makes get return null,
	 * escapeXml pass the null on, and concatenation write the text "null". For example, a map
	 * without "TaskId" gives TaskId "null". The key "SessionId" feeds the SessionID element.
	 */
	public static StringBuffer WFCompleteTask(HashMap<String, String> InfoMap)
	{
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");
		
		inputXml.append("<WFCompleteTask_Input><Option>WFCompleteTask</Option>");
		inputXml.append("  <EngineName>"+escapeXml(InfoMap.get("EngineName"))+"</EngineName>");
		inputXml.append("<SessionID>"+escapeXml(InfoMap.get("SessionId"))+"</SessionID>");
		// OmniService is always "Y" on this path.
		inputXml.append("<OmniService>Y</OmniService>");
		inputXml.append("<TaskList>");
		inputXml.append("<TaskInfo>");
		inputXml.append("<ProcessInstanceId>"+escapeXml(InfoMap.get("ProcessInstanceId"))+"</ProcessInstanceId>");
		inputXml.append("<ProcessDefId>"+escapeXml(InfoMap.get("ProcessDefId"))+"</ProcessDefId>");
		inputXml.append("<ActivityId>"+escapeXml(InfoMap.get("ActivityId"))+"</ActivityId>");
		inputXml.append("<WorkItemId>"+escapeXml(InfoMap.get("WorkItemId"))+"</WorkItemId>");
		inputXml.append("<TaskId>"+escapeXml(InfoMap.get("TaskId"))+"</TaskId>");
		inputXml.append("<SubTaskId>"+escapeXml(InfoMap.get("SubTaskId"))+"</SubTaskId>");
		inputXml.append("</TaskInfo>");
		inputXml.append("</TaskList>");
		
		inputXml.append("</WFCompleteTask_Input>");

		return inputXml;
	}
	

	/**
	 * Replaces the five characters that XML reserves (&, <, >, double quote and apostrophe) with
	 * their entity forms, so that text from callers cannot end an element early or open a new one.
	 * For example "a<b & c" becomes "a&lt;b &amp; c". Each call escapes every ampersand, so a
	 * value that is already escaped gets escaped again: "&amp;" becomes "&amp;amp;".
	 */
	private static String escapeXml(String value)
	{
		// A null value returns null rather than an empty string, so callers that concatenate the
		// result write the text "null".
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		// Characters other than the five reserved ones, control characters included, are copied
		// unchanged.
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a String. The ints are appended as decimal text, and engine, processInstanceId and
	 * isMandatory pass through escapeXml.
	 */
	public static String WFChangeTaskProperty(String engine,int sessionID,int processDefId,String processInstanceId,int activityId,int workItemId,int taskId,String isMandatory)
	{
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");

		inputXml.append("<WFChangeTaskProperty_Input><Option>WFChangeTaskProperty</Option>");
		inputXml.append("  <EngineName>"+escapeXml(engine)+"</EngineName>");
		inputXml.append("<SessionID>"+sessionID+"</SessionID>");
		inputXml.append("<TaskList>");
		inputXml.append("<TaskInfo>");
		inputXml.append("<ProcessInstanceId>"+escapeXml(processInstanceId)+"</ProcessInstanceId>");
		inputXml.append("<ProcessDefId>"+processDefId+"</ProcessDefId>");
		inputXml.append("<ActivityId>"+activityId+"</ActivityId>");
		inputXml.append("<WorkItemId>"+workItemId+"</WorkItemId>");
		inputXml.append("<TaskId>"+taskId+"</TaskId>");
		inputXml.append("<IsMandatory>"+escapeXml(isMandatory)+"</IsMandatory>");
		inputXml.append("</TaskInfo>");
		inputXml.append("</TaskList>");

		inputXml.append("</WFChangeTaskProperty_Input>");

		return inputXml.toString();

	}
	
	/**
	 * The instance and workitem are sent as text; OmniService is optional and last.
	 */
	public static StringBuffer WFCaseSummaryQueueItemFail(String strEngineName, String strWFSSession, String processInstanceid, String workItemId, 
			boolean internalServiceFlag) 
	    { 
			XMLGenerator socketXml = new XMLGenerator();

			socketXml.createXMLHeader(1.0f);

			socketXml.writeBeginCall("WFCaseSummaryQueueItemFail");

			socketXml.writeElement("Option", "WFCaseSummaryQueueItemFail");

			socketXml.writeElement("EngineName", strEngineName);

			socketXml.writeElement("SessionId", strWFSSession);		

			socketXml.writeElement("ProcessInstanceId", processInstanceid);

			socketXml.writeElement("WorkItemId", workItemId);

			if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

			socketXml.writeEndCall("WFCaseSummaryQueueItemFail");
			return socketXml.getXml();
		}
	
	/**
	 * Same layout as the fail request, under the WFCaseSummaryQueueItemSuccess name.
	 */
	public static StringBuffer WFCaseSummaryQueueItemSuccess(String strEngineName, String strWFSSession, String processInstanceid, String workItemId, 
                       boolean internalServiceFlag) 
               { 
                       XMLGenerator socketXml = new XMLGenerator();

                       socketXml.createXMLHeader(1.0f);

                       socketXml.writeBeginCall("WFCaseSummaryQueueItemSuccess");

                       socketXml.writeElement("Option", "WFCaseSummaryQueueItemSuccess");

                       socketXml.writeElement("EngineName", strEngineName);

                       socketXml.writeElement("SessionId", strWFSSession);           

                       socketXml.writeElement("ProcessInstanceId", processInstanceid);

                       socketXml.writeElement("WorkItemId", workItemId);

                       if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

                       socketXml.writeEndCall("WFCaseSummaryQueueItemSuccess");
                       return socketXml.getXml();
               }
	
	/**
	 * This function is used to get the details to get template
	 * */
	public static Object WFGetTemplateForTask(String procDefId, String engine, String session, String processDefId,
			String processInstance, String workitemId, int taskId,int subTaskId, String activityId){
		// Returns the StringBuffer typed as Object, so callers must cast it. activityId is already
		// a String, and String.valueOf returns it unchanged, or "null" for null. The session goes
		// under SessionID.
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetTemplateForTask");
		socketXml.writeElement("Option","WFGetTemplateForTask");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("SessionID",session);
		socketXml.writeElement("ProcessInstanceId",processInstance);
		socketXml.writeElement("WorkItemId",workitemId);
		socketXml.writeElement("ProcessDefId",processDefId);
		socketXml.writeElement("ActivityId",String.valueOf(activityId));
		socketXml.writeElement("TaskId",String.valueOf(taskId));
		socketXml.writeElement("SubTaskId",String.valueOf(subTaskId));

		socketXml.writeEndCall("WFGetTemplateForTask");

		return socketXml.getXml();
	}

	/**
	 * Static factory methods that build XML request messages for workflow and
	 * group/user administration calls.
	 */

    public static Object WMAssignWorkItemAttributes( String procDefId, String engine, 
            String session, String processDefId, String processInstance,
	    String workitemId, int taskId, int subTaskId, String activityId
	    , String dataXml) {
        // Returns the StringBuffer typed as Object. UserDefVarFlag and OmniService are fixed at
        // "Y", and Attributes is written with empty text. dataXml goes through writeElement under
        // TaskData.
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WMAssignWorkItemAttributes");
        xmlGen.writeElement("Option", "WMAssignWorkItemAttributes");
        xmlGen.writeElement("EngineName", engine);
        xmlGen.writeElement("SessionID", session);
        xmlGen.writeElement("ProcessInstanceId", processInstance);
        xmlGen.writeElement("WorkItemId", workitemId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        xmlGen.writeElement("ActivityId",String.valueOf(activityId));
        xmlGen.writeElement("TaskId", String.valueOf(taskId));
        xmlGen.writeElement("SubTaskId", String.valueOf(subTaskId));
        xmlGen.writeElement("UserDefVarFlag", "Y");
        xmlGen.writeElement("OmniService", "Y");
        xmlGen.writeElement("Attributes","");
        xmlGen.writeElement("TaskData",dataXml);
        xmlGen.writeEndCall("WMAssignWorkItemAttributes");
        return xmlGen.getXml();
    }
    
    /**
     * The Integer arguments are turned into text with toString, so a null Integer throws
     * NullPointerException.
     */
    public static StringBuffer WFGetTaskList(String engineName, Integer sessionId, String strProcessInstanceId, Integer workItemId, Integer processDefId, Integer activityId, String WebServerAddress, String OAPWebServerAddress) {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFGetTaskList");
        xmlGen.writeElement("Option", "WFGetTaskList");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionId", sessionId.toString());
        xmlGen.writeElement("ProcessDefId", processDefId.toString());
        xmlGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        xmlGen.writeElement("WorkItemId", workItemId.toString());
        xmlGen.writeElement("ActivityId", activityId.toString());
        xmlGen.writeElement("WebServerAddress", WebServerAddress);
        xmlGen.writeElement("OAPWebServerAddress", OAPWebServerAddress);
        xmlGen.writeEndCall("WFGetTaskList");
        return xmlGen.getXml();
    }
    
    /**
     * Each argument becomes one element, with the session under SessionID.
     */
    public static StringBuffer WFGetExportMapData(String engineName, String sessionId, String activityId, String processDefId)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFGetExportMapData");
        xmlGen.writeElement("Option", "WFGetExportMapData");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionID", sessionId);
        xmlGen.writeElement("ActivityId", activityId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        xmlGen.writeEndCall("WFGetExportMapData");
        return xmlGen.getXml();
    }
    
    /**
     * Each argument becomes one element in parameter order, with the session under SessionID.
     */
    public static StringBuffer WFUpdateExportMapData(String engineName, String sessionId, String activityId, String processDefId, String finalExportLocation, String currentCount, String counterRecSize, String newFileFlag) {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFUpdateExportMapData");
        xmlGen.writeElement("Option", "WFUpdateExportMapData");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionID", sessionId);
        xmlGen.writeElement("ActivityId", activityId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        xmlGen.writeElement("FinalExportLocation", finalExportLocation);
        xmlGen.writeElement("CurrentCount", currentCount);
        xmlGen.writeElement("CounterRecSize", counterRecSize);
        xmlGen.writeElement("NewFileFlag", newFileFlag);
        xmlGen.writeEndCall("WFUpdateExportMapData");
        return xmlGen.getXml();
    }
    
    /**
     * tableName goes under ExportTable.
     */
    public static StringBuffer WFUpdateExportTable(String engineName, String sessionId, String tableName)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFUpdateExportTable");
        xmlGen.writeElement("Option", "WFUpdateExportTable");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionID", sessionId);
        xmlGen.writeElement("ExportTable", tableName);
        xmlGen.writeEndCall("WFUpdateExportTable");
        return xmlGen.getXml();
    }
    
    /**
     * Builds WFGetSystemProperties, in the plural. FetchAllProperties is always written, "Y" when
     * fetchAllProperties is true and "N" otherwise.
     */
    public static StringBuffer WFGetSystemProperty(String engineName, String sessionId, String propertyName, boolean fetchAllProperties)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFGetSystemProperties");
        xmlGen.writeElement("Option", "WFGetSystemProperties");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionId", sessionId);
        xmlGen.writeElement("PropertyName", propertyName);
        if(!fetchAllProperties)
            xmlGen.writeElement("FetchAllProperties","N");
        else
            xmlGen.writeElement("FetchAllProperties","Y");
        
        xmlGen.writeEndCall("WFGetSystemProperties");
        return xmlGen.getXml();
    }
    
    /**
     * OmniService is written right after SessionId, before the procedure fields. The procedure
     * name goes under StoreProcedureName, and the three PARAM elements follow the ids.
     */
    public static StringBuffer WFInvokeDBFuncExecute(String sessionId, String engineName, String storedProcedureName
			, String processInstanceId, String workItemId, String processDefId, String activityId
			, String param1, String param2, String param3, String returnType, boolean internalServiceFlag)  {
		XMLGenerator xmlGen = new XMLGenerator();
		xmlGen.createXMLHeader(1.0F);
		xmlGen.writeBeginCall("WFInvokeDBFuncExecute");
		xmlGen.writeElement("Option", "WFInvokeDBFuncExecute");
		xmlGen.writeElement("EngineName", engineName);
		xmlGen.writeElement("SessionId", sessionId);
		if(internalServiceFlag == true) {
		    xmlGen.writeElement("OmniService", "Y");
		}
		xmlGen.writeElement("StoreProcedureName", storedProcedureName);
		xmlGen.writeElement("ProcessInstanceId", processInstanceId);
		xmlGen.writeElement("WorkItemId", workItemId);
		xmlGen.writeElement("ProcessDefID", processDefId);
		xmlGen.writeElement("ActivityID", activityId);
		xmlGen.writeElement("PARAM1", param1);
		xmlGen.writeElement("PARAM2", param2);
		xmlGen.writeElement("PARAM3", param3);
		xmlGen.writeElement("ReturnType", returnType);
		xmlGen.writeEndCall("WFInvokeDBFuncExecute");
		return xmlGen.getXml();
	}
    
    /**
     * IsRPACall is fixed at "N". workitemDetails is written under WorkitemDetails through
     * writeElement.
     */
    public static StringBuffer WFExecuteDataExchange(String engineName, String sessionId, String processDefId, String activityId, String workitemDetails)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFExecuteDataExchange");
        xmlGen.writeElement("Option", "WFExecuteDataExchange");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionId", sessionId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        xmlGen.writeElement("ActivityId", activityId);
        xmlGen.writeElement("IsRPACall", "N");
        xmlGen.writeElement("WorkitemDetails", workitemDetails);
        xmlGen.writeEndCall("WFExecuteDataExchange");
        return xmlGen.getXml();
    }
    
    /**
     * Builds the group fields in a second XMLGenerator with no header and no call wrapper. Its
     * text is then passed as the value of a single Group element. The ints are turned into text by
     * concatenating an empty string. The method declares throws Exception.
     */
    public static StringBuffer NGOAddGroup(String strEngineName, String sessionId, String groupName, String comment, String groupType, int parentGroupIndex, int ownerIndex, String ownerType) throws Exception {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddGroup");
		xmlGenerator.writeElement("Option", "NGOAddGroup");
		xmlGenerator.writeElement("CabinetName",strEngineName);
		xmlGenerator.writeElement("UserDBId",sessionId);
		
		// The embedded generator only gathers child elements; its getXml().toString() is what
		// reaches the outer request.
		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("GroupName",groupName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("GroupType", groupType);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("OwnerIndex", ownerIndex+"");
		xmlEmbed.writeElement("OwnerType", ownerType);
		xmlGenerator.writeElement("Group",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOAddGroup");
		return xmlGenerator.getXml();
	}
    
    /**
     * Same embedding as NGOAddGroup, with GroupIndex first and Privileges between GroupType and
     * ParentGroupIndex.
     */
    public static StringBuffer NGOChangeGroupProperty(String strEngineName, String sessionId, int groupId, String groupName, String comment, String groupType, int parentGroupIndex, int ownerIndex, String ownerType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOChangeGroupProperty");
		xmlGenerator.writeElement("Option", "NGOChangeGroupProperty");
		xmlGenerator.writeElement("CabinetName",strEngineName);
		xmlGenerator.writeElement("UserDBId",sessionId);
		
		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("GroupIndex",groupId+"");
		xmlEmbed.writeElement("GroupName",groupName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("GroupType", groupType);
		xmlEmbed.writeElement("Privileges", privileges);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("OwnerIndex", ownerIndex+"");
		xmlEmbed.writeElement("OwnerType", ownerType);
		xmlGenerator.writeElement("Group",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOChangeGroupProperty");
		return xmlGenerator.getXml();
	}
    
    /**
     * The user fields are embedded as the value of a single User element. The same pwd is written
     * as both Password and ConfirmPassword.
     */
    public static StringBuffer NGOAddUser(String strEngineName, String sessionId, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddUser");
		xmlGenerator.writeElement("Option", "NGOAddUser");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);

		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("Name", userName);
		xmlEmbed.writeElement("PersonalName", personalName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("FamilyName", familyName);
		xmlEmbed.writeElement("MailId", mailId);
		xmlEmbed.writeElement("Fax", fax+"");
		xmlEmbed.writeElement("Account", account+"");
		xmlEmbed.writeElement("ExpiryDateTime", expiryDateTime);
		// SuperiorIndex is left out when superiorIndex is 0; any other value, negatives included,
		// is written.
		if(superiorIndex != 0)
			xmlEmbed.writeElement("SuperiorIndex", superiorIndex+"");
		xmlEmbed.writeElement("SuperiorFlag", superiorFlag);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("Password", pwd);
		xmlEmbed.writeElement("ConfirmPassword", pwd);
		xmlEmbed.writeElement("PasswordNeverExpire", passwordNeverExpire);
		xmlEmbed.writeElement("PasswordExpiryTime", passwordExpiryTime);
		xmlEmbed.writeElement("DomainUser",domainUser);
		xmlEmbed.writeElement("UserType",userType);
		xmlEmbed.writeElement("Privileges", privileges);
		xmlGenerator.writeElement("User",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOAddUser");
		return xmlGenerator.getXml();
	}
    
    /**
     * Same as the previous NGOAddUser, plus an outer AutoGeneratePasswordFlag written only when
     * the flag equals "Y" ignoring case.
     */
    public static StringBuffer NGOAddUser(String strEngineName, String sessionId, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges, String autoGeneratePasswordFlag) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddUser");
		xmlGenerator.writeElement("Option", "NGOAddUser");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);
		
		// equalsIgnoreCase accepts "y" and writes it unchanged as "y"; a null flag fails the test
		// and writes nothing.
		if("Y".equalsIgnoreCase(autoGeneratePasswordFlag)) {
		    xmlGenerator.writeElement("AutoGeneratePasswordFlag", autoGeneratePasswordFlag);
		}

		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("Name", userName);
		xmlEmbed.writeElement("PersonalName", personalName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("FamilyName", familyName);
		xmlEmbed.writeElement("MailId", mailId);
		xmlEmbed.writeElement("Fax", fax+"");
		xmlEmbed.writeElement("Account", account+"");
		xmlEmbed.writeElement("ExpiryDateTime", expiryDateTime);
		if(superiorIndex != 0)
			xmlEmbed.writeElement("SuperiorIndex", superiorIndex+"");
		xmlEmbed.writeElement("SuperiorFlag", superiorFlag);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("Password", pwd);
		xmlEmbed.writeElement("ConfirmPassword", pwd);
		xmlEmbed.writeElement("PasswordNeverExpire", passwordNeverExpire);
		xmlEmbed.writeElement("PasswordExpiryTime", passwordExpiryTime);
		xmlEmbed.writeElement("DomainUser",domainUser);
		xmlEmbed.writeElement("UserType",userType);
		xmlEmbed.writeElement("Privileges", privileges);
		xmlGenerator.writeElement("User",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOAddUser");
		return xmlGenerator.getXml();
	}
    
    /**
     * SuperiorIndex is always written here, even 0. The same pwd is sent as OldPassword, Password
     * and ConfirmPassword. UserIndex comes first inside the embedded User value.
     */
    public static StringBuffer NGOChangeUserProperty(String strEngineName, String sessionId, int existingUserIndex, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		
		xmlGenerator.writeBeginCall("NGOChangeUserProperty");
		xmlGenerator.writeElement("Option", "NGOChangeUserProperty");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);

		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("UserIndex", existingUserIndex+"");
		xmlEmbed.writeElement("Name", userName);
		xmlEmbed.writeElement("PersonalName", personalName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("FamilyName", familyName);
		xmlEmbed.writeElement("MailId", mailId);
		xmlEmbed.writeElement("Fax", fax+"");
		xmlEmbed.writeElement("Account", account+"");
		xmlEmbed.writeElement("ExpiryDateTime", expiryDateTime);
		xmlEmbed.writeElement("SuperiorIndex", superiorIndex+"");
		xmlEmbed.writeElement("SuperiorFlag", superiorFlag);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("OldPassword", pwd);
		xmlEmbed.writeElement("Password", pwd); 
		xmlEmbed.writeElement("ConfirmPassword", pwd); 
		xmlEmbed.writeElement("PasswordNeverExpire", passwordNeverExpire);
		xmlEmbed.writeElement("PasswordExpiryTime", passwordExpiryTime);
		xmlEmbed.writeElement("DomainUser", domainUser);
		xmlEmbed.writeElement("UserType", userType);
		xmlEmbed.writeElement("Privileges", privileges);
		xmlGenerator.writeElement("User", xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOChangeUserProperty");
		return xmlGenerator.getXml();
	}
    
    /**
     * userId and associationType are ints written as decimal text.
     */
    public static StringBuffer WFGetUserObjTypeAssociation(String engine, String sessionId, int userId, int associationType) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetUserObjTypeAssociation");
		xmlGenerator.writeElement("Option", "WFGetUserObjTypeAssociation");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		xmlGenerator.writeElement("UserId", userId+"");
		xmlGenerator.writeElement("AssociationType", associationType+"");
		xmlGenerator.writeEndCall("WFGetUserObjTypeAssociation");
		return xmlGenerator.getXml();
	}
    
    /**
     * profileId is written as text; fetchUserGroupObjAssocData is sent as given.
     */
    public static StringBuffer WFFetchProfileProperty(String engine, String sessionId, int profileId, String fetchUserGroupObjAssocData) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFFetchProfileProperty");
		xmlGenerator.writeElement("Option", "WFFetchProfileProperty");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		xmlGenerator.writeElement("ProfileId", profileId+"");
		xmlGenerator.writeElement("FetchUserGroupObjAssocData", fetchUserGroupObjAssocData);
		xmlGenerator.writeEndCall("WFFetchProfileProperty");
		return xmlGenerator.getXml();
	}
    
    /**
     * Nests three levels: UserIndex inside a User value, inside a Users value. Each level is built
     * by its own XMLGenerator and passed up through getXml().toString(). GroupIndex sits directly
     * in the call.
     */
    public static StringBuffer NGOAddMemberToGroup(String engine, String sessionId, int groupId, int userId) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOAddMemberToGroup");
		xmlGenerator.writeElement("Option", "NGOAddMemberToGroup");
		xmlGenerator.writeElement("CabinetName", engine);
		xmlGenerator.writeElement("UserDBId", sessionId);

		xmlGenerator.writeElement("GroupIndex", groupId+"");
		
		XMLGenerator xmlEmbeddedMost = new XMLGenerator();
		xmlEmbeddedMost.writeElement("UserIndex", userId+"");
		
		XMLGenerator xmlEmbedded = new XMLGenerator();
		xmlEmbedded.writeElement("User", xmlEmbeddedMost.getXml().toString());
		
		xmlGenerator.writeElement("Users", xmlEmbedded.getXml().toString());
		xmlGenerator.writeEndCall("NGOAddMemberToGroup");
		return xmlGenerator.getXml();
	}
    
    /**
     * groupId is written as decimal text under GroupIndex.
     */
    public static StringBuffer NGOGetGroupProperty(String engine, String sessionId, int groupId) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOGetGroupProperty");
		xmlGenerator.writeElement("Option", "NGOGetGroupProperty");
		xmlGenerator.writeElement("CabinetName", engine);
		xmlGenerator.writeElement("UserDBId", sessionId);

		xmlGenerator.writeElement("GroupIndex", groupId+"");
		xmlGenerator.writeEndCall("NGOGetGroupProperty");
		return xmlGenerator.getXml();
	}
    
    /**
     * Carries only the engine and the session.
     */
    public static StringBuffer WFGetGroupList(String engine, String sessionId) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetGroupList");
		xmlGenerator.writeElement("Option", "WFGetGroupList");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		xmlGenerator.writeEndCall("WFGetGroupList");
		return xmlGenerator.getXml();
	}
    
    /**
     * Carries only the engine and the session.
     */
    public static StringBuffer WFGetProfileList(String engine, String sessionId) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetProfileList");
		xmlGenerator.writeElement("Option", "WFGetProfileList");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		xmlGenerator.writeEndCall("WFGetProfileList");
		return xmlGenerator.getXml();
	}
    
    /**
     * The ints for session, PSID, status and workitem count are written as decimal text through
     * String.valueOf; sLocale goes under Locale last.
     */
    public static StringBuffer WFSetCustomServiceStatus(String sEngineName, int iSessionId, int iPSID, int iServiceStatus, String sServiceStatusMessage, int iWorkItemCount, String sLocale) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFSetCustomServiceStatus");
		xmlGenerator.writeElement("Option", "WFSetCustomServiceStatus");
		xmlGenerator.writeElement("EngineName", sEngineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(iSessionId));
		xmlGenerator.writeElement("PSID", String.valueOf(iPSID));
		xmlGenerator.writeElement("ServiceStatus", String.valueOf(iServiceStatus));
		xmlGenerator.writeElement("ServiceStatusMessage", sServiceStatusMessage);
		xmlGenerator.writeElement("WorkItemCount", String.valueOf(iWorkItemCount));
		xmlGenerator.writeElement("Locale", sLocale);
		xmlGenerator.writeEndCall("WFSetCustomServiceStatus");
		return xmlGenerator.getXml();
	}
}
