/*
 * Runs SQLChangeReplicateType to set a new replicate type for a volume. It returns the status,
 * volume block id, block path, old replicate type, home site, site address and port from the
 * procedure's first row as XML. The request values are parsed and bound, then the call runs under
 * the cabinet's query timeout. The statement is closed in finally, and any failure is rethrown
 * there as JTSException with a numeric code.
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

public class NGOISChangeReplicateType extends NGOServerInterface {
	/**
	 * <P>
	 * It will change Replicate Type for Volume BlockId.
	 * <P>
	 */

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
		CallableStatement cstmt = null;
		Object app = null;
		int errType = 0;
		String errorMessage = null;
		StringBuffer output = null;
		try {
			ResultSet rs = null;
			int errCode = 0, status;
			String cabinetName = parser.getValueOf("CabinetName");
			String volBlockPath;
			String oldReplicateType;
			String siteAddress;

			cstmt = con.prepareCall("exec SQLChangeReplicateType ?,?");
			cstmt.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex"))); // VolumeId Index
			// The new type is trimmed before binding, so " R " is sent as "R". A null value fails
			// here with NullPointerException, which is reported as code -1001 with no message.
			cstmt.setString(2, parser.getValueOf("NewReplicateType").trim()); // New Replicate Type

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			app = null;
			rs = cstmt.getResultSet();

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISChangeReplicateType"));
			status = 0;
			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1); //GETTING STATUS AS OUTPUT
					output.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// A nonzero status adds an Error element with the text JTSDBError gives for that code.
			// The remaining columns are still written after it.
			if (status != 0)//WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
			// Columns 2 to 7 come from the same row that held the status. Numeric columns read as
			// 0 when null.
			output.append(gen.writeValueOf("VolBlockId", String.valueOf(rs.getShort(2))));

			volBlockPath = rs.getString(3);
			output.append(gen.writeValueOf("VolBlockPath", rs.wasNull() ? "" : volBlockPath.trim()));

			// wasNull is checked straight after each getString, so a null text column is written
			// as an empty value instead of being trimmed.
			oldReplicateType = rs.getString(4);
			output.append(gen.writeValueOf("OldReplicateType", rs.wasNull() ? "" : oldReplicateType.trim()));

			output.append(gen.writeValueOf("HomeSite", String.valueOf(rs.getShort(5))));

			siteAddress = rs.getString(6);
			output.append(gen.writeValueOf("SiteAddress", rs.wasNull() ? "" : siteAddress.trim()));

			output.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(7))));

			output.append(gen.closeOutputFile("NGOISChangeReplicateType"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// Only SQL errors and the catch-all cases carry a message into the JTSException. The
			// format and null-pointer cases pass null.
			errType = -1003; //SQL error
			errorMessage = ex.getMessage();
		} catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1012; //format error
		} catch (NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1001; //Null Pointer error
		} catch (Exception objException) {
			DatabaseTransactionServer.errorlog.debug("", objException);
			errType = -1000; //default error
			errorMessage = objException.toString();
		} catch (Error objError) {
			DatabaseTransactionServer.errorlog.debug("", objError);
			errType = -1000; //default error
			errorMessage = objError.toString();
		} finally {

			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException objEx) {
			}

			// The exception is thrown only after the statement is closed, so the connection is not
			// left with an open statement.
			if (errType != 0)
				throw new JTSException(errType, errorMessage);

		}
		return output.toString();
	}

}
