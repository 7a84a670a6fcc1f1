/*
 * Calls ISOraVolumePkg.DBMoveVolumeBlock with a volume, client site, block id, an optional new
 * block path, a user and a process id, then returns its status together with the lock owner and
 * process id it reports. Empty text for the path is sent to the database as SQL NULL rather than
 * as an empty string. Failures from parsing, JDBC or anything else become JTSException codes after
 * the statement is closed, while a nonzero procedure status is returned inside the XML reply.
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

public class NGOISMoveVolumeBlock extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			int volBlockId = 0;
			int status = 0;
			int newVolBlockId = 0;
			int retVal = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			String strOptions = null;
			callableStatement = connection
					.prepareCall("{call ISOraVolumePkg.DBMoveVolumeBlock(?,?,?,?,?,?,?,?,?)}");
			// Numeric inputs go to positions 1, 2, 3, 5 and 6 as short, short, short, int and
			// short; a value outside the short range raises NumberFormatException and ends in code
			// -1012.
			callableStatement.setShort(1, Short.parseShort(xmlParser
					.getValueOf("VolumeIndex")));
			callableStatement.setShort(2, Short.parseShort(xmlParser
					.getValueOf("ClientSite")));
			callableStatement.setShort(3, Short.parseShort(xmlParser
					.getValueOf("VolBlockId")));
			// An empty NewVolBlockPath is bound as a null CHAR, so the procedure sees NULL for ""
			// and the given text otherwise; a null returned by getValueOf would raise
			// NullPointerException on equals and end in code -1001.
			strOptions = xmlParser.getValueOf("NewVolBlockPath");
			if (strOptions.equals(""))
				callableStatement.setNull(4, java.sql.Types.CHAR);
			else
				callableStatement.setString(4, strOptions);
			callableStatement.setInt(5, Integer.parseInt(xmlParser
					.getValueOf("UserId")));
			callableStatement.setShort(6, Short.parseShort(xmlParser
					.getValueOf("ProcessId")));
			// Output 7 is the status, 8 the locking user and 9 that user's process id.
			callableStatement.registerOutParameter(7, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(8, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(9, OracleTypes.SMALLINT);
			// Clearing strOptions only drops the local reference; the bound parameter keeps its
			// value.
			strOptions = null;
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISMoveVolumeBlock"));
			// The status is taken from output 7, not from the last parameter, because 8 and 9
			// carry lock details.
			errorCode = callableStatement.getInt(7);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(errorCode)));
			}
			// Both lock details are returned even on failure, so a caller can see which user and
			// process blocked the move.
			strReplyBuff.append(xmlGenerator.writeValueOf("LockByUser", String.valueOf(callableStatement.getInt(8))));
			strReplyBuff.append(xmlGenerator.writeValueOf("ProcessId", String.valueOf(callableStatement.getShort(9))));
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISMoveVolumeBlock"));
		} catch (SQLException e) {
			// Error codes follow the shared mapping: -1003 for SQL, -1012 for number parsing,
			// -1001 for null dereference and -1000 for other exceptions and Errors.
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
			// Closing is attempted before any JTSException is thrown, and a failure to close is
			// swallowed so it cannot replace the original error.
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
