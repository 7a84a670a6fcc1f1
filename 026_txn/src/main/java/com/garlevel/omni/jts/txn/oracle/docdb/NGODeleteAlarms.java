/*
 * Deletes a list of alarms for a user through the PRTDeleteAlarmList stored procedure and returns
 * an XML reply. execute reads UserDBId and every AlarmIndex from the request, joins the indexes
 * into one comma-terminated string, and calls the procedure with the server host name. It writes
 * the procedure's integer result as Status and adds an Error text when that result is negative.
 * Any failure becomes a JTSException whose code depends on the exception type.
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

public class NGODeleteAlarms extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
		throws JTSException
	{
		StringBuffer output = null;
		CallableStatement prStmt = null;
		int errCode = 0;
		String errDesc = null;

		try
		{
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int iNoOfFields = xmlParser.getNoOfFields("AlarmIndex");

			// Each index is followed by a comma, so indexes 5 and 7 give "5,7,"; the loop starts
			// at 1 because the first value is read here.
			StringBuffer szAlarmIndexes = new StringBuffer(xmlParser.getFirstValueOf("AlarmIndex"));
			szAlarmIndexes.append(",");
			for(int j=1; j<iNoOfFields; j++)
			{
				szAlarmIndexes.append(xmlParser.getNextValueOf("AlarmIndex"));
				szAlarmIndexes.append(",");
			}

			prStmt = con.prepareCall("{call PRTDeleteAlarmList(?,?,?,?)}");
			prStmt.setInt	 (1, iUserDBId);
			prStmt.setString (2, DatabaseTransactionServer.hostName);
			if(szAlarmIndexes.length() == 0)
				prStmt.setNull	 (3, Types.CHAR);
			else
				prStmt.setString(3, szAlarmIndexes.toString());
			prStmt.registerOutParameter(4, java.sql.Types.INTEGER);

			prStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			prStmt.execute();
			int iResult = prStmt.getInt(4);
			
			output = new StringBuffer(500);
			output.append(xmlGen.createOutputFile("NGODeleteAlarms"));
			output.append(xmlGen.writeValueOf("Status", String.valueOf(iResult)));
			// A negative result is the procedure's error code, turned into text by JTSDBError for
			// this user on the same connection.
			if(iResult < 0)
				output.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iResult, con, iUserDBId)));
			
			output.append(xmlGen.closeOutputFile("NGODeleteAlarms"));
			prStmt.close();
			prStmt = null;
		}catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// With a nonzero vendor code the driver's message is used; with zero, only SQL state
			// 08S01 gets a JTSSQLError description and other states leave errDesc null.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					errDesc = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errDesc = e.getMessage();
		}catch(NumberFormatException e)
		{
			errCode = -1012;
		}catch(NullPointerException e)
		{
			errCode = -1001;
		}catch(Exception e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}catch(Error e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}finally
		{
			try
			{
				if(prStmt != null)
				{
					prStmt.close();
					prStmt = null;
				}
			}catch(Exception ne){}
			
			// Throwing from finally means the return below is reached only when no error code was
			// set, and always after the statement is closed.
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return output.toString();
	}
}
