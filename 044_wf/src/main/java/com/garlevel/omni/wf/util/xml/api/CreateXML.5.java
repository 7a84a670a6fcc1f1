package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Static builders for request XML, one method per server call. Each call starts a new
 * XMLGenerator, so no state is shared between calls. The shorter overloads only fill in defaults:
 * false for flags, null or empty for strings.
 */
public class CreateXML {

	public static StringBuffer NGOGetIDFromName(String strEngineName, String strDMSSession, String objectName, char type)
    {
        // Each builder follows a fixed sequence: header, begin call, an Option repeating the call
        // name, the fields, then an end call with the same name. Element order follows the write
        // order, not the parameter order.
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("NGOGetIDFromName");
        createXML.writeElement("Option", "NGOGetIDFromName");
        createXML.writeElement("CabinetName", strEngineName);
        createXML.writeElement("UserDBId", strDMSSession);
        createXML.writeElement("ObjectName", objectName);
        // The char is sent as a one-character string. For example, 'D' becomes "D".
        createXML.writeElement("ObjectType", String.valueOf(type));
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }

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
        // This overload differs from the one above only by the extra Index element.
        createXML.writeElement("Index", index);
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }

    public static StringBuffer NGOGetIDFromName(String strJtsIp, int nJtsPort, String strEngineName, String strDMSSession, String objectName, String type, String index)
    {
        XMLGenerator createXML = new XMLGenerator();
        createXML.createXMLHeader(1.0F);
        createXML.writeBeginCall("NGOGetIDFromName");
        createXML.writeElement("Option", "NGOGetIDFromName");
        createXML.writeElement("CabinetName", strEngineName);
        createXML.writeElement("UserDBId", strDMSSession);
        createXML.writeElement("ObjectName", objectName);
        // Here the type is a String and is written verbatim, so it may be longer than one
        // character.
        createXML.writeElement("ObjectType", type);
        createXML.writeElement("Index", index);
        createXML.writeEndCall("NGOGetIDFromName");
        return createXML.getXml();
    }
    
    public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName,String strDMSSession,String processInstanceId, boolean internalServiceFlag){
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WMGetProcessInstanceAttributeValue");
		createXML.writeElement("Option","WMGetProcessInstanceAttributeValue");
		createXML.writeElement("EngineName", strEngineName);
		createXML.writeElement("SessionId", strDMSSession);
		// The requested attribute name is fixed to ItemIndex. Callers cannot ask for any other
		// attribute through this builder.
		createXML.writeElement("Name", "ItemIndex");
        createXML.writeElement("ProcessInstanceId",processInstanceId);
        // OmniService is written only when the flag is true. When it is false the element is left
        // out entirely, never sent as "N". The same pattern holds for every optional Y flag in
        // this class.
        if(internalServiceFlag)
		createXML.writeElement("OmniService","Y");
		createXML.writeEndCall("WMGetProcessInstanceAttributeValue");
		return createXML.getXml();
	}

	/**
	 * It delegates with internalServiceFlag false, so no OmniService element is written. The
	 * throws clause forces callers to handle Exception.
	 */
	public static StringBuffer WMGetProcessInstanceAttributeValue(String strEngineName,String strDMSSession,String processInstanceId)
			throws Exception {
		return(WMGetProcessInstanceAttributeValue(strEngineName,strDMSSession,processInstanceId, false));
	}

	public static StringBuffer WMStartProcessInstance(String strEngineName,String strWFSSession,String procInstance, boolean internalServiceFlag) {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0F);
		// The call and Option name is WMStartProcess, not the Java method name. The tag below is
		// spelled ProcessInstanceID, unlike ProcessInstanceId elsewhere. XML is case-sensitive, so
		// keep the spelling as written.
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
        // SynchronousRouting is written only when true, and only after any OmniService element.
        if(bSynchronousRouting)
            createXML.writeElement("SynchronousRouting", "Y");
        createXML.writeEndCall("WMStartProcess");
        return createXML.getXml();
    }

	/**
	 * Both flags are false here, so the request carries neither OmniService nor
	 * SynchronousRouting.
	 */
	public static StringBuffer WMStartProcessInstance(String strEngineName,String strWFSSession,String procInstance) throws Exception {
		return(WMStartProcessInstance(strEngineName,strWFSSession,procInstance,false,false));
	}

	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId,boolean internalServiceFlag) {
		// Adds a null MailBCC and continues down the chain.
		return WFAddToMailQueue(strEngineName, strWFSSession, mailFrom, mailTo, mailCC, mailSubject, mailMessage, contentType, attachmentISIndex, attachmentNames, priority, comments, mailActionType, agentName, processDefId, processInstanceId, workitemId, activityId, internalServiceFlag , null);
	}
	
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId)
	{
		// This is the shortest form. It resolves with internalServiceFlag false, MailBCC null and
		// resetNotifyStatus false.
		return WFAddToMailQueue(strEngineName,strWFSSession, mailFrom,mailTo,mailCC,mailSubject,mailMessage,contentType,attachmentISIndex,attachmentNames,priority,comments,mailActionType,agentName,processDefId,processInstanceId,workitemId,activityId,false);
	}
	
	public static StringBuffer WFAddToMailQueue(String strEngineName,String strWFSSession, String mailFrom,String mailTo,String mailCC,String mailSubject,String mailMessage,String contentType,String attachmentISIndex,String attachmentNames,String priority,String comments, String mailActionType,String agentName,String processDefId,String processInstanceId,String workitemId,String activityId,boolean internalServiceFlag, String mailBCC)
    {
	    // resetNotifyStatus defaults to false, so ResetNotifyStatus is omitted.
	    return (WFAddToMailQueue( strEngineName, strWFSSession,  mailFrom, mailTo, mailCC, mailSubject, mailMessage, contentType, attachmentISIndex, attachmentNames, priority, comments, mailActionType, agentName, processDefId, processInstanceId, workitemId, activityId, internalServiceFlag, mailBCC, false));
	 }
		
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
		// MailBCC is always written, even when it arrives as null from the shorter overloads.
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
		// MailMessage is written after all the routing fields, not in its parameter position after
		// mailSubject.
		createXML.writeElement("MailMessage", mailMessage);
		if(internalServiceFlag)
		 createXML.writeElement("OmniService","Y");
		// ResetNotifyStatus is written only when true, after any OmniService element.
		if(resetNotifyStatus)
			createXML.writeElement("ResetNotifyStatus", "Y");
		createXML.writeEndCall("WFAddToMailQueue");
		return createXML.getXml();
	}
		
	public static StringBuffer WFGetMailQueueItem(String strEngineName,String strWFSSession,String maxTrials,String mailActionType,String agentName,String csName)throws Exception {
		return(WFGetMailQueueItem(strEngineName,strWFSSession,maxTrials,mailActionType,agentName,csName,""));
	}
	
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
		// Unlike every other field, mailFilter goes to writeXML with no element name, so the
		// caller's string must carry its own markup. The short overload passes an empty filter.
		createXML.writeXML(mailFilter );
		createXML.writeEndCall("WFGetMailQueueItem");
		return createXML.getXml();
	}
	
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
		// This tag is WorkItemId with a capital I, while WFAddToMailQueue writes WorkitemId. Each
		// call keeps its own spelling.
		createXML.writeElement("WorkItemId", workitemId);
		createXML.writeElement("ProcessDefId", processDefId);
		createXML.writeElement("ActivityId", activityId);
		createXML.writeElement("MailActionType", mailActionType);
		if(internalServiceFlag)
            createXML.writeElement("OmniService","Y");
		createXML.writeEndCall("WFMailQueueItemSuccess");
		return createXML.getXml();
	}
	
	public static StringBuffer WFMailQueueItemSuccess(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, String mailStatus,String processInstanceId,String workitemId, String processDefId,String activityId,String mailActionType) {
	  // internalServiceFlag is fixed to false. All other fields pass through unchanged.
	  return(WFMailQueueItemSuccess( strEngineName, strWFSSession, taskID, agentName,comments, false, mailStatus, processInstanceId, workitemId, processDefId, activityId, mailActionType));
	 }
		
	public static StringBuffer WFMailQueueItemFail(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, boolean internalServiceFlag, String mailStatus) {
		// resetNoOfTrials defaults to false, so ResetNoOfTrials is omitted.
		return(WFMailQueueItemFail(strEngineName, strWFSSession, taskID, agentName, comments, internalServiceFlag, mailStatus, false));
	}
	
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
    	// ResetNoOfTrials is written only when true, after any OmniService element.
    	if(resetNoOfTrials)
    		createXML.writeElement("ResetNoOfTrials", "Y");
		createXML.writeEndCall("WFMailQueueItemFail");
		return createXML.getXml();
	}
	
	public static StringBuffer WFMailQueueItemFail(String strEngineName,String strWFSSession,String taskID,String agentName,String comments, String mailStatus) {
	    // It routes through the seven-argument form, which ends with both optional flags false.
	    return(WFMailQueueItemFail(strEngineName, strWFSSession, taskID, agentName, comments, false,mailStatus));
	}
	
	
	/**
	 * A document-server call that uses CabinetName and UserDBId, not EngineName and SessionId.
	 * Counts, positions and flags all travel as strings and are written verbatim, in the fixed
	 * order below.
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
	 * The parameters take "to" before "from", but the XML writes From before To. Every argument is
	 * a String, so swapped positions compile without complaint.
	 */
	public static StringBuffer WFGetWorkItemHistory(String engineName,String processInstanceId,String sessionId,String to,String from, String noOfRecToFetch, String sortOrder, String lastValue, boolean internalServiceFlag)  {
		XMLGenerator createXML = new XMLGenerator();
		createXML.createXMLHeader(1.0f);
		createXML.writeBeginCall("WFGetWorkItemHistory" );
		createXML.writeElement("Option", "WFGetWorkItemHistory" );
		createXML.writeElement("EngineName", engineName);
		createXML.writeElement("SessionId", sessionId);
		// From is written ahead of To regardless of parameter order.
		createXML.writeElement("From", from);
		createXML.writeElement("To", to);
		createXML.writeElement("ProcessInstanceId", processInstanceId);
		// The detailed audit trail is always requested. Callers have no switch for it.
		createXML.writeElement("DetailAuditTrail", "Y");
		createXML.writeElement("NoOfRecordsToFetch", noOfRecToFetch);
		createXML.writeElement("LastValue", lastValue);
		createXML.writeElement("SortOrder", sortOrder);
		if(internalServiceFlag)
		 createXML.writeElement("OmniService", "Y");
		createXML.writeEndCall("WFGetWorkItemHistory");
		return createXML.getXml();
	  }
	
	public static StringBuffer WFGetWorkItemHistory(String engineName,String processInstanceId,String sessionId,String to,String from, String noOfRecToFetch, String sortOrder, String lastValue)  {
        // Defaults internalServiceFlag to false and keeps the same swapped to and from parameter
        // order.
        return(WFGetWorkItemHistory( engineName, processInstanceId, sessionId, to, from,  noOfRecToFetch,  sortOrder,  lastValue, false));
	}
	
	/**
	 * sessionId comes before engineName here, the reverse of most builders in this class. Every
	 * argument is a String, so a swap is not caught at compile time.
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
	
	public static StringBuffer WFExecuteExternalMethod(String sessionId, String engineName,String processDefId,String extMethodId,String paramStr){
	    // Same argument order as the full form, with sessionId first.
	    return(WFExecuteExternalMethod(sessionId,  engineName, processDefId, extMethodId, paramStr,false));
	}
	
	/**
	 * The request is named WFGetNextJMSMessage, although the Java method is WMGetNextJMSMessage.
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
	
	public static StringBuffer WMGetNextJMSMessage(String engineName,String sessionId,String csName,String prevMsgId,String prevMsgStatus,String prevMsgReasonToFail){
	   return(WMGetNextJMSMessage( engineName, sessionId, csName, prevMsgId, prevMsgStatus, prevMsgReasonToFail,false));
	}
	
	/**
	 * sessionId comes before engineName, as in WFExecuteExternalMethod.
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
	 * Only internalServiceFlag is defaulted to false. utilityFlag still comes from the caller.
	 */
	public static StringBuffer WMGetWorkItem_Input(String sessionId, String engineName,String processInstanceId, String workItemId,boolean utilityFlag)
	{
		return(WMGetWorkItem_Input( sessionId,  engineName, processInstanceId,  workItemId,false, utilityFlag));
	}
	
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
	     // The tags are Fieldname and FieldID. They are written ActionId, Fieldname, FieldID,
	     // which differs from the parameter order fieldId, actionId, fieldName.
	     createXML.writeElement("Fieldname", fieldName);
	     createXML.writeElement("FieldID", fieldId);
	     if(internalServiceFlag)
	     createXML.writeElement("OmniService", "Y");
	     createXML.writeEndCall("WFGenerateLog");
	     return createXML.getXml();
	}

	public static StringBuffer WFGenerateLog_Input(String engineName,String sessionId,String processInstanceId, String workItemId,String processDefId,String activityId,
			String fieldId,String actionId,String fieldName)
	{
	// internalServiceFlag is false, so no OmniService element is written.
	return(WFGenerateLog_Input( engineName, sessionId, processInstanceId, workItemId, processDefId, activityId, fieldId, actionId, fieldName,false));
	}
	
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
	
	public static StringBuffer WFGetNextUnlockedWorkitem(String engineName, String sessionId,String queueId){
	 // internalServiceFlag is false, so only EngineName, SessionId and QueueId are sent.
	 return(WFGetNextUnlockedWorkitem( engineName,  sessionId, queueId,false));
	}
	
	
}
