/*
 * Runs a database-backed mail queue as five server operations, picked by the Option tag in
 * execute. WFAddToMailQueue inserts a row with status 'N' and zero trials, first storing any
 * inline attachment bodies in WFExtMailAttachmentTable. WFGetMailQueueItem picks the
 * highest-priority eligible row and locks it to the calling agent ('L', trials plus one). The
 * agent then reports back: WFMailQueueItemSuccess moves the row to the history table, and
 * WFMailQueueItemFail sets 'F' so the row can be picked again; WFGetAttachmentContent returns a
 * stored attachment. Apart from OmniService enqueues, each operation resolves the session, turns
 * auto-commit off and commits on success. Its finally block rolls back anything uncommitted and
 * throws the recorded error code as a WFSException.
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

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import oracle.sql.CLOB;

/**
 * Has no fields, so each call works only through the connection, parser and generator it is given;
 * the methods share state only through the queue tables they read and update.
 */
public class WFMailAgent extends NGOServerInterface {

	public WFMailAgent() {
	}

	/**
	 * Matches Option exactly and case-sensitively against the five operation names, with an empty
	 * default when the tag is absent. An unknown or missing option is not thrown: it comes back as
	 * an error XML under the WMWorkitem tag with code 105, while the handlers signal their own
	 * failures by throwing WFSException.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;

		if (option.equals("WFAddToMailQueue")) {
			outputXml = WFAddToMailQueue(con, parser, gen);
		} else if (option.equals("WFGetMailQueueItem")) {
			outputXml = WFGetMailQueueItem(con, parser, gen);
		} else if (option.equals("WFMailQueueItemSuccess")) {
			outputXml = WFMailQueueItemSuccess(con, parser, gen);
		} else if (option.equals("WFMailQueueItemFail")) {
			outputXml = WFMailQueueItemFail(con, parser, gen);
		} else if (option.equals("WFGetAttachmentContent")) {
			outputXml = WFGetAttachmentContent(con, parser, gen);
		} else {
			outputXml = gen.writeError("WMWorkitem", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}

		return outputXml;
	}

	/**
	 * Add a new item to the mail queue.
	 *
	 * @param con
	 *            Connection object that connects to the database.
	 * @param parser
	 *            XMLParser object that contains input parameters for this API.
	 * @param gen
	 *            XMLGenerator object used to create output XML string for this
	 *            method.
	 *            <p>
	 *                       In the input XML, following tags are used for the mail
	 *                       service :
	 * 
	 *                       <pre>
	 *                       &lt;MailFrom&gt;sender address&lt;/MailFrom&gt;
	 *                       &lt;MailTo&gt;recipient address&lt;/MailTo&gt;
	 *                       &lt;MailCC&gt;cc address&lt;/MailCC&gt;
	 *                       &lt;MailSubject&gt;Bills on Hold&lt;/MailSubject&gt;
	 *                       &lt;MailMessage&gt;Bill is on hold&lt;/MailMessage&gt;
	 *                       &lt;ContentType&gt;test&lt;/ContentType&gt;
	 *                       &lt;AttachmentISIndex&gt;1#2#3#4&lt;/AttachmentISIndex&gt;
	 *                       &lt;AttachmentNames&gt;file1.tiff;file2.tiff&lt;/AttachmentNames&gt;
	 *                       &lt;AttachmentExts&gt;tiff;tif&lt;/AttachmentExts&gt;
	 *                       &lt;Priority&gt;10&lt;/Priority&gt;
	 *                       &lt;AgentName&gt;agent name&lt;/AgentName&gt;
	 *                       &lt;Comments&gt;Insert request completed&lt;/Comments&gt;
	 *                       &lt;MailActionType&gt;test&lt;/MailActionType&gt;
	 *                       &lt;ProcessDefId&gt;1&lt;/ProcessDefId&gt;
	 *                       &lt;ProcessInstanceId&gt;1&lt;/ProcessInstanceId&gt;
	 *                       &lt;WorkitemId&gt;1&lt;/WorkitemId&gt;
	 *                       &lt;ActivityId&gt;1&lt;/ActivityId&gt;
	 *                       </pre>
	 * 
	 *             </p>
	 * 
	 * @return outputXML XML string that contains status of API execution. If any
	 *             error occur then appropriate error message, error code, etc. are
	 *             returned.
	 * 
	 * @exception WFSException
	 *                This will be thrown by OmniFlow Server if any exception occurs
	 *                during the API execution.
	 */
	public String WFAddToMailQueue(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException
	{
		// mainCode stays 0 on success; any branch or catch that sets it non-zero makes the finally
		// block throw, so outputXML is only read on the success path.
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		try {
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engine);
			// With OmniService 'Y' the session check is skipped and an internal participant with
			// id 0 is built, so such calls can enqueue mail without any session.
			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);
			WFParticipant user = null;
			if (omniServiceFlag == 'Y') {
				user = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER",
						Locale.getDefault().toString());
			} else
				user = WFSUtil.WFCheckSession(con, sessionID);
			int userID = 0;
			char pType = (char) 0;
			// A null participant means the session did not validate; the else branch then records
			// main code 11 and nothing is written.
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				String username = user.getname();
				String strFrom = parser.getValueOf("MailFrom"), strTo = parser.getValueOf("MailTo"),
						strCC = parser.getValueOf("MailCC"), strSubject = parser.getValueOf("MailSubject"),
						strMessage = parser.getValueOf("MailMessage"),
						strContentType = parser.getValueOf("ContentType"),
						strAttachments = parser.getValueOf("AttachmentISIndex"),
						strAttachmentNames = parser.getValueOf("AttachmentNames"),
						strAttachmentExts = parser.getValueOf("AttachmentExts");
				// Priority defaults to 1 when absent; WFGetMailQueueItem sorts by mailPriority
				// descending, so a row with 10 is handed out before a row with 1.
				int iPriority = parser.getIntOf("Priority", 1, true);
				String strComments = parser.getValueOf("Comments");
				String strMailActionType = parser.getValueOf("MailActionType");
				String strAgentName = parser.getValueOf("AgentName");
				int iProcessDefId = parser.getIntOf("ProcessDefId", 0, true);
				String strProcessInstanceId = parser.getValueOf("ProcessInstanceId");
				int iWorkitemId = parser.getIntOf("WorkitemId", 0, true);
				int iActivityId = parser.getIntOf("ActivityId", 0, true);
				// A missing or blank AgentName falls back to the session user's name, which is
				// stored as insertedBy.
				if (strAgentName == null || strAgentName.trim().equalsIgnoreCase("")) {
					strAgentName = username;
				}
				String extAppFlag = parser.getValueOf("ExtApplicationFlag", "N", true);
				String attachmentIdStr = "", docNameString = "", docExtString = "";
				// Auto-commit is turned off so that the attachment rows and the queue row are
				// committed together; if anything throws before the commit, the finally block sees
				// auto-commit still off and rolls all of them back.
				if (con.getAutoCommit())
					con.setAutoCommit(false);
				// With ExtApplicationFlag 'Y', the attachments come from repeated Template
				// elements instead of the AttachmentISIndex, AttachmentNames and AttachmentExts
				// tags. The ids, names and types built in this loop replace those three tag values
				// in the queue row.
				if (extAppFlag.equalsIgnoreCase("Y")) {
					String docName = "", docType = "", filePath = "", fileBuffer = "";
					String strQuery = "", attachmentId = "";
					// noOfTemplates counts the Template elements, and localParser holds one of
					// them at a time: it starts on the first here and is moved on by
					// getNextValueOf at the loop's end, so that call must stay the last step of
					// each pass.
					int noOfTemplates = parser.getNoOfFields("Template", 0, Integer.MAX_VALUE);
					XMLParser localParser = new XMLParser();
					localParser.setInputXML(parser.getFirstValueOf("Template"));
					for (int i = 0; i < noOfTemplates; i++) {
						docName = localParser.getValueOf("DocName", 0, Integer.MAX_VALUE);
						docType = localParser.getValueOf("DocType", 0, Integer.MAX_VALUE);
						filePath = localParser.getValueOf("FilePath", 0, Integer.MAX_VALUE);
						fileBuffer = localParser.getValueOf("DocBuffer", 0, Integer.MAX_VALUE);
						// Name and type are appended for every template, including those with
						// neither path nor buffer, so the name list can hold more entries than the
						// id list. For example, templates "a" (with buffer) and "b" (empty) give
						// "a;b;" but only one id.
						docNameString = docNameString + docName.trim() + ";";
						docExtString = docExtString + docType.trim() + ";";

						// A row in WFExtMailAttachmentTable is created only when the template
						// carries a file path, an inline buffer, or both.
						if (filePath.length() > 0 || fileBuffer.length() > 0) {
							// In the dbType 2 branch the id is taken from the sequence before the
							// insert, the row goes in with an empty CLOB, and the buffer is
							// streamed in afterwards. Every other dbType inserts buffer and path
							// in one statement and reads back the key that the database generated.
							if (dbType == 2) {
								strQuery = "Select Seq_AttachmentID.nextVal From Dual";
								pstmt = con.prepareStatement(strQuery);
								rs = pstmt.executeQuery();
								if (rs != null && rs.next()) {
									attachmentId = rs.getString(1);
									rs.close();
									pstmt.close();
								}
								// Ids are joined with ':' and keep a trailing colon; two stored
								// templates with ids 41 and 42 give "41:42:".
								attachmentIdStr = attachmentIdStr + attachmentId.trim() + ":";
								// The VALUES list has no column names, so it relies on the table's
								// column order of id, attachment, file path. The other branch
								// supplies only attachment and path and lets the database fill the
								// id.
								strQuery = "INSERT INTO WFExtMailAttachmentTable Values ( " + attachmentId
										+ ", EMPTY_CLOB()" + ",?" + ")";
								pstmt = con.prepareStatement(strQuery);
								WFSUtil.DB_SetString(1, filePath, pstmt, dbType);
								pstmt.executeUpdate();
								pstmt.close();
								if (fileBuffer.length() > 0) {
									strQuery = "";
									// FOR UPDATE locks the new row inside the open transaction
									// before the CLOB is written through its character stream; the
									// written text becomes durable only at the commit further
									// down.
									strQuery = "Select MailAttachment from WFExtMailAttachmentTable where AttachmentId = ? for update ";
									pstmt = con.prepareStatement(strQuery);
									pstmt.setInt(1, Integer.parseInt(attachmentId));
									rs = pstmt.executeQuery();
									if (rs != null && rs.next()) {
										CLOB dataClob = (CLOB)rs.getObject(1);
										Writer dataWriter = dataClob.getCharacterOutputStream();
										dataWriter.write(fileBuffer.toCharArray());
										dataWriter.flush();
										dataWriter.close();
									}
									rs.close();
									pstmt.close();
								}
							} else {
								strQuery = "INSERT INTO WFExtMailAttachmentTable Values(?,?)";
								// RETURN_GENERATED_KEYS is needed because this branch does not
								// choose the id itself; the first generated key becomes the
								// attachment id.
								pstmt = con.prepareStatement(strQuery, Statement.RETURN_GENERATED_KEYS);
								WFSUtil.DB_SetString(1, fileBuffer, pstmt, dbType);
								WFSUtil.DB_SetString(2, filePath, pstmt, dbType);
								pstmt.executeUpdate();
								rs = pstmt.getGeneratedKeys();
								if (rs != null && rs.next()) {
									attachmentId = rs.getString(1);
									attachmentIdStr = attachmentIdStr + attachmentId.trim() + ":";
								}
								rs.close();
								pstmt.close();
							}
							docName = "";
							docType = "";
							filePath = "";
							fileBuffer = "";
						}
						// Moves localParser on to the next Template element; after the last one
						// the loop count, not this value, ends the iteration.
						localParser.setInputXML(parser.getNextValueOf("Template"));
					}
				}
				// The insert names 20 columns but has only 19 placeholders, because insertedTime
				// is filled by the database-specific current-date expression from WFSUtil.getDate.
				// Placeholder 12 after it therefore binds insertedBy.
				String strSQL = "INSERT INTO WFMailQueueTable (mailFrom, mailTo, mailCC, mailSubject, mailMessage, mailContentType, attachmentISINDEX, attachmentNames, mailPriority, mailStatus, statusComments, insertedTime, insertedBy, mailActionType, processDefId, processInstanceId, workitemId, activityId, attachmentExts, noOfTrials ) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
						+ WFSUtil.getDate(dbType) + ", ?, ?, ?, ?, ?, ?, ?, ?) ";
				pstmt = con.prepareStatement(strSQL);

				WFSUtil.DB_SetString(1, strFrom, pstmt, dbType);
				WFSUtil.DB_SetString(2, strTo, pstmt, dbType);
				WFSUtil.DB_SetString(3, strCC, pstmt, dbType);
				WFSUtil.DB_SetString(4, strSubject, pstmt, dbType);
				// The message is bound as a character stream of strMessage.length() characters
				// rather than through DB_SetString; WFGetMailQueueItem reads the same column back
				// through WFSUtil.getBIGData.
				pstmt.setCharacterStream(5, new StringReader(strMessage), strMessage.length());
				WFSUtil.DB_SetString(6, strContentType, pstmt, dbType);
				// For external-application requests, the accumulated id and name strings replace
				// the AttachmentISIndex and AttachmentNames tag values in columns 7 and 8.
				if (extAppFlag.equalsIgnoreCase("Y")) {
					WFSUtil.DB_SetString(7, attachmentIdStr, pstmt, dbType);
					WFSUtil.DB_SetString(8, docNameString, pstmt, dbType);
				} else {
					WFSUtil.DB_SetString(7, strAttachments, pstmt, dbType);
					WFSUtil.DB_SetString(8, strAttachmentNames, pstmt, dbType);
				}
				pstmt.setInt(9, iPriority);
				// Status 'N' makes the new row eligible for WFGetMailQueueItem, whose query
				// accepts 'N', 'F', null, or 'L' held by the same agent.
				WFSUtil.DB_SetString(10, "N", pstmt, dbType);
				WFSUtil.DB_SetString(11, strComments, pstmt, dbType);
				WFSUtil.DB_SetString(12, strAgentName, pstmt, dbType);
				WFSUtil.DB_SetString(13, strMailActionType, pstmt, dbType);
				pstmt.setInt(14, iProcessDefId);
				WFSUtil.DB_SetString(15, strProcessInstanceId, pstmt, dbType);
				pstmt.setInt(16, iWorkitemId);
				pstmt.setInt(17, iActivityId);
				if (extAppFlag.equalsIgnoreCase("Y")) {
					WFSUtil.DB_SetString(18, docExtString, pstmt, dbType);
				} else {
					WFSUtil.DB_SetString(18, strAttachmentExts, pstmt, dbType);
				}
				// noOfTrials starts at 0; each handout in WFGetMailQueueItem adds one, and rows
				// stop qualifying once the count reaches the requester's MaxTrials.
				pstmt.setInt(19, 0);
				pstmt.execute();
				pstmt.close();
				pstmt = null;
				// After the commit, auto-commit is switched back on, so the rollback check in
				// finally finds nothing to undo on this path.
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// The success reply carries only an Exception block with MainCode 0 and no queue data.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFAddToMailQueue"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFAddToMailQueue"));
			}
		} catch (SQLException e) {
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
				if (rs != null) {
					rs.close();
					rs = null;
				}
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

			// Throwing here turns any recorded non-zero code into the method's exception, which
			// replaces the normal return; the return below runs only when mainCode is 0.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
	}

	/**
	 * Get an item from the mail queue for processing.
	 *
	 * @param con
	 *            Connection object that connects to the database.
	 * @param parser
	 *            XMLParser object that contains input parameters for this API.
	 * @param gen
	 *            XMLGenerator object used to create output XML string for this
	 *            method.
	 *            <p>
	 *                       In the input XML, following tags are used for the mail
	 *                       service :
	 * 
	 *                       <pre>
	 *                       &lt;AgentName&gt;agent name&lt;/AgentName&gt;
	 *                       &lt;MaxTrials&gt;3&lt;/MaxTrials&gt;
	 *                       &lt;MailActionType&gt;test&lt;/MailActionType&gt;
	 *                       </pre>
	 * 
	 *                       In the output XML, following tags are used for the mail
	 *                       service :
	 * 
	 *                       <pre>
	 *                       &lt;MailItem&gt;
	 *                          &lt;TaskID&gt;1&lt;/TaskID&gt;
	 *                          &lt;MailFrom&gt;sender address&lt;/MailFrom&gt;
	 *                          &lt;MailTo&gt;recipient address&lt;/MailTo&gt;
	 *                          &lt;MailCC&gt;cc address&lt;/MailCC&gt;
	 *                          &lt;MailSubject&gt;Bills on Hold&lt;/MailSubject&gt;
	 *                          &lt;MailMessage&gt;Bill is on hold&lt;/MailMessage&gt;
	 *                          &lt;ContentType&gt;test&lt;/ContentType&gt;
	 *                          &lt;AttachmentISIndex&gt;1#2#3#4&lt;/AttachmentISIndex&gt;
	 *                          &lt;AttachmentNames&gt;file1.tiff;file2.tiff&lt;/AttachmentNames&gt;
	 *                          &lt;AttachmentExts&gt;tiff;tif&lt;/AttachmentExts&gt;
	 *                          &lt;Priority&gt;10&lt;/Priority&gt;
	 *                          &lt;InsertedTime&gt;12/12/2004 11:45:00&lt;/InsertedTime&gt;
	 *                          &lt;InsertedBy&gt;agent name&lt;/InsertedBy&gt;
	 *                          &lt;Comments&gt;Insert request completed&lt;/Comments&gt;
	 *                          &lt;MailActionType&gt;test&lt;/MailActionType&gt;
	 *                          &lt;ProcessDefId&gt;1&lt;/ProcessDefId&gt;
	 *                          &lt;ProcessInstanceId&gt;1&lt;/ProcessInstanceId&gt;
	 *                          &lt;WorkitemId&gt;1&lt;/WorkitemId&gt;
	 *                          &lt;ActivityId&gt;1&lt;/ActivityId&gt;
	 *                          &lt;CSSession&gt;0&lt;/CSSession&gt;
	 *                       &lt;/MailItem&gt;
	 *                       </pre>
	 * 
	 *             </p>
	 * 
	 * @return outputXML XML string that contains status of API execution. If any
	 *             error occur then appropriate error message, error code, etc. are
	 *             returned.
	 * 
	 * @exception WFSException
	 *                This will be thrown by OmniFlow Server if any exception occurs
	 *                during the API execution.
	 */

	public String WFGetMailQueueItem(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		// tempXML collects the MailItem body while the row is read, because the reply envelope is
		// only written after the outcome is known.
		StringBuffer tempXML = new StringBuffer(100);
		// cssession stays 0 when CSName is missing, blank or not registered; it is reported in
		// both the success reply and the empty-queue reply.
		int cssession = 0;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName"), csName = parser.getValueOf("CSName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int userID = 0;
			char pType = (char) 0;
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				String username = user.getname();
				String strAgentName = parser.getValueOf("AgentName");
				if (strAgentName == null || strAgentName.trim().equalsIgnoreCase("")) {
					strAgentName = username;
				}
				// MaxTrials defaults to Integer.MAX_VALUE when absent, which in effect removes the
				// trial limit from the selection.
				int iMaxTrials = parser.getIntOf("MaxTrials", Integer.MAX_VALUE, true);
				String strMailActionType = parser.getValueOf("MailActionType");
				ResultSet RS = null;
				// A non-blank CSName is looked up in PSRegisterationTable among rows of Type 'C',
				// and the first match's SessionID is kept for the reply.
				if (csName != null && !csName.trim().equals(""))
				{
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName, pstmt, dbType);
					pstmt.execute();
					RS = pstmt.getResultSet();
					if (RS.next()) {
						cssession = RS.getInt(1);
					}// if
					if (RS != null)
						RS.close();
					pstmt.close();
				} // if
				// Auto-commit is turned off so that the selection and the lock update below belong
				// to one transaction and are committed together.
				if (con.getAutoCommit())
					con.setAutoCommit(false);
				// The action-type filter and its third placeholder are added only for a non-blank
				// MailActionType, so the binding further down must test the same flag or the
				// parameter count will not match.
				boolean filterByActionType = strMailActionType != null && !strMailActionType.trim().equals("");
				// The inner select orders eligible rows by priority, highest first, then by fewest
				// trials, and the prefix and suffix from WFSUtil limit the outer result to one row
				// in the syntax of the given dbType. A row qualifies when its status is 'N', 'F'
				// or null, or 'L' locked by this same agent, so an agent can fetch its own locked
				// item again. Its trial count must also be null or below MaxTrials: with MaxTrials
				// 3, counts 0 to 2 qualify and 3 does not.
				String strSQL = "SELECT * FROM (SELECT "
						+ WFSUtil.getFetchPrefixStr(dbType, 1);

				strSQL += " taskID, mailFrom, mailTo, mailCC, mailSubject, mailMessage, mailContentType, "
						+ " attachmentISINDEX, attachmentNames, mailPriority, insertedTime, "
						+ "lastLockTime, insertedBy, statusComments, mailActionType, "
						+ "processDefId, processInstanceId, workitemId, activityId, attachmentExts "
						+ "FROM WFMailQueueTable "
						+ " WHERE ((mailStatus = 'N' OR mailStatus = 'F' OR (mailStatus IS NULL)) OR (mailStatus='L' AND lockedBy = ? ))"
						+ " AND (noOfTrials is null or noOfTrials < ? )"
						+ (filterByActionType ? " AND mailActionType = ? " : "")
						+ " Order By mailPriority DESC, noOfTrials ASC) WFMailQueueTable "
						+ WFSUtil.getFetchSuffixStr(dbType, 1, " Where ");

				pstmt = con.prepareStatement(strSQL);
				WFSUtil.DB_SetString(1, strAgentName, pstmt, dbType);
				pstmt.setInt(2, iMaxTrials);
				if (filterByActionType) {
					WFSUtil.DB_SetString(3, strMailActionType, pstmt, dbType);
				}
				pstmt.execute();
				RS = pstmt.getResultSet();
				// Only the first row is used; the ordering and the single-row limit in the query
				// make it the item to hand out.
				if (RS.next()) {
					int iTaskId = RS.getInt("taskID");
					String strMailFrom = RS.getString("mailFrom"), strMailTo = RS.getString("mailTo"),
							strMailCC = RS.getString("mailCC"), strMailSubject = RS.getString("mailSubject");
					tempXML.append("<MailItem>");
					tempXML.append(gen.writeValueOf("TaskID", String.valueOf(iTaskId)));
					tempXML.append(gen.writeValueOf("MailFrom", strMailFrom));
					tempXML.append(gen.writeValueOf("MailTo", strMailTo));
					tempXML.append(gen.writeValueOf("MailCC", strMailCC));
					tempXML.append(gen.writeValueOf("MailSubject", strMailSubject));
					tempXML.append("<MailMessage>");
					// The message is read through WFSUtil.getBIGData with the server character
					// set. Its first element is appended between the MailMessage tags as it
					// stands, not through writeValueOf like the other fields.
					Object[] result = WFSUtil.getBIGData(con, RS, "MailMessage", dbType,
							ServerProperty.getReference().getCharacterSet());
					tempXML.append((String) result[0]);
					tempXML.append("</MailMessage>\n");
					String strContentType = RS.getString("mailContentType"),
							strAttachments = RS.getString("attachmentISINDEX"),
							strAttachmentNames = RS.getString("attachmentNames");
					int iMailPriority = RS.getInt("mailPriority");
					String strInsertedTime = RS.getString("insertedTime"),
							strLastLockTime = RS.getString("lastLockTime"), strInsertedBy = RS.getString("insertedBy"),
							strComments = RS.getString("statusComments");

					strMailActionType = RS.getString("mailActionType");
					int iProcessdefId = RS.getInt("processDefId");
					String strProcessInstanceId = RS.getString("processInstanceId");
					int iWorkitemId = RS.getInt("workitemId"), iActivityId = RS.getInt("activityId");
					String strAttachmentExts = RS.getString("attachmentExts");

					// The result set and select statement are closed before pstmt is reused for
					// the lock update; every column needed for the reply has already been copied
					// into locals.
					if (RS != null) {
						RS.close();
						RS = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					// Locking sets status 'L', records the agent in lockedBy, stamps lastLockTime
					// and adds one to noOfTrials. A row on its third attempt goes from 2 to 3
					// here, so with MaxTrials 3 it is not handed out again if this attempt fails.
					String strUpdateSQL = "UPDATE WFMailQueueTable SET mailStatus = ? , lockedBy = ?, "
							+ "lastLockTime = " + WFSUtil.getDate(dbType) + " , noOfTrials = noOfTrials + 1"
							+ " WHERE taskID = ?";
					pstmt = con.prepareStatement(strUpdateSQL);
					WFSUtil.DB_SetString(1, "L", pstmt, dbType);
					WFSUtil.DB_SetString(2, strAgentName, pstmt, dbType);
					pstmt.setInt(3, iTaskId);
					pstmt.execute();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					// The lock is committed before the rest of the reply is built, so a failure
					// while writing the XML does not undo the lock.
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
					tempXML.append(gen.writeValueOf("ContentType", strContentType));
					tempXML.append(gen.writeValueOf("AttachmentISIndex", strAttachments));
					tempXML.append(gen.writeValueOf("AttachmentNames", strAttachmentNames));
					tempXML.append(gen.writeValueOf("AttachmentExts", strAttachmentExts));
					tempXML.append(gen.writeValueOf("Priority", String.valueOf(iMailPriority)));
					tempXML.append(gen.writeValueOf("InsertedTime", strInsertedTime));
					tempXML.append(gen.writeValueOf("InsertedBy", strInsertedBy));
					tempXML.append(gen.writeValueOf("Comments", strComments));
					tempXML.append(gen.writeValueOf("MailActionType", strMailActionType));
					tempXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(iProcessdefId)));
					tempXML.append(gen.writeValueOf("ProcessInstanceId", strProcessInstanceId));
					tempXML.append(gen.writeValueOf("WorkitemId", String.valueOf(iWorkitemId)));
					tempXML.append(gen.writeValueOf("ActivityId", String.valueOf(iActivityId)));
					tempXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
					tempXML.append("</MailItem>");
				}
				else {
					// No eligible row gives main code 18. The code is not thrown: the block below
					// answers it as a normal reply.
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					tempXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetMailQueueItem"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXML);
				outputXML.append(gen.closeOutputFile("WFGetMailQueueItem"));
			}

			// The empty-queue reply carries MainCode 18 and the CSSession value but no MailItem.
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetMailQueueItem"));
				outputXML.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetMailQueueItem"));
			}

		} catch (SQLException e) {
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

				// When no row was found, the transaction was never committed, so this rollback
				// closes it; after a successful lock, auto-commit is already back on and nothing
				// is rolled back.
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
			// Code 18 is excluded so that an empty queue returns its XML instead of throwing.
			if (mainCode != 0 && mainCode != 18) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
	}

	/**
	 * Mark a mail queue item as successfully processed and move it to the
	 * history table.
	 *
	 * @param con
	 *            Connection object that connects to the database.
	 * @param parser
	 *            XMLParser object that contains input parameters for this API.
	 * @param gen
	 *            XMLGenerator object used to create output XML string for this
	 *            method.
	 *            <p>
	 *                       In the input XML, following tags are used for the mail
	 *                       service :
	 * 
	 *                       <pre>
	 *                       &lt;AgentName&gt;agent name&lt;/AgentName&gt;
	 *                       &lt;TaskID&gt;1&lt;/TaskID&gt;
	 *                       &lt;Comments&gt;For delete&lt;/Comments&gt;
	 *                       </pre>
	 * 
	 *             </p>
	 * 
	 * @return outputXML XML string that contains status of API execution. If any
	 *             error occur then appropriate error message, error code, etc. are
	 *             returned.
	 * 
	 * @exception WFSException
	 *                This will be thrown by OmniFlow Server if any exception occurs
	 *                during the API execution.
	 */
	public String WFMailQueueItemSuccess(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int userID = 0;
			char pType = (char) 0;
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				String username = user.getname();
				String strAgentName = parser.getValueOf("AgentName");
				int iTaskID = parser.getIntOf("TaskID", 0, false);
				if (strAgentName == null || strAgentName.trim().equalsIgnoreCase("")) {
					strAgentName = username;
				}
				String strComments = parser.getValueOf("Comments");

				if (con.getAutoCommit())
					con.setAutoCommit(false);

				// The update matches only a row that is locked ('L') by this same agent. It clears
				// lockedBy, sets 'S', stores the comments and stamps successTime. A wrong task id,
				// a lock held by another agent or an already released row updates zero rows.
				String strUpdateSQL = "UPDATE WFMailQueueTable SET lockedBy = NULL, mailStatus = ? , statusComments = "
						+ "?, successTime = " + WFSUtil.getDate(dbType) + " "
						+ "WHERE taskID = ? AND lockedBy = ? AND mailStatus = ?";
				pstmt = con.prepareStatement(strUpdateSQL);
				WFSUtil.DB_SetString(1, "S", pstmt, dbType);
				WFSUtil.DB_SetString(2, strComments, pstmt, dbType);
				pstmt.setInt(3, iTaskID);
				WFSUtil.DB_SetString(4, strAgentName, pstmt, dbType);
				WFSUtil.DB_SetString(5, "L", pstmt, dbType);
				int iRows = pstmt.executeUpdate();

				// Zero updated rows gives main code 7; nothing is committed, and the finally block
				// rolls back and throws.
				if (iRows <= 0) {
					mainCode = 7;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				// Only after a matching update is the row, with its new status, copied into
				// WFMailQueuehistorytable and deleted from the queue. The update, the copy and the
				// delete are committed in one transaction. The INSERT has no column list, so the
				// history table's column order must match this select list.
				if (iRows > 0) {
				try {

					stmt = con.createStatement();
					stmt.executeUpdate(
							"Insert into " + " WFMailQueuehistorytable" + " Select " + "taskId, mailFrom, mailTo, "
									+ "mailCC, mailSubject, mailMessage, mailContentType, "
									+ "attachmentISINDEX, attachmentNames, attachmentExts, "
									+ "mailPriority, mailStatus, statusComments, "
									+ "lockedBy, successTime, lastLockTime, insertedBy, " + "mailActionType, "
									+ "insertedTime, processDefId, processInstanceId, workitemId, "
									+ "activityId, noOfTrials " + "from WFMailQueuetable " + "where " + "taskId = "
									+ iTaskID);
					// The integer task id is placed directly in the statement text; the same id
					// matched exactly one locked row in the update above.
					stmt.executeUpdate(" Delete from WFMailQueuetable where taskId = " + iTaskID);
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				} catch (Exception ex) {
					// The exception is rethrown after logging so that the outer catches assign the
					// codes and the finally block rolls back the status update as well.
					WFSUtil.printErr("", ex);
					throw ex;
				}
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFMailQueueItemSuccess"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFMailQueueItemSuccess"));
			}
		} catch (SQLException e) {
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
			// The plain statement is closed in its own try, so a failure closing it cannot skip
			// the rollback and pstmt cleanup that follow.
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
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
	}

	/**
	 * Mark a mail queue item as failed after processing.
	 *
	 * @param con
	 *            Connection object that connects to the database.
	 * @param parser
	 *            XMLParser object that contains input parameters for this API.
	 * @param gen
	 *            XMLGenerator object used to create output XML string for this
	 *            method.
	 *            <p>
	 *                       In the input XML, following tags are used for the mail
	 *                       service :
	 * 
	 *                       <pre>
	 *                       &lt;AgentName&gt;agent name&lt;/AgentName&gt;
	 *                       &lt;TaskID&gt;1&lt;/TaskID&gt;
	 *                       &lt;Comments&gt;For delete&lt;/Comments&gt;
	 *                       </pre>
	 * 
	 *             </p>
	 * 
	 * @return outputXML XML string that contains status of API execution. If any
	 *             error occur then appropriate error message, error code, etc. are
	 *             returned.
	 * 
	 * @exception WFSException
	 *                This will be thrown by OmniFlow Server if any exception occurs
	 *                during the API execution.
	 */
	public String WFMailQueueItemFail(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int userID = 0;
			char pType = (char) 0;
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				String username = user.getname();
				String strAgentName = parser.getValueOf("AgentName");
				int iTaskID = parser.getIntOf("TaskID", 0, false);
				if (strAgentName == null || strAgentName.trim().equalsIgnoreCase("")) {
					strAgentName = username;
				}
				String strComments = parser.getValueOf("Comments");
				if (con.getAutoCommit())
					con.setAutoCommit(false);

				// It uses the same guard as the success path, requiring status 'L' and lockedBy
				// equal to this agent. noOfTrials is not changed here because it was raised when
				// the item was locked; the 'F' row becomes eligible again until its count reaches
				// the fetcher's MaxTrials.
				String strUpdateSQL = "UPDATE WFMailQueueTable SET lockedBy = NULL, mailStatus = ?, statusComments="
						+ "? WHERE taskID = ? AND lockedBy = ? AND mailStatus = ?";
				pstmt = con.prepareStatement(strUpdateSQL);
				WFSUtil.DB_SetString(1, "F", pstmt, dbType);
				WFSUtil.DB_SetString(2, strComments, pstmt, dbType);
				pstmt.setInt(3, iTaskID);
				WFSUtil.DB_SetString(4, strAgentName, pstmt, dbType);
				WFSUtil.DB_SetString(5, "L", pstmt, dbType);
				int iRows = pstmt.executeUpdate();
				if (iRows <= 0) {
					mainCode = 7;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// The commit runs whether or not a row matched. With zero rows there is nothing to
				// commit, and main code 7 is still thrown from the finally block.
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFMailQueueItemFail"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFMailQueueItemFail"));
			}
		} catch (SQLException e) {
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
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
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
		StringBuffer tempBuffer = new StringBuffer(500);

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = null;

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			// AttachmentId is read as text, defaulting to "0", and is bound as a trimmed string
			// rather than an integer.
			String attachmentId = parser.getValueOf("AttachmentId", "0", false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null) {
				// Auto-commit is switched off for the read, so in the dbType 2 branch the CLOB is
				// read inside the same transaction as the select; it is committed just below.
				if (con.getAutoCommit())
					con.setAutoCommit(false);
				String strQuery = "Select FilePath ,MailAttachment from WFExtMailAttachmentTable where AttachmentId = ?";

				pstmt = con.prepareStatement(strQuery);
				WFSUtil.DB_SetString(1, attachmentId.trim(), pstmt, dbType);
				rs = pstmt.executeQuery();
				// When no row has this id, tempBuffer stays empty and the reply is a success with
				// no attachment elements.
				if (rs != null && rs.next()) {
					String rsFileName = rs.getString("FilePath");
					// A stored file path takes precedence: the path is returned as AttachmentName
					// with empty content, and the stored text is not read.
					if (rsFileName != null && rsFileName.length() > 0) {
						tempBuffer.append("<AttachmentName>");
						tempBuffer.append(rsFileName.trim());
						tempBuffer.append("</AttachmentName>");
						tempBuffer.append("<AttachmentContent></AttachmentContent>");
					} else {
						String attachStr = "";
						// For dbType 2 the CLOB is read one character at a time through a
						// BufferedReader; other types read the column as a plain string.
						if (dbType == 2) {
							CLOB dataClob = (CLOB)rs.getObject("MailAttachment");
							BufferedReader objRead = new BufferedReader(dataClob.getCharacterStream());
							StringBuffer bufferRead = new StringBuffer();
							int ch;
							while ((ch = objRead.read()) != -1) {
								bufferRead.append((char) ch);
							}
							attachStr = bufferRead.toString();
						} else {
							attachStr = rs.getString("MailAttachment");
						}
						// Stored content is appended between the AttachmentContent tags as it
						// stands, with an empty AttachmentName so that callers can tell it apart
						// from a path reply.
						if (attachStr != null && attachStr.length() > 0) {
							tempBuffer.append("<AttachmentName></AttachmentName>");
							tempBuffer.append("<AttachmentContent>");
							tempBuffer.append(attachStr);
							tempBuffer.append("</AttachmentContent>");
						} else {
							// A row with neither a path nor content gives main code 15, type
							// FATAL, and this fixed text replaces the looked-up description.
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
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetAttachmentContent"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempBuffer);
				outputXML.append(gen.closeOutputFile("WFGetAttachmentContent"));
			}
		} catch (SQLException e) {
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
				// Rolls back any transaction left open and restores auto-commit before the
				// statement and result set are closed; cleanup errors are ignored so that the
				// recorded code still decides whether to throw.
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
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		} // finally
		return outputXML.toString();
	}
}
