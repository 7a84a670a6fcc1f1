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
			    	xmlSpecification =xmlGenObj.writeError("WMMiscellaneous",105,0,WFSErrorMsg.getMessage(105),null,"TEMPORARY");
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
			int iRouteIndex = 0;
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

							int iRetrievedParticipantCount = 0;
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
					 			iRouteIndex=0;

								sHistoryXMLStringTemp.append("<HistoryList>\n");
								while(resultSetHistory.next()){
								  // one row more than the batch is fetched only to be counted
								  if (iRetrievedParticipantCount < iBatchSize ) {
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
			iRetrievedParticipantCount++;
								  }
			iRouteIndex++;
											  }

								 sHistoryXMLStringTemp.append("</HistoryList>\n");

								sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("TotalCount",String.valueOf(iRouteIndex)));
								sHistoryXMLStringTemp.append(xmlGenObj.writeValueOf("RetrievedCount",String.valueOf(iRetrievedParticipantCount)));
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
}
