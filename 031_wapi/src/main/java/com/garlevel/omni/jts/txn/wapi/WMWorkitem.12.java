package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.EncodeDecode;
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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface {

	private static String quoteListItem(String value) {
		return "'" + value.replaceAll("'", "''") + "'";
	}

	public String WFGetWorkitemDataExt(Connection con,XMLParser xmlParserObj,XMLGenerator xmlGen) throws JTSException, WFSException{
		int mainCode = 0;
		int subCode=0;
		CallableStatement sCstmt = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet res=null;
		int processDefId=0;
		int activityId=0;
		int userIndex=0;
		int preferenceCount=0;
		int documentCount=0;
		int exceptionCount=0;
		int lastExceptionId=0;
		WFUserInfo commentsInfo=null;
		String userName=null;
		String userPersonalName=null;
		String erc = null;
		StringBuffer XMLOut = null;
		String errorType = "TEMPORARY";
		String errorMsg = null;
		String xStatus1="";
		String preferenceObject=" ";
		String varRec1="";
		String varRec2="";
		PreparedStatement[] statementObjects=null;
		int i=0;
		boolean isTableNameFound=false;
		String sortedBy=null;
		WFAttributedef attribDef=null;
		ArrayList queueVars=null;
		ArrayList extVars=null;
		String[] row=null;
		HashMap attribsMap=null;
		String oLockedStat=null;
		WMAttribute attribObj=null;
		
		HashMap workitemMap=new HashMap();
		HashMap attribValue=new HashMap();
		StringBuffer xMain = new StringBuffer(50);
		StringBuffer xOut = new StringBuffer(50);
		
		try {
			StringBuffer commentDetails=null;
			int engineId=xmlParserObj.getIntOf("SessionId",0,false);
			String engineName=xmlParserObj.getValueOf("EngineName");
			int schemaType=ServerProperty.getReference().getDBType(engineName);
			String processInstanceId=xmlParserObj.getValueOf("ProcessInstanceId","",true);
			int workitemId=xmlParserObj.getIntOf("WorkitemId",0,true);
			int queueId=xmlParserObj.getIntOf("QueueId",-1,true);
			String queueType=xmlParserObj.getValueOf("QueueType","",true);
			int lastWorkitemId=xmlParserObj.getIntOf("LastWorkitem",0,true);
			String lastProcessInstanceId=xmlParserObj.getValueOf("LastProcessInstance","",true);
			int orderBy=xmlParserObj.getIntOf("OrderBy",2,true);
			String lastValue=xmlParserObj.getValueOf("LastValue","",true);
			String sortOrder=xmlParserObj.getValueOf("SortOrder","A",true);
			String generateLog=xmlParserObj.getValueOf("GenerateLog","Y",true);
			String zipFlag=xmlParserObj.getValueOf("ZipBuffer","N",true);
			preferenceObject=xmlParserObj.getValueOf("ObjectPreferenceList"," ",true);
			String objectPreferenceList=preferenceObject;
			// build a quoted, comma separated list of preference object types
			if(preferenceObject!=" " && !(preferenceObject.equals(" "))){
				if(preferenceObject.indexOf(",")!=-1){
					int firstComma=-1;
					while((firstComma=objectPreferenceList.indexOf(","))!=-1){
						if(i==0){
							preferenceObject=quoteListItem(objectPreferenceList.substring(0,firstComma));
						}else{
							preferenceObject=preferenceObject+","+quoteListItem(objectPreferenceList.substring(0,firstComma));
						}
						objectPreferenceList=objectPreferenceList.substring(firstComma+1);
						i++;
					}
					if(objectPreferenceList.length()!=-1){
						preferenceObject=preferenceObject+","+quoteListItem(objectPreferenceList);
					}
				}else{
					preferenceObject=quoteListItem(objectPreferenceList);
				}
			}
			else
				preferenceObject="'W','D'";

				
			String docOrderBy=xmlParserObj.getValueOf("DocOrderBy","Name",true);
			String docSortOrder=xmlParserObj.getValueOf("DocSortOrder","A",true);

			if(docSortOrder.equalsIgnoreCase("A"))
				docSortOrder="ASC";
			else if(docSortOrder.equalsIgnoreCase("D"))
				docSortOrder="DESC";

			if (schemaType == 1)
				sCstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ? , ? , ?)}"); 
			else if (schemaType == 2)
				sCstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			else if (schemaType == 3)
			{
				sCstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?)}");
				//set the AutoCommit to False if it is DB2
				con.setAutoCommit(false);
			}

			sCstmt.setInt(1, engineId);
			if(processInstanceId.equals(""))
				sCstmt.setNull(2,Types.VARCHAR);
			else
				sCstmt.setString(2, processInstanceId);
			sCstmt.setInt(3, workitemId);
			sCstmt.setInt(4, queueId);
			sCstmt.setString(5, queueType);
			sCstmt.setString(6, lastProcessInstanceId);
			sCstmt.setInt(7, lastWorkitemId);
			sCstmt.setString(8, generateLog);

			if(schemaType == 2)
			{
				if(!(lastProcessInstanceId.equals("")))
				{
					sCstmt.setInt(9, orderBy);
					sCstmt.setString(10, sortOrder);
					if(lastValue.equals(""))
						sCstmt.setNull(11, Types.VARCHAR);
					else
						sCstmt.setString(11, lastValue);
				}
				else
				{
					sCstmt.setNull(9, Types.INTEGER);
					sCstmt.setNull(10, Types.VARCHAR);
					sCstmt.setNull(11, Types.VARCHAR);
				}				
				sCstmt.registerOutParameter(12,Types.INTEGER); // MainCode
				sCstmt.registerOutParameter(13,Types.VARCHAR); // LockedStat
				sCstmt.registerOutParameter(14,-10); 
			}

			if(schemaType == 1)
			{
				if(!(lastProcessInstanceId.equals("")))
				{
					sCstmt.setInt(9, orderBy);
					sCstmt.setString(10, sortOrder);
					if(lastValue.equals(""))
						sCstmt.setNull(11, Types.VARCHAR);
					else
						sCstmt.setString(11, lastValue);
				}
				else
				{
					sCstmt.setNull(9, Types.INTEGER);
					sCstmt.setNull(10, Types.VARCHAR);
					sCstmt.setNull(11, Types.VARCHAR);
				}
			}

			sCstmt.execute();

			if (schemaType == 1)
			{
				res = sCstmt.getResultSet();
			}
			else if (schemaType == 3)
			{
				res = sCstmt.getResultSet();
			}

			if(schemaType == 1 && res != null && res.next() ||
					schemaType == 2)
			{
				if(schemaType == 2) {
					mainCode = sCstmt.getInt(12);
					oLockedStat = sCstmt.getString(13);
				}
				else {
					mainCode=res.getInt("MainCode");
					oLockedStat=res.getString("LockFlag");/*Getting lock status from db*/
					res.close();
					res = null;
				}
			}
			else if(schemaType == 3)
			{
				if(res != null && res.next())
				{
					stmt = con.createStatement();
					String sTableName = res.getString(1);
					res.close();
					res = null;

					String sFetchCall = "Fetch All In \"" + sTableName + "\"";
					res = stmt.executeQuery(sFetchCall);

					if (res!=null && res.next()) 
					{
						mainCode=res.getInt("MainCode");
						oLockedStat=res.getString("LockFlag");
					}
				}
			}
			else {
				if(res!=null){
					res.close();
					res=null;
				}
				mainCode=400;
				subCode=825;
			}

			if(mainCode==0 || mainCode==16)
			{
				if(schemaType==1 && sCstmt.getMoreResults())
				{
					res=sCstmt.getResultSet();
				}
				else if(schemaType==2)
				{
					res=(ResultSet)sCstmt.getObject(14);
				}

				if ((schemaType==2 || schemaType==1) && res != null)
					res.next();

				if(res!=null)
				{
					userIndex = res.getInt("UserIndex");

					xMain.append("<Workitem>");
					xMain.append(xmlGen.writeValueOf("CurrentDateTime",res.getString("CurrentDateTime")));
					workitemMap.put("CURRENTDATETIME",res.getString("CurrentDateTime"));
					processInstanceId = res.getString("ProcessInstanceId");
					workitemMap.put("WORKITEMNAME", processInstanceId);
					workitemMap.put("PROCESSINSTANCEID", processInstanceId);
					xMain.append(xmlGen.writeValueOf("ProcessInstanceId",processInstanceId));
					workitemId = res.getInt("WorkitemId");
					xMain.append(xmlGen.writeValueOf("WorkitemId",String.valueOf(workitemId)));
					xMain.append(xmlGen.writeValueOf("ProcessName",res.getString("ProcessName")));
					xMain.append(xmlGen.writeValueOf("ProcessVersion",String.valueOf(res.getInt("ProcessVersion"))));
					processDefId = res.getInt("ProcessDefID");
					xMain.append(xmlGen.writeValueOf("ProcessDefId",String.valueOf(processDefId)));
					xMain.append(xmlGen.writeValueOf("ProcessedBy",res.getString("ProcessedBy")));
					workitemMap.put("PROCESSEDBY",res.getString("ProcessedBy"));
					xMain.append(xmlGen.writeValueOf("ActivityName",res.getString("ActivityName")));
					workitemMap.put("ACTIVITYNAME",res.getString("ActivityName"));
					activityId = res.getInt("ActivityId");
					xMain.append(xmlGen.writeValueOf("ActivityId",String.valueOf(activityId)));
					workitemMap.put("ACTIVITYID",String.valueOf(activityId));
					xMain.append(xmlGen.writeValueOf("EntryDateTime",res.getString("EntryDateTime")));
					workitemMap.put("ENTRYDATETIME",res.getString("EntryDateTime"));
					xMain.append(xmlGen.writeValueOf("AssignmentType",res.getString("AssignmentType")));
					workitemMap.put("ASSIGNMENTTYPE",res.getString("AssignmentType"));
					xMain.append(xmlGen.writeValueOf("PriorityLevel",res.getString("PriorityLevel")));
					workitemMap.put("PRIORITYLEVEL",res.getString("PriorityLevel"));
					xMain.append(xmlGen.writeValueOf("ValidTill",res.getString("ValidTill")));
					workitemMap.put("VALIDTILLDATETIME",res.getString("ValidTill"));
					xMain.append(xmlGen.writeValueOf("QueueId",String.valueOf(res.getInt("Q_QueueId"))));
					xMain.append(xmlGen.writeValueOf("AssignedTo",res.getString("AssignedUser")));
					workitemMap.put("CREATEDDATETIME",res.getString("CreatedDateTime"));
					xMain.append(xmlGen.writeValueOf("WorkitemStateId",String.valueOf(res.getInt("WorkItemState"))));
					xMain.append(xmlGen.writeValueOf("WorkitemState",res.getString("StateName")));
					workitemMap.put("WORKITEMSTATE",res.getString("StateName"));
					workitemMap.put("PREVIOUSSTAGE",res.getString("PreviousStage"));
					workitemMap.put("LOCKEDBYNAME",res.getString("LockedByName"));
					xMain.append(xmlGen.writeValueOf("LockStatus",res.getString("LockStatus")));
					workitemMap.put("LOCKSTATUS",res.getString("LockStatus"));
					xMain.append(xmlGen.writeValueOf("LockedTime",res.getString("LockedTime")));
					workitemMap.put("LOCKEDTIME",res.getString("LockedTime"));

					xMain.append(xmlGen.writeValueOf("QueueName",res.getString("QueueName")));
					xMain.append(xmlGen.writeValueOf("QueueType",res.getString("QueueType")));

					if(schemaType ==2 || schemaType ==1)
						sortedBy = res.getString("SortedOn");

					if(schemaType == 3)
					{
						res.getString("TableName");
						if(!res.wasNull())
							isTableNameFound = true;
						//finally commit this
						con.commit();
					}
					res.close();
					res=null;
				}
				else
				{
					if(res!=null)
					{
						res.close();
						res=null;
					}
					mainCode=400;
					subCode=825;
				}
			}
			if(mainCode==0 || mainCode==16) {
				if(sCstmt!=null){
					sCstmt.close();
				}

				if(schemaType == 3)
				{
					//close the existing statement
					stmt.close();
					stmt = null;
					//get Preferences
					statementObjects = WFGetWorkItemData(con,schemaType,processInstanceId,workitemId,processDefId,activityId,userIndex,preferenceObject,isTableNameFound);
				}
				else
				{
					if(schemaType==1)
						sCstmt = con.prepareCall("{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?)}");
					else if(schemaType==2)
						sCstmt = con.prepareCall("{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

					// PreferenceInfo, DocInfo, PropertyInfo, CommentInfo & ExceptionInfo
					sCstmt.setString(1, processInstanceId);
					sCstmt.setInt(2, workitemId);
					sCstmt.setInt(3, processDefId);
					sCstmt.setInt(4, activityId);
					sCstmt.setInt(5, userIndex);
					sCstmt.setString(6, docOrderBy);
					sCstmt.setString(7, docSortOrder);
					sCstmt.setString(8, preferenceObject);
					
					if(schemaType==2){
						sCstmt.registerOutParameter(9,-10); 
						sCstmt.registerOutParameter(10,-10); 
						sCstmt.registerOutParameter(11,-10); 
						sCstmt.registerOutParameter(12,-10); 
						sCstmt.registerOutParameter(13,-10); 
						sCstmt.registerOutParameter(14,-10); 
						sCstmt.registerOutParameter(15,-10); 
						sCstmt.registerOutParameter(16,-10); 
					}
					sCstmt.execute();
				}

				if (schemaType == 1)
					res = sCstmt.getResultSet();
				else if (schemaType == 2)
					res=(ResultSet)sCstmt.getObject(9);
				else if (schemaType == 3) {
					res = statementObjects[0].getResultSet();
				}
				while(res!=null && res.next())
				{
					if(preferenceCount==0)
					{
						xOut.append("<Preferences>");
					}
					preferenceCount++;
					xOut.append("<Preference>"); 
					xOut.append(xmlGen.writeValueOf("ObjectId",res.getString(1)));
					xOut.append(xmlGen.writeValueOf("ObjectName",res.getString(2)));
					xOut.append(xmlGen.writeValueOf("ObjectType",res.getString(3)));
					xOut.append(xmlGen.writeValueOf("NotifyByEmail",res.getString(4)));
					xOut.append("<Data>");
					Object[] oDataDetail = WFSUtil.getBIGData(con,res,"Data",schemaType,null);
					xOut.append((String)oDataDetail[0]);
					xOut.append("</Data>");
					xOut.append("</Preference>"); 
				}

				if(preferenceCount>0){
					xOut.append("</Preferences>");
				}

				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[0].close();
						//release the object since the statement has been closed
						statementObjects[0] = null;
					}
				}

				if((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 || 
						schemaType == 3)
				{	//ProcessDefinition Info
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(10);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					else if (schemaType == 3) {
						res = statementObjects[1].getResultSet();
					}
					if(res!=null && res.next())
					{
						workitemMap.put("CREATEDBYNAME",res.getString("CreatedByName"));
						xMain.append(xmlGen.writeValueOf("IntroducedBy",res.getString("IntroducedBy")));
						workitemMap.put("INTRODUCEDBY",res.getString("IntroducedBy"));
						xMain.append(xmlGen.writeValueOf("IntroductionDateTime",res.getString("IntroductionDateTime")));
						workitemMap.put("INTRODUCTIONDATETIME",res.getString("IntroductionDateTime"));
					}

				}
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[1].close();
						//release the object since the statement has been closed
						statementObjects[1] = null;
					}
				}
				
				xOut.append("<WorkitemData>");
				//WorkItem Info 
				if((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 || schemaType == 3)
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(11);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					else if (schemaType == 3) {
						res = statementObjects[2].getResultSet();
					}
					if(res!=null && res.next())
					{
						ResultSetMetaData rsMetaData = res.getMetaData();
						int iColCount = rsMetaData.getColumnCount();
						xMain.append(xmlGen.writeValueOf("ReferredBy",res.getString("ReferredByName")));
						xMain.append(xmlGen.writeValueOf("ReferredTo",res.getString("ReferredTo")));
						xMain.append(xmlGen.writeValueOf("CheckListCompleteFlag",res.getString("CheckListCompleteFlag")));
						workitemMap.put("CHECKLISTCOMPLETEFLAG",res.getString("CheckListCompleteFlag"));
						workitemMap.put("HOLDSTATUS",res.getString("HoldStatus"));
						xMain.append(xmlGen.writeValueOf("InstrumentStatus",res.getString("InstrumentStatus")));
						workitemMap.put("INSTRUMENTSTATUS",res.getString("InstrumentStatus"));
						workitemMap.put("SAVESTAGE",res.getString("SaveStage"));
						workitemMap.put("STATUS",res.getString("Status"));
						// columns from the tenth on are the workitem's variables
						for(int iColumnIndex = 10;iColumnIndex<=iColCount;iColumnIndex++)
						{
							String sColName = rsMetaData.getColumnName(iColumnIndex);
							int iColumnType = rsMetaData.getColumnType(iColumnIndex);
							iColumnType = WFSUtil.JDBCTYPE_TO_WFSTYPE(iColumnType);
							if(iColumnType == 6)
							{
								BigDecimal bBigDec = res.getBigDecimal(sColName);
								workitemMap.put(sColName.toUpperCase(),bBigDec == null ? "" : bBigDec.toString());
							}
							else
								workitemMap.put(sColName.toUpperCase(),res.getString(sColName));
						}
					}
					if((sortedBy != null) && !(sortedBy.trim().equals("")))
					{
						String sLastValue = (String)workitemMap.get(sortedBy.trim().toUpperCase());
						if(sLastValue != null){
							xMain.append(xmlGen.writeValueOf("LastValue",sLastValue));
						}
					}

					xMain.append("</Workitem>");		
				}
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[2].close();
						//release the object since the statement has been closed
						statementObjects[2] = null;
					}
				}
				//Documents
				if ((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 ||
						schemaType == 3 ) 
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(12);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					else if (schemaType == 3) {
						//var_rec1
						varRec1 = (String)workitemMap.get("VAR_REC_1");
						//var_rec2
						varRec2 = (String)workitemMap.get("VAR_REC_2");
						// the sort column and order are written into the query, so only plain values are let through
						String sDocOrderBy = (docOrderBy != null && docOrderBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) ? docOrderBy : "Name";
						String sDocSortOrder = docSortOrder.equalsIgnoreCase("DESC") ? "DESC" : "ASC";
						String sDocumentQuery = "Select PDBDocument.DocumentIndex AS DocumentIndex, VersionNumber, Name, Owner, CreatedDateTime, Comment, AppName AS CreatedByApplication, ImageIndex, VolumeId, DocumentType, CheckoutStatus, CheckoutByUser, NoOfPages, DocumentSize From "+
						"PDBDocument  Inner Join PDBDocumentContent ON PDBDocument.documentIndex = PDBDocumentContent.documentIndex AND parentFolderIndex = " + varRec1 + 
						" AND " + WFSUtil.TO_STRING(varRec2,true,schemaType) + " = " + WFSUtil.TO_STRING("F",true,schemaType) + " Order By " + sDocOrderBy + " " +
						sDocSortOrder;

						stmt = con.createStatement();
						res = stmt.executeQuery(sDocumentQuery); 
					}
				}

				while(res!=null && res.next())
				{
					if(documentCount==0){
						xOut.append("<Documents>");
					}
					documentCount++;
					xOut.append("<Document>");
					xOut.append(xmlGen.writeValueOf("DocumentIndex",String.valueOf(res.getInt("DocumentIndex"))));
					xOut.append(xmlGen.writeValueOf("VersionNumber",res.getString("VersionNumber")));
					xOut.append(xmlGen.writeValueOf("DocumentName",res.getString("Name")));
					xOut.append(xmlGen.writeValueOf("OwnerIndex", String.valueOf(res.getInt("Owner"))));

					xOut.append(xmlGen.writeValueOf("CreationDateTime",res.getString("CreatedDateTime")));

					if(schemaType == 1)
						xOut.append(xmlGen.writeValueOf("Comment",res.getString("Comment")));

					else if (schemaType == 2)
						xOut.append(xmlGen.writeValueOf("Comment",res.getString("Commnt")));	
					xOut.append(xmlGen.writeValueOf("CreatedByAppName",res.getString("CreatedByApplication")));
					String sIndex=String.valueOf(res.getString("ImageIndex"));
					String sVol=String.valueOf(res.getString("VolumeId"));
					xOut.append(xmlGen.writeValueOf("ISIndex",sIndex+"#"+sVol+"#"));
					xOut.append(xmlGen.writeValueOf("DocumentType",res.getString("DocumentType")));

					xStatus1 = res.getString("CheckoutStatus");
					xOut.append(xmlGen.writeValueOf("CheckoutStatus", xStatus1));
					if(xStatus1!=null&&!xStatus1.trim().equalsIgnoreCase("N")){
						xOut.append(xmlGen.writeValueOf("CheckoutBy", res.getString("CheckoutByUser")));
					}

					xOut.append(xmlGen.writeValueOf("NoOfPages",res.getString("NoOfPages")));
					xOut.append(xmlGen.writeValueOf("DocumentSize", res.getString("DocumentSize")));
					xOut.append("</Document>");
				}
				
				if(documentCount>0){
					xOut.append("</Documents>");
				}

				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						 stmt.close();
						 stmt = null;
					}
				}

				xOut.append("<ExternalData>");
				//ExternalData
				if ((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 ||
						schemaType == 3 )
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(13);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					else if (schemaType == 3) {
						res = statementObjects[3].getResultSet();
					}
				}
				if(res!=null && res.next())
				{
					xOut.append("<ToDoListInterface>");
					xOut.append("<Status>");
					xOut.append("<ToDoListStats>\n" );

					// trailing blanks are dropped; a null value gives an empty list
					String sToDoValue = res.getString("ToDoValue");
					String sActualToDo = res.wasNull() ? "" : sToDoValue.substring(0,sToDoValue.indexOf(sToDoValue.trim()) + sToDoValue.trim().length());
					char [] charArray = sActualToDo.toCharArray();
					int iLength = charArray.length;

					String sRow = null;

					int iSearchIdex=0; // for searching the <PickList> 

					HashMap cachedTodoMap=(HashMap)CachedObjectCollection.getReference().getCacheObject(con,engineName.toUpperCase(),processDefId,"com.garlevel.omni.jts.cache.WFTodoList","0").getData();
					for(int a=0;a< iLength; a++) {
						if ( charArray[a] !=  ' ' ) {
							switch(charArray[a]) {
							case '0' :
								break;
							case '1' :
								break;
							case '2':
								// completed and yes
								xOut.append("<ToDoListStat>\n");
								xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));						
								xOut.append(xmlGen.writeValueOf("Value","Yes"));
								xOut.append("</ToDoListStat>\n");
								break;
							case '3':
								// completed and no
								xOut.append("<ToDoListStat>\n");
								xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));						
								xOut.append(xmlGen.writeValueOf("Value","No"));
								xOut.append("</ToDoListStat>\n");
								break;
							case '4':
								// completed and not applicable
								xOut.append("<ToDoListStat>\n");
								xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));						
								xOut.append(xmlGen.writeValueOf("Value","Not Applicable"));
								xOut.append("</ToDoListStat>\n");
								break;
							case '5':
								// completed and success
								xOut.append("<ToDoListStat>\n");
								xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));						
								xOut.append(xmlGen.writeValueOf("Value","Success"));
								xOut.append("</ToDoListStat>\n");
								break;
							case '6':
								// completed and fail
								xOut.append("<ToDoListStat>\n");
								xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));						
								xOut.append(xmlGen.writeValueOf("Value","Fail"));
								xOut.append("</ToDoListStat>\n");
								break;

							default:
								// picklist: the character gives the position of the chosen entry
								int iPosValue=((int)charArray[a] - 64);

								if (iPosValue > 0 ) {
									// get Picklist string from the cached map
									sRow = (String) cachedTodoMap.get(String.valueOf(a + 1));
									int  iTemP= 0 ;
									for ( int iSearchIdex1= 0; iSearchIdex1 < iPosValue  ; iSearchIdex1++) {
										if(sRow != null)
												iSearchIdex = sRow.indexOf("<PickList>", iSearchIdex);
										iTemP= iSearchIdex + 1 ;
										iSearchIdex = iTemP;
									}

									xOut.append("<ToDoListStat>\n");
									xOut.append(xmlGen.writeValueOf("ToDoIndex",String.valueOf(a+1)));
									if(sRow != null){
									xOut.append(xmlGen.writeValueOf("Value", sRow.substring(iSearchIdex+9, sRow.indexOf("</PickList>", iSearchIdex))
									));	
									}
									xOut.append("</ToDoListStat>\n");
									sRow =null;
									iSearchIdex=0;
								}
							}
						}
					}
					xOut.append("</ToDoListStats>\n");
					xOut.append("</Status>");

					xOut.append("</ToDoListInterface>");
				}
 
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[3].close();
						//release the object since the statement has been closed
						statementObjects[3] = null;
					}
				}

				//ExceptionInfo
				if ((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 ||
						schemaType == 3 )
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(14);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					
					else if (schemaType == 3) {
						res = statementObjects[4].getResultSet();
						
					}
				}

				while(res!=null && res.next())
				{
					exceptionCount++;
					if(exceptionCount==1)
					{
						xOut.append("<ExceptionInterface>");
						xOut.append("<Status>");
						xOut.append("<ExceptionStats>");
					}
					if(lastExceptionId!=res.getInt("ExceptionId"))
					{
						if(lastExceptionId==0)
						{
							xOut.append("<ExceptionStat>\n");
						}
						else
						{
							xOut.append("</ExceptionHistories>\n");
							xOut.append("</ExceptionStat>\n");
							xOut.append("<ExceptionStat>\n");
						}

						lastExceptionId=res.getInt("ExceptionId");
						xOut.append(xmlGen.writeValueOf("ExceptionDefIndex",String.valueOf(res.getInt("ExceptionId"))));
						xOut.append("<ExceptionHistories>\n");
					}							
					xOut.append("<ExceptionHistory>\n");
					xOut.append(xmlGen.writeValueOf("ActionIndex",res.getString("ActionId")));
					xOut.append(xmlGen.writeValueOf("ExcpSeqId",res.getString("ExcpSeqId")));
					xOut.append(xmlGen.writeValueOf("ActivityName",res.getString("ActivityName")));
					xOut.append(xmlGen.writeValueOf("UserName",res.getString("UserName")));
					xOut.append(xmlGen.writeValueOf("ActionDateTime",res.getString("ActionDateTime")));
					xOut.append(xmlGen.writeValueOf("ExceptionName",res.getString("ExceptionName")));
					xOut.append(xmlGen.writeValueOf("ExceptionComments",res.getString("ExceptionComments")));
					xOut.append("</ExceptionHistory>\n");
				}
				if(lastExceptionId!=0){
					xOut.append("</ExceptionHistories>\n");
					xOut.append("</ExceptionStat>\n");
				}

				if(exceptionCount>0)
				{
					xOut.append("</ExceptionStats>");
					xOut.append("</Status>");
					xOut.append("</ExceptionInterface>");
				}
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[4].close();
						//release the object since the statement has been closed
						statementObjects[4] = null;
					}
				}

				xOut.append("</ExternalData>");
				//CommentInfo
				if ((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 ||
						schemaType == 3 )
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(15);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					
					else if (schemaType == 3) {
						res = statementObjects[5].getResultSet();
						
					}
				}
				commentDetails=new StringBuffer();
				commentDetails.append("<CommentData>");
				while(res!=null && res.next()){
					commentDetails.append("<CommentInfo>");
					commentDetails.append(xmlGen.writeValueOf("Comment",res.getString("Comments")));
					commentDetails.append(xmlGen.writeValueOf("CommentBy",res.getString("CommentsBy")));

					userName=res.getString("CommentsByName");
					commentsInfo=(WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engineName,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#"+userName).getData();
					if(commentsInfo!=null)
						userPersonalName=commentsInfo.getPersonalName();
					else
						userPersonalName=null;

					commentDetails.append(xmlGen.writeValueOf("CommentByName",userName));
					commentDetails.append(xmlGen.writeValueOf("CommentByPersonalName",userPersonalName));

					commentDetails.append(xmlGen.writeValueOf("CommentTo",res.getString("CommentsTo")));
					userName=res.getString("CommentsToName");		

					commentsInfo=(WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con,engineName,0,"com.garlevel.omni.jts.cache.WFUserCache","userName#"+userName).getData();
					if(commentsInfo!=null)
						userPersonalName=commentsInfo.getPersonalName();
					else
						userPersonalName=null;
					commentDetails.append(xmlGen.writeValueOf("CommentToName",userName));
					commentDetails.append(xmlGen.writeValueOf("CommentToPersonalName",userPersonalName));
					commentDetails.append(xmlGen.writeValueOf("CommentType",res.getString("CommentsType")));

					commentDetails.append(xmlGen.writeValueOf("CommentDateTime",res.getString("ActionDateTime")));
					commentDetails.append("</CommentInfo>");

				}
				commentDetails.append("</CommentData>");
				xOut.append(commentDetails);
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						statementObjects[5].close();
						//release the object since the statement has been closed
						statementObjects[5] = null;
					}
				}

				//External table data
				if ((schemaType == 1 && sCstmt.getMoreResults())||
						schemaType == 2 ||
						schemaType == 3 )
				{
					if(schemaType == 2){
						res=(ResultSet)sCstmt.getObject(16);
					}
					else if(schemaType == 1)
						res = sCstmt.getResultSet();
					else if (schemaType == 3) {

						String sqlStatement = "";
						String tableName = "";
						try
						{
							//get the Table Name and proceed only if not empty.
							tableName = WFSExtDB.getTableName(engineName,processDefId,1);
						}
						catch (JTSException ex)
						{
							//proceed without the external table
						}
						if (tableName != null && !tableName.trim().equals(""))
						{
							sqlStatement = "Select * From " + tableName + " Where ItemIndex = ? AND ItemType = ?";
							pstmt = con.prepareStatement(sqlStatement);
							pstmt.setString(1,varRec1);
							pstmt.setString(2,varRec2);
							pstmt.execute();
							res=pstmt.getResultSet();
						}
					}

				}


				if(res!=null && res.next())
					{
					ResultSetMetaData rsMetaData = res.getMetaData();
					int iColCount=rsMetaData.getColumnCount();
					for(int iColumnIndex = 1;iColumnIndex<=iColCount;iColumnIndex++)
					{
						String sColName = rsMetaData.getColumnName(iColumnIndex);
						int iColumnType = rsMetaData.getColumnType(iColumnIndex);
						iColumnType = WFSUtil.JDBCTYPE_TO_WFSTYPE(iColumnType);
						if(iColumnType == 6)
						{
							BigDecimal bBigDec = res.getBigDecimal(sColName);
							attribValue.put(sColName.toUpperCase(),bBigDec == null ? "" : bBigDec.toString());
						}
						else
							attribValue.put(sColName.toUpperCase(),res.getString(sColName));
					}
				}
				if(res!=null){
					res.close();
					res=null;
					if(schemaType == 3) {
						pstmt.close();
						//release the object since the statement has been closed
						pstmt = null;
					}
				}

				xOut.append("<Attributes>");
				attribDef=(WFAttributedef)CachedObjectCollection.getReference().getCacheObject(con,engineName.toUpperCase(),processDefId,"com.garlevel.omni.jts.cache.WFAttributeCache",String.valueOf(activityId)).getData();
				queueVars=attribDef.getQueueVars();
				extVars=attribDef.getExtVars();
				attribsMap=attribDef.getAttribMap();

				for(Iterator iterator=attribsMap.values().iterator();iterator.hasNext();)
				{
					attribObj=(WMAttribute)iterator.next();
					if(attribObj.extObj==0 && ! attribObj.name.startsWith("VAR_"))
					{
						xOut.append("\n");
						xOut.append("<Attribute>");
						xOut.append(xmlGen.writeValueOf("Name",attribObj.name));
						String sTag1 = String.valueOf(attribObj.type);
						char iType = attribObj.scope;
						String sLength = ""+attribObj.length;
						switch(iType)
						{
						case 'M' : sTag1 = "32"+sTag1;					
						break;
						default  : sTag1 = "31"+sTag1;
						break;	
						}
						xOut.append(xmlGen.writeValueOf("Type",sTag1));
						xOut.append(xmlGen.writeValueOf("Length",sLength));
						xOut.append(xmlGen.writeValueOf("Value",(String)workitemMap.get(attribObj.name.toUpperCase())));
						xOut.append("</Attribute>");
					}
				}
				for(Iterator iterator=queueVars.iterator();iterator.hasNext();){
					xOut.append("\n");
					xOut.append("<Attribute>");
					row=(String[])iterator.next();
					xOut.append(xmlGen.writeValueOf("Name",row[0]));
					xOut.append(xmlGen.writeValueOf("Type",row[6]));
					xOut.append(xmlGen.writeValueOf("Length",row[2]));
					xOut.append(xmlGen.writeValueOf("Value",(String)workitemMap.get(row[3].toUpperCase())));
					xOut.append("</Attribute>");

				}
				for(Iterator iterator=extVars.iterator();iterator.hasNext();){
					xOut.append("\n");
					xOut.append("<Attribute>");
					row=(String[])iterator.next();
					xOut.append(xmlGen.writeValueOf("Name",row[0]));
					xOut.append(xmlGen.writeValueOf("Type",row[6]));
					xOut.append(xmlGen.writeValueOf("Length",row[2]));
					xOut.append(xmlGen.writeValueOf("Value",(String)attribValue.get(row[3].toUpperCase())));
					xOut.append("</Attribute>");
				}
				xOut.append("</Attributes>");
				xOut.append("</WorkitemData>");
				xMain.append(xOut);
			}

			XMLOut = new StringBuffer(500);
			if(mainCode==0 || mainCode==16 || mainCode==300) {
				XMLOut.append(xmlGen.createOutputFile("WFGetWorkitemDataExt"));
				XMLOut.append("<Exception>\n<MainCode>"+mainCode+"</MainCode>\n</Exception>\n");
				XMLOut.append(xMain);
				XMLOut.append("<LockResult>"+oLockedStat+"</LockResult>");
				XMLOut.append("<CacheTime>");
				XMLOut.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con,engineName,processDefId)));
				XMLOut.append("</CacheTime>");
				XMLOut.append(xmlGen.closeOutputFile("WFGetWorkitemDataExt"));
			}
			if(mainCode!=0)
				errorMsg = WFSErrorMsg.getMessage(mainCode);
			if(zipFlag.equalsIgnoreCase("Y")) {
				try {
					XMLOut = new StringBuffer(EncodeDecode.zipString(XMLOut.toString(),"WFGetWorkitemDataExt"));
				} catch(Exception e) {
					mainCode = 400;
					subCode = 804;
					errorMsg = WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					erc = e.toString();
					WFSUtil.printErr("",e);
				}
			}
		} catch(SQLException sqle) {
			WFSUtil.printErr("",sqle);
			mainCode = 15;
			subCode = 801;
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";		
			if(sqle.getErrorCode() == 0)
			{	
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
					erc=(new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			}
			else
				erc = sqle.getMessage();
		} catch(NumberFormatException nfe) {
			WFSUtil.printErr("",nfe);
			mainCode = 400;
			subCode = 802;
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";		
			erc = nfe.toString();
		} catch(NullPointerException npe) {	
			WFSUtil.printErr("",npe);
			mainCode = 400;
			subCode = 803;
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";		
			erc = npe.toString();
		} catch(WFSException wfse) {
			WFSUtil.printErr("",wfse);
			mainCode=wfse.getMainErrorCode();
			subCode=wfse.getSubErrorCode();
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";		
			erc= WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtse) {
			mainCode=400;
			subCode=jtse.getErrorCode();
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";		
			erc = jtse.getMessage();
		}  catch(Exception e) {
			WFSUtil.printErr("",e);
			mainCode=400;
			subCode=804;
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";	
			erc = e.toString();
		} catch(Error err) {
			WFSUtil.printErr("",err);
			mainCode=400;
			subCode=804;
			errorMsg = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";	
			erc = err.toString();
		} finally {	// close the statement objects
			try{
				if(res!=null){
					res.close();
					res=null;
				}
			}catch(Exception e){}
			try{
				if(stmt!=null){
					stmt.close();
					stmt=null;
				}
			}catch(Exception e){}
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt=null;
				}
			}catch(Exception e){}
			if(statementObjects!=null){
				for(i=0;i<statementObjects.length;i++){
					try{
						if(statementObjects[i]!=null){
							statementObjects[i].close();
							statementObjects[i] = null;
						}
					}catch(Exception e){}
				}
			}
			try{
				if(sCstmt!=null){
					sCstmt.close();
					sCstmt=null;
				}
			}catch(Exception e){}

			if(mainCode!=0 && mainCode!=16 && mainCode!=300)
				throw new WFSException(mainCode, subCode, errorType, errorMsg, erc);
		}
		return XMLOut.toString();
	}
}
