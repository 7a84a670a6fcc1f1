/*
 * Detaches a DDI from an object by calling the stored procedure PRTDetachDDI with the user DB id,
 * the server host name, the object type and index, and a fixed 'Y' flag. The procedure's integer
 * status is wrapped in an NGODetachDDI XML reply, and a negative status adds an Error element. Any
 * exception is mapped to a numeric main code and rethrown as a JTSException from the finally
 * block, so the method either returns the reply or throws.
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

public class NGODetachDDI extends NGOServerInterface
{
	/** This function detaches the DDI associated with the specified object
	@param con Connection object that connects to docdb
	@param xmlInput XMLParser Object
	@exception com.garlevel.omni.jts.excp.JTSException
	@return XML string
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
			// Only the first character of ObjectType is used; an empty value makes charAt(0) throw
			// StringIndexOutOfBoundsException, which the generic Exception handler maps to -1000.
			char objType = xmlInput.getValueOf("ObjectType").charAt(0);
			int objId = Integer.parseInt(xmlInput.getValueOf("ObjectIndex"));

			callStmt = con.prepareCall("{call PRTDetachDDI(?,?,?,?,?,?)}");
			callStmt.setInt(1, userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			
			// Only a NUL character is sent as SQL NULL; any other type letter is passed as a
			// one-character string.
			if (objType != 0)
				callStmt.setString(3, String.valueOf(objType));
			else
				callStmt.setNull(3, Types.CHAR);

			// Zero or negative indexes are sent as SQL NULL, so the procedure receives no object
			// index rather than 0 or -1.
			if (objId > 0)
				callStmt.setInt(4, objId);
			else
				callStmt.setNull(4, Types.INTEGER);

			callStmt.setString(5, "Y");
			callStmt.registerOutParameter(6, Types.INTEGER);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlInput.getValueOf("CabinetName")));
			callStmt.execute();
			// Parameter 6 holds the procedure's status and is readable only after execute(); for
			// example, -5 yields Status -5 plus an Error text that JTSDBError resolves over the
			// same connection.
			int retVal = callStmt.getInt(6);
						
			xmlDataStr = new StringBuffer(100);
			xmlDataStr.append(xmlGen.createOutputFile("NGODetachDDI"));
			xmlDataStr.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));			
			if (retVal < 0)
				xmlDataStr.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(retVal, con,userDBId)));
			xmlDataStr.append(xmlGen.closeOutputFile("NGODetachDDI"));
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			// A vendor error code of 0 means the driver supplied none, so the subcode is built
			// from the JTSSQLError lookup of the SQLState; otherwise the driver's own message is
			// used.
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
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		finally
		{
			try
			{
				if (callStmt != null) callStmt.close();
			}
			catch (Exception e)	{}

			// A nonzero code means a handler ran and xmlDataStr may still be null, so throwing
			// here ensures the return below is reached only on success.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
		return xmlDataStr.toString();
	}
}
