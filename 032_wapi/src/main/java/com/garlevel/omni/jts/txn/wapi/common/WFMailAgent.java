/*
 * Runs a mail queue service: execute reads the Option tag and sends the request to one of five
 * operations that add a mail row, fetch the next queued item through the WFGetMailQueueItem
 * database procedure, close an item as sent or failed, or read a stored attachment. Every
 * operation first validates the caller with WFSUtil.WFCheckSession, except an add request flagged
 * OmniService=Y. Each one returns an XML document with MainCode 0 on success and otherwise throws
 * WFSException from its finally block. Operations that turn auto-commit off commit only on their
 * success path, and their finally blocks roll back whatever is still open and restore auto-commit.
 * The success and fail operations change only a row whose mailStatus is L and whose lockedBy
 * matches the agent name.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import oracle.sql.CLOB;

/**
 * Keeps no fields, so each call works only on the connection, parser and generator it is given,
 * and calls share no state.
 */
public class WFMailAgent extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser xmlParserObj,
			XMLGenerator xmlGenObj) throws JTSException, WFSException {

		// To get the Option from the parsed XML
		String strOption = xmlParserObj.getValueOf("Option", "", false);
		String strOutputXML = null;

		// Based on the Option calling the corresponding methods
		if (strOption.equals("WFAddToMailQueue")) {
			strOutputXML = WFAddToMailQueue(con, xmlParserObj, xmlGenObj);
		}

		else if (strOption.equals("WFGetMailQueueItem")) {
			strOutputXML = WFGetMailQueueItem(con, xmlParserObj, xmlGenObj);
		}

		else if (strOption.equals("WFMailQueueItemSuccess")) {
			strOutputXML = WFMailQueueItemSuccess(con, xmlParserObj, xmlGenObj);
		}

		else if (strOption.equals("WFMailQueueItemFail")) {
			strOutputXML = WFMailQueueItemFail(con, xmlParserObj, xmlGenObj);
		}

		else if (strOption.equals("WFGetAttachmentContent")) {
			strOutputXML = WFGetAttachmentContent(con, xmlParserObj, xmlGenObj);
		}

		else {
			// An unknown or empty Option does not throw; it returns error XML built by writeError
			// with code 105.
			strOutputXML = xmlGenObj.writeError("WMWorkitem",
					105, 0,
					"TEMPORARY",
					WFSErrorMsg.getMessage(105), null);
		}
		return strOutputXML;
	}

	/**
	 * Inserts one queue row with mailStatus N and noOfTrials 0, then writes log entry 112 holding
	 * the sender, recipients and subject. Returns MainCode 0 XML; every failure leaves through the
	 * WFSException thrown in finally.
	 */
	public String WFAddToMailQueue(Connection con, XMLParser xmlParserObj,
			XMLGenerator xmlGenObj) throws JTSException, WFSException {

		StringBuffer sbOutputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int iMainCode = 0;
		int iSubCode = 0;
		String strErrorM = null;
		String strErrorD = null;
		String strErrType = "TEMPORARY";
		String strEngine = "";

		try {

			// SessionId is read even when OmniService is Y, but in that case it is never checked.
			int iSessionID = xmlParserObj.getIntOf("SessionId", 0, true);
			strEngine = xmlParserObj.getValueOf("EngineName");
			int iDBType = ServerProperty.getReference().getDBType(strEngine);
			char cOmniService = xmlParserObj.getCharOf("OmniService", 'N', true);
			WFParticipant objParticipant = null;

			// With OmniService=Y the session check is skipped and a fixed server participant with
			// id 0 is used, so the request needs no live session.
			if (cOmniService == 'Y')
				objParticipant = new WFParticipant(0,
						"INTERNAL_ROUTING_SERVER",
						'P', "SERVER", Locale
								.getDefault().toString());
			else
				objParticipant = WFSUtil.WFCheckSession(con, iSessionID);

			int iUser = 0;
			char cType = 0;

			// A null participant means the session check failed; the else branch sets main code 11
			// and nothing is written.
			if (objParticipant != null) {
				iUser = objParticipant.getid();
				cType = objParticipant.gettype();

				String strLoginUser = objParticipant.getname();

				String strMailFrom = xmlParserObj.getValueOf("MailFrom");
				String strMailTo = xmlParserObj.getValueOf("MailTo");
				String strMailCC = xmlParserObj.getValueOf("MailCC");
				String strMailBCC = xmlParserObj.getValueOf("MailBCC");
				String strMailSubject = xmlParserObj.getValueOf("MailSubject");
				String strMailMessage = xmlParserObj.getValueOf("MailMessage");
				String strContentType = xmlParserObj.getValueOf("ContentType");
				String strAttachments = xmlParserObj
						.getValueOf("AttachmentISIndex");
				String strAttachmentNames = xmlParserObj
						.getValueOf("AttachmentNames");
				String strAttachmentExts = xmlParserObj
						.getValueOf("AttachmentExts");
				int iPriority = xmlParserObj.getIntOf("Priority",
						1, true);
				String strComments = xmlParserObj.getValueOf("Comments");
				String strMailActionType = xmlParserObj
						.getValueOf("MailActionType");
				String strAgentName = xmlParserObj.getValueOf("AgentName");
				int iProcessDefId = xmlParserObj.getIntOf("ProcessDefId", 0,
						true);
				String strProcessInstanceId = xmlParserObj
						.getValueOf("ProcessInstanceId");
				int iWorkitemId = xmlParserObj.getIntOf("WorkitemId", 0, true);
				int iActivityId = xmlParserObj.getIntOf("ActivityId", 0, true);
				String strZipFlag = xmlParserObj
						.getValueOf("ZipFlag", "N", true);
				String sZipName = xmlParserObj.getValueOf("ZipName");
				int iMaxZipSize = xmlParserObj.getIntOf("MaxZipSize", 0, true);
				String strAlternateMessage = xmlParserObj
						.getValueOf("AlternateMessage");

				// A blank or missing AgentName falls back to the logged-in participant's name,
				// which is stored as insertedBy.
				if (strAgentName == null
						|| strAgentName.trim().equalsIgnoreCase(""))
					strAgentName = strLoginUser;

				// Plain HTML bodies are wrapped: ContentType "text/html" with message "a\nb" is
				// stored as "<html><body>a<br>b</body></html>". A body that already contains
				// </HTML> in any case is stored unchanged. A null ContentType or message raises a
				// NullPointerException here, which is reported as subcode 803.
				if (strContentType.toUpperCase().contains("HTML")
						&& !strMailMessage.toUpperCase().contains("</HTML>"))
					strMailMessage = "<html><body>"
							+ strMailMessage.replaceAll("\n", "<br>")
							+ "</body></html>";

				// The statement lists 25 columns but has 24 placeholders, because insertedTime
				// takes the database date expression from WFSUtil.getDate inline. From insertedBy
				// onward, each parameter index is therefore one less than its column position:
				// index 12 fills insertedBy, the thirteenth column.
				String strSQL = "INSERT INTO WFMailQueueTable "
						+ "(mailFrom, mailTo, mailCC, mailSubject, mailMessage, "
						+ "mailContentType, attachmentISINDEX, attachmentNames, mailPriority, "
						+ "mailStatus, statusComments, insertedTime, insertedBy, mailActionType, "
						+ "processDefId, processInstanceId, workitemId, activityId, attachmentExts, noOfTrials, ZipFlag, ZipName, MaxZipSize, AlternateMessage, mailBCC) values"
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + WFSUtil.getDate(iDBType)
						+ ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				// Parameters 1 to 24 below must follow the column order above exactly; adding a
				// column means adding both a placeholder and a shifted index.
				pstmt = con.prepareStatement(strSQL);

				WFSUtil.DB_SetString(1, strMailFrom, pstmt, iDBType);
				WFSUtil.DB_SetString(2, strMailTo, pstmt, iDBType);
				WFSUtil.DB_SetString(3, strMailCC, pstmt, iDBType);
				WFSUtil.DB_SetString(4, strMailSubject, pstmt, iDBType);
				// The body goes in as a character stream of known length rather than through
				// DB_SetString, so long messages fit a large text column.
				pstmt.setCharacterStream(5, new StringReader(strMailMessage),
						strMailMessage.length());
				WFSUtil.DB_SetString(6, strContentType, pstmt, iDBType);
				WFSUtil.DB_SetString(7, strAttachments, pstmt, iDBType);
				WFSUtil.DB_SetString(8, strAttachmentNames, pstmt, iDBType);
				pstmt.setInt(9, iPriority);
				// Status N marks a new, unlocked item.
				WFSUtil.DB_SetString(10, "N", pstmt, iDBType);
				WFSUtil.DB_SetString(11, strComments, pstmt, iDBType);
				WFSUtil.DB_SetString(12, strAgentName, pstmt, iDBType);
				WFSUtil.DB_SetString(13, strMailActionType, pstmt, iDBType);
				pstmt.setInt(14, iProcessDefId);
				WFSUtil.DB_SetString(15, strProcessInstanceId, pstmt, iDBType);
				pstmt.setInt(16, iWorkitemId);
				pstmt.setInt(17, iActivityId);
				WFSUtil.DB_SetString(18, strAttachmentExts, pstmt, iDBType);
				// The trial counter starts at 0; WFMailQueueItemFail increases it by one for each
				// failed send.
				pstmt.setInt(19, 0);
				WFSUtil.DB_SetString(20, strZipFlag, pstmt, iDBType);
				WFSUtil.DB_SetString(21, sZipName, pstmt, iDBType);
				pstmt.setInt(22, iMaxZipSize);
				// AlternateMessage is streamed like the main body. A null value fails on length()
				// and is reported as subcode 803.
				pstmt.setCharacterStream(23, new StringReader(
						strAlternateMessage), strAlternateMessage.length());

				WFSUtil.DB_SetString(24, strMailBCC, pstmt, iDBType);
				pstmt.execute();
				pstmt.close();
				pstmt = null;

				// Looks up the activity name only for the log entry; when no activity matches, the
				// log gets an empty name.
				pstmt = con
						.prepareStatement(" Select ActivityName from ActivityTable "
								+ " where ProcessDefId = ? and ActivityId = ? ");
				pstmt.setInt(1, iProcessDefId);
				pstmt.setInt(2, iActivityId);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				String strActivityName = "";
				if (rs.next()) {
					strActivityName = rs.getString(1);
				}
				// Closing the statement also closes the result set rs that it produced.
				pstmt.close();
				pstmt = null;

				// The log detail holds From, To, CC and Subject only; BCC and the body are left
				// out.
				StringBuffer sbMailDetails = new StringBuffer();
				sbMailDetails.append("<MailFrom>").append(strMailFrom).append(
						"</MailFrom>");
				sbMailDetails.append("<MailTo>").append(strMailTo).append(
						"</MailTo>");
				sbMailDetails.append("<MailCC>").append(strMailCC).append(
						"</MailCC>");
				sbMailDetails.append("<MailSubject>").append(strMailSubject)
						.append("</MailSubject>");

				// Log action 112 records the queued mail against the process instance, workitem
				// and activity passed in the request.
				WFSUtil.generateLog(strEngine, con, 112,
						strProcessInstanceId, iWorkitemId, iProcessDefId,
						iActivityId, strActivityName, 0, iUser, strLoginUser, 0,
						sbMailDetails.toString(), null, null, null, null, 1);
			}

			else {
				iMainCode = 11;
				iSubCode = 0;
				strErrorM = WFSErrorMsg.getMessage(iMainCode);
				strErrorD = WFSErrorMsg.getMessage(iSubCode);
				strErrType = "TEMPORARY";
			}

			// iMainCode is still 0 only when the participant was valid and both statements ran.
			if (iMainCode == 0) {
				sbOutputXML.append(xmlGenObj
						.createOutputFile("WFAddToMailQueue"));
				sbOutputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sbOutputXML.append(xmlGenObj
						.closeOutputFile("WFAddToMailQueue"));
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr(strEngine, "", sqle);
			iMainCode = 15;
			iSubCode = 801;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "FATAL";

			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sErrorObj = new JTSSQLError(sqle.getSQLState());
					strErrorD = sErrorObj.getMessage()
							+ "(SQL State : "
							+ sqle.getSQLState() + ")";
				}
			} else {
				strErrorD = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(strEngine, "", nfe);
			iMainCode = 400;
			iSubCode = 802;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = nfe.toString();
		} catch (java.lang.NullPointerException npe) {
			WFSUtil.printErr(strEngine, "", npe);
			iMainCode = 400;
			iSubCode = 803;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr(strEngine, "", jtse);
			iMainCode = 400;
			iSubCode = jtse.getErrorCode();
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			if (iMainCode != 0)
				throw new WFSException(iMainCode, iSubCode, strErrType,
						strErrorM, strErrorD);
		}
		return sbOutputXML.toString();
	}

	/**
	 * Calls WFGetMailQueueItem with the agent name, a trial limit and an optional SQL filter to
	 * get one TaskId, then reads that row and returns it as XML. TaskId 0, or a row that no longer
	 * exists, gives a normal response with MainCode 18 and no throw. The transaction is committed
	 * only after the row has been read; otherwise finally rolls back whatever the procedure
	 * changed.
	 */
	public String WFGetMailQueueItem(Connection con, XMLParser xmlParserObj,
			XMLGenerator xmlGenObj) throws JTSException, WFSException {

		StringBuffer sbOutputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		CallableStatement cstmt = null;
		int iMainCode = 0;
		int iSubCode = 0;
		String strErrorM = null;
		String strErrorD = null;
		String strErrType = "TEMPORARY";
		// Collects the mail item tags, which are added to the output only when the main code stays
		// 0.
		StringBuffer sbMailItem = new StringBuffer(100);

		// Stays 0 unless CSName matches a registered row; it is reported as CSSession in both the
		// 0 and the 18 responses.
		int iCSSession = 0;
		String strEngine = "";
		String sMailAgentFilter = "";
		ResultSet rs = null;
		java.sql.Statement stmt = null;

		try {

			int iSessionID = xmlParserObj.getIntOf("SessionId", 0, false);
			strEngine = xmlParserObj.getValueOf("EngineName");
			String strCSName = xmlParserObj.getValueOf("CSName");
			int iDBType = ServerProperty.getReference().getDBType(strEngine);

			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					iSessionID);
			java.sql.ResultSet psRs = null;

			if (objParticipant != null) {
				String strLoginUser = objParticipant.getname();

				String strAgentName = xmlParserObj.getValueOf("AgentName");
				if (strAgentName == null
						|| strAgentName.trim().equalsIgnoreCase(""))
					strAgentName = strLoginUser;

				int iMaxTrials = xmlParserObj.getIntOf("MaxTrials",
						Integer.MAX_VALUE, true);
				// The MailAgentFilter tag only switches filtering on; its own value is not used,
				// and the condition comes from the four Filter* tags.
				if (!xmlParserObj.getValueOf("MailAgentFilter", "", true)
						.equals("")) {
					String sFilterFieldName = xmlParserObj.getValueOf(
							"FilterFieldName", "", false);
					String sFilterOperator = xmlParserObj.getValueOf(
							"FilterOperator", "", false);
					String sFilterFieldValue = xmlParserObj.getValueOf(
							"FilterFieldValue", "", false).trim();
					int iFilterFieldType = xmlParserObj.getIntOf(
							"FilterFieldType", 0, false);

					// LIKE gets surrounding wildcards: a value of abc becomes %abc%.
					if (sFilterOperator.equalsIgnoreCase("LIKE")) {
						sFilterFieldValue = "%" + sFilterFieldValue + "%";
					}

					// Type 10 values go through WFSUtil.TO_STRING and type 8 values through
					// WFSUtil.TO_DATE for this database type; all other types are passed on as
					// written.
					if (iFilterFieldType == 10) {
						sFilterFieldValue = (WFSUtil.TO_STRING(
								sFilterFieldValue, true, iDBType)).trim();
					} else if (iFilterFieldType == 8) {
						sFilterFieldValue = WFSUtil.TO_DATE(sFilterFieldValue,
								true, iDBType).trim();
					}

					// The field name must be a letter or underscore followed by letters, digits,
					// underscores or dots. The operator must be one of the listed comparisons
					// after trimming and upper-casing. Types other than 10 and 8 need a plain
					// signed number. A LIKE on such a type fails here because of the added %
					// signs, and the IllegalArgumentException is reported as subcode 804.
					if (!sFilterFieldName.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")
							|| !sFilterOperator.trim().toUpperCase().matches("=|<>|!=|<|>|<=|>=|LIKE|NOT LIKE")
							|| (iFilterFieldType != 10 && iFilterFieldType != 8
									&& !sFilterFieldValue.matches("[-+]?\\d+(\\.\\d+)?")))
						throw new IllegalArgumentException("Invalid MailAgentFilter");

					// The condition text is passed as one string to the procedure. Example: name
					// Priority, operator >, value 2 gives " AND Priority > 2 ".
					sMailAgentFilter = " AND " + sFilterFieldName + " "
							+ sFilterOperator + " " + sFilterFieldValue + " ";
				}

				// Resolves the session id of the row registered under the given CSName with Type
				// C; if no row matches, iCSSession stays 0.
				if (strCSName != null && !strCSName.trim().equals("")) {

					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable "
									+ "where Type = 'C' AND PSName = ?");

					WFSUtil.DB_SetString(1, strCSName, pstmt, iDBType);
					pstmt.execute();

					psRs = pstmt.getResultSet();

					if (psRs.next()) {
						iCSSession = psRs.getInt(1);
					}

					if (psRs != null)
						psRs.close();

					pstmt.close();
				}

				// Auto-commit is switched off so that the procedure's changes and the row read
				// that follows form one transaction.
				if (con.getAutoCommit())
					con.setAutoCommit(false);

				// Two call shapes exist. For most database types the TaskId comes back in output
				// parameter 4, registered as SQL type code 2 (java.sql.Types.NUMERIC). For type 3
				// the procedure takes three arguments and returns a result set instead.
				if (iDBType != 3) {

					cstmt = con
							.prepareCall("{CALL WFGetMailQueueItem(?, ?, ?, ?)}");
					cstmt.setString(1, strAgentName);
					cstmt.setInt(2, iMaxTrials);
					cstmt.setString(3, sMailAgentFilter);
					cstmt.registerOutParameter(4, 2);

				} else {

					cstmt = con.prepareCall("{CALL WFGetMailQueueItem(?, ?, ?)}");
					cstmt.setString(1, strAgentName);
					cstmt.setInt(2, iMaxTrials);
					cstmt.setString(3, sMailAgentFilter);

				}

				cstmt.execute();

				// Zero means no item was handed out; it is also the value when the type 3 cursor
				// yields no row.
				long lTaskID = 0;

				// For this database type the procedure returns a cursor name
				// that has to be fetched to read the TaskId
				if (iDBType == 3) {

					rs = cstmt.getResultSet();

					if (rs != null && rs.next()) {
						stmt = con.createStatement();
						String cursorName = rs.getString(1);
						rs.close();
						// The cursor name is put in double quotes, so its case is kept exactly as
						// the procedure returned it.
						rs = stmt.executeQuery("Fetch All In \"" + cursorName
								+ "\"");

						if (rs != null && rs.next())
							lTaskID = rs.getInt("TaskId");
					}
				} else {

					lTaskID = cstmt.getLong(4);
				}

				// TaskId is a number taken from the database, and it is joined into the SELECT
				// text directly instead of being bound.
				if (lTaskID != 0) {

					String strSQL = "SELECT mailFrom, "
							+ "mailTo, mailCC, mailSubject, mailMessage, mailContentType, "
							+ "attachmentISINDEX, attachmentNames, mailPriority, insertedTime, "
							+ "lastLockTime, insertedBy, statusComments, mailActionType, "
							+ "processDefId, processInstanceId, workitemId, activityId, attachmentExts, "
							+ "ZipFlag, ZipName, MaxZipSize, AlternateMessage, mailBCC, noOfTrials "
							+ "FROM WFMailQueueTable " + "WHERE TaskId = "
							+ lTaskID;

					pstmt = con.prepareStatement(strSQL);

					pstmt.execute();

					psRs = pstmt.getResultSet();

					if (psRs.next()) {
						String strMailFrom = psRs.getString("mailFrom");
						String strMailTo = psRs.getString("mailTo");
						String strMailCC = psRs.getString("mailCC");
						String strMailSubject = psRs.getString("mailSubject");

						sbMailItem.append("<MailItem>");
						sbMailItem.append(xmlGenObj.writeValueOf("TaskID", String
								.valueOf(lTaskID)));
						sbMailItem.append(xmlGenObj.writeValueOf("MailFrom",
								strMailFrom));
						sbMailItem.append(xmlGenObj.writeValueOf("MailTo",
								strMailTo));
						sbMailItem.append(xmlGenObj.writeValueOf("MailCC",
								strMailCC));

						// The body is read through WFSUtil.getBIGData, and element 0 of the
						// returned array is used as the message text; AlternateMessage below is
						// read the same way.
						Object[] objData = WFSUtil.getBIGData(con, psRs,
								"MailMessage", iDBType,
								DatabaseTransactionServer.charSet);

						String strContentType = psRs
								.getString("mailContentType");
						String strAttachments = psRs
								.getString("attachmentISINDEX");
						String strAttachmentNames = psRs
								.getString("attachmentNames");
						int iMailPriority = psRs.getInt("mailPriority");
						String strInsertedTime = psRs.getString("insertedTime");
						String strLastLockTime = psRs.getString("lastLockTime");
						String strInsertedBy = psRs.getString("insertedBy");
						String strComments = psRs.getString("statusComments");
						String strMailActionType = psRs
								.getString("mailActionType");
						int iProcessdefId = psRs.getInt("processDefId");
						String strProcessInstanceId = psRs
								.getString("processInstanceId");
						int iWorkitemId = psRs.getInt("workitemId");
						int iActivityId = psRs.getInt("activityId");
						String strAttachmentExts = psRs
								.getString("attachmentExts");
						String strZipFlag = psRs.getString("ZipFlag");
						String strZipName = psRs.getString("ZipName");
						int iMaxZipSize = psRs.getInt("MaxZipSize");

						// AlternateMessage is written as raw text inside its tag, without going
						// through writeValueOf.
						sbMailItem.append("<AlternateMessage>");

						Object[] objAlternateData = WFSUtil.getBIGData(con,
								psRs, "AlternateMessage", iDBType,
								DatabaseTransactionServer.charSet);
						sbMailItem.append((String) objAlternateData[0]);
						sbMailItem.append("</AlternateMessage>\n");

						String strmailBCC = psRs.getString("mailBCC");

						int noOfTrial = psRs.getInt("noOfTrials");

						if (psRs != null) {
							psRs.close();
							psRs = null;
						}

						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						// The commit here happens only after a row has been read successfully. It
						// also turns auto-commit back on, so the rollback check in finally does
						// nothing afterwards.
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}

						sbMailItem.append(xmlGenObj.writeValueOf("NoOfTrials", String.valueOf(noOfTrial)));
						sbMailItem.append(xmlGenObj.writeValueOf("MailBCC", strmailBCC));

						sbMailItem.append(xmlGenObj.writeValueOf("ZipFlag",
								strZipFlag));
						sbMailItem.append(xmlGenObj.writeValueOf("ZipName",
								strZipName));
						sbMailItem.append(xmlGenObj.writeValueOf("MaxZipSize",
								String.valueOf(iMaxZipSize)));
						sbMailItem.append(xmlGenObj.writeValueOf("ContentType",
								strContentType));
						sbMailItem.append(xmlGenObj.writeValueOf(
								"AttachmentISIndex", strAttachments));
						sbMailItem.append(xmlGenObj.writeValueOf(
								"AttachmentNames", strAttachmentNames));
						sbMailItem.append(xmlGenObj.writeValueOf("AttachmentExts",
								strAttachmentExts));
						sbMailItem.append(xmlGenObj.writeValueOf("Priority",
								String.valueOf(iMailPriority)));
						sbMailItem.append(xmlGenObj.writeValueOf("InsertedTime",
								strInsertedTime));
						sbMailItem.append(xmlGenObj.writeValueOf("LastLockTime",
								strLastLockTime));
						sbMailItem.append(xmlGenObj.writeValueOf("InsertedBy",
								strInsertedBy));
						sbMailItem.append(xmlGenObj.writeValueOf("Comments",
								strComments));
						sbMailItem.append(xmlGenObj.writeValueOf("MailActionType",
								strMailActionType));
						sbMailItem.append(xmlGenObj.writeValueOf("ProcessDefId",
								String.valueOf(iProcessdefId)));
						sbMailItem.append(xmlGenObj.writeValueOf(
								"ProcessInstanceId", strProcessInstanceId));
						// MailItem is closed here, so MailSubject, MailMessage, WorkitemId,
						// ActivityId and CSSession follow it as its siblings rather than inside
						// it.
						sbMailItem.append("</MailItem>");

						sbMailItem.append(xmlGenObj.writeValueOf("MailSubject",
								strMailSubject));
						sbMailItem.append("<MailMessage>");
						sbMailItem.append((String) objData[0]);
						sbMailItem.append("</MailMessage>\n");
						sbMailItem.append(xmlGenObj.writeValueOf("WorkitemId",
								String.valueOf(iWorkitemId)));
						sbMailItem.append(xmlGenObj.writeValueOf("ActivityId",
								String.valueOf(iActivityId)));
						sbMailItem.append(xmlGenObj.writeValueOf("CSSession",
								String.valueOf(iCSSession)));
					}

					else {

						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						sbMailItem.append(xmlGenObj.writeValueOf("CSSession",
								String.valueOf(iCSSession)));

						iMainCode = 18;
						iSubCode = 0;
						strErrorM = WFSErrorMsg.getMessage(iMainCode);
						strErrorD = WFSErrorMsg.getMessage(iSubCode);
						strErrType = "TEMPORARY";
					}
				}

				else {

					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					sbMailItem.append(xmlGenObj.writeValueOf("CSSession", String
							.valueOf(iCSSession)));

					iMainCode = 18;
					iSubCode = 0;
					strErrorM = WFSErrorMsg.getMessage(iMainCode);
					strErrorD = WFSErrorMsg.getMessage(iSubCode);
					strErrType = "TEMPORARY";
				}

			} else {
				iMainCode = 11;
				iSubCode = 0;
				strErrorM = WFSErrorMsg.getMessage(iMainCode);
				strErrorD = WFSErrorMsg.getMessage(iSubCode);
				strErrType = "TEMPORARY";
			}

			if (iMainCode == 0) {
				sbOutputXML.append(xmlGenObj
						.createOutputFile("WFGetMailQueueItem"));
				sbOutputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sbOutputXML.append(sbMailItem);
				sbOutputXML.append(xmlGenObj
						.closeOutputFile("WFGetMailQueueItem"));
			}

			// Code 18 does not throw. The caller gets a normal document carrying MainCode 18 and
			// the CSSession value.
			if (iMainCode == 18) {
				sbOutputXML.append(xmlGenObj
						.createOutputFile("WFGetMailQueueItem"));
				sbOutputXML
						.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				sbOutputXML.append(xmlGenObj.writeValueOf("CSSession", String
						.valueOf(iCSSession)));
				sbOutputXML.append(xmlGenObj
						.closeOutputFile("WFGetMailQueueItem"));
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr(strEngine, "", sqle);
			iMainCode = 15;
			iSubCode = 801;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "FATAL";

			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sErrorObj = new JTSSQLError(sqle.getSQLState());
					strErrorD = sErrorObj.getMessage()
							+ "(SQL State : "
							+ sqle.getSQLState() + ")";
				}
			} else {
				strErrorD = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(strEngine, "", nfe);
			iMainCode = 400;
			iSubCode = 802;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = nfe.toString();
		} catch (java.lang.NullPointerException npe) {
			WFSUtil.printErr(strEngine, "", npe);
			iMainCode = 400;
			iSubCode = 803;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr(strEngine, "", jtse);
			iMainCode = 400;
			iSubCode = jtse.getErrorCode();
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} finally {
			try {

				// Reached with auto-commit still off only when nothing was committed, meaning no
				// item, an error, or a missing row; this rolls back the procedure's changes.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}

			// Codes 0 and 18 both return normally; every other code is thrown.
			if (iMainCode != 0 && iMainCode != 18)
				throw new WFSException(iMainCode, iSubCode, strErrType,
						strErrorM, strErrorD);
		}
		return sbOutputXML.toString();
	}

	/**
	 * Closes a locked queue item. It sets the status (S unless MailStatus says otherwise), clears
	 * lockedBy and stamps successTime, copies the row to the history table, deletes it from the
	 * queue and logs the result. Everything runs in one transaction and is committed only after
	 * the delete and logging succeed.
	 */
	public String WFMailQueueItemSuccess(Connection con,
			XMLParser xmlParserObj, XMLGenerator xmlGenObj)
			throws JTSException, WFSException {

		StringBuffer sbOutputXML = new StringBuffer(500);
		Statement stmt = null;
		PreparedStatement pstmt = null;
		int iMainCode = 0;
		int iSubCode = 0;
		String strErrorM = null;
		String strErrorD = null;
		String strErrType = "TEMPORARY";
		String strEngine = "";

		try {

			// SessionId is required here, unlike the add operation, which can bypass the session
			// check.
			int iSessionID = xmlParserObj.getIntOf("SessionId", 0, false);
			strEngine = xmlParserObj.getValueOf("EngineName");
			int iDBType = ServerProperty.getReference().getDBType(strEngine);

			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					iSessionID);
			int iUser = 0;
			char cType = 0;

			if (objParticipant != null) {
				iUser = objParticipant.getid();
				cType = objParticipant.gettype();

				String strLoginUser = objParticipant.getname();

				String strAgentName = xmlParserObj.getValueOf("AgentName");
				int iTaskID = xmlParserObj.getIntOf("TaskID", 0, false);
				if (strAgentName == null
						|| strAgentName.trim().equalsIgnoreCase(""))
					strAgentName = strLoginUser;

				String strComments = xmlParserObj.getValueOf("Comments");
				String sMailStatus = xmlParserObj.getValueOf("MailStatus", "S",
						true);

				String strProcessInstanceId = xmlParserObj.getValueOf("ProcessInstanceId", "", true);
				// These values are parsed with Integer.parseInt, so a non-numeric value raises a
				// NumberFormatException, reported as subcode 802. The tag read is WorkItemId, and
				// its default is 1.
				int iWorkitemId  = Integer.parseInt(xmlParserObj.getValueOf("WorkItemId", "1", true));
				int iProcessDefId = Integer.parseInt(xmlParserObj.getValueOf("ProcessDefId", "0", true));
				int iActivityId = Integer.parseInt(xmlParserObj.getValueOf("ActivityId", "0", true));
				String strMailActionType = xmlParserObj.getValueOf("MailActionType", "", true);

				if (con.getAutoCommit())
					con.setAutoCommit(false);

				// The WHERE clause matches only a row still locked by this agent with status L, so
				// a second call for the same TaskId updates nothing.
				String strUpdateSQL = "UPDATE WFMailQueueTable"
						+ " SET lockedBy = NULL," +
								" mailStatus = ? ," +
								" statusComments = ?," +
								" successTime = " +  WFSUtil.getDate(iDBType)+
								" WHERE taskID = ?" +
								" AND lockedBy = ?" +
								" AND mailStatus = ?";

				pstmt = con.prepareStatement(strUpdateSQL);

				WFSUtil.DB_SetString(1, sMailStatus, pstmt, iDBType);
				WFSUtil.DB_SetString(2, strComments, pstmt, iDBType);
				pstmt.setInt(3, iTaskID);
				WFSUtil.DB_SetString(4, strAgentName, pstmt, iDBType);
				WFSUtil.DB_SetString(5, "L", pstmt, iDBType);

				int iRows = pstmt.executeUpdate();
				// When no row matches, main code 7 is set, the history copy and delete are
				// skipped, and finally throws.
				if (iRows <= 0) {
					iMainCode = 7;
					iSubCode = 0;
					strErrorM = WFSErrorMsg.getMessage(iMainCode);
					strErrorD = WFSErrorMsg.getMessage(iSubCode);
					strErrType = "TEMPORARY";
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (iMainCode == 0) {

					try {
						stmt = con.createStatement();

						// The copy runs after the UPDATE, so history receives the new status,
						// comments and successTime. ZipFlag, ZipName, MaxZipSize and
						// AlternateMessage are not carried over.
						stmt.executeUpdate("Insert into  WFMailQueuehistorytable "
										+ "(TaskId,mailFrom,mailTo,mailCC,mailBCC,mailSubject,mailMessage,mailContentType,attachmentISINDEX,attachmentNames,attachmentExts,"
										+ " mailPriority,mailStatus,statusComments,lockedBy,successTime,LastLockTime,"
										+ "insertedBy,mailActionType,insertedTime, processDefId,processInstanceId,workitemId,activityId,noOfTrials) "
										+ "Select TaskId,mailFrom,mailTo,mailCC,mailBCC,mailSubject,mailMessage,mailContentType,attachmentISINDEX,attachmentNames,attachmentExts,"
										+ " mailPriority,mailStatus,statusComments,lockedBy,successTime,LastLockTime,insertedBy,mailActionType,insertedTime, processDefId,processInstanceId,workitemId,activityId,noOfTrials from WFMailQueuetable "
										+ "where TaskId = " + iTaskID);

						// The delete must come after the copy; the other way round would leave
						// nothing to copy.
						stmt.executeUpdate(" Delete from WFMailQueuetable where taskId = " + iTaskID);

						// Logging happens only when a process instance is given: status S logs
						// action 70, F logs 71, and any other status logs nothing.
						if (strProcessInstanceId != null && !strProcessInstanceId.equals("")) {
							if(sMailStatus.equalsIgnoreCase("S"))
								WFSUtil.generateLog(strEngine, con, 70,strProcessInstanceId, iWorkitemId,
									iProcessDefId, iActivityId, "", 0,0, "",0, strMailActionType, null, null, null,null,null);

							if(sMailStatus.equalsIgnoreCase("F"))
								WFSUtil.generateLog(strEngine, con, 71,strProcessInstanceId, iWorkitemId,
									iProcessDefId, iActivityId, "", 0,0, "",0, strMailActionType, null, null, null,null,null);
						}

						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
					} catch (Exception ex) {
						WFSUtil.printErr(strEngine, "", ex);
						throw ex;
					}
				}
			}

			else {
				iMainCode = 11;
				iSubCode = 0;
				strErrorM = WFSErrorMsg.getMessage(iMainCode);
				strErrorD = WFSErrorMsg.getMessage(iSubCode);
				strErrType = "TEMPORARY";
			}

			if (iMainCode == 0) {
				sbOutputXML.append(xmlGenObj
						.createOutputFile("WFMailQueueItemSuccess"));
				sbOutputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sbOutputXML.append(xmlGenObj
						.closeOutputFile("WFMailQueueItemSuccess"));
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr(strEngine, "", sqle);
			iMainCode = 15;
			iSubCode = 801;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "FATAL";

			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sErrorObj = new JTSSQLError(sqle.getSQLState());
					strErrorD = sErrorObj.getMessage()
							+ "(SQL State : "
							+ sqle.getSQLState() + ")";
				}
			} else {
				strErrorD = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(strEngine, "", nfe);
			iMainCode = 400;
			iSubCode = 802;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = nfe.toString();
		} catch (java.lang.NullPointerException npe) {
			WFSUtil.printErr(strEngine, "", npe);
			iMainCode = 400;
			iSubCode = 803;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr(strEngine, "", jtse);
			iMainCode = 400;
			iSubCode = jtse.getErrorCode();
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} finally {

			// The statement is closed in its own try block so that a failure while closing cannot
			// skip the rollback that follows.
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			try {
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

			if (iMainCode != 0)
				throw new WFSException(iMainCode, iSubCode, strErrType,
						strErrorM, strErrorD);
		}
		return sbOutputXML.toString();
	}

	/**
	 * Releases a locked item after a failed send. It clears lockedBy, sets the status (N unless
	 * MailStatus says otherwise), stores comments and adds one to noOfTrials, while the row stays
	 * in the queue. Example: a row with noOfTrials 2 ends with 3. The retrieval call passes
	 * MaxTrials to the procedure alongside this counter.
	 */
	public String WFMailQueueItemFail(Connection con, XMLParser xmlParserObj,
			XMLGenerator xmlGenObj) throws JTSException, WFSException {

		StringBuffer sbOutputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int iMainCode = 0;
		int iSubCode = 0;
		String strErrorM = null;
		String strErrorD = null;
		String strErrType = "TEMPORARY";
		String strEngine = "";

		try {

			int iSessionID = xmlParserObj.getIntOf("SessionId", 0, false);
			strEngine = xmlParserObj.getValueOf("EngineName");
			int iDBType = ServerProperty.getReference().getDBType(strEngine);

			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					iSessionID);
			int iUser = 0;
			char cType = 0;

			if (objParticipant != null) {
				iUser = objParticipant.getid();
				cType = objParticipant.gettype();

				String strLoginUser = objParticipant.getname();

				String strAgentName = xmlParserObj.getValueOf("AgentName");
				int iTaskID = xmlParserObj.getIntOf("TaskID", 0, false);
				String sMailStatus = xmlParserObj.getValueOf("MailStatus", "N",
						true);
				if (strAgentName == null
						|| strAgentName.trim().equalsIgnoreCase(""))
					strAgentName = strLoginUser;

				String strComments = xmlParserObj.getValueOf("Comments");

				if (con.getAutoCommit())
					con.setAutoCommit(false);

				// Uses the same guard as the success path: only a row locked by this agent with
				// status L is changed.
				String strUpdateSQL = "UPDATE WFMailQueueTable"
						+ " SET lockedBy = NULL," +
								" mailStatus = ?,"
						+ " statusComments=?," + 
								" noOfTrials = noOfTrials + 1" + 
								" WHERE taskID = ?" 
								+ " AND lockedBy = ?" + 
								" AND mailStatus = ?";

				pstmt = con.prepareStatement(strUpdateSQL);

				WFSUtil.DB_SetString(1, sMailStatus, pstmt, iDBType);
				WFSUtil.DB_SetString(2, strComments, pstmt, iDBType);
				pstmt.setInt(3, iTaskID);
				WFSUtil.DB_SetString(4, strAgentName, pstmt, iDBType);
				WFSUtil.DB_SetString(5, "L", pstmt, iDBType);

				int iRows = pstmt.executeUpdate();

				// Zero updated rows means the item was not locked by this agent or no longer
				// exists; main code 7 is thrown from finally.
				if (iRows <= 0) {
					iMainCode = 7;
					iSubCode = 0;
					strErrorM = WFSErrorMsg.getMessage(iMainCode);
					strErrorD = WFSErrorMsg.getMessage(iSubCode);
					strErrType = "TEMPORARY";
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				// The commit happens only after a successful update; otherwise finally rolls back.
				if (iMainCode == 0) {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}
			}

			else {
				iMainCode = 11;
				iSubCode = 0;
				strErrorM = WFSErrorMsg.getMessage(iMainCode);
				strErrorD = WFSErrorMsg.getMessage(iSubCode);
				strErrType = "TEMPORARY";
			}

			if (iMainCode == 0) {
				sbOutputXML.append(xmlGenObj
						.createOutputFile("WFMailQueueItemFail"));
				sbOutputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sbOutputXML.append(xmlGenObj
						.closeOutputFile("WFMailQueueItemFail"));
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr(strEngine, "", sqle);
			iMainCode = 15;
			iSubCode = 801;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "FATAL";

			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sErrorObj = new JTSSQLError(sqle.getSQLState());
					strErrorD = sErrorObj.getMessage()
							+ "(SQL State : "
							+ sqle.getSQLState() + ")";
				}
			} else {
				strErrorD = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(strEngine, "", nfe);
			iMainCode = 400;
			iSubCode = 802;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = nfe.toString();
		} catch (java.lang.NullPointerException npe) {
			WFSUtil.printErr(strEngine, "", npe);
			iMainCode = 400;
			iSubCode = 803;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr(strEngine, "", jtse);
			iMainCode = 400;
			iSubCode = jtse.getErrorCode();
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(strEngine, "", e);
			iMainCode = 400;
			iSubCode = 804;
			strErrorM = WFSErrorMsg.getMessage(iMainCode);
			strErrType = "TEMPORARY";
			strErrorD = e.toString();
		} finally {
			try {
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

			if (iMainCode != 0)
				throw new WFSException(iMainCode, iSubCode, strErrType,
						strErrorM, strErrorD);
		}
		return sbOutputXML.toString();
	}

	/**
	 * Get the file path or the stored content of an external mail attachment.
	 *
	 * @param con
	 *            Connection object that connects to the database.
	 * @param parser
	 *            XMLParser object that contains input parameters for this API.
	 * @param gen
	 *            XMLGenerator object used to create output XML string for this
	 *            method.
	 * 
	 *            In the input XML, following tags are used for the mail service :
	 *
	 *            AttachmentId : 5
	 *
	 *            In the output XML, following tags are used for the mail service :
	 * 
	 *            <pre>
	 *                       &lt;AttachmentName&gt;File Path&lt;/AttachmentName&gt;
	 *                       &lt;AttachmentContent&gt;Attachment content&lt;/AttachmentContent&gt;
	 * </pre>
	 *
	 * @return outputXML XML string that contains status of API execution. If any
	 *         error occur then appropriate error message, error code, etc. are
	 *         returned.
	 * 
	 * @exception WFSException
	 *                This will be thrown by OmniFlow Server if any exception occurs
	 *                during the API execution.
	 */
	public String WFGetAttachmentContent(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer attachmentXml = new StringBuffer(500);

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = null;

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			// AttachmentId is kept as text and bound after trimming, so a value of " 5 " finds the
			// row with id 5.
			String attachmentId = parser.getValueOf("AttachmentId", "0", false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null) {
				// Auto-commit is turned off even though this only reads; the commit at the end
				// turns it back on.
				if (con.getAutoCommit())
					con.setAutoCommit(false);
				String strQuery = "Select FilePath ,MailAttachment from WFExtMailAttachmentTable where AttachmentId = ?";

				pstmt = con.prepareStatement(strQuery);
				WFSUtil.DB_SetString(1, attachmentId.trim(), pstmt, dbType);
				rs = pstmt.executeQuery();
				// When no row matches, no error is raised: the response carries MainCode 0 and no
				// attachment tags.
				if (rs != null && rs.next()) {
					String rsFileName = rs.getString("FilePath");
					// A non-empty FilePath takes precedence: the path is returned as
					// AttachmentName with empty content, and the stored content is not read.
					if (rsFileName != null && rsFileName.length() > 0) {
						attachmentXml.append("<AttachmentName>");
						attachmentXml.append(rsFileName.trim());
						attachmentXml.append("</AttachmentName>");
						attachmentXml.append("<AttachmentContent></AttachmentContent>");
					} else {
						String attachStr = "";
						// For dbType 2 the column is cast to oracle.sql.CLOB and read one
						// character at a time through a BufferedReader; other types use getString.
						if (dbType == 2) {
							CLOB dataClob = (CLOB)rs.getObject("MailAttachment");
							BufferedReader objRead = new BufferedReader(dataClob.getCharacterStream());
							StringBuffer bufferRead = new StringBuffer();
							int iChar;
							while ((iChar = objRead.read()) != -1) {
								bufferRead.append((char) iChar);
							}
							attachStr = bufferRead.toString();
						} else {
							attachStr = rs.getString("MailAttachment");
						}
						// When neither a path nor content is present, main code 15 is set as
						// FATAL, and the description is replaced with a fixed message.
						if (attachStr != null && attachStr.length() > 0) {
							attachmentXml.append("<AttachmentName></AttachmentName>");
							attachmentXml.append("<AttachmentContent>");
							attachmentXml.append(attachStr);
							attachmentXml.append("</AttachmentContent>");
						} else {
							WFSUtil.printErr("Both AttachmentBuffer and AttachMentName Blank");
							subCode = 0;
							mainCode = 15;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "FATAL";
							descr = "Both AttachmentBuffer and AttachMentName Blank";
						}
					}
				}
				// The commit runs even in the blank-attachment case, which is then reported by the
				// throw in finally.
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			} else {
				WFSUtil.printErr("Invalid Session");
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// outputXML is created only when mainCode is 0. Any other code makes finally throw, so
			// the return below always has a document to return.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetAttachmentContent"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(attachmentXml);
				outputXML.append(gen.closeOutputFile("WFGetAttachmentContent"));
			}
		} catch (SQLException e) {
			// Errors here are logged without an engine name, since engine is scoped inside the try
			// block.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}

			else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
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
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			// Any nonzero code, including the blank-attachment case and a failed session check,
			// leaves as a WFSException.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
	}
}
