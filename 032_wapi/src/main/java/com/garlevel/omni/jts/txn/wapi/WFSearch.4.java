package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WFSearch extends NGOServerInterface {

  /**
   * Used to get Select Statement for WFSearch Result
   */

  private StringBuffer getSearchOnProcessStr(Connection con, WFParticipant user, String condStr, String extTableJoined,
      String joinCond, String joinTable, ArrayList cmplxFilterList, String filterString, String queryFilter,
      String orderByConStr, String orderByStr, char dataFlag, String fetchPrefix, String fetchSuffix,
      int maxProcessDefId, ArrayList processDefIds, int activityId, int state, String stateDateRange, String engineName,
      int dbType, String tempSearchTableName, ArrayList filterVarList, String workItemList,
      boolean setOracleOptimization, int queryTimeout, XMLParser parser, int sessionID, int userID, boolean pagingFlag,
      String totalRowCount, String strExcludeExitWorkitems) throws SQLException, JTSException {

    boolean debug = true;
    String oracleOptimizeSuffix = null;
    if (debug) {
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() condStr (search condition)>> " + condStr);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joincond(external table) >> " + joinCond);
      WFSUtil.printOut(engineName,
          "[WMSearch] getSearchOnProcessStr() extTableJoined (join condition complex tables)>> " + extTableJoined);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() jointable (complex tables)>> " + joinTable);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() cmplxFilterList >> " + cmplxFilterList);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterString >> " + filterString);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() orderByConStr >> " + orderByConStr);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() orderByStr >> " + orderByStr);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() fetchPrefix >> " + fetchPrefix);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() maxProcessDefId >> " + maxProcessDefId);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() activityId >> " + activityId);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() engineName >> " + engineName);
      WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterVarList >> " + filterVarList);
    }

    joinTable = WFSUtil.replaceIgnoreCase(joinTable, "WFINSTRUMENTTABLE.", "SearchTable.");

    boolean isAdmin = false;
    String uscope = user.getscope();
    if (uscope.equalsIgnoreCase("ADMIN")) {
      isAdmin = true;
    }

    StringBuffer queryStrBuff = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
    CallableStatement cstmt = null;
    ResultSet rs = null;

    String defaultIntroductionActivityId = null;
    StringBuffer filterColumnStr = null;
    StringBuffer filterColumnStr1 = null;
    StringBuffer resultColumnStr = new StringBuffer(100);
    StringBuffer resultColumnStr1 = new StringBuffer(100);
    StringBuffer joinCondition = new StringBuffer(100);
    StringBuffer finalColumnStr = new StringBuffer(100);

    Map.Entry entry = null;
    String userDefName = null;
    String sysDefName = null;
    String filterVar = null;
    StringBuffer procCondition = new StringBuffer(20);

    boolean filterExtTableJoinFlag = false;
    boolean resultExtTableJoinFlag = false;
    boolean fExtTableJoinFlag = false;
    String lockHint = WFSUtil.getTableLockHintStr(dbType);
    String queryLockHint = WFSUtil.getQueryLockHintStr(dbType);
    String extTableName = null;

    WFFieldInfo fieldInfo = null;
    WMAttribute attrib = null;

    int searchActivityID;

    String tempTableName = null;
    String searchFilter = null;

    StringBuffer cmplxColumnStr = new StringBuffer(100);
    StringBuffer queryStringforInProcess = new StringBuffer();

    StringBuffer queryStrBuffHist = new StringBuffer(1000);
    boolean cmplxTabJoinFlag = false;
    boolean extTabExist_History = false;
    StringBuffer queryStr = new StringBuffer("");

    try {
      if (processDefIds != null && processDefIds.size() > 0) {
        int cnt = 0;
        if (processDefIds.size() == 1) {
          procCondition.append(" = ");
        } else {
          procCondition.append(" in (");
        }
        Iterator itr = processDefIds.iterator();
        while (itr.hasNext()) {
          if (cnt > 0) {
            procCondition.append(", ");
          }
          procCondition.append(itr.next().toString());
          cnt++;
        }
        if (processDefIds.size() > 1) {
          procCondition.append(" ) ");
        }
      } else {
        procCondition.append(" = ").append(maxProcessDefId);
      }
      if (debug) {
        WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() procCondition >> " + procCondition);
      }

      searchActivityID = WFSUtil.getSearchActivityForUser(con, maxProcessDefId, user.getid(), dbType, isAdmin);

      HashMap criteriaAttribMap = null;
      HashMap resultAttribMap = null;

      pstmt = con.prepareStatement(
          " Select FieldName, Scope, SystemDefinedName, VariableType, ExtObjID from WFSearchVariableTable "
              + WFSUtil.getTableLockHintStr(dbType) + " left outer join VarMappingTable  "
              + WFSUtil.getTableLockHintStr(dbType) + " on "
              + WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType, "WFSearch") + " = "
              + WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType, "WFSearch")
              + " where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and (VarMappingTable.ProcessDefID is null or VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) order by Scope asc, OrderId asc ");

      pstmt.setInt(1, maxProcessDefId);
      pstmt.setInt(2, searchActivityID);
      pstmt.execute();
      rs = pstmt.getResultSet();

      try {
        extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);
      } catch (Exception e) {
      }

      if (rs != null) {
        criteriaAttribMap = new HashMap();
        resultAttribMap = new HashMap();

        while (rs.next()) {
          String fieldName = rs.getString("FieldName");
          int scope = rs.getString("Scope").charAt(0);
          // 'F': filter template
          if (scope == 'F') {
            searchFilter = WFSUtil.replaceFilterTemplate(con, fieldName, user);
            searchFilter = WFSUtil.getFunctionFilter(con, searchFilter, dbType);
            fExtTableJoinFlag = true;
            if (debug) {
              WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() searchFilter >> " + searchFilter);
            }
          } else {
            sysDefName = rs.getString("SystemDefinedName");
            int varType = rs.getInt("VariableType");
            int extObj = rs.getInt("ExtObjID");
            // 'C': search criteria variable
            if (scope == 'C') {

              criteriaAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
              if (extObj == 1) {
                finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ")
                    .append(fieldName.replace('.', '#'));
              }
            } else {
              resultAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
              if (extObj == 1 && !criteriaAttribMap.containsKey(fieldName.toUpperCase())) {
                finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ")
                    .append(fieldName.replace('.', '#'));
              }
            }
          }
        }
        rs.close();
        rs = null;
      }

      if (pstmt != null) {
        pstmt.close();
        pstmt = null;
      }

      WFSUtil.printOut(engineName, "criteria map" + criteriaAttribMap);
      WFSUtil.printOut(engineName, "result map" + resultAttribMap);

      filterColumnStr = new StringBuffer(100);
      filterColumnStr1 = new StringBuffer(100);
      if (fExtTableJoinFlag
          || (queryFilter != null && (queryFilter.trim().length() > 0 && queryFilter.trim().length() > 0))) {
        filterExtTableJoinFlag = true;
        fExtTableJoinFlag = true;
        Iterator itr = criteriaAttribMap.entrySet().iterator();
        while (itr.hasNext()) {
          entry = (Map.Entry) itr.next();
          userDefName = (String) entry.getKey();
          attrib = (WMAttribute) entry.getValue();
          sysDefName = attrib.name;
          sysDefName = ((attrib.extObj == 1) ? extTableName + "." : "") + attrib.name;
          if (attrib != null) {
            WFSUtil.printOut(engineName, "attrib.extObj=>" + attrib.extObj);
            if (state == 2) {
              if (attrib.extObj < 1)
              {
                filterColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.', '#'));
                filterColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.', '#'));
              }
            } else {
              if (attrib.extObj <= 1) {
                filterColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.', '#'));
                filterColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.', '#'));
              }
            }
          }
        }
      }

      boolean extTabFlag = true;
      Iterator itr = filterVarList.iterator();
      while (itr.hasNext()) {
        filterVar = (String) itr.next();
        WFSUtil.printOut(engineName, "filter var was" + filterVar);
        attrib = (WMAttribute) criteriaAttribMap.get(filterVar.toUpperCase());
        WFSUtil.printOut(engineName, "attrib" + attrib);
        if (attrib == null) {
          throw new JTSException(830, WFSErrorMsg.getMessage(830));
        }

        else {
          if (attrib.extObj > 1)// complex datatypes
          {
            cmplxTabJoinFlag = true;
          } else if (!fExtTableJoinFlag) {
            filterColumnStr.append(", ");
            filterColumnStr.append(((attrib.extObj == 1) ? extTableName + "." : "") + attrib.name);
            filterColumnStr.append(" as ").append(filterVar.replace('.', '#'));
            if (attrib.extObj != 1 || extTabFlag) {
              filterColumnStr1.append(", ");
            }
            if (attrib.extObj == 1) {
              if (extTabFlag) {
                filterColumnStr1.append((attrib.extObj == 1) ? extTableName + ".* " : "");
                extTabFlag = false;
              }
            } else {
              filterColumnStr1.append(((attrib.extObj == 1) ? extTableName + "." : "") + attrib.name);
              filterColumnStr1.append(" as ").append(filterVar.replace('.', '#'));
            }
          }
        }
        if (attrib.extObj == 1)// external reference
        {
          filterExtTableJoinFlag = true;
        }
      }
      
      if (debug) {
        WFSUtil.printOut(engineName,
            "[WMSearch] getSearchOnProcessStr() filterColumnStr >> " + filterColumnStr.toString());
      }
      boolean extVarResFlag = false;
      itr = resultAttribMap.entrySet().iterator();
      while (itr.hasNext()) {
        entry = (Map.Entry) itr.next();
        userDefName = (String) entry.getKey();
        attrib = (WMAttribute) entry.getValue();
        sysDefName = attrib.name;
        if (attrib != null && sysDefName != null && attrib.scope != 'M' && attrib.scope != 'S'
            && !sysDefName.toUpperCase().startsWith("VAR_REC_") && !sysDefName.equalsIgnoreCase("STATUS")
            && !sysDefName.equalsIgnoreCase("SAVESTAGE")) {
          resultColumnStr.append(", ").append(sysDefName).append(" as ")
              .append(userDefName.replace('.', '#'));

          if (attrib.extObj == 1) {
            resultColumnStr1.append(", ").append(userDefName.replace('.', '#'));
            extVarResFlag = true;
          } else {
            resultColumnStr1.append(", ").append(sysDefName).append(" as ")
                .append(userDefName.replace('.', '#'));
          }

          if (!criteriaAttribMap.containsKey(attrib) && (attrib.extObj == 1 && attrib.extObj != 0)) {
            resultExtTableJoinFlag = true;
          }

          if (debug) {
            WFSUtil.printOut(engineName,
                "[WMSearch] getSearchOnProcessStr()  KEY >> " + entry.getKey() + " attrib.name >> " + attrib.name
                    + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> " + attrib.scope + " attrib.type >> "
                    + attrib.type + " attrib.value >> " + attrib.value + " attrib.userDefName >> " + userDefName);
          }
        }
      }

      if (debug) {
        WFSUtil.printOut(engineName,
            "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
        WFSUtil.printOut(engineName,
            "[WMSearch] getSearchOnProcessStr() resultColumnStr1 >> " + resultColumnStr1.toString());
        WFSUtil.printOut(engineName,
            "[WMSearch] getSearchOnProcessStr() finalColumnStr >> " + finalColumnStr.toString());
        WFSUtil.printOut(engineName,
            "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
      }

      if (cmplxTabJoinFlag)// if filter on complex datatype is present
      {
        Iterator itr2 = cmplxFilterList.iterator();
        while (itr2.hasNext()) {
          filterVar = (String) itr2.next();
          if (filterVar != null && !filterVar.equals("")) {
            cmplxColumnStr.append(",");
            cmplxColumnStr.append(filterVar);
          }
        }
      }

      if (filterExtTableJoinFlag || resultExtTableJoinFlag
          || (filterString != null && filterString.trim().length() > 0)) {
        try {
          extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);
        } catch (Exception e) {
        }

        if (debug) {
          WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableName >> " + extTableName);
        }

        // ---- Check for extTableName_History
        if (dbType == 1
            || (dbType == 2 && extTableName != null && extTableName.length() < 23)) {

          try {
            stmt = con.createStatement();
            queryStr.append("SELECT ").append(WFSUtil.getFetchPrefixStr(dbType, 1)).append(" ITEMINDEX FROM ")
                .append(extTableName);
            queryStr.append("_HISTORY ").append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));

            if (debug) {
              WFSUtil.printOut(engineName, "[WMSearch] my query >> " + queryStr.toString());
            }

            rs = stmt.executeQuery(queryStr.toString());

            if (rs != null) {
              if (rs.next()) {
                extTabExist_History = true;
                rs.close();
              }
            }
            stmt.close();
          } catch (SQLException e) {
            int ecode = e.getErrorCode();
            if (!(ecode == 208 || ecode == 942))// table/View doesn't exist
            {
              WFSUtil.printErr(engineName, "", e);
            }
          }
        }

        if (extTableName != null && !extTableName.equals("")) {
          pstmt = con.prepareStatement("Select REC1, REC2, REC3, REC4, REC5 From RecordMappingTable " + lockHint
              + " Where processDefId = ?");
          pstmt.setInt(1, maxProcessDefId);
          pstmt.execute();
          rs = pstmt.getResultSet();
          if (rs.next()) {
            for (int i = 1; i <= 5; i++) {
              String tempFieldVal = rs.getString("REC" + i);
              if (!rs.wasNull() && tempFieldVal.trim().length() > 0) {
                joinCondition.append(" AND Var_Rec_" + i + " = ");
                joinCondition.append(extTableName);
                joinCondition.append(".");
                joinCondition.append(tempFieldVal);
              }
            }
          }

        }

        if (joinCond != null && joinCond.trim().length() > 0) {
          joinCondition.append(joinCond);
        }

        if (debug) {
          WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joinCondition >> " + joinCondition);
        }
      }

      // set statement query timeout
      if (state != 2) {
        cstmt = con.prepareCall("{call WFSearchMove(?,?)}");
        if (queryTimeout <= 0) {
          cstmt.setQueryTimeout(60);
        } else {
          cstmt.setQueryTimeout(queryTimeout);
        }
      }

      if (setOracleOptimization && pagingFlag) {
        oracleOptimizeSuffix = WFSUtil.replace(fetchSuffix, "ROWNUM", "ROWNUM1");
      } else {
        oracleOptimizeSuffix = fetchSuffix;
      }

      queryStrBuff = new StringBuffer(1000);
      if (dbType == 3 && state != 2) {
        queryStrBuff.append("Insert into ");
        queryStrBuff.append(tempSearchTableName);
      }

      queryStrBuff.append(" Select");
      if (joinTable != null && !joinTable.equals("")) {
        queryStrBuff.append(" DISTINCT");
      }
      queryStrBuff.append(" processInstanceId, queueName, processName,");
      queryStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag,");
      queryStrBuff.append(" assignedUser, entryDateTime, validTill, workitemId,");
      queryStrBuff.append(" priorityLevel, parentWorkitemId,");
      queryStrBuff.append(" processDefId, activityId, instrumentStatus,");
      queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
      queryStrBuff.append(" createdDateTime, lockedTime,");
      queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
      queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
      queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
      queryStrBuff.append(" expectedProcessDelayTime,");
      queryStrBuff.append(" expectedWorkitemDelayTime,");
      queryStrBuff.append(" processedBy, q_userId, workitemState,");

      if (state != 2) {
        queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
        queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
        queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
        queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
        queryStrBuff.append(
            " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
        queryStrBuff.append(" VAR_REC_5");
      } else {
        queryStrBuff.append("VAR_REC_1,VAR_REC_2");
        queryStrBuff.append(resultColumnStr1);
      }

      queryStrBuff.append(" From ( Select ");
      queryStrBuff.append(fetchPrefix);
      queryStrBuff.append(" SearchTable.* ");
      if (setOracleOptimization && pagingFlag) {
        queryStrBuff.append(" , row_number() over (" + orderByStr + ") as ROWNUM1 ");
      }
      queryStrBuff.append(" From ( Select SearchTable.* ");

      if (state == 2) {
        if (extVarResFlag && extTabFlag) {
          filterColumnStr1.append(" , ").append(extTableName).append(".* ");
        }
      }
      queryStrBuff.append(filterColumnStr1);
      queryStrBuff.append(cmplxColumnStr);
      // --- query for active workItems
      queryStrBuff.append(
          " From ( SELECT processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, ");
      queryStrBuff.append(" parentWorkitemId,");
      queryStrBuff.append(" processDefId, activityId, instrumentStatus,");
      queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
      queryStrBuff.append(" createdDateTime, lockedTime,");
      queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
      queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
      queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
      queryStrBuff.append(" expectedProcessDelay AS expectedProcessDelayTime,");
      queryStrBuff.append(" expectedWorkitemDelay AS expectedWorkitemDelayTime,");
      queryStrBuff.append(" processedBy, q_userId, workitemState,");

      queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
      queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
      queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
      queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
      queryStrBuff.append(
          " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
      queryStrBuff.append(" VAR_REC_5");
      queryStrBuff.append(" FROM ");
      queryStrBuff.append(" WFINSTRUMENTTABLE ");
      queryStrBuff.append(lockHint);
      queryStrBuff.append(" WHERE ");
      queryStrBuff.append(" processDefId ").append(procCondition);

      if (strExcludeExitWorkitems.equalsIgnoreCase("Y")) {
        workItemList = "N";
      }

      if (workItemList.equalsIgnoreCase("N")) {
        queryStrBuff.append(" AND ( WFInstrumentTable.RoutingStatus in ('N','Y') ");
        if (state == 2 && strExcludeExitWorkitems.equalsIgnoreCase("Y"))
          queryStrBuff.append(" )");
        else
          queryStrBuff.append(" OR ( WFInstrumentTable.RoutingStatus = 'R' AND WFInstrumentTable.ProcessInstanceState in (4,5,6 )))");
        queryStrBuff.append(" AND WFInstrumentTable.ASSIGNMENTTYPE != ");
        queryStrBuff.append(WFSUtil.TO_STRING("H", true, dbType, "WFSearch"));
      }
      queryStrBuff.append(") SearchTable");

      if (extTableName != null && !extTableName.equals("")) {
        if (filterExtTableJoinFlag
            || (filterString != null && filterString.trim().length() > 0)
            || extTableJoined.equals("Y") || extVarResFlag) {
          queryStrBuff.append(" INNER JOIN ");
          queryStrBuff.append("(Select ItemIndex, ItemType");
          queryStrBuff.append(finalColumnStr);
          queryStrBuff.append(" From ");
          queryStrBuff.append(extTableName);
          queryStrBuff.append(lockHint);
          queryStrBuff.append(")");
          queryStrBuff.append(extTableName);
          queryStrBuff.append(" ON 1 = 1 ");
          queryStrBuff.append(joinCondition);
        }
      }

      if (joinTable != null && !joinTable.equals("")) {
        WFSUtil.printOut(engineName, "[getSearchOnProcessStr]appending complex tables>>" + joinTable + ">>");
        queryStrBuff.append(joinTable);
      }

      queryStrBuff.append(") SearchTable");
      queryStrBuff.append(" Where ( 1 = 1 ");
      queryStrBuff.append(condStr);
      queryStrBuff.append(orderByConStr);
      queryStrBuff.append(" ) ");

      if (!filterString.trim().equals("")) {
        queryStrBuff.append(" AND (").append(filterString).append(" ) ");
      }

      if (searchFilter != null && !searchFilter.trim().equals("")) {
        queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
      }

      if (!queryFilter.trim().equals("")) {
        queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
      }
      if (!pagingFlag && !setOracleOptimization) {
        queryStrBuff.append(orderByStr);
      }
      queryStrBuff.append(") ProcessSearchTable ");
      queryStrBuff.append(oracleOptimizeSuffix);
      queryStrBuff.append(queryLockHint);

      if (debug) {
        WFSUtil.printOut(engineName,
            "[WFSearch] getSearchOnProcessStr()  Query For WFInstrumentTable>>\n " + queryStrBuff + "\n");
      }

      if (state != 2) {
        if (dbType == 3) {
          if (stmt == null) {
            stmt = con.createStatement();
          }
          stmt.execute(queryStrBuff.toString());
        } else {

          cstmt.setString(1, queryStrBuff.toString());
          cstmt.setString(2, totalRowCount);

          try {
            cstmt.execute();
          } catch (SQLException sqle) {
            if (dbType == 1 && sqle.getErrorCode() == 2627) {
            } else {
              WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Query : " + queryStrBuff.toString());
              throw sqle;
            }
          }
        }
      } else
      {
        queryStringforInProcess.append(queryStrBuff);
      }

      if (state != 2) {
        queryStrBuff = new StringBuffer(1000);
        tempTableName = "";
        if (dbType == 3 && state != 2) {
          queryStrBuff.append("Insert Into ");
          queryStrBuff.append(tempSearchTableName);
        }

        queryStrBuff.append(" Select");
        if (joinTable != null && !joinTable.equals("")) {
          queryStrBuff.append(" DISTINCT");
        }

        queryStrBuff.append(" processInstanceId, queueName, processName,");
        queryStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag,");
        queryStrBuff.append(" assignedUser, entryDateTime, validTill, workitemId,");
        queryStrBuff.append(" priorityLevel, parentWorkitemId,");
        queryStrBuff.append(" processDefId, activityId, instrumentStatus,");
        queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
        queryStrBuff.append(" createdDateTime, lockedTime,");
        queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
        queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
        queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
        queryStrBuff.append(" expectedProcessDelayTime,");
        queryStrBuff.append(" expectedWorkitemDelayTime,");

        queryStrBuff.append(" processedBy, q_userId, workitemState,");

        queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
        queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
        queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");

        queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
        queryStrBuff.append(
            " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
        queryStrBuff.append(" VAR_REC_5");
        queryStrBuff.append(" From ( Select ");
        queryStrBuff.append(fetchPrefix);
        queryStrBuff.append(" SearchTable.* ");
        if (setOracleOptimization && pagingFlag) {
          queryStrBuff.append(" , row_number() over (" + orderByStr + ") as ROWNUM1 ");
        }
        queryStrBuff.append(" From (Select SearchTable.processInstanceId, queueName, processName,");
        queryStrBuff.append(
            " processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, ");
        queryStrBuff.append("SearchTable.workitemId, priorityLevel, ");
        queryStrBuff.append("SearchTable.parentWorkitemId,");
        queryStrBuff.append("SearchTable.processDefId, activityId, instrumentStatus,");
        queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
        queryStrBuff.append("SearchTable.createdDateTime, lockedTime,");
        queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
        queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
        queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
        queryStrBuff.append(" expectedProcessDelayTime,");
        queryStrBuff.append(" expectedWorkitemDelayTime,");

        queryStrBuff.append(" processedBy, q_userId, workitemState,");

        queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
        queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
        queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
        queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
        queryStrBuff.append(
            " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
        queryStrBuff.append(" VAR_REC_5");
        queryStrBuff.append(filterColumnStr1);
        queryStrBuff.append(cmplxColumnStr);
        // --- query for history workItems
        queryStrBuff.append(" FROM ");
        queryStrBuff.append("QueueHistoryTable");
        queryStrBuff.append(" SearchTable ");
        queryStrBuff.append(lockHint);

        if (extTableName != null && !extTableName.equals("")) {
          if (filterExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0) || extTableJoined.equals("Y")) {

            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append("(Select ItemIndex, ItemType");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTabExist_History ? extTableName.trim() + "_History" : extTableName);
            queryStrBuff.append(lockHint);
            queryStrBuff.append(")");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);
          }
        }

        if (joinTable != null && !joinTable.equals("")) {
          WFSUtil.printOut(engineName, "[getSearchOnProcessStr]appending complex tables>>" + joinTable + ">>");
          queryStrBuff.append(joinTable);
        }

        queryStrBuff.append(" Where processDefId ").append(procCondition);

        if (state == 6) {

          queryStrBuff.append(" AND ProcessInstanceState = 6 ");
        }
        queryStrBuff.append(") SearchTable");
        queryStrBuff.append(" Where ( 1 = 1 ");
        queryStrBuff.append(condStr);
        queryStrBuff.append(" )");
        if (!filterString.trim().equals("")) {
          queryStrBuff.append(" AND (").append(filterString).append(" ) ");
        }

        if (searchFilter != null && !searchFilter.trim().equals("")) {
          queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
        }
        if (!queryFilter.trim().equals("")) {
          queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
        }
        queryStrBuff.append(orderByConStr);// Where condition for continuous
        // scrolling
        if (!pagingFlag && !setOracleOptimization) {
          queryStrBuff.append(orderByStr);// order by condition
        }
        queryStrBuff.append(") ProcessSearchTable ");
        queryStrBuff.append(oracleOptimizeSuffix);// TOP or ROWNUM condition
        queryStrBuff.append(queryLockHint);

        if (debug) {
          WFSUtil.printOut(engineName,
              "[WFSearch] getSearchOnProcessStr()  Query For QueueHistoryTable>>\n " + queryStrBuff + "\n");
        }

        if (dbType == 3) {
          if (stmt == null) {
            stmt = con.createStatement();
          }
          stmt.execute(queryStrBuff.toString());
        } else {

          cstmt.setString(1, queryStrBuff.toString());
          cstmt.setString(2, totalRowCount);

          try {
            cstmt.execute();
          } catch (SQLException sqle) {
            if (dbType == 1 && sqle.getErrorCode() == 2627) {
            } else {
              WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Query : " + queryStrBuff.toString());
              throw sqle;
            }
          }
        }
      }

      queryStrBuff = new StringBuffer(1000);

      queryStrBuffHist = new StringBuffer(1000);

      if (state != 2) {
        if (dbType == 1) {
          queryStrBuff.append("Select * From ( Select ");
          queryStrBuff.append(fetchPrefix);
          queryStrBuff.append(tempSearchTableName);
          queryStrBuff.append(
              ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
          queryStrBuff.append(resultColumnStr1);
          queryStrBuff.append(" From ");
          queryStrBuff.append(tempSearchTableName);
          queryStrBuff.append(lockHint);

          if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0)) && extTabExist_History
              && state == 0) {

            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

            queryStrBuff.append(orderByStr);
            queryStrBuff.append(" UNION ALL ");
            queryStrBuff.append(" SELECT ");
            queryStrBuff.append(fetchPrefix);
            queryStrBuff.append(tempSearchTableName);
            queryStrBuff.append(
                ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
            queryStrBuff.append(resultColumnStr1);
            queryStrBuff.append(" From ");
            queryStrBuff.append(tempSearchTableName);
            queryStrBuff.append(lockHint);
            finalColumnStr = new StringBuffer(
                finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));

            joinCondition = new StringBuffer(
                joinCondition.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

          } else if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0)) && extTabExist_History
              && state == 6) {
            // ---Searches in the external table extTableName + _History
            // instead of extTableName
            finalColumnStr = new StringBuffer(
                finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            joinCondition = new StringBuffer(
                joinCondition.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

          }

          else if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0))) {

            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

          }

          queryStrBuff.append(orderByStr);
          queryStrBuff.append(") ProcessSearchTable ");

          queryStrBuff.append(fetchSuffix);
          queryStrBuff.append(queryLockHint);

        }

        else if (dbType == 2) {
          queryStrBuff.append("Select * From ( Select ");
          queryStrBuff.append(fetchPrefix);
          queryStrBuff.append(tempSearchTableName);
          queryStrBuff.append(
              ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
          queryStrBuff.append(resultColumnStr1);
          queryStrBuff.append(" From ");
          queryStrBuff.append(tempSearchTableName);
          queryStrBuff.append(lockHint);

          if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0)) && extTabExist_History
              && state == 0) {
            queryStrBuffHist.append("Select * From(Select * from ( Select * from (Select ");
            queryStrBuffHist.append(fetchPrefix);

            queryStrBuffHist.append(tempSearchTableName);
            queryStrBuffHist.append(
                ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
            queryStrBuffHist.append(resultColumnStr1);
            queryStrBuffHist.append(" From ");
            queryStrBuffHist.append(tempSearchTableName);
            queryStrBuffHist.append(lockHint);

            queryStrBuffHist.append(" INNER JOIN ");
            queryStrBuffHist.append(" ( Select ItemIndex, ItemType ");
            queryStrBuffHist.append(finalColumnStr);
            queryStrBuffHist.append(" From ");
            queryStrBuffHist.append(extTableName);
            queryStrBuffHist.append(lockHint);
            queryStrBuffHist.append(" ) ");
            queryStrBuffHist.append(extTableName);
            queryStrBuffHist.append(" ON 1 = 1 ");
            queryStrBuffHist.append(joinCondition);

            queryStrBuffHist.append(orderByStr);
            queryStrBuffHist.append(")A");
            queryStrBuffHist.append(" UNION ALL ");
            queryStrBuffHist.append(" SELECT * from (SELECT ");
            queryStrBuffHist.append(fetchPrefix);
            queryStrBuffHist.append(tempSearchTableName);
            queryStrBuffHist.append(
                ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
            queryStrBuffHist.append(resultColumnStr1);
            queryStrBuffHist.append(" From ");
            queryStrBuffHist.append(tempSearchTableName);
            queryStrBuffHist.append(lockHint);

            finalColumnStr = new StringBuffer(
                finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            joinCondition = new StringBuffer(
                joinCondition.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            queryStrBuffHist.append(" INNER JOIN ");
            queryStrBuffHist.append(" ( Select ItemIndex, ItemType ");
            queryStrBuffHist.append(finalColumnStr);
            queryStrBuffHist.append(" From ");
            queryStrBuffHist.append(extTableName.trim() + "_History");
            queryStrBuffHist.append(lockHint);
            queryStrBuffHist.append(" ) ");
            queryStrBuffHist.append(extTableName.trim() + "_History");
            queryStrBuffHist.append(" ON 1 = 1 ");
            queryStrBuffHist.append(joinCondition);
            queryStrBuffHist.append(orderByStr);
            queryStrBuffHist.append(")B ) ProcessSearchTable ");
            queryStrBuffHist.append(orderByStr);
            queryStrBuffHist.append(" ) ");
            queryStrBuffHist.append(fetchSuffix);
            queryStrBuffHist.append(queryLockHint);
            if (debug) {
              WFSUtil.printOut(engineName,
                  "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " + queryStrBuffHist + "\n");
            }

          } else if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0)) && extTabExist_History
              && state == 6) {
            // ---Searches in the external table extTableName + _History
            // instead of extTableName
            finalColumnStr = new StringBuffer(
                finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            joinCondition = new StringBuffer(
                joinCondition.toString().replace(extTableName.trim(), extTableName.trim() + "_History"));
            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName.trim() + "_History");
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

          }

          else if ((extTableName != null && !extTableName.equals("")) && (resultExtTableJoinFlag
              || (filterString != null && filterString.trim().length() > 0))) {

            queryStrBuff.append(" INNER JOIN ");
            queryStrBuff.append(" ( Select ItemIndex, ItemType ");
            queryStrBuff.append(finalColumnStr);
            queryStrBuff.append(" From ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(lockHint);
            queryStrBuff.append(" ) ");
            queryStrBuff.append(extTableName);
            queryStrBuff.append(" ON 1 = 1 ");
            queryStrBuff.append(joinCondition);

          }

          queryStrBuff.append(orderByStr);
          queryStrBuff.append(") ProcessSearchTable ");
          queryStrBuff.append(fetchSuffix);
          queryStrBuff.append(queryLockHint);
        }

        if (debug && queryStrBuffHist.length() <= 0) {
          WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " + queryStrBuff
              + "\n");
        }
      }
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception e) {
        }
        rs = null;
      }
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {
        }
        stmt = null;
      }
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (Exception e) {
        }
        pstmt = null;
      }
      if (cstmt != null) {
        try {
          cstmt.close();
        } catch (Exception e) {
        }
        cstmt = null;
      }
    }
    if (state == 2) {
      return queryStringforInProcess;
    } else if (queryStrBuffHist.length() > 1) {
      return queryStrBuffHist;
    } else {
      return queryStrBuff;
    }
  }
}
