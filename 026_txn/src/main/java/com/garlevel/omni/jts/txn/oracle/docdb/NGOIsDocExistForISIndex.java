/*
 * Sends a list of ISIndex values from the request to the PRTISDocExistForISIndex stored procedure
 * and returns its answer as XML. execute first packs every ISIndex into one delimited string, then
 * passes it with the user id, host name and entry count. It reads back a status and writes one
 * DocumentCount element for each returned row, or an Error element when the status is negative.
 * Any exception is mapped to a numeric code and rethrown as JTSException once the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOIsDocExistForISIndex extends NGOServerInterface {

	public NGOIsDocExistForISIndex() {
	}

	public String execute(Connection conn, XMLParser xmlparser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		int mainCode = 0;
		String subject = null;
		ResultSet rs = null;

		try {
			String cabName = xmlparser.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			// The field count drives both the loop below and the fourth procedure argument, so the
			// packed string and the count stay in step; with zero fields no buffer is built and an
			// empty string is sent.
			int noOfIs = xmlparser.getNoOfFields("ISIndex");
			if (noOfIs > 0) {
				outputXML = new StringBuffer(255);
				String isIndex = xmlparser.getFirstValueOf("ISIndex");
				int sepInd;
				// keep only the part before the second '#'
				sepInd = isIndex.indexOf('#', isIndex.indexOf('#') + 1);
				// With no '#' or only one, the second search returns -1 and the value is kept
				// whole: "5#2#1" becomes "5#2", while "5#2" stays as it is.
				if (sepInd != -1) {
					isIndex = isIndex.substring(0, sepInd);
				}
				outputXML.append(isIndex);
				// Every entry, the last included, is followed by the Char255 separator.
				outputXML.append(JTSConstant.Char255);
				for (int i = 1; i < noOfIs; i++) {
					isIndex = xmlparser.getNextValueOf("ISIndex");
					sepInd = isIndex.indexOf('#', isIndex.indexOf('#') + 1);
					if (sepInd != -1) {
						isIndex = isIndex.substring(0, sepInd);
					}
					outputXML.append(isIndex);
					outputXML.append(JTSConstant.Char255);
				}
			}
			cs = conn.prepareCall("{call PRTISDocExistForISIndex(?,?,?,?,?,?)}");
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			cs.setString(3, outputXML == null ? "" : outputXML.toString());
			cs.setInt(4, noOfIs);
			cs.registerOutParameter(5, Types.INTEGER);
			cs.registerOutParameter(6, -10);
			cs.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(cabName));
			cs.execute();

			int status = cs.getInt(5);
			// The buffer that held the packed input is replaced, so from here on it holds only the
			// reply XML.
			outputXML = new StringBuffer(500);
			rs = null;
			outputXML.append(xmlGen.createOutputFile("NGOIsDocExistForISIndex"));
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if (status < 0) {
				String msg = JTSDBError.getMessage(status, conn, userDBId);
				outputXML.append(xmlGen.writeValueOf("Error", msg));
			}
			if (status >= 0) {
				// The sixth out parameter is read back as a ResultSet, and only when the status is
				// not negative.
				rs = ((ResultSet) cs.getObject(6));
				while (rs.next()) {
					outputXML.append(xmlGen.writeValueOf("DocumentCount", rs.getString(1)));
				}
				rs.close();
				rs = null;
			}
			outputXML.append(xmlGen.closeOutputFile("NGOIsDocExistForISIndex"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			// A driver error code of 0 means the message is built from the SQL state through
			// JTSSQLError; otherwise the driver's own message is used.
			if (e.getErrorCode() == 0) {
				JTSSQLError jtsError = new JTSSQLError(e.getSQLState());
				subject = jtsError.getMessage() + "(SQL State : "
						+ e.getSQLState() + ")";
			} else {
				subject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subject = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subject = e.toString();
		} finally {
			try {
				if (cs != null) {
					cs.close();
					cs = null;
				}
			} catch (Exception e) {
			}

			if (mainCode != 0) {
				throw new JTSException(mainCode, subject);
			}
		}
		return outputXML.toString();
	}
}
