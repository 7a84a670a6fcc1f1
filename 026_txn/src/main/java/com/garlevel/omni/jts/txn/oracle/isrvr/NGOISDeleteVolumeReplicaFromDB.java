/*
 * Deletes one replica of a volume at a remote site by calling
 * ISOraVolumePkg.DBDeleteVolumeReplicaFromDB with the request's VolumeIndex and RemoteSite. The
 * procedure's integer status is returned in an NGOISDeleteVolumeReplicaFromDB reply. A nonzero
 * status yields a normal reply that also carries an Error text. JDBC, number-format and other
 * exceptions are logged and converted into a JTSException once the statement is closed.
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

public class NGOISDeleteVolumeReplicaFromDB extends NGOServerInterface {

	public NGOISDeleteVolumeReplicaFromDB() {

	}

	/**
	 * Builds the reply only after the procedure has run and its OUT status has been read. Any
	 * exception on the way leaves dataBuff unused and ends in a thrown JTSException instead.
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


			callStmt = con.prepareCall("{call ISOraVolumePkg.DBDeleteVolumeReplicaFromDB(?,?,?)}");
			int index = 1;

			// Both inputs are parsed as shorts, in placeholder order: volume first, then remote
			// site. Either one being absent or outside -32768..32767 gives main code -1012.
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("RemoteSite")));
			trace = null;
			// The status OUT parameter comes third here, after the two inputs. The getInt(3) below
			// depends on this position.
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callStmt.execute();

			dataBuff = new StringBuffer(500);
			dataBuff.append(outputXML.createOutputFile("NGOISDeleteVolumeReplicaFromDB"));

			// Reads position 3, the only OUT slot. Reading 2 would fetch an input parameter
			// instead.
			outputStatus = callStmt.getInt(3);
			dataBuff.append(outputXML.writeValueOf("Status", String.valueOf(outputStatus)));

			// The error text comes from JTSDBError, keyed by the procedure's status, and is added
			// only for nonzero codes.
			if (outputStatus != 0)
				dataBuff.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(outputStatus)));

			dataBuff.append(outputXML.closeOutputFile("NGOISDeleteVolumeReplicaFromDB"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1003;
			errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			mainCode = -1012;
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the try gives main code -1001 with no
			// description.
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
			// An SQLException raised by close is deliberately ignored, so the code decided in the
			// catch blocks is the one reported.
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
