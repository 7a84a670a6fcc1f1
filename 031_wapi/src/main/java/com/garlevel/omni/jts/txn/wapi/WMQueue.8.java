package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Server transaction handler for queue administration; each call runs against the connection it is
 * given and reports failures as WFSException.
 */
public class WMQueue extends NGOServerInterface {

	// Changes the properties of a queue and its stream, user and group associations, and writes the audit entries
	private String WMChangeQueuePropertyEx(Connection connection, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String strOutputXml = null;
		StringBuffer OutputXml = null;

		Statement statement = null;
		ResultSet resultSet = null;

		int nMainCode = 0;
		int nSubErrCode = 0;
		int sessionId = 0;
		int queueID = 0;
		String queueName = "";
		String desc = "";
		String engineName = "";
		String userName = "";
		String subCode = null;
		String Message = null;
		String ErrorType = "TEMPORARY";
		char queueType = 0;
		char allowReassignment = 0;
		int filterOpt=0;
		String filterVal = "";
		int orderBy = 0;
		String sortOrder = "";
		int skip = 0;
		boolean isRight = false;
		int flg = 0;
		String userOps = "";
		String grpOps = "";
		String streamOps = "";
		StringBuffer strFailXml = new StringBuffer("");
		char updop = 0;
		int streamId = 0;
		int activityId = 0;
		String strProcDefId = "ProcessDefinitionID";
		boolean bNameChanged = false;
		boolean bQTypeChanged = false;
		int i2 = 0;
		int userId = 0;
		String streamName = "";
		String userIndex = "";
		int processId=0;
		String assignedTill = null;
		String newQFilterStr = " NULL ";
		Object objectGroup=null;
		StringBuffer log_MailIn=null;
		StringBuffer log_MailDe=null;
		StringBuffer changeInfo = null;
		int stream_inserted = 0;
		int removed_stream = 0;
		String originalQueueName = " ";

		try {
			XMLParser parserStream = new XMLParser();
			XMLParser parserUser = new XMLParser();
			XMLParser parserGroup = new XMLParser();
			sessionId = parser.getIntOf("SessionId", 0, false);

			queueID = parser.getIntOf("QueueID", 0, false);
			engineName = parser.getValueOf("EngineName", "", false);
			queueName = parser.getValueOf("QueueName", "", true).trim();
			desc = parser.getValueOf("Description", "", true);
			filterOpt = parser.getIntOf("FilterOption", 0, true);
			filterVal = parser.getValueOf("FilterValue", "", true);
			// Option 1 discards any FilterValue sent, so an empty string is written with it.
			if(filterOpt==1)	filterVal="";
			orderBy = parser.getIntOf("OrderBy", 0, true);
			sortOrder = parser.getValueOf("SortOrder", "A", true);
			int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));

			allowReassignment = parser.getCharOf("AllowReassignment", '\0', true);

			streamOps = parser.getValueOf("StreamOperation");
			userOps = parser.getValueOf("UserOperation");
			grpOps = parser.getValueOf("GroupOperation");

			WFParticipant p = WFSUtil.WFCheckSession(connection, sessionId);
			if (p != null && p.gettype() == 'U') {
				userId=p.getid();
				String participantName=p.getname();
				// All updates below run in one transaction. The finally block rolls back whenever
				// auto-commit is still off, so any exception before the commit undoes the queue
				// update, the associations and the admin logs written so far.
				if (connection.getAutoCommit() == true) {
					connection.setAutoCommit(false);
				}

				statement = connection.createStatement();

				resultSet = statement.executeQuery(" Select QueueName, QueueType, Comments, " +
						"AllowReassignment, FilterOption, FilterValue, OrderBy, SortOrder, QueueFilter " +
						"from QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueId = " + queueID + WFSUtil.getQueryLockHintStr(dbType));

				if (resultSet.next()) {
					originalQueueName = resultSet.getString("QueueName").trim();
					String originalQueueType = resultSet.getString("QueueType").trim();
					String originalDesc = resultSet.getString("Comments");
					String originalAllowReassignmentStr = resultSet.getString("AllowReassignment");
					String originalAllowReassignment = "N";
					if (!(resultSet.wasNull())) {
						originalAllowReassignment = originalAllowReassignmentStr;
					}
					int originalFilterOpt = resultSet.getInt("FilterOption");
					String originalFilterVal = resultSet.getString("FilterValue");
					int originalOrderBy = resultSet.getInt("OrderBy");
					String originalSortOrder = resultSet.getString("SortOrder");

					// A U queue gets skip = 1, which later bypasses all stream, user and group
					// operations; only its description can change.
					if (originalQueueType.startsWith("U")) {
						skip = 1;
					}
					String t = "010100";

					// checkRights is handed the request parser and may leave it holding other
					// input; the request text is saved here and restored after the check so
					// QueueType is read from the request.
					StringBuffer oldText = new StringBuffer(parser.toString());
					isRight=WFSUtil.checkRights(connection,'Q',originalQueueName,parser,gen,null,t);
					parser.setInputXML(oldText.toString());
					if (!isRight) {
						throw new WFSException(830 ,0,"TEMPORARY",WFSErrorMsg.getMessage(830),WFSErrorMsg.getMessage(0));
					} else {
						// When QueueType is not sent, the stored type is kept.
						queueType = parser.getCharOf("QueueType", originalQueueType.charAt(0), true);

						switch (originalQueueType.charAt(0)) {
						case 'I':
							if (queueType != 'I') {
								throw new WFSException (400,815,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(815));
							}
							break;
						case 'U':
							if (queueType != 'U') {
								throw new WFSException (400,819,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(819));
							}
							break;
						default:
							if (queueType == 'U') {
								throw new WFSException (400,819,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(819));
							}
							break;
						}
						bQTypeChanged = (queueType != originalQueueType.charAt(0));

						// An empty name or a change of case only does not count as a rename, so
						// the work item tables and the queue folder document are left untouched in
						// that case.
						bNameChanged = !queueName.equalsIgnoreCase(originalQueueName) && !queueName.equals("");

						// The update always sets QueueType and QueueFilter. QueueFilter stays NULL
						// unless the new type is N or n and a non-empty QueueFilter is sent, so
						// saving any other type clears it.
						if (queueType != 'U') {
							StringBuffer query = new StringBuffer(" Update QueueDefTable Set QueueType = ").append(
									WFSUtil.TO_STRING(queueType+"", true, dbType));
							if (!queueName.equals("")) {
								query.append(", QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType));
							}
							if (!desc.equals("")) {
								query.append(", Comments = ").append(
										WFSUtil.TO_STRING(desc, true, dbType));
							}
							if (allowReassignment != '\0') {
								query.append(", AllowReassignment = ").append(
										WFSUtil.TO_STRING(allowReassignment+"", true, dbType));
							}
							// FilterOption -1 clears both filter columns, 0 leaves them as they
							// are, and any other value is written only for queues that are not of
							// type I.
							if(filterOpt==-1){
								query.append(", FilterOption = null , FilterValue = null ");
							}else if (filterOpt != 0 && queueType != 'I') {
								query.append(", FilterOption = ").append(filterOpt).append(" , FilterValue = ").append(
										WFSUtil.TO_STRING(filterVal, true, dbType));
							}
							if (orderBy > 0) {
								query.append(", OrderBy = ").append(orderBy);
							}
							// SortOrder defaults to "A" when absent, so it is overwritten on every
							// call unless sent explicitly empty.
							if (!sortOrder.equals("")) {
								query.append(", SortOrder = ").append(WFSUtil.TO_STRING(sortOrder, true, dbType));
							}
							if (queueType == 'N' || queueType == 'n') {
								String queueFilter = parser.getValueOf("QueueFilter", "", true).trim();

								if (queueFilter.equals("")) {
									newQFilterStr = " NULL ";
								} else {
									newQFilterStr = WFSUtil.TO_STRING(queueFilter, true, dbType);
								}
							}
							query.append(", QueueFilter = ").append( newQFilterStr);
							query.append(" where QueueId = ").append(queueID);
							try {
								i2 = statement.executeUpdate(query.toString());

							} catch (SQLException ex) {
								throw new WFSException(400 , 812,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(812));
							}

							// Zero updated rows means the row read above no longer matches, and
							// the call fails with 400/810.
							if (i2 == 0) {
								throw new WFSException(400 ,810,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(810));
							}

							skip = 0;
						}

						else if (queueType == 'U') {
							skip = 1;
							if (!desc.equals("")) {
								if (statement.executeUpdate(" Update QueueDefTable Set Comments = " +
										WFSUtil.TO_STRING(desc, true, dbType) +
										" where QueueId = " + queueID) == 0) {
									throw new WFSException(400, 810,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(810));
								}
							}
						}

						// The change log always starts with the queue name as read from the table
						// before the update.
						changeInfo = new StringBuffer(100);
						changeInfo.append(new StringBuffer().append("<").append("originalQueueName").append(
								">").append(originalQueueName.trim()).append("</").append("originalQueueName").append(">").toString());
						log_MailIn=new StringBuffer(100);
						log_MailDe=new StringBuffer(100);
						if (skip == 0) {

							// With no stream operations, no FailedStreams element is written.
							if (!streamOps.equals("")) {
								strFailXml.append("<FailedStreams>\n");
								// From here the shared parser holds only the operation fragments,
								// so every request field the method needs is read near the top
								// before this point; a later parser.getValueOf on the request
								// would read the fragment instead.
								parser.setInputXML(streamOps);
								int noFields = parser.getNoOfFields("StreamInfo");
								log_MailIn.append(new StringBuffer().append("<").append("QueueName>").append(
										originalQueueName.trim()).append("</").append("QueueName>").toString());
								log_MailDe.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).append(
										"</").append("QueueName>").toString());
								if (noFields > 0) {
									parserStream.setInputXML(parser.getFirstValueOf("StreamInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserStream.setInputXML(parser.getNextValueOf("StreamInfo"));
										}
										flg = 0;
										streamName = parserStream.getValueOf("StreamName", "", true);
										// A missing or non-numeric Id, ProcessDefinitionID or
										// ActivityId throws NumberFormatException, which is
										// reported as 400/802 and rolls back the whole call.
										streamId = Integer.parseInt(parserStream.getValueOf("Id", "", false));
										updop = parserStream.getCharOf("Operation", '\0', true);

										processId = Integer.parseInt(parserStream.getValueOf(strProcDefId, "", false));
										activityId = Integer.parseInt(parserStream.getValueOf("ActivityId", "", false));

										switch (updop) {
										case ('I'):	{


											// A stream is accepted only if it exists in
											// StreamDefTable for the given process and activity
											// and its activity exists in ActivityTable; otherwise
											// the entry is reported as failed.
											resultSet=statement.executeQuery(" Select StreamName, activityName from StreamDefTable, " +
													"ActivityTable where StreamDefTable.StreamID = " + streamId +
													" and " + "StreamDefTable.ActivityId = " + activityId +
													" and " + "StreamDefTable.ProcessDefId = " + processId +
													" and " + "StreamDefTable.ProcessDefId = ActivityTable.ProcessDefId " +
													"and " + "StreamDefTable.ActivityId = ActivityTable.ActivityId ");

											// Display name: a stream named Default shows as the
											// activity name alone; any other shows as
											// activity.stream, e.g. "Approve.Urgent".
											if (resultSet.next()) {
												String streamNAme = resultSet.getString("StreamName");

												if (streamNAme.equalsIgnoreCase("Default")) {
													streamName = resultSet.getString("activityName");
												} else {
													streamName = (new StringBuffer()).append(resultSet.getString("activityName").trim()).append(".").append(streamNAme.trim()).toString();
												}
												if (resultSet != null) {
													resultSet.close();
												}

												resultSet = statement.executeQuery("Select processDefId from QueueStreamTable where StreamID = "+streamId+
														" and ActivityId = "+activityId+" and ProcessDefId = "+processId);

												// A stream already linked to some queue is reported
												// as failed rather than inserted twice.
												if (resultSet.next()) {
													if (resultSet != null) {
														resultSet.close();
													}
													flg = 1;
												} else {
													if (resultSet != null) {
														resultSet.close();
													}

													// only streams present in StreamDefTable are associated
													if (statement.executeUpdate(" Insert into QueueStreamTable Select ProcessDefId, ActivityId, StreamID , "+queueID+" from StreamDefTable where StreamID = " + streamId + " and "+"ActivityId  = " +activityId + " and "+ "ProcessDefId = "+processId) != 0) {

														// Existing work items of that process, activity and
														// stream are moved into this queue in all three work
														// tables, so the queue sees work items that already
														// exist as well as new ones.
														statement.executeUpdate(addActivityInQueue("WorkListTable",queueID,queueType+"",processId,activityId,streamId,dbType));

														statement.executeUpdate(addActivityInQueue("WorkInProcessTable",queueID,queueType+"",processId,activityId,streamId,dbType));

														statement.executeUpdate(addActivityInQueue("PendingWorkListTable",queueID,queueType+"",processId,activityId,streamId,dbType));
														
														// The post-increment opens the StreamList element
														// only on the first successful insert; the closing
														// tag is added after the loop only if the count is
														// above zero.
														if(stream_inserted++ ==0){
															log_MailIn.append("<StreamList>");
														}
														log_MailIn.append(new StringBuffer().append("<").append("ActivityId>").append(activityId).append(
																"</").append("ActivityId>").toString());
														log_MailIn.append(new StringBuffer().append("<").append("StreamId>").append(streamId).append(
																"</").append("StreamId>").toString());
														log_MailIn.append(new StringBuffer().append("<").append("StreamName>").append(streamName.trim()).
																append("</").append("StreamName>").toString());
													}
													else{
														flg=1;
													}

												}

											} else {
												flg = 1;
												if (resultSet != null) {
													resultSet.close();
												}
											}


											break;
										}

										case ('D'):
											// A delete counts as done only when exactly one
											// association row is removed; zero rows mark the entry
											// as failed.
											if (statement.executeUpdate(" DELETE from QueueStreamTable where StreamID = " +
													streamId + " and " + "ActivityId = " + activityId + " and " + " ProcessDefId = " +
													processId + " and "+"QueueID = "+queueID) == 1) {
												if(removed_stream++==0){
													log_MailDe.append("<StreamList>");
												}
												log_MailDe.append("<StreamInfo>");
												log_MailDe.append(new StringBuffer().append("<").append("ActivityId>").append(activityId).append("</").append("ActivityId>").toString());
												log_MailDe.append(new StringBuffer().append("<").append("StreamId>").append(streamId).append("</").append("StreamId>").toString());
												log_MailDe.append(new StringBuffer().append("<").append("StreamName>").append(streamName.trim()).
														append("</").append("StreamName>").toString());
												log_MailDe.append("</StreamInfo>");
											} else {
												flg = 1;
											}
										}

										if (flg !=0){
											strFailXml.append("<StreamInfo>\n");
											strFailXml.append(gen.writeValueOf("ID", String.valueOf(streamId)));

											strFailXml.append(gen.writeValueOf(strProcDefId,String.valueOf(processId)));

											strFailXml.append(gen.writeValueOf("ActivityId",String.valueOf(activityId)));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</StreamInfo>\n");
										}
									}
								}
								strFailXml.append("</FailedStreams>\n");

								if(stream_inserted>0){
									log_MailIn.append("</StreamList>");
									// processId holds the value from the last StreamInfo entry
									// read, whichever process the logged streams belong to.
									WFSUtil.genAdminLog(engineName, connection, 62, processId, queueID, originalQueueName.trim(), p.getid(), participantName,
											0, log_MailIn.toString(), null, null);
								}
								if(removed_stream>0){
									log_MailDe.append(new StringBuffer().append("<").append("StreamCount>").append(removed_stream).append(
											"</").append("StreamCount>").toString());
									log_MailDe.append("</StreamList>");

									WFSUtil.genAdminLog(engineName, connection, 63, processId, queueID, originalQueueName.trim(), p.getid(), participantName,
											0, log_MailDe.toString(), null, null);
								}
							}

							// Users and groups share these buffers, so their inserts are written
							// as one admin log entry after both loops, and their removals as
							// another.
							int users_grps_inserted = 0;
							int users_grps_removed = 0;
							StringBuffer log_Mail=new StringBuffer("");
							log_MailIn=new StringBuffer(100);
							log_MailDe=new StringBuffer(100);
							log_MailIn.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());

							log_MailDe.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());

							log_Mail.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());
							boolean indicator = false;
							// assignedTill is reset only per user entry and is left alone by the
							// group loop, so the insert log below receives the value of the last
							// user entry.
							assignedTill=null;
							if (!userOps.equals("")) {
								strFailXml.append("<FailedUsers>\n");
								parser.setInputXML(userOps);
								int noFields = parser.getNoOfFields("UserInfo");
								if (noFields > 0) {
									parserUser.setInputXML(parser.getFirstValueOf("UserInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserUser.setInputXML(parser.getNextValueOf("UserInfo"));
										}
										flg = 0;
										indicator = false;
										userName = parserUser.getValueOf("UserName", "", true);
										userIndex = parserUser.getValueOf("Id", "", false);
										// An empty Operation makes charAt throw; the generic
										// handler reports it as 804 and the whole call is rolled
										// back.
										updop = parserUser.getValueOf("Operation", "", false).charAt(0);
										// A non-empty AssignedTilldate is turned into a database
										// date literal; null means a permanent assignment and is
										// logged as AssignmentType "P".
										assignedTill = parserUser.getValueOf("AssignedTilldate", "", true);
										if(!assignedTill.equals("")){
											assignedTill =  WFSUtil.TO_DATE(assignedTill, true, dbType);
										} else {
											assignedTill = null;
										}
										// The count tells an absent QueryFilter tag, meaning leave
										// the filter as it is, from an empty one, meaning set it
										// to NULL.
										int filterInd = parserUser.getNoOfFields("QueryFilter");
										String filterValue = parserUser.getValueOf("QueryFilter", "", true);
										// the id goes into the SQL only as a number
										switch (updop) {
										case ('I'):	
											resultSet = statement.executeQuery(
													"Select UserName from WFUserView where UserIndex = " + Integer.parseInt(userIndex));
											if (resultSet.next()) {
												userName = resultSet.getString("UserName");
												resultSet.close();

												resultSet = statement.executeQuery("Select AssignedTillDateTime from QueueUserTable where associationtype = 0 and Userid = " + Integer.parseInt(userIndex) + " and QueueID =  " + queueID);
												// An existing permanent association, one with a NULL
												// AssignedTillDateTime, is reported as failed; a
												// dated one gets its date and, if the tag was sent,
												// its filter updated.
												if (resultSet.next()) {
													resultSet.getString("AssignedTillDateTime");
													if (resultSet.wasNull()) {
														resultSet.close();
														flg = 1;
													} else {
														if (resultSet != null) {
															resultSet.close();
														}
														statement.execute("Update QueueUserTable Set " +
																"AssignedTillDateTime = " + (assignedTill == null? "null " : assignedTill) +
																(filterInd > 0 ? (filterValue.equals("")? ", QueryFilter =  NULL": " ,QueryFilter = "+ WFSUtil.TO_STRING(filterValue, true, dbType)): "") +
																" where associationtype=0 and QueueID =  " + queueID +
																" and UserID = " + Integer.parseInt(userIndex));

													}
												} else {
													if (resultSet != null) {
														resultSet.close();
													}
													// Column order is queue, user, association type 0,
													// date, filter; a null assignedTill concatenates as
													// the text null, which the SQL reads as NULL.
													statement.execute(" Insert into QueueUserTable  Values ( " + queueID + " , " + Integer.parseInt(userIndex) +
															" , 0, " + assignedTill+ (filterValue.equals("")? ",NULL": ","+WFSUtil.TO_STRING(filterValue, true, dbType)) + " ) ");

												}
											}
											else {

												if (resultSet != null) {
													resultSet.close();
												}

												flg = 1;
											}

											if (flg == 0) {
												if (users_grps_inserted++ == 0) {
													log_MailIn.append("<" + "UserList" + ">");
												}

												log_MailIn.append("<UserInfo>");
												log_MailIn.append(gen.writeValueOf("UserName", userName.trim()));
												log_MailIn.append(gen.writeValueOf("UserId", userIndex));

												log_MailIn.append(gen.writeValueOf("AssignmentType",
														assignedTill == null ? "P" : assignedTill));
												log_MailIn.append("</UserInfo>");
												if(filterInd > 0 ){
													indicator = true;
												}
											}

											break;

										case ('D'):	

											if (statement.executeUpdate(
													" DELETE from QueueUserTable where associationtype=0 and UserID = " + Integer.parseInt(userIndex) +
													" and QueueID = " + queueID) == 1) {
												if(users_grps_removed++==0) {
													log_MailDe.append("<UserList>");
												}

												log_MailDe.append("<UserInfo>");
												log_MailDe.append(new StringBuffer().append("<UserName>").append(userName.trim()).append("</UserName>").toString());
												log_MailDe.append(new StringBuffer().append("<UserId>").append(userIndex).append("</UserId>").toString());
												log_MailDe.append("</UserInfo>");
											} else {
												flg = 1;
											}
											break;
										// Only the query filter changes here, and only when the
										// tag was sent; zero matched rows are not reported as a
										// failure.
										case ('U'):{
											// only the query filter of the association is changed
											if (filterInd > 0){

												int uRc = statement.executeUpdate("Update QueueUserTable Set QueryFilter = " + (filterValue.equals("")? " NULL": WFSUtil.TO_STRING(filterValue, true, dbType))+
														" where associationtype=0 and QueueID =  "+ queueID + " and UserID = " + Integer.parseInt(userIndex) );

												if (uRc > 0) {
													indicator = true;
												}
											}
											break;}
										}

										if(flg!=0){
											strFailXml.append("<UserInfo>\n");
											strFailXml.append(gen.writeValueOf("ID", userIndex));
											// The user name is left out of the failure entry when
											// none was sent or resolved.
											strFailXml.append((userName.trim().equals("")) ? "" :  gen.writeValueOf("Username", userName));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</UserInfo>\n");
										}

										if(indicator ){
												log_Mail.append("<UserInfo>");
												log_Mail.append(gen.writeValueOf("UserId", userIndex));
												log_Mail.append(gen.writeValueOf("UserName", userName.trim()));
												log_Mail.append( new StringBuffer().append("<QueryFilter>").append(filterValue).append("</QueryFilter>").toString());
												log_Mail.append("</UserInfo>");
										}
									}
								}
								if(users_grps_inserted>0){
									log_MailIn.append("</UserList>");
								}

								if(users_grps_removed>0){
									log_MailDe.append(new StringBuffer().append("<UserCount>").append(users_grps_removed).append("</UserCount>").toString());
									log_MailDe.append("</UserList>");
								}
								strFailXml.append("</FailedUsers>\n");
							}

							int groups_inserted = 0;
							int groups_removed = 0;
							if (!grpOps.equals("")) {
								strFailXml.append("<FailedGroups>\n");
								parser.setInputXML(grpOps);
								int noFields = parser.getNoOfFields("GroupInfo");
								if (noFields > 0) {
									parserGroup.setInputXML(parser.getFirstValueOf("GroupInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserGroup.setInputXML(parser.getNextValueOf("GroupInfo"));
										}
										flg = 0;
										indicator = false;
										userName = parserGroup.getValueOf("GroupName", "", true);
										userIndex = parserGroup.getValueOf("Id", 0, 0);

										updop = parserGroup.getValueOf("Operation", "", false).charAt(0);
										int filterInd = parserGroup.getNoOfFields("QueryFilter");
										String filterValue = parserGroup.getValueOf("QueryFilter", "", true);
										switch (updop) {
										case ('I'):	
											objectGroup = statement.executeQuery(" Select GroupIndex, groupName from WFGroupView where" +
													" groupIndex= " + Integer.parseInt(userIndex));
											if (((ResultSet) objectGroup).next()) {
												userName = ((ResultSet) objectGroup).getString(2);
												((ResultSet) objectGroup).close();
											}else {
												((ResultSet) objectGroup).close();
												flg = 1;
												// This break leaves the switch, so an unknown group
												// is reported as failed and nothing is inserted.
												break;
											}
											resultSet = statement.executeQuery(
													" Select\tUserid from QueueUserTable " +
															"where associationtype=1 and Userid = " + Integer.parseInt(userIndex) +
															" and QueueID =  " + queueID);

											// A group that is already associated with the queue is
											// reported as failed instead of being inserted again.
											if (!resultSet.next()) {

												statement.execute(" Insert into QueueUserTable  Values ( " + queueID + " , " + Integer.parseInt(userIndex) + " , 1, null "+ (filterValue.equals("")? ",NULL": ","+WFSUtil.TO_STRING(filterValue, true, dbType)) + " ) ");
												if (groups_inserted++ == 0) {
													log_MailIn.append(new StringBuffer().append("<").append("GroupList").append(">").toString());
												}
												log_MailIn.append(gen.writeValueOf("GroupName", userName.trim()));
												log_MailIn.append(gen.writeValueOf("GroupId", userIndex));
												if(filterInd > 0){
													indicator = true;
												}
											} else {
												flg = 1;
											}
											break;
										case ('D'):	
											if ( statement.executeUpdate(" DELETE from QueueUserTable where associationtype=1 and UserID = " +
													Integer.parseInt(userIndex) + " and QueueID = " + queueID) == 1) {
												if (groups_removed++ == 0) {
													log_MailDe.append(new StringBuffer().append("<").append("GroupList").append(">").toString());
												}

												log_MailDe.append((new StringBuffer()).append("<GroupName>").append(userName.trim()).
														append("</GroupName>").toString());
												log_MailDe.append(new StringBuffer().append("<GroupId>").append(userIndex).append("</GroupId>").toString());
											} else {
												flg = 1;
											}
											break;
										case ('U'):	
											if ( filterInd > 0){
												int uRc = statement.executeUpdate("Update QueueUserTable Set QueryFilter = " + WFSUtil.TO_STRING(filterValue, true, dbType)+
														" where associationtype=1 and QueueID =  "+ queueID + " and UserID = " + Integer.parseInt(userIndex) );

												if (uRc > 0) {
													indicator = true;
												}
											}
											break;
										}

										if(flg!=0){
											strFailXml.append("<GroupInfo>");
											strFailXml.append(gen.writeValueOf("ID", userIndex));
											strFailXml.append(gen.writeValueOf("GroupName", userName));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</GroupInfo>");
										}

										if(indicator ){
												log_Mail.append("<GroupInfo>");
												log_Mail.append(gen.writeValueOf("GroupId", userIndex));
												log_Mail.append(gen.writeValueOf("GroupName", userName.trim()));
												log_Mail.append( new StringBuffer().append("<QueryFilter>").append(filterValue).append("</QueryFilter>").toString());
												log_Mail.append("</GroupInfo>");
										}
									}
								}
								if(groups_inserted>0){
									log_MailIn.append(new StringBuffer().append("</").append("GroupList>").toString());
								}
								if(groups_removed>0){
									log_MailDe.append(new StringBuffer().append("<").append("GroupCount>").append(groups_removed).append("</").append("GroupCount>").toString());
									log_MailDe.append(new StringBuffer().append("</").append("GroupList>").toString());
								}
								strFailXml.append("</FailedGroups>\n");
							}

							if(users_grps_inserted>0 || groups_inserted>0){
								WFSUtil.genAdminLog(engineName, connection, 60, 0, queueID, originalQueueName.trim(), p.getid(), participantName, 0, log_MailIn.toString(), null, assignedTill);
							}
							if(users_grps_removed>0 || groups_removed>0){
								WFSUtil.genAdminLog(engineName, connection, 61, 0, queueID, originalQueueName.trim(), p.getid(), participantName, 0, log_MailDe.toString(), null, null);
							}

							if(!log_Mail.toString().equals("")){
								WFSUtil.genAdminLog(engineName, connection, 77, 0, queueID, originalQueueName.trim(), p.getid(), participantName, 0, log_Mail.toString(), null, null);
							}
						}


						// SET clause example for queue 5: name only gives "Set QueueName = 'X'
						// WHERE Q_Queueid=5"; type only gives "Set  QueueType = 'F'"; both give
						// "Set QueueName = 'X',  QueueType = 'F'".
						if ((bNameChanged) || bQTypeChanged) {
							if (bNameChanged) {
								// The document in the queue folder taken from the cabinet cache
								// that carries the old queue name is renamed to match the new
								// name.
								statement.addBatch(new StringBuffer().append("UPDATE pdbdocument Set name = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).append(
								" WHERE documentindex = (Select A.DocumentIndex From PDBDocumentContent A ").append(WFSUtil.getTableLockHintStr(dbType)).append(
										", PDBDocument B ").append(WFSUtil.getTableLockHintStr(dbType)).append(" WHERE A.DocumentIndex = B.DocumentIndex ").append(
										" AND  A.parentFolderIndex = ").append(((String)(CachedObjectCollection.getReference().getCacheObject(connection, engineName, 0, "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "QueueFolder").getData()))).append(
												" And B.Name = ").append(WFSUtil.TO_STRING(originalQueueName, true, dbType)).append(" )").toString());
							}

							statement.addBatch(new StringBuffer().
											append("Update Worklisttable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());


							statement.addBatch(new StringBuffer().
											append("Update WorkInProcesstable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());

							statement.addBatch(new StringBuffer().
											append("Update PendingWorkListTable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());

							// When the type changes to F or N, work list items return to
							// AssignmentType S with no assigned user; when it changes to S, items
							// that already have a user in the work list and work-in-process tables
							// move to that user's U queue with Q_QueueID 0.
							if (bQTypeChanged) {

								switch (queueType) {
								case 'F':
								case 'N':
									statement.addBatch(new StringBuffer().
											append("Update WorkListTable Set AssignmentType = ").append(WFSUtil.TO_STRING("S", true, dbType)).
											append(" , AssignedUser = null").append(", Q_UserID = null where Q_Queueid = ").append(queueID).toString());
									break;
								case 'S':
									statement.addBatch(new StringBuffer().
											append("Update WorkListTable set AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", QueueType = ").
											append(WFSUtil.TO_STRING("U", true, dbType)).append(", QueueName = AssignedUser ").append(WFSUtil.concat(dbType)).append("''").
											append(WfsStrings.getMessage(1)).append("', Q_QueueID = 0 WHERE Q_Queueid = ").append(queueID).
											append(" AND (q_userid != 0 AND q_userid IS NOT NULL) ").toString());

									statement.addBatch(new StringBuffer().
											append("Update WorkInProcessTable set AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", QueueType = ").
											append(WFSUtil.TO_STRING("U", true, dbType)).append(", QueueName = AssignedUser ").append(WFSUtil.concat(dbType)).append("''").
											append(WfsStrings.getMessage(1)).append("', Q_QueueID = 0 WHERE Q_Queueid = ").append(queueID).
											append(" AND (q_userid != 0 AND q_userid IS NOT NULL) ").toString());
									break;
								default:
									break;

								}
							}

							// The batch runs inside the transaction and before populateUserQueue,
							// so that call sees the renamed and retyped work items.
							statement.executeBatch();
						}

						// This runs on every successful change of an existing queue, including a
						// description-only change of a U queue.
						populateUserQueue(connection, queueID, dbType);

						if (bNameChanged) {
							changeInfo.append("<queueName>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalQueueName.trim()).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(queueName.trim()).append("</").append(
									"new>").toString()));
							changeInfo.append("</queueName>");

						}
						if (bQTypeChanged) {

							changeInfo.append("<queueType>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalQueueType).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(queueType).append("</").append(
									"new>").toString()));
							changeInfo.append("</queueType>");
						}
						// Description and filter value compare case-insensitively, and an empty
						// new value counts as unchanged.
						if(!(desc.equalsIgnoreCase(originalDesc)) && !desc.equals("")){
							changeInfo.append("<comments>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalDesc).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(desc).append("</").append(
									"new>").toString()));
							changeInfo.append("</comments>");

						}

						// A NULL stored AllowReassignment was read as "N", so sending N against a
						// NULL column logs no change.
						if(allowReassignment != '\0' && allowReassignment != originalAllowReassignment.charAt(0)){
							changeInfo.append("<allowReassingment>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalAllowReassignment).
									append("</").append("old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(allowReassignment).append("</").append(
									"new>").toString()));

							changeInfo.append("</allowReassingment>");
						}

						if((filterOpt != 0 && filterOpt != originalFilterOpt ) || (!(filterVal.equalsIgnoreCase(originalFilterVal) ) && !filterVal.equals(""))){


							changeInfo.append("<filter>");



							if(filterOpt != 0 && filterOpt != originalFilterOpt ){

								changeInfo.append("<filterOption>");
								changeInfo.append((new StringBuffer().append("<").append("old>").append(originalFilterOpt).append("</").append(
										"old>").toString()));
								changeInfo.append((new StringBuffer().append("<").append("new>").append(filterOpt).append("</").append(
										"new>").toString()));

								changeInfo.append("</filterOption>");

							}

							if(!(filterVal.equalsIgnoreCase(originalFilterVal) ) && !filterVal.equals("")){

								changeInfo.append("<filterValue>");
								changeInfo.append((new StringBuffer().append("<").append("old>").append(originalFilterVal).append("</").append(
										"old>").toString()));
								changeInfo.append((new StringBuffer().append("<").append("new>").append(filterVal).append("</").append(
										"new>").toString()));

								changeInfo.append("</filterValue>");
							}
							changeInfo.append("</filter>");
						}

						if((orderBy != 0 && orderBy !=originalOrderBy)){
							changeInfo.append("<orderBy>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalOrderBy).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(orderBy).append("</").append(
									"new>").toString()));
							changeInfo.append("</orderBy>");

						}
						// The comparison is case-sensitive and uses the default "A" when SortOrder
						// was not sent, so a stored "D" is logged as changed to "A" even if the
						// caller never mentioned it.
						if(originalSortOrder != null && !sortOrder.equals(originalSortOrder) ){
							changeInfo.append("<SortOrder>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalSortOrder).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(sortOrder).append("</").append(
									"new>").toString()));
							changeInfo.append("</SortOrder>");

						}

						// Turning auto-commit back on after the commit is what stops the finally
						// block from rolling the work back.
						if (connection.getAutoCommit() != true) {
							connection.commit();
							connection.setAutoCommit(true);
						}

						// This log entry is written after the commit, with auto-commit on, so it
						// is not part of the transaction; if it throws, the queue changes stay
						// committed and the call still reports an error.
						WFSUtil.genAdminLog(engineName, connection, 51, 0, queueID, originalQueueName.trim(), userId, participantName, 0, changeInfo.toString(), null, null);
					}
				} else {
					throw new WFSException(400, 810,"TEMPORARY",WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
				}
			} else {
				// An invalid session or a participant that is not a user returns no output; the
				// finally block throws code 11.
				nMainCode = 11;
				nSubErrCode = 0;
				Message = WFSErrorMsg.getMessage(nMainCode);
				subCode = WFSErrorMsg.getMessage(nSubErrCode);
				ErrorType = "TEMPORARY";
			}

		} catch (SQLException se) {
			WFSUtil.printErr("", se);
			nMainCode = 15;
			nSubErrCode = 801;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "FATAL";
			// Only errors with vendor code 0 get a sub-message; SQLState class 08 marks a
			// connection exception and gets the state text appended.
			if (se.getErrorCode() == 0) {
				if (se.getSQLState().equalsIgnoreCase("08S01")) {
					subCode = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(
									")").toString();
				} else {
					subCode = se.getMessage();
				}
			}
		} catch (NumberFormatException se) {
			WFSUtil.printErr("", se);
			nMainCode = 400;
			nSubErrCode = 802;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = se.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr("", ne);
			nMainCode = 400;
			nSubErrCode = 803;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = ne.toString();
		} catch (WFSException e) {
			WFSUtil.printErr("", e);
			nMainCode = e.getMainErrorCode();
			nSubErrCode = e.getSubErrorCode();
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = WFSErrorMsg.getMessage(nSubErrCode);
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubErrCode = e.getErrorCode();
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubErrCode = 804;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = e.toString();
		} catch (Error err) {
			WFSUtil.printErr("", err);
			nMainCode = 400;
			nSubErrCode = 804;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subCode = err.toString();
		} finally {
			try {
				if (connection.getAutoCommit() != true) {
					connection.rollback();
					connection.setAutoCommit(true);
				}

				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception rbe) {
			}
			// Every error path ends here by throwing, so the output below is built only on success
			// and always reports MainCode 0.
			if (nMainCode != 0) {
				throw  new WFSException (nMainCode,nSubErrCode,ErrorType,Message,subCode);
			}
		}

		// start the output
		OutputXml = new StringBuffer(500);
		OutputXml.append(gen.createOutputFile("WMChangeQueuePropertyEx"));
		OutputXml.append((new StringBuffer().append("<").append("Exception>").append("\n").append("<").append(
				"MainCode>").append(nMainCode).append("</").append("MainCode>").append("\n").append("</").append(
		"Exception>").append("\n").toString()));
		// Per-entry failures only mark the entry as failed in FailedStreams, FailedUsers or
		// FailedGroups; they neither stop the loop nor roll back the other entries.
		OutputXml.append(strFailXml);
		OutputXml.append(gen.closeOutputFile("WMChangeQueuePropertyEx"));
		strOutputXml = OutputXml.toString();

		return strOutputXml;
	}
	
/**
 * Builds the update that moves one stream's work items into the queue, e.g. for table
 * WorkListTable, queue 5, process 2, activity 7, stream 1: "Update WorkListTable set Q_QueueID =
 * 5, QueueType = 'F' where processdefid = 2 and ActivityId = 7 and NOT (q_queueid=0 and q_userid
 * != 0) and q_streamid= 1". Items held in a user's own queue, with queue id 0 and a user set, are
 * skipped.
 */
private String addActivityInQueue(String worktableName, int queueID,String queueType, int processDefId, 
		int activityid, int streamid, int dbType) {
	return new StringBuffer().append("Update ").append(worktableName).append(
	" set Q_QueueID = ").append(queueID).append(
	", QueueType = ").append(WFSUtil.TO_STRING(queueType + "", true, dbType)).append(
	" where processdefid = ").append(processDefId).append(
	" and ActivityId = ").append(activityid).append(
	" and NOT (q_queueid=0 and q_userid != 0) and q_streamid= ").append(streamid).toString();
}
}
