package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class WMProcessDefinition extends NGOServerInterface {

	public String WMTerminateProcessInstance(Connection dbConnection, XMLParser xmlParser, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		StringBuffer outputXml = null;
		Statement st = null;
		int mainCode = 0;
		int subCode = 0;
		String mainStatus = null;
		String subStatus = null;
		String tryLater = "TEMPORARY";
		String engineName = null;
		String arg = xmlParser.getValueOf("Option", "", false);
		try {
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);
			
			String sProcessInstanceID = xmlParser.getValueOf("ProcessInstanceId", "", false);
			engineName = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			ArrayList listCol = new ArrayList();
			boolean isJtsLogReq = xmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			WFParticipant objParticipant = WFSUtil.WFCheckSession(dbConnection, sessionId);
			int instrumentDefId = 0;
			if (objParticipant != null) {
				int userId = objParticipant.getid();
				objParticipant.gettype();
				String userName = objParticipant.getname();
				int nActivityId = 0;
				String PriorityType = "";
				st = dbConnection.createStatement();
				String sQuery = "Select distinct ProcessInstanceState,ProcessDefID from WFInstrumentTable where ProcessInstanceID =? ";
				PreparedStatement preparedStatement = dbConnection.prepareStatement(sQuery);
				WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStatement, dbType);
				listCol.add(sProcessInstanceID);
				ResultSet queryResult;
				queryResult = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, sQuery,
						preparedStatement, listCol, isJtsLogReq, engineName);
				listCol.clear();
				if (queryResult.next()) {
					int nState = queryResult.getInt(1);
					if (nState != 4 && nState != 5 && nState != 6) {
						instrumentDefId = queryResult.getInt(2);
						if (queryResult != null) {
							queryResult.close();
						}

						if (dbConnection.getAutoCommit()) {
							dbConnection.setAutoCommit(false);
						}
						StringBuffer sQueryHistory = new StringBuffer(250);
						/* First want to make insert entry in the Queue History */
						sQueryHistory.append(
								"Insert Into QueueHistoryTable (ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceName,ActivityId,ActivityName,ParentWorkItemId,WorkItemId,ProcessInstanceState,WorkItemState,Statename,InstrumentStatus,CheckListCompleteFlag,IntroductionDateTime,CreatedDateTime,IntroducedBy,CreatedByName,EntryDateTime,HoldStatus,PriorityLevel,ValidTill,SaveStage,PreviousStage,ExpectedWorkItemDelayTime,ExpectedProcessDelayTime,Status,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_FLOAT1,VAR_FLOAT2,VAR_DATE1,VAR_DATE2,VAR_DATE3,VAR_DATE4,VAR_DATE5,VAR_DATE6,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4,VAR_LONG5,VAR_LONG6,VAR_STR1,VAR_STR2,VAR_STR3,VAR_STR4,VAR_STR5,VAR_STR6,VAR_STR7,VAR_STR8,VAR_STR9,VAR_STR10,VAR_STR11,VAR_STR12,VAR_STR13,VAR_STR14,VAR_STR15,VAR_STR16,VAR_STR17,VAR_STR18,VAR_STR19,VAR_STR20,VAR_REC_1,VAR_REC_2,VAR_REC_3,VAR_REC_4,VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag) ");
						sQueryHistory.append(
								" Select ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceId,ActivityId,ActivityName,ParentWorkItemId,WorkItemId,4,4,N\'TERMINATED\',InstrumentStatus,CheckListCompleteFlag,IntroductionDateTime,CreatedDateTime,IntroducedBy,CreatedByName,EntryDateTime,HoldStatus,PriorityLevel,ValidTill,SaveStage,PreviousStage,ExpectedWorkItemDelay,ExpectedProcessDelay,Status,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_FLOAT1,VAR_FLOAT2,VAR_DATE1,VAR_DATE2,VAR_DATE3,VAR_DATE4,VAR_DATE5, VAR_DATE6, VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1,VAR_STR2,VAR_STR3, VAR_STR4,VAR_STR5,VAR_STR6,VAR_STR7,VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,VAR_REC_1,VAR_REC_2,VAR_REC_3,VAR_REC_4,VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag");
						sQueryHistory.append(" From WFInstrumentTable ");
						sQueryHistory.append(" Where ProcessInstanceId = ? and RoutingStatus = ? and LockStatus = ? ");
						
						String sQueryInsert = sQueryHistory.toString();
						PreparedStatement preparedStHistory = dbConnection.prepareStatement(sQueryInsert);
						WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStHistory, dbType);
						WFSUtil.DB_SetString(2, "N", preparedStHistory, dbType);
						WFSUtil.DB_SetString(3, "N", preparedStHistory, dbType);
						listCol.add(Arrays.asList(new String[] { sProcessInstanceID, "N", "N" }));
						int nInsertRetCode = WFSUtil.jdbcExecuteUpdate(sProcessInstanceID, sessionId, userId,
								sQueryInsert, preparedStHistory, listCol, isJtsLogReq, engineName);
						listCol.clear();
						preparedStHistory.close();
						/* Now want to Delete Entry from the Instrument Table */
						String sQueryDelete = " Delete From WFInstrumentTable where processInstanceId = ? and RoutingStatus =? and LockStatus = ? ";
						PreparedStatement preparedStDelete = dbConnection.prepareStatement(sQueryDelete);
						WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStDelete, dbType);
						WFSUtil.DB_SetString(2, "N", preparedStDelete, dbType);
						WFSUtil.DB_SetString(3, "N", preparedStDelete, dbType);
						listCol.add(Arrays.asList(new String[] { sProcessInstanceID, "N", "N" }));
						int nDeleteRetCode = WFSUtil.jdbcExecuteUpdate(sProcessInstanceID, sessionId, userId,
								sQueryDelete, preparedStDelete, listCol, isJtsLogReq, engineName);
						listCol.clear();

						preparedStDelete.close();
						if (nInsertRetCode > 0 && nDeleteRetCode > 0) {
							/* Now want to Commit Processed data */
							if (!dbConnection.getAutoCommit()) {
								dbConnection.commit();
								dbConnection.setAutoCommit(true);
							}
							String tableSuffix = "\tfrom QueueHistoryTable where ProcessInstanceID = ?";
							String selectActivityIdQuery = " Select activityId,activityName" + tableSuffix;
							PreparedStatement preparedStActivity = dbConnection.prepareStatement(selectActivityIdQuery);
							WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStActivity, dbType);
							 ResultSet rs = preparedStActivity.executeQuery();
							 if( rs.next( )){ 
							 nActivityId = rs.getInt( 1 );
							 PriorityType = rs.getString( 2 );
							 }
							if (rs != null) {
								rs.close();
							}
							preparedStActivity.close();
							if (st != null) {
								st.close();
							}
							WFSUtil.generateLog(engineName,dbConnection, 25, sProcessInstanceID, 0, instrumentDefId, nActivityId, PriorityType, 0, userId,userName, instrumentDefId, null, null, null, null, null);
						} else {
							/* If Update Failed,Rollback entire data */
							if (!dbConnection.getAutoCommit()) {
								dbConnection.rollback();
								dbConnection.setAutoCommit(true);
							}
							mainCode = 4;
							subCode = 0;
							mainStatus = WFSErrorMsg.getMessage(mainCode);
							subStatus = WFSErrorMsg.getMessage(subCode);
							tryLater = "TEMPORARY";
						}
					
						
					} else {
						if (queryResult != null) {
							queryResult.close();
						}
						mainCode = 4;
						subCode = 10;
						mainStatus = WFSErrorMsg.getMessage(mainCode);
						subStatus = WFSErrorMsg.getMessage(subCode);
						tryLater = "TEMPORARY";
					}

				} else {
					if (queryResult != null) {
						queryResult.close();
					}
					st.close();
					mainCode = 4;
					subCode = 0;
					mainStatus = WFSErrorMsg.getMessage(mainCode);
					subStatus = WFSErrorMsg.getMessage(subCode);
					tryLater = "TEMPORARY";
				}

			} else {
				mainCode = 11;
				subCode = 0;
				mainStatus = WFSErrorMsg.getMessage(mainCode);
				subStatus = WFSErrorMsg.getMessage(subCode);
				tryLater = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXml = new StringBuffer(500);
				outputXml.append(xmlGen.createOutputFile("WMTerminateProcessInstance"));
				outputXml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXml.append(xmlGen.closeOutputFile("WMTerminateProcessInstance"));

			}

		} catch (SQLException ex) { //Catch SQLException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 4;
			subCode = 801;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					subStatus = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState()
							+ ")";
				}
			} else {
				subStatus = ex.getMessage();
			}
		} catch (NumberFormatException ex) { // Catch NumberFormatException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 802;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (NullPointerException ex) { // Catch NullPointerException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 803;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (JTSException ex) { // Catch JTSException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = ex.getErrorCode();
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.getMessage();
		} catch (Exception ex) { // Catch Exception
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (Error e) { // Catch Error
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = e.toString();
		} finally {
			try {
				if (dbConnection.getAutoCommit() != true) {
					dbConnection.rollback();
					dbConnection.setAutoCommit(true);
				}
				if (st != null) {
					st.close();
					st = null;
				}
			} catch (Exception ex) {
			}
			if (mainCode != 0) {
				return WFSUtil.generalError(arg, engineName, xmlGen, mainCode, subCode, tryLater, mainStatus, subStatus);
			}
		}

		return outputXml.toString();
	}

	public String WMFetchProcessInstanceState(Connection connection, XMLParser xmlParser, XMLGenerator xmlGen)
			throws JTSException, WFSException {

		StringBuffer outputXml = null;
		PreparedStatement prStmt = null;
		int mainCode = 0;
		int subCode = 0;
		String mainStatus = null;
		String subStatus = null;
		String tryLater = "TEMPORARY";
		String engineName = "";
		ArrayList params = new ArrayList();
		ResultSet rs = null;
		try {
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);
			char cCountFlag = xmlParser.getCharOf("CountFlag", 'N', true);
			String sProcessInstanceID = xmlParser.getValueOf("ProcessInstanceId", "", false);
			engineName = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int srNo = xmlParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			boolean isJtsLogReq = xmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

			/* if srNo is out of range, the configured batch size is used */
			if (srNo > ServerProperty.getReference().getBatchSize() || srNo <= 0) {
				srNo = ServerProperty.getReference().getBatchSize();
			}
			int FetchSrNo = srNo;

			xmlParser.getValueOf("LastValue", "", true);

			WFParticipant objParticipant = WFSUtil.WFCheckSession(connection, sessionId);
			int processDefId = 0;
			int userId = 0;
			StringBuffer stateNames = new StringBuffer(100);
			if (objParticipant != null) {
				userId = objParticipant.getid();
				objParticipant.gettype();
				String query = " Select ProcessDefId from WFInstrumentTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType);
				prStmt = connection.prepareStatement(query);
				WFSUtil.DB_SetString(1, sProcessInstanceID, prStmt, dbType);
				params.add(sProcessInstanceID);
				rs = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, query, prStmt, params, isJtsLogReq,engineName);
				params.clear();
				if (rs != null && rs.next()) {
					processDefId = rs.getInt(1);
					rs.close();
					prStmt.close();
				} else {
					query = " Select ProcessDefId from QueueHistoryTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType);
					prStmt = connection.prepareStatement(query);
					WFSUtil.DB_SetString(1, sProcessInstanceID, prStmt, dbType);					
					params.clear();
					params.add(sProcessInstanceID);
					rs = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, query, prStmt, params, isJtsLogReq, engineName);
					params.clear();
					if (rs != null && rs.next()) {
						processDefId = rs.getInt(1);
					}
				}
				if (rs != null) {
					rs.close();
				}
				prStmt.close();
				
				if (cCountFlag == 'Y') {
					prStmt = connection.prepareStatement("Select COUNT(*) from StatesDefTable where ProcessDefId  = ? " + WFSUtil.getFilter(xmlParser, connection));
					prStmt.setInt(1, processDefId);
					prStmt.execute();
					rs = prStmt.getResultSet();
					if (rs.next()) {
						stateNames.append(xmlGen.writeValueOf("Count", String.valueOf(rs.getInt(1))));
					}
					if (rs != null) {
						rs.close();
					}
					prStmt.close();
				}
			
				prStmt = connection.prepareStatement("Select StateName from StatesDefTable where ProcessDefId  = ? " + WFSUtil.getFilter(xmlParser, connection) + WFSUtil.getBatch(xmlParser, "", 0, "StateName", 10));
				
				prStmt.setInt(1, processDefId);
				prStmt.execute();
				rs = prStmt.getResultSet();

				int ncount = 0;
				while (rs.next() && ncount < FetchSrNo) {
					stateNames.append(xmlGen.writeValueOf("ProcessInstanceState", rs.getString( 1)));
					
					ncount++;
				}
				if (rs != null) {
					rs.close();
				}
				prStmt.close();
							
	
				
			if (ncount > 0) {
					
					stateNames.insert(0, "<ProcessInstanceStates>\n");
					stateNames.append("</ProcessInstanceStates>\n");
				} else {
					mainCode = 18;
					subCode = 0;
					mainStatus = WFSErrorMsg.getMessage(mainCode);
					subStatus = WFSErrorMsg.getMessage(subCode);
					tryLater = "TEMPORARY";
				}	
				stateNames.append(xmlGen.writeValueOf("RetrievedCount", String.valueOf(ncount)));
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainStatus = WFSErrorMsg.getMessage(mainCode);
				subStatus = WFSErrorMsg.getMessage(subCode);
				tryLater = "TEMPORARY";
				}
			if (mainCode == 0) {

				outputXml = new StringBuffer(500);
				outputXml.append(xmlGen.createOutputFile("WMFetchProcessInstanceState"));
				outputXml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXml.append(stateNames);
				outputXml.append(xmlGen.closeOutputFile("WMFetchProcessInstanceState"));
			}

		} catch (SQLException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 15;
			subCode = 801;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					subStatus = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState()
							+ ")";
				}
			} else {
				subStatus = ex.getMessage();
			}
		} catch (NumberFormatException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 802;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (NullPointerException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 803;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (JTSException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = ex.getErrorCode();
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.getMessage();

		} catch (Exception ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = e.toString();
		} finally {
			try {
				if (prStmt != null) {
					prStmt.close();
					prStmt = null;
				}

			} catch (Exception ex) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, tryLater, mainStatus, subStatus);
			}
		}

		return outputXml.toString();

	}//WMFetchProcessInstanceState
}
