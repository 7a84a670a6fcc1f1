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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Workflow transactions for publishing the next workitem and exporting the next record,
 * building the XML response for each.
 */
public class WMInstrument extends NGOServerInterface {

	public String WFGetNextWorkitemforPublish(Connection obj,XMLParser objXmlParser,XMLGenerator objXmlGen) throws JTSException,WFSException
	{
		int mainCode=18;
        int subCode=0;
		String mainMessage = null;
		String subMessage = null;
		String subType = "TEMPORARY";
		StringBuffer outputXml=null;
		Statement stmt = null;
		WFParticipant participant=null;
		/* Input: SessionId, EngineName, CSName, QueueID */
		StringBuffer outputdata=new StringBuffer(500);
		int csSession=0;
		try
		{
			int sessionId=objXmlParser.getIntOf("SessionId",0,false);
			String engineName=objXmlParser.getValueOf("EngineName");
			String csName=objXmlParser.getValueOf("CSName");
			int queueId = objXmlParser.getIntOf("QueueID",0,false);
			String queueStr = " And Q_QueueID = " + queueId;
			participant = WMUser.WFCheckUpdateSession(obj, sessionId, ServerProperty.getReference().getDBType(engineName));
			if(participant!=null && participant.gettype() == 'U')
			{
				int uid=participant.getid();
				participant.getname();
				stmt = obj.createStatement();
				if(csName != null && !csName.trim().equals("")) 
				{
					PreparedStatement pstmt = obj.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
					try
					{
						pstmt.setString(1, csName.trim());
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()) csSession = rs.getInt(1);
						if(rs!=null)
						{
							rs.close();
							rs=null;
						}
					}
					finally
					{
						pstmt.close();
					}
				}
	    		try
				{
					ResultSet rs =stmt.executeQuery("SELECT QueueId from userQueuetable where Userid = "+uid+" and QueueId = "+queueId);
					if(rs!= null && rs.next()){
						outputdata.append(getNextUnlockedWorkitemUtil(obj,engineName,participant,queueStr,true,objXmlGen));
						mainCode = 0;
					}
					else
					{
						mainCode=300;
	        		  	subCode=810;
						mainMessage = WFSErrorMsg.getMessage(mainCode);
						subMessage = WFSErrorMsg.getMessage(subCode);
						subType="TEMPORARY";
					}
				}
		    	catch(WFSException er)
		    	{
		    		if(er.getMainErrorCode()!=18)
		    			throw er;
		    	}
			}
		    else
		    {
		    	mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				subType="TEMPORARY";
		    }
		    if(mainCode == 0)
			{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.createOutputFile( "WFGetNextWorkitemforPublish" ));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n");
				outputXml.append("</Exception>\n");
				outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
				outputXml.append(outputdata);
		        outputXml.append( objXmlGen.closeOutputFile( "WFGetNextWorkitemforPublish" ));
		    }
			// no workitem available: report error 18 but still return the CSSession
			if(mainCode == 18)
	   		{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.writeError("WFGetNextWorkitemforPublish", (short)18, (short)0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	   			outputXml.delete(outputXml.indexOf("</WFGetNextWorkitemforPublish_Output>"), outputXml.length());
	   			outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
	   			outputXml.append(objXmlGen.closeOutputFile( "WFGetNextWorkitemforPublish" ));
	   			mainCode = 0;
	   		}
		}
		catch(NumberFormatException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
        catch(NullPointerException excc)
        {
        	WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
		catch(SQLException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="FATAL";
			if(excc.getErrorCode() == 0)
			{	
				if( excc.getSQLState().equalsIgnoreCase("08S01") )
				{
					subMessage = (new JTSSQLError(excc.getSQLState())).getMessage() + "(SQL State : " + excc.getSQLState() + ")";
				}
			}
			else 
			 subMessage=excc.getMessage();
		}
		catch(WFSException excc)
        {
        	mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			subType="TEMPORARY";
        }
		catch(JTSException excc)
		{
			mainCode = 400;
			subCode = excc.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="TEMPORARY";
			subMessage = excc.getMessage();
        }
		catch(Exception excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		catch(Error excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception ex) { }
			if(mainCode!=0)
				throw new WFSException(mainCode,subCode,subType,mainMessage,subMessage);
		}
		return outputXml.toString();
	}
	/*
	 * Locks and returns the next record of an export table for the given process and activity.
	 */
	
	public String WFGetNextRecordForExport(Connection obj,XMLParser objXmlParser,XMLGenerator objXmlGen) throws JTSException,WFSException
	{
		int mainCode=18;
        int subCode=0;
		String mainMessage = null;
		String subMessage = null;
		String subType = "TEMPORARY";
		StringBuffer outputXml=null;
		Statement stmt = null;
		ResultSet rs = null;
		WFParticipant participant=null;
		
		StringBuffer outputdata=new StringBuffer(500);
		int csSession=0;
		boolean LockFound = false;
		boolean removeAutoCommit = false;
		try
		{
			/* Setting the autoCommit false*/
			if(obj.getAutoCommit())
			{
				obj.setAutoCommit(false);
				removeAutoCommit = true;
			}
			
			int sessionId=objXmlParser.getIntOf("SessionId",0,false);
			String engineName=objXmlParser.getValueOf("EngineName");
			
			int dbType=ServerProperty.getReference().getDBType(engineName);
			
			String csName=objXmlParser.getValueOf("CSName");
			int tempProcessDefId =objXmlParser.getIntOf("ProcessDefId",0,false);
			int tempActivityId= objXmlParser.getIntOf("ActivityId",0,false);
			String conditions=objXmlParser.getValueOf("Filter");
			String orderBy=objXmlParser.getValueOf("OrderBy");
			String exportTable=objXmlParser.getValueOf("TableName");
			
			String processInstancSubQuery ="";
			String ificSubQuery ="";
			String activitySubQuery="";
			
			if(conditions!=null && !conditions.equalsIgnoreCase("") && conditions.trim().length()>0)
				conditions=" AND "+conditions+" ";
			
			if(orderBy != null && !orderBy.equalsIgnoreCase("") && orderBy.trim().length()>0)
				orderBy = " Order By "+orderBy+" ASC ";
			
			/* Base query selecting the first matching record of the export table */
			
			String baseQueryforExport = " SELECT * FROM "+ exportTable+ WFSUtil.getLockPrefixStr(dbType)
			+ " Where ExportDataId in ( Select row_id From ( Select  "+WFSUtil.getFetchPrefixStr(dbType,1)
			+" exportdataid row_id , "+exportTable+".* FROM " + exportTable+" WHERE ProcessDefId = " + tempProcessDefId
			+ " AND ActivityId = "+tempActivityId;
			
			String baseQueryEnd=conditions + orderBy+" ) a "+ WFSUtil.getFetchSuffixStr(dbType,1," Where ")
			      		+" ) " + WFSUtil.getLockSuffixStr(dbType);
			participant = WMUser.WFCheckUpdateSession(obj, sessionId, dbType);
			if(participant!=null && participant.gettype()=='P')
			{
				participant.getid();
				String uname=participant.getname();
				stmt = obj.createStatement();
				if(csName != null && !csName.trim().equals("")) 
				{
					String query = " Select SessionID from PSRegisterationTable where "+WFSUtil.TO_STRING("Type",false,dbType)+" = "+WFSUtil.TO_STRING("C",true,dbType)+" AND "+WFSUtil.TO_STRING("PSName",false,dbType)+" = "+WFSUtil.TO_STRING(csName,true,dbType);
					rs = stmt.executeQuery(query);
					if(rs!=null)
					{
						if(rs.next()) csSession = rs.getInt(1);
						rs.close();
						rs=null;
					}
				}
				/* A record already locked by the current user is preferred; only if none is found
	    		 * is the first unlocked record locked and returned.
	    		 */
				
					String queryforLockedByUser = baseQueryforExport 
					+" AND "+WFSUtil.TO_STRING("LockStatus",false,dbType)+" = "+WFSUtil.TO_STRING("Y",true,dbType) 
					+" AND "+WFSUtil.TO_STRING("LockedByName",false,dbType)+" = "+WFSUtil.TO_STRING(uname,true,dbType) 
					+" AND "+WFSUtil.TO_STRING("Status",false,dbType)+"  = "+WFSUtil.TO_STRING("I",true,dbType) 
					+ baseQueryEnd;
					
					rs = stmt.executeQuery(queryforLockedByUser);
					if(rs!=null && rs.next())
					{
						LockFound = true;
					}
					else
					{  
						if(rs!=null)
						{
							rs.close();
							rs=null;
						}
						String queryforUnLocked = baseQueryforExport
						+" AND "+WFSUtil.TO_STRING("LockStatus",false,dbType)+" = "+WFSUtil.TO_STRING("N",true,dbType)
						+" AND "+WFSUtil.TO_STRING("Status",false,dbType)+"  = "+WFSUtil.TO_STRING("N",true,dbType)
						+ baseQueryEnd;
						/* fetch the first unlocked record and lock it for the current user */
						rs = stmt.executeQuery(queryforUnLocked);
						if(rs!=null && rs.next())
						{
							/* key values of the record to lock */
							int proDefId = rs.getInt("ProcessDefId");
							int actId = rs.getInt("ActivityId");
							String procInsId = rs.getString("ProcessInstanceId");
							int wrkItemId = rs.getInt("WorkitemId");
							
							String queryForUpdate = " UPDATE "+ exportTable+ " SET Status"
							+ "  = "+WFSUtil.TO_STRING("I",true,dbType) + " , LockStatus"
							+ " = "+WFSUtil.TO_STRING("Y",true,dbType) + " , LockedByName "
							+ " = "+WFSUtil.TO_STRING(uname,true,dbType) + " , LockedTime "
							+ " = " + WFSUtil.getDate(dbType)+ " WHERE "
							+ " ProcessDefId = " + proDefId + " AND ActivityId = " + actId
							+ " AND ProcessInstanceId  = " + WFSUtil.TO_STRING(procInsId,true,dbType)
							+ " AND WorkitemId = " + wrkItemId;
							
							Statement stmt2 = obj.createStatement();
							stmt2.executeUpdate(queryForUpdate);
							stmt2.close();
							LockFound = true;
						}
						else
					    {
				    		mainCode=18;
				    		subCode=0;
							mainMessage = WFSErrorMsg.getMessage(mainCode);
							subMessage = WFSErrorMsg.getMessage(subCode);
							subType="TEMPORARY";
					    }
				    }
					if(LockFound && rs!=null)
					{  
					    /* if Locked Found is true, then result set contain the record*/
						int cols = 0;
						java.sql.ResultSetMetaData rsmd = rs.getMetaData();
						cols = rsmd.getColumnCount();
						outputdata.append("<ExportData>");
						for(int j = 1;j <= cols; j++)
						{
							String content = rs.getString(j);
							if(!rs.wasNull()) 
							{
								outputdata.append("<Data>");
								outputdata.append("<Name>").append(rsmd.getColumnName(j)).append("</Name>");
								outputdata.append("<Value>").append(content).append("</Value>");
								outputdata.append("</Data>");
							}
						}	
						outputdata.append("</ExportData>"); 
					    mainCode=0;
						if(removeAutoCommit)
					  	{
							obj.commit();
							obj.setAutoCommit(true);
							removeAutoCommit = false;
					  	}
					   
						
					}
				   if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					if(stmt!=null)
					{
						stmt.close();
						stmt=null;
					}
			}
		    else
		    {
		    	mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				subType="TEMPORARY";
		    }
		    if(mainCode == 0)
			{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.createOutputFile( "WFGetNextRecordForExport" ));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n");
				outputXml.append("</Exception>\n");
				outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
				outputXml.append(outputdata);
		        outputXml.append( objXmlGen.closeOutputFile( "WFGetNextRecordForExport" ));
		    }
			// no record available: report error 18 but still return the CSSession
			if(mainCode == 18)
	   		{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.writeError("WFGetNextRecordForExport", (short)18, (short)0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	   			outputXml.delete(outputXml.indexOf("</WFGetNextRecordForExport_Output>"), outputXml.length());
	   			outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
	   			outputXml.append(objXmlGen.closeOutputFile( "WFGetNextRecordForExport" ));
	   			mainCode = 0;
	   		}
		}
		catch(NumberFormatException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
        catch(NullPointerException excc)
        {
        	WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
		catch(SQLException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="FATAL";
			if(excc.getErrorCode() == 0)
			{	
				if( excc.getSQLState().equalsIgnoreCase("08S01") )
				{
					subMessage = (new JTSSQLError(excc.getSQLState())).getMessage() + "(SQL State : " + excc.getSQLState() + ")";
				}
			}
			else 
			 subMessage=excc.getMessage();
			try
			{
				if(!obj.getAutoCommit())
				{
					obj.rollback();
					obj.setAutoCommit(true);
				}
			}
			catch(Exception ex) //in case exception is thrown while doing rollback,ignore it
			{ }	
		}
		catch(WFSException excc)
        {
        	mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			subType="TEMPORARY";
        }
		catch(JTSException excc)
		{
			mainCode = 400;
			subCode = excc.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="TEMPORARY";
			subMessage = excc.getMessage();
        }
		catch(Exception excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		catch(Error excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		finally
		{
			try
			{
				if(removeAutoCommit && !obj.getAutoCommit())
				{
					obj.rollback();
					obj.setAutoCommit(true);
				}
			}catch(Exception ex) { }	
			
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception ex) { }
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception ex) { }
			if(mainCode!=0)
				throw new WFSException(mainCode,subCode,subType,mainMessage,subMessage);
		}
		return outputXml.toString();
	}
	
	
}
