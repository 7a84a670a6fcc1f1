package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class WFSearch extends NGOServerInterface {

    public String WFSearchWorkItemsOnTargetCabinet(Connection con,
            XMLParser parser, XMLGenerator gen) throws WFSException {
        StringBuffer outputXML = new StringBuffer();
        PreparedStatement pstmt = null;
        Statement stmt = null;
        int mainCode = 0;
        String targetCabinetName = null;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String zippedFlag = "";
        String prefix = "";
        String suffix = "";
        Connection tarConn = null;
        ResultSetMetaData rsmd = null;
        String indexNameStr = null;
        String tempSearchTableName = null;
        String processName;
        String processInstance;
        String lastValue;
        boolean totalRowCount = false;
        long totalWorkItemCount = 0;
        int dbType = 0;
        String engine = "";
        gen = new XMLGenerator();
        long WICount = 0;
        String strquery = "";
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            int processdefid = parser.getIntOf("ProcessDefinitionID", 0, true);
            String searchPreviousVersion = parser.getValueOf(
                    "SearchPreviousVersion", "N", true);
            String sortOnVersion = parser.getValueOf("SortOnVersion", "", true);
            processName = parser.getValueOf("ProcessName", "", true);
            totalRowCount = parser.getValueOf("TotalWorkitemCount", "N", true).equalsIgnoreCase("Y");
            zippedFlag = parser.getValueOf("ZipBuffer", "N", true);
            String pinstname = parser.getValueOf("ProcessInstanceName", "", true);
            char dataFlag = parser.getCharOf("DataFlag", 'N', true);
            int refBy = parser.getIntOf("ReferBy", -1, true);
            int workItemId = parser.getIntOf("WorkItemID", 0, true);
            processInstance = parser.getValueOf("ProcessInstanceId", "", true);
            lastValue = parser.getValueOf("LastValue", "", true);
            engine = parser.getValueOf("EngineName");
            int serverBatchSize = ServerProperty.getReference().getBatchSize();
            int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", serverBatchSize,
                    true);

            if (noOfRectoFetch > serverBatchSize || noOfRectoFetch <= 0) {
                noOfRectoFetch = serverBatchSize;
            }
            char sortOrder = parser.getCharOf("SortOrder", 'A', true);
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(
                    engine);
            int orderBy = parser.getIntOf("OrderBy", 1, true);
            dbType = ServerProperty.getReference().getDBType(engine); // get
            // DBType

            processInstance = WFSUtil.TO_STRING(processInstance, true, dbType,
                    "WFSearch");

            StringBuffer tempXml = new StringBuffer(100);
            String tablename = "";
            int maxProcessDefId = 0;
            int lastProcDefId = 0;

            Object[] searchQueryData = null;
            boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");

            Object[] searchQueryComplexData = null;

            int nRSize;
            int coltype = 0;
            int wfType = 0;
            String tempValueStr = null;
            BigDecimal floatValue = null;
            String typeNVARCHAR = WFSUtil.getNVARCHARType(dbType);
            String typeDateType = WFSUtil.getDATEType(dbType);
            int iCounter = 0;
            boolean setOracleOptimization = false;
            int tot = 0;
            int scenario = 0;// To Determine the Execution Scenario (i.e. With
            // SearchTable or not)
            ResultSet rs = null;
            String userName = null;
            WFUserInfo userInfo = null;

            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            if (null != user) {
                targetCabinetName = parser.getValueOf("ArchivalCabinet", "", false);

                tarConn = WFSUtil.createConnectionToTargetCabinet(
                        targetCabinetName, null);
                if (null != tarConn)
                    WFSUtil.printOut(engine,
                            "Connection with Target Cabinet "
                            + targetCabinetName + " is established.");
                if (dbType == 2)
                    setOracleOptimization = true;

                int userID = user.getid();
                user.getname();

                // Expand a "*number*" instance name into the full registration number of the process
                if (pinstname.startsWith("*") && pinstname.endsWith("*")) {
                    strquery = "";
                    if (processdefid != 0)
                        strquery = "Select RegPrefix,RegSuffix,RegSeqLength from ProcessDefTable where ProcessDefID = "
                                + processdefid;
                    else if (!processName.equalsIgnoreCase("")
                            && searchPreviousVersion.equalsIgnoreCase("N"))
                        strquery = "Select RegPrefix,RegSuffix,RegSeqLength from ProcessDefTable b where ProcessName = "
                                + WFSUtil.TO_STRING(processName, true, dbType,
                                        "WFSearch")
                                + " and VersionNo = (Select Max(VersionNo) "
                                + "from ProcessDeftable where ProcessName = b.Processname)";
                    WFSUtil.printOut(engine, "query---" + strquery);
                    stmt = con.createStatement();
                    rs = stmt.executeQuery(strquery);

                    if (rs.next()) {
                        String proPrefix = rs.getString(1);
                        proPrefix = (rs.wasNull()) ? "" : proPrefix.trim() + "-";
                        String proSuffix = rs.getString(2);
                        if (proSuffix != null && !proSuffix.trim().equals("")) {
                            proSuffix = "-" + proSuffix.trim();
                        } else {
                            proSuffix = "";
                        }
                        int proSeqLength = rs.getInt(3);
                        DecimalFormat df = new DecimalFormat(proPrefix
                                + "########" + proSuffix);
                        df.setMinimumIntegerDigits(proSeqLength
                                - proPrefix.length() - proSuffix.length());
                        pinstname = pinstname.replace("*", "");
                        if (!pinstname.equals("")) {
                            pinstname = df.format(Integer.parseInt(pinstname));
                        }
                        WFSUtil.printOut(engine, "name after optimized--"
                                + pinstname);
                    }
                }

                // Checking if using SearchTable or not
                tablename = "wfsearchview_0";
                scenario = 1;

                ArrayList procArr = new ArrayList();
                if (processdefid != 0) {
                    procArr.add(new Integer(processdefid));
                } else {
                    if (!processName.equals("")) {
                        if (!searchPreviousVersion.equals("")
                                && !searchPreviousVersion.equals("N")) {
                            // Fetch the process def id of the last workitem of the previous batch
                            if (workItemId > 0 && !lastValue.equals("")) {
                                pstmt = con.prepareStatement("SELECT ProcessDefId "
                                        + "FROM queueview "
                                        + WFSUtil.getTableLockHintStr(dbType)
                                        + " WHERE ProcessInstanceId = "
                                        + processInstance
                                        + " and WorkItemId = ?"
                                        + WFSUtil.getQueryLockHintStr(dbType));
                                pstmt.setInt(1, workItemId);
                                pstmt.execute();
                                rs = pstmt.getResultSet();
                                if (rs.next())
                                    lastProcDefId = rs.getInt(1);
                                if (rs != null)
                                    rs.close();
                                pstmt.close();
                            }
                            pstmt = con.prepareStatement("SELECT ProcessDefId "
                                    + "FROM ProcessDefTable "
                                    + WFSUtil.getTableLockHintStr(dbType)
                                    + " WHERE "
                                    + WFSUtil.TO_STRING("ProcessName", false,
                                            dbType, "WFSearch")
                                    + " = "
                                    + WFSUtil.TO_STRING("?", false, dbType,
                                            "WFSearch")
                                    + ((lastProcDefId == 0) ? ""
                                    : "and ProcessDefID "
                                    + (sortOnVersion.equals("Y") ? ">="
                                    : "<=") + lastProcDefId)
                                    + " order by ProcessdefId "
                                    + (sortOnVersion.equals("Y") ? "ASC"
                                    : "DESC")
                                    + WFSUtil.getQueryLockHintStr(dbType));
                            pstmt.setString(1, processName);
                            pstmt.execute();
                            rs = pstmt.getResultSet();
                            int processDefCount = 0;
                            while (rs.next()) {
                                procArr.add(new Integer(rs.getInt(1)));
                                processDefCount++;
                            }
                            if (rs != null)
                                rs.close();
                            pstmt.close();
                        }

                        pstmt = con.prepareStatement("SELECT MAX(ProcessDefId) "
                                + "FROM ProcessDefTable "
                                + WFSUtil.getTableLockHintStr(dbType)
                                + " WHERE "
                                + WFSUtil.TO_STRING("ProcessName", false,
                                        dbType, "WFSearch")
                                + " = "
                                + WFSUtil.TO_STRING("?", false, dbType,
                                        "WFSearch")
                                + WFSUtil.getQueryLockHintStr(dbType));
                        pstmt.setString(1, processName);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs.next()) {
                            processdefid = rs.getInt(1);
                            maxProcessDefId = processdefid;
                            procArr.add(new Integer(processdefid));
                        }
                        if (rs != null)
                            rs.close();
                        pstmt.close();
                    }

                }

                String[] result = null;
                String queryFilter = "";
                int queueIdFilter = 0;
                if (processdefid > 0) {
                    pstmt = con.prepareStatement("Select QueueStreamTable.QueueId from ActivityTable, QueueStreamTable , QUserGroupView where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId  AND ActivityTable.ActivityId = QueueStreamTable.ActivityId  AND QUserGroupView.QueueId = QueueStreamTable.QueueId  AND ActivityTable.ActivityType = 11 AND ActivityTable.ProcessDefId = ?  AND QUserGroupView.UserId = ? ");
                    pstmt.setInt(1, processdefid);
                    pstmt.setInt(2, userID);
                    pstmt.execute();
                    rs = pstmt.getResultSet();

                    if (rs != null) {
                        if (rs.next())
                            queueIdFilter = rs.getInt("QueueId");
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;

                }

                if (queueIdFilter > 0) {
                    result = WFSUtil.getQueryFilter(con, queueIdFilter, dbType,
                            user, null, engine);
                    queryFilter = result[0];
                }

                if (procArr.size() > 0) {
                    tablename = "SearchTable";
                    scenario = 2;
                }
                prefix = WFSUtil.getFetchPrefixStr(dbType, (noOfRectoFetch + 1));
                suffix = WFSUtil
                        .getFetchSuffixStr(dbType, (noOfRectoFetch + 1), " Where ");

                int iProcessVersionCount = 0;
                int iRecordsFetchedTillNow = 0;
                String operator1 = "";
                String operator2 = "";
                String srtby = "";

                StringBuffer[] tempArr = null;
                StringBuffer orderByConStr = null;
                StringBuffer orderByStr = null;

                switch (sortOrder) {
                    case 'A':
                        operator1 = ">";
                        operator2 = ">=";
                        srtby = " ASC";
                        break;
                    case 'D':
                        operator1 = "<";
                        operator2 = "<=";
                        srtby = " DESC";
                        break;
                }
                tempArr = getOrderByString(workItemId, tablename, processInstance,
                        orderBy, srtby, operator1, operator2, lastValue, sortOrder,
                        dbType, lastProcDefId, procArr.size() > 1, sortOnVersion);
                orderByConStr = tempArr[0];
                orderByStr = tempArr[1];

                StringBuffer condStr = new StringBuffer();
                StringBuffer joinTable = new StringBuffer();
                StringBuffer joinCond = new StringBuffer();
                ArrayList cmplxFilterVarList = new ArrayList();
                ArrayList filterVarList = new ArrayList();
                String extTableJoined = "";
                StringBuffer aliasStr = new StringBuffer();
                StringBuffer aliasStrOuter = new StringBuffer();

                if (scenario != 2) {
                    if (procArr.size() == 1) {
                        condStr.append(" and ").append(tablename)
                                .append(".processdefid=")
                                .append( ((Integer) procArr.get(0)).intValue());
                    } else if (procArr.size() > 1) {
                        condStr.append(" and ").append(tablename)
                                .append(".processdefid in (0");

                        while ( (procArr.size() > iProcessVersionCount))
                            condStr .append(", ").append( ((Integer) procArr
                                    .get(iProcessVersionCount++)).intValue());
                        condStr.append(") ");
                    }
                }

                if (!pinstname.equals("")) {
                    pinstname = WFSUtil.TO_STRING(pinstname, true, dbType, "WFSearch");
                    String tempProcessInstanceId = WFSUtil.replace(pinstname, "*", "");

                    if (!tempProcessInstanceId.trim().equals("")) {
                        condStr.append(" and ").append(tablename).append(".processinstanceid ");
                        if (pinstname.indexOf("*") > 0 || pinstname.indexOf("?") > 0
                                || pinstname.indexOf("_") > 0) {
                            condStr.append(" like ");
                        } else {
                            condStr.append("= ");
                        }
                        if (dbType == 3) {
                            condStr.append(WFSUtil.convertToPostgresLikeSQLString(pinstname.trim()).replace('*', '%'));
                        } else if (dbType == 2) {
                            condStr.append(parser.convertToSQLString(pinstname.trim(), dbType).replace('*', '%'));
                            if(pinstname.indexOf("?") > 0|| pinstname.indexOf("_") > 0)
                              condStr.append(" ESCAPE '\\' ");  
                        } else {
                            condStr.append(parser.convertToSQLString(pinstname.trim().toUpperCase()).replace('*', '%'));
                        }

                        if (orderBy == 2 && pinstname.contains("*") && dbType == 2) {
                            setOracleOptimization = false;
                        }
                    }
                }

                if (refBy == 0)
                    condStr.append(" and ").append(tablename)
                            .append(".ReferredBy is not null");
                else if (refBy > 0)
                    condStr.append(" and ").append(tablename)
                            .append(".ReferredBy = ").append(refBy);

                if (!userDefVarFlag) {
                    searchQueryData = searchQueryData(con, parser, dbType,
                            scenario);
                    condStr.append(searchQueryData[0]);
                    filterVarList = (ArrayList) searchQueryData[1];
                }

                if (userDefVarFlag) {
                    searchQueryComplexData = searchQueryComplexData(con,
                            parser, engine, processdefid, 0, 0,
                            parser.toString(), dbType, scenario, queryFilter,
                            dataFlag);
                    condStr.append(searchQueryComplexData[0]);
                    extTableJoined = ((StringBuffer) searchQueryComplexData[2])
                            .toString();
                    joinTable.append(searchQueryComplexData[3]);
                    cmplxFilterVarList = ((ArrayList) searchQueryComplexData[1]);
                    aliasStr = (StringBuffer) searchQueryComplexData[4];
                    filterVarList = (ArrayList) searchQueryComplexData[5];
                    aliasStrOuter = (StringBuffer) searchQueryComplexData[7];
                }

                StringBuffer exeStrBuffer = new StringBuffer();
                StringBuffer[] exeStrBufferProc = new StringBuffer[2];

                if (scenario == 1) {
                    if (dbType == 2)
                        exeStrBuffer.append("SELECT * from (");

                    exeStrBuffer.append("SELECT ").append(prefix)
                                .append(tablename).append(".*  ");
                    exeStrBuffer.append(" from ").append(tablename);
                    exeStrBuffer.append(" Where ( 1 = 1 ").append(condStr).append(" ) ");
                    exeStrBuffer.append(orderByConStr).append(orderByStr);
                    if (dbType == 2)
                        exeStrBuffer.append(") ").append(suffix);

                } else if (scenario == 2) {
                    if (maxProcessDefId == 0) {
                        maxProcessDefId = processdefid;

                    }

                    tempSearchTableName = WFSUtil.getTempTableName(tarConn, "TempSearchTable", dbType);
                    indexNameStr = "IDX1_TempSearchTable";
                    stmt = tarConn.createStatement();
                    WFSUtil.createTempTable(
                            stmt,
                            tempSearchTableName,
                            "PROCESSINSTANCEID "
                            + typeNVARCHAR
                            + "(63), QUEUENAME "
                            + typeNVARCHAR
                            + "(63), PROCESSNAME "
                            + typeNVARCHAR
                            + "(30), "
                            + "PROCESSVERSION SMALLINT,"
                            + "ACTIVITYNAME "
                            + typeNVARCHAR
                            + "(30), "
                            + "STATENAME "
                            + typeNVARCHAR
                            + "(255), "
                            + "CHECKLISTCOMPLETEFLAG  "
                            + typeNVARCHAR
                            + "(1), "
                            + "ASSIGNEDUSER "
                            + typeNVARCHAR
                            + "(63), ENTRYDATETIME "
                            + typeDateType
                            + ", "
                            + "VALIDTILL "
                            + typeDateType
                            + ", WORKITEMID INT, "
                            + "PRIORITYLEVEL SMALLINT,"
                            + "PARENTWORKITEMID  INT, PROCESSDEFID INT, "
                            + "ACTIVITYID INT, INSTRUMENTSTATUS "
                            + typeNVARCHAR
                            + "(1),"
                            + "LOCKSTATUS "
                            + typeNVARCHAR
                            + "(1), LOCKEDBYNAME "
                            + typeNVARCHAR
                            + "(63), CREATEDBYNAME "
                            + typeNVARCHAR
                            + "(63), CREATEDDATETIME "
                            + typeDateType
                            + ","
                            + "LOCKEDTIME "
                            + typeDateType
                            + ", INTRODUCTIONDATETIME "
                            + typeDateType
                            + ", INTRODUCEDBY "
                            + typeNVARCHAR
                            + "(63), ASSIGNMENTTYPE "
                            + typeNVARCHAR
                            + "(1),"
                            + "PROCESSINSTANCESTATE  INT, QUEUETYPE "
                            + typeNVARCHAR
                            + "(1), STATUS "
                            + typeNVARCHAR
                            + "(255), Q_QUEUEID INT,"
                            + "TURNAROUNDTIME INT, REFERREDBY SMALLINT, REFERREDTO SMALLINT, EXPECTEDPROCESSDELAYTIME "
                            + typeDateType
                            + ", EXPECTEDWORKITEMDELAYTIME "
                            + typeDateType
                            + ", PROCESSEDBY "
                            + typeNVARCHAR
                            + "(63), Q_USERID SMALLINT, WORKITEMSTATE INT,"

                            + "VAR_INT1 INT, VAR_INT2 INT, VAR_INT3 INT, VAR_INT4 INT," +
                            "VAR_INT5 INT, VAR_INT6 INT, VAR_INT7 INT, VAR_INT8 INT," +
                            "VAR_FLOAT1 NUMERIC(15, 2), VAR_FLOAT2 NUMERIC(15, 2), VAR_DATE1 "
                            + typeDateType
                            + ", VAR_DATE2 "
                            + typeDateType
                            + ","
                            + "VAR_DATE3 "
                            + typeDateType
                            + ",VAR_DATE4 "
                            + typeDateType
                            + ",VAR_DATE5 "
                            + typeDateType
                            + ", VAR_DATE6 "
                            + typeDateType
                            + ", VAR_LONG1 INT, VAR_LONG2 INT,"
                            + "VAR_LONG3 INT, VAR_LONG4 INT, VAR_LONG5 INT, VAR_LONG6 INT, VAR_STR1 "
                            + typeNVARCHAR
                            + "(255), VAR_STR2 "
                            + typeNVARCHAR
                            + "(255),"
                            + "VAR_STR3 "
                            + typeNVARCHAR
                            + "(255), VAR_STR4 "
                            + typeNVARCHAR
                            + "(255), VAR_STR5 "
                            + typeNVARCHAR
                            + "(255), VAR_STR6 "
                            + typeNVARCHAR
                            + "(255),"
                            + "VAR_STR7 "
                            + typeNVARCHAR
                            + "(255), VAR_STR8 "
                            + typeNVARCHAR
                            + "(255), VAR_STR9 "
                            + typeNVARCHAR
                            + "(255), VAR_STR10 "
                            + typeNVARCHAR
                            + "(255), VAR_STR11 "
                            + typeNVARCHAR
                            + "(255), VAR_STR12 "
                            + typeNVARCHAR
                            + "(255), VAR_STR13 "
                            + typeNVARCHAR
                            + "(255), VAR_STR14 "
                            + typeNVARCHAR
                            + "(255), VAR_STR15 "
                            + typeNVARCHAR
                            + "(255), VAR_STR16 "
                            + typeNVARCHAR
                            + "(255), VAR_STR17 "
                            + typeNVARCHAR
                            + "(255), VAR_STR18 "
                            + typeNVARCHAR
                            + "(255), VAR_STR19 "
                            + typeNVARCHAR
                            + "(255), VAR_STR20  "
                            + typeNVARCHAR
                            + "(255), VAR_REC_1 "
                            + typeNVARCHAR
                            + "(255), VAR_REC_2 "
                            + typeNVARCHAR
                            + "(255)," +

                            "VAR_REC_3  " + typeNVARCHAR + "(255), " +
                            "VAR_REC_4 "+  typeNVARCHAR + "(255), "+
                            "VAR_REC_5 "+  typeNVARCHAR + "(255)," +
                            
                            "PRIMARY KEY (ProcessInstanceId, WorkitemId) ",
                            indexNameStr, "Var_Rec_1, Var_Rec_2", dbType);
                    exeStrBufferProc = getSearchOnProcessStr(tarConn, con,
                            user, condStr.toString(), extTableJoined, joinCond
                            .toString(), joinTable.toString(),
                            cmplxFilterVarList, null, queryFilter,
                            orderByConStr.toString(), orderByStr.toString(),
                            prefix, suffix, maxProcessDefId, procArr, 0,
                            engine, targetCabinetName, dbType,
                            tempSearchTableName, // entire search is done on this table
                            filterVarList, setOracleOptimization, queryTimeout,
                            parser, totalRowCount);

                }

                exeStrBuffer = exeStrBufferProc[0];
                totalWorkItemCount = Long
                        .parseLong(exeStrBufferProc[1].toString());
                WFSUtil.printErr(engine, "\n\n\n QUERY :: \n\n\n" + exeStrBuffer
                        + "\n\n");

                pstmt = tarConn.prepareStatement(exeStrBuffer.toString());
                pstmt.execute();
                rs = pstmt.getResultSet();
                rsmd = null;
                if (dataFlag == 'Y') {
                    rsmd = rs.getMetaData();
                }

                nRSize = (dataFlag != 'Y') ? 0 : rsmd.getColumnCount();
                tempXml.append("\n<WorkItemList>\n");
                String personalName = null;

                while (rs.next()) {
                    if (iRecordsFetchedTillNow < noOfRectoFetch) {
                        tempXml.append("\n<WorkItemInfo>\n");

                        tempXml.append(gen.writeValueOf("RegistrationNo",
                                rs.getString(1)));
                        tempXml.append(gen.writeValueOf("QueueName", rs
                                .getString(2)));
                        tempXml.append(gen.writeValueOf("ProcessName", rs
                                .getString(3)));
                        tempXml.append(gen.writeValueOf("ProcessVersionNo", rs
                                .getString(4)));
                        tempXml.append(gen.writeValueOf("ActivityName", rs
                                .getString(5)));
                        tempXml.append(gen.writeValueOf("WorkItemState", rs
                                .getString(6)));
                        tempXml.append(gen.writeValueOf("CheckListStatus", rs
                                .getString(7)));
                        userName = rs.getString(8);
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference()
                                .getCacheObject(con, engine, 0,
                                "com.garlevel.omni.jts.cache.WFUserCache",
                                "userName#" + userName)
                                .getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }
                        tempXml.append(gen.writeValueOf("AssignedTo", userName));
                        tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("PendingSince", rs
                                .getString(9)));
                        tempXml.append(gen.writeValueOf("ValidTill", rs
                                .getString(10)));
                        tempXml.append(gen.writeValueOf("WorkItemId", rs
                                .getString(11)));
                        tempXml.append(gen.writeValueOf("PriorityLevel", rs
                                .getString(12)));
                        tempXml.append(gen.writeValueOf("ParentWorkItemId", rs
                                .getString(13)));
                        String procDefId = rs.getString(14);
                        tempXml.append(gen.writeValueOf(
                                "ProcessDefinitionId", procDefId));
                        tempXml.append(gen.writeValueOf("ActivityId", rs
                                .getString(15)));
                        tempXml.append(gen.writeValueOf("InstrumentStatus", rs
                                .getString(16)));
                        tempXml.append(gen.writeValueOf("LockStatus", rs
                                .getString(17)));
                        userName = rs.getString(18);
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference()
                                .getCacheObject(con, engine, 0,
                                "com.garlevel.omni.jts.cache.WFUserCache",
                                "userName#" + userName)
                                .getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }
                        tempXml.append(gen.writeValueOf("LockedByUserName", userName));
                        tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("CreatedByUserName", rs
                                .getString(19)));
                        tempXml.append(gen.writeValueOf("CreationDateTime", rs
                                .getString(20)));
                        tempXml.append(gen.writeValueOf("LockedTime", rs
                                .getString(21)));
                        tempXml.append(gen.writeValueOf(
                                "IntroductionDateTime", rs.getString(22)));
                        userName = rs.getString(23);
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference()
                                .getCacheObject(con, engine, 0,
                                "com.garlevel.omni.jts.cache.WFUserCache",
                                "userName#" + userName)
                                .getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }
                        tempXml.append(gen.writeValueOf("IntroducedBy", userName));
                        tempXml.append(gen.writeValueOf("IntroducedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("AssignmentType", rs
                                .getString(24)));
                        tempXml.append(gen.writeValueOf(
                                "ProcessInstanceState", rs.getString(25)));
                        tempXml.append(gen.writeValueOf("QueueType", rs
                                .getString(26)));
                        tempXml.append(gen.writeValueOf("Status", rs
                                .getString(27)));
                        tempXml.append(gen.writeValueOf("QueueId", rs
                                .getString(28)));
                        tempXml.append(gen.writeValueOf("Turnaroundtime", rs
                                .getString(29)));
                        tempXml.append(gen.writeValueOf("Referredby", rs
                                .getString(30)));
                        tempXml.append(gen.writeValueOf("Referredto", rs
                                .getString(31)));
                        tempXml.append(gen.writeValueOf("TurnAroundDateTime",
                                rs.getString("expectedWorkitemDelayTime")));
                        userName = rs.getString("ProcessedBy");
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference()
                                .getCacheObject(con, engine, 0,
                                "com.garlevel.omni.jts.cache.WFUserCache",
                                "userName#" + userName)
                                .getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }
                        tempXml.append(gen.writeValueOf("ProcessedBy", userName));
                        tempXml.append(gen.writeValueOf("ProcessedByPersonalName", personalName));
                        String stId = rs.getString(36);
                        tempXml.append(gen.writeValueOf("WorkItemStateId", stId));
                        tempXml.append(gen.writeValueOf("VAR_REC1", rs.getString(37)));
                        tempXml.append(gen.writeValueOf("VAR_REC2", rs.getString(38)));

                        tempXml.append("<Data>\n");


                        tempValueStr = null;
                        WFVariabledef attribs = null;
                        HashMap attribMap = null;
                        floatValue = null;
                        coltype = 0;
                        wfType = 0;
                        tempValueStr = null;
                        String valName;
                        if (scenario == 2) {
                            attribs = (WFVariabledef)CachedObjectCollection.getReference().getCacheObject(con, engine, processdefid,"com.garlevel.omni.jts.cache.WFVariableCache" , String.valueOf(0)).getData();  
                            attribMap = attribs.getAttribMap();                        
                        }

                        // Columns after the 38 fixed ones are the searched data variables
                        for (iCounter = 0; iCounter < (nRSize - 38); iCounter++)
                        {
                            tempXml.append("<QueueData>\n");
                            valName = rsmd.getColumnLabel(39 + iCounter);
                            tempXml.append(gen.writeValueOf("Name", valName
                                    .replace('#', '.')));
                            if (scenario == 2) 
                            {
                                wfType = 10;
                                if (attribMap != null) {
                                    wfType = ((WFFieldInfo) attribMap.get(valName.toUpperCase())).getWfType();
                                }
                            } else {

                                coltype = rsmd.getColumnType(39 + iCounter);
                                wfType = WFSUtil.JDBCTYPE_TO_WFSTYPE(coltype);
                            }
                            if (wfType == 6) {
                                floatValue = rs.getBigDecimal(39 + iCounter);
                                tempValueStr = floatValue == null ? ""
                                        : floatValue.toString();
                            } else {
                                tempValueStr = rs.getString(39 + iCounter);

                                if (scenario == 2)
                                    tempValueStr = WFSUtil
                                            .to_OmniFlow_Value(tempValueStr,
                                            wfType, engine);

                            }

                            tempXml.append(gen.writeValueOf("Value",
                                    tempValueStr));

                            tempXml.append("\n</QueueData>\n");
                        }

                        tempXml.append("</Data>\n");

                        tempXml.append("\n</WorkItemInfo>\n");

                        iRecordsFetchedTillNow += 1;

                    }
                    tot++;
                }
                if (rs != null)
                    rs.close();
                pstmt.close();

                if (iRecordsFetchedTillNow > 0) {
                    tempXml.append("\n</WorkItemList>\n");
                    tempXml.append(gen.writeValueOf("TotalCount", String
                            .valueOf(tot)));

                    tempXml.append(gen.writeValueOf("RetrievedCount",
                            String.valueOf(iRecordsFetchedTillNow)));

                    tempXml.append(gen.writeValueOf("WorkitemCount",
                            String.valueOf(totalWorkItemCount)));
                } else {
                    mainCode = 18;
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

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen
                        .createOutputFile("WFSearchWorkItemList"));

                outputXML
                        .append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML
                        .append(gen.closeOutputFile("WFSearchWorkItemList"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = (new JTSSQLError(e.getSQLState())).getMessage()+ "(SQL State : " + e.getSQLState() + ")";
                }
            else 
                descr ="Either some of the variables searched are missing or definition does not match across versions." + "(" + e.getMessage() + ")";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            e.printStackTrace();
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            e.printStackTrace();
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                WFSUtil.dropTempTable(stmt, tempSearchTableName, dbType);
            } catch (Exception e) {
            }

            if (null != stmt) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
                stmt = null;
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            if (null != tarConn) {
                try {
                    tarConn.close();
                    tarConn = null;
                } catch (Exception e) {
                    WFSUtil
                            .printOut(
                            engine,
                            "[Exception occurred while trying to close the Connection for Target Cabinet ::: "
                            + e);
                    throw new WFSException(mainCode, subCode, errType,
                            subject, descr);
                }
            }
            if (mainCode != 0)
                throw new WFSException(mainCode, subCode, errType, subject,
                        descr);
        }
        WFSUtil.writeLog(parser.toString(), outputXML.toString());
        return outputXML.toString();
    }


}
