package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The NGOISMoveVolumeBlock class moves a volume block to a new path.
 */

public class NGOISMoveVolumeBlock extends NGOServerInterface {

	/**
	 * The execute method will accept the XMLParser & XMLGenerator objects .<br>
	 * It will call the SQLMoveVolumeBlock Stored Procedure with the arguments
	 * read from the input XML.<br>
	 * Format the output XML file with the status, the locking user and the
	 * process id.<br>
	 * If exception occurs save Exception code with Exception message.
	 * 
	 * @param dbc
	 *            java.sql.Connection class object
	 * @param xmlParser
	 *            XMLParser class object
	 * @param xmlGen
	 *            XMLGenerator class object
	 * @return String XML string.
	 * @exception JTSException
	 *                wraps all Database/Other exceptions.
	 */

	public String execute(Connection dbc, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
		// Every catch below sets a nonzero errorCode, so the return is reached only when the try
		// body completed.
		CallableStatement cstmt = null;
		int status = 0;
		int errorCode = 0;
		String strExceptn = null;
		StringBuffer outputXML = null;
		try {
			ResultSet rs = null;
			boolean hasRow = false;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			// Placeholders are bound by position, so the setter order must match the six
			// parameters of SQLMoveVolumeBlock.
			cstmt = dbc.prepareCall("exec SQLMoveVolumeBlock ?,?,?,?,?,?");
			cstmt.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(xmlParser.getValueOf("ClientSite")));
			cstmt.setShort(3, Short.parseShort(xmlParser.getValueOf("VolBlockId")));
			String strData = xmlParser.getValueOf("NewVolBlockPath");
			// An empty path is sent as SQL NULL of type CHAR; a null value makes equals throw,
			// which is reported as -1001.
			if (strData.equals("")) {
				cstmt.setNull(4, Types.CHAR);
			} else if (strData.length() == 1) {
				// A one-character path gets a trailing space, for example "D" is sent as "D ";
				// longer values pass unchanged.
				cstmt.setString(4, strData + " ");
			} else
				cstmt.setString(4, strData);
			cstmt.setInt(5, Integer.parseInt(xmlParser.getValueOf("UserId")));
			cstmt.setShort(6, Short.parseShort(xmlParser.getValueOf("ProcessId")));
			// The per-cabinet timeout must be set before execute for it to apply.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOISMoveVolumeBlock"));
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				hasRow = true;
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			}
			// Error is written only for a nonzero status; with no row, status stays 0.
			if (status != 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// LockByUser and ProcessId come from columns 2 and 3 of the status row.
			if (hasRow) {
				outputXML.append(xmlGen.writeValueOf("LockByUser", String.valueOf(rs.getInt(2))));
				outputXML.append(xmlGen.writeValueOf("ProcessId", String.valueOf(rs.getShort(3))));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOISMoveVolumeBlock"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// SQL failures keep the driver message; the number and null codes below carry none.
			errorCode = -1003;
			strExceptn = e.getMessage();
		} catch (java.lang.NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			strExceptn = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			strExceptn = e.toString();
		} finally {
			// Close failures are ignored so they cannot replace the code being thrown.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}
			if (errorCode != 0)
				throw new JTSException(errorCode, strExceptn);
		}
		return outputXML.toString();
	}
}
