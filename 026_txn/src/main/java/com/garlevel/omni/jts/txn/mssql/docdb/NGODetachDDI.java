/*
 * Runs the PRTDetachDDI stored procedure with a user database id, this server's host name and an
 * optional object type and index, and returns its integer output parameter as the Status of an XML
 * reply. When that status is negative, an Error element with the message for that code is added.
 * Any failure becomes a JTSException with a numeric code, raised only after the statement is
 * closed.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODetachDDI extends NGOServerInterface
{
	public String execute(Connection sqlConn, XMLParser sigmaParser, XMLGenerator sigmaGenerator) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement stmt = null;
		int error = 0;
		String desc = null;
		int outParamValue = 0;
		try
		{
			int userDBId = Integer.parseInt(sigmaParser.getValueOf("UserDBId"));
			// Only the first character of ObjectType is used. An empty value makes charAt throw,
			// which falls into the general Exception branch with code -1000.
			char objectType = sigmaParser.getValueOf("ObjectType").charAt(0);
			int objectIndex = Integer.parseInt(sigmaParser.getValueOf("ObjectIndex"));
			stmt = sqlConn.prepareCall("exec PRTDetachDDI ?,?,?,?,?,?,?,?");
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// The type is sent as the character followed by one space, so "D" is bound as "D ".
			if (objectType != 0)
				stmt.setString(3, String.valueOf(objectType) + " ");
			else
				stmt.setNull(3, Types.CHAR);
			// A zero or negative index is bound as SQL NULL rather than as a number.
			if (objectIndex > 0)
				stmt.setInt(4, objectIndex);
			else
				stmt.setNull(4, Types.INTEGER);
			// Parameters five to seven are always NULL here, and only parameter eight carries a
			// value back.
			stmt.setNull(5, Types.INTEGER);
			stmt.setNull(6, Types.CHAR);
			stmt.setNull(7, Types.CHAR);
			stmt.registerOutParameter(8, Types.INTEGER);
			// The timeout comes from server settings, looked up by the request's CabinetName.
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sigmaParser.getValueOf("CabinetName")));
			stmt.execute();

			outParamValue = stmt.getInt(8);

			outputBuffer = new StringBuffer(100);
			outputBuffer.append(sigmaGenerator.createOutputFile("NGODetachDDI"));
			outputBuffer.append(sigmaGenerator.writeValueOf("Status", String.valueOf(outParamValue)));
			// The message for a negative status is looked up using this connection and the same
			// user database id.
			if (outParamValue < 0)
				outputBuffer.append(sigmaGenerator.writeValueOf("Error", JTSDBError.getMessage(outParamValue, sqlConn,
						userDBId)));
			outputBuffer.append(sigmaGenerator.closeOutputFile("NGODetachDDI"));
		}
		catch (SQLException sqlExp)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlExp);
			error = -1003;
			// With no vendor error code, the description is built from the SQLSTATE through
			// JTSSQLError; otherwise the driver's own message is used.
			if (sqlExp.getErrorCode() == 0)
			{
				JTSSQLError sqlError = new JTSSQLError(sqlExp.getSQLState());
				desc = sqlError.getMessage() + "(SQL State : " + sqlExp.getSQLState() + ")";
			}
			else
				desc = sqlExp.getMessage();
		}
		catch (NumberFormatException numExp)
		{
			DatabaseTransactionServer.errorlog.debug("", numExp);
			error = -1012;
		}
		catch (NullPointerException npExp)
		{
			DatabaseTransactionServer.errorlog.debug("", npExp);
			error = -1001;
		}
		catch (Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("", exp);
			error = -1000;
			desc = exp.toString();
		}
		catch (Error err)
		{
			DatabaseTransactionServer.errorlog.debug("", err);
			error = -1000;
			desc = err.toString();
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{

			}
			// The exception is thrown only after the statement is closed, so the return below runs
			// only when every step succeeded and the buffer was filled.
			if (error != 0)
				throw new JTSException(error, desc);
		}
		return outputBuffer.toString();
	}
}
