package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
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
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WMInstrument extends NGOServerInterface
{
	public String WFGetWorkitemData(Connection con,XMLParser inputparser,XMLGenerator xmlGen) throws JTSException ,WFSException
	{
		StringBuffer xmlBuff = null,outputXML = null;
		PreparedStatement pStmt = null; 
		Statement stmt = null;
		int mainCode = 0,subCode = 0;
		String mainMessage = null,subMessage = null;
		String errClass = "TEMPORARY";
		try
		{
			int sessionId = inputparser.getIntOf( "SessionId", 0, false );
			String CabinetName = inputparser.getValueOf( "EngineName");
			boolean queryWorkStep = inputparser.getValueOf( "QueryWorkStep", "N", true ).trim().equalsIgnoreCase( "Y" );
			
			int dbType = ServerProperty.getReference().getDBType(CabinetName);
			boolean isInUserWorkTable = false;
			boolean noQueueRights = false;
			int filterOption = 0;
			String queueFilter = "";
			WFParticipant wfAuthPart = WMUser.WFCheckUpdateSession(con,sessionId, dbType);
			if( wfAuthPart != null && wfAuthPart.gettype() == 'U' )
			{
				int userId = wfAuthPart.getid();
				
				String processInstanceId = inputparser.getValueOf("ProcessInstanceId","",false );
				int workItemId = inputparser.getIntOf("WorkItemId",0,false);
				String fromTable = null;
				StringBuffer fields = new StringBuffer();
				StringBuffer where = new StringBuffer();
				boolean recordFound = false;
				boolean instrumentDataFound = false;
				
				where.append(" where ProcessInstanceId = ");
				where.append(WFSUtil.TO_STRING( processInstanceId, true, dbType ));
				where.append(" AND ");
				where.append(" Workitemid = ");
				where.append(workItemId);
				
				fields.append(" Select ProcessInstanceId, ProcessInstanceId as ProcessinstanceName, ProcessdefId, ");
				fields.append(" ProcessName, ActivityId, ActivityName, PriorityLevel, ");
				fields.append(" LockStatus, LockedbyName, ValidTill, ");
				fields.append(" StateName, EntryDateTime, LockedTime, ");
				fields.append(" AssignedUser, WorkitemId, QueueName, AssignmentType, ");
				fields.append(" Queuetype,  Q_QueueId, ");
				fields.append(" '' as TurnaroundTime, Q_UserId, WorkItemState ");
				
				stmt = con.createStatement();
				// The work item is looked up in the work tables one after the other
				ResultSet rs = stmt.executeQuery(fields.toString() + " from WorkListTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
				if(rs.next())
				{
					fromTable = "WorkListTable";
					isInUserWorkTable = true;
					recordFound = true;
				}
				else 
				{									
					if(rs != null) 
					{
						rs.close();
					}							
					rs = stmt.executeQuery(fields.toString() + " from WorkInProcessTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
					if(rs.next())
					{
						fromTable = "WorkInProcessTable";
						isInUserWorkTable = true;
						recordFound = true;
					}
					else
					{
						if(rs != null) 
						{
							rs.close();
						}
						// The history table already holds the instrument data
						StringBuffer historyFields = new StringBuffer();
						historyFields.append(" , InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, ");
						historyFields.append(" CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");
						historyFields.append(" FROM QueueHistoryTable ");
						historyFields.append(WFSUtil.getTableLockHintStr(dbType));
						rs = stmt.executeQuery(fields.toString() + historyFields.toString() + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
						if(rs.next())
						{
							recordFound = true;
							instrumentDataFound = true;
						}
						else
						{
							if(rs != null) 
							{
								rs.close();
							}							
							rs = stmt.executeQuery(fields.toString() + " from PendingWorkListTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
							if(rs.next())
							{
								recordFound = true;
							}
							else
							{
								if(rs != null) 
								{
									rs.close();
								}							
								rs = stmt.executeQuery(fields.toString() + " from WorkDoneTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
								if(rs.next())
								{
									recordFound = true;
								}
								else
								{
									if(rs != null) 
									{
										rs.close();
									}							
									rs = stmt.executeQuery(fields.toString() + " from WorkWithPSTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
									if(rs.next())
									{
										recordFound = true;
									}
								}
							}
						}
					}
				}		
								
				if( recordFound )
				{
					xmlBuff = new StringBuffer();
					xmlBuff.append("<Instrument>\n");
					xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceId", rs.getString( "ProcessInstanceId" )));
					xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceName", rs.getString( "ProcessinstanceName" )));
					int processDefId = rs.getInt( "ProcessdefId" );
					xmlBuff.append( xmlGen.writeValueOf( "RouteId", String.valueOf( processDefId )));
					xmlBuff.append( xmlGen.writeValueOf( "RouteName", rs.getString ( "ProcessName" )));
					xmlBuff.append( xmlGen.writeValueOf( "WorkStageId", rs.getString( "ActivityId" )));
					xmlBuff.append( xmlGen.writeValueOf( "ActivityName", rs.getString ( "ActivityName" )));
					xmlBuff.append( xmlGen.writeValueOf( "PriorityLevel", rs.getString( "PriorityLevel" )));
					xmlBuff.append( xmlGen.writeValueOf( "LockStatus", rs.getString( "LockStatus" )));
					String lockedByName = rs.getString( "LockedbyName" );
					
					WFUserInfo userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByName)).getData();
					String lockedByPersonalName = null;
					if (userInfo != null) {
						lockedByPersonalName = userInfo.getPersonalName();
					}
					xmlBuff.append( xmlGen.writeValueOf( "LockedByUserName", lockedByName ));
					xmlBuff.append( xmlGen.writeValueOf( "LockedByPersonalName", lockedByPersonalName ));
					xmlBuff.append( xmlGen.writeValueOf( "ExpiryDateTime", rs.getString( "ValidTill" )));
					xmlBuff.append( xmlGen.writeValueOf( "Statename", rs.getString( "StateName" )));
					xmlBuff.append( xmlGen.writeValueOf( "EntryDateTime", rs.getString( "EntryDateTime" )));
					xmlBuff.append( xmlGen.writeValueOf( "LockedTime", rs.getString( "LockedTime" )));
					String assignedUser = rs.getString( "AssignedUser" );
		
					userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + assignedUser)).getData();
					String assignedToPersonalName = null;
					if (userInfo != null) {
						assignedToPersonalName = userInfo.getPersonalName();
					}
					xmlBuff.append( xmlGen.writeValueOf( "AssignedTo", assignedUser ));
					xmlBuff.append( xmlGen.writeValueOf( "AssignedToPersonalName", assignedToPersonalName ));
					xmlBuff.append( xmlGen.writeValueOf( "WorkItemId", rs.getString( "WorkitemId" )));
					xmlBuff.append( xmlGen.writeValueOf( "QueueName", rs.getString( "QueueName" )));
					String assignmentType = rs.getString( "AssignmentType" );
					xmlBuff.append( xmlGen.writeValueOf( "AssignmentType", assignmentType ));
					if(rs.wasNull()) assignmentType = "S";	
					String queueType = rs.getString( "Queuetype" );
					xmlBuff.append( xmlGen.writeValueOf( "QueueType", queueType ));
					int queueId = rs.getInt( "Q_QueueId" );
					xmlBuff.append( xmlGen.writeValueOf( "QueueId", String.valueOf( queueId )));
					xmlBuff.append( xmlGen.writeValueOf( "Turnaroundtime", rs.getString( "TurnaroundTime" )));
					int queueUserId = rs.getInt( "Q_UserId" );
					xmlBuff.append( xmlGen.writeValueOf( "UserID", String.valueOf( queueUserId )));
					xmlBuff.append( xmlGen.writeValueOf( "WorkitemState", rs.getString( "WorkItemState" )));
					
					if( !instrumentDataFound )
					{
						if(rs != null) 
						{
							rs.close();
						}
						StringBuffer degquery = new StringBuffer();
						degquery.append("Select InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, ");
						degquery.append("B.CreatedByName, B.CreatedDateTime, B.IntroductionDateTime, B.IntroducedBy, B.ProcessInstanceState ");
						degquery.append("from QueueDataTable" + WFSUtil.getTableLockHintStr(dbType));
						degquery.append(", (Select CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");
						degquery.append("from ProcessinstanceTable " + WFSUtil.getTableLockHintStr(dbType) + " where processInstanceId = " + WFSUtil.TO_STRING(processInstanceId, true, dbType) + " ) B");
						degquery.append(where);
						degquery.append(WFSUtil.getQueryLockHintStr(dbType));
						rs = stmt.executeQuery(degquery.toString());
						if(rs != null && rs.next()) 
						{
							instrumentDataFound = true;
						}
					}
					
					if( instrumentDataFound )
					{
						xmlBuff.append( xmlGen.writeValueOf( "InstrumentStatus", rs.getString( "InstrumentStatus" )));
						xmlBuff.append( xmlGen.writeValueOf( "CheckListCompleteFlag", rs.getString( "CheckListCompleteFlag" )));
						xmlBuff.append( xmlGen.writeValueOf( "Status", rs.getString( "Status" )));
						xmlBuff.append( xmlGen.writeValueOf( "Referredby", rs.getString( "ReferredByName" )));
						xmlBuff.append( xmlGen.writeValueOf( "Referredto", rs.getString( "ReferredTo" )));
						String createdByName = rs.getString( "CreatedByName" );
						
						userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + createdByName)).getData();
						String createdByPersonalName = null;
						if (userInfo != null) {
							createdByPersonalName = userInfo.getPersonalName();
						}
						xmlBuff.append( xmlGen.writeValueOf( "CreatedByUserName", createdByName ));
						xmlBuff.append( xmlGen.writeValueOf( "CreatedByPersonalName", createdByPersonalName ));
						xmlBuff.append( xmlGen.writeValueOf( "CreationDateTime", rs.getString( "CreatedDateTime" )));
						xmlBuff.append( xmlGen.writeValueOf( "IntroductionDateTime", rs.getString( "IntroductionDateTime" )));
						String introducedBy = rs.getString( "IntroducedBy" );
						
						userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + introducedBy)).getData();
						String introducedByPersonalName = null;
						if (userInfo != null) {
							introducedByPersonalName = userInfo.getPersonalName();
						}
						xmlBuff.append( xmlGen.writeValueOf( "IntroducedBy", introducedBy ));
						xmlBuff.append( xmlGen.writeValueOf( "IntroducedByPersonalName", introducedByPersonalName ));
						xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceState", rs.getString( "ProcessInstanceState" )));
						xmlBuff.append( xmlGen.writeValueOf( "CacheTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, CabinetName, processDefId))));
					}
					
					if(rs != null) 
					{
						rs.close();
					}
					
					if( queryWorkStep )
					{
						// Checks whether the user may see the work item through its queue
						if(!assignmentType.trim().equalsIgnoreCase( "F" ) && !assignmentType.trim().equalsIgnoreCase( "E" ))
						{
							if( isInUserWorkTable )
							{
								pStmt = con.prepareStatement("Select QueueDefTable.FilterOption, QueueFilter from QueueDefTable , UserQueueTable  where QueueDefTable.QueueID = UserQueueTable.QueueID AND QueueDefTable.QueueID = ? AND UserId = ? ");
								pStmt.setInt(1, queueId);
								pStmt.setInt(2, userId);
								pStmt.execute();
								rs = pStmt.getResultSet();
								if(rs != null && rs.next())
								{
									filterOption = rs.getInt("FilterOption");
									queueFilter = rs.getString("QueueFilter");
									if(rs.wasNull()) queueFilter = ""; 
								}
								else noQueueRights = true;
								rs.close();
								pStmt.close();
								
								if(!noQueueRights && (filterOption == 2 || filterOption == 3))
								{
									String filterField = "  filterValue" + ((filterOption==3)?" != ":" = ") + userId;
									StringBuffer sQuery = new StringBuffer(" SELECT ProcessInstanceId From ");
									sQuery.append(fromTable + WFSUtil.getTableLockHintStr(dbType));
									sQuery.append(" WHERE ProcessInstanceId = ?");
									sQuery.append(" AND WorkItemId = ?");
									sQuery.append(" AND ( ");
									sQuery.append(filterField);
									sQuery.append(" ) ");
									sQuery.append(WFSUtil.getQueryLockHintStr(dbType));
									pStmt = con.prepareStatement(sQuery.toString());
									pStmt.setString(1, processInstanceId);
									pStmt.setInt(2, workItemId);
									rs = pStmt.executeQuery();
									if(rs != null & rs.next())
									{
										noQueueRights = false;
									}
									else
									{
										noQueueRights = true;
									}
									rs.close();
									pStmt.close();
								}
								
								if(!noQueueRights)
								{
									String[] objValue = WFSUtil.getQueryFilter(con, queueId, dbType, wfAuthPart, queueFilter);
									String userFilter = objValue[0];
									
									if(userFilter != null && !userFilter.trim().equals(""))
									{
										StringBuffer sQuery = new StringBuffer(" SELECT ProcessInstanceId From ");
										sQuery.append((queueType.trim().equalsIgnoreCase( "F" ))?" QueueDataTable " + WFSUtil.getTableLockHintStr(dbType):" WFWorklistView_" + queueId);
										sQuery.append(" WHERE ProcessInstanceId = ?");
										sQuery.append(" AND WorkItemId = ?");
										sQuery.append(" AND ( ");
										sQuery.append(userFilter);
										sQuery.append(" ) ");
										sQuery.append(WFSUtil.getQueryLockHintStr(dbType));
										pStmt = con.prepareStatement(sQuery.toString());
										pStmt.setString(1, processInstanceId);
										pStmt.setInt(2, workItemId);
										rs = pStmt.executeQuery();
										if(rs != null & rs.next())
										{
											noQueueRights = false;
										}
										else
										{
											noQueueRights = true;
										}
										rs.close();
										pStmt.close();
									}
								}
							}
							else
							{
								noQueueRights = true;
							}
						}
						else if(queueUserId != userId)
						{
							noQueueRights = true;
						}
						
						// Without queue rights the query workstep of the process is returned
						if( noQueueRights )
						{
							pStmt = con.prepareStatement("Select ActivityTable.ActivityId from ActivityTable, QueueStreamTable , UserQueueTable where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId  AND ActivityTable.ActivityId = QueueStreamTable.ActivityId  AND UserQueueTable.QueueId = QueueStreamTable.QueueId  AND ActivityTable.ActivityType = 11 AND ActivityTable.ProcessDefId = ?  AND UserQueueTable.UserId = ? ");
							pStmt.setInt(1, processDefId);
							pStmt.setInt(2, userId);
							pStmt.execute();
							rs = pStmt.getResultSet();
							if(rs != null && rs.next())
							{
								xmlBuff.append("<QueryActivityId>" + rs.getString("ActivityId") + "</QueryActivityId>");
							}
							else
							{
								mainCode = 300;
								subCode = 838;
								mainMessage =WFSErrorMsg.getMessage( mainCode );
								subMessage =WFSErrorMsg.getMessage( subCode );
								errClass="TEMPORARY";
							}
							rs.close();
							pStmt.close();
						}
					}
					xmlBuff.append("</Instrument>\n");
				}
				else
				{
					mainCode = 15;
					subCode = 4;
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainMessage =WFSErrorMsg.getMessage( mainCode );
				subMessage =WFSErrorMsg.getMessage( subCode );
				errClass="TEMPORARY";
			}
			
			if( mainCode == 0 )
			{
				outputXML = new StringBuffer( 500 );
				outputXML.append( xmlGen.createOutputFile( "WFGetWorkitemData" ));
				outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				outputXML.append( xmlBuff );
				outputXML.append( xmlGen.closeOutputFile( "WFGetWorkitemData" ));
			}
		}
		catch( SQLException sqle )
		{
			WFSUtil.printErr("",sqle);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="FATAL";
			if( sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))	{
					subMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : "+ sqle.getSQLState() +")";
				}
			}
			else
			{
				subMessage = sqle.getMessage();
			}			
		}
		catch( NumberFormatException nfe )
		{
			WFSUtil.printErr("",nfe);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = nfe.toString();
		}
		catch( NullPointerException npe )
		{
			WFSUtil.printErr("",npe);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = npe.toString();
		}
		catch( WFSException wfse )
		{
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = WFSErrorMsg.getMessage( subCode );
		}
		catch( JTSException jtse )
		{
			mainCode = 400;
			subCode = jtse.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = jtse.getMessage();
		}
		catch( Exception e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = e.toString();
		}
		catch( Error e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			}
			catch( Exception e )
			{}
			try
			{
				if( pStmt != null )
				{
					pStmt.close();
				}
			}
			catch( Exception e )
			{}
			
			if( mainCode != 0 )
				throw new WFSException(mainCode,subCode,errClass,mainMessage,subMessage); 
		}
		return outputXML.toString();
	}
}
