/*
 * Finalises a document on a volume through ISOraDocPkg.DBFinaliseDoc. Seven request values go in
 * as the first seven parameters: volume, client site, document, flag, lock check, user and
 * process. Three values come back: a status, a lock owner and a process id, and all three are
 * written into the reply. A nonzero status still produces a normal reply. Exceptions are logged,
 * the statement is closed, and a JTSException is thrown with a negative code.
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

public class NGOISFinaliseDoc extends NGOServerInterface {

	public NGOISFinaliseDoc() {

	}

	/**
	 * Reads seven request fields, runs the procedure and serialises its three OUT values. Returns
	 * the reply only when no catch branch ran.
	 */
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException {
		int outputStatus = 0;
		int mainCode = 0;
		String errorDescription = null;
		StringBuffer dataBuff = null;
		CallableStatement callStmt = null;

		try {

			String trace = null;

			String cabinetName = inputXML.getValueOf("CabinetName");


			callStmt = con.prepareCall("{call ISOraDocPkg.DBFinaliseDoc(?,?,?,?,?,?,?,?,?,?)}");
			int index = 1;

			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("ClientSite")));
			// DocumentIndex and UserId are parsed as ints, so they accept values past the short
			// range. VolumeIndex, ClientSite, CheckLock and ProcessId must each fit in a short.
			callStmt.setInt(index++, Integer.parseInt(inputXML.getValueOf("DocumentIndex")));
			// DocumentFlag is passed through as text without parsing, so it cannot cause the -1012
			// path.
			callStmt.setString(index++, inputXML.getValueOf("DocumentFlag"));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("CheckLock")));
			callStmt.setInt(index++, Integer.parseInt(inputXML.getValueOf("UserId")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("ProcessId")));
			trace = null;
			// OUT slots 8, 9 and 10 are status, lock owner and process id, in that order. The
			// reads below use these fixed positions.
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callStmt.execute();

			dataBuff = new StringBuffer(500);
			// The root element name passed here must equal the one given to closeOutputFile at the
			// end so the reply stays well formed.
			dataBuff.append(outputXML.createOutputFile("NGOISFinalizeDoc"));

			// Status sits at position 8, after the seven inputs.
			outputStatus = callStmt.getInt(8);
			dataBuff.append(outputXML.writeValueOf("Status", String.valueOf(outputStatus)));

			if (outputStatus != 0)
				dataBuff.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(outputStatus)));

			// LockByUser and ProcessId are written whatever the status. With JDBC getInt and
			// getShort, an SQL NULL reads as 0.
			dataBuff.append(outputXML.writeValueOf("LockByUser", String.valueOf(callStmt.getInt(9))));
			dataBuff.append(outputXML.writeValueOf("ProcessId", String.valueOf(callStmt.getShort(10))));

			dataBuff.append(outputXML.closeOutputFile("NGOISFinalizeDoc"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1003;
			errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			// A parse failure in any of the six numeric fields lands here as -1012, without naming
			// which field failed.
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1000;
			errorDescription = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1000;
			errorDescription = e.toString();
		} finally {
			// Closing precedes the throw below, so the callable statement is released even when
			// the call ends in a JTSException.
			try {
				if (callStmt != null) {
					callStmt.close();
					callStmt = null;
				}
			} catch (SQLException e) {
			}

			if (mainCode != 0)
				throw new JTSException(mainCode, errorDescription);
		}

		return dataBuff.toString();
	}
}
