/*
 * Lists configured services through PRTGetServices and renders them as XML. After binding the
 * session id and host, execute registers a status, two SMALLINT outputs and a cursor, then writes
 * the status. A negative status adds an Error element. Otherwise each row becomes a Service
 * element holding a streamed Comment and four trimmed string columns, followed by a NoOfRecords
 * count. The statement is closed in finally, and failures are turned into a JTSException with a
 * numeric code; the catch blocks here do not log.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetServices extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException {

		CallableStatement cstmt = null;
		StringBuffer outputXMl = null;
		String errorString = null;
		int error = 0;
		try {
			int sessionId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// Parameters 1 and 2 are inputs; the outputs are the status, two SMALLINT values and
			// the cursor.
			String procedureName = "{call PRTGetServices(?,?,?,?,?,?)}";
			cstmt = con.prepareCall(procedureName);
			cstmt.setInt(1, sessionId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, Types.INTEGER);
			cstmt.registerOutParameter(4, Types.SMALLINT);
			cstmt.registerOutParameter(5, Types.SMALLINT);
			// Oracle REF CURSOR
			cstmt.registerOutParameter(6, -10);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
				parser.getValueOf("CabinetName")) );
			cstmt.execute();

			char[] output = new char[512];
			int count = 0;
			int noOfRecords = 0;

			int status = cstmt.getInt(3);
			String tmpBuff = null;
			ResultSet resultSet = null;

			outputXMl = new StringBuffer(500);
			outputXMl.append(generator.createOutputFile("NGOGetServices"));
			outputXMl.append(generator.writeValueOf("Status", String.valueOf(status)));

			// Only a negative status adds Error; any other value goes on to read the cursor.
			if (status < 0) {
				String dbError = JTSDBError.getMessage(status, con, sessionId);
				outputXMl.append(generator.writeValueOf("Error", dbError));
			} else {
				resultSet = (ResultSet) cstmt.getObject(6);
				if (resultSet != null) {
					outputXMl.append("<Services>\n");

					while (resultSet.next()) {
						noOfRecords++;
						outputXMl.append("<Service>\n");
						tmpBuff = new String();

						StringBuffer pBuff = new StringBuffer();
						// Column 1 is read as a character stream. A NULL column yields a null
						// reader, so the loop is skipped and Comment is written as an empty
						// string.
						Reader r = resultSet.getCharacterStream(1);
						BufferedReader bR = (r == null) ? null : new BufferedReader(r);
						while (bR != null) {
							output = new char[512];
							// read returns up to 512 chars, or -1 at the end, so a 700-char
							// comment is gathered as 512 and then 188.
							count = bR.read(output);
							if (count == -1) {
								bR.close();
								break;
							}
							// Only the count chars read are copied.
							tmpBuff = new String(output, 0, count);
							pBuff.append(tmpBuff);
						}
						// trim drops every char up to U+0020 at either end.
						outputXMl.append(generator.writeValueOf("Comment", (pBuff
								.toString().equals("") == true ? "" : pBuff
								.toString().trim()).trim()));
						// Calling wasNull right after each getString keeps NULL columns from
						// reaching trim; such columns are written as null.
						String serviceIndex = resultSet.getString(2);
						outputXMl.append(generator.writeValueOf("ServiceIndex",
								resultSet.wasNull() ? null : serviceIndex.trim()));
						String serviceType = resultSet.getString(3);
						outputXMl.append(generator.writeValueOf("ServiceType",
								resultSet.wasNull() ? null : serviceType.trim()));
						String hostName = resultSet.getString(4);
						outputXMl.append(generator.writeValueOf("HostName",
								resultSet.wasNull() ? null : hostName.trim()));
						String dbName = resultSet.getString(5);
						outputXMl.append(generator.writeValueOf("DBName",
								resultSet.wasNull() ? null : dbName.trim()));
						outputXMl.append("</Service>\n");
					}
					outputXMl.append("</Services>\n");
				}
				// NoOfRecords counts the Service elements written, and it is 0 when the cursor is
				// null or empty.
				outputXMl.append(generator.writeValueOf("NoOfRecords",String.valueOf(noOfRecords)));
			}

			// resultSet is declared inside try, so this is its only close; finally closes just the
			// statement.
			if (resultSet != null) {
				resultSet.close();
			}
			resultSet = null;
			outputXMl.append(generator.closeOutputFile("NGOGetServices"));
		} catch (SQLException sqlException) {
			error = -1003;
			// A vendor error code of 0 makes the message come from the SQLState through
			// JTSSQLError; otherwise the driver's own message is used.
			if (sqlException.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqlException.getSQLState());
				errorString = sqlError.getMessage() + "(SQL State : "
						+ sqlException.getSQLState() + ")";
			} else {
				errorString = sqlException.getMessage();
			}

		} catch (NumberFormatException npException) {
			error = -1012;
		} catch (NullPointerException ne) {
			error = -1001;
		} catch (Exception e) {
			error = -1000;
			errorString = e.toString();
		} catch (Error er) {
			error = -1000;
			errorString = er.toString();
		} finally {
			// Close failures are swallowed so they cannot replace the error code set above.
			try {
				if (cstmt != null) {
					cstmt.close();
				}
				cstmt = null;
			} catch (Exception exp) {
			}
			if (error != 0) {
				throw new JTSException(error, errorString);
			}
		}
		return outputXMl.toString();
	}

}
