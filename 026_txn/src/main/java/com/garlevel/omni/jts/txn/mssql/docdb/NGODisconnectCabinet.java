/*
 * Runs the PRTDisconnectCabinet stored procedure for this host and a user database id, and returns
 * the integer it yields as the Status of an XML reply. A negative value also gets an Error
 * element. The value is read from the first column of the returned result set rather than from an
 * output parameter, and failures become JTSException codes once the statement is closed.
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

public class NGODisconnectCabinet extends NGOServerInterface
{
	public String execute(Connection sqlConn, XMLParser sigmaParser, XMLGenerator sigmaGenerator) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement stmt = null;
		int error = 0;
		String desc = null;
		int outParamValue = 0;
		ResultSet rs = null;
		try
		{
			int userDBId = Integer.parseInt(sigmaParser.getValueOf("UserDBId"));
			// The host name is bound first and the user database id second, the reverse of the
			// order used for PRTDetachDDI.
			stmt = sqlConn.prepareCall("exec PRTDisconnectCabinet ?,?");
			stmt.setString(1, DatabaseTransactionServer.hostName);
			stmt.setInt(2, userDBId);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sigmaParser.getValueOf("CabinetName")));
			stmt.execute();
			rs = stmt.getResultSet();
			// If there is no result set or no rows, Status stays 0. If there are several rows, the
			// first column of the last row wins.
			if (rs != null)
			{
				while (rs.next())
				{
					outParamValue = rs.getInt(1);
				}
			}
			outputBuffer = new StringBuffer();
			outputBuffer.append(sigmaGenerator.createOutputFile("NGODisconnectCabinet"));
			outputBuffer.append(sigmaGenerator.writeValueOf("Status", String.valueOf(outParamValue)));
			if (outParamValue < 0)
				outputBuffer.append(sigmaGenerator.writeValueOf("Error", JTSDBError.getMessage(outParamValue, sqlConn,
						userDBId)));
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			outputBuffer.append(sigmaGenerator.closeOutputFile("NGODisconnectCabinet"));
		}
		catch (SQLException sqlExp)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlExp);
			error = -1003;
			// With no vendor error code, the description is built from the SQLSTATE through
			// JTSSQLError; otherwise the driver's message is used.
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
			// A missing or non-numeric UserDBId gives code -1012 with no description.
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
			// On any error the statement is closed first and then a JTSException carries the code
			// and description; otherwise the built XML is returned.
			if (error != 0)
				throw new JTSException(error, desc);
		}
		return outputBuffer.toString();
	}
}
