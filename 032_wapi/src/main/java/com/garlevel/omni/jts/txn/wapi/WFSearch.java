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
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSExtDB;
import java.io.File;
import java.sql.CallableStatement;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.LinkedHashMap;
import com.garlevel.omni.jts.util.WFXMLUtil;
import java.util.StringTokenizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.garlevel.omni.jts.dataObject.WFRelationInfo;
import com.garlevel.omni.jts.srvr.WFFindClass;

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
				strOutput=xmlGenObject.writeError("WFSearch",105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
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
			if(!WFSUtil.isValidFilter(filterString))
				throw new WFSException(400, 800, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(800) + " FilterString");
			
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
			String fieldCondition;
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
						rs.close();
						stmt.close();
						stmt = null;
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
				orderByConStr = tempArr[0];
				orderByStr = tempArr[1];
				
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
					if(tablename.equalsIgnoreCase("WFInstrumentTable") && scenario != 3)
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
						fieldCondition = (String)searchQueryData[0];
						if(!fieldCondition.equals("")) 
						{
							condStrQ.append(fieldCondition);
						}
						fieldCondition = (String)searchQueryData[1];
						if(!fieldCondition.equals("")) {						
							condStrExt.append(fieldCondition);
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

					exeStrBuffer.append(condStr).append(condStrQ).append(" ) ");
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
					exeStrBuffer = getSearchOnQueueStr(con,condStr.toString() + condStrQ.toString(), aliasStr.toString(),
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

				rs = pstmt.getResultSet();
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
                if (pinstname.startsWith("*") && pinstname.endsWith("*")
                        && pinstname.replace("*", "").matches("\\d*")
                        && (processdefid != 0 || (!processName.equalsIgnoreCase("") && searchPreviousVersion.equalsIgnoreCase("N")))) {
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
                    exeStrBuffer = exeStrBufferProc[0];
                    totalWorkItemCount = Long
                            .parseLong(exeStrBufferProc[1].toString());
                }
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

    /**
     * Builds the SQL search strings for process and queue-history lookups.
     * Returns the final query in index 0 and the total workitem count in index 1.
     */
    private StringBuffer[] getSearchOnProcessStr(Connection con, WFParticipant user, String condStr, String condStrQ,
                                                 String condStrExt, String extTableJoined, String joinCond, String joinTable,
                                                 ArrayList cmplxFilterList, String filterString, String queryFilter,
                                                 String orderByConStr, String orderByStr, char dataFlag,
                                                 String fetchPrefix, String fetchSuffix, int maxProcessDefId,
                                                 ArrayList processDefIds, int activityId, int state, String stateDateRange,
                                                 String engineName, int dbType, String tempSearchTableName,
                                                 ArrayList filterVarList, String workItemList, boolean setOracleOptimization,
                                                 int queryTimeout, XMLParser parser, int sessionID, int userID,
                                                 boolean pagingFlag, boolean totalRowCount, String strExcludeExitWorkitems)
            throws SQLException, JTSException, java.io.IOException  {

        boolean debug = true;
        String oracleOptimizeSuffix = null;

        if(debug) {
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() condStr (search condition)>> " + condStr);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() condStr (search condition)>> " + condStrQ);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() condStr (search condition)>>  " + condStrExt);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() joincond(external table) >> " + joinCond);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() extTableJoined (join condition complex tables)>> " + extTableJoined);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() jointable (complex tables)>> " + joinTable);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() cmplxFilterList >> " + cmplxFilterList);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() filterString >> " + filterString);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() orderByConStr >> " + orderByConStr);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() orderByStr >> " + orderByStr);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() fetchPrefix >> " + fetchPrefix);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() maxProcessDefId >> " + maxProcessDefId);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() activityId >> " + activityId);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() engineName >> " + engineName);
            WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() filterVarList >> " + filterVarList);
        }

        joinTable = WFSUtil.replaceIgnoreCase(joinTable, "WFINSTRUMENTTABLE.", "SearchTable.");

        StringBuffer queryStrBuff = null;
        StringBuffer[] ret = new StringBuffer[2];
        StringBuffer queryCountStrBuff=new StringBuffer(1000);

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
        String tempTableName = null;
        String searchFilter=null;
        long WICount = 0L;
        StringBuffer cmplxColumnStr = new StringBuffer(100);
        StringBuffer queryStringforInProcess = new StringBuffer();

        boolean cmplxTabJoinFlag = false;
        boolean extTabExist_History = false;

        StringBuffer queryStr = new StringBuffer("");
        StringBuffer queryStrQHT =null;

        boolean toCallSearchMove = false;
        if (state == 0) {
            toCallSearchMove = true;
        }
        StringBuffer queryStrBuffHist;
        try{
            if(processDefIds!=null && processDefIds.size()>0){
                int cnt =0;

                if(processDefIds.size() == 1)
                    procCondition.append(" = ");
                else
                    procCondition.append(" in (");

                Iterator itr = processDefIds.iterator();
                while(itr.hasNext()){
                    if(cnt>0)
                        procCondition.append(", ");

                    procCondition.append(itr.next().toString());
                    cnt++;
                }
                if(processDefIds.size()>1)
                    procCondition.append(" ) ");
            }else{
                procCondition.append(" = ");
                procCondition.append(maxProcessDefId);
            }

            if( debug )
            {
                WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() procCondition >> " + procCondition);
            }
            boolean isAdmin = false;
            String uscope = user.getscope();
            if (uscope.equalsIgnoreCase("ADMIN"))
                isAdmin = true;
            int searchActivityID = WFSUtil.getSearchActivityForUser(con, maxProcessDefId, user.getid() , dbType, isAdmin);

            HashMap criteriaAttribMap = null;
            HashMap resultAttribMap = null;
            pstmt = con.prepareStatement( " Select FieldName, Scope, SystemDefinedName, VariableType, ExtObjID from WFSearchVariableTable " + WFSUtil.getTableLockHintStr(dbType) +
                    " left outer join VarMappingTable  " + WFSUtil.getTableLockHintStr(dbType) + " on " + WFSUtil.TO_STRING( "WFSearchVariableTable.FieldName", false, dbType, "WFSearch" ) + " = " +
                    WFSUtil.TO_STRING( "VarMappingTable.UserDefinedName", false, dbType, "WFSearch" ) +
                    " where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and (VarMappingTable.ProcessDefID is null or VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) order by Scope asc, OrderId asc " );
            pstmt.setInt( 1, maxProcessDefId );
            pstmt.setInt( 2, searchActivityID );
            pstmt.execute();
            rs = pstmt.getResultSet();
            try{
                extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);
            }catch(Exception ignored){
            }

            if( rs != null )
            {
                criteriaAttribMap=new HashMap<>();
                resultAttribMap=new HashMap<>();

                while( rs.next() )
                {
                    String fieldName = rs.getString( "FieldName" );
                    int scope = rs.getString( "Scope" ).charAt( 0 );
                    if (scope == 'F')
                    {
                        searchFilter = WFSUtil.replaceFilterTemplate(con,fieldName,user);
                        searchFilter = WFSUtil.getFunctionFilter(con,searchFilter,dbType);
                        fExtTableJoinFlag = true;
                        if (debug) {
                            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() searchFilter >> "
                                    + searchFilter);
                        }
                        continue;
                    }

                    sysDefName = rs.getString("SystemDefinedName");
                    int varType =rs.getInt("VariableType");
                    int extObj=rs.getInt("ExtObjID");
                    if (scope == 'C')
                    {
                        criteriaAttribMap.put(fieldName.toUpperCase(),new WMAttribute(sysDefName, extObj, varType, 'Q'));
                        if(extObj==1){
                            finalColumnStr.append(", ").append(extTableName+"."+sysDefName).append(" as ").append(fieldName.replace( '.', '#' ));
                        }
                        continue;
                    }
                    resultAttribMap.put(fieldName.toUpperCase(),new WMAttribute(sysDefName, extObj, varType, 'Q'));
                    if(extObj==1 && !criteriaAttribMap.containsKey(fieldName.toUpperCase())){
                        finalColumnStr.append(", ").append(extTableName+"."+sysDefName).append( " as " ).append( fieldName.replace( '.', '#' ) );
                    }
                }
                rs.close();
                rs=null;
            }

            if(pstmt!=null){
                pstmt.close();
                pstmt=null;
            }
            WFSUtil.printOut(engineName,"criteria map"+criteriaAttribMap);
            WFSUtil.printOut(engineName,"result map"+resultAttribMap);

            filterColumnStr = new StringBuffer(100);
            filterColumnStr1 = new StringBuffer(100);

            if (fExtTableJoinFlag || queryFilter != null && queryFilter.trim().length() > 0)
            {
                filterExtTableJoinFlag = true;
                fExtTableJoinFlag=true;

                Iterator itr = criteriaAttribMap.entrySet().iterator();
                while( itr.hasNext() )
                {
                    entry = (Map.Entry) itr.next();
                    userDefName = (String) entry.getKey();
                    attrib = (WMAttribute) entry.getValue();
                    sysDefName = attrib.name;
                    sysDefName = (attrib.extObj == 1 ? extTableName + "." : "")+attrib.name;
                    if( attrib != null )
                    {
                        WFSUtil.printOut(engineName,"attrib.extObj=>"+attrib.extObj);
                        if (state == 2)
                        {
                            if (attrib.extObj < 1)
                            {
                                filterColumnStr.append( ", " ).append(sysDefName).append( " as " ).append( userDefName.replace( '.', '#' ) );
                                filterColumnStr1.append( ", " ).append(sysDefName).append( " as " ).append( userDefName.replace( '.', '#' ) );
                            }
                        } else if (attrib.extObj <= 1)
                        {
                            filterColumnStr.append( ", " ).append(sysDefName).append( " as " ).append( userDefName.replace( '.', '#' ) );
                            filterColumnStr1.append( ", " ).append(sysDefName).append( " as " ).append( userDefName.replace( '.', '#' ) );
                        }
                    }
                }
            }

            boolean extTabFlag = true;
            Iterator itr = filterVarList.iterator();
            while (itr.hasNext())
            {
                filterVar = (String) itr.next();
                WFSUtil.printOut(engineName,"filter var was"+filterVar);
                attrib = (WMAttribute) criteriaAttribMap.get(filterVar.toUpperCase());
                WFSUtil.printOut(engineName,"attrib"+attrib);

                if (attrib == null )
                {
                    throw new JTSException( 830, WFSErrorMsg.getMessage(830));
                }

                if(attrib.extObj>1){
                    cmplxTabJoinFlag = true;
                }else if (!fExtTableJoinFlag)
                {

                    filterColumnStr.append( ", " );
                    filterColumnStr.append((attrib.extObj==1?extTableName+".":"")+attrib.name);
                    filterColumnStr.append( " as " ).append( filterVar.replace( '.', '#' ) );
                    if(attrib.extObj!=1 || extTabFlag){
                        filterColumnStr1.append( ", ");
                    }
                    if(attrib.extObj==1){
                        // the external table columns are selected only once
                        if(extTabFlag){
                            filterColumnStr1.append((attrib.extObj==1?extTableName+".* ":""));
                            extTabFlag = false;
                        }
                    }else{
                        filterColumnStr1.append(((attrib.extObj==1?extTableName+".":"")+attrib.name));
                        filterColumnStr1.append( " as " ).append( filterVar.replace( '.', '#' ) );

                    }

                }
                if(attrib.extObj== 1)
                {
                    filterExtTableJoinFlag = true;
                }
            }

            if( debug )
            {
                WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() filterColumnStr >> " +
                        filterColumnStr.toString());
            }

            //If additional variables are there in result table that are of external type but they do not exist in criteria.
            //External Table Join Condn needs to be applied based on these attributes also.
            boolean extVarResFlag = false;
            Iterator itr1 = resultAttribMap.entrySet().iterator();
            while (itr1.hasNext())
            {
                entry = (Map.Entry) itr1.next();
                userDefName = (String) entry.getKey();
                attrib = (WMAttribute) entry.getValue();
                sysDefName=attrib.name;
                if (attrib != null && sysDefName != null &&
                        attrib.scope != 'M' && attrib.scope != 'S' && !sysDefName.toUpperCase().startsWith("VAR_REC_") && !sysDefName.equalsIgnoreCase("STATUS") && !sysDefName.equalsIgnoreCase("SAVESTAGE"))
                {

                    resultColumnStr.append( ", " ).append( sysDefName ).append( " as " ).append( userDefName.replace( '.', '#' ) );
                    if(attrib.extObj==1 ){
                        resultColumnStr1.append( ", " ).append( userDefName.replace( '.', '#' ) );
                        extVarResFlag = true ;
                    }else{
                        resultColumnStr1.append( ", " ).append(sysDefName).append( " as " ).append( userDefName.replace( '.', '#' ) );
                    }
                    if(!criteriaAttribMap.containsKey(attrib)
                            && attrib.extObj==1 && attrib.extObj!= 0){
                        resultExtTableJoinFlag = true;
                    }
                    //Code added to resolve ambiguity in field names
                    if( dbType == 1 )
                    {

                        condStrQ = condStrQ.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " " + attrib.name + " " );
                        condStrExt = condStrExt.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " " + attrib.name + " " );
                        condStr = condStr.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " " + attrib.name + " " );
                        queryFilter = queryFilter.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " "
                                + attrib.name + " " );
                    }
                    else if( dbType == 2 ){
                        String preTemp="";
                        String postTemp="";
                        if(condStrQ.indexOf("(")>0){
                            preTemp=condStrQ.substring(0,condStrQ.indexOf("("));
                            postTemp=condStrQ.substring(condStrQ.indexOf("("));
                            postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                    , " " + attrib.name + " ");
                            condStrQ=preTemp+postTemp;
                            preTemp="";
                            postTemp="";
                        }
                        if(condStrExt.indexOf("(")>0){
                            preTemp=condStrExt.substring(0,condStrExt.indexOf("("));
                            postTemp=condStrExt.substring(condStrExt.indexOf("("));
                            postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                    , " " + attrib.name + " ");
                            condStrExt=preTemp+postTemp;
                            preTemp="";
                            postTemp="";
                        }
                        if(condStr.indexOf("(")>0){
                            preTemp=condStr.substring(0,condStr.indexOf("("));
                            postTemp=condStr.substring(condStr.indexOf("("));
                            postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                    , " " + attrib.name + " ");
                            condStr=preTemp+postTemp;
                            preTemp="";
                            postTemp="";
                        }
                        if(queryFilter.indexOf("(")>0){
                            preTemp=queryFilter.substring(0,queryFilter.indexOf("("));
                            postTemp=queryFilter.substring(queryFilter.indexOf("("));
                            postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                    , " " + attrib.name + " ");
                            queryFilter=preTemp+postTemp;
                            preTemp="";
                            postTemp="";
                        }
                    }
                    if( debug )
                    {
                        WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() KEY >> " + entry.getKey() +
                                " attrib.name >> " + attrib.name + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> " +
                                attrib.scope + " attrib.type >> " + attrib.type + " attrib.value >> " + attrib.value +
                                " attrib.userDefName >> " + userDefName + "condStrQ >>"+condStrQ+"condStrExt >>"+condStrExt+"condStr >>"+condStr+"queryFilter >>"+queryFilter);

                    }
                }
            }

            Iterator itr2 = criteriaAttribMap.entrySet().iterator();
            while( itr2.hasNext() )
            {
                entry = (Map.Entry) itr2.next();
                userDefName = (String) entry.getKey();
                attrib = (WMAttribute) entry.getValue();
                sysDefName = attrib.name;
                //Code added to resolve ambiguity in field names
                if( dbType == 1 )
                {

                    condStrQ = condStrQ.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " " + attrib.name + " " );
                    condStrExt = condStrExt.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " " + attrib.name
                            + " " );
                    queryFilter = queryFilter.toUpperCase().replace( " " + entry.getKey().toString().toUpperCase() + " ", " "
                            + attrib.name + " " );
                }
                else if( dbType == 2 ){
                    String preTemp="";
                    String postTemp="";
                    if(condStrQ.indexOf("(")>0){
                        preTemp=condStrQ.substring(0,condStrQ.indexOf("("));
                        postTemp=condStrQ.substring(condStrQ.indexOf("("));
                        postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                , " " + attrib.name + " ");
                        condStrQ=preTemp+postTemp;
                        preTemp="";
                        postTemp="";
                    }
                    if(condStrExt.indexOf("(")>0){
                        preTemp=condStrExt.substring(0,condStrExt.indexOf("("));
                        postTemp=condStrExt.substring(condStrExt.indexOf("("));
                        postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                , " " + attrib.name + " ");
                        condStrExt=preTemp+postTemp;
                        preTemp="";
                        postTemp="";
                    }
                    if(queryFilter.indexOf("(")>0){
                        preTemp=queryFilter.substring(0,queryFilter.indexOf("("));
                        postTemp=queryFilter.substring(queryFilter.indexOf("("));
                        postTemp = postTemp.toUpperCase().replace(" " + entry.getKey().toString().toUpperCase() + " "
                                , " " + attrib.name + " ");
                        queryFilter=preTemp+postTemp;
                        preTemp="";
                        postTemp="";
                    }
                }
                if( debug )
                {
                    WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() Criteria Map KEY >> " + entry.getKey()
                            + " attrib.name >> " + attrib.name + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> "
                            + attrib.scope + " attrib.type >> " + attrib.type + " attrib.value >> " + attrib.value
                            + " attrib.userDefName >> " + userDefName + "condStrQ >>"+condStrQ+"condStrExt >>"+condStrExt+"queryFilter >>"+queryFilter);
                }
            }


            if (debug )
            {
                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr >> "
                        + resultColumnStr.toString());
                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr1 >> "
                        + resultColumnStr1.toString());
                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() finalColumnStr >> "
                        + finalColumnStr.toString());
                WFSUtil.printOut(engineName,"[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
            }


            if (cmplxTabJoinFlag)
            {
                Iterator itr3 = cmplxFilterList.iterator();
                while( itr3.hasNext() )
                {
                    filterVar = (String) itr3.next();
                    if(filterVar!=null && !filterVar.equals(""))
                    {
                        cmplxColumnStr.append(",");
                        cmplxColumnStr.append(filterVar);
                    }
                }
            }

            if (filterExtTableJoinFlag || resultExtTableJoinFlag
                    || filterString != null && filterString.trim().length() > 0)
            {
                try{
                    extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);
                }catch(Exception ignored){
                }
                if( debug )
                {
                    WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableName >> " + extTableName);
                }

                if(dbType == 1 ||
                        (dbType == 2 && extTableName!=null && extTableName.length()<23)){
                    try{
                        stmt = con.createStatement();
                        queryStr.append("SELECT ").append(WFSUtil.getFetchPrefixStr(dbType, 1)).append(" ITEMINDEX FROM ").append(extTableName);
                        queryStr.append("_HISTORY ").append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
                        if( debug )
                        {
                            WFSUtil.printOut(engineName, "[WMSearch] my query >> " + queryStr.toString());
                        }
                        rs = stmt.executeQuery(queryStr.toString());
                        if(rs!=null && rs.next()){
                            extTabExist_History = true;
                            rs.close();
                        }
                        stmt.close();
                    }catch (SQLException e) {
                        int ecode = e.getErrorCode();
                        // a missing history table is not an error
                        if(ecode !=208 && ecode !=942){
                            WFSUtil.printErr(engineName, "", e);
                        }
                    }
                }
                if (extTableName != null && !extTableName.equals(""))
                {
                    pstmt = con.prepareStatement("Select REC1, REC2, REC3, REC4, REC5 From RecordMappingTable "+ lockHint + " Where processDefId = ?");
                    pstmt.setInt(1, maxProcessDefId);
                    pstmt.execute();
                    rs = pstmt.getResultSet();

                    if( rs.next() )
                    {
                        for (int i = 1; i <= 5; i++)
                        {
                            String tempFieldVal = rs.getString( "REC" + i );
                            if (!rs.wasNull() && tempFieldVal.trim().length() > 0)
                            {
                                joinCondition.append( " AND Var_Rec_" + i + " = " );
                                joinCondition.append( extTableName );
                                joinCondition.append( "." );
                                joinCondition.append( tempFieldVal );
                            }
                        }
                    }
                }
                if (joinCond != null && joinCond.trim().length() > 0)
                {
                    joinCondition.append( joinCond );
                }
                if( debug )
                {
                    WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joinCondition >> " + joinCondition);
                }
            }


            if( toCallSearchMove )
            {
                cstmt = con.prepareCall("{call WFSearchMove(?)}");
                if(queryTimeout<=0)
                    cstmt.setQueryTimeout(60);
                else
                    cstmt.setQueryTimeout(queryTimeout);
            }

            if(setOracleOptimization && pagingFlag)
                oracleOptimizeSuffix = WFSUtil.replace( fetchSuffix, "ROWNUM", "ROWNUM1" );
            else
                oracleOptimizeSuffix = fetchSuffix;

            String hint="";
            String hint_history="";
            WFConfigurationLocator configLocator = WFConfigurationLocator.getSharedInstance();
            String strConfigFileName = configLocator.getPath("Omniflow_Config_Location")+"WFSConfig"+File.separator+"WFAppConfigParam.xml";
            XMLParser parserTemp = new XMLParser( WFSUtil.readFile( strConfigFileName ) );
            try{
                hint = parserTemp.getValueOf( "PROCESS_SEARCH_HINT", "", true );
                WFSUtil.printOut("PROCESS_SEARCH_HINT : "+ hint );
                hint_history = parserTemp.getValueOf( "PROCESS_HISTORY_SEARCH_HINT", "", true );
                WFSUtil.printOut("PROCESS_HISTORY_SEARCH_HINT : "+ hint_history );
            }catch(Exception erb){
                WFSUtil.printErr("No entry found for PROCESS_SEARCH_HINT...hence setting hint as blank");
            }
            if (state != 6  || (state == 6 && !stateDateRange.equals("")))
            {
                queryStrBuff = new StringBuffer(1000);

                if( dbType == 3 && state != 2 )
                {
                    queryStrBuff.append("Insert into ");
                    queryStrBuff.append(tempSearchTableName);
                }

                queryStrBuff.append(" Select");
                if(joinTable != null && !joinTable.equals("")) {
                    queryStrBuff.append(" DISTINCT");
                }
                queryStrBuff.append(" " + hint);
                queryStrBuff.append( " processInstanceId, queueName, processName," );
                queryStrBuff.append( " processVersion, activityName, stateName, checkListCompleteFlag," );
                queryStrBuff.append( " assignedUser, entryDateTime, validTill, workitemId," );
                queryStrBuff.append( " priorityLevel, parentWorkitemId," );
                queryStrBuff.append( " processDefId, activityId, instrumentStatus," );
                queryStrBuff.append( " lockStatus, lockedByName, createdByName," );
                queryStrBuff.append( " createdDateTime, lockedTime," );
                queryStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                queryStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                queryStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                queryStrBuff.append( " expectedProcessDelayTime," );
                queryStrBuff.append( " expectedWorkitemDelayTime,");
                queryStrBuff.append( " processedBy, q_userId, workitemState," );
                if( state != 2 )
                {
                    queryStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                    queryStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                    queryStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                    queryStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                    queryStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13," );
                    queryStrBuff.append( " VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                    queryStrBuff.append( " VAR_REC_5" );
                } else {
                    queryStrBuff.append("VAR_REC_1,VAR_REC_2");
                    queryStrBuff.append( resultColumnStr1 );
                }

                queryStrBuff.append( " From ( Select " );
                queryStrBuff.append( fetchPrefix );
                queryStrBuff.append( " SearchTable.* " );
                if(setOracleOptimization && pagingFlag ){
                    queryStrBuff.append(" , row_number() over ("+ orderByStr + ") as ROWNUM1 ");
                }

                queryStrBuff.append( " From ( Select SearchTable.* " );
                if (state == 2 && extVarResFlag && extTabFlag ){
                    filterColumnStr1.append(" , ").append(extTableName).append( ".* " );
                }

                queryStrBuff.append(filterColumnStr1);
                queryStrBuff.append(cmplxColumnStr);

                queryStrBuff.append( " From ( SELECT processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, " );
                queryStrBuff.append( " parentWorkitemId," );
                queryStrBuff.append( " processDefId, activityId, instrumentStatus," );
                queryStrBuff.append( " lockStatus, lockedByName, createdByName," );
                queryStrBuff.append( " createdDateTime, lockedTime," );
                queryStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                queryStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                queryStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                queryStrBuff.append( " expectedProcessDelay AS expectedProcessDelayTime," );
                queryStrBuff.append( " expectedWorkitemDelay AS expectedWorkitemDelayTime,");
                queryStrBuff.append( " processedBy, q_userId, workitemState," );
                queryStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                queryStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                queryStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                queryStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                queryStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                queryStrBuff.append( " VAR_REC_5" );
                queryStrBuff.append( " FROM " );
                queryStrBuff.append( " WFINSTRUMENTTABLE " );
                queryStrBuff.append( lockHint );
                queryStrBuff.append( " WHERE " );
                queryStrBuff.append( " processDefId " ).append(procCondition);

                if(workItemList.equalsIgnoreCase("Y") && strExcludeExitWorkitems.equalsIgnoreCase("Y")){
                    queryStrBuff.append(" AND ( WFInstrumentTable.ProcessInstanceState < 4 ) ");
                }

                if (workItemList.equalsIgnoreCase("N"))
                {
                    queryStrBuff.append( " AND ( WFInstrumentTable.RoutingStatus in ('N','Y') " );

                    queryStrBuff.append( " OR ( WFInstrumentTable.ASSIGNMENTTYPE = " ).append(WFSUtil.TO_STRING( "H" , true, dbType, "WFSearch" )).append(")" );
                    queryStrBuff.append( " OR ( WFInstrumentTable.RoutingStatus = 'R' AND " +
                            " WFInstrumentTable.childProcessinstanceid is not null ) " );
                    if(state == 2 && strExcludeExitWorkitems.equalsIgnoreCase("Y")) {
                        queryStrBuff.append(" )");
                    }else {
                        queryStrBuff.append(" OR ( WFInstrumentTable.RoutingStatus = 'R' AND " +
                                "WFInstrumentTable.ProcessInstanceState in (4,5,6 )))");
                    }

                }

                queryStrBuff.append(condStrQ);
                queryStrBuff.append( orderByConStr );
                queryStrBuff.append( ") SearchTable" );
                if (extTableName != null && !extTableName.equals("") && (filterExtTableJoinFlag
                        || filterString != null && filterString.trim().length() > 0 || extTableJoined.equals("Y") || extVarResFlag ))
                {
                    queryStrBuff.append( " INNER JOIN (Select ItemIndex, ItemType" );
                    queryStrBuff.append( finalColumnStr );
                    queryStrBuff.append( " From " );
                    queryStrBuff.append( extTableName );

                    queryStrBuff.append( lockHint );
                    queryStrBuff.append( " WHERE 1 = 1 " );
                    queryStrBuff.append( condStrExt );
                    queryStrBuff.append( ")" );
                    queryStrBuff.append( extTableName );
                    queryStrBuff.append( " ON 1 = 1 " );
                    queryStrBuff.append( joinCondition );
                }

                if (joinTable != null && !joinTable.equals(""))
                {
                    WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables>>"+joinTable+">>");
                    queryStrBuff.append(joinTable);
                }

                queryStrBuff.append( ") SearchTable" );
                queryStrBuff.append( " Where ( 1 = 1 " );
                queryStrBuff.append( condStr );
                queryStrBuff.append( " ) " );


                if (!filterString.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( filterString ).append( " ) " );
                if (searchFilter!=null && !searchFilter.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( searchFilter ).append( " ) " );
                if (!queryFilter.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( queryFilter ).append( " ) " );

                if( (!pagingFlag) && !setOracleOptimization)
                    queryStrBuff.append( orderByStr );

                queryStrBuff.append( ") ProcessSearchTable " );
                queryStrBuff.append( oracleOptimizeSuffix );
                queryStrBuff.append( queryLockHint );


                if(totalRowCount){

                    queryCountStrBuff.append("SELECT COUNT(1) as COUNT_1 FROM (");
                    queryCountStrBuff.append(" Select");
                    queryCountStrBuff.append( " SearchTable.* " );
                    queryCountStrBuff.append( " From ( Select SearchTable.* " );
                    queryCountStrBuff.append( " From ( SELECT processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, " );
                    queryCountStrBuff.append( " parentWorkitemId," );
                    queryCountStrBuff.append( " processDefId, activityId, instrumentStatus," );
                    queryCountStrBuff.append( " lockStatus, lockedByName, createdByName," );
                    queryCountStrBuff.append( " createdDateTime, lockedTime," );
                    queryCountStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                    queryCountStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                    queryCountStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                    queryCountStrBuff.append( " expectedProcessDelay AS expectedProcessDelayTime," );
                    queryCountStrBuff.append( " expectedWorkitemDelay AS expectedWorkitemDelayTime,");
                    queryCountStrBuff.append( " processedBy, q_userId, workitemState," );
                    queryCountStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                    queryCountStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                    queryCountStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                    queryCountStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                    queryCountStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                    queryCountStrBuff.append( " VAR_REC_5" );
                    queryCountStrBuff.append( " FROM " );
                    queryCountStrBuff.append( " WFINSTRUMENTTABLE " );
                    queryCountStrBuff.append( lockHint );
                    queryCountStrBuff.append( " WHERE " );
                    queryCountStrBuff.append( " processDefId " ).append(procCondition);

                    if(workItemList.equalsIgnoreCase("Y") && strExcludeExitWorkitems.equalsIgnoreCase("Y")){
                        queryCountStrBuff.append(" AND ( WFInstrumentTable.ProcessInstanceState < 4 ) ");
                    }

                    if (workItemList.equalsIgnoreCase("N"))
                    {
                        queryCountStrBuff.append( " AND ( WFInstrumentTable.RoutingStatus in ('N','Y') " );

                        queryCountStrBuff.append( " OR ( WFInstrumentTable.ASSIGNMENTTYPE = " ).append(WFSUtil.TO_STRING( "H" , true, dbType, "WFSearch" )).append(")" );
                        queryCountStrBuff.append( " OR ( WFInstrumentTable.RoutingStatus = 'R' AND " +
                                " WFInstrumentTable.childProcessinstanceid is not null ) " );
                        if(state == 2 && strExcludeExitWorkitems.equalsIgnoreCase("Y")) {
                            queryCountStrBuff.append(" )");
                        }else {
                            queryCountStrBuff.append(" OR ( WFInstrumentTable.RoutingStatus = 'R' AND " +
                                    "WFInstrumentTable.ProcessInstanceState in (4,5,6 )))");
                        }

                    }

                    queryCountStrBuff.append(condStrQ);
                    queryCountStrBuff.append( orderByConStr );
                    queryCountStrBuff.append( ") SearchTable" );
                    if (extTableName != null && !extTableName.equals("") && (filterExtTableJoinFlag
                            || filterString != null && filterString.trim().length() > 0 || extTableJoined.equals("Y") || extVarResFlag ))
                    {
                        queryCountStrBuff.append( " INNER JOIN (Select ItemIndex, ItemType" );
                        queryCountStrBuff.append( finalColumnStr );
                        queryCountStrBuff.append( " From " );
                        queryCountStrBuff.append( extTableName );

                        queryCountStrBuff.append( lockHint );
                        queryCountStrBuff.append( " WHERE 1 = 1 " );
                        queryCountStrBuff.append( condStrExt );
                        queryCountStrBuff.append( ")" );
                        queryCountStrBuff.append( extTableName );
                        queryCountStrBuff.append( " ON 1 = 1 " );
                        queryCountStrBuff.append( joinCondition );
                    }

                    if (joinTable != null && !joinTable.equals(""))
                    {
                        WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables>>"+joinTable+">>");
                        queryCountStrBuff.append(joinTable);
                    }

                    queryCountStrBuff.append( ") SearchTable" );
                    queryCountStrBuff.append( " Where ( 1 = 1 " );
                    queryCountStrBuff.append( condStr );
                    queryCountStrBuff.append( " ) " );


                    if (!filterString.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( filterString ).append( " ) " );
                    if (searchFilter!=null && !searchFilter.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( searchFilter ).append( " ) " );
                    if (!queryFilter.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( queryFilter ).append( " ) " );

                    queryCountStrBuff.append( ") ProcessSearchTable " );
                    WFSUtil.printOut(engineName,"[WFSearch] getSearchOnProcessStr() Intermmediate Query For WFINSTRUMENTTABLE COUNT>>\n "+queryCountStrBuff+"\n");
                    stmt = con.createStatement();
                    ResultSet rs_count = stmt.executeQuery(queryCountStrBuff.toString());
                    rs_count.next();
                    WICount += rs_count.getLong(1);

                    WFSUtil.printOut(engineName,"[WFSearch] getSearchOnProcessStr() :: "+tempTableName+" TOTALCOUNT>>\n "+WICount+"\n");
                    rs_count.close();
                    stmt.close();
                    stmt = null;
                    queryCountStrBuff.delete(0,queryCountStrBuff.length());
                }

                if( debug )
                {
                    WFSUtil.printOut(engineName,
                            "[WFSearch] getSearchOnProcessStr()  Query For WFInstrumentTable>>\n " + queryStrBuff + "\n");
                }

                if( toCallSearchMove )
                {
                    if( dbType == 3 )
                    {
                        if( stmt == null )
                            stmt = con.createStatement();
                        stmt.execute(queryStrBuff.toString());
                    }
                    else
                    {
                        cstmt.setString( 1, queryStrBuff.toString() );
                        try{
                            cstmt.execute();
                        }catch(SQLException sqle){
                            // duplicate key errors on SQL Server are ignored
                            if(dbType!=1 || sqle.getErrorCode() != 2627){
                                WFSUtil.printOut(engineName,
                                        "[WFSearch] getSearchOnProcessStr() Query : "+queryStrBuff.toString());
                                throw sqle;
                            }
                        }
                    }
                }else
                {
                    queryStringforInProcess.append(queryStrBuff);
                }
            }

            if( state != 2 )
            {
                queryStrBuff = new StringBuffer(1000);
                tempTableName = "";

                //Code added for resolving column not found exception.
                if (extTabExist_History)
                {
                    filterColumnStr1 = new StringBuffer(filterColumnStr1.toString().replace(extTableName.trim(), extTableName.trim()+"_History"));
                    cmplxColumnStr = new StringBuffer(cmplxColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History"));
                }

                if( dbType == 3 && state != 2 )
                {
                    queryStrBuff.append("Insert Into ");
                    queryStrBuff.append(tempSearchTableName);
                }
                queryStrBuff.append(" Select");
                if(joinTable != null && !joinTable.equals("")) {
                    queryStrBuff.append(" DISTINCT");
                }
                queryStrBuff.append(" " + hint_history);
                queryStrBuff.append( " processInstanceId, queueName, processName," );
                queryStrBuff.append( " processVersion, activityName, stateName, checkListCompleteFlag," );
                queryStrBuff.append( " assignedUser, entryDateTime, validTill, workitemId," );
                queryStrBuff.append( " priorityLevel, parentWorkitemId," );
                queryStrBuff.append( " processDefId, activityId, instrumentStatus," );
                queryStrBuff.append( " lockStatus, lockedByName, createdByName," );
                queryStrBuff.append( " createdDateTime, lockedTime," );
                queryStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                queryStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                queryStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                queryStrBuff.append( " expectedProcessDelayTime," );
                queryStrBuff.append( " expectedWorkitemDelayTime,");
                queryStrBuff.append( " processedBy, q_userId, workitemState," );
                if( state == 0 )
                {
                    queryStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                    queryStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                    queryStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                    queryStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                    queryStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                    queryStrBuff.append( " VAR_REC_5" );
                }
                else
                {
                    queryStrBuff.append("VAR_REC_1,VAR_REC_2");
                    queryStrBuff.append( resultColumnStr1 );
                }
                queryStrBuff.append( " From ( Select " );
                queryStrBuff.append( fetchPrefix );
                queryStrBuff.append( " SearchTable.* " );
                if(setOracleOptimization && pagingFlag )
                    queryStrBuff.append(" , row_number() over ("+ orderByStr + ") as ROWNUM1 ");
                queryStrBuff.append( " From ( Select SearchTable.* " );

                if (extVarResFlag){
                    queryStrBuff.append( ", " + (extTabExist_History?extTableName.trim()+"_History":extTableName));
                    queryStrBuff.append( ".* " );
                }

                queryStrBuff.append(cmplxColumnStr);

                queryStrBuff.append( " From ( SELECT processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, " );
                queryStrBuff.append( " parentWorkitemId," );
                queryStrBuff.append( " processDefId, activityId, instrumentStatus," );
                queryStrBuff.append( " lockStatus, lockedByName, createdByName," );
                queryStrBuff.append( " createdDateTime, lockedTime," );
                queryStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                queryStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                queryStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                queryStrBuff.append( " expectedProcessDelayTime," );
                queryStrBuff.append( " expectedWorkitemDelayTime,");
                queryStrBuff.append( " processedBy, q_userId, workitemState," );

                queryStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                queryStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                queryStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                queryStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                queryStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                queryStrBuff.append( " VAR_REC_5" );
                queryStrBuff.append( " FROM " );
                queryStrBuff.append( " QueueHistoryTable " );
                queryStrBuff.append( lockHint );
                queryStrBuff.append( " WHERE " );
                queryStrBuff.append( " processDefId " ).append( procCondition );

                queryStrBuff.append(condStrQ);
                queryStrBuff.append( orderByConStr );
                queryStrBuff.append( ") SearchTable" );
                if (extTableName != null && !extTableName.equals("") && (filterExtTableJoinFlag
                        || filterString != null && filterString.trim().length() > 0 || extTableJoined.equals("Y") || extVarResFlag ))
                {
                    queryStrBuff.append( " INNER JOIN (Select ItemIndex, ItemType" );

                    if (extTabExist_History){
                        queryStrBuff.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ));
                    }else{
                        queryStrBuff.append( finalColumnStr );
                    }
                    queryStrBuff.append( " From " );
                    queryStrBuff.append( extTabExist_History?extTableName.trim()+"_History":extTableName );
                    queryStrBuff.append( lockHint );
                    queryStrBuff.append( " WHERE 1 = 1 " );
                    queryStrBuff.append( condStrExt );
                    queryStrBuff.append( ")" );
                    queryStrBuff.append( extTabExist_History?extTableName.trim()+"_History":extTableName );
                    queryStrBuff.append( " ON 1 = 1 " );

                    if (extTabExist_History){
                        queryStrBuff.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ));
                    }else{
                        queryStrBuff.append( joinCondition );
                    }
                }

                if (joinTable != null && !joinTable.equals(""))
                {
                    WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables>>"+joinTable+">>");
                    queryStrBuff.append(joinTable);
                }


                queryStrBuff.append( ") SearchTable" );
                queryStrBuff.append( " Where ( 1 = 1 " );
                queryStrBuff.append( condStr );

                queryStrBuff.append( " )" );

                if (!filterString.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( filterString ).append( " ) " );
                if (searchFilter!=null && !searchFilter.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( searchFilter ).append( " ) " );
                if (!queryFilter.trim().equals(""))
                    queryStrBuff.append( " AND (" ).append( queryFilter ).append( " ) " );

                if( (!pagingFlag) && !setOracleOptimization)
                    queryStrBuff.append( orderByStr );

                queryStrBuff.append( ") ProcessSearchTable " );
                queryStrBuff.append( oracleOptimizeSuffix );

                queryStrBuff.append(queryLockHint);

                if(totalRowCount){


                    queryCountStrBuff.append("SELECT COUNT(1) as COUNT_1 FROM (");
                    queryCountStrBuff.append(" Select");
                    queryCountStrBuff.append( " SearchTable.* " );
                    queryCountStrBuff.append( " From ( Select SearchTable.* " );
                    queryCountStrBuff.append( " From ( SELECT processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, " );
                    queryCountStrBuff.append( " parentWorkitemId," );
                    queryCountStrBuff.append( " processDefId, activityId, instrumentStatus," );
                    queryCountStrBuff.append( " lockStatus, lockedByName, createdByName," );
                    queryCountStrBuff.append( " createdDateTime, lockedTime," );
                    queryCountStrBuff.append( " introductionDateTime, introducedBy, assignmentType," );
                    queryCountStrBuff.append( " processInstanceState, queueType, status, q_queueId," );
                    queryCountStrBuff.append( " NULL as turnAroundTime, referredBy, referredTo," );
                    queryCountStrBuff.append( " expectedProcessDelayTime AS expectedProcessDelayTime," );
                    queryCountStrBuff.append( " expectedWorkitemDelayTime AS expectedWorkitemDelayTime,");
                    queryCountStrBuff.append( " processedBy, q_userId, workitemState," );
                    queryCountStrBuff.append( " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6," );
                    queryCountStrBuff.append( " VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2," );
                    queryCountStrBuff.append( " VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6," );
                    queryCountStrBuff.append( " VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6," );
                    queryCountStrBuff.append( " VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4," );
                    queryCountStrBuff.append( " VAR_REC_5" );
                    queryCountStrBuff.append( " FROM " );
                    queryCountStrBuff.append( " QUEUEHISTORYTABLE " );
                    queryCountStrBuff.append( lockHint );
                    queryCountStrBuff.append( " WHERE " );
                    queryCountStrBuff.append( " processDefId " ).append( procCondition );

                    queryCountStrBuff.append(condStrQ);
                    queryCountStrBuff.append( orderByConStr );
                    queryCountStrBuff.append( ") SearchTable" );
                    if (extTableName != null && !extTableName.equals("") && (filterExtTableJoinFlag
                            || filterString != null && filterString.trim().length() > 0 || extTableJoined.equals("Y") || extVarResFlag ))
                    {
                        queryCountStrBuff.append( " INNER JOIN (Select ItemIndex, ItemType" );

                        if (extTabExist_History){
                            queryCountStrBuff.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ));
                        }else{
                            queryCountStrBuff.append( finalColumnStr );
                        }
                        queryCountStrBuff.append( " From " );
                        queryCountStrBuff.append( extTabExist_History?extTableName.trim()+"_History":extTableName );
                        queryCountStrBuff.append( lockHint );
                        queryCountStrBuff.append( " WHERE 1 = 1 " );
                        queryCountStrBuff.append( condStrExt );
                        queryCountStrBuff.append( ")" );
                        queryCountStrBuff.append( extTabExist_History?extTableName.trim()+"_History":extTableName );
                        queryCountStrBuff.append( " ON 1 = 1 " );

                        if (extTabExist_History){
                            queryCountStrBuff.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ));
                        }else{
                            queryCountStrBuff.append( joinCondition );
                        }
                    }

                    if (joinTable != null && !joinTable.equals(""))
                    {
                        WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables>>"+joinTable+">>");
                        queryCountStrBuff.append(joinTable);
                    }


                    queryCountStrBuff.append( ") SearchTable" );
                    queryCountStrBuff.append( " Where ( 1 = 1 " );
                    queryCountStrBuff.append( condStr );

                    queryCountStrBuff.append( " ) " );

                    if (!filterString.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( filterString ).append( " ) " );
                    if (searchFilter!=null && !searchFilter.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( searchFilter ).append( " ) " );
                    if (!queryFilter.trim().equals(""))
                        queryCountStrBuff.append( " AND (" ).append( queryFilter ).append( " ) " );

                    queryCountStrBuff.append( ") ProcessSearchTable " );
                    WFSUtil.printOut(engineName,"[WFSearch] getSearchOnProcessStr() Intermmediate Query For QUEUEHISTORYTABLE COUNT>>\n "+queryCountStrBuff+"\n");
                    stmt = con.createStatement();
                    ResultSet rs_count = stmt.executeQuery(queryCountStrBuff.toString());
                    rs_count.next();
                    WICount += rs_count.getLong(1);

                    WFSUtil.printOut(engineName,"[WFSearch] getSearchOnProcessStr() :: QUEUEHISTORYTABLE TOTALCOUNT>>\n "+WICount+"\n");
                    rs_count.close();
                    stmt.close();
                    stmt = null;
                }
                if( debug )
                {
                    WFSUtil.printOut(engineName,"[WFSearch] getSearchOnProcessStr()  Query For QueueHistoryTable>>\n " +
                            queryStrBuff + "\n");
                }

                if( toCallSearchMove )
                {
                    if( dbType == 3 )
                    {
                        if( stmt == null )
                            stmt = con.createStatement();
                        stmt.execute(queryStrBuff.toString());
                    }
                    else
                    {
                        cstmt.setString( 1, queryStrBuff.toString() );
                        try{
                            cstmt.execute();
                        }catch(SQLException sqle){
                            // duplicate key errors on SQL Server are ignored
                            if(dbType!=1 || sqle.getErrorCode() != 2627)
                            {
                                WFSUtil.printOut(engineName,
                                        "[WFSearch] getSearchOnProcessStr() Query : "+queryStrBuff.toString());
                                throw sqle;
                            }
                        }
                    }
                }

                queryStrQHT = new StringBuffer(1000);
                queryStrQHT.append(queryStrBuff);
            }

            queryStrBuff = new StringBuffer(1000);
            queryStrBuffHist = new StringBuffer(1000);

            if( toCallSearchMove ){
                if( dbType == 1 )
                {
                    queryStrBuff.append("Select * From ( Select ");
                    queryStrBuff.append( fetchPrefix );
                    queryStrBuff.append( tempSearchTableName );
                    queryStrBuff.append( ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 " );
                    queryStrBuff.append( resultColumnStr1 );
                    queryStrBuff.append( " From ");
                    queryStrBuff.append( tempSearchTableName );
                    queryStrBuff.append( lockHint );
                    if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0)
                            && extTabExist_History && state == 0 )
                    {
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition );
                        queryStrBuff.append( orderByStr );	// sorting on external + history data
                        queryStrBuff.append( " UNION ALL " );
                        queryStrBuff.append( " SELECT " );
                        queryStrBuff.append( fetchPrefix );
                        queryStrBuff.append( tempSearchTableName );
                        queryStrBuff.append( ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 " );
                        queryStrBuff.append( resultColumnStr1 );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( tempSearchTableName );
                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName.trim()+"_History" );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName.trim()+"_History" );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );

                    }else if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0)
                            && extTabExist_History && state == 6 )
                    {
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName.trim()+"_History" );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName.trim()+"_History" );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );

                    }
                    else if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0))
                    {
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition );
                    }
                    queryStrBuff.append( orderByStr );
                    queryStrBuff.append( ") ProcessSearchTable " );
                    queryStrBuff.append( fetchSuffix );
                    queryStrBuff.append(queryLockHint);

                }
                else if( dbType == 2 )
                {
                    queryStrBuff.append("Select * From ( Select ");
                    queryStrBuff.append( fetchPrefix );
                    queryStrBuff.append( tempSearchTableName );
                    queryStrBuff.append( ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 " );
                    queryStrBuff.append( resultColumnStr1 );
                    queryStrBuff.append( " From ");
                    queryStrBuff.append( tempSearchTableName );
                    queryStrBuff.append( lockHint );
                    if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0)
                            && extTabExist_History && state == 0)
                    {
                        queryStrBuffHist.append("Select * From(Select * from ( Select * from (Select ");
                        queryStrBuffHist.append( fetchPrefix );
                        queryStrBuffHist.append( tempSearchTableName );
                        queryStrBuffHist.append( ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 " );
                        queryStrBuffHist.append( resultColumnStr1 );
                        queryStrBuffHist.append( " From ");
                        queryStrBuffHist.append( tempSearchTableName );
                        queryStrBuffHist.append( lockHint );
                        queryStrBuffHist.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuffHist.append( finalColumnStr );
                        queryStrBuffHist.append( " From ");
                        queryStrBuffHist.append( extTableName );
                        queryStrBuffHist.append( lockHint );
                        queryStrBuffHist.append( " ) " );
                        queryStrBuffHist.append( extTableName );
                        queryStrBuffHist.append( " ON 1 = 1 " );
                        queryStrBuffHist.append( joinCondition );
                        queryStrBuffHist.append( orderByStr );

                        queryStrBuffHist.append( ")A" );
                        queryStrBuffHist.append( " UNION ALL " );
                        queryStrBuffHist.append( " SELECT * from (SELECT " );
                        queryStrBuffHist.append( fetchPrefix );
                        queryStrBuffHist.append( tempSearchTableName );
                        queryStrBuffHist.append( ".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 " );
                        queryStrBuffHist.append( resultColumnStr1 );
                        queryStrBuffHist.append( " From ");
                        queryStrBuffHist.append( tempSearchTableName );
                        queryStrBuffHist.append( lockHint );
                        queryStrBuffHist.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuffHist.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );
                        queryStrBuffHist.append( " From ");
                        queryStrBuffHist.append( extTableName.trim()+"_History" );
                        queryStrBuffHist.append( lockHint );
                        queryStrBuffHist.append( " ) " );
                        queryStrBuffHist.append( extTableName.trim()+"_History" );
                        queryStrBuffHist.append( " ON 1 = 1 " );
                        queryStrBuffHist.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );
                        queryStrBuffHist.append( orderByStr );

                        queryStrBuffHist.append(")B ) ProcessSearchTable " );
                        queryStrBuffHist.append( orderByStr );
                        queryStrBuffHist.append( " ) " );
                        queryStrBuffHist.append( fetchSuffix );
                        queryStrBuffHist.append(queryLockHint);
                        if( debug )
                        {
                            WFSUtil.printOut(engineName,
                                    "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " +queryStrBuffHist + "\n");
                        }
                    }
                    else if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0)
                            && extTabExist_History && state == 6 )
                    {
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName.trim()+"_History" );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName.trim()+"_History" );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition.toString().replace(extTableName.trim(), extTableName.trim()+"_History" ) );

                    }
                    else if (extTableName != null
                            && !extTableName.equals("")
                            && (resultExtTableJoinFlag || filterString != null && filterString.trim().length() > 0))
                    {
                        queryStrBuff.append( " INNER JOIN ( Select ItemIndex, ItemType " );
                        queryStrBuff.append( finalColumnStr );
                        queryStrBuff.append( " From ");
                        queryStrBuff.append( extTableName );

                        queryStrBuff.append( lockHint );
                        queryStrBuff.append( " ) " );
                        queryStrBuff.append( extTableName );
                        queryStrBuff.append( " ON 1 = 1 " );
                        queryStrBuff.append( joinCondition );
                    }

                    queryStrBuff.append( orderByStr );
                    queryStrBuff.append( ") ProcessSearchTable " );
                    queryStrBuff.append( fetchSuffix );

                    queryStrBuff.append(queryLockHint);
                }

                if( debug && queryStrBuffHist.length()<=0)
                {
                    WFSUtil.printOut(engineName,
                            "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " +queryStrBuff + "\n");
                }
            }
        }
        finally{
            if(rs!=null){
                try{
                    rs.close();
                }
                catch(Exception ignored){}
                rs=null;
            }
            if(stmt!=null){
                try{
                    stmt.close();
                }catch(Exception ignored){}
                stmt=null;
            }
            if(pstmt!=null){
                try{
                    pstmt.close();
                }catch(Exception ignored){}
                pstmt=null;
            }
            if(cstmt!=null){
                try{
                    cstmt.close();
                }catch(Exception ignored){}
                cstmt=null;
            }
        }

        if(state != 2 && state != 1 && state != 7){
            if(state == 6){
                queryStrBuff=queryStrQHT;
            }else if(queryStrBuffHist.length()>1){
                queryStrBuff=queryStrBuffHist;
            }
        }else{
            queryStrBuff = queryStringforInProcess;
        }
        ret[0]=queryStrBuff;
        ret[1]=new StringBuffer(WICount+"");
        return ret;
    }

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

	// Builds the process search query over QueueHistoryTable and WFInstrumentTable, moves the rows into the
	// temporary search table, optionally counts the matches and returns the final select with the count.
	private StringBuffer [] getSearchOnProcessStr (Connection tarConn, Connection con, WFParticipant user, String condStr, String extTableJoined,
				String joinCond, String joinTable, 
				ArrayList cmplxFilterList, String filterString, String queryFilter, String orderByConStr, 
				String orderByStr, String fetchPrefix, String fetchSuffix, int maxProcessDefId, ArrayList processDefIds, int activityId, String SourceCabinetName, 
				String engineName, int dbType, String tempSearchTableName, ArrayList filterVarList, boolean setOracleOptimization, int queryTimeout,
				XMLParser parser, boolean totalRowCount) throws SQLException, JTSException {
		
		boolean debug		= true;
		String oracleOptimizeSuffix = null;
		
		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() condStr (search condition)>> " + condStr);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joincond(external table) >> " + joinCond);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableJoined (join condition complex tables)>> " + extTableJoined);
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
		
		joinTable = WFSUtil.replaceIgnoreCase(joinTable, "WFInstrumentTable.",
		"SearchTable.");
		
		String uscope = user.getscope();
		boolean isAdmin = false; 
		if(uscope.equalsIgnoreCase("ADMIN"))
			isAdmin=true;
		
		StringBuffer queryStrBuff	= null;
		StringBuffer[] ret = new StringBuffer[2];
		Statement				stmt	= tarConn.createStatement();
		PreparedStatement		pstmt = null;
		CallableStatement		cstmt = null;
		ResultSet				rs	= null;
		String					defaultIntroductionActivityId = null;
		StringBuffer	filterColumnStr				= null;
		StringBuffer	filterColumnStr1			= null;
		StringBuffer	resultColumnStr				= new StringBuffer(100);
		StringBuffer	resultColumnStr1			= new StringBuffer(100);
		StringBuffer	joinCondition				= new StringBuffer(100);
		StringBuffer	finalColumnStr				= new StringBuffer(100);
		Map.Entry		entry						= null;
		String			userDefName					= null;
		String			sysDefName					= null;
		String			filterVar					= null;
		StringBuffer	procCondition				= new StringBuffer(20);

		boolean filterExtTableJoinFlag	= false;
		boolean resultExtTableJoinFlag	= false;
		boolean fExtTableJoinFlag		= false;
		String  lockHint = WFSUtil.getTableLockHintStr(dbType);
		String  queryLockHint = WFSUtil.getQueryLockHintStr(dbType);
		String extTableName	= null;
		WFFieldInfo	fieldInfo		= null;
		WMAttribute attrib			= null;
		String	tempTableName		= null;
		String	searchFilter		= null;
		StringBuffer	cmplxColumnStr				= new StringBuffer(100);
		boolean cmplxTabJoinFlag = false;
		boolean extTabExist_History = false;
		StringBuffer queryStr = new StringBuffer("");
		StringBuffer queryCountStrBuff = new StringBuffer(1000);
		long WICount=0;
		
		try {
			  if(processDefIds != null && processDefIds.size() > 0){
					 int cnt = 0;
					 
				     if (processDefIds.size() == 1) { 
					     procCondition.append(" = ");
				     } else { 
					     procCondition.append(" in (");
				     }
				    Iterator itr = processDefIds.iterator();
				    while(itr.hasNext()){
					     if(cnt > 0){
					   		 procCondition.append(", ");
							}
						procCondition.append(itr.next().toString());
						cnt ++;
					 }
				    if (processDefIds.size() > 1) {
					     procCondition.append(" ) ");
				    }
			  }else { 
				     procCondition.append(" = ");
				     procCondition.append(maxProcessDefId);
			 }

		 if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() procCondition >> " + procCondition);
		 }
		 int searchActivityID = WFSUtil.getSearchActivityForUser(con,maxProcessDefId,user.getid(),dbType,isAdmin);
		 //Get the system defined name for the user defined name from Database table VarMappingTable
		 HashMap criteriaAttribMap = null;
		 HashMap resultAttribMap = null;
		 pstmt = con.prepareStatement(" Select FieldName, Scope, SystemDefinedName, VariableType, ExtObjID from " +
				 							"WFSearchVariableTable left outer join VarMappingTable on " + 
											WFSUtil.TO_STRING("WFSearchVariableTable.FieldName",false,dbType,"WFSearch") + " = "+
				 							WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,dbType,"WFSearch") +
				 							" where WFSearchVariableTable.ProcessDefID = ? and " +
											"WFSearchVariableTable.activityID = ? " +
											"and (VarMappingTable.ProcessDefID is null " +
											"or VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) " +
											"order by Scope asc, OrderId asc ");
		 pstmt.setInt(1, maxProcessDefId);
		 pstmt.setInt(2, searchActivityID);
		 pstmt.execute();
		 rs = pstmt.getResultSet();

		 //Fetch Ext table Names 
		 try {
			 extTableName = WFSExtDB.getTableName(SourceCabinetName, maxProcessDefId, 1);				
		 } catch (Exception e) {}
		
		 if(rs != null) {
			 criteriaAttribMap = new HashMap();
			 resultAttribMap = new HashMap();
			 while(rs.next()) {
				 
				String fieldName = rs.getString("FieldName"); 
				int	scope		  = rs.getString("Scope").charAt(0); 
				if (scope == 'F') {
					searchFilter		= WFSUtil.replaceFilterTemplate(con, fieldName, user); 
					searchFilter		= WFSUtil.getFunctionFilter(con, searchFilter, dbType);
					fExtTableJoinFlag	= true;
					if (debug) {
						WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() searchFilter >> " + searchFilter);
					}
				} else {
					sysDefName	= rs.getString("SystemDefinedName"); 
					int	varType	= rs.getInt("VariableType"); 
					int	extObj	= rs.getInt("ExtObjID");			

					if(scope == 'C') {
						criteriaAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
						if (extObj == 1) {
							finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ").append(fieldName.replace('.','#'));
						}
					} else {
						resultAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
						if (extObj == 1) {
							if (!criteriaAttribMap.containsKey(fieldName.toUpperCase())) {
								finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ").append(fieldName.replace('.','#'));	
							}
						}
					}
				}
			}
			rs.close();
			rs = null;
		}
		if(pstmt != null) {
			pstmt.close();
			pstmt = null;
		}
		WFSUtil.printOut(engineName,"criteria map"+criteriaAttribMap);
		WFSUtil.printOut(engineName,"result map"+resultAttribMap);
		filterColumnStr		= new StringBuffer(100);
		filterColumnStr1		= new StringBuffer(100);
		if(fExtTableJoinFlag || (queryFilter != null && queryFilter.trim().length() > 0)) {
			filterExtTableJoinFlag	= true;
			fExtTableJoinFlag		= true;
			for(Iterator itr = criteriaAttribMap.entrySet().iterator(); itr.hasNext();) {
				entry		= (Map.Entry)itr.next();
				userDefName	= (String)entry.getKey();
				attrib		= (WMAttribute)entry.getValue();
				sysDefName	= attrib.name;
					sysDefName	= ((attrib.extObj == 1) ? extTableName + "." :
						"") + attrib.name;

				if(attrib != null) {
					WFSUtil.printOut(engineName,"attrib.extObj=>"+attrib.extObj);
					if (attrib.extObj <= 1) {
						filterColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
						filterColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
					}
				}
			}
		}

		for(Iterator itr = filterVarList.iterator(); itr.hasNext();) {
			filterVar	= (String)itr.next();
			//Look up the filter variable among the search criteria
			WFSUtil.printOut(engineName,"filter var was"+filterVar);
			attrib		= (WMAttribute)criteriaAttribMap.get(filterVar.toUpperCase());
			WFSUtil.printOut(engineName,"attrib"+attrib);
			if(attrib == null) {
				throw new JTSException(830, WFSErrorMsg.getMessage(830));
			}else{
			if (attrib.extObj > 1) {
			cmplxTabJoinFlag = true;
			}
			else if (!fExtTableJoinFlag) {
					filterColumnStr.append(", ");
					filterColumnStr.append(((attrib.extObj == 1) ?
					extTableName + "." : "") + attrib.name);
				filterColumnStr.append(" as ").append(filterVar.replace('.','#'));

				filterColumnStr1.append(", ");
				if (attrib.extObj == 1)
					filterColumnStr1.append(((attrib.extObj == 1) ?
						extTableName + "." : "") + filterVar.replace('.','#'));
				else
					filterColumnStr1.append(((attrib.extObj == 1) ?
						extTableName + "." : "") + attrib.name);
				filterColumnStr1.append(" as ").append(filterVar.replace('.','#'));
			}
			if(attrib.extObj == 1) {
				filterExtTableJoinFlag = true;
			}}
		}

		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterColumnStr >> " + filterColumnStr.toString());
		}

		for(Iterator itr = resultAttribMap.entrySet().iterator(); itr.hasNext();) {
			entry		= (Map.Entry)itr.next();
			userDefName	= (String)entry.getKey();
			attrib		= (WMAttribute)entry.getValue();
			sysDefName	= attrib.name;
			if(attrib.scope =='M' || attrib.scope == 'S' || sysDefName.toUpperCase().startsWith("VAR_REC_") || sysDefName.equalsIgnoreCase("STATUS") || sysDefName.equalsIgnoreCase("SAVESTAGE")){
				continue;
			}
			resultColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
			if(attrib.extObj == 1) {
				resultColumnStr1.append(", ").append(userDefName.replace('.','#'));
			}else{
				resultColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
			}

			if(!criteriaAttribMap.containsKey(attrib)) {
				if (attrib.extObj == 1) {
					if(attrib.extObj != 0) {
						resultExtTableJoinFlag = true;
					}
				}			
			}

			if (debug) {
				WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr()  KEY >> " + entry.getKey() + " attrib.name >> " +
					attrib.name + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> " +
					attrib.scope + " attrib.type >> " + attrib.type + " attrib.value >> " +
					attrib.value + " attrib.userDefName >> " + userDefName);
			}
		}

		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr1 >> " + resultColumnStr1.toString());
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() finalColumnStr >> " + finalColumnStr.toString());				
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());			
		}

		if (cmplxTabJoinFlag )
		{
			for(Iterator itr2 = cmplxFilterList.iterator(); itr2.hasNext();) 
			{
				filterVar	= (String)itr2.next();
				if (filterVar != null && !filterVar.equals("")) {
					cmplxColumnStr.append(",");
					cmplxColumnStr.append(filterVar);
				}
			}
		}

		if( filterExtTableJoinFlag || resultExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0)) {
			try {
				extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);				
			} catch (Exception e) {}
			if(	debug ) {
				WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableName >> " + extTableName);
			}
			if (dbType == 1 || (dbType == 2 && extTableName!= null && extTableName.length()<23)) {
				try {
					if (stmt == null) {
						stmt = tarConn.createStatement();
					}
			   		queryStr.append("SELECT ").append(WFSUtil.getFetchPrefixStr(
			   								dbType, 1)).append(" ITEMINDEX FROM ").append(extTableName);
					queryStr.append("_HISTORY ").append(WFSUtil.getFetchSuffixStr( 
			   							dbType, 1, " Where "));

					if (debug) {
				   		WFSUtil.printOut(engineName, "[WMSearch] my query >> " + queryStr.toString());
					}
					rs = stmt.executeQuery(queryStr.toString());
					//If the History table exists then set flag to true
					if (rs != null && rs.next())
					{
						extTabExist_History = true;
						rs.close();
					}
					stmt.close();
					}
				catch (SQLException sqle) {
					int eCode = sqle.getErrorCode();
					if (eCode != 208 && eCode != 942) {
					WFSUtil.printErr(engineName, "", sqle);
					}
				}
			}
			if (extTableName != null && !extTableName.equals("")) {
				pstmt = con.prepareStatement("Select REC1, REC2, REC3, REC4, REC5 "+
						"From RecordMappingTable "+lockHint+" Where processDefId = ?");
				pstmt.setInt(1, maxProcessDefId);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs.next()) {
					String tempFieldVal;
					for (int i = 1; i <= 5; i++) {
				   		tempFieldVal = rs.getString("REC" + i);
						if (rs.wasNull() ||  tempFieldVal.trim().length() <= 0) {
				   			continue;
						}
				   		joinCondition.append(" AND Var_Rec_" + i + " = ");
				   		joinCondition.append(extTableName);
				   		joinCondition.append(".");
				   		joinCondition.append(tempFieldVal);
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

		cstmt = tarConn.prepareCall("{call WFSearchMove(?)}");
		if(queryTimeout<=0){
			cstmt.setQueryTimeout(60);
		}else{
			cstmt.setQueryTimeout(queryTimeout);
		}
		
		if(setOracleOptimization){
			oracleOptimizeSuffix = WFSUtil.replace(fetchSuffix,"ROWNUM","ROWNUM1");					
		}else{
			oracleOptimizeSuffix = fetchSuffix;	
		}
		
		for(int i=0; i<2; i++) {
			queryStrBuff	= new StringBuffer(1000);

			tempTableName = "";
			switch(i) {
			case 0:
				tempTableName = "QueueHistoryTable";
				break;
			case 1:
				tempTableName = "WFInstrumentTable";
			}
			
			if (dbType == 3) {
				queryStrBuff.append("Insert Into ");
				queryStrBuff.append(tempSearchTableName);
			}
			queryStrBuff.append(" Select");
			if (joinTable != null &&!joinTable.equals("")) {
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
			queryStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14,");
			queryStrBuff.append( "VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
			queryStrBuff.append(" VAR_REC_5");
			queryStrBuff.append(" From ( Select ");
			queryStrBuff.append(fetchPrefix);
			queryStrBuff.append(" SearchTable.* ");

            if (setOracleOptimization) {
            	queryStrBuff.append(" , row_number() over (" + orderByStr + ") as ROWNUM1 ");
            }

			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" From ( Select SearchTable.* ");
				queryStrBuff.append(filterColumnStr1);
				queryStrBuff.append(cmplxColumnStr);
				
			}

			queryStrBuff.append(" From (Select processInstanceId, queueName, processName,");
			queryStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, ");
			queryStrBuff.append("workitemId, priorityLevel, ");
			queryStrBuff.append ( "parentWorkitemId," );
			queryStrBuff.append("processDefId, activityId, instrumentStatus,");
			queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
			queryStrBuff.append(" createdDateTime, lockedTime,");
			queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
			queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
			queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" expectedProcessDelay AS ");
			}
			queryStrBuff.append(" expectedProcessDelayTime,");
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" expectedWorkitemDelay AS ");
			}

			queryStrBuff.append(" expectedWorkitemDelayTime,");
			queryStrBuff.append(" processedBy, q_userId, workitemState,");
			queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
			queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
			queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
			queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
			queryStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15,");
			queryStrBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
			queryStrBuff.append(" VAR_REC_5");
			
			if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(filterColumnStr1);
				queryStrBuff.append(cmplxColumnStr);
			}
			
			queryStrBuff.append(" FROM ");
			queryStrBuff.append(tempTableName);
			queryStrBuff.append(lockHint);

			
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" WHERE ");
				queryStrBuff.append(" WFInstrumentTable.processDefId").append(procCondition);
				queryStrBuff.append(" AND WFInstrumentTable.processInstanceState IN (4,5,6)");
				queryStrBuff.append(") SearchTable");
			}

			if( (extTableName != null && !extTableName.equals(""))
			&& (filterExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0) || extTableJoined.equals("Y"))) 
			{
				queryStrBuff.append(" INNER JOIN (Select ItemIndex, ItemType");
				queryStrBuff.append(finalColumnStr);
				queryStrBuff.append(" From ");
				queryStrBuff.append(extTabExist_History?extTableName.trim()+"_History":extTableName);
		  		queryStrBuff.append(lockHint);
				queryStrBuff.append(")");
				queryStrBuff.append(extTableName);
				queryStrBuff.append(" ON 1 = 1 ");
				queryStrBuff.append(joinCondition);
			}
			
			if (joinTable != null && !joinTable.equals("")) {
				WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables"+">>"+joinTable+">>");
		   		queryStrBuff.append(joinTable);
			}

			if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" Where processDefId ").append(procCondition);
			}
		
			queryStrBuff.append(") SearchTable");
			queryStrBuff.append(" Where ( 1 = 1 ");
			queryStrBuff.append(condStr);
			queryStrBuff.append(" )");
	
			if(filterString != null && !filterString.trim().equals("")) {
				queryStrBuff.append(" AND (").append(filterString).append(" ) ");
			}
			if(searchFilter != null && !searchFilter.trim().equals("")) {
				queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
			}

			if(queryFilter != null && !queryFilter.trim().equals("")) {
				queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
			}

			queryStrBuff.append(orderByConStr);
			if(!setOracleOptimization){
				queryStrBuff.append(orderByStr);
			}
			queryStrBuff.append(") ProcessSearchTable ");
			queryStrBuff.append(oracleOptimizeSuffix);
		  queryStrBuff.append(queryLockHint);
		  
		  if(totalRowCount){
		  	queryCountStrBuff.append("SELECT COUNT(1) as COUNT_1 FROM (");
		  	queryCountStrBuff.append(" Select");
				queryCountStrBuff.append(" SearchTable.* ");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
						queryCountStrBuff.append(" From ( Select SearchTable.* ");
					}

				queryCountStrBuff.append(" From (Select processInstanceId, queueName, processName,");
				queryCountStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, ");
				queryCountStrBuff.append("workitemId, priorityLevel, ");
				queryCountStrBuff.append ( "parentWorkitemId," );
				queryCountStrBuff.append("processDefId, activityId, instrumentStatus,");
				queryCountStrBuff.append(" lockStatus, lockedByName, createdByName,");
				queryCountStrBuff.append(" createdDateTime, lockedTime,");
				queryCountStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
				queryCountStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
				queryCountStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" expectedProcessDelay AS ");
				}
				queryCountStrBuff.append(" expectedProcessDelayTime,");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" expectedWorkitemDelay AS ");
				}

				queryCountStrBuff.append(" expectedWorkitemDelayTime,");
				queryCountStrBuff.append(" processedBy, q_userId, workitemState,");
				queryCountStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
				queryCountStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
				queryCountStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
				queryCountStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
				queryCountStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15,");
				queryCountStrBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
				queryCountStrBuff.append(" VAR_REC_5");
				
				if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(filterColumnStr1);
					queryCountStrBuff.append(cmplxColumnStr);
				}			
				
				queryCountStrBuff.append(" FROM ");
				queryCountStrBuff.append(tempTableName);
				queryCountStrBuff.append(lockHint);

				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" WHERE ");
					queryCountStrBuff.append(" WFInstrumentTable.processDefId").append(procCondition);
					queryCountStrBuff.append(" AND WFInstrumentTable.processInstanceState IN (4,5,6)");
					queryCountStrBuff.append(") SearchTable");
				}				
				if( (extTableName != null && !extTableName.equals(""))
					&& (filterExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0) || extTableJoined.equals("Y"))) 
					{
					queryCountStrBuff.append(" INNER JOIN (Select ItemIndex, ItemType");
					queryCountStrBuff.append(finalColumnStr);
					queryCountStrBuff.append(" From ");
					queryCountStrBuff.append(extTabExist_History?extTableName.trim()+"_History":extTableName);
					queryCountStrBuff.append(lockHint);
					queryCountStrBuff.append(")");
					queryCountStrBuff.append(extTableName);
					queryCountStrBuff.append(" ON 1 = 1 ");
					queryCountStrBuff.append(joinCondition);
				}		

				if (joinTable != null && !joinTable.equals("")) {
					WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables"+">>"+joinTable+">>");
			   		queryCountStrBuff.append(joinTable);
				}

				if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" Where processDefId ").append(procCondition);
				}
		
				queryCountStrBuff.append(") SearchTable");
				queryCountStrBuff.append(" Where ( 1 = 1 ");
				queryCountStrBuff.append(condStr);
				queryCountStrBuff.append(" )");	

				if(filterString != null && !filterString.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(filterString).append(" ) ");
				}				
				if(searchFilter != null && !searchFilter.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(searchFilter).append(" ) ");
				}

				if(queryFilter != null && !queryFilter.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(queryFilter).append(" ) ");
				}
				
				queryCountStrBuff.append(") ProcessSearchTable ");
				queryCountStrBuff.append(oracleOptimizeSuffix);
				queryCountStrBuff.append(queryLockHint);				
				queryCountStrBuff.append(queryLockHint);	
				 
			       WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Intermmediate Query For " + tempTableName + " COUNT>>\n " + queryCountStrBuff + "\n");
			        Statement countStmt = tarConn.createStatement();
			        ResultSet rs_count =countStmt.executeQuery(queryCountStrBuff.toString());
			        rs_count.next();
			        WICount += rs_count.getLong(1);
			        rs_count.close();
			        countStmt.close();
			       WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() :: " + tempTableName + " TOTALCOUNT>>\n " + WICount + "\n");				
			       queryCountStrBuff.delete(0, queryCountStrBuff.length() );  
		  }

			// Execute the Insert statement
			if (debug) {
				WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Intermmediate Query For " + tempTableName + ">>\n " + queryStrBuff + "\n");
			}
			if (dbType == 3) {
				stmt.execute(queryStrBuff.toString());
			}
			else {
				cstmt.setString(1, queryStrBuff.toString());
				
				try{
					cstmt.execute();
				} catch(SQLException sqle){
					//Duplicate key errors (2627) on dbType 1 are ignored
					if(dbType == 1 && sqle.getErrorCode() == 2627)
						continue;
					WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Query : " + queryStrBuff.toString());
					throw sqle;
				}
			}
		}
		// Select from TempSearchTable
		queryStrBuff = new StringBuffer(1000);
		queryStrBuff.append("Select * From ( Select ");
		queryStrBuff.append(fetchPrefix);
		queryStrBuff.append(tempSearchTableName);
		queryStrBuff.append(".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
		queryStrBuff.append(resultColumnStr1);
		queryStrBuff.append(" From ");
		queryStrBuff.append(tempSearchTableName);
		queryStrBuff.append(lockHint);
		if(	(extTableName != null && !extTableName.equals(""))
				&& ( resultExtTableJoinFlag || ( filterString != null && filterString.trim().length() > 0 ))) {
	   		queryStrBuff.append(" INNER JOIN ( Select ItemIndex, ItemType ");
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
		if (debug) {
			WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " + queryStrBuff + "\n");
		}
	}
	finally {
		if(rs != null) {
			try {
				rs.close();
			}catch(Exception ignored){}
			rs = null;
		}
		if(stmt != null) {
			try {
				stmt.close();
			}catch(Exception ignored){}
			stmt = null;
		}

		if(pstmt != null) {
			try {
				pstmt.close();
			}catch(Exception ignored){}
			pstmt = null;
		}
		if (cstmt != null ) {
			try {
				cstmt.close();
			} catch (Exception ignored) {}
			cstmt = null;
		}
	}
	ret[0] =  queryStrBuff;
	ret[1] =  new StringBuffer(WICount+"");
	return ret;
}

    private StringBuffer getSearchOnQueueStr(Connection conn, String condStr, String alias,
                                             String filterString, String varFilterStr,
                                             String lastValueStr, String lastValueOrderStr, char dataFlag,
                                             String fetchTopStr, String fetchSuffix, int queueId,
                                             int dbType, boolean userDefVarFlag,
                                             boolean externalTableJoinReq, String engineName,
                                             StringBuffer aliasStrOuter, ArrayList filterVarList,
                                             XMLParser parser, boolean totalRecordCountRequired) throws SQLException
    {
        boolean DEBUG = true;

        if(DEBUG)
        {
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() condStr >> " + condStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() filterString >> " + filterString);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() orderByConStr >> " + lastValueStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() orderByStr >> " + lastValueOrderStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() fetchPrefix >> " + fetchTopStr);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStr >> " + alias);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() externalTableJoinReq >> " + externalTableJoinReq);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() engineName >> " + engineName);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStrOuter >> " + aliasStrOuter);
            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() queryFilter >> " + varFilterStr);
        }
        StringBuffer columnList = null;
        StringBuffer qBuffer = null;
        PreparedStatement pstmtGetData = null;
        ResultSet rs = null;
        if (alias == null){
            alias = "";
        }
        StringBuffer aliasStr = new StringBuffer(alias);
        String TABLOCKX = WFSUtil.getTableLockHintStr(dbType);
        String PageLock = WFSUtil.getQueryLockHintStr(dbType);
        ResourceBundle rb = null;
        String wltIndexHint = "";

        // Optional index hint for the inner query, read from the WFSearch property file
        try
        {
            rb = ResourceBundle.getBundle("WFSearch");
            if (rb == null)
            {
                WFSUtil.printErr(engineName, "rb found null...hence setting indexName as blank");
            }
            else
            {
                try
                {
                    wltIndexHint = rb.getString("QUEUE_SEARCH_WLT_HINT");
                    WFSUtil.printOut(engineName, "QUEUE_SEARCH_WLT_HINT :" + wltIndexHint);
                }
                catch (Exception erb)
                {
                    WFSUtil.printErr(engineName, "No entry found for QUEUE_SEARCH_WLT_HINT...hence setting indexName as blank");
                }
            }
        }
        catch (Exception erb)
        {
            WFSUtil.printErr(engineName, "No Property File found...hence setting indexName as blank", erb);
        }

        try {
            if(!userDefVarFlag || alias.length() < 1){
                String fetchDataQry = "SELECT Param1, Alias, VariableId1 FROM VarAliasTable WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID";
                pstmtGetData = conn.prepareStatement(fetchDataQry);
                pstmtGetData.setInt(1, queueId);
                pstmtGetData.execute();

                rs = pstmtGetData.getResultSet();

                if (rs != null)
                {
                    String paramToReturn = "";
                    String alias1 = "";
                    String tempStrParam = "";
                    int varId1 = 0;
                    while (rs.next())
                    {
                        paramToReturn = rs.getString("Param1");
                        alias1 = rs.getString("Alias");
                        tempStrParam = paramToReturn;
                        varId1 = rs.getInt("VariableId1");

                        // Without data, query filter or a filter on this alias the variable is not needed
                        if (dataFlag != 'Y' && (varFilterStr == null || varFilterStr.equals("")) && !filterVarList.contains(alias1.toUpperCase()))
                        {
                            continue;
                        }

                        if (paramToReturn.equalsIgnoreCase("processinstancename"))
                            paramToReturn = "processinstanceid";

                        aliasStrOuter.append(", ");
                        aliasStrOuter.append(alias1);

                        if (tempStrParam.equalsIgnoreCase("processinstancename"))
                            paramToReturn = "WFInstrumentTable.processinstanceid";

                        aliasStr.append(", ");
                        aliasStr.append(paramToReturn);
                        aliasStr.append(" As ");
                        aliasStr.append(alias1);

                        if(DEBUG)
                        {
                            WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasName >> " + alias1 + " paramName : " + paramToReturn + " variableId : " + varId1);
                        }

                        if(externalTableJoinReq==false && varId1 >= 158){
                            externalTableJoinReq=true;

                            if(DEBUG)
                                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() externalTableJoinReq updated >> " + externalTableJoinReq);
                        }
                    }

                    if(DEBUG)
                    {
                        WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStr updated>> " + aliasStr);
                        WFSUtil.printOut(engineName, "[WMSearch] getSearchOnQueueStr() aliasStrOuter updated >> " + aliasStrOuter);
                    }

                    rs.close();
                }

                rs = null;

                pstmtGetData.close();

                pstmtGetData = null;

            }

            int iProcessDefId = 0;
            String extTableName = "";
            StringBuffer joinCondition = new StringBuffer();
            if(externalTableJoinReq)
            {
                    String getProcessDefIdQry = "Select ProcessDefId from QueueDefTable, ProcessDefTable where QueueDefTable.ProcessName = ProcessDefTable.ProcessName and QueueId = ? ";
                    pstmtGetData = conn.prepareStatement(getProcessDefIdQry);
                    pstmtGetData.setInt(1, queueId);
                    pstmtGetData.execute();
                    rs = pstmtGetData.getResultSet();
                    if(rs.next())
                            iProcessDefId = rs.getInt("ProcessDefId");
                    if(iProcessDefId != 0)
                    {
                            try
                            {
                                    extTableName = WFSExtDB.getTableName(engineName,iProcessDefId,1);
                            }
                            catch(Exception ee)
                            {
                            }

                            if(extTableName != null && !extTableName.equals(""))
                            {
                                    String getJoinCondQry = "Select REC1, REC2, REC3, REC4, REC5 From RecordMappingTable " + TABLOCKX + " Where processDefId = ?";
                                    pstmtGetData = conn.prepareStatement(getJoinCondQry);
                                    pstmtGetData.setInt(1, iProcessDefId);
                                    pstmtGetData.execute();
                                    rs = pstmtGetData.getResultSet();
                                    if(rs.next())
                                    {
                                            for(int i=1; i<=5 ; i++)
                                            {
                                                    String tempFieldVal = rs.getString("REC"+i);
                                                    if(!rs.wasNull() && tempFieldVal.trim().length()>0)
                                                    {
                                                            joinCondition.append( " AND WFInstrumentTable.Var_Rec_"+i+ " = ");
                                                            joinCondition.append(extTableName);
                                                            joinCondition.append(".");
                                                            joinCondition.append(tempFieldVal);

                                                    }
                                            }
                                    }
                            }
                    }
            }

            columnList = new StringBuffer(1000);
            qBuffer = new StringBuffer(1000);

            columnList.append(" processInstanceId, queueName, processName, processVersion, ");
            columnList.append(" activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill,");
            columnList.append(" workitemId, priorityLevel, parentWorkitemId,");
            columnList.append(" processDefId, activityId, instrumentStatus, PreviousStage, lockStatus, lockedByName,");
            columnList.append(" createdByName, createdDateTime, lockedTime, introductionDateTime,");
            columnList.append(" introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId,HoldStatus,");
            columnList.append(" NULL turnAroundTime, referredBy, referredTo, expectedProcessDelay AS expectedProcessDelayTime,SaveStage,");
            columnList.append(" expectedWorkitemDelay AS expectedWorkitemDelayTime, processedBy, q_userId, workitemState,");
            columnList.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
            columnList.append(" VAR_FLOAT1, VAR_FLOAT2,");
            columnList.append(" VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, ");
            columnList.append(" VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
            columnList.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, ");
            columnList.append(" VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5");

            qBuffer.append("SELECT ");
            qBuffer.append(" processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2");

            if (dataFlag == 'Y')
            {
                qBuffer.append(aliasStrOuter);
            }

            qBuffer.append(" FROM (");

            qBuffer.append("SELECT " + fetchTopStr + " * FROM (");

            qBuffer.append(" SELECT * FROM (");
            qBuffer.append(" SELECT ");

            qBuffer.append(wltIndexHint);
            qBuffer.append(columnList);
            qBuffer.append(aliasStr);
            qBuffer.append(" FROM");
            qBuffer.append(" WFInstrumentTable ");
            qBuffer.append(TABLOCKX);
            if(externalTableJoinReq)
                qBuffer.append(", " + extTableName);
            qBuffer.append(" WHERE");
            qBuffer.append(" Q_QueueId = ");
            qBuffer.append(queueId);
            qBuffer.append(" AND RoutingStatus = 'N' ");
            if(externalTableJoinReq)
                qBuffer.append(joinCondition);
            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(" WHERE ( 1 = 1 ");
            qBuffer.append(condStr).append(lastValueStr).append(")");

            if (!filterString.trim().equals(""))
                qBuffer.append(" AND (").append(filterString).append(" ) ");

            if (!varFilterStr.trim().equals(""))
                qBuffer.append(" AND (").append(varFilterStr).append(" ) ");

            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(lastValueOrderStr);

            qBuffer.append(" ) WFSearchView ");

            qBuffer.append(fetchSuffix);

            qBuffer.append(PageLock);

            if(DEBUG)
                WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() queryStrBuff >> " + qBuffer);
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e)
                {
                }
                rs = null;
            }
            if(pstmtGetData != null)
            {
                try
                {
                    pstmtGetData.close();
                }
                catch(Exception e)
                {
                }
                pstmtGetData = null;
            }
        }
        return qBuffer;
    }

    private  StringBuffer[] getOrderByString(int workItemId, String tablename, String processInstance, int orderBy, String srtby, String sOperator1, String sOperator2,
            String lastValue, char sortOrderType, int dbType, int lastProcessDefId,
            boolean versionFit, String ascending) throws JTSException
    {
        StringBuffer resStr = new StringBuffer(100);
        StringBuffer resStr1 = new StringBuffer(50);
        String xorderbyStr = "";
        boolean booleanTypeOrderByField = false;
        int lastValueIndex = 0;
        if (dbType == 2 || dbType == 3)
        {
            booleanTypeOrderByField = true;
        }
        switch (orderBy)
        {
            //SORT ON PriorityLevel
            case 1:
                xorderbyStr = ".PriorityLevel ";
                lastValueIndex = 12;
                break;
            //SORT ON ProcessinstanceId
            case 2:
                xorderbyStr = ".processinstanceid ";
                lastValueIndex = 1;
                break;
            //SORT ON ActivityName
            case 3:
                xorderbyStr = ".ActivityName ";
                lastValueIndex = 5;
                break;
            //SORT ON LockedbyName
            case 4:
                xorderbyStr = ".lockedByname ";
                lastValueIndex = 18;
                break;
            //SORT ON introducedby
            case 5:
                xorderbyStr = ".introducedby ";
                lastValueIndex = 23;
                break;
            //SORT ON InstrumentStatus
            case 6:
                xorderbyStr = ".InstrumentStatus ";
                lastValueIndex = 16;
                break;
            //SORT ON CheckListCompleteFlag
            case 7:
                xorderbyStr = ".CheckListCompleteFlag ";
                lastValueIndex = 7;
                break;
            //SORT ON LockStatus
            case 8:
                xorderbyStr = ".lockstatus ";
                lastValueIndex = 17;
                break;
            //SORT ON StateName
            case 9:
                xorderbyStr = ".statename ";
                lastValueIndex = 6;
                break;
            //SORT ON Entrydatetime
            case 10:
                xorderbyStr = ".entrydatetime ";
                lastValueIndex = 9;
                break;
            //SORT ON ValidTill
            case 11:
                xorderbyStr = ".ValidTill ";
                lastValueIndex = 10;
                break;
            //SORT ON LockedTime
            case 12:
                xorderbyStr = ".LockedTime ";
                lastValueIndex = 21;
                break;
            //SORT ON IntroductiondateTime
            case 13:
                xorderbyStr = ".introductiondatetime ";
                lastValueIndex = 22;
                break;
            //SORT ON Queuename
            case 14:
                xorderbyStr = ".queuename ";
                lastValueIndex = 2;
                break;
            //SORT ON Processname
            case 15:
                xorderbyStr = ".processname ";
                lastValueIndex = 3;
                break;
            //SORT ON Assigneduser
            case 16:
                xorderbyStr = ".assigneduser ";
                lastValueIndex = 8;
                break;
            //SORT ON Status
            case 17:
                xorderbyStr = ".Status ";
                lastValueIndex = 27;
                break;
            //SORT ON Createddatetime
            case 18:
                xorderbyStr = ".createddatetime ";
                lastValueIndex = 20;
                break;
            //SORT ON ExpectedWorkitemDelay
            case 19:
                if ( tablename.equalsIgnoreCase("WFINSTRUMENTTABLE"))
                    xorderbyStr = ".expectedWorkitemDelay";
                else
                    xorderbyStr = ".expectedWorkitemDelayTime ";
                lastValueIndex = 33;
                break;
            //SORT ON ProcessedBy
            case 20:
                xorderbyStr = ".processedBy ";
                lastValueIndex = 34;
                break;

            //SORT ON Var_Int1
            case 101:
                xorderbyStr = ".VAR_INT1";
                lastValueIndex = 37;
                break;
            //SORT ON Var_Int2
            case 102:
                xorderbyStr = ".VAR_INT2";
                lastValueIndex = 38;
                break;
            //SORT ON Var_Int3
            case 103:
                xorderbyStr = ".VAR_INT3";
                lastValueIndex = 39;
                break;
            //SORT ON Var_Int4
            case 104:
                xorderbyStr = ".VAR_INT4";
                lastValueIndex = 40;
                break;
            //SORT ON Var_Int5
            case 105:
                xorderbyStr = ".VAR_INT5";
                lastValueIndex = 41;
                break;
            //SORT ON Var_Int6
            case 106:
                xorderbyStr = ".VAR_INT6";
                lastValueIndex = 42;
                break;
            //SORT ON Var_Int7
            case 107:
                xorderbyStr = ".VAR_INT7";
                lastValueIndex = 43;
                break;
            //SORT ON Var_Int8
            case 108:
                xorderbyStr = ".VAR_INT8";
                lastValueIndex = 44;
                break;
            //SORT ON Var_Float1
            case 109:
                xorderbyStr = ".VAR_FLOAT1";
                lastValueIndex = 45;
                break;
            //SORT ON Var_Float2
            case 110:
                xorderbyStr = ".VAR_FLOAT2";
                lastValueIndex = 46;
                break;

            //SORT ON Var_Date1
            case 111:
                xorderbyStr = ".VAR_DATE1";
                lastValueIndex = 47;
                break;
            //SORT ON Var_Date2
            case 112:
                xorderbyStr = ".VAR_DATE2";
                lastValueIndex = 48;
                break;
            //SORT ON Var_Date3
            case 113:
                xorderbyStr = ".VAR_DATE3";
                lastValueIndex = 49;
                break;
            //SORT ON Var_Date4
            case 114:
                xorderbyStr = ".VAR_DATE4";
                lastValueIndex = 50;
                break;

            //SORT ON Var_Long1
            case 115:
                xorderbyStr = ".VAR_LONG1";
                lastValueIndex = 51;
                break;
            //SORT ON Var_Long2
            case 116:
                xorderbyStr = ".VAR_LONG2";
                lastValueIndex = 52;
                break;
            //SORT ON Var_Long3
            case 117:
                xorderbyStr = ".VAR_LONG3";
                lastValueIndex = 53;
                break;
            //SORT ON Var_Long4
            case 118:
                xorderbyStr = ".VAR_LONG4";
                lastValueIndex = 54;
                break;

            //SORT ON Var_Str1
            case 119:
                xorderbyStr = ".VAR_STR1";
                lastValueIndex = 55;
                break;
            //SORT ON Var_Str2
            case 120:
                xorderbyStr = ".VAR_STR2";
                lastValueIndex = 56;
                break;
            //SORT ON Var_Str3
            case 121:
                xorderbyStr = ".VAR_STR3";
                lastValueIndex = 57;
                break;
            //SORT ON Var_Str4
            case 122:
                xorderbyStr = ".VAR_STR4";
                lastValueIndex = 58;
                break;
            //SORT ON Var_Str5
            case 123:
                xorderbyStr = ".VAR_STR5";
                lastValueIndex = 59;
                break;
            //SORT ON Var_Str6
            case 124:
                xorderbyStr = ".VAR_STR6";
                lastValueIndex = 60;
                break;
            //SORT ON Var_Str7
            case 125:
                xorderbyStr = ".VAR_STR7";
                lastValueIndex = 61;
                break;
            //SORT ON Var_Str8
            case 126:
                xorderbyStr = ".VAR_STR8";
                lastValueIndex = 62;
                break;
            default:
                break;
        }
        xorderbyStr = xorderbyStr.substring(1);
        boolean chkIsStringOrderByField = ((orderBy >= 2 && orderBy <= 9) || (orderBy >= 14 && orderBy <= 17) || (orderBy >= 119 && orderBy <= 126) || orderBy==20);
        boolean chkIsDateField = (orderBy == 10 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 18 || orderBy == 19 || ((orderBy >= 111 && orderBy <= 114)) );
        boolean isNullableOrderByField = (orderBy == 4 || orderBy == 5 || orderBy == 9 || orderBy == 11 || orderBy == 12 || orderBy == 13 || orderBy == 14 || orderBy == 16 || orderBy == 17 || orderBy == 19 || orderBy == 20 || (orderBy >= 119 && orderBy <= 126) || (orderBy >= 101 && orderBy <= 108));

        if(!lastValue.equals(""))
        {
            if ( chkIsDateField )
                lastValue = WFSUtil.TO_DATE(lastValue, true, dbType);
            else if ( chkIsStringOrderByField )
                lastValue = WFSUtil.TO_STRING(lastValue, true, dbType,"WFSearch");
        }

        if (workItemId > 0 && !lastValue.equals(""))
        {
            if(versionFit && lastProcessDefId > 0)
                resStr.append(" and ( (").append(" ProcessDefId = ").append(lastProcessDefId).append(" And (");
            else
                resStr.append(" and ( (");
            resStr.append(xorderbyStr).append(sOperator1).append(lastValue);
            if (orderBy == 2)
            {
                resStr.append(" or (");
                resStr.append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(")");
                resStr.append(") )\t");
            }
            else
            {
                resStr.append(" or (");
                resStr.append(xorderbyStr).append(sOperator2).append(lastValue).append(" and ").append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(") ");

                resStr.append(" or (");
                resStr.append(xorderbyStr).append(sOperator2).append(lastValue).append(" and ").append("ProcessInstanceId").append(sOperator1).append(processInstance).append(")");
                resStr.append(")");

                if (isNullableOrderByField)
                {

                    resStr.append((sortOrderType == 'A') ? ( booleanTypeOrderByField ? " or " + xorderbyStr + " is null" : "" ) :
                    ( booleanTypeOrderByField ? "" : " or " + xorderbyStr + " is null"));
                }
                resStr.append(")");
            }
        }
        else if ( lastValue.equals("") && workItemId > 0 )
        {
            // Last row had a null sort value: continue within the nulls, then move on to the non-null values
            resStr.append(" and ((");
            resStr.append(xorderbyStr).append(" is null ");
            resStr.append(" and ( (");
            resStr.append("workitemid").append(sOperator1).append(workItemId).append(" and ").append("ProcessInstanceId").append("=").append(processInstance).append(") ");
            resStr.append(" or (");
            resStr.append("ProcessInstanceId").append(sOperator1).append(processInstance).append(")))");
            if ( sortOrderType == 'A' )
                resStr.append( booleanTypeOrderByField ? "" : " or " + xorderbyStr + " is not null ");
            else
                resStr.append( booleanTypeOrderByField ? " or " + xorderbyStr + " is not null" : "");

            resStr.append(")");
        }

        if(versionFit && lastProcessDefId > 0)
        {
            resStr.append(" Or ProcessDefid ");
            if(ascending.equals("Y"))
            {
                if( (sortOrderType == 'A'))
                    resStr.append(" < ");
                else
                    resStr.append(" > ");
            }
            else
            {
                if( (sortOrderType == 'D'))
                    resStr.append(" > ");
                else
                    resStr.append(" < ");
            }
            resStr.append(lastProcessDefId);
            resStr.append(")");
        }

        resStr1.append(" order by ");

        if(versionFit)
        {
            if(ascending.equals("Y"))
            {
                if( (sortOrderType == 'A'))
                    resStr1.append("ProcessdefId DESC, ");
                else
                    resStr1.append("ProcessdefId ASC, ");
            }
            else
            {
                if( (sortOrderType == 'D'))
                    resStr1.append("ProcessdefId ASC, ");
                else
                    resStr1.append("ProcessdefId DESC, ");
            }
        }

        resStr1.append(xorderbyStr).append(" ").append(srtby).append(" , ");
        if (orderBy != 2)
            resStr1.append("ProcessInstanceId ").append(srtby).append(" , ");
        resStr1.append("WorkItemId ").append(srtby);

        return new StringBuffer[]
        {
            resStr, resStr1
        };
    }

	private Object[] searchQueryData(Connection con, XMLParser parser,
			int dbType, int scenario) throws JTSException, WFSException {
		StringBuffer queryadd = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		String JoinCond = "";
		String sRetVal = null;
		int vartype = 0;
		int noOffields = 0;
		int origOper = 0;
		String engineName = "";
		engineName = parser.getValueOf("EngineName");

		try {
			boolean exttable = false;
			String sTagToParse = "";
			sTagToParse = "QueryInfo";

			noOffields = parser.getNoOfFields(sTagToParse);
			int startindex = 0;
			int endindex = 0;
			while (noOffields > 0) {
				boolean bNotEqual = false;
				noOffields--;
				startindex = parser.getStartIndex(sTagToParse, endindex, 0);
				endindex = parser.getEndIndex(sTagToParse, startindex, 0);
				String varvalue = parser.getValueOf("VarValue", startindex,
						endindex);

				int Id = 0;
				String uservarname = parser.getValueOf("VarName", startindex,
						endindex);

				if (!filterVarList.contains(uservarname.toUpperCase()))
				{
					filterVarList.add(uservarname.toUpperCase());
				}
				uservarname = uservarname.replace('.', '#');

				String oper = parser.getValueOf("Operator", startindex,
						endindex);
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException ex) {
					oper = " = ";
					origOper = 3;
				}
				JoinCond = parser.getValueOf("JoinCondition", startindex,
						endindex);
				try {
					vartype = Integer.parseInt(parser.getValueOf("VarType",
							startindex, endindex));
				} catch (NumberFormatException ex) {
					vartype = 10;
				}
				WFSUtil.printOut(engineName, uservarname + ">>" + vartype
						+ ">>" + varvalue);
				if (origOper == 4) {
					bNotEqual = true;
				}
				if (vartype == 8) {
					String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname,
							false, dbType);
					String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(),
							true, dbType);

					queryadd.append(" ")
							.append(bNotEqual ? "(" + tmpVarName + " is null or "
									: "").append(tmpVarName);
					queryadd.append(" ").append(oper).append(" ");
					queryadd.append(tmpVarValue);
					queryadd.append(" ").append(bNotEqual ? ")" : "");

					queryadd.append(" ").append(noOffields >= 1 ? JoinCond : "")
							.append(" ");
				} else {
					if ((origOper != 7 && origOper != 8)
							|| (origOper == 7 || origOper == 8)
							&& !WFSUtil.replace(varvalue, "*", "").trim().equals("")) {
						queryadd
								.append(" ")
								.append(
										bNotEqual ? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType, false,
														"WFSearch")
												+ " is null or " : "")
								.append(
										WFSUtil.TO_SQL(uservarname, vartype,
												dbType, false, "WFSearch"));

						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						if (dbType == 3) {
							queryadd
									.append(origOper != 7
											&& origOper != 8 ? varvalue
											.trim().toUpperCase()
											: WFSUtil
													.convertToPostgresLikeSQLString(
															varvalue.trim()
																	.toUpperCase())
													.replace('*', '%'));
						} else {
							queryadd
									.append(origOper != 7
											&& origOper != 8 ? varvalue
											.trim().toUpperCase()
											: parser.convertToSQLString(
													varvalue.trim()
															.toUpperCase(),
													dbType).replace('*', '%'));
							if ( (dbType == 2) && ((varvalue.indexOf("?") > 0) || (varvalue.indexOf("_") > 0)) && (origOper == 7 || origOper == 8))
								queryadd.append(" ESCAPE " + "\'\\\' ");
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
						queryadd.append(" ").append(
								noOffields >= 1 ? JoinCond : "").append(" ");
					}
				}
			}
			WFSUtil.printOut(engineName, "queryAdd" + queryadd);

		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
		} finally {
			if (queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";
				WFSUtil.printOut(engineName, "[WFSearch] searchQueryData() >>"
						+ sRetVal);
				WFSUtil.printOut(engineName, "[WFSearch] searchQueryData() >>"
						+ filterVarList);
			} else
				sRetVal = " ";
		}
		return new Object[] { sRetVal, filterVarList };

	} 

	private Object[] searchQueryData(Connection con, XMLParser parser,
			int dbType, int scenario, String engine, int processdefid,
			int activityId) throws JTSException, WFSException {
		StringBuffer queryadd = new StringBuffer();
		StringBuffer queryaddQ = new StringBuffer();
		StringBuffer queryaddExt = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		String JoinCond = "";
		int isExtVar = 0;
		String sRetValQ = null;
		String sRetValExt = null;
		int vartype = 0;
		int noOffields = 0;
		int origOper = 0;
		String engineName = "";
		engineName = parser.getValueOf("EngineName");

		try {

			CachedObjectCollection cacheObjColl = CachedObjectCollection
					.getReference();
			LinkedHashMap attribMap = ((WFVariabledef) cacheObjColl.getCacheObject(con, engine, processdefid,
					"com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(activityId)).getData())
					.getAttribMap();
			boolean exttable = false;
			String sTagToParse = "";
			WFFieldInfo varFieldInfo;
			sTagToParse = "QueryInfo";

			noOffields = parser.getNoOfFields(sTagToParse);
			int startindex = 0;
			int endindex = 0;
			while (noOffields > 0) {
				boolean bNotEqual = false;
				noOffields--;
				startindex = parser.getStartIndex(sTagToParse, endindex, 0);
				endindex = parser.getEndIndex(sTagToParse, startindex, 0);
				String varvalue = parser.getValueOf("VarValue", startindex,
						endindex);

				int Id = 0;
				String uservarname = parser.getValueOf("VarName", startindex,
						endindex);
				varFieldInfo = (WFFieldInfo) attribMap.get(uservarname
						.toUpperCase());
				if (varFieldInfo == null)
					throw new JTSException(830, WFSErrorMsg.getMessage(830));
				if (varFieldInfo.getExtObjId() >= 1)
					isExtVar = 1;

				if (!filterVarList.contains(uservarname.toUpperCase()))
				{
					filterVarList.add(uservarname.toUpperCase());
				}
				uservarname = uservarname.replace('.', '#');
				
				String oper = parser.getValueOf("Operator", startindex,
						endindex);
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException ex) {
					oper = " = ";
					origOper = 3;
				}
				JoinCond = parser.getValueOf("JoinCondition", startindex,
						endindex).trim().equalsIgnoreCase("OR") ? "OR" : "AND";
				try {
					vartype = Integer.parseInt(parser.getValueOf("VarType",
							startindex, endindex));
				} catch (NumberFormatException ex) {
					vartype = 10;
				}
				WFSUtil.printOut(engineName, uservarname + ">>" + vartype
						+ ">>" + varvalue);
				if (origOper == 4) {
					bNotEqual = true;
				}
				if (vartype == 8) {
					String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname,
							false, dbType);
					String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(),
							true, dbType);

					queryadd.append(" ")
							.append(bNotEqual ? "(" + tmpVarName + " is null or "
									: "").append(tmpVarName);
					queryadd.append(" ").append(oper).append(" ");
					queryadd.append(tmpVarValue);
					queryadd.append(" ").append(bNotEqual ? ")" : "");

					queryadd.append(" ").append(noOffields >= 1 ? JoinCond : "")
							.append(" ");
				} else {
					if ((origOper != 7 && origOper != 8)
							|| (origOper == 7 || origOper == 8)
							&& !WFSUtil.replace(varvalue, "*", "").trim().equals("")) {
						queryadd
								.append(" ")
								.append(
										bNotEqual ? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType, false,
														"WFSearch")
												+ " is null or " : "")
								.append(
										WFSUtil.TO_SQL(uservarname, vartype,
												dbType, false, "WFSearch"));

						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						queryadd
								.append(origOper != 7
										&& origOper != 8 ? varvalue
										.trim().toUpperCase()
										: parser.convertToSQLString(
												varvalue.trim().toUpperCase(),
												dbType).replace('*', '%'));
						if ((dbType == 2)
								&& ((varvalue.indexOf("?") > 0) || (varvalue
										.indexOf("_") > 0))
								&& (origOper == 7 || origOper == 8))
							queryadd.append(" ESCAPE " + "\'\\\' ");
						queryadd.append(" ").append(bNotEqual ? ")" : "");
						queryadd.append(" ").append(
								noOffields >= 1 ? JoinCond : "").append(" ");
					}
				}
				if (isExtVar == 0)
					queryaddQ = queryaddQ.append(queryadd);
				else
					queryaddExt = queryaddExt.append(queryadd);
				isExtVar = 0;
			}
			WFSUtil.printOut(engineName, "queryAddQ: " + queryaddQ);
			WFSUtil.printOut(engineName, "queryAddExt: " + queryaddExt);

		} catch (JTSException e) {
			throw e;
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			throw new WFSException(400, 804, "TEMPORARY", WFSErrorMsg.getMessage(400), e.toString());
		} finally {
			if (queryaddQ.length() > 0) {
				sRetValQ = " and (" + queryaddQ.toString() + ") ";
				WFSUtil
						.printOut(engineName,
								"[WFSearch] searchQueryData() sRetValQ  >>"
										+ sRetValQ);
				WFSUtil.printOut(engineName,
						"[WFSearch] searchQueryData() filterVarList >>"
								+ filterVarList);
			} else
				sRetValQ = " ";

			if (queryaddExt.length() > 0) {
				sRetValExt = " and (" + queryaddExt.toString() + ") ";
				WFSUtil
						.printOut(engineName,
								"[WFSearch] searchQueryData() sRetValExt  >>"
										+ sRetValExt);
				WFSUtil.printOut(engineName,
						"[WFSearch] searchQueryData() filterVarList >>"
								+ filterVarList);
			} else
				sRetValExt = " ";
		}
		return new Object[] { sRetValQ, sRetValExt, filterVarList };

	} // end searchQueryData()

	
	
	 private Object[] searchQueryComplexData(Connection con,XMLParser parser, 
			String engine, int processdefid,
			int activityId, int queueId, String inputXML, int dbType, int scenario ,String queryFilter, char dataFlag)
			throws JTSException, WFSException {
		ArrayList tableList = new ArrayList();
		String extTableName = null;
		StringBuffer extTableJoined = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer aliasStr = new StringBuffer();
		StringBuffer aliasOuterStr = new StringBuffer();
		StringBuffer queryadd = new StringBuffer();
		StringBuffer joinTables = new StringBuffer();
		StringBuffer joinCondition = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		ArrayList cmplxFilterVarList = new ArrayList();
		String uservarname = "";
		String varvalue = "";
		String JoinCond = "";
		String sRetVal = "";
		int vartype = 0;
		int noOffields = 0;
		boolean externalTableJoinReq = false;

		HashMap aliasVarMap = new HashMap();
		WFSUtil.printOut(engine, "[searchQueryComplexData]>> started");
		try {
			Document doc=null;
			Node tempNode = null;
			Element tempElement=null;
			String tempValue=null;
			doc = WFXMLUtil.createDocument(inputXML);
			Node mainNode = doc.getDocumentElement();
			Node filterNode = WFXMLUtil.getChildNodeByName(mainNode, "Filter");
			Node searchAttributesNode = WFXMLUtil.getChildNodeByName(
					filterNode, "SearchAttributes");
			if (searchAttributesNode == null) {
				return new Object[] { sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr,
						filterVarList, externalTableJoinReq, aliasOuterStr };
			}
			NodeList searchVariableList = WFXMLUtil.getChildListByName(
					searchAttributesNode, "Condition");
			noOffields = searchVariableList.getLength();
			String oper = null;
			int origOper = 0;
			int counter = 0;
			boolean bNotEqual = false;
			try {
				extTableName = WFSExtDB
						.getTableName(engine, processdefid, 1);
			} catch (Exception e) {
			}
			boolean appendLogicOper = false;
			for (counter = 0; counter < searchVariableList.getLength(); counter++) {
				noOffields--;
				bNotEqual = false;
				tempElement = (Element) searchVariableList.item(counter);
				oper = tempElement.getAttribute("Operator");
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException e) {
					oper = " = ";
					origOper = 3;
				}
				tempNode = searchVariableList.item(counter);
				String searchAttribs = WFXMLUtil
						.getHierarchialValueOf(tempNode);
				String searchValue = null;
				int iPos = searchAttribs.indexOf("=");
				if (iPos > 0) {
					searchValue = searchAttribs.substring(iPos + 1);
					searchAttribs = searchAttribs.substring(0, iPos);
				}

				WFSUtil.printOut(engine, "[searchQueryComplexData] searchAttribs : " + searchAttribs);

				StringTokenizer strTok = new StringTokenizer(
						searchAttribs, ".");
				ArrayList list = new ArrayList();
				while (strTok.hasMoreTokens()) {
					list.add(strTok.nextToken().toUpperCase().trim());
				}
				if (searchValue != null || origOper == 9 || origOper == 10) {
				
					list.add(searchValue == null ? "" : searchValue);
					WFSUtil.printOut(engine, "[searchQueryComplexData]>> list of attributes : " + list);
					if (scenario == 2) {

						LinkedHashMap attribMap = ((WFVariabledef)CachedObjectCollection.getReference().getCacheObject(con,  engine, processdefid,  "com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(activityId)).getData()).getAttribMap();
						WFFieldInfo wffieldInfo = (WFFieldInfo) attribMap.get(list.get(0));
						if (!filterVarList.contains(wffieldInfo.getName())) {
							filterVarList.add(wffieldInfo.getName());
						}
						if (wffieldInfo.getExtObjId() < 2 && !wffieldInfo.isArray()
								&& wffieldInfo.getParentInfo() == null) {
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> external variables or queue variables searched");
							uservarname = (String) list.get(0);
							varvalue = (String) list.get(1);
							vartype = wffieldInfo.getWfType();
						} else {
							list.remove(0);

							WFSUtil.printOut(engine, "[searchQueryComplexData] extTableName " + extTableName);
							
							String[] conditionParts = getSearchCondition(extTableName, wffieldInfo.getMappedTable(), tableList, new StringBuffer(), new StringBuffer(), new StringBuffer(), joinTables, wffieldInfo, list, extTableJoined, WFSUtil.getTableLockHintStr(dbType),parser);
							uservarname = conditionParts[1];
							varvalue = conditionParts[2];
							vartype = Integer.parseInt(conditionParts[3]);
							
							if (uservarname.indexOf(" as ") >= 0) {
								cmplxFilterVarList.add(uservarname);
								uservarname = uservarname.substring(uservarname.indexOf(" as ") + 3);
							} else {

								String aliasedColumn = uservarname.replaceAll("#", ".") + " as " + "Id" + conditionParts[4];
								WFSUtil.printOut(engine, "[searchQueryComplexData]>> alex else : " + aliasedColumn);
								if (!cmplxFilterVarList.contains(aliasedColumn)) {
									cmplxFilterVarList.add(uservarname.replaceAll("#",".") + " as " + "Id" + conditionParts[4]);
								}
								uservarname = "Id" + conditionParts[4];

							}
						}
					} else {
						uservarname = (String) list.get(0);
						varvalue = (String) list.get(1);
						filterVarList.add(uservarname);
						String vartypeValue = null;
						// uservarname may be an alias; its type is looked up in VarAliasTable
						boolean bFirst = true;

						vartype = 0;
						pstmt = con.prepareStatement("SELECT Param1, Alias, Type1 ,VariableId1  FROM VarAliasTable "+
								WFSUtil.getTableLockHintStr(dbType) +" WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID");
						pstmt.setInt(1, queueId);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if (rs != null) {
							String paramName = "";
							String aliasName = "";
							int variableId = 0;
							while (rs.next()) {
								paramName = rs.getString("Param1");
								aliasName = rs.getString("Alias");
								if (paramName
										.equalsIgnoreCase("processinstancename"))
									paramName = "WFINSTRUMENTTABLE.processinstanceid";
								if (uservarname.equalsIgnoreCase(aliasName)) {
									vartypeValue = rs.getString("Type1");
									if (vartypeValue != null && !vartypeValue.equals(""))
										vartype = Integer.parseInt(vartypeValue);
								}
								variableId = rs.getInt("VariableId1");
								if (!aliasVarMap.containsKey(aliasName)) {
									aliasVarMap.put(aliasName,
											new Object[] { paramName,
													Integer.valueOf(variableId)});
								}
							}
							rs.close();
						}
						rs = null;
						pstmt.close();
						pstmt = null;

					}
					if (origOper == 4)
						bNotEqual = true;
					if (appendLogicOper) {
						queryadd.append(" ").append(JoinCond).append(" ");
					}
					if (!appendLogicOper)
						appendLogicOper = true;
					JoinCond = tempElement.getAttribute("JoinCondition").trim().equalsIgnoreCase("OR") ? "OR" : "AND";

					
					if (vartype == 8) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(
								uservarname, false, dbType);
						String tmpVarValue = WFSUtil.TO_SHORT_DATE(
								varvalue.trim().replace("'", "''"), true, dbType);
						queryadd.append(" ")
								.append(bNotEqual ? "(" + tmpVarName + " is null or "
										: "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						queryadd.append(tmpVarValue);
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if (vartype == 15) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(
								uservarname, false, dbType);
						queryadd.append(" ")
								.append(bNotEqual ? "(" + tmpVarName + " is null or "
										: "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");

						varvalue = WFSUtil.TO_SQL(
								varvalue.trim().toUpperCase(), vartype,
								dbType, true, "WFSearch");
						if (dbType == 3) {
							queryadd
									.append((origOper == 7 || origOper == 8) ? WFSUtil
											.convertToPostgresLikeSQLString(
													varvalue.trim().toUpperCase())
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
						} else {
							queryadd
									.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(
											varvalue.trim().toUpperCase())
											.replace('*', '%')
											:varvalue.trim().toUpperCase());
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else {
						queryadd
								.append(" ")
								.append(bNotEqual
										? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType,
														false,
														"WFSearch")
												+ " is null or "
										: "")
								.append(WFSUtil.TO_SQL(uservarname,
										vartype, dbType, false, "WFSearch"));
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						if (dbType == 3) {
							queryadd
									.append((origOper == 7 || origOper == 8) ? WFSUtil
											.convertToPostgresLikeSQLString(
													varvalue.trim().toUpperCase())
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
						} else {
							queryadd
									.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue
											.trim().toUpperCase(), dbType)
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
							if (dbType == 2
									&& (varvalue.indexOf("?") > 0 || varvalue
													.indexOf("_") > 0)) {
								if ((origOper == 7 || origOper == 8))
									queryadd.append(" ESCAPE '\\' ");
							}
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					}
				}
			}
			if (scenario != 2) {
					String param = null;
					String alias = null;
					int variableId = 0;
					for (Iterator it = aliasVarMap.keySet().iterator(); it
							.hasNext();) {
						alias = (String) it.next();
						Object[] objArr = (Object[]) aliasVarMap.get(alias);
						param = (String) objArr[0];
						variableId = ((Integer) objArr[1]).intValue();
						

						WFSUtil.printOut(engine, "[searchQueryComplexData] aliasName " + alias + " : variableId : " + variableId
							+ " queryFilter : " + queryFilter);
						
						
						if (dataFlag == 'Y' || (queryFilter != null && !queryFilter.equals("")) ||
						filterVarList.contains(alias.toUpperCase())) {
							
							WFSUtil.printOut(engine, "[searchQueryComplexData] appending alias : " + alias );
							
							aliasStr.append(", ");
							aliasStr.append(param).append(" As ");
							aliasStr.append(alias);
							aliasOuterStr.append(", ");
							aliasOuterStr.append(alias);
							if ((!externalTableJoinReq) && (variableId >= 158)) {
								externalTableJoinReq = true;
								WFSUtil.printOut(engine,"[searchQueryComplexData] externalTableJoinReq set >> "+externalTableJoinReq);
							}
						}
					}
			}
			if (joinTables != null && joinTables.indexOf(",") >= 0) {
				joinTables.deleteCharAt(joinTables.lastIndexOf(","));
			}

		} catch (Exception e) {
			WFSUtil.printOut(engine, "[searchQueryComplexData]>> exception occured in method ");
			WFSUtil.printErr(engine, "", e);
		} finally {

			if (queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";

				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetVal);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" + cmplxFilterVarList);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());

			} else {
				sRetVal = " ";
			}

		}
		return new Object[] { sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr,
				filterVarList, externalTableJoinReq, aliasOuterStr };
	}

	/**
	 * This method constructs all the needed entities from complex variables. :
	 * Either Tables to be joined/mapped columns/variable value/ variable type
	 * 
	 * @param extTableName
	 * @param tableName
	 * @param tableList
	 * @param tmpVarName
	 * @param tmpVarValue
	 * @param tmpVarType
	 * @param joinTablesBuffer
	 * @param fieldInfo
	 * @param filterCond
	 * @param extTableJoined
	 * @return String[] containing all the above entities
	 */
	public static String[] getSearchCondition(String extTableName, String tableName, ArrayList tableList,
			StringBuffer tmpVarName, StringBuffer tmpVarValue, StringBuffer tmpVarType, StringBuffer joinTablesBuffer, 
			WFFieldInfo fieldInfo, ArrayList filterCond, StringBuffer extTableJoined, String lockHint, XMLParser parser) {

		String columnName = "";

		String conditionParts[] = new String[5];
		
		String engine = parser.getValueOf("EngineName");
		if (fieldInfo != null) {

			if (fieldInfo.isComplex() || fieldInfo.isArray()) {

				tableName = fieldInfo.getMappedTable();

				if (tableName != null && !tableName.equals("")) {

						if (!tableList.contains(tableName.toUpperCase())) {
							tableList.add(tableName.toUpperCase());
							joinTablesBuffer.append(" INNER JOIN ");
							joinTablesBuffer.append(tableName + lockHint);
							joinTablesBuffer.append(" ON 1 = 1 ");
							joinTablesBuffer.append(getJoinCondition(fieldInfo, extTableName, extTableJoined, parser));
						}

				}

				LinkedHashMap childInfoMap = (LinkedHashMap) fieldInfo.getChildInfoMap();

				if (childInfoMap != null ){

					WFFieldInfo childInfo = (WFFieldInfo) childInfoMap.get(filterCond.remove(0)); // Remove element at index 0 from the list filterCond

					conditionParts = getSearchCondition(extTableName, tableName, tableList,
							tmpVarName, tmpVarValue, tmpVarType,
							joinTablesBuffer, childInfo, filterCond, extTableJoined, lockHint,parser);

				} else {

					tmpVarName.append(tableName + "#" + fieldInfo.getMappedColumn());
					
					tmpVarValue.append((String) filterCond.get(0));
					tmpVarType.append(fieldInfo.getWfType() + "");
				}

			} else {
				
				WFSUtil.printOut(engine, "[getSearchCondition] tableName : " + tableName);
				WFSUtil.printOut(engine, "[getSearchCondition] fieldInfo.getMappedColumn() : " + fieldInfo.getMappedColumn());
				WFSUtil.printOut(engine, "[getSearchCondition] fieldInfo.getName() : " + fieldInfo.getName());
	
				
				if (tableName == null || tableName.equals("")) {
					
					tmpVarName.append(fieldInfo.getMappedColumn() + " as "		    	+ columnName);				
									
				} else { 
					tmpVarName.append(tableName + "#" + fieldInfo.getMappedColumn());
				}

				tmpVarValue.append((String) filterCond.get(0));
				tmpVarType.append(fieldInfo.getWfType() + "");
				conditionParts[4] = fieldInfo.getVariableId() + "" + "#"+ fieldInfo.getVarFieldId();
			}
		}

		conditionParts[0] = joinTablesBuffer.toString();
		conditionParts[1] = tmpVarName.toString();
		conditionParts[2] = tmpVarValue.toString();
		conditionParts[3] = tmpVarType.toString();
		
		return conditionParts;
	}

	/*
	 * Builds the search condition from the "Filter/SearchAttributes" conditions of the input XML.
	 * Returns {queue condition, external condition, combined condition, complex filter variables,
	 * joined external tables, join tables, alias list, filter variables, external join flag, outer alias list}.
	 */
	private Object[] searchQueryComplexData(Connection con, XMLParser parser, String engine, int processdefid, int activityId, int queueId, String inputXML, int dbType, int scenario, String queryFilter, char dataFlag, String advanceSearch) throws JTSException, WFSException
	{
		ArrayList tableList = new ArrayList();
		String extTableName = null;
		StringBuffer extTableJoined = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer aliasStr = new StringBuffer();
		StringBuffer aliasOuterStr = new StringBuffer();
		StringBuffer queryadd = new StringBuffer();
		StringBuffer queryaddQ = new StringBuffer();
		StringBuffer queryaddExt = new StringBuffer();
		StringBuffer joinTables = new StringBuffer();
		StringBuffer joinCondition = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		ArrayList cmplxFilterVarList = new ArrayList();
		String sRetVal = "", uservarname = "", varvalue = "", JoinCond = "", sRetValQ = "", sRetValExt = "";
		int extVar = 0, vartype = 0, noOffields = 0, origOper = 0;
		boolean externalTableJoinReq = false;
		HashMap aliasVarMap = new HashMap();

		WFSUtil.printOut(engine, "[searchQueryComplexData]>> started");

		try
		{
			boolean exttable = false, appendLogicOper = false;
			Element tempElement = null;
			Node tempNode = null;
			String tempValue = null;

			Document doc = WFXMLUtil.createDocument(inputXML);
			Node mainNode = doc.getDocumentElement();
			Node filterNode = WFXMLUtil.getChildNodeByName(mainNode, "Filter");
			Node searchAttributesNode = WFXMLUtil.getChildNodeByName(filterNode, "SearchAttributes");
			if(searchAttributesNode==null)
			{
				return new Object[] {sRetValQ, sRetValExt, sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr, filterVarList, externalTableJoinReq, aliasOuterStr};
			}
			NodeList searchVariableList = WFXMLUtil.getChildListByName(searchAttributesNode, "Condition");

			noOffields = searchVariableList.getLength();

			try {
				extTableName = WFSExtDB.getTableName(engine, processdefid, 1);
			} catch (Exception e) {
			}

			for(int counter=0; counter<searchVariableList.getLength(); counter++) {
				noOffields--;
				boolean bNotEqual = false;
				String oper;

				tempElement = (Element) searchVariableList.item(counter);

				// Get Operator from Code
				oper = tempElement.getAttribute("Operator");

				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException e) {
					// default operator is '=' (code 3) if no
					// operator code is specified.
					oper = " = ";
					origOper = 3;
				}

				tempNode = searchVariableList.item(counter);
				String searchAttribs = WFXMLUtil.getHierarchialValueOf(tempNode);
				String searchValue = null;
				int iPos = searchAttribs.indexOf("=");
				if(iPos > 0) {
					searchValue = searchAttribs.substring(iPos + 1);
					searchAttribs = searchAttribs.substring(0, iPos);
				}
				WFSUtil.printOut(engine, "[searchQueryComplexData] searchAttribs : " + searchAttribs);

				StringTokenizer strTok = new StringTokenizer(searchAttribs, ".");
				ArrayList list = new ArrayList();

				while(strTok.hasMoreTokens())
					list.add(strTok.nextToken().toUpperCase().trim());

				// a condition without a value is used only with operators 9 and 10
				if(searchValue != null || origOper == 9 || origOper == 10)
				{
					list.add(searchValue == null ? "" : searchValue);

					WFSUtil.printOut(engine, "[searchQueryComplexData]>> list of attributes : " + list);


					if(scenario == 2)
					{
						LinkedHashMap attribMap = ((WFVariabledef)(CachedObjectCollection.getReference().getCacheObject(con, engine, processdefid, "com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(0)).getData())).getAttribMap();

						WFFieldInfo wffieldInfo = (WFFieldInfo)attribMap.get((String) list.get(0));

						if(wffieldInfo.getExtObjId() == 1)
						{
							extVar = 1;
						}

						if(!filterVarList.contains(wffieldInfo.getName()))
							filterVarList.add(wffieldInfo.getName());

					// condition for external variable and queue tables
						if(wffieldInfo.getExtObjId() < 2 && !wffieldInfo.isArray() && wffieldInfo.getParentInfo()==null
                            ) 
						{
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> external variables or queue variables searched");

							uservarname = (String) list.get(0);
							varvalue = (String) list.get(1);
							vartype = wffieldInfo.getWfType();
						} else {
							list.remove(0); // removing variable name from list.
							WFSUtil.printOut(engine, "[searchQueryComplexData] extTableName " + extTableName);
						String[] searchParts = getSearchCondition(extTableName, wffieldInfo.getMappedTable(), tableList, new StringBuffer(), new StringBuffer(), new StringBuffer(), joinTables, wffieldInfo, list, extTableJoined, WFSUtil.getTableLockHintStr(dbType), parser);
                            
							uservarname = searchParts[1];
							varvalue = searchParts[2];
							vartype = Integer.parseInt(searchParts[3]);
	
							if(uservarname.indexOf(" as ") >=0){
								cmplxFilterVarList.add(uservarname);
								uservarname = uservarname.substring(uservarname.indexOf(" as ")+3);
							}else{
								String aliasExpr = uservarname.replaceAll("#", ".")+" as "+"Id"+searchParts[4]; 

								WFSUtil.printOut(engine, "[searchQueryComplexData]>> dana else : " +aliasExpr);							
								if(!cmplxFilterVarList.contains(aliasExpr))
									cmplxFilterVarList.add(uservarname.replaceAll("#", ".")+" as "+"Id"+searchParts[4]);	
									uservarname = "Id"+searchParts[4];
													
							}
							
						}
	
	
					} else {
						uservarname = (String) list.get(0);
						if(!uservarname.matches("\\w+"))
						{
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> invalid variable name in condition, condition ignored");
							continue;
						}
						varvalue = (String) list.get(1);
						filterVarList.add(uservarname);
						boolean bFirst = true;
						vartype = 0;

						pstmt = con.prepareStatement("SELECT Param1, Alias, Type1 ,VariableId1  FROM VarAliasTable WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID");
						pstmt.setInt(1, queueId);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if(rs != null)
						{
							String paramName="", aliasName = "";
							int variableId=0;
							while(rs.next())
							{
								paramName = rs.getString("Param1");
								aliasName = rs.getString("Alias");
								if(paramName.equalsIgnoreCase("processinstancename"))
									paramName = "WFINSTRUMENTTABLE.processinstanceid";
								if(uservarname.equalsIgnoreCase(aliasName))
								{
									String vartypeValue = rs.getString("Type1");
									if(vartypeValue != null && !vartypeValue.equals(""))
										vartype = Integer.parseInt(vartypeValue);
								}

								variableId = rs.getInt("VariableId1");

								if(!aliasVarMap.containsKey(aliasName))
									aliasVarMap.put(aliasName, new Object[]{paramName, new Integer(variableId)});
							}
							rs.close();
						}
						rs = null;
						pstmt.close();
						pstmt = null;
					}

					// 'Not Equal' also matches rows where the column is null
					if(origOper == 4)
						bNotEqual = true;

					if(appendLogicOper)
						queryadd.append(" ").append(JoinCond).append(" ");

					if(!appendLogicOper)
						appendLogicOper = true;

					JoinCond = tempElement.getAttribute("JoinCondition").trim().equalsIgnoreCase("OR") ? "OR" : "AND";

					if(vartype == 8) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname, false, dbType);
						String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(), true, dbType);

						queryadd.append(" ").append(bNotEqual ? ("(" + tmpVarName + " is null or ") : "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						queryadd.append(tmpVarValue);
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if(vartype == 15) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname, false, dbType);
						queryadd.append(" ").append(bNotEqual ? ("(" + tmpVarName + " is null or ") : "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim().toUpperCase(), vartype, dbType, true, "WFSearch");
						if(dbType == 3) {
							queryadd.append((origOper == 7 || origOper == 8) ? WFSUtil.convertToPostgresLikeSQLString(varvalue.trim().toUpperCase()).replace('*', '%') : varvalue.trim().toUpperCase());
						} else
							queryadd.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue.trim().toUpperCase()).replace('*', '%') : varvalue.trim().toUpperCase());

						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if((origOper != 7 && origOper != 8) || ((origOper == 7 || origOper == 8) && !WFSUtil.replace(varvalue, "*", "").trim().equals(""))) {
						queryadd.append(" ").append(bNotEqual ? ("(" + WFSUtil.TO_SQL(uservarname, vartype, dbType, false, "WFSearch") + " is null or ") : "").append(WFSUtil.TO_SQL(uservarname, vartype, dbType, false, "WFSearch"));
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim().toUpperCase(), vartype, dbType, true, "WFSearch");
						queryadd.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue.trim().toUpperCase(), dbType).replace('*', '%') : varvalue.trim().toUpperCase());
						if(dbType == 2 && (varvalue.indexOf("?") > 0 || varvalue.indexOf("_") > 0) && (origOper == 7 || origOper == 8)) queryadd.append(" ESCAPE '\\' ");
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					}

					// simple search: keep queue and external conditions apart
					if(advanceSearch.equalsIgnoreCase("N"))
					{
						if(extVar == 0)
							queryaddQ.append(queryadd);
						else
							queryaddExt.append(queryadd);
						// clear the query
						queryadd.setLength(0);
						extVar = 0;
					}
				}
			}

			if(scenario != 2)
			{
				String param=null, alias = null;
				int variableId=0;
				Iterator it = aliasVarMap.keySet().iterator();
				while(it.hasNext())
				{
					alias = (String)it.next();
					Object[] objArr = (Object[])aliasVarMap.get(alias);
					param = (String)objArr[0];
					variableId = ((Integer)objArr[1]).intValue();
					WFSUtil.printOut(engine, "[searchQueryComplexData] aliasName "+alias+" : variableId : "+variableId+" queryFilter : "+queryFilter);
					if((dataFlag == 'Y') || ((queryFilter != null && !queryFilter.equals("")) || filterVarList.contains(alias.toUpperCase())))
					{
						WFSUtil.printOut(engine, "[searchQueryComplexData] appending alias : "+alias);
						aliasStr.append(", ");
						aliasStr.append(param);
						aliasStr.append(" As ");
						aliasStr.append(alias);

						aliasOuterStr.append(", ");
						aliasOuterStr.append(alias);

						if(!externalTableJoinReq && variableId >= 158)
						{
							externalTableJoinReq = true;
							WFSUtil.printOut(engine, "[searchQueryComplexData] externalTableJoinReq set >> "+externalTableJoinReq);
						}
					}
				}
			}

			if(joinTables != null && joinTables.indexOf(",") >= 0)
				joinTables.deleteCharAt(joinTables.lastIndexOf(","));
		} catch(Exception e) {
			WFSUtil.printOut(engine, "[searchQueryComplexData]>> exception occured in method ");
			WFSUtil.printErr(engine, "", e);
		} finally {
			if(advanceSearch.equalsIgnoreCase("N"))
			{
				if(queryaddQ.length() > 0)
				{
					if((queryaddQ.indexOf("AND") != -1) && (queryaddQ.indexOf("AND") < 2))
						queryaddQ = new StringBuffer(queryaddQ.substring(queryaddQ.indexOf("AND") + 3));
					sRetValQ = " and (" + queryaddQ.toString() + ") ";

					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetValQ);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
					
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());
				} else {
					sRetValQ = " ";
				}
                
				if(queryaddExt.length() > 0)
				{
					if((queryaddExt.indexOf("AND") != -1) && (queryaddExt.indexOf("AND") < 2))
						queryaddExt = new StringBuffer(queryaddExt.substring(queryaddExt.indexOf("AND") + 3));
					sRetValExt = " and (" + queryaddExt.toString() + ") ";

					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetValExt);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
					
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());
				} else {
					sRetValExt = " ";
				}
			} else if(queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetVal);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
				
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());
			} else {
				sRetVal = " ";
			}
		}

		return new Object[] {sRetValQ, sRetValExt, sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr, filterVarList, externalTableJoinReq, aliasOuterStr};
	}

	/**
	 * Builds one " AND parent.foreignKey = child.refKey" clause per relation, in the relation
	 * map's order. It returns an empty string when fieldInfo is null, is neither complex nor an
	 * array, or has no relation map.
	 */
	public static String getJoinCondition(WFFieldInfo fieldInfo,String extTableName,StringBuffer extTableJoined, XMLParser parser)
	{
		StringBuffer relationadd = new StringBuffer();
		String engine = parser.getValueOf("EngineName");
		
		if( fieldInfo != null)
		{
			if(fieldInfo.isComplex() || fieldInfo.isArray())
			{
				LinkedHashMap relationMap = fieldInfo.getRelationMap();
				if(relationMap != null)
				{
					Iterator iterRelation = relationMap.entrySet().iterator();
					while(iterRelation.hasNext())
					{
						Map.Entry entryRelation = (Map.Entry)iterRelation.next();
						WFRelationInfo wfRelationInfo = (WFRelationInfo)entryRelation.getValue();
						relationadd.append(" AND "+ wfRelationInfo.getParentObject()+"."+wfRelationInfo.getForeignKey()+" = "+  wfRelationInfo.getChildObject()+"."+wfRelationInfo.getRefKey());
						
						
						WFSUtil.printOut(engine, "[getJoinCondition] extTableName : "+extTableName+" wfRelationInfo.getParentObject() : >>"+wfRelationInfo.getParentObject());
						
						// extTableJoined works as a flag: "Y" is added at most once, when
						// extTableName matches a relation's parent object ignoring case. It must
						// not be null whenever extTableName is non-null.
						if(extTableName != null && extTableJoined.length() == 0)
						{
							if(extTableName.equalsIgnoreCase(wfRelationInfo.getParentObject()))
							{
								WFSUtil.printOut(engine, "[getJoinCondition] : extTableJoined.append(Y)");
								extTableJoined.append("Y");
							}
						}
					}
				}
			}
		}
		return relationadd.toString();
		
	}
	public String WFSearchWorkItemsExt(Connection con,XMLParser parser,XMLGenerator gen)throws JTSException,WFSException
	{
		StringBuilder outputXML = new StringBuilder();
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = parser.getValueOf("EngineName");
		// The original Option is read here because it is overwritten before delegating. The error
		// response in finally still needs the caller's value.
		String option = parser.getValueOf("Option","",false);		
		StringBuilder tempXML = null;
		
		try{
			// These values are read before the input is changed. The parser's XML is replaced
			// later, when process variables are requested.
			int sessionID = parser.getIntOf("SessionId",0,false);
			int processdefid = parser.getIntOf("ProcessDefinitionID",0,true);
			String processName = parser.getValueOf("ProcessName","",true);
			
			tempXML = new StringBuilder();
			long startTime = System.currentTimeMillis();
			long endTime;
			String searchWorkListResult = "";
			XMLParser resultParser = new XMLParser();
			try{
				// The same parser is reused as input for the search call, so its Option must name
				// that call.
				parser.changeValue("Option","WFSearchWorkItemList");
				searchWorkListResult = WFFindClass.getReference().execute("WFSearchWorkItemList",engine,con,parser,gen);
				resultParser.setInputXML(searchWorkListResult);
				// A MainCode that is not numeric throws NumberFormatException. It is reported
				// through the generic Exception branch with subCode 804.
				mainCode = Integer.parseInt(resultParser.getValueOf("MainCode"));
			}catch(WFSException wfse){
				mainCode = wfse.getMainErrorCode();
				subCode = wfse.getSubErrorCode();
				errType = wfse.getTypeOfError();
				subject = wfse.getErrorMessage();
				descr = wfse.getErrorDescription();				
			}				
			endTime = System.currentTimeMillis();
			// The logged input is the parser after the change, so it shows Option
			// WFSearchWorkItemList.
			WFSUtil.writeLog("WFClientServiceHandlerBean","WFSearchWorkItemList",startTime,endTime,0,parser.toString(),searchWorkListResult);
			
			if(mainCode == 0){
				tempXML.append("<WorkItemList>");
				tempXML.append(resultParser.getValueOf("WorkItemList"));
				tempXML.append("</WorkItemList>");
				
				tempXML.append("<TotalCount>");
				tempXML.append(resultParser.getValueOf("TotalCount"));
				tempXML.append("</TotalCount>");
				
				tempXML.append("<RetrievedCount>");
				tempXML.append(resultParser.getValueOf("RetrievedCount"));
				tempXML.append("</RetrievedCount>");
				
				boolean combinedCall = (parser.getValueOf("ProcessVariables","N",true)).equalsIgnoreCase("Y");
				StringBuffer combinedResult = new StringBuffer();
				if(combinedCall){
					StringBuilder wfGetProcessVariablesXML = new StringBuilder();
					wfGetProcessVariablesXML.append("<?xml version=\"1.0\"?><WFGetProcessVariables_Input><Option>WFGetProcessVariables</Option>");
					wfGetProcessVariablesXML.append("<EngineName>"+escapeElementText(engine)+"</EngineName>");
					wfGetProcessVariablesXML.append("<SessionId>"+sessionID+"</SessionId>");
					wfGetProcessVariablesXML.append("<ProcessDefinitionId>"+processdefid+"</ProcessDefinitionId>");
					wfGetProcessVariablesXML.append("<ProcessName>"+escapeElementText(processName)+"</ProcessName>");
					wfGetProcessVariablesXML.append("<ActivityType>"+escapeElementText(parser.getValueOf("ActivityType","",true))+"</ActivityType>");
					wfGetProcessVariablesXML.append("<SearchScope>"+escapeElementText(parser.getValueOf("SearchScope","",true))+"</SearchScope>");
					wfGetProcessVariablesXML.append("</WFGetProcessVariables_Input>");
					// This replaces the caller's input in the shared parser. Every value needed
					// from the original request must be read before this line.
					parser.setInputXML(wfGetProcessVariablesXML.toString());
					
					startTime = System.currentTimeMillis();					
					String processVariableResult = "";
					resultParser = new XMLParser();
					try{
						processVariableResult = WFFindClass.getReference().execute("WFGetProcessVariables",engine,con,parser,gen);
						resultParser.setInputXML(processVariableResult);
						mainCode = Integer.parseInt(resultParser.getValueOf("MainCode"));
					}catch(WFSException wfse){
						mainCode = wfse.getMainErrorCode();
						subCode = wfse.getSubErrorCode();
						errType = wfse.getTypeOfError();
						subject = wfse.getErrorMessage();
						descr = wfse.getErrorDescription();
					}
					endTime = System.currentTimeMillis();
					WFSUtil.writeLog("WFClientServiceHandlerBean","WFGetProcessVariables",startTime,endTime,0,wfGetProcessVariablesXML.toString(),processVariableResult);
					
					if(mainCode == 0){
						combinedResult.append("<Attributes>");
						combinedResult.append(resultParser.getValueOf("Attributes"));
						combinedResult.append("</Attributes>");
						
						combinedResult.append("<Count>");
						combinedResult.append(resultParser.getValueOf("Count"));
						combinedResult.append("</Count>");
					}
					else if(mainCode == 18)
					{
						mainCode = 0;
					}
				}
				
				outputXML = new StringBuilder(500);
				outputXML.append(gen.createOutputFile("WFSearchWorkItemsExt"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXML);
				// combinedResult stays empty unless process variables were requested and returned
				// MainCode 0.
				if(combinedResult.length() > 0)
					outputXML.append(combinedResult.toString());
				outputXML.append(gen.closeOutputFile("WFSearchWorkItemsExt"));
			}
		}catch(SQLException e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// descr is set only for error code 0 with SQL state 08S01, or for any non-zero error
			// code. Other cases leave it as it was.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
				}
			}
			else
			{
				descr = "Either some of the variables searched are missing or definition does not match across versions."+"("+e.getMessage()+")";
			}
		}catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(JTSException e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(Error e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}finally{
			// A return in finally replaces both the normal return and any pending throwable, so
			// every failure path ends as an error XML string.
			if(mainCode != 0)
			{
				String errorString = WFSUtil.generalError(option,engine,gen,mainCode,subCode,errType,subject,descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}
	
	/**
	 * Only '<' and '>' are replaced, and null is passed through unchanged. Used for values
	 * embedded as element text in the generated WFGetProcessVariables input.
	 */
	private static String escapeElementText(String value)
	{
		if(value == null)
			return null;
		return value.replace("<", "&lt;").replace(">", "&gt;");
	}
}
