/*
 * Asks the PRTIsFolderExists stored procedure which folders match a set of optional criteria and
 * returns their indexes as XML. execute reads the user id and the optional FolderIndex, ParentId,
 * CreationDateTime, FolderName and Options fields, binds each one as a value or as SQL NULL, and
 * runs the call. When the status in the eighth parameter is not negative, it reads a result set
 * from the ninth and writes one FolderIndex element per row. Errors are mapped to codes and
 * rethrown as JTSException after the statement is closed.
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

public class NGOIsFolderExist extends NGOServerInterface {

	public NGOIsFolderExist() {
	}

	public String execute(Connection conn, XMLParser xmlparser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		int mainCode = 0;
		String subject = null;

		ResultSet rs = null;

		try {
			int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			String val = xmlparser.getValueOf("FolderIndex");
			// -2 marks an absent FolderIndex or ParentId; the binding below sends NULL for any
			// value not above -2, so an explicit "-5" is also sent as NULL.
			int FolderIndex = (val.equals("")) ? -2 : Integer.parseInt(val);
			val = xmlparser.getValueOf("ParentId");
			int parentId = (val.equals("")) ? -2 : Integer.parseInt(val);
			val = xmlparser.getValueOf("CreationDateTime");
			String crDateTime = val;
			val = xmlparser.getValueOf("FolderName");
			String folderName = val;
			val = xmlparser.getValueOf("Options");
			// An absent Options value becomes 0, which is bound as a real value; only an explicit
			// Options of -2 or less is sent as NULL.
			int options = (val.equals("")) ? 0 : Integer.parseInt(val);
			cs = conn
					.prepareCall("{call PRTIsFolderExists(?,?,?,?,?,?,?,?,?)}");
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);

			if (options > -2)
				cs.setInt(3, options);
			else
				cs.setNull(3, Types.INTEGER);

			if (FolderIndex > -2)
				cs.setInt(4, FolderIndex);
			else
				cs.setNull(4, Types.INTEGER);
			if (parentId > -2)
				cs.setInt(5, parentId);
			else
				cs.setNull(5, Types.INTEGER);
			// Empty creation time and folder name strings are bound as SQL NULL rather than as
			// empty strings.
			if (crDateTime.equals(""))
				cs.setNull(6, Types.CHAR);
			else
				cs.setString(6, crDateTime);

			if (folderName.equals(""))
				cs.setNull(7, Types.CHAR);
			else
				cs.setString(7, folderName);

			cs.registerOutParameter(8, Types.INTEGER);
			cs.registerOutParameter(9, -10);
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					xmlparser.getValueOf("CabinetName")));
			cs.execute();

			int status = cs.getInt(8);
			rs = null;
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOIsFolderExist"));
			outputXML.append(xmlGen
					.writeValueOf("Status", String.valueOf(status)));
			if (status < 0) {
				String msg = JTSDBError.getMessage(status, conn, userDBId);
				outputXML.append(xmlGen.writeValueOf("Error", msg));
			} else {
				// The result set is read only for a non-negative status; a negative one produces
				// an Error element from JTSDBError instead.
				rs = ((ResultSet) cs.getObject(9));
				if (rs != null) {
					val = null;
					StringBuffer tempBuffer = new StringBuffer();
					while (rs.next()) {
						// The first column of each row is trimmed; a NULL column is passed to
						// writeValueOf as null.
						val = rs.getString(1);
						outputXML.append(xmlGen.writeValueOf("FolderIndex",
								rs.wasNull() ? null : val.trim()));
					}
				}
			}
			// The close sits outside the status branch, so the result set is closed whenever it
			// was obtained.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			outputXML.append(xmlGen.closeOutputFile("NGOIsFolderExist"));
			val = null;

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
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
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
			if (mainCode != 0) {
				throw new JTSException(mainCode, subject);
			}

		}
		return outputXML.toString();
	}
}
