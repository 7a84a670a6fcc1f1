package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class WMWorkitem extends NGOServerInterface {
	private String WFFetchWorkItems1(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGenParser) throws JTSException, WFSException {
		StringBuffer outputXml = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsMetaData = null;
		String mainCode = null;
		String mainMessage = null;
		String errorType = "TEMPORARY";
		String filter = "";
		String queueFilter = "";
		String queueQuery = " 1 = 1 ";
		ArrayList arrayBatchInfo = null;
		String[] arrQueries = { "", "", "" };
		StringBuffer orderByString = new StringBuffer();
		StringBuffer resultQuery = new StringBuffer(500);
		int workitemCount = 0;
		int sortOrderInt = 0;
		int returnCode = 0;
		int subCode = 0;
		int colCnt = 0;
		int noOfRecordToRet = 0;
		int totRecords = 0;
		try {
			int sessionId = xmlParser.getIntOf("SessionId",
					0, false);
			String engineName = xmlParser
					.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			int queueId = xmlParser.getIntOf(
					"QueueId", 0, true);
			String attributeFilter = "";
			StringBuffer output = null;
			WFParticipant selectedUser = WFSUtil.WFCheckSession(con, sessionId);
			if (selectedUser != null
					&& selectedUser.gettype() == 'U') {
				int userId = selectedUser.getid();
				selectedUser.getname();
				stmt = con.createStatement();
				if (queueId > 0) {
					rs = stmt
							.executeQuery("Select QueueId from QUserGroupView where QueueId = "
									+ queueId
									+ " and "
									+ "UserId = "
									+ userId
									+ WFSUtil.getQueryLockHintStr(dbType));
					if (rs.next()) {
						queueQuery = " Q_QueueId = " + queueId + "";
					} else {
						returnCode = 18;
						subCode = 810;
						mainCode = WFSErrorMsg.getMessage(returnCode);
						mainMessage = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (returnCode == 0) {
						rs = stmt
								.executeQuery("Select FilterOption, FilterValue, QueueFilter from QueueDeftable where QueueID = "
										+ queueId);
						if (rs != null && rs.next()) {
							int filterOption = rs
									.getInt(1);
							// options 2 and 3 filter on a column equal / not equal to the user id
							if (filterOption == 2
									|| filterOption == 3) {
								String tmpColumn = rs
										.getString(2);
								filter = rs.wasNull() ? ""
										: new StringBuffer()
												.append(" and ")
												.append(tmpColumn)
												.append(
														filterOption == 3 ? " != "
																: " = ")
												.append(userId).toString();
							} else {
								rs.getString(2);
							}
							queueFilter = rs
									.getString(3);
							if (rs.wasNull())
								queueFilter = "";
							rs.close();
							rs = null;
						}
						String[] arrBatchFetchInfo = WFSUtil.getQueryFilter(con,
								queueId, dbType, selectedUser, queueFilter);
						attributeFilter = arrBatchFetchInfo[0];
						queueFilter = arrBatchFetchInfo[1];
					}
				} else if (queueId < 0) {
					returnCode = 18;
					subCode = 810;
					mainCode = WFSErrorMsg.getMessage(returnCode);
					mainMessage = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if (returnCode == 0) {
					xmlParser.getCharOf(
							"CountFlag", 'N', true);
					short maxLimit = ServerProperty.getReference()
							.getBatchSize();
					int noofRecordsToFetch = xmlParser.getIntOf(
							"NoOfRecordsToFetch",
							maxLimit, true);
					int lastWorkItemId = xmlParser.getIntOf(
							"LastWorkItem", 0, true);
					String lastVal = xmlParser.getValueOf(
							"LastValue", "", true);
					String lastRowPID = xmlParser.getValueOf(
							"LastProcessInstance", "", true);
					char sortOrder = xmlParser.getCharOf(
							"SortOrder",
							'D', true);
					int orderByFlag = xmlParser.getIntOf(
							"OrderBy",
							1, true);
					char dataFlag = xmlParser.getCharOf(
							"DataFlag", 'N', true);
					String fetchLocked = xmlParser.getValueOf(
							"FetchLockedFlag", "N", true);
					String returnCount = xmlParser.getValueOf(
							"ReturnCountFlag", "N", true);
					String returnOnlyCount = xmlParser
							.getValueOf(
									"ReturnOnlyCountFlag",
									"N", true);
					String instrumentFilter = WFSUtil.getFilter(xmlParser,
							con, dbType);
					String colName = " PriorityLevel ";
					String rowPID = "";
					// 0 = rows only, 1 = count only, 2 = rows and count
					int returnCountInt;
					if (returnOnlyCount.trim().equalsIgnoreCase("Y")) {
						returnCountInt = 1;
					} else if (returnCount.trim().equalsIgnoreCase("N")) {
						returnCountInt = 0;
					} else {
						returnCountInt = 2;
					}
					if (noofRecordsToFetch > maxLimit
							|| noofRecordsToFetch <= 0) {
						noofRecordsToFetch = maxLimit;
					}
					output = new StringBuffer(500 * noofRecordsToFetch);
					if (dataFlag == 'Y' || dataFlag == 'y'
							|| orderByFlag > 100
							|| !attributeFilter.trim().equals("")) {
						int aliasCount = 0;
						rs = stmt
								.executeQuery("SELECT PARAM1, ALIAS, ToReturn FROM VarAliasTable WHERE QueueId = "
										+ queueId + " ORDER BY ID ASC ");
						while (rs != null && rs.next()) {
							++aliasCount;
							String tmpParamName = rs.getString(1);
							String aliasName = rs.getString(2);
							if (rs.getString(3).trim().equalsIgnoreCase("Y"))
								rowPID += new StringBuffer().append(", ")
										.append(tmpParamName).append(" AS ")
										.append(aliasName).toString();
							// order-by values above 100 select the n-th alias column
							if (orderByFlag > 100)
								if (aliasCount == (orderByFlag - 100))
									colName = new StringBuffer().append(" ")
											.append(tmpParamName).append(" ")
											.toString();
						}
						rs.close();
						rs = null;
					}
					String ascDescStr = sortOrder == 'A' ? " ASC " : " DESC ";
					String logicalOperator = sortOrder == 'A' ? " > " : " < ";
					sortOrderInt = sortOrder == 'A' ? 0 : 1;
					String lastAnd = "";
					if (queueFilter.trim().equals("")) {
						switch (orderByFlag) {
						case 1:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_NUMBER(lastVal, true, dbType);
							colName = " PriorityLevel ";
							break;
						case 2:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " ProcessInstanceId ";
							break;
						case 3:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " ActivityName ";
							break;
						case 4:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " LockedByName ";
							break;
						case 5:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " IntroducedBy ";
							break;
						case 6:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " InstrumentStatus ";
							break;
						case 7:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " CheckListCompleteFlag  ";
							break;
						case 8:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " LockStatus ";
							break;
						case 9:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_NUMBER(lastVal, true, dbType);
							colName = " WorkItemState ";
							break;
						case 10:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " EntryDateTime ";
							break;
						case 11:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " ValidTill ";
							break;
						case 12:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " LockedTime ";
							break;
						case 13:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " IntroductionDateTime ";
							break;
						case 17:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " Status ";
							break;
						case 18:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " CreatedDateTime ";
							break;
						default:
							if (orderByFlag > 100) {
								// empty query only to read the column type of the alias column
								rs = stmt
										.executeQuery("SELECT "
												+ colName
												+ " FROM QueueHistoryTable WHERE 1 = 2");
								if (rs != null) {
									rs.next();
									rsMetaData = rs.getMetaData();
									if (!lastVal.equals(""))
										lastVal = WFSUtil.TO_SQL_EXT(
												lastVal, rsMetaData
														.getColumnType(1),
												dbType);
									rs.close();
									rs = null;
									rsMetaData = null;
								}
							} else {
								throw (new WFSException(
										800,
										802,
										"TEMPORARY",
										WFSErrorMsg
												.getMessage(800),
										WFSErrorMsg
												.getMessage(802)));
							}
						}
						if (lastVal.equals(""))
							lastVal = null;
						if (orderByFlag == 2)
							queueFilter = new StringBuffer()
									.append(" ORDER BY ProcessInstanceID ")
									.append(ascDescStr).append(", WorkItemID ")
									.append(ascDescStr).toString();
						else
							queueFilter = new StringBuffer()
									.append(" ORDER BY ").append(colName)
									.append(ascDescStr)
									.append(", ProcessInstanceID ").append(
											ascDescStr).append(", WorkItemID ")
									.append(ascDescStr).toString();
						lastAnd = "";
						if (!lastRowPID.equals("")) {
							arrayBatchInfo = new ArrayList();
							arrayBatchInfo.add(new WFBatchInfo(colName,
									sortOrder, lastVal));
							lastAnd = getBatchString(arrayBatchInfo, 0,
									WFSUtil.TO_STRING(lastRowPID, true,
											dbType), lastWorkItemId,
									logicalOperator, dbType);
							queueFilter = new StringBuffer()
									.append(" AND (").append(lastAnd)
									.append(") ").append(queueFilter)
									.toString();
						}
					} else {
						if (sortOrderInt != 0 || (!lastRowPID.equals(""))) {
							arrayBatchInfo = new ArrayList();
							StringTokenizer st = null;
							st = new StringTokenizer(queueFilter, ",");
							while (st.hasMoreTokens()) {
								String strTmp = st.nextToken();
								StringTokenizer st1 = new StringTokenizer(
										strTmp);
								String strColumnName = st1.nextToken();
								char sortFlag = 'A';
								if (st1.hasMoreTokens())
									sortFlag = st1.nextToken().toUpperCase()
											.trim().charAt(0);
								if (sortOrderInt != 0)
									sortFlag = sortFlag == 'A' ? 'D'
											: 'A';
								arrayBatchInfo.add(new WFBatchInfo(
										strColumnName, sortFlag, ""));
							}
							StringBuffer colNames = new StringBuffer();
							for (int i = 0; i < arrayBatchInfo.size(); i++) {
								WFBatchInfo batchInfo1 = (WFBatchInfo) arrayBatchInfo
										.get(i);
								if (i != 0) {
									colNames.append(", ");
									orderByString.append(", ");
								}
								colNames.append(batchInfo1.columnName);
								orderByString
										.append(
												batchInfo1.columnName)
										.append(
												" ")
										.append(
												batchInfo1.orderBy == 'A' ? "ASC"
														: "DESC");
							}
							orderByString.append(", ProcessInstanceId ");
							orderByString.append(ascDescStr);
							orderByString.append(", WorkItemId ");
							orderByString.append(ascDescStr);
							queueFilter = orderByString.toString();
							lastAnd = "";
							if (!lastRowPID.equals("")) {
								rs = stmt
										.executeQuery("Select "
												+ colNames.toString()
												+ " From ( Select QueueDataTable.* "+rowPID+" From QueueDataTable Where"+
											" ProcessInstanceID = " +WFSUtil.TO_STRING(lastRowPID, true, dbType) +
												" AND WorkItemID = " +lastWorkItemId +") Table10 ");
								rsMetaData = rs.getMetaData();
								if (rs.next()) {
									for (int i = 0; i < arrayBatchInfo.size(); i++) {
										WFBatchInfo batchInfo1 = (WFBatchInfo) arrayBatchInfo.get(i);
										batchInfo1.lastValue = rs.getString(batchInfo1.columnName);
										int tmpInt = rsMetaData.getColumnType(i + 1);
										batchInfo1.lastValue = WFSUtil.TO_SQL_EXT(batchInfo1.lastValue,tmpInt,dbType);
									}
									lastAnd = getBatchString(arrayBatchInfo,
											0,
											WFSUtil.TO_STRING(lastRowPID, true,
													dbType), lastWorkItemId,
											logicalOperator, dbType);
								}
								if (rs != null) {
									rs.close();
									rs = null;
								}
							}
						} else {
							queueFilter = new StringBuffer()
									.append(queueFilter).append(
											", ProcessInstanceId ").append(
											ascDescStr).append(
											", WorkItemId ").append(ascDescStr)
									.toString();
						}
						queueFilter = new StringBuffer()
								.append(
										(lastAnd == null || lastAnd.trim()
												.equals("")) ? " "
												: new StringBuffer().append(
														" AND (").append(
														lastAnd).append(")")
														.toString()).append(
										" ORDER BY " + queueFilter).toString();
					}
					String QueueQueryCols = " QueueDataTable.ProcessInstanceId, QueueDataTable.ProcessInstanceId as ProcessInstanceName, ProcessInstanceTable.ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, ProcessInstanceTable.CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, QueueDataTable.WorkItemId, QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, QueueDataTable.ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";
					String cols = " ProcessInstanceId, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";
					String cols2 = ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, "
							+ "VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8";
					if (!attributeFilter.trim().equals(""))
						attributeFilter = new StringBuffer().append(" AND ")
								.append(attributeFilter).toString();
					String WorkList_Q = new StringBuffer()
							.append("SELECT ")
							.append(cols)
							.append(cols2)
							.append(" FROM ( SELECT * FROM (SELECT ")
							.append(QueueQueryCols)
							.append(cols2)
							.append(rowPID)
							.append(" FROM Worklisttable, ProcessInstanceTable, QueueDatatable ")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND Worklisttable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND Worklisttable.Workitemid = QueueDatatable.Workitemid) Table1 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									queueFilter).append(" ) Table2 ").append(
									WFSUtil.getFetchSuffixStr(dbType,
											noofRecordsToFetch + 1, "")).toString();
					arrQueries[0] = new StringBuffer()
							.append("SELECT COUNT(*) FROM ")
							.append("( SELECT * FROM (SELECT ").append(
									QueueQueryCols).append(cols2).append(rowPID)
							.append(
									" FROM Worklisttable, ProcessInstanceTable, QueueDatatable ")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND Worklisttable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND Worklisttable.Workitemid = QueueDatatable.Workitemid) Table1 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									" ) Table2 ").toString();
					resultQuery.append(" ( ").append(WorkList_Q).append(
							" ) ");
					String WorkItemQuery = new StringBuffer()
							.append("SELECT ")
							.append(cols)
							.append(cols2)
							.append(" FROM ( SELECT * FROM (SELECT ")
							.append(QueueQueryCols).append(cols2).append(rowPID)
							.append(
									" FROM WorkInProcesstable, ProcessInstanceTable, QueueDatatable")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND WorkInProcesstable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND WorkInProcesstable.Workitemid = QueueDatatable.Workitemid) Table3 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									queueFilter).append(") Table4 ").append(
									WFSUtil.getFetchSuffixStr(dbType,
											noofRecordsToFetch + 1, "")).toString();
					if (queueId == 0
							|| fetchLocked.trim().equalsIgnoreCase("Y")) {
						arrQueries[1] = new StringBuffer()
								.append("SELECT COUNT(*) FROM ")
								.append("( SELECT * FROM (SELECT ").append(
										QueueQueryCols).append(cols2).append(
										rowPID)
								.append(
										" FROM WorkInProcesstable, ProcessInstanceTable, QueueDatatable")
								.append(
										" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND WorkInProcesstable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND WorkInProcesstable.Workitemid = QueueDatatable.Workitemid) Table3 WHERE ")
								.append(queueQuery).append(instrumentFilter)
								.append(filter).append(attributeFilter).append(
										") Table4 ").toString();
						resultQuery.append(" UNION ALL ").append(" ( ").append(
								WorkItemQuery).append(" ) ");
						if (queueId == 0) {
							String Pending_Q = new StringBuffer()
									.append(
											"SELECT " + cols + cols2
													+ " FROM ( SELECT * FROM (SELECT ")
									.append(QueueQueryCols).append(cols2)
									.append(rowPID)
									.append(
											" FROM PendingWorkListTable, ProcessInstanceTable, QueueDatatable")
									.append(
											" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND PendingWorkListTable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND PendingWorkListTable.Workitemid = QueueDatatable.Workitemid) Table5 WHERE ")
									.append(queueQuery).append(instrumentFilter)
									.append(filter).append(attributeFilter)
									.append(queueFilter).append(") Table6 ")
									.append(
											WFSUtil.getFetchSuffixStr(dbType,
													noofRecordsToFetch + 1, "")).toString();
							arrQueries[2] = new StringBuffer()
									.append("SELECT COUNT(*) FROM ")
									.append("( SELECT * FROM (SELECT ").append(
											QueueQueryCols).append(cols2)
									.append(rowPID)
									.append(
											" FROM PendingWorkListTable, ProcessInstanceTable, QueueDatatable")
									.append(
											" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND PendingWorkListTable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND PendingWorkListTable.Workitemid = QueueDatatable.Workitemid) Table5 WHERE ")
									.append(queueQuery).append(instrumentFilter)
									.append(filter).append(attributeFilter)
									.append(") Table6 ").toString();
							resultQuery.append(" UNION ALL ").append(" ( ")
									.append(Pending_Q).append(" ) ");
						}
					}
					if (returnCountInt == 0
							|| returnCountInt == 2) {
						rs = stmt
								.executeQuery("SELECT ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, "+
										"QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, null as TurnaroundTime ,ReferredByname, ReferredTo as ReferTo "+rowPID +
										" FROM ( "+resultQuery.toString() + " ) Table7 WHERE "+queueQuery + queueFilter
												+ WFSUtil.getFetchSuffixStr(dbType,
														noofRecordsToFetch + 1, ""));
						if (dataFlag == 'Y') {
							rsMetaData = rs.getMetaData();
							colCnt = rsMetaData.getColumnCount();
						}
						while (noOfRecordToRet < noofRecordsToFetch
								&& rs.next()) {
							output.append("<Instrument>\n");
							output.append(xmlGenParser.writeValueOf(
									"ProcessInstanceId", rs.getString(1)));
							output.append(xmlGenParser.writeValueOf(
									"WorkItemName", rs.getString(2)));
							output.append(xmlGenParser.writeValueOf("RouteId",
									rs.getString(3)));
							output.append(xmlGenParser.writeValueOf(
									"RouteName", rs.getString(4)));
							output.append(xmlGenParser.writeValueOf(
									"WorkStageId", rs.getString(5)));
							output.append(xmlGenParser.writeValueOf(
									"ActivityName", rs.getString(6)));
							output.append(xmlGenParser.writeValueOf(
									"PriorityLevel", rs.getString(7)));
							output.append(xmlGenParser.writeValueOf(
									"InstrumentStatus", rs.getString(8)));
							output.append(xmlGenParser.writeValueOf(
									"LockStatus", rs.getString(9)));
							output.append(xmlGenParser.writeValueOf(
									"LockedByUserName", rs.getString(10)));
							output.append(xmlGenParser.writeValueOf(
									"ExpiryDateTime", rs.getString(11)));
							output.append(xmlGenParser.writeValueOf(
									"CreatedByUserName", rs.getString(12)));
							output.append(xmlGenParser.writeValueOf(
									"CreationDateTime", rs.getString(13)));
							output.append(xmlGenParser.writeValueOf(
									"WorkitemState", rs.getString(14)));
							output.append(xmlGenParser.writeValueOf(
									"CheckListCompleteFlag", rs.getString(15)));
							output.append(xmlGenParser.writeValueOf(
									"EntryDateTime", rs.getString(16)));
							output.append(xmlGenParser.writeValueOf(
									"LockedTime", rs.getString(17)));
							output.append(xmlGenParser.writeValueOf(
									"IntroductionDateTime", rs.getString(18)));
							output.append(xmlGenParser.writeValueOf(
									"IntroducedBy", rs.getString(19)));
							output.append(xmlGenParser.writeValueOf(
									"AssignedTo", rs.getString(20)));
							output.append(xmlGenParser.writeValueOf(
									"WorkItemId", rs.getString(21)));
							output.append(xmlGenParser.writeValueOf(
									"QueueName", rs.getString(22)));
							output.append(xmlGenParser.writeValueOf(
									"AssignmentType", rs.getString(23)));
							output.append(xmlGenParser.writeValueOf(
									"ProcessInstanceState", rs.getString(24)));
							output.append(xmlGenParser.writeValueOf(
									"QueueType", rs.getString(25)));
							output.append(xmlGenParser.writeValueOf("Status",
									rs.getString(26)));
							output.append(xmlGenParser.writeValueOf("QueueId",
									rs.getString(27)));
							output.append(xmlGenParser.writeValueOf(
									"Turnaroundtime", rs.getString(28)));
							output.append(xmlGenParser.writeValueOf(
									"Referredby", rs.getString(29)));
							output.append(xmlGenParser.writeValueOf(
									"Referredto", rs.getString(30)));
							output.append("<Data>\n");
							for (int i = 0; i < (colCnt - 30); ++i) {
								output.append("<QueueData>\n");
								output.append(xmlGenParser.writeValueOf("Name",
										rsMetaData.getColumnLabel(31 + i)));
								output.append(xmlGenParser.writeValueOf(
										"Value", rs.getString(31 + i)));
								output.append("\n</QueueData>\n");
							}
							output.append("</Data>\n");
							output.append("</Instrument>\n");
							++noOfRecordToRet;
							++totRecords;
						}
						// one extra row was fetched to tell whether more records exist
						if (rs.next()) {
							++totRecords;
						}
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (noOfRecordToRet > 0) {
							output.insert(0, "<Instruments>\n");
							output.append("</Instruments>\n");
						} else {
							returnCode = 18;
							subCode = 0;
							mainCode = WFSErrorMsg.getMessage(returnCode);
							mainMessage = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					}
					if (returnCountInt == 1
							|| returnCountInt == 2) {
						for (int i = 0; i < 3; ++i) {
							String query = arrQueries[i];
							if (!query.equals("")) {
								rs = stmt.executeQuery(query);
								if (rs != null && rs.next()) {
									workitemCount += rs.getInt(1);
								}
							}
						}
						stmt.close();
						rs.close();
					}
					output
							.append(xmlGenParser.writeValueOf(
									"RetrievedCount", String
											.valueOf(noOfRecordToRet)));
					output
							.append(xmlGenParser.writeValueOf("Count", String
									.valueOf(totRecords)));
					output.append(xmlGenParser.writeValueOf("WorkitemCount",
							String.valueOf(workitemCount)));
				}
			} else {
				returnCode = 11;
				subCode = 0;
				mainCode = WFSErrorMsg.getMessage(returnCode);
				mainMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			if (returnCode == 0) {
				outputXml = new StringBuffer(500);
				outputXml.append(xmlGenParser
						.createOutputFile("WMFetchInstrumentList"));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXml.append(output);
				outputXml.append(xmlGenParser.closeOutputFile("WMFetchInstrumentList"));
			}
		} catch (SQLException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 15;
			subCode = 801;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError jtsError = new JTSSQLError(ex.getSQLState());
					mainMessage = new StringBuffer()
							.append(jtsError.getMessage()).append(
									"(SQL State : ").append(ex.getSQLState())
							.append(")")
							.toString();
				}
			} else {
				mainMessage = ex.getMessage();
			}
		} catch (NumberFormatException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 802;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (NullPointerException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 803;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (WFSException ex) {
			returnCode = 18;
			subCode = 0;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException ex) {
			returnCode = 400;
			subCode = ex.getErrorCode();
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.getMessage();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 804;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (Error ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 804;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ex) {
			}
			;
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {
			}
			;
			if (returnCode != 0)
				throw (new WFSException(returnCode, subCode, errorType,
						mainCode, mainMessage));
		}
		return outputXml.toString();
	}
}
