/*
 * Checks the caller through PRTCheckUser, confirms the user has a row in PDBGroupMember, and then
 * lists the rows of PDBAuditAction, optionally limited to the ActionId values sent in the request.
 * The status from the procedure's out parameter becomes -50078 when the membership row is missing.
 * Any negative status yields an Error element and skips the listing. Statements and result sets
 * are closed at the end of the try block and again in finally, and caught failures are rethrown as
 * JTSException codes.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Returns the audit actions with their logging settings; the user must belong to group 2.
public class NGOGetLogPreferences extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {

		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int mainCode = 0;
		String subCode = null;
		Connection connection = null;
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try {
			cstmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			int userId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1, userId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// Out parameters 3 to 5 are read back after execute as userIndex, systemUser and
			// status.
			cstmt.registerOutParameter(3, Types.INTEGER);
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.registerOutParameter(5, Types.INTEGER);
			cstmt.execute();

			int userIndex = cstmt.getInt(3);
			int systemUser = cstmt.getInt(4);
			int status = cstmt.getInt(5);
			if (status >= 0) {
				stmt = con.createStatement();
				// userIndex comes from the procedure's out parameter, and only whether a matching
				// row exists matters.
				String query = " SELECT UserIndex FROM PDBGroupMember " +
						"WHERE GroupIndex = 2 AND UserIndex = " + userIndex;
				rs = stmt.executeQuery(query);
				if (!rs.next())
					status = -50078;
			}

			// The membership result set is closed here so the rs variable can hold the listing
			// result.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			outputXML = new StringBuffer(100);
			outputXML.append(gen.createOutputFile("NGOGetLogPreferences"));
			outputXML.append(gen.writeValueOf("Status", String.valueOf(status)));
			if (status < 0)
				outputXML.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userId)));

			if (status >= 0) {
				StringBuffer query = new StringBuffer(100);
				query.append(" SELECT ActionId, ActionName, Category, EnableLog, Comment FROM PDBAuditAction");
				// One placeholder is added per ActionId field. For example, three fields give
				// "WHERE ActionId IN (?,?,?)", filled in order from getFirstValueOf and then
				// getNextValueOf. Zero fields leave out the WHERE clause, so every action is
				// listed.
				int noOfFields = parser.getNoOfFields("ActionId");
				List<String> actionIds = new ArrayList<String>();
				if (noOfFields > 0) {
					query.append(" WHERE ActionId IN ");
					query.append("(");
					query.append("?");
					actionIds.add(parser.getFirstValueOf("ActionId", 0));
					while (--noOfFields > 0) {
						query.append(",");
						query.append("?");
						actionIds.add(parser.getNextValueOf("ActionId"));
					}
					query.append(")");
				}
				int noOfRecordsFetched = 0;
				// action ids are bound as parameters rather than spliced into the query
				pstmt = con.prepareStatement(query.toString());
				// JDBC parameter positions start at 1, hence n + 1.
				for (int n = 0; n < actionIds.size(); n++)
					pstmt.setString(n + 1, actionIds.get(n));
				rs = pstmt.executeQuery();
				if (rs != null) {
					String actionName = null;
					String category = null;
					String enableLog = null;
					String comment = null;
					outputXML.append("<ActionLogs>\n");
					while (rs.next()) {
						++noOfRecordsFetched;
						outputXML.append("<ActionLog>\n");
						outputXML.append(gen.writeValueOf("ActionId", rs.getString(1)));
						actionName = rs.getString(2);
						outputXML.append(gen.writeValueOf("ActionName", rs.wasNull() ? null : actionName));
						category = rs.getString(3);
						outputXML.append(gen.writeValueOf("Category", rs.wasNull() ? null : category));
						enableLog = rs.getString(4);
						outputXML.append(gen.writeValueOf("EnableLog", rs.wasNull() ? null : enableLog));
						comment = rs.getString(5);
						// Only the Comment column is trimmed; the other text columns are written
						// as stored.
						outputXML.append(gen.writeValueOf("Comment", rs.wasNull() ? null : comment.trim()));
						outputXML.append("</ActionLog>\n");
					}
					outputXML.append("</ActionLogs>\n");
				}
				outputXML.append(gen.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				// No paging is done here, so the total reported is the same as the number of rows
				// fetched.
				outputXML.append(gen.writeValueOf("TotalNoOfRecords", String.valueOf(noOfRecordsFetched)));
			}
			outputXML.append(gen.closeOutputFile("NGOGetLogPreferences"));
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (stmt != null)
				stmt.close();
			if (cstmt != null)
				cstmt.close();
		} catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("", sqe);
			mainCode = -1003;
			if (sqe.getErrorCode() == 0) {
				// Here any SQL state with vendor code 0 gets a sub code, not only 08S01.
				subCode = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
			} else {
				subCode = sqe.getMessage();
			}
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			mainCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode = -1001;
		} catch (Exception excp) {
			DatabaseTransactionServer.errorlog.debug("", excp);
			mainCode = -1000;
			subCode = excp.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("", err);
			mainCode = -1000;
			subCode = err.toString();
		} finally {
			try {
				if (rs != null)
					rs.close();
				rs = null;
				if (pstmt != null)
					pstmt.close();
				pstmt = null;
				if (stmt != null)
					stmt.close();
				stmt = null;
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			} catch (Exception e) {
			}
			// mainCode is 0 only when the try block completed, so outputXML is non-null on the
			// return path.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
			else
				return outputXML.toString();
		}
	}
}
