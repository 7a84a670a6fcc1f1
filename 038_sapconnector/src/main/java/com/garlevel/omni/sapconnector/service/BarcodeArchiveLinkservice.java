/*
 * Polls an OmniDocs cabinet for documents of one data class whose link field is "N", links each
 * one to SAP through a shared SAP call broker, and writes the outcome back to the document. The
 * constructor stores the configuration, sets an optional hook class and prepares a static
 * singleton that holds the OmniDocs wrapper and the SAP broker. run first reads the data class
 * definition once to find the index IDs of the link flag, barcode and SAP document ID fields. It
 * then loops: it searches with the filter from getSearchFilter, fetches each document's
 * properties, builds an SAP document ID, calls the broker and sends a change-properties request.
 * Session renewals, empty results and communication errors lead to sleeps and retries, while an
 * unrecognised search status or an interrupt ends the loop.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.NGSAPServiceBL;
import com.garlevel.omni.sapconnector.config.ODWrapper;

import java.util.HashMap;

/**
 * One agent per configured service name; the service entry found by the agent name supplies the
 * data class, barcode and SAP doc ID field names, the content repository and the hook name used by
 * run.
 */
public class BarcodeArchiveLinkservice extends NGAbstractAgent
{
    /**
     * The configuration and agent name are stored first because every later lookup in this class
     * goes through them.
     */
    public BarcodeArchiveLinkservice(final ConfigStructure serviceInfo, final String agentName) {

        setServiceInfo(serviceInfo);
        setAgentName(agentName);

        // Set the hook class when a hook is configured
        if (serviceInfo.getNGSAPServiceByName(agentName).getHookName() != null) {
            // A null or empty hook name means no hook; the outer null test is needed because
            // calling equalsIgnoreCase on a null name would throw.
            if (!serviceInfo.getNGSAPServiceByName(agentName).getHookName().equalsIgnoreCase("")) {
                setHookClass(serviceInfo, agentName);
            }
        }
        // The singleton is reached through the class, so every agent of this class shares it; a
        // constructor that finds it already set reuses the same wrapper and broker.
        if (BarcodeArchiveLinkservice.singleton == null) {
            BarcodeArchiveLinkservice.singleton = new Singleton();
        }
        // SAP connection details are applied only when the broker's getSAPConnection reports
        // false, so an agent built while a connection is reported keeps it as it is.
        if (!BarcodeArchiveLinkservice.singleton.getSAPCallBroker()
                .getSAPConnection()) {
            BarcodeArchiveLinkservice.singleton.setSAPConnDetails();
        }
    }

 

    /**
     * Runs in two phases: a one-time setup that resolves field index IDs from the data class
     * definition, and an endless mapping loop that uses them. Setup failures return before the
     * loop starts.
     */
    @SuppressWarnings("unchecked")
    public void run() {

        connectorLog.debug("Connector thread Initiated for getAgentName() " + getAgentName() + " .......");
        connectorLog.debug("[" + getAgentName() + "]" + "****************Connector thread Initiated****************");
        NGXmlList DataDef_FieldList = null;
        NGXmlList SearchDocumentList = null;
        NGXmlList DocumentProperty = null;
        XMLParser xmlParserObj = new XMLParser();
        // These index IDs are resolved once in setup and reused by every pass; each stays null if
        // no field in the definition has the matching name.
        String BCLinkWithSAPFieldIndex = null;
        String BCFieldIndex = null;
        String SAPDocIDIndex = null;
        String OutXML = null;
        String InXML = null;
        String BarcodeValue = null;
        // Rebuilt for each document as data class name or ID, "$", cabinet name, "$", document
        // index, barcode value, "_" and the time in milliseconds.
        StringBuffer SAPDocID = null;
        // Holds the outcome of the latest link, which is written back to the document in the
        // change request.
        String Status = "success";
        NGSAPServiceBL serviceData = (NGSAPServiceBL) this.getNGSAPService();
        HashMap<String, String> barcodeDocList = null;
        long startTime = 0;
        long endTime   = 0;

        ODWrapper.ODWrapperResponse response = null;
        
        // Get DataDef Properties
        try {
            connectorLog.debug("Before sessionId" + this.sessionId);
            // A new session is requested only when none is held on the agent, so an existing one
            // is reused.
            if (this.sessionId == null) {
                this.sessionId = getSessionId();
            }
            connectorLog.debug("After sessionId" + this.sessionId);
            connectorLog.debug("[" + getAgentName() + "]"
                    + "Mapping started for getNGSAPService().getDMSDataClass(): " + this.getNGSAPService().getDMSDataClass());
            BCLinkWithSAPFieldIndex = null;
            BCFieldIndex = null;
            SAPDocIDIndex = null;
            barcodeDocList = new HashMap<String, String>();

            // Asks for the definition of the configured data class by its numeric ID; the Fields
            // list in the reply is scanned below for the three field names.
            InXML = CreateXML.getDataDefPropertyXml(this.getServiceInfo().getNGDMSInfo().getCabinetName(), this.sessionId, String
                    .valueOf(this.getNGSAPService().getDMSDataClassId()));

            connectorLog.debug("[" + getAgentName() + "]" + InXML);
            response = BarcodeArchiveLinkservice.singleton.getODWrapper().execute(InXML, getServiceInfo()
                    .getNGDMSInfo().getAppServerIP(),
                    getServiceInfo().getNGDMSInfo().getAppServerPort());
            OutXML = response.getOutXML();
            // A null reply is treated as a failed connection; the wait is getSleepTime() seconds
            // times five, so a sleep time of 10 gives 10 * 5 * 1000 = 50000 ms.
            if (OutXML == null) {
                this.serviceMessage("Communication error while connecting with Omnidocs Server");
                Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                        * 1000);
                this.interrupt();
            }

            connectorLog.debug("[" + getAgentName() + "]" + OutXML);
            // Any status other than "0" is an error. For -50146 the session is dropped and renewed
            // after the long wait; -50028 is reported as the data class not being found, and it
            // and every other code stop setup.
            if (response.getStrStatus().compareToIgnoreCase("0") != 0) {
                if (response.getStrStatus().equals("-50146")) {
                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                            * 1000);
                    // The assignment inside the call clears this.sessionId and passes null to the
                    // singleton in one step, so both hold no session before getSessionId is
                    // called.
                    BarcodeArchiveLinkservice.singleton.setSessionID(this.sessionId = null);
                    this.sessionId = getSessionId();
                }
                else if (response.getStrStatus().equals("-50028")) {
                    this.serviceMessage("[" + getAgentName() + "]" + "Data Class " + this.getNGSAPService()
                            .getDMSDataClass() + " Not Found");
                    this.serviceMessage("*************** Exiting for Mapping " + getAgentName() + " ***************** ");
                    this.interrupt();
                    return;
                }
                else {
                    this.serviceMessage("[" + getAgentName() + "]" + response.getStrDescription());
                    this.serviceMessage("*************** Exiting for Mapping " + getAgentName() + " ***************** ");
                    this.interrupt();
                    return;
                }
            }
            connectorLog.debug("[" + getAgentName() + "]"
                    + "getNGSAPService().getDMSDataClass() properties have been fetched.............");
            xmlParserObj.setInputXML(OutXML);
            // Each Field entry is visited once; the list advances only through skip() at the end
            // of each pass of this loop.
            DataDef_FieldList = xmlParserObj.createList("Fields", "Field");
            while (DataDef_FieldList.hasMoreElements()) {
                connectorLog.debug("datadefFieldList.getVal(\"IndexName\") >> "
                        + DataDef_FieldList.getVal("IndexName"));
                // The fixed name LinkBcWithSap is logged here because it is the name matched
                // below, not a configured value.
                connectorLog.debug("serviceData.getBarCodeLinkFieldName() >> "
                        + "LinkBcWithSap");
                connectorLog.debug("serviceData.getBarCodeFieldName() >> "
                        + serviceData.getBarCodeFieldName());
                connectorLog.debug("serviceData.getSapDocIdFieldName() >> "
                        + serviceData.getSapDocIdFieldName());
                // Matches ignore case and are tried in order: LinkBcWithSap, then the configured
                // barcode field name, then the configured SAP doc ID field name, so a field that
                // matches an earlier test is not checked against later ones. If a name appears
                // twice, the last field wins.
                if (DataDef_FieldList.getVal("IndexName").equalsIgnoreCase("LinkBcWithSap")) {
                    BCLinkWithSAPFieldIndex = DataDef_FieldList.getVal("IndexId");
                }
                // Find getBarCodeFieldName index
                else if (DataDef_FieldList.getVal("IndexName").equalsIgnoreCase(serviceData.getBarCodeFieldName()))
                    BCFieldIndex = DataDef_FieldList.getVal("IndexId");
                // Find getSapDocIdFieldName index
                else if (DataDef_FieldList.getVal("IndexName").equalsIgnoreCase(serviceData.getSapDocIdFieldName())) {
                    SAPDocIDIndex = DataDef_FieldList.getVal("IndexId");
                }
                DataDef_FieldList.skip();
            }
            DataDef_FieldList = null;
            this.serviceMessage("Index Values fetched are: LInkBCWithSAP" + BCLinkWithSAPFieldIndex + " BarCdeFieldSelected"
                    + BCFieldIndex + " SapDocId  selected" + SAPDocIDIndex);
            // All three fields must exist before the loop can run. BCFieldIndex is only checked
            // here; the barcode value itself is later found by field name, not by this index.
            if (BCLinkWithSAPFieldIndex == null || SAPDocIDIndex == null || BCFieldIndex == null) {
                this.serviceMessage("BCLinkWithSap or SAPDocId or BarCode field not found");
                this.serviceMessage("Invalid Data Class");
                this.serviceMessage("*************** Exiting for Mapping " + getAgentName() + " ***************** ");
                this.interrupt();
                return;
            }
            connectorLog.debug("[" + getAgentName() + "]"
                    + "getNGSAPService().getDMSDataClass() contains Link with sap field");
        }

        catch (Exception exp) {
            // Errors here stop the agent before the mapping loop starts
            NGAbstractAgent.getLogger().error(exp);
            this.serviceMessage("*************** Exiting for Mapping " + getAgentName() + " ***************** ");
            return;
        }
        // From here on the three index IDs are fixed for the life of the thread.
        connectorLog.debug("sapDocIdIndex >> " + SAPDocIDIndex);

        // Inside the outer try, a plain continue restarts the search, while continue mappingLoop
        // from the per-document loop drops the rest of the current results and starts a new pass.
        mappingLoop:
        while (true) {
            // startTime is taken once per pass, so every document's report shows the pass start,
            // not its own start time.
            startTime = System.currentTimeMillis();
            connectorLog.debug("[" + getAgentName() + "]" + "Mapping process has started..............");
            try {
                // docType starts as TIF for each pass and is replaced by each document's
                // CreatedByAppName before the broker call.
                int totalDocCount = 0;
                int failedCount = 0;
                String docType = "TIF";

                
                // The filter limits the search to this data class and to documents whose link
                // field equals N.
                String searchFilter = getSearchFilter(
                        String.valueOf(this.getNGSAPService().getDMSDataClassId()), BCLinkWithSAPFieldIndex);
                InXML = CreateXML.getSearchDocumentXML(this.getServiceInfo().getNGDMSInfo().getCabinetName(), this.sessionId, String
                        .valueOf(this.getNGSAPService().getDMSDataClassId()), searchFilter);
                        connectorLog.debug("[" + getAgentName() + "]" + InXML);
                response = BarcodeArchiveLinkservice.singleton.getODWrapper().execute(InXML, getServiceInfo()
                                .getNGDMSInfo().getAppServerIP(),
                        getServiceInfo().getNGDMSInfo().getAppServerPort());
                OutXML = response.getOutXML();

                if (OutXML == null) {
                    this.serviceMessage("[" + getAgentName() + "]" + "Communication error while connecting with Omnidocs Server");
                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                            * 1000);
                    continue;
                }
                connectorLog.debug("[" + getAgentName() + "]" + OutXML);
                // A missing NoOfRecordsFetched is handled as a session problem: the session is
                // dropped and renewed, then the search is repeated at once. A count of "0" waits
                // one sleep period, for example 10 * 1000 = 10000 ms for a sleep time of 10,
                // instead of the fivefold error wait.
                String noOfdocfetched = CreateXML.getValueFromXML(OutXML, "NoOfRecordsFetched");
                connectorLog.debug("[" + getAgentName() + "] " + "NoOfRecordsFetched --->");
                connectorLog.debug(noOfdocfetched);
                if (noOfdocfetched == null) {
                    connectorLog.debug("[" + getAgentName() + "]" + "NoOfRecordsFetched is null");
                    BarcodeArchiveLinkservice.singleton.setSessionID(this.sessionId = null);

                    this.sessionId = getSessionId();
                    continue;
                }
                else if (noOfdocfetched.compareToIgnoreCase("0") == 0) {
                    connectorLog.debug("[" + getAgentName() + "]" + "sleep thread--->");
                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 1000);
                    continue;
                }
                // The status is only checked after the record count, so a reply with a non-zero
                // count but a failing status reaches the -50146 and exit branches below.
                if (response.getStrStatus().compareToIgnoreCase("0") == 0) {
                    connectorLog.debug("[" + getAgentName() + "]"
                            + "Search Document executed successfully...............");
                    xmlParserObj.setInputXML(OutXML);
                    // Every path that stays in this inner loop calls skip() before continuing;
                    // without it the same result would be processed again.
                    SearchDocumentList = xmlParserObj.createList("SearchResults", "SearchResult");
                    while (SearchDocumentList.hasMoreElements()) {
                        SAPDocID = new StringBuffer(100);
                        BarcodeValue = null;
                        // The counts are per document, so each write-back shows its own result.
                        totalDocCount = 0;
                        failedCount = 0;

                        // Results whose Location is T are logged as deleted and passed over with
                        // no hooks, linking or write-back.
                        if (SearchDocumentList.getVal("Location").compareToIgnoreCase("T") == 0) {
                            connectorLog.debug("[" + getAgentName() + "]"
                                    + "Document has been deleted.");
                            SearchDocumentList.skip();
                            connectorLog.debug("[" + getAgentName() + "]"
                                    + "Continue for next Document.");
                            continue;
                        }
                        connectorLog.debug("[" + this.getAgentName() + "]Linking document: "
                                + SearchDocumentList.getVal("DocumentName"));

                        // pre Execute Hook Implementation
                        if (this.getNGSAPService().getHookName() != null) {
                            if (!this.getNGSAPService().getHookName().equalsIgnoreCase("")) {
                                // The pre hook runs before the property fetch, so it runs even for
                                // a document whose fetch or write-back later fails; those failures
                                // skip the post hook.
                                preExecuteHookObject(SearchDocumentList.getVal("DocumentIndex"), 
                                        this.getServiceInfo(), this.getAgentName());
                            }
                        }

                        // Fetch the document properties
                        InXML = CreateXML.getDocumentPropertyXml(this.getServiceInfo().getNGDMSInfo().getCabinetName(),
                                this.sessionId, SearchDocumentList.getVal("DocumentIndex"));
                            connectorLog.debug("[" + getAgentName() + "]" + InXML);
                        // Fetches this document's properties, including its DataDefinition values,
                        // using the current session.
                        response = BarcodeArchiveLinkservice.singleton.getODWrapper().execute(InXML,
                                    getServiceInfo().getNGDMSInfo().getAppServerIP(),
                            getServiceInfo().getNGDMSInfo().getAppServerPort());
                        OutXML = response.getOutXML();
                        if (OutXML == null) {
                            this.serviceMessage("[" + getAgentName() + "]" + "Communication error while connecting with Omnidocs Server");
                            Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                                    * 1000);
                            // A lost connection here drops the remaining results and starts a new
                            // pass after the long wait.
                            continue mappingLoop;
                        }
                        connectorLog.debug("[" + getAgentName() + "]" + OutXML);
                        // -50146 renews the session and restarts the pass; any other error is
                        // reported and only this document is skipped.
                        if (response.getStrStatus().compareToIgnoreCase("0") != 0) {
                            if (response.getStrStatus().equals(
                                    "-50146")) {
                                Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                                        * 1000);
                                BarcodeArchiveLinkservice.singleton.setSessionID(this.sessionId = null);

                                this.sessionId = getSessionId();
                                continue mappingLoop;
                            }
                            this.serviceMessage("[" + getAgentName() + "]" + response.getStrDescription());
                            SearchDocumentList.skip();
                            continue;
                        }
                        else {
                            xmlParserObj.setInputXML(OutXML);
                            // CreatedByAppName becomes the document type passed to the broker.
                            docType = xmlParserObj.getValueOf("CreatedByAppName");
                            String docIndex = xmlParserObj.getValueOf("DocumentIndex");
                            //docIndex included for every Document for SAP Index;
                          
                            String separator = "$";
                            // A STORETYPE of "name" puts the data class name at the front of the
                            // ID; any other value puts the numeric data class ID there.
                            String storeType = xmlParserObj.getValueOf("STORETYPE");                        
                            if (storeType.compareToIgnoreCase("name") == 0){ 
                                SAPDocID.append(this.getNGSAPService().getDMSDataClass());
                                
                            }
                            else {
                                SAPDocID.append(String.valueOf(this.getNGSAPService()
                                        .getDMSDataClassId()));
                            }
                           
                            connectorLog.debug("[" + getAgentName() + "]" + "Document properties have been fetched...............");
                            connectorLog.debug("[" + getAgentName() + "]" + xmlParserObj.toString());
                            // The parser is reset to the full reply before narrowing it to the
                            // DataDefinition section, so the Fields list below holds this
                            // document's own index values.
                            xmlParserObj.setInputXML(OutXML);
                            xmlParserObj.setInputXML(xmlParserObj.getValueOf("DataDefinition"));
                            DocumentProperty = null;
                            DocumentProperty = xmlParserObj.createList("Fields", "Field");
                            
                            // Example: class name Invoices, cabinet CAB, document index 42 and
                            // barcode B7 give Invoices$CAB$42B7_ followed by the milliseconds; the
                            // barcode follows the index with no separator between them.
                            SAPDocID.append(separator);
                            SAPDocID.append(this.getServiceInfo().getNGDMSInfo().getCabinetName());
                            SAPDocID.append(separator);
                            SAPDocID.append(docIndex);
                            
                            // Every field whose name equals the configured barcode field appends
                            // its value, so a repeated field is appended twice and BarcodeValue
                            // keeps the last one. If none matches, nothing is appended and
                            // BarcodeValue stays null.
                            while (DocumentProperty.hasMoreElements()) {

                                // Append the barcode field value
                                if (DocumentProperty.getVal("IndexName").equalsIgnoreCase(serviceData.getBarCodeFieldName())) {
                                    SAPDocID.append(DocumentProperty.getVal("IndexValue"));
                                    BarcodeValue = DocumentProperty.getVal("IndexValue");
                                }
                                DocumentProperty.skip();
                            }
                            SAPDocID.append("_");
                            // The millisecond suffix makes IDs built for the same document and
                            // barcode differ from one run to the next.
                            SAPDocID.append(System.currentTimeMillis());
                            
                           
                          
                            connectorLog.debug("[" + this.getAgentName() + "]" + "sapDocId -->" + SAPDocID);
                            // The map is created once before the loop and is cleared before each
                            // document, so only this document is passed to the broker. A null
                            // barcode value is allowed by HashMap.
                            barcodeDocList.clear();
                            barcodeDocList.put(SAPDocID.toString(), BarcodeValue);
                            totalDocCount++;
                            
                                boolean retArc=false;  
                                // The broker receives the SAP connection info, the service's
                                // content repository, the one-entry map and the document type;
                                // only its boolean result is used below.
                                retArc = BarcodeArchiveLinkservice.singleton
                                        .getSAPCallBroker().createBarCodeArchiveLinkExec(this.getServiceInfo().getNGSAPInfo(), this
                                                .getNGSAPService().getSAPContentRep(), barcodeDocList, docType);  
                                
                                // endTime is taken after the broker call, so each report spans
                                // from the pass start to this link's end.
                                endTime = System.currentTimeMillis();
                           
                                connectorLog.debug("[" + getAgentName() + " createBarCodeArchiveLinkExec: "+ retArc);

                            // Both outcomes write a report line with the same fields; only the
                            // Status text and the service message differ.
                            if (!retArc) {
                                failedCount++;
                                report.info("AgentName: " + "[" + this
                                        .getAgentName() + "]: Document: " + SearchDocumentList.getVal("DocumentName") + " :DataClass: " + this
                                        .getNGSAPService().getDMSDataClass() + ": SAPDocId :" + SAPDocID + " : StartTime: " + startTime + ": EndTime : "  
                                        + endTime + ": Status : failed ");
                                this.serviceMessage("[" + this
                                        .getAgentName() + "]" + "Problem in linking BarCode Document: " 
                                        + SearchDocumentList.getVal("DocumentName") + " with getNGSAPService().getDMSDataClass(): " + this.getNGSAPService().getDMSDataClass() + " with SAPDocId:" + SAPDocID);
                            }
                            else {
                                report.info("AgentName: " + "[" + this
                                        .getAgentName() + "]: Document: " + SearchDocumentList.getVal("DocumentName") + " :DataClass: " + this
                                        .getNGSAPService().getDMSDataClass() + ": SAPDocId :" + SAPDocID + " : StartTime: " + startTime + ": EndTime : "  
                                        + endTime + ": Status : success "); 
                                this.serviceMessage("[" + this
                                        .getAgentName() + "]" + "Document: " 
                                        + SearchDocumentList.getVal("DocumentName") + " with getNGSAPService().getDMSDataClass(): " + this.getNGSAPService().getDMSDataClass() + " with SAPDocId:" + SAPDocID);
                            }
                            // One link per document: "success" when it linked, "failure" when it
                            // did not.
                            if (failedCount == 0) {
                                connectorLog.debug("[" + getAgentName() + "]"
                                        + "Post BarCode Linking tasks have been completed");
                                Status = "success";
                            }
                            else if (failedCount == totalDocCount) {
                                Status = "failure";
                            }
                            else {
                                Status = "incomplete";
                            }

                            // The parser still holds the DataDefinition section, so createList
                            // rebuilds the Fields list from the start; the earlier list was used
                            // up by the barcode scan.
                            DocumentProperty = null;
                            // DataDefinition xml code starts...

                            DocumentProperty = xmlParserObj.createList("Fields", "Field");

                            // changedocproperty DataDefinition
                            String changeDocDataDef = CreateXML.getchangedocumentdatadefXML(DocumentProperty, String.valueOf(this
                                    .getNGSAPService().getDMSDataClassId()), BCLinkWithSAPFieldIndex, SAPDocIDIndex, SAPDocID.toString(), Status);
                            // codestart for changing docproperty

                            changeDocDataDef = CreateXML.getChangeDocumentProp(this.getServiceInfo().getNGDMSInfo().getCabinetName(), 
                                    this.sessionId, changeDocDataDef, SearchDocumentList.getVal("DocumentIndex"));

                            // The change request, wrapped with the cabinet, session and document
                            // index, carries the link field and SAP doc ID field index IDs, the
                            // built ID and Status. It is sent whether or not the link succeeded,
                            // so a failed link is also written back.
                            connectorLog.debug("[" + getAgentName() + "]" + "Changing datadef values in OmniDocs");
                            connectorLog.debug("[" + getAgentName() + "]" + changeDocDataDef);

                            response = BarcodeArchiveLinkservice.singleton.getODWrapper().execute(
                                            changeDocDataDef,
                                            getServiceInfo().getNGDMSInfo().getAppServerIP(),getServiceInfo()
                                                    .getNGDMSInfo().getAppServerPort());

                            OutXML = response.getOutXML();
                            // As with the property fetch, a lost connection drops the remaining
                            // results and starts a new pass after the long wait.
                            if (OutXML == null) {
                                this.serviceMessage("[" + getAgentName() + "]" + "Communication error while connecting with Omnidocs Server");
                                Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                                        * 1000);
                                continue mappingLoop;
                            }
                            connectorLog.debug("[" + getAgentName() + "]" + OutXML);
                            // The same status rules as the property fetch apply: -50146 renews the
                            // session and restarts the pass, other codes skip only this document.
                            if (response.getStrStatus().compareToIgnoreCase("0") != 0) {
                                if (response.getStrStatus().equals("-50146")) {
                                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                                            * 1000);
                                    BarcodeArchiveLinkservice.singleton.setSessionID(this.sessionId = null);
                                    this.sessionId = getSessionId();
                                    continue mappingLoop;
                                }
                                this.serviceMessage("[" + this.getAgentName() + "]" + response.getStrDescription());
                                SearchDocumentList.skip();
                                continue;
                            }
                        }
                        // post Execute Hook Implementation

                        if (this.getNGSAPService().getHookName() != null) {
                            if (!this.getNGSAPService().getHookName().equalsIgnoreCase("")) {
                                // The post hook runs only after a successful write-back, with the
                                // same document index as the pre hook.
                                postExecuteHookObject(SearchDocumentList.getVal("DocumentIndex"), 
                                        this.getServiceInfo(), this.getAgentName());
                            }
                        }
                        // Advances to the next search result once this document is finished.
                        SearchDocumentList.skip();
                    }
                    // When the results run out the search is repeated at once, with no sleep
                    // between passes.
                    DocumentProperty = null;
                    SearchDocumentList = null;
                    continue;
                }
                else if (response.getStrStatus().equals("-50146")) {
                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                            * 1000);
                    BarcodeArchiveLinkservice.singleton.setSessionID(this.sessionId = null);
                    this.sessionId = getSessionId();
                    continue;
                }
                this.serviceMessage("[" + this.getAgentName() + "]" + response.getStrDescription());
                this.serviceMessage("*************** Exiting for Mapping " + this.getAgentName() + " ***************** ");
                this.interrupt();
                break;
            }
            catch (InterruptedException iex) {
                // An interrupt during any sleep in the pass stops the agent.
                this.serviceMessage("[" + this.getAgentName() + "] Stopping the service..... ");
                break;
            }
            catch (Exception exp) {
                // Other exceptions, such as a parse failure or a missing value, are logged and
                // retried after the long wait; an interrupt during that wait stops the agent.
                try {
                    this.serviceMessage("[" + this.getAgentName() + "]" + "Error while executing at Omnidocs Transaction Server");
                    NGAbstractAgent.getLogger().error(exp);
                    Thread.sleep(this.getServiceInfo().getNGDMSInfo().getSleepTime() * 5
                            * 1000);
                }
                catch (InterruptedException threadExp) {
                    NGAbstractAgent.getLogger().error(threadExp);
                    break;
                }
                continue;
            }
            catch (Error err) {
                // A Java Error is logged and ends the loop; it is not retried.
                connectorLog.error("[BarcodeArchiveLinkservice]", err);
                break;
            }
        }
        return;
    }



/**
 * Builds the search criteria that selects documents whose link field is "N".
 */
private String getSearchFilter(String dataDefID, String linkWithSapFieldIndex) {

    // Builds a single DataDefCriteria inside DataDefCriterion with an empty JoinCondition, as only
    // one criterion is used. For example, data class ID 7 and field index ID 12 give DataDefIndex
    // 7, IndexId 12, Operator = and IndexValue N.
    StringBuffer strBuff = new StringBuffer(100);
    strBuff.append("<DataDefCriterion><DataDefCriteria>");
    strBuff.append(CreateXML.appendTagAndValue("DataDefIndex", dataDefID));
    strBuff.append(CreateXML.appendTagAndValue("IndexId", linkWithSapFieldIndex));
    strBuff.append(CreateXML.appendTagAndValue("Operator", "="));
    strBuff.append(CreateXML.appendTagAndValue("IndexValue", "N"));
    strBuff.append(CreateXML.appendTagAndValue("JoinCondition", ""));
    strBuff.append("</DataDefCriteria></DataDefCriterion>");

    // The returned string is passed by run to CreateXML.getSearchDocumentXML, which builds the
    // search request from it.
    return strBuff.toString();
}

}
