/*
 * Deletes a batch of reminders through the stored procedure PRTDeleteRemindersExt and returns an
 * XML reply. The request's Reminder elements are packed into one delimited string, which is passed
 * as the third parameter. The procedure runs under the cabinet's query timeout, and each row it
 * returns adds a Status element. A negative final status adds an Error message looked up from the
 * database, and any failure becomes a negative code rethrown as a JTSException once the statement
 * is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGODeleteReminderExt extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGenerator) throws JTSException
	{
		
		StringBuffer outputXml = null;
		CallableStatement cStmt = null;

		int errCode = 0;
		String errString = null;

		try
		{
			cStmt = con.prepareCall("exec PRTDeleteRemindersExt ?,?,?");

			// A non-numeric UserDBId ends the call with code -1012 before the procedure runs.
			int userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			cStmt.setInt(1,userDBId);
			cStmt.setString(2,DatabaseTransactionServer.hostName);

			int index1 = 0;
			int index2 = 0;

			int noOfReminders = xmlParserInput.getNoOfFields("Reminder");

			// With no Reminder elements, the list parameter is sent as SQL NULL rather than as an
			// empty string.
			if (noOfReminders > 0)
			{
				StringBuffer reminderList = new StringBuffer();
				for (int i = 0; i < noOfReminders; i++)
				{
					// Each search starts where the previous Reminder ended, so index2 walks
					// forward through the input and every pass reads the next element, with fields
					// looked up only between index1 and index2.
					index1 = xmlParserInput.getStartIndex("Reminder", index2, 0);
					index2 = xmlParserInput.getEndIndex("Reminder", index1, 0);

					// Each reminder becomes ReminderIndex, DocumentIndex and ReminderType joined
					// by Char255, with Char252 ending the record; two reminders give two such
					// records back to back.
					reminderList.append(xmlParserInput.getValueOf("ReminderIndex", index1, index2)).append(JTSConstant.Char255);
					reminderList.append(xmlParserInput.getValueOf("DocumentIndex", index1, index2)).append(JTSConstant.Char255);
					reminderList.append(xmlParserInput.getValueOf("ReminderType", index1, index2)).append(JTSConstant.Char252);
				}
				cStmt.setString(3,reminderList.toString());
			}
			else
				cStmt.setNull(3,java.sql.Types.VARCHAR);

			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			cStmt.execute();

			int retCode = 0;
			outputXml = new StringBuffer(500);

			outputXml.append(xmlGenerator.createOutputFile("NGODeleteReminderExt"));

			ResultSet rs = cStmt.getResultSet();

			if (rs != null)
			{
				// Every row writes its own Status, but retCode keeps only the last row's value, so
				// that value alone decides whether an Error element follows.
				while (rs.next())
				{
					retCode = rs.getInt(1);
					outputXml.append(xmlGenerator.writeValueOf("Status", String.valueOf(retCode)));
				}
			}

			if (retCode < 0)
			{
				outputXml.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(retCode,con,userDBId)));
			}

			outputXml.append(xmlGenerator.closeOutputFile("NGODeleteReminderExt"));

			if (cStmt != null)
				cStmt.close();
			cStmt = null;
		}
		catch (SQLException s)
		{
			DatabaseTransactionServer.errorlog.debug("", s);
			errCode = -1003;
			// A zero vendor code with SQL state 08S01 gets a JTSSQLError message plus the state;
			// other zero-code errors leave errString null, so the exception carries only -1003.
			if (s.getErrorCode() == 0)
			{
				if (s.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtSQLError = new JTSSQLError(s.getSQLState());
					errString = new StringBuffer().append(jtSQLError.getMessage()).append("(SQL State : ").
								append(s.getSQLState()).append(")").toString();
				}
			}
			else
			{
				errString = s.getMessage();
			}
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;

		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;

		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errString = e.toString();
		}
		catch (Error te)
		{
			errCode = -1000;
			errString = te.toString();
		}
		finally
		{
			try
			{
				if (cStmt != null)
				{
					cStmt.close();
					cStmt = null;
				}
			}
			catch (Exception e){}
			finally
			{
				if (errCode != 0)
				{
					// Thrown in the inner finally, so after any error the return below is never
					// reached.
					throw new JTSException(errCode,errString);
				}
			}
			return outputXml.toString();
		}
	}
}
