/*
 * Builds request XML for workflow engine calls on work items, process instances, external data,
 * reminders and pick lists, and sends each request through WFXmlWrapper.execute to the host and
 * port the caller passes in. Every method follows the same path: it creates its own XMLGenerator,
 * opens a call with a fixed name, and writes an Option element repeating that name. It then writes
 * EngineName and SessionId, followed by the operation's own elements, sometimes grouped under
 * Attribute, Filter or BatchInfo tags. Finally it closes the call and returns the string from
 * execute unchanged. The class keeps no fields, so calls share no state and need no set-up order;
 * engine name and session id come from the caller every time.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Has no instance state: every member is a static method that takes all connection and session
 * details as parameters, so two calls never see each other's data and each can be made on its own.
 */
public class WFWorkitem {

   

    /**
	 * This function is used to assign values to user defined variables.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMAssignProcessInstanceAttribute(String strJtsIp, int nJtsPort,
        int nDebug, String strEngineName, String strSessionId, String strProcessInstanceId,
        String strName, String strType, String strLength, String strValue) {
        // Starts as null and is assigned exactly once, from execute; the method returns that value
        // without checking or parsing it, so any error reply from the server reaches the caller as
        // an ordinary string.
        String strOutputXml = null;
        // A new generator for each call means no elements from an earlier request can end up in
        // this one.
        XMLGenerator objXMLGen = new XMLGenerator();

        // writeBeginCall here and writeEndCall at the end must use the same name, and every
        // element written between them belongs to this single call.
        objXMLGen.writeBeginCall("WMAssignProcessInstanceAttribute");
        // Option repeats the call name inside the body, as every method in this class does.
        objXMLGen.writeElement("Option", "WMAssignProcessInstanceAttribute");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        // Name, Type, Length and Value are nested under one Attribute tag, so a single call
        // carries exactly one attribute.
        objXMLGen.writeStartTag("Attribute");
        objXMLGen.writeElement("Name", strName);
        objXMLGen.writeElement("Type", strType);
        // Length is a string and is written as given; nothing here compares it with Value, so
        // Length "10" with Value "abc" is sent unchanged.
        objXMLGen.writeElement("Length", strLength);
        objXMLGen.writeElement("Value", strValue);
        // Attribute must be closed before writeEndCall, otherwise the nesting of the request would
        // be unbalanced.
        objXMLGen.writeEndTag("Attribute");
        objXMLGen.writeEndCall("WMAssignProcessInstanceAttribute");
        // getXml().toString() turns the built request into text, and execute receives that text
        // together with the caller's host string and port number.
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to reassign workitem to one or more users.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMReassignWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId,
        String strSourceUser, String strTargetUser) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // The request carries both SourceUser and TargetUser next to the instance and work item
        // ids; compare WFReferWorkItem, which sends only a target.
        objXMLGen.writeBeginCall("WMReassignWorkItem");
        objXMLGen.writeElement("Option", "WMReassignWorkItem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        // ProcessInstanceId and WorkItemId are always sent as a pair in the work-item calls here,
        // with this lowercase-d spelling.
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeElement("SourceUser", strSourceUser);
        objXMLGen.writeElement("TargetUser", strTargetUser);
        objXMLGen.writeEndCall("WMReassignWorkItem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to view the history of workitem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFGetWorkItemHistory(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strLastValue,
        String strNoOfRecordsToFetch, String strSortOrder) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFGetWorkItemHistory");
        objXMLGen.writeElement("Option", "WFGetWorkItemHistory");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // fixed date range sent with every history request
        objXMLGen.writeElement("From", "12/12/2001");
        // Neither bound depends on any parameter, so callers cannot change the time window through
        // this method; what they control is the process instance and the paging values below.
        objXMLGen.writeElement("To", "12/12/2002");
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        // LastValue, NoOfRecordsToFetch and SortOrder are written flat at the call level here, not
        // inside a BatchInfo tag as in the fetch methods further down.
        objXMLGen.writeElement("LastValue", strLastValue);
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeEndCall("WFGetWorkItemHistory");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to fetch the variable type information about the data defined with 
	 * workitem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMGetWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // Only the two ids are sent; there are no filter or paging elements in this request.
        objXMLGen.writeBeginCall("WMGetWorkItem");
        objXMLGen.writeElement("Option", "WMGetWorkItem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeEndCall("WMGetWorkItem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 *  This function is used to fetch the variable names defined with workItem and
	 *  their correspondence labels.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMFetchWorkItemAttribute(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId,
        String strCountFlag, String strType, String strComparison, String strFilterString,
        String strLength, String strNoOfRecordsToFetch, String strLastValue) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMFetchWorkItemAttribute");
        objXMLGen.writeElement("Option", "WMFetchWorkItemAttribute");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        // CountFlag is written at the call level, before the Filter group, and passed through
        // without being read.
        objXMLGen.writeElement("CountFlag", strCountFlag);
        // Filter groups Type, Comparison, FilterString and Length; each writeElement runs
        // unconditionally, so all four tags are written on every call whatever values the caller
        // passes.
        objXMLGen.writeStartTag("Filter");
        objXMLGen.writeElement("Type", strType);
        objXMLGen.writeElement("Comparison", strComparison);
        objXMLGen.writeElement("FilterString", strFilterString);
        objXMLGen.writeElement("Length", strLength);
        objXMLGen.writeEndTag("Filter");
        // BatchInfo here writes NoOfRecordsToFetch before LastValue; WMFetchProcessInstance writes
        // them in the reverse order, so keep each block's order when editing either one.
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeElement("LastValue", strLastValue);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WMFetchWorkItemAttribute");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to get the external data associated with the workItem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFGetExternalData(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessDefId, String strActivityId,
        String strProcessInstanceId, String strWorkItemId, String strDefinitionFlag) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFGetExternalData");
        objXMLGen.writeElement("Option", "WFGetExternalData");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // XML names are case-sensitive: this request spells ProcessDefinitionID and ActivityID
        // with capital ID but ProcessInstanceId with a lowercase d, so keep each spelling exactly
        // as written.
        objXMLGen.writeElement("ProcessDefinitionID", strProcessDefId);
        objXMLGen.writeElement("ActivityID", strActivityId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        // DefinitionFlag is passed through as given; the method does not look at its value.
        objXMLGen.writeElement("DefinitionFlag", strDefinitionFlag);
        objXMLGen.writeEndCall("WFGetExternalData");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to fetch the  attributes of process instances based on the filter.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMFetchProcessInstance(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strCountFlag, String strType,
        String strAttributeName, String strComparison, String strFilterString, String strLength,
        String strLastValue, String strNoOfRecordsToFetch, String strPriority) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMFetchProcessInstance");
        objXMLGen.writeElement("Option", "WMFetchProcessInstance");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // No ProcessInstanceId is sent; the instances returned are chosen only through the Filter
        // group, where AttributeName names the attribute the comparison applies to.
        objXMLGen.writeElement("CountFlag", strCountFlag);
        objXMLGen.writeStartTag("Filter");
        objXMLGen.writeElement("Type", strType);
        objXMLGen.writeElement("AttributeName", strAttributeName);
        objXMLGen.writeElement("Comparison", strComparison);
        objXMLGen.writeElement("FilterString", strFilterString);
        objXMLGen.writeElement("Length", strLength);
        objXMLGen.writeEndTag("Filter");
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("LastValue", strLastValue);
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        // Priority is placed inside BatchInfo next to the paging values rather than in Filter.
        objXMLGen.writeElement("Priority", strPriority);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WMFetchProcessInstance");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to get detailed information about the process Attributes having 
	 * the name passed.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMGetProcessInstanceAttributeValue(String strJtsIp, int nJtsPort,
        int nDebug, String strEngineName, String strSessionId, String strProcessInstanceId,
        String strAttributeName) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMGetProcessInstanceAttributeValue");
        objXMLGen.writeElement("Option", "WMGetProcessInstanceAttributeValue");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        // The attribute name parameter is written under the tag Name, not AttributeName.
        objXMLGen.writeElement("Name", strAttributeName);
        objXMLGen.writeEndCall("WMGetProcessInstanceAttributeValue");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to terminate the process instance.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMTerminateProcessInstance(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMTerminateProcessInstance");
        objXMLGen.writeElement("Option", "WMTerminateProcessInstance");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // This call uses ProcessInstanceID with capital ID, unlike the ProcessInstanceId tag in
        // the attribute and work-item calls above.
        objXMLGen.writeElement("ProcessInstanceID", strProcessInstanceId);
        objXMLGen.writeEndCall("WMTerminateProcessInstance");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to start an already created but not yet started process.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMStartProcess(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // The request body matches WMTerminateProcessInstance element for element; only the call
        // and Option names differ.
        objXMLGen.writeBeginCall("WMStartProcess");
        objXMLGen.writeElement("Option", "WMStartProcess");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceID", strProcessInstanceId);
        objXMLGen.writeEndCall("WMStartProcess");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to fetch list of workItems.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFFetchInstrumentsList(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strCountFlag, String strQueueId,
        String strType, String strComparison, String strAttributeName, String strFilterString,
        String strLength, String strNoOfRecordsToFetch, String strOrderBy, String strSortOrder,
        String strLastValue, String strLastProcessInstance, String strLastWorkItemId,
        String strDataFlag) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // The call sent is WMFetchWorkList, whatever the Java method is called; the server sees
        // only the call and Option names written here.
        objXMLGen.writeBeginCall("WMFetchWorkList");
        objXMLGen.writeElement("Option", "WMFetchWorkList");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("CountFlag", strCountFlag);
        // DataFlag goes at the call level, after CountFlag and before Filter.
        objXMLGen.writeElement("DataFlag", strDataFlag);
        objXMLGen.writeStartTag("Filter");
        // QueueId sits inside Filter here, whereas WFGetNextUnlockedWorkItem writes it outside
        // Filter at the call level.
        objXMLGen.writeElement("QueueId", strQueueId);
        objXMLGen.writeElement("Type", strType);
        objXMLGen.writeElement("Comparison", strComparison);
        objXMLGen.writeElement("AttributeName", strAttributeName);
        objXMLGen.writeElement("FilterString", strFilterString);
        objXMLGen.writeElement("Length", strLength);
        objXMLGen.writeEndTag("Filter");
        // BatchInfo writes NoOfRecordsToFetch, OrderBy and SortOrder first, then the three
        // last-seen values LastValue, LastProcessInstance and LastWorkItem, the last one filled
        // from strLastWorkItemId.
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeElement("OrderBy", strOrderBy);
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("LastValue", strLastValue);
        objXMLGen.writeElement("LastProcessInstance", strLastProcessInstance);
        objXMLGen.writeElement("LastWorkItem", strLastWorkItemId);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WMFetchWorkList");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to fetch the next unlocked workItem of a queue matching the filter.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFGetNextUnlockedWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strCountFlag, String strType,
        String strComparison, String strAttributeName, String strFilterString, String strLength,
        String strNoOfRecordsToFetch, String strOrderBy, String strSortOrder, String strDataFlag,
        String strLastValue, String strLastProcessInstanceId, String strLastWorkItemId,
        String strQueueId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // The call name is spelled WFGetNextUnlockedWorkitem with lowercase item, unlike the Java
        // method; since XML names are case-sensitive, the begin, Option and end names must stay
        // identical.
        objXMLGen.writeBeginCall("WFGetNextUnlockedWorkitem");
        objXMLGen.writeElement("Option", "WFGetNextUnlockedWorkitem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("CountFlag", strCountFlag);
        objXMLGen.writeElement("DataFlag", strDataFlag);
        // QueueId is written at the call level after DataFlag, outside the Filter group.
        objXMLGen.writeElement("QueueId", strQueueId);
        objXMLGen.writeStartTag("Filter");
        objXMLGen.writeElement("Type", strType);
        objXMLGen.writeElement("Comparison", strComparison);
        objXMLGen.writeElement("AttributeName", strAttributeName);
        objXMLGen.writeElement("FilterString", strFilterString);
        objXMLGen.writeElement("Length", strLength);
        objXMLGen.writeEndTag("Filter");
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeElement("OrderBy", strOrderBy);
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("LastValue", strLastValue);
        // strLastProcessInstanceId is written under LastProcessInstance, a tag without the Id
        // suffix.
        objXMLGen.writeElement("LastProcessInstance", strLastProcessInstanceId);
        objXMLGen.writeElement("LastWorkItem", strLastWorkItemId);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WFGetNextUnlockedWorkitem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    
    /**
     * Sends a WMCompleteWorkItem call that names one work item by its instance id and item id,
     * followed by the caller's AuditStatus string, and returns the response from execute as is.
     */
    public static String WMCompleteWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId,
        String strAuditStatus) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMCompleteWorkItem");
        objXMLGen.writeElement("Option", "WMCompleteWorkItem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeElement("AuditStatus", strAuditStatus);
        objXMLGen.writeEndCall("WMCompleteWorkItem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

   
    public static String WFSetExternalData(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessDefID, String strActivityId,
        String strProcessInstanceId, String strWorkItemId, String strExceptionData,
        String strToDoListData, String strActionData, String strDocumentTypeData) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFSetExternalData");
        objXMLGen.writeElement("Option", "WFSetExternalData");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessDefinitionID", strProcessDefID);
        objXMLGen.writeElement("ActivityID", strActivityId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeElement("Exceptions", strExceptionData);
        objXMLGen.writeElement("ToDoLists", strToDoListData);
        objXMLGen.writeElement("Actions", strActionData);
        objXMLGen.writeElement("DocumentTypes", strDocumentTypeData);
        objXMLGen.writeEndCall("WFSetExternalData");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }


    /**
	 * This function is used to set the associated attributes with the workItem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFSetAttributes(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId,
        String strAttributeData) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // Although the Java method is named WFSetAttributes, the call sent is
        // WMAssignWorkItemAttributes.
        objXMLGen.writeBeginCall("WMAssignWorkItemAttributes");
        objXMLGen.writeElement("Option", "WMAssignWorkItemAttributes");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        // All attributes arrive in one caller-built string written as the Attributes element,
        // unlike WMAssignProcessInstanceAttribute, which builds one Attribute from separate name,
        // type, length and value parts.
        objXMLGen.writeElement("Attributes", strAttributeData);
        objXMLGen.writeEndCall("WMAssignWorkItemAttributes");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to create a process instance of requested process.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMCreateProcessInstance(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMCreateProcessInstance");
        objXMLGen.writeElement("Option", "WMCreateProcessInstance");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // strProcessId is written under ProcessDefinitionID, and no instance id is part of this
        // request.
        objXMLGen.writeElement("ProcessDefinitionID", strProcessId);
        objXMLGen.writeEndCall("WMCreateProcessInstance");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to unlock a workItem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WMUnlockWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WMUnlockWorkItem");
        objXMLGen.writeElement("Option", "WMUnlockWorkItem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // Both ids use capital ID tags here (ProcessInstanceID, WorkItemID), while WMGetWorkItem
        // writes the same values as ProcessInstanceId and WorkItemId.
        objXMLGen.writeElement("ProcessInstanceID", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemID", strWorkItemId);
        objXMLGen.writeEndCall("WMUnlockWorkItem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Sends a WFLinkWorkitem call, singular with lowercase item unlike the Java method name. It
     * writes cOperation as Operation, then nProcessInstanceId and nLinkedProcessInstanceID as
     * ProcessInstanceID and LinkedProcessInstanceID, then the work item as WorkItemID. Both
     * instance ids are Strings and are written as passed. The response from execute is returned
     * unchanged.
     */
    public static String WFLinkWorkItems(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String cOperation, String nProcessInstanceId,
        String nLinkedProcessInstanceID, String strWorkitemId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFLinkWorkitem");
        objXMLGen.writeElement("Option", "WFLinkWorkitem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("Operation", cOperation);
        objXMLGen.writeElement("ProcessInstanceID", nProcessInstanceId);
        objXMLGen.writeElement("LinkedProcessInstanceID", nLinkedProcessInstanceID);
        objXMLGen.writeElement("WorkItemID", strWorkitemId);
        objXMLGen.writeEndCall("WFLinkWorkitem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

   
    /**
     * Sends a WFGetLinkedWorkitems call for one process instance, with every paging value under
     * BatchInfo. The parameter list puts strSortOrder before strOrderBy, the reverse of
     * WFFetchInstrumentsList, so callers passing arguments by position must follow this signature
     * rather than the other fetch methods.
     */
    public static String WFGetLinkedWorkitems(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strSortOrder,
        String strOrderBy, String strLastValue, String strLastWorkitemId,
        String strLastProcessInstance, String strNoOfRecordsToFetch) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFGetLinkedWorkitems");
        objXMLGen.writeElement("Option", "WFGetLinkedWorkitems");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceID", strProcessInstanceId);
        // BatchInfo writes SortOrder, OrderBy, LastValue, LastWorkItem, LastProcessInstance and
        // NoOfRecordsToFetch in that order, matching the parameter order.
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("OrderBy", strOrderBy);
        objXMLGen.writeElement("LastValue", strLastValue);
        objXMLGen.writeElement("LastWorkItem", strLastWorkitemId);
        objXMLGen.writeElement("LastProcessInstance", strLastProcessInstance);
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WFGetLinkedWorkitems");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }


    /**
	 * This function is used to be fetch the list of workItem based on the entered filter.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFSearchWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strFilterXml, String strNoOfRecordsToFetch,
        String strOrderBy, String strSortOrder, String strLastValue, String strLastProcessInstanceId,
        String strLastWorkitemId, String strLastProcessDefId, String strDataFlag) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // The call sent is WFSearchWorkItemList, not the Java method name.
        objXMLGen.writeBeginCall("WFSearchWorkItemList");
        objXMLGen.writeElement("Option", "WFSearchWorkItemList");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        // The whole filter arrives as one caller-built string written as the value of a single
        // Filter element, instead of the separate Type, Comparison and FilterString tags that the
        // other fetch methods build.
        objXMLGen.writeElement("Filter", strFilterXml);
        objXMLGen.writeElement("DataFlag", strDataFlag);
        objXMLGen.writeStartTag("BatchInfo");
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("OrderBy", strOrderBy);
        objXMLGen.writeElement("LastValue", strLastValue);
        // In this BatchInfo the last-seen values use other tag names than in
        // WFFetchInstrumentsList: strLastWorkitemId is written as WorkitemID and
        // strLastProcessInstanceId as ProcessInstanceId, and LastProcessDefId adds the process
        // definition as a further value.
        objXMLGen.writeElement("LastProcessDefId", strLastProcessDefId);
        objXMLGen.writeElement("WorkitemID", strLastWorkitemId);
        objXMLGen.writeElement("ProcessInstanceId", strLastProcessInstanceId);
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        objXMLGen.writeEndTag("BatchInfo");
        objXMLGen.writeEndCall("WFSearchWorkItemList");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to refer the workitem to other user.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFReferWorkItem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId,
        String strTargetUser) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // Unlike WMReassignWorkItem, this request carries only TargetUser and has no SourceUser
        // element.
        objXMLGen.writeBeginCall("WFReferWorkItem");
        objXMLGen.writeElement("Option", "WFReferWorkItem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeElement("TargetUser", strTargetUser);
        objXMLGen.writeEndCall("WFReferWorkItem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
	 * This function is used to withdraw the refered workItem.
	 * @return  String The output genereated by the PCBI call.
	 */

    public static String WFWithdrawWorkitem(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessInstanceId, String strWorkItemId) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        // Takes the same inputs as WMGetWorkItem and WMUnlockWorkItem and, like WMGetWorkItem,
        // writes the lowercase-d tags ProcessInstanceId and WorkItemId.
        objXMLGen.writeBeginCall("WFWithdrawWorkitem");
        objXMLGen.writeElement("Option", "WFWithdrawWorkitem");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessInstanceId", strProcessInstanceId);
        objXMLGen.writeElement("WorkItemId", strWorkItemId);
        objXMLGen.writeEndCall("WFWithdrawWorkitem");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }



    
    /**
     * Sends a WFSetReminders call, plural unlike the method name, whose only call-specific content
     * is strReminderData, written as the Reminders element; this method adds no work item or
     * instance id of its own.
     */
    public static String WFSetReminder(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strReminderData) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFSetReminders");
        objXMLGen.writeElement("Option", "WFSetReminders");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("Reminders", strReminderData);
        objXMLGen.writeEndCall("WFSetReminders");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    
    /**
     * Sends a WFGetReminders call with every paging value written flat at the call level, not in
     * BatchInfo. strCurrDateTime goes to CurrentDateTime, strLastReminderIndex to LastIndex and
     * strLastReminderValue to LastValue. The date-time string is written unchanged, so its format
     * is up to the caller.
     */
    public static String WFGetReminder(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strCurrDateTime, String strLastReminderIndex,
        String strSortOrder, String strLastReminderValue, String strNoOfRecordsToFetch,
        String strDataFlag, String strOrderBy) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFGetReminders");
        objXMLGen.writeElement("Option", "WFGetReminders");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("CurrentDateTime", strCurrDateTime);
        objXMLGen.writeElement("LastIndex", strLastReminderIndex);
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("LastValue", strLastReminderValue);
        objXMLGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        // DataFlag and OrderBy come last here, after NoOfRecordsToFetch, which is a different
        // order from the work-list fetches above.
        objXMLGen.writeElement("DataFlag", strDataFlag);
        objXMLGen.writeElement("OrderBy", strOrderBy);
        objXMLGen.writeEndCall("WFGetReminders");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }
      /**
       * Sends a WFPickList call naming a process definition, an attribute and a prefix. startFrom
       * is written under LastValue, and NoOfRecordsToFetch comes after SortOrder. The definition
       * tag here is ProcessDefID, shorter than the ProcessDefinitionID used by WFGetExternalData
       * and WMCreateProcessInstance, so keep each spelling as written.
       */
      public static String WFPickList(String strJtsIp, int nJtsPort, int nDebug,
        String strEngineName, String strSessionId, String strProcessDefID, String strAttribute, String strPrefix, 
        String startFrom, String noOfRecordsToFetch, String strSortOrder) {
        String strOutputXml = null;
        XMLGenerator objXMLGen = new XMLGenerator();

        objXMLGen.writeBeginCall("WFPickList");
        objXMLGen.writeElement("Option", "WFPickList");
        objXMLGen.writeElement("EngineName", strEngineName);
        objXMLGen.writeElement("SessionId", strSessionId);
        objXMLGen.writeElement("ProcessDefID", strProcessDefID);
        objXMLGen.writeElement("Attribute", strAttribute);
        objXMLGen.writeElement("Prefix", strPrefix);
        objXMLGen.writeElement("LastValue", startFrom);
        objXMLGen.writeElement("SortOrder", strSortOrder);
        objXMLGen.writeElement("NoOfRecordsToFetch", noOfRecordsToFetch);
        objXMLGen.writeEndCall("WFPickList");
        strOutputXml = WFXmlWrapper.execute(objXMLGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

}
