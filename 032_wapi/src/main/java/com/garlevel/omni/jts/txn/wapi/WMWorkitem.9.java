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
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class WMWorkitem extends NGOServerInterface {

    public String WFWithdrawWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        String engine = "";

        try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            ServerProperty.getReference().getDBType(engine);

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            // Only a session whose participant type is 'U' may withdraw. A missing or other
            // session gives main code 11.
            if (participant != null && participant.gettype() == 'U') {
                WFWithDraw(participant, con, procInstID, wrkItemID, engine);
            } else {
                mainCode    = 11;
                subCode     = 0;
                subject     = WFSErrorMsg.getMessage(mainCode);
                descr      = WFSErrorMsg.getMessage(subCode);
                errType    = "TEMPORARY";
            }

            // The success XML is built only when no error code was set, because the finally block
            // throws otherwise. The return below is then reached only with outputXML set.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFWithdrawWorkitem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFWithdrawWorkitem"));
            }
        } catch(SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 15;
            subCode     = 801;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "FATAL";

            // With vendor error code 0, only SQL state 08S01 fills the description, using the
            // JTSSQLError text plus the state. A non-zero code uses the driver message.
            if(e.getErrorCode() == 0) {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                descr = e.getMessage();
            }
        } catch(NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 802;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }
        catch(NullPointerException e){
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(WFSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch(JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = e.getErrorCode();
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.getMessage();
        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        } catch(Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try {
                if(!con.getAutoCommit()) { // Rollback incompleted transactions, if any then set autocommit = true again
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch(Exception se){
            }
            try { // release resources
                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception se){
            }

            // The error is thrown from finally, after the rollback and close above, so the
            // transaction is always reset before the caller sees it.
            if (mainCode != 0) { // if an error occurred, throw it to the caller
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }
    /**
     * Same as the full overload with session id 0 and debug logging off.
     */
    static int withdrawWI(String engine, Connection con, String procInstID, int wrkItemID, int userIndex,
            String username) throws SQLException, WFSException {
        return withdrawWI(engine, con, procInstID, wrkItemID, userIndex, username, 0, false);
    }

    static int withdrawWI(String engine, Connection con, String procInstID, int wrkItemID, int userIndex,
            String username,int sessionId,boolean debugFlag) throws SQLException, WFSException {
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        String queryStr = null;

        ArrayList parameters = new ArrayList();
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            // This finds a child of the given workitem still in referred state ('R') that this
            // user referred.
            queryStr = "Select WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WFINSTRUMENTTABLE " + WFSUtil.getTableLockHintStr(dbType) + " where  ProcessInstanceID = ? and ParentWorkItemID = ? and ReferredBy = ? and RoutingStatus = 'R'";
            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            pstmt.setInt(3, userIndex);
            
            // Each parameters entry mirrors the bound values for the query log and is cleared
            // after every execution so entries do not carry over.
            parameters.add(Arrays.asList(new Serializable[]{procInstID, wrkItemID, userIndex}));
            ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            int wId = 0;
            int procDefID =0;
            int activityId = 0;
            String actName = null;
            int referBy = 0;
            String TargetUser = null;
            
            int referTO = 0;
            // Only the first matching row is handled, so at most one referred child is withdrawn
            // per level.
            if (rs.next()) {
                wId = rs.getInt(1);
                referTO = rs.getInt(2);
                procDefID = rs.getInt(3);
                activityId = rs.getInt(4);
                actName = rs.getString(5);
                referBy = rs.getInt(6);
                TargetUser = rs.getString(7);
                

                rs.close();
                pstmt.close();
                
                // withdraw the chain referred further from this workitem first
                withdrawWI(engine,con, procInstID, wId, referBy, TargetUser, sessionId, debugFlag);
                // This is a referred workitem, delete it
                queryStr = "Delete from WFINSTRUMENTTABLE where ProcessInstanceID = ? and WorkItemId = ?";
                pstmt = con.prepareStatement(queryStr);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wId);
                parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wId}));
                int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                pstmt.close();
                
                // A delete count of 0 means the child vanished between the select and the delete.
                if(res>0) {
                  // The history entry records the parent wrkItemID, not the deleted child wId,
                  // with action 42.
                  WFSUtil.generateLog(engine, con, 42, procInstID, wrkItemID, procDefID, activityId, actName, 0, userIndex, username,
                          userIndex, username, null, null,null, null);                      
                  }
                  else {
                      // A zero delete count sets the error but does not stop the second lookup
                      // below. The error is thrown only after it runs.
                      mainCode = 6;// Throw exception
                      subCode  = 810;
                      subject  = WFSErrorMsg.getMessage(mainCode);
                      descr      = WFSErrorMsg.getMessage(subCode);
                  }
            }
            else {

                if (rs != null) {
                    rs.close();
                }
                pstmt.close();
            }
            // Also delete a child workitem that is not in referred state, skipping those with RoutingStatus 'Y' and LockStatus 'Y'
            queryStr = "Select WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WFINSTRUMENTTABLE " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID = ? and ParentWorkItemID = ? and ReferredBy = ? and RoutingStatus <> 'R' and not (RoutingStatus = 'Y' and LockStatus = 'Y')";
            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            pstmt.setInt(3, userIndex);
            parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID, userIndex}));
            rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            int referForTO = 0;
            if (rs.next()) {
                wId = rs.getInt(1);
                referForTO = rs.getInt(2);
                procDefID = rs.getInt(3);
                activityId = rs.getInt(4);
                actName = rs.getString(5);
                referBy = rs.getInt(6);
                TargetUser = rs.getString(7);
                

                rs.close();
                pstmt.close();
               
                queryStr = "Delete from WFINSTRUMENTTABLE where ProcessInstanceID = ? and WorkItemId = ?";
                pstmt = con.prepareStatement(queryStr);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wId);
                parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wId}));
                int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                pstmt.close();
                if(res>0) {
                    WFSUtil.generateLog(engine, con, 42, procInstID, wrkItemID, procDefID, activityId, actName, 0, userIndex, username,
                            userIndex, username, null, null,null, null);                                           
                                
                }
                else {
                    mainCode = 6;// Throw exception
                    subCode  = 810;
                    subject  = WFSErrorMsg.getMessage(mainCode);
                    descr      = WFSErrorMsg.getMessage(subCode);
                }
            }

        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try { // release resources
                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception se){
            }
        }

        if (mainCode != 0) { // if an error occurred, throw it to the caller
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        }

        // The return value is always 0. Failures are reported only through the thrown
        // WFSException.
        return 0;
    }
    /**
     * Same as the full overload with session id 0 and debug logging off.
     */
    public static void WFWithDraw(WFParticipant participant, Connection con, String procInstID, int wrkItemID, String engine)
            throws SQLException, JTSException {
        WFWithDraw(participant, con, procInstID, wrkItemID, engine, 0, false);
    }

    public static void WFWithDraw(WFParticipant participant, Connection con, String procInstID, int wrkItemID, String engine,int sessionId,boolean debugFlag )
            throws SQLException, JTSException {

        int dbType = ServerProperty.getReference().getDBType(engine);
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        boolean transactionOpened = false;
        String queryStr = null;

        ArrayList parameters = new ArrayList();
        try {
            int userID = participant.getid();
            String username = participant.getname();

            // The row is read with the database-specific lock prefix from WFSUtil.
            queryStr = "SELECT WorkItemState, AssignedUser, Q_QueueId, AssignmentType, Q_UserID, ReferredTo, ReferredToName, ReferredBy, ReferredByName FROM WFINSTRUMENTTABLE "+WFSUtil.getLockPrefixStr(dbType)+" WHERE ProcessInstanceID = ? AND WorkItemID = ? AND RoutingStatus = ? ";
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            WFSUtil.DB_SetString(3, "R", pstmt, dbType);
            parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID, "R"}));
            ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            if (rs.next()) {
                int wState = rs.getInt("WorkItemState");
                String lockedBy = rs.getString("AssignedUser");
                // wasNull refers to the AssignedUser read just before it. A null user becomes ""
                // so the trim below cannot fail.
                lockedBy = rs.wasNull()?"":lockedBy;
                int q_queueId = rs.getInt("Q_QueueId");
                String tempStr = rs.getString("AssignmentType");
                // A null AssignmentType becomes char 0 instead of calling charAt on null.
                char assgnType = rs.wasNull()?0:tempStr.charAt(0);
                
                int q_UserId = rs.getInt("Q_UserID");
                int referredToId = rs.getInt("ReferredTo");
                String referredToName = rs.getString("ReferredToName");
                int referredById = rs.getInt("ReferredBy");
                String referredByName = rs.getString("ReferredByName");

                rs.close();
                pstmt.close();
                // Only a locked workitem of this user that has been referred to someone can be withdrawn
                if((wState == 3) && (q_UserId == userID) && (lockedBy.trim().equalsIgnoreCase(username))  && (referredToId != 0)) {
                    // A transaction is opened only when the caller left autocommit on. If the
                    // caller already had one open, commit and rollback are left to the caller.
                    if (con.getAutoCommit() == true) {
                        con.setAutoCommit(false);
                        transactionOpened = true;
                    }
                    int queueId=0;
                    String userFilterStr="";
                    
                    queryStr = "Select Q_Queueid from WFINSTRUMENTTABLE  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = 'R'";
                    pstmt = con.prepareStatement(queryStr);
                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                    pstmt.setInt(2, wrkItemID);
                    parameters.clear();
                    parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID}));
                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
                    
                    // If several rows match, the last one read decides the queue id.
                    while (rs.next()) {                        
                       queueId=rs.getInt("Q_Queueid");
                    }
                    // A queue id of 0 or less leaves Q_UserID and AssignedUser as they were.
                    if(queueId>0)// a workitem from a queue goes back to that queue after withdraw, not to the user
                    {
                        userFilterStr=" , Q_userid = 0 , assigneduser = NULL ";
                    }
                    if(pstmt != null)
                        pstmt.close();
                    if(rs != null)
                        rs.close();

                       // The RoutingStatus = 'R' filter makes the update count 0 if the row left
                       // referred state since the check above. That case is reported as 6/810 and
                       // rolled back.
                       queryStr = "Update WFINSTRUMENTTABLE Set WorkItemState = 2 , Statename = ? , LockStatus = N'N' , ReferredTo = null, ReferredToName = null, RoutingStatus = N'N', LockedByName = null, LockedTime = null " + userFilterStr + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = 'R'";
                        pstmt = con.prepareStatement(queryStr);
                        WFSUtil.DB_SetString(1, "RUNNING", pstmt, dbType);
                        WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);
                        pstmt.setInt(3, wrkItemID);

                        parameters.addAll(Arrays.asList(new Serializable[]{"RUNNING", procInstID, wrkItemID}));
                        int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
                        pstmt.close();

                        // The RoutingStatus check means exactly the referred row was updated.
                        // After this, the workitem is back in state 2 and unlocked, with its
                        // referral cleared.
                        if (res1 > 0) {
                            if(transactionOpened) {
                                con.commit();
                                con.setAutoCommit(true);
                                transactionOpened = false;
                            }

                            // The parent update is committed before this call and autocommit is
                            // back on, so each delete inside it commits on its own. A failure
                            // there does not undo the return of this workitem to RUNNING.
                            withdrawWI(engine,con, procInstID, wrkItemID, userID, username,sessionId,debugFlag);
                        } else {
                            mainCode = 6;// Throw exception
                            subCode  = 810;
                            subject  = WFSErrorMsg.getMessage(mainCode);
                            descr      = WFSErrorMsg.getMessage(subCode);

                            // The failed update is rolled back and autocommit restored only when
                            // this method opened the transaction.
                            if(transactionOpened) {
                                con.rollback();
                                con.setAutoCommit(true);
                                transactionOpened = false;
                            }
                        }
                } else {
                        mainCode = 6;
                        subCode  = 822;
                        subject  = WFSErrorMsg.getMessage(mainCode);
                        descr      = WFSErrorMsg.getMessage(subCode);
                        errType    = "TEMPORARY";
                    }
            } else {
                if (rs != null) {
                    rs.close();
                }
                pstmt.close();
                // No referred row with this process instance and workitem id was found.
                mainCode = 6;
                subCode  = 814;
                subject  = WFSErrorMsg.getMessage(mainCode);
                descr      = WFSErrorMsg.getMessage(subCode);
                errType    = "TEMPORARY";
            }
        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try {
                // Reached with transactionOpened still true only when an exception skipped the
                // commit or rollback above.
                if(transactionOpened) { // incomplete transaction
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch(Exception se){
            }

            // Throwing from finally also replaces any exception raised while closing. Callers only
            // ever see a WFSException.
            if(mainCode != 0) throw new WFSException(mainCode, subCode, errType, subject, descr);
        }
    }
}
