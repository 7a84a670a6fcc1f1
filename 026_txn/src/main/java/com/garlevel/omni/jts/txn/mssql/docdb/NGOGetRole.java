/*
 * Runs PRTGetRole for one role and writes an NGOGetRole reply. The first result set gives the
 * status and, when DataAlsoFlag is Y, the number of associated rows. A zero status then leads to
 * the role's own row, and with the flag set, to up to that many group and user rows under
 * RoleInfo. Any non-zero status, positive or negative, adds an Error element in place of the role.
 * Caught failures become a JTSException thrown from the finally block.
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

/*
Fetches the role for the given role id through PRTGetRole; with DataAlsoFlag Y
also the groups and users associated with the role.

i/p					o/p
-----------------------------------------------------------------------------------------------
UserDBId,			Status,
RoleId,				RoleId, RoleName, RoleDescription, ManyUserFlag,
DataAlsoFlag		RoleInfo (GroupIndex, GroupName, UserIndex, UserName, GroupRoleId, RoleId),
					NoOfRecordsFetched
-----------------------------------------------------------------------------------------------
*/


public class NGOGetRole extends NGOServerInterface
{ 
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException 
	{
		String 		strServerError = null;
	
		StringBuffer	strBuff = null;
		CallableStatement stmt = null;
		ResultSet objResultSet = null;
		
		int	nStatus = 0;
		int nDBStatus = 0;
		int nUserDBId = 0;
			
        int nRoleId =0;
	
		String	strDataAlsoFlag = null;
		String strManyUserFlag = null;
	
		try
		{
			nUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			
			stmt = con.prepareCall("exec PRTGetRole ?,?,?,?");
			
			stmt.setInt(1, nUserDBId);
		
			stmt.setString(2, DatabaseTransactionServer.hostName);
			
			// Role ID
			nRoleId =  Integer.parseInt(objParser.getValueOf("RoleId").trim());
			if (nRoleId > 0) stmt.setInt(3,nRoleId);
			else stmt.setNull(3, Types.INTEGER);
			
			
			// DataAlsoFlag
			strDataAlsoFlag = objParser.getValueOf("DataAlsoFlag").trim().toUpperCase();
			if(strDataAlsoFlag.equals(""))	
				strDataAlsoFlag = "N";
			
			stmt.setString(4, strDataAlsoFlag);
			
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout((objParser.getValueOf("CabinetName"))));
			
			stmt.execute();

			objResultSet = stmt.getResultSet();

			nDBStatus = 0;
			
			int nNoOfRecordsFetched = 0;
			int nToGetRcrds= 0;
			
			if(objResultSet != null) 
			{
				while (objResultSet.next())
				{	nDBStatus = objResultSet.getInt(1);
					// The record count is read only for a zero status with the flag set. It is
					// copied into nToGetRcrds, which the row loop counts down, while
					// nNoOfRecordsFetched keeps the value the procedure reported.
					if(nDBStatus == 0 && strDataAlsoFlag.equalsIgnoreCase("Y"))
					{
						nNoOfRecordsFetched = objResultSet.getInt(2);
						nToGetRcrds = nNoOfRecordsFetched;
					}
				}
			}

			/* ------------------- Create XML Buffer ----------------------- */
			strBuff = new StringBuffer(500);
			strBuff.append( objGen.createOutputFile("NGOGetRole") );

			strBuff.append(objGen.writeValueOf("Status", String.valueOf(nDBStatus)));
			// Any non-zero status counts as an error here, including positive ones.
			if(nDBStatus != 0) 
				strBuff.append(objGen.writeValueOf("Error",JTSDBError.getMessage(nDBStatus, con, nUserDBId)));
			else
			{
				if(stmt.getMoreResults())
				{
					objResultSet = stmt.getResultSet();
					// Only the first row of the role set is read; any further rows are ignored.
					if(objResultSet.next()) 
					{						
						// fetch Role id
						String strRoleIndex = objResultSet.getString(1);
						strBuff.append(objGen.writeValueOf("RoleId",(strRoleIndex==null)?null:strRoleIndex.trim()));
						
						String strRoleName = objResultSet.getString(2);
						strBuff.append(objGen.writeValueOf("RoleName",(strRoleName==null)?null:strRoleName.trim()));
						String strRoleDescription = objResultSet.getString(3);
						strBuff.append(objGen.writeValueOf("RoleDescription",(strRoleDescription==null)?null:strRoleDescription.trim()));							
						strManyUserFlag = objResultSet.getString(4);
						strBuff.append(objGen.writeValueOf("ManyUserFlag",(strManyUserFlag==null)?null:strManyUserFlag.trim()));
						
						// if data also flag is Y
						if(strDataAlsoFlag.equalsIgnoreCase("Y"))
						{
							if(stmt.getMoreResults())
							{
								objResultSet = stmt.getResultSet();
								
								strBuff.append("<RoleInfo>");
								// The loop stops after the count from the first result set or when
								// rows run out, whichever comes first. With a count of 3 and 5
								// rows, 3 Role elements are written; with a count of 3 and 2 rows,
								// 2 are written.
								while(nToGetRcrds-->0)
								{
									if(objResultSet.next() == true) 
									{
										strBuff.append("<Role>");
										String strGroupIndex = objResultSet.getString(1);
										strBuff.append( objGen.writeValueOf("GroupIndex",(strGroupIndex==null)?null:strGroupIndex.trim()));						
																		
										String strGroupName = objResultSet.getString(2);
										strBuff.append( objGen.writeValueOf("GroupName",(strGroupName==null)?null:strGroupName.trim()));
										String strUserIndex = objResultSet.getString(3);
										strBuff.append( objGen.writeValueOf("UserIndex",(strUserIndex==null)?null:strUserIndex.trim()));
										String strUserName = objResultSet.getString(4);
										strBuff.append( objGen.writeValueOf("UserName",(strUserName==null)?null:strUserName.trim()));
										String strGroupRoleId = objResultSet.getString(5);
										strBuff.append( objGen.writeValueOf("GroupRoleId",(strGroupRoleId==null)?null:strGroupRoleId.trim()));
										String strRoleId = objResultSet.getString(6);
										strBuff.append( objGen.writeValueOf("RoleId",(strRoleId==null)?null:strRoleId.trim()));										
										strBuff.append("</Role>");
									}
									else break;	
								}
								strBuff.append("</RoleInfo>");
							}
						}	
					}
				}
				// now get no of records fetched
				strBuff.append(objGen.writeValueOf("NoOfRecordsFetched", String.valueOf( nNoOfRecordsFetched) ));
			}
			objResultSet.close();
			objResultSet = null;
			strBuff.append( objGen.closeOutputFile("NGOGetRole") );
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1003;
			// For driver error code 0, the message is built from the SQL state through
			// JTSSQLError; otherwise the driver message is used.
			if(e.getErrorCode() == 0)	strServerError = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();			
			else
				strServerError = e.getMessage();					
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1001;
		}	
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1000;
			strServerError = e.toString();
		}
		catch(Error e)
		{
			// Errors are logged here before being rethrown with code -1000.
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1000;
			strServerError = e.toString();
		}
		finally
		{
			try{if(stmt!=null)stmt.close();}catch(Exception e){}
			if(nStatus!=0) throw new JTSException(nStatus, strServerError) ;
		}
		
		return strBuff.toString();
	}
}
