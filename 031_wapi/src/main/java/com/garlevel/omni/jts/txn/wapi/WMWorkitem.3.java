package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WMAttribute;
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
import java.sql.Statement;
import java.util.HashMap;

public class WMWorkitem extends NGOServerInterface {


    	/**
     Checks the session and builds the attribute named in the request from its value.
     parameters like Session Id , Processinstance Id , Workitem Id, attribute information

    **/
    public String WMAssignWorkItemAttribute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException, WFSException{
        int mainCode = 0, subCode = 0, sessionID = 0;
        String mainCodeDesc = null, extErr = null, process = "";
        PreparedStatement pstmt = null;
        StringBuffer outputXML = null;
        String errorType ="TEMPORARY";
        String strAttributeName = "",strEnvelope="";
        try{
            sessionID = objParser.getIntOf("SessionId", 0, false);
            objParser.getValueOf("ProcessInstanceId","", false);
            objParser.getIntOf("WorkItemId",0,false);
            strAttributeName=objParser.getValueOf("Name","", false);
            objParser.getIntOf("Type",0,false);
            objParser.getIntOf("Length",0,true);
            objParser.getValueOf("Value","", true);
            strEnvelope = objParser.getValueOf("EngineName");
            ServerProperty.getReference().getDBType(strEnvelope);

            WFParticipant objPart =  WFSUtil.WFCheckSession(con,sessionID);
            if(objPart !=null){
                objPart.getid();

                // A capacity of 1 and a load factor of 1 hold the single entry without resizing.
                HashMap<String,WMAttribute> storeWMAttribute = new HashMap<String,WMAttribute>(1,1);

                // The attribute is always stored as type 10, whatever Type the request carries.
                int intType = 10;
                strAttributeName=strAttributeName.trim();
                // The key is the trimmed, upper-cased name, so names differing only in case or
                // surrounding spaces map to one entry. The attribute itself keeps the trimmed
                // original case.
                storeWMAttribute.put(strAttributeName.toUpperCase(), new WMAttribute(strAttributeName, objParser.getValueOf("Value", "", false), intType));
            
            }else{
                // 11 is the result for a session that does not check out.
                mainCode = 11;
                subCode = 0;

                mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
                extErr = WFSErrorMsg.getMessage(subCode);

                errorType = "TEMPORARY";
            }

            if (mainCode == 0){
                outputXML = new StringBuffer(500);
                outputXML.append(objGen.createOutputFile("WMAssignWorkItemAttribute"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(objGen.closeOutputFile("WMAssignWorkItemAttribute"));

            }
        }catch (WFSException wfsexp){
            mainCode = wfsexp.getMainErrorCode();
            subCode = wfsexp.getSubErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = wfsexp.getErrorDescription();
        }catch (NumberFormatException nfe){
            WFSUtil.printErr(process,nfe);
            mainCode = 400;
            subCode = 802;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = nfe.toString();
        } catch (java.lang.NullPointerException ne){
            WFSUtil.printErr(process,ne);
            mainCode = 400;
            subCode = 803;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = ne.toString();
        } catch (JTSException jtsExp){
            WFSUtil.printErr(process,jtsExp);
            mainCode = 8;
            subCode = jtsExp.getErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = jtsExp.getMessage();
        }catch (Exception e){
            WFSUtil.printErr(process,e);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = e.toString();
        }catch(Error err){
            WFSUtil.printErr(process,err);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = err.toString();
        } finally{
            try{
                if(pstmt!=null){
                    pstmt.close();
                    pstmt = null;
                }
            }catch(Exception e){

            }
            // Every failure leaves the method as a WFSException, so the return below is reached
            // only with mainCode 0 and outputXML set.
            if (mainCode != 0){
                throw new WFSException(mainCode, subCode, errorType, mainCodeDesc, extErr);
            }
        }

        return outputXML.toString();
    }

    /**
     * Locks a workitem for the session user. The row moves from Worklisttable to
     * WorkinProcesstable as RUNNING, and the method returns its details. Errors always leave as
     * WFSException, never as error XML.
     */
    public String WMGetWorkItem(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException, WFSException{
        int mainCode = 0, subCode = 0, sessionID = 0;
        String mainCodeDesc = null, extErr = null, process = "";
        int intEngineType = 0;
        StringBuffer outputXML = null;
        Statement stmt = null;
        String errorType ="TEMPORARY";
        String strProcessInstId="", strAssignmentType="S", strUserName = "";
        String strEnvelope="";
        int intProcessdefID=0, intActivityID=0, intWorkItemID=0, intQueueID=-1;
        int intProcessedBy=0 ;
        String workitmquery = "", strActivityName = "", strQueueName = "";
        String strQueueType = "";
        int intChkUser=0;
        StringBuffer objWorkListDetails = null;
        try{
            sessionID = objParser.getIntOf("SessionId", 0, false);
            strProcessInstId=objParser.getValueOf("ProcessInstanceId","", false).trim();
            intWorkItemID=objParser.getIntOf("WorkItemId",0,false);
            strEnvelope = objParser.getValueOf("EngineName");
            intEngineType = ServerProperty.getReference().getDBType(strEnvelope);

            WFParticipant objPart = WMUser.WFCheckUpdateSession(con,sessionID,intEngineType);
            // Only participants of type 'U' can take a workitem; any other type is answered with
            // 11, like an invalid session.
            if(objPart !=null && objPart.gettype() == 'U'){
                int intLocalUserId = objPart.getid();
                strUserName = objPart.getname();

                stmt = con.createStatement();
                // Autocommit is turned off before the locking select so the row lock lasts through
                // the insert and delete, until commit or the rollback in finally.
                if(con.getAutoCommit()){
                    con.setAutoCommit( false);
                }
                workitmquery = "Select ActivityID,PriorityLevel,ActivityName,ProcessDefId,QueueName,QueueType,"
                            + "AssignmentType,Q_QueueId,FilterValue,Q_UserID from Worklisttable "
                            + WFSUtil.getLockPrefixStr(intEngineType) + " where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID 
                            + WFSUtil.getLockSuffixStr(intEngineType);

                ResultSet rs = stmt.executeQuery(workitmquery);

                objWorkListDetails = new StringBuffer();


                if(rs.next()){
                    intActivityID = rs.getInt(1) ;

                    int intUserId = intLocalUserId;

                    objWorkListDetails.append("\n<Workitem>\n");
                    objWorkListDetails.append(objGen.writeValueOf("WorkitemName", strProcessInstId ));
                    objWorkListDetails.append(objGen.writeValueOf("WorkitemID", String.valueOf(intWorkItemID) ));
                    objWorkListDetails.append(objGen.writeValueOf("ActivityInstanceId", String.valueOf( intActivityID) ));
                    objWorkListDetails.append(objGen.writeValueOf("ProcessInstanceId",  strProcessInstId ));
                    objWorkListDetails.append(objGen.writeValueOf("PriorityLevel",rs.getString(2)));
                    strActivityName = rs.getString(3);
                    intProcessdefID = rs.getInt(4);
                    strQueueName = rs.getString(5);
                    strQueueType = rs.getString(6);
                    strAssignmentType = rs.getString(7);
                    // wasNull refers to column 7, the last one read, so a null AssignmentType is
                    // treated as "S".
                    if(rs.wasNull())
                    {
                        strAssignmentType = "S";
                    }
                    intQueueID  = rs.getInt(8);
                    intChkUser = rs.getInt(9);
                    intProcessedBy = rs.getInt(10);


                    String strApplyQueueFilter = "";
                    int intQueueFilterOption = 0;
                    String strQueueFilter="";

                    objWorkListDetails.append("\n<Participants>\n");
                    objWorkListDetails.append(objGen.writeValueOf("Participant", strUserName));
                    objWorkListDetails.append("\n</Participants>\n");

                    objWorkListDetails.append("\n</Workitem>\n");


                    // All worklist columns must be read before this point, because the same
                    // Statement runs the next query and that closes any open ResultSet on it
                    // anyway.
                    if(rs!=null)
                        rs.close();
                    if(strAssignmentType.trim().equalsIgnoreCase("F") || (strAssignmentType.trim().equalsIgnoreCase("E")))
                    {
                        // For F and E assignment only the user in Q_UserID may take the item. -1
                        // ends in 6/810 below, while 0 skips the queue filter check and goes
                        // straight to the insert.
                        if(intProcessedBy != intUserId)
                        {
                            intUserId = -1;
                        }
                        else
                        {
                            intUserId = 0;
                        }
                    }
                    else
                    {
                        // At this point intUserId is still the session user's ID, so this checks
                        // that the user belongs to the workitem's queue.
                        ResultSet rsQueueFilter = stmt.executeQuery(" Select DISTINCT QueueDefTable.QueueId, QueueDefTable.FilterOption, QueueDefTable.QueueFilter from QueueDefTable , Userqueuetable " 
                                    + " where QueueDefTable.QueueID = Userqueuetable.QueueID  and QueueDefTable.QueueID = " + intQueueID + " and UserId = " + intUserId);
                        if(rsQueueFilter != null && rsQueueFilter.next() )
                        {
                            // From here intUserId holds the QueueId from the first matching row,
                            // not a user ID. Queue 42, for instance, later selects
                            // WFWorklistView_42 and the filter for queue 42.
                            intUserId = rsQueueFilter.getInt(1);
                            intQueueFilterOption = rsQueueFilter.getInt(2);
                            strQueueFilter = rsQueueFilter.getString("QueueFilter");
                            if(intQueueFilterOption == 2 || intQueueFilterOption == 3  )
                            {
                                strApplyQueueFilter  = " and filterValue";
                                if(intQueueFilterOption == 3 )
                                    strApplyQueueFilter += " != ";
                                else
                                    strApplyQueueFilter += " = ";
                                // Option 3 with user 17 gives " and filterValue != 17", and option
                                // 2 gives " and filterValue = 17". This is appended to the
                                // insert's WHERE, so an excluded item moves zero rows.
                                strApplyQueueFilter += intLocalUserId;
                            }

                            rsQueueFilter.close();
                        }
                        else
                            intUserId = -1;

                        // A queue of type "U" without a membership row for this user is still
                        // allowed, but without any worklist filter check.
                        if(intUserId == -1 && strQueueType.trim().equalsIgnoreCase("U"))
                            intUserId = 0;

                     if(intUserId > 0)
                     {
                        // Only the first element of the returned array is used, as the worklist
                        // filter.
                        String lines[] =  WFSUtil.getQueryFilter(con, intUserId, intEngineType, objPart,strQueueFilter);
                        String strWorklistFilter = lines[0];
                        // An empty worklist filter skips the visibility check entirely.
                        if(!strWorklistFilter.trim().equals(""))
                        {
                            StringBuffer objQueueQuery = new StringBuffer(1000);

                            objQueueQuery.append(" SELECT ProcessInstanceId From ");
                            if(strQueueType.trim().equalsIgnoreCase("F"))
                            {
                                objQueueQuery.append(" QueueDataTable " +  WFSUtil.getTableLockHintStr(intEngineType));
                            }
                            else
                            {
                                objQueueQuery.append(" WFWorklistView_"+intUserId);
                            }
                            objQueueQuery.append(" WHERE ProcessInstanceId = ");
                            objQueueQuery.append(WFSUtil.TO_STRING(strProcessInstId,true,intEngineType));
                            objQueueQuery.append(" AND WorkItemId = ");
                            objQueueQuery.append(intWorkItemID);
                            objQueueQuery.append(" AND ( ");
                            objQueueQuery.append(strWorklistFilter);
                            objQueueQuery.append(" ) ");
                            objQueueQuery.append(WFSUtil.getQueryLockHintStr(intEngineType));

                            ResultSet rsQueueData = stmt.executeQuery(objQueueQuery.toString());
                            // No row means the workitem is not visible to this user under the
                            // queue's worklist filter, which is reported as 6/300.
                            if(!(rsQueueData != null & rsQueueData.next()))
                            {
                                mainCode = 6;
                                subCode = 300;
                                mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
                                extErr = WFSErrorMsg.getMessage(subCode);
                                errorType = "TEMPORARY";
                            }
                            if(rsQueueData != null)
                                rsQueueData.close();
                        }
                      }
                   }

                    if(mainCode == 0)
                    {
                        if(intUserId != -1)
                        {
                            if(con.getAutoCommit()){
                                con.setAutoCommit( false);
                            }
                            // move the workitem from the worklist into the work-in-process table, locked by this user
                            int intInsertCount = stmt.executeUpdate(" Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,AssignedUser,FilterValue,CreatedDateTime,WorkItemState,Statename,ExpectedWorkitemDelay,PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype) Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,"
                                    + WFSUtil.TO_STRING(strAssignmentType,true,intEngineType)
                                    + ",CollectFlag,PriorityLevel,ValidTill," + "Q_StreamId,Q_QueueId,"
                                    + intLocalUserId + "," + WFSUtil.TO_STRING(strUserName,true,intEngineType)
                                    + ",FilterValue,CreatedDateTime,2,"
                                    + WFSUtil.TO_STRING("RUNNING",true,intEngineType) + ","
                                    + "ExpectedWorkitemDelay,PreviousStage,"
                                    + WFSUtil.TO_STRING(strUserName,true,intEngineType) + ","
                                    + WFSUtil.TO_STRING("Y",true,intEngineType) + ","
                                    + WFSUtil.getDate(intEngineType) + ",Queuename,Queuetype "
                                    + "from Worklisttable where ProcessInstanceID = "
                                    + WFSUtil.TO_STRING(strProcessInstId.trim(),true,intEngineType) + " and WorkItemID = "
                                    + intWorkItemID + " and ActivityId = " + intActivityID + strApplyQueueFilter);
                            if(intInsertCount > 0)
                            {
                                int intDeleteCount = stmt.executeUpdate("Delete from Worklisttable where ProcessInstanceID = "
                                        + WFSUtil.TO_STRING(strProcessInstId.trim(),true,intEngineType) + " and WorkItemID = "
                                        + intWorkItemID);
                                // Closing here is repeated in finally; closing an already closed
                                // Statement has no effect in JDBC.
                                stmt.close();
                                // Equal counts mean the row left the worklist exactly as it
                                // entered WorkinProcesstable. Any mismatch is rolled back so the
                                // item never sits in both tables.
                                if(intDeleteCount == intInsertCount)
                                {
                                    if(!con.getAutoCommit())
                                    {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    // The log is written after the commit with autocommit back on.
                                    // A failure here goes to a catch after the move is already
                                    // permanent, and the rollback in finally is then skipped.
                                    WFSUtil.generateLog(strEnvelope, con, 7, strProcessInstId, intWorkItemID, intProcessdefID, intActivityID, strActivityName, intUserId, intLocalUserId,
                                            strUserName, 0, strQueueName, null, null, null, null);
                                }
                                else
                                {
                                    mainCode = 6;
                                    subCode = 810;
                                    if(!con.getAutoCommit())
                                    {
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                }
                            }
                            else
                            {
                                // nothing moved: either the queue's user filter excludes this workitem or it is locked
                                if(intQueueFilterOption == 3 ? intChkUser == intLocalUserId : intQueueFilterOption == 2 && intChkUser != intLocalUserId)
                                {
                                    // Under option 3 a filter value equal to the user excludes the
                                    // item, and under option 2 any other value does. Either way
                                    // the filter, not a lock, stopped the insert.
                                    mainCode = 6;
                                    subCode = 300;
                                }
                                else
                                {
                                    // Otherwise the row was gone or taken by the time of the
                                    // insert, so this is reported the same way as a lock by
                                    // another user.
                                    mainCode = 16;
                                    subCode = 0;
                                }
                                stmt.close();
                            }
                        }
                        else
                        {
                            mainCode = 6;
                            subCode = 810;
                        }
                    }
                }
                else {
                    // No worklist row: the item may already be in process, or pending for this
                    // user.
                    ResultSet objPending = stmt.executeQuery("Select Q_userid,ActivityID,PriorityLevel from workinprocesstable where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID);
                    if(objPending.next()){
                        if(objPending.getInt(1) != intLocalUserId){
                            //workitem lock by another
                            mainCode = 16;
                            subCode=0;
                        }else{
                            intActivityID = objPending.getInt(2) ;

                            // The same user getting a workitem it already holds receives the
                            // details again without any table change.
                            objWorkListDetails.append("\n<Workitem>\n");
                            objWorkListDetails.append(objGen.writeValueOf("WorkitemName", strProcessInstId ));
                            objWorkListDetails.append(objGen.writeValueOf("WorkitemID", String.valueOf(intWorkItemID) ));
                            objWorkListDetails.append(objGen.writeValueOf("ActivityInstanceId", String.valueOf( intActivityID) ));
                            objWorkListDetails.append(objGen.writeValueOf("ProcessInstanceId",  strProcessInstId ));
                            objWorkListDetails.append(objGen.writeValueOf("PriorityLevel",objPending.getString(3)));

                            objWorkListDetails.append("\n<Participants>\n");
                            objWorkListDetails.append(objGen.writeValueOf("Participant", strUserName));
                            objWorkListDetails.append("\n</Participants>\n");

                            objWorkListDetails.append("\n</Workitem>\n");
                        }
                        if(objPending != null)
                            objPending.close();
                    }
                    else{
                        ResultSet rsPending = stmt.executeQuery("Select AssignmentType from pendingworklisttable where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID+" and Q_userid = "+intLocalUserId);
                        // subCode 9 is set for any pending row for this user. Only an "E" row
                        // makes it an error; otherwise the call succeeds with no Workitem element.
                        if(rsPending.next()){
                            if(rsPending.getString(1).equalsIgnoreCase("E")){
                                //exclusively assigned workitem
                                mainCode = 6;
                            }
                            subCode=9;
                        }else {
                            stmt.close();
                            //invalid workitem
                            mainCode = 6;
                            subCode = 0;
                        }
                    }
                }
            }else{
                mainCode = 11;
                subCode = 0;
            }

            if (mainCode == 0){
                outputXML = new StringBuffer(500);
                outputXML.append(objGen.createOutputFile("WMGetWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n" );
                outputXML.append(objWorkListDetails);
                outputXML.append(objGen.closeOutputFile("WMGetWorkItem"));
            }
            else
            {
            	// Every non-zero result set inside the try gets its descriptions here, from the
            	// main and sub codes.
            	mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            	extErr = WFSErrorMsg.getMessage(subCode);

            	errorType = "TEMPORARY";
			}
        }catch (SQLException sqlexp){
            WFSUtil.printErr(process, sqlexp);
            mainCode = 15;
            subCode = 801;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "FATAL";

            // With a vendor code of 0 only SQL state 08S01, in the connection-exception class 08,
            // gets a message. Any other state leaves extErr null.
            if(sqlexp.getErrorCode() == 0)
            {
                if(sqlexp.getSQLState().equalsIgnoreCase("08S01"))
                {
                    extErr = new JTSSQLError(sqlexp.getSQLState()).getMessage()+"(SQL State : "+sqlexp.getSQLState()+")";
                }
            }
            else
                extErr = sqlexp.getMessage();
        }catch (NumberFormatException nfe){
            WFSUtil.printErr(process,nfe);
            mainCode = 400;
            subCode = 802;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = nfe.toString();
        } catch (java.lang.NullPointerException ne){
            WFSUtil.printErr(process,ne);
            mainCode = 400;
            subCode = 803;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = ne.toString();
        } catch (JTSException jtsExp){
            WFSUtil.printErr(process,jtsExp);
            mainCode = 400;
            subCode = jtsExp.getErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = jtsExp.getMessage();
        }catch (Exception e){
            WFSUtil.printErr(process,e);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = e.toString();
        }catch(Error err){
            WFSUtil.printErr(process,err);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = err.toString();
        } finally{
            try{
                // Every path that did not commit still has autocommit off. This rollback undoes a
                // half-done insert or delete and releases the row lock taken by the first select.
                if(!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(stmt!=null){
                    stmt.close();
                    stmt = null;
                }
            }catch(Exception e){

            }
            // Every failure is thrown here, after cleanup, so outputXML is non-null whenever the
            // return below runs.
            if (mainCode != 0){
                throw new WFSException(mainCode, subCode, errorType, mainCodeDesc, extErr);
            }
        }

        return outputXML.toString();
    }

}
