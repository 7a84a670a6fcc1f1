/*
 * Deletes a global index through the stored procedure PRTDeleteGlobalIndex and wraps the
 * procedure's integer status in an XML reply. The execute method reads the user id and index id
 * from the request and binds them with the server host name. It runs the call under a per-cabinet
 * query timeout and adds an Error element only when the status is negative. Any thrown failure
 * becomes a JTSException with a numeric code, raised from the finally block after the statement is
 * closed.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteGlobalIndex extends NGOServerInterface {

	public String execute(Connection jtsConnection, XMLParser input,
			XMLGenerator output) throws JTSException {
		StringBuffer outputBuffer = null;
		CallableStatement callableStatement = null;
		int status = 0;
		int mainCode = 0;
		String errorMsg = null;

		try {

			int userIndex = Integer.parseInt(input.getValueOf("UserDBId"));
			int globalIndexId = Integer.parseInt(input.getValueOf("IndexId"));
			callableStatement = jtsConnection.prepareCall("{call PRTDeleteGlobalIndex(?,?,?,?)}");
			callableStatement.setInt(1, userIndex);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			// An index id of zero or below is sent to the procedure as SQL NULL instead of as a
			// number.
			if (globalIndexId > 0) {
				callableStatement.setInt(3, globalIndexId);
			} else {
				callableStatement.setNull(3, Types.INTEGER);
			}
			callableStatement.registerOutParameter(4, Types.INTEGER);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			callableStatement.execute();
			// The fourth parameter holds the procedure's result; a negative value is an error code
			// that JTSDBError turns into text for this user.
			status = callableStatement.getInt(4);

			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGODeleteGlobalIndex"));
			outputBuffer.append(output.writeValueOf("Status",String.valueOf(status)));

			if (status < 0) {
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, jtsConnection, userIndex)));
			}
			outputBuffer.append(output.closeOutputFile("NGODeleteGlobalIndex"));

			callableStatement.close();
			callableStatement = null;
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			// When the driver error code is 0 and the state is not 08S01, errorMsg stays null and
			// the exception carries code -1003 alone.
			mainCode = -1003;
			if (se.getErrorCode() == 0) {
				// only a communication link failure gets a message here
				if (se.getSQLState().equalsIgnoreCase("08S01")) {
					errorMsg = new JTSSQLError(se.getSQLState()).getMessage()
							+ "(SQL State : " + se.getSQLState() + ")";
				}
			} else {
				errorMsg = se.getMessage();
			}
		} catch (NumberFormatException e) {
			mainCode = -1012;
		} catch (NullPointerException e) {
			mainCode = -1001;
		} catch (Exception e) {
			mainCode = -1000;
			errorMsg = e.toString();
		} catch (Error e) {
			mainCode = -1000;
			errorMsg = e.toString();
		} finally {
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (Exception e) {
			}
			// Throwing here, after the close above, means the return below is reached only on the
			// success path, where outputBuffer has been built.
			if (mainCode != 0) {
				throw new JTSException(mainCode, errorMsg);
			}

		}
		return outputBuffer.toString();
	}
}
