/*
 * Handles internal workflow-server requests. execute reads Option from the request XML and passes
 * the connection, parser and generator to one handler, which answers with an XML string built by
 * the generator. The handlers balance work items across queue users, expire overdue items, run SQL
 * statements, lock and process queued messages, stamp the cache's modified time, run upgrade
 * scripts, and encode or decode data for administrators. Each handler keeps its error state in
 * locals and throws a WFSException if mainCode is still non-zero when it finishes; several turn a
 * 'nothing to do' mainCode 18 into a normal reply that carries the CSSession of the CS named in
 * the request. The dbType looked up per engine picks the SQL dialect, the procedure signatures and
 * the commit handling.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import weblogic.jdbc.vendor.oracle.OracleThinClob;

/**
 * The class has no fields. Every handler keeps its statements, result sets and error state
 * (mainCode, subCode, subject, descr, errType) in locals, so calls share only the Connection they
 * are given and whatever the database and WFSUtil hold.
 */
public class WFInternal extends NGOServerInterface {

	/**
	 * Selects the handler by an exact, case-sensitive match on Option, which defaults to an empty
	 * string, and hands every handler the same connection, parser and generator. An unknown option
	 * is not thrown: it comes back as a TEMPORARY error XML with code 105. Exceptions thrown by a
	 * handler pass through unchanged.
	 */
	public String execute(Connection con, XMLParser xmlObj, XMLGenerator xmlGenObj) throws JTSException, WFSException {
		String strOutputXml = null;

		String wfsOption = xmlObj.getValueOf("Option", "", false);

		if (wfsOption.equals("WFLoadBalance"))
			strOutputXml = loadBalance(con, xmlObj, xmlGenObj);

		else if (wfsOption.equals("WFCheckExpiry"))
			strOutputXml = checkExpiry(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("Execute"))
			strOutputXml = Execute(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFGetNextMessage"))
			strOutputXml = WFGetNextMessage(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFProcessMessage"))
			strOutputXml = WFProcessMessage(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFEncryptData"))
			strOutputXml = WFEncryptData(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFDecryptData"))
			strOutputXml = WFDecryptData(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFUpdateCache"))
			strOutputXml = WFUpdateCache(con, xmlObj, xmlGenObj);
		else if (wfsOption.equals("WFCompileScript"))
			strOutputXml = WFCompileScript(con, xmlObj, xmlGenObj);
		else
			strOutputXml = xmlGenObj.writeError("WFInternal", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);

		return strOutputXml;
	}

	/**
	 * Rebalances the assignable work items of queues (assignmentType null, S or N) so each user's
	 * share ends near the average. With a QueueID only that queue is handled, otherwise every
	 * queue of type D or S. For each queue it gathers the users with a session, counts their items
	 * plus unassigned ones, works out per-user deltas in plus[], and moves items from surplus
	 * entries to deficit entries with batched UPDATEs, each logged to CurrentRouteLogTable. The
	 * reply holds a queue id, the CS session and the total rows updated.
	 */
	public String loadBalance(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		Statement stmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String val = null;
		String descr = null;
		String errType = "TEMPORARY";
		// qIds, qNames and qTypes are parallel lists indexed by counter. When a QueueID is given,
		// qIds holds that single id and the other two lists are filled inside the loop from
		// QueueDefTable.
		ArrayList qIds = new ArrayList();
		ArrayList qNames = new ArrayList();
		ArrayList qTypes = new ArrayList();
		int resTemp = 0;
		try {
			String engine = in.getValueOf("EngineName");
			int cssession = 0;
			int results = 0;
			int dbType = ServerProperty.getReference().getDBType(engine);
			/* sessionID of the queue server */
			int sessionID = in.getIntOf("SessionID", 0, false);
			boolean queueIdProvided = false;
			// A QueueID of 0, which is also the default, means no queue was named, so every queue
			// of type D or S is balanced.
			int qId = in.getIntOf("QueueID", 0, true);
			String qType = null;
			int cnt_queue = 0;
			int counter = 0;
			queueIdProvided = (qId == 0 ? false : true);
			String csName = in.getValueOf("CSName");

			String usrloadQuery = "";
			ArrayList filterWIList = null;
			ArrayList filterPIList = null;

			stmt = con.createStatement();
			// Only a participant of type 'P' may balance. Any other session gets mainCode 11, the
			// queue work is skipped, and the finally block throws.
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			if (ps == null || ps.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				if (queueIdProvided) {
					qIds.add(new Integer(qId));
					cnt_queue = 1;
				} else {
					// Collects every D or S queue, and cnt_queue counts them. Names and types are
					// trimmed, so a null name or type ends the run with a NullPointerException,
					// which is mapped to 400/803.
					rs = stmt
							.executeQuery("Select queueId, queueName, queueType from QueueDefTable where QueueType in ( "
									+ WFSUtil.TO_STRING("D", true, dbType) + " , "
									+ WFSUtil.TO_STRING("S", true, dbType) + " )");
					counter = 0;
					while (rs != null && rs.next()) {
						cnt_queue = cnt_queue + 1;
						qIds.add(new Integer(rs.getInt(1)));
						qNames.add(rs.getString(2).trim());
						qTypes.add(rs.getString(3).trim());
					}
					if (rs != null)
						rs.close();
				}
				for (counter = 0; counter < cnt_queue; counter++) {
					if (queueIdProvided) {
						// With an explicit QueueID, the queue's name and type are looked up here.
						// If the id is not a D or S queue, mainCode 18 with subCode 810 skips all
						// balancing; that result later becomes an error body that still carries
						// CSSession, and it is not thrown.
						rs = stmt.executeQuery("Select QueueName, queueType from QueueDefTable where "
								+ "(QueueType in ( " + WFSUtil.TO_STRING("D", true, dbType) + " , "
								+ WFSUtil.TO_STRING("S", true, dbType) + " ) ) and QueueID = " + qId);
						if (rs != null && rs.next()) {
							qNames.add(rs.getString(1).trim());
							qTypes.add(rs.getString(2).trim());
							rs.close();
						} else {
							mainCode = 18;
							subCode = 810;
						}
					}
					if (mainCode == 0) {
						val = (String) qNames.get(counter);
						qType = (String) qTypes.get(counter);
						qId = ((Integer) qIds.get(counter)).intValue();
						ArrayList userList = new ArrayList();
						String userFilterString = "";
						int userId = 0;
						int cnt = 0;
						// Select Users added in this queue
						if (dbType != 2 && dbType != 4) {
							rs = stmt
									.executeQuery(" Select distinct(userqueuetable.userID) from UserQueueTable "
											+ "inner join wfsessionview  on wfsessionview.userId = userqueuetable.userId "
											+ " and QueueId = " + qId + " and participanttype = 'u' "
											+ "order by userqueuetable.userId ");
						} else {
							rs = stmt
									.executeQuery(" Select distinct(userqueuetable.userID) from UserQueueTable, wfsessionview "
											+ " where wfsessionview.userId = userqueuetable.userId  and QueueId = "
											+ qId + " and participanttype = 'U' order by userqueuetable.userId ");
						}
						// Each id is swapped for whatever WFSUtil.getDivert returns for it before
						// use, so balancing targets that id. userFilterString grows into a comma
						// list such as '5, 7, 9' for the IN clause of the count query.
						while (rs != null && rs.next()) {
							userId = rs.getInt(1);
							userId = WFSUtil.getDivert(con, userId, dbType);
							if (cnt > 0) {
								userFilterString = userFilterString + ", ";
							}
							userFilterString = userFilterString + userId;

							userList.add(new Integer(userId));
							cnt++;
						}
						int totalusers = userList.size();
						// A queue with no such users is skipped entirely.
						if (totalusers > 0) {
							ArrayList loadList = new ArrayList();
							ArrayList finalList = new ArrayList();
							int[] entry = null;
							int userId1 = 0;
							int userLoad = 0;
							int totalCount = 0;
							String strQ = "";
							// Select the count of workitems attached to
							// every user (all users added in this queue)
							strQ = " Select q_userId, count(workItemId) from worklisttable "
									+ " where ( q_userId in ( "
									+ userFilterString
									+ " ) "
									+ " or q_userid is null or q_userId = 0) "
									+ "and q_queueId = " + qId
									+ " and ( assignmentType is null or assignmentType = "
									+ WFSUtil.TO_STRING("S", true, dbType) + " or assignmentType = "
									+ WFSUtil.TO_STRING("N", true, dbType) + " )"
									+ " group by q_userId order by q_userId";
							// One row per q_userId. A null or 0 q_userId marks unassigned items
							// and is stored as -999. totalCount sums every counted item, assigned
							// or not, so unassigned items are shared out too.
							rs = stmt.executeQuery(strQ);
							while (rs.next()) {
								entry = new int[2];
								userId = rs.getInt(1);
								if (rs.wasNull() || userId == 0) {
									// unassigned workitems
									userId = -999;
								}
								userLoad = rs.getInt(2);
								totalCount += userLoad;
								entry[0] = userId;
								entry[1] = userLoad;
								loadList.add(entry);
							}
							if (rs != null)
								rs.close();

							// When the queue holds no matching items, nothing is moved for it.
							if (totalCount > 0) {
								cnt = 0;
								int cnt1 = 0;
								// Merges userList with loadList into finalList, giving one
								// [userId, load] pair per user (load 0 when the user has no row)
								// and copying a -999 entry wherever it is met. Example: users 5,
								// 7, 9 with rows (-999,2), (5,6), (9,1) give finalList (-999,2),
								// (5,6), (7,0), (9,1). The match walks both lists in step, so it
								// depends on both being in ascending user order.
								while (cnt < totalusers) {
									userId1 = ((Integer) userList.get(cnt)).intValue();
									if (cnt1 < loadList.size()) {
										entry = (int[]) loadList.get(cnt1);
										if (entry[0] == -999) {
											finalList.add(entry);
											cnt1++;
											continue;
										}
										if (entry[0] == userId1) {
											finalList.add(entry);
											cnt1++;
											cnt++;
										} else {
											finalList.add(new int[] { userId1, 0 });
											cnt++;
										}
									} else {
										finalList.add(new int[] { userId1, 0 });
										cnt++;
									}
								}

								// The split is over users, not over finalList entries. In the
								// example, 9 items over 3 users give ave 3 and remaining 0.
								int ave = totalCount / totalusers;
								int remaining = totalCount % totalusers;
								int[] plus = new int[finalList.size()];
								int init = 0;
								// plus[i] is how many items entry i should gain (positive) or give
								// away (negative). A -999 entry in first place must give away
								// everything, and init = 1 keeps later loops from handing it
								// items. While remaining lasts, each user above the average keeps
								// one extra item. Example: loads 5=8, 7=2, 9=0 (total 10, ave 3,
								// remaining 1) give plus -4, 1, 3, and final loads 4, 3, 3. The
								// earlier example gives -2, -3, 3, 2.
								for (int i = 0; i < plus.length; i++) {
									entry = (int[]) finalList.get(i);
									if (i == 0 && entry[0] == -999) {
										plus[i] = (-entry[1]);
										init = 1;
									} else {
										plus[i] = ave - entry[1];
										if (remaining > 0 && ave < entry[1]) {
											plus[i]++;
											remaining--;
										}
									}
								}
								cnt = 0;
								// Any remainder still left goes one each to entries whose plus
								// equals ave, which are users holding nothing. Example: 5
								// unassigned items and two empty users give ave 2, remaining 1 and
								// plus -5, 2, 2; this loop turns that into -5, 3, 2.
								for (int i = init; i < plus.length && remaining >= 1;) {
									entry = (int[]) finalList.get(i);
									if (plus[i] == ave) {
										plus[i]++;
										remaining--;
									}
									i++;
								}

								String filterStr = "";
								String userFilter = null;
								ArrayList updateQueries = new ArrayList();
								ArrayList logQueries = new ArrayList();
								int[] target = null;
								String queryToExecute = "";
								int rowsToUpdate = 0;
								int toBeUpdated = 0;
								// Each entry with a negative plus is a donor. It selects up to
								// that many of its items through the dialect's fetch prefix and
								// suffix, then hands them out in finalList order to later or
								// earlier entries from init on whose plus is still positive.
								for (int i = 0; i < plus.length; i++) {
									rowsToUpdate = plus[i];
									entry = (int[]) finalList.get(i);

									// The sign is flipped to get the row limit. userFilter picks
									// the donor's rows: '= id' for a user, or null/0 q_userId for
									// unassigned items.
									if (rowsToUpdate != 0 && rowsToUpdate < 0) {
										rowsToUpdate = 0 - rowsToUpdate;
										if (entry[0] != -999) {
											userFilter = (new StringBuffer(" = ").append(entry[0])).toString();
										} else {
											userFilter = " is null or q_userId = 0 ";
										}
										queryToExecute = new StringBuffer("Select ")
												.append(WFSUtil.getFetchPrefixStr(dbType, rowsToUpdate))
												.append(" workitemId, processInstanceId from WorkListTable Where ( q_userId ")
												.append(userFilter)
												.append(" ) and ( assignmentType is null or assignmentType = ")
												.append(WFSUtil.TO_STRING("S", true, dbType))
												.append(" or assignmentType = ")
												.append(WFSUtil.TO_STRING("N", true, dbType))
												.append(" ) and q_queueId = ").append(qId)
												.append(WFSUtil.getFetchSuffixStr(dbType, rowsToUpdate, " And ")).toString();

										rs = stmt.executeQuery(queryToExecute);

										// Traced on the first example: the -999 donor selects 2
										// items and both go to user 7, whose plus drops from 3 to
										// 1. Then user 5 selects 3: 1 goes to user 7 and 2 to user
										// 9, so all three end with 3 items.
										for (int j = init; j < plus.length;) {
											if (i == j) {
												j++;
												continue;
											}
											target = (int[]) finalList.get(j);

											cnt = 0;
											filterPIList = new ArrayList();
											filterWIList = new ArrayList();
											toBeUpdated = plus[j];
											boolean next = true;
											// Reads rows from the donor's one result set until
											// this target's quota is met or the set runs out. The
											// next target continues from the same cursor position,
											// so each selected item goes to only one target.
											while (next && toBeUpdated > cnt) {
												next = rs.next();
												if (next) {
													filterWIList.add(new Integer(rs.getInt(1)));
													filterPIList.add(rs.getString(2).trim());
													cnt++;
												}
											}
											// ' ( 1 = 2 ) ' is a false seed so each
											// workitem/process-instance pair can be appended with
											// OR. It is reset after every flushed batch.
											filterStr = " ( 1 = 2 ) ";
											for (int ptr = 0; ptr < filterWIList.size(); ptr++) {
												filterStr = filterStr + " OR ( workItemId = "
														+ ((Integer) filterWIList.get(ptr)).intValue()
														+ " and processInstanceId = '" + (String) filterPIList.get(ptr)
														+ "' ) ";

												// A batch UPDATE and its log INSERT are queued when
												// ptr is a non-zero multiple of 25 or is the last
												// pair, so the first batch holds pairs 0 to 25 (26
												// pairs) and later batches 25 each. For an S queue
												// the item gets type F and q_queueId 0; for other
												// queues it gets type S and stays in the queue. The
												// WHERE clause re-checks the assignment type, so an
												// item changed since the select is left alone.
												if ((ptr > 0 && ptr % 25 == 0) || ptr == filterWIList.size() - 1) {
													updateQueries.add((new StringBuffer("Update WorkListTable set q_userId = "))
															.append(target[0]).append(", assignmentType = ")
															.append(
																	qType.trim().equalsIgnoreCase("S") ? WFSUtil
																			.TO_STRING("F", true, dbType)
																			: WFSUtil.TO_STRING("S", true,
																					dbType)).append(
																	" , workItemState = 1, assignedUser = " +
																	"(Select LTrim(RTrim(userName)) from pdbUser where userIndex = ")
															.append(target[0]).append(" ) ").append(
																	qType.trim().equalsIgnoreCase("S") ? ", q_queueId = 0 "
																			: "")
															.append(" where ( ").append(filterStr).append(
																	") and  (assignmentType is null or assignmentType = ").append(
																	WFSUtil.TO_STRING("S", true, dbType))
															.append(" or assignmentType = ").append(
																	WFSUtil.TO_STRING("N", true, dbType))
															.append(" ) ").toString());
													// Each log statement sits at the same index as its
													// UPDATE, so logQueries.get(k) pairs with
													// updateQueries.get(k). It copies Q_UserId and
													// AssignedUser from WorkListTable, so it records the
													// new owner only if run after its update.
													logQueries
															.add((new StringBuffer(
																	"Insert into CurrentRouteLogTable  "
																			+ "(ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId,  UserId, ActionId, ActionDateTime, AssociatedFieldId,  AssociatedFieldName, ActivityName, UserName )  "
																			+ "Select ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId,  Q_UserId , "))
																	.append(4).append(", ")
																	.append(WFSUtil.getDate(dbType)).append(", ").append(qId)
																	.append(", ActivityName, ActivityName, AssignedUser ")
																	.append(" from Worklisttable where ").append(filterStr)
																	.toString());
													filterStr = " ( 1 = 2 ) ";
												}
											}
											// Lowering plus[j] by the rows given keeps the next
											// donor from filling an already satisfied target.
											if (filterWIList.size() > 0) {
												plus[j] -= cnt;
											}
											filterWIList.clear();
											filterPIList.clear();
											j++;
										}
										// The updates run only after every donor row has been
										// read, because executing another statement on stmt closes
										// any ResultSet it has open.
										if (rs != null)
											rs.close();
										// results totals the rows changed over every queue. A
										// batch's log INSERT runs only when its UPDATE changed at
										// least one row.
										for (int k = 0; k < updateQueries.size(); k++) {
											resTemp = stmt.executeUpdate((String) updateQueries.get(k));
											results += resTemp;
											if (resTemp > 0)
												stmt.executeUpdate((String) logQueries.get(k));
										}
										updateQueries.clear();
										logQueries.clear();
									}
								}
							}
						}
					}
				}
				// Look up the session of the given CS
				if (csName != null && !csName.trim().equals("")) {
					// cssession stays 0 when CSName is blank or has no PSRegisterationTable row of
					// Type 'C'. The name is trimmed before binding.
					PreparedStatement pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					pstmt.close();
				}
				if (rs != null) {
					rs.close();
				}
				stmt.close();
			}
			// The reply's QueueID is the named queue or the last queue processed, or 0 when none
			// was found. A zero total is reported as MainCode 18 inside the normal output, not
			// thrown.
			if (mainCode == 0) {
				output = new StringBuffer(500);
				output.append(gen.createOutputFile("WFLoadBalance"));
				if (results == 0) {
					output.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				} else {
					output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				output.append (new StringBuffer("<QueueID>").append(qId).append("</QueueID>\n").toString());
				output.append (new StringBuffer("<CSSession>").append(cssession).append("</CSSession>\n").toString());
				output.append(
						(new StringBuffer("<Count>").append(results).append("</Count>")).toString());
				output.append(gen.closeOutputFile("WFLoadBalance"));
			} else {
				// The 18/810 error body has its closing tag cut off so CSSession can be appended
				// before the output is closed again. Resetting mainCode keeps the finally block
				// from throwing.
				if (mainCode == 18) {
					output = new StringBuffer(500);
					output.append(gen.writeError("WFLoadBalance", 18, 810, "TEMPORARY", WFSErrorMsg.getMessage(18),
							WFSErrorMsg.getMessage(810)));
					output.delete(output.indexOf("</WFLoadBalance_Output>"), output.length());
					output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
					output.append(gen.closeOutputFile("WFLoadBalance"));
					mainCode = 0;
				} else {
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
				}
			}
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// descr is set only for a non-zero vendor error code, or, when that code is 0, for
			// SQLState 08S01, whose text comes from JTSSQLError. Other cases leave descr null.
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (WFSException wfsExp) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsExp) {
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			// The statement is closed with errors ignored, and only then is the pending error
			// thrown.
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ee) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		// Reached only with mainCode 0, and on every such path output has been built.
		return output.toString();
	}

	/**
	 * Runs expiry housekeeping, only for a session of type 'P'. First it withdraws referred
	 * pending items whose ValidTill has passed. Next it moves every other expired item from
	 * WorkListtable, Workinprocesstable or PendingWorkListtable into WorkDonetable. Last it
	 * deletes expired QueueUserTable rows and hands type F items of users under an active
	 * diversion to the users they are diverted to. The reply holds the CS session and the number
	 * of rows moved; zero is reported as MainCode 18 in a normal reply.
	 */
	public String checkExpiry(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		Vector expVec = new Vector();
		try {
			String engine = in.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = in.getIntOf("SessionID", 0, false);
			String csName = in.getValueOf("CSName");
			int cssession = 0;
			int res = 0;
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			if (ps == null || ps.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				ResultSet rs = null;
				int procdefid = 0;
				int wokitemid = 0;
				int activityId = 0;
				int userid = 0;
				int queueid = 0;
				char assgnType = 0;
				int parentWorkitemid = 0;
				String procInstID = "";
				String strTemp = "";
				String actName = "";
				String username = "";
				String entryDate = "";

				stmt = con.createStatement();
				// Picks pending items joined to QueueDataTable that are not in state 6, have
				// passed ValidTill and have a Referredto value, in descending instance and
				// workitem order. Every row is buffered into expVec before any withdrawal runs.
				rs = stmt
						.executeQuery("SELECT PendingWorkListTable.ProcessInstanceId, PendingWorkListTable.Workitemid, "
								+ "ProcessDefId, AssignmentType, ActivityId, ActivityName, Q_UserId, AssignedUser, "
								+ "Q_QueueID, EntryDateTime, " + WFSUtil.TO_STRING("PendingWorkListtable", true, dbType)
								+ " , PendingWorkListTable.ParentWorkItemId "
								+ " from PendingWorkListTable "+WFSUtil.getTableLockHintStr(dbType)+", QueueDataTable "+WFSUtil.getTableLockHintStr(dbType)
								+ " WHERE PendingWorkListTable.ProcessInstanceId = QueueDataTable.ProcessInstanceId"
								+ " AND PendingWorkListTable.Workitemid = QueueDataTable.Workitemid"
								+ " AND workitemstate != 6 "
								+ " AND ValidTill < " + WFSUtil.getDate(dbType) + " AND Referredto is not null "
								+ " ORDER BY PendingWorkListTable.ProcessInstanceId DESC, PendingWorkListTable.WorkitemId DESC");
				while (rs.next()) {
					procInstID = rs.getString(1);
					wokitemid = rs.getInt(2);
					procdefid = rs.getInt(3);
					strTemp = rs.getString(4);
					// wasNull refers to AssignmentType, the column just read. A null value becomes
					// char 0; otherwise the first character is kept.
					assgnType = (rs.wasNull()) ? 0 : strTemp.charAt(0);
					activityId = rs.getInt(5);
					actName = rs.getString(6);
					userid = rs.getInt(7);
					username = rs.getString(8);
					username = (rs.wasNull()) ? "" : username;
					queueid = rs.getInt(9);
					entryDate = rs.getString(10);
					// A present EntryDateTime is reformatted by WFSUtil.TO_DATE for this dbType; a
					// null one becomes an empty string.
					entryDate = (rs.wasNull()) ? "" : WFSUtil.TO_DATE(entryDate, true, dbType);
					strTemp = rs.getString(11);
					parentWorkitemid = rs.getInt(12);
					expVec.add(new procInstInf(procInstID, wokitemid, procdefid, assgnType, strTemp, activityId, actName,
							userid, queueid, username, entryDate, parentWorkitemid));
					WFSUtil.printOut("procInstID " + procInstID);
				}

				if (expVec.size() > 0) {
					WFParticipant psE = null;
					procInstInf pi = null;
					for (int i = 0; i < expVec.size(); i++) {
						pi = (procInstInf) expVec.get(i);
						// Each withdrawal runs as a participant of type 'U' built from the item's
						// Q_UserId and AssignedUser, not as the calling session.
						psE = new WFParticipant(pi.userid, pi.username, 'U', "U");
						WFSUtil.printOut("Going for WithDraw");
						WMWorkitem.WFWithDraw(psE, con, pi.procInstID, pi.wokitemid, engine);
					}
				}

				rs.close();
				stmt.close();
				// expVec is emptied and reused to buffer the second query's rows the same way.
				expVec = null;
				expVec = new Vector();

				// Three SELECTs joined with UNION ALL. In each, column 11 is the source table's
				// name as a string literal, so every row records the table to copy from and delete
				// from. WorkList and WorkInProcess rows with AssignmentType E are left out, and so
				// are pending rows in state 6.
				pstmt = con
						.prepareStatement(" Select ProcessInstanceId,Workitemid,ProcessDefId,AssignmentType,ActivityId,ActivityName,Q_UserId,AssignedUser,Q_QueueID,EntryDateTime, "
								+ WFSUtil.TO_STRING("WorkListtable", true, dbType)
								+ " ,ParentWorkItemId from WorkListtable where ( Assignmenttype != 'E' or AssignmentType is null )and ValidTill<"
								+ WFSUtil.getDate(dbType)
								+ " UNION ALL Select ProcessInstanceId,Workitemid,ProcessDefId,AssignmentType,ActivityId,ActivityName,Q_UserId,AssignedUser,Q_QueueID,EntryDateTime, "
								+ WFSUtil.TO_STRING("Workinprocesstable", true, dbType)
								+ " ,ParentWorkItemId from Workinprocesstable where ( Assignmenttype != 'E' or AssignmentType is null ) and ValidTill<"
								+ WFSUtil.getDate(dbType)
								+ " UNION ALL Select ProcessInstanceId,Workitemid,ProcessDefId,AssignmentType,ActivityId,ActivityName,Q_UserId,AssignedUser,Q_QueueID,EntryDateTime, "
								+ WFSUtil.TO_STRING("PendingWorkListtable", true, dbType)
								+ " ,ParentWorkItemId from PendingWorkListtable where " + " workitemstate != 6"
								+ " and ValidTill<" + WFSUtil.getDate(dbType));
				pstmt.execute();
				rs = pstmt.getResultSet();

				while (rs.next()) {
					procInstID = rs.getString("ProcessInstanceId");
					wokitemid = rs.getInt("Workitemid");
					procdefid = rs.getInt("ProcessDefId");
					strTemp = rs.getString("AssignmentType");
					assgnType = (rs.wasNull()) ? 0 : strTemp.charAt(0);
					activityId = rs.getInt("ActivityId");
					actName = rs.getString("ActivityName");
					userid = rs.getInt("Q_UserId");
					username = rs.getString("AssignedUser");
					username = (rs.wasNull()) ? "" : username;
					queueid = rs.getInt("Q_QueueID");
					entryDate = rs.getString("EntryDateTime");
					entryDate = (rs.wasNull()) ? "" : WFSUtil.TO_DATE(entryDate, true, dbType);
					// Column 11 is read by index because the literal has no alias; every other
					// column is read by name.
					strTemp = rs.getString(11);
					parentWorkitemid = rs.getInt("ParentWorkItemId");
					expVec.add(new procInstInf(procInstID, wokitemid, procdefid, assgnType, strTemp, activityId, actName,
							userid, queueid, username, entryDate, parentWorkitemid));
				}
				if (rs != null)
					rs.close();
				pstmt.close();
				if (expVec.size() > 0) {
					procInstInf pi = null;
					for (int i = 0; i < expVec.size(); i++) {
						pi = (procInstInf) expVec.get(i);
						// Each item runs in its own transaction. An INSERT ... SELECT copies the
						// row into WorkDonetable with AssignmentType X, state 6 and state name
						// COMPLETED, the source row is deleted, and the pair is committed. If
						// either statement throws, the finally block rolls the pair back.
						if (con.getAutoCommit()) {
							con.setAutoCommit(false);
						}
						pstmt = con
								.prepareStatement((new StringBuffer(
										"Insert into WorkDonetable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,")
										.append("LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,")
										.append("ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,Q_StreamId,")
										.append("Q_QueueId, CreatedDateTime,WorkItemState,Statename,ExpectedWorkitemDelay,")
										.append("PreviousStage,Queuename,Queuetype) Select ProcessInstanceId,WorkItemId,ProcessName,")
										.append("ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,")
										.append("EntryDatetime,ParentWorkItemId, ").append(
												WFSUtil.TO_STRING("X", true, dbType)).append(
												" ,CollectFlag,PriorityLevel,").append(
												"Q_StreamId,Q_QueueId ")
										.append(" , CreatedDateTime,")
										.append(6)
										.append(", ")
										.append(WFSUtil.TO_STRING("COMPLETED", true, dbType))
										.append(" ,ExpectedWorkitemDelay,").append("PreviousStage,QueueName,QueueType from ").append(
												pi.tableName).append(" where ProcessInstanceID = ? and WorkItemID = ? ")
										.toString()));
						WFSUtil.DB_SetString(1, pi.procInstID, pstmt, dbType);
						pstmt.setInt(2, pi.wokitemid);
						// res counts copied rows only; it becomes Count in the reply and decides
						// between MainCode 0 and 18.
						res += pstmt.executeUpdate();
						pstmt.close();

						pstmt = con.prepareStatement((new StringBuffer("Delete from ").append(pi.tableName).append(
								" where ProcessInstanceID = ? and WorkItemID = ? ")).toString());
						WFSUtil.DB_SetString(1, pi.procInstID, pstmt, dbType);
						pstmt.setInt(2, pi.wokitemid);
						pstmt.executeUpdate();
						pstmt.close();
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
						// The expiry is logged with action 28 only after the commit, so a logging
						// failure raises an error but does not undo the move.
						WFSUtil.genLog(engine, con,
						pi.procdefid, pi.procInstID, pi.activityId, pi.actName, 28, pi.userid,
								pi.queueid,
								null, pi.wokitemid, pi.username);
						WFSUtil.genLogsummary(con, engine, pi.procdefid, pi.activityId, pi.actName,
								28, 0, 0, "", 0, 0, null, 0, 1, "", pi.procInstID, pi.wokitemid);

					}
					pi = null;
				}

				// Removes queue-user assignments whose AssignedTillDateTime has passed.
				pstmt = con
						.prepareStatement((new StringBuffer(" Delete from QueueUserTable where AssignedTillDateTime < ")
								.append(WFSUtil.getDate(dbType)).toString()));
				pstmt.executeUpdate();
				pstmt.close();

				String queryString1 = "";
				String queryString2 = "";

				// For dbTypes other than 2, 3 and 4 this is an UPDATE ... FROM that joins
				// WFUserView twice with UserDiversionTable and outer-joins, through WFSUtil.join,
				// the assigned user's own U queue. Only items with AssignmentType F held by a user
				// under an active diversion are touched (CurrentWorkitemsflag Y, fromDate before
				// now, toDate after now). Each is given to the assigned user, set to state 1 and
				// unlocked; its queue is that user's U queue, or 0 with a name built from the user
				// name.
				if (dbType != 2 && dbType != 4 && dbType != 3) {

					queryString1 = (new StringBuffer("Update Worklisttable Set WorkItemState = "))
							.append(1).append(" , LockStatus = ").append(
									WFSUtil.TO_STRING("N", true, dbType)).append(
									" , LockedByName = null , ").append(" AssignedUser = RTRIM(b.UserName) , Q_UserID = AssignedUserindex , Q_QueueID = coalesce(c.QueueID, 0), ")
							.append(" QueueName=coalesce(c.QueueName, RTRIM(a.UserName)+''").append(WfsStrings.getMessage(1))
							.append("')").append(" from WFUserView a,WFUserView b,")
							.append(
									WFSUtil
											.join(
													dbType,
													new StringBuffer(
															"UserDiversionTable LEFT OUTER JOIN\t ( Select QueueName , QueueDefTable.QueueID , "
																+ "UserId from QUserGroupView , QueueDefTable where  QueueDefTable.QueueID = QUserGroupView.QueueID  and QueueType = ")
															.append(WFSUtil.TO_STRING("U", true, dbType))
															.append(" ) c  ").append(" ON c.UserId = AssignedUserIndex ")
															.toString()))
							.append(" where AssignedUser = RTRIM(a.UserName) and b.UserIndex = AssignedUserIndex ")
							.append(" and Currentworkitemsflag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(
									" and a.UserIndex = DivertedUserindex ").append(" and toDate > ").append(
									WFSUtil.getDate(dbType)).append("  AND fromDate < ").append(WFSUtil.getDate(dbType)).append(
									" and AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType))
							.append(" ")
							.append(WFSUtil.getQueryLockHintStr(dbType))
							.toString();

					pstmt = con.prepareStatement(queryString1);
				} else {
					// The same reassignment for dbTypes 2, 3 and 4, written as correlated
					// subqueries on UserDiversionTable. Q_QueueID is always set to 0 here, and
					// dbType picks CHAR or CHR for the character placed in the queue name.
					queryString2 = (new StringBuffer("UPDATE Worklisttable SET WorkItemState=")).append(
							1).append(",LockStatus = ").append(
							WFSUtil.TO_STRING("N", true, dbType)).append(" ,LockedByName=NULL,")
							.append(
									"AssignedUser=(SELECT RTRIM(UserName) FROM UserDiversionTable,WFUserView WHERE ").append(
									"DivertedUserIndex=Q_UserID AND AssignedUserIndex=UserIndex AND toDate > ").append(
									WFSUtil.getDate(dbType)).append(" AND fromDate < ").append(WFSUtil.getDate(dbType)).append(
									" AND Currentworkitemsflag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(
									" ),Q_UserID=(SELECT AssignedUserIndex ").append(
									"FROM UserDiversionTable WHERE DivertedUserIndex=Q_UserID AND toDate > ").append(
									WFSUtil.getDate(dbType)).append(" AND ").append("fromDate < ").append(
									WFSUtil.getDate(dbType)).append(" AND Currentworkitemsflag = ").append(
									WFSUtil.TO_STRING("Y", true, dbType)).append(
									" ),Q_QueueID=0,QueueName=(SELECT ").append("RTRIM(UserName) || ").append(
									(dbType != 2 && dbType != 3) ? " CHAR(39) "
											: " CHR(39) ").append(" || ").append(WfsStrings.getMessage(1)).append(
									"' FROM UserDiversionTable,WFUserView WHERE ")
							.append("DivertedUserIndex=Q_UserID AND AssignedUserIndex=UserIndex AND toDate > ").append(
									WFSUtil.getDate(dbType)).append("AND fromDate < ").append(WFSUtil.getDate(dbType)).append(
									" AND Currentworkitemsflag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(
									" ) WHERE AssignmentType = ")
							.append(WFSUtil.TO_STRING("F", true, dbType)).append(
									" AND Q_UserID IN (SELECT DivertedUserIndex FROM UserDiversionTable WHERE toDate > ").append(
									WFSUtil.getDate(dbType)).append(" AND fromDate < ").append(WFSUtil.getDate(dbType)).append(
									" AND Currentworkitemsflag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" )")
							.toString();
					pstmt = con.prepareStatement(queryString2);
				}
				pstmt.executeUpdate();
				pstmt.close();

				// Same CS session lookup as in loadBalance, except that the name is bound without
				// trimming.
				if (csName != null && !csName.trim().equals("")) {
					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName, pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
				}

				if (rs != null) {
					rs.close();
				}

				pstmt.close();
			}

			if (mainCode == 0) {
				output = new StringBuffer(500);
				output.append(gen.createOutputFile("WFCheckExpiry"));
				if (res == 0) {
					output.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				} else {
					output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				output.append(
						(new StringBuffer("<CSSession>").append(cssession).append("</CSSession>\n")).toString());
				output.append((new StringBuffer("<Count>").append(res).append("</Count>\n")).toString());
				output.append(gen.closeOutputFile("WFCheckExpiry"));
			}
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (WFSException wfsExp) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsExp) {
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ee) {
			}
			// Rolls back only when pstmt was ever assigned and autocommit is still off, which
			// covers a failure between an item's INSERT and its commit.
			try {
				if (pstmt != null) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ee) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Runs every Query element of the request as its own statement, in document order, for any
	 * valid session, and returns an Execute reply with MainCode 0 and no result data.
	 */
	public String Execute1(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			if (WFSUtil.WFCheckSession(con, in.getIntOf("SessionId", 0, false)) == null) {
				// The finally block throws the invalid session in place of this return.
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				return null;
			}
			int no = in.getNoOfFields("Query");
			if (no > 0) {
				stmt = con.createStatement();
				stmt.execute(in.getFirstValueOf("Query"));
				stmt.close();
				// The first statement comes from getFirstValueOf and the loop runs no-1 more times
				// with getNextValueOf. Three Query elements run once and then twice.
				while (--no > 0) {
					stmt = con.createStatement();
					stmt.execute(in.getNextValueOf("Query"));
					stmt.close();
				}
			}

			output = new StringBuffer(500);
			output.append(gen.createOutputFile("Execute"));
			output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			output.append(gen.closeOutputFile("Execute"));
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ee) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Runs the text Query + ' ' + Name as one statement for any valid session, of any participant
	 * type. Each returned row is written out as Status, ProcessInstanceId and Workitemid elements.
	 */
	public String Execute(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			int sessionID = in.getIntOf("SessionId", 0, false);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			if (ps == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
			StringBuffer strbuf = new StringBuffer(50);
			strbuf.append(in.getValueOf("Query"));
			strbuf.append(" ");
			strbuf.append(in.getValueOf("Name"));
			stmt = con.createStatement();
			stmt.execute(strbuf.toString());
			// getResultSet gives null when the statement produced an update count instead of rows;
			// the loop then writes nothing.
			ResultSet rs = stmt.getResultSet();
			StringBuffer tempXml = new StringBuffer();
			int status = 0;
			// status keeps the last row's value. Rows with status 0 and then 5 give MainCode 5; no
			// rows give 0.
			while (rs != null && rs.next()) {
				status = rs.getInt(1);
				tempXml.append(gen.writeValueOf("Status", String.valueOf(status)));
				tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(2)));
				tempXml.append(gen.writeValueOf("Workitemid", rs.getString(3)));
			}
			if (rs != null)
				rs.close();
			stmt.close();
			output = new StringBuffer(500);
			output.append(gen.createOutputFile("Execute"));
			output.append((new StringBuffer("<Exception>\n<MainCode>").append(status).append(
					"</MainCode>\n</Exception>\n")).toString());
			output.append(tempXml.toString());
			output.append(gen.closeOutputFile("Execute"));
			}
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ee) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Asks the WFLockMessage procedure to lock up to MessageCount messages (default 5) for the
	 * LockedBy utility, then reports how many it locked along with the CS session.
	 */
	public String WFGetNextMessage(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String zippedFlag = "";
		StringBuffer tempXml = new StringBuffer(100);
		// EngineName and dbType are read before the try block, so an exception from either escapes
		// without the error mapping below.
		String engine = in.getValueOf("EngineName");
		int dbType = ServerProperty.getReference().getDBType(engine);

		try {

			WFParticipant participant = null;
			int sessionID = in.getIntOf("SessionId", 0, false);
			int iMsgCnt = in.getIntOf("MessageCount", 5, true);
			String sUtilityName = in.getValueOf("LockedBy", "", false);
			String sCSName = in.getValueOf("CSName", "", false);
			String cssession = "";

			participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {
				// The PSRegisterationTable row of Type 'C' named CSName supplies the session
				// echoed back as CSSession; if no row is found, it stays an empty string.
				PreparedStatement pstmt = con
						.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
				WFSUtil.DB_SetString(1, sCSName, pstmt, dbType);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs != null && rs.next())
					cssession = rs.getString(1);
				pstmt.close();

				cstmt = con.prepareCall("{call WFLockMessage(?,?)}");
				cstmt.setInt(1, iMsgCnt);
				cstmt.setString(2, sUtilityName);
				cstmt.execute();
				rs = cstmt.getResultSet();
				int dbStatus = 0;

				if (rs != null) {
					if (rs.next()) {
						dbStatus = rs.getInt(1);
						// Column 1 of the first row is the procedure's status and column 2 the
						// number locked. A row (0, 3) replies MessageCount 3; (0, 0) gives a
						// normal reply with MainCode 18; any non-zero status, no row or no result
						// set gives 400, which is thrown.
						if (dbStatus == 0) {
							int iMsgCntOut = rs.getInt(2);
							if (iMsgCntOut > 0)
								tempXml.append(gen.writeValueOf("MessageCount", String.valueOf(iMsgCntOut)));
							else {
								mainCode = 18;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}
						} else {
							mainCode = 400;
							subCode = 0;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
					} else {
						mainCode = 400;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
				} else {
					mainCode = 400;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				output = new StringBuffer(500);
				output.append(gen.createOutputFile("WFGetNextMessage"));
				output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				output.append(tempXml);
				output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				output.append(gen.closeOutputFile("WFGetNextMessage"));
			}
			// Same 18 handling as loadBalance: the error body is reopened to add CSSession, and
			// mainCode is reset so nothing is thrown.
			if (mainCode == 18) {
				output = new StringBuffer(500);
				output.append(gen.writeError("WFGetNextMessage", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				output.delete(output.indexOf("</WFGetNextMessage_Output>"), output.length());
				output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				output.append(gen.closeOutputFile("WFGetNextMessage"));
				mainCode = 0;
			}
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (JTSException jtsExp) {
			WFSUtil.printErr("", jtsExp);
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Locks the next message through the WFProcessMessage procedure and
	 * processes it according to its action id. Messages that fail are moved
	 * to WFFailedMessageTable.
	 */
	public String WFProcessMessage(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		// One CallableStatement serves two phases. A lock call (parameter 23 = 1) reads one
		// message id and body. The body is then parsed, and by its ActionId either process calls
		// (parameter 23 = 2) or direct SQL handle it. Outcomes 18 and 400 set along the way become
		// normal replies carrying CSSession; only caught exceptions leave mainCode set, and then
		// the finally block moves the message to WFFailedMessageTable.
		StringBuffer output = null;
		PreparedStatement pstmt = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String zippedFlag = "";
		String cursorName = "";
		int iMessageId = 0;
		int dbType = 0;
		// True only while this method, not the caller, has turned autocommit off for a dbType 2
		// escalation insert; only then does it commit.
		boolean commit = false;
		try {
			int sessionID = in.getIntOf("SessionId", 0, false);
			String engine = in.getValueOf("EngineName");
			// MessageCount defaults to 25 and is passed as parameter 24 of the lock call.
			int iMsgCnt = in.getIntOf("MessageCount", 25, true);
			String sUtilityName = in.getValueOf("LockedBy", "", false);
			String sCSName = in.getValueOf("CSName", "", false);
			dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			String cssession = "";
			if (participant != null) {
				pstmt = con
						.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
				WFSUtil.DB_SetString(1, sCSName, pstmt, dbType);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs != null && rs.next()) {
					cssession = rs.getString(1);
					rs.close();
					rs = null;
				}
				pstmt.close();
				// dbTypes 1, 3 and 4 use the 25-parameter form and read results as result sets.
				// dbType 2 adds OUT parameter 26 (message id, later the status) and OUT parameter
				// 27 (the message CLOB).
				if (dbType == 1 || dbType == 4 || dbType == 3) {
					cstmt = con
							.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				} else if (dbType == 2) {
					cstmt = con
							.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}
				// The lock call fills every slot with 0 or empty values apart from the utility
				// name, mode and count. The later process calls reuse this statement and set all
				// 25 inputs again.
				cstmt.setInt(1, 0); // iActionId
				cstmt.setInt(2, 0); // iUserId
				cstmt.setInt(3, 0); // iProcessDefId
				cstmt.setInt(4, 0); // iActivityId
				cstmt.setInt(5, 0); // iQueueId
				cstmt.setString(6, ""); // sUserName
				cstmt.setString(7, ""); // sActivityName
				cstmt.setInt(8, 0); // iTotalWiCount
				cstmt.setInt(9, 0); // iTotalDuration
				cstmt.setString(10, ""); // sEngineName
				cstmt.setString(11, ""); // sProcessinstance
				cstmt.setInt(12, 0); // iFiledId
				cstmt.setInt(13, 0); // iFlag
				cstmt.setInt(14, 0); // iWorkitemId
				cstmt.setInt(15, 0); // iTotalPrTime
				cstmt.setString(16, ""); // sFieldName
				cstmt.setString(17, ""); // sActionDateTime
				cstmt.setInt(18, 0); // iDelayTime
				cstmt.setInt(19, 0); // iWKInDelay
				cstmt.setString(20, ""); // sReportType
				cstmt.setInt(21, 0); // iMessageId
				cstmt.setString(22, sUtilityName); // sUtilityName
				cstmt.setInt(23, 1); // 1 = lock, 2 = process
				cstmt.setInt(24, iMsgCnt); // messageCount
				cstmt.setInt(25, 1); // iFlagGetLimitedMessages
				if (dbType == 2) {
					cstmt.registerOutParameter(26, Types.INTEGER); // MessageId
					cstmt.registerOutParameter(27, Types.CLOB); // actualMessage
				}
				/*
				 * If autocommit is not turned off then getting results from
				 * cursor in SP gives error on postgres
				 */
				if (dbType == 3)
					con.setAutoCommit(false);
				long sTime = System.currentTimeMillis();
				cstmt.execute();
				long eTime = System.currentTimeMillis();
				if (dbType == 1 || dbType == 4 || dbType == 3) {
					rs = cstmt.getResultSet();
				}
				if (((dbType == 1 || dbType == 4 || dbType == 3) && rs != null)
						|| (dbType == 2)) {

					if (dbType == 1 || dbType == 4 || dbType == 3) {
						// An empty first result set does not mean there is no message yet.
						// getMoreResults is tried once, and only when that gives no row either is
						// 18/810 set; that ends as a normal reply with nothing processed.
						if (!rs.next()) {
							if (cstmt.getMoreResults()) {
								rs = cstmt.getResultSet();
								if (rs == null || !rs.next()) {
									mainCode = 18;
									subCode = 810;
									subject = WFSErrorMsg.getMessage(mainCode);
									descr = WFSErrorMsg.getMessage(subCode);
									errType = "TEMPORARY";
									WFSUtil.printOut("NO MORE DATA 1");
								}
							} else {
								mainCode = 18;
								subCode = 810;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
								WFSUtil.printOut("NO MORE DATA 1");
							}
						}
					}
					if (mainCode == 0) {
						iMessageId = 0;
						StringBuffer sMessage = new StringBuffer(100);
						Reader reader = null;
						Object messageObj = null;
						if (dbType == 1 || dbType == 4 || dbType == 3) {
							// For dbType 3 the first column is a cursor name. Its rows are fetched
							// with FETCH ALL IN on a new Statement inside the transaction opened
							// before the call, and the commit after reading ends that transaction.
							if (dbType == 3) {
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();
								rs = stmt.executeQuery(new StringBuffer("Fetch All In \"").append(cursorName).append("\"")
										.toString());
								if (rs != null)
									rs.next();
							}
							iMessageId = rs.getInt(1);
							reader = rs.getCharacterStream(2);
						} else if (dbType == 2) {
							// For dbType 2 the id and the body come from the OUT parameters, not
							// from a result set.
							iMessageId = cstmt.getInt(26);
							messageObj = cstmt.getObject(27);
							// The CLOB OUT value may arrive as another driver class. When it is an
							// OracleThinClob it is fetched again through getClob so that the Clob
							// cast below works.
							if (messageObj != null && !messageObj.getClass().getName().equals("oracle.sql.CLOB")) {
								if (messageObj instanceof OracleThinClob) {
									messageObj = cstmt.getClob(27);
								}
							}
						}
						// For result sets, wasNull refers to column 2, the body just read. A null
						// body is only logged: iMessageId stays set and processing goes on with
						// empty message text.
						if (((dbType == 1 || dbType == 4 || dbType == 3) && !rs.wasNull())
								|| (dbType == 2 && messageObj != null)) {

							if (dbType == 2) {
								try {
									reader = ((Clob) messageObj).getCharacterStream();
								} catch (ClassCastException cce) {
									WFSUtil.printOut(new StringBuffer("[WFInternal].ProcessMessage() messageObj "
											+ "cannot be casted to CLOB: it is instance of : ").append(
											messageObj.getClass().getName()).toString());
									cce.printStackTrace();
								}
							}

							// Read the message from the reader into a string buffer
							char[] chArr = new char[2048];
							// Copies the body in 2048-character chunks until read returns nothing
							// more.
							int size = reader.read(chArr, 0, 2048);
							while (size > 0) {
								sMessage.append(new String(chArr, 0, size));
								size = reader.read(chArr, 0, 2048);
							}
							reader.close();
						} else {
							WFSUtil.printErr("CHECK CHECK CHECK !!!!!!! Message in WFMessageTable found null");
						}

						if (dbType == 1 || dbType == 4 || dbType == 3) {
							if (rs != null) {
								rs.close();
								rs = null;
							}
							if (stmt != null) {
								stmt.close();
								stmt = null;
							}
							if (dbType == 3) {
								con.commit();
								con.setAutoCommit(true);
							}
						}

						// Only a positive message id is processed; 0 gives 18/810. From here the
						// request parser is reloaded with the message, so every request value
						// needed later (session, engine, utility name, CS session) has already
						// been read.
						if (iMessageId > 0) {
							in.setInputXML(sMessage.toString());
							int iactionId = in.getIntOf("ActionId", 0, false);
							int iuserId = in.getIntOf("UserId", 0, true);
							int iProcessDefId = in.getIntOf("ProcessDefId", 0, false);
							int iActivityId = in.getIntOf("ActivityId", 0, true);
							int iQueueId = in.getIntOf("QueueId", 0, true);
							String sUserName = in.getValueOf("UserName", "", true);
							String sActivityName = in.getValueOf("ActivityName", "", true);
							int iTotalWiCount = in.getIntOf("TotalWiCount", 0, true);
							int iTotalDuration = in.getIntOf("TotalDuration", 0, true);
							String sEngineName = in.getValueOf("EngineName", "", true);
							String sProcessInstance = in.getValueOf("ProcessInstance", "", true);
							int iFiledId = in.getIntOf("FiledId", 0, true);
							int iFlag = in.getIntOf("Flag", 0, true);
							int iWorkitemId = in.getIntOf("WorkitemId", 0, true);
							int iTotalPrTime = in.getIntOf("TotalPrTime", 0, true);
							String sFieldName = in.getValueOf("FieldName", "", true);
							String sActionDateTime = in.getValueOf("ActionDateTime", "", false);
							int iDelayTime = in.getIntOf("DelayTime", 0, true);
							int iWKInDelay = in.getIntOf("WKInDelay", 0, true);
							String sReportType = in.getValueOf("ReportType", "", true);
							int dbStatus = 0;
							String queryToInsert = "";

							// The cached map for this engine is used two ways: key 0 gives the
							// action ids that are passed to the procedure, and a process
							// definition id gives that definition's variable names, which action
							// 16 uses.
							HashMap actionMap = CachedActionObject.getReference().getCacheObject(con, engine);
							HashMap actionIDMap = (HashMap) actionMap.get(new Integer(0));
							// Action 78 carries DynamicConstants in FieldName. When 78 is
							// registered, each DynamicConstant becomes its own process call with a
							// Name/Value pair in parameter 16, all in one transaction.
							if (iactionId == 78) {
								if (actionIDMap.containsKey(new Integer(78))) {
									con.setAutoCommit(false);
									// Process the DynamicConstants tag
									in.setInputXML(sFieldName);
									String outerTag = "DynamicConstants";
									String innerTag = "DynamicConstant";
									int start = in.getStartIndex(outerTag, 0, 0);
									int deadend = in.getEndIndex(outerTag, start, 0);
									int i;
									int noOfAtt = in.getNoOfFields(innerTag, start, deadend);
									int end = 0;
									String tempStr = "";
									for (i = 0; i < noOfAtt; i++) {
										start = in.getStartIndex(innerTag, end, 0);
										end = in.getEndIndex(innerTag, start, 0);
										tempStr = (new StringBuffer("<Name>")).append(
												in.getValueOf("Name", start, end).trim()).append("</Name>").append("<Value>")
												.append(in.getValueOf("Value", start, end).trim()).append("</Value>")
												.toString();
										cstmt.setInt(1, iactionId);
										cstmt.setInt(2, iuserId);
										cstmt.setInt(3, iProcessDefId);
										cstmt.setInt(4, iActivityId);
										cstmt.setInt(5, iQueueId);
										cstmt.setString(6, sUserName);
										cstmt.setString(7, sActivityName);
										cstmt.setInt(8, iTotalWiCount);
										cstmt.setInt(9, iTotalDuration);
										cstmt.setString(10, sEngineName);
										cstmt.setString(11, sProcessInstance);
										cstmt.setInt(12, 0);
										cstmt.setInt(13, iFlag);
										cstmt.setInt(14, iWorkitemId);
										cstmt.setInt(15, iTotalPrTime);
										cstmt.setString(16, tempStr);
										cstmt.setString(17, sActionDateTime);
										cstmt.setInt(18, iDelayTime);
										cstmt.setInt(19, iWKInDelay);
										cstmt.setString(20, sReportType);
										cstmt.setInt(21, iMessageId);
										cstmt.setString(22, sUtilityName);
										cstmt.setInt(23, 2);
										cstmt.setInt(24, 0);
										// Parameter 25 is 1 on the last constant and 2 before it,
										// so three constants send 2, 2, 1.
										if (i + 1 == noOfAtt) {
											cstmt.setInt(25, 1);
										} else {
											cstmt.setInt(25, 2);
										}
										cstmt.execute();

										if (dbType == 1 || dbType == 4 || dbType == 3) {
											rs = cstmt.getResultSet();
										}
										dbStatus = 0;
										// A status row is required for dbTypes 1, 3 and 4. If it
										// is missing, no status is checked and the loop goes on;
										// dbType 2 always reads OUT parameter 26. Any status other
										// than 1 sets 400 and stops the loop.
										if ((((dbType == 1 || dbType == 4 || dbType == 3) && rs != null)
												&& rs.next())
												|| dbType == 2) {

											if (dbType == 1 || dbType == 4 || dbType == 3) {
												if (dbType == 3) {
													stmt = con.createStatement();
													cursorName = rs.getString(1);
													rs.close();
													rs = stmt.executeQuery(new StringBuffer("Fetch All In \"").append(
															cursorName).append("\"").toString());
													if (rs != null)
														rs.next();
												}
												dbStatus = rs.getInt(1);
											} else if (dbType == 2) {
												dbStatus = cstmt.getInt(26);
											}
											if ((dbType == 1 || dbType == 3)
													&& rs != null) {
												if (rs != null) {
													rs.close();
													rs = null;
												}
												if (stmt != null) {
													stmt.close();
													stmt = null;
												}
											}
											if (dbStatus != 1) {
												mainCode = 400;
												subCode = 0;
												subject = WFSErrorMsg.getMessage(mainCode);
												descr = WFSErrorMsg.getMessage(subCode);
												errType = "TEMPORARY";
												break;
											}
										}
									}
									// Commits only when every call returned 1 and at least one
									// constant existed. Otherwise it rolls back, and the
									// true/false toggle starts a fresh transaction that copies the
									// message to WFFailedMessageTable with status F and deletes it
									// from WFMessageInProcessTable. The 400 then becomes an error
									// reply, so the finally block does not move the message a
									// second time.
									if (mainCode == 0 && noOfAtt > 0) {
										con.commit();
										con.setAutoCommit(true);
									} else {
										con.rollback();
										con.setAutoCommit(true);
										con.setAutoCommit(false);
										queryToInsert = (new StringBuffer(
												"Insert Into WFFailedMessageTable(MessageId, Message, Status, FailureTime) Select messageId, ")
												.append("message, ").append(WFSUtil.TO_STRING("F", true, dbType)).append(
														", ").append(WFSUtil.getDate(dbType)).append(
														" From WFMessageInProcessTable WHERE MessageId = ?")).toString();
										pstmt = con.prepareStatement(queryToInsert);
										pstmt.setInt(1, iMessageId);
										pstmt.execute();
										pstmt.close();
										pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
										pstmt.setInt(1, iMessageId);
										pstmt.execute();
										pstmt.close();
										con.commit();
										con.setAutoCommit(true);
									}

								} else {
									// Delete the message from WFMessageInProcessTable
									pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
									pstmt.setInt(1, iMessageId);
									pstmt.execute();
									pstmt.close();
								}

							} else if (iactionId == 16) {
								// Action 16 sends only the Attributes whose Name is a variable of
								// this ProcessDefId in the cache. varMap is null when that
								// definition is not cached, and then no attribute is sent. Each
								// attribute sent is its own call with parameter 25 = 2, and count
								// records how many were sent.
								HashMap varMap = (HashMap) actionMap.get(new Integer(iProcessDefId));
								con.setAutoCommit(false);
								// Process the Attributes tag
								in.setInputXML(sFieldName);
								String outerTag = "Attributes";
								String innerTag = "Attribute";
								int start = in.getStartIndex(outerTag, 0, 0);
								int deadend = in.getEndIndex(outerTag, start, 0);
								int i;
								int noOfAtt = in.getNoOfFields(innerTag, start, deadend);
								int end = 0;
								String tempStr = "";
								String attrName = "";
								int count = 0;
								for (i = 0; i < noOfAtt; i++) {
									start = in.getStartIndex(innerTag, end, 0);
									end = in.getEndIndex(innerTag, start, 0);
									attrName = in.getValueOf("Name", start, end).trim();
									if (varMap != null && varMap.containsKey(attrName)) {
										count++;
										tempStr = (new StringBuffer("<Name>")).append(
												in.getValueOf("Name", start, end).trim()).append("</Name>").append("<Value>")
												.append(in.getValueOf("Value", start, end).trim()).append("</Value>")
												.toString();
										cstmt.setInt(1, iactionId);
										cstmt.setInt(2, iuserId);
										cstmt.setInt(3, iProcessDefId);
										cstmt.setInt(4, iActivityId);
										cstmt.setInt(5, iQueueId);
										cstmt.setString(6, sUserName);
										cstmt.setString(7, sActivityName);
										cstmt.setInt(8, iTotalWiCount);
										cstmt.setInt(9, iTotalDuration);
										cstmt.setString(10, sEngineName);
										cstmt.setString(11, sProcessInstance);
										cstmt.setInt(12, 0);
										cstmt.setInt(13, iFlag);
										cstmt.setInt(14, iWorkitemId);
										cstmt.setInt(15, iTotalPrTime);
										cstmt.setString(16, tempStr);
										cstmt.setString(17, sActionDateTime);
										cstmt.setInt(18, iDelayTime);
										cstmt.setInt(19, iWKInDelay);
										cstmt.setString(20, sReportType);
										cstmt.setInt(21, iMessageId);
										cstmt.setString(22, sUtilityName);
										cstmt.setInt(23, 2);
										cstmt.setInt(24, 0);
										cstmt.setInt(25, 2);
										cstmt.execute();
										if (dbType == 1
												|| dbType == 3) {
											rs = cstmt.getResultSet();
										}
										dbStatus = 0;
										// Here, and in the generic branch, the result set is read
										// only for dbTypes 1 and 3.
										if ((((dbType == 1 || dbType == 3) && rs != null)
												&& rs.next())
												|| dbType == 2) {

											if (dbType == 1
													|| dbType == 3) {
												if (dbType == 3) {
													stmt = con.createStatement();
													cursorName = rs.getString(1);
													rs.close();
													rs = stmt.executeQuery(new StringBuffer("Fetch All In \"").append(
															cursorName).append("\"").toString());
													if (rs != null)
														rs.next();
												}
												dbStatus = rs.getInt(1);
											} else if (dbType == 2) {
												dbStatus = cstmt.getInt(26);
											}
											if ((dbType == 1 || dbType == 3)
													&& rs != null) {
												if (rs != null) {
													rs.close();
													rs = null;
												}
												if (stmt != null) {
													stmt.close();
													stmt = null;
												}
											}
											if (dbStatus != 1) {
												mainCode = 400;
												subCode = 0;
												subject = WFSErrorMsg.getMessage(mainCode);
												descr = WFSErrorMsg.getMessage(subCode);
												errType = "TEMPORARY";
												break;
											}
										}
									}
								}
								// The action 75 call runs only after at least one attribute was
								// sent and all returned 1, and its status must also be 1.
								if (mainCode == 0 && count > 0) {
									// Add to Pending Queue
									cstmt.setInt(1, 75);
									cstmt.setInt(2, iuserId);
									cstmt.setInt(3, iProcessDefId);
									cstmt.setInt(4, iActivityId);
									cstmt.setInt(5, iQueueId);
									cstmt.setString(6, sUserName);
									cstmt.setString(7, sActivityName);
									cstmt.setInt(8, iTotalWiCount);
									cstmt.setInt(9, iTotalDuration);
									cstmt.setString(10, sEngineName);
									cstmt.setString(11, sProcessInstance);
									cstmt.setInt(12, 0);
									cstmt.setInt(13, iFlag);
									cstmt.setInt(14, iWorkitemId);
									cstmt.setInt(15, iTotalPrTime);
									cstmt.setString(16, "");
									cstmt.setString(17, sActionDateTime);
									cstmt.setInt(18, iDelayTime);
									cstmt.setInt(19, iWKInDelay);
									cstmt.setString(20, sReportType);
									cstmt.setInt(21, iMessageId);
									cstmt.setString(22, sUtilityName);
									cstmt.setInt(23, 2);
									cstmt.setInt(24, 0);
									cstmt.setInt(25, 2);
									cstmt.execute();
									if (dbType == 1 || dbType == 3) {
										rs = cstmt.getResultSet();
									}
									dbStatus = 0;
									if ((((dbType == 1 || dbType == 3) && rs != null)
											&& rs.next())
											|| dbType == 2) {

										if (dbType == 1
												|| dbType == 3) {
											if (dbType == 3) {
												stmt = con.createStatement();
												cursorName = rs.getString(1);
												rs.close();
												rs = stmt.executeQuery(new StringBuffer("Fetch All In \"").append(
														cursorName).append("\"").toString());
												if (rs != null)
													rs.next();
											}
											dbStatus = rs.getInt(1);
										} else if (dbType == 2) {
											dbStatus = cstmt.getInt(26);
										}
										if ((dbType == 1 || dbType == 3)
												&& rs != null) {
											if (rs != null) {
												rs.close();
												rs = null;
											}
											if (stmt != null) {
												stmt.close();
												stmt = null;
											}
										}
										WFSUtil.printOut("DBSTATUS  II" + dbStatus);
										if (dbStatus != 1) {
											mainCode = 400;
											subCode = 0;
											subject = WFSErrorMsg.getMessage(mainCode);
											descr = WFSErrorMsg.getMessage(subCode);
											errType = "TEMPORARY";
										}
									}
								}
								// The message is deleted and the whole transaction committed when
								// everything succeeded and the message had at least one attribute,
								// even if none matched varMap and no call was made. Otherwise it
								// is moved to WFFailedMessageTable as for action 78, and a 400
								// becomes an error reply.
								if (mainCode == 0 && noOfAtt > 0) {
									pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
									pstmt.setInt(1, iMessageId);
									pstmt.execute();
									pstmt.close();
									con.commit();
									con.setAutoCommit(true);
								}
								if (mainCode != 0 || noOfAtt <= 0) {
									WFSUtil.printOut("invalid message");
									con.rollback();
									con.setAutoCommit(true);
									con.setAutoCommit(false);
									queryToInsert = (new StringBuffer(
											"Insert Into WFFailedMessageTable (MessageId, Message, Status, FailureTime) Select messageId, ")
											.append("message, ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", ")
											.append(WFSUtil.getDate(dbType)).append(
													" From WFMessageInProcessTable WHERE MessageId = ?")).toString();
									pstmt = con.prepareStatement(queryToInsert);
									pstmt.setInt(1, iMessageId);
									pstmt.execute();
									pstmt.close();
									pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
									pstmt.setInt(1, iMessageId);
									pstmt.execute();
									pstmt.close();
									con.commit();
									con.setAutoCommit(true);
								}
							} else if (iactionId == 72) {
								// Action 72 inserts one WFEscalationTable row per Escalate element
								// of EscalationData, then deletes the message. Each element is
								// loaded into the parser in turn to read its fields.
								NGXmlList escList = null;
								String escData = null;
								escList = in.createList("EscalationData", "Escalate");
								escList.reInitialize();
								while (escList.hasMoreElements()) {
									escData = escList.getVal("Escalate");
									in.setInputXML(escData);
									String escalationId = "";
									String sEscMode = in.getValueOf("EscalationMode", "", false);
									String sEscConcernedAuthInfo = in.getValueOf("ConcernedAuthInfo", "", false);
									String sEscComments = in.getValueOf("Comments", "", false);
									String sEscMessage = in.getValueOf("Message", "", false);
									String sEscSchDate = in.getValueOf("ScheduleTime", "", false);
									// ScheduleTime is placed in the SQL text through
									// WFSUtil.TO_DATE; every other value is bound. For dbTypes 1,
									// 3 and 4 the Message text is bound as a character stream at
									// parameter 8.
									if (dbType == 1 || dbType == 4 || dbType == 3) {
										pstmt = con.prepareStatement(new StringBuffer("Insert Into WFEscalationTable (")
												.append(
														"ProcessInstanceId, WorkitemId, ProcessDefId, ActivityId, EscalationMode, ConcernedAuthInfo, Comments, Message, ScheduleTime) Values (?, ?, ?, ?, ?, ?, ?, ?, ").append(
														WFSUtil.TO_DATE(sEscSchDate, true, dbType)).append(")").toString());
									} else if (dbType == 2) {
										// dbType 2 takes the row id from WFSUtil.nextVal, inserts
										// EMPTY_CLOB() with only seven bound values, and writes
										// the message afterwards with WFSUtil.writeOracleCLOB
										// keyed by that id. All of this runs in one transaction,
										// committed here only if this method opened it.
										if (con.getAutoCommit()) {
											con.setAutoCommit(false);
											commit = true;
										}
										escalationId = WFSUtil.nextVal(con, "EscalationId", dbType);
										pstmt = con
												.prepareStatement((new StringBuffer("Insert Into WFEscalationTable (").append(
														"EscalationId, ").append(
														"ProcessInstanceId, WorkitemId, ProcessDefId, ActivityId, ").append(
														"EscalationMode, ConcernedAuthInfo, Comments, Message, ScheduleTime) Values (").append(
														escalationId).append(", ").append("?, ?, ?, ?, ?, ?, ?, EMPTY_CLOB(), ").append(
														WFSUtil.TO_DATE(sEscSchDate, true, dbType)).append(")")).toString());
									}
									WFSUtil.DB_SetString(1, sProcessInstance, pstmt, dbType);
									pstmt.setInt(2, iWorkitemId);
									pstmt.setInt(3, iProcessDefId);
									pstmt.setInt(4, iActivityId);
									WFSUtil.DB_SetString(5, sEscMode, pstmt, dbType);
									WFSUtil.DB_SetString(6, sEscConcernedAuthInfo, pstmt, dbType);
									WFSUtil.DB_SetString(7, sEscComments, pstmt, dbType);
									if (dbType == 1 || dbType == 4 || dbType == 3) {
										pstmt.setCharacterStream(8, new StringReader(sEscMessage), sEscMessage.length());
									}
									pstmt.execute();
									pstmt.close();
									pstmt = null;
									if (dbType == 2) {
										stmt = con.createStatement();

										WFSUtil.writeOracleCLOB(con, stmt, "WFEscalationTable", "Message", new StringBuffer(
												"escalationId = ").append(escalationId).toString(), sEscMessage);

										stmt.close();
										stmt = null;
										if (commit) {
											con.commit();
											con.setAutoCommit(true);
											commit = false;
										}
									}
									escList.skip();
								}
								// The id is concatenated into this delete, not bound, and it runs
								// once after every escalation row is written.
								pstmt = con.prepareStatement(new StringBuffer(" Delete From WFMessageInProcessTable Where MessageId = ")
										.append(iMessageId).toString());
								pstmt.execute();
								pstmt.close();
								pstmt = null;
							}
							else if (iactionId == 88) {
								// Action 88 sets status R on the audit-trail document row of this
								// process instance and work item, and deletes the message in the
								// same transaction.
								if (con.getAutoCommit()) {
									con.setAutoCommit(false);
								}
								pstmt = con.prepareStatement("Update  WFAuditTrailDocTable Set Status = ? where "
										+ "processInstanceId = ? and WorkitemId = ? ");
								WFSUtil.DB_SetString(1, "R", pstmt, dbType);
								WFSUtil.DB_SetString(2, sProcessInstance, pstmt, dbType);
								pstmt.setInt(3, iWorkitemId);
								int res = pstmt.executeUpdate();
								pstmt.close();
								// It commits only when both the update and the delete changed
								// rows. A delete that removes nothing rolls the update back and
								// still answers MainCode 0. No matching document row rolls back
								// and sets 400, which becomes an error reply, so the message stays
								// in WFMessageInProcessTable.
								if (res > 0) {
									pstmt = con
											.prepareStatement((new StringBuffer("Delete From WFMessageInProcessTable Where MessageId = "))
													.append(iMessageId).toString());
									int f = pstmt.executeUpdate();
									if (f > 0) {
										if (!con.getAutoCommit()) {
											con.commit();
											con.setAutoCommit(true);
										}
									} else {
										if (!con.getAutoCommit()) {
											con.rollback();
											con.setAutoCommit(true);
										}
									}
								}

								else {
									if (!con.getAutoCommit()) {
										con.rollback();
										con.setAutoCommit(true);
									}
									System.err.println("[Update WFAuditTrailDocTable] Failed ");
									mainCode = 400;
									subCode = 0;
									subject = WFSErrorMsg.getMessage(mainCode);
									descr = WFSErrorMsg.getMessage(subCode);
									errType = "TEMPORARY";
								}
							}

							else if (actionIDMap.containsKey(new Integer(iactionId))) {
								// Pass every other known action to the procedure
								cstmt.setInt(1, iactionId);
								cstmt.setInt(2, iuserId);
								cstmt.setInt(3, iProcessDefId);
								cstmt.setInt(4, iActivityId);
								cstmt.setInt(5, iQueueId);
								cstmt.setString(6, sUserName);
								cstmt.setString(7, sActivityName);
								cstmt.setInt(8, iTotalWiCount);
								cstmt.setInt(9, iTotalDuration);
								cstmt.setString(10, sEngineName);
								cstmt.setString(11, sProcessInstance);
								cstmt.setInt(12, iFiledId);
								cstmt.setInt(13, iFlag);
								cstmt.setInt(14, iWorkitemId);
								cstmt.setInt(15, iTotalPrTime);
								cstmt.setString(16, sFieldName);
								cstmt.setString(17, sActionDateTime);
								cstmt.setInt(18, iDelayTime);
								cstmt.setInt(19, iWKInDelay);
								cstmt.setString(20, sReportType);
								cstmt.setInt(21, iMessageId);
								cstmt.setString(22, sUtilityName);
								cstmt.setInt(23, 2);
								cstmt.setInt(24, 0);
								cstmt.setInt(25, 1);

								sTime = System.currentTimeMillis();
								if (dbType == 3) {
									con.setAutoCommit(false);
								}

								cstmt.execute();

								eTime = System.currentTimeMillis();

								if (dbType == 1 || dbType == 3) {
									rs = cstmt.getResultSet();
								}
								dbStatus = 0;
								if ((((dbType == 1 || dbType == 3) && rs != null)
										&& rs.next())
										|| dbType == 2) {

									if (dbType == 1 || dbType == 3) {
										if (dbType == 3) {
											stmt = con.createStatement();
											cursorName = rs.getString(1);
											rs.close();
											rs = stmt.executeQuery(new StringBuffer("Fetch All In \"").append(cursorName).append(
													"\"").toString());
											if (rs != null)
												rs.next();
										}
										dbStatus = rs.getInt(1);
									} else if (dbType == 2) {
										dbStatus = cstmt.getInt(26);
									}
									if ((dbType == 1 || dbType == 3)
											&& rs != null) {
										if (rs != null) {
											rs.close();
											rs = null;
										}
										if (stmt != null) {
											stmt.close();
											stmt = null;
										}
										if (dbType == 3) {
											con.commit();
											con.setAutoCommit(true);
										}
									}
									if (dbStatus != 1) {
										mainCode = 400;
										subCode = 0;
										subject = WFSErrorMsg.getMessage(mainCode);
										descr = WFSErrorMsg.getMessage(subCode);
										errType = "TEMPORARY";
									}
								}
							} else {
								// Delete the message from WFMessageInProcessTable
								pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
								pstmt.setInt(1, iMessageId);
								pstmt.execute();
								pstmt.close();
							}
						} else {
							// A zero or negative message id ends as 18/810, answered as a normal
							// 'no message' reply.
							mainCode = 18;
							subCode = 810;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
						if ((dbType == 1 || dbType == 3)
								&& rs != null) {
							try {
								rs.close();
								rs = null;
							} catch (Exception ee) {
							}
						}
					}
				} else {
					mainCode = 18;
					subCode = 810;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				output = new StringBuffer(500);
				output.append(gen.createOutputFile("WFProcessMessage"));
				output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				output.append(gen.closeOutputFile("WFProcessMessage"));
			}

			// 18 and 400 are each rebuilt as an error body with CSSession, and mainCode is reset
			// to 0. Only errors from the catch blocks below reach the finally block with mainCode
			// set.
			if (mainCode == 18) {
				output = new StringBuffer(500);
				output.append(gen.writeError("WFProcessMessage", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				output.delete(output.indexOf("</WFProcessMessage_Output>"), output.length());
				output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				output.append(gen.closeOutputFile("WFProcessMessage"));
				mainCode = 0;
			}
			if (mainCode == 400) {
				output = new StringBuffer(500);
				output.append(gen.writeError("WFProcessMessage", 400, 0, "TEMPORARY", WFSErrorMsg.getMessage(400), ""));
				output.delete(output.indexOf("</WFProcessMessage_Output>"), output.length());
				output.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				output.append(gen.closeOutputFile("WFProcessMessage"));
				mainCode = 0;
			}
		} catch (SQLException sqlEx) {
			WFSUtil.printErr("", sqlEx);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
					descr = new StringBuffer(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState())
							.append(")").toString();
				}
			}

			else
				descr = sqlEx.getMessage();
		} catch (NumberFormatException nFE) {
			WFSUtil.printErr("", nFE);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nFE.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (JTSException jtsExp) {
			WFSUtil.printErr("", jtsExp);
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			try {
				// Any transaction left open by a failed step is rolled back first, so the move
				// below runs in its own transaction.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception ee) {
			}
			try {
				// Runs only when an exception was caught after a message was locked. The row is
				// copied to WFFailedMessageTable with status F and the current date, then deleted;
				// a failure here is only logged, and the inner finally rolls it back.
				if (mainCode != 0) {
					if (iMessageId > 0) {
						// Move the message that could not be processed to WFFailedMessageTable
						con.setAutoCommit(false);
						String queryToInsert = (new StringBuffer(
								"Insert Into WFFailedMessageTable (MessageId, Message, Status, FailureTime) Select messageId, ")
								.append("message, ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", ").append(
										WFSUtil.getDate(dbType)).append(" From WFMessageInProcessTable WHERE MessageId = ?"))
								.toString();
						pstmt = con.prepareStatement(queryToInsert);
						pstmt.setInt(1, iMessageId);
						pstmt.execute();
						pstmt.close();
						pstmt = con.prepareStatement(" Delete From WFMessageInProcessTable Where MessageId = ? ");
						pstmt.setInt(1, iMessageId);
						pstmt.execute();
						pstmt.close();
						con.commit();
						con.setAutoCommit(true);
						pstmt = null;
					}
				}
			} catch (Exception ee) {
				WFSUtil.printErr("", ee);
			} finally {
				try {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				} catch (Exception ee) {
				}
			}
			// Each resource is closed in its own try, so one failing close does not stop the
			// others or the throw below.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ee) {
			}
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ee) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Calls WFSUtil.updateLastModifiedTime for the engine and replies MainCode 0 without a session
	 * check. Any exception or error becomes 400/804.
	 */
	public String WFUpdateCache(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try {
			String engine = in.getValueOf("EngineName");
			// Modifying the last modified time in the cache
			WFSUtil.updateLastModifiedTime(con, engine);
			output = new StringBuffer(500);
			output.append(gen.createOutputFile("WFUpdateCache"));
			output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			output.append(gen.closeOutputFile("WFUpdateCache"));
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * For a valid session and Operation U, the default, runs the .sql files in the directory named
	 * by CabUpgradePath in WFAppContext.xml and records each directory entry in WFCabVersionTable,
	 * creating the table if it is missing. The reply lists the files that succeeded and failed;
	 * any other operation gives 400/811.
	 */
	public String WFCompileScript(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer output = null;
		String cabVersionTag = "";

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = null;
		Statement stmt = null;
		ResultSet rs = null;
		WFConfigurationLocator configLocator = null;
		try {
			int sessionID = in.getIntOf("SessionId", 0, false);
			String engine = in.getValueOf("EngineName");
			String operation = in.getValueOf("Operation", "U", true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			StringBuffer successList = new StringBuffer(50);
			StringBuffer failedList = new StringBuffer(50);

			output = new StringBuffer(500);
			configLocator = WFConfigurationLocator.getSharedInstance();
			// The config path is the Omniflow_Config_Location path followed by WFSConfig, the
			// platform separator and WFAppContext.xml. It is read before the session check, so a
			// failure reading it surfaces as 400/804 whatever the session.
			String strConfigFileName = (new StringBuffer()).append
			((new StringBuffer()).append((new StringBuffer()).append(configLocator.getPath("Omniflow_Config_Location")).
					append("WFSConfig").append(File.separator).append("WFAppContext.xml").toString())).toString();
			XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
			String tagToParse = null;

			cabVersionTag = in.getValueOf("CabVersion", "", false);

			if (WFSUtil.WFCheckSession(con, sessionID) == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else if (operation.equalsIgnoreCase("U"))
				/* Upgrade */
				tagToParse = "CabUpgradePath";
				else {/* Other operations are not supported */
					mainCode = 400;
					subCode = 811;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (mainCode == 0) {
					// tagToParse is set on every path that reaches this point with mainCode 0, so
					// it is never null here.
					String scriptPath = parserTemp.getValueOf(tagToParse);

					File tobeCompiled = null;
					File dir = new File(scriptPath);
					// A path that is not a directory is logged and gives 400/811.
					if (dir.isDirectory()) {
						File[] allFiles = dir.listFiles();
						String fileExt = null;
						String fileName = null;
						StringTokenizer strTokenizer = null;
						String strScript = null;
						int dotIndex = 0;
						String nextToken = null;
						boolean failureFlag = false;
						stmt = con.createStatement();

						String lastUniqueValue = "";
						String sqlInsert = null;
						String sqlUpdate = null;
						String sqlCreate = null;

						// Create the CabVersion table if it does not exist
						if (dbType == 2) {
							// check for table
							rs = stmt.executeQuery((new StringBuffer(
								"SELECT * FROM USER_TABLES WHERE TABLE_NAME = ")).append(
									WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable", true, dbType), false, dbType))
									.toString());
							// Each dbType creates WFCabVersionTable in its own dialect only when
							// its catalog query finds no row. Ids come from a separate
							// CABVERSIONID sequence for dbType 2, an IDENTITY column for dbType 1
							// and a SERIAL column for dbType 3.
							if (!rs.next()) {
								sqlCreate = (new StringBuffer(
										"CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR2(10) NOT NULL, "))
										.append(
												"cabVersionId INT NOT NULL PRIMARY KEY, creationDate DATE, lastModified DATE, ")
										.append(
												"Remarks NVARCHAR2(200) NOT NULL, \t\t\tStatus NVARCHAR2(1))").toString();
								stmt.executeUpdate(sqlCreate);
								rs.close();
							}
							// check for sequence
							rs = stmt.executeQuery((new StringBuffer(
								"SELECT * FROM USER_SEQUENCES WHERE SEQUENCE_NAME = ")).append(
									WFSUtil.TO_STRING(WFSUtil.TO_STRING("cabVersionId", true, dbType), false, dbType))
									.toString());
							if (!rs.next()) {
								sqlCreate = "CREATE SEQUENCE CABVERSIONID INCREMENT BY 1 START WITH 1";
								stmt.executeUpdate(sqlCreate);
								rs.close();
							}
						} else if (dbType == 1) {
							rs = stmt.executeQuery((new StringBuffer(
								"SELECT * FROM sysObjects WHERE NAME = ")).append(
									WFSUtil.TO_STRING("WFCabVersionTable", true, dbType)).toString());
							if (!rs.next()) {
								sqlCreate = (new StringBuffer(
										"CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR(10) NOT NULL, cabVersionId "))
										.append(
												"INT IDENTITY (1,1) PRIMARY KEY, creationDate DATETIME, lastModified DATETIME, ")
										.append(
												"Remarks NVARCHAR(200) NOT NULL, Status NVARCHAR(1))").toString();
								stmt.executeUpdate(sqlCreate);
								rs.close();
							}
						} else if (dbType == 3) {
							rs = stmt.executeQuery((new StringBuffer(
								"SELECT * FROM PG_TABLES WHERE ")).append(
									WFSUtil.TO_STRING("TABLENAME", false, dbType)).
									append(" = ").append(
									WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable", true, dbType), false, dbType)).toString());
							if (!rs.next()) {
								// also creates a sequence 'SerialTableName_SerialFieldName_seq'
								// and uses it for column defn
								sqlCreate = (new StringBuffer(
										"CREATE TABLE WFCabVersionTable (cabVersion\tVARCHAR(30)\tNOT NULL,"))
										.append(
												"cabVersionId SERIAL PRIMARY KEY,creationDate TIMESTAMP,lastModified\tTIMESTAMP,")
										.append("Remarks VARCHAR(200) NOT NULL,Status VARCHAR(1))").toString();
								stmt.executeUpdate(sqlCreate);
								rs.close();
							}
						}

						// Every directory entry gets a row with Remarks set to its file name and
						// status N before its extension is checked, so subdirectories and non-.sql
						// files are recorded but never marked Y.
						for (int i = 0; i < allFiles.length; i++) {
							tobeCompiled = allFiles[i];
							fileName = tobeCompiled.getName();
							WFSUtil.printOut(fileName);

							// Make an entry in WFCabVersionTable
							if (dbType == 2) {
								// lastUniqueValue is the new row's id: fetched before the insert
								// for dbTypes 2 and 3, and read back after it for dbType 1. The
								// final UPDATE uses it to mark this file's row.
								lastUniqueValue = WFSUtil.nextVal(con, "cabVersionId", dbType);
								sqlInsert = (new StringBuffer(
										"INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, ")).
										append("lastModified, Remarks, Status) VALUES (").append(
												WFSUtil.TO_STRING(cabVersionTag, true, dbType)).append(" , ").append(
														lastUniqueValue).append(", ").append(WFSUtil.getDate(dbType)).
														append(", ").append(WFSUtil.getDate(dbType)).append(
														", ").append(WFSUtil.TO_STRING(fileName, true, dbType)).append(
																" , ").append(WFSUtil.TO_STRING("N", true, dbType)).append(")").toString();
								stmt.executeUpdate(sqlInsert);
							} else if (dbType == 1) {
								sqlInsert = (new StringBuffer(
										"INSERT INTO WFCabVersionTable(cabVersion, creationDate, lastModified, ")).
									append("Remarks, Status) VALUES (").append(
											WFSUtil.TO_STRING(cabVersionTag, true, dbType)).append(" , ").append(
													WFSUtil.getDate(dbType)).append(", ").append(
													WFSUtil.getDate(dbType)).append(", ").append(
															WFSUtil.TO_STRING(fileName, true, dbType)).append(" , ").
															append(WFSUtil.TO_STRING("N", true, dbType)).append(")").toString();
								stmt.executeUpdate(sqlInsert);
								rs = stmt.executeQuery("SELECT @@IDENTITY"); //gets the identity value inserted in this session
								if (rs.next())
									lastUniqueValue = rs.getString(1);
							} else if (dbType == 3) {
								rs = stmt.executeQuery("SELECT NEXTVAL('WFCABVERSIONTABLE_CABVERSIONID_SEQ')");
								if (rs.next())
									lastUniqueValue = rs.getString(1);
								sqlInsert = (new StringBuffer(
										"INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, lastModified, ")).
									append("Remarks, Status) VALUES (").append(
											WFSUtil.TO_STRING(cabVersionTag, true, dbType)).append(" , ").
											append(lastUniqueValue).append(" , ").append(WFSUtil.getDate(dbType)).
											append(", ").append(WFSUtil.getDate(dbType)).append(" , ").
											append(WFSUtil.TO_STRING(fileName, true, dbType)).append(" , ").
											append(WFSUtil.TO_STRING("N", true, dbType)).append(")").toString();
								stmt.executeUpdate(sqlInsert);
							}
							rs.close();

							// The extension is everything after the first dot. 'upgrade.sql' gives
							// 'sql'; 'v1.upgrade.sql' gives 'upgrade.sql' and is skipped; '.sql'
							// has its dot at 0 and gets an empty extension.
							dotIndex = fileName.indexOf(".");
							if (dotIndex > 0)
								fileExt = fileName.substring(dotIndex + 1, fileName.length());
							else
								fileExt = "";
							if (tobeCompiled.isFile() && fileExt.equalsIgnoreCase("sql")) {
								strScript = WFSUtil.readFile(tobeCompiled);
								// Statements are split on '~' and blank pieces are skipped, so 'A
								// ~ B ~ ' runs A and B. Carriage returns become spaces. A failing
								// statement is logged and the rest still run, but any failure
								// leaves the file at status N and in FailedFileList.
								strTokenizer = new StringTokenizer(strScript, "~");
								failureFlag = false;
								while (strTokenizer != null && strTokenizer.hasMoreTokens()) {
									nextToken = strTokenizer.nextToken().trim();
									if (nextToken.length() > 0)
									{
										try {
											stmt.execute(nextToken.replace('\r', ' '));
										} catch (SQLException sqlEx) {
											WFSUtil.printErr("", sqlEx);
											failureFlag = true;
											WFSUtil.printErr(new StringBuffer(
												"[WFInternal] WFCompileScript() ").append(sqlEx.getMessage()).append(
													" while execution of : ").append(fileName).append(" Script >\n").
													append(nextToken).toString());
										}
									}
								}
								if (!failureFlag) {
									// Mark the entry in WFCabVersionTable as compiled
									sqlUpdate = (new StringBuffer(
											"UPDATE WFCabVersionTable SET status = ")).append(
												WFSUtil.TO_STRING("Y", true, dbType)).append(", lastModified = ").append(
														WFSUtil.getDate(dbType)).append(" WHERE cabVersionId = ").
														append(lastUniqueValue).toString();
													// Only a file whose statements all succeeded is
													// switched to Y, with a fresh lastModified.
													stmt.executeUpdate(sqlUpdate);
													successList.append("<FileName>");
													successList.append(tobeCompiled);
													successList.append("</FileName>");
								}
								else {
									failedList.append("<FileName>");
									failedList.append(tobeCompiled);
									failedList.append("</FileName>");
								}
							}
						}
					} else {
						WFSUtil.printErr(new StringBuffer("\n\n[WFInternal] WFCompileScript() ")
								.append("scriptPath >> ")
								.append(scriptPath).append(" not a DIRECTORY").toString());
						mainCode = 400;
						subCode = 811;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

					// SuccessFileList and FailedFileList appear only when non-empty. Each holds
					// FileName elements with the file's full path as File.toString gives it.
					if (mainCode == 0) {
						output.append(gen.createOutputFile("WFCompileScript"));
						if (successList.length() > 0)
							output.append(gen.writeValueOf("SuccessFileList", successList.toString()));
						if (failedList.length() > 0)
							output.append(gen.writeValueOf("FailedFileList", failedList.toString()));
						output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
						output.append(gen.closeOutputFile("WFCompileScript"));
					}
				}
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		} finally {
			// Closes the result set and statement with close errors ignored, then throws any
			// pending error.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlEx) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException sqlEx) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return output.toString();
	}

	/**
	 * Reached through execute's WFEncryptData option. After a session check it asks the NGOIsAdmin
	 * handler, through WFFindClass, whether the session belongs to an administrator. Only an
	 * IsAdmin of Y, compared case-insensitively, lets Data pass through Utility.encode into the
	 * reply. A non-administrator gets mainCode 300 with subCode 0 and no subject or description.
	 */
	private String WFEncryptData(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {

		int subCode = 0;
		int mainCode = 0;
		String descr = null;
		String subject = null;
		String errType = "TEMPORARY";
		StringBuffer output = new StringBuffer(500);
		String data = "";
		String convertedData = "";
		String ngoCallOutput = "";
		StringBuffer ngoCallInputXML = new StringBuffer(100);
		XMLParser parser = new XMLParser();

		try {
			String engine = in.getValueOf("EngineName");
			int sessionID = in.getIntOf("SessionId", 0, false);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null) {
				// only an administrator may convert data
				ngoCallInputXML.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option><CabinetName>");
				ngoCallInputXML.append(engine);
				ngoCallInputXML.append("</CabinetName><UserDBId>");
				ngoCallInputXML.append(sessionID);
				ngoCallInputXML.append("</UserDBId></NGOIsAdmin_Input>");
				parser.setInputXML(ngoCallInputXML.toString());
				ngoCallOutput = WFFindClass.getReference().execute("NGOIsAdmin", engine, con, parser, gen);
				parser.setInputXML(ngoCallOutput);
				if ((parser.getValueOf("IsAdmin")).equalsIgnoreCase("Y")) {
					data = in.getValueOf("Data", "", false);
					convertedData = Utility.encode(data);
				} else {
					mainCode = 300;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				output.append(gen.createOutputFile("WFEncryptData"));
				output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				output.append(gen.writeValueOf("Data", convertedData));
				output.append(gen.closeOutputFile("WFEncryptData"));
			}
		} catch (IllegalArgumentException iae) {
			WFSUtil.printErr("", iae);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = iae.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (JTSException jtsExp) {
			WFSUtil.printErr("", jtsExp);
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		}
		// No finally block here: the error is thrown after the catch blocks, and output is
		// returned only when mainCode is 0.
		if (mainCode != 0) {
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return output.toString();
	}

	/**
	 * Mirror of WFEncryptData with the same administrator check and error mapping, except that
	 * Data is passed through Utility.decode.
	 */
	private String WFDecryptData(Connection con, XMLParser in, XMLGenerator gen) throws JTSException, WFSException {

		int subCode = 0;
		int mainCode = 0;
		String descr = null;
		String subject = null;
		String errType = "TEMPORARY";
		StringBuffer output = new StringBuffer(500);
		String data = "";
		String convertedData = "";
		String ngoCallOutput = "";
		StringBuffer ngoCallInputXML = new StringBuffer(100);
		XMLParser parser = new XMLParser();
		try {
			String engine = in.getValueOf("EngineName");
			int sessionID = in.getIntOf("SessionId", 0, false);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null) {
				ngoCallInputXML.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option><CabinetName>");
				ngoCallInputXML.append(engine);
				ngoCallInputXML.append("</CabinetName><UserDBId>");
				ngoCallInputXML.append(sessionID);
				ngoCallInputXML.append("</UserDBId></NGOIsAdmin_Input>");
				parser.setInputXML(ngoCallInputXML.toString());
				ngoCallOutput = WFFindClass.getReference().execute("NGOIsAdmin", engine, con, parser, gen);
				parser.setInputXML(ngoCallOutput);
				if ((parser.getValueOf("IsAdmin")).equalsIgnoreCase("Y")) {
					data = in.getValueOf("Data", "", false);
					convertedData = Utility.decode(data);
				} else {
					mainCode = 300;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				output.append(gen.createOutputFile("WFDecryptData"));
				output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				output.append(gen.writeValueOf("Data", convertedData));
				output.append(gen.closeOutputFile("WFDecryptData"));
			}
		} catch (IllegalArgumentException iae) {
			WFSUtil.printErr("", iae);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = iae.toString();
		} catch (NullPointerException nPE) {
			WFSUtil.printErr("", nPE);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nPE.toString();
		} catch (JTSException jtsExp) {
			WFSUtil.printErr("", jtsExp);
			mainCode = 400;
			subCode = jtsExp.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsExp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		}
		// As in WFEncryptData, any non-zero mainCode, including 300 for a non-administrator, is
		// thrown before output is returned.
		if (mainCode != 0) {
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return output.toString();
	}
}
