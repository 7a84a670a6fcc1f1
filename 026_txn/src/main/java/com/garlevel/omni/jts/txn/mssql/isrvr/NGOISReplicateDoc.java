/*
 * Runs the SQLReplicateDoc stored procedure for a document and a replication site and returns its
 * answer as XML. Volume index, document index and replication site are bound as inputs. The first
 * row of the returned result set carries the status and twelve more columns read by position: the
 * volume block, the document's offset, size and flag, the replication site address and port, and
 * volume, type and user details. A nonzero status adds an Error element, and the other fields are
 * still written. Failures are logged and rethrown as a JTSException.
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

public class NGOISReplicateDoc extends NGOServerInterface {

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
			cstmt = con.prepareCall("exec SQLReplicateDoc ?,?,?");

			// Volume index and site are bound as shorts and the document index as an int; a value
			// beyond the short range, such as 70000 for ReplicationSite, fails parsing with code
			// -1012.
			cstmt.setShort(1, Short.parseShort(sin.getValueOf("VolumeIndex")));
			cstmt.setInt(2,
					Integer.parseInt(sin.getValueOf("DocumentIndex")));
			cstmt.setShort(3, Short.parseShort(sin
					.getValueOf("ReplicationSite")));
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					cabinetName));
			cstmt.execute();
			// The reply comes as a result set, which can be null; then Status is never written and
			// the column reads below fail, ending as an error.
			rs = cstmt.getResultSet();

			opXML = new StringBuffer(500);
			opXML.append(sout.createOutputFile("NGOISReplicateDoc"));
			int status = 0;
			// Only the first row is read; any further rows are ignored.
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				opXML
						.append(sout.writeValueOf("Status", String
								.valueOf(status)));
			}
			if (status != 0) {
				opXML.append(sout.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// Columns are read by position, so their order must match the procedure's select list:
			// 2 is VolBlockCreated, 3 VolBlockIndex and so on through 13.
			opXML.append(sout.writeValueOf("VolBlockCreated", String.valueOf(rs
					.getInt(2))));

			opXML.append(sout.writeValueOf("VolBlockIndex", String.valueOf(rs
					.getShort(3))));
			                                                             
			String volBlockPath = rs.getString(4);
			// wasNull refers to the last column read, so it has to follow its getString directly;
			// NULL text becomes an empty string and other text is trimmed.
			opXML.append(sout.writeValueOf("VolBlockPath", (rs.wasNull() ? "" : volBlockPath.trim())));

			opXML.append(sout.writeValueOf("DocumentOffset", String.valueOf(rs.getInt(5))));
			opXML.append(sout.writeValueOf("DocumentSize", String.valueOf(rs.getInt(6))));

			String documentFlag = rs.getString(7);
			// Unlike the other text columns, a NULL flag is passed to writeValueOf as null instead
			// of an empty string.
			opXML.append(sout.writeValueOf("DocumentFlag", (rs.wasNull() ? null :documentFlag.trim())));

			String replicateSiteAddress = rs.getString(8);
			opXML.append(sout.writeValueOf("ReplicateSiteAddress", (rs.wasNull() ? "" : replicateSiteAddress.trim())));
			 
			opXML.append(sout.writeValueOf("ReplicatePortId", String.valueOf(rs.getShort(9))));

			String volumeName=rs.getString(10);
			opXML.append(sout.writeValueOf("VolumeName", (rs.wasNull() ? "" : volumeName.trim())));
			
			opXML.append(sout.writeValueOf("VolBlockSize", String.valueOf(rs.getShort(11))));
			
			String replicateType=rs.getString(12);
			opXML.append(sout.writeValueOf("ReplicateType", (rs.wasNull() ? "" :replicateType.trim())));
			
			String userIndex=rs.getString(13);
			opXML.append(sout.writeValueOf("UserIndex", (rs.wasNull() ? "" : userIndex.trim())));

			opXML.append(sout.closeOutputFile("NGOISReplicateDoc"));

		} 
		catch (SQLException e) {
			// The SQL branch keeps the driver's message; the number-format and null-pointer
			// branches leave error null.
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
			// Closing failures are swallowed so they cannot replace the outcome decided above.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}
			if (errorCode != 0) {
				throw new JTSException(errorCode, error);
			}
		}
		return opXML.toString();

	}
}
