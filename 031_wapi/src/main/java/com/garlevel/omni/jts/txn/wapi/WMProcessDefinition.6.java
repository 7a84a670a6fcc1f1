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

public class WMProcessDefinition extends NGOServerInterface 
{
	public String WMGetProcessInstance(Connection con, 
									   XMLParser xmlParser, 
									   XMLGenerator xmlGen) 
										  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = xmlParser.getIntOf("SessionId", 0, false);
			String sProcessInstanceId = xmlParser.getValueOf("ProcessInstanceId", "", false);
			String engineName = xmlParser.getValueOf("EngineName");
			
			int dbType = ServerProperty.getReference().getDBType(engineName);
			
			
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, nSessionId);
			
			int pid = 0, ptype = 0;

			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();

				StringBuffer strQuery = new StringBuffer();
							 
							
				strQuery.
				append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , ProcessInstanceState , PriorityLevel  , LockedByName from  queueview " +
				"where ProcessInstanceID = ? AND PARENTWORKITEMID  = 0 ").
				append( WFSUtil.getQueryLockHintStr(dbType));
					
				stmt = con.prepareStatement(strQuery.toString());
				WFSUtil.DB_SetString(1, sProcessInstanceId, stmt, dbType);
				stmt.execute();
				
				ResultSet rs = stmt.getResultSet();

				if(rs.next() )
				{
					responseMsg.append("\n<ProcessInstance>\n");	
					responseMsg.append(xmlGen.writeValueOf("ProcessName", rs.getString(1))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceId", rs.getString(2))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessDefinitionId", rs.getString(3))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceState", rs.getString(4))); 
					responseMsg.append(xmlGen.writeValueOf("PriorityLevel", rs.getString(5))); 
					responseMsg.append("<Participants>\n");	
					responseMsg.append(xmlGen.writeValueOf("Participant", rs.getString(6))); 
					responseMsg.append("</Participants>\n");	

					responseMsg.append("\n</ProcessInstance>\n");	
				}
				else
				{
					// Related Process Instance Id not found
					mainCode = 4;
					subCode  = 0;
					failReason = WFSErrorMsg.getMessage(mainCode);				
					errorDetail = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if(rs != null)
					rs.close();
				
				stmt.close();

				
			}
			
		
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WMGetProcessInstance"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WMGetProcessInstance"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 800;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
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
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}
	
	public String WMFetchProcessInstances(Connection con, 
			   XMLParser xmlParser, 
			   XMLGenerator xmlGen) 
				  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = xmlParser.getIntOf("SessionId", 0, false);
			char cCountFlag = xmlParser.getCharOf("CountFlag", 'N', true);	
			String engineName = xmlParser.getValueOf("EngineName");			
			int dbType = ServerProperty.getReference().getDBType(engineName);
			
			// Number of records to Fetch.
			int nRecordsReq = xmlParser.getIntOf("NoOfRecordsToFetch", 
										ServerProperty.getReference().getBatchSize(), true);
			if (nRecordsReq > ServerProperty.getReference().getBatchSize() || nRecordsReq <= 0)
			{
				nRecordsReq = ServerProperty.getReference().getBatchSize();
			}
						
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, nSessionId);
			
			int pid = 0, ptype = 0;

			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();
	
				if(cCountFlag == 'Y')
				{
					StringBuffer strQuery;
								 
					strQuery = new StringBuffer();
							
					strQuery.
						append("SELECT COUNT(*) FROM queueview A WHERE A.PARENTWORKITEMID  = 0 ").
						append(WFSUtil.getFilter(xmlParser, con)).
						append(WFSUtil.getQueryLockHintStr(dbType));
					
					stmt = con.prepareStatement(strQuery.toString());
									 
					stmt.execute();
					ResultSet rs = stmt.getResultSet();
					if(rs.next() )
					{
						responseMsg.append(xmlGen.writeValueOf("Count",String.valueOf(rs.getInt(1))));
					}
					
					if( rs != null )
					{
						rs.close();
					}
					stmt.close();
				}
	
				
				StringBuffer strQuery = new StringBuffer();
									
				strQuery.
					append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , State , PriorityLevel , LockedByName ,ProcessInstanceState " +
					" from " +
					"( Select a.*, StatesDefTable.StateName as State from queueview a, StatesDefTable where a.ProcessInstanceState = StateID and StatesDefTable.ProcessDefId = a.ProcessDefId and a.ParentWorkItemID  = 0 ) b " +
					"where 1= 1 ").
					append( WFSUtil.getFilter(xmlParser, con) ).
					append( WFSUtil.getBatch(xmlParser, "PriorityLevel", 3, "ProcessInstanceId", 10) ).
					append( WFSUtil.getQueryLockHintStr(dbType));

				stmt = con.prepareStatement(strQuery.toString());
					 
				stmt.execute();
				ResultSet rs = stmt.getResultSet();
					
				int nCount = 0;
				while(rs.next() && nCount < nRecordsReq)
				{
					nCount++;
					responseMsg.append("\n<ProcessInstance>\n");	
					responseMsg.append(xmlGen.writeValueOf("ProcessName", rs.getString(1))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceId", rs.getString(2))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessDefinitionId", rs.getString(3))); 
					responseMsg.append(xmlGen.writeValueOf("State", rs.getString(4))); 
					responseMsg.append(xmlGen.writeValueOf("PriorityLevel", rs.getString(5))); 
					responseMsg.append("\n<Participants>\n");	
					responseMsg.append(xmlGen.writeValueOf("Participant", rs.getString(6)));
					responseMsg.append("\n</Participants>\n");	
					responseMsg.append("\n</ProcessInstance>\n");	

					
				}
					
				if( rs != null )
				{
					rs.close();
				}
				stmt.close();
				
				if(nCount > 0)
				{
					responseMsg.insert(0, "<ProcessInstances>\n");
					responseMsg.append("</ProcessInstances>\n");
				}
				else
				{
					mainCode = 18;
					subCode  = 0;
					failReason = WFSErrorMsg.getMessage(mainCode);				
					errorDetail = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}			
				responseMsg.append(xmlGen.writeValueOf("RetrievedCount",String.valueOf(nCount)));
				
			}
			
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WMFetchProcessInstance"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WMFetchProcessInstance"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 15;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 400;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
		}
		finally
		{
			try
			{
				if(!con.getAutoCommit() )
				{
					con.rollback();
					con.setAutoCommit(true);
				}
					
				if(stmt != null)
				{							
					stmt.close();
					stmt = null;			
				}
			}
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}	
	public String WFGetWorkItemScanningInfo(Connection con, 
			   XMLParser xmlParser, 
			   XMLGenerator xmlGen) 
				  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		java.sql.Timestamp tmp_timeStamp = null;
		int lineSize = -1;
		ResultSet rs = null;
		
		try
		{
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);		
			int processDefId = xmlParser.getIntOf("ProcessDefinitionId", 0, false);
			
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionId);
			int pid = 0, ptype = 0;
			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();
				if(con.getAutoCommit())
				con.setAutoCommit(false);

				String strQuery;
				strQuery = " Select ProcessIni from ProcessIniTable where ProcessDefID  = ? ";
			
				stmt = con.prepareStatement(strQuery);
				stmt.setInt(1, processDefId);
				stmt.execute();
				rs = stmt.getResultSet();
					//Get processiniFile
					if(rs.next())
					{ 
						Object xmlCreated[] = WFSUtil.getBIGData(con, rs, "ProcessIni", lineSize,ServerProperty.getReference().getCharacterSet());
						responseMsg.append(xmlGen.writeValueOf("FileLength",String.valueOf(((Integer)xmlCreated[1]).intValue())));
						responseMsg.	append("\n<FileBuffer>");
						responseMsg.	append((String)xmlCreated[0]);
						responseMsg.	append("</FileBuffer>\n");
					}
					else
					{
						mainCode = 2;
						subCode  = 0;
						failReason = WFSErrorMsg.getMessage(mainCode);
						errorDetail = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					if( rs != null )
					{
						rs.close();
						rs = null;
					}
					if(stmt!= null)
					{
						stmt.close();
						stmt = null;
					}
			}
			
		
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WFGetWorkItemScanningInfo"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WFGetWorkItemScanningInfo"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 15;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 400;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
		}
		finally
		{
			
			try
			{
				if(!con.getAutoCommit())
					con.setAutoCommit(true);
				
			}
			catch(SQLException ex)
			{
				
			}
			
			try
			{
				if(rs != null) 
				{
				rs.close();
				rs = null;
				}
			}
			catch(SQLException exc)
			{
				
			}
			
			try
			{
				if(stmt != null)
				{							
					stmt.close();
					stmt = null;			
				}
			}
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}

}
