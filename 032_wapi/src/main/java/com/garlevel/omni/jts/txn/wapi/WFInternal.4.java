package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

/**
 * Server transactions for internal workflow processing. WFProcessMessage handles one queued
 * message from WFMessageTable per call through the WFProcessMessage stored procedure.
 */
public class WFInternal extends NGOServerInterface {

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
            // MessageCount defaults to 25 and is passed as parameter 24 of the fetch call.
            int iMsgCnt = parser.getIntOf("MessageCount", 25, true);
            String sUtilityName = parser.getValueOf("LockedBy", "", false);
            String sCSName = parser.getValueOf("CSName", "", false);

			dbType = ServerProperty.getReference().getDBType(engine);

			// A null participant leads to mainCode 11, with nothing fetched.
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			// This stays empty when no 'C' registration row matches CSName, and is returned as
			// CSSession either way.
			String cssession = "";
			if (participant != null) {

            	// Checking the CS session in PSRegisterationTable
                pstmt = con.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
                WFSUtil.DB_SetString(1, sCSName, pstmt, dbType);

                pstmt.execute();
                rs = pstmt.getResultSet();

                // The result set is closed here only when a row was found; otherwise closing pstmt
                // closes it.
                if (rs != null) {
                    if (rs.next()) {
                        cssession = rs.getString(1);
                        rs.close();
                        rs = null;
                    }
                }
                pstmt.close();

				// dbTypes 1, 3 and 4 take 25 parameters and return a result set. dbType 2 takes
				// two more: OUT parameters 26 (integer) and 27 (CLOB). Any other dbType leaves
				// cstmt null, so the first setInt throws NullPointerException, which is reported
				// as 400/803.
				if (dbType == 1 || dbType == 4 || dbType == 3) {
					cstmt = con.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}
				else if (dbType == 2) {
					cstmt = con.prepareCall("{call WFProcessMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}

				// In the fetch call, parameters 1-21 are blank, 22 is LockedBy, 23 is 1 (every
				// per-action call below passes 2), 24 is MessageCount and 25 is 1.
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
					// With autocommit off, the procedure call and the later "Fetch All In" of the
					// cursor it names run in one transaction. That transaction is committed once
					// the message row has been read.
					con.setAutoCommit(false);
				}

                long sTime = System.currentTimeMillis();
				cstmt.execute();
                long eTime = System.currentTimeMillis();
                // Only this fetch call is timed, and the value is returned as
                // ProcessExecutionTime.
                executionTime = eTime - sTime;

                WFSUtil.printOut("WFProcessMessage() : Execution Time of WFProcessMessage : "+executionTime);

				if (dbType == 1 || dbType == 4 || dbType == 3) {
					rs = cstmt.getResultSet();
				}

				// For result-set dbTypes the first result set may be empty, so the next result set
				// is tried before giving up with 18/810. dbType 2 skips this and reads its OUT
				// parameters instead.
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

						if (dbType == 1 ||  dbType == 4 || dbType == 3) {
							if (dbType == 3) {
								// The procedure returns a cursor name; fetch its rows
								stmt = con.createStatement();
								// dbType 3 returns a cursor name in column 1 and its rows are read
								// with FETCH. The name is double-quoted so its case is kept.
								cursorName = rs.getString(1);
								rs.close();
								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if (rs != null) {
									rs.next();
								}
							}

							// Column 1 is the message id and column 2 the message text. wasNull
							// below refers to column 2, the last column read.
							iMessageId = rs.getLong(1);
							reader = rs.getCharacterStream(2);
						}
						else if (dbType == 2) {
							iMessageId = cstmt.getLong(26);
							messageObj = cstmt.getObject(27);
							// When the OUT value arrives as the WebLogic Oracle CLOB wrapper, it
							// is re-read with getClob, which returns a java.sql.Clob for the cast
							// below.
							if (!messageObj.getClass().getName().equals("oracle.sql.CLOB")) {
								if (messageObj.getClass().getName().equalsIgnoreCase("weblogic.jdbc.vendor.oracle.OracleThinClob")) {
									messageObj = cstmt.getClob(27);
								}
							}
						}

						if ((((dbType == 1) || (dbType == 4) || (dbType == 3)) && !rs.wasNull()) || ((dbType == 2) && (messageObj != null))) {
							if (dbType == 2) {
								try {
									reader = ((Clob) messageObj).getCharacterStream();
								}
								catch (ClassCastException cce) {
									WFSUtil.printOut(engine, "[WFInternal].ProcessMessage() messageObj cannot be casted to CLOB: it is instance of : " + messageObj.getClass().getName());
									WFSUtil.printErr(engine, "", cce);
								}
							}

							// The text is read in 2048-character chunks until read returns -1. For
							// example, a 5000-character message is appended as 2048, 2048 and 904.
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
								// This ends the transaction begun before the fetch call,
								// committing the fetch call's work before the action is processed.
								con.commit();
								con.setAutoCommit(true);
							}
						}

						// If MessageId is valid, parse the fetched message
						if (iMessageId > 0) {
							// The same parser now holds the fetched message instead of the
							// request. Every request value (EngineName, SessionId, MessageCount,
							// LockedBy, CSName) must therefore be read before this line.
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

							// Key 0 of the cached action map holds the action ids the procedure
							// supports. Other keys are ProcessDefIds that map to that process's
							// variables, keyed upper-case as the attribute loop expects.
							HashMap actionMap = CachedActionObject.getReference().getCacheObject(con, engine);
                            HashMap actionIDMap = (HashMap) actionMap.get(new Integer(0));

							// Action 78 sends each DynamicConstant from FieldName as a separate
							// call inside one transaction, so either all constants apply or none
							// do.
							if (iactionId == 78) {
								// Checking if stored procedure supports constant transaction
								if (actionIDMap.containsKey(new Integer(78))) {

                                    // Starting the transaction to manage constants data
                                    con.setAutoCommit(false);

                                    // Parsing the message xml
                                    parser.setInputXML(sFieldName);

                                    String outerTag = "DynamicConstants";
                                    String innerTag = "DynamicConstant";
                                    int start = parser.getStartIndex(outerTag, 0, 0);
                                    int deadend = parser.getEndIndex(outerTag, start, 0);

                                    int noOfAtt = parser.getNoOfFields(innerTag, start, deadend);
                                    int end = 0;
                                    String tempStr = "";

                                    // Each inner tag is searched from the end of the previous one,
                                    // so tags are visited in document order; end starts at 0.
                                    for (int i = 0; i < noOfAtt; i++) {
                                        start = parser.getStartIndex(innerTag, end, 0);
                                        end = parser.getEndIndex(innerTag, start, 0);

                                        // Name and Value are trimmed and re-wrapped one pair per
                                        // call, then passed as parameter 16.
                                        tempStr = "<Name>" + parser.getValueOf("Name", start, end).trim() + "</Name>" +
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
                                        cstmt.setString(16, tempStr);
                                        cstmt.setString(17, sActionDateTime);
                                        cstmt.setInt(18, iDelayTime);
                                        cstmt.setInt(19, iWKInDelay);
                                        cstmt.setString(20, sReportType);
                                        cstmt.setLong(21, iMessageId);
                                        cstmt.setString(22, sUtilityName);
                                        cstmt.setInt(23, 2);
                                        cstmt.setInt(24, 0);
                                        // Parameter 25 is 2 for every constant but the last, which
                                        // gets 1. For example, three constants are sent with 2, 2
                                        // and 1.
                                        if ((i + 1) == noOfAtt) {
                                            cstmt.setInt(25, 1);
                                        }
                                        else {
                                            cstmt.setInt(25, 2);
                                        }

                                        // Invoke the Stored Proc for the Constants.
                                        cstmt.execute();

                                        // dbStatus comes from column 1 of the result (through the
                                        // cursor for dbType 3) or from OUT parameter 26 for dbType
                                        // 2. Only 1 counts as success.
                                        if (dbType == 1 || dbType == 4 || dbType == 3) {
                                            rs = cstmt.getResultSet();
                                        }

                                        dbStatus = 0;

                                        // && binds tighter than ||, so this reads (result-set
                                        // dbType with a row) || dbType 2. dbType 2 always enters.
                                        // For the other dbTypes an empty result set skips the
                                        // status check, and no error is raised for that constant.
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

                                            // One failed constant stops the loop, and the rollback
                                            // below undoes the constants already applied.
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

                                    // This commits only when every constant returned status 1 and
                                    // at least one constant existed. An empty DynamicConstants
                                    // list moves the message to WFFailedMessageTable as
                                    // F_ConstantUpdated.
                                    if(mainCode == 0 && noOfAtt > 0) {
                                        // Committing the transaction since all the constants data have been updated
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    else {
                                        // Moving the failed message to the failed message table and deleting it from the message table
                                        con.rollback();
                                        con.setAutoCommit(true);
                                        con.setAutoCommit(false);
                                        // INSERT ... SELECT copies the stored row by MessageId, so
                                        // the message text is never sent from Java again. The
                                        // status literal and the date expression come from WFSUtil
                                        // for the current dbType.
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
									// is deleted without a record in WFFailedMessageTable.
									pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
									pstmt.setLong(1, iMessageId);
									pstmt.execute();
									pstmt.close();
								}
                            }
                            // Handles setting the attributes of a process.
                            else if (iactionId == 16) {
                                // Attribute calls and the message delete share one transaction.
                                // Unlike constants, every attribute call passes 2 as parameter 25.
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
                                String tempStr = "";
                                String attrName = "";
                                int count = 0;

                                for (int i = 0; i < noOfAtt; i++) {
                                    start = parser.getStartIndex(innerTag, end, 0);
                                    end = parser.getEndIndex(innerTag, start, 0);
                                    attrName = parser.getValueOf("Name", start, end).trim();
                                    // Only attributes whose upper-cased name is a key of the
                                    // process's variable map are sent; others are skipped without
                                    // error. A null map skips them all and leaves count at 0.
                                    if(varMap != null && varMap.containsKey(attrName.toUpperCase())) {
                                        count++;
                                        tempStr = "<Name>" + parser.getValueOf("Name", start, end).trim() + "</Name>" +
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
                                        cstmt.setString(16, tempStr);
                                        cstmt.setString(17, sActionDateTime);
                                        cstmt.setInt(18, iDelayTime);
                                        cstmt.setInt(19, iWKInDelay);
                                        cstmt.setString(20, sReportType);
                                        cstmt.setLong(21, iMessageId);
                                        cstmt.setString(22, sUtilityName);
                                        cstmt.setInt(23, 2);
                                        cstmt.setInt(24, 0);
                                        cstmt.setInt(25, 2);

                                        // Invoke the Stored Proc for the attribute.
                                        cstmt.execute();

                                        // Only dbTypes 1 and 3 read a status here. For dbType 4
                                        // the status branch below is not entered, so its attribute
                                        // calls are not checked.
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

                                // Action 75 is sent once after the attributes, only when at least
                                // one attribute was sent and the procedure supports 75. Parameter
                                // 16 is empty for it.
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

                                // count is never negative, so only mainCode decides here. The
                                // message delete commits in the same transaction as the attribute
                                // updates.
                                if(mainCode == 0 && count >= 0) {
                                    pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                    pstmt.setLong(1, iMessageId);
                                    pstmt.execute();
                                    pstmt.close();

                                    // Committing the transaction since all the attributes data have been updated
                                    con.commit();
                                    con.setAutoCommit(true);
                                }

                                if(mainCode != 0 || noOfAtt <= 0) { // Invalid Message
                                    WFSUtil.printOut(engine, "invalid message");
                                    // Moving the failed message to the failed message table and deleting it from the message table

                                    con.rollback();
                                    con.setAutoCommit(true);
                                    con.setAutoCommit(false);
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
								cstmt.setInt(25, 1);

                                // These timings are not stored; ProcessExecutionTime in the output
                                // covers only the fetch call.
                                sTime = System.currentTimeMillis();

                                // Double transaction handling
								if (dbType == 3) {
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
                                            // For dbType 3 the commit happens before dbStatus is
                                            // checked. A status other than 1 is therefore reported
                                            // after the action's work has already been committed.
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
                            }
                            else { // Invalid Message
                                // An action the procedure does not support is deleted without a
                                // record in WFFailedMessageTable.
                                pstmt = con.prepareStatement(" Delete From WFMessageTable Where MessageId = ? ");
                                pstmt.setLong(1, iMessageId);
                                pstmt.execute();
                                pstmt.close();
                            }
                        }
                        else if (iMessageId < 0) { // Error returned by the procedure
                            mainCode = 15;
                            // For example, an id of -5 becomes subCode -5, with the fetched text
                            // as descr.
                            subCode = (int) iMessageId;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = sMessage.toString();
                            errType = "TEMPORARY";
                        }
                        else {
                            mainCode = 18;
                            subCode = 810;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }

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

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFProcessMessage"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.writeValueOf("ProcessExecutionTime", String.valueOf(executionTime)));
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFProcessMessage"));
            }

            // An empty queue is not an error for the caller. The 18/810 result becomes an output
            // that still carries ProcessExecutionTime and CSSession, and mainCode is reset so
            // nothing is thrown. The closing tag is cut from the writeError text so the extra
            // values land inside the output element.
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
                mainCode = 0;
            }
		}
        catch (SQLException sqlExp) {
            WFSUtil.printErr(engine, "", sqlExp);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            // With vendor code 0, descr is set only for SQLState 08S01; any other state leaves
            // descr null.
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
				// Any transaction left open by a failure is rolled back first. This runs in its
				// own try, so the move below starts in autocommit mode even if the rollback fails.
				if( (!con.getAutoCommit()) )
				{
					 con.rollback();
					 con.setAutoCommit(true);
				}
			}catch( Exception e)
			{				
			}
						
			try {
				// Only failures still nonzero here reach this point: exceptions, an invalid
				// session, or a procedure error. The message is moved only when a positive id was
				// fetched.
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
					// If the move fails part way, its uncommitted insert or delete is rolled back
					// here.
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

			// This is thrown only after all statements are closed. outputXML is built only on
			// paths that end with mainCode 0, so the return below is reached only with it set.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

}
