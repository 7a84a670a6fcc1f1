/*
 * Deletes reminders, each given by index, document and type, through the PRTDeleteRemindersExt
 * stored procedure and returns a reply holding only the status. execute walks every Reminder
 * element in the request and packs its three values into one delimited string. It binds that
 * string with the user id and host name and runs the call with the cabinet's query timeout. Out
 * parameter 4 gives the status, and a negative value adds an Error element. Exceptions become
 * codes thrown as JTSException from finally; most descriptions use the exception's toString.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteReminderExt extends NGOServerInterface {
	public String execute(Connection connection, XMLParser sXMLParser,
	XMLGenerator sXMLGenerator) throws JTSException { 
		String errorDescription = null;
		StringBuffer outputXML = null;
		CallableStatement cStmt = null;
		int processId,status=0;
		int errorCode = 0;
		StringBuffer buffer = null;
		try {
			cStmt = connection.prepareCall("{call PRTDeleteRemindersExt(?,?,?,?)}");
			processId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			cStmt.setInt(1, processId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			// Each reminder packs as ReminderIndex, Char255, DocumentIndex, Char255, ReminderType,
			// Char252. Char255 separates the fields within a reminder, and Char252 ends each
			// reminder, the last one included.
			int nReminderCount=sXMLParser.getNoOfFields("Reminder");
			if (nReminderCount > 0) { 
				buffer = new StringBuffer(500);
				String temp = null;
				int startIndex = 0, endIndex = 0;
				// The end of the previous element is where the search for the next one starts, so
				// the Reminder elements are visited in order. Each field is read only between that
				// element's start and end, so its values cannot come from a neighbouring Reminder.
				for (int i = 0; i <nReminderCount; i++) {
					startIndex=sXMLParser.getStartIndex("Reminder",endIndex,0);
					endIndex=sXMLParser.getEndIndex("Reminder",startIndex,0);
					temp=sXMLParser.getValueOf("ReminderIndex",startIndex,endIndex);
					buffer.append(temp).append(JTSConstant.Char255);
					temp=sXMLParser.getValueOf("DocumentIndex",startIndex,endIndex);
					buffer.append(temp).append(JTSConstant.Char255);
					temp=sXMLParser.getValueOf("ReminderType",startIndex,endIndex);
					buffer.append(temp).append(JTSConstant.Char252);
				}
				// With no Reminder elements, parameter 3 is bound as a VARCHAR NULL instead.
				cStmt.setString(3, buffer.toString());
				buffer = null;
			} else {
				cStmt.setNull(3,java.sql.Types.VARCHAR);
			}
			cStmt.registerOutParameter(4, Types.INTEGER);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));	
			cStmt.execute();
			// The status is written as-is, and a negative value also gets the message looked up by
			// code, connection and user id.
			status = cStmt.getInt(4);
			outputXML = new StringBuffer(500);		
			outputXML.append(sXMLGenerator.createOutputFile("NGODeleteReminderExt"));
			outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(status)));
			if (status < 0)
				outputXML.append(sXMLGenerator.writeValueOf(
						"Error",JTSDBError.getMessage(status, connection, processId)));
			outputXML.append(sXMLGenerator.closeOutputFile("NGODeleteReminderExt"));
			// cStmt is cleared after closing so that finally does not close it twice.
			cStmt.close();
			cStmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			// With error code 0, only SQL state 08S01 gets a JTSSQLError description; other states
			// leave it null.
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
			// toString puts the exception class name before the message, unlike the getMessage
			// used for SQL errors.
			errorDescription = e.toString();
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
			errorDescription = e.toString();
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();

		} finally {
			// Release all allocated resources
			try {
				if (cStmt != null) {
					cStmt.close();
					cStmt = null;
				}
			} catch (Exception e) { }
			// The exception thrown here replaces the return, so outputXML is returned only after a
			// run with no exception.
			if (errorCode != 0)
				throw new JTSException(errorCode, errorDescription);
		}
	return (outputXML.toString());
	} 
}
