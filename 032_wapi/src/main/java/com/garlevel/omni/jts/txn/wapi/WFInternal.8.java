package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class WFInternal extends NGOServerInterface {

    /**
     * API to get Search Criteria required for ProcessInstance search
     */
    public static String WFGetSearchCriteria(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer xml = new StringBuffer();
        StringBuffer outputXML = new StringBuffer(100);

        XMLGenerator generator = new XMLGenerator();
        try {
            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("ActivityId", 0, false);
            int dbType = ServerProperty.getReference().getDBType(engineName);
            String fieldName = "";

            int variableId = 0, varFieldId = 0, sVariableId = 0, sVarFieldId = 0;

            pstmt = con.prepareStatement("Select * from WFSoapReqCorrelationTable " + WFSUtil.getTableLockHintStr(dbType) +
                    " where processdefid = ? and activityId = ?");
            pstmt.setInt(1, processDefId);
            pstmt.setInt(2, activityId);

            pstmt.execute();
            rs = pstmt.getResultSet();
            while (rs != null && rs.next()) {
                fieldName = rs.getString(3);
                variableId = rs.getInt(4);
                varFieldId = rs.getInt(5);
                sVariableId = rs.getInt(7);
                sVarFieldId = rs.getInt(8);

                WFVariabledef attribs = (WFVariabledef)
                        CachedObjectCollection.getReference()
                                .getCacheObject(con, engineName, processDefId,
                                        "com.garlevel.omni.jts.cache.WFVariableCache",
                                        "0").getData();

                LinkedHashMap allFieldInfoMap = attribs.getAllFieldInfoMap();

                WFFieldInfo wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(variableId + "#" + varFieldId);
                String parentInfo = wfFieldInfo.getParentInfo();

                String tempStr = "";
                if (wfFieldInfo.getParentVarFieldId() > 0) {
                    // Nest the field name inside each of its parents' names
                    while (parentInfo != null) {
                        tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                        wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(parentInfo);

                        parentInfo = wfFieldInfo.getParentInfo();
                    }
                }

                tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                xml.append(generator.writeValueOf("InProcessVariables", tempStr));

                wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(sVariableId + "#" + sVarFieldId);
                parentInfo = wfFieldInfo.getParentInfo();

                tempStr = "";
                if (wfFieldInfo.getParentVarFieldId() > 0) {
                    while (parentInfo != null) {
                        tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();

                        wfFieldInfo = (WFFieldInfo) allFieldInfoMap.get(parentInfo);

                        parentInfo = wfFieldInfo.getParentInfo();
                    }
                }
                tempStr = generator.writeValueOf(wfFieldInfo.getName(), tempStr).toString();
                xml.append(generator.writeValueOf("SearchVariables", tempStr));
            }
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            outputXML.append(generator.createOutputFile("WFGetSearchCriteria"));
            outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

            outputXML.append(xml);
            outputXML.append(generator.closeOutputFile("WFGetSearchCriteria"));
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFGetSearchCriteria", engineName, generator, mainCode, subCode, errType, subject, descr);
        }

        return outputXML.toString();
    }

    public static String WFSetAssociatedURL(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer outputXML = new StringBuffer();
        outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        try {

            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("ActivityId", 0, false);
            String associatedUrl = parser.getValueOf("AssociatedUrl", "", false);
            int activityType = parser.getIntOf("ActivityType", 0, true);
            int dbType = ServerProperty.getReference().getDBType(engineName);

            pstmt = con.prepareStatement("Update activityTable set associatedUrl = ? where processdefid = ? and activityId = ?");
            pstmt.setString(1, " " + associatedUrl + " ");
            pstmt.setInt(2, processDefId);
            pstmt.setInt(3, activityId);

            pstmt.execute();
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            if (activityType == 27) {
                pstmt = con.prepareStatement("Update WFEventDefTable set associatedUrl = ? where processdefid = ? and EventInitiationActivityId = ? ");
                pstmt.setString(1, " " + associatedUrl + " ");
                pstmt.setInt(2, processDefId);
                pstmt.setInt(3, activityId);
                pstmt.execute();
            }
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            outputXML.append(generator.createOutputFile("WFSetAssociatedURL"));
            outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

            outputXML.append(generator.closeOutputFile("WFSetAssociatedURL"));

        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFSetAssociatedURL", engineName, generator, mainCode, subCode, errType, subject, descr);
        }

        return outputXML.toString();
    }

    public static String WFSplitWorkitemOnEvent(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0;
        int subCode = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer strBuff = new StringBuffer();
        StringBuffer outputXML = new StringBuffer();
        outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        boolean debug = true;
        ArrayList parameters = null;

        try {
            int newWorkitemId = 0;
            String tableNameStr="";
            int queueId = 0;
            engineName = parser.getValueOf("EngineName", "", false);
            int processDefId = parser.getIntOf("ProcessDefId", 0, false);
            int activityId = parser.getIntOf("TargetActivityId", 0, false);
            String activityName = parser.getValueOf("ActivityName", "", false);
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);
            int workitemId = parser.getIntOf("WorkitemID", 0, false);
            int sessionID = parser.getIntOf("sessionID", 0, false);
            debug = (parser.getValueOf("DebugFlag", "N", true)).equalsIgnoreCase("Y");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            parameters = new ArrayList();

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            if (participant != null) {
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                }
                tableNameStr=WFSUtil.searchAndLockWorkitem(con, engineName, processInstanceId, workitemId);
                String queueData[] = WFSUtil.getQueueForActivity(con, dbType, processDefId, activityId, 0, engineName);

                String qStr = "Select (Max(workitemId) + 1) newWorkitemId FROM WFInstrumentTable "
                        + WFSUtil.getTableLockHintStr(dbType) + " Where processInstanceId = ?";
                pstmt = con.prepareStatement(qStr);
                pstmt.setString(1, processInstanceId);
                parameters.add(0, processInstanceId);
                int userId = participant.getid();
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionID, userId, qStr, pstmt, parameters, debug, engineName);
                if (rs != null && rs.next()) {
                    newWorkitemId = rs.getInt("newWorkitemId");
                }
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;
                parameters.clear();

                qStr = "Select IntroducedAt from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
                        + " WHERE processInstanceId = ? AND workitemId =  ?";
                pstmt = con.prepareStatement(qStr);
                WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                pstmt.setInt(2, workitemId);
                String introducedAt = "";
                parameters.addAll(Arrays.asList(processInstanceId, workitemId));
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionID, userId, qStr, pstmt, parameters, debug,engineName);
                if (rs != null && rs.next()) {
                    introducedAt = rs.getString(1);
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                parameters.clear();

                strBuff = new StringBuffer(1000);
                strBuff.append("Insert into WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion,");
                strBuff.append("ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,");
                strBuff.append("ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId,");
                strBuff.append("Q_QueueId, Q_UserId, AssignedUser, FilterValue, CreatedDatetime, WorkItemState,");
                strBuff.append("StateName, ExpectedWorkitemDelay, PreviousStage, LockedByName, LockStatus,");
                strBuff.append("LockedTime, Queuename, Queuetype, NotifyStatus,");
                strBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, ");
                strBuff.append("VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, ");
                strBuff.append("VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, ");
                strBuff.append("VAR_LONG4,VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, ");
                strBuff.append("VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, ");
                strBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, ");
                strBuff.append("InstrumentStatus, CheckListCompleteFlag, SaveStage, HoldStatus, Status, ");
                strBuff.append("ReferredTo, ReferredToName, ReferredBy, ReferredByName, ");
                strBuff.append("ChildProcessInstanceId, ChildWorkitemId,routingStatus,Createdby,IntroducedAt) SELECT ");

                strBuff.append (" ProcessInstanceId, ?, ProcessName, ProcessVersion,");
                strBuff.append ("ProcessDefID, LastProcessedBy, ProcessedBy, ?, ?, ");
                strBuff.append (WFSUtil.getDate(dbType)).append(", ?, AssignmentType, CollectFlag, PriorityLevel, null, ?,");
                strBuff.append ("?, null, null, null, CreatedDatetime, ?,");
                strBuff.append ("? , null, null, null, N'N',");
                strBuff.append ("null, ?, ?, NotifyStatus, ");
                strBuff.append ("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, ");
                strBuff.append ("VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, ");
                strBuff.append ("VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, ");
                strBuff.append ("VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, ");
                strBuff.append ("VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, ");
                strBuff.append ("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, ");
                strBuff.append ("InstrumentStatus, CheckListCompleteFlag, null, null, Status, ");
                strBuff.append ("null, null, null, null, ");
                strBuff.append ("null, null, N'N' , ? , ? From ");
                strBuff.append(tableNameStr).append(" WHERE processInstanceId = ? ");
                strBuff.append(" AND workitemId =  ? ");

                pstmt = con.prepareStatement(strBuff.toString());
                pstmt.setInt(1, newWorkitemId);
                pstmt.setString(2, activityName);
                pstmt.setInt(3, activityId);
                pstmt.setInt(4, workitemId);
                pstmt.setInt(5, Integer.parseInt(queueData[4]));
                queueId = Integer.parseInt(queueData[0]);
                pstmt.setInt(6, queueId);
                pstmt.setInt(7, 2);
                pstmt.setString(8, "RUNNING");
                pstmt.setString(9, queueData[1]);
                pstmt.setString(10, queueData[2]);

                pstmt.setInt(11, userId);
                WFSUtil.DB_SetString(12, introducedAt, pstmt, dbType);
                pstmt.setString(13, processInstanceId);
                pstmt.setInt(14, workitemId);
                parameters.addAll(Arrays.asList(newWorkitemId, activityName, activityId, workitemId, queueData[4], queueId, 2, "RUNNING", queueData[1], queueData[2], userId, introducedAt, processInstanceId, workitemId));
                WFSUtil.jdbcExecuteUpdate(processInstanceId, sessionID, participant.getid(), strBuff.toString(), pstmt, parameters, debug, engineName);
                parameters.clear();
                pstmt.close();
                pstmt = null;

                if(!con.getAutoCommit()) {
                    con.commit();
                    con.setAutoCommit(true);
                }

            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (participant != null) {
                WFSUtil.generateLog(engineName, con, 101, processInstanceId,
                        workitemId, processDefId, activityId, activityName, queueId, participant.getid(), participant.getname(),
                        0, null, null, null, null, null);

                WFSUtil.generateLog(engineName, con, 103, processInstanceId,
                        workitemId, processDefId, activityId, activityName, queueId, participant.getid(), participant.getname(),
                        0, null, null, null, null, null);
            }

            if (mainCode == 0) {
                outputXML.append(generator.createOutputFile("WFSplitWorkitemOnEvent"));
                outputXML.append("<ProcessInstanceId>");
                outputXML.append(processInstanceId);
                outputXML.append("</ProcessInstanceId>");
                outputXML.append("<WorkitemId>");
                outputXML.append(newWorkitemId);
                outputXML.append("</WorkitemId>");
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(generator.closeOutputFile("WFSplitWorkitemOnEvent"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 15;
            subCode = 801;

            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);

            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if(!con.getAutoCommit()){
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception ignored) {
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ignored) {
                }
                pstmt = null;
            }
        }
        if (mainCode != 0) {
            return WFSUtil.generalError("WFSplitWorkitemOnEvent", engineName, generator, mainCode, subCode, errType,
                    subject, descr);
        }

        return outputXML.toString();
    }
}
