/*
 * Runs the database procedure ISOraReportPkg.DBGetVolumeReplicationStatus for the VolumeIndex in
 * the request and turns its outputs into an XML reply. Scalar outputs are always written, but
 * per-site rows from the returned cursor are written only when the procedure reports status 0. A
 * nonzero database status still produces a normal reply carrying Status and Error. Java or JDBC
 * failures are instead mapped to a JTSException code and thrown after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class NGOISGetVolumeReplicationStatus extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			ResultSet rs = null;
			int volSite = 0;
			int status = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			// Parameter 1 is the volume index input; 2 to 4 are scalar outputs, 5 is a cursor of
			// per-site rows and 6 is the status code. Positions must match the procedure's
			// signature.
			callableStatement = connection.prepareCall("{call ISOraReportPkg.DBGetVolumeReplicationStatus(?,?,?,?,?,?)}");
			// Short.parseShort accepts only -32768..32767, so an index such as "40000" raises
			// NumberFormatException, which the handler below reports as -1012.
			callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
			String strOptions = null;
			callableStatement.registerOutParameter(2, OracleTypes.SMALLINT);
			callableStatement.registerOutParameter(3, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(4, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(5, OracleTypes.CURSOR);
			callableStatement.registerOutParameter(6, OracleTypes.INTEGER);
			// The timeout, in seconds under JDBC, is looked up per cabinet and must be set before
			// execute to take effect.
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISGetVolumeReplicationStatus"));
			// Status comes from output 6: 0 means success, and any other value is echoed and also
			// turned into a message, e.g. a status of -50 yields Status -50 plus Error text from
			// JTSDBError.
			errorCode = callableStatement.getInt(6);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(errorCode)));
			}
			// These three values are read and written even when the status is nonzero, so a failed
			// call still returns whatever the procedure placed in outputs 2 to 4.
			strReplyBuff.append(xmlGenerator.writeValueOf("VolPrefSite", String.valueOf(callableStatement.getShort(2))));
			strReplyBuff.append(xmlGenerator.writeValueOf("NoOfDocsOnPrefSite", String.valueOf(callableStatement.getInt(3))));
			strReplyBuff.append(xmlGenerator.writeValueOf("NoOfReplicationSite", String.valueOf(callableStatement.getInt(4))));
			if (errorCode == 0) {
				// The cursor output is fetched as a ResultSet only on success; each row becomes
				// one ISReplicate element holding a site id (column 1) and a document count
				// (column 2).
				rs = (ResultSet) callableStatement.getObject(5);
				if (rs != null) {
					while (rs.next()) {
						strReplyBuff.append("<ISReplicate>\n");
						strReplyBuff.append(xmlGenerator.writeValueOf("SiteId", String.valueOf(rs.getShort(1))));
						strReplyBuff.append(xmlGenerator.writeValueOf("DocsReplicated",String.valueOf(rs.getInt(2))));
						strReplyBuff.append("</ISReplicate>\n");
					}
					rs.close();
					rs = null;
				}
			}
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISGetVolumeReplicationStatus"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// SQL failures map to -1003 and keep the driver message; parse failures map to -1012
			// without text. NumberFormatException must be caught before Exception because it is a
			// subclass.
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
			// Closing happens before the throw below, so the statement is released on both the
			// success and failure paths, and a failure while closing is ignored. The return after
			// this block is reached only when no handler set jtsErrorCode.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (SQLException e) { }
			if (jtsErrorCode != 0) {
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return strReplyBuff.toString();
	}
}
