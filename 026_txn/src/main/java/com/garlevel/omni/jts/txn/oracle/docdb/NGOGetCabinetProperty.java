/*
 * Fetches a cabinet's properties for a user through one call to PRTGetCabinetProperty, which takes
 * the user id and host name. The call returns a status in output 3 and a cursor in output 4. The
 * status is written as Status whatever its sign. A negative status adds an Error text. A
 * non-negative status reads the cursor and writes fourteen trimmed columns per row inside a
 * Cabinet element. Exceptions map to negative error types and are rethrown as JTSException once
 * the callable statement is closed.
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
import java.sql.Types;

public class NGOGetCabinetProperty extends NGOServerInterface {

	public NGOGetCabinetProperty() {
	}

	/**
	 * A non-numeric UserDBId raises NumberFormatException, reported as error type -1012 with no
	 * message; CabinetName only selects the query timeout.
	 */
	public String execute(Connection con, XMLParser inputXmlParser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputBuffer = null;

		CallableStatement cstmt = null;
		ResultSet rs = null;
		int errorType = 0;
		String strErrMsg = null;
		try {

			int userDBId = Integer.parseInt(inputXmlParser
					.getValueOf("UserDBId"));

			String checkUserProcedure = "{call PRTGetCabinetProperty(?,?,?,?)}";

			cstmt = con.prepareCall(checkUserProcedure);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, Types.INTEGER);
			// Oracle cursor type
			cstmt.registerOutParameter(4, -10);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));

			cstmt.execute();
			rs = null;
			// The status is read first because a negative value means the cursor output is never
			// fetched.
			int errNo = cstmt.getInt(3);
						
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(xmlGen.createOutputFile("NGOGetCabinetProperty"));
			outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(errNo)));

			rs = null;
			if (errNo < 0) {
				outputBuffer
						.append(xmlGen.writeValueOf("Error", JTSDBError
								.getMessage(errNo, con, userDBId)));
			} else {
				// The cursor output is fetched with getObject and cast to a ResultSet. A null
				// cursor adds neither the Cabinet element nor any field.
				rs = (ResultSet) cstmt.getObject(4);
				if (rs != null) {
					String tmpStr = "";
					outputBuffer.append("<Cabinet>\n");
					// The fields of every row go inside the same Cabinet element, so two rows give
					// two runs of the fourteen tags with no separator between them.
					while (rs.next()) {
						// Each column is read as text, then wasNull chooses between null and the
						// trimmed value, since trim on a NULL column would throw.
						tmpStr = rs.getString(1);
						outputBuffer.append(xmlGen.writeValueOf(
								"LoginUserRights", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(2);
						outputBuffer.append(xmlGen.writeValueOf(
								"LoginUserIndex", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(3);
						outputBuffer.append(xmlGen.writeValueOf("LockByUser",
								rs.wasNull() ? null : tmpStr.trim()));
						tmpStr = rs.getString(4);
						outputBuffer.append(xmlGen.writeValueOf("Privileges",
								rs.wasNull() ? null : tmpStr.trim()));
						tmpStr = rs.getString(5);
						outputBuffer.append(xmlGen.writeValueOf("CabinetName",
								rs.wasNull() ? null : tmpStr.trim()));
						tmpStr = rs.getString(6);
						outputBuffer.append(xmlGen.writeValueOf("CabinetType",
								rs.wasNull() ? null : tmpStr.trim()));
						tmpStr = rs.getString(7);
						outputBuffer.append(xmlGen.writeValueOf(
								"CreationDateTime", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(8);
						outputBuffer.append(xmlGen.writeValueOf("VersionFlag",
								rs.wasNull() ? null : tmpStr.trim()));
						tmpStr = rs.getString(9);
						outputBuffer.append(xmlGen.writeValueOf(
								"SecurityLevel", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(10);
						outputBuffer.append(xmlGen.writeValueOf(
								"FTSDatabasePath", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(11);
						outputBuffer.append(xmlGen.writeValueOf(
								"CabinetLockFlag", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(12);
						outputBuffer.append(xmlGen.writeValueOf(
								"ImageVolumeIndex", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(13);
						outputBuffer.append(xmlGen.writeValueOf(
								"OwnerInheritance", rs.wasNull() ? null : tmpStr
										.trim()));
						tmpStr = rs.getString(14);
						outputBuffer.append(xmlGen.writeValueOf(
								"IsMakerCheckerEnabled", rs.wasNull() ? null : tmpStr
										.trim()));
						}
					outputBuffer.append("</Cabinet>\n");
					// The cursor is closed here because the finally block closes only cstmt.
					rs.close();
				}
			}
			outputBuffer.append(xmlGen.closeOutputFile("NGOGetCabinetProperty"));
			rs = null;

		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errorType = -1003;
			// Error code 0 builds the message from the SQLState through JTSSQLError plus (SQL
			// State : state); other codes keep the driver's own message.
			if (sqlEx.getErrorCode() == 0)
				strErrMsg = (new StringBuffer())
						.append(
								(new JTSSQLError(sqlEx.getSQLState()))
										.getMessage()).append("(SQL State : ")
						.append(sqlEx.getSQLState()).append(")").toString();
			else
				strErrMsg = sqlEx.getMessage();
			
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errorType = -1012;
			
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			// A null pointer failure carries -1001 and a null message into the JTSException.
			errorType = -1001;
			
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorType = -1000;
			strErrMsg = e.toString();
			
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorType = -1000;
			strErrMsg = e.toString();
			
		} finally {
			try {
				// Any failure while closing is ignored, so the pending error type is still thrown.
				if (cstmt != null)
					cstmt.close();
			} catch (Exception e) {
			}
			if (errorType != 0)
				throw new JTSException(errorType, strErrMsg);
		}
		// This is reached only when errorType stayed 0, so outputBuffer has been built by then.
		return outputBuffer.toString();
	}

}
