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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Server-side handlers for message processing and cache refresh. Each returns an XML response
 * string or throws WFSException when mainCode is nonzero.
 */
public class WFInternal extends NGOServerInterface {	

	/**
	 * Checks the session, looks up the CS session, runs the WFProcessMessageExt procedure and then
	 * deletes the message. If the call fails with mainCode still nonzero, the message is moved to
	 * WFFailedMessageTable instead.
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
				// A non-numeric MessageId throws NumberFormatException (400/802) before iMessageId
				// is set, so it stays 0 and the message is not moved to the failed table.
				iMessageId = Long.parseLong(parser.getValueOf("MessageId","0",false));
				parser.getIntOf("MessageCount",25, true);
				String sUtilityName = parser.getValueOf("LockedBy","",false);
				String sCSName = parser.getValueOf("CSName","",false);
				
				dbType = ServerProperty.getReference().getDBType(engine);
				
				WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);
								
				String cssession = "";
				
				if (participant != null) {

							// If no row matches, cssession stays "" and is still written to the
							// output.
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
		    			
		    			int summaryActId = iActivityId;
		    			String summaryActName = sActivityName;
		   				
						int dbStatus = 0;
						int delMessageInSP;
						delMessageInSP = 1;
						
						associatedFieldName = sFieldName;

						// The placeholder count must match the procedure signature for each
						// dbType: 26 inputs, plus out parameters 27 and 28 for dbType 2.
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

						// An empty AssociatedDateTime is sent as SQL NULL, not as an empty string.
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
						cstmt.setInt(26, delMessageInSP);

						if (dbType == 2) {
							cstmt.registerOutParameter(27, Types.INTEGER);
							cstmt.registerOutParameter(28, Types.VARCHAR);
						}
						
						
						// For dbType 3 the procedure returns a cursor name that is fetched after
						// the call. Autocommit stays off until the fetch is done and is restored
						// at the commit below.
						if (dbType == 3) {
							con.setAutoCommit(false);
						}
						
						long startTime = System.currentTimeMillis();
						WFSUtil.printOut("WFProcessMessage : start Time before WFProcessMessageExt :"+startTime);
						 
						cstmt.execute();						
						
						long endTime = System.currentTimeMillis();
						WFSUtil.printOut("WFProcessMessage : End Time after WFProcessMessageExt :"+endTime);
						 
						// Wall-clock milliseconds around the call, e.g. start 1000 and end 1250
						// give 250, returned as ProcessExecutionTime.
						processExecutionTime = endTime-startTime;
						WFSUtil.printOut("WFProcessMessage : Execution time for WFProcessMessageExt :"+processExecutionTime);

						if (dbType == 1
								|| dbType == 4
								|| dbType == 3) {
							rs = cstmt.getResultSet();
						}

						// Status comes from the first column of the first row, or from out
						// parameter 27 for dbType 2. If no row is returned it stays 0, which
						// counts as failure.
						dbStatus = 0;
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
						
						// Any status other than 1 yields a 400 response, but the message is still
						// deleted below.
						if ( dbStatus  != 1){			 					
								mainCode = 400;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
								
						}
						
						// Ends the transaction opened for the cursor fetch.
						if (dbType == 3) {
							con.commit();
							con.setAutoCommit(true);
						}else if (commit == true && mainCode == 0) {
							con.commit();
							con.setAutoCommit(true);
							commit = false;
						} 
																
						pstmt = con.prepareStatement(" Delete From wfMessageTable Where MessageId = ? ");
						pstmt.setLong(1, iMessageId);
						pstmt.execute();
						pstmt.close();			
					
				} else {				
						// An invalid session throws 11 from the finally block. A message with
						// MessageId > 0 is then moved to the failed table.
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
			
			if (mainCode == 400) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.writeError("WFProcessMessage", 400, 0, "TEMPORARY",
								WFSErrorMsg.getMessage(400), ""));
				// Cuts the closing tag and everything after it so more values can go inside the
				// element. closeOutputFile adds the tag back. If the tag is absent, indexOf
				// returns -1, delete throws, and the generic catch reports 400/804.
				outputXML.delete(outputXML.indexOf("</WFProcessMessage_Output>"),outputXML.length());
				
				outputXML.append(gen.writeValueOf("ProcessExecutionTime",String.valueOf(processExecutionTime)));
				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFProcessMessage"));
				// Reset so the finally block neither throws nor moves the message. The caller
				// receives the 400 as a normal response body.
				mainCode = 0;
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);

			errType = "FATAL";
			// With error code 0, descr is set only for SQL state 08S01. Otherwise it stays null.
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
				// If the copy or delete failed, autocommit is still off here, so both are rolled
				// back and the message stays in WFMessageTable.
				try {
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

			// Throwing here skips the return below, so outputXML is read only when mainCode is 0,
			// and it is always set on that path.
			if ((mainCode != 0)) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}

		}

		return outputXML.toString();
	}
	
	/**
	 * Records a new last-modified time for the engine. Any failure is reported as 400/804.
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
			// Thrown from finally, so the return below runs only on success, when outputXML is
			// set.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		
		return outputXML.toString();
	}
	
	
}
