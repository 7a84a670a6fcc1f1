/*
 * Removes one global index value from a document by calling PRTDeleteIndexFromDocument and reports
 * the outcome as XML. The execute method reads the user, document, index id, index value and
 * current date-time from the request, and binds missing values as SQL NULL. It reads back three
 * outputs: a status, the index of a locking user and a lock message. A negative status adds an
 * Error element, and four specific codes also echo the lock details. Exceptions map to codes from
 * -1000 to -1012 and are rethrown as JTSException from finally.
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

public class NGODeleteGlobalIndexFromDocument extends NGOServerInterface {

	public String execute(Connection jtsConnection, XMLParser input,
			XMLGenerator output) throws JTSException {
		StringBuffer outputBuffer = null;
		CallableStatement callableStatement = null;
		int status = 0;
		int mainCode = 0;
		String errorMsg = null;
		String lockMessage;
		int lockByUserIndex;

		try {

			int userIndex = Integer.parseInt(input.getValueOf("UserDBId"));
			String configDateTime = input.getValueOf("CurrentDateTime");
			int docIndex = Integer.parseInt(input.getValueOf("DocumentIndex"));
			int globalIndexId = Integer.parseInt(input.getValueOf("IndexId"));
			String globalIndexValue = input.getValueOf("IndexValue");
			callableStatement = jtsConnection.prepareCall("{call PRTDeleteIndexFromDocument(?,?,?,?,?,?,?,?,?)}");
			callableStatement.setInt(1, userIndex);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			// Ids of zero or below go to the procedure as NULL, so a DocumentIndex of 0 binds
			// parameter 3 as a null INTEGER.
			if (docIndex > 0) {
				callableStatement.setInt(3, docIndex);
			} else {
				callableStatement.setNull(3, Types.INTEGER);
			}
			if (globalIndexId > 0) {
				callableStatement.setInt(4, globalIndexId);
			} else {
				callableStatement.setNull(4, Types.INTEGER);
			}
			// Empty strings are sent as NULL CHAR; because equals is called on the value itself, a
			// null IndexValue or CurrentDateTime ends in the NullPointerException handler with
			// code -1001.
			if (!globalIndexValue.equals("")) {
				callableStatement.setString(5, globalIndexValue);
			} else {
				callableStatement.setNull(5, Types.CHAR);
			}
			callableStatement.registerOutParameter(6, Types.INTEGER);
			if (!configDateTime.equals("")) {
				callableStatement.setString(7, configDateTime);
			} else {
				callableStatement.setNull(7, Types.CHAR);
			}
			callableStatement.registerOutParameter(8, Types.INTEGER);
			callableStatement.registerOutParameter(9, Types.CHAR);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			callableStatement.execute();

			outputBuffer = new StringBuffer(200);
			status = callableStatement.getInt(6);
			lockByUserIndex = callableStatement.getInt(8);
			lockMessage = callableStatement.getString(9);

			outputBuffer.append(output.createOutputFile("NGODeleteGlobalIndexFromDocument"));
			outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));
			// If the index is not deleted, the appropriate error message will
			// be set
			if (status < 0) {
				// Only these four codes report the lock outputs from parameters 8 and 9; a
				// non-null lock message is used as the Error text in place of the generic text
				// from JTSDBError, and LockMessage is written before that null check.
				if (status == -50021 || status == -50026 || status == -50147 || status == -50190) {

					outputBuffer.append(output.writeValueOf("LockByUser", String.valueOf(lockByUserIndex)));
					outputBuffer.append(output.writeValueOf("LockMessage", lockMessage));
					if (lockMessage != null) {
						outputBuffer.append(output.writeValueOf("Error", lockMessage));
					} else {
						outputBuffer.append(output.writeValueOf("Error",JTSDBError.getMessage(status, jtsConnection, userIndex)));
					}
				} else {
					outputBuffer.append(output.writeValueOf("Error",JTSDBError.getMessage(status, jtsConnection, userIndex)));
				}
			}
			outputBuffer.append(output.closeOutputFile("NGODeleteGlobalIndexFromDocument"));

			callableStatement.close();
			callableStatement = null;
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			mainCode = -1003;
			// Every zero driver error code builds a message from the SQL state here, not only
			// state 08S01.
			if (se.getErrorCode() == 0) {
				errorMsg = new JTSSQLError(se.getSQLState()).getMessage()
						+ "(SQL State : " + se.getSQLState() + ")";
			} else {
				errorMsg = se.getMessage();
			}
		} catch (NumberFormatException e) {
			// A non-numeric UserDBId, DocumentIndex or IndexId lands here; it is logged and
			// reported as -1012 with no message.
			DatabaseTransactionServer.errorlog.debug("", e);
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
			if (mainCode != 0) {
				throw new JTSException(mainCode, errorMsg);
			}

		}
		return outputBuffer.toString();
	}
}
