/*
 * Reads user-list filter and paging values from an XML request, passes them to the stored
 * procedure PRTGetUserList2, and turns its status, counts and returned cursor rows into an XML
 * response of User elements. The single execute method binds nine inputs, registers three integer
 * outputs and one cursor output, runs the call, then reads the status before deciding whether to
 * emit counts and rows or an Error element. Any failure inside the try is caught and mapped to a
 * negative JTS error code. The finally block then either throws that code as a JTSException or
 * returns the built XML.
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

import oracle.jdbc.OracleTypes;

public class NGOGetUserListExt extends NGOServerInterface
{

	/**
	 * The statement is closed on both the success and failure paths. The connection passed in is
	 * never closed here.
	 */
	public String execute(Connection con, XMLParser inputXMLParser, XMLGenerator outputXMLGenerator) throws JTSException
	{
		// Zero means success. The finally block tests this value to choose between throwing and
		// returning the XML.
		int jtsErrorCode					= 0;
		String jtsErrorMsg					= null;
		CallableStatement proc 				= null;
		StringBuffer outputXML				= null;
		try
		{
			String userDBIdStr;
			int userDataBaseId				= 0;
			short groupIndex 				= 0;
			short orderBy 					= 1;
			char sortOrder 					= 'A';
			short previousIndex 			= 0;
			String lastSortField 			= null;
			short noOfRecordsToFetch 		= 0;
			int unnested					= 1;
			int tempInt;
			String tempString;
			String input					= null;
			userDBIdStr 					= inputXMLParser.getValueOf("UserDBId");
			// An empty value becomes 0. Non-numeric text throws NumberFormatException, which is
			// reported as error -1012.
			userDataBaseId					= userDBIdStr.equals("") ? 0 : Integer.parseInt(userDBIdStr);
			
			tempString 						= inputXMLParser.getValueOf("GroupIndex");
			// Values outside the short range also fail parsing, so "40000" yields -1012 as well.
			groupIndex 						= tempString.equals("") ? 0 : Short.parseShort(tempString);

			tempString 						= inputXMLParser.getValueOf("OrderBy");
			orderBy 						= tempString.equals("") ? 1 : Short.parseShort(tempString);

			tempString 						= inputXMLParser.getValueOf("SortOrder");
			// Only the first character is kept, so "Descending" becomes 'D'. An empty value
			// becomes 'A'.
			sortOrder 						= tempString.equals("") ? 'A' : tempString.charAt(0);

			tempString 						= inputXMLParser.getValueOf("PreviousIndex");
			previousIndex 					= tempString.equals("") ? 0 : Short.parseShort(tempString);

			lastSortField 					= inputXMLParser.getValueOf("LastSortField");

			tempString 						= inputXMLParser.getValueOf("NoOfRecordsToFetch");
			noOfRecordsToFetch 				= tempString.equals("") ? 0 : Short.parseShort(tempString);

			// Trimming makes a whitespace-only list count as empty, which binds SQL NULL at
			// parameter 9.
			input = inputXMLParser.getValueOf("ExcludeGroupList").trim();
			
			// Placeholders 1 to 9 are inputs, 10 to 12 are integer outputs and 13 is the result
			// cursor.
			proc 							= con.prepareCall("{call PRTGetUserList2(?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			proc.setInt(1, userDataBaseId);
			proc.setString(2, DatabaseTransactionServer.hostName);
			
			// A group index of 0 or less is sent as SQL NULL rather than as a number.
			if(groupIndex > 0)
				proc.setShort(3, groupIndex);
			else
				proc.setNull(3, Types.SMALLINT);

			proc.setShort(4, orderBy);
			proc.setString(5, String.valueOf(sortOrder));

			// This test differs from the others: 0 is bound as a value and only a negative index
			// becomes NULL.
			if(previousIndex >= 0)
				proc.setShort(6, previousIndex);
			else
				proc.setNull(6, Types.SMALLINT);

			proc.setString(7, lastSortField);

			// A fetch count of 0, the default, is sent as NULL.
			if(noOfRecordsToFetch > 0)
				proc.setShort(8, noOfRecordsToFetch);
			else
				proc.setNull(8, Types.SMALLINT);

			if(input.equals(""))
				proc.setNull(9, Types.CHAR);
			else
				
			{
				// The list is wrapped in parentheses before binding, so "3,5" is sent as "(3,5)".
				input = new StringBuffer().append("(").
				append(input).
				append(")").toString();
				proc.setString(9, input);			
			}
			
			proc.registerOutParameter(10, Types.INTEGER);
			proc.registerOutParameter(11, Types.INTEGER);
			proc.registerOutParameter(12, Types.INTEGER);

			// Binding a cursor output needs the Oracle JDBC driver type. The rows are read back
			// later through getObject(13).
			proc.registerOutParameter(13, OracleTypes.CURSOR);
			proc.setFetchSize(50);
			// The timeout is looked up per cabinet name and, as with any JDBC query timeout, is in
			// seconds.
			proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXMLParser.getValueOf("CabinetName")));
			proc.execute();
			outputXML = new StringBuffer(500);         
			
			outputXML.append(outputXMLGenerator.createOutputFile("NGOGetUserListExt"));
			// Output parameters can only be read after execute has returned.
			tempInt = proc.getInt(10);
			unnested = 0;
			// -50112 is reported as success, but no user list is returned
			if(tempInt == -50112)
			{
				// The status is written out as 0, while unnested keeps -50112. Counts are
				// therefore still emitted, but the cursor is skipped.
				tempInt = 0;
				unnested = -50112;
			}

			outputXML.append(outputXMLGenerator.writeValueOf("Status", String.valueOf(tempInt)));

			// A negative status emits an Error element, whose message JTSDBError looks up for that
			// code and database.
			if( tempInt >= 0 )
			{
				// The fetched count is read with getShort even though parameter 11 was registered
				// as INTEGER.
				outputXML.append(outputXMLGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(proc.getShort(11))));
				outputXML.append(outputXMLGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(proc.getInt(12))));

				if(unnested >= 0)
				{
					ResultSet rs = (ResultSet)proc.getObject(13);
					if(rs != null)
					{
						outputXML.append("<Users>\n");
						while(rs.next())
						{
							outputXML.append("<User>\n");
							// Columns are read by position, so the procedure's cursor column order
							// must match these indexes.
							tempInt = rs.getShort(1);
							outputXML.append(outputXMLGenerator.writeValueOf("UserIndex", String.valueOf(tempInt)));

							tempString = rs.getString(2);
							// wasNull refers to the column just read, so each check must come
							// directly after its getString. A NULL column is written with a null
							// value.
							outputXML.append(outputXMLGenerator.writeValueOf("Name", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(3);
							outputXML.append(outputXMLGenerator.writeValueOf("PersonalName", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(4);
							outputXML.append(outputXMLGenerator.writeValueOf("FamilyName", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(5);
							outputXML.append(outputXMLGenerator.writeValueOf("CreationdDateTime", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(6);
							outputXML.append(outputXMLGenerator.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(7);
							outputXML.append(outputXMLGenerator.writeValueOf("Privileges", rs.wasNull() ? null : tempString.trim()));
							// Column 8 is skipped and never read.
							tempInt = rs.getInt(9);
							outputXML.append(outputXMLGenerator.writeValueOf("Account", String.valueOf(tempInt)));
							tempString = rs.getString(10);
							outputXML.append(outputXMLGenerator.writeValueOf("Comment", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(11);
							outputXML.append(outputXMLGenerator.writeValueOf("DeletedDateTime", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(12);
							// A NULL column gives the '\0' character. An empty non-null string
							// would make charAt throw, and that is reported as error -1000.
							outputXML.append(outputXMLGenerator.writeValueOf("UserAlive", String.valueOf(rs.wasNull() ? '\0' : tempString.charAt(0) )));
							tempInt = rs.getInt(13);
							outputXML.append(outputXMLGenerator.writeValueOf("UserInbox", String.valueOf(tempInt)));
							tempInt = rs.getInt(14);
							outputXML.append(outputXMLGenerator.writeValueOf("UserSentItem", String.valueOf(tempInt)));
							tempInt = rs.getInt(15);
							outputXML.append(outputXMLGenerator.writeValueOf("UserTrash", String.valueOf(tempInt)));
							tempString = rs.getString(16);
							outputXML.append(outputXMLGenerator.writeValueOf("Mail", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(17);
							outputXML.append(outputXMLGenerator.writeValueOf("Fax", rs.wasNull() ? null : tempString.trim()));
							tempInt = rs.getInt(18);
							outputXML.append(outputXMLGenerator.writeValueOf("NoteColor", String.valueOf(tempInt)));
							tempString = rs.getString(19);
							outputXML.append(outputXMLGenerator.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : tempString.trim()));
							tempString = rs.getString(20);
							// The SuperiorFlag in column 20 decides which of columns 21 to 25 are
							// written. For 'G', columns 21 to 25 become SuperiorIndex,
							// GroupRoleIndex, PasswordNeverExpire, PasswordExpiryTime and
							// UserLock. Any other flag writes column 22 as SuperiorIndex and omits
							// GroupRoleIndex. A NULL flag writes only columns 23 to 25.
							if(!rs.wasNull())
							{
								outputXML.append(outputXMLGenerator.writeValueOf("SuperiorFlag", tempString.trim()));
								if(tempString.trim().equalsIgnoreCase("G"))
								{
									tempString = rs.getString(21);
									outputXML.append(outputXMLGenerator.writeValueOf("SuperiorIndex", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(22);
									outputXML.append(outputXMLGenerator.writeValueOf("GroupRoleIndex", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(23);
									outputXML.append(outputXMLGenerator.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(24);
									outputXML.append(outputXMLGenerator.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(25);
									outputXML.append(outputXMLGenerator.writeValueOf("UserLock", rs.wasNull() ? null : tempString.trim()));
								}
								else
								{
									tempString = rs.getString(22);
									outputXML.append(outputXMLGenerator.writeValueOf("SuperiorIndex", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(23);
									outputXML.append(outputXMLGenerator.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(24);
									outputXML.append(outputXMLGenerator.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : tempString.trim()));
									tempString = rs.getString(25);
									outputXML.append(outputXMLGenerator.writeValueOf("UserLock", rs.wasNull() ? null : tempString.trim()));
								}
							} 
							else
							{
								tempString = rs.getString(23);
								outputXML.append(outputXMLGenerator.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : tempString.trim()));
								tempString = rs.getString(24);
								outputXML.append(outputXMLGenerator.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : tempString.trim()));
								tempString = rs.getString(25);
								outputXML.append(outputXMLGenerator.writeValueOf("UserLock", rs.wasNull() ? null : tempString.trim()));
							}
							outputXML.append("</User>\n");
						}
						outputXML.append("</Users>\n");
						// The result set is closed only when the loop finishes normally. On an
						// exception, only the statement is closed, in the finally block.
						rs.close();
					}
				}
			} else outputXML.append(outputXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(tempInt,con, userDataBaseId)));
			// The closing element is appended on both the data path and the Error path.
			outputXML.append(outputXMLGenerator.closeOutputFile("NGOGetUserListExt"));
			proc.close();
			// Setting proc to null keeps the finally block from closing the statement a second
			// time.
			proc=null;
		} catch (SQLException sqle) {
			DatabaseTransactionServer.errorlog.debug("",sqle);
        	// Every SQLException maps to -1003. A message is kept only for a non-zero vendor code,
        	// or for vendor code 0 with SQL state 08S01. Otherwise the message stays null.
        	jtsErrorCode = -1003;
        	if ( sqle.getErrorCode() == 0 ){ 
        		if ( sqle.getSQLState().equalsIgnoreCase("08S01") ) {
        			jtsErrorMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
        		}
        	} else {
                jtsErrorMsg     = sqle.getMessage();
        	}
        } catch(NumberFormatException numfe) {
        	// Parse failures of the numeric request fields land here and carry no message.
        	jtsErrorCode = -1012;
   		} catch(NullPointerException nuple) {
   			DatabaseTransactionServer.errorlog.debug("",nuple);
   			jtsErrorCode = -1001;
		} catch(Exception exe) {
			jtsErrorCode = -1000;
			jtsErrorMsg = exe.toString();
		} catch(Error err) {
			jtsErrorCode = -1000;
			jtsErrorMsg = err.toString();
		}  finally {
			try {
				if(proc != null){
					proc.close();
					proc = null;
				}
			}catch(Exception ex){}
			// All exceptions were caught above, so this test alone decides the outcome. A non-zero
			// code is thrown from here.
			if ( jtsErrorCode != 0 ){
				throw new JTSException(jtsErrorCode, jtsErrorMsg);
			} else {
				// outputXML is non-null here, because the code stays 0 only when the whole try
				// block has completed.
				return outputXML.toString();
			}
		}
	}
}
