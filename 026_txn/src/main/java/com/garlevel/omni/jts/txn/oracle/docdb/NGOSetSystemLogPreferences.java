/*
 * Handles a request to switch action logging on or off for a set of action ids. It first checks
 * the caller through the PRTCheckUser procedure, then requires a PDBGroupMember row that links the
 * returned user index to group 2. Only when both checks pass does it read each ActionLog element
 * and sort its id into an enable list or a disable list by the first character of EnableLog. It
 * then runs at most two UPDATE statements on PDBActionLog. The reply carries Status, plus an Error
 * text when status is negative; caught exceptions become JTSException codes instead of a reply.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOSetSystemLogPreferences extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ngoParser,XMLGenerator ngoGenerator) throws JTSException
	{
		// Initializing the Variables
		StringBuffer outputBuffer 	= null;
		CallableStatement cstmt		= null;
		int error 					= 0;
		String errorDescription 	= null;
		Exception dbEx 				= null;
		ResultSet rs 			= null;
		Statement stmt 		= null;
		int status 					= 0;
		int userIndex 				= 0;

		StringBuffer enableStr 	= null;
		StringBuffer disableStr = null;
		try
		{
			// Getting the User Index
			cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			// A missing or non-numeric UserDBId raises NumberFormatException, which the catch maps
			// to error -1012 before the procedure is executed.
			int userDBId = Integer.parseInt(ngoParser.getValueOf("UserDBId"));

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			cstmt.execute();
			userIndex 			= cstmt.getInt(3);
			int userRights 		= cstmt.getInt(4);
			// The status returned by the procedure gates everything below: a negative value skips
			// the group check and the updates but still produces a reply.
			status 				= cstmt.getInt(5);
			if(status>=0)
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery
				(
					new StringBuffer()
						.append(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = ")
						.append("2 AND UserIndex = ")
						.append(userIndex).toString()
				);

				// No matching row replaces status with a negative code, which later selects the
				// Error text and skips all updates.
				if(!rs.next())
					status = -50078;
				if(rs != null) rs.close();

				// The user must be an administrator to modify preferences of the system log
				if(status>=0)
				{
					int noOfActions = ngoParser.getNoOfFields("ActionLog");
					if(noOfActions>0)
					{
						int indexPos = 0;
						int startIndex = 0;
						int endIndex = 0;
						char show;
						enableStr = new StringBuffer(255);
						disableStr = new StringBuffer(255);
						for(int index=0;index<noOfActions;++index)
						{
							// Each search starts at the previous element's endIndex, so the loop
							// walks the ActionLog elements in document order; with three elements,
							// the second search begins where the first one ended.
							startIndex = ngoParser.getStartIndex("ActionLog",endIndex,0);
							endIndex = ngoParser.getEndIndex("ActionLog",startIndex,0);
							// Only the first character after trimming is tested, and any character
							// other than Y or y, including N, puts the id in the disable list. An
							// empty EnableLog makes charAt throw, which the general Exception
							// catch reports as -1000.
							show = ngoParser.getValueOf("EnableLog",startIndex,endIndex).trim().charAt(0);
							// Action ids are numeric; parsing them keeps arbitrary text out of the SQL
							if(show=='Y' || show=='y')
								enableStr.append
								(
									new StringBuffer().append(",")
														.append(Integer.parseInt(ngoParser.getValueOf("ActionId",startIndex, endIndex).trim())).toString()
								);
							else
								disableStr.append
								(
									new StringBuffer().append(",")
														.append(Integer.parseInt(ngoParser.getValueOf("ActionId",startIndex, endIndex).trim())).toString()
								);
						}
						// Each id was stored with a leading comma, so substring(1) drops only the
						// first one: ids 4 and 7 give ",4,7" and then "IN (4,7)". The length check
						// skips the statement when this list received no id.
						if(enableStr.length()>0)
							stmt.executeUpdate
							(
								new StringBuffer()
									.append("UPDATE PDBActionLog SET EnableLog = 'Y' WHERE ")
									.append("ActionLogId IN (").append(enableStr.toString().substring(1))
									.append(")").toString()
							);
						if (disableStr.length() > 0)
						{
							stmt.executeUpdate
							(
								new StringBuffer()
									.append("UPDATE PDBActionLog SET EnableLog = 'N' WHERE ")
									.append("ActionLogId IN (").append(disableStr.toString().substring(1))
									.append(")").toString()
							);
						}
					}
					enableStr = null;
					disableStr = null;
				}
			}

			// Generating the Output XML
			outputBuffer = new StringBuffer(100);
			outputBuffer.append(ngoGenerator.createOutputFile("NGOSetSystemLogPreferences"));
			outputBuffer.append(ngoGenerator.writeValueOf("Status",String. valueOf(status)));
			// JTSDBError turns the negative status into message text, using the same connection
			// and user id.
			if(status<0)
				outputBuffer.append(ngoGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			outputBuffer.append(ngoGenerator.closeOutputFile("NGOSetSystemLogPreferences"));
			dbEx = null;
			errorDescription = null;
			if(rs!=null) rs.close();
			if(stmt!=null) stmt.close();
			if(cstmt!=null) cstmt.close();
		}
		catch(SQLException exSQL)
		{
			DatabaseTransactionServer.errorlog.debug("",exSQL);
			error				= -1003;
			// An SQLException whose vendor error code is 0 takes its text from JTSSQLError, keyed
			// by SQL state, followed by the state in parentheses; any other code keeps the
			// driver's own message.
			if(exSQL.getErrorCode()==0)
				errorDescription	= new StringBuffer()
											.append(new JTSSQLError (exSQL.getSQLState()).getMessage())
											.append("(SQL State : ")
											.append(exSQL.getSQLState())
											.append(")").toString();
			else
				errorDescription	= exSQL.getMessage();
		}
		catch(NumberFormatException exNumber)
		{
			DatabaseTransactionServer.errorlog.debug("",exNumber);
			error				= -1012;
		}
		catch(NullPointerException exNull)
		{
			DatabaseTransactionServer.errorlog.debug("",exNull);
			error				= -1001;
		}
		catch(Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);
			error 				= -1000;
			errorDescription 	= exp.toString();
		}
		catch(Error Txt)
		{
			DatabaseTransactionServer.errorlog.debug("",Txt);
			error 				= -1000;
			errorDescription 	= Txt.toString();
		}
		finally
		{
			try
			{
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
				if(cstmt!=null) cstmt.close();
			}
			catch(Exception ignored){}
			// Any caught exception has set error, so the method throws here instead of returning;
			// outputBuffer is only read when error is still 0.
			if(error!=0)
				throw new JTSException(error,errorDescription);
		}

		return outputBuffer.toString();
	}
}
