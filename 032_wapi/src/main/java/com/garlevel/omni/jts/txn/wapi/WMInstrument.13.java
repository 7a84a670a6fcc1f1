package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class WMInstrument extends com.garlevel.omni.jts.txn.NGOServerInterface {

	private String getNextUnlockedWorkitemUtil(final Connection con,
			final String engineName,
			final com.garlevel.omni.jts.txn.wapi.WFParticipant participant,
			final String filterStr, final boolean dataFlag,
			final XMLGenerator xmlGen, final boolean useExt, final int sessionId,
			final boolean debugFlag) throws JTSException, WFSException {
		Statement stmt = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		
		StringBuffer tempXml = null;
		try {
			String pidstr = null;
			String procnamestr = null;
			String qnamestr = null;
			String actnamestr = null;
			int wdidint = 0;
			int pdidint = 0;
			int adidint = 0;
			int qintexp = 0;

			java.util.ArrayList parameters = new java.util.ArrayList();

			String wmlockedbystr = participant.getname();
			int wmuseridint = participant.getid();
			int DBType = ServerProperty.getReference().getDBType(engineName);
			stmt = con.createStatement();
			StringBuffer queryBuff = new StringBuffer(200);
			
			if (DBType == 1) {
				queryBuff.append(" SELECT * FROM (");
			} else if (DBType == 2) {
				queryBuff
						.append("SELECT  ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				queryBuff.append(" FROM wfinstrumenttable");
				queryBuff
						.append(" where wfinstrumenttable.rowid in (SELECT rowid FROM (");
			} else if (DBType == 3) {
				queryBuff.append(" Select * from (Select * from (");
			}

			queryBuff.append("SELECT ");
			queryBuff.append(WFSUtil.getFetchPrefixStr(DBType, 1));
			queryBuff
					.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
			queryBuff.append(" FROM WFInstrumentTable ");
			queryBuff.append(WFSUtil.getLockPrefixStr(DBType));
			queryBuff.append(" WHERE 1 = 1 ");
			queryBuff.append(" AND RoutingStatus =? AND LockStatus =? ");

			queryBuff.append(filterStr);
			queryBuff.append(")abc ");

			queryBuff.append(WFSUtil.getFetchSuffixStr(DBType, 1, " Where "));

			if (DBType == 3) {
				queryBuff.append(")def");
			} else if (DBType == 2) {
				queryBuff.append(")");
			}
			queryBuff.append(" ").append(WFSUtil.getLockSuffixStr(DBType));

			pstmt = con.prepareStatement(queryBuff.toString());

			WFSUtil.DB_SetString(1, "N", pstmt, DBType);
			WFSUtil.DB_SetString(2, "N", pstmt, DBType);
			parameters.add(Arrays.asList("N", "N"));
			rs = WFSUtil.jdbcExecuteQuery(null, sessionId, wmuseridint, queryBuff.toString(), pstmt,
					parameters, debugFlag, engineName);
			if (rs != null && rs.next()) {
				pidstr = rs.getString("ProcessInstanceId");
				wdidint = rs.getInt("WorkItemId");
				pdidint = rs.getInt("ProcessDefId");
				adidint = rs.getInt("ActivityId");
				actnamestr = rs.getString("ActivityName");
				procnamestr = rs.getString("ProcessName");
				qnamestr = rs.getString("QueueName");
				qintexp = rs.getInt("Q_QueueId");
				rs.close();

				StringBuffer insqueryBuff = new StringBuffer(500);
				// Update WFInstrumentTable
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				insqueryBuff
						.append("update WFInstrumentTable set Q_UserId=?,AssignedUser=?,WorkItemState=?,Statename=?,LockedByName=?,LockStatus=?,LockedTime=")
						.append(WFSUtil.getDate(DBType))
						.append(",RoutingStatus =? WHERE ProcessInstanceId = ? AND WorkItemId = ? and RoutingStatus = ? and LockStatus =? ");

				pstmt = con.prepareStatement(insqueryBuff.toString());
				pstmt.setInt(1, wmuseridint);
				WFSUtil.DB_SetString(2, wmlockedbystr, pstmt, DBType);
				pstmt.setInt(3, 2);
				WFSUtil.DB_SetString(4, "RUNNING", pstmt, DBType);
				WFSUtil.DB_SetString(5, wmlockedbystr, pstmt, DBType);
				WFSUtil.DB_SetString(6, "Y", pstmt, DBType);
				WFSUtil.DB_SetString(7, "N", pstmt, DBType);
				WFSUtil.DB_SetString(8, pidstr, pstmt, DBType);
				pstmt.setInt(9, wdidint);
				WFSUtil.DB_SetString(10, "N", pstmt, DBType);
				WFSUtil.DB_SetString(11, "N", pstmt, DBType);
				parameters
						.add(Arrays.asList(wmuseridint, wmlockedbystr,
								2, "RUNNING",
								wmlockedbystr, "Y", "N", pidstr, wdidint, "N",
								"N"));
				int result = WFSUtil.jdbcExecuteUpdate(pidstr, sessionId, wmuseridint, insqueryBuff
						.toString(), pstmt, parameters, debugFlag,
						engineName);
				parameters.clear();

				pstmt.close();
				pstmt = null;
				if (result > 0) {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}

					if (participant.gettype() == 'P') {
						wmlockedbystr = "System";
						wmuseridint = 0;
					}
					WFSUtil.generateLog(engineName, con, 7,
							pidstr, wdidint, pdidint, adidint, actnamestr,
							qintexp, wmuseridint, wmlockedbystr, 0, qnamestr,
							null, null, null, null);

				} else {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
					mainCode = 18;
				}

			} else {

				queryBuff = new StringBuffer(200);
				queryBuff.append("SELECT ");
				queryBuff.append(WFSUtil.getFetchPrefixStr(DBType, 1));
				queryBuff
						.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				queryBuff.append(" FROM WFInstrumentTable ");
				queryBuff.append(WFSUtil.getLockPrefixStr(DBType));
				queryBuff.append(" WHERE Q_UserId = ?");
				queryBuff.append(" AND RoutingStatus =? AND LockStatus = ? ");
				queryBuff.append(filterStr);
				queryBuff.append(WFSUtil.getLockSuffixStr(DBType));
				// No unlocked work item: look for one already locked by this user
				pstmt = con.prepareStatement(queryBuff.toString());
				pstmt.setInt(1, wmuseridint);
				WFSUtil.DB_SetString(2, "N", pstmt, DBType);
				WFSUtil.DB_SetString(3, "Y", pstmt, DBType);
				parameters
						.add(Arrays.asList(wmuseridint, wmlockedbystr,
								2, "RUNNING",
								wmlockedbystr, "Y", "N", pidstr, wdidint, "N",
								"N"));
				rs = WFSUtil.jdbcExecuteQuery(null, sessionId, wmuseridint, queryBuff
						.toString(), pstmt, parameters, debugFlag,
						engineName);
				parameters.clear();
				if (rs != null && rs.next()) {
					pidstr = rs.getString("ProcessInstanceId");
					wdidint = rs.getInt("WorkItemId");
					pdidint = rs.getInt("ProcessDefId");
					adidint = rs.getInt("ActivityId");
					actnamestr = rs.getString("ActivityName");
					procnamestr = rs.getString("ProcessName");
					qnamestr = rs.getString("QueueName");
					qintexp = rs.getInt("Q_QueueId");
					rs.close();
				} else {
					mainCode = 18;
				}
			}

			if (mainCode == 0) {
				tempXml = new StringBuffer(500);
				tempXml.append("<Instrument>\n");
				tempXml.append(xmlGen.writeValueOf("ProcessInstanceId", pidstr));
				tempXml.append(xmlGen.writeValueOf("RouteId", String
						.valueOf(pdidint)));
				tempXml.append(xmlGen.writeValueOf("RouteName", procnamestr));
				tempXml.append(xmlGen.writeValueOf("WorkStageId", String
						.valueOf(adidint)));
				tempXml.append(xmlGen.writeValueOf("WorkItemId", String
						.valueOf(wdidint)));
				tempXml
						.append(xmlGen
								.writeValueOf(
										"CacheTime",
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												Locale.US)
												.format(CachedObjectCollection
														.getReference()
														.getProcessLastModifiedTime(
																con,
																engineName,
																pdidint))));

				if (dataFlag) {

					if (useExt) {
						tempXml
								.append((String) WFSUtil
										.fetchAttributesExt(con, 0, 0, pidstr, wdidint,
												"", engineName, DBType, xmlGen,
												"", false, false, false, sessionId, wmuseridint,
												debugFlag));

					} else {
						tempXml.append((String) WFSUtil
								.fetchAttributes(con, 0, 0, pidstr, wdidint, "",
										engineName, DBType, xmlGen, "", false,
										false, false, sessionId, wmuseridint,
										debugFlag));
					}
				}
				tempXml.append("</Instrument>\n");
			} else {
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = WFSErrorMsg.getMessage(subCode);
			}
		} catch (java.sql.SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new com.garlevel.omni.jts.excp.JTSSQLError(e
							.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {

			}

			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {

			}
			try {
				
				if (mainCode != 0) {
					// Roll back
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

			} catch (Exception e) {

			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return tempXml.toString();
	}

	public String getNextUnlockedWorkitem(
			final Connection con, final String engineName,
			final com.garlevel.omni.jts.txn.wapi.WFParticipant participant,
			final int queueid, final String filterStr, final XMLGenerator xmlGen,
			final boolean dataFlag) throws JTSException, WFSException {

		return getNextUnlockedWorkitem(con, engineName, participant, queueid,
				filterStr, xmlGen, dataFlag, 0, false);
	}

}
