package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/*
 * Static helpers that each build one XML request document for a named workflow
 * or document-management call.
 */
public class CreateXML {
	
	public static StringBuffer WFGetExportPurgeCriteria(String engineName, String sessionId, String objectName, String iProcessDefId)
	{
		// Each builder creates its own local generator, so no generator state is shared between
		// calls.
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
		// iProcessDefId is already a string and is written unchanged, unlike the builders that
		// take an int and convert it.
		xmlGen.writeElement("ProcessDefId", iProcessDefId);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFGetExportPurgeCriteria");	
		
		return xmlGen.getXml();
	}

	public static StringBuffer WFGetExportCabinetInfo(String engineName, String sessionId) {
		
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
	public static StringBuffer NGODeleteDocumentExt(String cabinetName, String userDBId, String doucumentId, String refrenceFlag)
	{
		// This overload never calls createXMLHeader, unlike most builders in this class. Adding a
		// header here would change the document this call produces.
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
		// The doucumentId argument is sent as the Documents element.
		xmlGen.writeElement("Documents", doucumentId);			
		// The element name is spelled RefrenceFlag here, while the folder calls write
		// ReferenceFlag. Each name must stay exactly as the receiving call expects it.
		xmlGen.writeElement("RefrenceFlag", refrenceFlag);

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteDocumentExt");	
		
		return xmlGen.getXml();
	} 
	
	public static StringBuffer NGODeleteDocumentExt(String cabinetName, String userDBId, String doucumentId, String refrenceFlag,String deleteFromIS)
	{
		// As in the four-argument overload, no createXMLHeader call is made before the begin tag.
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
		xmlGen.writeElement("Documents", doucumentId);			
		xmlGen.writeElement("RefrenceFlag", refrenceFlag);
		xmlGen.writeElement("DeleteFromIS", deleteFromIS);

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("NGODeleteDocumentExt");	
		
		return xmlGen.getXml();
	} 
	
	public static StringBuffer WFCheckPurgeUserSession (String engineName, String sessionId, String CSName) {
		// No createXMLHeader call is made for this request; the elements follow the begin tag
		// directly.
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
	
	public static StringBuffer NGODeleteFolder(String engineName, String sessionId, String folderIndex, String parenFolderIndex)
	{
		// No createXMLHeader call is made in either NGODeleteFolder overload.
		XMLGenerator xmlGen = new XMLGenerator();
		
		/*--------------------------------------------*/
		// XML SET BEGIN TAG
		/*--------------------------------------------*/
				
		xmlGen.writeBeginCall("NGODeleteFolder");

		/*------------------------------------------*/
		// SET XML ELEMENTS
		/*------------------------------------------*/
		
		xmlGen.writeElement("Option", "NGODeleteFolder");
		// engineName and sessionId are sent as CabinetName and UserDBId, the element names this
		// call uses for the same values.
		xmlGen.writeElement("CabinetName", engineName);		
		xmlGen.writeElement("UserDBId", sessionId);
		xmlGen.writeElement("FolderIndex", folderIndex);			
		xmlGen.writeElement("ParentFolderIndex", parenFolderIndex);
		// These four flags are always Y. Callers have no way to change them through this method.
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
	
	public static StringBuffer NGODeleteFolder(String engineName, String sessionId, String folderIndex, String parenFolderIndex,String deleteFromIS)
	{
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
		xmlGen.writeElement("ParentFolderIndex", parenFolderIndex);
		// DeleteFromIS is written before the fixed flags. Apart from this one element, the request
		// matches the four-argument overload in content and order.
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
		// The begin and end tags use NGODisconnectCabinet_Input, while Option stays
		// NGODisconnectCabinet. Both tag calls must keep the same name for the document to close
		// properly.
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
		// engineName and sessionId go out as CabinetName and UserDBId, as in the delete calls.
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
		// OperationType is written before FinalExportLocation, the reverse of the parameter order.
		// fileName goes out as ExportFileName.
		xmlGen.writeElement("OperationType", opType);
		xmlGen.writeElement("FinalExportLocation", finalExportLocation);
		
		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/

		xmlGen.writeEndCall("WFCheckLastExportFileExistence");
		
		return xmlGen.getXml();
	}


	public static StringBuffer RegisterPS(String omniCabinet, String omniPSName, String csSessionId, String applicationType, String LicenceKey) {
		// The begin and end tags are RegisterService_Input, while Option is RegisterService.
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
		// PSType is always P.
		xmlGen.writeElement("PSType", "P");
		xmlGen.writeElement("SessionId", csSessionId);
		// applicationType is carried in the Data element, and LicenceKey is written under the
		// LicenseKey spelling.
		xmlGen.writeElement("Data", applicationType);
		xmlGen.writeElement("LicenseKey", LicenceKey);

		/*--------------------------------------------*/
		// XML SET END TAG
		/*--------------------------------------------*/

		xmlGen.writeEndCall("RegisterService_Input");

		return xmlGen.getXml();

	}
		
	/**
	 * The tag and Option spell WFGetWorkitemDataExt with a lower-case i, unlike the method name.
	 * workItemId is written as its decimal string; for example, 3 gives "3" and -1 gives "-1".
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
		
			// When the flag is false, no UserDefVarFlag element is written at all. An explicit N
			// is never sent.
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetWorkitemDataExt");

		return xmlGen.getXml();
	}
	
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
		// omniUserId is written as SessionId, so callers must pass the session id in this
		// position.
		xmlGen.writeElement("SessionId", omniUserId);
		xmlGen.writeElement("ProcessDefId", String.valueOf(processDefinitionId));
		xmlGen.writeElement("ActivityId", String.valueOf(activityId));

		/*------------------------------------------*/
		// XML SET END TAG
		/*------------------------------------------*/
		xmlGen.writeEndCall("WFGetSearchCriteria");	
		
		return xmlGen.getXml();

	}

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
		// This call names the element ProcessDefinitionId, not ProcessDefId as the other builders
		// do.
		xmlGen.writeElement("ProcessDefinitionId", String.valueOf(processDefinitionId));
		xmlGen.writeElement("ProcessName", processName);
		xmlGen.writeElement("ActivityType", String.valueOf(activityType));
		
			// UserDefVarFlag appears only when the flag is true; it is never written with another
			// value.
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetProcessVariables");
		
		return xmlGen.getXml();

	}
	/**
	 * The parameters start with sessionId and then omniCabinet, the reverse of most builders here.
	 * Both are strings, so swapped arguments at a call site still compile.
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
		// previousActivityID is sent as TargetActivityId, and previousActivityname is sent as
		// ActivityName.
		xmlGen.writeElement("TargetActivityId", String.valueOf(previousActivityID));
		xmlGen.writeElement("ProcessInstanceId", processInstanceId);
		xmlGen.writeElement("WorkItemId", String.valueOf(workItemId));
		
		xmlGen.writeEndCall("WFSplitWorkitemOnEvent");
		
		return xmlGen.getXml();

	}

	/**
	 * Builds a WMFetchWorkList request, although the method name starts with WF. The paging values
	 * are passed through as strings without any check. UserDefVarFlag is written last, and only
	 * when the flag is true.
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
		// queueId is written as its decimal string, so 0 is sent as "0" rather than being left
		// out.
		xmlGen.writeElement("QueueId", String.valueOf(queueId));
		// filterXML is inserted as raw markup between QueueId and SortOrder, not as element text.
		// It must already be a well-formed fragment, and whatever it contains becomes part of the
		// request structure.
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
		// The workItemID argument is written under ProcessInstanceId, and the call sent is
		// WFDeleteWorkItem. No WorkItemId element is written, so this request identifies its
		// target only through that one value.
		xmlGen.writeElement("ProcessInstanceId", workItemID);		

		xmlGen.writeEndCall("WFDeleteWorkItem");
		
		return xmlGen.getXml();
	}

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
		// This list call takes no queue id; QueueAssociation, the sort settings and the paging
		// values are the only filters written.
		xmlGen.writeElement("EngineName",engineName);
		xmlGen.writeElement("SessionId", sessionId);
		xmlGen.writeElement("QueueAssociation", queueAssociation);
		xmlGen.writeElement("SortOrder", sortOrder);
		xmlGen.writeElement("OrderBy",orderBy);
		// NoOfRecordsToFetch and the two Last values are passed through as given; this method
		// applies no paging rules of its own.
		xmlGen.writeElement("NoOfRecordsToFetch",NoOfRecordsToFetch);
		xmlGen.writeElement("LastValue", lastValue);
		xmlGen.writeElement("LastIndex", lastIndex);
		
		xmlGen.writeEndCall("WMGetQueueList");
		
		return xmlGen.getXml();
		
	}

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
		// workstageId is sent under the WorkitemId element.
		xmlGen.writeElement("WorkitemId", workstageId);
		
		// OmniService Y is added only when process is true; otherwise the element is absent.
		if(process)
			xmlGen.writeElement("OmniService", "Y");
		
		xmlGen.writeEndCall("WFGetRandomNumberForSampling");
				
		return xmlGen.getXml();
	}

	
	public static StringBuffer WFFetchWorkitemAttributeValue(String engineName, String sessionId, String processInstanceId, String workItemId, String attrName)
	{
		// The call sent is WMGetWorkItemAttributeValue, whatever the method is named.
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
		// This request spells ProcessInstanceID and WorkItemID with a capital ID, unlike the Id
		// spelling the other builders use.
		gen.writeElement("ProcessInstanceID", processInstanceId);
		gen.writeElement("WorkItemID", workItemId);
		gen.writeElement("Name", attrName);
		
		gen.writeEndCall("WMGetWorkItemAttributeValue");	
		
		return gen.getXml();
	}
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
		// sharePointInfoAlso is written exactly as given, with no flag conversion.
		gen.writeElement("SharePointInfoAlso", sharePointInfoAlso);
		
		// As in the sampling request, OmniService appears only when process is true.
		if(process)
		gen.writeElement("OmniService", "Y");
		
		gen.writeEndCall("WFGetDocLibraryInfo");	
		
		return gen.getXml();
	
	}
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

		
		// The process flag adds OmniService Y; when it is false, the request carries only the
		// session elements.
		if(process)
		gen.writeElement("OmniService", "Y");
		
		gen.writeEndCall("WFGetLibraryAssociation");	
		
		return gen.getXml();
	
	}
	public static StringBuffer WFAddFolder(String engineName, String sessionId, String parentFolderIndex, String folderName, String dmsUserName, String dmspassword ,int processDefId, int libId, String url, String documentLibraryName, String domainName, String serviceUrl)
	{
		
		StringBuffer sb = new StringBuffer(500);
		
		// Each value is concatenated as is, so a null argument becomes the literal text null, and
		// any markup characters in a value are left unchanged here. The 500 is only the starting
		// capacity; the buffer grows when it needs to.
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
		// processDefId and libId are written as decimal strings.
		gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		gen.writeElement("LibraryId", String.valueOf(libId));
		// The prebuilt fragment is passed as the text of DocumentLibraryInfo. The four values
		// therefore travel inside this one element rather than as siblings of LibraryId.
		gen.writeElement("DocumentLibraryInfo", sb.toString());
		
		gen.writeEndCall("WFAddFolder");	
		
		return gen.getXml();
	
	}
	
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
		// The DMS user name and password travel as plain element text inside the request.
		gen.writeElement("DMSUserName", userName);
		gen.writeElement("DMSPassword", password);
	
		gen.writeEndCall("WFGetDocumentList");
		
		return gen.getXml();
	}
	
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
		// The DMS credentials, the service URL and the domain are written as separate elements,
		// and metaDataApiInput goes in as the text of MetaDataAPIInput.
		xmlGen.writeElement("DMSUserName", dmsUserName);
		xmlGen.writeElement("DMSPassword", dmsPassword);
		xmlGen.writeElement("ServiceUrl", serviceUrl);
		xmlGen.writeElement("DomainName", domainName);
		xmlGen.writeElement("MetaDataAPIInput", metaDataApiInput);
		xmlGen.writeEndCall("WFUpdateDocumentMetaData");	
		
		return xmlGen.getXml();
	}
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
		// processName is written as CSName and omniUserId as SessionId, the same pairing
		// WFCheckPurgeUserSession uses.
		xmlGen.writeElement("CSName", processName);
		xmlGen.writeElement("QueueId", String.valueOf(queueId));
		
			// UserDefVarFlag Y follows QueueId only when the flag is true.
			if(userDefVarFlag)
				xmlGen.writeElement("UserDefVarFlag", "Y");
		
		xmlGen.writeEndCall("WFGetNextWorkitemforSharepoint");
		
		return xmlGen.getXml();

	} 
}
