/*
 * Fetches audit log entries through the PRTFetchLog stored procedure and returns them as an XML
 * reply. The execute method reads filters from the request parser and binds them in order to the
 * procedure's fifteen input positions. It registers four outputs: status, fetched count, total
 * count and a cursor of log rows. It runs the call under a per-cabinet timeout and builds the
 * reply with the generator. Empty optional fields become SQL NULLs, and any exception is logged,
 * mapped to a numeric code and rethrown as JTSException from the finally block once the statement
 * is closed.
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

public class NGOFetchLog extends NGOServerInterface {
	/**
	 * Returns the complete XML reply string. Only the statement is closed here, never the
	 * connection. A non-zero errCode at the end of the finally block replaces the normal return
	 * with a JTSException.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

		int errCode = 0;
		Object object = null;
		String errMsg = null;
		StringBuffer stringBuffer = null;
		CallableStatement cstmt = null;
		try {
			int userDBId;
			String fieldValue;

			cstmt = con.prepareCall("{call PRTFetchLog(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// UserDBId
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// UserDBId is mandatory: Integer.parseInt throws NumberFormatException for an empty,
			// null or non-numeric value, which is reported as code -1012.
			cstmt.setInt(1, userDBId);

			// HostName
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// GroupUserIndex
			int noOfGroupUserIndex = parser.getNoOfFields("GroupUserIndex");
			// Repeated GroupUserIndex values are joined into one parenthesised list, so the values
			// 5, 9 and 12 give the string (5,9,12). The first value comes from getFirstValueOf and
			// the rest from getNextValueOf, so these calls must stay in this order.
			if (noOfGroupUserIndex > 0) {
				stringBuffer = new StringBuffer(500);
				stringBuffer.append("(");
				stringBuffer.append(parser.getFirstValueOf("GroupUserIndex"));
				for (int i = 1; i < noOfGroupUserIndex; i++) {
					stringBuffer.append(",");
					stringBuffer.append(parser.getNextValueOf("GroupUserIndex"));
				}
				stringBuffer.append(")");
				cstmt.setString(3, stringBuffer.toString());
				// The buffer is dropped here, and each later list builds a fresh buffer of its
				// own.
				stringBuffer = null;
			} else {
				// When no values are sent, the procedure gets NULL rather than an empty list such
				// as ().
				cstmt.setNull(3, java.sql.Types.CHAR);
			}
			// GroupUserFlag
			fieldValue = parser.getValueOf("GroupUserFlag");
			// An empty string means the field was not supplied, so NULL is bound instead of an
			// empty CHAR; the same rule applies to the other optional text fields below.
			if (!fieldValue.equals("")) {
				cstmt.setString(4, fieldValue);
			} else {
				cstmt.setNull(4, java.sql.Types.CHAR);
			}
			// Log Id
			int noOfLogIds = parser.getNoOfFields("ActionLogId");
			// ActionLogId values use the same parenthesised-list pattern, bound to position 5.
			if (noOfLogIds > 0) {
				stringBuffer = new StringBuffer(500);
				stringBuffer.append("(");
				stringBuffer.append(parser.getFirstValueOf("ActionLogId"));
				for (int i = 1; i < noOfLogIds; i++) {
					stringBuffer.append(",");
					stringBuffer.append(parser.getNextValueOf("ActionLogId"));
				}
				stringBuffer.append(")");
				cstmt.setString(5, stringBuffer.toString());
			} else {
				cstmt.setNull(5, java.sql.Types.CHAR);
			}
			// ObjectIndex
			int noOfObjectIndex = parser.getNoOfFields("ObjectIndex");
			// ObjectIndex values use the same list pattern, bound to position 6.
			if (noOfObjectIndex > 0) {
				stringBuffer = new StringBuffer(500);
				stringBuffer.append("(");
				stringBuffer.append(parser.getFirstValueOf("ObjectIndex"));
				for (int i = 1; i < noOfObjectIndex; i++) {
					stringBuffer.append(",");
					stringBuffer.append(parser.getNextValueOf("ObjectIndex"));
				}
				stringBuffer.append(")");
				cstmt.setString(6, stringBuffer.toString());
			} else {
				cstmt.setNull(6, java.sql.Types.CHAR);
			}
			// ObjectType
			fieldValue = parser.getValueOf("ObjectType");
			if (!fieldValue.equals("")) {
				cstmt.setString(7, fieldValue);
			} else {
				cstmt.setNull(7, java.sql.Types.CHAR);
			}
			// FolderIndex
			fieldValue = parser.getValueOf("FolderIndex");
			if (!fieldValue.equals("")) {
				// FolderIndex is bound as an integer, so a non-empty, non-numeric value raises
				// NumberFormatException.
				cstmt.setInt(8, Integer.parseInt(fieldValue));
			} else {
				cstmt.setNull(8, java.sql.Types.INTEGER);
			}

			// IncludeSubFolders
			fieldValue = parser.getValueOf("IncludeSubFolders");
			if (!fieldValue.equals("")) {
				cstmt.setString(9, fieldValue);
			} else {
				cstmt.setNull(9, java.sql.Types.CHAR);
			}

			// Date From
			fieldValue = parser.getValueOf("DateFrom");
			if (!fieldValue.equals("")) {
				cstmt.setString(10, fieldValue);
			} else {
				cstmt.setNull(10, java.sql.Types.CHAR);
			}
			// DateTo
			fieldValue = parser.getValueOf("DateTo");
			if (!fieldValue.equals("")) {
				cstmt.setString(11, fieldValue);
			} else {
				cstmt.setNull(11, java.sql.Types.CHAR);
			}
			// PreviousActionIndex
			fieldValue = parser.getValueOf("PreviousActionIndex");
			// Unlike the other optional fields, an absent PreviousActionIndex is sent as 0 and not
			// as NULL.
			if (fieldValue.equals("")) fieldValue = "0";
			cstmt.setInt(12, Integer.parseInt(fieldValue));
			// PreviousAction
			fieldValue = parser.getValueOf("PreviousAction");
			if (!fieldValue.equals("")) {
				cstmt.setString(13, fieldValue);
			} else {
				cstmt.setNull(13, java.sql.Types.CHAR);
			}
			// NoOfRecordsToFetch
			fieldValue = parser.getValueOf("NoOfRecordsToFetch");
			if (fieldValue.equals("")) {
				cstmt.setInt(14, DatabaseTransactionServer.batchSize);
			} else {
				int noOfRecord = Integer.parseInt(fieldValue);
				// The count is clamped to the server batch size. With batchSize 100, a request for
				// 250 or -1 sends 100, 40 sends 40, and 0 stays 0. An empty field also sends
				// batchSize.
				if (noOfRecord < 0 || noOfRecord > DatabaseTransactionServer.batchSize) noOfRecord = DatabaseTransactionServer.batchSize;
				cstmt.setInt(14, noOfRecord);
			}
			// Total Count Flag
			fieldValue = parser.getValueOf("TotalCountFlag");
			if (!fieldValue.equals("")) {
				cstmt.setString(15, fieldValue);
			} else {
				cstmt.setNull(15, java.sql.Types.CHAR);
			}
			// Status
			cstmt.registerOutParameter(16, java.sql.Types.INTEGER);
			// NoOfRecordsFetched
			cstmt.registerOutParameter(17, java.sql.Types.SMALLINT);
			// TotalNoOfRecords
			cstmt.registerOutParameter(18, java.sql.Types.SMALLINT);
			// Logs
			cstmt.registerOutParameter(19, oracle.jdbc.OracleTypes.CURSOR);
			// Time Out
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			// The timeout set just before this call applies to this call only, and is looked up by
			// the request's CabinetName.
			cstmt.execute();

			// The status output decides the shape of the reply: a negative value writes an Error
			// text from JTSDBError, and any other value writes the counts and rows.
			int returnCode = cstmt.getInt(16);
			stringBuffer = new StringBuffer(500);
			stringBuffer.append(generator.createOutputFile("NGOFetchLog"));
			stringBuffer.append(generator.writeValueOf("Status", String.valueOf(returnCode)));
			if (returnCode < 0) {
				stringBuffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnCode, con, userDBId)));
			} else {

				// The SMALLINT count outputs are read as strings so they can go straight into the
				// XML.
				stringBuffer.append(generator.writeValueOf("NoOfRecordsFetched", cstmt.getString(17)));
				stringBuffer.append(generator.writeValueOf("TotalNoOfRecords", cstmt.getString(18)));
				// When the cursor comes back null, the AuditTrails element is left out entirely
				// while the counts are still written.
				ResultSet result = (ResultSet) cstmt.getObject(19);
				if (result != null) {
					stringBuffer.append("<AuditTrails>\n");
					// Each cursor row becomes one AuditLog element, with ten columns read by
					// position, so the order here must match the procedure's select list.
					while (result.next()) {
						stringBuffer.append("<AuditLog>\n");
						stringBuffer.append(generator.writeValueOf("ActionId", result.getString(1)));
						stringBuffer.append(generator.writeValueOf("ActionLogId", result.getString(2)));
						stringBuffer.append(generator.writeValueOf("ObjectIndex", result.getString(3)));
						stringBuffer.append(generator.writeValueOf("ObjectType", result.getString(4)));
						// For the nullable columns 5, 8 and 9, wasNull is checked after getString
						// and an explicit null is passed to writeValueOf.
						fieldValue = result.getString(5);
						stringBuffer.append(generator.writeValueOf("ObjectName", result.wasNull() ? null : fieldValue));
						stringBuffer.append(generator.writeValueOf("UserIndex", result.getString(6)));
						stringBuffer.append(generator.writeValueOf("UserName", result.getString(7)));
						fieldValue = result.getString(8);
						stringBuffer.append(generator.writeValueOf("OldValue", result.wasNull() ? null : fieldValue));
						fieldValue = result.getString(9);
						stringBuffer.append(generator.writeValueOf("NewValue", result.wasNull() ? null : fieldValue));
						stringBuffer.append(generator.writeValueOf("ActionDateTime", result.getString(10)));
						stringBuffer.append("</AuditLog>\n");
					}
					stringBuffer.append("</AuditTrails>\n");
					result.close();
				}
			}
			stringBuffer.append(generator.closeOutputFile("NGOFetchLog"));
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errCode = -1003;
			// A vendor error code of 0 means the driver gave no code, so the message is built from
			// the SQLState via JTSSQLError, followed by "(SQL State : <state>)".
			if (sqlEx.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
				errMsg = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState()).append(")").toString();
			} else {
				errMsg = sqlEx.getMessage();
			}
		} catch (NumberFormatException nfEx) {
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			errCode = -1012;
			errMsg = nfEx.getMessage();
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			errCode = -1001;
			errMsg = ne.getMessage();
			// The reported text is the exception's toString, which includes the class name even
			// when getMessage returns null.
			errMsg = ne.toString();
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errMsg = ex.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errMsg = err.toString();
		}

		finally {
			try {
				// A failure while closing is swallowed, so it cannot replace the error code
				// already chosen.
				if (cstmt != null) cstmt.close();
			} catch (Exception ignore) {
			}

			// Throwing from finally means the return below runs only when no handler set errCode.
			if (errCode != 0) {
				throw new JTSException(errCode, errMsg);

			}
		}
		return stringBuffer.toString();
	}
}
