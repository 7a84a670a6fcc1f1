/*
 * Runs the SQLUNLockObject stored procedure for a site, volume and volume block, all parsed as
 * shorts. It returns XML with the status from the first result row, plus an Error message when
 * that status is nonzero. Errors are mapped to JTSException codes and rethrown after the statement
 * is closed in the finally block.
 */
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
 * ImageServer UNLockObject transaction implementation.
 *
**/

public class NGOISUNLockObject extends NGOServerInterface {
	//executes SQLUNLockObject
	public String execute(Connection con, XMLParser defaultParser, XMLGenerator generator)throws JTSException {
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
		int errCode=0;
		String errString=null;
		StringBuffer buff=null;
		try {
			int index = 0;
			String cabinetName = defaultParser.getValueOf("CabinetName");
			// The three placeholders are bound by position in this order: site, volume, volume
			// block.
			cstmt = con.prepareCall("exec SQLUNLockObject ?,?,?");
			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("SiteId")));
			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolumeId")));
			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolBlockId")));

			// The timeout is looked up per cabinet. A query that runs past it fails with an
			// SQLException and is reported as -1003.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

			cstmt.execute();

			resultSet = cstmt.getResultSet();
			buff = new StringBuffer(500);
			buff.append(generator.createOutputFile("NGOISUNLockObject"));

			int status = 0;
			// When there is no row, status stays 0, so neither Status nor Error is written.
			if (resultSet != null && resultSet.next()) {
				status = resultSet.getInt(1);
				buff.append(generator.writeValueOf("Status", String.valueOf(status)));
			}

			// A nonzero status is turned into message text through JTSDBError, and the reply is
			// still returned normally instead of being thrown.
			if (status != 0){
				buff.append(generator.writeValueOf("Error", JTSDBError.getMessage(status)));
			}

			buff.append(generator.closeOutputFile("NGOISUNLockObject"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1003;
			errString = e.getMessage();
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errString = e.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("",err);
			errCode = -1000;
			errString = err.toString();
		} finally {
			try {
				// The statement is closed on every path, and a close failure is ignored so the
				// original error code stands.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException sqle) {
			}
			if (errCode != 0) {
				// Thrown only after cleanup, so the return below is reached only on success.
				throw new JTSException(errCode, errString);
			}
		}

		return buff.toString();
	}

}
