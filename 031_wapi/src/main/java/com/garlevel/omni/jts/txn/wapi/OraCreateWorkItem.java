/*
 * Moves a workitem out of its in-process table into the table that matches the type of its next
 * activity, serving the WMCreateWorkItem request of a workflow server. execute dispatches on the
 * Option tag. WMCreateWorkitem checks the session and then does one of four things: removes the
 * workitem, suspends it, parks it in the pending list, or routes it. Routing goes through one of
 * two createWorkitem overloads or spawnProcess, and the full createWorkitem in turn uses
 * distributeWorkitem, upDateWI and collect. Nearly every move is an INSERT ... SELECT into the
 * target table followed by a DELETE of the source row, and the two row counts are compared.
 * Helpers throw JTSException, which WMCreateWorkitem turns into a rollback and a WFSException.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Request handler with no fields, so all state lives in locals and in the database, and each call
 * works only on the Connection it is given.
 */
public class OraCreateWorkItem extends NGOServerInterface {
    /**
     * Handles only the WMCreateWorkItem option. Any other value gets error 105 written into the
     * returned XML rather than thrown, so callers must inspect the output to see the error.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        String option = parser.getValueOf("Option", "", false);
        String outputXml = null;

        if (option.equals("WMCreateWorkItem"))
            outputXml = WMCreateWorkitem(con, parser, gen);
        else
            outputXml = gen.writeError("CreateWorkItem", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
        return outputXml;
    }

    /**
     * Returns the WMCreateWorkItem response XML or throws WFSException. mainCode starts at 0, and
     * any non-zero value set along the way makes the finally block throw. That value can come from
     * a failed session check, a missing workitem or a caught exception. The response text is built
     * only while mainCode is still 0, so the final toString runs only on success.
     */
    public String WMCreateWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        // Stays 0 unless the target activity type is 2 or 3. It is reported as
        // ProcessInstanceState and decides whether the parent-process lookup runs.
        int procInstState = 0;

        // Holds the <Root> fragment that names the parent workitem of a finished child process,
        // and stays empty in every other case.
        String exitStr = "";
        try {
            boolean adhoc = false;
            int sessionID = parser.getIntOf("SessionId", 0, false);
            int workItemID = parser.getIntOf("WorkItemID", 0, false);
            String pinstId = parser.getValueOf("ProcessInstanceID", "", false);
            int targetActivityID = parser.getIntOf("ActivityID", 0, false);
            // StreamID selects the queue stream that createWorkitem uses when it looks up the
            // queue of the target activity.
            int streamId = parser.getIntOf("StreamID", 0, true);
            parser.getCharOf("Expired", '\000', true);
            String engine = parser.getValueOf("EngineName");
            // dbType is resolved per engine and passed to every WFSUtil SQL helper, so literals,
            // dates, locks and bind values follow the dialect of that engine's database.
            int dbType = ServerProperty.getReference().getDBType(engine);
            char suspensionFlag = parser.getCharOf("SuspensionFlag", 'N', true);
            // Stays -1 unless a createWorkitem overload returns a value; it is sent back as
            // TotalWorkitemCount. Removal, suspension, parking and spawning leave it at -1.
            int count = -1;
            // Reused twice: first as scratch for the AssignmentType column, then as extra response
            // XML, which is a <Comment> when parked or a <Node> after a child process is spawned.
            String retStr = "";
            int previousActivityId = parser.getIntOf("PrevActivityId", 0, true);
            int procDefID = parser.getIntOf("ProcessDefId", 0, true);
            int prevActivityType = parser.getIntOf("PrevActivityType", 0, true);
            char collectFlag = parser.getCharOf("CollectFlag", 'N', true);
            // DeleteOnCollectFlag defaults to Y; only an explicit other character turns it off. It
            // decides whether collect deletes or merely flags siblings still sitting in
            // WorklistTable.
            boolean deleteOnCollectFlag = (parser.getCharOf("DeleteOnCollectFlag", 'Y', true) == 'Y');
            // A null participant means the session is not valid. mainCode 11 is then set and no
            // database statement of this request runs.
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant == null) {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            } else {

                // Three mutually exclusive paths follow: CollectFlag Y discards the workitem,
                // SuspensionFlag Y suspends it, and otherwise it is routed. CollectFlag is tested
                // first, so a request carrying both flags only removes the workitem.
                if (collectFlag == 'Y') {
                    removeWorkitemFromSystem(con, pinstId, workItemID, dbType);
                } else {

                    if (suspensionFlag == 'Y') {
                        suspendWorkItem(engine, con, participant, parser, pinstId, workItemID);

                    } else {
                        String username = participant.getname();
                        int prevActivityId = 0;
                        String assgnToUser = "";
                        int pworkItemID = 0;

                        // Participant type U marks the ad hoc path. The workitem is then read from
                        // Worklisttable or WorkinProcesstable, the source table name comes from
                        // that query, most inserts write AssignmentType D, and an AssignedUser
                        // attribute is ignored.
                        adhoc = (participant.gettype() == 'U');
                        // Attributes are walked in document order: each Attribute search starts
                        // where the previous element ended, so the loop steps through the siblings
                        // one by one inside the Attributes block.
                        int start = parser.getStartIndex("Attributes", 0, 0);
                        int deadend = parser.getEndIndex("Attributes", start, 0);
                        int noOfAtt = parser.getNoOfFields("Attribute", start, deadend);
                        HashMap attributes = new HashMap();
                        int end = start;
                        int i = 0;
                        String tempStr = "";
                        for (; i < noOfAtt; i++) {
                            start = parser.getStartIndex("Attribute", end, 0);
                            end = parser.getEndIndex("Attribute", start, 0);
                            tempStr = parser.getValueOf("Name", start, end).trim();
                            // Keys are upper-cased, so later lookups and the merge into opattr
                            // ignore case. Two names differing only in case keep the later one. A
                            // non-numeric Type makes parseInt throw NumberFormatException, which
                            // is reported as mainCode 400, subCode 802.
                            attributes.put(tempStr.toUpperCase(),
                                    new WMAttribute(tempStr, parser.getValueOf("Value", start, end),
                                            Integer.parseInt(parser.getValueOf("Type", start, end))));
                            // Only a non-ad hoc participant can direct the workitem to a named
                            // user. The value is matched against WFUserView later in
                            // createWorkitem, and an unknown name leaves the workitem on its
                            // queue.
                            if (!adhoc && tempStr.equalsIgnoreCase("AssignedUser"))
                                assgnToUser = parser.getValueOf("Value", start, end);
                        }

                        // Parking applies when no target activity is given, except when the
                        // previous activity type is 5. With type 5, the same-activity case is
                        // handled as distribution inside createWorkitem.
                        if (targetActivityID == 0 && prevActivityType != 5) {
                            // No target activity: park the workitem in the pending list under the default stream's queue
                            String defaultQueueName = "";
                            String defaultQueueType = "";
                            int defaultQueueId = 0;
                            String defaultFilterValue = "";
                            int defaultStreamId = 0;
                            // Finds the queue linked to the stream named DEFAULT of the previous
                            // activity. If no row matches, the defaults stay empty or zero, and
                            // the workitem is parked with stream 0 and queue 0.
                            pstmt = con.prepareStatement((new StringBuffer())
                                    .append(" SELECT a.QueueName as queueName, a.QueueType as queueType, a.QueueId as queueId, a.FILTERVALUE as filterValue, b.StreamId as streamId FROM QUEUEDEFTABLE a , QUEUESTREAMTABLE b WHERE a.QueueID =  b.QueueID  AND b.streamId = (SELECT streamId FROM STREAMDEFTABLE WHERE processDefId = ?  AND ActivityId = ? AND ")
                                    .append(WFSUtil.TO_STRING("StreamName", false, dbType)).append(" = ").append(WFSUtil.TO_STRING("DEFAULT", true, dbType)).append(" ) AND b.ProcessDefID = ? ")
                                    .append(" AND b.ActivityID = ? ").toString());
                            // previousActivityId from the request fills both activity parameters,
                            // so the DEFAULT stream and its queue link must both belong to the
                            // previous activity of the same process definition.
                            pstmt.setInt(1, procDefID);
                            pstmt.setInt(2, previousActivityId);
                            pstmt.setInt(3, procDefID);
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
                            // Auto-commit is switched off so that the insert and the delete below
                            // commit together or roll back together.
                            con.setAutoCommit(false);
                            // Copies the row into PendingWorklisttable as state 6 COMPLETED, with
                            // the default stream, queue, filter value and LockStatus N. Every
                            // other column is carried over from WorkwithPStable. Null queue fields
                            // become empty literals, so the SQL text never contains the word null
                            // for them.
                            pstmt = con.prepareStatement(
                                    (new StringBuffer())
                                            .append("INSERT INTO PendingWorklisttable (ProcessInstanceId,WorkItemId, ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName, ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel, ValidTill,Q_StreamId,Q_QueueId,Q_UserId,AssignedUser,FilterValue,CreatedDateTime, WorkItemState,Statename,ExpectedWorkitemDelay,PreviousStage,LockStatus, Queuename,Queuetype,NotifyStatus) Select ProcessInstanceId,WorkItemId, ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName, ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,ValidTill,").append(defaultStreamId).append(",").append(defaultQueueId).append(",Q_UserId,AssignedUser, ")
                                            .append(WFSUtil.TO_STRING((defaultFilterValue == null) ? "" : defaultFilterValue, true, dbType)).append(",CreatedDateTime,").append("6 , ")
                                            .append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ExpectedWorkitemDelay, PreviousStage, ").append(WFSUtil.TO_STRING("N", true, dbType)).append(" , ").append(WFSUtil.TO_STRING((defaultQueueName == null) ? "" : defaultQueueName, true, dbType)).append(" , ").append(WFSUtil.TO_STRING((defaultQueueType == null) ? "" : defaultQueueType, true, dbType)).append(" , NotifyStatus from WorkwithPStable")
                                            .append(" where ProcessInstanceID = ? and WorkItemID = ? ").toString());
                            WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                            pstmt.setInt(2, workItemID);
                            int res = pstmt.executeUpdate();
                            pstmt.close();
                            // res is the number of rows copied. Zero means the workitem was not in
                            // WorkwithPStable, so nothing is deleted and the empty transaction is
                            // rolled back.
                            if (res > 0) {
                                pstmt = con.prepareStatement("Delete from  WorkwithPStable where ProcessInstanceID = ? and WorkItemID = ? ");
                                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                pstmt.setInt(2, workItemID);
                                int f = pstmt.executeUpdate();
                                pstmt.close();
                                // The delete must remove exactly as many rows as were copied. One
                                // copied and one deleted commits. One copied and zero deleted
                                // rolls back both statements, so the workitem never ends up in
                                // both tables or in neither.
                                if (f == res) {
                                    if (!con.getAutoCommit()) {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                } else if (!con.getAutoCommit()) {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                }

                            } else if (!con.getAutoCommit()) {
                                con.rollback();
                                con.setAutoCommit(true);
                            }
                            // The comment is the only extra output of the parking path; count
                            // stays -1 and exitStr stays empty.
                            retStr = "<Comment>Invalid target activityId = 0</Comment>";
                        } else {
                            // Ad hoc participants may hold the workitem in Worklisttable or
                            // WorkinProcesstable, so both are queried with UNION. Column 7 is the
                            // literal name of the table that matched, and it becomes adhoctable,
                            // the source table for the moves that honour the ad hoc flag.
                            if (participant.gettype() == 'U') {
                                pstmt = con.prepareStatement(new StringBuffer()
                                        .append(" Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName, ").append(WFSUtil.TO_STRING("Worklisttable", true, dbType))
                                        .append(" ,Q_QueueId, ExpectedWorkitemDelay, EntryDatetime,").append(WFSUtil.getDate(dbType)).append(",").append("LockedTime, processedBy, CreatedDateTime from Worklisttable ")
                                        .append(" where ProcessInstanceID = ? and WorkItemId = ? ")
                                        .append(" UNION Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName, ").append(WFSUtil.TO_STRING("WorkinProcesstable", true, dbType))
                                        .append(" ,Q_QueueId, ExpectedWorkitemDelay, EntryDatetime, ").append(WFSUtil.getDate(dbType)).append(",").append("LockedTime, processedBy, CreatedDateTime from WorkinProcesstable ")
                                        .append(" where ProcessInstanceID = ? and WorkItemId = ? ").toString());
                                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                pstmt.setInt(2, workItemID);
                                WFSUtil.DB_SetString(3, pinstId, pstmt, dbType);
                                pstmt.setInt(4, workItemID);
                            } else {
                                // Other participants read the row from WorkwithPStable, and column
                                // 7 is then the literal WorkwithPStable.
                                pstmt = con.prepareStatement(new StringBuffer()
                                        .append(" Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName, ").append(WFSUtil.TO_STRING("WorkwithPStable", true, dbType))
                                        .append(" ,Q_QueueId, ExpectedWorkitemDelay, EntryDatetime,").append(WFSUtil.getDate(dbType)).append(",")
                                        .append("LockedTime, processedBy, CreatedDateTime from WorkwithPStable ")
                                        .append(" where ProcessInstanceID = ? and WorkItemId = ? ").toString());
                                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                pstmt.setInt(2, workItemID);
                            }
                            pstmt.execute();
                            rs = pstmt.getResultSet();
                            // No row means the workitem is not where this participant should find
                            // it. The else branch sets mainCode 6 and changes nothing.
                            if (rs.next()) {
                                // procDefID from the row replaces the ProcessDefId sent in the
                                // request for all of the routing that follows.
                                procDefID = rs.getInt(1);
                                prevActivityId = rs.getInt(2);
                                retStr = rs.getString(3);
                                char rState = rs.wasNull() ? 'Y' : retStr.charAt(0);
                                // retStr is cleared so the AssignmentType value read into it does
                                // not leak into the response.
                                retStr = "";
                                pworkItemID = rs.getInt(4);
                                String date = rs.getString(5);
                                // A null CreatedDatetime becomes an empty string; otherwise the
                                // value is wrapped by WFSUtil.TO_DATE into a SQL date expression
                                // for the dialect.
                                date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true, dbType);
                                String prevActName = rs.getString(6);
                                String adhoctable = rs.getString(7);
                                rs.getInt(8);
                                String expectedWkDelay = rs.getString(9);
                                String entryDateTime = rs.getString(10);
                                // currentDate is the database server's clock, read in the same
                                // query through WFSUtil.getDate, and it is handed to the logging
                                // calls of the routing.
                                String currentDate = rs.getString(11);
                                String lockedTime = rs.getString(12);
                                String processedBy = rs.getString(13);
                                String createdDateTime = rs.getString(14);
                                rs.close();
                                pstmt.close();

                                int parentAtt = 0;
                                HashMap pattributes = new HashMap();
                                // Parent attributes are read only when the workitem has a parent,
                                // and they are written to that parent workitem, not to this one.
                                if (pworkItemID > 0) {
                                    start = parser.getStartIndex("ParentAttributes", 0, 0);
                                    deadend = parser.getEndIndex("ParentAttributes", start, 0);
                                    parentAtt = parser.getNoOfFields("Attribute", start, deadend);
                                    end = start;
                                    i = 0;
                                    tempStr = "";
                                    for (; i < parentAtt; i++) {
                                        start = parser.getStartIndex("Attribute", end, 0);
                                        end = parser.getEndIndex("Attribute", start, 0);
                                        tempStr = parser.getValueOf("Name", start, end).trim();
                                        pattributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", start, end), Integer.parseInt(parser.getValueOf("Type", start, end))));

                                    }

                                }

                                // The target activity's type and name come from the request, not
                                // the database. When ActivityType is absent it is 0, which falls
                                // to the default branch of createWorkitem.
                                int targetActivityType = parser.getIntOf("ActivityType", 0, true);
                                String targetActName = parser.getValueOf("ActivityName", "", true);

                                String cliIntrfc = parser.getValueOf("ClientInterface", "", true);
                                String srvrIntrc = parser.getValueOf("ServerInterface", "", true);
                                String appExecFlag = parser.getValueOf("AppExecutionFlag", null, true);
                                appExecFlag = (appExecFlag == null) ? "W" : appExecFlag.trim();
                                // From here on every change waits for the single commit after
                                // routing, including the exception records and attribute updates.
                                // An exception before that commit leaves auto-commit off, and the
                                // finally block then rolls everything back.
                                con.setAutoCommit(false);

                                // Each raised exception is recorded through a WFSetExternalData call
                                int iCount;
                                int iExceptionBegin;
                                int iExceptionEnd;
                                int iExcepCount;
                                iCount = 0;
                                iExceptionBegin = parser.getStartIndex("Exceptions", 0, 2147483647);
                                iExceptionEnd = parser.getEndIndex("Exceptions", 0, 2147483647);
                                iExcepCount = parser.getNoOfFields("Exception", iExceptionBegin, iExceptionEnd);
                                end = 0;
                                XMLParser excepParser = new XMLParser();
                                XMLGenerator excepGen = new XMLGenerator();
                                // Each Exception element becomes its own WFSetExternalData request
                                // tagged with the engine, process definition, previous activity,
                                // instance and workitem. Status is copied from the element's
                                // Attribute value and ExceptionDefIndex from its id.
                                for (; iCount < iExcepCount; iCount++) {
                                    iExceptionBegin = parser.getStartIndex("Exception", end, 0);
                                    end = parser.getEndIndex("Exception", iExceptionBegin, 0);
                                    StringBuffer outputXmlBuf = new StringBuffer(128);
                                    outputXmlBuf.append("<Option>WFSetExternalData</Option>");
                                    outputXmlBuf.append((new StringBuffer()).append("<EngineName>").append(engine).append("</EngineName>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<ProcessDefinitionID>").append(procDefID).append("</ProcessDefinitionID>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<ActivityID>").append(prevActivityId).append("</ActivityID>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<ProcessInstanceID>").append(pinstId).append("</ProcessInstanceID>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<WorkItemID>").append(workItemID).append("</WorkItemID>").toString());
                                    outputXmlBuf.append("<Exceptions>");
                                    outputXmlBuf.append("<Exception>");
                                    outputXmlBuf.append((new StringBuffer()).append("<ExceptionDefIndex>").append(parser.getValueOf("id", iExceptionBegin, end)).append("</ExceptionDefIndex>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<ExceptionDefName>").append(parser.getValueOf("ExceptionName", iExceptionBegin, end)).append("</ExceptionDefName>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<ExceptionComments>").append(parser.getValueOf("Comments", iExceptionBegin, end)).append("</ExceptionComments>").toString());
                                    outputXmlBuf.append((new StringBuffer()).append("<Status>").append(parser.getValueOf("Attribute", iExceptionBegin, end)).append("</Status>").toString());
                                    outputXmlBuf.append("</Exception>");
                                    outputXmlBuf.append("</Exceptions>");
                                    // A failure in one exception record is printed and skipped, so
                                    // it never aborts the routing or triggers the rollback.
                                    try {
                                        excepParser.setInputXML(outputXmlBuf.toString());
                                        // WFFindClass dispatches WFSetExternalData as a direct
                                        // call on the same connection. The shared parser and
                                        // generator are reused for every exception because
                                        // setInputXML replaces the input on each pass.
                                        String strOUT = WFFindClass.getReference().execute("WFSetExternalData", engine, con, excepParser, excepGen);
                                        excepParser.setInputXML(strOUT);
                                        excepParser.getIntOf("SubCode", 400, true);
                                    } catch (Exception e) {
                                        WFSUtil.printErr("", e);
                                    }
                                }

                                // fetchAttributes loads the stored attributes of the workitem. The
                                // last argument is true only for participant type P.
                                HashMap opattr = (HashMap) WFSUtil.fetchAttributes(con, pinstId, workItemID, "", engine, dbType, gen, "", true, (participant.gettype() == 'P'));

                                // Starts as 0 and is parsed as the queue id for the ad hoc log at
                                // the end, so it must hold only digits.
                                StringBuffer queueId = new StringBuffer("0");

                                Iterator iter = null;
                                iter = attributes.values().iterator();
                                WMAttribute iattr;
                                // The loop header puts each request attribute into opattr after
                                // the body has read it, so request values replace stored values
                                // with the same upper-cased name. Stored AMOUNT=10 plus request
                                // Amount=20 leaves AMOUNT=20, and that merged map goes to
                                // createWorkitem or spawnProcess.
                                for (; iter.hasNext(); opattr.put(iattr.name.toUpperCase(), iattr)) {
                                    iattr = (WMAttribute) iter.next();
                                }

                                // Attributes are written either before routing or after it, never
                                // both, because this condition and the one after routing are exact
                                // complements. For previous activity types 7 and 20, and for
                                // distribution, they are written now and tagged with the previous
                                // activity name.
                                if (prevActivityType == 7 || prevActivityType == 20 || (prevActivityId == targetActivityID && prevActivityType == 5)) {
                                    if (noOfAtt > 0)
                                        WFSUtil.setAttributes(con, participant, attributes, engine, pinstId, workItemID, gen, prevActName);
                                    if (parentAtt > 0 && pworkItemID > 0) {
                                        WFSUtil.setAttributes(con, participant, pattributes, engine, pinstId, pworkItemID, gen, null);
                                    }
                                }

                                // Type 18 starts a child process. The child instance id returned
                                // by spawnProcess is wrapped in a <Node> whose WorkItem is the
                                // literal 1 and whose WorkStep is the target activity.
                                if (targetActivityType == 18) {
                                    retStr = spawnProcess(engine, con, pinstId, workItemID, targetActivityID, procDefID, targetActName, adhoc, parser, opattr, procDefID, prevActivityId, adhoctable, queueId, currentDate);
                                    retStr = (new StringBuffer()).append("<Node><ProcInstance>").append(retStr).append("</ProcInstance><WorkItem>1</WorkItem><WorkStep>").append(targetActivityID).append("</WorkStep><ProcDefId>").append(procDefID).append("</ProcDefId></Node>").toString();
                                } else if (!cliIntrfc.equals("") && srvrIntrc.startsWith("Y")) {
                                    count = createWorkitem(parser, engine, con, workItemID, pinstId, targetActivityID, procDefID, prevActivityId, cliIntrfc, targetActName, targetActivityType, targetActName, adhoc, opattr, adhoctable, streamId, currentDate);
                                } else {

                                    // All other cases use the full overload. Participant type P is
                                    // logged as System, and every other participant under its own
                                    // name.
                                    count = createWorkitem(engine, con, parser, workItemID, pinstId, targetActivityID, procDefID, prevActivityId, prevActName, prevActivityType, date, targetActivityType, adhoc, assgnToUser, streamId, false, opattr, pworkItemID, targetActName, adhoctable, expectedWkDelay, entryDateTime, currentDate, lockedTime, processedBy, createdDateTime, queueId, (participant.gettype() == 'P') ? "System" : participant.getname(), participant.getid(), deleteOnCollectFlag);
                                }

                                // Covers every routing case not handled before routing. Here
                                // attributes are written after the move and carry the target
                                // activity name.
                                if (prevActivityType != 7 && prevActivityType != 20 && (prevActivityId != targetActivityID || prevActivityType != 5)) {
                                    if (noOfAtt > 0)
                                        WFSUtil.setAttributes(con, participant, attributes, engine, pinstId, workItemID, gen, targetActName);
                                    if (parentAtt > 0 && pworkItemID > 0) {
                                        WFSUtil.setAttributes(con, participant, pattributes, engine, pinstId, pworkItemID, gen, null);
                                    }
                                }

                                // This is the single commit point of the routing path. Auto-commit
                                // is restored before the read-only lookups that follow, so if
                                // those lookups fail the finally block has nothing left to roll
                                // back.
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                    con.setAutoCommit(true);
                                }
                                // The instance state is looked up only for target types 2 and 3,
                                // the branches of createWorkitem that can set
                                // ProcessInstanceState, to 6 and 5 respectively.
                                if (targetActivityType == 2 || targetActivityType == 3) {
                                    pstmt = con.prepareStatement("Select ProcessInstanceState from QueueHistoryTable where ProcessInstanceID = ? and WorkItemID = ?");

                                    WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                    pstmt.setInt(2, workItemID);
                                    pstmt.execute();
                                    rs = pstmt.getResultSet();
                                    // QueueHistoryTable is checked first. ProcessInstanceTable is
                                    // consulted only when the history table has no row for this
                                    // workitem.
                                    if (rs.next()) {
                                        procInstState = rs.getInt(1);
                                        rs.close();
                                        pstmt.close();
                                    } else {
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                        pstmt = con.prepareStatement("Select ProcessInstanceState from ProcessInstanceTable where ProcessInstanceID = ? ");

                                        WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();
                                        if (rs.next())
                                            procInstState = rs.getInt(1);
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                    }
                                }

                                // State 5 or 6, the values createWorkitem writes for types 3 and
                                // 2, triggers the search for a parent process that spawned this
                                // instance.
                                if (procInstState == 6 || procInstState == 5) {
                                    // Finished instance: report the parent workitem that spawned it, if any
                                    String root = "";
                                    // spawnProcess records the child instance on the parent's
                                    // QueueDataTable row, with ChildWorkItemID 1. Matching on both
                                    // columns therefore finds the parent workitem.
                                    pstmt = con.prepareStatement("Select ProcessInstanceId,Workitemid from QueueDataTable where ChildProcessInstanceID = ? and ChildWorkItemID = ?");
                                    WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                                    pstmt.setInt(2, workItemID);
                                    pstmt.execute();
                                    rs = pstmt.getResultSet();
                                    // Only the first parent match is used. With no match, root
                                    // stays empty and no <Root> fragment is returned.
                                    if (rs.next()) {
                                        String parentpid = rs.getString(1);
                                        int parentwid = rs.getInt(2);
                                        root = (new StringBuffer()).append("<Root><ProcInstance>").append(parentpid).append("</ProcInstance>").toString();
                                        root = (new StringBuffer()).append(root).append("<WorkItem>").append(parentwid).append("</WorkItem>").toString();
                                        rs.close();
                                        pstmt.close();
                                        // After spawnProcess the parent waits in
                                        // PendingWorklistTable, so that row supplies the
                                        // definition and activity for the <Root> fragment.
                                        pstmt = con.prepareStatement("Select ProcessDefId,Activityid from PendingWorklistTable where ProcessInstanceID = ? and WorkItemID = ?");
                                        WFSUtil.DB_SetString(1, parentpid, pstmt, dbType);
                                        pstmt.setInt(2, parentwid);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();
                                        if (rs.next()) {
                                            root = (new StringBuffer()).append(root).append("<ProcDefId>").append(rs.getInt(1)).append("</ProcDefId>").toString();
                                            root = (new StringBuffer()).append(root).append("<WorkStep>").append(rs.getInt(2)).append("</WorkStep></Root>").toString();
                                        }
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                    } else {
                                        if (rs != null)
                                            rs.close();
                                        pstmt.close();
                                    }
                                    exitStr = root;
                                } else {
                                    exitStr = "";
                                }
                                // EscalationData is wrapped as-is in an EscalationData element and
                                // logged with code 72 against the target activity.
                                String escData = parser.getValueOf("EscalationData", "", true);
                                if (!escData.equals("")) {
                                    escData = (new StringBuffer()).append("<EscalationData>").append(escData).append("</EscalationData>").toString();
                                    WFSUtil.generateLog(engine, con, 72, pinstId, workItemID, procDefID, targetActivityID, targetActName, 0, participant.getid(), username, 0, escData, null, null, null, null);
                                }
                                // Ad hoc routing adds a log with code 45 and a numeric queue id
                                // parsed from the buffer. spawnProcess appends to the initial 0,
                                // so queue 12 yields the text 012, which parses as 12.
                                if (adhoc)
                                    WFSUtil.generateLog(engine, con, 45, pinstId, workItemID, procDefID, prevActivityId, prevActName, Integer.parseInt(queueId.toString()), participant.getid(), username, 0, targetActName, currentDate, null, null, null);
                            } else {
                                // Missing workitem: mainCode 6 is reported. No row has been
                                // changed, because auto-commit has not yet been switched off on
                                // this path.
                                if (rs != null)
                                    rs.close();
                                pstmt.close();
                                mainCode = 6;
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            }
                        }
                    }
                }
            }
            // Assembled only on success: MainCode 0, the workitem count, the instance state, then
            // the optional <Comment> or <Node> fragment and the <Root> fragment, in that order.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMCreateWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append((new StringBuffer()).append("<TotalWorkitemCount>").append(count).append("</TotalWorkitemCount>").toString());
                outputXML.append((new StringBuffer()).append("<ProcessInstanceState>").append(procInstState).append("</ProcessInstanceState>").toString());
                outputXML.append(retStr);
                outputXML.append(exitStr);
                outputXML.append(gen.closeOutputFile("WMCreateWorkItem"));
            }
        } catch (SQLException e) {
            // SQL failures map to mainCode 15, subCode 801 and errType FATAL. How the description
            // is built depends on whether the driver supplied a vendor error code.
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            // Non-numeric values in the request, such as an attribute Type or a distribute
            // activity id read at this level, map to mainCode 400, subCode 802.
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a required request element that is missing,
            // maps to mainCode 400, subCode 803.
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            // Helper failures keep their own code as subCode. Examples are 6 when an insert count
            // and a delete count differ, 801 for a SQL error in most helpers, and 803 for other
            // errors.
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            // Any other exception maps to mainCode 400, subCode 804.
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            // Errors such as OutOfMemoryError are caught too and share subCode 804, so the finally
            // block still rolls back and reports a WFSException.
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception exception) {
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception exception) {
            }
            // Rolls back whatever is uncommitted. On success auto-commit is already true, so this
            // acts only after a failure between switching auto-commit off and the commit.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (SQLException ex) {
            }
            // Thrown from finally so the result set, statement and transaction cleanup above
            // always runs first.
            if (mainCode != 0)
                throw new WFSException(mainCode, subCode, errType, subject, descr);
        }
        return outputXML.toString();
    }

    /**
     * Moves the workitem to the table for its target activity type and logs the move. Rows are
     * copied with INSERT ... SELECT from the source row, which is adhoctable for ad hoc routes and
     * WorkwithPStable otherwise. A DELETE follows whose count must equal the insert count, or
     * error 6 is raised. The returned count is its initial -1. Failures are kept in error and
     * thrown as JTSException from finally.
     */
    private static int createWorkitem(String engine, Connection con, XMLParser parser, int wrkItemID, String procInstID, int targetActivity, int procDefId, int prevActivity, String prevActName, int prevActivityType, String createddate, int targetActivityType, boolean adhoc, String assgnToUser, int finStreamId, boolean returnCount, HashMap opattr, int parenbtWIId, String targetActName, String adhoctable, String expectedWkDelay, String entryDateTime, String currentDate,
            String lockedTime, String processedBy, String createdDateTime, StringBuffer queueid, String participantName, int participantId, boolean deleteOnCollectFlag) throws JTSException {
        int error = 0;
        int count = -1;
        String errorMsg = "";
        Statement stmt = null;
        PreparedStatement pstmt = null;
        try {
            // Routing back to the same activity with a previous activity type of 5 means the
            // workitem is split across several activities rather than moved.
            if (prevActivity == targetActivity && prevActivityType == 5) {

                distributeWorkitem(engine, con, parser, wrkItemID, procInstID, prevActivity, prevActName, procDefId, opattr);
            } else {
                int dbType = ServerProperty.getReference().getDBType(engine);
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
                stmt = con.createStatement();

                // Only queue-bound activity types need a target queue and possibly an assigned user
                if (targetActivityType != 7 && targetActivityType != 2 && targetActivityType != 4 && targetActivityType != 3 && targetActivityType != 6 && targetActivityType != 5 && targetActivityType != 20) {
                    // Queue lookup runs only for activity types outside 7, 2, 4, 3, 6, 5 and 20,
                    // such as type 1 or any unlisted type. Skipped types keep qId 0 and queueName
                    // empty. The query matches the queue of the target activity on stream
                    // finStreamId.
                    String queryStr = (new StringBuffer()).append(" Select a.QueueName, a.QueueType, a.QueueId, a.FILTERVALUE from QueueDefTable a , QueueStreamTable where StreamID = ").append(finStreamId).append(" and QueueStreamTable.QueueID =  a.QueueID and ProcessDefID = ").append(procDefId).append(" and ActivityID = ").append(targetActivity).toString();
                    rs = stmt.executeQuery(queryStr);
                    if (rs.next()) {
                        queueName = rs.getString(1);
                        queueType = rs.getString(2);
                        qId = rs.getInt(3);
                        filterValue = rs.getString(4);
                        // A null FILTERVALUE and an empty one both become the string null, which
                        // later means no FilterValue column is written.
                        filterValue = rs.wasNull() ? "null" : filterValue;
                        filterValue = filterValue.equals("") ? "null" : filterValue;
                        boolean assgnTo = !assgnToUser.equals("");
                        rs.close();
                        // A filter value names a QueueDataTable column, and its value on this
                        // workitem's row replaces the name. FILTERVALUE VAR_INT1 with VAR_INT1 =
                        // 42 stores 42 as FilterValue.
                        if (!filterValue.equals("null")) {
                            rs = stmt.executeQuery((new StringBuffer()).append("Select ").append(filterValue).append(" from QueueDataTable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                            if (rs.next()) {
                                filterValue = rs.getString(1);
                                filterValue = rs.wasNull() ? "null" : filterValue;
                            }
                            if (rs != null)
                                rs.close();
                        }

                        // An explicit AssignedUser takes precedence over the queue type. If no
                        // name matches in WFUserView, userName stays the string null and the
                        // workitem stays on the queue.
                        if (assgnTo) {
                            rs = stmt.executeQuery((new StringBuffer()).append(" SELECT UserName , UserIndex FROM WFUserView WHERE ").append(WFSUtil.TO_STRING("UserName", false, dbType)).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(assgnToUser, true, dbType), false, dbType)).toString());
                            if (rs.next()) {
                                userName = rs.getString(1);
                                actUserName = userName;
                                userName = rs.wasNull() ? "null" : userName.trim();
                                finUserId = rs.getInt(2);
                            }

                            if (rs != null)
                                rs.close();
                        } else if (queueType.startsWith("S")) {
                            // Pick the queue member with the fewest fixed assignments
                            String qloadpart = (new StringBuffer()).append(" and AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType)).toString();
                            // A correlated subquery counts each queue member's fixed (F)
                            // assignments in WorklistTable. Ordering ascending plus the dialect's
                            // fetch-first-one prefix and suffix picks a single user. A member
                            // holding 3 such rows loses to one holding 1.
                            rs = stmt.executeQuery((new StringBuffer()).append("Select * from (Select ").append(WFSUtil.getFetchPrefixStr(dbType, 1)).append(" UserName,WFUserView.UserIndex, ").append(" (Select Count(*) from WorklistTable where Q_Userid = UserIndex ").append(qloadpart).append(") as UserLoad from WFUserView , QUserGroupView ").append(" where WFUserView.UserIndex = QUserGroupView.UserId ").append(" and QUserGroupView.QueueId = ").append(qId).append(" ORDER BY UserLoad asc ) q ").append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where ")).toString());

                            if (rs.next()) {
                                userName = rs.getString(1);
                                actUserName = userName;
                                userName = rs.wasNull() ? "null" : userName.trim();
                                finUserId = rs.getInt(2);
                            }

                            if (rs != null)
                                rs.close();
                        }
                        // Once a user is resolved, the workitem becomes personal: the queue name
                        // is the user name plus the suffix from WfsStrings.getMessage(1), the
                        // queue type is U, AssignmentType is F and the queue id is 0.
                        if ((assgnTo || queueType.startsWith("S")) && !userName.equals("null")) {
                            queueName = (new StringBuffer()).append(userName).append(WfsStrings.getMessage(1)).toString();
                            queueType = "U";
                            aType = "F";
                            qId = 0;
                            // NotifyByEmail from the user's preferences fills NotifyStatus. A
                            // missing row or a null value keeps N.
                            rs = stmt.executeQuery((new StringBuffer()).append("Select NotifyByEmail from UserPreferencesTable where UserID = ").append(finUserId).append(" and ObjectType = ").append(WFSUtil.TO_STRING("U", true, dbType)).toString());
                            if (rs.next()) {
                                emailnotify = rs.getString(1);
                                emailnotify = rs.wasNull() ? "N" : emailnotify;
                            }

                            if (rs != null)
                                rs.close();
                            // getDivert may return another user id. The workitem moves to that
                            // user only if the id resolves to a name in WFUserView; otherwise the
                            // original assignee and queue name stay.
                            int tUserId = WFSUtil.getDivert(con, finUserId, dbType);
                            if (tUserId != finUserId) {
                                rs = stmt.executeQuery((new StringBuffer()).append("Select UserName from WFUserView where userindex = ").append(tUserId).toString());
                                if (rs.next()) {
                                    finUserId = tUserId;
                                    userName = rs.getString(1);
                                    actUserName = userName;
                                    userName = rs.wasNull() ? "null" : userName.trim();
                                    queueName = (new StringBuffer()).append(userName).append(WfsStrings.getMessage(1)).toString();
                                }

                                if (rs != null)
                                    rs.close();
                            }
                        }
                    } else if (rs != null)
                        rs.close();
                }

                // The ExpireData block supplies both ValidTill and ExpectedWIDelay for the insert
                // statements below.
                int startIndexExp = parser.getStartIndex("ExpireData", 0, 2147483647);
                int endIndexExp = parser.getEndIndex("ExpireData", 0, 2147483647);
                String neverExpireFlag = parser.getValueOf("NeverExpireFlag", startIndexExp, endIndexExp);
                boolean expiryOp = true;
                try {
                    expiryOp = (Integer.parseInt(parser.getValueOf("ExpiryOperator", startIndexExp, endIndexExp).trim()) != 12);
                } catch (Exception e) {
                    expiryOp = true;
                }
                int expDuration = 0;
                try {
                    expDuration = Integer.parseInt(parser.getValueOf("ExpiryDuration", startIndexExp, endIndexExp));
                } catch (Exception e) {
                    expDuration = 0;
                }
                String activityTurnAroundTime = parser.getValueOf("ExpectedWIDelay", startIndexExp, endIndexExp);
                // A NeverExpireFlag starting with N means no ValidTill is written. Any other
                // value, including an empty one, takes ValidTill from the request.
                if (neverExpireFlag.startsWith("N")) {
                    neverExpireFlag = "";
                } else {
                    neverExpireFlag = parser.getValueOf("ValidTill", startIndexExp, endIndexExp);
                    neverExpireFlag = WFSUtil.TO_DATE(neverExpireFlag, true, dbType);
                    // Optional column names and their values are built in matching pairs, each
                    // ending in a comma and space, so the inserts can splice them in without extra
                    // separators. With a ValidTill, validTillColumn is "ValidTill, " and
                    // neverExpireFlag is the converted date plus ", ".
                    neverExpireFlag = (new StringBuffer()).append(neverExpireFlag).append(", ").toString();
                    validTillColumn = "ValidTill, ";
                }
                if (activityTurnAroundTime.trim().equals("")) {
                    activityTurnAroundTime = "";
                } else {
                    activityTurnAroundTime = WFSUtil.TO_DATE(activityTurnAroundTime, true, dbType);
                    activityTurnAroundTime = (new StringBuffer()).append(activityTurnAroundTime).append(", ").toString();
                    activtyTurnAroundColumn = "ExpectedWorkitemDelay, ";
                }

                // The string null from the queue lookup means no FilterValue column; any other
                // value is appended unquoted as that column's value.
                if (filterValue.equals("null")) {
                    filterValue = "";
                } else {
                    filterValueColumn = "FilterValue, ";
                    filterValue = (new StringBuffer()).append(filterValue).append(", ").toString();
                }
                // Q_UserId and AssignedUser are written only when a user was resolved, and only
                // the type 1 and default branches use them.
                if (finUserId != 0) {
                    assignedUserColumn = "Q_UserId, AssignedUser, ";
                    assignedUserValue = (new StringBuffer()).append(finUserId).append(", ").append(WFSUtil.TO_STRING(userName, true, dbType)).append(", ").toString();
                }

                // Type 7: the workitem goes to WorkDoneTable as state 6 COMPLETED. If the previous
                // activity was also type 7, PreviousStage is copied from the source row; otherwise
                // it is set to the previous activity name.
                if (targetActivityType == 7) {
                    int res;
                    if (prevActivityType == 7) {

                        res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy,ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(filterValueColumn).append(" CreatedDateTime, WorkItemState,").append("Statename, ").append(activtyTurnAroundColumn).append("PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(", ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" , ").append("CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append(" CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(" PreviousStage from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (res > 0) {

                            int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                            if (f != res) {
                                error = 6;
                                errorMsg = WFSErrorMsg.getMessage(error);
                            }
                        } else {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {

                        res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(filterValueColumn).append(" CreatedDateTime, WorkItemState, ").append("Statename, ").append(activtyTurnAroundColumn).append("PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(", ").append(WFSUtil.getDate(dbType)).append(" , ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" , ").append("CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append(" CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                        if (res > 0) {
                            int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                            if (f != res) {
                                error = 6;
                                errorMsg = WFSErrorMsg.getMessage(error);
                            }
                        } else {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    }
                    if (error == 0)
                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, 0, 0, "", targetActivity, targetActName, currentDate, null, null, null);
                } else if (targetActivityType == 2) {
                    // Type 2: non-ad hoc workitems land in PendingWorklisttable and ad hoc ones in
                    // WorkDoneTable, both as state 6 COMPLETED. Only the non-ad hoc route writes
                    // log 4, sets ProcessInstanceState 6 and writes log 20.
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into ").append(adhoc ? "WorkDoneTable" : "PendingWorklisttable").append(" (ProcessInstanceId, ").append("WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(filterValueColumn).append("CreatedDateTime, WorkItemState, ").append("Statename, ").append(activtyTurnAroundColumn).append(" PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(" , ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" , ").append("CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append("CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        if (!adhoc) {
                            WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, 0, 0, "", targetActivity, targetActName, currentDate, null, null, null);

                            stmt.execute((new StringBuffer()).append(" Update ProcessInstanceTable Set ProcessInstanceState = 6 where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                        }
                        // ExpectedProcessDelay of the instance replaces the workitem's expected
                        // delay, and only log 20 uses it.
                        rs = stmt.executeQuery((new StringBuffer()).append(" select ExpectedProcessDelay from processinstancetable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                        if (rs.next()) {
                            expectedWkDelay = rs.getString(1);
                        }

                        if (rs != null) {
                            rs.close();
                        }
                        if (!adhoc)
                            WFSUtil.generateLog(engine, con, 20, procInstID, wrkItemID, procDefId, targetActivity, targetActName, 0, 0, processedBy, 0, null, currentDate, createdDateTime, null, expectedWkDelay);
                    }

                } else if (targetActivityType == 3) {
                    // Type 3 mirrors type 2 but writes state 5 ABORTED. It sets
                    // ProcessInstanceState 5 on both the ad hoc and non-ad hoc routes. Log 3
                    // carries the entry, locked and expected-delay times read from the workitem.
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into ").append(adhoc ? "WorkDoneTable" : "PendingWorklisttable").append(" (ProcessInstanceId, ").append("WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(filterValueColumn).append("CreatedDateTime, WorkItemState, ").append("Statename,").append(activtyTurnAroundColumn).append("PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(", ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" , ").append("CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append("CreatedDateTime, 5, ").append(WFSUtil.TO_STRING("ABORTED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {

                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, 0, 0, "", targetActivity, targetActName, currentDate, null, null, null);

                        stmt.execute((new StringBuffer()).append(" Update ProcessInstanceTable Set ProcessInstanceState = 5 where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                        WFSUtil.generateLog(engine, con, 3, procInstID, wrkItemID, procDefId, prevActivity, prevActName, qId, 0, processedBy, 0, "", currentDate, entryDateTime, lockedTime, expectedWkDelay);
                    }
                } else if (targetActivityType == 4) {
                    // Type 4 writes state 3 SUSPENDED, with AssignmentType H on non-ad hoc routes.
                    // The log records [HOLD USER] as the user name.
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into ").append(adhoc ? "WorkDoneTable" : "PendingWorklisttable").append(" (ProcessInstanceId, ").append("WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(filterValueColumn).append("CreatedDateTime, WorkItemState, ").append("Statename, ").append(activtyTurnAroundColumn).append("PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(", ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "H", true, dbType)).append(" , ").append("CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append("CreatedDateTime, 3, ").append(WFSUtil.TO_STRING("SUSPENDED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0)
                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, 0, 0, "[HOLD USER]", targetActivity, targetActName, currentDate, null, null, null);
                } else if (targetActivityType == 6) {
                    // Type 6 merges parallel workitems back into their parent. Each arriving
                    // workitem is stored at the target activity, and once enough have arrived
                    // collect completes the parent.
                    String collectFlag = "";
                    String tablename = "";
                    Date expiryDate = null;
                    int parentWI = 0;
                    int collected = 0;
                    int noOfCollect = parser.getIntOf("NoOfInstances", 0, true);
                    String primActName = parser.getValueOf("PrimaryActivityName", "", true);
                    int primaryAct = parser.getIntOf("PrimaryActivityId", 0, true);
                    // Reads the parent workitem id and CollectFlag of this workitem from its
                    // source table, wrapped in the dialect's lock prefix and suffix.
                    rs = stmt.executeQuery((new StringBuffer()).append("Select ParentWorkItemID , CollectFlag from ").append(adhoc ? adhoctable : "WorkwithPStable").append(WFSUtil.getLockPrefixStr(dbType)).append(" where ProcessInstanceid = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and Workitemid = ").append(wrkItemID).append(WFSUtil.getLockSuffixStr(dbType)).toString());
                    if (rs.next()) {
                        parentWI = rs.getInt(1);
                        collectFlag = rs.getString(2);
                        collectFlag = rs.wasNull() ? "" : collectFlag.trim();
                        tablename = "WorkwithPStable";
                    }

                    if (rs != null)
                        rs.close();
                    StringBuffer strSelect = new StringBuffer(100);

                    // Lock the parent workitem row while the collection is evaluated
                    strSelect.append("Select ProcessInstanceId, WorkitemId from PendingWorklistTable ");
                    strSelect.append(WFSUtil.getLockPrefixStr(dbType));
                    strSelect.append(" Where ProcessInstanceId = ? and Workitemid = ? ");
                    strSelect.append(WFSUtil.getLockSuffixStr(dbType));
                    pstmt = con.prepareStatement(strSelect.toString());
                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                    pstmt.setInt(2, parentWI);
                    // The locking query's rows are not read; executing it is what matters.
                    // Auto-commit is off, as set by WMCreateWorkitem, so any lock taken through
                    // the dialect's suffix is held until the caller commits or rolls back.
                    pstmt.execute();
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    // CollectFlag Y means the parent was already collected. This late workitem and
                    // its data row are deleted without a log.
                    if (collectFlag.equals("Y")) {

                        stmt.executeUpdate((new StringBuffer()).append(" Delete from ").append(tablename).append(" where  WorkItemID = ").append(wrkItemID).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                        stmt.executeUpdate((new StringBuffer()).append(" Delete from QueueDataTable where  WorkItemID = ").append(wrkItemID).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                    } else {
                        // collected counts siblings already waiting at the target activity. It is
                        // taken before this workitem is stored, so the arriving one is not
                        // included.
                        rs = stmt.executeQuery((new StringBuffer()).append("Select count(*) from PendingWorklistTable where ProcessDefId =").append(procDefId).append(" and  ActivityID =  ").append(targetActivity).append(" and ParentWorkitemId = ").append(parentWI).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                        if (rs.next()) {
                            collected = rs.getInt(1);
                        }
                        if (rs != null)
                            rs.close();
                        // With no primary activity, collection fires when this arrival completes
                        // the set. NoOfInstances 3 with two siblings already waiting gives
                        // collected 2 >= 3 - 1, so collect runs right after this third workitem is
                        // stored.
                        if (primaryAct == 0) {
                            upDateWI(con, prevActName, targetActivity, targetActName, expiryDate, procInstID, wrkItemID, dbType, adhoc, engine, procDefId, adhoctable);

                            if (collected >= noOfCollect - 1) {

                                collect(con, targetActivity, procInstID, parentWI, targetActName, adhoc, engine, procDefId, wrkItemID, deleteOnCollectFlag);
                            }

                        } else {
                            upDateWI(con, prevActName, targetActivity, targetActName, expiryDate, procInstID, wrkItemID, dbType, adhoc, engine, procDefId, adhoctable);
                            // With a primary activity and NoOfInstances above 0, collection needs
                            // collected >= NoOfInstances and a waiting workitem whose
                            // PreviousStage is the primary activity name. With NoOfInstances 0, it
                            // fires as soon as the workitem coming from the primary activity
                            // arrives.
                            if (noOfCollect > 0) {
                                if (collected >= noOfCollect) {
                                    rs = stmt.executeQuery((new StringBuffer()).append("Select ProcessDefID from PendingWorklisttable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and ActivityID = ").append(targetActivity).append(" and PreviousStage = ").append(WFSUtil.TO_STRING(primActName, true, dbType)).toString());
                                    if (rs.next()) {
                                        rs.close();
                                        collect(con, targetActivity, procInstID, parentWI, targetActName, adhoc, engine, procDefId, wrkItemID, deleteOnCollectFlag);
                                    }

                                    if (rs != null)
                                        rs.close();
                                }
                            } else if (primaryAct == prevActivity) {
                                collect(con, targetActivity, procInstID, parentWI, targetActName, adhoc, engine, procDefId, wrkItemID, deleteOnCollectFlag);
                            }
                        }

                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, 0, 0, "", targetActivity, targetActName, currentDate, null, null, null);
                    }
                } else if (targetActivityType == 1) {
                    // Type 1 creates a NOTSTARTED workitem (state 1) in Worklisttable with the
                    // resolved queue, user and notify flag. InitiateAlso Y or an ad hoc route
                    // writes it to WorkDoneTable instead, and InitiateAlso also sets
                    // AssignmentType R. The instance state becomes 1, and logs 38 and 2 name the
                    // participant.
                    boolean initiateAlso = false;
                    if (parser.getValueOf("InitiateAlso", "N", true).equalsIgnoreCase("Y")) {
                        initiateAlso = true;
                        aType = "R";
                    }

                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into ").append(adhoc || initiateAlso ? "WorkDoneTable" : "Worklisttable").append(" (ProcessInstanceId,").append("WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(" Q_StreamId,Q_QueueId,").append(assignedUserColumn).append(filterValueColumn).append("CreatedDateTime, WorkItemState, ").append("Statename, ").append(activtyTurnAroundColumn).append("PreviousStage, Queuename, Queuetype, NotifyStatus) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(", ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : aType, true, dbType)).append(" ,CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(finStreamId).append(" , ").append(qId).append(" , ").append(assignedUserValue).append(filterValue).append("CreatedDateTime, 1, ").append(WFSUtil.TO_STRING("NOTSTARTED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(queueName, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(queueType, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(emailnotify, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                    if (res > 0) {

                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {

                        stmt.execute((new StringBuffer()).append("Update ProcessInstancetable Set ProcessInstanceState = 1 where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).toString());
                        WFSUtil.generateLog(engine, con, 38, procInstID, wrkItemID, procDefId, prevActivity, prevActName, qId, participantId, participantName, 0, targetActName, null, null, null, null);
                        WFSUtil.generateLog(engine, con, 2, procInstID, wrkItemID, procDefId, targetActivity, targetActName, qId, participantId, participantName, 0, "", currentDate, null, null, null, 2);
                    }

                } else if (targetActivityType == 5) {
                    // Type 5 always writes AssignmentType D, even on non-ad hoc routes, and moves
                    // the workitem to WorkDoneTable as COMPLETED.
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel,").append(validTillColumn).append(filterValueColumn).append(" CreatedDateTime, WorkItemState,").append(" Statename, ").append(activtyTurnAroundColumn).append(" PreviousStage) Select").append(" ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append(" ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(" , ParentWorkItemId, ").append(WFSUtil.TO_STRING("D", true, dbType)).append(" , CollectFlag, PriorityLevel,").append(neverExpireFlag).append(filterValue).append("CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, qId, 0, "", targetActivity, targetActName, currentDate, null, null, null);

                    }
                } else if (targetActivityType == 20) {
                    int ret = 0;
                    int startIndex = parser.getStartIndex("ExportData", 0, 0);
                    int endIndex = parser.getEndIndex("ExportData", startIndex, 0);
                    String exportTable = parser.getValueOf("TableName", startIndex, endIndex);
                    // MoveToExportTable returns the number of rows exported. The WorkDoneTable
                    // insert must copy the same number, and the delete must then match it too. ret
                    // 1, res 1, f 1 succeeds; ret 0 fails at once with error 6 and no insert.
                    ret = WFRoutingUtil.MoveToExportTable(con, parser, dbType, procDefId, targetActivity, procInstID, wrkItemID);
                    if (ret > 0) {
                        int res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel,").append(validTillColumn).append(filterValueColumn).append(" CreatedDateTime, WorkItemState,").append(" Statename, ").append(activtyTurnAroundColumn).append(" PreviousStage) Select").append(" ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append(" ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(" , ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" ,CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(filterValue).append("CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                        if (ret != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        } else if (res > 0) {
                            int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                            if (f != res) {
                                error = 6;
                                errorMsg = WFSErrorMsg.getMessage(error);
                            }
                        } else {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        WFSUtil.generateLog(engine, con, 83, procInstID, wrkItemID, procDefId, targetActivity, targetActName, 0, 0, "", 0, exportTable, null, null, null, null);
                    }
                } else {

                    // Any other type creates a NOTSTARTED workitem in Worklisttable, or in
                    // WorkDoneTable when the route is ad hoc. NotifyStatus is part of the non-ad
                    // hoc insert only. The statement text is held in debug before it runs.
                    String debug = (new StringBuffer()).append("Insert into ").append(adhoc ? "WorkDoneTable" : "Worklisttable").append(" (ProcessInstanceId, ").append("WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append(validTillColumn).append(" Q_StreamId, Q_QueueId, ").append(assignedUserColumn).append(filterValueColumn).append("CreatedDateTime, WorkItemState, ").append("Statename,").append(activtyTurnAroundColumn).append(" PreviousStage, Queuename, Queuetype").append(adhoc ? "" : ", NotifyStatus").append(") Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(", ").append(WFSUtil.getDate(dbType)).append(", ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : aType, true, dbType)).append(" ,CollectFlag, PriorityLevel, ").append(neverExpireFlag).append(finStreamId).append(" , ").append(qId).append(", ").append(assignedUserValue).append(filterValue).append("CreatedDateTime, 1, ").append(WFSUtil.TO_STRING("NOTSTARTED", true, dbType)).append(" , ").append(activityTurnAroundTime).append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(queueName, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(queueType, true, dbType)).append(adhoc ? "" : (new StringBuffer()).append(", ").append(WFSUtil.TO_STRING(emailnotify, true, dbType)).toString()).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString();

                    int res = stmt.executeUpdate(debug);
                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());
                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        actUserName = (actUserName == null) ? "" : actUserName;
                        WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, prevActivity, prevActName, qId, 0, "", targetActivity, targetActName, currentDate, null, null, null);
                        // Log 17 records the System assignment to the resolved user. It is skipped
                        // when the workitem stayed on a queue.
                        if (finUserId > 0) {
                            WFSUtil.generateLog(engine, con, 17, procInstID, wrkItemID, procDefId, targetActivity, targetActName, 0, 0, "System", finUserId, actUserName, null, null, null, null);
                        }
                    }
                }

                queueid = new StringBuffer((new StringBuffer()).append(qId).append("").toString());
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception exception) {
            }
            // Error 6 from a count mismatch, 801 or 803 all leave through this JTSException.
            // WMCreateWorkitem turns it into mainCode 400 with the error as subCode.
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
        return count;
    }

    /**
     * Splits the workitem into one new child per DistributeActivity by copying both its
     * WorkwithPStable row into WorkDoneTable and its QueueDataTable row. It then parks the
     * original in PendingWorklisttable. Each child keeps the original as ParentWorkItemId, which
     * is what the type 6 collection later counts and merges.
     */
    private static void distributeWorkitem(String engine, Connection con, XMLParser parser, int wrkItemID, String procInstID, int prevActivity, String prevActName, int procDefId, HashMap opattr) throws JTSException {
        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        PreparedStatement pstmt = null;
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            String targetActName = null;
            Vector target = new Vector();
            int start = parser.getStartIndex("DistributeActivities", 0, 0);
            int deadend = parser.getEndIndex("DistributeActivities", start, 0);
            int noOfActivities = parser.getNoOfFields("DistributeActivity", start, deadend);
            int end = 0;
            int i = 0;
            // Each entry is "activityId#activityName"
            for (; i < noOfActivities; i++) {
                start = parser.getStartIndex("DistributeActivity", end, 0);
                end = parser.getEndIndex("DistributeActivity", start, 0);
                target.add((new StringBuffer()).append(parser.getValueOf("DistributeActivityId", start, end).trim()).append("#").append(parser.getValueOf("DistributeActivityName", start, end).trim()).toString());
            }

            stmt = con.createStatement();
            String queueName = "";
            String userName = "null";
            String queueType = "";
            int finUserId = 0;
            int qId = 0;
            String aType = "S";
            int finStreamId = 0;
            int nWrkItemId = 2;
            // The first child id is one above the highest WorkItemID of the instance in
            // QueueDataTable, and later ones count up from it. A highest id of 4 and three targets
            // give children 5, 6 and 7.
            for (i = 0; i < target.size(); i++) {
                targetActName = (String) target.elementAt(i);
                // Splits at the first #, so 12#Review yields activity 12 and name Review. An id
                // that is not a number throws, and it is reported as error 801.
                int targetActivity = Integer.parseInt(targetActName.substring(0, targetActName.indexOf("#")));
                targetActName = targetActName.substring(targetActName.indexOf("#") + 1);
                ResultSet rs = null;

                String neverExpireFlag = "N";
                boolean expiryOp = true;
                int expDuration = 0;
                String expVar = "";

                neverExpireFlag = (neverExpireFlag == null) ? " null " : neverExpireFlag.startsWith("N") ? " null " : WFSUtil.DATEADD(6, (new StringBuffer()).append(expiryOp ? "" : "-").append(expDuration).toString(), expVar, dbType);

                String activityTurnAroundTime = " null ";
                int res1;
                int res2;
                if (i == 0) {
                    rs = stmt.executeQuery((new StringBuffer()).append("SELECT MAX(WorkItemID)+1 FROM queuedatatable  WHERE ProcessInstanceid = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).toString());
                    if (rs.next()) {
                        nWrkItemId = rs.getInt(1);
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } else {
                    nWrkItemId++;
                }

                // Children are created with AssignmentType D, stream 0, queue 0 and the current
                // time as EntryDateTime. They inherit the other columns, including WorkItemState,
                // from the original.
                res1 = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDonetable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,Q_StreamId,Q_QueueId,CreatedDateTime,WorkItemState,PreviousStage,LockStatus) Select ProcessInstanceId,").append(nWrkItemId).append(",ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,").append("ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(" , ").append(wrkItemID).append(" , ").append(WFSUtil.TO_STRING("D", true, dbType)).append(" ,CollectFlag,PriorityLevel,0,0, ").append("CreatedDateTime,WorkItemState,PreviousStage,'N'").append(" from WorkwithPStable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                res2 = stmt.executeUpdate((new StringBuffer()).append("Insert into QueueDataTable ( PROCESSINSTANCEID, WORKITEMID, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5, INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, REFERREDBY, REFERREDBYNAME, CHILDPROCESSINSTANCEID, CHILDWORKITEMID, PARENTWORKITEMID) Select PROCESSINSTANCEID, ").append(nWrkItemId).append(", VAR_INT1, VAR_INT2, VAR_INT3, ").append("VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, ").append("VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, ").append("VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2,").append("VAR_REC_3, VAR_REC_4, VAR_REC_5, INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, ").append("HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, REFERREDBY, REFERREDBYNAME, ").append("CHILDPROCESSINSTANCEID, CHILDWORKITEMID, ").append(wrkItemID).append(" from QueueDataTable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and WorkItemID=").append(wrkItemID).toString());
                // Both copies must succeed with equal counts. The first failure stops the loop
                // with error 6; earlier children stay in place until the caller rolls back.
                if (res1 <= 0 || res1 != res2) {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                    break;
                }
                userName = userName.equals("null") ? "" : userName;

                WFSUtil.generateLog(engine, con, 6, procInstID, wrkItemID, procDefId, prevActivity, prevActName, qId, 0, "", targetActivity, targetActName, null, null, null, null);
                if (finUserId > 0)
                    WFSUtil.generateLog(engine, con, 17, procInstID, wrkItemID, procDefId, targetActivity, targetActName, 0, 0, "System", finUserId, userName, null, null, null, null);
            }
            if (error == 0) {

                // The original workitem waits in the pending list
                int res = stmt.executeUpdate((new StringBuffer()).append("Insert into PendingWorklisttable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,Q_StreamId,Q_QueueId,Q_UserId,CreatedDateTime,WorkItemState,Statename,PreviousStage,LockStatus) Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy, ActivityName, ActivityId, ").append(WFSUtil.getDate(dbType)).append(",ParentWorkItemId,").append(WFSUtil.TO_STRING("R", true, dbType)).append(" ,CollectFlag,PriorityLevel,0,0,").append(" 0,CreatedDateTime,WorkItemState,Statename,PreviousStage,'N'").append(" from WorkwithPStable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                // The parked original gets AssignmentType R, stream, queue and user 0, and a fresh
                // EntryDateTime. Its copy count must again match its delete count.
                if (res > 0) {

                    int f = stmt.executeUpdate((new StringBuffer()).append("Delete from WorkwithPStable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                    if (f != res) {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                } else {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                    // The return still passes through finally, which throws the error 6 set just
                    // above.
                    return;
                }
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception exception) {
                }
            if (pstmt != null)
                try {
                    pstmt.close();
                } catch (Exception exception) {
                }
            if (error != 0)

                throw new JTSException(error, errorMsg);
        }
    }

    /**
     * Short route used for a client-interface activity. It copies the workitem to WorkDoneTable as
     * state 6 COMPLETED with stream 0 and queue 0, whatever activity type was requested, then
     * deletes the source row. It returns 0 on success. The queue id is looked up only for the log.
     */
    private static int createWorkitem(XMLParser parser, String engine, Connection con, int wrkItemID, String procInstID, int targetActivity, int procDefId, int activity, String cliIntrfc, String targetActName, int targetActivityType, String prevActName, boolean adhoc, HashMap opattr, String adhoctable, int finStreamId, String currentDate) throws JTSException {
        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        PreparedStatement pstmt = null;
        int count = 0;
        try {
            stmt = con.createStatement();
            targetActivityType = 7;
            int dbType = ServerProperty.getReference().getDBType(engine);

            ResultSet rs = null;
            String expectedWIDelay = " null ";
            String validTill = " null ";
            int startIndexExp = parser.getStartIndex("ExpireData", 0, 2147483647);
            int endIndexExp = parser.getEndIndex("ExpireData", 0, 2147483647);
            String neverExpireFlag = parser.getValueOf("NeverExpireFlag", startIndexExp, endIndexExp);

            try {
                expectedWIDelay = parser.getValueOf("ExpectedWIDelay", startIndexExp, endIndexExp);
                // An empty or missing ExpectedWIDelay, and any failure while reading it, becomes
                // the SQL literal null.
                expectedWIDelay = (expectedWIDelay == null || expectedWIDelay.trim().equals("")) ? " null " : WFSUtil.TO_DATE(expectedWIDelay, true, dbType);
            } catch (Exception exp) {
                expectedWIDelay = " null ";
            }

            // This overload fills ValidTill only for NeverExpireFlag Y, trimmed and compared
            // case-insensitively; otherwise the literal null is inserted. The full overload
            // instead writes ValidTill for any flag not starting with N.
            if (neverExpireFlag != null && !neverExpireFlag.equals("") && neverExpireFlag.trim().equalsIgnoreCase("Y")) {
                try {
                    validTill = parser.getValueOf("ValidTill", startIndexExp, endIndexExp);
                    validTill = (validTill == null || validTill.trim().equals("")) ? " null " : WFSUtil.TO_DATE(validTill, true, dbType);
                } catch (Exception exp) {
                    validTill = " null ";
                }
            }

            int qId = 0;

            // Only the queue id is needed here, for the log entry. The stream and queue written to
            // WorkDoneTable are 0 regardless.
            String queryStr = (new StringBuffer()).append(" Select a.QueueId from QueueDefTable a , QueueStreamTable where StreamID = ").append(finStreamId).append(" and QueueStreamTable.QueueID =  a.QueueID and ProcessDefID = ").append(procDefId).append(" and ActivityID = ").append(targetActivity).toString();
            rs = stmt.executeQuery(queryStr);
            if (rs.next())
                qId = rs.getInt(1);
            if (rs != null) {
                rs.close();
            }

            int res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel, ").append("ValidTill,Q_StreamId,Q_QueueId,CreatedDateTime,WorkItemState,Statename, ").append("ExpectedWorkitemDelay, PreviousStage) Select ").append("ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(",ParentWorkItemId, ").append(adhoc ? WFSUtil.TO_STRING("D", true, dbType) : WFSUtil.TO_STRING("R", true, dbType)).append(" ,CollectFlag,PriorityLevel, ").append(validTill).append(" ,0,0, ").append("CreatedDateTime,6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(expectedWIDelay).append(",").append(WFSUtil.TO_STRING(prevActName, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID, true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

            if (res > 0) {

                int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstID.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemID).toString());

                if (f != res) {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                }
            } else {
                error = 6;
                errorMsg = WFSErrorMsg.getMessage(error);
            }
            if (error == 0) {

                WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, activity, prevActName, qId, 0, "", targetActivity, targetActName, currentDate, null, null, null);

            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception exception) {
            }
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
        return count;
    }

    /**
     * Starts the latest enabled version of the process imported at the target activity as a child
     * instance, links it to this workitem and parks the workitem in PendingWorklistTable as
     * SUSPENDED. If no child starts, the workitem goes to WorkDoneTable as COMPLETED instead.
     * Returns the child instance id, or an empty string.
     */
    static String spawnProcess(String engine, Connection con, String procInstId, int wrkItemId, int targetActivityId, int procDefID, String targetActName, boolean adhoc, XMLParser parser, HashMap opattr, int procDefId, int prevActivity, String adhoctable, StringBuffer queueid, String currentDate) throws JTSException {
        String pinstId = "";

        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        PreparedStatement pstmt = null;
        String activityTurnAroundTime = null;
        String calFlag = "";
        int targetActivityType = 0;
        int count = 0;
        int durationId = 0;
        try {
            stmt = con.createStatement();
            targetActivityType = 18;
            int dbType = ServerProperty.getReference().getDBType(engine);
            boolean success = false;
            // The previous activity must exist in ActivityTable. If it does not, nothing is
            // inserted, deleted or logged, and an empty id is returned.
            pstmt = con.prepareStatement(" Select ActivityName from ActivityTable  where ProcessDefId = ? and  ActivityID = ? ");
            pstmt.setInt(1, procDefId);
            pstmt.setInt(2, prevActivity);
            pstmt.execute();
            ResultSet rs = pstmt.getResultSet();
            if (rs.next()) {
                String prevActName = rs.getString(1);
                String username = "System";

                if (rs != null)
                    rs.close();
                pstmt.close();
                stmt = con.createStatement();
                // ActivityTurnAroundTime holds a duration id that is resolved through the
                // process's WFDurationCache. CurrDateTime is the database clock, read in the same
                // query.
                rs = stmt.executeQuery((new StringBuffer()).append(" SELECT ActivityTurnAroundTime , TATCalFlag, ").append(WFSUtil.getDate(dbType)).append(" as CurrDateTime FROM ACTIVITYTABLE WHERE ProcessdefId = ").append(procDefID).append(" and ActivityID = ").append(targetActivityId).toString());

                java.util.Date currentDateTime = null;
                Calendar cal = null;
                if (rs.next()) {
                    calFlag = rs.getString("TATCalFlag");
                    durationId = rs.getInt(1);
                    // A duration id of 0 or less, or an id absent from the cache, means no
                    // expected delay is written.
                    if (durationId <= 0) {
                        activityTurnAroundTime = " null ";
                    } else {
                        HashMap map = (HashMap) CachedObjectCollection.getReference().getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                        WFDuration duration = (WFDuration) map.get((new StringBuffer()).append(durationId).append("").toString());
                        if (duration != null) {
                            String years = duration.getYears();
                            String months = duration.getMonths();
                            String days = duration.getDays();
                            String hours = duration.getHours();
                            String minutes = duration.getMinutes();
                            String seconds = duration.getSeconds();

                            currentDateTime = rs.getTimestamp("CurrDateTime");
                            cal = Calendar.getInstance();
                            // Without the calendar flag Y, the duration is added on the plain
                            // calendar using the java.util.Calendar field numbers for YEAR, MONTH,
                            // DATE, HOUR and MINUTE. 1 day, 2 hours and 30 minutes moves the
                            // database time forward by 26 hours 30 minutes.
                            if (calFlag == null || calFlag.equals("") || !calFlag.trim().equals("Y")) {
                                cal.setTime(currentDateTime);
                                cal.add(1, Integer.parseInt(years));
                                cal.add(2, Integer.parseInt(months));
                                cal.add(5, Integer.parseInt(days));
                                cal.add(10, Integer.parseInt(hours));
                                cal.add(12, Integer.parseInt(minutes));
                                activityTurnAroundTime = WFSUtil.TO_DATE((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(cal.getTime()), true, dbType);
                            } else {
                                // Turnaround time counted on the activity's working calendar
                                WFCalAssocData wfCalAssocData = (WFCalAssocData) CachedObjectCollection.getReference().getCacheObject(con, engine, procDefID, "com.garlevel.omni.jts.cache.WFCalCache", Integer.toString(targetActivityId)).getData();

                                // With a working calendar, WFCalUtil counts days, hours and
                                // minutes on the calendar tied to the target activity, then years
                                // and months are added plainly. No associated calendar gives the
                                // literal null.
                                if (wfCalAssocData != null) {
                                    cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(currentDateTime, Integer.parseInt(days), Integer.parseInt(hours), Integer.parseInt(minutes), wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId()));
                                    cal.add(1, Integer.parseInt(years));
                                    cal.add(2, Integer.parseInt(months));
                                    activityTurnAroundTime = WFSUtil.TO_DATE((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(cal.getTime()), true, dbType);
                                } else {
                                    activityTurnAroundTime = "null";
                                }
                            }
                        } else {
                            activityTurnAroundTime = " null ";
                        }
                    }
                    if (rs != null)
                        rs.close();
                    // Latest enabled version of the process imported at this activity
                    pstmt = con.prepareStatement((new StringBuffer()).append(" Select ProcessDefId,ProcessDefTable.ProcessName from ProcessDefTable,(Select ProcessDefTable.ProcessName,Max(VersionNo) as MaxVersion from IMPORTEDPROCESSDEFTABLE,ProcessDefTable where IMPORTEDPROCESSDEFTABLE.ProcessDefID = ? and ActivityID = ? and ImportedProcessName = ProcessName and ").append(WFSUtil.TO_STRING("ProcessState", false, dbType)).append(" = ").append(WFSUtil.TO_STRING("ENABLED", true, dbType)).append(" group By ProcessDefTable.ProcessName ) b ").append("where b.ProcessName = ProcessDefTable.ProcessName ").append(" and MaxVersion = ProcessDefTable.VersionNo ").toString());

                    pstmt.setInt(1, procDefID);
                    pstmt.setInt(2, targetActivityId);
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    // If no enabled imported process is found, pinstId stays empty, which later
                    // sends the workitem to WorkDoneTable.
                    if (rs.next()) {
                        int newProcDefId = rs.getInt(1);
                        String procName = rs.getString(2);
                        rs.close();
                        pstmt.close();
                        int userID = 0;
                        int queueId = 0;
                        int streamId = 0;
                        String queuename = "";
                        // The child's queue is the queue of its type 1 activity flagged
                        // primaryActivity Y. The database time read here replaces currentDate for
                        // the logs that follow.
                        pstmt = con.prepareStatement((new StringBuffer()).append("Select QueueDeftable.QueueID , QueueName,").append(WFSUtil.getDate(dbType)).append(" from QueueDeftable , ").append(" QueueStreamTable where QueueDeftable.QueueID = QueueStreamTable.QueueID ").append(" and ProcessDefID = ? and ActivityID = (Select Activityid from Activitytable where Processdefid = ? and ActivityType = ").append(1).append(" and ").append(WFSUtil.TO_STRING("primaryActivity", false, dbType)).append(" = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(")").toString());

                        pstmt.setInt(1, newProcDefId);
                        pstmt.setInt(2, newProcDefId);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs.next()) {
                            queueId = rs.getInt(1);
                            queuename = rs.getString(2);
                            currentDate = rs.getString(3);
                        }

                        if (rs != null) {
                            rs.close();
                        }
                        pstmt.close();
                        StringBuffer activityId = new StringBuffer("");
                        StringBuffer activityName = new StringBuffer("");
                        // createProcessInstance fills activityId and activityName with the child's
                        // first activity. activityId is parsed for log 1, so it must come back
                        // numeric.
                        pinstId = WFSUtil.createProcessInstance(con, newProcDefId, userID, username, streamId, queueId, queuename, dbType, activityId, activityName, false);
                        // Appends the queue id text to the caller's buffer, which starts as 0.
                        // WMCreateWorkitem parses the result, so queue 12 becomes 012 and then 12.
                        queueid = queueid.append((new StringBuffer()).append(queueId).append("").toString());
                        // Logs 44 on the parent and 46 on the child cross-reference the two
                        // instances, and log 1 records the child's start.
                        WFSUtil.generateLog(engine, con, 44, procInstId, 0, procDefID, targetActivityId, targetActName, queueId, userID, username, 0, pinstId, null, null, null, null);

                        WFSUtil.generateLog(engine, con, 46, pinstId, 0, newProcDefId, 0, "", queueId, userID, username, 0, procInstId, null, null, null, null);

                        WFSUtil.generateLog(engine, con, 1, pinstId, 0, newProcDefId, Integer.parseInt(activityId.toString()), null, queueId, userID, username, 0, "", currentDate, null, null, null);

                        // The link row is inserted only when no matching row exists, so a repeated
                        // spawn does not duplicate it. Log 36 is written only when a row was
                        // actually added.
                        pstmt = con.prepareStatement((new StringBuffer()).append(" Insert into WFLinkstable Select ").append(WFSUtil.TO_STRING(pinstId, true, dbType)).append(" , ").append(WFSUtil.TO_STRING(procInstId, true, dbType)).append(WFSUtil.getDummyTableName(dbType)).append(" where not exists ( Select * from WFLinkstable where ").append(" ChildProcessInstanceID = ? and ParentProcessInstanceId = ? ) ").toString());

                        WFSUtil.DB_SetString(1, procInstId, pstmt, dbType);
                        WFSUtil.DB_SetString(2, pinstId, pstmt, dbType);
                        int res = pstmt.executeUpdate();
                        if (res > 0) {
                            WFSUtil.generateLog(engine, con, 36, pinstId, 0, procDefID, targetActivityId, targetActName, 0, userID, username, 0, procInstId, null, null, null, null);
                        }

                        // Marks the parent's data row with the child instance and child workitem
                        // 1. WMCreateWorkitem later finds the parent of a finished child through
                        // these two columns.
                        pstmt = con.prepareStatement("Update QueueDatatable Set ChildProcessInstanceID = ?, ChildWorkItemID = 1 where ProcessInstanceId = ? and Workitemid = ?");

                        WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                        WFSUtil.DB_SetString(2, procInstId, pstmt, dbType);
                        pstmt.setInt(3, wrkItemId);
                        res = pstmt.executeUpdate();

                    }

                } else if (rs != null) {
                    rs.close();
                }
                pstmt.close();
                // Both outcomes leave out ExpectedWorkitemDelay when the turnaround is the literal
                // null. The trimmed, case-insensitive test catches both " null " and "null".
                if (pinstId != null && !pinstId.equals("")) {
                    // Child process started: the parent workitem waits suspended
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into PendingWorklistTable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,CreatedDateTime,WorkItemState,Statename,").append(activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : "ExpectedWorkitemDelay,").append("PreviousStage) Select ").append("ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,").append("LastProcessedBy,ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivityId).append(" , ").append(WFSUtil.getDate(dbType)).append(",ParentWorkItemId,").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" , ").append("CollectFlag,PriorityLevel,").append("CreatedDateTime,3, ").append(WFSUtil.TO_STRING("SUSPENDED", true, dbType)).append(" , ").append(activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : (new StringBuffer()).append(activityTurnAroundTime).append(",").toString()).append(" PreviousStage from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" WHERE ProcessInstanceId = ").append(WFSUtil.TO_STRING(procInstId, true, dbType)).append(" AND WorkitemId = ").append(wrkItemId).toString());

                    if (res > 0) {
                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstId.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemId).toString());

                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);

                    }
                } else {
                    // No child was started: the workitem is completed at the spawn activity, with
                    // AssignmentType Y on non-ad hoc routes.
                    int res = stmt.executeUpdate((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,CreatedDateTime,WorkItemState,Statename,").append(activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : "ExpectedWorkitemDelay,").append("PreviousStage) Select ").append("ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,").append("LastProcessedBy,ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivityId).append(" , ").append(WFSUtil.getDate(dbType)).append(" ,ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "Y", true, dbType)).append(" , ").append("CollectFlag,PriorityLevel").append(" ,CreatedDateTime,6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(activityTurnAroundTime.trim().equalsIgnoreCase("null") ? "" : (new StringBuffer()).append(activityTurnAroundTime).append(",").toString()).append(" PreviousStage from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" WHERE ProcessInstanceId = ").append(WFSUtil.TO_STRING(procInstId, true, dbType)).append(" AND WorkitemId = ").append(wrkItemId).toString());

                    if (res > 0) {

                        int f = stmt.executeUpdate((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(procInstId.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItemId).toString());

                        if (f != res) {
                            error = 6;
                            errorMsg = WFSErrorMsg.getMessage(error);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);

                    }
                }
                if (error == 0) {
                    WFSUtil.generateLog(engine, con, 4, procInstId, wrkItemId, procDefID, prevActivity, prevActName, 0, 0, "", targetActivityId, targetActName, currentDate, null, null, null);

                }
            } else if (rs != null) {
                rs.close();
            }
            pstmt.close();
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception exception) {
            }
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
        return pinstId;
    }

    /**
     * Moves the workitem to the target activity, as state 6 COMPLETED with PreviousStage set to
     * the prevActivity name, then deletes the source row. Non-ad hoc rows go to
     * PendingWorklisttable and ad hoc rows to WorkDoneTable. Returns the inserted count. A zero
     * count, or a delete count that differs, raises error 6. ValidTill is listed only for a
     * non-null expiry, and the callers here pass null.
     */
    private static int upDateWI(Connection con, String prevActivity, int targetActivity, String targetActName, Date expiry, String pInstId, int wrkItemID, int dbType, boolean adhoc, String engine, int procDefId, String adhoctable) throws SQLException, JTSException {
        PreparedStatement pstmt = null;
        int res = 0;
        int error = 0;
        String errorMsg = "";
        try {
            pstmt = con.prepareStatement((new StringBuffer()).append("Insert into ").append(adhoc ? "WorkDoneTable" : "PendingWorklisttable").append(" (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ").append("ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, ").append("AssignmentType, CollectFlag, PriorityLevel, ").append((expiry == null) ? "" : "ValidTill, ").append("CreatedDateTime, WorkItemState, ").append("Statename, PreviousStage) Select ").append("ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ").append("LastProcessedBy, ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" , ").append(WFSUtil.getDate(dbType)).append(" ,ParentWorkItemId, ").append(WFSUtil.TO_STRING(adhoc ? "D" : "R", true, dbType)).append(" ,CollectFlag, PriorityLevel, ").append((expiry == null) ? "" : WFSUtil.TO_DATE((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(expiry), true, dbType)).append("CreatedDateTime, 6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" , ").append(WFSUtil.TO_STRING(prevActivity, true, dbType)).append(" from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceId = ? and WorkItemID = ? ").toString());

            WFSUtil.DB_SetString(1, pInstId, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            res = pstmt.executeUpdate();
            pstmt.close();
            if (res > 0) {
                pstmt = con.prepareStatement((new StringBuffer()).append("Delete from ").append(adhoc ? adhoctable : "WorkwithPStable").append(" where ProcessInstanceID = ? and WorkItemID = ? ").toString());
                WFSUtil.DB_SetString(1, pInstId, pstmt, dbType);
                pstmt.setInt(2, wrkItemID);
                int f = pstmt.executeUpdate();
                pstmt.close();
                if (f != res) {
                    error = 6;
                    errorMsg = WFSErrorMsg.getMessage(error);
                }
            } else {
                error = 6;
                errorMsg = WFSErrorMsg.getMessage(error);
            }

        } catch (Exception e) {
            // Any failure here, SQL errors included, is reported as 803, whereas the other helpers
            // use 801 for SQL errors.
            WFSUtil.printErr("", e);
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception exception) {
            }
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
        return res;
    }

    /**
     * Sets ValidTill on every pending workitem of the instance at the given activity. Exceptions,
     * including the one a null expiry raises, are printed and swallowed. The caller sees only the
     * returned count, which is 0 if the update did not finish.
     */
    private static int upDateWI(Connection con, int targetActivity, Date expiry, String pInstId, int dbType) throws SQLException {
        PreparedStatement pstmt = null;
        int res = 0;
        try {
            pstmt = con.prepareStatement("Update PendingWorklistTable set ValidTill = ? where ProcessInstanceId = ? and ActivityID = ?");
            pstmt.setTimestamp(1, new Timestamp(expiry.getTime()));
            WFSUtil.DB_SetString(2, pInstId, pstmt, dbType);
            pstmt.setInt(3, targetActivity);
            res = pstmt.executeUpdate();
            pstmt.close();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception exception) {
            }
        }
        return res;
    }

    /**
     * Merges the children of parentWI at the target activity back into the parent in one batch.
     * Siblings in the other tables are flagged CollectFlag Y. The collected pending children and
     * their data rows are deleted. The parent moves from PendingWorklistTable to WorkDoneTable as
     * COMPLETED at the target activity.
     */
    private static void collect(Connection con, int targetActivity, String pInstId, int parentWI, String targetActName, boolean adhoc, String engine, int procDefId, int wrkItemId, boolean deleteOnCollectFlag) throws SQLException, JTSException {
        Statement stmt = null;
        StringBuffer strBuff = new StringBuffer(100);
        int error = 0;
        String errorMsg = "";
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            stmt = con.createStatement();
            // Without deleteOnCollectFlag, siblings still in WorklistTable are flagged rather than
            // deleted. This optional first statement is why the result indices shift.
            if (!deleteOnCollectFlag)
                stmt.addBatch((new StringBuffer()).append("Update WorklistTable set CollectFlag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ParentWorkItemID = ").append(parentWI).toString());
            stmt.addBatch((new StringBuffer()).append("Update WorkinProcessTable set CollectFlag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ParentWorkItemID = ").append(parentWI).toString());

            stmt.addBatch((new StringBuffer()).append("Update WorkDoneTable set CollectFlag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ParentWorkItemID = ").append(parentWI).toString());

            stmt.addBatch((new StringBuffer()).append("Update WorkwithPSTable set CollectFlag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ParentWorkItemID = ").append(parentWI).toString());

            // Pending rows at the target activity are excluded because they are deleted below
            // rather than flagged.
            stmt.addBatch((new StringBuffer()).append("Update PendingWorklistTable set CollectFlag = ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(" where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ActivityID <> ").append(targetActivity).append(" and ParentWorkItemID = ").append(parentWI).toString());

            // Deletes the data rows of the collected children. With deleteOnCollectFlag the set
            // also covers siblings in WorklistTable, whose worklist rows are deleted further down.
            strBuff.append("Delete from QueueDataTable where ParentWorkItemID = ");
            strBuff.append(parentWI);
            strBuff.append((new StringBuffer()).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).toString());
            strBuff.append(" and WorkItemID in ((Select WorkItemID ");
            strBuff.append("from PendingWorklistTable where ParentWorkItemID = ");
            strBuff.append(parentWI);
            strBuff.append((new StringBuffer()).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).toString());
            strBuff.append(" and ActivityID = ");
            strBuff.append(targetActivity);
            strBuff.append(")");
            if (deleteOnCollectFlag) {
                strBuff.append(" union all (Select WorkItemID ");
                strBuff.append(" from WorklistTable where ParentWorkItemID = ");
                strBuff.append(parentWI);
                strBuff.append((new StringBuffer()).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).toString());
                strBuff.append(")");
            }
            strBuff.append(")");
            stmt.addBatch(strBuff.toString());
            // Removes the collected children waiting at the target activity. Their count is
            // compared with the data-row delete.
            stmt.addBatch((new StringBuffer()).append("Delete from PendingWorklistTable where ParentWorkItemID = ").append(parentWI).append(" and ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ActivityID = ").append(targetActivity).toString());

            if (deleteOnCollectFlag) {
                stmt.addBatch((new StringBuffer()).append("Delete from WorkListTable where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and ParentWorkItemID = ").append(parentWI).toString());
            }

            // The parent row leaves PendingWorklistTable for WorkDoneTable with AssignmentType Y
            // and keeps its EntryDateTime.
            stmt.addBatch((new StringBuffer()).append("Insert into WorkDoneTable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,CreatedDateTime,WorkItemState,Statename,PreviousStage) Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy, ").append(WFSUtil.TO_STRING(targetActName, true, dbType)).append(" , ").append(targetActivity).append(" ,EntryDateTime,").append("ParentWorkItemId, ").append(WFSUtil.TO_STRING("Y", true, dbType)).append(", CollectFlag,PriorityLevel,CreatedDateTime,6, ").append(WFSUtil.TO_STRING("COMPLETED", true, dbType)).append(" ,PreviousStage from ").append("PendingWorkListtable where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and WorkItemID = ").append(parentWI).toString());

            stmt.addBatch((new StringBuffer()).append("Delete from PendingWorklistTable where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append("  and WorkItemID = ").append(parentWI).toString());

            // executeBatch runs the statements in the order they were added and returns one count
            // per statement: nine without deleteOnCollectFlag and nine with it, because one
            // optional update is swapped for one optional delete.
            int[] res = stmt.executeBatch();
            stmt.close();

            // Batch positions shift by one depending on whether the WorklistTable update was added
            if ((!deleteOnCollectFlag && (res[5] != res[6] || res[7] != res[8])) || (deleteOnCollectFlag && (res[4] != res[5] + res[6] || res[7] != res[8]))) {

                // Data rows deleted must equal the collected children, plus the deleted worklist
                // siblings when deleteOnCollectFlag is set. The parent insert must equal the
                // parent delete. With the flag on, 3 pending children and 2 worklist siblings need
                // 5 data rows deleted.
                error = 6;
                errorMsg = WFSErrorMsg.getMessage(error);
            }

        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception exception) {
            }
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
    }

    /**
     * Moves the workitem from WorkwithPStable to PendingWorklisttable as state 3 SUSPENDED with
     * AssignmentType R, copying queue, user and delay columns unchanged. It then logs code 79 with
     * the SuspensionCause from the request.
     */
    private void suspendWorkItem(String engine, Connection con, WFParticipant participant, XMLParser parser, String pinstId, int wrkItmId) throws JTSException {
        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        ResultSet rs = null;
        String suspensionCause = parser.getValueOf("SuspensionCause");
        int prevActivityId = parser.getIntOf("PrevActivityId", 0, true);
        int procDefID = parser.getIntOf("ProcessDefId", 0, true);
        String prevActName = parser.getValueOf("PrevActivityName");
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            stmt = con.createStatement();
            stmt.execute((new StringBuffer()).append("Insert into PendingWorklisttable ( ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, FilterValue, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype, NotifyStatus) Select ").append(" ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,").append("ParentWorkItemId, ").append(WFSUtil.TO_STRING("R", true, dbType)).append(" , CollectFlag , PriorityLevel, ValidTill, Q_StreamId, Q_QueueId,").append(" Q_UserId, AssignedUser, FilterValue,CreatedDateTime, 3, ").append(WFSUtil.TO_STRING("SUSPENDED", true, dbType)).append(" , ").append(" ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype, NotifyStatus from WorkwithPStable").append(" where ProcessInstanceID = ").append(WFSUtil.TO_STRING(pinstId.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItmId).toString());

            stmt.executeUpdate((new StringBuffer()).append("Delete from WorkwithPStable where ProcessInstanceID = ").append(WFSUtil.TO_STRING(pinstId.trim(), true, dbType)).append(" and WorkItemID = ").append(wrkItmId).toString());

            // Participant type P is logged as System, and every other participant under its own
            // name.
            WFSUtil.generateLog(engine, con, 79, pinstId, wrkItmId, procDefID, prevActivityId, prevActName, 0, participant.getid(), (participant.gettype() == 'P') ? "System" : participant.getname(), 0, suspensionCause, null, null, null, null);

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            error = 801;
            errorMsg = e.toString();
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception exception) {
                }
            if (error != 0)
                throw new JTSException(error, errorMsg);
        }
    }

    /**
     * Deletes the workitem's QueueDataTable and WorkWithPSTable rows in one batch without copying
     * them anywhere, so the workitem leaves the system entirely. The connection's auto-commit
     * setting is left as it is. SQL errors propagate to WMCreateWorkitem as mainCode 15.
     */
    private void removeWorkitemFromSystem(Connection con, String pInstId, int wrkItemId, int dbType) throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.addBatch((new StringBuffer()).append("Delete from QueueDataTable where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and WorkItemID = ").append(wrkItemId).toString());

            stmt.addBatch((new StringBuffer()).append("Delete from WorkWithPSTable where ProcessInstanceId = ").append(WFSUtil.TO_STRING(pInstId, true, dbType)).append(" and WorkItemID = ").append(wrkItemId).toString());

            stmt.executeBatch();
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception exception) {
            }
        }
    }
}
