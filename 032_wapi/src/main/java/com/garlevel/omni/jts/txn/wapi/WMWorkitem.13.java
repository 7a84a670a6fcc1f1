package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Serves the work-list fetch: it calls the WFFetchWorkList procedure and turns its rows into
 * WMFetchInstrumentList output XML.
 */
public class WMWorkitem extends NGOServerInterface{
	
	/**
	 * Fetches the work list through the WFFetchWorkList procedure and builds
	 * the WMFetchInstrumentList output XML.
	 */
	public String WFFetchWorkItems(Connection con, XMLParser objParser, XMLGenerator objGen)
	throws JTSException, WFSException
{
	StringBuffer sOutputXML = null;
	CallableStatement cstmt1 = null;
	Statement stmt = null;
	ResultSet rs = null, rs1=null;
	ResultSet curResultSet = null;

	int nMainCode = 0;
	int nSubCode = 0;
	int nReturnCount = 0;
	String sMessage = null;
	String sdescription = null;
	String sType = "TEMPORARY";
	int Id = 0;
	int ordby = 0;
	int nBatchSize = 0;
	int numOfRecords = 0;
	int nwiname = 0;
	int nSessionId = 0;
	int nDBType = 0;
	String nLastValue = "";
	String nLastPIValue = "";
	String sorder = "";
	String sDataFlag = "";
	String sfetchLocked = "";
	String sClientOrderFlag = "";
	String sReturnCount = "";
	String sEngine = "";
	StringBuffer sXml = null;
	boolean myQFlag = false;
	boolean bDynamicQueue = false;
	String sQueueType = "";
	String cursorName = "";
	int processdefId = -1;
	String haveAlias = "N";
	int nAliasProcessDefId =0;
	int startingrecno = 0;
	boolean bReminder = false;
	PreparedStatement objPstmt = null;
	boolean debugFlag = false;
	String pagingflag = null;
	String totalWiCount = "N";
	int userid = 0;
	ResultSetMetaData rsmd = null;
	int nRSize = 0;
	String filterStr = "";
	int nqryTimeOut = 0;
	String colName = null, userName = null, personalName = null;
	WFUserInfo userInfo = null;
	
	try
	{
		nSessionId = objParser.getIntOf("SessionId", 0, false);
		sEngine = objParser.getValueOf("EngineName");
		totalWiCount = objParser.getValueOf("TotalWorkitemCount", "N", true);
		
		WFParticipant participant = WFSUtil.WFCheckSession(con, nSessionId);

		String systemAssigned = objParser.getValueOf("SystemAssignedWI", "N", true);
		debugFlag = objParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

		WFConfigurationLocator configLocator = WFConfigurationLocator.getSharedInstance();
		// The configuration file is read again on every call.
		String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") + "WFSConfig" + File.separator+"WFAppConfigParam.xml";
		XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
		nqryTimeOut = parserTemp.getIntOf("OFQueryTimeOut",0,true);
		
		nDBType = ServerProperty.getReference().getDBType(sEngine);

		Id = objParser.getIntOf("QueueId", 0, true);
		ordby = objParser.getIntOf("OrderBy", 2, true);
		nBatchSize = ServerProperty.getReference().getBatchSize();
		numOfRecords = objParser.getIntOf("NoOfRecordsToFetch", nBatchSize, true);
		// The requested row count is clamped to the server batch size. With a batch size of 100, a
		// request for 500, 0 or -1 becomes 100.
		if (numOfRecords > nBatchSize || numOfRecords <= 0)
		{
			numOfRecords = nBatchSize;
		}
		nwiname = objParser.getIntOf("LastWorkItem", 0, true);
		nLastValue = objParser.getValueOf("LastValue", "", true);
		nLastPIValue = objParser.getValueOf("LastProcessInstance", "", true);
		sorder = objParser.getValueOf("SortOrder", "A", true);
		sDataFlag = objParser.getValueOf("DataFlag", "N", true);
		sfetchLocked = objParser.getValueOf("FetchLockedFlag", "N", true);
		sReturnCount = objParser.getValueOf("ReturnCountFlag", "N", true);
		myQFlag = objParser.getValueOf("MyQueueFlag", "N", true).equalsIgnoreCase("Y");
		haveAlias = objParser.getValueOf("ProcessAlias", "N", true);
		processdefId = objParser.getIntOf("ProcessDefId", 0, true);
		sClientOrderFlag = objParser.getValueOf("ClientOrderFlag", "N", true);
		startingrecno = objParser.getIntOf("StartingRecordNo", 0, true);
		bReminder = objParser.getValueOf("ReminderFlag", "N", true).equalsIgnoreCase("Y");
		bDynamicQueue = objParser.getValueOf("DynamicQueueFlag", "Y", true).equalsIgnoreCase("Y");
		sQueueType = objParser.getValueOf("QueueType", "", true);
		pagingflag = objParser.getValueOf("PagingFlag", "N", true);
		// Any positive starting record forces paging mode. In that mode the last-value keys below
		// are sent as null, so positional paging takes precedence over continuing from the last
		// item.
		if (startingrecno > 0)
		{
			pagingflag = "Y";
		}

		if (participant != null && participant.gettype() == 'U')
			userid = participant.getid();		
		// Type 3 reads its result cursors with FETCH statements inside one transaction, so
		// autocommit is off until the commit after the data set is taken.
		if (nDBType == 3)
		{
			con.setAutoCommit(false);
		}

		// The argument lists differ. Type 2 takes 22 parameters, with outputs at 17 to 21 and the
		// paging flag at 22. Types 1 and 3 take the paging flag at 17.
		if (nDBType == 1)

			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
		else if (nDBType == 2)
			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
		else if (nDBType == 3)
		{
			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
			
		}

		// default timeout of 60 seconds when none is configured
		if (nqryTimeOut <= 0)
		{
			cstmt1.setQueryTimeout(60);
		}
		else
		{
			cstmt1.setQueryTimeout(nqryTimeOut);
		}
		cstmt1.setInt(1, nSessionId);// Session Id
		cstmt1.setInt(2, Id);
		cstmt1.setString(3, sorder);
		cstmt1.setInt(4, ordby);
		cstmt1.setInt(5, numOfRecords);
		cstmt1.setInt(6, nwiname);
		cstmt1.setString(7, sDataFlag);
		cstmt1.setString(8, sfetchLocked);
		// The last process instance is sent only for continuation fetches, meaning it is non-empty
		// and no starting record was given.
		if (!nLastPIValue.equals("") && startingrecno ==0)
			cstmt1.setString(9, nLastPIValue);
		else
			cstmt1.setNull(9, java.sql.Types.VARCHAR);
		if (!nLastValue.equals("") && startingrecno ==0)
			cstmt1.setString(10, nLastValue);
		else
			cstmt1.setNull(10, java.sql.Types.VARCHAR);
		// The filter is SQL text appended by the procedure. userid stays 0 when the session
		// participant is not of type 'U'.
		if (myQFlag)
		{
			filterStr = "AND Q_UserId =" + userid;
			if(systemAssigned.equalsIgnoreCase("Y")){
					filterStr = filterStr + " and assignmentType != 'S' ";
			}
			cstmt1.setString(11, filterStr);
		}
		else if (bDynamicQueue && sQueueType.equalsIgnoreCase("D"))
		{
			filterStr = " AND Q_UserId =" + userid + " AND assignmentType = 'S' ";
			cstmt1.setString(11, filterStr);
		}
		else
		{
			// Queue id 0 means the user's own list: items assigned to the user or diverted by the
			// user.
			if(Id==0){
			filterStr = "AND (Q_UserId = " + userid + " OR Q_DivertedByUserId = " + userid + " )";
			}
			filterStr = filterStr + WFSUtil.getFilter(objParser, con,nDBType);
			if(Id==0 && systemAssigned.equalsIgnoreCase("Y")){
				filterStr = filterStr + " and assignmentType != 'S' ";
			}
			cstmt1.setString(11, filterStr);
		}
		WFSUtil.printOut(sEngine,"[WFFetchWorkItems]filterStr>>"+filterStr);
		// 2 asks the procedure to count the work items. It is sent when either the ReturnCountFlag
		// or the TotalWorkitemCount flag requests a count.
		if (sReturnCount.startsWith("N") && totalWiCount.equals("N"))
		{
			cstmt1.setInt(12, 0);
		}
		else			
		{
			cstmt1.setInt(12, 2);// Fetch workitem count
		}
		// Alias and process settings are honoured only for queue id 0. For a specific queue they
		// are reset to "N" and 0.
		if(Id == 0){
			cstmt1.setString(13, haveAlias);
			cstmt1.setInt(14, processdefId);
		}else{
			cstmt1.setString(13, "N");
			cstmt1.setInt(14, 0);
		}
		
		cstmt1.setString(15, sClientOrderFlag);
		
		cstmt1.setInt(16, startingrecno);
		if (nDBType == 1 || nDBType == 3)        
			cstmt1.setString(17, pagingflag);
		if (nDBType == 2)
		{
			cstmt1.registerOutParameter(17, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(18, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(19, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(20, java.sql.Types.INTEGER);			
			cstmt1.registerOutParameter(21, -10) ;
			cstmt1.setString(22, pagingflag);

		}

		cstmt1.execute();// now execute the procedure

		if (nDBType == 1)
			rs = cstmt1.getResultSet();

		// Because && binds tighter than ||, types 2 and 3 always enter this block. Type 1 enters
		// only when the procedure returned a status row, and otherwise gets 400/825.
		if (nDBType == 1 && rs != null && rs.next() || (nDBType == 2 || nDBType == 3))
		{
			if (nDBType == 2)
			{
				nMainCode = cstmt1.getInt(17);
				nSubCode = cstmt1.getInt(18);
				nReturnCount = cstmt1.getInt(19);
				nAliasProcessDefId = cstmt1.getInt(20);
			}
			else if (nDBType == 3)
			{
				// For type 3 the call returns cursor names. The first cursor holds the status row,
				// and the second holds the work items, which are fetched only when MainCode is 0.
				// That second set becomes rs below.
				curResultSet = cstmt1.getResultSet();// holds the ref cursor names
				if(curResultSet.next())
				{
					stmt = con.createStatement();
					cursorName = curResultSet.getString(1);
					rs1 = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
					if (rs1 != null && rs1.next()){
						nMainCode = rs1.getInt("MainCode");
						nReturnCount = rs1.getInt("ReturnCount");
						nAliasProcessDefId = rs1.getInt("AliasProcessDefId");
						if (nMainCode == 0 && curResultSet.next()){
							
							stmt = null;
							stmt = con.createStatement();
							cursorName = curResultSet.getString(1);
							if(rs1 != null){
								rs1.close();
							}
							rs1 = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
						}	

					}
				}
				else
				{
					nMainCode = rs.getInt("MainCode");
					nReturnCount = rs.getInt("ReturnCount");
					if (nMainCode == 0)
					{
						nAliasProcessDefId = rs.getInt("AliasProcessDefId");
					}
					rs.close();
					rs = null;
				}
			}
			else
			{
				nMainCode = rs.getInt("MainCode");
				nReturnCount = rs.getInt("ReturnCount");
				if (nMainCode == 0)
				{
					nAliasProcessDefId = rs.getInt("AliasProcessDefId");
				}
				rs.close();
				rs = null;
			}
		}
		else
		{
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			nMainCode = 400;
			nSubCode = 825;
			nReturnCount = 0;
		}

		if (nMainCode == 0)
		{
			if (nDBType == 1 && cstmt1.getMoreResults())
			{
				rs = cstmt1.getResultSet();
			}
			else if(nDBType == 2)
			{
				rs = (ResultSet) cstmt1.getObject(21) ;
			}
			else if(nDBType == 3)
			{
				rs = rs1;
			}
			if (sDataFlag.startsWith("Y"))
			{
				rsmd = rs.getMetaData();
				nRSize = rsmd.getColumnCount();
			}
			if(nDBType == 3 )
			{
				con.commit();
				con.setAutoCommit(true);
			}
			if(nDBType == 2)
			{
				// For type 2 one column fewer is counted, so the last result column is never
				// written as queue data.
				nRSize--;
			}

			sXml = new StringBuffer();
			int i = 0;
			int tot = 0;
			
			// The loop stops at numOfRecords rows. The extra rs.next() after it peeks at one more
			// row, so Count exceeds RetrievedCount only when more rows exist. For example, with 10
			// requested and 11 available, RetrievedCount is 10 and Count is 11.
			while (i < numOfRecords && rs.next())
			{
				sXml.append("<Instrument>\n");
				sXml.append(objGen.writeValueOf("ProcessInstanceId", rs.getString(1)));
				sXml.append(objGen.writeValueOf("WorkItemName", rs.getString(2)));
				sXml.append(objGen.writeValueOf("RouteId", rs.getString(3)));
				sXml.append(objGen.writeValueOf("RouteName", rs.getString(4)));
				sXml.append(objGen.writeValueOf("WorkStageId", rs.getString(5)));
				sXml.append(objGen.writeValueOf("ActivityName", rs.getString(6)));
				sXml.append(objGen.writeValueOf("PriorityLevel", rs.getString(7)));
				sXml.append(objGen.writeValueOf("InstrumentStatus", rs.getString(8)));
				
				sXml.append(objGen.writeValueOf("LockStatus", rs.getString(9)));
				userName = rs.getString(10);
				// Each user-name column is looked up in the user cache. The personal name is
				// written as null when no cached user is found.
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("LockedByUserName", userName));
				sXml.append(objGen.writeValueOf("LockedByPersonalName", personalName));
				sXml.append(objGen.writeValueOf("ExpiryDateTime", rs.getString(11)));
				userName = rs.getString(12);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("CreatedByUserName", userName));
				sXml.append(objGen.writeValueOf("CreatedByPersonalName", personalName));
				sXml.append(objGen.writeValueOf("CreationDateTime", rs.getString(13)));
				sXml.append(objGen.writeValueOf("WorkitemState", rs.getString(14)));
				sXml.append(objGen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
				sXml.append(objGen.writeValueOf("EntryDateTime", rs.getString(16)));
				sXml.append(objGen.writeValueOf("LockedTime", rs.getString(17)));
				sXml.append(objGen.writeValueOf("IntroductionDateTime", rs.getString(18)));
				userName = rs.getString(19);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("IntroducedBy", userName));
				sXml.append(objGen.writeValueOf("IntroducedByPersonalName", personalName));
				userName = rs.getString(20);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("AssignedTo", userName));
				sXml.append(objGen.writeValueOf("AssignedToPersonalName", personalName));
				// 21 WorkItem Id
				sXml.append(objGen.writeValueOf("WorkItemId", rs.getString(21)));
				// 22 Queue Name
				sXml.append(objGen.writeValueOf("QueueName", rs.getString(22)));
				// 23 Assignment Type
				sXml.append(objGen.writeValueOf("AssignmentType", rs.getString(23)));
				// 24 Processinstance State
				sXml.append(objGen.writeValueOf("ProcessInstanceState", rs.getString(24)));
				// 25 QueueType
				sXml.append(objGen.writeValueOf("QueueType", rs.getString(25)));
				// 26 Status
				sXml.append(objGen.writeValueOf("Status", rs.getString(26)));
				// 27 QueueId
				sXml.append(objGen.writeValueOf("QueueId", rs.getString(27)));
				// 28 Turnaround Time
				sXml.append(objGen.writeValueOf("Turnaroundtime", rs.getString(28)));
				// Columns 29 and 30 are read by position, and the columns after them are read by
				// label.
				sXml.append(objGen.writeValueOf("Referredby", rs.getString(29)));
				sXml.append(objGen.writeValueOf("Referredto", rs.getString(30)));
				// TurnAroundTimeDatetime
				sXml.append(objGen.writeValueOf("TurnAroundDateTime", rs.getString("ExpectedWorkItemDelay")));
				// Divertedby
				sXml.append(objGen.writeValueOf("Q_DivertedByUserId", rs.getString("Q_DivertedByUserId")));
				// Processed By
				userName = rs.getString("ProcessedBy");
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("ProcessedBy", userName));
				sXml.append(objGen.writeValueOf("ProcessedByPersonalName", personalName));
				
				// queue variables follow the 33 fixed columns
				sXml.append("<Data>\n");
				// The first 33 columns are fixed, and any further columns are queue variables. For
				// example, 36 columns give k = 0 to 2, which reads columns 34, 35 and 36. When
				// DataFlag is not Y, nRSize stays 0 and <Data> is written empty.
				for (int k = 0; k < nRSize - 33; k++)
				{	
					sXml.append("<QueueData>\n");
					// col name
					colName = rsmd.getColumnLabel(34 + k);
					sXml.append(objGen.writeValueOf("Name", colName));
					sXml.append(objGen.writeValueOf("Value", rs.getString(34 + k)));
					sXml.append("\n</QueueData>\n");
				}
				
				sXml.append("</Data>\n");
				sXml.append("</Instrument>\n");
				i++;
				tot++;
			}
			if (rs.next())
			{
				tot++;
			}
			if (rs != null)
				rs.close();

			// No rows is reported as MainCode 18 rather than an error. It still produces output
			// and is treated as success below.
			if (i > 0)
			{
				sXml.insert(0, "<Instruments>\n");
				sXml.append("</Instruments>\n");
			}
			else
			{
				nMainCode = 18;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sdescription = WFSErrorMsg.getMessage(nSubCode);
				sType = "TEMPORARY";
			}

			sXml.append(objGen.writeValueOf("RetrievedCount", String.valueOf(i)));
			sXml.append(objGen.writeValueOf("Count", String.valueOf(tot)));
			sXml.append(objGen.writeValueOf("WorkitemCount", String.valueOf(nReturnCount)));
			sXml.append(objGen.writeValueOf("AliasProcessDefId", String.valueOf(nAliasProcessDefId)));
		}

		if (nMainCode == 0 || nMainCode == 18)
		{
			// Fetches variable mapping for the queue when requested
			boolean combinedCall = objParser.getValueOf("VariableMapping", "N", true).equalsIgnoreCase("Y");
			StringBuffer variableMappings = new StringBuffer();
			if (combinedCall)
			{
				StringBuilder sVarMapInptXmlBuild = new StringBuilder();
				sVarMapInptXmlBuild
						.append("<?xml version=\"1.0\"?><WFGetVariableMapping_Input><Option>WFGetVariableMapping</Option>");
				sVarMapInptXmlBuild.append("<EngineName>" + sEngine + "</EngineName>");
				sVarMapInptXmlBuild.append("<SessionId>" + nSessionId + "</SessionId>");
				sVarMapInptXmlBuild.append("<QueueId>" + Id + "</QueueId>");
				sVarMapInptXmlBuild.append("<DataFlag>" + sDataFlag + "</DataFlag>");
				sVarMapInptXmlBuild.append("</WFGetVariableMapping_Input>");

				// objParser now holds the mapping request, so any later read from objParser sees
				// that input and not the original request.
				objParser.setInputXML(sVarMapInptXmlBuild.toString());

				long startTime = System.currentTimeMillis();
				String result = "";
				XMLParser mappingParser = new XMLParser();
				try
				{
					result = WFFindClass.getReference().execute("WFGetVariableMapping", sEngine, con, objParser, objGen);
					mappingParser.setInputXML(result);
					nMainCode = Integer.parseInt(mappingParser.getValueOf("MainCode"));
				}
				catch (WFSException w)
				{
					nMainCode = w.getMainErrorCode();
					nSubCode = w.getSubErrorCode();
					sType = w.getTypeOfError();
					sMessage = w.getErrorMessage();
					sdescription = w.getErrorDescription();
				}
				long endTime = System.currentTimeMillis();
				if (nMainCode == 0)
				{
					variableMappings.append("<VarList>");
					variableMappings.append(mappingParser.getValueOf("VarList"));
					variableMappings.append("</VarList>");
				}
				else if (nMainCode == 18)
				{
					nMainCode = 0;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WFGetVariableMapping", startTime, endTime, 0, sVarMapInptXmlBuild
						.toString(), result);
			}

			// Adding to output
			sOutputXML = new StringBuffer(500);
			sOutputXML.append(objGen.createOutputFile("WMFetchInstrumentList"));
			// Only MainCode is written into the Exception element of a successful response.
			sOutputXML.append("<Exception>\n" + "<MainCode>" + nMainCode + "</MainCode>\n" + "</Exception>\n");
			sOutputXML.append(sXml);
			// actual mappings after Instruments tag are written
			if (variableMappings.length() > 0)
				sOutputXML.append(variableMappings.toString());

			if (bReminder)
				sOutputXML.append(objGen.writeValueOf("ReminderFlag", WFSUtil.getReminderDetails(con, sEngine, participant.getid())));

			// The modification time is read for the requested queue id, including 0. It is left
			// out when no row matches.
			objPstmt = con
					.prepareStatement("Select LastModifiedOn from QueueDefTable where queueid = ? ");
			objPstmt.setInt(1, Id);
			rs = objPstmt.executeQuery();

			if (rs.next())
				sOutputXML.append(objGen.writeValueOf("LastModifiedOn", rs.getString("LastModifiedOn")));
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			if (objPstmt != null)
			{
				objPstmt.close();
				objPstmt = null;
			}
			sOutputXML.append(objGen.closeOutputFile("WMFetchInstrumentList"));
		}
	}
	catch (SQLException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 15;
		nSubCode = 801;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "FATAL";
		// A description is set only for vendor code 0 with state 08S01, or for any nonzero vendor
		// code. In all other cases it stays null.
		if (e.getErrorCode() == 0)
		{
			if (e.getSQLState().equalsIgnoreCase("08S01"))
			{
				sdescription = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "
						+ e.getSQLState() + ")";
			}
		}
		else
		{
			sdescription = e.getMessage();
		}
	}
	catch (NumberFormatException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 802;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (java.lang.NullPointerException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 803;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (WFSException e)
	{	
		nMainCode = e.getMainErrorCode();
		nSubCode = e.getSubErrorCode();
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = e.getTypeOfError();
		sdescription = WFSErrorMsg.getMessage(nSubCode);
	}
	catch (JTSException wse)
	{	
		nMainCode = 400;
		nSubCode = wse.getErrorCode();
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = wse.getMessage();
	}
	catch (Exception e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (Error err)
	{
		WFSUtil.printErr(sEngine, "", err);
		nMainCode = 400;
		nSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = err.toString();
	}
	finally
	{
		// Errors while closing are ignored so they do not replace the result code decided above.
		try
		{
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			
			if (rs1 != null)
			{
				rs1.close();
				rs1 = null;
			}
			
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}

			if (cstmt1 != null)
			{
				cstmt1.close();
				cstmt1 = null;
			}
			if (objPstmt != null)
			{
				objPstmt.close();
				objPstmt = null;
			}
		}
		catch (Exception e)
		{	
			//Do Nothing
		}

		// A throw from finally replaces the return below. Codes 0 and 18 (an empty list) return
		// normally, and every other code is thrown.
		if (nMainCode != 0 && nMainCode != 18)
		{
			throw new WFSException(nMainCode, nSubCode, sType, sMessage, sdescription);
		}
	}
	// This line is reached only when the output was built, because every failing code is thrown
	// from finally.
	return sOutputXML.toString();
}

}
