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
 * Server transaction for withdrawing a workitem. A result is returned as XML text, and any failure
 * is thrown as a WFSException.
 */
public class WMWorkitem extends NGOServerInterface
{
        /**
         * Returns a WFWithdrawWorkitem output document holding only MainCode 0. Every failure path
         * records codes instead and ends in the WFSException thrown from the finally block, so no
         * error XML is ever returned.
         */
        public String WFWithdrawWorkitem(Connection con, XMLParser ipXMLParser, XMLGenerator oXMLGen) throws JTSException, WFSException
        {
                StringBuffer wiResultBuf=null;
                PreparedStatement pstmtChkValidUser = null;
                
                //Return Code Variables
                int mainCode = 0;
                int subCode = 0;
                String errDesc = null;
                String errDetails = null;
                String errType = "TEMPORARY";
                
                try{
                        //Get Values from XMLParser Object
                        int userDefPId=ipXMLParser.getIntOf("SessionId",0,false);
                        String processInstanceId=ipXMLParser.getValueOf("ProcessInstanceId","",false);
                        int workItemId=ipXMLParser.getIntOf("WorkItemId",0,false);
                        String engineName=ipXMLParser.getValueOf("EngineName");
                        int dbType=ServerProperty.getReference().getDBType(engineName);
                        //Check for Valid UserId
                        WFParticipant uInfo=WFSUtil.WFCheckSession(con,userDefPId);
                        // Only a session whose participant type is 'U' may withdraw. A null
                        // participant or any other type gives main code 11, and nothing is
                        // withdrawn.
                        if(uInfo!=null && uInfo.gettype()=='U')
                        {
                                WFWithDraw(uInfo, con, processInstanceId, workItemId, engineName);
                        }
                        else
                        {
                                //missing or invalid credentials
                                mainCode=11;
                                subCode=0;
                                errDesc=WFSErrorMsg.getMessage(11);
                                errDetails=WFSErrorMsg.getMessage(subCode);
                                errType="TEMPORARY";
                        }
                        //Prepare success xml
                        if(mainCode == 0)
                        {
                                // The buffer is built only while mainCode is still 0. On every
                                // error path it stays null and the throw in finally is relied on.
                                wiResultBuf=new StringBuffer(500);
                                wiResultBuf.append(oXMLGen.createOutputFile("WFWithdrawWorkitem"));
                                wiResultBuf.append("<Exception>\n");
                                wiResultBuf.append("<MainCode>0</MainCode>\n");
                                wiResultBuf.append("</Exception>\n");
                                wiResultBuf.append(oXMLGen.closeOutputFile("WFWithdrawWorkitem"));
                        }
                } catch(SQLException sqe){
                        //database error
                        WFSUtil.printErr("",sqe);
                        mainCode=15;
                        subCode=801;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="FATAL";
                        // Error code 0 with SQL state 08S01 gets a JTSSQLError message plus the
                        // state. Error code 0 with any other state leaves errDetails null. A
                        // non-zero vendor code uses the driver's message.
                        if (sqe.getErrorCode() == 0)
                        {
                                if (sqe.getSQLState().equalsIgnoreCase("08S01"))
                                {
                                        JTSSQLError sqlError = new JTSSQLError(sqe.getSQLState());
                                        errDetails = sqlError.getMessage() + "(SQL State : " + sqe.getSQLState() +")" ;
                                }
                        } else {
                                errDetails=sqe.getMessage();
                        }
                } catch(NumberFormatException nfe){
                        //exception in converting string to integer
                        WFSUtil.printErr("",nfe);
                        mainCode=400; //unexpected error
                        subCode=802;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=nfe.toString();
                } catch(NullPointerException npe){
                        WFSUtil.printErr("",npe);
                        mainCode=400; //unexpected error
                        subCode=803;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=npe.toString();
                } catch(WFSException et)
                {
                        // A WFSException keeps its own main and sub codes. The other handlers map
                        // to 15/801 for SQL errors, or to 400 with sub codes 802 to 804.
                        WFSUtil.printErr("",et);
                        mainCode = et.getMainErrorCode();
                        subCode = et.getSubErrorCode();
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=WFSErrorMsg.getMessage(subCode);
                }
                catch(JTSException et)
                {
                        WFSUtil.printErr("",et);
                        mainCode = 400;
                        subCode = et.getErrorCode();
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails = et.getMessage();
                }
                catch(Exception e){
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } 
                catch(Error e){
                        // Errors are converted too, with the same 400/804 as a generic Exception,
                        // so callers cannot tell the two apart by code.
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } finally{
                        try{
                                // This runs on success as well. Any work left uncommitted while
                                // manual commit mode is on is rolled back here, and autocommit is
                                // switched back on. Changes that must persist have to be committed
                                // before this point.
                                if(!con.getAutoCommit()){
                                        con.rollback();
                                        con.setAutoCommit(true);
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtChkValidUser!=null){
                                        pstmtChkValidUser.close();
                                        pstmtChkValidUser=null;
                                }
                        } catch(Exception nse){ }
                        
                        // A throw from finally takes the place of both the normal return and any
                        // exception caught above. The caller only ever sees a WFSException built
                        // from the recorded codes.
                        if(mainCode != 0)
                                //Exception Handling
                                throw new WFSException(mainCode , subCode , errType ,errDesc , errDetails);
                }
                // Reached only when mainCode is still 0 at the end of the finally block.
                return wiResultBuf.toString();
        }
            
            
 
        // Removes the workitem referred from the given parent workitem, searching the pending,
        // active, done and in-process lists in turn; pending referrals are withdrawn recursively.
        static int withdrawWI(String engineName,Connection con, String pid, int pworkItemId, int referredBy, String referredByName) throws SQLException, WFSException {
                PreparedStatement pstmtSelectInfo = null;
                PreparedStatement pstmtDelete=null;
                PreparedStatement pstmtDelete1=null;
                
                //Return Code Variables
                int mainCode = 0;
                int subCode = 0;
                String errDesc = null;
                String errDetails = null;
                String errType = "TEMPORARY";
                // This method returns 0 whenever it returns. Every failure, including SQLException
                // and a WFSException thrown by a nested call, is caught below and rethrown from
                // finally as a WFSException.
                try {
                        int dbType=ServerProperty.getReference().getDBType(engineName);                     
                        // Only the first matching row is used, because this is an if and not a
                        // loop. Further children with the same parent and referrer stay in place.
                        pstmtSelectInfo=con.prepareStatement("Select PendingWorklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from PendingWorklisttable,QueueDataTable where PendingWorklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and PendingWorklisttable.WorkItemId=QueueDataTable.WorkItemId and PendingWorklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                        pstmtSelectInfo.setInt(2, pworkItemId);
                        pstmtSelectInfo.setInt(3, referredBy);
                        pstmtSelectInfo.execute();
                        ResultSet rs = pstmtSelectInfo.getResultSet();
                        if(rs.next()) {
                                int actWorkItemId=rs.getInt(1);
                                int referredTo=rs.getInt(2);
                                int processDefId=rs.getInt(3);
                                int activityId=rs.getInt(4);
                                String activityName=rs.getString(5);
                                int qUserId=rs.getInt(6);
                                String qUserName=rs.getString(7);
                                int deletecount=0;
                                int deletecount1=0;
                                // The result set and statement are closed before recursing, so a
                                // level holds no open cursor while deeper levels run. The finally
                                // block closes this statement again later, which has no effect on
                                // a JDBC statement that is already closed.
                                rs.close();
                                pstmtSelectInfo.close();
                                // The walk is depth-first. The child's own referrals are removed
                                // before the child itself, keyed by the child's WorkItemId with
                                // its Q_UserID as the referrer. Recursion stops at the first level
                                // where no list has a matching row, and each level of referral
                                // adds a stack frame.
                                withdrawWI(engineName, con, pid,actWorkItemId, qUserId,qUserName);
                                pstmtDelete=con.prepareStatement("Delete from PendingWorklisttable where ProcessInstanceID=? and WorkItemId=?");
                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                pstmtDelete.setInt(2,actWorkItemId);
                                deletecount=pstmtDelete.executeUpdate();
                                pstmtDelete.close();
                                pstmtDelete1=con.prepareStatement("Delete from QueueDatatable where ProcessInstanceID=? and WorkItemId=?");
                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                pstmtDelete1.setInt(2,actWorkItemId);
                                deletecount1=pstmtDelete1.executeUpdate();
                                pstmtDelete1.close();
                                // The log entry (code 42, recorded against the parent workitem and
                                // the referrer) is written only when both deletes removed rows.
                                // Otherwise 6/810 is raised from finally after the deletes have
                                // already run, and this method does not undo them.
                                if(deletecount>0 && deletecount1>0){
                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                }
                                else {
                                        mainCode=6;
                                        subCode=810;
                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                }
                        }
                        else {
                                if(rs!=null)
                                        rs.close();
                                pstmtSelectInfo.close();
                                // The active list is tried only when no pending referral matched.
                                // At most one list is acted on per call.
                                pstmtSelectInfo=con.prepareStatement("Select Worklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from Worklisttable,QueueDataTable where Worklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and Worklisttable.WorkItemId=QueueDataTable.WorkItemId and Worklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                pstmtSelectInfo.setInt(2, pworkItemId);
                                pstmtSelectInfo.setInt(3, referredBy);
                                pstmtSelectInfo.execute();
                                rs = pstmtSelectInfo.getResultSet();
                                if(rs.next()) {
                                        int actWorkItemId =  rs.getInt(1);
                                        int referredTo = rs.getInt(2);
                                        int processDefId = rs.getInt(3);
                                        int activityId = rs.getInt(4);
                                        String activityName = rs.getString(5);
                                        int qUserId = rs.getInt(6);
                                        String qUserName = rs.getString(7);
                                        rs.close();
                                        pstmtSelectInfo.close();
                                        // In this branch the log entry is written before the
                                        // deletes, and their counts are not checked, so this
                                        // branch never raises 6/810. No recursive withdrawal is
                                        // made for this child.
                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                        pstmtDelete=con.prepareStatement("Delete from Worklisttable where ProcessInstanceID=? and WorkItemId=?");
                                        WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                        pstmtDelete.setInt(2,actWorkItemId);
                                        pstmtDelete.executeUpdate();
                                        pstmtDelete.close();
                                        pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                        WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                        pstmtDelete1.setInt(2,actWorkItemId);
                                        pstmtDelete1.executeUpdate();
                                        pstmtDelete1.close();
                                }
                                else {
                                        if(rs!=null)
                                                rs.close();
                                        pstmtSelectInfo.close();
                                        // The done list is tried next. It uses the same
                                        // delete-and-check pattern as the pending branch, without
                                        // recursion.
                                        pstmtSelectInfo=con.prepareStatement("Select WorkDonetable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WorkDonetable,QueueDataTable where WorkDonetable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and WorkDonetable.WorkItemId=QueueDataTable.WorkItemId and WorkDonetable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                        pstmtSelectInfo.setInt(2, pworkItemId);
                                        pstmtSelectInfo.setInt(3, referredBy);
                                        pstmtSelectInfo.execute();
                                        rs = pstmtSelectInfo.getResultSet();
                                        if(rs.next()) {
                                                int actWorkItemId =  rs.getInt(1);
                                                int referredTo = rs.getInt(2);
                                                int processDefId = rs.getInt(3);
                                                int activityId = rs.getInt(4);
                                                String activityName = rs.getString(5);
                                                int qUserId = rs.getInt(6);
                                                String qUserName = rs.getString(7);
                                                rs.close();
                                                pstmtSelectInfo.close();
                                                pstmtDelete=con.prepareStatement("Delete from WorkDonetable where ProcessInstanceID=? and WorkItemId=?");
                                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                pstmtDelete.setInt(2,actWorkItemId);
                                                int deletecount=0;
                                                int deletecount1=0;
                                                deletecount=pstmtDelete.executeUpdate();
                                                pstmtDelete.close();
                                                pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                pstmtDelete1.setInt(2,actWorkItemId);
                                                deletecount1=pstmtDelete1.executeUpdate();
                                                pstmtDelete1.close();
                                                if(deletecount>0 && deletecount1>0){
                                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                }
                                                else {
                                                        mainCode=6;
                                                        subCode=810;
                                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                                }
                                        }
                                        else {
                                                if(rs!=null)
                                                        rs.close();
                                                pstmtSelectInfo.close();
                                                // Reached only after the pending, active and done
                                                // lookups all returned no row.
                                                pstmtSelectInfo=con.prepareStatement("Select Worklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from Worklisttable,QueueDataTable where Worklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and Worklisttable.WorkItemId=QueueDataTable.WorkItemId and Worklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                                WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                                pstmtSelectInfo.setInt(2, pworkItemId);
                                                pstmtSelectInfo.setInt(3, referredBy);
                                                pstmtSelectInfo.execute();
                                                rs = pstmtSelectInfo.getResultSet();
                                                if(rs.next()) {
                                                        int actWorkItemId =  rs.getInt(1);
                                                        int referredTo = rs.getInt(2);
                                                        int processDefId = rs.getInt(3);
                                                        int activityId = rs.getInt(4);
                                                        String activityName = rs.getString(5);
                                                        int qUserId = rs.getInt(6);
                                                        String qUserName = rs.getString(7);
                                                        rs.close();
                                                        pstmtSelectInfo.close();
                                                        pstmtDelete=con.prepareStatement("Delete from Worklisttable where ProcessInstanceID=? and WorkItemId=?");
                                                        WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                        pstmtDelete.setInt(2,actWorkItemId);
                                                        int deletecount=0;
                                                        int deletecount1=0;
                                                        deletecount=pstmtDelete.executeUpdate();
                                                        pstmtDelete.close();
                                                        pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                        WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                        pstmtDelete1.setInt(2,actWorkItemId);
                                                        deletecount1=pstmtDelete1.executeUpdate();
                                                        pstmtDelete1.close();
                                                        if(deletecount>0 && deletecount1>0) {
                                                                WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                        }
                                                        else {
                                                                mainCode=6;
                                                                subCode=810;
                                                                errDesc=WFSErrorMsg.getMessage(mainCode);
                                                                errDetails=WFSErrorMsg.getMessage(subCode);
                                                        }
                                                }
                                                else {
                                                        if(rs!=null)
                                                                rs.close();
                                                        pstmtSelectInfo.close();
                                                        // The in-process list is the last one tried. It
                                                        // follows the same delete-and-check pattern, without
                                                        // recursion.
                                                        pstmtSelectInfo=con.prepareStatement("Select WorkinProcesstable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WorkinProcesstable,QueueDataTable where WorkinProcesstable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and WorkinProcesstable.WorkItemId=QueueDataTable.WorkItemId and WorkinProcesstable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                                        pstmtSelectInfo.setInt(2, pworkItemId);
                                                        pstmtSelectInfo.setInt(3, referredBy);
                                                        pstmtSelectInfo.execute();
                                                        rs = pstmtSelectInfo.getResultSet();
                                                        if(rs.next()) {
                                                                int actWorkItemId =  rs.getInt(1);
                                                                int referredTo = rs.getInt(2);
                                                                int processDefId = rs.getInt(3);
                                                                int activityId = rs.getInt(4);
                                                                String activityName = rs.getString(5);
                                                                int qUserId = rs.getInt(6);
                                                                String qUserName = rs.getString(7);
                                                                rs.close();
                                                                pstmtSelectInfo.close();
                                                                pstmtDelete=con.prepareStatement("Delete from WorkinProcesstable where ProcessInstanceID=? and WorkItemId=?");
                                                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                                pstmtDelete.setInt(2,actWorkItemId);
                                                                int deletecount=0;
                                                                int deletecount1=0;
                                                                deletecount=pstmtDelete.executeUpdate();
                                                                pstmtDelete.close();
                                                                pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                                pstmtDelete1.setInt(2,actWorkItemId);
                                                                deletecount1=pstmtDelete1.executeUpdate();
                                                                pstmtDelete1.close();
                                                                if(deletecount>0 && deletecount1>0) {
                                                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                                }
                                                                else {
                                                                        mainCode=6;
                                                                        subCode=810;
                                                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                                                }
                                                        }
                                                        else {
                                                                // When no list has a matching row, nothing is
                                                                // deleted or logged and the method returns 0. This
                                                                // is also the case that ends the recursion.
                                                                if(rs!=null)
                                                                        rs.close();
                                                                pstmtSelectInfo.close();
                                                        }
                                                }
                                        }
                                }
                        }
                }
                catch(Exception e){
                        // Every exception is reported as 400/804, including a WFSException from a
                        // nested withdrawWI. The nested failure's own codes, such as 6/810,
                        // therefore reach the caller as 400/804. errType stays TEMPORARY on every
                        // path.
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } finally{
                        try{
                                if(pstmtSelectInfo!=null){
                                        pstmtSelectInfo.close();
                                        pstmtSelectInfo=null;
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtDelete!=null){
                                        pstmtDelete.close();
                                        pstmtDelete=null;
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtDelete1!=null){
                                        pstmtDelete1.close();
                                        pstmtDelete1=null;
                                }
                        } catch(Exception nse){ }
                        // Throwing here is the only way a failure leaves this method, including
                        // the 6/810 set when a delete matched no row.
                        if(mainCode != 0)
                                //Exception Handling
                                throw new WFSException(mainCode , subCode , errType ,errDesc , errDetails);
                }
                
                return 0;
        }
}
