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
import java.util.Locale;
import java.util.StringTokenizer;

public class WMInstrument extends NGOServerInterface {

   public String WFGetProcessVariables(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
      StringBuffer outputXML = null;
      PreparedStatement pstmt = null;
      int mainCode = 0, subCode = 0;
      String subject = null, descr = null, errType = "TEMPORARY";
      String engine = "";
      try {
         int sessionID = 0;
         String locale = "en-us";
         String scope = "";
         boolean isAdmin = false;
         String rightsFlag = "";
         int procDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
         String enableMultiLingual = parser.getValueOf("EnableMultiLingual", "N", true);
         String processName = "";
         if (procDefId == 0) {
            processName = parser.getValueOf("ProcessName", "", false);
         }
         int activityId = parser.getIntOf("ActivityId", 0, true);
         int activityType = parser.getIntOf("ActivityType", 0, true);
         engine = parser.getValueOf("EngineName");
         int dbType = ServerProperty.getReference().getDBType(engine);
         boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
         char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);
         StringBuffer queryBuff = new StringBuffer(250);
         rightsFlag = parser.getValueOf("RightFlag", "000000", true);
         StringBuffer tempXml = new StringBuffer(100);
      
         WFParticipant participant = null;
   
         if (omniServiceFlag == 'Y') {
            participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
         } else {
            sessionID = parser.getIntOf("SessionId", 0, false);
            participant = WFSUtil.WFCheckSession(con, sessionID);
         }
   
         if (procDefId == 0) {
            pstmt = con.prepareStatement("Select max(ProcessDefID) from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType) + " = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
            pstmt.execute();
            ResultSet rs = pstmt.getResultSet();
            if (rs.next()) {
               procDefId = rs.getInt(1);
            }
            pstmt.close();
         }
         if (participant == null && omniServiceFlag != 'Y') {
            mainCode = 11;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            descr = WFSErrorMsg.getMessage(subCode);
            errType = "TEMPORARY";
         } else {
            scope = participant.getscope();
            if (rightsFlag.startsWith("0101")) {
               isAdmin = true;
            } else if (scope.equalsIgnoreCase("ADMIN")) {
               isAdmin = true;
            }
            if (!scope.equalsIgnoreCase("ADMIN")) {
               locale = participant.getlocale();
            }
            String usrdfnmfltr = null;
            usrdfnmfltr = WFSUtil.DB_LEN("UserDefinedName", dbType) + " > 0 ";
            String searchScope = parser.getValueOf("SearchScope", "", true);
            if (!searchScope.equals("")) {
               StringTokenizer st = new StringTokenizer(searchScope, ",");
               searchScope = "";
               searchScope += WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
               while (st.countTokens() > 0) {
                  searchScope += ", " + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
               }
               int userID = participant.getid();
               int searchActivityID = WFSUtil.getSearchActivityForUser(con, procDefId, userID, dbType, isAdmin);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append(" Select A.*, EntityName from (");
                  queryBuff.append("Select FieldName as AttributeName, VariableScope, Scope, VariableType as Type, 1024 as Length, unbounded, SystemDefinedName, VarPrecision, VariableId, OrderId from WFSearchVariableTable " + WFSUtil.getTableLockHintStr(dbType));
                  queryBuff.append(" LEFT OUTER JOIN VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " ON  ");
                  queryBuff.append(WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");
                  queryBuff.append(" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
                  queryBuff.append(searchScope);
                  queryBuff.append(") and VarMappingTable.variableType != ").append(11);
                  queryBuff.append(" and VarMappingTable.unbounded = 'N') A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and B.ProcessDefId = ? and EntityType = 4 and Locale = ?");
                  queryBuff.append(" order by Scope asc, OrderId asc ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.setInt(2, searchActivityID);
                  pstmt.setInt(3, procDefId);
                  WFSUtil.DB_SetString(4, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select FieldName as AttributeName, VariableScope, Scope, VariableType as Type, 1024 as Length, unbounded, SystemDefinedName, VarPrecision from WFSearchVariableTable " + WFSUtil.getTableLockHintStr(dbType));
                  queryBuff.append(" LEFT OUTER JOIN VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " ON  ");
                  queryBuff.append(WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");
                  queryBuff.append(" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
                  queryBuff.append(searchScope);
                  queryBuff.append(") and VarMappingTable.variableType != ").append(11);
                  queryBuff.append(" and VarMappingTable.unbounded = 'N' order by Scope asc, OrderId asc ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.setInt(2, searchActivityID);
               }
            } else if (activityId == 0 && (activityType != 0 && activityType != 1)) {
               mainCode = 400;
               subCode = 802;
               subject = WFSErrorMsg.getMessage(mainCode);
               descr = WFSErrorMsg.getMessage(subCode);
               errType = "TEMPORARY";
            } else if (activityId == 0 && activityType == 0 && procDefId != 0) {
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  pstmt = con.prepareStatement(" Select UserDefinedName , VariableScope , 'R' , VariableType , VariableLength, unbounded, SystemDefinedName, VarPrecision, A.ProcessDefId, EntityName from VarMappingTable A " + WFSUtil.getTableLockHintStr(dbType) + " LEFT OUTER JOIN WFMultiLingualTable B " + WFSUtil.getTableLockHintStr(dbType) + " on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ? where A.ProcessDefID =   ?  and " + usrdfnmfltr);
                  WFSUtil.DB_SetString(1, locale, pstmt, dbType);
                  pstmt.setInt(2, procDefId);
               } else {
                  pstmt = con.prepareStatement(" Select UserDefinedName , VariableScope , 'R' , VariableType , VariableLength, unbounded, SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefID =   ?  and " + usrdfnmfltr);
                  pstmt.setInt(1, procDefId);
               }
            } else if (activityId == 0 && activityType == 0 && !processName.equals("")) {
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select VarMappingTable.UserDefinedName, VariableScope, 'R' as Rights,");
                  queryBuff.append("VariableType, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, ProcessDefId, VariableId from VarMappingTable, (Select UserDefinedName as VarName, ");
                  queryBuff.append("max(ProcessDefID) as ProcDef from VarMappingTable where ProcessDefID in ");
                  queryBuff.append("(Select ProcessDefID from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType) + " ) ");
                  queryBuff.append(" group by UserDefinedName ) a where  UserDefinedName = VarName and ProcessDefID = ProcDef ");
                  queryBuff.append(" and " + usrdfnmfltr);
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  WFSUtil.DB_SetString(1, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select VarMappingTable.UserDefinedName, VariableScope, 'R',");
                  queryBuff.append("VariableType, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable , (Select UserDefinedName as VarName, ");
                  queryBuff.append("max(ProcessDefID) as ProcDef from VarMappingTable where ProcessDefID in ");
                  queryBuff.append("(Select ProcessDefID from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType) + " ) ");
                  queryBuff.append(" group by UserDefinedName ) a where  UserDefinedName = VarName and ProcessDefID = ProcDef ");
                  queryBuff.append(" and " + usrdfnmfltr);
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
               }
            } else if (activityId != 0 && procDefId != 0) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID = ? ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityId);
                  pstmt.setInt(2, procDefId);
                  WFSUtil.DB_SetString(3, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID = ? ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityId);
                  pstmt.setInt(2, procDefId);
               }
            } else if (procDefId != 0) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID =   ?  ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N'");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  pstmt.setInt(2, procDefId);
                  WFSUtil.DB_SetString(3, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID =   ?  ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N'");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  pstmt.setInt(2, procDefId);
               }
            } else if (!processName.equals("")) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append(" Select DISTINCT UserDefinedName as AttributeName, VariableScope, ");
                  queryBuff.append(" Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable, ");
                  queryBuff.append(" ActivityAssociationTable, ActivityTable, (Select UserDefinedName as VarName, max(ProcessDefID) ");
                  queryBuff.append(" as ProcDef from VarMappingTable where ProcessDefID in (Select ProcessDefID from ProcessDefTable ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
                  queryBuff.append(" ) group by UserDefinedName ) a ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("UserDefinedName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = ProcDef ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId ");
                  queryBuff.append(" and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("I", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("Q", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("U", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  queryBuff.append(" and Attribute in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("O", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("B", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("R", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  WFSUtil.DB_SetString(2, locale, pstmt, dbType);
               } else {
                  queryBuff.append(" Select DISTINCT UserDefinedName as AttributeName, VariableScope, ");
                  queryBuff.append(" Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable, ");
                  queryBuff.append(" ActivityAssociationTable, ActivityTable, (Select UserDefinedName as VarName, max(ProcessDefID) ");
                  queryBuff.append(" as ProcDef from VarMappingTable where ProcessDefID in (Select ProcessDefID from ProcessDefTable ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
                  queryBuff.append(" ) group by UserDefinedName ) a ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("UserDefinedName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = ProcDef ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId ");
                  queryBuff.append(" and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("I", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("Q", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("U", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  queryBuff.append(" and Attribute in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("O", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("B", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("R", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
               }
            } // ProcessName
   
            if (mainCode == 0) {
               pstmt.execute();
               ResultSet rs = pstmt.getResultSet();
               int retrCount = 0;
               String tempStr = "";
               char k;
               int tempType;
               String entityName = "";
               tempXml.append("<Attributes>\n");
               while (rs.next()) {
                  tempXml.append("<Attribute>\n");
                  tempXml.append(gen.writeValueOf("Name", rs.getString(1)));
                  tempXml.append("<Type>");
                  String tempScope = rs.getString(2); // scope
                  k = rs.wasNull() ? 0 : tempScope.toUpperCase().charAt(0);
                  switch (k) {
                     case 'C':
                        tempXml.append("3");
                        break;
                     case 'I':
                        tempXml.append("2");
                        break;
                     case 'M':
                        tempXml.append("3");
                        break;
                     case 'S':
                        tempXml.append("3");
                        break;
                     default:
                        tempXml.append("1");
                  }
                  tempStr = rs.getString(3); // rights
                  k = rs.wasNull() ? 0 : tempStr.toUpperCase().charAt(0);
                  switch (k) {
                     case 'B':
                        tempXml.append("3");
                        break;
                     case 'C':
                        tempXml.append("4");
                        break;
                     case 'F':
                        tempXml.append("5");
                        break;
                     case 'M':
                        tempXml.append("2");
                        break;
                     case 'O':
                        tempXml.append("3");
                        break;
                     case 'R':
                        tempXml.append("1");
                        break;
                     default:
                        tempXml.append("0");
                  }
                  tempType = rs.getInt(4); // type
                  tempXml.append(tempType);
                  tempXml.append("</Type>");
                  String tempLength = rs.getString(5);
                  if (tempType == 6 && rs.wasNull()) {
                     tempLength = "15";
                  }
                  if (tempScope != null && !tempScope.trim().equals("I")) {
                     if (tempLength == null) {
                        tempXml.append(gen.writeValueOf("Length", "255"));
                     } else {
                        tempXml.append(gen.writeValueOf("Length", tempLength));
                     }
                  } else {
                     if (tempLength == null) {
                        tempXml.append(gen.writeValueOf("Length", "1024"));
                     } else {
                        tempXml.append(gen.writeValueOf("Length", tempLength));
                     }
                  }
                  if (userDefVarFlag) {
                     tempXml.append(gen.writeValueOf("Unbounded", rs.getString("unbounded")));
                     tempXml.append(gen.writeValueOf("SystemDefinedName", rs.getString("SystemDefinedName")));
                  }
                  if (tempType == 6) {
                     String precision = rs.getString("VarPrecision");
                     if (rs.wasNull()) {
                        precision = "2";
                     }
                     tempXml.append(gen.writeValueOf("Precision", precision));
                  }
                  entityName = "";
                  if (locale != null && !locale.equalsIgnoreCase("en-us") && enableMultiLingual.equalsIgnoreCase("Y")) {
                     entityName = rs.getString("EntityName");
                     if (rs.wasNull()) {
                        entityName = "";
                     }
                  }
                  tempXml.append(gen.writeValueOf("EntityName", entityName));
                  tempXml.append("\n</Attribute>\n");
                  retrCount++;
               }
               pstmt.close();
               tempXml.append("\n</Attributes>\n");
               tempXml.append(gen.writeValueOf("Count", String.valueOf(retrCount)));
               if (userDefVarFlag) {
                  queryBuff = new StringBuffer(200);
                  queryBuff.append("SELECT TypeId, TypeName, ExtensionTypeId FROM WFTypeDescTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ORDER BY TypeId ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.execute();
                  rs = pstmt.getResultSet();
                  tempXml.append("\n<UserDefTypeDescInfo>");
                  while (rs.next()) {
                     tempXml.append("\n<UserDefTypeDesc>\n");
                     tempXml.append(gen.writeValueOf("TypeId", rs.getString("TypeId")));
                     tempXml.append(gen.writeValueOf("TypeName", rs.getString("TypeName")));
                     tempXml.append(gen.writeValueOf("ExtensionTypeId", rs.getString("ExtensionTypeId")));
                     tempXml.append("\n</UserDefTypeDesc>");
                  }
                  tempXml.append("\n</UserDefTypeDescInfo>\n");
                  if (rs != null) {
                     rs.close();
                     rs = null;
                  }
                  pstmt.close();
                  pstmt = null;
      
                  queryBuff = new StringBuffer(200);
                  queryBuff.append("SELECT ParentTypeId, TypeFieldId, FieldName, WFType, TypeId, Unbounded, ExtensionTypeId FROM WFTypeDefTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ORDER BY ParentTypeId, TypeFieldId ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.execute();
                  rs = pstmt.getResultSet();
                  tempXml.append("\n<UserDefinedTypeInfo>");
                  while (rs.next()) {
                     tempXml.append("\n<UserDefinedType>\n");
                     tempXml.append(gen.writeValueOf("ParentTypeId", rs.getString("ParentTypeId")));
                     tempXml.append(gen.writeValueOf("TypeFieldId", rs.getString("TypeFieldId")));
                     tempXml.append(gen.writeValueOf("FieldName", rs.getString("FieldName")));
                     tempXml.append(gen.writeValueOf("WFType", rs.getString("WFType")));
                     tempXml.append(gen.writeValueOf("TypeId", rs.getString("TypeId")));
                     tempXml.append(gen.writeValueOf("Unbounded", rs.getString("Unbounded")));
                     tempXml.append(gen.writeValueOf("ExtensionTypeId", rs.getString("ExtensionTypeId")));
                     tempXml.append("\n</UserDefinedType>");
                  }
                  tempXml.append("\n</UserDefinedTypeInfo>\n");
                  if (rs != null) {
                     rs.close();
                     rs = null;
                  }
                  pstmt.close();
                  pstmt = null;
               }
               if (retrCount == 0) {
                  mainCode = 18;
                  subCode = 0;
                  subject = WFSErrorMsg.getMessage(mainCode);
                  descr = WFSErrorMsg.getMessage(subCode);
                  errType = "TEMPORARY";
               }
            } //end mainCode==0
         }
         if (mainCode == 0) {
            // Generate Output XML
            outputXML = new StringBuffer(500);
            outputXML.append(gen.createOutputFile("WFGetProcessVariables"));
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
            outputXML.append(tempXml);
            outputXML.append(gen.closeOutputFile("WFGetProcessVariables"));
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
      } catch (Error e) {
        WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = 804;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.toString();
      } finally {
         try {
            if (pstmt != null) {
               pstmt.close();
               pstmt = null;
            }
         } catch (Exception e) {
         }
         if (mainCode != 0) {
            throw new WFSException(mainCode, subCode, errType, subject, descr);
         }
      }
      return outputXML.toString();
   }

}
