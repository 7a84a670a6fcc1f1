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
 * The NGOISRecoverVolBlock class recovers volume block information.
 */

public class NGOISRecoverVolBlock extends NGOServerInterface {

	/**
	 * The execute method will accept the XMLParser & XMLGenerator objects..<br>
	 * It will call the SQLRecoverVolBlock Stored Procedure with the arguments
	 * read from the input XML.<br>
	 * Format the output XML file with the returned status.<br>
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
			String cabinetName = xmlParser.getValueOf("CabinetName");
			// Placeholders are bound by position, so the setter order must match the ten
			// parameters of SQLRecoverVolBlock.
			cstmt = dbc.prepareCall("exec SQLRecoverVolBlock ?,?,?,?,?,?,?,?,?,?");
			cstmt.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
			String strData = xmlParser.getValueOf("VolumeName");
			// An empty name is sent as SQL NULL of type CHAR; a null value makes equals throw,
			// reported as -1001.
			if (strData.equals("")) {
				cstmt.setNull(2, Types.CHAR);
			} else if (strData.length() == 1) {
				// A one-character value gets a trailing space, for example "V" is sent as "V ".
				cstmt.setString(2, strData + " ");
			} else
				cstmt.setString(2, strData);
			cstmt.setShort(3, Short.parseShort(xmlParser.getValueOf("PreferredSiteId")));
			strData = xmlParser.getValueOf("VolumePath");
			if (strData.equals("")) {
				cstmt.setNull(4, Types.CHAR);
			} else if (strData.length() == 1) {
				cstmt.setString(4, strData + " ");
			} else
				cstmt.setString(4, strData);
			strData = xmlParser.getValueOf("ReplicateType");
			// ReplicateType is only trimmed: an empty value is sent as an empty string rather than
			// NULL, and one character is not padded.
			cstmt.setString(5, strData.trim());
			cstmt.setShort(6, Short.parseShort(xmlParser.getValueOf("SiteId")));
			// VolBlockSize is bound as a short, so a size above 32767 ends in code -1012.
			cstmt.setShort(7, Short.parseShort(xmlParser.getValueOf("VolBlockSize")));
			strData = xmlParser.getValueOf("VolBlockPath");
			if (strData.equals("")) {
				cstmt.setNull(8, Types.CHAR);
			} else if (strData.length() == 1) {
				cstmt.setString(8, strData + " ");
			} else
				cstmt.setString(8, strData);
			cstmt.setShort(9, Short.parseShort(xmlParser.getValueOf("VolBlockIndex")));
			// CurrentOffset is the only int here and accepts values up to 2147483647.
			cstmt.setInt(10, Integer.parseInt(xmlParser.getValueOf("CurrentOffset")));
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOISRecoverVolBlock"));
			// Status stays 0 when no row comes back, so no Error element is written then.
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

			}
			if (status != 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOISRecoverVolBlock"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			strExceptn = e.getMessage();
		} catch (java.lang.NumberFormatException e) {
			// No message is kept for this code; the exception carries only -1012.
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
			// The statement is closed before the throw, and close failures are ignored so they
			// cannot replace the code.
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
