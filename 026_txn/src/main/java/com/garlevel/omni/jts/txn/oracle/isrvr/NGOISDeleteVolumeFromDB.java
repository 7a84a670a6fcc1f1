/*
 * Removes a volume from the database by calling ISOraVolumePkg.DBDeleteVolumeFromDB with the
 * request's VolumeIndex and writes the returned status into an NGOISDeleteVolumeFromDB reply.
 * Database-level refusals come back inside the reply as Status and Error. Driver, parsing and
 * other runtime failures are logged and raised as JTSException with codes -1003, -1012, -1001 or
 * -1000.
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

public class NGOISDeleteVolumeFromDB extends NGOServerInterface {

	public NGOISDeleteVolumeFromDB() {

	}

	/**
	 * Either returns the complete reply string or throws JTSException from the finally block.
	 * Whether it throws depends only on whether any catch branch set mainCode.
	 */
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException {
		int outputStatus = 0;
		int mainCode = 0;
		String errorDescription = null;
		StringBuffer dataBuff = null;
		CallableStatement callStmt = null;

		try {

			String trace = null;

			// The cabinet name is used only to look up the query timeout for this call.
			String cabinetName = inputXML.getValueOf("CabinetName");


			callStmt = con.prepareCall("{call ISOraVolumePkg.DBDeleteVolumeFromDB(?,?)}");
			int index = 1;

			// The order of the set calls must match the placeholders in the call string: the
			// volume index fills position 1.
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
			trace = null;
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			// The timeout is applied per statement, so a slow procedure is cut off by the driver
			// and handled as an SQLException with code -1003.
			callStmt.execute();

			dataBuff = new StringBuffer(500);
			dataBuff.append(outputXML.createOutputFile("NGOISDeleteVolumeFromDB"));

			// A status of 0 gives a reply with Status alone. Any other value also adds the message
			// that JTSDBError returns for that code.
			outputStatus = callStmt.getInt(2);
			dataBuff.append(outputXML.writeValueOf("Status", String.valueOf(outputStatus)));

			if (outputStatus != 0)
				dataBuff.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(outputStatus)));

			dataBuff.append(outputXML.closeOutputFile("NGOISDeleteVolumeFromDB"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1003;
			errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			// Code -1012 carries no description, so the JTSException message stays null for parse
			// failures.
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
			// Closing first releases the statement before the deferred exception is thrown. The
			// null check covers failures that happen before prepareCall returns.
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
