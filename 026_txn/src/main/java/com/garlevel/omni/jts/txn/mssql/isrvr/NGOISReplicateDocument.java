/*
 * Runs the SQLReplicateDocument stored procedure for a document and a replication site and returns
 * its answer as XML. Six numeric tags from the request, among them a lock check flag, a user id
 * and a process id, are parsed and bound in order. The first row of the result set supplies the
 * status and fourteen more columns read by position: the volume block, the document's offset, size
 * and flag, site address and port, volume and user details, home site and lock owner. A nonzero
 * status adds an Error element; failures are logged and rethrown as a JTSException.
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

public class NGOISReplicateDocument extends NGOServerInterface {

	public String execute(Connection con, XMLParser sin,
			XMLGenerator sout) throws JTSException {
		CallableStatement cstmt = null;
		int errorCode = 0;
		String error = null;

		StringBuffer opXML = null;
		try {
			Short shInstanceCode=null;
			ResultSet rs = null;
			int volumeIndex = 0;
			int documentIndex = 0;
			String cabinetName = sin.getValueOf("CabinetName");
			cstmt = con.prepareCall("exec SQLReplicateDocument ?,?,?,?,?,?");
			
			// A short input such as a VolumeIndex of "32768" is one past the largest short and
			// fails to parse, giving code -1012 before the call runs.
			cstmt.setShort(1, Short.parseShort(sin.getValueOf("VolumeIndex")));
			cstmt.setInt(2, Integer.parseInt(sin.getValueOf("DocumentIndex")));
			cstmt.setShort(3, Short.parseShort(sin.getValueOf("ReplicationSite")));
			cstmt.setShort(4, Short.parseShort(sin.getValueOf("CheckLock")));
			cstmt.setInt(5, Integer.parseInt(sin.getValueOf("UserId")));
			cstmt.setShort(6, Short.parseShort(sin.getValueOf("ProcessId")));
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					cabinetName));
			cstmt.execute();
			// The reply is expected as a result set; getResultSet gives null when the call's first
			// result is not one.
			rs = cstmt.getResultSet();
			opXML = new StringBuffer(500);
			opXML.append(sout.createOutputFile("NGOISReplicateDocument"));
			int status = 0;
			// Only the first row counts; with no row, status stays 0, the Status element is left
			// out and the following reads fail, ending as an error.
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				opXML.append(sout.writeValueOf("Status", String.valueOf(status)));
			}
			if (status != 0) {
				opXML.append(sout.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// Columns are read by position, 2 through 15, so this order has to match the
			// procedure's result.
			opXML.append(sout.writeValueOf("VolBlockIndex", String.valueOf(rs
			.getShort(2))));
			String volBlockPath = rs.getString(3);
			// wasNull applies to the column read just before it, so each check stays next to its
			// getString; NULL gives an empty string and other text is trimmed.
			opXML.append(sout.writeValueOf("VolBlockPath", (rs.wasNull() ? "" : volBlockPath.trim())));
			
			opXML.append(sout.writeValueOf("DocumentOffset", String.valueOf(rs.getInt(4))));
			
			opXML.append(sout.writeValueOf("DocumentSize", String.valueOf(rs.getInt(5))));
			
			String documentFlag = rs.getString(6);
			// A NULL flag is handed to writeValueOf as null rather than an empty string.
			opXML.append(sout.writeValueOf("DocumentFlag", (rs.wasNull() ? null :documentFlag.trim())));

			String siteAddress = rs.getString(7);
			opXML.append(sout.writeValueOf("SiteAddress", (rs.wasNull() ? "" : siteAddress.trim())));

			opXML.append(sout.writeValueOf("PortId", String.valueOf(rs
					.getShort(8))));

			String volumeName = rs.getString(9);
			opXML.append(sout.writeValueOf("VolumeName", (rs.wasNull() ? "" :volumeName.trim())));

			opXML.append(sout.writeValueOf("VolBlockSize", String.valueOf(rs
					.getShort(10))));
			String replicateType= rs.getString(11);
			opXML.append(sout.writeValueOf("ReplicateType", (rs.wasNull() ? "" : replicateType.trim())));

			String userIndex= rs.getString(12);
			opXML.append(sout.writeValueOf("UserIndex", (rs.wasNull() ? "" : userIndex.trim())));
			// Numeric columns that are SQL NULL come out as 0, since getShort and getInt give 0
			// for NULL.
			opXML.append(sout.writeValueOf("HomeSite", String.valueOf(rs.getShort(13))));
		
			opXML.append(sout.writeValueOf("LockByUser", String.valueOf(rs.getInt(14))));

			opXML.append(sout.writeValueOf("ProcessId", String.valueOf(rs.getShort(15))));
			opXML.append(sout.closeOutputFile("NGOISReplicateDocument"));

		}
		catch (SQLException e) {
			// Only the SQL branch keeps a message; number-format and null-pointer failures carry
			// just their code.
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			error = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			errorCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			error = e.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("", err);
			errorCode = -1000;
			error = err.toString();
		}
		finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}
			// Any code set above becomes a JTSException once the statement is closed, so the
			// return runs only on success.
			if (errorCode != 0) {
				throw new JTSException(errorCode, error);
			}
		}
		return opXML.toString();
	}
}
