/*
 * Runs SQLCompactVolumeBlock for a volume block at a site on behalf of a user and process. It
 * returns the status and two columns, LockByUser and ProcessId, as XML. Five request values are
 * parsed and bound, and the call runs with the cabinet's query timeout. The statement is closed in
 * finally, where any failure is rethrown as JTSException with a code.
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

public class NGOISCompactVolumeBlock extends NGOServerInterface {
	/**
	 * <P>
	 * It will compact the given volume block.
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

			cstmt = con.prepareCall("exec SQLCompactVolumeBlock ?,?,?,?,?");
			// The five parameters are bound in the procedure's order. UserId is parsed as an int,
			// so it may exceed short range. The others must fit a short; for example a ProcessId
			// of "40000" gives -1012.
			cstmt.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex"))); // VolumeId Index
			cstmt.setShort(2, Short.parseShort(parser.getValueOf("SiteId"))); // Site Id
			cstmt.setShort(3, Short.parseShort(parser.getValueOf("VolBlockIndex"))); // VolBlockId Index
			cstmt.setInt(4, Integer.parseInt(parser.getValueOf("UserId"))); // User Id
			cstmt.setShort(5, Short.parseShort(parser.getValueOf("ProcessId"))); // Process Id

			app = null;
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISCompactVolumeBlock"));
			status = 0;
			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1); //GETTING STATUS AS OUTPUT
					output.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// A nonzero status adds the matching JTSDBError text. The lock columns are written in
			// either case.
			if (status != 0) //WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));

			// Columns 2 and 3 come from the same row as the status. getInt and getShort give 0 for
			// SQL null, so a null value appears as "0".
			output.append(gen.writeValueOf("LockByUser", String.valueOf(rs.getInt(2))));
			output.append(gen.writeValueOf("ProcessId", String.valueOf(rs.getShort(3))));
			output.append(gen.closeOutputFile("NGOISCompactVolumeBlock"));

		} catch (SQLException ex) {
			// The catch order puts SQLException, NumberFormatException and NullPointerException
			// ahead of the generic -1000 case.
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1003; //SQL error
			errorMessage = ex.getMessage();
		} catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1012; //Format error
		} catch (NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1001; //null pointer error
		} catch (Exception objException) {
			DatabaseTransactionServer.errorlog.debug("", objException);
			errType = -1000; //default error
			errorMessage = objException.toString();
		} catch (Error objError) {
			DatabaseTransactionServer.errorlog.debug("", objError);
			errType = -1000; //default error
			errorMessage = objError.toString();
		} finally {
			// A failure to close is ignored, so the error code already set is what reaches the
			// caller.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException objEx) {
			}

			if (errType != 0)
				throw new JTSException(errType, errorMessage);

		}
		// This line is reached only when errType is still 0, and output then holds the complete
		// XML.
		return output.toString();
	}

}
