package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.common.WfsStrings;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface {

	/**
	 * @returns String.
	 * @Description Complete a workitem
	 * @param Connection 
	 * @param XMLParser 
	 * @see checks WFSession if Valid, checks if the workitem is locked and then completes
	 *      -incase of auditee the workitem may be sent to the auditor
	 *      -incase of auditor updates status as in log for auditor and auditee  
	 */	
      public String WMCompleteWorkItem(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException,WFSException {
		// Completes a locked workitem for the session user. Audit and referral handling decide
		// whether the item goes to an auditor, back to an auditee, back to a referring parent, or
		// is marked COMPLETED. Every write shares one transaction, which is committed only on
		// success and rolled back in the finally block otherwise.
		int mainCode=0,subCode=0;
		String subject = null, descr = null,errType="TEMPORARY";
		StringBuffer outputXML = null;
		boolean done=false,doneFlag = false;
		PreparedStatement pstmt=null;
		Statement st = null;
		ResultSet rs = null;
		// Holds the bound values of the current statement for jdbcExecute* logging. It is cleared
		// after each call so the next statement logs only its own values.
		ArrayList parameters = new ArrayList();
		boolean debugFlag = false;
		String engine="";
		String option = parser.getValueOf("Option","",false);
		int sessionID = 0, wrkItemID=0, procDefID = 0, activityId = -1;
		char assgnType  = 0;
		String procInstID = null, actName = "", date = null , lockedTime = null, currentDate = null,completionTime = null,entryDateTime="";
		try	{
			sessionID = parser.getIntOf("SessionId",0,false);
			procInstID = parser.getValueOf("ProcessInstanceId","",false);
			wrkItemID = parser.getIntOf("WorkItemId",0,false);		
			engine =  parser.getValueOf("EngineName");					

			String actId = parser.getValueOf("ActivityId",null,true)	;
			// "Y" forces synchronous routing and an empty value uses the server default. Any other
			// value, such as "N", disables it.
			String synchronousRoutingFlag = parser.getValueOf("SynchronousRouting","",true);
			boolean bSynchronousRoutingFlag = false;
			WFSUtil.isSyncRoutingMode();
			if(synchronousRoutingFlag.equalsIgnoreCase("Y"))
				bSynchronousRoutingFlag = true;
			else
				if(synchronousRoutingFlag.equalsIgnoreCase(""))
					bSynchronousRoutingFlag = WFSUtil.isSyncRoutingMode();
			int dbType = ServerProperty.getReference().getDBType(engine);
			debugFlag = parser.getValueOf("DebugFlag","N",true).equalsIgnoreCase("Y");
			int wkItemState = 2;
			int lockedBy=0;
			int processState = 0;
			WFParticipant participant =  WFSUtil.WFCheckSession(con,sessionID);

			// Everything from the first space onwards is dropped from the instance id before it is
			// used in any query.
			int indx= procInstID.indexOf(" ");
			String queryStr = null;
			if(indx>-1)
			{
				procInstID= procInstID.substring(0,indx);
			}

			// Audit data
	        char auditStatus = 0;
	        int auditor = 0, auditee = 0;
	        String auditorname = null, auditeename = null;
	        String auditeeQname = "MYQUEUE";
	        String associatedFieldName = null;
	        String comments= "";
	        String tableName = "WFRouteLogView";
	        int pWkItem=0, rfrTo =0 , rfrBy = 0 , qId = 0;
	        String expectedWkDelay = null;
	        String calendarName = null;

		if(participant != null) {
			int userID = participant.getid();
			String username = participant.getname();
	        // Only a row that is locked (LockStatus Y) and not yet routed (RoutingStatus N)
	        // qualifies. Finding no row gives error 6 at 895.
	        queryStr = "Select WorkItemState, Q_UserId, ProcessDefID, ActivityId, ActivityName, AssignmentType, " +
					   "QueueName, ParentWorkItemID, Q_QueueID, EntryDateTime, ExpectedWorkitemDelay, EntryDatetime, "+
					   WFSUtil.getDate(dbType)+", LockedTime, LastProcessedBy, ProcessedBy, ProcessName, " +
					   "activityname,ReferredTo,ReferredBy, CalendarName " +
					   "from WFInstrumentTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID= ? and WorkItemID = ? and " +
					   "RoutingStatus = ? and LockStatus = ? "+WFSUtil.getQueryLockHintStr(dbType);

			pstmt  = con.prepareStatement(queryStr);
			WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
			pstmt.setInt(2,wrkItemID);
			WFSUtil.DB_SetString(3,"N",pstmt,dbType);
			WFSUtil.DB_SetString(4,"Y",pstmt,dbType);
			parameters.add(Arrays.asList(procInstID, wrkItemID,"N","Y" ));
			rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine) ;
			parameters.clear();
			if(rs.next()){
				wkItemState = rs.getInt(1);
				lockedBy = rs.getInt(2);
				procDefID = rs.getInt(3);
				activityId =rs.getInt(4);
				actName = rs.getString(5);
				String tStr = rs.getString(6);
				// Only the first character of AssignmentType matters, upper-cased. A null column
				// gives 0, which matches none of the A/R/E branches and leads straight to the
				// normal completion check.
				assgnType = rs.wasNull()? (char)0 : tStr.toUpperCase().charAt(0);
				auditeeQname = rs.getString(7);
				// processState is only ever set to 2, and only when the row is found. The
				// processState tests below therefore always pass once a row exists.
				processState = 2;
				pWkItem = rs.getInt(8);
				qId = rs.getInt(9);
				date = rs.getString(10) ;
				date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date,true,dbType);       
				expectedWkDelay = rs.getString(11);
				entryDateTime = rs.getString(12);
				currentDate = rs.getString(13);      
				lockedTime = rs.getString(14);

				// ActivityId is optional. When supplied, it must match the row's activity exactly
				// or error 5 is returned and nothing is written.
				if(actId != null && !actId.equals(String.valueOf(activityId)))
				{
					mainCode = 5;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
					WFSUtil.printErr(engine,"Inside WFSError.WM_INVALID_WORKITEM ");
				}
				else
				{

				// Plain time difference by default. It is replaced by a calendar-aware difference
				// when a calendar is associated; if that fails, the error is logged and this value
				// is kept.
				int wkduration=WFSUtil.getTimeDiff(entryDateTime,currentDate,engine);

				// Read by name after the positional reads. EntryDateTime is selected twice
				// (columns 10 and 12): column 10 is converted through TO_DATE and column 12 is
				// kept raw for entryDateTime.
				auditee = rs.getInt("LastProcessedBy");
				auditeename = rs.getString("ProcessedBy");
				associatedFieldName = rs.getString("ProcessName") + "_" + rs.getString("activityname");       
				// rfrTo and rfrBy stay 0 unless there is a parent workitem. The referral branch at
				// 392 can therefore only match child workitems.
				if(pWkItem > 0) {// if some referral needs to be sent back 
					rfrTo = rs.getInt("ReferredTo"); 
					rfrBy = rs.getInt("ReferredBy");
					calendarName = rs.getString("CalendarName");
				} else {
					calendarName = rs.getString("CalendarName");
				}

				// The statement and result set are closed before any further query because pstmt
				// and rs are reused for every statement below.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// get calendar data on basis of calendar name or default calendar for the activity.
				WFCalAssocData wfCalAssocData = WFSUtil.getWICalendarInfo(con, engine, procDefID, String.valueOf(activityId),calendarName); 
				if(wfCalAssocData != null)
				{
					try {
						WFSUtil.printOut(engine,"EntryDateTime:::="+entryDateTime);
						WFSUtil.printOut(engine,"currentDateTime:::="+currentDate);
						WFSUtil.printOut(engine,"CalId:::="+wfCalAssocData.getCalId());
						WFSUtil.printOut(engine,"ProcessDefId:::="+wfCalAssocData.getProcessDefId());
						// Both timestamps must be text in the yyyy-MM-dd HH:mm:ss form, or parse
						// throws and the fallback above applies.
						wkduration = (int)WFCalUtil.getSharedInstance().subtractDate(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(entryDateTime),
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(currentDate),  
								wfCalAssocData.getProcessDefId(), 
								wfCalAssocData.getCalId());
					} catch (Exception e) {
						WFSUtil.printErr(engine, "", e);
					}
				}

				auditStatus = 0;
				// Auditor path, entered only when the item is currently assigned for audit. Only
				// AuditStatus R is acted on here; A is handled at 646 after the lock-owner check.
				if(assgnType == 'A' && processState == 2 && (wkItemState != 5 || wkItemState != 6 ))
				{
					auditStatus = parser.getCharOf("AuditStatus",(char)0,false);
					auditor = userID ;
					auditorname = username;

					if(auditStatus == 'R')  // Reassign
					{
						comments = parser.getValueOf("Comments","",true) ;
						// The Action 32 log records the activity's associated field name in place
						// of the queue name read from the row.
						auditeeQname = associatedFieldName ;
						String assignment = "R";
						String myQueue = auditeename.trim()+WfsStrings.getMessage(1);
						// Autocommit is turned off before the first write so the update, comment
						// and log commit together at 944.
						if (con.getAutoCommit())
							con.setAutoCommit(false);

						// The WHERE clause repeats the locked and unrouted condition. If another
						// request has changed the row, zero rows match and the 6/810 rollback
						// below applies.
						queryStr ="Update WFInstrumentTable set AssignmentType = ?,Q_QueueId=?, Q_UserId=? , AssignedUser=? , " +
								"WorkItemState=? ,Statename=?,Queuename=?, Queuetype=?, Q_DivertedByUserId=?,LockStatus = ?,RoutingStatus=?  " +
								"where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
						pstmt = con.prepareStatement(queryStr);
						WFSUtil.DB_SetString(1,assignment,pstmt,dbType);
						pstmt.setInt(2, qId);
						pstmt.setInt(3,auditee);
						WFSUtil.DB_SetString(4,auditeename,pstmt,dbType);
						pstmt.setInt(5,1);
						WFSUtil.DB_SetString(6,"NOTSTARTED",pstmt,dbType);
						WFSUtil.DB_SetString(7,myQueue,pstmt,dbType);
						WFSUtil.DB_SetString(8,"U",pstmt,dbType);
						pstmt.setInt(9,0);
						WFSUtil.DB_SetString(10,"N",pstmt,dbType);
						WFSUtil.DB_SetString(11,"N",pstmt,dbType);
						WFSUtil.DB_SetString(12,procInstID,pstmt,dbType);
						pstmt.setInt(13,wrkItemID);
						WFSUtil.DB_SetString(14,"N",pstmt,dbType);
						WFSUtil.DB_SetString(15,"Y",pstmt,dbType);
						parameters.add(Arrays.asList(assignment, qId, auditee, auditeename, 1, "NOTSTARTED",
								myQueue, "U", 0, "N", "N",procInstID,wrkItemID, "N", "Y"));
						int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
						parameters.clear();
						if( pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						if(res > 0 ) {
							// A comment row (CommentsType 3) is written only for non-empty
							// comments and only after the update succeeded.
							if(!comments.equals("") )	{
								pstmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId"+
										", WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime,"+
										" CommentsType) Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "+WFSUtil.getDate(dbType)+", ?)");
								pstmt.setInt(1,procDefID);
								pstmt.setInt(2,activityId);
								WFSUtil.DB_SetString(3,procInstID,pstmt,dbType);
								pstmt.setInt(4,wrkItemID);
								pstmt.setInt(5,userID);
								WFSUtil.DB_SetString(6,username,pstmt,dbType);
								pstmt.setInt(7,auditee);
								WFSUtil.DB_SetString(8,auditeename,pstmt,dbType);
								WFSUtil.DB_SetString(9,comments,pstmt,dbType);
								pstmt.setInt(10,3);
								pstmt.executeUpdate();
								pstmt.close();
								pstmt = null;
							}
							WFSUtil.generateLog(engine, con, 32, procInstID,
									wrkItemID, procDefID, activityId, actName, 0, auditor, auditorname,auditee, auditeeQname, null, null, null, null);
							done = true ;
						}
						else {
							mainCode = 6;
							subCode = 810;
							if (!con.getAutoCommit())	{
								con.rollback();
								con.setAutoCommit(true);
							}
						}
					}
				} else
				if(assgnType == 'R' && processState == 2 && (wkItemState != 5 || wkItemState != 6))
				{
					auditee = userID;
					auditeename = username;
					pstmt = con.prepareStatement(" select Auditoruserindex from UserWorkAudittable "+WFSUtil.getTableLockHintStr(dbType)+
							" where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(dbType));
					pstmt.setInt(1,activityId);
					pstmt.setInt(2,auditee);
					pstmt.setInt(3,procDefID);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()) {
						auditor = rs.getInt(1);

						rs.close();
						rs = null;
						pstmt.close();
						pstmt = null;
						// If the auditor is diverted, meaning the current time lies strictly
						// between fromDate and toDate, the assigned user replaces the auditor.
						// Only one level of diversion is followed.
						pstmt = con.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(dbType)+
								" where Diverteduserindex = ? and fromDate < "+WFSUtil.getDate(dbType)+" " +
								" and toDate > "+WFSUtil.getDate(dbType)+ WFSUtil.getQueryLockHintStr(dbType));
						pstmt.setInt(1,auditor);
						pstmt.execute();
						rs =pstmt.getResultSet();
						if (rs.next())
							auditor = rs.getInt(1);

						if(rs != null) {
							rs.close();
							rs = null;
						}
						if(pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						pstmt = con.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");
						pstmt.setInt(1,auditor);
						pstmt.execute();
						rs =pstmt.getResultSet();
						if( rs.next())
						{
							auditorname = rs.getString(1) ;
							rs.close();
							rs = null;
							pstmt.close();
							pstmt = null;

							qId = 0 ;
							// Fallback queue name with qId 0, used when the auditor has no
							// personal ("U") queue.
							String myQueue = auditorname.trim()+WfsStrings.getMessage(1);
							pstmt = con.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b "+
									"where a.QueueId =  b.QueueId  and QueueType = "+
									WFSUtil.TO_STRING("U",true,dbType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(dbType));
							pstmt.setInt(1,auditor);
							pstmt.execute();
							rs =pstmt.getResultSet();
							if(rs.next())
							{
								myQueue = rs.getString(1);
								qId = rs.getInt(2);
							}
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
							if( con.getAutoCommit())
								con.setAutoCommit(false);

							// send the workitem back to the auditor
							queryStr = "Update WFInstrumentTable set AssignmentType = ?, Q_QueueId=?, Q_UserId=?, AssignedUser=?, "+
									"WorkItemState=?, Statename=?, Queuename=?, Queuetype=?, Q_DivertedByUserId=?, LockStatus = ?, "+
									"RoutingStatus=?  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus=? and LockStatus = ?" ;

							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,"A",pstmt,dbType);
							pstmt.setInt(2, qId);
							pstmt.setInt(3,auditor);
							WFSUtil.DB_SetString(4,auditorname,pstmt,dbType);
							pstmt.setInt(5,1);
							WFSUtil.DB_SetString(6,"NOTSTARTED",pstmt,dbType);
							WFSUtil.DB_SetString(7,myQueue,pstmt,dbType);
							WFSUtil.DB_SetString(8,"U",pstmt,dbType);
							pstmt.setInt(9,0);
							WFSUtil.DB_SetString(10,"N",pstmt,dbType);
							WFSUtil.DB_SetString(11,"N",pstmt,dbType);
							WFSUtil.DB_SetString(12,procInstID,pstmt,dbType);
							pstmt.setInt(13,wrkItemID);
							pstmt.setString(14,"N");
							pstmt.setString(15,"Y");
							parameters.add(Arrays.asList("A", qId, auditor, auditorname, 1,"NOTSTARTED",
									myQueue,"U", 0, "N", "N",procInstID,wrkItemID,"N","Y" ));
							int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if (res > 0)
								done = true ;
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						} else {
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						}
					} else {
						if(rs != null) {
							rs.close();
							rs = null;
						}
						if(pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
					}

				} else
					if(assgnType == 'E' && wkItemState == 2 && rfrTo == 0  && rfrBy != 0){

						if(con.getAutoCommit()) {
							con.setAutoCommit(false);
						}

						int q_queueId = 0 ;
						String qUserStr = " " ;

						// get Q_QueueID of the parent workitem if it is in a queue
						queryStr ="Select Q_QueueID from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus= ?" ;
						pstmt = con.prepareStatement(queryStr);
						WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
						pstmt.setInt(2,pWkItem);
						WFSUtil.DB_SetString(3,"R",pstmt,dbType);
						parameters.add(Arrays.asList(procInstID, pWkItem, "R"));
						WFSUtil.jdbcExecute(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
						rs = pstmt.getResultSet();
						if( rs.next())
						{
							q_queueId = rs.getInt("Q_QueueID");
							// When the parent sits in a queue, its user assignment is cleared.
							// Otherwise qUserStr stays blank and the SET list starts at
							// WorkItemState.
							if( q_queueId != 0) {
								qUserStr = " Q_UserId = 0 , ";
							}
						}
						if( pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if(rs != null) {
							rs.close();
						}

						// set the parent workitem running again
						queryStr = "Update WFInstrumentTable set "+qUserStr+" WorkItemState=? ,Statename=?, "+
								"Q_DivertedByUserId=?, LockStatus = ?,RoutingStatus=?  where ProcessInstanceID = ? " +
								"and WorkItemID = ? and RoutingStatus= ?";
						pstmt = con.prepareStatement(queryStr);
						pstmt.setInt(1,2);
						WFSUtil.DB_SetString(2,"RUNNING",pstmt,dbType);
						pstmt.setInt(3,0);
						WFSUtil.DB_SetString(4,"N",pstmt,dbType);
						WFSUtil.DB_SetString(5,"N",pstmt,dbType);
						WFSUtil.DB_SetString(6,procInstID,pstmt,dbType);
						pstmt.setInt(7,pWkItem);
						WFSUtil.DB_SetString(8,"R",pstmt,dbType);
						parameters.add(Arrays.asList(2, "RUNNING", 0, "N", "N",procInstID,pWkItem,"R", "N" ));
						int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
						parameters.clear();
						pstmt.close();
						pstmt = null;

						// If no parent row with RoutingStatus R was updated, nothing else happens
						// here and done stays false, so the normal completion checks still apply.
						if(res > 0 ) {

							queryStr = "Update WFInstrumentTable Set ReferredToName = null, ReferredTo = null where ProcessInstanceID = ? and WorkItemID = ?";
							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
							pstmt.setInt(2,pWkItem);
							parameters.add(Arrays.asList(procInstID, pWkItem));
							int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							// delete entry	corresponding to the generated workitem Id
							queryStr = "Delete from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?";
							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
							pstmt.setInt(2,wrkItemID);
							parameters.add(Arrays.asList(procInstID, wrkItemID));
							int res2 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;

							if( res1 > 0 && res2 > 0) {
								done = true;
								pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
								pstmt.setInt(1,rfrBy);
								pstmt.execute();
								rs = pstmt.getResultSet();
								String rfrByName = "";
								if( rs.next() )
									rfrByName = rs.getString(1);
								if (rs != null) {
									rs.close();
									rs = null;
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								WFSUtil.generateLog(engine, con, 43, procInstID, wrkItemID, procDefID, activityId, actName , 0, userID, username, rfrBy, rfrByName, null, null, null, null);
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
					}

				// Ordinary completion requires the item to be in state 2 or 4 and locked by the
				// caller. Otherwise done stays false and error 6 is returned at 875.
				if(!done && (wkItemState == 2 || wkItemState == 4) && lockedBy == userID )	{
					// Non-auditor completion first checks whether this user's work is sampled for
					// audit. With no UserWorkAudittable row, it falls through to plain completion
					// at 789.
					if(assgnType != 'A' && processState == 2)	{
						auditee = userID ;
						auditeename = username ;
						pstmt = con.prepareStatement(" select Auditoruserindex , Percentageaudit , WorkItemCount from UserWorkAudittable "+WFSUtil.getTableLockHintStr(dbType)+" where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(dbType));
						pstmt.setInt(1,activityId);
						pstmt.setInt(2,auditee);
						pstmt.setInt(3,procDefID);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if( rs.next()) {
							auditor = rs.getInt(1) ;
							int prcnt = rs.getInt(2);
							// WorkItemCount holds a bit pattern stored as a base-36 string. Each
							// completion consumes the lowest bit, and a set bit sends this
							// workitem to the auditor. A column value that is not valid base 36
							// throws NumberFormatException, which becomes error 400/802.
							BigInteger b = new BigInteger(rs.getString(3),36);
							rs.close();
							rs = null;
							pstmt.close();
							pstmt = null;

							// A value of exactly 1 has bitLength 1, meaning only the top marker
							// bit is left, so a fresh pattern is generated from Percentageaudit
							// before testing. For example, "5" is binary 101: audit, then 10 (no
							// audit), then 1, which triggers regeneration.
							if( b.bitLength() == 1)
								b = new BigInteger(WFSUtil.generateRandomPattern(prcnt,36),36);
							if( b.testBit(0) )
							{
								pstmt = con.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(dbType)+" where Diverteduserindex = ? and fromDate < "+WFSUtil.getDate(dbType)+"  and toDate > "+WFSUtil.getDate(dbType)+" ");
								pstmt.setInt(1,auditor);
								pstmt.execute();
								rs =pstmt.getResultSet();
								if( rs.next())
									auditor = rs.getInt(1);
								if (rs != null) {
									rs.close();
									rs = null;
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								pstmt = con.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");
								pstmt.setInt(1,auditor);
								pstmt.execute();
								rs =pstmt.getResultSet();
								if( rs.next())
								{
									auditorname = rs.getString(1) ;
									rs.close();
									rs = null;
									pstmt.close();
									pstmt = null;

									qId = 0 ;
									String myQueue = auditorname.trim()+WfsStrings.getMessage(1);
									pstmt = con.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b "+WFSUtil.getTableLockHintStr(dbType)+" where a.QueueId =  b.QueueId  and QueueType = "+WFSUtil.TO_STRING("U",true,dbType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(dbType));
									pstmt.setInt(1,auditor);
									pstmt.execute();
									rs =pstmt.getResultSet();
									if(rs.next())
									{
										myQueue = rs.getString(1);
										qId = rs.getInt(2);
									}


									if(rs != null) {
										rs.close();
										rs = null;
									}
									if(pstmt != null) {
										pstmt.close();
										pstmt = null;
									}

									// send the workitem to the auditor
									if( con.getAutoCommit())
										con.setAutoCommit(false);

									// LastProcessedBy/ProcessedBy are set to the completing user
									// here. When the auditor later completes, those columns are
									// read back at 146-147 as the auditee.
									queryStr ="Update WFInstrumentTable set LastProcessedBy=?,ProcessedBy=? ,AssignmentType = ?,Q_QueueId=?, Q_UserId=? , AssignedUser=? , WorkItemState=? ,Statename=?, Queuename=?, Queuetype=?, Q_DivertedByUserId=?, LockStatus = ?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
									pstmt = con.prepareStatement(queryStr);
									pstmt.setInt(1,userID);
									WFSUtil.DB_SetString(2,username,pstmt,dbType);
									WFSUtil.DB_SetString(3,"A",pstmt,dbType);
									pstmt.setInt(4, qId);
									pstmt.setInt(5,auditor);
									WFSUtil.DB_SetString(6,auditorname,pstmt,dbType);
									pstmt.setInt(7,1);
									WFSUtil.DB_SetString(8,"NOTSTARTED",pstmt,dbType);
									WFSUtil.DB_SetString(9,myQueue,pstmt,dbType);
									WFSUtil.DB_SetString(10,"U",pstmt,dbType);
									pstmt.setInt(11,0);
									WFSUtil.DB_SetString(12,"N",pstmt,dbType);
									WFSUtil.DB_SetString(13,procInstID,pstmt,dbType);
									pstmt.setInt(14,wrkItemID);
									pstmt.setString(15,"N");
									pstmt.setString(16,"Y");
									parameters.add(Arrays.asList(userID, username, "A", qId, auditor, auditorname,1 , "NOTSTARTED", myQueue, "U", 0, "N", procInstID, wrkItemID, "N", "Y"));
									int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
									parameters.clear();
									pstmt.close();
									pstmt = null;

									if(res > 0 )	{
										done = true ;
										// Action 34 is what the auditor's completion path later
										// searches for at 711 to recover the auditee id and queue
										// name.
										WFSUtil.generateLog(engine,con, 34,procInstID,wrkItemID,procDefID,activityId ,actName,0,auditor, auditorname, auditee, auditeeQname, null, null, null, null);
									}
									else	{
										mainCode = 6;
										subCode = 810;
										if (!con.getAutoCommit()) {
											con.rollback();
											con.setAutoCommit(true);
										}
									}
								}
								else {
									if(rs != null) {
										rs.close();
										rs = null;
									}
									if(pstmt != null) {
										pstmt.close();
										pstmt = null;
									}
								}
							} // end of if  bitwise logic condition

							// advance the audit pattern
							b = b.shiftRight(1);
							// Keyed by userID, which equals auditee on this path, so it updates
							// the same row read at 500.
							pstmt = con.prepareStatement(" Update UserWorkAudittable Set WorkItemCount = ? where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? ");
							WFSUtil.DB_SetString(1,b.toString(36),pstmt,dbType);
							pstmt.setInt(2,activityId);
							pstmt.setInt(3,userID);
							pstmt.setInt(4,procDefID);
							pstmt.executeUpdate();

							pstmt.close();
							pstmt = null;
						} // end of fetching "next" condition
						else {
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						}
					} // end of the first user define condition

					// Auditor Stage Completed if conditon
					else if(!done && auditStatus == 'A' && assgnType == 'A' && processState == 2 && ( wkItemState != 1 || wkItemState != 5 || wkItemState != 6))
					{
						int res = 0;						
						// Without synchronous routing, the item is released (LockStatus N, lock
						// fields cleared) with RoutingStatus Y for later routing. With synchronous
						// routing, it is left locked and routed in-process at 916 inside this same
						// transaction.
						if(!bSynchronousRoutingFlag)
						{
							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set AssignmentType = ?, WorkItemState=? ,Statename=?, PreviousStage=? "+
									",LockStatus = ?,RoutingStatus=?, LockedByName=null,AssignedUser= null, LockedTime=null, Q_UserId=0,validtill = null, Q_DivertedByUserId=0, Q_QueueId=0,EntryDateTime = "+WFSUtil.getDate(dbType)+"  where ProcessInstanceID = ? and WorkItemID = ? and " +
									"LockStatus = ? and RoutingStatus = ?  ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setString(1,"Y");
							pstmt.setInt(2,6);
							pstmt.setString(3,"COMPLETED");
							pstmt.setString(4,actName);
							pstmt.setString(5,"N");
							pstmt.setString(6,"Y");
							WFSUtil.DB_SetString(7,procInstID,pstmt,dbType);
							pstmt.setInt(8,wrkItemID);
							pstmt.setString(9,"Y");
							pstmt.setString(10,"N");
							parameters.add(Arrays.asList("Y",6,"COMPLETED",actName,"N","Y",procInstID,wrkItemID));
							res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if(res <= 0 ) {
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()) {
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
						else{

							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set AssignmentType = ?, WorkItemState = ?, "+
									"Statename = ?,PreviousStage = ? ,RoutingStatus = ?,Q_QueueId=0,validtill = null" +
									",AssignedUser= null where ProcessInstanceID = ? and WorkItemID = ? and LockStatus = ? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setString(1,"Y");
							pstmt.setInt(2,6);
							pstmt.setString(3,"COMPLETED");
							pstmt.setString(4,actName);
							pstmt.setString(5,"Y");
							WFSUtil.DB_SetString(6,procInstID,pstmt,dbType);
							pstmt.setInt(7,wrkItemID);
							pstmt.setString(8,"Y");
							parameters.add(Arrays.asList("Y",6,"COMPLETED",actName,"Y",procInstID,wrkItemID,"Y"));
							res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
						}

						// In the synchronous branch res is not tested above, so a zero row count
						// is caught here at 706 instead.
						if( mainCode == 0)
						{
							if(res != 0)
							{
								doneFlag = true;
								done = true ;

								// Fetches only the newest log row with ActionID 34 for this
								// instance, activity and workitem. Its AssociatedFieldID and
								// AssociatedFieldName are taken as the auditee and its queue name;
								// with no row, the values from the workitem row are kept.
								pstmt = con.prepareStatement("Select * From "+"(Select "+WFSUtil.getFetchPrefixStr(dbType,1)+" " +
										"AssociatedFieldID, AssociatedFieldName from "+ tableName +" where ActionID = ? and ProcessInstanceId = ? " +
										"and ActivityId =  ? and WorkItemID = ? "+" ORDER BY ActionDateTime DESC) "+tableName+ WFSUtil.getFetchSuffixStr(dbType,1," Where "));
								pstmt.setInt(1,34);
								WFSUtil.DB_SetString(2,procInstID,pstmt,dbType);
								pstmt.setInt(3,activityId);
								pstmt.setInt(4,wrkItemID);
								pstmt.execute();
								rs = pstmt.getResultSet();
								if( rs.next()) {
									auditee = rs.getInt(1);
									auditeeQname = rs.getString(2);
								}
								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								// Runs before auditeename is refreshed at 756, so the queue lookup
								// uses the ProcessedBy name read from the workitem row.
								pstmt = con.prepareStatement("Select Queueid from QueueDeftable "+WFSUtil.getTableLockHintStr(dbType)+" where Queuename = ? ");
								WFSUtil.DB_SetString(1,auditeename,pstmt,dbType);
								pstmt.execute();
								rs =pstmt.getResultSet() ;
								if(rs.next())
								{
									qId = rs.getInt(1);
								}
								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								// fetch name of auditee as in the log for same

								pstmt = con.prepareStatement(" Select UserName from WFUserView where UserIndex = ? ");
								pstmt.setInt(1,auditee);
								pstmt.execute();
								rs = pstmt.getResultSet();
								if(rs.next())
									auditeename = rs.getString(1);

								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								// Process-type participants are logged as "System" with id 0. This
								// is done after the update, so ProcessedBy in WFInstrumentTable
								// keeps the real user.
								if(participant.gettype() == 'P') {
									username = "System";
									userID = 0 ;
								}
								// Delete if any escalation for the processInstance 
								WFSUtil.deleteEscalation(engine, con, procInstID, wrkItemID, procDefID, activityId);

								WFSUtil.generateLog(engine,con, 27,procInstID,wrkItemID,procDefID,activityId ,actName,qId,auditee, auditeename, 0, null, currentDate, entryDateTime, lockedTime, expectedWkDelay,calendarName);
								WFSUtil.generateLog(engine,con, 8,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, null, lockedTime, null, 1);
								WFSUtil.generateLog(engine,con, 33,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, null, null, null, null);
								completionTime = String.valueOf(wkduration);
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()) {
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
					} // end of else if loop for Auditor
					// Plain completion runs only when no audit, referral or auditor step has
					// already handled the item.
					if(!done && ( processState == 2 || processState > 6 ) && ( wkItemState != 1 || wkItemState != 5 || wkItemState != 6 )){
						// else normal completion of task execution  
						if(!bSynchronousRoutingFlag)
						{
							if( con.getAutoCommit() )
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set LastProcessedBy=?, ProcessedBy = ?,"+
									"AssignmentType=?, Q_UserId = ?, WorkItemState=?, Statename=?, " +
									"PreviousStage= ? ,Q_DivertedByUserId = 0, LockStatus = ?, RoutingStatus=?, " +
									"LockedByName=null, LockedTime=null,AssignedUser= null, Q_Queueid=0,validtill = null " +
									"where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setInt(1,userID);
							pstmt.setString(2,username);
							pstmt.setString(3,"Y");
							pstmt.setInt(4,0);
							pstmt.setInt(5,6);
							pstmt.setString(6,"COMPLETED");
							pstmt.setString(7,actName);
							pstmt.setString(8,"N");
							pstmt.setString(9,"Y");
							WFSUtil.DB_SetString(10,procInstID,pstmt,dbType);
							pstmt.setInt(11,wrkItemID);
							pstmt.setString(12,"N");
							pstmt.setString(13,"Y");
							parameters.add(Arrays.asList(userID, username, "Y", 0, 6, "COMPLETED", actName,"N", "Y", procInstID, wrkItemID,"N","Y"));
							int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if(res > 0 )	{
								done = true;
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit())	{
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
						else
						{
							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr ="Update WFInstrumentTable set LastProcessedBy = ?, ProcessedBy = ?, "+
									"AssignmentType = ?, Q_UserId = ?, WorkItemState = ?, Statename = ?, PreviousStage = ?,"+
									"RoutingStatus = ?, Q_Queueid=0,AssignedUser= null,validtill = null  Where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus=? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setInt(1,userID);
							pstmt.setString(2,username);
							pstmt.setString(3,"Y");
							pstmt.setInt(4,0);
							pstmt.setInt(5,6);
							pstmt.setString(6,"COMPLETED");
							pstmt.setString(7,actName);
							pstmt.setString(8,"Y");
							pstmt.setString(9,procInstID);
							pstmt.setInt(10,wrkItemID);
							pstmt.setString(11,"N");
							pstmt.setString(12,"Y");
							parameters.add(Arrays.asList(userID, username, "Y", 0, 6, "COMPLETED", actName, "Y", procInstID, wrkItemID,"N", "Y"));
							WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
						}

						// Also reached in synchronous mode, whose update count is not examined.
						if( mainCode == 0) {
							doneFlag = true;
							done = true ;

							if(participant.gettype() == 'P') {
								username = "System";
								userID = 0 ;
							}
							// Delete if any escalation for the processInstance 
							WFSUtil.deleteEscalation(engine, con, procInstID, wrkItemID, procDefID, activityId);
							WFSUtil.generateLog(engine,con, 27,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, entryDateTime, lockedTime, expectedWkDelay,calendarName);
							WFSUtil.generateLog(engine,con, 8,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, null, lockedTime, null, 1);
							completionTime = String.valueOf(wkduration);
						}
					} // end completion task execution of non Auditor user

				} // end of first if condition
				if (!done) {
					mainCode = 6;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			}
			else
			{
				if( rs != null) {
					rs.close();
					rs = null;
				}
				if ( pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				mainCode = 6;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

		} else	{
			mainCode = 11;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = WFSErrorMsg.getMessage(subCode);
			errType = "TEMPORARY";
		}

		// The response is built only on success. Routing runs only for a real completion
		// (doneFlag) in synchronous mode, and before the commit at 944.
		if (mainCode == 0) {
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("WMCompleteWorkItem"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");			
			if(doneFlag && bSynchronousRoutingFlag)
			{
				// retInfo is read by position. Indexes 0-7 are source activity, source block,
				// target activity, target block, target queue id, target queue type, target
				// instance and target workitem.
				String[] retInfo = WFRoutingUtil.routeWorkitem(con, procInstID,wrkItemID,procDefID,engine,bSynchronousRoutingFlag);
				if(activityId != -1 && retInfo != null)	
				{
					String srcActivityId = retInfo[0];
					String srcBlockId = retInfo[1];
					String targetActivityID = retInfo[2];
					String targetBlockId = retInfo[3];
					String targetQueueId = retInfo[4];
					String targetQueueType = retInfo[5];
					String targetProcessInstanceId = retInfo[6];
					String targetWorkitemId = retInfo[7];
					// Target details are returned only when the source is in a non-zero block and
					// the target is in that same block.
					if (!srcBlockId.equalsIgnoreCase("0") && (srcBlockId.equalsIgnoreCase(targetBlockId)) )
					{
						outputXML.append("<TargetActivityID>" + targetActivityID		+ "</TargetActivityID>");
						outputXML.append("<TargetQueueID>" + targetQueueId + "</TargetQueueID>");
						outputXML.append("<TargetQueueType>" + targetQueueType	+ "</TargetQueueType>");
						outputXML.append("<TargetProcessInstanceId>" + targetProcessInstanceId	+ "</TargetProcessInstanceId>");
						outputXML.append("<TargetWorkitemId>" + targetWorkitemId + "</TargetWorkitemId>");
					}
				}
			}
			outputXML.append(gen.writeValueOf("EntryDateTime",  entryDateTime));
			outputXML.append(gen.writeValueOf("CompletionTime",  completionTime));
			outputXML.append(gen.writeValueOf("ProcessInstanceId", procInstID));
			outputXML.append(gen.writeValueOf("WorkitemId",  String.valueOf(wrkItemID)));
			outputXML.append(gen.writeValueOf("ActivityName", actName));
			outputXML.append(gen.writeValueOf("ActivityId", String.valueOf(activityId)));
			outputXML.append(gen.closeOutputFile("WMCompleteWorkItem"));
			// The only commit. After it autocommit is true again, so the rollback in finally does
			// nothing.
			if (!con.getAutoCommit()) {
				con.commit();
				con.setAutoCommit(true);
			}
		}
		} catch(SQLException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// For vendor code 0, a description is set only for SQLState 08S01 (communication link
			// failure); otherwise descr stays null.
			if (e.getErrorCode()==0){
				if( e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()+ "(SQL State : "+e.getSQLState()+ ")";
				}
			}
			else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Any path that left autocommit off without reaching 944 has all its writes undone
			// here.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception rollbackException) {}
			try {
				if(rs != null)
				{
					rs.close();rs = null;
				}
			} catch(SQLException sqle) {}
			try {
				if(pstmt != null)
				{
					pstmt.close();pstmt = null;
				}
			} catch(SQLException sqle) {}
			// Returning from finally replaces the normal return, so every non-zero mainCode yields
			// the error XML.
			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option,engine,gen,mainCode,subCode,errType,subject,descr);
				return errorString;
			}
		}
		// outputXML is built only when mainCode is 0; every other case has already returned at
		// 1018.
		return outputXML.toString();
}
	        
}
