/*
 * Returns one page of users, optionally restricted to a group, through the stored procedure
 * PRTGetUserList. The request fields UserDBId, GroupIndex, StartPos and NoOfRecordsToFetch are
 * parsed, with blanks turned into zero or SQL NULL, and the page size is capped at the server
 * batch size. Parameter 5 both takes the start position and is registered for output; the
 * procedure fills 6 with the total count, 7 with the status and 8 with a cursor of user rows. A
 * successful reply holds Status, TotalNoOfRecords, the Users list and NoOfRecordsFetched; a failed
 * one holds Status and an Error message. Exceptions become JTSException main codes in the finally
 * block.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetUserList extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
		StringBuffer outputXml = null;
		CallableStatement callablestatement = null;
		int mainCode = 0;
		String subCode = null;
		String strUserDBId = null;
		int userDBId = 0;
		String strGroupIndex = null;
		String strStartPos = null;
		String strNoOfRecordsToFetch = null;
		short startPos = 0;
		short noOfRecordsToFetch = 0;
		short maxFetchSize = 0;
		int recordCnt = 0;
		ResultSet resultset = null;
		try {
			strUserDBId = parser.getValueOf("UserDBId");
			userDBId = strUserDBId.equals("") ? 0 : Integer.parseInt(strUserDBId);
			strGroupIndex = parser.getValueOf("GroupIndex");
			strStartPos = parser.getValueOf("StartPos");
			// Short.parseShort limits StartPos and NoOfRecordsToFetch to -32768..32767, so a
			// larger or non-numeric value throws NumberFormatException, which is reported as
			// -1012.
			startPos = strStartPos.equals("") ? 0 : Short.parseShort(strStartPos);
			strNoOfRecordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
			noOfRecordsToFetch = strNoOfRecordsToFetch.equals("") ? 0 : Short.parseShort(strNoOfRecordsToFetch);
			// The page size is the smaller of the request and the server batch size. For example,
			// 500 requested with a batch size of 100 sends 100, while 0 requested sends 0, which
			// becomes NULL below.
			maxFetchSize = (short) (noOfRecordsToFetch < DatabaseTransactionServer.batchSize ? noOfRecordsToFetch
					: DatabaseTransactionServer.batchSize);
			callablestatement = con.prepareCall("{call PRTGetUserList(?,?,?,?,?,?,?,?)}");
			callablestatement.setInt(1, userDBId);
			callablestatement.setString(2, DatabaseTransactionServer.hostName);
			// A blank GroupIndex is sent as SQL NULL with type 5 (SMALLINT), so no group value
			// reaches the procedure.
			if (!strGroupIndex.equals("")) callablestatement.setShort(3, Short.parseShort(strGroupIndex));
			else callablestatement.setNull(3, 5);
			if (maxFetchSize > 0) callablestatement.setShort(4, maxFetchSize);
			else callablestatement.setNull(4, 5);
			// A zero or negative start position is sent as NULL, as before, for the first page.
			if (startPos > 0) callablestatement.setShort(5, startPos);
			else callablestatement.setNull(5, 5);
			// Registering parameter 5 for output after setting it makes it an in/out parameter;
			// its returned value is not read here.
			callablestatement.registerOutParameter(5, 5);
			callablestatement.registerOutParameter(6, 5);
			callablestatement.registerOutParameter(7, 4);
			callablestatement.registerOutParameter(8, -10);
			callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			callablestatement.execute();
			outputXml = new StringBuffer(500);
			outputXml.append(generator.createOutputFile("NGOGetUserList"));
			int dbStatus = callablestatement.getInt(7);
			int iNoRecFound = 0;
			// Status -50112 is treated as success with no rows: Status is written as 0, the cursor
			// is skipped, and NoOfRecordsFetched reports 0.
			if (dbStatus == -50112) {
				dbStatus = 0;
				iNoRecFound = -50112;
			}
			outputXml.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
			if (dbStatus >= 0) {
				// TotalNoOfRecords is taken as the procedure returns it in out parameter 6. It is
				// separate from recordCnt, which counts only the User elements written in this
				// reply.
				outputXml.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(callablestatement.getShort(6))));
				if (iNoRecFound >= 0) {
					resultset = (ResultSet) callablestatement.getObject(8);
					if (resultset != null) {
						outputXml.append("<Users>\n");
						while (resultset.next()) {
							recordCnt++;
							outputXml.append("<User>\n");
							// Columns are read by position, and string columns are trimmed, with a
							// SQL NULL passed to writeValueOf as null. Account in column 9 is read
							// as an int, so a NULL there is written as 0.
							outputXml.append(generator.writeValueOf("UserIndex", String.valueOf(resultset.getInt(1))));
							String tmpStr = resultset.getString(2);
							outputXml.append(generator.writeValueOf("Name", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(3);
							outputXml.append(generator.writeValueOf("PersonalName", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(4);
							outputXml.append(generator.writeValueOf("FamilyName", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(5);
							outputXml.append(generator.writeValueOf("CreationdDateTime", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(6);
							outputXml.append(generator.writeValueOf("ExpiryDateTime", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(7);
							outputXml.append(generator.writeValueOf("Privileges", resultset.wasNull() ? null : tmpStr.trim()));
							outputXml.append(generator.writeValueOf("Account", String.valueOf(resultset.getInt(9))));
							tmpStr = resultset.getString(10);
							outputXml.append(generator.writeValueOf("Comment", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(11);
							outputXml.append(generator.writeValueOf("DeletedDateTime", resultset.wasNull() ? null : tmpStr.trim()));
							tmpStr = resultset.getString(12);
							// UserAlive keeps only the first character of column 12, and a NULL
							// becomes the character '\0' rather than null.
							outputXml.append(generator.writeValueOf("UserAlive", String.valueOf(resultset.wasNull() ?'\0':tmpStr.charAt(0))));
							outputXml.append("</User>\n");
						}
						outputXml.append("</Users>\n");
						resultset.close();
					}
				}
				outputXml.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(recordCnt)));
			} else {
				outputXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			}
			outputXml.append(generator.closeOutputFile("NGOGetUserList"));
			callablestatement.close();
			callablestatement = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			if (e.getErrorCode() == 0) {
				// With no vendor error code, a sub code is set only for SQLState 08S01; any other
				// state leaves subCode null alongside -1003.
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					subCode = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
			} else subCode = e.getMessage();
		} catch (NumberFormatException e) {
			mainCode = -1012;
		} catch (NullPointerException e) {
			mainCode = -1001;
		} catch (Exception e) {
			mainCode = -1000;
			subCode = e.toString();
		} catch (Error ex) {
			mainCode = -1000;
			subCode = ex.toString();
		} finally {
			try {
				// Closing resultset here covers a failure while rows are being read, when the
				// close after the loop was never reached.
				if (resultset != null) resultset.close();
			} catch (Exception e) {
			}
			try {
				if (callablestatement != null) {
					callablestatement.close();
					callablestatement = null;
				}
			} catch (Exception e) {
			}
			// Only after both close attempts is a recorded failure rethrown, so the return below
			// runs only when every step succeeded.
			if (mainCode != 0) throw new JTSException(mainCode, subCode);
		}
		return outputXml.toString();
	}
}
