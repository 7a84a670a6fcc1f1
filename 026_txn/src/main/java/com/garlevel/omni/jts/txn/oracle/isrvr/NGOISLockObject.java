/*
 * Invokes ISOraVolumePkg.DBLockObject with five numeric identifiers taken from the request and
 * reports the procedure's status and lock-holder outputs as XML. All inputs are parsed before the
 * call, so a malformed or out-of-range number stops the transaction before any database work and
 * surfaces as JTSException -1012. A nonzero procedure status is not thrown; it is returned in
 * Status and Error, and LockByUser and ForProcessId are still written.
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

public class NGOISLockObject extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			int status = 0;
			int lockVal = 0;
			int retVal = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			callableStatement = connection.prepareCall("{call ISOraVolumePkg.DBLockObject(?,?,?,?,?,?,?,?)}");
			// SiteId, VolumeId, VolBlockId and ProcessId must fit in a short (-32768..32767),
			// while UserIndex is parsed as an int; for example, a ProcessId of "70000" fails here
			// with NumberFormatException.
			callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("SiteId")));
			callableStatement.setShort(2, Short.parseShort(xmlParser.getValueOf("VolumeId")));
			callableStatement.setShort(3, Short.parseShort(xmlParser.getValueOf("VolBlockId")));
			callableStatement.setInt(4, Integer.parseInt(xmlParser.getValueOf("UserIndex")));
			callableStatement.setShort(5, Short.parseShort(xmlParser.getValueOf("ProcessId")));
			// Output 6 is the status, 7 the user holding the lock and 8 that user's process id,
			// read back below as int, int and short.
			callableStatement.registerOutParameter(6, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(7, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(8, OracleTypes.SMALLINT);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISLockObject"));
			// Status is read before the other outputs so the Error element can follow Status
			// directly when the code is nonzero.
			errorCode = callableStatement.getInt(6);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator
						.writeValueOf("Error", JTSDBError.getMessage(errorCode)));
			}
			// Written regardless of status, so a caller that finds the object already locked can
			// see who holds it whenever the procedure fills these outputs.
			strReplyBuff.append(xmlGenerator.writeValueOf("LockByUser", String.valueOf(callableStatement.getInt(7))));
			strReplyBuff.append(xmlGenerator.writeValueOf("ForProcessId", String.valueOf(callableStatement.getShort(8))));
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISLockObject"));
		} catch (SQLException e) {
			// Each handler logs at debug level and records a code: -1003 for SQL errors with the
			// driver message, -1012 for number parsing, -1001 for null dereferences, -1000 with
			// the exception text for anything else, including Errors.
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
			// The statement is closed first, then the recorded code is thrown, so no return value
			// is produced on failure.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (SQLException se) {
			}
			if (jtsErrorCode != 0) {
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return strReplyBuff.toString();
	}
}
