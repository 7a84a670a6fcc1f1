/*
 * Deletes a list of pending requests through the PRTDeletePendingRequests stored procedure and
 * reports, as XML, which requests were deleted and which failed. execute reads the user id and
 * every RequestId from the parser and joins the ids into one separated string. It binds that
 * string with the server host name and runs the call under the cabinet's query timeout. A negative
 * status from out parameter 4 produces an Error element; otherwise the cursors in out parameters 5
 * and 6 are walked into DeletedRequest and FailedRequest lists. A caught exception becomes a
 * numeric code, which is thrown as JTSException from the finally block after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGODeletePendingRequests extends NGOServerInterface {
	public String execute(Connection connection, XMLParser sXMLParser,
			XMLGenerator sXMLGenerator) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cStmt = null; // For JDBC call to the stored procedure
		int processId, retValue = -1;
		int errorCode = 0;
		ResultSet rs = null;
		String tmpStr = "";
		int nRequestCount = 0;

		String errorDescription = null;
		try {
			// A non-numeric UserDBId throws NumberFormatException, which is caught below as code
			// -1012 with no description.
			processId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			// Get the number of requests to be deleted
			nRequestCount = sXMLParser.getNoOfFields("RequestId");

			// Call the PRT procedure to delete the request information
			cStmt = connection
					.prepareCall("{call PRTDeletePendingRequests(?,?,?,?,?,?)}");
			cStmt.setInt(1, processId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);

			// Every id is followed by the Char255 separator, the last one included, so ids 7 and 9
			// become "7", separator, "9", separator. getFirstValueOf comes before getNextValueOf
			// so that the parser walks the RequestId fields in order.
			if (nRequestCount > 0) {
				StringBuffer strReqList = new StringBuffer();
				String requestId = sXMLParser
						.getFirstValueOf("RequestId");
				strReqList.append(requestId).append(JTSConstant.Char255);
				for (int i = 1; i < nRequestCount; i++) {
					requestId = sXMLParser.getNextValueOf("RequestId");
					strReqList.append(requestId).append(JTSConstant.Char255);
				}
				tmpStr = strReqList.toString();
			} else
				tmpStr = "";

			// With no RequestId fields the list is bound as SQL NULL rather than as an empty
			// string.
			if (tmpStr.equals(""))
				cStmt.setNull(3, Types.VARCHAR);
			else
				cStmt.setString(3, tmpStr);
			// Out parameter 4 carries the status and 5 and 6 carry the cursors of deleted and
			// failed requests; all three must be registered before execute.
			cStmt.registerOutParameter(4, Types.INTEGER);
			cStmt.registerOutParameter(5, OracleTypes.CURSOR);
			cStmt.registerOutParameter(6, OracleTypes.CURSOR);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cStmt.execute();

			// The status is read first because the sign decides whether the cursors are read at
			// all.
			retValue = cStmt.getInt(4);
			outputXML = new StringBuffer(500);
			outputXML.append(sXMLGenerator
					.createOutputFile("NGODeletePendingRequests"));
			outputXML.append(sXMLGenerator.writeValueOf("Status",
					String.valueOf(retValue)));
			// On a negative status the message is looked up by code, connection and user id, and
			// neither cursor is opened.
			if (retValue < 0) {
				// Error Occurred
				tmpStr = JTSDBError
						.getMessage(retValue, connection, processId);
				outputXML.append(sXMLGenerator.writeValueOf("Error",tmpStr));
			} else {
				// Successful Delete operation
				rs = (ResultSet) cStmt.getObject(5);
				outputXML.append("<DeletedRequests>\n");
				if (rs != null) {
					while (rs.next()) {
						tmpStr = null;
						outputXML.append("<DeletedRequest>\n");
						tmpStr = rs.getString(1);
						outputXML.append(sXMLGenerator
								.writeValueOf("RequestId",
										(rs.wasNull() ? null : tmpStr.trim())));
						outputXML.append("</DeletedRequest>\n");
					} // while
					outputXML.append("</DeletedRequests>\n");
					rs.close();
				}

				// --- Get the failed Request information
				rs = (ResultSet) cStmt.getObject(6);
				if (rs != null) {
					outputXML.append("<FailedRequests>\n");
					while (rs.next()) {
						tmpStr = null;
						outputXML.append("<FailedRequest>\n");
						tmpStr = rs.getString(1);
						outputXML.append(sXMLGenerator
								.writeValueOf("RequestId",
										(rs.wasNull() ? null : tmpStr.trim())));
						// Column 2 of the failed cursor holds the status code of that request.
						tmpStr = rs.getString(2);
						outputXML.append(sXMLGenerator
								.writeValueOf("StatusCode",
										(rs.wasNull() ? null : tmpStr.trim())));
						outputXML.append("</FailedRequest>\n");
					} // while
					outputXML.append("</FailedRequests>\n");
					rs.close();
				}
			} // else

			outputXML.append(sXMLGenerator
					.closeOutputFile("NGODeletePendingRequests"));
			// Release all objects
			errorDescription = null;
			// rs can still refer to a cursor closed above, so this closes it a second time.
			if (rs != null)
				rs.close();
			if (cStmt != null)
				cStmt.close();
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			// When the driver gives error code 0, the description comes from JTSSQLError built on
			// the SQL state, with the state appended; otherwise the driver's own message is used.
			if (e.getErrorCode() == 0) {
				JTSSQLError sException = new JTSSQLError(e.getSQLState());
				errorDescription = sException.getMessage()
						+ "(SQL State : " + e.getSQLState() + ")";
			} else
				errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;

		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;

		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		} finally {
			// Release all allocated resources
			try {
				// Close failures are swallowed so they cannot replace the error code set by a
				// catch block.
				if (rs != null)
					rs.close();
				if (cStmt != null)
					cStmt.close();
			} catch (Exception e) {
			}
			// Throwing here replaces the normal return, so outputXML is returned only when no
			// exception was caught.
			if (errorCode != 0)
				throw new JTSException(errorCode, errorDescription);
		}
		return (outputXML.toString());
	}

}// END NGODeletePendingRequests
