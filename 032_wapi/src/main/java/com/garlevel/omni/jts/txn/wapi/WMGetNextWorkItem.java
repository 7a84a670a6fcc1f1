/*
 * Hands the process server the next work item of one process that is waiting to be routed.
 * WMGetNextWorkItem checks that the session belongs to a process server and looks up the optional
 * CS session. It prefers an item this server already holds locked; otherwise it takes an unlocked
 * one and locks it with a guarded update. The reply carries the CS session, the process's cache
 * time and, when an item was obtained, its identifiers and attributes. When none was obtained, the
 * reply is error 18 but still carries CSSession and CacheTime.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Server transaction for the WMGetNextWorkItem option, the loop of the process server: hands the
 * next work item of the process that waits to be routed (RoutingStatus Y, unlocked) to the
 * process server's session, locked in its name, with its attributes.
 */
public class WMGetNextWorkItem extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		if (option.equals("WMGetNextWorkItem")) {
			return WMGetNextWorkItem(con, parser, gen);
		}
		// Options other than WMGetNextWorkItem get error 105.
		return gen.writeError("WMGetNextWorkItem", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
	}

	public String WMGetNextWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		// Only database failures switch this to FATAL; every other error stays TEMPORARY.
		String errType = "TEMPORARY";
		String engine = null;
		String option = parser.getValueOf("Option", "", false);
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			int procDefId = parser.getIntOf("ProcessDefID", 0, false);
			String csName = parser.getValueOf("CSName", "", true);
			int dbType = ServerProperty.getReference().getDBType(engine);

			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			if (participant == null) {
				mainCode = 11;
			} else if (participant.gettype() != 'P') {
				// only a process server session routes work items
				mainCode = 18;
			} else {
				String psName = participant.getname();
				// cssession stays 0 when no CSName is given or when no C-type registration carries
				// that name.
				int cssession = 0;
				if (!csName.trim().equals("")) {
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = ? AND PSName = ?");
					WFSUtil.DB_SetString(1, "C", pstmt, dbType);
					WFSUtil.DB_SetString(2, csName.trim(), pstmt, dbType);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						cssession = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
				}
				// Both lookups share this select; the WFSUtil pieces supply the syntax that dbType
				// needs around it.
				String columns = "Select " + WFSUtil.getFetchPrefixStr(dbType, 1)
						+ " ProcessInstanceId, WorkItemId, ActivityId, ActivityName, PriorityLevel, CollectFlag, Q_QueueId, AssignmentType, "
						+ WFSUtil.getDate(dbType) + " AS CurrentDateTime"
						+ " FROM WFInstrumentTable " + WFSUtil.getLockPrefixStr(dbType)
						+ " WHERE ProcessDefId = ? AND RoutingStatus = ? AND LockStatus = ? ";
				// first an item this process server locked and did not route (stopped before
				// creating its next work item), then a new one
				pstmt = con.prepareStatement(columns + " AND LockedByName = ?" + WFSUtil.getFetchSuffixStr(dbType, 1, " AND "));
				pstmt.setInt(1, procDefId);
				WFSUtil.DB_SetString(2, "Y", pstmt, dbType);
				WFSUtil.DB_SetString(3, "Y", pstmt, dbType);
				WFSUtil.DB_SetString(4, psName, pstmt, dbType);
				rs = pstmt.executeQuery();
				boolean found = rs.next();
				// locked records whether the item came from the first query. Such an item is
				// already held by this server, so it skips the lock update.
				boolean locked = found;
				if (!found) {
					rs.close();
					pstmt.close();
					// The second query binds N for LockStatus and drops the LockedByName test, so
					// it sees any unlocked routable item of the process.
					pstmt = con.prepareStatement(columns + WFSUtil.getFetchSuffixStr(dbType, 1, " AND "));
					pstmt.setInt(1, procDefId);
					WFSUtil.DB_SetString(2, "Y", pstmt, dbType);
					WFSUtil.DB_SetString(3, "N", pstmt, dbType);
					rs = pstmt.executeQuery();
					found = rs.next();
				}
				String pid = null;
				int wid = 0, activityId = 0, queueId = 0;
				String activityName = null, priority = null, collectFlag = null, assignmentType = null, now = null;
				if (found) {
					pid = rs.getString("ProcessInstanceId");
					wid = rs.getInt("WorkItemId");
					activityId = rs.getInt("ActivityId");
					activityName = rs.getString("ActivityName");
					priority = rs.getString("PriorityLevel");
					collectFlag = rs.getString("CollectFlag");
					queueId = rs.getInt("Q_QueueId");
					assignmentType = rs.getString("AssignmentType");
					// The database's own clock, read in the same row, is formatted here, so the
					// reply's CurrentDateTime follows the database server's time, not this JVM's.
					now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(rs.getTimestamp("CurrentDateTime"));
				}
				rs.close();
				pstmt.close();
				pstmt = null;
				if (found && !locked) {
					// the guard on LockStatus keeps two process servers from taking the same item
					pstmt = con.prepareStatement("Update WFInstrumentTable set LockStatus = ?, LockedByName = ?, LockedTime = "
							+ WFSUtil.getDate(dbType) + " where ProcessInstanceId = ? and WorkItemId = ? and RoutingStatus = ? and LockStatus = ?");
					WFSUtil.DB_SetString(1, "Y", pstmt, dbType);
					WFSUtil.DB_SetString(2, psName, pstmt, dbType);
					WFSUtil.DB_SetString(3, pid, pstmt, dbType);
					pstmt.setInt(4, wid);
					WFSUtil.DB_SetString(5, "Y", pstmt, dbType);
					WFSUtil.DB_SetString(6, "N", pstmt, dbType);
					// If the item was locked by another server after the select, no row matches.
					// found then turns false and the reply is error 18.
					found = pstmt.executeUpdate() > 0;
					pstmt.close();
					pstmt = null;
					if (found) {
						// The log entry is written only when this call took the lock, not when the
						// server already held the item.
						WFSUtil.generateLog(engine, con, 7, pid, wid, procDefId, activityId, activityName, queueId, 0, "System", 0, null, null, null, null, null);
					}
				}
				outputXML = new StringBuffer(500);
				if (found) {
					outputXML.append(gen.createOutputFile("WMGetNextWorkItem"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				} else {
					outputXML.append(gen.writeError("WMGetNextWorkItem", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
					// writeError returns a complete document. Cutting it from its closing tag
					// onward lets CSSession and CacheTime be appended, and closeOutputFile adds
					// the tag again.
					outputXML.delete(outputXML.indexOf("</WMGetNextWorkItem_Output>"), outputXML.length());
				}
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				java.util.Date cacheTime = CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, procDefId);
				if (cacheTime != null) {
					outputXML.append(gen.writeValueOf("CacheTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cacheTime)));
				}
				if (found) {
					outputXML.append(gen.writeValueOf("WorkitemName", pid));
					outputXML.append(gen.writeValueOf("WorkitemId", String.valueOf(wid)));
					// ActivityInstanceId and ActivityId both carry the activity id.
					outputXML.append(gen.writeValueOf("ActivityInstanceId", String.valueOf(activityId)));
					outputXML.append(gen.writeValueOf("ActivityId", String.valueOf(activityId)));
					outputXML.append(gen.writeValueOf("ProcessInstanceId", pid));
					outputXML.append(gen.writeValueOf("PriorityLevel", priority == null ? "1" : priority));
					outputXML.append(gen.writeValueOf("CollectFlag", collectFlag == null ? "" : collectFlag));
					// the process variables, and the system ones the rules read: how the item came
					// (AssignmentType) and the server's time, from which durations are counted
					String attributes = (String) WFSUtil.fetchAttributes(con, procDefId, activityId, pid, wid, "", engine, dbType, gen, "", false, false);
					// The attribute list from fetchAttributes is cut before its closing tag so the
					// two system attributes go inside it; the tag is written again after
					// CurrentDateTime.
					outputXML.append(attributes, 0, attributes.lastIndexOf("</Attributes>"));
					outputXML.append("<Attribute><Name>AssignmentType</Name><Type>10</Type><Length>1</Length><Value>")
							.append(assignmentType == null ? "" : assignmentType).append("</Value></Attribute>\n");
					// Length 19 matches the yyyy-MM-dd HH:mm:ss text: 10 characters for the date,
					// 1 space and 8 for the time.
					outputXML.append("<Attribute><Name>CurrentDateTime</Name><Type>8</Type><Length>19</Length><Value>")
							.append(now).append("</Value></Attribute>\n</Attributes>\n");
				}
				outputXML.append(gen.closeOutputFile("WMGetNextWorkItem"));
			}
			// Only codes 11 and 18 from the session check reach here, and subCode is 0 for both.
			if (mainCode != 0) {
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = e.toString();
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = e.toString();
		} finally {
			// pstmt is set to null after each close on the normal path, so this only closes a
			// statement left open by an exception.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception ignored) {
			}
		}
		// Any partly built outputXML is dropped in favour of the general error reply.
		if (mainCode != 0) {
			return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}
}
