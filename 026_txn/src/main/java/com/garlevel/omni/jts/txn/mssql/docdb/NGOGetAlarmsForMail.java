/*
 * Runs the PRTGetAlarmsForMail stored procedure with the user, host, object and action filters
 * taken from the request, and turns what it returns into an XML reply. The first result set
 * carries a status code. When the status is not negative, the second result set is written as one
 * Alarm element per row; otherwise an Error element holds the message looked up for that status.
 * The statement is closed in the finally block, and any exception becomes a JTSException with a
 * numeric code.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetAlarmsForMail extends NGOServerInterface  {
	public String execute(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException {

		int UserDBId,objectId;
		char objectType;
		short actionType;
		StringBuffer outputXML = null;
		int errorCode = 0;
		String errorDescription = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
			//Get values from XMLParser object for input parameters
			UserDBId = Integer.parseInt(xmlParserData.getValueOf("UserDBId"));

			String objectIdStr = xmlParserData.getValueOf("ObjectIndex");
			// An empty ObjectIndex is sent as 0, while non-numeric text throws
			// NumberFormatException and ends as code -1012.
			objectId = objectIdStr.equals("") ? 0 : Integer.parseInt(objectIdStr);

			String objectTypeStr = xmlParserData.getValueOf("ObjectType");
			// Only the first character is passed on; an empty value becomes the NUL character,
			// sent as a one-character string in parameter 3.
			objectType = objectTypeStr.equals("") ? '\0' : objectTypeStr.charAt(0);


			String actionTypeStr = xmlParserData.getValueOf("ActionType");
			actionType	= actionTypeStr.equals("") ? 0 : Short.parseShort(actionTypeStr);

			cstmt = con.prepareCall("exec PRTGetAlarmsForMail ?,?,?,?,?");
			cstmt.setInt(1,  UserDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setString(3, String.valueOf(objectType));
			cstmt.setInt(4,objectId);
			cstmt.setShort(5, actionType);
			// The timeout is looked up for the cabinet named in the request.
			cstmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( xmlParserData.getValueOf("CabinetName") ) );

			cstmt.execute();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOGetAlarmsForMail"));

			// If the first result set is null or has no rows, status stays 0 and the alarms are
			// still read. If there are several rows, each one writes a Status element and the last
			// one decides the branch.
			int status = 0;
			rs = cstmt.getResultSet();
			if ( rs != null ){
				while(rs.next()) {
					status	= rs.getInt(1);
					outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			if( status >= 0 ) {
				outputXML.append("<Alarms>\n");
				// getMoreResults moves to the second result set; if there is none, an empty Alarms
				// element is written.
				if(cstmt.getMoreResults()){
					rs = cstmt.getResultSet();
					while(rs.next()) {
						outputXML.append("<Alarm>\n");	
						outputXML.append(xmlGen.writeValueOf("AlarmIndex", String.valueOf(rs.getInt(1))));
						String tmpStr = rs.getString(2);
			      		// wasNull reports on the column read last, so it must follow its own
			      		// getString directly. Single-character fields keep only their first
			      		// character.
			      		outputXML.append(xmlGen.writeValueOf("AlarmType", rs.wasNull() ? String.valueOf('\0') : String.valueOf(tmpStr.charAt(0))));
						tmpStr = rs.getString(3);
			      		outputXML.append(xmlGen.writeValueOf("ObjectType", rs.wasNull() ? String.valueOf('\0') : String.valueOf(tmpStr.charAt(0))));
						outputXML.append(xmlGen.writeValueOf("ObjectId", String.valueOf(rs.getInt(4))));	
						tmpStr = rs.getString(5);
			      		outputXML.append(xmlGen.writeValueOf("ObjectName",rs.wasNull() ? "" : tmpStr.trim()));								
						outputXML.append(xmlGen.writeValueOf("UserIndex", String.valueOf(rs.getShort(6))));
						outputXML.append(xmlGen.writeValueOf("ActionType", String.valueOf(rs.getInt(7))));
						tmpStr = rs.getString(8);
			      		outputXML.append(xmlGen.writeValueOf("AlarmGenerated",rs.wasNull() ? String.valueOf('\0') : String.valueOf(tmpStr.charAt(0))));
						tmpStr = rs.getString(9);
			      		outputXML.append(xmlGen.writeValueOf("AlarmDateTime",rs.wasNull() ? "" : tmpStr.trim()));
						tmpStr = rs.getString(10);
						outputXML.append(xmlGen.writeValueOf("UserName", rs.wasNull() ? "" : tmpStr.trim()));
						outputXML.append(xmlGen.writeValueOf("SetByUser", String.valueOf(rs.getShort(11))));
						tmpStr = rs.getString(12);
						outputXML.append(xmlGen.writeValueOf("SetForUser", rs.wasNull() ? "" : tmpStr.trim()));
						tmpStr = rs.getString(13);
			      		outputXML.append(xmlGen.writeValueOf("DocumentType",rs.wasNull() ? String.valueOf('\0') : String.valueOf(tmpStr.charAt(0))));
						tmpStr = rs.getString(14);
			      		outputXML.append(xmlGen.writeValueOf("InformMode",rs.wasNull() ? String.valueOf('\0') : String.valueOf(tmpStr.charAt(0))));
						tmpStr = rs.getString(15);
			      		outputXML.append(xmlGen.writeValueOf("Comment",rs.wasNull() ? "" : tmpStr.trim()));
						String arraybits = rs.getString(16);
						// Columns 16 and 17 are joined with '#', and a null is written as the text
						// "null"; for example "12" and null give "12#null".
						StringBuffer keywordData = new StringBuffer(rs.wasNull() ? "null" : arraybits.trim());
						keywordData.append("#");
						tmpStr = rs.getString(17);
			      		keywordData.append(rs.wasNull() ? "null" : tmpStr.trim());
						outputXML.append(xmlGen.writeValueOf("ISIndex",keywordData.toString()));
						tmpStr = rs.getString(18);
			      		// A null document size is reported as -1, and the page count below follows
			      		// the same rule.
			      		if(rs.wasNull())
							outputXML.append(xmlGen.writeValueOf("DocumentSize", "-1"));
						 else
							outputXML.append(xmlGen.writeValueOf("DocumentSize",tmpStr.trim()));
						tmpStr = rs.getString(19);
			      		if(rs.wasNull())
							outputXML.append(xmlGen.writeValueOf("NoOfPages", "-1"));
						else
							outputXML.append(xmlGen.writeValueOf("NoOfPages", tmpStr.trim()));
						tmpStr = rs.getString(20);
			      		outputXML.append(xmlGen.writeValueOf("CreatedByAppName",rs.wasNull() ? null : tmpStr.trim()));
			      		// The version is read as a float, so a stored 1 is written as "1.0".
			      		outputXML.append(xmlGen.writeValueOf("VersionNo", String.valueOf(rs.getFloat(21))));
						outputXML.append("</Alarm>\n");
					}
				}
				outputXML.append("</Alarms>\n");
			}
			else {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status,con, UserDBId)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOGetAlarmsForMail"));

			// closing the prepared statement
			cstmt.close();		
			// Clearing the reference stops the finally block from closing the statement a second
			// time.
			cstmt=null;

		}catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// Every SQLException maps to -1003. A description is set only when the vendor code is
			// nonzero, or when it is 0 and the SQLState is 08S01; otherwise the description stays
			// null.
			errorCode = -1003;
			if (e.getErrorCode()==0){
				if( e.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError jtsSQLError = new JTSSQLError(e.getSQLState());
					errorDescription = jtsSQLError.getMessage() + "(SQL State : " + e.getSQLState()+ ")";
				}
			}
			else
			 errorDescription = e.getMessage();
		}
		catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
		}
		catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// These catches come before the general Exception catch so that these exception types
			// keep their own codes.
			errorCode = -1001;
		}
		catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		}
		catch (Error e) {
			// Unlike the other branches, an Error is not written to the error log.
			errorCode = -1000;
			errorDescription = e.toString();
		}
		finally {
			try {
				if (cstmt != null){
					cstmt.close();
					cstmt=null;					
				}
			}
			catch (Exception e) { }

			// errorCode stays 0 only if the try block completed, so outputXML has been built by
			// this point.
			if( errorCode == 0 ){
				return(outputXML.toString());
			}
			else{
				throw new JTSException(errorCode , errorDescription);
			}
		}
	}
}
