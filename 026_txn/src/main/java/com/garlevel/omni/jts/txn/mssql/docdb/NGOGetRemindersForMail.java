/*
 * Fetches the reminders named by a list of reminder indexes through PRTGetRemindersForMail and
 * turns them into XML. The indexes from repeated ReminderIndex fields are packed into
 * comma-separated strings of up to 255 characters. These strings fill the procedure's ten string
 * parameters, 3 to 12, and unused ones are set to NULL. After the call, the status set is read. If
 * the status is not negative, each reminder row is written with every column checked for null.
 * Failures are mapped to numeric JTSException codes after the statement is closed.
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

public class NGOGetRemindersForMail extends NGOServerInterface 
{
	public String execute(Connection con,XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException
	{

		CallableStatement callStmt=null;
		ResultSet   rset = null;

		StringBuffer std_out=null;
		int ret_code=0;
		String retType=null;
		String statement=null;
		StringBuffer remIndexes=null; //to contain list of ReminderIndex as string
		int remIndexCount;
		try
		{
			int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));

			// The values are read with getFirstValueOf and then getNextValueOf, so this call order
			// over the ReminderIndex fields must be kept.
			remIndexCount=xmlParser.getNoOfFields("ReminderIndex"); 
			callStmt=con.prepareCall("exec PRTGetRemindersForMail ?,?,?,?,?,?,?,?,?,?,?,?");
			callStmt.setInt(1,userDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);
			int paramCount=3;
			String strNextValue=null;
			if(remIndexCount>0)
			{
				remIndexes=new StringBuffer(255);
				remIndexes.append("(");
				//for first value(no need to check)
				remIndexes.append(String.valueOf(Integer.parseInt(xmlParser.getFirstValueOf("ReminderIndex").trim()))); //Appending first value
				remIndexes.append(",");
				for(int i=1;i<remIndexCount;i++)
				{
					strNextValue= String.valueOf(Integer.parseInt(xmlParser.getNextValueOf("ReminderIndex").trim()));
					// The check counts the value plus its trailing comma against the 255-character
					// limit of one parameter.
					if((remIndexes.length()+strNextValue.length()+1)<=255)
					{
						//still fits within 255 chars.
						remIndexes.append(strNextValue);
						remIndexes.append(",");

					}
					else
					{
						//buffer full: pass it as the next parameter.
						if(paramCount==12)
							break;//12 is the last parameter
						// Only the first buffer starts with "(" and only the last ends with "-1)".
						// Once parameter 12 is reached, the loop stops and the remaining indexes,
						// including the one that did not fit, are not sent.
						callStmt.setString(paramCount,remIndexes.toString());
						paramCount++;
						//Created a new buffer to contain further set of ReminderIndex values.
						remIndexes=new StringBuffer(255);
						remIndexes.append(strNextValue);
						remIndexes.append(",");
					}

				}
				// The -1 closes the list so it never ends with a comma. For indexes 5 and 7,
				// parameter 3 becomes "(5,7,-1)".
				remIndexes.append("-1"); //for the last one
				remIndexes.append(")");
				//pass the last buffer as the next parameter.
				callStmt.setString(paramCount,remIndexes.toString());
				paramCount++;

			}
			// Every parameter after the last bound buffer is set to NULL. With no ReminderIndex
			// fields, all of 3 to 12 are NULL.
			for(int i=paramCount;i<=12;i++) //for string values
			{
				callStmt.setNull(i,Types.CHAR);
			}

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callStmt.execute();

			int status=0;
			rset=callStmt.getResultSet();
			if (rset!=null) 
			{
				while(rset.next())
				{
					status=rset.getInt(1);
				}
			}

			std_out= new StringBuffer(500);
			std_out.append(xmlGen.createOutputFile("NGOGetRemindersForMail"));
			std_out.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if(status < 0)
			{
				std_out.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			else
			{

				if(callStmt.getMoreResults())
				{
					rset=callStmt.getResultSet();
					std_out.append("<Reminders>\n");
					while(rset.next())
					{
						std_out.append("<Reminder>\n");
						String temp1	=	rset.getString(1);
						std_out.append(xmlGen.writeValueOf("ReminderIndex",rset.wasNull()?null:temp1.trim()));
						temp1=rset.getString(2);
						std_out.append(xmlGen.writeValueOf("UserIndex",rset.wasNull()?null:temp1.trim()));
						temp1=rset.getString(3);
						std_out.append(xmlGen.writeValueOf("DocumentIndex",rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(4);
						std_out.append(xmlGen.writeValueOf("DocumentName",rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(5);
						std_out.append(xmlGen.writeValueOf("ReminderDateTime", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(6);
						std_out.append(xmlGen.writeValueOf("Comment", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(7);
						std_out.append(xmlGen.writeValueOf("SetByUser", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(8);
						std_out.append(xmlGen.writeValueOf("InformMode", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(9);
						std_out.append(xmlGen.writeValueOf("UserName",rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(10);
						std_out.append(xmlGen.writeValueOf("DocumentType", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(11);
						// A NULL column 11 is written as the text "null", so ISIndex becomes, for
						// example, "null#3".
						temp1 = (temp1==null) ? "null" : temp1;
						String strISIndex = new StringBuffer().append(temp1).append("#").toString();
						temp1	=	rset.getString(12);
						strISIndex = new StringBuffer().append(strISIndex).append(temp1).toString();
						// wasNull refers to column 12, the last one read, so ISIndex is null only
						// when that column is SQL NULL.
						std_out.append(xmlGen.writeValueOf("ISIndex", rset.wasNull()?null:strISIndex.trim()));
						temp1	=	rset.getString(13);
						std_out.append(xmlGen.writeValueOf("DocumentSize", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(14);
						std_out.append(xmlGen.writeValueOf("NoOfPages", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(15);
						std_out.append(xmlGen.writeValueOf("CreatedByAppName", rset.wasNull()?null:temp1.trim()));
						temp1	=	rset.getString(16);
						std_out.append(xmlGen.writeValueOf("VersionNo", rset.wasNull()?null:temp1.trim()));
						std_out.append("</Reminder>\n");
					}
					std_out.append("</Reminders>\n");
				}
			}
			if (rset!=null)
				rset.close();
			rset = null;
			std_out.append(xmlGen.closeOutputFile("NGOGetRemindersForMail"));
			xmlParser = null;
			xmlGen = null;
		}
		catch(SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			ret_code=-1003;
			// With a zero vendor error code, the message comes from the SQLState text and the
			// state itself.
			if(ex.getErrorCode()==0)
				retType=new StringBuffer().append((new JTSSQLError(ex.getSQLState())).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
			else
				retType=ex.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			ret_code=-1012;
		}
		catch(NullPointerException nEX) 
		{
			DatabaseTransactionServer.errorlog.debug("",nEX);
			ret_code = -1001;
		}
		catch(Exception exception) 
		{
			DatabaseTransactionServer.errorlog.debug("",exception);
			ret_code = -1000;
			retType=exception.toString();
		}
		catch(Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
			ret_code = -1000;
			retType=err.toString();
		}
		finally
		{

			try
			{
				if (callStmt!=null)
					callStmt.close();

			}
			catch (Exception ex){}

			// The return below is reached only when no exception was caught, so std_out is always
			// set there.
			if(ret_code!=0)
				throw (new JTSException(ret_code,retType));
		}
		return  std_out.toString();
	}

}
