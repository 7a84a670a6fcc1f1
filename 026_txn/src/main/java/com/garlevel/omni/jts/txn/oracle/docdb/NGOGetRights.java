/*
 * Fetches the access rights on one object through the PRTGetUserRights stored procedure and
 * renders them as an NGOGetRights response. execute binds the user, host, object type and object
 * index, runs the call, and reads the status in position 5. For a status of zero or more, user
 * rows from cursor 6 and then group rows from cursor 7 are written into one UserGroupACLs list,
 * tagged U and G. A negative status writes an Error element instead. Caught exceptions are
 * rethrown as JTSException with a code per failure class after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOGetRights extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		int error = 0;//success
		String desc = null;
		Object record = null;
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		
		try
		{
			// The call is prepared before the request values are parsed, so a bad UserDBId or
			// ObjectIndex still leaves a statement for the finally block to close.
			stmt = con.prepareCall("{call PRTGetUserRights(?,?,?,?,?,?,?)}");
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			stmt.setInt(1, userDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);
			String objectType = parser.getValueOf("ObjectType");
			// An empty object type is bound as SQL NULL.
			if (objectType.equals(""))
			{
				stmt.setNull(3, Types.CHAR);
			}
			else
			{
				stmt.setString(3,objectType);
			}
			// ObjectIndex is required: an empty value throws NumberFormatException, and the
			// request fails with -1012.
			int objectIndex = Integer.parseInt(parser.getValueOf("ObjectIndex"));
			stmt.setInt(4, objectIndex);
			stmt.registerOutParameter(5,Types.INTEGER);
			stmt.registerOutParameter(6,OracleTypes.CURSOR);
			stmt.registerOutParameter(7,OracleTypes.CURSOR);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();
			int status = stmt.getInt(5);
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("NGOGetRights"));
			outputXML.append(gen.writeValueOf("Status", String.valueOf(status)));
			// Zero and positive statuses both count as success here; only a negative one produces
			// an Error element.
			if (status >= 0)
			{
				ResultSet userAssocInfo = (ResultSet)stmt.getObject(6);
				outputXML.append("<UserGroupACLs>\n");
				while (userAssocInfo.next())
				{
					outputXML.append("<UserGroupACL>\n");
					String s = userAssocInfo.getString(1);
					outputXML.append(gen.writeValueOf("UserGroupName", (!userAssocInfo.wasNull())?s.trim():null));
					// getInt returns 0 for a NULL index.
					outputXML.append(gen.writeValueOf("UserGroupIndex", String.valueOf(userAssocInfo.getInt(2))));
					// The type is not read from the row. It is fixed by which cursor is being
					// read: U here, and G for the second cursor.
					outputXML.append(gen.writeValueOf("UserGroupType", "U"));
					s = userAssocInfo.getString(3);
					outputXML.append(gen.writeValueOf("Rights", (!userAssocInfo.wasNull())?s.trim():null));
					outputXML.append("</UserGroupACL>\n");
				}
				if (userAssocInfo != null)
					userAssocInfo.close();
				// Both cursors feed the same UserGroupACLs element, with users first and then
				// groups.
				userAssocInfo = (ResultSet)stmt.getObject(7);
				while (userAssocInfo.next())
				{
					outputXML.append("<UserGroupACL>\n");
					String s = userAssocInfo.getString(1);
					outputXML.append(gen.writeValueOf("UserGroupName", (!userAssocInfo.wasNull())?s.trim():null));
					outputXML.append(gen.writeValueOf("UserGroupIndex", String.valueOf(userAssocInfo.getInt(2))));
					outputXML.append(gen.writeValueOf("UserGroupType", "G"));
					s = userAssocInfo.getString(3);
					outputXML.append(gen.writeValueOf("Rights", (!userAssocInfo.wasNull())?s.trim():null));
					outputXML.append("</UserGroupACL>\n");
				}
				if (userAssocInfo != null)
					userAssocInfo.close();
				outputXML.append("</UserGroupACLs>\n");
			}
			else
			{
				desc = JTSDBError.getMessage(status,con,userDBId);
				outputXML.append(gen.writeValueOf("Error",desc));
				desc = null;
			}
			outputXML.append(gen.closeOutputFile("NGOGetRights"));
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1003; // SQLException
			// Here the driver message is used as is, even when the vendor code is 0.
			desc = e.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			// No description is set, so the JTSException carries only code -1012; the same holds
			// for -1001 below.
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
				}
			}
			catch (Exception e)
			{}
			if (error != 0)
			{
				throw new JTSException(error,desc);
			}
		}
		return outputXML.toString();
	}
}
