/*
 * Moves one work item row in WFInstrumentTable from its current activity to a target activity, as
 * a WMCreateWorkItem request read from XML. execute checks the Option and passes the request to
 * WMCreateWorkitem, which checks the session and then takes one path: refuse certain adhoc moves,
 * remove the item, suspend it, park it in a default queue when no target is given, or create child
 * items and hand the move to spawnProcess or a createWorkitem overload. The main createWorkitem
 * picks an update by target activity type, resolves queue and user assignment for queued targets,
 * and uses distributeWorkitem, collect, upDateWI and removeWorkitemFromSystem for fan-out,
 * collection and removal. Helpers report failure by throwing JTSException with a code, and
 * WMCreateWorkitem turns every outcome into reply XML. Autocommit is switched off around
 * multi-step writes, and whatever is left uncommitted is rolled back in finally.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFActivityInfo;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.garlevel.omni.jts.txn.wapi.WfsStrings;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFCreateWorkitemInternal;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import java.io.File;
import java.util.Locale;
import java.sql.Timestamp;
import java.util.Vector;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.garlevel.omni.jts.util.WFMailTemplateUtil;

/**
 * Server transaction that routes a work item to its next activity for the
 * WMCreateWorkItem option.
 */
public class OraCreateWorkItem extends NGOServerInterface {
    /**
     * Dispatches on the Option element. Only WMCreateWorkItem does any work. Every other option
     * gets an error reply built with code 105 and its message text, and the connection is not
     * touched.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {
        String opName = parser.getValueOf("Option", "", false);
        String outputXML = null;
        if (opName.equals("WMCreateWorkItem")) {
            outputXML = WMCreateWorkitem(con, parser, generator);
        } else {
            outputXML = generator.writeError("CreateWorkItem", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
        }
        return outputXML;
    }

    /**
     * Performs the whole move on the caller's connection and returns reply XML. The outcome is
     * kept in mainCode, subCode, subject, descr and errType rather than thrown: each catch fills
     * them in, and finally either builds the success reply (mainCode 0) or returns generalError.
     * Because that return sits in finally, every failure leaves as an error reply.
     */
    public String WMCreateWorkitem(Connection con, XMLParser parser, XMLGenerator generator) throws WFSException,
            JTSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        // mainCode 0 means success. Any branch that sets another value turns the whole reply into
        // an error, even when some rows were already committed before that point.
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        // Set only for target types 2 and 3, from QueueHistoryTable or the live row. It is
        // reported as ProcessInstanceState in the success reply and stays 0 otherwise.
        int procInstState = 0;
        String exitStr = "";
        String engineName = null;
        String opName = parser.getValueOf("Option", "", false);
        String pid = "";
        int wid = 0;
        int procId = 0;
        String previousActivityName = "";
        int previousActivityId = 0;
        int targetActivityID = 0;
        WFParticipant participant = null;
        // Sent back as TotalWorkitemCount. Only the two createWorkitem calls change it: the main
        // overload returns -1 and the client-interface overload returns 0, so the reply carries -1
        // or 0.
        int count = -1;
        // Raw XML appended to the success reply. It holds a Comment element only when a non-event
        // item is parked for lack of a target activity.
        String retStr = "";
        // Chooses between the two attribute writers: false passes the parsed attribute map to
        // setAttributes, true passes the raw Attributes XML to setAttributesExt. When true, the
        // success reply also carries the two timing elements.
        boolean userDefVarFlag = true;
        HashMap opattr = null;
        // Set only when an SQL error led to suspending the item. The reply then stays a success
        // but carries an extra Exception element with the cause.
        boolean suspendWorkitem = false;
        int sessionId = 0;
        int userId = 0;
        boolean debug = false;
        // Handed to the setAttributesExt calls that accept it. The success reply reads
        // TimeElapsedInSetQueueData and TimeElapsedInSetExtData from it and writes 0 for a key
        // that is absent.
        HashMap timeElapsedInfoMap = new HashMap();
        String suspensionCause = "";
        try {
            boolean adhoc = false;
            // The session id finds the participant below and is also passed to each WFSUtil JDBC
            // helper and log call.
            sessionId = parser.getIntOf("SessionId", 0, false);
            wid = parser.getIntOf("WorkItemID", 0, false);
            pid = parser.getValueOf("ProcessInstanceID", "", false);
            // The child process fields are used only when the target activity is type 18, where a
            // non-empty child instance id selects the child branch of spawnProcess.
            String childProcessInstanceID = parser.getValueOf("ChildProcessInstanceID", "", true);
            int childProcessDefID = parser.getIntOf("ChildProcessDefID", 0, true);
            int childActivityID = parser.getIntOf("ChildActivityID", 0, true);
            // ActivityID is the target. Zero means no target was chosen, and unless the previous
            // activity is type 5 the item is then parked in its previous activity's default queue.
            targetActivityID = parser.getIntOf("ActivityID", 0, false);
            // Passed to createWorkitem, where it selects which stream's queue serves the target
            // activity.
            int streamId = parser.getIntOf("StreamID", 0, true);
            // Reads the same SessionId element again. This copy is written only into the
            // WFSetExternalData request built for exceptions.
            int psSessionId = parser.getIntOf("SessionId", 0, true);
            parser.getCharOf("Expired", '\0', true);
            engineName = parser.getValueOf("EngineName");
            // dbType selects the SQL built per database: string and date literal helpers, lock
            // hints, fetch-first syntax, and how escalation messages are stored (types 1, 3 and 4
            // share one form; type 2 uses a separate CLOB write).
            int dbType = ServerProperty.getReference().getDBType(engineName);
            // SuspensionFlag Y suspends the item with the request's own cause instead of routing
            // it. It is checked after collect and child deletion, so those take precedence when
            // both are set.
            char suspensionFlag = parser.getCharOf("SuspensionFlag", 'N', true);
            count = -1;
            // These request values go into suspension details. For the move itself, the stored
            // row's ActivityID and ActivityName are used instead unless InMemoryFlag is Y.
            previousActivityId = parser.getIntOf("PrevActivityId", 0, true);
            previousActivityName = parser.getValueOf("PrevActivityName", "", true);
            procId = parser.getIntOf("ProcessDefId", 0, true);
            int prevActType = parser.getIntOf("PrevActivityType", 0, true);
            // CollectFlag Y removes the item outright. The value X matters further on: it stops
            // parent attributes being written and, in createWorkitem's type 6 branch, removes the
            // arriving item without counting it.
            char collectFlag = parser.getCharOf("CollectFlag", 'N', true);
            // Defaults to Y, so collecting a parent deletes its unlocked children unless the
            // request sends N; with N they are only marked with CollectFlag X.
            boolean deleteOnCollectFlag = parser.getCharOf("DeleteOnCollectFlag", 'Y', true) == 'Y' ? true : false;
            userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            // Compared with exactly "Y" below. Any other value, including lower-case y, leaves the
            // item to normal routing.
            String deleteChildFlag = parser.getValueOf("DeleteChildWorkitem");
            String strComments = parser.getValueOf("Comments", "", true);
            WFSUtil.printOut(engineName, "[OraCreateWorkitem] WMCreateWorkitem() userDefVarFlag >> " + userDefVarFlag);
            // A null participant means the session check failed. Nothing is then read or written,
            // and the reply is error 11.
            participant = WFSUtil.WFCheckSession(con, sessionId);
            WFSUtil.printOut(engineName, "Participant : " + participant + " collectFlag : " + collectFlag
                    + " suspensionFlag : " + suspensionFlag);
            // Holds the same value as debugFlag. debug is what every helper receives, while
            // debugFlag is passed only to the parent-attribute write after routing.
            debug = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            // InMemoryFlag Y means earlier routing steps were already worked out without the
            // database. They are logged first from RouteInfo, and the request's previous activity
            // id and name replace those read from the stored row.
            boolean inMemoryFlag = parser.getValueOf("InMemoryFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            // One list reused for every query. It is filled in placeholder order just before a
            // helper call and cleared right after, so no stale entry reaches the next statement.
            ArrayList parameters = new ArrayList();
            String queryString = null;
            if (participant != null) {
                if (inMemoryFlag) {
                    XMLParser routingParser = new XMLParser(parser.getValueOf("RouteInfo"));
                    WFSUtil.printOut(engineName, "DEBUGG :RouteInfo>>" + routingParser.toString());
                    // Each ActivityInfo in RouteInfo yields one routing log entry (4) before this
                    // request's own move is handled.
                    generateLogForInMemRouting(con, routingParser, engineName, pid, wid, procId);
                }
                userId = participant.getid();
                // Work item 1 is never treated as a child, so DeleteChildWorkitem Y on it falls
                // through to the later checks.
                boolean bDeleteChild = deleteChildFlag.equals("Y") && wid != 1 ? true : false;
                // A user session ('U') makes the move adhoc. Other participant types are system
                // routing, which needs the row to be flagged for routing and locked.
                adhoc = participant.gettype() == 'U' ? true : false;
                int adhocTargetActiivtyType = parser.getIntOf("ActivityType", 0, true);
                // Two adhoc moves are refused before anything is written. A work item other than 1
                // going to activity type 2 or 3 gets 6/609, and any item going to type 6 gets
                // 909/610. For example, wid 1 to type 3 passes, but wid 2 to type 3 is refused.
                if (adhoc && wid > 1 && (adhocTargetActiivtyType == 2 ||
                        adhocTargetActiivtyType == 3)) {
                    mainCode = 6;
                    subCode = 609;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                } else if (adhoc && adhocTargetActiivtyType == 6) {
                    mainCode = 909;
                    subCode = 610;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                } else if ((collectFlag == 'Y' || bDeleteChild)) {
                    removeWorkitemFromSystem(con, pid, wid, dbType, debug, sessionId, userId, engineName);
                    if (bDeleteChild) {
                        // Only the child-deletion case is logged, as entry 110. A plain collect
                        // removes the row without a log entry.
                        WFSUtil.generateLog(engineName, con, 110, pid, wid, procId, previousActivityId, "", 0, 0, "", previousActivityId, "", null, null, null, null);
                    }
                } else if (suspensionFlag == 'Y') {
                    // The details are built as XML because suspendWorkItem reads the cause, the
                    // previous activity and the process id through a parser, and the same parser
                    // fills the mail tags.
                    StringBuffer suspendStr = new StringBuffer();
                    suspendStr.append("<SuspendedWorkItemDetails>");
                    suspendStr.append("<ProcessDefId>").append(procId).append("</ProcessDefId>");
                    suspendStr.append("<ProcessName>").append(parser.getValueOf("ProcessName")).append("</ProcessName>");
                    // The process instance id is also used as the work item name, so name tags in
                    // the suspension mail show the instance id.
                    suspendStr.append("<WorkItemName>").append(pid).append("</WorkItemName>");
                    suspendStr.append("<ProcessInstanceId>").append(pid).append("</ProcessInstanceId>");
                    suspendStr.append("<WorkItemId>").append(wid).append("</WorkItemId>");
                    suspendStr.append("<PrevActivityName>").append(previousActivityName).append("</PrevActivityName>");
                    suspendStr.append("<PrevActivityId>").append(previousActivityId).append("</PrevActivityId>");
                    suspendStr.append("<ActivityName>").append(parser.getValueOf("ActivityName")).append("</ActivityName>");
                    suspendStr.append("<ActivityId>").append(targetActivityID).append("</ActivityId>");
                    suspendStr.append("<SuspensionCause>").append(parser.getValueOf("SuspensionCause")).append("</SuspensionCause>");
                    suspendStr.append("</SuspendedWorkItemDetails>");
                    XMLParser suspendParser = new XMLParser(suspendStr.toString());
                    suspendWorkItem(engineName, con, participant, suspendParser, pid, wid, debug, sessionId, userId);
                } else {
                    int userid = participant.getid();
                    String username = participant.getname();
                    int prevActivityId = 0;
                    // Starts from the AssignedUser element. For non-adhoc moves, an attribute
                    // named AssignedUser (any case) overrides it in the loop below.
                    String assgnToUser = parser.getValueOf("AssignedUser", "", true);
                    int pworkItemID = 0;
                    int start = parser.getStartIndex("Attributes", 0, 0);
                    int deadend = parser.getEndIndex("Attributes", start, 0);
                    // Counts Attribute elements only between the Attributes start and end. With no
                    // Attributes block noOfAtt is 0 and no attribute is parsed.
                    int noOfAtt = parser.getNoOfFields("Attribute", start, deadend);
                    HashMap attributes = new HashMap();
                    // end carries the scan position. Each Attribute is searched from the end of
                    // the one before it, so elements are read in document order.
                    int end = start;
                    String tempStr = "";
                    for (int i = 0; i < noOfAtt; ++i) {
                        start = parser.getStartIndex("Attribute", end, 0);
                        end = parser.getEndIndex("Attribute", start, 0);
                        tempStr = parser.getValueOf("Name", start, end).trim();
                        // Keys are upper-cased, so Amount and AMOUNT fall into one entry and the
                        // later one wins. Type must be an integer; a missing or non-numeric Type
                        // throws NumberFormatException, reported as 400/802.
                        attributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", start, end), Integer.parseInt(parser.getValueOf("Type", start, end))));
                        if (!adhoc && tempStr.equalsIgnoreCase("AssignedUser")) {
                            assgnToUser = parser.getValueOf("Value", start, end);
                        }
                    }
                    // No target activity: the item is not routed. It is dropped into the default
                    // queue of the activity it came from, or deleted if that activity belongs to
                    // an event. A previous activity of type 5 skips this and goes down the routing
                    // path instead.
                    if (targetActivityID == 0 && prevActType != 5) {
                        // Activity data comes from the process cache, keyed by the activity id as
                        // a string. A missing entry counts as a non-event activity.
                        HashMap activityProp = (HashMap) CachedObjectCollection.getReference().getCacheObject(con, engineName, procId,
                                "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
                        WFActivityInfo activityInfo2 = (WFActivityInfo) activityProp.get(previousActivityId + "");

                        boolean eventWI = false;
                        //WI related to Event, remove it now
                        if ((activityInfo2 != null) && !activityInfo2.getEventId().equalsIgnoreCase("0")) {
                            eventWI = true;
                        }

                        String defaultQueueName = "";
                        String defaultQueueType = "";
                        int defaultQueueId = 0;
                        String defaultFilterValue = "";
                        int defaultStreamId = 0;
                        int res = 0;

                        // Looks up the queue of the stream named DEFAULT on the previous activity.
                        // The subquery is compared with =, so it must yield at most one stream id
                        // for that activity, or the database raises an error that ends as 400.
                        pstmt = con.prepareStatement(" SELECT a.QueueName as queueName, a.QueueType as queueType, a.QueueId as queueId, a.FILTERVALUE as filterValue, b.StreamId as streamId" +
                                " FROM QUEUEDEFTABLE a , QUEUESTREAMTABLE b " +
                                " WHERE a.QueueID =  b.QueueID " +
                                " AND b.streamId = (SELECT streamId FROM STREAMDEFTABLE WHERE processDefId = ? " +
                                " AND ActivityId = ? AND " + WFSUtil.TO_STRING("StreamName", false, dbType) + " = " +
                                WFSUtil.TO_STRING("DEFAULT", true, dbType) + " ) " +
                                " AND b.ProcessDefID = ? " +
                                " AND b.ActivityID = ? "
                        );
                        pstmt.setInt(1, procId);
                        pstmt.setInt(2, previousActivityId);
                        pstmt.setInt(3, procId);
                        pstmt.setInt(4, previousActivityId);
                        rs = pstmt.executeQuery();
                        // Without a DEFAULT stream queue the defaults stay empty and zero, so the
                        // item is stored with stream 0 and queue 0 rather than failing.
                        if (rs != null && rs.next()) {
                            defaultQueueName = rs.getString("QueueName");
                            defaultQueueType = rs.getString("QueueType");
                            defaultQueueId = rs.getInt("QueueId");
                            defaultFilterValue = rs.getString("FilterValue");
                            defaultStreamId = rs.getInt("StreamId");
                        }

                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }

                        // Switched off so that the single delete or update can be committed or
                        // rolled back by its row count just below.
                        con.setAutoCommit(false);
                        if (eventWI) {
                            queryString = "Delete from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ? ";
                            pstmt = con.prepareStatement(queryString);
                            WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                            pstmt.setInt(2, wid);
                            parameters.add(pid);
                            parameters.add(wid);
                            res = WFSUtil.jdbcExecuteUpdate(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                            parameters.clear();
                            pstmt.close();
                        } else {//WI moved to the default queue of the previous activity with state completed

                            // Parks the item. It keeps its activity but takes the default queue,
                            // state 6 COMPLETED, lock N and RoutingStatus R.
                            queryString = "update WFInstrumentTable set Q_StreamId = ?,Q_QueueId = ?,FilterValue = ?,WorkItemState = ?,Statename = ?,LockStatus = ?,Queuename = ?,Queuetype = ?, RoutingStatus =? where ProcessInstanceID = ? and WorkItemID = ? ";
                            pstmt = con.prepareStatement(queryString);
                            pstmt.setInt(1, defaultStreamId);
                            pstmt.setInt(2, defaultQueueId);
                            // Null queue values from the lookup are stored as empty strings, not
                            // as NULL.
                            WFSUtil.DB_SetString(3, ((defaultFilterValue == null) ? "" : defaultFilterValue), pstmt, dbType);
                            pstmt.setInt(4, 6);
                            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
                            WFSUtil.DB_SetString(6, "N", pstmt, dbType);
                            WFSUtil.DB_SetString(7, ((defaultQueueName == null) ? "" : defaultQueueName), pstmt, dbType);
                            WFSUtil.DB_SetString(8, ((defaultQueueType == null) ? "" : defaultQueueType), pstmt, dbType);
                            WFSUtil.DB_SetString(9, "R", pstmt, dbType);
                            WFSUtil.DB_SetString(10, pid, pstmt, dbType);
                            pstmt.setInt(11, wid);
                            // parameters repeats the bound values in the same order for
                            // jdbcExecuteUpdate. Keep the two in step whenever a placeholder is
                            // added.
                            parameters.add(defaultStreamId);
                            parameters.add(defaultQueueId);
                            parameters.add(((defaultFilterValue == null) ? "" : defaultFilterValue));
                            parameters.add(6);
                            parameters.add("COMPLETED");
                            parameters.add("N");
                            parameters.add(((defaultQueueName == null) ? "" : defaultQueueName));
                            parameters.add(((defaultQueueType == null) ? "" : defaultQueueType));
                            parameters.add("R");
                            parameters.add(pid);
                            parameters.add(wid);
                            res = WFSUtil.jdbcExecuteUpdate(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                            parameters.clear();
                            pstmt.close();
                        }
                        // A zero row count is rolled back but still reported as success; the
                        // caller only sees the Comment below.
                        if (res > 0) {
                            if (!con.getAutoCommit()) {
                                con.commit();
                                con.setAutoCommit(true);
                            }
                        } else {
                            if (!con.getAutoCommit()) {
                                con.rollback();
                                con.setAutoCommit(true);
                            }
                        }
                        // An event item is deleted silently. A parked item adds a Comment element
                        // to an otherwise successful reply.
                        if (!eventWI) {
                            retStr = "<Comment>Invalid target activityId = 0</Comment>";
                        }
                    } else {
                        // The row must still be in a routable state. A user session accepts it in
                        // any lock state as long as RoutingStatus is not Y, while a system session
                        // needs RoutingStatus Y and LockStatus Y.
                        if (participant.gettype() == 'U') {
                            // The reads below go by position 1 to 22. Column 7 is a string
                            // literal, not table data, and column 11 is the database's current
                            // date, which becomes currentDate for logs and child rows.
                            queryString = " Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName," +
                                    WFSUtil.TO_STRING("WFInstrumentTable", true, dbType) + ", " +
                                    "Q_QueueId, ExpectedWorkitemDelay, EntryDatetime, " + WFSUtil.getDate(dbType) + "," +
                                    "LockedTime, " + "processedBy, CreatedDateTime, ProcessName, ProcessVersion, LastProcessedBy , CollectFlag, PriorityLevel," +
                                    " WorkitemState, StateName, RoutingStatus from WFInstrumentTable  where " +
                                    "ProcessInstanceID = ? and WorkItemId = ? and RoutingStatus <> ?";
                            pstmt = con.prepareStatement(queryString);
                            WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                            pstmt.setInt(2, wid);
                            WFSUtil.DB_SetString(3, "Y", pstmt, dbType);
                            parameters.add(pid);
                            parameters.add(wid);
                            parameters.add("Y");
                        } else {
                            queryString = "Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName," +
                                    WFSUtil.TO_STRING("WFInstrumentTable", true, dbType) + ", " +
                                    " Q_QueueId, ExpectedWorkitemDelay, EntryDatetime," + WFSUtil.getDate(dbType) + ",LockedTime, processedBy, " +
                                    "CreatedDateTime, ProcessName, ProcessVersion, LastProcessedBy , CollectFlag, PriorityLevel, WorkitemState, " +
                                    "StateName, RoutingStatus from WFInstrumentTable where ProcessInstanceID = ? and WorkItemId = ? " +
                                    "and RoutingStatus = ? and LockStatus = ?";
                            pstmt = con.prepareStatement(queryString);
                            WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                            pstmt.setInt(2, wid);
                            WFSUtil.DB_SetString(3, "Y", pstmt, dbType);
                            WFSUtil.DB_SetString(4, "Y", pstmt, dbType);
                            parameters.add(pid);
                            parameters.add(wid);
                            parameters.add("Y");
                            parameters.add("Y");
                        }

                        // No row means the item is gone or in the wrong state. The else branch
                        // then reports main code 6.
                        rs = WFSUtil.jdbcExecuteQuery(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                        parameters.clear();
                        if (rs.next()) {
                            procId = rs.getInt(1);
                            // With InMemoryFlag the previous activity comes from the request.
                            // Otherwise the row's current ActivityID is the previous activity,
                            // whatever the request's PrevActivityId says.
                            if (inMemoryFlag) {
                                prevActivityId = previousActivityId;
                            } else
                                prevActivityId = rs.getInt(2);
                            retStr = rs.getString(3);
                            String assignmenttype = retStr;
                            // retStr briefly holds AssignmentType and is then emptied, so it adds
                            // nothing to the reply on this path.
                            char assignmentTypeStr = rs.wasNull() ? 'Y' : retStr.charAt(0);
                            retStr = "";
                            pworkItemID = rs.getInt(4);
                            String date = rs.getString(5);
                            // CreatedDatetime is rewritten as a SQL date expression for
                            // createWorkitem. A null column becomes an empty string.
                            date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true, dbType);
                            String prevActName = null;
                            if (inMemoryFlag) {
                                prevActName = previousActivityName;
                            } else
                                prevActName = rs.getString(6);
                            // Holds the literal table name selected as column 7, which is passed
                            // on to the routing helpers.
                            String adhoctable = rs.getString(7);
                            rs.getInt(8);
                            String expectedWkDelay = rs.getString(9);
                            String entryDateTime = rs.getString(10);
                            // Database time. It is reused as the timestamp of log entries and of
                            // the children created below, so these follow the database clock
                            // rather than the JVM's.
                            String currentDate = rs.getString(11);
                            String lockedTime = rs.getString(12);
                            String processedBy = rs.getString(13);
                            String createdDateTime = rs.getString(14);
                            String processName = rs.getString(15);
                            String processVersion = rs.getString(16);
                            String lastProcessedBy = rs.getString(17);
                            String collectFlag1 = rs.getString(18);
                            String priorityLevel = rs.getString(19);
                            String wiState = rs.getString(20);
                            String stateName = rs.getString(21);
                            String routeStatus = rs.getString(22);

                            rs.close();
                            pstmt.close();

                            WFSUtil.printOut(engineName, "Before createChildWorkitem : ");

                            // Column values of the parent workitem placed before and after the activity name of each child
                            StringBuffer preActivityBuffer = new StringBuffer();
                            StringBuffer postActivityBuffer = new StringBuffer();
                            // Values are written as SQL literal text, each preceded by a comma:
                            // strings through appendDBString, dates through TO_DATE, numbers as
                            // they came. The fixed null and 0 entries hold the same positions for
                            // every child, and the child's activity name goes between this buffer
                            // and the next.
                            preActivityBuffer.append(",")
                                    .append(WFSUtil.appendDBString(processName)).append(",")
                                    .append(processVersion).append(",")
                                    .append(procId).append(",")
                                    .append(lastProcessedBy).append(",")
                                    .append(WFSUtil.appendDBString(processedBy)).append(",")
                                    .append(WFSUtil.TO_DATE(currentDate, true, dbType)).append(",")
                                    .append(WFSUtil.appendDBString(collectFlag1)).append(",")
                                    .append(priorityLevel).append(",")
                                    .append("null").append(", ")
                                    .append("0").append(", ")
                                    .append("0").append(", ")
                                    .append(0).append(", ")
                                    .append("null").append(", ").append("null").append(",")
                                    .append(WFSUtil.TO_DATE(createdDateTime, true, dbType)).append(",")
                                    .append(wiState).append(",")
                                    .append(WFSUtil.appendDBString(stateName))
                                    .append(",")
                                    .append("null").append(", ");


                            // Trailing values after the activity name: null, 'N' and null.
                            postActivityBuffer.append(", ").append("null").append(", ").append("'N'").append(", ").append("null");
                            // CreateChildWorkitem is a nested XML string. With no Activities
                            // element the count is 0 and no child is created.
                            XMLParser newParser = new XMLParser(parser.getValueOf("CreateChildWorkitem"));
                            int startex = newParser.getStartIndex("Activities", 0, 0);
                            int deadendex = newParser.getEndIndex("Activities", startex, 0);
                            int iActivityCount = newParser.getNoOfFields("Activity", startex, deadendex);
                            int endEx = 0;
                            WFSUtil.printOut(engineName, "iActivityCount : " + iActivityCount);
                            String strActivityName = null;
                            String strActivityId = null;
                            int currWorkitemId = 0;
                            // From here the children, attribute writes, routing update and queued
                            // mail form one transaction. They are committed together after the
                            // mail queue, or rolled back in finally.
                            con.setAutoCommit(false);
                            for (int w = 1; w <= iActivityCount; w++) {
                                startex = newParser.getStartIndex("Activity", endEx, 0);
                                endEx = newParser.getEndIndex("Activity", startex, 0);
                                strActivityName = newParser.getValueOf("ActivityName", startex, endEx);
                                strActivityId = newParser.getValueOf("ActivityId", startex, endEx);
                                String attributeXml = newParser.getValueOf("Attributes", startex, endEx);
                                // GenerateSameParent Y makes the child a sibling: it goes under
                                // this item's parent when there is one. For example, item 3 with
                                // parent 1 gives children under 1 with the flag and under 3
                                // without it. An item with parent 0 always uses itself.
                                boolean generateSameParent = newParser.getValueOf("GenerateSameParent", startex, endEx).equalsIgnoreCase("Y") ? true : false;
                                if (generateSameParent && pworkItemID > 0)
                                    currWorkitemId = pworkItemID;
                                else
                                    currWorkitemId = wid;
                                WFSUtil.printOut(engineName, "Inside for loop :");
                                WFSUtil.printOut(engineName, "ActivityName : " + strActivityName);
                                StringBuffer parentWIPropBuffer = new StringBuffer();
                                parentWIPropBuffer.append(preActivityBuffer).append(WFSUtil.appendDBString(strActivityName)).append(postActivityBuffer);
                                WFSUtil.printOut(engineName, "parentWIPropBuffer : " + parentWIPropBuffer);
                                // The new id is only logged. Every child gets the same parent
                                // column values, plus its own activity name and attributes.
                                int newWIId = WFSUtil.createChildWorkitem(con, engineName, pid, currWorkitemId, strActivityName, strActivityId, procId,
                                        dbType, parentWIPropBuffer.toString(), attributeXml, participant, debug, sessionId);
                                WFSUtil.printOut(engineName, "New workitem Id : " + newWIId);
                            }
                            int parentAtt = 0;
                            HashMap pattributes = new HashMap();
                            // A null AssignmentType is treated as S.
                            if (assignmenttype == null)
                                assignmenttype = "S";
                            // Referred items (assignment E) cannot be moved by a user session. The
                            // children created above are not committed yet, so the rollback in
                            // finally discards them along with this refusal.
                            if ((assignmenttype.equalsIgnoreCase("E")) && (participant.gettype() == 'U')) {
                                mainCode = 6;
                                subCode = 300;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = "Reffered Workitems cannot be adhoc Routed : " + WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            } else {
                                // ParentAttributes are parsed only when the item has a parent.
                                // Otherwise parentAtt stays 0 and no parent write happens.
                                if (pworkItemID > 0) {
                                    start = parser.getStartIndex("ParentAttributes",
                                            0, 0);
                                    deadend = parser.getEndIndex("ParentAttributes", start,
                                            0);
                                    parentAtt = parser.getNoOfFields("Attribute", start, deadend);
                                    end = start;
                                    tempStr = "";

                                    for (int i = 0; i < parentAtt; ++i) {
                                        start = parser.getStartIndex("Attribute", end, 0);
                                        end = parser.getEndIndex("Attribute", start, 0);
                                        tempStr = parser.getValueOf("Name", start, end)
                                                .trim();
                                        pattributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", start, end), Integer.parseInt(parser.getValueOf("Type", start, end))));
                                    }
                                }

                                // The target's type, name and interfaces come from the request,
                                // not from the database.
                                int targetActivityType = parser.getIntOf("ActivityType", 0, true);
                                String targetActName = parser.getValueOf("ActivityName", "", true);
                                // A non-empty ClientInterface together with a ServerInterface
                                // beginning with Y selects the simpler createWorkitem overload.
                                String cliIntrfc = parser.getValueOf("ClientInterface", "", true);
                                String srvrIntrc = parser.getValueOf("ServerInterface", "", true);
                                String appExecFlag = parser.getValueOf("AppExecutionFlag", null, true);
                                appExecFlag = (appExecFlag == null) ? "W" : appExecFlag.trim();

                                con.setAutoCommit(false);
                                // Starts as "0" and is parsed as the queue id of log entry 45 for
                                // adhoc moves.
                                StringBuffer queueId = new StringBuffer("0");
                                Iterator iter = null;
                                iter = attributes.values().iterator();
                                while (iter.hasNext()) {
                                    WMAttribute iattr = (WMAttribute) iter.next();
                                }
                                // Attributes are written before the move when the previous
                                // activity is type 7 or 20, or when a type 5 activity routes to
                                // itself, so they are stored against the previous activity. Java
                                // binds && tighter than ||, giving 7, or 20, or (same activity and
                                // type 5). The later block uses the exact negation, so at most one
                                // of the two blocks runs.
                                if (prevActType == 7 || prevActType == 20
                                        || prevActivityId == targetActivityID && prevActType == 5) {
                                    // With UserDefVarFlag off, the parsed map goes to
                                    // setAttributes. With it on, the raw Attributes XML goes to
                                    // setAttributesExt. Only one of the two runs.
                                    if (noOfAtt > 0 && !userDefVarFlag) {
                                        WFSUtil.setAttributes(con, participant, attributes, engineName, pid, wid, generator, prevActName);
                                    }
                                    if (userDefVarFlag) {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engineName, pid, wid, generator, prevActName, false, debug, false, sessionId, timeElapsedInfoMap, true);
                                    }
                                    // Parent attributes are written to the parent item, except
                                    // when CollectFlag is X.
                                    if (parentAtt > 0 && pworkItemID > 0 && collectFlag != 'X' && !userDefVarFlag) {
                                        WFSUtil.setAttributes(con, participant, pattributes, engineName, pid, pworkItemID, generator, prevActName, false, sessionId, debug);
                                    }
                                    if (pworkItemID > 0 && userDefVarFlag && collectFlag != 'X') {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("ParentAttributes"), engineName, pid, pworkItemID, generator, prevActName, false, debug, false, sessionId, timeElapsedInfoMap, true);
                                    }
                                }
                                // Type 18 hands the item to spawnProcess, which links it to a
                                // child process, completes it for adhoc, or suspends it when
                                // neither applies.
                                if (targetActivityType == 18) {
                                    spawnProcess(engineName, con, participant, pid, wid, targetActivityID, procId, targetActName, adhoc, parser, procId, prevActivityId, adhoctable, prevActName, currentDate, childProcessInstanceID, childProcessDefID, childActivityID, sessionId, userId, debug);
                                } else {
                                    if (!cliIntrfc.equals("") && srvrIntrc.startsWith("Y")) {
                                        count = createWorkitem(parser, engineName, con, wid, pid, targetActivityID,
                                                procId, prevActivityId, cliIntrfc, targetActName, targetActivityType, targetActName, adhoc, adhoctable, streamId, currentDate, debug, sessionId, userId);
                                    } else {
                                        // The main path. A participant of type 'P' is passed as
                                        // the name System; other types pass their own name.
                                        count = createWorkitem(engineName, con, parser, wid, pid, targetActivityID, procId,
                                                prevActivityId, prevActName, prevActType, date, targetActivityType, adhoc, assgnToUser, streamId, false, pworkItemID, targetActName, adhoctable,
                                                expectedWkDelay, entryDateTime, currentDate, lockedTime, processedBy, createdDateTime, queueId, participant.gettype() == 'P' ? "System" : participant.getname(), participant.getid(), deleteOnCollectFlag, debug, sessionId, userId, routeStatus, noOfAtt, attributes, userDefVarFlag, generator);
                                    }
                                }
                                // Exceptions sent with the request are stored through WFSetExternalData
                                int iExceptionBegin = parser.getStartIndex("Exceptions", 0, Integer.MAX_VALUE);
                                int iExceptionEnd = parser.getEndIndex("Exceptions", 0, Integer.MAX_VALUE);
                                int iExcepCount = parser.getNoOfFields("Exception", iExceptionBegin, iExceptionEnd);
                                end = 0;
                                XMLParser excepParser = new XMLParser();
                                XMLGenerator excepGen = new XMLGenerator();
                                // Exceptions in the request are forwarded as a separate
                                // WFSetExternalData call on the same connection. The call is built
                                // with the previous activity and the second session id read above.
                                if (iExcepCount > 0) {
                                    StringBuffer outputXmlBuf = new StringBuffer(500);
                                    outputXmlBuf.append("<Option>WFSetExternalData</Option>");
                                    outputXmlBuf.append("<EngineName>" + engineName + "</EngineName>");
                                    outputXmlBuf.append("<SessionId>" + psSessionId + "</SessionId>");
                                    outputXmlBuf.append("<ProcessDefinitionID>" + procId + "</ProcessDefinitionID>");
                                    outputXmlBuf.append("<ActivityID>" + prevActivityId + "</ActivityID>");
                                    outputXmlBuf.append("<ProcessInstanceID>" + pid + "</ProcessInstanceID>");
                                    outputXmlBuf.append("<WorkItemID>" + wid + "</WorkItemID>");
                                    outputXmlBuf.append("<Exceptions>");
                                    for (int iCount = 0; iCount < iExcepCount; ++iCount) {
                                        iExceptionBegin = parser.getStartIndex("Exception", end, 0);
                                        end = parser.getEndIndex("Exception", iExceptionBegin, 0);
                                        outputXmlBuf.append("<Exception>");
                                        // Tag names differ between the two requests: id becomes
                                        // ExceptionDefIndex, ExceptionName becomes
                                        // ExceptionDefName, Comments becomes ExceptionComments and
                                        // Attribute becomes Status.
                                        outputXmlBuf.append("<ExceptionDefIndex>" + parser.getValueOf("id", iExceptionBegin, end) + "</ExceptionDefIndex>");
                                        outputXmlBuf.append("<ExceptionDefName>" + parser.getValueOf("ExceptionName", iExceptionBegin, end) + "</ExceptionDefName>");
                                        outputXmlBuf.append("<ExceptionActivityId>" + parser.getValueOf("ExceptionActivityId", iExceptionBegin, end) + "</ExceptionActivityId>");
                                        outputXmlBuf.append("<ExceptionActivityName>" + parser.getValueOf("ExceptionActivityName", iExceptionBegin, end) + "</ExceptionActivityName>");
                                        outputXmlBuf.append("<ExceptionComments>" + parser.getValueOf("Comments", iExceptionBegin, end) + "</ExceptionComments>");
                                        outputXmlBuf.append("<Status>" + parser.getValueOf("Attribute", iExceptionBegin, end) + "</Status>");
                                        outputXmlBuf.append("</Exception>");
                                    }
                                    outputXmlBuf.append("</Exceptions>");
                                    // Any failure of the external call is logged and swallowed, so
                                    // request exceptions never fail the move itself.
                                    try {
                                        excepParser.setInputXML(outputXmlBuf.toString());
                                        String setExternalDataOutput = WFFindClass.getReference().execute("WFSetExternalData",
                                                engineName,
                                                con, excepParser, excepGen);
                                        excepParser.setInputXML(setExternalDataOutput);
                                        excepParser.getIntOf("SubCode", 400, true);
                                    } catch (Exception e) {
                                        WFSUtil.printErr(engineName, "", e);
                                    }
                                }

                                // The usual case: attributes are written after the move, against
                                // the target activity name.
                                if (prevActType != 7 && prevActType != 20
                                        && (prevActivityId != targetActivityID || prevActType != 5)) {
                                    // Skipped for targets of type 6, 3 and 2. The main
                                    // createWorkitem branches for 2 and 3 write the attributes
                                    // themselves, and a type 6 arrival may already be removed.
                                    if (targetActivityType != 6 && targetActivityType != 3 && targetActivityType != 2) {
                                        if (noOfAtt > 0 && !userDefVarFlag) {
                                            WFSUtil.setAttributes(con, participant, attributes, engineName, pid, wid, generator, targetActName, false, sessionId, debug);
                                        }
                                        if (userDefVarFlag) {
                                            WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engineName, pid, wid, generator, targetActName, false, debug, false, sessionId, timeElapsedInfoMap, true);
                                        }

                                    }
                                    if (parentAtt > 0 && pworkItemID > 0 && !userDefVarFlag) {
                                        WFSUtil.setAttributes(con, participant, attributes, engineName, pid, wid, generator, targetActName, false, sessionId, debug);
                                    }
                                    // Parent attributes go to the parent item unless CollectFlag
                                    // is X. This call passes session 0 and debugFlag.
                                    if (userDefVarFlag && pworkItemID > 0 && collectFlag != 'X') {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("ParentAttributes"), engineName, pid, pworkItemID, generator, targetActName, false, debugFlag, false, 0, timeElapsedInfoMap, true);
                                    }
                                }

                                // Each MailItem in MailQueueData is queued as its own mail
                                // request, under the session user's name.
                                NGXmlList mailList = parser.createList("MailQueueData", "MailItem");
                                String mailData = null;
                                XMLParser parser2 = new XMLParser();

                                mailList.reInitialize();
                                while (mailList.hasMoreElements()) {
                                    mailData = mailList.getVal("MailItem");
                                    parser2.setInputXML(mailData);
                                    WFSUtil.addToMailQueue(username, con, parser2, generator);
                                    mailList.skip();
                                }
                                // Commits everything since autocommit was switched off. From here,
                                // writes commit one by one unless a database-specific branch below
                                // turns autocommit off again.
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                    con.setAutoCommit(true);
                                }


                                // For types 2 and 3 the reply reports the instance state.
                                // QueueHistoryTable is tried first for this work item, then the
                                // live rows of the instance; if neither has a row, 0 is sent.
                                if (targetActivityType == 2 || targetActivityType == 3) {
                                    queryString = "Select ProcessInstanceState from QueueHistoryTable " +
                                            WFSUtil.getTableLockHintStr(dbType) +
                                            " where ProcessInstanceID = ? and WorkItemID = ?";
                                    pstmt = con.prepareStatement(queryString);
                                    WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                                    pstmt.setInt(2, wid);
                                    parameters.add(pid);
                                    parameters.add(wid);
                                    rs = WFSUtil.jdbcExecuteQuery(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                                    parameters.clear();
                                    if (rs.next()) {
                                        procInstState = rs.getInt(1);
                                        rs.close();
                                        pstmt.close();
                                    } else {
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                        queryString = "Select ProcessInstanceState from WFInstrumentTable where ProcessInstanceID = ? ";
                                        pstmt = con.prepareStatement(queryString);
                                        WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                                        parameters.add(pid);
                                        rs = WFSUtil.jdbcExecuteQuery(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                                        parameters.clear();
                                        // Only the first row returned is used.
                                        if (rs.next())
                                            procInstState = rs.getInt(1);
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                    }
                                }

                                // Escalations are stored only when the request carries
                                // EscalationData.
                                String escData = parser.getValueOf("EscalationData", "", true);
                                if (!escData.equals("")) {
                                    NGXmlList escList = parser.createList("EscalationData", "Escalate");
                                    escList.reInitialize();
                                    while (escList.hasMoreElements()) {
                                        escData = escList.getVal("Escalate");
                                        // From here the request parser holds the current Escalate
                                        // element instead of the request.
                                        parser.setInputXML(escData);

                                        String escalationId = "";

                                        // Mode, authority, comments, message, schedule time and
                                        // sender are read as required. cc and bcc are optional.
                                        String sEscMode = parser.getValueOf("EscalationMode", "", false);
                                        String sEscConcernedAuthInfo = parser.getValueOf("ConcernedAuthInfo", "", false);
                                        String sEscComments = parser.getValueOf("Comments", "", false);
                                        String sEscMessage = parser.getValueOf("Message", "", false);
                                        String sEscSchDate = parser.getValueOf("ScheduleTime", "", false);
                                        String sEscFrom = parser.getValueOf("From", "", false);
                                        String sEscCC = parser.getValueOf("cc", "", true);
                                        String sEscBCC = parser.getValueOf("bcc", "", true);

                                        // A message without a closing html tag is treated as plain
                                        // text and wrapped. For example, "Due\nnow" becomes
                                        // "<html><body>Due<br>now</body></html>".
                                        if (!sEscMessage.toUpperCase().contains("</HTML>")) {
                                            sEscMessage = "<html><body>" + sEscMessage.replaceAll("\n", "<br>") + "</body></html>";
                                        }
                                        // Database types 1, 3 and 4 bind the message as a
                                        // character stream in one insert. Type 2 inserts an empty
                                        // CLOB with an id from nextVal and writes the text
                                        // afterwards.
                                        if (dbType == 1 || dbType == 4
                                                || dbType == 3) {
                                            // Type 3 runs all escalation inserts in one
                                            // transaction, committed after the loop. Type 2
                                            // commits after each escalation's CLOB write.
                                            if (dbType == 3 && (con.getAutoCommit()))
                                                con.setAutoCommit(false);
                                            pstmt = con.prepareStatement("Insert Into WFEscalationTable " +
                                                    "(ProcessInstanceId, WorkitemId, ProcessDefId, ActivityId, EscalationMode, " +
                                                    "ConcernedAuthInfo, Comments, Message, FromId, CCId, BCCId,ScheduleTime) Values " +
                                                    "(?, ?, ?, ?, ?, ?, ?, ?,?,?,?," + WFSUtil.TO_DATE("?", false, dbType) + ")");
                                        } else if (dbType == 2) {
                                            if (con.getAutoCommit())
                                                con.setAutoCommit(false);
                                            escalationId = WFSUtil.nextVal(con, "EscalationId", dbType);
                                            // The message CLOB is written separately after the insert
                                            pstmt = con.prepareStatement("Insert Into WFEscalationTable " +
                                                    "(EscalationId, ProcessInstanceId, WorkitemId, ProcessDefId, ActivityId, " +
                                                    "EscalationMode, ConcernedAuthInfo, Comments, Message, FromId, CCId, BCCId,ScheduleTime) Values " +
                                                    "(" + escalationId + ", ?, ?, ?, ?, ?, ?, ?, EMPTY_CLOB(),?,?,?," +
                                                    WFSUtil.TO_DATE("?", false, dbType) + ")");
                                        }
                                        WFSUtil.DB_SetString(1, pid, pstmt, dbType);
                                        pstmt.setInt(2, wid);
                                        pstmt.setInt(3, procId);
                                        pstmt.setInt(4, targetActivityID);
                                        WFSUtil.DB_SetString(5, sEscMode, pstmt, dbType);
                                        WFSUtil.DB_SetString(6, sEscConcernedAuthInfo, pstmt, dbType);
                                        WFSUtil.DB_SetString(7, sEscComments, pstmt, dbType);
                                        if (dbType == 1 || dbType == 4
                                                || dbType == 3) {
                                            // The length given is the character count of the
                                            // wrapped message.
                                            pstmt.setCharacterStream(8, new StringReader(sEscMessage), sEscMessage.length());
                                            WFSUtil.DB_SetString(9, sEscFrom, pstmt, dbType);
                                            WFSUtil.DB_SetString(10, sEscCC, pstmt, dbType);
                                            WFSUtil.DB_SetString(11, sEscBCC, pstmt, dbType);
                                            WFSUtil.DB_SetString(12, sEscSchDate, pstmt, dbType);
                                        } else if (dbType == 2) {
                                            WFSUtil.DB_SetString(8, sEscFrom, pstmt, dbType);
                                            WFSUtil.DB_SetString(9, sEscCC, pstmt, dbType);
                                            WFSUtil.DB_SetString(10, sEscBCC, pstmt, dbType);
                                            WFSUtil.DB_SetString(11, sEscSchDate, pstmt, dbType);
                                        }
                                        pstmt.execute();
                                        pstmt.close();
                                        pstmt = null;
                                        if (dbType == 2) {
                                            // The CLOB row is found again through the EscalationId
                                            // inserted above.
                                            stmt = con.createStatement();
                                            WFSUtil.writeOracleCLOB(con, stmt, "WFEscalationTable", "Message",
                                                    "escalationId = " + escalationId, sEscMessage);
                                            stmt.close();
                                            stmt = null;
                                            if (!con.getAutoCommit()) {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }
                                        }
                                        escList.skip();
                                    }
                                    if (dbType == 3) {
                                        if ((!con.getAutoCommit())) {
                                            con.commit();
                                            con.setAutoCommit(true);
                                        }
                                    }
                                }
                                // Adhoc moves clear the escalations of the previous activity, log
                                // entry 45 naming both activities, and store any Comments text.
                                if (adhoc) {
                                    WFSUtil.deleteEscalation(engineName, con, pid, wid, procId, prevActivityId);

                                    WFSUtil.generateLog(engineName, con, 45, pid, wid, procId, prevActivityId, prevActName, Integer.parseInt(queueId.toString()), participant.getid(), username, 0, targetActName, currentDate, null, null, null);
                                    if (!strComments.equals("")) {
                                        // The session user is recorded as both author and
                                        // addressee, with CommentsType 4 and database time.
                                        pstmt = con.prepareStatement("Insert Into WFCommentsTable " +
                                                "(ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, " +
                                                "CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) Values " +
                                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, " + WFSUtil.getDate(dbType) + ", ?)");
                                        pstmt.setInt(1, procId);
                                        pstmt.setInt(2, targetActivityID);
                                        WFSUtil.DB_SetString(3, pid, pstmt, dbType);
                                        pstmt.setInt(4, wid);
                                        pstmt.setInt(5, userid);
                                        WFSUtil.DB_SetString(6, username, pstmt, dbType);
                                        pstmt.setInt(7, userid);
                                        WFSUtil.DB_SetString(8, username, pstmt, dbType);
                                        WFSUtil.DB_SetString(9, strComments, pstmt, dbType);
                                        pstmt.setInt(10, 4);
                                        pstmt.executeUpdate();
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                }
                            }
                        } else {
                            // No row in the required state: main code 6 with sub code 0.
                            if (rs != null) {
                                rs.close();
                            }
                            pstmt.close();
                            mainCode = 6;
                            subCode = 0;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }
                    }
                }
            } else {
                // No session participant: main code 11, with nothing read or written.
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException e) {
            // Only error codes 8152 and 12899 turn the failure into a suspension. Other SQL errors
            // are reported as 400, with the database's own code as sub code.
            if ((e.getErrorCode() == 8152) || (e.getErrorCode() == 12899)) {
                /*
                 * On these database errors the workitem is marked as suspended with the cause
                 * and the details of the routing, so that it can be taken up again later.
                 */
                try {
                    //roll back anything left open
                    if (!con.getAutoCommit()) {
                        // Rolling back first keeps the suspension, which runs next under
                        // autocommit, from being undone with the failed work.
                        con.rollback();
                        con.setAutoCommit(true);
                    }
                } catch (SQLException ex) {
                    //DO NOTHING
                }

                try {
                    WFSUtil.printErr(engineName, "", e);
                    if (e.getErrorCode() == 0 && e.getSQLState().equalsIgnoreCase("08S01")) {
                        suspensionCause = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                    } else {
                        // The database message becomes the cause. It is stored with the suspension
                        // and echoed in the success reply.
                        suspensionCause = e.getMessage();
                    }
                    // Unlike the flag-driven suspension above, these details carry no ActivityName
                    // element.
                    StringBuffer suspendStr = new StringBuffer();
                    suspendStr.append("<SuspendedWorkItemDetails>");
                    suspendStr.append("<ProcessDefId>").append(procId).append("</ProcessDefId>");
                    suspendStr.append("<ProcessName>").append(parser.getValueOf("ProcessName")).append("</ProcessName>");
                    suspendStr.append("<WorkItemName>").append(pid).append("</WorkItemName>");
                    suspendStr.append("<ProcessInstanceId>").append(pid).append("</ProcessInstanceId>");
                    suspendStr.append("<WorkItemId>").append(wid).append("</WorkItemId>");
                    suspendStr.append("<PrevActivityName>").append(previousActivityName).append("</PrevActivityName>");
                    suspendStr.append("<PrevActivityId>").append(previousActivityId).append("</PrevActivityId>");
                    suspendStr.append("<ActivityId>").append(targetActivityID).append("</ActivityId>");
                    suspendStr.append("<SuspensionCause>").append(suspensionCause).append("</SuspensionCause>");
                    suspendStr.append("</SuspendedWorkItemDetails>");
                    XMLParser suspendParser = new XMLParser(suspendStr.toString());
                    // Success from here on: mainCode 0 and suspendWorkitem make the reply
                    // successful, with an extra Exception element carrying the cause.
                    suspendWorkItem(engineName, con, participant, suspendParser, pid, wid, debug, sessionId, userId);
                    mainCode = 0;
                    suspendWorkitem = true;
                } catch (JTSException ex) {
                    WFSUtil.printErr(engineName, "", e);
                    mainCode = 400;
                    subCode = e.getErrorCode();
                    subject = WFSErrorMsg.getMessage(mainCode);
                    errType = "TEMPORARY";
                    descr = e.getMessage();
                }
            } else {
                WFSUtil.printErr(engineName, "", e);
                // Other SQL errors: main code 400, with the database error code as sub code and
                // its message as description.
                mainCode = 400;
                subCode = e.getErrorCode();
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            // A malformed number in the request, such as an attribute Type or a collection count,
            // ends here as 400/802.
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            // Null pointer failures become 400/803, with the exception text as description.
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            // Errors thrown by helpers as JTSException keep their own code as sub code, such as 6
            // from a routing update that matched no row.
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            // Anything else, including Error below, becomes 400/804.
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
            // The success reply starts with the Exception element for MainCode 0. It then adds the
            // timings (only with UserDefVarFlag), an optional suspension notice, the counts and
            // any retStr.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(generator.createOutputFile("WMCreateWorkItem"));
                outputXML.append("<Exception>" + "\n" + "<MainCode>" + 0 + "</MainCode>" + "\n" + "</Exception>" + "\n");
                if (userDefVarFlag) {
                    Long timeElapsedForQueueData;
                    Long timeElapsedForExtData;
                    if (timeElapsedInfoMap == null) {
                        timeElapsedForQueueData = 0L;
                        timeElapsedForExtData = 0L;
                    } else {
                        timeElapsedForQueueData = (Long) timeElapsedInfoMap.get("TimeElapsedInSetQueueData");
                        timeElapsedForExtData = (Long) timeElapsedInfoMap.get("TimeElapsedInSetExtData");
                    }
                    outputXML.append("<TimeElapsedInSetQueueData>").append(timeElapsedForQueueData != null ? timeElapsedForQueueData.longValue() : 0L).append("</TimeElapsedInSetQueueData>").append("\n");
                    outputXML.append("<TimeElapsedInSetExtData>").append(timeElapsedForExtData != null ? timeElapsedForExtData.longValue() : 0L).append("</TimeElapsedInSetExtData>").append("\n");
                }
                if (suspendWorkitem) {
                    outputXML.append("<Exception>").append("Workitem Suspended : Error ").append(suspensionCause).append("</Exception>");
                }
                outputXML.append("<TotalWorkitemCount>" + count + "</TotalWorkitemCount>");
                outputXML.append("<ProcessInstanceState>" + procInstState + "</ProcessInstanceState>");
                outputXML.append(retStr);
                outputXML.append(exitStr);
                outputXML.append(generator.closeOutputFile("WMCreateWorkItem"));
            }

            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception w) {
            }
            try {

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            try {
                // Anything still uncommitted is rolled back, such as children created before a
                // referred-item refusal, or escalation inserts when a later step failed.
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (SQLException w) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception w) {
            }

            // Returning here overrides the return after finally, so every failure leaves the
            // method as an error reply, never as an exception.
            if (mainCode != 0) {
                return WFSUtil.generalError(opName, engineName, generator, mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

  // Private routine to create a workitem based on a given Id...

  private int createWorkitem(String engine,Connection con, XMLParser parser, int wrkItemID,
                             String procInstID, int targetActivity,
                             int procDefId, int prevActivity, String prevActName,
                             int prevActivityType, String createddate,
                             int targetActivityType,
                             boolean adhoc, String assgnToUser, int finStreamId,
                             boolean returnCount, int parentWIId,
                             String targetActName, String adhoctable,
                             String expectedWkDelay, String entryDateTime,
                             String currentDate, String lockedTime,
                             String processedBy, String createdDateTime,
                             StringBuffer queueid, String participantName,
                             int participantId, boolean deleteOnCollectFlag,
                             boolean debug, int sessionId, int userId,String routeStatus,int noOfAtt,
                              HashMap attributes, boolean userDefVarFlag,XMLGenerator gen) throws JTSException {
    // Moves one work item row to targetActivity, with an update chosen by targetActivityType, and
    // returns count, which stays -1. Failures are collected in error and errorMsg and thrown as
    // one JTSException from finally: an update touching no row gives 6, SQLException gives 801,
    // and other exceptions give 803.
    Statement stmt = null;
    PreparedStatement pstmt = null;
    int res = 0;

    int error = 0;
    int count = -1;

    String errorMsg = "";
    String queryStr = null;

    int dbType = 0;
    // Set when the chosen user has diverted work. The item then goes to the user it was diverted
    // to, and this id is logged as the original user.
    int Q_DivertedByUserId = 0;
    String Q_DivertedByUserName = "";


    // Adhoc moves must stay inside one event scope. The source's event id must equal the target's,
    // and the source's event scope id must equal the target's activity scope id, ignoring case. If
    // either activity or any of these ids is missing, the check is skipped. This throw comes
    // before the try, so it is not rewrapped.
    if (adhoc) {
      HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
      WFActivityInfo srcActvEventInfo = (WFActivityInfo) map.get(prevActivity + "");
      WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
      if (srcActvEventInfo != null && targetActvEventInfo != null
          && srcActvEventInfo.getEventId() != null && targetActvEventInfo.getEventId() != null
          && (srcActvEventInfo.getEventScopeId() != null) && (targetActvEventInfo.getActvScopeId() != null)) {
        if(!(
            (srcActvEventInfo.getEventId().equalsIgnoreCase(targetActvEventInfo.getEventId())) &&
            (srcActvEventInfo.getEventScopeId().equalsIgnoreCase(targetActvEventInfo.getActvScopeId()))
            ))
        {
          error = 6;
          errorMsg = WFSErrorMsg.getMessage(error);
          throw new JTSException(error, errorMsg);
        }
      }
    }

    ArrayList parameters        = new ArrayList();
    // The writes below run as a server participant ('P') carrying the caller's id and name, with
    // the JVM's default locale.
    WFParticipant participant   = new WFParticipant(participantId, participantName, 'P', "SERVER",
                                          Locale.getDefault().toString());

    try {
      // A type 5 activity routing to itself fans out into distribution copies instead of a plain
      // move.
      if (prevActivity == targetActivity && prevActivityType == 5) {
        distributeWorkitem(engine,con, parser, wrkItemID, procInstID, prevActivity,
                          prevActName, procDefId, targetActivity, targetActName,
                          participant, debug, sessionId, userId);
      } else {
        dbType = ServerProperty.getReference().getDBType(engine);
        // userName and filterValue use the text "null" to mean no value, and later code tests for
        // it with equals.
        String queueName = "";
        String userName = "null";
        String actUserName = "";
        String queueType = "";
        String aType = "S";

        String emailnotify = "N";

        int finUserId = 0;
        int qId = 0;
        String filterValue = "null";
        ResultSet rs = null;
        String validTillColumn = "";
        String assignedUserColumn = "";
        String assignedUserValue = "";
        String filterValueColumn = "";
        String activtyTurnAroundColumn = "";
        boolean noUserExists = false;
        WFConfigurationLocator configLocator = null;

        stmt = con.createStatement();

        // Queue and user lookup runs only for target types other than 7, 2, 4, 3, 6, 5, 20 and 25.
        // Those branches clear the queue or do not use it.
        if (targetActivityType != 7 && targetActivityType != 2 &&
            targetActivityType != 4 && targetActivityType != 3 &&
            targetActivityType != 6 && targetActivityType != 5 &&
            targetActivityType != 20 && targetActivityType != 25) {
          //Needs to check if the workitem has to be moved to user's queue if so find out who is the specific user...
          queryStr = " Select a.QueueName, a.QueueType, a.QueueId, a.FILTERVALUE from QueueDefTable a " +
                     WFSUtil.getTableLockHintStr(dbType) + " , QueueStreamTable " +
                     WFSUtil.getTableLockHintStr(dbType) +
                     " where StreamID = " + finStreamId +
                     " and QueueStreamTable.QueueID =  a.QueueID and ProcessDefID = " +
                     procDefId + " and ActivityID = " + targetActivity;
          WFSUtil.printOut(engine,"procInstID:"+procInstID+":finStreamId:"+finStreamId+":procDefId:"+procDefId+
          ":targetActivity:"+targetActivity);
          // Finds the queue that the chosen stream assigns to the target activity. The ids are
          // spliced into the text as numbers, and table hints come from getTableLockHintStr.
          rs = stmt.executeQuery(queryStr);

          //this is for moving specified workitem to user's queue...
          if (rs.next()) {
            //our target is a queue
            queueName = rs.getString(1);
            queueType = rs.getString(2);
            qId = rs.getInt(3);
            filterValue = rs.getString(4);
            // A null or empty FILTERVALUE both become the text "null", which later stores
            // FilterValue as SQL NULL.
            filterValue=rs.wasNull()?"null":filterValue;
            filterValue=filterValue.equals("")?"null":filterValue;

            boolean assgnTo = !assgnToUser.equals("");

            WFSUtil.printOut(engine,"procInstID:"+procInstID+":assgnTo:"+assgnTo+":queueType:"+queueType+":queueName:"+queueName);
            rs.close();

            //For getting filter value
            if(!filterValue.equals("null"))
            {
              // FILTERVALUE is a SQL expression, such as a column name, evaluated against this
              // work item's row. Its result becomes the stored filter value, and a null result
              // gives the "null" marker again.
              queryStr="Select "+filterValue+" from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?";
              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
              pstmt.setInt(2,wrkItemID);

              parameters.add(procInstID);
              parameters.add(new Integer(wrkItemID));
              rs=WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if(rs.next())
              {filterValue=rs.getString(1);
              filterValue=rs.wasNull()?"null":filterValue;
              }
              if (rs != null) rs.close();

            }

            // A named user takes priority over load balancing. If the name has no row in
            // WFUserView, noUserExists lets a shared queue still pick someone.
            if (assgnTo) {
              rs = stmt.executeQuery(" SELECT UserName , UserIndex FROM WFUserView WHERE " +
                                     WFSUtil.TO_STRING("UserName", false, dbType) + " = " +
                                     WFSUtil.TO_STRING(WFSUtil.TO_STRING(assgnToUser,true,dbType), false, dbType));

              if (rs.next()) {
                userName = rs.getString(1);
                actUserName = userName;
                userName=rs.wasNull()?"null":userName.trim();
                finUserId = rs.getInt(2);
                Q_DivertedByUserId = 0;
                Q_DivertedByUserName = "";
              } else {
                WFSUtil.printOut(engine,"userName:" + userName + ":noUserExists:" + noUserExists);
                noUserExists = true;
              }

              if (rs != null) rs.close();
            }

            // For a queue whose type starts with S, the least-loaded member is chosen when no user
            // was named or the named user does not exist.
            if ((!assgnTo && queueType.startsWith("S")) ||
                (assgnTo && noUserExists && queueType.startsWith("S"))) {
              String qloadpart = " and AssignmentType = " +
                WFSUtil.TO_STRING("F",true,dbType);

              // UserLoad counts the items each member holds with AssignmentType F that are neither
              // routing (N) nor locked (N). Ordering ascending and fetching one row picks the
              // lightest member. For example, loads 4, 1 and 7 pick the member with 1; ties go to
              // whichever row the database returns first.
              queryStr = "Select * from (Select " + WFSUtil.getFetchPrefixStr(dbType, 1)
                  + " UserName,WFUserView.UserIndex," +
                         "(Select Count(*) from WFInstrumentTable where Q_Userid = UserIndex and RoutingStatus = ? and LockStatus = ? " +
                         qloadpart +
                         ")" +
                         " as UserLoad from WFUserView , QUserGroupView " +
                         " where WFUserView.UserIndex = QUserGroupView.UserId " +
                         " and QUserGroupView.QueueId = ? " +
                         "ORDER BY UserLoad asc ) q " + WFSUtil.getFetchSuffixStr(dbType, 1,
                  " Where ");

              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, "N", pstmt, dbType);
              WFSUtil.DB_SetString(2, "N", pstmt, dbType);
              pstmt.setInt(3, qId);
              parameters.add("N");
              parameters.add("N");
              parameters.add(new Integer(qId));

              rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if (rs.next()) {
                userName = rs.getString(1);
                actUserName = userName;
                userName=rs.wasNull()?"null":userName.trim();
                finUserId = rs.getInt(2);
              }

              if (rs != null) rs.close();
            }

            // Email notification and personal queues apply when a user was named or the queue is
            // shared (type S).
            if ((assgnTo) || (queueType.startsWith("S"))) {
              configLocator = WFConfigurationLocator.getSharedInstance();
              String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") +
                         "WFSConfig" + File.separator + "WFAppConfigParam.xml";

              // The config file is read from disk on each such call. Its NotifyByEmail defaults to
              // N.
              XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
              emailnotify=parserTemp.getValueOf("NotifyByEmail", "N", false);

              WFSUtil.printOut(engine,"procInstID:"+procInstID+":final - userName:" + userName+":finUserId:"+finUserId+":queueName:"+queueName);

              // A chosen user turns the target into that user's personal queue: the name is the
              // user name followed by message 1 of WfsStrings, the type is U, the assignment F and
              // the queue id 0.
              if (!userName.equals("null")) {
                queueName = userName + WfsStrings.getMessage(1);
                queueType = "U";
                aType = "F";
                qId = 0;
                // The user's own preference is read only when the global setting is N. A global Y
                // applies to everyone.
                if(emailnotify.equalsIgnoreCase("N"))
                {
                  rs = stmt.executeQuery("Select NotifyByEmail from UserPreferencesTable "+
                                         WFSUtil.getTableLockHintStr(dbType)+
                                         " where UserID = " +
                                         finUserId + " and ObjectType = " +
                                         WFSUtil.TO_STRING("U", true, dbType));

                  if (rs.next()) {
                    emailnotify = rs.getString(1);
                    emailnotify = rs.wasNull() ? "N" : emailnotify;
                  }
                  if (rs != null) rs.close();
                }

                // the user may have diverted his work to another user
                int tUserId = WFSUtil.getDivert(con,finUserId,dbType);

                // getDivert returns the user the work should go to; the same id means no
                // diversion. With a diversion, the new user takes the item and the personal queue,
                // and the original id and name are kept for the logs. If the new id has no
                // WFUserView row, the original assignment stands.
                if(tUserId != finUserId)
                {
                  rs = stmt.executeQuery("Select UserName from WFUserView where userindex = "+tUserId);

                  if (rs.next()) {
                    Q_DivertedByUserId = finUserId;
                    Q_DivertedByUserName = actUserName;
                    finUserId   = tUserId;
                    userName = rs.getString(1);
                    actUserName = userName;
                    userName = rs.wasNull() ? "null" : userName.trim();
                    queueName = userName + WfsStrings.getMessage(1);
                  }
                  if (rs != null) rs.close();
                }
              }

            }

          } else {
            //no queue is defined for this stream, so there is nobody to assign to
            if (rs!=null) rs.close();
          }
        }

        // Expiry settings come from the ExpireData block of the request.
        int startIndexExp = parser.getStartIndex("ExpireData", 0, Integer.MAX_VALUE);
        int endIndexExp = parser.getEndIndex("ExpireData", 0, Integer.MAX_VALUE);

        String neverExpireFlag = parser.getValueOf("NeverExpireFlag",
                                                   startIndexExp, endIndexExp);

        boolean expiryOp = true;

        try {
          // ExpiryOperator 12 sets expiryOp to false. A missing or non-numeric value keeps it
          // true.
          expiryOp = Integer.parseInt(parser.getValueOf("ExpiryOperator", startIndexExp, endIndexExp).trim()) != 12;
        } catch (Exception ex) {
          expiryOp = true;
        }
        int expDuration = 0;

        try {
          expDuration = Integer.parseInt(parser.getValueOf("ExpiryDuration",
              startIndexExp, endIndexExp));
        } catch (Exception ex) {
          expDuration = 0;
        }
        String activityTurnAroundTime = parser.getValueOf("ExpectedWIDelay",startIndexExp, endIndexExp);

        // NeverExpireFlag starting with N clears ValidTill. Any other value, empty included, takes
        // ValidTill from the request. Single quotes are doubled before TO_DATE, so a'b becomes
        // a''b inside the literal.
        if (neverExpireFlag.startsWith("N")) {
          neverExpireFlag = "";
          validTillColumn = "ValidTill = NULL";
          validTillColumn = validTillColumn + ", ";
        } else {
          neverExpireFlag = parser.getValueOf("ValidTill", startIndexExp,
                                              endIndexExp);

          neverExpireFlag = WFSUtil.TO_DATE(neverExpireFlag.replace("'", "''"), true, dbType);

          validTillColumn = "ValidTill=" + neverExpireFlag;
          validTillColumn = validTillColumn + ", ";
        }

        // An empty ExpectedWIDelay clears the column. Otherwise it is written as a date literal,
        // with quotes doubled the same way.
        if (activityTurnAroundTime.trim().equals(""))
        {
          activityTurnAroundTime = "";
          activtyTurnAroundColumn = "ExpectedWorkitemDelay=NULL";
          activtyTurnAroundColumn = activtyTurnAroundColumn + ", ";
        }
        else
        {
          activityTurnAroundTime = WFSUtil.TO_DATE(activityTurnAroundTime.replace("'", "''"), true, dbType);
          activtyTurnAroundColumn = "ExpectedWorkitemDelay=" + activityTurnAroundTime;
          activtyTurnAroundColumn = activtyTurnAroundColumn + ", ";
        }

        if(filterValue.equals("null"))
        {
          filterValue="";
          filterValueColumn="FilterValue=NULL";
          filterValueColumn=filterValueColumn+", ";
        }
        else
        {
          // The filter value is written as a string literal, not bound.
          filterValueColumn="FilterValue="+WFSUtil.TO_STRING(filterValue,true,dbType);
          filterValueColumn=filterValueColumn+", ";
        }

        if (finUserId != 0)
        {
          // Each column fragment ends with ", ", so the fragments chain directly into the SET
          // lists below.
          assignedUserColumn = " Q_UserId="+finUserId+",Q_DivertedByUserId = " + Q_DivertedByUserId+", AssignedUser="+WFSUtil.TO_STRING(userName,true,dbType) + ", ";
        }
        // This compares references. It holds because the variable still refers to the "" literal
        // it was given when no user was chosen.
        if(assignedUserColumn == "")
        {
          assignedUserColumn = " Q_UserId = 0 ,AssignedUser = null ,";
        }

        // Type 7: the item is completed at the target (state 6, routing Y, unlocked), with queue
        // and user cleared.
        if (targetActivityType == 7) {
          // PreviousStage is set only when the item comes from an activity other than 7, 6 or 20.
          // From those, it keeps its old value.
          if (prevActivityType != 7 && prevActivityType != 6 &&
              prevActivityType != 20) {
            queryStr = "update WFInstrumentTable set ActivityName = ?, ActivityId = ?," +
                                    "EntryDateTime=" +WFSUtil.getDate(dbType)+", AssignmentType=?,"+
                                    " WorkItemState=?,Statename=?, Q_QueueId = 0 , " +
                                    "RoutingStatus=?,LockStatus=?,"+
                                    validTillColumn + filterValueColumn +
                                    activtyTurnAroundColumn +
                                    "PreviousStage=?,LockedByName=null, LockedTime=null,Q_userId=0 where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            // The row filter is RoutingStatus = 'Y' for a system move and RoutingStatus <> 'Y' for
            // an adhoc one. The last bind supplies the Y.
            if (adhoc)
              queryStr = queryStr + "<> ?";
            else
              queryStr = queryStr + "= ?";

            //Sending Query to database
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            // AssignmentType D marks adhoc moves; R marks the others.
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(10, wrkItemID);
            WFSUtil.DB_SetString(11, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("Y");
            parameters.add("N");
            parameters.add(prevActName);
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();
            // A zero row count means the row was not in the expected routing state. Error 6 is
            // then thrown at the end, after the statements are closed.
            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          } else {
            queryStr = "update WFInstrumentTable set ActivityName = ?, ActivityId = ?," +
                                            "EntryDateTime=" +WFSUtil.getDate(dbType)+", AssignmentType=?,"+
                                            " WorkItemState=?,Statename=?, Q_QueueId = 0 ,  " +
                                            validTillColumn + filterValueColumn +
                                            activtyTurnAroundColumn +
                                            " RoutingStatus=?, LockStatus=?"+
                                            ",LockedByName=null, LockedTime=null,Q_userId=0"+
                                            " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            if (adhoc)
              queryStr = queryStr + "<> ?";
            else
              queryStr = queryStr + "= ?";

            //Sending Query to database
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(9, wrkItemID);
            WFSUtil.DB_SetString(10, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("Y");
            parameters.add("N");
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID, procDefId,
                                prevActivity, prevActName,
                                0,0,
                                "",
                                targetActivity, targetActName,
                                currentDate, null, null, null);
          }
        } else if (targetActivityType == 2) {

          // Type 2: the item is completed at the target, or, for an event activity, its parent is
          // completed.
          HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
          WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
          boolean eventWI = false;

          // An activity counts as an event when its event id is not "0".
          if (targetActvEventInfo != null && (!targetActvEventInfo.getEventId().equalsIgnoreCase("0")))
          {
            eventWI = true;
          }

          res = 0;

          // Attributes are written before the update, against the target activity name, by one of
          // the two helpers.
          if ((noOfAtt > 0) && (!userDefVarFlag)){
            WFSUtil.setAttributes(con, participant,attributes,engine,procInstID, wrkItemID, gen,
                                                        targetActName, false);
          }

          if(userDefVarFlag){
            WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engine, procInstID, wrkItemID, gen,
                                                        targetActName, false, debug,false);
          }


          // For an event target the parent item is locked first, then completed with stream, queue
          // and user set to 0. Afterwards the parent's children are deleted.
          if (eventWI) {
            WFSUtil.searchAndLockWorkitem(con,engine, procInstID,
                        parentWIId, sessionId, userId, debug);

            // Only ProcessInstanceID and WorkItemID filter this update, so the parent is updated
            // whatever its routing state.
            queryStr = "Update WFInstrumentTable set EntryDateTime="+WFSUtil.getDate(dbType)+
                               ",AssignmentType=?,Q_StreamId=?,Q_QueueId=?," +
                               "Q_UserId=?,WorkItemState=?,"+
                               "Statename=?,LockStatus=?,"+
                               "RoutingStatus =?,LockedByName=null, "+
                               "LockedTime=null where ProcessInstanceID = ? and WorkItemID = ?";

            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, "R", pstmt, dbType);
            pstmt.setInt(2, 0);
            pstmt.setInt(3, 0);
            pstmt.setInt(4, 0);
            pstmt.setInt(5, 6);
            WFSUtil.DB_SetString(6, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, "R", pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID, pstmt, dbType);
            pstmt.setInt(10, parentWIId);

            parameters.add("R");
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("N");
            parameters.add("R");
            parameters.add(procInstID);
            parameters.add(new Integer(parentWIId));

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }

          } else {
            // A normal completion also clears the assigned user and queue name. On success, the
            // children of this item are deleted.
            queryStr = "Update WFInstrumentTable set ActivityName=?,ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
                           ",AssignmentType=?,"+
                           "WorkItemState=?,Statename=?,LockStatus = ?,PreviousStage=?,"+
                           validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                           " RoutingStatus =?,LockedByName=null, "+
                           "LockedTime=null,Q_QueueId=0,Q_UserId =0 ,AssignedUser = null,queuename =?   where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            if (adhoc) queryStr=queryStr+"<> ?";
            else  queryStr =queryStr+ "= ?";

            pstmt = con.prepareStatement(queryStr);

            //Sending Query to database
            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "N", pstmt, dbType);
            WFSUtil.DB_SetString(7, prevActName, pstmt, dbType);
            // RoutingStatus becomes Y for an adhoc move and R otherwise.
            WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
            WFSUtil.DB_SetString(9, "", pstmt, dbType);
            WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(11, wrkItemID);
            WFSUtil.DB_SetString(12, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("N");
            parameters.add(prevActName);
            parameters.add((adhoc ? "Y" : "R"));
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          if (res > 0) {
            if(eventWI)
            {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, parentWIId);
            }

          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          //Now needs to add current activity to it so that it shows on screen...
          if (error == 0) {
            if (!adhoc) {
              if (!adhoc) {
                WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                    procDefId, prevActivity, prevActName,
                                    0,0,
                                    "", targetActivity, targetActName,
                                    currentDate, null, null, null);
              }

              // A non-adhoc completion of work item 1 sets ProcessInstanceState 6 on every row of
              // the instance.
              if (wrkItemID == 1) {

                pstmt = con.prepareStatement(
                    " Update WFInstrumentTable Set ProcessInstanceState = 6 where ProcessInstanceID = ?");
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.execute();
                pstmt.close();
                pstmt = null;
              }
            }

            // ExpectedProcessDelay is read back only to pass it with log entry 20.
            queryStr=" select ExpectedProcessDelay from WFInstrumentTable where ProcessInstanceID = ? and WorkItemId = ?";

            pstmt=con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);

            parameters.clear();

            parameters.add(procInstID);
            parameters.add(new Integer(wrkItemID));

            rs=WFSUtil.jdbcExecuteQuery(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);

            if (rs.next())
            {
              expectedWkDelay = rs.getString(1);
            }

            // Log entry 20 is written only for non-adhoc moves of items with id 1 or lower.
            if (!adhoc && wrkItemID <=1 ) {
              WFSUtil.generateLog(engine,con, 20, procInstID, wrkItemID, procDefId,
                                  targetActivity, targetActName,
                                  0,0,
                                  processedBy,
                                  0, null, currentDate, createdDateTime, null,
                                  expectedWkDelay);
            }
          }
        } else if (targetActivityType == 3) {

          // Type 3 mirrors type 2, but the item ends in state 5 ABORTED and the row's
          // ProcessInstanceState becomes 5.
          HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
          WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
          boolean eventWI = false;

          if (targetActvEventInfo != null && (!targetActvEventInfo.getEventId().equalsIgnoreCase("0")))
          {
            eventWI = true;
          }
          if ((noOfAtt > 0) && (!userDefVarFlag)){
            WFSUtil.setAttributes(con, participant,attributes,engine,procInstID, wrkItemID, gen,
                                                        targetActName, false);
          }

          if(userDefVarFlag){
            WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engine, procInstID, wrkItemID, gen,
                                                        targetActName, false, debug,false);
          }

          res = 0;

          if (eventWI) {
            WFSUtil.searchAndLockWorkitem(con,engine, procInstID,
                        parentWIId, sessionId, userId, debug);

            queryStr = "Update WFInstrumentTable set EntryDateTime="+WFSUtil.getDate(dbType)+
                               ",AssignmentType=?,Q_StreamId=?,Q_QueueId=?," +
                               "Q_UserId=?,WorkItemState=?,"+
                               "Statename=?,LockStatus =?,"+
                               "RoutingStatus =?,LockedByName=null, LockedTime=null, ProcessInstanceState = 5 where ProcessInstanceID = ? and WorkItemID = ?";

            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, "R", pstmt, dbType);
            pstmt.setInt(2, 0);
            pstmt.setInt(3, 0);
            pstmt.setInt(4, 0);
            pstmt.setInt(5, 5);
            WFSUtil.DB_SetString(6, "ABORTED", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, "R", pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID, pstmt, dbType);
            pstmt.setInt(10, parentWIId);

            parameters.add("R");
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(5));
            parameters.add("ABORTED");
            parameters.add("N");
            parameters.add("R");
            parameters.add(procInstID);
            parameters.add(new Integer(parentWIId));

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {

              // Once the parent is updated, the children of the arriving item are deleted with the
              // logged helper.
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);

            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }

          } else {
            queryStr="Update WFInstrumentTable set ActivityName=?, ActivityId=?,EntryDateTime="+WFSUtil.getDate(dbType)+
                ",AssignmentType=?,WorkItemState=?,"+
                "Statename=?,PreviousStage =?,LockStatus =?, "+
                validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                "RoutingStatus =?,LockedByName=null, "+
                "LockedTime=null,Q_QueueId=0,Q_UserId =0, ProcessInstanceState = 5,queuename =?  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";

            if (adhoc) queryStr=queryStr+"<> ?";
            else  queryStr=queryStr+"= ?";

            pstmt = con.prepareStatement(queryStr);

            //Sending Query to database
            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);

            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 5);
            WFSUtil.DB_SetString(5, "ABORTED", pstmt, dbType);
            WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
            WFSUtil.DB_SetString(9, "", pstmt, dbType);
            WFSUtil.DB_SetString(10, procInstID, pstmt, dbType);
            pstmt.setInt(11, wrkItemID);
            WFSUtil.DB_SetString(12, "Y", pstmt, dbType);

            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(5));
            parameters.add("ABORTED");
            parameters.add(prevActName);
            parameters.add("N");
            parameters.add((adhoc ? "Y" : "R"));
            parameters.add(procInstID);
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          // Non-adhoc moves log entry 4 for the routing, and entry 3 with the queue, entry time,
          // lock time and expected delay of the stage being left.
          if(error == 0)
          {
            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  0, 0,"",
                                  targetActivity, targetActName, currentDate,
                                  null, null, null);
            }

            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 3, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  qId,
                                  0, processedBy,
                                  0, "", currentDate,
                                  entryDateTime, lockedTime, expectedWkDelay);
            }
          }

        } else if (targetActivityType == 4) {

          // Type 4 holds the item: state 3 SUSPENDED, AssignmentType H (D for adhoc), unlocked,
          // with queue and user cleared.
          queryStr = "Update WFInstrumentTable set ActivityName=?, ActivityId=?,EntryDateTime="+WFSUtil.getDate(dbType)+
              ",AssignmentType=?,WorkItemState=?,"+
              "Statename=?,PreviousStage =?,LockStatus =?,"+
              validTillColumn+filterValueColumn+activtyTurnAroundColumn+
              "RoutingStatus =?,LockedByName = null, "+
              "LockedTime = null, Q_UserId = 0, queuename = ?, Q_QueueId =0 where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
          if (adhoc) queryStr=queryStr+"<> ?";
          else  queryStr=queryStr+"= ?";

          pstmt = con.prepareStatement(queryStr);

          //Sending Query to database
          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);

          WFSUtil.DB_SetString(3, (adhoc ? "D" : "H"), pstmt, dbType);
          pstmt.setInt(4, 3);
          WFSUtil.DB_SetString(5, "SUSPENDED", pstmt, dbType);
          WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(7, "N", pstmt, dbType);
          WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
          WFSUtil.DB_SetString(9, "", pstmt, dbType);
          WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(11, wrkItemID);
          WFSUtil.DB_SetString(12, "Y", pstmt, dbType);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : "H"));
          parameters.add(new Integer(3));
          parameters.add("SUSPENDED");
          parameters.add(prevActName);
          parameters.add("N");
          parameters.add((adhoc ? "Y" : "R"));
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));
          parameters.add("Y");

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                  userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (!(res > 0)) {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          // Logged with [HOLD USER] as the user text.
          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                procDefId, prevActivity, prevActName,
                                0, 0,"[HOLD USER]",
                                targetActivity, targetActName, currentDate,
                                null, null, null);
          }
        } else if (targetActivityType == 6) {

          // Type 6 collects. CollectFlag X in the request removes the arriving item and logs entry
          // 115 without counting it.
          if(parser.getCharOf("CollectFlag", 'N', true) == 'X')
          {
            removeWorkitemFromSystem(con, procInstID, wrkItemID, dbType, debug, sessionId,
                    userId,engine);

            WFSUtil.generateLog(engine,con, 115, procInstID, wrkItemID,
                                procDefId, prevActivity, "",
                                0,0, "",
                                1, "", "", null, null, null);
          }
          else if (parentWIId == 0) {
            // An item with no parent has nothing to be collected into, which gives error 600.
            error = 600;
            errorMsg = WFSErrorMsg.getMessage(error);
          } else if (adhoc) {
            // Adhoc arrivals are just moved to the target as completed, without counting.
            upDateWI(con, prevActName, targetActivity, targetActName,
                     null, procInstID, wrkItemID, dbType,
                     adhoc, engine, procDefId, adhoctable, parser, debug,
                     sessionId, userId);
          } else {
            // Without a CollectionCriteria block nothing is counted, logged or removed for this
            // arrival.
            startIndexExp = parser.getStartIndex("CollectionCriteria", 0, Integer.MAX_VALUE);
            endIndexExp = parser.getEndIndex("CollectionCriteria", 0, Integer.MAX_VALUE);

            if (startIndexExp != -1 && endIndexExp != -1) {
              String strDistributeActID = parser.getValueOf("DistributeActivityId",
                  startIndexExp, endIndexExp).trim();
              // DistributeActivityId must be numeric. The primary activity and instance count
              // default to 0 when empty.
              int distributeActID = Integer.parseInt(strDistributeActID);

              String strPrimaryActID = parser.getValueOf("PrimaryActivityId",
                                                         startIndexExp,
                                                         endIndexExp).trim();
              int primaryActID = strPrimaryActID.equals("") ? 0 :
                Integer.parseInt(strPrimaryActID);
              String strNoOfCollect = parser.getValueOf("NoOfInstances",
                                                        startIndexExp,
                                                        endIndexExp).trim();
              int noOfCollect = strNoOfCollect.equals("") ? 0 :
                Integer.parseInt(strNoOfCollect);

              int collected = 0;
              boolean isPrimaryCollected = false;
              boolean toBeCollcted = false;

              if (!adhoc) {
                WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                    procDefId, prevActivity, prevActName,
                    0,
                    0, "",
                    targetActivity, targetActName, currentDate, null, null, null);
              }

              // The parent row must sit at the distribute activity with routing status R.
              // getLockPrefixStr and getLockSuffixStr wrap the select for each database.
              queryStr = "Select NoOfCollectedInstances, IsPrimaryCollected " +
                     "From WFInstrumentTable " +
                     WFSUtil.getLockPrefixStr(dbType) +
                     " Where ProcessInstanceID = ? and WorkItemID = ? " +
                     "and ActivityID = ? and RoutingStatus = ?" +
                     WFSUtil.getLockSuffixStr(dbType);

              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
              pstmt.setInt(2, parentWIId);
              pstmt.setInt(3, distributeActID);
              WFSUtil.DB_SetString(4, "R", pstmt, dbType);

              parameters.add(procInstID);
              parameters.add(new Integer(parentWIId));
              parameters.add(new Integer(distributeActID));
              parameters.add("R");

              rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId,
                  userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if (rs.next()) {
                collected = rs.getInt(1);

                String strIsPrimaryCollected = rs.getString(2);

                isPrimaryCollected = rs.wasNull() ? false : strIsPrimaryCollected.startsWith("Y");
                pstmt.close();
                pstmt = null;
                // Counts this arrival. Without a primary activity, the parent is collected once
                // the count reaches NoOfInstances: with 2, the second arrival collects. With a
                // primary activity, the primary must have arrived and one arrival is not counted:
                // with 2, the third arrival collects if the primary is among the three.
                collected++;

                // An arrival from the primary activity marks the primary as collected, and that
                // flag is saved with the count.
                if (primaryActID == prevActivity) {
                  isPrimaryCollected = true;
                }

                if (primaryActID == 0) {
                  toBeCollcted = (collected >= noOfCollect);
                } else if (isPrimaryCollected) {
                  toBeCollcted = ((collected-1) >= noOfCollect);
                } else {
                  toBeCollcted = false;
                }

                if (toBeCollcted) {
                  collect(con, targetActivity, procInstID, parentWIId,
                          targetActName, adhoc, engine, procDefId, wrkItemID,
                          deleteOnCollectFlag, parser, debug, sessionId,
                          userId);

                } else
                {
                  // Not complete yet, so the new count and primary flag are saved on the parent.
                  queryStr = "Update WFInstrumentTable Set NoOfCollectedInstances = ?, " +
                    "IsPrimaryCollected = ? where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";

                  pstmt = con.prepareStatement(queryStr);

                  pstmt.setInt(1, collected);
                  WFSUtil.DB_SetString(2, (isPrimaryCollected ? "Y" : "N"), pstmt, dbType);
                  WFSUtil.DB_SetString(3, procInstID, pstmt, dbType);
                  pstmt.setInt(4, parentWIId);
                  WFSUtil.DB_SetString(5, "R", pstmt, dbType);

                  parameters.add(new Integer(collected));
                  parameters.add((isPrimaryCollected ? "Y" : "N"));
                  parameters.add(procInstID);
                  parameters.add(new Integer(parentWIId));
                  parameters.add("R");
                  WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                      userId, queryStr, pstmt, parameters, debug,engine);
                  parameters.clear();

                  if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                  }
                }
              } else {
                // No matching parent: nothing is counted, but the arriving item is still removed
                // below.
                if (pstmt != null) {
                  pstmt.close();
                  pstmt = null;
                }
              }

              // Entry 114 marks a completed collection.
              if (toBeCollcted)
              {
                WFSUtil.generateLog(engine,con, 114, procInstID, wrkItemID,
                                    procDefId,targetActivity, targetActName,
                                    0,
                                    0,
                                    "",
                                    targetActivity, targetActName, currentDate,
                                    null, null, null);
              }

              // The arriving item is removed whether or not the collection completed, subject to
              // the status rules of removeWorkitemFromSystem.
              removeWorkitemFromSystem(con, procInstID, wrkItemID, dbType, debug,
                                     sessionId,userId,engine);
            }
          }
        } else if (targetActivityType == 1) {
          // Type 1: the item is queued at the target as NOTSTARTED (state 1), with the queue and
          // user chosen above.
          boolean initiateAlso = false;

          // InitiateAlso Y makes the assignment R, drops the queue id to 0 and sets RoutingStatus
          // Y instead of N.
          if (parser.getValueOf("InitiateAlso", "N", true).equalsIgnoreCase("Y")) {
            initiateAlso = true;
            aType  = "R";
          }

          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime=" +WFSUtil.getDate(dbType) +
                       ", AssignmentType=?, "+
                       " Q_StreamId=?,Q_QueueId=?,WorkItemState=?, Statename=?, PreviousStage=?, " +
                       "Queuename=?, Queuetype=?,"+
                       " NotifyStatus=?,"+
                       validTillColumn + assignedUserColumn + filterValueColumn+activtyTurnAroundColumn+
                       "RoutingStatus=?," +
                       " LockStatus =?,LockedByName = null, LockedTime = null" +
                       " where ProcessInstanceID = ? and WorkItemID =?";

          pstmt = con.prepareStatement(queryStr);

          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, (adhoc ? "D" : aType), pstmt, dbType);
          pstmt.setInt(4, finStreamId);
          pstmt.setInt(5, ((!adhoc && (!initiateAlso)) ? qId : 0));
          pstmt.setInt(6, 1);
          WFSUtil.DB_SetString(7, "NOTSTARTED", pstmt, dbType);
          WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(9, queueName, pstmt, dbType);
          WFSUtil.DB_SetString(10, queueType, pstmt, dbType);
          WFSUtil.DB_SetString(11, (emailnotify), pstmt, dbType);
          WFSUtil.DB_SetString(12, ((!adhoc && (initiateAlso == false)) ? "N" : "Y"), pstmt, dbType);
          WFSUtil.DB_SetString(13, "N", pstmt, dbType);
          WFSUtil.DB_SetString(14, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(15, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : aType));
          parameters.add(new Integer(finStreamId));
          parameters.add(new Integer(qId));
          parameters.add(new Integer(1));
          parameters.add("NOTSTARTED");
          parameters.add(prevActName);
          parameters.add(queueName);
          parameters.add(queueType);
          parameters.add(emailnotify);
          parameters.add(((!adhoc && initiateAlso == false) ? "N" : "Y"));
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res <= 0) {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {

            // Every row of the instance gets ProcessInstanceState 1.
            queryStr="Update WFInstrumentTable Set ProcessInstanceState = ? where ProcessInstanceID = ?";

            pstmt = con.prepareStatement(queryStr);
            pstmt.setInt(1, 1);
            WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);

            parameters.add(new Integer(1));
            parameters.add(procInstID);

            WFSUtil.jdbcExecute(procInstID, sessionId, userId,
                queryStr, pstmt, parameters, debug, engine);
            parameters.clear();
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // Logs entry 38 with the queue and participant, then entry 2 at the target.
            WFSUtil.generateLog(engine,con, 38, procInstID, wrkItemID, procDefId,
                                prevActivity, prevActName,
                                qId,
                                participantId, participantName,
                                0, targetActName, null, null, null, null);

            WFSUtil.generateLog(engine,con, 2, procInstID,
                                wrkItemID,
                                procDefId, targetActivity, targetActName,
                                qId,
                                participantId,
                                participantName,
                                0, "", currentDate, null, null, null, 2);
          }
        }
        else if (targetActivityType == 5) {

          // Type 5: the item is completed at the target with assignment D, routing Y and unlocked.
          // PreviousStage is set to the target's own name.
          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+", AssignmentType=?,"+
              " WorkItemState=?, Statename=?, PreviousStage=?, "+
              validTillColumn+filterValueColumn+activtyTurnAroundColumn+
              "RoutingStatus=?, LockStatus =?," +
              "LockedByName = null, LockedTime = null, Q_QueueId = 0, Q_UserId = 0,queuename = ? where ProcessInstanceID = ? and WorkItemID =? ";

          pstmt = con.prepareStatement(queryStr);

          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, "D", pstmt, dbType);
          pstmt.setInt(4, 6);
          WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
          WFSUtil.DB_SetString(6, targetActName, pstmt, dbType);
          WFSUtil.DB_SetString(7, "Y", pstmt, dbType);
          WFSUtil.DB_SetString(8, "N", pstmt, dbType);
          WFSUtil.DB_SetString(9, "", pstmt, dbType);
          WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(11, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add("D");
          parameters.add(new Integer(6));
          parameters.add("COMPLETED");
          parameters.add(targetActName);
          parameters.add("Y");
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res > 0) {
          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                procDefId, prevActivity, prevActName,
                                qId,
                                0, "",
                                targetActivity, targetActName, currentDate, null, null, null);
          }
        } else if (targetActivityType == 20) {

          int ret = 0;
          String colStr="";
          String valStr="";
          int startIndex = parser.getStartIndex("ExportData", 0, 0);
          int endIndex = parser.getEndIndex("ExportData", startIndex, 0);
          String exportTable = parser.getValueOf("TableName", startIndex,endIndex);
          // Copies the item into the export table named in ExportData. ret is the number of rows
          // moved and must be positive.
          ret = WFRoutingUtil.MoveToExportTable(con, parser,
                                                 dbType, procDefId,
                                                 targetActivity, procInstID,
                                                 wrkItemID);

          if (ret > 0) {
            boolean inputPreviousStage=true;

            // Coming from type 7, 6 or 20 leaves PreviousStage alone. Dropping that placeholder
            // shifts the later binds down by one, which is why the two bind blocks differ.
            if (prevActivityType==7 || prevActivityType==6 || prevActivityType==20)
            {
              inputPreviousStage=false;
            }
            if (inputPreviousStage)
            {
              colStr=", PreviousStage=? ";
            }

            queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
                ", AssignmentType=?," +
                " WorkItemState=?, Statename=?"+colStr+", "+
                validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                "RoutingStatus=?, " +
                "LockStatus=?,LockedByName=null, "+
                "LockedTime=null,Q_userId=0,Q_QueueId =0  where ProcessInstanceID = ? and WorkItemID =? ";

            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            if (inputPreviousStage)
            {
              WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
              WFSUtil.DB_SetString(7, "Y", pstmt, dbType);
              WFSUtil.DB_SetString(8, "N", pstmt, dbType);
              WFSUtil.DB_SetString(9, procInstID.trim(), pstmt, dbType);
              pstmt.setInt(10, wrkItemID);

              parameters.add(targetActName);
              parameters.add(new Integer(targetActivity));
              parameters.add((adhoc ? "D" : "R"));
              parameters.add(new Integer(6));
              parameters.add("COMPLETED");
              parameters.add(prevActName);
              parameters.add("Y");
              parameters.add("N");
              parameters.add(procInstID.trim());
              parameters.add(new Integer(wrkItemID));
            }
            else
            {
              WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
              WFSUtil.DB_SetString(7, "N", pstmt, dbType);
              WFSUtil.DB_SetString(8, procInstID.trim(), pstmt, dbType);
              pstmt.setInt(9, wrkItemID);

              parameters.add(targetActName);
              parameters.add(new Integer(targetActivity));
              parameters.add((adhoc ? "D" : "R"));
              parameters.add(new Integer(6));
              parameters.add("COMPLETED");
              parameters.add("Y");
              parameters.add("N");
              parameters.add(procInstID.trim());
              parameters.add(new Integer(wrkItemID));
            }

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            // The update must touch exactly as many rows as were exported. A mismatch or zero
            // gives error 6.
            if (ret != res) {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            } else if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {
            WFSUtil.generateLog(engine,con, 83, procInstID, wrkItemID,
                                procDefId,
                                targetActivity, targetActName,
                                0, 0, "",
                                0, exportTable, null, null, null, null);
          }
        } else if (targetActivityType == 25) {
          // Type 25 is handled by WFCreateWorkitemInternal. Element 0 of the result is the error
          // code and element 1 is its message.
          Object[] errorData = WFCreateWorkitemInternal
              .processSOAPResponse(con, dbType, procDefId,
                  procInstID, wrkItemID,
                  activtyTurnAroundColumn, validTillColumn,
                  filterValueColumn, targetActName,
                  targetActivity, adhoc, neverExpireFlag,
                  filterValue, activityTurnAroundTime,
                  prevActName, adhoctable, false,null, engine,
                  debug, sessionId, userId);
          error = (Integer) errorData[0];
          errorMsg = (String) errorData[1];

        } else {
          // Any other type: the item is queued at the target as NOTSTARTED, with the queue, user,
          // filter and expiry chosen above. NotifyStatus is written only for non-adhoc moves.
          String notifyStr = "";
          if(!adhoc)
            notifyStr = " NotifyStatus=" + WFSUtil.TO_STRING(emailnotify,true,dbType) + ",";

          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
              ", AssignmentType=?, "+
              " Q_StreamId=?,Q_QueueId=?,WorkItemState=?, Statename=?, PreviousStage=?," +
              " Queuename=?, " +
              "Queuetype=?,"+
              validTillColumn + assignedUserColumn + filterValueColumn+activtyTurnAroundColumn +
              notifyStr +
              "RoutingStatus=?," +
              " LockStatus= ?,LockedByName=null, LockedTime=null" +
              " where ProcessInstanceID = ? and WorkItemID =?  ";

          pstmt = con.prepareStatement(queryStr);

          //Sending Query to database
          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, (adhoc ? "D" : aType), pstmt, dbType);
          pstmt.setInt(4, finStreamId);
          // Adhoc moves carry no queue id.
          pstmt.setInt(5, (adhoc ? 0 : qId));
          pstmt.setInt(6, 1);
          WFSUtil.DB_SetString(7, "NOTSTARTED", pstmt, dbType);
          WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(9, queueName, pstmt, dbType);
          WFSUtil.DB_SetString(10, queueType, pstmt, dbType);
          // RoutingStatus Y marks an adhoc move and N a system one. LockStatus is Y only for an
          // adhoc move in sync routing mode.
          WFSUtil.DB_SetString(11, (adhoc ? "Y" : "N"), pstmt, dbType);
          WFSUtil.DB_SetString(12, ((adhoc && WFSUtil.isSyncRoutingMode()) ? "Y" : "N"), pstmt, dbType);
          WFSUtil.DB_SetString(13, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(14, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : aType));
          parameters.add(new Integer(finStreamId));
          parameters.add(new Integer(qId));
          parameters.add(new Integer(1));
          parameters.add("NOTSTARTED");
          parameters.add(prevActName);
          parameters.add(queueName);
          parameters.add(queueType);
          parameters.add((adhoc ? "Y" : "N") );
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res > 0) {
            // When the stored RoutingStatus was R, every row of the instance gets
            // ProcessInstanceState 2.
            if("R".equals(routeStatus))
            {
              // only a route sets the process instance state here
              queryStr="Update WFInstrumentTable Set ProcessInstanceState = 2 where ProcessInstanceID = " +
                        WFSUtil.TO_STRING(procInstID.trim(), true, dbType);
              stmt.executeUpdate(queryStr);

              WFSUtil.jdbcExecute(procInstID, sessionId, userId,
                  queryStr, stmt, null, debug, engine);
            }

          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {
            actUserName = actUserName == null ? "":actUserName;
            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  qId,
                                  0, "",
                                  targetActivity, targetActName, currentDate, null, null, null);
            }

            // Entry 17 records the assignment: to the chosen user, or, after a diversion, naming
            // the original user.
            if (finUserId > 0 && Q_DivertedByUserId == 0)
            {
              WFSUtil.generateLog(engine,con, 17, procInstID, wrkItemID,
                                  procDefId, targetActivity, targetActName,
                                  0, 0,
                                  "System",
                                  finUserId, actUserName, null, null, null, null);
            }
            else if (finUserId > 0 && Q_DivertedByUserId != 0)
            {
              WFSUtil.generateLog(engine,con, 17, procInstID, wrkItemID,
                                  procDefId, targetActivity, targetActName,
                                  0, 0,
                                  "System",
                                  Q_DivertedByUserId, Q_DivertedByUserName, null, null, null, null);
            }

          }
          // In sync routing mode an adhoc move is routed onward at once through WFRoutingUtil.
          if(adhoc && WFSUtil.isSyncRoutingMode())
          {
            WFRoutingUtil.routeWorkitem(con,procInstID,wrkItemID,procDefId,engine,false);
          }
        }

        queueid = new StringBuffer(qId + "");

        if (error == 0) {
          // log the diversion to another user
          if(Q_DivertedByUserId != 0)
          {
            actUserName = actUserName == null ? "":actUserName;
            // Entry 113 records the diversion. Its name text is the new user, then the original,
            // joined by a comma, e.g. "userB,userA".
            WFSUtil.generateLog(engine,con, 113, procInstID, wrkItemID,
                                procDefId, targetActivity, targetActName,
                                0, 0,
                                "System",
                                finUserId,actUserName+","+Q_DivertedByUserName, null, null, null, null);

          }
        }
      }
    } catch (SQLException e) {
      // Failures are recorded, not rethrown here. finally throws one JTSException after closing
      // both statements.
      WFSUtil.printErr(engine,"", e);
      error = 801;
      errorMsg = e.toString();
    } catch (Exception e) {
      WFSUtil.printErr(engine,"", e);
      error = 803;
      errorMsg = e.toString();
    } finally {
      try {
        if (stmt != null) stmt.close();
        if (pstmt != null) pstmt.close();

      } catch (Exception e) {
      }

      if (error != 0) {
        throw new JTSException(error, errorMsg);
      }
    }

    return count;
  }

	/**
	 * Fans a work item out to the activities listed in DistributeActivities. The source row, which
	 * must have routing Y and lock Y, is copied once per target into a new work item whose parent
	 * is the source. The source then moves to the caller's target activity with routing R. An
	 * insert or update touching no row gives 6 and stops further work; exceptions give 801. The
	 * error is thrown after both statements are closed.
	 */
	private void distributeWorkitem(String engine, Connection con,
            XMLParser parser, int wrkItemID, String procInstID,
            int prevActivity,String prevActName, int procDefId, int itargetActivity,
            String stargetActName, WFParticipant participant, boolean debug,
            int sessionId, int userId) throws JTSException {

	int error = 0;
	String errorMsg = "";
	Statement stmt = null;
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	String queryString = null;
	int introducedById=0;
	ArrayList parameters = new ArrayList();
			try {
			int dbType = ServerProperty.getReference().getDBType(engine);
			String targetActName = null;
			Vector target = new Vector();
			Vector<String> targetAttribsStr = new Vector<String>();
			int start = parser.getStartIndex("DistributeActivities",0, 0);
			int deadend = parser.getEndIndex("DistributeActivities", start,0);
			int noOfActivities = parser.getNoOfFields("DistributeActivity",start, deadend);
			int end = 0;

			for (int i = 0; i < noOfActivities; i++) {

			start = parser.getStartIndex("DistributeActivity", end, 0);
			end = parser.getEndIndex("DistributeActivity", start, 0);

			// Each target is stored as id#name, e.g. 12#Review, and split again at the first #.
			target.add(parser.getValueOf("DistributeActivityId",start, end).trim()+ "#"+ parser.getValueOf("DistributeActivityName",start, end).trim());
			targetAttribsStr.add(parser.getValueOf("Attributes", start,end).trim());
			}

			stmt = con.createStatement();

			String queueName = "";
			String userName = "null";
			String queueType = "";
			int finUserId = 0;
			int qId = 0;
			String aType = "S";
			int finStreamId = 0;

			StringBuffer insertBuffer = new StringBuffer(100);
			StringBuffer insertDataBuffer = new StringBuffer(100);
			StringBuffer insertChildBuffer = new StringBuffer(100);
			ArrayList insertValues = new ArrayList();
			ArrayList insertDataValues = new ArrayList();
			ArrayList insertChildValues = new ArrayList();
			int parentWIIDOfParent = 0;
			// Replaced before use: the first copy takes MAX(WorkItemID)+1 for the instance.
			int nWrkItemId = 2;
			String attributeStr=null;
			String previousStage = null;

			if (target.size() > 0) {
			String lockStatus = "Y";
			String routingStatus = "Y";

			// Select positions are tied to the insert below. Positions 2 to 23, except 20, fill
			// ProcessName through LockedTime. Positions 25 to 83 fill the variable and status
			// columns and end with the literal source id, which becomes the copy's
			// PARENTWORKITEMID. Positions 84 to 90 fill the introduction columns. Literal null, 0
			// and 'N' entries reset the expiry, queue, user and lock columns of each copy.
			queryString = "Select ParentWorkItemId, ProcessName, ProcessVersion, ProcessDefID, "
			+ "LastProcessedBy, ProcessedBy, " + WFSUtil.getDate(dbType)
			+ ", CollectFlag, PriorityLevel, null, 0, "+ "0, 0, null, null, CreatedDateTime, "
			+ "WorkItemState, "+ "StateName, null, PreviousStage, null, 'N', null, ProcessVariantId,"+
			"VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "+
			"VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, "+
			"VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "+
			" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, "+
			"VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, "+
			"VAR_REC_1, VAR_REC_2,"+							
			"VAR_REC_3, VAR_REC_4, VAR_REC_5, "+
			"INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, "+
			"REFERREDBY, REFERREDBYNAME, CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "  								
			+ wrkItemID+",IntroducedAt,CreatedByName,ProcessInstanceState,IntroductionDateTime,ExpectedProcessDelay,IntroducedById,IntroducedBy"
			+ " from WFInstrumentTable "	
			+ "where ProcessInstanceID = " + WFSUtil.TO_STRING(procInstID, true, dbType)
			+ " and WorkItemID="+ wrkItemID 
			+ " and RoutingStatus = '"
			+ routingStatus + "' and LockStatus = '" + lockStatus +"'";

			rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId,queryString, stmt, null, debug, engine);

			if (rs != null && rs.next()) {

			String strValue = null;
			int i = 0;

			parentWIIDOfParent = rs.getInt(1);

			// Column 20, PreviousStage, is held back and restored on the source at the end. Copies
			// get PreviousStage null.
			for (i = 2; i <= 23; i++) {
			if(i==20)
			{
				previousStage=rs.getString(i);
			}
			else {
			// Columns 7 and 16 are dates and are read as timestamps.
			appendColumnValue(rs, i, (i == 7 || i == 16), insertBuffer, insertValues);
			}

			}

			i++;
			strValue = String.valueOf(rs.getInt(i));
			insertBuffer.append(", " + strValue);

			for (i = 25; i <= 83; i++) {
			// Columns 35 to 40 are VAR_DATE1 to VAR_DATE6.
			appendColumnValue(rs, i, (i >= 35 &&  i <= 40), insertDataBuffer, insertDataValues);
			} 
			for (i = 84; i <= 89; i++) {
			// Columns 87 and 88 are IntroductionDateTime and ExpectedProcessDelay.
			appendColumnValue(rs, i, (i == 87 || i ==88), insertChildBuffer, insertChildValues);
			}

			appendColumnValue(rs, 90, false, insertChildBuffer, insertChildValues);
			}
			}

			for (int i = 0; i < target.size(); i++) {

			targetActName = (String) target.elementAt(i);
			attributeStr=targetAttribsStr.elementAt(i);
			int targetActivity = Integer.parseInt(targetActName.substring(0,targetActName.indexOf("#")));
			targetActName = targetActName.substring(targetActName.indexOf("#") + 1);

			String neverExpireFlag ="N";

			boolean expiryOp = true;

			int expDuration = 0;

			String expVar = "";

			neverExpireFlag = (neverExpireFlag == null) ? " null " : (neverExpireFlag.startsWith("N")) ? " null " : WFSUtil.DATEADD(
					6, (expiryOp ? "" : "-")
					+ expDuration, expVar + "", dbType);
			
			String activityTurnAroundTime = " null ";

			// Ids are consecutive: with a current maximum of 4, three targets get 5, 6 and 7.
			if (i == 0) {
			rs = stmt.executeQuery("SELECT MAX(WorkItemID)+1 FROM WFInstrumentTable "
			+ " WHERE ProcessInstanceid = "+ WFSUtil.TO_STRING(procInstID, true,dbType));
			if (rs.next()) {
			nWrkItemId = rs.getInt(1);
			}
			if (rs != null)
			rs.close();
			} else {
			nWrkItemId++;
			}

			// Copies take AssignmentType D, the target's id and name, routing Y, and CreatedBy set
			// to userId. Every other value comes from the buffers.
			queryString = "Insert into WFInstrumentTable(ProcessInstanceId,WorkItemId,AssignmentType,"
			+ "ActivityName,ActivityId,PreviousStage,ProcessName,ProcessVersion,ProcessDefID,"
			+ "LastProcessedBy,ProcessedBy,EntryDateTime,CollectFlag,PriorityLevel,ValidTill,"
			+ "Q_StreamId,Q_QueueId,Q_UserId,AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
			+ "StateName,ExpectedWorkitemDelay,LockedByName,LockStatus,LockedTime, ProcessVariantId, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7,"						
			+ "VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
			+ "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, "
			+ "VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,"	
			+ "INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, "
			+ "REFERREDBY, REFERREDBYNAME, CHILDPROCESSINSTANCEID, CHILDWORKITEMID, PARENTWORKITEMID, RoutingStatus, CreatedBy, "
			+ "IntroducedAt,CreatedByName,ProcessInstanceState,IntroductionDateTime,ExpectedProcessDelay,IntroducedById,IntroducedBy) " 							
			+ "Values ( ?"
			+ ", "+ nWrkItemId + ",?,"
			+ "?,"
			+ targetActivity + ",null "
			+ insertBuffer.toString() + " " + insertDataBuffer.toString()							 
			+ ",?," + userId + " "

			+ insertChildBuffer.toString() + " )";

			parameters.add(procInstID);
			parameters.add("D");
			parameters.add(targetActName);
			// Binds follow the placeholder order: instance id, D, name, then the three buffers'
			// values, with Y placed before the child values.
			parameters.addAll(insertValues);
			parameters.addAll(insertDataValues);
			parameters.add("Y");
			parameters.addAll(insertChildValues);

			pstmt = con.prepareStatement(queryString);
			for (int p = 0; p < parameters.size(); p++) {
			bindValue(pstmt, p + 1, parameters.get(p), dbType);
			}

			int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			parameters.clear();
			pstmt.close();
			pstmt = null;

			// An insert that touches no row stops the loop. Copies inserted earlier are not
			// removed here.
			if (res1 <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			break;
			}

			userName = userName.equals("null") ? "" : userName;
			// The target's own Attributes XML is written to the new copy.
			WFSUtil.setAttributesExt(con,participant,attributeStr,engine,procInstID,nWrkItemId,null,prevActName,false,debug,false,sessionId);

			// Entry 6 is logged against the source item once for each copy.
			WFSUtil.generateLog(engine, con,
			6, procInstID,
			wrkItemID, procDefId, prevActivity,prevActName, qId, 0,
			"", targetActivity, targetActName,null, null, null, null);

			if (finUserId > 0) {
			// Log the assignment of the work item to the user
			WFSUtil.generateLog(engine, con,
			17,
			procInstID, wrkItemID, procDefId, targetActivity,
			targetActName, 0, 0, "System", finUserId, userName,
			null, null, null, null);
			}

			}

			// Only after every copy succeeds does the source move. It takes its own parent's id as
			// ParentWorkItemId, the caller's target, routing R, is unlocked with queue and user
			// cleared, and gets its PreviousStage back.
			if (error == 0) {
			// Update operation for Source
			queryString = "update WFInstrumentTable set ParentWorkItemId=?, AssignmentType=?, ActivityName=?,ActivityId=?,"
			+ "LockStatus=?, RoutingStatus =?,LockedByName=null, LockedTime=null,Q_userId=0,Q_QueueId =0,QueueName=null,PreviousStage = ? where "						
			+ "ProcessInstanceID =? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ?";

			pstmt = con.prepareStatement(queryString);

			pstmt.setInt(1, parentWIIDOfParent);
			WFSUtil.DB_SetString(2, "R", pstmt, dbType);
			WFSUtil.DB_SetString(3, stargetActName, pstmt, dbType);
			pstmt.setInt(4, itargetActivity);
			WFSUtil.DB_SetString(5, "N", pstmt, dbType);
			WFSUtil.DB_SetString(6, "R", pstmt, dbType);
			WFSUtil.DB_SetString(7, previousStage, pstmt, dbType);				
			WFSUtil.DB_SetString(8, procInstID, pstmt, dbType);
			pstmt.setInt(9, wrkItemID);
			WFSUtil.DB_SetString(10, "Y", pstmt, dbType);
			WFSUtil.DB_SetString(11, "Y", pstmt, dbType);

			parameters.add(parentWIIDOfParent);
			parameters.add("R");
			parameters.add(stargetActName);
			parameters.add(itargetActivity);
			parameters.add("N");
			parameters.add("R");
			parameters.add(procInstID);
			parameters.add(wrkItemID);
			parameters.add("Y");
			parameters.add("Y");

			int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			parameters.clear();

			if (res <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			}
			}
			}
			catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			catch (Exception e ) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			

			finally {
			if (stmt != null)
			try {
			stmt.close();
			}
			catch (Exception e1){};
			if (pstmt != null)
			try {
			pstmt.close();
			}
			catch (Exception e1){};

			if (error != 0)
			throw new JTSException(error, errorMsg);
			}
	}

	/**
	 * Appends one value to an insert fragment. A null becomes a literal null; anything else
	 * becomes a ? placeholder, with its value queued in values in the same order. Strings are
	 * trimmed first, and date columns are read with getTimestamp.
	 */
	private void appendColumnValue(ResultSet rs, int index, boolean isDate,
            StringBuffer buffer, ArrayList values) throws SQLException {
		Object value = isDate ? rs.getTimestamp(index) : rs.getObject(index);
		if (rs.wasNull() || value == null) {
			buffer.append(", null ");
		} else {
			buffer.append(", ?");
			values.add(value instanceof String ? ((String) value).trim() : value);
		}
	}

	/**
	 * Strings go through DB_SetString for the per-database string handling, timestamps through
	 * setTimestamp, and numbers and other objects from getObject through setObject.
	 */
	private void bindValue(PreparedStatement pstmt, int index, Object value,
            int dbType) throws Exception {
		if (value instanceof String) {
			WFSUtil.DB_SetString(index, (String) value, pstmt, dbType);
		} else if (value instanceof Timestamp) {
			pstmt.setTimestamp(index, (Timestamp) value);
		} else {
			pstmt.setObject(index, value);
		}
	}

	/**
	 * Used when the target has a client interface run by the server. The item is stored at the
	 * target as completed (state 6) with stream and queue 0 and routing Y, then logged as entry 4
	 * with the target's queue. Returns 0, and throws errors the same way as the main overload.
	 */
	private int createWorkitem(XMLParser parser, String engine, Connection con,
            int wrkItemID, String procInstID, int targetActivity,
            int procDefId, int activity,String cliIntrfc,
            String targetActName, int targetActivityType, String prevActName,
            boolean adhoc, String adhoctable, int finStreamId, String currentDate,
            boolean debug, int sessionId, int userId
            ) throws JTSException {

	int error = 0;
	String errorMsg = "";
	Statement stmt = null;
	PreparedStatement  pstmt = null;
	int count=0;
			try {
			stmt = con.createStatement();
			targetActivityType = 7;
			int dbType = ServerProperty.getReference().getDBType(engine);
			ResultSet rs = null;


			String expectedWIDelay  = " null ";
			String validTill = " null ";
			int startIndexExp	= parser.getStartIndex("ExpireData",0,Integer.MAX_VALUE);
			int endIndexExp	= parser.getEndIndex("ExpireData",0,Integer.MAX_VALUE);
			String neverExpireFlag	= parser.getValueOf("NeverExpireFlag",startIndexExp,endIndexExp);
			try{
			expectedWIDelay	= parser.getValueOf("ExpectedWIDelay",startIndexExp,endIndexExp);
			}catch(Exception exp)
			{
			expectedWIDelay = " null ";
			}
			// ValidTill is taken from the request only for an explicit Y, ignoring case. Any other
			// value leaves it NULL.
			if((neverExpireFlag != null) && (!neverExpireFlag.equals("")))
			{
			if(neverExpireFlag.trim().equalsIgnoreCase("Y"))
			{
			try{

			validTill = parser.getValueOf("ValidTill",startIndexExp,endIndexExp);
			}catch(Exception exp)
			{

			validTill = " null ";
			}
			}
			}//end if of validTill



			int qId = 0;
			String queryStr = null;
			// qId is used only for the log entry.
			queryStr = " Select a.QueueId from QueueDefTable a , QueueStreamTable where StreamID = "+finStreamId;
			queryStr = queryStr + " and QueueStreamTable.QueueID =  a.QueueID";
			queryStr = queryStr + " and ProcessDefID = "+procDefId + " and ActivityID = "+targetActivity;

			rs = stmt.executeQuery(queryStr);
			if (rs.next()) {
			qId = rs.getInt(1);
			}
			if (rs != null)
			rs.close();

			String queryString = null;
			ArrayList parameters = new ArrayList();

			queryString = "update WFInstrumentTable "+
	        "set ActivityName = ?, ActivityId = ?, EntryDateTime = " + WFSUtil.getDate(dbType)+", AssignmentType = ?,"+
	        "ValidTill=?, Q_StreamId=?, Q_QueueId=?, WorkItemState = ?,Statename = ?,  ExpectedWorkitemDelay=?,PreviousStage=?,"+
	        "RoutingStatus = ?, LockStatus =?"  	
	        +" where ProcessInstanceId = ? AND WorkitemId = ? and RoutingStatus ";

			if(adhoc) {
			queryString += "<> ?";
			}
			else {
			queryString += "= ?";
			}


			pstmt = con.prepareStatement(queryString);

			WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
			pstmt.setInt(2, targetActivity);
			WFSUtil.DB_SetString(3, adhoc  ?  "D"  :   "R" , pstmt, dbType);
			// toTimestamp turns " null " or empty text into SQL NULL. Any other text must match
			// Timestamp.valueOf's yyyy-MM-dd HH:mm:ss form, or the IllegalArgumentException
			// becomes error 803.
			pstmt.setTimestamp(4, toTimestamp(validTill));
			pstmt.setInt(5, 0);
			pstmt.setInt(6, 0);
			pstmt.setInt(7, 6);
			WFSUtil.DB_SetString(8, "COMPLETED", pstmt, dbType);
			pstmt.setTimestamp(9, toTimestamp(expectedWIDelay));
			WFSUtil.DB_SetString(10, prevActName, pstmt, dbType);
			// Routing Y and lock N.
			WFSUtil.DB_SetString(11, "Y", pstmt, dbType);

			WFSUtil.DB_SetString(12, "N", pstmt, dbType);
			WFSUtil.DB_SetString(13, procInstID, pstmt, dbType);
			pstmt.setInt(14, wrkItemID);
			WFSUtil.DB_SetString(15, "Y", pstmt, dbType);


			parameters.add(targetActName);
			parameters.add(targetActivity);
			parameters.add(adhoc  ?  "D"  :   "R");
			parameters.add(validTill);
			parameters.add(0);
			parameters.add(0);
			parameters.add(6);
			parameters.add("COMPLETED");
			parameters.add(expectedWIDelay);
			parameters.add(prevActName);
			parameters.add("Y");

			parameters.add("N");
			parameters.add(procInstID);
			parameters.add(wrkItemID);
			parameters.add("Y");


			int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			
			parameters.clear();
			if(res <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			}

			if(!adhoc && error == 0){
			WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, activity, prevActName, qId,0,"", targetActivity, targetActName,currentDate,null,null,null);
			}

			}
			catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			catch (Exception e ) {
			WFSUtil.printErr(engine, "", e);
			error = 803;
			errorMsg = e.toString();
			}
			finally {
			try {
			if (stmt != null)
			stmt.close();
			if (pstmt != null)
			pstmt.close();
			} catch (Exception e2) {
			}
			if (error != 0)
			throw new JTSException(error, errorMsg);
			}


			return count;

	}

/**
 * Routes a work item in WFInstrumentTable to a target activity, recording turnaround deadlines and
 * audit log entries along the way.
 */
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
                // Only the first matching row is used.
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
                            // Read only on the business-calendar path.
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
                // AssignmentType S, state 3 SUSPENDED and routing R.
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
                // AssignmentType S, state 6 COMPLETED, routing Y and unlocked.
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

            // The queue id is cleared and the lock released. Unlike the routing updates in
            // createWorkitem, the queue name, user and lock details are not touched.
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

    /**
     * Sets ValidTill on the row of this instance at the given activity and returns the number of
     * rows updated. Any exception is swallowed here, so a failure shows up only as a return value
     * of 0.
     */
    private int upDateWI( Connection con, int targetActivity, Date expiry, String pInstId, int dbType, XMLParser parser ) throws SQLException {
        PreparedStatement pstmt = null;
        int res = 0;
        try {
            // Every row of the instance at that activity is updated, whatever its work item id.
            // The expiry must be non-null; otherwise the swallowed exception leaves the result at
            // 0.
            pstmt = con.prepareStatement( "Update WFInstrumentTable set ValidTill = ? where ProcessInstanceId = ? and ActivityID = ?" );
            pstmt.setTimestamp( 1, new Timestamp( expiry.getTime() ) );
            WFSUtil.DB_SetString( 2, pInstId, pstmt, dbType );
            pstmt.setInt( 3, targetActivity );
            res = pstmt.executeUpdate();
            pstmt.close();
        } catch ( Exception e ) {}
        finally {
            try {
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch ( Exception e ) {}
        }
        return res;
    }

    /**
     * Completes the parent workitem, which must still be in routing status R, and moves it to the
     * target activity. With deleteOnCollectFlag its unlocked children are deleted; otherwise they
     * are only marked with CollectFlag 'X'. Throws a JTSException with code 6 when the parent row
     * is not updated, and 803 on any other error.
     */
    private void collect( Connection con, int targetActivity, String pInstId, int parentWI, String targetActName, boolean adhoc, String engine, int procDefId, int wrkItemId, boolean deleteOnCollectFlag, XMLParser parser,boolean debug, int sessionId, int userId ) throws SQLException, JTSException {
        Statement stmt = null;
        PreparedStatement pstmt = null;
        StringBuffer strBuff = new StringBuffer( 100 );
        int error = 0;
        String errorMsg = "";
        String queryStr = null;
        int dbType = 0;
        ArrayList parameters = new ArrayList();
        try {

            dbType = ServerProperty.getReference().getDBType( engine );
            stmt = con.createStatement();
            ArrayList arryItems = new ArrayList();
            ArrayList queryArr = new ArrayList();
            int cnt = 0;
            // The unlocked children in routing status R are read before the batch runs. collectAll
            // uses these ids to remove their own descendants first.
            if ( deleteOnCollectFlag ) {
                // Ids are read as strings because collectAll splices them into SQL text.
                queryStr = "Select WorkitemId from WFInstrumentTable where ProcessInstanceId = ? and ParentworkitemId = ? and RoutingStatus = ? and LockStatus = ?";

                pstmt = con.prepareStatement( queryStr );
                WFSUtil.DB_SetString( 1, pInstId, pstmt, dbType );
                pstmt.setInt( 2, parentWI );
                WFSUtil.DB_SetString( 3, "R", pstmt, dbType );
                WFSUtil.DB_SetString( 4, "N", pstmt, dbType );
                parameters.add( pInstId );
                parameters.add( Integer.valueOf( parentWI ) );
                parameters.add( "R" );
                parameters.add( "N" );
                ResultSet rs = WFSUtil.jdbcExecuteQuery( pInstId, sessionId, userId, queryStr, pstmt, parameters,debug, engine);
                parameters.clear();
                while ( rs.next() ) {
                    arryItems.add(rs.getString( 1 ));
                    cnt++;
                }
                rs.close();
            }
            // This update must stay the first batch entry, because only res[0] is checked below to
            // decide whether the parent was found. It resets the lock fields, the queue fields and
            // the collect counters, and it sets WorkItemState to 6 (COMPLETED).
            queryStr = "Update WFInstrumentTable set ActivityName=" + WFSUtil.TO_STRING( targetActName, true, dbType ) + ", ActivityId=" + targetActivity + "," + "AssignmentType=" + WFSUtil.TO_STRING("Y", true, dbType) + "," + "WorkItemState=6,Statename=" + WFSUtil.TO_STRING("COMPLETED", true, dbType) + "" + ",LockStatus ="+ WFSUtil.TO_STRING("N", true, dbType) +",RoutingStatus ="+ WFSUtil.TO_STRING("Y", true, dbType) +",LockedByName = null, LockedTime = null, Q_UserId = 0 ,noofcollectedinstances = 0," +
            " IsPrimaryCollected=null ,collectflag = null,"+ " Q_QueueId = 0  " + " where ProcessInstanceID = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " and WorkItemID = " + parentWI + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType);
            queryArr.add( queryStr );
            stmt.addBatch(queryStr);
            if ( deleteOnCollectFlag ) {
            	// collectAll runs its deletes at once, outside the batch, so the nested levels are
            	// gone before the batch runs. A nonzero result is kept only as the error code
            	// reported at the end.
            	int err=collectAll(con, dbType, pInstId, arryItems, debug, sessionId, userId,engine);
              /*drop the workitems of current level*/
                strBuff.append( "Delete from WFInstrumentTable where ProcessInstanceId = " );
                strBuff.append( WFSUtil.TO_STRING( pInstId, true, dbType ) );
                strBuff.append( " AND ParentWorkItemID = " );
                strBuff.append( parentWI ).append( " and RoutingStatus = " );
                strBuff.append( WFSUtil.TO_STRING("N", true, dbType) ).append(" and LockStatus = ");
                strBuff.append( WFSUtil.TO_STRING("N", true, dbType));
                queryArr.add(strBuff.toString());
                stmt.addBatch(strBuff.toString());
                // Children that are still locked cannot be deleted now. They are flagged with
                // CollectFlag 'Y' instead, using ParentWorkItemID >= parentWI.
                String updateQuery = ("Update WFINSTRUMENTTABLE SET CollectFlag = 'Y' where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) +
                " and ParentWorkItemID >= " + parentWI + " and LockStatus = " + WFSUtil.TO_STRING("Y", true, dbType ) + " and RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType ));
                queryArr.add(updateQuery); 
                stmt.addBatch(updateQuery); 
                if(err != 0)
                	error = err;
                errorMsg = WFSErrorMsg.getMessage( error );
            } else { // mark the collect flag on the child workitems
                // Without deletion, every child of the parent is marked, whatever its routing or
                // lock state.
                stmt.addBatch( "UPDATE WFInstrumentTable SET CollectFlag = 'X' WHERE ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " AND ParentWorkItemID = " + parentWI );
            }
            // The statements run as one batch, and res holds one count per statement in batch
            // order.
            int[] res = WFSUtil.jdbcExecuteBatch( pInstId, sessionId, userId, queryArr, stmt, null, debug, engine);
            stmt.close();
            // A count of zero or less for the parent update means no row in routing status R
            // matched. This is reported as error 6.
            if ( res[0] <= 0 ) {
                error = 6;
                errorMsg = WFSErrorMsg.getMessage( error );
            }
        } catch ( Exception e ) {
            WFSUtil.printErr( engine, "", e );
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                    stmt = null;
                }
            } catch ( Exception e ) {}
        }
        if ( error != 0 ) {
            throw new JTSException( error, errorMsg );
        }
    }

    /**
     * Moves the workitem to state 3 (SUSPENDED) with routing status R and clears its lock. It then
     * writes log entry 79 and, if the process owner has an email address, queues a notification
     * mail. Every failure is rethrown as a JTSException with code 801.
     */
    private void suspendWorkItem( String engine, Connection con, WFParticipant participant, XMLParser parser, String pinstId, int wrkItmId , boolean debug, int sessionId, int userId) throws JTSException {
        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        // getValueOf is called without a default. Each caller in this class builds the details
        // with SuspensionCause, PrevActivityId, ProcessDefId and PrevActivityName.
        String suspensionCause = parser.getValueOf( "SuspensionCause" );
        int prevActivityId=parser.getIntOf("PrevActivityId",0,true); 
        int procDefID=parser.getIntOf("ProcessDefId",0,true);
        String prevActName=parser.getValueOf("PrevActivityName");
        String dateTimeFormat = WFSUtil.getDateTimeFormat();
        String mailMessage="";
        String query = null;
        ArrayList parameters = new ArrayList(); 
        try {
        	int dbType = ServerProperty.getReference().getDBType( engine );
            // Only the instance and work item ids filter the update, so the item is suspended
            // whatever its current routing or lock state.
            query = "Update WFInstrumentTable set WorkItemState = ?,Statename =?, AssignmentType = ?, RoutingStatus = ?, LockStatus = ?, Q_UserId = 0, LockedTime = null, LockedByName = null where ProcessInstanceID = ? and WorkItemID = ?";
            pstmt = con.prepareStatement(query);
            pstmt.setInt( 1, 3 );
            WFSUtil.DB_SetString(2, "SUSPENDED", pstmt, dbType);
            WFSUtil.DB_SetString(3, "R", pstmt, dbType);
            WFSUtil.DB_SetString(4, "R", pstmt, dbType);
            WFSUtil.DB_SetString(5, "N", pstmt, dbType);
            WFSUtil.DB_SetString(6, pinstId.trim(), pstmt, dbType);
            pstmt.setInt( 7, wrkItmId);
             
            // This list mirrors the bound values in the same order, so jdbcExecute can log the
            // statement. That is why the state is given here as the string "3".
            parameters.add("3");
            parameters.add("SUSPENDED");
            parameters.add("R"); 
            parameters.add("R");
            parameters.add("N");
            parameters.add( pinstId.trim() );
            parameters.add( Integer.valueOf( wrkItmId) );
            WFSUtil.jdbcExecute(pinstId, sessionId, userId, query, pstmt, parameters, debug, engine);
            parameters.clear();

            // A participant of type 'P' is logged under the name "System" instead of its own name.
            WFSUtil.generateLog( engine, con, 79, pinstId, wrkItmId, procDefID, prevActivityId, prevActName, 0, participant.getid(), participant.gettype() == 'P' ? "System" : participant.getname(), 0, suspensionCause, null, null, null, null );
            // notify the process owner of the suspension by mail
            String ownerEmailId = CachedObjectCollection.getReference().getOwnerEmailId(con, engine, procDefID);
            WFSUtil.printOut(engine," OraCreateWorkitem : suspendWorkItem() : OwnerEmailID : "+ownerEmailId); 
            // Mail is queued only when the process owner has an address.
            if (ownerEmailId != null && !ownerEmailId.equalsIgnoreCase("")) 
            {                              
                mailMessage = WFMailTemplateUtil.getSharedInstance().getTemplate(procDefID); 
                // If no mail template is set for this process, a default body is used. Its
                // &<WorkItemName>& and &<Logs>& tags are filled in by searchAndReplaceTags, just
                // like the subject.
                if(mailMessage == null || mailMessage.equals("")){
                    mailMessage = "&<WorkItemName>& - Suspended \n\n";
                    mailMessage += "PFB the logs : \n\n";
                    mailMessage += " &<Logs>& ";
                }
                String mailSubject = "WorkItem Suspended - &<WorkItemName>&";
                String mailFrom = WFSUtil.getMailFromEmailId();
                // An empty configured sender falls back to a fixed no-reply sender.
                if("".equals(mailFrom))
                                mailFrom = "workflow_do_not_reply@mailer.example";
                String mailCC = "";
    
                // Subject and body tags are filled from the suspension details parser, with dates
                // in the configured format. The body is sent as UTF-8 HTML.
                String strInputXml = WFSUtil.getAddToMailQueueXML(engine, mailFrom, ownerEmailId, mailCC, WFSUtil.searchAndReplaceTags(
                                mailSubject, "", dateTimeFormat, parser), WFSUtil.searchAndReplaceTags(mailMessage, "",
                                dateTimeFormat, parser), "text/html;charset=UTF-8",String.valueOf(procDefID), pinstId, String.valueOf(wrkItmId), String
                                .valueOf(prevActivityId));
    
                XMLParser mailParser = new XMLParser();
                mailParser.setInputXML(strInputXml);
                XMLGenerator gen = new XMLGenerator();
                // Queued under the participant's name on the same connection.
                WFSUtil.addToMailQueue(participant.getname(), con, mailParser, gen);
            }
        } catch ( SQLException e ) {
            WFSUtil.printErr( engine, "", e );
            error = 801;
            errorMsg = e.toString();


        } catch ( Exception e ) {
            WFSUtil.printErr( engine, "", e );
            error = 801;
            errorMsg = e.toString();
        } finally {
            if ( stmt != null ) {
                try {
                    stmt.close();
                } catch ( Exception e ) {}
            }
            if ( pstmt != null ) {
                try { 
                    pstmt.close();
                    pstmt =null;
                } catch ( Exception e ) {}
            }
            // The exception is thrown from finally so that both statements are closed first.
            if ( error != 0 ) {
                throw new JTSException( error, errorMsg );
            }
        }
    }

    /**
     * Workitem 1 is never deleted here. For any other id, the row goes only if its routing and
     * lock status pair is Y/Y, N/N or R/N. Rows in any other state are left in place.
     */
    private void removeWorkitemFromSystem( Connection con, String pInstId, int wrkItemId, int dbType , boolean debug, int sessionId, int userId, String engine) throws SQLException {
        PreparedStatement pstmt = null;
        String query = null;
        ArrayList parameters = new ArrayList(); 
        try {
            if ( wrkItemId != 1 ) {
            	// The instance and item ids are bound, while the status literals are built for
            	// each database with TO_STRING.
            	query = "Delete from WFInstrumentTable where ProcessInstanceId = ? and WorkItemID = ? AND ((RoutingStatus = "+ WFSUtil.TO_STRING("Y", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("Y", true, dbType) +") OR (RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +") OR (RoutingStatus = "+ WFSUtil.TO_STRING("R", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +") )";
                pstmt = con.prepareStatement(query);
                WFSUtil.DB_SetString(1, pInstId, pstmt, dbType);
                pstmt.setInt( 2, wrkItemId ); 
                parameters.add(pInstId);
                parameters.add(Integer.valueOf(wrkItemId));
            	WFSUtil.jdbcExecute(pInstId, sessionId, userId, query, pstmt, parameters, debug, engine);
                parameters.clear();
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            }
        } finally {
            try {
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch ( Exception e ) {}
        }
    }
    /*
     * Recursively deletes the given workitems together with their child workitems.
     * Returns 6 as soon as a delete affects no row, 0 otherwise.
     */
    private int collectAll( Connection con, int dbType, String  pInstId, ArrayList arrayWIs, boolean debug, int sessionId, int userId, String engine) throws SQLException,Exception{
    	
    	StringBuffer strBuff = new StringBuffer();
    	String wId = "";
    	Statement stmt = null;
    	
    	ResultSet rs = null;
		ArrayList arrayWorkitems = new ArrayList();
		int count = 0;
		int error = 0;
	
    	try{
    	    // One statement is reused for every delete and select at this level. Each recursive
    	    // call makes its own.
    	    stmt = con.createStatement();
    		// For each id, three steps run in this order: delete its unlocked children in routing
    		// status N, recurse into its unlocked children in routing status R, and then delete
    		// the item itself. A descendant is therefore always removed before its ancestor.
    		for (int i =0; i < arrayWIs.size(); i ++)
    		{
    			strBuff = new StringBuffer();
    			strBuff.append ("Delete from WFInstrumentTable where ProcessInstanceId = ");
    			strBuff.append ( WFSUtil.TO_STRING(pInstId, true, dbType) );
    			strBuff.append ( " AND ParentWorkItemID = ");
    			// The ids come from getString and are inserted as unquoted numeric literals.
    			strBuff.append ( (String)arrayWIs.get(i)).append(" and RoutingStatus = ");
    			strBuff.append ( WFSUtil.TO_STRING("N", true, dbType) ).append(" and LockStatus = ");
    			strBuff.append ( WFSUtil.TO_STRING("N", true, dbType));
    			
    			// The delete runs through jdbcExecuteUpdate on the plain statement with no
    			// parameter list, since the SQL is already complete.
    			int res = WFSUtil.jdbcExecuteUpdate(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);
                // If a delete affects no row, the loop stops and 6 is returned, leaving the
                // remaining ids unprocessed.
                if ( res <= 0 ) {
                    error = 6;
                    break;
                }
                stmt.clearBatch();
    			strBuff = new StringBuffer();
    			// Children still in routing R and unlocked are gathered for the next level.
    			strBuff.append(("Select WorkitemId from WFInstrumentTable where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) +
    			" and ParentworkitemId = " + (String)arrayWIs.get(i) + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType) + " and LockStatus= " + WFSUtil.TO_STRING("N", true, dbType) + ""));
    			rs = WFSUtil.jdbcExecuteQuery(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);            
    				 stmt.clearBatch();
    			 while ( rs.next() ) {
	                arrayWorkitems.add(rs.getString(1));
	                count ++;
    			 }
                if ( rs != null ) {
                    rs.close();
                    rs = null;
                }
	            // arrayWorkitems is never cleared, so ids found for earlier items are passed to
	            // the recursive call again.
	            if(arrayWorkitems.size()>0)
	            {	            	
	            	collectAll (con, dbType, pInstId, arrayWorkitems, debug, sessionId, userId, engine);	            
	            }
	            strBuff = new StringBuffer();
    			// The item itself is deleted only while it is in routing R and unlocked.
    			strBuff.append(("Delete from WFInstrumentTable where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " and workitemId = " + (String)arrayWIs.get(i) + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType) + " and LockStatus= " + WFSUtil.TO_STRING("N", true, dbType) + ""));
	            WFSUtil.printOut(engine, "strBuff "+strBuff);
	            res = WFSUtil.jdbcExecuteUpdate(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);
                if ( res <= 0 ) {
                    error = 6;
                    break;
                }
                stmt.clearBatch();
    		}
            if ( stmt != null ) {
                stmt.close();
                stmt = null;
            }
    	}
    	catch( SQLException sqe ) {
            // Errors pass straight to the caller, and collect turns them into 803.
            throw sqe;
        } catch ( Exception ex ) {
            throw ex;
        }
        finally { 
            try { 
            	if(stmt!=null){
            		stmt.close(); 
            		stmt=null;
            		} 
            	} 
            	catch ( Exception e ) { 
            	} 
            }
            return error;
    }

    /**
     * Writes a routing log entry for every ActivityInfo element of the input.
     */
    public static void generateLogForInMemRouting(Connection con,XMLParser parser,String engine,String pid,int wid,int procDefId) throws SQLException, WFSException{ 
        WFSUtil.printOut(engine,"DEBUGGG : Inside generateLogForInMemRouting");
        int startex=parser.getStartIndex("ActivityInfo", 0, 0);
        int endEx=parser.getEndIndex("ActivityInfo", startex, 0);
        // getNoOfFields counts every ActivityInfo element in the RouteInfo XML.
        int ActivityCount=parser.getNoOfFields("ActivityInfo");
        WFSUtil.printOut(engine, "DEBUGGG : ActivityCount>>"+ActivityCount);
        // The start and end found above are discarded. The search restarts at offset 0, and each
        // later element is searched from the end of the one before it.
        endEx=0;
        for(int i=1;i<=ActivityCount;i++){
            startex=parser.getStartIndex("ActivityInfo", endEx, 0);
            endEx=parser.getEndIndex("ActivityInfo", startex, 0);

            // Ids must be integers. A bad value throws NumberFormatException, which
            // WMCreateWorkitem reports as 400/802.
            int prevActId = Integer.parseInt(parser.getValueOf("PreviousActivityId",startex, endEx));
            String prevActivityName = parser.getValueOf("PreviousActivityName",startex, endEx);
            int targetActId = Integer.parseInt(parser.getValueOf("TargetActivityId",startex, endEx));
            String targetActivityName = parser.getValueOf("TargetActivityName",startex, endEx);
            // The pattern "H" gives an hour without a leading zero, so nine in the morning is
            // written as "9:05:07", not "09:05:07".
            String currentDate = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).format(new java.util.Date());
            WFSUtil.printOut(engine, "PreviousActivityId\tTargetActivityId");
            WFSUtil.printOut(engine, prevActId+"\t"+targetActId);
            // Each step is logged as entry 4, with no queue or user.
            WFSUtil.generateLog(engine, con, 4, pid, wid, procDefId, prevActId, prevActivityName, 0, 0, "", targetActId, targetActivityName, currentDate, null, null, null);
        }
    }
    
    
    /** A ValidTill or ExpectedWorkitemDelay date ("yyyy-MM-dd HH:mm:ss"); none (empty or " null ") is SQL NULL. */
    private static java.sql.Timestamp toTimestamp(String date) {
        // Timestamp.valueOf accepts yyyy-MM-dd HH:mm:ss with optional fractional seconds and
        // throws IllegalArgumentException for any other text.
        return date == null || date.trim().isEmpty() || date.trim().equalsIgnoreCase("null") ? null : java.sql.Timestamp.valueOf(date.trim());
    }
}
