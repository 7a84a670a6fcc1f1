package com.garlevel.omni.jts.util;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * A work item reaching a web-service response activity (type 25): it moves to the activity with
 * the caller's validity, filter and turn-around columns, unassigned, and waits there for the
 * response (RoutingStatus Y) that WFProcessWebServiceResponse brings.
 */
public class WFCreateWorkitemInternal
{
	/** Returns {error code (0: done, 6: no such work item), message}. */
	public static Object[] processSOAPResponse(Connection con, int dbType, int procDefId, String procInstId, int workitemId, String turnAroundColumn,
		String validTillColumn, String filterValueColumn, String activityName, int activityId, boolean adhoc, String neverExpireFlag, String filterValue,
		String turnAroundTime, String prevActivityName, String adhocTable, boolean a, String b, String engine, boolean debug, int sessionId, int userId) throws Exception
	{
		String turnAround = turnAroundColumn == null || turnAroundColumn.trim().isEmpty() ? "" : turnAroundColumn.trim().replaceAll(",$", "") + ", ";
		try (PreparedStatement ps = con.prepareStatement("Update WFInstrumentTable set ActivityName = ?, ActivityId = ?, EntryDateTime = " + WFSUtil.getDate(dbType)
			+ ", AssignmentType = 'S', Q_StreamId = 0, Q_QueueId = 0, Q_UserId = 0, WorkItemState = 1, StateName = 'NOTSTARTED', PreviousStage = ?, "
			+ (validTillColumn == null ? "" : validTillColumn) + (filterValueColumn == null ? "" : filterValueColumn) + turnAround
			+ "RoutingStatus = 'Y', LockStatus = 'N', LockedByName = null, LockedTime = null where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			ps.setString(1, activityName);
			ps.setInt(2, activityId);
			ps.setString(3, prevActivityName);
			ps.setString(4, procInstId.trim());
			ps.setInt(5, workitemId);
			return ps.executeUpdate() > 0 ? new Object[] { 0, "" } : new Object[] { 6, com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(6) };
		}
	}
}
