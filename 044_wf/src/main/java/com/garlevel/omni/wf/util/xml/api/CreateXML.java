package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

// Static factory methods that build XML request strings for workflow service calls, using XMLGenerator.
public class CreateXML {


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
		// PSType is always "P" in this request.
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
	 * Delegates with internalServiceFlag false, so no OmniService element is written.
	 */
	public static StringBuffer RegisterPS(String engineName,
			String psName,
			String psId,
			String strProcessDefId,
			String strData,
			String csSessionId) {
		return RegisterPS(engineName, psName, psId, strProcessDefId, strData, csSessionId,false);
	}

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
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer GetProcessInfo(String engineName,
			String strSessionId,
			String strProcessDefId) {
		return  GetProcessInfo(engineName, strSessionId, strProcessDefId, false);
	}

	public static StringBuffer RegisterProcessDefnition(String engineName,String processDefId,String psId,int[] activityId, String sessionId,boolean internalServiceFlag) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("RegisterProcessDefnition");
		obj.writeElement("Option", "RegisterProcessDefnition");
		obj.writeElement("SessionId", sessionId);
		obj.writeElement("EngineName", engineName);
		obj.writeElement("PSID", psId);
		obj.writeElement("ProcessDefId", processDefId);
		// A null array and an empty array both produce no ActivityId elements. Otherwise there is
		// one repeated ActivityId element per entry, in array order; for example {3, 7} writes
		// ActivityId "3", then ActivityId "7".
		if (activityId != null)
		{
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
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer RegisterProcessDefnition(String engineName,String processDefId,String psId,int[] activityId, String sessionId) {
		return RegisterProcessDefnition(engineName, processDefId, psId, activityId,sessionId, false);
	}
	/**
	 * Defaults: UserDefVarFlag "N" and no OmniService element.
	 */
	public static StringBuffer GetActivityProperty(String engineName,
			String sessionId,
			String activityId, 
			String ProcessdefId){
		return GetActivityProperty( engineName, sessionId,activityId, ProcessdefId, false,false);
	}
	/**
	 * Defaults internalServiceFlag to false.
	 */
	public static StringBuffer GetActivityProperty(String engineName,
			String sessionId,
			String activityId, 
			String ProcessdefId, boolean userDefVarFlag){
		return GetActivityProperty( engineName, sessionId,activityId, ProcessdefId, userDefVarFlag,false);
	}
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
		// UserDefVarFlag is always present, as "Y" or "N", whereas OmniService is only added when
		// the flag is true.
		if(userDefVarFlag){
			obj.writeElement("UserDefVarFlag", "Y");
		}else
			obj.writeElement("UserDefVarFlag", "N");

		obj.writeEndCall("GetActivityProperty");
		return obj.getXml();

	}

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
		// Tag names are written exactly as spelled here, and changing a spelling changes the
		// request text that is sent.
		obj.writeElement("VoulmeIndex", volId);
		obj.writeElement("AppServerIP", appServerIP);
		obj.writeElement("AppSeverPort", appServerPort);
		obj.writeElement("AppServerType", appServerType);
		// Two engine names go out: strEngineName as EngineName and engineName as dmsEngineName.
		obj.writeElement("dmsEngineName", engineName);
		obj.writeElement("deleteAudit", deleteAudit);
		obj.writeEndCall("WFPopulateAuditTrailList");
		return obj.getXml();

	}
	public static StringBuffer WFDeleteWorkitemHistory(String engineName,String sessionId, String processInstanceId, String workitemId, String activityid, String processdefid) {
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WFDeleteWorkitemHistory");
		obj.writeElement("Option", "WFDeleteWorkitemHistory");
		obj.writeElement("EngineName", engineName);
		// These tag names start with a lower-case letter, unlike the other builders; the output
		// keeps them as written.
		obj.writeElement("sessionId", sessionId);
		obj.writeElement("processInstanceId", processInstanceId);
		obj.writeElement("workitemId", workitemId);
		obj.writeElement("activityId", activityid);
		obj.writeElement("processdefId", processdefid);
		obj.writeEndCall("WFDeleteWorkitemHistory");
		return obj.getXml();
	}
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
		// No createXMLHeader call here, unlike most builders, so the output starts directly at the
		// NGOChangeDocumentProperty call element.
		XMLGenerator obj = new XMLGenerator();
		obj.writeBeginCall("NGOChangeDocumentProperty");
		obj.writeElement("Option", "NGOChangeDocumentProperty");
		// This request uses CabinetName and UserDBId, filled from the engine name and the user DB
		// id.
		obj.writeElement("CabinetName", strEngineName);
		obj.writeElement("UserDBId", strUserDBId);
		obj.writeElement("GroupIndex", groupIndex);
		// Only the fields between writeStartTag and writeEndTag go inside Document. VersionComment
		// and ParentFolderIndex are written after the end tag, at call level.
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
		// Keywords, GlobalIndexes and DataDefinition are passed as element values through
		// writeElement, not through writeXML.
		obj.writeElement("Keywords", keywordPropList);
		obj.writeElement("GlobalIndexes", globIdList);
		obj.writeElement("DataDefinition", dataDefList);
		obj.writeEndTag("Document");
		obj.writeElement("VersionComment", versionComment);
		obj.writeElement("ParentFolderIndex", sParentFolderIndex);

		obj.writeEndCall("NGOChangeDocumentProperty");
		return obj.getXml();
	}

	public static StringBuffer sendCSStatus(int value, String psName, String numprocd)
	{
		// Delegates with customMessage set to null.
		return sendCSStatus(value, psName, numprocd, null);
	}
	/**
	 * Status message with no begin/end call wrapper: after the header, every element is written at
	 * top level.
	 */
	public static StringBuffer sendCSStatus(int value, String psName, String numprocd,String customMessage)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeElement("Option", "ApplicationInfo");
		obj.writeElement("ApplicationID", psName);
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", numprocd);
		obj.writeElement("CustomMessage", customMessage);
		// The timestamp comes from the clock when the XML is built (milliseconds since the epoch),
		// so two builds never share a fixed value.
		obj.writeElement("LASTSTATUSUPDATETIME",String.valueOf(System.currentTimeMillis())) ;
		return obj.getXml();
	}
	public static StringBuffer sendCSStatus(int value, String psName, String numprocd,String customMessage,String pID,long laststatusupdate)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeElement("Option", "ApplicationInfo");
		obj.writeElement("ApplicationID", psName);
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", numprocd);
		obj.writeElement("CustomMessage", customMessage);
		obj.writeElement("PID", pID);
		obj.writeElement("LASTSTATUSUPDATETIME",String.valueOf(System.currentTimeMillis())) ;
		return obj.getXml();
	}
	public static StringBuffer WFSetServiceStatus(String engineName,String iServiceId,int value, String numprocd,String customMessage)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		// Like sendCSStatus, this has no begin/end call wrapper, and OmniService is always "Y"
		// here, whatever the caller does.
		obj.writeElement("Option", "WFSetServiceStatus");
		obj.writeElement("EngineName", engineName);
		// iServiceId is already a String, so String.valueOf(Object) is used: a null id becomes the
		// text "null", not an exception.
		obj.writeElement("ServiceId", String.valueOf(iServiceId));
		obj.writeElement("OmniService", "Y");
		obj.writeElement("Status", String.valueOf(value));
		obj.writeElement("WorkItemCount", numprocd);
		obj.writeElement("CustomMessage", customMessage);
		return obj.getXml();
	}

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
	 * Delegates with internalServiceFlag false.
	 */
	public static StringBuffer WMConnect(String engineName, 
			String psName ,
			String userType
	)
	{
		return WMConnect(engineName, psName, userType, false); 	
	}


	public static StringBuffer WMFetchProcessDefinition(String engineName,String sessionId,String count, boolean internalServiceFlag)
	{
		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("WMGetProcessList");
		obj.writeElement("Option", "WMGetProcessList");
		obj.writeElement("EngineName", engineName);
		obj.writeElement("SessionId" , sessionId);
		// Both flags are fixed at "N" for this request.
		obj.writeElement("DataFlag", "N");
		obj.writeElement("LatestVersionFlag", "N");
		obj.writeStartTag("BatchInfo");
		// The batch size is fixed, so one call asks for up to 9999 process definitions.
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
	 * Delegates with internalServiceFlag false; count is passed through unchanged.
	 */
	public static StringBuffer WMFetchProcessDefinition(String engineName,String sessionId,String count)
	{
		return WMFetchProcessDefinition(engineName, sessionId, count, false);
	} 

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
		// BulkPS and ReturnParentAttributes are only written when their flag is true; there is no
		// "N" form.
		if(bulkPSFlag){

			obj.writeElement("BulkPS","Y");

		}
		obj.writeEndCall("WMGetNextWorkItem");	
		return obj.getXml();
	}
	public static StringBuffer WMGetNextWorkItem(String engineName,
			String sessionId,
			String processdefId,
			String csName,
			boolean isSetParenetDataRuleUsed,boolean bulkPSFlag)
	{
		// Delegates with internalServiceFlag false; the other flags are passed through unchanged.
		return WMGetNextWorkItem(engineName, sessionId, processdefId, csName, isSetParenetDataRuleUsed,bulkPSFlag,false);
	}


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
		// Defaults VariantId to "0".
		return WMCreateWorkItem(engineName,sessionId,strProcessInstanceId,workItemId,activityId,operand1,value, strProcessName, strProcessDefId,internalServiceFlag, String.valueOf(0));	
	}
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
		// value goes through writeXML, not writeElement, so it gets no wrapping element of its
		// own. The caller supplies the markup, for instance fragments built by createAttribute.
		obj.writeXML(value);
		if(internalServiceFlag)
		{
			obj.writeElement("OmniService", "Y");
		}
		obj.writeEndCall("WMCreateWorkItem");

		return obj.getXml();
	}

	/**
	 * Delegates with internalServiceFlag false, which in turn gives VariantId "0".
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
	 * Auditor variant of WMCreateWorkItem: both ids are packed into workItemId, and AssignmentType
	 * is always "A".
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
		// workItemId must hold "?": the text before the first "?" is sent as WorkItemId and the
		// text after it as ProcessInstanceId. For example "3?PI-1" gives WorkItemId "3" and
		// ProcessInstanceId "PI-1". Without a "?", indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException; a null workItemId throws NullPointerException.
		obj.writeElement("WorkItemId",workItemId.substring(0,workItemId.indexOf("?")));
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
	 * Delegates with internalServiceFlag false; workItemId still needs the "?" separator.
	 */
	public static StringBuffer WMCreateWorkItem(String engineName,
			String sessionId,
			String workItemId,
			String auditorId){
		return WMCreateWorkItem( engineName, sessionId, workItemId,auditorId, false);
	}
	/**
	 * Builds one Attribute fragment by plain string concatenation. Arguments are inserted as they
	 * are, with no escaping, so any '<' or '&' in them becomes part of the markup. A null argument
	 * appears as the text "null". The initial capacity of 100 is only a sizing hint; StringBuffer
	 * grows past it.
	 */
	public static StringBuffer createAttribute(String name,String type,String length,String value )
	{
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
	 * Every optional filter and paging argument is passed as null.
	 */
	public static StringBuffer WMGetActivityList(String engineName, String sessionId, String processDefId, boolean internalServiceFlag){
		return WMGetActivityList(engineName, sessionId, processDefId, internalServiceFlag, null, null, null, null, null, null, null, null);
	}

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
		// filter is written through writeXML, so it must already be markup, not a plain value.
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
	 * Delegates with internalServiceFlag false and with no filter or paging arguments.
	 */
	public static StringBuffer WMGetActivityList(String engineName, String sessionId, String processDefId){
		return WMGetActivityList(engineName, sessionId, processDefId, false);
	}

	/**
	 * Takes no arguments: the request holds only the call element and its Option.
	 */
	public static StringBuffer NGOGetListOfCabinets() {

		XMLGenerator obj = new XMLGenerator();
		obj.createXMLHeader(1.0f);
		obj.writeBeginCall("NGOGetListOfCabinets");
		obj.writeElement("Option", "NGOGetListOfCabinets");
		obj.writeEndCall("NGOGetListOfCabinets");
		return obj.getXml();
	}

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
		// As in changeDocumentProperty, no header is written. CabinetName and UserDBId are filled
		// from the engine name and the session id.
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
}
