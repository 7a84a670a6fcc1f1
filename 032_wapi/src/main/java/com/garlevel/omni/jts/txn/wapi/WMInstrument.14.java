package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WMInstrument extends NGOServerInterface {

    public String getNextUnlockedWorkitem(Connection con,
            String engine, WFParticipant participant,
            int queueid, String filterStr, XMLGenerator gen, boolean dataFlag, int sessionId,
            boolean debugFlag) throws JTSException, WFSException {
        // begin declaration and initialization

        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        int mainCode = 0;
        int subCode = 0;
        int groupId = -1;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer tempXml = null;

        // end declaration and initialization
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            if ((participant != null) && (participant.gettype() == 'U')) {
                // begin of user

                int userid = participant.getid();
                String username = participant.getname();
                String tempStr = "";
                char QType = 0;
                String sortOrder = null;
                String columnName = null;
                String queueFilter = "";

                stmt = con.createStatement();
                StringBuffer strQuery = new StringBuffer(500);
                ArrayList<List<Serializable>> parameters = new ArrayList<List<Serializable>>();
                strQuery.append("Select");
                strQuery.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                strQuery.append(" ProcessInstanceId, ProcessInstanceId as WorkItemName, ProcessDefId, ProcessName,");
                strQuery.append(" ActivityId, ActivityName, PriorityLevel, LockStatus, LockedByName, ValidTill,");
                strQuery.append(" StateName, EntryDateTime, LockedTime, AssignedUser ,WorkItemId , QueueName ,");
                strQuery.append(" AssignmentType , QueueType , Q_QueueID ");
                strQuery.append(" From WFInstrumentTable ");
                strQuery.append(WFSUtil.getTableLockHintStr(dbType));
                strQuery.append(" Where Q_Userid = ? ");
                strQuery.append(" And Q_QueueId = ? ");
                strQuery.append(" And LockedByName = ? ");
                strQuery.append(" And RoutingStatus = ? ");
                strQuery.append(" And LockStatus = ? ");
                strQuery.append(filterStr);
                strQuery.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));
                strQuery.append(WFSUtil.getQueryLockHintStr(dbType));
                WFSUtil.printOut(engine, strQuery.toString());

                pstmt = con.prepareStatement(strQuery.toString());
                pstmt.setInt(1, userid);
                pstmt.setInt(2, queueid);
                WFSUtil.DB_SetString(3, username, pstmt, dbType);
                WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                WFSUtil.DB_SetString(5, "Y", pstmt, dbType);

                parameters.add(Arrays.asList(userid, queueid, username, "N", "Y"));
                rs = (ResultSet) WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                parameters.clear();
                if ((rs != null) && (!rs.next())) {
                    rs.close();
                    rs = null;
                    if (queueid > 0) {
                        StringBuffer strNextQuery = new StringBuffer(100);
                        strNextQuery.append("Select QueueType, QueueFilter, OrderBy, SortOrder From "
                                + "QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + "  where ");
                        strNextQuery.append("QueueId = ");
                        strNextQuery.append(queueid);
                        rs = stmt.executeQuery(strNextQuery.toString());
                        if ((rs != null) && (rs.next())) {
                            tempStr = rs.getString("QueueType");
                            QType = rs.wasNull() ? 0 : (char) tempStr.charAt(0);
                            tempStr = rs.getString("QueueFilter");
                            queueFilter = rs.wasNull() ? "" : tempStr;
                            int orderBy = rs.getInt("OrderBy");

                            sortOrder = rs.getString("SortOrder");
                            if (rs.wasNull()) {
                                sortOrder = "A"; // Set Default Value
                            }
                            if (rs != null) {
                                rs.close();
                                rs = null;
                            }

                            boolean bJoinPIT = false;
                            boolean bJoinQDT = false;
                            if (QType == 'F') {
                                String secondOrderBy = null;

                                switch (orderBy) {
                                    case 1:
                                        columnName = " PriorityLevel ";
                                        break;
                                    case 2:
                                        columnName = " ProcessInstanceId ";
                                        break;
                                    case 3:
                                        columnName = " ActivityName ";
                                        break;
                                    case 4:
                                        columnName = " LockedByName ";
                                        break;
                                    case 5:
                                        columnName = " IntroducedBy ";
                                        bJoinPIT = true;
                                        break;
                                    case 6:
                                        columnName = " InstrumentStatus ";
                                        bJoinQDT = true;
                                        break;
                                    case 7:
                                        columnName = " CheckListCompleteFlag ";
                                        bJoinQDT = true;
                                        break;
                                    case 8:
                                        columnName = " LockStatus ";
                                        break;
                                    case 9:
                                        columnName = " WorkItemState ";
                                        break;
                                    case 10:
                                        columnName = " EntryDateTime ";
                                        break;
                                    case 11:
                                        columnName = " ValidTill ";
                                        break;
                                    case 12:
                                        columnName = " LockedTime ";
                                        break;
                                    case 13:
                                        columnName = " IntroductionDateTime ";
                                        bJoinPIT = true;
                                        break;
                                    case 17:
                                        columnName = " Status ";
                                        bJoinQDT = true;
                                        break;
                                    case 18:
                                        columnName = " CreatedDateTime ";
                                        break;
                                    case 19:
                                        columnName = " ExpectedWorkItemDelay ";
                                        break;
                                    case 20:
                                        columnName = " ProcessedBy ";
                                        break;
                                    case 101:
                                        columnName = " VAR_INT1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 102:
                                        columnName = " VAR_INT2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 103:
                                        columnName = " VAR_INT3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 104:
                                        columnName = " VAR_INT4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 105:
                                        columnName = " VAR_INT5 ";
                                        bJoinQDT = true;
                                        break;
                                    case 106:
                                        columnName = " VAR_INT6 ";
                                        bJoinQDT = true;
                                        break;
                                    case 107:
                                        columnName = " VAR_INT7 ";
                                        bJoinQDT = true;
                                        break;
                                    case 108:
                                        columnName = " VAR_INT8 ";
                                        bJoinQDT = true;
                                        break;
                                    case 109:
                                        columnName = " VAR_FLOAT1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 110:
                                        columnName = " VAR_FLOAT2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 111:
                                        columnName = " VAR_DATE1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 112:
                                        columnName = " VAR_DATE2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 113:
                                        columnName = " VAR_DATE3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 114:
                                        columnName = " VAR_DATE4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 115:
                                        columnName = " VAR_LONG1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 116:
                                        columnName = " VAR_LONG2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 117:
                                        columnName = " VAR_LONG3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 118:
                                        columnName = " VAR_LONG4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 119:
                                        columnName = " VAR_STR1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 120:
                                        columnName = " VAR_STR2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 121:
                                        columnName = " VAR_STR3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 122:
                                        columnName = " VAR_STR4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 123:
                                        columnName = " VAR_STR5 ";
                                        bJoinQDT = true;
                                        break;
                                    case 124:
                                        columnName = " VAR_STR6 ";
                                        bJoinQDT = true;
                                        break;
                                    case 125:
                                        columnName = " VAR_STR7 ";
                                        bJoinQDT = true;
                                        break;
                                    case 126:
                                        columnName = " VAR_STR8 ";
                                        bJoinQDT = true;
                                        break;
                                    default:
                                        columnName = "Entrydatetime ";
                                        break;
                                }

                                String orderbyStr = " ORDER BY " + columnName
                                        + ((sortOrder.equals("A")) ? " ASC " : " DESC ");
                                orderbyStr = orderbyStr + ((null == secondOrderBy) ? "" : (',' + secondOrderBy));
                                StringBuffer strSubQuery = new StringBuffer(100);

                                strSubQuery.append(" Select QueueID From Qusergroupview Where userID =");
                                strSubQuery.append(userid);
                                strSubQuery.append(" And QueueId = ");
                                strSubQuery.append(queueid);

                                rs = (ResultSet) stmt.executeQuery(strSubQuery.toString());
                                if ((rs != null) && (rs.next())) {
                                    rs.close();
                                    rs = null;

                                    String innerOrderBy = "";
                                    String queryFilter = "";
                                    String result[] = null;

                                    result = WFSUtil.getQueryFilter(con, queueid, dbType, participant, queueFilter, engine);
                                    queryFilter = result[0];
                                    innerOrderBy = result[1];

                                    WFSUtil.printOut(engine, "getNextUnlockedWorkitem queryFilter :"
                                            + queryFilter + " innerOrderBy :" + innerOrderBy + " orderbyStr :"
                                            + orderbyStr);

                                    // database-specific wrapping of the candidate query
                                    strSubQuery = new StringBuffer(100);
                                    if (dbType == 1) {
                                        strSubQuery.append(" SELECT * FROM (");
                                    } else if (dbType == 2) {
                                        strSubQuery.append("SELECT ProcessInstanceId , WorkitemId  FROM wfinstrumenttable where wfinstrumenttable.rowid in (SELECT rowid FROM (");
                                    } else if (dbType == 3) {
                                        strSubQuery.append(" Select * from (Select * from (");
                                    }
                                    strSubQuery.append(" Select ");
                                    strSubQuery.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                                    strSubQuery.append(" ProcessInstanceId , WorkitemId ");
                                    strSubQuery.append(" From WFInstrumentTable ");
                                    strSubQuery.append(WFSUtil.getRowLockPrefixStr(dbType));
                                    strSubQuery.append(" Where ");
                                    strSubQuery.append(" Q_QueueId = ? ");
                                    strSubQuery.append(" And LockStatus = ? ");
                                    strSubQuery.append(" And RoutingStatus = ? ");
                                    strSubQuery.append((queryFilter.trim().equals("") ? ""
                                            : ("  AND ( " + queryFilter + " ) ")));
                                    strSubQuery.append((innerOrderBy.trim().equals("") ? orderbyStr
                                            : (" ORDER BY " + innerOrderBy)));
                                    strSubQuery.append(")abc ");
                                    strSubQuery.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
                                    if (dbType == 3) {
                                        strSubQuery.append(")def");
                                    } else if (dbType == 2) {
                                        strSubQuery.append(")");
                                    }
                                    strSubQuery.append(WFSUtil.getLockSuffixStr(dbType));
                                    if (con.getAutoCommit()) {
                                        con.setAutoCommit(false);
                                    }
                                    strSubQuery.append(WFSUtil.getQueryLockHintStr(dbType));
                                    pstmt = (PreparedStatement) con.prepareStatement(strSubQuery.toString());
                                    pstmt.setInt(1, queueid);
                                    WFSUtil.DB_SetString(2, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(3, "N", pstmt, dbType);

                                    parameters.add(Arrays.asList(queueid, "N", "N"));
                                    WFSUtil.printOut(engine, "Query1: " + strSubQuery);
                                    rs = (ResultSet) WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strSubQuery.toString(), pstmt, parameters, debugFlag, engine);

                                    parameters.clear();

                                    strSubQuery = new StringBuffer(50);
                                    int counter = 0;

                                    if (rs != null) {
                                        // build the update filter from at most five candidate workitems
                                        while (rs.next()) {
                                            if (counter == 0) {
                                                strSubQuery.append(" ( ProcessInstanceid = ");
                                                strSubQuery.append(WFSUtil.TO_STRING(rs.getString(1), true,
                                                        dbType));
                                                strSubQuery.append(" AND WorkitemId = ");
                                                strSubQuery.append(rs.getInt(2));
                                                strSubQuery.append(")");
                                            } else if ((counter > 0) && (counter < 5)) {
                                                strSubQuery.append(" OR ");
                                                strSubQuery.append(" ( ProcessInstanceid = ");
                                                strSubQuery.append(WFSUtil.TO_STRING(rs.getString(1), true,
                                                        dbType));
                                                strSubQuery.append(" AND WorkitemId = ");
                                                strSubQuery.append(rs.getInt(2));
                                                strSubQuery.append(")");
                                            }
                                            counter++;
                                        }
                                        rs.close();
                                        rs = null;
                                    }

                                    if (counter == 0) {
                                        mainCode = 18;
                                    } else {
                                        strNextQuery = new StringBuffer(500);
                                        long time = System.currentTimeMillis();
                                        strNextQuery.append("update WFInstrumentTable set Q_UserId=?,AssignedUser=?,"
                                                + "WorkItemState=?,Statename=?,LockedByName=?,LockStatus=?, "
                                                + "LockedTime=" + WFSUtil.getDate(dbType) + ", guid = " + time + " ");
                                        strNextQuery.append(" Where ");
                                        strNextQuery.append(strSubQuery);

                                        pstmt = (PreparedStatement) con.prepareStatement(strNextQuery.toString());
                                        pstmt.setInt(1, userid);
                                        WFSUtil.DB_SetString(2, username, pstmt, dbType);
                                        pstmt.setInt(3, 2);
                                        WFSUtil.DB_SetString(4, "RUNNING", pstmt, dbType);
                                        WFSUtil.DB_SetString(5, username, pstmt, dbType);
                                        WFSUtil.DB_SetString(6, "Y", pstmt, dbType);

                                        parameters.add(Arrays.asList(userid, username, 2, "RUNNING", username, "Y"));
                                        WFSUtil.printOut(engine, "Query2: " + strNextQuery);
                                        int res = WFSUtil.jdbcExecuteUpdate(null, sessionId, userid, strNextQuery.toString(), pstmt, parameters, debugFlag, engine);
                                        parameters.clear();

                                        if (res > 0) {
                                            if (!con.getAutoCommit()) {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }
                                            pstmt = (PreparedStatement) con.prepareStatement(strQuery.toString());
                                            pstmt.setInt(1, userid);
                                            pstmt.setInt(2, queueid);
                                            WFSUtil.DB_SetString(3, username, pstmt, dbType);
                                            WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                                            WFSUtil.DB_SetString(5, "Y", pstmt, dbType);

                                            parameters.add(Arrays.asList(userid, queueid, username, "N", "Y"));
                                            WFSUtil.printOut(engine, "Query3: " + strQuery);
                                            rs = (ResultSet) WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                                            parameters.clear();
                                            if ((rs != null) && (!rs.next())) {
                                                mainCode = 18;
                                                if (rs != null) {
                                                    rs.close();
                                                    rs = null;
                                                }
                                            }
                                        } else {
                                            mainCode = 18;
                                            if (!con.getAutoCommit()) {
                                                con.rollback();
                                                con.setAutoCommit(true);
                                            }
                                        }
                                    }

                                } else {
                                    mainCode = 12;
                                    if (rs != null) {
                                        rs.close();
                                        rs = null;
                                    }
                                }

                            } else {
                                mainCode = 26;
                            }
                        } else {
                            mainCode = 26;
                            if (rs != null) {
                                rs.close();
                                rs = null;
                            }
                        }

                    } else {
                        mainCode = 26;
                    }
                }

                String userName = null;
                String personalName = null;
                if (mainCode == 0) {

                    String processInstanceId = "";
                    String activityName = "";
                    int workItemId = 0;
                    String queueName = "";
                    int activityId = 0;
                    int processDefId = 0;

                    tempXml = new StringBuffer(500);
                    tempXml.append("<Instrument>\n");

                    processInstanceId = rs.getString("ProcessInstanceId");
                    tempXml.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                    tempXml.append(gen.writeValueOf("WorkItemName", rs.getString("WorkItemName")));
                    processDefId = rs.getInt("ProcessDefId");
                    tempXml.append(gen.writeValueOf("RouteId", processDefId + ""));
                    tempXml.append(gen.writeValueOf("RouteName", rs.getString("ProcessName")));
                    activityId = rs.getInt("ActivityId");
                    tempXml.append(gen.writeValueOf("WorkStageId", activityId + ""));

                    activityName = rs.getString("ActivityName");
                    tempXml.append(gen.writeValueOf("ActivityName", activityName));
                    tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString("PriorityLevel")));
                    tempXml.append(gen.writeValueOf("LockStatus", rs.getString("LockStatus")));

                    userName = rs.getString("LockedByName");
                    WFUserInfo userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                    if (userInfo != null) {
                        personalName = userInfo.getPersonalName();
                    } else {
                        personalName = null;
                    }

                    tempXml.append(gen.writeValueOf("LockedByUserName", userName));
                    tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));
                    tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString("ValidTill")));
                    tempXml.append(gen.writeValueOf("WorkitemState", rs.getString("StateName")));
                    tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString("EntryDateTime")));
                    tempXml.append(gen.writeValueOf("LockedTime", rs.getString("LockedTime")));

                    userName = rs.getString("AssignedUser");
                    userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                    if (userInfo != null) {
                        personalName = userInfo.getPersonalName();
                    } else {
                        personalName = null;
                    }

                    tempXml.append(gen.writeValueOf("AssignedTo", userName));
                    tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));

                    workItemId = rs.getInt("WorkItemId");
                    tempXml.append(gen.writeValueOf("WorkItemId", workItemId + ""));

                    queueName = rs.getString("QueueName");
                    tempXml.append(gen.writeValueOf("QueueName", queueName));

                    tempXml.append(gen.writeValueOf("AssignmentType", rs.getString("AssignmentType")));
                    tempXml.append(gen.writeValueOf("QueueType", rs.getString("QueueType")));
                    tempXml.append(gen.writeValueOf("QueueId", rs.getString("Q_QueueID")));
                    rs.close();
                    rs = null;

                    strQuery = new StringBuffer();
                    strQuery.append(
                            "SELECT CreatedByName, CreatedDateTime, IntroductionDateTime , IntroducedBy , ProcessInstanceState, InstrumentStatus, CheckListCompleteFlag, Status"
                            + " FROM WFInstrumentTable Where ProcessInstanceId = ? ");
                    strQuery.append(" and WorkItemId = ? ");

                    pstmt = (PreparedStatement) con.prepareStatement(strQuery.toString());
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workItemId);

                    parameters.add(Arrays.asList(processInstanceId, workItemId));
                    rs = (ResultSet) WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                    parameters.clear();

                    if ((rs != null) && (rs.next())) {
                        userName = rs.getString("CreatedByName");
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }

                        tempXml.append(gen.writeValueOf("CreatedByUserName", userName));
                        tempXml.append(gen.writeValueOf("CreatedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString("CreatedDateTime")));
                        tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString("IntroductionDateTime")));

                        userName = rs.getString("IntroducedBy");
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }

                        tempXml.append(gen.writeValueOf("IntroducedBy", userName));
                        tempXml.append(gen.writeValueOf("IntroducedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString("ProcessInstanceState")));
                        tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString("InstrumentStatus")));
                        tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString("CheckListCompleteFlag")));
                        tempXml.append(gen.writeValueOf("Status", rs.getString("Status")));
                    }
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    tempXml.append("</Instrument>\n");

                    if (dataFlag) {
                        tempXml.append(WFSUtil.fetchAttributes(con, 0, 0,
                                processInstanceId, workItemId, "", engine, dbType, gen, "", false, false, false,sessionId,userid,debugFlag));
                    }

                    if (participant.gettype() == 'P') {
                        userName = "System";
                        userid = 0;
                    }
                    WFSUtil.generateLog(engine, con, 7,
                            processInstanceId, workItemId, processDefId,
                            activityId, activityName, queueid, userid, username,
                            0, queueName, null, null, null, null);

                } else {
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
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
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception ex) {
            }
            try {
                if (null != rs) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }

            try {
                if (null != stmt) {
                    stmt.close();
                    stmt = null;
                }

            } catch (Exception ex) {

            }

            try {
                if (null != pstmt) {
                    pstmt.close();
                    pstmt = null;
                }

            } catch (Exception ex) {

            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }

        }// end of finally
        return tempXml.toString();
    }
}
