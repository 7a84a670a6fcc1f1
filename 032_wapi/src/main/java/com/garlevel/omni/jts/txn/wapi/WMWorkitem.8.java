package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.common.WfsStrings;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Carries the WAPI transaction that refers a locked work item to another user. A new work item is
 * created for that user, and the original item is suspended.
 */
public class WMWorkitem extends NGOServerInterface {

    /**
     * Input: SessionId, ProcessInstanceId, WorkItemId, TargetUser, Comments, EngineName, DebugFlag
     * and Option. Returns WFReferWorkItem output with MainCode 0, or the generalError output for a
     * nonzero mainCode. Every Exception and Error is caught and turned into that error output.
     */
    public String WFReferWorkItem(Connection con,
            XMLParser parser,
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null;
        String descr = null;
        // Each error branch sets errType again; this value is only the default.
        String errType = "TEMPORARY";
        String comments = "";
        int Q_DivertedByUserId = 0;
        String engine = "";

        // Read before the try so the finally block can still build the error reply when parsing
        // later fields throws.
        String option = parser.getValueOf("Option", "", false);

        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            int userID = 0;
            int procDefID = 0, activityId = 0, target = 0,
                    newid;
            String username = null, actName = null;

            char emailnotify = parser.getCharOf("Emailnotify", 'N', true);
            String TargetUser = parser.getValueOf("TargetUser", "", false);
            engine = parser.getValueOf("EngineName");
            WFConfigurationLocator configLocator = null;
            int dbType = ServerProperty.getReference().getDBType(engine);
            boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

            ArrayList parameters = new ArrayList<>();
            String queryStr = null;

            // check session
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            XMLParser workItemParser = null;

            // Only a user session may refer a work item
            if (participant != null && participant.gettype() == 'U') {
                userID = participant.getid();
                username = participant.getname();

                // Check IF WorkItem has expired By Time
                if (WFSUtil.isWorkItemExpired(con, dbType, procInstID, wrkItemID, sessionID, userID, debugFlag, engine)) {
                    mainCode = 400;
                    subCode = 27;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    errType = "TEMPORARY";
                    descr = WFSErrorMsg.getMessage(subCode);

                    String strReturn = WFSUtil.generalError(option, engine, gen,
                            mainCode, subCode, errType, subject, descr);
                    return strReturn;

                }

                configLocator = WFConfigurationLocator.getSharedInstance();

                String strConfigFileName = configLocator.getPath("Omniflow_Config_Location")
                        + "WFSConfig" + File.separator + "WFAppConfigParam.xml";

                // The NotifyByEmail value in this file replaces emailnotify. Only 'Y' sets it to
                // 'Y'; any other value, or a missing tag, gives 'N'.
                XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));

                String notifyMe = parserTemp.getValueOf("NotifyByEmail", "N", false);
                if (notifyMe.equalsIgnoreCase("Y")) {
                    emailnotify = 'Y';
                } else {
                    emailnotify = 'N';
                }

                {
                    // Call WMGetWorkItem
                    StringBuilder wmGetWorkItemInputXml = new StringBuilder();
                    wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
                    wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                    wmGetWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                    wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(procInstID).append("</ProcessInstanceId>");
                    wmGetWorkItemInputXml.append("<WorkItemId>").append(wrkItemID).append("</WorkItemId>");
                    wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
                    workItemParser = new XMLParser();
                    workItemParser.setInputXML(wmGetWorkItemInputXml.toString());
                    try {
                        long startTime = 0, endTime = 0;
                        startTime = System.currentTimeMillis();
                        // WMGetWorkItem runs on the same connection and generator. Its MainCode
                        // decides whether the referral goes ahead.
                        String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, workItemParser, gen);

                        workItemParser.setInputXML(wmGetWorkItemOutputXml);
                        endTime = System.currentTimeMillis();
                        WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", startTime, endTime, 0, wmGetWorkItemInputXml.toString(), wmGetWorkItemOutputXml);
                        wmGetWorkItemInputXml = null;
                        // A missing or non-numeric MainCode throws NumberFormatException. That
                        // goes to the outer handler (400/802) and skips the unlock call below.
                        mainCode = Integer.parseInt(workItemParser.getValueOf("MainCode"));
                    } catch (WFSException wfs) {
                        WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : WFSException in WMGetworkItem");
                        WFSUtil.printErr(engine, wfs);
                        // A thrown WFSException is not fatal here. Its error code becomes
                        // mainCode, so the unlock call below still runs.
                        mainCode = wfs.getErrorCode();
                    }

                    if (mainCode == 0) {
                        String lockedBy;

                        lockedBy = workItemParser.getValueOf("AssignedUser", "", true);
                        procDefID = workItemParser.getIntOf("ProcessDefID", 0, true);
                        activityId = workItemParser.getIntOf("ActivityInstanceId", 0, true);
                        actName = workItemParser.getValueOf("ActivityName", "", true);
                        String assgnType;
                        assgnType = workItemParser.getValueOf("AssignmentType", "", true);
                        comments = parser.getValueOf("Comments", "", true);
                        // Queue name for the receiving user. It is rebuilt at the divert step when
                        // the item goes to a different user.
                        String myQueue = TargetUser.trim() + WfsStrings.getMessage(1);
                        if (!(lockedBy != null && lockedBy.length() > 0 && lockedBy.trim().equalsIgnoreCase(username)
                                && (assgnType != null && assgnType.length() > 0 && !assgnType.trim().equalsIgnoreCase("A")
                                || !assgnType.trim().equalsIgnoreCase("R")))) // Work Item is not locked by this user
                        {
                            // 6/17 is returned when the AssignedUser/AssignmentType check above
                            // fails for this session's user.
                            mainCode = 6;
                            subCode = 17;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";

                        } else {
                            // Resolves TargetUser to its UserIndex. If no row matches, the else
                            // branch gives mainCode 14.
                            pstmt = con.prepareStatement(" Select UserIndex, UserName from "
                                    + "WFUserView where "
                                    + WFSUtil.TO_STRING("UserName",
                                            false, dbType)
                                    + " = " + WFSUtil.TO_STRING("?", false, dbType));
                            WFSUtil.DB_SetString(1, TargetUser.trim(), pstmt, dbType);
                            pstmt.execute();
                            rs = pstmt.getResultSet();
                            if (rs.next()) {
                                target = rs.getInt("UserIndex");
                                // The stored UserName replaces the request text, so the insert,
                                // update, comment and log all use that spelling.
                                TargetUser = rs.getString("UserName");
                                rs.close();
                                rs = null;
                                pstmt.close();
                                pstmt = null;
                                // The code below treats divertId == target as "no diversion" and
                                // divertId == userID as diverted back to the referring user.
                                int divertId = WFSUtil.getDivert(con, target, dbType);
                                if (divertId != userID) {
                                    // Rows with RoutingStatus 'R' are originals that the update
                                    // below has already referred. That update sets their Q_UserId
                                    // to the referrer. A hit means divertId has already referred
                                    // this instance at this activity, so the request is refused
                                    // with 14 rather than sent back to that user.
                                    queryStr = "SELECT 1 FROM WFInstrumentTable "
                                            + WFSUtil.getTableLockHintStr(dbType)
                                            + " WHERE ProcessInstanceId = ? AND Q_UserId = ? AND ActivityID = ? AND RoutingStatus = ? ";
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    pstmt.setInt(2, divertId);
                                    pstmt.setInt(3, activityId);
                                    WFSUtil.DB_SetString(4, "R", pstmt, dbType);

                                    // Holds the same values in the same order as the bound
                                    // parameters. It is cleared after every call, so each
                                    // statement starts with an empty list.
                                    parameters.add(Arrays.asList(procInstID, divertId, activityId, "R"));
                                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    if (rs != null && rs.next()) {
                                        mainCode = 14;
                                        subCode = 0;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        errType = "TEMPORARY";
                                        rs.close();
                                        rs = null;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                        // Only a real diversion changes the recipient. If the
                                        // divert user's name is not found, target and myQueue stay
                                        // unchanged.
                                        if (divertId != target) {
                                            pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                            pstmt.setInt(1, divertId);
                                            pstmt.execute();
                                            rs = pstmt.getResultSet();

                                            if (rs != null) {
                                                if (rs.next()) {
                                                    TargetUser = rs.getString("UserName").trim();
                                                    myQueue = TargetUser + WfsStrings.getMessage(1);
                                                    // Keeps the originally chosen user in
                                                    // Q_DivertedByUserId of the new row. target becomes
                                                    // the divert user. For example, a referral to user
                                                    // 12 diverted to user 40 inserts Q_UserId 40 with
                                                    // Q_DivertedByUserId 12.
                                                    Q_DivertedByUserId = target;
                                                    target = divertId;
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
                                        }
                                    }
                                } else {
                                    // Diverted to Self
                                    mainCode = 14;
                                    subCode = 0;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                }
                                if (mainCode == 0)
                                {
                                    // This runs only when the config file did not turn
                                    // notification on. In that case the recipient's own preference
                                    // decides, and target is already the final recipient here.
                                    if (emailnotify == 'N') {
                                        pstmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable "
                                                + WFSUtil.getTableLockHintStr(dbType)
                                                + " where UserID = "
                                                + "? and ObjectType = " + WFSUtil.TO_STRING("U", true, dbType));
                                        pstmt.setInt(1, target);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();
                                        if (rs.next()) {
                                            String strTmp = "";
                                            strTmp = rs.getString(1);
                                            // A NULL preference means 'N'. Otherwise the first
                                            // character of the stored value is used.
                                            emailnotify = rs.wasNull() ? 'N' : strTmp.charAt(0);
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

                                    // The insert, update and comment below must succeed or fail
                                    // together. While autocommit is off, any exception reaches the
                                    // finally block and is rolled back there.
                                    if (con.getAutoCommit()) {
                                        con.setAutoCommit(false);
                                    }
                                    int res1, res2;

                                    newid = 0;

                                    // Max(WorkItemId) + 1 is read under the dbType lock hints
                                    // inside the open transaction. Ids 1 and 3 give newid 4. With
                                    // no rows, MAX is NULL, getInt returns 0 and newid is 1.
                                    queryStr = "Select Max(WorkItemId) from WFInstrumentTable "
                                            + WFSUtil.getTableLockHintStr(dbType)
                                            + " Where ProcessInstanceId = ? " + WFSUtil.getQueryLockHintStr(dbType);
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    parameters.add(procInstID);
                                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    if (rs.next()) {
                                        newid = rs.getInt(1);
                                        newid++;
                                    }

                                    if (rs != null) {
                                        rs.close();
                                        rs = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // Copies the original row into a new row with WorkItemId
                                    // newid. The new row goes to target/TargetUser in queue
                                    // myQueue (type 'U', Q_QueueId 0). It is unlocked (LockStatus
                                    // 'N'), has RoutingStatus 'N' and ParentWorkItemId wrkItemID,
                                    // and the referrer is recorded as ReferredBy, CreatedBy and
                                    // IntroducedBy. The column list and the select list are
                                    // matched by position, so any column added to one must be
                                    // added at the same place in the other.
                                    queryStr = "Insert into WFInstrumentTable(ProcessInstanceId,"
                                            + "WorkItemId,AssignmentType,ActivityName,ActivityId,"
                                            + " ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,"
                                            + "ProcessedBy,EntryDateTime,CollectFlag,"
                                            + " PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
                                            + "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,StateName,"
                                            + "ExpectedWorkitemDelay,PreviousStage,LockedByName,LockStatus,LockedTime,"
                                            + "Queuename, Queuetype, NotifyStatus, Q_DivertedByUserId,"
                                            + "VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, "
                                            + "VAR_INT6, VAR_INT7,VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, "
                                            + "VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, "
                                            + "VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
                                            + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                            + "VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, "
                                            + "VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                            + " VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,INSTRUMENTSTATUS, "
                                            + "CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, "
                                            + "STATUS,"
                                            + "REFERREDTO, REFERREDTONAME, "
                                            + "REFERREDBY, REFERREDBYNAME,"
                                            + " CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "
                                            + "PARENTWORKITEMID, RoutingStatus, CreatedBy, IntroducedAt,CreatedByName,IntroducedById,Introducedby,IntroductionDateTime,ProcessInstanceState,ExpectedProcessDelay)"
                                            + " select ProcessInstanceId, "
                                            + newid
                                            + ","
                                            + WFSUtil.TO_STRING("E", true, dbType)
                                            + ",ActivityName,ActivityId,"
                                            + " ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,"
                                            + WFSUtil.getDate(dbType)
                                            + ",CollectFlag,"
                                            + " PriorityLevel,ValidTill,Q_StreamId,"
                                            + "0,"
                                            + target
                                            + ", "
                                            + WFSUtil.TO_STRING(TargetUser, true, dbType)
                                            + " ,"
                                            + " FilterValue, "
                                            + WFSUtil.getDate(dbType)
                                            + ",WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, NULL,"
                                            + WFSUtil.TO_STRING("N", true, dbType)
                                            + ",NULL,"
                                            + WFSUtil.TO_STRING(myQueue, true, dbType)
                                            + ","
                                            + WFSUtil.TO_STRING("U", true, dbType)
                                            + ","
                                            + (emailnotify == 'Y' ? WFSUtil.TO_STRING("Y", true, dbType)
                                                    : WFSUtil.TO_STRING("N", true, dbType))
                                            + ","
                                            + Q_DivertedByUserId
                                            + " , VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, "
                                            + " VAR_INT6, VAR_INT7,VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, "
                                            + "VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, "
                                            + "VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
                                            + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                            + "VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, "
                                            + "VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                            + " VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,INSTRUMENTSTATUS, "
                                            + "CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, "
                                            + "STATUS,"
                                            + "null,null,"
                                            + userID
                                            + ", "
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + " ,"
                                            + "CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "
                                            + wrkItemID
                                            + ","
                                            + WFSUtil.TO_STRING("N", true, dbType)
                                            + ","
                                            + userID
                                            + ", ActivityName,"
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + ","
                                            + userID
                                            + ","
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + ","
                                            + WFSUtil.getDate(dbType) + ",ProcessInstanceState,ExpectedProcessDelay from "
                                            + "WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
                                            + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ?";
                                    // Only the original row that is still locked ('Y') and not yet
                                    // routed ('N') is copied. Any other state leaves res1 at 0.
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    pstmt.setInt(2, wrkItemID);
                                    WFSUtil.DB_SetString(3, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(4, "Y", pstmt, dbType);
                                    parameters.add(Arrays.asList(procInstID, wrkItemID, "N", "Y"));
                                    res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    pstmt.close();
                                    pstmt = null;
                                    // This must run after the insert. The insert selects the
                                    // original by RoutingStatus 'N', and this update changes that
                                    // value to 'R'. The original stays locked under the referrer's
                                    // name, is suspended, and records the recipient in
                                    // ReferredTo/ReferredToName.
                                    queryStr = "Update WFInstrumentTable Set ReferredTo = ?, "
                                            + "ReferredToName = ?, Q_UserId=?,AssignedUser=?"
                                            + ",WorkItemState=?,StateName=?,LockedByName=?,LockStatus=?,"
                                            + "LockedTime="
                                            + WFSUtil.getDate(dbType)
                                            + ", "
                                            + "RoutingStatus = ? "
                                            + " where ProcessInstanceID = ? and WorkItemId "
                                            + "= ? and RoutingStatus = ? and LockStatus = ?";
                                    pstmt = con.prepareStatement(queryStr);
                                    pstmt.setInt(1, target);// Target user
                                    WFSUtil.DB_SetString(2, TargetUser, pstmt, dbType);
                                    // Q_UserId and AssignedUser point back to the referring user.
                                    // This is the value the RoutingStatus 'R' check above compares
                                    // with.
                                    pstmt.setInt(3, userID);
                                    WFSUtil.DB_SetString(4, username, pstmt, dbType);
                                    pstmt.setInt(5, 3); // Suspend
                                    WFSUtil.DB_SetString(6, "SUSPENDED", pstmt, dbType);
                                    WFSUtil.DB_SetString(7, username, pstmt, dbType);
                                    WFSUtil.DB_SetString(8, "Y", pstmt, dbType);
                                    WFSUtil.DB_SetString(9, "R", pstmt, dbType);
                                    WFSUtil.DB_SetString(10, procInstID, pstmt, dbType);
                                    pstmt.setInt(11, wrkItemID);
                                    WFSUtil.DB_SetString(12, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(13, "Y", pstmt, dbType);
                                    parameters.add(Arrays.asList(target, TargetUser, userID, username, 3, "SUSPENDED", username, "Y", "R", procInstID, wrkItemID, "N", "Y"));
                                    res2 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    pstmt.close();
                                    pstmt = null;
                                    // Both statements must have touched a row. Otherwise nothing
                                    // is kept: the transaction is rolled back and 6/810 is
                                    // returned.
                                    if (res1 > 0 && res2 > 0) {
                                        if (!comments.equals("")) {
                                            // The comment is attached to the new work item
                                            // (newid), addressed from the referrer to the final
                                            // recipient, with CommentsType 1. An empty Comments
                                            // value writes no row.
                                            pstmt = con.prepareStatement("Insert Into WFCommentsTable "
                                                    + "(ProcessDefId, ActivityId, ProcessInstanceId,"
                                                    + " WorkItemId, CommentsBy, CommentsByName,"
                                                    + " CommentsTo, CommentsToName, Comments, "
                                                    + "ActionDateTime, CommentsType) Values "
                                                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                    + WFSUtil.getDate(dbType) + ", ?)");
                                            pstmt.setInt(1, procDefID);
                                            pstmt.setInt(2, activityId);
                                            WFSUtil.DB_SetString(3, procInstID, pstmt, dbType);
                                            pstmt.setInt(4, newid);
                                            pstmt.setInt(5, userID);
                                            WFSUtil.DB_SetString(6, username, pstmt, dbType);
                                            pstmt.setInt(7, target);
                                            WFSUtil.DB_SetString(8, TargetUser, pstmt, dbType);
                                            WFSUtil.DB_SetString(9, comments, pstmt, dbType);
                                            pstmt.setInt(10, 1);
                                            pstmt.executeUpdate();
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                        // Setting autocommit back to true is what stops the
                                        // finally block from rolling back a successful referral.
                                        if (!con.getAutoCommit()) {
                                            con.commit();
                                            con.setAutoCommit(true);
                                        }

                                    } else {
                                        mainCode = 6;
                                        subCode = 810;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        if (!con.getAutoCommit()) {
                                            con.rollback();
                                            con.setAutoCommit(true);
                                        }
                                    }
                                }
                            } else {
                                if (rs != null) {
                                    rs.close();
                                    rs = null;
                                }
                                if (pstmt != null) {
                                    pstmt.close();
                                    pstmt = null;
                                }
                                mainCode = 14;
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            }
                        }
                    } else {
                        // A WMGetWorkItem result of 16 is reported as 300. Every other failure
                        // keeps its own code, and subCode is always 300.
                        if (mainCode == 16) {
                            mainCode = 300;
                        }
                        subCode = 300;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(mainCode);
                        errType = "TEMPORARY";
                    }
                    // Releases the lock taken by WMGetWorkItem whenever mainCode records a failure
                    // after that call. Failures thrown as exceptions never reach this point.
                    // Errors from the unlock are only logged, and the original mainCode is still
                    // returned.
                    if (mainCode != 0) {
                        // call UnlockWorkItem

                        StringBuilder wmUnlockWorkItemInputXml = new StringBuilder();
                        wmUnlockWorkItemInputXml.append("<?xml version=\"1.0\"?><WMUnlockWorkItem_Input><Option>WMUnlockWorkItem</Option>");
                        wmUnlockWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                        wmUnlockWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                        wmUnlockWorkItemInputXml.append("<ProcessInstanceId>").append(procInstID).append("</ProcessInstanceId>");
                        wmUnlockWorkItemInputXml.append("<WorkItemId>").append(wrkItemID).append("</WorkItemId>");
                        wmUnlockWorkItemInputXml.append("</WMUnlockWorkItem_Input>");
                        // workItemParser is reused. Its earlier WMGetWorkItem output is no longer
                        // needed once mainCode is nonzero.
                        workItemParser.setInputXML(wmUnlockWorkItemInputXml.toString());
                        int mainCode1 = 0;
                        try {
                            long startTime = System.currentTimeMillis();
                            String wmUnlockWorkItemOutputXml = WFFindClass.getReference().execute("WMUnlockWorkItem", engine, con, workItemParser, gen);
                            workItemParser.setInputXML(wmUnlockWorkItemOutputXml);
                            long endTime = System.currentTimeMillis();
                            WFSUtil.writeLog("WFClientServiceHandlerBean", "WMUnlockWorkItem", startTime, endTime, 0, wmUnlockWorkItemInputXml.toString(), wmUnlockWorkItemOutputXml);
                            mainCode1 = Integer.parseInt(workItemParser.getValueOf("MainCode"));
                        } catch (WFSException wfs) {
                            WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : WFSException in WMUnlockWorkItem with mainCode : " + mainCode1);
                            WFSUtil.printErr(engine, wfs);
                        }
                        catch (Exception ex) {
                            WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : Exception in WMUnlockWorkItem with mainCode : " + mainCode1);
                            WFSUtil.printErr(engine, ex);
                        }
                    }
                   // Writes audit entry 41 only for a completed referral, using the final
                   // recipient after any diversion.
                   if (mainCode == 0) {
                        WFSUtil.generateLog(engine, con, 41,procInstID, wrkItemID, procDefID,
                                activityId, actName, 0, userID, username, target, TargetUser, null, null, null, null);
                        // log
                    }
                } 
            } else {

                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            // outputXML is built only on success. The finally block returns before line 590 in
            // every other case, so that line never sees a null buffer.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(gen.createOutputFile("WFReferWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

                outputXML.append(gen.closeOutputFile("WFReferWorkItem"));
            }
        } // Outer try ends

        catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            // For an SQLException with error code 0 and SQL state 08S01, descr is built from that
            // state.
            if(e.getErrorCode() == 0){
                if (e.getSQLState().equalsIgnoreCase("08S01")){
                descr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : " + e.getSQLState()+")";
                }
            }
            else
                descr = e.getMessage();
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);

            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }finally {
            // Rolls back whatever is still uncommitted when an exception left autocommit off.
            // Failures during this cleanup are ignored so the error reply is still sent.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            // Returning from the finally block sends the error reply for both recorded failures
            // and caught exceptions.
            if (mainCode != 0) {
                String strReturn = WFSUtil.generalError(option, engine, gen,
                        mainCode, subCode, errType, subject, descr);
                return strReturn;
            }
        }

        return (outputXML.toString());

    }
}
