/*
 * Runs the SQLGetCompactionReport stored procedure for one volume block and turns its two result
 * sets into an XML reply string. execute reads five numeric request values from the parser, binds
 * them in order, applies the cabinet's query timeout and runs the call. The first row of the first
 * result set supplies Status and eleven further columns. Each row of a second result set becomes
 * an ISDoc group of DocIndex, DocSize and VolBlockOffset. Every failure is logged, the statement
 * is closed, and the failure is rethrown from the finally block as a JTSException carrying a
 * numeric code.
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

public class NGOISGetCompactionReport extends NGOServerInterface {
	public NGOISGetCompactionReport() {
		super();
	}

	/**
	 * Returns the text built between createOutputFile and closeOutputFile for the same name; the
	 * return is reached only when no handler set a return code, because otherwise the finally
	 * block throws.
	 */
	@SuppressWarnings({ "unused", "resource" })
	public String execute(Connection p_objDMSConn, XMLParser p_objXMLParser, XMLGenerator p_objXMLGenerator) throws JTSException {
		CallableStatement l_objStatement = null;
		int l_nStatus = 0, l_nReturnCode = 0;
		String l_sError = null;
		ResultSet l_objResultSet = null;
		StringBuffer l_sbOutput = null;
		// The cabinet name is used only to look up the query timeout.
		String l_sCabinetName = null;

		try {
			l_sCabinetName = p_objXMLParser.getValueOf("CabinetName");

			l_objStatement = p_objDMSConn.prepareCall("exec SQLGetCompactionReport ?,?,?,?,?");

			// Short.parseShort throws NumberFormatException for a null, blank or out-of-range
			// value such as 40000; the handler below turns that into code -1012 with no message.
			l_objStatement.setShort(1, Short.parseShort(p_objXMLParser.getValueOf("VolumeIndex")));
			l_objStatement.setShort(2, Short.parseShort(p_objXMLParser.getValueOf("SiteId")));
			l_objStatement.setShort(3, Short.parseShort(p_objXMLParser.getValueOf("VolBlockId")));
			// UserId is bound as an int, so it accepts values beyond the short range that the
			// other four parameters allow.
			l_objStatement.setInt(4, Integer.parseInt(p_objXMLParser.getValueOf("UserId")));
			l_objStatement.setShort(5, Short.parseShort(p_objXMLParser.getValueOf("ProcessId")));

			l_objResultSet = null;

			// The timeout is set before execute so that it governs this call; its value depends on
			// the cabinet named in the request.
			l_objStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(l_sCabinetName));

			// execute is used because the procedure can return more than one result set;
			// getResultSet then gives the first one, or null when the first result is an update
			// count.
			l_objStatement.execute();
			l_objResultSet = l_objStatement.getResultSet();

			l_sbOutput = new StringBuffer(500);
			l_sbOutput.append(p_objXMLGenerator.createOutputFile("NGOISGetCompactionReport"));

			l_nStatus = 0;
			// Only the first row is read; Status is column 1 and stays 0 when there is no result
			// set or no row.
			if (l_objResultSet != null) {
				if (l_objResultSet.next()) // First Table
				{
					l_nStatus = l_objResultSet.getInt(1);
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Status", String.valueOf(l_nStatus)));
				}
			}

			// A non-zero status adds an Error element with the JTSDBError text next to Status, and
			// the columns below are still read from the same row.
			if (l_nStatus != 0) {
				l_sbOutput.append(p_objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(l_nStatus)));
			}

			// wasNull refers to the most recent getter, so each getString and its null check must
			// stay adjacent; SQL NULL gives "", anything else is trimmed.
			String l_sVolBlockPath = l_objResultSet.getString(2);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("VolBlockPath", l_objResultSet.wasNull() ? "" : l_sVolBlockPath.trim()));

			// getInt and getShort return 0 for SQL NULL, so numeric elements show "0" rather than
			// an empty value.
			String l_sTotalDocs = String.valueOf(l_objResultSet.getInt(3));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("TotalDocs", l_sTotalDocs));

			String l_sSiteAddress = l_objResultSet.getString(4);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("SiteAddress", l_objResultSet.wasNull() ? "" : l_sSiteAddress.trim()));

			String l_sPortId = String.valueOf(l_objResultSet.getShort(5));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("PortId", l_sPortId));

			String l_sVersion = l_objResultSet.getString(6);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("Version", l_objResultSet.wasNull() ? "" : l_sVersion.trim()));

			String l_sOldVolumeId = String.valueOf(l_objResultSet.getShort(7));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("OldVolumeId", l_sOldVolumeId));

			String l_sDiskId = String.valueOf(l_objResultSet.getShort(8));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DiskId", l_sDiskId));

			String l_sDocHeader = String.valueOf(l_objResultSet.getShort(9));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocHeader", l_sDocHeader));

			String l_sVolBlockHeader = String.valueOf(l_objResultSet.getShort(10));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("VolBlockHeader", l_sVolBlockHeader));

			String l_sLockByUser = String.valueOf(l_objResultSet.getInt(11));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("LockByUser", l_sLockByUser));

			String l_sProcessI = String.valueOf(l_objResultSet.getShort(12));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("ProcessId", l_sProcessI));

			// getMoreResults closes the first result set and returns true only when the next
			// result is a result set; when it returns false, no ISDoc groups are written.
			if (l_objStatement.getMoreResults()) {
				l_objResultSet = l_objStatement.getResultSet();

				while (l_objResultSet.next()) {
					// These tags are appended literally, not through the generator; each row
					// yields one group, so two rows give two ISDoc blocks and an empty set gives
					// none.
					l_sbOutput.append("<ISDoc>\n");

					String l_sDocIndex = String.valueOf(l_objResultSet.getInt(1));					
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocIndex", l_sDocIndex));

					String l_sDocSize = String.valueOf(l_objResultSet.getInt(2));					
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocSize", l_sDocSize));

					String l_sVolBlockOffset = String.valueOf(l_objResultSet.getInt(3));					
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("VolBlockOffset", l_sVolBlockOffset));

					l_sbOutput.append("</ISDoc>\n");
				}
			}

			l_sbOutput.append(p_objXMLGenerator.closeOutputFile("NGOISGetCompactionReport"));

		} catch (SQLException l_objSQLExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objSQLExp);
			// SQL failures carry the driver's message, while the NumberFormatException and
			// NullPointerException handlers below leave l_sError null.
			l_nReturnCode = -1003;
			l_sError = l_objSQLExp.getMessage();
		} catch (NumberFormatException l_objNumExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objNumExp);
			l_nReturnCode = -1012;
		} catch (NullPointerException l_objNullPointerExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objNullPointerExp);
			l_nReturnCode = -1001;
		} catch (Exception l_objExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objExp);
			l_nReturnCode = -1000;
			l_sError = l_objExp.toString();
		} catch (Error l_objError) {
			DatabaseTransactionServer.errorlog.debug("", l_objError);
			l_nReturnCode = -1000;
			l_sError = l_objError.toString();
		} finally {
			// Closing the statement also closes its open result set; a failure while closing is
			// ignored so that it cannot replace the return code.
			try {
				if (l_objStatement != null) {
					l_objStatement.close();
					l_objStatement = null;
				}
			} catch (SQLException l_objExp) {
			}

			// Throwing here replaces the normal return, so the caller gets either the complete XML
			// or a JTSException.
			if (l_nReturnCode != 0)
				throw new JTSException(l_nReturnCode, l_sError);
		}

		return l_sbOutput.toString();
	}
}
