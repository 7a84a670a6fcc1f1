/*
 * Runs SQLChangeVolBlockSize to set a new block size for a volume, with an optional compare flag,
 * and reports the procedure's first row as XML. That row holds the status, block id, path, old
 * block size, home site, site address and port. The steps are: parse and bind, execute with the
 * cabinet's query timeout, build output, then close the statement in finally, where any failure
 * becomes a JTSException with a code.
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

public class NGOISChangeVolBlockSize extends NGOServerInterface {
	/**
	 * <P>
	 * It will set block size for Volume Block Id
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
			String siteAddress;
			String volBlockPath;
			String cabinetName = parser.getValueOf("CabinetName");

			cstmt = con.prepareCall("exec SQLChangeVolBlockSize ?,?,?");
			// Both values must parse as shorts. Values outside -32768..32767, or non-numeric ones,
			// give error -1012.
			cstmt.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex"))); // VolumeId Index
			cstmt.setShort(2, Short.parseShort(parser.getValueOf("NewVolumeBlockSize"))); // New Volume Block Size

			// CompareFlag is optional. When it is empty the call sends 1; otherwise it sends the
			// parsed int, so "0" is sent as 0. A non-numeric flag also gives -1012.
			String val = parser.getValueOf("CompareFlag");
			cstmt.setInt(3, val.equals("") ? 1 : Integer.parseInt(val)); // Compare Flag

			app = null;
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISChangeVolBlockSize"));
			status = 0;
			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1); //GETTING STATUS AS OUTPUT
					output.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// The Error element is added only for a nonzero status, and then the other columns are
			// still written.
			if (status != 0) //WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));

			// All later columns come from the row already positioned by rs.next. getShort yields 0
			// for SQL null.
			output.append(gen.writeValueOf("VolBlockId", String.valueOf(rs.getShort(2))));

			// wasNull must come directly after each getString, because it refers to the last
			// column read. A null text column is then written as an empty value.
			volBlockPath = rs.getString(3);
			output.append(gen.writeValueOf("VolBlockPath", rs.wasNull() ? "" : volBlockPath.trim()));

			output.append(gen.writeValueOf("OldVolBlockSize", String.valueOf(rs.getShort(4))));

			output.append(gen.writeValueOf("HomeSite", String.valueOf(rs.getShort(5))));

			siteAddress = rs.getString(6);
			output.append(gen.writeValueOf("SiteAddress", rs.wasNull() ? "" : siteAddress.trim()));

			output.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(7))));
			output.append(gen.closeOutputFile("NGOISChangeVolBlockSize"));

		} catch (SQLException ex) {
			// SQL failures keep the driver's message, and format and null-pointer failures keep
			// only their code.
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1003; //SQL error
			errorMessage = ex.getMessage();
		} catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1012; //Format error
		} catch (NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1001; //Null Pointer exception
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

			// The throw follows the close so that the statement is released on every error path.
			if (errType != 0)
				throw new JTSException(errType, errorMessage);

		}
		return output.toString();
	}

}
