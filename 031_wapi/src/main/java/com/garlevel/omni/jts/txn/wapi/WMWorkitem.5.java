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
 * Server transaction class for work item operations. Each method takes an open connection, the
 * parsed request and an output generator, and returns the response XML.
 */
public class WMWorkitem extends NGOServerInterface {

    /**
     * Reassigns one work item to the user named in TargetUser. The caller must have a valid
     * session of user type 'U'. On success the item sits in Worklisttable, assigned to the target
     * user (or whoever that user diverts to), with state 1 and no queue. Any nonzero mainCode is
     * raised as a WFSException from the finally block, so the method returns only on success.
     */
    public String WMReassignWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator sGenerator) throws JTSException, WFSException {
        StringBuffer sXMLOutput = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String sStatus = null;
        String sMessage = null;
        String sError = "TEMPORARY";
        String sActivityName = "";
        try {
            int nSessionID = sXMLParser.getIntOf("SessionId", 0, false);
            String sProcessInstanceID = sXMLParser.getValueOf("ProcessInstanceId", "", false);
            int nWorkItemID = sXMLParser.getIntOf("WorkItemId", 0, false);
            sXMLParser.getValueOf("SourceUser", "", true);
            String sTargetUser = sXMLParser.getValueOf("TargetUser", "", false);
            String sEngineName = sXMLParser.getValueOf("EngineName");
            int nDatabaseType = ServerProperty.getReference().getDBType(sEngineName);
            WFParticipant sSessionUser = null;
            if ((sSessionUser = WFSUtil.WFCheckSession(con, nSessionID)) != null) {
                if(sSessionUser.gettype() == 'U') {
                    int nThisUserIndex = sSessionUser.getid();
                    String sThisUserName = sSessionUser.getname();
                    boolean bIsAdmin = sSessionUser.getscope().equals("ADMIN");
                    int nCurrentState = 0;
                    String sCurrentAssignedUser = "";
                    int nQueueID = 0;
                    int nNewUserIndex = 0;
                    char cAllowReassignment = 'N';
                    String sQueueName = "";
                    String sQueueAssociate = "";
                    int nProcessDefID = 0;
                    int nActivityID = 0;
                    String sEmailID = "";
                    String sNotifyByEmail = "N";
                    String sLockStatus = "";

                    // The item can be in either table. The literal seventh column records which
                    // table the row came from, and it later picks between an in-place update and
                    // an insert-then-delete move. Only the first row returned is used.
                    stmt = con.prepareStatement("Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,'Worklisttable' from Worklisttable where ProcessInstanceID=? and WorkItemID=? UNION Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,'WorkinProcesstable' from WorkinProcesstable  where ProcessInstanceID=? and WorkItemID=?");
                    WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                    stmt.setInt(2, nWorkItemID);
                    WFSUtil.DB_SetString(3, sProcessInstanceID, stmt, nDatabaseType);
                    stmt.setInt(4, nWorkItemID);
                    stmt.execute();
                    rs = stmt.getResultSet();
                    if(rs.next()) {
                        nCurrentState = rs.getInt(1);
                        sCurrentAssignedUser = rs.getString(2);
                        sCurrentAssignedUser = rs.wasNull()? "": sCurrentAssignedUser;
                        nQueueID = rs.getInt(3);
                        nProcessDefID = rs.getInt(4);
                        nActivityID = rs.getInt(5);
                        sActivityName = rs.getString(6);
                        sQueueName = sTargetUser.trim() + WfsStrings.getMessage(1);
                        sQueueAssociate = rs.getString(7); //flag for table type
                        String sComments = sXMLParser.getValueOf("Comments", "", true);
                    
                        rs.close();
                        rs = null;
                        stmt.close();
                        stmt = null;

                        // Items in states 3 to 6 cannot be reassigned. They fail with 6/813 before
                        // any queue or user lookup.
                        if (nCurrentState >= 3 && nCurrentState <= 6) {
                            mainCode = 6;
                            subCode = 813;
                            sStatus = WFSErrorMsg.getMessage(mainCode);
                            sMessage = WFSErrorMsg.getMessage(subCode);
                            sError = "TEMPORARY";
                        } else {
                            stmt = con.prepareStatement(" Select AllowReassignment from QueueDefTable  where QueueId = ? ");
                            stmt.setInt(1, nQueueID);
                            stmt.execute();
                            rs = stmt.getResultSet();
                            if(rs.next()) {
                                sLockStatus = rs.getString(1);
                                // A missing queue row or a null AllowReassignment both leave
                                // reassignment at 'N'.
                                cAllowReassignment = (rs.wasNull())? 'N': sLockStatus.charAt(0);
                            } // end if(rs.next())
                            if(rs!=null) {
                                rs.close();
                                rs = null;
                            }
                            if(stmt!=null) {
                                stmt.close();
                                stmt = null;
                            }
                            // When the queue allows reassignment, the target must be a member of
                            // that queue through QUserGroupView. If no member matches,
                            // nNewUserIndex stays 0 and the request fails below.
                            if (cAllowReassignment == 'Y') {
                                stmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView , QUserGroupView where UserName = ? and QueueId = ? and UserId = UserIndex "
                                        + WFSUtil.getQueryLockHintStr(nDatabaseType));
                                WFSUtil.DB_SetString(1, sTargetUser, stmt, nDatabaseType);
                                stmt.setInt(2, nQueueID);
                                stmt.execute();
                                rs = stmt.getResultSet();
                                if(rs.next()) {
                                    nNewUserIndex = rs.getInt("UserIndex");
                                    sTargetUser = rs.getString("UserName").trim();
                                }

                                if(rs!=null) {
                                    rs.close();
                                    rs = null;
                                }
                                if(stmt!=null) {
                                    stmt.close();
                                    stmt = null;
                                }
                            }else if(bIsAdmin || nQueueID == 0){
                                stmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView where UserName = ? ");
                                WFSUtil.DB_SetString(1, sTargetUser, stmt, nDatabaseType);
                                stmt.execute();
                                rs = stmt.getResultSet();
                                if (rs.next()) {
                                    nNewUserIndex = rs.getInt("UserIndex");
                                    sTargetUser = rs.getString("UserName").trim();
                                }

                                if(rs!=null) {
                                    rs.close();
                                    rs = null;
                                }
                                if(stmt!=null) {
                                    stmt.close();
                                    stmt = null;
                                }

                            }else{
                                mainCode = 400;
                                subCode = 840;
                            }

                            if (mainCode == 0){
                                // A zero index means no matching user was found, and the request
                                // fails with mainCode 14.
                                if (nNewUserIndex > 0) {
                                    // If the target has a divert in place, the item goes to the
                                    // diverted user instead. If that user cannot be read back, the
                                    // request fails with 14.
                                    int nDivert = WFSUtil.getDivert(con, nNewUserIndex, nDatabaseType);
                                    if (nDivert != nNewUserIndex) {
                                        stmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                        stmt.setInt(1, nDivert);
                                        stmt.execute();
                                        rs = stmt.getResultSet();
                                        if ((rs != null) && (rs.next()))
                                        {
                                                    sTargetUser = rs.getString("UserName").trim();
                                                    nNewUserIndex = nDivert;
                                        } else {
                                            mainCode = 14;
                                            subCode = 0;
                                            sStatus = WFSErrorMsg.getMessage(mainCode);
                                            sMessage = WFSErrorMsg.getMessage(subCode);
                                            sError = "TEMPORARY";
                                        }
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }

                                        if (stmt != null) {
                                            stmt.close();
                                            stmt = null;
                                        }
                                    }
                                    // The personal queue name is rebuilt from the resolved,
                                    // trimmed user name. If a divert applied, it names the
                                    // diverted user, not the one requested.
                                    sQueueName = sTargetUser + WfsStrings.getMessage(1);
                                } else {
                                    mainCode = 14;
                                    subCode = 0;
                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                    sError = "TEMPORARY";
                                }
                            }

                            if (mainCode == 0) {
                                // This repeats the earlier state, user and permission checks as
                                // one guard before anything is written.
                                if (nCurrentState >= 3 && nCurrentState <= 6 || nNewUserIndex <= 0 || (cAllowReassignment != 'Y' && !bIsAdmin && nQueueID != 0)) {
                                    mainCode = 6;
                                    subCode = 814;
                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                    sError = "TEMPORARY";
                                } else {
                                    // This is the new user's e-mail notification preference. No
                                    // row or a null value gives "N". The value is written into
                                    // NotifyStatus.
                                    stmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable where UserID = ? and ObjectType = 'U' ");
                                    stmt.setInt(1,nNewUserIndex);
                                    stmt.execute();
                                    rs = stmt.getResultSet();
                                    if (rs.next()){
                                        sEmailID = rs.getString(1);
                                        sNotifyByEmail = (rs.wasNull())?"N":sEmailID;
                                    }
                                    if(rs!=null) {
                                        rs.close();
                                        rs = null;
                                    }
                                    if(stmt!=null) {
                                        stmt.close();
                                        stmt = null;
                                    }

                                    // A non-empty comment adds a second insert. Auto-commit is
                                    // switched off so the reassignment and the comment commit
                                    // together.
                                    if (!sComments.equals("") && con.getAutoCommit())
                                        con.setAutoCommit(false);

                                    if (mainCode == 0) {
                                        if (sQueueAssociate.equalsIgnoreCase("Worklisttable")) {
                                            // The item stays in Worklisttable. It is detached from
                                            // its queue (Q_QueueId 0), assigned directly to the
                                            // new user and reset to state 1, NOTSTARTED.
                                            stmt = con.prepareStatement("Update Worklisttable Set AssignmentType = "
                                                    + WFSUtil.TO_STRING("F", true, nDatabaseType) + ","
                                                    + "Q_QueueId =  ?, Q_UserId = ?,  AssignedUser = ?, "
                                                    + "FilterValue = null, WorkItemState = 1,  Statename = "
                                                    + WFSUtil.TO_STRING("NOTSTARTED", true, nDatabaseType) + ", "
                                                    + "Queuename = ?, Queuetype = ?, NotifyStatus = ? "
                                                    + " where ProcessInstanceID = ? and WorkItemID = ? ");
                                            stmt.setInt(1, 0);
                                            stmt.setInt(2, nNewUserIndex);
                                            WFSUtil.DB_SetString(3, sTargetUser, stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(4, sQueueName, stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(5, "U", stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(6, sNotifyByEmail.trim(), stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(7, sProcessInstanceID, stmt, nDatabaseType);
                                            stmt.setInt(8, nWorkItemID);
                                            stmt.executeUpdate();
                                            stmt.close();
                                            stmt = null;
                                        }else{
                                            // workitem is in WorkinProcesstable: move it to Worklisttable

                                            if (con.getAutoCommit() == true) 
                                                con.setAutoCommit(false);

                                            // The item is in WorkinProcesstable, so it is copied
                                            // into Worklisttable with the new assignment and then
                                            // deleted from the source. Auto-commit is always off
                                            // here so the copy and the delete succeed or roll back
                                            // together.
                                            stmt = con.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype, NotifyStatus) Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "
                                                    + WFSUtil.TO_STRING("F", true, nDatabaseType)
                                                    + ", CollectFlag, PriorityLevel, ValidTill, "
                                                    + "Q_StreamId, 0, " + nNewUserIndex + ", "
                                                    + WFSUtil.TO_STRING(sTargetUser, true, nDatabaseType)
                                                    + ", CreatedDateTime, 1, "
                                                    + WFSUtil.TO_STRING("NOTSTARTED", true, nDatabaseType)
                                                    + ", ExpectedWorkitemDelay, " + "PreviousStage, "
                                                    + WFSUtil.TO_STRING(sQueueName, true, nDatabaseType) + ", "
                                                    + WFSUtil.TO_STRING("U", true, nDatabaseType) + ", "
                                                    + WFSUtil.TO_STRING(sNotifyByEmail.trim(), true, nDatabaseType)
                                                    + " from WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");
                                            WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                                            stmt.setInt(2, nWorkItemID);
                                            int nUpdatedCnt = stmt.executeUpdate();
                                            stmt.close();
                                            stmt = null;
                                            // Zero rows copied means the item left
                                            // WorkinProcesstable after it was read. The move is
                                            // rolled back with 6/810.
                                            if (nUpdatedCnt > 0) {
                                                stmt = con.prepareStatement("Delete from  WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");
                                                WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                                                stmt.setInt(2, nWorkItemID);
                                                int nDeletedCnt = stmt.executeUpdate();
                                                stmt.close();
                                                stmt = null;
                                                // The delete must remove exactly as many rows as
                                                // were copied. Otherwise the item would be
                                                // duplicated or lost, so the work is rolled back
                                                // with 6/810.
                                                if (nDeletedCnt != nUpdatedCnt) {
                                                    if (!con.getAutoCommit())
                                                    {
                                                        con.rollback();
                                                        con.setAutoCommit(true);
                                                    }
                                                    mainCode = 6;
                                                    subCode = 810;
                                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                                }
                                            } else {
                                                if (!con.getAutoCommit()) {
                                                    con.rollback();
                                                    con.setAutoCommit(true);
                                                }
                                                mainCode = 6;
                                                subCode = 810;
                                                sStatus = WFSErrorMsg.getMessage(mainCode);
                                                sMessage = WFSErrorMsg.getMessage(subCode);
                                            }
                                        }//else end of table Type
                                        
                                        if (mainCode == 0) {
                                            if (!sComments.equals("")) {
                                                // Comment type 2 is stored. The timestamp comes from
                                                // the database's own date function, not from the
                                                // server clock.
                                                stmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                        + WFSUtil.getDate(nDatabaseType) + ", ?)");
                                                stmt.setInt(1, nProcessDefID);
                                                stmt.setInt(2, nActivityID);
                                                WFSUtil.DB_SetString(3, sProcessInstanceID, stmt, nDatabaseType);
                                                stmt.setInt(4, nWorkItemID);
                                                stmt.setInt(5, nThisUserIndex);
                                                WFSUtil.DB_SetString(6, sThisUserName, stmt, nDatabaseType);
                                                stmt.setInt(7, nNewUserIndex);
                                                WFSUtil.DB_SetString(8, sTargetUser, stmt, nDatabaseType);
                                                WFSUtil.DB_SetString(9, sComments, stmt, nDatabaseType);
                                                stmt.setInt(10, 2);
                                                stmt.executeUpdate();
                                                stmt.close();
                                                stmt = null;
                                            }
                                            // Commits the reassignment and any comment, then
                                            // restores auto-commit so the rollback in the finally
                                            // block does nothing on success.
                                            if (!con.getAutoCommit()) {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }

                                            // The log entry is written after the commit. If
                                            // logging throws, the request still reports an error,
                                            // but the reassignment stays committed.
                                            WFSUtil.generateLog(sEngineName, con, 17, sProcessInstanceID, nWorkItemID, nProcessDefID, 
                                                nActivityID, sActivityName,  0, nThisUserIndex, sThisUserName, nNewUserIndex, sTargetUser, null, null, null, null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Neither table holds the item, so the request fails with 6/0.
                        if ( rs != null) 
                        {
                             rs.close();
                             rs = null;
                        }
                        if (stmt != null) 
                        {
                            stmt.close();
                            stmt = null;
                        }
                        mainCode = 6;
                        subCode = 0;
                        sStatus = WFSErrorMsg.getMessage(mainCode);
                        sMessage = WFSErrorMsg.getMessage(subCode);
                        sError = "TEMPORARY";
                    }
                }else{
                    // The session is valid but does not belong to user type 'U'.
                    mainCode = 11;
                    subCode = 0;
                    sStatus = WFSErrorMsg.getMessage(mainCode);
                    sMessage = WFSErrorMsg.getMessage(subCode);
                    sError = "TEMPORARY";
                }
            } else {
                // The session check returned no participant.
                mainCode = 11;
                subCode = 0;
                sStatus = WFSErrorMsg.getMessage(mainCode);
                sMessage = WFSErrorMsg.getMessage(subCode);
                sError = "TEMPORARY";
            }

            // The success response is built only when mainCode is 0. Every other path leaves it
            // null and relies on the throw in the finally block.
            if (mainCode == 0){
                sXMLOutput = new StringBuffer(500);
                sXMLOutput.append(sGenerator.createOutputFile("WMReassignWorkItem"));
                sXMLOutput.append("<Exception>\n");
                sXMLOutput.append("<MainCode>0</MainCode>\n");
                sXMLOutput.append("</Exception>\n");
                sXMLOutput.append(sGenerator.closeOutputFile("WMReassignWorkItem"));
            }

        } catch (SQLException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 15;
            subCode = 801;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "FATAL";
            // When the driver error code is 0, a message is set only for SQL state 08S01. Other
            // states leave sMessage as it was.
            if(ex.getErrorCode() == 0){
                if (ex.getSQLState().equalsIgnoreCase("08S01")) {
                    sMessage = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
                }
            }else{
                sMessage = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 802;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (NullPointerException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 803;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (JTSException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = ex.getErrorCode();
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 804;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (Error err) {
            WFSUtil.printErr("", err);
            mainCode = 400;
            subCode = 804;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = err.toString();
        } finally {
            // Any exception thrown after auto-commit was switched off lands here with the
            // transaction still open, so partial writes are undone.
            try {
                // roll back any transaction still left open
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
            }

            // Throwing from finally means every failure, caught or set by code, reaches the caller
            // as a WFSException with the collected codes.
            if(mainCode != 0)
                throw new WFSException(mainCode, subCode, sError, sStatus, sMessage);
        } // end of finally
        // This line is reached only when mainCode is 0, and sXMLOutput is always set then.
        return sXMLOutput.toString();
    } //end of WMReassignWorkItem
}
