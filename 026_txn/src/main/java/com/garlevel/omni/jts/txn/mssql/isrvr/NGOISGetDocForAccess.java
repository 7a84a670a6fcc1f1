/*
 * Runs SQLGetDocForAccess for one document and returns an XML reply with the block, offset, size
 * and site columns that the procedure reports. Three numeric request values and a user index are
 * bound; the user index is sent as SQL NULL when empty and padded when it is one character long.
 * Status comes from the first row of the single result set read. The detail columns are added only
 * when that row exists and the status is 0. Failures are logged and rethrown as a JTSException
 * after the statement is closed.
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

public class NGOISGetDocForAccess extends NGOServerInterface {
	public NGOISGetDocForAccess() {
		super();
	}

	/**
	 * The XML is returned only when no handler has set a return code; otherwise the finally block
	 * throws.
	 */
	@SuppressWarnings({ "unused", "resource" })
	public String execute(Connection p_objDMSConn, XMLParser p_objXMLParser, XMLGenerator p_objXMLGenerator) throws JTSException {
		CallableStatement l_objStatement = null;
		int l_nStatus = 0, l_nReturnCode = 0;
		String l_sError = null;
		ResultSet l_objResultSet = null;
		StringBuffer l_sbOutput = null;
		String l_sCabinetName = null;

		try {
			String l_sUserIndex = null;

			l_sCabinetName = p_objXMLParser.getValueOf("CabinetName");

			l_objStatement = p_objDMSConn.prepareCall("exec SQLGetDocForAccess ?,?,?,?");

			l_objStatement.setShort(1, Short.parseShort(p_objXMLParser.getValueOf("VolumeIndex")));
			l_objStatement.setShort(2, Short.parseShort(p_objXMLParser.getValueOf("ClientSite")));
			// DocumentIndex is bound as an int, unlike the two short parameters before it; a
			// missing or unparsable value gives code -1012.
			l_objStatement.setInt(3, Integer.parseInt(p_objXMLParser.getValueOf("DocumentIndex")));

			// a single-character user index is padded with a trailing space
			l_sUserIndex = p_objXMLParser.getValueOf("UserIndex");
			// If the parser returns null for UserIndex, equals throws NullPointerException and the
			// call ends with -1001. "" is sent as a NULL CHAR, "12" is sent unchanged, and "7"
			// becomes "7 ".
			if (l_sUserIndex.equals("")) {
				l_objStatement.setNull(4, Types.CHAR);
			} else if (l_sUserIndex.length() != 1) {
				l_objStatement.setString(4, l_sUserIndex);
			} else {
				l_objStatement.setString(4, l_sUserIndex + " ");
			}

			l_objResultSet = null;

			l_objStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(l_sCabinetName));

			l_objStatement.execute();
			// Only the first result of the call is read; a second result set, if any, is left for
			// close to release.
			l_objResultSet = l_objStatement.getResultSet();

			l_sbOutput = new StringBuffer(500);
			l_sbOutput.append(p_objXMLGenerator.createOutputFile("NGOISGetDocForAccess"));

			l_nStatus = 0;
			// Set only when a first row exists, so the detail columns are never read without a
			// current row.
			boolean l_bRowRead = false;
			if (l_objResultSet != null) {
				if (l_objResultSet.next()) // First Table
				{
					l_nStatus = l_objResultSet.getInt(1);
					l_bRowRead = true;
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Status", String.valueOf(l_nStatus)));
				}
			}

			// A non-zero status writes Error and skips the details. A zero status with a row
			// writes the details. With no row, only the opening and closing elements are written.
			if (l_nStatus != 0) {
				l_sbOutput.append(p_objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(l_nStatus)));
			} else if (l_bRowRead) {

			// Numeric getters return 0 for SQL NULL, so these elements show "0" instead of being
			// empty.
			String l_sDocOnRemoteSite = String.valueOf(l_objResultSet.getInt(2));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocOnRemoteSite", l_sDocOnRemoteSite));

			String l_sVolBlockId = String.valueOf(l_objResultSet.getShort(3));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("VolBlockId", l_sVolBlockId));

			// Each getString is followed directly by wasNull for the same column; NULL gives "",
			// otherwise the value is trimmed.
			String l_sVolBlockPath = l_objResultSet.getString(4);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("VolBlockPath", l_objResultSet.wasNull() ? "" : l_sVolBlockPath.trim()));

			String l_sDocumentOffset = String.valueOf(l_objResultSet.getInt(5));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocumentOffset", l_sDocumentOffset));

			String l_sDocumentSize = String.valueOf(l_objResultSet.getInt(6));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocumentSize", l_sDocumentSize));

			String l_sSiteName = l_objResultSet.getString(7);			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("SiteName", l_objResultSet.wasNull() ? "" : l_sSiteName.trim()));
			}

			l_sbOutput.append(p_objXMLGenerator.closeOutputFile("NGOISGetDocForAccess"));

		} catch (SQLException l_objSQLExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objSQLExp);
			// A SQL failure keeps the driver's message; the number-format and null-pointer
			// handlers below leave the message null.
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
			// Errors are also caught and reported as code -1000 with their toString text.
			DatabaseTransactionServer.errorlog.debug("", l_objError);
			l_nReturnCode = -1000;
			l_sError = l_objError.toString();
		} finally {
			try {
				// Closing the statement also closes its result set; an exception from close is
				// ignored so it cannot mask the return code.
				if (l_objStatement != null) {
					l_objStatement.close();
					l_objStatement = null;
				}
			} catch (SQLException l_objExp) {
			}

			// Throwing here means that the return below runs only when every step has succeeded.
			if (l_nReturnCode != 0)
				throw new JTSException(l_nReturnCode, l_sError);
		}

		return l_sbOutput.toString();
	}
}
