package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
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
import java.util.Arrays;

public class WMInstrument extends NGOServerInterface {
	/**
	 * Claims the next unlocked, unrouted work item flagged for mail notification by moving its
	 * NotifyStatus from 'Y' to 'P', then returns its details. When no item can be claimed, the
	 * reply still succeeds but carries only CSSession.
	 */
	public String WFGetNextWorkitemforMail(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
			WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starting at 18 marks "nothing claimed". If no branch below sets 0, the block at the end
		// of the try turns 18 into an empty success reply. A WFSException also sets 18, but since
		// that is caught, the reply is built as an error instead.
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String type = null;
		String errType = "TEMPORARY";
		int sessionID = 0;
		int userid = 0;
		String username = null;
		StringBuffer tempXml = new StringBuffer(500);
		String procInstID = null;
		int wrkitemId = 0;
		int cssession = 0;
		String engine = null;
		int dbType = 0;
		String qType = null;
		int entryTime = 0;
		String option = parser.getValueOf("Option", "", false);
		String queryStr = null;
		ArrayList paraList = new ArrayList();
		try {
			sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engine);
			procInstID = parser.getValueOf("ProcessInstanceId");
			wrkitemId = parser.getIntOf("WorkItemId", 0, true);
			String csName = parser.getValueOf("CSName");
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");

			WFParticipant Par = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			// Only a session whose participant type is 'P' may fetch items. Any other session gets
			// mainCode 11.
			if (Par == null || Par.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			else {
				// On dbType 3, auto-commit is switched off so the reset, the claim and the read
				// commit together at the end. The finally block rolls back anything still
				// uncommitted.
				if (dbType == 3 && (con.getAutoCommit())) {

					con.setAutoCommit(false);
				}
				userid = Par.getid();
				username = Par.getname();
				stmt = con.createStatement();

				// A blank or absent CSName leaves cssession at 0. An unknown name does the same,
				// and 0 is still written to the output.
				if (csName != null && (!csName.trim().equals(""))) {
					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null) {
						if (rs.next()) {
							cssession = rs.getInt(1);
							tempXml.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
						}
					}
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) // if prepared statement is not null then close.
					{
						pstmt.close();
						pstmt = null;
					}
				}
				// The caller passes back the item it was given last time. That item's NotifyStatus
				// returns from 'P' to null, but only while it is still 'P', unrouted and unlocked.
				if ((!procInstID.trim().equals("")) && wrkitemId != 0) {
					queryStr = "Update WFInstrumentTable Set NotifyStatus = null where ProcessInstanceID = ? and WorkItemID = ? and NotifyStatus = ? and RoutingStatus = ? and LockStatus = ?";
					pstmt = con.prepareStatement(queryStr);
					WFSUtil.DB_SetString(1, procInstID.trim(), pstmt, dbType);
					pstmt.setInt(2, wrkitemId);
					WFSUtil.DB_SetString(3, "P", pstmt, dbType);
					WFSUtil.DB_SetString(4, "N", pstmt, dbType);
					WFSUtil.DB_SetString(5, "N", pstmt, dbType);
					// Holds the values bound above, in the same order, for jdbcExecuteUpdate. It
					// is cleared afterwards so later calls never see stale entries.
					paraList.add(Arrays.asList(procInstID.trim(), wrkitemId, "P",
							"N", "N"));
					WFSUtil.jdbcExecuteUpdate(procInstID.trim(), sessionID, userid, queryStr, pstmt, paraList,
							debugFlag, engine);
					paraList.clear();
				}

				// Picks the highest priority, oldest unlocked work item waiting for mail notification.
				queryStr = "Select * From (Select "
						+ WFSUtil.getFetchPrefixStr(dbType, 1)
						+ " ProcessInstanceId,WorkItemId,QueueName,QueueType,ProcessDefID,ActivityId,ActivityName,AssignmentType,Q_QueueId from WFInstrumentTable where NotifyStatus = 'Y' and "
						+ "(" + "AssignmentType = "
						+ WFSUtil.TO_STRING("F", true, dbType) + " OR " + "AssignmentType = "
						+ WFSUtil.TO_STRING("E", true, dbType) + " ) and"
						+ " RoutingStatus = 'N' and LockStatus = 'N'"
						+ "  Order by PriorityLevel DESC , EntryDateTime ASC ) " + "WFInstrumentTable "
						+ WFSUtil.getFetchSuffixStr(dbType, 1, " Where ");
				rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag, engine);

				if (rs.next()) {
					procInstID = rs.getString(1);
					wrkitemId = rs.getInt(2);
					qType = rs.getString(4);
					entryTime = rs.getInt(5);
					type = rs.getString(8);
					// A null AssignmentType is reported as "S".
					type = ((rs.wasNull()) ? "S" : type);
					// The single-row pick is closed before stmt is reused for the claim update.
					if (rs != null) {
						rs.close();
					}
					// The NotifyStatus = 'Y' condition makes this update the actual claim. If
					// another caller has already moved the row to 'P', res is 0, nothing is
					// returned, and mainCode stays 18.
					queryStr = "Update  WFInstrumentTable Set NotifyStatus = "
							+ "'P'"
							+ " where ProcessInstanceID = "
							+ WFSUtil.TO_STRING(procInstID.trim(), true, dbType)
							+ " and WorkItemID = "
							+ wrkitemId
							+ " and ( NotifyStatus =  'Y') and "
							+ "RoutingStatus = "
							+ WFSUtil.TO_STRING("N", true, dbType)
							+ " and LockStatus = "
							+ WFSUtil.TO_STRING("N", true, dbType);
					int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag,
							engine);
					if (res != 0) {
						String varList = " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5,VAR_DATE6,VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20 ";
						queryStr = "Select ProcessInstanceId, ProcessInstanceId As ProcessInstanceName, WFInstrumentTable.ProcessDefId, ProcessDefTable.ProcessName , "
								+ "ActivityId,ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName , "
								+ "CreatedDateTime, StatesDefTable.Statename, CheckListCompleteFlag , EntryDateTime , LockedTime , IntroductionDateTime , IntroducedBy , "
								+ "AssignedUser ,WorkItemId , QueueName , AssignmentType , ProcessInstanceState , QueueType , Status , Q_QueueID,"
								+ WFSUtil.DATEDIFF(6, "entrydatetime", "ExpectedWorkItemDelay",
										dbType) + " as TurnareoundTime, Q_UserID, " + varList + " from WFInstrumentTable, ProcessDefTable , StatesDefTable where "
								+ "ProcessDefTable.ProcessDefId = WFInstrumentTable.ProcessDefId and StatesDefTable.ProcessDefId = WFInstrumentTable.ProcessDefId and "
								+ "StatesDefTable.StateID = WFInstrumentTable.WorkItemState and ProcessInstanceID = "
								+ WFSUtil.TO_STRING(procInstID.trim(), true, dbType) + " and WorkItemID = " + wrkitemId
								+ " and RoutingStatus = "
								+ WFSUtil.TO_STRING("N", true, dbType) + " and LockStatus = "
								+ WFSUtil.TO_STRING("N", true, dbType) + " ";

						rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag,
								engine);
						if (rs.next()) {
							String lockedByName;
							mainCode = 0;
							tempXml.append("<Instrument>\n");
							tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
							tempXml.append(gen.writeValueOf("WorkItemName", rs.getString(2)));
							tempXml.append(gen.writeValueOf("RouteId", rs.getString(3)));
							tempXml.append(gen.writeValueOf("RouteName", rs.getString(4)));
							tempXml.append(gen.writeValueOf("WorkStageId", rs.getString(5)));
							tempXml.append(gen.writeValueOf("ActivityName", rs.getString(6)));
							tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString(7)));
							tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString(8)));
							tempXml.append(gen.writeValueOf("LockStatus", rs.getString(9)));
							tempXml.append(gen.writeValueOf("LockedByUserName", rs.getString(10)));
							tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString(11)));
							tempXml.append(gen.writeValueOf("CreatedByUserName", rs.getString(12)));
							tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString(13)));
							tempXml.append(gen.writeValueOf("WorkitemState", rs.getString(14)));
							tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
							tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString(16)));
							tempXml.append(gen.writeValueOf("LockedTime", rs.getString(17)));
							tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString(18)));
							// The IntroducedBy value is kept so the user cache can be searched by
							// that name for a PersonalName. When the cache has no entry,
							// PersonalName is left out.
							lockedByName = rs.getString(19);
							tempXml.append(gen.writeValueOf("IntroducedBy", lockedByName));
							tempXml.append(gen.writeValueOf("AssignedTo", rs.getString(20)));
							tempXml.append(gen.writeValueOf("WorkItemId", rs.getString(21)));
							tempXml.append(gen.writeValueOf("QueueName", rs.getString(22)));
							tempXml.append(gen.writeValueOf("AssignmentType", rs.getString(23)));
							tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString(24)));
							tempXml.append(gen.writeValueOf("QueueType", rs.getString(25)));
							tempXml.append(gen.writeValueOf("Status", rs.getString(26)));
							tempXml.append(gen.writeValueOf("QueueId", rs.getString(27)));
							tempXml.append(gen.writeValueOf("Turnaroundtime", rs.getString(28)));

							tempXml.append(gen.writeValueOf("UserID", rs.getString(29)));

							WFUserInfo userInfo = null;

							userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByName).getData();
							if (userInfo != null) {
								lockedByName = userInfo.getPersonalName();
								tempXml.append(gen.writeValueOf("PersonalName", lockedByName));
							} else
								lockedByName = null;

							// UserDefVarFlag = Y selects the extended attribute fetch. Any other
							// value uses the plain one.
							if (userDefVarFlag) {
								tempXml.append(WFSUtil.fetchAttributesExt(con, procInstID, wrkitemId, "", engine,
										dbType, gen, "", false, false));
							} else {
								tempXml.append(WFSUtil.fetchAttributes(con, procInstID, wrkitemId, "", engine, dbType,
										gen, "", false, false));
							}

							tempXml.append("</Instrument>\n");
						}
					}
				}
			}
			if (dbType == 3) {
				if ((!con.getAutoCommit())) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetNextUnlockedWorkitemForMail"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedWorkitemForMail"));
			}
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextUnlockedWorkitemForMail", 18, 0,
						"TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				// writeError returns a closed document. It is cut at the closing tag so CSSession
				// can be added before the document is closed again.
				outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedWorkitemForMail_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedWorkitemForMail"));
				mainCode = 0;
			}
		} catch (SQLException sqlca) {
			WFSUtil.printErr(engine, "", sqlca);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			// With vendor error code 0, only SQLState 08S01 fills descr. Any other state leaves
			// descr null in the error reply.
			if (sqlca.getErrorCode() == 0) {
				if (sqlca.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(sqlca.getSQLState()).getMessage() + "(SQL State : " + sqlca.getSQLState()
							+ ")";
			} else {
				descr = sqlca.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();
		} catch (NullPointerException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();
		} catch (WFSException wfse) {
			WFSUtil.printErr(engine, "", wfse);
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsc) {
			mainCode = 400;
			subCode = jtsc.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsc.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				// Anything not committed at the end of the try is discarded here, on success and
				// on error alike.
				if (!con.getAutoCommit()) // connection is not auto commit
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if (stmt != null) // if statement is not null then close.
				{
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) // if prepared statement is not null then close.
				{
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			// A return inside finally replaces any pending result. Every nonzero mainCode ends as
			// a generalError reply.
			if (mainCode != 0) {
				String strReturn = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
				return strReturn;
			}
		}

		// Reached only when mainCode is 0, which means outputXML was built above.
		return outputXML.toString();
	}

}
