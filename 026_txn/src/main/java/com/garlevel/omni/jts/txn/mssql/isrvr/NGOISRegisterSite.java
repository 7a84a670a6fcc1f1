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
 * The NGOISRegisterSite class registers a site and returns its id.
 */

public class NGOISRegisterSite extends NGOServerInterface {

	/**
	 * The execute method will accept the XMLParser & XMLGenerator objects .<br>
	 * It will call the SQLRegisterSite Stored Procedure with the arguments read
	 * from the input XML.<br>
	 * Format the output XML file with the status and the site id.<br>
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
			// Placeholders are bound by position; no site id is sent, since it is read back from
			// the result.
			cstmt = dbc.prepareCall("exec SQLRegisterSite ?,?,?");
			String strData = xmlParser.getValueOf("SiteAddress");
			// An empty address is sent as SQL NULL of type CHAR; a null value makes equals throw,
			// reported as -1001.
			if (strData.equals("")) {
				cstmt.setNull(1, Types.CHAR);
			} else if (strData.length() == 1) {
				// A one-character value gets a trailing space, for example "a" is sent as "a ".
				cstmt.setString(1, strData + " ");
			} else
				cstmt.setString(1, strData);
			// PortId must fit a short, -32768 to 32767; anything else ends in code -1012.
			cstmt.setShort(2, Short.parseShort(xmlParser.getValueOf("PortId")));
			strData = xmlParser.getValueOf("SiteName");
			if (strData.equals("")) {
				cstmt.setNull(3, Types.CHAR);
			} else if (strData.length() == 1) {
				cstmt.setString(3, strData + " ");
			} else
				cstmt.setString(3, strData);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOISRegisterSite"));
			// Column 1 of the first row holds the status; with no row it stays 0.
			boolean hasRow = rs != null && rs.next();
			if (hasRow) {
				status = rs.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

			}
			if (status != 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// The site id is read from column 2 of the same row that held the status.
			if (hasRow) {
				outputXML.append(xmlGen.writeValueOf("SiteId", String.valueOf(rs.getShort(2))));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOISRegisterSite"));
		} catch (SQLException e) {
			// SQL failures keep the driver message; the number and null codes below carry none.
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
