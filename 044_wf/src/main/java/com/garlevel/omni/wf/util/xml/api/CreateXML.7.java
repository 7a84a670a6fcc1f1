package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

// Static factory methods that build XML request strings for workflow service calls, such as
// SAP connect data, routing info, user properties, workitem upload, table moves and file status updates.
public class CreateXML
{

	public static StringBuffer WFGetSAPConnectData(String EngineName, String SessionId, boolean omniService,String processDefId)
	{
		 XMLGenerator xmlGenerator = new XMLGenerator();
	     xmlGenerator.createXMLHeader(1.0F);
	     xmlGenerator.writeBeginCall("WFGetSAPConnectData");
	     xmlGenerator.writeElement("Option", "WFGetSAPConnectData");
	     xmlGenerator.writeElement("EngineName", EngineName);
	     xmlGenerator.writeElement("ProcessDefId", processDefId);
	     xmlGenerator.writeElement("SessionId",SessionId);
	     // OmniService is sent only as "Y". When the flag is false the element is omitted rather
	     // than written as "N".
	     if(omniService)
        	 xmlGenerator.writeElement("OmniService","Y");
	     xmlGenerator.writeEndCall("WFGetSAPConnectData");
	     return xmlGenerator.getXml();
	}

	public static StringBuffer WFGetDynamicConstants(String EngineName, String SessionId, String ProcessDefId, boolean OmniService)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetDynamicConstants");
		xmlGenerator.writeElement("Option","WFGetDynamicConstants");
		xmlGenerator.writeElement("EngineName",EngineName);
		xmlGenerator.writeElement("SessionId",SessionId);
		// This call names the element ProcessDefinitionId, not ProcessDefId as other requests do.
		// Element names are matched exactly, so keep each request's spelling.
		xmlGenerator.writeElement("ProcessDefinitionId",ProcessDefId);
		if(OmniService)
			xmlGenerator.writeElement("OmniService","Y");
		xmlGenerator.writeEndCall("WFGetDynamicConstants");
		return xmlGenerator.getXml();
	}

	/**
	 * CSSessionId is written as SessionId and DMSSessionId under its own name. The parameter order
	 * does not match the element order.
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
	 * The boolean sits between the two strings so this overload can coexist with the two-string
	 * version. It differs only in the optional OmniService element.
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

	public static StringBuffer NGOGetUserProperty(String CabinetName, String UserDBId, int UserIndex)
	{
		// Delegates with DataAlsoFlag false, so no DataAlsoFlag element is sent.
		return NGOGetUserProperty(CabinetName, UserDBId, UserIndex, false);
	}

	public static StringBuffer NGOGetUserProperty(String CabinetName, String UserDBId, int UserIndex, boolean DataAlsoFlag)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOGetUserProperty");
		xmlGenerator.writeElement("Option","NGOGetUserProperty");
		xmlGenerator.writeElement("CabinetName",CabinetName);
		xmlGenerator.writeElement("UserDBId",UserDBId);
		// The int is written in decimal form, e.g. UserIndex 7 becomes "7".
		xmlGenerator.writeElement("UserIndex",String.valueOf(UserIndex));
		if(DataAlsoFlag)
			xmlGenerator.writeElement("DataAlsoFlag","Y");
		xmlGenerator.writeEndCall("NGOGetUserProperty");
		return xmlGenerator.getXml();
	}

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

	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, String initiateFromActivityId, String attributesWithTag, String psFlag)
	{
		// Delegates with synchronousRouting false, so the request carries no SynchronousRouting
		// element at all.
		return WFUploadWorkitem(engineName, sessionId, processDefId, initiateFromActivityId, attributesWithTag, psFlag, false);
	}

	public static StringBuffer WFUploadWorkitem(String engineName, String sessionId, String processDefId, 
						String initiateFromActivityId, String attributesWithTag, String psFlag, boolean synchronousRouting)
	{
        // The initial capacity of 100 is only a starting size. StringBuffer grows as needed, so
        // longer requests are not cut off.
        StringBuffer strBuff = new StringBuffer(100);
        XMLGenerator xmlGenerator = new XMLGenerator();
        // Only the header text returned by the generator is used here. Everything after it is
        // appended by hand, and the generator's own buffer is never returned from this method.
        strBuff.append(xmlGenerator.createXMLHeader(1.0F));
        strBuff.append("<WFUploadWorkItem>");
        strBuff.append("<Option>WFUploadWorkItem</Option>");
        strBuff.append("<EngineName>");
        // Values are appended raw, so a null argument comes out as the text "null" inside the
        // element rather than as an empty element.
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
        // Only a string whose very first character is '<' sets the flag to "Y". Leading whitespace
        // gives "N", an empty string gives "N", and a null attributesWithTag throws
        // NullPointerException before any of it is used.
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        // Appended as given with no escaping, so the tags inside attributesWithTag become child
        // elements of Attributes. Any reserved character in a plain value lands in the document
        // unchanged.
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        // Written only when true. A false value leaves the element out instead of sending "N".
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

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
        // Same rule as the shorter overload: "Y" only when attributesWithTag starts with '<', and
        // a null value throws.
        if(attributesWithTag.startsWith("<"))
            strUserDefVarFlag = "Y";
        strBuff.append("<UserDefVarFlag>");
        strBuff.append(strUserDefVarFlag);
        strBuff.append("</UserDefVarFlag>");
        strBuff.append("<Attributes>");
        strBuff.append(attributesWithTag);
        strBuff.append("</Attributes>");
        strBuff.append("<Documents>");
        // documentWithTag is appended raw, so it must already be well-formed markup or the whole
        // request breaks.
        strBuff.append(documentWithTag);
        strBuff.append("</Documents>");
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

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
        // fieldsWithTag is appended raw, like Attributes and Documents, so its tags become
        // children of Fields.
        strBuff.append(fieldsWithTag);
        strBuff.append("</Fields>");
        strBuff.append("<PSFlag>").append(psFlag).append("</PSFlag>");
        if(synchronousRouting)
        	strBuff.append("<SynchronousRouting>Y</SynchronousRouting>");
        strBuff.append("</WFUploadWorkItem>");
        return strBuff;
	}

	/**
	 * Differs from the eight-argument overload only by the extra initiateAlso boolean. Swapping
	 * the two trailing booleans compiles without complaint but changes the request.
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
        // Unlike SynchronousRouting, InitiateAlso is always present, with either "Y" or "N".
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

	public static StringBuffer WFGetNextUnlockedRowFromTable(String cabinetName, String engineName, String sessionId, String tableName, String whereClause)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetNextUnlockedRowFromTable");
		xmlGenerator.writeElement("Option","WFGetNextUnlockedRowFromTable");
		// The cabinet name travels as CSName.
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		xmlGenerator.writeElement("TableName",tableName);
		// whereClause is passed through unchanged as the FilterString value.
		xmlGenerator.writeElement("FilterString",whereClause);
		xmlGenerator.writeEndCall("WFGetNextUnlockedRowFromTable");
		return xmlGenerator.getXml();
	}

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
		// The int arguments are turned into decimal text, e.g. processDefId 12 becomes "12" and a
		// negative code such as -3 becomes "-3".
		xmlGenerator.writeElement("ProcessDefId",String.valueOf(processDefId));
		xmlGenerator.writeElement("ImportDataId",String.valueOf(importDataId));
		xmlGenerator.writeElement("Code",String.valueOf(code));
		xmlGenerator.writeElement("Message",message);
		xmlGenerator.writeElement("ColumnString",columnString);
		xmlGenerator.writeEndCall("WFMoveRowToHistoryTable");
		return xmlGenerator.getXml();
	}

	public static StringBuffer WFSearchWorkitems(String engineName, String sessionId, int processDefId, String filterString, int activityId, boolean bUserDefVarFlag, boolean ExcludeExitWorkitems)
	{
		// Passes null for ShowAllWorkItemsFlag. The element is still written below, so how a null
		// value appears is left to XMLGenerator.
		return WFSearchWorkitems(engineName, sessionId, processDefId, filterString, activityId, bUserDefVarFlag,ExcludeExitWorkitems, null);
	}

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
		// State is always sent as "2" and cannot be chosen by the caller.
		xmlGenerator.writeElement("State","2");
		// Both flags are sent only when true. A false value omits the element rather than writing
		// "N".
		if(ExcludeExitWorkitems)
		{
			xmlGenerator.writeElement("ExcludeExitWorkitems","Y");
		}
		if(bUserDefVarFlag)
		{
			xmlGenerator.writeElement("UserDefVarFlag","Y");
		}
		// Written unconditionally, even when the value is null.
		xmlGenerator.writeElement("ShowAllWorkItemsFlag",ShowAllWorkItemsFlag);
		xmlGenerator.writeEndCall("WMSearchWorkItems");
		return xmlGenerator.getXml();
	}

	public static StringBuffer WFCompleteWithSet(String engineName, String sessionId, boolean completeAlso, String noOfRecordsToComplete, String processInstancesStr, boolean SynchronousRouting)
	{
		// Passes null for strBatchComplete. BatchComplete is still written, so its form for null
		// is left to XMLGenerator.
		return WFCompleteWithSet(engineName, sessionId, completeAlso, noOfRecordsToComplete, processInstancesStr, SynchronousRouting, null);
	}

	public static StringBuffer WFCompleteWithSet(String engineName, String sessionId, boolean completeAlso, String noOfRecordsToComplete, String processInstancesStr, boolean SynchronousRouting, String strBatchComplete)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFCompleteWithSet");
		xmlGenerator.writeElement("Option","WFCompleteWithSet");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		// noOfRecordsToComplete is taken as a string and sent as is. No numeric check happens
		// here.
		xmlGenerator.writeElement("NoOfRecordsToComplete",noOfRecordsToComplete);
		// CompleteAlso is always present as "Y" or "N", while SynchronousRouting below appears
		// only when true.
		xmlGenerator.writeElement("CompleteAlso",completeAlso ? "Y" : "N");
		if(SynchronousRouting)
			xmlGenerator.writeElement("SynchronousRouting","Y");

		xmlGenerator.writeElement("ProcessInstances",processInstancesStr);
		xmlGenerator.writeElement("BatchComplete",strBatchComplete);

		xmlGenerator.writeEndCall("WFCompleteWithSet");
		return xmlGenerator.getXml();
	}

	/**
	 * This overload sends the cabinet as CSName. The file-based overload below sends no CSName but
	 * adds the file and record fields.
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
		// Both booleans are always written, as "Y" or "N".
		xmlGenerator.writeElement("LastRecord", lastRecord ? "Y" : "N");
		xmlGenerator.writeElement("RejectFile", rejectFile ? "Y" : "N");
		// noOfRecords and activityId are ints turned into decimal text, e.g. 250 becomes "250".
		// CurrentRecordNo is already a string and is passed through as is.
		xmlGenerator.writeElement("NoOfRecords",String.valueOf(noOfRecords));
		xmlGenerator.writeElement("ActivityId",String.valueOf(activityId));
		xmlGenerator.writeEndCall("WFMoveDataToTable");
		return xmlGenerator.getXml();
	}

	public static StringBuffer WFMoveFailedDataToTable(String EngineName, String SessionId, String CSName, String ProcessDefId, String ObjectName, String Data_1, String Data_2, String ServiceType, String ServiceId, String ServiceName, String mainCode, String subject)
	{
        XMLGenerator xmlGenerator = new XMLGenerator();
        xmlGenerator.createXMLHeader(1.0F);
        xmlGenerator.writeBeginCall("WFMoveFailedDataToTable");
        xmlGenerator.writeElement("Option", "WFMoveFailedDataToTable");
        xmlGenerator.writeElement("EngineName", EngineName);
        xmlGenerator.writeElement("SessionId", SessionId);
        xmlGenerator.writeElement("CSName", CSName);
        // Several element names in this request differ in case from other requests (processDefId,
        // ServiceID, mainCode, subject). XML names are case-sensitive, so they must stay exactly
        // as written.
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
		// rejectFile is a string sent as given, while duplicationCheckRequired below is a boolean
		// mapped to "Y" or "N".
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

	public static StringBuffer WFIsSessionValid(String engineName, String sessionId, String cabinetName)
	{
		XMLGenerator xmlGenerator=new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFIsSessionValid");
		xmlGenerator.writeElement("Option","WFIsSessionValid");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",sessionId);
		// The cabinet name is sent as CSName, the same element name used by the table requests.
		xmlGenerator.writeElement("CSName",cabinetName);
		xmlGenerator.writeEndCall("WFIsSessionValid");
		return xmlGenerator.getXml();
	}
}
