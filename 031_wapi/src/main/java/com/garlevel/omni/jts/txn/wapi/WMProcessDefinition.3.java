package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface
{
    public String  WMStartProcess(Connection con, XMLParser input, XMLGenerator output) throws JTSException, WFSException
    {
        WFParticipant           participant         = null;
        Statement               stmt                = null;
        ResultSet               rs                  = null;
        StringBuffer            buffer              = null;
        HashMap                 properties          = null;
        int                     targetActivityId    = 0;
        StringBuffer            qBuffer             = new StringBuffer();
        boolean                 setAutoCommit       = false;
        int[]                   updcount            = null;
        int                     mainCode            = 0;
        int                     subCode             = 0;
        String                  sMainErr            = null;
        String                  sSubErr             = null;
        String                  sTypeOfError        = "TEMPORARY";
        int                     engineConstant;
        try
        {
            int     iSessionId          = input.getIntOf("SessionId",0,true);
            String  sProcessInstanceId  = input.getValueOf("ProcessInstanceId","",false);
            String  strEngineName       = input.getValueOf("EngineName");
            engineConstant              = ServerProperty.getReference().getDBType(strEngineName);
            boolean isOmniServiceExists = input.getCharOf("OmniService",'N',true) == 'Y';
            int     iCompletionTime     = 0;
            ResultSet rsTemp = null;

            if(isOmniServiceExists)
            {
                participant = new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
            }
            else
            {
                participant = WFSUtil.WFCheckSession(con, iSessionId);
            }

            if(participant == null)
            {
                mainCode        = 11;
                sTypeOfError    = "TEMPORARY";
                sMainErr        = WFSErrorMsg.getMessage(mainCode);
                subCode         = 0;
                sSubErr         = WFSErrorMsg.getMessage(subCode);
            }
            else
            {
                int iParticipantScope = participant.gettype();
                String stempParticipantName = (participant.gettype() == 'P') ? "System" : participant.getname();
                int ParticipantId = (participant.gettype() == 'P') ? 0 : participant.getid();

                int iQueue = 0;

                stmt = con.createStatement();

                qBuffer.setLength(0);

                qBuffer.append(" Select ProcessInstanceState,ProcessDefId,CreatedDateTime  from ProcessInstanceTable ");
                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" where ProcessInstanceID = ");
                qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                rs   =    stmt.executeQuery(qBuffer.toString());

                if(rs.next())
                {
                    int iProcState = rs.getInt(1);
                    if(iProcState != 1)
                    {
                        if(rs != null)
                            rs.close();

                        mainCode  = 4;
                        sTypeOfError = "TEMPORARY";
                        sMainErr  = WFSErrorMsg.getMessage(mainCode);
                        subCode   = 10;
                        sSubErr   = WFSErrorMsg.getMessage(subCode);
                    }
                    else
                    {
                        int    iProcessDefId    = rs.getInt(2);
                        String sProcCreatedDate = rs.getString(3);
                        sProcCreatedDate = rs.wasNull() ? "" : WFSUtil.TO_DATE(sProcCreatedDate,true,engineConstant);

                        if(rs != null)
                            rs.close();

                        String sCreatedDatetime;
                        String sCurrentDateTime;
                        String sLockedTime;
                        String tableName = "WORKINPROCESSTABLE";
                        boolean workListTableFlag = false;
                        // A user session without OmniService works on the work list table
                        if (iParticipantScope == 'P' && !isOmniServiceExists) {
                            tableName = "WORKLISTTABLE";
                            workListTableFlag = true;
                        }

                        qBuffer.setLength(0);
                        qBuffer.append(" Select ActivityId ,ActivityName ,Q_UserId ,PriorityLevel ,EntryDateTime, CreatedDatetime, ");
                        qBuffer.append(WFSUtil.getDate(engineConstant)).append(", LockedTime from ").append(tableName).append(" ");
                        qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" where ProcessInstanceID = ");
                        qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                        rs = stmt.executeQuery(qBuffer.toString());

                        if(!rs.next())
                        {
                            if(rs != null)
                                rs.close();
                            throw new WFSException(4,0,sTypeOfError,sMainErr,sSubErr);
                        }

                        int iActivityId      = rs.getInt(1);
                        String sActivityName = rs.getString(2);
                        int iQueueUserId     = rs.getInt(3);
                        int iPriorityLevel   = rs.getInt(4);
                        sCreatedDatetime     = rs.getString(6);
                        sCurrentDateTime     = rs.getString(7);
                        sLockedTime          = rs.getString(8);

                        rs.close();

                        iCompletionTime = WFSUtil.getTimeDiff(sCreatedDatetime, sCurrentDateTime);

                        if(iQueueUserId != ParticipantId && !workListTableFlag )
                        {
                            mainCode        = 4;
                            sTypeOfError    = "TEMPORARY";
                            sMainErr        = WFSErrorMsg.getMessage(mainCode);
                            subCode         = 16;
                            sSubErr         = WFSErrorMsg.getMessage(subCode);
                        }
                        else
                        {
                            // Find the introduction queue of the start activity
                            if(iParticipantScope == 'P')
                            {
                                qBuffer.setLength(0);
                                qBuffer.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",ACTIVITYTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUEUEDEFTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" ");
                                qBuffer.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(iProcessDefId);
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1);
                                qBuffer.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ");
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t");
                                qBuffer.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUEUEDEFTABLE.QUEUEID AND QUEUETYPE = ");
                                qBuffer.append(WFSUtil.TO_STRING("I",true,engineConstant));
                                rs = stmt.executeQuery(qBuffer.toString());
                            }
                            else
                            {
                                qBuffer.setLength(0);
                                qBuffer.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUserGroupView ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",ACTIVITYTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUEUEDEFTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" ");
                                qBuffer.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(iProcessDefId);
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1);
                                qBuffer.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ");
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t");
                                qBuffer.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUserGroupView.QUEUEID ");
                                qBuffer.append(" AND QUEUEDEFTABLE.QUEUEID \t\t= QUserGroupView.QUEUEID ");
                                qBuffer.append(" AND QUEUETYPE = ").append(WFSUtil.TO_STRING("I",true,engineConstant));
                                qBuffer.append(" AND USERID = ").append(ParticipantId).append(WFSUtil.getQueryLockHintStr(engineConstant));
                                rs = stmt.executeQuery(qBuffer.toString());
                            }

                            if(rs.next())
                            {
                                rs.getString(1);
                                rs.getString(2);
                                iQueue  = rs.getInt(3);
                                rs.getInt(4);
                            }

                            if(rs != null)
                                rs.close();
                            if(iQueue == 0)
                            {
                                throw new WFSException(2,300,sTypeOfError,sMainErr,sSubErr);
                            }

                            int iTurnAroundTime;
                            String sProcessName = null;
                            String sTATCalFlag = null;
                            Date date1 = null;
                            String sCurrentDate = null;
                            short versionNo = 0;

                            qBuffer.setLength(0);
                            qBuffer.append("Select ProcessTurnAroundTime, TATCalFlag, ");
                            qBuffer.append(WFSUtil.getDate(engineConstant)).append(" AS currentT, ProcessName , VersionNo FROM PROCESSDEFTABLE  ");
                            qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant));
                            qBuffer.append(" WHERE PROCESSDEFTABLE.ProcessDefID = ").append(iProcessDefId);
                            rsTemp = stmt.executeQuery(qBuffer.toString());

                            if(rsTemp.next())
                            {
                                iTurnAroundTime = rsTemp.getInt("ProcessTurnAroundTime");
                                String sTemp = "null";

                                // Expected process delay is derived from the process turnaround time
                                if(iTurnAroundTime > 0)
                                {
                                    properties = (HashMap)(CachedObjectCollection.getReference().getCacheObject(con,strEngineName,iProcessDefId,"com.garlevel.omni.jts.cache.WFDurationCache","").getData());
                                    WFDuration dur = (WFDuration)properties.get((iTurnAroundTime)+"");
                                    if(dur == null)
                                        sTemp = " null ";
                                    else
                                    {
                                        String years        = dur.getYears();
                                        String months       = dur.getMonths();
                                        String days         = dur.getDays();
                                        String hours        = dur.getHours();
                                        String minutes      = dur.getMinutes();
                                        dur.getSeconds();
                                        sTATCalFlag = rsTemp.getString("TATCalFlag");
                                        sTATCalFlag = rsTemp.wasNull() ? "N" : sTATCalFlag;
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
                                        sCurrentDate = rsTemp.getString("currentT");

                                        date1 = formatter.parse(sCurrentDate);
                                        Calendar cal = Calendar.getInstance();

                                        if(sTATCalFlag.equalsIgnoreCase("Y"))
                                        {
                                            WFCalAssocData calAssocObj = (WFCalAssocData)(CachedObjectCollection.getReference().getCacheObject(con,strEngineName,iProcessDefId,"com.garlevel.omni.jts.cache.WFCalCache","0").getData());
                                            if(calAssocObj != null)
                                            {
                                                cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(date1,Integer.parseInt(days),Integer.parseInt(hours),Integer.parseInt(minutes),calAssocObj.getProcessDefId(),calAssocObj.getCalId()));
                                                cal.add(Calendar.YEAR, Integer.parseInt(years));
                                                cal.add(Calendar.MONTH, Integer.parseInt(months));
                                                date1 = cal.getTime();
                                                sTemp = WFSUtil.TO_DATE(formatter.format(date1),true,engineConstant);
                                            }
                                            else
                                                sTemp = " null ";
                                        }
                                        else
                                        {
                                            cal.setTime(date1);
                                            cal.add(Calendar.YEAR, Integer.parseInt(years));
                                            cal.add(Calendar.MONTH, Integer.parseInt(months));
                                            cal.add(Calendar.DATE, Integer.parseInt(days));
                                            cal.add(Calendar.HOUR, Integer.parseInt(hours));
                                            cal.add(Calendar.MINUTE, Integer.parseInt(minutes));

                                            Date dt = cal.getTime();

                                            Timestamp ts = new Timestamp(dt.getTime());

                                            sTemp = WFSUtil.TO_DATE(formatter.format(ts),true,engineConstant);
                                        }
                                    }
                                }
                                else
                                    sTemp = " null ";

                                sProcessName = rsTemp.getString("ProcessName");
                                sProcessName = rsTemp.wasNull() ? " null " : sProcessName.trim();
                                versionNo = rsTemp.getShort("VersionNo");

                                rsTemp.close();

                                if(con.getAutoCommit()){
                                    con.setAutoCommit(false);
                                    setAutoCommit = true;
                                }

                                qBuffer.setLength(0);
                                qBuffer.append(" Update ProcessInstanceTable Set IntroducedByID = ").append(ParticipantId);
                                qBuffer.append(", IntroducedBy= ").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant)).append(",IntroductionDatetime = ");
                                qBuffer.append(WFSUtil.getDate(engineConstant)).append(" , ");
                                qBuffer.append("ProcessInstanceState = ").append(2);
                                qBuffer.append(" , ExpectedProcessDelay = ").append(sTemp);
                                qBuffer.append(" where ProcessInstanceID = ");
                                qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));

                                stmt.addBatch(qBuffer.toString());

                                if(!WFSUtil.isSyncRoutingMode())
                                {
                                    // Move the workitem to WorkDoneTable for asynchronous routing
                                    qBuffer.setLength(0);

                                    qBuffer.append(" Insert into WorkDonetable ( ProcessInstanceId,WorkItemId,");
                                    qBuffer.append("ProcessName,ProcessVersion,ProcessDefID,");
                                    qBuffer.append("LastProcessedBy,ProcessedBy,ActivityName,");
                                    qBuffer.append("ActivityId,EntryDateTime,ParentWorkItemId,PriorityLevel,");
                                    qBuffer.append("ValidTill,CreatedDateTime,PreviousStage,AssignmentType, WorkItemState, Statename) " );
                                    qBuffer.append(" Select ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant)).append(",1,");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessName,true,engineConstant)).append(",").append(versionNo).append(",").append(iProcessDefId).append(",");
                                    qBuffer.append(ParticipantId).append(",").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant)).append(",").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant)).append(",");
                                    qBuffer.append(iActivityId).append(",EntryDateTime,0,").append(iPriorityLevel).append(",ValidTill,");
                                    qBuffer.append("CreatedDateTime,").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant)).append(",'Y', ");
                                    qBuffer.append(6).append(", ").append(WFSUtil.TO_STRING("COMPLETED",true,engineConstant));
                                    qBuffer.append(" from ");
                                    qBuffer.append(tableName).append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                                    stmt.addBatch(qBuffer.toString());

                                    qBuffer.setLength(0);

                                    qBuffer.append(" Delete from ").append(tableName).append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));

                                    stmt.addBatch(qBuffer.toString());
                                }
                                else
                                {
                                    // Synchronous routing keeps the workitem in WorkInProcessTable
                                    qBuffer.setLength(0);
                                    qBuffer.append(" Update WorkInProcessTable set LastProcessedBy = ").append(ParticipantId);
                                    qBuffer.append(", ProcessedBy = ").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant));
                                    qBuffer.append(", ActivityName = ").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant));
                                    qBuffer.append(", ActivityId = ").append(iActivityId);
                                    qBuffer.append(", PreviousStage = ").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant));
                                    qBuffer.append(", AssignmentType = 'Y', WorkItemState = 6, Statename = ");
                                    qBuffer.append(WFSUtil.TO_STRING("COMPLETED",true,engineConstant));
                                    qBuffer.append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                                    stmt.addBatch(qBuffer.toString());
                                }

                                updcount = stmt.executeBatch();

                                boolean boolvar = WFSUtil.isSyncRoutingMode();
                                if((boolvar && (updcount[0]>0 && updcount[1]>0)) || (boolvar==false && (updcount[0]>0 && updcount[1]>0 && updcount[2]>0)))
                                {
                                    // Routing Should be Done Here
                                    if(WFSUtil.isSyncRoutingMode())
                                    {
                                        targetActivityId = WFRoutingUtil.routeWorkitem(con, sProcessInstanceId, 1, iProcessDefId, strEngineName);
                                    }

                                    if(setAutoCommit && !con.getAutoCommit())
                                    {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }

                                    WFSUtil.generateLog(strEngineName, con, 2, sProcessInstanceId, 1, iProcessDefId, iActivityId, sActivityName,
                                            iQueue, ParticipantId, stempParticipantName, 0, null, sCurrentDateTime, sCreatedDatetime, sLockedTime, null);
                                }
                                else
                                {
                                    if(setAutoCommit && !con.getAutoCommit())
                                    {
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                    mainCode = 4;
                                    sTypeOfError = "TEMPORARY";
                                    sMainErr = WFSErrorMsg.getMessage(mainCode);
                                    subCode = 0;
                                    sSubErr = WFSErrorMsg.getMessage(subCode);

                                    if(stmt != null)
                                    {
                                        stmt.close();
                                        stmt = null;
                                    }
                                }
                            }
                            else
                            {
                                if(rsTemp != null)
                                {
                                    rsTemp.close();
                                    rsTemp = null;
                                }

                                mainCode = 4;
                                sTypeOfError = "TEMPORARY";
                                sMainErr = WFSErrorMsg.getMessage(mainCode);
                                subCode = 16;
                                sSubErr = WFSErrorMsg.getMessage(subCode);
                            }
                        }
                    }
                }
                else
                {
                    if(rs != null)
                        rs.close();
                    rs = null;
                    mainCode        = 4;
                    subCode         = 809;
                    sTypeOfError    = "TEMPORARY";
                    sMainErr        = WFSErrorMsg.getMessage(mainCode);
                    sSubErr         = WFSErrorMsg.getMessage(subCode);
                }
            }

            if(mainCode == 0)
            {
                buffer  = new StringBuffer(500);
                buffer.append(output.createOutputFile("WMStartProcess"));
                buffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                buffer.append("<ProcessInstanceId>"+sProcessInstanceId+"</ProcessInstanceId>\n");

                if(targetActivityId != 0)
                {
                    buffer.append("<TargetActivityID>"+targetActivityId+"</TargetActivityID>\n");
                }

                buffer.append(output.writeValueOf("CompletionTime",String.valueOf(iCompletionTime)));
                buffer.append(output.closeOutputFile("WMStartProcess"));
            }
        }
        catch(SQLException e)
        {
            WFSUtil.printErr("",e);
            mainCode = 4;
            subCode = 801;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "FATAL";

            if(e.getErrorCode() == 0)
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error = new JTSSQLError(e.getSQLState());

                    sSubErr = new StringBuffer().append(error.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                }
            }
            else
            {
                sSubErr = e.getMessage();
            }
        }
        catch(NumberFormatException nume)
        {
            WFSUtil.printErr("",nume);
            mainCode = 400;
            subCode = 802;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = nume.toString();
        }
        catch(NullPointerException nullexp)
        {
            WFSUtil.printErr("",nullexp);
            mainCode = 400;
            subCode = 803;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = nullexp.toString();
        }
        catch(WFSException Excp)
        {
            mainCode = Excp.getMainErrorCode();
            subCode = Excp.getSubErrorCode();
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = Excp.getTypeOfError();
            sSubErr = WFSErrorMsg.getMessage(subCode);
        }
        catch(JTSException e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode = e.getErrorCode();
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode  = 804;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode  = 804;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.toString();
        }
        finally {

            try
            {
                if(setAutoCommit && !con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch(Exception e)
            {
            }
            if(mainCode != 0)
            {
                throw new WFSException(mainCode,subCode,sTypeOfError,sMainErr,sSubErr);
            }
        }
        return buffer.toString();
    }
}
