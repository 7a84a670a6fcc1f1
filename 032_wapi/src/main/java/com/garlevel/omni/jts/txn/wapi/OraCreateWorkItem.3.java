package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

public class OraCreateWorkItem extends NGOServerInterface {
	private void distributeWorkitem(String engine, Connection con,
            XMLParser parser, int wrkItemID, String procInstID,
            int prevActivity,String prevActName, int procDefId, int itargetActivity,
            String stargetActName, WFParticipant participant, boolean debug,
            int sessionId, int userId) throws JTSException {

	int error = 0;
	String errorMsg = "";
	Statement stmt = null;
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	String queryString = null;
	int introducedById=0;
	ArrayList parameters = new ArrayList();
			try {
			int dbType = ServerProperty.getReference().getDBType(engine);
			String targetActName = null;
			Vector target = new Vector();
			Vector<String> targetAttribsStr = new Vector<String>();
			int start = parser.getStartIndex("DistributeActivities",0, 0);
			int deadend = parser.getEndIndex("DistributeActivities", start,0);
			int noOfActivities = parser.getNoOfFields("DistributeActivity",start, deadend);
			int end = 0;

			for (int i = 0; i < noOfActivities; i++) {

			start = parser.getStartIndex("DistributeActivity", end, 0);
			end = parser.getEndIndex("DistributeActivity", start, 0);

			target.add(parser.getValueOf("DistributeActivityId",start, end).trim()+ "#"+ parser.getValueOf("DistributeActivityName",start, end).trim());
			targetAttribsStr.add(parser.getValueOf("Attributes", start,end).trim());
			}

			stmt = con.createStatement();

			String queueName = "";
			String userName = "null";
			String queueType = "";
			int finUserId = 0;
			int qId = 0;
			String aType = "S";
			int finStreamId = 0;

			StringBuffer insertBuffer = new StringBuffer(100);
			StringBuffer insertDataBuffer = new StringBuffer(100);
			StringBuffer insertChildBuffer = new StringBuffer(100);
			ArrayList insertValues = new ArrayList();
			ArrayList insertDataValues = new ArrayList();
			ArrayList insertChildValues = new ArrayList();
			int parentWIIDOfParent = 0;
			int nWrkItemId = 2;
			String attributeStr=null;
			String previousStage = null;

			if (target.size() > 0) {
			String lockStatus = "Y";
			String routingStatus = "Y";

			queryString = "Select ParentWorkItemId, ProcessName, ProcessVersion, ProcessDefID, "
			+ "LastProcessedBy, ProcessedBy, " + WFSUtil.getDate(dbType)
			+ ", CollectFlag, PriorityLevel, null, 0, "+ "0, 0, null, null, CreatedDateTime, "
			+ "WorkItemState, "+ "StateName, null, PreviousStage, null, 'N', null, ProcessVariantId,"+
			"VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "+
			"VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, "+
			"VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "+
			" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, "+
			"VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, "+
			"VAR_REC_1, VAR_REC_2,"+							
			"VAR_REC_3, VAR_REC_4, VAR_REC_5, "+
			"INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, "+
			"REFERREDBY, REFERREDBYNAME, CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "  								
			+ wrkItemID+",IntroducedAt,CreatedByName,ProcessInstanceState,IntroductionDateTime,ExpectedProcessDelay,IntroducedById,IntroducedBy"
			+ " from WFInstrumentTable "	
			+ "where ProcessInstanceID = " + WFSUtil.TO_STRING(procInstID, true, dbType)
			+ " and WorkItemID="+ wrkItemID 
			+ " and RoutingStatus = '"
			+ routingStatus + "' and LockStatus = '" + lockStatus +"'";

			rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId,queryString, stmt, null, debug, engine);

			if (rs != null && rs.next()) {

			String strValue = null;
			int i = 0;

			parentWIIDOfParent = rs.getInt(1);

			for (i = 2; i <= 23; i++) {
			if(i==20)
			{
				previousStage=rs.getString(i);
			}
			else {
			appendColumnValue(rs, i, (i == 7 || i == 16), insertBuffer, insertValues);
			}

			}

			i++;
			strValue = String.valueOf(rs.getInt(i));
			insertBuffer.append(", " + strValue);

			for (i = 25; i <= 83; i++) {
			appendColumnValue(rs, i, (i >= 35 &&  i <= 40), insertDataBuffer, insertDataValues);
			} 
			for (i = 84; i <= 89; i++) {
			appendColumnValue(rs, i, (i == 87 || i ==88), insertChildBuffer, insertChildValues);
			}

			appendColumnValue(rs, 90, false, insertChildBuffer, insertChildValues);
			}
			}

			for (int i = 0; i < target.size(); i++) {

			targetActName = (String) target.elementAt(i);
			attributeStr=(String)targetAttribsStr.elementAt(i);
			int targetActivity = Integer.parseInt(targetActName.substring(0,targetActName.indexOf("#")));
			targetActName = targetActName.substring(targetActName.indexOf("#") + 1);

			String neverExpireFlag ="N";

			boolean expiryOp = true;

			int expDuration = 0;

			String expVar = "";

			neverExpireFlag = (neverExpireFlag == null) ? " null " : (neverExpireFlag.startsWith("N")) ? " null " : WFSUtil.DATEADD(
					6, (expiryOp ? "" : "-")
					+ expDuration, expVar + "", dbType);
			
			String activityTurnAroundTime = " null ";

			if (i == 0) {
			rs = stmt.executeQuery("SELECT MAX(WorkItemID)+1 FROM WFInstrumentTable "
			+ " WHERE ProcessInstanceid = "+ WFSUtil.TO_STRING(procInstID, true,dbType));
			if (rs.next()) {
			nWrkItemId = rs.getInt(1);
			}
			if (rs != null)
			rs.close();
			} else {
			nWrkItemId++;
			}

			queryString = "Insert into WFInstrumentTable(ProcessInstanceId,WorkItemId,AssignmentType,"
			+ "ActivityName,ActivityId,PreviousStage,ProcessName,ProcessVersion,ProcessDefID,"
			+ "LastProcessedBy,ProcessedBy,EntryDateTime,CollectFlag,PriorityLevel,ValidTill,"
			+ "Q_StreamId,Q_QueueId,Q_UserId,AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
			+ "StateName,ExpectedWorkitemDelay,LockedByName,LockStatus,LockedTime, ProcessVariantId, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7,"						
			+ "VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
			+ "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, "
			+ "VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,"	
			+ "INSTRUMENTSTATUS, CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, STATUS, REFERREDTO, REFERREDTONAME, "
			+ "REFERREDBY, REFERREDBYNAME, CHILDPROCESSINSTANCEID, CHILDWORKITEMID, PARENTWORKITEMID, RoutingStatus, CreatedBy, "
			+ "IntroducedAt,CreatedByName,ProcessInstanceState,IntroductionDateTime,ExpectedProcessDelay,IntroducedById,IntroducedBy) " 							
			+ "Values ( ?"
			+ ", "+ nWrkItemId + ",?,"
			+ "?,"
			+ targetActivity + ",null "
			+ insertBuffer.toString() + " " + insertDataBuffer.toString()							 
			+ ",?," + userId + " "

			+ insertChildBuffer.toString() + " )";

			parameters.add(procInstID);
			parameters.add("D");
			parameters.add(targetActName);
			parameters.addAll(insertValues);
			parameters.addAll(insertDataValues);
			parameters.add("Y");
			parameters.addAll(insertChildValues);

			pstmt = con.prepareStatement(queryString);
			for (int p = 0; p < parameters.size(); p++) {
			bindValue(pstmt, p + 1, parameters.get(p), dbType);
			}

			int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			parameters.clear();
			pstmt.close();
			pstmt = null;

			if (res1 <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			break;
			}

			userName = userName.equals("null") ? "" : userName;
			WFSUtil.setAttributesExt(con,participant,attributeStr,engine,procInstID,nWrkItemId,null,prevActName,false,debug,false,sessionId);

			WFSUtil.generateLog(engine, con,
			6, procInstID,
			wrkItemID, procDefId, prevActivity,prevActName, qId, 0,
			"", targetActivity, targetActName,null, null, null, null);

			if (finUserId > 0) {
			// Log the assignment of the work item to the user
			WFSUtil.generateLog(engine, con,
			17,
			procInstID, wrkItemID, procDefId, targetActivity,
			targetActName, 0, 0, "System", finUserId, userName,
			null, null, null, null);
			}

			}

			if (error == 0) {
			// Update operation for Source
			queryString = "update WFInstrumentTable set ParentWorkItemId=?, AssignmentType=?, ActivityName=?,ActivityId=?,"
			+ "LockStatus=?, RoutingStatus =?,LockedByName=null, LockedTime=null,Q_userId=0,Q_QueueId =0,QueueName=null,PreviousStage = ? where "						
			+ "ProcessInstanceID =? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ?";

			pstmt = con.prepareStatement(queryString);

			pstmt.setInt(1, parentWIIDOfParent);
			WFSUtil.DB_SetString(2, "R", pstmt, dbType);
			WFSUtil.DB_SetString(3, stargetActName, pstmt, dbType);
			pstmt.setInt(4, itargetActivity);
			WFSUtil.DB_SetString(5, "N", pstmt, dbType);
			WFSUtil.DB_SetString(6, "R", pstmt, dbType);
			WFSUtil.DB_SetString(7, previousStage, pstmt, dbType);				
			WFSUtil.DB_SetString(8, procInstID, pstmt, dbType);
			pstmt.setInt(9, wrkItemID);
			WFSUtil.DB_SetString(10, "Y", pstmt, dbType);
			WFSUtil.DB_SetString(11, "Y", pstmt, dbType);

			parameters.add(parentWIIDOfParent);
			parameters.add("R");
			parameters.add(stargetActName);
			parameters.add(itargetActivity);
			parameters.add("N");
			parameters.add("R");
			parameters.add(procInstID);
			parameters.add(wrkItemID);
			parameters.add("Y");
			parameters.add("Y");

			int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			parameters.clear();

			if (res <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			}
			}
			}
			catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			catch (Exception e ) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			

			finally {
			if (stmt != null)
			try {
			stmt.close();
			}
			catch (Exception e1){};
			if (pstmt != null)
			try {
			pstmt.close();
			}
			catch (Exception e1){};

			if (error != 0)
			throw new JTSException(error, errorMsg);
			}
	}

	private void appendColumnValue(ResultSet rs, int index, boolean isDate,
            StringBuffer buffer, ArrayList values) throws SQLException {
		Object value = isDate ? rs.getTimestamp(index) : rs.getObject(index);
		if (rs.wasNull() || value == null) {
			buffer.append(", null ");
		} else {
			buffer.append(", ?");
			values.add(value instanceof String ? ((String) value).trim() : value);
		}
	}

	private void bindValue(PreparedStatement pstmt, int index, Object value,
            int dbType) throws Exception {
		if (value instanceof String) {
			WFSUtil.DB_SetString(index, (String) value, pstmt, dbType);
		} else if (value instanceof Timestamp) {
			pstmt.setTimestamp(index, (Timestamp) value);
		} else {
			pstmt.setObject(index, value);
		}
	}

	private int createWorkitem(XMLParser parser, String engine, Connection con,
            int wrkItemID, String procInstID, int targetActivity,
            int procDefId, int activity,String cliIntrfc,
            String targetActName, int targetActivityType, String prevActName,
            boolean adhoc, String adhoctable, int finStreamId, String currentDate,
            boolean debug, int sessionId, int userId
            ) throws JTSException {

	int error = 0;
	String errorMsg = "";
	Statement stmt = null;
	PreparedStatement  pstmt = null;
	int count=0;
			try {
			stmt = con.createStatement();
			targetActivityType = 7;
			int dbType = ServerProperty.getReference().getDBType(engine);
			ResultSet rs = null;


			String expectedWIDelay  = " null ";
			String validTill = " null ";
			int startIndexExp	= parser.getStartIndex("ExpireData",0,Integer.MAX_VALUE);
			int endIndexExp	= parser.getEndIndex("ExpireData",0,Integer.MAX_VALUE);
			String neverExpireFlag	= parser.getValueOf("NeverExpireFlag",startIndexExp,endIndexExp);
			try{
			expectedWIDelay	= parser.getValueOf("ExpectedWIDelay",startIndexExp,endIndexExp);
			}catch(Exception exp)
			{
			expectedWIDelay = " null ";
			}
			if((neverExpireFlag != null) && (!neverExpireFlag.equals("")))
			{
			if(neverExpireFlag.trim().equalsIgnoreCase("Y"))
			{
			try{

			validTill = parser.getValueOf("ValidTill",startIndexExp,endIndexExp);
			}catch(Exception exp)
			{

			validTill = " null ";
			}
			}
			}//end if of validTill



			int qId = 0;
			String queryStr = null;
			queryStr = " Select a.QueueId from QueueDefTable a , QueueStreamTable where StreamID = "+finStreamId;
			queryStr = queryStr + " and QueueStreamTable.QueueID =  a.QueueID";
			queryStr = queryStr + " and ProcessDefID = "+procDefId + " and ActivityID = "+targetActivity;

			rs = stmt.executeQuery(queryStr);
			if (rs.next()) {
			qId = rs.getInt(1);
			}
			if (rs != null)
			rs.close();

			String queryString = null;
			ArrayList parameters = new ArrayList();

			queryString = "update WFInstrumentTable "+
	        "set ActivityName = ?, ActivityId = ?, EntryDateTime = " + WFSUtil.getDate(dbType)+", AssignmentType = ?,"+
	        "ValidTill=?, Q_StreamId=?, Q_QueueId=?, WorkItemState = ?,Statename = ?,  ExpectedWorkitemDelay=?,PreviousStage=?,"+
	        "RoutingStatus = ?, LockStatus =?"  	
	        +" where ProcessInstanceId = ? AND WorkitemId = ? and RoutingStatus ";

			if(adhoc) {
			queryString += "<> ?";
			}
			else {
			queryString += "= ?";
			}


			pstmt = con.prepareStatement(queryString);

			WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
			pstmt.setInt(2, targetActivity);
			WFSUtil.DB_SetString(3, adhoc  ?  "D"  :   "R" , pstmt, dbType);
			WFSUtil.DB_SetString(4, validTill, pstmt, dbType);
			pstmt.setInt(5, 0);
			pstmt.setInt(6, 0);
			pstmt.setInt(7, 6);
			WFSUtil.DB_SetString(8, "COMPLETED", pstmt, dbType);
			WFSUtil.DB_SetString(9, expectedWIDelay, pstmt, dbType);
			WFSUtil.DB_SetString(10, prevActName, pstmt, dbType);
			WFSUtil.DB_SetString(11, "Y", pstmt, dbType);

			WFSUtil.DB_SetString(12, "N", pstmt, dbType);
			WFSUtil.DB_SetString(13, procInstID, pstmt, dbType);
			pstmt.setInt(14, wrkItemID);
			WFSUtil.DB_SetString(15, "Y", pstmt, dbType);


			parameters.add(targetActName);
			parameters.add(targetActivity);
			parameters.add(adhoc  ?  "D"  :   "R");
			parameters.add(validTill);
			parameters.add(0);
			parameters.add(0);
			parameters.add(6);
			parameters.add("COMPLETED");
			parameters.add(expectedWIDelay);
			parameters.add(prevActName);
			parameters.add("Y");

			parameters.add("N");
			parameters.add(procInstID);
			parameters.add(wrkItemID);
			parameters.add("Y");


			int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userId, queryString, pstmt,
			parameters, debug,engine);
			
			parameters.clear();
			if(res <= 0) {
			error = 6;
			errorMsg = WFSErrorMsg.getMessage(error);
			}

			if(!adhoc && error == 0){
			WFSUtil.generateLog(engine, con, 4, procInstID, wrkItemID, procDefId, activity, prevActName, qId,0,"", targetActivity, targetActName,currentDate,null,null,null);
			}

			}
			catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			error = 801;
			errorMsg = e.toString();
			}
			catch (Exception e ) {
			WFSUtil.printErr(engine, "", e);
			error = 803;
			errorMsg = e.toString();
			}
			finally {
			try {
			if (stmt != null)
			stmt.close();
			if (pstmt != null)
			pstmt.close();
			} catch (Exception e2) {
			}
			if (error != 0)
			throw new JTSException(error, errorMsg);
			}


			return count;

	}

}
