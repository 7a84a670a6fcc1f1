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
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Connection;
import java.sql.Statement;
import com.garlevel.omni.jts.dataObject.WFReportInfo;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.sql.CallableStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.util.WFSExtDB;
import java.util.Iterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.security.EncodeImage;
import java.util.StringTokenizer;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.wf.util.misc.Utility;
import java.util.Locale;

public class WMMiscellaneous  extends NGOServerInterface implements Serializable {
	
	public String execute(java.sql.Connection con, XMLParser inputParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException{
		String sOption = inputParserObject.getValueOf("Option","",false);
		String xmlSpecification = null;

		if (sOption.equals("WFGetWorkItemHistory"))
			xmlSpecification = WFGetWorkItemHistory(con, inputParserObject, xmlGenObj);
		else if (sOption.equals("WFGetQueueLoadHistory"))
					xmlSpecification = WFGetQueueLoadHistory(con,inputParserObject,xmlGenObj);
				else if (sOption.equals("WFGetProcessLoadHistory"))
							xmlSpecification = WFGetProcessLoadHistory(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetWorkAuditHistory"))
							xmlSpecification = WFGetWorkAuditHistory(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetIdforName"))
								xmlSpecification = WFGetIdforName(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFParticipantReport"))
                            xmlSpecification = WFParticipantReport(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFProcessingtimeReport"))
                            xmlSpecification = WFProcessingtimeReport(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFUploadWorkItem"))
	                            xmlSpecification = WFUploadWorkItem(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFCompleteWithSet"))
                            xmlSpecification = WFCompleteWithSet(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetHistory"))
							xmlSpecification = WFGetHistory(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetActionList"))
							xmlSpecification = WFGetActionList(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFSetActionList"))
							xmlSpecification = WFSetActionList(con,inputParserObject,xmlGenObj);
		else if (sOption.equals("WFFetchProcessDefinition"))
			xmlSpecification = WFFetchProcessDefinition(con, inputParserObject, xmlGenObj);
						else if (sOption.equals("WFSetExportCabinetInfo"))
							xmlSpecification = WFSetExportCabinetInfo(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetExportCabinetInfo"))
							xmlSpecification = WFGetExportCabinetInfo(con,inputParserObject,xmlGenObj);
                        else if (sOption.equals("WFCheckPurgeUserSession"))
                            xmlSpecification = WFCheckPurgeUserSession(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFSetSourceCabinetInfo"))
							xmlSpecification = WFSetSourceCabinetInfo(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFGetSourceCabinetInfo"))
						  xmlSpecification = WFGetSourceCabinetInfo(con,inputParserObject,xmlGenObj);
						else if (sOption.equals("WFUpdateRoutingInfo")) {
							xmlSpecification = WFUpdateRoutingInfo(con, inputParserObject, xmlGenObj);
					    }else if (sOption.equals("WFGetWSDLList")) {
							xmlSpecification = WFGetWSDLList(con, inputParserObject, xmlGenObj);
					   }else if (sOption.equals("WFSetWSDLInfo")) {
							xmlSpecification = WFSetWSDLInfo(con, inputParserObject, xmlGenObj);
					   }else if(sOption.equals("WFCheckArchiveUserSession"))
							xmlSpecification = WFCheckArchiveUserSession(con,inputParserObject,xmlGenObj);
						else
			    	xmlSpecification =xmlGenObj.writeError("WMMiscellaneous",105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
		return xmlSpecification;
	}	
	
	public String WFGetWorkItemHistory (java.sql.Connection con, XMLParser inputParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException {
		StringBuffer sOutputXMLString = null;
		PreparedStatement pstmtGetHistory = null;
		int iMainCode = 0;
		int iSubCode  = 0;
		String sMessage = null;
		String sError = null;
		String sErrorType = "TEMPORARY" ;
		try {
			char chOrderCriteria = '\u0000';
			int iTotalCount = 0;
			StringBuffer sParticipantXMLString = new StringBuffer(100);
			ResultSet resultSet = null;
			ResultSet resultSetHistory = null;
			String sql = "";
			String sFLogId= "";

			int iSessionId = inputParserObject.getIntOf( "SessionId",0,false);
			String sEngineName = inputParserObject.getValueOf("EngineName");
			int iDBType = ServerProperty.getReference().getDBType(sEngineName);
			String sProcessInstanceIdOrName = inputParserObject.getValueOf( "ProcessInstanceId","",false );
			String sLastValues = inputParserObject.getValueOf("LastValue","",true);
			chOrderCriteria = inputParserObject.getCharOf("SortOrder",'A',true);
			int iBatchSize =  inputParserObject.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(), true);
			if(iBatchSize > ServerProperty.getReference().getBatchSize() || iBatchSize <= 0){
				iBatchSize= ServerProperty.getReference().getBatchSize();
			}
			sFLogId = inputParserObject.getValueOf("LogId","0",true);

			String where="";
			boolean bLastValueBound = false;
			String queryOrderBy="";
			StringBuffer sHistoryXMLStringTemp = new StringBuffer(100);

		switch(chOrderCriteria)
			{

			   case 'A':	//only for OrderCriteria = 'A'
					if (!sLastValues.equals("")){
						// LogId is parsed as a number so that it cannot alter the query
						where  = " and (actiondatetime > "+WFSUtil.TO_DATE("?",false,iDBType)+" OR ( actiondatetime = "+WFSUtil.TO_DATE("?",false,iDBType)+" And LogId > "+Long.parseLong(sFLogId.trim())+" ) ) ";
						bLastValueBound = true;
					}
					queryOrderBy=" ASC";
					break;

				case 'D':	//only for OrderCriteria = 'D'
					if (!sLastValues.equals("")){
						where  = " and (actiondatetime < "+WFSUtil.TO_DATE("?",false,iDBType)+" OR ( actiondatetime = "+WFSUtil.TO_DATE("?",false,iDBType)+" And LogId < "+Long.parseLong(sFLogId.trim())+" ) ) ";
						bLastValueBound = true;
					}
					queryOrderBy=" DESC";
					break;
			}

				WFParticipant wfp = WFSUtil.WFCheckSession(con,iSessionId);
				if(wfp != null)
				{
					wfp.getid();
					wfp.gettype();
							//Do the DB Operation and fill in the data in OutputXMLString
							pstmtGetHistory = con.prepareStatement
							(" Select CreatedByName , CreatedDateTime , ProcessDefId, 'CurrentRouteLogTable' as tableName from ProcessInstanceTable "+WFSUtil.getTableLockHintStr(iDBType)+" where ProcessInstanceId = ?"
							+" UNION ALL Select CreatedByName , CreatedDateTime , ProcessDefId , 'HistoryRouteLogTable' as tableName from QueueHistoryTable "+WFSUtil.getTableLockHintStr(iDBType)+" where ProcessInstanceId = ?"
							+WFSUtil.getQueryLockHintStr(iDBType));
							WFSUtil.DB_SetString(1,sProcessInstanceIdOrName,pstmtGetHistory,iDBType);
							WFSUtil.DB_SetString(2,sProcessInstanceIdOrName,pstmtGetHistory,iDBType);
							pstmtGetHistory.execute();
							resultSet = pstmtGetHistory.getResultSet();

							int iRetrievedCount = 0;
							String sDatabaseTableName = null;

							if(resultSet.next()){
								WFUserInfo userInfo=null;
								String sPersonalName=null;
								String sCreatedByName = resultSet.getString(1);
								userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject( con, sEngineName, 0, "com.garlevel.omni.jts.cache.WFUserCache","userName#"+sCreatedByName ).getData();
								if(userInfo != null){
									sPersonalName=userInfo.getPersonalName();
								}
								sParticipantXMLString.append( xmlGenObj.writeValueOf( "CreatedBy", sCreatedByName ) );
								sParticipantXMLString.append(xmlGenObj.writeValueOf("CreatedByPersonalName",sPersonalName));
								sParticipantXMLString.append( xmlGenObj.writeValueOf( "CreatedDateTime", resultSet.getString(2) ) );
								int iProcessDefId = resultSet.getInt( 3 );
								sDatabaseTableName =  resultSet.getString( 4 );
								resultSet.close();
								pstmtGetHistory.close();

								//get the ProcessName
								pstmtGetHistory = con.prepareStatement( " Select ProcessName from ProcessDefTable where ProcessdefId = ? " );
								pstmtGetHistory.setInt( 1, iProcessDefId );
								pstmtGetHistory.execute();
								resultSet = pstmtGetHistory.getResultSet();
								if(resultSet.next()){
									String sProcessName = resultSet.getString( 1 );
									sParticipantXMLString.append( xmlGenObj.writeValueOf( "ProcessName", sProcessName ) );

				sql="Select * from (Select "+WFSUtil.getFetchPrefixStr(iDBType, iBatchSize+1)+" ActivityId , Activityname , UserId , UserName , ActionId ,  ActionDateTime , AssociatedFieldId , AssociatedFieldName , WorkItemId, LogId "
												  + " from "+sDatabaseTableName + WFSUtil.getTableLockHintStr(iDBType)+" Where ProcessInstanceId = ? "+where + " ORDER BY ActionDateTime " + queryOrderBy +", LOGID " +queryOrderBy +" ) A "+WFSUtil.getFetchSuffixStr(iDBType,iBatchSize+1," Where ");

				resultSet.close();
				pstmtGetHistory.close();
				pstmtGetHistory = con.prepareStatement( sql );
				WFSUtil.DB_SetString(1,sProcessInstanceIdOrName,pstmtGetHistory,iDBType);
				if (bLastValueBound) {
					WFSUtil.DB_SetString(2,sLastValues,pstmtGetHistory,iDBType);
					WFSUtil.DB_SetString(3,sLastValues,pstmtGetHistory,iDBType);
				}

								pstmtGetHistory.execute();
								resultSetHistory = pstmtGetHistory.getResultSet();
					 			iTotalCount=0;

								sHistoryXMLStringTemp.append("<HistoryList>\n");
								while(resultSetHistory.next()){
								  // one row more than the batch is fetched only to be counted
								  if (iRetrievedCount < iBatchSize ) {
								  WFUserInfo userInfo1=null;
								  String sPersonalName1=null;
					sHistoryXMLStringTemp.append("<HistoryInfo>\n");

													sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "ActivityId", resultSetHistory.getString(1)));
				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "ActivityName", resultSetHistory.getString(2)));
				sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("UserId", resultSetHistory.getString(3)));
				String sUsername = resultSetHistory.getString(4);
				userInfo1 = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject( con, sEngineName, 0, "com.garlevel.omni.jts.cache.WFUserCache","userName#"+sUsername ).getData();
				if(userInfo1 != null){
					sPersonalName1=userInfo1.getPersonalName();
				}
				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf("Username", sUsername) );
				sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("PersonalName", sPersonalName1 ) );
				int iActionId = resultSetHistory.getInt(5);
				sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("ActionId", Integer.toString(iActionId)));

				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "ActionDateTime", resultSetHistory.getString(6)));
				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "FieldId", resultSetHistory.getString(7)));
	String sFieldName = resultSetHistory.getString(8);
	sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("FieldName", sFieldName));
if ((iActionId == 41) || (iActionId == 42) || (iActionId == 17)) {
	WFUserInfo userInfo2=null;
	String sPersonalName2=null;
	userInfo2 = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject( con, sEngineName, 0, "com.garlevel.omni.jts.cache.WFUserCache","userName#"+sFieldName ).getData();
	if(userInfo2 != null){
		sPersonalName2=userInfo2.getPersonalName();
	}
	sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("PersonalFieldName", sPersonalName2));
}

				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "WorkItemId", resultSetHistory.getString(9)));


				sHistoryXMLStringTemp.append( xmlGenObj.writeValueOf( "LogId", resultSetHistory.getString(10)));

			sHistoryXMLStringTemp.append("</HistoryInfo>\n");
			iRetrievedCount++;
								  }
			iTotalCount++;
											  }

								 sHistoryXMLStringTemp.append("</HistoryList>\n");

								sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("TotalCount",String.valueOf(iTotalCount)));
								sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("RetrievedCount",String.valueOf(iRetrievedCount)));
								}
							} // if(resultSet.next()){
							else{
								// no record exists, so there is no history
								iMainCode = 4;
								iSubCode = 0;
								sMessage = WFSErrorMsg.getMessage(iMainCode);
								sError = WFSErrorMsg.getMessage(iSubCode);
								sErrorType = "TEMPORARY";
							}
					}else{
					 	iMainCode = 11;
						iSubCode = 0;
						sMessage = WFSErrorMsg.getMessage(iMainCode);
						sError = WFSErrorMsg.getMessage(iSubCode);
						sErrorType = "TEMPORARY";
					}
					if (iMainCode == 0) {
						sOutputXMLString = new StringBuffer(500);
						sOutputXMLString.append(xmlGenObj.createOutputFile("WFGetWorkItemHistory"));
						sOutputXMLString.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n"); //For error codes
						sOutputXMLString.append(sParticipantXMLString).append(sHistoryXMLStringTemp);
					  sOutputXMLString.append(xmlGenObj.closeOutputFile("WFGetWorkItemHistory"));
					}

	}catch(SQLException sqle){
		WFSUtil.printErr("",sqle);
		iMainCode = 15;
		iSubCode = 801;
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "FATAL";
		if(sqle.getErrorCode() == 0) {
			if((sqle.getSQLState()).equalsIgnoreCase("08S01")){
				// Signifies Server is down Error
				JTSSQLError jtsSqlErr = new JTSSQLError(sqle.getSQLState());
				sError = jtsSqlErr.getMessage() + "(SQL State : " + sqle.getSQLState() + ")" ;
			}
		} else {
			sError = sqle.getMessage();
		}
	}catch(NumberFormatException ne ){
		WFSUtil.printErr("",ne);
		iMainCode = 400;
		iSubCode = 802;
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "TEMPORARY";
		sError = ne.toString();
	}catch(NullPointerException npe){
		WFSUtil.printErr("",npe);
		iMainCode = 400;
		iSubCode = 803;
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "TEMPORARY";
		sError = npe.toString();
	}catch(JTSException jtse){
		WFSUtil.printErr("",jtse);
		iMainCode = 400;
		iSubCode = jtse.getErrorCode();
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "TEMPORARY";
		sError = jtse.getMessage();
	}catch(Exception e){
		WFSUtil.printErr("",e);
		iMainCode = 400;
		iSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "TEMPORARY";
		sError = e.toString();
	}catch(Error e){
		WFSUtil.printErr("",e);
		iMainCode = 400;
		iSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(iMainCode);
		sErrorType = "TEMPORARY";
		sError = e.toString();
	}finally{
		try{
			if(pstmtGetHistory!= null){
				pstmtGetHistory.close();
				pstmtGetHistory = null;
			}
		}catch(Exception e){
			pstmtGetHistory = null;
		}
		if (iMainCode != 0){
			throw new WFSException(iMainCode,iSubCode,sErrorType,sMessage,sError);
		}
	}

		return sOutputXMLString.toString();
	}

/**
 * Doubles each single quote so a date value can sit inside a quoted SQL literal. For example, a'b
 * becomes a''b. Null passes through unchanged.
 */
private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
/**
 * Builds the per-activity, per-user report of work item counts and time totals for one process. It
 * returns the report XML when there are rows or none (main code 0). Any other outcome leaves
 * through the WFSException thrown in finally.
 */
public String WFParticipantReport(Connection con,XMLParser xmlParserObject, XMLGenerator xmlGenObject)
	throws JTSException,WFSException 
	{
		StringBuffer outputXML  			= null;
		PreparedStatement pstmtSelectCmd  	= null;        
		int mainCode		= 0;
		int subCode			= 0;
		String error	 	= null;
		String description 	= null;
		String errType  		= "TEMPORARY";
		Statement stmt 	= null;
		try
		{
			int sessionID				= xmlParserObject.getIntOf("SessionId",0,false);
			xmlParserObject.getValueOf("EngineName");
			String piProcessDefinitionId	= xmlParserObject.getValueOf("ProcessDefinitionID","",false);
			String piActivityId			= xmlParserObject.getValueOf("ActivityID","",true);
			String piUserId				= xmlParserObject.getValueOf("UserID","",true);
			char pcDuration				= xmlParserObject.getCharOf("Duration",(char) 0,true);
			String pcFrom			= xmlParserObject.getValueOf("From","",true);				
			String pcTo 		= xmlParserObject.getValueOf("To","",true);
			// A To value without a time part is pushed to the last millisecond of that day, so the
			// whole day falls inside the "<=" bound below.
			if(pcTo.indexOf(" ")== -1) pcTo = pcTo + " 23:59:59.999";
			//Getting DBType
			ServerProperty sProperty=ServerProperty.getReference();
			int dbType=sProperty.getDBType(xmlParserObject.getValueOf("EngineName"));
			// A non-zero Duration replaces any From/To given in the input with the range computed
			// by dateCalculator.
			if (pcDuration!=(char)0){
				String arrFromTo[] = WFSUtil.dateCalculator(pcDuration,'D',dbType);
				pcFrom = arrFromTo[0];
				pcTo = arrFromTo[1];
			}
			// From is exclusive (>) and To is inclusive (<=). An empty bound adds only a space,
			// which keeps the following "group by" separated from the preceding text.
			String dateWhrClause = (!pcFrom.equals("") ? " AND ActionDateTime > "+WFSUtil.TO_DATE(escapeQuotes(pcFrom),true,dbType) : " ")
					+ (!pcTo.equals("") ? " AND ActionDateTime <= "+WFSUtil.TO_DATE(escapeQuotes(pcTo),true,dbType) : " ");

			String clmAIdWhrClause = "" ;
			String clmUserWhrClause = "" ;
			StringBuffer sInputXML = new StringBuffer(100);			
			String userName="";
			// A null participant means the session check failed. This is reported as main code 11
			// and thrown from finally.
			WFParticipant pWFParticipant =  WFSUtil.WFCheckSession(con,sessionID);
			if (pWFParticipant != null) 
			{
				pWFParticipant.getid();
				pWFParticipant.gettype();
				// ids go into the query text, so only plain numbers are let through
				if(!piProcessDefinitionId.equals("")) piProcessDefinitionId = String.valueOf(Long.parseLong(piProcessDefinitionId.trim()));
				if(!piActivityId.equals("")){
					piActivityId = String.valueOf(Long.parseLong(piActivityId.trim()));
					clmAIdWhrClause = " and activityid="+piActivityId;
				}
				if(!piUserId.equals("")){
					piUserId = String.valueOf(Long.parseLong(piUserId.trim()));
					clmUserWhrClause = " and userId="+piUserId;
				}
				stmt = con.createStatement();
				ResultSet rSet = stmt.executeQuery("select activityid, activityname, userid, username, sum(totalwicount) as Totalworkitems, sum (Totalprocessingtime) as  Totalprocessingtime, sum (TotalDuration) as TotalDuration, processdefid from summarytable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where actionid in (27,2) and processdefid = "+piProcessDefinitionId+clmAIdWhrClause+clmUserWhrClause
						+ dateWhrClause+"group by processdefid, activityid, activityname, userid, username "
						+ WFSUtil.getQueryLockHintStr(dbType));
				
				int iActivityId 		= 0;
				int iOldActivityId 			= 0;
				int iWIFlag				= 0;
				int iUserCount 			= 0;
				int iUserId 				= 0;
				int iActivitycounter 			= 0;
				int iOldUserId=0;
										
				sInputXML.append("<ProcessingTimes>");
				
				// A group boundary is found only by comparing each row with the previous one.
				// Every change of the first column closes the open ProcessingTime element and
				// opens a new one.
				while(rSet.next())
				{
					iOldActivityId = iActivityId;
					// Column 1 is activityid, so each ProcessingTime element here is one activity,
					// written as WorkStepId.
					iActivityId = rSet.getInt(1);
					if(iOldActivityId!= iActivityId)
					{
						iActivitycounter++;
						// Zero means no group is open yet, so there are no closing tags to write
						// on the first row.
						if (iOldActivityId != 0) 
						{
							sInputXML.append("</ActivityProcessingTimes>");
							sInputXML.append("</ProcessingTime>");
						}
						sInputXML.append("<ProcessingTime>");

						sInputXML.append(xmlGenObject.writeValueOf("WorkStepId",String.valueOf(iActivityId)));
						sInputXML.append(xmlGenObject.writeValueOf("WorkStepName",rSet.getString(2)));
						sInputXML.append("<ActivityProcessingTimes>");
					}
					iWIFlag = 1;
					
					iOldUserId = iUserId;
					iUserId = rSet.getInt(3);
					userName = rSet.getString(4);
					sInputXML.append("<ActivityProcessingTime>");
					// Counts changes between consecutive rows, not distinct users. For example,
					// user ids 5, 7, 5 in that order give a count of 3.
					if(iOldUserId!= iUserId)
					{
						iUserCount++;
					}
					sInputXML.append(xmlGenObject.writeValueOf("UserId",String.valueOf(iUserId)));
					sInputXML.append(xmlGenObject.writeValueOf("UserName",userName));
					
					int totalActToken=rSet.getInt(5);
					sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(totalActToken)));
					// With a zero work item count, both time fields are written empty. Otherwise
					// the summed totals from the query are written as they are.
					if(totalActToken!=0)
					{
						long avgProcess=rSet.getLong(6);
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(avgProcess)));
						long avgDur= ((rSet.getLong(7)));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(avgDur)));
					}
					else
					{
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
					}
					sInputXML.append("</ActivityProcessingTime>");
				}
				if(rSet !=null)
				{
					rSet.close();
				}
				// Rows were read, so the last open group still needs closing before the counts are
				// added.
				if (iWIFlag != 0) 
				{

					sInputXML.append("</ActivityProcessingTimes>");
					sInputXML.append("</ProcessingTime>");
					sInputXML.append(xmlGenObject.writeValueOf("CountActivity", String.valueOf(iActivitycounter)));
					sInputXML.append(xmlGenObject.writeValueOf("CountUser", String.valueOf(iUserCount)));
				}
				else
				{
					// No rows is not an error to the caller. Main code 18 yields a reply with main
					// code 0 that carries only From and To.
					mainCode		= 18; 
					subCode			= 0;
					error 			= WFSErrorMsg.getMessage(mainCode);
					description 	= WFSErrorMsg.getMessage(subCode);
					errType  			= "TEMPORARY";
				}
				sInputXML.append("</ProcessingTimes>");		
	
			}	//if block for session
			else
			{
				mainCode		= 11; 
				subCode			= 0;
				error 			= WFSErrorMsg.getMessage(mainCode);
				description 	= WFSErrorMsg.getMessage(subCode);
				errType  			= "TEMPORARY";
			}			
			if(mainCode == 0){	
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFParticipantReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+mainCode+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(sInputXML);
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFParticipantReport"));	
				
			}
			else if(mainCode==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFParticipantReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+0+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFParticipantReport"));
			}
		
		}
		catch(SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode		= 15; 
			subCode			= 801;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "FATAL";
			// When the driver error code is 0, only SQL state 08S01 sets a description. Any other
			// state leaves the description null.
			if(se.getErrorCode() == 0)
				{
					
					if(se.getSQLState().equalsIgnoreCase("08S01"))
						description = new JTSSQLError(se.getSQLState()).getMessage() + "(SQL State : "+se.getSQLState()+")";
					
				}
			else
			{
				description = se.getMessage(); 				
			}	
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			mainCode		= 400;
			subCode			= 802;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainCode		= 400;
			subCode			= 803;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = npe.toString();
		}
		catch(JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode		= 400;
			subCode			= jtse.getErrorCode();
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = jtse.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = e.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = err.toString();
		}
		
		finally
		{
			try
			{
				if(pstmtSelectCmd != null)
				{
					pstmtSelectCmd.close();
					pstmtSelectCmd = null;
				}
			}catch(Exception e){}
			// Closing the statement also closes any result set it produced, so a result set left
			// open by an exception is released here.
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){}
			// Codes 0 and 18 are the only ones that return normally. Both of them set outputXML,
			// so the return below always has a value.
			if(mainCode != 0 && mainCode!=18)
				throw new WFSException(mainCode,subCode,errType,error,description);
		}
		return outputXML.toString();
	}
/**
 * Builds the processing time report. When a process id is given, rows are per activity of that
 * process; otherwise there is one row per process. Success and the no-row case return XML, and
 * every other outcome is thrown from finally.
 */
public  String WFProcessingtimeReport(Connection con,XMLParser xmlParserObject, XMLGenerator xmlGenObject)
	throws JTSException,WFSException 
	{
		StringBuffer outputXML  			= null;
		PreparedStatement pstmtSelectCmd  	= null;        
		int mainCode		= 0;
		int subCode			= 0;
		String error	 	= null;
		String description 	= null;
		String errType  		= "TEMPORARY";
		Statement stmt 	= null;
		try
		{
			int sessionID				= xmlParserObject.getIntOf("SessionId",0,false);
			xmlParserObject.getValueOf("EngineName");
			String piProcessDefinitionId	= xmlParserObject.getValueOf("ProcessDefinitionID","",true);
			String pcFrom			= xmlParserObject.getValueOf("From","",true);				
			String pcTo 		= xmlParserObject.getValueOf("To","",true);
			// A To value without a time part is pushed to the end of that day, so the inclusive
			// bound covers the whole day.
			if(pcTo.indexOf(" ")== -1) pcTo = pcTo + " 23:59:59.999";
			ServerProperty sProperty=ServerProperty.getReference();
			int dbType=sProperty.getDBType(xmlParserObject.getValueOf("EngineName"));
			char pcDuration					= xmlParserObject.getCharOf("Duration",(char) 0,true);						
			if (pcDuration!=(char)0){
				String arrFromTo[] = WFSUtil.dateCalculator(pcDuration,'D',dbType);
				pcFrom = arrFromTo[0];
				pcTo = arrFromTo[1];
			}
			String dateWhrClause = (!pcFrom.equals("") ? " AND ActionDateTime > "+WFSUtil.TO_DATE(escapeQuotes(pcFrom),true,dbType) : " ")
					+ (!pcTo.equals("") ? " AND ActionDateTime <= "+WFSUtil.TO_DATE(escapeQuotes(pcTo),true,dbType) : " ");

			String clmAIdWhrClause = "" ;
			String groupByActivity = "";
			StringBuffer sInputXML = new StringBuffer(100);			
			String activityNameColumn="";
			
			WFParticipant pWFParticipant =  WFSUtil.WFCheckSession(con,sessionID);
			if (pWFParticipant != null) 
			{
				pWFParticipant.getid();
				pWFParticipant.gettype();	
				String actionWhrClause = "";
				String tableName;
				// a given process reports per activity, otherwise per process
				if(!piProcessDefinitionId.equals(""))
				{
					// the id goes into the query text, so only a plain number is let through
					piProcessDefinitionId = String.valueOf(Long.parseLong(piProcessDefinitionId.trim()));
					// Exactly one of this clause and actionWhrClause is non-empty, so "where" is
					// always followed by a condition.
					clmAIdWhrClause = " processdefId = "+piProcessDefinitionId;
					groupByActivity = " ,activityName,activityid";
					activityNameColumn = " ,activityName ";
					tableName = "WFActivityReportTable";
				}
				else
				{
					actionWhrClause = "actionid = 20";
					tableName = "SummaryTable";
				}			
				stmt = con.createStatement();
				// The first column labels each process as its name followed by the version in
				// parentheses. The concatenation operator and TO_CHAR form depend on dbType.
				ResultSet rSet = stmt.executeQuery("select (select processname"+WFSUtil.concat(dbType)+"'('"+WFSUtil.concat(dbType)+WFSUtil.TO_CHAR("versionno",6,dbType)+WFSUtil.concat(dbType)+"')'" + " from processdeftable where processdefid = "+tableName+".processdefid )," +								
					"processdefid "+activityNameColumn+"  ,"+  
					"sum(Totalwicount) as Totalwicount,  sum (Totalprocessingtime) as Totalprocessingtime,sum (TotalDuration) as TotalDuration from "+tableName+
					" where "+actionWhrClause+clmAIdWhrClause+dateWhrClause+"group by processdefid"+groupByActivity
					);
					
				int iProcessId 		= 0;
				int iPOldId 			= 0;
				int iProcessCounter 			= 0;
				int iActivityNameCount 		= 0;
				String activityName = "";
				String oldActivityName = "";

				sInputXML.append("<ProcessingTimes>");
				while(rSet.next())
				{
					String processName = rSet.getString(1);
					iPOldId = iProcessId;
					iProcessId = rSet.getInt(2);

					// Counts distinct runs of process id between consecutive rows. The count is
					// reported as CountProcess, not as an activity count.
					if(iPOldId!= iProcessId)
					{
						iProcessCounter++;
						if (iPOldId != 0) 
						{
							sInputXML.append("</ActivityProcessingTimes>");
							sInputXML.append("</ProcessingTime>");
						}
		
						sInputXML.append("<ProcessingTime>");
						sInputXML.append(xmlGenObject.writeValueOf("ProcessName",processName));
						sInputXML.append(xmlGenObject.writeValueOf("ProcessDefId",String.valueOf(iProcessId)));
						sInputXML.append("<ActivityProcessingTimes>");
					}
						
					// The activity branch selects activityName as column 3, so the count and times
					// move from columns 3 to 5 to columns 4 to 6.
					if(!activityNameColumn.equals(""))
					{
						oldActivityName = activityName;
						activityName = rSet.getString(3);
						// Counts changes of name between consecutive rows. A null activity name
						// throws NullPointerException here, which ends with main code 400 and sub
						// code 803.
						if(!activityName.equals(oldActivityName))
							iActivityNameCount++;
				
						sInputXML.append("<ActivityProcessingTime>");
						sInputXML.append(xmlGenObject.writeValueOf("ActivityName",activityName));
				
						int iMeasurement=rSet.getInt(4);
						sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(iMeasurement)));
						if(iMeasurement!=0){
						long wiDuration=rSet.getLong(5);
						sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(wiDuration)));
						long dur= ((rSet.getLong(6)));
						sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(dur)));
						}
						else
						{
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
						}
						sInputXML.append("</ActivityProcessingTime>");
					}
					else
					{
						int iMeasurement=rSet.getInt(3);
						sInputXML.append(xmlGenObject.writeValueOf("NoOfWorkItems",String.valueOf(iMeasurement)));
						if(iMeasurement!=0)
						{
							long wiDuration=rSet.getLong(4);
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",String.valueOf(wiDuration)));
							long dur= ((rSet.getLong(5)));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",String.valueOf(dur)));
						}
						else
						{
							sInputXML.append(xmlGenObject.writeValueOf("AverageTime",""));
							sInputXML.append(xmlGenObject.writeValueOf("AverageDuration",""));
						}
					}
				}
				// The closing ProcessingTimes tag is written only on this path. The no-row reply
				// leaves sInputXML out entirely, so that reply never needs the tag.
				if(iProcessCounter > 0) 
				{
					sInputXML.append("</ActivityProcessingTimes>");
					sInputXML.append("</ProcessingTime>");
					sInputXML.append("</ProcessingTimes>");	
					sInputXML.append(xmlGenObject.writeValueOf("CountProcess", String.valueOf(iProcessCounter)));
					sInputXML.append(xmlGenObject.writeValueOf("CountActivity", String.valueOf(iActivityNameCount)));
				}
				else
				{
					mainCode		= 18; 
					subCode			= 0;
					error 			= WFSErrorMsg.getMessage(mainCode);
					description 	= WFSErrorMsg.getMessage(subCode);
					errType  			= "TEMPORARY";
				}
				if(rSet !=null)
				{
					rSet.close();
				}				
	
			}	//if block for session
			else {
				mainCode		= 11; 
				subCode			= 0;
				error 			= WFSErrorMsg.getMessage(mainCode);
				description 	= WFSErrorMsg.getMessage(subCode);
				errType  			= "TEMPORARY";
			}			
			if(mainCode == 0){	
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFProcessingtimeReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+mainCode+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(sInputXML);
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFProcessingtimeReport"));	
				
			}
			else if(mainCode==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObject.createOutputFile("WFProcessingtimeReport"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+0+"</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append("<From>"+pcFrom+"</From>");
				outputXML.append("<To>"+pcTo+"</To>");
				outputXML.append(xmlGenObject.closeOutputFile("WFProcessingtimeReport"));
			}
		
		}
		catch(SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode		= 15; 
			subCode			= 801;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "FATAL";
			if(se.getErrorCode() == 0)
				{
					
					if(se.getSQLState().equalsIgnoreCase("08S01"))
						description = new JTSSQLError(se.getSQLState()).getMessage() + "(SQL State : "+se.getSQLState()+")";
					
				}
			else
			{
				description = se.getMessage(); 				
			}	
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			mainCode		= 400;
			subCode			= 802;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainCode		= 400;
			subCode			= 803;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = npe.toString();
		}
		catch(JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode		= 400;
			subCode			= jtse.getErrorCode();
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = jtse.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = e.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode		= 400;
			subCode			= 804;
			error 			= WFSErrorMsg.getMessage(mainCode);
			errType  			= "TEMPORARY";
			description = err.toString();
		}
		
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){}
			try
			{
				if(pstmtSelectCmd != null)
				{
					pstmtSelectCmd.close();
					pstmtSelectCmd = null;
				}
			}catch(Exception e){}
			// Codes 0 and 18 are the only ones that return normally, and both set outputXML before
			// reaching the return.
			if(mainCode != 0 && mainCode!=18)
				throw new WFSException(mainCode,subCode,errType,error,description);
		}
		return outputXML.toString();
	}

/*
	DESCRIPTION				:	Performs Miscellaneous activities
*/
	/**
	 * @WebMethod
	 * @EndWebMethod
	 * <p>
	 * <input name="From" datatype="String" default="" optional="true">Date
	 * after which report record has to be generated.</input>
	 * <input name="To" datatype="String" default="" optional="true">Date till
	 * which report record has to be generated.</input> <input
	 * name="ReportType" datatype="Char" default="D" optional="true">(D)ay by
	 * Day or (M)onth by Month or (Q)uarter by Quarter or (H)alf Yearly by
	 * Half Yearly or (Y)early by Yearly.</input> <input name="Duration"
	 * datatype="Char" default="" optional="true">(R)ange (Y)Yesterday
	 * (W)this Week (M)This Month (Q)This Quarter (H)This Half Year (F)This
	 * Fiscal Year (Y)This Year.</input> <input name="QueueId" datatype="int"
	 * default="" optional="false">Queue Id.</input> <input name="SessionId"
	 * datatype="int" default="" optional="false">Uniquely identifies the
	 * session by which user is connected to ProcessServer</input>.
	 * <Output name="Total" datatype="int" default=""> Work item count of the
	 * queue before the From date.</Output >
	 * <output name="ResultList" datatype="Integer" default=""> Holds Result
	 * for all the data included in the result such as Unit,
	 * MinDate,MaxDate,Terminated,Processed,ActiveUsers,Aborted,Expired,New.</output>
	 * <output name="Unit" datatype="String" default=""> Holds Unit</output>
	 * <output name="MinDate" datatype="String" default=""> Holds MinDate</output>
	 * <output name="MaxDate" datatype="String" default=""> Holds MaxDate</output>
	 * <output name="Terminated" datatype="String" default=""> Holds Terminated</output>
	 * <output name="Processed" datatype="String" default=""> Holds Processed</output>
	 * <output name="ActiveUsers" datatype="String" default=""> Holds ActiveUsers</output>
	 * <output name="Aborted" datatype="String" default=""> Holds Aborted</output>
	 * <output name="Expired" datatype="String" default=""> Holds Expired</output>
	 * <output name="New" datatype="String" default=""> Holds New</output>
	 * <p>
	 */
	/* This API is returned terminated,processed etc of all units of a queue, in
	 * the given date range. */
	public String WFGetQueueLoadHistory(Connection con, XMLParser sXMLParser,
			XMLGenerator sXMLGen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		PreparedStatement pstmtGetDetail = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String mainMessage = null;
		String subMessage = null;
		String tempError = "TEMPORARY";
		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId", 0, false);
			int queueId = sXMLParser.getIntOf("QueueId", 0, false);
			String fromInputDateTime = sXMLParser.getValueOf("From", "", true);
			String toInputDateTime = sXMLParser.getValueOf("To", "", true);

			// The zero char marks "Duration not given". It is passed as the Duration default below,
			// so any real Duration letter replaces the From and To dates.
			char optional = 0;
			// A To value with no space has no time part, so it is moved to the last millisecond of
			// that day. This makes the whole day fall inside the "<=" bound.
			if (!toInputDateTime.equals("") && toInputDateTime.indexOf(" ") == -1)
				toInputDateTime = new StringBuffer().append(toInputDateTime) .append(" 23:59:59.999").toString();

			char reportType = sXMLParser.getCharOf("ReportType", 'D', true);
			char duration = sXMLParser.getCharOf("Duration", optional, true);
			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			int userId = 0;
			// Once a Duration is given, dateCalculator's range overrides any From and To the
			// caller supplied. Element 0 is the start and element 1 is the end.
			if (duration != optional)
			{
				String dateRange[] = WFSUtil.dateCalculator(duration,reportType, dbType);
				fromInputDateTime = dateRange[0];
				toInputDateTime = dateRange[1];
			}
			// The values are kept before escaping because they are echoed back as From and To in
			// the reply. Only the escaped copies go into SQL literals.
			String fromValue = fromInputDateTime;
			String toValue = toInputDateTime;
			// Single quotes are doubled so the value can sit inside a quoted SQL literal. For
			// example, a'b becomes a''b.
			fromInputDateTime = escapeQuotes(fromInputDateTime);
			toInputDateTime = escapeQuotes(toInputDateTime);
			String tmp = "";
			String sqlGetDetail = "";
			String sqlGetTotal = "";
			String sqlWhere1 = "";
			String sqlWhere2 = "";
			String sqlWhere3 = "";
			String sqlWhere4 = "";
			String sqlWhere5 = "";
			String sqlWhere6 = "";
			String sqlWhere7 = "";
			String sqlWhere8 = "";
			String sqlWhere9 = "";
			String interval = "";
			String fromDate = "";
			String toDate = "";
			StringBuffer subXml = new StringBuffer(100);
			int rowCount = 0;
			WFParticipant sParticipant = WFSUtil.WFCheckSession(con, sessionId);
			StringBuffer queueLoadHistorySB = new StringBuffer(100);
			// Only a live session whose participant type is 'U' may proceed. Otherwise mainCode 11
			// is set, no query runs, and the finally block throws.
			if (sParticipant == null || sParticipant.gettype() != 'U')
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				tempError = "TEMPORARY";
			}
			else
			{
				if (!fromInputDateTime.equals(""))
				{
					sqlWhere2 = new StringBuffer() .append(" and actiondatetime>=") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .toString();
					tmp = new StringBuffer()
							.append("  actiondatetime<=") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" or ").toString();
				}
				if (!toInputDateTime.equals(""))
				{
					sqlWhere1 = new StringBuffer() .append(" and actiondatetime<=") .append(WFSUtil.TO_DATE(toInputDateTime,true, dbType)) .toString();
				}
				else
				{
					// With no upper date, the bound becomes the database's current date plus one.
					sqlWhere1 = new StringBuffer() .append(" and actiondatetime<=") .append(WFSUtil.DATEADD(6, "1", WFSUtil.getDate(dbType), dbType)) .toString();
				}
				// Query To Get Userid For A Given Queueid.
				String sGetUserId = "Select userid from queuedeftable,queueusertable where " + 
							"queuedeftable.queueid=queueusertable.queueid " + "and queuedeftable.queuetype='U' and queuedeftable.queueid="+ queueId;
				// The user id comes only from the first row, and only when the queue's type is
				// 'U'. If no row is found, userId stays 0 and the queue-wide queries below are
				// used.
				Statement st = con.createStatement();
				ResultSet rsUserId = st.executeQuery(sGetUserId);

				if (rsUserId.next())
				{
					userId = rsUserId.getInt(1);
				}
				if (rsUserId != null)
					rsUserId.close();
				st.close();
				sGetUserId = null;
				// The interval, fromDate and toDate expressions depend on reportType and are built
				// over actionDatetime. They appear in both the select list and the group by, so
				// the two must stay identical or the query will not group.
				WFReportInfo sWFReportInfo = WFSUtil.getReportGroupBy(reportType, dbType,"actionDatetime");
				interval = sWFReportInfo.getInterval();
				fromDate = sWFReportInfo.getFromDate();
				toDate = sWFReportInfo.getToDate();
				sWFReportInfo = null;

				// A zero userId filters the summary by queueid. Any other value filters it by that
				// user, whichever queue the rows belong to.
				if (userId == 0) ///If Userid is zero then for a group
				{
					// Each "1 - abs(sign(actionid - N))" is 1 when actionid equals N and 0
					// otherwise, so the sum adds up totalwicount for action N alone. For example,
					// with N = 25, a row with actionid 25 gives sign(0) = 0 and a factor of 1,
					// while a row with actionid 27 gives sign(2) = 1 and a factor of 0. Processed
					// adds actions 27 and 2, New1 adds 4, 6 and 1, and terminated, aborted and
					// expired take 25, 5 and 28 on their own.
					sqlGetDetail = new StringBuffer()
						.append(" select a.datepart, a.fromdate, a.todate, a.terminated, a.Processed, 0 as queueload, a.aborted, a.expired, a.New1 ")
						.append(" from ( select  ")
						.append(interval) .append(" as datepart, ") 
						.append(fromDate) .append(" as fromdate, ")
						.append(toDate) .append(" as todate, ") .append("sum(totalwicount * (1 - abs(sign ( actionid - ")
						.append(25) .append(")))) as terminated,")
						.append("\t(sum(totalwicount * (1 - abs(sign (actionid - 27)))) + sum(totalwicount * (1 - abs(sign ( actionid - 2)))) ) as Processed")
						.append(",sum(totalwicount * (1 - abs(sign (actionid - ")
						.append(5) .append(")))) as aborted").append(",sum(totalwicount * (1 - abs(sign (actionid - ") .append(28)
						.append(")))) as expired ,")
						.append("(sum(totalwicount * (1 - abs(sign (actionid - 4)))) + sum(totalwicount * (1 - abs(sign ( actionid - 6)))) + sum(totalwicount*(1-abs(sign ( actionid - 1)))) ) as New1")
						.append(" from summarytable T ") .append(WFSUtil.getTableLockHintStr(dbType)) .append(" where T.queueid=") .append(queueId)
						.append(sqlWhere2) .append(sqlWhere1) .append("\tgroup by ") .append(fromDate) .append(" , ") 
						.append(toDate) .append(" , ").append(interval) .append(" ) a ") .append("ORDER BY 1 ASC") 
						.append(WFSUtil.getQueryLockHintStr(dbType)).toString();

					// Total is the queue's count before From: entries with actions 4, 6 or 1,
					// minus entries with the closing actions 27, 25, 5, 2 and 28. The subtracted
					// part is wrapped in the dialect's isnull with 0, so an empty set subtracts
					// zero. Cases 1 and 3 count distinct processinstanceid, while cases 2 and 4
					// count rows, so the same data can give different totals per dbType.
					switch (dbType)
					{
						case 1 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ")
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(WFSUtil.getTableLockHintStr(dbType)) .append(" where ( actionid=") .append(4)
									.append(" or actionid=") .append(6) .append(" or actionid=") .append(1) .append(") and AssociatedFieldId= ")
									.append(queueId) .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ) - ")
									.append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable with (NOLOCK) ") 
									.append(" where ") .append(" AssociatedFieldId= ") 
									.append(queueId) .append(" and actionid in ( ")
									.append(27) .append(",") .append(25)
									.append(",") .append(5) .append(",") .append(2) .append(",") .append(28)
									.append(" ) ") .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ")
									.toString();
							break;
						case 2 :
							sqlGetTotal = new StringBuffer()
									.append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable   where ( actionid=4 or actionid=6 or actionid=1) and AssociatedFieldId= ") 
									.append(queueId) .append(" and actiondatetime<") 
									.append(WFSUtil.TO_DATE(fromInputDateTime,true,dbType)) .append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") .append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ") .append("\t + sum(1-abs(sign ( actionid - ")
									.append(5) .append("))) + sum(1-abs(sign ( actionid - ") .append(2)
									.append("))) + sum(1-abs(sign ( actionid - ") 
									.append(28) .append("))) ") .append(" from routelogtable ") .append(" where ")
									.append(" AssociatedFieldId= ") .append(queueId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.toString();
							break;
						case 3 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ") 
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(WFSUtil.getTableLockHintStr(dbType)) .append(" where ( actionid=") .append(4)
									.append(" or actionid=") .append(6) .append(" or actionid=") .append(1) .append(") and AssociatedFieldId= ")
									.append(queueId) .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ) - ")
									.append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable ") 
									.append(" where ") .append(" AssociatedFieldId= ") 
									.append(queueId) .append(" and actionid in ( ")
									.append(27) .append(",") .append(25)
									.append(",") .append(5) .append(",") .append(2) .append(",") .append(28)
									.append(" ) ") .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ")
									.toString();
							break;
						case 4 :
							sqlGetTotal = new StringBuffer()
									.append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable   where ( actionid=4 or actionid=6 or actionid=1) and AssociatedFieldId= ") 
									.append(queueId) .append(" and actiondatetime<") 
									.append(WFSUtil.TO_DATE(fromInputDateTime,true,dbType)) .append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") .append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ") .append("\t + sum(1-abs(sign ( actionid - ")
									.append(5) .append("))) + sum(1-abs(sign ( actionid - ") .append(2)
									.append("))) + sum(1-abs(sign ( actionid - ") 
									.append(28) .append("))) ") .append(" from routelogtable ") .append(" where ")
									.append(" AssociatedFieldId= ") .append(queueId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.append(WFSUtil.getQueryLockHintStr(dbType))
									.toString();
							break;
						default :
							break;
					}
				}// end if then group
				else
				/// else for some other user
				{
					sqlGetDetail = new StringBuffer().append(" select ") .append(" a.datepart,") .append("a.fromdate,").append("a.todate,")
							.append("a.terminated, ") .append("a.Processed,") .append("0  as queueload,") .append("a.aborted,")
							.append("a.expired,") .append("a.New1 ") .append(" from ( ") .append(" select  ") .append(interval)
							.append(" as datepart, ").append(fromDate).append(" as fromdate, ").append(toDate).append(" as todate , ")
							.append("sum(totalwicount*(1-abs(sign ( actionid - ") .append(25).append("))))")
							.append(" as terminated,")
							.append("\t(sum(totalwicount*(1-abs(sign ( actionid - 27)))) + sum(totalwicount*(1-abs(sign ( actionid - 2)))) ) as Processed")
							.append(",sum(totalwicount*(1-abs(sign ( actionid - ").append(5)
							.append("))))").append(" as aborted")
							.append(",sum(totalwicount*(1-abs(sign ( actionid - ").append(28)
							.append("))))").append(" as expired,")
							.append("(sum(totalwicount*(1-abs(sign ( actionid - 4)))) + sum(totalwicount*(1-abs(sign ( actionid - 6)))) + sum(totalwicount*(1-abs(sign ( actionid - 1)))) ) as New1")
							.append(" from summarytable T ").append(WFSUtil.getTableLockHintStr(dbType))
							.append("  where T.userId= ").append(userId).append(sqlWhere2).append(sqlWhere1).append("\tgroup by ")
							.append(fromDate).append(" , ").append(toDate).append(" , ").append(interval).append(" ) a ")
							.append("ORDER BY 1 ASC").append(WFSUtil.getQueryLockHintStr(dbType)).toString();

					// For a single user, action 7 also counts on the opening side of Total, unlike
					// the queue-wide branch. The closing side uses the same five actions as that
					// branch.
					switch (dbType)
					{
						case 1 :
							sqlGetTotal = new StringBuffer()
							.append(" select ")
							.append("(select ") 
							.append("count(distinct processinstanceid) from routelogtable with (NOLOCK) ") 
							.append(" where ( actionid=4 or actionid=6 or actionid=1 or actionid=7 ) and userId= ").append(userId)
							.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable with (NOLOCK) ")
							.append(" where ") 
							.append(" userId= ") .append(userId) .append(" and actionid in (") 
							.append(27).append(",") .append(25)
							.append(",") .append(5) .append(",") .append(2)
							.append(",") .append(28) .append(" ) ") 
							.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ") 
							.toString();
							break;
							
						case 2 :
							sqlGetTotal = new StringBuffer().append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable ") 
									.append(" where ( actionid=4 or actionid=6 or actionid=1or actionid=7) and userId= ")
									.append(userId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType))
									.append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") 
									.append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") 
									.append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ")
									.append("\t + sum(1-abs(sign ( actionid - ") .append(5) .append("))) + sum(1-abs(sign ( actionid - ")
									.append(2) .append("))) + sum(1-abs(sign ( actionid - ") .append(28)
									.append("))) ") 
									.append(" from routelogtable ") .append(" where ") 
									.append(" userid= ").append(userId).append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) 
									.append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.toString();
									break;

						case 3 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ") 
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(" where ( actionid=4 or actionid=6 or actionid=1 or actionid=7 ) and userId= ").append(userId)
									.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable ")
									.append(" where ") 
									.append(" userId= ").append(userId) .append(" and actionid in (") 
									.append(27) .append(",").append(25)
									.append(",").append(5).append(",")
									.append(2)
									.append(",").append(28).append(" ) ")
									.append(" and actiondatetime<").append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ") 
									.toString();
									break;
									
						case 4 :
								sqlGetTotal = new StringBuffer().append(" select ")
										.append("(select ") 
										.append("count(*) from routelogtable ") 
										.append(" where ( actionid=4 or actionid=6 or actionid=1or actionid=7) and userId= ")
										.append(userId) .append(" and actiondatetime<")
										.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType))
										.append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") 
										.append("(select ") 
										.append(" sum(1-abs(sign ( actionid - ") 
										.append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
										.append(25) .append("))) ")
										.append("\t + sum(1-abs(sign ( actionid - ") .append(5) .append("))) + sum(1-abs(sign ( actionid - ")
										.append(2) .append("))) + sum(1-abs(sign ( actionid - ") .append(28)
										.append("))) ") 
										.append(" from routelogtable ") .append(" where ") 
										.append(" userid= ").append(userId).append(" and actiondatetime<")
										.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) 
										.append(" ),0) ")
										.append(WFSUtil.getDummyTableName(dbType))
										.toString();
										break;
						default :
										break;
					}
				}

				// The total query runs first and its statement is closed before the same variable
				// takes the detail query. As a result, the finally block only ever has the latest
				// statement to close.
				pstmtGetDetail = con.prepareStatement(sqlGetTotal);
				pstmtGetDetail.execute();
				rs = pstmtGetDetail.getResultSet();
				if (rs.next())
				{
					// The Total element is written only when the query returns a row.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Total", String.valueOf(rs.getInt(1))));
				}
				if (rs != null)
					rs.close();
				pstmtGetDetail.close();
				
				pstmtGetDetail = con.prepareStatement(sqlGetDetail);
				pstmtGetDetail.execute();
				rs = pstmtGetDetail.getResultSet();

				queueLoadHistorySB.append("\n<ResultList>\n");
				while (rs.next())
				{
					rowCount++;
					queueLoadHistorySB.append("\n<Result>\n");
					// Unit is the grouping period number from the interval expression, and the
					// result rows come back ordered by it in ascending order.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Unit", String.valueOf(rs.getInt(1))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("MinDate", rs.getString(2)));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("MaxDate", rs.getString(3)));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Terminated", String.valueOf(rs.getInt(4))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Processed", String.valueOf(rs.getInt(5))));
					// Column 6 is the constant 0 selected as queueload, so ActiveUsers is always
					// written as 0 here.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("ActiveUsers", String.valueOf(rs.getInt(6))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Aborted", String.valueOf(rs.getInt(7))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Expired", String.valueOf(rs.getInt(8))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("New", String.valueOf(rs.getInt(9))));
					queueLoadHistorySB.append("\n</Result>\n");
				}
				queueLoadHistorySB.append("</ResultList>\n");
			}
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(sXMLGen.createOutputFile("WFGetQueueLoadHistory"));
				// The reply always reports MainCode 0 and echoes the unescaped From and To before
				// the totals and the ResultList.
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromValue);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toValue);
				outputXML.append("</To>");
				outputXML.append(queueLoadHistorySB);
				outputXML.append(sXMLGen.closeOutputFile("WFGetQueueLoadHistory"));
			}
			else if(mainCode ==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(sXMLGen.createOutputFile("WFGetQueueLoadHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromValue);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toValue);
				outputXML.append("</To>");
				outputXML.append(sXMLGen.closeOutputFile("WFGetQueueLoadHistory"));
			}
		}
		catch (SQLException e)
		{
			// Database failures are reported as 15/801 and marked FATAL. When the driver gives no
			// vendor code, a message is set only for SQLState 08S01, the standard
			// connection-failure state; any other state leaves subMessage null.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
					subMessage = new StringBuffer().append(sqlErr.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
					sqlErr = null;
				}
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			// All non-SQL failures map to mainCode 400 and are marked TEMPORARY. The subCode
			// separates them: 802 for number parsing, 803 for null access, the exception's own
			// code for JTSException, and 804 for anything else, including Errors.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (JTSException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		} 
		finally
		{
			try 
			{
				if (pstmtGetDetail != null) 
				{
					pstmtGetDetail.close();
					pstmtGetDetail = null;
				}
			}
			catch (Exception ex) 
			{
			}
			try
			{
				if (pstmtGetDetail != null)
				{
					pstmtGetDetail.close();
					pstmtGetDetail = null;
				}
			}
			catch (Exception e)
			{
			}
			
			// Any mainCode other than 0 or 18 is thrown from here as a WFSException. This makes
			// the return below reachable only when a reply has been built.
			if(mainCode ==0||mainCode ==18)
			{
			}
			else
			{
				throw new WFSException(mainCode, subCode, tempError, mainMessage, subMessage);
			}
		}
		return (outputXML.toString());

	}
	
	

//Wapi Name:- WFGetProcessLoadHistory
//********************************************************************
	public String WFGetProcessLoadHistory(Connection con,XMLParser parser,XMLGenerator gen)
													throws JTSException,WFSException {
		
			// Reads session id, process definition id, from/to dates, report type and duration.
			// When a duration is given, the date range is calculated from it.
			 		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		WFParticipant sesUser=null;

		int mainCode =0, subCode = 0,processDefId=0;
		ResultSet resultSet1=null;
		ResultSet resultSet2=null; 
		String mainMessage = null,subMessage = null,dateFrom="" ,dateTo="";
				
		char duration='\0',reportType='\0';
		
		StringBuffer buffer=new StringBuffer("");
		String errType = "TEMPORARY";
		String fromCriteria="  ",toCriteria="  ",tmpDate="  ";	
		String groupBy="",groupFromDate="",groupToDate="";
		int Count=0;
		ServerProperty prop=ServerProperty.getReference();
		int dbType=0;
		String[] dateRange=null;
		WFReportInfo  reportInfo;
		
		try{				
				int sessionId = parser.getIntOf("SessionId", 0,false);		
				processDefId=parser.getIntOf("ProcessDefinitionId",0,false);
				dateFrom=parser.getValueOf("From","",true);
				dateTo=parser.getValueOf("To","",true);
				if(!dateTo.equals("") && dateTo.indexOf(" ") == -1)	
					dateTo=dateTo+" 23:59:59.999";
				reportType=parser.getCharOf("ReportType",'D',true);
				duration=parser.getCharOf("Duration",'\u0000',true);
				dbType=prop.getDBType(parser.getValueOf("EngineName"));
				if(duration != '\u0000')
				{
					dateRange=WFSUtil.dateCalculator(duration,reportType,dbType);
					dateFrom=dateRange[0];
					dateTo=dateRange[1];
				}
				
				buffer=new StringBuffer(100);

				sesUser=WFSUtil.WFCheckSession(con,sessionId);
				
				if(sesUser !=null && (sesUser.gettype()=='U')){											// user check
					if(!dateFrom.equals(""))
					{
						fromCriteria=" and actiondatetime>="+WFSUtil.TO_DATE(dateFrom,true,dbType);
						tmpDate ="  actiondatetime<="+WFSUtil.TO_DATE(dateFrom,true,dbType)+" or ";
					}
					else
						fromCriteria="  ";
					if(!dateTo.equals(""))
						toCriteria="  actiondatetime<="+WFSUtil.TO_DATE(dateTo,true,dbType) ;	
					else
						toCriteria="  actiondatetime<= "+WFSUtil.DATEADD(6, "1", WFSUtil.getDate(dbType), dbType);
			
					reportInfo=WFSUtil.getReportGroupBy(reportType,dbType,"actionDatetime");
					
					groupBy=reportInfo.getInterval();
					groupFromDate=reportInfo.getFromDate();
					groupToDate=reportInfo.getToDate();

				// total of work items still open before the start date
				prepStat=con.prepareStatement("select sum(totalwicount*(1-abs(sign ( actionid - 1))))"
					+"-sum(totalwicount*(1-abs(sign ( actionid - 20 )))) -"
					+" sum(totalwicount*(1-abs(sign ( actionid - 25 ))))-"
					+"sum(totalwicount*(1-abs(sign ( actionid - 5 ))))  "
					+"from summarytable "+WFSUtil.getTableLockHintStr(dbType)
					+"where actionid in(1,5,20,25) and processdefid="+processDefId				
					+" and  ( actiondatetime<="+WFSUtil.TO_DATE(dateFrom,true,dbType)+")"
					+WFSUtil.getQueryLockHintStr(dbType));
				prepStat.execute();
				resultSet1 = prepStat.getResultSet();
				if(resultSet1.next())
				buffer.append(gen.writeValueOf("Total",String.valueOf(resultSet1.getInt(1))));																																															
				resultSet1.close();
				prepStat.close();
				prepStat=con.prepareStatement(" select "+groupBy+" , "+groupFromDate+" , "+groupToDate
				+" , "+" sum(totalwicount * (1 - abs(sign ( actionid - "+1+")))),"
				+" sum(totalwicount*(1-abs(sign ( actionid - "+20+")))) "
				+", sum(totalwicount * (1 - abs(sign ( actionid - "+25+" )))) "
				+", sum(totalwicount * (1 - abs(sign ( actionid - "+5+" )))) "				
				+" from summarytable T "+WFSUtil.getTableLockHintStr(dbType)
				+" where actionid in(1,20,25,5) and "
				+"processdefid="+processDefId+""+fromCriteria
				+" and "+toCriteria
				+" group by  "+groupFromDate+","+groupToDate+" , "+groupBy+" order by "+groupBy
				+WFSUtil.getQueryLockHintStr(dbType));		
					prepStat.execute();
					resultSet2 = prepStat.getResultSet();
					buffer.append("\n<ResultList>\n");			
					while(resultSet2.next())
					{
						Count++;
						buffer.append("\n<Result>\n");
						buffer.append(gen.writeValueOf("Unit",String.valueOf(resultSet2.getInt(1))));
						buffer.append(gen.writeValueOf("MinDate",resultSet2.getString(2)));
						buffer.append(gen.writeValueOf("MaxDate",resultSet2.getString(3)));
						buffer.append(gen.writeValueOf("New",String.valueOf(resultSet2.getInt(4))));
						buffer.append(gen.writeValueOf("Completed",String.valueOf(resultSet2.getInt(5))));
						buffer.append(gen.writeValueOf("Terminated",String.valueOf(resultSet2.getInt(6))));
						buffer.append(gen.writeValueOf("Aborted",String.valueOf(resultSet2.getInt(7))));
						buffer.append("\n</Result>\n");								
					}
					if(Count > 0)
						buffer.append("</ResultList>\n");
					else 
					{
						mainCode = 18;	// no record found			
						subCode = 0;
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session or not a user	
					subCode = 0;
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetProcessLoadHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append("<From>");
				outputXMLBuffer.append(dateFrom);
				outputXMLBuffer.append("</From>");
				outputXMLBuffer.append("<To>");
				outputXMLBuffer.append(dateTo);
				outputXMLBuffer.append("</To>");
				outputXMLBuffer.append(buffer);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetProcessLoadHistory"));
			}
			else if(mainCode == 18)
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetProcessLoadHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append("<From>");
				outputXMLBuffer.append(dateFrom);
				outputXMLBuffer.append("</From>");
				outputXMLBuffer.append("<To>");
				outputXMLBuffer.append(dateTo);
				outputXMLBuffer.append("</To>");
				outputXMLBuffer.append(gen.closeOutputFile("WFGetProcessLoadHistory"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0 && mainCode != 18)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}

//Wapi Name:- WFGetWorkAuditHistory
//********************************************************************
	public String WFGetWorkAuditHistory(Connection con,XMLParser parser,XMLGenerator gen)
												throws JTSException,WFSException {
		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		WFParticipant sesUser=null;
		int mainCode =0, subCode = 0;
		ResultSet rs=null; 
		String mainMessage = null,subMessage = null;
				
		String errType = "TEMPORARY";
		StringBuffer buffer=new StringBuffer("");
		int Count=0;
		ServerProperty prop=ServerProperty.getReference();			
		int dbType=0;

		try
		{				
				int sessionId = parser.getIntOf("SessionId", 0,false);
				int userId=parser.getIntOf("UserId",0,false);
				String engineName=parser.getValueOf("EngineName");
				dbType=prop.getDBType(engineName);				
				
				buffer=new StringBuffer(100);
				sesUser=WFSUtil.WFCheckSession(con,sessionId);									
				if(sesUser!=null && (sesUser.gettype()=='U'))
				{
					prepStat=con.prepareStatement("select routelogtable.processinstanceid, routelogtable.workitemid,"
					+"processdeftable.processname,  activityname, routelogtable.username, "
					+WFSUtil.casesql("actionid","32","'Reject'","33","'Accept'","34","'Set'","null",dbType)
					+", "+" actiondatetime from routelogtable "+WFSUtil.getTableLockHintStr(dbType)
					+" ,processdeftable  where actionid in (32,33,34) "
					+" and processdeftable.processdefid=routelogtable.processdefid "
					+" and routelogtable.associatedfieldid="+userId
					+"  order by processinstanceid,workitemid,actiondatetime "+WFSUtil.getQueryLockHintStr(dbType)); 
					prepStat.execute();
					rs = prepStat.getResultSet();
					buffer.append("\n<ResultList>\n");
					while(rs.next())
					{
						Count++;
						buffer.append("\n<Result>\n");
						buffer.append(gen.writeValueOf("RegistrationNumber",rs.getString(1)));
						buffer.append(gen.writeValueOf("WorkItemId",rs.getString(2)));
						buffer.append(gen.writeValueOf("ProcessName",rs.getString(3)));
						buffer.append(gen.writeValueOf("ActivityName",rs.getString(4)));
						buffer.append(gen.writeValueOf("AuditorName",rs.getString(5)));
						buffer.append(gen.writeValueOf("AuditStatus",rs.getString(6)));
						buffer.append(gen.writeValueOf("ActionDatetime",rs.getString(7)));
						buffer.append("\n</Result>\n");
						}
					if(Count > 0)
						buffer.append("</ResultList>\n");
					else 
					{
						mainCode = 18;	// no record found
						subCode = 0;				
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session or not a user
					subCode = 0;				
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";					
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer = new StringBuffer(500);
				outputXMLBuffer.append(gen.createOutputFile("WFGetWorkAuditHistory"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append(buffer);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetWorkAuditHistory"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}


//Wapi Name:- WFGetIdforName
//********************************************************************
	public String WFGetIdforName(Connection con,XMLParser parser,XMLGenerator gen)
												throws JTSException,WFSException {
		
		StringBuffer outputXMLBuffer=null;
		PreparedStatement prepStat=null;
		ResultSet resultSet = null;
		WFParticipant sesUser;
		int mainCode = 0, subCode = 0;
		String mainMessage = null,subMessage = null;
		String errType = "TEMPORARY";
		StringBuffer bufOut=new StringBuffer("");
		String tag="";
		ServerProperty prop=ServerProperty.getReference();
		int dbType=0;

		try
		{	
			int sessionId = parser.getIntOf("SessionId", 0,false);
			String engineName=parser.getValueOf("EngineName");
			String objectType = parser.getValueOf("ObjectType", "", false);
			String objName = parser.getValueOf("ObjectName", "", false);
			dbType=prop.getDBType(engineName);
				
				sesUser=WFSUtil.WFCheckSession(con,sessionId);	

								//	session check
				outputXMLBuffer=new StringBuffer(500);			
				bufOut=new StringBuffer(100);
				if(sesUser!=null)
				{
					if(objectType.startsWith("Q"))
					{
						prepStat = con.prepareStatement("select queueid from queuedeftable where queuename=?");
						WFSUtil.DB_SetString(1, objName,prepStat,dbType);
						tag="QueueId";
					}
					else if(objectType.startsWith("A"))
					{
						prepStat = con.prepareStatement("select Activityid from Activitytable where ActivityName=? and ProcessDefId = ? ");
						WFSUtil.DB_SetString(1,objName,prepStat,dbType);
						prepStat.setInt(2,parser.getIntOf("ProcessDefID",0,false));
						tag="ObjectId";
					}
					prepStat.execute();
					resultSet = prepStat.getResultSet();
					if(resultSet.next())
						bufOut.append(gen.writeValueOf(tag, resultSet.getString(1)));
					else 
					{
						mainCode = 18;	// no record found	
						subCode = 0;
						mainMessage  = WFSErrorMsg.getMessage(mainCode);
						subMessage   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";					
					}
				}				
				else
				{
					mainCode = 11; //invalid session
					subCode = 0;
					mainMessage  = WFSErrorMsg.getMessage(mainCode);
					subMessage   = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";					
				}
			if(mainCode ==0 )
			{
				outputXMLBuffer.append(gen.createOutputFile("WFGetIdforName"));
				outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuffer.append(bufOut);
				outputXMLBuffer.append(gen.closeOutputFile("WFGetIdforName"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 15;  // SQL Exception occured
			subCode = 801;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(e.getSQLState());
					subMessage = err.getMessage()+"(SQL State : "+ e.getSQLState()+")";
				}
		
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch(NumberFormatException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 802;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(NullPointerException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = 803;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(JTSException ex)
		{
			WFSUtil.printErr("", ex); 
			mainCode = 400;		// General Exception	
			subCode = ex.getErrorCode();
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e); 
			mainCode = 400;		// General Exception	
			subCode = 804;
			mainMessage  = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if(prepStat != null) 
				{
					prepStat.close();
					prepStat = null;
				}
				
			}
			catch(Exception ex)
			{  
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode,errType, mainMessage , subMessage);
			}
		}
		return(outputXMLBuffer.toString());
	}

	
	// Uploads a work item: works out the due date time from the process turnaround time,
	// calls the WFUploadWorkItem procedure and builds the XML reply.
	public String WFUploadWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException,
			WFSException {

		int nProcessDefId = 0;
		int nMainCode = 0;
		int nSubCode = 0;
		int nFolderIndex = -1;
		int nParamCount = 0;

		String sEngineName = null;
		String sProcessInstanceId = null;
		String sInitiateAlso = null;
		String sCreationDateTime = null;
		String sValidationRequired = null;
		String sInitiateFromActivityName = null;
		String sDataDefName = null;
		String outputMsg = null;
		String sGenerateLogFlag = null;

		int dbType = 0;

		Timestamp sCurrDateTime = null;
		Timestamp sDueDateTime = null;
		String sPrefYears = "0";
		String sPrefMonths = "0";
		String sPrefDays = "0";
		String sPrefHours = "0";
		String sPrefMinutes = "0";

		WFDuration objWFDurationData = null;
		int nTATDuration = 0;
		String sTATCalFlag = "N";
		int nTATCal = 0;
		String sDocuments = null;
		String sFields = null;
		String Attributes = null;
		Statement stmt = null;
		Calendar cal = Calendar.getInstance();
		WFCalAssocData assocData = null;

		CallableStatement objCStmt = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		StringBuffer outputXMLBuf = null;

		String sErrorType = "TEMPORARY";
		String sDetail = "";

		try {
			sXMLParser.getIntOf("SessionId", 0, false);
			sEngineName = sXMLParser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(sEngineName);
			nProcessDefId = sXMLParser.getIntOf("ProcessDefId", 0, false);
			sInitiateAlso = sXMLParser.getValueOf("InitiateAlso", "Y", true);
			// Calculate DueDateTime
			String tatSql = " SELECT PROCESSTURNAROUNDTIME, TATCalFlag, " + WFSUtil.getDate(dbType)
					+ " as CurrDateTime "
					+ " FROM PROCESSDEFTABLE WHERE PROCESSDEFID = ? ";
			pStmt = con.prepareStatement(tatSql);
			pStmt.setInt(1, nProcessDefId);
			pStmt.execute();
			rs = pStmt.getResultSet();
			objWFDurationData = null;
			sDueDateTime = null;
			assocData = null;
			sCurrDateTime = null;
			nTATDuration = 0;
			// No row for the process definition ends with main code 502, and the procedure is not
			// called.
			if (rs.next()) {
				nTATDuration = rs.getInt(1);
				// A zero or negative turnaround, or one missing from the duration cache, leaves
				// the due date null, which is bound as NULL below.
				if (nTATDuration > 0) {
					objWFDurationData = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, sEngineName, nProcessDefId,
							"com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(nTATDuration
							+ "");
					if (objWFDurationData != null) {
						sPrefYears = objWFDurationData.getYears();
						sPrefMonths = objWFDurationData.getMonths();
						sPrefDays = objWFDurationData.getDays();
						sPrefHours = objWFDurationData.getHours();
						sPrefMinutes = objWFDurationData.getMinutes();
						objWFDurationData.getSeconds();

						sTATCalFlag = rs.getString(2);
						sCurrDateTime = rs.getTimestamp("CurrDateTime");
						// With calendar flag Y, days, hours and minutes go through the working
						// calendar and years and months are added afterwards. If no calendar is
						// cached, the due date stays null.
						if (sTATCalFlag.equals("Y")) {
							assocData = (WFCalAssocData) CachedObjectCollection.getReference().getCacheObject(con, sEngineName, nProcessDefId,
									"com.garlevel.omni.jts.cache.WFCalCache", Integer.toString(nTATCal)).getData();

							if (assocData != null) {
								cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(sCurrDateTime,
										(Integer.parseInt(sPrefDays)), Integer.parseInt(sPrefHours),
										Integer.parseInt(sPrefMinutes), assocData.getProcessDefId(),
										assocData.getCalId()));
								cal.add(Calendar.YEAR, Integer.parseInt(sPrefYears));
								cal.add(Calendar.MONTH, Integer.parseInt(sPrefMonths));
								sDueDateTime = new Timestamp(cal.getTime().getTime());
							} else {
								sDueDateTime = null;
								// No calendar found for the associated processdefid and calid for TATCal.
							}
						} else {
							// Plain calendar arithmetic: for example, current time 10:00 plus 1
							// day and 2 hours gives 12:00 the next day.
							cal.setTime(sCurrDateTime);
							cal.add(Calendar.YEAR, Integer.parseInt(sPrefYears));
							cal.add(Calendar.MONTH, Integer.parseInt(sPrefMonths));
							cal.add(Calendar.DATE, Integer.parseInt(sPrefDays));
							cal.add(Calendar.HOUR, Integer.parseInt(sPrefHours));
							cal.add(Calendar.MINUTE, Integer.parseInt(sPrefMinutes));
							sDueDateTime = new Timestamp(cal.getTime().getTime());
						}
					}
				}

				// Prepare the callable statement object for insertion
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// dbType 2 needs four extra placeholders for the out parameters read at 36 to 39;
				// types 1, 3 and 4 return a result set instead.
				if (dbType == 2) {
					objCStmt = con
							.prepareCall("{call WFUploadWorkItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				} else {
					objCStmt = con
							.prepareCall("{call WFUploadWorkItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}

				// Positions are fixed: 1 to 7 scalars, 8 to 32 text chunks, 33 log flag, 34 due
				// date, 35 InitiateAlso, and for dbType 2 the out parameters 36 to 39. The
				// placeholder counts in the two call strings (35 and 39) must match this layout.
				nParamCount = 1;
				objCStmt.setInt(nParamCount++, sXMLParser.getIntOf("SessionId", 0, false));
				objCStmt.setString(nParamCount++, DatabaseTransactionServer.hostName);
				objCStmt.setInt(nParamCount++, nProcessDefId);
				objCStmt.setInt(nParamCount++, sXMLParser.getIntOf("InitiateFromActivityId", 0, true));

				sInitiateFromActivityName = sXMLParser.getValueOf("InitiateFromActivityName");
				// Empty input values are bound as NULL rather than as empty strings.
				if (sInitiateFromActivityName.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sInitiateFromActivityName);

				sValidationRequired = sXMLParser.getValueOf("ValidationRequired");
				if (sValidationRequired.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sValidationRequired);

				sDataDefName = sXMLParser.getValueOf("DataDefName");
				if (sDataDefName.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sDataDefName);

				String sBuffer;
				String sUploadBuf;

				// Long values are split into chunks of 8000 characters over consecutive parameters;
				// field chunks end at the last separator character (25).
				sFields = sXMLParser.getValueOf("Fields");
				sBuffer = sFields;

				// Fields use parameters 8 to 17, so at most ten chunks are sent and unused
				// parameters are bound as NULL. A cut chunk ends right after its last character
				// 25, so no field is split across two parameters; for example, 20000 characters
				// fill 8 to 10 and leave 11 to 17 NULL.
				for (; nParamCount < 18;) {
					if (sBuffer.length() > 8000) {
						sUploadBuf = sBuffer.substring(0, 8000);
						if (sUploadBuf.lastIndexOf(25) + 1 == sUploadBuf.length()) {
							objCStmt.setString(nParamCount++, sUploadBuf);
							sBuffer = sBuffer.substring(sUploadBuf.length());
						} else {
							sUploadBuf = sUploadBuf.substring(0, sUploadBuf.lastIndexOf(25) + 1);
							objCStmt.setString(nParamCount++, sUploadBuf);
							sBuffer = sBuffer.substring(sUploadBuf.length());
						}
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				sDocuments = sXMLParser.getValueOf("Documents");
				sBuffer = sDocuments;

				// Documents take parameters 18 to 22 and are cut at plain 8000-character
				// boundaries, so up to 40000 characters fit.
				for (; nParamCount < 23;) {

					if (sBuffer.length() > 8000) {
						objCStmt.setString(nParamCount++, sBuffer.substring(0, 8000));
						sBuffer = sBuffer.substring(8000);
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				Attributes = sXMLParser.getValueOf("Attributes");
				sBuffer = Attributes;

				// Attributes take parameters 23 to 32, ten chunks of up to 8000 characters each.
				for (; nParamCount < 33;) {

					if (sBuffer.length() > 8000) {
						objCStmt.setString(nParamCount++, sBuffer.substring(0, 8000));
						sBuffer = sBuffer.substring(8000);
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				sGenerateLogFlag = sXMLParser.getValueOf("GenerateLogFlag");
				if (sGenerateLogFlag.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sGenerateLogFlag);

				if (sDueDateTime != null)
					objCStmt.setTimestamp(nParamCount++, sDueDateTime);
				else
					objCStmt.setNull(nParamCount++, java.sql.Types.TIMESTAMP);

				objCStmt.setString(nParamCount++, sInitiateAlso);

				if (dbType == 2) {
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.INTEGER);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.VARCHAR);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.DATE);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.INTEGER);
				}

				// The cursor returned by the procedure can only be fetched inside the same
				// transaction as the call, so auto-commit stays off until the commit below; the
				// finally block turns it back on in every path.
				if (dbType == 3) {
					con.setAutoCommit(false);
				}
				objCStmt.execute();
				outputXMLBuf = new StringBuffer(500);
				if (dbType != 1 && dbType != 4 && dbType != 3) {
					if (dbType == 2) {
						// Results come back through the out parameters 36 to 39
						nMainCode = objCStmt.getInt(36);
						if (nMainCode == 0) {
							sProcessInstanceId = objCStmt.getString(37);
							sCreationDateTime = objCStmt.getString(38);
							nFolderIndex = objCStmt.getInt(39);
						}
					}
				} else {
					rs = objCStmt.getResultSet();
					if (rs != null && rs.next()) {
						if (dbType == 3) {
							// The procedure returns a cursor name whose rows are fetched separately
							stmt = con.createStatement();
							String returnedQuery = rs.getString(1);
							rs.close();
							// The cursor name is quoted so that its case is kept.
							rs = stmt.executeQuery("Fetch All In \"" + returnedQuery + "\"");
							if (rs != null)
								rs.next();
						}

						nMainCode = rs.getInt(1);
						if (nMainCode == 0) {
							sProcessInstanceId = rs.getString(2);
							sCreationDateTime = rs.getString(3);
							nFolderIndex = rs.getInt(4);
						}
						if (dbType == 3) {
							con.commit();
						}
					}
				}
			} else {
				nMainCode = 502;
			}
			if (nMainCode == 0) {
				outputXMLBuf.append(sXMLGen.createOutputFile("WFUploadWorkItem"));
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuf.append(sXMLGen.writeValueOf("ProcessInstanceId", sProcessInstanceId));
				outputXMLBuf.append(sXMLGen.writeValueOf("CreationDateTime", sCreationDateTime));
				outputXMLBuf.append(sXMLGen.writeValueOf("FolderIndex", String.valueOf(nFolderIndex)));
				outputXMLBuf.append(sXMLGen.closeOutputFile("WFUploadWorkItem"));
			} else {
				nSubCode = 0;
				outputMsg = WFSErrorMsg.getMessage(nMainCode);
				// Codes that WFSErrorMsg does not know fall back to the database error text.
				if (outputMsg == null || outputMsg.equals("") || outputMsg.indexOf("Unknown Error") > -1) {
					outputMsg = JTSDBError.getMessage(nMainCode);
				}

				sDetail = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
			if (rs != null) {

				rs.close();
				rs = null;
			}
		} catch (SQLException sqle) {
			// Database errors are reported as FATAL; every other failure below is TEMPORARY with
			// its own sub code.
			WFSUtil.printErr("", sqle);
			nMainCode = 15;
			nSubCode = 801;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "FATAL";
			// Error code 0 means the driver gave no vendor code; in that case only the
			// communication failure state 08S01 gets a detail, and otherwise the detail stays
			// empty.
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					sDetail = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState()
							+ ")";
				}
			} else {
				sDetail = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			nMainCode = 400;
			nSubCode = 802;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			nMainCode = 400;
			nSubCode = 803;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr("", jtse);
			nMainCode = 400;
			nSubCode = jtse.getErrorCode();
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubCode = 804;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubCode = 804;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = e.toString();
		} finally {
			try {

				if (!con.getAutoCommit())
					con.setAutoCommit(true);
			} catch (Exception ex) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (objCStmt != null) {
					objCStmt.close();
					objCStmt = null;
				}
			} catch (Exception Ex) {
			}
			// Any non-zero main code, whether from the procedure, the 502 path or a catch block,
			// is thrown here, so the return below runs only on success.
			if (nMainCode != 0){
				throw new WFSException(nMainCode, nSubCode, sErrorType, outputMsg, sDetail);
			}
		}

		return outputXMLBuf.toString();
	}

	public String WFCompleteWithSet(Connection sqlCon, XMLParser sXMLParser,XMLGenerator sXMLGen)throws JTSException,WFSException
	{
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		StringBuffer outputXML = null;
		PreparedStatement  preparedStmtObjGet=null;
		PreparedStatement getParentWorkItemPStmt =null;
		PreparedStatement getRecordMapDataPStmt = null;
		Statement batchStmt = null;
		String errorType = "TEMPORARY";
		HashMap workItemList = new HashMap();
		HashMap wmattribmap = null;
		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId", 0, false);
			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int noOfRecordsToComplete = sXMLParser.getIntOf("NoOfRecordsToComplete", 0, true);
			boolean completeAlso = sXMLParser.getValueOf("CompleteAlso", "N", true).startsWith("Y");

			WFParticipant participant = WFSUtil.WFCheckSession(sqlCon, sessionId);
			if (participant!= null)
			{
				int userId = participant.getid();
				String username =participant.getname();
				outputXML = new StringBuffer(50);

				int noOfAttributes = 0;
				int startIndex = 0, endIndex = 0;

				String processInstanceId = "", workItemId = "";

				int attribEndIndex = 0;

				if(noOfRecordsToComplete > 0)
				{

					for (int i = 0; i < noOfRecordsToComplete; i++)
					{
						startIndex = sXMLParser.getStartIndex("ProcessInstance", endIndex, 0);
						endIndex = sXMLParser.getEndIndex("ProcessInstance", startIndex, 0);

						processInstanceId = sXMLParser.getValueOf("ProcessInstanceId", startIndex, endIndex).trim();
						workItemId = sXMLParser.getValueOf("WorkItemId", startIndex, endIndex).trim();

						noOfAttributes = sXMLParser.getNoOfFields("Attribute", startIndex, endIndex);

						wmattribmap = new HashMap();
						if (noOfAttributes > 0)
						{
							for (int k = 0; k < noOfAttributes; k++)
							{
								startIndex = sXMLParser.getStartIndex("Attribute", attribEndIndex, endIndex);
								attribEndIndex = sXMLParser.getEndIndex("Attribute", startIndex, endIndex);

								String attribName = sXMLParser.getValueOf("Name", startIndex, attribEndIndex).trim();
								String attribValue = sXMLParser.getValueOf("Value", startIndex, attribEndIndex).trim();

								wmattribmap.put(attribName.toLowerCase(), new WMAttribute(attribName.toUpperCase(), attribValue, 10));

							}
						}

						workItemList.put(processInstanceId.toLowerCase() + JTSConstant.Char255 + workItemId, wmattribmap);
					}

					String pId = null, wiId = null;
					WMAttribute wmattrib = null;
					Iterator iter = null;
					Iterator attribIterator = null;
					String workItemKey = "";
					StringBuffer queryBuf = null;
					StringBuffer tempBuf = null;
					String varName = "", colValue = "";
					String tableName = "";
					WFAttributedef wfattrbdef = null;
					int minWiId = 0, wDonePDefId = 0, wDoneActId = 0, parentWiId = 0, queueId = 0;
					String wDoneActName = "";
					String wDoneCreatedDateTime=null;
					int wDoneExpectedWorkitemDelay = 0, wDoneEntryDateTimeDiff = 0, wDoneLockedTimeDiff = 0;
					String wDoneTableName = "";
					ResultSet parentRset = null,rsetObjGet=null;
					iter = workItemList.keySet().iterator();

					queryBuf = new StringBuffer("Select ProcessDefId, ActivityID, ActivityName, ParentWorkItemID, 'WorkInProcessTable'," +
							"Q_QueueID,");
					queryBuf.append(WFSUtil.getDate(dbType));
					queryBuf.append(",");
					queryBuf.append(WFSUtil.DATEDIFF(8,"ExpectedWorkitemDelay",WFSUtil.getDate(dbType), dbType));
					queryBuf.append(",");
					queryBuf.append(WFSUtil.DATEDIFF(8,"EntryDatetime",WFSUtil.getDate(dbType), dbType));
					queryBuf.append(",");
					queryBuf.append(WFSUtil.DATEDIFF(8,"LockedTime",WFSUtil.getDate(dbType), dbType));
					queryBuf.append(" From WorkinProcessTable Where ");
					queryBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
					queryBuf.append(" = ");
					queryBuf.append(WFSUtil.TO_STRING("?",false,dbType));
					queryBuf.append(" And WorkitemId = ? And Q_Userid = ? ");

					if(sqlCon.getAutoCommit() == true)
					{
						sqlCon.setAutoCommit(false);
					}
					preparedStmtObjGet = sqlCon.prepareStatement(queryBuf.toString());

					tempBuf = new StringBuffer(" SELECT DISTINCT Rec1, Var_Rec_1, Rec2, Var_Rec_2, Rec3, " +
							"Var_Rec_3, Rec4, Var_Rec_4, Rec5, Var_Rec_5 FROM RecordMappingTable " +
							WFSUtil.getTableLockHintStr(dbType) + ",QueueDataTable " +
							WFSUtil.getTableLockHintStr(dbType) + " where RecordMappingTable.ProcessDefId = ? and ");
					tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
					tempBuf.append(" = ");
					tempBuf.append(WFSUtil.TO_STRING("?",false,dbType));
					tempBuf.append(WFSUtil.getQueryLockHintStr(dbType));

					getRecordMapDataPStmt = sqlCon.prepareStatement(tempBuf.toString());

					while (iter.hasNext()) {

						workItemKey = (String) iter.next();
						pId = workItemKey.substring(0, workItemKey.indexOf(JTSConstant.Char255));
						wiId = workItemKey.substring(workItemKey.indexOf(JTSConstant.Char255)+1);
						wmattribmap = (HashMap) workItemList.get(workItemKey);
						WFSUtil.DB_SetString(1,pId,preparedStmtObjGet,dbType);
						preparedStmtObjGet.setInt(2, Integer.parseInt(wiId));
						preparedStmtObjGet.setInt(3, userId);
						preparedStmtObjGet.execute();
						rsetObjGet = preparedStmtObjGet.getResultSet();

						if(rsetObjGet != null && rsetObjGet.next())
						{
							wDonePDefId = rsetObjGet.getInt(1);
							wDoneActId = rsetObjGet.getInt(2);
							wDoneActName = rsetObjGet.getString(3);
							parentWiId = rsetObjGet.getInt(4);
							wDoneTableName = rsetObjGet.getString(5);
							queueId = rsetObjGet.getInt(6);
							wDoneCreatedDateTime = rsetObjGet.getString(7);
							wDoneExpectedWorkitemDelay = rsetObjGet.getInt(8);
							wDoneEntryDateTimeDiff = rsetObjGet.getInt(9);
							wDoneLockedTimeDiff = rsetObjGet.getInt(10);
							rsetObjGet.close();

							//To get WiDs that to be completed
							String wiIdList = wiId;
							if(parentWiId != 0)
							{
								minWiId = Integer.parseInt(wiId);
								tempBuf = new StringBuffer("Select ParentWorkItemID, ReferredBy From QueueDataTable Where ");
								tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
								tempBuf.append(" = ");
								tempBuf.append(WFSUtil.TO_STRING("?",false,dbType));
								tempBuf.append(" And Workitemid = ? ");

								getParentWorkItemPStmt = sqlCon.prepareStatement(tempBuf.toString());
								// Walk up the parent chain, collecting the referred workitems
								while(true)
								{
									WFSUtil.DB_SetString(1,pId,getParentWorkItemPStmt,dbType);
									getParentWorkItemPStmt.setInt(2,minWiId);
									getParentWorkItemPStmt.execute();
									parentRset = getParentWorkItemPStmt.getResultSet();

									if(parentRset == null || !parentRset.next())
									{
										break;
									}
									minWiId = parentRset.getInt(1);
									int referredBy = parentRset.getInt(2);
									parentRset.close();
									if (referredBy != 0)
									wiIdList = wiIdList + ((wiIdList.equals("")) ? ("" + minWiId) : "," + minWiId);
								}
								if(parentRset != null)
									parentRset.close();

								getParentWorkItemPStmt.close();
							}
							String parentWiIds = wiIdList;

							wfattrbdef = (WFAttributedef) CachedObjectCollection.getReference().getCacheObject(sqlCon, engineName, wDonePDefId, "com.garlevel.omni.jts.cache.WFAttributeCache", wDoneActId + "").getData();
							HashMap attribMap = wfattrbdef.getAttribMap();
							attribIterator = wmattribmap.values().iterator();

							StringBuffer updateBuf = new StringBuffer("Update QueueDataTable Set ");
							StringBuffer varqueryBuf = new StringBuffer();
							StringBuffer fieldBuf = new StringBuffer();
							StringBuffer valueBuf = new StringBuffer();

							StringBuffer updateTableBuf = new StringBuffer(" Update ");
							updateTableBuf.append(wDoneTableName);
							updateTableBuf.append(" Set ");
							int extObjDefId =0 ;
							boolean is_variable = false;
							boolean is_queue = false;
							boolean is_wms = false;
							HashMap   tempWmattribmap = new HashMap();
							while (attribIterator.hasNext()) {
								wmattrib = (WMAttribute) attribIterator.next();
								varName = wmattrib.name.toUpperCase();
								colValue = wmattrib.value;
								// Look up the defined attribute for the passed name
								wmattrib = (WMAttribute) attribMap.get(varName);
								if (wmattrib == null) {
									if (!sqlCon.getAutoCommit()) {
										sqlCon.rollback();
										sqlCon.setAutoCommit(true);
									}
									mainCode = 400;
									subCode = 829;
									break;
								}

								tempWmattribmap.put(varName, new WMAttribute(varName, colValue, wmattrib.type));
								attribIterator.remove();

								if (wmattrib.scope == 'Q' || wmattrib.scope == 'U') {
									if (wmattrib.extObj == 0) {
										is_queue = true;
										updateBuf.append(wmattrib.name);
										updateBuf.append(" = ");
										updateBuf.append(WFSUtil.TO_SQL(colValue, wmattrib.type, dbType, true));
										updateBuf.append(" ,");
									} else {
										is_variable = true;
										varqueryBuf.append(wmattrib.name);
										varqueryBuf.append(" = ");
										varqueryBuf.append(WFSUtil.TO_SQL(colValue, wmattrib.type, dbType, true));
										varqueryBuf.append(" ,");

										fieldBuf.append(wmattrib.name);
										fieldBuf.append(" ,");
										valueBuf.append(WFSUtil.TO_SQL(colValue, wmattrib.type, dbType, true));
										valueBuf.append(" ,");
										extObjDefId = wmattrib.extObj;
									}
								} else if (wmattrib.scope == 'M') {
									is_wms = true;
									updateTableBuf.append(varName);
									updateTableBuf.append(" = ");
									updateTableBuf.append(WFSUtil.TO_SQL(colValue, wmattrib.type, dbType, true));
									updateTableBuf.append(",");
								} else {
									if (!sqlCon.getAutoCommit()) {
										sqlCon.rollback();
										sqlCon.setAutoCommit(true);
									}
									mainCode = 400;
									subCode = 829;
									break;
								}


							}
							if(mainCode == 0)
							{

								if(is_variable)
								{
									if (tableName.equals("")) {
										//Getting Table Name from ExtDefTable(ExtDefId,ExtObjId,ObjName(TableName(s))))
										tableName = WFSExtDB.getTableName(engineName, wDonePDefId, extObjDefId);
									}

									if (varqueryBuf.charAt(varqueryBuf.length() - 1) == ',') {
										varqueryBuf = varqueryBuf.deleteCharAt(varqueryBuf.length() - 1);
									}
									varqueryBuf = new StringBuffer("Update " + tableName + " Set " + varqueryBuf.toString());


									getRecordMapDataPStmt.setInt(1, wDonePDefId);
									WFSUtil.DB_SetString(2,pId,getRecordMapDataPStmt,dbType);
									getRecordMapDataPStmt.execute();
									rsetObjGet = getRecordMapDataPStmt.getResultSet();

									// The external table row is located through the record mapping of the instance
									if(rsetObjGet != null && rsetObjGet.next())
									{
										varqueryBuf.append(" WHERE ");
										int i = 1;
										while (i <= 10) {
											String varRec = rsetObjGet.getString(i++);
											boolean is_null = rsetObjGet.wasNull();
											if (!is_null && !varRec.equals("")) {
												varqueryBuf.append(varRec);
												fieldBuf.append(varRec);
												fieldBuf.append(" ,");
												String varValue = rsetObjGet.getString(i++);
												boolean is_null_value = rsetObjGet.wasNull();
												if (!is_null_value) {
													varqueryBuf.append(" = ");
													varqueryBuf.append(WFSUtil.TO_STRING(varValue, true, dbType));
													valueBuf.append(WFSUtil.TO_STRING(varValue, true, dbType));
												} else {
													varqueryBuf.append(" Is Null");
													valueBuf.append(" Null");
												}
												valueBuf.append(" ,");
												varqueryBuf.append(" AND ");
											} else {
												rsetObjGet.getString(i++);
											}
										}
									}
								}

								if (batchStmt != null)
									batchStmt.close();
								batchStmt = sqlCon.createStatement();

								if(is_wms)
								{
									tempBuf = new StringBuffer(updateTableBuf.substring(0, updateTableBuf.length() - 1));
									tempBuf.append(" Where ");
									tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
									tempBuf.append(" = ");
									tempBuf.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(pId,true,dbType),false,dbType));

									tempBuf.append(" And Workitemid In (");

									tempBuf.append(parentWiIds);
									tempBuf.append(")");
									batchStmt.addBatch(tempBuf.toString());
								}

								if(is_queue)
								{
									tempBuf = new StringBuffer(updateBuf.substring(0, updateBuf.length() - 1));
									tempBuf.append(" Where ");
									tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
									tempBuf.append(" = ");
									tempBuf.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(pId,true,dbType),false,dbType));

									tempBuf.append(" And Workitemid In (");

									tempBuf.append(parentWiIds);
									tempBuf.append(")");
									batchStmt.addBatch(tempBuf.toString());

								}

								if(is_variable)
								{
									// Drops the trailing " AND "
									tempBuf = new StringBuffer(varqueryBuf.substring(0, varqueryBuf.length() - 5));
									batchStmt.addBatch(tempBuf.toString());
								}

								if(!is_variable && !is_wms && !is_queue)
								{
									if (!sqlCon.getAutoCommit()) {
										sqlCon.rollback();
										sqlCon.setAutoCommit(true);
									}
									mainCode = 400;
									subCode = 829;
									break;
								}
								int bUpdateResult[] = batchStmt.executeBatch();
								int size = bUpdateResult.length;
								if(size == 3)
								{
									if( bUpdateResult[0]>0 && bUpdateResult[1]>0){
										if(bUpdateResult[2] <=0)
										{
											// No external row was updated, so insert it
											fieldBuf = new StringBuffer(" Insert Into " + tableName + " (" + fieldBuf.deleteCharAt(fieldBuf.length()-1) + ") Values (" + valueBuf.deleteCharAt(valueBuf.length()-1) + ")");

											batchStmt.executeUpdate(fieldBuf.toString());
											if( bUpdateResult[0]<=0)
											{
												if (!sqlCon.getAutoCommit()) {
													sqlCon.rollback();
													sqlCon.setAutoCommit(true);
												}
												mainCode = 400;
												subCode = 829;
												break;
											}
										}
									}
									else
									{
										if (!sqlCon.getAutoCommit()) {
											sqlCon.rollback();
											sqlCon.setAutoCommit(true);
										}
										mainCode = 400;
										subCode = 829;
										break;
									}
								}
								else if(size == 2)
								{
									if(bUpdateResult[0]<=0 && is_variable )
									{
										if (!sqlCon.getAutoCommit()) {
											sqlCon.rollback();
											sqlCon.setAutoCommit(true);
										}
										mainCode = 400;
										subCode = 829;
										break;
									}
									if( bUpdateResult[0]<=0 || bUpdateResult[1]<=0){
										if (!sqlCon.getAutoCommit()) {
											sqlCon.rollback();
											sqlCon.setAutoCommit(true);
										}
										mainCode = 400;
										subCode = 829;
										break;
									}
								}
								else if(bUpdateResult[0]<=0){
									if (!sqlCon.getAutoCommit()) {
										sqlCon.rollback();
										sqlCon.setAutoCommit(true);
									}
									mainCode = 400;
									subCode = 829;
									break;
								}
								if(mainCode == 0)
								{
									Iterator logIterator = tempWmattribmap.values().iterator();
									int logCount = 0;
									while (logIterator.hasNext()) {
										if (logCount++ == 0) {
											tempBuf = new StringBuffer("<Attributes>");
										}
										WMAttribute logAttrib = (WMAttribute) logIterator.next();
										tempBuf.append("<Attribute><Name>");
										tempBuf.append(logAttrib.name);
										tempBuf.append("</Name><Value>");
										tempBuf.append(logAttrib.value);
										tempBuf.append("</Value></Attribute>");
									}
									if (logCount > 0) {
										tempBuf = tempBuf.append("</Attributes>");
									}
									WFSUtil.genLog(engineName, sqlCon, wDonePDefId, pId, wDoneActId, wDoneActName, 16, userId, 0, tempBuf.toString(), Integer.parseInt(wiId), username);
									if(completeAlso)
									{
										queryBuf = new StringBuffer(" Insert into WorkDonetable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ");
										queryBuf.append(" ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,");
										queryBuf.append(" Q_UserId, FilterValue, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename,Queuetype)");
										queryBuf.append(" Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, ");
										queryBuf.append(userId);
										queryBuf.append(", ");
										queryBuf.append(WFSUtil.TO_STRING(username,true,dbType));
										queryBuf.append(" ,ActivityName,ActivityId, EntryDatetime, ParentWorkItemId,");
										queryBuf.append(WFSUtil.TO_STRING("Y",true,dbType));
										queryBuf.append(" ,CollectFlag,PriorityLevel,ValidTill, Q_StreamId, Q_QueueId, 0 ");
										queryBuf.append(",FilterValue,CreatedDateTime,6,");
										queryBuf.append(WFSUtil.TO_STRING("COMPLETED",true,dbType));
										queryBuf.append(" ,ExpectedWorkitemDelay, PreviousStage, QueueName, QueueType  From WorkinProcesstable ");
										queryBuf.append(" where ");
										queryBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
										queryBuf.append(" = ");
										queryBuf.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(pId,true,dbType),false,dbType));
										queryBuf.append(" And WorkItemID = ");
										queryBuf.append(wiId);

										batchStmt.addBatch(queryBuf.toString());

										tempBuf = new StringBuffer("Delete from  WorkinProcesstable where ");
										tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
										tempBuf.append(" = ");
										tempBuf.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(pId,true,dbType),false,dbType));
										tempBuf.append(" And WorkItemID = ");
										tempBuf.append(wiId);

										batchStmt.addBatch(tempBuf.toString());

										int bCompAct[] = batchStmt.executeBatch();
										if(bCompAct[0]>0 && bCompAct[1]>0){
											if(mainCode == 0)
											{
												WFSUtil.genLog(engineName, sqlCon, wDonePDefId, pId, wDoneActId, wDoneActName, 27, userId, queueId, null, Integer.parseInt(wiId), username);
												WFSUtil.genLog(engineName, sqlCon, wDonePDefId, pId, wDoneActId, wDoneActName, 8, userId, queueId, null, Integer.parseInt(wiId), username);
												WFSUtil.genLogsummary(sqlCon, engineName, wDonePDefId, wDoneActId, wDoneActName, 27, userId, queueId, username,wDoneEntryDateTimeDiff,wDoneExpectedWorkitemDelay, wDoneCreatedDateTime, wDoneLockedTimeDiff, 0, "", pId, Integer.parseInt(wiId));
											}
										}
										else{
											if (!sqlCon.getAutoCommit()) {
												sqlCon.rollback();
												sqlCon.setAutoCommit(true);
											}
											mainCode = 400;
											subCode = 828;
											break;
										}
									}
								}
							}
							else
							{
								break;
							}


						}
						else
						{
							//Session is disconnected as Locking
							if (!sqlCon.getAutoCommit()) {
								sqlCon.rollback();
								sqlCon.setAutoCommit(true);
							}
							mainCode = 400;
							subCode = 828;
							break;
						}


					}
					preparedStmtObjGet.close();
					preparedStmtObjGet = null;
					getRecordMapDataPStmt.close();
					getRecordMapDataPStmt = null;

				}
			}
			else{
				mainCode = 11;

			}

			if (mainCode == 0)
			{
				if (!sqlCon.getAutoCommit()) {
					sqlCon.commit();
					sqlCon.setAutoCommit(true);
				}
				outputXML.append(sXMLGen.createOutputFile("WFCompleteWithSet"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>"+ mainCode + "</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(sXMLGen.closeOutputFile("WFCompleteWithSet"));
			} else
			{
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
		}
		catch (SQLException ex)
		{
			WFSUtil.printErr("", ex);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(ex.getErrorCode() == 0)
			{
				if(ex.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = (new JTSSQLError(ex.getSQLState())).getMessage() + "(SQL State : "+ ex.getSQLState() + ")";
			} else
			{
				subMessage = ex.getMessage();
			}
		} catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = nfe.toString();
		} catch (NullPointerException nullp)
		{
			WFSUtil.printErr("", nullp);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = nullp.toString();
		} catch (JTSException jtse)
		{
			WFSUtil.printErr("", jtse);
			mainCode = 400;
			subCode = jtse.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = jtse.getMessage();
		} catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = err.toString();
		} finally
		{
			try {
				if(preparedStmtObjGet!=null)
					preparedStmtObjGet.close();
			  }catch(Exception ex){
			}
			try {
				if(getParentWorkItemPStmt!=null)
					getParentWorkItemPStmt.close();
			  }catch(Exception ex){
			}
			try {
				if(getRecordMapDataPStmt!=null)
					getRecordMapDataPStmt.close();
			  }catch(Exception ex){
			}
			try {
				if(batchStmt!=null)
					batchStmt.close();
			  }catch(Exception ex){
			}
			try {
				if (!sqlCon.getAutoCommit()) {
					sqlCon.rollback();
					sqlCon.setAutoCommit(true);
				}
			}catch(Exception ex){
			}
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, mainMessage, subMessage);
			}
		}
		return outputXML.toString();
	}

/**
 * Serves the WFGetHistory and WFGetActionList calls. Each method reads its request through
 * XMLParser, builds the reply with XMLGenerator and reports failure by throwing WFSException with
 * a main and a sub code. The statement is closed in the finally block on every path.
 */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    /**
     * Doubles single quotes so the value stays inside an SQL string literal.
     */
    private static String quoteLiteral(String value) {
        // Example: O'Brien becomes O''Brien.
        return value.replace("'", "''");
    }

    /**
     * Implements a WFGetHistory call. This call retrieves history information
     * from the route log, filtered by the given HistoryOption.
     *
     * @param con A valid Connection object is passed here.
     * @param xmlParser XMLParser objects is parsed for input params
     * @param xmlGenerator XMLGenerator objects is parsed for WFGetHistory output
     * @return the WFGetHistory output XML
     */
    public String WFGetHistory(Connection con, XMLParser xmlParser,
        XMLGenerator xmlGenerator) throws JTSException, WFSException {

        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        @SuppressWarnings({"UnusedDeclaration"})
        String query = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMessage = null;
        String subMessage = null;
        String escalateMessage = "TEMPORARY";
        try {
            int sessionId = xmlParser.getIntOf("SessionId", 0, false);
            String engineName = xmlParser.getValueOf("EngineName");
            int DB_TYPE = ServerProperty.getReference().getDBType(engineName);
            int totalRecordToFetch = xmlParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true); //Default value is set to JTS batchsize.
            // The requested count is clamped to the range 1 to batch size. Example with a batch
            // size of 100: a request of 500, 0 or -5 becomes 100, and a request of 40 stays 40.
            if (totalRecordToFetch > ServerProperty.getReference().getBatchSize() || totalRecordToFetch <= 0) {
                totalRecordToFetch = ServerProperty.getReference().getBatchSize();
            }
            String actionIdList = xmlParser.getValueOf("ActionId", "", true);
            char historyLevel = xmlParser.getCharOf("HistoryOption", 'Q', false);
            String optionIndex = xmlParser.getValueOf("OptionIndex", "", false);
            String lastIndex = xmlParser.getValueOf("LastIndex", "0", true);
            String from = xmlParser.getValueOf("From", "", true);
            String to = xmlParser.getValueOf("To", "", true);
            char sortOption = xmlParser.getCharOf("SortOrder", 'A', true);
            char duration = xmlParser.getCharOf("Duration", '\0', true);
            // A Duration, when given, replaces any From and To values. The computed range is
            // echoed back in the From and To tags of the reply.
            if (duration != '\0') {
                String timeFromTo[] = WFSUtil.dateCalculator(duration, 'D', DB_TYPE);
                from = timeFromTo[0];
                to = timeFromTo[1];
            }
            // Quotes in From and To are doubled before they go into the date literal. An empty
            // bound adds no condition.
            String timeFilterFrom = (from.equals("")) ? " " : " AND ActionDateTime >= " + WFSUtil.TO_DATE(quoteLiteral(from), true, DB_TYPE);
            String timeFilterTo = (to.equals("")) ? " " : " AND ActionDateTime <= " + WFSUtil.TO_DATE(quoteLiteral(to), true, DB_TYPE);
            String timeFilter = timeFilterFrom + timeFilterTo;
            String lastindexFilter = "";
            StringBuffer infoTag = new StringBuffer(100);
            String SORT_ORDER = "";
            String query1 = "";
            String query2 = "";
            String query3 = "";
            if (WFSUtil.WFCheckSession(con, sessionId) != null) {
                // The fetch prefix and suffix ask for totalRecordToFetch + 1 rows, so the extra
                // row can show that more records remain.
                String query0 = "SELECT * from ( select "
                    + WFSUtil.getFetchPrefixStr(DB_TYPE, totalRecordToFetch + 1) + " ActivityId , Activityname , UserId , UserName , ActionId ,  ActionDateTime , AssociatedFieldId , AssociatedFieldName , WorkItemId ,ProcessInstanceId ,logid from routelogtable where ";
                // A SortOrder other than 'A' or 'D' adds no LastIndex filter and no direction, so
                // ORDER BY sorts ascending.
                switch (sortOption) {
                    case 'A':
                        // LastIndex is a LogId cursor. Ascending pages continue above it and
                        // descending pages continue below it, and "0" means start from the first
                        // page. Any other value must parse as a long, otherwise the
                        // NumberFormatException is reported as 400/802.
                        if (!lastIndex.equals("0")) {
                            lastindexFilter = " and LogId > " + Long.parseLong(lastIndex.trim());
                        }
                        SORT_ORDER = " ASC";
                        break;
                    case 'D':
                        if (!lastIndex.equals("0")) {
                            lastindexFilter = " and LogId < " + Long.parseLong(lastIndex.trim());
                        }
                        SORT_ORDER = " DESC";
                        break;
                }
                switch (historyLevel) { // Add where clause of query.
                    case 'P':   //Process Level
                        // Process level always leaves out rows whose processdefid is null or 0 and
                        // rows with actionid 0 or 202.
                        query = query0 + "processdefid is not null and processdefid != 0 and actionid != 0 and actionid != 202";
                        if (!(actionIdList.trim().equals("") || actionIdList.trim().equals("0"))) {
                            // only a comma separated list of numeric action ids may go into the query
                            if (!actionIdList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                                throw new NumberFormatException(actionIdList);
                            }
                            query = query + " and actionid in (" + actionIdList + ")";
                        } else {
                            // Process level with no ActionId uses this fixed list. User level
                            // below has no default list and returns every action except 0 and 202.
                            query = query + " and actionid in (21, 68, 69, 70, 501, 502, 503, 504, 505)";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and processdefid=" + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    case 'U': //User level
                        // User level always leaves out rows whose userid is null or 0 and rows
                        // with actionid 0 or 202.
                        query = query0 + "userid is not null and userid != 0 and actionid != 0 and actionid != 202";
                        if (!(actionIdList.trim().equals("") || actionIdList.trim().equals("0"))) {
                            // only a comma separated list of numeric action ids may go into the query
                            if (!actionIdList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                                throw new NumberFormatException(actionIdList);
                            }
                            query = query + " and actionid in (" + actionIdList + ")";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and userid=" + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    case 'Q': // Queue Level
                        if (!(actionIdList.trim().equals("") || actionIdList.trim().equals("0"))) {
                            // Queue level accepts a single id only. A list such as "50,51" fails
                            // parseInt and is reported as 400/802.
                            int actionId = Integer.parseInt(actionIdList);
                            if (actionId != 50 && actionId != 51 && actionId != 52 && actionId != 60 && actionId != 61
                                && actionId != 62 && actionId != 63 && actionId != 66 && actionId != 67) {
                                // An id outside the queue set raises code 15. The WFSException
                                // catch below rewrites the escalation to TEMPORARY, so the FATAL
                                // set here is not what the caller receives.
                                mainCode = 15;
                                subCode = 0;
                                mainMessage = WFSErrorMsg.getMessage(mainCode);
                                subMessage = WFSErrorMsg.getMessage(subCode);
                                escalateMessage = "FATAL";
                                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
                            }
                            query0 = query0 + " actionid in (" + actionIdList + ")";
                        } else {
                            query0 = query0 + " actionid in (50, 51, 52, 60, 61, 62, 63, 66, 67)";
                        }
                        // An OptionIndex other than "0" filters on AssociatedFieldId and must
                        // parse as a long.
                        if (!optionIndex.equals("0")) {
                            query0 = query0 + " and AssociatedFieldId=" + Long.parseLong(optionIndex.trim());
                        }
                        query = query0;
                        break;
                    case 'C':
                        if (actionIdList.trim().equals("") || actionIdList.trim().equals("0")) {
                            query = query0 + " actionid in (21, 50, 51, 52, 501, 502, 503, 504, 505) ";
                        } else {
                            // Only a single id is accepted here, and it is parsed, so only the
                            // number enters the SQL.
                            query = query0 + " actionid = " + Integer.parseInt(actionIdList.trim()) + " ";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and userid = " + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    default:
                        query = query0;
                        break;
                }

                stmt = con.createStatement();
                // The LogId order is applied inside the derived table A. Any limit that
                // getFetchSuffixStr adds outside it therefore counts rows that are already sorted.
                query0 = query + lastindexFilter + timeFilter + " ORDER BY Logid " + SORT_ORDER + ")  A" + WFSUtil.getFetchSuffixStr(DB_TYPE, totalRecordToFetch + 1, " Where ");
                stmt.execute(query0);
                rs = stmt.getResultSet();
                int msgcount = 1;
                int totalcount = 1;
                while (rs.next()) {
                    // Only the first totalRecordToFetch rows are written. The query asks for one
                    // extra row, which is counted in totalcount but not output. Example: with a
                    // limit of 10 and 11 rows returned, RetrievedCount is 10 and TotalCount is 11,
                    // which tells the caller another page exists.
                    if (msgcount < (totalRecordToFetch + 1)) {
                        if (msgcount == 1) {
                            infoTag.append("<HistoryList>\n");
                        }
                        infoTag.append("<HistoryInfo>\n");
                        infoTag.append(xmlGenerator.writeValueOf("ActivityId", rs.getString(1)));
                        infoTag.append(xmlGenerator.writeValueOf("ActivityName", rs.getString(2)));
                        infoTag.append(xmlGenerator.writeValueOf("UserId", rs.getString(3)));
                        infoTag.append(xmlGenerator.writeValueOf("Username", rs.getString(4)));
                        infoTag.append(xmlGenerator.writeValueOf("ActionId", rs.getString(5)));
                        infoTag.append(xmlGenerator.writeValueOf("ActionDateTime", rs.getString(6)));
                        infoTag.append(xmlGenerator.writeValueOf("FieldId", rs.getString(7)));
                        infoTag.append(xmlGenerator.writeValueOf("FieldName", rs.getString(8)));
                        infoTag.append(xmlGenerator.writeValueOf("WorkItemId", rs.getString(9)));
                        infoTag.append(xmlGenerator.writeValueOf("ProcessInstanceId", rs.getString(10)));
                        infoTag.append(xmlGenerator.writeValueOf("LogId", rs.getString(11)));
                        infoTag.append("</HistoryInfo>\n");
                        msgcount += 1;
                    }
                    totalcount += 1;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                stmt.close();
                // No rows sets code 18. That still builds a reply with MainCode 0 and the From and
                // To tags, but with no HistoryList, TotalCount or RetrievedCount. The finally
                // block does not throw for 18.
                if (msgcount == 1) {
                    mainCode = 18;
                    subCode = 0;
                    mainMessage = WFSErrorMsg.getMessage(mainCode);
                    subMessage = WFSErrorMsg.getMessage(subCode);
                    escalateMessage = "TEMPORARY";
                } else if (msgcount > 1) {
                    infoTag.append("</HistoryList>\n");
                    infoTag.append(xmlGenerator.writeValueOf("TotalCount", String.valueOf(totalcount - 1)));
                    infoTag.append(xmlGenerator.writeValueOf("RetrievedCount", String.valueOf(msgcount - 1)));
                }
            } else {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                escalateMessage = "TEMPORARY";
            }
            if (mainCode == 0) {
                /* Add output params in xmlGenerator output.*/
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGenerator.createOutputFile("WFGetHistory"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(infoTag);
                outputXML.append("<From>");
                outputXML.append(from);
                outputXML.append("</From>");
                outputXML.append("<To>");
                outputXML.append(to);
                outputXML.append("</To>");
                outputXML.append(xmlGenerator.closeOutputFile("WFGetHistory"));
            } else if (mainCode == 18) {
                /* Add output params in xmlGenerator output.*/
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGenerator.createOutputFile("WFGetHistory"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<From>");
                outputXML.append(from);
                outputXML.append("</From>");
                outputXML.append("<To>");
                outputXML.append(to);
                outputXML.append("</To>");
                outputXML.append(xmlGenerator.closeOutputFile("WFGetHistory"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "FATAL";
            // A non-zero vendor error code is reported with the driver's message. With error code
            // 0, only state 08S01 gets a text, and any other state leaves subMessage null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subMessage = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                subMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (WFSException e) {
            WFSUtil.printErr("", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            // A WFSException is always reported as TEMPORARY, with both messages looked up from
            // its own codes.
            escalateMessage = "TEMPORARY";
            subMessage = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Codes 0 and 18 fall through to the return, and both build outputXML first. Every
            // other code is thrown, so the return is never reached with outputXML still null.
            if (mainCode != 0 && mainCode != 18) {
                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
            }
        }
        return outputXML.toString();
    }

    /**
     * Implements a WFGetActionList call. Retrieves the names and IDs of all
     * the actions available, and the names of user-defined variables - if specified.
     * This method can return the following according to the OptionFlag:
     * o Only Actions defined in the setup : If OptionFlag is 'C'; default.
     * o User defined variables for process if specified : If OptionFlag is 'P' [ProcessDefId > 0].
     * o User defined variables for all process in the setup : If OptionFlag is 'P' [no ProcessDefId].
     * o Both actions and variables : If OptionFlag is 'B'.
     * The action names are taken from the resource bundle by the key WFS_Action_ followed by the action id.
     *
     * @param con A valid Connection object is passed here.
     * @param xmlInput Object of XMLParser is used here for getting the attributes of the tags
     * @param xmlGenerator Object of XMLGenerator for forming the necessary xml output
     */
    public String WFGetActionList(Connection con, XMLParser xmlInput, XMLGenerator xmlGenerator)
        throws JTSException, WFSException {
        StringBuffer output = null;
        Statement stmt = null;
        ResultSet rs = null;
        @SuppressWarnings({"UnusedDeclaration"})
        String query = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMessage = null;
        String subMessage = null;
        String escalateMessage = "TEMPORARY";
        StringBuffer Outdoc = null;
        try {
            int sessionId = xmlInput.getIntOf("SessionId", 0, false);
            String engineName = xmlInput.getValueOf("EngineName");
            String optionflag = xmlInput.getValueOf("OptionFlag", "C", true);
            int DBTYPE = ServerProperty.getReference().getDBType(engineName);
            WFParticipant userInfo = WMUser.WFCheckUpdateSession(con, sessionId, DBTYPE);
            // Only a valid session of a user participant ('U') is served. A missing session or any
            // other participant type gives code 11.
            if (userInfo == null || userInfo.gettype() != 'U') {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                escalateMessage = "TEMPORARY";
            } else {
                stmt = con.createStatement();
                Outdoc = new StringBuffer(500);
                StringBuffer enableActionIds = new StringBuffer(500);
                StringBuffer disabledActionIds = new StringBuffer(500);
                String actionId;
                mainCode = 0;
                // OptionFlag is compared without regard to case. 'B' runs both the action block
                // and the attribute block, and any other value returns only the exception block.
                if (optionflag.equalsIgnoreCase("C") || optionflag.equalsIgnoreCase("B")) {
                    Outdoc.append("<Actions>\n");
                    enableActionIds.append("<Enabled>\n");
                    disabledActionIds.append("<Disabled>\n");
                    // Actions of type 'S' are left out. A Status of "Y", in any case, lists the
                    // action under Enabled, and any other status lists it under Disabled.
                    rs = stmt.executeQuery("Select Status , ActionId from WFActionStatusTable Where Type != 'S'");
                    while (rs.next()) {
                        String status = rs.getString("Status");

                        if (status.equalsIgnoreCase("Y")) {
                            actionId = rs.getString("ActionId");
                            enableActionIds.append("<Action>\n");
                            enableActionIds.append(xmlGenerator.writeValueOf("Id", actionId));
                            // Each action name is looked up under the key WFS_Action_ followed by
                            // the action id.
                            enableActionIds.append(xmlGenerator.writeValueOf("Name", WfsStrings.getMessage("WFS_Action_" + actionId)));
                            enableActionIds.append("\n</Action>\n");
                        } else {
                            actionId = rs.getString("ActionId");
                            disabledActionIds.append("<Action>\n");
                            disabledActionIds.append(xmlGenerator.writeValueOf("Id", actionId));
                            disabledActionIds.append(xmlGenerator.writeValueOf("Name", WfsStrings.getMessage("WFS_Action_" + actionId)));
                            disabledActionIds.append("\n</Action>\n");
                        }
                    }
                    enableActionIds.append("</Enabled>\n");
                    disabledActionIds.append("</Disabled>\n");
                    Outdoc.append(enableActionIds);
                    Outdoc.append(disabledActionIds);
                    Outdoc.append("</Actions>\n");
                    rs.close();
                    rs = null;
                }
                if (optionflag.equalsIgnoreCase("P") || optionflag.equalsIgnoreCase("B")) {

                    String status, attributeName;
                    rs = null;
                    attributeName = "";
                    StringBuffer enabledAttributes = new StringBuffer(500), disabledAttributes = new StringBuffer(500);
                    boolean lastProcessOpen = false;
                    status = "";
                    int processDefId = xmlInput.getIntOf("ProcessDefId", 0, true);
                    Outdoc.append("<Attributes>\n");
                    // A positive ProcessDefId lists that one process's variables without grouping.
                    // Otherwise, variables of every process found in ProcessDefTable are grouped
                    // under ProcessDefinition elements.
                    if (processDefId > 0) {
                        /*** if DBTYPE == 1 blank entries of UserdefinedName are left out ***/
                        String QueryForSQL;
                        // Other database types drop only null names.
                        if (DBTYPE == 1) {
                            QueryForSQL = WFSUtil.join(DBTYPE, "Select distinct Status , UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            QueryForSQL = QueryForSQL + " VariableScope in ('U', 'I') and UserDefinedName != '' and VarMappingTable.ProcessDefID = " + processDefId;

                            query = QueryForSQL;
                        } else {
                            query = WFSUtil.join(DBTYPE, "Select distinct Status , UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = query + " VariableScope in ('U', 'I') and UserDefinedName is not null and VarMappingTable.ProcessDefID = " + processDefId;
                        }
                        rs = stmt.executeQuery(query);
                        while (rs.next()) {
                            status = rs.getString("Status");
                            // Status comes from the outer-joined WFVarStatusTable, so a variable
                            // with no status row reads as null and is listed as disabled. Any
                            // non-null status counts as enabled, whatever its value.
                            if (rs.wasNull()) {
                                disabledAttributes.append("<Attribute>\n");
                                disabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                disabledAttributes.append("\n</Attribute>\n");
                            } else {
                                enabledAttributes.append("<Attribute>\n");
                                enabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                enabledAttributes.append("\n</Attribute>\n");
                            }
                        }
                    } else {
                        String QueryForSQL;
                        /*** if DBTYPE == 1 blank entries of UserdefinedName are left out ***/
                        if (DBTYPE == 1) {
                            QueryForSQL = WFSUtil.join(DBTYPE, "Select distinct VarMappingTable.ProcessDefId, Status, UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = QueryForSQL + " VariableScope in ('U', 'I') and UserDefinedName != '' and VarMappingTable.ProcessDefId in (Select ProcessDefId from ProcessDefTable)";
                        } else {
                            query = WFSUtil.join(DBTYPE, "Select distinct VarMappingTable.ProcessDefId, Status, UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = query + " VariableScope in ('U', 'I') and UserDefinedName is not null and VarMappingTable.ProcessDefId in (Select ProcessDefId from ProcessDefTable)";
                        }
                        rs = stmt.executeQuery(query);
                        int current_ProcessId = 0;
                        while (rs.next()) {
                            // A new ProcessDefinition element opens only when the row's
                            // ProcessDefId is greater than the one currently open. A row with a
                            // smaller or equal id is added to the group already open. processDefId
                            // starts at zero or below in this branch, so the first row always
                            // opens a group.
                            if ((current_ProcessId = rs.getInt("ProcessDefId")) > processDefId) {
                                if (processDefId > 0) { //Avoids closing a ProcessDefinition before the first one
                                    if (enabledAttributes.length() > 0) {
                                        Outdoc.append("<Enabled>\n");
                                        Outdoc.append(enabledAttributes);
                                        Outdoc.append("</Enabled>\n");
                                    }
                                    if (disabledAttributes.length() > 0) {
                                        Outdoc.append("<Disabled>\n");
                                        Outdoc.append(disabledAttributes);
                                        Outdoc.append("</Disabled>\n");
                                    }
                                    Outdoc.append("</ProcessDefinition>\n");
                                }
                                processDefId = current_ProcessId;
                                Outdoc.append("<ProcessDefinition>\n");
                                Outdoc.append("" + xmlGenerator.writeValueOf("Id", processDefId + "") + "\n");
                                enabledAttributes = new StringBuffer(500);
                                disabledAttributes = new StringBuffer(500);
                            }
                            status = rs.getString("Status");
                            if (rs.wasNull()) {
                                disabledAttributes.append("<Attribute>\n");
                                disabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                disabledAttributes.append("\n</Attribute>\n");
                            } else {
                                enabledAttributes.append("<Attribute>\n");
                                enabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                enabledAttributes.append("\n</Attribute>\n");
                            }
                        }
                        lastProcessOpen = processDefId > 0;
                    }
                    // This writes the collected attributes of the single process, or of the last
                    // process of the list. A list with no entries produces no Enabled or Disabled
                    // element.
                    if (enabledAttributes.length() > 0) {
                        Outdoc.append("<Enabled>\n");
                        Outdoc.append(enabledAttributes);
                        Outdoc.append("</Enabled>\n");
                    }
                    if (disabledAttributes.length() > 0) {
                        Outdoc.append("<Disabled>\n");
                        Outdoc.append(disabledAttributes);
                        Outdoc.append("</Disabled>\n");
                    }
                    if (lastProcessOpen)
                        Outdoc.append("</ProcessDefinition>\n");    //closes the last process
                    Outdoc.append("</Attributes>\n");
                    rs.close();
                    rs = null;
                }
            }

            if (mainCode == 0) { // No exceptions
                /* Add output params in xmlGenerator output.*/
                output = new StringBuffer(500);
                output.append(xmlGenerator.createOutputFile("WFGetActionList"));
                output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                output.append(Outdoc);
                output.append(xmlGenerator.closeOutputFile("WFGetActionList"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subMessage = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                subMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (WFSException e) {

            // Every WFSException raised in this method is reported as code 18 with sub code 0,
            // whatever its own codes were. The finally block throws for any non-zero code, so the
            // caller receives an exception here. WFGetHistory instead returns an empty result for
            // 18.
            mainCode = 18;
            subCode = 0;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            subMessage = WFSErrorMsg.getMessage(subCode);
            escalateMessage = "TEMPORARY";
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero code, including 18, is thrown. output is built, and returned, only when
            // the code is 0.
            if (mainCode != 0) { //Otherwise the output object is used for returning the request.
                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
            }
        }
        return output.toString();
    }

/**
 * Serves miscellaneous workflow calls. Each method returns an XML document whose
 * Exception/MainCode is 0 on success, and reports any failure by throwing WFSException instead of
 * returning.
 */
    /**
     * Implements Msg='WFSetActionList'. Enables/Disables the created
     * actions and sets the enabled variables of a process.
     */
    public String WFSetActionList(Connection conn, XMLParser xmlParserInput,
            XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;

        int errorCode = 0, subErrorCode = 0;
        String errorDescription = null, errorDetail = null, errorType = "TEMPORARY";

        try {
            int sessionId = xmlParserInput.getIntOf("SessionId",
                    0, false);
            String engineName = xmlParserInput
                    .getValueOf("EngineName");
            int iDbType = ServerProperty.getReference().getDBType(engineName);

            WFParticipant participant = null;
            boolean isUpdated = false;

            // a null participant means the user session is invalid
            participant = WMUser.WFCheckUpdateSession(conn, sessionId, iDbType);
            // Only user participants ('U') may change actions. Any other participant type gets the
            // same error 11 as an invalid session.
            if (participant != null
                    && (participant.gettype() == 'U')) {
                int iProcessDefId = 0;
                String strEnabledList, strDisabledList, strEnabledVarList;

                strEnabledList = xmlParserInput.getValueOf(
                        "EnabledList", "", true);
                strDisabledList = xmlParserInput
                        .getValueOf("DisabledList",
                                "", true);

                if (strEnabledList.equalsIgnoreCase("") == false) {
                    // Enabling actions; the ids are placed in the query, so only numeric lists are accepted
                    if (!strEnabledList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                        throw new NumberFormatException("Invalid action id list : " + strEnabledList);
                    }
                    String strBuffEnableListQuery = "Update WFActionStatusTable Set Status = 'Y' "
                            + "Where ActionId in(" + strEnabledList + ")";
                    stmt = conn.createStatement();
                    stmt.execute(strBuffEnableListQuery);
                    stmt.close();
                    isUpdated = true;
                }

                // Runs after the enable step, so an id in both lists ends up as 'N'. A malformed
                // disabled list is rejected only after the enabled update has already been
                // executed.
                if (strDisabledList.equalsIgnoreCase("") == false) {
                    // Disabling actions; the ids are placed in the query, so only numeric lists are accepted
                    if (!strDisabledList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                        throw new NumberFormatException("Invalid action id list : " + strDisabledList);
                    }
                    String strBuffDisableListQuery = "Update WFActionStatusTable Set Status = 'N' "
                            + "Where ActionId in(" + strDisabledList + ")";
                    stmt = conn.createStatement();
                    stmt.execute(strBuffDisableListQuery);
                    stmt.close();
                    isUpdated = true;
                }

                iProcessDefId = xmlParserInput.getIntOf(
                        "ProcessDefId", 0, true);
                // Variable states are touched only when a positive ProcessDefId is given. With 0,
                // a cache refresh and log still run below for process id 0 if an action list was
                // applied.
                if (iProcessDefId > 0) {
                    // Enabling variables
                    strEnabledVarList = xmlParserInput
                            .getValueOf(
                                    "EnabledVarList",
                                    "", true);
                    // The process's variable status is replaced as a whole. All its rows are
                    // deleted, then one 'Y' row is inserted per comma-separated name, so an empty
                    // EnabledVarList leaves the process with no rows.
                    String strBuffDelQuery = "Delete from WFVarStatusTable Where ProcessDefId = "
                            + iProcessDefId;
                    stmt = conn.createStatement();
                    stmt.execute(strBuffDelQuery);
                    stmt.close();

                    StringTokenizer st = new StringTokenizer(
                            strEnabledVarList, ",");
                    String strBuffInsQuery = "Insert into WFVarStatusTable Values("
                            + iProcessDefId + ",?,'Y')";
                    pstmt = conn.prepareStatement(strBuffInsQuery);
                    // StringTokenizer skips empty tokens, so "a,,b" inserts two rows, and a
                    // repeated name is inserted again. Names are bound as parameters, not placed
                    // in the text.
                    while (st.hasMoreTokens()) {
                        String varName = (String) st.nextElement();
                        WFSUtil.DB_SetString(1, varName, pstmt, iDbType);
                        pstmt.execute();
                    }
                    pstmt.close();
                    isUpdated = true;

                }
                // The cache refresh and log happen only if at least one of the three updates ran.
                // A request with empty lists and no ProcessDefId changes nothing and still returns
                // MainCode 0.
                if (isUpdated) {
                    // refresh the cached actions and log the change
                    CachedActionObject.getReference().setCacheObject(conn,
                            engineName, iProcessDefId);
                    WFSUtil.genLog(engineName, conn, iProcessDefId, "", 0, "",
                            76, participant
                                    .getid(), 0, "", 0, participant.getname());
                }
            } else {
                errorCode = 11;
                subErrorCode = 0;
                errorDescription = WFSErrorMsg.getMessage(errorCode);
                errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                errorType = "TEMPORARY";
            }

            if (errorCode == 0) {
                String strBuffEnd = "<Exception>\n" + "<MainCode>"
                        + errorCode + "</MainCode>\n" + "</Exception>\n";
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen
                        .createOutputFile("WFSetActionList"));
                outputXML.append(strBuffEnd);
                outputXML.append(xmlGen
                        .closeOutputFile("WFSetActionList"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errorCode = 15;
            subErrorCode = 801;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "FATAL";
            // Only a driver error code of 0 with SQL state 08S01 gets a detail text. Other
            // zero-code errors leave errorDetail null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError jtsSQL = new JTSSQLError(e.getSQLState());
                    errorDetail = jtsSQL.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                errorDetail = e.getMessage();
            }

        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            errorCode = 400;
            subErrorCode = 802;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = nfe.toString();

        } catch (NullPointerException ne) {
            WFSUtil.printErr("", ne);
            errorCode = 400;
            subErrorCode = 803;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = ne.toString();

        } catch (WFSException wfse) {
            errorCode = 18;
            subErrorCode = 0;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = WFSErrorMsg.getMessage(subErrorCode);

        } catch (JTSException jtse) {
            errorCode = 400;
            subErrorCode = jtse.getErrorCode();
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = jtse.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = e.toString();
        } catch (Error er) {
            WFSUtil.printErr("", er);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = er.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero errorCode, whether set in the try or by a catch, leaves the method
            // through this exception. The return below therefore runs only on success, when
            // outputXML has been built.
            if (errorCode != 0) {
                throw new WFSException(errorCode, subErrorCode, errorType,
                        errorDescription, errorDetail);
            }
        }

        return outputXML.toString();
    }

    /**
     * Implements Msg='WFFetchProcessDefinition'. Fetches the activities and
     * transitions of the latest version of a process.
     */
    private String WFFetchProcessDefinition(Connection conn,
            XMLParser xmlParserInput, XMLGenerator xmlGen) throws JTSException,
            WFSException {
        StringBuffer outputXML = null;
        int errorCode = 0, subErrorCode = 0;
        String errorDescription = null, errorDetail = null, errorType = "TEMPORARY";

        ResultSet rs = null;
        PreparedStatement pstmt = null;
        int iProcessDefId = 0;
        int iActivityId = -1;
        int iActivityType = 0;

        try {
            int sessionId = xmlParserInput.getIntOf("SessionId",
                    0, false);
            String engineName = xmlParserInput
                    .getValueOf("EngineName");

            String processDefinitionName = xmlParserInput.getValueOf(
                    "Name").trim();
            WFParticipant participant = null;

            // a null participant means the user session is invalid
            participant = WFSUtil.WFCheckSession(conn, sessionId);
            StringBuffer sbProcessReport = new StringBuffer(100);
            int iDbType = ServerProperty.getReference().getDBType(engineName);
            if (participant != null) {
                // Auto-commit is turned off for the reads. The finally block turns it back on
                // whatever its state was on entry.
                if (conn.getAutoCommit() == true)
                    conn.setAutoCommit(false);
                sbProcessReport.append("<Name>" + processDefinitionName + "</Name>");

                // Takes the highest versionno of the named process. For each of its activities it
                // left-joins the newest version of any imported process, so activities without an
                // import still come back, with nulls in those columns.
                pstmt = conn.prepareStatement("SELECT a.ProcessDefId, a.ActivityId, "
                        + "a.ActivityType, a.ActivityName, a.xLeft, a.ytop, ImportedProcessName, c.ProcessDefId, a.ActivityIcon "
                        + "FROM ProcessDefTable c INNER JOIN (SELECT distinct importedprocessname, activityid, processdefid "
                        + "from ImportedProcessDefTable) b "
                        + "ON c.ProcessName = b.ImportedProcessName AND c.versionno = (SELECT max(versionno) from processdeftable WHERE processname = b.importedprocessname) "
                        + "RIGHT OUTER JOIN ActivityTable a ON b.ActivityId = a.ActivityId AND b.ProcessDefID = a.ProcessDefId "
                        + "WHERE a.processdefid  = (SELECT processdefid from processdeftable WHERE processname = ? and versionno =  "
                        + "(SELECT max(versionno) from processdeftable where processname = ?))");
                pstmt.setString(1,processDefinitionName);
                pstmt.setString(2,processDefinitionName);
                pstmt.execute();
                rs = pstmt.getResultSet();

                boolean isProcessDefined = false;

                while (rs.next()) {
                    if (!isProcessDefined) {
                        isProcessDefined = true;
                        // Two result columns are named ProcessDefId. Lookup by label returns the
                        // first one, a.ProcessDefId, which is the id of the fetched process
                        // version itself.
                        iProcessDefId = rs.getInt("ProcessDefId");
                        sbProcessReport.append("<WorkflowProcess>");
                        sbProcessReport.append("<Id>" + iProcessDefId + "</Id>");
                        sbProcessReport.append("<Name>" + processDefinitionName + "</Name>");
                        sbProcessReport.append("<Activities>\n");
                    }
                    iActivityId = rs.getInt("ActivityId");
                    iActivityType = rs.getInt("ActivityType");
                    sbProcessReport.append("<Activity>");
                    sbProcessReport.append("<Id>" + iActivityId + "</Id>");
                    sbProcessReport.append("<Name>" + rs.getString("ActivityName") + "</Name>");
                    sbProcessReport.append("<Left>" + rs.getInt("xLeft") + "</Left>");
                    sbProcessReport.append("<Top>" + rs.getInt("ytop") + "</Top>");
                    sbProcessReport.append("<ActivityType>" + iActivityType + "</ActivityType>");
                    // activity type 18 is an embedded subprocess
                    if(iActivityType == 18) {
                        sbProcessReport.append("<Subprocess>SubProcess</Subprocess>");
                        sbProcessReport.append("<Name>" + rs.getString("ImportedProcessName") + "</Name>");
                        sbProcessReport.append("<Id>" + rs.getString(8) + "</Id>");
                    }
                    sbProcessReport.append("<ActivityIcon>");	
				    // getBIGData returns the column text at index 0 and its length at index 1. The
				    // text is turned back into bytes in the server character set before encoding,
				    // and Length reports the value from index 1, not the size of the encoded text.
				    Object response[] = WFSUtil.getBIGData(conn,rs,"ActivityIcon",iDbType,ServerProperty.getReference().getCharacterSet());
				    byte[] bOldBlob = ((String)response[0]).getBytes(ServerProperty.getReference().getCharacterSet());
				    int iOldBlobLength = (Integer)response[1];
					sbProcessReport.append((EncodeImage.encodeImageData(bOldBlob))); 
					sbProcessReport.append("</ActivityIcon>");
					sbProcessReport.append("<Length>" + String.valueOf(iOldBlobLength) + "</Length>");
					sbProcessReport.append("</Activity>\n");
                }
                // Closed here so pstmt and rs can be reused for the transition query. The finally
                // block covers the exception paths.
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                // No rows means no process of that name exists, which is reported as error 901.
                if (isProcessDefined) {
                	sbProcessReport.append("</Activities>");
                    sbProcessReport.append("<Transitions>");                   

                    // iProcessDefId is an int, so placing it into the query text needs no quoting.
                    pstmt = conn
                            .prepareStatement("SELECT SourceId,Color, TargetId "
                                    + "FROM  WorkstageLinkTable WHERE ProcessDefId="
                                    + iProcessDefId);
                    pstmt.execute();

                    rs = pstmt.getResultSet();

                    while (rs.next()) {
                        sbProcessReport.append("<Transition>");
                        sbProcessReport.append("<From>" + rs.getInt("SourceId") + "</From>");
                        sbProcessReport.append("<To>" + rs.getInt("TargetId") + "</To>");
                        sbProcessReport.append("<Color>" + rs.getInt("Color") + "</Color>");
                        sbProcessReport.append("<TransitionType>T</TransitionType>");
                        sbProcessReport.append("</Transition>");
                    }
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    sbProcessReport.append("</Transitions>\n");
                    sbProcessReport.append("</WorkflowProcess>\n");
                } else {
                    errorCode = 901;
                    subErrorCode = 0;
                    errorDescription = WFSErrorMsg.getMessage(errorCode);
                    errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                    errorType = "TEMPORARY";
                }
            } else {
                errorCode = 11;
                subErrorCode = 0;
                errorDescription = WFSErrorMsg.getMessage(errorCode);
                errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                errorType = "TEMPORARY";
            }

            if (errorCode == 0) {
                String strBuffEnd = "<Exception>\n"
                        + "<MainCode>" + errorCode + "</MainCode>\n"
                        + "</Exception>\n";
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen
                        .createOutputFile("WFFetchProcessDefinition"));
                outputXML.append(strBuffEnd);
                outputXML.append("<Report>\n");
                outputXML.append(sbProcessReport);
                outputXML.append("</Report>");
                outputXML.append(xmlGen
                        .closeOutputFile("WFFetchProcessDefinition"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errorCode = 15;
            subErrorCode = 801;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError jtsSQL = new JTSSQLError(e.getSQLState());
                    errorDetail = jtsSQL.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                errorDetail = e.getMessage();
            }

        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            errorCode = 400;
            subErrorCode = 802;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = nfe.toString();

        } catch (NullPointerException ne) {
            WFSUtil.printErr("", ne);
            errorCode = 400;
            subErrorCode = 803;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = ne.toString();

        } catch (WFSException wfse) {
            errorCode = 18;
            subErrorCode = 0;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorDetail = WFSErrorMsg.getMessage(subErrorCode);
            errorType = "TEMPORARY";

        } catch (JTSException jtse) {
            WFSUtil.printErr("", jtse);
            errorCode = 400;
            subErrorCode = jtse.getErrorCode();
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = jtse.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = e.toString();
        } catch (Error er) {
            WFSUtil.printErr("", er);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = er.toString();
        } finally {
            try {
                if (conn.getAutoCommit() == false) {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (SQLException e) {
            }
            // Any non-zero errorCode leaves through this exception, so the return below runs only
            // on success with outputXML built.
            if (errorCode != 0) {
                throw new WFSException(errorCode, subErrorCode, errorType,
                        errorDescription, errorDetail);
            }
        }

        return outputXML.toString();
    }

/**
 * Service handlers that save and read the export cabinet settings and
 * look up the session of a registered process server.
 */
	public String WFSetExportCabinetInfo(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{
		StringBuffer outputStr=null;	
		PreparedStatement Pstmt=null;
		int strt=0,end=0,mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null;
		String errType = "TEMPORARY";
		ResultSet rs = null;
		String PDBStr ="";
		Statement stmt=null;
		
		try{

			int sessionId = parser.getIntOf("SessionId",0,false);
			String engineName = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionId);
			char operation = parser.getCharOf("Operation",'I',false);


			strt=parser.getStartIndex("SourceCabinet",0,0);
			end=parser.getEndIndex("SourceCabinet",strt,0);
			String SDBUser = parser.getValueOf("DBUser",strt,end);
			String SDBPass = parser.getValueOf("DBPassword",strt,end);
			String KeepSrcIS = parser.getValueOf("KeepSourceIS",strt,end);
			
			strt=parser.getStartIndex("TargetCabinet",0,0);
			end=parser.getEndIndex("TargetCabinet",strt,0);
			String TDBUser = parser.getValueOf("DBUser",strt,end);
			String TDBPass = parser.getValueOf("DBPassword",strt,end);
			String wsInfo =  parser.getValueOf("WebServerInfo",strt,end);
			String AppServerIP = parser.getValueOf("AppServerIP",strt,end);
			String AppServerType = parser.getValueOf("AppServerType",strt,end);
			String strAppServerPort = parser.getValueOf("AppServerPort",strt,end);
			String tCabinetName = parser.getValueOf("EngineName",strt,end);
			String tSiteId = parser.getValueOf("SiteId",strt,end);
			String tVolId = parser.getValueOf("VolumeId",strt,end);

			if(strAppServerPort.length()<=0)
				strAppServerPort = "0";			
			if(tSiteId.length()<=0)
				tSiteId = "0";
			if(tVolId.length()<=0)
				tVolId = "0";

			if(participant == null)
			{
				mainCode=11;
				subCode=0;
				mainMessage=WFSErrorMsg.getMessage(mainCode);
				subMessage=WFSErrorMsg.getMessage(subCode);
				errType ="TEMPORARY";
			}
			else
			{
				switch(operation)
				{
					case 'I' :	stmt = con.createStatement();
								rs = stmt.executeQuery(" Select * from WFExportInfoTable ");
								// only one export configuration row is allowed
								if(rs.next())
								{
									mainCode = 400;
									subCode = 931;
									mainMessage = WFSErrorMsg.getMessage(mainCode);
									errType = "TEMPORARY";
									subMessage = WFSErrorMsg.getMessage(subCode);
									rs.close();
									rs = null;

									stmt.close();
									stmt = null;
								}
								else
								{
									StringBuffer sqlStr = new StringBuffer();
									sqlStr.append("INSERT Into WFExportInfoTable (SourceUserName, SourcePassword, KeepSourceIS, TargetCabinetName,");
									sqlStr.append(" AppServerIP, AppServerPort ,TargetUserName , TargetPassword ,");
									sqlStr.append(" SiteId, VolumeId, WebServerInfo)");
									Pstmt = con.prepareStatement(sqlStr.toString() + " values(?,?,?,?,?,?,?,?,?,?,?)");
									WFSUtil.DB_SetString(1,SDBUser.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(2,SDBPass.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(3,KeepSrcIS.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(4,tCabinetName.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(5,AppServerIP.trim(),Pstmt,dbType);
									Pstmt.setInt(6,Integer.parseInt(strAppServerPort));
									WFSUtil.DB_SetString(7,TDBUser.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(8,TDBPass.trim(),Pstmt,dbType);
									Pstmt.setInt(9,Integer.parseInt(tSiteId));
									Pstmt.setInt(10,Integer.parseInt(tVolId));
									WFSUtil.DB_SetString(11,wsInfo.trim(),Pstmt,dbType);
									Pstmt.executeUpdate();
								}
								break;
					case 'U' :	Pstmt = con.prepareStatement("Update WFExportInfoTable set SourceUserName = ?, SourcePassword=?, KeepSourceIS=?, TargetCabinetName=?, AppServerIP=?, AppServerPort=?, TargetUserName=?, TargetPassword=?, SiteId=?, VolumeId=?, WebServerInfo=?");
								WFSUtil.DB_SetString(1,SDBUser.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(2,SDBPass.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(3,KeepSrcIS.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(4,tCabinetName.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(5,AppServerIP.trim(),Pstmt,dbType);
								Pstmt.setInt(6,Integer.parseInt(strAppServerPort));
								WFSUtil.DB_SetString(7,TDBUser.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(8,TDBPass.trim(),Pstmt,dbType);
								Pstmt.setInt(9,Integer.parseInt(tSiteId));
								Pstmt.setInt(10,Integer.parseInt(tVolId));
								WFSUtil.DB_SetString(11,wsInfo.trim(),Pstmt,dbType);
								int updateCount = Pstmt.executeUpdate();

								if(updateCount<=0)
								{	
									mainCode = 400;
									subCode = 931;
									mainMessage = WFSErrorMsg.getMessage(mainCode);
									errType = "TEMPORARY";
									subMessage = WFSErrorMsg.getMessage(subCode);
								}           	
								break;
					case 'D' :	
						Pstmt = con.prepareStatement("delete from WFExportInfoTable");
						Pstmt.execute();
						Pstmt.close();
						Pstmt=null;
						break;
				}
			}
			if(mainCode==0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFSetExportCabinetInfo"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(generator.closeOutputFile("WFSetExportCabinetInfo"));
			}
		} 
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 931;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = er.toString();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
				if(Pstmt!=null)
				{
					Pstmt.close();
					Pstmt = null;	
				}
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,errType,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}

	public String WFGetExportCabinetInfo(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{

		StringBuffer outputStr=null;	
		int mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null,errType = "TEMPORARY";
		String PDBStr ="";
		String sourceDBTag = "SourceCabinet";
		String tagName ="TargetCabinet";
		StringBuffer extraStr = new StringBuffer(100);
		Statement stmt = null;
		ResultSet rs =null;
		try{
			int sessionId = parser.getIntOf("SessionId",0,false);
			String engineName = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionId);

			if(participant == null)
			{
				mainCode=11;
				subCode=0;
				mainMessage=WFSErrorMsg.getMessage(mainCode);
				subMessage=WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			else
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery(" Select * from WFExportInfoTable");
				if(rs.next())
				{
					extraStr.append("<"+sourceDBTag+">\n");
					extraStr.append(generator.writeValueOf("DBUser",rs.getString(1)));
					extraStr.append("<DBPassword></DBPassword>");
					extraStr.append(generator.writeValueOf("KeepSourceIS",rs.getString(3)));
					extraStr.append("</"+sourceDBTag+">");

					extraStr.append("<"+tagName+">\n");
					extraStr.append(generator.writeValueOf("EngineName",rs.getString(4)));
					extraStr.append(generator.writeValueOf("AppServerIP",rs.getString(5)));
					extraStr.append(generator.writeValueOf("AppServerPort",String.valueOf(rs.getInt(6))));
					extraStr.append(generator.writeValueOf("DBUser",rs.getString(7)));
					extraStr.append("<DBPassword></DBPassword>");
					extraStr.append(generator.writeValueOf("SiteId",String.valueOf(rs.getInt(9))));
					extraStr.append(generator.writeValueOf("VolumeId",String.valueOf(rs.getInt(10))));
					extraStr.append(generator.writeValueOf("WebServerInfo",rs.getString(11)));
					extraStr.append("</"+tagName+">");

					rs.close();
					rs =null;
				}
				else
				{
					mainCode = 18;
					subCode = 0;
					mainMessage = WFSErrorMsg.getMessage(mainCode);
				}
			}
			if(mainCode==0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFGetExportCabinetInfo"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(extraStr);
				outputStr.append(generator.closeOutputFile("WFGetExportCabinetInfo"));
			}
		} 
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = er.toString();
		}

		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
				if (stmt !=null)
				{	
					stmt.close();
					stmt =null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,errType,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}
	public String WFCheckPurgeUserSession(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{
		StringBuffer outputStr=null;	
		int mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null,errType = "TEMPORARY";
		int CSSession = 0;
		StringBuffer extraStr = new StringBuffer(500);
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			int PSSession = parser.getIntOf("SessionId",0,false);
			String engineName=parser.getValueOf("EngineName");
			String PSName = parser.getValueOf("CSName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WMUser.WFCheckUpdateSession(con,PSSession,dbType);
			if(participant == null || participant.gettype() != 'U')
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			else
			{
				participant.getid();
				participant.getname();
				if(PSName != null && !PSName.trim().equals(""))
				{
					stmt = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName=? ");
					WFSUtil.DB_SetString(1,PSName.trim(),stmt,dbType);
					rs = stmt.executeQuery();
					if(rs.next())
						CSSession = rs.getInt(1);
					if(rs !=null)
					{
						rs.close();
					}
				}
				if(stmt !=null)
				{
					stmt.close();
				}
			}
			if(mainCode == 0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFCheckPurgeUserSession"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(generator.writeValueOf("CSSession",String.valueOf(CSSession)));
				outputStr.append(extraStr);
				outputStr.append(generator.closeOutputFile("WFCheckPurgeUserSession"));
			}
		}
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(WFSException e) 
		{
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			errType = "TEMPORARY";
		}
		catch (JTSException e) 
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = e.getMessage();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = er.toString();
		}
		finally
		{
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;	
				}
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,errType,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}

	public String WFSetSourceCabinetInfo(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		Statement statement = null;
		PreparedStatement pstmt= null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer buffer = new StringBuffer(500);
		String query="";
		try{
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String engineName = xmlParserObject.getValueOf("EngineName");
			char operationType = xmlParserObject.getCharOf("Operation", '\0', false);
			int dbType = ServerProperty.getReference().getDBType(engineName);	

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			
			String isSourceIs="";
			String sourceCabinet = "";
			int siteId =0;
			String appServerIp="";
			int appServerPort=0;
			
			if(operationType != 'D') {
				isSourceIs = xmlParserObject.getValueOf("IsSourceIS", "", false);
				siteId = xmlParserObject.getIntOf("SiteId", 0, false);
				sourceCabinet = xmlParserObject.getValueOf("SourceCabinet", "", false);
				appServerIp = xmlParserObject.getValueOf("AppServerIP", "", false);
				appServerPort = xmlParserObject.getIntOf("AppServerPort", 0, false);
			}
			

			if(participant != null){
				switch (operationType){

				case 'I': {
					statement= con.createStatement();
					query = "Select * from WFSourceCabinetInfoTable ";
					resultSet = statement.executeQuery(query);
					if(resultSet.next()){
						mainCode = 400;
						subCode = 931;
						mainDesc = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						subDesc = WFSErrorMsg.getMessage(subCode);
						resultSet.close();
						resultSet = null;
						statement.close();
						statement = null;
						break;
					}
					buffer.setLength(0);
					buffer.append("INSERT Into WFSourceCabinetInfoTable (IsSourceIS, SiteId, SourceCabinet, AppServerIP, AppServerPort)");
					buffer.append(" values(?,?,?,?,?)");
					pstmt=con.prepareStatement(buffer.toString());
					
					WFSUtil.DB_SetString(1, isSourceIs.trim(), pstmt, dbType);
					pstmt.setInt(2, siteId);
					WFSUtil.DB_SetString(3, sourceCabinet.trim(), pstmt, dbType);
					WFSUtil.DB_SetString(4, appServerIp.trim(), pstmt, dbType);
					pstmt.setInt(5, appServerPort);
					
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt=null;
					break;
				}

				case 'D': {
					pstmt = con.prepareStatement("delete from WFSourceCabinetInfoTable");
					pstmt.execute();
					pstmt.close();
					break;
				}

				case 'U': {
					String updateQuery = "Update WFSourceCabinetInfoTable set IsSourceIS=?, SiteId=?, SourceCabinet=?, AppServerIP=?, AppServerPort=?";
					pstmt=con.prepareStatement(updateQuery);
					WFSUtil.DB_SetString(1, isSourceIs.trim(), pstmt, dbType);
					pstmt.setInt(2, siteId);
					WFSUtil.DB_SetString(3, sourceCabinet.trim(), pstmt, dbType);
					WFSUtil.DB_SetString(4, appServerIp.trim(), pstmt, dbType);
					pstmt.setInt(5, appServerPort);
					
					if(pstmt.executeUpdate() > 0) {
						break;
					} else {
						mainCode = 400;
						subCode = 931;
						mainDesc = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						subDesc = WFSErrorMsg.getMessage(subCode);
					}
					break;
				}
				}
			} else{
				mainCode = 11;
				subCode = 0;
				mainDesc=WFSErrorMsg.getMessage(mainCode);
				subDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}	

			if(mainCode == 0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFSetSourceCabinetInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>");
				outputXML.append(mainCode);
				outputXML.append("</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlGenObj.closeOutputFile("WFSetSourceCabinetInfo"));
			}

		} catch(SQLException se) {
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0) {
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01")) {
					JTSSQLError err = new JTSSQLError(sState);
					subDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			} else {
				subDesc = se.getMessage();
			}
		} catch(NumberFormatException ne) {
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		} catch(NullPointerException ne) {
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		} catch(WFSException wm) {
			mainCode = 18;
			subCode = 0;
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=WFSErrorMsg.getMessage(subCode);
		} catch(JTSException jts) {
			mainCode = 400;
			subCode = jts.getErrorCode();
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=jts.getMessage();
		} catch(Exception e) {
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = e.toString();
		} catch(Error er) {
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = er.toString();
		} finally {
			try {
				if(resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if(pstmt !=null){
					pstmt.close();
					pstmt= null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
			} catch(Exception e) { }

			if(mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, mainDesc, subDesc);
			}
		}
		return outputXML.toString();
	
	}

	public String WFGetSourceCabinetInfo(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement statement = null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer response = new StringBuffer(500);
		int rowCount=0;
		try{
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String engineName = xmlParserObject.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engineName);	
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);

			if(participant != null){
				statement= con.createStatement();
				resultSet = statement.executeQuery(" Select * from WFSourceCabinetInfoTable");
				if (resultSet.next()){
					response.append(xmlGenObj.writeValueOf("IsSourceIS", resultSet.getString(1)));
					response.append(xmlGenObj.writeValueOf("SiteId", String.valueOf(resultSet.getInt(2))));
					response.append(xmlGenObj.writeValueOf("SourceCabinet", resultSet.getString(3)));
					response.append(xmlGenObj.writeValueOf("AppServerIP", resultSet.getString(4)));
					response.append(xmlGenObj.writeValueOf("AppServerPort", String.valueOf(resultSet.getInt(5))));
				} else {
					mainCode = 18;
					subCode = 0;
					mainDesc=WFSErrorMsg.getMessage(mainCode);
				}
				resultSet.close();
				resultSet = null;
				statement.close();
				statement = null;
			} else {
				mainCode = 11;
				subCode = 0;
				mainDesc=WFSErrorMsg.getMessage(mainCode);
				subDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}	
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFGetSourceCabinetInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>");
				outputXML.append(mainCode);
				outputXML.append("</MainCode>\n");
				outputXML.append("</Exception>\n");

				outputXML.append(response);
				
				outputXML.append(xmlGenObj.closeOutputFile("WFGetSourceCabinetInfo"));
			}
		}
		catch(SQLException se)
		{
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0)
			{
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(sState);
					subDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			}
			else
			{
				subDesc = se.getMessage();
			}
		}
		catch(NumberFormatException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}
		catch(WFSException wm)
		{
			mainCode = 18;
			subCode = 0;
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException jts)
		{
			mainCode = 400;
			subCode = jts.getErrorCode();
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=jts.getMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = er.toString();
		}

		finally{
			try {
				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
			} catch(Exception e) { }

			if(mainCode != 0){
				throw new WFSException(mainCode, subCode, errorType, mainDesc, subDesc);
			}
		}
		return outputXML.toString();
	}

	
	public String WFUpdateRoutingInfo(Connection con, XMLParser xmlParserObject,XMLGenerator xmlGenObj) throws JTSException, WFSException {
		int subCode = 0;
		int mainCode = 0;
		String subDesc = null;
		String mainDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer outputXML = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String dmsSessionId = "-1";
		try{
			StringBuffer query = new StringBuffer();
			String engineName = xmlParserObject.getValueOf("EngineName","",false);
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String dmsSessionIdIn = xmlParserObject.getValueOf("DMSSessionId", "", false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			char omniorflow = xmlParserObject.getCharOf("OmniService", 'N', true);
			boolean checkSession = false;
			WFParticipant participant = null;
			if (omniorflow == 'Y'){
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			} else {
				participant = WFSUtil.WFCheckSession(con, sessionId);
			}
			if(participant != null){
				String username;
				String password;
				if(con.getAutoCommit()){
					con.setAutoCommit(false);
				}
				statement= con.createStatement();
				query.append("Select dmsUserName, dmsUserPassword, dmsSessionId From WFRoutingServerInfo ");
				query.append(WFSUtil.getLockPrefixStr(dbType)).append(WFSUtil.getLockSuffixStr(dbType));
				resultSet = statement.executeQuery(query.toString());
				if(resultSet != null && resultSet.next()){
					username = resultSet.getString("dmsUserName");
					password = Utility.decode(resultSet.getString("dmsUserPassword"));
					dmsSessionId = resultSet.getString("dmsSessionId");
					if (dmsSessionId.equalsIgnoreCase(dmsSessionIdIn)) {
						checkSession = true;
					} else if (statement.executeUpdate("Update WFSessionView Set AccessDateTime = "+WFSUtil.getDate(dbType)+", StatusFlag = N'Y' where SessionID = "+dmsSessionId) <= 0) {
						checkSession = true;
					}
					if (checkSession){
						StringBuffer inputXML = new StringBuffer();
						inputXML.append("<?xml version=\"1.0\"?>");
						inputXML.append("<NGOConnectCabinet_Input>");
						inputXML.append("<Option>NGOConnectCabinet</Option>");
						inputXML.append("<CabinetName>").append(escapeXmlText(engineName)).append("</CabinetName>");
						inputXML.append("<UserName>").append(escapeXmlText(username)).append("</UserName>");
						inputXML.append("<UserPassword>").append(escapeXmlText(password)).append("</UserPassword>");
						inputXML.append("<UserType>S</UserType>");
						inputXML.append("</NGOConnectCabinet_Input>");
						xmlParserObject.setInputXML(inputXML.toString());
						xmlParserObject.setInputXML(WFFindClass.getReference().execute("NGOConnectCabinet",engineName,con,xmlParserObject,xmlGenObj));
						if (xmlParserObject.getValueOf("Status").equalsIgnoreCase("0")) {
							query.setLength(0);
							dmsSessionId = xmlParserObject.getValueOf("UserDBId");
							query.append("Update WFRoutingServerInfo set dmsSessionId = '").append(dmsSessionId).append("'");
							if (statement.executeUpdate(query.toString()) > 0) {
								if(!con.getAutoCommit()){
									con.commit(); 
									con.setAutoCommit(true);
								}
							} else {
								if(!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
								mainCode = 400;
								subCode = 0;
								mainDesc = WFSErrorMsg.getMessage(mainCode);
								subDesc = WFSErrorMsg.getMessage(subCode);
								errorType = "TEMPORARY";
							}
						} else {
							if(!con.getAutoCommit()){
								con.rollback();
								con.setAutoCommit(true);
							}
							mainCode = 400;
							subCode = 0;
							mainDesc = WFSErrorMsg.getMessage(mainCode);
							subDesc = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					} else if(!con.getAutoCommit()){
						con.commit();
						con.setAutoCommit(true);
					}
				} else {
					mainCode = 18;
					subCode = 0;
					mainDesc = WFSErrorMsg.getMessage(mainCode);
					subDesc = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}

				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement = null;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainDesc=WFSErrorMsg.getMessage(mainCode);
				subDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}

			if(mainCode ==0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFUpdateRoutingInfo"));
				outputXML.append("<Exception><MainCode>0</MainCode></Exception>");
				outputXML.append("<DMSSessionId>").append(dmsSessionId).append("</DMSSessionId>");
				outputXML.append(xmlGenObj.closeOutputFile("WFUpdateRoutingInfo"));
			}
		}catch(SQLException se){
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0)
			{
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(sState);
					subDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			}
			else
			{
				subDesc = se.getMessage();
			}
		}catch(NumberFormatException ne){
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}catch(NullPointerException ne){
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}catch(WFSException wm){
			mainCode = 18;
			subCode = 0;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = WFSErrorMsg.getMessage(subCode);
		}catch(JTSException jts){
			mainCode = 400;
			subCode = jts.getErrorCode();
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = jts.getMessage();
		}catch(Exception e){
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = e.toString();
		}catch(Error er){
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = er.toString();
		}finally{
			try{
				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}catch(Exception e){}

			if(mainCode != 0){
				throw new WFSException(mainCode, subCode, errorType,mainDesc,subDesc);
			}
		}
		return outputXML.toString();
	}
		

	public static String WFGetWSDLList( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{	
		StringBuffer	sOutputBuffer	= null;
		PreparedStatement pstmtSQLStmt	= null;
		ResultSet result				= null;

		int				nMainCode			= 0;
		int				nSubCode			= 0;
		int				nDBType				= 0;
		int				nRetrievedCount		= 0;
		int				nTotalCount			= 0;
		int				nProcessDefId		= 0;
		int				nFetchRecordsCount	= 0;
		int				nLastIndex			= 0;
		short			sRecordsPerTrip		= 0;
		char			cSortOrder			= 'A';

		String			sMainMessage	= null;
		String			sSubMessage		= null;
		String			sErrorType		= "TEMPORARY";
		String			sQuery			= null;
		String			sEngineName		= null;
		String			sCompOper		= "";
		String			sSortOrder		= "";

		StringBuffer	sWSDLListBuffer	= new StringBuffer( 100 );
		StringBuffer	qryBuffer		= new StringBuffer( 500 );
		try
		{
			sEngineName = sXMLParser.getValueOf( "EngineName" );
			nDBType = ServerProperty.getReference().getDBType( sEngineName );

			if ( WFSUtil.WFCheckSession( con, sXMLParser.getIntOf( "SessionId", 0, false ) ) == null )
			{
				nMainCode		= 11;
				nSubCode		= 0;
				sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
				sSubMessage		= WFSErrorMsg.getMessage( nSubCode );
				sErrorType 		= "TEMPORARY";
				return null;
			}
			nProcessDefId	= Integer.parseInt( sXMLParser.getValueOf( "ProcessDefId" ) );
			cSortOrder		= sXMLParser.getCharOf( "SortOrder", 'A', true );
			nLastIndex		= sXMLParser.getIntOf( "LastIndex", 0, true );
			sRecordsPerTrip	= ServerProperty.getReference().getBatchSize();

			nFetchRecordsCount = sXMLParser.getIntOf( "NoOfRecordsToFetch", sRecordsPerTrip, true );
			if ( ( nFetchRecordsCount > sRecordsPerTrip ) || ( nFetchRecordsCount <= 0 ) )
				nFetchRecordsCount	= sRecordsPerTrip;

			switch( cSortOrder )
			{
				case 'A'	:
					sCompOper = ">";
					sSortOrder = " ASC";
					break;
				case 'D'	:
					sCompOper = "<";
					sSortOrder = " DESC";
			}

			// One row more than requested is fetched; it is counted in TotalCount but not returned
			qryBuffer.append( "Select * from (Select " ).append( WFSUtil.getFetchPrefixStr( nDBType, nFetchRecordsCount + 1 ) ).append( " ProcessDefId, WSDLURLId, WSDLURL, UserId FROM WFWebServiceInfoTable WHERE ProcessDefId = ? " );
			if ( nLastIndex > 0 )
				qryBuffer.append( " AND WSDLURLId " ).append( sCompOper ).append( " " ).append( nLastIndex );
			qryBuffer.append( " ORDER BY WSDLURLId " ).append( sSortOrder ).append( " ) A " ).append( WFSUtil.getFetchSuffixStr( nDBType, nFetchRecordsCount + 1, " Where " ) );
			sQuery = qryBuffer.toString();

			pstmtSQLStmt = con.prepareStatement( sQuery );
			pstmtSQLStmt.setInt( 1, nProcessDefId );
			pstmtSQLStmt.execute();
			result = pstmtSQLStmt.getResultSet();

			while ( result.next() )
			{
				if ( nRetrievedCount < nFetchRecordsCount )
				{
					sWSDLListBuffer.append( "<WSDLInfo>\n\t" );

					sWSDLListBuffer.append( objXMLGen.writeValueOf( "ProcessDefId", result.getString( 1 ) ) );
					sWSDLListBuffer.append( "\n\t" );

					sWSDLListBuffer.append( objXMLGen.writeValueOf( "WSDLURLId", result.getString( 2 ) ) );
					sWSDLListBuffer.append( "\n\t" );

					sWSDLListBuffer.append( objXMLGen.writeValueOf( "WSDLURL", result.getString( 3 ) ) );
					sWSDLListBuffer.append( "\n\t" );

					sWSDLListBuffer.append( objXMLGen.writeValueOf( "UserId", result.getString( 4 ) ) );

					sWSDLListBuffer.append( "\n</WSDLInfo>\n" );

					nRetrievedCount++;
				}
				nTotalCount++;
			}

			if ( result != null )
				result.close();

			pstmtSQLStmt.close();

			if ( nRetrievedCount > 0 )
			{
				sWSDLListBuffer.append( objXMLGen.writeValueOf( "TotalCount", String.valueOf( nTotalCount ) ) );
				sWSDLListBuffer.append( objXMLGen.writeValueOf( "RetrievedCount", String.valueOf( nRetrievedCount ) ) );
			}
			else
			{
				nMainCode	= 18;
				nSubCode	= 0;
				sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
				sSubMessage		= WFSErrorMsg.getMessage( nSubCode );
				sErrorType 		= "TEMPORARY";
			}

			if ( nMainCode == 0 )
			{
				sOutputBuffer = new StringBuffer( 500 );
				sOutputBuffer.append( objXMLGen.createOutputFile( "WFGetWSDLList" ) );
				sOutputBuffer.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				sOutputBuffer.append( sWSDLListBuffer );
				sOutputBuffer.append( objXMLGen.closeOutputFile( "WFGetWSDLList" ) );
			}
		}
		catch ( SQLException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			WFSUtil.printErr( "", nfe );
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Exception e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			try
			{
				if ( pstmtSQLStmt != null )
				{
					pstmtSQLStmt.close();
					pstmtSQLStmt = null;
				}
			}
			catch ( Exception e )
			{
			}
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputBuffer.toString();
	}

	public static String WFSetWSDLInfo( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{	
		StringBuffer	sOutputBuffer	= null;
		PreparedStatement pstmtSQLStmt	= null;

		int				nMainCode		= 0;
		int				nSubCode		= 0;
		int				nIdx			= 0;
		int				nWSDLCount		= 0;
		int				nPrevEndIdx			= 0;
		int				nPos			= 0;

		String			sMainMessage	= null;
		String			sSubMessage		= null;
		String			sErrorType		= "TEMPORARY";

		String			sWSURl			= null;
		String			sUId			= null;
		String			sPwd			= null;

		StringBuffer	sFailedListBuffer	= new StringBuffer( 100 );
		try
		{
			int nProcessDefId	= 0;
			int nWSDLId			= 0;

			if ( WFSUtil.WFCheckSession( con, sXMLParser.getIntOf( "SessionId", 0, false ) ) == null )
			{
				nMainCode		= 11;
				nSubCode		= 0;
				sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
				sSubMessage		= WFSErrorMsg.getMessage( nSubCode );
				sErrorType 		= "TEMPORARY";
				return null;
			}
			nWSDLCount = sXMLParser.getNoOfFields( "WSDLInfo", 0, Integer.MAX_VALUE );

			sFailedListBuffer.append( "<FailedList>\n\t" );

			for ( int i = 0; i < nWSDLCount; i++ )
			{
				nPrevEndIdx = nPos;
				nIdx = sXMLParser.getStartIndex( "WSDLInfo", nPrevEndIdx, Integer.MAX_VALUE );
				nPos = sXMLParser.getEndIndex( "WSDLInfo", nIdx, Integer.MAX_VALUE );

				nProcessDefId	= Integer.parseInt( sXMLParser.getValueOf( "ProcessDefId", nIdx, nPos ) );
				nWSDLId			= Integer.parseInt( sXMLParser.getValueOf( "WSDLURLId", nIdx, nPos ) );
				sWSURl			= sXMLParser.getValueOf( "WSDLURL", nIdx, nPos );
				sUId			= sXMLParser.getValueOf( "UserId", nIdx, nPos );
				sPwd			= sXMLParser.getValueOf( "PWD", nIdx, nPos );

				if ( pstmtSQLStmt != null )
					pstmtSQLStmt.close();
				pstmtSQLStmt = con.prepareStatement( "Update WFWebServiceInfoTable SET WSDLURL = ? , UserId = ? , PWD = ? where ProcessDefId = ? AND WSDLURLId = ? " );
				pstmtSQLStmt.setString( 1, sWSURl );
				pstmtSQLStmt.setString( 2, sUId );
				pstmtSQLStmt.setString( 3, sPwd );
				pstmtSQLStmt.setInt( 4, nProcessDefId );
				pstmtSQLStmt.setInt( 5, nWSDLId );
				pstmtSQLStmt.execute();

				// Entries that matched no row are reported back in the failed list
				if ( pstmtSQLStmt.getUpdateCount() == 0 )
				{
					sFailedListBuffer.append( "<WSDLInfo>\n\t\t" );
					sFailedListBuffer.append( objXMLGen.writeValueOf( "ProcessDefId", String.valueOf( nProcessDefId ) ) );
					sFailedListBuffer.append( "\n\t\t" );
					sFailedListBuffer.append( objXMLGen.writeValueOf( "WSDLURLId", String.valueOf( nWSDLId ) ) );
					sFailedListBuffer.append( "\n\t\t" );
					sFailedListBuffer.append( objXMLGen.writeValueOf( "WSDLURL", sWSURl ) );
					sFailedListBuffer.append( "\n\t\t" );
					sFailedListBuffer.append( objXMLGen.writeValueOf( "UserId", sUId ) );
					sFailedListBuffer.append( "\n\t\t" );
					sFailedListBuffer.append( objXMLGen.writeValueOf( "PWD", sPwd ) );

					sFailedListBuffer.append( "\n\t</WSDLInfo>\n" );
				}
			}
			sFailedListBuffer.append( "</FailedList>\n" );

			if ( pstmtSQLStmt != null )
				pstmtSQLStmt.close();

			if ( nMainCode == 0 )
			{
				sOutputBuffer = new StringBuffer( 500 );
				sOutputBuffer.append( objXMLGen.createOutputFile( "WFSetWSDLInfo" ) );
				sOutputBuffer.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				sOutputBuffer.append( sFailedListBuffer );
				sOutputBuffer.append( objXMLGen.closeOutputFile( "WFSetWSDLInfo" ) );
			}
		}
		catch ( SQLException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			WFSUtil.printErr( "", nfe );
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Exception e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			try
			{
				if ( pstmtSQLStmt != null )
				{
					pstmtSQLStmt.close();
					pstmtSQLStmt = null;
				}
			}
			catch ( Exception e )
			{
			}
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputBuffer.toString();
	}

	public String WFCheckArchiveUserSession( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{
		int nSubCode = 0;
		int nMainCode = 0;
		String sSubMessage = null;
		String sMainMessage = null;
		String	sErrorType		= "TEMPORARY";

		StringBuffer sOutputXML = null;

		try
		{
			StringBuffer 	input 		= new StringBuffer();

			String sEngineName = sXMLParser.getValueOf( "EngineName", "", false );
			String sUserName = sXMLParser.getValueOf( "UserName", "", false );
			String sPassword = sXMLParser.getValueOf( "Password", "", false );
			String sDMSSessionId	= sXMLParser.getValueOf( "DMSSessionId", "", false );

			int nDBType = ServerProperty.getReference().getDBType( sEngineName );
			int nLoggedInId = Integer.parseInt( sDMSSessionId );

			// No valid session: connect to the cabinet again and return the new session id
			if ( WMUser.WFCheckUpdateSession( con, nLoggedInId, nDBType ) == null )
			{
				input.setLength( 0 );
				input.append( "<?xml version=\"1.0\"?>" );
				input.append( "<NGOConnectCabinet_Input>" );
				input.append( "<Option>NGOConnectCabinet</Option>" );
				input.append( new StringBuffer().append( "<CabinetName>" ).append( escapeXmlText( sEngineName ) ).append( "</CabinetName>" ).toString() );
				input.append( new StringBuffer().append( "<UserName>" ).append( escapeXmlText( sUserName ) ).append( "</UserName>" ).toString() );
				input.append( new StringBuffer().append( "<UserPassword>" ).append( escapeXmlText( sPassword ) ).append( "</UserPassword>" ).toString() );
				input.append( "<UserType>U</UserType>" );
				input.append( "</NGOConnectCabinet_Input>" );

				sXMLParser.setInputXML( input.toString() );
				sXMLParser.setInputXML( WFFindClass.getReference().execute( "NGOConnectCabinet", sEngineName, con, sXMLParser, objXMLGen ) );

				nMainCode = Integer.parseInt( sXMLParser.getValueOf( "Status" ) );
				if ( nMainCode == 0 )
					sDMSSessionId = sXMLParser.getValueOf( "UserDBId" );
				else
				{
					nMainCode = 400;
					nSubCode = 0;
					sMainMessage = WFSErrorMsg.getMessage( nMainCode );
					sSubMessage = WFSErrorMsg.getMessage( nSubCode );
					sErrorType = "TEMPORARY";
				}
			}
			if ( nMainCode == 0 )
			{
				sOutputXML = new StringBuffer( 500 );
				sOutputXML.append( objXMLGen.createOutputFile( "WFCheckArchiveUserSession" ) );
				sOutputXML.append( "<Exception><MainCode>0</MainCode></Exception>" );
				sOutputXML.append( new StringBuffer().append( "<DMSSessionId>" ).append( sDMSSessionId ).append( "</DMSSessionId>" ).toString() );
				sOutputXML.append( objXMLGen.closeOutputFile( "WFCheckArchiveUserSession" ) );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			nfe.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( WFSException e )
		{
			nMainCode = 18;
			nSubCode = 0;
			sMainMessage = WFSErrorMsg.getMessage( nMainCode );
			sErrorType = "TEMPORARY";
			sSubMessage = WFSErrorMsg.getMessage( nSubCode );
		}
		catch ( JTSException e )
		{
			nMainCode			= 400;
			nSubCode			= e.getErrorCode();
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "TEMPORARY";
			sSubMessage		= e.getMessage();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputXML.toString();
	}

	private static String escapeXmlText( String sValue )
	{
		if ( sValue == null )
			return null;
		StringBuffer sEscaped = new StringBuffer( sValue.length() + 16 );
		for ( int i = 0; i < sValue.length(); i++ )
		{
			char c = sValue.charAt( i );
			switch ( c )
			{
				case '&'	: sEscaped.append( "&amp;" ); break;
				case '<'	: sEscaped.append( "&lt;" ); break;
				case '>'	: sEscaped.append( "&gt;" ); break;
				case '"'	: sEscaped.append( "&quot;" ); break;
				case '\''	: sEscaped.append( "&apos;" ); break;
				default		: sEscaped.append( c );
			}
		}
		return sEscaped.toString();
	}
}
