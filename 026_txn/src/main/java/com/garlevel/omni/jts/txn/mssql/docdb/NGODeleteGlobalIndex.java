/*
 * Deletes a global index by calling PRTDeleteGlobalIndex with the user, the host name and the
 * index id, then writes the status as XML. The status is the first column of the last row in the
 * first result set, and it stays -1 when there are no rows. A negative status adds an Error
 * element, and each failure is rethrown as a JTSException after the statement is closed.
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

public class NGODeleteGlobalIndex	extends NGOServerInterface
{
	public NGODeleteGlobalIndex()
	{
	}
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator) throws JTSException 
	{
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int returnCode = 0;
		String errorMsg = null;
		
		try
		{
			int userDBId = 0, indexId = 0, returnValue = -1;
			userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			indexId = Integer.parseInt(objParser.getValueOf("IndexId"));
		
			cstmt = con.prepareCall("exec PRTDeleteGlobalIndex ?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// An index id of zero or below is bound as SQL NULL.
			if (indexId > 0)
				cstmt.setInt(3, indexId);
			else
				cstmt.setNull(3, Types.INTEGER);
		
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			cstmt.execute();
		
			ResultSet objResultSet = cstmt.getResultSet();
			if (objResultSet != null)
			{
				// Each row overwrites returnValue, so the last row decides the status.
				while (objResultSet.next())
					returnValue = objResultSet.getInt(1);
			}			
						
			outputXML = new StringBuffer(500);
			outputXML.append(objGenerator.createOutputFile("NGODeleteGlobalIndex"));
			outputXML.append(objGenerator.writeValueOf("Status", String.valueOf(returnValue)));
			// Only a negative status gets an Error message, which is looked up through JTSDBError
			// for that code.
			if (returnValue < 0)
				outputXML.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDBId)));
			outputXML.append(objGenerator.closeOutputFile("NGODeleteGlobalIndex"));
			cstmt.close();
			cstmt = null;
		}
		catch(SQLException sqe) 
		{
			DatabaseTransactionServer.errorlog.debug("", sqe);
			returnCode = -1003;
			if (sqe.getErrorCode()==0)	
			{
				// With vendor code 0, a message is set only when the SQL state is 08S01 (compared
				// case-insensitively). For any other state, errorMsg stays null and the exception
				// carries only the -1003 code.
				if (sqe.getSQLState().equalsIgnoreCase("08S01"))					
					errorMsg = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
			}
			else
				errorMsg = sqe.getMessage();
		}
		catch(NumberFormatException nfe) 
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			returnCode = -1012;
		}	 
		catch(NullPointerException npe) 
		{ 	
			DatabaseTransactionServer.errorlog.debug("", npe);
			returnCode = -1001;
		}
		catch(Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode = -1000;
			errorMsg = e.toString();
		}
		catch(Error le) 
		{ 
			// Unlike the other handlers, this one writes nothing to the error log.
			returnCode = -1000;
			errorMsg = le.toString();
		}
		finally 
		{
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ignore) {}
		
			// The throw happens in finally, after the statement is closed, and replaces the return
			// whenever a handler set a code.
			if (returnCode != 0)
			{
				throw new JTSException(returnCode, errorMsg);
			}
		}
		return outputXML.toString();
	}
}
