package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface {

	public String WMStartProcess(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException, WFSException
	{
		final String sTemplateName = "WMStartProcess";
		StringBuffer sOutput = null;
		Statement stm = null;
		Statement stmUpdate = null;
		int nMainCode = 0;
		int nSubCode = 0;
		String sErrorString = null;
		String sSubErrorDescrip = null;
		String sErrorType = "TEMPORARY";

		//Source and Target Activity Parameters returned by synchronous routing
		int nSourceActivityId = 0;
		int nQueueId = 0;
		String nQueueType = null;
		String nProcessInstanceId = null;
		String nWorkitemId = null;
		String nTargetActivityId = "0";
		String nSourceActivityStatus = "0";

		Statement stmCalendar = null;
		ResultSet rs = null;
		sXMLParser.getValueOf("SynchronousRouting", "false", true).equalsIgnoreCase("true");
		ArrayList xmlListDataTable = new ArrayList<>();
		PreparedStatement psSQLPrepared = null;
		String sOption = null;
		String engineName = null;
		boolean bAutoCommit = false;
		boolean bSynchronousRouting = false;
		try {

			int nSessionId = sXMLParser.getIntOf("SessionId", 0, true);
			String processInstanceId = sXMLParser.getValueOf("ProcessInstanceId", "", false);
			engineName = sXMLParser.getValueOf("EngineName");

			int DBType = ServerProperty.getReference().getDBType(engineName);
			char cOmniService = sXMLParser.getCharOf("OmniService", 'N', true);

			String sSynchronousRouting = sXMLParser.getValueOf("SynchronousRouting", "", true);
			if ((sSynchronousRouting.equalsIgnoreCase("Y"))||(sSynchronousRouting.equalsIgnoreCase("true")))
				bSynchronousRouting=true;
			else if (sSynchronousRouting.equalsIgnoreCase("")) {
				bSynchronousRouting = WFSUtil.isSyncRoutingMode();
			}

			boolean bPSFlag = sXMLParser.getValueOf("PSFlag", "N", true).equalsIgnoreCase("P");

			sOption = sXMLParser.getValueOf("Option", "", false);
			boolean debug = sXMLParser.getCharOf("DebugFlag", 'N', true) == 'Y';
			int nCompletionTime = 0;
			String sActivityName = "";
			int nActivityId = 0;

			WFParticipant wift = null;
			if (cOmniService == 'Y') {
				wift = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			} else wift = WFSUtil.WFCheckSession(con, nSessionId);

			if(wift != null)
			{
				// Process server sessions act as the system user
				int nUserId = wift.gettype() == 'P' ? 0 : wift.getid();
				String sUser = wift.gettype() == 'P' ? "System" : wift.getname();
				stm = con.createStatement();

				String ValidateQuery = " Select ProcessInstanceState,ProcessDefId,CreatedDateTime from WFINSTRUMENTTABLE  "+ WFSUtil.getTableLockHintStr(DBType) +" where ProcessInstanceID = ?";
				psSQLPrepared = con.prepareStatement(ValidateQuery);
				WFSUtil.DB_SetString(1, processInstanceId, psSQLPrepared, DBType);
				xmlListDataTable.clear();
				xmlListDataTable.add(processInstanceId);
				ResultSet rsValidate = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), ValidateQuery, psSQLPrepared, xmlListDataTable, debug, engineName);
				if(rsValidate.next())
				{
					if (rsValidate.getInt(1) != 1)
					{
						if (rsValidate != null) {
							rsValidate.close();
						}
						nMainCode = 4;
						nSubCode = 10;
						sErrorString = WFSErrorMsg.getMessage(nMainCode);
						sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
						sErrorType = "TEMPORARY";
					}
					else
					{
						int nProcessDefId = rsValidate.getInt(2);
						String sCreatedDateTime = rsValidate.getString(3);
						String sInitiatedDateTime = rsValidate.wasNull() ? "" : WFSUtil.TO_DATE(sCreatedDateTime, true, DBType);
						if (rsValidate != null) {
							rsValidate.close();
						}
						if (psSQLPrepared != null) {
							psSQLPrepared.close();
							psSQLPrepared = null;
						}
						String tableName = "WFINSTRUMENTTABLE";
						String sLockStatus = "Y";
						String sWorkitemQuery = " Select ActivityId, ActivityName, Q_UserId, PriorityLevel, EntryDateTime, CreatedDatetime,"
								+ WFSUtil.getDate(DBType) + ", LockedTime, LockStatus from " + tableName
								+ " where ProcessInstanceID = ?";
						psSQLPrepared = con.prepareStatement(sWorkitemQuery);
						WFSUtil.DB_SetString(1, processInstanceId, psSQLPrepared, DBType);
						xmlListDataTable.add(processInstanceId);
						ResultSet rsWorkitem = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), sWorkitemQuery, psSQLPrepared, xmlListDataTable, debug, engineName);
						if (!rsWorkitem.next())
						{
							if (rsWorkitem != null) {
								rsWorkitem.close();
							}
							return WFSUtil.generalError(sOption, engineName, sXMLGen, 4, 0, sErrorType, sErrorString, sSubErrorDescrip);
						}
						nActivityId = rsWorkitem.getInt(1);
						sActivityName = rsWorkitem.getString(2);
						int nQUserId = rsWorkitem.getInt(3);
						int nPriorityLevel = rsWorkitem.getInt(4);
						rsWorkitem.getString(5);
						String sWICreatedDateTime = rsWorkitem.getString(6);
						String sCurrentDateTime = rsWorkitem.getString(7);
						String sLockedTime = rsWorkitem.getString(8);
						if (wift.gettype() == 'P' && cOmniService != 'Y') {
							sLockStatus = rsWorkitem.getString(9);
						}
						rsWorkitem.close();
						nCompletionTime = WFSUtil.getTimeDiff(sWICreatedDateTime, sCurrentDateTime, engineName);
						if (psSQLPrepared != null) {
							psSQLPrepared.close();
							psSQLPrepared = null;
						}

						// A locked workitem may only be started by the user it is assigned to
						if (nQUserId != nUserId && !sLockStatus.equalsIgnoreCase("N"))
						{
							nMainCode = 4;
							nSubCode = 16;
							sErrorString = WFSErrorMsg.getMessage(nMainCode);
							sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
							sErrorType = "TEMPORARY";
						}
						else
						{
							ResultSet rsQueue;
							if (wift.gettype() != 'P' && !bPSFlag)
							{
								String strQueueQuery = new StringBuilder()
										.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUserGroupView ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",ACTIVITYTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUEUEDEFTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(" ")
										.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(nProcessDefId)
										.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1)
										.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ")
										.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t")
										.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUserGroupView.QUEUEID ")
										.append(" AND QUEUEDEFTABLE.QUEUEID \t\t= QUserGroupView.QUEUEID ")
										.append(" AND QUEUETYPE = ").append(WFSUtil.TO_STRING("I", true, DBType))
										.append(" AND USERID = ").append(nUserId).append(WFSUtil.getQueryLockHintStr(DBType))
										.toString();
								rsQueue = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), strQueueQuery, stm, null, debug, engineName);
							}
							else
							{
								String strQueueQuery = new StringBuilder()
										.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",ACTIVITYTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUEUEDEFTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(" ")
										.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(nProcessDefId)
										.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1)
										.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ")
										.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t")
										.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUEUEDEFTABLE.QUEUEID AND QUEUETYPE = ")
										.append(WFSUtil.TO_STRING("I", true, DBType)).toString();
								rsQueue = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), strQueueQuery, stm, null, debug, engineName);
							}
							int queueID = 0;
							if (rsQueue.next())
							{
								rsQueue.getString(1);
								rsQueue.getString(2);
								queueID = rsQueue.getInt(3);
								rsQueue.getInt(4);
							}
							if (rsQueue != null) {
								rsQueue.close();
							}
							if (queueID == 0)
							{
								return WFSUtil.generalError(sOption, engineName, sXMLGen, 2, 300, sErrorType, sErrorString, sSubErrorDescrip);
							}
							String sProcessQuery = "Select ProcessTurnAroundTime, TATCalFlag, " + WFSUtil.getDate(DBType)
									+ " AS currentT, ProcessName , VersionNo FROM PROCESSDEFTABLE  "
									+ WFSUtil.getTableLockHintStr(DBType) + " WHERE ProcessDefID = " + nProcessDefId;
							ResultSet rsProcess = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), sProcessQuery, stm, null, debug, engineName);
							if (rsProcess.next())
							{
								int nTurnAroundTime = rsProcess.getInt("ProcessTurnAroundTime");
								String exProcessDelayDBString;
								if (nTurnAroundTime > 0)
								{
									WFDuration duration = (WFDuration) ((HashMap) CachedObjectCollection.getReference()
											.getCacheObject(con, engineName, nProcessDefId,
											"com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(nTurnAroundTime + "");
									if (duration != null)
									{
										String years = duration.getYears();
										String months = duration.getMonths();
										String days = duration.getDays();
										String hours = duration.getHours();
										String minutes = duration.getMinutes();
										duration.getSeconds();
										String sTATCalFlag = rsProcess.getString("TATCalFlag");
										String sCalFlag = rsProcess.wasNull() ? "N" : sTATCalFlag;
										Date dCurrentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
												.parse(rsProcess.getString("currentT"));
										Calendar calendar = Calendar.getInstance();
										if (sCalFlag.equalsIgnoreCase("Y"))
										{
											// Turnaround time is measured on the workitem's working calendar
											String sCalendarName = null;
											stmCalendar = con.createStatement();
											String sCalendarQuery = " Select CalendarName From WFINSTRUMENTTABLE where ProcessInstanceID = "
													+ WFSUtil.TO_STRING(processInstanceId, true, DBType) + " And WorkitemId = 1";
											rs = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, wift.getid(), sCalendarQuery, stmCalendar, null, debug, engineName);
											if (rs != null && rs.next()) {
												sCalendarName = rs.getString("CalendarName");
											}
											if (rs != null) {
												rs.close();
												rs = null;
											}
											if (stmCalendar != null) {
												stmCalendar.close();
												stmCalendar = null;
											}
											WFCalAssocData calAssocData = WFSUtil.getWICalendarInfo(con, engineName, nProcessDefId, "0", sCalendarName);
											if (calAssocData != null)
											{
												calendar.setTime(WFCalUtil.getSharedInstance()
														.getNextDateTime(dCurrentDateTime, Integer.parseInt(days),
														Integer.parseInt(hours), Integer.parseInt(minutes),
														calAssocData.getProcessDefId(), calAssocData.getCalId()));
												calendar.add(Calendar.YEAR, Integer.parseInt(years));
												calendar.add(Calendar.MONTH, Integer.parseInt(months));
												Date time = calendar.getTime();
												exProcessDelayDBString = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
														Locale.US).format(time), true, DBType);
											}
											else
											{
												exProcessDelayDBString = " null ";
											}
										}
										else
										{
											calendar.setTime(dCurrentDateTime);
											calendar.add(Calendar.YEAR, Integer.parseInt(years));
											calendar.add(Calendar.MONTH, Integer.parseInt(months));
											calendar.add(Calendar.DATE, Integer.parseInt(days));
											calendar.add(Calendar.HOUR, Integer.parseInt(hours));
											calendar.add(Calendar.MINUTE, Integer.parseInt(minutes));
											Date time = calendar.getTime();
											Timestamp timestamp = new Timestamp(time.getTime());
											exProcessDelayDBString = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
													.format(timestamp), true, DBType);
										}
									}
									else
									{
										exProcessDelayDBString = " null ";
									}
								}
								else
								{
									exProcessDelayDBString = " null ";
								}
								String sProcessNameValue = rsProcess.getString("ProcessName");
								String sProcessName = rsProcess.wasNull() ? " null " : sProcessNameValue.trim();
								short nVersionNo = rsProcess.getShort("VersionNo");
								rsProcess.close();
								if (con.getAutoCommit())
								{
									con.setAutoCommit(false);
									bAutoCommit = true;
								}
								stmUpdate = con.createStatement();
								String strUpdateInstrument;
								if (!bSynchronousRouting)
								{
									strUpdateInstrument = new StringBuilder().append(" Update WFINSTRUMENTTABLE Set IntroducedByID = ")
											.append(nUserId).append(", IntroducedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType))
											.append(",IntroductionDatetime = ").append(WFSUtil.getDate(DBType))
											.append(" , ProcessInstanceState = 2 , ExpectedProcessDelay = ").append(exProcessDelayDBString)
											.append(", WorkItemId = 1, ProcessName = ")
											.append(WFSUtil.TO_STRING(sProcessName, true, DBType)).append(", ProcessVersion = ")
											.append(nVersionNo).append(" , ProcessDefID = ").append(nProcessDefId)
											.append(", LastProcessedBy = ").append(nUserId).append(" , ProcessedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType)).append(", ActivityName = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType)).append(", ActivityId = ")
											.append(nActivityId).append(", ParentWorkItemId = 0 , PriorityLevel = ").append(nPriorityLevel)
											.append(", PreviousStage = ").append(WFSUtil.TO_STRING(sActivityName, true, DBType))
											.append(", AssignmentType = 'Y',validtill=null , WorkItemState = 6 ")
											.append(", Statename = ")
											.append(WFSUtil.TO_STRING("COMPLETED", true, DBType))
											.append(", CollectFlag = null , Q_StreamId = null")
											.append(", Q_QueueId = 0 , Q_UserId = null , AssignedUser = null ")
											.append(", FilterValue = null , ExpectedWorkitemDelay = null ")
											.append(", LockedByName = null , LockStatus = 'N' ")
											.append(", LockedTime = null , Queuename = null , Queuetype = null")
											.append(" , NotifyStatus = null , RoutingStatus = 'Y' ")
											.append(" where ProcessInstanceID = ")
											.append(WFSUtil.TO_STRING(processInstanceId, true, DBType)).toString();
								}
								else
								{
									strUpdateInstrument = new StringBuilder().append(" Update WFINSTRUMENTTABLE Set IntroducedByID = ")
											.append(nUserId).append(", IntroducedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType))
											.append(",IntroductionDatetime = ").append(WFSUtil.getDate(DBType))
											.append(" , ProcessInstanceState = 2 , ExpectedProcessDelay = ").append(exProcessDelayDBString)
											.append(", LastProcessedBy = ").append(nUserId).append(", ProcessedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType)).append(", ActivityName = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType)).append(", ActivityId = ")
											.append(nActivityId).append(", PreviousStage = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType))
											.append(", AssignmentType = 'Y', WorkItemState = 6, Q_QueueId = 0,validtill=null, Statename = ")
											.append(WFSUtil.TO_STRING("COMPLETED", true, DBType))
											.append(", RoutingStatus = 'Y' ").append(" where ProcessInstanceID = ")
											.append(WFSUtil.TO_STRING(processInstanceId, true, DBType)).toString();
								}
								int result = WFSUtil.jdbcExecuteUpdate(processInstanceId, nSessionId, wift.getid(), strUpdateInstrument, stmUpdate, null, debug, engineName);
								if (result > 0)
								{
									if (bSynchronousRouting)
									{
										String[] routeResult = WFRoutingUtil.routeWorkitem(con, processInstanceId, 1, nProcessDefId, engineName,
												nSessionId, nUserId, debug, bSynchronousRouting);
										if (routeResult != null)
										{
											nTargetActivityId = routeResult[1];
											if (routeResult[2] != null) {
												nSourceActivityId = Integer.parseInt(routeResult[2]);
											}
											nSourceActivityStatus = routeResult[3];
											if (routeResult[4] != null) {
												nQueueId = Integer.parseInt(routeResult[4]);
											}
											nQueueType = routeResult[5];
											nProcessInstanceId = routeResult[6];
											nWorkitemId = routeResult[7];
										}
									}
									WFSUtil.generateLog(engineName, con, 2, processInstanceId, 1, nProcessDefId, nActivityId, sActivityName, queueID, nUserId, sUser, 0,
											null, sCurrentDateTime, sWICreatedDateTime, sLockedTime, null);
									if (bAutoCommit && !con.getAutoCommit())
									{
										con.commit();
										con.setAutoCommit(true);
										bAutoCommit = false;
									}
								}
								else
								{
									if (bAutoCommit && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
										bAutoCommit = false;
									}
									nMainCode = 4;
									nSubCode = 0;
									sErrorString = WFSErrorMsg.getMessage(nMainCode);
									sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
									sErrorType = "TEMPORARY";
									stm.close();
									stm = null;
								}
							}
							else
							{
								if (rsProcess != null) {
									rsProcess.close();
								}
								nMainCode = 4;
								nSubCode = 16;
								sErrorString = WFSErrorMsg.getMessage(nMainCode);
								sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
								sErrorType = "TEMPORARY";
							}
						}
					}
				}
				else
				{
					if (rsValidate != null) {
						rsValidate.close();
					}
					nMainCode = 4;
					nSubCode = 809;
					sErrorString = WFSErrorMsg.getMessage(nMainCode);
					sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
					sErrorType = "TEMPORARY";
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				sErrorString = WFSErrorMsg.getMessage(nMainCode);
				sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
			if (nMainCode == 0)
			{
				sOutput = new StringBuffer(500);
				sOutput.append(sXMLGen.createOutputFile(sTemplateName));
				sOutput.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sOutput.append("<ProcessInstanceId>"+processInstanceId+"</ProcessInstanceId>\n");
				sOutput.append("<WorkitemId>1</WorkitemId>\n");
				sOutput.append("<ActivityName>"+sActivityName+"</ActivityName>\n");
				sOutput.append("<ActivityId>"+nActivityId+"</ActivityId>\n");
				if(!nTargetActivityId.equalsIgnoreCase("0") && nTargetActivityId.equalsIgnoreCase(nSourceActivityStatus))
				{
					sOutput.append("<TargetActivityID>"+nSourceActivityId+"</TargetActivityID>\n");
					sOutput.append("<TargetQueueID>"+nQueueId+"</TargetQueueID>\n");
					sOutput.append("<TargetQueueType>"+nQueueType+"</TargetQueueType>\n");
					sOutput.append("<TargetProcessInstanceId>"+(nProcessInstanceId != null ? nProcessInstanceId : "")+"</TargetProcessInstanceId>\n");
					sOutput.append("<TargetWorkitemId>"+(nWorkitemId != null ? nWorkitemId : "")+"</TargetWorkitemId>\n");
				}
				sOutput.append(sXMLGen.writeValueOf("CompletionTime", String.valueOf(nCompletionTime)));
				sOutput.append(sXMLGen.closeOutputFile(sTemplateName));
			}
		}
		catch(SQLException ee)
		{
			WFSUtil.printErr(engineName, "", ee);
			nMainCode = 4;
			nSubCode = 801;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "FATAL";
			if (ee.getErrorCode() == 0)
			{
				if (ee.getSQLState().equalsIgnoreCase("08S01"))
				{
					sSubErrorDescrip = new JTSSQLError(ee.getSQLState()).getMessage() +
										"(SQL State : " + ee.getSQLState() + ")";
				}
			}
			else sSubErrorDescrip = ee.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr(engineName, "", ne);
			nMainCode = 400;
			nSubCode = 802;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = ne.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName, "", npe);
			nMainCode = 400;
			nSubCode = 803;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = npe.toString();
		}
		catch(WFSException wf)
		{
			nMainCode = wf.getMainErrorCode();
			nSubCode = wf.getSubErrorCode();
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = wf.getTypeOfError();
			sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
		}
		catch(JTSException je)
		{
			WFSUtil.printErr(engineName, "", je);
			nMainCode = 400;
			nSubCode = je.getErrorCode();
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = je.getMessage();
		}
		catch(Exception e2)
		{
			WFSUtil.printErr(engineName, "", e2);
			nMainCode = 400;
			nSubCode = 804;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = e2.toString();
		}
		catch (Error e3)
		{
			WFSUtil.printErr(engineName, "", e3);
			nMainCode = 400;
			nSubCode = 804;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = e3.toString();
		}
		finally
		{
			try{

			if(bAutoCommit && !(con.getAutoCommit()))
			{
				con.rollback();
				con.setAutoCommit(true);
			}
			if (	(stm			!=	null))
			{
				stm.close();
			}
			if (	(stmUpdate			!=	null))
			{
				stmUpdate.close();
			}
			if (	(rs			!=	null))
			{
				rs.close();
			}
			if (	(stmCalendar			!=	null))
			{
				stmCalendar.close();
			}
			if (	(psSQLPrepared				!=	null))
			{
				psSQLPrepared.close();
			}
		}
			catch(Exception e){}

			if (nMainCode != 0)
			{
				return WFSUtil.generalError(sOption, engineName, sXMLGen, nMainCode, nSubCode, sErrorType, sErrorString, sSubErrorDescrip);
			}
		}
		return sOutput.toString();
	}
}
