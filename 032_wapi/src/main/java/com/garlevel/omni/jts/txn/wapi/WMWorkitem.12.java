package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFPDAUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.wfdms.WFDMSImpl;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class handles the WFGetWorkitemDataExt transaction.
 */
public class WMWorkitem extends NGOServerInterface {

	/**
	 * Builds the full workitem view from the request XML: header fields, preferences, workitem
	 * data, documents, to-do status, exceptions, comments and attributes. It reads either the live
	 * cabinet or, when ArchiveSearch is Y, an archival cabinet. Codes 0, 16 and 300 return output;
	 * any other code is thrown as a WFSException.
	 */
	public String WFGetWorkitemDataExt(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		ResultSet resultSet = null;
		CallableStatement cstmt = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet cursorResultSet = null;
		ResultSetMetaData rsmd = null;
		String descr = null;
		String subject = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		String zippedFlag = "";
		String tempStr = " ";
		String query = "";
		String varRec1 = "";
		String varRec2 = "";
		String strOption = null;
		int counter = 0;
		Object[] bigData = null;
		String targetCabinetName = null;
		Connection tarConn = null;
		String processName = null;
		PreparedStatement[] pstmtArray = null;
		boolean queryQueueHistoryTable = false;
		String sortedOn = null;
		XMLParser preference = new XMLParser();
		String assignMe = null;
		boolean reminder = false;
		String option = null;
		String engine = "";
		String queryCallable = null;
		long startTime = 0;
		long endTime = 0;

		try {
			// Getting all value for the inputxml;
			option = parser.getValueOf("Option", "", false);

			int sessionID = parser.getIntOf("SessionId", 0, false);

			engine = parser.getValueOf("EngineName");

			String ArchiveSearch = parser.getValueOf("ArchiveSearch", "N",true);

			boolean synchRouteflag = parser.getValueOf("SynchronousRouting",
					"false", true).equalsIgnoreCase("true");
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				strOption = parser.getValueOf("Option");
				targetCabinetName = parser.getValueOf("ArchivalCabinet", "",
						false);
				tarConn = WFSUtil
						.createConnectionToTargetCabinet(targetCabinetName,
								strOption);
				if (tarConn != null) {
					WFSUtil.printErr(engine,
							"Connection with Target Cabinet "
									+ targetCabinetName + " is established.");
				}
			}
			WFSUtil.printOut(engine, "[WFGetWorkitemDataExt]ArchiveSearch is>>"
					+ ArchiveSearch);
			int dbType = ServerProperty.getReference().getDBType(engine);

			String processInstanceId = parser.getValueOf("ProcessInstanceId",
					"", true);

			int workitemId = parser.getIntOf("WorkitemId", 0, true);

			int queueId = parser.getIntOf("QueueId", -1, true);

			String queueType = parser.getValueOf("QueueType", "", true);

			int lastWorkitem = parser.getIntOf("LastWorkitem", 0, true);

			String lastProcessInstance = parser.getValueOf(
					"LastProcessInstance", "", true);

			int orderBy = parser.getIntOf("OrderBy", 2, true);

			String lastValue = parser.getValueOf("LastValue", "", true);

			String sortOrder = parser.getValueOf("SortOrder", "A", true);

			String generateLog = parser.getValueOf("GenerateLog", "Y", true);

			zippedFlag = parser.getValueOf("ZipBuffer", "N", true);

			String tempPreferenceList = parser.getValueOf(
					"ObjectPreferenceList", " ", true);

			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N",
					true).equalsIgnoreCase("Y");

			String ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N",
					true);

			boolean pdaFlag = parser.getValueOf("PDAFlag", "N", true)
					.equalsIgnoreCase("Y");

			assignMe = parser.getValueOf("AssignMe", "N", true);

			String isSharePoint = parser.getValueOf("IsSharePoint", "N", true);

			boolean sharePointFlag = parser.getValueOf("IsSharePoint", "N",
					true).equalsIgnoreCase("Y");

			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true)
					.equalsIgnoreCase("Y");

			String docListOptionFlag = parser.getValueOf("DocListOption", "Y",
					true);

			String docListOptionFlagOrig = docListOptionFlag;

			reminder = parser.getValueOf("ReminderFlag", "N", true)
					.equalsIgnoreCase("Y");

			boolean dmsPropFlag = true;
			if (sharePointFlag) {
				dmsPropFlag = false;
			}

			String dmsUserName = parser.getValueOf("DMSUserName", "",
					dmsPropFlag);
			String dmsPassword = parser.getValueOf("DMSPassword", "",
					dmsPropFlag);

			String isDocFlag = parser.getValueOf("ISDocFlag", "N", true);

			String dataAlsoFlag = parser.getValueOf("DataAlsoFlag", "N", true);

			int clientSite = parser.getIntOf("ClientSite", 1, true);

			String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
			int userId = 0;

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			// An invalid session returns a general error XML string instead of throwing.
			if (participant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
				String strReturn = WFSUtil.generalError(option, engine, gen,
						mainCode, subCode, errType, subject, descr);
				return strReturn;
			}
			userId = participant.getid();

			String objectPreferenceList;

			// With no ObjectPreferenceList the default is "'W','D'". Otherwise each
			// comma-separated item is quoted for the database by TO_STRING and the items are
			// joined with commas. For example, "W,D,F" gives each of W, D and F quoted and
			// comma-joined.
			if (tempPreferenceList == " "
					|| tempPreferenceList.equals(" ")) {
				objectPreferenceList = "'W','D'";
			} else {
				if (tempPreferenceList.indexOf(",") == -1) {
					objectPreferenceList = WFSUtil.TO_STRING(
							tempPreferenceList, true, dbType);
				} else {
					int pos;
					// The loop consumes one item per comma. The text left after the last comma is
					// appended below as the final item.
					while ((pos = tempPreferenceList.indexOf(",")) != -1) {
						if (counter == 0) {
							tempStr = WFSUtil.TO_STRING(
									tempPreferenceList.substring(0, pos), true,
									dbType);
						} else {
							tempStr = tempStr + ","
									+ WFSUtil.TO_STRING(
											tempPreferenceList.substring(0, pos),
											true, dbType);
						}
						tempPreferenceList = tempPreferenceList
								.substring(pos + 1);
						counter++;
					}
					if (tempPreferenceList.length() != -1)
						tempStr = tempStr
								+ ","
								+ WFSUtil.TO_STRING(tempPreferenceList, true,
										dbType);
					objectPreferenceList = tempStr;
				}
			}

			String documentOrderBy = parser.getValueOf("DocOrderBy", "5", true);
			// Values of one or two characters are taken as order codes and passed through
			// unchanged. Longer values are column names mapped to codes, and any unknown name
			// falls back to "5".
			if (documentOrderBy.length() > 2) {
				if (documentOrderBy.trim().equalsIgnoreCase("Index"))
					documentOrderBy = "1";
				else if (documentOrderBy.trim().equalsIgnoreCase("Object Name"))
					documentOrderBy = "2";
				else if (documentOrderBy.trim().equalsIgnoreCase("Owner"))
					documentOrderBy = "3";
				else if (documentOrderBy.trim().equalsIgnoreCase(
						"RevisedDateTime"))
					documentOrderBy = "5";
				else if (documentOrderBy.trim().equalsIgnoreCase(
						"CreatedByAppName"))
					documentOrderBy = "9";
				else if (documentOrderBy.trim().equalsIgnoreCase("NoOfPages"))
					documentOrderBy = "10";
				else if (documentOrderBy.trim().equalsIgnoreCase("DocumentSize"))
					documentOrderBy = "11";
				else if (documentOrderBy.trim().equalsIgnoreCase("DocOrderNo"))
					documentOrderBy = "18";
				else
					documentOrderBy = "5";
			}

			String documentSortOrder = parser.getValueOf("DocSortOrder", "A",
					true);
			HashMap attribMapQ = new HashMap();

			HashMap workStepMap = new HashMap();

			StringBuffer wiXML = new StringBuffer(50);

			StringBuffer tempXML = new StringBuffer(50);

			String lockFlag = null;

			String isIndex = null;

			String columnName = null;

			String columnValue = null;

			int colType = 0;

			int processDefId = 0;

			int activityId = 0;

			int userIndex = 0;

			int count = 0;

			if (documentSortOrder.equalsIgnoreCase("A")) {
				documentSortOrder = "ASC";
			} else if (documentSortOrder.equalsIgnoreCase("D")) {
				documentSortOrder = "DESC";
			}

			// the process instance id is cut at its first space

			int indx = processInstanceId.indexOf(" ");

			// Only the part before the first space is used as the process instance id. For
			// example, "PI-1 extra" becomes "PI-1".
			if (indx > -1) {
				processInstanceId = processInstanceId.substring(0, indx);
			}

			// In an archive search the document list is not fetched through NGOGetDocumentListExt.
			// docListOptionFlagOrig still carries the requested value to the dbType 1 data
			// procedure. processDefId is read from the archive here only because the
			// exported-workitem call needs it as a parameter.
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				docListOptionFlag = "N";
				resultSet = getWIData(tarConn, processInstanceId, workitemId,
						dbType, sessionID, userId, debugFlag, engine);
				if (resultSet.next()) {
					processDefId = resultSet.getInt("processDefId");
				}
			}

			if (dbType == 1) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ? , ? , ?, ?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);

			} else if (dbType == 2) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);

			} else if (dbType == 3) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);
				// For dbType 3 the procedures return cursor names that are read with separate
				// FETCH statements. Autocommit is turned off so those reads happen in the same
				// transaction, which is committed only after the cursors are read.
				con.setAutoCommit(false);
			}
			cstmt.setInt(1, sessionID);
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				cstmt.setInt(2, queueId);
				cstmt.setInt(3, processDefId);
			} else {
				cstmt.setString(2, processInstanceId);
				cstmt.setInt(3, workitemId);
				cstmt.setInt(4, queueId);
				cstmt.setString(5, queueType);
				cstmt.setString(6, lastProcessInstance);
				cstmt.setInt(7, lastWorkitem);

				// Parameter 8 carries GenerateLog plus a second flag, which is Y only when action
				// id 200 exists in the cached action map under key 0. For example, "Y,N".
				HashMap actionMap = CachedActionObject.getReference()
						.getCacheObject(con, engine);
				HashMap actionIDMap = (HashMap) actionMap.get(new Integer(0));
				if (actionIDMap.containsKey(new Integer(200))) {
					cstmt.setString(8, generateLog + ",Y");
				} else {
					cstmt.setString(8, generateLog + ",N");
				}
			}

			// Parameter positions from 9 on differ per dbType and must match the procedure
			// signature chosen above. For dbType 2, 15 to 17 are outputs: main code, lock flag and
			// the workitem cursor.
			if (dbType == 2) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					cstmt.registerOutParameter(4, Types.INTEGER);
					cstmt.registerOutParameter(5, Types.INTEGER);
				} else {
					cstmt.setString(9, assignMe);
					cstmt.setString(10, utilityFlag);
					cstmt.setInt(11, orderBy);
					cstmt.setString(12, sortOrder);
					cstmt.setString(13, lastValue);
					cstmt.setString(14, ClientOrderFlag);
					cstmt.registerOutParameter(15, Types.INTEGER);
					cstmt.registerOutParameter(16, Types.VARCHAR);
					cstmt.registerOutParameter(17, -10);
					String tarCabName =  WFSUtil.getTargetCabinetName(con);
					WFSUtil.printOut(engine, "WMWorkitem Line 6681 target cabinet "+tarCabName);
					// Parameter 18 tells the procedure whether history logging is on for the
					// target cabinet. Parameter 19 passes that cabinet's name.
					Boolean tarHistoryLog=WFSUtil.checkIfHistoryLoggingOnTarget(tarCabName);
					if(tarHistoryLog) {			   
						cstmt.setString(18, "Y");		  
					}
					else {		   
						cstmt.setString(18, "N"); 
					}
					
					cstmt.setString(19, tarCabName);
				}
			} else if (dbType == 3) {
				if (ArchiveSearch.equalsIgnoreCase("N")) {
					cstmt.setString(9, assignMe);
					cstmt.setString(10, utilityFlag);
					cstmt.setInt(11, orderBy);
					cstmt.setString(12, sortOrder);
					cstmt.setString(13, lastValue);
					cstmt.setString(14, ClientOrderFlag);
				}
			}
			if (dbType == 1) {
				if (!ArchiveSearch.equalsIgnoreCase("Y")) {
					// The order-by, sort-order and last-value parameters are sent only when a
					// LastProcessInstance is given. Otherwise all three are SQL NULL. A value of
					// 12 is Types.VARCHAR.
					if (!(lastProcessInstance.equals(""))) {
						cstmt.setInt(9, orderBy);
						cstmt.setString(10, sortOrder);
						if (lastValue.equals(""))
							cstmt.setNull(11, 12);
						else
							cstmt.setString(11, lastValue);
					} else {
						cstmt.setNull(9, Types.INTEGER);
						cstmt.setNull(10, Types.VARCHAR);
						cstmt.setNull(11, Types.VARCHAR);
					}
					cstmt.setString(12, assignMe);
					cstmt.setString(13, ClientOrderFlag);
					cstmt.setString(14, utilityFlag);
				}
			}

			WFSUtil.jdbcCallableExecute(cstmt, engine, queryCallable);
			if (dbType == 1
					|| dbType == 3)
				rs = cstmt.getResultSet();

			// getting information for requested object.

			if ((dbType == 1)
					&& (rs != null && rs.next())
					|| dbType == 2) {

				if (dbType == 2) {
					// If the workitem(page) is an archive, then we first
					// retrieve the workitem info from archive table itself
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						mainCode = cstmt.getInt(4);
					} else {
						mainCode = cstmt.getInt(15);
						lockFlag = cstmt.getString(16);
					}

					// activityId comes from the exported-workitem call only for archive searches
					// that succeeded with 0 or 16. Otherwise it is read from the workitem row
					// below.
					if (((mainCode == 0) || mainCode == 16)
							&& ArchiveSearch.equalsIgnoreCase("Y")) {
						activityId = cstmt.getInt(5);
					}

				} else {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						mainCode = rs.getInt("MainCode");
					} else {
						mainCode = rs.getInt("MainCode");
						lockFlag = rs.getString("LockFlag");
					}
					if (((mainCode == 0) || mainCode == 16)
							&& ArchiveSearch.equalsIgnoreCase("Y")) {
						userIndex = rs.getInt("UserIndex");
						activityId = rs.getInt("ActivityId");
					}
					rs.close();
					rs = null;
				}

			} else if (dbType == 3) {
				if (rs != null && rs.next()) {
					statement = con.createStatement();
					String name = rs.getString(1);
					rs.close();
					rs = statement.executeQuery("Fetch All In \"" + name + "\"");

					if (rs != null && rs.next()) {
						mainCode = rs.getInt("MainCode");
						lockFlag = rs.getString("LockFlag");
						if (ArchiveSearch.equalsIgnoreCase("Y")) {
							userIndex = rs.getInt("UserIndex");
							activityId = rs.getInt("ActivityId");
						}
					}
				}
			} else {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				mainCode = 400;
				subCode = 825;
			}
			// The archive row is fetched again because the earlier result set has already been
			// consumed. The old one is closed first so it is not leaked.
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				resultSet = getWIData(tarConn, processInstanceId, workitemId,
						dbType, sessionID, userId, debugFlag, engine);
			}
			// A 401 from the procedure is handled exactly like 16 from here on, including in the
			// final output.
			if (mainCode == 401) {
				mainCode = 16;
			}

			if (mainCode == 0 || mainCode == 16) {
				// For dbType 1 the workitem row is the second result of the call. For dbType 2 it
				// is cursor parameter 17.
				if (dbType == 1
						&& cstmt.getMoreResults()) {
					rs = cstmt.getResultSet();
				} else {
					if ((!ArchiveSearch.equalsIgnoreCase("Y"))
							&& (dbType == 2)) {
						rs = (ResultSet) cstmt.getObject(17);
					}
				}
				if (dbType == 2
						|| dbType == 1) {
					if (rs != null) {
						// The cursor is positioned on its first row here. The branches below read
						// it without calling next again.
						rs.next();
					}
				}
				if (ArchiveSearch.equalsIgnoreCase("Y")) {

					if (resultSet != null && resultSet.next()) {
						// get info about object, if requested

						wiXML.append("<Workitem>");
						wiXML.append(gen.writeValueOf("CurrentDateTime", ""));
						attribMapQ.put("CURRENTDATETIME", WFSUtil.getDate(dbType));

						processInstanceId = resultSet
								.getString("ProcessInstanceId");
						attribMapQ.put("WORKITEMNAME", processInstanceId);
						attribMapQ.put("PROCESSINSTANCEID", processInstanceId);
						wiXML.append(gen
								.writeValueOf("ProcessInstanceId",
										processInstanceId));
						workitemId = resultSet.getInt("WorkitemId");
						wiXML.append(gen.writeValueOf("WorkitemId",
								String.valueOf(workitemId)));
						wiXML.append(gen.writeValueOf("ProcessName",
								resultSet.getString("ProcessName")));
						wiXML.append(gen.writeValueOf("ProcessVersion",
								String.valueOf(resultSet
										.getInt("ProcessVersion"))));
						processDefId = resultSet.getInt("ProcessDefID");
						wiXML.append(gen.writeValueOf("ProcessDefId",
								String.valueOf(processDefId)));
						wiXML.append(gen.writeValueOf("ProcessedBy",
								resultSet.getString("ProcessedBy")));
						attribMapQ.put("PROCESSEDBY",
								resultSet.getString("ProcessedBy"));
						wiXML.append(gen.writeValueOf("ActivityName",
								resultSet.getString("ActivityName")));
						attribMapQ.put("ACTIVITYNAME",
								resultSet.getString("ActivityName"));
						wiXML.append(gen.writeValueOf("ActivityId",
								String.valueOf(activityId)));
						attribMapQ.put("ACTIVITYID", String.valueOf(activityId));
						wiXML.append(gen.writeValueOf("EntryDateTime",
								resultSet.getString("EntryDateTime")));
						attribMapQ.put("ENTRYDATETIME",
								resultSet.getString("EntryDateTime"));
						wiXML.append(gen.writeValueOf("AssignmentType",
								resultSet.getString("AssignmentType")));
						attribMapQ.put("ASSIGNMENTTYPE",
								resultSet.getString("AssignmentType"));
						wiXML.append(gen.writeValueOf("PriorityLevel",
								resultSet.getString("PriorityLevel")));
						attribMapQ.put("PRIORITYLEVEL",
								resultSet.getString("PriorityLevel"));
						wiXML.append(gen.writeValueOf("ValidTill", resultSet
								.getString("ValidTill")));
						attribMapQ.put("VALIDTILLDATETIME",
								resultSet.getString("ValidTill"));
						wiXML.append(gen.writeValueOf("QueueId", String
								.valueOf(resultSet.getInt("Q_QueueId"))));
						wiXML.append(gen.writeValueOf("AssignedTo",
								resultSet.getString("AssignedUser")));
						attribMapQ.put("CREATEDDATETIME",
								resultSet.getString("CreatedDateTime"));
						wiXML.append(gen.writeValueOf("WorkitemStateId", String
								.valueOf(resultSet.getInt("WorkItemState"))));
						wiXML.append(gen.writeValueOf("WorkitemState",
								resultSet.getString("StateName")));
						attribMapQ.put("WORKITEMSTATE",
								resultSet.getString("StateName"));
						attribMapQ.put("PREVIOUSSTAGE",
								resultSet.getString("PreviousStage"));
						attribMapQ.put("LOCKEDBYNAME",
								resultSet.getString("LockedByName"));
						wiXML.append(gen.writeValueOf("LockStatus",
								resultSet.getString("LockStatus")));
						attribMapQ.put("LOCKSTATUS",
								resultSet.getString("LockStatus"));
						wiXML.append(gen.writeValueOf("LockedTime",
								resultSet.getString("LockedTime")));
						attribMapQ.put("LOCKEDTIME",
								resultSet.getString("LockedTime"));
						wiXML.append(gen.writeValueOf("QueueName",
								resultSet.getString("QueueName")));
						wiXML.append(gen.writeValueOf("QueueType",
								resultSet.getString("QueueType")));

						if (((dbType == 1) || (dbType == 2))
								&& ArchiveSearch.equalsIgnoreCase("N")) {
							sortedOn = resultSet.getString("SortedOn");
							if (sortedOn != null && !sortedOn.trim().equals("")) {
								wiXML.append(gen
										.writeValueOf("LastValue", sortedOn));
							}
						}
						// No commit is issued here when SynchronousRouting is true. The
						// transaction stays open on the connection.
						if (dbType == 3
								&& !synchRouteflag) {
							con.commit();
						}
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
					} else {
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
						mainCode = 400;
						subCode = 825;
					}
				} else {
					if (rs != null) {

						userIndex = rs.getInt("UserIndex");
						wiXML.append("<Workitem>");
						wiXML.append(gen.writeValueOf("CurrentDateTime",
								rs.getString("CurrentDateTime")));
						attribMapQ.put("CURRENTDATETIME",
								rs.getString("CurrentDateTime"));

						processInstanceId = rs.getString("ProcessInstanceId");
						attribMapQ.put("WORKITEMNAME", processInstanceId);
						attribMapQ.put("PROCESSINSTANCEID", processInstanceId);
						wiXML.append(gen.writeValueOf("ProcessInstanceId",
								processInstanceId));
						workitemId = rs.getInt("WorkitemId");
						wiXML.append(gen.writeValueOf("WorkitemId",
								String.valueOf(workitemId)));
						wiXML.append(gen.writeValueOf("ProcessName",
								rs.getString("ProcessName")));
						wiXML.append(gen.writeValueOf("ProcessVersion",
								String.valueOf(rs.getInt("ProcessVersion"))));
						processDefId = rs.getInt("ProcessDefID");
						wiXML.append(gen.writeValueOf("ProcessDefId",
								String.valueOf(processDefId)));
						wiXML.append(gen.writeValueOf("ProcessedBy",
								rs.getString("ProcessedBy")));
						attribMapQ.put("PROCESSEDBY",
								rs.getString("ProcessedBy"));
						wiXML.append(gen.writeValueOf("ActivityName",
								rs.getString("ActivityName")));
						attribMapQ.put("ACTIVITYNAME",
								rs.getString("ActivityName"));
						activityId = rs.getInt("ActivityId");
						wiXML.append(gen.writeValueOf("ActivityId",
								String.valueOf(activityId)));
						attribMapQ.put("ACTIVITYID", String.valueOf(activityId));
						wiXML.append(gen.writeValueOf("EntryDateTime",
								rs.getString("EntryDateTime")));
						attribMapQ.put("ENTRYDATETIME",
								rs.getString("EntryDateTime"));
						wiXML.append(gen.writeValueOf("AssignmentType",
								rs.getString("AssignmentType")));
						attribMapQ.put("ASSIGNMENTTYPE",
								rs.getString("AssignmentType"));
						wiXML.append(gen.writeValueOf("PriorityLevel",
								rs.getString("PriorityLevel")));
						attribMapQ.put("PRIORITYLEVEL",
								rs.getString("PriorityLevel"));
						wiXML.append(gen.writeValueOf("ValidTill",
								rs.getString("ValidTill")));
						attribMapQ.put("VALIDTILLDATETIME",
								rs.getString("ValidTill"));
						wiXML.append(gen.writeValueOf("QueueId",
								String.valueOf(rs.getInt("Q_QueueId"))));
						wiXML.append(gen.writeValueOf("AssignedTo",
								rs.getString("AssignedUser")));
						attribMapQ.put("CREATEDDATETIME",
								rs.getString("CreatedDateTime"));
						wiXML.append(gen.writeValueOf("WorkitemStateId", String
								.valueOf(rs.getInt("WorkItemState"))));
						wiXML.append(gen.writeValueOf("WorkitemState",
								rs.getString("StateName")));
						attribMapQ.put("WORKITEMSTATE",
								rs.getString("StateName"));
						attribMapQ.put("PREVIOUSSTAGE",
								rs.getString("PreviousStage"));
						attribMapQ.put("LOCKEDBYNAME",
								rs.getString("LockedByName"));
						wiXML.append(gen.writeValueOf("LockStatus",
								rs.getString("LockStatus")));
						attribMapQ.put("LOCKSTATUS",
								rs.getString("LockStatus"));
						wiXML.append(gen.writeValueOf("LockedTime",
								rs.getString("LockedTime")));
						attribMapQ.put("LOCKEDTIME",
								rs.getString("LockedTime"));
						wiXML.append(gen.writeValueOf("QueueName",
								rs.getString("QueueName")));
						wiXML.append(gen.writeValueOf("QueueType",
								rs.getString("QueueType")));

						if (dbType == 1
								|| dbType == 2) {
							sortedOn = rs.getString("SortedOn");
							if (sortedOn != null && !sortedOn.trim().equals("")) {
								wiXML.append(gen
										.writeValueOf("LastValue", sortedOn));
							}
						}
						if (dbType == 3
								&& !synchRouteflag) {
							con.commit();
							con.setAutoCommit(true);
						}

						rs.close();
						rs = null;
					}

					else {
						if (rs != null) {
							rs.close();
							rs = null;
						}
						mainCode = 400;
						subCode = 825;
					}
				}
			}

			// 1.Getting preferences
			if (mainCode == 0 || mainCode == 16) {
				// The first call's statement is closed before cstmt is reused for the data
				// procedure.
				if (cstmt != null)
					cstmt.close();
				// Query for fetching preferences.
				if (dbType == 1
						|| dbType == 3) {
					if (dbType == 3 && !synchRouteflag) {
						con.setAutoCommit(false);
					}

					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?,? )}";
						cstmt = tarConn.prepareCall(queryCallable);
					} else {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?,? )}";
						cstmt = con.prepareCall(queryCallable);
					}
				} else if (dbType == 2) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
						cstmt = tarConn.prepareCall(queryCallable);
					} else {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
						cstmt = con.prepareCall(queryCallable);
					}
				}
				cstmt.setString(1, processInstanceId);
				cstmt.setInt(2, workitemId);
				cstmt.setInt(3, processDefId);
				cstmt.setInt(4, activityId);
				cstmt.setInt(5, userIndex);
				cstmt.setString(6, documentOrderBy);
				cstmt.setString(7, documentSortOrder);
				cstmt.setString(8, objectPreferenceList);
				cstmt.setString(9, isSharePoint);
				// Parameter 10 is the archive flag, except for dbType 1, where it carries the
				// original DocListOption value.
				if(dbType != 1){
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					cstmt.setString(10, "Y");
				} else {
					cstmt.setString(10, "N");
				}
				} else{

				cstmt.setString(10,docListOptionFlagOrig);		   
				} 
				if (dbType == 2) {
					cstmt.registerOutParameter(11, -10); // First
														// CURSOR
														// for
														// data
														// fetching

					cstmt.registerOutParameter(12, -10); // Second
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(13, -10); // Third
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(14, -10); // Fourth
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(15, -10); // Fifth
														// Cursor
														// for
														// ToDoListInfo
			
			cstmt.registerOutParameter(16, -10); // Sixth
												// Cursor
												// for
												// ExceptionInfo
			cstmt.registerOutParameter(17, -10); // Seventh
												// Cursor
												// for
												// comments
					}

				// Executing Queries
				WFSUtil.jdbcCallableExecute(cstmt, engine, queryCallable);

				// Now getting correspondent preferences
				if (dbType == 1)
					rs = cstmt.getResultSet(); // getting preferences
				else if (dbType == 2) {
					rs = (ResultSet) cstmt.getObject(11);
				} else if (dbType == 3) {
					cursorResultSet = cstmt.getResultSet();
					// The FETCH statement is recreated for each cursor name. Closing it first
					// ensures only one is open at a time.
					statement.close();
					statement = null;
					statement = con.createStatement();
					if (cursorResultSet.next()) {
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}

				// starting building <Preferences>
				count = 0;
				while (rs != null && rs.next()) {

					if (count == 0) {
						tempXML.append("<Preferences>");
					}

					count++;
					tempXML.append("<Preference>");
					tempXML.append(gen.writeValueOf("ObjectId",
							rs.getString(1)));
					tempXML.append(gen.writeValueOf("ObjectName",
							rs.getString(2)));
					tempXML.append(gen.writeValueOf("ObjectType",
							rs.getString(3)));
					tempXML.append(gen.writeValueOf("NotifyByEmail",
							rs.getString(4)));

					tempXML.append("<Data>");

					// Each preference's Data column is read through getBIGData, and its first
					// element is appended as raw text inside Data.
					bigData = WFSUtil.getBIGData(con, rs, "Data", dbType,
							null);

					tempXML.append((String) bigData[0]);
					tempXML.append("</Data>");
					tempXML.append("</Preference>");
				}
				if (count > 0) {
					tempXML.append("</Preferences>");
				}
				count = 0;
				if (rs != null) {
					rs.close();
					rs = null;
				}			  
				// For dbType 1 every block below moves to the next result with getMoreResults. For
				// dbType 3 it moves to the next cursor-name row, and for dbType 2 it reads a fixed
				// out-parameter index. The blocks must stay in the procedure's output order:
				// preferences, creation info, workitem data, documents, to-do, exceptions,
				// comments. Dropping or reordering one would shift every later block onto the
				// wrong result.
				if (dbType == 1 && cstmt.getMoreResults()
						|| dbType == 2
						|| ((dbType == 3) && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(12);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = con.createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
					if (rs != null && rs.next()) {

						attribMapQ.put("CREATEDBYNAME",
								rs.getString("CreatedByName"));
						wiXML.append(gen.writeValueOf("IntroducedBy",
								rs.getString("IntroducedBy")));
						attribMapQ.put("INTRODUCEDBY",
								rs.getString("IntroducedBy"));
						wiXML.append(gen.writeValueOf("IntroductionDateTime",
								rs.getString("IntroductionDateTime")));
						attribMapQ.put("INTRODUCTIONDATETIME",
								rs.getString("IntroductionDateTime"));

					}
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}	 
				tempXML.append("<WorkitemData>");

				// The folder index defaults to "-1" when no workitem data row is returned. It is
				// then still used in the document-list request.
				String folderIndex = "-1";

				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(13);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = con.createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}

					if (rs != null && rs.next()) {
						rsmd = rs.getMetaData();
						count = rsmd.getColumnCount();

						// start of building workitemdata
						wiXML.append(gen.writeValueOf("ReferredBy",
								rs.getString("ReferredByName")));
						wiXML.append(gen.writeValueOf("ReferredTo",
								rs.getString("ReferredTo")));
						wiXML.append(gen.writeValueOf("CheckListCompleteFlag",
								rs.getString("CheckListCompleteFlag")));
						attribMapQ.put("CHECKLISTCOMPLETEFLAG",
								rs.getString("CheckListCompleteFlag"));
						attribMapQ.put("HOLDSTATUS",
								rs.getString("HoldStatus"));
						wiXML.append(gen.writeValueOf("InstrumentStatus",
								rs.getString("InstrumentStatus")));
						attribMapQ.put("INSTRUMENTSTATUS",
								rs.getString("InstrumentStatus"));
						attribMapQ.put("SAVESTAGE",
								rs.getString("SaveStage"));
						attribMapQ.put("STATUS", rs.getString("Status"));

						// VAR_REC_1 holds the folder index for the document list. In the
						// SharePoint branch it is the folder GUID.
						folderIndex = rs.getString("VAR_REC_1");

						// columns from the tenth on are the workitem attributes
						for (int i = 10; i <= count; i++) {
							columnName = rsmd.getColumnName(i);
							colType = WFSUtil
									.JDBCTYPE_TO_WFSTYPE(rsmd.getColumnType(i));
							// Type 6 columns are read as BigDecimal. A SQL NULL would turn into
							// the text "null", so it is replaced with an empty string.
							if (colType == 6) {
								columnValue = rs.getBigDecimal(columnName)
										+ "";
								if (rs.wasNull())
									columnValue = "";
							} else {
								columnValue = rs.getString(columnName);
							}
							attribMapQ.put(columnName.toUpperCase(),
									columnValue);
						}
					}
					wiXML.append("</Workitem>");
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}			 
				count = 0;
				// The document result is consumed only when SharePoint is not requested.
				// IsSharePoint is also passed to the data procedure as parameter 9.
				if (!sharePointFlag) {
					// documents
					if ((dbType == 1)
							&& (cstmt.getMoreResults())
							|| dbType == 2
							|| ((dbType == 3) && cursorResultSet
									.next())) {
						WFSUtil.printOut(engine, "WMWorkitem Line 6696");
						if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 2))) {
							rs = (ResultSet) cstmt.getObject(14);
						} else if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 1))) {
							WFSUtil.printOut(engine, "WMWorkitem Line 6701");
							rs = cstmt.getResultSet();
						} else if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 3))) {
							WFSUtil.printOut(engine, "WMWorkitem Line 6701");
							statement.close();
							statement = null;
							statement = con.createStatement();
							String cursorName = cursorResultSet.getString(1);
							rs = statement.executeQuery("Fetch All In \""
									+ cursorName + "\"");
						}

						// The document list comes from an in-process NGOGetDocumentListExt call
						// capped at 1000 records. Only the content of its Documents element is
						// copied. Values are escaped because the request is built by string
						// concatenation.
						if (docListOptionFlag.equalsIgnoreCase("Y")) {
							StringBuilder wfGetDocumentListXML = new StringBuilder();
							String wfGetDocumentListResult = "";
							wfGetDocumentListXML
									.append("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option>");
							wfGetDocumentListXML.append("<CabinetName>"
									+ escapeXmlText(engine) + "</CabinetName>");
							wfGetDocumentListXML.append("<UserDBId>"
									+ sessionID + "</UserDBId>");
							wfGetDocumentListXML.append("<FolderIndex>"
									+ escapeXmlText(folderIndex) + "</FolderIndex>");
							wfGetDocumentListXML
									.append("<NoOfRecordsToFetch>1000</NoOfRecordsToFetch>");
							wfGetDocumentListXML.append("<OrderBy>"
									+ escapeXmlText(documentOrderBy) + "</OrderBy>");
							wfGetDocumentListXML.append("<SortOrder>"
									+ escapeXmlText(documentSortOrder) + "</SortOrder>");
							wfGetDocumentListXML.append("<ISDocFlag>"
									+ escapeXmlText(isDocFlag) + "</ISDocFlag>");
							wfGetDocumentListXML.append("<DataAlsoFlag>"
									+ escapeXmlText(dataAlsoFlag) + "</DataAlsoFlag>");
							wfGetDocumentListXML.append("<ClientSite>"
									+ clientSite + "</ClientSite>");
							wfGetDocumentListXML
									.append("</NGOGetDocumentListExt_Input>");

							XMLParser parser1 = new XMLParser(
									wfGetDocumentListXML.toString());
							wfGetDocumentListResult = WFFindClass
									.getReference().execute(
											"NGOGetDocumentListExt", engine,
											con, parser1, gen);

							XMLParser resultParser = new XMLParser(
									wfGetDocumentListResult);
							tempXML.append("<Documents>");
							tempXML.append(resultParser.getValueOf("Documents"));
							tempXML.append("</Documents>");
						}

					}

					count = 0;
					// rs is set only in the archive branch above. Otherwise it is already null and
					// this loop writes nothing.
					while (rs != null && rs.next()) {
						if (count == 0) {
							tempXML.append("<Documents>");
						}
						count++;

						tempXML.append("<Document>");
						tempXML.append(gen.writeValueOf("DocumentIndex",
								String.valueOf(rs.getInt("DocumentIndex"))));
						tempXML.append(gen.writeValueOf("VersionNumber",
								rs.getString("VersionNumber")));
						tempXML.append(gen.writeValueOf("DocumentName",
								rs.getString("Name")));
						tempXML.append(gen.writeValueOf("OwnerIndex",
								String.valueOf(rs.getInt("Owner"))));
						tempXML.append(gen.writeValueOf("CreationDateTime",
								rs.getString("CreatedDateTime")));
						// dbType 2 returns the comment column as "Commnt". The other types return
						// it as "Comment".
						if ((dbType == 1)
								|| (dbType == 3))
							tempXML.append(gen.writeValueOf("Comment",
									rs.getString("Comment")));
						else if (dbType == 2)
							tempXML.append(gen.writeValueOf("Comment",
									rs.getString("Commnt")));
						tempXML.append(gen.writeValueOf("CreatedByAppName",
								rs.getString("CreatedByApplication")));
						// ISIndex is "ImageIndex#VolumeId#", for example "12#3#". A null column
						// appears as the text "null".
						isIndex = String.valueOf(rs.getString("ImageIndex"))
								+ "#" + String.valueOf(rs.getString("VolumeId"))
								+ "#";
						tempXML.append(gen.writeValueOf("ISIndex", isIndex));
						tempXML.append(gen.writeValueOf("DocumentType",
								rs.getString("DocumentType")));

						String checkOutStatus = rs
								.getString("CheckoutStatus");

						tempXML.append(gen.writeValueOf("CheckoutStatus",
								checkOutStatus));
						// CheckoutBy is written only when the status is present and not "N".
						if (!(checkOutStatus == null || checkOutStatus.trim()
								.equalsIgnoreCase("N"))) {
							tempXML.append(gen.writeValueOf("CheckoutBy",
									rs.getString("CheckoutByUser")));
						}
						tempXML.append(gen.writeValueOf("NoOfPages",
								rs.getString("NoOfPages")));
						tempXML.append(gen.writeValueOf("DocumentSize",
								rs.getString("DocumentSize")));
						tempXML.append("</Document>");
					}

					if (count > 0) {
						tempXML.append("</Documents>");
					}
					count = 0;
					if (rs != null) {
						rs.close();
						rs = null;
						if (dbType == 3) {
							statement.close();
							statement = null;
						}
					}

				} else { // added for sharepoint

					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					String currentDate = dateFormat.format(date);

					varRec1 = (String) attribMapQ.get("VAR_REC_1");
					varRec2 = (String) attribMapQ.get("VAR_REC_2");
					String loggedInUser = participant.getname();

					// The SharePoint implementation is loaded by class name, so a missing class
					// fails here at run time and is caught by the general handlers.
					WFDMSImpl wfDms = (WFDMSImpl) Class.forName(
							"com.garlevel.omni.wf.wfdms.SharePointOperation")
							.newInstance();

					String sharepointGetDocXml = "<EngineName>" + escapeXmlText(engine)
							+ "</EngineName>" + "<FolderGuid>" + escapeXmlText(varRec1)
							+ "</FolderGuid>" + "<ProcessDefId>" + processDefId
							+ "</ProcessDefId>";

					WFSUtil.printOut(engine, "sharepointGetDocXml :: "
							+ sharepointGetDocXml);

					XMLParser parser1 = new XMLParser(sharepointGetDocXml);

					String outputXml = wfDms.getDocumentList(parser1,
							dmsUserName, dmsPassword);
					parser1.setInputXML(outputXml);
					int status = Integer.parseInt((parser1.getValueOf("Status",
							"0", false)));

					int startTable = parser1
							.getStartIndex("Output", 0, 0);
					int deadendTable = parser1.getEndIndex("Output", startTable,
							0);

					int noOfAttTable = parser1.getNoOfFields("Document",
							startTable, deadendTable);
					int endTable = 0;
					if (status == 0) {
						tempXML.append("<Documents>");
						for (int count1 = 0; count1 < noOfAttTable; count1++) {


							startTable = parser1.getStartIndex("Document",
									endTable, 0);
							endTable = parser1.getEndIndex("Document",
									startTable, 0);
							String docName = parser1.getValueOf("Name",
									startTable, endTable);
							String id = parser1.getValueOf("ID",
									startTable, endTable);

							tempXML.append("<Document>");
							tempXML.append(gen.writeValueOf("DocumentIndex",
									id));
							tempXML.append(gen.writeValueOf("VersionNumber",
									"1.0"));
							// The extension is cut from the name and reused as the application
							// name and type. For example, "scan.tif" gives the name "scan" and the
							// type "tif", which is an image type, so DocumentType is "I". A name
							// with no dot yields the whole name as the type.
							int extensionPos = docName.lastIndexOf(".");
							tempXML.append(gen.writeValueOf("DocumentName",
									extensionPos > -1 ? docName.substring(0,
											extensionPos) : docName));
							tempXML.append(gen.writeValueOf("OwnerIndex", "1"));
							tempXML.append(gen.writeValueOf("CreationDateTime",
									currentDate));
							tempXML.append(gen.writeValueOf("Comment", id));
							String docType = docName.substring(docName
									.lastIndexOf(".") + 1);
							tempXML.append(gen
									.writeValueOf("CreatedByAppName", docType));
							tempXML.append(gen.writeValueOf("ISIndex", "0#0"));
							if (docType.equalsIgnoreCase("tif")
									|| docType.equalsIgnoreCase("tiff")
									|| docType.equalsIgnoreCase("bmp")
									|| docType.equalsIgnoreCase("jpeg")
									|| docType.equalsIgnoreCase("jpg")
									|| docType.equalsIgnoreCase("jif")
									|| docType.equalsIgnoreCase("gif")) {
								tempXML.append(gen.writeValueOf("DocumentType",
										"I"));
							} else {
								tempXML.append(gen.writeValueOf("DocumentType",
										"N"));
							}
							tempXML.append(gen.writeValueOf("CheckoutStatus",
									"N"));
							tempXML.append(gen.writeValueOf("NoOfPages", "1"));
							tempXML.append(gen
									.writeValueOf("DocumentSize", "0"));
							tempXML.append("</Document>");
						}
						tempXML.append("</Documents>");
					} else {
						// A non-zero Status sets main code 958 with the service's Error text as
						// its description. That code is outside 0, 16 and 300, so the finally
						// block throws it.
						String desciption = parser1.getValueOf("Error", "", true);
						mainCode = 958;
						subCode = 958;
						errType = "TEMPORARY";
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = desciption;
					}
				}
				// external data
				tempXML.append("<ExternalData>");
				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(15);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = con.createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}

				}

				if (rs != null && rs.next()) {

					tempXML.append("<ToDoListInterface>");
					tempXML.append("<Status>");
					tempXML.append("<ToDoListStats>\n");
					WFSUtil.printOut(engine, "WMWorkitem Line 6857");
					String todoValues = rs.getString("ToDoValue");

					todoValues = rs.wasNull() ? ""
							: todoValues.substring(
									0,
									todoValues.indexOf(todoValues.trim())
											+ todoValues.trim().length());
					char todoStatarr[];

					todoStatarr = todoValues.toCharArray();
					int pickListOff = 0;
					int xmlListOff = 0;
					String key = "0" + '#' + "N";
					HashMap todoListMap = (HashMap) CachedObjectCollection
							.getReference().getCacheObject(con,
									engine.toUpperCase(), processDefId,
									"com.garlevel.omni.jts.cache.WFTodoList",
									key.trim()).getData();

					for (int i = 0; i < todoStatarr.length; i++) {
						if (todoStatarr[i] != ' ') {
							switch (todoStatarr[i]) {
							case '0':
							case '1':
								break;
							case '2':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value", "Yes"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '3':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value", "No"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '4':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value",
										"Not Applicable"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '5':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value",
										"Success"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '6':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen
										.writeValueOf("Value", "Fail"));
								tempXML.append("</ToDoListStat>\n");
								break;

							default:
								// letters from 'A' on select a pick list entry
								pickListOff = todoStatarr[i] - 64;
								if (pickListOff > 0) {
									xmlListOff = 0;
									todoValues = (String) todoListMap
											.get(String.valueOf(i + 1));
									// Each pass finds the next "<PickList>" from just past the
									// previous match, and the increment moves past its '<'. The
									// later offset of +9 therefore lands right after the
									// 10-character opening tag. For example, a match at 40 becomes
									// 41, and the value starts at 50.
									for (int k = 0; k < pickListOff; k++) {
										if (todoValues != null)
											xmlListOff = todoValues.indexOf(
													"<PickList>", xmlListOff);
										xmlListOff++;
									}
									tempXML.append("<ToDoListStat>\n");
									tempXML.append(gen.writeValueOf(
											"ToDoIndex", String.valueOf(i + 1)));
									if (todoValues != null)
										tempXML.append(gen.writeValueOf(
												"Value",
												todoValues
														.substring(
																xmlListOff + 9,
																todoValues
																		.indexOf(
																				"</PickList>",
																				xmlListOff))));
									tempXML.append("</ToDoListStat>\n");
								}
								break;

							}

						}

					}
					tempXML.append("</ToDoListStats>\n");
					tempXML.append("</Status>");
					tempXML.append("</ToDoListInterface>");

				}

				// for todolist
				if (rs != null) {
					rs.close();
					rs = null;
				}
				count = 0;

				// exceptions

				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(16);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = con.createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}
				int exp = 0;
				while (rs != null && rs.next()) {
					count++;
					if (count == 1) {
						tempXML.append("<ExceptionInterface>");
						tempXML.append("<Status>");
						tempXML.append("<ExceptionStats>");
					}
					// Exception rows are grouped by ExceptionId, so they must arrive ordered by
					// it. Each change of id closes the previous ExceptionHistories and
					// ExceptionStat. An exp of 0 means no ExceptionStat is open yet.
					if (exp != rs.getInt("ExceptionId")) {
						if (exp == 0) {
							tempXML.append("<ExceptionStat>\n");
						} else {
							tempXML.append("</ExceptionHistories>\n");
							tempXML.append("</ExceptionStat>\n");
							tempXML.append("<ExceptionStat>\n");
						}
						exp = rs.getInt("ExceptionId");
						tempXML.append(gen.writeValueOf("ExceptionDefIndex",
								String.valueOf(rs.getInt("ExceptionId"))));
						tempXML.append("<ExceptionHistories>\n");
					}
					// Attempting to build the <ExceptionHistory> node.
					tempXML.append("<ExceptionHistory>\n");

					tempXML.append(gen.writeValueOf("ActionIndex",
							rs.getString("ActionId")));
					tempXML.append(gen.writeValueOf("ExcpSeqId",
							rs.getString("ExcpSeqId")));
					tempXML.append(gen.writeValueOf("ActivityName",
							rs.getString("ActivityName")));
					tempXML.append(gen.writeValueOf("UserName",
							rs.getString("UserName")));
					tempXML.append(gen.writeValueOf("ActionDateTime",
							rs.getString("ActionDateTime")));
					tempXML.append(gen.writeValueOf("ExceptionName",
							rs.getString("ExceptionName")));
					tempXML.append(gen.writeValueOf("ExceptionComments",
							rs.getString("ExceptionComments")));
					tempXML.append("</ExceptionHistory>\n");
				}
				// This closes the last group, which the loop leaves open.
				if (exp != 0) {
					tempXML.append("</ExceptionHistories>\n");
					tempXML.append("</ExceptionStat>\n");
				}
				if (count > 0) {
					tempXML.append("</ExceptionStats>");
					tempXML.append("</Status>");
					tempXML.append("</ExceptionInterface>");
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				count = 0;

				tempXML.append("</ExternalData>");

				// comments
				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(17);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = con.createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}
				String userName = null;
				String personalName = null;
				tempXML.append("<CommentData>");
				while (rs != null && rs.next()) {
					tempXML.append("<CommentInfo>");
					tempXML.append(gen.writeValueOf("Comment",
							rs.getString("Comments")));
					tempXML.append(gen.writeValueOf("CommentBy",
							rs.getString("CommentsBy")));
					userName = rs.getString("CommentsByName");
					// Names are looked up in the user cache by "userName#" plus the name. When no
					// entry is found, the personal name is written as null.
					WFUserInfo userInfo = (WFUserInfo) CachedObjectCollection
							.getReference()
							.getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache",
									"userName#" + userName).getData();
					if (userInfo != null) {
						personalName = userInfo.getPersonalName();
					} else {
						personalName = null;
					}
					tempXML.append(gen.writeValueOf("CommentByName", userName));
					tempXML.append(gen.writeValueOf("CommentByPersonalName",
							personalName));
					tempXML.append(gen.writeValueOf("CommentTo",
							rs.getString("CommentsTo")));
					userName = rs.getString("CommentsToName");
					userInfo = (WFUserInfo) CachedObjectCollection
							.getReference()
							.getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache",
									"userName#" + userName).getData();
					if (userInfo != null) {
						personalName = userInfo.getPersonalName();
					} else {
						personalName = null;
					}
					tempXML.append(gen.writeValueOf("CommentToName", userName));
					tempXML.append(gen.writeValueOf("CommentToPersonalName",
							personalName));
					tempXML.append(gen.writeValueOf("CommentType",
							rs.getString("CommentsType")));
					tempXML.append(gen.writeValueOf("CommentDateTime",
							rs.getString("ActionDateTime")));
					tempXML.append(gen.writeValueOf("ActivityName",
							rs.getString("ActivityName")));
					tempXML.append("</CommentInfo>");
				}
				tempXML.append("</CommentData>");
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (cursorResultSet != null) {
					cursorResultSet.close();
					cursorResultSet = null;
				}

				if (statement != null) {
					statement.close();
					statement = null;
				}

				// This commit ends the transaction that kept the dbType 3 cursors open. It is
				// skipped under synchronous routing, as above.
				if (dbType == 3 && !synchRouteflag) {
					con.commit();
					con.setAutoCommit(true);
				}
				// Attributes come from the target cabinet connection for archive searches and from
				// the current one otherwise. UserDefVarFlag takes precedence over PDAFlag.
				if (userDefVarFlag) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFSUtil.fetchAttributesExt(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false, false, sessionID, userId,
								debugFlag));
					} else {
						tempXML.append(WFSUtil.fetchAttributesExt(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false, false, sessionID, userId, debugFlag));
					}

				} else if (pdaFlag) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFPDAUtil.fetchAttributes(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false));
					} else {
						tempXML.append(WFPDAUtil.fetchAttributes(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false));
					}
				} else {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFSUtil.fetchAttributes(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false, false, sessionID, userId,
								debugFlag));
					} else {
						tempXML.append(WFSUtil.fetchAttributes(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false, false, sessionID, userId, debugFlag));
					}

				}

				tempXML.append("</WorkitemData>");
				wiXML.append(tempXML);
				if (reminder) {
					String reminderFound = WFSUtil.getReminderDetails(con,
							engine, userIndex);
					wiXML.append("<ReminderFlag>" + reminderFound
							+ "</ReminderFlag>");

				}
			}

			// Done: Preparing final output XML
			outputXML = new StringBuffer(500);

			// Only codes 0, 16 and 300 produce normal output. Any other code is thrown as a
			// WFSException from the finally block.
			if (mainCode == 0 || mainCode == 16
					|| mainCode == 300) {
				outputXML.append(gen.createOutputFile("WFGetWorkitemDataExt"));

				outputXML.append("<Exception>\n<MainCode>" + mainCode
						+ "</MainCode>\n<Subject>"
						+ WFSErrorMsg.getMessage(mainCode) + "</Subject>\n"
						+ "</Exception>\n");
				outputXML.append("<UserDefVarFlag>"
						+ (userDefVarFlag ? "Y" : "N") + "</UserDefVarFlag>\n");
				outputXML.append(wiXML);
				outputXML.append("<LockResult>" + lockFlag + "</LockResult>");

				outputXML.append("<CacheTime>");
				// The cache time is the process's last-modified time, formatted in the US locale
				// so the digits and layout are fixed.
				outputXML.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.US).format(CachedObjectCollection.getReference()
						.getProcessLastModifiedTime(con, engine, processDefId)));
				outputXML.append("</CacheTime>");

				outputXML
						.append(gen.closeOutputFile("WFGetWorkitemDataExt"));
			}

			if (mainCode != 0) {
				subject = WFSErrorMsg.getMessage(mainCode);
				// For 810 the description is replaced with the message for sub-code 957.
				if (mainCode == 810) {
					subCode = 957;
					descr = WFSErrorMsg.getMessage(subCode);
				}
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// A driver error code of 0 with SQL state 08S01 is described from JTSSQLError, with
			// the state appended. Other zero-code errors leave descr unset.
			if ((e.getErrorCode()) == 0) {
				if (((e.getSQLState()).equalsIgnoreCase("08S01"))) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (WFSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} finally { // closing objects
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception E) {
			}

			try {
				if (cursorResultSet != null) {
					cursorResultSet.close();
					cursorResultSet = null;
				}
			} catch (Exception E) {
			}

			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception E) {
			}

			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception E) {
			}
			if (pstmtArray != null) {
				for (int i = 0; i < pstmtArray.length; i++) {
					try {
						if (pstmtArray[i] != null) {
							pstmtArray[i].close();
							pstmtArray[i] = null;
						}
					} catch (Exception ex) {
					}
				}
			}
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception E) {
			}
			// The throw comes after all statements are closed, so a failed request still releases
			// them.
			if (mainCode != 0 && mainCode != 16
					&& mainCode != 300) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
			// The target cabinet connection is opened only for archive searches and is closed here
			// after the statements. If that close fails, a general error string is returned
			// instead of the output.
			if (tarConn != null) {
				try {
					tarConn.close();
					tarConn = null;
				} catch (Exception e) {
					WFSUtil.printOut(engine, "[Exception occurred "
							+ "while trying to close the Connection "
							+ "for Target Cabinet :::" + " " + e);
					String errorString = WFSUtil.generalError(option, engine,
							gen, mainCode, subCode, errType, subject, descr);
					return errorString;

				}

			}
			if (tarConn != null) {
				try {
					tarConn.close();
					tarConn = null;
				} catch (Exception e) {
					WFSUtil.printOut(engine, "[Exception occurred "
							+ "while trying to close the Connection "
							+ "for Target Cabinet :::" + " " + e);
					String errorString = WFSUtil.generalError(option, engine,
							gen, mainCode, subCode, errType, subject, descr);
					return errorString;

				}

			}
		}		
		return outputXML.toString();
	}

	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		// The & is replaced first, so the ampersands in the entities added after it are not
		// escaped twice. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are,
		// so the result is only for element text. A null input returns null.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

}
