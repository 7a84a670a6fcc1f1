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

/**
 * Server transaction that routes a work item to its next activity for the
 * WMCreateWorkItem option.
 */
public class OraCreateWorkItem extends NGOServerInterface {
    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {
        String opName = parser.getValueOf("Option", "", false);
        String outputXML = null;
        if (opName.equals("WMCreateWorkItem")) {
            outputXML = WMCreateWorkitem(con, parser, generator);
        } else {
            outputXML = generator.writeError("CreateWorkItem", 105, 0, WFSErrorMsg.getMessage(105), null, "TEMPORARY");
        }
        return outputXML;
    }

    public String WMCreateWorkitem(Connection con, XMLParser parser, XMLGenerator generator) throws WFSException,
            JTSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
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
        int count = -1;
        String retStr = "";
        boolean userDefVarFlag = true;
        HashMap opattr = null;
        boolean suspendWorkitem = false;
        int sessionId = 0;
        int userId = 0;
        boolean debug = false;
        HashMap timeElapsedInfoMap = new HashMap();
        String suspensionCause = "";
        try {
            boolean adhoc = false;
            sessionId = parser.getIntOf("SessionId", 0, false);
            wid = parser.getIntOf("WorkItemID", 0, false);
            pid = parser.getValueOf("ProcessInstanceID", "", false);
            String childProcessInstanceID = parser.getValueOf("ChildProcessInstanceID", "", true);
            int childProcessDefID = parser.getIntOf("ChildProcessDefID", 0, true);
            int childActivityID = parser.getIntOf("ChildActivityID", 0, true);
            targetActivityID = parser.getIntOf("ActivityID", 0, false);
            int streamId = parser.getIntOf("StreamID", 0, true);
            int psSessionId = parser.getIntOf("SessionId", 0, true);
            parser.getCharOf("Expired", '\0', true);
            engineName = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            char suspensionFlag = parser.getCharOf("SuspensionFlag", 'N', true);
            count = -1;
            previousActivityId = parser.getIntOf("PrevActivityId", 0, true);
            previousActivityName = parser.getValueOf("PrevActivityName", "", true);
            procId = parser.getIntOf("ProcessDefId", 0, true);
            int prevActType = parser.getIntOf("PrevActivityType", 0, true);
            char collectFlag = parser.getCharOf("CollectFlag", 'N', true);
            boolean deleteOnCollectFlag = parser.getCharOf("DeleteOnCollectFlag", 'Y', true) == 'Y' ? true : false;
            userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            String deleteChildFlag = parser.getValueOf("DeleteChildWorkitem");
            String strComments = parser.getValueOf("Comments", "", true);
            WFSUtil.printOut(engineName, "[OraCreateWorkitem] WMCreateWorkitem() userDefVarFlag >> " + userDefVarFlag);
            participant = WFSUtil.WFCheckSession(con, sessionId);
            WFSUtil.printOut(engineName, "Participant : " + participant + " collectFlag : " + collectFlag
                    + " suspensionFlag : " + suspensionFlag);
            debug = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            boolean inMemoryFlag = parser.getValueOf("InMemoryFlag", "N", true).equalsIgnoreCase("Y") ? true : false;
            ArrayList parameters = new ArrayList();
            String queryString = null;
            if (participant != null) {
                if (inMemoryFlag) {
                    XMLParser routingParser = new XMLParser(parser.getValueOf("RouteInfo"));
                    WFSUtil.printOut(engineName, "DEBUGG :RouteInfo>>" + routingParser.toString());
                    generateLogForInMemRouting(con, routingParser, engineName, pid, wid, procId);
                }
                userId = participant.getid();
                boolean bDeleteChild = deleteChildFlag.equals("Y") && wid != 1 ? true : false;
                adhoc = participant.gettype() == 'U' ? true : false;
                int adhocTargetActiivtyType = parser.getIntOf("ActivityType", 0, true);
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
                        WFSUtil.generateLog(engineName, con, 110, pid, wid, procId, previousActivityId, "", 0, 0, "", previousActivityId, "", null, null, null, null);
                    }
                } else if (suspensionFlag == 'Y') {
                    StringBuffer suspendStr = new StringBuffer();
                    suspendStr.append("<SuspendedWorkItemDetails>");
                    suspendStr.append("<ProcessDefId>").append(procId).append("</ProcessDefId>");
                    suspendStr.append("<ProcessName>").append(parser.getValueOf("ProcessName")).append("</ProcessName>");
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
                    String assgnToUser = parser.getValueOf("AssignedUser", "", true);
                    int pworkItemID = 0;
                    int start = parser.getStartIndex("Attributes", 0, 0);
                    int deadend = parser.getEndIndex("Attributes", start, 0);
                    int noOfAtt = parser.getNoOfFields("Attribute", start, deadend);
                    HashMap attributes = new HashMap();
                    int end = start;
                    String tempStr = "";
                    for (int i = 0; i < noOfAtt; ++i) {
                        start = parser.getStartIndex("Attribute", end, 0);
                        end = parser.getEndIndex("Attribute", start, 0);
                        tempStr = parser.getValueOf("Name", start, end).trim();
                        attributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", start, end), Integer.parseInt(parser.getValueOf("Type", start, end))));
                        if (!adhoc && tempStr.equalsIgnoreCase("AssignedUser")) {
                            assgnToUser = parser.getValueOf("Value", start, end);
                        }
                    }
                    if (targetActivityID == 0 && prevActType != 5) {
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

                            queryString = "update WFInstrumentTable set Q_StreamId = ?,Q_QueueId = ?,FilterValue = ?,WorkItemState = ?,Statename = ?,LockStatus = ?,Queuename = ?,Queuetype = ?, RoutingStatus =? where ProcessInstanceID = ? and WorkItemID = ? ";
                            pstmt = con.prepareStatement(queryString);
                            pstmt.setInt(1, defaultStreamId);
                            pstmt.setInt(2, defaultQueueId);
                            WFSUtil.DB_SetString(3, ((defaultFilterValue == null) ? "" : defaultFilterValue), pstmt, dbType);
                            pstmt.setInt(4, 6);
                            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
                            WFSUtil.DB_SetString(6, "N", pstmt, dbType);
                            WFSUtil.DB_SetString(7, ((defaultQueueName == null) ? "" : defaultQueueName), pstmt, dbType);
                            WFSUtil.DB_SetString(8, ((defaultQueueType == null) ? "" : defaultQueueType), pstmt, dbType);
                            WFSUtil.DB_SetString(9, "R", pstmt, dbType);
                            WFSUtil.DB_SetString(10, pid, pstmt, dbType);
                            pstmt.setInt(11, wid);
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
                        if (!eventWI) {
                            retStr = "<Comment>Invalid target activityId = 0</Comment>";
                        }
                    } else {
                        if (participant.gettype() == 'U') {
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

                        rs = WFSUtil.jdbcExecuteQuery(pid, sessionId, userId, queryString, pstmt, parameters, debug, engineName);
                        parameters.clear();
                        if (rs.next()) {
                            procId = rs.getInt(1);
                            if (inMemoryFlag) {
                                prevActivityId = previousActivityId;
                            } else
                                prevActivityId = rs.getInt(2);
                            retStr = rs.getString(3);
                            String assignmenttype = retStr;
                            char assignmentTypeStr = rs.wasNull() ? 'Y' : retStr.charAt(0);
                            retStr = "";
                            pworkItemID = rs.getInt(4);
                            String date = rs.getString(5);
                            date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true, dbType);
                            String prevActName = null;
                            if (inMemoryFlag) {
                                prevActName = previousActivityName;
                            } else
                                prevActName = rs.getString(6);
                            String adhoctable = rs.getString(7);
                            rs.getInt(8);
                            String expectedWkDelay = rs.getString(9);
                            String entryDateTime = rs.getString(10);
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


                            postActivityBuffer.append(", ").append("null").append(", ").append("'N'").append(", ").append("null");
                            XMLParser newParser = new XMLParser(parser.getValueOf("CreateChildWorkitem"));
                            int startex = newParser.getStartIndex("Activities", 0, 0);
                            int deadendex = newParser.getEndIndex("Activities", startex, 0);
                            int iActivityCount = newParser.getNoOfFields("Activity", startex, deadendex);
                            int endEx = 0;
                            WFSUtil.printOut(engineName, "iActivityCount : " + iActivityCount);
                            String strActivityName = null;
                            String strActivityId = null;
                            int currWorkitemId = 0;
                            con.setAutoCommit(false);
                            for (int w = 1; w <= iActivityCount; w++) {
                                startex = newParser.getStartIndex("Activity", endEx, 0);
                                endEx = newParser.getEndIndex("Activity", startex, 0);
                                strActivityName = newParser.getValueOf("ActivityName", startex, endEx);
                                strActivityId = newParser.getValueOf("ActivityId", startex, endEx);
                                String attributeXml = newParser.getValueOf("Attributes", startex, endEx);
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
                                int newWIId = WFSUtil.createChildWorkitem(con, engineName, pid, currWorkitemId, strActivityName, strActivityId, procId,
                                        dbType, parentWIPropBuffer.toString(), attributeXml, participant, debug, sessionId);
                                WFSUtil.printOut(engineName, "New workitem Id : " + newWIId);
                            }
                            int parentAtt = 0;
                            HashMap pattributes = new HashMap();
                            if (assignmenttype == null)
                                assignmenttype = "S";
                            if ((assignmenttype.equalsIgnoreCase("E")) && (participant.gettype() == 'U')) {
                                mainCode = 6;
                                subCode = 300;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = "Reffered Workitems cannot be adhoc Routed : " + WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            } else {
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

                                int targetActivityType = parser.getIntOf("ActivityType", 0, true);
                                String targetActName = parser.getValueOf("ActivityName", "", true);
                                String cliIntrfc = parser.getValueOf("ClientInterface", "", true);
                                String srvrIntrc = parser.getValueOf("ServerInterface", "", true);
                                String appExecFlag = parser.getValueOf("AppExecutionFlag", null, true);
                                appExecFlag = (appExecFlag == null) ? "W" : appExecFlag.trim();

                                con.setAutoCommit(false);
                                StringBuffer queueId = new StringBuffer("0");
                                Iterator iter = null;
                                iter = attributes.values().iterator();
                                while (iter.hasNext()) {
                                    WMAttribute iattr = (WMAttribute) iter.next();
                                }
                                if (prevActType == 7 || prevActType == 20
                                        || prevActivityId == targetActivityID && prevActType == 5) {
                                    if (noOfAtt > 0 && !userDefVarFlag) {
                                        WFSUtil.setAttributes(con, participant, attributes, engineName, pid, wid, generator, prevActName);
                                    }
                                    if (userDefVarFlag) {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engineName, pid, wid, generator, prevActName, false, debug, false, sessionId, timeElapsedInfoMap, true);
                                    }
                                    if (parentAtt > 0 && pworkItemID > 0 && collectFlag != 'X' && !userDefVarFlag) {
                                        WFSUtil.setAttributes(con, participant, pattributes, engineName, pid, pworkItemID, generator, prevActName, false, sessionId, debug);
                                    }
                                    if (pworkItemID > 0 && userDefVarFlag && collectFlag != 'X') {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("ParentAttributes"), engineName, pid, pworkItemID, generator, prevActName, false, debug, false, sessionId, timeElapsedInfoMap, true);
                                    }
                                }
                                if (targetActivityType == 18) {
                                    spawnProcess(engineName, con, participant, pid, wid, targetActivityID, procId, targetActName, adhoc, parser, procId, prevActivityId, adhoctable, prevActName, currentDate, childProcessInstanceID, childProcessDefID, childActivityID, sessionId, userId, debug);
                                } else {
                                    if (!cliIntrfc.equals("") && srvrIntrc.startsWith("Y")) {
                                        count = createWorkitem(parser, engineName, con, wid, pid, targetActivityID,
                                                procId, prevActivityId, cliIntrfc, targetActName, targetActivityType, targetActName, adhoc, adhoctable, streamId, currentDate, debug, sessionId, userId);
                                    } else {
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
                                        outputXmlBuf.append("<ExceptionDefIndex>" + parser.getValueOf("id", iExceptionBegin, end) + "</ExceptionDefIndex>");
                                        outputXmlBuf.append("<ExceptionDefName>" + parser.getValueOf("ExceptionName", iExceptionBegin, end) + "</ExceptionDefName>");
                                        outputXmlBuf.append("<ExceptionActivityId>" + parser.getValueOf("ExceptionActivityId", iExceptionBegin, end) + "</ExceptionActivityId>");
                                        outputXmlBuf.append("<ExceptionActivityName>" + parser.getValueOf("ExceptionActivityName", iExceptionBegin, end) + "</ExceptionActivityName>");
                                        outputXmlBuf.append("<ExceptionComments>" + parser.getValueOf("Comments", iExceptionBegin, end) + "</ExceptionComments>");
                                        outputXmlBuf.append("<Status>" + parser.getValueOf("Attribute", iExceptionBegin, end) + "</Status>");
                                        outputXmlBuf.append("</Exception>");
                                    }
                                    outputXmlBuf.append("</Exceptions>");
                                    try {
                                        excepParser.setInputXML(outputXmlBuf.toString());
                                        String str = WFFindClass.getReference().execute("WFSetExternalData",
                                                engineName,
                                                con, excepParser, excepGen);
                                        excepParser.setInputXML(str);
                                        excepParser.getIntOf("SubCode", 400, true);
                                    } catch (Exception e) {
                                        WFSUtil.printErr(engineName, "", e);
                                    }
                                }

                                if (prevActType != 7 && prevActType != 20
                                        && (prevActivityId != targetActivityID || prevActType != 5)) {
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
                                    if (userDefVarFlag && pworkItemID > 0 && collectFlag != 'X') {
                                        WFSUtil.setAttributesExt(con, participant, parser.getValueOf("ParentAttributes"), engineName, pid, pworkItemID, generator, targetActName, false, debugFlag, false, 0, timeElapsedInfoMap, true);
                                    }
                                }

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
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                    con.setAutoCommit(true);
                                }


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
                                        if (rs.next())
                                            procInstState = rs.getInt(1);
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                    }
                                }

                                String escData = parser.getValueOf("EscalationData", "", true);
                                if (!escData.equals("")) {
                                    NGXmlList escList = parser.createList("EscalationData", "Escalate");
                                    escList.reInitialize();
                                    while (escList.hasMoreElements()) {
                                        escData = escList.getVal("Escalate");
                                        parser.setInputXML(escData);

                                        String escalationId = "";

                                        String sEscMode = parser.getValueOf("EscalationMode", "", false);
                                        String sEscConcernedAuthInfo = parser.getValueOf("ConcernedAuthInfo", "", false);
                                        String sEscComments = parser.getValueOf("Comments", "", false);
                                        String sEscMessage = parser.getValueOf("Message", "", false);
                                        String sEscSchDate = parser.getValueOf("ScheduleTime", "", false);
                                        String sEscFrom = parser.getValueOf("From", "", false);
                                        String sEscCC = parser.getValueOf("cc", "", true);
                                        String sEscBCC = parser.getValueOf("bcc", "", true);

                                        if (!sEscMessage.toUpperCase().contains("</HTML>")) {
                                            sEscMessage = "<html><body>" + sEscMessage.replaceAll("\n", "<br>") + "</body></html>";
                                        }
                                        if (dbType == 1 || dbType == 4
                                                || dbType == 3) {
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
                                if (adhoc) {
                                    WFSUtil.deleteEscalation(engineName, con, pid, wid, procId, prevActivityId);

                                    WFSUtil.generateLog(engineName, con, 45, pid, wid, procId, prevActivityId, prevActName, Integer.parseInt(queueId.toString()), participant.getid(), username, 0, targetActName, currentDate, null, null, null);
                                    if (!strComments.equals("")) {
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
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException e) {
            if ((e.getErrorCode() == 8152) || (e.getErrorCode() == 12899)) {
                /*
                 * On these database errors the workitem is marked as suspended with the cause
                 * and the details of the routing, so that it can be taken up again later.
                 */
                try {
                    //roll back anything left open
                    if (!con.getAutoCommit()) {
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
                        suspensionCause = e.getMessage();
                    }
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
                mainCode = 400;
                subCode = e.getErrorCode();
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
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

            if (mainCode != 0) {
                String strReturn = WFSUtil.generalError(opName, engineName, generator, mainCode, subCode, errType, subject, descr);
                return strReturn;
            }
        }
        return outputXML.toString();
    }
}
