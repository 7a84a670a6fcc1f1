/*
 * Removes a document through the SQLRemoveDoc stored procedure and reports the outcome as an XML
 * reply. Five numeric tags from the request are parsed and bound in order. The procedure's integer
 * output parameter becomes the Status element, and a nonzero status adds an Error element with the
 * message JTSDBError gives for that code. Every failure is logged and turned into a JTSException
 * carrying a numeric code.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGOISRemoveDoc extends NGOServerInterface {

	public String execute(Connection con, XMLParser sin,
			XMLGenerator sout) throws JTSException {
		CallableStatement cstmt = null;
		int errorCode = 0;
		String error = null;
		StringBuffer opXML = null;
		try {
			Short shInstanceCode=null;
			int volumeIndex = 0;
			int documentIndex = 0;
			String cabinetName = sin.getValueOf("CabinetName");
			// The sixth placeholder is the output parameter registered below; the first five are
			// inputs bound in this order.
			cstmt = con.prepareCall("exec SQLRemoveDoc ?,?,?,?,?,?");
			// Short.parseShort rejects values outside -32768..32767, so a VolumeIndex of "40000"
			// raises NumberFormatException and the request ends with code -1012.
			cstmt.setShort(1, Short.parseShort(sin
					.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(sin
					.getValueOf("ClientSite")));
			cstmt.setInt(3, Integer.parseInt(sin.getValueOf("DocumentIndex")));
			cstmt.setInt(4, Integer.parseInt(sin
					.getValueOf("VolBlockCreated")));
			cstmt
					.setShort(5, Short.parseShort(sin
							.getValueOf("VolBlockId")));
			cstmt.registerOutParameter(6, Types.INTEGER);
			// The timeout is looked up per cabinet, so the CabinetName tag decides how long the
			// procedure may run.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					cabinetName));
			cstmt.execute();
			// Read only after execute, since the call is what fills the output parameter.
			int status = cstmt.getInt(6);
			opXML = new StringBuffer(500);
			opXML.append(sout.createOutputFile("NGOISRemoveDoc"));
			opXML.append(sout.writeValueOf("Status", String.valueOf(status)));
			if (status != 0) {
				opXML.append(sout.writeValueOf("Error", JTSDBError.getMessage(status)));
			}
			opXML.append(sout.closeOutputFile("NGOISRemoveDoc"));
		}
		catch (SQLException e) {
			// SQL failures keep the driver's message; the number-format and null-pointer branches
			// leave error null, so their exception carries only the code.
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
			// The statement is closed on every path, and a failure while closing is ignored so it
			// cannot hide the result or the earlier error.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}
			// Throwing here means the return below runs only when the try block finished, so opXML
			// is set whenever it is reached.
			if (errorCode != 0) {
				throw new JTSException(errorCode, error);
			}
		}
		return opXML.toString();
	}
}
