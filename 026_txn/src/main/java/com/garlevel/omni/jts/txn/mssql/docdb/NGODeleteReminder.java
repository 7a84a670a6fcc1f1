/*
 * Deletes one or more reminders through the PRTDeleteReminder stored procedure and returns its
 * status as XML. execute joins the repeated ReminderIndex values with commas and repacks them into
 * '·'-separated chunks of at most 255 characters. It binds up to ten chunks to parameters 3–12,
 * after the user id and host name, and rejects a list that needs more chunks before the call runs.
 * The status is the last first-column value in the returned rows, and failures become a
 * JTSException carrying a numeric code.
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
import java.util.StringTokenizer;

/**
 * Class Name : NGODeleteReminder
 * Purpose : Delete Reminder
 * Methods : execute
 */

public class NGODeleteReminder extends NGOServerInterface
{

	public NGODeleteReminder()
	{
		super();
	}

	/**
	 * Holds no fields, so each call depends only on its arguments; the statement is closed in
	 * finally whether or not the call succeeds.
	 */
	public String execute(Connection dbConnection, XMLParser sXMLParser, com.garlevel.omni.jts.cmgr.XMLGenerator oXmlGen) throws JTSException
	{

		String sOutputXML;
		CallableStatement callableStmt = null;
		int sErrorCode = 0;	
		String sErrorDetail = null;
		int error = -1;

		sOutputXML = null;
		String sReminderIndex = "";


		try
		{	

			int sUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			int noOfReminder = sXMLParser.getNoOfFields("ReminderIndex");
			StringBuffer buff=new StringBuffer();

			// The first ReminderIndex is read unconditionally, and the loop then fetches the
			// remaining count minus one, giving a string such as "5,9," with a trailing comma.
			buff.append(sXMLParser.getFirstValueOf("ReminderIndex"));
			buff.append(",");

			for(int i=1; i<noOfReminder; i++)
			{
				buff.append(sXMLParser.getNextValueOf("ReminderIndex"));
				buff.append(",");
			}

			sReminderIndex = buff.toString();


			callableStmt= dbConnection.prepareCall("exec PRTDeleteReminder ?,?,?,?,?,?,?,?,?,?,?,?");

			callableStmt.setInt(1, sUserDBId);
			callableStmt.setString(2, DatabaseTransactionServer.hostName);

			// Pack the reminder indexes into chunks shorter than 255 characters, separated by '·'
			StringTokenizer st= new StringTokenizer(sReminderIndex.toString(),",");
			StringBuffer temp=new StringBuffer();
			StringBuffer tempSplitted=new StringBuffer();

			while(st.hasMoreElements())
			{
				String str = st.nextToken();
				// The length test leaves out the comma that is appended next, so a chunk can reach
				// 255 characters with its separator. For example, 250 characters plus a 4-digit
				// index gives 254, which is accepted, and becomes 255 once the comma is added.
				String tempLength=temp.toString()+str;
				if(tempLength.length()<255)
				{
					temp.append(str);
					temp.append(",");
				}
				else
				{
					tempSplitted.append(temp.toString());
					tempSplitted.append("·");
					temp = new StringBuffer();
					temp.append(str);
					temp.append(",");
				}
			}
			// If no tokens were read, tempStr is empty, lastIndexOf returns -1 and substring
			// throws, which ends in the -1000 handler.
			String tempStr = temp.toString();

			// The last chunk drops its trailing comma
			tempSplitted.append(tempStr.substring(0, tempStr.lastIndexOf(",")));
			tempSplitted.append("·");
			sReminderIndex = tempSplitted.toString();

			StringTokenizer splitted = new StringTokenizer(sReminderIndex,"·");

			String currentValue = new String();
			
			// Chunks fill parameters 3 through 12 in order; once the tokenizer is exhausted, every
			// remaining parameter is bound as NULL.
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(3,currentValue);
			}else
			{
				callableStmt.setNull(3,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(4,currentValue);
			}else
			{
				callableStmt.setNull(4,Types.CHAR);
			}
			
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(5,currentValue);
			}else
			{
				callableStmt.setNull(5,Types.CHAR);
			}
			
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(6,currentValue);
			}else
			{
				callableStmt.setNull(6,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(7,currentValue);
			}else
			{
				callableStmt.setNull(7,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(8,currentValue);
			}else
			{
				callableStmt.setNull(8,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(9,currentValue);
			}else
			{
				callableStmt.setNull(9,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(10,currentValue);
			}else
			{
				callableStmt.setNull(10,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(11,currentValue);
			}else
			{
				callableStmt.setNull(11,Types.CHAR);
			}
			if(splitted.hasMoreElements() && (currentValue=splitted.nextToken())!="")
			{
				callableStmt.setString(12,currentValue);
			}else
			{
				callableStmt.setNull(12,Types.CHAR);
			}

			// The procedure takes at most ten chunks, so a longer list is rejected
			if(splitted.hasMoreElements())
			{
				// The generic Exception handler below catches this, so the caller gets code -1000
				// with the exception text as detail, and the procedure is never executed.
				throw new IllegalArgumentException("Reminder index list exceeds ten chunks");
			}

			// The timeout is looked up for the cabinet named in the request.
			callableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));

			callableStmt.execute();
			error = -1;

			// Each row overwrites error, so the last row's first column wins; with no result set
			// or no rows the status stays -1.
			ResultSet oResultSet = callableStmt.getResultSet();
			if(oResultSet!=null){

				while(oResultSet.next()){
					error = oResultSet.getInt(1);
				}}

			// The Error element is added only for a negative status, and the closing element is
			// appended on the next line.
			sOutputXML = new StringBuffer(500).append(oXmlGen.createOutputFile("NGODeleteReminder")).append(oXmlGen.writeValueOf("Status", String.valueOf(error)))
			.append(error < 0 ? oXmlGen.writeValueOf("Error", JTSDBError.getMessage(error, dbConnection, sUserDBId)) : "")
			.toString();
			
			sOutputXML+=oXmlGen.closeOutputFile("NGODeleteReminder");
			callableStmt.close();
			callableStmt = null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			sErrorCode = -1003;
			// With vendor code 0, a detail message is produced only for SQL state 08S01; any other
			// state leaves the detail null alongside code -1003.
			if (se.getErrorCode() == 0)
			{
				if (se.getSQLState().equalsIgnoreCase("08S01"))
				{
					sErrorDetail =  new JTSSQLError(se.getSQLState()).getMessage()+ "(SQL State : " + se.getSQLState() + ")";
				}
			}
			else
			{
				sErrorDetail = se.getMessage();
			}
		}
		catch(NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			// A non-numeric UserDBId reports -1012 with no detail.
			sErrorCode = -1012;
		}
		catch(NullPointerException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			sErrorCode = -1001;
			sErrorDetail = null;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			sErrorCode = -1000;
			sErrorDetail = e.toString();
		}
		catch(Error err)
		{
			sErrorCode = -1000;
			sErrorDetail = err.toString();
		}
		finally
		{
			// Close errors are swallowed, and any error code a handler recorded is rethrown as a
			// JTSException, so sOutputXML is returned only on success.
			try
			{
				if(callableStmt != null)
				{
					callableStmt.close();
					callableStmt = null;
				}
			}
			catch(Exception e)
			{
				// Not Handled
			}
			if(sErrorCode != 0)
				throw new JTSException(sErrorCode,sErrorDetail);
		}
		return sOutputXML;
	}
}
