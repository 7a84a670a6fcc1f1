/*
 * Returns password and login configuration for the caller once PRTCheckUser gives a non-negative
 * fifth output. Two plain queries then run on one statement, each read from its first row only.
 * PDBLicense supplies Sensitivity and FTLCheck. PDBUserConfig supplies password length, history,
 * attempt and special-character counts, expiry, disable and login-period settings. Status, equal
 * to that fifth output, follows the settings, and a negative output yields only Status and Error.
 * Failures map to negative error types and are rethrown as JTSException.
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
import java.sql.Statement;
import java.sql.Types;

public class NGOGetConfigurationInfoForUsers extends NGOServerInterface {

	public NGOGetConfigurationInfoForUsers() {
	}

	/**
	 * A non-numeric UserDBId raises NumberFormatException, which falls into the generic Exception
	 * branch as -1000 with its text.
	 */
	public String execute(Connection con, XMLParser inputXmlParser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputBuffer = null;
		CallableStatement cstmt = null;
		int errorType = 0;
		String strErrMsg = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			int userDBId = Integer.parseInt(inputXmlParser.getValueOf("UserDBId"));
			String checkUserProcedure = "{call PRTCheckUser(?,?,?,?,?)}";
			cstmt = con.prepareCall(checkUserProcedure);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, Types.INTEGER);
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.registerOutParameter(5, Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));
			cstmt.execute();
			rs = cstmt.getResultSet();
			cstmt.getInt(3);
			// Output 5 is both the gate and the Status value written in either branch; for
			// example, 0 gives the settings followed by Status 0.
			int userAssocFlg = cstmt.getInt(5);
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(xmlGen.createOutputFile("NGOGetConfigurationInfoForUsers"));
			if (userAssocFlg >= 0) {
				stmt = con.createStatement();
				String strQuery = "SELECT PwdSensitivity,FTLCHECK FROM PDBLicense";
				// Both queries reuse stmt, and running the second query closes the first result
				// set, since a JDBC Statement keeps one open ResultSet.
				rs = stmt.executeQuery(strQuery);
				if (rs != null)
					if (rs.next()) {
						String s1 = rs.getString(1);
						// wasNull is checked before trim, so a NULL column is written as null
						// instead of throwing.
						outputBuffer.append(xmlGen.writeValueOf("Sensitivity", rs.wasNull() ? null : s1.trim()));
						outputBuffer.append("\n");
						String s2 = rs.getString(2);
						outputBuffer.append(xmlGen.writeValueOf("FTLCheck",rs.wasNull() ? null : s2.trim()));
						outputBuffer.append("\n");
					}
				strQuery = "SELECT PasswordLen, PasswordHistoryCount, LoggedinAttemptCount, MinSpecialCharCount, PasswordExpiryWarnTime,PasswordDisable,PasswordDisableTime,DisableIdleUser,LoginPeriod FROM PDBUserConfig";
				rs = stmt.executeQuery(strQuery);
				if (rs != null)
					if (rs.next()) {
						// getShort and getInt return 0 for a NULL column, so these numeric fields
						// show 0 rather than null.
						outputBuffer.append(xmlGen.writeValueOf("PasswordLength", String.valueOf(rs.getShort(1))));
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("PasswordHistoryCount", String.valueOf(rs.getShort(2))));
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("LoggedinAttemptCount", String.valueOf(rs.getShort(3))));
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("SpecialCharacterCount", String.valueOf(rs.getShort(4))));
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("ExpiryWarnTime", String.valueOf(rs.getInt(5))));
						outputBuffer.append("\n");
						outputBuffer.append("\n");
						// String.valueOf turns a NULL text column into the word null rather than
						// throwing.
						outputBuffer.append(xmlGen.writeValueOf("PasswordDisableFlag", String.valueOf(rs.getString(6))));
						outputBuffer.append("\n");
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("PasswordDisableTime", String.valueOf(rs.getInt(7))));
						outputBuffer.append("\n");
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("DisableIdleUser", String.valueOf(rs.getString(8))));
						outputBuffer.append("\n");
						outputBuffer.append("\n");
						outputBuffer.append(xmlGen.writeValueOf("LoginPeriod", String.valueOf(rs.getInt(9))));
						outputBuffer.append("\n");
					}
				outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(userAssocFlg)));
				outputBuffer.append("\n");
				// These objects are closed again in finally, and closing a JDBC statement or
				// result set that is already closed has no effect.
				rs.close();
				stmt.close();
			} else {
				outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(userAssocFlg)));
				outputBuffer.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(userAssocFlg, con, userDBId)));
			}
			outputBuffer.append(xmlGen.closeOutputFile("NGOGetConfigurationInfoForUsers"));
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errorType = -1003;
			// A zero error code builds the message from the SQLState through JTSSQLError with (SQL
			// State : state) appended; otherwise the driver message is kept.
			if (sqlEx.getErrorCode() == 0)
				strErrMsg = (new StringBuffer())
						.append(
								(new JTSSQLError(sqlEx.getSQLState()))
										.getMessage()).append("(SQL State : ")
						.append(sqlEx.getSQLState()).append(")").toString();
			else
				strErrMsg = sqlEx.getMessage();
			
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			// No message is stored, so the JTSException carries -1001 with a null message.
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
			// Close failures are swallowed so that the error type set by a catch branch is still
			// the one thrown.
			try {
				if (cstmt != null)
					cstmt.close();
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			if (errorType != 0)
				throw new JTSException(errorType, strErrMsg);
		}
		// This is reached only when no catch branch set errorType, so outputBuffer has been built.
		return outputBuffer.toString();
	}
}
