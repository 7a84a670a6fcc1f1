/*
 * Builds request XML for process-level workflow calls and sends each one to a server host and
 * port, returning the server's XML reply as a string. Each method creates its own XMLGenerator and
 * opens it with writeBeginCall named after the operation. It then writes an Option element that
 * repeats that name, followed by EngineName, SessionId and the operation's own elements, some
 * grouped under Filter or BatchInfo. It closes with writeEndCall, serializes the XML and passes it
 * to WFXmlWrapper.execute. No state is shared between methods, so they can be called in any order.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
  *
  *  Returns List of Process Instances
  *  Returns Process Definition
  *  Returns list of Activity defined in process
  *  Returns Activity Property
  *  Returns DMS Folder Definition
  *  Returns External Interface List
*/

public class WFProcess {

    /**
     * Returns List of Process Instances for the user in given Queue
     */
    public static String WMGetProcessList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strDataFlag, String strQueueName, String strState, String strFrom, String strTo, String strSortOrder, String strOrderBy, String strLastValue, String strLastId, String strNoOfRecordsToFetch, String strVersionFlag) {

        // Element order in the request follows the order of these generator calls, so every
        // writeStartTag below is paired with a writeEndTag of the same name before writeEndCall
        // closes the request.
        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WMGetProcessList");

        xmlDataGen.writeElement("Option", "WMGetProcessList");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("DataFlag", strDataFlag);
        // strVersionFlag is sent under the tag LatestVersionFlag, and it sits at the top level
        // beside DataFlag, outside Filter.
        xmlDataGen.writeElement("LatestVersionFlag", strVersionFlag);

        // Filter and its nested DateRange are written whatever the arguments hold; DateRange must
        // end before Filter ends so the nesting stays valid.
        xmlDataGen.writeStartTag("Filter");
        xmlDataGen.writeElement("QueueName", strQueueName);
        xmlDataGen.writeElement("StateFlag", strState);
        xmlDataGen.writeStartTag("DateRange");
        xmlDataGen.writeElement("From", strFrom);
        xmlDataGen.writeElement("To", strTo);
        xmlDataGen.writeEndTag("DateRange");
        xmlDataGen.writeEndTag("Filter");

        // BatchInfo carries the caller's paging values as given, and none of them is checked here;
        // strLastId goes out under the tag LastIndex.
        xmlDataGen.writeStartTag("BatchInfo");
        xmlDataGen.writeElement("SortOrder", strSortOrder);
        xmlDataGen.writeElement("OrderBy", strOrderBy);
        xmlDataGen.writeElement("LastValue", strLastValue);
        xmlDataGen.writeElement("LastIndex", strLastId);
        xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        xmlDataGen.writeEndTag("BatchInfo");

        xmlDataGen.writeEndCall("WMGetProcessList");

        // The XML is serialized only after writeEndCall, so the request is complete.
        // WFXmlWrapper.execute returns an exception XML instead of throwing when the broker call
        // fails, so a caller has to inspect the returned string to tell success from failure.
        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Call to Fetch Process Definition
     */
    public static String WMFetchProcessDefinition(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strCountFlag, String strType, String strAttributeName, String strComparison, String strFilterString, String strLastValue, String strNoOfRecordsToFetch) {

        // Built like WMGetProcessList, but its Filter holds an attribute comparison (Type,
        // AttributeName, Comparison, FilterString). Its BatchInfo has only LastValue and the
        // record count, with no sort fields.
        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WMFetchProcessDefinition");

        xmlDataGen.writeElement("Option", "WMFetchProcessDefinition");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        // CountFlag is written at the top level, beside the session fields and outside Filter.
        xmlDataGen.writeElement("CountFlag", strCountFlag);

        xmlDataGen.writeStartTag("Filter");
        xmlDataGen.writeElement("Type", strType);
        xmlDataGen.writeElement("AttributeName", strAttributeName);
        xmlDataGen.writeElement("Comparison", strComparison);
        xmlDataGen.writeElement("FilterString", strFilterString);
        xmlDataGen.writeEndTag("Filter");

        xmlDataGen.writeStartTag("BatchInfo");
        xmlDataGen.writeElement("LastValue", strLastValue);
        xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        xmlDataGen.writeEndTag("BatchInfo");

        xmlDataGen.writeEndCall("WMFetchProcessDefinition");

        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Get the List of Activity defined in given Process
     */
    public static String WMGetActivityList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessDefId, String strActivityQueueId, String strActivityType, String strSortOrder, String strOrderBy, String strLastValue, String strLastId, String strNoOfRecordsToFetch) {

        XMLGenerator xmlDataGen = new XMLGenerator();

        xmlDataGen.writeBeginCall("WMGetActivityList");

        xmlDataGen.writeElement("Option", "WMGetActivityList");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        // There is no Filter wrapper in this request: the process id goes out as
        // ProcessDefinitionID and strActivityQueueId as QueueId, directly under the call.
        xmlDataGen.writeElement("ProcessDefinitionID", strProcessDefId);
        xmlDataGen.writeElement("QueueId", strActivityQueueId);
        xmlDataGen.writeElement("ActivityType", strActivityType);

        // The same five paging fields as in WMGetProcessList, in the same order.
        xmlDataGen.writeStartTag("BatchInfo");
        xmlDataGen.writeElement("SortOrder", strSortOrder);
        xmlDataGen.writeElement("OrderBy", strOrderBy);
        xmlDataGen.writeElement("LastValue", strLastValue);
        xmlDataGen.writeElement("LastIndex", strLastId);
        xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
        xmlDataGen.writeEndTag("BatchInfo");

        xmlDataGen.writeEndCall("WMGetActivityList");

        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Get the properties of an activity
     */
    public static String GetActivityProperty(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessDefId, String strActivityId) {

        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("GetActivityProperty");

        // Only identifiers are sent, with no Filter or BatchInfo. The process id tag is
        // ProcessDefId here, but other calls use ProcessDefinitionId or ProcessDefinitionID, so
        // each call's exact spelling has to be kept.
        xmlDataGen.writeElement("Option", "GetActivityProperty");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("ProcessDefId", strProcessDefId);
        xmlDataGen.writeElement("ActivityId", strActivityId);

        xmlDataGen.writeEndCall("GetActivityProperty");

        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Makes a call to get DMS folder Definition
     */
    public static String WFGetDMSFolderDefinition(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessDefId) {


        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WFGetDMSFolderDefinition");
        // A single process identifier, under the tag ProcessDefinitionId, is the only key besides
        // the session fields.
        xmlDataGen.writeElement("Option", "WFGetDMSFolderDefinition");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("ProcessDefinitionId", strProcessDefId);

        xmlDataGen.writeEndCall("WFGetDMSFolderDefinition");
        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Get the External Interface List
     */
    public static String WFGetExternalInterfaceList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessName, String strProcessDefinitionId, String strActivityId, String strInterfaceId) {

        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WFGetExternalInterfaceList");
        // All four lookup keys are written every time; the caller decides which ones to fill.
        xmlDataGen.writeElement("Option", "WFGetExternalInterfaceList");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("ProcessName", strProcessName);
        xmlDataGen.writeElement("ProcessDefinitionId", strProcessDefinitionId);
        xmlDataGen.writeElement("ActivityId", strActivityId);
        xmlDataGen.writeElement("InterfaceId", strInterfaceId);
        xmlDataGen.writeEndCall("WFGetExternalInterfaceList");
        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Get the Process Variables
     */
    public static String WFGetProcessVariables(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessDefId, String strProcessName, String strActivityId, String strActivityType) {

        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WFGetProcessVariables");
        // Uses the same keys as WFGetExternalInterfaceList, except that ActivityType replaces
        // InterfaceId and ProcessDefinitionId comes before ProcessName.
        xmlDataGen.writeElement("Option", "WFGetProcessVariables");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("ProcessDefinitionId", strProcessDefId);
        xmlDataGen.writeElement("ProcessName", strProcessName);
        xmlDataGen.writeElement("ActivityId", strActivityId);
        xmlDataGen.writeElement("ActivityType", strActivityType);

        xmlDataGen.writeEndCall("WFGetProcessVariables");
        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }

    /**
     * Get the Variable Mapping of given Queue
     */
    public static String WFGetVariableMapping(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strQueueId) {
        XMLGenerator xmlDataGen = new XMLGenerator();
        xmlDataGen.writeBeginCall("WFGetVariableMapping");
        // The queue id is the only key, and the reply is returned as received.
        xmlDataGen.writeElement("Option", "WFGetVariableMapping");
        xmlDataGen.writeElement("EngineName", strEngineName);
        xmlDataGen.writeElement("SessionId", strSessionId);
        xmlDataGen.writeElement("QueueId", strQueueId);

        xmlDataGen.writeEndCall("WFGetVariableMapping");
        String strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
        return strOutputXml;
    }
}
