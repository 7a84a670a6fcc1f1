/*
 * Runs SQLGetDataReport for a volume index and a client site and returns an XML reply holding
 * Status, an Error text when the status is non-zero, and DocSum. The steps are: parse and bind the
 * request values, set the cabinet's query timeout, execute, read the first row, then close the
 * statement. Any failure becomes a JTSException with a numeric code.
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

public class NGOISGetDataReport extends NGOServerInterface {
	public NGOISGetDataReport() {
		super();
	}

	/**
	 * The output is returned only when no handler has set a return code; otherwise the finally
	 * block throws.
	 */
	@SuppressWarnings({ "resource", "unused" })
	public String execute(Connection p_objDMSConn, XMLParser p_objXMLParser, XMLGenerator p_objXMLGenerator) throws JTSException {
		CallableStatement l_objStatement = null;
		int l_nStatus = 0, l_nReturnCode = 0;
		String l_sError = null;
		ResultSet l_objResultSet = null;
		StringBuffer l_sbOutput = null;
		String l_sCabinetName = null;

		try {
			l_sCabinetName = p_objXMLParser.getValueOf("CabinetName");

			l_objStatement = p_objDMSConn.prepareCall("exec SQLGetDataReport ?,?");

			l_objStatement.setShort(1, Short.parseShort(p_objXMLParser.getValueOf("VolumeIndex")));
			// ClientSite must parse as a short; a null, non-numeric or out-of-range value ends the
			// call with code -1012.
			l_objStatement.setShort(2, Short.parseShort(p_objXMLParser.getValueOf("ClientSite")));

			l_objResultSet = null;

			l_objStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(l_sCabinetName));

			l_objStatement.execute();
			// getResultSet returns the first result of the call, or null when that result is an
			// update count.
			l_objResultSet = l_objStatement.getResultSet();

			l_sbOutput = new StringBuffer(500);
			l_sbOutput.append(p_objXMLGenerator.createOutputFile("NGOISGetDataReport"));

			l_nStatus = 0;
			if (l_objResultSet != null) {
				// Only the first row is read, and its column 1 becomes Status; without a row,
				// Status stays 0 and no Status element is written.
				if (l_objResultSet.next()) // First Table
				{
					l_nStatus = l_objResultSet.getInt(1);
					l_sbOutput.append(p_objXMLGenerator.writeValueOf("Status", String.valueOf(l_nStatus)));
				}
			}

			if (l_nStatus != 0) {
				l_sbOutput.append(p_objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(l_nStatus)));
			}

			// DocSum is read from column 2 of the same row as Status, even when the status is
			// non-zero; SQL NULL yields "0".
			String l_sDocSum = String.valueOf(l_objResultSet.getInt(2));			
			l_sbOutput.append(p_objXMLGenerator.writeValueOf("DocSum", l_sDocSum));

			l_sbOutput.append(p_objXMLGenerator.closeOutputFile("NGOISGetDataReport"));

		} catch (SQLException l_objSQLExp) {
			DatabaseTransactionServer.errorlog.debug("", l_objSQLExp);
			// A SQL failure keeps the driver's message; number-format and null-pointer failures
			// carry no message.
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
			// Closing the statement also releases its result set, and close failures are ignored.
			try {
				if (l_objStatement != null) {
					l_objStatement.close();
					l_objStatement = null;
				}
			} catch (SQLException l_objExp) {
			}

			// The throw in finally means the return below is reached only on success.
			if (l_nReturnCode != 0)
				throw new JTSException(l_nReturnCode, l_sError);
		}

		return l_sbOutput.toString();
	}
}
