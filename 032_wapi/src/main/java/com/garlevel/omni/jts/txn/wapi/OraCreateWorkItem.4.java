package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Routes a work item in WFInstrumentTable to a target activity, recording turnaround deadlines and
 * audit log entries along the way.
 */
public class OraCreateWorkItem extends NGOServerInterface {

    /**
     * The branch taken depends on the arguments. A non-empty childProcessInstanceID suspends the
     * item at the target (state 3). Otherwise, adhoc marks it completed (state 6). Otherwise the
     * item is handed to suspendWorkItem. Any non-zero error is thrown as a JTSException after the
     * statement is closed.
     */
    private void spawnProcess(String engine, Connection con, WFParticipant participant, String procInstId,
                              int wrkItemId, int targetActivityId, int procDefID, String targetActName, boolean adhoc, XMLParser parser, int procDefId, int prevActivity, String adhoctable,
                              String prevActName, String currentDate,
                              String childProcessInstanceID, int childProcessDefID, int childActivityID, int sessionId, int userID, boolean debug)
            throws JTSException {

        int error = 0;
        String errorMsg = "";
        PreparedStatement pstmt = null;

        String activityTurnAroundTime = null;
        String queryString = null;
        ArrayList parameters = new ArrayList();

        ResultSet rs = null;
        try {

            int targetActivityType = 18;
            
            int dbType = ServerProperty.getReference().getDBType(engine);

            // The previous activity name is looked up only when the caller passes none. If no row
            // matches, the passed value (null or empty) is kept and used in the log and suspension
            // details.
            if (prevActName == null || prevActName.equals("")) {
                pstmt = con.prepareStatement(" Select ActivityName from ActivityTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefId = ? and  ActivityID = ? ");
                pstmt.setInt(1, procDefId);
                pstmt.setInt(2, prevActivity);
                pstmt.execute();
                rs = pstmt.getResultSet();

                if (rs.next()) {
                    prevActName = rs.getString(1);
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

            // CurrDateTime comes from the database clock, so deadlines are measured from database
            // time, not JVM time.
            pstmt = con.prepareStatement(" SELECT ActivityTurnAroundTime , TATCalFlag, " + WFSUtil.getDate(dbType) + " as CurrDateTime FROM ACTIVITYTABLE WHERE ProcessdefId = ? and ActivityID = ?");
            pstmt.setInt(1, procDefId);
            pstmt.setInt(2, targetActivityId);
            pstmt.execute();
            rs = pstmt.getResultSet();
            Date currentDateTime = null;
            Calendar cal = null;
            if (rs.next()) {
                String calFlag = rs.getString("TATCalFlag");
                // Column 1 is ActivityTurnAroundTime, used as a duration id. Zero or less means
                // the activity has no deadline.
                int durationId = rs.getInt(1);
                // This is SQL text, not a bind value. Later checks trim it and ignore case, so "
                // null " and "null" both mean "leave ExpectedWorkitemDelay alone".
                if (durationId <= 0)
                    activityTurnAroundTime = " null ";
                else {
                    HashMap map = (HashMap) CachedObjectCollection.getReference().getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                    // The cache is keyed by the id as a string, so id 12 is looked up as "12".
                    WFDuration duration = (WFDuration) map.get(durationId + "");
                    if (duration != null) {
                        String years = duration.getYears();
                        String months = duration.getMonths();
                        String days = duration.getDays();
                        String hours = duration.getHours();
                        String minutes = duration.getMinutes();
                        duration.getSeconds();
                        currentDateTime = rs.getTimestamp("CurrDateTime");
                        cal = Calendar.getInstance();
                        // With TATCalFlag "Y", days, hours and minutes are counted on the work
                        // item's business calendar. Years and months are then added on the plain
                        // calendar.
                        if (calFlag != null && (!calFlag.equals("")) && (calFlag.trim().equals("Y"))) {
                            queryString = "Select CALENDARNAME from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceId =? and WorkitemId =?";
                            pstmt = con.prepareStatement(queryString);
                            WFSUtil.DB_SetString(1, procInstId, pstmt, dbType);
                            pstmt.setInt(2, wrkItemId);
                            parameters.add(procInstId);
                            parameters.add(Integer.valueOf(wrkItemId));
                            rs = WFSUtil.jdbcExecuteQuery(procInstId, sessionId, userID, queryString, pstmt, parameters, debug, engine);
                            parameters.clear();
                            String calendarName = null;
                            // When no row is found, calendarName stays null and is still passed on
                            // to getWICalendarInfo.
                            if ((rs.next()))
                                calendarName = rs.getString("CALENDARNAME");
                            WFCalAssocData wfCalAssocData = WFSUtil.getWICalendarInfo(con, engine, procDefId, Integer.toString(targetActivityId), calendarName);
                            // Without a calendar association there is no deadline, even though a
                            // duration exists.
                            if (wfCalAssocData != null) {
                                // The duration fields must be numeric strings. A non-numeric value
                                // throws NumberFormatException, which becomes error 803.
                                cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(currentDateTime, Integer.parseInt(days), Integer.parseInt(hours), Integer.parseInt(minutes), wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId()));
                                cal.add(Calendar.YEAR, Integer.parseInt(years));
                                cal.add(Calendar.MONTH, Integer.parseInt(months));
                                // Locale.US keeps the digits and separators fixed whatever the
                                // server's default locale is.
                                activityTurnAroundTime = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime()), true, dbType);
                            } else
                                activityTurnAroundTime = "null";
                        } else {
                            // Order matters: months are added before days. A month step landing
                            // past the end of a shorter month is clamped to its last day, and the
                            // days are added from there. For example, years 0, months 1, days 2,
                            // hours 3 gives one month, then two days, then three hours after
                            // CurrDateTime.
                            cal.setTime(currentDateTime);
                            cal.add(Calendar.YEAR, Integer.parseInt(years));
                            cal.add(Calendar.MONTH, Integer.parseInt(months));
                            cal.add(Calendar.DATE, Integer.parseInt(days));
                            cal.add(Calendar.HOUR, Integer.parseInt(hours));
                            cal.add(Calendar.MINUTE, Integer.parseInt(minutes));
                            activityTurnAroundTime = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime()), true, dbType);
                        }
                    } else
                        activityTurnAroundTime = " null ";
                }
            }
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            if ((childProcessInstanceID != null) && (!childProcessInstanceID.equals(""))) {
                String tempcolumn = null;

                // The deadline is spliced in as "ExpectedWorkitemDelay =<expr>," only when one was
                // computed. It is not a placeholder, so the bind indexes below do not shift.
                tempcolumn = activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : "ExpectedWorkitemDelay";
                if (!tempcolumn.equals("")) {
                    tempcolumn = tempcolumn + " =" + activityTurnAroundTime + ",";
                }
                // The trailing RoutingStatus gets "= ?" or "<> ?" appended, and bind 10 is "Y". A
                // non-adhoc move therefore touches only rows with RoutingStatus 'Y'; an adhoc move
                // touches only the others.
                queryString = "update WFInstrumentTable set " + "ActivityName = ?, ActivityId = ?, " + "EntryDateTime = " + WFSUtil.getDate(dbType) + ", AssignmentType = ?, " + "WorkItemState = ?,Statename = ?," + tempcolumn + " RoutingStatus = ?," + "LockStatus = ?, Q_UserId = 0, LockedByName = null, LockedTime = null where " + "ProcessInstanceId = ? AND WorkitemId = ? and RoutingStatus";
                if (adhoc) {
                    queryString += "<> ?";
                } else {
                    queryString += "= ?";
                }

                pstmt = con.prepareStatement(queryString);

                WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
                pstmt.setInt(2, targetActivityId);
                WFSUtil.DB_SetString(3, "S", pstmt, dbType);
                pstmt.setInt(4, 3);
                WFSUtil.DB_SetString(5, "SUSPENDED", pstmt, dbType);
                WFSUtil.DB_SetString(6, "R", pstmt, dbType);
                WFSUtil.DB_SetString(7, "N", pstmt, dbType);
                WFSUtil.DB_SetString(8, procInstId, pstmt, dbType);
                pstmt.setInt(9, wrkItemId);
                WFSUtil.DB_SetString(10, "Y", pstmt, dbType);
                // This list is passed with the statement to jdbcExecuteUpdate; keep its order
                // aligned with the placeholders.
                parameters.add(targetActName);
                parameters.add(Integer.valueOf(targetActivityId));
                parameters.add("R");
                parameters.add(Integer.valueOf(3));
                parameters.add("SUSPENDED");
                parameters.add("R");
                parameters.add("N");
                parameters.add(procInstId);
                parameters.add(Integer.valueOf(wrkItemId));
                parameters.add("Y");
                int res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userID, queryString, pstmt, parameters, debug, engine);

                parameters.clear();

                // No matching row, such as an item not in the expected routing state, gives error
                // 6.
                if (res <= 0) {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                } else {
                    // Written only after a successful update. Entry 44 is logged on the parent,
                    // referencing the child; entry 46 is logged on the child, referencing the
                    // parent.
                    WFSUtil.generateLog(engine, con, 44, procInstId, 0, procDefId, targetActivityId, targetActName, childActivityID, 0, "System", 0, childProcessInstanceID, null, null, null, null);
                    WFSUtil.generateLog(engine, con, 46, childProcessInstanceID, 0, childProcessDefID, childActivityID, "", 0, 0, "System", 0, procInstId, null, null, null, null);
                }
            } else if (adhoc) {
                String tempcolumn = null;

                tempcolumn = activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : "ExpectedWorkitemDelay";
                if (!tempcolumn.equals("")) {
                    tempcolumn = tempcolumn + " =" + activityTurnAroundTime + ",";
                }
                // Unlike the child branch, this one also resets Q_QueueId to 0. Inside this branch
                // adhoc is always true, so the filter is always RoutingStatus <> 'Y'.
                queryString = "update WFInstrumentTable set " + "ActivityName = ?, ActivityId = ?, " + "EntryDateTime = " + WFSUtil.getDate(dbType) + ", AssignmentType = ?, " + "WorkItemState = ?,Statename = ?," + tempcolumn + " RoutingStatus = ?, LockStatus =?,Q_QueueId = 0 " + " where ProcessInstanceId = ? AND WorkitemId = ? and RoutingStatus ";

                if (adhoc) queryString += "<> ?";
                else queryString += "= ?";

                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
                pstmt.setInt(2, targetActivityId);
                WFSUtil.DB_SetString(3, "S", pstmt, dbType);
                pstmt.setInt(4, 6);
                WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
                WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
                WFSUtil.DB_SetString(7, "N", pstmt, dbType);
                WFSUtil.DB_SetString(8, procInstId, pstmt, dbType);
                pstmt.setInt(9, wrkItemId);
                WFSUtil.DB_SetString(10, "Y", pstmt, dbType);

                parameters.add(targetActName);
                parameters.add(Integer.valueOf(targetActivityId));
                parameters.add("S");
                parameters.add(Integer.valueOf(6));
                parameters.add("COMPLETED");
                parameters.add("Y");
                parameters.add("N");
                parameters.add(procInstId);
                parameters.add(Integer.valueOf(wrkItemId));
                parameters.add("Y");

                int res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userID, queryString, pstmt, parameters, debug, engine);
                parameters.clear();
                if (res <= 0) {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                }
            } else {
                // Marker: the work item is suspended instead of routed; reset to 0 below
                error = -1;

                StringBuffer suspendStr = new StringBuffer();
                // The cause reuses the text of message 6 so the suspension reads like the routing
                // failure it replaces.
                String suspensionCause = WFSErrorMsg.getMessage(6) + " : Neither Child present Nor Adhoc routed";
                suspendStr.append("<SuspendedWorkItemDetails>");
                suspendStr.append("<ProcessDefId>").append(procDefId).append("</ProcessDefId>");
                suspendStr.append("<ProcessName>").append(parser.getValueOf("ProcessName")).append("</ProcessName>");
                suspendStr.append("<WorkItemName>").append(procInstId).append("</WorkItemName>");
                suspendStr.append("<ProcessInstanceId>").append(procInstId).append("</ProcessInstanceId>");
                suspendStr.append("<WorkItemId>").append(wrkItemId).append("</WorkItemId>");
                suspendStr.append("<PrevActivityName>").append(prevActName).append("</PrevActivityName>");
                suspendStr.append("<PrevActivityId>").append(prevActivity).append("</PrevActivityId>");
                suspendStr.append("<ActivityId>").append(targetActivityId).append("</ActivityId>");
                suspendStr.append("<ActivityName>").append(targetActName).append("</ActivityName>");
                suspendStr.append("<SuspensionCause>").append(suspensionCause).append("</SuspensionCause>");
                suspendStr.append("</SuspendedWorkItemDetails>");
                // The details are wrapped as XML so suspendWorkItem can read them through a
                // parser, like a request.
                XMLParser suspendParser = new XMLParser(suspendStr.toString());
                suspendWorkItem(engine, con, participant, suspendParser, procInstId, wrkItemId, debug, sessionId, userID);
            }

            // Routing log entry 4 is written only for successful non-adhoc moves. The -1 marker is
            // cleared so a suspension is not thrown as an error.
            if ((!adhoc) && error == 0) {
                WFSUtil.generateLog(engine, con, 4, procInstId, wrkItemId, procDefID, prevActivity, prevActName, 0, 0, "", targetActivityId, targetActName, currentDate, null, null, null);
            } else if (error == -1) error = 0;

        } catch (SQLException e) {
            // SQL failures map to 801 and all others to 803; the message is the exception text.
            WFSUtil.printErr(engine, "", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            error = 803;
            errorMsg = e.toString();

        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {

            }
        }

        if (error != 0) {
            throw new JTSException(error, errorMsg);
        }
    }


    /**
     * Moves a work item to the target activity as COMPLETED (state 6) and returns the updated row
     * count. AssignmentType is "D" for adhoc and "R" otherwise; RoutingStatus is set to "Y" for
     * adhoc and "R" otherwise.
     */
    private int upDateWI(Connection con,
                         String prevActivity,
                         int targetActivity, String targetActName, Date expiry,
                         String pInstId, int wrkItemID, int dbType, boolean adhoc, String engine, int procDefId, String adhoctable,
                         XMLParser parser, boolean debug, int sessionId, int userId)
            throws SQLException, JTSException {
        PreparedStatement pstmt = null;
        int res = 0;
        int error = 0;
        String errorMsg = "";
        String queryStr = null;
        String validStr = null;
        ArrayList parameters = new ArrayList();
        try {
            // A null expiry leaves ValidTill unchanged.
            if (expiry == null)
                validStr = "";
            else
                validStr = ", ValidTill = " + WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(expiry), true, dbType);

            queryStr = "Update WFInstrumentTable set ActivityName=?, ActivityId=?,EntryDateTime="
                    + WFSUtil.getDate(dbType) + ",AssignmentType=?,WorkItemState=?,"
                    + "Statename=?,Q_QueueId = 0,PreviousStage =?,LockStatus =?,RoutingStatus =?"
                    + validStr
                    + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";

            if (adhoc)
                queryStr += "<> ?";
            else
                queryStr += "= ?";
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, adhoc ? "D" : "R", pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, prevActivity, pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, adhoc ? "Y" : "R", pstmt, dbType);
            // pInstId must be non-null; a null here throws and becomes error 803.
            WFSUtil.DB_SetString(9, pInstId.trim(), pstmt, dbType);
            pstmt.setInt(10, wrkItemID);
            WFSUtil.DB_SetString(11, "Y", pstmt, dbType);

            parameters.add(targetActName);
            parameters.add(Integer.valueOf(targetActivity));
            parameters.add(adhoc ? "D" : "R");
            parameters.add(Integer.valueOf(6));
            parameters.add("COMPLETED");
            parameters.add(prevActivity);
            parameters.add("N");
            parameters.add(adhoc ? "Y" : "R");
            parameters.add(pInstId.trim());
            parameters.add(Integer.valueOf(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(pInstId, sessionId, userId, queryStr, pstmt, parameters, debug, engine);
            parameters.clear();
            // Closing here and again in finally is harmless, because closing an already closed
            // JDBC statement does nothing.
            pstmt.close();
            if (res <= 0) {
                error = 6;
                errorMsg = WFSErrorMsg.getMessage(error);
            }
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            error = 803;
            errorMsg = e.toString();

        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {

            }
        }

        if (error != 0) {
            throw new JTSException(error, errorMsg);
        }

        return res;
    }

}
