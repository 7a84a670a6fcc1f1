/*
 * Renames a volume through the SQLRenameVolume stored procedure and returns the volume's details
 * as an XML reply. The volume index and new name from the request are the two inputs. The
 * procedure answers with a result set whose first row holds the status followed by six columns of
 * volume and site data, read by position. A nonzero status adds an Error element from JTSDBError,
 * and the volume fields are written after it either way. Failures are logged and rethrown as a
 * JTSException with a numeric code.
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

public class NGOISRenameVolume extends NGOServerInterface {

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
			cstmt = con.prepareCall("exec SQLRenameVolume ?,?");
			cstmt.setShort(1, Short.parseShort(sin.getValueOf("VolumeIndex")));
			String newVolumeName=sin.getValueOf("NewVolumeName");

			//If the New Volume Name in the XML input is "" make it NULL
			//Do not make it ""
			//Single-character names are padded with a trailing space
			if(newVolumeName.equals("")){
				// If the parser gives null for the tag, the equals call above throws
				// NullPointerException, which ends as code -1001.
				cstmt.setNull(2,Types.CHAR);
			}else if(newVolumeName.length()!=1){
					cstmt.setString(2,newVolumeName);
			}else{
				// For example "A" is sent as "A ", while names of two or more characters go
				// unchanged.
				cstmt.setString(2,(newVolumeName)+" ");
			}
			
			
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					cabinetName));
			cstmt.execute();
			// The procedure's answer arrives as a result set rather than output parameters;
			// getResultSet gives null when the call's first result is not one.
			rs = cstmt.getResultSet();
		
			opXML = new StringBuffer(500);
			opXML.append(sout.createOutputFile("NGOISRenameVolume"));
			// Status stays 0 and no Status element is written when there is no row.
			int status = 0;
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
				opXML.append(sout.writeValueOf("Status", String.valueOf(status)));
			}
			if (status != 0) {
				opXML.append(sout.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			// These reads assume the cursor sits on a row; without a result set or a row the read
			// fails and the catch blocks turn it into an error code.
			opXML.append(sout.writeValueOf("VolBlockId", String.valueOf(rs
			.getShort(2))));
				   
			String volBlockPath = rs.getString(3);
			// wasNull reports on the column just read, so each check must come right after its
			// getString; a SQL NULL becomes a single space here, and other text is trimmed of
			// padding.
			opXML.append(sout.writeValueOf("VolBlockPath", (rs.wasNull() ? " " :volBlockPath.trim())));
			
			String oldVolumeName=rs.getString(4);
			opXML.append(sout.writeValueOf("OldVolumeName", (rs.wasNull() ? " " :oldVolumeName.trim())));
			
			opXML.append(sout.writeValueOf("HomeSite", String.valueOf(rs.getShort(5))));
			
			String siteAddress = rs.getString(6);
			opXML.append(sout.writeValueOf("SiteAddress", (rs.wasNull() ? " " : siteAddress.trim())));
			opXML.append(sout.writeValueOf("PortId", String.valueOf(rs.getShort(7))));

			opXML.append(sout.closeOutputFile("NGOISRenameVolume"));

		} 
		catch (SQLException e) {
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
			}
			catch (SQLException e) {
			}
			// Error codes set in the catch blocks become a JTSException here, after the statement
			// is closed.
			if (errorCode != 0) {
				throw new JTSException(errorCode, error);
			}
		}
		return opXML.toString();
	}
}
