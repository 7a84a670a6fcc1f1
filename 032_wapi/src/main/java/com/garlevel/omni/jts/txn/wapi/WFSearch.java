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

public class WFSearch extends NGOServerInterface
{

	@Override
	public String execute(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObject) throws JTSException, WFSException
	{
		String strOption = xmlParserObject.getValueOf("Option","",false);
		String strOutput = null;
		String ArchiveSearch = xmlParserObject.getValueOf("ArchiveSearch","N",true);
		
		if(ArchiveSearch.trim().equalsIgnoreCase("Y"))
			strOutput=WFSearchWorkItemsOnTargetCabinet(con, xmlParserObject, xmlGenObject);
		else
		{
			if(strOption.equals("WFSearchWorkItemList")){
				strOutput=WFSearchWorkItems(con, xmlParserObject, xmlGenObject);
			}
			else if(strOption.equals("WMSearchWorkItems")){
				strOutput=WFSearchWorkItems(con, xmlParserObject, xmlGenObject);
			}
			else if(strOption.equals("WFSearchWorkItemsExt")){
				strOutput=WFSearchWorkItemsExt(con, xmlParserObject, xmlGenObject);
			}
			else{
				strOutput=xmlGenObject.writeError("WFSearch",105,0,WFSErrorMsg.getMessage(105),null,"TEMPORARY");
			}
		}
		return strOutput;
	}


	/** This function is used for searchWorkItem and it returns workitems details corresponding to the sessionid and queueid passed to it.
	*/

	public String WFSearchWorkItems(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObject) throws JTSException, WFSException
	{
		StringBuffer 	outputXML = new StringBuffer();	/*Output Xml of this function*/
		PreparedStatement pstmt		= null;		/*used for creating statement to execute query*/
		Statement		stmt 		= null;
		int 		mainCode 	= 0;
		int 		subCode 	= 0;
		String 		subject 	= null;
		String 		descr 		= null;
		String 		errType		= "TEMPORARY";
		String 		zippedFlag	= "";
		String 		prefix		= "";
		String 		suffix		= "";
		String		indexNameStr	= null;
		String		tempSearchTableName	= null;
		boolean	totalRowCount = false;
		long		totalWorkItemCount = 0;
		int			dbType = 0;
		int state = 0;
		String engine =null;
		String option = xmlParserObject.getValueOf("Option","",false);

		long WICount = 0;
	
		try
		{
			int sessionID				= xmlParserObject.getIntOf("SessionId", 0, false);
			int mQueueId				= xmlParserObject.getIntOf("QueueId", 0, true);
			int processdefid = xmlParserObject.getIntOf("ProcessDefinitionID", 0, true);			
			String searchPreviousVersion = xmlParserObject.getValueOf("SearchPreviousVersion", "N", true);
			String sortOnVersion = xmlParserObject.getValueOf("SortOnVersion", "", true);
			String processName = xmlParserObject.getValueOf("ProcessName", "", true);
			
			totalRowCount	=  xmlParserObject.getValueOf("TotalWorkitemCount", "N", true).equalsIgnoreCase("Y") ? true : false;	
									
			boolean srtOnPreVer =  (searchPreviousVersion.equals("Y") && sortOnVersion.equals("Y") && !processName.equals("")) ;
			zippedFlag					= xmlParserObject.getValueOf("ZipBuffer", "N", true);
			String	advanceSearch				= xmlParserObject.getValueOf("AdvanceSearch", "N", true);
			String qName = xmlParserObject.getValueOf("QueueName", "", true);
			int activityId = xmlParserObject.getIntOf("ActivityId", 0, true);
			String activityName = xmlParserObject.getValueOf("ActivityName", "", true);
			state = xmlParserObject.getIntOf("State", 2, true);
			String strExcludeExitWorkitems = xmlParserObject.getValueOf("ExcludeExitWorkitems", "N", true);

			int processinsState = xmlParserObject.getIntOf("ProcessInstanceState", 0, true);
			String stateDateRange = xmlParserObject.getValueOf("StateDateRange", "", true);
			int priority = xmlParserObject.getIntOf("Priority", 0, true);
			char delayflag = xmlParserObject.getCharOf("DelayFlag", 'B', true);
			String pinstname = xmlParserObject.getValueOf("ProcessInstanceName", "", true);
			String fixedAsgnUsr = xmlParserObject.getValueOf("FixedAssignedToUser", "", true);
			String sysAsgnUsr = xmlParserObject.getValueOf("SystemAssignedToUser", "", true);

			String lockByUser = xmlParserObject.getValueOf("LockedByUser", "", true);
			char lockStatus = xmlParserObject.getCharOf("LockStatus", 'B', true);
			char instrumentStatus = xmlParserObject.getCharOf("ExceptionStatus", 'B', true);
			String AssignedtoUser = xmlParserObject.getValueOf("AssignedToUser", "", true);
			String createDate = xmlParserObject.getValueOf("CreatedDateRange", "", true);
			xmlParserObject.getValueOf("ExpiryDateRange", "", true);
			String introby = xmlParserObject.getValueOf("IntroducedByUser", "", true);
			String introDate = xmlParserObject.getValueOf("IntroducedDateRange", "", true);
			xmlParserObject.getValueOf("ProcessedDateRange", "", true);
			String validtillDate = xmlParserObject.getValueOf("ValidTillDateRange", "", true);						
			char dataFlag = xmlParserObject.getCharOf("DataFlag", 'N', true);
			int refBy = xmlParserObject.getIntOf("ReferBy", -1, true);
			int workItemId = xmlParserObject.getIntOf("WorkItemID", 0, true);
			String processInstance = xmlParserObject.getValueOf("ProcessInstanceId", "", true);
			String lastValue = xmlParserObject.getValueOf("LastValue", "", true);
			engine = xmlParserObject.getValueOf("EngineName");
			String filterString = xmlParserObject.getValueOf("FilterString", "", true); 
			
			int serverBatchSize = ServerProperty.getReference().getBatchSize();
			int noOfRectoFetch = xmlParserObject.getIntOf("NoOfRecordsToFetch", serverBatchSize, true);	
			if(noOfRectoFetch>serverBatchSize || noOfRectoFetch<=0){
				noOfRectoFetch = serverBatchSize;
			}
			char sortOrder = xmlParserObject.getCharOf("SortOrder", 'A', true);
			int queryTimeout = WFSUtil.getQueryTimeOut();

			int orderBy = xmlParserObject.getIntOf("OrderBy", 1, true);
			dbType = ServerProperty.getReference().getDBType(engine);
			processInstance = WFSUtil.TO_STRING(processInstance, true, dbType, "WFSearch");
			
			/* Flag to Indentify Shared Queue Search Work items Search Flag */
			char sharedQueueFlag		=   xmlParserObject.getCharOf("SharedQueueFlag",'N', true);
			String workItemList			=  xmlParserObject.getValueOf("ShowAllWorkItemsFlag","Y", true);
			
			WFParticipant user = null;
			StringBuffer tempXml = new StringBuffer(100);
			String temp;
			String tablename = "";
			String queueFilter = "";
			String tempProcessInstanceId;
			int maxProcessDefId = 0;
			int lastProcDefId = 0;
			Object[] searchQueryData = null;
			boolean userDefVarFlag = (xmlParserObject.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y")) ? true : false;
			boolean pagingFlag = (xmlParserObject.getValueOf("PagingFlag", "N", true).equalsIgnoreCase("Y")) ? true : false;
			Object[] searchQueryComplexData  = null;
			String typeNVARCHAR = WFSUtil.getNVARCHARType(dbType);
			String typeDateType = WFSUtil.getDATEType(dbType);
			boolean setOracleOptimization = false;		
			boolean autoComp = false;
			int tot=0;
			int scenario=0;
			ResultSet rs = null;
			/* Session Validity Check */
			user=WMUser.WFCheckUpdateSession(con,sessionID,dbType);
			if(user!=null)
			{
				if(dbType == 2){
					setOracleOptimization = true;
				}				
				int userID = user.getid();
				user.getname();
				
				boolean isAdmin=( user.getscope().equals("ADMIN"));
				try{
					Double.parseDouble(pinstname);
					autoComp=true;
				}catch(Exception e)
				{
					autoComp=false;
				}
				// Handle auto complete feature. It combines reg prefix and sufix with a numeric workItemName
				if(autoComp && mQueueId==0) 
				{
					String strquery = "";
					if(processdefid!=0)
					{
						strquery = "Select RegPrefix,RegSuffix,RegSeqLength from ProcessDefTable "
						+WFSUtil.getTableLockHintStr(dbType) 
						+" where ProcessDefID = "+processdefid;
					}
					else if(!processName.equalsIgnoreCase("") && searchPreviousVersion.equalsIgnoreCase("N"))
					{
						strquery = "Select RegPrefix,RegSuffix,RegSeqLength from ProcessDefTable b "
						+WFSUtil.getTableLockHintStr(dbType) 
						+" where ProcessName = "
						+WFSUtil.TO_STRING(processName,true, dbType, "WFSearch")
						+" and VersionNo = (Select Max(VersionNo) " 
						+"from ProcessDeftable where ProcessName = b.Processname)";
						
					}
					
					if(strquery != null && !strquery.equals("")){
						WFSUtil.printOut(engine,"query---"+strquery);
						stmt = con.createStatement();
						rs = stmt.executeQuery(strquery);
		
						if (rs.next())
						{
							String proPrefix, proSuffix;
							proPrefix = rs.getString(1);
							proPrefix = ( rs.wasNull() ) ? "" : proPrefix.trim()+"-";
							proSuffix = rs.getString(2);
							proSuffix = (( proSuffix == null ) || (proSuffix.trim().equals(""))) ? "" : "-"+proSuffix.trim();
							int proSeqLength = rs.getInt(3);					
		
							DecimalFormat df = new DecimalFormat(proPrefix + "########" + proSuffix);
							df.setMinimumIntegerDigits(proSeqLength - proPrefix.length() - proSuffix.length());
							pinstname = pinstname.replace("*","");
							if(!pinstname.equals(""))
							{
								pinstname= df.format(Integer.parseInt(pinstname));
							}
							WFSUtil.printOut(engine,"name after optimized--"+pinstname);
						}
					}
				}
				tablename = "WFInstrumentTable";//default search view
				boolean check_in_wfsearchview_0 = true;
				
				// Columns selected when searching WFInstrumentTable directly
				final String SEARCH_VIEW_STR = " ProcessInstanceId,QueueName,ProcessName, ProcessVersion," +
				"ActivityName, statename,CheckListCompleteFlag,AssignedUser,EntryDATETIME,ValidTill," +
				"workitemid,prioritylevel, parentworkitemid,processdefid,ActivityId,InstrumentStatus, " +
				"LockStatus,LockedByName,CreatedByName,CreatedDatetime, LockedTime, IntroductionDateTime," +
				"Introducedby ,AssignmentType, processinstancestate, queuetype ,Status ,Q_QueueId ," +
				WFSUtil.DATEDIFF(6, "EntryDateTime", "ExpectedWorkItemDelay", dbType) + " AS TurnaroundTime, " +
				"ReferredBy , ReferredTo ,ExpectedProcessDelay as ExpectedProcessDelayTime, " +
				"ExpectedWorkItemDelay as ExpectedWorkItemDelayTime,  " +
				"ProcessedBy ,  Q_UserID , WorkItemState ,VAR_REC_1 ,VAR_REC_2 ";
				
				scenario = 1;
				//get required inputs
				if(mQueueId > 0){
					queueFilter = " QueueId = ? ";
				}else if(!qName.equals("")){
					queueFilter = WFSUtil.TO_STRING("QueueName",false, dbType, "WFSearch")+" = "+
					WFSUtil.TO_STRING("?",false, dbType, "WFSearch");
				}
				if(mQueueId > 0 || !qName.equals("")){
					pstmt = con.prepareStatement("Select QueueId, QueueFilter from QueueDeftable "
							+WFSUtil.getTableLockHintStr(dbType) + " where "+queueFilter
							+WFSUtil.getQueryLockHintStr(dbType));
					//setting parameter
					if(mQueueId > 0){
						pstmt.setInt(1, mQueueId);
					}else{
						WFSUtil.DB_SetString(1,qName,pstmt,dbType);
					}					
					//executing query
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()){
						mQueueId = rs.getInt("QueueId");
						queueFilter = rs.getString("QueueFilter");
						if(rs.wasNull()){
							queueFilter = "";
						}
					}
					if(rs != null){
						rs.close();
					}
					pstmt.close();
				}
				
				if(mQueueId == 0 && !qName.equals("")){
					pstmt = con.prepareStatement("Select QueueId from QueueDeftable "
							+WFSUtil.getTableLockHintStr(dbType) + " where "
							+WFSUtil.TO_STRING("QueueName",false, dbType, "WFSearch")
							+ " = "+WFSUtil.TO_STRING(WFSUtil.TO_STRING(qName.trim(),true, dbType, "WFSearch"),false, dbType, "WFSearch")
							+WFSUtil.getQueryLockHintStr(dbType));
					//executing query
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()){
						mQueueId = rs.getInt(1);
					}
					if(rs != null){
						rs.close();
					}
					pstmt.close();
				}
			
				if(mQueueId != 0){
					tablename = "WFInstrumentTable";
					check_in_wfsearchview_0 = false;
					scenario = 3;
				}
				ArrayList procArr = new ArrayList();
				if (processdefid!= 0 ){
					procArr.add(new Integer(processdefid));
				}else if(!processName.equals("")){
					if(!searchPreviousVersion.equals("") && !searchPreviousVersion.equals("N")){
						
						if (workItemId > 0 && !lastValue.equals("")){
							pstmt = con.prepareStatement("SELECT ProcessDefId FROM queueview "
									+WFSUtil.getTableLockHintStr(dbType)
									+" WHERE ProcessInstanceId = "+ processInstance + " and WorkItemId = ?"
									+WFSUtil.getQueryLockHintStr(dbType));
							//setting parameter
							pstmt.setInt(1, workItemId);
							//executing query
							pstmt.execute();
							rs = pstmt.getResultSet();
							if(rs.next()){
								lastProcDefId = rs.getInt(1);
							}
							if(rs != null){
								rs.close();
							}
							pstmt.close();
						}

						pstmt = con.prepareStatement("SELECT ProcessDefId FROM ProcessDefTable "
								+WFSUtil.getTableLockHintStr(dbType) + ""
								+" WHERE "+ WFSUtil.TO_STRING("ProcessName",false, dbType, "WFSearch")+" = "+ WFSUtil.TO_STRING("?",false, dbType, "WFSearch") 
								+ (lastProcDefId == 0 ? "" : " and ProcessDefID "+(sortOnVersion.equals("Y") ?">=" : "<=")+lastProcDefId) + " order by ProcessdefId " 
								+ (sortOnVersion.equals("Y") ?"ASC" : "DESC")
								+WFSUtil.getQueryLockHintStr(dbType));
						//setting parameter
						pstmt.setString(1, processName);						
						//executing query
						pstmt.execute();
						rs = pstmt.getResultSet();
						int processDefCount = 0;
						while(rs.next()){
							procArr.add(new Integer(rs.getInt(1)));
							processDefCount++;
						}
						if(rs != null){
							rs.close();
						}
						pstmt.close();
					}
					pstmt = con.prepareStatement("SELECT MAX(ProcessDefId) FROM ProcessDefTable "+WFSUtil.getTableLockHintStr(dbType)+" WHERE "+ WFSUtil.TO_STRING("ProcessName",false, dbType, "WFSearch") +" = "+ WFSUtil.TO_STRING("? ",false, dbType, "WFSearch")+WFSUtil.getQueryLockHintStr(dbType));
					//setting parameter
					pstmt.setString(1, processName);					
					//executing query
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()){
						processdefid = rs.getInt(1);
						maxProcessDefId = processdefid;
						procArr.add(new Integer(processdefid));
					}
					if(rs != null){
						rs.close();
					}
					pstmt.close();						
				}
				if(activityName != null && !activityName.equals("")){
					//get activity id from activity name
					if(activityId == 0 && processdefid !=0){
						pstmt = con.prepareStatement("SELECT ActivityId FROM ActivityTable "
								+WFSUtil.getTableLockHintStr(dbType) + " "
								+"WHERE "+WFSUtil.TO_STRING("ActivityName",false, dbType, "WFSearch")+" = "
								+WFSUtil.TO_STRING("?",false, dbType, "WFSearch")
								+" AND ProcessDefId = ? "
								+WFSUtil.getQueryLockHintStr(dbType));
						//setting parameter
						pstmt.setString(1, activityName);
						pstmt.setInt(2, processdefid);
						//executing query
						pstmt.execute();
						rs = pstmt.getResultSet();
						if(rs.next()){
							activityId = rs.getInt(1);
						}	
						
						if(rs != null){
							rs.close();
						}
						pstmt.close();						
					}
				}
				
				if(!activityName.equals("") && activityId == 0){
					throw new JTSException(18,WFSErrorMsg.getMessage(18));
				}
				
				//get queue filter
				String queryFilter = "";
				int queueIdFilter = 0;
				if(!isAdmin){
					if(mQueueId > 0){
						queueIdFilter = mQueueId;
					}else if(processdefid > 0){
						pstmt =  con.prepareStatement("Select QueueStreamTable.QueueId " +
								"from ActivityTable "+WFSUtil.getTableLockHintStr(dbType) + ", " +
								"QueueStreamTable "+WFSUtil.getTableLockHintStr(dbType) + ", " +
								"QUserGroupView " +
								"where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId " +
								"AND ActivityTable.ActivityId = QueueStreamTable.ActivityId " +
								"AND QUserGroupView.QueueId = QueueStreamTable.QueueId " +
								"AND ActivityTable.ActivityType = "+11
								+" AND ActivityTable.ProcessDefId = ? "
								+"AND QUserGroupView.UserId = ? ");
						pstmt.setInt(1, processdefid);
						pstmt.setInt(2, userID);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if(rs!=null){
							if(rs.next()){
								queueIdFilter = rs.getInt("QueueId");
							}
							rs.close();
							rs= null;
						}
						pstmt.close();
						pstmt= null;
					}
					if(queueIdFilter > 0)
					{
						String[] result = WFSUtil.getQueryFilter(con, queueIdFilter, dbType, user, queueFilter, engine);						
					
						queryFilter = result[0];					
					}
				}
				// Search on process when no queue is given
				if(mQueueId == 0 && procArr.size() > 0){
					tablename = "SearchTable";
					check_in_wfsearchview_0 = false;
					scenario = 2;
				}
				
				prefix = WFSUtil.getFetchPrefixStr(dbType,noOfRectoFetch+1);
				suffix = WFSUtil.getFetchSuffixStr(dbType,noOfRectoFetch+1," Where ");
				
				int iProcessVersionCount = 0; // to control number of processes returned
				int iRecordsFetchedTillNow = 0; // to control only required number of records returned
				
				String operator1= "";
				String operator2= "";
				String srtby= "";
				StringBuffer[] tempArr = null;
				StringBuffer orderByConStr = null;
				StringBuffer orderByStr = null;
				// Creating conditional string
				switch(sortOrder){
				
				case 'A' :
					operator1 = ">";
					operator2 = ">=";
					srtby = " ASC";
					break;

				case 'D' :
					operator1 = "<";
					operator2 = "<=";	
					srtby = " DESC";										
					break;
				}
				
				tempArr = getOrderByString( workItemId,  tablename,  processInstance,  orderBy,
							 srtby,  operator1,  operator2,  lastValue,  sortOrder,  dbType,  lastProcDefId, procArr.size() > 1, sortOnVersion);
				orderByConStr = (StringBuffer)tempArr[0];
				orderByStr = (StringBuffer)tempArr[1];
				
				StringBuffer condStr = new StringBuffer();
				StringBuffer condStrQ = new StringBuffer();
				StringBuffer condStrExt = new StringBuffer();
				
				StringBuffer joinTable = new StringBuffer();			
				StringBuffer joinCond = new StringBuffer();
				ArrayList cmplxFilterVarList = new ArrayList();
				ArrayList filterVarList = new ArrayList();
				String extTableJoined = "";
				StringBuffer aliasStr = new StringBuffer();
				StringBuffer aliasStrOuter = new StringBuffer();
				ArrayList filterVarTypeList = new ArrayList();
				boolean externalTableJoinReq = false;
				
				// CREATE CONDITION STRING
				if(sharedQueueFlag == 'Y')
				{
					condStr.append( " AND ( Q_Userid = " + userID + " OR Q_QueueId in (Select QueueID from QUserGroupView where UserId = " + userID  + ")) ");
				}
				else 
				{
					if(scenario != 2)
					{//if scenario is 2 then there is no use to add processdefid as condition. since needed in select of main table
						if(procArr.size() == 1)
						{
							condStr.append(" and ").append("processdefid").append("=").append(((Integer)procArr.get(0)).intValue());
						}
						else if(procArr.size() > 1)
						{ 
							condStr.append(" and ").append("processdefid").append(" in (").append(0);
							while(procArr.size() > iProcessVersionCount)
								condStr.append(", ").append(((Integer)procArr.get(iProcessVersionCount++)).intValue());
							condStr.append(") ");
						}
					}

					if(!pinstname.equals("")) 
					{	

						pinstname = WFSUtil.TO_STRING(pinstname, true, dbType, "WFSearch");						
						tempProcessInstanceId = WFSUtil.replace(pinstname,"*","");

						if(!tempProcessInstanceId.trim().equals("")){
							condStrQ.append(" and ").append("processinstanceid").append(" ");
							if(pinstname.indexOf("*") >  0 || pinstname.indexOf("?") > 0  || pinstname.indexOf("_") > 0 ){
								condStrQ.append(" like ");
							}
							else{
								condStrQ.append("= ");
							}
							if(dbType == 3){//PostgreSQL
								condStrQ.append(WFSUtil.convertToPostgresLikeSQLString(pinstname.trim()).replace('*', '%'));
							}else if(dbType == 2)
							{
								condStrQ.append(xmlParserObject.convertToSQLString(pinstname.trim(), dbType).replace('*', '%'));
								if(pinstname.indexOf("?") > 0 || pinstname.indexOf("_") > 0) {
									//in oracle we have to provide escape character incase of '?' or '_' used
									condStrQ.append(" ESCAPE '\\' ");
								}
							}
							else
							{
								condStrQ.append(xmlParserObject.convertToSQLString(pinstname.trim()).replace('*', '%'));
							}
						}
					}
					
					if((pinstname.contains("*") || pinstname.contains("")) && dbType == 2)
						setOracleOptimization = false;
					if(!createDate.equals(""))
					{
						condStrQ.append(" and ").append("createddatetime").append(" between ").append(WFSUtil.TO_DATE(createDate.substring(0,createDate.indexOf(",")).trim(),false, dbType)).append(" and ").append(WFSUtil.TO_DATE(createDate.substring(createDate.indexOf(",")+1),false, dbType));							
					}
					if(!introDate.equals(""))
					{
						condStrQ.append(" and ").append("introductiondatetime").append(" between ").append(WFSUtil.TO_DATE(introDate.substring(0,introDate.indexOf(",")).trim(),false, dbType)).append(" and ").append(WFSUtil.TO_DATE(introDate.substring(introDate.indexOf(",")+1),false, dbType));
					}					
					if(activityId != 0)
					{
						condStrQ.append(" and ").append("ActivityId").append("=").append(activityId);
					}
					if(introby.equals("*"))
					{
						condStrQ.append(" and ").append("introducedby is not null ");						
					}else if(!introby.equals(""))
					{
						condStrQ.append(" and ").append("introducedby").append(" = ").append(WFSUtil.TO_STRING(introby,true, dbType, "WFSearch"));							
					}
					if(state == 6 && !stateDateRange.equals(""))
					{
						condStrQ.append(" and ").append("entrydatetime").append(" between ")
								.append(WFSUtil.TO_DATE(stateDateRange.substring(0, stateDateRange.indexOf(",")).trim(), false, dbType))
								.append(" and ")
								.append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",") + 1), false, dbType))
								.append(" and ").append("ProcessInstanceState = 6");
					}
					else if((state == 1 || state == 7) && !stateDateRange.equals(""))
					{
						condStrQ.append(" and ").append("CreatedDateTime").append(" between ")
								.append(WFSUtil.TO_DATE(stateDateRange.substring(0, stateDateRange.indexOf(",")).trim(), false, dbType))
								.append(" and ")
								.append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",") + 1), false, dbType));
					}
					else if(scenario != 2 && state == 2){
						condStrQ.append(" and ").append("ProcessInstanceState").append(" in (1, 2)");
					}

					if(processinsState != 0)
					{
						condStrQ.append(" and ").append("ProcessInstanceState").append("=").append(processinsState);

						if(!stateDateRange.equals("")) {
							condStrQ.append(" and ").append("entrydatetime").append(" between ").append(WFSUtil.TO_DATE(stateDateRange.substring(0,stateDateRange.indexOf(",")).trim(),false, dbType)).append(" and ").append(WFSUtil.TO_DATE(stateDateRange.substring(stateDateRange.indexOf(",")+1),false, dbType));
						}					
					}
					if(priority != 0){
						condStrQ.append(" and ").append("prioritylevel").append("=").append(priority);
					}
					if(tablename.equalsIgnoreCase("WFInstrumentTable"))
					{
						if(delayflag == 'Y' || delayflag == 'y')
						{
							condStrQ.append(" and ").append("expectedworkitemdelay").append(" < ").append(WFSUtil.getDate(dbType));
						}
						else if(delayflag == 'N' || delayflag == 'n')
						{
							condStrQ.append(" and ").append("expectedworkitemdelay").append(" > ").append(WFSUtil.getDate(dbType));
						}					
					}
					else
					{
						if(delayflag == 'Y' || delayflag == 'y')
						{
							condStrQ.append(" and ").append("ExpectedWorkItemDelayTime").append(" < ").append(WFSUtil.getDate(dbType));
						}
						else if(delayflag == 'N' || delayflag == 'n')
						{
							condStrQ.append(" and ").append("ExpectedWorkItemDelayTime").append(" > ").append(WFSUtil.getDate(dbType));
						}					
					}
					if(!fixedAsgnUsr.equals(""))
					{
						condStrQ.append(" and "+WFSUtil.TO_STRING("assigneduser",false, dbType, "WFSearch")).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(fixedAsgnUsr,true, dbType, "WFSearch"),false, dbType, "WFSearch")).append(" and ").append("assignmenttype").append(" <>'S' ");
					}
					if(!sysAsgnUsr.equals("")) {
						condStrQ.append(" and "+WFSUtil.TO_STRING("assigneduser",false, dbType, "WFSearch")).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(sysAsgnUsr,true, dbType, "WFSearch"),false, dbType, "WFSearch")).append(" and ").append("assignmenttype").append(" = 'S' ");
					}
					if(lockByUser.equals("*"))
					{
						condStrQ.append(" and ").append("lockedbyname is not null and ").append("lockedbyname").append("=").append("assigneduser");
					}
					else if(!lockByUser.equals("")) 
					{
						condStrQ.append(" and "+WFSUtil.TO_STRING("lockedbyname",false, dbType, "WFSearch")).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(lockByUser,true, dbType, "WFSearch"),false, dbType, "WFSearch"));							
					}
					if(AssignedtoUser.equals("*"))
					{
						condStrQ.append(" and ").append("assigneduser").append(" is not null ");
					}					
					else if(!AssignedtoUser.equals("")){
						condStrQ.append(" and "+WFSUtil.TO_STRING("assigneduser",false, dbType, "WFSearch")).append(" = ").append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(AssignedtoUser,true, dbType, "WFSearch"),false, dbType, "WFSearch"));
					}
					if(!validtillDate.equals(""))
					{	
						condStrQ.append(" and ").append("validtill").append(" between ").append(WFSUtil.TO_DATE(validtillDate.substring(0,validtillDate.indexOf(",")).trim(),false, dbType)).append(" and ").append(WFSUtil.TO_DATE(validtillDate.substring(validtillDate.indexOf(",")+1),false, dbType));
					}
					if(refBy == 0)
					{
						condStrQ.append(" and ").append("ReferredBy is not null");
					}
					else if(refBy > 0)
					{
						condStrQ.append(" and ").append("ReferredBy").append(" = ").append(refBy);
					}
					if(lockStatus == 'Y' || lockStatus == 'y')
					{
						condStrQ.append(" and ").append("LockStatus")
								.append(" = 'Y' ");
					}
					else if(lockStatus == 'N' || lockStatus == 'n')
					{
						condStrQ.append(" and ").append("LockStatus")
								.append(" = 'N' ");
					}
					
					if(instrumentStatus == 'Y' || instrumentStatus == 'y')
					{
						condStrQ.append(" and ").append("InstrumentStatus")
								.append(" = 'E' ");
					}
					else if(instrumentStatus == 'N' ||  instrumentStatus == 'n')
					{
						condStrQ.append(" and ").append("InstrumentStatus")
								.append(" = 'N' ");
					}
					
					WFSUtil.printOut(engine, "[WFSearch] searching on complex fields >>" + userDefVarFlag	);
					if(!userDefVarFlag)
					{
						/* now search for the user defined fields if any of them is provided in the input XML */
						searchQueryData = searchQueryData(con, xmlParserObject, dbType, scenario, engine, processdefid, activityId);
						temp = (String)searchQueryData[0];
						if(!temp.equals("")) 
						{
							condStrQ.append(temp);
						}
						temp = (String)searchQueryData[1];
						if(!temp.equals("")) {						
							condStrExt.append(temp);
						}
						filterVarList = (ArrayList) searchQueryData[2];					
					}
					
					if(userDefVarFlag)
					{
						searchQueryComplexData  = searchQueryComplexData(con, xmlParserObject, engine, processdefid, activityId, mQueueId, xmlParserObject.toString(), dbType, scenario, queryFilter, dataFlag, advanceSearch);
						condStrQ.append(searchQueryComplexData[0]);//cond_dep
						condStrExt.append(searchQueryComplexData[1]); //cond_indep
						condStr.append(searchQueryComplexData[2]); //cond_main
						extTableJoined = ((StringBuffer) searchQueryComplexData[4]).toString();
						joinTable.append(searchQueryComplexData[5]);
						cmplxFilterVarList = (ArrayList) searchQueryComplexData[3];
						aliasStr = (StringBuffer) searchQueryComplexData[6];
						filterVarList = (ArrayList) searchQueryComplexData[7];
						
						externalTableJoinReq = ((Boolean) searchQueryComplexData[8]).booleanValue();
						aliasStrOuter = (StringBuffer) searchQueryComplexData[9];
					}
				}
								
				// END CONDITION STRING 
				
				StringBuffer exeStrBuffer = new StringBuffer();
				StringBuffer[] exeStrBufferProc = new StringBuffer[2];
				if(scenario == 1)
				{
					if(dbType == 2)
					{
						exeStrBuffer.append("SELECT * from (");
					}
					if(check_in_wfsearchview_0)
					{
						exeStrBuffer.append("SELECT ").append(prefix).append(SEARCH_VIEW_STR)
									 .append(" from WFInstrumentTable");
					}
					else
					{
						exeStrBuffer.append("SELECT ").append(prefix)
									 .append(tablename).append(".* ");							
						exeStrBuffer.append(" from ").append(tablename);										
					}

					if((condStr == null || condStr.toString().equalsIgnoreCase("")) && (filterString == null || filterString.equalsIgnoreCase("")))
					{
						mainCode = 18;
						subCode = 0;
						subject=WFSErrorMsg.getMessage(mainCode);
						descr=WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
						throw new WFSException(mainCode,subCode,errType,subject,descr);
					}
					exeStrBuffer.append(" Where ( 1 = 1 ");

					exeStrBuffer.append(condStr).append(" ) ");
					if(!filterString.trim().equals("")){
						exeStrBuffer.append(" AND (").append(filterString).append(" ) ");
					}
					exeStrBuffer.append(orderByConStr )
								.append(orderByStr );

					if(dbType == 2)
						exeStrBuffer.append(") ").append(suffix);
				}

				else if(scenario == 2)
				{
					if(maxProcessDefId == 0)
					{
						maxProcessDefId = processdefid;
					}
					if(state != 2)
					{
						//create temp table
						tempSearchTableName	= WFSUtil.getTempTableName(con, "TempSearchTable", dbType);
						indexNameStr	= "IDX1_TempSearchTable";
						stmt = con.createStatement();
						WFSUtil.createTempTable(stmt, tempSearchTableName, "PROCESSINSTANCEID "+typeNVARCHAR+"(63), QUEUENAME "+typeNVARCHAR+"(63), PROCESSNAME "+typeNVARCHAR+"(30), PROCESSVERSION "+ "SMALLINT,"
														+ "ACTIVITYNAME "+typeNVARCHAR+"(30), STATENAME "+typeNVARCHAR+"(255), CHECKLISTCOMPLETEFLAG  "+typeNVARCHAR+"(1), ASSIGNEDUSER "+typeNVARCHAR+"(63), ENTRYDATETIME "+typeDateType+", VALIDTILL "+typeDateType+", WORKITEMID "+ "INT, PRIORITYLEVEL "+ "SMALLINT,"
														+ "PARENTWORKITEMID  "+ "INT, PROCESSDEFID INT, ACTIVITYID INT, INSTRUMENTSTATUS "+typeNVARCHAR+"(1),LOCKSTATUS "+typeNVARCHAR+"(1), LOCKEDBYNAME "+typeNVARCHAR+"(63), CREATEDBYNAME "+typeNVARCHAR+"(63), CREATEDDATETIME "+typeDateType+","
														+ "LOCKEDTIME "+typeDateType+", INTRODUCTIONDATETIME "+typeDateType+", INTRODUCEDBY "+typeNVARCHAR+"(63), ASSIGNMENTTYPE "+typeNVARCHAR+"(1),PROCESSINSTANCESTATE  "+ "INT, QUEUETYPE "+typeNVARCHAR+"(1), STATUS "+typeNVARCHAR+"(255), Q_QUEUEID INT,"
														+ "TURNAROUNDTIME INT, REFERREDBY INT, REFERREDTO INT, EXPECTEDPROCESSDELAYTIME "+typeDateType+", EXPECTEDWORKITEMDELAYTIME "+typeDateType+", PROCESSEDBY "+typeNVARCHAR+"(63), Q_USERID INT, WORKITEMSTATE INT,"
														+ "VAR_INT1 INT, VAR_INT2 INT, VAR_INT3 INT, VAR_INT4 INT,"
														+ "VAR_INT5 INT, VAR_INT6 INT, VAR_INT7 INT, VAR_INT8 INT,"
														+ "VAR_FLOAT1 NUMERIC(15, 2), VAR_FLOAT2 NUMERIC(15, 2), VAR_DATE1 "+typeDateType+", VAR_DATE2 "+typeDateType+",VAR_DATE3 "+typeDateType+",VAR_DATE4 "+typeDateType+",VAR_DATE5 "+typeDateType+", VAR_DATE6 "+typeDateType+","
														+ "VAR_LONG1 INT, VAR_LONG2 INT,VAR_LONG3 INT, VAR_LONG4 INT, VAR_LONG5 INT, VAR_LONG6 INT,"
														+ "VAR_STR1 "+typeNVARCHAR+"(255), VAR_STR2 "+typeNVARCHAR+"(255),VAR_STR3 "+typeNVARCHAR+"(255), VAR_STR4 "+typeNVARCHAR+"(255),"
														+ "VAR_STR5 "+typeNVARCHAR+"(255), VAR_STR6 "+typeNVARCHAR+"(255),VAR_STR7 "+typeNVARCHAR+"(255), VAR_STR8 "+typeNVARCHAR+"(255),"
														+" VAR_STR9 "+typeNVARCHAR+"(255),VAR_STR10 "+typeNVARCHAR+"(255),VAR_STR11 "+typeNVARCHAR+"(255),VAR_STR12 "+typeNVARCHAR+"(255),VAR_STR13 "+typeNVARCHAR+"(255),"
														+ "VAR_STR14 "+typeNVARCHAR+"(255),VAR_STR15 "+typeNVARCHAR+"(255),VAR_STR16 "+typeNVARCHAR+"(255),VAR_STR17 "+typeNVARCHAR+"(255),"
														+ "VAR_STR18 "+typeNVARCHAR+"(255), VAR_STR19 "+typeNVARCHAR+"(255), VAR_STR20 "+typeNVARCHAR+"(255), VAR_REC_1 "+typeNVARCHAR+"(255), "
														+ "VAR_REC_2 "+typeNVARCHAR+"(255),VAR_REC_3  "+typeNVARCHAR+"(255), VAR_REC_4 "+typeNVARCHAR+"(255), VAR_REC_5 "+typeNVARCHAR+"(255),"
														+ "PRIMARY KEY (ProcessInstanceId, WorkitemId) ", 
														indexNameStr,"Var_Rec_1, Var_Rec_2",dbType);
					}

					exeStrBufferProc = getSearchOnProcessStr(con,user,condStr.toString(),condStrQ.toString(), 
						condStrExt.toString(),extTableJoined,joinCond.toString(),
						joinTable.toString(),cmplxFilterVarList, filterString, queryFilter, 
						orderByConStr.toString(),orderByStr.toString(),dataFlag,
						prefix,suffix,maxProcessDefId,procArr, activityId,state,stateDateRange,engine, dbType,
					tempSearchTableName,filterVarList, workItemList, setOracleOptimization, queryTimeout, xmlParserObject,sessionID,userID,pagingFlag,totalRowCount, strExcludeExitWorkitems);					
					exeStrBuffer = exeStrBufferProc[0];
					totalWorkItemCount = Long.parseLong(exeStrBufferProc[1].toString());
				}
				else
				{ 
					WFSUtil.printOut(engine, "scenario 3");
					exeStrBuffer = getSearchOnQueueStr(con,condStr.toString(), aliasStr.toString(),
									filterString, 
									queryFilter, orderByConStr.toString(),orderByStr.toString(),dataFlag,
									prefix,suffix, mQueueId, dbType, userDefVarFlag,
									externalTableJoinReq, engine, aliasStrOuter, filterVarList, xmlParserObject, totalRowCount);
				}
				
				pstmt = con.prepareStatement(exeStrBuffer.toString());

				if(queryTimeout <= 0) 
					pstmt.setQueryTimeout(60);
				else 
					pstmt.setQueryTimeout(queryTimeout);
				pstmt.execute();

				rs = (ResultSet)pstmt.getResultSet();
				ResultSetMetaData rsmd = null;
				if(dataFlag == 'Y')
					rsmd = rs.getMetaData();
				int nRSize = dataFlag != 'Y' ? 0 : rsmd.getColumnCount();
				tempXml.append("\n<WorkItemList>\n");
				String valName;
				String userName = null;
				String personalName = null;
				String familyName = null;
				WFUserInfo userInfo = null;
				while(rs.next())
				{
					if(iRecordsFetchedTillNow < noOfRectoFetch)
					{
						tempXml.append("\n<WorkItemInfo>\n");
						tempXml.append(xmlGenObject.writeValueOf("RegistrationNo",rs.getString(1)));
						tempXml.append(xmlGenObject.writeValueOf("QueueName",rs.getString(2)));
						tempXml.append(xmlGenObject.writeValueOf("ProcessName",rs.getString(3)));
						tempXml.append(xmlGenObject.writeValueOf("ProcessVersionNo",rs.getString(4)));
						tempXml.append(xmlGenObject.writeValueOf("ActivityName",rs.getString(5)));
						tempXml.append(xmlGenObject.writeValueOf("WorkItemState",rs.getString(6)));
						tempXml.append(xmlGenObject.writeValueOf("CheckListStatus",rs.getString(7)));
						// for getting the "Complete name" corresponding to the userName
						userName = rs.getString(8);
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engine,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#" + userName).getData();
						if(userInfo != null)
						{
							personalName = userInfo.getPersonalName();
							familyName = userInfo.getFamilyName();
						}
						else
							personalName = familyName = null;
						tempXml.append(xmlGenObject.writeValueOf("AssignedTo",userName));
						tempXml.append(xmlGenObject.writeValueOf("AssignedToPersonalName",personalName));
						tempXml.append(xmlGenObject.writeValueOf("AssignedToFamilyName",familyName));
						 
						tempXml.append(xmlGenObject.writeValueOf("PendingSince",rs.getString(9)));

						tempXml.append(xmlGenObject.writeValueOf("ValidTill",rs.getString(10)));
						tempXml.append(xmlGenObject.writeValueOf("WorkItemId",rs.getString(11)));
						tempXml.append(xmlGenObject.writeValueOf("PriorityLevel",rs.getString(12)));
						tempXml.append(xmlGenObject.writeValueOf("ParentWorkItemId",rs.getString(13)));
						String procDefId = rs.getString(14);
						tempXml.append(xmlGenObject.writeValueOf("ProcessDefinitionId",procDefId));
						tempXml.append(xmlGenObject.writeValueOf("ActivityId",rs.getString(15)));
						tempXml.append(xmlGenObject.writeValueOf("InstrumentStatus",rs.getString(16)));
						tempXml.append(xmlGenObject.writeValueOf("LockStatus",rs.getString(17)));

						// for getting the "Complete name" corresponding to the userName
						userName = rs.getString(18);
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engine,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#" + userName).getData();
						if(userInfo != null)
						{
							personalName = userInfo.getPersonalName();
							familyName = userInfo.getFamilyName();
						}
						else
							personalName = familyName = null;
						tempXml.append(xmlGenObject.writeValueOf("LockedByUserName",userName));
						tempXml.append(xmlGenObject.writeValueOf("LockedByPersonalName",personalName));
						tempXml.append(xmlGenObject.writeValueOf("LockedByFamilyName",familyName));

						tempXml.append(xmlGenObject.writeValueOf("CreatedByUserName",rs.getString(19)));

						tempXml.append(xmlGenObject.writeValueOf("CreationDateTime",rs.getString(20)));

						tempXml.append(xmlGenObject.writeValueOf("LockedTime",rs.getString(21)));

						tempXml.append(xmlGenObject.writeValueOf("IntroductionDateTime",rs.getString(22)));
						// for getting the "Complete name" corresponding to the userName
						userName = rs.getString(23);
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engine,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#" + userName).getData();
						if(userInfo != null)
						{
							personalName = userInfo.getPersonalName();
							familyName = userInfo.getFamilyName();
						}
						else
							personalName = familyName = null;
						tempXml.append(xmlGenObject.writeValueOf("IntroducedBy",userName));
						tempXml.append(xmlGenObject.writeValueOf("IntroducedByPersonalName",personalName));
						tempXml.append(xmlGenObject.writeValueOf("IntroducedByFamilyName",familyName));

						tempXml.append(xmlGenObject.writeValueOf("AssignmentType",rs.getString(24)));
						tempXml.append(xmlGenObject.writeValueOf("ProcessInstanceState",rs.getString(25)));
						tempXml.append(xmlGenObject.writeValueOf("QueueType",rs.getString(26)));
						tempXml.append(xmlGenObject.writeValueOf("Status",rs.getString(27)));
						tempXml.append(xmlGenObject.writeValueOf("QueueId",rs.getString(28)));
						tempXml.append(xmlGenObject.writeValueOf("Turnaroundtime",rs.getString(29)));
						tempXml.append(xmlGenObject.writeValueOf("Referredby",rs.getString(30)));
						tempXml.append(xmlGenObject.writeValueOf("Referredto",rs.getString(31)));
						tempXml.append(xmlGenObject.writeValueOf("TurnAroundDateTime",rs.getString("expectedWorkitemDelayTime")));
						// for getting the "Complete name" corresponding to the userName
						userName = rs.getString("ProcessedBy");
						userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engine,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#" + userName).getData();
						if(userInfo != null)
						{
							personalName = userInfo.getPersonalName();
							familyName = userInfo.getFamilyName();
						}
						else
							personalName = familyName = null;
						tempXml.append(xmlGenObject.writeValueOf("ProcessedBy",userName));
						tempXml.append(xmlGenObject.writeValueOf("ProcessedByPersonalName",personalName));
						tempXml.append(xmlGenObject.writeValueOf("ProcessedByFamilyName",familyName));

						String stId = rs.getString(36);
						tempXml.append(xmlGenObject.writeValueOf("WorkItemStateId",stId));

						if(sharedQueueFlag != 'Y'){
							tempXml.append(xmlGenObject.writeValueOf("VAR_REC1",rs.getString(37)));
							tempXml.append(xmlGenObject.writeValueOf("VAR_REC2",rs.getString(38)));
						}
						tempXml.append("<Data>\n");

						String tempValueStr = null;
						WFVariabledef attribs = null;
						HashMap attribMap = null;
						BigDecimal floatValue = null;
						int coltype = 0;
						int wfType = 0;
						if(scenario == 2){
							attribs = (WFVariabledef) CachedObjectCollection.getReference().getCacheObject(con, engine, processdefid, "com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(0)).getData();
							attribMap = attribs.getAttribMap();
						}
						
						for (int iCounter = 0; iCounter < nRSize-38; iCounter++)
						{
							tempXml.append("<QueueData>\n");
							valName = rsmd.getColumnLabel(iCounter + 39);
							tempXml.append(xmlGenObject.writeValueOf("Name",valName.replace('#', '.')));
							
							if(scenario == 2){
								wfType = 10;
								if(attribMap != null){
									if(attribMap.get(rsmd.getColumnLabel(iCounter + 39)) != null){
										wfType = ((WFFieldInfo)attribMap.get(rsmd.getColumnLabel(iCounter + 39).toUpperCase())).getWfType();//all db column in upper case
									}
								}
							}else{
								coltype = rsmd.getColumnType(iCounter + 39);
								wfType = WFSUtil.JDBCTYPE_TO_WFSTYPE(coltype);
							}
							if(wfType == 6)
							{
								floatValue = rs.getBigDecimal(iCounter + 39);
								tempValueStr = (floatValue == null ? "" : floatValue
												.toString());
							}else{
								tempValueStr = rs.getString(iCounter + 39);
								if(scenario == 2)
									tempValueStr = WFSUtil.to_OmniFlow_Value(tempValueStr, wfType, engine);
							}
							if(!userDefVarFlag && tempValueStr!=null)
							{
								tempValueStr = WFSUtil.handleSpecialCharInXml(tempValueStr);
							}
							tempXml.append(xmlGenObject.writeValueOf("Value", tempValueStr));
							tempXml.append("\n</QueueData>\n");
						}
						tempXml.append("</Data>\n");
						tempXml.append("\n</WorkItemInfo>\n");
						iRecordsFetchedTillNow++; 
						
						
					}
					tot++;
				}
				if(rs != null)
					rs.close();
				pstmt.close();
				
				if(iRecordsFetchedTillNow > 0)
				{
					tempXml.append("\n</WorkItemList>\n");
					tempXml.append(xmlGenObject.writeValueOf("TotalCount", String.valueOf(tot)));
					tempXml.append(xmlGenObject.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
					
					tempXml.append(xmlGenObject.writeValueOf("WorkitemCount", String.valueOf(totalWorkItemCount)));
				}
				else
				{
					mainCode = 18;
					subCode = 0;
					subject=WFSErrorMsg.getMessage(mainCode);
					descr=WFSErrorMsg.getMessage(subCode);
					errType="TEMPORARY";
				}
			}
			else
			{
				mainCode=11;
				subCode=0;
				subject=WFSErrorMsg.getMessage(mainCode);
				descr=WFSErrorMsg.getMessage(subCode);
				errType="TEMPORARY";
			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFSearchWorkItemList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(xmlGenObject.closeOutputFile("WFSearchWorkItemList"));
			}
		}
		catch (SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject=WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0) {
				if(e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}else{
				descr="Either some of the variables searched are missing or definition does"+" not match across versions."+"("+e.getMessage()+")";
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject=WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString(); 
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject=WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString(); 
		}	
		catch (WFSException wfse)
		{
			mainCode=wfse.getMainErrorCode();
			subCode=wfse.getSubErrorCode();
			errType=wfse.getTypeOfError();
			subject=wfse.getErrorMessage();
			descr=wfse.getErrorDescription();
		}
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject=WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage(); 
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString(); 
		}
		catch (Error e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString(); 
		}
		finally
		{
			try{
				if(state != 2){
				
					WFSUtil.dropTempTable(stmt, tempSearchTableName, dbType);
				}
			}catch(Exception ee){
			}
			if(stmt!=null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception ex){}
				stmt=null;
			}
			try
			{
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
			}
			catch(Exception ex){}
			if (mainCode != 0)
			{
				String  errorString = WFSUtil.generalError(option, engine, xmlGenObject, mainCode, subCode, errType, subject, descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}/* 	End of WFSearchWorkItems function */
}
