package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMMiscellaneous extends NGOServerInterface implements Serializable {
/**
 * Doubles each single quote so a date value can sit inside a quoted SQL literal. For example, a'b
 * becomes a''b. Null passes through unchanged.
 */
private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
/**
 * Builds the per-activity, per-user report of work item counts and time totals for one process. It
 * returns the report XML when there are rows or none (main code 0). Any other outcome leaves
 * through the WFSException thrown in finally.
 */
public String WFParticipantReport(Connection con,XMLParser xmlParserObject, XMLGenerator xmlGenObject)
	throws JTSException,WFSException 
	{
		StringBuffer outputXML  			= null;
		PreparedStatement pstmtSelectCmd  	= null;        
		int mainCode		= 0;
		int subCode			= 0;
		String error	 	= null;
		String description 	= null;
		String param  		= "TEMPORARY";
		Statement paramMap 	= null;
		try
		{
			int sessionID				= xmlParserObject.getIntOf("SessionId",0,false);
			xmlParserObject.getValueOf("EngineName");
			String piProcessDefinitionId	= xmlParserObject.getValueOf("ProcessDefinitionID","",false);
			String piActivityId			= xmlParserObject.getValueOf("ActivityID","",true);
			String piUserId				= xmlParserObject.getValueOf("UserID","",true);
			char pcDuration				= xmlParserObject.getCharOf("Duration",(char) 0,true);
			String pcFrom			= xmlParserObject.getValueOf("From","",true);				
			String pcTo 		= xmlParserObject.getValueOf("To","",true);
			// A To value without a time part is pushed to the last millisecond of that day, so the
			// whole day falls inside the "<=" bound below.
			if(pcTo.indexOf(" ")== -1) pcTo = pcTo + " 23:59:59.999";
			//Getting DBType
			ServerProperty sProperty=ServerProperty.getReference();
			int dbType=sProperty.getDBType(xmlParserObject.getValueOf("EngineName"));
			// A non-zero Duration replaces any From/To given in the input with the range computed
			// by dateCalculator.
			if (pcDuration!=(char)0){
				String arrFromTo[] = WFSUtil.dateCalculator(pcDuration,'D',dbType);
				pcFrom = arrFromTo[0];
				pcTo = arrFromTo[1];
			}
			// From is exclusive (>) and To is inclusive (<=). An empty bound adds only a space,
			// which keeps the following "group by" separated from the preceding text.
			String dateWhrClause = (!pcFrom.equals("") ? " AND ActionDateTime > "+WFSUtil.TO_DATE(escapeQuotes(pcFrom),true,dbType) : " ")
					+ (!pcTo.equals("") ? " AND ActionDateTime <= "+WFSUtil.TO_DATE(escapeQuotes(pcTo),true,dbType) : " ");

			String clmAIdWhrClause = "" ;
			String clmUserWhrClause = "" ;
			StringBuffer sInputXML = new StringBuffer(100);			
			String clamUserid="";
			// A null participant means the session check failed. This is reported as main code 11
			// and thrown from finally.
			WFParticipant pWFParticipant =  WFSUtil.WFCheckSession(con,sessionID);
			if (pWFParticipant != null) 
			{
				pWFParticipant.getid();
				pWFParticipant.gettype();
				// ids go into the query text, so only plain numbers are let through
				if(!piProcessDefinitionId.equals("")) piProcessDefinitionId = String.valueOf(Long.parseLong(piProcessDefinitionId.trim()));
				if(!piActivityId.equals("")){
					piActivityId = String.valueOf(Long.parseLong(piActivityId.trim()));
					clmAIdWhrClause = " and activityid="+piActivityId;
				}
				if(!piUserId.equals("")){
					piUserId = String.valueOf(Long.parseLong(piUserId.trim()));
					clmUserWhrClause = " and userId="+piUserId;
				}
				paramMap = con.createStatement();
				ResultSet rSet = paramMap.executeQuery("select activityid, activityname, userid, username, sum(totalwicount) as Totalworkitems, sum (Totalprocessingtime) as  Totalprocessingtime, sum (TotalDuration) as TotalDuration, processdefid from summarytable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where actionid in (27,2) and processdefid = "+piProcessDefinitionId+clmAIdWhrClause+clmUserWhrClause
						+ dateWhrClause+"group by processdefid, activityid, activityname, userid, username "
						+ WFSUtil.getQueryLockHintStr(dbType));
				
				int iProcessId 		= 0;
				int iPOldId 			= 0;
				int iWIFlag				= 0;
				int iUserCount 			= 0;
				int iUserIdOld 				= 0;
				int iActivitycounter 			= 0;
				int iOldiUserId=0;
										
				sInputXML.append("<ProcessingTimes>");
				
				// A group boundary is found only by comparing each row with the previous one.
				// Every change of the first column closes the open ProcessingTime element and
				// opens a new one.
				while(rSet.next())
				{
					iPOldId = iProcessId;
					// Column 1 is activityid, so each ProcessingTime element here is one activity,
					// written as WorkStepId.
					iProcessId = rSet.getInt(1);
					if(iPOldId!= iProcessId)
					{
						iActivitycounter++;
						// Zero means no group is open yet, so there are no closing tags to write
						// on the first row.
						if (iPOldId != 0) 
						{
							sInputXML.append("</ActivityProcessingTimes>");
							sInputXML.append("</ProcessingTime>");
						}
						sInputXML.append("<ProcessingTime>");

						sInputXML.append(xmlGenObject.writeValueOf("WorkStepId",String.valueOf(iProcessId)));
						sInputXML.append(xmlGenObject.writeValueOf("WorkStepName",rSet.getString(2)));
						sInputXML.append("<ActivityProcessingTimes>");
					}
					iWIFlag = 1;
					
					iOldiUserId = iUserIdOld;
					iUserIdOld = rSet.getInt(3);
					clamUserid = rSet.getString(4);
					sInputXML.append("<ActivityProcessingTime>");
					// Counts changes between consecutive rows, not distinct users. For example,
					// user ids 5, 7, 5 in that order give a count of 3.
					if(iOldiUserId!= iUserIdOld)
					{
						iUserCount++;
					}
					sInputXML.append(xmlGenObject.writeValueOf("UserId",String.valueOf(iUserIdOld)));
					sInputXML.append(xmlGenObject.writeValueOf("UserName",clamUserid));
					
					int totalActToken=rSet.getInt(5);
					sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(totalActToken)));
					// With a zero work item count, both time fields are written empty. Otherwise
					// the summed totals from the query are written as they are.
					if(totalActToken!=0)
					{
						long avgProcess=rSet.getLong(6);
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(avgProcess)));
						long avgDur= ((rSet.getLong(7)));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(avgDur)));
					}
					else
					{
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
					}
					sInputXML.append("</ActivityProcessingTime>");
				}
				if(rSet !=null)
				{
					rSet.close();
				}
				// Rows were read, so the last open group still needs closing before the counts are
				// added.
				if (iWIFlag != 0) 
				{

					sInputXML.append("</ActivityProcessingTimes>");
					sInputXML.append("</ProcessingTime>");
					sInputXML.append(xmlGenObject.writeValueOf("CountActivity", String.valueOf(iActivitycounter)));
					sInputXML.append(xmlGenObject.writeValueOf("CountUser", String.valueOf(iUserCount)));
				}
				else
				{
					// No rows is not an error to the caller. Main code 18 yields a reply with main
					// code 0 that carries only From and To.
					mainCode		= 18; 
					subCode			= 0;
					error 			= WFSErrorMsg.getMessage(mainCode);
					description 	= WFSErrorMsg.getMessage(subCode);
					param  			= "TEMPORARY";
				}
				sInputXML.append("</ProcessingTimes>");		
	
			}	//if block for session
			else
			{
				mainCode		= 11; 
				subCode			= 0;
				error 			= WFSErrorMsg.getMessage(mainCode);
				description 	= WFSErrorMsg.getMessage(subCode);
				param  			= "TEMPORARY";
			}			
			if(mainCode == 0){	
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFParticipantReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+mainCode+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(sInputXML);
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFParticipantReport"));	
				
			}
			else if(mainCode==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFParticipantReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+0+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFParticipantReport"));
			}
		
		}
		catch(SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode		= 15; 
			subCode			= 801;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "FATAL";
			// When the driver error code is 0, only SQL state 08S01 sets a description. Any other
			// state leaves the description null.
			if(se.getErrorCode() == 0)
				{
					
					if(se.getSQLState().equalsIgnoreCase("08S01"))
						description = new JTSSQLError(se.getSQLState()).getMessage() + "(SQL State : "+se.getSQLState()+")";
					
				}
			else
			{
				description = se.getMessage(); 				
			}	
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			mainCode		= 400;
			subCode			= 802;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainCode		= 400;
			subCode			= 803;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = npe.toString();
		}
		catch(JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode		= 400;
			subCode			= jtse.getErrorCode();
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = jtse.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = e.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = err.toString();
		}
		
		finally
		{
			try
			{
				if(pstmtSelectCmd != null)
				{
					pstmtSelectCmd.close();
					pstmtSelectCmd = null;
				}
			}catch(Exception e){}
			// Closing the statement also closes any result set it produced, so a result set left
			// open by an exception is released here.
			try
			{
				if(paramMap != null)
				{
					paramMap.close();
					paramMap = null;
				}
			}catch(Exception e){}
			// Codes 0 and 18 are the only ones that return normally. Both of them set outputXML,
			// so the return below always has a value.
			if(mainCode != 0 && mainCode!=18)
				throw new WFSException(mainCode,subCode,param,error,description);
		}
		return outputXML.toString();
	}
/**
 * Builds the processing time report. When a process id is given, rows are per activity of that
 * process; otherwise there is one row per process. Success and the no-row case return XML, and
 * every other outcome is thrown from finally.
 */
public  String WFProcessingtimeReport(Connection con,XMLParser xmlParserObject, XMLGenerator xmlGenObject)
	throws JTSException,WFSException 
	{
		StringBuffer outputXML  			= null;
		PreparedStatement pstmtSelectCmd  	= null;        
		int mainCode		= 0;
		int subCode			= 0;
		String error	 	= null;
		String description 	= null;
		String param  		= "TEMPORARY";
		Statement paramMap 	= null;
		try
		{
			int sessionID				= xmlParserObject.getIntOf("SessionId",0,false);
			xmlParserObject.getValueOf("EngineName");
			String piProcessDefinitionId	= xmlParserObject.getValueOf("ProcessDefinitionID","",true);
			String pcFrom			= xmlParserObject.getValueOf("From","",true);				
			String pcTo 		= xmlParserObject.getValueOf("To","",true);
			// A To value without a time part is pushed to the end of that day, so the inclusive
			// bound covers the whole day.
			if(pcTo.indexOf(" ")== -1) pcTo = pcTo + " 23:59:59.999";
			ServerProperty sProperty=ServerProperty.getReference();
			int dbType=sProperty.getDBType(xmlParserObject.getValueOf("EngineName"));
			char pcDuration					= xmlParserObject.getCharOf("Duration",(char) 0,true);						
			if (pcDuration!=(char)0){
				String arrFromTo[] = WFSUtil.dateCalculator(pcDuration,'D',dbType);
				pcFrom = arrFromTo[0];
				pcTo = arrFromTo[1];
			}
			String dateWhrClause = (!pcFrom.equals("") ? " AND ActionDateTime > "+WFSUtil.TO_DATE(escapeQuotes(pcFrom),true,dbType) : " ")
					+ (!pcTo.equals("") ? " AND ActionDateTime <= "+WFSUtil.TO_DATE(escapeQuotes(pcTo),true,dbType) : " ");

			String clmAIdWhrClause = "" ;
			String groupByActivity = "";
			StringBuffer sInputXML = new StringBuffer(100);			
			String activityName="";
			
			WFParticipant pWFParticipant =  WFSUtil.WFCheckSession(con,sessionID);
			if (pWFParticipant != null) 
			{
				pWFParticipant.getid();
				pWFParticipant.gettype();	
				String actionWhrClause = "";
				String tableName;
				// a given process reports per activity, otherwise per process
				if(!piProcessDefinitionId.equals(""))
				{
					// the id goes into the query text, so only a plain number is let through
					piProcessDefinitionId = String.valueOf(Long.parseLong(piProcessDefinitionId.trim()));
					// Exactly one of this clause and actionWhrClause is non-empty, so "where" is
					// always followed by a condition.
					clmAIdWhrClause = " processdefId = "+piProcessDefinitionId;
					groupByActivity = " ,activityName,activityid";
					activityName = " ,activityName ";
					tableName = "WFActivityReportTable";
				}
				else
				{
					actionWhrClause = "actionid = 20";
					tableName = "SummaryTable";
				}			
				paramMap = con.createStatement();
				// The first column labels each process as its name followed by the version in
				// parentheses. The concatenation operator and TO_CHAR form depend on dbType.
				ResultSet rSet = paramMap.executeQuery("select (select processname"+WFSUtil.concat(dbType)+"'('"+WFSUtil.concat(dbType)+WFSUtil.TO_CHAR("versionno",6,dbType)+WFSUtil.concat(dbType)+"')'" + " from processdeftable where processdefid = "+tableName+".processdefid )," +								
					"processdefid "+activityName+"  ,"+  
					"sum(Totalwicount) as Totalwicount,  sum (Totalprocessingtime) as Totalprocessingtime,sum (TotalDuration) as TotalDuration from "+tableName+
					" where "+actionWhrClause+clmAIdWhrClause+dateWhrClause+"group by processdefid"+groupByActivity
					);
					
				int iProcessId 		= 0;
				int iPOldId 			= 0;
				int iActivitycounter 			= 0;
				int iActivityNameCount 		= 0;
				String clamName = "";
				String clamNameOld = "";

				sInputXML.append("<ProcessingTimes>");
				while(rSet.next())
				{
					String processName = rSet.getString(1);
					iPOldId = iProcessId;
					iProcessId = rSet.getInt(2);

					// Counts distinct runs of process id between consecutive rows. The count is
					// reported as CountProcess, not as an activity count.
					if(iPOldId!= iProcessId)
					{
						iActivitycounter++;
						if (iPOldId != 0) 
						{
							sInputXML.append("</ActivityProcessingTimes>");
							sInputXML.append("</ProcessingTime>");
						}
		
						sInputXML.append("<ProcessingTime>");
						sInputXML.append(xmlGenObject.writeValueOf("ProcessName",processName));
						sInputXML.append(xmlGenObject.writeValueOf("ProcessDefId",String.valueOf(iProcessId)));
						sInputXML.append("<ActivityProcessingTimes>");
					}
						
					// The activity branch selects activityName as column 3, so the count and times
					// move from columns 3 to 5 to columns 4 to 6.
					if(!activityName.equals(""))
					{
						clamNameOld = clamName;
						clamName = rSet.getString(3);
						// Counts changes of name between consecutive rows. A null activity name
						// throws NullPointerException here, which ends with main code 400 and sub
						// code 803.
						if(!clamName.equals(clamNameOld))
							iActivityNameCount++;
				
						sInputXML.append("<ActivityProcessingTime>");
						sInputXML.append(xmlGenObject.writeValueOf("ActivityName",clamName));
				
						int iMeasurement=rSet.getInt(4);
						sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(iMeasurement)));
						if(iMeasurement!=0){
						long wiDuration=rSet.getLong(5);
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(wiDuration)));
						long dur= ((rSet.getLong(6)));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(dur)));
						}
						else
						{
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
						}
						sInputXML.append("</ActivityProcessingTime>");
					}
					else
					{
						int iMeasurement=rSet.getInt(3);
						sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(iMeasurement)));
						if(iMeasurement!=0)
						{
							long wiDuration=rSet.getLong(4);
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(wiDuration)));
							long dur= ((rSet.getLong(5)));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(dur)));
						}
						else
						{
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
						}
					}
				}
				// The closing ProcessingTimes tag is written only on this path. The no-row reply
				// leaves sInputXML out entirely, so that reply never needs the tag.
				if(iActivitycounter > 0) 
				{
					sInputXML.append("</ActivityProcessingTimes>");
					sInputXML.append("</ProcessingTime>");
					sInputXML.append("</ProcessingTimes>");	
					sInputXML.append(xmlGenObject.writeValueOf("CountProcess", String.valueOf(iActivitycounter)));
					sInputXML.append(xmlGenObject.writeValueOf("CountActivity", String.valueOf(iActivityNameCount)));
				}
				else
				{
					mainCode		= 18; 
					subCode			= 0;
					error 			= WFSErrorMsg.getMessage(mainCode);
					description 	= WFSErrorMsg.getMessage(subCode);
					param  			= "TEMPORARY";
				}
				if(rSet !=null)
				{
					rSet.close();
				}				
	
			}	//if block for session
			else {
				mainCode		= 11; 
				subCode			= 0;
				error 			= WFSErrorMsg.getMessage(mainCode);
				description 	= WFSErrorMsg.getMessage(subCode);
				param  			= "TEMPORARY";
			}			
			if(mainCode == 0){	
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFProcessingtimeReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+mainCode+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(sInputXML);
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFProcessingtimeReport"));	
				
			}
			else if(mainCode==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFProcessingtimeReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+0+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFProcessingtimeReport"));
			}
		
		}
		catch(SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode		= 15; 
			subCode			= 801;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "FATAL";
			if(se.getErrorCode() == 0)
				{
					
					if(se.getSQLState().equalsIgnoreCase("08S01"))
						description = new JTSSQLError(se.getSQLState()).getMessage() + "(SQL State : "+se.getSQLState()+")";
					
				}
			else
			{
				description = se.getMessage(); 				
			}	
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			mainCode		= 400;
			subCode			= 802;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainCode		= 400;
			subCode			= 803;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = npe.toString();
		}
		catch(JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode		= 400;
			subCode			= jtse.getErrorCode();
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = jtse.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = e.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			param  			= "TEMPORARY";
			description = err.toString();
		}
		
		finally
		{
			try
			{
				if(paramMap != null)
				{
					paramMap.close();
					paramMap = null;
				}
			}catch(Exception e){}
			try
			{
				if(pstmtSelectCmd != null)
				{
					pstmtSelectCmd.close();
					pstmtSelectCmd = null;
				}
			}catch(Exception e){}
			// Codes 0 and 18 are the only ones that return normally, and both set outputXML before
			// reaching the return.
			if(mainCode != 0 && mainCode!=18)
				throw new WFSException(mainCode,subCode,param,error,description);
		}
		return outputXML.toString();
	}

}
