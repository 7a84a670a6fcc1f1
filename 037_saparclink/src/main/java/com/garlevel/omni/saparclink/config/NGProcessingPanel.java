/*
 * Runs a one-shot, step-by-step setup that links an SAP system to an OmniDocs document server,
 * shows each step's progress in a text area and writes the same lines to the shared log.
 * callEveryTime rebuilds the background worker with loadPanel and starts it. The worker runs a
 * strict chain of checks and setup calls: OmniDocs logins, database script, content repository
 * over HTTP, SAP connection and function module, SAP ArchiveLink configuration, default data
 * class, and finally a rewrite of SAPConfig.xml. Each step runs only if the one before it
 * succeeded. All input comes from the data objects held by NGArcLinkSingleton, and isComplete
 * reports whether the worker has finished.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.saparclink.data.NGArcLinkData;
import com.garlevel.omni.saparclink.data.NGBusinessObjMapping;
import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.saparclink.data.NGSAPInfo;
import com.garlevel.omni.saparclink.data.NGSAPResponse;
import com.garlevel.omni.saparclink.data.NGServiceInfo;
import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * Configuration-wizard panel that performs the setup rather than collecting input: it has no
 * editable fields, and it validates and stores nothing of its own.
 */
public class NGProcessingPanel extends NGConfigAbstractPanel {
    /**
     * Rebuilt by every loadPanel call, because a SwingWorker instance can be executed only once.
     * isComplete reads it to decide whether the wizard may move on.
     */
    SwingWorker worker = null;
    private JScrollPane jScrollPane1;
    /**
     * Output log shown to the user; the worker clears it at the start of each run and appends one
     * line per step outcome.
     */
    private JTextArea jTextArea1;

    /**
     * Builds the UI and prepares a worker without starting it, so isComplete returns false until
     * callEveryTime has run a worker to the end.
     */
    public NGProcessingPanel() {
        initComponents();
        loadPanel();
    }

    /**
     * Called each time the panel is shown. A fresh worker is built before execute() because a
     * second execute() on an already-run SwingWorker does nothing, so re-showing the panel would
     * otherwise not repeat the setup.
     */
    @Override
    protected void callEveryTime() {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] execute() Executing Swing Worker... ");
        loadPanel();
        worker.execute();
    }

    /**
     * Only creates the worker; nothing runs until execute() is called on it.
     */
    @Override
    protected void loadPanel() {
        worker = new SwingWorker() {
            // Runs the whole setup chain off the event thread. Each step resets status to false,
            // performs its call, and opens the next nested level only on success. On failure it
            // prints an error line and, in most branches, "Process terminated !". The final
            // message depends only on the last value of status. The method always returns null,
            // because results go to the text area and the log instead.
            public String doInBackground() {

                // Carries the outcome of the most recent step. It is read after the big try block
                // to choose the closing message, so it must hold the last step's result when the
                // chain stops.
                boolean status = false;
                // CRLF line ending for the text area output.
                String newLine = "\r\n";
                // Holds at most one open OmniDocs session at a time; the cleanup after the try
                // blocks disconnects whatever is still held here.
                String sessionId = null;

                // Both info objects are read once, up front, from the shared singleton, so every
                // step in this run uses the same settings snapshot.
                NGDMSInfo ngDMSInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();
                NGSAPInfo ngSAPInfo = NGArcLinkSingleton.getSharedInstance().getNGSAPInfo();

                // The outer catch of Throwable also covers Errors, which the inner catch of
                // Exception would let through.
                try {
                    // Clears output from any earlier run so the area shows only this attempt.
                    jTextArea1.setText("");

                    try {
                        NGArcLinkSingleton.getSharedInstance().writeOut("Verify OmniDocs Service credentials .... ");
                        jTextArea1.append("Verify OmniDocs Service credentials .... ");
                        jTextArea1.append(newLine);
                        jTextArea1.repaint();
                        try {
                            // Step 1 logs in with the OmniDocs service user's credentials. A
                            // session id that is null or empty counts as failure, as does any
                            // Throwable from the call.
                            sessionId = NGArcLinkSingleton.getSharedInstance().getNGODHelper().connectToOmniDocs(ngDMSInfo, ngDMSInfo.getUserName(), ngDMSInfo.getPassword());
                            if (sessionId != null && !sessionId.equalsIgnoreCase("")) {
                                status = true;
                            } else {
                                status = false;
                            }
                        } catch (Throwable th) {
                            status = false;
                            NGArcLinkSingleton.getSharedInstance().writeErr(th);
                        }
                        // This login only proves the credentials work, so the session is closed
                        // straight away. sessionId is set to null so the final cleanup does not
                        // disconnect it a second time.
                        if (status) {
                            jTextArea1.append("OmniDocs service credentials verified.");
                            try {
                                NGArcLinkSingleton.getSharedInstance().getNGODHelper().disconnectFromOmniDocs(ngDMSInfo, sessionId);
                                sessionId = null;
                            } catch (Exception ignored) {
                                NGArcLinkSingleton.getSharedInstance().writeErr(ignored);
                            }
                            jTextArea1.append(newLine);
                            jTextArea1.repaint();
                            NGArcLinkSingleton.getSharedInstance().writeOut("OmniDocs service credentials verified.");

                            jTextArea1.append("Verify Content Respository credentials .... ");
                            jTextArea1.append(newLine);
                            jTextArea1.repaint();
                            NGArcLinkSingleton.getSharedInstance().writeOut("Verify Content Respository credentials .... ");

                            // Step 2 repeats the login with the server-user credentials. The
                            // session it opens stays in sessionId and is used later by
                            // createDefaultDataClass, so it is not closed here.
                            status = false;
                            try {
                                sessionId = NGArcLinkSingleton.getSharedInstance().getNGODHelper().connectToOmniDocs(ngDMSInfo, ngDMSInfo.getServerUserName(), ngDMSInfo.getServerPassword());
                                if (sessionId != null && !sessionId.equalsIgnoreCase("")) {
                                    status = true;
                                } else {
                                    status = false;
                                }
                            } catch (Throwable th) {
                                status = false;
                                NGArcLinkSingleton.getSharedInstance().writeErr(th);
                            }
                            // Each success branch writes the same text to the text area and to the
                            // log, then announces the next step before running it.
                            if (status) {
                                jTextArea1.append("Content Respository credentials verified.");
                                jTextArea1.append(newLine);
                                jTextArea1.repaint();
                                NGArcLinkSingleton.getSharedInstance().writeOut("Content Respository credentials verified.");

                                jTextArea1.append("Execute required database script .... ");
                                jTextArea1.append(newLine);
                                jTextArea1.repaint();
                                NGArcLinkSingleton.getSharedInstance().writeOut("Execute database script .... ");

                                // Step 3 runs the database script through the OmniDocs helper; a
                                // false result ends the chain with a "compilation" error message.
                                status = false;
                                status = executeDBScript(ngDMSInfo);
                                if (status) {
                                    jTextArea1.append("Database script executed successfully ");
                                    jTextArea1.append(newLine);
                                    jTextArea1.repaint();
                                    NGArcLinkSingleton.getSharedInstance().writeOut("Database script executed successfully ");

                                    jTextArea1.append("Configure repository on OmniDocs Server ");
                                    jTextArea1.append(newLine);
                                    jTextArea1.repaint();
                                    NGArcLinkSingleton.getSharedInstance().writeOut("Configure repository on OmniDocs Server ");

                                    // Step 4 asks the OmniDocs web application over HTTP to create
                                    // the content repository. See createContentRepository for what
                                    // counts as success.
                                    status = false;
                                    status = createContentRepository();
                                    if (status) {
                                        jTextArea1.append("Repository configured on OmniDocs Server");
                                        jTextArea1.append(newLine);
                                        jTextArea1.repaint();
                                        NGArcLinkSingleton.getSharedInstance().writeOut("Repository configured on OmniDocs Server");

                                        jTextArea1.append("Verify SAP cerdentials .... ");
                                        jTextArea1.append(newLine);
                                        jTextArea1.repaint();
                                        NGArcLinkSingleton.getSharedInstance().writeOut("Verify SAP cerdentials .... ");

                                        // Before the SAP connection test, a
                                        // BAPI_TRANSACTION_COMMIT is sent with empty parameters.
                                        // Any failure of that call is logged and ignored, and
                                        // status stays false until the test itself sets it.
                                        status = false;
                                        try {
                                            // commit any transaction left open by an earlier failed run
                                            NGArcLinkSingleton.getSharedInstance().getNGSAPHelper().callSAPFunctionModle(ngSAPInfo, "BAPI_TRANSACTION_COMMIT", "<Parameters><ImportParameters></ImportParameters><TableParameters></TableParameters></Parameters>");
                                        } catch (Throwable ignore) {
                                            NGArcLinkSingleton.getSharedInstance().writeErr("Ignoring exception .... ", ignore);
                                        }

                                        // Step 5 succeeds only if testConnectionToSAPServer
                                        // returns true; an exception counts as failure.
                                        try {
                                            status = NGArcLinkSingleton.getSharedInstance().getNGSAPHelper().testConnectionToSAPServer(ngSAPInfo);
                                        } catch (Throwable th) {
                                            status = false;
                                            NGArcLinkSingleton.getSharedInstance().writeErr(th);
                                        }
                                        if (status) {

                                            jTextArea1.append("SAP credentials verified.");
                                            jTextArea1.append(newLine);
                                            jTextArea1.repaint();
                                            NGArcLinkSingleton.getSharedInstance().writeOut("SAP credentials verified.");

                                            jTextArea1.append("Verify existance of Function Module \"ZNG_CONFIG_ARCHLINK\" .... ");
                                            jTextArea1.append(newLine);
                                            jTextArea1.repaint();
                                            NGArcLinkSingleton.getSharedInstance().writeOut("Verify existance of Function Module \"ZNG_CONFIG_ARCHLINK\" .... ");

                                            // Step 6 checks that the ZNG_CONFIG_ARCHLINK function
                                            // module exists on the SAP side. The next step depends
                                            // on it, so a missing module ends the chain.
                                            status = false;
                                            try {
                                                status = NGArcLinkSingleton.getSharedInstance().getNGSAPHelper().isFunctionExists(ngSAPInfo, "ZNG_CONFIG_ARCHLINK");
                                            } catch (Throwable th) {
                                                status = false;
                                                NGArcLinkSingleton.getSharedInstance().writeErr(th);
                                            }
                                            if (status) {
                                                jTextArea1.append("SAP function module ZNG_CONFIG_ARCHLINK available.");
                                                jTextArea1.append(newLine);
                                                jTextArea1.repaint();
                                                NGArcLinkSingleton.getSharedInstance().writeOut("SAP function module ZNG_CONFIG_ARCHLINK available.");

                                                jTextArea1.append("Configure SAP System ....");
                                                jTextArea1.append(newLine);
                                                jTextArea1.repaint();
                                                NGArcLinkSingleton.getSharedInstance().writeOut("Configure SAP System ....");

                                                // The repository name and mappings come from the
                                                // shared ArcLink data at this point, so they reflect
                                                // whatever earlier wizard panels stored.
                                                String contentRepositoryName = NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().getContentRepository();
                                                ArrayList mappings = NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().getMappings();
                                                status = false;
                                                NGSAPResponse sapResponse = null;
                                                // Step 7 runs the SAP ArchiveLink configuration.
                                                // Success is the response's success flag. If the
                                                // call throws, sapResponse stays null, which the
                                                // failure branch checks before reading it.
                                                try {
                                                    sapResponse = NGArcLinkSingleton.getSharedInstance().getNGSAPHelper().configureSAPArchiveLink(ngDMSInfo, ngSAPInfo, contentRepositoryName, mappings);
                                                    status = sapResponse.isSuccessFlag();
                                                } catch (Throwable th) {
                                                    status = false;
                                                    NGArcLinkSingleton.getSharedInstance().writeErr(th);
                                                }
                                                if (status) {
                                                    jTextArea1.append("SAP function module ZNG_CONFIG_ARCHLINK executed.");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("SAP function module ZNG_CONFIG_ARCHLINK executed.");

                                                    // Index 0 of the transport requests is shown as the
                                                    // workbench request and index 1 as the customization
                                                    // request. The array must hold at least two entries,
                                                    // or the index error is caught and logged only by
                                                    // the catch around the whole chain.
                                                    jTextArea1.append("WorkBenchRequest Number is >> " + sapResponse.getTransportRequests()[0]);
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("WorkBenchRequest Number is >> " + sapResponse.getTransportRequests()[0]);

                                                    jTextArea1.append("CustomizationRequest Number is >> " + sapResponse.getTransportRequests()[1]);
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("CustomizationRequest Number is >> " + sapResponse.getTransportRequests()[1]);

                                                    jTextArea1.append("ZNG_CONFIG_ARCHLINK Response Messages : - ");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("ZNG_CONFIG_ARCHLINK Response Messages : - ");

                                                    jTextArea1.append("-----------------------------------------------");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("-----------------------------------------------");

                                                    // Every message SAP returned is echoed between
                                                    // dashed separator lines, both here and in the
                                                    // failure branch.
                                                    Iterator itrMess = sapResponse.getMessages().iterator();
                                                    while (itrMess.hasNext()) {
                                                        String message = (String) itrMess.next();
                                                        jTextArea1.append(message);
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut(message);
                                                    }
                                                    jTextArea1.append("-----------------------------------------------");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("-----------------------------------------------");

                                                    // default data class creation.
                                                    jTextArea1.append("Create default data class ");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("Create default data class ");
                                                    // Step 8 creates the default data class using the
                                                    // session still open from the server-user login in
                                                    // step 2. A null id or the value "-1" means failure.
                                                    status = false;
                                                    String newDataDefId = NGArcLinkSingleton.getSharedInstance().getNGODHelper().createDefaultDataClass(ngDMSInfo, sessionId);
                                                    if (newDataDefId != null && !newDataDefId.equalsIgnoreCase("-1")) {
                                                        status = true;
                                                    }
                                                    if (status) {
                                                        jTextArea1.append("Default data class created.");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("Default data class created.");

                                                        jTextArea1.append("Configure Archive Link Service ");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("Configure Archive Link Service ");
                                                        // Step 9 rewrites SAPConfig.xml. The new data class
                                                        // id is passed through, because it becomes the DCID
                                                        // of the UpdateData service entry.
                                                        status = false;
                                                        status = createArchiveLinkService(newDataDefId);
                                                        if (status) {
                                                            jTextArea1.append("Archive Link Service configrued successfully ");
                                                            jTextArea1.append(newLine);
                                                            jTextArea1.repaint();
                                                            NGArcLinkSingleton.getSharedInstance().writeOut("Archive Link Service configrued successfully ");
                                                        } else {
                                                            jTextArea1.append("Error in configuring Archive Link Service.");
                                                            jTextArea1.append(newLine);
                                                            jTextArea1.repaint();
                                                            NGArcLinkSingleton.getSharedInstance().writeOut("Error in configuring Archive Link Service.");

                                                            jTextArea1.append("Process terminated !");
                                                            jTextArea1.append(newLine);
                                                            jTextArea1.repaint();
                                                            NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                                                        }
                                                    } else {
                                                        // Unlike most failure branches, this one prints no
                                                        // "Process terminated !" line; the chain simply
                                                        // stops here.
                                                        jTextArea1.append("Error in creation of default data class.");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("Error in creation of default data class.");
                                                    }
                                                } else {
                                                    // On failure the SAP error string and messages are
                                                    // printed only when a response object exists. When
                                                    // the call threw an exception, only the generic
                                                    // error line appears.
                                                    jTextArea1.append("Error in execution of ZNG_CONFIG_ARCHLINK.");
                                                    jTextArea1.append(newLine);
                                                    jTextArea1.repaint();
                                                    NGArcLinkSingleton.getSharedInstance().writeOut("Error in execution of ZNG_CONFIG_ARCHLINK.");
                                                    if (sapResponse != null) {
                                                        jTextArea1.append(sapResponse.getErrorString());
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut(sapResponse.getErrorString());

                                                        jTextArea1.append("ZNG_CONFIG_ARCHLINK Response Messages : - ");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("ZNG_CONFIG_ARCHLINK Response Messages : - ");

                                                        jTextArea1.append("-----------------------------------------------");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("-----------------------------------------------");

                                                        Iterator itrMess = sapResponse.getMessages().iterator();
                                                        while (itrMess.hasNext()) {
                                                            String message = (String) itrMess.next();
                                                            jTextArea1.append(message);
                                                            jTextArea1.append(newLine);
                                                            jTextArea1.repaint();
                                                            NGArcLinkSingleton.getSharedInstance().writeOut(message);
                                                        }
                                                        jTextArea1.append("-----------------------------------------------");
                                                        jTextArea1.append(newLine);
                                                        jTextArea1.repaint();
                                                        NGArcLinkSingleton.getSharedInstance().writeOut("-----------------------------------------------");
                                                    }
                                                }
                                            } else {
                                                // Each failure branch below closes one nested step
                                                // from the inside out. Every one of them leaves
                                                // status false, so the closing message reports
                                                // errors.
                                                jTextArea1.append("SAP function module ZNG_CONFIG_ARCHLINK unavailable.");
                                                jTextArea1.append(newLine);
                                                jTextArea1.repaint();
                                                NGArcLinkSingleton.getSharedInstance().writeOut("SAP function module ZNG_CONFIG_ARCHLINK unavailable.");

                                                jTextArea1.append("Process terminated !");
                                                jTextArea1.append(newLine);
                                                jTextArea1.repaint();
                                                NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                                            }
                                        } else {
                                            jTextArea1.append("Error in verification of SAP credentials.");
                                            jTextArea1.append(newLine);
                                            jTextArea1.repaint();
                                            NGArcLinkSingleton.getSharedInstance().writeOut("Error in verification of SAP credentials.");

                                            jTextArea1.append("Process terminated !");
                                            jTextArea1.append(newLine);
                                            jTextArea1.repaint();
                                            NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                                        }
                                    } else {
                                        jTextArea1.append("Error in configuring Content Respository on server.");
                                        jTextArea1.append(newLine);
                                        jTextArea1.repaint();
                                        NGArcLinkSingleton.getSharedInstance().writeOut("Error in configuring Content Respository on server.");

                                        jTextArea1.append("Process terminated !");
                                        jTextArea1.append(newLine);
                                        jTextArea1.repaint();
                                        NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                                    }
                                } else {
                                    jTextArea1.append("Error in compilation of DataBase script.");
                                    jTextArea1.append(newLine);
                                    jTextArea1.repaint();
                                    NGArcLinkSingleton.getSharedInstance().writeOut("Error in compilation of DataBase script.");

                                    jTextArea1.append("Process terminated !");
                                    jTextArea1.append(newLine);
                                    jTextArea1.repaint();
                                    NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                                }
                            } else {
                                jTextArea1.append("Error in verification of Content Respository credentials.");
                                jTextArea1.append(newLine);
                                jTextArea1.repaint();
                                NGArcLinkSingleton.getSharedInstance().writeOut("Error in verification of Content Respository credentials.");

                                jTextArea1.append("Process terminated !");
                                jTextArea1.append(newLine);
                                jTextArea1.repaint();
                                NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                            }
                        } else {
                            jTextArea1.append("Error in verification of OmniDocs service credentials");
                            jTextArea1.append(newLine);
                            jTextArea1.repaint();
                            NGArcLinkSingleton.getSharedInstance().writeOut("Error in verification of OmniDocs service credentials");

                            jTextArea1.append("Process terminated !");
                            jTextArea1.append(newLine);
                            jTextArea1.repaint();
                            NGArcLinkSingleton.getSharedInstance().writeOut("Process terminated !");
                        }
                    } catch (Exception ex) {
                        NGArcLinkSingleton.getSharedInstance().writeErr(ex);
                    }
                } catch (Throwable th) {
                    // Reached only for a Throwable that is not an Exception, since Exceptions are
                    // handled by the inner catch.
                    jTextArea1.append("Error in processing.");
                    jTextArea1.append(newLine);
                    jTextArea1.repaint();
                    NGArcLinkSingleton.getSharedInstance().writeErr("Error in processing .... .", th);
                }
                // Closes the session from step 2 whether the chain succeeded or stopped early, so
                // the server-user session is not left open. It is skipped when sessionId is
                // already null.
                try {
                    if (sessionId != null) {

                        NGArcLinkSingleton.getSharedInstance().getNGODHelper().disconnectFromOmniDocs(ngDMSInfo, sessionId);
                        sessionId = null;
                    }
                } catch (Exception ignored) {
                    NGArcLinkSingleton.getSharedInstance().writeErr(ignored);
                }
                // The closing message depends only on status, which stays true only if step 9, the
                // last to set it, succeeded.
                if (!status) {
                    jTextArea1.append("Configuration process completed with errors.");
                    jTextArea1.append(newLine);
                    jTextArea1.repaint();
                    NGArcLinkSingleton.getSharedInstance().writeOut("Configuration process completed with errors.");
                } else {
                    jTextArea1.append("Configuration process completed, kindly verify.");
                    jTextArea1.append(newLine);
                    jTextArea1.repaint();
                    NGArcLinkSingleton.getSharedInstance().writeOut("Configuration process completed, kindly verify.");
                }
                return null;
            }

            // Nothing is done on completion; all output was written while the worker ran.
            public void done() {
            }
        };

    }

    /**
     * Thin pass-through to the OmniDocs helper; the boolean it returns is the step's whole result.
     */
    private boolean executeDBScript(NGDMSInfo ngDMSInfo) {
        boolean status = NGArcLinkSingleton.getSharedInstance().getNGODHelper().executeDBScript(ngDMSInfo);
        return status;
    }

    /**
     * Builds and saves the new SAPConfig.xml. The existing file is read, its Services section is
     * kept, new ArchiveLink services are appended, and the old file is backed up before the new
     * one is written. Returns false if any part throws, including a missing SAPConfig.xml.
     */
    private boolean createArchiveLinkService(String newDataDefId) {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] createArchiveLinkService()");
        boolean status = false;
        try {
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] read SAPConfig.xml");
            // The existing SAPConfig.xml in the user directory must already exist; readFile throws
            // if it does not, and the catch below turns that into a false result.
            String oldFileBuffer = readFile();
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] SAPConfig.xml read");

            XMLParser parser = new XMLParser(oldFileBuffer);
            // Only the inner content of the Services element is taken over. The connection
            // sections are regenerated from the current settings instead.
            String existingServiceData = parser.getValueOf("Services");

            NGArcLinkData ngArcLinkData = NGArcLinkSingleton.getSharedInstance().getNGArcLinkData();
            NGDMSInfo ngDMSInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();
            NGSAPInfo ngSAPInfo = NGArcLinkSingleton.getSharedInstance().getNGSAPInfo();

            // check for update data existance
            boolean configureUpdateDataService = true;
            // The UpdateData service is skipped only when both markers appear somewhere in the old
            // file. They are searched independently, so they need not belong to the same
            // ServiceInfo block. On a first run neither is present, so the service is added once;
            // on later runs it is not repeated.
            if (oldFileBuffer.indexOf("<BPMAPPING>UpdateData</BPMAPPING>") > 0
                    && oldFileBuffer.indexOf("<DCNAME>NGSAPDefault</DCNAME>") > 0) {
                configureUpdateDataService = false;
            }

            String newFileBuffer = getNewFileBuffer(ngArcLinkData, ngDMSInfo, ngSAPInfo, existingServiceData, configureUpdateDataService, newDataDefId);
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] creating files");
            // Receives both buffers so the old content can be saved as a backup before
            // SAPConfig.xml is overwritten.
            status = createNewFile(newFileBuffer, oldFileBuffer);
        } catch (Exception ex) {
            NGArcLinkSingleton.getSharedInstance().writeErr(ex);
            status = false;
        }
        return status;
    }

    /**
     * Writes the backup first and the new file second. If the backup cannot be written, the new
     * config is not written either, so SAPConfig.xml stays as it was.
     */
    private boolean createNewFile(String newFileBuffer, String oldFileBuffer) {
        boolean status = false;
        try {
            // The backup name carries the current time in milliseconds, for example
            // SAPConfig_<millis>.xml, so each run leaves its own backup instead of overwriting the
            // last one.
            String oldFileName = NGArcLinkSingleton.getSharedInstance().getUserDir() + File.separator + "SAPConfig_" + System.currentTimeMillis() + ".xml";
            // Overwrites the live config file in place.
            String newFileName = NGArcLinkSingleton.getSharedInstance().getUserDir() + File.separator + "SAPConfig.xml";
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] createNewFile() oldFileName >> " + oldFileName);
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] createNewFile() newFileName >> " + newFileName);

            status = writeFile(oldFileName, oldFileBuffer);
            if (status) {
                status = writeFile(newFileName, newFileBuffer);
            }
        } catch (Exception ex) {
            NGArcLinkSingleton.getSharedInstance().writeErr(ex);
            status = false;
        }
        return status;
    }

    /**
     * Writes the whole string to fileName, replacing any existing file. Returns true on success
     * and false on any IOException, closing the stream first when it was opened.
     */
    private boolean writeFile(String fileName, String strXML) {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] writeOut() fileName >> " + fileName);
        FileOutputStream outputConfigFileHandle = null;
        try {
            outputConfigFileHandle = new FileOutputStream(fileName);
            // getBytes uses the platform default charset, the same one readFile uses to decode, so
            // a read and write on the same machine keep the text consistent.
            outputConfigFileHandle.write(strXML.getBytes());
            if (outputConfigFileHandle != null) {
                outputConfigFileHandle.close();
            }
        } catch (IOException ex) {
            // Closes a stream left open when write() failed; an error from that close is dropped
            // because the method already returns false.
            if (outputConfigFileHandle != null) {
                try {
                    outputConfigFileHandle.close();
                } catch (IOException ex1) {
                }
            }
            outputConfigFileHandle = null;
            return false;
        }
        outputConfigFileHandle = null;
        return true;
    }

    /**
     * Assembles the full SAPConfig.xml text by concatenating strings. The nested braces only
     * mirror the XML nesting and have no effect on the code. Values are inserted as they are; only
     * passwords go through encode. Existing services are kept ahead of the new ones.
     */
    private String getNewFileBuffer(NGArcLinkData ngArcLinkData, NGDMSInfo ngDMSInfo, NGSAPInfo ngSAPInfo,
                                    String existingServices, boolean appendUpdateData, String newDataDefId) {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] getNewFileBuffer() ");
        StringBuffer fileBuffer = new StringBuffer(1024);
        // The output has the root SAPConnectorConfig, then SAPBusinessProcessMap, holding
        // ServerConnectionInfo (with SAPSystem and ODServerInformation) followed by Services.
        fileBuffer.append("<?xml version=\"1.0\"?>");
        fileBuffer.append("<SAPConnectorConfig>");
        {
            fileBuffer.append("<SAPBusinessProcessMap>");
            {
                // The connection details are rebuilt from the current SAP and DMS info on every
                // run, so whatever the old file held here is replaced.
                fileBuffer.append("<ServerConnectionInfo>");
                {
                    fileBuffer.append("<SAPSystem>");
                    {
                        fileBuffer.append("<SAPHOST>");
                        fileBuffer.append(ngSAPInfo.getSapHostName());
                        fileBuffer.append("</SAPHOST>");

                        fileBuffer.append("<SAPCLIENT>");
                        fileBuffer.append(ngSAPInfo.getSapClient());
                        fileBuffer.append("</SAPCLIENT>");

                        fileBuffer.append("<SAPSystemNo>");
                        fileBuffer.append(ngSAPInfo.getSapSysNo());
                        fileBuffer.append("</SAPSystemNo>");

                        fileBuffer.append("<USER>");
                        fileBuffer.append(ngSAPInfo.getUserName());
                        fileBuffer.append("</USER>");

                        fileBuffer.append("<SAPPASSWORD>");
                        // The SAP password is stored in encoded form, not as typed. See encode.
                        fileBuffer.append(encode(ngSAPInfo.getPassword()));
                        fileBuffer.append("</SAPPASSWORD>");

                        fileBuffer.append("<LANGUAGE>");
                        fileBuffer.append(ngSAPInfo.getLanguage());
                        fileBuffer.append("</LANGUAGE>");

                        fileBuffer.append("<JCO_Version>");
                        fileBuffer.append(ngSAPInfo.getJcoVersion());
                        fileBuffer.append("</JCO_Version>");

                        fileBuffer.append("<PoolSize>");
                        fileBuffer.append(ngSAPInfo.getPoolSize());
                        fileBuffer.append("</PoolSize>");
                    }
                    fileBuffer.append("</SAPSystem>");

                    fileBuffer.append("<ODServerInformation>");
                    {
                        fileBuffer.append("<CABINETNAME>");
                        fileBuffer.append(ngDMSInfo.getCabinetName());
                        fileBuffer.append("</CABINETNAME>");

                        fileBuffer.append("<USERNAME>");
                        fileBuffer.append(ngDMSInfo.getUserName());
                        fileBuffer.append("</USERNAME>");

                        fileBuffer.append("<PASSWORD>");
                        // The OmniDocs password stored here belongs to the service user from step
                        // 1, not the server user.
                        fileBuffer.append(encode(ngDMSInfo.getPassword()));
                        fileBuffer.append("</PASSWORD>");

                        fileBuffer.append("<AppServerType>");
                        fileBuffer.append(ngDMSInfo.getAppServerType());
                        fileBuffer.append("</AppServerType>");

                        fileBuffer.append("<IPADDRESS>");
                        fileBuffer.append(ngDMSInfo.getAppServerIP());
                        fileBuffer.append("</IPADDRESS>");

                        fileBuffer.append("<PORTNO>");
                        fileBuffer.append(ngDMSInfo.getAppServerPort());
                        fileBuffer.append("</PORTNO>");

                        // Encoding and sleep time are fixed values, not taken from user input.
                        fileBuffer.append("<ENCODING>UTF-8</ENCODING>");
                        fileBuffer.append("<SLEEPTIME>20</SLEEPTIME>");
                    }
                    fileBuffer.append("</ODServerInformation>");
                }
                fileBuffer.append("</ServerConnectionInfo>");

                fileBuffer.append("<Services>");
                // Previously configured services are copied verbatim, so repeated runs keep adding
                // to the list rather than replacing it.
                fileBuffer.append(existingServices);

                NGServiceInfo serviceInfo = null;
                NGBusinessObjMapping businessObjMapping = null;

                String serviceName = null;
                int serviceCount = 0;

                // One ServiceInfo element is written per entry in the service map, in the map's
                // iteration order. An empty map adds no ArchiveLink services.
                Iterator itr = ngArcLinkData.getServiceInfo().entrySet().iterator();
                while (itr.hasNext()) {
                    serviceInfo = (NGServiceInfo) ((Map.Entry) itr.next()).getValue();
                    fileBuffer.append("<ServiceInfo>");
                    {
                        fileBuffer.append("<BPMAPPING>");
                        // Each generated name joins the current milliseconds with a running
                        // counter, for example AL_<millis>_0 and then AL_<millis>_1. The counter
                        // keeps names distinct even when several are built within the same
                        // millisecond.
                        serviceName = "AL_" + System.currentTimeMillis() + "_" + (serviceCount++);
                        fileBuffer.append(serviceName);
                        fileBuffer.append("</BPMAPPING>");

                        fileBuffer.append("<ServiceMode>ArchiveLink</ServiceMode>");

                        fileBuffer.append("<DCNAME>");
                        fileBuffer.append(serviceInfo.getDataClassName());
                        fileBuffer.append("</DCNAME>");

                        fileBuffer.append("<DCID>");
                        fileBuffer.append(serviceInfo.getDataClassId());
                        fileBuffer.append("</DCID>");

                        fileBuffer.append("<Enabled>");
                        fileBuffer.append("true");
                        fileBuffer.append("</Enabled>");

                        fileBuffer.append("<ARCHIV_ID>");
                        fileBuffer.append(serviceInfo.getContentRepository());
                        fileBuffer.append("</ARCHIV_ID>");

                        fileBuffer.append("<SAPDocIdFieldName>SapDocId</SAPDocIdFieldName>");

                        fileBuffer.append("<HookName>");
                        fileBuffer.append("</HookName>");

                        fileBuffer.append("<AR_OBJECT>");
                        // When the default document type is in use, AR_OBJECT is written as an
                        // empty element; otherwise it takes the service's own document type value.
                        if(!ngArcLinkData.isUseDefaultDocumentTypeForService()) {
                            fileBuffer.append(serviceInfo.getZAR_OBJECT());
                        }
                        fileBuffer.append("</AR_OBJECT>");

                        fileBuffer.append("<FieldMappings>");
                        {
                            // Each business-object mapping of the service becomes one FieldMapping
                            // pairing the business object with the mapped field. A service without
                            // mappings gets an empty FieldMappings element.
                            Iterator itrMap = serviceInfo.getBusinessObjMap().entrySet().iterator();
                            while (itrMap.hasNext()) {
                                businessObjMapping = (NGBusinessObjMapping) ((Map.Entry) itrMap.next()).getValue();
                                fileBuffer.append("<FieldMapping>");
                                {
                                    fileBuffer.append("<BusinessObject>");
                                    fileBuffer.append(businessObjMapping.getStrBusObject());
                                    fileBuffer.append("</BusinessObject>");

                                    fileBuffer.append("<MappedField>");
                                    fileBuffer.append(businessObjMapping.getStrMappedField());
                                    fileBuffer.append("</MappedField>");
                                }
                                fileBuffer.append("</FieldMapping>");
                            }
                        }
                        fileBuffer.append("</FieldMappings>");
                    }
                    fileBuffer.append("</ServiceInfo>");
                }
                // append the update data service only when requested
                if (appendUpdateData) {
                    // Added only when createArchiveLinkService found no existing UpdateData entry.
                    // It uses the fixed data class name NGSAPDefault, created in step 8 and also
                    // named in createContentRepository.
                    fileBuffer.append("<ServiceInfo>");
                    {
                        fileBuffer.append("<BPMAPPING>UpdateData</BPMAPPING>");
                        fileBuffer.append("<ServiceMode>UpdateData</ServiceMode>");

                        fileBuffer.append("<DCNAME>");
                        fileBuffer.append("NGSAPDefault");
                        fileBuffer.append("</DCNAME>");

                        fileBuffer.append("<DCID>");
                        // The id returned by createDefaultDataClass in step 8 ties this service to
                        // the class just created.
                        fileBuffer.append(newDataDefId);
                        fileBuffer.append("</DCID>");

                        fileBuffer.append("<Enabled>");
                        fileBuffer.append("true");
                        fileBuffer.append("</Enabled>");

                        fileBuffer.append("<ARCHIV_ID>");
                        // Uses the overall content repository name instead of a per-service value,
                        // unlike the ArchiveLink entries above.
                        fileBuffer.append(ngArcLinkData.getContentRepository());
                        fileBuffer.append("</ARCHIV_ID>");

                        fileBuffer.append("<SAPDocIdFieldName>SapDocId</SAPDocIdFieldName>");

                        fileBuffer.append("<HookName>");
                        fileBuffer.append("</HookName>");
                    }
                    fileBuffer.append("</ServiceInfo>");
                }
                fileBuffer.append("</Services>");
            }
            fileBuffer.append("</SAPBusinessProcessMap>");
        }
        fileBuffer.append("</SAPConnectorConfig>");
        return fileBuffer.toString();
    }

    /**
     * Encodes a password with JTSSecurity.encode and then EncodeImage.encodeImageData, applied in
     * that order to the password's default-charset bytes. Any Throwable is logged and the method
     * returns null.
     */
    private String encode(String strPass) {
        String encodedPassword = null;
        try {
            encodedPassword = EncodeImage.encodeImageData(JTSSecurity.encode(strPass.getBytes())).toString();
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] encode() password encoded");
        } catch (Throwable th) {
            NGArcLinkSingleton.getSharedInstance().writeErr(th);
        }
        return encodedPassword;
    }

    /**
     * Reads SAPConfig.xml from the user directory into one string. Throws FileNotFoundException if
     * the file is missing, which createArchiveLinkService treats as failure.
     */
    private String readFile() throws FileNotFoundException, IOException {
        String fileName = NGArcLinkSingleton.getSharedInstance().getUserDir() + File.separator + "SAPConfig.xml";

        // The file length sizes the byte buffer so the file can be read with a single read call.
        long len = (new File(fileName)).length();
        FileInputStream fin = null;
        byte[] fileBytes;
        String configXml = null;
        try {
            fin = new FileInputStream(fileName);

            fileBytes = new byte[(int) len];
            fin.read(fileBytes);
            fin.close();
            fin = null;
            // Decoded with the platform default charset, matching the getBytes call in writeFile.
            configXml = new String(fileBytes);
        } finally {
            // Closes the stream only when an exception skipped the normal close above, since the
            // normal path sets fin to null.
            if (fin != null) {
                fin.close();
                fin = null;
            }
        }
        return configXml;
    }

    /**
     * Asks the OmniDocs web application over HTTP GET to create the content repository, passing
     * every setting as a query parameter. It is static so main can call it without a panel
     * instance. Returns true once the whole response body has been read, whatever its text. An
     * exception while connecting or reading, including an HTTP error status raised by
     * getInputStream, yields false.
     */
    private static boolean createContentRepository() {

        URL url = null;
        HttpURLConnection conn = null;
        StringBuffer urlString = new StringBuffer(200);
        BufferedReader in = null;
        boolean status = false;
        try {
            NGDMSInfo ngDMSInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();
            NGArcLinkSingleton.getSharedInstance().getNGSAPInfo();
            NGArcLinkData ngArcLinkData = NGArcLinkSingleton.getSharedInstance().getNGArcLinkData();

            // The URL uses the HTTP port, while the ip and port query parameters carry the app
            // server port; the two are different settings.
            urlString.append("http://"); // build the final url
            urlString.append(ngDMSInfo.getAppServerIP());
            urlString.append(":");
            urlString.append(ngDMSInfo.getHttpPort());
            urlString.append("/wfsapcontentrep/sap/sapDocView.jsp?ngcreate");

            urlString.append("&contRep=");
            // Free-text values are URL-encoded as ISO-8859-1; numeric ids and host values are
            // appended without encoding.
            urlString.append(URLEncoder.encode(ngArcLinkData.getContentRepository(), "ISO-8859-1"));

            urlString.append("&user=");
            urlString.append(ngDMSInfo.getServerUserName());

            urlString.append("&pwd=");
            // remember where the password sits so it can be masked in the log
            int pwdStart = urlString.length();
            // pwdStart and pwdEnd bracket the encoded password, so the logged copy can replace
            // exactly that span with ****.
            urlString.append(URLEncoder.encode(ngDMSInfo.getServerPassword(), "ISO-8859-1"));
            int pwdEnd = urlString.length();

            urlString.append("&cab=");
            urlString.append(URLEncoder.encode(ngDMSInfo.getCabinetName(), "ISO-8859-1"));

            urlString.append("&volId=");
            urlString.append(ngDMSInfo.getVolumeId());

            urlString.append("&volName=");
            urlString.append(URLEncoder.encode(ngDMSInfo.getVolumeName(), "ISO-8859-1"));

            urlString.append("&siteId=");
            urlString.append(ngDMSInfo.getSiteId());

            urlString.append("&siteName=");
            urlString.append(URLEncoder.encode(ngDMSInfo.getSiteName(), "ISO-8859-1"));

            urlString.append("&ip=");
            urlString.append(ngDMSInfo.getAppServerIP());

            urlString.append("&port=");
            urlString.append(ngDMSInfo.getAppServerPort());

            urlString.append("&type=");
            urlString.append(ngDMSInfo.getAppServerType());

            urlString.append("&dcName=");
            urlString.append("NGSAPDefault");

            // Logs a masked copy; the real URL built from urlString keeps the password.
            NGArcLinkSingleton.getSharedInstance().writeOut(" urlString >> " + new StringBuffer(urlString).replace(pwdStart, pwdEnd, "****"));
            url = new URL(urlString.toString());
            conn = (HttpURLConnection) url.openConnection();
            // The request body is never written, so the request remains a GET and only the
            // response is read.
            conn.setDoOutput(true);
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Each response line is only logged; its content does not affect the result.
            String response = "";
            while ((response = in.readLine()) != null) {
                NGArcLinkSingleton.getSharedInstance().writeOut(response);
            }
            in.close();
            in = null;
            conn.disconnect();
            conn = null;
            url = null;
            // Reached only after the response was fully read and the connection closed.
            status = true;
        } catch (Exception ex) {
            NGArcLinkSingleton.getSharedInstance().writeErr(ex);
            status = false;
        } finally {
            // Cleans up the connection and reader only when an exception skipped the normal close,
            // since the normal path sets both to null.
            if (conn != null) {
                try {
                    conn.disconnect();
                    conn = null;
                } catch (Exception ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (Exception ignored) {
                }
            }
        }
        return status;
    }

    /**
     * Standalone entry point that runs only the repository-creation request, using whatever data
     * the shared singleton holds, and logs the result.
     */
    public static void main(String[] args) {

        boolean status = createContentRepository();
        NGArcLinkSingleton.getSharedInstance().writeOut("Status >> " + status);
    }

    /**
     * The wizard may advance once the worker has finished, whether it succeeded or not. Before
     * callEveryTime starts a worker it is still pending, so this returns false.
     */
    public boolean isComplete() {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] isComplet() worker >> " + worker);
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGProcessingPanel] isComplet() worker.isDone() >> " + worker.isDone());
        if (worker != null && !worker.isDone()) {
            return false;
        }
        return true;
    }

    /**
     * Intentionally empty: this panel collects no input to store.
     */
    protected void setDataInStructure() {
    }

    /**
     * Always reports success with an empty message, because there is nothing on this panel to
     * validate.
     */
    protected NGValidationResponse validateData() {
        NGValidationResponse response = new NGValidationResponse(true, "");
        return response;
    }

    /**
     * Lays out a single scrollable text area that fills the panel.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());

        // Columns and rows only set the preferred size; BorderLayout.CENTER stretches the area to
        // the panel anyway.
        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        add(jScrollPane1, BorderLayout.CENTER);

    }//GEN-END:initComponents

}
