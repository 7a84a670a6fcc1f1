package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class WMWorkitem extends NGOServerInterface {
	/**
	 * Builds the WMFetchInstrumentList response for one page of a queue. The sessionID, the paging
	 * keys (LastWorkItem, LastValue, LastProcessInstance) and the filter are handed to the
	 * WFFetchWorkList procedure. dbType 3 is delegated entirely to WFFetchWorkItems1. Any failure
	 * is raised as WFSException instead of being returned.
	 */
	public String WFFetchWorkItems(Connection targetConnection, XMLParser inputCabinetXMLParser, XMLGenerator xmlGenerator) throws JTSException, WFSException {
		StringBuffer outputXMLBuffer = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet result = null;
		int mainCode = 0;
		int subCode = 0;
		int loopCount = 0;
		int retrievedCount = 0;
		int workItemCount = 0;
		int noOfFields = 0;
		String mainErrorMessage = null;
		String subErrorMessage = null;
		String typeOfError = "TEMPORARY";
		int sessionID = 0;
		int dbType = 0;
		StringBuffer WorkInstruments = null;
		try {
			{
				sessionID = inputCabinetXMLParser.getIntOf("SessionId", 0, false);
				String cabinetName = inputCabinetXMLParser.getValueOf("EngineName");
				dbType = ServerProperty.getReference().getDBType(cabinetName);
				if (dbType == 3) {
					outputXMLBuffer = new StringBuffer(WFFetchWorkItems1(targetConnection, inputCabinetXMLParser, xmlGenerator));
					return outputXMLBuffer.toString();
				}
				int queueId = inputCabinetXMLParser.getIntOf("QueueId", 0, true);
				int subQueueId = inputCabinetXMLParser.getIntOf("OrderBy", 1, true);
				short batchSize = ServerProperty.getReference().getBatchSize();
				int noOfRecordsToFetch = inputCabinetXMLParser.getIntOf("NoOfRecordsToFetch", batchSize, true);
				// Requests of zero, negative or above the server batch size fall back to the batch
				// size. With a batch size of 100, both 0 and 500 become 100.
				if (noOfRecordsToFetch > batchSize || noOfRecordsToFetch <= 0) {
					noOfRecordsToFetch = batchSize;
				}
				int lastWorkItem = inputCabinetXMLParser.getIntOf("LastWorkItem", 0, true);
				String lastValue = inputCabinetXMLParser.getValueOf("LastValue", "", true);
				String lastProcessInstanceID = inputCabinetXMLParser.getValueOf("LastProcessInstance", "", true);
				String sortOrder = inputCabinetXMLParser.getValueOf("SortOrder", "A", true);
				String dataFlag = inputCabinetXMLParser.getValueOf("DataFlag", "N", true);
				String statusFlag = inputCabinetXMLParser.getValueOf("FetchLockedFlag", "N", true);
				String isTotalCountRequired = inputCabinetXMLParser.getValueOf("ReturnCountFlag", "N", true);
				if (dbType == 1) {
					cstmt = targetConnection.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				} else if (dbType == 2) {
					cstmt = targetConnection.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				}
				cstmt.setInt(1, sessionID);
				cstmt.setInt(2, queueId);
				cstmt.setString(3, sortOrder);
				cstmt.setInt(4, subQueueId);
				cstmt.setInt(5, noOfRecordsToFetch);
				cstmt.setInt(6, lastWorkItem);
				cstmt.setString(7, dataFlag);
				cstmt.setString(8, statusFlag);
				if (lastProcessInstanceID.equals("")) {
					// An empty LastProcessInstance is sent as SQL NULL (java.sql.Types 12 is
					// VARCHAR), not as an empty string.
					cstmt.setNull(9, 12);
				} else {
					cstmt.setString(9, lastProcessInstanceID);
				}
				if (lastValue.equals("")) {
					cstmt.setNull(10, 12);
				} else {
					cstmt.setString(10, lastValue);
				}
				String filterString = WFSUtil.getFilter(inputCabinetXMLParser, targetConnection, dbType);
				cstmt.setString(11, filterString);
				// Any ReturnCountFlag value not starting with "N" sends 2.
				if (isTotalCountRequired.startsWith("N")) {
					cstmt.setInt(12, 0);
				} else {
					cstmt.setInt(12, 2);
				}
				if (dbType == 2) {
					cstmt.registerOutParameter(13, 4);
					cstmt.registerOutParameter(14, 4);
					cstmt.registerOutParameter(15, 4);
					// Out parameter 16 is read back below as a ResultSet; 13 to 15 are integers.
					cstmt.registerOutParameter(16, -10);
				}
				cstmt.execute();
				if (dbType == 1) {
					result = cstmt.getResultSet();
				}
				// Reads as (dbType 1 with a status row) or dbType 2. dbType 2 always takes the
				// first branch, because its status comes back through out parameters.
				if ((dbType == 1) && ((result != null) && (result.next())) || dbType == 2) {
					if (dbType == 2) {
						mainCode = cstmt.getInt(13);
						subCode = cstmt.getInt(14);
						workItemCount = cstmt.getInt(15);
					} else {
						mainCode = result.getInt("MainCode");
						workItemCount = result.getInt("ReturnCount");
						result.close();
						result = null;
					}
				} else {
					if (result != null) {
						result.close();
						result = null;
					}
					// dbType 1 returned no status row, so the call is treated as failed with
					// 400/825 and no list is read.
					mainCode = 400;
					subCode = 825;
					workItemCount = 0;
				}
				ResultSetMetaData rsMetaData = null;
				if (mainCode == 0) {
					// For dbType 1 the status row is the first result set and the work list is the
					// next one. dbType 2 returns the list through out parameter 16.
					if (dbType == 1 && cstmt.getMoreResults()) {
						result = cstmt.getResultSet();
					} else if (dbType == 2) {
						result = (ResultSet) cstmt.getObject(16);
					}
					if (dataFlag.startsWith("Y")) {
						rsMetaData = result.getMetaData();
						noOfFields = rsMetaData.getColumnCount();
					}
					WorkInstruments = new StringBuffer();
					// The loop stops at noOfRecordsToFetch even if the result set holds more rows.
					while (loopCount < noOfRecordsToFetch && result.next()) {
						WorkInstruments.append("<Instrument>\n");
						WorkInstruments.append(xmlGenerator.writeValueOf("ProcessInstanceId", result.getString(1)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkItemName", result.getString(2)));
						WorkInstruments.append(xmlGenerator.writeValueOf("RouteId", result.getString(3)));
						WorkInstruments.append(xmlGenerator.writeValueOf("RouteName", result.getString(4)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkStageId", result.getString(5)));
						WorkInstruments.append(xmlGenerator.writeValueOf("ActivityName", result.getString(6)));
						WorkInstruments.append(xmlGenerator.writeValueOf("PriorityLevel", result.getString(7)));
						WorkInstruments.append(xmlGenerator.writeValueOf("InstrumentStatus", result.getString(8)));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockStatus", result.getString(9)));
						String lockedByUserName = result.getString(10);
						// User names are looked up in the user cache with the key "userName#" plus
						// the name. When no user is found, the personal-name element is written
						// with a null value.
						WFUserInfo lockedByUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByUserName).getData();
						String lockedByUserPersonalName = null;
						if (lockedByUserInfo != null) {
							lockedByUserPersonalName = lockedByUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedByUserName", lockedByUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedByPersonalName", lockedByUserPersonalName));
						WorkInstruments.append(xmlGenerator.writeValueOf("ExpiryDateTime", result.getString(11)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CreatedByUserName", result.getString(12)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CreationDateTime", result.getString(13)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkitemState", result.getString(14)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CheckListCompleteFlag", result.getString(15)));
						WorkInstruments.append(xmlGenerator.writeValueOf("EntryDateTime", result.getString(16)));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedTime", result.getString(17)));
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroductionDateTime", result.getString(18)));
						String introducedByUserName = result.getString(19);
						WFUserInfo introducedByUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + introducedByUserName).getData();
						String introducedByPersonalName = null;
						if (introducedByUserInfo != null) {
							introducedByPersonalName = introducedByUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroducedBy", introducedByUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroducedByPersonalName", introducedByPersonalName));
						String assignedToUserName = result.getString(20);
						WFUserInfo assignedToUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + assignedToUserName).getData();
						String assignedToPersonalName = null;
						if (assignedToUserInfo != null) {
							assignedToPersonalName = assignedToUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignedTo", assignedToUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignedToPersonalName", assignedToPersonalName));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkItemId", result.getString(21)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueName", result.getString(22)));
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignmentType", result.getString(23)));
						WorkInstruments.append(xmlGenerator.writeValueOf("ProcessInstanceState", result.getString(24)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueType", result.getString(25)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Status", result.getString(26)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueId", result.getString(27)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Turnaroundtime", result.getString(28)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Referredby", result.getString(29)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Referredto", result.getString(30)));
						WorkInstruments.append("<Data>\n");
						// Columns 1 to 30 are fixed workitem fields. Any columns past 30 are sent
						// as Name/Value QueueData pairs, e.g. 34 columns give 4 pairs. noOfFields
						// stays 0 unless DataFlag starts with "Y", so the loop then never runs.
						for (int i = 0; i < noOfFields - 30; i++) {
							WorkInstruments.append("<QueueData>\n");
							WorkInstruments.append(xmlGenerator.writeValueOf("Name", rsMetaData.getColumnLabel(31 + i)));
							WorkInstruments.append(xmlGenerator.writeValueOf("Value", result.getString(31 + i)));
							WorkInstruments.append("\n</QueueData>\n");
						}
						WorkInstruments.append("</Data>\n");
						WorkInstruments.append("</Instrument>\n");
						retrievedCount++;
						loopCount++;
					}
					// One extra row is read past the page only to detect more data. When it
					// exists, Count ends up one above RetrievedCount (10 shown, 11 counted), which
					// tells the caller another page is available.
					if (result.next()) {
						loopCount++;
					}
					if (result != null) {
						result.close();
					}
					result = null;
					if (retrievedCount > 0) {
						WorkInstruments.insert(0, "<Instruments>\n");
						WorkInstruments.append("</Instruments>\n");
					} else {
						// An empty page is reported as error 18. The finally block then throws, so
						// the counts appended below never reach the caller.
						mainCode = 18;
						subCode = 0;
						mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
						subErrorMessage = WFSErrorMsg.getMessage(subCode);
						typeOfError = "TEMPORARY";
					}
					WorkInstruments.append(xmlGenerator.writeValueOf("RetrievedCount", String.valueOf(retrievedCount)));
					WorkInstruments.append(xmlGenerator.writeValueOf("Count", String.valueOf(loopCount)));
					WorkInstruments.append(xmlGenerator.writeValueOf("WorkitemCount", String.valueOf(workItemCount)));
				}
				if (mainCode == 0) {
					outputXMLBuffer = new StringBuffer(500);
					outputXMLBuffer.append(xmlGenerator.createOutputFile("WMFetchInstrumentList"));
					outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXMLBuffer.append(WorkInstruments);
					outputXMLBuffer.append(xmlGenerator.closeOutputFile("WMFetchInstrumentList"));
				}
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "FATAL";
			// With error code 0, a message is set only for SQL state 08S01; any other state leaves
			// subErrorMessage null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01") == true) {
					subErrorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				subErrorMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = e.getTypeOfError();
			subErrorMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} finally {
			try {
				if (result != null) {
					result.close();
					result = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// Every catch branch and the empty-page case set a non-zero mainCode, so this throw
			// replaces the normal return. The early return for dbType 3 leaves mainCode at 0 and
			// is not affected.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, typeOfError, mainErrorMessage, subErrorMessage);
			}
		}
		return outputXMLBuffer.toString();
	}

	/**
	 * Runs six queries and returns the executed statements in this order: user preferences,
	 * process instance, workitem data, to-do values, exceptions and comments. The caller reads
	 * each statement's results and must close all six.
	 */
	private PreparedStatement[] WFGetWorkItemData(Connection targetConnection, int dbType, String ProcessInstanceID, int WorkItemID,
	        int processDefId, int activityId, int userId, String objectTypes, boolean isArchive) throws SQLException {
		PreparedStatement[] pstmt = new PreparedStatement[6];
		pstmt[0] = null;
		pstmt[1] = null;
		pstmt[2] = null;
		pstmt[3] = null;
		pstmt[4] = null;
		pstmt[5] = null;
		String tableName = "";
		String query = "";
		String objectId = "";
		String fullQuery = "";
		// Preferences are keyed by definition and activity, e.g. processDefId 5 and activityId 12
		// give "5@12".
		objectId = processDefId + "@" + activityId;
		String[] objectTypeValues = splitInList(objectTypes);
		StringBuffer placeHolders = new StringBuffer();
		// One placeholder per object type, so three types give "?, ?, ?".
		for (int i = 0; i < objectTypeValues.length; i++) {
			if (i > 0) {
				placeHolders.append(", ");
			}
			placeHolders.append("?");
		}
		fullQuery = " Select ObjectId, ObjectName, ObjectType, NotifyByEmail, Data From" + "\tUserPreferencesTable Where userId = " + userId
		        + " AND " + "ObjectName = " + WFSUtil.TO_STRING(objectId, true, dbType) + " AND" + " ObjectType in ( " + placeHolders
		        + " )";
		pstmt[0] = targetConnection.prepareStatement(fullQuery);
		for (int i = 0; i < objectTypeValues.length; i++) {
			pstmt[0].setString(i + 1, objectTypeValues[i]);
		}
		pstmt[0].execute();
		// The archive variant reads QueueHistoryTable and also needs WorkItemId. It selects NULL
		// for ExpectedProcessDelay so the column order matches the live query.
		if (!isArchive) {
			query = "SELECT CreatedByName, ExpectedProcessDelay, Introducedby, " 
							+ "IntroductionDatetime, ProcessInstanceState From"
		        + "\tProcessInstanceTable Where ProcessInstanceId = ?";
		} else {
			query = "SELECT CreatedByName, NULL AS ExpectedProcessDelay, Introducedby, "
					+ "IntroductionDatetime, ProcessInstanceState From QueueHistoryTable Where ProcessInstanceId = ? AND WorkItemId = ?";
		}
		pstmt[1] = targetConnection.prepareStatement(query);
		pstmt[1].setString(1, ProcessInstanceID);
		if (isArchive) {
			pstmt[1].setInt(2, WorkItemID);
		}
		pstmt[1].execute();
		if (!isArchive) {
			tableName = "QueueDataTable";
		} else {
			tableName = "QueueHistoryTable";
		}
		query = "SELECT ReferredByName, ReferredTo, CheckListCompleteFlag, HoldStatus, InstrumentStatus, ParentWorkItemID, "
				+ "ProcessInstanceId, SaveStage, "
				+ "Status, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_FLOAT1, VAR_FLOAT2, VAR_INT1, VAR_INT2, VAR_INT3, "
				+ "VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7,"
				+ "\tVAR_INT8, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, "
				+ "VAR_REC_5, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8 FROM "
				+ tableName + " WHERE ProcessInstanceId = ?" + " AND WorkItemId = ?";
		pstmt[2] = targetConnection.prepareStatement(query);
		pstmt[2].setString(1, ProcessInstanceID);
		pstmt[2].setInt(2, WorkItemID);
		pstmt[2].execute();
		query = "SELECT ToDoValue FROM"
		        + "\tToDoStatusView WHERE ProcessInstanceId = ?";
		pstmt[3] = targetConnection.prepareStatement(query);
		pstmt[3].setString(1, ProcessInstanceID);
		pstmt[3].execute();
		query = "SELECT ExceptionId, ExcpSeqId, ActionId, ActivityTable.ActivityName AS ActivityName, UserName, ActionDateTime, "
				+ "ExceptionName, ExceptionComments, FinalizationStatus FROM" + "\tExceptionTable, ActivityTable WHERE"
		        + "\tExceptionTable.ProcessDefId\t= ? AND"
		        + "\tActivityTable.ActivityId = ExceptionTable.activityId AND"
		        + "\tActivityTable.ProcessDefId = ExceptionTable.ProcessDefId AND ProcessInstanceId = ? ORDER BY exceptionid, excpseqid DESC";
		pstmt[4] = targetConnection.prepareStatement(query);
		pstmt[4].setInt(1, processDefId);
		pstmt[4].setString(2, ProcessInstanceID);
		pstmt[4].execute();
		query = "SELECT Comments, CommentsBy, CommentsByName, CommentsTo, CommentsToName, CommentsType, ActionDateTime FROM WFCommentsTable "
		        + "WHERE ProcessInstanceId = ? AND ActivityId = ? Order By CommentsId DESC";
		pstmt[5] = targetConnection.prepareStatement(query);
		pstmt[5].setString(1, ProcessInstanceID);
		pstmt[5].setInt(2, activityId);
		pstmt[5].execute();
		return pstmt;
	}

	/**
	 * Turns a comma list of SQL-style literals into plain values for binding. For example, "N'A',
	 * 'B''C' , D" becomes A, B'C and D. A null or empty list yields a single empty element, so the
	 * query still gets one placeholder.
	 */
	private static String[] splitInList(String list) {
		String[] items = (list == null ? "" : list).split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// The N prefix is dropped first so that the quote stripping below also applies to
			// N'...' items.
			if (item.length() >= 3 && (item.startsWith("N'") || item.startsWith("n'")) && item.endsWith("'")) {
				item = item.substring(1);
			}
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				// Doubled quotes inside a quoted item collapse to one, matching SQL literal
				// escaping.
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			items[i] = item;
		}
		return items;
	}

}
