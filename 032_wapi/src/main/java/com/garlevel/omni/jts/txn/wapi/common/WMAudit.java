/*
 * Handles two user work-audit requests chosen by Option: one inserts, updates or deletes rows of
 * userworkaudittable for each UserInfo element, and the other lists the auditors set for one user,
 * joined with process and activity names. Both first check the session with WFSUtil.WFCheckSession
 * and require a participant of type 'U', otherwise main code 11. Errors are recorded as mainCode,
 * subCode, subject and descr in the catch blocks and thrown as a WFSException from finally, so a
 * non-zero mainCode always leaves as an exception rather than a return value. The set path runs
 * all rows in one transaction that is committed after the loop and rolled back in finally if it is
 * still open.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WMAudit extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;
		// An unrecognised Option returns an error document with code 105 rather than throwing.
		if (option.equals("WFSetUserWorkAudit"))
			outputXml = WFSetUserWorkAudit(con, parser, gen);
		else if (option.equals("WFGetUserWorkAudit"))
			outputXml = WFGetUserWorkAudit(con, parser, gen);
		else
			outputXml = gen.writeError("WMAudit", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
		return outputXml;
	}

	/**
	 * A SQL failure on a single row is caught inside the loop and listed in FailedList, so the
	 * other rows still run and commit. The response then carries MainCode 0. Validation, parse and
	 * connection-level failures abort the whole call with a WFSException.
	 */
	public String WFSetUserWorkAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0, subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try {
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// 'I' is passed as the fallback value, so a request without Operation is treated as an
			// insert.
			char oper = parser.getCharOf("Operation", 'I', true);
			StringBuffer failedList = new StringBuffer("");
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int queueId = 0;
			// A missing session or a non-user participant skips all writes and ends in main code
			// 11.
			if (user == null || user.gettype() != 'U') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				// Turning auto-commit off groups every row into one transaction. The commit below
				// switches it back on, which is how finally tells success (no rollback) from an
				// early exit (rollback).
				if (con.getAutoCommit())
					con.setAutoCommit(false);
				int startindex = 0, endindex = 0;
				int noOfuser = parser.getNoOfFields("UserInfo");
				StringBuffer data = new StringBuffer(100);
				// Each pass searches from the previous element's end index, so UserInfo elements
				// are consumed in document order. With two elements, the first search starts at 0
				// and the second starts where the first ended.
				while (noOfuser-- > 0) {
					startindex = parser.getStartIndex("UserInfo", endindex, 0);
					endindex = parser.getEndIndex("UserInfo", startindex, 0);
					// A missing or empty field becomes 0. A non-numeric value throws
					// NumberFormatException, which ends the call with 400/802 and rolls back every
					// row written so far.
					int usrid = (parser.getValueOf("UserId", startindex, endindex).equals("")) ? 0
							: Integer.parseInt(parser.getValueOf("UserId", startindex, endindex));
					int auditorusrid = (parser.getValueOf("AuditorUserId", startindex, endindex).equals("")) ? 0
							: Integer.parseInt(parser.getValueOf("AuditorUserId", startindex, endindex));
					int percentage = (parser.getValueOf("PercentageAudit", startindex, endindex).equals("")) ? 0
							: Integer.parseInt(parser.getValueOf("PercentageAudit", startindex, endindex));
					int activityid = (parser.getValueOf("ActivityId", startindex, endindex).equals("")) ? 0
							: Integer.parseInt(parser.getValueOf("ActivityId", startindex, endindex));
					int processdefid = (parser.getValueOf("ProcessDefinitionId", startindex, endindex).equals("")) ? 0
							: Integer.parseInt(parser.getValueOf("ProcessDefinitionId", startindex, endindex));
					String activityName = (parser.getValueOf("ActivityName", startindex, endindex).equals("")) ? ""
							: parser.getValueOf("ActivityName", startindex, endindex);
					String auditeeUsrName = (parser.getValueOf("UserName", startindex, endindex).equals("")) ? ""
							: parser.getValueOf("UserName", startindex, endindex);
					String auditorUsrName = (parser.getValueOf("AuditorUserName", startindex, endindex).equals("")) ? ""
							: parser.getValueOf("AuditorUserName", startindex, endindex);
					// Only 'I' and 'U' need a positive user, auditor and percentage. Any other
					// Operation character falls to the delete branch, which accepts zeros.
					if (oper == 'I' || oper == 'U') {
						if (usrid > 0 && auditorusrid > 0 && percentage > 0) {
							switch (oper) {
							case 'I':
								try {
									pstmt = con.prepareStatement(
											" Insert into userworkaudittable ( Userindex,Auditoruserindex,Percentageaudit,AuditActivityId,ProcessDefId,WorkItemCount) values (?"
													+ " , ?, ?, ?, ? ,?)");
									pstmt.setInt(1, usrid);
									pstmt.setInt(2, auditorusrid);
									pstmt.setInt(3, percentage);
									pstmt.setInt(4, activityid);
									pstmt.setInt(5, processdefid);
									// WorkItemCount is filled with the string from
									// WFSUtil.generateRandomPattern(percentage, 36). An update
									// writes a fresh one too, so changing an entry replaces its
									// stored pattern.
									WFSUtil.DB_SetString(6, WFSUtil.generateRandomPattern(percentage, 36), pstmt,dbType);
									pstmt.executeUpdate();
									pstmt.close();
									// Admin-log action 124 marks an insert, 125 an update and 126
									// a delete. Insert and update log a fragment with the auditee
									// name, auditor id and name, and percentage, concatenated
									// without escaping.
									WFSUtil.genAdminLog(engine, con, 124, processdefid,activityid, activityName, user.getid(), user.getname(), usrid,"<AuditeeUserName>" + auditeeUsrName + "</AuditeeUserName><AuditorUserId>"+ auditorusrid + "</AuditorUserId><AuditorUserName>"+ auditorUsrName + "</AuditorUserName><AuditPercentage>"+ percentage + "</AuditPercentage>",null,null);
								} catch (SQLException e) {
									// The statement is closed here because the normal close is
									// skipped once executeUpdate throws. Unlike the update and
									// delete paths, this path does not call printErr.
									try {
										if (pstmt != null)
											pstmt.close();
									} catch (SQLException ignored) {
									}
									failedList.append("<UserInfo>\n");
									failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
									failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
									failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
									failedList.append("</UserInfo>\n");
								}
								break;
							case 'U':
								try {
									// The update matches on user, activity and process definition.
									// The row count from executeUpdate is ignored, so an update
									// that matches nothing is not listed as failed.
									pstmt = con.prepareStatement(
											" update userworkaudittable set "
													+ "Auditoruserindex= ?,Percentageaudit=? , Workitemcount=? where"
													+ "  Userindex = ? and AuditActivityId = ? and ProcessDefId=?");
									pstmt.setInt(1, auditorusrid);
									pstmt.setInt(2, percentage);
									WFSUtil.DB_SetString(3, WFSUtil.generateRandomPattern(percentage, 36), pstmt,dbType);
									pstmt.setInt(4, usrid);
									pstmt.setInt(5, activityid);
									pstmt.setInt(6, processdefid);
									pstmt.executeUpdate();
									pstmt.close();
									WFSUtil.genAdminLog(engine, con, 125, processdefid,activityid, activityName, user.getid(), user.getname(), usrid,"<AuditeeUserName>" + auditeeUsrName + "</AuditeeUserName><AuditorUserId>"+ auditorusrid + "</AuditorUserId><AuditorUserName>"+ auditorUsrName + "</AuditorUserName><AuditPercentage>"+ percentage + "</AuditPercentage>",null,null);
								} catch (SQLException e) {
									try {
										if (pstmt != null)
											pstmt.close();
									} catch (SQLException ignored) {
									}
									WFSUtil.printErr(engine, "", e);
									failedList.append("<UserInfo>\n");
									failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
									failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
									failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
									failedList.append("</UserInfo>\n");
								}
								break;
							}
						} else {
							// This break leaves the while loop, not the switch, so later UserInfo
							// elements are skipped. The commit below still runs for rows already
							// written, and finally then throws 400/811.
							mainCode = 400;
							subCode = 811;
							subject = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
							break;
						}
					} else {
						// Any operation other than insert or update deletes the audit entry
						try {
							// Deletion keys only on user, activity and process definition, so the
							// auditor and percentage values are not checked.
							pstmt = con.prepareStatement(
									" Delete from userworkaudittable where  Userindex = ? and AuditActivityId = ?"
											+ " and ProcessDefId=? ");
							pstmt.setInt(1, usrid);
							pstmt.setInt(2, activityid);
							pstmt.setInt(3, processdefid);
							pstmt.executeUpdate();
							pstmt.close();
							WFSUtil.genAdminLog(engine, con, 126, processdefid,activityid, activityName, user.getid(), user.getname(), usrid,auditeeUsrName,null,null);
						} catch (SQLException e) {
							try {
								if (pstmt != null)
									pstmt.close();
							} catch (SQLException ignored) {
							}
							WFSUtil.printErr(engine, "", e);
							// Delete failures are wrapped in FailedInfo, while insert and update
							// failures use UserInfo.
							failedList.append("<FailedInfo>\n");
							failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
							failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
							failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
							failedList.append("</FailedInfo>\n");
						}
					}
				}
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			// Without this guard, an error set inside the loop (code 400/811) would also build a
			// success document. FailedList is empty when every row succeeded.
			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFSetUserWorkAudit"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<FailedList>\n");
				outputXML.append(failedList);
				outputXML.append("</FailedList>\n");
				outputXML.append(gen.closeOutputFile("WFSetUserWorkAudit"));
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
					descr = sqlError.getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}

			else {
				descr = e.getMessage();
			}
		}

		catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}

		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		finally {
			// Auto-commit is still off only when control left before the commit, so this rolls
			// back partial work. Cleanup exceptions are ignored, so the WFSException below is
			// still thrown.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ignored) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Lists every audit entry for the requested UserId as a UserInfo element inside UserList.
	 * Nothing is written, so finally only closes the statement.
	 */
	public String WFGetUserWorkAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0, subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// UserId falls back to 0, which matches no real user index and so ends in main code
			// 18.
			int userindex = parser.getIntOf("UserId", 0, false);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			String exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int queueId = 0;
			if (user == null || user.gettype() != 'U') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {

				// userindex is an int, so only digits are concatenated into the SQL.
				// WFSUtil.getTableLockHintStr(dbType) is placed after each of the three tables. A
				// correlated subquery fetches the auditor's name from wfuserview.
				exeStr = " select distinct auditoruserindex, ( select username from wfuserview where wfuserview.userindex=auditoruserindex )"
						+ ",percentageaudit ,AuditActivityId, activitytable.activityname,userworkaudittable.Processdefid,Processname, versionno "
						+ "  from userworkaudittable " + WFSUtil.getTableLockHintStr(dbType) + ",processdeftable "
						+ WFSUtil.getTableLockHintStr(dbType) + ",activitytable " + WFSUtil.getTableLockHintStr(dbType) + " where"
						+ " userworkaudittable.userindex=" + userindex + "" + " and userworkaudittable.processdefid=processdeftable.processdefid "
						+ "\tand activitytable.activityid=userworkaudittable.AuditActivityId "
						+ " and activitytable.processdefid=userworkaudittable.processdefid "
						+ " and processdeftable.processdefid=activitytable.processdefid ";

				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				rs = pstmt.getResultSet();
				int tot = 0;
				tempXml.append("<UserList>");
				// Each result row becomes one UserInfo element with columns read by position, so
				// reordering the select list breaks this mapping.
				while (rs.next()) {
					tempXml.append("<UserInfo>");
					tempXml.append(gen.writeValueOf("AuditorUserId", String.valueOf(rs.getInt(1))));
					// String.valueOf turns a null name into the text "null". ProcessName and
					// Version at columns 7 and 8 are passed to writeValueOf unchanged.
					tempXml.append(gen.writeValueOf("AuditorUsername", String.valueOf(rs.getString(2))));
					tempXml.append(gen.writeValueOf("PercentageAudit", String.valueOf(rs.getInt(3))));
					tempXml.append(gen.writeValueOf("ActivityId", String.valueOf(rs.getInt(4))));
					tempXml.append(gen.writeValueOf("ActivityName", String.valueOf(rs.getString(5))));
					tempXml.append(gen.writeValueOf("ProcessDefinitionId", String.valueOf(rs.getInt(6))));
					tempXml.append(gen.writeValueOf("ProcessName", rs.getString(7)));
					tempXml.append(gen.writeValueOf("Version", rs.getString(8)));
					tempXml.append("</UserInfo>");
					tot++;
				}
				tempXml.append("</UserList>");
				// An empty result is reported as main code 18 through the exception in finally,
				// not as an empty UserList.
				if (tot == 0) {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFGetUserWorkAudit"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetUserWorkAudit"));
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
					descr = sqlError.getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}

			else {
				descr = e.getMessage();
			}
		}

		catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}

		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ignored) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}
}
