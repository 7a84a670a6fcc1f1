package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.misc.Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WMProcessDefinition extends NGOServerInterface {

    /**
     * Gathers a process definition and all of its related tables and writes them out as one XML document.
     */
    public String WFGetProcessInfo(Connection connection, XMLParser inParser, XMLGenerator xmlGen) throws JTSException,
            WFSException {
        StringBuffer outString = null;
        PreparedStatement stmt = null;
        String engineName = inParser.getValueOf("EngineName");
        int mainCode = 0, subCode = 0, connectedSite = 0;
        int iloop;
        String error = null, desc = null, errorType = "TEMPORARY";
        ResultSet rs_ProcessDefTable = null;
        int dbtype = 0;
        try {
            int iSessionID = inParser.getIntOf("SessionId", 0, true);
            int iProcessDefID = inParser.getIntOf("ProcessDefinitionId", 0, false);
            engineName = inParser.getValueOf("EngineName");
            dbtype = (ServerProperty.getReference()).getDBType(engineName);
            WFParticipant sessionUserWFParticipant = null;
            StringBuffer outputBuf = new StringBuffer(5120);
            char cMassConfigXML = inParser.getCharOf("OmniService", 'N', true);
            boolean bConsiderExternalTable = false;
            if (inParser.getValueOf("ExtTableDataFlag", "N", true).equalsIgnoreCase("Y")) {
                bConsiderExternalTable = true;
            }
            if (cMassConfigXML == 'Y') {
                sessionUserWFParticipant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale
                        .getDefault().toString());
            } else {
                sessionUserWFParticipant = WFSUtil.WFCheckSession(connection, iSessionID);
            }
            if (sessionUserWFParticipant == null) {
                error = WFSErrorMsg.getMessage(mainCode);
                desc = error;
                throw new WFSException(11, connectedSite, errorType, error, desc);
            }
            WFParticipant participant;
            participant = sessionUserWFParticipant;
            String status;
            status = "";
            String carry;
            carry = "";
            int remScratch, remComplete, moreData;
            remScratch = remComplete = moreData = 0;
            participant.getid();
            participant.gettype();
            outputBuf.append("\n<Process>\n");
            stmt = connection.prepareStatement(" SELECT ProcessDefId, VersionNo, ProcessName, ProcessState,"
                    + " RegPrefix, RegSuffix,"
                    + " RegStartingNo, ProcessTurnAroundTime, RegSeqLength,"
                    + "ThresholdRoutingCount" + " FROM "
                    + " processdeftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE"
                    + " ProcessDefId = ?");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            if (!rs_ProcessDefTable.next()) {
                error = WFSErrorMsg.getMessage(mainCode);
                desc = error;
                throw new WFSException(2, connectedSite, errorType, error, desc);
            }
            outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                    .getString("ProcessDefId")));
            outputBuf.append(xmlGen.writeValueOf("VersionNo", rs_ProcessDefTable.getString("VersionNo")));
            outputBuf.append(xmlGen
                    .writeValueOf("ProcessName", rs_ProcessDefTable.getString("ProcessName")));
            outputBuf.append(xmlGen.writeValueOf("ProcessState", rs_ProcessDefTable
                    .getString("ProcessState")));
            outputBuf.append(xmlGen.writeValueOf("RegPrefix", rs_ProcessDefTable.getString("RegPrefix")));
            outputBuf.append(xmlGen.writeValueOf("RegSuffix", rs_ProcessDefTable.getString("RegSuffix")));
            outputBuf.append(xmlGen.writeValueOf("RegStartingNo", String.valueOf(rs_ProcessDefTable
                    .getInt("RegStartingNo"))));
            outputBuf.append(xmlGen
                    .writeValueOf("RegSeqLength", String.valueOf(rs_ProcessDefTable.getInt("RegSeqLength"))));
            outputBuf.append(xmlGen.writeValueOf("ThresholdRoutingCount", String.valueOf(rs_ProcessDefTable
                    .getInt("ThresholdRoutingCount"))));
            int processTurnAroundTime = 0;
            processTurnAroundTime = rs_ProcessDefTable.getInt("ProcessTurnAroundTime");
            if (processTurnAroundTime > 0) {
                HashMap tmpObj = null;
                tmpObj = (HashMap) CachedObjectCollection.getReference().getCacheObject(connection,
                        engineName, iProcessDefID, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                WFDuration tat = (WFDuration) tmpObj.get(processTurnAroundTime + "");
                if (tat != null) {
                    outputBuf.append(xmlGen.writeValueOf("ProcessTurnAroundTime", tat.toString()));
                }
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection.prepareStatement("Select dmsSessionId From WFRoutingServerInfo");
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                outputBuf.append(xmlGen.writeValueOf("DMSSessionId", rs_ProcessDefTable
                        .getString("dmsSessionId")));
                break;
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection.prepareStatement("Select CabinetName ,RouteFolderId ,ScratchFolderId "
                    + ",WorkFlowFolderId ," + "CompletedFolderId ,  DiscardFolderId  from ProcessDefTable a "
                    + WFSUtil.getTableLockHintStr(dbtype) + " LEFT OUTER JOIN RouteFolderDefTable b " + ""
                    + WFSUtil.getTableLockHintStr(dbtype) + " ON a.ProcessDefId = b.ProcessDefId "
                    + " where a.ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            boolean bFoldersFound = false;
            while (rs_ProcessDefTable.next()) {
                if (!bFoldersFound) {
                    bFoldersFound = true;
                    outputBuf.append("<ProcessFolders>");
                }

                outputBuf.append(xmlGen.writeValueOf("CabinetName", rs_ProcessDefTable
                        .getString("CabinetName")));
                outputBuf.append(xmlGen.writeValueOf("RouteFolderId", rs_ProcessDefTable
                        .getString("RouteFolderId")));
                outputBuf.append(xmlGen.writeValueOf("ScratchFolderId", rs_ProcessDefTable
                        .getString("ScratchFolderId")));
                outputBuf.append(xmlGen.writeValueOf("WorkFlowFolderId", rs_ProcessDefTable
                        .getString("WorkFlowFolderId")));
                outputBuf.append(xmlGen.writeValueOf("CompletedFolderId", rs_ProcessDefTable
                        .getString("CompletedFolderId")));
                outputBuf.append(xmlGen.writeValueOf("DiscardFolderId", rs_ProcessDefTable
                        .getString("DiscardFolderId")));
                break;
            }
            if (bFoldersFound) {
                outputBuf.append("</ProcessFolders>");
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection
                    .prepareStatement("Select DatabaseName ,DatabaseType ,UserId ,PWD "
                            + ",TableName, ExtObjId, HostName, Service, Port " + " FROM "
                            + " extdbconftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " ProcessDefId = ? And ExtObjId = 1 ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("<ExternalTable>");
            if (rs_ProcessDefTable.next()) {
                outputBuf.append("\n");
                outputBuf.append(xmlGen.writeValueOf("DatabaseName", rs_ProcessDefTable
                        .getString("DatabaseName")));
                outputBuf.append(xmlGen.writeValueOf("DatabaseType", rs_ProcessDefTable
                        .getString("DatabaseType")));
                outputBuf.append(xmlGen.writeValueOf("UserId", rs_ProcessDefTable.getString("UserId")));
                outputBuf.append(xmlGen.writeValueOf("Password", rs_ProcessDefTable.getString("PWD")));
                outputBuf.append(xmlGen.writeValueOf("TableName", rs_ProcessDefTable.getString("TableName")));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable.getString("ExtObjId")));
                outputBuf.append(xmlGen.writeValueOf("HostName", rs_ProcessDefTable.getString("HostName")));
                outputBuf.append(xmlGen.writeValueOf("Service", rs_ProcessDefTable.getString("Service")));
                outputBuf.append(xmlGen.writeValueOf("Port", rs_ProcessDefTable.getString("Port")));
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection
                    .prepareStatement("Select Rec1, Rec2, Rec3, Rec4, Rec5 " + " FROM "
                            + " recordmappingtable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            if (rs_ProcessDefTable.next()) {
                outputBuf.append(xmlGen.writeValueOf("Rec1", rs_ProcessDefTable.getString("Rec1")));
                outputBuf.append(xmlGen.writeValueOf("Rec2", rs_ProcessDefTable.getString("Rec2")));
                outputBuf.append(xmlGen.writeValueOf("Rec3", rs_ProcessDefTable.getString("Rec3")));
                outputBuf.append(xmlGen.writeValueOf("Rec4", rs_ProcessDefTable.getString("Rec4")));
                outputBuf.append(xmlGen.writeValueOf("Rec5", rs_ProcessDefTable.getString("Rec5")));
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            outputBuf.append("</ExternalTable>");
            stmt = connection.prepareStatement("Select SystemDefinedName,"
                    + " UserDefinedName, VariableType, VariableScope, ExtObjId," + " DefaultValue,"
                    + " VariableId, Unbounded" + " FROM " + " varmappingtable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE" + " ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<VariableMappings>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<VariableMapping>\n");
                outputBuf.append(xmlGen.writeValueOf("SystemDefinedName", rs_ProcessDefTable
                        .getString("SystemDefinedName")));
                outputBuf.append(xmlGen.writeValueOf("UserDefinedName", rs_ProcessDefTable
                        .getString("UserDefinedName")));
                outputBuf.append(xmlGen.writeValueOf("VariableType", rs_ProcessDefTable
                        .getString("VariableType")));
                outputBuf.append(xmlGen.writeValueOf("VariableScope", rs_ProcessDefTable
                        .getString("VariableScope")));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable.getString("ExtObjId")));
                outputBuf.append(xmlGen.writeValueOf("DefaultValue", rs_ProcessDefTable
                        .getString("DefaultValue")));
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable.getString("VariableId")));
                outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                outputBuf.append("\n</VariableMapping>");

            }
            outputBuf.append("\n</VariableMappings>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            // UDT
            stmt = connection.prepareStatement("SELECT ParentTypeId, TypeFieldId, FieldName"
                    + ", WFType, TypeId, Unbounded" + " FROM " + " WFTypeDefTable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? " + "ORDER BY ParentTypeId, TypeFieldId ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<UserDefinedTypeInfo>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<UserDefinedType>\n");
                outputBuf.append(xmlGen.writeValueOf("ParentTypeId", rs_ProcessDefTable
                        .getString("ParentTypeId")));
                outputBuf
                        .append(xmlGen.writeValueOf("TypeFieldId", rs_ProcessDefTable.getString("TypeFieldId")));
                outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable.getString("FieldName")));
                outputBuf.append(xmlGen.writeValueOf("WFType", rs_ProcessDefTable.getString("WFType")));
                outputBuf.append(xmlGen.writeValueOf("TypeId", rs_ProcessDefTable.getString("TypeId")));
                outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                outputBuf.append("\n</UserDefinedType>");
            }
            outputBuf.append("\n</UserDefinedTypeInfo>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;

            // UDV
            stmt = connection.prepareStatement("SELECT VariableId, VarFieldId, TypeId, TypeFieldId"
                    + ", ParentVarFieldId" + " FROM " + " WFUDTVarMappingTable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? " + "ORDER BY VariableId, VarFieldId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<UserDefinedVarInfo>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<UserDefinedVar>\n");
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable.getString("VariableId")));
                outputBuf
                        .append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable.getString("VarFieldId")));
                outputBuf.append(xmlGen.writeValueOf("TypeId", rs_ProcessDefTable.getString("TypeId")));
                outputBuf.append(xmlGen.writeValueOf("TypeFieldId", rs_ProcessDefTable.getString("TypeFieldId")));
                outputBuf.append(xmlGen.writeValueOf("ParentVarFieldId", rs_ProcessDefTable
                        .getString("ParentVarFieldId")));
                outputBuf.append("\n</UserDefinedVar>");
            }
            outputBuf.append("\n</UserDefinedVarInfo>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;

            stmt = connection.prepareStatement("Select ExceptionId, "
                    + "ExceptionName, Description" + " FROM " + " exceptiondeftable  " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? order by ExceptionId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<Exceptions>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<Exception>\n");
                outputBuf.append(xmlGen.writeValueOf("ExceptionId", rs_ProcessDefTable
                        .getString("ExceptionId")));
                outputBuf.append(xmlGen.writeValueOf("ExceptionName", rs_ProcessDefTable
                        .getString("ExceptionName")));
                outputBuf.append(xmlGen.writeValueOf("Description", rs_ProcessDefTable
                        .getString("Description")));
                outputBuf.append("\n</Exception>");
            }
            outputBuf.append("\n</Exceptions>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            Vector vTriggers = new Vector();
            stmt = connection.prepareStatement("Select TriggerId, TriggerName, TriggerType, TriggerTypeName,"
                    + " Description" + " FROM " + " triggerdeftable  " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? order by triggerId ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                trigger trig = new trigger();
                trig.iTriggerId = rs_ProcessDefTable.getInt("TriggerId");
                trig.strTriggerName = rs_ProcessDefTable.getString("TriggerName");
                trig.strTriggerType = rs_ProcessDefTable.getString("TriggerType");
                trig.strTriggerTypeName = rs_ProcessDefTable.getString("TriggerTypeName");
                trig.strDescription = rs_ProcessDefTable.getString("Description");
                vTriggers.add(trig);
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            trigger triggerObj = null;
            outputBuf.append("\n<Triggers>\n");
            for (int j = 0; j < vTriggers.size(); j++) {
                triggerObj = (trigger) vTriggers.get(j);
                outputBuf.append("\n<Trigger>\n");
                outputBuf.append(xmlGen.writeValueOf("TriggerId", String.valueOf(triggerObj.iTriggerId)));
                outputBuf.append(xmlGen.writeValueOf("TriggerName", triggerObj.strTriggerName));
                outputBuf.append(xmlGen.writeValueOf("TriggerType", triggerObj.strTriggerType));
                outputBuf.append(xmlGen.writeValueOf("TriggerTypeName", triggerObj.strTriggerTypeName));
                outputBuf.append(xmlGen.writeValueOf("Description", triggerObj.strDescription));
                outputBuf.append(xmlGen.writeValueOf("AssociatedTAId", triggerObj.strAssociatedTAId));
                outputBuf.append("\n<Definition>\n");
                if (triggerObj.strTriggerType.trim().equalsIgnoreCase("M")) {
                    stmt = connection.prepareStatement("Select Subject,"
                            + " FromUser, VariableIdFrom, VarFieldIdFrom, FromUserType, ExtObjIdFromUser,"
                            + " ToUser, VariableIdTo, VarFieldIdTo, ToType, ExtObjIdTo,"
                            + " CCUser, VariableIdCC, VarFieldIdCC,  CCType, ExtObjIdCC,"
                            + " Message, BCCUser, VariableIdBCC, VarFieldIdBCC, BCCType, ExtObjIdBCC,"
                            + " MailPriority, VariableIdMailPriority, VarFieldIdMailPriority, MailPriorityType,"
                            + " ExtObjIdMailPriority" + " FROM " + " mailtriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("Subject", rs_ProcessDefTable
                                .getString("Subject")));
                        outputBuf.append(xmlGen.writeValueOf("FromUser", rs_ProcessDefTable
                                .getString("FromUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdFrom", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdFrom"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdFrom", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdFrom"))));
                        outputBuf.append(xmlGen.writeValueOf("FromUserType", rs_ProcessDefTable
                                .getString("FromUserType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdFromUser", rs_ProcessDefTable
                                .getString("ExtObjIdFromUser")));
                        outputBuf.append(xmlGen.writeValueOf("ToUser", rs_ProcessDefTable
                                .getString("ToUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdTo", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdTo"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdTo", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdTo"))));
                        outputBuf.append(xmlGen.writeValueOf("ToType", rs_ProcessDefTable.getString("ToType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdTo", rs_ProcessDefTable
                                .getString("ExtObjIdTo")));
                        outputBuf.append(xmlGen.writeValueOf("CCUser", rs_ProcessDefTable.getString("CCUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdCC"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdCC"))));
                        outputBuf.append(xmlGen.writeValueOf("CCType", rs_ProcessDefTable.getString("CCType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdCC", rs_ProcessDefTable
                                .getString("ExtObjIdCC")));
                        outputBuf
                                .append(xmlGen.writeValueOf("BCCUser", rs_ProcessDefTable.getString("BCCUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdBCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdBCC"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdBCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdBCC"))));
                        outputBuf
                                .append(xmlGen.writeValueOf("BCCType", rs_ProcessDefTable.getString("BCCType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdBCC", rs_ProcessDefTable
                                .getString("ExtObjIdBCC")));
                        outputBuf.append(xmlGen.writeValueOf("MailPriority", rs_ProcessDefTable
                                .getString("MailPriority")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdMailPriority", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdMailPriority"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdMailPriority", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdMailPriority"))));
                        outputBuf.append(xmlGen.writeValueOf("MailPriorityType", rs_ProcessDefTable
                                .getString("MailPriorityType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdMailPriority", rs_ProcessDefTable
                                .getString("ExtObjIdMailPriority")));
                        outputBuf.append("<Message>");
                        Object[] tmpData = WFSUtil
                                .getBIGData(connection, rs_ProcessDefTable, "Message", dbtype, null);
                        outputBuf.append(tmpData[0]);
                        outputBuf.append("</Message>");
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("D")) {
                    stmt = connection.prepareStatement("Select VariableName,"
                            + " Type, ExtObjId " + " FROM " + " dataentrytriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("VariableName", rs_ProcessDefTable
                                .getString("VariableName")));
                        outputBuf.append(xmlGen.writeValueOf("Type", rs_ProcessDefTable.getString("Type")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable
                                .getString("ExtObjId")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("S")
                        || triggerObj.strTriggerType.trim().equalsIgnoreCase("C")) {
                    if (triggerObj.strTriggerType.trim().equalsIgnoreCase("C")) {
                        stmt = connection
                                .prepareStatement("select WorkstepName, VariableId, VarFieldId, Type,"
                                        + " GenerateSameParent " + " from " + " WFCreateChildWITable  "
                                        + WFSUtil.getTableLockHintStr(dbtype) + " where processdefid = ?"
                                        + " and triggerId = ? ");
                        stmt.setInt(1, iProcessDefID);
                        stmt.setInt(2, triggerObj.iTriggerId);
                        stmt.execute();
                        rs_ProcessDefTable = stmt.getResultSet();
                        outputBuf.append("\n<CreateChildWIActivities>\n");
                        while (rs_ProcessDefTable.next()) {
                            outputBuf.append("\n<Activity>\n");
                            outputBuf.append(xmlGen.writeValueOf("ActivityName", rs_ProcessDefTable
                                    .getString("WorkstepName")));
                            outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                                    .getString("VariableId")));
                            outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                                    .getString("VarFieldId")));
                            outputBuf.append(xmlGen.writeValueOf("VariableType", rs_ProcessDefTable
                                    .getString("Type")));
                            outputBuf.append(xmlGen.writeValueOf("GenerateSameParent", rs_ProcessDefTable
                                    .getString("GenerateSameParent")));
                            outputBuf.append("\n</Activity>\n");
                        }
                        outputBuf.append("\n</CreateChildWIActivities>\n");
                        if (rs_ProcessDefTable != null) {
                            rs_ProcessDefTable.close();
                            rs_ProcessDefTable = null;
                        }
                        stmt.close();
                        stmt = null;
                    }
                    stmt = connection.prepareStatement("Select Param1, Type1, ExtObjId1,"
                            + " VariableId_1, VarFieldId_1," + " Param2, Type2, ExtObjId2,"
                            + " VariableId_2, VarFieldId_2" + " FROM " + " datasettriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<Attributes>\n");
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<Attribute>\n");
                        outputBuf.append(xmlGen.writeValueOf("Param1", rs_ProcessDefTable.getString("Param1")));
                        outputBuf.append(xmlGen.writeValueOf("Type1", rs_ProcessDefTable.getString("Type1")));
                        outputBuf.append(xmlGen
                                .writeValueOf("ExtObjId1", rs_ProcessDefTable.getString("ExtObjId1")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId_1", rs_ProcessDefTable
                                .getString("VariableId_1")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", rs_ProcessDefTable
                                .getString("VarFieldId_1")));
                        outputBuf.append(xmlGen.writeValueOf("Param2", rs_ProcessDefTable.getString("Param2")));
                        outputBuf.append(xmlGen.writeValueOf("Type2", rs_ProcessDefTable.getString("Type2")));
                        outputBuf.append(xmlGen
                                .writeValueOf("ExtObjId2", rs_ProcessDefTable.getString("ExtObjId2")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId_2", rs_ProcessDefTable
                                .getString("VariableId_2")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", rs_ProcessDefTable
                                .getString("VarFieldId_2")));
                        outputBuf.append("\n</Attribute>\n");
                    }
                    outputBuf.append("\n</Attributes>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("X")) {
                    stmt = connection.prepareStatement("Select ExceptionName, Attribute,"
                            + " RaiseViewComment, ExceptionId " + " FROM " + " exceptiontriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ExceptionName", rs_ProcessDefTable
                                .getString("ExceptionName")));
                        outputBuf.append(xmlGen.writeValueOf("Attribute", rs_ProcessDefTable
                                .getString("Attribute")));
                        outputBuf.append(xmlGen.writeValueOf("RaiseViewComment", rs_ProcessDefTable
                                .getString("RaiseViewComment")));
                        outputBuf.append(xmlGen.writeValueOf("ExceptionId", rs_ProcessDefTable
                                .getString("ExceptionId")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("E")) {
                    stmt = connection.prepareStatement("Select FunctionName, ArgList,"
                            + " HttpPath " + " FROM " + " executetriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf
                                .append(xmlGen.writeValueOf("FunctionName", rs_ProcessDefTable.getString("FunctionName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                        outputBuf.append(xmlGen.writeValueOf("HttpPath", rs_ProcessDefTable.getString("HttpPath")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("G")) {
                    stmt = connection.prepareStatement("Select FileName, ApplicationName,"
                            + " ArgList, GenDocType, format " + " FROM " + " generateresponsetable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + ", TemplateDefinitionTable "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " TemplateDefinitionTable.ProcessDefId = GenerateResponseTable.ProcessDefId and"
                            + " FileName = TemplateFileName " + " AND TemplateDefinitionTable.processDefId = ?"
                            + " AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("FileName", rs_ProcessDefTable
                                .getString("FileName")));
                        outputBuf.append(xmlGen.writeValueOf("ApplicationName", rs_ProcessDefTable
                                .getString("ApplicationName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                        outputBuf.append(xmlGen.writeValueOf("GenDocType", rs_ProcessDefTable
                                .getString("GenDocType")));
                        outputBuf.append(xmlGen.writeValueOf("Format", rs_ProcessDefTable.getString("format")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("L")) {
                    stmt = connection.prepareStatement("Select ApplicationName, ArgList" + " FROM "
                            + " launchapptriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ApplicationName", rs_ProcessDefTable
                                .getString("ApplicationName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("U")) {
                    stmt = connection.prepareStatement("Select ClassName, "
                            + "ExecutableClass, HttpPath" + " FROM " + " triggerTypeDefTable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? " + "AND TypeName = ?");
                    stmt.setInt(1, iProcessDefID);
                    WFSUtil.DB_SetString(2, triggerObj.strTriggerTypeName.trim(), stmt, dbtype);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ClassName", rs_ProcessDefTable
                                .getString("ClassName")));
                        outputBuf.append(xmlGen.writeValueOf("ExecutableClass", rs_ProcessDefTable
                                .getString("ExecutableClass")));
                        outputBuf.append(xmlGen.writeValueOf("HttpPath", rs_ProcessDefTable
                                .getString("HttpPath")));
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                        stmt.close();
                        stmt = null;
                    }
                }
                outputBuf.append("\n</Definition>\n");
                outputBuf.append("\n</Trigger>\n");
            }
            outputBuf.append("\n</Triggers>\n");
          
            // ------ Activity Creation
            outputBuf.append("\n<Activities>\n");
            stmt = connection.prepareStatement("Select ActivityId, BlockId, ActivityType, ActivityName,"
                    + " Description, NeverExpireFlag, Expiry, ExpiryActivity, "
                    + " TargetActivity, AllowReassignment, CollectNoOfInstances, PrimaryActivity,"
                    + " ExpireOnPrimaryFlag, TriggerId, " + " HoldExecutable, HoldTillVariable, ExtObjId, "
                    + " MainClientInterface, ServerInterface, " + " WebclientInterface, ActivityTurnAroundTime,"
                    + " AppExecutionFlag, AppExecutionValue, ExpiryOperator, "
                    + "TATCalFlag, ExpCalFlag, " + " DeleteOnCollect, associatedActivityId FROM " + " ActivityTable  "
                    + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  order By ActivityId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
             Activity activityObj = null;
               Vector vActivities = new Vector();
            while (rs_ProcessDefTable.next()) {
                activityObj = new Activity();
                activityObj.iActivityId = rs_ProcessDefTable.getInt("ActivityId");
                activityObj.iBlockId = rs_ProcessDefTable.getInt("BlockId");
                activityObj.iActivityType = rs_ProcessDefTable.getInt("ActivityType");
                activityObj.strActivityName = rs_ProcessDefTable.getString("ActivityName");
                activityObj.strDescription = rs_ProcessDefTable.getString("Description");
                activityObj.strNeverExpireFlag = rs_ProcessDefTable.getString("NeverExpireFlag");
                // Expiry is stored as text; a non-numeric value counts as no expiry
                String expiryStr = rs_ProcessDefTable.getString("Expiry");

                int expiry;
                try {
                    expiry = Integer.parseInt(expiryStr);
                } catch (NumberFormatException nfe) {
                    expiry = 0;
                }

                int actTAT = 0;
                HashMap hDuration = (HashMap) CachedObjectCollection.getReference()
                        .getCacheObject(connection, engineName, iProcessDefID,
                                "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                if (expiry > 0) {
                    activityObj.expiryDuration = (WFDuration) hDuration.get(expiry + "");
                } else {
                    activityObj.expiryDuration = null;
                }
                actTAT = rs_ProcessDefTable.getInt("ActivityTurnAroundTime");
                if (actTAT > 0) {
                    activityObj.actTATDuration = (WFDuration) hDuration.get(actTAT + "");
                } else {
                    activityObj.actTATDuration = null;
                }
                activityObj.strExpiryActivity = rs_ProcessDefTable.getString("ExpiryActivity");
                activityObj.iTargetActivity = rs_ProcessDefTable.getInt("TargetActivity");
                activityObj.strAllowReassignment = rs_ProcessDefTable.getString("AllowReassignment");
                activityObj.iCollectNoOfInstances = rs_ProcessDefTable.getInt("CollectNoOfInstances");
                activityObj.strPrimaryActivity = rs_ProcessDefTable.getString("PrimaryActivity");
                activityObj.strExpireOnPrimaryFlag = rs_ProcessDefTable.getString("ExpireOnPrimaryFlag");
                activityObj.iTriggerId = rs_ProcessDefTable.getInt("TriggerId");
                activityObj.strHoldExecutable = rs_ProcessDefTable.getString("HoldExecutable");
                activityObj.strHoldTillVariable = rs_ProcessDefTable.getString("HoldTillVariable");
                activityObj.iExtObjId = rs_ProcessDefTable.getInt("ExtObjId");
                activityObj.strMainClientInterface = rs_ProcessDefTable.getString("MainClientInterface");
                activityObj.strServerInterface = rs_ProcessDefTable.getString("ServerInterface");
                activityObj.strWebclientInterface = rs_ProcessDefTable.getString("WebclientInterface");
                activityObj.strAppExecutionFlag = rs_ProcessDefTable.getString("AppExecutionFlag");
                activityObj.strAppExecutionValue = rs_ProcessDefTable.getString("AppExecutionValue");
                activityObj.iExpiryOperator = rs_ProcessDefTable.getInt("ExpiryOperator");

                activityObj.tatCalFlag = rs_ProcessDefTable.getString("TATCalFlag");
                activityObj.expCalFlag = rs_ProcessDefTable.getString("ExpCalFlag");
                activityObj.deleteOnCollectFlag = rs_ProcessDefTable.getString("DeleteOnCollect");
                activityObj.associatedActivityId = rs_ProcessDefTable.getInt("associatedActivityId");
                vActivities.add(activityObj);
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            for (iloop = 0; iloop < vActivities.size(); iloop++) {
                activityObj = (Activity) vActivities.get(iloop);
                // ----Activity BEGIN
                outputBuf.append("\n<Activity>\n");
                outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(activityObj.iActivityId)));
                outputBuf.append(xmlGen.writeValueOf("BlockId", String.valueOf(activityObj.iBlockId)));
                outputBuf.append(xmlGen.writeValueOf("ActivityType", String
                        .valueOf(activityObj.iActivityType)));
                outputBuf.append(xmlGen.writeValueOf("ActivityName", activityObj.strActivityName));
                outputBuf.append(xmlGen.writeValueOf("Description", activityObj.strDescription));
                outputBuf.append(xmlGen.writeValueOf("NeverExpireFlag", activityObj.strNeverExpireFlag));
                if (activityObj.expiryDuration != null) {
                    outputBuf.append(xmlGen.writeValueOf("ExpiryDuration", activityObj.expiryDuration.toString()));
                }
                outputBuf.append(xmlGen.writeValueOf("ExpiryActivity", activityObj.strExpiryActivity));
                outputBuf
                        .append(xmlGen.writeValueOf("TargetActivity", String.valueOf(activityObj.iTargetActivity)));
                outputBuf.append(xmlGen.writeValueOf("AllowReassignment", activityObj.strAllowReassignment));
                outputBuf.append(xmlGen.writeValueOf("CollectNoOfInstances", String
                        .valueOf(activityObj.iCollectNoOfInstances)));
                outputBuf.append(xmlGen.writeValueOf("PrimaryActivity", activityObj.strPrimaryActivity));
                if (activityObj.iActivityType == 1
                        && activityObj.strPrimaryActivity != null
                        && activityObj.strPrimaryActivity.trim().equalsIgnoreCase("Y")) {
                    outputBuf.append(xmlGen.writeValueOf("DefaultWorkIntroduction", "Y"));
                }
                outputBuf.append(xmlGen.writeValueOf("ExpireOnPrimaryFlag", activityObj.strExpireOnPrimaryFlag));
                outputBuf.append(xmlGen.writeValueOf("TriggerId", String.valueOf(activityObj.iTriggerId)));
                outputBuf.append(xmlGen.writeValueOf("HoldExecutable", activityObj.strHoldExecutable));
                outputBuf.append(xmlGen.writeValueOf("HoldTillVariable", activityObj.strHoldTillVariable));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", String.valueOf(activityObj.iExtObjId)));
                outputBuf.append(xmlGen.writeValueOf("MainClientInterface", activityObj.strMainClientInterface));
                outputBuf.append(xmlGen.writeValueOf("ServerInterface", activityObj.strServerInterface));
                outputBuf.append(xmlGen.writeValueOf("WebclientInterface", activityObj.strWebclientInterface));
                if (activityObj.actTATDuration != null) {
                    outputBuf.append(xmlGen.writeValueOf("ActivityTurnAroundTime", activityObj.actTATDuration
                            .toString()));
                }
                outputBuf.append(xmlGen.writeValueOf("AppExecutionFlag", activityObj.strAppExecutionFlag));
                outputBuf.append(xmlGen.writeValueOf("AppExecutionValue", activityObj.strAppExecutionValue));
                outputBuf.append(xmlGen.writeValueOf("ExpiryOperator", String.valueOf(activityObj.iExpiryOperator)));
                outputBuf.append(xmlGen.writeValueOf("ActivityTatCalFlag", String
                        .valueOf(activityObj.tatCalFlag)));
                outputBuf.append(xmlGen.writeValueOf("ExpCalFlag", String.valueOf(activityObj.expCalFlag)));
                outputBuf.append(xmlGen.writeValueOf("DeleteOnCollectFlag", String
                        .valueOf(activityObj.deleteOnCollectFlag)));
                outputBuf.append(xmlGen.writeValueOf("AssociatedActivityId", String
                        .valueOf(activityObj.associatedActivityId)));
                stmt = connection.prepareStatement("Select StreamId FROM " + " StreamDefTable  "
                        + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  AND ActivityId = ? "
                        + "AND StreamName='Default'");
                stmt.setInt(1, iProcessDefID);
                stmt.setInt(2, activityObj.iActivityId);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                if (rs_ProcessDefTable.next()) {
                    outputBuf.append(xmlGen.writeValueOf("DefaultStream", rs_ProcessDefTable
                            .getString(1)));
                }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                stmt.close();
                stmt = null;
                // ------Subprocess Block
                if (activityObj.iActivityType == 18
                        || activityObj.iActivityType == 2) {
                    stmt = connection.prepareStatement("Select ImportedProcessName, ImportedFieldName,"
                            + " FieldDataType, FieldType," + " VariableId, VarFieldId, DisplayName " + " FROM "
                            + " ImportedProcessDeftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  "
                            + "AND ActivityId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<SubProcessData>\n");
                    outputBuf.append("\n<ImportedProcessDefData>\n");
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<ImportedProcessDefinition>\n");
                        outputBuf.append(xmlGen.writeValueOf("ImportedProcessName", rs_ProcessDefTable
                                .getString("ImportedProcessName")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedFieldName", rs_ProcessDefTable
                                        .getString("ImportedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("FieldDataType", rs_ProcessDefTable
                                .getString("FieldDataType")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable
                                .getString("FieldType")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                                .getString("VariableId")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                                .getString("VarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("DisplayName", rs_ProcessDefTable
                                .getString("DisplayName")));
                        outputBuf.append("\n</ImportedProcessDefinition>\n");
                    }
                    outputBuf.append("\n</ImportedProcessDefData>\n");
                    outputBuf.append("\n<InitiateWorkitemData>\n");
                    stmt = connection
                            .prepareStatement("Select ImportedProcessName, ImportedFieldName, MappedFieldName,"
                                    + " FieldType, MapType," + " ImportedVariableId, ImportedVarFieldId,"
                                    + " MappedVariableId, MappedVarFieldId, DisplayName "
                                    + " FROM " + " InitiateWorkitemDefTable  "
                                    + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                                    + "processDefId = ?  AND ActivityId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<InitiateProcessDefinition>\n");
                        outputBuf.append(xmlGen.writeValueOf("ImportedProcessName", rs_ProcessDefTable
                                .getString("ImportedProcessName")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedFieldName", rs_ProcessDefTable
                                .getString("ImportedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("MappedFieldName", rs_ProcessDefTable
                                .getString("MappedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable
                                .getString("FieldType")));
                        outputBuf.append(xmlGen.writeValueOf("MapType", rs_ProcessDefTable
                                .getString("MapType")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedVariableId", rs_ProcessDefTable
                                .getString("ImportedVariableId")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedVarFieldId", rs_ProcessDefTable
                                .getString("ImportedVarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("MappedVariableId", rs_ProcessDefTable
                                .getString("MappedVariableId")));
                        outputBuf.append(xmlGen.writeValueOf("MappedVarFieldId", rs_ProcessDefTable
                                .getString("MappedVarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("DisplayName", rs_ProcessDefTable
                                .getString("DisplayName")));
                        outputBuf.append("\n</InitiateProcessDefinition>\n");
                    }
                    outputBuf.append("\n</InitiateWorkitemData>\n");
                    outputBuf.append("\n</SubProcessData>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                }
                // Export Block
                if (activityObj.iActivityType == 20) {
                    stmt = connection.prepareStatement("SELECT TableName " + " FROM " + " WFExportTable "
                            + WFSUtil.getTableLockHintStr(dbtype) + " Where ProcessDefID = ? AND ActivityID = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<ExportData>\n");
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("TableName", rs_ProcessDefTable
                                .getString("TableName")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                    stmt = connection
                            .prepareStatement(" SELECT FieldName, MappedFieldName, "
                                    + "DocTypeDefId ,VariableId, VarFieldId,"
                                    + "ExtMethodIndex,OrderId, ExportAllDocs" + " FROM " + " WFDataMapTable "
                                    + WFSUtil.getTableLockHintStr(dbtype) + " "
                                    + " WHERE ProcessDefID = ? AND ActivityID = ? "
                                    + " ORDER BY OrderId ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();

                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<FieldMapping>\n");
                        outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable
                                .getString("FieldName")));
                        outputBuf.append(xmlGen.writeValueOf("MappedFieldName", rs_ProcessDefTable
                                .getString("MappedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableId"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldId"))));
                        outputBuf.append(xmlGen.writeValueOf("DocTypeDefId", String
                                .valueOf(rs_ProcessDefTable.getInt("DocTypeDefId"))));
                        outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String
                                .valueOf(rs_ProcessDefTable.getInt("ExtMethodIndex"))));
                        outputBuf.append(xmlGen.writeValueOf("RuleID", String.valueOf(rs_ProcessDefTable
                                .getInt("OrderId"))));
                        outputBuf.append(xmlGen.writeValueOf("ExportAllDocs", rs_ProcessDefTable
                                .getString("ExportAllDocs")));
                        outputBuf.append("\n</FieldMapping>\n");
                    }
                    outputBuf.append("\n</ExportData>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                }
                // Export Block - End
                stmt = connection.prepareStatement("Select RuleType, RuleOrderId,"
                        + " RuleId, ConditionOrderId, Param1, Type1,"
                        + " ExtObjId1, VariableId_1, VarFieldId_1, Param2, Type2,"
                        + " ExtObjId2, VariableId_2, VarFieldId_2, Operator, LogicalOp"
                        + " FROM " + " ruleconditiontable " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                        + "ProcessDefId = ?  AND ActivityId = ? " + " order by RuleType,RuleOrderID,"
                        + "RuleID,ConditionOrderID ASC");
                stmt.setInt(1, iProcessDefID);
                stmt.setInt(2, activityObj.iActivityId);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                RuleCondition ruleCondition = null;
                int curRuleId = -1;
                Vector vRules = new Vector();
                String curRuleType = "";
                int iRuleItr = 0;
                while (rs_ProcessDefTable.next()) {
                    ruleCondition = new RuleCondition();
                    ruleCondition.strRuleType = rs_ProcessDefTable.getString("RuleType");
                    ruleCondition.iRuleOrderId = rs_ProcessDefTable.getInt("RuleOrderId");
                    ruleCondition.iRuleId = rs_ProcessDefTable.getInt("RuleId");
                    ruleCondition.iConditionOrderId = rs_ProcessDefTable.getInt("ConditionOrderId");
                    ruleCondition.strParam1 = rs_ProcessDefTable.getString("Param1");
                    ruleCondition.strType1 = rs_ProcessDefTable.getString("Type1");
                    ruleCondition.iExtObjId1 = rs_ProcessDefTable.getInt("ExtObjId1");
                    ruleCondition.strVariableId_1 = rs_ProcessDefTable.getString("VariableId_1");
                    ruleCondition.strVarFieldId_1 = rs_ProcessDefTable.getString("VarFieldId_1");
                    ruleCondition.strParam2 = rs_ProcessDefTable.getString("Param2");
                    ruleCondition.strType2 = rs_ProcessDefTable.getString("Type2");
                    ruleCondition.iExtObjId2 = rs_ProcessDefTable.getInt("ExtObjId2");
                    ruleCondition.strVariableId_2 = rs_ProcessDefTable.getString("VariableId_2");
                    ruleCondition.strVarFieldId_2 = rs_ProcessDefTable.getString("VarFieldId_2");
                    ruleCondition.strOperator = rs_ProcessDefTable.getString("Operator");
                    ruleCondition.strLogicalOp = rs_ProcessDefTable.getString("LogicalOp");
                    vRules.add(iRuleItr++, ruleCondition);
                }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                stmt.close();
                stmt = null;
                for (int i = 0; i < vRules.size(); i++) {
                    ruleCondition = (RuleCondition) vRules.get(i);
                    // New Rule
                    if (ruleCondition.iRuleId != curRuleId
                            || !ruleCondition.strRuleType.equalsIgnoreCase(curRuleType)) {
                        // ----Rule BEGIN
                        if (i == 0) {
                            outputBuf.append("\n<Rules>\n");
                        } else {
                            outputBuf.append("\n</Conditions>\n");
                            outputBuf.append("\n</Rule>\n");
                        }
                        outputBuf.append("\n<Rule>\n");
                        // ------Operations BEGIN
                        outputBuf.append("<Operations>\n");
                        if (ruleCondition.strRuleType.trim().equalsIgnoreCase("S")) {
                            outputBuf.append("\n<Operation>\n");
                            String strOperation = "STREAM";
                            outputBuf.append(xmlGen.writeValueOf("OperationType", strOperation));
                            outputBuf.append(xmlGen.writeValueOf("StreamId", String.valueOf(ruleCondition.iRuleId)));
                            outputBuf.append("\n</Operation>\n");
                        } else {
                            stmt = connection.prepareStatement("Select RuleType, RuleId,"
                                    + " OperationType, Param1, Type1, ExtObjId1, VariableId_1, VarFieldId_1, "
                                    + " Param2, Type2, ExtObjId2, VariableId_2, VarFieldId_2,"
                                    + " Param3, Type3, ExtObjId3, VariableId_3, VarFieldId_3,"
                                    + " Operator, OperationOrderId, CommentFlag, RuleCalFlag ,FunctionType"
                                    + " FROM " + " ruleoperationtable  " + WFSUtil.getTableLockHintStr(dbtype)
                                    + " WHERE " + "processDefId = ?  AND ActivityId = ? AND RuleId = ?"
                                    + " AND RuleType =? ORDER BY OperationOrderId");
                            stmt.setInt(1, iProcessDefID);
                            stmt.setInt(2, activityObj.iActivityId);
                            stmt.setInt(3, ruleCondition.iRuleId);
                            WFSUtil.DB_SetString(4, ruleCondition.strRuleType, stmt, dbtype);
                            stmt.execute();
                            rs_ProcessDefTable = stmt.getResultSet();
                            while (rs_ProcessDefTable.next()) {
                                // ------Operation BEGIN
                                outputBuf.append("\n<Operation>\n");
                                outputBuf.append(xmlGen.writeValueOf("RuleType", rs_ProcessDefTable
                                        .getString("RuleType")));
                                outputBuf.append(xmlGen.writeValueOf("RuleId", rs_ProcessDefTable
                                        .getString("RuleId")));
                                int optype = rs_ProcessDefTable.getInt("OperationType");
                                outputBuf.append(xmlGen.writeValueOf("OperationType", rs_ProcessDefTable
                                        .getString("OperationType")));
                                outputBuf.append(xmlGen.writeValueOf("Param1", rs_ProcessDefTable
                                        .getString("Param1")));
                                outputBuf.append(xmlGen.writeValueOf("Type1", rs_ProcessDefTable
                                        .getString("Type1")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_1", rs_ProcessDefTable
                                        .getString("VariableId_1")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", rs_ProcessDefTable
                                        .getString("VarFieldId_1")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId1", rs_ProcessDefTable
                                        .getString("ExtObjId1")));
                                outputBuf.append(xmlGen.writeValueOf("Param2", rs_ProcessDefTable
                                        .getString("Param2")));
                                outputBuf.append(xmlGen.writeValueOf("Type2", rs_ProcessDefTable
                                        .getString("Type2")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId2", rs_ProcessDefTable
                                        .getString("ExtObjId2")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_2", rs_ProcessDefTable
                                        .getString("VariableId_2")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", rs_ProcessDefTable
                                        .getString("VarFieldId_2")));
                                String type = rs_ProcessDefTable.getString("Type3");
                                String operator = rs_ProcessDefTable.getString("Param3");
                                if ((optype == 24 || optype == 26)
                                        && operator != null && type != null && !operator.equalsIgnoreCase("")
                                        && !type.equalsIgnoreCase("")) {
                                    String escalationDuration = "";
                                    int expiry = 0;
                                    outputBuf.append("<Param3>");
                                    String strParam3 = "";
                                    String escalationMode = "";
                                    int begIdx, endIdx, begIdx1, endIdx1;
                                    strParam3 = operator.trim();
                                    if ((begIdx = strParam3.indexOf("<Expression>")) >= 0) {
                                        endIdx = strParam3.indexOf("</Expression>");
                                        begIdx1 = strParam3.indexOf("<Mode>");
                                        endIdx1 = strParam3.indexOf("</Mode>");
                                        escalationDuration = strParam3.substring(begIdx + 12, endIdx);
                                        expiry = Integer.parseInt(escalationDuration);
                                        escalationMode = strParam3.substring(begIdx1 + 6, endIdx1);
                                        outputBuf.append(xmlGen.writeValueOf("Mode", escalationMode));
                                    } else {
                                        expiry = Integer.parseInt(strParam3);
                                    }
                                    if (expiry > 0) {
                                        HashMap hDur = null;
                                        hDur = (HashMap) CachedObjectCollection.getReference()
                                                .getCacheObject(connection, engineName, iProcessDefID,
                                                        "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                                        WFDuration duration = (WFDuration) hDur.get(expiry + "");
                                        if (duration != null) {
                                            outputBuf.append(xmlGen.writeValueOf("EscalationDuration", duration
                                                    .toString()));
                                        }
                                    }
                                    outputBuf.append("</Param3>");
                                } else {
                                    outputBuf.append(xmlGen.writeValueOf("Param3", rs_ProcessDefTable
                                            .getString("Param3")));
                                }
                                outputBuf.append(xmlGen.writeValueOf("Type3", rs_ProcessDefTable
                                        .getString("Type3")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId3", rs_ProcessDefTable
                                        .getString("ExtObjId3")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_3", rs_ProcessDefTable
                                        .getString("VariableId_3")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_3", rs_ProcessDefTable
                                        .getString("VarFieldId_3")));
                                outputBuf.append(xmlGen.writeValueOf("Operator", rs_ProcessDefTable
                                        .getString("Operator")));
                                outputBuf.append(xmlGen.writeValueOf("OperationOrderId", rs_ProcessDefTable
                                        .getString("OperationOrderId")));
                                outputBuf.append(xmlGen.writeValueOf("CommentFlag", rs_ProcessDefTable
                                        .getString("CommentFlag")));
                                outputBuf.append(xmlGen.writeValueOf("RuleCalFlag", rs_ProcessDefTable
                                        .getString("RuleCalFlag")));
                                outputBuf.append(xmlGen.writeValueOf("FunctionType", rs_ProcessDefTable
                                        .getString("FunctionType")));
                                outputBuf.append("\n</Operation>");

                                // ------Operation END
                            }
                            if (rs_ProcessDefTable != null) {
                                rs_ProcessDefTable.close();
                                rs_ProcessDefTable = null;
                            }
                            if (stmt != null) {
                                stmt.close();
                                stmt = null;
                            }
                        }
                        outputBuf.append("\n</Operations>\n");

                        outputBuf.append("<Conditions>\n");
                    }
                    outputBuf.append("<Condition>\n");
                    outputBuf.append(xmlGen.writeValueOf("RuleType", ruleCondition.strRuleType));
                    outputBuf.append(xmlGen.writeValueOf("RuleOrderId", String
                            .valueOf(ruleCondition.iRuleOrderId)));
                    outputBuf.append(xmlGen.writeValueOf("RuleId", String.valueOf(ruleCondition.iRuleId)));
                    outputBuf.append(xmlGen.writeValueOf("ConditionOrderId", String
                            .valueOf(ruleCondition.iConditionOrderId)));
                    outputBuf.append(xmlGen.writeValueOf("Param1", ruleCondition.strParam1));
                    outputBuf.append(xmlGen.writeValueOf("Type1", ruleCondition.strType1));
                    outputBuf.append(xmlGen.writeValueOf("ExtObjId1", String.valueOf(ruleCondition.iExtObjId1)));
                    outputBuf.append(xmlGen.writeValueOf("VariableId_1", ruleCondition.strVariableId_1));
                    outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", ruleCondition.strVarFieldId_1));
                    outputBuf.append(xmlGen.writeValueOf("Param2", ruleCondition.strParam2));
                    outputBuf.append(xmlGen.writeValueOf("Type2", ruleCondition.strType2));
                    outputBuf.append(xmlGen.writeValueOf("ExtObjId2", String.valueOf(ruleCondition.iExtObjId2)));
                    outputBuf.append(xmlGen.writeValueOf("VariableId_2", ruleCondition.strVariableId_2));
                    outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", ruleCondition.strVarFieldId_2));
                    outputBuf.append(xmlGen.writeValueOf("Operator", ruleCondition.strOperator));
                    outputBuf.append(xmlGen.writeValueOf("LogicalOp", ruleCondition.strLogicalOp));
                    outputBuf.append("\n</Condition>\n");
                    curRuleId = ruleCondition.iRuleId;
                    curRuleType = ruleCondition.strRuleType;
                }
                if (curRuleId > 0) {
                    outputBuf.append("\n</Conditions>\n");
                    outputBuf.append("\n</Rule>\n");
                    outputBuf.append("\n</Rules>\n");
                }
                outputBuf.append("\n</Activity>\n");
            }
            outputBuf.append("\n</Activities>\n");

            int iGInternal = 0;
            int iSInternal = 0;
            String sGInternal;
            String sSInternal;
            ArrayList webUniqueIdxInfo = null;
            ArrayList sapUniqueIdxInfo = null;
            // Opening bracket of the IN lists built below
            sGInternal = "( ";
            sSInternal = "( ";
            webUniqueIdxInfo = new ArrayList();
            sapUniqueIdxInfo = new ArrayList();
            stmt = connection
                    .prepareStatement("SELECT ActivityId, ExtMethodIndex, "
                            + " ProxyEnabled, TimeOutInterval, InvocationType, FunctionType, InputBuffer, OutputBuffer "
                            + " FROM WFWebServiceTable WHERE ProcessDefID = ?");
            stmt.setInt(1, iProcessDefID);
            rs_ProcessDefTable = stmt.executeQuery();
            // XML Generation for WebServices
            outputBuf.append("<WebServiceActivityData>");
            if (rs_ProcessDefTable != null) {
                while (rs_ProcessDefTable.next()) {
                    outputBuf.append("<WebServiceActivityInfo>");
                    int nActId = rs_ProcessDefTable.getInt("ActivityId");
                    int nMthIdx = rs_ProcessDefTable.getInt("ExtMethodIndex");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(nActId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(nMthIdx)));
                    outputBuf.append(xmlGen.writeValueOf("ProxyEnabled", rs_ProcessDefTable
                            .getString("ProxyEnabled")));
                    outputBuf.append(xmlGen.writeValueOf("TimeOutInterval", rs_ProcessDefTable
                            .getString("TimeOutInterval")));
                    outputBuf.append(xmlGen.writeValueOf("InvocationType", rs_ProcessDefTable
                            .getString("InvocationType")));
                    String functionType = rs_ProcessDefTable.getString("FunctionType");
                    outputBuf.append(xmlGen.writeValueOf("FunctionType", functionType));
                    outputBuf.append("<InputBuffer>");
                    Object[] tmpData = WFSUtil.getBIGData(connection, rs_ProcessDefTable, "InputBuffer", dbtype,
                            DatabaseTransactionServer.charSet);
                    outputBuf.append((String) tmpData[0]);
                    outputBuf.append("</InputBuffer>");
                    outputBuf.append("<OutputBuffer>");
                    tmpData = WFSUtil.getBIGData(connection, rs_ProcessDefTable, "OutputBuffer", dbtype,
                            DatabaseTransactionServer.charSet);
                    outputBuf.append((String) tmpData[0]);
                    outputBuf.append("</OutputBuffer>");

                    if (functionType.charAt(0) == 'G') {
                        if (iGInternal == 0) {
                            sGInternal = sGInternal + nMthIdx + " ";
                            iGInternal = 1;
                        } else {
                            sGInternal = sGInternal + ", " + nMthIdx + " ";

                        }
                    } else {
                        if (!webUniqueIdxInfo.contains(String.valueOf(nMthIdx))) {
                            webUniqueIdxInfo.add(String.valueOf(nMthIdx));
                        }
                        if (iSInternal == 0) {
                            sSInternal = sSInternal + nMthIdx + " ";
                            iSInternal = 1;
                        } else {
                            sSInternal = sSInternal + ", " + nMthIdx + " ";
                        }
                    }
                    outputBuf.append("</WebServiceActivityInfo>");
                } // End of while
            } // End of if
            if (iSInternal != 0) {
                sSInternal = sSInternal + " ) ";
            }
            if (iGInternal != 0) {
                sGInternal = sGInternal + " ) ";
            }
            // Closing ROOT element of the webservice activity element
            outputBuf.append("</WebServiceActivityData>");

            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for WebServices Ends
            int iSAPInternal = 0;
            String sSAPInternal = "( ";

            stmt = connection.prepareStatement("SELECT ActivityId, ExtMethodIndex,ConfigurationId"
                    + " FROM WFSAPAdapterAssocTable WHERE ProcessDefID = ?");
            stmt.setInt(1, iProcessDefID);
            rs_ProcessDefTable = stmt.executeQuery();
            // XML Generation for SAP
            outputBuf.append("<SAPActivityData>");
            if (rs_ProcessDefTable != null) {
                while (rs_ProcessDefTable.next()) {
                    int iCnfigId = rs_ProcessDefTable.getInt("ConfigurationId");
                    outputBuf.append("<SAPActivityInfo>");
                    int iActId = rs_ProcessDefTable.getInt("ActivityId");
                    int nMthIdx = rs_ProcessDefTable.getInt("ExtMethodIndex");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(iActId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(nMthIdx)));
                    outputBuf.append(xmlGen.writeValueOf("ConfigurationID", String.valueOf(iCnfigId)));

                    if (!sapUniqueIdxInfo.contains(String.valueOf(nMthIdx))) {
                        sapUniqueIdxInfo.add(String.valueOf(nMthIdx));
                    }
                    if (iSAPInternal == 0) {
                        sSAPInternal = sSAPInternal + nMthIdx + " ";
                        iSAPInternal = 1;
                    } else {
                        sSAPInternal = sSAPInternal + ", " + nMthIdx + " ";
                    }
                    outputBuf.append("</SAPActivityInfo>");
                } // End of while
            } // End of if
            if (iSAPInternal != 0) {
                sSAPInternal = sSAPInternal + " ) ";
            }
            // Closing ROOT element of the SAP activity element
            outputBuf.append("</SAPActivityData>");

            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for SAP Ends

            if (iGInternal != 0 || iSInternal != 0 || iSAPInternal != 0) {
                String sQuery = "SELECT ProcessDefId, DataStructureId, ExtMethodIndex, Name, Type,"
                        + " ParentIndex, Unbounded FROM " + " WFDataStructureTable WHERE ";
                if (iGInternal != 0) {
                    sQuery += (" ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ");
                }
                if (iSInternal != 0) {
                    if (iGInternal != 0) {
                        sQuery += " OR ";
                    }
                    sQuery += (" ProcessDefID = " + iProcessDefID + " AND ExtMethodIndex IN " + sSInternal + " ");
                }
                if (iSAPInternal != 0) {
                    if (iGInternal != 0 || iSInternal != 0) {
                        sQuery += " OR ";
                    }
                    sQuery += (" ProcessDefID = " + iProcessDefID + " AND ExtMethodIndex IN " + sSAPInternal + " ");
                }
                sQuery += " order by ProcessDefID, ExtMethodIndex, DataStructureId ";
                // Ordered by ProcessDefID and index so that entries are written in the sequence they are read
                stmt = connection.prepareStatement(sQuery);
                rs_ProcessDefTable = stmt.executeQuery();
                // Generate XML
                outputBuf.append("<DataStructureEntries>");
                if (rs_ProcessDefTable != null) {
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("<DataStructureEntry>");
                        outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                                .getString("ProcessDefId")));
                        outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                                .getString("ExtMethodIndex")));
                        outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                                .getString("DataStructureId")));
                        outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable.getString("Name")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable.getString("Type")));
                        outputBuf.append(xmlGen.writeValueOf("ParentIndex", rs_ProcessDefTable
                                .getString("ParentIndex")));
                        outputBuf
                                .append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                        outputBuf.append("</DataStructureEntry>");
                    } // End of while
                } // End of if
                outputBuf.append("</DataStructureEntries>");
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }

            // External method definitions
            String reqString = " Select A.ProcessDefId, ExtAppName, WSDLURL, UserId, PWD,"
                    + " ExtMethodIndex, ExtAppType, ExtMethodName, ReturnType, MappingFile "
                    + " From " + " ExtMethodDefTable A " + WFSUtil.getTableLockHintStr(dbtype)
                    + " LEFT OUTER JOIN " + " WFWebserviceInfoTable B " + WFSUtil.getTableLockHintStr(dbtype)
                    + " ON (A.processdefid = B.processdefid AND A.searchcriteria = B.WSDLURLID) "
                    + " WHERE ( A.processDefId = " + iProcessDefID + " ";
            String extMethodReqString = null;
            if (iGInternal != 0) {
                extMethodReqString = reqString + " AND ExtMethodIndex NOT IN " + sGInternal + " ) "
                        + "OR ( ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ) ";
            } else {
                extMethodReqString = reqString + " ) ";
            }
            stmt = connection.prepareStatement(extMethodReqString);
            int j = 0;
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                j++;
                if (j == 1) {
                    outputBuf.append("\n<ExternalMethodInfoList>");
                }
                outputBuf.append("\n<ExternalMethodInfo>");
                outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                        .getString("ProcessDefId")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                        .getString("ExtMethodIndex")));
                outputBuf.append(xmlGen.writeValueOf("ExtAppType", rs_ProcessDefTable.getString("ExtAppType")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodName", rs_ProcessDefTable
                        .getString("ExtMethodName")));
                outputBuf
                        .append(xmlGen.writeValueOf("ReturnType", rs_ProcessDefTable.getString("ReturnType")));
                outputBuf.append(xmlGen.writeValueOf("ExtAppName", rs_ProcessDefTable.getString("ExtAppName")));
                outputBuf.append(xmlGen
                        .writeValueOf("MappingFile", rs_ProcessDefTable.getString("MappingFile")));
                outputBuf.append(xmlGen.writeValueOf("BasicAuthUser", rs_ProcessDefTable.getString("UserId")));
                String tmpPwd = rs_ProcessDefTable.getString("PWD");
                if (!rs_ProcessDefTable.wasNull() && tmpPwd != null) {
                    tmpPwd = Utility.decode(tmpPwd);
                }
                outputBuf.append(xmlGen.writeValueOf("BasicAuthPassword", tmpPwd));
                String wsdlURL = rs_ProcessDefTable.getString("WSDLURL");
                if (!rs_ProcessDefTable.wasNull()) {
                    wsdlURL = WFSUtil.resolveWSDLPath(wsdlURL, engineName);
                }
                outputBuf.append(xmlGen.writeValueOf("WSDLLocation", wsdlURL));
                outputBuf.append("\n</ExternalMethodInfo>");
            } // end of while for ExtMethod Data
            if (j > 0) {
                outputBuf.append("\n</ExternalMethodInfoList>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            String extMethodParamReqString;
            // Parameter types keyed by method and parameter index, used again for the mappings below
            HashMap externalParamTypes = new HashMap();
            String exParamDefTableName = " ExtMethodParamDefTable ";
            reqString = "Select ProcessDefId,  ExtMethodIndex, ExtMethodParamIndex,"
                    + " ParameterType, ParameterName, ParameterOrder,"
                    + " DataStructureId, Unbounded, ParameterScope " + "From "
                    + exParamDefTableName + " " + WFSUtil.getTableLockHintStr(dbtype) + " "
                    + "Where ( " + "processDefId = " + iProcessDefID + " ";
            if (iGInternal != 0) {
                extMethodParamReqString = reqString + " AND ExtMethodIndex NOT IN " + sGInternal + " ) "
                        + "OR ( ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ) ";
            } else {
                extMethodParamReqString = reqString + " ) ";
            }

            extMethodParamReqString += " order by ParameterOrder";
            stmt = connection.prepareStatement(extMethodParamReqString);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<ExtMethodParamDefs>");
            while (rs_ProcessDefTable.next()) {
                int iExtMethodIndex = rs_ProcessDefTable.getInt("ExtMethodIndex");
                int iExtMethParamIndex = rs_ProcessDefTable.getInt("ExtMethodParamIndex");
                String paramType = rs_ProcessDefTable.getString("ParameterType");
                String key = iExtMethodIndex + "#" + iExtMethParamIndex;
                externalParamTypes.put(key, paramType);
                int rsProcessDefId = rs_ProcessDefTable.getInt("ProcessDefId");
                // Only shared definitions and those used by web service or SAP activities are written
                if (rsProcessDefId == 0 || webUniqueIdxInfo.contains(String.valueOf(iExtMethodIndex))
                        || sapUniqueIdxInfo.contains(String.valueOf(iExtMethodIndex))) {
                    outputBuf.append("\n<ExtMethodParamDef>");
                    outputBuf.append(xmlGen.writeValueOf("ProcessDefId", String
                            .valueOf(rsProcessDefId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String
                            .valueOf(iExtMethodIndex)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", String
                            .valueOf(iExtMethParamIndex)));
                    outputBuf.append(xmlGen.writeValueOf("ParameterType", paramType));
                    outputBuf.append(xmlGen.writeValueOf("ParameterName", rs_ProcessDefTable
                            .getString("ParameterName")));
                    outputBuf.append(xmlGen.writeValueOf("ParameterOrder", rs_ProcessDefTable
                            .getString("ParameterOrder")));
                    outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                            .getString("DataStructureId")));
                    outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable
                            .getString("Unbounded")));
                    outputBuf.append(xmlGen.writeValueOf("ParameterScope", rs_ProcessDefTable
                            .getString("ParameterScope")));
                    outputBuf.append("\n</ExtMethodParamDef>");
                }
            } // end of while
            outputBuf.append("\n</ExtMethodParamDefs>");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }

            // Now get the Mappings for the External Activities
            stmt = connection.prepareStatement("Select ActivityId, RuleId, RuleOperationOrderId, "
                    + " MapType, ExtMethodIndex, ExtMethodParamIndex, "
                    + " MappedField, MappedFieldType, DataStructureId, VariableId, VarFieldId "
                    + " From " + " ExtMethodParamMappingTable "
                    + WFSUtil.getTableLockHintStr(dbtype) + " Where processDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();

            int iCount = 0;
            while (rs_ProcessDefTable.next()) {
                iCount++;
                if (iCount == 1) {
                    outputBuf.append("\n<ExtMethodParamMappings>");
                }
                int tmpIdx1 = rs_ProcessDefTable.getInt("ExtMethodIndex");
                int tmpIdx2 = rs_ProcessDefTable.getInt("ExtMethodParamIndex");
                outputBuf.append("\n<ExtMethodParamMapping>");
                outputBuf.append(xmlGen.writeValueOf("ActivityId", rs_ProcessDefTable
                        .getString("ActivityId")));
                outputBuf.append(xmlGen.writeValueOf("RuleId", rs_ProcessDefTable.getString("RuleId")));
                outputBuf.append(xmlGen.writeValueOf("RuleOperationOrderId", rs_ProcessDefTable
                        .getString("RuleOperationOrderId")));
                outputBuf.append(xmlGen.writeValueOf("MapType", rs_ProcessDefTable.getString("MapType")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                        .getString("ExtMethodIndex")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rs_ProcessDefTable
                        .getString("ExtMethodParamIndex")));
                outputBuf.append(xmlGen.writeValueOf("MappedField", rs_ProcessDefTable
                        .getString("MappedField")));
                outputBuf.append(xmlGen.writeValueOf("MappedFieldType", rs_ProcessDefTable
                        .getString("MappedFieldType")));
                String ptype = (String) externalParamTypes.get(tmpIdx1 + "#" + tmpIdx2);
                if (tmpIdx2 == -998) {
                    ptype = "3";
                } else if (tmpIdx2 == -999) {
                    ptype = "10";
                }
                outputBuf.append(xmlGen.writeValueOf("ParameterType", ptype));
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                        .getString("VariableId")));
                outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                        .getString("VarFieldId")));
                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                        .getString("DataStructureId")));
                outputBuf.append("\n</ExtMethodParamMapping>");
            }
            if (iCount > 0) {
                outputBuf.append("\n</ExtMethodParamMappings>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // Add the XML for Dynamic Constants
            stmt = connection.prepareStatement("Select constantName, constantValue, lastModifiedOn "
                    + " From " + " ConstantDefTable "
                    + WFSUtil.getTableLockHintStr(dbtype) + " Where " + "processDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            // XML Generation for Dynamic Constants
            int iRefDataIterator = 0;
            while (rs_ProcessDefTable.next()) {
                iRefDataIterator++;
                if (iRefDataIterator == 1) {
                    outputBuf.append("\n<DynamicConstants>");
                }
                outputBuf.append("\n<DynamicConstant>");
                outputBuf.append(xmlGen.writeValueOf("ConstantName", rs_ProcessDefTable
                        .getString("ConstantName")));
                outputBuf.append(xmlGen.writeValueOf("ConstantValue", rs_ProcessDefTable
                        .getString("ConstantValue")));

                outputBuf.append(xmlGen.writeValueOf("LastModifiedOn", new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US).format(
                        rs_ProcessDefTable.getTimestamp("LastModifiedOn")).toString()));
                outputBuf.append("\n</DynamicConstant>");
            }
            if (iRefDataIterator > 0) {
                outputBuf.append("\n</DynamicConstants>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for BRMS Activities
            stmt = connection.prepareStatement("select ActivityId from ACTIVITYTABLE where ProcessDefId = ?"
                    + " and ActivityType = 31");
            stmt.setInt(1, iProcessDefID);
            ResultSet rsBRMSActivities = stmt.executeQuery();
            if (rsBRMSActivities != null) {
                outputBuf.append("<BRMSActivitiesInfo>");
                while (rsBRMSActivities.next()) {
                    int brmsActivityId = rsBRMSActivities.getInt(1);
                    outputBuf.append("<BRMSExtData>");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(brmsActivityId)));
                    PreparedStatement pstmtAssoc = connection.prepareStatement("Select ExtMethodIndex ,"
                            + " TimeoutDuration from  WFBRMSActivityAssocTable where ProcessDefId = ? and "
                            + " ActivityId = ? order by OrderId");
                    pstmtAssoc.setInt(1, iProcessDefID);
                    pstmtAssoc.setInt(2, brmsActivityId);
                    ResultSet rsAssoc = pstmtAssoc.executeQuery();
                    while (rsAssoc.next()) {
                        int extMethodIndex = rsAssoc.getInt(1);
                        int timeoutDuration = rsAssoc.getInt(2);
                        PreparedStatement pstmtConnect = connection.prepareStatement("Select ConfigName,"
                                + " a.ServerIdentifier, ServerHostName, ServerPort, ServerProtocol, URLSuffix,"
                                + " UserName, Password, ProxyEnabled, RuleSetName, VersionNo, InvocationMode"
                                + " from WFBRMSConnectTable a, WFBRMSRuleSetInfo b"
                                + " where a.ServerIdentifier = b.ServerIdentifier and ExtMethodIndex = ?");
                        pstmtConnect.setInt(1, extMethodIndex);
                        ResultSet rsConnect = pstmtConnect.executeQuery();
                        if (rsConnect != null && rsConnect.next()) {
                            String protocol = rsConnect.getString("ServerProtocol");
                            String hostName = rsConnect.getString("ServerHostName");
                            String port = rsConnect.getString("ServerPort");
                            String urlSuffix = rsConnect.getString("URLSuffix");
                            String ruleSetName = rsConnect.getString("RuleSetName");
                            String versionNo = rsConnect.getString("VersionNo");
                            String userName = rsConnect.getString("UserName");
                            String password = rsConnect.getString("Password");
                            String wsdlLocation;
                            if (versionNo.equalsIgnoreCase("0.0")) {
                                wsdlLocation = protocol + "://" + hostName + ":" + port + urlSuffix + "/"
                                        + ruleSetName + "_V_" + "WebService?wsdl";
                            } else {
                                wsdlLocation = protocol + "://" + hostName + ":" + port + urlSuffix + "/"
                                        + ruleSetName + "_V" + versionNo.replace(".", "_") + "WebService?wsdl";
                            }
                            outputBuf.append("<ExtData>");
                            outputBuf.append("<WebServiceActivityData>");
                            outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(extMethodIndex)));
                            outputBuf.append(xmlGen.writeValueOf("ProxyEnabled", rsConnect.getString("ProxyEnabled")));
                            outputBuf.append(xmlGen.writeValueOf("TimeOutInterval", String.valueOf(timeoutDuration)));
                            outputBuf.append(xmlGen.writeValueOf("InvocationType", "S"));
                            outputBuf.append(xmlGen.writeValueOf("FunctionType", "L"));
                            outputBuf.append("</WebServiceActivityData>");
                            if (rsConnect != null) {
                                rsConnect.close();
                                rsConnect = null;
                            }
                            if (pstmtConnect != null) {
                                pstmtConnect.close();
                                pstmtConnect = null;
                            }
                            PreparedStatement pstmtMethodDef = connection.prepareStatement("SELECT ExtAppName, "
                                    + " ExtMethodName , ReturnType, MappingFile  FROM ExtMethodDefTable "
                                    + " WHERE ExtAppType =  " + WFSUtil.TO_STRING("B", true, dbtype)
                                    + " AND ProcessDefID = 0 AND ExtMethodIndex = ? ");
                            pstmtMethodDef.setInt(1, extMethodIndex);
                            ResultSet rsMethodDef = pstmtMethodDef.executeQuery();
                            if (rsMethodDef != null && rsMethodDef.next()) {
                                outputBuf.append("<ExtMethodDef>");
                                outputBuf.append(xmlGen.writeValueOf("ExtAppName", rsMethodDef.getString("ExtAppName")));
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodName", rsMethodDef
                                        .getString("ExtMethodName")));
                                outputBuf.append(xmlGen.writeValueOf("ReturnType", rsMethodDef.getString("ReturnType")));
                                outputBuf.append(xmlGen.writeValueOf("MappingFileFlag", rsMethodDef
                                        .getString("MappingFile")));
                                outputBuf.append(xmlGen.writeValueOf("WSDLLocation", wsdlLocation));
                                outputBuf.append("<UserCredential>");
                                if (userName != null) {
                                    outputBuf.append(xmlGen.writeValueOf("BasicAuthUser", userName));
                                    outputBuf.append(xmlGen.writeValueOf("BasicAuthPassword", password));
                                }
                                outputBuf.append("</UserCredential>");
                                outputBuf.append("</ExtMethodDef>");
                                if (rsMethodDef != null) {
                                    rsMethodDef.close();
                                    rsMethodDef = null;
                                }
                                if (pstmtMethodDef != null) {
                                    pstmtMethodDef.close();
                                    pstmtMethodDef = null;
                                }
                            }
                            PreparedStatement pstmtParamDef = connection.prepareStatement("SELECT"
                                    + " ExtMethodParamIndex, ParameterName, ParameterType, ParameterOrder,"
                                    + " DataStructureId, Unbounded, ParameterScope FROM ExtMethodParamDefTable"
                                    + " WHERE ProcessDefID = 0 AND ExtMethodIndex = ?  ORDER BY ParameterOrder ");
                            pstmtParamDef.setInt(1, extMethodIndex);
                            ResultSet rsParamDef = pstmtParamDef.executeQuery();
                            outputBuf.append("<ExtMethodParamDefs>");
                            while (rsParamDef != null && rsParamDef.next()) {
                                outputBuf.append("<ExtMethodParamDef>");
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rsParamDef
                                        .getString("ExtMethodParamIndex")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterName", rsParamDef
                                        .getString("ParameterName")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterType", rsParamDef
                                        .getString("ParameterType")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterOrder", rsParamDef
                                        .getString("ParameterOrder")));
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsParamDef
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("Unbounded", rsParamDef.getString("Unbounded")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterScope", rsParamDef
                                        .getString("ParameterScope")));
                                outputBuf.append("</ExtMethodParamDef>");
                            }
                            outputBuf.append("</ExtMethodParamDefs>");
                            if (rsParamDef != null) {
                                rsParamDef.close();
                                rsParamDef = null;
                            }
                            if (pstmtParamDef != null) {
                                pstmtParamDef.close();
                                pstmtParamDef = null;
                            }
                            PreparedStatement pstmtParamMap = connection.prepareStatement("SELECT MapType,"
                                    + " ExtMethodParamIndex, MappedField, MappedFieldType,  DataStructureId,"
                                    + " VariableId, VarFieldId FROM ExtMethodParamMappingTable WHERE ProcessDefID = ? "
                                    + " AND ActivityId = ? AND ExtMethodIndex = ? AND RuleId = 0"
                                    + " AND RuleOperationOrderId = 0 ");
                            pstmtParamMap.setInt(1, iProcessDefID);
                            pstmtParamMap.setInt(2, brmsActivityId);
                            pstmtParamMap.setInt(3, extMethodIndex);
                            ResultSet rsParamMap = pstmtParamMap.executeQuery();
                            outputBuf.append("<ExtMethodParamMappings>");
                            while (rsParamMap != null && rsParamMap.next()) {
                                outputBuf.append("<ExtMethodParamMapping>");
                                outputBuf.append(xmlGen.writeValueOf("MapType", rsParamMap.getString("MapType")));
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rsParamMap
                                        .getString("ExtMethodParamIndex")));
                                outputBuf.append(xmlGen.writeValueOf("MappedField", rsParamMap
                                        .getString("MappedField")));
                                outputBuf.append(xmlGen.writeValueOf("MappedFieldType", rsParamMap
                                        .getString("MappedFieldType")));
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsParamMap
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId", rsParamMap.getString("VariableId")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId", rsParamMap.getString("VarFieldId")));
                                outputBuf.append("</ExtMethodParamMapping>");
                            }
                            outputBuf.append("</ExtMethodParamMappings>");
                            if (rsParamMap != null) {
                                rsParamMap.close();
                                rsParamMap = null;
                            }
                            if (pstmtParamMap != null) {
                                pstmtParamMap.close();
                                pstmtParamMap = null;
                            }
                            PreparedStatement pstmtDataStruct = connection.prepareStatement("SELECT"
                                    + " DataStructureId, Name, Type, ParentIndex, Unbounded FROM "
                                    + " WFDataStructureTable WHERE ProcessDefID = 0  AND ExtMethodIndex = ?"
                                    + " order by ProcessDefID, ExtMethodIndex, DataStructureId");
                            pstmtDataStruct.setInt(1, extMethodIndex);
                            ResultSet rsDataStruct = pstmtDataStruct.executeQuery();
                            outputBuf.append("<DataStructureEntries>");
                            while (rsDataStruct != null && rsDataStruct.next()) {
                                outputBuf.append("<DataStructureEntry>");
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsDataStruct
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("FieldName", rsDataStruct.getString("Name")));
                                outputBuf.append(xmlGen.writeValueOf("FieldType", rsDataStruct.getString("Type")));
                                outputBuf.append(xmlGen.writeValueOf("ParentIndex", rsDataStruct
                                        .getString("ParentIndex")));
                                outputBuf.append(xmlGen.writeValueOf("Unbounded", rsDataStruct.getString("Unbounded")));
                                outputBuf.append("</DataStructureEntry>");
                            }
                            outputBuf.append("</DataStructureEntries>");
                            if (rsDataStruct != null) {
                                rsDataStruct.close();
                                rsDataStruct = null;
                            }
                            if (pstmtDataStruct != null) {
                                pstmtDataStruct.close();
                                pstmtDataStruct = null;
                            }
                            outputBuf.append("</ExtData>");
                        }
                    }
                    outputBuf.append("</BRMSExtData>");
                }
                outputBuf.append("</BRMSActivitiesInfo>");
            }
            // XML Generation for BRMS Activity ends
            
            outputBuf.append("\n</Process>\n");
            outputBuf.append("<CalendarData>\n");

                stmt = connection
                        .prepareStatement(" SELECT calId, calType, activityId"
                                + " FROM WFCalendarAssocTable "
                                + WFSUtil.getTableLockHintStr(dbtype)
                                + " WHERE processdefid = ?"
                                + " order by calId, calType");
                stmt.setInt(1, iProcessDefID);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                HashMap calActAssociation = new HashMap();
                ArrayList activities = null;
                int calId = 0;
                int tmpCalId = 0;
                String tmpActId = null;
                String searchKey;
                String calType = null;
                while (rs_ProcessDefTable.next()) {
                    calId = rs_ProcessDefTable.getInt("calId");
                    calType = rs_ProcessDefTable.getString("calType");
                    tmpActId = rs_ProcessDefTable.getString("activityId");
                    if (calType.equalsIgnoreCase("L")) {
                        tmpCalId = iProcessDefID;
                    } else {
                        tmpCalId = 0;
                    }
                    searchKey = calId + "#" + tmpCalId;
                    activities = (ArrayList) calActAssociation.get(searchKey);
                    if (activities == null) {
                        activities = new ArrayList();
                        calActAssociation.put(searchKey, activities);
                    }
                    activities.add(tmpActId);
                        }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                stmt = connection.prepareStatement(" SELECT calId "
                        + " FROM WFCalDefTable "
                        + WFSUtil.getTableLockHintStr(dbtype)
                        + " WHERE processdefid = ?"
                        + " order by calId");
                stmt.setInt(1, iProcessDefID);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();  
                while (rs_ProcessDefTable.next()) {
                    calId = rs_ProcessDefTable.getInt("calId");
                    searchKey = calId + "#" + iProcessDefID;
                    if (!calActAssociation.containsKey(searchKey)) {
                        activities = new ArrayList();
                        activities.add("-1");
                        calActAssociation.put(searchKey, activities);
                            }
                        }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                    }
                Map.Entry entry;
                Set entrySet;
                Iterator it;
                String curKey = "";
                entrySet = calActAssociation.entrySet();
                it = entrySet.iterator();
                int mapLength = calActAssociation.size();
               
                        int iCalendarCount = 0;
                while (iCalendarCount < mapLength) {
                    iCalendarCount++;
                    entry = (Map.Entry) it.next();
                    curKey = (String) entry.getKey();
                    outputBuf.append("<Calendar>\n");
                    calId = Integer.parseInt(curKey.substring(0, curKey
                            .indexOf("#")));
                    int calledId = Integer.parseInt(curKey
                            .substring(curKey.indexOf("#") + 1));
                    outputBuf.append(WFSUtil.getCalendarData(connection, "N", 
                            xmlGen, calledId, calId));
                    activities = (ArrayList) entry.getValue();
                    outputBuf.append("<Associations>\n");
                    for (Iterator iterator = activities.iterator(); iterator
                            .hasNext();) {
                        String activityId = (String) iterator.next();
                        outputBuf.append("<Association>\n");
                        outputBuf.append("<ActivityId>");
                        outputBuf.append(activityId);
                        outputBuf.append("</ActivityId>\n");
                        outputBuf.append("<CalendarType>");
                        if (calledId == 0) {
                            outputBuf.append("G");
                    } else {
                            outputBuf.append("L");
                    }
                        outputBuf.append("</CalendarType>\n");
                        outputBuf.append("</Association>\n");
                    }
                    outputBuf.append("</Associations>\n");
                    outputBuf.append("</Calendar>\n");
                }
                outputBuf.append("</CalendarData>\n");
            
                outString = new StringBuffer(500);
                outString.append(xmlGen.createOutputFile("WFGetProcessInfo"));
                outString.append("<Exception>\n<MainCode>0</MainCode>\n" + "</Exception>\n");

            outString.append("<CacheTime>");
            outString.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(CachedObjectCollection.getReference().getProcessLastModifiedTime(connection,
                                    engineName, iProcessDefID)));

            outString.append("</CacheTime>");
            outString.append(outputBuf);
            outString.append(xmlGen.closeOutputFile("WFGetProcessInfo"));
        }
        catch (SQLException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 15);
            subCode = 801;
            errorType = "FATAL";
            if (exp.getErrorCode() == 0) {
                if (exp.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError err = new JTSSQLError(exp.getSQLState());
                    desc = err.getMessage();
                    desc = desc + "(SQL State : " + exp.getSQLState() + ")";
                }
            } else
                desc = exp.getMessage();
        }
        catch (NumberFormatException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 802;
            errorType = "TEMPORARY";
            desc = exp.toString();

        }
        catch (NullPointerException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 803;
            errorType = "TEMPORARY";
            desc = exp.toString();
        }
        catch (WFSException ex) {
            mainCode = 0;
            throw ex;
        }
        catch (JTSException ex) {
            WFSUtil.printErr(engineName, "", ex);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = ex.getErrorCode();
            errorType = "TEMPORARY";
            desc = ex.getMessage();
        }
        catch (Exception exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 804;
            errorType = "TEMPORARY";
            desc = exp.toString();
        }
        catch (Error err) {
            WFSUtil.printErr(engineName, "", err);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 804;
            errorType = "TEMPORARY";
            desc = err.toString();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (Exception ex1) {
            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errorType, error, desc);
            }
        }

        return outString.toString();
    }
}
