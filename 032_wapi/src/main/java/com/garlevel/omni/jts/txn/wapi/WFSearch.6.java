package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class WFSearch extends NGOServerInterface
{

    private StringBuffer getSearchOnQueueStr(Connection conn, String condStr, String alias,
                                             String filterString, String varFilterStr,
                                             String lastValueStr, String lastValueOrderStr, char dataFlag,
                                             String fetchTopStr, String fetchSuffix, int queueId,
                                             int dbType, boolean userDefVarFlag,
                                             boolean externalTableJoinReq, String engineName,
                                             StringBuffer aliasStrOuter, ArrayList filterVarList,
                                             XMLParser parser, boolean totalRecordCountRequired) throws SQLException
    {
        boolean DEBUG = true;

        if(DEBUG)
        {
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() condStr >> " + condStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() filterString >> " + filterString);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() orderByConStr >> " + lastValueStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() orderByStr >> " + lastValueOrderStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() fetchPrefix >> " + fetchTopStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStr >> " + alias);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() externalTableJoinReq >> " + externalTableJoinReq);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() engineName >> " + engineName);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStrOuter >> " + aliasStrOuter);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() queryFilter >> " + varFilterStr);
        }
        StringBuffer columnList = null;
        StringBuffer qBuffer = null;
        PreparedStatement pstmtGetData = null;
        ResultSet rs = null;
        if (alias == null){
            alias = "";
        }
        StringBuffer aliasStr = new StringBuffer(alias);
        String TABLOCKX = WFSUtil.getTableLockHintStr(dbType);
        String PageLock = WFSUtil.getQueryLockHintStr(dbType);
        ResourceBundle rb = null;
        String wltIndexHint = "";

        // Optional index hint for the inner query, read from the WFSearch property file
        try
        {
            rb = ResourceBundle.getBundle("WFSearch");
            if (rb == null)
            {
                WFSUtil.printErr(engineName, "rb found null...hence setting indexName as blank");
            }
            else
            {
                try
                {
                    wltIndexHint = rb.getString("QUEUE_SEARCH_WLT_HINT");
                    WFSUtil.printOut(engineName, "QUEUE_SEARCH_WLT_HINT :" + wltIndexHint);
                }
                catch (Exception erb)
                {
                    WFSUtil.printErr(engineName, "No entry found for QUEUE_SEARCH_WLT_HINT...hence setting indexName as blank");
                }
            }
        }
        catch (Exception erb)
        {
            WFSUtil.printErr(engineName, "No Property File found...hence setting indexName as blank", erb);
        }

        try {
            if(!userDefVarFlag || alias.length() < 1){
                String fetchDataQry = "SELECT Param1, Alias, VariableId1 FROM VarAliasTable WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID";
                pstmtGetData = conn.prepareStatement(fetchDataQry);
                pstmtGetData.setInt(1, queueId);
                pstmtGetData.execute();

                rs = pstmtGetData.getResultSet();

                if (rs != null)
                {
                    String paramToReturn = "";
                    String alias1 = "";
                    String tempStrParam = "";
                    int varId1 = 0;
                    while (rs.next())
                    {
                        paramToReturn = rs.getString("Param1");
                        alias1 = rs.getString("Alias");
                        tempStrParam = paramToReturn;
                        varId1 = rs.getInt("VariableId1");

                        // Without data, query filter or a filter on this alias the variable is not needed
                        if (dataFlag != 'Y' && (varFilterStr == null || varFilterStr.equals("")) && !filterVarList.contains(alias1.toUpperCase()))
                        {
                            continue;
                        }

                        if (paramToReturn.equalsIgnoreCase("processinstancename"))
                            paramToReturn = "processinstanceid";

                        aliasStrOuter.append(", ");
                        aliasStrOuter.append(alias1);

                        if (tempStrParam.equalsIgnoreCase("processinstancename"))
                            paramToReturn = "WFInstrumentTable.processinstanceid";

                        aliasStr.append(", ");
                        aliasStr.append(paramToReturn);
                        aliasStr.append(" As ");
                        aliasStr.append(alias1);

                        if(DEBUG)
                        {
                            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasName >> " + alias1 + " paramName : " + paramToReturn + " variableId : " + varId1);
                        }

                        if(externalTableJoinReq==false && varId1 >= 158){
                            externalTableJoinReq=true;

                            if(DEBUG)
                                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() externalTableJoinReq updated >> " + externalTableJoinReq);
                        }
                    }

                    if(DEBUG)
                    {
                        WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStr updated>> " + aliasStr);
                        WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStrOuter updated >> " + aliasStrOuter);
                    }

                    rs.close();
                }

                rs = null;

                pstmtGetData.close();

                pstmtGetData = null;

            }

            int iProcessDefId = 0;
            String extTableName = "";
            StringBuffer joinCondition = new StringBuffer();
            if(externalTableJoinReq)
            {
                    String getProcessDefIdQry = "Select ProcessDefId from QueueDefTable, ProcessDefTable where QueueDefTable.ProcessName = ProcessDefTable.ProcessName and QueueId = ? ";
                    pstmtGetData = conn.prepareStatement(getProcessDefIdQry);
                    pstmtGetData.setInt(1, queueId);
                    pstmtGetData.execute();
                    rs = pstmtGetData.getResultSet();
                    if(rs.next())
                            iProcessDefId = rs.getInt("ProcessDefId");
                    if(iProcessDefId != 0)
                    {
                            try
                            {
                                    extTableName = WFSExtDB.getTableName(engineName,iProcessDefId,1);
                            }
                            catch(Exception ee)
                            {
                            }

                            if(extTableName != null && !extTableName.equals(""))
                            {
                                    String getJoinCondQry = "Select REC1, REC2, REC3, REC4, REC5 From RecordMappingTable " + TABLOCKX + " Where processDefId = ?";
                                    pstmtGetData = conn.prepareStatement(getJoinCondQry);
                                    pstmtGetData.setInt(1, iProcessDefId);
                                    pstmtGetData.execute();
                                    rs = pstmtGetData.getResultSet();
                                    if(rs.next())
                                    {
                                            for(int i=1; i<=5 ; i++)
                                            {
                                                    String tempFieldVal = rs.getString("REC"+i);
                                                    if(!rs.wasNull() && tempFieldVal.trim().length()>0)
                                                    {
                                                            joinCondition.append( " AND WFInstrumentTable.Var_Rec_"+i+ " = ");
                                                            joinCondition.append(extTableName);
                                                            joinCondition.append(".");
                                                            joinCondition.append(tempFieldVal);

                                                    }
                                            }
                                    }
                            }
                    }
            }

            columnList = new StringBuffer(1000);
            qBuffer = new StringBuffer(1000);

            columnList.append(" processInstanceId, queueName, processName, processVersion, ");
            columnList.append(" activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill,");
            columnList.append(" workitemId, priorityLevel, parentWorkitemId,");
            columnList.append(" processDefId, activityId, instrumentStatus, PreviousStage, lockStatus, lockedByName,");
            columnList.append(" createdByName, createdDateTime, lockedTime, introductionDateTime,");
            columnList.append(" introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId,HoldStatus,");
            columnList.append(" NULL turnAroundTime, referredBy, referredTo, expectedProcessDelay AS expectedProcessDelayTime,SaveStage,");
            columnList.append(" expectedWorkitemDelay AS expectedWorkitemDelayTime, processedBy, q_userId, workitemState,");
            columnList.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
            columnList.append(" VAR_FLOAT1, VAR_FLOAT2,");
            columnList.append(" VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, ");
            columnList.append(" VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
            columnList.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, ");
            columnList.append(" VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5");

            qBuffer.append("SELECT ");
            qBuffer.append(" processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2");

            if (dataFlag == 'Y')
            {
                qBuffer.append(aliasStrOuter);
            }

            qBuffer.append(" FROM (");

            qBuffer.append("SELECT " + fetchTopStr + " * FROM (");

            qBuffer.append(" SELECT * FROM (");
            qBuffer.append(" SELECT ");

            qBuffer.append(wltIndexHint);
            qBuffer.append(columnList);
            qBuffer.append(aliasStr);
            qBuffer.append(" FROM");
            qBuffer.append(" WFInstrumentTable ");
            qBuffer.append(TABLOCKX);
            if(externalTableJoinReq)
                qBuffer.append(", " + extTableName);
            qBuffer.append(" WHERE");
            qBuffer.append(" Q_QueueId = ");
            qBuffer.append(queueId);
            qBuffer.append(" AND RoutingStatus = 'N' ");
            if(externalTableJoinReq)
                qBuffer.append(joinCondition);
            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(" WHERE ( 1 = 1 ");
            qBuffer.append(condStr).append(lastValueStr).append(")");

            if (!filterString.trim().equals(""))
                qBuffer.append(" AND (").append(filterString).append(" ) ");

            if (!varFilterStr.trim().equals(""))
                qBuffer.append(" AND (").append(varFilterStr).append(" ) ");

            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(lastValueOrderStr);

            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(fetchSuffix);

            qBuffer.append(PageLock);

            if(DEBUG)
                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() queryStrBuff >> " + qBuffer);
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e)
                {
                }
                rs = null;
            }
            if(pstmtGetData != null)
            {
                try
                {
                    pstmtGetData.close();
                }
                catch(Exception e)
                {
                }
                pstmtGetData = null;
            }
        }
        return qBuffer;
    }

    private  StringBuffer[] getOrderByString(int workItemId, String tablename, String processInstance, int orderBy, String srtby, String sOperator1, String sOperator2,
            String lastValue, char sortOrderType, int dbType, int lastProcessDefId,
            boolean versionFit, String ascending) throws JTSException
    {
        StringBuffer resStr = new StringBuffer(100);
        StringBuffer resStr1 = new StringBuffer(50);
        String xorderbyStr = "";
        boolean booleanTypeOrderByField = false;
        int lastValueIndex = 0;
        if (dbType == 2 || dbType == 3)
        {
            booleanTypeOrderByField = true;
        }
        switch (orderBy)
        {
            //SORT ON PriorityLevel
            case 1:
                xorderbyStr = ".PriorityLevel ";
                lastValueIndex = 12;
                break;
            //SORT ON ProcessinstanceId
            case 2:
                xorderbyStr = ".processinstanceid ";
                lastValueIndex = 1;
                break;
            //SORT ON ActivityName
            case 3:
                xorderbyStr = ".ActivityName ";
                lastValueIndex = 5;
                break;
            //SORT ON LockedbyName
            case 4:
                xorderbyStr = ".lockedByname ";
                lastValueIndex = 18;
                break;
            //SORT ON introducedby
            case 5:
                xorderbyStr = ".introducedby ";
                lastValueIndex = 23;
                break;
            //SORT ON InstrumentStatus
            case 6:
                xorderbyStr = ".InstrumentStatus ";
                lastValueIndex = 16;
                break;
            //SORT ON CheckListCompleteFlag
            case 7:
                xorderbyStr = ".CheckListCompleteFlag ";
                lastValueIndex = 7;
                break;
            //SORT ON LockStatus
            case 8:
                xorderbyStr = ".lockstatus ";
                lastValueIndex = 17;
                break;
            //SORT ON StateName
            case 9:
                xorderbyStr = ".statename ";
                lastValueIndex = 6;
                break;
            //SORT ON Entrydatetime
            case 10:
                xorderbyStr = ".entrydatetime ";
                lastValueIndex = 9;
                break;
            //SORT ON ValidTill
            case 11:
                xorderbyStr = ".ValidTill ";
                lastValueIndex = 10;
                break;
            //SORT ON LockedTime
            case 12:
                xorderbyStr = ".LockedTime ";
                lastValueIndex = 21;
                break;
            //SORT ON IntroductiondateTime
            case 13:
                xorderbyStr = ".introductiondatetime ";
                lastValueIndex = 22;
                break;
            //SORT ON Queuename
            case 14:
                xorderbyStr = ".queuename ";
                lastValueIndex = 2;
                break;
            //SORT ON Processname
            case 15:
                xorderbyStr = ".processname ";
                lastValueIndex = 3;
                break;
            //SORT ON Assigneduser
            case 16:
                xorderbyStr = ".assigneduser ";
                lastValueIndex = 8;
                break;
            //SORT ON Status
            case 17:
                xorderbyStr = ".Status ";
                lastValueIndex = 27;
                break;
            //SORT ON Createddatetime
            case 18:
                xorderbyStr = ".createddatetime ";
                lastValueIndex = 20;
                break;
            //SORT ON ExpectedWorkitemDelay
            case 19:
                if ( tablename.equalsIgnoreCase("WFINSTRUMENTTABLE"))
                    xorderbyStr = ".expectedWorkitemDelay";
                else
                    xorderbyStr = ".expectedWorkitemDelayTime ";
                lastValueIndex = 33;
                break;
            //SORT ON ProcessedBy
            case 20:
                xorderbyStr = ".processedBy ";
                lastValueIndex = 34;
                break;

            //SORT ON Var_Int1
            case 101:
                xorderbyStr = ".VAR_INT1";
                lastValueIndex = 37;
                break;
            //SORT ON Var_Int2
            case 102:
                xorderbyStr = ".VAR_INT2";
                lastValueIndex = 38;
                break;
            //SORT ON Var_Int3
            case 103:
                xorderbyStr = ".VAR_INT3";
                lastValueIndex = 39;
                break;
            //SORT ON Var_Int4
            case 104:
                xorderbyStr = ".VAR_INT4";
                lastValueIndex = 40;
                break;
            //SORT ON Var_Int5
            case 105:
                xorderbyStr = ".VAR_INT5";
                lastValueIndex = 41;
                break;
            //SORT ON Var_Int6
            case 106:
                xorderbyStr = ".VAR_INT6";
                lastValueIndex = 42;
                break;
            //SORT ON Var_Int7
            case 107:
                xorderbyStr = ".VAR_INT7";
                lastValueIndex = 43;
                break;
            //SORT ON Var_Int8
            case 108:
                xorderbyStr = ".VAR_INT8";
                lastValueIndex = 44;
                break;
            //SORT ON Var_Float1
            case 109:
                xorderbyStr = ".VAR_FLOAT1";
                lastValueIndex = 45;
                break;
            //SORT ON Var_Float2
            case 110:
                xorderbyStr = ".VAR_FLOAT2";
                lastValueIndex = 46;
                break;

            //SORT ON Var_Date1
            case 111:
                xorderbyStr = ".VAR_DATE1";
                lastValueIndex = 47;
                break;
            //SORT ON Var_Date2
            case 112:
                xorderbyStr = ".VAR_DATE2";
                lastValueIndex = 48;
                break;
            //SORT ON Var_Date3
            case 113:
                xorderbyStr = ".VAR_DATE3";
                lastValueIndex = 49;
                break;
            //SORT ON Var_Date4
            case 114:
                xorderbyStr = ".VAR_DATE4";
                lastValueIndex = 50;
                break;

            //SORT ON Var_Long1
            case 115:
                xorderbyStr = ".VAR_LONG1";
                lastValueIndex = 51;
                break;
            //SORT ON Var_Long2
            case 116:
                xorderbyStr = ".VAR_LONG2";
                lastValueIndex = 52;
                break;
            //SORT ON Var_Long3
            case 117:
                xorderbyStr = ".VAR_LONG3";
                lastValueIndex = 53;
                break;
            //SORT ON Var_Long4
            case 118:
                xorderbyStr = ".VAR_LONG4";
                lastValueIndex = 54;
                break;

            //SORT ON Var_Str1
            case 119:
                xorderbyStr = ".VAR_STR1";
                lastValueIndex = 55;
                break;
            //SORT ON Var_Str2
            case 120:
                xorderbyStr = ".VAR_STR2";
                lastValueIndex = 56;
                break;
            //SORT ON Var_Str3
            case 121:
                xorderbyStr = ".VAR_STR3";
                lastValueIndex = 57;
                break;
            //SORT ON Var_Str4
            case 122:
                xorderbyStr = ".VAR_STR4";
                lastValueIndex = 58;
                break;
            //SORT ON Var_Str5
            case 123:
                xorderbyStr = ".VAR_STR5";
                lastValueIndex = 59;
                break;
            //SORT ON Var_Str6
            case 124:
                xorderbyStr = ".VAR_STR6";
                lastValueIndex = 60;
                break;
            //SORT ON Var_Str7
            case 125:
                xorderbyStr = ".VAR_STR7";
                lastValueIndex = 61;
                break;
            //SORT ON Var_Str8
            case 126:
                xorderbyStr = ".VAR_STR8";
                lastValueIndex = 62;
                break;
            default:
                break;
        }
        xorderbyStr = xorderbyStr.substring(1);
        boolean chkIsStringOrderByField = ((orderBy >= 2 && orderBy <= 9) || (orderBy >= 14 && orderBy <= 17) || (orderBy >= 119 && orderBy <= 126) || orderBy==20);
        boolean chkIsDateField = (orderBy == 10 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 18 || orderBy == 19 || ((orderBy >= 111 && orderBy <= 114)) );
        boolean isNullableOrderByField = (orderBy == 4 || orderBy == 5 || orderBy == 9 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 14 || orderBy == 16 || orderBy == 17 || orderBy == 19 || orderBy == 20 || (orderBy >= 119 && orderBy <= 126) || (orderBy >= 101 && orderBy <= 108));

        if(!lastValue.equals(""))
        {
            if ( chkIsDateField )
                lastValue = WFSUtil.TO_DATE(lastValue, true, dbType);
            else if ( chkIsStringOrderByField )
                lastValue = WFSUtil.TO_STRING(lastValue, true, dbType,"WFSearch");
        }

        if (workItemId > 0 && !lastValue.equals(""))
        {
            if(versionFit && lastProcessDefId > 0)
                resStr.append(" and ( (").append(" ProcessDefId = ").append(lastProcessDefId).append(" And (");
            else
                resStr.append(" and ( (");
            resStr.append(xorderbyStr).append(sOperator1).append(lastValue);
            if (orderBy == 2)
            {
                resStr.append(" or (");
                resStr.append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(")");
                resStr.append(") )\t");
            }
            else
            {
                resStr.append(" or (");
                resStr.append(xorderbyStr).append(sOperator2).append(lastValue).append(" and ").append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(") ");

                resStr.append(" or (");
                resStr.append(xorderbyStr).append(sOperator2).append(lastValue).append(" and ").append("ProcessInstanceId").append(sOperator1).append(processInstance).append(")");
                resStr.append(")");

                if (isNullableOrderByField)
                {

                    resStr.append((sortOrderType == 'A') ? ( booleanTypeOrderByField ? " or " + xorderbyStr + " is null" : "" ) :
                    ( booleanTypeOrderByField ? "" : " or " + xorderbyStr + " is null"));
                }
                resStr.append(")");
            }
        }
        else if ( lastValue.equals("") && workItemId > 0 )
        {
            // Last row had a null sort value: continue within the nulls, then move on to the non-null values
            resStr.append(" and ((");
            resStr.append(xorderbyStr).append(" is null ");
            resStr.append(" and ( (");
            resStr.append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(") ");
            resStr.append(" or (");
            resStr.append("ProcessInstanceId").append(sOperator1).append(processInstance).append(")))");
            if ( sortOrderType == 'A' )
                resStr.append( booleanTypeOrderByField ? "" : " or " + xorderbyStr + " is not null ");
            else
                resStr.append( booleanTypeOrderByField ? " or " + xorderbyStr + " is not null" : "");

            resStr.append(")");
        }

        if(versionFit && lastProcessDefId > 0)
        {
            resStr.append(" Or ProcessDefid ");
            if(ascending.equals("Y"))
            {
                if( (sortOrderType == 'A'))
                    resStr.append(" < ");
                else
                    resStr.append(" > ");
            }
            else
            {
                if( (sortOrderType == 'D'))
                    resStr.append(" > ");
                else
                    resStr.append(" < ");
            }
            resStr.append(lastProcessDefId);
            resStr.append(")");
        }

        resStr1.append(" order by ");

        if(versionFit)
        {
            if(ascending.equals("Y"))
            {
                if( (sortOrderType == 'A'))
                    resStr1.append("ProcessdefId DESC, ");
                else
                    resStr1.append("ProcessdefId ASC, ");
            }
            else
            {
                if( (sortOrderType == 'D'))
                    resStr1.append("ProcessdefId ASC, ");
                else
                    resStr1.append("ProcessdefId DESC, ");
            }
        }

        resStr1.append(xorderbyStr).append(" ").append(srtby).append(" , ");
        if (orderBy != 2)
            resStr1.append("ProcessInstanceId ").append(srtby).append(" , ");
        resStr1.append("WorkItemId ").append(srtby);

        return new StringBuffer[]
        {
            resStr, resStr1
        };
    }
}
