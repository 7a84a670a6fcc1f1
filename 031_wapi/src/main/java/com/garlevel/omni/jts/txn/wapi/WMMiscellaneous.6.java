package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class WMMiscellaneous extends NGOServerInterface implements Serializable
{
	public String WFCompleteWithSet(Connection sqlCon, XMLParser sXMLParser,XMLGenerator sXMLGen)throws JTSException,WFSException
	{
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		StringBuffer outputXML = null;
		PreparedStatement  preparedStmtObjGet=null;
		PreparedStatement getParentWorkItemPStmt =null;
		PreparedStatement getRecordMapDataPStmt = null;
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

			WFParticipant p = WFSUtil.WFCheckSession(sqlCon, sessionId);
			if (p!= null)
			{
				int userId = p.getid();
				String username =p.getname();
				outputXML = new StringBuffer(50);

				int noOfAttributes = 0;
				int startIndex = 0, endIndex = 0;

				String processInstanceId = "", workItemId = "";

				int attrSendOnNextLink = 0;

				if(noOfRecordsToComplete > 0)
				{

					for (int i = 0; i < noOfRecordsToComplete; i++)
					{
						startIndex = sXMLParser.getStartIndex("ProcessInstance", endIndex, 0);
						endIndex = sXMLParser.getEndIndex("ProcessInstance", startIndex, 0);

						processInstanceId = sXMLParser.getValueOf("ProcessInstanceId", startIndex, endIndex).trim();
						workItemId = sXMLParser.getValueOf("WorkItemId", startIndex, endIndex).trim();

						noOfAttributes = sXMLParser.getNoOfFields("Attribute", startIndex, endIndex);

						if (noOfAttributes > 0)
						{
							wmattribmap = new HashMap();
							for (int k = 0; k < noOfAttributes; k++)
							{
								startIndex = sXMLParser.getStartIndex("Attribute", attrSendOnNextLink, endIndex);
								attrSendOnNextLink = sXMLParser.getEndIndex("Attribute", startIndex, endIndex);

								String attribName = sXMLParser.getValueOf("Name", startIndex, attrSendOnNextLink).trim();
								String attribValue = sXMLParser.getValueOf("Value", startIndex, attrSendOnNextLink).trim();

								wmattribmap.put(attribName.toLowerCase(), new WMAttribute(attribName.toUpperCase(), attribValue, 10));

							}
						}

						workItemList.put(processInstanceId.toLowerCase() + JTSConstant.Char255 + workItemId, wmattribmap);
					}

					String pId = null, wiId = null;
					WMAttribute wmattrib = null;
					Iterator iter = null;
					Iterator attribIterator = null;
					String tempStr = "";
					StringBuffer queryBuf = null;
					StringBuffer tempBuf = null;
					String varName = "", colValue = "";
					String tableName = "";
					WFAttributedef wfattrbdef = null;
					int minWiId = 0, wDonePDefId = 0, wDoneActId = 0, parentWiId = 0, queueId = 0;
					String wDoneActName = "";
					String wDoneCreatedDateTime=null;
					int wDoneExpectedWorkitemDelay = 0, wDoneEntryDateTimeDiff = 0, wDoneLockedTimeDiff = 0;
					String wDoneStageName = "";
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

						tempStr = (String) iter.next();
						pId = tempStr.substring(0, tempStr.indexOf(JTSConstant.Char255));
						wiId = tempStr.substring(tempStr.indexOf(JTSConstant.Char255)+1);
						wmattribmap = (HashMap) workItemList.get(tempStr);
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
							wDoneStageName = rsetObjGet.getString(5);
							queueId = rsetObjGet.getInt(6);
							wDoneCreatedDateTime = rsetObjGet.getString(7);
							wDoneExpectedWorkitemDelay = rsetObjGet.getInt(8);
							wDoneEntryDateTimeDiff = rsetObjGet.getInt(9);
							wDoneLockedTimeDiff = rsetObjGet.getInt(10);
							rsetObjGet.close();

							//To get WiDs that to be completed
							String tempWiId = wiId;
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
									tempWiId = tempWiId + ((tempWiId.equals("")) ? ("" + minWiId) : "," + minWiId);
								}
								if(parentRset != null)
									parentRset.close();

								getParentWorkItemPStmt.close();
							}
							String parentWiIds = tempWiId;

							wfattrbdef = (WFAttributedef) CachedObjectCollection.getReference().getCacheObject(sqlCon, engineName, wDonePDefId, "com.garlevel.omni.jts.cache.WFAttributeCache", wDoneActId + "").getData();
							HashMap attribMap = wfattrbdef.getAttribMap();
							attribIterator = wmattribmap.values().iterator();

							StringBuffer updateBuf = new StringBuffer("Update QueueDataTable Set ");
							StringBuffer varqueryBuf = new StringBuffer();
							StringBuffer fieldBuf = new StringBuffer();
							StringBuffer valueBuf = new StringBuffer();

							StringBuffer updateTableBuf = new StringBuffer(" Update ");
							updateTableBuf.append(wDoneStageName);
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

								Statement bstmtObj = sqlCon.createStatement();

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
									bstmtObj.addBatch(tempBuf.toString());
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
									bstmtObj.addBatch(tempBuf.toString());

								}

								if(is_variable)
								{
									// Drops the trailing " AND "
									tempBuf = new StringBuffer(varqueryBuf.substring(0, varqueryBuf.length() - 5));
									bstmtObj.addBatch(tempBuf.toString());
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
								int bUpdateResult[] = bstmtObj.executeBatch();
								int size = bUpdateResult.length;
								if(size == 3)
								{
									if( bUpdateResult[0]>0 && bUpdateResult[1]>0){
										if(bUpdateResult[2] <=0)
										{
											// No external row was updated, so insert it
											fieldBuf = new StringBuffer(" Insert Into " + tableName + " (" + fieldBuf.deleteCharAt(fieldBuf.length()-1) + ") Values (" + valueBuf.deleteCharAt(valueBuf.length()-1) + ")");

											bstmtObj.executeUpdate(fieldBuf.toString());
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

										bstmtObj.addBatch(queryBuf.toString());

										tempBuf = new StringBuffer("Delete from  WorkinProcesstable where ");
										tempBuf.append(WFSUtil.TO_STRING("ProcessInstanceId",false,dbType));
										tempBuf.append(" = ");
										tempBuf.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(pId,true,dbType),false,dbType));
										tempBuf.append(" And WorkItemID = ");
										tempBuf.append(wiId);

										bstmtObj.addBatch(tempBuf.toString());

										int bCompAct[] = bstmtObj.executeBatch();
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
		} catch (JTSException ue)
		{
			WFSUtil.printErr("", ue);
			mainCode = 400;
			subCode = ue.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = ue.getMessage();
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

}
