/*
 * Runs SQLChangeSiteProperty to set a site's address, port and name, then echoes the stored values
 * back as XML. Each optional request field is sent as SQL NULL when it is empty. Status, site id,
 * address, port and name are read from the procedure's first row. Errors are logged, given a code,
 * and rethrown as JTSException once the statement is closed.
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
import java.sql.Types;

public class NGOISChangeSiteProperty extends NGOServerInterface {
	/**
	 * <P>
	 * It will set site address, port number and site name for required site id.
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
			String val;

			cstmt = con.prepareCall("exec SQLChangeSiteProperty ?,?,?,?");
			// SiteId is required. An empty or non-numeric value ends the call with code -1012
			// before anything is executed.
			cstmt.setShort(1, Short.parseShort(parser.getValueOf("SiteId"))); // Site Id for which Site Add changed
			val = parser.getValueOf("SiteAddress"); // New Site Add
			// An empty address is bound as a NULL CHAR. A single character is padded with one
			// trailing space, so "A" is sent as "A ". Longer values are sent unchanged.
			if (val.equals("")) cstmt.setNull(2, Types.CHAR);
			else if (val.length() != 1) cstmt.setString(2, val);
			else cstmt.setString(2, val + " ");

			val = parser.getValueOf("PortId"); // New Port Id
			// An empty port becomes a NULL SMALLINT. Otherwise it must fit a short: "8080" is
			// accepted, while "70000" throws NumberFormatException and gives -1012.
			if (val.equals("")) cstmt.setNull(3, Types.SMALLINT);
			else cstmt.setShort(3, Short.parseShort(val));

			val = parser.getValueOf("SiteName"); // New Site Name
			// The site name follows the same rule as the address: empty becomes NULL, and a single
			// character gets one trailing space.
			if (val.equals("")) cstmt.setNull(4, Types.CHAR);
			else if (val.length() != 1) cstmt.setString(4, val);
			else cstmt.setString(4, val + " ");

			app = null;
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISChangeSiteProperty"));
			status = 0;
			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1); //GETTING STATUS AS OUTPUT
					output.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			if (status != 0)//WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));

			// SiteAddress and SiteName are passed to writeValueOf straight from getString, with no
			// trim or null check. Any trailing spaces the column returns reach the output as they
			// are.
			output.append(gen.writeValueOf("SiteId", String.valueOf(rs.getShort(2))));

			output.append(gen.writeValueOf("SiteAddress", rs.getString(3)));

			output.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(4))));

			output.append(gen.writeValueOf("SiteName", rs.getString(5)));

			output.append(gen.closeOutputFile("NGOISChangeSiteProperty"));

		} catch (SQLException ex) {
			// Catch blocks are tried in order, so the specific codes -1003, -1012 and -1001 win
			// over the generic -1000.
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1003; //SQL error
			errorMessage = ex.getMessage();
		} catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errType = -1012; //Format error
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

			// A nonzero errType leaves the method through this throw, and the return below is
			// skipped.
			if (errType != 0)
				throw new JTSException(errType, errorMessage);

		}
		return output.toString();
	}

}
