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
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class WMProcessDefinition extends NGOServerInterface{

	// Builds the list of process definitions for a session, with optional paging,
	// filters and pending-action details, and returns it as XML.
	public String WMGetProcessList( Connection con, XMLParser parser, XMLGenerator generator ) 
		throws JTSException, WFSException{
		int subCode = 0;
		int mainCode = 0;
		ResultSet rs = null;
		String subject = null;
		String message = null;
		Statement stmt = null;
		PreparedStatement stmtAuth = null;
		Statement stmtAction = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		String engineName = parser.getValueOf("EngineName");
		int dbType = ServerProperty.getReference().getDBType( engineName );
		String folderIndex = "";
		int previousIndex = 0;
		String tempTableName = WFSUtil.getTempTableName(con, "TempProcessName", dbType);
		String tempProcsTable = WFSUtil.getTempTableName( con, "TempProcessTable", dbType );
		String tempProcsTableIdx = "IX1_TempProcessTable";
		boolean dataFlag, desc = false, useFolder = false;
		try {
			int sessionId = parser.getIntOf("SessionId", 0 , false);
			dataFlag = parser.getValueOf( "DataFlag", "N", true).startsWith("Y");
			String queueName = (String)parser.getValueOf("Queuename", "", true);
			char stateFlag = parser.getCharOf("StateFlag", 'B', true);
			String fromDate = parser.getValueOf("From", "", true);
			String toDate = parser.getValueOf("To", "", true);
			boolean latestFlag = parser.getValueOf("LatestVersionFlag", "N", true).startsWith("Y");
			int noOfRecordsToFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			// A count of zero or less, or one above the batch size, falls back to the batch size.
			// With a batch size of 100, a request for 500 or for 0 gives 100.
			if(noOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || noOfRecordsToFetch <= 0)
				noOfRecordsToFetch = ServerProperty.getReference().getBatchSize(); 
						
			desc = parser.getValueOf( "SortOrder", "A", true ).startsWith("D");
			String lastValue = (String)parser.getValueOf( "LastValue", "", true );
			int lastIndex = parser.getIntOf("LastIndex", 0, true);			
			String rightFlag =  parser.getValueOf( "RightFlag", "000000", true );
			String processPrefix = (String)parser.getValueOf( "ProcessPrefix", "",true );
			// Folder-based listing applies only when RightFlag starts with "01". The default
			// "000000" never uses it.
			useFolder = rightFlag.startsWith( "01" );
			String sFromDate = "", sToDate = "";
			String nvartype = WFSUtil.getNVARCHARType(dbType);
			WFParticipant myDetails = WFSUtil.WFCheckSession( con, sessionId );		
			
			int filterApplied = 0, nProcCount = 0, nTotalCount = 0, nProcId = 0; 
		
			StringBuffer outputBuffer = new StringBuffer( 100 );
			StringBuffer tempBuffer = new StringBuffer( 100 );
					
			if( myDetails != null ){
				// Get extra input params
				boolean pendingActionsReq = parser.getValueOf("PendingActionsFlag").startsWith("Y");
				
				myDetails.getid();
				int systemType = myDetails.gettype();						
				
				// Participants of type 'P' or 'C' never use the folder, whatever RightFlag says.
				if(systemType == 'P' || systemType == 'C')
					useFolder = false;

				int fetchCt = 0, noOfRecordsFetched = 0, totalNoOfRecords = 0;
				String lastTuple = lastValue;
				// One row more than the page is requested so the extra row shows that a further
				// page exists. A page of 50 fetches up to 51.
				fetchCt = noOfRecordsToFetch + 1;
				stmt = con.createStatement();
				
				StringBuffer sQueryBuffer = null;				
				
				if(!queueName.equals("")){
					filterApplied++;
				}
				if( useFolder ){
					folderIndex = (String)CachedObjectCollection.getReference( ).getCacheObject( con, engineName, 0, "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "ProcessFolder").getData();
					if( folderIndex == null ){
						mainCode = 18;
						subCode = 0;
						
					}else {
						// Retrieve folder contents		
						sQueryBuffer = new StringBuffer(20);
						
						// Initialize the temp table
						WFSUtil.createTempTable( stmt, tempTableName, "TempProcessName " + nvartype + "(64)", dbType );
						// The document index of lastValue seeds the folder listing's cursor only
						// when a LastIndex was given; otherwise the cursor stays 0.
						if( lastIndex != 0 ){
							sQueryBuffer.append("Select A.DocumentIndex From PDBDocumentContent A " ).append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append(", PDBDocument B ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where A.DocumentIndex = B.DocumentIndex And A.parentFolderIndex = ");
							sQueryBuffer.append(folderIndex).append( " And B.Name = ").append(WFSUtil.TO_STRING(lastValue, true, dbType));
							sQueryBuffer.append(WFSUtil.getQueryLockHintStr( dbType));
							
							rs = stmt.executeQuery(sQueryBuffer.toString());
							if( rs != null ){
								if( rs.next() )	{				
									previousIndex = rs.getInt(1);
									rs.close();
									rs = null;
								}
							}
						}
					}
						
				}
					
				// A missing process folder (code 18) skips all querying and ends in an exception.
				if(mainCode == 0){
					// Get the number of Proc Defs which match the filter criteria
					
					WFSUtil.createTempTable( stmt, tempProcsTable, "TempProcessDefId int, TempProcessName " + nvartype + "(64), TempVersionNo smallint, TempNoofInstances Int, TempNoofInstancesCompleted int, TempNoofInstancesDiscarded Int,TempNoofInstancesDelayed Int, TempStateSince " + nvartype + "(10), TempState " + nvartype + "(10),ProcessTurnAroundTime int, TATCalFlag "+nvartype+"(1)", tempProcsTableIdx, "TempProcessDefId", dbType );
				
					StringBuffer txtCond = new StringBuffer( 100 );
					StringBuffer txtFilter = new StringBuffer( 100 );
					StringBuffer txtFrom = new StringBuffer( 100 );

					if( !processPrefix.equals("")){
					 	txtCond.append(" AND ").append( WFSUtil.getLikeFilterStr( parser, "A.ProcessName", processPrefix, dbType, true )); 
					}
					
					
					// Apply the filters
					if(filterApplied != 0){
						int queueId = 0;
						sQueryBuffer = new StringBuffer( "Select QueueId From QueueDefTable Where QueueName = " ); 
						sQueryBuffer.append(WFSUtil.TO_STRING(queueName, true, dbType));
						rs = stmt.executeQuery(sQueryBuffer.toString());
						if( rs != null ){
							if( rs.next() )	{				
								queueId = rs.getInt(1);
								rs.close();
								rs = null;
							}
						}
						// A queue name ending in this suffix names a user's own queue: instances
						// are filtered by AssignedUser. Any other name filters instances and
						// definitions by queue id, which stays 0 when the queue is not found.
						if(queueName.endsWith(WfsStrings.getMessage(1))){
							String userName = queueName.substring(0,queueName.indexOf(WfsStrings.getMessage(1)));
							userName = userName.trim();
							
							sQueryBuffer = new StringBuffer( " Select Userindex From Wfuserview Where username = " );
							sQueryBuffer.append( WFSUtil.TO_STRING(userName, true, dbType ));
							rs = stmt.executeQuery(sQueryBuffer.toString());
							if( rs != null ){
								if( rs.next() )	{				
									rs.getInt(1);
									rs.close();
									rs = null;
								}
							}
							txtFilter.append( " And AssignedUser = ").append( WFSUtil.TO_STRING(userName, true, dbType) );
						}
						else{
							txtFilter.append( " And Q_QueueId= " ).append( queueId ); 
							txtCond.append( " And A.processdefid = C.processdefid And queueId =").append( queueId );
						}
					}
				
					// 'B' adds no state condition.
					if( stateFlag != 'B' ) { 	// If not BOTH, 
						txtCond.append( " And A.ProcessState = " );
						switch(stateFlag){
							case 'D':
								txtCond.append(WFSUtil.TO_STRING("Disabled", true, dbType) );
								break;
							case 'E':
								txtCond.append(WFSUtil.TO_STRING("Enabled", true, dbType) );
								break;
						}
					}
					if(!fromDate.equals(""))						
						sFromDate = " and queuehistorytable.EntryDateTime>="+WFSUtil.TO_DATE(fromDate, true, dbType);
					if(!toDate.equals(""))	
						sToDate = " and queuehistorytable.EntryDateTime<="+WFSUtil.TO_DATE(toDate, true, dbType);					

					// Keeps only the highest VersionNo of each process name.
					if( latestFlag ){
						txtCond.append(" And Versionno = (Select Max(VersionNo) From ProcessDefTable Where Processname = A.ProcessName) ");
					}
					txtFrom.append(" A.processdefid, A.ProcessName, A.VersionNo, A.ProcessState, A.ProcessTurnAroundTime, A.TATCalFlag,").append(WFSUtil.TO_STRING("A.ProcessName",false, dbType));
					txtFrom.append(" AS upperProcessName" );
					txtFrom.append(" From " );
					if(useFolder)
						txtFrom.append(tempTableName).append(" B,");
						
					txtFrom.append(" ProcessDefTable A ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ");
					
					if(filterApplied != 0){
						txtFrom.append(",QueueStreamTable C ");
					}
					txtFrom.append(" where 1 = 1 ");
					if(useFolder)
						txtFrom.append(" AND A.ProcessName = B.TempProcessName ");
						
					// Keyset paging resumes strictly after the last name seen, or at the same name
					// with a ProcessDefId beyond lastIndex, in the sort direction. This only works
					// while the ORDER BY below stays name first, then ProcessDefId.
					if( !lastValue.equals("") ){
						txtCond.append(desc ? " And ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " < " : " And ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " > " );
						txtCond.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(lastValue,true, dbType),false, dbType));
						txtCond.append(" OR ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " = " );
						txtCond.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING( lastValue, true, dbType ),false, dbType));
						txtCond.append( desc ? " AND A.ProcessDefId < " : " AND A.ProcessDefId > " ).append( lastIndex );
						txtCond.append("))");
					}
				
					// Name followed by ProcessDefId gives a total order, which the paging
					// condition above relies on to neither skip nor repeat rows.
					txtCond.append(" Order By upperProcessName ").append(desc ? " DESC " : " ASC " );
					txtCond.append(",A.ProcessDefId ").append(desc ? " DESC " : " ASC " );
				
					// Conditions are appended after "where 1 = 1", so every condition can begin
					// with AND.
					txtFrom.append(txtCond);
				
				// Start the query
				do{

					if( useFolder ){
						// Execute the NGOGetDocumentListExt call
						sQueryBuffer = new StringBuffer( "<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input>" + 
																				"<Option>NGOGetDocumentListExt</Option>" + 
																				"<CabinetName>" + escapeXmlText(engineName) + "</CabinetName>" + 
																				"<UserDBId>" + sessionId + "</UserDBId><FolderIndex>" );
						sQueryBuffer.append(folderIndex);
						sQueryBuffer.append("</FolderIndex><NoOfRecordsToFetch>" );
						
						// At 32767 no extra row is requested; otherwise the listing asks for one
						// more than the page.
						if(noOfRecordsToFetch == 32767)
							sQueryBuffer.append(noOfRecordsToFetch);
						else
							sQueryBuffer.append(noOfRecordsToFetch + 1);
							
						sQueryBuffer.append("</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>" ).append(desc ? "D" : "A");
						sQueryBuffer.append( "</SortOrder><LastSortField>" ).append( escapeXmlText(lastTuple) );
						sQueryBuffer.append( "</LastSortField><PreviousIndex>" ).append( previousIndex );
						sQueryBuffer.append( "</PreviousIndex><DataAlsoFlag>N</DataAlsoFlag></NGOGetDocumentListExt_Input>" );
						// The parser is reused: its input becomes the request, then the response.
						// Every later getValueOf here reads the document-list response, so request
						// values must already have been read.
						parser.setInputXML( sQueryBuffer.toString() );
						
						parser.setInputXML(  WFFindClass.getReference( ).execute (  "NGOGetDocumentListExt", engineName, con, parser, generator )  );
						
						if( !parser.getValueOf( "Status" ).equals("0") ){
							mainCode = 18;
							subCode = 0;
							break;
						}

						noOfRecordsFetched = Integer.parseInt( parser.getValueOf( "NoOfRecordsFetched" ));
						// An empty listing with no cursor yet means the folder had nothing to
						// offer, which is error 18. After earlier passes it just ends the loop
						// with what was collected.
						if(noOfRecordsFetched == 0){
							if(previousIndex <= 0){
								mainCode = 18;
								subCode = 0;
							}
							break;
						}
						int Index = 0;
						int numTuples = noOfRecordsFetched;
						
						// The name table is cleared each pass, so only the current batch's names
						// join against ProcessDefTable.
						stmt.execute( "Delete From " + tempTableName );
						int docCount = 0;
						int EndTuple =0;
						String docName = "";
						while( numTuples > 0 ){
							Index = parser.getStartIndex( "Document", EndTuple, 0 );
							EndTuple = parser.getEndIndex( "Document", Index, 0 );
							docName = parser.getValueOf ("DocumentName",Index, EndTuple);
							docCount = Integer.parseInt(parser.getValueOf("DocumentIndex",Index, EndTuple));
							// The cursor advances to the last document read, so the next listing
							// request continues after it.
							lastTuple = docName;
							previousIndex = docCount;
							
							String rights = parser.getValueOf("LoginUserRights",Index,EndTuple);
							if(WFSUtil.compareRights( rightFlag, rights )  ){
								tempBuffer = new StringBuffer("Insert into ").append(tempTableName);
								// Single quotes are doubled to keep the name a valid SQL literal.
								tempBuffer.append(" Values('").append(String.valueOf(docName).replace("'", "''")).append("')");
								stmt.addBatch(tempBuffer.toString());
							}
							numTuples--;
						}
						stmt.executeBatch();
						totalNoOfRecords = Integer.parseInt(parser.getValueOf("TotalNoOfRecords"));
						// The listing starts after lastValue, so that name is added back.
						// Definitions that share it but have a higher ProcessDefId still match the
						// paging condition.
						if(!lastValue.equals("")){
							tempBuffer = new StringBuffer("Insert into ").append(tempTableName);
							tempBuffer.append(" Values('").append(String.valueOf(lastValue).replace("'", "''")).append("')");  
							stmt.executeUpdate(tempBuffer.toString());
						}
					}
				
					sQueryBuffer = new StringBuffer(100);
					
					if(mainCode == 0){
						sQueryBuffer.append("Insert Into ").append(tempProcsTable).append(" (TempProcessDefId , TempProcessName , TempVersionNo , TempState , ProcessTurnAroundTime , TATCalFlag )");
						sQueryBuffer.append(" select Processdefid, ProcessName, VersionNo, ProcessState, ProcessTurnAroundTime, TATCalFlag from ( Select Distinct ").append(WFSUtil.getFetchPrefixStr(dbType, fetchCt) );
						sQueryBuffer.append(txtFrom);
						sQueryBuffer.append(")WFProcessAlias ").append(WFSUtil.getFetchSuffixStr(dbType, fetchCt," Where "));
						sQueryBuffer.append(WFSUtil.getQueryLockHintStr(dbType));
						nProcCount = stmt.executeUpdate(sQueryBuffer.toString());
						if(useFolder){
							// Stop once more than a page is held, the folder is exhausted, or no
							// room is left. Otherwise shrink the next limit by what was inserted.
							// With fetchCt 51 and 20 inserted, the next pass allows 31.
							if( (nProcCount > noOfRecordsToFetch ) || ( totalNoOfRecords <= noOfRecordsFetched ) || ( (fetchCt - nProcCount ) < 1) )
								break;
							else
								fetchCt = fetchCt - nProcCount;
						} else {
							break;
						}
					} else {
						break;
					}
				}while(true);

				if(dataFlag && mainCode == 0){
					// Now get the count of process instances for each process											
					rs = stmt.executeQuery( "Select TempProcessDefId from " + tempProcsTable );								
					int nCount =0;
					// The temp table never holds more than noOfRecordsToFetch + 1 rows, because
					// each pass inserts at most the remaining fetchCt.
					int tempProcessDefId[] = new int[noOfRecordsToFetch+1];
					while (rs.next())
						tempProcessDefId[nCount++] = rs.getInt(1);
					for(int i =0; i <nCount; i++){
						sQueryBuffer = new StringBuffer(100);										
						sQueryBuffer.append( " update " ).append(tempProcsTable);
						sQueryBuffer.append(" set TempNoofInstances = (Select Count(Distinct(queueview.processinstanceid)) From  queueview ").append(WFSUtil.getTableLockHintStr(dbType));
						sQueryBuffer.append( " Where queueview.ProcessInstanceState=2 And queueview.Processdefid = " ).append(tempProcessDefId[i]);
						sQueryBuffer.append(txtFilter); 
						sQueryBuffer.append("), TempNoofInstancesCompleted =");
						// With a queue or user filter, completed and discarded counts are stored
						// as null instead of being computed from history.
						if(filterApplied != 0)						
							sQueryBuffer.append("Null, TempNoofInstancesDiscarded = ");
						else{		
							sQueryBuffer.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable ").append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append( " Where Processdefid = " ).append(tempProcessDefId[i]);
							sQueryBuffer.append(sFromDate);
							sQueryBuffer.append(sToDate);
							sQueryBuffer.append(txtFilter); 
							sQueryBuffer.append(" And processinstancestate = 6), TempNoofInstancesDiscarded = ");
						}
						if(filterApplied != 0)	 					
							sQueryBuffer.append("Null, TempNoofInstancesDelayed = ");
						else{
							sQueryBuffer.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable ").append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append( " Where Processdefid = " ).append(tempProcessDefId[i]);
							sQueryBuffer.append(sFromDate);
							sQueryBuffer.append(sToDate);
							sQueryBuffer.append(txtFilter); 
							sQueryBuffer.append(" And processinstancestate = 5), TempNoofInstancesDelayed = ");
						}
						sQueryBuffer.append(" (Select Count(Distinct(queueview.processinstanceid)) From  queueview ").append(WFSUtil.getTableLockHintStr(dbType));
						sQueryBuffer.append( " Where queueview.ProcessInstanceState=2 And queueview.Processdefid = " ).append(tempProcessDefId[i]);
						if(filterApplied != 0)	
							sQueryBuffer.append(txtFilter);
						sQueryBuffer.append(" And queueview.ExpectedProcessDelayTime> ");
						sQueryBuffer.append(WFSUtil.getDate(dbType)).append(")\twhere TempProcessDefId =").append(tempProcessDefId[i]);
						sQueryBuffer.append(WFSUtil.getQueryLockHintStr(dbType));
						stmt.addBatch(sQueryBuffer.toString());
					}
				
					stmt.executeBatch();
				}
								
				if( pendingActionsReq ) {
					stmtAuth = con.prepareStatement( "select authorizationid from WFAuthorizationTable where EntityId = ?" );
				}

				rs = stmt.executeQuery( " Select * From " + tempProcsTable );
				outputBuffer.append("\n<ProcessList>\n");
				int nCtr = 0;
				while( rs.next() ){
					// Rows beyond the page are counted but not written. TotalCount can therefore
					// reach noOfRecordsToFetch + 1, which tells the caller another page exists.
					if( nCtr < noOfRecordsToFetch ){
						outputBuffer.append("\n<ProcessInfo>\n");
						nProcId = rs.getInt(1);
						outputBuffer.append(generator.writeValueOf("ID", (String.valueOf(nProcId))));
						outputBuffer.append(generator.writeValueOf("Name", rs.getString(2)));
						outputBuffer.append(generator.writeValueOf("Version", rs.getString(3)));
						if( dataFlag ) {
							outputBuffer.append("\n<Data>\n");
							// getInt returns 0 for SQL null, so null counts are written as 0.
							outputBuffer.append(generator.writeValueOf("NoofInstances", (String.valueOf(rs.getInt(4)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesCompleted", (String.valueOf(rs.getInt(5)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesDiscarded", (String.valueOf(rs.getInt(6)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesDelayed", (String.valueOf(rs.getInt(7)))));
							outputBuffer.append("\n</Data>\n");
						}
						if( pendingActionsReq ) {
							stmtAuth.setInt(1, nProcId);
							stmtAuth.execute();
							ResultSet rsAuth = stmtAuth.getResultSet();
							String sAuthIds = null;
							// All authorization ids for the process are joined with ", " into one
							// IN list for the action lookup.
							if( rsAuth != null && rsAuth.next() ) {
								sAuthIds = rsAuth.getString( "authorizationid" );
								while( rsAuth.next() ) {
									sAuthIds = sAuthIds + ", " + rsAuth.getString( "authorizationid" );
								}
								stmtAction = con.createStatement();
								ResultSet rsAction = stmtAction.executeQuery(
									"select actionid from WFAuthorizeProcessDefTable where authorizationid in ( " + sAuthIds + " ) " );
								if( rsAction != null && rsAction.next() ) {
									outputBuffer.append("<PendingActions>");
									outputBuffer.append(rsAction.getString( "actionid" ));
									while( rsAction.next() ) {
										outputBuffer.append(new StringBuffer(",").append(rsAction.getString( 1 )).toString());
									}
									outputBuffer.append("</PendingActions>");
								}
								stmtAction.close();								
							}
						}
						outputBuffer.append(generator.writeValueOf("StateSince", rs.getString(8)));
						outputBuffer.append(generator.writeValueOf("State", rs.getString(9)));
						
						HashMap latestVersionMap = (HashMap)CachedObjectCollection.getReference( ).getCacheObject( con, engineName, nProcId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
						int processTurnAroundTime = rs.getInt(10);
						// Turnaround time is written only when positive. It is looked up in the
						// cached duration map under its decimal string, e.g. key "3" for 3.
						if( processTurnAroundTime > 0 ){
							WFDuration processTurnAroundDuration1 = (WFDuration)latestVersionMap.get(new StringBuffer().append(processTurnAroundTime).append( "" ).toString());
							outputBuffer.append("<ProcessTurnAroundTime>");
							outputBuffer.append(processTurnAroundDuration1);	
							outputBuffer.append("</ProcessTurnAroundTime>");
						}
						
						outputBuffer.append(generator.writeValueOf("ProcessTATCalFlag", rs.getString(11)));
						outputBuffer.append("\n</ProcessInfo>\n");
						nCtr++;
					}
					nTotalCount++;
				}
				
				
				
				// An empty page is reported as error 18, not as an empty list.
				if( nCtr > 0 ){
					outputBuffer.append("</ProcessList>\n");
					outputBuffer.append(generator.writeValueOf("TotalCount", (String.valueOf(nTotalCount))));
					outputBuffer.append(generator.writeValueOf("RetrievedCount", (String.valueOf(nCtr))));
				}
				else{
					mainCode = 18;
					subCode = 0;
					}
				}
			} else{
				// Code 11 is used when the session check returns no participant.
				mainCode = 11;
				subCode = 0;
			}
			if (( mainCode == 0 ) ) {
				outputXML = new StringBuffer( 500 );
				outputXML.append(generator.createOutputFile( "WMGetProcessList" ));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputBuffer);
				outputXML.append(generator.closeOutputFile( "WMGetProcessList" ));
			}else{
				message = (String)WFSErrorMsg.getMessage(mainCode);
			}
		} catch( SQLException se ){
			// SQL failures are FATAL with code 15. Every other failure is TEMPORARY with code 400
			// and a distinguishing subcode.
			WFSUtil.printErr( "", se );
			mainCode = 15;
			subCode = 801;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			subject = se.getMessage();
			
		} catch( NumberFormatException nfe ){
			WFSUtil.printErr( "", nfe );
			mainCode = 400;
			subCode = 802;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = nfe.toString();
		
		} catch( NullPointerException npe ){
			WFSUtil.printErr( "", npe );
			mainCode = 400;
			subCode = 803;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";		
			subject = npe.toString();
			
		} catch( JTSException e ){
			WFSUtil.printErr( "", e );
			mainCode = 400;
			subCode = e.getErrorCode();
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.getMessage();
			
		}
		catch (Exception e) {
			WFSUtil.printErr("",e); 
			mainCode = 400;
			subCode = 804;
			message = (String)WFSErrorMsg.getMessage(mainCode); 
			errType = "TEMPORARY";
			subject = e.toString();
			
		}
		catch(Error e){
			WFSUtil.printErr("",e); 
			mainCode = 400;
			subCode = 804;
			message = (String)WFSErrorMsg.getMessage(mainCode); 
			errType = "TEMPORARY";
			subject = e.toString();
			
		}finally {		
			// Temp tables are dropped through stmt, so this must run before stmt is closed. Drop
			// failures are ignored, including when the name table was never created.
			try{
				if (stmt != null) {
					try { WFSUtil.dropTempTable( stmt, tempProcsTable, dbType ); }
					catch ( Exception e1 ) {}
					if( useFolder ){
						try { WFSUtil.dropTempTable( stmt, tempTableName, dbType ); }
						catch ( Exception e1 ) {}
					}
				} 
				try { if( rs != null ) { rs.close(); rs=null;} }
				catch ( Exception e1 ) {}
				try { if( stmt != null ) { stmt.close(); stmt=null;} }
				catch ( Exception e1 ) {}
				try { if( stmtAuth != null ) { stmtAuth.close(); stmtAuth=null;} }
				catch ( Exception e1 ) {}
				try { if( stmtAction != null ) { stmtAction.close(); stmtAction=null;} }
				catch ( Exception e1 ) {}
			}catch(Exception e ){ }
			// Any nonzero mainCode throws from here. The return below is reached only on success,
			// when outputXML has been built.
			if(mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, message, subject);
		}
		return( outputXML.toString( ) );
	}

	// Encodes a value for use as text content of an XML element.
	private static String escapeXmlText(String value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
