package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.util.HashMap;

// Static helpers that build request XML strings for workflow service calls, such as queue,
// task, case summary and process registration requests.
public class CreateXML {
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
		// Every parameter goes straight to writeElement with nothing checked first. The Option
		// element repeats the call name, and the same pattern is used in each helper below.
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
	 * The parameters take ObjectName before ObjectType, but the XML writes ObjectType first.
	 */
	public static StringBuffer WFGetIdforName(String pEngineName, String pSessionId, String pObjectName, String pObjectType)
	{
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0f);

		generator.writeBeginCall("WFGetIdforName");

		generator.writeElement("Option", "WFGetIdforName");

		generator.writeElement("EngineName", pEngineName);
		generator.writeElement("SessionId", pSessionId);
		// The parameters take ObjectName before ObjectType, but the XML writes ObjectType first.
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
		// The fileName parameter is written under the tag ExportFileName, and opType is written
		// under OperationType.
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
		
		// Delegates to the seven-argument form with an empty locale, so the Locale element is
		// still written, just with empty text.
		return RegisterPS(engine,PSName,processDefId,csSessionId,applicationType,sLicenseKey,"");		
	}
	
	public static StringBuffer RegisterPS(String engine,String PSName,Integer processDefId,String csSessionId,String applicationType,String sLicenseKey,String userLocale){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("RegisterService");
		socketXml.writeElement("Option","RegisterService");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("PSName",PSName);
		// processDefId is an Integer, so a null value throws NullPointerException here before any
		// request is returned.
		socketXml.writeElement("ProcessDefId",processDefId.toString());
		// PSType is always P in every RegisterPS overload.
		socketXml.writeElement("PSType","P");
		socketXml.writeElement("SessionId",csSessionId);
		socketXml.writeElement("Data",applicationType);
		socketXml.writeElement("LicenseKey",sLicenseKey);
		socketXml.writeElement("Locale", userLocale);
		socketXml.writeEndCall("RegisterService");

		return socketXml.getXml();
	}
	
	/**
	 * The same as the seven-argument form, plus a BulkPS element written between LicenseKey and
	 * Locale.
	 */
	public static StringBuffer RegisterPS(String engine,String PSName,Integer processDefId,String csSessionId,String applicationType,String sLicenseKey,String userLocale,String bulkps){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("RegisterService");
		socketXml.writeElement("Option","RegisterService");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("PSName",PSName);
		// processDefId is an Integer, so a null value throws NullPointerException here before any
		// request is returned.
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
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetWorkitemDataExt");
		socketXml.writeElement("Option","WFGetWorkitemDataExt");
		socketXml.writeElement("EngineName",engine);
		socketXml.writeElement("SessionId",sessionId);
		socketXml.writeElement("ProcessInstanceId",processInstanceId);
		socketXml.writeElement("WorkItemId",workitemId);
		// UserDefVarFlag and DataFlag are always sent as N, and callers cannot change them.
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
		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFGetParentWIInfo");

		socketXml.writeElement("Option", "WFGetParentWIInfo");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", sessionId);

		socketXml.writeElement("ProcessInstanceId", childProcessInstanceId);

		socketXml.writeElement("WorkItemId", childWorkItemId);

		// When the flag is false, the OmniService element is left out entirely rather than sent as
		// N.
		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

		socketXml.writeEndCall("WFGetParentWIInfo");
		return socketXml.getXml();
	}
	
	/**
	 * This function is used to check the status of the last upload file of a custom upload table
	 * */
	public static StringBuffer WFCheckLastUploadFileStatus(String engineName, String sessionId, String tableName){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFCheckLastUploadFileStatus");
		socketXml.writeElement("Option", "WFCheckLastUploadFileStatus");
		socketXml.writeElement("EngineName",engineName);
		// This request spells the tag SessionID, not SessionId. Keep each request's spelling as
		// written, because tag names in XML are case-sensitive.
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("TableName",tableName);
		socketXml.writeEndCall("WFCheckLastUploadFileStatus");

		return socketXml.getXml();
	}
	
	/**
	 * This function is used to move failed record to table
	 * */
	public static StringBuffer WFMoveFailRecordToTable(String engineName, String sessionId, String fileIndex, String recordNo, String record, String message){
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFMoveFailRecordToTable");
		socketXml.writeElement("Option", "WFMoveFailRecordToTable");
		socketXml.writeElement("EngineName",engineName);
		// This request spells the tag SessionID, not SessionId. Keep each request's spelling as
		// written, because tag names in XML are case-sensitive.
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
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFUpgradeCustomUploadTable");
		socketXml.writeElement("Option","WFUpgradeCustomUploadTable");
		socketXml.writeElement("EngineName",engineName);
		// This request spells the tag SessionID, not SessionId. Keep each request's spelling as
		// written, because tag names in XML are case-sensitive.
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
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFSuspendWorkitem");
		socketXml.writeElement("Option", "WFSuspendWorkitem");
		socketXml.writeElement("EngineName",engineName);
		// This request spells the tag SessionID, not SessionId. Keep each request's spelling as
		// written, because tag names in XML are case-sensitive.
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("ProcessDefId",processDefId);
		socketXml.writeElement("ProcessInstanceId",processInstanceId);
		socketXml.writeElement("WorkItemId",workitemId);
		socketXml.writeElement("SuspensionCause",suspensionCause);
		socketXml.writeElement("AssignmentType",assignmentType);
		socketXml.writeElement("ActivityId",activityid);
		// ActivityName is left out only when the value is exactly "". "".equals(null) is false, so
		// a null activityName is still passed to writeElement.
		if(!"".equals(activityName)){
			socketXml.writeElement("ActivityName",activityName);	
		}
		socketXml.writeElement("DebugFlag",debugFlag);
		socketXml.writeEndCall("WFSuspendWorkitem");

		return socketXml.getXml();
	}
	
	
	/**
	 * Builds the XML by hand rather than with XMLGenerator. Caller strings go through escapeXml,
	 * and int values are added directly because their text is only digits and a minus sign.
	 * Returns a String, while the XMLGenerator-based helpers return a StringBuffer.
	 */
	public static String WFInitiateTask(String engine,int sessionID,String webServerAdd,String oapServerAdd, int activityId,int wId, int processDefId,String pId,int taskId,String dueDate,String AssignedTo,String interfaceXml,String taskDataXml,String instructions,String OmniServiceFlag,int taskType,String taskMode,String allowDecline,String allowReassignment,String approvalRequired)
	
	{
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");
		
		inputXml.append("<WFInitiateTask_Input><Option>WFInitiateTask</Option>");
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
		// InterfaceRestriction, CanInitiate and ShowCaseVisual are fixed values, and callers
		// cannot set them.
		inputXml.append(" <InterfaceRestriction>Y</InterfaceRestriction>");
		inputXml.append(" <CanInitiate>N</CanInitiate>");
		inputXml.append(" <ShowCaseVisual>N</ShowCaseVisual>");
		
		
		
		inputXml.append("<TaskType>"+taskType+"</TaskType>");
		inputXml.append("<TaskMode>"+escapeXml(taskMode)+"</TaskMode>");
		inputXml.append("<AllowDecline>"+escapeXml(allowDecline)+"</AllowDecline>");
		inputXml.append("<AllowReassignment>"+escapeXml(allowReassignment)+"</AllowReassignment>");
		inputXml.append("<ApprovalRequired>"+escapeXml(approvalRequired)+"</ApprovalRequired>"); 
		
		// interfaceXml and taskDataXml are added as raw markup and are not escaped. Each one must
		// already be a well-formed XML fragment, or the whole request stops being valid XML.
		inputXml.append(interfaceXml);
		
		inputXml.append(taskDataXml);
		
		inputXml.append("<Instruction>"+escapeXml(instructions)+"</Instruction>");

		// TemplateId is always sent as 0.
		inputXml.append("<TemplateId>0</TemplateId>");
		
		inputXml.append("<OmniService>"+escapeXml(OmniServiceFlag)+"</OmniService>");
		inputXml.append("</WFInitiateTask_Input>");

		return inputXml.toString();
		
	}
	
	public static StringBuffer  WFGetNextWorkitemforCaseSummary(String engineName,String sessionId,String csName)
	{
		XMLGenerator socketXml = null;

		socketXml = new XMLGenerator();
		socketXml.createXMLHeader(1.0f);
		socketXml.writeBeginCall("WFGetNextWorkitemforCaseSummary");
		socketXml.writeElement("Option", "WFGetNextWorkitemforCaseSummary");
		socketXml.writeElement("EngineName",engineName);
		// This request spells the tag SessionID, not SessionId. Keep each request's spelling as
		// written, because tag names in XML are case-sensitive.
		socketXml.writeElement("SessionID",sessionId);
		socketXml.writeElement("CSName",csName);
		
		socketXml.writeEndCall("WFGetNextWorkitemforCaseSummary");
		
		return socketXml.getXml();
	}
	
	
	/**
	 * This function is used to get the details to get template
	 * */
	public static StringBuffer WFGetTemplateForTask(String engine,Integer sessionId, String strProcessInstanceId,Integer workItemId,Integer processDefId, Integer activityId, Integer TaskId, Integer SubTaskId){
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
		
		XMLGenerator socketXml = new XMLGenerator();
		
		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFGetCaseSummaryReport");
		
		socketXml.writeElement("Option", "WFGetCaseSummaryReport");
		socketXml.writeElement("EngineName", engineName);
		socketXml.writeElement("SessionId", sessionId);
		socketXml.writeElement("DMSSessionId", dmsSessionId);

		socketXml.writeElement("ProcessInstanceId", processInstanceId);
		// The int ids go through String.valueOf, so these three elements always carry digits.
		socketXml.writeElement("WorkItemId", String.valueOf(workItemId));
		socketXml.writeElement("ProcessDefId", String.valueOf(processdefId));
		socketXml.writeElement("ActivityId", String.valueOf(activityId));
		socketXml.writeEndCall("WFGetCaseSummaryReport");

		return socketXml.getXml();
	}
	
	public static StringBuffer WFGetProcessMappingForTask(String strEngineName, String strWFSSession, String processId, String activityId, String mapType, 
			boolean internalServiceFlag, int taskId) {
		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		// The call and Option names are WFGetProcessMapping, not the method name. A task-specific
		// lookup is told apart only by the TaskId element.
		socketXml.writeBeginCall("WFGetProcessMapping");

		socketXml.writeElement("Option", "WFGetProcessMapping");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", strWFSSession);

		socketXml.writeElement("ProcessDefinitionId", processId);	
		socketXml.writeElement("ActivityId", activityId);

		socketXml.writeElement("MapType", mapType);
		// taskId is an int, so TaskId is always written as digits and can never be null.
		socketXml.writeElement("TaskId", String.valueOf(taskId));		

		// When the flag is false, the OmniService element is left out entirely rather than sent as
		// N.
		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

		socketXml.writeEndCall("WFGetProcessMapping");
		return socketXml.getXml();

	}
	
	public static StringBuffer WFLinkWorkitem(String strEngineName, String strWFSSession, String processInstanceId, String linkPID, 
			String workitemId, boolean internalServiceFlag, String updateQueueDataFlag, int taskId) {

		XMLGenerator socketXml = new XMLGenerator();

		socketXml.createXMLHeader(1.0f);

		socketXml.writeBeginCall("WFLinkWorkitem");

		socketXml.writeElement("Option", "WFLinkWorkitem");

		socketXml.writeElement("EngineName", strEngineName);

		socketXml.writeElement("SessionId", strWFSSession);

		// Operation is always A, and this helper builds no other operation.
		socketXml.writeElement("Operation", "A");

		socketXml.writeElement("ProcessInstanceID", processInstanceId);
		socketXml.writeElement("LinkedProcessInstanceID", linkPID);

		socketXml.writeElement("WorkItemID", workitemId);
		socketXml.writeElement("UpdateQueueData", updateQueueDataFlag);
		// taskId is an int, so TaskId is always written as digits and can never be null.
		socketXml.writeElement("TaskId", String.valueOf(taskId));

		// When the flag is false, the OmniService element is left out entirely rather than sent as
		// N.
		if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");
		
		socketXml.writeEndCall("WFLinkWorkitem");

		return socketXml.getXml();
	}
	
	/**
	 * Reads EngineName, SessionId, ProcessInstanceId, ProcessDefId, ActivityId, WorkItemId, TaskId
	 * and SubTaskId from the map, and the key names are case-sensitive. A missing key gives null
	 * from HashMap.get, which is written as the text null. The request holds exactly one TaskInfo
	 * entry inside TaskList.
	 */
	public static StringBuffer WFCompleteTask(HashMap<String, String> InfoMap)
	{
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");
		
		inputXml.append("<WFCompleteTask_Input><Option>WFCompleteTask</Option>");
		inputXml.append("  <EngineName>"+escapeXml(InfoMap.get("EngineName"))+"</EngineName>");
		inputXml.append("<SessionID>"+escapeXml(InfoMap.get("SessionId"))+"</SessionID>");
		// OmniService is always Y here. The other helpers send it only when their
		// internalServiceFlag is true.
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
		// A null value comes back as null. The string concatenation in the callers then writes it
		// as the four letters null, so the element is never left empty.
		if (value == null) return null;
		// The input length is only the starting capacity. Each replaced character adds up to five
		// more characters, and the builder grows to fit them.
		StringBuilder sb = new StringBuilder(value.length());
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
	 * Builds a single-task TaskList by hand. The int ids are added as digits without escaping, and
	 * the engine, instance id and IsMandatory strings go through escapeXml.
	 */
	public static String WFChangeTaskProperty(String engine,int sessionID,int processDefId,String processInstanceId,int activityId,int workItemId,int taskId,String isMandatory)
	{
		StringBuffer inputXml = new StringBuffer ("<?xml version=\"1.0\"?>");

		inputXml.append("<WFChangeTaskProperty_Input><Option>WFChangeTaskProperty</Option>");
		inputXml.append("  <EngineName>"+escapeXml(engine)+"</EngineName>");
		inputXml.append("<SessionId>"+sessionID+"</SessionID>");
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
	 * WFCaseSummaryQueueItemFail and WFCaseSummaryQueueItemSuccess differ only in the call and
	 * Option name. Keep their fields the same when changing either one.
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

			// When the flag is false, the OmniService element is left out entirely rather than
			// sent as N.
			if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

			socketXml.writeEndCall("WFCaseSummaryQueueItemFail");
			return socketXml.getXml();
		}
	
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

                       // When the flag is false, the OmniService element is left out entirely
                       // rather than sent as N.
                       if(internalServiceFlag) socketXml.writeElement("OmniService", "Y");

                       socketXml.writeEndCall("WFCaseSummaryQueueItemSuccess");
                       return socketXml.getXml();
               }
	
	/**
	 * This function is used to get the details to get template
	 * */
	public static Object WFGetTemplateForTask(String procDefId, String engine, String session, String processDefId,
			String processInstance, String workitemId, int taskId,int subTaskId, String activityId){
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

}
