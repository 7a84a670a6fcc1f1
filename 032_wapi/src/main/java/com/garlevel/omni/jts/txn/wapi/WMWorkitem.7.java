package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class WMWorkitem extends NGOServerInterface
{
    private String WFFetchWorkItems1(Connection con, XMLParser parser, XMLGenerator gen, boolean inDebug) throws JTSException,WFSException
    {
        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int mainCode = 0;
        int subCode = 0;
        int returnCount = 0;
        int returnCountFlag = -1;
        int nRSize = 0;
        int j = 0;
        int tot = 0;
        StringBuffer queryStmt = new StringBuffer(500);
        String engine = "";
    
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int queueid = parser.getIntOf("QueueId", 0, true);
            String filterValue = "";
            String queueFilter = "";
            String query = "";
            String queueFilterStr = " 1 = 1 ";
            String[] result = null;
            String countQuery = "";
            StringBuffer tempXml = null;
            String innerOrderBy = "";
            String queryFilter = "";

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if ((participant != null) && (participant.gettype() == 'U')) {
                int userid = participant.getid();
                participant.getname();
                
                stmt = con.createStatement();
                if (queueid > 0)
                {
                    rs = stmt.executeQuery("Select QueueId from QUserGroupView where QueueId = " + queueid + " and UserId = " + userid + WFSUtil.getQueryLockHintStr(dbType));
                    if (rs.next())
                        queueFilterStr = " Q_QueueId = " + queueid;
                    else
                    {
                        mainCode = 18;
                        subCode = 810;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if (mainCode == 0)
                    {
                        int filterOpt = 0;
                        rs = stmt.executeQuery("Select FilterOption, FilterValue, QueueFilter from QueueDeftable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueID = " + queueid);
                        if (rs != null && rs.next())
                        {
                            filterOpt = rs.getInt(1);
                            if ((filterOpt == 2) || (filterOpt == 3))
                            {
                                filterValue = rs.getString(2);
                                filterValue = rs.wasNull() ? "" : " and " + filterValue + (filterOpt == 3 ?  " != ": " = ") + userid;
                            }
                            else
                                rs.getString(2);
                            queueFilter = rs.getString(3);
                            if (rs.wasNull())
                                queueFilter = "";
                            rs.close();
                            rs = null;
                        }
                        result = WFSUtil.getQueryFilter(con, queueid, dbType, participant, queueFilter, engine);
                        queryFilter = result[0];
                        innerOrderBy = result[1];
                    }
                }
                else if (queueid < 0)
                {
                    mainCode = 18;
                    subCode = 810;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (mainCode == 0)
                {
                    parser.getCharOf("CountFlag", 'N',true);
                    int batchSize = ServerProperty.getReference().getBatchSize();
                    int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", batchSize, true);
                    int lastWIValue = parser.getIntOf("LastWorkItem", 0, true);
                    String lastValue = parser.getValueOf("LastValue", "", true);
                    String lastPIValue = parser.getValueOf("LastProcessInstance", "", true);
                    char sortOrder = parser.getCharOf("SortOrder", 'D', true);
                    int orderBy = parser.getIntOf("OrderBy", 1, true);
                    char dataflag = parser.getCharOf("DataFlag",'N', true);
                    String fetchLockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
                    String returnCountFlagStr = parser.getValueOf("ReturnCountFlag", "N", true);
                    String returnOnlyCountFlag = parser.getValueOf("ReturnOnlyCountFlag", "N", true);
                    String userFilterStr = WFSUtil.getFilter(parser, con ,  dbType);
                    String sortField = " PriorityLevel ";
                    String tempStr = "";
                    String aliasStr = "";
                    String toReturn = "";
                    String param1 = "";
                    String alias = "";
                    
                    if (returnOnlyCountFlag.trim().equalsIgnoreCase("Y"))
                        returnCountFlag = 1;
                    else if (returnCountFlagStr.trim().equalsIgnoreCase("N"))
                        returnCountFlag = 0;
                    else
                        returnCountFlag = 2;
                    if (noOfRectoFetch > batchSize || noOfRectoFetch <= 0)
                        noOfRectoFetch = batchSize;
    
                    tempXml = new StringBuffer((50 * 10) * noOfRectoFetch);
                    // Alias columns are needed only for returned data, sorting on an alias or a queue query filter
                    if (dataflag == 'Y' || dataflag == 'y' || orderBy > 100 || !queryFilter.trim().equals(""))
                    {
                        query = "SELECT PARAM1, ALIAS, ToReturn FROM VarAliasTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE QueueId = " + queueid + " ORDER BY ID ASC ";
                        rs = stmt.executeQuery(query);
                        int counter=0;
                        while (rs != null && rs.next())
                        {
                        	counter++;
                            param1 = rs.getString(1);
                            alias = rs.getString(2);
                            toReturn = rs.getString(3);
                            if (toReturn.trim().equalsIgnoreCase("Y"))
                                aliasStr = aliasStr + ", " + param1 + " AS " + alias;
                            // OrderBy above 100 sorts on the n-th alias of the queue
                            if (orderBy > 100 && counter==(orderBy-100))
                                sortField = " " + param1 + " ";
                        }
                        rs.close();
                        rs = null;
                    }
                    String sortStr = (sortOrder == 'A') ? " ASC " : " DESC ";
                    String op = (sortOrder == 'A') ? " > " : " < ";
                    boolean bReverseOrder = sortOrder == 'A' ? false : true;
                    String orderbyStr = "";
                    if (innerOrderBy.trim().equals(""))
                    {
                        switch (orderBy)
                        {
                            case 1: lastValue = lastValue.equals("") ? "" : String.valueOf(Integer.parseInt(lastValue.trim())); sortField = " PriorityLevel "; break;
                            case 2: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " ProcessInstanceId "; break;
                            case 3: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " ActivityName "; break;
                            case 4: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " LockedByName "; break;
                            case 5: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " IntroducedBy "; break;
                            case 6: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " InstrumentStatus "; break;
                            case 7: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " CheckListCompleteFlag  "; break;
                            case 8: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " LockStatus "; break;
                            case 9: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_NUMBER(lastValue, true, dbType); sortField = " WorkItemState "; break;
                            case 10: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " EntryDateTime "; break;
                            case 11: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ValidTill "; break;
                            case 12: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " LockedTime "; break;
                            case 13: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " IntroductionDateTime "; break;
                            case 17: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " Status "; break;
                            case 18: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " CreatedDateTime "; break;
                            case 19: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ExpectedWorkItemDelay "; break;
                            case 20: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ProcessedBy "; break;
                            default:
                                if (orderBy > 100)
                                {
                                    query = "SELECT " + sortField + " FROM QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE 1 = 2";
                                    rs = stmt.executeQuery(query);
                                    if (rs != null)
                                    {                                        
                                        rs.next();
                                        rsmd = rs.getMetaData();
                                        if (!lastValue.equals(""))
                                            lastValue = WFSUtil.TO_SQL_EXT(lastValue, rsmd.getColumnType(1), dbType);
                                        rs.close();
                                        rs = null;
                                        rsmd = null;
                                    }
                                }
                                else
                                    throw new WFSException(Integer.parseInt("800"), Integer.parseInt("802"), "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));
                        }
                        lastValue = (lastValue.equals("")) ? null : lastValue;
                        
                        if (orderBy == 2)
                            orderbyStr = " ORDER BY ProcessInstanceID " + sortStr + ", WorkItemID " + sortStr;
                        else
                            orderbyStr = " ORDER BY " + sortField + sortStr + ", ProcessInstanceID " + sortStr + ", WorkItemID " + sortStr;
                        String batchStr = "";
                        if (!lastPIValue.equals(""))
                        {
                            ArrayList arList = new ArrayList();
                            arList.add(new WFBatchInfo(sortField, sortOrder, lastValue));
                            batchStr = this.getBatchString(arList, 0, WFSUtil.TO_STRING(lastPIValue, true, dbType), lastWIValue, op, dbType);
                            orderbyStr = " AND (" + batchStr + ") " + orderbyStr;
                        }
                    }
                    else // Sort order given by the queue filter
                    {
                        WFBatchInfo batchInfo = null;
                        String token = null;
                        String columnName = null;
                        char columnOrder = ' ';
                        StringTokenizer colTokenizer = null;
                        StringTokenizer st = null;
                        StringBuffer lastValueQuery = null;
                        StringBuffer newInnerOrderBy = new StringBuffer();
                        String lastValueOrderby = null;

                        if (!bReverseOrder && lastPIValue.equals(""))
                            innerOrderBy = innerOrderBy + ", ProcessInstanceId " + sortStr + ", WorkItemId " + sortStr;
                        else
                        {
                            String queryString = null;
                            String qdtStr = null;
                            ArrayList parameters = new ArrayList();
                            PreparedStatement pstmt = null;
                            int iTemp = 0;
                            ArrayList arList = new ArrayList();
                            st = new StringTokenizer(innerOrderBy, ",");
                            while (st.hasMoreTokens())
                            {
                                token = st.nextToken();
                                colTokenizer = new StringTokenizer(token);
                                columnName = (colTokenizer.nextToken());
                                columnOrder = colTokenizer.hasMoreTokens() ? colTokenizer.nextToken().toUpperCase().trim().charAt(0) : 'A' ;
                                if (bReverseOrder)
                                    columnOrder = (columnOrder == 'A') ? 'D' : 'A';
                                batchInfo = new WFBatchInfo(columnName, columnOrder, "");
                                arList.add(batchInfo);
                            }
                            lastValueQuery = new StringBuffer();
                            for (iTemp = 0; iTemp < arList.size(); iTemp++)
                            {
                                batchInfo = (WFBatchInfo)arList.get(iTemp);
                                if (iTemp != 0)
                                {
                                    lastValueQuery.append(", ");
                                    newInnerOrderBy.append(", ");
                                }
                                lastValueQuery.append(batchInfo.columnName);
                                newInnerOrderBy.append(batchInfo.columnName).append(" ").append((batchInfo.orderBy == 'A') ? "ASC" : "DESC");
                            }
                            newInnerOrderBy.append(", ProcessInstanceId ").append(sortStr).append(", WorkItemId ").append(sortStr);
                            innerOrderBy = newInnerOrderBy.toString();
                            qdtStr = "ProcessInstanceId, WorkItemId, VAR_INT1, VAR_INT2, VAR_INT3,"
                                  + "VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1,"
                                  + "VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3,"
                                  + " VAR_LONG4, VAR_LONG5, VAR_LONG6,"
                                  + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7,"
                                  + "VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14,"
                                  + " VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                  + " InstrumentStatus ,CheckListCompleteFlag ,SaveStage, HoldStatus, Status,"
                                  + " ReferredTo, ReferredToName, ReferredBy, ReferredByName, ChildProcessInstanceId "
                                  + "ChildWorkitemId, ParentWorkItemID, CalendarName";

                            // Read the sort column values of the last fetched work item to continue after it
                            if (!lastPIValue.equals(""))
                            {
                                queryString = "Select " + lastValueQuery.toString() + " From ( Select " + qdtStr + aliasStr + " From WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where ProcessInstanceID = ? AND WorkItemID  = ?  ) Table10  ";
                                pstmt= con.prepareStatement(queryString);
                                WFSUtil.DB_SetString(1, lastPIValue, pstmt, dbType);
                                pstmt.setInt(2, lastWIValue);
                                parameters.addAll(Arrays.asList(new Serializable[]{lastPIValue, lastWIValue}));
                                rs = WFSUtil.jdbcExecuteQuery(lastPIValue, sessionID, userid, queryString, pstmt, parameters, inDebug, engine);
                                ResultSetMetaData rsmdTemp = rs.getMetaData();
                                if (rs.next())
                                {
                                    for (iTemp = 0; iTemp < arList.size(); iTemp++)
                                    {
                                        batchInfo = (WFBatchInfo)arList.get(iTemp);
                                        batchInfo.lastValue = rs.getString(batchInfo.columnName);
                                        int jdbcType = rsmdTemp.getColumnType(iTemp+1);
                                        batchInfo.lastValue = WFSUtil.TO_SQL_EXT(batchInfo.lastValue, jdbcType, dbType);
                                    }
                                    
                                    lastValueOrderby = this.getBatchString(arList, 0, WFSUtil.TO_STRING(lastPIValue, true, dbType), lastWIValue, op, dbType);
                                }
                                if (rs != null)
                                {
                                    rs.close();
                                    rs = null;
                                }
                                if(pstmt!=null){
                                    pstmt.close();
                                    rs = null;
                                }
                            }
                        }
                        orderbyStr = ((lastValueOrderby == null || lastValueOrderby.trim().equals("")) ? " " : (" AND (" + lastValueOrderby + ")")) + " ORDER BY " + innerOrderBy;
                    }
    
                    String WLTColStr = " ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, " + "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, " + "LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime," + " Statename, CheckListCompleteFlag, EntryDateTime, LockedTime," + " IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, " + "QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, " + "ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, " + "ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay ";
                    String WLTColStr1 = " ProcessInstanceId, ProcessDefId, ProcessName, " + "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, " + "LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime," + " Statename, CheckListCompleteFlag, EntryDateTime, LockedTime," + " IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, " + "QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, " + "ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, " + "ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";

                    String QDTColStr = ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,"
							+ " VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1,"
							+ " VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5,"
							+ " VAR_STR6, VAR_STR7, VAR_STR8";
					if (!queryFilter.trim().equals(""))
						queryFilter = " AND " + queryFilter;

					query = "SELECT " + WLTColStr1 + QDTColStr + 
						" FROM ( SELECT * FROM ( SELECT " + WLTColStr + QDTColStr + aliasStr + 
						" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
						" where " + "  RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
						"and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
						" ) Table1 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr + " ) Table2 "
						+ WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");

					countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + aliasStr + 
						" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
						" WHERE " + "  RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + "and LockStatus = "
						+ WFSUtil.TO_STRING("N", true, dbType) + " ) Table1 WHERE " + queueFilterStr + userFilterStr
						+ filterValue + queryFilter + " ) Table2 ";

					if (queueid == 0 || fetchLockedFlag.trim().equalsIgnoreCase("Y")) {
						countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + 
							aliasStr + " FROM WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType) + " where RoutingStatus = " + 
							WFSUtil.TO_STRING("N", true, dbType) + " )Table3 WHERE " + queueFilterStr + userFilterStr + 
							filterValue + queryFilter + ") Table4 ";
						query = "SELECT " + WLTColStr1 + QDTColStr + " FROM ( SELECT * FROM (SELECT " + 
							WLTColStr + QDTColStr + aliasStr + " FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
							" where RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
							") Table3 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr + ") Table4 "
							+ WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");

						if (queueid == 0) {
							query = "SELECT " + WLTColStr1 + QDTColStr + " FROM ( SELECT * FROM (SELECT " + WLTColStr
									+ QDTColStr + aliasStr + " FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
									+ " where RoutingStatus in ( " + WFSUtil.TO_STRING("N", true, dbType) 
									+ " , " + WFSUtil.TO_STRING("R", true, dbType) + " ) "
									+ ")  Table5 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr
									+ ") Table6 " + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");
							countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + aliasStr + 
								" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE RoutingStatus in ( " +
								WFSUtil.TO_STRING("N", true, dbType) + " , " + WFSUtil.TO_STRING("R", true, dbType)
								+ " ) " + ") Table1 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + " ) Table2 ";
						}

					}

					queryStmt.append(" ( ").append(query).append(" ) ");

					PreparedStatement pstmt = null;

					if (returnCountFlag == 0 || returnCountFlag == 2) {
						query = "SELECT ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, "
								+ "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, "
								+ "ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, "
								+ "LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, QueueName, AssignmentType, "
								+ "ProcessInstanceState, QueueType, Status, Q_QueueID, null as TurnaroundTime ,ReferredByname,"
								+ " ReferredTo as ReferTo , ExpectedWorkitemDelay, ProcessedBy  "
								+ aliasStr + " FROM ( " + queryStmt.toString() + " ) Table7 WHERE "
								+ queueFilterStr + orderbyStr + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");
						pstmt = con.prepareStatement(query);
						rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userid, query, pstmt, null, inDebug, engine);
						
						if(dataflag == 'Y')
						{
							rsmd = rs.getMetaData();
							nRSize=rsmd.getColumnCount();
						}
						
	                    String userName = null;
	            		String personalName = null;
	            		WFUserInfo userInfo = null;
						
						while (j < noOfRectoFetch && rs.next()) {								
							tempXml.append("<Instrument>\n");
							tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
							tempXml.append(gen.writeValueOf("WorkItemName", rs.getString(2)));
							tempXml.append(gen.writeValueOf("RouteId", rs.getString(3)));
							tempXml.append(gen.writeValueOf("RouteName", rs.getString(4)));
							tempXml.append(gen.writeValueOf("WorkStageId", rs.getString(5)));
							tempXml.append(gen.writeValueOf("ActivityName", rs.getString(6)));
							tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString(7)));
							tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString(8)));
							tempXml.append(gen.writeValueOf("LockStatus", rs.getString(9)));
							userName = rs.getString(10);
							
							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("LockedByUserName", userName));
							tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));
							
							tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString(11)));
							tempXml.append(gen.writeValueOf("CreatedByUserName", rs.getString(12)));
							tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString(13)));
							tempXml.append(gen.writeValueOf("WorkitemState", rs.getString(14)));
							tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
							tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString(16)));
							tempXml.append(gen.writeValueOf("LockedTime", rs.getString(17)));
							tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString(18)));
							
							userName = rs.getString(19);

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}

							tempXml.append(gen.writeValueOf("IntroducedBy", userName));
							tempXml.append(gen.writeValueOf("IntroducedByPersonalName", personalName));
							
							userName = rs.getString(20);

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("AssignedTo", userName));
							tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));

							tempXml.append(gen.writeValueOf("WorkItemId", rs.getString(21)));
							tempXml.append(gen.writeValueOf("QueueName", rs.getString(22)));
							tempXml.append(gen.writeValueOf("AssignmentType", rs.getString(23)));
							tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString(24)));
							tempXml.append(gen.writeValueOf("QueueType", rs.getString(25)));
							tempXml.append(gen.writeValueOf("Status", rs.getString(26)));
							tempXml.append(gen.writeValueOf("QueueId", rs.getString(27)));
							tempXml.append(gen.writeValueOf("Turnaroundtime", rs.getString(28)));
							tempXml.append(gen.writeValueOf("Referredby", rs.getString(29)));
							tempXml.append(gen.writeValueOf("Referredto", rs.getString(30)));
							tempXml.append(gen.writeValueOf("TurnAroundDateTime", rs.getString("ExpectedWorkItemDelay")));
							
							userName = rs.getString("ProcessedBy");

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("ProcessedBy", userName));
							tempXml.append(gen.writeValueOf("ProcessedByPersonalName", personalName));

							tempXml.append("<Data>\n");
							for (int k=0;k<nRSize-32;k++) // columns after the 32 fixed ones hold the queue alias values
							{
								tempXml.append("<QueueData>\n");
								tempXml.append(gen.writeValueOf("Name",rsmd.getColumnLabel(33+k)));
								tempXml.append(gen.writeValueOf("Value",rs.getString(33+k)));
								tempXml.append("\n</QueueData>\n");
							}							
							tempXml.append("</Data>\n");
							tempXml.append("</Instrument>\n");
							
							j++;
							tot++;
						}

						if (rs.next())
							tot++;
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (j > 0) {
							tempXml.insert(0, "<Instruments>\n");
							tempXml.append("</Instruments>\n");
						} else {
							mainCode = 18;
							subCode = 0;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
					}
					if (returnCountFlag == 1 || returnCountFlag == 2) {
						query = countQuery;
						if (!query.equals("")) {
							rs = stmt.executeQuery(query);
							if (rs != null && rs.next())
								returnCount = returnCount + rs.getInt(1);
						}
						stmt.close();
						rs.close();
					}
					
					tempXml.append(gen.writeValueOf("RetrievedCount", String.valueOf(j)));
					tempXml.append(gen.writeValueOf("Count", String.valueOf(tot)));
					tempXml.append(gen.writeValueOf("WorkitemCount", String.valueOf(returnCount)));
				}

            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
    
            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMFetchInstrumentList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WMFetchInstrumentList"));
            }
       }
       catch (SQLException ex)
       {
           WFSUtil.printErr(engine, "", ex);
           mainCode = 15;
           subCode = 801;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "FATAL";
           if (ex.getErrorCode() == 0) {
               if (ex.getSQLState().equalsIgnoreCase("08S01"))
                   descr = new JTSSQLError(ex.getSQLState()).getMessage()+ "(SQL State : " + ex.getSQLState() + ")";
           }
           else
               descr = ex.getMessage();
       }
       catch (NumberFormatException nex)
       {
           WFSUtil.printErr(engine, "", nex);
    	   mainCode = 400;
           subCode = 802;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = nex.toString();
       }
       catch (NullPointerException npe)
       {
           WFSUtil.printErr(engine, "", npe);
    	   mainCode = 400;
           subCode = 803;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = npe.toString();
       }
       catch (WFSException wfse)
       {
           mainCode = 18;
           subCode = 0;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = WFSErrorMsg.getMessage(subCode);
       }                       
       catch (JTSException wfse)
       {
           mainCode = 400;
           subCode = wfse.getErrorCode();
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = wfse.getMessage();
       }
       catch (Exception e)
       {
           WFSUtil.printErr(engine, "", e);
    	   mainCode = 400;
           subCode = 804;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = e.toString();
       }
       catch (Error err)
       {
           WFSUtil.printErr(engine, "", err);
    	   mainCode = 400;
           subCode = 804;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = err.toString();
       }
       finally
       {
           try
           {
               if (rs != null)
               {
                   rs.close();
                   rs = null;
               }
           }
           catch (Exception ex) {}
           
           try
           {
               if (stmt != null)
               {
                   stmt.close();
                   stmt = null;
               }
           }
           catch (Exception ex) {}
           if (mainCode != 0)
               throw new WFSException(mainCode, subCode, errType, subject, descr);
       }
       return outputXML.toString();
    }
}
