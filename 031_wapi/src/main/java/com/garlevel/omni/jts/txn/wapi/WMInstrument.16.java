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
import java.util.HashMap;
import java.util.Iterator;

public class WMInstrument extends NGOServerInterface {

	/**
	 * Archives or clears the audit-trail document rows of one workitem, depending on SucessFlag.
	 * On any failure it throws WFSException from the finally block, so it returns XML only on
	 * success.
	 */
	public String WFCompleteWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		StringBuffer query = new StringBuffer(500);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		String errorType = "TEMPORARY";
		int CSSesId = 0;
		int dbType;
		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engineName = parser.getValueOf("EngineName");
			String csName = parser.getValueOf("CSName");
			String procInstId = parser.getValueOf("ProcessInstanceId", "", false);
			String flag = parser.getValueOf("SucessFlag", "", false);
			int workitemId = parser.getIntOf("WorkitemId", 0, false);

			dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			// Only sessions of type 'P' may call this; any other session ends with main code 11
			// and no database change.
			if (participant == null || participant.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				String userId = participant.getid();
				String userName = participant.getname();

				// Autocommit is turned off so that the archive insert and the delete below commit
				// or roll back together.
				if (con.getAutoCommit()){
					con.setAutoCommit(false);
				}
				// CSSesId stays 0 when CSName is blank or has no type 'C' row; the reply still
				// carries that 0.
				if (csName != null && !csName.trim().equals("")){
					query.setLength(0);
					query.append ("Select SessionID from PSRegisterationTable where Type = 'C' " +
							"AND PSName = ?");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, csName.trim(), stmt, dbType);
					stmt.execute();
					rs = stmt.getResultSet();
					if (rs != null && rs.next()){
						CSSesId = rs.getInt(1);
					}
					if (rs != null){
						rs.close();
					}
					if (stmt != null){
						stmt.close();
						stmt = null;
					}
				}
				// SucessFlag defaults to "", which matches neither "T" nor "E" and so takes the
				// final branch.
				if(flag.equalsIgnoreCase("T")){
					query.setLength(0);
					query.append("Insert into WFAuditTrailDocHistory "
							+ "(ProcessDefId , ProcessInstanceId , WorkitemId , ActivityId, DocId , ParentFolderIndex , VolId ,Status ) "
							+ "Select  ProcessDefId , ProcessInstanceId , WorkitemId , ActivityId, DocId , ParentFolderIndex , VolId , 'S' "
							+ "from WFAuditTrailDocTable where ProcessInstanceId = ? and  WorkitemId = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
					stmt.setInt(2, workitemId);
					int cnt = stmt.executeUpdate();
					stmt.close();
					// When nothing was copied, nothing is deleted and the call reports main code
					// 400.
					if(cnt > 0){
						query.setLength(0);
						query.append("Delete " +"From "+"WFAuditTrailDocTable where "
								+"ProcessInstanceId = ? and "+"WorkitemId"+" = ? ");
						stmt = con.prepareStatement(query.toString());
						WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
						stmt.setInt(2, workitemId);
						int delCnt = stmt.executeUpdate();
						// commit only when every archived row was also removed
						if(delCnt == cnt)
						{
							if(!con.getAutoCommit())
							{
								con.commit();
								// Autocommit is restored after the commit so the rollback in
								// finally has nothing left to undo.
								con.setAutoCommit(true);
							}
						}
						else
						{
							if(!con.getAutoCommit()){
								con.rollback();
								con.setAutoCommit(true);
								mainCode = 400;
							}
						}
					}
					else{
						if(!con.getAutoCommit()){
							con.rollback();
							con.setAutoCommit(true);
							mainCode = 400;
						}
					}
					// When cnt is 0 this statement was already closed above; JDBC treats a second
					// close as a no-op.
					stmt.close();
					stmt = null;
				} else if (flag.equalsIgnoreCase("E")) {
					query.setLength(0);
					query.append(" Delete from WFAuditTrailDocTable "
							+ "where ProcessInstanceId = ? " + "and  "
							+ "WorkitemId" + " = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
					stmt.setInt(2, workitemId);
					int cnt = stmt.executeUpdate();
					// With no matching rows nothing is committed here, and the rollback in finally
					// then ends the transaction.
					if (cnt > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
					}
					stmt.close();
					stmt = null;
				} else {
					// Any flag other than T or E sets Status to "F" and clears LockedBy for the
					// workitem.
					query.setLength(0);
					query.append("Update WFAuditTrailDocTable " + " Set "
							+ "Status" + " = ?  ," + " LockedBy = NULL " + " where "
							+ "ProcessInstanceId" + " = ? and " + "WorkitemId"
							+ " = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, "F", stmt, dbType);
					WFSUtil.DB_SetString(2, procInstId, stmt, dbType);
					stmt.setInt(3, workitemId);
					int cnt = stmt.executeUpdate();
					if (cnt > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
					}
					stmt.close();
					stmt = null;
				}
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.createOutputFile("WFCompleteWorkitemforArchiveAudit"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String
						.valueOf(CSSesId)));
				outputXML.append(gen
						.closeOutputFile("WFCompleteWorkitemforArchiveAudit"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			// An error code of 0 with any SQL state other than 08S01 leaves subMessage null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else {
				subMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (WFSException e) {
			// Every WFSException from the calls above is reported as main code 18, and its own
			// codes are dropped.
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} finally {
			try {
				// This rolls back any work still uncommitted, for example after an exception
				// between statements. Paths that committed have already set autocommit back to
				// true and skip it.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception e1) {
			}

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				;
			}

			// Throwing here is the single exit for every error, including a rejected session.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType,
						mainMessage, subMessage);
			}
		}

		// This is reached only when mainCode is 0, so outputXML has been built.
		return outputXML.toString();
	}

	/**
	 * Adds one row to WFAuditTrailDocTable for a document of a workitem.
	 */
	public String WFPopulateAuditTrailList(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement stmt = null;
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		String errorType = "TEMPORARY";
		int dbType;
		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engineName = parser.getValueOf("EngineName");
			int processDefId = parser.getIntOf(
					"ProcessDefId", 0, false);
			String processInstanceId = parser.getValueOf(
					"ProcessInstanceId", "", false);
			int workitemId = parser.getIntOf("WorkitemId", 0,
					false);
			int activityId = parser.getIntOf("ActivityId", 0,
					false);
			int docId = parser.getIntOf("DocId", 0, false);
			int parentFolderIndex = parser.getIntOf("ParentFolderIndex", 0,
					false);
			// The request tag names are read exactly as spelled here, so callers must send the
			// same spellings.
			int voulmeIndex = parser.getIntOf("VoulmeIndex", 0, false);
			String appServerIP = parser.getValueOf("AppServerIP");
			int appServerPort = parser.getIntOf("AppSeverPort", 0, false);
			String appServerType = parser.getValueOf("AppServerType");
			String dmsEngineName = parser.getValueOf("dmsEngineName");

			dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			// Unlike the archive call, this one accepts only sessions of type 'U'.
			if (participant == null || participant.gettype() != 'U') {
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				StringBuffer query = new StringBuffer(500);
				// The insert has no column list, so the 11 parameters and the two fixed trailing
				// values must match the table's column order.
				query.append("Insert into " + "WFAuditTrailDocTable" + " values "
						+ "( ?,?,?,?,?,?,?,?,?,?,?,N'N',NULL)");
				stmt = con.prepareStatement(query.toString());
				stmt.setInt(1, processDefId);
				WFSUtil.DB_SetString(2, processInstanceId, stmt, dbType);
				stmt.setInt(3, workitemId);
				stmt.setInt(4, activityId);
				stmt.setInt(5, docId);
				stmt.setInt(6, parentFolderIndex);
				stmt.setInt(7, voulmeIndex);
				WFSUtil.DB_SetString(8, appServerIP, stmt, dbType);
				stmt.setInt(9, appServerPort);
				WFSUtil.DB_SetString(10, appServerType, stmt, dbType);
				WFSUtil.DB_SetString(11, dmsEngineName, stmt, dbType);
				// Autocommit is left as the connection had it, so this insert is not committed
				// here.
				stmt.executeUpdate();
				stmt.close();
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.createOutputFile("WFPopulateAuditTrailList"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen
						.closeOutputFile("WFPopulateAuditTrailList"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else {
				subMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType,
						mainMessage, subMessage);
			}
		}

		return outputXML.toString();
	}

	/**
	 * Builds a Data element with one QueueData element per map value.
	 */
	private String aliasXmlFun(HashMap listData) {
		String queueStatHVE = "";
		String listColName = "";
		String listColValue = "";
		String callingTag = "";
		StringBuffer queueStatXML = new StringBuffer();
		XMLGenerator statGen = new XMLGenerator();
		callingTag = "Data";

		String key = "";
		int idx;

		// HashMap gives no fixed order, so the QueueData elements can come out in any order.
		Iterator iter = listData.keySet().iterator();
		queueStatXML.append("<" + callingTag + ">");
		while (iter.hasNext()) {
			// each value has the form "name:value"
			key = (String) listData.get((String) iter.next());
			// A value without ':' makes idx -1, and the substring call then throws
			// StringIndexOutOfBoundsException.
			idx = key.indexOf(":");
			queueStatXML.append("<QueueData>");
			// Only the first ':' splits the value, so "a:b:c" yields name "a" and value "b:c".
			listColName = key.substring(0, idx);

			queueStatXML.append(statGen.writeValueOf("Name", listColName
					.trim()));
			listColValue = key.substring(idx + 1, key.length());
			listColValue = listColValue.trim();

			// A value of "null" in any letter case leaves out the Value element but still writes
			// Name.
			if (!listColValue.equalsIgnoreCase("null")) {
				queueStatXML.append(statGen.writeValueOf("Value",
						listColValue));
			}
			queueStatXML.append("</QueueData>");
		}
		queueStatXML.append("</" + callingTag + ">");
		queueStatHVE = queueStatXML.toString();
		return queueStatHVE;
	}

}
