/*
 * Calls ISOraRecPkg.DBRecoverSite with a site id, optional address, port id and optional site
 * name, and returns the procedure's status as XML. Empty address or name strings are bound as SQL
 * NULL. Problems in parsing or JDBC raise a JTSException with a code, after the statement has been
 * closed; a nonzero status from the procedure is reported in the reply instead.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class NGOISRecoverSite extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			int status = 0;
			int retVal = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			String strOptions = null;
			callableStatement = connection.prepareCall("{call ISOraRecPkg.DBRecoverSite(?,?,?,?,?)}");
			// SiteId and PortId must parse as shorts, so a port such as "65535" is out of range
			// and fails with code -1012 before the call.
			callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("SiteId")));
			// Address and name are optional: "" binds a null CHAR at positions 2 and 4, any other
			// text binds as a string.
			strOptions = xmlParser.getValueOf("SiteAddress");
			if (strOptions.equals(""))
				callableStatement.setNull(2, java.sql.Types.CHAR);
			else
				callableStatement.setString(2, strOptions);
			callableStatement.setShort(3, Short.parseShort(xmlParser.getValueOf("PortId")));
			strOptions = xmlParser.getValueOf("SiteName");
			if (strOptions.equals(""))
				callableStatement.setNull(4, java.sql.Types.CHAR);
			else
				callableStatement.setString(4, strOptions);
			strOptions = null;
			// Position 5 is the sole output and holds the status code read after execute.
			callableStatement.registerOutParameter(5, OracleTypes.INTEGER);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISRecoverSite"));
			// The reply contains Status and, for a nonzero code, the matching Error message;
			// success yields Status 0 alone.
			errorCode = callableStatement.getInt(5);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(errorCode)));
			}
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISRecoverSite"));
		} catch (SQLException e) {
			// Each handler logs the throwable and sets the code that the finally block throws:
			// -1003, -1012, -1001 or -1000.
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1003;
			errorString = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1000;
			errorString = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1000;
			errorString = e.toString();
		} finally {
			// A close failure is ignored so that it cannot hide the error code set by a handler
			// above.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (SQLException e) {
			}
			if (jtsErrorCode != 0) {
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return strReplyBuff.toString();
	}
}
