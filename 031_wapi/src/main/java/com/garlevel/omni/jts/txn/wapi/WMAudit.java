/*
 * Handles two work-audit requests over a database connection: execute reads the Option field and
 * routes either to the setter, which inserts, updates or deletes userworkaudittable rows for each
 * UserInfo element, or to the getter, which lists one user's audit entries joined with process and
 * activity names. Both methods first check the session and accept only a participant whose type is
 * 'U'. Each failure is reduced to a main code, sub code, error type, subject and description,
 * which the finally block throws as a WFSException. On success both return an XML reply carrying
 * MainCode 0.
 */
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

public class WMAudit extends NGOServerInterface {

	/**
	 * The Option value is compared case-sensitively. A missing or unknown option becomes "" or
	 * falls through, and error 105 is written into the returned reply rather than thrown.
	 */
	public String execute(java.sql.Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String Option = parser.getValueOf("Option", "", false);
		String outputXml = null;

		if (Option.equals("WFSetUserWorkAudit"))
			outputXml = WFSetUserWorkAudit(con, parser, gen);
		else if (Option.equals("WFGetUserWorkAudit"))
			outputXml = WFGetUserWorkAudit(con, parser, gen);
		else
			outputXml = gen.writeError("WMAudit", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
		return outputXml;
	}

	/**
	 * Applies the Operation to every UserInfo element in one transaction. Rows that fail with an
	 * SQLException are reported in FailedList instead of aborting the batch.
	 */
	public String WFSetUserWorkAudit(java.sql.Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		// These error fields are read by the finally block, which throws when mainCode is no
		// longer 0.
		String errType = "TEMPORARY";
		try {
			String engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// Operation defaults to 'I', so a request without it inserts.
			char oper = parser.getCharOf("Operation", 'I', true);
			// Collects the failed rows. It is copied into the success reply, so partial failures
			// still return MainCode 0.
			StringBuffer failedList=new StringBuffer("");

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int queueId = 0;
			// A null participant or a type other than 'U' gives main code 11. Nothing is written
			// and the finally block throws.
			if (user == null || user.gettype() != 'U') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				// Manual commit mode lets every row commit together after the loop. If an
				// exception escapes first, the finally block rolls back.
				if (con.getAutoCommit() == true)
					con.setAutoCommit(false);

				// endindex carries over between iterations, so each search for UserInfo starts
				// where the previous element ended and the loop walks the elements in order.
				int startindex = 0, endindex = 0;
				int noOfuser = parser.getNoOfFields("UserInfo");
				StringBuffer inputXML = new StringBuffer(100);
				while (noOfuser-- > 0) {
					startindex = parser.getStartIndex("UserInfo", endindex, 0);
					endindex = parser.getEndIndex("UserInfo", startindex, 0);
					// An empty field becomes 0. A non-numeric value throws NumberFormatException,
					// which the outer handler maps to 400/802.
					int usrid = parser.getValueOf("UserId", startindex, endindex).equals("") ? 0 : Integer.parseInt(parser.getValueOf("UserId", startindex, endindex));
					int auditorusrid = parser.getValueOf("AuditorUserId", startindex, endindex).equals("") ? 0 : Integer.parseInt(parser.getValueOf("AuditorUserId", startindex, endindex));
					int percentage = parser.getValueOf("PercentageAudit", startindex, endindex).equals("") ? 0 : Integer.parseInt(parser.getValueOf("PercentageAudit", startindex, endindex));
					int activityid = parser.getValueOf("ActivityId", startindex, endindex).equals("") ? 0 : Integer.parseInt(parser.getValueOf("ActivityId", startindex, endindex));
					int processdefid = parser.getValueOf("ProcessDefinitionId", startindex, endindex).equals("") ? 0 : Integer.parseInt(parser.getValueOf("ProcessDefinitionId", startindex, endindex));		

					// Any operation other than insert ('I') or update ('U') deletes the audit entry
					if ((oper != 'I') && (oper != 'U')) {
						
						try {
							// A row is identified by user, activity and process definition.
							// Deleting a missing row affects nothing and is not reported.
							pstmt = con.prepareStatement(" Delete from userworkaudittable where  Userindex = ? and AuditActivityId = ? and ProcessDefId=? ");
							pstmt.setInt(1, usrid);
							pstmt.setInt(2, activityid);
							pstmt.setInt(3, processdefid);
							pstmt.executeUpdate();
							pstmt.close();
						} catch (SQLException e) {
							// A failed delete is logged and listed under a FailedInfo element,
							// then the loop moves to the next user.
							WFSUtil.printErr("", e);
							try { if (pstmt != null) pstmt.close(); } catch (SQLException ignored) { }
							failedList.append("<FailedInfo>\n");
							failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
							failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
							failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
							failedList.append("</FailedInfo>\n");
							continue;
						}				
					} else {
						// Insert and update need positive user, auditor and percentage values,
						// while activity and process ids may be 0. The break ends the loop, but
						// rows handled before it are still committed below and the 400/811 error
						// is thrown afterward.
						if (!((usrid > 0) && (auditorusrid > 0) && (percentage > 0))) {
							mainCode = 400;
							subCode = 811;
							subject = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
							break;
						} else {
							// Only 'I' and 'U' can reach this switch, because every other
							// operation took the delete branch.
							switch (oper) {

								case 'I' :
									try {
										pstmt = con.prepareStatement(" Insert into userworkaudittable ( Userindex,Auditoruserindex,Percentageaudit,AuditActivityId,ProcessDefId,WorkItemCount) values (? , ?, ?, ?, ? ,?)");
										pstmt.setInt(1, usrid);
										pstmt.setInt(2, auditorusrid);
										pstmt.setInt(3, percentage);
										pstmt.setInt(4, activityid);
										pstmt.setInt(5, processdefid);
										// WorkItemCount is filled with the string
										// WFSUtil.generateRandomPattern builds from the percentage
										// and 36. It is set through DB_SetString with the engine's
										// dbType.
										WFSUtil.DB_SetString(6, WFSUtil.generateRandomPattern(percentage, 36), pstmt, dbType);										
										pstmt.executeUpdate();
										pstmt.close();
									} catch (SQLException e) {
										try { if (pstmt != null) pstmt.close(); } catch (SQLException ignored) { }
										failedList.append("<UserInfo>\n");
										failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
										failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
										failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
										failedList.append("</UserInfo>\n");
										// Inside the switch, continue applies to the enclosing
										// while loop, so processing resumes with the next
										// UserInfo.
										continue;
									}
									break;

								case 'U' :
									try {
										// The update uses the same three-column key as the delete
										// and regenerates WorkItemCount from the new percentage.
										pstmt = con.prepareStatement(" update userworkaudittable set Auditoruserindex= ?,Percentageaudit=? , Workitemcount=? where  Userindex = ? and AuditActivityId = ? and ProcessDefId=?");													   
										pstmt.setInt(1, auditorusrid);
										pstmt.setInt(2, percentage);
										WFSUtil.DB_SetString(3, WFSUtil.generateRandomPattern(percentage, 36), pstmt, dbType);									
										pstmt.setInt(4, usrid);
										pstmt.setInt(5, activityid);
										pstmt.setInt(6, processdefid);
										pstmt.executeUpdate();
										pstmt.close();
									} catch (SQLException e) {
										try { if (pstmt != null) pstmt.close(); } catch (SQLException ignored) { }
										WFSUtil.printErr("", e);
										failedList.append("<UserInfo>\n");
										failedList.append(gen.writeValueOf("UserID", String.valueOf(usrid)));
										failedList.append(gen.writeValueOf("AuditorUserId", String.valueOf(auditorusrid)));
										failedList.append(gen.writeValueOf("ActivityId", String.valueOf(activityid)));
										failedList.append("</UserInfo>\n");
										continue;
									}
									break;
									}
								}
		
							}
						}	
				// The commit happens after the loop, even when a validation break set an error
				// code. Restoring auto-commit makes the finally block skip its rollback.
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}

			}

			// The success reply wraps the collected failures in FailedList. With no failures it is
			// just an empty FailedList element.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFSetUserWorkAudit"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<FailedList>\n");
				outputXML.append(failedList);
				outputXML.append("</FailedList>\n");
				outputXML.append(gen.closeOutputFile("WFSetUserWorkAudit"));
			}

		} catch (SQLException e) {
			// Database errors are FATAL with 15/801. The description is set only for a nonzero
			// vendor code, or for code 0 with SQL state 08S01. Otherwise it stays null.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else
				descr = e.getMessage();
		} catch (java.lang.NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			// The sub code is taken from the JTSException itself rather than fixed.
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			// Errors are caught as well, so the caller always receives a WFSException rather than
			// a raw Error.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				// The connection is still in manual mode only if something threw before the
				// commit. In that case the whole batch is undone and auto-commit is restored.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			} catch (Exception e) {
			}
			// Throwing from finally means the return below runs only when mainCode is 0, which is
			// when outputXML was built.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Returns every audit entry recorded for the requested UserId. Getting no rows is treated as
	 * an error.
	 */
	public String WFGetUserWorkAudit(java.sql.Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// UserId is read as an int and defaults to 0. It is concatenated into the query below
			// as a number.
			int userindex = parser.getIntOf("UserId", 0, false);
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

			 // The query joins the audit rows to processdeftable and activitytable on the process
			 // id and on the activity id. A correlated subquery fetches the auditor's name from
			 // wfuserview, and distinct removes duplicate joined rows.
			 exeStr = new StringBuffer().append(" select distinct auditoruserindex,"+
					 " ( select username from wfuserview where wfuserview.userindex=auditoruserindex )," +
					 "percentageaudit ,AuditActivityId," +
					 " activitytable.activityname,userworkaudittable.Processdefid," +
					 "Processname, versionno ").append("  from userworkaudittable,processdeftable,activitytable " +
							" where userworkaudittable.userindex=").append(userindex).append(" and userworkaudittable.processdefid=processdeftable.processdefid ").append("\tand activitytable.activityid=userworkaudittable.AuditActivityId ").append(" and activitytable.processdefid=userworkaudittable.processdefid ").append(" and processdeftable.processdefid=activitytable.processdefid ")
					.toString();
			
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				rs = pstmt.getResultSet();
				int tot = 0;
				tempXml.append("<UserList>");
				while (rs.next()) {
					tempXml.append("<UserInfo>");
					tempXml.append(gen.writeValueOf("AuditorUserId", String.valueOf(rs.getInt(1))));
					// String.valueOf turns a null username or activity name into the text "null".
					tempXml.append(gen.writeValueOf("AuditorUsername", String.valueOf(rs.getString(2))));
					tempXml.append(gen.writeValueOf("PercentageAudit", String.valueOf(rs.getInt(3))));					
					tempXml.append(gen.writeValueOf("ActivityId", String.valueOf(rs.getInt(4))));
					tempXml.append(gen.writeValueOf("ActivityName", String.valueOf(rs.getString(5))));		
					tempXml.append(gen.writeValueOf("ProcessDefinitionId", String.valueOf(rs.getInt(6))));		
					// The process name and version are passed as returned, without String.valueOf.
					tempXml.append(gen.writeValueOf("ProcessName", rs.getString(7)));
					tempXml.append(gen.writeValueOf("Version", rs.getString(8)));
					tempXml.append("</UserInfo>");
					tot++;
				}
				tempXml.append("</UserList>");
				// An empty result gives main code 18, so the caller gets a WFSException rather
				// than an empty UserList.
				if (tot == 0) {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			
			
			
			if (mainCode == 0) {

				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetUserWorkAudit"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetUserWorkAudit"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else
				descr = e.getMessage();
		} catch (java.lang.NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				// No transaction is opened here, so cleanup only closes the statement before any
				// error is thrown.
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			} catch (Exception e) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

}
