/*
 * Sends the global index values from a request to the stored procedure PRTChangeGlobalIndex and
 * builds a response XML from what it returns. Each row of the first result set writes a Status
 * element, and the last status read decides two things: whether the second result set is read, one
 * Field element per index, and whether an Error element is added. Exceptions are mapped to numeric
 * codes and rethrown as JTSException from finally, after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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

public class NGOChangeGlobalIndex extends NGOServerInterface {

	public NGOChangeGlobalIndex() {
	}

	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		CallableStatement cs;
		cs = null;
		StringBuffer outputXML;
		outputXML = null;
		int returncode = 0;
		String message;
		message = null;
		try {
			int userDBId;
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cs = con.prepareCall("exec PRTChangeGlobalIndex ?,?,?,?,?,?,?,?");
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			int indexId;
			// An IndexId of 0 or less is sent as SQL NULL. A missing or non-numeric value fails
			// parsing with -1012.
			indexId = Integer.parseInt(parser.getValueOf("IndexId"));
			if (indexId > 0)
				cs.setInt(3, indexId);
			else
				cs.setNull(3, java.sql.Types.INTEGER);
			String s1;
			s1 = parser.getValueOf("IndexName");
			if (s1.equals(""))
				cs.setNull(4, java.sql.Types.CHAR);
			else
				cs.setString(4, s1);
			s1 = parser.getValueOf("IndexType");
			if (s1.equals(""))
				cs.setNull(5, java.sql.Types.CHAR);
			else
				cs.setString(5, String.valueOf(s1.charAt(0)));
			// indexId is reused for IndexLength with the same rule: a value that is not positive
			// is sent as NULL.
			indexId = Integer.parseInt(parser.getValueOf("IndexLength"));
			if (indexId > 0)
				cs.setInt(6, indexId);
			else
				cs.setNull(6, java.sql.Types.INTEGER);
			s1 = parser.getValueOf("IndexFlag");
			if (s1.equals(""))
				cs.setNull(7, java.sql.Types.CHAR);
			else
				cs.setString(7, String.valueOf(s1.charAt(0)));
			// Parameter 8 passes the server's Unicode setting as "Y" or "N", not a value from the
			// request.
			if (DatabaseTransactionServer.unicodeFlag)
				cs.setString(8, "Y");
			else
				cs.setString(8, "N");
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					parser.getValueOf("CabinetName")));
			cs.execute();
			int rescode;
			rescode = -1;
			s1 = new String();
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOChangeGlobalIndex"));
			ResultSet resultSet;
			resultSet = cs.getResultSet();
			if (resultSet != null) {
				// The loop's update clause writes a Status element after each row. Two rows give
				// two Status elements, and rescode ends with the last row's value. With no rows,
				// rescode stays -1.
				for (; resultSet.next(); outputXML.append(generator
						.writeValueOf("Status", String.valueOf(rescode)))) {
					rescode = resultSet.getInt(1);
				}

			}
			// The second result set is read only when the final status is not negative.
			if (rescode >= 0 && cs.getMoreResults()) {
				for (resultSet = cs.getResultSet(); resultSet.next();) {
					outputXML.append("<Field>\n");
					outputXML.append(generator.writeValueOf("IndexId", String
							.valueOf(resultSet.getInt(1))));
					s1 = resultSet.getString(2);
					// A NULL IndexName passes null to writeValueOf, while NULL IndexType or
					// IndexFlag is written as the NUL character.
					if (resultSet.wasNull())
						s1 = null;
					else
						s1 = s1.trim();
					outputXML.append(generator.writeValueOf("IndexName", s1));
					s1 = resultSet.getString(3);
					outputXML.append(generator.writeValueOf("IndexType", String
							.valueOf(resultSet.wasNull() ? '\0' : s1.charAt(0))));
					outputXML.append(generator.writeValueOf("IndexLength",
							String.valueOf(resultSet.getInt(4))));
					s1 = resultSet.getString(5);
					outputXML.append(generator.writeValueOf("IndexFlag", String
							.valueOf(resultSet.wasNull() ? '\0' : s1.charAt(0))));
					outputXML.append("</Field>\n");
				}
			}
			// A negative status adds an Error element right after the Status elements, since no
			// Field elements were written in that case.
			if (rescode < 0) {
				outputXML.append(generator.writeValueOf("Error",
						JTSDBError.getMessage(rescode, con, userDBId)));
			}
			outputXML
					.append(generator.closeOutputFile("NGOChangeGlobalIndex"));
			cs.close();
			cs = null;
		} catch (SQLException sqle) {
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// Every SQLException maps to -1003. A message is set only for SQLState 08S01 when the
			// vendor code is 0, or from the exception text when the vendor code is non-zero.
			returncode = -1003;
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					message = (new JTSSQLError(sqle.getSQLState()).getMessage())
							+ "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				message = sqle.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			returncode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			returncode = -1001;
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			returncode = -1000;
			message = ex.toString();
		} catch (Error er) {
			// Errors are reported as -1000 with their text, without logging.
			returncode = -1000;
			message = er.toString();
		} finally {
			// Close failures are swallowed so they cannot override the result code.
			try {
				if (cs != null) {
					cs.close();
					cs = null;
				}
			} catch (Exception e2) {
			}
			// A non-zero code throws from finally. Otherwise the finished XML is returned.
			if (returncode != 0)
			{
				JTSException je = new JTSException(returncode, message);				
				throw je;				
			}
			else
			return outputXML.toString();
		}
	}
	
		
}
