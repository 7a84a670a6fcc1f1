package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface{

	/**
	 * Completes a work item for the session user and returns the result XML. It fails with
	 * WFSException whenever mainCode ends nonzero. The path depends on assignment type and state.
	 * 'A' with audit status 'R' returns the item to the previous performer. 'R' hands the item to
	 * the performer's auditor. 'E' returns a referred item to its parent. Otherwise the item may
	 * be sampled for audit, and is then completed.
	 */
	public String WMCompleteWorkItem(Connection databaseConnection,XMLParser xmlParser,XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;		
		PreparedStatement statement1 = null;
		ResultSet resultSet1 = null;					
		int mainCode = 0;
		int subCode = 0;
		String mainMessage = null;
		String subMessage = null;
		String error_type = "TEMPORARY";
		String comments = "";
		int workItemDone = 0;
		int routed = 0;
		int queueId = 0;

		String completionTime = null;


		try
		{
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);	
			String processInstanceId = xmlParser.getValueOf("ProcessInstanceId", "", false);	
			int workitemId = xmlParser.getIntOf("WorkItemId", 0, false);
			String engineName = xmlParser.getValueOf("EngineName");
			int databaseType = ServerProperty.getReference().getDBType(engineName);
			int processDefId = 0;

			// Only user sessions (type 'U') may complete work items. Any other session type, or no
			// valid session, gives mainCode 11.
			WFParticipant wfParticipant = WFSUtil.WFCheckSession(databaseConnection, sessionId);			
			if(wfParticipant != null && wfParticipant.gettype() == 'U')
			{
				int participantId = wfParticipant.getid();
				String participantName = wfParticipant.getname();

				// The current time comes from the database (column 13), so durations use the
				// database clock. EntryDateTime is selected twice: column 10 is formatted for SQL
				// reuse and column 12 is kept as raw text for time arithmetic.
				statement1 = databaseConnection.prepareStatement("Select WorkItemState, Q_UserId, ProcessDefID, ActivityId, ActivityName, "+ 
						"AssignmentType, QueueName, ParentWorkItemID, Q_QueueID, EntryDateTime, ExpectedWorkitemDelay, "+ 
						"EntryDatetime, "+WFSUtil.getDate(databaseType)+", LockedTime, LastProcessedBy, ProcessedBy, ProcessName, activityname from WorkinProcessTable "+WFSUtil.getTableLockHintStr(databaseType)+" where "+
						"ProcessInstanceID= ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

				WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
				statement1.setInt(2, workitemId);

				statement1.execute();
				resultSet1 = statement1.getResultSet();

				if(resultSet1.next())
				{
					int workItemState = resultSet1.getInt(1);
					int qUserId = resultSet1.getInt(2);
					processDefId = resultSet1.getInt(3);
					int activityId = resultSet1.getInt(4);
					String activityName = resultSet1.getString(5);

					String assignmentType_DB = resultSet1.getString(6);
					// wasNull reflects the getString just above. A NULL assignment type becomes
					// '\0', which matches none of the branches below.
					char assignmentType = resultSet1.wasNull()?'\0':assignmentType_DB.toUpperCase().charAt(0);

					String queueName_DB = resultSet1.getString(7);
					// queueType is fixed at 2, so every queueType == 2 test below holds.
					int queueType = 2;

					int parentWID = resultSet1.getInt(8);
					queueId = resultSet1.getInt(9);

					String entryDateTime_DB= resultSet1.getString(10);
					entryDateTime_DB = resultSet1.wasNull()?"":WFSUtil.TO_DATE(entryDateTime_DB,true,databaseType);
					String expectedWorkitemDelay = resultSet1.getString(11);
					String entryDatetime = resultSet1.getString(12);
					String currDateTime = resultSet1.getString(13);
					String lockedTime = resultSet1.getString(14);
					// This is the plain elapsed time. It is replaced by the calendar-aware
					// difference when the activity has a calendar, and kept if that calculation
					// throws.
					int timeDiff = WFSUtil.getTimeDiff(entryDatetime,currDateTime);
					int lastProcessedBy_DB=resultSet1.getInt("LastProcessedBy");
					String processedBy = resultSet1.getString("ProcessedBy");
					String trackActivityName = resultSet1.getString("ProcessName")+"_"+resultSet1.getString("activityname");

					CachedObjectCollection objectCollection = CachedObjectCollection.getReference();
					WFCalAssocData wfCalAssocData = null;					
					// When no calendar is associated, getData yields null and the plain timeDiff
					// stands.
					wfCalAssocData = (WFCalAssocData)objectCollection.getCacheObject(databaseConnection,engineName,processDefId,"com.garlevel.omni.jts.cache.WFCalCache",String.valueOf(activityId)).getData();	

					if(wfCalAssocData != null)
					{
						try
						{							
							// Both timestamps must start in yyyy-MM-dd HH:mm:ss form. parse reads
							// only the leading part, so trailing fractions of a second are
							// ignored.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);							
							Date startDate = sdf.parse(entryDatetime);					
							Date endDate = sdf.parse(currDateTime);							
							WFCalUtil calUtil = WFCalUtil.getSharedInstance();
							long timeDifference = calUtil.subtractDate(startDate, endDate, wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId());
							// The long result is narrowed to int. Values beyond int range wrap.
							timeDiff = (int)timeDifference;
						}
						catch(Exception e)
						{
							WFSUtil.printErr("",e);
						}
					}
					// statement1 and resultSet1 are reused for every query, so each is closed
					// before reassignment. This leaves the finally block only the last one to
					// close.
					if(resultSet1 != null)
					{
						resultSet1.close();
						resultSet1 = null;
					}

					if(statement1 != null)
					{
						statement1.close();
						statement1 = null;
					}					
					int fromParticipantId=0;
					int toParticipantId=0;
					// Referral data is read only for child items. For a top-level item both ids
					// stay 0, so the 'E' branch cannot run.
					if(parentWID > 0)
					{
						statement1 = databaseConnection.prepareStatement("Select ReferredTo,ReferredBy from QueueDataTable "
								+ 	WFSUtil.getTableLockHintStr(databaseType) + " where ProcessInstanceID= ? and WorkItemID = ? " +
								WFSUtil.getQueryLockHintStr(databaseType));
						WFSUtil.DB_SetString( 1, processInstanceId, statement1, databaseType);
						statement1.setInt(2, workitemId);
						statement1.execute();
						resultSet1 = statement1.getResultSet();
						if(resultSet1.next())
						{
							fromParticipantId=resultSet1.getInt(1);
							toParticipantId=resultSet1.getInt(2);
						}
					}

					char audit_status = '\0';
					if(assignmentType == 'A' && queueType == 2 && (workItemState!=5 || workItemState!=6))
					{
						String active ="R",security_type="U";
						audit_status = xmlParser.getCharOf("AuditStatus", '\0', false);
						int Auditor_userindex = participantId;
						String Auditor_username = participantName;

						// Only audit status 'R' sends the item back. Any other value leaves
						// workItemDone at 0 for the later blocks.
						if(audit_status == 'R')
						{	
							comments = xmlParser.getValueOf("Comments", "", true);								
							// queueName_DB is replaced by ProcessName_ActivityName and used as the
							// queue name in the rejection log entry.
							queueName_DB = trackActivityName;

							// A NULL ProcessedBy throws NullPointerException here, reported with
							// sub code 803.
							String strQ = processedBy.trim() + WfsStrings.getMessage(1);							
							// Auto-commit is turned off so the Worklisttable insert and the
							// WorkinProcesstable delete succeed or fail together. The commit
							// happens only on the success path near the end of the method, and the
							// finally block rolls back anything left uncommitted.
							if(databaseConnection.getAutoCommit() == true)
							{
								databaseConnection.setAutoCommit(false);
							}
							// This is a copy-then-delete move. The insert selects from
							// WorkinProcesstable, so it must run before the delete removes the
							// source row.
							statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId,WorkItemId, "+
									"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
									"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
									"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
									"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
									"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, "+
									"ValidTill, "+"Q_StreamId, "+ queueId +", "+ lastProcessedBy_DB +", "+WFSUtil.TO_STRING(processedBy,true,databaseType)+", "+
									"CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, PreviousStage, "+WFSUtil.TO_STRING(strQ,true,databaseType)+", "+WFSUtil.TO_STRING(security_type,true,databaseType)+
									" from WorkinProcesstable "+
									" where ProcessInstanceID = ? and WorkItemID = ? " );

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int updateCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							if(updateCount > 0)	
							{
								statement1 = databaseConnection.prepareStatement("Delete from WorkinProcesstable where "+
										"ProcessInstanceID = ? and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId.trim(), statement1, databaseType);
								statement1.setInt(2, workitemId);

								int deleteCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								// If the delete count differs from the insert count, only part of
								// the move happened, so the transaction is rolled back and the
								// call fails.
								if(deleteCount == updateCount)	
								{
									// A comments row is written only when comments are non-empty.
									// It records the caller as author and the previous performer
									// as recipient.
									if(!(comments.equals("")))
									{
										statement1 = databaseConnection.prepareStatement("Insert Into WFCommentsTable "+
												"(ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, "+
												"CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) "+
												"Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "+WFSUtil.getDate(databaseType)+", ?)");
										statement1.setInt(1, processDefId);
										statement1.setInt(2, activityId);
										WFSUtil.DB_SetString(3, processInstanceId, statement1, databaseType);
										statement1.setInt(4, workitemId);
										statement1.setInt(5, participantId);
										WFSUtil.DB_SetString(6, participantName, statement1, databaseType);
										statement1.setInt(7, lastProcessedBy_DB);
										WFSUtil.DB_SetString(8, processedBy, statement1, databaseType);
										WFSUtil.DB_SetString(9, comments, statement1, databaseType);
										statement1.setInt( 10, 3 );
										statement1.executeUpdate();

										statement1.close();
										statement1 = null;
									}

									WFSUtil.generateLog( engineName, databaseConnection, 32, processInstanceId, workitemId, processDefId, activityId, activityName, 0,  Auditor_userindex,  Auditor_username, lastProcessedBy_DB,queueName_DB, null, null, null, null);							

									// Setting workItemDone makes the fallback and completion
									// blocks below skip this item.
									workItemDone = 1;											
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								mainCode = 6;
								subCode = 810;								
								if(databaseConnection.getAutoCommit() == false)
								{
									databaseConnection.rollback();
									databaseConnection.setAutoCommit(true);
								}
							}
						}
					}
					else if(assignmentType == 'R' && queueType == 2 && (workItemState!=5 || workItemState!=6))
					{
						int Auditor_userindex;
						// From here on the caller counts as the performer. This matters for the
						// auditor lookup and the rows written below.
						lastProcessedBy_DB = participantId;
						processedBy = participantName;

						statement1 = databaseConnection.prepareStatement(" select Auditoruserindex from UserWorkAudittable "
								+ 	WFSUtil.getTableLockHintStr(databaseType)
								+	" where AuditActivityId =  ? and UserIndex = ? "
								+	"and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

						statement1.setInt(1, activityId);							
						statement1.setInt(2, lastProcessedBy_DB);							
						statement1.setInt(3, processDefId);							
						statement1.execute();							

						resultSet1 = statement1.getResultSet();							

						if(resultSet1.next())
						{
							Auditor_userindex = resultSet1.getInt(1);							

							resultSet1.close();
							resultSet1 = null;							

							statement1.close();
							statement1 = null;							

							// If the auditor has a diversion whose window strictly contains the
							// current database time, the item goes to the assigned user instead.
							// Only the first matching row is used.
							statement1 = databaseConnection.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(databaseType)+
									" where Diverteduserindex = ? "+ 
									"and fromDate < " + WFSUtil.getDate(databaseType) + "  " + 
									"and toDate > " + WFSUtil.getDate(databaseType) + WFSUtil.getQueryLockHintStr(databaseType));

							statement1.setInt(1, Auditor_userindex);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								Auditor_userindex = resultSet1.getInt(1);	
							}

							if(resultSet1 != null)
							{
								resultSet1.close();
								resultSet1 = null;
							}

							if(statement1 != null)
							{
								statement1.close();
								statement1 = null;
							}

							statement1 = databaseConnection.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");							
							statement1.setInt(1, Auditor_userindex);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								String Auditor_userid1 = resultSet1.getString(1);								

								resultSet1.close();
								resultSet1 = null;								

								statement1.close();
								statement1 = null;								
								String queueName1,strQ;
								String active = "A",security_type="U";
								// queueId stays 0 in the inserted row when the auditor has no
								// personal queue of type 'U'.
								queueId = 0;
								strQ = Auditor_userid1.trim() + WfsStrings.getMessage(1);

								statement1 = databaseConnection.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b where a.QueueId =  b.QueueId "
										+" and QueueType = "+WFSUtil.TO_STRING("U",true,databaseType)+	" and UserID = ? "+WFSUtil.getQueryLockHintStr(databaseType));								

								statement1.setInt(1,Auditor_userindex);
								statement1.execute();
								resultSet1 = statement1.getResultSet();

								if(resultSet1.next())									
								{
									queueName1 = resultSet1.getString(1);
									queueId = resultSet1.getInt(2);

								}
								else
								{
									// With no personal queue, the queue name falls back to the
									// auditor's name followed by message 1.
									queueName1 = strQ;								
								}

								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
										"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
										"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
										"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
										"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, "+
										"ValidTill, "+"Q_StreamId, "+ queueId +", "+ Auditor_userindex +", "+WFSUtil.TO_STRING(Auditor_userid1,true,databaseType)+", "+
										"CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage, "+WFSUtil.TO_STRING(queueName1,true,databaseType)+", "+WFSUtil.TO_STRING(security_type,true,databaseType)
										+" from WorkinProcesstable "+"where ProcessInstanceID = ? and WorkItemID = ? " );

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);	

								int updateCount = statement1.executeUpdate();										

								statement1.close();
								statement1 = null;										

								if(updateCount > 0)	
								{
									statement1 = databaseConnection.prepareStatement("Delete from WorkinProcesstable where "+
											"ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId.trim(), statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount == updateCount)	
									{
										workItemDone = 1;												
									}
									else
									{
										mainCode = 6;
										subCode = 810;										
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}
							}
						}
						else
						{
							if(resultSet1 != null)
							{
								resultSet1.close();
								resultSet1 = null;
							}

							if(statement1 != null)
							{
								statement1.close();
								statement1 = null;
							}
						}
					}
					else if(assignmentType == 'E' && workItemState == 2 && fromParticipantId==0&&toParticipantId!= 0)
					{
						if(databaseConnection.getAutoCommit() == true)
						{
							databaseConnection.setAutoCommit(false);
						}

						statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
								"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
								"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
								"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, "+
								"Queuetype) "+
								"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
								"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, AssignmentType, "+
								"CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
								"CreatedDateTime, 2, "+WFSUtil.TO_STRING("RUNNING",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage, QueueName, QueueType "+
								"from PendingWorklisttable where ProcessInstanceID = ? and WorkItemID = ? ");

						WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
						// This binds parentWID, not workitemId, because the row being restored
						// belongs to the parent item.
						statement1.setInt(2, parentWID);

						int updateCount = statement1.executeUpdate();

						statement1.close();
						statement1 = null;

						if(updateCount > 0)
						{
							statement1 = databaseConnection.prepareStatement("Update QueueDataTable Set "+
									"ReferredToName = null, ReferredTo = null where ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, parentWID);

							int referredCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							statement1 = databaseConnection.prepareStatement("Delete from QueueDataTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int queueCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							statement1 = databaseConnection.prepareStatement("Delete from WorkinProcessTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int workinCount = statement1.executeUpdate();

							statement1 = databaseConnection.prepareStatement("Delete from PendingWorklistTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, parentWID);

							int pendingCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							// All four statements must touch at least one row. If any returns 0,
							// the whole referral return is rolled back.
							if(referredCount > 0 && queueCount > 0 && workinCount > 0 && pendingCount > 0)
							{
								workItemDone = 1;
								statement1 = databaseConnection.prepareStatement("Select Username from "+
										"WFUserView where UserIndex = ?");
								statement1.setInt( 1, toParticipantId );
								statement1.execute();

								resultSet1 = statement1.getResultSet();
								String referredByName = "";
								if ( resultSet1.next() )
								{
									referredByName = resultSet1.getString(1);
								}

								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}
								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

								WFSUtil.generateLog( engineName, databaseConnection, 43, processInstanceId, workitemId, processDefId,
										activityId, activityName, 0,  participantId,  participantName, toParticipantId, referredByName, null, null, null, null);
							}
							else
							{
								mainCode = 6;
								subCode = 810;								
								if(databaseConnection.getAutoCommit() == false)
								{
									databaseConnection.rollback();
									databaseConnection.setAutoCommit(true);
								}
							}
						}
					}

					// This is the fallback when no branch above finished the item. It applies only
					// to items in state 2 or 4 that are locked by the calling user (Q_UserId
					// matches the session user).
					if((workItemDone == 0) &&
							(workItemState == 2 ||
									workItemState == 4) &&
									qUserId == participantId)
					{
						// This covers every assignment type other than 'A'. Approved audits ('A')
						// take the else-if below instead.
						if((assignmentType != 'A' || assignmentType == 'R') && (queueType == 2))
						{
							int Auditor_userindex = participantId;

							statement1 = databaseConnection.prepareStatement(" select Auditoruserindex , Percentageaudit , WorkItemCount from UserWorkAudittable "+
									WFSUtil.getTableLockHintStr(databaseType)+
									" where AuditActivityId =  ? " +
									" and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

							statement1.setInt(1, activityId);							
							statement1.setInt(2, Auditor_userindex);							
							statement1.setInt(3, processDefId);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								// Percentage audit: the auditor, the audit percentage and the
								// stored bit pattern all come from one UserWorkAudittable row.
								int auditorUserIndex = resultSet1.getInt(1);							

								int percentageAudit = resultSet1.getInt(2);	
								// base-36 bit pattern: each bit decides whether one work item goes to audit
								BigInteger auditPattern = new BigInteger(resultSet1.getString(3),36);

								resultSet1.close();
								resultSet1 = null;							

								statement1.close();
								statement1 = null;							

								// pattern used up: generate a new one from the audit percentage
								if(auditPattern.bitLength() == 1)
								{									
									auditPattern = new BigInteger(WFSUtil.generateRandomPattern(percentageAudit,2),36);
								}								 

								// Audit sampling reads one bit per completion. For example, a
								// stored WorkItemCount of "5" in base 36 is binary 101. Bit 0 is
								// 1, so this item goes to audit and "2" (binary 10) is stored. On
								// the next completion bit 0 is 0, so that item is not audited and
								// "1" is stored. A value of 1 then triggers a new pattern.
								if(auditPattern.testBit(0))
								{
									// The same diversion rule as the 'R' path applies: an auditor
									// with an active diversion is swapped for the assigned user.
									statement1 = databaseConnection.prepareStatement(" Select AssignedUserindex from Userdiversiontable where Diverteduserindex = ? "+ 
											"and fromDate < " + WFSUtil.getDate(databaseType) + "  and toDate > " + WFSUtil.getDate(databaseType) + " ");								

									statement1.setInt(1, auditorUserIndex);									
									statement1.execute();									

									resultSet1 = statement1.getResultSet();									

									if(resultSet1.next())
									{
										auditorUserIndex = resultSet1.getInt(1);	
									}

									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}									

									statement1 = databaseConnection.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");									
									statement1.setInt(1, auditorUserIndex);									
									statement1.execute();									
									resultSet1 = statement1.getResultSet();									
									if(resultSet1.next())
									{
										String Auditor_userid1 = resultSet1.getString(1);										

										resultSet1.close();
										resultSet1 = null;										

										statement1.close();
										statement1 = null;										
										String queueName1;										
										String active = "A",security_type="U";
										String strQA;
										queueId = 0;										
										strQA = Auditor_userid1.trim() + WfsStrings.getMessage(1);										

										statement1 = databaseConnection.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b where a.QueueId =  b.QueueId "
												+" and QueueType = "+WFSUtil.TO_STRING("U",true,databaseType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(databaseType));										

										statement1.setInt(1,auditorUserIndex);										
										statement1.execute();										
										resultSet1 = statement1.getResultSet();										
										// The default queue name is set before the lookup, so it
										// is kept when the auditor has no personal queue.
										queueName1 = strQA;										
										if(resultSet1.next())										
										{											
											queueName1 = resultSet1.getString(1);											
											queueId = resultSet1.getInt(2);											
										}										

										if(resultSet1 != null)
										{
											resultSet1.close();
											resultSet1 = null;
										}										

										if(statement1 != null)
										{
											statement1.close();
											statement1 = null;
										}
										if(databaseConnection.getAutoCommit() == true)
										{
											databaseConnection.setAutoCommit(false);
										}
										statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
												"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
												"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
												"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
												"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+ participantId+", "+WFSUtil.TO_STRING(participantName,true,databaseType)+", ActivityName, ActivityId, "+
												"EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, ValidTill, "+
												"Q_StreamId, "+queueId +", "+ auditorUserIndex +", "+WFSUtil.TO_STRING(Auditor_userid1,true,databaseType)+" ,"+
												" CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage,"+WFSUtil.TO_STRING(queueName1,true,databaseType)+" , "+WFSUtil.TO_STRING(security_type,true,databaseType)+" "+
												"from WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");

										WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
										statement1.setInt(2, workitemId);	

										int updateCount = statement1.executeUpdate();										

										statement1.close();
										statement1 = null;										

										if(updateCount > 0)	
										{
											statement1 = databaseConnection.prepareStatement( "Delete from  WorkinProcesstable " +
													"where ProcessInstanceID = ? and WorkItemID = ? ");

											WFSUtil.DB_SetString( 1, processInstanceId, statement1, databaseType );
											statement1.setInt(2, workitemId);

											int deleteCount = statement1.executeUpdate();

											statement1.close();
											statement1 = null;

											if(deleteCount == updateCount)
											{
												workItemDone = 1;
												
												// The audit hand-off is logged with the auditor as
												// user and the performing user as the associated id.
												// The approval path reads that id back from
												// RouteLogTable.
												WFSUtil.generateLog( engineName, databaseConnection, 34, processInstanceId, workitemId, processDefId,
														activityId, activityName, 0,  auditorUserIndex,  Auditor_userid1, Auditor_userindex, queueName_DB, null, null, null, null);
											}

											else
											{
												mainCode = 6;
												subCode = 810;												
												if(databaseConnection.getAutoCommit() == false)
												{
													databaseConnection.rollback();
													databaseConnection.setAutoCommit(true);
												}
											}
										}
										else
										{
											mainCode = 6;
											subCode = 810;											
											if(databaseConnection.getAutoCommit() == false)
											{
												databaseConnection.rollback();
												databaseConnection.setAutoCommit(true);
											}
										}

									}
									else
									{
										if(resultSet1 != null)
										{
											resultSet1.close();
											resultSet1 = null;
										}

										if(statement1 != null)
										{
											statement1.close();
											statement1 = null;
										}
									}
								}

								// The pattern is shifted and saved whether or not the item was
								// audited or the move succeeded, so each completion uses up
								// exactly one bit. The row is keyed by participantId, the same
								// user the pattern was read for.
								BigInteger remainingPattern = auditPattern.shiftRight(1);

								statement1 = databaseConnection.prepareStatement(" Update UserWorkAudittable "+
										"Set WorkItemCount = ? where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? ");

								WFSUtil.DB_SetString(1, remainingPattern.toString(36), statement1, databaseType);
								statement1.setInt(2, activityId);	
								statement1.setInt(3, participantId);	
								statement1.setInt(4, processDefId);	

								statement1.executeUpdate();								

								statement1.close();
								statement1 = null;

							}
							else
							{
								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

							}
						}
						else if(workItemDone == 0 && audit_status == 'A' && assignmentType == 'A' && queueType == 2 && (workItemState!=1 || workItemState!=5 || workItemState!=6))
						{
							int updateCount = 0;

							if(WFSUtil.isSyncRoutingMode() == false)
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								statement1 = databaseConnection.prepareStatement("Insert into WorkDonetable (ProcessInstanceId, "+
										"WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										"ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, "+
										"PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, CreatedDateTime, WorkItemState, "+
										"Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+
										"LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING("Y",true,databaseType)+", CollectFlag, "+
										"PriorityLevel, ValidTill, "+"Q_StreamId, Q_QueueId, "+"CreatedDateTime, 6, "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", "+
										"ExpectedWorkitemDelay, "+WFSUtil.TO_STRING(activityName,true,databaseType)+", QueueName, QueueType from WorkinProcesstable "+WFSUtil.getTableLockHintStr(databaseType)+" "+
										"where ProcessInstanceID = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								// An insert count of 0 sets no error here. The mainCode == 0 check
								// below then reports 6/810 because updateCount is 0.
								if(updateCount > 0)
								{
									statement1 = databaseConnection.prepareStatement("Delete from  WorkinProcesstable "+
											"where ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount != updateCount)								
									{
										mainCode = 6;
										subCode = 810;									
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}

								}
							}
							else
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}		

								statement1 = databaseConnection.prepareStatement("Update WorkInProcesstable set "+
										"AssignmentType = "+WFSUtil.TO_STRING("Y",true,databaseType)+", WorkItemState = 6, "+
										"Statename = "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", PreviousStage = "+
										WFSUtil.TO_STRING(activityName,true,databaseType)+" where ProcessInstanceID = ? "+
										"and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

							}								

							if(mainCode == 0)
							{
								if(updateCount != 0)
								{
									routed = 1;
									workItemDone = 1;

									// This reads the newest route-log entry with action 34 for
									// this item, the same action code logged when the item was
									// sent to audit. Its AssociatedFieldID replaces
									// lastProcessedBy_DB, so the completion log below is written
									// against that user rather than the auditor.
									statement1 = databaseConnection.prepareStatement("Select * From "
											+"(Select "+WFSUtil.getFetchPrefixStr(databaseType,1)+" AssociatedFieldID, "
											+"AssociatedFieldName from RouteLogTable where "
											+"ActionID = ? and ProcessInstanceId = ? and "
											+"ActivityId =  ? and "
											+"WorkItemID = ? "
											+" ORDER BY ActionDateTime DESC) RouteLogTable "
											+WFSUtil.getFetchSuffixStr(databaseType,1," Where ") );


									statement1.setInt(1, 34);
									WFSUtil.DB_SetString(2, processInstanceId, statement1, databaseType);
									statement1.setInt(3, activityId);
									statement1.setInt(4, workitemId);

									statement1.execute();

									resultSet1 = statement1.getResultSet();
									if(resultSet1.next())
									{
										lastProcessedBy_DB = resultSet1.getInt(1);
										resultSet1.getString(2);
									}


									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}

									// queueId is looked up by matching the queue name to
									// processedBy. If nothing matches, the earlier value is kept.
									statement1 = databaseConnection.prepareStatement("Select Queueid from QueueDeftable where Queuename = ? ");
									WFSUtil.DB_SetString(1, processedBy, statement1, databaseType);
									statement1.execute();
									resultSet1 = statement1.getResultSet();

									if(resultSet1.next())
									{
										queueId = resultSet1.getInt(1);
									}

									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}


									statement1 = databaseConnection.prepareStatement(" Select UserName from WFUserView where UserIndex = ? ");
									statement1.setInt(1, lastProcessedBy_DB);
									statement1.execute();
									resultSet1 = statement1.getResultSet();

									if(resultSet1.next())
									{										
										processedBy = resultSet1.getString(1);
									}
									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}

									WFSUtil.generateLog(engineName, databaseConnection, 27, processInstanceId, workitemId, processDefId, activityId, activityName, queueId, lastProcessedBy_DB, processedBy,0, null, currDateTime, entryDatetime, lockedTime, expectedWorkitemDelay);
									WFSUtil.generateLog(engineName, databaseConnection, 8, processInstanceId, workitemId, processDefId, activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, null, lockedTime, null, 1);
									WFSUtil.generateLog(engineName, databaseConnection, 33, processInstanceId, workitemId, processDefId, activityId, activityName, queueId,  participantId, participantName, 0, null, null,null,null,null);
									// The completion time reported is timeDiff, calendar-aware
									// when a calendar applied.
									completionTime = String.valueOf(timeDiff);
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}							
						}

						// General completion runs when nothing above finished the item. The caller
						// is recorded as LastProcessedBy and Q_UserId is cleared to 0.
						if(workItemDone == 0 && (queueType == 2 || queueType > 6) && (workItemState!=1 || workItemState!=5 || workItemState!=6))
						{
							String active = "Y";
							int updateCount = 0;

							if(WFSUtil.isSyncRoutingMode() == false)
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}

								// The statement is built in two appends. The Q_UserId value 0 from
								// the first part must line up with the Q_UserId column in the
								// insert list.
								StringBuffer filter = new StringBuffer(1000);
								filter.append("Insert into WorkDonetable (ProcessInstanceId, "+
										"WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										"ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, "+
										"PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, FilterValue, CreatedDateTime, WorkItemState, "+
										"Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+
										participantId+", "+WFSUtil.TO_STRING(participantName,true,databaseType)+", ActivityName, ActivityId, "+
										"EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, "+
										"PriorityLevel, ValidTill, "+"Q_StreamId, Q_QueueId, 0 "
										);

								filter.append(", FilterValue, "+"CreatedDateTime, 6, "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", "+
										"ExpectedWorkitemDelay, "+WFSUtil.TO_STRING(activityName,true,databaseType)+", QueueName, QueueType from WorkinProcesstable "+WFSUtil.getTableLockHintStr(databaseType)+
										" where ProcessInstanceID = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType)
										);
								statement1 = databaseConnection.prepareStatement(filter.toString());

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								if(updateCount > 0)	
								{
									statement1 = databaseConnection.prepareStatement("Delete from  WorkinProcesstable "+
											"where ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount == updateCount)								
									{
										workItemDone = 1;
									}
									else
									{
										mainCode = 6;
										subCode = 810;									
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								// In synchronous mode the row stays in WorkInProcessTable, marked
								// COMPLETED, for the routing call after this block.
								statement1 = databaseConnection.prepareStatement("Update WorkInProcessTable set "+
										"LastProcessedBy = "+participantId+", ProcessedBy = "+WFSUtil.TO_STRING(participantName,true,databaseType)+", "+
										"AssignmentType = "+WFSUtil.TO_STRING("Y",true,databaseType)+", Q_UserId = 0, WorkItemState = 6, "+
										"Statename = "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", PreviousStage = "+
										WFSUtil.TO_STRING(activityName,true,databaseType)+" Where ProcessInstanceID = ? and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);
								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

							}	

							// Reaching here with mainCode 0 marks the item for routing and records
							// the completion logs and time.
							if(mainCode == 0)	
							{
								routed = 1;
								workItemDone = 1;
								WFSUtil.generateLog( engineName, databaseConnection, 27, processInstanceId, workitemId, processDefId,
										activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, entryDatetime, lockedTime, expectedWorkitemDelay);
								WFSUtil.generateLog( engineName, databaseConnection, 8, processInstanceId, workitemId, processDefId,
										activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, null, lockedTime, null, 1);
								completionTime = String.valueOf(timeDiff);

							}
						}
					}

					// No path applied to the item, so the call fails without changing anything
					// committed.
					if(workItemDone == 0)
					{
						mainCode = 6;
						subCode = 0;
						mainMessage = WFSErrorMsg.getMessage(mainCode);
						subMessage = WFSErrorMsg.getMessage(subCode);
						error_type = "TEMPORARY";
					}
				}
				else
				{
					if(resultSet1 != null)
					{
						resultSet1.close();
						resultSet1 = null;
					}
					if(statement1 != null)
					{
						statement1.close();
						statement1 = null;
					}
					// No WorkinProcessTable row exists for this instance and work item.
					mainCode = 6;
					subCode = 0;
					mainMessage = WFSErrorMsg.getMessage(mainCode);
					subMessage = WFSErrorMsg.getMessage(subCode);
					error_type = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				error_type = "TEMPORARY";
			}

			if(mainCode == 0)
			{
				outputXML = new StringBuffer( 500 );
				outputXML.append( xmlGenerator.createOutputFile( "WMCompleteWorkItem" ) );
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

				// In synchronous routing mode the item was updated in place rather than moved.
				// Routing therefore runs here, before the commit and inside the same transaction.
				if(routed != 0 && WFSUtil.isSyncRoutingMode())
				{
					int targetActivityId = WFRoutingUtil.routeWorkitem( databaseConnection, processInstanceId, workitemId, processDefId , engineName);

					outputXML.append( new StringBuffer().append( "<TargetActivityID>" )
							.append( targetActivityId ).append( "</TargetActivityID>" ).toString() );
				}
				outputXML.append( xmlGenerator.writeValueOf( "CompletionTime", completionTime ) );
				outputXML.append( xmlGenerator.closeOutputFile( "WMCompleteWorkItem" ) );				
				// This is the only commit in the method. Every path that sets a nonzero mainCode
				// leaves its work to be rolled back.
				if(databaseConnection.getAutoCommit() == false)
				{
					databaseConnection.commit();
					databaseConnection.setAutoCommit(true);
				}
			}
		}
		catch( SQLException e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type= "FATAL";
			// The sub message is filled only for a nonzero vendor code, or for vendor code 0 with
			// SQLSTATE 08S01, the standard communication-link failure state.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				subMessage = e.getMessage();
		}
		catch( NumberFormatException e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();
		}   
		catch( NullPointerException e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();
		}
		catch( JTSException e )
		{ 
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.getMessage();			
		}
		catch( Exception e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();			
		}
		catch( Error e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();			
		}
		finally
		{
			// After a successful commit auto-commit is already true, so this does nothing. On any
			// failure it undoes uncommitted inserts and deletes. Its own exceptions are swallowed
			// so the WFSException below is still thrown.
			try
			{
				if (databaseConnection.getAutoCommit()==false)
				{
					databaseConnection.rollback();
					databaseConnection.setAutoCommit(true);
				}
			}
			catch (Exception e)
			{
			}
			
			try
			{
				if (resultSet1 != null)
				{
					resultSet1.close();
					resultSet1 = null;
				}
			} catch (SQLException exception) {}
			
			try
			{
				if (statement1 != null)
				{
					statement1.close();
					statement1 = null;
				}
			}
			catch (SQLException exception) {}
			
			// Throwing from finally replaces the return, so callers receive the output XML only
			// when mainCode is 0.
			if(mainCode != 0)
			{
				throw new WFSException( mainCode, subCode, error_type, mainMessage, subMessage );
			}			
		}
		// This is reached only with mainCode 0, the only case where outputXML was built.
		return outputXML.toString();
	}

}
