/*
 * Reads paging and sort options from the request XML, calls the PRTGetListOfLogInUser procedure
 * and turns its result sets into an XML reply. The first result set carries a status, the second
 * the user rows, and the third the fetched and total counts, and the later two are read only while
 * that status is non-negative. Each failure is caught and turned into a main code and sub code.
 * The finally block then either throws them as a JTSException or returns the finished XML.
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
import java.sql.Types;

public class NGOGetListOfLogInUser extends NGOServerInterface  {

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int mainCode = 0;
		String subCode = null;
		
		try {
			// UserDBId has no default, so an empty value makes parseInt throw, and the caller gets
			// main code -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String temp = parser.getValueOf("OrderBy");
			// An empty option gets a sentinel: 0 for OrderBy, GroupIndex and SortOrder, and -1 for
			// PreviousIndex. The binding code below sends each sentinel to the procedure as SQL
			// NULL.
			short orderBy = (!temp.equals("") ? Short.parseShort(temp) : 0);
			temp = parser.getValueOf("GroupIndex");
			short groupIndex = (!temp.equals("") ? Short.parseShort(temp) : 0);
			temp = parser.getValueOf("SortOrder");
			char sortOrder = (!temp.equals("") ? temp.charAt(0) : 0);
			temp = parser.getValueOf("PreviousIndex");
			short previousIndex = (!temp.equals("") ? Short.parseShort(temp) : -1);
			String lastSortField = parser.getValueOf("LastSortField");
			temp = parser.getValueOf("NoOfRecordsToFetch");
			// NoOfRecordsToFetch has no default either; an empty value, or one outside the short
			// range such as 40000, throws NumberFormatException.
			short noOfRecords = Short.parseShort(temp);
			//if no of records to fetch is greater than batch size than records fetch will be equal to bath size. 
			short recordsToFetch = (short) (noOfRecords < DatabaseTransactionServer.batchSize ? noOfRecords : DatabaseTransactionServer.batchSize);
			
			// execute prepared statement
			cstmt = con.prepareCall("exec PRTGetListOfLogInUser ?,?,?,?,?,?,?,?");
			// Parameters follow the procedure's positional order. For example, a GroupIndex of ""
			// becomes 0 here and is bound as NULL at position 3, and a negative GroupIndex is sent
			// as NULL too.
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			if (groupIndex > 0)
				cstmt.setShort(3, groupIndex);
			else
				cstmt.setNull(3, Types.SMALLINT);
			if (orderBy > 0)
				cstmt.setShort(4, orderBy);
			else
				cstmt.setNull(4, Types.SMALLINT);
			if (sortOrder != 0)
				cstmt.setString(5, String.valueOf(sortOrder));
			else
				cstmt.setNull(5, Types.CHAR);
			if (previousIndex != -1)
				cstmt.setShort(6, previousIndex);
			else
				cstmt.setNull(6, Types.SMALLINT);
			if (lastSortField.equals(""))
				cstmt.setNull(7, Types.CHAR);
			else
				cstmt.setString(7, lastSortField);
			// A requested count of 0 or less ends up as NULL at position 8, so the procedure
			// applies its own limit.
			if (recordsToFetch >0)
				cstmt.setShort(8, recordsToFetch);
			else
				cstmt.setNull(8, Types.SMALLINT);
			// The timeout comes from the server properties for the named cabinet.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();

			int status = 0;
			
			String result = new String();
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("NGOGetListOfLogInUser"));
			ResultSet rs = cstmt.getResultSet();
			if (rs != null) {
				// Every row of the status set appends a Status element, and status keeps the last
				// row's value, which decides whether the user rows and counts are read. The value
				// -50112 is rewritten to 0 so it passes as success.
				while (rs.next()) {
					status = rs.getInt(1);
					if (status == -50112)	status = 0;
					outputXML.append(gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// getMoreResults moves to the next result and closes the status result set.
			if (status >= 0 && cstmt.getMoreResults()) {
				rs = cstmt.getResultSet();
				String userName = null;
				String personalName = null;
				String familyName = null;
				String creationDateTime = null;
				String expiryDateTime = null;
				String privileges = null;
				String address = null;
				int account = 0;
				String comment = null;
				outputXML.append("<Users>\n");
				while (rs.next()) {
					outputXML.append("<User>\n");
					// Text columns are trimmed. wasNull is checked right after each getString, so
					// a SQL NULL column passes null to writeValueOf instead of calling trim on
					// null.
					outputXML.append(gen.writeValueOf("UserIndex", String.valueOf(rs.getShort(1))));	
					userName = rs.getString(2);
					outputXML.append(gen.writeValueOf("UserName", rs.wasNull() ? null : userName.trim()));
					personalName = rs.getString(3);
					outputXML.append(gen.writeValueOf("PersonalName", rs.wasNull() ? null : personalName.trim()));
					familyName = rs.getString(4);
					outputXML.append(gen.writeValueOf("FamilyName", rs.wasNull() ? null : familyName.trim()));
					creationDateTime = rs.getString(5);
					outputXML.append(gen.writeValueOf("CreationDateTime", rs.wasNull() ? null : creationDateTime.trim()));
					expiryDateTime = rs.getString(6);
					outputXML.append(gen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : expiryDateTime.trim()));
					privileges = rs.getString(7);
					outputXML.append(gen.writeValueOf("Privileges", rs.wasNull() ? null : privileges.trim()));
					address = rs.getString(8);
					address = (rs.wasNull() ? null : address.trim());
					account = rs.getInt(9);
					outputXML.append(gen.writeValueOf("Account", String.valueOf(account)));
					comment = rs.getString(10);
					outputXML.append(gen.writeValueOf("Comment", rs.wasNull() ? null : comment.trim()));
					
					outputXML.append("</User>\n");
				}
				outputXML.append("</Users>\n");
			}

			// On success the third result set gives, per row, the fetched count and the total
			// count. A negative status instead adds an Error message looked up from that code.
			if(status>=0){
				 if(cstmt.getMoreResults()){ 
					 rs=cstmt.getResultSet();
					 short noOfRecordsFetched=0;
					 short totalNoOfRecords=0;
					 while(rs.next())
					 {
						 noOfRecordsFetched=rs.getShort(1);
						 totalNoOfRecords=rs.getShort(2);
						 outputXML.append(gen.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched))); 
						 outputXML.append(gen.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
					 }
				 }
				
			}
			else
			outputXML.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			
			outputXML.append(gen.closeOutputFile("NGOGetListOfLogInUser"));
			// Setting cstmt to null after closing keeps the finally block from closing it a second
			// time.
			cstmt.close();
			cstmt = null;
		} catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("", sqe);
			mainCode = -1003;
			// When the vendor error code is 0, only SQL state 08S01 gets a sub code; other states
			// leave subCode null.
			if (sqe.getErrorCode() == 0) {
				if (sqe.getSQLState().equalsIgnoreCase("08S01")) {
					subCode = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
				}
			} else {
				subCode = sqe.getMessage();
			}
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			mainCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode = -1001;
		} catch (Exception excp) {
			DatabaseTransactionServer.errorlog.debug("", excp);
			mainCode = -1000;
			subCode = excp.toString();
		} catch (Error err) {
			mainCode = -1000;
			subCode = err.toString();
		} finally {
			// close prepared statement
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// mainCode stays 0 only when the try block ran to its end, so outputXML has been built
			// by the time it is returned.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
			else
				return outputXML.toString();
		}
	}

}
