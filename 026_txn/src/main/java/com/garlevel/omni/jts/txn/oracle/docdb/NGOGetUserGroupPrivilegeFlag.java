/*
 * Reads the cabinet-wide user group privilege flag and returns it as an XML reply. The stored
 * procedure PRTCheckUser is called first with UserDBId and the server host name. PDBUserConfig is
 * queried with a plain statement only when the procedure's status in out parameter 5 is zero or
 * more, and the flag from the first row is written before Status. A negative status instead yields
 * Status plus an Error message looked up for that code. Any caught failure becomes a JTSException
 * thrown from the finally block after the statements are closed, so the return is reached only on
 * success.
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

public class NGOGetUserGroupPrivilegeFlag extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
		StringBuffer outputXml = null;
		CallableStatement callablestatement = null;
		int mainCode = 0;
		String subCode = null;
		ResultSet resultset = null;
		Statement stmt = null;
		try {
			// There is no empty-string default here, so a blank or non-numeric UserDBId raises
			// NumberFormatException. That falls to the generic Exception handler, which maps it to
			// main code -1000 with the exception text.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			callablestatement = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			callablestatement.setInt(1, userDBId);
			callablestatement.setString(2, DatabaseTransactionServer.hostName);
			callablestatement.registerOutParameter(3, java.sql.Types.INTEGER);
			callablestatement.registerOutParameter(4, java.sql.Types.INTEGER);
			callablestatement.registerOutParameter(5, java.sql.Types.INTEGER);
			callablestatement.setQueryTimeout(ServerProperty.getReference().
					getQueryTimeout(parser.getValueOf("CabinetName")));
			callablestatement.execute();
			resultset = callablestatement.getResultSet();
			callablestatement.getInt(3);
			int dbStatus = callablestatement.getInt(5);
			outputXml = new StringBuffer(500);
			outputXml.append(generator.createOutputFile("NGOGetUserGroupPrivilegeFlag"));
			if (dbStatus >= 0) {
				stmt = con.createStatement();
				resultset = stmt.executeQuery("SELECT UserGroupPreviledgeFlag FROM PDBUserConfig");
				// Only the first row is read; if PDBUserConfig has no rows, the flag element is
				// left out and the reply carries Status alone.
				if (resultset != null)
					if (resultset.next()) {
						String tmpStr = resultset.getString(1);
						// A SQL NULL flag is passed to writeValueOf as null; any other value is
						// trimmed of padding first.
						outputXml.append(generator.writeValueOf("UserGroupPreviledgeFlag", resultset.wasNull() ? null : tmpStr.trim()));
						outputXml.append("\n");
					}
				outputXml.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
				outputXml.append("\n");
				resultset.close();
				stmt.close();
			} else {
				outputXml.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
				outputXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			}
			outputXml.append(generator.closeOutputFile("NGOGetUserGroupPrivilegeFlag"));
		}

		catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			// When the driver reports no vendor error code, the sub code is built from the
			// SQLState, as in "<message>(SQL State : 08S01)"; otherwise the driver's own message
			// is used.
			if (e.getErrorCode() == 0) subCode = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else subCode = e.getMessage();
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		} catch (Error ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			mainCode = -1000;
			subCode = ex.toString();
		} finally {
			try {
				if (callablestatement != null) callablestatement.close();
				if (resultset != null) resultset.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
			}
			// Throwing only after the close attempts means the statements are released before the
			// caller sees the failure, and a partly built outputXml is never returned.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode); // throw exception
			}
		}
		return outputXml.toString();
	}
}
