/*
 * Answers a query for the users tied to a group, role or group role. Request values are bound as
 * parameters of PRTGetUsersForGroupAndRole, each empty one as a typed SQL NULL, and the call runs
 * with a query timeout looked up for the request's CabinetName. The first row of the first result
 * set holds the status and, when that status is 0, the group and role details. When the status is
 * not negative and DataAlsoFlag is Y, the next result set is read as a list of users with their
 * superior association. Failures become a JTSException with a numeric code.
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

public class  NGOGetUsersForGroupAndRole extends NGOServerInterface
{
        /**
         * Returns the XML reply; the buffer is created only after the procedure has run, so a
         * failure before that point leaves no reply and the method throws instead.
         */
        public String execute(Connection con, XMLParser objParser, XMLGenerator objGen)
		throws JTSException
	{
		StringBuffer strBuff = null;
		CallableStatement callableStmt = null;
		ResultSet resultSet = null;

		int nError = 0;
		String strErrorDesc = null;
		
		try
		{
			int nUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));

			String strGroupRoleFlag = null;
			String strDataAlsoFlag = null;
			
			String strGroupIndex = null;
			String strRoleIndex  = null;
			String strGroupRoleIndex = null;

			callableStmt = con.prepareCall("exec PRTGetUsersForGroupAndRole ?,?,?,?,?,?,?");
			callableStmt.setInt(1, nUserDBId);
			callableStmt.setString(2, DatabaseTransactionServer.hostName );
			strGroupRoleFlag = objParser.getValueOf("GroupRoleFlag");
			// Only an exactly empty flag becomes NULL; the test runs before trimming, so a value
			// made only of spaces is sent as an empty string.
			if (strGroupRoleFlag.equals(""))
				callableStmt.setNull(3,java.sql.Types.CHAR);
			else
				callableStmt.setString(3,strGroupRoleFlag.trim());
			//groupIndex
			strGroupIndex = objParser.getValueOf("GroupIndex");
			strGroupIndex = strGroupIndex.trim();
			// Index values are parsed only when not empty; non-numeric text, or a GroupIndex
			// outside the short range, throws NumberFormatException, reported as -1012.
			if (!(strGroupIndex.equals("")))
				callableStmt.setShort(4, Short.parseShort(strGroupIndex));
			else
				callableStmt.setNull(4,java.sql.Types.SMALLINT);
			//roleIndex
			strRoleIndex = objParser.getValueOf("RoleIndex");
			strRoleIndex = strRoleIndex.trim();				
			if (!(strRoleIndex.equals("")))
				callableStmt.setInt(5, Integer.parseInt(strRoleIndex));
			else
				callableStmt.setNull(5,java.sql.Types.INTEGER);							
			//groupRoleIndex
			strGroupRoleIndex = objParser.getValueOf("GroupRoleIndex");
			strGroupRoleIndex = strGroupRoleIndex.trim();
			if (!(strGroupRoleIndex.equals("")))
				callableStmt.setInt(6, Integer.parseInt(strGroupRoleIndex));
			else
				callableStmt.setNull(6,java.sql.Types.INTEGER);		
			//data also flag			
			strDataAlsoFlag = objParser.getValueOf("DataAlsoFlag").trim();
			// The flag is trimmed but not upper-cased; an empty flag is sent as NULL and later
			// simply fails the Y test.
			if (strDataAlsoFlag.equals(""))
				callableStmt.setNull(7,java.sql.Types.CHAR);
			else		
				callableStmt.setString(7,strDataAlsoFlag);

			// The timeout depends on the CabinetName in the request, and it must be set before
			// execute to take effect.
			callableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			callableStmt.execute();

			String strStatus = "";
			int nStatus = 0;
			resultSet = callableStmt.getResultSet();
			// Only the first row is read; with no result set or no row, nStatus stays 0.
			if (resultSet != null && resultSet.next())
				nStatus = resultSet.getInt(1);
			strBuff = new StringBuffer(500);
			strBuff.append(objGen.createOutputFile("NGOGetUsersForGroupAndRole"));
								
			strBuff.append(objGen.writeValueOf("Status", String.valueOf(nStatus)));					
			// Any non-zero status writes an Error tag, but a positive status still reaches the
			// user list below, because that test is nStatus >= 0.
			if (nStatus != 0)
				strBuff.append(objGen.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, nUserDBId)));	
			else
			{
				//groupIndex
				String groupIndex = resultSet.getString(2);
				System.out.println("GroupIndex :" + groupIndex+":");
				// Columns 2 to 5 of the status row carry group index, group name, role index and
				// role name; each value is also printed to standard output.
				strBuff.append(objGen.writeValueOf("GroupIndex", (resultSet.wasNull() ? null : groupIndex.trim())));
				//groupName
				String groupName = resultSet.getString(3);
				System.out.println("GroupName :" + groupName+":");				
				strBuff.append(objGen.writeValueOf("GroupName", (resultSet.wasNull() ? null : groupName.trim())));
				//roleIndex
				String roleIndex = resultSet.getString(4);
				System.out.println("RoleIndex :" + roleIndex+":");								
				strBuff.append(objGen.writeValueOf("RoleIndex", (resultSet.wasNull() ? null : roleIndex.trim())));
				//roleName
				String roleName = resultSet.getString(5);
				System.out.println("RoleName :" + roleName+":");								
				strBuff.append(objGen.writeValueOf("RoleName", (resultSet.wasNull() ? null : roleName.trim())));
			}
			if (nStatus >= 0)
			{
				// The flag is tested first, so getMoreResults runs only for Y; otherwise the
				// remaining results are left unread.
				if(strDataAlsoFlag.equalsIgnoreCase("Y") && callableStmt.getMoreResults())
				{
					resultSet = callableStmt.getResultSet();
					strBuff.append("<Users>\n");
					while (resultSet.next())
					{
						strBuff.append("<User>\n");
						String userName = resultSet.getString(1);
						System.out.println("UserName :"+userName+":");				
						strBuff.append(objGen.writeValueOf("UserName",(resultSet.wasNull()?null:userName.trim())));

						// getShort returns 0 for SQL NULL, so a NULL user index is written as "0".
						String userIndex = String.valueOf(resultSet.getShort(2));
						strBuff.append(objGen.writeValueOf("UserIndex", userIndex));

						//superiorFlag
						String strSuperiorFlag = resultSet.getString(3);
						if (!resultSet.wasNull())
						{
							// SuperiorFlag is written untrimmed while the G test below trims it;
							// when the flag is NULL, no superior tags are written.
							strBuff.append(objGen.writeValueOf("SuperiorFlag", new StringBuffer().append("").append(strSuperiorFlag).toString()));
							// "G" rows carry SuperiorIndex in column 4 and GroupRoleIndex in
							// column 5; any other flag gives only column 4.
							if (strSuperiorFlag.trim().equalsIgnoreCase("G"))	//Complete Group Association
							{
								//superior index
								String superiorIndex = resultSet.getString(4);
								strBuff.append(objGen.writeValueOf("SuperiorIndex", (resultSet.wasNull() ? null : superiorIndex.trim())));
								//group role index
								String groupRoleIndex = resultSet.getString(5);
								strBuff.append(objGen.writeValueOf("GroupRoleIndex", (resultSet.wasNull() ? null : groupRoleIndex.trim())));
							}
							else
							{
								//superior index
								String superiorIndex = resultSet.getString(4);
								strBuff.append(objGen.writeValueOf("SuperiorIndex", (resultSet.wasNull() ? null : superiorIndex.trim())));								
							}
						}
						strBuff.append("</User>\n");
					}
					strBuff.append("</Users>\n");
				}
			}
			strBuff.append(objGen.closeOutputFile("NGOGetUsersForGroupAndRole"));
			// Closed here on success; the finally block then sees null and skips a second close.
			callableStmt.close();
			callableStmt = null;
		}
		catch (SQLException conerr)
		{
			DatabaseTransactionServer.errorlog.debug("",conerr);
			// Every SQLException maps to -1003, and only the description differs.
			nError = -1003;
			if (conerr.getErrorCode() == 0)
			{				
				// With error code 0, SQL state 08S01 gets a built description; any other state
				// keeps the driver's.
				if ("08S01".equalsIgnoreCase(conerr.getSQLState()))
					strErrorDesc = new StringBuffer().append(new JTSSQLError(conerr.getSQLState()).getMessage()).append("(SQL State : ").append(conerr.getSQLState()).append(")").toString();
				else
					strErrorDesc = conerr.getMessage();
			}
			else				
				strErrorDesc = conerr.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1012; // NumberFormatException
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1000;
			strErrorDesc = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1000;
			strErrorDesc = e.toString();
		}
		finally
		{
			try 
			{
				if (callableStmt != null)
				{
					callableStmt.close();
					callableStmt = null;
				}
			} catch (Exception e) {}
				
			// For -1012 and -1001 the thrown description is null, since strErrorDesc starts as
			// null and those handlers never set it.
			if (nError != 0)
				throw new JTSException(nError, strErrorDesc);			
			else
				return strBuff.toString();
			
		}
	}
}
