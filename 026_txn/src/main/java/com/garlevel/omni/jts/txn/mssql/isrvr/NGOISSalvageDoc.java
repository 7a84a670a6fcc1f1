/*
 * Runs the SQLSalvageDoc stored procedure for one document in one volume. It returns an XML reply
 * that holds the status from the first result row, plus an Error message when that status is
 * nonzero. Failures are logged and rethrown as JTSException: -1012 for bad numbers, -1003 for SQL
 * errors, -1001 for a NullPointerException and -1000 otherwise.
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
 * ImageServer SalvageDoc transaction implementation.
 *
**/

public class NGOISSalvageDoc extends NGOServerInterface {

	//executes SQLSalvageDoc
	public String execute(Connection con, XMLParser defaultParser, XMLGenerator generator) throws JTSException {
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
		int errCode=0; 
		String errString=null;
		StringBuffer buff=null;
		try {
			int index = 0;
			String cabinetName = defaultParser.getValueOf("CabinetName");
			// The volume index is bound as a short and the document index as an int. A non-numeric
			// value, or one outside those ranges, raises NumberFormatException, which is reported
			// as -1012.
			cstmt = con.prepareCall("exec SQLSalvageDoc ?,?");

			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolumeIndex")));
			cstmt.setInt(++index, Integer.parseInt(defaultParser.getValueOf("DocumentIndex")));

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

			cstmt.execute();

			resultSet = cstmt.getResultSet();
			buff = new StringBuffer(500);
			buff.append(generator.createOutputFile("NGOISSalvageDoc"));

			int status = 0;

			// A null or empty result leaves status at 0, so the reply has no Status element and no
			// Error and reads as success.
			if (resultSet != null) {
				if( resultSet.next()) {
					status = resultSet.getInt(1);
					buff.append(generator.writeValueOf("Status", String.valueOf(status)));
				}
			}

			// JTSDBError.getMessage turns the procedure's status code into message text.
			if (status != 0){
				buff.append(generator.writeValueOf("Error",
						JTSDBError.getMessage(status)));
			}

			buff.append(generator.closeOutputFile("NGOISSalvageDoc"));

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
				// Closing happens on every path, and a close failure is swallowed so it cannot
				// hide the mapped error.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException sqle) {
			}
			if (errCode != 0) {
				// Thrown after cleanup, so the return below runs only on success, when buff holds
				// the full reply.
				throw new JTSException(errCode, errString);
			}
		}

		return buff.toString();
	}
}
