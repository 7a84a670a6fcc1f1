/*
 * Runs SQLGetDeleteVolumeReplicaInfo for a volume index and a replication site and writes an XML
 * reply. Status comes from the first row of the first result set. NoOfBlocks, RemoteSiteAddress
 * and PortId are added only when that row exists and its status is 0; a non-zero status adds an
 * Error text instead. ISIdPath groups from a second result set follow in either case. Failures are
 * rethrown as a JTSException after the statement is closed.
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

public class NGOISGetDeleteVolumeReplicaInfo extends NGOServerInterface {
	public NGOISGetDeleteVolumeReplicaInfo() {
		super();
	}

	@SuppressWarnings({ "unused", "resource" })
	public String execute(Connection p_objDMSConn, XMLParser p_objXMLParser, XMLGenerator p_objXMLGenerator) throws JTSException {
		CallableStatement l_objStatement = null;
		int l_nStatus = 0, l_nReturnCode = 0;
		String l_sError = null;
		ResultSet l_objResultSet = null;
		StringBuffer l_sbOutput = null;
		String l_sCabinetName = null;

		try {
			l_sCabinetName = p_objXMLParser.getValueOf("CabinetName");

			l_objStatement = p_objDMSConn.prepareCall("exec SQLGetDeleteVolumeReplicaInfo ?,?");

			l_objStatement.setShort(1, Short.parseShort(p_objXMLParser.getValueOf("VolumeIndex")));
			// ReplicationSite is bound as the second short; a null or unparsable value ends the
			// call with code -1012.
			l_objStatement.setShort(2, Short.parseShort(p_objXMLParser.getValueOf("ReplicationSite")));

			l_objResultSet = null;

			l_objStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(l_sCabinetName));

			l_objStatement.execute();
			l_objResultSet = l_objStatement.getResultSet();

			l_sbOutput = new StringBuffer(500);
			l_sbOutput.append(p_objXMLGenerator.createOutputFile("NGOISGetDeleteVolumeReplicaInfo"));

			l_nStatus = 0;
			// Records that a first row was read, so the detail columns are read only while the
			// cursor is on that row.
			boolean l_bHeaderRow = false;
			if (l_objResultSet != null) {
				if (l_objResultSet.next()) // First Table
				{
					l_bHeaderRow = true;
					l_nStatus = l_objResultSet.getInt(1);
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Status", String.valueOf(l_nStatus)));
				}
			}

			// There are three outcomes. A non-zero status writes Error. A zero status with a row
			// writes the three detail elements. No result set or an empty one writes neither, and
			// no Status element either.
			if (l_nStatus != 0) {
				l_sbOutput.append(p_objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(l_nStatus)));
			} else if (l_bHeaderRow) {

			String l_sNoOfBlocks = String.valueOf(l_objResultSet.getInt(2));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("NoOfBlocks", l_sNoOfBlocks));

			// wasNull must directly follow this getString; SQL NULL gives "", otherwise the
			// address is trimmed.
			String l_sRemoteSiteAddress = l_objResultSet.getString(3);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("RemoteSiteAddress", l_objResultSet.wasNull() ? "" : l_sRemoteSiteAddress.trim()));

			String l_sPortId = String.valueOf(l_objResultSet.getShort(4));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("PortId", l_sPortId));
			}

			// The second result set is checked even after a non-zero status, so ISIdPath groups
			// can appear next to Error.
			if (l_objStatement.getMoreResults()) {
				l_objResultSet = l_objStatement.getResultSet();

				// Each row adds one ISIdPath block with Id from column 1 and Path from column 2;
				// Path is "" when NULL.
				while (l_objResultSet.next()) {
					l_sbOutput.append("<ISIdPath>\n");

					String l_sId = String.valueOf(l_objResultSet.getShort(1));					
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Id", l_sId));

					String l_sPath = l_objResultSet.getString(2);					
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Path", l_objResultSet.wasNull() ? "" : l_sPath.trim()));

					l_sbOutput.append("</ISIdPath>\n");
				}
			}

			// The closing element is written in every successful run, whatever the status was.
			l_sbOutput.append(p_objXMLGenerator.closeOutputFile("NGOISGetDeleteVolumeReplicaInfo"));

		} catch (SQLException l_objSQLExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objSQLExp);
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
			try {
				// Closing the statement also closes its result set; any error raised by close is
				// dropped.
				if (l_objStatement != null) {
					l_objStatement.close();
					l_objStatement = null;
				}
			} catch (SQLException l_objExp) {
			}

			// This throw replaces the return whenever a handler has recorded a code.
			if (l_nReturnCode != 0)
				throw new JTSException(l_nReturnCode, l_sError);
		}

		return l_sbOutput.toString();
	}
}
