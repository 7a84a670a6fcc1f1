/*
 * Drops a user table through PRTDropUserTable, passing the user DB id, the server host name, the
 * table name and a one-letter data flag. The procedure's status is returned in an NGODropUserTable
 * XML reply. Input parsing and flag defaults happen before the statement is prepared. Any failure
 * is mapped to a numeric code and rethrown as a JTSException after the statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODropUserTable extends NGOServerInterface
{
	/** This function drops the specified user table
	@param con Connection object that connects to docdb
	@param xmlInput XMLParser Object
	@exception: com.garlevel.omni.jts.excp.JTSException
	@return: XML string
	*/
	public String execute(Connection con,XMLParser xmlInput,XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer xmlDataStr = null;
		CallableStatement callStmt = null;
		int mainCode = 0;
		String subCode = null;

		try
		{
			int userDBId = Integer.parseInt(xmlInput.getValueOf("UserDBId"));
			String tableName = xmlInput.getValueOf("TableName");
			String dataAlso = xmlInput.getValueOf("DataAlsoFlag");
	
			// DataAlsoFlag defaults to 'N' when it is empty; otherwise only its first character is
			// sent, so "Yes" is passed as 'Y'.
			char ch = 'N';			
			if (dataAlso.equals("") == false)
				ch = dataAlso.charAt(0);			
			
			callStmt = con.prepareCall("{call PRTDropUserTable(?,?,?,?,?)}");
			callStmt.setInt(1, userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
	
			// An empty table name is sent as SQL NULL of type CHAR, leaving it to the procedure to
			// handle a missing name.
			if (tableName.equals("") == false)
				callStmt.setString(3, tableName);
			else
				callStmt.setNull(3, Types.CHAR);
			callStmt.setString(4, String.valueOf(ch));
			callStmt.registerOutParameter(5, Types.INTEGER);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlInput.getValueOf("CabinetName")));
			callStmt.execute();
			// Parameter 5 holds the status and is readable only after execute().
			int retVal = callStmt.getInt(5);
	
			xmlDataStr = new StringBuffer(100);
			xmlDataStr.append(xmlGen.createOutputFile("NGODropUserTable"));
			xmlDataStr.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// For a negative status, the error text is resolved by JTSDBError over the same
			// connection for this user.
			if (retVal < 0)
				xmlDataStr.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(retVal, con,userDBId)));
			xmlDataStr.append(xmlGen.closeOutputFile("NGODropUserTable"));
		}
		catch(SQLException e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			if (e.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
				subCode = sqlErr.getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				subCode = e.getMessage();
		}
		catch(NumberFormatException e) 
		{
			// A non-numeric UserDBId lands here as -1012 with no subcode, before the generic
			// Exception handler can take it.
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		}
		catch(NullPointerException e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		}
		catch(Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		catch(Error e) 
		{
			// Errors are mapped to -1000 with their text, the same as unexpected exceptions.
			mainCode = -1000;
			subCode = e.toString();
		}
		finally
		{
			try
			{
				if (callStmt != null) callStmt.close();
			}
			catch (Exception e) {}

			// The statement is closed first, so throwing here leaves no open statement behind.
			if (mainCode != 0)
				throw new JTSException (mainCode, subCode);
		}
		return xmlDataStr.toString();
	}	
}
