package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Workitem request handlers. Each takes a connection and the parsed request and answers with reply
 * XML; failures become error XML with a main and sub code.
 */
public class WMWorkitem extends NGOServerInterface {

    /**
     * Runs five queries for one workitem and returns their executed statements, whose results are
     * read with getResultSet. The caller owns and must close every non-null entry.
     */
    private PreparedStatement[] WFGetWorkItemData(Connection con, int dbType, String processInstanceId, int workItemId, int processDefId, int activityId, int userIndex, String objectPreferenceList,boolean queryQueueHistoryTable) throws SQLException {

        // There are six slots, but only indices 0 to 4 are filled; index 5 is always null.
        PreparedStatement[] pstmt = {null,null,null,null,null,null};
        String objectName = "";
        String query1 = "";
        String tableName = "";

        //1) User Preference Table.
        query1 = " Select ObjectId, ObjectName, ObjectType, NotifyByEmail, Data From\tUserPreferencesTable "+
                WFSUtil.getTableLockHintStr(dbType)+ " Where userId = " + userIndex + " AND ObjectName = " +
                WFSUtil.TO_STRING(processDefId + "@" + activityId, true, dbType) + " AND ObjectType in ( " +
                objectPreferenceList + " )";

        // ObjectName is the process definition and activity joined by '@', so 12 and 3 give
        // '12@3'. objectPreferenceList goes into the IN list as written, so it must already be a
        // comma-separated list of SQL literals.
        pstmt[0] = con.prepareStatement(query1);
        pstmt[0].execute();


        //2) Get Instrument data;
        if (!queryQueueHistoryTable)
            query1 = "SELECT CreatedByName, ExpectedProcessDelay, Introducedby, "
                + "IntroductionDatetime, ProcessInstanceState,ReferredByName, "
                + "ReferredTo, CheckListCompleteFlag, HoldStatus, InstrumentStatus, "
                + "ParentWorkItemID, ProcessInstanceId, SaveStage, Status, VAR_REC_1, "
                + "VAR_REC_2 From WFInstrumentTable "+
                 WFSUtil.getTableLockHintStr(dbType)+ " Where ProcessInstanceId = ? "
                + "AND WorkitemId =? ";
        else
            query1 = "SELECT CreatedByName, NULL AS ExpectedProcessDelay, Introducedby, "
                + "IntroductionDatetime, ProcessInstanceState, "
                + "ReferredByName, ReferredTo, CheckListCompleteFlag, "
                + "HoldStatus, InstrumentStatus, ParentWorkItemID, ProcessInstanceId, "
                + "SaveStage, Status, VAR_REC_1, VAR_REC_2 From QueueHistoryTable "+
                 WFSUtil.getTableLockHintStr(dbType)+ " Where ProcessInstanceId = ? "
                + "AND WorkItemId = ?";

        // Both branches select the same columns in the same order, with NULL for
        // ExpectedProcessDelay on the history table, so readers can use one set of column
        // positions.
        pstmt[1] = con.prepareStatement(query1);
        pstmt[1].setString(1, processInstanceId);
        pstmt[1].setInt(2, workItemId);

        pstmt[1].execute();
        //3) To Do list
        query1 = "SELECT ToDoValue FROM\tToDoStatusView WHERE ProcessInstanceId = ?";
        pstmt[2] = con.prepareStatement(query1);
        pstmt[2].setString(1, processInstanceId);
        pstmt[2].execute();
        //4) Exception Table
        query1 = "SELECT ExceptionId, ExcpSeqId, ActionId, ActivityTable.ActivityName AS ActivityName, "
                 + "UserName, ActionDateTime, ExceptionName, ExceptionComments, FinalizationStatus "
                 + "FROM\tExceptionTable "+ WFSUtil.getTableLockHintStr(dbType)+ ", ActivityTable "
                + WFSUtil.getTableLockHintStr(dbType)+
                " WHERE\tExceptionTable.ProcessDefId\t= ? "
                + "AND\tActivityTable.ActivityId = ExceptionTable.activityId AND\tActivityTable.ProcessDefId = ExceptionTable.ProcessDefId "
                + "AND ProcessInstanceId = ? ORDER BY exceptionid, excpseqid DESC";

        // DESC applies only to excpseqid: exceptions ascend by id, and within one id the highest
        // sequence comes first.
        pstmt[3] = con.prepareStatement(query1);
        pstmt[3].setInt(1, processDefId);
        pstmt[3].setString(2, processInstanceId);
        pstmt[3].execute();
        //5) Comment Table
        query1 = "SELECT Comments, CommentsBy, CommentsByName, CommentsTo, "
                + "CommentsToName, CommentsType, ActionDateTime "
                + "FROM WFCommentsTable WHERE ProcessInstanceId = ? AND ActivityId = ? Order By CommentsId DESC";

        // Only comments for the given activity are returned, newest CommentsId first.
        pstmt[4] = con.prepareStatement(query1);
        pstmt[4].setString(1, processInstanceId);
        pstmt[4].setInt(2, activityId);


        pstmt[4].execute();
        return pstmt;
    }

    /**
     * Moves an unrouted workitem to the target activity as a completed, distributed entry, marks
     * it routed and writes the routing and action logs.
     */
    public String WFAdhocWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int procInstState = 0;
        int count = -1;
        int error = 0;
        String errorMsg = "";
        ArrayList parameters = new ArrayList();
        Boolean debugFlag = true;
        String queryString = null;
        String engine= "";
        String option = null;
        try {
            option = parser.getValueOf("Option", "", false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int sessionID = parser.getIntOf("SessionId", 0, false);
            int workItemID = parser.getIntOf("WorkItemID", 0, false);
            String pinstId = parser.getValueOf("ProcessInstanceID", "", false);
            int targetActivityID = parser.getIntOf("ActivityId", 0, true);
            String targetActName = parser.getValueOf("ActivityName", "", true);
            int prevActivityId = parser.getIntOf("PrevActivityId", 0, true);
            int procDefID = parser.getIntOf("ProcessDefId", 0, true);
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null) {
                String username = participant.getname();
                // The process instance id ends at the first space
                int indx = pinstId.indexOf(" ");
                if (indx > -1) {
                    pinstId = pinstId.substring(0, indx);
                }
                queryString = " Select ProcessDefId,ActivityID,CreatedDatetime,ActivityName, "+WFSUtil.getDate(dbType)+" " +
                        " from WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType)+ " where ProcessInstanceID = ? and WorkItemId = ? and RoutingStatus = " +
                        WFSUtil.TO_STRING("N", true, dbType) + "";

                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                pstmt.setInt(2, workItemID);
                parameters.clear();
                parameters.add(pinstId);
                parameters.add(workItemID);
                WFSUtil.jdbcExecute(null, sessionID, participant.getid(), queryString, pstmt, parameters, debugFlag, engine);
                rs = pstmt.getResultSet();
                String date;
                String prevActName;
                if (rs.next()) {
                    // ProcessDefId and the previous activity always come from the current row and
                    // override any values given in the request.
                    procDefID = rs.getInt(1);
                    prevActivityId = rs.getInt(2);
                    date = rs.getString(3);
                    date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true, dbType);
                    prevActName = rs.getString(4);
                    // The database's current date is computed in the select so both log entries
                    // carry it.
                    String currentDate = rs.getString(5);
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;

                    // With no ActivityId in the request, the target is resolved by ActivityName
                    // within the process definition read from the row. If no activity has that
                    // name, targetActivityID stays 0 and the update still runs with it.
                    if (targetActivityID == 0) {
                        pstmt = con.prepareStatement("Select ActivityId FROM ActivityTable "+
                                WFSUtil.getTableLockHintStr(dbType)+" where ProcessDefId = ? AND ActivityName = ? ");
                        pstmt.setInt(1, procDefID);
                        pstmt.setString(2, targetActName);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs != null && rs.next()) {
                            targetActivityID = rs.getInt("ActivityId");
                        }
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        // Autocommit is turned off only when the target was looked up by name.
                        // When ActivityId is supplied, the update commits on its own and the
                        // commit branch below is skipped.
                        con.setAutoCommit(false);
                    }
                    // The RoutingStatus 'N' guard matches the select above, and the update flips
                    // it to 'Y', so only one call can move the workitem. A repeated or racing call
                    // updates no row, res is 0 and error becomes 6.
                    queryString = "Update WFInstrumentTable set ActivityName  = ? ,ActivityId = ?, EntryDateTime = "
                            + WFSUtil.getDate(dbType) + ",AssignmentType = "
                            + WFSUtil.TO_STRING("D", true, dbType) + ",WorkItemState = 6 ,Q_QueueID=0, Q_UserId =0, "
                            + "validtill = null, Statename = " + WFSUtil.TO_STRING("COMPLETED", true, dbType)
                            + ", PreviousStage = ? ,RoutingStatus = " + WFSUtil.TO_STRING("Y", true, dbType)
                            + " where ProcessInstanceId = ? and WorkItemId = ? and RoutingStatus = "
                            + WFSUtil.TO_STRING("N", true, dbType);
                    pstmt = con.prepareStatement(queryString);
                    parameters.clear();
                    parameters.addAll(Arrays.asList(targetActName, targetActivityID, prevActName, pinstId, workItemID));
                    WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
                    pstmt.setInt(2, targetActivityID);
                    WFSUtil.DB_SetString(3, prevActName, pstmt, dbType);
                    WFSUtil.DB_SetString(4, pinstId, pstmt, dbType);
                    pstmt.setInt(5, workItemID);
                    int res = WFSUtil.jdbcExecuteUpdate(pinstId, sessionID, participant.getid(), queryString, pstmt, parameters, true, engine);

                    if (res > 0) {
                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        WFSUtil.generateLog(engine,con, 4, pinstId, workItemID, procDefID, prevActivityId,
                                prevActName, 0, 0, "", targetActivityID, targetActName, currentDate, null, null, null);
                    }
                    // This entry is written whether or not the update matched a row, while the
                    // routing entry above needs error 0.
                    WFSUtil.generateLog(engine,con, 45, pinstId, workItemID, procDefID, prevActivityId,
                            prevActName, 0, participant.getid(), username, 0, targetActName, currentDate, null, null, null);
                } else {

                    if (rs != null) {
                        rs.close();
                    }
                    pstmt.close();

                    mainCode = 6;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFAdhocWorkitem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                // Count and state are never changed in this method, so the reply always carries -1
                // and 0.
                outputXML.append("<TotalWorkitemCount>").append(count).append("</TotalWorkitemCount>");
                outputXML.append("<ProcessInstanceState>").append(procInstState).append("</ProcessInstanceState>");
                outputXML.append(gen.closeOutputFile("WFAdhocWorkitem"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // descr is filled only for a vendor error code, or for SQL state 08S01 (communication
            // link failure) when the code is 0. Any other state leaves it null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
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
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignored) {
                //ignored
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {
                //ignored
            }

            // Any path that left autocommit off without reaching the commit, including an
            // exception after the name lookup, rolls the update back here and restores autocommit.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }

            } catch (SQLException ex) {
                //ignored
            }

            // Returning from finally makes the error XML the result for every failure. outputXML
            // is built only when mainCode is 0, so the final return never sees null.
            if (mainCode != 0) {
                String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }


    /**
     * Returns a workitem held by the session user to its queue, unlocked and unassigned.
     */
    public String WMUnAssignWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        ArrayList parameters = new ArrayList();
        String queryString = null;
        Boolean debugFlag = true;
        String engine= "";
        // This is read outside the try, so a parse failure here is thrown to the caller instead of
        // returned as error XML. Inside the try, option is already set for generalError.
        String option = parser.getValueOf("Option", "", false);
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            ResultSet rs;
            int queueId = -1;
            int procDefID = -1;
            int activityId = -1;
            String queueName = "";
            String queueType = "";
            String filterValue = "";
            String actName = "";

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            // The process instance id ends at the first space
            int indx = procInstID.indexOf(" ");
            if (indx > -1) {
                procInstID = procInstID.substring(0, indx);
            }
            // Only a user session may unassign, and only a workitem it holds: the select below
            // also requires Q_UserId to be this user.
            if (participant == null || participant.gettype() != 'U') {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            } else {
                int userID = participant.getid();
                String username = participant.getname();

                queryString = "Select Processdefid, Activityid,Q_StreamId, ActivityName,Q_QueueID, QueueName, "
                        + " QueueType, FilterValue"
                        + " from WFInstrumentTable "
                        + " where ProcessInstanceID=? and WorkItemID =? AND Q_UserId = ? "
                        + "and RoutingStatus =? ";
                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wrkItemID);
                pstmt.setInt(3, userID);
                WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                parameters.add(Arrays.asList(procInstID, wrkItemID, userID, "N"));
                rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryString, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                if (rs.next()) {
                    procDefID = rs.getInt(1);
                    activityId = rs.getInt(2);
                    int qStreamId = rs.getInt(3);
                    actName = rs.getString(4);
                    queueId = rs.getInt(5);
                    queueName = rs.getString(6);
                    queueType = rs.getString(7);
                    // getInt gives 0 for SQL NULL, so wasNull is what tells an absent filter from
                    // 0. An empty string later binds NULL.
                    filterValue = String.valueOf(rs.getInt(8));
                    if (rs.wasNull()) {
                        filterValue = "";
                    }
                    rs.close();
                    pstmt.close();
                    // No queue assigned yet: take it from the queue stream of the activity
                    if (queueId <= 0) {
                        // Only the queue id, name and type come from the stream; filterValue keeps
                        // the value read from the workitem row.
                        pstmt = con.prepareStatement(" Select A.QueueId, QueueName, QueueType, FilterValue "
                                + " from QueueStreamTable A, QueueDefTable B "
                                + " where A.queueId = B.QueueId  And ProcessDefId = ? And ActivityId = ? And StreamId = ?");
                        pstmt.setInt(1, procDefID);
                        pstmt.setInt(2, activityId);
                        pstmt.setInt(3, qStreamId);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs.next()) {
                            queueId = rs.getInt(1);
                            queueName = rs.getString(2);
                            queueType = rs.getString(3);
                        } else {
                            // The stream has no queue either, so error 6 and no update.
                            mainCode = 6;
                            subCode = 0;
                        }
                    }
                } else {
                    // No unrouted row is held by this user; this is reported as error 300.
                    mainCode = 300;
                    subCode = 0;
                }
                // rs and pstmt may be the ones already closed above when no stream lookup ran.
                // JDBC allows closing them twice.
                if (rs != null) {
                    rs.close();
                }
                pstmt.close();

                if (mainCode == 0) {
                    // The select and the stream lookup ran under autocommit; the transaction
                    // covers only the update.
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }

                    // Puts the workitem back in the queue unassigned and unlocked: user 0, lock
                    // fields cleared, state 1 NOTSTARTED. The RoutingStatus 'N' guard makes a
                    // routed workitem update no row.
                    queryString = "Update WFInstrumentTable "
                            + "Set "
                            + "AssignmentType = N'S',"
                            + "Q_QueueId =  ?, "
                            + "Q_UserId = 0,  "
                            + "AssignedUser = null, "
                            + "LockedByName = null , "
                            + "LockStatus ='N', "
                            + "LockedTime =null, "
                            + "FilterValue = ?, "
                            + "WorkItemState = 1,  "
                            + "Statename = N'NOTSTARTED',  "
                            + "Queuename = ?, "
                            + "Queuetype = ?, "
                            + "NotifyStatus = N'N' "
                            + "where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ?";
                    pstmt = con.prepareStatement(queryString);
                    pstmt.setInt(1, queueId);
                    if (filterValue.equals("")) {
                        // Type 4 is java.sql.Types.INTEGER.
                        pstmt.setNull(2, 4);
                    } else {
                        // filterValue came from String.valueOf on an int, so this parse cannot
                        // fail.
                        pstmt.setInt(2, Integer.parseInt(filterValue));
                    }
                    WFSUtil.DB_SetString(3, queueName, pstmt, dbType);
                    WFSUtil.DB_SetString(4, queueType, pstmt, dbType);
                    WFSUtil.DB_SetString(5, procInstID, pstmt, dbType);
                    pstmt.setInt(6, wrkItemID);
                    WFSUtil.DB_SetString(7, "N", pstmt, dbType);

                    parameters.add(Arrays.asList(queueId, filterValue, queueName, queueType, procInstID, wrkItemID, "N"));
                    int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryString, pstmt, parameters, debugFlag, engine);
                    parameters.clear();
                    pstmt.close();

                    if (res > 0) {
                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                        WFSUtil.generateLog(engine,con, 87, procInstID, wrkItemID, procDefID, activityId, actName, queueId, userID, username, 0, null, WFSUtil.getDate(dbType),
                                "", "", "");

                    } else {
                        // Nothing matched, for example because the workitem was routed after the
                        // select. The open transaction is rolled back.
                        mainCode = 6;
                        subCode = 810;
                        if (!con.getAutoCommit()) {
                            con.rollback();
                            con.setAutoCommit(true);
                        }
                    }
                }
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMUnAssignWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMUnAssignWorkItem"));
            } else {
                // Error paths inside the try set only the codes; the messages are looked up here.
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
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
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {
                //ignored
            }
            if (mainCode != 0) {
                String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }

    public ResultSet getWIData(Connection tarConn, String processInstanceId, int workitemId, int dbType) {
        return getWIData(tarConn, processInstanceId, workitemId, dbType, 0, 0, false, null);
    }

}
