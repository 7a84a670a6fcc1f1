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
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class WMInstrument extends NGOServerInterface
{
	// Older variant: locks the next unlocked workitem for the session user and builds its XML reply.
	public String WFGetNextUnlockedWorkitemold(Connection con,XMLParser inMsg,XMLGenerator util) throws JTSException, WFSException
	{
		StringBuffer outMessage = null ;

		Statement myStmt = null;
		ResultSet myRs = null;

		int mainCode = 0;
		int subCode = 0;
		String mainErrStr = null ;
		String subErrStr = null;
		String sErrorType = "TEMPORARY";	//Default error type

		StringBuffer instrumentSB = null;

		try
		{
			String mainTag = "WFGetNextUnlockedWorkitem";	//Name of main tag

			/**
			*  1. Reads input XML message..
			*/

			int iSessionId = inMsg.getIntOf("SessionId", 0, false);	//Gets session id of the user
			String sEngineName = inMsg.getValueOf("EngineName");	//Gets engine name

			int iDBId = ServerProperty.getReference().getDBType(sEngineName); //Gets database type no.
			WFParticipant userInfo =  WMUser.WFCheckUpdateSession(con, iSessionId, iDBId);	//Gets the info of the user whose session id is in the message

			if( userInfo== null ||  (userInfo).gettype() != 'U'){		//Check for user authorization related error

				mainCode = 11;
				subCode = 0;
				mainErrStr = WFSErrorMsg.getMessage(mainCode);
				subErrStr = WFSErrorMsg.getMessage(subCode);
				sErrorType = "TEMPORARY";
			}
			else
			{
				//The user is a proper user. Represents UserId and UserName respectively
				int iUserId = userInfo.getid();
				String sUserName = userInfo.getname();

				int iLastWorkItem = inMsg.getIntOf("LastWorkItem", 0, true);
				String sLastValue = inMsg.getValueOf("LastValue", "", true);
				String sLastProcessInstance = inMsg.getValueOf("LastProcessInstance","", true);
				char cSortOrder = inMsg.getCharOf("SortOrder", 'A', true);
				int iOrderBy = inMsg.getIntOf("OrderBy", 18, true);
				char cDataFlag = inMsg.getCharOf("DataFlag", 'N', true);
				int iQueueId = inMsg.getIntOf("QueueId", 0, true);

				//Note the last records are not present for First request

				String whereQuery =  " ( Q_Userid = "+iUserId+" OR Q_QueueId in (Select QueueID from QUserGroupView where UserId = "+iUserId+ ")) ";

				/** For Queue related */
				String whereClause = WFSUtil.getFilter(inMsg, con, iDBId);

				String orderByStr = " PriorityLevel ";

				char cQueueType = '\0';
				String sFilterClause = "";

				/**
				* 2. If a queue is selected, checks for user's queue and, for a filter based queue, forms 'sFilterClause'.
				*/

				myStmt = con.createStatement();

				if(iQueueId > 0 ) // for Queue Instruments
				{
					// Checking whether the user is associated with a queue
					myRs = myStmt.executeQuery("Select QueueId from UserQueuetable "+ WFSUtil.getTableLockHintStr(iDBId) + " where UserId = "+iUserId +WFSUtil.getQueryLockHintStr(iDBId));
					if( myRs.next() )
					{
						/* 2.1 Restricts the main where query to the selected queue */
						whereQuery = " Q_QueueId = "+iQueueId ;
					}
					else
					{
						//Error condition user is not part of SelQueue
						mainCode = 18;
						subCode = 810;
						mainErrStr = WFSErrorMsg.getMessage(mainCode);
						subErrStr = WFSErrorMsg.getMessage(subCode);
						sErrorType = "TEMPORARY";
					}
					if( myRs != null)
						myRs.close();


					/* 2.2. Checks for the queuetype of 'SelQueue' */
					myRs = myStmt.executeQuery("Select Queuename,QueueType,FilterOption from QueueDeftable "+ WFSUtil.getTableLockHintStr(iDBId) + " where QueueID = "+iQueueId+WFSUtil.getQueryLockHintStr(iDBId));
					if( myRs.next() )
					{
						myRs.getString(1);
						String sQType = myRs.getString(2);
						cQueueType = myRs.wasNull() ? '\0' : sQType.charAt(0);
						//Here if Queue Type is free then the OrderBy is Replaced with CreatedDateTime
						iOrderBy = cQueueType == 'F' ? 18 : iOrderBy;
						cSortOrder = cQueueType == 'F' ? 'A' : cSortOrder;

						int iFilterOption = myRs.getInt(3);
						if(( iFilterOption == 2 || iFilterOption == 3))
						{
							sFilterClause = "and filterValue "+ ( iFilterOption == 3 ? " != " : " = ")+iUserId;
						}
					}
					if( myRs != null)
						myRs.close();
				}
				//Else no interest of queue at all
 				if( mainCode == 0 )
				{
					/**
					* 3. Form the order clause.
					*/

					String cursorPos = "";
					String sortOrder = cSortOrder == 'A'? " ASC ": " DESC ";
					String compOp = cSortOrder == 'A'?" > ": " < ";

					String priorityOrderClause = " ORDER BY PriorityLevel DESC ";

					String lastValStr;

					switch( iOrderBy )
					{
						case 1:
						 	lastValStr = (sLastValue.equals("")) ? "" : new BigDecimal(sLastValue.trim()).toPlainString();
							orderByStr = " PriorityLevel ";
						 	break;
						case 2:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue,true, iDBId);
							orderByStr = " ProcessInstanceId ";
						 	break;
						case 3:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " ActivityName ";
							break;
						case 4:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " LockedByName ";
							break;
						case 5:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " IntroducedBy ";
						 	break;
						case 6:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " InstrumentStatus ";
						 	break;
						case 7:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " CheckListCompleteFlag  ";
						 	break;
						case 8:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " LockStatus ";
						 	break;
						case 9:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_NUMBER(sLastValue, true, iDBId);
						 	orderByStr = " WorkItemState ";
						 	break;
						case 10:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " EntryDateTime ";
						 	break;
						case 11:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " ValidTill ";
							break;
						case 12:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " LockedTime ";
							break;
						case 13:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " IntroductionDateTime ";
							break;
						case 17:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " Status ";
							break;
						case 18:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " CreatedDateTime ";
							break;
						default :
							if( iOrderBy > 100 )			//For ID's greater than 100 -> Variables were selected.
							{
								myRs = myStmt.executeQuery( "Select Alias from VarAliasTable order by id asc" );
								int counter = 0;
								while( myRs.next() )
								{
									counter++;
									if( counter == iOrderBy - 100 )
									{
										orderByStr = "\""+myRs.getString(1).trim()+"\"";
									}
								}
								
								if( myRs != null)
									myRs.close();

								if( counter < (iOrderBy - 100) )
									throw new WFSException(800, 802, "TEMPORARY",WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));

								lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING( sLastValue, true, iDBId );
								break;
							}
							throw new WFSException(800, 802, "TEMPORARY",WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));
					}

					//Case 1 : When Sort Order is Priority Level then first sorting should be on the basis of Priority level
					//After that sorting should be done on the basis of Process Instance ID and then Work Item Id

					//Case 2 : When sort order is Process Instance Id then sorting should be on the basis of Process Instance ID
					//After that sorting should be done on the basis of Work Item Id

					//Case 3 : Otherwise, First sorting should be done on the basis of the order by Parameter and then sorting should be done on the basis of Process Instance Id
					//After that sorting should be done on the basis of Work Item Id

					String orderByClause;
					if (iOrderBy == 1) //Priority Level
						orderByClause = " ORDER BY PriorityLevel "+sortOrder+", ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;
					else if (iOrderBy == 2) //Process Instance Id
						orderByClause = " ORDER BY ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;
					else
						orderByClause = " ORDER BY " +orderByStr+sortOrder+", ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;


					/**
					* 4. Forms the proper cursor position.
					*/


					// Checking for last cursor position and forming the query for fetching next set of records
					if( !sLastProcessInstance.equals("")  &&  cQueueType != 'F' )
					{

						if( !lastValStr.equals("")  )
						{
							cursorPos = " AND ( ( "+orderByStr+" = "+lastValStr+" AND ProcessInstanceID = " +WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) +" AND WorkItemID "+compOp+" "+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" = "+lastValStr+" AND ProcessInstanceID "+compOp+WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) + "  ) OR "
								+"( "+orderByStr+ compOp +lastValStr+" ) ) ";
						}
						else
						{
							if( cSortOrder == 'A' )	//Asc
								cursorPos = " AND ( ( "+orderByStr+" is null AND ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) + " AND WorkItemID "+compOp+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" is null AND ProcessInstanceID "+ compOp + WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + "  ) OR "
								+"( "+orderByStr+" is not null ) ) ";
							else
								cursorPos = " AND ( ( "+orderByStr+" is null AND ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + " AND WorkItemID "+compOp+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" is null AND ProcessInstanceID "+ compOp + WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + " )) ";
						}
					}

					String checkCursorPos = "";

					if( !sLastProcessInstance.equals("") )
						checkCursorPos = cursorPos + " AND NOT( ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) +" AND WorkItemID = "+iLastWorkItem+" ) "+orderByClause;
					else
						checkCursorPos = cursorPos + orderByClause;

					String stmtQuery = "";
					String selectQuery;

					if( cQueueType == 'F' )
					{
						// Free queue: high priority workitems are tried first
						stmtQuery = whereQuery +sFilterClause+" and PriorityLevel > 1 "+priorityOrderClause;
						selectQuery = whereQuery + sFilterClause + checkCursorPos;
					}
					else
					{
						selectQuery = whereQuery + sFilterClause + whereClause + checkCursorPos;
					}

					int totalWorkitemSelected = 0;
					int iFetchNo = 1;

					boolean fetchFlag = false;

					// Marks the inserted row so that it can be read back
					long currentTimeStamp = System.currentTimeMillis();

					if( cQueueType == 'F' )	//Queue Is Free
					{
						totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
																+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
																+ "Statename,ExpectedWorkitemDelay,"
																+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
																+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
																+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
																+ WFSUtil.TO_STRING(sUserName,true,iDBId)+",FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+","
																+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+",'Y',"+WFSUtil.getDate(iDBId)+","
																+ "Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
																+ WFSUtil.getTableLockHintStr( iDBId )	+ " where 1 = 1 "
																+ " AND " + stmtQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")
																+ WFSUtil.getQueryLockHintStr( iDBId ) );
						
						if( totalWorkitemSelected <= 0 )
						{
							// Nothing of high priority, fetch by the cursor position instead
							totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																	+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																	+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																	+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
																	+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
																	+ "Statename,ExpectedWorkitemDelay,"
																	+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
																	+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
																	+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																	+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																	+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																	+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
																	+ WFSUtil.TO_STRING(sUserName,true,iDBId)+",FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+","
																	+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+","+WFSUtil.TO_STRING("Y",true,iDBId)+","+WFSUtil.getDate(iDBId)+","
																	+ "Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
																	+ WFSUtil.getTableLockHintStr( iDBId )	+ " where 1 = 1 "
																	+ " AND " + selectQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")
																	+ WFSUtil.getQueryLockHintStr( iDBId ) );
							if( totalWorkitemSelected > 0 )
							{
									fetchFlag = true;
							}
						}
						else
						{
								fetchFlag = true;
						}
					}
					else
					{
						totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
						+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
						+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
						+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
						+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
						+ "Statename,ExpectedWorkitemDelay,"
						+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
						+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
						+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
						+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
						+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
						+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
						+ WFSUtil.TO_STRING(sUserName,true,iDBId)+" ,FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+" , "
						+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+","+WFSUtil.TO_STRING("Y",true,iDBId)+","+WFSUtil.getDate(iDBId)
						+ ","+"Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
						+ WFSUtil.getTableLockHintStr( iDBId ) + " where 1 = 1"
						+ " AND " + selectQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")	+ WFSUtil.getQueryLockHintStr( iDBId ) );
						if( totalWorkitemSelected > 0 )
						{
								fetchFlag = true;
						}
					}

					if (fetchFlag == true)
					{
						myRs = myStmt.executeQuery("Select * from WFWorkinProcessView_"+iQueueId+"  "
																		+ WFSUtil.getTableLockHintStr( iDBId )
																		+ " where guid = "+currentTimeStamp+" and Q_userId="+iUserId
																		+ WFSUtil.getQueryLockHintStr( iDBId ));

						ResultSetMetaData myRsmd = null;

						// Metadata is needed only when queue data is requested
						if( cDataFlag == 'Y')
							myRsmd = myRs.getMetaData();
						int colCount = cDataFlag != 'Y' ? 0 : myRsmd.getColumnCount();

						if( myRs.next() )
						{
								mainCode = 0;

								instrumentSB = new StringBuffer(500);
								instrumentSB.append("<Instrument>\n");

								String processInstanceId = myRs.getString(1);
								instrumentSB.append( util.writeValueOf("ProcessInstanceId", processInstanceId ) );

								String instrumentName = myRs.getString(2);
								instrumentSB.append(util.writeValueOf("WorkItemName", instrumentName));

								int processDefId = myRs.getInt(3);
								instrumentSB.append(util.writeValueOf("RouteId", String. valueOf( processDefId )));

								instrumentSB.append(util.writeValueOf("RouteName", myRs.getString(4)));

								int activityId = myRs.getInt(5);
								instrumentSB.append(util.writeValueOf("WorkStageId", String. valueOf( activityId )));

								String activityName = myRs.getString(6);
								instrumentSB.append(util.writeValueOf("ActivityName", activityName));

								instrumentSB.append(util.writeValueOf("PriorityLevel", myRs.getString(7))) ;

								instrumentSB.append(util.writeValueOf("InstrumentStatus", myRs.getString(8)));

								instrumentSB.append(util.writeValueOf("LockStatus", myRs.getString(9)));

								instrumentSB.append(util.writeValueOf("LockedByUserName", myRs.getString(10)));

								instrumentSB.append(util.writeValueOf("ExpiryDateTime", myRs.getString(11)));

								instrumentSB.append(util.writeValueOf("CreatedByUserName", myRs.getString(12)));

								instrumentSB.append(util.writeValueOf("CreationDateTime", myRs.getString(13)));

								instrumentSB.append(util.writeValueOf("WorkitemState", myRs.getString(14)));

								String checkListCompleteFlag = myRs.getString(15);
								instrumentSB.append(util.writeValueOf("CheckListCompleteFlag", checkListCompleteFlag));

								instrumentSB.append(util.writeValueOf("EntryDateTime", myRs.getString(16)));

								instrumentSB.append(util.writeValueOf("LockedTime", myRs.getString(17)));

								instrumentSB.append(util.writeValueOf("IntroductionDateTime", myRs.getString(18)));

								instrumentSB.append(util.writeValueOf("IntroducedBy", myRs.getString(19)));

								instrumentSB.append(util.writeValueOf("AssignedTo", myRs.getString(20)));


								int instrumentId = myRs.getInt(21);
								instrumentSB.append(util.writeValueOf("WorkItemId", String.valueOf(instrumentId)));

								String queueName = myRs.getString(22);
								instrumentSB.append(util.writeValueOf("QueueName", queueName));

								instrumentSB.append(util.writeValueOf("AssignmentType", myRs.getString(23)));

								instrumentSB.append(util.writeValueOf("ProcessInstanceState", myRs.getString(24)));

								instrumentSB.append(util.writeValueOf("QueueType", myRs.getString(25)));

								instrumentSB.append(util.writeValueOf("Status", myRs.getString(26)));

								int queueId = myRs.getInt(27);
								instrumentSB.append(util.writeValueOf("QueueId", String.valueOf(queueId)));

								instrumentSB.append(util.writeValueOf("Turnaroundtime", myRs.getString(28)));

								instrumentSB.append(util.writeValueOf("Referredby", myRs.getString(29)));

								instrumentSB.append(util.writeValueOf("Referredto", myRs.getString(30)));

								// Queue data columns follow the fixed ones
								instrumentSB.append("<Data>\n");
								for( int i = 0; i < (colCount - 32); i++ )
								{
									instrumentSB.append("<QueueData>\n");
									instrumentSB.append( util.writeValueOf("Name", myRsmd.getColumnLabel( 33 + i)) );
									instrumentSB.append( util.writeValueOf("Value", myRs.getString( 33 + i)) );
									instrumentSB.append("\n</QueueData>\n");
								}
								instrumentSB.append("</Data>\n");
								instrumentSB.append("</Instrument>\n");

								if( myRs != null)
									myRs.close();

								myStmt.close();

								WFSUtil.genLog( sEngineName,con, processDefId, processInstanceId, activityId, activityName, 7, iUserId, queueId, queueName, instrumentId, sUserName );
						}
					}
					else
					{
						myStmt.close();

						mainCode = 18;
						subCode = 0;
						mainErrStr = WFSErrorMsg.getMessage(mainCode);
						subErrStr = WFSErrorMsg.getMessage(subCode);
						sErrorType = "TEMPORARY";
					}
			   }
			}

			if( mainCode == 0 )
			{
				outMessage = new StringBuffer(500);
				outMessage.append(util.createOutputFile(mainTag));
				outMessage.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outMessage.append(instrumentSB);
				outMessage.append(util.closeOutputFile(mainTag));
			}
		}//endof try
		catch(SQLException se)
		{
			WFSUtil.printErr("", se);
			mainCode = 15;
			subCode = 801;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "FATAL";

			if( se.getErrorCode() == 0 )
			{
				if( se.getSQLState().equalsIgnoreCase("08S01") )
					subErrStr = new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
			}
			else
				subErrStr = se.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 802;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 803;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.toString();
		}
		catch(WFSException ne)
		{
			mainCode = 18;
			subCode = 0;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException ne)
		{
			mainCode = 400;
			subCode = ne.getErrorCode();
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = e.toString();
		}
		catch(Error te)
		{
			WFSUtil.printErr("", te);
			mainCode = 400;
			subCode = 804;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = te.toString();
		}
		finally
		{
			try
			{
				if( !con.getAutoCommit() )
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if( myStmt != null )
				{
					myStmt.close();
					myStmt = null;
				}

			}
			catch( Exception e){}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, sErrorType, mainErrStr, subErrStr);
			}
		}//endof finally
		return outMessage.toString() ;
	}
}
