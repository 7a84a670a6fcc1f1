package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface {

	public String WMChangeWorkItemState(Connection con, XMLParser sXMLParser, XMLGenerator xmlGen) throws JTSException, WFSException{
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;

		int mainCode=0;
		int subCode=0;
		String failureMessage=null;
		int dbType = 0;
		int sessionId=0;
		String sProcessInstanceID=null;
		int workItemId = 0;
		String sWorkItemState=null;
		String sEngineName = null;
		String errDesc=null;

		ResultSet rs = null;
		int processDefId = 0;
		int activityId = 0;
		String errType = "TEMPORARY";
		String sActivityName = null;
		int iNewWorkItemState = 0;
		int iTempWorkItemState = 0;

		try{
			sEngineName = sXMLParser.getValueOf("EngineName","",false);

			dbType = ServerProperty.getReference().getDBType(sEngineName);
			sessionId = sXMLParser.getIntOf("SessionId", 0, true);
			sProcessInstanceID = sXMLParser.getValueOf("ProcessInstanceId","", false);
			workItemId = sXMLParser.getIntOf("WorkItemId", 0, false);
			sWorkItemState = sXMLParser.getValueOf("WorkItemState", "", false);
			WFParticipant participant = null;

			char changeState=sXMLParser.getCharOf("OmniService",'N',true);
			if(changeState=='Y')
			{
				participant=new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
			}
			else
			{
				participant=WFSUtil.WFCheckSession(con,sessionId);
			}
			int clientType=0;
			int clientUtilType=0;
			if(participant != null)
			{
				int participantID = participant.getid();
				char participantType = participant.gettype();

				// wState: 1 = Worklisttable, 2 = Workinprocesstable, 3 = PendingWorklisttable, 6 = done or with PS
				pstmt = con.prepareStatement(" Select * from (Select Processdefid,activityid,1 as wState,ProcessInstanceID,WorkItemID,ActivityName " +
				"from Worklisttable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID=? and WorkItemID=? UNION ALL Select Processdefid,activityid,2 as wState,ProcessInstanceID,WorkItemID,ActivityName " +
				"from Workinprocesstable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID=? and WorkItemID=? UNION ALL Select Processdefid,activityid,6 as wState,ProcessInstanceID,WorkItemID,ActivityName " +
				"from WorkDonetable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID=? and WorkItemID=? UNION ALL Select Processdefid,activityid,6 as wState,ProcessInstanceID,WorkItemID,ActivityName " +
				"from Workwithpstable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID=? and WorkItemID=? UNION ALL Select Processdefid,activityid, 3 as wState,ProcessInstanceID,WorkItemID,ActivityName from PendingWorklisttable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID=? and WorkItemID=?) a where ProcessInstanceID=? and WorkItemID=?");

				WFSUtil.DB_SetString(1,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(2,workItemId);
				WFSUtil.DB_SetString(3,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(4,workItemId);
				WFSUtil.DB_SetString(5,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(6,workItemId);
				WFSUtil.DB_SetString(7,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(8,workItemId);
				WFSUtil.DB_SetString(9,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(10,workItemId);
				WFSUtil.DB_SetString(11,sProcessInstanceID, pstmt, dbType);
				pstmt.setInt(12,workItemId);

				pstmt.execute();
				rs = pstmt.getResultSet();
				if(rs.next()){
					processDefId =  rs.getInt(1);
					activityId = rs.getInt(2);
					iTempWorkItemState = rs.getInt(3);
					sActivityName = rs.getString(6);
					rs.close();
					pstmt.close();

					if(participantType != 'P' && iTempWorkItemState !=1 && iTempWorkItemState !=2){
						mainCode = 10  ;
						subCode = 0 ;
						failureMessage = WFSErrorMsg.getMessage(mainCode);
						errDesc = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}else{
						pstmt = con.prepareStatement(" Select StateId from StatesDefTable where ProcessDefID = ? and " +
								WFSUtil.TO_STRING("StateName",false,dbType)+" = "+WFSUtil.TO_STRING("?", false, dbType) +
								(participantType != 'P' ? " and StateId > 6" : ""));

						pstmt.setInt(1,processDefId);
						WFSUtil.DB_SetString(2, sWorkItemState, pstmt, dbType);

						pstmt.execute();
						rs = pstmt.getResultSet();
						if(rs.next()){
							iNewWorkItemState = rs.getInt(1);
							rs.close();
							pstmt.close();

							String sCondition = "";
							int nCount =0;

							if(con.getAutoCommit())
								con.setAutoCommit(false);

							switch(iTempWorkItemState){
								case 1 :

									pstmt = con.prepareStatement("Update Worklisttable Set WorkItemState=?,StateName=? where ProcessInstanceId=? and Workitemid=?");

									pstmt.setInt(1,iNewWorkItemState);
									WFSUtil.DB_SetString(2, sWorkItemState,pstmt, dbType);
									WFSUtil.DB_SetString(3, sProcessInstanceID,pstmt, dbType);
									pstmt.setInt(4,workItemId);
									nCount = pstmt.executeUpdate();
									pstmt.close();
									break;

								case 2 :
									pstmt = con.prepareStatement("Update WorkinProcesstable Set WorkItemState=?,StateName=? where ProcessInstanceId=? and Workitemid=?");
									pstmt.setInt(1,iNewWorkItemState);
									WFSUtil.DB_SetString(2, sWorkItemState,pstmt, dbType);
									WFSUtil.DB_SetString(3, sProcessInstanceID,pstmt, dbType);
									pstmt.setInt(4,workItemId);
									nCount = pstmt.executeUpdate();
									pstmt.close();
									break;

								case 3 :
									// A pending work item is moved out as completed
									String tableName = "WorkDonetable";

									if(WFSUtil.isSyncRoutingMode())
									 tableName = "WorkInProcesstable";

									pstmt = con.prepareStatement("Insert into "+tableName+" (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, " + WFSUtil.TO_STRING("Y",true,dbType) + ", CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, AssignedUser, CreatedDateTime, 6, "+WFSUtil.TO_STRING("COMPLETED",true,dbType)+", ExpectedWorkitemDelay, PreviousStage, QueueName, QueueType from PendingWorklisttable where ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1,sProcessInstanceID, pstmt, dbType);
									pstmt.setInt(2,workItemId);
									nCount = pstmt.executeUpdate();
									pstmt.close();
									break;

							}

							if(iTempWorkItemState == 3){
								pstmt = con.prepareStatement("Delete from PendingWorklisttable where ProcessInstanceID = ? and WorkItemID = ? ");
								WFSUtil.DB_SetString(1,sProcessInstanceID, pstmt, dbType);
								pstmt.setInt(2,workItemId);
								pstmt.executeUpdate();
								pstmt.close();
							}

							if(nCount >0){
								/*Audit Trail */
								WFSUtil.generateLog(sEngineName,con,26,sProcessInstanceID,workItemId,processDefId, activityId,sActivityName,0,
										participant.gettype()=='P' ? 0 : participantID,
										participant.gettype()=='P' ? "System" : participant.getname(),
										iNewWorkItemState,sWorkItemState,null,null,null,null);
							}
						}
						else{
						if(rs != null)		rs.close();
							pstmt.close();

							mainCode = 9  ;
							subCode = 0 ;
							failureMessage = WFSErrorMsg.getMessage(mainCode);
							errDesc = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
					}
				}
				else{
				if(rs != null)		rs.close();
					pstmt.close();
					mainCode = 6  ;
					subCode = 0 ;
					failureMessage = WFSErrorMsg.getMessage(mainCode);
					errDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11  ;
				subCode = 0 ;
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errDesc = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode ==0 )
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGen.createOutputFile("WMChangeWorkItemState"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				outputXML.append(xmlGen.closeOutputFile("WMChangeWorkItemState"));

				if(iTempWorkItemState == 3){
				if(WFSUtil.isSyncRoutingMode())
				{
					WFRoutingUtil.routeWorkitem(con, sProcessInstanceID,workItemId,processDefId, sEngineName);
				}
				}
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
		}
		catch(SQLException sqle){
			WFSUtil.printErr("", sqle);
			mainCode = 9;
			subCode = 801;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(sqle.getErrorCode() == 0) {
				if(sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError obj = new JTSSQLError(sqle.getSQLState());
					errDesc = obj.getMessage() + "(SQL State : " + sqle.getSQLState() +")";
				}
			} else
				errDesc = sqle.getMessage();
		}
		catch(NumberFormatException nfe){
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			subCode = 802;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = nfe.toString();
		}
		catch(NullPointerException npe){
			WFSUtil.printErr("", npe);
			mainCode = 400;
			subCode = 803;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = npe.toString();
		}
		catch(JTSException jtsEx){
			WFSUtil.printErr("", jtsEx);
			mainCode = 400;
			subCode = jtsEx.getErrorCode();
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = jtsEx.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = e.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr("", er);

			mainCode = 400;
			subCode = 804;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = er.toString();
		}
		finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			if(mainCode != 0){
				throw new WFSException(mainCode,subCode,errType,failureMessage,errDesc);
			}
		}
		return outputXML.toString();
	}



	/************************************************************************
	 // Function: WMFetchWorkItemAttributes
	 //
	 // Description: This API gets work item attributes details as per Filter criteria and returns them in XML format.
	 //
	 // Input: ProcessInstanceId, WorkItemId, ActivityId, ProcessDefinitionId
	 **********************************************************************/

		public String WMFetchWorkItemAttributes(Connection con, XMLParser sXMLParser,XMLGenerator xmlGen) throws JTSException, WFSException
		{
			StringBuffer outputXML = null;

			int mainCode=0;
			int subCode=0;
			String failureMessage=null;
			String errDesc=null;

			String attributeList = "";

			String sEngineName=null;
			String errType = "TEMPORARY";
			int dbType = 0;
			String sProcessInstanceID =null;
			int workItemId=0;
			int sessionId = 0;
			int activityId = 0;
			int processDefinitionId = 0;


			try
			{
				sessionId=sXMLParser.getIntOf("SessionId",0,false);
				sProcessInstanceID=sXMLParser.getValueOf("ProcessInstanceId","",false);
				workItemId=sXMLParser.getIntOf("WorkItemId",0,false);
				sEngineName=sXMLParser.getValueOf("EngineName");
				activityId = sXMLParser.getIntOf("ActivityId",0,true);
				processDefinitionId = sXMLParser.getIntOf("ProcessDefinitionId",0,true);
				dbType=ServerProperty.getReference().getDBType(sEngineName);

				String sFilter = WFSUtil.getFilter(sXMLParser, con);

				int iParticipantID = 0;
				char cParticipantType ;
				String sParticipantName = "PROCESS.ENGINE";
				WFParticipant participant=null;

				participant=WFSUtil.WFCheckSession(con,sessionId);
				if(participant != null) {
					iParticipantID = participant.getid();
					cParticipantType = participant.gettype();
					sParticipantName =  participant.getname();
					attributeList = (String) WFSUtil.fetchAttributes(con, processDefinitionId, activityId, sProcessInstanceID, workItemId,sFilter, sEngineName, dbType, xmlGen, "", false,false);
				}
				else {
					mainCode = 11  ;
					subCode = 0 ;
					failureMessage = WFSErrorMsg.getMessage(mainCode);
					errDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}

				if(mainCode ==0 )
				{
					outputXML = new StringBuffer(500);
					outputXML.append(xmlGen.createOutputFile("WMFetchWorkItemAttributes"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
					outputXML.append(attributeList);
					outputXML.append(xmlGen.closeOutputFile("WMFetchWorkItemAttributes"));
				}

			}//end of try

			catch(NumberFormatException nfe){
				WFSUtil.printErr("", nfe);
				mainCode = 400;
				subCode = 802;
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				errDesc = nfe.toString();
			}
			catch(NullPointerException npe){
				WFSUtil.printErr("", npe);
				mainCode = 400;
				subCode = 803;
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				errDesc = npe.toString();
			}
			catch(WFSException WFSe)
			{
				mainCode = WFSe.getMainErrorCode();
				subCode = WFSe.getSubErrorCode();
				failureMessage = WFSe.getMessage();
				errType = WFSe.getTypeOfError();
				errDesc = WFSe.getErrorDescription();
			}
			catch(JTSException jtsEx){
				WFSUtil.printErr("", jtsEx);
				mainCode = 400;
				subCode = jtsEx.getErrorCode();
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				errDesc = jtsEx.getMessage();
			}
			catch (Exception e)
			{
				WFSUtil.printErr("", e);

				mainCode = 400;
				subCode = 804;
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				errDesc = e.toString();
			}
			catch (Error er)
			{
				WFSUtil.printErr("", er);

				mainCode = 400;
				subCode = 804;
				failureMessage = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				errDesc = er.toString();
			}
			finally {
				if (mainCode != 0) {
					throw new WFSException(mainCode, subCode, errType, failureMessage, errDesc);
				}
			}

		return outputXML.toString();
	} // end of function

	public String WMGetWorkItemAttributeValue(Connection con, XMLParser sXMLParser, XMLGenerator xmlGen) throws JTSException, WFSException{


		StringBuffer outputXML = null;

		PreparedStatement pstmt = null;
		int mainCode=0;
		int subCode=0;
		String failureMessage=null;
		int dbType = 0;
		int sessionId=0;
		String workItemName=null;
		String sProcessInstanceID=null;
		int workItemId = 0;
		String sEngineName = null;
		String errDesc=null;
		String errType = "TEMPORARY";

		try{
			sEngineName = sXMLParser.getValueOf("EngineName","",false);
			sessionId= sXMLParser.getIntOf("SessionId",0,false);
			sProcessInstanceID= sXMLParser.getValueOf("ProcessInstanceId", "",false);
			workItemId = sXMLParser.getIntOf("WorkItemId",0,false);
			workItemName = sXMLParser.getValueOf("Name", "",false);
			dbType = ServerProperty.getReference().getDBType(sXMLParser.getValueOf("EngineName", "",false));
			WFParticipant participant = null;

			participant = WFSUtil.WFCheckSession(con,sessionId);
			StringBuffer attributeStr = null;

			if(participant != null)	{
				int participantID = participant.getid();
				char participantType = participant.gettype();

				// Only user sessions may read an attribute value
				if(participant.gettype()== 'U'){
				attributeStr = new StringBuffer ((String) WFSUtil.fetchAttributes(con,
								sProcessInstanceID,
								workItemId,
								"",
								sEngineName,
								dbType,
								xmlGen,
								workItemName,
                                false,false));
				} else{
					mainCode = 11  ;
					subCode = 0 ;
					failureMessage = WFSErrorMsg.getMessage(mainCode);
					errDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}

				if(mainCode ==0 )
				{
					outputXML = new StringBuffer(500);
					outputXML.append(xmlGen.createOutputFile("WMGetWorkItemAttributeValue"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
					outputXML.append(attributeStr);
					outputXML.append(xmlGen.closeOutputFile("WMGetWorkItemAttributeValue"));

				}
			} else {
			 mainCode = 11  ;
			 subCode = 0 ;
			 failureMessage = WFSErrorMsg.getMessage(mainCode);
			 errDesc = WFSErrorMsg.getMessage(subCode);
			 errType = "TEMPORARY";
			}
		}
		catch(NumberFormatException nfe){
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			subCode = 802;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = nfe.toString();
		}
		catch(NullPointerException npe){
			WFSUtil.printErr("", npe);
			mainCode = 400;
			subCode = 803;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = npe.toString();
		}
		catch(JTSException jtsEx){
			WFSUtil.printErr("", jtsEx);
			mainCode = 7;
			subCode = jtsEx.getErrorCode();
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = jtsEx.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = e.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr("", er);

			mainCode = 400;
			subCode = 804;
			failureMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errDesc = er.toString();
		}
		finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			if(mainCode != 0){
				throw new WFSException(mainCode,subCode,errType,failureMessage,errDesc);
			}
		}

		return outputXML.toString();
	}



}
