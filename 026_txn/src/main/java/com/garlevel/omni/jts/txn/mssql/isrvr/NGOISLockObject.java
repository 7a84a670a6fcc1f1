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

/**
 * The NGOISLockObject class retrives Object(Document Folder) lock information.
 */

public class NGOISLockObject extends NGOServerInterface {

	/**
	 * The execute method will accept the XMLParser & XMLGenerator objects .<br>
	 * It will call the SQLLockObject Stored Procedure with the arguments read
	 * from the input XML.<br>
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
		// Every catch below sets errorCode to a nonzero code, so the finally block throws on any
		// failure and the return is reached only when the try body completed.
		CallableStatement cstmt = null;
		int status = 0;
		int errorCode = 0;
		String strExceptn = null;
		StringBuffer outputXML = null;
		try {
			// Placeholders are bound by position, so the setter order must match the parameter
			// order of SQLLockObject.
			cstmt = dbc.prepareCall("exec SQLLockObject ?,?,?,?,?");
			// Short.parseShort accepts only -32768 to 32767; text outside that range or not
			// numeric ends in code -1012.
			cstmt.setShort(1, Short.parseShort(xmlParser.getValueOf("SiteId")));
			cstmt.setShort(2, Short.parseShort(xmlParser.getValueOf("VolumeId")));
			cstmt.setShort(3, Short.parseShort(xmlParser.getValueOf("VolBlockId")));
			cstmt.setInt(4, Integer.parseInt(xmlParser.getValueOf("UserIndex")));
			cstmt.setShort(5, Short.parseShort(xmlParser.getValueOf("ProcessId")));
			String cabinetName = xmlParser.getValueOf("CabinetName");
			// The timeout is looked up per cabinet and must be set before execute for it to apply.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			ResultSet rs = cstmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOISLockObject"));
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
				// Columns 2 and 3 of the status row carry the user and process id written here.
				outputXML.append(xmlGen.writeValueOf("LockByUser", String.valueOf(rs.getInt(2))));
				outputXML.append(xmlGen.writeValueOf("ForProcessId", String.valueOf(rs.getShort(3))));
			}
			// Status stays 0 when no row comes back, so no Error element is written in that case.
			if (status != 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOISLockObject"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			strExceptn = e.getMessage();
		} catch (java.lang.NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// No message is kept for this code; the exception carries only -1012.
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
			// Close failures are ignored so they cannot replace the code being thrown, and the
			// statement is closed before the throw.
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
