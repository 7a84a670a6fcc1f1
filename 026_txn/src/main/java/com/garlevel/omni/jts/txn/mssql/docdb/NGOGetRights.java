/*
 * Runs PRTGetUserRights for one object, identified by a type character and an index, and writes an
 * NGOGetRights reply. The first result set supplies the status. When that status is not negative,
 * the next two sets list user rights and then group rights, both written as UserGroupACL entries
 * that differ only in UserGroupType, U or G. A negative status adds an Error element instead.
 * Caught failures are rethrown as JTSException from the finally block.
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
Gets the user and group rights on an object through PRTGetUserRights.

i/p : UserDBId, ObjectType, ObjectIndex
o/p : Status, UserGroupACLs
*/

public class NGOGetRights extends NGOServerInterface
{ 
	public  String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException 
	{
		CallableStatement stmt = null;
		ResultSet objResultSet = null;
		String	strServerError = null;
		StringBuffer	strBuff = null;
		int	nStatus = 0,
			nObjectIndex = 0;
		int nDBStatus = 0;

		//variables to store input parameters
		char cObjectType = ' ';
		int nUserDBId = 0;

		try
		{
			nUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
		
			// fetch object type
			cObjectType = objParser.getValueOf("ObjectType").charAt(0);
			// fetch object index
			nObjectIndex = Integer.parseInt(objParser.getValueOf("ObjectIndex"));

			// Function call PRTGetUserRights
			stmt = con.prepareCall("exec PRTGetUserRights ?,?,?,?");

			// set user db id
			stmt.setInt(1, nUserDBId);
			
			// set host name of server
			stmt.setString(2, DatabaseTransactionServer.hostName);
			
			// set object type (C:cabinet,etc.)
			if(cObjectType != 0)	stmt.setString(3, String.valueOf(cObjectType));
			else stmt.setNull(3,Types.CHAR);

			// set object index
			if(nObjectIndex >= 0) stmt.setInt(4, nObjectIndex);
			else stmt.setNull(4,Types.INTEGER);

			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout((objParser.getValueOf("CabinetName"))));

			stmt.execute();

			//Create XML List
        	strBuff = new StringBuffer(500);

	   		strBuff.append(objGen.createOutputFile("NGOGetRights"));	

			//fetch out Status
			objResultSet = stmt.getResultSet();
			// Status is written once for each row of the first set, so several rows would give
			// several Status elements, with nDBStatus keeping the last. If the set is missing,
			// Status is left out and nDBStatus stays 0.
			if(objResultSet != null) 
				while (objResultSet.next())
				{
					nDBStatus = objResultSet.getInt(1);
					strBuff.append(objGen.writeValueOf("Status", String.valueOf(nDBStatus)));
				}
	
			// Zero and positive statuses both produce the UserGroupACLs wrapper, which stays empty
			// if no rights rows come back.
			if(nDBStatus >= 0)
			{
				strBuff.append("<UserGroupACLs>\n");
				// fetch user rights
				if(stmt.getMoreResults())
				{
					objResultSet = stmt.getResultSet();

					while(objResultSet.next())
					{
						strBuff.append("<UserGroupACL>\n");

						String strName = objResultSet.getString(1);
 						strBuff.append(objGen.writeValueOf("UserGroupName", (strName==null)?null:strName.trim()));

						strBuff.append(objGen.writeValueOf("UserGroupIndex", String.valueOf(objResultSet.getInt(2))));

						// The type is not read from the row; it is fixed by which result set is
						// being read, U here and G in the next loop.
						strBuff.append(objGen.writeValueOf("UserGroupType", "U"));

						String strRights = objResultSet.getString(3);
						strBuff.append(objGen.writeValueOf("Rights",(strRights==null)?null:strRights.trim()));

						strBuff.append("</UserGroupACL>\n");
					}
				}
	
				// fetch group rights
				if(stmt.getMoreResults())
				{
					objResultSet = stmt.getResultSet();

					while(objResultSet.next())
					{
						strBuff.append("<UserGroupACL>\n");

						String strName = objResultSet.getString(1);
						strBuff.append(objGen.writeValueOf("UserGroupName",(strName==null)?null:strName.trim()));

						strBuff.append(objGen.writeValueOf("UserGroupIndex", String.valueOf(objResultSet.getInt(2))));

						strBuff.append(objGen.writeValueOf("UserGroupType", "G"));

						String strRights = objResultSet.getString(3);
						strBuff.append(objGen.writeValueOf("Rights",(strRights==null)?null:strRights.trim()));

						strBuff.append("</UserGroupACL>\n");
					}
				}
				strBuff.append("</UserGroupACLs>\n");
			}
			if(nDBStatus < 0)
				strBuff.append(objGen.writeValueOf("Error", JTSDBError.getMessage(nDBStatus,con,nUserDBId)));
			strBuff.append(objGen.closeOutputFile("NGOGetRights"));
			
			stmt.close();
			stmt = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1003;
			// A built message is produced only for a code-0 error whose SQL state is 08S01. Other
			// code-0 errors keep a null message in the thrown exception.
			if(e.getErrorCode() == 0) 
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					strServerError = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
			}
			else
			{
				strServerError = e.getMessage();
			}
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
			nStatus = -1000;
			strServerError = e.toString();
		}
		finally
		{	
			try{if(stmt!=null){stmt.close();stmt=null;}}catch(Exception e){}
			
			if(nStatus!=0) throw new JTSException(nStatus, strServerError) ;
		}

		return strBuff.toString();
    }
}
