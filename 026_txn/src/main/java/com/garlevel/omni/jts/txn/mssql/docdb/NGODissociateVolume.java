/*
 * Runs PRTDissociateVolume with a user database id, this host name and a volume index, then
 * reports the first column of the first returned row as the Status of an XML reply. A negative
 * status adds an Error element looked up from that code. Exceptions are turned into JTSException
 * codes; here the number-format and null-pointer branches also carry a description.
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

public class NGODissociateVolume extends NGOServerInterface
{
	public String execute(Connection sqlConn, XMLParser sigmaParser, XMLGenerator sigmaGenerator) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement stmt = null;
		int error = 0;
		String desc = null;
		ResultSet rs = null;
		try
		{
			// The statement is prepared before the ids are parsed, so if UserDBId or VolumeIndex
			// is bad, the finally block still has a statement to close.
			stmt = sqlConn.prepareCall("exec PRTDissociateVolume ?,?,?");
			int userDBId = Integer.parseInt(sigmaParser.getValueOf("UserDBId"));
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setInt(3, Integer.parseInt(sigmaParser.getValueOf("VolumeIndex")));
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sigmaParser.getValueOf("CabinetName")));
			stmt.execute();
			rs = stmt.getResultSet();
			// One row is expected, holding the status in its first column.
			rs.next();
			int outParamValue = rs.getInt(1);
			// 500 is only the initial capacity; the buffer grows if the reply is longer.
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(sigmaGenerator.createOutputFile("NGODissociateVolume"));
			outputBuffer.append(sigmaGenerator.writeValueOf("Status", String.valueOf(outParamValue)));
			if (outParamValue < 0)
				outputBuffer.append(sigmaGenerator.writeValueOf("Error", JTSDBError.getMessage(outParamValue, sqlConn,
						userDBId)));
			outputBuffer.append(sigmaGenerator.closeOutputFile("NGODissociateVolume"));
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
			// A missing or non-numeric UserDBId or VolumeIndex gives code -1012, with the parse
			// exception's text as the description.
			desc = numExp.toString();
		}
		catch (NullPointerException npExp)
		{
			DatabaseTransactionServer.errorlog.debug("", npExp);
			error = -1001;
			desc = npExp.toString();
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
			// The exception is thrown after the statement is closed, so the return is reached only
			// when the buffer was built.
			if (error != 0)
				throw new JTSException(error, desc);
		}
		return outputBuffer.toString();
	}
}
