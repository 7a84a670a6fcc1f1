package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.common.WfsStrings;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class WMProcessDefinition extends NGOServerInterface {
	
    // Gathers the process definitions into a temporary table and writes them out as an XML list,
    // optionally filtered by queue, state, name prefix and the user's rights on the process folder.
    public String WMGetProcessList(Connection con, XMLParser inputXMLParser, XMLGenerator outputXMLGen) 
    		throws JTSException, WFSException {	
               
        int subCode = 0;
        int mainCode = 0;
        ResultSet resultSet = null;
        String errMsg = null;
        String descr = null;
        Statement statement = null;
        PreparedStatement pstmt = null;
        PreparedStatement localeStmt = null;
        Statement statement3 = null;
        StringBuffer outputXML = null;
        String errType = "TEMPORARY";
        String EngineName = inputXMLParser.getValueOf("EngineName");
        int DBType = ServerProperty.getReference().getDBType(EngineName);
        // Temp table names come from WFSUtil for this connection and database type. Both tables
        // are dropped in finally.
        String tempProcessNameTable = WFSUtil.getTempTableName(con, "TempProcessName", DBType);
        String tempProcessTable = WFSUtil.getTempTableName(con, "TempProcessTable", DBType);
        String tempProcessIndexName = "IX1_TempProcessTable";
        boolean folderFlag = false;
        String locale = "en-us";

        try{
        	String multiLingualFlag = inputXMLParser.getValueOf("EnableMultiLingual", "N", true);
        	int sessionId = inputXMLParser.getIntOf("SessionId", 0, false);
            String dataAlsoFlag = inputXMLParser.getValueOf("DataFlag", "N", true);
            String queueName = inputXMLParser.getValueOf("Queuename", "", true);
            // A non-numeric QueueId throws NumberFormatException, which is reported as mainCode
            // 400 with subCode 802.
            int queueId = Integer.parseInt(inputXMLParser.getValueOf("QueueId", "-1", true));
            
            char StateFlag = (inputXMLParser.getCharOf("StateFlag", 'B', true));
            String fromDate = inputXMLParser.getValueOf("From", "", true);
            String toDate = inputXMLParser.getValueOf("To", "", true);
            int iVersionFlag =inputXMLParser.getValueOf( "LatestVersionFlag","N" ,true ).startsWith( "Y" )?1:0;
            // The requested count is kept within 1 to the batch size. With a batch size of 100, a
            // request of 500 becomes 100, and so does a request of 0 or of a negative number.
            int iNoOfRecordsToFetch = inputXMLParser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(), true);
            if(iNoOfRecordsToFetch> ServerProperty.getReference().getBatchSize()|| iNoOfRecordsToFetch<=0){
                	iNoOfRecordsToFetch= ServerProperty.getReference().getBatchSize();
            }
            String sortOrder = inputXMLParser.getValueOf("SortOrder","A",true);
            // Only a SortOrder starting with "D" sorts descending. Any other value sorts
            // ascending.
            boolean descFlag = sortOrder.startsWith("D");
            String lastValue = inputXMLParser.getValueOf("LastValue","",true);
            int iLastProcessDefId = inputXMLParser.getIntOf("LastIndex", 0, true);
            String rightFlagStr = inputXMLParser.getValueOf("RightFlag","000000",true);
            String processPrefix = inputXMLParser.getValueOf("ProcessPrefix","",true);
            // Folder rights are checked only when RightFlag starts with "01". The default "000000"
            // skips the check.
            folderFlag = (rightFlagStr.startsWith("01"))? true : false;
            
            String fromDateStr = "";
            String toDateStr = "";
            String nvarchar = WFSUtil.getNVARCHARType(DBType);
            // A session that does not resolve to a participant ends with mainCode 11 and produces
            // no output.
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
            boolean isFilterByQueue = false;
            StringBuffer output = new StringBuffer(100);

        	if (participant != null) { 
        		boolean pendingActionsFlag = inputXMLParser.getValueOf("PendingActionsFlag").startsWith("Y") ;
        		// ADMIN scope keeps the default "en-us", so it never gets the multilingual query.
        		if(!participant.getscope().equalsIgnoreCase("ADMIN")){
        			locale = participant.getlocale();
        		}
        		// no folder rights check for these participant types
        		if (participant.gettype() == 'P' || participant.gettype() == 'C') {
        			folderFlag = false;
        		}

        		String folderIndex = "";
        		int previousIndex = 0;
        		String documentName = lastValue;
        		int totalDocuments = 0;
        		int nFetchedRecords = 0;
        		// one record more than asked for shows whether a next page exists
        		int fetchCount = iNoOfRecordsToFetch + 1;
        		statement = con.createStatement();
                if (!queueName.equals("") || queueId > -1) {
                    isFilterByQueue = true;
                }

                if (folderFlag) {
                    //fetching Process Folder index
                    folderIndex = (String) (CachedObjectCollection.getReference().getCacheObject( con, EngineName, 0,
                            "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "ProcessFolder")).getData();
                    if (folderIndex == null) {
                        mainCode = 18;
                        subCode = 0;
                    } else {
                        // This table holds the process names the user has rights on, one folder
                        // page at a time.
                        WFSUtil.createTempTable(statement, tempProcessNameTable, "TempProcessName " + nvarchar + "(64)", DBType);
                        // When resuming, the index of the document named LastValue in the process
                        // folder becomes the start position of the document list call. If no
                        // document matches, previousIndex stays 0.
                        if (iLastProcessDefId != 0) {
                            String strQueueQuery = "Select A.DocumentIndex From PDBDocumentContent A " + WFSUtil.getTableLockHintStr(DBType) + ", PDBDocument B " 
                            	+ WFSUtil.getTableLockHintStr(DBType)
                                + " where A.DocumentIndex = B.DocumentIndex And A.parentFolderIndex = " + folderIndex
                                + " And B.Name = " + WFSUtil.TO_STRING(documentName, true, DBType) + WFSUtil.getQueryLockHintStr(DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                previousIndex = resultSet.getInt(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        }
                    }
                }

                if (mainCode == 0) {
                    // The index on TempProcessDefId serves the per-process updates that follow.
                    WFSUtil.createTempTable(statement, tempProcessTable, "TempProcessDefId int, TempProcessName " + nvarchar + "(64), TempVersionNo smallint, TempNoofInstances Int, TempNoofInstancesCompleted int, TempNoofInstancesDiscarded Int,TempNoofInstancesDelayed Int, TempStateSince " + nvarchar + "(10), TempState " + nvarchar + "(10),ProcessTurnAroundTime int, TATCalFlag " + nvarchar + "(1), TempRegPrefix " + nvarchar + "(20), TempRegSuffix " + nvarchar + "(20), TempContext " + nvarchar + "(50), TempReqSeqLength int", tempProcessIndexName, "TempProcessDefId", DBType);

                    String whereClause = "";
                    String queueFilter = "";
                    String selectQuery = "";

                    if (!processPrefix.equals(""))
                        whereClause += " AND " + WFSUtil.getLikeFilterStr(inputXMLParser, "A.ProcessName", processPrefix, DBType, true);

                    if (isFilterByQueue) {
                        int qId = 0;
                        // QueueId -1 means the queue is identified by name. Otherwise the name is
                        // read from the id, because only the name shows whether this is a user
                        // queue. When no row is found, qId stays 0 or queueName is left unchanged.
                        if (queueId == -1) {
                            String strQueueQuery = "Select QueueId From QueueDefTable Where QueueName = ";
                            strQueueQuery += WFSUtil.TO_STRING((queueName), true, DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                qId = resultSet.getInt(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        } else {
                            qId = queueId;
                            String strQueueQuery = "Select QueueName From QueueDefTable Where QueueId = " + queueId;
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                queueName = resultSet.getString(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        }

                        // A user queue is filtered on AssignedUser instead of a queue id, and
                        // ProcessDefTable is not joined to QueueStreamTable.
                        if (queueName.endsWith(WfsStrings.getMessage(1))) {
                            // user queue: the user name is the queue name without its suffix
                            String userName = queueName.substring(0, queueName.indexOf(WfsStrings.getMessage(1))).trim();
                            String strQueueQuery = " Select Userindex From Wfuserview Where username = ";
                            strQueueQuery += WFSUtil.TO_STRING(userName, true, DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                resultSet.close();
                                resultSet = null;
                            }
                            queueFilter += " And AssignedUser = ";
                            queueFilter += WFSUtil.TO_STRING(userName, true, DBType);
                        } else {
                            queueFilter +=  " And Q_QueueId= " + qId;
                            whereClause +=  " And A.processdefid = C.processdefid And queueId =" + qId;
                        }
                    }
                    // 'B' applies no state filter. 'D' keeps Disabled processes and 'E' keeps
                    // Enabled ones.
                    if (StateFlag != 'B') {
                        whereClause += " And A.ProcessState = ";
                        switch (StateFlag) {
                            case 'D' :
                                whereClause += WFSUtil.TO_STRING("Disabled", true, DBType);
                                break;
                            case 'E' :
                                whereClause += WFSUtil.TO_STRING("Enabled", true, DBType);
                                break;
                            default :
                                break;
                        }
                    }

                    // The date range limits only the queue history counts (completed and
                    // discarded). It does not limit the running or delayed counts or which
                    // processes are listed.
                    if (!fromDate.equals(""))
                        fromDateStr = " and queuehistorytable.EntryDateTime>=" + WFSUtil.TO_DATE(fromDate, true, DBType);

                    if (!toDate.equals(""))
                        toDateStr = " and queuehistorytable.EntryDateTime<=" + WFSUtil.TO_DATE(toDate, true, DBType);

                    // Only the highest VersionNo among processes with the same name is kept.
                    if (iVersionFlag != 0) {
                        whereClause += " And Versionno = (Select Max(VersionNo) From ProcessDefTable Where Processname = A.ProcessName) ";
                    }
                    selectQuery += " A.processdefid, A.ProcessName, A.VersionNo, A.ProcessState, A.ProcessTurnAroundTime, A.TATCalFlag,";
                    selectQuery += "A.RegPrefix, A.RegSuffix, A.RegSeqLength, A.context,";
                    // The same expression is used in the keyset comparison below, so page
                    // boundaries follow the sort order.
                    selectQuery += WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " AS upperProcessName";
                    selectQuery += " From ";
                    if (folderFlag) {
                        selectQuery += tempProcessNameTable + " B,";
                    }
                    selectQuery += " ProcessDefTable A " + WFSUtil.getTableLockHintStr(DBType) + " ";

                    if (isFilterByQueue)
                        selectQuery += ",QueueStreamTable C ";

                    selectQuery += " where 1 = 1 ";

                    if (folderFlag) {
                        selectQuery += " AND upper(A.ProcessName) = upper(B.TempProcessName) ";
                    }

                    // Keyset paging continues after the last row of the previous page, ordered by
                    // name and then id. For example, ascending with LastValue "Loan" and LastIndex
                    // 42 keeps names after "Loan", plus rows named "Loan" whose ProcessDefId is
                    // above 42.
                    if (!lastValue.equals("")) {
                        if (descFlag) {
                            whereClause += " And ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " < "; 
                        } else {
                            whereClause += " And ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " > ";
                        }
                        whereClause += WFSUtil.TO_STRING((WFSUtil.TO_STRING((lastValue), true, DBType)), false, DBType);
                        whereClause = whereClause + " OR ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " = ";
                        whereClause += WFSUtil.TO_STRING((WFSUtil.TO_STRING((lastValue), true, DBType)), false, DBType);

                        if (descFlag) {
                            whereClause += " AND A.ProcessDefId < ";
                        } else {
                            whereClause += " AND A.ProcessDefId > ";
                        }
                        whereClause = whereClause + iLastProcessDefId + "))";
                    }
                    // The order by name and then ProcessDefId must match the keyset condition
                    // above, or pages would skip or repeat rows.
                    whereClause += " Order By upperProcessName ";
                    if (descFlag) {
                        whereClause += " DESC ";
                    } else {
                        whereClause += " ASC ";
                    }
                    whereClause += ",A.ProcessDefId ";
                    if (descFlag) {
                        whereClause += " DESC ";
                    } else {
                        whereClause += " ASC ";
                    }

                    // whereClause already ends with the ORDER BY, so it has to be the last thing
                    // appended to the query.
                    selectQuery += whereClause;

                    // with folder rights, the process folder is read page by page until enough processes are found
                    do {
                        if (folderFlag) {
                            StringBuffer docListInput = new StringBuffer("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>");
                            docListInput.append(EngineName);
                            docListInput.append("</CabinetName><UserDBId>");
                            docListInput.append(sessionId);
                            docListInput.append("</UserDBId><FolderIndex>");
                            docListInput.append(folderIndex);
                            docListInput.append("</FolderIndex><NoOfRecordsToFetch>");
                            // One document more than requested is asked for, except when the count
                            // is 32767, which is passed unchanged.
                            docListInput.append(iNoOfRecordsToFetch == 32767 ? iNoOfRecordsToFetch : iNoOfRecordsToFetch + 1);
                            docListInput.append("</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>");
                            docListInput.append(descFlag ? "D" : "A");
                            docListInput.append("</SortOrder><LastSortField>");
                            docListInput.append(documentName);
                            docListInput.append("</LastSortField><PreviousIndex>");
                            docListInput.append(previousIndex);
                            docListInput.append("</PreviousIndex><DataAlsoFlag>N</DataAlsoFlag></NGOGetDocumentListExt_Input>");
                            // The parser is reused for the document list call: its content is
                            // replaced first by the request and then by the response. Every input
                            // value must therefore be read before this loop.
                            inputXMLParser.setInputXML(docListInput.toString());
                            inputXMLParser.setInputXML(WFFindClass.getReference()
                                    .execute("NGOGetDocumentListExt", EngineName, con, inputXMLParser, outputXMLGen));
                            // A non-zero Status from the document list call ends the loop with
                            // mainCode 18.
                            if (!inputXMLParser.getValueOf("Status").equals("0")) {
                                mainCode = 18;
                                subCode = 0;
                                break;
                            }
                            nFetchedRecords = Integer.parseInt(inputXMLParser.getValueOf("NoOfRecordsFetched"));
                            // An empty page is an error only when there was no start position.
                            // Otherwise the names already in the temp table are used.
                            if (nFetchedRecords == 0) {
                                if (previousIndex <= 0) {
                                    mainCode = 18;
                                    subCode = 0;
                                }
                            } else {
                                // Only the names from the current folder page may join with
                                // ProcessDefTable, so the previous page's names are removed first.
                                statement.execute("Delete From " + tempProcessNameTable);
                                int endIndex = 0;
                                // Documents are walked in order, each search starting where the
                                // previous one ended. documentName and previousIndex end up
                                // holding the last document, which is the start position for the
                                // next page.
                                for (int docCount = nFetchedRecords; docCount > 0; docCount--) {
                                    int startIndex = inputXMLParser.getStartIndex("Document", endIndex, 0);
                                    endIndex = inputXMLParser.getEndIndex("Document", startIndex, 0);
                                    documentName = inputXMLParser.getValueOf("DocumentName", startIndex, endIndex);
                                    previousIndex = Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex", startIndex, endIndex));
                                    // Only documents whose LoginUserRights satisfy RightFlag
                                    // become candidate process names.
                                    if (WFSUtil.compareRights(rightFlagStr,
                                            inputXMLParser.getValueOf("LoginUserRights", startIndex, endIndex))) {
                                        StringBuffer insertName = new StringBuffer("Insert into " + tempProcessNameTable);
                                        insertName.append(" Values(");
                                        insertName.append(WFSUtil.TO_STRING(documentName, true, DBType));
                                        insertName.append(")");
                                        statement.addBatch(insertName.toString());
                                    }
                                }
                                statement.executeBatch();
                                // The folder's total document count decides whether another page
                                // is worth reading.
                                totalDocuments = Integer.parseInt(inputXMLParser.getValueOf("TotalNoOfRecords"));
                            }
                            // The name from LastValue is added once, because the folder listing
                            // starts after that document. This lets the tie-break on ProcessDefId
                            // still match same-named rows. It is then cleared so later passes do
                            // not add it again.
                            if (!lastValue.equals("")) {
                                StringBuffer insertName = new StringBuffer("Insert into " + tempProcessNameTable);
                                insertName.append(" Values(");
                                insertName.append(WFSUtil.TO_STRING(lastValue, true, DBType));
                                insertName.append(")");
                                statement.executeUpdate(insertName.toString());
                                lastValue = "";
                            }
                        }

                        if (mainCode == 0) {
                            String formatedQuery = "Insert Into " + tempProcessTable + " (TempProcessDefId , TempProcessName , TempVersionNo , TempState , ProcessTurnAroundTime , TATCalFlag, TempRegPrefix, TempRegSuffix, TempReqSeqLength, TempContext  )";
                            // The fetch prefix and suffix limit each pass to fetchCount rows,
                            // whatever the database dialect.
                            formatedQuery += " select Processdefid, ProcessName, VersionNo, ProcessState, ProcessTurnAroundTime, TATCalFlag, RegPrefix, RegSuffix, RegSeqLength, Context  from ( " + "Select Distinct " 
                                + WFSUtil.getFetchPrefixStr(DBType, fetchCount) + selectQuery + ")WFProcessAlias " 
                                + WFSUtil.getFetchSuffixStr(DBType, fetchCount, " Where ");
                            formatedQuery += WFSUtil.getQueryLockHintStr(DBType);

                            // Example: 10 requested gives fetchCount 11. A first pass that inserts
                            // 4 rows leaves 7 still wanted, and the next folder page is read only
                            // if the folder reports more documents than this page returned.
                            int docRecord = statement.executeUpdate(formatedQuery);
                            if (folderFlag && nFetchedRecords != 0 && docRecord <= iNoOfRecordsToFetch) {
                                fetchCount -= docRecord;
                                if (totalDocuments > nFetchedRecords && fetchCount >= 1) {
                                    continue;
                                }
                            }
                        }
                        // Without folder rights, or once enough rows are found, the loop runs only
                        // once.
                        break;
                    } while (true);

                    if (dataAlsoFlag.startsWith("Y") && mainCode == 0) {
                        resultSet = statement.executeQuery("Select TempProcessDefId from " + tempProcessTable);
                        // The temp table never holds more than iNoOfRecordsToFetch + 1 rows,
                        // because each pass inserts at most the remaining fetchCount. The array
                        // therefore always fits.
                        int entityArray[] = new int[iNoOfRecordsToFetch+1];
                        int entityCount = 0;
                        int jdxx = 0;
                        while (resultSet.next()) {
                            entityArray[entityCount] = resultSet.getInt(1);
                            entityCount++;
                        }

                        // One batched update is queued per process, filling its counts from
                        // WFInstrumentTable and QueueHistoryTable.
                        for (jdxx = 0; jdxx < entityCount; jdxx++) {
                            StringBuffer queryAdd = new StringBuffer(100);
                            queryAdd.append(" update " + tempProcessTable);
                            queryAdd.append(" set TempNoofInstances = (Select Count(Distinct(WFInstrumentTable.processinstanceid)) From  WFInstrumentTable " + WFSUtil.getTableLockHintStr(DBType)+ " Where ");
                            queryAdd.append("WFInstrumentTable.ProcessInstanceState=2 And WFInstrumentTable.Processdefid = ");
                            queryAdd.append(entityArray[jdxx]);
                            queryAdd.append(queueFilter);
                            queryAdd.append("), ");
                            queryAdd.append("TempNoofInstancesCompleted =");
                            // When filtering by queue, the completed and discarded counts are
                            // stored as Null. getInt then returns 0, so the output shows 0.
                            if (isFilterByQueue) {
                                queryAdd.append("Null, TempNoofInstancesDiscarded = ");
                            } else {
                                queryAdd.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable " + WFSUtil.getTableLockHintStr(DBType)+ " Where Processdefid = ");
                                queryAdd.append(entityArray[jdxx]);
                                queryAdd.append(fromDateStr);
                                queryAdd.append(toDateStr);
                                queryAdd.append(queueFilter);
                                queryAdd.append(" And processinstancestate = 6), ");
                                queryAdd.append("TempNoofInstancesDiscarded = ");
                            }
                            if (isFilterByQueue) {
                                queryAdd.append("Null, TempNoofInstancesDelayed = ");
                            } else {
                                queryAdd.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable " + WFSUtil.getTableLockHintStr(DBType)+ " Where Processdefid = ");
                                queryAdd.append(entityArray[jdxx]);
                                queryAdd.append(fromDateStr);
                                queryAdd.append(toDateStr);
                                queryAdd.append(queueFilter);
                                queryAdd.append(" And processinstancestate = 5), ");
                                queryAdd.append("TempNoofInstancesDelayed = ");
                            }
                            // The delayed count covers instances in state 2 whose
                            // ExpectedProcessDelay is later than the database's current date.
                            queryAdd.append(" (Select Count(Distinct(WFInstrumentTable.processinstanceid)) From  WFInstrumentTable " + WFSUtil.getTableLockHintStr(DBType)+ " Where ");
                            queryAdd.append("WFInstrumentTable.ProcessInstanceState=2 And WFInstrumentTable.Processdefid = ");
                            queryAdd.append(entityArray[jdxx]);
                            if (isFilterByQueue) {
                                queryAdd.append(queueFilter);
                            }
                            queryAdd.append(" And WFInstrumentTable.ExpectedProcessDelay> ");
                            queryAdd.append(WFSUtil.getDate(DBType));
                            queryAdd.append(")");
                            queryAdd.append("\twhere TempProcessDefId =");
                            queryAdd.append(entityArray[jdxx]);
                            queryAdd.append(WFSUtil.getQueryLockHintStr(DBType));
                            String currentInsertQuery2 = queryAdd.toString();
                            statement.addBatch(currentInsertQuery2);
                        }
                        statement.executeBatch();
                    }
                    
                    // Prepared once and then re-bound with each process id inside the output loop.
                    if(pendingActionsFlag){
                    	//	Retrieving Pending Actions for each process 
                        pstmt = con.prepareStatement("select authorizationid from WFAuthorizationTable where EntityId = ?");
                    }
                    
                    // The left outer join keeps processes that have no translation for the locale.
                    // Their EntityName is null and is written as "".
                    if(locale != null && !(locale != null && locale.equalsIgnoreCase("en-us")) && multiLingualFlag.equalsIgnoreCase("Y")){
                    	localeStmt = con.prepareStatement("Select TempProcessDefId, TempProcessName, TempVersionNo, TempNoofInstances, TempNoofInstancesCompleted, TempNoofInstancesDiscarded,TempNoofInstancesDelayed, TempStateSince, TempState, ProcessTurnAroundTime, TATCalFlag, TempRegPrefix, TempRegSuffix, TempReqSeqLength, EntityName, TempContext  from " +tempProcessTable+" A LEFT OUTER JOIN WFMultiLingualTable B on A.TempProcessDefId = B.EntityId and EntityType = 1 and Locale = ?");
                    	localeStmt.setString(1, locale);
                    	resultSet = localeStmt.executeQuery();
                    }else{
                    	// Columns are read by name below, so they must keep the names used when
                    	// the temp table was created.
                    	resultSet = statement.executeQuery(" Select * From " + tempProcessTable);
                    }
                    int i = 0;
                    int cntVar = 0;
                    output.append(("\n<ProcessList>\n"));
                    while (resultSet.next()) {
                        // Rows beyond the requested count are counted but not written. For
                        // example, 10 requested and 11 in the temp table writes 10 rows with
                        // TotalCount 11, which shows that another page exists.
                        if (i < iNoOfRecordsToFetch) {
                            output.append((String) ("\n<ProcessInfo>\n"));
                            int proDefId = resultSet.getInt("TEMPPROCESSDEFID");
                            output.append(outputXMLGen.writeValueOf("ID", String.valueOf(proDefId)));
                            output.append(outputXMLGen.writeValueOf("Name", resultSet.getString("TEMPPROCESSNAME")));
                            output.append(outputXMLGen.writeValueOf("Version", resultSet.getString("TEMPVERSIONNO")));
                            String entityName="";
                            // ENTITYNAME exists only in the multilingual query, so this test must
                            // match the one that chose that query.
                            if(locale != null && !locale.equalsIgnoreCase("en-us") && multiLingualFlag.equalsIgnoreCase("Y")){
                            	entityName = resultSet.getString("ENTITYNAME"); 
                                if(resultSet.wasNull()){
                                	entityName = "";
                                }
                            } 
                            output.append(outputXMLGen.writeValueOf("EntityName", entityName));
							String context = resultSet.getString("TempContext");
                            if(resultSet.wasNull()){
                            	context = "";
                            }
                            output.append(outputXMLGen.writeValueOf("Context", context));
							
                            if (dataAlsoFlag.startsWith("Y")) {
                                output.append((String) ("\n<Data>\n"));
                                output.append(outputXMLGen.writeValueOf("NoofInstances",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCES"))));
                                output.append(outputXMLGen.writeValueOf("NoofInstancesCompleted",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESCOMPLETED"))));
                                output.append(outputXMLGen.writeValueOf("NoofInstancesDiscarded",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESDISCARDED"))));  
                                output.append(outputXMLGen.writeValueOf("NoofInstancesDelayed",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESDELAYED"))));
                                output.append((String) ("\n</Data>\n"));
                            }
                            if(pendingActionsFlag){
                            	//	1. Retrieve actionids from WFAuthorizeProcessDefTable ( By joining with WFAuthorizationTable on authorizationid)
                            	//	2. format => <PendingActions>1,2,.....,n</PendingActions>

								pstmt.setInt(1, proDefId);
								pstmt.execute();
								
								ResultSet authResult = pstmt.getResultSet();
								
								// Authorization ids are joined into an IN list, for example "3,
								// 7", to fetch the pending action ids.
								if(authResult!=null && authResult.next()){
									String	authIds = authResult.getString("authorizationid");
									
									while (authResult.next()){
										authIds += ", " + authResult.getString("authorizationid");
									}
									
		                            // A new statement is created for each process that has
		                            // authorizations and closed after use. Any still open is
		                            // closed in finally.
		                            statement3 = con.createStatement();

									ResultSet actionResult = statement3.executeQuery("select actionid from WFAuthorizeProcessDefTable where authorizationid in ( " + authIds + " ) ");
									
									if(actionResult!=null && actionResult.next()){
										output.append((String)("<PendingActions>")).append(actionResult.getString("actionid"));
										
										while(actionResult.next()){
											output.append((String)("," + actionResult.getString(1)));
										}
										
										output.append((String)("</PendingActions>"));
									}
									
									statement3.close();
								}
                            }
                            output.append(outputXMLGen.writeValueOf("StateSince", resultSet.getString("TEMPSTATESINCE")));
                            output.append(outputXMLGen.writeValueOf("State", resultSet.getString("TEMPSTATE")));
                            // Durations are cached per process, and a positive turnaround time is
                            // looked up by its value as a string key.
                            HashMap duration = (HashMap) ((CachedObjectCollection.getReference().getCacheObject( con, EngineName, proDefId,
                                    "com.garlevel.omni.jts.cache.WFDurationCache", "")).getData());
                            int turnAroundTime = resultSet.getInt("PROCESSTURNAROUNDTIME");
                            if (turnAroundTime > 0) {
                                WFDuration objDataPassDuration = (WFDuration) duration.get(turnAroundTime + "");
                                output.append((String) ("<ProcessTurnAroundTime>"));
                                output.append(objDataPassDuration);
                                output.append((String) ("</ProcessTurnAroundTime>"));
                            }
                            output.append(outputXMLGen.writeValueOf("ProcessTATCalFlag", resultSet.getString("TATCALFLAG")));
                            output.append(outputXMLGen.writeValueOf("RegPrefix", resultSet.getString("TEMPREGPREFIX")));
                            output.append(outputXMLGen.writeValueOf("RegSuffix", resultSet.getString("TEMPREGSUFFIX")));
                            output.append(outputXMLGen.writeValueOf("RegSeqLength", resultSet.getString("TEMPREQSEQLENGTH")));
                            output.append(("\n</ProcessInfo>\n"));
                            i++;
                        }
                        cntVar++;
                    }
                    //If statement rs.next() not executed means no record exists
                    if (i > 0) {
                        output.append(("</ProcessList>\n"));
                        output.append(outputXMLGen.writeValueOf("TotalCount", String.valueOf(cntVar)));
                        output.append(outputXMLGen.writeValueOf("RetrievedCount", String.valueOf(i)));
                    } else {
                        mainCode = 18;
                        subCode = 0;
                    }
                }
        	}else{
        		mainCode = 11;
        		subCode = 0;
        	}

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(outputXMLGen.createOutputFile("WMGetProcessList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(output);
                outputXML.append(outputXMLGen.closeOutputFile("WMGetProcessList"));
            } else {
                descr = WFSErrorMsg.getMessage(mainCode);
            }

        } catch (SQLException e) {
        	WFSUtil.printErr(EngineName, "", e);	
            mainCode = 15;
            subCode = 801;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            errMsg = e.getMessage();
            
        } catch (NumberFormatException nfe) {
        	WFSUtil.printErr(EngineName, "", nfe);	
            mainCode = 400;
            subCode = 802;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = nfe.toString();
            
        } catch (NullPointerException nullPtr) {
        	WFSUtil.printErr(EngineName, "", nullPtr);	
            mainCode = 400;
            subCode = 803;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = nullPtr.toString();
            
        } catch (JTSException fs) {
        	WFSUtil.printErr(EngineName, "", fs);	
            mainCode = 400;
            subCode = fs.getErrorCode();
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = fs.getMessage();
            
        } catch (Exception e) {
        	WFSUtil.printErr(EngineName, "", e);	
            mainCode = 400;
            subCode = 804;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = e.toString();
            
        } catch (Error err) {
        	WFSUtil.printErr(EngineName, "", err);	
            mainCode = 400;
            subCode = 804;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = err.toString();
             
        } finally {
            // Cleanup errors are ignored so that they cannot hide the original outcome. The name
            // table is dropped whenever folderFlag is set, even if it was never created.
            try {
                if (statement != null) {
                    try {
                        WFSUtil.dropTempTable(statement, tempProcessTable, DBType);
                    } catch (Exception ex) {
                    } //do nothing
                    if (folderFlag) {
                        try {
                            WFSUtil.dropTempTable(statement, tempProcessNameTable, DBType);
                        } catch (Exception ex) {
                        } //do nothing
                    }
                }

                try {
                    if (resultSet != null) {
                        resultSet.close();
                        resultSet = null;
                    }
                } catch (Exception ex) {
                } //do nothing
                try {
                    if (statement != null) {
                        statement.close();
                        statement = null;
                    }
                } catch (Exception ex) {
                } //do nothing
                
                try{
                	if (pstmt != null) {
                		pstmt.close();
                		pstmt = null;
                	}
                }catch (Exception ex) {}
                
                try{
                	if (localeStmt != null) {
                		localeStmt.close();
                		localeStmt = null;
                	}
                }catch (Exception ex) {}
                
                try{
                	if (statement3 != null) {
                		statement3.close();
                		statement3 = null;
                	}
                }catch (Exception ex) {} 
               
            } // end try - finally to close all resources allocated for method
            catch (Exception x) {
            }
            // The exception is thrown only after cleanup. When it is thrown, the return below is
            // never reached, so outputXML is used only when mainCode is 0.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, descr, errMsg);
            }
        } // end of finally method.	
        return outputXML.toString();
        
    } // end of WMGetProcessList() method
}
