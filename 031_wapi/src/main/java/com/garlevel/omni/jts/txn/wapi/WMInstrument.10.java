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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Server transaction that hands out workitems for archiving to a participant.
 */
public class WMInstrument extends NGOServerInterface{

	/**
	 * Gets the next workitem for archive. This is a wrapper method for
	 * getNextUnlockedWorkitemUtil to get the Workitem from Database.
	 * 
	 * @param con
	 *            -
	 *            Database Connection
	 * @param jtsInput
	 *            -
	 *            Input XML that contains the Session Id,
	 *            EngineName and CSName based on which the next workitem is
	 *            fetched.
	 * @param xmlGen
	 *            -
	 *            XML Generator to generate the output XML
	 * @return Returns the next workitem for archive 
	 * @exception JTSException
	 *                Thrown in case of general error
	 * @exception WFSException
	 *                Thrown in case of business logic error
	 */
	public String WFGetNextWorkitemforArchive(Connection con, XMLParser jtsInput, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		Statement tmpStmt = null;
		ResultSet resultSet = null;
		String engineName = null;
		int userId = -1;
		WFParticipant participant = null;
		// Starts at 18 so the outcome is "no workitem" unless the fetch sets it to 0 or the
		// session check sets 11.
		int mainCode = 18;
		int tempMainCode = 0;
		String errorType = "TEMPORARY";
		String mainCodeDescription = null;
		String extendedError = null;
		StringBuffer outputBuffer = null;
		// Stays 0 when CSName is blank or no registered CS row matches; the output still carries
		// it.
		int csSessionId = 0;
		
		try {

			int sessionId = jtsInput.getIntOf("SessionId", 0, false);
			engineName = jtsInput.getValueOf("EngineName");
			String csName = jtsInput.getValueOf("CSName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			participant = WMUser.WFCheckUpdateSession(con, sessionId, dbType);
			// Only participants of type 'U' may fetch; anything else yields code 11.
			if (participant == null || participant.gettype() != 'U') {
				mainCode = 11;
				tempMainCode = 0;
				mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
				extendedError = WFSErrorMsg.getMessage(tempMainCode);
				errorType = "TEMPORARY";
			}
			else
			{
				userId = participant.getid();
				String userName = participant.getname();
				StringBuffer tmpBuffer = null;
				tmpStmt = con.createStatement();

				if(csName != null && !csName.trim().equals("")){
					PreparedStatement csStmt = con.prepareStatement(
							" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
					try {
						csStmt.setString(1, csName.trim());
						resultSet = csStmt.executeQuery();

						if (resultSet.next()) {
							csSessionId = resultSet.getInt(1);
						}
						if (resultSet != null)
							resultSet.close();
					} finally {
						csStmt.close();
					}
				}

				tmpBuffer = new StringBuffer()
				.append(" Select ActivityAssociationtable.ProcessDefID, ActivityID ")
				.append("from ActivityAssociationtable,Process_Interfacetable where DefinitionType = ")
				.append(WFSUtil.TO_STRING("N", true, dbType)).append(" and DefinitionId=InterfaceId ")
				.append("and ActivityAssociationtable.ProcessDefID = Process_Interfacetable.ProcessDefID ")
				.append("and InterfaceName = ")
				.append(WFSUtil.TO_STRING("Archive", true, dbType));
				
				resultSet = tmpStmt.executeQuery(tmpBuffer.toString());
				// Starting with 1=2 keeps the OR chain valid when no activity has an Archive
				// interface: the clause is then " And ( 1=2 )" and matches nothing. With rows
				// (5,3) and (7,2) it becomes " And ( 1=2  OR (ProcessDefId = 5 AND ActivityId = 3)
				// OR (ProcessDefId = 7 AND ActivityId = 2))".
				String whereClause = " And ( 1=2 ";
				while (resultSet.next()) {
					whereClause = new StringBuffer().append(whereClause)
							.append(" OR (ProcessDefId = ")
							.append(resultSet.getInt(1))
							.append(" AND ActivityId = ").append(
									resultSet.getInt(2)).append(")").toString();
				}
				whereClause = new StringBuffer().append(whereClause)
				.append(")").toString();
				if (resultSet != null) {
					resultSet.close();		
				}
				
				// Closed before the fetch, which opens its own statement on the same connection.
				tmpStmt.close();				
	
				try {
					outputXML
							.append(getNextUnlockedWorkitemUtil(con, engineName, participant,
									whereClause, false, xmlGen));
					mainCode = 0;
				} catch (WFSException e) {
					// Only code 18 (nothing to fetch) is absorbed here, leaving mainCode at 18 for
					// the no-workitem response below; any other code is rethrown.
					if (e.getMainErrorCode() != 18) {
						throw e;
					}
				}
			}			
			if (mainCode == 0) {
				outputBuffer = new StringBuffer(500);

				outputBuffer.append(xmlGen.createOutputFile("WFGetNextWorkitemforArchive"));
				outputBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputBuffer.append(xmlGen.writeValueOf("CSSession", String.valueOf(csSessionId )));
		

				outputBuffer.append(outputXML);
				
				outputBuffer.append(xmlGen.closeOutputFile("WFGetNextWorkitemforArchive"));
			}
			if (mainCode == 18) {
				outputBuffer = new StringBuffer(500);
				
				outputBuffer.append(xmlGen.writeError("WFGetNextWorkitemforArchive", 18, 0,
						"TEMPORARY", WFSErrorMsg.getMessage(18), ""));			
				
				// Cut writeError's output back to just before its closing tag so CSSession lands
				// inside the element, then close it again; this relies on writeError emitting that
				// exact closing tag.
				outputBuffer.delete(outputBuffer.indexOf("</WFGetNextWorkitemforArchive_Output>"), outputBuffer.length());
				outputBuffer.append(xmlGen.writeValueOf("CSSession", String.valueOf(csSessionId )));
				outputBuffer.append(xmlGen.closeOutputFile("WFGetNextWorkitemforArchive"));
				// "No workitem" goes back as a normal response with MainCode 18 in the body, so
				// mainCode is cleared to keep the finally block from throwing.
				mainCode = 0;
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			tempMainCode = 801;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					extendedError = new StringBuffer().append(
							new JTSSQLError(sqle.getSQLState()).getMessage())
							.append("(SQL State : ").append(
									sqle.getSQLState()).append(")").toString();
				}
			} else {
				extendedError = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			tempMainCode = 802;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			mainCode = 400;
			tempMainCode = 803;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = npe.toString();
		} catch (WFSException wfe) {
			mainCode = 18;
			tempMainCode = 0;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = WFSErrorMsg.getMessage(tempMainCode);

		}
		catch (JTSException jtse) {
			mainCode = 400;
			tempMainCode = jtse.getErrorCode();
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = jtse.getMessage();
		}
		catch (Exception ex) {
			WFSUtil.printErr("", ex);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = ex.toString();
	
		}
		catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = er.toString();
	
		}
		finally {
			try {
				if (tmpStmt != null) {
					tmpStmt.close();
					tmpStmt = null; //Redundant assignment
				}
			} catch (Exception e) {}			
			// Any non-zero code is thrown from here, so the return below runs only when mainCode
			// is 0.
			if (mainCode != 0) {
				throw new WFSException(mainCode, tempMainCode, errorType,
						mainCodeDescription, extendedError);
			}
		}
		// outputBuffer is set by one of the two blocks above whenever mainCode reached 0.
		return outputBuffer.toString();
	}
	
	/**
	 * Fetches the next workitem matching the given condition. An unassigned
	 * workitem is moved from WorkListTable into WorkinProcessTable and locked
	 * by the participant; if none is found, a workitem already held by the
	 * participant in WorkInProcessTable is returned.
	 * 
	 * @param con
	 *            -
	 *            Database Connection
	 * @param engineName
	 *            -
	 *            EngineName based on which the next workitem is fetched
	 * @param participant
	 *            -
	 *            participant object
	 * @param conditionBuffer
	 *            -
	 *            Condition on which the next workitem is fetched
	 * @param addExtendedData
	 *            -
	 *            whether the workitem attributes are added to the output
	 * @param xmlGen
	 *            -
	 *            XML Generator to generate the output XML
	 * @return Returns the next workitem fetched from the database
	 * @exception JTSException
	 *                Thrown in case of general error
	 * @exception WFSException
	 *                Thrown in case of business logic error
	 */
	private String getNextUnlockedWorkitemUtil(Connection con,
			String engineName, WFParticipant participant,
			String conditionBuffer, boolean addExtendedData, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		Statement stmt = null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int tempMainCode = 0;
		String errorType = "TEMPORARY";
		String mainCodeDescription = null;
		String extendedError = null;
		StringBuffer outputBuffer = null;
		try {
			String processInstanceId = null;
			String processName = null;
			String queueName = null;
			String activityName = null;

			int workitemId = 0;
			int processDefId = 0;
			int activityId = 0;
			int queueId = 0;
			int dbType = ServerProperty.getReference().getDBType(engineName);

			stmt = con.createStatement();
			StringBuffer tmpBuffer;
			StringBuffer insertBuffer = null;
			tmpBuffer = new StringBuffer(200);

			// Oldest workitem by CreatedDateTime, limited to one row by the dialect's fetch prefix
			// and suffix; the derived table lets the suffix apply to the ordered result.
			tmpBuffer.append("Select * from (SELECT ");
			tmpBuffer.append(WFSUtil.getFetchPrefixStr(dbType,1));
			tmpBuffer.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
			tmpBuffer.append(" FROM WorkListTable WHERE 1 = 1 ");
			// conditionBuffer follows "WHERE 1 = 1" directly, so it must be empty or start with "
			// And".
			tmpBuffer.append(conditionBuffer);
			tmpBuffer.append(" Order By CreatedDateTime ASC) WorkListTable ");
			tmpBuffer.append(WFSUtil.getFetchSuffixStr(dbType,1, " Where "));
			resultSet = stmt.executeQuery(tmpBuffer.toString());

			if (resultSet != null && resultSet.next()) {
				processInstanceId = resultSet.getString("ProcessInstanceId");
				workitemId = resultSet.getInt("WorkItemId");
				processDefId = resultSet.getInt("ProcessDefId");
				activityId = resultSet.getInt("ActivityId");
				activityName = resultSet.getString("ActivityName");
				processName = resultSet.getString("ProcessName");
				queueName = resultSet.getString("QueueName");
				queueId = resultSet.getInt("Q_QueueId");
		
				resultSet.close();

				insertBuffer = new StringBuffer(500);

				// Copies the row into WorkinProcesstable, assigning it to the participant:
				// Q_UserId and AssignedUser set, state 2 / RUNNING, LockedByName set, LockStatus
				// 'Y', LockedTime the database's current date.
				insertBuffer
						.append("Insert into WorkinProcesstable (")
						.append(
								"ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ")
						.append(
								"ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,")
						.append("ParentWorkItemId, AssignmentType, CollectFlag,"
										+ " PriorityLevel, ValidTill, Q_StreamId, Q_QueueId")
						.append(",Q_UserId,AssignedUser,FilterValue,"
										+ "CreatedDateTime,WorkItemState,")
						.append(
								"Statename,ExpectedWorkitemDelay,PreviousStage,LockedByName,"
										+ "LockStatus,LockedTime,").append(
								"Queuename,Queuetype) Select ").append(
								"ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ")
						.append(
								"ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,")
						.append("ParentWorkItemId, AssignmentType, CollectFlag,")
						.append(" PriorityLevel, ValidTill, Q_StreamId, Q_QueueId,")
						.append(participant.getid()).append(", ")
						.append(
								WFSUtil.TO_STRING(participant.getname(), true,
										dbType)).append(
								",FilterValue, CreatedDateTime, 2 as State ,")
						.append(
								WFSUtil.TO_STRING("RUNNING", true, dbType))
						.append(" as Statename")
						.append(", ExpectedWorkitemDelay,PreviousStage,")
						.append(
								WFSUtil
										.TO_STRING(participant.getname(), true,
												dbType)).append(",N'Y',").append(
								WFSUtil.getDate(dbType)).append(
								",Queuename,Queuetype FROM Worklisttable ");
				insertBuffer.append(WFSUtil.getLockPrefixStr(dbType));
				insertBuffer.append(" WHERE ProcessInstanceId = ").append(
						WFSUtil.TO_STRING(processInstanceId, true, dbType))
						.toString();
				insertBuffer.append(" AND WorkItemId = ").append(workitemId)
						.toString();

				// Insert and delete must commit together so the workitem never sits in both tables
				// or in neither.
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				int rowCount = stmt.executeUpdate(insertBuffer.toString());

				// If nothing was copied, the workitem is reported as not found (18).
				if (rowCount > 0) {
					insertBuffer = new StringBuffer(200);

					insertBuffer.append("DELETE FROM Worklisttable ");
					insertBuffer.append(" WHERE ProcessInstanceId = ").append(
							WFSUtil.TO_STRING(processInstanceId, true, dbType))
							.toString();
					insertBuffer.append(" AND WorkItemId = ")
							.append(workitemId).toString();

					rowCount = stmt.executeUpdate(insertBuffer.toString());

					// The delete must remove the row too; otherwise the rollback below undoes the
					// copy.
					if (rowCount > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
						// Logged only after the move is committed and auto-commit restored, so the
						// log write is outside that transaction.
						WFSUtil.genLog(engineName, con, processDefId, processInstanceId, activityId, activityName,
								7, participant.getid(), queueId,
								queueName, workitemId, participant.getname());
					} else {
						if (!con.getAutoCommit()) {
							con.rollback();
							con.setAutoCommit(true);
						}
						mainCode = 18;
					}
				} else {
					mainCode = 18;
				}
			} else {
				// No unassigned workitem: fall back to one the participant already holds, without
				// moving or relocking it.
				tmpBuffer = new StringBuffer(200);
				
				tmpBuffer.append("Select * from (SELECT ");
				tmpBuffer.append(WFSUtil.getFetchPrefixStr(dbType,1));
				tmpBuffer.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				// The condition is appended right after the user id, so it needs its own leading
				// space and " And".
				tmpBuffer.append(" FROM WorkInProcessTable WHERE Q_UserId = ").append(
						participant.getid()).append(conditionBuffer);
				tmpBuffer.append(" Order By CreatedDateTime ASC) WorkInProcessTable");
				tmpBuffer.append(WFSUtil.getFetchSuffixStr(dbType,1, " Where "));
				resultSet = stmt.executeQuery(tmpBuffer.toString());
				if (resultSet != null && resultSet.next()) {
					processInstanceId = resultSet.getString("ProcessInstanceId");
					workitemId = resultSet.getInt("WorkItemId");
					processDefId = resultSet.getInt("ProcessDefId");
					activityId = resultSet.getInt("ActivityId");
					activityName = resultSet.getString("ActivityName");
					processName = resultSet.getString("ProcessName");
					queueName = resultSet.getString("QueueName");
					queueId = resultSet.getInt("Q_QueueId");
					resultSet.close();
				} else {
					mainCode = 18;
				}
			}

			if (mainCode == 0) {
				outputBuffer = new StringBuffer(500);

				outputBuffer.append("<Instrument>\n");
				outputBuffer.append(xmlGen.writeValueOf("ProcessInstanceId",
						processInstanceId));
				outputBuffer.append(xmlGen.writeValueOf("RouteId", String
						.valueOf(processDefId)));
				outputBuffer.append(xmlGen.writeValueOf("RouteName", processName));
				outputBuffer.append(xmlGen.writeValueOf("WorkStageId",
						String.valueOf(activityId)));
				outputBuffer.append(xmlGen.writeValueOf("WorkItemId", String
						.valueOf(workitemId)));
				// Formatted with a fixed pattern and Locale.US so the text does not depend on the
				// server's default locale.
				outputBuffer.append(xmlGen.writeValueOf("CacheTime",
						(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(
										CachedObjectCollection
												.getReference()
												.getProcessLastModifiedTime(con,
														engineName,
														processDefId))));
				// The archive wrapper passes false, so attributes are only added for other
				// callers.
				if (addExtendedData) {
					outputBuffer
							.append((String) WFSUtil.fetchAttributes(con,
									processInstanceId, workitemId, "",
									engineName, dbType, xmlGen, "", false,
									false));
				}
			} else {
				tempMainCode = 0;
				mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				extendedError = WFSErrorMsg.getMessage(tempMainCode);
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			tempMainCode = 801;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					extendedError = new StringBuffer().append(
							new JTSSQLError(sqle.getSQLState()).getMessage())
							.append("(SQL State : ").append(sqle.getSQLState())
							.append(")").toString();
				}
			} else {
				extendedError = sqle.getMessage();
			}
		}  catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			tempMainCode = 802;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			mainCode = 400;
			tempMainCode = 803;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = npe.toString();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = ex.toString();
		} 
		 catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = er.toString();
		} finally {
			try {	
				if (stmt != null) {	
					stmt.close();	
					stmt = null;  //Redundant assignment	
				}	
			} catch (Exception e) {

			}
			// Ends any transaction still open: an error between the insert and the delete rolls
			// the copy back, success commits it.
			try {
				if (mainCode != 0) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				} else {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}
			} catch (Exception ex) {
			}

			// Errors surface only as WFSException thrown from here; the return below runs only on
			// success.
			if (mainCode != 0) {
				throw new WFSException(mainCode, tempMainCode, errorType,
						mainCodeDescription, extendedError);
			}
		}
		
		// outputBuffer is non-null here because mainCode 0 always builds it.
		return outputBuffer.toString();
	}

	
}
