/*
 * Runs ISOraRecPkg.DBRecoverDoc for a volume, preferred site, site and volume block, passing two
 * optional document strings, and returns only the procedure's status as XML. Empty strings in
 * either document field are bound as SQL NULL. Input and JDBC failures are converted to
 * JTSException codes, thrown after the statement is closed; a nonzero procedure status is instead
 * reported in Status and Error.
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

public class NGOISRecoverDoc extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			int docIndex = 0;
			int status = 0;
			int retVal = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			String strOptions = null;
			callableStatement = connection.prepareCall("{call ISOraRecPkg.DBRecoverDoc(?,?,?,?,?,?,?)}");
			// The four identifiers fill positions 1 to 4 and must each parse as a short, so
			// "32768" or "abc" produces NumberFormatException and code -1012 before the procedure
			// runs.
			callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
			callableStatement.setShort(2, Short.parseShort(xmlParser.getValueOf("PreferredSiteId")));
			callableStatement.setShort(3, Short.parseShort(xmlParser.getValueOf("SiteId")));
			callableStatement.setShort(4, Short.parseShort(xmlParser.getValueOf("VolBlockId")));
			// strOptions is reused for both text inputs; an empty value becomes a null CHAR
			// parameter, e.g. DocumentString1 "" with DocumentString2 "x" binds NULL at 5 and "x"
			// at 6.
			strOptions = xmlParser.getValueOf("DocumentString1");
			if (strOptions.equals(""))
				callableStatement.setNull(5, java.sql.Types.CHAR);
			else
				callableStatement.setString(5, strOptions);
			strOptions = xmlParser.getValueOf("DocumentString2");
			if (strOptions.equals(""))
				callableStatement.setNull(6, java.sql.Types.CHAR);
			else
				callableStatement.setString(6, strOptions);
			strOptions = null;
			// The only output is the status at position 7, so the reply carries no data beyond
			// Status and, when the status is nonzero, Error.
			callableStatement.registerOutParameter(7, OracleTypes.INTEGER);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISRecoverDoc"));
			// A status of 0 yields just Status 0; any other value also adds the message JTSDBError
			// gives for it.
			errorCode = callableStatement.getInt(7);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(errorCode)));
			}
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISRecoverDoc"));
		} catch (SQLException e) {
			// The handlers record a code and, for SQL and general failures, a message; the finally
			// block turns that into the thrown JTSException.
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
			// The statement is closed even when the call failed, and the method returns the reply
			// only when no handler set a code.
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
