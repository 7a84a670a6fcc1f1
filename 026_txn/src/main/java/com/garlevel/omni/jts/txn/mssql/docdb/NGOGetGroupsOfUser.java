/*
 * Runs the PRTGetGroupsOfUser stored procedure for one user index and lists the returned groups as
 * an XML reply. execute binds the user database id, the server host name and the user index, then
 * reads a status from the first result set. On a non-negative status it wraps each row of the
 * second result set in a Group element inside Groups; on a negative status it adds an Error
 * element from JTSDBError. A caught exception is mapped to a numeric code and rethrown as
 * JTSException from the finally block after the statement is closed.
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

public class NGOGetGroupsOfUser extends NGOServerInterface
{
	public NGOGetGroupsOfUser()
	{
		
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator generator)
	throws JTSException
	{
		StringBuffer outputXML = null;
		
		int mainCode = 0;
		String subCode = null;
		
		CallableStatement st1 = null;

		try
		{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// UserIndex has no blank default here; an empty value throws NumberFormatException and
			// ends in code -1012.
			short userIndex = Short.parseShort(parser.getValueOf("UserIndex"));
			
			st1 = con.prepareCall("exec PRTGetGroupsOfUser ?,?,?");
			st1.setInt(1, userDBId);
			st1.setString(2, DatabaseTransactionServer.hostName);
			// A user index of 0 or less is sent as SQL NULL.
			if (userIndex > 0) st1.setShort(3, userIndex);
			else st1.setNull(3, Types.SMALLINT);
			// The timeout comes from the cabinet named in the request.
			st1.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			st1.execute();
			
			String subcode = new String();
			int status = 0;
			ResultSet rs1 = st1.getResultSet();
			if (rs1 != null)
			{
				// If the status set has several rows, the last one's first column wins.
				while (rs1.next())
					status = rs1.getInt(1);
			}
			
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetGroupsOfUser"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
			
			if (status >= 0)
			{
				// Group rows are read only after a non-negative status; getMoreResults closes the
				// status set by JDBC default.
				if (st1.getMoreResults())
				{
					rs1 = st1.getResultSet();
					String exceptionVal = null;
					outputXML.append("<Groups>\n");
					while (rs1.next())
					{
						// Columns are read by position, 1 to 11, in the same order as the list
						// call's group rows.
						int fieldNo = 0;

						outputXML.append("<Group>\n");
						outputXML.append(generator.writeValueOf("GroupIndex", String.valueOf(rs1.getShort(++fieldNo))));
						outputXML.append(generator.writeValueOf("MainGroupIndex", String.valueOf(rs1.getShort(++fieldNo))));
						exceptionVal = rs1.getString(++fieldNo);
						// wasNull is checked right after each getString because it only describes
						// the column read last.
						outputXML.append(generator.writeValueOf("GroupName", rs1.wasNull()?null:exceptionVal.trim()));	
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("CreationDateTime", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("ExpiryDateTime", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("Privileges", rs1.wasNull()?null:exceptionVal.trim()));
						// OwnerIndex is read as a short, so a NULL column comes out as 0 rather
						// than as null.
						outputXML.append(generator.writeValueOf("OwnerIndex", String.valueOf(rs1.getShort(++fieldNo))));
						exceptionVal = rs1.getString(++fieldNo);
						// Only the first character of GroupType is kept, and a NULL column is
						// written as the '\0' character.
						outputXML.append(generator.writeValueOf("GroupType", String.valueOf(rs1.wasNull()?'\0':exceptionVal.charAt(0))));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("Comment", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("OwnerName", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("ParentGroupIndex", rs1.wasNull()?null:exceptionVal.trim()));
						
						outputXML.append("</Group>\n");
					}
					outputXML.append("</Groups>\n");
				}
			}
			
			// The Error element is added after the group section, which is empty for a negative
			// status.
			if (status < 0) outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			outputXML.append(generator.closeOutputFile("NGOGetGroupsOfUser"));
			
			// Closes the statement on success; the finally block repeats the close and ignores
			// failures.
			st1.close();
			st1 = null;
		}
		catch (SQLException sqlEx)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlEx);			
			mainCode = -1003;
			// With error code 0 and SQLState 08S01, subCode is built from JTSSQLError plus the
			// state. A non-zero code uses the driver's message.
			if(sqlEx.getErrorCode()==0){
			if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))			
				subCode = ( new JTSSQLError(sqlEx.getSQLState()).getMessage() )+"(SQL State : "+sqlEx.getSQLState()+")";
			}
			else 
				subCode = sqlEx.getMessage();	
		}
		catch (NumberFormatException nfEx)
		{
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			// Parse failures report -1012 with no subCode.
			mainCode = -1012;
		}
		catch (NullPointerException nullEx)
		{
			DatabaseTransactionServer.errorlog.debug("", nullEx);
			mainCode = -1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			mainCode = -1000;
			subCode = ex.toString();
		}
		catch (Error er)
		{
			mainCode = -1000;
			subCode = er.toString();
		}	
		finally
		{
			try
			{
				if (st1 != null) st1.close();
			}
			catch (Exception e) {}
	
			// A non-zero code always ends the call with JTSException, so the return only runs
			// after a full reply.
			if (mainCode != 0) throw new JTSException(mainCode, subCode);
		}
			
		return outputXML.toString();
	}
}
