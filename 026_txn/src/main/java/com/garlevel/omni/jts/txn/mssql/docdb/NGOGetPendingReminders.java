/*
 * Lists a user's pending reminders by calling the 18-parameter PRTGetPendingReminders procedure
 * and turns its output into XML. Each optional request field is parsed into a number or a single
 * character. Empty input becomes 0 or the NUL character, and these are then sent as SQL NULL. The
 * result sets are read in a fixed order: the status, then the reminder rows unless only a count
 * was asked for, then a row with the fetched and total counts. A negative status produces an Error
 * element, and exceptions are mapped to numeric JTSException codes after the statement is closed.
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

public class NGOGetPendingReminders extends NGOServerInterface 
{
	public String execute(Connection con,XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException

	{
		StringBuffer std_out=null;
		CallableStatement callStmt=null;
		ResultSet rset=null;

		int ret_code=0;
		String retType=null;

		try
		{
			int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String lastCheckedOn=xmlParser.getValueOf("CurrentDateTime");
			String lastReminderIndex=xmlParser.getValueOf("LastReminderIndex");
			// An empty LastReminderIndex becomes 0, and any value of 0 or below is sent as NULL in
			// parameter 4.
			int lRemIndex=lastReminderIndex.equals("")?0:Integer.parseInt(lastReminderIndex);
			String prmNoOfRecords=xmlParser.getValueOf("NoOfRecordsToFetch");
			int totalNoOfRecords=prmNoOfRecords.equals("")?0:Integer.parseInt(prmNoOfRecords);
			// The requested count is capped at the server batch size. If NoOfRecordsToFetch is 500
			// and batchSize is 100, then 100 is sent. Empty input stays 0 and is sent as NULL.
			int noOfRecords=(totalNoOfRecords < DatabaseTransactionServer.batchSize)?totalNoOfRecords:DatabaseTransactionServer.batchSize;
			String temp_str=xmlParser.getValueOf("GetAllForUser");
			char getAllForUser=temp_str.equals("")?'\0':temp_str.charAt(0);
			temp_str=xmlParser.getValueOf("SortOrder");
			char sortOrder=temp_str.equals("")?'\0':temp_str.charAt(0);
			String temp_shortStr=xmlParser.getValueOf("UserIndex");
			// UserIndex is parsed as a short, so a value above 32767 throws NumberFormatException
			// and yields code -1012.
			short userIndex=temp_shortStr.equals("")?0:Short.parseShort(temp_shortStr);
			temp_str=xmlParser.getValueOf("DocumentType");
			char documentType=temp_str.equals("")?'\0':temp_str.charAt(0);
			String temp_docIndex=xmlParser.getValueOf("DocumentIndex");
			int documentIndex=temp_docIndex.equals("")?0:Integer.parseInt(temp_docIndex);
			temp_str=xmlParser.getValueOf("InformMode");
			char informMode=temp_str.equals("")?'\0':temp_str.charAt(0);
			temp_str=xmlParser.getValueOf("ReminderCountOnly");
			char reminderCountOnly=temp_str.equals("")?'\0':temp_str.charAt(0);
			// Any value other than Y or N in either case, including an empty field, is set to 'N',
			// so parameter 12 always receives a value.
			if(reminderCountOnly!='N' && reminderCountOnly!='n' && reminderCountOnly!='Y' && reminderCountOnly!='y')
				reminderCountOnly='N';
			temp_str=xmlParser.getValueOf("ReminderType");
			char remType=temp_str.equals("")?'\0':temp_str.charAt(0);
			temp_str=xmlParser.getValueOf("MailFlag");
			char mailFlag=temp_str.equals("")?'\0':temp_str.charAt(0);
			temp_str=xmlParser.getValueOf("FaxFlag");
			char faxFlag=temp_str.equals("")?'\0':temp_str.charAt(0);
			temp_str=xmlParser.getValueOf("RightsFlag");
			// Unlike the other flags, an empty RightsFlag defaults to 'Y', so parameter 16 is
			// always bound to a value.
			char rightsFlag=temp_str.equals("")?'Y' : temp_str.charAt(0);
			String lastRemDateTime = null;
			// The value is trimmed before the empty check, so input made only of whitespace is
			// sent as NULL.
			lastRemDateTime =xmlParser.getValueOf("LastReminderDate").trim();
			// The placeholders are bound by position, so adding or removing one means renumbering
			// every setter below to match the procedure's parameter order.
			callStmt=con.prepareCall("exec PRTGetPendingReminders ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			callStmt.setInt(1,userDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);
			if(lastCheckedOn.equals(""))
				callStmt.setNull(3,Types.CHAR);
			else
				callStmt.setString(3,lastCheckedOn);
			if(lRemIndex>0)
				callStmt.setInt(4,lRemIndex);
			else
				callStmt.setNull(4,Types.INTEGER);

			//5th parameter for @NoofRecords

			if(noOfRecords>0)
				callStmt.setInt(5,noOfRecords);
			else
				callStmt.setNull(5,Types.INTEGER);

			//6th parameter for @intGetAllForUser
			//single-character flags are passed padded with a trailing space
			if(getAllForUser=='\0')
				callStmt.setNull(6,Types.CHAR);
			else
				callStmt.setString(6,new StringBuffer().append(String.valueOf(getAllForUser)).append(" ").toString());

			//7 th parameter for @SortOrder

			if(sortOrder=='\0')
				callStmt.setNull(7,Types.CHAR);
			else
				callStmt.setString(7,new StringBuffer().append(String.valueOf(sortOrder)).append(" ").toString());

			// 8th parameter for @UserINdex

			if(userIndex>0)
				callStmt.setShort(8,userIndex);
			else
				callStmt.setNull(8,Types.SMALLINT);

			//9th parameter for @DocumentType

			if(documentType=='\0')
				callStmt.setNull(9,Types.CHAR);
			else
				callStmt.setString(9,new StringBuffer().append(String.valueOf(documentType)).append(" ").toString());

			//10th parameter for @PrintDocIndex

			if(documentIndex==0)
				callStmt.setNull(10,Types.INTEGER);
			else
				callStmt.setInt(10,documentIndex);

			//11th parameeter for @InformMode

			if(informMode!='\0')
				callStmt.setString(11,new StringBuffer().append(String.valueOf(informMode)).append(" ").toString());
			else
				callStmt.setNull(11,Types.CHAR);

			//12th parameter for @CountOnly

			if(reminderCountOnly!='\0')
				callStmt.setString(12,new StringBuffer().append(String.valueOf(reminderCountOnly)).append(" ").toString());
			else
				callStmt.setNull(12,Types.CHAR);

			//13th parameter for Reminder Type
			if(remType!='\0')
				callStmt.setString(13,String.valueOf(remType));
			else
				callStmt.setNull(13,Types.CHAR);

			//14th parameter for Mail Flag
			if(mailFlag!='\0')
				callStmt.setString(14,String.valueOf(mailFlag));
			else
				callStmt.setNull(14,Types.CHAR);

			//15th parameter is for Fax Flag
			if(faxFlag!='\0')
				callStmt.setString(15,String.valueOf(faxFlag));
			else
				callStmt.setNull(15,Types.CHAR);

			//16th parameter for Rights Flag
			callStmt.setString(16,String.valueOf(rightsFlag));
			//17th parameter for last reminder date
			if(lastRemDateTime.equals(""))
				callStmt.setNull(17,Types.CHAR);
			else
				callStmt.setString(17,new StringBuffer().append(lastRemDateTime).append(" ").toString());
			//18th parameter for flatReminder
			String flatReminderAlso = xmlParser.getValueOf("FlatReminderAlso");
			if(flatReminderAlso.equals(""))
			{
				callStmt.setNull(18,Types.CHAR);
			}else{
				callStmt.setString(18,flatReminderAlso);
			}

			// This only asks the driver to fetch 50 rows per round trip; it does not limit how
			// many rows are returned.
			callStmt.setFetchSize(50);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));

			callStmt.execute();

			java.sql.SQLWarning war=null;
			int recCnt=0,skippedCnt=0;
			float versionNo=(float)0.0;

			// Result sets are consumed strictly in order: this first one carries the status, then
			// the reminder list, then the count set.
			rset=callStmt.getResultSet();
			int status=0;
			// Only the first row of the status set is read. With no status set, status stays 0 and
			// counts as success.
			if(rset!=null && rset.next())
				status=rset.getInt(1);
			// Status -50112 (no reminders found) is reported as success
			if(status==-50112)
				status=0;

			std_out= new StringBuffer(500);
			std_out.append(xmlGen.createOutputFile("NGOGetPendingReminders"));
			std_out.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if(status < 0)
			{
				std_out.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			else
			{
				// When ReminderCountOnly is Y, no list is read here, so the getMoreResults call
				// below is the first step past the status set.
				if(reminderCountOnly!='Y' && reminderCountOnly!='y')
				{
					if(callStmt.getMoreResults())
					{
						rset=callStmt.getResultSet();		
						std_out.append("<Reminders>\n");
						while(rset.next())
						{
							std_out.append("<Reminder>\n");
							// getInt returns 0 for a SQL NULL, so these integer fields are never
							// written as null.
							std_out.append(xmlGen.writeValueOf("ReminderIndex", String.valueOf(rset.getInt(1))));
							std_out.append(xmlGen.writeValueOf("UserIndex", String.valueOf(rset.getInt(2))));
							std_out.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(rset.getInt(3))));
							String temp1=rset.getString(4);
							std_out.append(xmlGen.writeValueOf("DocumentName",rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(5);
							std_out.append(xmlGen.writeValueOf("ReminderDateTime", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(6);
							std_out.append(xmlGen.writeValueOf("Comment", rset.wasNull()?null:temp1.trim()));
							std_out.append(xmlGen.writeValueOf("SetByUser",String.valueOf(rset.getInt(7))));
							temp1	=	rset.getString(8);
							std_out.append(xmlGen.writeValueOf("InformMode", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(9);
							std_out.append(xmlGen.writeValueOf("UserName",rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(10);
							std_out.append(xmlGen.writeValueOf("DocumentType", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(11);
							// ISIndex joins columns 11 and 12 as "a#b#", so 42 and 7 give "42#7#".
							// The trim below removes only surrounding whitespace and keeps the
							// trailing '#'.
							String	ISIndex	=	new StringBuffer().append(temp1).append("#").toString();
							temp1=rset.getString(12);
							ISIndex	=	new StringBuffer().append(ISIndex).append(temp1).toString();
							ISIndex =	new StringBuffer().append(ISIndex).append("#").toString();
							// wasNull here reflects column 12, the last column read, so ISIndex is
							// null only when column 12 is SQL NULL.
							std_out.append(xmlGen.writeValueOf("ISIndex", rset.wasNull()?null:ISIndex.trim()));
							temp1	=	rset.getString(13);
							std_out.append(xmlGen.writeValueOf("DocumentSize", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(14);
							std_out.append(xmlGen.writeValueOf("NoOfPages", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(15);
							std_out.append(xmlGen.writeValueOf("CreatedByAppName", rset.wasNull()?null:temp1.trim()));							
							// getFloat returns 0.0 for a NULL version, so the value is written as
							// "0.0".
							std_out.append(xmlGen.writeValueOf("VersionNo", String.valueOf(rset.getFloat(16))));
							temp1	=	rset.getString(17);
							std_out.append(xmlGen.writeValueOf("ReminderType", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(18);
							std_out.append(xmlGen.writeValueOf("MailFlag", rset.wasNull()?null:temp1.trim()));
							temp1	=	rset.getString(19);
							std_out.append(xmlGen.writeValueOf("FaxFlag", rset.wasNull()?null:temp1.trim()));
							std_out.append("</Reminder>\n");
						}
						std_out.append("</Reminders>\n");
					}
				}
				// Each row of the count set appends its own pair, so several rows would produce
				// repeated NoOfRecordsFetched and TotalNoOfRecords elements.
				if(callStmt.getMoreResults())
				{
					rset=callStmt.getResultSet();
					int recordFetched;
					while(rset.next())
					{		
						recordFetched=rset.getInt(1);
						std_out.append(xmlGen.writeValueOf("NoOfRecordsFetched",String.valueOf(recordFetched)));
						std_out.append(xmlGen.writeValueOf("TotalNoOfRecords",String.valueOf(rset.getInt(2))));
					}
				}
			}
			std_out.append(xmlGen.closeOutputFile("NGOGetPendingReminders"));
			xmlParser = null;
			xmlGen = null;
		}
		catch(SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			ret_code=-1003;
			// A zero vendor code means the driver reported no server error number, so the message
			// is built from the SQLState text.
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

			// Throwing here means the return below runs only after a clean pass, when std_out has
			// been built.
			if(ret_code!=0)
				throw (new JTSException(ret_code,retType));
		}
		return  std_out.toString();
	}
}
