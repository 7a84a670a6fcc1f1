/*
 * Fetches one user's record through the stored procedure PRTGetUserProperty and renders it as an
 * XML response. execute reads UserDBId, UserIndex, DataAlsoFlag and CabinetName from the parser
 * and binds them with the server host name. After the call it reads up to three cursors: the user
 * rows, the mailbox folder rows and, when DataAlsoFlag is Y, the group and role rows. A negative
 * status from the procedure replaces all row data with an Error tag. Any exception becomes a
 * numeric code that is rethrown as JTSException after the statement is closed, so the caller gets
 * either the XML string or an exception.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetUserProperty extends NGOServerInterface {
	// Method to get the information of the requested user in the XML string
	public String execute(
		Connection con,
		XMLParser parser,
		XMLGenerator gen)
		throws JTSException {
		CallableStatement st = null;
		// Declaration of the outputXML StringBuffer object
		StringBuffer outputXML = new StringBuffer(500);
		
		// Stays 0 on success; each catch block sets a negative code, which the finally block turns
		// into a JTSException.
		int mainCode = 0;
		// Stays empty for some failures, such as a number format error or an SQLException with
		// error code 0 and a state other than 08S01, so the exception then carries an empty
		// message.
		String mainMessage = new String();
		ResultSet rs = null;

		// Inner try block
		try {
			// Gets the UserDBId set by the connection manager thread
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// Gets the User Index to fetch from database
			short userindex = Short.parseShort(parser.getValueOf("UserIndex"));
			// Parameters 1 to 4 are inputs (database id, host name, user index, data flag); 5 is
			// the integer status and 6 to 8 are the cursors read back below.
			st = con.prepareCall("{call PRTGetUserProperty(?,?,?,?,?,?,?,?)}");
			// A UserDBId or UserIndex that is not a number, or a UserIndex outside the short range
			// such as 40000, fails parsing before this point and ends as code -1012. A UserIndex
			// of zero or less is bound below as SQL NULL.
			st.setInt(1, userDBId);
			st.setString(2, DatabaseTransactionServer.hostName);
			// If no valid index is given then send null
			if (userindex > 0)
				st.setShort(3, userindex);
			else
				st.setNull(3, Types.SMALLINT);
			
			// Gets the flag which decides of the gropu/role information of the
			// user has to be send
			String dataAlsoFlag =	parser.getValueOf("DataAlsoFlag").toUpperCase().trim();
			// DataAlsoFlag has been upper-cased and trimmed, so a blank value defaults to N and a
			// lower-case y is sent as Y. If the parser returns null here, the NullPointerException
			// ends as code -1001.
			if(dataAlsoFlag.equals(""))
				dataAlsoFlag = "N";
			st.setString(4, dataAlsoFlag);
			rs = null;
			// The first out parameter is the return status
			st.registerOutParameter(5, Types.INTEGER);
			// This is the user-row cursor; parameters 6 to 8 are registered with the driver type
			// code -10 and read back with getObject cast to ResultSet.
			st.registerOutParameter(6, -10);
			// The remaining out parameters are cursors
			st.registerOutParameter(7, -10);
			st.registerOutParameter(8, -10);
			// The timeout comes from the server properties for the request's CabinetName.
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			st.execute();
			rs = null;
			// Get the return status of the stored procedure
			int status = st.getInt(5);
			rs = null;
			String temp = null;
			// Creates a fresh outputXML string
			outputXML = new StringBuffer(500);
			// Check for the return value of the pl/sql procedure
			outputXML.append(gen.createOutputFile("NGOGetUserProperty"));
			// Status is written first in every response, before either the Error tag or the data.
			outputXML.append(gen.writeValueOf("Status", String.valueOf(status)));

			// A negative status skips all cursors and writes only the Error text that JTSDBError
			// looks up for that code and database.
			if (status < 0)
				outputXML.append(gen.writeValueOf("Error", JTSDBError.getMessage(
					status, con, userDBId)));
			else {
				// Each row becomes one User element. Each column is trimmed, and a SQL NULL,
				// checked with wasNull straight after the read, is written as null.
				rs = (ResultSet) st.getObject(6);
				if (rs != null) {
					while (rs.next()) {
						outputXML.append("<User>\n");
						temp = rs.getString(1);
						outputXML.append(gen.writeValueOf("UserIndex", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(2);
						outputXML.append(gen.writeValueOf("Name", rs.wasNull()
							? null : temp.trim()));
						temp = rs.getString(3);
						outputXML.append(gen.writeValueOf("PersonalName", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(4);
						outputXML.append(gen.writeValueOf("FamilyName", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(5);
						outputXML.append(gen.writeValueOf("CreationDateTime", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(6);
						outputXML.append(gen.writeValueOf("ExpiryDateTime", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(7);
						outputXML.append(gen.writeValueOf("Privileges", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(9);
						outputXML.append(gen.writeValueOf("Account", rs.wasNull()
							? null : temp.trim()));
						temp = rs.getString(10);
						outputXML.append(gen.writeValueOf("Comment", rs.wasNull()
							? null : temp.trim()));
						temp = rs.getString(11);
						outputXML.append(gen.writeValueOf("DeletedDateTime", rs
							.wasNull() ? null : temp.trim()));
						temp = rs.getString(12);
						outputXML.append(gen.writeValueOf("UserAlive", rs
							.wasNull() ? null : temp.trim()));
						/***********Mail Id**********/
						 temp = rs.getString(13);
						
						 outputXML.append(gen.writeValueOf("MailId", rs.wasNull() ?
							                null : temp.trim()));

						 temp = rs.getString(14);
						 outputXML.append(gen.writeValueOf("Fax", rs.wasNull() ?   null : temp.trim()));
						 					
						 temp = rs.getString(15);
						 outputXML.append(gen.writeValueOf("NoteColor",temp));
						 
						 temp = rs.getString(16);
						 outputXML.append(gen.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : temp.trim()));						 
						 temp = rs.getString(17);
						 // Column 17 decides which trailing columns are read. Flag G reads 18 to
						 // 22, so SuperiorIndex comes from 18 and GroupRoleIndex from 19. Any
						 // other non-null flag reads SuperiorIndex from 19, then 20 to 22. A NULL
						 // flag writes only the password and lock values from 20 to 22.
						 if (rs.wasNull() == false){
							 outputXML.append(gen.writeValueOf("SuperiorFlag", temp.trim()));
							 if(temp.trim().equalsIgnoreCase("G")){
								 temp = rs.getString(18);
								 outputXML.append(gen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : temp.trim()));						 								 
								 temp = rs.getString(19);
								 outputXML.append(gen.writeValueOf("GroupRoleIndex", rs.wasNull() ? null : temp.trim()));								
								 temp = rs.getString(20);
								 outputXML.append(gen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : temp.trim()));
								 temp = rs.getString(21);
								 outputXML.append(gen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : temp.trim()));
								 temp = rs.getString(22);
								 outputXML.append(gen.writeValueOf("UserLock", rs.wasNull() ? null : temp.trim()));								 
							 }
							 else{
								 temp = rs.getString(19);
								 outputXML.append(gen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : temp.trim()));
								 temp = rs.getString(20);
								 outputXML.append(gen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : temp.trim()));
								 temp = rs.getString(21);
								 outputXML.append(gen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : temp.trim()));
								 temp = rs.getString(22);
								 outputXML.append(gen.writeValueOf("UserLock", rs.wasNull() ? null : temp.trim()));
							 }								 
						 }else{
							 temp = rs.getString(20);
							 outputXML.append(gen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : temp.trim()));
							 temp = rs.getString(21);
							 outputXML.append(gen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : temp.trim()));
							 temp = rs.getString(22);
							 outputXML.append(gen.writeValueOf("UserLock", rs.wasNull() ? null : temp.trim()));
						 }
					}
					// Closed before rs is reused for the next cursor.
					rs.close();
				}
				rs = null;
				// In the folder cursor, the first column of up to three rows becomes UserInbox,
				// UserSentItem and UserTrash in that order; with fewer rows the later tags are
				// left out.
				rs = (ResultSet) st.getObject(7);
				if (rs != null) {
					if (rs.next())
						outputXML.append(gen.writeValueOf("UserInbox", rs.getString(1)));
					if (rs.next())
						outputXML.append(gen.writeValueOf("UserSentItem", rs.getString(1)));
					if (rs.next())
						outputXML.append(gen.writeValueOf("UserTrash", rs.getString(1)));
					rs.close();
				}
				rs = null;
				outputXML.append("</User>\n");

				
				// Role rows are added only when the bound flag was Y. Inside RoleInfo, each row
				// becomes one Role element built from columns 1 to 7.
				if (dataAlsoFlag.equalsIgnoreCase("Y")) {
					rs = (ResultSet) st.getObject(8);

					if (rs != null) {
						// Creates the RoleInfo Tag
						outputXML.append("  <RoleInfo>\n");
						// Scans the ResultSet and adds the information to the
						// outputXML string
						while (rs.next()) {
							// Creates the Role tag
							outputXML.append("  <Role>\n");
							// Appends the GroupIndex tag
							temp = rs.getString(1);
							outputXML.append(gen.writeValueOf("GroupIndex",
								rs.wasNull() ? null : temp.trim()));
							// Appends the GroupName tag
							temp = rs.getString(2);
							outputXML.append(gen.writeValueOf("GroupName",
								rs.wasNull() ? null : temp.trim()));
							// Appends the UserIndex tag
							temp = rs.getString(3);
							outputXML.append(gen.writeValueOf("UserIndex", rs
								.wasNull() ? null : temp.trim()));
							// Appends the UserName tag
							temp = rs.getString(4);
							outputXML.append(gen.writeValueOf("UserName", rs
								.wasNull() ? null : temp.trim()));
							// Appends the GroupRoleId tag
							temp = rs.getString(5);
							outputXML.append(gen.writeValueOf("GroupRoleId", rs
								.wasNull() ? null : temp.trim()));
							// Appends the RoleId tag
							temp = rs.getString(6);
							outputXML.append(gen.writeValueOf("RoleId", rs
								.wasNull() ? null : temp.trim()));
							// Appends the RoleName tag
							temp = rs.getString(7);
							outputXML.append(gen.writeValueOf("RoleName", rs
								.wasNull() ? null : temp.trim()));
							// Closes the Role tag
							outputXML.append("  </Role>\n");
						}
						// Closes the RoleInfo tag
						outputXML.append("  </RoleInfo>\n");
					}
				}
			 
			}
			// Closes the NGOGetUserProperty tag
			outputXML.append(gen.closeOutputFile("NGOGetUserProperty"));
		} catch (SQLException SQLe) {
			mainCode = -1003;
			// Error code 0 with state 08S01 gets the JTSSQLError text followed by the state; a
			// non-zero error code keeps the driver's message.
			if (SQLe.getErrorCode() == 0) {
				if (SQLe.getSQLState().equalsIgnoreCase("08S01"))
					mainMessage = new StringBuffer().append(
						new JTSSQLError(SQLe.getSQLState()).getMessage()).append(
						"(SQL State : ").append(SQLe.getSQLState()).append(")")
						.toString();
			} else
				mainMessage = SQLe.getMessage();
		} catch (java.lang.NumberFormatException nfe) {
			// Covers the failed integer parses of UserDBId and UserIndex.
			mainCode = -1012;
		} catch (java.lang.NullPointerException e) {
			mainCode = -1001;
		} catch (Exception e) {
			// Any other exception keeps its toString as the message.
			mainCode = -1000;
			mainMessage = e.toString();
		} catch (Error err) {
			// Errors are also caught here and reported as code -1000 instead of propagating.
			mainCode = -1000;
			mainMessage = err.toString();
		} finally {
			try {
				// st is still null if parsing failed before prepareCall; the NullPointerException
				// from close is swallowed by the catch below.
				st.close();
			} catch (Exception e) {
				// Do nothing
			}
			// The exception is thrown from finally, after the statement is closed, so the return
			// below runs only when no catch block fired.
			if (mainCode != 0)
				throw new JTSException(mainCode, mainMessage);
		}
		return outputXML.toString();
	}
}
