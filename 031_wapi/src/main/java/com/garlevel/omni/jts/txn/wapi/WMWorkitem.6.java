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
import java.util.Locale;

/*
Description     :   Contains the functions for working with Workitem
*/

public class WMWorkitem extends NGOServerInterface {

public String WMUnlockWorkItem ( Connection conn, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
{
    StringBuffer        outputXML=null;
    PreparedStatement   pstmtSelect=null, pstmtInsert1=null;
    ResultSet           rs=null;
    PreparedStatement   pstmtInsert2=null, pstmtDelWork=null;
    int                 mainCode=0, subCode=0,dbType=0;
    String              errMsg=null, errDetail=null;
    String errorType="TEMPORARY";
    boolean workitemFound=false;
    int nResponse = -1;
    
    try
    {
	    int             sessionId   = parser.getIntOf("SessionId",0,true);
        String          engineName  = parser.getValueOf("EngineName");
        dbType = ServerProperty.getReference().getDBType(engineName);
        char            omniService = parser.getCharOf("OmniService", 'N', true);
        char            unlockOption= parser.getCharOf("UnlockOption",'W',true);
        String          processInstanceId = "";
        int             workItemId =-1;
        
        if(unlockOption=='W' || unlockOption=='w')
        {
            processInstanceId     = parser.getValueOf("ProcessInstanceId", "", false);
            workItemId            = parser.getIntOf("WorkItemId", 0, false);

        }
        
         //checking session
        WFParticipant   wfp=null;
        if(omniService == 'Y')
            wfp	=new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
        else
            wfp = WFSUtil.WFCheckSession(conn, sessionId);
        
        if(wfp!=null)
        { 
            int	            userId = wfp.getid();
            String          userName = wfp.getname();     
            char            participantType = wfp.gettype();     
            boolean         isAdmin = (wfp.getscope()).equalsIgnoreCase("ADMIN");
            if (participantType=='P')
            {
                    if (conn.getAutoCommit()) {conn.setAutoCommit(false); }

                    
                    pstmtInsert2 = conn.prepareStatement(
                                          "Insert into Workdonetable (ProcessInstanceId, WorkItemId, " +
                                          "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, " +
                                          "ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                                          "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, " +
                                          "ValidTill, CreatedDateTime, WorkItemState, Statename, " +
                                          "ExpectedWorkitemDelay, PreviousStage, LockStatus)" +
                                          " Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                                          "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, " + 
                                          "PriorityLevel, ValidTill, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " + 
                                          "PreviousStage, " + WFSUtil.TO_STRING("N", true, dbType) + 
                                          " from WorkwithPSTable where ProcessInstanceID= ? and WorkItemID= ?");
		    
                    WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                    pstmtInsert2.setInt(2,workItemId);

                    
                    nResponse = pstmtInsert2.executeUpdate(); 
                    
                    pstmtInsert2.close();
                    pstmtInsert2 = null;
                    if (nResponse>0) 
                    {
                        pstmtInsert2 = conn.prepareStatement("Delete from  WorkwithPSTable where ProcessInstanceID = ? and WorkItemID = ? ");
                        WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                        pstmtInsert2.setInt(2,workItemId);
                        

                        int nResponseTemp = pstmtInsert2.executeUpdate();

                        pstmtInsert2.close();
                        pstmtInsert2 = null;
                        if (nResponseTemp == nResponse) 
                        {
                            if(!conn.getAutoCommit()){	conn.commit();conn.setAutoCommit(true);}
                        }
                        else
                        {
                            if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
                            //Error: 17 - record couldn't be saved
                            mainCode = 17;
                            subCode = 0;//No Sub Code Present
                            errMsg = WFSErrorMsg.getMessage(mainCode);
                            errDetail = WFSErrorMsg.getMessage(subCode);
                            errorType="TEMPORARY";
                        }
                    }
                    else
                    {
                        if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
                        //Error: 17 - record couldn't be saved
                        mainCode = 17;
                        subCode = 0;//No Sub Code Present
                        errMsg = WFSErrorMsg.getMessage(mainCode);
                        errDetail = WFSErrorMsg.getMessage(subCode);
                        errorType="TEMPORARY";                   
                        
                    }        
            }
            else
            if (participantType=='U')
            {
                if (unlockOption=='W' || unlockOption=='w')
                {
                    //Selecting the given work-item                   
                    
                    pstmtSelect = conn.prepareStatement(" Select Q_UserId,ProcessDefID,ActivityId,ActivityName,QueueName,"+
                        "QueueType,Q_QueueID,LockedByName, LockedTime, " + WFSUtil.getDate(dbType) + " " + 
                        " from WorkinProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");
                    
                    WFSUtil.DB_SetString(1, processInstanceId, pstmtSelect, dbType);
                    pstmtSelect.setInt(2,workItemId);                                            
                }                    
                else
                {
                    pstmtSelect = conn.prepareStatement("Select Q_UserId, ProcessDefID, ActivityId, " +
                                        "ActivityName, QueueName, QueueType, Q_QueueID," +
                                        "LockedByName, LockedTime, " + WFSUtil.getDate(dbType) + 
                                        ", ProcessInstanceID, WorkItemID " +
                                        "from WorkinProcessTable where Q_UserId = ?");
                    pstmtSelect.setInt(1,userId);
                }
                pstmtSelect.execute();
                rs=pstmtSelect.getResultSet();
                
                pstmtInsert1=conn.prepareStatement("Insert into Worklisttable " +
                           "(ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, " +
                           "LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                           "ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, " +
                           "Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, " +
                           "CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " +
                           "PreviousStage, LockStatus, Queuename, Queuetype)" +
                           "Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                           "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill," + 
                           "Q_StreamId, Q_QueueId, 0, null, AssignmentType, FilterValue, CreatedDateTime, WorkItemState, " + 
                           "Statename, ExpectedWorkitemDelay, PreviousStage, " + 
                           WFSUtil.TO_STRING("N", true, dbType) + 
                           ", Queuename, Queuetype from WorkinProcessTable " +
                           "where ProcessInstanceId = ? and WorkItemId = ?");
                
                pstmtInsert2=conn.prepareStatement("Insert into Worklisttable " +
                           "(ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, " +
                           "LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                           "ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, " +
                           "Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, " +
                           "CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " +
                           "PreviousStage, LockStatus, Queuename, Queuetype)" +
                           "Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                           "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill," + 
                           "Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, CreatedDateTime, WorkItemState, " + 
                           "Statename, ExpectedWorkitemDelay, PreviousStage, " + 
                           WFSUtil.TO_STRING("N", true, dbType) + 
                           ", Queuename, Queuetype from WorkinProcessTable " +
                           "where ProcessInstanceId = ? and WorkItemId = ?");   
                           
                pstmtDelWork=conn.prepareStatement("Delete from WorkinProcessTable " +
                           "where ProcessInstanceID = ? and WorkItemID = ?");        
                while (rs.next())
                {
                	workitemFound=true;
                    int             lUserId         = rs.getInt(1);
                    int             processDefId    = rs.getInt(2);
                    int             activityId      = rs.getInt(3);
                    String          activityName    = rs.getString(4);
                    rs.getString(5);
                    String          qType           = rs.getString(6);
                    int             qId             = rs.getInt(7);
                    rs.getString(8);
                    String          lockedTime      = rs.getString(9);
                    String          introducedTime  = rs.getString(10);
                    if (unlockOption=='U' || unlockOption=='u')
                    {
                        processInstanceId	= rs.getString(11);
                        workItemId		= rs.getInt(12);
                    }
                    if (isAdmin || (lUserId == userId) )
                    {
                        if (conn.getAutoCommit()) {conn.setAutoCommit(false); }
                        if (qType.startsWith("I") || qType.startsWith("F") || qType.startsWith("D") || qType.startsWith("N"))
                        {
                        
                            WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert1, dbType);
                            pstmtInsert1.setInt(2, workItemId);
                            
                            
                            nResponse = pstmtInsert1.executeUpdate();
                            pstmtInsert1.clearParameters();
                        }
                        else
                        {
                            WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                            pstmtInsert2.setInt(2,workItemId);

                            nResponse = pstmtInsert2.executeUpdate();
                            pstmtInsert2.clearParameters();
                        }
                        
                        if (nResponse>0)
                        {
                            //Delete from WorkInProcessTable

                            WFSUtil.DB_SetString(1, processInstanceId, pstmtDelWork, dbType);
                            pstmtDelWork.setInt(2,workItemId);
                            
                            int nResponseTemp = pstmtDelWork.executeUpdate();

                            pstmtDelWork.clearParameters();
                            if (nResponseTemp == nResponse)
                            {
                                if(!conn.getAutoCommit()){    conn.commit();    conn.setAutoCommit(true);    }

                                //Save History
                                WFSUtil.generateLog(engineName,conn, 8, processInstanceId,
                                       workItemId, processDefId, activityId, activityName, qId, userId,
                                       userName, 0, null, introducedTime, null, lockedTime, null);
                            }
                            else
                            {
                                mainCode = 17;
                                subCode = 0;//No Sub Code Present
                                errMsg = WFSErrorMsg.getMessage(mainCode);
                                errDetail = WFSErrorMsg.getMessage(subCode);
                                errorType="TEMPORARY";
                                if(!conn.getAutoCommit()){    conn.rollback();    conn.setAutoCommit(true);    }
                            }
                        }
                        else
                        {
                             //Error: 17 - record couldn't be saved
                             mainCode = 17;
                             subCode = 0;//No Sub Code Present
                             errMsg = WFSErrorMsg.getMessage(mainCode);
                             errDetail = WFSErrorMsg.getMessage(subCode);
                             errorType="TEMPORARY";                   
                        }
                    }
                    else
                    {
                        //Error : 6 - Insufficient rights
                        mainCode = 6;
                        subCode = 0;
                        errMsg = WFSErrorMsg.getMessage(mainCode);
                        errDetail = WFSErrorMsg.getMessage(subCode);
                        errorType="TEMPORARY";
                    }
                }

                if ((unlockOption=='W'|| unlockOption=='w') && !workitemFound)
                {
                    if(rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if(pstmtSelect != null)
                    {
                        pstmtSelect.close(); 
                        pstmtSelect = null;
                    }

                    //Error : 6 - Insufficient rights
                    mainCode = 6;
                    subCode = 0;
                    errMsg = WFSErrorMsg.getMessage(mainCode);
                    errDetail = WFSErrorMsg.getMessage(subCode);
                    errorType="TEMPORARY";
                }
            }
        }
        else
        {
            //Error : 11 - invalid session
            mainCode=11;
            subCode=0;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errDetail = WFSErrorMsg.getMessage(subCode);
            errorType="TEMPORARY";
        }
        if (mainCode == 0)
        {
            outputXML     = new StringBuffer(500);
            outputXML.append(generator.createOutputFile("WMUnlockWorkItem"));
            outputXML.append("<Exception>\n");
            outputXML.append("<MainCode>").append(mainCode).append("</MainCode>\n");
            outputXML.append("</Exception>\n");
            
            outputXML.append(generator.closeOutputFile("WMUnlockWorkItem"));            
        }
    }
    catch(SQLException sqlExp)
    {
        WFSUtil.printErr("",sqlExp);
        mainCode = 15;
        subCode = 801;
	    errMsg = WFSErrorMsg.getMessage(mainCode);
	    errorType = "FATAL";
	    
		if(sqlExp.getErrorCode() == 0)
		{
			if(sqlExp.getSQLState().equalsIgnoreCase("08S01"))// communication link failure
			{
                JTSSQLError jtsSQLError = new JTSSQLError(sqlExp.getSQLState());
                errDetail = jtsSQLError.getMessage()+"(SQL State : "+sqlExp.getSQLState()+")";
			}
		}
		else
		    errDetail = sqlExp.getMessage();            
    }
    catch(NumberFormatException numberFormatExp)
    {
        WFSUtil.printErr("",numberFormatExp);
        mainCode = 400;
        subCode = 802;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = numberFormatExp.toString();
    }
    catch(NullPointerException nullExp)
    {
        WFSUtil.printErr("",nullExp);
        mainCode = 400;
        subCode = 803;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = nullExp.toString();
    }
    catch(JTSException jtsExp)
    {
        WFSUtil.printErr("",jtsExp);
        mainCode = 400;
        subCode = jtsExp.getErrorCode();
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = jtsExp.getMessage();
    }
    catch(Exception exception)
    {
        WFSUtil.printErr("",exception);
        mainCode = 400;
        subCode = 804;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = exception.toString();
    }
	catch(Error error)
	{
		WFSUtil.printErr("",error);
        mainCode = 400;
		subCode = 804;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = error.toString();
	}
    finally
    {
        try
        {
            if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
            
            if (rs != null)
            {
                rs.close();
                rs = null;
            }
            if(pstmtSelect != null)
            {
                pstmtSelect.close();
                pstmtSelect = null;
            }
            if(pstmtInsert1 != null)
            {
                pstmtInsert1.close();
                pstmtInsert1 = null;
            }
            if(pstmtDelWork != null)
            {
                pstmtDelWork.close();
                pstmtDelWork = null;
            }
            if(pstmtInsert2 != null)
            {
                pstmtInsert2.close();
                pstmtInsert2 = null;
            }
        } 
        catch (Exception tempExcep) { }
        if (mainCode != 0)
        {
            throw new WFSException(mainCode, subCode, errorType, errMsg, errDetail);
        }
    }
    return outputXML.toString();
}
}
