package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Static builders for request XML. Each method makes its own XMLGenerator and returns that
 * generator's buffer, so nothing is shared between calls. Every request follows the same order:
 * header, begin call, an Option element naming the call, the fields, then end call. Overloads
 * without internalServiceFlag pass false.
 */
public class CreateXML  {

	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName, boolean internalServiceFlag, int iBatchCount ){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFCheckExpiry");
		xmlParser.writeElement("Option","WFCheckExpiry");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		// OmniService is written only when the flag is true; with false the element is absent
		// rather than "N". The same rule holds in every builder that takes the flag.
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		// The int is written in decimal; zero or negative values pass through unchanged.
		xmlParser.writeElement("BatchCount",String.valueOf(iBatchCount));
		xmlParser.writeEndCall("WFCheckExpiry");
 
		return xmlParser.getXml();
	}
	
	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName, boolean internalServiceFlag ){
	
		// Batch size defaults to 100. The three-argument overload reaches here through the
		// four-argument one, so both send BatchCount 100.
		return WFCheckExpiry(engineName, sessionId, csName, internalServiceFlag,100);
	}
	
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
	 * Ends up sending no OmniService and a BatchCount of 100.
	 */
	public static StringBuffer WFCheckExpiry(String engineName, String sessionId, String csName ){
		return  WFCheckExpiry(engineName,sessionId,csName,false);
	}
	
	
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
	
	public static StringBuffer WMUnlockWorkItem(String engineName,String sessionId,String procInst, String wrkid ){
		return WMUnlockWorkItem(engineName,sessionId,procInst,wrkid,false);
	}
	
	public static StringBuffer WFProcessMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFProcessMessage");
		xmlParser.writeElement("Option","WFProcessMessage");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		xmlParser.writeElement("LockedBy",lockedBy);
		// messageCount is a String and is sent as given, with no numeric check here.
		xmlParser.writeElement("MessageCount",messageCount);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFProcessMessage");
		return xmlParser.getXml();

	}
	public static StringBuffer WFProcessMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount){
		return  WFProcessMessage( engineName, sessionId,  csName,  lockedBy,  messageCount, false);
	}
	
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag, int insatnceId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFProcessNextMessage");
		xmlParser.writeElement("Option","WFProcessNextMessage");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId",sessionId);
		xmlParser.writeElement("CSName",csName);
		xmlParser.writeElement("LockedBy",lockedBy);
		xmlParser.writeElement("MessageCount",messageCount);
		// insatnceId is sent as a decimal string, e.g. 3 becomes "3".
		xmlParser.writeElement("InstanceId",String.valueOf(insatnceId));
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFProcessNextMessage");
		return xmlParser.getXml();

	}
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount, boolean internalServiceFlag){
		// Instance id defaults to 1 here and in the five-argument overload. Only the
		// seven-argument form and the overload taking instanceId let the caller choose it.
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,internalServiceFlag,1);
	}
	
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount){
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,false,1);
	}
	
	public static StringBuffer WFProcessNextMessage(String engineName, String sessionId, String csName, String lockedBy, String messageCount,int instanceId){
		return WFProcessNextMessage(engineName, sessionId, csName, lockedBy, messageCount,false,instanceId);
	}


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
		xmlParser.writeEndCall("WFGetResponseFile");
		return xmlParser.getXml();

	}
	public static StringBuffer WFGetTemplateFile(String engineName, String sessionId, String strFileName, String nProcessDefId)
	{
		// Leaves OmniService out of the request.
		return WFGetTemplateFile(engineName,sessionId, strFileName, nProcessDefId,false);
	}




	public static StringBuffer WFGetNextWorkitemforArchive(String engineName, String sessionId, String csName){
		// Both flags default to false, so neither OmniService nor UserDefVarFlag is written. The
		// queue id of -1 is sent as the string "-1".
		return WFGetNextWorkitemforArchive(engineName, sessionId,csName,false,false,-1);
	}
	
	/**
	 * The boolean here is userDefVarFlag, not internalServiceFlag, so OmniService is never written
	 * through this overload. Arguments laid out for the six-argument overload would not compile
	 * here, since that one takes two booleans.
	 */
	public static StringBuffer WFGetNextWorkitemforArchive(String engineName, String sessionId, String csName,boolean userDefVarFlag, int queueid){
		return WFGetNextWorkitemforArchive(engineName, sessionId,csName,userDefVarFlag,false,queueid);
	}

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
		// UserDefVarFlag is only present when true. WFSetAttributes differs: it always writes the
		// flag with the caller's value.
		if(userDefVarFlag){
			xmlParser.writeElement("UserDefVarFlag", "Y");
		}
		xmlParser.writeEndCall("WFGetNextWorkitemforArchive");

		return xmlParser.getXml();
	}
	
	/**
	 * This overload takes session before process instance, the reverse of the overloads from line
	 * 201 on. From and To are fixed literals rather than parameters, so callers cannot narrow the
	 * range through it. DetailAuditTrail is always "Y".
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
	 * The parameter order here is engine, process instance, session, then to before from. The
	 * six-String overload at line 176 puts session before process instance instead, and since
	 * every argument is a String, swapping them still compiles. Unlike the other history builders,
	 * DetailAuditTrail comes from the caller here rather than being fixed to "Y".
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
	 * Same argument order as the overload at line 201, with to passed before from. LogId is always
	 * written, and DetailAuditTrail is always "Y".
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
	
	public static StringBuffer WFGetWorkItemHistory(String strEngineName, String strSessionId, String strProcessInstanceId, 	String strLastValue, String strNoOfRecordsToFetch, String strSortOrder){
		return WFGetWorkItemHistory(strEngineName,strSessionId, strProcessInstanceId, 	strLastValue,  strNoOfRecordsToFetch, strSortOrder,false);
	}
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid){
		return WFGetWorkItemHistory(engineName, processInstanceId, sessionId, to, from, noOfRecToFetch, sortOrder, lastValue,logid,false);
	}
	
	/**
	 * Adds LogId, ActionDescription and DateFormat to the request. DetailAuditTrail is fixed to
	 * "Y" here, whereas the overload at line 201 takes it from the caller.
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
	
	public static StringBuffer WFGetWorkItemHistory(String engineName, String processInstanceId, String sessionId, String to, String from, String noOfRecToFetch, String sortOrder, String lastValue, String logid,String ActionDescription,String DateFormat){
		return WFGetWorkItemHistory(engineName, processInstanceId, sessionId, to, from, noOfRecToFetch, sortOrder,lastValue,logid,ActionDescription,DateFormat,false);
	}
	
	public static StringBuffer WMGetApplicationList(String engineName,String sessionId, String processDefId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFGetApplicationList");
		xmlParser.writeElement("Option", "WFGetApplicationList");
		xmlParser.writeElement("EngineName", engineName);
		xmlParser.writeElement("SessionId", sessionId);
		xmlParser.writeElement("ProcessDefinitionID",processDefId);
		// AppExecutionFlag is always "M", and this builder has no internalServiceFlag overload, so
		// OmniService is never sent.
		xmlParser.writeElement("AppExecutionFlag","M");
		xmlParser.writeEndCall("WFGetApplicationList");
		return xmlParser.getXml();
	}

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
	public static StringBuffer WFGetDMSFolderDefinition(String strEngineName, String strSessionId , String strProcessDefId)  {
		return WFGetDMSFolderDefinition(strEngineName, strSessionId , strProcessDefId,false) ;
	}

	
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
	
	public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName, String strSessionId, String strProcessInstanceId, String strAttributeName){
		return WMGetProcessInstanceAttributeValue(strEngineName,  strSessionId,  strProcessInstanceId,  strAttributeName ,false);
	}
	
	public static StringBuffer NGOMoveFolder(	String strEngineName,  String strSessionId,  String sourceFolderId,  String destFolderId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("NGOMoveFolder");
		xmlParser.writeElement("Option", "NGOMoveFolder");
		// NGO calls name their fields differently: the engine name goes into CabinetName and the
		// session into UserDBId.
		xmlParser.writeElement("CabinetName", strEngineName);
		xmlParser.writeElement("UserDBId", strSessionId);
		xmlParser.writeElement("FolderIndex", sourceFolderId);
		xmlParser.writeElement("DestFolderIndex", destFolderId);
		xmlParser.writeEndCall("NGOMoveFolder");
		return xmlParser.getXml();
	}
	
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
	
	public static StringBuffer WFGetProcessMapping(String strEngineName, String strWFSSession,String processId, String activityId,String mapType){
		return WFGetProcessMapping(strEngineName,strWFSSession, processId,  activityId, mapType,false);
	}
	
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
	 * Declares throws Exception while the five-argument overload does not, so moving a caller
	 * between the two changes what it must catch.
	 */
	public static StringBuffer WMCreateProcessInstance(String strEngineName, String strWFSSession,String pdefId, String activityId) throws Exception{
		return WMCreateProcessInstance(strEngineName, strWFSSession,pdefId,activityId,false);
	}
	
	public static StringBuffer NGOGetUsersForRole(String strEngineName, String strDMSSession, int userId, int roleId){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("NGOGetUsersForRole");
		xmlParser.writeElement("Option","NGOGetUsersForRole");
		// Same mapping as NGOMoveFolder: engine name into CabinetName, session into UserDBId.
		// Neither NGO builder has an OmniService option.
		xmlParser.writeElement("CabinetName", strEngineName);
		xmlParser.writeElement("UserDBId", strDMSSession);
		// Both ids are ints written in decimal, e.g. 7 becomes "7".
		xmlParser.writeElement("UserIndex", String.valueOf(userId));
		xmlParser.writeElement("RoleIndex", String.valueOf(roleId));
		xmlParser.writeEndCall("NGOGetUsersForRole");
		return xmlParser.getXml();
		
	}
	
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
	
	public static StringBuffer WFGetUsersForRole(String strEngineName, String strSessionId, String objectName, String objectType, String roleName){
			return WFGetUsersForRole(strEngineName,strSessionId, objectName,  objectType,  roleName,false);
		}

	public static StringBuffer WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData)throws Exception{
		// Defaults userDefVarFlag to "N" and leaves OmniService out. It declares throws Exception
		// although the delegate declares no checked exception, so callers must still catch or
		// declare it.
		return WFSetAttributes(strEngineName,strWFSSession,processInstanceId,workitemId,attribData,"N",false);
	}
	
	/**
	 * Also declares throws Exception, unlike the seven-argument form it calls.
	 */
	public static StringBuffer WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData, String userDefVarFlag)throws Exception{
		return WFSetAttributes(strEngineName,strWFSSession,processInstanceId,workitemId,attribData,userDefVarFlag,false);
	}
	
	public static StringBuffer  WFSetAttributes(String strEngineName, String strWFSSession, String processInstanceId, String workitemId, String attribData, String userDefVarFlag, boolean internalServiceFlag){
		XMLGenerator xmlParser = new XMLGenerator();
		xmlParser.createXMLHeader(1.0F );
		xmlParser.writeBeginCall("WFSetAttributes");
		xmlParser.writeElement("Option", "WFSetAttributes");
		xmlParser.writeElement("EngineName",strEngineName);
		xmlParser.writeElement("SessionId",strWFSSession);
		xmlParser.writeElement("ProcessInstanceId",processInstanceId);
		xmlParser.writeElement("WorkItemId",workitemId);
		// Written even when the value is "N", so the request always carries the flag.
		xmlParser.writeElement("UserDefVarFlag",userDefVarFlag);
		// attribData becomes the value of a single Attributes element, as passed; this builder
		// does not split or check it.
		xmlParser.writeElement("Attributes", attribData);
		if(internalServiceFlag){
			xmlParser.writeElement("OmniService", "Y");
		}
		xmlParser.writeEndCall("WFSetAttributes");
		
		return xmlParser.getXml();
	}
	
}
