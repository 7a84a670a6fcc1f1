package com.garlevel.omni.jts.txn.wapi.common;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WFServicesData extends NGOServerInterface{
	/**
	 * Validates the session, runs the WFUpgradeCustomUploadTable procedure for TableName, and
	 * returns either a MainCode 0 output document or a general error document.
	 */
	private static String WFUpgradeCustomUploadTable(Connection con, XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;
		int subCode = 0;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		CallableStatement cstmt = null;
		StringBuilder outputXML = new StringBuilder();
		boolean commit = false;
		String cursorName = "";
		ResultSet rs = null;
		Statement stmt = null;
		try {
			engineName = parser.getValueOf("EngineName", "", false);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String tableName = parser.getValueOf("TableName", "", false);
			// UpgradeHistoryTable is passed to the procedure as given and defaults to "N" when
			// absent.
			String upgradeHistoryTable = parser.getValueOf("UpgradeHistoryTable", "N", true);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			if (participant != null) {
				// Auto-commit is switched off only if it was on, and commit records that this
				// method owns the transaction. A transaction the caller already opened is left for
				// the caller to commit.
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				int dbType = ServerProperty.getReference().getDBType(engineName);

				// When dbType is not 3, the procedure's result comes back through OUT parameters 3
				// (main code) and 4 (description).
				if (dbType != 3) {
					cstmt = con.prepareCall("{CALL WFUpgradeCustomUploadTable(?, ?, ?, ?)}");
					cstmt.setString(1, tableName);
					cstmt.setString(2, upgradeHistoryTable);
					cstmt.registerOutParameter(3, java.sql.Types.NUMERIC);
					cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
					cstmt.execute();

					mainCode = cstmt.getInt(3);
					descr = cstmt.getString(4);
				} else {
					cstmt.setString(1, tableName);
					cstmt.setString(2, upgradeHistoryTable);
					rs = cstmt.getResultSet();

					if (rs != null) {
						if (rs.next()) {
							if (dbType == 3) {
								// The result is read from the cursor named in the first column
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();

								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if (rs != null) {
									if (rs.next()) {
										mainCode = rs.getInt(1);
										descr = rs.getString(2);
									}
								}
							}
						}
					}
				}

				// A nonzero main code skips the commit, so the finally block rolls the work back.
				if (mainCode == 0) {
					// Commit the transactions...
					if (commit) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
							// Clearing commit here keeps the finally block from rolling back
							// committed work.
							commit = false;
						}
					}
					outputXML.append(gen.createOutputFile("WFUpgradeCustomUploadTable"));
					outputXML.append("<Exception>\n").append("<MainCode>").append(mainCode).append("</MainCode>\n")
							.append("</Exception>\n");
					outputXML.append(gen.closeOutputFile("WFUpgradeCustomUploadTable"));
				} else {
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
				}
			} else {
				// No participant for the session ID gives main code 11.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 15; // sql error
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exc.toString();
		} finally {
			try {
				// If commit is still set, the work was never committed, so it is rolled back and
				// auto-commit is restored. Errors are ignored so the statements still get closed.
				if (commit) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
						commit = false;
					}
				}
			} catch (Exception ex) {
			}

			if (cstmt != null) {
				try {
					cstmt.close();

					if (rs != null) {
						rs.close();
						rs = null;
					}

					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (Exception ex) {
				}
				cstmt = null;
			}
		}
		// Any nonzero main code, whether from the procedure, the session check or an exception,
		// returns the general error document instead of outputXML.
		if (mainCode != 0)
			return WFSUtil.generalError("WFUpgradeCustomUploadTable", engineName, gen, mainCode, subCode, errType,
					subject, descr);
		else {
			return outputXML.toString();
		}
	}
}
