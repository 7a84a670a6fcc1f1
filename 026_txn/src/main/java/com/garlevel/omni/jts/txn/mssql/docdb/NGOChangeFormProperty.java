/*
 * Takes form-change values from a request XML, passes them to the stored procedure
 * PRTChangeFormProperty, and turns its result sets into a response XML. The first result set
 * carries a status. When that status is negative, an Error element is added, and four lock
 * statuses also add the locking user and a lock message. Only when the status is not negative is a
 * second result set read, with each row becoming a Form element. Failures are mapped to numeric
 * codes in the catch blocks and rethrown as JTSException from finally, after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOChangeFormProperty extends NGOServerInterface {

	public NGOChangeFormProperty() {
	}

	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		CallableStatement cs;
		cs = null;
		StringBuffer outputXML;
		outputXML = null;
		int returncode = 0;
		String message;
		message = null;
		int userDBId;
		char isDuplicate;
		String duplicateSpecifier;
		String nameLen;
		int formNameLen;
		byte abFormBuffer[];
		String s1;
		try {
			// A missing or non-numeric UserDBId raises NumberFormatException, which is reported as
			// code -1012.
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			duplicateSpecifier = parser.getValueOf("DuplicateName");
			// An empty DuplicateName leaves isDuplicate as the NUL character, which later sends
			// SQL NULL for parameter 9. Otherwise only the first character is kept, so "Yes" sends
			// "Y".
			if (duplicateSpecifier.equals(""))
				isDuplicate = '\0';
			else
				isDuplicate = duplicateSpecifier.charAt(0);
			nameLen = parser.getValueOf("NameLength");
			// An empty NameLength becomes 0, and the check before parameter 10 turns 0 into SQL
			// NULL, so an explicit "0" also sends NULL.
			if (nameLen.equals(""))
				formNameLen = 0;
			else
				formNameLen = Integer.parseInt(nameLen.trim());
			// The ten placeholders are bound by position, so the order of the setX calls below
			// must match the procedure's parameter order.
			cs = con.prepareCall("exec PRTChangeFormProperty ?,?,?,?,?,?,?,?,?,?");
			cs.setInt(1, userDBId);
			// Parameter 2 is the server's own host name, not a value from the request.
			cs.setString(2, DatabaseTransactionServer.hostName);
			s1 = new String();
			s1 = parser.getValueOf("CreationDateTime");
			// Parameters 3, 5, 6 and 7 all follow the same rule: an empty string from the parser
			// is sent as SQL NULL.
			if (s1.equals(""))
				cs.setNull(3, java.sql.Types.CHAR);
			else
				cs.setString(3, s1);
			// FormIndex is trimmed and parsed with no empty check, so an empty value fails with
			// -1012.
			cs.setInt(4, Integer.parseInt(parser.getValueOf("FormIndex").trim()));
			s1 = parser.getValueOf("FormName");
			if (s1.equals(""))
				cs.setNull(5, java.sql.Types.CHAR);
			else
				cs.setString(5, s1);
			s1 = parser.getValueOf("FormType");
			if (s1.equals(""))
				cs.setNull(6, java.sql.Types.CHAR);
			else
				cs.setString(6, s1);
			s1 = parser.getValueOf("Comment");
			if (s1.equals(""))
				cs.setNull(7, java.sql.Types.CHAR);
			else
				cs.setString(7, s1);
			s1 = parser.getValueOf("FormBuffer");
			int formSize = s1.length();
			if (formSize > 0) {
				abFormBuffer = new byte[formSize];
				abFormBuffer = s1.getBytes(DatabaseTransactionServer.charSet);
				ByteArrayInputStream ba_form_stream = new ByteArrayInputStream(
						abFormBuffer);
				// The length passed is the encoded byte count, not formSize. For example, three
				// characters where one encodes to two bytes give 4.
				cs.setBinaryStream(8, ba_form_stream, abFormBuffer.length);
			} else {
				cs.setNull(8, java.sql.Types.LONGVARBINARY);
			}
			if (isDuplicate != 0)
				cs.setString(9, String.valueOf(isDuplicate));
			else
				cs.setNull(9, java.sql.Types.CHAR);
			if (formNameLen != 0)
				cs.setInt(10, formNameLen);
			else
				cs.setNull(10, java.sql.Types.INTEGER);
			// The query timeout is looked up for the cabinet named in the request.
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					parser.getValueOf("CabinetName")));
			cs.execute();
			int newFormLength;
			int formType;
			int propertyCounter;
			ResultSet resultSet;
			int rescode;
			rescode = -1;
			newFormLength = 0;
			formType = 0;
			propertyCounter = 0;
			s1 = new String();
			byte comFormBuffer[];
			// One 512-byte chunk buffer is reused for reading the form buffer of every returned
			// row.
			comFormBuffer = new byte[512];
			InputStream isrc;
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOChangeFormProperty"));
			resultSet = cs.getResultSet();
			// Only the first row of the first result set is read. Its column 1 is the status, and
			// it is written before any Error element.
			if (resultSet != null && resultSet.next()) {
				rescode = resultSet.getInt(1);
				outputXML.append(generator.writeValueOf("Status", String
						.valueOf(rescode)));
				if (rescode < 0) {
					// lock-related statuses also return the locking user and a lock message
					if (rescode == -50021 || rescode == -50026
							|| rescode == -50147 || rescode == -50190) {
						// Column 2 is the locking user id and column 3 the lock message. When the
						// message is SQL NULL, the Error text comes from JTSDBError instead.
						int lockUser = resultSet.getInt(2);
						nameLen = resultSet.getString(3);
						if (resultSet.wasNull())
							s1 = null;
						else
							s1 = nameLen.trim();
						outputXML.append(generator.writeValueOf("LockByUser",
								String.valueOf(lockUser)));
						outputXML.append(generator
								.writeValueOf("LockMessage", s1));
						if (s1 == null) {
							outputXML.append(generator.writeValueOf("Error",
									JTSDBError.getMessage(rescode, con, userDBId)));
						} else {
							outputXML.append(generator.writeValueOf("Error", s1));
						}
					} else {
						outputXML.append(generator.writeValueOf("Error",
								JTSDBError.getMessage(rescode, con, userDBId)));
					}
				}
			}
			// rescode starts at -1, so a missing first result set also skips the form rows.
			if (rescode >= 0 && cs.getMoreResults()) {
				// Each row becomes one Form element, with columns read by position from 1 to 15.
				for (resultSet = cs.getResultSet(); resultSet.next();) {
					outputXML.append("<Form>\n");
					formType = resultSet.getInt(1);
					outputXML.append(generator.writeValueOf("FormIndex", String
							.valueOf(formType)));
					s1 = resultSet.getString(2);
					if (resultSet.wasNull())
						s1 = "";
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("FormName", s1));
					s1 = resultSet.getString(3);
					// A NULL FormType column is written as the NUL character; otherwise only its
					// first character is written.
					outputXML.append(generator.writeValueOf("FormType", String
							.valueOf(resultSet.wasNull() ? '\0' : s1.charAt(0))));
					propertyCounter = resultSet.getShort(4);
					outputXML.append(generator.writeValueOf("Owner", String
							.valueOf(propertyCounter)));
					s1 = resultSet.getString(5);
					if (resultSet.wasNull())
						s1 = "";
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("CreationDateTime",
							s1));
					s1 = resultSet.getString(6);
					if (resultSet.wasNull())
						s1 = "";
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("RevisedDateTime",
							s1));
					s1 = resultSet.getString(7);
					if (resultSet.wasNull())
						s1 = "";
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf(
							"AccessedDateTime", s1));
					// From here rescode is reused for DataDefIndex and LockedBy. This is harmless
					// because the status gate was already checked before the loop.
					rescode = resultSet.getInt(8);
					outputXML.append(generator.writeValueOf("DataDefIndex",
							String.valueOf(rescode)));
					s1 = resultSet.getString(9);
					if (resultSet.wasNull())
						s1 = "";
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("Comment", s1));
					// The buffer is read in 512-byte chunks and decoded as a whole with the same
					// charSet used to encode the request buffer.
					isrc = resultSet.getBinaryStream(10);
					StringBuffer buf;
					buf = new StringBuffer();
					ByteArrayOutputStream formBytes = new ByteArrayOutputStream();
					// Only newFormLength bytes are appended, so a short last chunk adds no
					// leftover bytes from the previous read.
					while ((newFormLength = isrc.read(comFormBuffer)) != -1) {
						formBytes.write(comFormBuffer, 0, newFormLength);
					}
					buf.append(new String(formBytes.toByteArray(),
							DatabaseTransactionServer.charSet));
					outputXML.append(generator.writeValueOf("FormBuffer", buf
							.toString(), "Binary"));
					s1 = resultSet.getString(11);
					outputXML.append(generator.writeValueOf("DataDefName", s1
							.trim()));
					s1 = resultSet.getString(12);
					// UserName and LockMessage stay null when their column is NULL, unlike the
					// other text columns, which become empty strings.
					if (resultSet.wasNull())
						s1 = null;
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("UserName", s1));
					s1 = resultSet.getString(13);
					outputXML.append(generator.writeValueOf("Locked", String
							.valueOf(resultSet.wasNull() ? '\0' : s1.charAt(0))));
					rescode = resultSet.getInt(14);
					outputXML.append(generator.writeValueOf("LockedBy", String
							.valueOf(rescode)));
					s1 = resultSet.getString(15);
					if (resultSet.wasNull())
						s1 = null;
					else
						s1 = s1.trim();
					outputXML
							.append(generator.writeValueOf("LockMessage", s1));
					outputXML.append("</Form>\n");
				}
			}
			outputXML.append(generator.closeOutputFile("NGOChangeFormProperty"));
			// The statement is closed here on success; finally closes it only when an exception
			// skipped this point.
			cs.close();
			cs = null;
		} catch (SQLException sqle) {
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// Every SQLException maps to -1003. With vendor error code 0, a message is set only
			// for SQLState 08S01, so otherwise the message stays null.
			returncode = -1003;
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					message = (new JTSSQLError(sqle.getSQLState()).getMessage())
							+ "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				message = sqle.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			// An unparsable number in the request maps to -1012, without a message.
			returncode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			returncode = -1001;
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			returncode = -1000;
			message = ex.toString();
		} catch (Error er) {
			// Errors are caught as well and reported as -1000 with their text, but unlike the
			// other branches they are not logged.
			returncode = -1000;
			message = er.toString();
		} finally {

			// Failures while closing are swallowed so they cannot replace the outcome decided
			// above.
			try {
				if (cs != null) {
					cs.close();
					cs = null;
				}
			} catch (Exception e2) {
			}
           
			// Any non-zero code throws from finally, so outputXML is returned only when every step
			// succeeded.
			if (returncode != 0) {
				JTSException je = new JTSException(returncode, message);				
				throw je;
			}
			else
			{	
			return outputXML.toString();
			}
		}
	}
}
