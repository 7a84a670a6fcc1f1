/*
 * Answers work-item search requests: it reads criteria from the request XML, builds a SQL query in
 * the form each database type needs, runs it and writes each matching row as a WorkItemInfo
 * element. execute routes to WFSearchWorkItems, which checks the session, resolves queue and
 * process definition ids, and picks one of three query shapes: a generic view, one queue
 * (getSearchOnQueueStr), or a process across its versions (getSearchOnProcessStr, which first
 * fills a temporary table). getOrderByString supplies the condition and ORDER BY used to continue
 * after the last row of the previous page, and searchQueryData turns the QueryInfo elements into
 * one more AND clause. The row reader expects 36 fixed columns in a fixed order, with user
 * variables from column 37, so the query builders must keep that order.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no fields, so each call works only on its arguments and its own locals.
 */
public class WFSearch extends NGOServerInterface   
{
	public WFSearch()
	{

	}
	/**
	 * Routes on the Option tag: WFSearchWorkItemList and WMSearchWorkItems run the same search,
	 * and any other value returns an error document with code 105 instead of throwing.
	 */
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException, WFSException
	{
		String option	= null;
		String outputXml = null;
		option = sXMLParser.getValueOf("Option" ,"",false);
		if(option.equals("WFSearchWorkItemList"))
		{
			outputXml = WFSearchWorkItems(con,sXMLParser,sXMLGen);
		}
		else if(option.equals("WMSearchWorkItems"))
		{
			outputXml = WFSearchWorkItems(con,sXMLParser,sXMLGen);
		}
		else
		{
			outputXml = sXMLGen.writeError("WFSearch", 105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
		}		
		return outputXml;
	}

	/**
	 * Runs the whole search and returns the success XML. Every failure becomes a mainCode/subCode
	 * pair that the finally block rethrows as a WFSException, so a caller gets either a complete
	 * list or an exception. The steps run in this order: parse inputs, check the session, resolve
	 * queue and process ids, get the user's queue filter, build the paging clause, build the
	 * condition string, pick the scenario's query, run it, and write the rows.
	 */
	public String WFSearchWorkItems(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGen) throws JTSException,WFSException
	{
		StringBuffer			    outputXML	= new StringBuffer();
		PreparedStatement           pstmt		= null ;
		Statement                   stmt 		= null;

		// mainCode stays 0 on success; any non-zero value set below makes the finally block throw
		// instead of returning.
		int                         mainCode							= 0;
		int                         subCode							= 0;
		String                      subject							= null;
		String                      descr							= null;
		String                      errType							= "TEMPORARY";

		String 						zippedFlag 						= "";
		String                      prefix                          = "";   
		String						suffix							= "";
		String						indexNameStr					= null;
		// Set only in scenario 2. The finally block passes it to dropTempTable even when it is
		// still null, and errors from that call are ignored.
		String						tempSearchTableName				= null;
		int 						dbType							= 0;
		
		try
		{
			int                      	sSessionID             	 	= sXMLParser.getIntOf("SessionId",0,false);
			int 						mQueueId					= sXMLParser.getIntOf("QueueId",0,true);
			int                         processdefid          	 	= sXMLParser.getIntOf("ProcessDefinitionID",0,true);
			String 						searchPreviousVersion	 	= sXMLParser.getValueOf("SearchPreviousVersion","N",true);
			String 						sortOnVersion			 	= sXMLParser.getValueOf("SortOnVersion","",true);
			String 						processName					= sXMLParser.getValueOf("ProcessName","",true);
			boolean 					srtOnPreVer					= ( (searchPreviousVersion.equals("Y")) && (sortOnVersion.equals("Y")) && (!processName.equals("")) )?true:false;
	 		zippedFlag 					= sXMLParser.getValueOf("ZipBuffer","N",true);
			String 						qName 						= sXMLParser.getValueOf("QueueName","",true);
	 		
			int                         activityId            	 	= sXMLParser.getIntOf("ActivityId",0,true);
			int                         state                 	 	= sXMLParser.getIntOf("State",0,true);
			int                         processinsState          	= sXMLParser.getIntOf("ProcessInstanceState",0,true);
			String 						stateDateRange				= sXMLParser.getValueOf("StateDateRange","",true);
			int                         priority              	 	= sXMLParser.getIntOf("Priority",0,true);
			char                        delayflag             	 	= sXMLParser.getCharOf("DelayFlag",'B',true);
			String                      pinstname             	 	= sXMLParser.getValueOf("ProcessInstanceName","",true);
			String                      fixedAsgnUsr         		= sXMLParser.getValueOf("FixedAssignedToUser","",true);
	 		String                      sysAsgnUsr             		= sXMLParser.getValueOf("SystemAssignedToUser","",true);
	 		String                      lockByUser             		= sXMLParser.getValueOf("LockedByUser","",true);
			char						lockStatus					= sXMLParser.getCharOf("LockStatus",'B',true);
			char						instrumentStatus			= sXMLParser.getCharOf("ExceptionStatus",'B',true);
			String 						AssignedtoUser				= sXMLParser.getValueOf("AssignedToUser","",true);

			String 						createDate					= sXMLParser.getValueOf("CreatedDateRange","",true);
			String 						expDate						= sXMLParser.getValueOf("ExpiryDateRange","",true);
			String 						introby						= sXMLParser.getValueOf("IntroducedByUser","",true);
			String 						introDate					= sXMLParser.getValueOf("IntroducedDateRange","",true);
			String 						processedDate				= sXMLParser.getValueOf("ProcessedDateRange","",true);
			String 						validtillDate				= sXMLParser.getValueOf("ValidTillDateRange","",true);
			
			char 						dataFlag	  				= sXMLParser.getCharOf("DataFlag",'N',true);
			
			// ReferBy defaults to -1, which adds no ReferredBy condition; 0 asks for any referred
			// item and a positive value for that referrer.
			int                         refBy         				= sXMLParser.getIntOf("ReferBy",-1,true);
			int 						workItemId					= sXMLParser.getIntOf("WorkItemID",0,true);
			String 						processInstance				= sXMLParser.getValueOf("ProcessInstanceId","",true);
			// LastValue, WorkItemID and ProcessInstanceId describe the last row of the previous
			// page; getOrderByString turns them into the continuation condition.
			String 						lastValue					= sXMLParser.getValueOf("LastValue","",true);
			String 						engine						= sXMLParser.getValueOf("EngineName");
			String 						filterString				= sXMLParser.getValueOf("FilterString","",true);
			// The filter string is later appended to the SQL text as given, so it goes through
			// WFSUtil.isValidFilter before any query runs.
			if(!WFSUtil.isValidFilter(filterString))
				throw new WFSException(400, 800, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(800) + " FilterString");

			int 						serverBatchSize				= ServerProperty.getReference().getBatchSize();
			// The requested page size is clamped to the server batch size: 0, a negative number or
			// anything above the batch size becomes the batch size. With a batch size of 100, a
			// request for 250 gives 100 and a request for 40 stays 40.
			int 						noOfRectoFetch				= sXMLParser.getIntOf("NoOfRecordsToFetch",serverBatchSize,true);
			if(noOfRectoFetch > serverBatchSize || noOfRectoFetch <=0)
				noOfRectoFetch = serverBatchSize;
			
			char 						sortOrder 					= sXMLParser.getCharOf("SortOrder",'A',true);
			// OrderBy picks the sort column in getOrderByString (1 to 18, default 1). SortOrder
			// 'A' or 'D' sets the comparison operators, and any other character leaves them empty.
			int 						orderBy						= sXMLParser.getIntOf("OrderBy",1,true);

			dbType = ServerProperty.getReference().getDBType(engine);

			// processInstance is converted once into a SQL literal because it is written into
			// several queries below instead of being bound.
			processInstance = WFSUtil.TO_STRING(processInstance,true,dbType);

			char						sharedQueueFlag				= sXMLParser.getCharOf("SharedQueueFlag",'N',true);
			
			//use temporary string buffer and append with main stringbuffer
			//at the end of this method.
			StringBuffer tempXml = new StringBuffer(100);

			String tablename = "";

			// maxProcessDefId stays 0 unless a ProcessName lookup runs; lastProcDefId is the
			// version of the last row shown and stays 0 on a first page.
			int maxProcessDefId = 0;
			int lastProcDefId = 0;

			// Index 0 holds the AND clause from searchQueryData and index 1 the variable names
			// used in it; getSearchOnProcessStr needs that list to decide which criteria columns
			// to expose.
			Object[] searchQueryData = null;
			
			String typeNVARCHAR 	= WFSUtil.getNVARCHARType(dbType);
			String typeDateType 	= WFSUtil.getDATEType(dbType);

			// Counts every row the final query returns, whether or not it is written.
			int tot = 0;
			
			//1. When searching on individual User's Queues, 
			//2. When searching on Process, 
			//3. When searching on a particular Queue
			int scenario = 0;
			
			ResultSet rs			= null;

			// A null participant means the session is not valid; all queries are skipped and
			// mainCode 11 is reported.
			WFParticipant wfu = WFSUtil.WFCheckSession(con,sSessionID);
			//if session is alive
			if( wfu!= null)
			{
				int userID           	= wfu.getid();
				String username			= wfu.getname();
				// Only non-admin users get a queue-based query filter below; administrators search
				// without it.
				boolean	isAdmin         = (wfu.getscope().equals("ADMIN"));

				
				// Scenario 1 on the generic view is the default. The checks below switch to
				// scenario 3 when a queue is found and to scenario 2 when only process definitions
				// are known. The table name is also the qualifier in every condition of condStr,
				// so it must match the alias each query builder gives its derived table.
				tablename = "wfsearchview_0";
				scenario = 1;
				
				String queueFilter = "";
				// queueFilter first holds the WHERE fragment for the queue lookup, by id when
				// QueueId is positive and otherwise by name. After a match it is replaced by the
				// queue's stored QueueFilter, or by an empty string when that column is null.
				if(mQueueId>0)
				{
					queueFilter = " QueueId = ? ";
				}
				else if(!qName.equals(""))
				{
					queueFilter = WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING("?",false,dbType) ;
				}

				if((mQueueId>0) || (!qName.equals("")))
				{
					pstmt=con.prepareStatement("Select QueueId, QueueFilter from QueueDeftable " +  WFSUtil.getTableLockHintStr(dbType) + " where " + queueFilter + WFSUtil.getQueryLockHintStr(dbType));
					if(mQueueId>0)
						pstmt.setInt(1,mQueueId);
					else
						WFSUtil.DB_SetString(1,qName,pstmt,dbType);

					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()){
						mQueueId = rs.getInt("QueueId");
						queueFilter = rs.getString("QueueFilter");
						if ( rs.wasNull() )
							queueFilter = "";
					}
					if (rs != null) rs.close();
					pstmt.close();
				}

				// A second lookup by name that writes the trimmed name into the SQL as a literal;
				// it runs only when the bound lookup above left the queue id at 0.
				if( (mQueueId==0) && (!qName.equals("")))
				{
					pstmt=con.prepareStatement("Select QueueId from QueueDeftable " +  WFSUtil.getTableLockHintStr(dbType) + " where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(qName.trim(),true,dbType),false,dbType) + WFSUtil.getQueryLockHintStr(dbType));
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()) 
					mQueueId = rs.getInt(1);
					if (rs != null) rs.close();
					pstmt.close(); 
				}
				
				// Any resolved queue id, whether given or found by name, selects scenario 3 on
				// WFSearchView.
				if (mQueueId!=0)
				{
					tablename = "WFSearchView";
					scenario = 3;
				}

				// Collects the process definition ids to search: the given ProcessDefinitionID
				// alone or, for a ProcessName, its other versions when requested plus its highest
				// id.
				ArrayList procArr = new ArrayList();
				if(processdefid!=0)
				{
					procArr.add(new Integer(processdefid));
	  			} 
				else if(!processName.equals("")) 
				{
					// Other versions are included for any SearchPreviousVersion value except empty
					// and N.
					if(!searchPreviousVersion.equals("") && !searchPreviousVersion.equals("N"))
					{
						// When paging past a known work item, that item's definition id becomes
						// lastProcDefId, so the version list below starts from it: ids greater or
						// equal in ascending order with SortOnVersion Y, otherwise ids less or
						// equal in descending order. For example, a last item in version 5 with
						// SortOnVersion Y lists 5, 7, 9.
						if(workItemId > 0 && !lastValue.equals(""))
						{
							pstmt=con.prepareStatement("SELECT ProcessDefId FROM queueview " +  WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessInstanceId = " + processInstance + " and WorkItemId = ?" + WFSUtil.getQueryLockHintStr(dbType));
							pstmt.setInt(1,workItemId);
							pstmt.execute();
							rs = pstmt.getResultSet();
							if(rs.next())
								lastProcDefId = rs.getInt(1);

							if (rs != null) rs.close();
							pstmt.close();
						}

						pstmt=con.prepareStatement("SELECT ProcessDefId FROM ProcessDefTable " +  WFSUtil.getTableLockHintStr(dbType) +
													" WHERE " + 
														WFSUtil.TO_STRING("ProcessName",false,dbType) + " = " + WFSUtil.TO_STRING("?",false,dbType) +
														((lastProcDefId == 0)?"":"and ProcessDefID " + (sortOnVersion.equals("Y")?">=":"<=") + lastProcDefId) +  
													" order by ProcessdefId " + 
														(sortOnVersion.equals("Y")?"ASC":"DESC") + WFSUtil.getQueryLockHintStr(dbType) );
						pstmt.setString(1,processName);
						pstmt.execute();
						rs = pstmt.getResultSet();
						int processDefCount = 0;
						while(rs.next())
						{
							procArr.add(new Integer(rs.getInt(1)));
							processDefCount = processDefCount + 1;
						}

						if (rs != null) rs.close();
						pstmt.close(); 
					}

					// The highest id for the name is appended and also becomes processdefid and
					// maxProcessDefId, the version whose search activity and variable mapping
					// getSearchOnProcessStr uses.
					pstmt=con.prepareStatement("SELECT MAX(ProcessDefId) FROM ProcessDefTable " +  WFSUtil.getTableLockHintStr(dbType) + " WHERE " + WFSUtil.TO_STRING("ProcessName",false,dbType) + " = " + WFSUtil.TO_STRING("?",false,dbType) + WFSUtil.getQueryLockHintStr(dbType) );

					pstmt.setString(1,processName);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next())
					{
						processdefid = rs.getInt(1);
						maxProcessDefId = processdefid; 
						procArr.add(new Integer(processdefid));
					}

					if (rs != null) rs.close();
					pstmt.close();

				}

				String queryFilter = "";
				int queueIdFilter = 0;
				// For non-admins the query filter comes from a queue: the resolved queue if there
				// is one, otherwise the first queue linked to an activity of type 11 of this
				// process whose user list contains the user. With no such queue, queryFilter stays
				// empty.
				if(!isAdmin)
				{
					if(mQueueId > 0)
						queueIdFilter = mQueueId;
					else if(processdefid > 0)
					{
						pstmt = con.prepareStatement("Select QueueStreamTable.QueueId from ActivityTable, QueueStreamTable , UserQueueTable where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId  AND ActivityTable.ActivityId = QueueStreamTable.ActivityId  AND UserQueueTable.QueueId = QueueStreamTable.QueueId  AND ActivityTable.ActivityType = 11 AND ActivityTable.ProcessDefId = ?  AND UserQueueTable.UserId = ? ");
						pstmt.setInt(1,processdefid);
						pstmt.setInt(2,userID);
						pstmt.execute();
						rs = pstmt.getResultSet();

						if(rs != null && rs.next())
							queueIdFilter = rs.getInt("QueueId");
						rs.close();
						rs = null;
						pstmt.close();
						pstmt = null;
					}
					if(queueIdFilter > 0)
					{
						// Only the first element of the result is used. It is added to the
						// scenario 2 and 3 queries, and the scenario 1 query does not use it.
						String[] result = WFSUtil.getQueryFilter(con, queueIdFilter,dbType,wfu,queueFilter);
						queryFilter = result[0];

					}
				}

				// Process search (scenario 2, SearchTable) replaces the default view only when no
				// queue was resolved and at least one process definition id is known.
				if(mQueueId == 0 && procArr.size()>0)
				{
					tablename = "SearchTable";
					scenario = 2;
		  		}

				// Both fetch strings ask for one row more than the page size. The extra row is
				// counted but not written, so a next page shows as TotalCount exceeding
				// RetrievedCount.
				prefix = WFSUtil.getFetchPrefixStr(dbType,noOfRectoFetch+1);
				suffix = WFSUtil.getFetchSuffixStr(dbType,noOfRectoFetch+1," Where ");
				
				int iProcessVersionCount = 0;
				int iRecordsFetchedTillNow = 0;

				String operator1 = "";
				String operator2 = "";
				String srtby = "";

				StringBuffer tempArr[] = null;
				StringBuffer orderByConStr = null;
				StringBuffer orderByStr = null;
				
				// Operator1 is the strict comparison used to move past the last row, and operator2
				// is the inclusive one used when the sort key ties.
				switch(sortOrder)
				{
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

				// Returns the continuation condition and the ORDER BY clause. The flag for more
				// than one entry in procArr makes ProcessDefId the leading sort key.
				tempArr = getOrderByString(workItemId,tablename,processInstance,orderBy,srtby,operator1,operator2,lastValue,sortOrder,dbType,lastProcDefId,(procArr.size()>1),sortOnVersion);
				orderByConStr = tempArr[0];
				orderByStr = tempArr[1];
				//Condition for search 
				StringBuffer condStr = new StringBuffer();
				
				// A shared-queue search replaces every other criterion in condStr with a check on
				// the user's own items or the queues of the user's groups. The placeholder keeps
				// searchQueryData's shape, so scenario 2 gets an empty variable list.
				if(sharedQueueFlag == 'Y')
				{
					searchQueryData = new Object[]{" ", new ArrayList()};
					condStr.append(" AND ( Q_Userid = " + userID + " OR Q_QueueId in (Select QueueID from QUserGroupView where UserId = " + userID +")) ");
				}
				else
				{

					// In scenario 2 getSearchOnProcessStr applies the process-id restriction
					// through its own procCondition, so it is left out here.
					if(scenario !=2 )
					{
						if( procArr.size() == 1 )
							condStr.append(" and " + tablename + ".processdefid=" + ((Integer)procArr.get(0)).intValue());
						else if (procArr.size() > 1) 
						{
							// The leading 0 lets every real id be written after a comma; for ids 3
							// and 5 the text is processdefid in (0, 3, 5).
							condStr.append(" and " + tablename + ".processdefid in (0");
							while(procArr.size() >iProcessVersionCount) 
							{
								condStr.append(", ").append(((Integer)procArr.get(iProcessVersionCount++)).intValue());
							}
						
							condStr.append(") ");
						}
					}
	
					if(!pinstname.equals(""))
					{
						pinstname = WFSUtil.TO_STRING(pinstname,true,dbType);
						// The instance name becomes an upper-case LIKE pattern with '*' turned
						// into '%', so ab* becomes AB% matched against processinstanceid.
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".processinstanceid",false,dbType) ).append(" like ").append(sXMLParser.convertToSQLString(pinstname.trim().toUpperCase()).replace('*','%'));
					}

					// Date ranges arrive as from,to: the text before the first comma is the lower
					// bound and the rest is the upper bound. A range without a comma makes
					// substring throw, which ends as the generic 400/804 error.
					if(!createDate.equals(""))
						condStr.append(" and "+ tablename +".createddatetime between ").append(WFSUtil.TO_DATE(createDate.substring(0,createDate.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(createDate.substring(createDate.indexOf(",")+1),false,dbType));

					if(!introDate.equals(""))
						condStr.append(" and "+ tablename +".introductiondatetime between ").append(WFSUtil.TO_DATE(introDate.substring(0,introDate.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(introDate.substring(introDate.indexOf(",")+1),false,dbType));

					if(activityId != 0)
						condStr.append(" and ").append(tablename + ".ActivityId=").append(activityId);

					// '*' means any non-null value; any other non-empty text is compared as an
					// exact literal.
					if(introby.equals("*"))
						condStr.append(" and "+ tablename +".introducedby is not null ");
					else if (!introby.equals(""))
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".introducedby",false,dbType) ).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(introby,true,dbType),false,dbType));

					// State 6 with a range filters on entry time and requires instance state 6,
					// and state 1 with a range filters on creation time. State 2 restricts to
					// instance states 1 and 2 except in scenario 2, where getSearchOnProcessStr
					// skips the history table for it instead.
					if(state == 6 && !stateDateRange.equals(""))
						condStr.append(" and "+tablename+".entrydatetime between ").append(WFSUtil.TO_DATE(stateDateRange.substring(0,stateDateRange.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",")+1),false,dbType))
							.append(" and "+tablename+".ProcessInstanceState = 6");
					else if(state == 1 && !stateDateRange.equals(""))
						condStr.append(" and "+tablename+".CreatedDateTime between ").append(WFSUtil.TO_DATE(stateDateRange.substring(0,stateDateRange.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",")+1),false,dbType));
					else if(scenario !=2 && state == 2)
						condStr.append(" and ").append(tablename + ".ProcessInstanceState in (1, 2)");

					if(processinsState != 0)
					{
						condStr.append(" and ").append(tablename + ".ProcessInstanceState=").append(processinsState);
						if(!stateDateRange.equals(""))
							condStr.append(" and "+tablename+".entrydatetime between ").append(WFSUtil.TO_DATE(stateDateRange.substring(0,stateDateRange.indexOf(",")).trim(),false,dbType))
								.append(" and ").append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",")+1),false,dbType));
					}

					if(priority != 0)
						condStr.append(" and ").append(tablename + ".prioritylevel=").append(priority);

					// DelayFlag Y keeps items whose expected delay time is before the database's
					// current date, and N keeps those after it; the default B adds nothing.
					if(delayflag == 'Y' || delayflag == 'y') 
						condStr.append(" and ").append(tablename + ".ExpectedWorkItemDelayTime < ").append(WFSUtil.getDate(dbType));
					else if(delayflag == 'N' || delayflag == 'n')
						condStr.append(" and ").append(tablename + ".ExpectedWorkItemDelayTime > ").append(WFSUtil.getDate(dbType));

					// Fixed and system assignment differ only in assignmenttype: S for
					// system-assigned, anything else counts as fixed.
					if(!fixedAsgnUsr.equals(""))
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".assigneduser",false,dbType)).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(fixedAsgnUsr,true,dbType),false,dbType)).append(" and ").append(tablename + ".assignmenttype <>'S' ");

					if(!sysAsgnUsr.equals(""))
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".assigneduser",false,dbType)).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(sysAsgnUsr,true,dbType),false,dbType)).append(" and ").append(tablename + ".assignmenttype = 'S' ");

					// '*' here means locked by the same user the item is assigned to, not just
					// locked.
					if(lockByUser.equals("*"))
						condStr.append(" and "+tablename + ".lockedbyname is not null and ").append(tablename + ".lockedbyname=").append(tablename + ".assigneduser");
					else if(!lockByUser .equals(""))
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".lockedbyname",false,dbType)).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(lockByUser ,true,dbType),false,dbType));

					if(AssignedtoUser.equals("*"))
						condStr.append(" and "+tablename + ".assigneduser is not null ");
					else if(!AssignedtoUser.equals(""))
						condStr.append(" and " + WFSUtil.TO_STRING(tablename + ".assigneduser",false,dbType)).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(AssignedtoUser,true,dbType),false,dbType)); // Changed to do search on assigned user

					if(!validtillDate.equals(""))
						condStr.append(" and "+tablename+".validtill between ").append(WFSUtil.TO_DATE(validtillDate.substring(0,validtillDate.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(validtillDate.substring(validtillDate.indexOf(",")+1),false,dbType));

					if( refBy == 0)
						condStr.append(" and ").append(tablename + ".ReferredBy is not null");
					else if(refBy > 0)
						condStr.append(" and ").append(tablename + ".ReferredBy = ").append(refBy);

					// LockStatus and ExceptionStatus accept Y or N in either case, and the default
					// B adds no condition. ExceptionStatus Y is matched against InstrumentStatus
					// E.
					if( lockStatus == 'Y' || lockStatus == 'y') 
						condStr.append(" and ").append(tablename + ".LockStatus = 'Y' ");
					else if(lockStatus == 'N' || lockStatus=='n')
						condStr.append(" and ").append(tablename + ".LockStatus = 'N' ");

					if( instrumentStatus == 'Y' || instrumentStatus == 'y') 
						condStr.append(" and ").append(tablename + ".InstrumentStatus = 'E' ");
					else if(instrumentStatus == 'N' || instrumentStatus == 'n')
						condStr.append(" and ").append(tablename + ".InstrumentStatus = 'N' ");
					
					// The QueryInfo clause is appended last. Its variable names, with '.' changed
					// to '#', must match the column aliases the query builder exposes.
					searchQueryData = searchQueryData(con,sXMLParser,dbType,scenario);
					condStr.append(searchQueryData[0]);
				}


				StringBuffer exeStrBuffer = new StringBuffer();
				ResultSetMetaData rsmd = null;
				if(scenario == 1)
				{
					// For dbType 2 the query is wrapped in an outer select so the fetch suffix can
					// follow the sorted inner query; other types use the prefix alone.
					if(dbType == 2)
						exeStrBuffer.append("SELECT * from (");

					exeStrBuffer.append("SELECT ").append(prefix).append(tablename).append(".* from ").append(tablename);
				//Create the query
				
					exeStrBuffer.append(" Where ( 1 = 1 ") ;
					exeStrBuffer.append(condStr) ;
				
					exeStrBuffer.append(" ) " );
				
					// In scenario 1 the filter string is the only extra clause; the queue query
					// filter is not added.
					if (!filterString.trim().equals(""))
						exeStrBuffer.append(" AND (").append(filterString).append(" ) ");
				
					exeStrBuffer.append(orderByConStr).append(orderByStr);

					if(dbType == 2)
						exeStrBuffer.append(") ").append(suffix);
					
				}
				else if(scenario == 2)
				{
					// maxProcessDefId is still 0 when ProcessDefinitionID was given directly, so
					// that id is used.
					if(maxProcessDefId == 0) 
						maxProcessDefId = processdefid;

					// The temporary table's columns must match, in order, the 67 columns each
					// intermediate query in getSearchOnProcessStr selects, because the dbType 3
					// path inserts without a column list. Its primary key on ProcessInstanceId and
					// WorkitemId allows one row per work item.
					tempSearchTableName = WFSUtil.getTempTableName(con,"TempSearchTable",dbType);
					indexNameStr = "IDX1_TempSearchTable";
				
					//Create the temp table
					stmt = con.createStatement();

					WFSUtil.createTempTable(stmt, tempSearchTableName, 
											new StringBuffer().append("PROCESSINSTANCEID ").append(typeNVARCHAR).append("(63), ").append("QUEUENAME ").append(typeNVARCHAR).append("(63), ").append("PROCESSNAME ").append(typeNVARCHAR).append("(30), ").append("PROCESSVERSION SMALLINT,").append("ACTIVITYNAME ").append(typeNVARCHAR).append("(30), ").append("STATENAME ").append(typeNVARCHAR).append("(255), ").append("CHECKLISTCOMPLETEFLAG  ").append(typeNVARCHAR).append("(1), ").append("ASSIGNEDUSER ").append(typeNVARCHAR).append("(63), ").append("ENTRYDATETIME ").append(typeDateType).append(", ").append("VALIDTILL ").append(typeDateType).append(", ").append("WORKITEMID INT, ").append("PRIORITYLEVEL SMALLINT,").append("PARENTWORKITEMID  INT, ").append("PROCESSDEFID INT, ").append("ACTIVITYID INT, ").append("INSTRUMENTSTATUS ").append(typeNVARCHAR).append("(1),").append("LOCKSTATUS ").append(typeNVARCHAR).append("(1), ").append("LOCKEDBYNAME ").append(typeNVARCHAR).append("(63), ").append("CREATEDBYNAME ").append(typeNVARCHAR).append("(63), ").append("CREATEDDATETIME ").append(typeDateType).append(",").append("LOCKEDTIME ").append(typeDateType).append(", ").append("INTRODUCTIONDATETIME ").append(typeDateType).append(", ").append("INTRODUCEDBY ").append(typeNVARCHAR).append("(63), ").append("ASSIGNMENTTYPE ").append(typeNVARCHAR).append("(1),").append("PROCESSINSTANCESTATE  INT, ").append("QUEUETYPE ").append(typeNVARCHAR).append("(1), ").append("STATUS ").append(typeNVARCHAR).append("(255), ").append("Q_QUEUEID INT,").append("TURNAROUNDTIME INT, ").append("REFERREDBY SMALLINT, ").append("REFERREDTO SMALLINT, ").append("EXPECTEDPROCESSDELAYTIME ").append(typeDateType).append(", ").append("EXPECTEDWORKITEMDELAYTIME ").append(typeDateType).append(", ").append("PROCESSEDBY ").append(typeNVARCHAR).append("(63), ").append("Q_USERID SMALLINT, ").append("WORKITEMSTATE INT,").append("VAR_INT1 SMALLINT, ").append("VAR_INT2 SMALLINT, ").append("VAR_INT3 SMALLINT, ").append("VAR_INT4 SMALLINT,").append("VAR_INT5 SMALLINT, ").append("VAR_INT6 SMALLINT, ").append("VAR_INT7 SMALLINT, ").append("VAR_INT8 SMALLINT,").append("VAR_FLOAT1 NUMERIC(15, 2), ").append("VAR_FLOAT2 NUMERIC(15, 2), ").append("VAR_DATE1 ").append(typeDateType).append(", ").append("VAR_DATE2 ").append(typeDateType).append(",").append("VAR_DATE3 ").append(typeDateType).append(", ").append("VAR_DATE4 ").append(typeDateType).append(", ").append("VAR_LONG1 INT, ").append("VAR_LONG2 INT,").append("VAR_LONG3 INT, ").append("VAR_LONG4 INT, ").append("VAR_STR1 ").append(typeNVARCHAR).append("(255), ").append("VAR_STR2 ").append(typeNVARCHAR).append("(255),").append("VAR_STR3 ").append(typeNVARCHAR).append("(255), ").append("VAR_STR4 ").append(typeNVARCHAR).append("(255), ").append("VAR_STR5 ").append(typeNVARCHAR).append("(255), ").append("VAR_STR6 ").append(typeNVARCHAR).append("(255),").append("VAR_STR7 ").append(typeNVARCHAR).append("(255), ").append("VAR_STR8  ").append(typeNVARCHAR).append("(255), ").append("VAR_REC_1 ").append(typeNVARCHAR).append("(255), ").append("VAR_REC_2 ").append(typeNVARCHAR).append("(255),").append("VAR_REC_3  ").append(typeNVARCHAR).append("(255), ").append("VAR_REC_4 ").append(typeNVARCHAR).append("(255), ").append("VAR_REC_5 ").append(typeNVARCHAR).append("(255),").append("PRIMARY KEY (ProcessInstanceId, WorkitemId) ").toString(),
											indexNameStr,"Var_Rec_1, Var_Rec_2",dbType);
														
					// The temporary table is filled inside this call and the returned text only
					// reads from it, so it has to run before the finally block drops the table.
					exeStrBuffer = getSearchOnProcessStr(con,userID, condStr.toString(), filterString, queryFilter, orderByConStr.toString(), orderByStr.toString(), dataFlag, prefix, suffix, maxProcessDefId, procArr, activityId, state, stateDateRange, engine, dbType, tempSearchTableName, (ArrayList)searchQueryData[1], username);
				}
				else
				{
					exeStrBuffer = getSearchOnQueueStr(con, condStr.toString(), filterString, queryFilter, orderByConStr.toString(), orderByStr.toString(), dataFlag, prefix, suffix, mQueueId, dbType);
				}

				// The built SQL has no bind parameters, so it is prepared and run as it is.
				pstmt = con.prepareStatement(exeStrBuffer.toString());

				pstmt.execute();

				rs = pstmt.getResultSet();
				
				// Metadata is read only for DataFlag Y. Otherwise nRSize is 0 and the
				// user-variable loop below does not run.
				if(dataFlag == 'Y')
					rsmd = rs.getMetaData();

				int nRSize = (dataFlag == 'Y')?rsmd.getColumnCount():0;
				
				tempXml.append("\n<WorkItemList>\n");

				String userName = null;
				String personalName = null;
				// Every row raises tot, but only the first noOfRectoFetch rows are written. For
				// example, a page size of 100 with 101 rows returned gives RetrievedCount 100 and
				// TotalCount 101.
				while(rs.next())
				{
					if(iRecordsFetchedTillNow < noOfRectoFetch)
					{

						tempXml.append("\n<WorkItemInfo>\n");

						// Columns are read by position in the 36 fixed columns every query selects
						// first: 1 instance id, 8 assigned user, 11 work item id, 14 definition
						// id, 18 locked by, 23 introduced by, 36 work item state.
						tempXml.append(sXMLGen.writeValueOf("RegistrationNo", rs.getString(1)));

						tempXml.append(sXMLGen.writeValueOf("QueueName", rs.getString(2)));

						tempXml.append(sXMLGen.writeValueOf("ProcessName", rs.getString(3)));

						tempXml.append(sXMLGen.writeValueOf("ProcessVersionNo", rs.getString(4)));
						
						tempXml.append(sXMLGen.writeValueOf("ActivityName", rs.getString(5)));

						tempXml.append(sXMLGen.writeValueOf("WorkItemState", rs.getString(6)));

						tempXml.append(sXMLGen.writeValueOf("CheckListStatus", rs.getString(7)));

						userName = rs.getString(8) ;

						// Personal names come from the user cache under the key userName# plus the
						// login name. A null cache entry leaves the personal name null.
						WFUserInfo userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData(); 
						if (userInfo != null) 
							personalName = userInfo.getPersonalName();
						else
							personalName = null;

						tempXml.append(sXMLGen.writeValueOf("AssignedTo", userName));
						
						tempXml.append(sXMLGen.writeValueOf("AssignedToPersonalName", personalName));

						tempXml.append(sXMLGen.writeValueOf("PendingSince", rs.getString(9)));

						tempXml.append(sXMLGen.writeValueOf("ValidTill", rs.getString(10)));

						tempXml.append(sXMLGen.writeValueOf("WorkItemId", rs.getString(11)));

						tempXml.append(sXMLGen.writeValueOf("PriorityLevel", rs.getString(12)));

						tempXml.append(sXMLGen.writeValueOf("ParentWorkItemId", rs.getString(13)));

						String procDefId = rs.getString(14);
						tempXml.append(sXMLGen.writeValueOf("ProcessDefinitionId", procDefId));
						
						tempXml.append(sXMLGen.writeValueOf("ActivityId", rs.getString(15)));

						tempXml.append(sXMLGen.writeValueOf("InstrumentStatus", rs.getString(16)));

						tempXml.append(sXMLGen.writeValueOf("LockStatus", rs.getString(17)));

						userName = rs.getString(18) ;
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData(); 
						if (userInfo != null) 
							personalName = userInfo.getPersonalName();
						else
							personalName = null;

						tempXml.append(sXMLGen.writeValueOf("LockedByUserName", userName));
						
						tempXml.append(sXMLGen.writeValueOf("LockedByPersonalName", personalName));

						tempXml.append(sXMLGen.writeValueOf("CreatedByUserName", rs.getString(19)));

						tempXml.append(sXMLGen.writeValueOf("CreationDateTime", rs.getString(20)));

						tempXml.append(sXMLGen.writeValueOf("LockedTime", rs.getString(21)));

						tempXml.append(sXMLGen.writeValueOf("IntroductionDateTime", rs.getString(22)));

						userName = rs.getString(23) ;
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData(); 

						if (userInfo != null) 
							personalName = userInfo.getPersonalName();
						else
							personalName = null;

						tempXml.append(sXMLGen.writeValueOf("IntroducedBy", userName));
						
						tempXml.append(sXMLGen.writeValueOf("IntroducedByPersonalName", personalName));

						tempXml.append(sXMLGen.writeValueOf("AssignmentType", rs.getString(24)));

						tempXml.append(sXMLGen.writeValueOf("ProcessInstanceState", rs.getString(25)));

						tempXml.append(sXMLGen.writeValueOf("QueueType", rs.getString(26)));

						tempXml.append(sXMLGen.writeValueOf("Status", rs.getString(27)));						

						tempXml.append(sXMLGen.writeValueOf("QueueId", rs.getString(28)));						

						tempXml.append(sXMLGen.writeValueOf("Turnaroundtime", rs.getString(29)));						

						tempXml.append(sXMLGen.writeValueOf("Referredby", rs.getString(30)));						

						tempXml.append(sXMLGen.writeValueOf("Referredto", rs.getString(31)));

						// Columns 32 to 35 are selected but not written; column 36 becomes
						// WorkItemStateId.
						String stId = rs.getString(36);
						
						tempXml.append(sXMLGen.writeValueOf("WorkItemStateId",stId));
						// The Data element is written for every row, and it stays empty unless
						// DataFlag is Y.
						tempXml.append("<Data>\n");
					
						//uservar
						String tempValueStr = null; 
						BigDecimal floatValue = null;
						int coltype = 0;
						int wfType = 0;
						// User variables start at column 37. Their labels carry '#' where the name
						// had '.', because the SQL aliases replaced it, and the writer changes it
						// back, so a1#b is shown as a1.b.
						for(int iCounter = 0; iCounter < (nRSize - 36); iCounter++)
						{
							tempXml.append("<QueueData>\n");

							String valName = rsmd.getColumnLabel(37+iCounter);

							tempXml.append(sXMLGen.writeValueOf("Name",valName.replace('#','.')));

							//value
							coltype = rsmd.getColumnType(37+iCounter);
							wfType = WFSUtil.JDBCTYPE_TO_WFSTYPE(coltype);
							// Type 6 values are read as BigDecimal and written with its toString,
							// and a null becomes an empty string; every other type is read as a
							// string, so a null stays null.
							if(wfType == 6) 
							{
								floatValue = rs.getBigDecimal(37+iCounter);
								tempValueStr = (floatValue == null)?"":floatValue.toString();
							}
							else
								tempValueStr = rs.getString(37+iCounter);

							tempXml.append(sXMLGen.writeValueOf("Value",tempValueStr));

							tempXml.append("\n</QueueData>\n");
						}

						tempXml.append("</Data>\n");
						//end of uservar
						
					// InstrumentData Ends


					
						tempXml.append("\n</WorkItemInfo>\n");
						iRecordsFetchedTillNow++;
					}
				// fetching loop ends
					tot++;
				}

				if (rs != null) rs.close();
				pstmt.close();

				// With no rows, mainCode 18 is set and the finally block turns it into an
				// exception, so an empty search never returns a list.
				if(iRecordsFetchedTillNow > 0) 
				{
					tempXml.append("\n</WorkItemList>\n");
					tempXml.append(sXMLGen.writeValueOf("TotalCount",String.valueOf(tot)));
					tempXml.append(sXMLGen.writeValueOf("RetrievedCount",String.valueOf(iRecordsFetchedTillNow)));
				}
				else
				{
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode) ;	
					descr	= WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode) ;	
				descr	= WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// The success document wraps the list in WFSearchWorkItemList with MainCode 0. The
			// list was built in tempXml, so nothing of it is emitted on failure.
			if(mainCode == 0) 
			{
				outputXML = new StringBuffer(500);
				outputXML.append(sXMLGen.createOutputFile("WFSearchWorkItemList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				outputXML.append(tempXml);
				
				outputXML.append(sXMLGen.closeOutputFile("WFSearchWorkItemList"));
			}

		} // END OF TRY
		catch(SQLException e){
			// SQL errors are reported as FATAL; every other failure below is TEMPORARY.
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode) ;
			errType = "FATAL";
			// Error code 0 with SQL state 08S01 gets its text from JTSSQLError, and error code 0
			// with any other state leaves descr null. A non-zero code is reported as variables
			// missing or mismatched across versions.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = (new JTSSQLError(e.getSQLState()).getMessage()) + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
			descr = "Either some of the variables searched are missing or definition does not match across versions.(" + e.getMessage() + ")" ;
			}
		catch(NumberFormatException e){
			// Reached, among other ways, by a non-numeric LastValue for an integer sort column,
			// which getOrderByString parses.
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(NullPointerException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e){
			// Reached, among other ways, by the JTSExceptions that getSearchOnProcessStr throws
			// for an undefined criteria variable or a missing search activity.
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{

			//drop the temporary table
			try
			{
				// The temporary table is dropped first and errors are ignored, so a failed drop
				// cannot replace the search result or its error.
				WFSUtil.dropTempTable(stmt,tempSearchTableName,dbType);
			}catch(Exception e){}
			
			if(stmt != null)
			{
				
				try{stmt.close();}catch(Exception e){}
				stmt = null;
			}

			try
			{
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}catch(Exception e){}

			// Throwing here makes every non-zero mainCode, from the catch blocks or from the empty
			// and invalid-session paths, reach the caller as a WFSException; the return below runs
			// only on success.
			if(mainCode != 0)
				throw new WFSException(mainCode,subCode,errType,subject,descr);
		}
		return outputXML.toString();
	}

	/**
	 * Fills the temporary table for the process search and returns the final query that reads it.
	 * Rows from the five live work tables and the history table are inserted, each source already
	 * filtered, continued and capped at one page plus one, and the returned query sorts and limits
	 * them again. Criteria and result columns come from the user's search activity on the highest
	 * version; without such an activity it throws 838. The caller creates the temporary table
	 * before the call and drops it after running the returned query.
	 */
	private StringBuffer getSearchOnProcessStr(Connection con,int userID, String condStr, String filterString, String queryFilter,String orderByConStr, String orderByStr, char dataFlag,String fetchPrefix, String fetchSuffix,int maxProcessDefId, ArrayList processDefIds, int activityId, int state, String stateDateRange, String engineName, int dbType, String tempSearchTableName, ArrayList filterVarList,String username) throws SQLException, JTSException
	{
		// Setting debug to true prints each built query; it is a local constant.
		boolean debug = false;

		if(debug)
		{
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() condStr >> " + condStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() filterString >> " + filterString);		
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() orderByConStr >> " + orderByConStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() orderByStr >> " + orderByStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() fetchPrefix >> " + fetchPrefix);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() maxProcessDefId >> " + maxProcessDefId);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() activityId >> " + activityId);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() engineName >> " + engineName);
		}

		StringBuffer queryStrBuff = null;
		
		// Runs the dbType 3 inserts directly; it is closed in finally.
		Statement stmt = con.createStatement();
		
		PreparedStatement pstmt 	= null;
		CallableStatement cstmt		= null;
		ResultSet rs            	= null;

		StringBuffer filterColumnStr = null;
		StringBuffer resultColumnStr = new StringBuffer(100);
		StringBuffer joinCondition = new StringBuffer(100);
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
	
		WMAttribute attrib = null;
		String tempTableName = null;

		String searchFilter = null; 

		try
		{
			// procCondition is the text after processDefId: for [7] it is ' = 7', for [3, 5, 7] it
			// is ' in (3, 5, 7 ) ', and for an empty list it is ' = ' plus maxProcessDefId.
			if (processDefIds !=null && processDefIds.size()>0) 
			{
				int cnt = 0;
				if( processDefIds.size() == 1)
					procCondition.append(" = ");
				else
					procCondition.append(" in (");

				Iterator itr = processDefIds.iterator();
				while(itr.hasNext())
				{
					if( cnt > 0)
						procCondition.append(", ");

					procCondition.append(itr.next().toString());
					cnt++;
				}

				if( processDefIds.size() > 1)
					procCondition.append(" ) ");
			}
			else 
			{
				procCondition.append(" = ");
				procCondition.append(maxProcessDefId);
			}

			if(debug)
				WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() procCondition >> " + procCondition);
			
			int searchActivityID = 0;
			// The search activity is found for the highest version only, and its variable
			// definitions are used for every version in procCondition.
			searchActivityID = WFSUtil.getSearchActivityForUser(con,maxProcessDefId,userID,dbType);

			HashMap criteriaAttribMap = null;
			HashMap resultAttribMap = null;

			int scope = 0;
			int varType = 0;
			String fieldName = null;
			int extObj = 0;
			
			if(searchActivityID > 0)
			{
				// Each search variable is joined to its mapping row, and the outer join with the
				// null check keeps variables that have no mapping. Ordering by Scope and OrderId
				// only decides which filter template is kept, the last one read, because the
				// HashMaps below do not keep order.
				pstmt=con.prepareStatement(" Select FieldName, Scope, SystemDefinedName, VariableType, ExtObjID from WFSearchVariableTable left outer join VarMappingTable on " + WFSUtil.TO_STRING("WFSearchVariableTable.FieldName",false,dbType) + " = " + WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,dbType) + " where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and (VarMappingTable.ProcessDefID is null or VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) order by Scope asc, OrderId asc ");
				pstmt.setInt(1,maxProcessDefId);
				pstmt.setInt(2,searchActivityID);
				pstmt.execute();
				rs = pstmt.getResultSet();

				if(rs != null)
				{
					criteriaAttribMap = new HashMap();
					resultAttribMap = new HashMap();

					while(rs.next())
					{
						fieldName = rs.getString("FieldName");
						// Scope is reduced to its first character, held as an int, so the
						// comparisons below depend on that character alone.
						scope = rs.getString("Scope").charAt(0);						

						// 'F' : filter template
						if( scope == 'F')
						{
							// The expanded template is later ANDed to every intermediate query.
							// Setting fExtTableJoinFlag makes the code below expose every criteria
							// column and join the external table.
							searchFilter = WFSUtil.replaceFilterTemplate(con,fieldName,userID,username);
							fExtTableJoinFlag = true;

							if(debug)
								WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() searchFilter >> " + searchFilter);
						}
						else
						{
							sysDefName = rs.getString("SystemDefinedName");
							varType = rs.getInt("VariableType");
							extObj = rs.getInt("ExtObjID");
							
							// 'C' : criteria variable, otherwise a result variable
							if( scope == 'C')
								criteriaAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj,varType,'Q'));
							else
								resultAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj,varType,'Q'));
						}
					}

					rs.close();
					rs = null;
				}

				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}

				filterColumnStr = new StringBuffer(100);
			
				// With no filter template and no queue filter, only the variables named in
				// QueryInfo become columns, so the clause from searchQueryData resolves and
				// nothing else is selected. Otherwise every criteria variable becomes a column and
				// the external table is always joined.
				if(!fExtTableJoinFlag && (queryFilter == null || queryFilter.trim().length() <= 0))
				{
					// To get the variables only which are present in the filter expression created in StringListArray
					Iterator itr = filterVarList.iterator();
					while(itr.hasNext())
					{
						filterVar = (String)itr.next();
						attrib = (WMAttribute)criteriaAttribMap.get(filterVar.toUpperCase());
						if(attrib == null)
						{
							// A filter variable must also be defined as a search criteria variable.
							throw new JTSException(830, WFSErrorMsg.getMessage(830));
						}

						// For a QueryInfo name cust.amount whose criteria entry maps to
						// VAR_FLOAT1, this appends ', VAR_FLOAT1 as cust#amount'. An extObj of 1
						// marks a column of the external table.
						filterColumnStr.append(", ").append(attrib.name).append(" as ").append(filterVar.replace('.','#'));
						if(attrib.extObj == 1)
							filterExtTableJoinFlag = true;
					}
				}
				else
				{
					filterExtTableJoinFlag = true;
					Iterator itr = criteriaAttribMap.entrySet().iterator();
					while(itr.hasNext())
					{
						entry = (Map.Entry)itr.next();
						
						userDefName = (String)entry.getKey();
						attrib = (WMAttribute)entry.getValue();
						sysDefName = attrib.name;

						filterColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
					}
				}

				if(debug)
						WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() filterColumnStr >> " + filterColumnStr.toString());


				Iterator itr = resultAttribMap.entrySet().iterator();
				
				while(itr.hasNext())
				{
					entry = (Map.Entry)itr.next();
					
					userDefName = (String)entry.getKey();
					attrib = (WMAttribute)entry.getValue();
					sysDefName = attrib.name;

					// Result columns leave out scopes M and S, the VAR_REC_ link columns, STATUS
					// and SAVESTAGE. The rest follow the 36 fixed columns in HashMap order, which
					// is the order the caller reads from column 37.
					if( (attrib.scope != 'M') && (attrib.scope != 'S') && (!sysDefName.toUpperCase().startsWith("VAR_REC_")) && (!sysDefName.equalsIgnoreCase("STATUS")) && (!sysDefName.equalsIgnoreCase("SAVESTAGE")))
					{
						
						resultColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));

						if(attrib.extObj != 0)
							resultExtTableJoinFlag = true;

						if(debug)
						{
							WFSUtil.printOut("[WMSearch] getSearchOnProcessStr()  KEY >> " + entry.getKey() + " attrib.name >> " + attrib.name + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> " + attrib.scope + " attrib.type >> " + attrib.type + " attrib.value >> " + attrib.value + " attrib.userDefName >> " + userDefName);
						}
					}
				}

				if(debug)
					WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
			
				/* The external table is joined when - 
				 * 1. A filter string is applied
				 * 2. Any of the filter variables lies in the external table
				 * 3. Any of the result variables lies in the external table
				 */
				if( filterExtTableJoinFlag || resultExtTableJoinFlag || ((filterString!=null) && (filterString.trim().length() > 0)) )
				{
					try 
					{
						// A failure to get the external table name is ignored and leaves
						// extTableName null, so the search runs without the external join.
						extTableName = WFSExtDB.getTableName(engineName,maxProcessDefId,1);
					} 
					catch (Exception e) 
					{

					}

					if(debug)
						WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() extTableName >> " + extTableName);

					if(extTableName!=null && !extTableName.equals(""))
					{
						// RecordMappingTable gives, for each REC slot, the external column
						// matching Var_Rec_n. Each non-blank slot adds ' AND Var_Rec_n =
						// ext.column', which follows the ON 1 = 1 of every external join below.
						pstmt=con.prepareStatement("Select REC1, REC2, REC3, REC4, REC5 From RecordMappingTable " + lockHint + " Where processDefId = ?");
						pstmt.setInt(1,maxProcessDefId);
						pstmt.execute();
						rs = pstmt.getResultSet();
						
						String tempFieldVal = null;
						if(rs.next())
						{
							for(int i=1; i<=5; i++)
							{
								tempFieldVal = rs.getString("REC"+i);
								if (!rs.wasNull() && tempFieldVal.trim().length()>0)
								{
									joinCondition.append(" AND Var_Rec_" + i + " = " );
									joinCondition.append(extTableName);
									joinCondition.append(".");
									joinCondition.append(tempFieldVal);
								}
							}
						}
					}
	
					if(debug)
						WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() joinCondition >> " + joinCondition);

				}
		
				// On database types other than 3, each intermediate SELECT is handed to this
				// stored procedure as text; dbType 3 runs an INSERT into the temporary table
				// directly instead.
				cstmt = con.prepareCall("{call WFSearchMove(?)}");

				// State 6 skips the five live tables and state 2 skips the history table; any
				// other state searches both.
				if(state != 6)
				{
					for(int i=0; i<5; i++)
					{
						queryStrBuff = new StringBuffer(1000);
						// First Union
						switch(i)
						{
							case 0:
								tempTableName = "WorkListTable";
							break;

							case 1:
								tempTableName = "WorkInProcessTable";
							break;

							case 2:
								tempTableName = "WorkDoneTable";
							break;

							case 3:
								tempTableName = "WorkWithPSTable";
							break;

							case 4:
								tempTableName = "PendingWorkListTable";
							break;
						}
	
						if(dbType == 3)
						{
							queryStrBuff.append("Insert Into ");
							queryStrBuff.append(tempSearchTableName);
						}
	
						// The outer column list must keep the temporary table's column order,
						// because the dbType 3 insert has no column list.
						queryStrBuff.append(" Select processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5");
						queryStrBuff.append(" From ( Select ");
			
						// Each source is filtered, continued past the last row and limited to one
						// page plus one, so the temporary table holds at most six such batches
						// before the final query cuts them to one page.
						queryStrBuff.append(fetchPrefix);
						queryStrBuff.append(" * From ( Select SearchTable.* ");
						queryStrBuff.append(filterColumnStr);
						queryStrBuff.append(" From ( SELECT QueueDataTable.processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, QueueDataTable.workitemId, priorityLevel, ");
						queryStrBuff.append(tempTableName);
						queryStrBuff.append(".parentWorkitemId, ProcessInstanceTable.processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, ProcessInstanceTable.createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelay AS expectedProcessDelayTime, expectedWorkitemDelay AS expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5");
						queryStrBuff.append(" FROM ");
						queryStrBuff.append(tempTableName);
						queryStrBuff.append(lockHint);
						queryStrBuff.append(", ProcessInstanceTable ");
						queryStrBuff.append(lockHint);
						queryStrBuff.append(", QueueDataTable ");
						queryStrBuff.append(lockHint);
						queryStrBuff.append("WHERE ");
						queryStrBuff.append("QueueDataTable.processInstanceId = ProcessInstanceTable.processInstanceId AND ");
						queryStrBuff.append(tempTableName);
						queryStrBuff.append(".processInstanceId = QueueDataTable.processInstanceId AND ");
						queryStrBuff.append(tempTableName);
						queryStrBuff.append(".workitemId = QueueDataTable.workitemId");
						// The version is taken from ProcessInstanceTable, which is joined to the
						// other two tables on processInstanceId.
						queryStrBuff.append(" AND ProcessInstanceTable.processDefId");
						queryStrBuff.append(procCondition);
						// The derived table is named SearchTable because condStr qualifies its
						// columns with the scenario 2 table name SearchTable.
						queryStrBuff.append(") SearchTable");
						// Here the external table is joined only for filter variables or a filter
						// string; columns needed only for results are joined in the final query.
						if (extTableName!=null && !extTableName.equals("") && (filterExtTableJoinFlag || ( (filterString!=null) && (filterString.trim().length() > 0) ) ) )
						{
							queryStrBuff.append(" LEFT OUTER JOIN ");
							queryStrBuff.append(extTableName);
							queryStrBuff.append(lockHint);
							queryStrBuff.append(" ON 1 = 1 ");	
							queryStrBuff.append(joinCondition);
						}
						queryStrBuff.append(") SearchTable");
						queryStrBuff.append(" Where ( 1 = 1 ");
					
						// orderByConStr sits inside the bracketed chain with condStr, so its
						// leading 'and' extends that chain.
						queryStrBuff.append(condStr).append(orderByConStr).append(" ) ");

						if(!filterString.trim().equals(""))
							queryStrBuff.append(" AND (").append(filterString).append(" ) ");

						if(searchFilter != null && !searchFilter.trim().equals(""))
							queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
					
						if(!queryFilter.trim().equals(""))
							queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
					
						queryStrBuff.append(orderByStr);
						queryStrBuff.append(") ProcessSearchTable ");
						queryStrBuff.append(fetchSuffix);
						queryStrBuff.append(queryLockHint);
						
						if(debug)
							WFSUtil.printOut("[WFSearch] getSearchOnProcessStr() Intermmediate Query For " + tempTableName + ">>\n " + queryStrBuff + "\n");
						
						if(dbType == 3)
						{
							stmt.execute(queryStrBuff.toString());
						}
						else
						{
							// On dbType 1 only error 2627 is ignored, per table; any other
							// SQLException ends the search.
							cstmt.setString(1,queryStrBuff.toString());
							try
							{
								cstmt.execute();
							}
							catch(SQLException sqle)
							{
								// Ignoring the unique key violation error in case of sql.
								if ((dbType != 1) ||  (sqle.getErrorCode() != 2627 ))
									throw sqle;
							}
						}
					}
				}
			
				// 2nd Union
				if(state != 2)
				{
					queryStrBuff = new StringBuffer(1000);

					if(dbType == 3)
					{
						queryStrBuff.append("Insert into ");
						queryStrBuff.append(tempSearchTableName);
					}
					
					queryStrBuff.append(" Select processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5 From ( Select ");
					queryStrBuff.append(fetchPrefix);
					queryStrBuff.append(" * From (Select processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5");
					queryStrBuff.append(filterColumnStr);
					queryStrBuff.append(" FROM");
					queryStrBuff.append(" QueueHistoryTable ");
					queryStrBuff.append(lockHint);
					if (extTableName!=null && !extTableName.equals("") && (filterExtTableJoinFlag || ( (filterString!=null) && (filterString.trim().length() > 0) ) ) ) 
					{
						queryStrBuff.append(" LEFT OUTER JOIN ");
						queryStrBuff.append(extTableName);
						queryStrBuff.append(lockHint);
						queryStrBuff.append(" ON 1 = 1 ");
						queryStrBuff.append(joinCondition);
					}
					queryStrBuff.append(" Where processDefId ");
					queryStrBuff.append(procCondition);
					queryStrBuff.append(") SearchTable Where ( 1 = 1 ");
					queryStrBuff.append(condStr).append(orderByConStr);
	
					// For state 6 the history rows also get the entry-date range, here without a
					// table qualifier.
					if(state == 6 && !stateDateRange.equals(""))
					{
					queryStrBuff.append(" and ").append("EntryDateTime between ").append(WFSUtil.TO_DATE(stateDateRange.substring(0,stateDateRange.indexOf(",")).trim(),false,dbType))
							.append(" and ").append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",")+1),false,dbType));
					}
					queryStrBuff.append(" )");
					if(!filterString.trim().equals(""))
						queryStrBuff.append(" AND (").append(filterString).append(" ) ");

					if(searchFilter != null && !searchFilter.trim().equals(""))
						queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
				
					if(!queryFilter.trim().equals(""))
						queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
				
					queryStrBuff.append(orderByStr);
					queryStrBuff.append(") ProcessSearchTable ");
					queryStrBuff.append(fetchSuffix);
					queryStrBuff.append(queryLockHint);
					
					if(debug)
						WFSUtil.printOut("[WFSearch] getSearchOnProcessStr() Intermmediate Query >>\n " + queryStrBuff + "\n");
					
					// The history insert ignores no SQL errors, unlike the live-table inserts.
					if(dbType == 3)
					{
						stmt.execute(queryStrBuff.toString());
					}
					else
					{
						cstmt.setString(1,queryStrBuff.toString());
						cstmt.execute();
					}
				}
			}
			else
				throw new JTSException(838, WFSErrorMsg.getMessage(838));

			// The returned query reads only the temporary table: the 36 fixed columns and then the
			// result variables, sorted by orderByStr and limited by the fetch strings. It is
			// returned, not run, so the caller runs it before the table is dropped.
			queryStrBuff = new StringBuffer(1000);
		
			queryStrBuff.append("Select * From ( Select ");
			queryStrBuff.append(fetchPrefix);
			queryStrBuff.append(" processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState ");
			queryStrBuff.append(resultColumnStr);
			queryStrBuff.append(" From ");
			queryStrBuff.append(tempSearchTableName);
			queryStrBuff.append(lockHint);
			// Here the external table is joined for result variables or a filter string.
			if (extTableName!=null && !extTableName.equals("") && (resultExtTableJoinFlag || ( (filterString!=null) && (filterString.trim().length() > 0) ) ) ) 
			{
				queryStrBuff.append(" LEFT OUTER JOIN ");
				queryStrBuff.append(extTableName);
				queryStrBuff.append(lockHint);
				queryStrBuff.append(" ON 1 = 1 ");
				queryStrBuff.append(joinCondition);
			}
			queryStrBuff.append(orderByStr);
			queryStrBuff.append(") ProcessSearchTable ");
			queryStrBuff.append(fetchSuffix);
			queryStrBuff.append(queryLockHint);

			if(debug)
				WFSUtil.printOut("[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " + queryStrBuff + "\n");

		}
		finally
		{
				// All four statement objects are closed with errors ignored, so an exception in
				// any step does not leave them open; the temporary table is left for the caller to
				// drop.
				if(rs != null)
				{
					try {rs.close();} catch(Exception e){}
					rs = null;
				}
				if(stmt != null)
				{
					try {stmt.close();} catch(Exception e){}
					stmt = null;
				}
				if(pstmt != null)
				{
					try {pstmt.close();} catch(Exception e){}
					pstmt = null;
				}
				if(cstmt != null)
				{
					try {cstmt.close();} catch(Exception e){}
					cstmt = null;
				}
		} 

		return queryStrBuff;
	}

	/**
	 * Builds, without running it, the queue query: the union of WorkListTable and
	 * WorkInProcessTable rows in the queue, each filtered by condStr, the paging condition, the
	 * filter string and the queue filter, then sorted and limited to one page plus one. Aliases
	 * stored for the queue in VarAliasTable add returned columns after the 36 fixed ones. dataFlag
	 * is not used here.
	 */
	private StringBuffer getSearchOnQueueStr(Connection con,String condStr, String filterString, String queryFilter,String orderByConStr, String orderByStr, char dataFlag,String fetchPrefix, String fetchSuffix, int queueId, int dbType) throws SQLException
	{
		boolean debug = false;
		if(debug)
		{
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() condStr >> " + condStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() filterString >> " + filterString);		
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() orderByConStr >> " + orderByConStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() orderByStr >> " + orderByStr);
			WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() fetchPrefix >> " + fetchPrefix);
		}
		StringBuffer				columnListToSelect  			= null;
		StringBuffer				queryStrBuff 					= null;		

		PreparedStatement         	pstmt 							= null;
		ResultSet                 	rs            					= null;
		
		StringBuffer 				aliasStr 						= new StringBuffer();
		StringBuffer 				paramStr 						= new StringBuffer();

		String lockHint = WFSUtil.getTableLockHintStr(dbType);
		String queryLockHint = WFSUtil.getQueryLockHintStr(dbType);

		try
		{
			// Only aliases with ToReturn Y are read, in ID order, which sets their column order
			// after the fixed columns.
			pstmt = con.prepareStatement("SELECT Param1, Alias FROM VarAliasTable WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID");
			pstmt.setInt(1,queueId);
			pstmt.execute();
				
			rs = pstmt.getResultSet();

			if(rs != null)
			{
				String paramName = "";
				String aliasName = "";

				while(rs.next())
				{
					paramName = rs.getString("Param1");
					aliasName = rs.getString("Alias");
					// Each alias is added twice: aliasStr selects it inside each union branch,
					// where ProcessInstanceName and CreatedDateTime are qualified with
					// ProcessInstanceTable, and paramStr selects it again in the outer query. For
					// example, Param1 VAR_INT1 with Alias Amt adds ', VAR_INT1 As Amt' to both.
					if(paramName.equalsIgnoreCase("ProcessInstanceName"))
						paramStr.append(" , ProcessInstanceId");
					else
						paramStr.append(" , ").append(paramName);
					paramStr.append(" As ");
					paramStr.append(aliasName);
					if(paramName.equalsIgnoreCase("ProcessInstanceName"))
						paramName = "ProcessInstanceTable.ProcessInstanceId";
					if(paramName.equalsIgnoreCase("CreatedDateTime"))
						paramName = "ProcessInstanceTable.CreatedDateTime";
					aliasStr.append(", ");
					aliasStr.append(paramName);
					aliasStr.append(" As ");
					aliasStr.append(aliasName);
				}
				rs.close();
			}
		
			rs = null;
			pstmt.close();
			pstmt = null;
	
			columnListToSelect = new StringBuffer(1000);
			queryStrBuff = new StringBuffer(1000);

			// The inner select list gives the 36 fixed columns in the order the caller reads them,
			// then the user variables.
			columnListToSelect.append(" QueueDatatable.processInstanceId, queueName, processName, processVersion, ");
			columnListToSelect.append(" activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill,");
			columnListToSelect.append(" QueueDatatable.workitemId, priorityLevel, QueueDatatable.parentWorkitemId,");
			columnListToSelect.append(" ProcessInstanceTable.processDefId, activityId, instrumentStatus, lockStatus, lockedByName,");
			columnListToSelect.append(" createdByName, ProcessInstanceTable.createdDateTime, lockedTime, introductionDateTime,");
			columnListToSelect.append(" introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId,");
			columnListToSelect.append(" NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelay AS expectedProcessDelayTime,");
			columnListToSelect.append(" expectedWorkitemDelay AS expectedWorkitemDelayTime, processedBy, q_userId, workitemState,");

			columnListToSelect.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
			columnListToSelect.append(" VAR_FLOAT1, VAR_FLOAT2,");
			
			columnListToSelect.append(" VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, ");
			
			columnListToSelect.append(" VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4,");
			columnListToSelect.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8");
			
			queryStrBuff.append("SELECT * From ( SELECT ");
			queryStrBuff.append(fetchPrefix);
			queryStrBuff.append(" processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState");
			queryStrBuff.append(paramStr);
			queryStrBuff.append(" FROM (");
			queryStrBuff.append(" SELECT * FROM (");
			queryStrBuff.append(" SELECT ");
			queryStrBuff.append(columnListToSelect);
			queryStrBuff.append(aliasStr);
			queryStrBuff.append(" FROM");
			queryStrBuff.append(" WorkListTable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(", ProcessInstanceTable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(", QueueDatatable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(" WHERE");
			queryStrBuff.append(" Worklisttable.ProcessInstanceId = QueueDatatable.ProcessInstanceId");
			queryStrBuff.append(" AND Worklisttable.Workitemid =QueueDatatable.Workitemid");
			queryStrBuff.append(" AND Worklisttable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId");
			// The queue id is written into the SQL text, and each branch is restricted to that
			// queue before the search conditions apply.
			queryStrBuff.append(" AND Q_QueueId = ");
			queryStrBuff.append(queueId);
			// Each branch is aliased WFSearchView so the scenario 3 qualifiers in condStr and
			// orderByConStr resolve.
			queryStrBuff.append(" ) WFSearchView ");
			queryStrBuff.append(" WHERE ( 1 = 1 ");
			queryStrBuff.append(condStr).append(orderByConStr).append(")");
			
			if(!filterString.trim().equals(""))
				queryStrBuff.append(" AND (").append(filterString).append(" ) ");

			if(!queryFilter.trim().equals(""))
				queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");

			// UNION ALL keeps the rows of both tables without removing duplicates.
			queryStrBuff.append(" UNION ALL ");
			queryStrBuff.append(" SELECT * FROM (");
			queryStrBuff.append(" SELECT ");
			queryStrBuff.append(columnListToSelect);
			queryStrBuff.append(aliasStr);
			queryStrBuff.append(" FROM");
			queryStrBuff.append(" WorkInProcessTable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(", ProcessInstanceTable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(", QueueDatatable ");
			queryStrBuff.append(lockHint);
			queryStrBuff.append(" WHERE");
			queryStrBuff.append(" WorkInProcessTable.ProcessInstanceId = QueueDatatable.ProcessInstanceId");
			queryStrBuff.append(" AND WorkInProcessTable.Workitemid =QueueDatatable.Workitemid");
			queryStrBuff.append(" AND WorkInProcessTable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId");
			queryStrBuff.append(" AND Q_QueueId = ");
			queryStrBuff.append(queueId);
			queryStrBuff.append(" ) WFSearchView ");
			queryStrBuff.append(" WHERE ( 1 = 1 ");
			queryStrBuff.append(condStr).append(orderByConStr).append(")");

			if(!filterString.trim().equals(""))
				queryStrBuff.append(" AND (").append(filterString).append(" ) ");

			if(!queryFilter.trim().equals(""))
				queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");

			// The union is sorted by the column positions in orderByStr and then limited by the
			// prefix and suffix.
			queryStrBuff.append(" ) WFSearchView ");
			queryStrBuff.append(orderByStr);
			queryStrBuff.append(" ) WFSearchView ");
			queryStrBuff.append(fetchSuffix);
			queryStrBuff.append(queryLockHint);

			if(debug)
				WFSUtil.printOut("[WMSearch] getSearchOnProcessStr() queryStrBuff >> " + queryStrBuff);

		}
		finally
		{
				if(rs != null)
				{
					try{rs.close();}catch(Exception e){}
					rs = null;
				}
				if(pstmt != null)
				{
					try{pstmt.close();}catch(Exception e){}
					pstmt = null;
				}
		}
		return queryStrBuff;
	}

	/**
	 * Builds the paging pieces: [0] a condition that keeps only rows after the last shown row in
	 * the chosen order, and [1] an ORDER BY on column positions. Work item id (11) is the last
	 * tie-breaker, with process instance id (1) before it unless it is already the sort key.
	 * Positions refer to the 36 fixed columns, for example 12 for priority and 9 for entry time.
	 * When several versions are searched, ProcessDefId leads the order, and the condition also
	 * admits the versions that sort after the last row's version.
	 */
	private StringBuffer[] getOrderByString(int workItemId,String tablename,String processInstance,int orderBy,String srtby,String operator1,String operator2,String lastValue, char sortOrder, int dbType, int lastProcDefId,boolean bVersionExists, String sortOnVersion) throws JTSException
	{
		StringBuffer lastValueStr = new StringBuffer(100);
		StringBuffer lastValueOrderStr = new StringBuffer(50);

		String columnName = "";
		boolean dbTypeOracle = false;
		int sortColumn = 0;

		// dbTypeOracle only changes how null sort keys are handled in the continuation conditions
		// below.
		if(dbType == 2 || dbType == 3)
			dbTypeOracle = true;

		// An OrderBy outside 1 to 18 leaves columnName empty and sortColumn 0, so the ORDER BY
		// starts with position 0.
		switch(orderBy)
		{
			case 1: 
				columnName = ".PriorityLevel ";
				sortColumn = 12;
			break;
			case 2:
				columnName = ".processinstanceid ";
				sortColumn = 1;
			break;
			case 3: 
				columnName = ".ActivityName ";
				sortColumn = 5;
			break;
			case 4:
				columnName = ".lockedByname ";
				sortColumn = 18;
			break;
			case 5:
				columnName = ".introducedby ";
				sortColumn = 23;
			break;
			case 6:
				columnName = ".InstrumentStatus ";
				sortColumn = 16;
			break;
			case 7:
				columnName = ".CheckListCompleteFlag ";
				sortColumn = 7;
			break;
			case 8:
				columnName = ".lockstatus ";
				sortColumn = 17;
			break;
			case 9:
				columnName = ".statename ";
				sortColumn = 6;
			break;
			case 10:
				columnName = ".entrydatetime ";
				sortColumn = 9;
			break;
			case 11:
				columnName = ".ValidTill ";
				sortColumn = 10;
			break;
			case 12:
				columnName = ".LockedTime ";
				sortColumn = 21;
			break;
			case 13:
				columnName = ".introductiondatetime ";
				sortColumn = 22;
			break;
			case 14:
				columnName = ".queuename ";
				sortColumn = 2;
			break;
			case 15:
				columnName = ".processname ";
				sortColumn = 3;
			break;
			case 16:
				columnName = ".assigneduser ";
				sortColumn = 8;
			break;
			case 17:
				columnName = ".Status ";
				sortColumn = 27;
			break;
			case 18:
				columnName = ".createddatetime ";
				sortColumn = 20;
			break;
			default:
		}		

		// These flags set how lastValue is written: dates through TO_DATE, text through TO_STRING,
		// and the rest, priority included, parsed as an integer, so a non-numeric last value there
		// throws NumberFormatException. bNullable marks the columns that get the extra null
		// branch.
		boolean bStringTypeField = 
						((orderBy >= 2 && orderBy <= 9) || (orderBy >= 14 && orderBy <= 17))?true:false;
		boolean bDateTypeField = 
						(orderBy == 10 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 18)?true:false;

		boolean bNullable = 
						(orderBy == 4 || orderBy == 5 || orderBy == 9 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 14 || orderBy == 16 || orderBy == 17)?true:false;

		if(!lastValue.equals(""))
    		{
    			if(bDateTypeField)
    				lastValue = WFSUtil.TO_DATE(lastValue,true,dbType);
    			else if(bStringTypeField)
    				lastValue = WFSUtil.TO_STRING(lastValue,true,dbType);
    			else
    				lastValue = String.valueOf(Integer.parseInt(lastValue.trim()));
    		}
    		// Example with PriorityLevel ascending, last value 3, work item 5 of instance literal
    		// I, table T: and ( (T.PriorityLevel >3 or (T.PriorityLevel >=3 and T.workitemid>5 and
    		// T.ProcessInstanceId=I) or (T.PriorityLevel >=3 and T.ProcessInstanceId>I))). This
    		// keeps a higher priority, the same instance with a later work item, or a later
    		// instance.
    		if( workItemId > 0 && !lastValue.equals(""))
    		{
			// With several versions and a known last version, the whole condition is nested under
			// ProcessDefId = lastProcDefId; the closing bracket and the Or for later versions are
			// added after the branches.
			if(bVersionExists && (lastProcDefId > 0))
			{
				lastValueStr.append(" and ( (").append(" ProcessDefId = ").append(lastProcDefId).append(" And (");
			}
			else
				lastValueStr.append(" and ( (");

    			lastValueStr.append(tablename).append(columnName).append(operator1).append(lastValue);
						
    			// Ordering by process instance id needs only two cases: a later instance, or the
    			// same instance with a later work item.
    			if(orderBy == 2) /* Order by ProcessInstanceId */
    			{
    				lastValueStr.append(" or (");
    				lastValueStr.append(tablename).append(".workitemid").append(operator1).append(workItemId).append(" and ");
    				lastValueStr.append(tablename).append(".ProcessInstanceId").append("=").append(processInstance).append(")");
    				lastValueStr.append(") )\t"); 
    			}
    			else
    			{
	    			lastValueStr.append(" or (");
	    			lastValueStr.append(tablename).append(columnName).append(operator2).append(lastValue).append(" and ");
	    			lastValueStr.append(tablename).append(".workitemid").append(operator1).append(workItemId).append(" and ");
	    			lastValueStr.append(tablename).append(".ProcessInstanceId").append("=").append(processInstance).append(") ");
	
	    			lastValueStr.append(" or (");
	    			lastValueStr.append(tablename).append(columnName).append(operator2).append(lastValue).append(" and ");
	    			lastValueStr.append(tablename).append(".ProcessInstanceId").append(operator1).append(processInstance).append(")");
	    			lastValueStr.append(")");

    				// For nullable columns, rows with a null key are also admitted when sorting
    				// ascending on dbType 2 or 3, or descending on other types, the cases where
    				// the code treats nulls as coming after all values.
    				if(bNullable)
	    			{
	    				lastValueStr.append(
	    				(sortOrder == 'A')?
	    									((dbTypeOracle)?
	    									new StringBuffer().append(" or ").append(tablename).append(columnName).append(" is null").toString()
	    									:	
	    									"")
								
										:	
	    									((dbTypeOracle)?
	    									""
	    									:	
	    									new StringBuffer().append(" or ").append(tablename).append(columnName).append(" is null").toString())
	    									);
	    			}

	    			lastValueStr.append(")");
    			}
    		}
    		else if( lastValue.equals("") && workItemId > 0)
    		{
    			// A last row with a null key continues among the null rows by instance and work
    			// item. It then admits the non-null rows on the side that follows the nulls:
    			// ascending on types other than 2 and 3, or descending on 2 and 3.
    			lastValueStr.append(" and ((");
    			lastValueStr.append(tablename).append(columnName).append(" is null ");
    			lastValueStr.append(" and ( (");
    			lastValueStr.append(tablename).append(".workitemid").append(operator1).append(workItemId).append(" and ");
    			lastValueStr.append(tablename).append(".ProcessInstanceId").append("=").append(processInstance).append(") ");
				
    			lastValueStr.append(" or (");
    			lastValueStr.append(tablename).append(".ProcessInstanceId").append(operator1).append(processInstance).append(")))");
				
    			lastValueStr.append(
    			(sortOrder == 'A')?
    									((dbTypeOracle)?
    									""
    									: 
    									new StringBuffer().append(" or ").append(tablename).append(columnName).append(" is not null ").toString())
							
									: 	((dbTypeOracle)?
    									new StringBuffer().append(" or ").append(tablename).append(columnName).append(" is not null").toString()
    									: 
    									""));

				lastValueStr.append(")");
    		}

		// Admits rows from versions that come after the last one: with SortOnVersion Y, lower ids
		// when ascending and higher ids when descending; otherwise higher ids when descending and
		// lower ids in every other case.
		if(bVersionExists && (lastProcDefId > 0))
		{
			lastValueStr.append(" Or ProcessDefid ");
			if(sortOnVersion.equals("Y"))
			{
				if(sortOrder == 'A')
					lastValueStr.append(" < ");
				else
					lastValueStr.append(" > ");
			}	
			else
			{
				if(sortOrder == 'D')
					lastValueStr.append(" > ");
				else
					lastValueStr.append(" < ");
			}
			lastValueStr.append(lastProcDefId);
			lastValueStr.append(")");
		}

		lastValueOrderStr.append(" order by ");
		// The version order agrees with the comparison above; for example, SortOnVersion Y with
		// 'A' sorts ProcessdefId DESC and admits ids below the last one.
		if(bVersionExists)
		{
			if(sortOnVersion.equals("Y"))
			{
				if(sortOrder == 'A')
					lastValueOrderStr.append("ProcessdefId ").append("DESC, ");
				else
					lastValueOrderStr.append("ProcessdefId ").append("ASC, ");
			}
			else
			{
				if(sortOrder == 'D')
					lastValueOrderStr.append("ProcessdefId ").append("ASC, ");
				else	
					lastValueOrderStr.append("ProcessdefId ").append("DESC, ");
			}
		}

		// For example, OrderBy 10 ascending gives ' order by 9  ASC , 1  ASC , 11  ASC', and
		// OrderBy 2 drops the middle key because position 1 is already the sort key.
		lastValueOrderStr.append(sortColumn).append(" ").append(srtby).append(" , ");

		if(orderBy != 2)
		{
			lastValueOrderStr.append("1 ").append(srtby).append(" , ");
		}

		lastValueOrderStr.append("11 ").append(srtby);

		return new StringBuffer[]{lastValueStr,lastValueOrderStr};

	}

	/**
	 * Turns each QueryInfo element into a condition on a column alias and joins them with their
	 * JoinCondition. It returns ' and ( ... ) ', or a single space when there are no elements,
	 * together with the distinct variable names, dots kept, in the order first seen. Any parsing
	 * or validation problem is rethrown as WFSException 400/804.
	 */
	private Object[] searchQueryData(Connection con, XMLParser sXMLParser, int dbType, int scenario) throws JTSException, WFSException
	{
		StringBuffer 		queryadd 	= new StringBuffer() ;	
		ArrayList filterVarList = new ArrayList();
		String 				JoinCond				= "" ; 
		String 				sRetVal					= null;
		String 				uservarname				= "";
		int    				vartype					= 0;	
		int    				noOffields				= 0;
		int 				startindex         		= 0;
		int 				endindex           		= 0;
		String 				oper					= "";
		int 				origOper				= 0;
		String 				varvalue				= "";
		boolean				exttable				= false;	
		String				sTagToParse				= "";
		int 				Id 						= 0;
		try
		{		
			sTagToParse = "QueryInfo";
			noOffields = sXMLParser.getNoOfFields(sTagToParse);
			
			// Each element is found by starting the search after the previous element's end.
			// noOffields is lowered first, so it is 0 on the last element, whose JoinCondition is
			// neither checked nor written.
			while (noOffields>0)
			{
				boolean bNotEqual = false;
				noOffields--;
				startindex  = sXMLParser.getStartIndex(sTagToParse, endindex, 0);
				endindex    = sXMLParser.getEndIndex(sTagToParse,startindex, 0);
				varvalue	= sXMLParser.getValueOf("VarValue",startindex, endindex);

				Id = 0;
				uservarname			= sXMLParser.getValueOf("VarName",startindex, endindex);
				
				if(!filterVarList.contains(uservarname)) // To create a list containing the filter varibles used.
					filterVarList.add(uservarname);

				// The SQL name uses '#' for '.', matching the aliases getSearchOnProcessStr gives
				// criteria columns; the list above keeps the dotted name for the attribute lookup.
				uservarname = uservarname.replace('.','#');
				oper				= sXMLParser.getValueOf("Operator",startindex, endindex);

				try
				{
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				}
				catch(NumberFormatException ex)
				{
					oper = " = ";
					origOper = 3; // Equal to
				}
				
				JoinCond			= sXMLParser.getValueOf("JoinCondition",startindex,endindex);
				// VarName may hold only letters, digits, '_', '#' and '$' after the replacement,
				// and every element but the last must join with AND or OR, because both are
				// written into the SQL text.
				if(!uservarname.matches("[A-Za-z0-9_#$]+"))
					throw new IllegalArgumentException("Invalid VarName");
				if(noOffields>=1 && !JoinCond.trim().equalsIgnoreCase("AND") && !JoinCond.trim().equalsIgnoreCase("OR"))
					throw new IllegalArgumentException("Invalid JoinCondition");
				try
				{
					// A missing or non-numeric VarType becomes 10.
					vartype 			= Integer.parseInt(sXMLParser.getValueOf("VarType",startindex, endindex));
				}
				catch(NumberFormatException ex)
				{
					vartype = 10;
				}
				
				if (origOper == 4) // For Not-Equal-To 
					bNotEqual = true;
				
				// Type 8 compares both sides through TO_SHORT_DATE. For not-equal, a null column
				// also matches, giving ( x is null or x op v ).
				if( vartype == 8 )
				{
					String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname,false,dbType);
					String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(),true,dbType);

					queryadd.append(" ").append((bNotEqual)?(new StringBuffer().append("(").append(tmpVarName).append(" is null or ")).toString():"").append(tmpVarName);

					queryadd.append(" ").append(oper).append( " " ); 

					queryadd.append(tmpVarValue);

					queryadd.append( " " ).append((bNotEqual)?(")"):"");
					queryadd.append( " " ).append((noOffields>=1) ? JoinCond : "").append( " " ); 
				}
				else
				{
					// Other types go through TO_SQL with the value trimmed and upper-cased; for
					// operators 7 and 8 the value also goes through convertToSQLString with '*'
					// turned into '%'. For example, VarName a.b, Operator 3, VarValue x and
					// JoinCondition AND, followed by one more element, gives ' a#b = ' then X in
					// TO_SQL form, then AND.
					queryadd.append(" ").append((bNotEqual)?(new StringBuffer().append("(").append(WFSUtil.TO_SQL(uservarname,vartype,dbType,false)).append(" is null or ")).toString():"").append(WFSUtil.TO_SQL(uservarname,vartype,dbType,false));
					queryadd.append(" ").append(oper).append( " " ); 
					varvalue = WFSUtil.TO_SQL(varvalue.trim().toUpperCase(),vartype,dbType,true);
					queryadd.append((origOper==7||origOper==8)?(sXMLParser.convertToSQLString(varvalue.trim().toUpperCase()).replace('*','%')):(varvalue.trim().toUpperCase()));
					queryadd.append( " " ).append((bNotEqual)?(")"):"");
					queryadd.append( " " ).append((noOffields>=1) ? JoinCond : "").append( " " ); 
				}
			}	
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			throw new WFSException(400, 804, "TEMPORARY", WFSErrorMsg.getMessage(400), e.toString());
		}
		finally
		{			
			// The return text is built even when an exception is leaving the method; in that case
			// the throw wins and the text is discarded.
			if (queryadd.length() >0)
				sRetVal = new StringBuffer().append(" and (").append(queryadd.toString()).append(") ").toString();
			else 
				sRetVal = " " ;
		}
		
		return new Object[]{sRetVal,filterVarList};
	}
}
