/*
 * Reads one role, and optionally its group and user assignments, through the PRTGetRole stored
 * procedure and renders an NGOGetRole response. execute binds the optional role id and a data
 * flag, runs the call, and reads the status in position 5. Role fields come from the first row of
 * cursor 7. When the flag is Y, each row of cursor 8 becomes a Role element inside RoleInfo and is
 * counted into NoOfRecordsFetched. Failures are logged and rethrown as JTSException with a code
 * per failure class once the statement is closed.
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

public class NGOGetRole extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int error = 0;//success
		String desc = null;
		Object objectCursor = null;
		try
		{	
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String roleIdStr = parser.getValueOf("RoleId");
			// An empty RoleId becomes -1, which is then bound as NULL. An explicit "-1" in the
			// request is treated the same way.
			int roleId = (roleIdStr.equals(""))?-1:Integer.parseInt(roleIdStr);
			stmt = con.prepareCall("{call PRTGetRole(?,?,?,?,?,?,?,?)}");
			stmt.setInt(1, userDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);
			if (roleId != -1)
			{
				stmt.setInt(3, roleId);
			}
			else
			{
				stmt.setNull(3,Types.INTEGER);
			}
			// The flag is trimmed and uppercased, so " y " becomes "Y", and an empty value becomes
			// "N".
			String dataAlsoReqd = parser.getValueOf("DataAlsoFlag").trim().toUpperCase();
			dataAlsoReqd = (dataAlsoReqd.equals(""))?"N":dataAlsoReqd;
			stmt.setString(4, dataAlsoReqd);
			stmt.registerOutParameter(5,Types.INTEGER);
			stmt.registerOutParameter(6,Types.INTEGER);
			stmt.registerOutParameter(7,OracleTypes.CURSOR);
			stmt.registerOutParameter(8,OracleTypes.CURSOR);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();
			ResultSet resultSet = null;
			String columnValue = null;
			int status = stmt.getInt(5);
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("NGOGetRole"));
			outputXML.append(gen.writeValueOf("Status",String.valueOf(status)));
			// Any non-zero status writes an Error element. A positive status also goes on to the
			// data block below, so the response can hold both.
			if (status != 0)
			{
				desc = JTSDBError.getMessage(status,con,userDBId);     
				outputXML.append(gen.writeValueOf("Error",desc));
				desc = null;
			}
			if (status >= 0)
			{			
				int recordCount = 0;
				resultSet = (ResultSet) stmt.getObject(7);
				if (resultSet != null)
				{
					// Only the first row of cursor 7 is read; any further rows are ignored.
					if (resultSet.next())
					{
						columnValue = resultSet.getString(1);
						outputXML.append(gen.writeValueOf("RoleId", (!resultSet.wasNull())?columnValue.trim():null));
						columnValue = resultSet.getString(2);
						outputXML.append(gen.writeValueOf("RoleName", (!resultSet.wasNull())?columnValue.trim():null));
						columnValue = resultSet.getString(3);
						outputXML.append(gen.writeValueOf("RoleDescription", (!resultSet.wasNull())?columnValue.trim():null));
						columnValue = resultSet.getString(4);
						outputXML.append(gen.writeValueOf("ManyUserFlag", (!resultSet.wasNull())?columnValue.trim():null));
					}
				}
				// Any flag other than "Y" skips cursor 8, and NoOfRecordsFetched is then written
				// as 0.
				if (dataAlsoReqd.equals("Y"))
				{
					resultSet = (ResultSet) stmt.getObject(8);
					if (resultSet != null)
					{				
						outputXML.append("<RoleInfo>\n");
						while (resultSet.next())																	
						{
							recordCount++;
							outputXML.append("<Role>\n");				
							columnValue = resultSet.getString(1);
							outputXML.append(gen.writeValueOf("GroupIndex", (!resultSet.wasNull())?columnValue.trim():null));
							columnValue = resultSet.getString(2);
							outputXML.append(gen.writeValueOf("GroupName", (!resultSet.wasNull())?columnValue.trim():null));
							columnValue = resultSet.getString(3);
							outputXML.append(gen.writeValueOf("UserIndex", (!resultSet.wasNull())?columnValue.trim():null));
							columnValue = resultSet.getString(4);
							outputXML.append(gen.writeValueOf("UserName", (!resultSet.wasNull())?columnValue.trim():null));
							columnValue = resultSet.getString(5);
							outputXML.append(gen.writeValueOf("GroupRoleId", (!resultSet.wasNull())?columnValue.trim():null));
							columnValue = resultSet.getString(6);
							outputXML.append(gen.writeValueOf("RoleId", (!resultSet.wasNull())?columnValue.trim():null));
							outputXML.append("</Role>\n");

						}
						outputXML.append("</RoleInfo>\n");
					}
				}
				// The count covers only the rows from cursor 8, not the role row itself.
				outputXML.append(gen.writeValueOf("NoOfRecordsFetched", String.valueOf(recordCount)));
			}
			// resultSet holds the last cursor assigned on this path: cursor 8 when the flag was
			// "Y", otherwise cursor 7.
			if (resultSet != null)
			{
				resultSet.close();
				resultSet = null;
			}
			outputXML.append(gen.closeOutputFile("NGOGetRole"));
			objectCursor = null;
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1003; // SQLException
			// A vendor code of 0 means no driver code was given, so the description is built from
			// the SQLState instead.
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
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1012; // NumberFormatException
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1001; // Null Pointer Exception
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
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
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{}
			// Throwing after the close takes the place of the return below, so callers get either
			// a complete response or an exception.
			if (error != 0)
			{
				throw new JTSException(error,desc);
			}
		}
		return outputXML.toString();
	}
}
