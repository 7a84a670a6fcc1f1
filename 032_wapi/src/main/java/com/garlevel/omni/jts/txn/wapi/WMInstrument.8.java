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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class WMInstrument extends NGOServerInterface {
	// Links or delinks the work item's process instance with the linked process instances
	// named in the request, recording the failures in the output XML.
	public String WFLinkWorkitem(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException,WFSException
	{
		

		StringBuffer outputXML = null;
		PreparedStatement pstmt = null, pstmtLink=null, pstmtCheck = null;
		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = parser.getValueOf("EngineName");

		try {

			// get the value of all the attributes
			int sessionID = parser.getIntOf("SessionId",0,true);
			int dbType = ServerProperty.getReference().getDBType(engine);

			char oper=parser.getCharOf("Operation",'A',true);

			char omniServiceFlag = 'N';		
			StringBuffer failedList = new StringBuffer();

			boolean updateQueueData = "Y".equalsIgnoreCase((parser.getValueOf("UpdateQueueData", "N", true)))?true:false;
			String query = null;
			ArrayList parameters = new ArrayList();
			boolean	debugFlag = "Y".equalsIgnoreCase(parser.getValueOf("DebugFlag", "N", true))?true:false;
			WFParticipant participant = null;
				
			// Check whether the call is from Omni Service(Routing Service) and do authentication accordingly.
			if ('Y' == (omniServiceFlag = parser.getCharOf("OmniService",'N',true)))
			{
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
			{
				participant = WFSUtil.WFCheckSession(con,sessionID);
			}
			
			if (participant == null ||( participant.gettype() != 'U' && participant.gettype() != 'P'))
			{
				mainCode 	= 11;
				subCode 	= 0;
				subject 	= WFSErrorMsg.getMessage(mainCode);
				descr 		= WFSErrorMsg.getMessage(subCode);
				errType 	= "TEMPORARY";
			}
			else
			{
					
				int userID = (participant.gettype() == 'P' ? 0 : participant.getid());
				String username = (participant.gettype() == 'P' ? "System" : participant.getname());

				int noOfLinks = 0;

				noOfLinks = parser.getNoOfFields("LinkedProcessInstanceID");
				
				String ppinstId = parser.getValueOf("ProcessInstanceID","",false);
				int wrkItemID = parser.getIntOf("WorkItemID",0,false);
				String lpinstId = parser.getFirstValueOf("LinkedProcessInstanceID");
								
				query = "Select ProcessDefId , ActivityID , ActivityName from WFInstrumentTable " +WFSUtil.getTableLockHintStr(dbType)+ " where ProcessInstanceId = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(dbType)+"UNION ALL Select ProcessDefId , ActivityID , ActivityName from QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? and WorkItemID = ? "+ WFSUtil.getQueryLockHintStr(dbType);
				pstmt = con.prepareStatement(query);
				pstmtCheck = con.prepareStatement("Select 1 from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? " + " UNION ALL Select 1 from QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+ WFSUtil.getQueryLockHintStr(dbType));
				WFSUtil.DB_SetString(1,ppinstId,pstmt,dbType);
				pstmt.setInt(2,wrkItemID);					
				WFSUtil.DB_SetString(3,ppinstId,pstmt,dbType);
				pstmt.setInt(4,wrkItemID);

				parameters.add(ppinstId);
				parameters.add(Integer.valueOf(wrkItemID));

				parameters.add(ppinstId);
				parameters.add(Integer.valueOf(wrkItemID));		

				rs = WFSUtil.jdbcExecuteQuery(ppinstId, sessionID, userID, query, pstmt, parameters, debugFlag,engine);
				parameters.clear();
							
				if (rs != null && rs.next())
				{
					int procDefID = rs.getInt(1);
					int actID = rs.getInt(2);
					String actName = rs.getString(3);
					rs.close();
					rs = null;						

					if (con.getAutoCommit()) {
						con.setAutoCommit(false);
					}				

					while (noOfLinks-- > 0)
					{
						WFSUtil.DB_SetString(1,lpinstId,pstmtCheck,dbType);
						WFSUtil.DB_SetString(2,lpinstId,pstmtCheck,dbType);
						pstmtCheck.execute();

						rs = pstmtCheck.getResultSet();
						if (rs.next())
						{
							rs.getInt(1);

							int res=0;

							switch(oper){
								case 'A' :
									if (ppinstId.equalsIgnoreCase(lpinstId))
										break;
									try{								
										pstmtLink=con.prepareStatement(" Insert into WFLinkstable Select "
																		+WFSUtil.TO_STRING(ppinstId,true,dbType)+" , "
																		+ WFSUtil.TO_STRING(lpinstId,true,dbType) 
																		+ WFSUtil.getDummyTableName(dbType)
																		+" where not exists ( Select * from WFLinkstable where ChildProcessInstanceID in ( ?, ? )" 
																		+" and ParentProcessInstanceId in ( ?, ? )) ");										
							
										WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(3,lpinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(4,ppinstId,pstmtLink,dbType);

										res=pstmtLink.executeUpdate();

										pstmtLink.close();
										pstmtLink = null;
									
										if (res <= 0){
										
											failedList.append("<FailedProcessInstance>");
											failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
											failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(816)));
											failedList.append("</FailedProcessInstance>");
										}
										else if (updateQueueData){
																	
											pstmtLink = con.prepareStatement("Update WFInstrumentTable Set ChildProcessInstanceID = ?, ChildWorkItemID = 1 where ProcessInstanceId = ? and Workitemid = ?");
											WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
											WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
 											pstmtLink.setInt(3, wrkItemID);
											
											res=pstmtLink.executeUpdate();

											if (res <= 0){
												failedList.append("<FailedProcessInstance>");
												failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
												failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(4)));
												failedList.append("</FailedProcessInstance>");
											}
											if(pstmtLink != null)
											{	
												pstmtLink.close();
												pstmtLink = null;
											}
										}
										if (res > 0)
											WFSUtil.generateLog(engine,con, 36, ppinstId, 0, procDefID, actID, actName, 0, userID, username, 0, lpinstId, null, null, null, null);
										break;
									}catch (SQLException e) {
										throw e;
									}
								case 'D' : 
									pstmtLink=con.prepareStatement(" Delete from WFLinksTable "
																	+ " where ChildProcessInstanceID in ( ?, ? ) and ParentProcessInstanceId in ( ?, ? ) ");
									WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(3,lpinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(4,ppinstId,pstmtLink,dbType);

									res=pstmtLink.executeUpdate();
									pstmtLink.close();
									pstmtLink = null;
									if (res > 0)										
										WFSUtil.generateLog(engine,con, 37, ppinstId, 0, procDefID, actID, actName, 0, userID, username, 0, lpinstId, null, null, null, null);
									else{											
										failedList.append("<FailedProcessInstance>");
										failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
										failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(817)));
										failedList.append("</FailedProcessInstance>");
									}
									break;
							}
						}
						else{
							
							failedList.append("<FailedProcessInstance>");
							failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
							failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(22)));
							failedList.append("</FailedProcessInstance>");
						}	
						if (rs != null)
						{
							rs.close();
							rs = null;
						}	
						lpinstId = parser.getNextValueOf("LinkedProcessInstanceID");
					}
				}
				else
				{
					mainCode = 4;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr =  WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			}

			if(mainCode == 0) {

				outputXML = new StringBuffer(500);    	
				if (failedList.length() != 0){
				
					outputXML.append(gen.writeError("WFLinkWorkItem",820,0,"TEMPORARY",WFSErrorMsg.getMessage(820),null));						
					outputXML.delete(outputXML.indexOf("</WFLinkWorkItem_Output>"),outputXML.length());
					outputXML.append("<FailedList>");
					outputXML.append(failedList.toString());
					outputXML.append("</FailedList>");
				}
				else {
					outputXML.append(gen.createOutputFile("WFLinkWorkitem"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				outputXML.append(gen.closeOutputFile("WFLinkWorkitem"));

				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}

			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";					
				}
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)	{
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (NullPointerException e)	{
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(WFSException e) {
			
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getErrorMessage();
			errType = e.getTypeOfError();
			descr =  e.getErrorDescription();
		}
		catch(JTSException e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error err) {
			WFSUtil.printErr(engine,"", err);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = err.toString();
		}
		finally{
			try
			{				
				if(!con.getAutoCommit())
				{					
					con.rollback();
					con.setAutoCommit(true);
				}

			} catch(Exception e)
			{
				
			}
			try {				
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}				
			} catch (Exception e) {
			}	
			try {				
				if(pstmtLink != null)
				{
					pstmtLink.close();
					pstmtLink = null;
				}				
			} catch (Exception e) {
			}	
			try {				
				if(pstmtCheck != null)
				{
					pstmtCheck.close();
					pstmtCheck = null;
				}				
			} catch (Exception e) {
			}
			try {				
				if(rs != null)
				{
					rs.close();
					rs = null;
				}				
			} catch (Exception e) {
			}
			if (mainCode != 0)
					throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}
}
