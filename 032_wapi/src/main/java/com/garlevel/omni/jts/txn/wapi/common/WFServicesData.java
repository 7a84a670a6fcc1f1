/*
 * Serves many request options, chosen by the Option tag, for export tables, import upload tables,
 * audit-trail document rows and work item history. Each handler reads its inputs from the
 * XMLParser, checks the session through WMUser or WFSUtil, runs its SQL on the caller's Connection
 * and returns an XML string built with an XMLGenerator. The export handlers work as a pair:
 * WFGetNextRecordForExport marks a record in progress and locked for the session user, and
 * WFSetRecordStatusForExport with OperationType R releases it. The upload handlers hand out one
 * row at a time, insert records, move rows to history and update file status, and
 * WFMoveDataToTable calls two other handlers through WFFindClass on the same connection. Depending
 * on the handler, a failure is either thrown as a WFSException from a finally block or returned as
 * the document built by WFSUtil.generalError.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.txn.wapi.WMUser;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.sql.PreparedStatement;
import java.util.Date;
import com.garlevel.omni.jts.srvr.WFFindClass;
import java.math.BigDecimal;
import java.sql.CallableStatement;

public class WFServicesData extends NGOServerInterface
{
	/**
	 * Dispatches on the Option tag and returns the chosen handler's XML unchanged. Option names
	 * are matched with String.equals, so they must match exactly, case included. An unknown option
	 * does not throw: it returns the writeError document for main code 105. A WFSException thrown
	 * by a handler passes straight out of this method to the caller.
	 */
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		String outputXml = "";
		String option;

		option = xmlParser.getValueOf("Option", "", false);
		if(option.equals("WFGetNextRecordForExport"))
			outputXml = WFGetNextRecordForExport(con, xmlParser, xmlGenerator);
		else if(option.equals("WFSetRecordStatusForExport"))
			outputXml = WFSetRecordStatusForExport(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetLastExportFileTime"))
			outputXml = WFGetLastExportFileTime(con, xmlParser, xmlGenerator);
		else if(option.equals("WFCheckLastExportFileExistence"))
			outputXml = WFCheckLastExportFileExistence(con, xmlParser, xmlGenerator);
		else if(option.equals("WMSearchForRegeneration"))
			outputXml = WMSearchForRegeneration(con, xmlParser, xmlGenerator);
		else if(option.equals("WMRegenerateCSV"))
			outputXml = WMRegenerateCSV(con, xmlParser, xmlGenerator);
		else if(option.equals("WMPurgeCSV"))
			outputXml = WMPurgeCSV(con, xmlParser, xmlGenerator);
		else if(option.equals("WFPopulateAuditTrailList"))
			outputXml = WFPopulateAuditTrailList(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetNextWorkitemforArchiveAudit"))
			outputXml = WFGetNextWorkitemforArchiveAudit(con, xmlParser, xmlGenerator);
		else if (option.equals("WFCompleteWorkitemforArchiveAudit"))
			outputXml = WFCompleteWorkitemforArchiveAudit(con, xmlParser, xmlGenerator);
		else if (option.equals("WFDeleteWorkitemHistory"))
		{
		 // isHistoryNew picks one of the two history handlers for each request.
		 // WFDeleteWorkitemHistoryNew deletes from wfcurrentroutelogtable and
		 // WFDeleteWorkitemHistory from currentroutelogtable, and both name their reply
		 // WFDeleteWorkitemHistory.
		 if(CachedObjectCollection.getReference().isHistoryNew(con,xmlParser))
			outputXml = WFDeleteWorkitemHistoryNew(con, xmlParser, xmlGenerator);
		 else
			outputXml = WFDeleteWorkitemHistory(con, xmlParser, xmlGenerator);
		}
		else if(option.equals("WFMoveFailedDataToTable"))
			outputXml = WFMoveFailedDataToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFSetStatusForFile"))
			outputXml = WFSetStatusForFile(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveDataToTable"))
			outputXml = WFMoveDataToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetNextUnlockedRowFromTable"))
			outputXml = WFGetNextUnlockedRowFromTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveRowToHistoryTable"))
			outputXml = WFMoveRowToHistoryTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFCheckLastUploadFileStatus"))
			outputXml = WFCheckLastUploadFileStatus(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveFailRecordToTable"))
			outputXml = WFMoveFailRecordToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFUpgradeCustomUploadTable"))
			outputXml = WFUpgradeCustomUploadTable(con, xmlParser, xmlGenerator);
		else
			outputXml = xmlGenerator.writeError("WFServicesData", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
		return outputXml;
	}

	private String WFGetNextRecordForExport(Connection con, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		// outputXML holds the final reply; tempXml collects the record data and counters, which
		// are placed inside the reply only when a record was found.
		StringBuffer outputXML = new StringBuffer(500);
		Statement stmt = null;
		Statement update_stmt = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		// Starts at 18, the code that the end of the try block turns into a normal reply with an
		// error block. It becomes 0 only once a record has been found and written out.
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);
		int cssession = 0;
		boolean found = false;
		// True only when this method switched auto-commit off. It gates the commit after a record
		// is found and the rollback in finally, so a transaction the caller opened is not ended by
		// either of them.
		boolean commit = false;
		String sqNumber="";
		String lastRecordFlag ="N";
		// The same query timeout is applied to every statement this method creates.
		int queryTimeOut = WFSUtil.getQueryTimeOut();
		try
		{
			// Auto-commit is turned off before the locking select, so the row lock and the Status
			// and LockStatus update stay in one transaction until the commit below.
			if(con.getAutoCommit())
			{
				con.setAutoCommit(false);
				commit = true;
			}

			int sessionID = xmlParser.getIntOf("SessionId", 0, false);
			String engine = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			String csName = xmlParser.getValueOf("CSName");
			int ProcessDefId = xmlParser.getIntOf("ProcessDefId", 0, false);
			int ActivityId = xmlParser.getIntOf("ActivityId", 0, false);
			// Filter, OrderBy and TableName are checked by checkFilter, checkColumnList and
			// checkIdentifier because their text is pasted into the SQL. A rejected value raises
			// SQLException with state 42000 and ends in the SQL catch with main code 15.
			String filter = checkFilter(xmlParser.getValueOf("Filter"));
			String orderBy = xmlParser.getValueOf("OrderBy");
			String exportTable = checkIdentifier(con, xmlParser.getValueOf("TableName"));
			String queryString  = "";
			// The DMS session, when given, is validated as well
			String dmsSessionId = xmlParser.getValueOf("DMSSessionId");
			// The DMS session is checked only when the tag is present and is not the text null. A
			// non-numeric value makes Integer.parseInt throw, and that is reported as main code
			// 400 with sub code 802.
			if(dmsSessionId != null && !dmsSessionId.equalsIgnoreCase("") && !dmsSessionId.equalsIgnoreCase("null"))
			{
				WMUser.WFCheckUpdateSession(con, Integer.parseInt(dmsSessionId), dbType);
			}
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			// Only a participant of type P goes on. A null participant or any other type leads to
			// main code 11.
			if(participant != null && participant.gettype()  == 'P')
			{
				participant.getid();
				String username = participant.getname();
				stmt = con.createStatement();
				stmt.setQueryTimeout(queryTimeOut);
				// CSName is optional. CSSession in the reply stays 0 when CSName is blank or when
				// no row of type C carries that PSName.
				if(csName != null && !csName.trim().equals(""))
				{
					// CSName goes in as a literal built by TO_STRING, and the Type and PSName
					// columns are wrapped the same way for the engine's dbType. Only the first
					// SessionID found is kept.
					rs = stmt.executeQuery(" Select SessionID from PSRegisterationTable where "+WFSUtil.TO_STRING("Type",false,dbType)+" = "+WFSUtil.TO_STRING("C",true,dbType)+" AND "+WFSUtil.TO_STRING("PSName",false,dbType)+" = "+WFSUtil.TO_STRING(csName,true,dbType));
					if(rs != null)
					{
						if(rs.next())
						{
							cssession = rs.getInt(1);
						}
						rs.close();
						rs = null;
					}
				}
				String queryPrefix="";
				String querySuffix="";
                int pid=0;
                int actId=0;
				// A non-blank filter is wrapped as an extra AND term, which is placed before the
				// ORDER BY in the inner query.
				if(filter != null && !filter.equalsIgnoreCase("") && filter.trim().length() > 0)
				{
					filter =  " AND " + filter +" ";
				}
				// An OrderBy that is null, empty, blank or the word NULL adds no ordering.
				// Otherwise every name in it is checked and the list is sorted ascending. Example:
				// "Priority,ExportDataId" becomes " Order By Priority,ExportDataId ASC ".
				if(orderBy == null || orderBy.equalsIgnoreCase("") || orderBy.equalsIgnoreCase("NULL") || !(orderBy.trim().length() > 0))
				{
					orderBy = "";
				}
				else
				{
					orderBy =  " Order By " + checkColumnList(con, orderBy) + " ASC ";
				}
				// The inner query picks one ExportDataId for this process and activity, using the
				// fetch prefix or suffix for a single row. The status terms are inserted between
				// prefix and suffix. The outer select, wrapped in the dbType's lock text,
				// therefore returns at most that one row.
				queryPrefix =" SELECT * FROM "+ exportTable + WFSUtil.getLockPrefixStr(dbType) + " Where ExportDataId in ( Select row_id From ( Select  " +  WFSUtil.getFetchPrefixStr(dbType,1)+" exportdataid row_id , " + exportTable + ".* FROM " + exportTable + " WHERE ProcessDefId = " + ProcessDefId + " AND ActivityId = " + ActivityId;
				querySuffix = filter + orderBy + " ) a "+ WFSUtil.getFetchSuffixStr(dbType,1," Where ") + " ) " + WFSUtil.getLockSuffixStr(dbType);

				// First resume a record already locked and in progress
				queryString = queryPrefix + " AND" +" "+"LockStatus"+" = "+WFSUtil.TO_STRING("Y",true,dbType)+" AND "+"Status"+"  = "+WFSUtil.TO_STRING("I",true,dbType) + querySuffix;
				rs = stmt.executeQuery(queryString);
				if(rs != null && rs.next())
				{
					found = true;
					lastRecordFlag="Y";
				}
				else
				{
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					// Otherwise take the next new record and lock it
					queryString = queryPrefix + " AND" +" "+"LockStatus"+" = "+WFSUtil.TO_STRING("N",true,dbType)+" AND "+"Status"+"  = "+WFSUtil.TO_STRING("N",true,dbType) + querySuffix;

					rs = stmt.executeQuery(queryString);
					// Only the first row of the new-record query is used.
					if(rs != null && rs.next())
					{
						// The key values are read from the row so that the UPDATE can target it by
						// ProcessDefId, ActivityId, ProcessInstanceId, WorkitemId and ExportDataId
						// together.
						pid = rs.getInt("ProcessDefId");
						actId = rs.getInt("ActivityId");
						String pInstId = rs.getString("ProcessInstanceId");
						int wid = rs.getInt("WorkitemId");
						int expId = rs.getInt("ExportDataId");
						// Marks the record in progress and locked by the session user, with the
						// database's current date as LockedTime. It stays that way until
						// WFSetRecordStatusForExport with OperationType R sets LockStatus back to
						// N and clears LockedByName and LockedTime.
						queryString = " UPDATE "+exportTable+" SET "+"Status"+"  = "+WFSUtil.TO_STRING("I",true,dbType)+" , "+"LockStatus"+" = "+WFSUtil.TO_STRING("Y",true,dbType)+" , "+"LockedByName "+" = "+WFSUtil.TO_STRING(username,true,dbType)+" , "+"LockedTime "+" = "+WFSUtil.getDate(dbType)+" WHERE  ProcessDefId = "+pid+" AND ActivityId = "+actId+" AND ProcessInstanceId  = "+WFSUtil.TO_STRING(pInstId,true,dbType)+" AND WorkitemId = "+wid+" AND ExportDataId = "+expId;
						update_stmt = con.createStatement();
						update_stmt.setQueryTimeout(queryTimeOut);
						update_stmt.executeUpdate(queryString);
						found = true;
					}
					else
					{
						// Neither an in-progress record nor a new one was found. The code stays
						// 18, and no commit happens, so finally rolls back any transaction this
						// method opened.
						mainCode = 18;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				}
				// rs still points at the chosen row here, in both the resume case and the
				// new-record case, so every column value below is read from it.
				if(found && rs != null)
				{
					ResultSetMetaData rsMetaData = rs.getMetaData();
					int noOfColumns = rsMetaData.getColumnCount();

					String value = "";
					tempXml.append("<ExportData>");
					for(int i=1;i <= noOfColumns;i++)
					{
						value = "";
						Object[] result=null;
						// CLOB columns are read through WFSUtil.getBIGData with the charset name
						// 8859_1, taking element 0 of the returned array. Every other column is
						// read with getString.
						if(rsMetaData.getColumnType(i) == Types.CLOB)
						{
							result = WFSUtil.getBIGData(con, rs,rsMetaData.getColumnName(i), dbType, "8859_1");
							value=result[0] .toString();
						}
						else
							value = rs.getString(i);
						tempXml.append("<Data>");
						// A null column is still written, with an empty Value element, so every
						// column of the row appears in ExportData.
						if(!rs.wasNull())
						{
							tempXml.append("<Name>").append(rsMetaData.getColumnName(i)).append("</Name>");
							tempXml.append("<Value>").append(value).append("</Value>");
						}
						else
						{
							tempXml.append("<Name>").append(rsMetaData.getColumnName(i)).append("</Name>");
							tempXml.append("<Value>").append("").append("</Value>");
						}
						tempXml.append("</Data>");
					}

					tempXml.append("</ExportData>");

					// ProcessDefId and ActivityId are read again here as raw strings and parsed. A
					// missing or non-numeric tag therefore fails with main code 400 and sub code
					// 802, even though getIntOf above was given 0 as the default.
					pid = Integer.parseInt(xmlParser.getValueOf("ProcessDefId"));
					actId = Integer.parseInt(xmlParser.getValueOf("ActivityId"));
					String currentCount = "";

					String dateValue =xmlParser.getValueOf("Date");
                                        StringBuilder likeValBuilder = new StringBuilder();
					String queryStrTemp = "";
					boolean yrFlag=false;
					// ValuesToMatch names columns of the chosen row. Their values, each followed
					// by %, build a pattern used to find the latest export file of the same kind.
					// Example: ValuesToMatch "Branch,Type" with row values B1 and T2 and Date "D"
					// gives likeVal "B1%T2%D", searched as ExportFileName like '%B1%T2%D%'.
					String[] matchValue = xmlParser.getValueOf("ValuesToMatch").split(",");
					for(int count = 0 ; count <matchValue.length ; count++)
					{
						likeValBuilder.append(rs.getString(matchValue[count])).append("%");
					}
                                        String likeVal = likeValBuilder.toString();
					// A comma in the date value marks a yearly export; the year follows the comma
						if (dateValue.indexOf(",") <=0)
						{
							 // When the Date value has no comma, or its comma is the first
							 // character, the whole value is appended to the pattern and the
							 // export is treated as not yearly.
							 likeVal+=dateValue;
						}
						else
						{
                            yrFlag = true;
							// Only the second comma-separated part is kept. Below, it is compared
							// with the year read from the database. Example: "Q,ABC" keeps "ABC".
							dateValue =dateValue.split(",")[1];
						}
                        WFSUtil.printOut("[EMInstrument]Export:yrFlag>>"+yrFlag);
                        WFSUtil.printErr("[EMInstrument]Export:yrFlag>>" + yrFlag);
                        if (yrFlag){
                            // In the yearly case the last-export query is wrapped so that it
                            // returns the year of ExportedDateTime: year() when dbType is 1,
                            // to_char with YYYY for any other dbType.
                            if(dbType == 1)
                            queryStrTemp = "select year(a.exporteddatetime) as year,a.SequenceNumber as SequenceNumber from ( ";
						    else
							queryStrTemp ="select to_char(a.exporteddatetime, 'YYYY') as year,a.SequenceNumber as SequenceNumber from ( ";
                        }
					// Finds, among this process and activity's rows whose ExportFileName matches
					// the pattern, the row with the highest sequence number, and returns its
					// ExportedDateTime and SequenceNumber. The max() calls yield one row, and the
					// outer WHERE drops it when ExportedDateTime is null. Single quotes in the
					// pattern are doubled so the literal stays closed.
					String queryStr = "Select * from (Select max(ExportedDateTime) as ExportedDateTime, max(sequenceNumber) as sequenceNumber from "+ exportTable + " where sequenceNumber = (Select max(sequencenumber) from "+ exportTable + " where ProcessDefId" +" = "+pid+ " and ActivityId"+ " = "+ actId+" and "+ "ExportFileName" + " like '%"+likeVal.replace("'", "''")+"%')) B WHERE ExportedDateTime IS NOT NULL "+WFSUtil.getFetchSuffixStr(dbType,1," And ");

					if(yrFlag)
                        {
                            queryStrTemp+=queryStr+" )a";
						 queryStr=queryStrTemp;
						 WFSUtil.printOut("[EMInstrument]Export:queryStr>>"+queryStr);
                        }

						WFSUtil.printOut("[EMInstrument]Export:queryStr1>>"+queryStr);
						// Executing a new query on stmt closes rs under JDBC rules. That is why
						// every value from the chosen row, including the ValuesToMatch columns, is
						// read before this line.
						rs1 = stmt.executeQuery(queryStr);
						String exportedDateTime = "";
						String fileNameVal = "";
						int counterRecord = 0;
						int maxRecordSize = 0;
						String flagRecordVal = "";

							if (rs1 != null)
							{
								 if(rs1.next())
								{
									 // In the yearly case exportedDateTime holds the year text,
									 // not a timestamp.
									 if(yrFlag)
										 exportedDateTime=rs1.getString("year");
									 else
										exportedDateTime = rs1.getString("ExportedDateTime");
									 sqNumber = rs1.getString("SequenceNumber");
									WFSUtil.printOut("[EMInstrument]Export:exportedDateTime>>"+exportedDateTime);
									WFSUtil.printErr("[EMInstrument]Export:exportedDateTime>>"+exportedDateTime);
									if(rs1 != null)
									{
										 rs1.close();
										 rs1 = null;
									}
									WFSUtil.printOut("sqNumber >> "+sqNumber+" << parser.getValueOf(CurrentCount) >>" +xmlParser.getValueOf("CurrentCount"));

								// The stored SequenceNumber of the latest matching export becomes
								// the current count when it is present. If it is null, empty or
								// the text null, the caller's CurrentCount is used instead.
								if(sqNumber != null && !sqNumber.equalsIgnoreCase("null") &&sqNumber.length() != 0  )
								{
							    currentCount = sqNumber;
								}
								else
								{
									 currentCount = xmlParser.getValueOf("CurrentCount");
								}
									// Counter, MaxRecordSize and RecordFlag describe the file the
									// caller is currently filling. Counter and MaxRecordSize must
									// be numeric, otherwise the request fails with main code 400
									// and sub code 802. The branches below decide the next Counter
									// and RecordFlag, and may change CurrentCount.
									counterRecord = Integer.parseInt(xmlParser.getValueOf("Counter"));
									maxRecordSize = Integer.parseInt(xmlParser.getValueOf("MaxRecordSize"));
									flagRecordVal = xmlParser.getValueOf("RecordFlag");
									// A new year starts the count again
									if(yrFlag && !exportedDateTime.equalsIgnoreCase(dateValue))
								   {		WFSUtil.printOut("[EMInstrument]Export:NewCase>>");
											// A year different from the one in Date restarts the
											// count: Counter 0, RecordFlag false, and the caller's
											// CurrentCount.
											tempXml.append("<Counter>").append(0).append("</Counter>");
											currentCount = xmlParser.getValueOf("CurrentCount");
											tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");

									}

									else if(flagRecordVal.equalsIgnoreCase("false"))
									{
										// Worked example with MaxRecordSize 5. Counter 2 returns
										// Counter 3 and RecordFlag false. Counter 4 is not below
										// 4, so it returns Counter 0 and RecordFlag true, which
										// tells the caller the current file is full.
										if(counterRecord < (maxRecordSize - 1))
										{
											tempXml.append("<Counter>").append(counterRecord + 1).append("</Counter>");
											tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");

										}
										else
										{
											tempXml.append("<Counter>").append(0).append("</Counter>");
											tempXml.append("<RecordFlag>").append("true").append("</RecordFlag>");
										}
									}
									else if(flagRecordVal.equalsIgnoreCase("true"))
									{
										// After a full file (RecordFlag true) the counter restarts
										// at 0 and CurrentCount moves on by one. Example:
										// CurrentCount 7 becomes 8. A non-numeric count fails with
										// sub code 802.
										tempXml.append("<Counter>").append(0).append("</Counter>");
										currentCount=String.valueOf(Integer.parseInt(currentCount) + 1);
										tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
									}
								}
								else
								{
									// No earlier export matched the pattern, so counting starts
									// fresh from the caller's CurrentCount.
									tempXml.append("<Counter>").append(0).append("</Counter>");
									currentCount = xmlParser.getValueOf("CurrentCount");
									tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
								}
								if(rs1 != null)
								{
									 rs1.close();
									 rs1 = null;
								}
							}
							else
							{
								tempXml.append("<Counter>").append(0).append("</Counter>");
								currentCount = xmlParser.getValueOf("CurrentCount");
								tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
							}

						WFSUtil.printOut("[EMInstrument]currentCount\t>>"+currentCount);
						// An empty current count is left out of the reply rather than sent as an
						// empty element.
						if(currentCount.length()!=0)
						{
						tempXml.append("<CurrentCount>").append(currentCount).append("</CurrentCount>");
						}
					mainCode = 0;

					if(commit)
					{
						// Commits the lock update and restores auto-commit. Clearing commit keeps
						// finally from rolling the committed work back.
						con.commit();
						con.setAutoCommit(true);

						commit = false;
					}
				}

				// LastRecordFlag is appended even when no record was found. In that case tempXml
				// is not used, because only the main code 0 reply includes it.
				tempXml.append("<LastRecordFlag>").append(lastRecordFlag).append("</LastRecordFlag>");
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				stmt.close();
				stmt = null;
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0)
			{
				// The reply holds, in order: Exception, CSSession, the ExportData block with the
				// counters and LastRecordFlag, then ProcessLastModifiedOn.
				outputXML.append(xmlGenerator.createOutputFile("WFGetNextRecordForExport"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXML.append(xmlGenerator.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				// ProcessLastModifiedOn comes from CachedObjectCollection for this engine and
				// process, and is formatted as day-month-year with a 24-hour time.
				outputXML.append(xmlGenerator.writeValueOf("ProcessLastModifiedOn", (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con,engine,ProcessDefId))));
				outputXML.append(xmlGenerator.closeOutputFile("WFGetNextRecordForExport"));
			}
			// No record left to export: reported as a normal output carrying the error block
			if(mainCode == 18)
			{
				// writeError produces a complete document. Everything from its closing tag onward
				// is cut, CSSession is added inside, and the element is closed again. mainCode is
				// then reset to 0 so finally returns this text instead of throwing.
				outputXML.append(xmlGenerator.writeError("WFGetNextRecordForExport", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextRecordForExport_Output>"),outputXML.length());
				outputXML.append(xmlGenerator.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(xmlGenerator.closeOutputFile("WFGetNextRecordForExport"));
				mainCode = 0;
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// When the vendor code is 0, only SQL state 08S01 gets a description built from
			// JTSSQLError, and any other state leaves descr null. A non-zero vendor code uses the
			// driver's message.
			if (e.getErrorCode() == 0 )
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError (e.getSQLState()).getMessage() + "(SQL State : " +e.getSQLState()+ ")";
			}
			else
				descr = e.getMessage();
			try
			{
				// This rollback ignores the commit flag. It acts whenever auto-commit is off,
				// including on a transaction the caller opened before this call.
				if (!(con.getAutoCommit()))
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}
			catch (Exception exp){}
		}
		catch(NumberFormatException e)
		{
			WFSUtil.printErr("",e);
			// Failed parses end here with main code 400 and sub code 802. Sources include
			// DMSSessionId, the re-read ProcessDefId and ActivityId, Counter, MaxRecordSize and
			// CurrentCount.
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(NullPointerException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(WFSException e)
		{
			// Any WFSException from the session checks becomes main code 18 with sub code 0 and is
			// thrown from finally. Unlike the no-record case inside the try, it is not turned into
			// a normal reply.
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException e)
		{
			// A JTSException reaching this catch keeps its own error code as the sub code and its
			// message as the description.
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			// Even an Error is caught here. It is reported as main code 400, sub code 804, so the
			// finally block still throws a WFSException.
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				// Rolls back only a transaction this method opened and did not commit, for example
				// when no record was found or an exception interrupted the lock update.
				if(commit && !con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}
			catch(Exception e){}
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e){}
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e){}
			try
			{
				if (update_stmt != null)
				{
					update_stmt.close();
					update_stmt = null;
				}
			}
			catch (Exception e){}

			// Every error path ends here. A non-zero code is thrown as a WFSException built from
			// the collected code, type, subject and description.
			if(mainCode != 0)
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

    /**
     * Settles export rows after a file is written. OperationType R, the default, updates one row
     * by ExportDataId: it releases the lock and stores status, file name, exported time and
     * sequence number. F updates every row carrying the given ExportFileName with a status and a
     * file time. mainCode starts at 400, so success has to be set explicitly.
     */
    private String WFSetRecordStatusForExport(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        boolean commit = false;
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            parser.getValueOf("CSName");
            String status = parser.getValueOf("Status");
            int exportDataId = parser.getIntOf("ExportDataId", 0, false);
            String exportTable = parser.getValueOf("TableName");
            String exportFileName = parser.getValueOf("ExportFileName");
            String exportDateTime = parser.getValueOf("ExportFileDateTime");
            String exportSeqNo = parser.getValueOf("ExportSequenceNumber");
            String operationType = parser.getValueOf("OperationType", "R", false);

            // An empty file name is stored as a single space. An F call with an empty name then
            // matches the rows an R call stored that way, because both use the same substitution.
            if (exportFileName.length() == 0) {
                exportFileName = " ";
            }

            WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
            String queryString = "";
            if (participant != null && participant.gettype() == 'P') {
                // A blank TableName skips all SQL. mainCode keeps its starting value 400, and
                // finally throws it with no subject or description.
                if (exportTable != null && !exportTable.equals("") && exportTable.trim().length() > 0) {
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                        commit = true;
                    }
                    stmt = con.createStatement();
                    stmt.setQueryTimeout(queryTimeOut);
                    if (operationType.equalsIgnoreCase("R")) {
                        // The table name is checked here rather than when it is read, so it is
                        // validated only when an update is actually built.
                        queryString = " UPDATE " + checkIdentifier(con, exportTable) + " SET Status = "
                                + WFSUtil.TO_STRING(status, true, dbType)
                                + " , LockedByName = null , LockedTime = null , "
                                + "LockStatus  = " + WFSUtil.TO_STRING("N", true, dbType)
                                + " , ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType)
                                + ", exporteddatetime = " + WFSUtil.TO_DATE(exportDateTime, true, dbType)
                                + ", SequenceNumber = " + WFSUtil.TO_STRING(exportSeqNo, true, dbType)
                                + " WHERE ExportDataId = " + exportDataId;
                    } else if (operationType.equalsIgnoreCase("F")) {
                        // F sets Status and ExportFileDateTime on every row of the file at once,
                        // and leaves lock columns and sequence numbers as they are.
                        queryString = " UPDATE " + checkIdentifier(con, exportTable) + " SET Status = "
                                + WFSUtil.TO_STRING(status, true, dbType)
                                + " , ExportFileDateTime = "
                                + WFSUtil.TO_DATE(exportDateTime, true, dbType)
                                + " WHERE ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType);
                    }
                    int res = stmt.executeUpdate(queryString);
                    // More than one row changed by an R update means ExportDataId did not identify
                    // a single row. commit is still true at this point, so finally rolls the
                    // update back and throws main code 400 with sub code 801.
                    if (res > 1 && operationType.equalsIgnoreCase("R")) {
                        WFSUtil.printErr("[WFSetRecordStatusForExport] More than one row are updated for OperationType = R and ExportDataId = " + exportDataId);
                        mainCode = 400;
                        subCode = 801;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        errType = "TEMPORARY";
                        descr = WFSErrorMsg.getMessage(subCode);
                    } else {
                        mainCode = 0;
                        // Commits only when this method turned auto-commit off. A transaction
                        // owned by the caller stays open for the caller.
                        if (commit) {
                            con.commit();
                            con.setAutoCommit(true);
                            commit = false;
                        }
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        stmt.close();
                        stmt = null;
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
                outputXML.append(gen.createOutputFile("WFSetRecordStatusForExport"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFSetRecordStatusForExport"));
            }
            if (mainCode == 18) {
                outputXML.append(gen.writeError("WFSetRecordStatusForExport", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                //No records found in the query so store the error code,substring the error string and close the output file
                outputXML.delete(outputXML.indexOf("</WFSetRecordStatusForExport_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFSetRecordStatusForExport"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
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
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

    public String WFGetLastExportFileTime(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String exportFileDateTime = "";
        boolean commit = false;
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            // ProcessDefId and ActivityId are parsed and turned back into strings, so only a plain
            // integer reaches the SQL text. A non-numeric value fails with main code 400 and sub
            // code 802.
            String processDefId = String.valueOf(Integer.parseInt(parser.getValueOf("ProcessDefId").trim()));
            String activityId = String.valueOf(Integer.parseInt(parser.getValueOf("ActivityId").trim()));
            String exportTable = checkIdentifier(con, parser.getValueOf("ExportTable"));
            String exportFileName = parser.getValueOf("ExportFileName", "", true);
            String operationType = parser.getValueOf("OperationType", "X", true);
            WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
            String queryString = "";
            if (participant != null && participant.gettype() == 'P') {
                stmt = con.createStatement();
                stmt.setQueryTimeout(queryTimeOut);
                if (operationType.equalsIgnoreCase("X")) {
                    // Both queries alias their result as ExportFileDateTime, so the same getString
                    // call reads either one.
                    queryString = " SELECT MAX ( ExportFileDateTime) as ExportFileDateTime from " + exportTable + " WHERE ProcessDefId = " + processDefId + " AND ActivityId = " + activityId;
                } else if (operationType.equalsIgnoreCase("I")) {
                    queryString = " SELECT MIN(exporteddatetime) as ExportFileDateTime from " + exportTable + " WHERE ProcessDefId = " + processDefId + " AND ActivityId = " + activityId;
                }
                // ExportFileName is optional. When it is present and is not the text null, only
                // rows of that file count.
                if (exportFileName != null && !exportFileName.equalsIgnoreCase("null") && !exportFileName.equals("")) {
                    queryString += " AND ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType);
                }
                WFSUtil.printOut("WFGetLastExportFileTime == " + queryString);
                rs = stmt.executeQuery(queryString);
                // An aggregate without GROUP BY returns one row even when nothing matches, so this
                // branch is taken and the value can be null. StringBuffer.append then writes the
                // text null into the element.
                if (rs != null && rs.next()) {
                    exportFileDateTime = rs.getString("ExportFileDateTime");
                    mainCode = 0;
                } else {
                    mainCode = 18;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                stmt.close();
                stmt = null;
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML.append(gen.createOutputFile("WFGetLastExportFileTime"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<ExportFileDateTime>");
                outputXML.append(exportFileDateTime);
                outputXML.append("</ExportFileDateTime>");
                outputXML.append(gen.closeOutputFile("WFGetLastExportFileTime"));
            }
            if (mainCode == 18) {
                outputXML.append(gen.writeError("WFGetLastExportFileTime", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                outputXML.delete(outputXML.indexOf("</WFGetLastExportFileTime_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFGetLastExportFileTime"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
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
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

    /**
     * Looks at the newest row, the one with the highest ExportDataId, that carries the given
     * ExportFileName. OperationType F, the default, reports Exists Y when such a row exists. C
     * fills &<Column>& placeholders in FieldName with that row's values and returns the result as
     * DBExportLocation; Exists stays N for C.
     */
    public String WFCheckLastExportFileExistence(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String existsFlag = "N";
        boolean commit = false;
        String queryString = "";
        String dbExportLoc = null;
        StringBuffer strBuff = new StringBuffer();
        String tempVal = "";
        int startIndex = -1;
        int endIndex = -1;
        String finalVal = null;
        String fieldToAppend = "";
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            parser.getValueOf("ProcessDefId");
            parser.getValueOf("ActivityId");
            String exportTable = checkIdentifier(con, parser.getValueOf("ExportTable"));
            String fieldName = parser.getValueOf("FieldName", "", true);
            String exportFileName = parser.getValueOf("ExportFileName", "", false);
            String opType = parser.getValueOf("OperationType", "F", false);
            // An invalid session returns from inside the try. The finally block still runs and
            // throws main code 11, so the caller never receives the empty string.
            if (WFSUtil.WFCheckSession(con, sessionID) == null) {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
                return outputXML.toString();
            }

            stmt = con.createStatement();
            stmt.setQueryTimeout(queryTimeOut);
            // F with a file name selects the constant 1, which passes checkColumnList because a
            // digit is an accepted identifier character. Only whether a row exists matters.
            if (opType.equalsIgnoreCase("F") && exportFileName != null && !exportFileName.equalsIgnoreCase("null") && !exportFileName.equalsIgnoreCase("")) {
                fieldToAppend = "1";
            } else if (opType.equalsIgnoreCase("C") && fieldName != null && !fieldName.equals("") && fieldName.contains("&<")) {
                // Collect the column names written as &<Column>& in fieldName
                try {
                    // Each pass takes the text between the next &< and the following >&, then
                    // drops everything before that >&, so the next search starts after it.
                    // Example: "/out/&<Region>&/&<Batch>&" yields Region and Batch, and
                    // fieldToAppend becomes "Region,Batch".
                    finalVal = fieldName;
                    while (true) {
                        startIndex = finalVal.indexOf("&<");
                        endIndex = finalVal.indexOf(">&", startIndex);
                        if (endIndex > -1 && startIndex > -1) {
                            tempVal = finalVal.substring(startIndex + 2, endIndex);
                            finalVal = finalVal.substring(endIndex, finalVal.length());
                            strBuff.append(tempVal).append(",");
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    WFSUtil.printErr("Ignoring ", ex);
                }
                // Removes the trailing comma. If FieldName contains &< but no closing >&, strBuff
                // is empty, substring(0, -1) throws, and the request ends with main code 400 and
                // sub code 804.
                fieldToAppend = strBuff.toString().substring(0, strBuff.toString().lastIndexOf(","));
            }
            // columns keeps the bare names, so the values can be read back by name after the
            // query.
            String[] columns = fieldToAppend.split(",");
            WFSUtil.printOut("WFCheckLastExportFileExistence fieldToAppend =" + fieldToAppend);
            // The subquery picks the largest ExportDataId for the file, so the outer query returns
            // at most that file's newest row. The file name goes in as a literal built by
            // TO_STRING.
            queryString = " SELECT " + checkColumnList(con, fieldToAppend) + " from " + exportTable
                    + " WHERE ExportDataId = ( Select MAX(ExportDataId) from " + exportTable
                    + " WHERE ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType) + ")";

            WFSUtil.printOut("WFCheckLastExportFileExistence optype =" + opType + " == " + queryString);
            rs = stmt.executeQuery(queryString);
            String value = "";
            if (rs != null && rs.next()) {
                if (opType.equalsIgnoreCase("F")) {
                    existsFlag = "Y";
                } else if (opType.equalsIgnoreCase("C")) {
                    for (int count = 0; count < columns.length; count++) {
                        value = rs.getString(columns[count]);
                        if (value == null) {
                            value = "";
                        }
                        // Each placeholder is replaced with its column value, and a null column
                        // becomes empty text. Example: Region "North" and Batch null turn
                        // "/out/&<Region>&/&<Batch>&" into "/out/North/".
                        fieldName = fieldName.replace("&<" + columns[count] + ">&", value);
                    }
                }
                mainCode = 0;
                rs.close();
                rs = null;
            } else {
                mainCode = 18;
            }

            // For F, DBExportLocation is FieldName unchanged.
            dbExportLoc = fieldName;
            WFSUtil.printOut("WFCheckLastExportFileExistence dbExportLoc =" + dbExportLoc);
            if (rs != null) {
                rs.close();
                rs = null;
            }
            stmt.close();
            stmt = null;

            if (mainCode == 0) {
                outputXML.append(gen.createOutputFile("WFCheckLastExportFileExistence"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<Exists>");
                outputXML.append(existsFlag);
                outputXML.append("</Exists>");
                outputXML.append("<DBExportLocation>");
                outputXML.append(dbExportLoc);
                outputXML.append("</DBExportLocation>");
                outputXML.append(gen.closeOutputFile("WFCheckLastExportFileExistence"));
            }
            if (mainCode == 18) {
                // The no-row reply is the writeError document, cut at its closing tag and closed
                // again. mainCode is then reset to 0, so finally returns this text instead of
                // throwing.
                outputXML = new StringBuffer(500);
                outputXML.append(gen.writeError("WFCheckLastExportFileExistence", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                //No records found in the query so store the error code,substring the error string and close the output file
                outputXML.delete(outputXML.indexOf("</WFCheckLastExportFileExistence_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFCheckLastExportFileExistence"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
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
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

	// Searches the export table of an activity for files, or for records of a file, available for regeneration.
	public String WMSearchForRegeneration(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException
	{
		// mainCode stays 0 through a successful search. The reply is built after the finally
		// block, which throws for any non-zero code, including 18 when nothing was retrieved.
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		// crit parses SearchCriteria, and parserIt is used for the Fields list of choice P.
		XMLParser crit = new XMLParser(),parserIt = new XMLParser();
		String prefix="",suffix="";
		StringBuffer outputXML = new StringBuffer();
		StringBuffer tempXML = new StringBuffer();

		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			char operation = parser.getCharOf("Choice", 'F', true);
			int serverBatchSize = ServerProperty.getReference().getBatchSize();
			// Worked example with a server batch size of 100: a request for 250 or for 0 becomes
			// 100, while a request for 20 stays 20.
			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", serverBatchSize, true);
			// Fall back to the server batch size when the requested count is out of range
			if(noOfRectoFetch > serverBatchSize  || noOfRectoFetch <= 0)
				noOfRectoFetch = serverBatchSize;
			// One row more than the page size is requested so the counting loop can show whether
			// more rows follow. Example: page size 20 asks for 21 rows; if 21 come back, 20 are
			// returned with TotalCount 21 and RetrievedCount 20.
			prefix = WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1);
			suffix = WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, " And ");
			
		
			boolean check = false;
			// LastValue is the last key shown on the previous page. When it is given, each choice
			// adds a keyset condition on its sort column and appends the fetch suffix.
			String lastValue = parser.getValueOf("LastValue", "", true);
			char sortOrder = parser.getCharOf("SortOrder", 'A', true);
			String searchCrit = parser.getValueOf("SearchCriteria");

			crit.setInputXML(searchCrit);
			String exportTable = null;
			StringBuffer query = new StringBuffer();
			
			// The export table for this process and activity is looked up in wfexporttable. Only
			// the first row is used, and exportTable stays null if no row matches.
			String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId + " and ActivityId = " + activityId;

			stmt = con.createStatement();
			int iRecordsFetchedTillNow = 0,totalCount = 0;
			rs = stmt.executeQuery(exec);
			if(rs != null && rs.next())
			{
				exportTable = rs.getString(1);
				rs.close();
				rs = null;
			}
			stmt.close();stmt = null;
			String operator1=null,srtby=null;
								// SortOrder A sorts ascending and pages with >; D sorts descending
								// and pages with <. Any other value leaves both operator1 and
								// srtby null.
								switch(sortOrder)
								{
									case 'A' :	operator1 = ">";
												srtby = " ASC";
												break;
									case 'D' :	operator1 = "<";
												srtby = " DESC";
												break;									
								}
			// The session is checked only after the table lookup has already run. A null
			// participant gives main code 11.
			if(ps != null)
			{
				switch (operation) 
				{
				case 'F'  : 
					{
						
						// For choice F, VarValue in SearchCriteria filters ExportFileDateTime with
						// the operator whose code is given in Operator (default 1), and Value
						// filters ExportFileName.
						String exportFileDateTime = crit.getValueOf("VarValue", "", true);
						String fileName = crit.getValueOf("Value");
						int op1 = crit.getIntOf("Operator", 1, true);
						
						query.append("Select DISTINCT ").append(prefix).append("ExportFileName from ").append(exportTable).append(" where");
				
						if (exportFileDateTime != null && !exportFileDateTime.equalsIgnoreCase("")) 
						{
							check = true;
							query.append(" ExportFileDateTime ").append(WFSUtil.getOperator(op1)).append(WFSUtil.TO_DATE(exportFileDateTime,true, dbType));
						}
						if(!fileName.equals(""))
						{
							if(check)
								query.append(" and");
							String condOpr1 = null;
							// A * or ? in the value switches to LIKE, and they become % and _. The
							// value is escaped with convertToSQLString and upper-cased first.
							// Example: "exp*.csv" is matched as EXP%.CSV.
							if ((fileName.indexOf("*") >= 0) || (fileName.indexOf("?") >= 0))
								condOpr1 = " LIKE ";
							else
								condOpr1 = " = ";
							query.append(" ExportFileName ").append(condOpr1).append(WFSUtil.TO_STRING(parser.convertToSQLString(fileName.trim().toUpperCase()).replace('*','%').replace('?','_'),true, dbType));
						}
						// Rows still in status N are left out, so only records that have already
						// been exported are offered for regeneration.
						query.append(" and Status != 'N'");
						
						
						if (!lastValue.equals(""))
						{
							// The keyset condition compares ExportFileName, the sort column, with
							// LastValue, so paging in either direction resumes after the last name
							// shown.
							query.append(" and ExportFileName ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY ExportFileName").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Files>\n");
							while(rs.next())
							{
								// Only the first page is returned, but every row is counted
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append(gen.writeValueOf("FileName", rs.getString(1)));
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("\n</Files>\n");	
							rs.close();
						}
						stmt.close();
						// The counts are written only when at least one row was retrieved. Zero
						// retrieved rows become main code 18 after the switch.
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
				case 'P':
					{
						// For choice P, Value filters ProcessInstanceId with the same wildcard
						// rules, and Fields holds extra Field conditions on the export table's
						// columns.
						String pinst = crit.getValueOf("Value", "", true);
						String fieldsCheck = crit.getValueOf("Fields"); 
						String varName = null, joinCond = null;
						int i = 0;
						String condOpr = null;
						
						// The inner query is wrapped as A, so the paging condition and the ORDER
						// BY can refer to ProcessInstanceId in its result.
						query.append("Select").append(prefix).append("* from (");
						query.append("Select ExportFileName, ExportFileDateTime, ProcessInstanceId, ExportedDateTime from ").append(exportTable).append(" where ");
						query.append(" Status != 'N'");
						if (!pinst.equals(""))
						{
							if (pinst.indexOf("*") >= 0 || pinst.indexOf("?") >= 0)
								condOpr = " LIKE ";
							else
								condOpr = " = ";
							query.append(" AND ProcessInstanceId ").append(condOpr);
							query.append(WFSUtil.TO_STRING(parser.convertToSQLString(pinst.trim().toUpperCase()).replace('*','%').replace('?','_'),true,dbType));
						}
						if (!fieldsCheck.equals("")) 
						{
							parserIt.setInputXML(fieldsCheck);
							int startIndex = 0, endIndex = 0;
							int noOfFields = parserIt.getNoOfFields("Field");
							// Each Field's JoinCondition is written in front of its term, and this
							// leading and joins the first term to the Status condition. Example:
							// two fields with JoinConditions empty and OR produce " and  <term1>
							// OR <term2>".
							query.append(" and ");
							for (i = 0; i < noOfFields; i++) 
							{
								// getStartIndex and getEndIndex walk the Field elements in order,
								// each search starting at the previous element's end, so the loop
								// must move forward one Field at a time.
								startIndex = parserIt.getStartIndex("Field", endIndex, 0);
								endIndex = parserIt.getEndIndex("Field", startIndex, 0);
								// VarName must be a plain identifier and JoinCondition must be
								// empty, AND or OR, because both are placed in the SQL text. A bad
								// value throws IllegalArgumentException, which is reported as main
								// code 400 with sub code 804.
								varName = checkColumnName(parserIt.getValueOf("VarName", startIndex, endIndex));
								String varType = parserIt.getValueOf("VarType", startIndex, endIndex);
								String oper =  WFSUtil.getOperator(Integer.parseInt(parserIt.getValueOf("Operator", startIndex, endIndex)));
								joinCond = checkJoinCondition(parserIt.getValueOf("JoinCondition", startIndex, endIndex));
								query.append(" ").append(joinCond).append(" ");
								// VarType 8 values go through TO_SHORT_DATE and type 3 values
								// through TO_NUMBER. Any other type is escaped, upper-cased and
								// has its * and ? replaced, like the instance id.
								switch (Integer.parseInt(varType)) 
								{
									case 8:
										query.append(varName).append(oper).append(WFSUtil.TO_SHORT_DATE(parserIt.getValueOf("VarValue", startIndex, endIndex),true, dbType));
										break;
									case 3:
										query.append(varName).append(oper).append(WFSUtil.TO_NUMBER(parserIt.getValueOf("VarValue", startIndex, endIndex),true, dbType));
										break;
									default:
										query.append(varName).append(oper).append(WFSUtil.TO_STRING(parser.convertToSQLString(parserIt.getValueOf("VarValue", startIndex, endIndex).trim().toUpperCase()).replace('*','%').replace('?','_'),true, dbType));
								}
							}
						}
						query.append(") A");
						if (!lastValue.equals(""))
						{
							// Here the keyset condition applies to the wrapped result A, on
							// ProcessInstanceId, the sort column for this choice.
							query.append(" where ProcessInstanceId ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY processInstanceId").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Files>");
							while(rs.next())
							{
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append("<File>");
									tempXML.append(gen.writeValueOf("FileName", rs.getString(1)));
									tempXML.append(gen.writeValueOf("ExportedFileDateTime", rs.getString(2)));
									tempXML.append(gen.writeValueOf("ProcessInstanceId", rs.getString(3)));
									tempXML.append(gen.writeValueOf("ExportedDateTime", rs.getString(4)));
									tempXML.append("</File>");
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("</Files>");
							
						}
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
				case 'R':
					{
						String fName = crit.getValueOf("Value");
						// For choice R, Value names one export file and every record of that file
						// is listed, paged by ProcessInstanceId. This choice adds no Status
						// filter.
						query.append("Select").append(prefix).append("ProcessInstanceId, ExportedDateTime, ExportFileDateTime from ").append(exportTable).append(" where ExportFileName = ");
						query.append(WFSUtil.TO_STRING(parser.convertToSQLString(fName),true,dbType));
						if (!lastValue.equals(""))
						{
							query.append(" and ProcessInstanceId ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY processInstanceId").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Records>");
							while(rs.next())
							{
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append("<Record>");
									tempXML.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
									tempXML.append(gen.writeValueOf("ExportedDateTime", rs.getString(2)));
									tempXML.append(gen.writeValueOf("ExportedFileDateTime", rs.getString(3)));
									tempXML.append("</Record>");
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("</Records>");
						}
						
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// A valid search that returned no rows becomes main code 18, which finally throws.
			if(mainCode == 0 && iRecordsFetchedTillNow <= 0)
			{
				mainCode = 18;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} 
		catch(SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
						
			if (e.getErrorCode() == 0) 
			{
				if (e.getSQLState().equalsIgnoreCase("08S01")) 
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
			{
				descr = e.getMessage();				
			}
		}
		catch(WFSException e)
		{
			// Here a WFSException keeps its own main code, sub code and error type, unlike the
			// export handlers above, which map it to 18.
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch(NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e){/* failures while closing the ResultSet or Statement are ignored */}
			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}

		// Reached only when finally did not throw, so mainCode is always 0 here.
		if (mainCode == 0) 
		{
			outputXML.append(gen.createOutputFile("WMSearchForRegeneration"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n" + "</Exception>\n");
			outputXML.append(tempXML);
			outputXML.append(gen.closeOutputFile("WMSearchForRegeneration"));
			
			
		}
		return outputXML.toString();
	}

	// A field name must be a plain column identifier.
	private static String checkColumnName(String name)
	{
		// Accepts a letter or underscore followed by letters, digits or underscores; dots, spaces
		// and quotes are rejected. Example: "Amount_1" passes, while "a.b" and "1st" fail.
		String value = (name == null) ? "" : name.trim();
		if (!value.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new IllegalArgumentException("Invalid field name");
		return value;
	}

	// A join condition is empty, AND or OR.
	private static String checkJoinCondition(String cond)
	{
		// The comparison ignores case, and the trimmed value is returned as given, so " or " comes
		// back as "or".
		String value = (cond == null) ? "" : cond.trim();
		if (!value.equals("") && !value.equalsIgnoreCase("AND") && !value.equalsIgnoreCase("OR"))
			throw new IllegalArgumentException("Invalid join condition");
		return value;
	}

/**
 * Request handlers for export-table upkeep and audit-trail document rows. Each one turns any
 * failure into a WFSException carrying a main code, sub code, error type, subject and description.
 */
//WMRegenerateCSV
	public String WMRegenerateCSV(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException 
	{
		// Resets matching export rows to status N and clears their file name, file time and
		// sequence number. Rows are picked by file name (Choice F) or by process instance id
		// (Choice P, the default). Any other Choice runs no update and still answers with MainCode
		// 0.
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		StringBuffer outputXML = new StringBuffer();

		try
		{
			// The process id is read from ProcessDefinitionId here, while the search handler reads
			// ProcessId.
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessDefinitionId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			char choice = parser.getCharOf("Choice", 'P', true);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			boolean commitFlag = false;

			if (ps != null)
			{
				String exportTable = null;
				StringBuffer query = new StringBuffer();
				// Only the first row matching this process and activity supplies the export table
				// name. When no row matches, exportTable stays null.
				String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId
						+ " and ActivityId = " + activityId;
				stmt = con.createStatement();
				rs = stmt.executeQuery(exec);

				if (rs != null && rs.next())
				{
					exportTable = rs.getString(1);

					rs.close();
					rs = null;
				}

				stmt.close();
				stmt = null;
				XMLParser parserIt = new XMLParser();

				// commitFlag is set only when this method turned auto-commit off. So the commit
				// and rollback below act only on a transaction begun here, and a caller's open
				// transaction is left for the caller.
				if (con.getAutoCommit())
				{
					con.setAutoCommit(false);
					commitFlag = true;
				}

				switch (choice)
				{
					case 'F':
					{
						String fName = null;
						// Files holds repeated File elements. Their count comes from
						// getNoOfFields, and the names come from the cursor calls inside the loop.
						parserIt.setInputXML(parser.getValueOf("Files"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("File");
							query = new StringBuffer();
							// The lock prefix and suffix are dbType-specific text from WFSUtil,
							// placed after the table name and at the end of the statement.
							query.append("Update ").append(exportTable).append(WFSUtil.getLockPrefixStr(dbType))
									.append(" Set Status = 'N', ExportFileName = null,");
							query.append(" ExportFileDateTime = null, SequenceNumber = null where ExportFileName = ?");
							if (dbType != 3) query.append(WFSUtil.getLockSuffixStr(dbType)); // PostgreSQL has no FOR UPDATE on an UPDATE
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							// Kept in stmt so the finally block closes the prepared statement on
							// every exit path.
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								// Repeated File tags are read through a cursor: the first call
								// starts it and each later call moves it on. The calls must keep
								// this order, one per batch entry.
								if (i == 0)
									fName = parserIt.getFirstValueOf("File");
								else
									fName = parserIt.getNextValueOf("File");

								// DB_SetString binds each name for the engine's dbType before the
								// entry is added to the batch.
								WFSUtil.DB_SetString(1, fName, pstmt, dbType);

								WFSUtil.printOut("[WMRegerateCSV] Query " + i + "--> " + query + " [" + fName + "]");
								pstmt.addBatch();
							}

							// Holds one update count per file name; a count of 0 means that name
							// matched no row.
							int[] resArray = pstmt.executeBatch();

							// Any count of 0 or less stops the scan at the first such entry. For
							// choice F that rollback leaves mainCode at 0, so the caller still
							// receives MainCode 0.
							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									// Turning auto-commit back on here makes the commit check
									// below false, so nothing is committed after a rollback.
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									break;
								}
							}

							// After a rollback above, auto-commit is back on, so this commit runs
							// only when every entry changed at least one row.
							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;

					case 'P':
					{
						String pinst = null;
						parserIt.setInputXML(parser.getValueOf("Records"));

						if (parserIt != null)
						{
							// Records holds repeated Record elements, each one a process instance
							// id.
							int noOfRecords = parserIt.getNoOfFields("Record");
							query = new StringBuffer();
							query.append("Update ").append(exportTable).append(WFSUtil.getLockPrefixStr(dbType))
									.append(" Set Status = 'N', ExportFileName = null,");
							query.append("ExportFileDateTime = null, SequenceNumber = null where ProcessInstanceId = ?");
							if (dbType != 3) query.append(WFSUtil.getLockSuffixStr(dbType)); // PostgreSQL has no FOR UPDATE on an UPDATE
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									pinst = parserIt.getFirstValueOf("Record");
								else
									pinst = parserIt.getNextValueOf("Record");

								WFSUtil.DB_SetString(1, pinst, pstmt, dbType);

								WFSUtil.printOut("[WMRegerateCSV] Query " + i + "--> " + query + " [" + pinst + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									// A nonzero main code makes the finally block throw. So one
									// unmatched process instance rolls back the whole batch and
									// fails the request.
									mainCode = -1;
									break;
								}
							}

							// As in the file branch, this commit runs only when no entry came back
							// with a count of 0 or less.
							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;
				}// end switch(choice);
			}// check session
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		}
		catch (SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// When the vendor code is 0, only SQL state 08S01 gets a description; any other state
			// leaves descr null.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		}
		catch (WFSException e)
		{
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{}

			// Throwing here replaces the normal return, so the success XML below is built only
			// when no step set an error.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);

		}
		if (mainCode == 0)
		{
			// The output element is named WMRegerateCSV, spelled as written here, not after the
			// method.
			outputXML.append(gen.createOutputFile("WMRegerateCSV"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WMRegerateCSV"));
		}

		return outputXML.toString();
	}// end WMRegerateCSV;

//WMPurgeCSV
	public String WMPurgeCSV(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException 
	{
		// Deletes export rows in one batch, by file name (Choice F, the default) or by process
		// instance id (Choice P). The transaction and error rules are the same as in
		// WMRegenerateCSV.
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		StringBuffer outputXML = new StringBuffer();

		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessDefinitionId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			// Choice defaults to F here, while the regenerate handler defaults to P.
			char choice = parser.getCharOf("Choice", 'F', true);
			boolean commitFlag = false;

			if (ps != null)
			{
				String exportTable = null;
				StringBuffer query = new StringBuffer();
				String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId
						+ " and ActivityId = " + activityId;
				stmt = con.createStatement();
				rs = stmt.executeQuery(exec);

				if (rs != null && rs.next())
				{
					exportTable = rs.getString(1);
					rs.close();
					rs = null;
				}
				stmt.close();
				stmt = null;
				XMLParser parserIt = new XMLParser();

				if (con.getAutoCommit())
				{
					con.setAutoCommit(false);
					commitFlag = true;
				}

				switch (choice)
				{
					case 'F':
					{
						String fName = null;
						parserIt.setInputXML(parser.getValueOf("Files"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("File");
							query = new StringBuffer();
							// Unlike the regenerate update, the delete carries no lock text.
							query.append("Delete From ").append(exportTable).append(" where ExportFileName = ?");
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									fName = parserIt.getFirstValueOf("File");
								else
									fName = parserIt.getNextValueOf("File");

								WFSUtil.DB_SetString(1, fName, pstmt, dbType);

								WFSUtil.printOut("[WMPurgeCSV] Query " + i + "--> " + query + " [" + fName + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();
							// The update counts are already in resArray, so the statement can
							// close now. Nulling stmt keeps finally from closing it a second time.
							stmt.close();
							stmt = null;

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									break;
								}
							}

							// Commits only when every delete removed at least one row; after a
							// rollback auto-commit is already on, so this is skipped.
							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;

					case 'P':
					{
						String pinst = null;
						parserIt.setInputXML(parser.getValueOf("Records"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("Record");
							query = new StringBuffer();
							query.append("Delete from ").append(exportTable).append(" where ProcessInstanceId = ?");
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									pinst = parserIt.getFirstValueOf("Record");
								else
									pinst = parserIt.getNextValueOf("Record");

								WFSUtil.DB_SetString(1, pinst, pstmt, dbType);

								WFSUtil.printOut("[WMPurgeCSV] Query " + i + "--> " + query + " [" + pinst + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();
							stmt.close();
							stmt = null;

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									// As in WMRegenerateCSV, an unmatched process instance rolls
									// back every delete and fails the request.
									mainCode = -1;
									break;
								}
							}

							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;
				}// end switch(choice);
			}// check session
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		}
		catch (SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		}
		catch (WFSException e)
		{
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		if (mainCode == 0)
		{
			// The reply carries only the Exception block; no counts of deleted rows are returned.
			outputXML.append(gen.createOutputFile("WMPurgeCSV"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WMPurgeCSV"));
		}

		return outputXML.toString();
	}// end WMPurgeCSV;

//WFPopulateAuditTrailList
	public String WFPopulateAuditTrailList( Connection con, XMLParser parser, XMLGenerator gen ) throws JTSException, WFSException
	{
		// Inserts one document row into WFAuditTrailDocTable. Only a session whose participant
		// type is P may do this; no session or any other type fails with main code 11.
		StringBuffer outputXML=new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0, subCode = 0;
		String subject = null, descr = null, errType = "TEMPORARY";
		int dbType = 0;
		try
		{
			// SessionId and the numeric tags default to 0 when absent, and ProcessInstanceId
			// defaults to empty text.
			int sessionID = parser.getIntOf( "SessionId", 0, false );
			String engine = parser.getValueOf( "EngineName" );
			int processdefId = parser.getIntOf( "ProcessDefId", 0, false);
			String processInstanceId = parser.getValueOf( "ProcessInstanceId", "", false );
			int workitemId = parser.getIntOf( "WorkitemId", 0, false );
			int activityId = parser.getIntOf( "ActivityId", 0, false );
			int docId = parser.getIntOf( "DocId", 0, false );
			int parentFolder = parser.getIntOf( "ParentFolderIndex", 0, false );
			// The VoulmeIndex and AppSeverPort tags are read exactly as spelled here, so callers
			// must send those names. Each numeric tag is given 0 as its default.
			int volId = parser.getIntOf( "VoulmeIndex", 0, false );
			String appServerIP = parser.getValueOf( "AppServerIP" );
			int appServerPort = parser.getIntOf( "AppSeverPort", 0, false );
			String appServerType = parser.getValueOf( "AppServerType");
			String cabinetName = parser.getValueOf( "dmsEngineName" );
			String deleteAudit = parser.getValueOf( "deleteAudit", "", false );

			dbType = ServerProperty.getReference().getDBType( engine);
			WFParticipant participant = WFSUtil.WFCheckSession( con, sessionID);

			if ( participant!=null &&  participant.gettype()=='P')
			{
				// Positional insert: the twelve markers plus the literals N'N' and NULL must line
				// up with the table's column order, fourteen values in all.
				pstmt = con.prepareStatement( "Insert into WFAuditTrailDocTable values ( ?,?,?,?,?,?,?,?,?,?,?,?,N'N',NULL)" );
				// Parameters 1 to 12 follow the table's first twelve columns. Strings are bound
				// through DB_SetString with the engine's dbType, and numbers through setInt.
				pstmt.setInt( 1, processdefId);
				WFSUtil.DB_SetString( 2, processInstanceId, pstmt, dbType);
				pstmt.setInt( 3, workitemId);
				pstmt.setInt( 4, activityId);
				pstmt.setInt( 5, docId);
				pstmt.setInt( 6, parentFolder);
				pstmt.setInt( 7, volId);
				WFSUtil.DB_SetString(8, appServerIP,pstmt,dbType);
				pstmt.setInt( 9, appServerPort);
				WFSUtil.DB_SetString(10, appServerType,pstmt,dbType);
				WFSUtil.DB_SetString(11, cabinetName,pstmt,dbType);
				// deleteAudit defaults to empty text. WFGetNextWorkitemforArchiveAudit reads the
				// same column back as DeleteAudit.
				WFSUtil.DB_SetString(12, deleteAudit,pstmt,dbType);
				
				pstmt.executeUpdate();
				pstmt.close();
			}// end of if
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage( mainCode);
				descr = WFSErrorMsg.getMessage( subCode);
				errType = "TEMPORARY";
			}
			// Unlike the CSV handlers, the success XML is built inside the try block. Any error
			// set earlier is thrown from finally instead.
			if(mainCode==0)
			{
				outputXML.append(gen.createOutputFile("WFPopulateAuditTrailList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFPopulateAuditTrailList"));
			}
		}// end of try
		catch( SQLException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 15;
			subCode = 801;
			errType = "FATAL";
			WFSUtil.printErr("error code in populate audittraillist >> "+e.getErrorCode());
			if(e.getErrorCode()==0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			// duplicate key violation
			else if((dbType==1 && e.getErrorCode()==2627) || (dbType==2 && e.getErrorCode()==1))
			{
				// For a duplicate key, main code 980 replaces 15, while sub code 801 and error
				// type FATAL stay as set above.
				mainCode=980;
				descr=e.getMessage();
			}
			else
			descr = e.getMessage();
			 // The subject is looked up after the branch so that it reflects the 980 remapping.
			 subject=WFSErrorMsg.getMessage(mainCode);
		}
		catch( NumberFormatException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( NullPointerException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( WFSException e)
		{
			// Every WFSException here, including one from the session check, is reported as main
			// code 18 with sub code 0; its own codes are dropped.
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage( subCode);
		}
		catch( JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch( Exception e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( Error e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch( Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException( mainCode, subCode, errType, subject, descr);
		}// end of finally
		// Reached only when finally did not throw, so the reply built inside the try is returned.
		return outputXML.toString();
	}//end of populate audittrail list

/**
 * Serves the archive-audit queue in WFAuditTrailDocTable: one call hands out a work item, the
 * other settles it. Both return XML on success and report every failure by throwing WFSException
 * from the finally block.
 */
    /**
     * To get next workitem for archive audit
     * 
     * @param con
     * @return String
     * @exception throws JTSException
     * @exception throws WFSException
     */

    public String WFGetNextWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        int mainCode = 0;
        int sessionID;
        int subCode = 0;
        String engine, csname;
        StringBuffer outputXML = new StringBuffer(500);
        StringBuffer tempXml = new StringBuffer(500);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int cssession = 0;

        try
        {
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            csname = parser.getValueOf("CSName");

            StringBuffer queryBuff = new StringBuffer(100);
            int dbType = ServerProperty.getReference().getDBType(engine);
            WFParticipant pt = WFSUtil.WFCheckSession(con, sessionID);
            // Only a valid session whose participant type is 'P' may proceed, and anything else
            // gives mainCode 11.
            if (pt != null && pt.gettype() == 'P')
            {
                pt.getid();
                // The participant's name is what identifies the holder of a claimed row in
                // LockedBy.
                String username = pt.getname();

                // CSName is optional. CSSession stays 0 when it is blank or has no 'C' row in
                // PSRegisterationTable.
                if (csname != null && !csname.trim().equals(""))
                {
                    // Check for Requested CS instance
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csname.trim(), pstmt, dbType);
                    // The CS lookup binds PSName as a parameter, and only the first matching
                    // SessionID is kept.
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null)
                        rs.close();
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
                }
                queryBuff.append("Select ");
                // dbType 1 limits with TOP 1 and dbType 2 with ROWNUM < 2. For any other type no
                // limit is added and only the first row read is used.
                if (dbType == 1)
                    queryBuff.append("Top 1 ");

                queryBuff.append(" * From WFAuditTrailDocTable where Status = ? and LockedBy =? ");

                if (dbType == 2)
                    queryBuff.append(" and ROWNUM < 2 ");

                // The first select looks for a row this user already holds. username is the
                // session participant's name, the same value written to LockedBy when a row is
                // claimed.
                pstmt = con.prepareStatement(queryBuff.toString());
                WFSUtil.DB_SetString(1, "L", pstmt, dbType);
                WFSUtil.DB_SetString(2, username, pstmt, dbType);

                pstmt.execute();
                rs = pstmt.getResultSet();

                // A row already locked ("L") by this user is handed out again unchanged, so a
                // caller that did not settle its last item gets the same one back before any new
                // row is claimed.
                if (rs != null && rs.next())
                {
                    
                    // Columns are read by position from SELECT *, so this mapping depends on the
                    // table's column order. The claim branch below uses the same twelve positions.
                    tempXml.append(gen.writeValueOf("ProcessDefId", rs.getString(1)));
                    tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("WorkitemId", rs.getString(3)));
                    tempXml.append(gen.writeValueOf("ActivityId", rs.getString(4)));
                    tempXml.append(gen.writeValueOf("DocId", rs.getString(5)));
                    tempXml.append(gen.writeValueOf("ParentFolderIndex", rs.getString(6)));
                    tempXml.append(gen.writeValueOf("VolId", rs.getString(7)));
                    tempXml.append(gen.writeValueOf("AppServerIP", rs.getString(8)));
                    tempXml.append(gen.writeValueOf("AppServerPort", rs.getString(9)));
                    tempXml.append(gen.writeValueOf("AppServerType", rs.getString(10)));
                    tempXml.append(gen.writeValueOf("CabinetName", rs.getString(11)));
                    tempXml.append(gen.writeValueOf("DeleteAudit", rs.getString(12)));
                   
                    pstmt.close();
                    rs.close();
                }

                else
                {
                    // No held row was found. Auto-commit is switched off here without recording
                    // it, so finally rolls back anything not committed and always leaves
                    // auto-commit on.
                    if (con.getAutoCommit())
                        con.setAutoCommit(false);
                    queryBuff.setLength(0);
                    queryBuff.append("Select ");
                    if (dbType == 1)
                        queryBuff.append("Top 1 ");

                    // The claim read locks the chosen row until commit, with UPDLOCK for dbType 1
                    // and FOR UPDATE for dbType 2. Two callers therefore cannot both pick the same
                    // "R" row before the update below marks it. Auto-commit was turned off just
                    // above so the lock lasts until then.
                    String prefix = (dbType == 1) ? " (UPDLOCK) " : " ";

                    queryBuff.append("  * From WFAuditTrailDocTable " + prefix + " where Status = ? and LockedBy IS NULL ");
                    if (dbType == 2)
                        queryBuff.append(" and ROWNUM < 2 FOR UPDATE");

                    // The first query's statement and result set are closed before pstmt is reused
                    // for the claim query.
                    pstmt.close();
                    rs.close();

                    pstmt = con.prepareStatement(queryBuff.toString());
                    WFSUtil.DB_SetString(1, "R", pstmt, dbType);
                    pstmt.execute();

                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                    {
                       
                        tempXml.append(gen.writeValueOf("ProcessDefId", rs.getString(1)));
                        String processInstanceId = rs.getString(2);
                        tempXml.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                        int workitemId = rs.getInt(3);
                        tempXml.append(gen.writeValueOf("WorkitemId", workitemId + ""));
                        tempXml.append(gen.writeValueOf("ActivityId", rs.getString(4)));
                        // The same column is read again as an int because the update key binds
                        // ActivityId as an integer.
                        int activityid = rs.getInt(4);
                        tempXml.append(gen.writeValueOf("DocId", rs.getString(5)));
                        tempXml.append(gen.writeValueOf("ParentFolderIndex", rs.getString(6)));
                        tempXml.append(gen.writeValueOf("VolId", rs.getString(7)));
                        tempXml.append(gen.writeValueOf("AppServerIP", rs.getString(8)));
                        tempXml.append(gen.writeValueOf("AppServerPort", rs.getString(9)));
                        tempXml.append(gen.writeValueOf("AppServerType", rs.getString(10)));
                        tempXml.append(gen.writeValueOf("CabinetName", rs.getString(11)));
                        tempXml.append(gen.writeValueOf("DeleteAudit", rs.getString(12)));
                        pstmt.close();
                        // The claimed row is keyed by ProcessInstanceId, WorkitemId and
                        // activityid. Setting Status L and LockedBy to the user makes the resume
                        // query above find this row on the next call.
                        pstmt = con.prepareStatement("Update WFAuditTrailDocTable set Status = ? , LockedBy = ? where ProcessInstanceId = ? and WorkitemId = ? and activityid = ? ");
                        WFSUtil.DB_SetString(1, "L", pstmt, dbType);
                        WFSUtil.DB_SetString(2, username, pstmt, dbType);
                        WFSUtil.DB_SetString(3, processInstanceId, pstmt, dbType);
                        pstmt.setInt(4, workitemId);
                        pstmt.setInt(5, activityid);
                        int updateCount = pstmt.executeUpdate();
                        // Exactly one row must change. Zero or several means the key did not match
                        // a single item, so the claim is rolled back and reported as mainCode 400.
                        if (updateCount == 1)
                        {
                            if (!con.getAutoCommit())
                            {
                                con.commit();
                                con.setAutoCommit(true);
                            }
                        }
                        else
                        {
                            if (!con.getAutoCommit())
                            {
                                con.rollback();
                                con.setAutoCommit(true);
                                mainCode = 400;
                            }
                        }

                        // The claim's result set and update statement are closed here; finally
                        // closes them instead if an exception came first.
                        if (rs != null)
                        {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null)
                        {
                            pstmt.close();
                            pstmt = null;
                        }

                    }
                    else
                        mainCode = 18;// no items
                }
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML.append(gen.createOutputFile("WFGetNextWorkitemforArchiveAudit"));
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(tempXml.toString());
                outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchiveAudit"));
            }
            // Code 18 (nothing to hand out) is not an error to the caller. The error block is
            // written, cut back at its closing tag so CSSession can be added inside, then closed
            // again. mainCode is reset to 0 so finally does not throw.
            if (mainCode == 18)
            {
                outputXML.append(gen.writeError("WFGetNextWorkitemforArchiveAudit", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                // indexOf returns -1 if writeError did not emit this exact closing tag, and delete
                // then throws. The general catch turns that into mainCode 400.
                outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforArchiveAudit_Output>"), outputXML.length());

                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchiveAudit"));
                mainCode = 0;
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // A description is set only for driver errors with no vendor code whose SQL state is
            // 08S01. Other errors with no vendor code leave descr null.
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
                descr = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {

            // Any WFSException raised in the try, including one from the session check, is
            // reported as code 18 with subCode 0, and its own codes are not kept.
            mainCode = 18;// no items
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }

        finally
        {
            try
            {
                // Rolls back whatever was not committed, for example a claim interrupted by an
                // exception. If the connection came in with auto-commit off and the already-locked
                // branch ran, the caller's open work is rolled back too and auto-commit is turned
                // on.
                if (!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {
                // Throwing here replaces the return below, so a nonzero mainCode always reaches
                // the caller as WFSException.
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }

        return outputXML.toString();
    }

    /**
     * To complete workitem
     * 
     * @param con
     * @return String
     * @exception throws JTSException
     * @exception throws WFSException
     */

    public String WFCompleteWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {

        int mainCode = 0;
        int sessionID;
        int subCode = 0;
        String engine, csname;
        StringBuffer outputXML = new StringBuffer(500);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int cssession = 0;

        try
        {
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            csname = parser.getValueOf("CSName");
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);
            // The tag is read as "SucessFlag". When it is absent, the empty default falls to the
            // last branch and the item is marked "F".
            String successFlag = parser.getValueOf("SucessFlag", "", false);
            int workitemId = parser.getIntOf("WorkitemId", 0, false);
            // The activity tag is read as activityId, with a lowercase a.
            int activityId = parser.getIntOf("activityId", 0, false);
            

            int dbType = ServerProperty.getReference().getDBType(engine);
            WFParticipant pt = WFSUtil.WFCheckSession(con, sessionID);
            if (pt != null && pt.gettype() == 'P')
            {
                pt.getid();
                pt.getname();

                // Auto-commit is turned off before the CS lookup and the delete or update, so the
                // settle step commits or rolls back as one unit. finally rolls back anything not
                // committed here.
                if (con.getAutoCommit())
                    con.setAutoCommit(false);

                if (csname != null && !csname.trim().equals(""))
                {
                    // Check for Requested CS instance
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csname.trim(), pstmt, dbType);
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null)
                        rs.close();
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
                }

                // "T" removes only the row for this activity and requires at least one row. If
                // none is found, the change is rolled back and mainCode is 400.
                if (successFlag.equalsIgnoreCase("T"))
                {
                    pstmt = con.prepareStatement("Delete From WFAuditTrailDocTable where ProcessInstanceId = ? and WorkitemId = ? and activityId = ?");
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workitemId);
                    pstmt.setInt(3, activityId);
                    int updateCount = pstmt.executeUpdate();
                    // updateCount is the number of deleted rows, and any positive number commits.
                    if (updateCount > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    else
                    {
                        if (!con.getAutoCommit())
                        {
                            con.rollback();
                            con.setAutoCommit(true);
                            mainCode = 400;
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
                else if (successFlag.equalsIgnoreCase("E"))
                {
                    // "E" removes every row of the work item regardless of activity. Finding none
                    // is not an error, and the uncommitted state is rolled back in finally.
                    pstmt = con.prepareStatement(" Delete from WFAuditTrailDocTable where ProcessInstanceId = ? and  WorkitemId = ? ");
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workitemId);
                    int rowCount = pstmt.executeUpdate();
                    // Rows found are committed here; with no rows, nothing is committed, and
                    // finally only restores auto-commit.
                    if (rowCount > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
                else
                {
                    // Any other flag marks all rows of the work item "F" and clears LockedBy. They
                    // then match neither the "R" claim query nor the "L" resume query. Zero rows
                    // is not an error.
                    pstmt = con.prepareStatement("Update WFAuditTrailDocTable  Set Status = ?  , LockedBy = NULL  where ProcessInstanceId = ? and WorkitemId = ? ");
                    WFSUtil.DB_SetString(1, "F", pstmt, dbType);
                    WFSUtil.DB_SetString(2, processInstanceId, pstmt, dbType);
                    pstmt.setInt(3, workitemId);
                    int rowCount = pstmt.executeUpdate();
                    if (rowCount > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML.append(gen.createOutputFile("WFCompleteWorkitemforArchiveAudit"));
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFCompleteWorkitemforArchiveAudit"));
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
                descr = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {
            mainCode = 18;// no items
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                if (!con.getAutoCommit())
                {

                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
            catch (Exception e_Rollback)
            {

            }
            try
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();

    }

    // Audit methods end

	private String WFDeleteWorkitemHistoryNew(Connection con,XMLParser parser, XMLGenerator gen) throws JTSException {
		// Deletes the route-log rows of one process instance from wfcurrentroutelogtable. When any
		// were deleted, it writes a log entry through WFSUtil.generateLog with the activity's name
		// and the session user. Any valid session may do this, because no participant type is
		// checked.
		StringBuffer outputXML = new StringBuffer(500);
		ResultSet rs = null, rs1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			// processinstanceid, workitemId, activityId and processdefId are read as strings. The
			// three numeric ones are parsed only when rows were deleted, so a bad number fails
			// only then, with main code 400 and sub code 802.
			String procInstID = parser.getValueOf("processinstanceid");
			String workitemId = parser.getValueOf("workitemId");
			String activityId = parser.getValueOf("activityId");
			String processdefId = parser.getValueOf("processdefId");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFSUtil.printOut(procInstID);
			WFSUtil.printOut(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}
				pstmt = con
						.prepareStatement("delete from wfcurrentroutelogtable where processinstanceid = ? ");
				WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
				int updateCount = pstmt.executeUpdate();

				// With no matching rows, the activity lookup and the log entry are skipped and the
				// empty change is committed. The reply is still MainCode 0.
				if (updateCount > 0) {
					String actName = "";
					// The activity name is looked up in ActivityTable with the dbType's table lock
					// hint. An unknown activity leaves the name empty.
					pstmt1 = con
							.prepareStatement(" Select ActivityName from ActivityTable "
									+ WFSUtil.getTableLockHintStr(dbType)
									+ " where ProcessDefID = ? and ActivityID = ? ");
					pstmt1.setInt(1, Integer.parseInt(processdefId));
					pstmt1.setInt(2, Integer.parseInt(activityId));
					pstmt1.execute();
					rs1 = pstmt1.getResultSet();
					if (rs1.next())
						actName = rs1.getString(1);

					// generateLog is given the same connection and runs before the commit below,
					// so an exception there leaves commit set, and finally rolls back the
					// deletion.
					WFSUtil.generateLog(engine, con,
							127, procInstID,
							Integer.parseInt(workitemId),
							Integer.parseInt(processdefId),
							Integer.parseInt(activityId), actName, 0,
							participant.getid(), participant.getname(), 0,
							"workitem History deleted by audittrail utility",
							null, null, null, null);

				}

				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				// Both history handlers use WFDeleteWorkitemHistory as the reply element name.
				outputXML.append(gen.createOutputFile("WFDeleteWorkitemHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFDeleteWorkitemHistory"));

			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				String state = e.getSQLState();
				if (state.equalsIgnoreCase("08S01")) {
					JTSSQLError error = new JTSSQLError(e.getSQLState());
					descr = error.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);

		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (SQLException e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt1 != null) {
					pstmt1.close();
					pstmt1 = null;
				}
			} catch (Exception e) {
			}
			try {
				if (rs1 != null) {
					rs1.close();
					rs1 = null;
				}
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		return outputXML.toString();
	}
	
	/**
	 * Follows the same steps as WFDeleteWorkitemHistoryNew but on currentroutelogtable. It differs
	 * only in how it ends the transaction, as described below.
	 */
	private String WFDeleteWorkitemHistory(Connection con,XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer outputXML = new StringBuffer(500);
		ResultSet rs = null, rs1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			String procInstID = parser.getValueOf("processinstanceid");
			String workitemId = parser.getValueOf("workitemId");
			String activityId = parser.getValueOf("activityId");
			String processdefId = parser.getValueOf("processdefId");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFSUtil.printOut(procInstID);
			WFSUtil.printOut(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				pstmt = con
						.prepareStatement("delete from currentroutelogtable where processinstanceid = ? ");

				WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
				int updateCount = pstmt.executeUpdate();

				if (updateCount > 0) {
					String actName = "";
					pstmt1 = con
							.prepareStatement(" Select ActivityName from ActivityTable "
									+ WFSUtil.getTableLockHintStr(dbType)
									+ " where ProcessDefID = ? and ActivityID = ? ");
					pstmt1.setInt(1, Integer.parseInt(processdefId));
					pstmt1.setInt(2, Integer.parseInt(activityId));
					pstmt1.execute();
					rs1 = pstmt1.getResultSet();
					if (rs1.next())
						actName = rs1.getString(1);

					WFSUtil.generateLog(engine, con,
									127, procInstID,
									Integer.parseInt(workitemId),
									Integer.parseInt(processdefId),
									Integer.parseInt(activityId), actName, 0,
									participant.getid(), participant.getname(), 0,
									"workitem History deleted by audittrail utility",
									null, null, null, null);


				}

				// When the connection arrived with auto-commit off, commit is false and the else
				// branch rolls back the deletion and the log entry and sets main code 400. Only a
				// connection that arrived with auto-commit on has its work committed.
				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				} else if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					mainCode = 400;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFDeleteWorkitemHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFDeleteWorkitemHistory"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				String state = e.getSQLState();
				if (state.equalsIgnoreCase("08S01")) {
					JTSSQLError error = new JTSSQLError(e.getSQLState());
					descr = error.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);

		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (SQLException e) {
			}
			
			try {
				if (pstmt1 != null) {
					pstmt1.close();
					pstmt1 = null;
				}
			} catch (Exception e) {
			}
			
			try {
				if (rs1 != null) {
					rs1.close();
					rs1 = null;
				}
			} catch (Exception e) {
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		return outputXML.toString();
	}
	
	
	
	///////////////////////////////////WFMoveFailedDataToTable///////////////////////////////////////////
	static private String WFMoveFailedDataToTable(Connection con,XMLParser parser, XMLGenerator gen)
	{
		// Records one failed service call in WFFailedServicesTable. Unlike the handlers above it
		// throws nothing: errors come back as the document from WFSUtil.generalError.
		PreparedStatement pstmt = null;
		StringBuffer queryStr = new StringBuffer(400);
		// ErrorCode is overwritten by the parsed mainCode tag before use. A missing tag makes
		// Integer.parseInt fail, giving main code 400 with sub code 804.
		int ErrorCode = 9;
		int cssession = 0;
		int subCode = 0;
		String errType = null;
		String descr = null;
		String ErrorMessage = null;
		int processDefId = 0;
		int res = 0;
		int dbType = 1;
		String ServiceName = null, ServiceType=null, ServiceId = null, ObjectName = null;
		int Data_1=0 , Data_2=0;
		Date ActionDateTime = new Date(System.currentTimeMillis());
		String engineName = null;
		XMLGenerator generator = new XMLGenerator();
		StringBuffer outputXML = new StringBuffer(100);
		int mainCode = 0;
		String subject = null;

		try
		{
			int sessionID = parser.getIntOf("SessionID", 0, false);
			String csName = parser.getValueOf("CSName");
			engineName = parser.getValueOf("EngineName", "", false);
			// processDefId, Data_1 and Data_2 are parsed with Integer.parseInt from an empty
			// default, so each must be present and numeric.
			processDefId = Integer.parseInt(parser.getValueOf("processDefId", "", false));
			dbType = ServerProperty.getReference().getDBType(engineName);
			
			ObjectName = parser.getValueOf("ObjectName" , "" , false);
			Data_1 = Integer.parseInt(parser.getValueOf("Data_1" , "" , false));
			Data_2 = Integer.parseInt(parser.getValueOf("Data_2" , "" , false));
			ServiceName = parser.getValueOf("ServiceName" , "" , false);
			ServiceType = parser.getValueOf("ServiceType" , "" , false);
			ServiceId = parser.getValueOf("ServiceId" , "" , false);
			ErrorCode  = Integer.parseInt(parser.getValueOf("mainCode", "", false));
			ErrorMessage = parser.getValueOf("subject","",false);
			
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			// subject starts as the request's message, but it is read only on error paths, and
			// each of those sets it again.
			subject = ErrorMessage;
			
			if(participant != null)
			{
				if(csName != null && !csName.trim().equals(""))
				{
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					ResultSet rs = pstmt.getResultSet();
					if(rs != null && rs.next())
					{
						cssession = rs.getInt(1);
					}
					if(rs !=null)
					{
						rs.close();
						rs = null;
					}
					if(pstmt !=null)
					{
						pstmt.close();
						pstmt = null;
					} 
				}
				
				// The fifth value is the database's current date expression, so only nine markers
				// are bound. Their order must match the table's columns.
				queryStr.append("insert into WFFailedServicesTable values(?,?,?,?,");
				queryStr.append(WFSUtil.getDate(dbType));
				queryStr.append(",?,?,?,?,?)");
				
				pstmt = con.prepareStatement(queryStr.toString());	
				pstmt.setInt(1, processDefId);
				WFSUtil.DB_SetString(2, ServiceName, pstmt, dbType);
				WFSUtil.DB_SetString(3, ServiceType, pstmt, dbType);
				WFSUtil.DB_SetString(4, ServiceId, pstmt, dbType);
				WFSUtil.DB_SetString(5, ObjectName, pstmt, dbType);
				pstmt.setInt(6, ErrorCode);
				WFSUtil.DB_SetString(7, ErrorMessage, pstmt, dbType);
				pstmt.setInt(8, Data_1);
				pstmt.setInt(9, Data_2);
				
				// The insert count is only logged; zero rows changes nothing in the reply.
				res = pstmt.executeUpdate();
				pstmt.close();
				if(res > 0)
				{
					WFSUtil.printOut("WFMoveFailedDataToTable : Entry for the failed record No :  " + Data_1 + "   is inserted into database. \n");
				}
				
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) 
			{	
				outputXML.append(generator.createOutputFile("WFMoveFailedDataToTable"));
				// In this reply CSSession comes before the Exception block.
				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
				outputXML.append(
						"<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(generator.closeOutputFile("WFMoveFailedDataToTable"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engineName, "",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName, "",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			if (pstmt != null) {
				try {
					pstmt.close();
				}	catch(Exception e) {}
				pstmt = null;
			}
		}
		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFMoveFailedDataToTable", engineName, generator, mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	  * Returns the given table or column name after checking that it holds only
	  * characters the database accepts in an unquoted name.
	  */
	private static String checkIdentifier(Connection con, String name) throws SQLException
	{
		// getExtraNameCharacters lists characters the driver allows in unquoted names beyond
		// letters, digits and underscore. Example: with no extra characters, "dbo.WFExport_1"
		// passes, while "T;X" or a name containing a space throws.
		String extra = con.getMetaData().getExtraNameCharacters();
		if (extra == null) {
			extra = "";
		}
		// A null or empty name is rejected before the loop. The SQLException thrown here is
		// handled by each caller's SQL catch.
		if (name == null || name.length() == 0) {
			throw new SQLException("Invalid identifier: " + name, "42000");
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetterOrDigit accepts any Unicode letter or digit, and the dot allows
			// schema-qualified names.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && extra.indexOf(c) < 0) {
				throw new SQLException("Invalid identifier: " + name, "42000");
			}
		}
		return name;
	}

	/**
	  * Returns the given comma separated list after checking each name in it.
	  */
	private static String checkColumnList(Connection con, String list) throws SQLException
	{
		// Empty parts are skipped, so a leading comma is allowed: ",Col1, Col2" passes and is
		// returned unchanged, spaces included. Names are trimmed only for the check.
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				checkIdentifier(con, parts[i].trim());
			}
		}
		return list;
	}

	/**
	  * Returns the given filter after checking that it is a condition on the table's columns.
	  */
	private static String checkFilter(String filter) throws SQLException
	{
		// The decision rests on WFSUtil.isValidFilter. A rejected filter throws SQLException with
		// state 42000, the same as an invalid identifier.
		if (!WFSUtil.isValidFilter(filter)) {
			throw new SQLException("Invalid filter: " + filter, "42000");
		}
		return filter;
	}

	/**
	  * Update Import File Table Status.
	  */
	private static String WFSetStatusForFile(Connection con, XMLParser input, XMLGenerator gen)
	{
		// Mode U updates an existing file's status in the custom upload table and in
		// WFImportFileData. Mode N inserts a new WFImportFileData row and returns its FileIndex,
		// after an optional duplicate check against a table per process and activity. Errors come
		// back as the general error document.
		int mainCode=0, subCode=0;

		Statement pstmt = null;
		
		ResultSet rs = null;		

		String engineName = null, subject=null, descr=null, errType="TEMPORARY";
		StringBuffer queryStr = new StringBuffer();
		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);
		XMLGenerator xmlMain = new XMLGenerator();
		boolean commit = false;

		try 
		{
			engineName = input.getValueOf("EngineName", "", false);
			// The session tag is read as sessionID, with this casing.
			int sessionID = input.getIntOf("sessionID", 0, false);
			int dbType = ServerProperty.getReference().getDBType(engineName);

			String sTableName = input.getValueOf("TableName", "", true);
			String sFileIndex = input.getValueOf("FileIndex", "", true);
			String sFileName = input.getValueOf("FileName", "", true);
			String sFileType = input.getValueOf("FileType", "", true);				
			String sFileStatus = input.getValueOf("Status", "", true);
			String sSetEndTime = input.getValueOf("SetEndTime", "", true);	
			String noOfRecords = input.getValueOf("NoOfRecords", "", true);				
			String sRejectFile = input.getValueOf("RejectFile", "N", true);
			String sMessage = input.getValueOf("Message", "", true);
			// Mode defaults to N. A value other than U or N runs no SQL and returns MainCode 0.
			String sMode = input.getValueOf("Mode", "N", false);
			boolean dupCheckRequired = input.getValueOf("DuplicationCheckRequired", "N", true).equalsIgnoreCase("Y");
			int processDefId = input.getIntOf("ProcessDefId", 0, true);				
			int activityId = input.getIntOf("ActivityId", 0, true);

			WFParticipant objUser = WFSUtil.WFCheckSession(con,sessionID);

			if(objUser != null)
			{
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				pstmt = con.createStatement();

				int rows = 0;

				if(sMode.equalsIgnoreCase("U"))
				{
					// FileIndex is parsed only to reject a non-numeric value, which ends in main
					// code 400 with sub code 804. The text itself is what goes into the SQL.
					Long.parseLong(sFileIndex.trim());
					if((sRejectFile != null && sRejectFile.equalsIgnoreCase("Y")) || sFileStatus.equals("C") || sFileStatus.equals("S") ) {
						queryStr.append("Update ");
						queryStr.append(checkIdentifier(con, sTableName));
						queryStr.append(" SET FileStatus = ");
						if(sFileStatus.equals("X")) {
							queryStr.append(" N'X' ");
						}
						else if(sFileStatus.equals("C") || sFileStatus.equals("S")) {
							queryStr.append(" N'C' ");
						}
						else if(sFileStatus.equals("F")) {
							queryStr.append("N'F'");
						}
						queryStr.append(" WHERE FileIndex = ");
						queryStr.append(sFileIndex);
						queryStr.append(" AND FileName = ");
						queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
						queryStr.append(" AND FileStatus in (N'I', N'C') ");

						// The row count of this first update is not checked; rows is reused for
						// the WFImportFileData update.
						rows = pstmt.executeUpdate(queryStr.toString());

        				queryStr = new StringBuffer(100);
					}

					queryStr.append("Update WFImportFileData SET FileStatus = ");
					if(sFileStatus.equals("X") || sFileStatus.equals("F")) {
						queryStr.append(" N'F' ");
					}
					else if(sFileStatus.equals("C") || sFileStatus.equals("S")) {
						queryStr.append(" N'S' ");
					}
					if(sSetEndTime != null && sSetEndTime.equalsIgnoreCase("Y"))
					{
						queryStr.append(", EndTime = ");

						// dbType 2 uses systimestamp for the end time; every other dbType uses
						// WFSUtil.getDate.
						if( dbType==2 ){
							queryStr.append(" systimestamp ");
						}
						else{
							queryStr.append(WFSUtil.getDate(dbType));
						}

					}

					// NoOfRecords must parse as an integer. A negative value leaves TotalRecords
					// untouched, while an empty or non-numeric value fails through the general
					// catch with main code 400 and sub code 804.
					if(Integer.parseInt(noOfRecords) >= 0)
					{
						queryStr.append(", TotalRecords = ");
						queryStr.append(noOfRecords);
					}

					if(sMessage != null && !sMessage.equalsIgnoreCase(""))
					{
						queryStr.append(", Message = ");
						queryStr.append(WFSUtil.TO_STRING(sMessage,true, dbType));
					}

					queryStr.append(" WHERE FileIndex = ");
					queryStr.append(sFileIndex);
					queryStr.append(" AND FileName = ");
					queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
					queryStr.append(" AND FileStatus in (N'I', N'S')");

					rows = pstmt.executeUpdate(queryStr.toString());

					// No matching WFImportFileData row gives main code 400, but the commit further
					// down runs whatever mainCode is.
					if(rows <= 0)
					{
						mainCode = 400;
						subCode = 804;
						subject = WFSErrorMsg.getMessage(mainCode);
						errType = "TEMPORARY";
					}
				}
				else if(sMode.equalsIgnoreCase("N"))
				{
					String newFileIndex = null;
					boolean isDuplicate = false;

					// The duplicate check looks up the file name in
					// WFImportFileData_<ProcessDefId>_<ActivityId>. A match forces status F and
					// puts the existing FileIndex in front of the message. Example: a match with
					// FileIndex 42 and Message "x" gives "Duplicate FileName 42 x".
					if (dupCheckRequired) {
						queryStr.append("SELECT FileIndex FROM WFImportFileData_");
						queryStr.append(processDefId);
						queryStr.append("_");
						queryStr.append(activityId);
						queryStr.append(" WHERE ");
						queryStr.append(WFSUtil.TO_STRING("fileName",false, dbType));
						queryStr.append(" = ");
						queryStr.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(sFileName, true, dbType),false, dbType));

						rs = pstmt.executeQuery(queryStr.toString());
						if ( rs != null) {
							if (rs.next()) {
								isDuplicate = true;
								sFileStatus = "F";
								sMessage = "Duplicate FileName " + rs.getInt("FileIndex") + " " + sMessage;
							}   	
						}  
						rs.close();
						rs = null;
					}
					
					queryStr = new StringBuffer(200);

					queryStr.append("INSERT INTO WFImportFileData (");

					// these databases take the file index from a sequence
					if(dbType == 2 || dbType == 3) {
						queryStr.append("FileIndex,");
						newFileIndex = WFSUtil.nextVal(con, "SEQ_WFImportFileId", dbType);
					}

					queryStr.append(" FileName, FileType, FileStatus,");
					queryStr.append(" StartTime, ProcessedBy, Message ) VALUES ( ");
					if(dbType == 2 || dbType == 3) {
						queryStr.append(newFileIndex);
						queryStr.append(", ");
					}
					queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
					queryStr.append(", ");
					queryStr.append(WFSUtil.TO_STRING(sFileType,true, dbType));
					queryStr.append(", ");
					if(sFileStatus.equalsIgnoreCase("C") || sFileStatus.equalsIgnoreCase("S")) {
						queryStr.append(" N'S' ");
					} else if(sFileStatus.equalsIgnoreCase("I")) {
						queryStr.append(" N'I' ");
					} else {
						queryStr.append(" N'F' ");
					}
					queryStr.append(", ");

					if ( dbType==2 ) {
						queryStr.append(" systimestamp ");
					}
					else {
						queryStr.append(WFSUtil.getDate(dbType));
					}

					queryStr.append(", ");
					// ProcessedBy is the session user's name. WFCheckLastUploadFileStatus later
					// looks up files by this value.
					queryStr.append(WFSUtil.TO_STRING(objUser.getname(),true, dbType));
					queryStr.append(", ");
					queryStr.append(WFSUtil.TO_STRING(sMessage,true, dbType));
					queryStr.append(")");

					rows = pstmt.executeUpdate(queryStr.toString());
					if(rows <= 0)
					{
						mainCode = 400;
						subCode = 0;
					}

					// here the file index is an identity generated by the insert
					if(dbType == 1) {
						// @@IDENTITY is read on the same Statement right after the insert, so it
						// refers to the FileIndex generated for that row.
						rs = pstmt.executeQuery("SELECT @@IDENTITY");
						if(rs.next())
							newFileIndex = rs.getString(1);
					}

					// A new file that is not a duplicate is also recorded in the per-activity
					// table, so a later upload of the same name is detected.
					if (dupCheckRequired) {
						if ( !isDuplicate ) {

							queryStr = new StringBuffer(200);

							queryStr.append("INSERT INTO WFImportFileData_");    
							queryStr.append(processDefId);    
							queryStr.append("_");    
							queryStr.append(activityId);    
							queryStr.append(" (FileIndex, FileName, UploadTime) Values (");    
							queryStr.append(newFileIndex);
							queryStr.append(", ");    				    				
							queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));    
							queryStr.append(", ");    				    				

							queryStr.append(WFSUtil.getDate(dbType));

							queryStr.append(")");
							rows = pstmt.executeUpdate(queryStr.toString());

							if (rows <= 0) {
								mainCode = 400;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
							}
						}
						else {
							// A duplicate gives main code 15 with sub code 0. The F row inserted
							// above is still committed below, and its index is not returned,
							// because the error document replaces the reply.
							mainCode = 15;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
						}
					}

					tempXml.append("<FileIndex>"); 
					tempXml.append(newFileIndex);
					tempXml.append("</FileIndex>");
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
			else{
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}

			// Commits whenever this method turned auto-commit off, whatever mainCode is. The
			// rollback in finally acts only if an exception skipped this line.
			if (commit && !con.getAutoCommit()) {
				con.commit();
				con.setAutoCommit(true);
				commit = false;
			}

			if(mainCode == 0)
			{
				// The FileIndex element, when present, comes before the Exception block.
				outputXML.append(xmlMain.createOutputFile("WFSetStatusForFile"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlMain.closeOutputFile("WFSetStatusForFile"));
			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";					
			descr = e.toString();
		}
		finally
		{
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}

			if (rs != null) {
				try {
					rs.close();
				}
				catch(Exception e) {}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}	catch(Exception e) {}
				pstmt = null;
			}
		}

		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFSetStatusForFile", engineName, xmlMain, mainCode, subCode, errType,subject, descr);
		}
		else {
			return outputXML.toString();
		}
	}

	/**
	  * Inserts one imported record into the given table, records a failed record
	  * and updates the file status on the last record or a rejected file.
	  */
	private static String WFMoveDataToTable(Connection con, XMLParser input, XMLGenerator xmlGen)
	{
		// failedCase, commit and lastRecord decide what finally does. When commit is false, the
		// caller owns the transaction, and this method neither commits nor rolls back.
		int mainCode=0, subCode=0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String engineName = null;
		int processDefId = 0;
		String sFileName=null, subject=null, descr=null, errType="TEMPORARY";

		StringBuffer queryStr = new StringBuffer(500);
		StringBuffer queryStr1 = new StringBuffer(100);
		StringBuffer queryStr2 = new StringBuffer(100);
		StringBuffer outputXML = new StringBuffer(100);
		XMLGenerator xmlMain = new XMLGenerator();

		String tableName = null;
		int sessionID = 0;
		int result = 0;
		// failedCase is a Boolean object that is unboxed in the tests below. It is set by a
		// zero-row insert and by every catch.
		Boolean failedCase = false;
		boolean commit = false;
		boolean lastRecord = false;
		String fileIndex=null, recordNo=null,record=null;
		String fileType = null, rejectFile=null, noOfRecords=null;
		String activityId=null;

		try
		{
			engineName = input.getValueOf("EngineName", "", false);
			sessionID = input.getIntOf("SessionID", 0, false);
			int noOfColumns = 0, startIndex = 0, endIndex = 0;
			String columnName = null, columnValue = null;
			int coltype = 0;
			tableName = input.getValueOf("TableName", "",false);
			processDefId = Integer.parseInt(input.getValueOf("ProcessDefId", "",false));
			sFileName = input.getValueOf("FileName", "",false);
			fileIndex = input.getValueOf("FileIndex", "",false);
			fileType = input.getValueOf("FileType", "",false);				
			recordNo = input.getValueOf("CurrentRecordNo", "",false);
			record = input.getValueOf("Record", "",false);				
			// LastRecord defaults to N, and only Y (in either case) marks the last record of the
			// file.
			lastRecord = input.getValueOf("LastRecord", "N", true).equalsIgnoreCase("Y");				
			rejectFile = input.getValueOf("RejectFile", "",false);
			noOfRecords = input.getValueOf("NoOfRecords", "",false);
			activityId = input.getValueOf("ActivityId","",false);

			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant objUser = WFSUtil.WFCheckSession(con,sessionID);

			if ( objUser != null ) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				// ColumnData elements are walked in order, each search starting at the previous
				// element's end, with Integer.MAX_VALUE as the search limit.
				noOfColumns = input.getNoOfFields("ColumnData");

				queryStr.append("INSERT INTO ");    		
				queryStr.append(checkIdentifier(con, tableName));    		
				queryStr.append(" ( ");    		

				for ( int i=0; i<noOfColumns; i++ ) {

					startIndex = input.getStartIndex("ColumnData", endIndex, Integer.MAX_VALUE);
					endIndex = input.getEndIndex("ColumnData", startIndex, Integer.MAX_VALUE);

					columnName = input.getValueOf("ColumnName", startIndex, endIndex);
					columnValue = input.getValueOf("ColumnValue", startIndex, endIndex);
					coltype = Integer.parseInt(input.getValueOf("ColumnType", startIndex, endIndex));

					if ( i>0 ) {
						queryStr1.append(", ");   
						queryStr2.append(", ");   
					}
					// Column names are checked as identifiers because they go into the SQL text.
					queryStr1.append(checkIdentifier(con, columnName));    			
					// numeric types are written as they are, dates and strings through the helpers
					if ( (coltype == 3) || (coltype == 6) || (coltype == 4) ) {
						if(columnValue == null || columnValue.equalsIgnoreCase(""))
							queryStr2.append("null");   
						else {
							new BigDecimal(columnValue.trim());
							queryStr2.append(columnValue);    			
						}
					}
					else if ( coltype == 8 ) {
						// Type 8 values go through TO_DATE and type 10 values through TO_STRING,
						// which build the literals for the engine's dbType.
						queryStr2.append(WFSUtil.TO_DATE(columnValue,true, dbType));
					}
					else if ( coltype == 10 ) {
						queryStr2.append(WFSUtil.TO_STRING(columnValue,true, dbType));
					}
				}

				queryStr.append(queryStr1);
				queryStr.append(" ) VALUES (");    		
				queryStr.append(queryStr2);
				queryStr.append(")");    		

				WFSUtil.printOut(engineName,"[WFServicesData] [WFMoveDataToTable] Query to insert the record into the table >> "+queryStr);

				// The statement is complete literal text with no markers; prepareStatement is used
				// only to run it.
				pstmt = con.prepareStatement(queryStr.toString());
				result = pstmt.executeUpdate();

				if ( result <= 0 ) {
					WFSUtil.printOut(engineName,"[WFServicesData] [WFMoveDataToTable] Insertion of record into the table failed");
					mainCode = 400;
					subCode = 804;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
					failedCase = true;
				}
			}
			else{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// A successful record that is not the last one is committed now. The last record's
			// insert is left open so that finally can add the status update and commit both
			// together.
			if ( !failedCase ) {
				if ( !lastRecord ) {
					if (commit && !con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
						commit = false;
					}
				}
			}

			if(mainCode == 0)
			{
				outputXML.append(xmlMain.createOutputFile("WFMoveDataToTable"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlMain.closeOutputFile("WFMoveDataToTable"));
			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = e.getMessage();
			failedCase = true;
		}
		catch(WFSException e) {
			// A WFSException maps to main code 15 with FATAL type and the exception's own
			// description.
			mainCode = 15;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = e.getErrorDescription();
			failedCase = true;

			WFSUtil.printErr(engineName, "WFSException occurred : ",e);
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "",e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";					
			descr = e.getMessage();
			failedCase = true;
		}
		finally
		{
			StringBuilder sbInputXML = new StringBuilder();
			XMLParser inputParser = new XMLParser();

			try {
				// When this method has turned auto-commit off, the nested call finds it off and
				// leaves the transaction alone, so its work is committed by the commit at the end
				// of this try block. The reply of the nested call is discarded.
				if (failedCase) {
					sbInputXML.append("<?xml version=\"1.0\"?>");
					sbInputXML.append("<WFMoveFailRecordToTable_Input>");
					sbInputXML.append(xmlGen.writeValue("Option","WFMoveFailRecordToTable"));
					sbInputXML.append(xmlGen.writeValue("EngineName",engineName));
					sbInputXML.append(xmlGen.writeValue("SessionID",String.valueOf(sessionID)));
					sbInputXML.append(xmlGen.writeValue("FileIndex",fileIndex));
					sbInputXML.append(xmlGen.writeValue("RecordNo",recordNo));
					sbInputXML.append(xmlGen.writeValue("Record",record));
					sbInputXML.append(xmlGen.writeValue("Message",descr));
					sbInputXML.append(xmlGen.writeValue("InternalCall","Y"));
					sbInputXML.append("</WFMoveFailRecordToTable_Input>");
					inputParser.setInputXML(sbInputXML.toString());
					WFFindClass.getReference().execute("WFMoveFailRecordToTable", engineName, con, inputParser, xmlGen);
				}

				// Runs for the last record, or for a failed record when RejectFile is Y. A
				// rejected file gets Status F with the failure description; otherwise Status S
				// with message SUCCESS. Mode U and SetEndTime Y make WFSetStatusForFile update the
				// file's status and end time.
				if( lastRecord || (failedCase && rejectFile.equalsIgnoreCase("y")) ) {
					sbInputXML = new StringBuilder();
					sbInputXML.append("<?xml version=\"1.0\"?>");
					sbInputXML.append("<WFSetStatusForFile_Input>");
					sbInputXML.append(xmlGen.writeValue("Option","WFSetStatusForFile"));
					sbInputXML.append(xmlGen.writeValue("EngineName",engineName));
					sbInputXML.append(xmlGen.writeValue("SessionId",String.valueOf(sessionID)));
					sbInputXML.append(xmlGen.writeValue("TableName",tableName));
					sbInputXML.append(xmlGen.writeValue("FileIndex",fileIndex));
					sbInputXML.append(xmlGen.writeValue("FileName",sFileName));
					sbInputXML.append(xmlGen.writeValue("FileType",fileType));
					sbInputXML.append(xmlGen.writeValue("Status",(failedCase && rejectFile.equalsIgnoreCase("Y")) ? "F":"S"));
					sbInputXML.append(xmlGen.writeValue("RejectFile",rejectFile));
					sbInputXML.append(xmlGen.writeValue("NoOfRecords",noOfRecords));
					sbInputXML.append(xmlGen.writeValue("Mode","U"));
					sbInputXML.append(xmlGen.writeValue("Message",(failedCase && rejectFile.equalsIgnoreCase("Y")) ?  descr:"SUCCESS"));
					sbInputXML.append(xmlGen.writeValue("SetEndTime","Y"));
					sbInputXML.append(xmlGen.writeValue("DuplicationCheckRequired","N"));
					sbInputXML.append(xmlGen.writeValue("ProcessDefId",String.valueOf(processDefId)));
					sbInputXML.append(xmlGen.writeValue("ActivityId",activityId));
					sbInputXML.append(xmlGen.writeValue("InternalCall","Y"));
					sbInputXML.append("</WFSetStatusForFile_Input>");
					inputParser.setInputXML(sbInputXML.toString());
					WFFindClass.getReference().execute("WFSetStatusForFile", engineName, con, inputParser, xmlGen);
				}

				// This commit covers the record insert, any fail-record entry and any status
				// update as one unit. An exception in the nested calls skips it, and the rollback
				// below discards them all.
				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}

			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}					

			if (rs != null) {
				try {
					rs.close();
				}
				catch(Exception e) {}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}	catch(Exception e) {}
				pstmt = null;
			}
		}

		// Errors are returned as the general error document, not thrown. The nested calls in
		// finally have already run by this point.
		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFMoveDataToTable", engineName, xmlMain, mainCode, subCode, errType,subject, descr);
		}
		else
		{
			return outputXML.toString();
		}
	}

	// Fetches the next unlocked row from a table, locks it for the session's user and builds its XML output.
	// If no unlocked row exists, a row already locked by the same user is returned instead.
	private static String WFGetNextUnlockedRowFromTable(Connection con, XMLParser parser, XMLGenerator gen) {

		int mainCode = 0;
		int subCode = 0;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer tempXml = new StringBuffer();
		StringBuffer outputXML = new StringBuffer(100);

		StringBuffer queryStr = new StringBuffer(50);
		XMLGenerator generator = new XMLGenerator();

		int cssession = 0;
		try {
			engineName = parser.getValueOf("EngineName", "", false);
			String csName = parser.getValueOf("CSName");
			int sessionID = parser.getIntOf("SessionID", 0, false);
			// TableName and FilterString are checked because both are pasted into the SQL text
			// below.
			String tableName = checkIdentifier(con, parser.getValueOf("TableName", "", false));
			String filterString = checkFilter(parser.getValueOf("FilterString", "", true));

			int dbType = ServerProperty.getReference().getDBType(engineName);

			// Uses WMUser.WFCheckUpdateSession like the export fetch. Any non-null participant may
			// go on, because no type is checked.
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);

			ResultSetMetaData rsmd = null;
			String columnName = null;
			String columnValue = null;
			int columnType = 0;

			String importDataId = null;
			String fileIndex = null;
			String fileName = null;
			String fileType = null;
			String fileRecordNo = null;
			String fileStatus = null;
			String recordStatus = null;
			String isLastRecord = null;
			String rejectFileFlag = null;

			boolean alreadyLocked = false;

			String ErrorCode = null;
			String ErrorDescription = null;
			String RetryCount = null;

			if (participant != null) {
				if (csName != null && !(csName.trim().equals(""))) {
					pstmt = con.prepareStatement(
							"Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null) {
						if (rs.next())
							cssession = rs.getInt(1);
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

				// Auto-commit is switched off without a flag, so the commit or rollback below, and
				// the rollback in finally, act on everything open on the connection.
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				queryStr.append("SELECT * FROM ");

				// For dbType 2 the row comes from an ordered subquery limited to one row, with
				// lockstatus N as the unlocked test and no lock text. Other dbTypes select one
				// ImportDataId in an inner query, lock the outer row, and use LOCKEDBY IS NULL as
				// the test.
				if (dbType == 2) {
					queryStr.append("( SELECT * FROM ");
					queryStr.append(tableName);
					queryStr.append(" where filestatus in (N'C',N'X') and lockstatus = N'N'");

					if ((filterString != null) && (!filterString.equals(""))) {
						queryStr.append(" AND ");
						queryStr.append(filterString);
						queryStr.append(" ");
					}

					// Rows are handed out in ascending importDataId order.
					queryStr.append("ORDER by importdataId ) ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));

				} else {
					queryStr.append(tableName);
					queryStr.append(WFSUtil.getLockPrefixStr(dbType));
					queryStr.append(" WHERE ImportDataId in (SELECT row_id from ( SELECT ");
					queryStr.append(WFSUtil.getFetchPrefixStr(dbType, 1));
					queryStr.append(" ImportDataId as row_id, ");
					queryStr.append(tableName).append(". * FROM ");
					queryStr.append(tableName);
					queryStr.append(" WHERE FileStatus in (N\'C\', N\'X\') AND LOCKEDBY IS NULL ");
					if ((filterString != null) && (!filterString.equals("")))
					{
						queryStr.append(" AND ");
						queryStr.append(filterString);
						queryStr.append(" ");
					}

					queryStr.append(" ORDER BY importDataId )a ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
					queryStr.append(" ) ");
					queryStr.append(WFSUtil.getLockSuffixStr(dbType));

				}

				WFSUtil.printOut(engineName,
						"[WFServicesData] [WFGetNextUnlockedRowFromTable] Case : Unlocked Record queryStr >> "
								+ queryStr);

				pstmt = con.prepareStatement(queryStr.toString());
				rs = pstmt.executeQuery();

				// No unlocked row was found. The next query looks for a row with LOCKSTATUS Y held
				// by this user, so a caller that stopped partway through a record gets the same
				// row again.
				if (rs == null || (!rs.next())) {

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					WFSUtil.printOut(engineName,
							"[WFServicesData] [WFGetNextUnlockedRowFromTable] No Unlocked Record Found");

					queryStr = new StringBuffer(50);
					queryStr.append("SELECT ");
					queryStr.append(WFSUtil.getFetchPrefixStr(dbType, 1));
					queryStr.append(" * FROM ");
					queryStr.append(tableName);
					queryStr.append(WFSUtil.getLockPrefixStr(dbType));
					queryStr.append(" WHERE FileStatus in (N'C', N'X') AND LOCKSTATUS = N'Y' AND ");
					queryStr.append(WFSUtil.TO_STRING("LOCKEDBY", false, dbType));
					queryStr.append(" = ");
					queryStr.append(
							WFSUtil.TO_STRING(WFSUtil.TO_STRING(participant.getname(), true, dbType), false, dbType));

					if ((filterString != null) && (!filterString.equals(""))) {
						queryStr.append(" AND ");
						queryStr.append(filterString);
					}

					queryStr.append(" ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));

					queryStr.append(WFSUtil.getLockSuffixStr(dbType));

					WFSUtil.printOut(engineName,
							"[WFServicesData] [WFGetNextUnlockedRowFromTable] Case : Locked Record queryStr >> "
									+ queryStr);

					pstmt = con.prepareStatement(queryStr.toString());
					rs = pstmt.executeQuery();

					if (rs == null || (!rs.next())) {
						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] No Locked Record Found");
						// Neither query found a row. Main code 18 is turned below into a reply
						// carrying the error block and CSSession.
						mainCode = 18;
						subject = WFSErrorMsg.getMessage(mainCode);
					} else
						alreadyLocked = true;
				}

				if (mainCode == 0) {
					rsmd = rs.getMetaData();
					tempXml.append("<TableData>");
					// Columns are read by name with getString and sorted: the bookkeeping columns
					// listed below go to their own elements, and every other column becomes a
					// ColumnData entry with its JDBC type mapped through
					// WFSUtil.JDBCTYPE_TO_WFSTYPE.
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						columnName = rsmd.getColumnName(i);
						columnValue = rs.getString(columnName);
						columnType = WFSUtil.JDBCTYPE_TO_WFSTYPE(rsmd.getColumnType(i));

						if (columnName.equalsIgnoreCase("ImportDataId"))
							importDataId = columnValue;
						if (columnName.equalsIgnoreCase("FileIndex"))
							fileIndex = columnValue;
						if (columnName.equalsIgnoreCase("FileName"))
							fileName = columnValue;
						if (columnName.equalsIgnoreCase("FileType"))
							fileType = columnValue;
						if (columnName.equalsIgnoreCase("FileRecordNo"))
							fileRecordNo = columnValue;
						if (columnName.equalsIgnoreCase("FileStatus"))
							fileStatus = columnValue;
						if (columnName.equalsIgnoreCase("RecordStatus"))
							recordStatus = columnValue;
						if (columnName.equalsIgnoreCase("IsLastRecord"))
							isLastRecord = columnValue;
						if (columnName.equalsIgnoreCase("RejectFileFlag"))
							rejectFileFlag = columnValue;
						if (columnName.equalsIgnoreCase("ErrorCode"))
							ErrorCode = columnValue;
						if (columnName.equalsIgnoreCase("ErrorDescription"))
							ErrorDescription = columnValue;
						// A RetryCount that is null, blank or the text null counts as 0, so the
						// first hand-out stores 1. Example: a stored 2 is returned and written
						// back as 3.
						if (columnName.equalsIgnoreCase("RetryCount")) {
							if (columnValue != null && !columnValue.trim().equals("")
									&& !columnValue.trim().equalsIgnoreCase("null"))
								RetryCount = columnValue;
							else
								RetryCount = "0";
						}
						if (!columnName.equalsIgnoreCase("ImportDataId") && !columnName.equalsIgnoreCase("FileIndex")
								&& !columnName.equalsIgnoreCase("FileName") && !columnName.equalsIgnoreCase("FileType")
								&& !columnName.equalsIgnoreCase("FileRecordNo")
								&& !columnName.equalsIgnoreCase("LockedBy")
								&& !columnName.equalsIgnoreCase("LockStatus")
								&& !columnName.equalsIgnoreCase("LockDateTime")
								&& !columnName.equalsIgnoreCase("FileStatus")
								&& !columnName.equalsIgnoreCase("RecordStatus")
								&& !columnName.equalsIgnoreCase("ErrorCode")
								&& !columnName.equalsIgnoreCase("ErrorDescription")
								&& !columnName.equalsIgnoreCase("IsLastRecord")
								&& !columnName.equalsIgnoreCase("RejectFileFlag")
								&& !columnName.equalsIgnoreCase("RetryCount")) {
							tempXml.append("<ColumnData>");
							tempXml.append(gen.writeValue("ColumnName", columnName));
							tempXml.append(gen.writeValue("ColumnValue", columnValue));
							tempXml.append(gen.writeValue("ColumnType", String.valueOf(columnType)));
							tempXml.append("</ColumnData>");
						}
					}
					tempXml.append("</TableData>");

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					// Only a newly chosen row gets locked; a row this user already holds keeps its
					// lock data.
					if (!alreadyLocked) {
						queryStr = new StringBuffer(100);
						queryStr.append("Update ");
						queryStr.append(tableName);
						queryStr.append(" SET lockedBy = ");
						// lockedBy takes the participant's name, the value the fallback query
						// above compares against. lockStatus Y and the current date complete the
						// lock.
						queryStr.append(WFSUtil.TO_STRING(participant.getname(), true, dbType));
						queryStr.append(", lockStatus = N'Y'");
						queryStr.append(", lockDateTime = ");
						queryStr.append(WFSUtil.getDate(dbType));
						queryStr.append(" WHERE importDataId = ");
						// importDataId is the column text read from the row, appended as it is.
						queryStr.append(importDataId);

						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] Update lock status of record queryStr >> "
										+ queryStr);

						pstmt = con.prepareStatement(queryStr.toString());

						int result = pstmt.executeUpdate();
						if (result > 0) {
							if (pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						} else {
							mainCode = 400;
							subCode = 804;
							subject = WFSErrorMsg.getMessage(mainCode);
						}
					}

					// The retry count goes up on every hand-out, including a row returned again
					// under an existing lock. A table without a RetryCount column skips this
					// update, since RetryCount stays null.
					if (mainCode == 0 && RetryCount != null) {
						RetryCount = String.valueOf(Integer.parseInt(RetryCount) + 1);

						queryStr = new StringBuffer(100);
						queryStr.append("UPDATE ");
						queryStr.append(tableName);

						queryStr.append(" SET RetryCount = ");
						queryStr.append(RetryCount);

						queryStr.append(" WHERE importDataId = ");
						queryStr.append(importDataId);

						pstmt = con.prepareStatement(queryStr.toString());

						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] Update Retry Count of record queryStr >> "
										+ queryStr);

						int result = pstmt.executeUpdate();

						if (result > 0) {
							if (pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						} else {
							mainCode = 400;
							subCode = 804;
							subject = WFSErrorMsg.getMessage(mainCode);
						}
					}
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				// Commits on success and rolls back on any error code, then restores auto-commit.
				if (!con.getAutoCommit()) {

					if (mainCode == 0)
						con.commit();
					else
						con.rollback();

					con.setAutoCommit(true);

				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML.append(generator.createOutputFile("WFGetNextUnlockedRowFromTable"));
				// CSSession comes before the Exception block. The bookkeeping values follow, then
				// AlreadyLocked Y for a repeated hand-out, then the TableData block.
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));

				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

				outputXML.append(gen.writeValue("ImportDataId", importDataId));
				outputXML.append(gen.writeValue("FileIndex", fileIndex));
				outputXML.append(gen.writeValue("FileName", fileName));
				outputXML.append(gen.writeValue("FileType", fileType));
				outputXML.append(gen.writeValue("FileRecordNo", fileRecordNo));
				outputXML.append(gen.writeValue("FileStatus", fileStatus));
				outputXML.append(gen.writeValue("RecordStatus", recordStatus));
				outputXML.append(gen.writeValue("IsLastRecord", isLastRecord));
				outputXML.append(gen.writeValue("RejectFileFlag", rejectFileFlag));
				outputXML.append(gen.writeValue("ErrorCode", ErrorCode));
				outputXML.append(gen.writeValue("ErrorDescription", ErrorDescription));
				outputXML.append(gen.writeValue("RetryCount", RetryCount));

				if (alreadyLocked)
					outputXML.append(gen.writeValue("AlreadyLocked", "Y"));

				outputXML.append(tempXml);

				outputXML.append(generator.closeOutputFile("WFGetNextUnlockedRowFromTable"));
			}

			// No record found: reply with the error block plus the CSSession value
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextUnlockedRowFromTable", 18, 0, "TEMPORARY",
						WFSErrorMsg.getMessage(18), ""));
				// The writeError document is cut at its closing tag so CSSession can go inside,
				// then closed again. mainCode is reset so no general error is returned.
				outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedRowFromTable_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedRowFromTable"));
				mainCode = 0;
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
			// Rolls back anything still open whenever auto-commit is off, since this method keeps
			// no ownership flag.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception e) {
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				pstmt = null;
			}
		}

		if (mainCode != 0) {	
			return WFSUtil.generalError("WFGetNextUnlockedRowFromTable", engineName, generator, mainCode, subCode,
					errType, subject, descr);
		}

		return outputXML.toString();
	}

    // Moves row from xxx table to xxx_HISTORY table.
    private static String WFMoveRowToHistoryTable(Connection con, XMLParser parser, XMLGenerator gen) {
        // ErrorFlag becomes 1 once an error branch below has marked the row with lockStatus X.
        // finally reads it so the row is marked only once.
        int mainCode = 0, subCode = 0, dbType = -1, result = -1, cssession = 0, ErrorFlag = 0;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null, subject = null, descr = null;
        String errType = "TEMPORARY";
        StringBuffer queryStr = new StringBuffer();
        StringBuffer outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        String moveStatus = "FAILED", tableName = null, tableLockStr = "";
        int importDataId = 0;

        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // Mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // Mandatory
            String csName = parser.getValueOf("CSName");
            tableName = checkIdentifier(con, parser.getValueOf("TableName", "", false));// Mandatory

            // Below Values Are Optional and Required only in case of
            // Error(records Failure cases).
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", true);
            String status = parser.getValueOf("Status", "S", true);
            int processDefId = parser.getIntOf("ProcessDefId", 0, true);
            // Code defaults to null. When given it must be a number; BigDecimal.toPlainString
            // writes it as plain digits, so 1E+2 becomes 100. A non-number fails with main code
            // 400 and sub code 804.
            String code = parser.getValueOf("Code", null, true);
            String message = parser.getValueOf("Message", "", true);
            // ColumnString is appended right after the fixed columns in both the insert list and
            // the select list, so it must start with a comma. Example: ",Amount,Region" copies
            // those two columns as well; the empty default copies only the fixed ones.
            String columnStr = checkColumnList(con, parser.getValueOf("ColumnString", "", true));

            dbType = ServerProperty.getReference().getDBType(engineName);
            importDataId = parser.getIntOf("ImportDataId", 0, false); // Mandatory

            // validating session ID
            WFParticipant pptDef = WFSUtil.WFCheckSession(con, sessionID);
            if (pptDef != null) {
                if (csName != null && !csName.trim().equals("")) {
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
                    pstmt.execute();
                    rs = pstmt.getResultSet();

                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                }

                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                // Copies the row into <TableName>_HISTORY. LockStatus is forced to N, Code and
                // Message replace ErrorCode and ErrorDescription when given, and
                // ProcessInstanceId, Status, ProcessDefId and the current date come from the
                // request.
                queryStr.append("Insert Into ");
                queryStr.append(tableName);
                queryStr.append("_HISTORY (");
                queryStr.append(" ImportDataId, FileName, FileIndex, FileType, FileRecordNo, LockedBy, LockStatus,");
                queryStr.append(" LockDateTime, FileStatus, RecordStatus, ErrorCode, ErrorDescription,");
                queryStr.append(" IsLastRecord, RejectFileFlag, RetryCount, ProcessInstanceId, Status, ProcessDefId,");
                queryStr.append(" ActionDateTime ");
                queryStr.append(columnStr);
                queryStr.append(") ");

                queryStr.append("Select ");
                queryStr.append(" ImportDataId, FileName, FileIndex, FileType, FileRecordNo, LockedBy, N'N',");
                queryStr.append(" LockDateTime, FileStatus, RecordStatus, ");
                // For dbType 1 the source row is read with nolock.
                if (dbType == 1)
                    tableLockStr = " with (nolock)";

                if (code != null && !code.equals(""))
                    queryStr.append(new BigDecimal(code.trim()).toPlainString());
                else
                    queryStr.append(" ErrorCode ");

                queryStr.append(", ");
                if (message != null && !message.equals("")) {
                    // Messages longer than 256 characters are cut to their first 255, while
                    // exactly 256 characters are kept. Example: a 300-character message is stored
                    // as 255 characters.
                    if (message.length() > 256) {
                        message = message.substring(0, 255);
                    }
                    queryStr.append(WFSUtil.TO_STRING(message, true, dbType));
                } else
                    queryStr.append(" ErrorDescription ");

                queryStr.append(", IsLastRecord, RejectFileFlag, RetryCount, ");
                queryStr.append(WFSUtil.TO_STRING(processInstanceId, true, dbType));
                queryStr.append(", ");
                queryStr.append(WFSUtil.TO_STRING(status, true, dbType));
                queryStr.append(", ");
                queryStr.append(processDefId);
                queryStr.append(", ");
                queryStr.append(WFSUtil.getDate(dbType));
                queryStr.append(columnStr);
                queryStr.append(" FROM ");
                queryStr.append(tableName);
                queryStr.append(tableLockStr);
                queryStr.append(" WHERE importDataId = ? ");

                pstmt = con.prepareStatement(queryStr.toString());
                pstmt.setInt(1, importDataId);
                result = pstmt.executeUpdate();

                // The row is deleted from the upload table only after the copy succeeded, and both
                // steps are committed together.
                if (result > 0) {
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }

                    queryStr = new StringBuffer();
                    queryStr.append("DELETE FROM ");
                    queryStr.append(tableName);
                    queryStr.append(" WHERE importDataId = ");
                    queryStr.append(" ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();

                    if (result > 0) {
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        moveStatus = "SUCCESS";

                        if (commit && !con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                            commit = false;
                        }
                    } else {
                        // main code for error while deleting the moved row
                        mainCode = 400;
                        // main code and subject on same because not required
                        // sub code
                        subject = WFSErrorMsg.getMessage(mainCode);

                        if (commit && !con.getAutoCommit()) {
                            con.rollback();
                            con.setAutoCommit(true);
                            commit = false;
                        }

                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }

                        // After the rollback, the row is marked lockStatus X with a fixed
                        // description. When this method owned the transaction, auto-commit is back
                        // on, so this update takes effect at once.
                        ErrorFlag = 1;

                        queryStr = new StringBuffer();
                        queryStr.append("UPDATE ");
                        queryStr.append(tableName);
                        queryStr.append(" SET lockStatus = N'X', ErrorDescription = ");
                        queryStr.append("N'Already Processed, Error while deleting record from <UploadTable> in  ");
                        queryStr.append("WFMoveRowToHistoryTable API' WHERE importDataId = ? ");

                        pstmt = con.prepareStatement(queryStr.toString());
                        pstmt.setInt(1, importDataId);
                        result = pstmt.executeUpdate();
                    }
                } else {
                    // main code for error while moving to history table
                    mainCode = 400;
                    // main code and subject on same because not required sub
                    // code
                    subject = WFSErrorMsg.getMessage(mainCode);

                    if (commit && !con.getAutoCommit()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        commit = false;
                    }

                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }

                    ErrorFlag = 1;

                    queryStr = new StringBuffer();
                    queryStr.append("UPDATE ");
                    queryStr.append(tableName);
                    queryStr.append(" SET lockStatus = N'X', ErrorDescription = ");
                    queryStr.append(
                                    "N'Already Processed, Error while moving Record to <UploadTable> in WFMoveRowToHistoryTable API' ");
                    queryStr.append("WHERE importDataId = ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();

                    // Only this branch checks the marking update. If it changed nothing, main code
                    // becomes 15.
                    if (result <= 0) {
                        mainCode = 15;
                        subject = WFSErrorMsg.getMessage(mainCode);
                    }
                }

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML.append(generator.createOutputFile("WFMoveRowToHistoryTable"));
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(generator.closeOutputFile("WFMoveRowToHistoryTable"));
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        }

        finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception ex) {
                // No Need To Print Error
            }

            // mark the row as processed unless an error branch already did
            if ((ErrorFlag == 0) && (mainCode != 0)) {
                // Covers errors where no row was marked yet, such as an exception or main code 11
                // from the session check. It runs after the rollback, and its own failure is
                // ignored.
                try {
                    queryStr = new StringBuffer();
                    queryStr.append("UPDATE ");
                    queryStr.append(tableName);
                    queryStr.append(
                                    " SET lockStatus = N'X', ErrorDescription = N'Already Processed, General Error in WFMoveRowToHistoryTable'  WHERE importDataId = ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
                rs = null;
            }

            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFMoveRowToHistoryTable", engineName, generator, mainCode, subCode, errType,
                            subject, descr);
        } else
            return outputXML.toString();

    }

    private String WFCheckLastUploadFileStatus(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0, subCode = 0, dbType = -1;
        String engineName = null;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder queryStr = new StringBuilder();
        StringBuilder outputXML = new StringBuilder();
        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // mandatory
            String tableName = parser.getValueOf("TableName", "", false);// mandatory
            dbType = ServerProperty.getReference().getDBType(engineName);

            // validating session ID
            WFParticipant UserDefinition = WFSUtil.WFCheckSession(con, sessionID);
            if (UserDefinition != null) {
                // Auto-commit is turned off even though both statements only read. The transaction
                // is committed after the count.
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                queryStr.append("SELECT ");

                // dbType 1 limits the result with TOP 1, and dbType 2 adds ROWNUM < 2. For other
                // dbTypes only the first row of the ordered result is read.
                if (dbType == 1)
                    queryStr.append("Top 1 ");

                queryStr.append("FileIndex,FileName,FileType,FailRecords FROM WFImportFileData ");
                queryStr.append("WHERE FileStatus = 'I' AND ProcessedBy = ? ");
                if (dbType == 2)
                    queryStr.append("AND ROWNUM < 2 ");
                queryStr.append("ORDER BY FileIndex DESC");
                WFSUtil.printOut(engineName, "[WFCheckLastUploadFileStatus] Query to get top File with FileStatus as 'I' >> "
                                + queryStr.toString());

                pstmt = con.prepareStatement(queryStr.toString());
                WFSUtil.DB_SetString(1, UserDefinition.getname(), pstmt, dbType);
                rs = pstmt.executeQuery();
                if (rs != null && rs.next()) {
                    int fileIndex = rs.getInt(1);
                    String fileName = rs.getString(2);
                    String fileType = rs.getString(3);
                    int failRecords = rs.getInt(4);
                    int successRecords = 0;

                    // Getting custom upload table records count for that
                    // particular file
                    queryStr = new StringBuilder();
                    // TableName is checked only here, after the file row has been found.
                    queryStr.append("SELECT COUNT(*) AS RecordCount FROM ").append(checkIdentifier(con, tableName)).append(" WHERE FileIndex = ")
                                    .append(fileIndex);
                    WFSUtil.printOut(engineName,
                                    "[WFCheckLastUploadFileStatus] Query to get no of records present in custom upload table for file with FileIndex "
                                                    + fileIndex + " >> " + queryStr.toString());

                    rs.close();
                    pstmt.close();
                    pstmt = con.prepareStatement(queryStr.toString());
                    rs = pstmt.executeQuery();
                    if (rs != null && rs.next()) {
                        successRecords = rs.getInt(1);
                    }

                    // closing transaction
                    if (commit && !con.getAutoCommit()) {
                        con.commit();
                        con.setAutoCommit(true);
                        commit = false;
                    }

                    outputXML.append(gen.createOutputFile("WFCheckLastUploadFileStatus"));
                    outputXML.append("<Exception>\n");
                    outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                    outputXML.append("</Exception>\n");
                    outputXML.append("<FileIndex>").append(fileIndex).append("</FileIndex>\n");
                    outputXML.append("<FileName>").append(fileName).append("</FileName>\n");
                    outputXML.append("<FileType>").append(fileType).append("</FileType>\n");
                    outputXML.append("<RecordProcessed>").append(failRecords + successRecords).append("</RecordProcessed>\n");
                    outputXML.append(gen.closeOutputFile("WFCheckLastUploadFileStatus"));
                } else {
                    mainCode = 18;
                    subject = WFSErrorMsg.getMessage(mainCode);
                }
            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        } finally {
            // closing transactions
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception e) {
                // No need to print error
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // No need to print error
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    // No need to print error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFCheckLastUploadFileStatus", engineName, gen, mainCode, subCode, errType, subject,
                            descr);
        } else
            return outputXML.toString();
    }

    /**
     * Counts one more failed record for FileIndex in WFImportFileData, and stores the record's
     * text and message in WFFailFileRecords. Both happen in one transaction when this method turns
     * auto-commit off. WFMoveDataToTable also calls it internally.
     */
    private static String WFMoveFailRecordToTable(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0, subCode = 0, fileRecordId = 0, dbType = -1;
        String engineName = null;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        PreparedStatement pstmt = null;
        StringBuilder queryStr = new StringBuilder();
        StringBuilder outputXML = new StringBuilder();
        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // mandatory
            int fileIndex = parser.getIntOf("FileIndex", 0, false);// mandatory
            int recordNo = parser.getIntOf("RecordNo", 0, false); // mandatory
            String record = parser.getValueOf("Record", "", false);// mandatory
            String message = parser.getValueOf("Message", "", false);// mandatory
            dbType = ServerProperty.getReference().getDBType(engineName);

            // validating session ID
            WFParticipant UserDefinition = WFSUtil.WFCheckSession(con, sessionID);
            if (UserDefinition != null) {
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                // The update count is not checked, so an unknown FileIndex still gets its
                // fail-record row inserted.
                queryStr.append("UPDATE WFImportFileData SET FailRecords = (FailRecords + 1) WHERE FileIndex = ?");
                WFSUtil.printOut(engineName, "[WFMoveFailRecordToTable] Query to update FailRecords Count for FileIndex "
                                + fileIndex + " >> " + queryStr.toString());

                pstmt = con.prepareStatement(queryStr.toString());
                pstmt.setInt(1, fileIndex);
                pstmt.executeUpdate();
                pstmt.close();

                // Moving failed record from custom upload table to
                // WFFailFileRecords table
                queryStr = new StringBuilder();
                // dbType 3 takes FailRecordId from the sequence WFFailFileRecords_SEQ. Other
                // dbTypes leave FailRecordId out of the insert.
                if (dbType == 3) {
                    fileRecordId = Integer.parseInt(
                                    WFSUtil.nextVal(con, "WFFailFileRecords_SEQ", dbType));
                    queryStr.append("INSERT INTO ").append("WFFailFileRecords")
                                    .append("(FailRecordId,FileIndex,RecordNo,RecordData,Message) VALUES(?,?,?,?,?)");
                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, fileRecordId);
                    pstmt.setInt(2, fileIndex);
                    pstmt.setInt(3, recordNo);
                    WFSUtil.DB_SetString(4, record, pstmt, dbType);
                    WFSUtil.DB_SetString(5, message, pstmt, dbType);
                } else {
                    queryStr.append("INSERT INTO ").append("WFFailFileRecords")
                                    .append("(FileIndex,RecordNo,RecordData,Message) VALUES(?,?,?,?)");
                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, fileIndex);
                    pstmt.setInt(2, recordNo);
                    WFSUtil.DB_SetString(3, record, pstmt, dbType);
                    WFSUtil.DB_SetString(4, message, pstmt, dbType);
                }

                pstmt.execute();

                // closing transaction
                if (commit && !con.getAutoCommit()) {
                    con.commit();
                    con.setAutoCommit(true);
                    commit = false;
                }

                outputXML.append(gen.createOutputFile("WFMoveFailRecordToTable"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFMoveFailRecordToTable"));
            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        } finally {
            // closing transactions
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception e) {
                // No need to print error
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    // No need to print error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFMoveFailRecordToTable", engineName, gen, mainCode, subCode, errType, subject,
                            descr);
        } else
            return outputXML.toString();
    }

	/**
	 * Validates the session, runs the WFUpgradeCustomUploadTable procedure for TableName, and
	 * returns either a MainCode 0 output document or a general error document.
	 */
	private static String WFUpgradeCustomUploadTable(Connection con, XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;
		int subCode = 0;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		CallableStatement cstmt = null;
		StringBuilder outputXML = new StringBuilder();
		boolean commit = false;
		String cursorName = "";
		ResultSet rs = null;
		Statement stmt = null;
		try {
			engineName = parser.getValueOf("EngineName", "", false);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// TableName reaches the procedure only as a bound parameter.
			String tableName = parser.getValueOf("TableName", "", false);
			// UpgradeHistoryTable is passed to the procedure as given and defaults to "N" when
			// absent.
			String upgradeHistoryTable = parser.getValueOf("UpgradeHistoryTable", "N", true);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			if (participant != null) {
				// Auto-commit is switched off only if it was on, and commit records that this
				// method owns the transaction. A transaction the caller already opened is left for
				// the caller to commit.
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				int dbType = ServerProperty.getReference().getDBType(engineName);

				// When dbType is not 3, the procedure's result comes back through OUT parameters 3
				// (main code) and 4 (description).
				if (dbType != 3) {
					cstmt = con.prepareCall("{CALL WFUpgradeCustomUploadTable(?, ?, ?, ?)}");
					cstmt.setString(1, tableName);
					cstmt.setString(2, upgradeHistoryTable);
					cstmt.registerOutParameter(3, java.sql.Types.NUMERIC);
					cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
					cstmt.execute();

					mainCode = cstmt.getInt(3);
					descr = cstmt.getString(4);
				} else {
					// For dbType 3 the call takes only the two inputs and returns a result set
					// whose first column names a cursor.
					cstmt = con.prepareCall("{call WFUpgradeCustomUploadTable(?, ?)}");
					cstmt.setString(1, tableName);
					cstmt.setString(2, upgradeHistoryTable);
					cstmt.execute();
					rs = cstmt.getResultSet();

					// If the procedure returns no row, or the cursor has no row, mainCode stays 0
					// and the call succeeds.
					if (rs != null) {
						if (rs.next()) {
							if (dbType == 3) {
								// The result is read from the cursor named in the first column
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();

								// The cursor name is double-quoted so its case is kept. The fetch
								// runs inside the transaction left open by turning auto-commit off
								// above, and the first row supplies the main code and the
								// description.
								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if (rs != null) {
									if (rs.next()) {
										mainCode = rs.getInt(1);
										descr = rs.getString(2);
									}
								}
							}
						}
					}
				}

				// A nonzero main code skips the commit, so the finally block rolls the work back.
				if (mainCode == 0) {
					// Commit the transactions...
					if (commit) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
							// Clearing commit here keeps the finally block from rolling back
							// committed work.
							commit = false;
						}
					}
					outputXML.append(gen.createOutputFile("WFUpgradeCustomUploadTable"));
					outputXML.append("<Exception>\n").append("<MainCode>").append(mainCode).append("</MainCode>\n")
							.append("</Exception>\n");
					outputXML.append(gen.closeOutputFile("WFUpgradeCustomUploadTable"));
				} else {
					// A non-zero procedure code keeps the procedure's description, and its subject
					// is looked up from WFSErrorMsg for that code.
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
				}
			} else {
				// No participant for the session ID gives main code 11.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 15; // sql error
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exc.toString();
		} finally {
			try {
				// If commit is still set, the work was never committed, so it is rolled back and
				// auto-commit is restored. Errors are ignored so the statements still get closed.
				if (commit) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
						commit = false;
					}
				}
			} catch (Exception ex) {
			}

			// rs and stmt are created only after cstmt, so they can be non-null only when cstmt
			// is, and closing them inside this check reaches both.
			if (cstmt != null) {
				try {
					cstmt.close();

					if (rs != null) {
						rs.close();
						rs = null;
					}

					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (Exception ex) {
				}
				cstmt = null;
			}
		}
		// Any nonzero main code, whether from the procedure, the session check or an exception,
		// returns the general error document instead of outputXML.
		if (mainCode != 0)
			return WFSUtil.generalError("WFUpgradeCustomUploadTable", engineName, gen, mainCode, subCode, errType,
					subject, descr);
		else {
			return outputXML.toString();
		}
	}
}
