/*
 * Answers internal workflow server requests. execute picks a handler from the request's Option
 * element and passes it the shared connection, parser and generator. Each handler reads its inputs
 * from the parser, runs SQL or stored procedures, and builds the XML reply with the generator. The
 * queue-message handlers form a chain: WFProcessNextMessage locks a message through
 * WFGetNextMessage and then submits it through WFFindClass as a WFProcessMessage request, and the
 * processing handlers move a message whose processing throws into WFFailedMessageTable. Instance
 * handlers report failures by throwing WFSException from their finally blocks, static handlers
 * return error XML from WFSUtil.generalError, and a no-data result (main code 18) is mostly
 * returned as ordinary output; dbType selects procedure signatures, how results come back (result
 * set, out parameters or a cursor fetched by name) and catalog queries.
 */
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
import java.sql.Statement;
import java.util.ArrayList;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.srvr.WFFindClass;
import java.sql.CallableStatement;
import java.sql.Types;
import com.garlevel.omni.jts.cache.CachedActionObject;
import java.io.Reader;
import java.sql.Clob;
import java.util.HashMap;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.wf.util.misc.Utility;
import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;
import com.garlevel.omni.jts.txn.WFTransactionFree;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.jts.util.WFWebServiceUtilAxis2;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.ProtocolException;
import java.util.LinkedHashMap;
import java.util.Properties;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

/**
 * Has no fields, so handlers share nothing between calls. Whatever a handler needs across calls
 * comes from the database, the caches or the server properties, and each call works only on the
 * connection, parser and generator it is given.
 */
public class WFInternal extends NGOServerInterface
{
 
	/**
	* Executes the methods under this class and returns the respective outputs.
	* @param  	con   Connection object
	* @param  	parser   XMLParser object
	* @param  	gen   XMLGenerator object
	* @return 	java.lang.String 
	* @exception  	WFSException
	* @exception  	JTSException
	*/
	public String execute(Connection con, com.garlevel.omni.jts.cmgr.XMLParser parser, com.garlevel.omni.jts.cmgr.XMLGenerator gen) throws JTSException,WFSException
	{
		String outputXml = null ;
		// Option is compared case-sensitively in the chain below, so a value such as wfloadbalance
		// matches nothing and falls through to the 105 error reply.
		String option = parser.getValueOf("Option", "", false);
		
		// Every branch hands over the same three objects, so a handler that reloads the parser
		// with new XML changes what later reads from that parser see, which matters for the
		// message handlers that call each other.
		if(option.equals("WFLoadBalance"))
		{	
			outputXml = loadBalance(con, parser, gen);
		}
		else if(option.equals("WFCheckExpiry"))
		{
			outputXml = checkExpiry(con, parser, gen);
		}
		else if(option.equals("Execute"))
		{
			outputXml = Execute(con, parser, gen);
		}
		else if(option.equals("WFGetNextMessage"))
		{	
			outputXml = WFGetNextMessage(con, parser, gen);
		}
		else if(option.equals("WFProcessNextMessage"))
		{
			outputXml = WFProcessNextMessage(con, parser, gen);
		}
		else if(option.equals("WFProcessMessage"))
		{
			// The WFProcessMessage option is served by WFProcessMessageExt. That handler takes the
			// message fields from this request itself instead of fetching a queued message through
			// the stored procedure.
			outputXml = WFProcessMessageExt(con, parser, gen);
		}
		else if(option.equals("WFEncryptData"))
		{
			outputXml = WFEncryptData(con, parser, gen);
		}
		else if(option.equals("WFDecryptData"))
		{
			outputXml = WFDecryptData(con, parser, gen);
		}
		else if(option.equals("WFUpdateCache"))
		{
			outputXml = WFUpdateCache(con, parser, gen);
		}
		else if(option.equals("WFCompileScript"))
		{
			outputXml = WFCompileScript(con, parser, gen);
		}
		else if(option.equals("WFWSDL2Java"))
		{
			outputXml = WFWSDL2Java(con, parser, gen);
		}
		else if(option.equals("WFGetSearchCriteria"))
		{
			outputXml = WFGetSearchCriteria(con, parser, gen);
		}
		else if(option.equals("WFSetAssociatedURL"))
		{
			outputXml = WFSetAssociatedURL(con, parser, gen);
		}
		else if(option.equals("WFSplitWorkitemOnEvent"))
		{
			outputXml = WFSplitWorkitemOnEvent(con, parser, gen);
		}
		else if(option.equals("WFProcessWebServiceResponse"))
		{ 
			outputXml = WFProcessWebServiceResponse(con, parser, gen);
		}
		else if(option.equals("WFGetColumnListForTable"))
		{
			outputXml = WFGetColumnListForTable(con, parser, gen);
		}
		else if(option.equals("WFIsSessionValid"))
		{
		  outputXml=WFIsSessionValid(con, parser, gen);
		}
		else if(option.equals("WFGetStatusForFile"))
		{
		 outputXml=WFGetStatusForFile(con, parser, gen);
		}
		else if(option.equals("WFGetBPELProcessDefinition"))
		{
		  outputXml=WFGetBPELProcessDefinition(con, parser, gen);			
		}
		
		else
		{
			// An unknown option gets an error XML reply with code 105 built by the generator,
			// returned like any other reply instead of thrown.
			outputXml = gen.writeError("WFInternal", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), "");
		}
		return outputXml;
	}




	/**
	* Checks the session, collects the queues to process and the users of each queue,
	* gets the load of every user, and reassigns unlocked work items from overloaded
	* or unassigned entries to the users below the average load.

	* @param  con
	* @param  parser
	* @param  gen
	* @return java.lang.String 
	* @exception com.garlevel.omni.jts.excp.JTSException
	* @exception com.garlevel.omni.jts.excp.WFSException
	*/
	public String loadBalance(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		// qIds, qNames and qTypes are parallel lists: index i in each describes the same queue,
		// and the balancing loop reads all three with one counter, so they must grow together.
		ArrayList qIds = new ArrayList();
		ArrayList qNames = new ArrayList();
		ArrayList qTypes = new ArrayList();
		String queueName = "";
		String queueType = "";
		int counter = 0;
		int results = 0;
		int resTemp = 0;
		String engine = null;
		String option = null;
		boolean debugFlag = false;
		ArrayList completeList = new ArrayList();
		String usrloadQuery = "";
		String csName = "";
		try
		{
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			// SessionID is passed as required and QueueID as optional. A QueueID of 0 means no
			// queue was named, which decides between listing every queue of the type and balancing
			// just one.
			int sessionID = parser.getIntOf("SessionID", 0, false );
			boolean queueIdProvided = false;
			int qId = parser.getIntOf("QueueID", 0, true );
			String qType = null;
			// queueIdProvided is fixed once here, and both the queue-listing branch and the
			// per-queue loop test it.
			queueIdProvided = (qId != 0);
			csName = parser.getValueOf("CSName");
			// QueueType defaults to D. For D queues the users come from the queue's own user
			// mapping. Any other type needs the users given in the UserId element.
			queueType = parser.getValueOf("QueueType", "D", true );
			String userIndex = parser.getValueOf("UserId", "", true );
			usrloadQuery = "";
			ArrayList filterWIList = null;
			ArrayList filterPIList = null;
			stmt = con.createStatement();
			// WFCheckSession returns the participant for a live session or null, and null leads
			// straight to error 11 without touching any queue.
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			int cssession = 0 ;
			
			if( ps != null )
			{
				int userID;
				// A participant of type U balances the D queues it is mapped to in USERQUEUETABLE,
				// with name and type read in the same query so the lists stay aligned.
				if (ps.gettype() == 'U')
				{
					userID = ps.getid();
					String userQueueQuery = "select a.queueid, a.queuename, a.queueType from QUEUEDEFTABLE a, USERQUEUETABLE b where b.Userid=" + userID + " And a.QueueType='D' And a.queueid=b.queueid";
					rs = stmt.executeQuery(userQueueQuery);
					counter = 0;
					while(rs!= null && rs.next())
					{
						++counter;
						qIds.add(new Integer(rs.getInt(1)));
						qNames.add(rs.getString(2).trim());
						qTypes.add(rs.getString(3).trim());
					}
					if(rs != null)
						rs.close();
					counter = 0;
				}
				else
				{
					// Other participant types balance every queue of the requested type, or only
					// the given QueueID. In the second case only the id is stored here; the name
					// and type are read inside the loop, where the type check happens.
					userID = ps.getid();
					if(!queueIdProvided)
					{
						rs = stmt.executeQuery("Select queueId, queueName, queueType from QueueDefTable "+WFSUtil.getTableLockHintStr(dbType)+" where QueueType = " + WFSUtil.TO_STRING(queueType, true, dbType) );
						counter = 0;
						while(rs!= null && rs.next())
						{
							++counter;
							qIds.add(new Integer(rs.getInt(1)));
							qNames.add(rs.getString(2).trim());
							qTypes.add(rs.getString(3).trim());
						}
						if(rs != null)
							rs.close();
						counter = 0;
					}else
					{
						// With a QueueID, qIds holds one entry, so the loop below runs once for
						// that queue.
						qIds.add(new Integer(qId));						
						++counter;
					}
				}
				
				// Each iteration balances one queue on its own. The per-queue lists, counters and
				// plus array are created afresh inside, so nothing carries over from one queue to
				// the next except the running results total.
				for(counter = 0; counter < qIds.size(); counter ++)
				{
					if(queueIdProvided)
					{
						// The given QueueID must also be of the requested QueueType. If no row
						// matches, mainCode becomes 18/810, the balancing is skipped, and the
						// reply carries that code as ordinary output instead of an exception.
						rs = stmt.executeQuery("Select QueueName, queueType from QueueDefTable "+WFSUtil.getTableLockHintStr(dbType)+" where (QueueType = " + WFSUtil.TO_STRING(queueType, true, dbType) + " ) and QueueID = " + qId);
						if(rs != null && rs.next())
						{
							qNames.add(rs.getString(1).trim());
							qTypes.add(rs.getString(2).trim());
							rs.close();
						}else
						{
							//Implies that either queue id is incorrect or queue type check has failed
							mainCode = 18;
							subCode = 810;
						}
					}
					if(mainCode == 0)
					{					
							
							// Name, type and id are read by the same index; qType later decides
							// how moved items are assigned.
							queueName = (String)qNames.get(counter);							
							qType = (String)qTypes.get(counter);
							qId = ((Integer)qIds.get(counter)).intValue();
							int userFromList = 0;
							ArrayList list = new ArrayList();
							ArrayList finalList = new ArrayList();
							int cnt = 0;
							int cnt1 = 0;
							int totalCount = 0;
							int [] entry = null;
							int remaining = 0;
							int userId = 0;
							int userLoad = 0;
							int toBeUpdated = 0;
							int cnt3= 0;
							int cnt4 = 0;
							int init = 0;
							int [] plus;							
							String queryStr = "";
							String userFilterString = "";
							ArrayList userList = new ArrayList();
							String filterStr = "";
							String userFilter = "";
							ArrayList updateQueries = new ArrayList();
							int rowsToUpdate = 0;
							int otherEntry [] = null;
							// For D queues the candidate users are those mapped to the queue in
							// UserQueueTable that also have a row in wfsessionview with scope USER
							// and participant type U, so a user without such a row receives
							// nothing.
							if(queueType.equalsIgnoreCase("D"))
							{
								// User ids come back in ascending order, the same order as the
								// load query below, which the merge of the two lists relies on.
								rs = stmt.executeQuery(" Select distinct(userqueuetable.userID) from UserQueueTable "+ WFSUtil.getTableLockHintStr(dbType) + ", wfsessionview  where UPPER(scope) = " + WFSUtil.TO_STRING("USER", true, dbType ) + " and wfsessionview.userId = userqueuetable.userId  and QueueId = " + qId + " and participanttype = 'U' order by userqueuetable.userId ");
								while(rs != null && rs.next())
								{
									userId = rs.getInt(1);
									if(cnt > 0)
										userFilterString += ", ";
									userFilterString += userId;
									userList.add(new Integer(userId));
									++cnt;
								}
							}
							else
							{
								// For other queue types the users are the comma-separated UserId
								// list, e.g. 12,15 gives users 12 and 15. A piece that is not a
								// number, including one with a space around it, throws
								// NumberFormatException and is reported as 400/802.
								if(!("".equals(userIndex)))
								{
									String [] userArray = userIndex.split(",");
									for(cnt3 = 0; cnt3 < userArray.length; cnt3++)
									{
										userId = Integer.parseInt(userArray[cnt3]);
										userList.add(new Integer(userId));										
									}
									// The same text that passed Integer.parseInt piece by piece is
									// then used as the SQL IN list of the load query.
									userFilterString = userIndex;
								}
							}
							
							// totalusers counts only real users; the unassigned pool is not a user
							// and is not in this list.
							int totalusers = userList.size();
							if(rs != null )
								rs.close();
							if(totalusers > 0)
							{
								// Counts per user only the work items that are unlocked, have
								// RoutingStatus N, and have a null, S or N assignment type. A null
								// or 0 q_userId forms the unassigned pool, and rows are ordered by
								// q_userId.
								queryStr = " Select q_userId, count(workItemId) from WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType) + " where ( q_userId in ( " + userFilterString + " ) or q_userid is null or q_userId = 0) and q_queueId = "+ qId +" and ( assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + " ) and RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType ) +" and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " group by q_userId order by q_userId";
								rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userID, queryStr, stmt, null, debugFlag, engine);
								while(rs.next())
								{
									entry = new int[2];
									userId = rs.getInt(1);
									// unassigned work items are collected under -999
									if(rs.wasNull() || userId == 0)
										userId = -999;
									// Each list entry is {userId, count}. totalCount adds up every
									// entry, the unassigned pool included, so the pool's items are
									// shared out among the users.
									userLoad = rs.getInt(2);
									totalCount += userLoad;
									entry[0] = userId;
									entry[1] = userLoad;
									list.add(entry);									
								}
								if(rs != null)
									rs.close();
								// A queue with no eligible work items needs no changes and is
								// skipped.
								if(totalCount > 0)
								{	
									cnt = 0;
									cnt1 = 0;										
									// Merges userList and the load rows into finalList, both in
									// ascending user order. A user with no load row gets {user,
									// 0}, and a -999 row is copied wherever it is met. Example:
									// users 5, 7, 9 with rows {-999,2}, {5,6}, {9,1} give
									// {-999,2}, {5,6}, {7,0}, {9,1}.
									while(cnt < totalusers)
									{
										userFromList = ((Integer)userList.get(cnt)).intValue();
										if(cnt1 < list.size())
										{
											entry = (int [])list.get(cnt1);
											if(entry[0] == -999)
											{
												++cnt1;
												finalList.add(entry); 
										  	}
											else if(entry[0] == userFromList)
											{
												finalList.add(entry); 
												++cnt1;
												++cnt;
											}
											else
											{
												finalList.add(new int [] {userFromList, 0});
												++cnt;										
											}
										}
										else
										{
											finalList.add(new int [] {userFromList, 0});
											++cnt;
										}
									}
									// ave is the integer share per user and remaining the items
									// left over by the division, both over real users only.
									// Example: 9 items over 3 users give ave 3 and remaining 0; 10
									// items give ave 3 and remaining 1.
									int ave = totalCount / totalusers;
									remaining = totalCount % totalusers;
									// plus[i] is the change wanted for finalList entry i. A
									// positive value means the user should receive that many
									// items, a negative value that many should be taken away. The
									// pool gets minus its whole count, so all its items are handed
									// out.
									plus = new int [finalList.size()];
									cnt = 0;
									init = 0;
									for(cnt3 = 0; cnt3 < plus.length; cnt3++)
									{
										entry = (int [])finalList.get(cnt3);
										if(entry[0] == -999)
										{
											plus[cnt3] = -entry[1];
											++init;
										}
										else
										{
											plus[cnt3] = ave - entry[1];
											// While leftover items remain, a user at or above the
											// average may keep one item above ave, so one item
											// fewer is taken from it. Example: ave 3, remaining 1,
											// a user holding 5 gets plus 3 - 5 = -2, raised to -1.
											if(remaining > 0 && ave <= entry[1])
											{
												++plus[cnt3];
												--remaining;
											}
										}
									}									
									// Leftover items still not placed go one each to entries whose
									// plus equals ave, that is users holding nothing, skipping the
									// first init entries counted as pool entries.
									for(cnt3 = init; (cnt3 < plus.length && remaining >= 1); cnt3++)
									{
										entry = (int [])finalList.get(cnt3);
										if(plus[cnt3] == ave)
										{
											++plus[cnt3];
											--remaining;
										}
									}
									// Only entries with a negative plus act as sources. For each,
									// up to -plus eligible items of that user or of the pool are
									// selected and handed out in finalList order to the other
									// entries. Each receiver takes at most its current plus.
									for(cnt3 = 0; cnt3 < plus.length; cnt3++)
									{
										rowsToUpdate = plus[cnt3];
										entry = (int [])finalList.get(cnt3);
										if(!(rowsToUpdate == 0))
										{
											if(rowsToUpdate < 0)
											{
												rowsToUpdate = -rowsToUpdate;
												if(entry[0] != -999)
													userFilter = " = " + entry[0];	
												else
													userFilter = " is null or q_userId = 0 ";								 															
												// getFetchPrefixStr and getFetchSuffixStr limit the
												// select to rowsToUpdate rows in the syntax of
												// dbType. The same eligibility conditions as the
												// load query apply, so only unlocked, unrouted items
												// are picked.
												queryStr = "Select " + WFSUtil.getFetchPrefixStr(dbType, rowsToUpdate) + " workitemId, processInstanceId from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where ( q_userId " + userFilter + " ) and ( assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + " )" + " and q_queueId = " + qId + " and RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + WFSUtil.getFetchSuffixStr(dbType, rowsToUpdate, " And ");
												rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userID, queryStr, stmt, null, debugFlag, engine);
												// All receivers read the same result set, so each
												// continues where the previous one stopped; an entry
												// with plus 0 or below takes nothing. Traced on the
												// example: the pool's 2 items go to user 7 (plus 3
												// becomes 1), then 3 of user 5's items go 1 to user
												// 7 and 2 to user 9, leaving every user with 3.
												for(cnt4 = init; cnt4 < plus.length; cnt4++)
												{
													if(!(cnt3 == cnt4))
													{
														otherEntry = (int [])finalList.get(cnt4);
														cnt = 0;													
														filterPIList = new ArrayList();
														filterWIList = new ArrayList();
														toBeUpdated = plus[cnt4];
														boolean next = true;
														while(next && toBeUpdated > cnt)
														{
															next = rs.next();
															if(next)
															{																	
																filterWIList.add(new Integer(rs.getInt(1)));
																filterPIList.add(rs.getString(2).trim());
																++ cnt;
															}																
														}
														// filterStr starts with the always-false ( 1 = 2 ),
														// so each selected item can be added with OR without
														// a special case for the first one.
														filterStr = " ( 1 = 2 ) ";
														for(int ptr = 0 ; ptr < filterWIList.size(); ptr++)
														{
															filterStr += " OR ( workItemId = " + ((Integer)filterWIList.get(ptr)).intValue() +  " and processInstanceId = " + WFSUtil.TO_STRING((String)filterPIList.get(ptr), true, dbType) + " ) ";
															// An update is flushed when ptr reaches 25, 50, 75
															// and so on, and at the last item, and then the
															// filter restarts. Example: 60 items give updates
															// covering 26, 25 and 9 items.
															if( (ptr > 0 && ptr % 25 == 0) || (ptr == filterWIList.size() - 1))
															{
																// Each moved item gets the receiver as q_userId and
																// assignedUser, and workItemState 1. In an S queue
																// it gets assignment type F and q_queueId 0,
																// otherwise assignment type S. The where clause
																// repeats the eligibility checks, so an item locked
																// or routed since the select is left as it is.
																updateQueries.add("Update WFInstrumentTable set q_userId = "+otherEntry[0]+", assignmentType = " + (qType.trim().equalsIgnoreCase("S") ? WFSUtil.TO_STRING("F", true, dbType) : WFSUtil.TO_STRING("S", true, dbType)) + " , workItemState = 1, assignedUser = (Select LTrim(RTrim(userName)) from WFUserView where userIndex = "+otherEntry[0]+" ) " + (qType.trim().equalsIgnoreCase("S") ? ", q_queueId = 0 " : "") + " where ( " + filterStr +
	  	      ") and  (assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + ") and RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) );
																filterStr = " ( 1 = 2 ) ";
															}
														}
														if(filterWIList.size() > 0)	
														{
                                                            // The receiver's plus is lowered by what it got, so
                                                            // a later source hands it only the rest of its
                                                            // share.
                                                            plus[cnt4] = plus[cnt4] - cnt;
														}
														filterWIList.clear(); filterPIList.clear();
													}																				  
												}
												if(rs != null )
													rs.close();
												// The updates run after the select's result set is
												// closed, each as its own statement; this method
												// neither commits nor rolls back. results adds up
												// the rows actually changed.
												for(int k = 0; k < updateQueries.size(); k++)
												{
													resTemp = stmt.executeUpdate((String)updateQueries.get(k));							
													results += resTemp;
												}
												updateQueries.clear();
											}
										}
									}
									
								}							
							}
					}//end of mainCode check
				}
				

				// The CS session id is looked up only for D queues with a non-blank CSName;
				// otherwise CSSession is reported as 0.
				if(csName != null  && !csName.trim().equals("") && queueType.equalsIgnoreCase("D"))
				{
					pstmt =
							con.prepareStatement( 
								"Select SessionID from PSRegisterationTable "+ 
								"where Type = 'C' AND PSName = ?" );
					WFSUtil.DB_SetString( 1, csName.trim(), pstmt, dbType );
					pstmt.execute();
					rs = pstmt.getResultSet();				
					if( rs != null && rs.next() )
						cssession = rs.getInt(1);
					if(rs != null )
					{
						rs.close();
						rs = null;
					}	
					if(pstmt != null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
				if(rs != null )
					rs.close();
				stmt.close();
			}
			else
			{
				//Implies that session is invalid
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY"; 
			}
			
			// A normal reply carries MainCode 18 in its body when no row was updated and 0
			// otherwise. Count is the number of updated rows, and QueueID the last queue balanced.
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFLoadBalance"));
				if(results == 0)
					outputXML.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				else
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<QueueID>"+qId+"</QueueID>\n");
				outputXML.append("<CSSession>"+cssession+"</CSSession>\n");
				outputXML.append("<Count>" + results + "</Count>");
				outputXML.append(gen.closeOutputFile("WFLoadBalance"));
			}			
			else if(mainCode == 18)
			{
				// The 18/810 case (queue id or type did not match) is returned as output. The
				// error XML is cut before its closing tag so CSSession can be added, closed again,
				// and mainCode is reset so finally does not throw.
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFLoadBalance", 18, 810, "TEMPORARY", WFSErrorMsg.getMessage(18), WFSErrorMsg.getMessage(810)));
				outputXML.delete(outputXML.indexOf("</WFLoadBalance_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFLoadBalance"));
				mainCode = 0;
			}
			else			
			{
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// Only a zero vendor error code together with SQL state 08S01 gets a JTSSQLError
			// description. A zero code with any other state leaves descr unchanged (null here),
			// and a non-zero code uses the driver's message; the other handlers follow the same
			// rule.
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase("08S01") )
				{
					JTSSQLError ae = new JTSSQLError(e.getSQLState());
					descr = ae.getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
				descr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();			
		}
		catch(NullPointerException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();			
		}
		catch(WFSException e)
		{
			// A WFSException from a helper is reported as 18/0, not with its own codes or text.
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			// Statements are closed quietly before the throw below, so a close failure never hides
			// the real error code.
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}				
			catch(Exception e){}
			// Every catch above only records codes; this throw inside finally is what turns them
			// into the WFSException the caller sees.
			if(mainCode != 0) 
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}


	

	

	//Runs WFCheckExpiry for the given CS and reports the expired count and CS session.
	public String checkExpiry(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException		
	{
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		ResultSet rs = null;
		ResultSet cursorResultSet = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		boolean commit=false;
		// The engine name is read before the try, so every log call in the catch blocks has it.
		String engine = parser.getValueOf("EngineName","",false);
		try
		{
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionID", 0,false);
			String csName=parser.getValueOf("CSName");
			int cssession = 0;
			int res = 0;
			//check user
			WFParticipant ps =  WFSUtil.WFCheckSession (con, sessionID);
			// Only a participant of type P may run the expiry check. A user session and an invalid
			// session both get error 11.
			if (ps != null && ps.gettype() == 'P') {
				// Auto-commit is switched off only when it was on, and commit remembers that. Only
				// a transaction opened here is committed below or rolled back in finally, and a
				// caller's own transaction is left alone.
				if(con.getAutoCommit()) {
				con.setAutoCommit(false);
				commit=true;
				}
				// dbType 1 and 3 pass two inputs; dbType 2 also takes two out parameters and two
				// more inputs. Any other dbType leaves cstmt null, and the first setString then
				// fails with a NullPointerException reported as 400/803.
				if (dbType == 1)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?)}");
				} 
				else if (dbType == 2)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?,?,?,?,?)}");
				} 
				else if (dbType == 3)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?)}");
				}
				
				// Parameter 1 is Y or N, depending on whether the engine's cache reports history
				// as new for this cabinet; parameter 2 is the CS name.
				if (CachedObjectCollection.getReference().isHistoryNew(con,engine))
				{
					cstmt.setString(1, "Y");
				}
				else
				{
					cstmt.setString(1, "N");
				}				
				cstmt.setString(2, csName);				

				if(dbType == 2)
				{
					cstmt.registerOutParameter(3, Types.INTEGER);
					cstmt.registerOutParameter(4, Types.INTEGER);
					// For dbType 2 the procedure also needs the target cabinet's name and whether
					// history logging is on there, passed as parameters 6 and 5.
					String targetCabinetName = WFSUtil.getTargetCabinetName( con );
					Boolean tarHistoryLog = WFSUtil.checkIfHistoryLoggingOnTarget( targetCabinetName );
					if ( tarHistoryLog )	
					{
						cstmt.setString(5, "Y");
					}
					else
					{
						cstmt.setString(5, "N");
					}
					cstmt.setString(6, targetCabinetName);					
				}
				cstmt.execute();
				// The two results come back as a result set (dbType 1), as out parameters 3 and 4
				// (dbType 2), or as rows of a cursor whose name is fetched with Fetch All In
				// (dbType 3). In each case the first value is the count and the second the CS
				// session.
				if (dbType == 1)
				{
					rs = cstmt.getResultSet();
					if (rs != null && rs.next())
					{
						res = rs.getInt(1);
						cssession = rs.getInt(2);
					}
				}
				else if (dbType == 2)
				{
					res = cstmt.getInt(3);
					cssession = cstmt.getInt(4);
				}
				else if (dbType == 3)
				{
					// For dbType 3 the cursor is fetched inside the transaction opened above,
					// before the commit, on a separate Statement.
					cursorResultSet = cstmt.getResultSet();
					stmt = con.createStatement();
					if (cursorResultSet.next())
					{
						String cursorName = cursorResultSet.getString(1);
						rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");										
					}
					if (rs != null && rs.next())
					{
						res = rs.getInt(1);
						cssession = rs.getInt(2);
					}
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (cstmt != null)
					cstmt.close();
				if (cursorResultSet != null)
				{
					cursorResultSet.close();
					cursorResultSet = null;
				}
				if(commit) {					
					con.commit();					
					con.setAutoCommit(true);
				}
			} 
			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr =WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			
			// As in loadBalance, a count of 0 gives MainCode 18 in the body of a normal reply, not
			// an exception.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFCheckExpiry"));
				if(res == 0)
					outputXML.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				else
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<CSSession>" + cssession + "</CSSession>\n");
				outputXML.append("<Count>" + res + "</Count>\n");
				outputXML.append(gen.closeOutputFile("WFCheckExpiry"));
			}
		}
		catch(SQLException e) 
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		} 
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr =WFSErrorMsg.getMessage(subCode);
		} 
		catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} 
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally 
		{
			try { if (cstmt != null) {cstmt.close(); cstmt = null;} } catch (Exception e) {}
			try { if (rs != null) {rs.close(); rs = null;} } catch (Exception e) {}
			try { if (cursorResultSet != null) {cursorResultSet.close(); cursorResultSet = null;} } catch (Exception e) {}
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			// Runs only if this method switched auto-commit off and never reached its commit,
			// which happens after an exception.
			try {if (commit && !con.getAutoCommit()) {con.rollback(); con.setAutoCommit(true);}} catch (Exception e) {}
			if (mainCode != 0) 
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
		
	}

	/**
	 * Runs each Query element of the request as its own statement in document order and returns a
	 * bare success reply with no query results. A failing statement stops the run, and earlier
	 * statements are not rolled back here.
	 */
	public String Execute1(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		Statement stmt = null;		
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;		
		String errType = "TEMPORARY";
		String engine = "";
		try
		{
			engine = parser.getValueOf("EngineName");
			// The session id element is named SessionId here. An invalid session sets error 11 and
			// returns null, and finally turns that into the thrown exception.
			if (WFSUtil.WFCheckSession(con, parser.getIntOf("SessionId", 0, false)) == null)
			{
				// The finally block throws the invalid session in place of this return.
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				return null;
			}
			// getFirstValueOf and then getNextValueOf walk the repeated Query elements, and
			// getNoOfFields decides how many are read. Example: three Query elements run in order,
			// the first through getFirstValueOf and the other two through getNextValueOf.
			int no = parser.getNoOfFields("Query");			
			if(no>0)
			{
				stmt= con.createStatement();
				stmt.execute(parser.getFirstValueOf("Query"));
				stmt.close();		
				no--;
				for(; no>0; no--)
				{
					stmt= con.createStatement();
					stmt.execute(parser.getNextValueOf("Query"));
					stmt.close();
				}
			}			
			outputXML= new StringBuffer(500);
			outputXML.append(gen.createOutputFile("Execute"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("Execute"));
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		} 
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			if (mainCode != 0)
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}

	/**
	 * Builds one SQL text from the Query element, a space and the Name element, runs it, and
	 * copies each returned row's status, process instance id and workitem id into the reply.
	 */
	public String Execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		Statement stmt = null;		
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;		
		String errType = "TEMPORARY";
		String engine = "";
		
		try
		{
			StringBuffer sqlText= new StringBuffer(50);
			engine = parser.getValueOf("EngineName");			
			if (WFSUtil.WFCheckSession(con, parser.getIntOf("SessionId", 0, false)) == null)
			{
				// The finally block throws the invalid session in place of this return.
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				return null;
			}
			// Example: Query A and Name B give the text A B.
			sqlText.append(parser.getValueOf("Query"));
			sqlText.append(" ");
			sqlText.append(parser.getValueOf("Name"));

			stmt= con.createStatement();
			stmt.execute(sqlText.toString());
			ResultSet rs = stmt.getResultSet();
			StringBuffer tempXml= new StringBuffer();
			int status=0;
			// Column 1 must be an integer status, and columns 2 and 3 the process instance id and
			// workitem id. Every row adds one Status, ProcessInstanceId, Workitemid triple.
			while(rs!=null && rs.next())
			{
				status=rs.getInt(1);	
				tempXml.append(gen.writeValueOf("Status",String.valueOf(status)));
				tempXml.append(gen.writeValueOf("ProcessInstanceId",rs.getString(2)));
				tempXml.append(gen.writeValueOf("Workitemid",rs.getString(3)));
					
			}
			if (rs != null)
				rs.close();
			
			stmt.close();			
			outputXML= new StringBuffer(500);
			outputXML.append(gen.createOutputFile("Execute"));
			// The body MainCode is the status of the last row read, or 0 when no rows came back.
			outputXML.append("<Exception>\n<MainCode>"+status+"</MainCode>\n</Exception>\n");
			outputXML.append(tempXml.toString());
			outputXML.append(gen.closeOutputFile("Execute"));
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		} 
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			if (mainCode != 0)
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}
	
	//Fetches the next message through WFGetNextMessage and hands it to WFProcessMessage.
	private String WFProcessNextMessage(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException, WFSException
	{
		// outputXML gathers whichever reply is produced, and finally reads it even after an
		// exception, so it is created up front.
		StringBuffer outputXML	= new StringBuffer(500);
		String returnXML		= null;
		String tempXML			= null;
		long messageId			= 0;
		String message 			= null;
		String cssession 		= "";
		String actionDateTime	=	"";
		XMLParser processMessageParser 		= new XMLParser();
		StringBuffer WFProcessMessageinputXML = new StringBuffer(1000);
		
		int mainCode		= 0;
		int subCode			= 0;
		String subject		= null;
		String errType		= null;
		String descr		= null;
		
		// Every input is read before WFGetNextMessage is called, because the same parser is then
		// reloaded with that call's reply and later with the processing reply, after which the
		// request's elements can no longer be read.
		String engine = parser.getValueOf("EngineName");			
		int sessionID	= parser.getIntOf("SessionId",0,false);
		String sUtilityName	= parser.getValueOf("LockedBy", "", false);
		String sCSName		= parser.getValueOf("CSName");
		parser.getIntOf("MessageCount", 25, true);
		ServerProperty.getReference().getDBType(engine);
		
		String processExecutionTime = "";
		String lockExecutionTime	= ""; 
		
		try
		{
			// WFGetNextMessage returns a reply with MainCode 0, or 18 when no message was waiting,
			// and throws on any other failure. A throw lands in the WFSException catch below.
			returnXML =  WFGetNextMessage(con, parser,gen);
			
			parser.setInputXML(returnXML);
			// -1 is the default when the reply has no MainCode element.
			mainCode = parser.getIntOf("MainCode",-1,true);
			if(mainCode == 0)
			{
				messageId	= Long.parseLong(parser.getValueOf("MessageId", "0", true));
				// The message is taken as raw text between the first <Message> and the last
				// </Message>, so nested XML survives. If the closing tag is missing, substring
				// throws and the empty text leads to the parser's Message value below.
				int startPos = returnXML.indexOf( "<Message>" );
				int endPos = returnXML.lastIndexOf( "</Message>" );				
				try
				{
					message = returnXML.substring(startPos + "<Message>".length(), endPos );
				}
				catch(StringIndexOutOfBoundsException e) 
				{
					message = "";
				}
				// The fallback reads the Message element through the parser, which has been loaded
				// with WFGetNextMessage's reply.
				if ( message.equals( "" ) )
					message = parser.getValueOf("Message");

				lockExecutionTime		= parser.getValueOf("LockExecutionTime", "", true);
				cssession		= parser.getValueOf("CSSession");
				actionDateTime	= parser.getValueOf("ActionDateTime");
				// A positive id means a message was locked. It is wrapped into a WFProcessMessage
				// request carrying this session, LockedBy and CSName, with the message text
				// inserted without escaping.
				if(messageId > 0) {
					WFProcessMessageinputXML.append("<?xml version=\"1.0\"?><WFProcessMessage_Input><Option>WFProcessMessage</Option><EngineName>");
					WFProcessMessageinputXML.append(engine);
					WFProcessMessageinputXML.append("</EngineName><MessageId>");
					WFProcessMessageinputXML.append(messageId);
					WFProcessMessageinputXML.append("</MessageId><Message>");
					WFProcessMessageinputXML.append(message);
					WFProcessMessageinputXML.append("</Message>");
					WFProcessMessageinputXML.append("<ActionDateTime>");
					WFProcessMessageinputXML.append(actionDateTime);
					WFProcessMessageinputXML.append("</ActionDateTime>");					
					WFProcessMessageinputXML.append("<SessionId>");
					WFProcessMessageinputXML.append(sessionID);
					WFProcessMessageinputXML.append("</SessionId><LockedBy>");
					WFProcessMessageinputXML.append(sUtilityName);							
					WFProcessMessageinputXML.append("</LockedBy><CSName>");
					WFProcessMessageinputXML.append(sCSName);
					WFProcessMessageinputXML.append("</CSName></WFProcessMessage_Input>");
					
					processMessageParser.setInputXML(WFProcessMessageinputXML.toString());
					// The request is run through WFFindClass under the name WFProcessMessage, on
					// the same connection and generator. Its reply uses WFProcessMessage tags,
					// which the rename in finally turns into WFProcessNextMessage.
					tempXML = WFFindClass.getReference().execute("WFProcessMessage",engine, con, processMessageParser, gen);	
					WFSUtil.printOut(engine, "[WFProcessNextMessage] tempXML after WFProcessNextMessage: " + tempXML);
					
					parser.setInputXML(tempXML);
					int tempMainCode = parser.getIntOf("MainCode",-1,true);
					// On success the reply is rebuilt with both timings and the CS session. A
					// processing reply with a non-zero MainCode is passed on unchanged.
					if(tempMainCode == 0)
					{
						processExecutionTime =parser.getValueOf("ProcessExecutionTime",  "", true); 
						outputXML.append(gen.createOutputFile("WFProcessNextMessage"));
						outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
						outputXML.append(gen.writeValueOf("LockExecutionTime",lockExecutionTime));
						outputXML.append(gen.writeValueOf("ProcessExecutionTime",processExecutionTime));
						outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));	
						outputXML.append(gen.closeOutputFile("WFProcessNextMessage"));
					}
					else {
						outputXML.append(tempXML);
					}
				}	
				else if(messageId < 0){
					// A negative id is an error from the locking procedure. It becomes main code
					// 15 with the id as sub code and the message text as description.
					mainCode = 15;
					subCode = (int)messageId;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = message;
					errType = "TEMPORARY";
				}
				else {
					mainCode = 18;
					subCode = 810;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				
				//No message found: reply with code 18 as regular output instead of an error
				if(mainCode == 18) {
					outputXML.append(gen.writeError("WFProcessNextMessage", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
					outputXML.delete(outputXML.indexOf("</WFProcessNextMessage_Output>"),outputXML.length());
					outputXML.append(gen.writeValueOf("LockExecutionTime",lockExecutionTime));
					outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));					
					outputXML.append(gen.closeOutputFile("WFProcessNextMessage"));
					mainCode = 0;
				}
			}
			else {
				// A WFGetNextMessage reply with a non-zero MainCode, such as 18 when nothing was
				// waiting, is passed on unchanged and does not throw.
				outputXML.append(returnXML);
				mainCode = 0;
			}
		}
		catch (WFSException e)
		{
			// A WFSException keeps its main and sub codes, but its description is replaced by the
			// text for the sub code.
			WFSUtil.printErr(engine, "", e);
			mainCode = e.getMainErrorCode();
			subCode  = e.getSubErrorCode();
			subject  = WFSErrorMsg.getMessage(mainCode);
			errType  = "TEMPORARY";
			descr    = WFSErrorMsg.getMessage(subCode);
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			// Any other exception becomes main code 1 with sub code 801, and errType stays null.
			mainCode = 1;
			subject  = WFSErrorMsg.getMessage(mainCode);
			subCode  = 801;
			descr    = e.toString();
		}
		finally
		{
			// The reply is read from outputXML inside finally, so it is returned whenever mainCode
			// is 0 and replaced by the throw otherwise.
			returnXML = outputXML.toString();
			// A plain text replacement over the whole reply. It renames the WFProcessMessage tags
			// and also any other occurrence of that word in the text.
			returnXML = returnXML.replaceAll("WFProcessMessage","WFProcessNextMessage");		
			if(mainCode != 0) 
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return returnXML;
    }
		

    // Locks and fetches the next pending message for the session, builds the XML response,
    // and maps failures to error codes.
    public String WFGetNextMessage(Connection con,XMLParser socketXMLParser,XMLGenerator gen)throws JTSException,WFSException
    {
		StringBuffer outputXML 	= null;
		PreparedStatement pstmt = null;
		CallableStatement cstmt = null;
        ResultSet rs 			= null;
		int mainCode  			= 0;
		int subCode   			= 0;
		String subject 			= null;
		String descr   			= null;
		String errType 			= "TEMPORARY";
		String zippedFlag   	= "";
		StringBuffer tempXml	= new StringBuffer(100);
		String cursorName		= "";
		Statement stmt			= null;
		long lockExecutionTime	= 0;
        String engine        	= socketXMLParser.getValueOf("EngineName");
		int dbType				= ServerProperty.getReference().getDBType(engine);

		try
        {
			int sessionID 		= socketXMLParser.getIntOf("SessionId",0,false);
			// MessageCount defaults to 5 here and is passed to the locking procedure as its second
			// parameter.
			int iMsgCnt 		= socketXMLParser.getIntOf("MessageCount",5,true);

			String sUtilityName		= socketXMLParser.getValueOf("LockedBy","",false);
			String sCSName			= socketXMLParser.getValueOf("CSName","",false);
			String cssession		= "";

			// Any valid session may lock messages; unlike checkExpiry, no participant type is
			// required.
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);

			if(user != null)
			{
				// The CS session id is looked up by CSName. When no row matches, CSSession stays
				// empty in the reply.
				pstmt = con.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
				WFSUtil.DB_SetString(1,sCSName,pstmt,dbType);
				pstmt.execute();

				rs = pstmt.getResultSet();
				if ((rs != null) && (rs.next()))
				{
						cssession	= rs.getString("SessionID");
						rs.close();
						rs = null;
				}
				pstmt.close();
			
				// dbType 1 and 3 pass only LockedBy and the message count and get their results as
				// result sets.
				if(dbType == 1 || dbType == 3 )
					cstmt = con.prepareCall("{call WFLockMessage(?,?)}");
				else if(dbType == 2)
					cstmt = con.prepareCall("{call WFLockMessage(?,?,?,?,?)}");
				
				cstmt.setString(1,sUtilityName);
				cstmt.setInt(2,iMsgCnt);

                // dbType 2 gets the message id, action date and message text back as the three out
                // parameters registered below.
                if(dbType == 2)
				{
					// out parameters: message id (INTEGER), action date (DATE), message (CLOB)
					cstmt.registerOutParameter(3,Types.INTEGER);
					cstmt.registerOutParameter(4,Types.DATE);
					cstmt.registerOutParameter(5,Types.CLOB);
				}
				// For dbType 3 auto-commit is switched off before the call, so the cursor the
				// procedure returns can still be fetched before the commit below.
				if( dbType == 3 )
                    con.setAutoCommit(false);
				// Only the procedure call is timed. The milliseconds go out as LockExecutionTime
				// in both the success and the no-message reply.
				long startTime		= System.currentTimeMillis();
				WFSUtil.printOut("WFGetNextMessage() :startTime of WFLockMessage : "+startTime);
        		cstmt.execute();
				long endTime		= System.currentTimeMillis();
				WFSUtil.printOut("WFGetNextMessage() : endTime of WFLockMessage : "+endTime);
				lockExecutionTime 	= endTime-startTime;
				WFSUtil.printOut("WFGetNextMessage() : Time taken in WFLockMessage : "+lockExecutionTime);
				// dbType 4 is read through result sets as well.
				if(dbType == 1 || dbType == 4 || dbType == 3 )
					rs = cstmt.getResultSet();

				if(((dbType == 1 || dbType == 4 || dbType == 3)&& rs != null)
					|| (dbType == 2))
				{
					if(dbType == 1 || dbType == 4 || dbType == 3)
					{
						// An empty first result set is not yet taken as no message, because the
						// procedure may return a second result set. Only when that one is also
						// missing or empty is 18/810 set.
						if(!rs.next())
						{
							if(cstmt.getMoreResults())
							{
								rs = cstmt.getResultSet();

								if(rs != null)
								{
									if(!rs.next())
									{
										mainCode  = 18;
										subCode   = 810;
										subject = WFSErrorMsg.getMessage(mainCode);
										descr   = WFSErrorMsg.getMessage(subCode);
										errType = "TEMPORARY";
									}
								}
								else
								{
									mainCode  = 18;
									subCode   = 810;
									subject = WFSErrorMsg.getMessage(mainCode);
									descr   = WFSErrorMsg.getMessage(subCode);
									errType = "TEMPORARY";
								}
							}
							else
							{
								mainCode  = 18;
								subCode   = 810;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr   = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}
						}
					}
				}
				// Only reached with a row already positioned, or for dbType 2, whose values come
				// from the out parameters.
				if (mainCode == 0)
				{
					long iMessageId			= 0;
					String actionDateTime 			= null;
					String message				= null;
					if(dbType == 1 || dbType == 4 || dbType == 3 )
					{
							if(dbType == 3)
							{
								// the procedure returns a cursor name; fetch its rows
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();
								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if(rs != null)
									rs.next();
							}
							// Column 1 is the message id and column 2 the action time. An id of 0
							// means nothing was locked, and only a non-zero id makes the message
							// text in column 3 be read.
							iMessageId			= rs.getLong(1);
							actionDateTime 			= rs.getString(2);
							if (iMessageId == 0)
							{
								mainCode  = 18;
								subCode   = 810;
							}
							else
							{
								message 	=	rs.getString(3);
							}
					}
					else if(dbType == 2)
					{
						iMessageId				= cstmt.getLong(3);
						actionDateTime 				= cstmt.getString(4);
						if (iMessageId == 0)
						{
							mainCode  = 18;
							subCode   = 810;
						}
						else
						{
							message 	=	cstmt.getString(5);
						}
					}
					if(mainCode == 0)
					{
						tempXml.append(gen.writeValueOf("MessageId", String.valueOf(iMessageId)));
						tempXml.append(gen.writeValueOf("ActionDateTime", actionDateTime));
						// The message text is appended raw, so the reply stays parseable only when
						// the message is well-formed XML.
						tempXml.append(message);
					}
				}
				if( dbType == 3 )
				{
					// Auto-commit is switched back on here after a successful run; after an
					// exception the finally block rolls back and switches it on.
					con.commit();
                    con.setAutoCommit(true);
				}
			}
			else
					{
						mainCode  = 11;
						subCode   = 0;
						subject  = WFSErrorMsg.getMessage(mainCode);
						descr   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

			// A locked message gives MainCode 0 with the message id, action time, message, lock
			// time and CS session.
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFGetNextMessage"));
                outputXML.append("<Exception>\n");
            	outputXML.append("<MainCode>0</MainCode>\n");
		        outputXML.append("</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.writeValueOf("LockExecutionTime",String.valueOf(lockExecutionTime)));

				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextMessage"));
			}

			// No message is a normal reply. The error XML with 18 is reopened to add the lock time
			// and CS session, and mainCode is reset so nothing is thrown.
			if(mainCode == 18)
			{
                outputXML = new StringBuffer(500);
				String sErrorDesc	= gen.writeError("WFGetNextMessage",18,0, "TEMPORARY",WFSErrorMsg.getMessage(18),"");
				outputXML.append(sErrorDesc);
				outputXML.delete(outputXML.indexOf("</WFGetNextMessage_Output>"), outputXML.length());

				outputXML.append(gen.writeValueOf("LockExecutionTime",String.valueOf(lockExecutionTime)));

				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextMessage"));
				mainCode  = 0;
			}
        }
        catch(SQLException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 15;
            subCode   = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					descr =new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
        }
        catch(NumberFormatException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
        catch(NullPointerException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
        catch(JTSException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.getMessage();
        }
        catch(Exception e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
		catch(Error e)
		{
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
		}
        finally
        {
			try
			{
                if(cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception e)
			{
			}
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			// For dbType 3 an exception can leave the transaction opened above still open; it is
			// rolled back here and auto-commit restored.
			try { if (dbType == 3 && !con.getAutoCommit()) {con.rollback(); con.setAutoCommit(true);} } catch (Exception e) {}
			if (mainCode!=0)
				throw new WFSException(mainCode, subCode, errType,subject, descr);
        }
		return outputXML.toString();
	}

/**
 * Server transactions for internal workflow processing. WFProcessMessage handles one queued
 * message from WFMessageTable per call through the WFProcessMessage stored procedure.
 */
	// Fetches a queued message, runs it through the WFProcessMessage stored procedure and builds the response;
	// failed messages are moved to WFFailedMessageTable with the failure time.
	public String WFProcessMessage(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

		StringBuffer outputXML = null;

		PreparedStatement pstmt = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet rs = null;

		int mainCode = 0; 	// 0
		int subCode = 0; 	// 0
		String subject = null;	// null
		String descr = null;	// null
		String errType = "TEMPORARY";// TEMPORARY
		String zippedFlag = "";	// ""
		String cursorName = ""; // ""
		long iMessageId = 0; 	// 0
		int dbType = 0;			// 0
        long executionTime = 0;
        boolean commit=false;

		String engine = parser.getValueOf("EngineName");

		try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            // MessageCount defaults to 25 and is passed as parameter 24 of the first, fetching
            // call.
            int iMsgCnt = parser.getIntOf("MessageCount", 25, true);
            String sUtilityName = parser.getValueOf("LockedBy", "", false);
            String sCSName = parser.getValueOf("CSName", "", false);

			dbType = ServerProperty.getReference().getDBType(engine);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			String cssession = "";
			// The CS session lookup works as in WFGetNextMessage: an unmatched CSName leaves
			// CSSession empty.
			if (participant != null) {

            	// Checking the CS session in PSRegisterationTable
                pstmt = con.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
                WFSUtil.DB_SetString(1, sCSName, pstmt, dbType);

                pstmt.execute();
                rs = pstmt.getResultSet();

                if (rs != null) {
                    if (rs.next()) {
                        cssession = rs.getString(1);
                        rs.close();
                        rs = null;
                    }
                }
                pstmt.close();

				// dbType 1, 4 and 3 use 25 parameters and return a result set. dbType 2 adds out
				// parameter 26 (message id, later status) and out parameter 27 (message CLOB).
				if (dbType == 1 || dbType == 4 || dbType == 3) {
					cstmt = con.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}
				else if (dbType == 2) {
					cstmt = con.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}

				// The first call only fetches a message: all message fields are blanks or zeros,
				// 22 is LockedBy, 23 is 1, 24 the message count and 25 is 1. Later calls reuse
				// this statement with 23 set to 2 and the message's real fields.
				cstmt.setInt(1, 0);
				cstmt.setInt(2, 0);
				cstmt.setInt(3, 0);
				cstmt.setInt(4, 0);
				cstmt.setInt(5, 0);
				cstmt.setString(6, "");
				cstmt.setString(7, "");
				cstmt.setInt(8, 0);
				cstmt.setInt(9, 0);
				cstmt.setString(10, "");
				cstmt.setString(11, "");
				cstmt.setInt(12, 0);
				cstmt.setInt(13, 0);
				cstmt.setInt(14, 0);
				cstmt.setInt(15, 0);
				cstmt.setString(16, "");
				cstmt.setString(17, "");
				cstmt.setInt(18, 0);
				cstmt.setInt(19, 0);
				cstmt.setString(20, "");
				cstmt.setInt(21, 0);
				cstmt.setString(22, sUtilityName);
				cstmt.setInt(23, 1);
				cstmt.setInt(24, iMsgCnt);
				cstmt.setInt(25, 1);

				if (dbType == 2) {
					cstmt.registerOutParameter(26, Types.INTEGER);
					cstmt.registerOutParameter(27, Types.CLOB);
				}

				// Double transaction handling
				if (dbType == 3) {
					con.setAutoCommit(false);
				}

                // executionTime covers only this fetching call and is what the reply reports as
                // ProcessExecutionTime.
                long sTime = System.currentTimeMillis();
				cstmt.execute();
                long eTime = System.currentTimeMillis();
                executionTime = eTime - sTime;

                WFSUtil.printOut("WFProcessMessage() : Execution Time of WFProcessMessage : "+executionTime);

				if (dbType == 1 || dbType == 4 || dbType == 3) {
					rs = cstmt.getResultSet();
				}

				// Same no-data rule as WFGetNextMessage: an empty first result set falls back to a
				// second one, and only when both are missing or empty is 18/810 set.
				if (((dbType == 1 || dbType == 4 || dbType == 3) && rs != null) || dbType == 2) {
					if (((dbType == 1 || dbType == 4 || dbType == 3) && !rs.next())) {
						//Here it is checked whether more data is available.
						if (cstmt.getMoreResults()) {
							rs = cstmt.getResultSet();
							if (!(rs != null && rs.next())) {
								mainCode = 18;
								subCode = 810;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
								WFSUtil.printOut(engine, "NO MORE DATA 1");
							}
						}
						else {
							mainCode = 18;
							subCode = 810;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
							WFSUtil.printOut(engine, "NO MORE DATA 1");
						}
					}

					if (mainCode == 0) {
						iMessageId = 0;
						StringBuffer sMessage = new StringBuffer(100);

						Reader reader = null;
						Object messageObj = null;

						// For dbType 3 the procedure's row holds a cursor name, and the message
						// comes from the rows fetched through it.
						if (dbType == 1 ||  dbType == 4 || dbType == 3) {
							if (dbType == 3) {
								// The procedure returns a cursor name; fetch its rows
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();
								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if (rs != null) {
									rs.next();
								}
							}

							// Column 1 is the message id and column 2 the message, read as a
							// character stream.
							iMessageId = rs.getLong(1);
							reader = rs.getCharacterStream(2);
						}
						else if (dbType == 2) {
							// For dbType 2 the id and CLOB come from out parameters 26 and 27.
							// When the driver hands back the wrapper class named below instead of
							// its own CLOB class, getClob is called again so the Clob cast below
							// works.
							iMessageId = cstmt.getLong(26);
							messageObj = cstmt.getObject(27);
							if (messageObj != null && !messageObj.getClass().getName().equals("oracle.sql.CLOB")) {
								if (messageObj.getClass().getName().equalsIgnoreCase("weblogic.jdbc.vendor.oracle.OracleThinClob")) {
									messageObj = cstmt.getClob(27);
								}
							}
						}

						// wasNull refers to column 2, the message just read. A null message leaves
						// sMessage empty and is only logged.
						if ((((dbType == 1) || (dbType == 4) || (dbType == 3)) && !rs.wasNull()) || ((dbType == 2) && (messageObj != null))) {
							if (dbType == 2) {
								try {
									// A ClassCastException is only logged. reader then stays null,
									// and the read below fails with a NullPointerException
									// reported as 400/803.
									reader = ((Clob) messageObj).getCharacterStream();
								}
								catch (ClassCastException cce) {
									WFSUtil.printOut(engine, "[WFInternal].ProcessMessage() messageObj cannot be casted to CLOB: it is instance of : " + messageObj.getClass().getName());
									WFSUtil.printErr(engine, "", cce);
								}
							}

							// The message is copied in blocks of 2048 characters until read
							// returns -1.
							char chArr[] = new char[2048];

							int size = reader.read(chArr, 0, 2048);
							while (size > 0) {
								sMessage.append(new String(chArr, 0, size));
								size = reader.read(chArr, 0, 2048);
							}
							reader.close();
						}
						else {
							WFSUtil.printOut(engine, "CHECK CHECK CHECK !!!!!!! Message in WFMessageTable found null");
						}

						// Closing resultset and statement
						if (dbType == 1 || dbType == 4 || dbType == 3) {
							// The fetch result set and cursor statement are closed before
							// processing, because later calls put their own results into rs and
							// stmt.
							if (rs != null) {
								rs.close();
								rs = null;
							}

							if (stmt != null) {
								stmt.close();
								stmt = null;
                            }

                            // Double transaction handling
							if (dbType == 3) {
								con.commit();
								con.setAutoCommit(true);
							}
						}

						// If MessageId is valid, parse the fetched message
						if (iMessageId > 0) {
							// The parser is reloaded with the message itself. From here on it
							// reads the message's fields, not the request's, which is why LockedBy
							// and the count were read earlier.
							parser.setInputXML(sMessage.toString());
							int iactionId = parser.getIntOf("ActionId", 0, false);
							int iuserId = parser.getIntOf("UserId", 0, true);
							int iProcessDefId = parser.getIntOf("ProcessDefId", 0, false);
							int iActivityId = parser.getIntOf("ActivityId", 0, true);
							int iQueueId = parser.getIntOf("QueueId", 0, true);
							String sUserName = parser.getValueOf("UserName", "", true);
							String sActivityName = parser.getValueOf("ActivityName", "", true);
							int iTotalWiCount = parser.getIntOf("TotalWiCount", 0, true);
							int iTotalDuration = parser.getIntOf("TotalDuration", 0, true);
							String sEngineName = parser.getValueOf("EngineName", "", true);
							String sProcessInstance = parser.getValueOf("ProcessInstance", "", true);
							int iFiledId = parser.getIntOf("FiledId", 0, true);
							int iFlag = parser.getIntOf("Flag", 0, true);
							int iWorkitemId = parser.getIntOf("WorkitemId", 0, true);
							int iTotalPrTime = parser.getIntOf("TotalPrTime", 0, true);
							String sFieldName = parser.getValueOf("FieldName", "", true);
							String sActionDateTime = parser.getValueOf("ActionDateTime", "", false);
							int iDelayTime = parser.getIntOf("DelayTime", 0, true);
							int iWKInDelay = parser.getIntOf("WKInDelay", 0, true);
							String sReportType = parser.getValueOf("ReportType", "", true);
                            int dbStatus = 0;

							// The cached action map holds, under key 0, the action ids the
							// procedure supports, tested with containsKey. Under a process
							// definition id it holds that process's variables keyed by upper-case
							// name.
							HashMap actionMap = CachedActionObject.getReference().getCacheObject(con, engine);
                            HashMap actionIDMap = (HashMap) actionMap.get(new Integer(0));

							// Action 78 carries a list of DynamicConstant entries in FieldName.
							// Each entry is sent to the procedure separately inside one
							// transaction, so either all are applied or the message is moved to
							// the failed table.
							if (iactionId == 78) {
								// Checking if stored procedure supports constant transaction
								if (actionIDMap.containsKey(new Integer(78))) {

                                    // Starting the transaction to manage constants data
                                    con.setAutoCommit(false);

                                    // Parsing the message xml
                                    parser.setInputXML(sFieldName);

                                    String outerTag = "DynamicConstants";
                                    String innerTag = "DynamicConstant";
                                    // getStartIndex and getEndIndex bound the outer element. The
                                    // loop then walks the inner elements, each search starting at
                                    // the end of the previous one.
                                    int start = parser.getStartIndex(outerTag, 0, 0);
                                    int deadend = parser.getEndIndex(outerTag, start, 0);

                                    int noOfAtt = parser.getNoOfFields(innerTag, start, deadend);
                                    int end = 0;
                                    String nameValueXml = "";

                                    for (int i = 0; i < noOfAtt; i++) {
                                        start = parser.getStartIndex(innerTag, end, 0);
                                        end = parser.getEndIndex(innerTag, start, 0);

                                        // Each call carries one name/value pair as a small XML
                                        // fragment in parameter 16, e.g.
                                        // <Name>X</Name><Value>5</Value>, with parameter 12 set to
                                        // 0.
                                        nameValueXml = "<Name>" + parser.getValueOf("Name", start, end).trim() + "</Name>" +
                                                  "<Value>" + parser.getValueOf("Value", start, end).trim() + "</Value>";

                                        // Setting the Input parameters for the stored procedure call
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
                                        cstmt.setString(16, nameValueXml);
                                        cstmt.setString(17, sActionDateTime);
                                        cstmt.setInt(18, iDelayTime);
                                        cstmt.setInt(19, iWKInDelay);
                                        cstmt.setString(20, sReportType);
                                        cstmt.setLong(21, iMessageId);
                                        cstmt.setString(22, sUtilityName);
                                        // Parameter 23 is 2 for these per-entry calls, and
                                        // parameter 25 is 1 only on the last entry. Example: three
                                        // constants are sent with 2, 2 and 1.
                                        cstmt.setInt(23, 2);
                                        cstmt.setInt(24, 0);
                                        if ((i + 1) == noOfAtt) {
                                            cstmt.setInt(25, 1);
                                        }
                                        else {
                                            cstmt.setInt(25, 2);
                                        }

                                        // Invoke the Stored Proc for the Constants.
                                        cstmt.execute();

                                        if (dbType == 1 || dbType == 4 || dbType == 3) {
                                            rs = cstmt.getResultSet();
                                        }

                                        dbStatus = 0;

                                        // A status of 1 is success. When no status row comes back
                                        // for dbType 1, 4 or 3, the whole block is skipped, so
                                        // that entry does not count as failed.
                                        if((dbType == 1 || dbType == 4 || dbType == 3) && (rs != null && rs.next()) || dbType == 2) {
                                            if (dbType == 1 || dbType == 4 || dbType == 3) {
                                                if (dbType == 3) {
                                                    stmt = con.createStatement();
                                                    cursorName = rs.getString(1);
                                                    rs.close();
                                                    rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
                                                    if (rs != null) {
                                                        rs.next();
                                                    }
                                                }

                                                dbStatus = rs.getInt(1);
                                            }
                                            else if (dbType == 2) {
                                                dbStatus = cstmt.getInt(26);
                                            }

                                            // Closing resultset and statement
                                            if ((dbType == 1 || dbType == 3) && rs != null) {
                                                if (rs != null) {
                                                    rs.close();
                                                    rs = null;
                                                }
                                                if (stmt != null) {
                                                    stmt.close();
                                                    stmt = null;
                                                }
                                            }

                                            if(dbStatus != 1) {
                                                // exiting the loop since the data updation has failed for one constant tag.
                                                mainCode = 400;
                                                subCode = 0;
                                                subject = WFSErrorMsg.getMessage(mainCode);
                                                descr = WFSErrorMsg.getMessage(subCode);
                                                errType = "TEMPORARY";
                                                break;
                                            }
                                        }

                                    }

                                    // The commit needs every constant to succeed and at least one
                                    // constant to exist. With no entries the message also goes to
                                    // the failed table.
                                    if(mainCode == 0 && noOfAtt > 0) {
                                        // Committing the transaction since all the constants data have been updated
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    else {
                                        // Moving the failed message to the failed message table and deleting it from the message table
                                        con.rollback();
                                        // Switching auto-commit on and back off ends the
                                        // rolled-back transaction and opens a fresh one. Only the
                                        // copy into WFFailedMessageTable with status
                                        // F_ConstantUpdated and the delete are committed below.
                                        con.setAutoCommit(true);
                                        con.setAutoCommit(false);
                                        String queryToInsert = "Insert Into WFFailedMessageTable(MessageId, Message, Status, FailureTime, ActionDateTime) Select messageId, message, "
                                                + WFSUtil.TO_STRING("F_ConstantUpdated", true, dbType) + ", "
                                                + WFSUtil.getDate(dbType) + ", ActionDateTime From WFMessageTable WHERE MessageId = ?";

                                        pstmt = con.prepareStatement(queryToInsert);
                                        pstmt.setLong(1, iMessageId);
                                        pstmt.execute();
                                        pstmt.close();

                                        pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                        pstmt.setLong(1, iMessageId);
                                        pstmt.execute();
                                        pstmt.close();

                                        // Committing the move of the failed message
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
								}
								else {
									// When the procedure does not support action 78, the message
									// is deleted without being processed.
									pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
									pstmt.setLong(1, iMessageId);
									pstmt.execute();
									pstmt.close();
								}
                            }
                            // Handles setting the attributes of a process.
                            else if (iactionId == 16) {
                                // Only attributes whose upper-cased name is a key of this
                                // process's variable map are sent, and count tracks how many. If
                                // the process has no map entry, none are sent and the message is
                                // treated as invalid.
                                HashMap varMap = (HashMap) actionMap.get(new Integer(iProcessDefId));
                                // Starting the transaction to manage attributes data
                                con.setAutoCommit(false);

                                // Parsing the message xml
                                parser.setInputXML(sFieldName);

                                String outerTag = "Attributes";
                                String innerTag = "Attribute";
                                int start = parser.getStartIndex(outerTag, 0, 0);
                                int deadend = parser.getEndIndex(outerTag, start, 0);

                                int noOfAtt = parser.getNoOfFields(innerTag, start, deadend);
                                int end = 0;
                                String nameValueXml = "";
                                String attrName = "";
                                int count = 0;

                                for (int i = 0; i < noOfAtt; i++) {
                                    start = parser.getStartIndex(innerTag, end, 0);
                                    end = parser.getEndIndex(innerTag, start, 0);
                                    attrName = parser.getValueOf("Name", start, end).trim();
                                    if(varMap != null && varMap.containsKey(attrName.toUpperCase())) {
                                        count++;
                                        nameValueXml = "<Name>" + parser.getValueOf("Name", start, end).trim() + "</Name>" +
                                                  "<Value>" + parser.getValueOf("Value", start, end).trim() + "</Value>";

                                        // Setting the Input parameters for the stored procedure call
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
                                        cstmt.setString(16, nameValueXml);
                                        cstmt.setString(17, sActionDateTime);
                                        cstmt.setInt(18, iDelayTime);
                                        cstmt.setInt(19, iWKInDelay);
                                        cstmt.setString(20, sReportType);
                                        cstmt.setLong(21, iMessageId);
                                        cstmt.setString(22, sUtilityName);
                                        cstmt.setInt(23, 2);
                                        cstmt.setInt(24, 0);
                                        // Unlike the constants, every attribute call uses 2 in
                                        // parameter 25; this method deletes the message itself
                                        // after the loop.
                                        cstmt.setInt(25, 2);

                                        // Invoke the Stored Proc for the attribute.
                                        cstmt.execute();

                                        if (dbType == 1 || dbType == 3) {
                                            rs = cstmt.getResultSet();
                                        }

                                        dbStatus = 0;
                                        if((dbType == 1 || dbType == 3) && (rs != null && rs.next()) || dbType == 2) {
                                            if (dbType == 1 || dbType == 3) {
                                                if (dbType == 3) {
                                                    stmt = con.createStatement();
                                                    cursorName = rs.getString(1);
                                                    rs.close();
                                                    rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
                                                    if (rs != null) {
                                                        rs.next();
                                                    }
                                                }

                                                dbStatus = rs.getInt(1);
                                            }
                                            else if (dbType == 2) {
                                                dbStatus = cstmt.getInt(26);
                                            }

                                            // Closing resultset and statement
                                            if ((dbType == 1 || dbType == 3) && rs != null) {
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
                                                // exiting the loop since the data updation has failed for one attribute tag.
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

                                // After all matched attributes succeeded, action 75 is sent once
                                // with no field data, in the same transaction, when the procedure
                                // supports it.
                                if(mainCode == 0 && count > 0 && actionIDMap.containsKey(new Integer(75))) {
                                    // Setting the Input parameters for the stored procedure call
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
                                    cstmt.setLong(21, iMessageId);
                                    cstmt.setString(22, sUtilityName);
                                    cstmt.setInt(23, 2);
                                    cstmt.setInt(24, 0);
                                    cstmt.setInt(25, 2);

                                    // Invoke the Stored Proc for action 75.
                                    cstmt.execute();

                                    if (dbType == 1 || dbType == 3) {
                                        rs = cstmt.getResultSet();
                                    }

                                    dbStatus = 0;
                                    if((dbType == 1 || dbType == 3) && (rs != null && rs.next()) || dbType == 2) {
                                        if (dbType == 1 || dbType == 3) {
                                            if (dbType == 3) {
                                                stmt = con.createStatement();
                                                cursorName = rs.getString(1);
                                                rs.close();
                                                rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
                                                if (rs != null) {
                                                    rs.next();
                                                }
                                            }

                                            dbStatus = rs.getInt(1);
                                        }
                                        else if (dbType == 2) {
                                            dbStatus = cstmt.getInt(26);
                                        }

                                        // Closing resultset and statement
                                        if ((dbType == 1 || dbType == 3) && rs != null) {
                                            if (rs != null) {
                                                rs.close();
                                                rs = null;
                                            }
                                            if (stmt != null) {
                                                stmt.close();
                                                stmt = null;
                                            }
                                        }

                                        WFSUtil.printOut(engine, "DBSTATUS  II" + dbStatus);
                                        if(dbStatus != 1) {
                                            mainCode = 400;
                                            subCode = 0;
                                            subject = WFSErrorMsg.getMessage(mainCode);
                                            descr = WFSErrorMsg.getMessage(subCode);
                                            errType = "TEMPORARY";
                                        }
                                    }
                                }

                                // The message is deleted here only when at least one attribute was
                                // sent. The delete commits in the same transaction as the attribute
                                // updates.
                                if(mainCode == 0 && count > 0) {
                                    pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                    pstmt.setLong(1, iMessageId);
                                    pstmt.execute();
                                    pstmt.close();

                                    // Committing the transaction since all the attributes data have been updated
                                    con.commit();
                                    con.setAutoCommit(true);
                                }

                                // Any failure, or no matched attribute at all, rolls the attribute
                                // updates back, then moves the message out of WFMessageTable in a
                                // separate committed transaction.
                                if(mainCode != 0 || count <= 0) { // Invalid Message
                                    WFSUtil.printOut(engine, "invalid message");
                                    // Moving the failed message to the failed message table and deleting it from the message table

                                    con.rollback();
                                    con.setAutoCommit(true);
                                    con.setAutoCommit(false);
                                    // The failed attribute message is recorded with status
                                    // F_SetAttribute and the failure time from WFSUtil.getDate.
                                    String queryToInsert = "Insert Into WFFailedMessageTable (MessageId, Message, Status, FailureTime, ActionDateTime) Select messageId, message, "
                                            + WFSUtil.TO_STRING("F_SetAttribute", true, dbType) + ", "
                                            + WFSUtil.getDate(dbType) + ", ActionDateTime From WFMessageTable WHERE MessageId = ?";

                                    pstmt = con.prepareStatement(queryToInsert);
                                    pstmt.setLong(1, iMessageId);
                                    pstmt.execute();
                                    pstmt.close();

                                    pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                    pstmt.setLong(1, iMessageId);
                                    pstmt.execute();
                                    pstmt.close();

                                    // Committing the move of the failed message
                                    con.commit();
                                    con.setAutoCommit(true);
                                }
                            }
							// Checking if stored procedure supports the actionId from WFMessageTable
							else if (actionIDMap.containsKey(new Integer(iactionId))) {
								// Setting the Input parameters for the stored procedure call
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
								// Parameter 12 carries the message's own field id and parameter 16
								// its field text. The constant and attribute calls send 0 and one
								// name/value fragment instead.
								cstmt.setInt(12, iFiledId);
								cstmt.setInt(13, iFlag);
								cstmt.setInt(14, iWorkitemId);
								cstmt.setInt(15, iTotalPrTime);
								cstmt.setString(16, sFieldName);
								cstmt.setString(17, sActionDateTime);
								cstmt.setInt(18, iDelayTime);
								cstmt.setInt(19, iWKInDelay);
								cstmt.setString(20, sReportType);
								cstmt.setLong(21, iMessageId);
								cstmt.setString(22, sUtilityName);
								cstmt.setInt(23, 2);
								cstmt.setInt(24, 0);
								// Parameter 25 is 1 for this single call, as for the last
								// constant.
								cstmt.setInt(25, 1);

                                sTime = System.currentTimeMillis();

                                // Double transaction handling
								if (dbType == 3) {
									// dbType 3 opens a transaction again for this call's cursor,
									// committed once the status has been read.
									con.setAutoCommit(false);
								}

								// Invoke the Stored Proc for the Input Field.
								cstmt.execute();

                                eTime = System.currentTimeMillis();

                                if (dbType == 1 || dbType == 3) {
                                    rs = cstmt.getResultSet();
                                }

                                dbStatus = 0;

                                if((dbType == 1 || dbType == 3) && (rs != null && rs.next()) || dbType == 2) {
                                    if (dbType == 1 || dbType == 3) {
                                        if (dbType == 3) {
                                            stmt = con.createStatement();
                                            cursorName = rs.getString(1);
                                            rs.close();
                                            rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
                                            if (rs != null) {
                                                rs.next();
                                            }
                                        }

                                        dbStatus = rs.getInt(1);
                                    }
                                    else if (dbType == 2) {
                                        dbStatus = cstmt.getInt(26);
                                    }

                                    // Closing resultset and statement
                                    if ((dbType == 1 || dbType == 3) && rs != null) {
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }
                                        if (stmt != null) {
                                            stmt.close();
                                            stmt = null;
                                        }

                                        // Double transaction handling
                                        if (dbType == 3) {
                                            con.commit();
                                            con.setAutoCommit(true);
                                        }
                                    }

                                    // A status other than 1 becomes a 400 reply below instead of
                                    // an exception.
                                    if (dbStatus != 1) {
                                        mainCode = 400;
                                        subCode = 0;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        errType = "TEMPORARY";
                                    }
                                }
                            }
                            else { // Invalid Message
                                // An action the procedure does not support is dropped: the message
                                // is deleted, not moved to the failed table.
                                pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                pstmt.setLong(1, iMessageId);
                                pstmt.execute();
                                pstmt.close();
                            }
                        }
                        else if (iMessageId < 0) { // Error returned by the procedure
                            mainCode = 15;
                            subCode = (int) iMessageId;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = sMessage.toString();
                            errType = "TEMPORARY";
                        }
                        else {
                            // An id of 0 means no message was fetched, which becomes a normal 18
                            // reply below.
                            mainCode = 18;
                            subCode = 810;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }

                        // The result set is closed quietly for dbType 1 and 3 before the reply is
                        // built.
                        if (((dbType == 1) || (dbType == 3)) && (rs != null)) {
                            try {
                                rs.close();
                                rs = null;
                            }
                            catch (Exception exp) {
                            }
                        }
                    }
                }
                else {
                    // A missing first result set for dbType 1, 4 or 3 also counts as no message.
                    mainCode = 18;
                    subCode = 810;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            }
            else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            // Success reports the fetching call's time and the CS session.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFProcessMessage"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.writeValueOf("ProcessExecutionTime", String.valueOf(executionTime)));
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFProcessMessage"));
            }

            // No message is a normal reply: the error XML with 18 is reopened to add the timing
            // and CS session, and mainCode is reset.
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.writeError("WFProcessMessage", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));

                outputXML.delete(outputXML.indexOf("</WFProcessMessage_Output>"), outputXML.length());
                outputXML.append(gen.writeValueOf("ProcessExecutionTime", String.valueOf(executionTime)));
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFProcessMessage"));

                mainCode = 0;
            }

            // General failure is returned in the output along with the CS session
            if (mainCode == 400) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.writeError("WFProcessMessage", 400, 0, "TEMPORARY", WFSErrorMsg.getMessage(400), ""));
                outputXML.delete(outputXML.indexOf("</WFProcessMessage_Output>"), outputXML.length());
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFProcessMessage"));
                // With mainCode reset, finally neither throws nor moves the message. Only codes
                // from exceptions, 11 and 15 reach finally, and the move there also needs a
                // positive message id.
                mainCode = 0;
            }
		}
        catch (SQLException sqlExp) {
            WFSUtil.printErr(engine, "", sqlExp);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (sqlExp.getErrorCode() == 0) {
                if (sqlExp.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = (new JTSSQLError(sqlExp.getSQLState())).getMessage() + "(SQL State : " + sqlExp.getSQLState() + ")";
                }
            }
            else {
                descr = sqlExp.getMessage();
            }
        }
        catch (NumberFormatException numexp) {
            WFSUtil.printErr(engine, "", numexp);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = numexp.toString();
        }
        catch (NullPointerException nullexp) {
            WFSUtil.printErr(engine, "", nullexp);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nullexp.toString();
        }
		catch (JTSException errforward) {
            WFSUtil.printErr(engine, "", errforward);
			mainCode = 400;
			subCode = errforward.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = errforward.getMessage();
        }
        catch (Exception exception) {
            WFSUtil.printErr(engine, "", exception);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = exception.toString();
        }
        catch (Error err) {
            WFSUtil.printErr(engine, "", err);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = err.toString();
        }
		finally {
			// Separate try block for the rollback so that a failure here does not stop
			// the later steps (like inserting into the failed message table)
			try{
				if( (!con.getAutoCommit()) )
				{
					 con.rollback();
					 con.setAutoCommit(true);
				}
			}catch( Exception e)
			{				
			}
						
			try {
				// An exception after a message was fetched moves it to WFFailedMessageTable with
				// status F_Finally. The insert and the delete are committed together.
				if (mainCode != 0) {
					if (iMessageId > 0) {
						// Moving the message to the failed message table since processing has failed

						con.setAutoCommit(false);
						String queryToInsert = "Insert Into WFFailedMessageTable (MessageId, Message, Status, FailureTime, ActionDateTime) Select messageId, message, "
								+ WFSUtil.TO_STRING("F_Finally", true, dbType) + ", "
								+ WFSUtil.getDate(dbType) + ", ActionDateTime From WFMessageTable WHERE MessageId = ?";

						pstmt = con.prepareStatement(queryToInsert);

						pstmt.setLong(1, iMessageId);
						pstmt.execute();
						pstmt.close();

						pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
						pstmt.setLong(1, iMessageId);
						pstmt.execute();
						pstmt.close();

						// Committing the transaction since both tasks have been done
						con.commit();
						con.setAutoCommit(true);
						pstmt = null;
					}
				}
			}
			catch( Exception e )
			{
				WFSUtil.printErr(engine, "", e);
			}
			finally {
				try 
				{
					// If the move fails part way, this rollback undoes the partial insert or
					// delete and restores auto-commit.
					if( (!con.getAutoCommit()) )
					{
						 con.rollback();
						 con.setAutoCommit(true);
					}
				} catch( Exception e )
				{
				}
			}
					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			catch (Exception ex) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception ex) {
			}
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			}
			catch (Exception exp) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception ex) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	

	/**
	 * Processes one message whose fields come in this request instead of being fetched. It calls
	 * the WFProcessMessageExt procedure with those fields, deletes the message from
	 * wfMessageTable, and on an exception moves it to WFFailedMessageTable with status F_Finally.
	 * The reply uses WFProcessMessage tags, as execute routes that option here.
	 */
	public String WFProcessMessageExt(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {

		
		StringBuffer outputXML = null;		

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
		long iMessageId = 0;
		int dbType = 0;
		long processExecutionTime = 0;
		
		boolean commit = false; 
		String engine = parser.getValueOf("EngineName");
		try {
				int sessionID = parser.getIntOf("SessionId", 0, false);
				// MessageId is required and parsed as a long. A non-numeric value throws
				// NumberFormatException, reported as 400/802, and nothing is moved because
				// iMessageId stays 0.
				iMessageId = Long.parseLong(parser.getValueOf("MessageId","0",false));
				parser.getIntOf("MessageCount",25, true);
				String sUtilityName = parser.getValueOf("LockedBy","",false);
				String sCSName = parser.getValueOf("CSName","",false);
				
				dbType = ServerProperty.getReference().getDBType(engine);
				
				WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);
								
				String cssession = "";
				
				if (participant != null) {

							pstmt = con.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
							WFSUtil.DB_SetString(1, sCSName, pstmt, dbType);
							pstmt.execute();
							rs = pstmt.getResultSet();
							if (rs != null) {
								if (rs.next()) {
									cssession = rs.getString(1);
									rs.close();
									rs = null;
								}
							}
							pstmt.close();

						// ActionId and ProcessDefId are required; the other message fields are
						// optional and default to 0 or empty.
						int iactionId =  parser.getIntOf("ActionId", 0, false);
						int iuserId = parser.getIntOf("UserId", 0, true);
						int iProcessDefId = parser.getIntOf("ProcessDefId",0, false);
						int iActivityId = parser.getIntOf("ActivityId", 0,
								true);
						int iQueueId = parser.getIntOf("QueueId", 0, true);
						String sUserName = parser.getValueOf("UserName","", true);
						String sActivityName = parser.getValueOf("ActivityName",
								"", true);
						int iTotalWiCount = parser.getIntOf("TotalWiCount",	0, true);
						int iTotalDuration = parser.getIntOf("TotalDuration", 0, true);
						parser.getValueOf("EngineName","", true);
						String sProcessInstance = parser.getValueOf("ProcessInstance", "", true);
						int iFieldId = parser.getIntOf("FieldId", 0, true);
						// The flag is read from LoggingFlag and the field id from FieldId, names
						// that differ from those WFProcessMessage reads from a fetched message.
						int iFlag = parser.getIntOf("LoggingFlag", 0, true);
						int iWorkitemId = parser.getIntOf("WorkitemId",0, true);
						int iTotalPrTime = parser.getIntOf("TotalPrTime",0, true);
						String sFieldName = parser.getValueOf("FieldName", "", true);
						String sActionDateTime = parser.getValueOf(
								"ActionDateTime", "", false);
						String sAssociatedDateTime = parser.getValueOf(
								"AssociatedDateTime", "", true);
						int iDelayTime = parser.getIntOf("DelayTime", 0, true);
						int iWKInDelay = parser.getIntOf("WKInDelay", 0, true);
						String sReportType = parser.getValueOf("ReportType", "", true);						 

						String associatedDateTime = null;		    			
		    			String associatedFieldName = null;
		    			String newValue ="";
						
		    			associatedFieldName =  "";
		    			
		    			// The summary activity id and name sent as parameters 8 and 9 are the
		    			// message's own activity id and name.
		    			int summaryActId = iActivityId;
		    			String summaryActName = sActivityName;
		   				
						int dbStatus = 0;
						int delMessageInSP;
						delMessageInSP = 1;
						
						// The message's FieldName goes to the procedure as parameter 17, and
						// parameter 18 is always an empty string.
						associatedFieldName = sFieldName;

						if ((dbType == 1) || (dbType == 3)) {
							cstmt = con
									.prepareCall("{call WFProcessMessageExt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
						} else if (dbType == 2) {
							// this database returns the status through out parameters 27 and 28
							cstmt = con
									.prepareCall("{call WFProcessMessageExt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
						}
						
						cstmt.setInt(1, iactionId);
						cstmt.setInt(2, iuserId);
						cstmt.setInt(3, iProcessDefId);
						cstmt.setInt(4, iActivityId);
						cstmt.setInt(5, iQueueId);
						cstmt.setString(6, sUserName);
						cstmt.setString(7, sActivityName);
						cstmt.setInt(8, summaryActId);
						cstmt.setString(9, summaryActName);
						cstmt.setInt(10, iTotalWiCount);
						cstmt.setInt(11, iTotalDuration);
						cstmt.setString(12, sProcessInstance);
						cstmt.setInt(13, iFieldId);
						cstmt.setInt(14, iFlag);
						cstmt.setInt(15, iWorkitemId);
						cstmt.setInt(16, iTotalPrTime);

						cstmt.setString(17, associatedFieldName);
						cstmt.setString(18, newValue);
						cstmt.setString(19, sActionDateTime);

						// An empty AssociatedDateTime is sent as SQL NULL instead of an empty
						// string.
						if (sAssociatedDateTime.equals("")) {
							cstmt.setNull(20, Types.VARCHAR);
						} else {
							cstmt.setString(20, sAssociatedDateTime);
						}

						cstmt.setInt(21, iDelayTime);
						cstmt.setInt(22, iWKInDelay);
						cstmt.setString(23, sReportType);
						cstmt.setLong(24, iMessageId);
						cstmt.setString(25, sUtilityName);
						// delMessageInSP is always 1 and goes in as the last input, parameter 26.
						cstmt.setInt(26, delMessageInSP);

						if (dbType == 2) {
							cstmt.registerOutParameter(27, Types.INTEGER);
							cstmt.registerOutParameter(28, Types.VARCHAR);
						}
						
						
						// For dbType 3 the call's cursor has to be fetched inside a transaction,
						// so auto-commit is switched off before the call.
						if (dbType == 3) {
							con.setAutoCommit(false);
						}
						
						long startTime = System.currentTimeMillis();
						WFSUtil.printOut("WFProcessMessage : start Time before WFProcessMessageExt :"+startTime);
						 
						cstmt.execute();						
						
						long endTime = System.currentTimeMillis();
						WFSUtil.printOut("WFProcessMessage : End Time after WFProcessMessageExt :"+endTime);
						 
						processExecutionTime = endTime-startTime;
						WFSUtil.printOut("WFProcessMessage : Execution time for WFProcessMessageExt :"+processExecutionTime);

						if (dbType == 1
								|| dbType == 4
								|| dbType == 3) {
							rs = cstmt.getResultSet();
						}

						dbStatus = 0;
						// Status 1 from the result set, from the fetched cursor (dbType 3) or from
						// out parameter 27 (dbType 2) means success. Anything else, including no
						// status row, sets 400.
						if ((((dbType == 1) || (dbType == 4) || (dbType == 3)) && rs != null && rs
								.next())
								|| (dbType == 2)) {
							if ((dbType == 1)
									|| (dbType == 4) || (dbType == 3) ) {
								if (dbType == 3) {
									// the procedure returns a cursor name whose rows must be fetched
									stmt = con.createStatement();
									cursorName = rs.getString(1);
									rs.close();

									rs = stmt.executeQuery("Fetch All In \""
											+ cursorName + "\"");
									if (rs != null)
										rs.next();

								}
								dbStatus = rs.getInt(1);
							} else if (dbType == 2) {
								dbStatus = cstmt.getInt(27);
							}
						}
						
						if ( dbStatus  != 1){			 					
								mainCode = 400;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
								
						}
						
						// dbType 3 commits whatever the status was.
						if (dbType == 3) {
							con.commit();
							con.setAutoCommit(true);
						}else if (commit == true && mainCode == 0) {
							con.commit();
							con.setAutoCommit(true);
							commit = false;
						} 
																
						// The message is deleted even when the status was not 1. Such a message is
						// then answered with a 400 reply and is not moved to the failed table.
						pstmt = con.prepareStatement(" Delete From wfMessageTable Where MessageId = ? ");
						pstmt.setLong(1, iMessageId);
						pstmt.execute();
						pstmt.close();			
					
				} else {				
						mainCode = 11;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";							
				}			
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFProcessMessage"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				outputXML.append(gen.writeValueOf("ProcessExecutionTime",String.valueOf(processExecutionTime)));
				
				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
				
				outputXML.append(gen.closeOutputFile("WFProcessMessage"));
			}
			
			// A status failure is returned as a 400 reply with the timing and CS session, and
			// mainCode is reset, so finally neither throws nor moves the message.
			if (mainCode == 400) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.writeError("WFProcessMessage", 400, 0, "TEMPORARY",
								WFSErrorMsg.getMessage(400), ""));
				outputXML.delete(outputXML.indexOf("</WFProcessMessage_Output>"),outputXML.length());
				
				outputXML.append(gen.writeValueOf("ProcessExecutionTime",String.valueOf(processExecutionTime)));
				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFProcessMessage"));
				mainCode = 0;
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);

			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
			} else {
				descr = e.getMessage();
			}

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
			try {
				// Only a transaction this method marked as its own is rolled back here; the nested
				// finally below covers any other open transaction.
				if (con.getAutoCommit() == false && commit == true) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (Exception e) {				
			}
			
			try {
				// move the failed message to the failed message table
				if (mainCode != 0 && iMessageId > 0) {
					// The copy into WFFailedMessageTable and the delete from WFMessageTable run in
					// one transaction, committed together.
					con.setAutoCommit(false);
					String queryToInsert = "Insert Into WFFailedMessageTable (MessageId, Message, Status, FailureTime, ActionDateTime) Select messageId, message, "
							+ WFSUtil.TO_STRING("F_Finally", true, dbType)
							+ ", "
							+ WFSUtil.getDate(dbType)
							+ ", ActionDateTime From WFMessageTable WHERE MessageId = ?";

					pstmt = con.prepareStatement(queryToInsert);
					pstmt.setLong(1, iMessageId);
					pstmt.execute();
					pstmt.close();

					pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
					pstmt.setLong(1, iMessageId);
					pstmt.execute();
					pstmt.close();
					con.commit();
					con.setAutoCommit(true);
					pstmt = null;
				}
			} catch (Exception e) {
				WFSUtil.printErr(engine,"",e);
			} finally {
				try {
					// A failure part way through the move is rolled back here, and auto-commit is
					// restored.
					if (con.getAutoCommit() == false) {
						con.rollback();
						con.setAutoCommit(true);
					}
				} catch (Exception e) {
				}
			}

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {}

			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {}

			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}

			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {}

			if ((mainCode != 0)) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}

		}

		return outputXML.toString();
	}
	
	/**
	 * Marks the engine's cached data as changed through WFSUtil.updateLastModifiedTime and returns
	 * a bare success reply. No session is checked, and any exception or error is reported as
	 * 400/804.
	 */
	public String WFUpdateCache(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		
		try {
			engine = parser.getValueOf("EngineName");
			
			WFSUtil.updateLastModifiedTime(con, engine);
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("WFUpdateCache"));
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

			outputXML.append(gen.closeOutputFile("WFUpdateCache"));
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
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		
		return outputXML.toString();
	}
	
	

  /*
  * This API used for compiling SQL scripts found in the configured cabinet
  * upgrade directory; each file is recorded in WFCabVersionTable.
  */
  public String WFCompileScript(Connection con, XMLParser parser, XMLGenerator gen)
  throws JTSException, WFSException
  {
    StringBuffer	outputXML		= null;

    int			mainCode		= 0,
    			subCode			= 0;
    String		subject			= null,
    			descr			= null,
    			errType			= null;
    Statement		stmt			= null;
    ResultSet		rs			= null;
    WFConfigurationLocator
                        configLocator           = null;
    String		engine			= "";
    try
    {
      int                sessionId                = parser.getIntOf("SessionId",0, false);

      engine = parser.getValueOf("EngineName");

      // Operation defaults to U, the only supported value; anything else gives 400/811.
      String             operation                = parser.getValueOf("Operation","U",true);
      int dbType = 0;

      dbType = ServerProperty.getReference().getDBType(engine);

      StringBuffer	successList		= new StringBuffer (50),
                     		failedList		= new StringBuffer (50);
      outputXML = new StringBuffer (500);

      configLocator = WFConfigurationLocator.getSharedInstance();
      
      // The script directory is the CabUpgradePath element of WFSConfig/WFAppConfigParam.xml under
      // the configured Omniflow_Config_Location path.
      String strConfigFileName = configLocator.getPath("Omniflow_Config_Location")+"WFSConfig"+  File.separator +"WFAppConfigParam.xml";

      XMLParser configParser= new XMLParser(WFSUtil.readFile(strConfigFileName));
      
      String tagToParse = null;

      // CabVersion is stored in every version row this call inserts.
      String cabVersionTag = parser.getValueOf("CabVersion","",false);
      
      WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
      // The session is checked after the configuration file is read, so a missing file fails
      // first, as 400/804.
      if(participant == null)
      {
        mainCode = 11;
        subCode = 0;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      else if(operation.equalsIgnoreCase("U"))
        tagToParse = "CabUpgradePath";
      else
      {
        mainCode = 400;
        subCode = 811;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }

      if(mainCode == 0)
      {
        String		scriptPath		= configParser.getValueOf(tagToParse);
        File		dir			= new File (scriptPath);

        if(dir.isDirectory())
        {
          File[]	allFiles		= dir.listFiles();

          // Scripts run in the order Arrays.sort gives File objects, which compares path names, so
          // 01_a.sql runs before 02_b.sql.
          Arrays.sort(allFiles);
          File		tobeCompiled		= null;
          String	fileExt			= null;
          String 	fileName 		= null;

		  StringTokenizer	strTokenizer	= null;
          String		strScript		= null;
          int		dotIndex		= 0;
          String		nextToken		= null;
          boolean		failureFlag		= false;

          stmt = con.createStatement();

          String	lastUniqueValue		= "";
	          String	sqlInsert		= null,
			sqlUpdate		= null,
			sqlCreate		= null;

            // Before any script runs, the version table is created if missing. dbType 2 checks
            // USER_TABLES and USER_SEQUENCES and creates a sequence for the id, dbType 1 uses an
            // identity column, and dbType 3 a SERIAL column.
            if(dbType == 2)
		    {
		      rs = stmt.executeQuery("SELECT * FROM USER_TABLES WHERE TABLE_NAME = "
				+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable",true,dbType),false,dbType));
		      if(!rs.next())
		      {
			        sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR2(10) NOT NULL,"
			        + " cabVersionId INT NOT NULL PRIMARY KEY, creationDate DATE,"
			        + " lastModified DATE, Remarks NVARCHAR2(200) NOT NULL,"
			+"             Status NVARCHAR2(1))";
			stmt.executeUpdate(sqlCreate);
			rs.close();
		}

		rs = stmt.executeQuery("SELECT * FROM USER_SEQUENCES WHERE SEQUENCE_NAME = "
				+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("cabVersionId",true,dbType),false,dbType));
		if(!rs.next())
		{
			sqlCreate = "CREATE SEQUENCE CABVERSIONID INCREMENT BY 1 START WITH 1";
			stmt.executeUpdate(sqlCreate);
			rs.close();
		}


	    }
	    else if(dbType == 1)
	    {
		    rs = stmt.executeQuery("SELECT * FROM sysObjects WHERE NAME = "+ WFSUtil.TO_STRING("WFCabVersionTable",true,dbType));
		    if(!rs.next())
		    {
			    sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR(10) NOT NULL, cabVersionId INT IDENTITY (1,1)" +
					    " PRIMARY KEY, creationDate DATETIME, lastModified DATETIME, Remarks NVARCHAR(200) NOT NULL,"+
					    " Status NVARCHAR(1))";
		  stmt.executeUpdate(sqlCreate);
		  rs.close();
	  }
  }
  else if(dbType == 3)
  {
    rs = stmt.executeQuery("SELECT * FROM PG_TABLES WHERE " + WFSUtil.TO_STRING("TABLENAME",false,dbType) + " = "+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable",true,dbType),false,dbType));
    if(!rs.next())
    {
        sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion    VARCHAR(30)    NOT NULL,"
                    + "cabVersionId SERIAL PRIMARY KEY,"
                    + "creationDate TIMESTAMP,"
                    + "lastModified    TIMESTAMP,"
                    + "Remarks VARCHAR(200) NOT NULL,"
                    + "Status VARCHAR(1))";

        stmt.executeUpdate(sqlCreate);
        rs.close();
      }
    }

      // A version row with status N is written for every directory entry before the extension
      // check. Entries that are not .sql files keep a row with status N.
      for(int i=0;i < allFiles.length; i++)
	{
	  tobeCompiled = allFiles[i];
	  fileName = tobeCompiled.getName();
	  WFSUtil.printOut(engine,fileName);		
       
	  // lastUniqueValue is the new row's id, used later to mark it done. It comes from the
	  // sequence before the insert (dbType 2), from @@IDENTITY after it (dbType 1), or from
	  // NEXTVAL on the SERIAL sequence before it (dbType 3).
	  if(dbType == 2)
	  {
	    lastUniqueValue = WFSUtil.nextVal(con,"cabVersionId",dbType);
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType) +
	    " , "+ lastUniqueValue +", "+WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+", "+WFSUtil.TO_STRING(fileName,true,dbType)
	    +" , "+WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	  }
	  else if(dbType == 1)
	  {
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType) + 
	    " , "+WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+", "+WFSUtil.TO_STRING(fileName,true,dbType) +
	    " , "+WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	    rs = stmt.executeQuery("SELECT @@IDENTITY");
	    if(rs.next())
	      lastUniqueValue = rs.getString(1);
	  }
	  else if(dbType == 3)
	  {
	    rs = stmt.executeQuery("SELECT NEXTVAL('WFCABVERSIONTABLE_CABVERSIONID_SEQ')");
	    if(rs.next())
	      lastUniqueValue = rs.getString(1);
	
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType)+" , "
	    + lastUniqueValue +" , "+ WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+" , "+WFSUtil.TO_STRING(fileName,true,dbType)+" , "
	    + WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	  }
    
	  rs.close();
          // The extension starts after the first dot, so a.sql gives sql but a.v2.sql gives v2.sql
          // and is not run. A name starting with a dot has no extension.
          dotIndex = fileName.indexOf(".");
		
          if(dotIndex > 0)
            fileExt = fileName.substring(dotIndex+1,fileName.length());
          else
            fileExt = "";
		
          if(tobeCompiled.isFile() && fileExt.equalsIgnoreCase("sql"))
          {
            strScript = WFSUtil.readFile(tobeCompiled);
            // statements in a script file are separated by '~'
            strTokenizer = new StringTokenizer(strScript,"~");
            failureFlag = false;
            // Each non-empty trimmed statement is executed with carriage returns replaced by
            // spaces. A failing statement is logged and marks the file failed, but the file's
            // remaining statements still run.
            while(strTokenizer != null && strTokenizer.hasMoreTokens())
            {	
	      nextToken = strTokenizer.nextToken().trim();
	      if(nextToken.length() > 0)
	      {
		try
		{
                  WFSUtil.printErr(engine,"[WFCompileScript] Script to be compiled: " + fileName);
		  stmt.execute(nextToken.replace('\r',' '));
                  WFSUtil.printErr(engine,"[WFCompileScript] After compiling: " + fileName);
		}
		catch(SQLException ex)
		{
		  WFSUtil.printErr(engine,"", ex);
          failureFlag = true;
		 	WFSUtil.printErr(engine,"[WFInternal] WFCompileScript() " + ex.getMessage() + " while "+"execution of : "+fileName
 					+ " Script >\n" + nextToken);
		  
		}
	      }
            }
		
            // Only a file with no failed statement has its row set to Y with a new lastModified
            // and is listed as a success. The lists hold each file's full path.
            if(!failureFlag)
            {
	      sqlUpdate = "UPDATE WFCabVersionTable SET status = "+ WFSUtil.TO_STRING("Y",true,dbType)+", lastModified = "+
			   WFSUtil.getDate(dbType)+" WHERE cabVersionId = "+ WFSUtil.TO_STRING(lastUniqueValue,true,dbType);
	      stmt.executeUpdate(sqlUpdate);
	      successList.append("<FileName>");
	      successList.append(tobeCompiled);
	      successList.append("</FileName>");
	    }
	    else
            {
	      failedList.append("<FileName>");
	      failedList.append(tobeCompiled);
	      failedList.append("</FileName>");
	    }
          }
        }
      }
      else
      {
        // A missing or non-directory script path gives 400/811.
        WFSUtil.printErr(engine,"\n\n[WFInternal] WFCompileScript() scriptPath >> " +scriptPath + " not a DIRECTORY");

	    mainCode = 400;
        subCode = 811;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      }
      if (mainCode == 0)
      {
        outputXML.append(gen.createOutputFile("WFCompileScript"));

        // Each list element is written only when it holds at least one file.
        if(successList.length() > 0)
	    outputXML.append(gen.writeValueOf("SuccessFileList", successList.toString()));
	    if(failedList.length() > 0)
	    outputXML.append(gen.writeValueOf("FailedFileList", failedList.toString()));
	    outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        
        outputXML.append(gen.closeOutputFile("WFCompileScript"));

      }
    }
    catch(Exception e)
    {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    catch(Error e)
    {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
   }
    finally
    {
      if(rs != null)
      {
        try
        {
          rs.close();
        }
        catch(SQLException sqle)
        { }
        rs = null;
      }
      if(stmt != null)
      {
        try
        {
          stmt.close ();
        }
        catch(SQLException ignored)
        { }
        stmt = null;
      }
    
 
    if(mainCode != 0)
    {
      throw new WFSException(mainCode,subCode,errType,subject,descr);
    }
   }
   return outputXML.toString();  
}
    /**
     * Encrypts the data.
     * @param con Connection object.
     * @param parser XMLParser object
     * @param gen XMLGenerator object
     * @return String string denoting the xml
     * @throws com.garlevel.omni.jts.excp.JTSException
     * @throws com.garlevel.omni.jts.excp.WFSException
     */
    private String WFEncryptData(Connection con, XMLParser parser, XMLGenerator gen)
    throws JTSException, WFSException
    {
        int                  subCode                     = 0;
        int                  mainCode                    = 0;
        String               descr                       = null;
        String               subject                     = null;
        String               errType                     = "TEMPORARY";
        StringBuffer         outputXML                   = new StringBuffer(500);
        String               data                        ="";

        String               convertedData               = "";
        String               ngoCallOutput               = "";
        StringBuffer         inputXML                    = new StringBuffer(100);
       XMLParser             parserOuputXML              = new XMLParser();

       String                engine                    ="";
        try
        {
            engine = parser.getValueOf("EngineName");
            data=parser.getValueOf("Data","",false);
            // Data is required. Utility.encode converts it, and the result goes back in the Data
            // element; no session is checked.
            convertedData = Utility.encode(data);

        // mainCode is still 0 here, so the reply is built whenever encode returns.
        if (mainCode == 0)
        {
        outputXML.append(gen.createOutputFile("WFEncryptData"));
		outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        outputXML.append(gen.writeValueOf("Data", convertedData));
        outputXML.append(gen.closeOutputFile("WFEncryptData"));
        }
        }
        catch(IllegalArgumentException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        if (mainCode != 0)
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        return outputXML.toString();
    }//EncryptData

    /**
     * Decrypts the data.
     * @param con Connection object.
     * @param parser XMLParser object
     * @param gen XMLGenerator object
     * @return String string denoting the xml
     * @throws com.garlevel.omni.jts.excp.JTSException
     * @throws com.garlevel.omni.jts.excp.WFSException
     */
    private String WFDecryptData(Connection con, XMLParser parser, XMLGenerator gen)
    throws JTSException, WFSException
    {
        int                  subCode                     = 0;
        int                  mainCode                    = 0;
        String               descr                       = null;
        String               subject                     = null;
        String               errType                     = "TEMPORARY";
        StringBuffer         outputXML                   = new StringBuffer(500);
        String               data                        ="";
        String               convertedData               = "";
        String               ngoCallOutput               = "";
        StringBuffer         inputXML                    = new StringBuffer(100);
        XMLParser            parserOuputXML              = new XMLParser();
        String                engine                    ="";
        try
        {
            data=parser.getValueOf("Data","", false);
            // Same as WFEncryptData, but with Utility.decode; an IllegalArgumentException from the
            // conversion is reported as 400/803.
            convertedData = Utility.decode(data);

        if (mainCode == 0)
        {
        outputXML.append(gen.createOutputFile("WFDecryptData"));
		outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        outputXML.append(gen.writeValueOf("Data", convertedData));
        outputXML.append(gen.closeOutputFile("WFDecryptData"));
        }
        }
        catch(IllegalArgumentException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        if (mainCode != 0)
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        return outputXML.toString();
    }//DecryptData

	/**
	 * Converts the WSDL of every web-service method of a process definition through
	 * WFWebServiceHelperUtil and reports where the generated data-structure jar is. Errors come
	 * back as generalError XML, not exceptions.
	 */
	private static String WFWSDL2Java(Connection con, XMLParser objParser, XMLGenerator objGen) {
		String jarPath = null;
		String sEngineName = null;
		int iProcessDefid;
		int mainCode = 0;
		int subCode = 0;
		int e_iStartNodeIndex = 0;
		int e_iEndNodeIndex = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		String wsdlLocation = null;
		StringBuffer sOutputXML = new StringBuffer(100);
		HashMap propMap = new HashMap();

		Properties proxyProperties = null;

		XMLGenerator gen = new XMLGenerator();
		try {
			sEngineName = objParser.getValueOf("EngineName", "", false);
			iProcessDefid = objParser.getIntOf("ProcessDefId", 0, false);
			int dbType = ServerProperty.getReference().getDBType(sEngineName);
			e_iStartNodeIndex = objParser.getStartIndex("ProxySettings", e_iEndNodeIndex, Integer.MAX_VALUE);
			e_iEndNodeIndex = objParser.getEndIndex("ProxySettings", e_iStartNodeIndex, Integer.MAX_VALUE);
			// Proxy settings come from WFTransactionFree. The stored proxy password is decoded
			// with Utility.decode, and stays null when absent.
			proxyProperties = WFTransactionFree.getProxyProperties();
			propMap.put("Debug", (String) proxyProperties.get("DebugFlag"));
			propMap.put("ProxyHost", (String) proxyProperties.get("ProxyHost"));
			propMap.put("ProxyPort", (String) proxyProperties.get("ProxyPort"));
			propMap.put("ProxyUser", (String) proxyProperties.get("ProxyUser"));
			propMap.put("ProxyPassword", (String) proxyProperties.get("ProxyPassword") != null
					? Utility.decode((String) proxyProperties.get("ProxyPassword"))
					: null);
			propMap.put("ProxyEnabled", (String) proxyProperties.get("ProxyEnabled"));
			// GenerateDataStructure is always true, and the basic-auth user and password are
			// optional request elements.
			propMap.put("GenerateDataStructure", "true");
			propMap.put("BasicAuthUser", objParser.getValueOf("BasicAuthUser", "", true));
			propMap.put("BasicAuthPassword", objParser.getValueOf("BasicAuthPassword", "", true));
			WFWebServiceHelperUtil wfWebServiceHelperUtil = WFWebServiceHelperUtil.getSharedInstance();
			// Getting WSDLURLID from ExtMethodDefTable and getting WSDLURL of same ID from WFWebServiceInfoTable and
			// then converting it.
			pstmt = con
					.prepareStatement("Select WSDLURL From ExtMethodDefTable " + WFSUtil.getTableLockHintStr(dbType)
							+ ", WFWebServiceInfoTable " + WFSUtil.getTableLockHintStr(dbType)
							+ " where WFWebServiceInfoTable.ProcessDefId = ExtMethodDefTable.ProcessDefId AND WFWebServiceInfoTable.WSDLURLID = ExtMethodDefTable.SearchCriteria AND ExtMethodDefTable.ProcessDefId = ? and ExtAppType = "
							+ WFSUtil.TO_STRING("W", true, dbType));
			pstmt.setInt(1, iProcessDefid);
			pstmt.execute();
			rs = pstmt.getResultSet();
			// Each matching row overwrites WSDLLocation in the same propMap and converts that
			// WSDL, so several web services of one process are converted in turn with shared
			// settings.
			while (rs != null && rs.next()) {
				wsdlLocation = rs.getString("WSDLURL");
				propMap.put("WSDLLocation", wsdlLocation);
				wfWebServiceHelperUtil.convertWSDL(propMap, objParser);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			// The jar path is Omniflow_Config_Location, or user.dir with a trailing separator when
			// that is missing or empty, followed by WFSConfig/WSTemp/datastruct.jar. It is
			// reported even when no WSDL row was found.
			jarPath = WFConfigurationLocator.getSharedInstance().getPath("Omniflow_Config_Location");
			if (jarPath == null || jarPath.equals("")) {
				jarPath = System.getProperty("user.dir");
				if (!jarPath.endsWith(System.getProperty("file.separator"))) {
					jarPath = jarPath + System.getProperty("file.separator");
				}
			}
			jarPath = jarPath + "WFSConfig" + File.separator + "WSTemp" + File.separator + "datastruct.jar";

			// Make Output XML
			sOutputXML
					.append(gen.createOutputFile("WFWSDL2Java"));
			sOutputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			sOutputXML.append("<DataStructureLocation>");
			sOutputXML.append(jarPath);
			sOutputXML.append("</DataStructureLocation>");
			sOutputXML.append(gen.closeOutputFile("WFWSDL2Java"));

		} catch (FileNotFoundException e) {
			// FileNotFoundException and ProtocolException are IOExceptions, so they are caught
			// before the general IOException branch and get their own sub codes, 841 and 842.
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 841;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (ProtocolException e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 842;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (IOException e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			descr = e.getMessage();
			// a 503 in the message is reported together with the WSDL location
			if (descr.indexOf("503") != -1) {
				subCode = 841;
				descr = wsdlLocation;
			} else {
				subCode = 843;
				descr = "";
			}
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			// descr becomes the sub code's text followed by the WSDL location in the 503 case, or
			// by nothing otherwise.
			descr = WFSErrorMsg.getMessage(subCode) + descr;
		} catch (Exception e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				pstmt = null;
			}
		}
		// Any failure returns error XML through generalError instead of throwing.
		if (mainCode != 0)
			return WFSUtil.generalError("WFWSDL2Java", sEngineName, gen, mainCode, subCode, errType, subject, descr);

		return sOutputXML.toString();
	}

	/**
	 * Applies an asynchronous SOAP response to the workitem waiting on it. If the workitem already
	 * waits at the consumer activity, the attributes are set at once and it is released; otherwise
	 * the prepared WFSetAttributes XML is parked in WFWSAsyncResponseTable. Any exception is
	 * logged and reported as WFSException 400/804.
	 */
	private String WFProcessWebServiceResponse(Connection con, XMLParser objParser, XMLGenerator objGen)
			throws WFSException, JTSException {
		String processInstanceId = null;
		String inputXML = null;
		int workitemId = 0;
		int processDefId = 0;
		int activityId = 0;
		int associatedActivityId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sOutputXML = new StringBuffer(100);
		boolean free = false;
		String output, tableNameStr_Res, outputStr, correlationId;
		String debugFlag = "";
		boolean workitemReachedOnConsumer = false;
		boolean bSynchronousRoutingFlag = false;
		String synchronousRoutingFlag;

		String sEngineName = "";
		WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() Started .. ");

		ArrayList<Serializable> parameters = new ArrayList<Serializable>();
		try {
			sEngineName = objParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(sEngineName);
			correlationId = objParser.getValueOf("CorrelationId");
			debugFlag = objParser.getValueOf("DebugFlag", "N", true);

			// free is the debug switch passed to the jdbc helpers, on when DebugFlag is Y.
			free = debugFlag.equalsIgnoreCase("Y") ? true : false;

			processInstanceId = null;
			workitemId = 0;
			processDefId = 0;
			activityId = 0;
			associatedActivityId = 0;

			StringBuffer setAttribXML = new StringBuffer(200);

			StringBuffer queryStr1 = new StringBuffer(50);

			tableNameStr_Res = null;

			String response = objParser.getValueOf("SOAPResponse");
			synchronousRoutingFlag = objParser.getValueOf("SynchronousRouting", "", true);
			// SynchronousRouting Y routes at once, an empty value falls back to
			// WFSUtil.isSyncRoutingMode(), and any other value means no synchronous routing.
			if (synchronousRoutingFlag.equalsIgnoreCase("Y"))
				bSynchronousRoutingFlag = true;
			else if (synchronousRoutingFlag.equalsIgnoreCase(""))
				bSynchronousRoutingFlag = WFSUtil.isSyncRoutingMode();
			inputXML = null;

			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() Response >> " + response);
			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() setAttribXML >> " + setAttribXML);
			WFSUtil.printOut(sEngineName,
					"[WFInternal] WFProcessWebServiceResponse() CorrelationId >> " + correlationId);

			// All steps below run in one transaction, committed at the end and rolled back in
			// finally after any exception.
			con.setAutoCommit(false);

			// get the values from WFWSAsyncResponseTable
			queryStr1.append(
					"SELECT processInstanceId, workitemId, processDefId, activityId, response, OutParamXML FROM WFWSAsyncResponseTable ");
			// getLockPrefixStr adds the dbType's row-lock hint, so the async-response row is
			// locked for this transaction.
			queryStr1.append(WFSUtil.getLockPrefixStr(dbType));
			queryStr1.append(" WHERE correlationId1 = ? ");
			pstmt = con.prepareStatement(queryStr1.toString());
			WFSUtil.DB_SetString(1, correlationId, pstmt, dbType);
			rs = pstmt.executeQuery();
			// With no row for the correlation id, the ids stay null and 0 and inputXML stays null
			// for the steps below.
			if (rs != null && rs.next()) {
				processInstanceId = rs.getString("processInstanceId");
				workitemId = rs.getInt("workitemId");
				processDefId = rs.getInt("processDefId");
				activityId = rs.getInt("activityId");
				inputXML = rs.getString("OutParamXML");
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;

			queryStr1 = new StringBuffer(100);
			queryStr1.append("SELECT associatedActivityId FROM ActivityTable " + WFSUtil.getTableLockHintStr(dbType)
					+ " WHERE processDefId = ? and activityId = ?");
			pstmt = con.prepareStatement(queryStr1.toString());
			pstmt.setInt(1, processDefId);
			pstmt.setInt(2, activityId);
			rs = pstmt.executeQuery();
			// The loop ends after the first row, because rs is closed and set to null inside it.
			while (rs != null && rs.next()) {
				associatedActivityId = rs.getInt("AssociatedActivityId");
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;

			// OutParamXML from the stored row supplies both the out-parameter map and the property
			// map, and the SOAP response is turned into the attribute XML for WFSetAttributes.
			LinkedHashMap outParams = WFWebServiceUtilAxis2.getSharedInstance()
					.prepareOutParams(inputXML, "<EngineName>" + sEngineName + "</EngineName>");
			HashMap propMap = WFWebServiceUtilAxis2.getSharedInstance().preparePropMap(inputXML);
			WFWebServiceUtilAxis2.getSharedInstance();
			// ActivityId in propMap is the associated activity, the one checked below as where the
			// workitem waits.
			propMap.put("ActivityId", String.valueOf(associatedActivityId));
			outputStr = WFWebServiceUtilAxis2.getSharedInstance().deserializeWSResponse(propMap, outParams, response,
					"<EngineName>" + sEngineName + "</EngineName>");

			// The attribute XML is wrapped as a WFSetAttributes request with OmniService Y.
			setAttribXML.append("<?xml version=\"1.0\"?>\n");
			setAttribXML.append("<WFSetAttributes_Input>");
			setAttribXML.append("<Option>WFSetAttributes</Option>");
			setAttribXML.append("<OmniService>Y</OmniService>");
			setAttribXML.append(outputStr);
			setAttribXML.append("</WFSetAttributes_Input>");
			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() outputStr >> " + outputStr);

			// check whether the workitem has reached the consumer activity with routing status R

			queryStr1 = new StringBuffer(100);
			queryStr1.append("Select processInstanceId, workitemId FROM WFInstrumentTable "
					+ WFSUtil.getTableLockHintStr(dbType) + " WHERE processInstanceId = ?");
			queryStr1.append(" AND workitemId = ? and activityId = ? and RoutingStatus = ? ");
			pstmt = con.prepareStatement(queryStr1.toString());
			WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
			pstmt.setInt(2, workitemId);
			pstmt.setInt(3, associatedActivityId);
			WFSUtil.DB_SetString(4, "R", pstmt, dbType);

			// parameters mirrors the bound values in order for the jdbc helper and is cleared
			// after each use.
			parameters.addAll(Arrays.asList(processInstanceId, workitemId, associatedActivityId, "R"));
			rs = WFSUtil.jdbcExecuteQuery(processInstanceId, 0, 0, queryStr1.toString(), pstmt, parameters, free,
					sEngineName);
			parameters.clear();

			if (rs != null && rs.next()) {
				rs.close();
				rs = null;
				workitemReachedOnConsumer = true;
			}
			pstmt.close();
			pstmt = null;

			// if workitem is fetched, make the call and set the attributes else update the
			// WFWSAsyncResponseTable with output XML

			if (!workitemReachedOnConsumer) {
				// For dbType 2 the column is first set to EMPTY_CLOB() and then filled through
				// WFSUtil.writeOracleCLOB. That helper takes a literal where clause, so single
				// quotes in the correlation id are doubled.
				if (dbType == 2) {
					pstmt = con.prepareStatement(
							" Update WFWSAsyncResponseTable Set response = EMPTY_CLOB() WHERE correlationId1 = ? ");
					WFSUtil.DB_SetString(1, correlationId, pstmt, dbType);
					pstmt.execute();
					pstmt.close();

					Statement stmt = con.createStatement();
					WFSUtil.writeOracleCLOB(con, stmt, "WFWSAsyncResponseTable", "Response",
							"correlationId1 = '" + correlationId.replace("'", "''") + "'", setAttribXML.toString());
					stmt.close();
					stmt = null;
				} else {
					pstmt = con.prepareStatement(
							" Update WFWSAsyncResponseTable Set response = ?  WHERE correlationId1 = ? ");
					// Other dbTypes stream the XML into the column, or set NULL when it is empty.
					if (setAttribXML != null && setAttribXML.length() != 0)
						pstmt.setCharacterStream(1, new StringReader(setAttribXML.toString()), setAttribXML.length());
					else
						pstmt.setNull(1, java.sql.Types.CHAR);
					WFSUtil.DB_SetString(2, correlationId, pstmt, dbType);
					pstmt.execute();
					pstmt.close();
				}
			} else {
				WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() WFSetAttributes XML >>" + setAttribXML);
				// The response attributes are set in process on a connection of their own, outside this
				// connection's transaction. Not through the call broker: from the network OmniService Y
				// counts only with a live session (WFSUtil.checkOmniServiceSession), and this call has none.
				Connection setCon = NGDBConnection.getDBConnection(sEngineName, "WFSetAttributes");
				try {
					output = WFFindClass.getReference().execute("WFSetAttributes", sEngineName, setCon,
							new XMLParser(setAttribXML.toString()), new XMLGenerator());
				} finally {
					if (!setCon.getAutoCommit()) {
						setCon.rollback();
						setCon.setAutoCommit(true);
					}
					NGDBConnection.closeDBConnection(setCon, "WFSetAttributes");
				}
				WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() WFSetAttributes output >> " + output);
				// A non-zero MainCode from WFSetAttributes throws here. The outer catch re-throws
				// it as 400/804, and finally rolls this connection's work back.
				if (new XMLParser(output).getIntOf("MainCode", 0, true) != 0)
					throw new WFSException(400, 0, "TEMPORARY", WFSErrorMsg.getMessage(400), output);

				queryStr1 = new StringBuffer(200);
				// The workitem's RoutingStatus goes from R to Y, it is marked locked by System,
				// and its GUID is cleared.
				queryStr1.append(
						"Update WFINSTRUMENTTABLE set LOCKEDBYNAME = N'System', RoutingStatus = N'Y', LOCKSTATUS = N'Y', GUID = null Where ProcessInstanceId = ? and workitemId = ? ");
				pstmt = con.prepareStatement(queryStr1.toString());
				WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
				pstmt.setInt(2, workitemId);

				ArrayList params = new ArrayList();
				parameters.addAll(Arrays.asList(processInstanceId, workitemId));
				WFSUtil.jdbcExecuteUpdate(processInstanceId, 0, 0, queryStr1.toString(), pstmt, parameters, free,
						sEngineName);
				parameters.clear();

				pstmt.close();
				pstmt = null;

				// With synchronous routing the workitem is routed at once on this connection,
				// inside the same transaction.
				if (bSynchronousRoutingFlag)
					WFRoutingUtil.routeWorkitem(con, processInstanceId, workitemId, processDefId, sEngineName,
							bSynchronousRoutingFlag);
			}
			// One commit covers the lookups, the response update or the workitem update, and any
			// routing.
			con.commit();
			con.setAutoCommit(true);

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			sOutputXML.append(
					objGen.createOutputFile("WFProcessWebServiceResponse"));
			sOutputXML.append(
					"<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			sOutputXML.append("<ResponseStatus>");
			// ResponseStatus tells the caller whether the response was applied now (Processed) or
			// stored for later (Pending).
			sOutputXML.append(workitemReachedOnConsumer ? "Processed" : "Pending");
			sOutputXML.append("</ResponseStatus>");
			sOutputXML.append(
					objGen.closeOutputFile("WFProcessWebServiceResponse"));

		} catch (Exception exc) {
			WFSUtil.printErr(sEngineName, "", exc);
			// Every failure, a WFSException thrown above included, is re-thrown as 400/804 with
			// the exception text.
			throw new WFSException(400, 804, "TEMPORARY", WFSErrorMsg.getMessage(400), exc.toString());
		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception exc) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exc) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exc) {
			}
		}
		return sOutputXML.toString();
	}

    /**
     * API to get Search Criteria required for ProcessInstance search
     */
    public static String WFGetSearchCriteria(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer xml = new StringBuffer();
        StringBuffer outputXML = new StringBuffer(100);

        XMLGenerator generator = new XMLGenerator();
        try {
            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("ActivityId", 0, false);
            int dbType = ServerProperty.getReference().getDBType(engineName);
            String fieldName = "";

            int variableId = 0, varFieldId = 0, sVariableId = 0, sVarFieldId = 0;

            // Every correlation row of the process and activity adds one InProcessVariables and
            // one SearchVariables element. Columns are read by position (3, 4, 5, 7 and 8), so the
            // table's column order matters.
            pstmt = con.prepareStatement("Select * from WFSoapReqCorrelationTable " + WFSUtil.getTableLockHintStr(dbType) +
                    " where processdefid = ? and activityId = ?");
            pstmt.setInt(1, processDefId);
            pstmt.setInt(2, activityId);

            pstmt.execute();
            rs = pstmt.getResultSet();
            while (rs != null && rs.next()) {
                fieldName = rs.getString(3);
                variableId = rs.getInt(4);
                varFieldId = rs.getInt(5);
                sVariableId = rs.getInt(7);
                sVarFieldId = rs.getInt(8);

                // Field metadata comes from the process's variable cache, fetched again for each
                // row.
                WFVariabledef attribs = (WFVariabledef)
                        CachedObjectCollection.getReference()
                                .getCacheObject(con, engineName, processDefId,
                                        "com.garlevel.omni.jts.cache.WFVariableCache",
                                        "0").getData();

                LinkedHashMap allFieldInfoMap = attribs.getAllFieldInfoMap();

                // Fields are keyed as variableId#varFieldId, e.g. 3#2. A key missing from the map
                // gives a null field info and a NullPointerException, reported as 400/804.
                WFFieldInfo wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(variableId + "#" + varFieldId);
                String parentInfo = wfFieldInfo.getParentInfo();

                // The name path is built from the field outwards. Each step passes tempStr as the
                // value under the current field's name and moves to the parent, stopping at the
                // field with no parentInfo, which is added last. Example: C under B under A gives
                // A holding B holding C.
                String tempStr = "";
                if (wfFieldInfo.getParentVarFieldId() > 0) {
                    // Nest the field name inside each of its parents' names
                    while (parentInfo != null) {
                        tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                        wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(parentInfo);

                        parentInfo = wfFieldInfo.getParentInfo();
                    }
                }

                // The outermost field, or a top-level field on its own, is added here.
                tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                xml.append(generator.writeValueOf("InProcessVariables", tempStr));

                // The search variable's path is built in the same way from columns 7 and 8.
                wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(sVariableId + "#" + sVarFieldId);
                parentInfo = wfFieldInfo.getParentInfo();

                tempStr = "";
                if (wfFieldInfo.getParentVarFieldId() > 0) {
                    while (parentInfo != null) {
                        tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                        wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(parentInfo);

                        parentInfo = wfFieldInfo.getParentInfo();
                    }
                }
                tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();
                xml.append(generator.writeValueOf("SearchVariables", tempStr));
            }
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            outputXML.append(generator.createOutputFile("WFGetSearchCriteria"));
            outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

            outputXML.append(xml);
            outputXML.append(generator.closeOutputFile("WFGetSearchCriteria"));
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }

        // Failures return error XML built by generalError with this method's own generator.
        if (mainCode != 0) {
            return WFSUtil.generalError("WFGetSearchCriteria", engineName, generator, mainCode, subCode, errType, subject, descr);
        }

        return outputXML.toString();
    }

    /**
     * Sets the associated URL of an activity, and for activity type 27 also of the event
     * definitions it starts, and returns a bare success reply; failures come back as generalError
     * XML.
     */
    public static String WFSetAssociatedURL(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer outputXML = new StringBuffer();
        outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        try {

            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("ActivityId", 0, false);
            String associatedUrl = parser.getValueOf("AssociatedUrl", "", false);
            int activityType = parser.getIntOf("ActivityType", 0, true);
            int dbType = ServerProperty.getReference().getDBType(engineName);
            // SessionId is optional here. A missing or invalid session returns error 11 as XML.
            if (WFSUtil.WFCheckSession(con, parser.getIntOf("SessionId", 0, true)) == null) {
                return WFSUtil.generalError("WFSetAssociatedURL", engineName, generator, 11, 0, errType, WFSErrorMsg.getMessage(11), WFSErrorMsg.getMessage(0));
            }

            pstmt = con.prepareStatement("Update activityTable set associatedUrl = ? where processdefid = ? and activityId = ?");
            // The URL is stored with one space added on each side.
            pstmt.setString(1, " " + associatedUrl + " ");
            pstmt.setInt(2, processDefId);
            pstmt.setInt(3, activityId);

            pstmt.execute();
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            // For activity type 27 the same value is also written to WFEventDefTable rows whose
            // EventInitiationActivityId is this activity. The two updates run as separate
            // statements, with no transaction opened here.
            if (activityType == 27) {
                pstmt = con.prepareStatement("Update WFEventDefTable set associatedUrl = ? where processdefid = ? and EventInitiationActivityId = ? ");
                pstmt.setString(1, " " + associatedUrl + " ");
                pstmt.setInt(2, processDefId);
                pstmt.setInt(3, activityId);
                pstmt.execute();
            }
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            outputXML.append(generator.createOutputFile("WFSetAssociatedURL"));
            outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

            outputXML.append(generator.closeOutputFile("WFSetAssociatedURL"));

        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFSetAssociatedURL", engineName, generator, mainCode, subCode, errType, subject, descr);
        }

        return outputXML.toString();
    }

    /**
     * Creates a new workitem of the same process instance at TargetActivityId by copying the given
     * workitem's row, inside one transaction. The source is locked, the new id is the highest
     * workitem id plus one, and the copy gets the target activity's queue; two log entries follow
     * the commit, and the reply names the new workitem.
     */
    public static String WFSplitWorkitemOnEvent(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer strBuff = new StringBuffer();
        StringBuffer outputXML = new StringBuffer();
        outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        boolean debug = true;
        ArrayList parameters = null;

        try {
            int newWorkitemId = 0;
            String tableNameStr="";
            int queueId = 0;
            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("TargetActivityId", 0, false);
            String activityName = parser.getValueOf("ActivityName", "", false);
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);
            int workitemId = parser.getIntOf("WorkitemID", 0, false);
            int sessionID = parser.getIntOf("sessionID", 0, false);
            // DebugFlag Y is passed to the jdbc helpers as their debug switch.
            debug = (parser.getValueOf("DebugFlag", "N", true)).equalsIgnoreCase("Y");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            parameters = new ArrayList();

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            if (participant != null) {
                // Auto-commit is switched off only when it is on; finally rolls back whatever is
                // still open after an exception.
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                }
                // searchAndLockWorkitem returns the name of the table that holds the source
                // workitem, used below as the source of the insert.
                tableNameStr=WFSUtil.searchAndLockWorkitem(con, engineName, processInstanceId, workitemId);
                // queueData is read by position: index 0 is the queue id, 1 and 2 go to Queuename
                // and Queuetype, and 4 goes to Q_StreamId.
                String queueData[] = WFSUtil.getQueueForActivity(con, dbType, processDefId, activityId, 0, engineName);

                // The new id is Max(workitemId) + 1 over the whole process instance, e.g. items 1
                // and 3 give 4. The select runs inside the same transaction as the insert.
                String qStr = "Select (Max(workitemId) + 1) newWorkitemId FROM WFInstrumentTable "
                        + WFSUtil.getTableLockHintStr(dbType) + " Where processInstanceId = ?";
                pstmt = con.prepareStatement(qStr);
                pstmt.setString(1, processInstanceId);
                parameters.add(0, processInstanceId);
                int userId = participant.getid();
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionID, userId, qStr, pstmt, parameters, debug, engineName);
                if (rs != null && rs.next()) {
                    newWorkitemId = rs.getInt("newWorkitemId");
                }
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;
                parameters.clear();

                // The source's IntroducedAt is copied into the new workitem.
                qStr = "Select IntroducedAt from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
                        + " WHERE processInstanceId = ? AND workitemId =  ?";
                pstmt = con.prepareStatement(qStr);
                WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                pstmt.setInt(2, workitemId);
                String introducedAt = "";
                parameters.addAll(Arrays.asList(processInstanceId, workitemId));
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionID, userId, qStr, pstmt, parameters, debug,engineName);
                if (rs != null && rs.next()) {
                    introducedAt = rs.getString(1);
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                parameters.clear();

                strBuff = new StringBuffer(1000);
                strBuff.append("Insert into WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion,");
                strBuff.append("ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,");
                strBuff.append("ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId,");
                strBuff.append("Q_QueueId, Q_UserId, AssignedUser, FilterValue, CreatedDatetime, WorkItemState,");
                strBuff.append("StateName, ExpectedWorkitemDelay, PreviousStage, LockedByName, LockStatus,");
                strBuff.append("LockedTime, Queuename, Queuetype, NotifyStatus,");
                strBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, ");
                strBuff.append("VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, ");
                strBuff.append("VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, ");
                strBuff.append("VAR_LONG4,VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, ");
                strBuff.append("VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, ");
                strBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, ");
                strBuff.append("InstrumentStatus, CheckListCompleteFlag, SaveStage, HoldStatus, Status, ");
                strBuff.append("ReferredTo, ReferredToName, ReferredBy, ReferredByName, ");
                strBuff.append("ChildProcessInstanceId, ChildWorkitemId,routingStatus,Createdby,IntroducedAt) SELECT ");

                // The copy keeps the process and variable columns and sets the new id, the target
                // activity, the entry time now, ParentWorkItemId the source id, queue and stream
                // from queueData, no user, WorkItemState 2 with StateName RUNNING, unlocked,
                // RoutingStatus N, and CreatedBy the session's user.
                strBuff.append (" ProcessInstanceId, ?, ProcessName, ProcessVersion,");
                strBuff.append ("ProcessDefID, LastProcessedBy, ProcessedBy, ?, ?, ");
                strBuff.append (WFSUtil.getDate(dbType)).append(", ?, AssignmentType, CollectFlag, PriorityLevel, null, ?,");
                strBuff.append ("?, null, null, null, CreatedDatetime, ?,");
                strBuff.append ("? , null, null, null, N'N',");
                strBuff.append ("null, ?, ?, NotifyStatus, ");
                strBuff.append ("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, ");
                strBuff.append ("VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, ");
                strBuff.append ("VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, ");
                strBuff.append ("VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, ");
                strBuff.append ("VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, ");
                strBuff.append ("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, ");
                strBuff.append ("InstrumentStatus, CheckListCompleteFlag, null, null, Status, ");
                strBuff.append ("null, null, null, null, ");
                strBuff.append ("null, null, N'N' , ? , ? From ");
                strBuff.append(tableNameStr).append(" WHERE processInstanceId = ? ");
                strBuff.append(" AND workitemId =  ? ");

                pstmt = con.prepareStatement(strBuff.toString());
                pstmt.setInt(1, newWorkitemId);
                pstmt.setString(2, activityName);
                pstmt.setInt(3, activityId);
                pstmt.setInt(4, workitemId);
                pstmt.setInt(5, Integer.parseInt(queueData[4]));
                queueId = Integer.parseInt(queueData[0]);
                pstmt.setInt(6, queueId);
                pstmt.setInt(7, 2);
                pstmt.setString(8, "RUNNING");
                pstmt.setString(9, queueData[1]);
                pstmt.setString(10, queueData[2]);

                pstmt.setInt(11, userId);
                WFSUtil.DB_SetString(12, introducedAt, pstmt, dbType);
                pstmt.setString(13, processInstanceId);
                pstmt.setInt(14, workitemId);
                // parameters mirrors the fourteen bound values in order for the jdbc helper.
                parameters.addAll(Arrays.asList(newWorkitemId, activityName, activityId, workitemId, queueData[4], queueId, 2, "RUNNING", queueData[1], queueData[2], userId, introducedAt, processInstanceId, workitemId));
                WFSUtil.jdbcExecuteUpdate(processInstanceId, sessionID, participant.getid(), strBuff.toString(), pstmt, parameters, debug, engineName);
                parameters.clear();
                pstmt.close();
                pstmt = null;

                // Committed only after the insert; an exception skips this, and finally rolls
                // back.
                if(!con.getAutoCommit()) {
                    con.commit();
                    con.setAutoCommit(true);
                }

            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            // The log entries 101 and 103 are written after the commit. A logging failure still
            // makes the call return an error, but does not undo the new workitem.
            if (participant != null) {
                WFSUtil.generateLog(engineName, con, 101, processInstanceId,
                        workitemId, processDefId, activityId, activityName, queueId, participant.getid(), participant.getname(),
                        0, null, null, null, null, null);

                WFSUtil.generateLog(engineName, con, 103, processInstanceId,
                        workitemId, processDefId, activityId, activityName, queueId, participant.getid(), participant.getname(),
                        0, null, null, null, null, null);
            }

            if (mainCode == 0) {
                outputXML.append(generator.createOutputFile("WFSplitWorkitemOnEvent"));
                outputXML.append("<ProcessInstanceId>");
                outputXML.append(processInstanceId);
                outputXML.append("</ProcessInstanceId>");
                outputXML.append("<WorkitemId>");
                outputXML.append(newWorkitemId);
                outputXML.append("</WorkitemId>");
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(generator.closeOutputFile("WFSplitWorkitemOnEvent"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if(!con.getAutoCommit()){
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception ignored) {
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }
        if (mainCode != 0) {
            return WFSUtil.generalError("WFSplitWorkitemOnEvent", engineName, generator, mainCode, subCode, errType,
                    subject, descr);
        }

        return outputXML.toString();
    }

// Request handlers of WFInternal that list table columns, check whether a session is valid,
// report file import status and fetch a BPEL process definition, along with the helpers that
// map database column types to OmniFlow types.
	public static String WFGetColumnListForTable(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;		// Variable declaration
		int subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer queryStr = new StringBuffer();

		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);

		XMLGenerator objXmlGenerator = new XMLGenerator();
		String tableName = null;
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			tableName = parser.getValueOf("TableName","",false);
			String columnName=null,columnType=null;
			int ofDataType = 0;
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);/* Check if session is valid */
			if (objParticipant != null) {
				stmt = con.createStatement();
				// Each dbType reads its own catalog: dbType 2 reads USER_TAB_COLUMNS with
				// DATA_PRECISION, dbType 1 INFORMATION_SCHEMA.COLUMNS with NUMERIC_SCALE, and
				// dbType 3 pg_attribute joined to pg_type.
				if (dbType == 2) {
					queryStr
					 .append(	"SELECT COLUMN_NAME, DATA_TYPE, DATA_PRECISION FROM USER_TAB_COLUMNS WHERE TABLE_NAME = "
												+ WFSUtil
													.TO_STRING(
															WFSUtil
																	.TO_STRING(
																	 tableName,	true,
																	 dbType),false, dbType));
							queryStr.append(" order by Column_ID ");
			
				} else if (dbType == 1) {
					queryStr
							.append("SELECT COLUMN_NAME, DATA_TYPE, NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = "
									+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(
													 tableName, true, dbType), false, dbType));
				} else if (dbType == 3) {
					// For dbType 3 the table name is lower-cased inside the query, and only
					// columns with attnum above 0 are listed.
					queryStr.append("select attname, typname from pg_attribute, pg_type where attrelid = (select oid from pg_class where  relname = lower("+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(tableName, true, dbType), false, dbType)+")) and attnum > 0 and pg_attribute.atttypid = pg_type.oid");
				} 	
				rs = stmt.executeQuery(queryStr.toString());
				tempXml.append("<TableData>");
				int columnCount = 0; 
				int data_precision = 0;
				while (rs != null && rs.next()) {
					// Retrieve data from data set
					if (dbType == 2) {

						columnName = rs.getString("COLUMN_NAME");
						columnType = rs.getString("DATA_TYPE");
						data_precision = rs.getInt("DATA_PRECISION");

					} 
					else if (dbType == 1) {
						columnName = rs.getString("COLUMN_NAME");
						columnType = rs.getString("DATA_TYPE");
						data_precision = rs.getInt("NUMERIC_SCALE");
					} 
					else if (dbType == 3) {
						columnName = rs.getString("attname");
						columnType = rs.getString("typname");
					}
					
					// wasNull tests the last column read: the precision or scale for dbType 1 and
					// 2, and the type name for dbType 3, where data_precision is not used.
					if(rs.wasNull()){
						data_precision = 0;
					}
					
					// Retrieve omni flow type for DB datatype
					if (dbType == 2) {

						ofDataType = getOFTypeForORACLEDataType(columnType,data_precision);

					} else if (dbType == 1) {
						ofDataType = getOFTypeForMSSQLDataType(columnType,data_precision);
					} 
					else if (dbType == 3) {
						ofDataType = getOFTypeForPOSTGRESDataType(columnType);
					}

					// Append output XML
					tempXml.append("<ColumnData>");
					tempXml.append(gen.writeValue("ColumnName",
							columnName));
					tempXml.append(gen.writeValue("ColumnType",
							String.valueOf(columnType)));
					tempXml.append(gen.writeValue("OmniFlowType",
							String.valueOf(ofDataType)));
					tempXml.append("</ColumnData>");
					columnCount++;
				}
				tempXml.append("</TableData>");
				
				// check if no columns found, set error
				if(columnCount <= 0){
					// A table with no columns, such as a name that matches nothing, gives main
					// code 956.
					mainCode = 956;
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
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(objXmlGenerator
						.createOutputFile("WFGetColumnListForTable"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(objXmlGenerator
						.closeOutputFile("WFGetColumnListForTable"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) { }
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) { }
				stmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFGetColumnListForTable", engineName,
					objXmlGenerator, mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}
	
	/**
	 * Unmatched or null types default to 10. int gives 4 only with scale 0, and numeric gives 6
	 * only with a scale above 0, so numeric(10,0) falls to 10.
	 */
	private static int getOFTypeForMSSQLDataType(String dataType, int data_precision) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("smallint")) {
				ofType = 3;
			} else if (dataType.equalsIgnoreCase("int") && data_precision == 0) {
				ofType = 4;
			} else if (dataType.equalsIgnoreCase("numeric")
					&& data_precision > 0) {
				ofType = 6;
			} else if (dataType.equalsIgnoreCase("datetime")) {
				ofType = 8;
			} else if (dataType.equalsIgnoreCase("char")
					|| dataType.equalsIgnoreCase("varchar")
					|| dataType.equalsIgnoreCase("nvarchar")) {
				ofType = 10;
			} else if (dataType.equalsIgnoreCase("text")
					|| dataType.equalsIgnoreCase("ntext")) {
				ofType = 18;
			}
		}
		return ofType;
	}

	/**
	 * NUMBER with no precision (read as 0) gives 4, and NUMBER with a precision gives 6, so
	 * NUMBER(10) and NUMBER(10,0) both give 6. DATE and any TIMESTAMP variant give 8, and
	 * unmatched types default to 10.
	 */
	private static int getOFTypeForORACLEDataType(String dataType, int data_precision) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("NUMBER") && data_precision == 0) {
				ofType = 4;
			} else if ((dataType.equalsIgnoreCase("NUMBER")
					&& data_precision > 0) || dataType.equalsIgnoreCase("FLOAT")) {
				ofType = 6;
			} else if (dataType.equalsIgnoreCase("DATE")
					|| dataType.startsWith("TIMESTAMP")) {
				ofType = 8;
			} else if (dataType.equalsIgnoreCase("CHAR")
					|| dataType.equalsIgnoreCase("VARCHAR")
					|| dataType.equalsIgnoreCase("VARCHAR2")
					|| dataType.equalsIgnoreCase("NVARCHAR")
					|| dataType.equalsIgnoreCase("NVARCHAR2")) {
				ofType = 10;
			} else if (dataType.equalsIgnoreCase("CLOB")) {
				ofType = 18;
			}
		}
		return ofType;
	}

	/**
	 * Matches pg_type names: int4 and int8 give 4, float4 and float8 give 6, time and any name
	 * starting with timestamp give 8, and text gives 18. Others, such as numeric or date, default
	 * to 10.
	 */
	private static int getOFTypeForPOSTGRESDataType(String dataType) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("int2")) {
			    ofType = 3;
			}
			else if (dataType.equalsIgnoreCase("int4") || dataType.equalsIgnoreCase("int8")) {
			    ofType = 4;
			}
			else if (dataType.equalsIgnoreCase("float4") || dataType.equalsIgnoreCase("float8")) {
			    ofType = 6;
			}
			else if (dataType.equalsIgnoreCase("time")
					|| dataType.toUpperCase().startsWith("TIMESTAMP")) {
				ofType = 8;
			}
			else if (dataType.equalsIgnoreCase("CHAR")
					|| dataType.equalsIgnoreCase("VARCHAR")) {
				ofType = 10;
			}
			else if (dataType.equalsIgnoreCase("text")) {
		        ofType = 18;
		    }
		}
		return ofType;
	}
	
	
	
	/**
	 * Checks the session and reports the CS session id registered for CSName; failures come back
	 * as generalError XML.
	 */
	public static String WFIsSessionValid(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;
		int subCode = 0;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = new StringBuffer(100);
		PreparedStatement pstmt = null;
		String csName = null;
		int cssession = 0;
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			csName = parser.getValueOf("CSName");
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objParticipant != null) {
				// CSSession is 0 when CSName is blank or matches no row.
				if (csName != null && !csName.trim().equals("")) {
					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null && rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
			} else {
				// An invalid session returns error 11 XML through generalError, with no
				// description.
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(gen.createOutputFile("WFIsSessionValid"));
				outputXML
						.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen
						.closeOutputFile("WFIsSessionValid"));
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {  }
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {  }
				pstmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFIsSessionValid", engineName, gen,
					mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}
	
	
	/**
	 * WFGetStatusForFile - returns the import status rows of WFImportFileData
	 * selected by FileIndex and/or FileName, each as a FileData element.
	 */
	public static String WFGetStatusForFile(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;		// Variable declaration
		int subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer queryStr = new StringBuffer();

		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);

		XMLGenerator objXmlGenerator = new XMLGenerator();
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			// FileIndex defaults to 0, meaning not given. A non-numeric value throws
			// NumberFormatException, reported as 400/804.
			int fileIndex =  Integer.parseInt(parser.getValueOf("FileIndex", "0", true));
			String fileName = parser.getValueOf("FileName","",true);
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);/* Check if session is valid */
			if (objParticipant != null) {
				// At least one of FileIndex and FileName is needed, and when both are given a row
				// must match both. Example: FileIndex 7 and FileName a.csv give WHERE FileIndex =
				// 7 AND FileName = the quoted a.csv.
				if (fileIndex > 0 || (fileName!=null && (!fileName.equals("")))) {
					stmt = con.createStatement();
					queryStr.append("Select * FROM WFImportFileData ");
					queryStr.append(" WHERE ");
					if (fileIndex > 0) {
						queryStr
								.append(" FileIndex = " 
										+ fileIndex);
					}
					if (fileName!=null && (!fileName.equals(""))) {
						if (fileIndex > 0) {
							queryStr.append(" AND ");
						}
						queryStr
								.append(" FileName = " 
										+ WFSUtil.TO_STRING(
														fileName, true, dbType));
					}
					rs = stmt.executeQuery(queryStr.toString());
					while (rs != null && rs.next()) {
						// Append output XML
						tempXml.append("<FileData>");
						tempXml.append(gen.writeValueOf("FileIndex",
								rs.getString("FileIndex")));
						tempXml.append(gen.writeValueOf("FileName",
								rs.getString("FileName")));
						tempXml.append(gen.writeValueOf("FileType",
								rs.getString("FileType")));
						tempXml.append(gen.writeValueOf("Status",
								rs.getString("FileStatus")));
						tempXml.append(gen.writeValueOf("Message",
								rs.getString("Message")));
						
						tempXml.append(gen.writeValueOf("StartTime",
								rs.getString("StartTime")));
						tempXml.append(gen.writeValueOf("EndTime",
								rs.getString("EndTime")));
						tempXml.append(gen.writeValueOf("TotalRecords",
								rs.getString("TotalRecords")));
						tempXml.append(gen.writeValueOf("ProcessedBy",
								rs.getString("ProcessedBy")));
						
						tempXml.append("</FileData>");
					}
				} else {
					// Without either filter the request fails with main code 15.
					mainCode = 15;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} else {
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}
			// No matching rows still give a success reply, with no FileData elements.
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(objXmlGenerator
						.createOutputFile("WFGetStatusForFile"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(objXmlGenerator
						.closeOutputFile("WFGetStatusForFile"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {  }
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {  }
				stmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFGetStatusForFile", engineName,
					objXmlGenerator, mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}

	
	/**
	 * Returns the BPEL and XSD definitions stored for a process definition, after checking the
	 * session and that the process exists. Failures are thrown as WFSException.
	 */
	private String WFGetBPELProcessDefinition(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		int processDefId = 0, sessionID = 0;
		ResultSet rs = null;
		Statement stmt = null;
		String engineName = null;
		String errType = "TEMPORARY";
		String subject = null;
		String descr = null;
		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer strBuff = new StringBuffer(500);
		String strValue = "";

		try {
			engineName = parser.getValueOf("EngineName","",false);
			sessionID = parser.getIntOf("SessionId",0, false);
			processDefId = parser.getIntOf("ProcessDefId",	0, false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);

			if (objParticipant != null) {
				stmt = con.createStatement();
				rs = stmt.executeQuery("Select 1 from ProcessDeftable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where ProcessDefId = " + processDefId);

				// A missing process definition gives 18/800, and a missing WFBPELDefTable row
				// gives 2/802. Both leave subject and description null.
				if (!rs.next())
				{
					mainCode = 18;
					subCode = 800;
					rs.close();
					rs = null;
				}

				if (mainCode == 0) {
					rs = stmt.executeQuery("Select "
							+ "BPELdef, XSDDef"
							+ " from "
							+ "WFBPELDefTable" 
							+ " where processDefId = " + processDefId);
				
					if (rs != null && rs.next()) {
						// getBIGData reads each large column using the server's character set and
						// returns the text as its first element.
						Object []obj =  WFSUtil.getBIGData(con, rs, "BPELDef",
								dbType,	DatabaseTransactionServer.charSet);
							strValue = (String)obj[0];
						
						strBuff.append(gen.writeValueOf("BPELDefinition",
								strValue));
						
						obj =  WFSUtil.getBIGData(con, rs, "XSDDef",
								dbType,	DatabaseTransactionServer.charSet);
							strValue = (String)obj[0];
						
						strBuff.append(gen.writeValueOf("XSDDefinition",
								strValue));
							
						
					} else {
						// The process exists but has no stored BPEL definition.
						mainCode = 2;
						subCode = 802;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				if (mainCode == 0) {
					
					/** Append output XML */
					outputXML.append(gen
							.createOutputFile("WFGetBPELProcessDefinition"));
					outputXML.append("<ProcessDefId>" + processDefId
							+ "</ProcessDefId>");
					outputXML.append(strBuff.toString());
						
					outputXML
							.append("<Exception><MainCode>0</MainCode></Exception>");
					outputXML.append(gen
							.closeOutputFile("WFGetBPELProcessDefinition"));
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase(("08S01")))
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {

			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {  }
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}
		return outputXML.toString();
	}
	
}
