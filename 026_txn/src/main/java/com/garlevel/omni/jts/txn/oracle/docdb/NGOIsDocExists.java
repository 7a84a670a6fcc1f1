/*
 * Looks up a document through the PRTIsDocExists stored procedure and reports its properties as
 * XML. execute binds the user id, host name, document index and two optional filters, then runs
 * the call. It reads a status from the sixth parameter and a result set from the seventh. For a
 * non-negative status each row becomes a Document element built from fixed column positions; a
 * negative status yields an Error element instead. Failures are mapped to numeric codes and
 * rethrown as JTSException once the statement is closed.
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

public class NGOIsDocExists extends NGOServerInterface {

	public NGOIsDocExists() {
	}

	public String execute(Connection conn, XMLParser xmlparser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		int mainCode = 0;
		String subject = null;
		ResultSet rs = null;

		try {
			cs = conn.prepareCall("{call PRTIsDocExists(?,?,?,?,?,?,?)}");
			int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));

			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			// DocumentIndex has no empty-value case: an empty or non-numeric value throws
			// NumberFormatException, which is reported as code -1012.
			cs.setInt(3, Integer.parseInt(xmlparser.getValueOf("DocumentIndex")));
			String val = xmlparser.getValueOf("ParentFolderIndex");
			// An empty ParentFolderIndex or ReferenceFlag is bound as SQL NULL instead of a value.
			if (val.equals(""))
				cs.setNull(4, Types.INTEGER);
			else
				cs.setInt(4, Integer.parseInt(val));

			val = xmlparser.getValueOf("ReferenceFlag");
			if (val.equals(""))
				cs.setNull(5, Types.CHAR);
			else
				cs.setString(5, val);

			cs.registerOutParameter(6, Types.INTEGER);
			cs.registerOutParameter(7, -10);
			// The query timeout comes from ServerProperty, keyed by the cabinet name in the
			// request.
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlparser.getValueOf("CabinetName")));
			cs.execute();

			int status = cs.getInt(6);
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOIsDocExists"));
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if (status < 0) {
				String msg = JTSDBError.getMessage(status, conn, userDBId);
				outputXML.append(xmlGen.writeValueOf("Error", msg));

			} else {
				rs = ((ResultSet) cs.getObject(7));
				// A null result set is accepted and gives a reply that holds only the Status
				// element.
				if (rs != null) {
					// Columns are read by fixed position, so the column order of the procedure's
					// result set must stay as it is; positions 6, 15, 20, 21, 26, 27, 35, 37, 45,
					// 48 and 49 are never read.
					while (rs.next()) {
						outputXML.append("<Document>\n");
						outputXML.append(xmlGen.writeValueOf("ParentFolderIndex",  String.valueOf(rs.getInt(1))));

						val = rs.getString(2);
						// wasNull must be checked right after getString, because it reports on the
						// last column read; a SQL NULL is passed on as null and any other value is
						// trimmed.
						outputXML.append(xmlGen.writeValueOf("ReferenceFlag", rs.wasNull() ? null : val.trim()));

						val = rs.getString(3);
						outputXML.append(xmlGen.writeValueOf("LoginUserRights", rs.wasNull() ? null : val.trim()));

						outputXML.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(4))));
						// The version number is read as a float, so a stored 1 is written as
						// "1.0".
						outputXML.append(xmlGen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(5))));

						val = rs.getString(7);
						outputXML.append(xmlGen.writeValueOf("DocumentName",rs.wasNull() ? null : val.trim()));

						// Integer columns use getInt, which returns 0 for SQL NULL, so such nulls
						// appear as "0" in the reply.
						outputXML.append(xmlGen.writeValueOf("OwnerIndex", String.valueOf(rs.getInt(8))));

						val = rs.getString(9);
						outputXML.append(xmlGen.writeValueOf("CreationDateTime",rs.wasNull() ? null : val.trim()));

						val = rs.getString(10);
						outputXML.append(xmlGen.writeValueOf("RevisedDateTime",rs.wasNull() ? null : val.trim()));

						val = rs.getString(11);
						outputXML.append(xmlGen.writeValueOf("AccessDateTime",rs.wasNull() ? null : val.trim()));

						// DataDefIndex is wrapped in its own DataDefinition element nested inside
						// Document.
						outputXML.append("<DataDefinition>\n");
						outputXML.append(xmlGen.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(12))));
						outputXML.append("</DataDefinition>\n");

						val = rs.getString(13);
						outputXML.append(xmlGen.writeValueOf("VersionFlag", rs.wasNull() ? null : val.trim()));

						val = rs.getString(14);
						outputXML.append(xmlGen.writeValueOf("DocumentType", rs.wasNull() ? null : val.trim()));

						// ISIndex joins columns 16 and 17 as "first#second", so 12 and 3 give
						// "12#3"; if either column is NULL the value is null.
						int isVal = rs.getInt(16);
						String tempval = rs.wasNull() ? null : isVal + "#";

						isVal = rs.getInt(17);
						val = (tempval == null || rs.wasNull()) ? null : tempval + isVal;
						outputXML.append(xmlGen.writeValueOf("ISIndex", val));

						outputXML.append(xmlGen.writeValueOf("NoOfPages",String.valueOf(rs.getInt(18))));
						outputXML.append(xmlGen.writeValueOf("DocumentSize",String.valueOf(rs.getInt(19))));

						val = rs.getString(22);
						outputXML.append(xmlGen.writeValueOf("EnableLog", rs.wasNull() ? null : val.trim()));

						val = rs.getString(23);
						outputXML.append(xmlGen.writeValueOf("DocumentLock", rs.wasNull() ? null : val.trim()));

						val = rs.getString(24);
						outputXML.append(xmlGen.writeValueOf("Comment", rs.wasNull() ? null : val.trim()));

						val = rs.getString(25);
						outputXML.append(xmlGen.writeValueOf("Author", rs.wasNull() ? null : val.trim()));

						val = rs.getString(28);
						outputXML.append(xmlGen.writeValueOf("FTSFlag", rs.wasNull() ? null : val.trim()));

						val = rs.getString(29);
						outputXML.append(xmlGen.writeValueOf("DocStatus", rs.wasNull() ? null : val.trim()));

						val = rs.getString(30);
						outputXML.append(xmlGen.writeValueOf("ExpiryDateTime",rs.wasNull() ? null : val.trim()));

						val = rs.getString(31);
						outputXML.append(xmlGen.writeValueOf("FinalizedFlag", rs.wasNull() ? null : val.trim()));

						val = rs.getString(32);
						outputXML.append(xmlGen.writeValueOf("FinalizedDateTime",rs.wasNull() ? null : val.trim()));

						val = rs.getString(33);
						outputXML.append(xmlGen.writeValueOf("CheckoutStatus",rs.wasNull() ? null : val.trim()));

						val = rs.getString(34);
						outputXML.append(xmlGen.writeValueOf("UsefulInfo", rs.wasNull() ? null : val.trim()));

						val = rs.getString(36);
						outputXML.append(xmlGen.writeValueOf("Owner", rs.wasNull() ? null : val.trim()));

						val = rs.getString(38);
						outputXML.append(xmlGen.writeValueOf("LockByUser", rs.wasNull() ? null : val.trim()));

						val = rs.getString(39);
						outputXML.append(xmlGen.writeValueOf("FinalizedBy", rs.wasNull() ? null : val.trim()));

						val = rs.getString(40);
						outputXML.append(xmlGen.writeValueOf("CheckoutBy", rs.wasNull() ? null : val.trim()));

						val = rs.getString(41);
						outputXML.append(xmlGen.writeValueOf("CreatedByAppName",rs.wasNull() ? null : val.trim()));

						val = rs.getString(42);
						val = rs.wasNull() ? null : val.trim();
						outputXML.append(xmlGen.writeValueOf("DocOrderNo",String.valueOf(rs.getInt(43))));

						val = rs.getString(44);
						outputXML.append(xmlGen.writeValueOf("FiledByUser", rs.wasNull() ? null : val.trim()));

						val = rs.getString(46);
						outputXML.append(xmlGen.writeValueOf("Data", rs.wasNull() ? null : val.trim()));

						val = rs.getString(47);
						outputXML.append(xmlGen.writeValueOf("PullPrintFlag",rs.wasNull() ? null : val.trim()));

						outputXML.append(xmlGen.writeValueOf("NoOfPages", String.valueOf(rs.getInt(50))));

						val = rs.getString(51);
						outputXML.append(xmlGen.writeValueOf("ThumbnailFlag",rs.wasNull() ? null : val.trim()));

						outputXML.append("</Document>\n");
					}
					// Only the result set is closed here; the statement is closed in the finally
					// block.
					rs.close();
					rs = null;
				}
			}
			outputXML.append(xmlGen.closeOutputFile("NGOIsDocExists"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			if (e.getErrorCode() == 0) {
				JTSSQLError jtsError = new JTSSQLError(e.getSQLState());
				subject = jtsError.getMessage() + "(SQL State : "
						+ e.getSQLState() + ")";
			} else {
				subject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
			subject = e.toString();
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
			subject = e.toString();
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subject = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subject = e.toString();
		} finally {
			try {
				if (cs != null) {
					cs.close();
					cs = null;
				}
			} catch (Exception e) {
			}
			// The exception is raised only after the statement is closed, so callers get either
			// the finished XML or a JTSException with the mapped code.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subject);
			}

		}
		return outputXML.toString();
	}
}
