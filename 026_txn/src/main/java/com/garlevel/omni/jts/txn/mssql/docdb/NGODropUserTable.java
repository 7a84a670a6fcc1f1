/*
 * Runs PRTDropUserTable with a user database id, this host name, an optional table name and a
 * one-character data flag, and returns the first column of the first result row as the Status of
 * an XML reply. Any nonzero status, not only a negative one, adds an Error element. Failures are
 * mapped to JTSException codes after the statement is closed.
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

public class NGODropUserTable extends NGOServerInterface
{
	public String execute(Connection sqlConn, XMLParser sigmaParser, XMLGenerator sigmaGenerator) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement stmt = null;
		int error = 0;
		String desc = null;
		ResultSet rs = null;
		int outParamValue = 0;
		try
		{
			int userDBId = Integer.parseInt(sigmaParser.getValueOf("UserDBId"));
			String tableName = sigmaParser.getValueOf("TableName");
			String dataAlsoFlagValue = sigmaParser.getValueOf("DataAlsoFlag");
			// An empty DataAlsoFlag defaults to 'N'. Otherwise only its first character is sent,
			// so "Yes" goes out as "Y".
			char dataAlsoFlag = dataAlsoFlagValue.equals("") ? 'N' : dataAlsoFlagValue.charAt(0);
			stmt = sqlConn.prepareCall("exec PRTDropUserTable ?,?,?,?");
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// An empty table name is passed as SQL NULL of type CHAR instead of as an empty
			// string.
			if (tableName.equals(""))
				stmt.setNull(3, Types.CHAR);
			else
				stmt.setString(3, tableName);
			stmt.setString(4, String.valueOf(dataAlsoFlag));
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sigmaParser.getValueOf("CabinetName")));
			stmt.execute();
			rs = stmt.getResultSet();
			// No result set or no rows leaves Status at 0, which counts as success below.
			if (rs != null)
			{
				if (rs.next())
					outParamValue = rs.getInt(1);
			}
			outputBuffer = new StringBuffer();
			outputBuffer.append(sigmaGenerator.createOutputFile("NGODropUserTable"));
			outputBuffer.append(sigmaGenerator.writeValueOf("Status", String.valueOf(outParamValue)));
			// The check is for nonzero, so a positive code from the procedure is also reported
			// with an error message.
			if (outParamValue != 0)
				outputBuffer.append(sigmaGenerator.writeValueOf("Error", JTSDBError.getMessage(outParamValue, sqlConn,
						userDBId)));
			outputBuffer.append(sigmaGenerator.closeOutputFile("NGODropUserTable"));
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
			// The statement is closed before any JTSException is thrown; the return below runs
			// only when no error code was set.
			if (error != 0)
				throw new JTSException(error, desc);
		}
		return outputBuffer.toString();
	}
}
