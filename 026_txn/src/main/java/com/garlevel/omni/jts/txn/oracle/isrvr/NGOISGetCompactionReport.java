/*
 * Fetches a compaction report for one block of a volume at a site by calling
 * ISOraReportPkg.DBGetCompactionReport with five request values. It turns the call's thirteen OUT
 * parameters into an NGOISGetCompactionReport reply. Every scalar field is written whatever the
 * status, but the cursor of documents to compact is read only when the status is 0. Each cursor
 * row becomes one ISDoc element. As with the other handlers, failures are logged and rethrown as
 * JTSException after the statement is closed.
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

public class NGOISGetCompactionReport extends NGOServerInterface {

	public NGOISGetCompactionReport() {

	}

	/**
	 * Calls the report procedure, writes its scalar outputs, then appends one ISDoc per cursor
	 * row. Returns the reply only when no exception was caught.
	 */
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException {
		int outputStatus = 0;
		int mainCode = 0;
		String errorDescription = null;
		StringBuffer dataBuff = null;
		CallableStatement callStmt = null;
		try {

			String volBlockPath = "";
			String siteAddress = "";
			String vr = "";
			ResultSet Rs = null;
			String trace = null;

			String cabinetName = inputXML.getValueOf("CabinetName");


			callStmt = con.prepareCall(
					"{call ISOraReportPkg.DBGetCompactionReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			int index = 1;

			// The five inputs fill positions 1 to 5 in placeholder order. UserId is parsed as an
			// int, and the other four must fit in a short.
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("SiteId")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("VolBlockId")));
			callStmt.setInt(index++, Integer.parseInt(inputXML.getValueOf("UserId")));
			callStmt.setShort(index++, Short.parseShort(inputXML.getValueOf("ProcessId")));
			trace = null;
			// The OUT layout is fixed by position: 6 path, 7 total, 8 site address, 9 port, 10
			// cursor, 11 version, 12 to 15 volume/disk/header fields, 16 status, 17 lock owner, 18
			// process id. The reads below depend on it.
			callStmt.registerOutParameter(index++, OracleTypes.CHAR);
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);
			callStmt.registerOutParameter(index++, OracleTypes.CHAR);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);
			callStmt.registerOutParameter(index++, OracleTypes.CURSOR);// documents
																		// to compact
			callStmt.registerOutParameter(index++, OracleTypes.CHAR);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);
			callStmt.registerOutParameter(index++, OracleTypes.INTEGER);
			callStmt.registerOutParameter(index++, OracleTypes.SMALLINT);

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			System.out.println("before exec");
			// A cursor OUT parameter can be fetched only after execute, through getObject on its
			// position.
			callStmt.execute();
			System.out.println("after exec");
			dataBuff = new StringBuffer(500);
			dataBuff.append(outputXML.createOutputFile("NGOISGetCompactionReport"));

			// Status is at position 16, not at the end. Every scalar below is still written even
			// when the status is nonzero.
			outputStatus = callStmt.getInt(16);
			System.out.println("status : " + outputStatus);
			dataBuff.append(outputXML.writeValueOf("Status", String.valueOf(outputStatus)));

			if (outputStatus != 0) {
				dataBuff.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(outputStatus)));
				System.out.println("in status != 0");
			}

			// wasNull must be called straight after this getString, because it reports on the most
			// recent read only. Trim removes the blank padding of CHAR values.
			volBlockPath = callStmt.getString(6);
			dataBuff.append(outputXML.writeValueOf("VolBlockPath", (callStmt.wasNull()) ? null : volBlockPath.trim()));

			// An SQL NULL total is read by getInt as 0, so the reply shows 0 rather than leaving
			// the value out.
			dataBuff.append(outputXML.writeValueOf("TotalDocs", String.valueOf(callStmt.getInt(7))));

			siteAddress = callStmt.getString(8);
			// A NULL site address is passed to writeValueOf as null, the same way as a NULL path.
			dataBuff.append(outputXML.writeValueOf("SiteAddress", (callStmt.wasNull()) ? null : siteAddress.trim()));

			dataBuff.append(outputXML.writeValueOf("PortId", String.valueOf(callStmt.getShort(9))));

			// Unlike the path and the address, a NULL version is written as an empty string, not
			// null.
			vr = callStmt.getString(11);
			dataBuff.append(outputXML.writeValueOf("Version", (callStmt.wasNull()) ? "" : vr.trim()));

			// Positions 12 to 15 are SMALLINT outputs read with getShort. A NULL in any of them
			// appears as 0.
			dataBuff.append(outputXML.writeValueOf("OldVolumeId", String.valueOf(callStmt.getShort(12))));

			dataBuff.append(outputXML.writeValueOf("DiskId", String.valueOf(callStmt.getShort(13))));

			dataBuff.append(outputXML.writeValueOf("DocHeader", String.valueOf(callStmt.getShort(14))));

			dataBuff.append(outputXML.writeValueOf("VolBlockHeader", String.valueOf(callStmt.getShort(15))));

			// LockByUser and ProcessId follow the status slot at 17 and 18. Like the other
			// scalars, they are written whether or not the call succeeded.
			dataBuff.append(outputXML.writeValueOf("LockByUser", String.valueOf(callStmt.getInt(17))));

			dataBuff.append(outputXML.writeValueOf("ProcessId", String.valueOf(callStmt.getShort(18))));

			// The cursor is read only on success. On a nonzero status, the reply has the scalar
			// fields and no ISDoc elements.
			if (outputStatus == 0) {
				Rs = (ResultSet) callStmt.getObject(10);
				if (Rs != null) {
					// Each row's first three columns are taken as document index, size and offset
					// within the volume block. For example, a row (12, 4096, 8192) yields DocIndex
					// 12, DocSize 4096 and VolBlockOffset 8192 inside one ISDoc.
					while (Rs.next()) {
						dataBuff.append("<ISDoc>\n");
						dataBuff.append(outputXML.writeValueOf("DocIndex", String.valueOf(Rs.getInt(1))));
						dataBuff.append(outputXML.writeValueOf("DocSize", String.valueOf(Rs.getInt(2))));
						dataBuff.append(outputXML.writeValueOf("VolBlockOffset", String.valueOf(Rs.getInt(3))));
						dataBuff.append("</ISDoc>\n");
					}
					// The result set is closed here only on the normal path. If a row read throws,
					// the statement close in finally is what remains.
					Rs.close();
				}
			}

			// The closing tag is added after all ISDoc elements, so the rows sit inside the reply
			// root.
			dataBuff.append(outputXML.closeOutputFile("NGOISGetCompactionReport"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			// Failures while iterating the cursor also end here as -1003, and everything already
			// built in dataBuff is discarded.
			mainCode = -1003;
			errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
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
			// The statement is closed before the deferred JTSException is thrown. An SQLException
			// from close is ignored so it does not replace the chosen main code.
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
