package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Static builders for request XML. Each method makes its own XMLGenerator, so calls never share
 * output, and it returns that generator's buffer. Boolean flags only add an element with the value
 * "Y" when they are true; when false the element is left out, and no "N" is ever sent for them.
 */
public class CreateXML {

	/**
	 * Unlike the other builders, this writes no begin and end call wrapper. It writes only the
	 * header and two elements, with the command fixed to "StopScheduledApp".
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
	 * Shorter overloads delegate to the seven-argument form with userDefVarFlag and
	 * internalServiceFlag set to false.
	 */
	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName)
	{
		return WMGetNextWorkItemForMail(engineName, sessionId, strProcessInstanceId, strWorkItemid, csName, false, false);
	}

	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName, boolean userDefVarFlag)
	{
		return WMGetNextWorkItemForMail(engineName, sessionId, strProcessInstanceId, strWorkItemid, csName, userDefVarFlag, false);
	}

	public static StringBuffer WMGetNextWorkItemForMail(String engineName, String sessionId, String strProcessInstanceId, String strWorkItemid, String csName, boolean userDefVarFlag, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);
		objGenerator.writeBeginCall("WFGetNextUnlockedWorkItemforMail");

		// Option repeats the call name. Keep the two in step when renaming the call.
		objGenerator.writeElement("Option","WFGetNextUnlockedWorkItemforMail");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("ProcessInstanceId",strProcessInstanceId);
		objGenerator.writeElement("WorkItemId",strWorkItemid);
		objGenerator.writeElement("CSName",csName);

		// Element order follows the code. OmniService comes before UserDefVarFlag, and both come
		// after CSName.
		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(userDefVarFlag){
			objGenerator.writeElement("UserDefVarFlag","Y");
		}

		objGenerator.writeEndCall("WFGetNextUnlockedWorkItemforMail");
		return objGenerator.getXml();

	}

	public static StringBuffer WFGetUserProperty(String engineName, String sessionId, String userId, boolean internalServiceFlag)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WFGetUserProperty");
		objGenerator.writeElement("Option","WFGetUserProperty");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		// The element name is "userId" with a lowercase first letter, unlike the capitalised names
		// used elsewhere.
		objGenerator.writeElement("userId",userId);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WFGetUserProperty");

		return objGenerator.getXml();
	}

	/**
	 * Same as the four-argument form with internalServiceFlag false, so no OmniService element is
	 * written.
	 */
	public static StringBuffer WFGetUserProperty(String engineName, String sessionId, String userId)
	{
		return WFGetUserProperty(engineName, sessionId, userId, false);
	}

	public static StringBuffer NGOGetIDFromName(String engineName, String sessionId, String objectName, String objectType)
	{
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("NGOGetIDFromName");
		objGenerator.writeElement("Option","NGOGetIDFromName");
		// This call uses the cabinet field names. engineName goes into CabinetName and sessionId
		// into UserDBId.
		objGenerator.writeElement("CabinetName",engineName);
		objGenerator.writeElement("UserDBId",sessionId);
		// ObjectType is written before ObjectName, even though the parameters are in the opposite
		// order.
		objGenerator.writeElement("ObjectType",objectType);
		objGenerator.writeElement("ObjectName",objectName);
		objGenerator.writeEndCall("NGOGetIDFromName");

		return objGenerator.getXml();
	}

	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName )
	{
		// Defaults are userDefVarFlag false, internalServiceFlag false and queue id -1.
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, false,false,-1);
	}

	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName,
															boolean userDefVarFlag )
	{
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, userDefVarFlag,false,-1);
	}

	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName, boolean userDefVarFlag, int iQueueId)
	{
		return WMGetNextWorkItemForPrintFaxMail(engineName, sessionId, csName, userDefVarFlag,false, iQueueId);
	}

	public static StringBuffer WMGetNextWorkItemForPrintFaxMail(String engineName, String sessionId,String csName, boolean userDefVarFlag, boolean internalServiceFlag, int iQueueId)
	{
		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WFGetNextWorkItemforPrintFaxMail");

		// The Option text differs in letter case from the call name passed to writeBeginCall
		// ("Workitem" against "WorkItem").
		objGenerator.writeElement("Option","WFGetNextWorkitemforPrintFaxMail");
		objGenerator.writeElement("EngineName",engineName);
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("CSName",csName);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		if(userDefVarFlag)
				objGenerator.writeElement("UserDefVarFlag","Y");

		// QueueId is always written, including the default -1, which goes out as the text "-1". It
		// comes after the optional flags.
		objGenerator.writeElement("QueueId",String.valueOf(iQueueId));
		objGenerator.writeEndCall("WFGetNextWorkItemforPrintFaxMail");
		return objGenerator.getXml();
	}

	public static StringBuffer WFGetNextWorkitemforSystem(String engineName, String sessionId,String csName, boolean userDefVarFlag, boolean internalServiceFlag, int iQueueId)
	{
		// Delegates with dataExchangeFlag false, so IsDataExchangeFlag is never written by this
		// overload.
		return WFGetNextWorkitemforSystem(engineName, sessionId, csName, userDefVarFlag,internalServiceFlag, iQueueId, false);
	}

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

		// IsDataExchangeFlag is written after UserDefVarFlag and before QueueId.
		if(dataExchangeFlag)
			objGenerator.writeElement("IsDataExchangeFlag","Y");

		// QueueId is always present and is the last element inside the call.
		objGenerator.writeElement("QueueId",String.valueOf(iQueueId));
		objGenerator.writeEndCall("WFGetNextWorkitemforSystem");
		return objGenerator.getXml();
	}

	/**
	 * Both shorter overloads default userDefVarFlag and internalServiceFlag to false.
	 */
	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID) {
		return WMGetNextWorkItemForPublish_Input(engineName, sessionId, csName, queueID, false,
				false);
	}

	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID, boolean userDefVarFlag) {
		return WMGetNextWorkItemForPublish_Input(engineName, sessionId, csName, queueID, userDefVarFlag,
				false);
	}

	public static StringBuffer WMGetNextWorkItemForPublish_Input(String engineName, String sessionId,
			String csName, String queueID, boolean userDefVarFlag, boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetNextWorkitemforPublish");

		objGenerator.writeElement("Option", "WFGetNextWorkitemforPublish");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		objGenerator.writeElement("CSName", csName);
		// Here the queue id is a String written as given, and it comes before the optional flags.
		// The print, fax and mail builder writes it last.
		objGenerator.writeElement("QueueId", queueID);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		if (userDefVarFlag)
			objGenerator.writeElement("UserDefVarFlag", "Y");

		objGenerator.writeEndCall("WFGetNextWorkitemforPublish");
		return objGenerator.getXml();
	}

	public static StringBuffer WFGetExternalData_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetExternalData");

		objGenerator.writeElement("Option", "WFGetExternalData");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		// The ID suffix is uppercase here (ProcessInstanceID, WorkItemID, ProcessDefinitionID),
		// unlike the Id spelling in most other calls.
		objGenerator.writeElement("ProcessInstanceID", processInstanceId);
		objGenerator.writeElement("WorkItemID", workItemId);
		objGenerator.writeElement("ProcessDefinitionID", processDefinitionId);
		objGenerator.writeElement("ActivityId", ActivityId);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		objGenerator.writeEndCall("WFGetExternalData");
		return objGenerator.getXml();
	}

	public static StringBuffer WFGetExternalData_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId) {
		return WFGetExternalData_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, false);
	}

	public static StringBuffer WFGetPublishActivityProperties_Input(String engineName,
			String sessionId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WFGetPublishActivityProperties");

		objGenerator.writeElement("Option", "WFGetPublishActivityProperties");
		objGenerator.writeElement("EngineName", engineName);
		objGenerator.writeElement("SessionId", sessionId);
		// Unlike WFGetExternalData, this call sends no work item id. It sends only the instance,
		// definition and activity.
		objGenerator.writeElement("ProcessInstanceId", processInstanceId);
		objGenerator.writeElement("ProcessDefinitionId", processDefinitionId);
		objGenerator.writeElement("ActivityId", ActivityId);

		if (internalServiceFlag)
			objGenerator.writeElement("OmniService", "Y");

		objGenerator.writeEndCall("WFGetPublishActivityProperties");
		return objGenerator.getXml();
	}

	public static StringBuffer WFGetPublishActivityProperties_Input(String engineName,
			String sessionId, String processInstanceId, String processDefinitionId, String ActivityId) {
		return WFGetPublishActivityProperties_Input(engineName, sessionId, processInstanceId,
				processDefinitionId, ActivityId, false);
	}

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

	public static StringBuffer WFGetSubscribeActivityProperties_Input(String engineName,
			String sessionId, String DestinationName) {
		return WFGetSubscribeActivityProperties_Input(engineName, sessionId, DestinationName, false);
	}

	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId) {
		// Defaults are userDefVarFlag false and internalServiceFlag false.
		return WMFetchWorkItemAttributes_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, false, false);
	}

	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean userDefVarFlag) {
		return WMFetchWorkItemAttributes_Input(engineName, sessionId, workItemId, processInstanceId,
				processDefinitionId, ActivityId, userDefVarFlag, false);
	}

	public static StringBuffer WMFetchWorkItemAttributes_Input(String engineName, String sessionId,
			String workItemId, String processInstanceId, String processDefinitionId, String ActivityId,
			boolean userDefVarFlag, boolean internalServiceFlag) {
		XMLGenerator objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float) 1.0);

		objGenerator.writeBeginCall("WMFetchWorkItemAttributes");

		// Only the process instance and work item ids are written inside this call.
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
	 * Builds a folder search that matches documents whose global index equals any of the given
	 * values. The search does not go into subfolders, matches every name with "*", and starts from
	 * result 1.
	 */
	public static StringBuffer NGOSearchDocument(String engineName, String sessionId, String sFolderId, String[] PrintFaxEmailDocType, String sGlobalIndexId)

	{

		XMLGenerator	objGenerator = new XMLGenerator();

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

		// A null array throws NullPointerException here. An empty array leaves the
		// GlobalIndexCriterion wrapper with no criteria in it.
		size = PrintFaxEmailDocType.length;

		// One GlobalIndexCriteria block is written per array entry, in array order. All blocks use
		// the same index id. For example, {"A", "B"} gives two blocks, IndexValue "A" and
		// IndexValue "B", each with JoinCondition "OR".
		for( i = 0; i < size; i++)

		{

			// Each criteria block is opened with writeBeginCall, while the outer
			// GlobalIndexCriterion uses writeStartTag and writeEndTag.
			objGenerator.writeBeginCall("GlobalIndexCriteria");

				objGenerator.writeElement("IndexType","S");

				objGenerator.writeElement("IndexId", sGlobalIndexId);

				objGenerator.writeElement("Operator","=");

				objGenerator.writeElement("IndexValue",PrintFaxEmailDocType[i]);

				objGenerator.writeElement("JoinCondition","OR");

			objGenerator.writeEndCall("GlobalIndexCriteria");

		}

		objGenerator.writeEndTag("GlobalIndexCriterion");

		objGenerator.writeElement("StartFrom","1");

		objGenerator.writeEndCall("NGOSearchDocumentExt");

		return objGenerator.getXml();



	}

	/**
	 * Adds a string global index of length 255 with a single space as its value.
	 * CheckExistenceOnly is "N".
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
		// The value is one space character, not an empty string.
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

		// Every index field is passed through unchanged. CheckExistenceOnly is written outside the
		// Index element and the other fields inside it.
		XMLGenerator	objGenerator = new XMLGenerator();

		objGenerator.writeBeginCall("NGOAddGlobalIndex");
		objGenerator.writeElement("Option","NGOAddGlobalIndex");
		objGenerator.writeElement("CabinetName",strEngineName);
		objGenerator.writeElement("UserDBId",strSessionId);
		objGenerator.writeElement("CheckExistenceOnly",strCheckExistenceOnly);

		objGenerator.writeStartTag("Index");
		{
			objGenerator.writeElement("IndexFlag",strIndexFlag);
			objGenerator.writeElement("IndexLength",strIndexLength);
			objGenerator.writeElement("IndexName",strIndexName );
			objGenerator.writeElement("IndexType",strIndexType);
			objGenerator.writeElement("IndexValue",strIndexValue);
		}
		objGenerator.writeEndCall("NGOAddGlobalIndex");

		return objGenerator.getXml();
	}

	/**
	 * UserType is fixed to "S" and no UserExist element is written.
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
	 * Same as the three-argument form plus a UserExist element taken from the caller. UserType
	 * stays fixed to "S".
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

		// UserExist is written before UserType, and both come from the caller.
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

		// SynchronousRouting is written after OmniService and only when requested.
		if(bSynchronousRouting)objGenerator.writeElement("SynchronousRouting","Y");

		objGenerator.writeEndCall("WMCompleteWorkItem");

		return objGenerator.getXml();
	}

	/**
	 * Same as the six-argument form with internalServiceFlag false.
	 */
	public static StringBuffer WMCompleteWorkItem(String engineName, String sessionId, String sProcessInstanceId, String sWorkItemId, boolean bSynchronousRouting)
	{
		return WMCompleteWorkItem(engineName, sessionId, sProcessInstanceId, sWorkItemId, bSynchronousRouting, false);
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
		XMLGenerator	objGenerator = new XMLGenerator();
		objGenerator.createXMLHeader((float)1.0);

		objGenerator.writeBeginCall("WMConnect");
		objGenerator.writeElement("Option","WMConnect");
		objGenerator.writeElement("EngineName",cabName);
		objGenerator.writeElement("Name",UserName);
		objGenerator.writeElement("Password",Password);
		// In this overload the value named userType is sent as ParticipantType, and no UserType
		// element is written.
		objGenerator.writeElement("ParticipantType",userType);
		// UserExist is always "N" in both WMConnect forms.
		objGenerator.writeElement("UserExist","N");

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WMConnect");
		return objGenerator.getXml();
	}

	/**
	 * Here participantType goes into ParticipantType and userType into a separate UserType element
	 * written after UserExist.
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
		XMLGenerator objGenerator = new XMLGenerator();

		objGenerator.createXMLHeader((float)1.0);
		// The call name is spelled "WMDisConnect" with a capital C, and Option uses the same
		// spelling.
		objGenerator.writeBeginCall("WMDisConnect");
		objGenerator.writeElement("Option","WMDisConnect");
		// SessionId is written before EngineName, and the caller's ID goes into Name.
		objGenerator.writeElement("SessionId",sessionId);
		objGenerator.writeElement("EngineName",cabName);
		objGenerator.writeElement("Name",ID);

		if(internalServiceFlag)
			objGenerator.writeElement("OmniService","Y");

		objGenerator.writeEndCall("WMDisConnect");
		return objGenerator.getXml();
	}

	public static StringBuffer WMDisconnect(String ID, String cabName, String sessionId){
		return WMDisconnect(ID, cabName, sessionId, false);
	}

	public static StringBuffer WFLoadBalance( String engineName, String sessionId, int queueId, String csName, boolean internalServiceFlag ){
		XMLGenerator		objGenerator = new XMLGenerator();

			objGenerator.createXMLHeader((float)1.0);

			objGenerator.writeBeginCall("WFLoadBalance");

			objGenerator.writeElement("Option","WFLoadBalance");
			objGenerator.writeElement("EngineName",engineName);
			objGenerator.writeElement("SessionId",sessionId);
			// The int queue id is turned into decimal text, for example 12 becomes "12". It is
			// written before CSName.
			objGenerator.writeElement("QueueId",String.valueOf(queueId));
			objGenerator.writeElement("CSName",csName);

			if(internalServiceFlag)
				objGenerator.writeElement("OmniService","Y");

			objGenerator.writeEndCall("WFLoadBalance");

			return objGenerator.getXml();

	}

	/**
	 * Same as the five-argument form with internalServiceFlag false.
	 */
	public static StringBuffer WFLoadBalance( String engineName, String sessionId, int queueId, String csName 	){
		return WFLoadBalance(engineName, sessionId, queueId, csName, false);
	}

}
