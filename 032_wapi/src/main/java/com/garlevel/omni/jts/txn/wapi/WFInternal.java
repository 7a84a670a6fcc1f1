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
		String option = parser.getValueOf("Option", "", false);
		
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
			// An unknown or missing Option yields error 105 as output XML instead of an exception.
			outputXml = gen.writeError("WFInternal", 105, 0,WFSErrorMsg.getMessage(105), null, "TEMPORARY");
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
			int sessionID = parser.getIntOf("SessionID", 0, false );
			boolean queueIdProvided = false;
			int qId = parser.getIntOf("QueueID", 0, true );
			String qType = null;
			queueIdProvided = (qId != 0);
			csName = parser.getValueOf("CSName");
			queueType = parser.getValueOf("QueueType", "D", true );
			String userIndex = parser.getValueOf("UserId", "", true );
			usrloadQuery = "";
			ArrayList filterWIList = null;
			ArrayList filterPIList = null;
			stmt = con.createStatement();
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			int cssession = 0 ;
			
			if( ps != null )
			{
				int userID;
				// A user session balances every distributed queue the user belongs to, whatever
				// QueueID was passed.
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
						qIds.add(new Integer(qId));						
						++counter;
					}
				}
				
				for(counter = 0; counter < qIds.size(); counter ++)
				{
					// When a QueueID is given, qIds holds just that id and qNames/qTypes start
					// empty, so this lookup fills index 0 for the code below. A missing queue, or
					// one of another type, sets 18/810 and skips balancing.
					if(queueIdProvided)
					{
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
							if(queueType.equalsIgnoreCase("D"))
							{
								// For distributed queues, only members with a USER-scope session
								// are balanced. They are ordered by user id for the merge below.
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
								if(!("".equals(userIndex)))
								{
									// For other queue types the users come from the
									// comma-separated UserId input. A non-numeric entry throws
									// NumberFormatException, which is reported as 400/802.
									String [] userArray = userIndex.split(",");
									for(cnt3 = 0; cnt3 < userArray.length; cnt3++)
									{
										userId = Integer.parseInt(userArray[cnt3]);
										userList.add(new Integer(userId));										
									}
									userFilterString = userIndex;
								}
							}
							
							int totalusers = userList.size();
							if(rs != null )
								rs.close();
							if(totalusers > 0)
							{
								// Counts only items that are unlocked, unrouted (RoutingStatus N)
								// and have no assignment type or type S or N. It covers the listed
								// users plus items with a null or zero user, ordered by q_userId
								// for the merge below.
								queryStr = " Select q_userId, count(workItemId) from WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType) + " where ( q_userId in ( " + userFilterString + " ) or q_userid is null or q_userId = 0) and q_queueId = "+ qId +" and ( assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + " ) and RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType ) +" and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " group by q_userId order by q_userId";
								rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userID, queryStr, stmt, null, debugFlag, engine);
								while(rs.next())
								{
									entry = new int[2];
									userId = rs.getInt(1);
									// unassigned work items are collected under -999
									if(rs.wasNull() || userId == 0)
										userId = -999;
									userLoad = rs.getInt(2);
									totalCount += userLoad;
									entry[0] = userId;
									entry[1] = userLoad;
									list.add(entry);									
								}
								if(rs != null)
									rs.close();
								if(totalCount > 0)
								{	
									cnt = 0;
									cnt1 = 0;										
									// Merges the users with the load rows into finalList. It walks
									// both lists in step, so it relies on both being in ascending
									// user id order. Every user with no work items gets a
									// zero-load entry, and unassigned (-999) entries are copied
									// through as they are met.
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
									// Each listed user's fair share is ave, and the remainder is
									// handed out one item at a time. For example, 10 items over 3
									// users gives ave 3 and remaining 1.
									int ave = totalCount / totalusers;
									remaining = totalCount % totalusers;
									plus = new int [finalList.size()];
									cnt = 0;
									init = 0;
									// plus holds how many items each entry should gain (positive)
									// or give away (negative). The unassigned entry gives away
									// everything, so its value is its negated count. init counts
									// such entries, and the later loops start at init, so they
									// assume these entries sit at the front of finalList.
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
											// A user already at or above the share keeps one extra
											// item from the remainder, so it sheds one less. For
											// example, loads of 7 and 0 over 2 users give ave 3
											// and remaining 1. The first user gets -3 instead of
											// -4 and the second +3, ending at 4 and 3.
											if(remaining > 0 && ave <= entry[1])
											{
												++plus[cnt3];
												--remaining;
											}
										}
									}									
									// Any remainder still left goes to users whose plus equals
									// ave, that is, users with no load at all.
									for(cnt3 = init; (cnt3 < plus.length && remaining >= 1); cnt3++)
									{
										entry = (int [])finalList.get(cnt3);
										if(plus[cnt3] == ave)
										{
											++plus[cnt3];
											--remaining;
										}
									}
									for(cnt3 = 0; cnt3 < plus.length; cnt3++)
									{
										rowsToUpdate = plus[cnt3];
										entry = (int [])finalList.get(cnt3);
										if(!(rowsToUpdate == 0))
										{
											if(rowsToUpdate < 0)
											{
												rowsToUpdate = -rowsToUpdate;
												// The unassigned donor gives away items whose user
												// is null or 0, matching how they were counted.
												if(entry[0] != -999)
													userFilter = " = " + entry[0];	
												else
													userFilter = " is null or q_userId = 0 ";								 															
												queryStr = "Select " + WFSUtil.getFetchPrefixStr(dbType, rowsToUpdate) + " workitemId, processInstanceId from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where ( q_userId " + userFilter + " ) and ( assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + " )" + " and q_queueId = " + qId + " and RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + WFSUtil.getFetchSuffixStr(dbType, rowsToUpdate, " And ");
												rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userID, queryStr, stmt, null, debugFlag, engine);
												// All receivers read the donor's rows from one
												// shared cursor. Each receiver takes the next
												// plus[cnt4] rows, so no item is offered to two
												// users. Receivers with zero or negative plus take
												// none.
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
														filterStr = " ( 1 = 2 ) ";
														for(int ptr = 0 ; ptr < filterWIList.size(); ptr++)
														{
															filterStr += " OR ( workItemId = " + ((Integer)filterWIList.get(ptr)).intValue() +  " and processInstanceId = " + WFSUtil.TO_STRING((String)filterPIList.get(ptr), true, dbType) + " ) ";
															// An update is flushed after index 25, after every
															// further 25 items, and at the last item, which
															// keeps the OR chain bounded. The first batch
															// therefore holds 26 items. "( 1 = 2 )" is the
															// neutral start of each chain.
															if( (ptr > 0 && ptr % 25 == 0) || (ptr == filterWIList.size() - 1))
															{
																// The update repeats the unlocked, unrouted and
																// assignment-type conditions. A row locked or routed
																// since the select is left alone and is not counted
																// in results. On a queue of type S the item gets
																// assignment type F and q_queueId 0; otherwise it
																// gets type S.
																updateQueries.add("Update WFInstrumentTable set q_userId = "+otherEntry[0]+", assignmentType = " + (qType.trim().equalsIgnoreCase("S") ? WFSUtil.TO_STRING("F", true, dbType) : WFSUtil.TO_STRING("S", true, dbType)) + " , workItemState = 1, assignedUser = (Select LTrim(RTrim(userName)) from WFUserView where userIndex = "+otherEntry[0]+" ) " + (qType.trim().equalsIgnoreCase("S") ? ", q_queueId = 0 " : "") + " where ( " + filterStr +
	  	      ") and  (assignmentType is null or assignmentType = " + WFSUtil.TO_STRING("S", true, dbType ) + " or assignmentType = " + WFSUtil.TO_STRING("N", true, dbType ) + ") and RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType ) + " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType ) );
																filterStr = " ( 1 = 2 ) ";
															}
														}
														if(filterWIList.size() > 0)	
														{
                                                            // Lowers the receiver's remaining capacity by the
                                                            // number of rows selected for it, so later donors do
                                                            // not overfill it.
                                                            plus[cnt4] = plus[cnt4] - cnt;
														}
														filterWIList.clear(); filterPIList.clear();
													}																				  
												}
												if(rs != null )
													rs.close();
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
				

				// The CS session id is looked up only for distributed queues when CSName is given;
				// otherwise it stays 0.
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
			
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFLoadBalance"));
				// Moving no rows is reported as MainCode 18 inside a normal output, not as an
				// exception.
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
				// An unknown queue still produces an output carrying the CS session. mainCode is
				// reset so the finally block does not throw.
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
			if ( e.getErrorCode() == 0 )
			{
				// 08S01 is the standard SQLState for a communication link failure. With error code
				// 0 and any other state, descr stays null.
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
			// Any nonzero mainCode becomes a WFSException. Because it is thrown from finally, it
			// replaces the normal return.
			if(mainCode != 0) 
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}


	
}
