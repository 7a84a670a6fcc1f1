package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class WMInstrument extends NGOServerInterface {


    /**
     * Deletes a work item and its related rows, optionally together with its
     * history and external table data, and returns the output XML.
     */
    public String WFDeleteWorkItem(Connection con, XMLParser parser,
            XMLGenerator gen) throws JTSException, WFSException {


        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        String var_rec_1 = null;
        String var_rec_2 = null;
        String activityName = "";
        int actId = 0;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String cursorName = "";
        int processDefId = 0;
        // -1 never matches the required state 1. If no row is read, main code 4 has already been
        // set.
        int processInstanceState = -1;
        String errType = "TEMPORARY";
        CallableStatement cstmt = null;
        StringBuffer NGODeleteFolderInputXML = new StringBuffer(1000);
        // Option is used only when building the error XML.
        String option = parser.getValueOf("Option", "", false);
        // records all queries which are executed in the batch
        boolean deleteHistory_Flag = false;
        boolean deleteExternalTableData_Flag = false;
        ArrayList<String> queries = new ArrayList<String>();
        String engine = null;
        boolean debugFlag=false;
        try {

            // A missing SessionId becomes 0 and is passed to the session check.
            int sessionID = parser.getIntOf("SessionId", 0, false);

            engine = parser.getValueOf("EngineName");

            int dbType = ServerProperty.getReference().getDBType(engine);

            StringBuffer tempXml = null;
            // get the user information
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            String activityId = parser.getValueOf("ActivityId", null, true);
            
            // flags for extended table data and history deletion
            deleteHistory_Flag = parser.getValueOf("DeleteHistoryFlag", "N", true).trim().equalsIgnoreCase("Y");
            deleteExternalTableData_Flag = parser.getValueOf("DeleteExternalTableDataFlag", "N", true).trim().equalsIgnoreCase("Y");
            parser.getValueOf("UtilityFlag", "N", true);

            if (participant != null && participant.gettype() == 'U') // check if user
            // exists
            {

                int userID = participant.getid();
                String username = participant.getname();
                String pinstId = parser.getValueOf("ProcessInstanceID", "", false);

                stmt = con.createStatement();
                ResultSet rs_temp = null;
                // var_rec_1 and var_rec_2 are kept for the external table delete and for the
                // folder deletion.
                rs_temp = stmt.executeQuery("Select var_rec_1, var_rec_2, ActivityName, ActivityId, ProcessDefId, ProcessInstanceState From WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where processInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                if (rs_temp != null && rs_temp.next()) {
                    var_rec_1 = rs_temp.getString(1);
                    var_rec_2 = rs_temp.getString(2);
                    activityName = rs_temp.getString(3);
                    actId = rs_temp.getInt(4);
                    processDefId = rs_temp.getInt(5);
                    processInstanceState = rs_temp.getInt(6);
                } else {
                    mainCode = 4;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (rs_temp != null) {
                    rs_temp.close();
                    rs_temp = null;
                }
                if (mainCode == 0) {
                    // Autocommit is turned off so the delete batch, the log entry and the commit
                    // or rollback form one transaction.
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }

                    // the work item must be at the given activity (if any) and in state 1
                    if (((activityId != null && (!activityId.equals(String.valueOf(actId)))) || (processInstanceState != 1))) {
                        mainCode = 6;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                        WFSUtil.printErr(engine, "Inside WFSError.WM_INVALID_WORKITEM ");
                    } else {
                        // fetch the work item first to check that it can be accessed
                        StringBuilder wmGetWorkItemInputXml = new StringBuilder();
                        wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
                        wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                        wmGetWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                        wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(pinstId).append("</ProcessInstanceId>");
                        // The work item id is always 1 here.
                        wmGetWorkItemInputXml.append("<WorkItemId>1</WorkItemId>");
                        wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
                        XMLParser getWIParser = new XMLParser();
                        getWIParser.setInputXML(wmGetWorkItemInputXml.toString());
                        try {
                            String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, getWIParser, gen);
                            getWIParser.setInputXML(wmGetWorkItemOutputXml);
                            mainCode = Integer.parseInt(getWIParser.getValueOf("MainCode"));
                        } catch (WFSException wfs) {
                            WFSUtil.printErr(engine, "[WMDeleteWorkitem] : WFSException in WMGetworkItem");
                            WFSUtil.printErr(engine, wfs);
                            // Rethrown so the outer handler reports its codes and message as they
                            // are.
                            throw wfs;
                        }
                        if (mainCode == 0) {
                            // Checked again because WMGetWorkItem ran on the same connection, so
                            // the batch is sure to start inside a transaction.
                            if (con.getAutoCommit()) {
                                con.setAutoCommit(false);
                            }

                            stmt.addBatch(" Delete from WFReminderTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFReminderTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));


                            stmt.addBatch(" Delete from WFLinkstable where ParentProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType)
                                    + " OR ChildProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFLinkstable where ParentProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType)
                                    + " OR ChildProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from QueueHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from QueueHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from WFInstrumentTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFInstrumentTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ExceptionTable\twhere ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ExceptionTable\twhere ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ToDoStatusTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ToDoStatusTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ExceptionHistoryTable where ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ExceptionHistoryTable where ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ToDoStatusHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ToDoStatusHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            // Route logs are deleted only when DeleteHistoryFlag is Y,
                            // case-insensitive, with spaces trimmed.
                            if (deleteHistory_Flag) {

                                // The history tables' names depend on this: with isHistoryNew they
                                // carry the WF prefix, otherwise they do not.
                                boolean isHistoryNew = CachedObjectCollection.getReference().isHistoryNew(con, engine);
                                stmt.addBatch(" Delete from " + (isHistoryNew ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                                queries.add(" Delete from " + (isHistoryNew ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                                stmt.addBatch(" Delete from " + (isHistoryNew ? "WFHistoryRouteLogTable" : "HistoryRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                                queries.add(" Delete from " + (isHistoryNew ? "WFHistoryRouteLogTable" : "HistoryRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            }
                            if (deleteExternalTableData_Flag) {
                                String strTableName = null;
                                try {
                                    // If the table name cannot be found, the exception is printed
                                    // and the name becomes null. The external data delete is then
                                    // not added to the batch.
                                    strTableName = WFSExtDB.getTableName(engine, processDefId, 1);
                                } catch (com.garlevel.omni.jts.excp.JTSException jte) {
                                    jte.printStackTrace();
                                    strTableName = null;
                                }
                                if (strTableName != null && !strTableName.equals("")) {
                                    // external table rows are matched on item index and item type
                                    stmt.addBatch(" Delete from " + strTableName + " where ITEMINDEX =" + WFSUtil.TO_STRING(var_rec_1, true, dbType) + "and ItemType=" + WFSUtil.TO_STRING(var_rec_2, true, dbType));
                                }
                                queries.add(" Delete from " + strTableName + " where ITEMINDEX =" + WFSUtil.TO_STRING(var_rec_1, true, dbType) + "and ItemType=" + WFSUtil.TO_STRING(var_rec_2, true, dbType));
                            }
                            // The batch runs inside the open transaction. Nothing is committed
                            // until the folder status is checked below.
                            WFSUtil.jdbcExecuteBatch(pinstId, sessionID, userID, queries, stmt, null, debugFlag, engine);
                            if (stmt != null) {
                                stmt.close();
                            }
                            // delete the work item's folder from the document server
                            XMLParser parser1 = new XMLParser();
                            // With no folder index, no folder call is made, and mainCode stays 0
                            // from WMGetWorkItem.
                            if (var_rec_1 != null && !var_rec_1.equalsIgnoreCase("")) {
                                try {
                                    NGODeleteFolderInputXML.append("<?xml version=\"1.0\"?><NGODeleteFolder_Input><Option>NGODeleteFolder</Option><CabinetName>");
                                    NGODeleteFolderInputXML.append(engine);
                                    NGODeleteFolderInputXML.append("</CabinetName><UserDBId>");
                                    NGODeleteFolderInputXML.append(sessionID);
                                    NGODeleteFolderInputXML.append("</UserDBId><FolderIndex>");
                                    NGODeleteFolderInputXML.append(var_rec_1);
                                    NGODeleteFolderInputXML.append("</FolderIndex></NGODeleteFolder_Input>");
                                    parser1.setInputXML(NGODeleteFolderInputXML.toString());
                                    String tempXML = WFFindClass.getReference().execute("NGODeleteFolder", engine, con, parser1, gen);
                                    parser1.setInputXML(tempXML);
                                    // A missing Status element gives -1, which is not an accepted
                                    // code, so the deletes are rolled back.
                                    mainCode = parser1.getIntOf("Status", -1, false);
                                } catch (Exception ex) {
                                    WFSUtil.printOut("Issue in deleting folder from Omnidocs");
                                }
                            }
                            // Folder deletion status 0, -50017 or -1012 counts as success. The
                            // batch is then committed and the log entry written. Any other status
                            // rolls the whole batch back and returns the folder call's Error text
                            // as the description.
                            if (mainCode == 0 || mainCode == -50017 || mainCode == -1012) {
                                mainCode = 0;
                                // The log entry is written before the commit, so a failure here
                                // leaves the transaction open, and the finally block rolls it
                                // back.
                                WFSUtil.generateLog(engine, con, 39, pinstId, 0, 0, actId, activityName, 0, userID, username, 0, null, null, null, null, null);
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                    con.setAutoCommit(true);
                                }
                            } else {
                                if (!con.getAutoCommit()) {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                }
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = parser1.getValueOf("Error");
                                errType = "TEMPORARY";
                            }
                        } else {
                            subCode = 0;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(300);
                outputXML.append(gen.createOutputFile("WFDeleteWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFDeleteWorkItem"));
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = e.getErrorMessage();
            errType = e.getTypeOfError();
            descr = e.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // A zero vendor code with SQL state 08S01, the standard state for a broken connection,
            // gets a generic message. Other zero-code states leave the description null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (java.lang.Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {

            // On any path that left the transaction open, uncommitted deletes are rolled back
            // here. After a commit, autocommit is already true again, so this does nothing.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
            }

            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ex) {
            }
            // Any non-zero code, from a check or a caught exception, becomes the error XML here.
            // This return takes the place of the normal return below.
            if (mainCode != 0) {

                String strReturn = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return strReturn;
            }
        }
        // Reached only when mainCode is 0, where outputXML was built above.
        return outputXML.toString();
    }
    
}
