/*
 * Calls ISOraReportPkg.DBGetVolumesList, which takes no inputs, and renders the volume count and
 * the cursor of volume rows as XML. The reply always holds Status and NoOfVolumes. A Volumes list
 * follows only when the status is 0 and the count is positive. Exceptions are mapped to
 * JTSException codes in the same pattern as the sibling transactions, and both the cursor and the
 * statement are closed in finally before any throw.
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

public class NGOISGetVolumesList extends NGOServerInterface {

	public String execute(final Connection connection, final XMLParser xmlParser, final XMLGenerator xmlGenerator)
			throws JTSException {
		CallableStatement callableStatement = null;
		ResultSet rs = null;
		int jtsErrorCode = 0;
		int errorCode = 0;
		String errorString = null;
		StringBuffer strReplyBuff = null;
		try {
			int volsCount = 0;
			int status = 0;
			String cabinetName = xmlParser.getValueOf("CabinetName");
			String strOptions = null;
			callableStatement = connection
					.prepareCall("{call ISOraReportPkg.DBGetVolumesList(?,?,?)}");
			// Output 1 is the number of volumes, output 2 the cursor of volume rows, and output 3
			// the status; the cabinet name is used only to pick the query timeout.
			callableStatement.registerOutParameter(1, OracleTypes.INTEGER);
			callableStatement.registerOutParameter(2, OracleTypes.CURSOR);
			callableStatement.registerOutParameter(3, OracleTypes.INTEGER);
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			strReplyBuff = new StringBuffer(500);
			strReplyBuff.append(xmlGenerator.createOutputFile("NGOISGetVolumesList"));
			errorCode = callableStatement.getInt(3);
			strReplyBuff.append(xmlGenerator.writeValueOf("Status", String
					.valueOf(errorCode)));
			if (errorCode != 0) {
				strReplyBuff.append(xmlGenerator.writeValueOf("Error",
						JTSDBError.getMessage(errorCode)));
			}
			// The count comes from the procedure rather than from counting rows, so NoOfVolumes
			// reflects output 1 even if the cursor yields a different number of rows.
			volsCount = callableStatement.getInt(1);
			strReplyBuff.append(xmlGenerator.writeValueOf("NoOfVolumes",
					String.valueOf(volsCount)));
			// Both conditions gate the cursor: a status of -1 or a count of 0 skips it, so the
			// reply then has no Volumes element at all, not an empty one.
			if (errorCode == 0 && volsCount > 0) {
				rs = (ResultSet) callableStatement.getObject(2);
				if (rs != null) {
					strReplyBuff.append("<Volumes>\n");
					while (rs.next()) {
						strReplyBuff.append("<Volume>\n");
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"VolumeIndex", String.valueOf(rs.getShort(1))));
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"HomeSite", String.valueOf(rs.getShort(2))));
						// wasNull must be called right after the getString it checks, because it
						// reports on the most recently read column; the test also keeps trim from
						// running on a null value.
						String volumeName = rs.getString(3);
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"VolumeName", rs.wasNull() ? null : volumeName
										.trim()));
						String replicateType = rs.getString(4);
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"ReplicateType", rs.wasNull() ? "" : replicateType
										.trim()));
						// Columns are read by position, so the order here (index, home site, name,
						// replicate type, block size, default path, site name) must match the
						// cursor's select list.
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"VolumeBlockSize", String.valueOf(rs
										.getShort(5))));
						String defaultVolumePath = rs.getString(6);
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"DefaultVolumePath", rs.wasNull() ? null
										: defaultVolumePath.trim()));
						String siteName = rs.getString(7);
						strReplyBuff.append(xmlGenerator.writeValueOf(
								"SiteName", rs.wasNull() ? null : siteName
										.trim()));
						strReplyBuff.append("</Volume>\n");
					}
					strReplyBuff.append("</Volumes>\n");
					// The cursor is closed and cleared here on the normal path, so the finally
					// block only has to close it when an exception interrupted the loop.
					rs.close();
					rs = null;
				}
			}
			strReplyBuff.append(xmlGenerator.closeOutputFile("NGOISGetVolumesList"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1003;
			errorString = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1000;
			errorString = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1000;
			errorString = e.toString();
		} finally {
			// The cursor and the statement are closed in separate try blocks, so a failure closing
			// one still lets the other close, and close errors are discarded.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
			}
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (SQLException e) {
			}
			if (jtsErrorCode != 0) {
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return strReplyBuff.toString();
	}
}
