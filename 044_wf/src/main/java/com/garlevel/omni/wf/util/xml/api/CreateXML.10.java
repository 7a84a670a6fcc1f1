package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Static factory methods that build XML request messages for workflow and
 * group/user administration calls.
 */
public class CreateXML {

    /**
     * Unlike the other builders, this returns getXml() typed as Object, so callers must cast it to
     * use it as a StringBuffer.
     */
    public static Object WMAssignWorkItemAttributes( String procDefId, String engine, 
            String session, String processDefId, String processInstance,
	    String workitemId, int taskId, int subTaskId, String activityId
	    , String dataXml) {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WMAssignWorkItemAttributes");
        xmlGen.writeElement("Option", "WMAssignWorkItemAttributes");
        xmlGen.writeElement("EngineName", engine);
        xmlGen.writeElement("SessionID", session);
        xmlGen.writeElement("ProcessInstanceId", processInstance);
        xmlGen.writeElement("WorkItemId", workitemId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        // activityId is already a String, so String.valueOf resolves to valueOf(Object) and a null
        // activityId is sent as the text "null".
        xmlGen.writeElement("ActivityId",String.valueOf(activityId));
        xmlGen.writeElement("TaskId", String.valueOf(taskId));
        xmlGen.writeElement("SubTaskId", String.valueOf(subTaskId));
        // UserDefVarFlag and OmniService are fixed at "Y" for every request this method builds.
        xmlGen.writeElement("UserDefVarFlag", "Y");
        xmlGen.writeElement("OmniService", "Y");
        // Attributes is always written empty; the task values travel in TaskData as the caller's
        // dataXml.
        xmlGen.writeElement("Attributes","");
        xmlGen.writeElement("TaskData",dataXml);
        xmlGen.writeEndCall("WMAssignWorkItemAttributes");
        return xmlGen.getXml();
    }
    
    /**
     * Each Integer argument is converted with toString(), so a null sessionId, processDefId,
     * workItemId or activityId throws NullPointerException before any XML is returned.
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
        // Both server addresses are passed through unchanged.
        xmlGen.writeElement("WebServerAddress", WebServerAddress);
        xmlGen.writeElement("OAPWebServerAddress", OAPWebServerAddress);
        xmlGen.writeEndCall("WFGetTaskList");
        return xmlGen.getXml();
    }
    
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
        // CurrentCount and CounterRecSize are Strings and are written as given, with no numeric
        // check.
        xmlGen.writeElement("CurrentCount", currentCount);
        xmlGen.writeElement("CounterRecSize", counterRecSize);
        xmlGen.writeElement("NewFileFlag", newFileFlag);
        xmlGen.writeEndCall("WFUpdateExportMapData");
        return xmlGen.getXml();
    }
    
    public static StringBuffer WFUpdateExportTable(String engineName, String sessionId, String tableName)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFUpdateExportTable");
        xmlGen.writeElement("Option", "WFUpdateExportTable");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionID", sessionId);
        // The table name is sent in the ExportTable element.
        xmlGen.writeElement("ExportTable", tableName);
        xmlGen.writeEndCall("WFUpdateExportTable");
        return xmlGen.getXml();
    }
    
    public static StringBuffer WFGetSystemProperty(String engineName, String sessionId, String propertyName, boolean fetchAllProperties)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFGetSystemProperties");
        xmlGen.writeElement("Option", "WFGetSystemProperties");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionId", sessionId);
        xmlGen.writeElement("PropertyName", propertyName);
        // The boolean becomes "Y" when all properties are wanted and "N" otherwise. PropertyName
        // is written in both cases.
        if(!fetchAllProperties)
            xmlGen.writeElement("FetchAllProperties","N");
        else
            xmlGen.writeElement("FetchAllProperties","Y");
        
        xmlGen.writeEndCall("WFGetSystemProperty");
        return xmlGen.getXml();
    }
    
    public static StringBuffer WFInvokeDBFuncExecute(String sessionId, String engineName, String storedProcedureName
			, String processInstanceId, String workItemId, String processDefId, String activityId
			, String param1, String param2, String param3, String returnType, boolean internalServiceFlag)  {
		XMLGenerator xmlGen = new XMLGenerator();
		xmlGen.createXMLHeader(1.0F);
		xmlGen.writeBeginCall("WFInvokeDBFuncExecute");
		xmlGen.writeElement("Option", "WFInvokeDBFuncExecute");
		xmlGen.writeElement("EngineName", engineName);
		xmlGen.writeElement("SessionId", sessionId);
		// OmniService is added only when internalServiceFlag is true. When false the element is
		// absent rather than "N".
		if(internalServiceFlag == true) {
		    xmlGen.writeElement("OmniService", "Y");
		}
		// These tag names, StoreProcedureName, ProcessDefID and ActivityID, use a different
		// spelling and casing from the other builders in this class and are written exactly as
		// shown.
		xmlGen.writeElement("StoreProcedureName", storedProcedureName);
		xmlGen.writeElement("ProcessInstanceId", processInstanceId);
		xmlGen.writeElement("WorkItemId", workItemId);
		xmlGen.writeElement("ProcessDefID", processDefId);
		xmlGen.writeElement("ActivityID", activityId);
		// All three parameters are always written, even when null or unused by the called
		// procedure.
		xmlGen.writeElement("PARAM1", param1);
		xmlGen.writeElement("PARAM2", param2);
		xmlGen.writeElement("PARAM3", param3);
		xmlGen.writeElement("ReturnType", returnType);
		xmlGen.writeEndCall("WFInvokeDBFuncExecute");
		return xmlGen.getXml();
	}
    
    public static StringBuffer WFExecuteDataExchange(String engineName, String sessionId, String processDefId, String activityId, String workitemdDetails)  {
        XMLGenerator xmlGen= new XMLGenerator();
        xmlGen.createXMLHeader(1.0F);
        xmlGen.writeBeginCall("WFExecuteDataExchange");
        xmlGen.writeElement("Option", "WFExecuteDataExchange");
        xmlGen.writeElement("EngineName", engineName);
        xmlGen.writeElement("SessionId", sessionId);
        xmlGen.writeElement("ProcessDefId", processDefId);
        xmlGen.writeElement("ActivityId", activityId);
        // IsRPACall is fixed at "N"; this builder never sends "Y".
        xmlGen.writeElement("IsRPACall", "N");
        xmlGen.writeElement("WorkitemDetails", workitemdDetails);
        xmlGen.writeEndCall("WFExecuteDataExchange");
        return xmlGen.getXml();
    }
    
    public static StringBuffer NGOAddGroup(String strEngineName, String sessionId, String groupName, String comment, String groupType, int parentGroupIndex, int ownerIndex, String ownerType) throws Exception {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddGroup");
		xmlGenerator.writeElement("Option", "NGOAddGroup");
		// NGO calls name the engine CabinetName and the session UserDBId, where the WF calls use
		// EngineName and SessionId. Each method keeps the tag names of its own call.
		xmlGenerator.writeElement("CabinetName",strEngineName);
		xmlGenerator.writeElement("UserDBId",sessionId);
		
		// Group's child elements are built in their own generator without a header, and the result
		// is written as the content of the Group element of the outer call.
		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("GroupName",groupName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("GroupType", groupType);
		// int values are turned into text by concatenation, e.g. a parentGroupIndex of 0 is sent
		// as "0". Zero is never omitted here.
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("OwnerIndex", ownerIndex+"");
		xmlEmbed.writeElement("OwnerType", ownerType);
		xmlGenerator.writeElement("Group",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOAddGroup");
		return xmlGenerator.getXml();
	}
    
    public static StringBuffer NGOChangeGroupProperty(String strEngineName, String sessionId, int groupId, String groupName, String comment, String groupType, int parentGroupIndex, int ownerIndex, String ownerType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOChangeGroupProperty");
		xmlGenerator.writeElement("Option", "NGOChangeGroupProperty");
		xmlGenerator.writeElement("CabinetName",strEngineName);
		xmlGenerator.writeElement("UserDBId",sessionId);
		
		XMLGenerator xmlEmbed = new XMLGenerator();
		// GroupIndex identifies the group to change and comes first in the Group block, ahead of
		// the new property values.
		xmlEmbed.writeElement("GroupIndex",groupId+"");
		xmlEmbed.writeElement("GroupName",groupName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("GroupType", groupType);
		// Privileges is sent for changes only. NGOAddGroup writes no Privileges element.
		xmlEmbed.writeElement("Privileges", privileges);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		xmlEmbed.writeElement("OwnerIndex", ownerIndex+"");
		xmlEmbed.writeElement("OwnerType", ownerType);
		xmlGenerator.writeElement("Group",xmlEmbed.getXml().toString());

		xmlGenerator.writeEndCall("NGOChangeGroupProperty");
		return xmlGenerator.getXml();
	}
    
    public static StringBuffer NGOAddUser(String strEngineName, String sessionId, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddUser");
		xmlGenerator.writeElement("Option", "NGOAddUser");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);

		// The User fields are built in a separate generator with no header, and its text becomes
		// the content of the User element. Field order here is the order in the output.
		XMLGenerator xmlEmbed = new XMLGenerator();
		xmlEmbed.writeElement("Name", userName);
		xmlEmbed.writeElement("PersonalName", personalName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("FamilyName", familyName);
		xmlEmbed.writeElement("MailId", mailId);
		// Fax and Account are ints, so they are always sent as numbers, never empty.
		xmlEmbed.writeElement("Fax", fax+"");
		xmlEmbed.writeElement("Account", account+"");
		xmlEmbed.writeElement("ExpiryDateTime", expiryDateTime);
		// A superiorIndex of 0 leaves SuperiorIndex out of the User block. Any other value,
		// including a negative one, is sent, e.g. 12 becomes "12".
		if(superiorIndex != 0)
			xmlEmbed.writeElement("SuperiorIndex", superiorIndex+"");
		xmlEmbed.writeElement("SuperiorFlag", superiorFlag);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		// ConfirmPassword is filled from the same pwd, so the two always match.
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
     * This overload adds AutoGeneratePasswordFlag to the call. It otherwise builds the same
     * request as the overload above, so any change to the User block must be made in both.
     */
    public static StringBuffer NGOAddUser(String strEngineName, String sessionId, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges, String autoGeneratePasswordFlag) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);

		xmlGenerator.writeBeginCall("NGOAddUser");
		xmlGenerator.writeElement("Option", "NGOAddUser");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);
		
		// The flag is written only for "Y" in any case, and with the caller's own casing, so "y"
		// is sent as "y". A null or any other value leaves the element out, because
		// equalsIgnoreCase returns false for null. It sits at call level, before User, not inside
		// it.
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
    
    public static StringBuffer NGOChangeUserProperty(String strEngineName, String sessionId, int existingUserIndex, String userName, String personalName, String comment, String familyName, String mailId, int fax, int account, String expiryDateTime, int superiorIndex, String superiorFlag, int parentGroupIndex, String pwd, String passwordNeverExpire, String passwordExpiryTime, String domainUser, String userType, String privileges) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		
		xmlGenerator.writeBeginCall("NGOChangeUserProperty");
		xmlGenerator.writeElement("Option", "NGOChangeUserProperty");
		xmlGenerator.writeElement("CabinetName", strEngineName);
		xmlGenerator.writeElement("UserDBId", sessionId);

		XMLGenerator xmlEmbed = new XMLGenerator();
		// UserIndex identifies the existing user. The remaining elements carry the values to set.
		xmlEmbed.writeElement("UserIndex", existingUserIndex+"");
		xmlEmbed.writeElement("Name", userName);
		xmlEmbed.writeElement("PersonalName", personalName);
		xmlEmbed.writeElement("Comment", comment);
		xmlEmbed.writeElement("FamilyName", familyName);
		xmlEmbed.writeElement("MailId", mailId);
		xmlEmbed.writeElement("Fax", fax+"");
		xmlEmbed.writeElement("Account", account+"");
		xmlEmbed.writeElement("ExpiryDateTime", expiryDateTime);
		// Unlike NGOAddUser, SuperiorIndex is always written here, so a superiorIndex of 0 is sent
		// as "0" rather than omitted.
		xmlEmbed.writeElement("SuperiorIndex", superiorIndex+"");
		xmlEmbed.writeElement("SuperiorFlag", superiorFlag);
		xmlEmbed.writeElement("ParentGroupIndex", parentGroupIndex+"");
		// OldPassword, Password and ConfirmPassword all carry the same pwd value.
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
    
    public static StringBuffer WFGetUserObjTypeAssociation(String engine, String sessionId, int userId, int associationType) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFGetUserObjTypeAssociation");
		xmlGenerator.writeElement("Option", "WFGetUserObjTypeAssociation");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		// UserId and AssociationType are sent as their decimal text, e.g. 5 becomes "5".
		xmlGenerator.writeElement("UserId", userId+"");
		xmlGenerator.writeElement("AssociationType", associationType+"");
		xmlGenerator.writeEndCall("WFGetUserObjTypeAssociation");
		return xmlGenerator.getXml();
	}
    
    public static StringBuffer WFFetchProfileProperty(String engine, String sessionId, int profileId, String fetchUserGroupObjAssocData) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFFetchProfileProperty");
		xmlGenerator.writeElement("Option", "WFFetchProfileProperty");
		xmlGenerator.writeElement("EngineName", engine);
		xmlGenerator.writeElement("SessionId", sessionId);
		// ProfileId is sent as decimal text. FetchUserGroupObjAssocData is passed through
		// unchanged.
		xmlGenerator.writeElement("ProfileId", profileId+"");
		xmlGenerator.writeElement("FetchUserGroupObjAssocData", fetchUserGroupObjAssocData);
		xmlGenerator.writeEndCall("WFFetchProfileProperty");
		return xmlGenerator.getXml();
	}
    
    public static StringBuffer NGOAddMemberToGroup(String engine, String sessionId, int groupId, int userId) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("NGOAddMemberToGroup");
		xmlGenerator.writeElement("Option", "NGOAddMemberToGroup");
		xmlGenerator.writeElement("CabinetName", engine);
		xmlGenerator.writeElement("UserDBId", sessionId);

		// GroupIndex is written at call level, outside the Users list.
		xmlGenerator.writeElement("GroupIndex", groupId+"");
		
		// The member list nests Users > User > UserIndex, each level built in its own generator
		// from the inside out. Only one user is added per call.
		XMLGenerator xmlEmbeddedMost = new XMLGenerator();
		xmlEmbeddedMost.writeElement("UserIndex", userId+"");
		
		XMLGenerator xmlEmbedded = new XMLGenerator();
		xmlEmbedded.writeElement("User", xmlEmbeddedMost.getXml().toString());
		
		xmlGenerator.writeElement("Users", xmlEmbedded.getXml().toString());
		xmlGenerator.writeEndCall("NGOAddMemberToGroup");
		return xmlGenerator.getXml();
	}
    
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
    
    public static StringBuffer WFSetCustomServiceStatus(String sEngineName, int iSessionId, int iPSID, int iServiceStatus, String sServiceStatusMessage, int iWorkItemCount, String sLocale) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0F);
		xmlGenerator.writeBeginCall("WFSetCustomServiceStatus");
		xmlGenerator.writeElement("Option", "WFSetCustomServiceStatus");
		xmlGenerator.writeElement("EngineName", sEngineName);
		// Every int is written with String.valueOf, so none of these elements can be empty.
		// ServiceStatusMessage and Locale are sent as given.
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
