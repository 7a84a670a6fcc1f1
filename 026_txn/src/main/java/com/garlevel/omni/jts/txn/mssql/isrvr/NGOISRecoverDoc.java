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
 * The NGOISRecoverDoc class recovers document information.
 */

public class NGOISRecoverDoc extends NGOServerInterface {

	/**
	 * The execute method will accept the XMLParser & XMLGenerator objects .<br>
	 * It will call the SQLRecoverDoc Stored Procedure with the arguments read
	 * from the input XML.<br>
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
			// Placeholders are bound by position, so the setter order must match the six
			// parameters of SQLRecoverDoc.
			cstmt = dbc.prepareCall("exec SQLRecoverDoc ?,?,?,?,?,?");
			// Each id must fit a short, -32768 to 32767; anything else ends in code -1012.
			cstmt.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(xmlParser.getValueOf("PreferredSiteId")));
			cstmt.setShort(3, Short.parseShort(xmlParser.getValueOf("SiteId")));
			cstmt.setShort(4, Short.parseShort(xmlParser.getValueOf("VolBlockId")));
			String strData = xmlParser.getValueOf("DocumentString1");
			// An empty value is sent as SQL NULL of type CHAR; a null value makes equals throw,
			// reported as -1001.
			if (strData.equals("")) {
				cstmt.setNull(5, Types.CHAR);
			} else if (strData.length() == 1) {
				// A one-character value gets a trailing space, for example "X" is sent as "X ".
				cstmt.setString(5, strData + " ");
			} else
				cstmt.setString(5, strData);
			// DocumentString2 follows the same empty and one-character rules as parameter 5.
			strData = xmlParser.getValueOf("DocumentString2");
			if (strData.equals("")) {
				cstmt.setNull(6, Types.CHAR);
			} else if (strData.length() == 1) {
				cstmt.setString(6, strData + " ");
			} else
				cstmt.setString(6, strData);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOISRecoverDoc"));
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

			}
			// Status stays 0 when no row comes back, so no Error element is written then.
			if (status != 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// Only Status and, when nonzero, Error are written; no other result column is read.
			outputXML.append(xmlGen.closeOutputFile("NGOISRecoverDoc"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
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
