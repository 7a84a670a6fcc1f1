/*
 * Deletes reminders by index through the PRTDeleteReminder stored procedure and returns a reply
 * holding only the status. execute joins all ReminderIndex values with commas and binds them with
 * the user id and host name. It runs the call with the cabinet's query timeout and takes the
 * status from out parameter 5. A negative status adds an Error element, and exceptions are mapped
 * to codes and thrown from finally after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteReminder extends NGOServerInterface {
	public String execute(Connection connection, XMLParser sXMLParser,
	XMLGenerator sXMLGenerator) throws JTSException {
		String errorDescription = null;
		StringBuffer outputXML = null;
		CallableStatement cStmt = null; // For JDBC call to the stored procedure
		int processId,status=0;
		int errorCode = 0;
		StringBuffer buffer = null;
		try {
			cStmt = connection.prepareCall("{call PRTDeleteReminder(?,?,?,?,?)}");
			processId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			cStmt.setInt(1, processId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			// Commas go only between values, so indexes 3, 8 and 11 become "3,8,11". With no
			// ReminderIndex fields, parameter 3 is bound as NULL.
			int nReminderCount=sXMLParser.getNoOfFields("ReminderIndex");
			if (nReminderCount > 0) { 
				buffer = new StringBuffer(500);
				String reminderIndex = sXMLParser.getFirstValueOf("ReminderIndex");
				buffer.append(reminderIndex);
				for (int i = 1; i <nReminderCount; i++) {
					reminderIndex = sXMLParser.getNextValueOf("ReminderIndex");
					buffer.append(",");
					buffer.append(reminderIndex);
				}
				cStmt.setString(3, buffer.toString());
				buffer = null;
			} else {
				cStmt.setNull(3, java.sql.Types.LONGVARCHAR);
			}
			// Both out parameters must be registered before execute; the reply's status is taken
			// from parameter 5.
			cStmt.registerOutParameter(4, Types.INTEGER);
			cStmt.registerOutParameter(5, Types.INTEGER);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));	
			cStmt.execute();
			status = cStmt.getInt(5);
			outputXML = new StringBuffer(500);		
			outputXML.append(sXMLGenerator.createOutputFile("NGODeleteReminder"));
			outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(status)));
			// A negative status also adds the message looked up by code, connection and user id.
			if (status < 0)
				outputXML.append(sXMLGenerator.writeValueOf(
						"Error",JTSDBError.getMessage(status, connection, processId)));
			outputXML.append(sXMLGenerator.closeOutputFile("NGODeleteReminder"));
			// cStmt is cleared after closing so that finally skips it.
			cStmt.close();
			cStmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			// With error code 0, only SQL state 08S01 gets a JTSSQLError description; any other
			// state leaves the description null, so the JTSException carries only -1003.
			if (e.getErrorCode() == 0) 
				{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sException = new JTSSQLError(e.getSQLState());
					errorDescription = sException.getMessage()+ "(SQL State : " + e.getSQLState() + ")";
				}
				else
					errorDescription = null;
				}	
			else
				errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
			errorDescription = e.getMessage();
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
			errorDescription = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.getMessage();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.getMessage();

		} finally {
			// Release all allocated resources
			try {
				if (cStmt != null) {
					cStmt.close();
					cStmt = null;
				}
			} catch (Exception e) { }
			// The exception thrown here replaces the return below, which is reached only when
			// nothing was caught.
			if (errorCode != 0)
				throw new JTSException(errorCode, errorDescription);
		}
	return (outputXML.toString());
	}
}// END NGODeleteReminder
