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
import java.util.ArrayList;

/**
 * WMProcessDefinition class is responsible for processing WMProcessDefinition
 * Client calls.
 */
public class WMProcessDefinition extends NGOServerInterface {

	public String WMGetProcessInstance(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errType = "TEMPORARY";
		String engineName = "";
		ResultSet rs = null;
		ArrayList arrParams = new ArrayList();
		StringBuffer Outputxml = null;
		PreparedStatement fetchInstrument = null;

		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String procInstId = parser.getValueOf("ProcessInstanceId", "", false);

			engineName = parser.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engineName);

			String sDebugFlag = parser.getValueOf("DebugFlag", "N", true);
			boolean writeDebug = sDebugFlag.equalsIgnoreCase("Y");
			WFParticipant userinfo = null;
			userinfo = WFSUtil.WFCheckSession(con, sessionId);
			int tmpParticipantId = 0;

			StringBuffer temp = new StringBuffer(100);
			if (userinfo != null) {
				tmpParticipantId = userinfo.getid();
				userinfo.gettype();
				String query = " Select ProcessName, ProcessInstanceID , ProcessDefID , ProcessInstanceState , PriorityLevel  , LockedByName from  WFInstrumentTable "
						+ WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID = ? "
						+ "AND (PARENTWORKITEMID  IS NULL OR PARENTWORKITEMID  = 0) "
						+ WFSUtil.getQueryLockHintStr(dbType);
				fetchInstrument = con.prepareStatement(query);
				WFSUtil.DB_SetString(1, procInstId, fetchInstrument, dbType);
				arrParams.add(procInstId);

				rs = WFSUtil.jdbcExecuteQuery(procInstId, sessionId, tmpParticipantId, query, fetchInstrument,
						arrParams, writeDebug, engineName);
				arrParams.clear();

				if (rs.next()) {
					temp.append("\n<ProcessInstance>\n");
					temp.append(generator.writeValueOf("ProcessName", rs.getString(1)));
					temp.append(generator.writeValueOf("ProcessInstanceId", rs.getString(2)));
					temp.append(generator.writeValueOf("ProcessDefinitionId", rs.getString(3)));
					temp.append(generator.writeValueOf("ProcessInstanceState", rs.getString(4)));
					temp.append(generator.writeValueOf("PriorityLevel", rs.getString(5)));
					temp.append("<Participants>\n");
					temp.append(generator.writeValueOf("Participant", rs.getString(6)));
					temp.append("</Participants>\n");
					temp.append("\n</ProcessInstance>\n");
				} else {
					mainCode = 4;
					subCode = 0;
					mainDesc = WFSErrorMsg.getMessage(mainCode);
					subDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (rs != null)
					rs.close();
				fetchInstrument.close();
			} else {
				mainCode = 11;
				subCode = 0;
				mainDesc = WFSErrorMsg.getMessage(mainCode);
				subDesc = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				Outputxml = new StringBuffer(500);
				Outputxml.append(generator.createOutputFile("WMGetProcessInstance"));
				Outputxml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				Outputxml.append(temp);
				Outputxml.append(generator.closeOutputFile("WMGetProcessInstance"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode()==0){
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subDesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";
			}
			else
				subDesc = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();

		} catch (JTSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = e.getErrorCode();
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} finally {
			try {
				if (fetchInstrument != null) {
					fetchInstrument.close();
					fetchInstrument = null;
				}
			} catch (Exception e1) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainDesc, subDesc);
			}
		}
		return Outputxml.toString();
	}

	public String WMFetchProcessInstances(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException, WFSException {

		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errType = "TEMPORARY";
		String engineName = "";
		ResultSet rs = null;
		StringBuffer Outputxml = null;
		PreparedStatement preparebatchstmt = null;

		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			char sCountFlag = parser.getCharOf("CountFlag", 'N', true);
			engineName = parser.getValueOf("EngineName");
			String sDebugFlag = parser.getValueOf("DebugFlag", "N", true);
			boolean writeDebug = sDebugFlag.equalsIgnoreCase("Y");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int iTotalCount = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			if ((iTotalCount > ServerProperty.getReference().getBatchSize()) || iTotalCount <= 0)
				iTotalCount = ServerProperty.getReference().getBatchSize();

			WFParticipant userinfo = null;
			userinfo = WFSUtil.WFCheckSession(con, sessionId);
			int tmpParticipantId = 0;

			StringBuffer temp = new StringBuffer(100);
			StringBuffer fetchInstQry = new StringBuffer();
			StringBuffer pdbQuery1 = new StringBuffer();
			StringBuffer pdbQuery2 = new StringBuffer();
			int iRecordCount = 0;
			String strpdbQuery1 = "a.processdefid, processname, processversion, processinstanceid, "
					+ "processinstanceid AS processinstancename, "
					+ "activityid, activityname, parentworkitemid, workitemid, processinstancestate, workitemstate, "
					+ "a.statename, queuename, queuetype,"
					+ "AssignedUser, AssignmentType, instrumentstatus,"
					+ "checklistcompleteflag, "
					+ "IntroductionDateTime, "
					+ "CreatedDatetime AS CreatedDatetime,"
					+ "Introducedby, "
					+ "createdbyname, entryDATETIME,"
					+ "lockstatus, holdstatus, prioritylevel,"
					+ "lockedbyname, lockedtime, validtill, savestage, previousstage,"
					+ "expectedworkitemdelay AS expectedworkitemdelaytime,"
					+ "expectedprocessdelay AS expectedprocessdelaytime,"
					+ "status, "
					+ "var_INT1, var_INT2, var_INT3, var_INT4, var_INT5, var_INT6, "
					+ "var_INT7, var_INT8, var_float1, var_float2, var_date1, var_date2, "
					+ "var_date3, var_date4, var_date5, var_date6,"
					+ "var_long1, var_long2, var_long3, var_long4, var_long5, var_long6, "
					+ "var_str1, var_str2, var_str3, var_str4, var_str5, var_str6, var_str7, var_str8, "
					+ "var_str9, var_str10, var_str11, var_str12, var_str13, var_str14, var_str15, var_str16, "
					+ "var_str17, var_str18, var_str19, var_str20, var_rec_1, var_rec_2, var_rec_3,"
					+ "var_rec_4, var_rec_5,"
			 		+ "q_streamid, q_queueid, q_userid, LastProcessedBy, processedby, referredto,"
					+ "referredtoname, referredby, referredbyname, collectflag"
					+ ", NULL AS CompletionDatetime, CalendarName" ;

			String strpdbQuery2 = "q.PROCESSDEFID, PROCESSNAME, PROCESSVERSION, PROCESSINSTANCEID, "
					+ "PROCESSINSTANCEID AS PROCESSINSTANCENAME, "
					+ "ACTIVITYID, ACTIVITYNAME, PARENTWORKITEMID, WORKITEMID, PROCESSINSTANCESTATE, "
					+ "WORKITEMSTATE, q.STATENAME, QUEUENAME, QUEUETYPE, "
					+ "ASSIGNEDUSER, ASSIGNMENTTYPE, INSTRUMENTSTATUS, "
					+ "CHECKLISTCOMPLETEFLAG, INTRODUCTIONDATETIME, "
					+ "CREATEDDATETIME AS CREATEDDATETIME, "
					+ "INTRODUCEDBY, CREATEDBYNAME, ENTRYDATETIME, LOCKSTATUS, "
					+ "HOLDSTATUS, PRIORITYLEVEL, LOCKEDBYNAME, LOCKEDTIME, VALIDTILL, SAVESTAGE, "
					+ "PREVIOUSSTAGE,"
					+ " EXPECTEDWORKITEMDELAYTIME AS EXPECTEDWORKITEMDELAYTIME,"
					+ " EXPECTEDPROCESSDELAYTIME AS EXPECTEDPROCESSDELAYTIME,"
					+ " STATUS, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, "
					+ "VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "
					+ "VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, "
					+ "VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, "
					+ "VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, "
					+ "VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, "
					+ "VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, "
					+ "VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, "
					+ "VAR_REC_5, "
			 		+ "Q_STREAMID, Q_QUEUEID, Q_USERID,"
					+ " LASTPROCESSEDBY, PROCESSEDBY, REFERREDTO, REFERREDTONAME, REFERREDBY, REFERREDBYNAME, "
					+ "COLLECTFLAG,"
					+ " NULL AS COMPLETIONDATETIME, CALENDARNAME"  ;

			if (userinfo != null) {
				tmpParticipantId = userinfo.getid();
				userinfo.gettype();

				if (sCountFlag == 'Y') {
					fetchInstQry
							.append("SELECT COUNT(*) FROM WFInstrumentTable WHERE PARENTWORKITEMID  = 0 ")
							.append(WFSUtil.getFilter(parser, con)).append(WFSUtil.getQueryLockHintStr(dbType));
					fetchInstQry.append(" UNION ALL  ")
								.append("SELECT COUNT(*) FROM QueueHistoryTable  WHERE PARENTWORKITEMID  = 0 ")
								.append(WFSUtil.getFilter(parser, con)).append(WFSUtil.getQueryLockHintStr(dbType));
					preparebatchstmt = con.prepareStatement(fetchInstQry.toString());
					preparebatchstmt.execute();
					rs = preparebatchstmt.getResultSet();
					if (rs.next()) {
						temp.append(generator.writeValueOf("Count", String.valueOf(rs.getInt(1))));
					}
					if (rs != null)
						rs.close();
					preparebatchstmt.close();
				}

				pdbQuery1.append(strpdbQuery1)
						.append(",StatesDefTable.StateName as State from WFInstrumentTable a ")
						.append(WFSUtil.getTableLockHintStr(dbType))
						.append(", StatesDefTable ").append(WFSUtil.getTableLockHintStr(dbType))
						.append(" where a.ProcessInstanceState = StateID and StatesDefTable.ProcessDefId = "
								+ "a.ProcessDefId and a.ParentWorkItemID  = 0");
				pdbQuery2.append(strpdbQuery2)
						.append(",StatesDefTable.StateName as State from QueueHistoryTable q ")
						.append(WFSUtil.getTableLockHintStr(dbType))
						.append(", StatesDefTable ").append(WFSUtil.getTableLockHintStr(dbType))
						.append(" where q.ProcessInstanceState =StateID and "
								+ "StatesDefTable.ProcessDefId = q.ProcessDefId");

				fetchInstQry = new StringBuffer();

				fetchInstQry.append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , State , PriorityLevel , LockedByName ")
						    .append(",ProcessInstanceState ") 
						    .append(" from ( Select ").append(pdbQuery1).append(" UNION ALL Select ")
						    .append(pdbQuery2).append(" ) b where 1= 1 ")
					 		.append(WFSUtil.getFilter(parser, con));

				fetchInstQry.append(WFSUtil.getBatch(parser, "PriorityLevel", 3, "ProcessInstanceId", 10));	
				fetchInstQry.append(WFSUtil.getQueryLockHintStr(dbType));

				preparebatchstmt = con.prepareStatement(fetchInstQry.toString());
				rs = WFSUtil.jdbcExecuteQuery(null, sessionId, tmpParticipantId, fetchInstQry.toString(),
						preparebatchstmt, null, writeDebug, engineName);
				for (iRecordCount = 0; rs.next() && iRecordCount < iTotalCount; iRecordCount++) {
						temp.append("\n<ProcessInstance>\n");
						temp.append(generator.writeValueOf("ProcessName", rs.getString(1)));
						temp.append(generator.writeValueOf("ProcessInstanceId", rs.getString(2)));
						temp.append(generator.writeValueOf("ProcessDefinitionId", rs.getString(3)));
						temp.append(generator.writeValueOf("State", rs.getString(4)));
						temp.append(generator.writeValueOf("PriorityLevel", rs.getString(5)));
						temp.append("\n<Participants>\n");
						temp.append(generator.writeValueOf("Participant", rs.getString(6)));
						temp.append("\n</Participants>\n");	
						temp.append("\n</ProcessInstance>\n");

				}
				if (rs != null)
					rs.close();
				preparebatchstmt.close();

				if (iRecordCount > 0) {
					temp.insert(0, "<ProcessInstances>\n");
					temp.append("</ProcessInstances>\n");
				}
				else {
					mainCode = 18;
					subCode = 0;
					mainDesc = WFSErrorMsg.getMessage(mainCode);
					subDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				temp.append(generator.writeValueOf("RetrievedCount", String.valueOf(iRecordCount)));
			}
			else {
				mainCode = 11;
				subCode = 0;
				mainDesc = WFSErrorMsg.getMessage(mainCode);
				subDesc = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				Outputxml = new StringBuffer(500);
				Outputxml.append(generator.createOutputFile("WMFetchProcessInstance"));
				Outputxml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				Outputxml.append(temp);
				Outputxml.append(generator.closeOutputFile("WMFetchProcessInstance"));
			}

		}
		catch (SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 15;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode()==0){
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subDesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";
			}
			else
				subDesc = e.getMessage();
		}
		catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch (NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch (JTSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.getMessage();
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} 
		catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} 
		finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (preparebatchstmt != null) {
					preparebatchstmt.close();
					preparebatchstmt = null;
				}
			}
			catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainDesc, subDesc);
			}
		}
		return Outputxml.toString();
	}

}
