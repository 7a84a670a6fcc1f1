package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFReportInfo;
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

public class WMMiscellaneous extends NGOServerInterface implements Serializable {
//Wapi Name:- WFGetProcessLoadHistory
//********************************************************************
	public String WFGetProcessLoadHistory(Connection con,XMLParser parser,XMLGenerator gen)
													throws JTSException,WFSException {
		
			// Reads session id, process definition id, from/to dates, report type and duration.
			// When a duration is given, the date range is calculated from it.
			 		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		WFParticipant sesUser=null;

		int mainCode =0, subCode = 0,processDefId=0;
		ResultSet resultSet1=null;
		ResultSet resultSet2=null; 
		String mainMessage = null,subMessage = null,dateFrom="" ,dateTo="";
				
		char cType='\0',reportType='\0';
		
		StringBuffer buffer=new StringBuffer("");
		String errType = "TEMPORARY";
		String fromCriteria="  ",toCriteria="  ",tmpDate="  ";	
		String groupBy="",groupFromDate="",groupToDate="";
		int Count=0;
		ServerProperty prop=ServerProperty.getReference();
		int dbType=0;
		String[] strDate=null;
		WFReportInfo  reportInfo;
		
		try{				
				int sessionId = parser.getIntOf("SessionId", 0,false);		
				processDefId=parser.getIntOf("ProcessDefinitionId",0,false);
				dateFrom=parser.getValueOf("From","",true);
				dateTo=parser.getValueOf("To","",true);
				if(dateTo.indexOf(" ") == -1)	
					dateTo=dateTo+" 23:59:59.999";
				reportType=parser.getCharOf("ReportType",'D',true);
				cType=parser.getCharOf("Duration",'\u0000',true);
				dbType=prop.getDBType(parser.getValueOf("EngineName"));
				if(cType != '\u0000')
				{
					strDate=WFSUtil.dateCalculator(cType,reportType,dbType);
					dateFrom=strDate[0];
					dateTo=strDate[1];
				}
				
				buffer=new StringBuffer(100);

				sesUser=WFSUtil.WFCheckSession(con,sessionId);
				
				if(sesUser !=null && (sesUser.gettype()=='U')){											// user check
					if(!dateFrom.equals(""))
					{
						fromCriteria=" and actiondatetime>="+WFSUtil.TO_DATE(dateFrom,true,dbType);
						tmpDate ="  actiondatetime<="+WFSUtil.TO_DATE(dateFrom,true,dbType)+" or ";
					}
					else
						fromCriteria="  ";
					if(!dateTo.equals(""))
						toCriteria="  actiondatetime<="+WFSUtil.TO_DATE(dateTo,true,dbType) ;	
					else
						toCriteria="  actiondatetime<= "+WFSUtil.getDate(dbType)+"+1";
			
					reportInfo=WFSUtil.getReportGroupBy(reportType,dbType,"actionDatetime");
					
					groupBy=reportInfo.getInterval();
					groupFromDate=reportInfo.getFromDate();
					groupToDate=reportInfo.getToDate();

				// total of work items still open before the start date
				prepStat=con.prepareStatement("select sum(totalwicount*(1-abs(sign ( actionid - 1))))"
					+"-sum(totalwicount*(1-abs(sign ( actionid - 20 )))) -"
					+" sum(totalwicount*(1-abs(sign ( actionid - 25 ))))-"
					+"sum(totalwicount*(1-abs(sign ( actionid - 5 ))))  "
					+"from summarytable "+WFSUtil.getTableLockHintStr(dbType)
					+"where actionid in(1,5,20,25) and processdefid="+processDefId				
					+" and  ( actiondatetime<="+WFSUtil.TO_DATE(dateFrom,true,dbType)+")"
					+WFSUtil.getQueryLockHintStr(dbType));
				prepStat.execute();
				resultSet1 = prepStat.getResultSet();
				if(resultSet1.next())
				buffer.append(gen.writeValueOf("Total",String.valueOf(resultSet1.getInt(1))));																																															
				prepStat=con.prepareStatement(" select "+groupBy+" , "+groupFromDate+" , "+groupToDate
				+" , "+" sum(totalwicount * (1 - abs(sign ( actionid - "+1+")))),"
				+" sum(totalwicount*(1-abs(sign ( actionid - "+20+")))) "
				+", sum(totalwicount * (1 - abs(sign ( actionid - "+25+" )))) "
				+", sum(totalwicount * (1 - abs(sign ( actionid - "+5+" )))) "				
				+" from summarytable T "+WFSUtil.getTableLockHintStr(dbType)
				+" where actionid in(1,20,25,5) and "
				+"processdefid="+processDefId+""+fromCriteria
				+" and "+toCriteria
				+" group by  "+groupFromDate+","+groupToDate+" , "+groupBy+" order by "+groupBy
				+WFSUtil.getQueryLockHintStr(dbType));		
					prepStat.execute();
					resultSet2 = prepStat.getResultSet();
					buffer.append("\n<ResultList>\n");			
					while(resultSet2.next())
					{
						Count++;
						buffer.append("\n<Result>\n");
						buffer.append(gen.writeValueOf("Unit",String.valueOf(resultSet2.getInt(1))));
						buffer.append(gen.writeValueOf("MinDate",resultSet2.getString(2)));
						buffer.append(gen.writeValueOf("MaxDate",resultSet2.getString(3)));
						buffer.append(gen.writeValueOf("New",String.valueOf(resultSet2.getInt(4))));
						buffer.append(gen.writeValueOf("Completed",String.valueOf(resultSet2.getInt(5))));
						buffer.append(gen.writeValueOf("Terminated",String.valueOf(resultSet2.getInt(6))));
						buffer.append(gen.writeValueOf("Aborted",String.valueOf(resultSet2.getInt(7))));
						buffer.append("\n</Result>\n");								
					}
					if(Count > 0)
						buffer.append("</ResultList>\n");
					else 
					{
						mainCode = 18;	// no record found			
						subCode = 0;
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session or not a user	
					subCode = 0;
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetProcessLoadHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append("<From>");
				outputXMLBuffer.append(dateFrom);
				outputXMLBuffer.append("</From>");
				outputXMLBuffer.append("<To>");
				outputXMLBuffer.append(dateTo);
				outputXMLBuffer.append("</To>");
				outputXMLBuffer.append(buffer);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetProcessLoadHistory"));
			}
			else if(mainCode == 18)
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetProcessLoadHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append("<From>");
				outputXMLBuffer.append(dateFrom);
				outputXMLBuffer.append("</From>");
				outputXMLBuffer.append("<To>");
				outputXMLBuffer.append(dateTo);
				outputXMLBuffer.append("</To>");
				outputXMLBuffer.append(gen.closeOutputFile("WFGetProcessLoadHistory"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0 && mainCode != 18)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}

//Wapi Name:- WFGetWorkAuditHistory
//********************************************************************
	public String WFGetWorkAuditHistory(Connection con,XMLParser parser,XMLGenerator gen)
												throws JTSException,WFSException {
		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		WFParticipant sesUser=null;
		int mainCode =0, subCode = 0;
		ResultSet rs=null; 
		String mainMessage = null,subMessage = null;
				
		String errType = "TEMPORARY";
		StringBuffer buffer=new StringBuffer("");
		int Count=0;
		ServerProperty prop=ServerProperty.getReference();			
		int dbType=0;

		try
		{				
				int sessionId = parser.getIntOf("SessionId", 0,false);
				int userId=parser.getIntOf("UserId",0,false);
				String engineName=parser.getValueOf("EngineName");
				dbType=prop.getDBType(engineName);				
				
				buffer=new StringBuffer(100);
				sesUser=WFSUtil.WFCheckSession(con,sessionId);									
				if(sesUser!=null && (sesUser.gettype()=='U'))
				{
					prepStat=con.prepareStatement("select routelogtable.processinstanceid, routelogtable.workitemid,"
					+"processdeftable.processname,  activityname, routelogtable.username, "
					+WFSUtil.casesql("actionid","32","'Reject'","33","'Accept'","34","'Set'","null",dbType)
					+", "+" actiondatetime from routelogtable "+WFSUtil.getTableLockHintStr(dbType)
					+" ,processdeftable  where actionid in (32,33,34) "
					+" and processdeftable.processdefid=routelogtable.processdefid "
					+" and routelogtable.associatedfieldid="+userId
					+"  order by processinstanceid,workitemid,actiondatetime "+WFSUtil.getQueryLockHintStr(dbType)); 
					prepStat.execute();
					rs = prepStat.getResultSet();
					buffer.append("\n<ResultList>\n");
					while(rs.next())
					{
						Count++;
						buffer.append("\n<Result>\n");
						buffer.append(gen.writeValueOf("RegistrationNumber",rs.getString(1)));
						buffer.append(gen.writeValueOf("WorkItemId",rs.getString(2)));
						buffer.append(gen.writeValueOf("ProcessName",rs.getString(3)));
						buffer.append(gen.writeValueOf("ActivityName",rs.getString(4)));
						buffer.append(gen.writeValueOf("AuditorName",rs.getString(5)));
						buffer.append(gen.writeValueOf("AuditStatus",rs.getString(6)));
						buffer.append(gen.writeValueOf("ActionDatetime",rs.getString(7)));
						buffer.append("\n</Result>\n");
						}
					if(Count > 0)
						buffer.append("</ResultList>\n");
					else 
					{
						mainCode = 18;	// no record found
						subCode = 0;				
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session or not a user
					subCode = 0;				
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";					
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetWorkAuditHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append(buffer);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetWorkAuditHistory"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}


//Wapi Name:- WFGetIdforName
//********************************************************************
	public String WFGetIdforName(Connection con,XMLParser parser,XMLGenerator gen)
												throws JTSException,WFSException {
		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		ResultSet resultSet = null;
		WFParticipant sesUser;
		int mainCode = 0, subCode = 0;
		String mainMessage = null,subMessage = null;
		String errType = "TEMPORARY";
		StringBuffer bufOut=new StringBuffer("");
		String tag="";
		ServerProperty prop=ServerProperty.getReference();
		int dbType=0;

		try
		{	
			int sessionId = parser.getIntOf("SessionId", 0,false);
			String engineName=parser.getValueOf("EngineName");
			String objectType = parser.getValueOf("ObjectType", "", false);
			String objName = parser.getValueOf("ObjectName", "", false);
			dbType=prop.getDBType(engineName);
				
				sesUser=WFSUtil.WFCheckSession(con,sessionId);	

								//	session check
				outputXMLBuffer=new StringBuffer(500);			
				bufOut=new StringBuffer(100);
				if(sesUser!=null)
				{
					if(objectType.startsWith("Q"))
					{
						prepStat = con.prepareStatement("select queueid from queuedeftable where queuename=?");
						WFSUtil.DB_SetString(1, objName,prepStat,dbType);
						tag="QueueId";
					}
					else if(objectType.startsWith("A"))
					{
						prepStat = con.prepareStatement("select Activityid from Activitytable where ActivityName=? and ProcessDefId = ? ");
						WFSUtil.DB_SetString(1,objName,prepStat,dbType);
						prepStat.setInt(2,parser.getIntOf("ProcessDefID",0,false));
						tag="ObjectId";
					}
					prepStat.execute();
					resultSet = prepStat.getResultSet();
					if(resultSet.next())
						bufOut.append(gen.writeValueOf(tag, resultSet.getString(1)));
					else 
					{
						mainCode = 18;	// no record found	
						subCode = 0;
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session
					subCode = 0;
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";					
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer.append(gen.createOutputFile("WFGetIdforName"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append(bufOut);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetIdforName"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}

}
