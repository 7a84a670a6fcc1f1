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

/**
 * Server transaction for work item operations; each public method takes an open connection, the
 * parsed request and the XML generator, and returns the response XML or throws WFSException.
 */
public class WMWorkitem extends NGOServerInterface {

    /**
     * Refers a work item locked by the session user to another user: a new work item is created
     * for the target user and the original one is parked as suspended in the pending worklist.
     */
    public String WFReferWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;
        int mainCode = 0, subCode = 0;
        String sConsole = null, subject = null, errorType = "TEMPORARY";
        String strTargetUser = "";

        try {
            // A missing SessionId falls back to 0. The session then fails the check below and the
            // call ends with main code 11.
            int iSessionID = parser.getIntOf("SessionId", 0, false);
            String processInstanceID = parser.getValueOf("ProcessInstanceId", "", false);
            int iWorkitemID = parser.getIntOf("WorkItemId", 0, false);
            char sEmailNotify = parser.getCharOf("Emailnotify", 'N', true);
            String sTargetUser = parser.getValueOf("TargetUser", "", false);
            String engineName = parser.getValueOf("EngineName");
            int nDBType = ServerProperty.getReference().getDBType(engineName);
            sEmailNotify = 'Y';

            WFParticipant wfParticipant = null;
            int iValidSession = 0;

            wfParticipant = WFSUtil.WFCheckSession(con, iSessionID);

            // Only a session whose participant type is 'U' may refer. Any other type, or no
            // participant at all, gets main code 11.
            if (wfParticipant != null && wfParticipant.gettype() == 'U') {
                iValidSession = 1;
            } else {
                iValidSession = 0;
            }

            if (iValidSession == 1) {
                // the session user is the one who refers the work item
                int iTargetUserID = wfParticipant.getid();
                String sTargetUserName = wfParticipant.getname();

                int iReferredTo = 0;
                String ReferredToName = "";
                int divertUserIndex = 0;

                // fetch the work item locked by the session user
                pstmt = con.prepareStatement("Select WorkItemState, AssignedUser, Q_QueueId, ProcessDefID, ActivityID, ActivityName, AssignmentType from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? and Q_UserID = ?");
                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                pstmt.setInt(2, iWorkitemID);
                pstmt.setInt(3, iTargetUserID);
                pstmt.execute();
                result = pstmt.getResultSet();
                if (result != null && result.next()) {
                    int iActivityID = 0, iProcessDefId = 0;

                    result.getInt("WorkItemState");
                    String assignedUser = result.getString("AssignedUser");
                    // The null check must come before trim(), or a NULL AssignedUser would throw a
                    // NullPointerException.
                    assignedUser = result.wasNull() ? "" : assignedUser.trim();
                    result.getInt("Q_QueueId");
                    iProcessDefId = result.getInt("ProcessDefID");
                    iActivityID = result.getInt("ActivityID");
                    String activityName = result.getString("ActivityName");
                    String tempAssignmentType = result.getString("AssignmentType");
                    // A NULL AssignmentType becomes '\0'. An empty string would make charAt(0)
                    // throw, which the generic Exception handler turns into 400/804.
                    char assignmentType = result.wasNull() ? '\0' : tempAssignmentType.charAt(0);

                    int nRtCod = 0;
                    String strComments = parser.getValueOf("Comments", "", true);
                    result.close();
                    result = null;
                    pstmt.close();
                    pstmt = null;
                    // This text becomes the Queuename of the new worklist row. It is rebuilt below
                    // if the referral is redirected to a divert user.
                    String strMessage = sTargetUser.trim() + WfsStrings.getMessage(1);

                    int recordExists = 0;
                    if (assignedUser.equalsIgnoreCase(sTargetUserName) && (assignmentType != 'A' || assignmentType != 'R')) {

                        //first get the user index for the given user name
                        pstmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView" + " where " + WFSUtil.TO_STRING("UserName", false, nDBType) + " = " + WFSUtil.TO_STRING("?", false, nDBType));
                        WFSUtil.DB_SetString(1, sTargetUser.trim(), pstmt, nDBType);
                        pstmt.execute();
                        result = pstmt.getResultSet();

                        if (result.next()) {
                            // if user is valid
                            iReferredTo = result.getInt("UserIndex");
                            ReferredToName = result.getString("UserName");

                            result.close();
                            result = null;
                            pstmt.close();
                            pstmt = null;
                            // From here on the divert user stands in for the referred user for the
                            // pending check and the self-referral check.
                            divertUserIndex = WFSUtil.getDivert(con, iReferredTo, nDBType);
                            // Referring to oneself, directly or through the target's divert user,
                            // is rejected with main code 14.
                            if (divertUserIndex != iTargetUserID) {

                                // Finds an existing pending entry for the same instance and
                                // activity with the divert user; one is enough to reject with main
                                // code 932.
                                pstmt = con.prepareStatement("SELECT 1 FROM PendingWorklisttable WHERE ProcessInstanceId = ?  AND Q_UserId = ? AND ActivityID = ? ");
                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, divertUserIndex);
                                pstmt.setInt(3, iActivityID);
                                pstmt.execute();
                                result = pstmt.getResultSet();

                                // Check if entry already exists in Pending
                                // Worklist Table for divert user
                                if (result != null && result.next()) {
                                    // the work item is already pending with this user
                                    mainCode = 932;
                                    subCode = 0;
                                    sConsole = WFSErrorMsg.getMessage(mainCode);
                                    subject = WFSErrorMsg.getMessage(subCode);
                                    errorType = "TEMPORARY";
                                    result.close();
                                    result = null;
                                } else {
                                    //No entry in database
                                    if (result != null) {
                                        result.close();
                                        result = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // When the divert user differs from the named target, the work
                                    // item goes to the divert user instead, along with that user's
                                    // name and message.
                                    if (divertUserIndex != iReferredTo) {
                                        //If Divert user is Not equal to Referred User then referred user has to be updated

                                        pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                        pstmt.setInt(1, divertUserIndex);
                                        pstmt.execute();
                                        result = pstmt.getResultSet();
                                        // If the divert user has no row in WFUserView, the
                                        // referral still goes to the originally named user.
                                        if (result != null && result.next()) {
                                            // JDBC column labels are case-insensitive, so
                                            // "UserName" reads the Username column selected above.
                                            ReferredToName = result.getString("UserName").trim();
                                            strMessage = ReferredToName + WfsStrings.getMessage(1);
                                            iReferredTo = divertUserIndex;
                                        }
                                        if (result != null) {
                                            result.close();
                                            result = null;
                                        }
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                    }
                                }

                            } else {
                                // if target is same as user who is refering

                                mainCode = 14;
                                subCode = 0;
                                sConsole = WFSErrorMsg.getMessage(mainCode);
                                subject = WFSErrorMsg.getMessage(subCode);
                                errorType = "TEMPORARY";
                            }
                            // The writes below run only when none of the checks above set an error
                            // code.
                            if (mainCode == 0) {
                                if (sEmailNotify == 'N') {
                                    //Check user's preference for every notification

                                    pstmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable where UserID = ? and ObjectType = " + WFSUtil.TO_STRING("U", true, nDBType));
                                    pstmt.setInt(1, iReferredTo);
                                    pstmt.execute();
                                    result = pstmt.getResultSet();

                                    if (result.next()) {
                                        String temp = "";
                                        temp = result.getString(1);
                                        sEmailNotify = result.wasNull() ? 'N' : temp.charAt(0);
                                    }
                                    if (result != null) {
                                        result.close();
                                        result = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                }

                                // Auto-commit is turned off so the queue data, worklist, pending
                                // and delete steps commit or roll back together.
                                if (con.getAutoCommit()) {
                                    con.setAutoCommit(false);
                                }
                                //Get Maximum WorkItemId for a PI
                                int iNewWorkitem = 0;

                                // The maximum is taken over all five tables that hold this
                                // instance's work items, so the new id collides with none of them.
                                // For example, ids 1, 2 and 5 give a new id of 6.
                                pstmt = con.prepareStatement("Select Max(WorkItemId) from ( Select WorkItemId from WorkListtable where ProcessInstanceId = ? "
                                        + " UNION ALL Select WorkItemId from PendingWorkListtable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from WorkinProcesstable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from WorkDonetable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from Workwithpstable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?) UnionTable"
                                        + WFSUtil.getQueryLockHintStr(nDBType));

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(2, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(4, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(5, processInstanceID, pstmt, nDBType);
                                pstmt.execute();
                                result = pstmt.getResultSet();

                                if (result.next()) {
                                    // MAX over no rows is SQL NULL, which getInt reads as 0, so
                                    // the first id is then 1.
                                    iNewWorkitem = result.getInt(1);
                                    iNewWorkitem++;
                                }
                                if (result != null) {
                                    result.close();
                                    result = null;
                                }
                                if (pstmt != null) {
                                    pstmt.close();
                                    pstmt = null;
                                }
                                //Update QueueDataTable

                                pstmt = con.prepareStatement(" Update QueueDataTable Set ReferredTo = ?, ReferredToName = ?  where ProcessInstanceID = ? and WorkItemId = ? ");
                                pstmt.setInt(1, iReferredTo);
                                WFSUtil.DB_SetString(2, ReferredToName, pstmt, nDBType);
                                WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(4, iWorkitemID);

                                int queueDataTable = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                //Copy Q Data rec. for new workitem in QueueDataTable

                                pstmt = con.prepareStatement("Insert into QueueDataTable (ProcessInstanceId, WorkItemId, "
                                        + " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,"
                                        + " VAR_FLOAT1, "
                                        + " VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4,"
                                        + " VAR_LONG1, VAR_LONG2, VAR_LONG3, "
                                        + " VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                        + " VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, InstrumentStatus,"
                                        + " CheckListCompleteFlag, "
                                        + " SaveStage, HoldStatus, Status, ReferredBy, ReferredByName, "
                                        + " ChildProcessInstanceId, ChildWorkitemId, ParentWorkitemid) "
                                        + " Select ProcessInstanceId, " + iNewWorkitem + ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "
                                        + " VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, "
                                        + " VAR_LONG1, VAR_LONG2, "
                                        + " VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, "
                                        + " VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, InstrumentStatus, "
                                        + " CheckListCompleteFlag, "
                                        + " SaveStage, HoldStatus, Status, " + iTargetUserID + ", " + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + " ,"
                                        + " ChildProcessInstanceId, ChildWorkitemId, " + iWorkitemID
                                        + " from "
                                        + " QueueDataTable where ProcessInstanceID = ? and WorkItemID = ?");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);

                                int tempInsertQ = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // new work item for the referred user, with the columns listed explicitly
                                StringBuffer strBuff = new StringBuffer(1000);
                                // The new row is a copy of the original WorkInProcessTable row. It
                                // is reassigned to the referred user with Q_QueueId 0 and
                                // AssignmentType 'E', and ParentWorkItemId points at the original.
                                // LockStatus is 'N', Queuetype is 'U', and NotifyStatus follows
                                // sEmailNotify.
                                strBuff.append(
                                        "INSERT INTO Worklisttable"
                                                + " (ProcessInstanceId, WorkItemId, "
                                                + " ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, "
                                                + " ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "
                                                + " ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, FilterValue, CreatedDateTime, "
                                                + " WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, LockStatus, "
                                                + " Queuename, Queuetype, NotifyStatus ) Select ProcessInstanceId, " + iNewWorkitem + ", "
                                                + " ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, "
                                                + " ActivityId, EntryDateTime, " + iWorkitemID + ", " + WFSUtil.TO_STRING("E", true, nDBType) + ", CollectFlag, PriorityLevel, "
                                                + " ValidTill, Q_StreamId, 0, " + iReferredTo + ", " + WFSUtil.TO_STRING(ReferredToName, true, nDBType) + " , FilterValue, CreatedDateTime, "
                                                + " WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, "
                                                + WFSUtil.TO_STRING("N", true, nDBType) + "," + WFSUtil.TO_STRING(strMessage, true, nDBType) + ", "
                                                + WFSUtil.TO_STRING("U", true, nDBType) + ","
                                                + (sEmailNotify == 'Y' ? WFSUtil.TO_STRING("Y", true, nDBType)
                                                : WFSUtil.TO_STRING("N", true, nDBType))
                                                + " from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");

                                pstmt = con.prepareStatement(strBuff.toString());

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempInsertWrk = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // park the original work item in the pending worklist with suspended status

                                pstmt = con.prepareStatement("  Insert into PendingWorklisttable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID, "
                                        + " LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId, "
                                        + " AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId, "
                                        + " AssignedUser,FilterValue,CreatedDateTime,WorkItemState,StateName,ExpectedWorkitemDelay,PreviousStage, "
                                        + " LockedByName,LockStatus,LockedTime,QueueName,QueueType) "
                                        + " Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy, "
                                        + " ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId, "
                                        + " AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId, "
                                        + iTargetUserID + "," + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + ", FilterValue,CreatedDateTime,3,"
                                        + WFSUtil.TO_STRING("SUSPENDED", true, nDBType) + ", ExpectedWorkitemDelay,PreviousStage,"
                                        + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + ","
                                        + WFSUtil.TO_STRING("Y", true, nDBType) + ","
                                        + WFSUtil.isnull(nDBType) + "(LockedTime,"
                                        + WFSUtil.getDate(nDBType) + "),QueueName,QueueType"
                                        + " from  WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ?");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempInsertPend = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // The delete must follow both copies. The inserts select from
                                // WorkInProcessTable, so deleting first would copy nothing and
                                // force the rollback below.
                                pstmt = con.prepareStatement("Delete from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempDelete = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // commit only if every step affected rows

                                if (queueDataTable > 0 && tempInsertQ > 0 && tempInsertWrk > 0 && tempInsertPend > 0 && tempDelete > 0) {

                                    // Comments are saved only when non-empty. They are stored
                                    // against the new work item, from the session user to the
                                    // referred user, with CommentsType 1.
                                    if (!strComments.equals("")) {
                                        // store the referral comments against the new work item

                                        pstmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, "
                                                + " CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) "
                                                + " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                + WFSUtil.getDate(nDBType) + ", ?)");

                                        pstmt.setInt(1, iProcessDefId);
                                        pstmt.setInt(2, iActivityID);
                                        WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                        pstmt.setInt(4, iNewWorkitem);
                                        pstmt.setInt(5, iTargetUserID);
                                        WFSUtil.DB_SetString(6, sTargetUserName, pstmt, nDBType);
                                        pstmt.setInt(7, iReferredTo);
                                        WFSUtil.DB_SetString(8, ReferredToName, pstmt, nDBType);
                                        WFSUtil.DB_SetString(9, strComments, pstmt, nDBType);
                                        pstmt.setInt(10, 1);
                                        pstmt.executeUpdate();
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // Restoring auto-commit after the commit makes the rollback in
                                    // the finally block a no-op on success.
                                    if (!con.getAutoCommit()) {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    // The log entry is written after the commit, so a failure here
                                    // cannot undo the referral.
                                    WFSUtil.generateLog(engineName, con, 41, processInstanceID, iWorkitemID, iProcessDefId, iActivityID, activityName, 0, iTargetUserID, sTargetUserName, iReferredTo, ReferredToName, null, null, null, null);

                                } else {
                                    mainCode = 6;
                                    subCode = 810;
                                    sConsole = WFSErrorMsg.getMessage(mainCode);
                                    subject = WFSErrorMsg.getMessage(subCode);

                                    if (!con.getAutoCommit()) // rollback
                                    { // transaction
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                }
                            }
                        } else {
                            if (result != null) {
                                result.close();
                                result = null;
                            }
                            if (pstmt != null) {
                                pstmt.close();
                                pstmt = null;
                            }

                            // target user not found
                            mainCode = 14;
                            subCode = 0;
                            sConsole = WFSErrorMsg.getMessage(mainCode);
                            subject = WFSErrorMsg.getMessage(subCode);
                            errorType = "TEMPORARY";
                        }
                    } else {
                        // if the extracted workitem don't belong to user
                        mainCode = 6;
                        subCode = 17;
                        sConsole = WFSErrorMsg.getMessage(mainCode);
                        subject = WFSErrorMsg.getMessage(subCode);
                        errorType = "TEMPORARY";
                    }
                } else {
                    if (result != null) {
                        result.close();
                        result = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    // Work item not extracted
                    mainCode = 6;
                    subCode = 0;
                    sConsole = WFSErrorMsg.getMessage(mainCode);
                    subject = WFSErrorMsg.getMessage(subCode);
                    errorType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                sConsole = WFSErrorMsg.getMessage(mainCode);
                subject = WFSErrorMsg.getMessage(subCode);
                errorType = "TEMPORARY";
            }

            // The response is built only on success. Every error path leaves a non-zero mainCode
            // and throws from the finally block.
            if (mainCode == 0) {
                // create outputXml
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFReferWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>").append(mainCode).append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFReferWorkItem"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "FATAL";

            // With vendor error code 0, only SQL state 08S01 gets a message built from the state.
            // Any other state leaves subject null.
            if (e.getErrorCode() == 0) {
                // unknown db error. see if the generic state is known
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    // connection timeout
                    JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
                    subject = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                }
            } else {
                subject = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } finally {

            try {
                // This undoes any partial writes when an exception leaves the transaction open. If
                // the connection arrives with auto-commit off, it also rolls back whatever is
                // pending on it and turns auto-commit on.
                if (!con.getAutoCommit()) {// rollback transaction
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (result != null) {
                    result.close();
                    result = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ex) {
            }

            //throw exception if error found

            if (mainCode != 0) {
                // Throwing from finally means any error code set above, including by the catch
                // blocks, reaches the caller as a WFSException.
                throw new WFSException(mainCode, subCode, errorType, sConsole, subject);
            }
        }

        // outputXML is non-null here, because the only way to get here is with mainCode 0.
        return outputXML.toString();
    }


}
