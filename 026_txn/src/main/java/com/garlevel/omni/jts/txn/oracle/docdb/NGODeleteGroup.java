/*
 * Deletes a group through PRTDeleteGroup and, when the licence table enables maker-checker,
 * records the deletion as a pending action and returns its id. The execute method first reads the
 * IsMakerCheckerEnabled flag from PDBLicense and then runs the procedure. Only on a non-negative
 * status does it resolve the connected user's index, draw a new action id from a sequence, look up
 * the group name, and insert a PDBMakerCheckerInfo row that holds the request XML. The reply
 * carries Status, plus either Error or, with maker-checker, ActionId. Failures become a
 * JTSException raised from finally after the callable statement is closed.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGODeleteGroup extends NGOServerInterface {

	public String execute(Connection jtsConnection, XMLParser input,
			XMLGenerator output) throws JTSException {
		StringBuffer outputBuffer = null;
		CallableStatement callableStatement = null;
		int status = 0;
		int mainCode = 0;
		String errorMsg = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Stays -1 unless the sequence query returns a row, and in that case -1 is what gets
		// stored and returned as ActionId.
		int makerCheckerActionId = -1;
		String groupName = new String();

		try {
			input.getValueOf("CabinetName");
			int userDbId = Integer.parseInt(input.getValueOf("UserDBId"));
			// Parsed as a short, so a GroupIndex above 32767, such as 40000, throws
			// NumberFormatException and ends as code -1012.
			short groupIndex = Short
					.parseShort(input.getValueOf("GroupIndex"));

			String isMakerCheckerEnabled = "N";
			// Any failure while reading the flag, including a null column value, is swallowed and
			// leaves the flag at N, so the procedure still runs without the maker-checker step.
			try {
				stmt = jtsConnection.createStatement();
				rs = stmt
						.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
				if (rs.next()) {
					isMakerCheckerEnabled = rs.getString(1).trim();
				}
				rs.close();
				stmt.close();
			} catch (Exception e) {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}

			callableStatement = jtsConnection
					.prepareCall("{call PRTDeleteGroup(?,?,?,?)}");
			callableStatement.setInt(1, userDbId);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			if (groupIndex > 0) {
				callableStatement.setShort(3, groupIndex);
			} else {
				callableStatement.setNull(3, Types.SMALLINT);
			}
			callableStatement.registerOutParameter(4, Types.INTEGER);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			callableStatement.execute();
			status = callableStatement.getInt(4);

			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGODeleteGroup"));
			outputBuffer.append(output.writeValueOf("Status",String.valueOf(status)));

			if (status < 0) {
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, jtsConnection, userDbId)));
			} else {
				// This step runs only after the procedure call has already returned a non-negative
				// status, so a failure here turns the reply into an exception even though that
				// call completed.
				if (isMakerCheckerEnabled.equalsIgnoreCase("Y")) {
					try {
						stmt = jtsConnection.createStatement();
						// The UserDBId from the request is matched against
						// PDBConnection.RANDOMNUMBER to get the USERINDEX stored with the action;
						// with no matching row the request value is kept.
						rs = stmt.executeQuery("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = "+ userDbId);
						if (rs.next()) {
							userDbId = rs.getInt(1);
							rs.close();
						}

						rs = stmt
								.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
						if (rs.next()) {
							makerCheckerActionId = rs.getInt(1);
							rs.close();
						}

						rs = stmt
								.executeQuery("SELECT GroupName FROM PDBGroup WHERE GroupIndex = "
										+ groupIndex);
						if (rs.next()) {
							groupName = rs.getString(1);
							rs.close();
						}
						stmt.close();
						String groupindexstring = String.valueOf(groupIndex);

						// record the deletion as a pending maker-checker action
						String queryString = "INSERT INTO PDBMakerCheckerInfo VALUES (?, 9, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)";

						pstmt = jtsConnection.prepareStatement(queryString);
						pstmt.setInt(1, makerCheckerActionId);
						// Everything before the first "<NGO" in the parser's text is cut off, so
						// the stored request XML starts at that tag.
						String inputxml = input.toString();
						inputxml = inputxml.substring(inputxml.indexOf("<NGO"));
						pstmt.setString(2, inputxml);
						pstmt.setInt(3, userDbId);
						pstmt.setNull(4, Types.VARCHAR);
						pstmt.setNull(5, Types.VARCHAR);
						// Blank values are bound as NULL VARCHAR; groupName keeps its empty
						// default when no PDBGroup row matches, so that case stores NULL.
						if (!groupindexstring.equalsIgnoreCase(""))
							pstmt.setString(6, groupindexstring);
						else
							pstmt.setNull(6, Types.VARCHAR);
						if (!groupName.equalsIgnoreCase(""))
							pstmt.setString(7, groupName);
						else
							pstmt.setNull(7, Types.VARCHAR);
						pstmt.setNull(8, Types.VARCHAR);
						pstmt.setNull(9, Types.VARCHAR);
						pstmt.executeUpdate();
						pstmt.close();

						outputBuffer.append(output.writeValueOf("ActionId",
								String.valueOf(makerCheckerActionId)));
					} catch (Exception e) {
						DatabaseTransactionServer.errorlog.debug("", e);
						if (pstmt != null)
							pstmt.close();
						rs.close();
						stmt.close();
						// Rethrown so the outer handlers map it: SQL errors to -1003 and other
						// exceptions to -1000.
						throw e;
					}
				}
			}
			// ActionId, when present, is appended after Status and before this closing element.
			outputBuffer.append(output.closeOutputFile("NGODeleteGroup"));
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			mainCode = -1003;
			if (se.getErrorCode() == 0) {
				errorMsg = new JTSSQLError(se.getSQLState()).getMessage()
						+ "(SQL State : " + se.getSQLState() + ")";
			} else {
				errorMsg = se.getMessage();
			}
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			errorMsg = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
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
