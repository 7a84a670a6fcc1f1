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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface {

    /**
     * Releases locks on work items for a session, either by process
     * instance and work item id or for all items held by the current user, and
     * then builds the XML reply or the error reply.
     */
    public String WMUnlockWorkItem(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        PreparedStatement pstmt2 = null;
        PreparedStatement pstmt3 = null;

        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        

        String strqry = "";
        int res = -1;
        int sessionId = -1;
        int unlockByid = -1;
        int procDefId;
        int qId;
        int acid;
        String acname;
        String unlockTime;
        String prevDate;
        int userId = -1;
        String qType;
        String procInstId = "";
        int wrkItemId = -1;
        boolean workitemFound = false;

        String option = xmlParserInput.getValueOf("Option", "", false);
        String EngineName = "";
        try {
            sessionId = xmlParserInput.getIntOf("SessionId", 0, true);
            EngineName = xmlParserInput.getValueOf("EngineName");
            
            int iDbType = ServerProperty.getReference().getDBType(EngineName);
            
            char omniServiceFlag = xmlParserInput.getCharOf("OmniService", 'N', true);
            boolean debugFlag = xmlParserInput.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
            char ucOpt = xmlParserInput.getCharOf("UnlockOption", 'W', true);
            
            strqry = null;
            ArrayList paramList = new ArrayList();
            if ((ucOpt == 'W') || (ucOpt == 'w')) {
                procInstId = xmlParserInput.getValueOf("ProcessInstanceId", "", false);
                wrkItemId = xmlParserInput.getIntOf("WorkItemId", 0, false);
            } //endif option 'w'
            WFParticipant wfUser = null;
            if (omniServiceFlag == 'Y') {
                wfUser = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", (char) 'P', "SERVER", Locale.getDefault().toString());
            } else {
                wfUser = WFSUtil.WFCheckSession(con, sessionId);
            }
            if (wfUser != null) {
                userId = wfUser.getid();
                String username = wfUser.getname();
                char userType = wfUser.gettype();
                boolean adminUser = wfUser.getscope().equalsIgnoreCase("ADMIN");
                int indx = procInstId.indexOf(" ");
                if (indx > -1) {
                    procInstId = procInstId.substring(0, indx);
                }
                if (userType == 'P') {
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }
                    strqry = "Update WFInstrumentTable set LockStatus = ?, RoutingStatus =?, LockedByName = null, LockedTime = null,Q_UserId = 0,Q_QueueId = 0   where ProcessInstanceID= ? and WorkItemID= ?";
                    pstmt = con.prepareStatement(strqry);
                    WFSUtil.DB_SetString(1, "N", pstmt, iDbType);
                    WFSUtil.DB_SetString(2, "Y", pstmt, iDbType);
                    WFSUtil.DB_SetString(3, procInstId, pstmt, iDbType);
                    pstmt.setInt(4, wrkItemId);
                    paramList.add(Arrays.asList("N", "Y", procInstId, wrkItemId));
                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                    paramList.clear();
                    pstmt.close();
                    pstmt = null;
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
                        mainCode = 17;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                } else if (userType == 'U') {
                    if ((ucOpt == 'W') || (ucOpt == 'w')) {
                        strqry = "Select Q_UserId,ProcessDefID,ActivityId,ActivityName,QueueName,QueueType,Q_QueueID,LockedByName, LockedTime, " + WFSUtil.getDate(iDbType) + " from WFInstrumentTable " + WFSUtil.getTableLockHintStr(iDbType) + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =? and LockStatus =?";
                        pstmt = con.prepareStatement(strqry);
                        WFSUtil.DB_SetString(1, procInstId, pstmt, iDbType);
                        pstmt.setInt(2, wrkItemId);
                        WFSUtil.DB_SetString(3, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(4, "Y", pstmt, iDbType);
                    } else {
                        strqry = "Select Q_UserId, ProcessDefID, ActivityId, ActivityName, QueueName, QueueType, Q_QueueID," + "LockedByName, LockedTime, " + WFSUtil.getDate(iDbType) + ", ProcessInstanceID, WorkItemID from WFInstrumentTable " + WFSUtil.getTableLockHintStr(iDbType) + " where Q_UserId = ? and RoutingStatus =? and LockStatus =?";
                        pstmt = con.prepareStatement(strqry);
                        pstmt.setInt(1, userId);
                        WFSUtil.DB_SetString(2, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(3, "Y", pstmt, iDbType);
                    }
                    rs = WFSUtil.jdbcExecuteQuery(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                    paramList.clear();
                    try {
                        while (rs.next()) {
                            workitemFound = true;
                            unlockByid = rs.getInt(1);
                            procDefId = rs.getInt(2);
                            acid = rs.getInt(3);
                            acname = rs.getString(4);
                            rs.getString(5);
                            qType = rs.getString(6);
                            qId = rs.getInt(7);
                            rs.getString(8);
                            unlockTime = rs.getString(9);
                            prevDate = rs.getString(10);
                            if ((ucOpt == 'U') || (ucOpt == 'u')) {
                                procInstId = rs.getString(11);
                                wrkItemId = rs.getInt(12);
                            }
                            if (!adminUser && (unlockByid != userId)) {
                                mainCode = 6;
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            } else {
                                if (con.getAutoCommit()) {
                                    con.setAutoCommit(false);
                                }
                                if ((qType.startsWith("I")) || (qType.startsWith("F")) || (qType.startsWith("D")) || (qType.startsWith("N"))) {
                                    strqry = "update WFInstrumentTable set Q_UserId=?, AssignedUser=?, LockStatus=?,LockedByName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ?";
                                    pstmt2 = con.prepareStatement(strqry);
                                    pstmt2.setInt(1, 0);
                                    WFSUtil.DB_SetString(2, null, pstmt2, iDbType);
                                    WFSUtil.DB_SetString(3, "N", pstmt2, iDbType);
                                    WFSUtil.DB_SetString(4, procInstId, pstmt2, iDbType);
                                    pstmt2.setInt(5, wrkItemId);
                                    paramList.add(Arrays.asList(0, null, "N", procInstId, wrkItemId));
                                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt2, paramList, debugFlag, EngineName);
                                    paramList.clear();
                                    pstmt2.clearParameters();
                                } else {
                                    strqry = "update WFInstrumentTable set LockStatus=?,LockedByName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ?";
                                    pstmt3 = con.prepareStatement(strqry);
                                    WFSUtil.DB_SetString(1, "N", pstmt3, iDbType);
                                    WFSUtil.DB_SetString(2, procInstId, pstmt3, iDbType);
                                    pstmt3.setInt(3, wrkItemId);
                                    paramList.add(Arrays.asList("N", procInstId, wrkItemId));
                                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt3, paramList, debugFlag, EngineName);
                                    paramList.clear();
                                    pstmt3.clearParameters();
                                }
                                if (res > 0) {
                                    if (!con.getAutoCommit()) {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    if (wfUser.gettype() == 'P') {
                                        username = "System";
                                        userId = 0;
                                    }
                                    WFSUtil.generateLog(EngineName, con, 8, procInstId, wrkItemId, procDefId, acid, acname, qId, userId, username, 0, null, prevDate, null, unlockTime, null);
                                } else {
                                    mainCode = 17;
                                    subCode = 0;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                }
                            }
                        }
                    } catch (SQLException se) {
                        WFSUtil.printErr(EngineName, "", se);
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    if ((ucOpt == 'U') || (ucOpt == 'u')) {
                        strqry = "update WFInstrumentTable set Q_UserId = ?, AssignedUser = ? where QueueType = ? and Q_UserId =? and RoutingStatus = ? and LockStatus = ? ";
                        pstmt = con.prepareStatement(strqry);
                        pstmt.setInt(1, 0);
                        pstmt.setNull(2, java.sql.Types.CHAR);
                        WFSUtil.DB_SetString(3, "D", pstmt, iDbType);
                        pstmt.setInt(4, userId);
                        WFSUtil.DB_SetString(5, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(6, "N", pstmt, iDbType);
                        paramList.add(Arrays.asList(0, null, "D", userId, "N", "N"));
                        WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                        paramList.clear();

                    }
                    if (((ucOpt == 'W') || (ucOpt == 'w')) && !workitemFound) {
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        mainCode = 6;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen.createOutputFile("WMUnlockWorkItem"));

                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>");
                outputXML.append(0);
                outputXML.append("</MainCode>\n");
                outputXML.append("</Exception>\n");

                outputXML.append(xmlGen.closeOutputFile("WMUnlockWorkItem"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(EngineName, "", e);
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
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(EngineName, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(EngineName, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (JTSException ce) {
            WFSUtil.printErr(EngineName, "", ce);
            mainCode = 400;
            subCode = ce.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ce.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(EngineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(EngineName, "", e);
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
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (pstmt2 != null) {
                    pstmt2.close();
                    pstmt2 = null;
                }
                if (pstmt3 != null) {
                    pstmt3.close();
                    pstmt3 = null;
                }
            } catch (Exception e) {
            }

            if (mainCode != 0) {
                String strReturn = WFSUtil.generalError(option, EngineName, xmlGen, mainCode, subCode, errType, subject, descr);
                return (strReturn);
            }
        }
        return outputXML.toString();
    }
}
