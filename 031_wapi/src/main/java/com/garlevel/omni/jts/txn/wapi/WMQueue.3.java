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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMQueue extends NGOServerInterface {

    /**
     * Changes a queue's properties and its stream, user and group associations.
     */
    public String WMChangeQueueProperty(Connection connection, XMLParser xmlInput, XMLGenerator xmlOutput) throws JTSException, WFSException {
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer output = null;

        int i = 0;
        StringBuffer sQuery = new StringBuffer(100);

        int mainCode = 0;
        int subCode = 0;
        String mainMsg = null;
        String subMsg = null;
        // Only SQL errors are marked FATAL; all other failures stay TEMPORARY.
        String taskStatus = "TEMPORARY";

        try {
            int sessionID = xmlInput.getIntOf("SessionId", 0, false);
            String sEngine = xmlInput.getValueOf("EngineName", "", false);
            int queueID = xmlInput.getIntOf("QueueID", 0, false);
            String queueName = xmlInput.getValueOf("QueueName", "", true).trim();
            String sComments = xmlInput.getValueOf("Description", "", true);
            int iFilterOption = xmlInput.getIntOf("FilterOption", 0, true);
            String sFilterValue = xmlInput.getValueOf("FilterValue", "", true);
            // Option 1 carries no filter value, so whatever value was sent is dropped.
            if (iFilterOption == 1) {
                sFilterValue = "";
            }
            int iOrderBy = xmlInput.getIntOf("OrderBy", 0, true);
            xmlInput.getStartIndex("QueueDetail", 0, 0);
            char allowMouser = xmlInput.getCharOf("AllowReassignment", '\0', true);

            int dbType = ServerProperty.getReference().getDBType(xmlInput.getValueOf("EngineName"));
            String sStreamTag = xmlInput.getValueOf("StreamOperation");
            String sUserTag = xmlInput.getValueOf("UserOperation");
            String sGroupTag = xmlInput.getValueOf("GroupOperation");
            // '\0' stands for "no operation given" in all three operation fields.
            char chkOperation = 0;
            char chckUserOp = 0;
            char chckGropuOp = 0;
            boolean userQ = false;
            // Collects the FailedStreams, FailedUsers and FailedGroups sections returned to the
            // caller.
            StringBuffer sError = new StringBuffer("");
            StringBuffer highTag = new StringBuffer(100);

            WFParticipant dtts = null;
            dtts = WFSUtil.WFCheckSession(connection, sessionID);
            // Only a valid session of type 'U' may change queues. Otherwise the call ends with
            // main code 11 through the finally block, with no output built.
            if (dtts == null || dtts.gettype() != 'U') {
                subCode = 0;
                mainCode = 11;
                mainMsg = WFSErrorMsg.getMessage(mainCode);
                subMsg = WFSErrorMsg.getMessage(subCode);
                taskStatus = "TEMPORARY";
            } else {
                int userId = dtts.getid();
                String userName = dtts.getname();

                // Everything below runs as one transaction. Any exception leaves autocommit off,
                // so the finally block rolls back the queue update together with all stream, user,
                // group and work-item changes.
                if (connection.getAutoCommit()) {
                    connection.setAutoCommit(false);
                }

                stmt = connection.createStatement();
                sQuery = null;
                sQuery = new StringBuffer();
                // Dialect-specific lock hints are taken from WFSUtil for dbType.
                sQuery.append(" Select QueueName , QueueType from QueueDefTable").append(WFSUtil.getTableLockHintStr(dbType));
                sQuery.append(" where QueueId = ").append(queueID).append(WFSUtil.getQueryLockHintStr(dbType));
                rs = stmt.executeQuery(sQuery.toString());
                // current name and type of the queue
                String sQType = null;
                String oldType = null;
                if (rs.next()) {
                    sQType = rs.getString(1).trim();
                    oldType = rs.getString(2).trim();
                    if (oldType.startsWith("U")) {
                        userQ = true;
                    }
                } else {
                    // An unknown QueueID fails before any rights check or update.
                    throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                }
                // checkRights is handed the same parser. The request text is saved before the call
                // and put back after it, so the later reads (QueueType, the operation tags) parse
                // the full request again.
                String inputXML = xmlInput.toString();
                boolean boolCheckRights = WFSUtil.checkRights(connection, 'Q', sQType, xmlInput, xmlOutput, null, "010100");
                xmlInput.setInputXML(inputXML);
                if (!boolCheckRights) {
                    throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
                }
                // QueueType defaults to the current type, so leaving it out of the request means
                // "no type change".
                char type = xmlInput.getCharOf("QueueType", oldType.charAt(0), true);

                // Allowed type moves: an 'I' queue must stay 'I' and a 'U' queue must stay 'U'.
                // Any other type may change to anything except 'U'. For example 'D' to 'S' passes,
                // while 'S' to 'U' fails with 815/819-style codes.
                switch (oldType.charAt(0)) {
                    case 'I': {
                        if (type != 'I') {
                            throw new WFSException(400, 815, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(815));
                        }
                        break;
                    }
                    case 'U': {
                        if (type != 'U') {
                            throw new WFSException(400, 819, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(819));
                        }
                        break;
                    }
                    default: {
                        if (type == 'U') {
                            throw new WFSException(400, 819, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(819));
                        }
                    }
                }

                boolean changeType = (type != oldType.charAt(0));
                // A rename counts only when a non-empty name differs ignoring case. "queue1" to
                // "Queue1" updates QueueDefTable but does not rename work items.
                boolean changeName = (!queueName.equalsIgnoreCase(sQType) && !queueName.equals(""));
                if (type != 'U') {
                    sQuery = null;
                    sQuery = new StringBuffer();
                    sQuery.append(" Update QueueDefTable Set QueueType");
                    String sTemp = "";
                    sTemp = type + "";

                    sQuery.append(" = ").append(WFSUtil.TO_STRING(sTemp, true, dbType));
                    if (!queueName.equals("")) {
                        sQuery.append(", QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType));
                    }
                    // An empty Description keeps the stored comment; it cannot be cleared through
                    // this call.
                    if (!sComments.equals("")) {
                        sQuery.append(", Comments = ").append(WFSUtil.TO_STRING(sComments, true, dbType));
                    }

                    // '\0' means AllowReassignment was not sent, so the column is left as it is.
                    if (allowMouser != '\0') {
                        sTemp = "";
                        sTemp = allowMouser + "";
                        sQuery.append(", AllowReassignment = ").append(WFSUtil.TO_STRING(sTemp, true, dbType));
                    }

                    // FilterOption -1 clears both columns and 0 leaves them untouched. Any other
                    // value is written only for non-'I' queues, so an 'I' queue ignores filter
                    // changes.
                    if (iFilterOption == -1) {
                        sQuery.append(", FilterOption = null");
                        sQuery.append(" , FilterValue = null ");
                    } else if (iFilterOption != 0) {
                        if (type != 'I') {
                            sQuery.append(", FilterOption = ").append(iFilterOption).append(" , FilterValue = ").append(WFSUtil.TO_STRING(sFilterValue, true, dbType));
                        }
                    }

                    // OrderBy is written only when positive; 0 or a negative value keeps the
                    // stored order.
                    if (iOrderBy > 0) {
                        sQuery.append(", OrderBy = ").append(iOrderBy);
                    }

                    sQuery.append(" where QueueId = ").append(queueID);
                    i = 0;
                    try {
                        // A failing update is reported as 400/812 rather than going through the
                        // generic SQLException handler. Zero rows updated means the queue row is
                        // gone (810).
                        i = stmt.executeUpdate(sQuery.toString());
                    } catch (SQLException e) {
                        throw new WFSException(400, 812, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(812));
                    }
                    if (i == 0) {
                        throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                    }
                    userQ = false;
                } else if (type == 'U') {
                    userQ = true;
                    if (!sComments.equals("")) {
                        sQuery = null;
                        sQuery = new StringBuffer();
                        sQuery.append(" Update QueueDefTable Set Comments = ").append(WFSUtil.TO_STRING(sComments, true, dbType)).append(" where QueueId = ").append(queueID);
                        i = stmt.executeUpdate(sQuery.toString());
                        if (i == 0) {
                            throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                        }
                    }

                }
                int iUpdateStatus = 0;
                int noOfPS = 0;
                int groupOper = 0;
                // Reused for the user and group log text after the stream log is written.
                StringBuffer stream = new StringBuffer(100);
                StringBuffer count = new StringBuffer(100);
                String AssignedTillDate = null;
                int processDefID = 0;
                if (!userQ) {
                    if (!sStreamTag.equals("")) {
                        sError.append("<FailedStreams>\n");
                        xmlInput.setInputXML(sStreamTag);
                        chkOperation = xmlInput.getCharOf("Operation", '\0', true);
                        int j = 0;
                        j = xmlInput.getNoOfFields("StreamInfo");
                        String streamName = "";
                        int iStreamID = 0;
                        int activityID = 0;
                        int i2 = 0;
                        int iIndex1 = 0;
                        stream.append("<QueueName>").append(sQType.trim()).append("</QueueName>");
                        count.append("<QueueName>").append(sQType.trim()).append("</QueueName>");
                        if (chkOperation == 'N') {
                            // Mode 'N' replaces the stream list: all current streams of the queue
                            // are removed first. noOfPS holds the number of rows removed, and
                            // nothing else adds to it, so per-item 'D' deletes are not counted.
                            noOfPS = stmt.executeUpdate(" DELETE from QueueStreamTable where QueueID = " + queueID);
                        }
                        while (j-- > 0) {
                            // iIndex1 ends at the previous StreamInfo, so each search starts after
                            // it and finds the next element.
                            int y = xmlInput.getStartIndex("StreamInfo", iIndex1, 0);
                            iIndex1 = xmlInput.getEndIndex("StreamInfo", y, 0);
                            i2 = 0;
                            // Non-numeric IDs throw NumberFormatException, which ends the call
                            // with 400/802 and rolls everything back.
                            iStreamID = Integer.parseInt(xmlInput.getValueOf("ID", y, iIndex1));
                            processDefID = Integer.parseInt(xmlInput.getValueOf("ProcessDefinitionID", y, iIndex1));
                            activityID = Integer.parseInt(xmlInput.getValueOf("ActivityId", y, iIndex1));
                            // Operation characters other than 'A', 'D' and 'N' parse every entry
                            // but change nothing.
                            switch (chkOperation) {
                                case 'A':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select StreamId, StreamName from StreamDefTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        streamName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Select activityName from activityTable where ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            // The "Default" stream is logged under its activity
                                            // name alone, any other as activity.stream. Activity
                                            // "Review" with stream "Fast" gives "Review.Fast".
                                            if (streamName.equalsIgnoreCase("Default")) {
                                                streamName = rs.getString(1);
                                            } else {
                                                streamName = rs.getString(1).trim() + "." + streamName.trim();
                                            }
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Returns 1 only when no queue at all holds this stream
                                        // yet, and only if processdeftable has at least one row. A
                                        // stream already attached to this or another queue is
                                        // therefore never inserted again, and in 'A' mode it is
                                        // skipped without being reported.
                                        sQuery.append("select distinct(1) from processdeftable where not exists (Select * from QueueStreamTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID).append(" ) ");
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            i2 = rs.getInt(1);
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        if (i2 == 1) {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            // The insert copies the row from StreamDefTable, so
                                            // zero inserted rows means the definition vanished,
                                            // and the stream is reported as failed.
                                            sQuery.append("Insert into QueueStreamTable Select ProcessDefId,ActivityId,StreamID,").append(queueID).append(" from StreamDefTable where ProcessDefId = ").append(processDefID).append(" and ActivityId  = ").append(activityID).append(" and  StreamID = ").append(iStreamID);
                                            i = stmt.executeUpdate(sQuery.toString());

                                            if (i == 0) {
                                                sError.append("<StreamInfo>\n");
                                                sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                                sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                                sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                                sError.append("</StreamInfo>\n");
                                            } else {
                                                // Existing work items of this process, activity and
                                                // stream move into the queue in all three tables.
                                                // Rows with q_queueid 0 and a non-zero q_userid are
                                                // excluded.
                                                i2 = stmt.executeUpdate("Update WorklistTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID) + stmt.executeUpdate("Update WorkInProcessTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID) + stmt.executeUpdate("Update PendingWorkListTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID);
                                                if (iUpdateStatus++ == 0) {
                                                    stream.append("<StreamList>");
                                                }
                                                stream.append("<StreamName>").append(streamName.trim()).append("</StreamName>");
                                            }
                                        }
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        sError.append("<StreamInfo>\n");
                                        sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                        sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                        sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                        sError.append("</StreamInfo>\n");
                                    }

                                    break;

                                case 'D':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" DELETE from QueueStreamTable where StreamID = ").append(iStreamID).append(" and QueueID = ").append(queueID).append(" and  ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    stmt.execute(sQuery.toString());
                                    break;

                                case 'N':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select StreamId, StreamName from StreamDefTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        streamName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Select activityName from activityTable where ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            if (streamName.equalsIgnoreCase("Default")) {
                                                streamName = rs.getString(1);
                                            } else {
                                                streamName = rs.getString(1).trim() + "." + streamName.trim();
                                            }
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Same "stream not yet in any queue" test as in 'A' mode.
                                        // Because 'N' first deleted this queue's own streams, a
                                        // miss here means another queue holds the stream, and that
                                        // is reported under FailedStreams.
                                        sQuery.append(" select distinct(1) from processdeftable  ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where not exists (  Select * from QueueStreamTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID).append(" )").append(WFSUtil.getQueryLockHintStr(dbType));
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            i2 = rs.getInt(1);
                                            // A NULL result counts as "already assigned" rather
                                            // than as 1.
                                            i2 = rs.wasNull() ? 0 : i2;
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        if (i2 == 1) {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Insert into QueueStreamTable  Select ProcessDefId , ActivityId , StreamID ,  ").append(queueID).append(" from StreamDefTable where ProcessDefId = ").append(processDefID).append(" and ActivityId  = ").append(activityID).append(" and  StreamID = ").append(iStreamID);
                                            i = stmt.executeUpdate(sQuery.toString());
                                            if (i == 0) {
                                                sError.append("<StreamInfo>\n");
                                                sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                                sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                                sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                                sError.append("</StreamInfo>\n");
                                            } else {
                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update WorkListTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 = stmt.executeUpdate(sQuery.toString());

                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update WorkInProcessTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 += stmt.executeUpdate(sQuery.toString());

                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update PendingWorkListTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 += stmt.executeUpdate(sQuery.toString());
                                                if (iUpdateStatus++ == 0) {
                                                    stream.append("<StreamList>");
                                                }
                                                stream.append("<StreamName>").append(streamName.trim()).append("</StreamName>");
                                            }
                                        } else {
                                            sError.append("<StreamInfo>\n");
                                            sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                            sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                            sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                            sError.append("</StreamInfo>\n");
                                        }
                                    }
                                    break;
                            }
                        }

                        if (iUpdateStatus > 0) {
                            stream.append("</StreamList>");
                            // processDefID here is the one from the last StreamInfo read, not one
                            // per stream.
                            WFSUtil.genAdminLog(sEngine, connection, 62, processDefID, queueID, sQType.trim(), dtts.getid(), userName, 0, stream.toString(), null, null);
                        }
                        if (noOfPS > 0) {
                            count.append("<StreamCount>").append(noOfPS).append("</StreamCount>");
                            WFSUtil.genAdminLog(sEngine, connection, 63, processDefID, queueID, sQType.trim(), dtts.getid(), userName, 0, count.toString(), null, null);
                        }
                        sError.append("</FailedStreams>\n");
                    }

                    // Unlike streams and groups, this section is not guarded by an empty-tag
                    // check. It runs for every non-user queue, and FailedUsers always appears in
                    // the reply.
                    sError.append("<FailedUsers>\n");
                    int iIndex = 0;
                    xmlInput.setInputXML(sUserTag);
                    chckUserOp = xmlInput.getCharOf("Operation", '\0', true);
                    int userCount = 0;
                    // The loop count comes from the number of Id fields while the loop walks
                    // UserInfo elements, so each UserInfo must carry exactly one Id.
                    userCount = xmlInput.getNoOfFields("Id");
                    iUpdateStatus = 0;
                    // Counters and log buffers are reset so the user log does not carry stream
                    // entries.
                    noOfPS = 0;
                    stream = new StringBuffer(100);
                    count = new StringBuffer(100);
                    stream.append("<QueueName>").append(sQType.trim()).append("</QueueName>");
                    count.append("<QueueName>").append(sQType.trim()).append("</QueueName>");
                    // Mode 'N' replaces all user associations (type 0) while group associations
                    // stay. noOfPS becomes the number removed.
                    if (chckUserOp == 'N') {
                        noOfPS = stmt.executeUpdate(" DELETE from QueueUserTable where associationtype=0 and   QueueID = " + queueID);
                    }
                    while (userCount-- > 0) {
                        int y = xmlInput.getStartIndex("UserInfo", iIndex, 0);
                        iIndex = xmlInput.getEndIndex("UserInfo", y, 0);
                        String userID = xmlInput.getValueOf("Id", y, iIndex);
                        String assignmentType = xmlInput.getValueOf("AssignedTilldate", y, iIndex);
                        boolean p = assignmentType.equals("") ? true : false;

                        // A blank AssignedTilldate means a permanent association. It becomes SQL
                        // NULL and is logged as "P".
                        AssignedTillDate = (!assignmentType.equals("")) ? WFSUtil.TO_DATE(assignmentType, true, dbType) : null;
                        String queryRule = xmlInput.getValueOf("QueryFilter", y, iIndex).trim();
                        // the user id is put into SQL as it is, so it has to be a number
                        if (chckUserOp == 'A' || chckUserOp == 'D' || chckUserOp == 'N') {
                            Long.parseLong(userID.trim());
                        }
                        switch (chckUserOp) {
                            case 'A': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" Select Username  from WFUserView where UserIndex= ").append(userID);
                                rs = stmt.executeQuery(sQuery.toString());
                                // The user must exist in WFUserView. Otherwise only an ID element
                                // is added to FailedUsers.
                                if (rs.next()) {
                                    String sUserName = rs.getString(1);
                                    rs.close();
                                    rs = null;
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select AssignedTillDateTime from QueueUserTable where associationtype=0 and Userid = ").append(userID).append(" and QueueID =  ").append(queueID);

                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        // The value is read only so that wasNull can tell a
                                        // permanent association (NULL till-date) from a dated one.
                                        rs.getString(1);
                                        // An existing permanent association is left as is and
                                        // reported under FailedUsers with the ID and user name. A
                                        // dated one is overwritten with the new till-date and
                                        // filter.
                                        if (rs.wasNull()) {
                                            sError.append("<UserInfo>\n");
                                            sError.append(xmlOutput.writeValueOf("ID", userID));
                                            rs.close();
                                            rs = null;
                                            ResultSet uName = null;
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Select username from wfuserview where Userindex = ").append(userID);
                                            uName = stmt.executeQuery(sQuery.toString());
                                            if (uName.next()) {
                                                sError.append(xmlOutput.writeValueOf("Username", uName.getString(1)));
                                            }
                                            sError.append("</UserInfo>\n");
                                            uName.close();
                                            uName = null;
                                            break;
                                        } else {
                                            if (rs != null) {
                                                rs.close();
                                            }
                                            rs = null;
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Update QueueUserTable Set AssignedTillDateTime = ").append((AssignedTillDate == null ? "null " : AssignedTillDate)).append(" ,QueryFilter = ").append(WFSUtil.TO_STRING(queryRule, true, dbType)).append(" where associationtype=0 and QueueID =  ").append(queueID).append(" and UserID = ").append(userID);

                                            stmt.execute(sQuery.toString());

                                            sQuery = null;
                                            if (iUpdateStatus++ == 0) {
                                                stream.append("<UserList>");
                                            }
                                            stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                            stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");
                                            break;
                                        }
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Insert into QueueUserTable ");
                                        // When AssignedTillDate is null, StringBuffer.append
                                        // writes the four letters null, so the SQL gets a NULL
                                        // till-date, i.e. a permanent association. Association
                                        // type 0 marks a user row; groups use 1.
                                        sQuery.append(" Values ( ").append(queueID).append(" , ").append(userID).append(" , 0, ").append(AssignedTillDate).append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");
                                        stmt.execute(sQuery.toString());

                                        if (iUpdateStatus++ == 0) {
                                            stream.append("<UserList>");
                                        }
                                        stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                        stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");

                                        sQuery = null;
                                    }
                                    break;
                                } else {
                                    if (rs != null) {
                                        rs.close();
                                    }
                                    rs = null;
                                    sError.append(xmlOutput.writeValueOf("ID", userID));
                                }
                                break;
                            }
                            case 'D': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" DELETE from QueueUserTable where associationtype=0 and UserID = ").append(userID).append(" and QueueID = ").append(queueID);
                                stmt.execute(sQuery.toString());
                                sQuery = null;
                                // Counts one per requested delete, whether or not a row existed.
                                noOfPS++;
                                break;
                            }
                            case 'N': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" Select UserIndex,Username  from WFUserView where UserIndex = ").append(userID);
                                rs = stmt.executeQuery(sQuery.toString());
                                if (rs.next()) {
                                    String sUserName = rs.getString(2);
                                    rs.close();
                                    rs = null;
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Insert into QueueUserTable ");
                                    sQuery.append(" Values ( ").append(queueID).append(" , ").append(userID).append(" , 0, ").append(AssignedTillDate).append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");

                                    stmt.execute(sQuery.toString());
                                    if (iUpdateStatus++ == 0) {
                                        stream.append("<UserList>");
                                    }
                                    stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                    stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");

                                    sQuery = null;
                                    break;
                                } else {
                                    if (rs != null) {
                                        rs.close();
                                    }
                                    rs = null;
                                    sError.append(xmlOutput.writeValueOf("ID", userID));
                                }
                                break;
                            }
                        }
                    }
                    // Resets the counter to exactly 1 when any user entry was logged. Group
                    // inserts then continue counting from here: the GroupList tag is opened when
                    // the counter steps past 1, and a value above 1 at the end closes it. So 0
                    // means nothing logged, 1 means users only, more than 1 means groups too.
                    if (iUpdateStatus > 0) {
                        iUpdateStatus = 1;
                        stream.append("</UserList>");
                    }
                    // User and group counts share one log entry (61), written after the group
                    // section.
                    if (noOfPS > 0) {
                        count.append("<UserCount>").append(noOfPS).append("</UserCount>");

                    }

                    sError.append("</FailedUsers>\n");
                    if (!sGroupTag.equals("")) {
                        sError.append("<FailedGroups>\n");
                        int userIndex1 = 0;
                        xmlInput.setInputXML(sGroupTag);
                        chckGropuOp = xmlInput.getCharOf("Operation", '\0', true);
                        int j = 0;
                        // As with users, each GroupInfo must carry exactly one Id for the loop
                        // count to match.
                        j = xmlInput.getNoOfFields("Id");
                        // Mode 'N' replaces all group associations (type 1), leaving user ones.
                        // groupOper starts at the number removed and 'D' adds one per requested
                        // delete.
                        if (chckGropuOp == 'N') {
                            groupOper = stmt.executeUpdate(" DELETE from QueueUserTable where associationtype=1 and QueueID = " + queueID);
                        }
                        while (j-- > 0) {
                            int y = xmlInput.getStartIndex("GroupInfo", userIndex1, 0);
                            userIndex1 = xmlInput.getEndIndex("GroupInfo", y, 0);
                            String groupID = xmlInput.getValueOf("Id", y, userIndex1);
                            String queryRule = xmlInput.getValueOf("QueryFilter", y, userIndex1).trim();
                            // the group id is put into SQL as it is, so it has to be a number
                            if (chckGropuOp == 'A' || chckGropuOp == 'D' || chckGropuOp == 'N') {
                                Long.parseLong(groupID.trim());
                            }

                            switch (chckGropuOp) {
                                case 'A': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select GroupIndex, groupName from WFGroupView where groupIndex= ").append(groupID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        String sGroupName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Group associations reuse the Userid column with
                                        // association type 1. An existing one is reported under
                                        // FailedGroups instead of being inserted again.
                                        sQuery.append(" Select\tUserid from QueueUserTable where associationtype=1 and Userid = ").append(groupID).append(" and QueueID =  ").append(queueID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            sError.append(xmlOutput.writeValueOf("ID", groupID));
                                        } else {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Insert into QueueUserTable ");
                                            // Groups are always associated without a till-date.
                                            sQuery.append(" Values ( ").append(queueID).append(" , ").append(groupID).append(" , 1, null ").append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");
                                            stmt.execute(sQuery.toString());
                                            sQuery = null;
                                            if (iUpdateStatus++ == 1) {
                                                stream.append("<GroupList>");
                                            }
                                            stream.append("<GroupName>").append(sGroupName.trim()).append("</GroupName>");
                                        }
                                        break;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sError.append(xmlOutput.writeValueOf("ID", groupID));
                                    }
                                    break;
                                }
                                case 'D': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" DELETE from QueueUserTable where associationtype=1 and UserID = ").append(groupID).append(" and QueueID = ").append(queueID);
                                    stmt.execute(sQuery.toString());
                                    sQuery = null;
                                    groupOper++;
                                    break;
                                }
                                case 'N': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select groupIndex,groupName  from WFGroupView where groupIndex = ").append(groupID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        String sGroupName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Insert into QueueUserTable  Values ( ").append(queueID).append(" , ").append(groupID).append(" , 1, null ").append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");

                                        stmt.execute(sQuery.toString());
                                        sQuery = null;
                                        if (iUpdateStatus++ == 1) {
                                            stream.append("<GroupList>");
                                        }
                                        stream.append("<GroupName>").append(sGroupName.trim()).append("</GroupName>");
                                        break;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sError.append(xmlOutput.writeValueOf("ID", groupID));
                                    }
                                    break;
                                }
                            }
                        }
                        sError.append("</FailedGroups>\n");
                    }

                }

                if (iUpdateStatus > 1) {
                    stream.append("</GroupList>");

                }
                if (groupOper > 0) {

                    count.append("<GroupCount>").append(groupOper).append("</GroupCount>");
                }
                // One log entry (60) lists the added users and groups. It passes the till-date of
                // the last user entry read.
                if (iUpdateStatus > 0) {
                    WFSUtil.genAdminLog(sEngine, connection, 60, 0, queueID, sQType.trim(), dtts.getid(), userName, 0, stream.toString(), null, AssignedTillDate);
                }
                if (noOfPS > 0 || groupOper > 0) {
                    WFSUtil.genAdminLog(sEngine, connection, 61, 0, queueID, sQType.trim(), dtts.getid(), userName, 0, count.toString(), null, null);
                }
                // work items already in the queue follow the new name and type
                switch (type) {
                    // For type 'D' the rename skips WorkListTable. A type change turns items into
                    // shared ('S') assignment except those with assignment type 'A' or 'E'.
                    case 'D': {
                        if (changeName) {
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkInProcessTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);

                        }

                        stmt.executeBatch();
                        break;
                    }
                    // For type 'F' the rename covers all five work tables. A type change drops the
                    // assigned user from listed and pending items except for assignment types 'A'
                    // and 'E'.
                    case 'F': {
                        if (changeName) {
                            stmt.addBatch("Update Worklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            stmt.addBatch("Update WorkListTable set QueueType=" + ((changeType == false) ? ("QueueType") : (WFSUtil.TO_STRING(type + "", true, dbType))) + ",AssignmentType=null," + "AssignedUser=null,Q_UserID=null where not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + "and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set QueueType=" + ((changeType == false) ? ("QueueType") : (WFSUtil.TO_STRING(type + "", true, dbType))) + ",AssignmentType=null,AssignedUser = null,Q_UserID=null where not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + "and Q_Queueid=" + queueID);
                        }

                        stmt.executeBatch();
                        break;
                    }
                    case 'S': {
                        if (changeName) {
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            // Statement order matters: user-held items (non-zero q_userid) move
                            // first to the user's own queue (QueueType 'U', Q_QueueID 0, name
                            // built from AssignedUser plus a WfsStrings text). The following
                            // statement matches Q_Queueid = queueID, so it only touches the items
                            // left behind.
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser" + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + " where q_userid is not null AND q_userid != 0 " + "and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + " and Q_Queueid=" + queueID);
                            // Items still in the queue become shared: AssignmentType and QueueType
                            // 'S', with the new name when the name changed. Items with assignment
                            // type 'A' or 'E' are left out here as in every other type-change
                            // statement.
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueName = " + ((changeName == false) ? "QueueName" : WFSUtil.TO_STRING(queueName, true, dbType)) + " where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                            stmt.addBatch("Update WorkInProcessTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser " + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + "where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + " ," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser " + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + " where q_userid is not null AND q_userid != 0 " + "and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + " and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + " ," + "QueueType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueName = " + ((changeName == false) ? "QueueName" : WFSUtil.TO_STRING(queueName, true, dbType)) + " where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                        }

                        stmt.executeBatch();
                        break;
                    }
                    default:
                        break;
                }

                // Runs inside the same transaction, so its work is committed or rolled back with
                // the rest.
                populateUserQueue(connection, queueID, dbType);

                // Commit, then restore autocommit. This turns the rollback in the finally block
                // into a no-op on success.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                    connection.setAutoCommit(true);
                }
                // Written after the commit with autocommit back on, so this log entry stands on
                // its own. The earlier genAdminLog calls get the connection while the transaction
                // is open.
                WFSUtil.genAdminLog(sEngine, connection, 51, 0, queueID, WFSUtil.replace(sQType, "'", "''"), userId, userName, 0, WFSUtil.replace(sQType, "'", "''"), null, null);
            }
            // mainCode is still 0 only when the session check passed and no exception occurred.
            if (mainCode == 0) {
                output = new StringBuffer(500);
                output.append(xmlOutput.createOutputFile("WMChangeQueueProperty"));
                output.append("<Exception>\n<MainCode>0</MainCode>\n").append("</Exception>\n");
                // The Failed* sections follow the exception block. A user queue gets none of them.
                output.append(sError);
                output.append(xmlOutput.closeOutputFile("WMChangeQueueProperty"));
            }
        } catch (SQLException sqle) {
            WFSUtil.printErr("", sqle);
            mainCode = 15;
            subCode = 801;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "FATAL";
            // subMsg is filled only when the driver reports vendor code 0. Otherwise it stays
            // null.
            if (sqle.getErrorCode() == 0) {
                // SQL state 08S01 gets the JTSSQLError text plus the state.
                if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
                    subMsg = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
                } else {
                    subMsg = sqle.getMessage();
                }
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            mainCode = 400;
            subCode = 802;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr("", npe);
            mainCode = 400;
            subCode = 803;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = npe.toString();
        } catch (WFSException wfsex) {
            WFSUtil.printErr("", wfsex);
            mainCode = wfsex.getMainErrorCode();
            subCode = wfsex.getSubErrorCode();
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException jtsex) {
            WFSUtil.printErr("", jtsex);
            mainCode = 400;
            subCode = jtsex.getErrorCode();
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = jtsex.getMessage();
        } catch (Exception excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = excp.toString();
        } catch (Error excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = excp.toString();
        } finally {

            // The rollback only applies while the transaction is still open, i.e. after a failure.
            // Errors during cleanup are swallowed so the original error code is what gets thrown.
            try {
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ignored) {
            }
            // Every failure leaves as a WFSException built from the codes set above. The return
            // below is reached only on success, when output has been built.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, taskStatus, mainMsg, subMsg);
            }
        }
        return output.toString();
    }

}
