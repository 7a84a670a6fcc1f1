/*
 * Runs the PRTGetRequests stored procedure and turns its results into an NGOGetRequests response.
 * The single execute method binds request values to input positions 1 to 14 and 20, registers
 * outputs 15 to 19, runs the call, and reads the status in position 18 before anything else. A
 * negative status produces an Error element. Otherwise the method writes the checker flag, the two
 * counts and one Request element per cursor row. A caught throwable becomes a JTSException whose
 * code names the failure class; it is raised from the finally block after the cursor and statement
 * are closed.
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

public class NGOGetRequests extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int error = 0;
		String desc = null;
		ResultSet resultSet = null;
		Object recordObject = null;
		String isChecker=null;
		String temp = null;
	
		try
		{
			// UserDBId must be an integer. An empty or non-numeric value throws
			// NumberFormatException before the call is prepared, which gives code -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			stmt = con.prepareCall("{call PRTGetRequests(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			stmt.setInt(1, userDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);
			String selectMakersList = parser.getValueOf("SelectMakersList");
			// Only the first character is sent, and an empty value defaults to 'N'. For example
			// "Yes" sends 'Y', while "yes" sends 'y', which the check below does not treat as Y.
			char cSelectMakersList = (selectMakersList.equals(""))?'N':selectMakersList.charAt(0);
			stmt.setString(3, String.valueOf(cSelectMakersList));
			String requestIdList = parser.getValueOf("RequestIdList");
			// An empty request id list is bound as SQL NULL rather than as an empty string.
			if (requestIdList.equals(""))
			{
				stmt.setNull(4,Types.VARCHAR);
			}
			else
			{
				stmt.setString(4, requestIdList);
			}
			// MakersList is read only when the flag is exactly 'Y'. In every other case position 5
			// is NULL, even if a makers list was supplied.
			if (cSelectMakersList == 'Y')
			{
				String makersList = parser.getValueOf("MakersList");
				if (makersList.equals(""))
				{
					stmt.setNull(5,Types.VARCHAR);
				}
				else
				{
					stmt.setString(5, makersList);
				}
			}
			else
			{
				stmt.setNull(5,Types.VARCHAR);				
			}
			String requestStatus = parser.getValueOf("RequestStatus");
			if (!requestStatus.equals(""))
			{
				// Only the first character of the status is passed, so "Pending" is sent as "P".
				stmt.setString(6, String.valueOf((requestStatus.charAt(0))));
			}
			else
			{
				stmt.setNull(6,Types.CHAR);
			}
			// Date bounds are passed on as the text received, with no parsing here, and each empty
			// bound becomes NULL.
			String requestDateFrom = parser.getValueOf("RequestDateFrom");
			if (!requestDateFrom.equals(""))
			{
				stmt.setString(7, requestDateFrom);
			}
			else
			{
				stmt.setNull(7,Types.CHAR);
			}
			String requestDateTo = parser.getValueOf("RequestDateTo");
			if (!requestDateTo.equals(""))
			{
				stmt.setString(8, requestDateTo);
			}
			else
			{
				stmt.setNull(8,Types.CHAR);
			}
			String actionDateFrom = parser.getValueOf("ActionDateFrom");
			if (!actionDateFrom.equals(""))
			{
				stmt.setString(9, actionDateFrom);
			}
			else
			{
				stmt.setNull(9,Types.CHAR);
			}
			String actionDateTo = parser.getValueOf("ActionDateTo" );
			if (!actionDateTo.equals(""))
			{
				stmt.setString(10, actionDateTo);
			}
			else
			{
				stmt.setNull(10,Types.CHAR);
			}
			String orderBy = parser.getValueOf("OrderBy");
			if (orderBy.equalsIgnoreCase(""))				{
				stmt.setNull(11,Types.SMALLINT);
			}
			else
			{
				// Order, previous index and fetch count are bound as SQL shorts. A value outside
				// -32768..32767, such as 40000, makes parseShort throw, and the request fails with
				// -1012.
				stmt.setShort(11, Short.parseShort(orderBy));
			}
			String sortOrder = parser.getValueOf("SortOrder");
			// An empty sort order defaults to 'A'; otherwise only the first character is sent, so
			// "Desc" becomes 'D'.
			char cSortOrder = (sortOrder.equals(""))?'A':sortOrder.charAt(0);
			stmt.setString(12, String.valueOf(cSortOrder));
			String previousIndex = parser.getValueOf("PreviousIndex");
			if (previousIndex.equalsIgnoreCase(""))	
			{
				stmt.setNull(13,Types.SMALLINT);
			}
			else
			{
				stmt.setShort(13, Short.parseShort(previousIndex));		
			}
			String recordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
			if (recordsToFetch.equalsIgnoreCase(""))	
			{
				stmt.setNull(14,Types.SMALLINT);
			}
			else
			{
				stmt.setShort(14, Short.parseShort(recordsToFetch));
			}
			// Outputs 15 to 17 are read as the checker flag, the fetched count and the total
			// count, 18 as the status, and 19 as a cursor of request rows.
			stmt.registerOutParameter(15, Types.VARCHAR);
			stmt.registerOutParameter(16, Types.SMALLINT);
			stmt.registerOutParameter(17, Types.SMALLINT);
			stmt.registerOutParameter(18, Types.INTEGER);
			stmt.registerOutParameter(19, OracleTypes.CURSOR);
			String isMakerOrChecker = parser.getValueOf("IsMakerOrChecker");
			if (!isMakerOrChecker.equals(""))
			{
				// Unlike the other text inputs, this value is trimmed before binding.
				stmt.setString(20, isMakerOrChecker.trim());
			}
			else
			{
				stmt.setNull(20,Types.CHAR);		
			}
			// The timeout comes from server properties, keyed by the cabinet name in the request.
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();
			// The status is read first because the other outputs are read only when it is zero or
			// positive.
			int sqlErr = stmt.getInt(18);
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("NGOGetRequests"));
			outputXML.append(gen.writeValueOf("Status", String.valueOf(sqlErr)));
			if (sqlErr < 0)
			{
				desc = JTSDBError.getMessage(sqlErr,con,userDBId);
				outputXML.append(gen.writeValueOf("Error", desc)); 
				// desc is cleared after use and error stays 0, so this failure is reported inside
				// the XML next to the status and no exception is thrown.
				desc = null;
			}
			else
			{				
				isChecker=stmt.getString(15);
				outputXML.append(gen.writeValueOf("IsChecker",isChecker));
				outputXML.append(gen.writeValueOf("NoOfRecordsFetched", String.valueOf(stmt.getInt(16))));
				outputXML.append(gen.writeValueOf("TotalNoOfRecords", String.valueOf(stmt.getInt(17))));
				outputXML.append("<RequestList>\n");
				// The cursor may be null, in which case an empty RequestList is still written.
				resultSet = (ResultSet) stmt.getObject(19);
				if (resultSet != null)
				{			
					while (resultSet.next())																		
					{
						outputXML.append("<Request>\n");				
						outputXML.append(gen.writeValueOf("ActionId", String.valueOf(resultSet.getInt(1))));
						outputXML.append(gen.writeValueOf("OperationId", String.valueOf(resultSet.getInt(2))));
						temp = resultSet.getString(3);
						// wasNull refers to the last column read, so each check must directly
						// follow its own getString. A NULL column passes null instead of calling
						// trim on a null string.
						outputXML.append(gen.writeValueOf("OperationXML", (!resultSet.wasNull())?temp.trim():null)); 
						outputXML.append(gen.writeValueOf("MakerId", String.valueOf(resultSet.getInt(4))));
						temp = resultSet.getString(5);
						outputXML.append(gen.writeValueOf("MakerName", (!resultSet.wasNull())?temp.trim():null)); 
						int nProbableChecker = resultSet.getInt(6);
						// getInt returns 0 for a NULL checker, so any value of 0 or below, such as
						// 0 or -1, is written as null.
						outputXML.append(gen.writeValueOf("CheckerId", (nProbableChecker <= 0)?null:String.valueOf(nProbableChecker)));
						temp = resultSet.getString(7);
						outputXML.append(gen.writeValueOf("CheckerName", (!resultSet.wasNull())?temp.trim():null)); 
						temp = resultSet.getString(8);
						outputXML.append(gen.writeValueOf("Comments", (!resultSet.wasNull())?temp.trim():null)); 
						temp = resultSet.getString(9);
						outputXML.append(gen.writeValueOf("Status", (!resultSet.wasNull())?temp.trim():null)); 
						temp = resultSet.getString(10);
						outputXML.append(gen.writeValueOf("RequestDateTime", (!resultSet.wasNull())?temp.trim():null)); 
						temp = resultSet.getString(11);
						outputXML.append(gen.writeValueOf("ActionDateTime", (!resultSet.wasNull())?temp.trim():null)); 

						//Add User Group Role Columns
						outputXML.append("<UserGroupRoleInfo>");

						temp = resultSet.getString(12); // Fetch UserIndex
						outputXML.append(gen.writeValueOf("UserIndex", (!resultSet.wasNull())?temp.trim():null)); 

						temp = resultSet.getString(13); // Fetch UserName
						outputXML.append(gen.writeValueOf("UserName", (!resultSet.wasNull())?temp.trim():null)); 

						temp = resultSet.getString(14); // Fetch GroupIndex
						outputXML.append(gen.writeValueOf("GroupIndex", (!resultSet.wasNull())?temp.trim():null)); 

						temp = resultSet.getString(15); // Fetch GroupName
						outputXML.append(gen.writeValueOf("GroupName", (!resultSet.wasNull())?temp.trim():null)); 

						temp = resultSet.getString(16); // Fetch RoleIndex
						outputXML.append(gen.writeValueOf("RoleIndex", (!resultSet.wasNull())?temp.trim():null)); 

						temp = resultSet.getString(17); // Fetch RoleName
						outputXML.append(gen.writeValueOf("RoleName", (!resultSet.wasNull())?temp.trim():null)); 

						outputXML.append("</UserGroupRoleInfo>");

						outputXML.append("</Request>\n");
					}
				}
				outputXML.append("</RequestList>\n");
			}
			outputXML.append(gen.closeOutputFile("NGOGetRequests"));
			recordObject = null;
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1003; // SQLException
			// A vendor code of 0 means the driver gave no code of its own, so the message is built
			// from the SQLState through JTSSQLError, with the state appended.
			if (e.getErrorCode() == 0)
			{
					desc = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
			}
			else
			{
				desc = e.getMessage();	
			}
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1012; // NumberFormatException
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1001;
			desc = "Invalid license information";
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1000; //Exception 
			desc = e.toString();
		}
		catch (Error e){
			DatabaseTransactionServer.errorlog.debug("",e);
			error=-1000;
			desc=e.toString();
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the error code already recorded.
			try
			{
				if (resultSet != null)
					resultSet.close();	
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{}			
			if (error != 0)
			{
                // Throwing here happens after closing and takes the place of the return below, so
                // callers never receive partial XML.
                throw new JTSException(error,desc);
			}
		}
		// This line is reached only when error is 0, which means the try block finished and
		// outputXML was built.
		return outputXML.toString();
	}
}
