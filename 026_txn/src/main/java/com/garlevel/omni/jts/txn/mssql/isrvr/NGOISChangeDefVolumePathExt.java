/*
 * Runs the SQLChangeDefVolumePathExt database procedure to change the default path of a volume,
 * and returns the procedure's result row as XML. The volume index, site id and new block path come
 * from the request parser. The query timeout is looked up per cabinet. The status and eight more
 * columns of one row are written between createOutputFile and closeOutputFile. Any failure is
 * mapped to a numeric code and rethrown as JTSException after the statement is closed, so output
 * is returned only on success.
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

//Server ISCtxn function for changing default path of volume for Vol BlockId.

public class NGOISChangeDefVolumePathExt extends NGOServerInterface {
	/**
	 * <P>
	 * It will change default path of Volume for Vol BlockId.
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
			String volBlockPath;
			String volumeName;
			String replicateType;
			String siteAdd;
			String cabinetName = parser.getValueOf("CabinetName");

			// Parameters are bound by position in the order the procedure declares them: volume
			// index, site id, new path. A VolumeIndex or SiteId that is empty or outside short
			// range, such as "40000", fails in Short.parseShort and ends as error -1012.
			cstmt = con.prepareCall("exec SQLChangeDefVolumePathExt ?,?,?");
			cstmt.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex"))); // VolumeId Index
			cstmt.setShort(2, Short.parseShort(parser.getValueOf("SiteId"))); // Site Id
			cstmt.setString(3, parser.getValueOf("NewBlockPath")); //New Volume Block Path

			app = null;
			// The timeout is set before execute so that it applies to this call, and it can differ
			// from one cabinet to another.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISChangeDefVolumePathExt"));
			status = 0;
			// If no row comes back, status stays 0, so no Error element is written.
			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1); //GETTING STATUS AS OUTPUT
					output.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			if (status != 0)//WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));

			// Columns 2 to 9 are read from the same current row as the status. Each wasNull must
			// follow its own getString directly, because it reports only the last column read. A
			// null text column becomes an empty element instead of being trimmed.
			volBlockPath = rs.getString(2);
			output.append(gen.writeValueOf("VolBlockPath", rs.wasNull() ? "" : volBlockPath.trim()));

			volumeName = rs.getString(3);
			output.append(gen.writeValueOf("VolumeName", rs.wasNull() ? "" : volumeName.trim()));

			// getShort returns 0 for an SQL null, so null numeric columns are written as "0"
			// rather than empty.
			output.append(gen.writeValueOf("VolBlockSize", String.valueOf(rs.getShort(4))));

			replicateType = rs.getString(5);
			output.append(gen.writeValueOf("ReplicateType", rs.wasNull() ? "" : replicateType.trim()));

			output.append(gen.writeValueOf("NewBlockId", String.valueOf(rs.getShort(6))));

			siteAdd = rs.getString(7);
			output.append(gen.writeValueOf("SiteAdd", rs.wasNull() ? "" : siteAdd.trim()));

			output.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(8))));

			output.append(gen.writeValueOf("HomeSite", String.valueOf(rs.getShort(9))));
			
			output.append(gen.closeOutputFile("NGOISChangeDefVolumePathExt"));
		} catch (SQLException ex) {
			// NumberFormatException and NullPointerException must be caught before Exception to
			// keep their own codes. For these two, errorMessage stays null.
			DatabaseTransactionServer.errorlog.debug("", ex);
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

			// Closing the statement also closes its result set. A failure to close is swallowed so
			// that it cannot replace the error code already chosen.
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
		// This line is reached only when errType is 0, because the finally block throws otherwise.
		return output.toString();
	}

}
