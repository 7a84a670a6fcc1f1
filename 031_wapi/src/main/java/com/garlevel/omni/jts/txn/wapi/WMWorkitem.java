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
import com.garlevel.omni.jts.util.WFRoutingUtil;
import java.util.Locale;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import java.sql.Statement;
import java.util.HashMap;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.sql.CallableStatement;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.txn.EncodeDecode;
import com.garlevel.omni.jts.util.WFSExtDB;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Iterator;

public class WMWorkitem extends NGOServerInterface {

    public String execute(Connection ngoDBConn, XMLParser xmlParserObj, XMLGenerator xmlGenObj) throws JTSException, WFSException {
        String option = xmlParserObj.getValueOf("Option", "", false);
        String xmlOut = null;
        if (option.equals("WMFetchWorkItem")) {
            xmlOut = this.WFFetchWorkItems(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkItems")) {
            xmlOut = this.WFFetchWorkItems(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMGetWorkItem")) {
            xmlOut = this.WMGetWorkItem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkItemState")) {
            xmlOut = this.WMFetchWorkItemStates(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkItemStates")) {
            xmlOut = this.WMFetchWorkItemStates(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMChangeWorkItemState")) {
            xmlOut = this.WMChangeWorkItemState(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMCompleteWorkItem")) {
            xmlOut = this.WMCompleteWorkItem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMReassignWorkItem")) {
            xmlOut = this.WMReassignWorkItem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkItemAttribute")) {
            xmlOut = this.WMFetchWorkItemAttributes(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkItemAttributes")) {
            xmlOut = this.WMFetchWorkItemAttributes(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMGetWorkItemAttributeValue")) {
            xmlOut = this.WMGetWorkItemAttributeValue(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMAssignWorkItemAttribute")) {
            xmlOut = this.WMAssignWorkItemAttribute(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMUnlockWorkItem")) {
            xmlOut = this.WMUnlockWorkItem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFFetchInstrumentsList")) {
            xmlOut = this.WFFetchWorkItems(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WMFetchWorkList")) {
            xmlOut = this.WFFetchWorkItems(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFReferWorkItem")) {
            xmlOut = this.WFReferWorkItem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFWithdrawWorkitem")) {
            xmlOut = this.WFWithdrawWorkitem(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFFetchWorkItemsWithLock")) {
            xmlOut = this.WFFetchWorkItemsWithLock(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFFetchWorkItemCount")) {
            xmlOut = this.WFFetchWorkItemCount(ngoDBConn, xmlParserObj, xmlGenObj);
        } else if (option.equals("WFGetWorkitemDataExt")) {
            xmlOut = this.WFGetWorkitemDataExt(ngoDBConn, xmlParserObj, xmlGenObj);
        } else {
            xmlOut = xmlGenObj.writeError("WMWorkitem", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
        }

        return xmlOut;
    }

    public String WMFetchWorkItemStates(Connection ngoDBConn, XMLParser xmlParserObj, XMLGenerator xmlGenObj) throws JTSException, WFSException {

    	StringBuffer xmlBuff = null;
		PreparedStatement ps = null;
		ResultSet rs=null;
		String engineName=null;
		String processInstanceId=null;
		String sQry=null;
        int sessionId = 0;
        int workItemId=0;
        int ProcessDefID=0;
        int ActivityID = 0;
        int dbType = 0;
        int recordCount = 0;
        int ErrorCode = 0;
        int nSubErrorCode = 0;
        String errString = null;
        String errType = "TEMPORARY";
        String temp = null;

        int batchSize = 0;
        char countFlag = 78;
        StringBuffer tempBuff = new StringBuffer(100);

        try {
            sessionId = xmlParserObj.getIntOf("SessionId", 0, false);
            countFlag = xmlParserObj.getCharOf("CountFlag", 'N', true);
            processInstanceId = xmlParserObj.getValueOf("ProcessInstanceId", "", false);
            workItemId = xmlParserObj.getIntOf("WorkItemId", 0, false);
            engineName = xmlParserObj.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engineName);
            batchSize = xmlParserObj.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
            if (batchSize > ServerProperty.getReference().getBatchSize() || batchSize <= 0) {
                batchSize = ServerProperty.getReference().getBatchSize();
            }

            WFParticipant user = WFSUtil.WFCheckSession(ngoDBConn, sessionId);
             ErrorCode = 0;
             nSubErrorCode = 0;
            if (user != null && user.gettype() == 'U') {
                user.getid();
                user.gettype();
                
                // Locate the process definition and activity of the workitem in any of the work queues
                final String qry="Select Processdefid,activityid,Statename,ProcessInstanceID,WorkItemID from Worklisttable "
                		+"UNION ALL Select Processdefid,activityid,Statename,ProcessInstanceID,WorkItemID from Workinprocesstable "
                		+"UNION ALL Select Processdefid,activityid,Statename,ProcessInstanceID,WorkItemID from WorkDonetable "
                		+"UNION ALL Select Processdefid,activityid,Statename,ProcessInstanceID,WorkItemID from Workwithpstable "
                		+"UNION ALL Select Processdefid,activityid,"
                		+ " Statename,ProcessInstanceID,WorkItemID from PendingWorklisttable";
                

                sQry=" Select * from ("+qry+") a"
                		+ " where ProcessInstanceID=? and WorkItemID=?";
                		

                ps = ngoDBConn.prepareStatement(sQry);
                
                WFSUtil.DB_SetString(1, processInstanceId, ps, dbType);
                ps.setInt(2, workItemId);
                ps.execute();
                rs=ps.getResultSet();
                if(rs.next())
                {
                	ProcessDefID=rs.getInt(1);
                	ActivityID=rs.getInt(2);
                	
                	
                	rs.close();
                    ps.close();
                }
                else
                {
                	if(rs!=null)
                    {
                          rs.close();
                    }
                	ps.close();
                	ErrorCode=2;
					nSubErrorCode=0;
					errString=WFSErrorMsg.getMessage(ErrorCode);
					temp=WFSErrorMsg.getMessage(nSubErrorCode);
					errType="TEMPORARY";
                }
                
                if(ErrorCode==0)
                {

                if (countFlag == 'Y') {
                    sQry = "Select COUNT(*) from  ( Select StateName from StatesDefTable where ProcessDefID  = ? "  +
                    		"UNION SELECT StateName FROM ActivityAssociationtable , StatesDefTable WHERE Definitionid = StateID AND " +
                    		"ActivityAssociationtable.ProcessDefID = StatesDefTable.ProcessDefID  AND definitiontype = 'P' AND ActivityAssociationtable.ProcessDefID = ? AND ActivityID = ? " +
                    		") a where 1 = 1 " + WFSUtil.getFilter(xmlParserObj, ngoDBConn);
                    ps = ngoDBConn.prepareStatement(sQry);
                    ps.setInt(1, ProcessDefID);
                    ps.setInt(2, ProcessDefID);
                    ps.setInt(3, ActivityID);
                    
                    ps.execute();
                    rs = ps.getResultSet();
                    if (rs.next()) {
                        recordCount = rs.getInt(1);
                        tempBuff.append(xmlGenObj.writeValueOf("Count", String.valueOf(recordCount)));
                    }

                    if (rs != null) {
                        rs.close();
                    }

                    ps.close();
                }

                
                sQry = "Select StateName from ( Select StateName from StatesDefTable where ProcessDefID  = ? "  +
                		"UNION SELECT StateName FROM ActivityAssociationtable , StatesDefTable WHERE Definitionid = StateID AND " +
                		"ActivityAssociationtable.ProcessDefID = StatesDefTable.ProcessDefID  AND definitiontype = " + WFSUtil.TO_STRING("P", true, dbType) + " AND ActivityAssociationtable.ProcessDefID = ? AND ActivityID = ? " +
                		") a where 1 = 1 " + WFSUtil.getFilter(xmlParserObj, ngoDBConn) + WFSUtil.getBatch(xmlParserObj, "", 0, "StateName", 10);
                ps = ngoDBConn.prepareStatement(sQry);
                ps.setInt(1, ProcessDefID);
                ps.setInt(2, ProcessDefID);
                ps.setInt(3, ActivityID);
                ps.execute();
                rs = ps.getResultSet();

                int nCount;
                for (nCount = 0; rs.next() && nCount < batchSize; ++nCount) {
                    tempBuff.append(xmlGenObj.writeValueOf("WorkItemState", rs.getString(1)));
                }

                if (rs != null) {
                    rs.close();
                }

                ps.close();
                if (nCount > 0) {
                    tempBuff.insert(0, "<WorkItemStates>\n");
                    tempBuff.append("</WorkItemStates>\n");
                } else {
                     ErrorCode = 18;
                     nSubErrorCode = 0;
                     errString = WFSErrorMsg.getMessage(ErrorCode);
                     temp = WFSErrorMsg.getMessage(nSubErrorCode);
                     errType = "TEMPORARY";
                }

                tempBuff.append(xmlGenObj.writeValueOf("RetrievedCount", String.valueOf(nCount)));
                }
            } else {
                 ErrorCode = 11;
                 nSubErrorCode = 0;
                 errString = WFSErrorMsg.getMessage(ErrorCode);
                 temp = WFSErrorMsg.getMessage(nSubErrorCode);
                 errType = "TEMPORARY";
            }

            if ( ErrorCode == 0) {
                xmlBuff = new StringBuffer(500);
                xmlBuff.append(xmlGenObj.createOutputFile("WMFetchWorkitemState"));
                xmlBuff.append("<Exception>\n<MainCode>" + ErrorCode + "</MainCode>\n</Exception>\n");
                xmlBuff.append(tempBuff);
                xmlBuff.append(xmlGenObj.closeOutputFile("WMFetchWorkitemState"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            ErrorCode = 15;
            nSubErrorCode = 801;
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    temp = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                temp = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            ErrorCode = 400;
            nSubErrorCode = 802;
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "TEMPORARY";
            temp = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            ErrorCode = 400;
            nSubErrorCode = 803;
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "TEMPORARY";
            temp = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            ErrorCode = 400;
            nSubErrorCode = e.getErrorCode();
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "TEMPORARY";
            temp = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            ErrorCode = 400;
            nSubErrorCode = 804;
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "TEMPORARY";
            temp = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            ErrorCode = 400;
            nSubErrorCode = 804;
            errString = WFSErrorMsg.getMessage(ErrorCode);
            errType = "TEMPORARY";
            temp = e.toString();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }

            if (ErrorCode != 0) {
                throw new WFSException(ErrorCode, nSubErrorCode, errType, errString, temp);
            }

        }

        return xmlBuff.toString();
    }
  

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
			participant=WFSUtil.WFCheckSession(con,sessionId);
			if(changeState=='Y' && participant != null && participant.gettype() == 'P')
			{
				participant=new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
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

    	/**
     Checks the session and builds the attribute named in the request from its value.
     parameters like Session Id , Processinstance Id , Workitem Id, attribute information

    **/
    public String WMAssignWorkItemAttribute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException, WFSException{
        int mainCode = 0, subCode = 0, sessionID = 0;
        String mainCodeDesc = null, extErr = null, process = "";
        PreparedStatement pstmt = null;
        StringBuffer outputXML = null;
        String errorType ="TEMPORARY";
        String strAttributeName = "",strEnvelope="";
        try{
            sessionID = objParser.getIntOf("SessionId", 0, false);
            objParser.getValueOf("ProcessInstanceId","", false);
            objParser.getIntOf("WorkItemId",0,false);
            strAttributeName=objParser.getValueOf("Name","", false);
            objParser.getIntOf("Type",0,false);
            objParser.getIntOf("Length",0,true);
            objParser.getValueOf("Value","", true);
            strEnvelope = objParser.getValueOf("EngineName");
            ServerProperty.getReference().getDBType(strEnvelope);

            WFParticipant objPart =  WFSUtil.WFCheckSession(con,sessionID);
            if(objPart !=null){
                objPart.getid();

                // A capacity of 1 and a load factor of 1 hold the single entry without resizing.
                HashMap<String,WMAttribute> storeWMAttribute = new HashMap<String,WMAttribute>(1,1);

                // The attribute is always stored as type 10, whatever Type the request carries.
                int intType = 10;
                strAttributeName=strAttributeName.trim();
                // The key is the trimmed, upper-cased name, so names differing only in case or
                // surrounding spaces map to one entry. The attribute itself keeps the trimmed
                // original case.
                storeWMAttribute.put(strAttributeName.toUpperCase(), new WMAttribute(strAttributeName, objParser.getValueOf("Value", "", false), intType));
            
            }else{
                // 11 is the result for a session that does not check out.
                mainCode = 11;
                subCode = 0;

                mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
                extErr = WFSErrorMsg.getMessage(subCode);

                errorType = "TEMPORARY";
            }

            if (mainCode == 0){
                outputXML = new StringBuffer(500);
                outputXML.append(objGen.createOutputFile("WMAssignWorkItemAttribute"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(objGen.closeOutputFile("WMAssignWorkItemAttribute"));

            }
        }catch (WFSException wfsexp){
            mainCode = wfsexp.getMainErrorCode();
            subCode = wfsexp.getSubErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = wfsexp.getErrorDescription();
        }catch (NumberFormatException nfe){
            WFSUtil.printErr(process,nfe);
            mainCode = 400;
            subCode = 802;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = nfe.toString();
        } catch (java.lang.NullPointerException ne){
            WFSUtil.printErr(process,ne);
            mainCode = 400;
            subCode = 803;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = ne.toString();
        } catch (JTSException jtsExp){
            WFSUtil.printErr(process,jtsExp);
            mainCode = 8;
            subCode = jtsExp.getErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = jtsExp.getMessage();
        }catch (Exception e){
            WFSUtil.printErr(process,e);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = e.toString();
        }catch(Error err){
            WFSUtil.printErr(process,err);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = err.toString();
        } finally{
            try{
                if(pstmt!=null){
                    pstmt.close();
                    pstmt = null;
                }
            }catch(Exception e){

            }
            // Every failure leaves the method as a WFSException, so the return below is reached
            // only with mainCode 0 and outputXML set.
            if (mainCode != 0){
                throw new WFSException(mainCode, subCode, errorType, mainCodeDesc, extErr);
            }
        }

        return outputXML.toString();
    }

    /**
     * Locks a workitem for the session user. The row moves from Worklisttable to
     * WorkinProcesstable as RUNNING, and the method returns its details. Errors always leave as
     * WFSException, never as error XML.
     */
    public String WMGetWorkItem(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException, WFSException{
        int mainCode = 0, subCode = 0, sessionID = 0;
        String mainCodeDesc = null, extErr = null, process = "";
        int intEngineType = 0;
        StringBuffer outputXML = null;
        Statement stmt = null;
        String errorType ="TEMPORARY";
        String strProcessInstId="", strAssignmentType="S", strUserName = "";
        String strEnvelope="";
        int intProcessdefID=0, intActivityID=0, intWorkItemID=0, intQueueID=-1;
        int intProcessedBy=0 ;
        String workitmquery = "", strActivityName = "", strQueueName = "";
        String strQueueType = "";
        int intChkUser=0;
        StringBuffer objWorkListDetails = null;
        try{
            sessionID = objParser.getIntOf("SessionId", 0, false);
            strProcessInstId=objParser.getValueOf("ProcessInstanceId","", false).trim();
            intWorkItemID=objParser.getIntOf("WorkItemId",0,false);
            strEnvelope = objParser.getValueOf("EngineName");
            intEngineType = ServerProperty.getReference().getDBType(strEnvelope);

            WFParticipant objPart = WMUser.WFCheckUpdateSession(con,sessionID,intEngineType);
            // Only participants of type 'U' can take a workitem; any other type is answered with
            // 11, like an invalid session.
            if(objPart !=null && objPart.gettype() == 'U'){
                int intLocalUserId = objPart.getid();
                strUserName = objPart.getname();

                stmt = con.createStatement();
                // Autocommit is turned off before the locking select so the row lock lasts through
                // the insert and delete, until commit or the rollback in finally.
                if(con.getAutoCommit()){
                    con.setAutoCommit( false);
                }
                workitmquery = "Select ActivityID,PriorityLevel,ActivityName,ProcessDefId,QueueName,QueueType,"
                            + "AssignmentType,Q_QueueId,FilterValue,Q_UserID from Worklisttable "
                            + WFSUtil.getLockPrefixStr(intEngineType) + " where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID 
                            + WFSUtil.getLockSuffixStr(intEngineType);

                ResultSet rs = stmt.executeQuery(workitmquery);

                objWorkListDetails = new StringBuffer();


                if(rs.next()){
                    intActivityID = rs.getInt(1) ;

                    int intUserId = intLocalUserId;

                    objWorkListDetails.append("\n<Workitem>\n");
                    objWorkListDetails.append(objGen.writeValueOf("WorkitemName", strProcessInstId ));
                    objWorkListDetails.append(objGen.writeValueOf("WorkitemID", String.valueOf(intWorkItemID) ));
                    objWorkListDetails.append(objGen.writeValueOf("ActivityInstanceId", String.valueOf( intActivityID) ));
                    objWorkListDetails.append(objGen.writeValueOf("ProcessInstanceId",  strProcessInstId ));
                    objWorkListDetails.append(objGen.writeValueOf("PriorityLevel",rs.getString(2)));
                    strActivityName = rs.getString(3);
                    intProcessdefID = rs.getInt(4);
                    strQueueName = rs.getString(5);
                    strQueueType = rs.getString(6);
                    strAssignmentType = rs.getString(7);
                    // wasNull refers to column 7, the last one read, so a null AssignmentType is
                    // treated as "S".
                    if(rs.wasNull())
                    {
                        strAssignmentType = "S";
                    }
                    intQueueID  = rs.getInt(8);
                    intChkUser = rs.getInt(9);
                    intProcessedBy = rs.getInt(10);


                    String strApplyQueueFilter = "";
                    int intQueueFilterOption = 0;
                    String strQueueFilter="";

                    objWorkListDetails.append("\n<Participants>\n");
                    objWorkListDetails.append(objGen.writeValueOf("Participant", strUserName));
                    objWorkListDetails.append("\n</Participants>\n");

                    objWorkListDetails.append("\n</Workitem>\n");


                    // All worklist columns must be read before this point, because the same
                    // Statement runs the next query and that closes any open ResultSet on it
                    // anyway.
                    if(rs!=null)
                        rs.close();
                    if(strAssignmentType.trim().equalsIgnoreCase("F") || (strAssignmentType.trim().equalsIgnoreCase("E")))
                    {
                        // For F and E assignment only the user in Q_UserID may take the item. -1
                        // ends in 6/810 below, while 0 skips the queue filter check and goes
                        // straight to the insert.
                        if(intProcessedBy != intUserId)
                        {
                            intUserId = -1;
                        }
                        else
                        {
                            intUserId = 0;
                        }
                    }
                    else
                    {
                        // At this point intUserId is still the session user's ID, so this checks
                        // that the user belongs to the workitem's queue.
                        ResultSet rsQueueFilter = stmt.executeQuery(" Select DISTINCT QueueDefTable.QueueId, QueueDefTable.FilterOption, QueueDefTable.QueueFilter from QueueDefTable , Userqueuetable " 
                                    + " where QueueDefTable.QueueID = Userqueuetable.QueueID  and QueueDefTable.QueueID = " + intQueueID + " and UserId = " + intUserId);
                        if(rsQueueFilter != null && rsQueueFilter.next() )
                        {
                            // From here intUserId holds the QueueId from the first matching row,
                            // not a user ID. Queue 42, for instance, later selects
                            // WFWorklistView_42 and the filter for queue 42.
                            intUserId = rsQueueFilter.getInt(1);
                            intQueueFilterOption = rsQueueFilter.getInt(2);
                            strQueueFilter = rsQueueFilter.getString("QueueFilter");
                            if(intQueueFilterOption == 2 || intQueueFilterOption == 3  )
                            {
                                strApplyQueueFilter  = " and filterValue";
                                if(intQueueFilterOption == 3 )
                                    strApplyQueueFilter += " != ";
                                else
                                    strApplyQueueFilter += " = ";
                                // Option 3 with user 17 gives " and filterValue != 17", and option
                                // 2 gives " and filterValue = 17". This is appended to the
                                // insert's WHERE, so an excluded item moves zero rows.
                                strApplyQueueFilter += intLocalUserId;
                            }

                            rsQueueFilter.close();
                        }
                        else
                            intUserId = -1;

                        // A queue of type "U" without a membership row for this user is still
                        // allowed, but without any worklist filter check.
                        if(intUserId == -1 && strQueueType.trim().equalsIgnoreCase("U"))
                            intUserId = 0;

                     if(intUserId > 0)
                     {
                        // Only the first element of the returned array is used, as the worklist
                        // filter.
                        String lines[] =  WFSUtil.getQueryFilter(con, intUserId, intEngineType, objPart,strQueueFilter);
                        String strWorklistFilter = lines[0];
                        // An empty worklist filter skips the visibility check entirely.
                        if(!strWorklistFilter.trim().equals(""))
                        {
                            StringBuffer objQueueQuery = new StringBuffer(1000);

                            objQueueQuery.append(" SELECT ProcessInstanceId From ");
                            if(strQueueType.trim().equalsIgnoreCase("F"))
                            {
                                objQueueQuery.append(" QueueDataTable " +  WFSUtil.getTableLockHintStr(intEngineType));
                            }
                            else
                            {
                                objQueueQuery.append(" WFWorklistView_"+intUserId);
                            }
                            objQueueQuery.append(" WHERE ProcessInstanceId = ");
                            objQueueQuery.append(WFSUtil.TO_STRING(strProcessInstId,true,intEngineType));
                            objQueueQuery.append(" AND WorkItemId = ");
                            objQueueQuery.append(intWorkItemID);
                            objQueueQuery.append(" AND ( ");
                            objQueueQuery.append(strWorklistFilter);
                            objQueueQuery.append(" ) ");
                            objQueueQuery.append(WFSUtil.getQueryLockHintStr(intEngineType));

                            ResultSet rsQueueData = stmt.executeQuery(objQueueQuery.toString());
                            // No row means the workitem is not visible to this user under the
                            // queue's worklist filter, which is reported as 6/300.
                            if(!(rsQueueData != null & rsQueueData.next()))
                            {
                                mainCode = 6;
                                subCode = 300;
                                mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
                                extErr = WFSErrorMsg.getMessage(subCode);
                                errorType = "TEMPORARY";
                            }
                            if(rsQueueData != null)
                                rsQueueData.close();
                        }
                      }
                   }

                    if(mainCode == 0)
                    {
                        if(intUserId != -1)
                        {
                            if(con.getAutoCommit()){
                                con.setAutoCommit( false);
                            }
                            // move the workitem from the worklist into the work-in-process table, locked by this user
                            int intInsertCount = stmt.executeUpdate(" Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,AssignedUser,FilterValue,CreatedDateTime,WorkItemState,Statename,ExpectedWorkitemDelay,PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype) Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId,"
                                    + WFSUtil.TO_STRING(strAssignmentType,true,intEngineType)
                                    + ",CollectFlag,PriorityLevel,ValidTill," + "Q_StreamId,Q_QueueId,"
                                    + intLocalUserId + "," + WFSUtil.TO_STRING(strUserName,true,intEngineType)
                                    + ",FilterValue,CreatedDateTime,2,"
                                    + WFSUtil.TO_STRING("RUNNING",true,intEngineType) + ","
                                    + "ExpectedWorkitemDelay,PreviousStage,"
                                    + WFSUtil.TO_STRING(strUserName,true,intEngineType) + ","
                                    + WFSUtil.TO_STRING("Y",true,intEngineType) + ","
                                    + WFSUtil.getDate(intEngineType) + ",Queuename,Queuetype "
                                    + "from Worklisttable where ProcessInstanceID = "
                                    + WFSUtil.TO_STRING(strProcessInstId.trim(),true,intEngineType) + " and WorkItemID = "
                                    + intWorkItemID + " and ActivityId = " + intActivityID + strApplyQueueFilter);
                            if(intInsertCount > 0)
                            {
                                int intDeleteCount = stmt.executeUpdate("Delete from Worklisttable where ProcessInstanceID = "
                                        + WFSUtil.TO_STRING(strProcessInstId.trim(),true,intEngineType) + " and WorkItemID = "
                                        + intWorkItemID);
                                // Closing here is repeated in finally; closing an already closed
                                // Statement has no effect in JDBC.
                                stmt.close();
                                // Equal counts mean the row left the worklist exactly as it
                                // entered WorkinProcesstable. Any mismatch is rolled back so the
                                // item never sits in both tables.
                                if(intDeleteCount == intInsertCount)
                                {
                                    if(!con.getAutoCommit())
                                    {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    // The log is written after the commit with autocommit back on.
                                    // A failure here goes to a catch after the move is already
                                    // permanent, and the rollback in finally is then skipped.
                                    WFSUtil.generateLog(strEnvelope, con, 7, strProcessInstId, intWorkItemID, intProcessdefID, intActivityID, strActivityName, intUserId, intLocalUserId,
                                            strUserName, 0, strQueueName, null, null, null, null);
                                }
                                else
                                {
                                    mainCode = 6;
                                    subCode = 810;
                                    if(!con.getAutoCommit())
                                    {
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                }
                            }
                            else
                            {
                                // nothing moved: either the queue's user filter excludes this workitem or it is locked
                                if(intQueueFilterOption == 3 ? intChkUser == intLocalUserId : intQueueFilterOption == 2 && intChkUser != intLocalUserId)
                                {
                                    // Under option 3 a filter value equal to the user excludes the
                                    // item, and under option 2 any other value does. Either way
                                    // the filter, not a lock, stopped the insert.
                                    mainCode = 6;
                                    subCode = 300;
                                }
                                else
                                {
                                    // Otherwise the row was gone or taken by the time of the
                                    // insert, so this is reported the same way as a lock by
                                    // another user.
                                    mainCode = 16;
                                    subCode = 0;
                                }
                                stmt.close();
                            }
                        }
                        else
                        {
                            mainCode = 6;
                            subCode = 810;
                        }
                    }
                }
                else {
                    // No worklist row: the item may already be in process, or pending for this
                    // user.
                    ResultSet objPending = stmt.executeQuery("Select Q_userid,ActivityID,PriorityLevel from workinprocesstable where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID);
                    if(objPending.next()){
                        if(objPending.getInt(1) != intLocalUserId){
                            //workitem lock by another
                            mainCode = 16;
                            subCode=0;
                        }else{
                            intActivityID = objPending.getInt(2) ;

                            // The same user getting a workitem it already holds receives the
                            // details again without any table change.
                            objWorkListDetails.append("\n<Workitem>\n");
                            objWorkListDetails.append(objGen.writeValueOf("WorkitemName", strProcessInstId ));
                            objWorkListDetails.append(objGen.writeValueOf("WorkitemID", String.valueOf(intWorkItemID) ));
                            objWorkListDetails.append(objGen.writeValueOf("ActivityInstanceId", String.valueOf( intActivityID) ));
                            objWorkListDetails.append(objGen.writeValueOf("ProcessInstanceId",  strProcessInstId ));
                            objWorkListDetails.append(objGen.writeValueOf("PriorityLevel",objPending.getString(3)));

                            objWorkListDetails.append("\n<Participants>\n");
                            objWorkListDetails.append(objGen.writeValueOf("Participant", strUserName));
                            objWorkListDetails.append("\n</Participants>\n");

                            objWorkListDetails.append("\n</Workitem>\n");
                        }
                        if(objPending != null)
                            objPending.close();
                    }
                    else{
                        ResultSet rsPending = stmt.executeQuery("Select AssignmentType from pendingworklisttable where ProcessInstanceID = "+WFSUtil.TO_STRING(strProcessInstId,true,intEngineType)+" and WorkItemID = "+ intWorkItemID+" and Q_userid = "+intLocalUserId);
                        // subCode 9 is set for any pending row for this user. Only an "E" row
                        // makes it an error; otherwise the call succeeds with no Workitem element.
                        if(rsPending.next()){
                            if(rsPending.getString(1).equalsIgnoreCase("E")){
                                //exclusively assigned workitem
                                mainCode = 6;
                            }
                            subCode=9;
                        }else {
                            stmt.close();
                            //invalid workitem
                            mainCode = 6;
                            subCode = 0;
                        }
                    }
                }
            }else{
                mainCode = 11;
                subCode = 0;
            }

            if (mainCode == 0){
                outputXML = new StringBuffer(500);
                outputXML.append(objGen.createOutputFile("WMGetWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n" );
                outputXML.append(objWorkListDetails);
                outputXML.append(objGen.closeOutputFile("WMGetWorkItem"));
            }
            else
            {
            	// Every non-zero result set inside the try gets its descriptions here, from the
            	// main and sub codes.
            	mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            	extErr = WFSErrorMsg.getMessage(subCode);

            	errorType = "TEMPORARY";
			}
        }catch (SQLException sqlexp){
            WFSUtil.printErr(process, sqlexp);
            mainCode = 15;
            subCode = 801;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "FATAL";

            // With a vendor code of 0 only SQL state 08S01, in the connection-exception class 08,
            // gets a message. Any other state leaves extErr null.
            if(sqlexp.getErrorCode() == 0)
            {
                if(sqlexp.getSQLState().equalsIgnoreCase("08S01"))
                {
                    extErr = new JTSSQLError(sqlexp.getSQLState()).getMessage()+"(SQL State : "+sqlexp.getSQLState()+")";
                }
            }
            else
                extErr = sqlexp.getMessage();
        }catch (NumberFormatException nfe){
            WFSUtil.printErr(process,nfe);
            mainCode = 400;
            subCode = 802;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = nfe.toString();
        } catch (java.lang.NullPointerException ne){
            WFSUtil.printErr(process,ne);
            mainCode = 400;
            subCode = 803;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = ne.toString();
        } catch (JTSException jtsExp){
            WFSUtil.printErr(process,jtsExp);
            mainCode = 400;
            subCode = jtsExp.getErrorCode();
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = jtsExp.getMessage();
        }catch (Exception e){
            WFSUtil.printErr(process,e);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = e.toString();
        }catch(Error err){
            WFSUtil.printErr(process,err);
            mainCode = 400;
            subCode = 804;
            mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            extErr = err.toString();
        } finally{
            try{
                // Every path that did not commit still has autocommit off. This rollback undoes a
                // half-done insert or delete and releases the row lock taken by the first select.
                if(!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(stmt!=null){
                    stmt.close();
                    stmt = null;
                }
            }catch(Exception e){

            }
            // Every failure is thrown here, after cleanup, so outputXML is non-null whenever the
            // return below runs.
            if (mainCode != 0){
                throw new WFSException(mainCode, subCode, errorType, mainCodeDesc, extErr);
            }
        }

        return outputXML.toString();
    }

	/**
	 * Completes a work item for the session user and returns the result XML. It fails with
	 * WFSException whenever mainCode ends nonzero. The path depends on assignment type and state.
	 * 'A' with audit status 'R' returns the item to the previous performer. 'R' hands the item to
	 * the performer's auditor. 'E' returns a referred item to its parent. Otherwise the item may
	 * be sampled for audit, and is then completed.
	 */
	public String WMCompleteWorkItem(Connection databaseConnection,XMLParser xmlParser,XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;		
		PreparedStatement statement1 = null;
		ResultSet resultSet1 = null;					
		int mainCode = 0;
		int subCode = 0;
		String mainMessage = null;
		String subMessage = null;
		String error_type = "TEMPORARY";
		String comments = "";
		int workItemDone = 0;
		int routed = 0;
		int queueId = 0;

		String completionTime = null;


		try
		{
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);	
			String processInstanceId = xmlParser.getValueOf("ProcessInstanceId", "", false);	
			int workitemId = xmlParser.getIntOf("WorkItemId", 0, false);
			String engineName = xmlParser.getValueOf("EngineName");
			int databaseType = ServerProperty.getReference().getDBType(engineName);
			int processDefId = 0;

			// Only user sessions (type 'U') may complete work items. Any other session type, or no
			// valid session, gives mainCode 11.
			WFParticipant wfParticipant = WFSUtil.WFCheckSession(databaseConnection, sessionId);			
			if(wfParticipant != null && wfParticipant.gettype() == 'U')
			{
				int participantId = wfParticipant.getid();
				String participantName = wfParticipant.getname();

				// The current time comes from the database (column 13), so durations use the
				// database clock. EntryDateTime is selected twice: column 10 is formatted for SQL
				// reuse and column 12 is kept as raw text for time arithmetic.
				statement1 = databaseConnection.prepareStatement("Select WorkItemState, Q_UserId, ProcessDefID, ActivityId, ActivityName, "+ 
						"AssignmentType, QueueName, ParentWorkItemID, Q_QueueID, EntryDateTime, ExpectedWorkitemDelay, "+ 
						"EntryDatetime, "+WFSUtil.getDate(databaseType)+", LockedTime, LastProcessedBy, ProcessedBy, ProcessName, activityname from WorkinProcessTable "+WFSUtil.getTableLockHintStr(databaseType)+" where "+
						"ProcessInstanceID= ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

				WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
				statement1.setInt(2, workitemId);

				statement1.execute();
				resultSet1 = statement1.getResultSet();

				if(resultSet1.next())
				{
					int workItemState = resultSet1.getInt(1);
					int qUserId = resultSet1.getInt(2);
					processDefId = resultSet1.getInt(3);
					int activityId = resultSet1.getInt(4);
					String activityName = resultSet1.getString(5);

					String assignmentType_DB = resultSet1.getString(6);
					// wasNull reflects the getString just above. A NULL assignment type becomes
					// '\0', which matches none of the branches below.
					char assignmentType = resultSet1.wasNull()?'\0':assignmentType_DB.toUpperCase().charAt(0);

					String queueName_DB = resultSet1.getString(7);
					// queueType is fixed at 2, so every queueType == 2 test below holds.
					int queueType = 2;

					int parentWID = resultSet1.getInt(8);
					queueId = resultSet1.getInt(9);

					String entryDateTime_DB= resultSet1.getString(10);
					entryDateTime_DB = resultSet1.wasNull()?"":WFSUtil.TO_DATE(entryDateTime_DB,true,databaseType);
					String expectedWorkitemDelay = resultSet1.getString(11);
					String entryDatetime = resultSet1.getString(12);
					String currDateTime = resultSet1.getString(13);
					String lockedTime = resultSet1.getString(14);
					// This is the plain elapsed time. It is replaced by the calendar-aware
					// difference when the activity has a calendar, and kept if that calculation
					// throws.
					int timeDiff = WFSUtil.getTimeDiff(entryDatetime,currDateTime);
					int lastProcessedBy_DB=resultSet1.getInt("LastProcessedBy");
					String processedBy = resultSet1.getString("ProcessedBy");
					String trackActivityName = resultSet1.getString("ProcessName")+"_"+resultSet1.getString("activityname");

					CachedObjectCollection objectCollection = CachedObjectCollection.getReference();
					WFCalAssocData wfCalAssocData = null;					
					// When no calendar is associated, getData yields null and the plain timeDiff
					// stands.
					wfCalAssocData = (WFCalAssocData)objectCollection.getCacheObject(databaseConnection,engineName,processDefId,"com.garlevel.omni.jts.cache.WFCalCache",String.valueOf(activityId)).getData();	

					if(wfCalAssocData != null)
					{
						try
						{							
							// Both timestamps must start in yyyy-MM-dd HH:mm:ss form. parse reads
							// only the leading part, so trailing fractions of a second are
							// ignored.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);							
							Date startDate = sdf.parse(entryDatetime);					
							Date endDate = sdf.parse(currDateTime);							
							WFCalUtil calUtil = WFCalUtil.getSharedInstance();
							long timeDifference = calUtil.subtractDate(startDate, endDate, wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId());
							// The long result is narrowed to int. Values beyond int range wrap.
							timeDiff = (int)timeDifference;
						}
						catch(Exception e)
						{
							WFSUtil.printErr("",e);
						}
					}
					// statement1 and resultSet1 are reused for every query, so each is closed
					// before reassignment. This leaves the finally block only the last one to
					// close.
					if(resultSet1 != null)
					{
						resultSet1.close();
						resultSet1 = null;
					}

					if(statement1 != null)
					{
						statement1.close();
						statement1 = null;
					}					
					int fromParticipantId=0;
					int toParticipantId=0;
					// Referral data is read only for child items. For a top-level item both ids
					// stay 0, so the 'E' branch cannot run.
					if(parentWID > 0)
					{
						statement1 = databaseConnection.prepareStatement("Select ReferredTo,ReferredBy from QueueDataTable "
								+ 	WFSUtil.getTableLockHintStr(databaseType) + " where ProcessInstanceID= ? and WorkItemID = ? " +
								WFSUtil.getQueryLockHintStr(databaseType));
						WFSUtil.DB_SetString( 1, processInstanceId, statement1, databaseType);
						statement1.setInt(2, workitemId);
						statement1.execute();
						resultSet1 = statement1.getResultSet();
						if(resultSet1.next())
						{
							fromParticipantId=resultSet1.getInt(1);
							toParticipantId=resultSet1.getInt(2);
						}
						resultSet1.close();
						resultSet1 = null;
						statement1.close();
						statement1 = null;
					}

					char audit_status = '\0';
					if(assignmentType == 'A' && queueType == 2 && (workItemState!=5 && workItemState!=6))
					{
						String active ="R",security_type="U";
						audit_status = xmlParser.getCharOf("AuditStatus", '\0', false);
						int Auditor_userindex = participantId;
						String Auditor_username = participantName;

						// Only audit status 'R' sends the item back. Any other value leaves
						// workItemDone at 0 for the later blocks.
						if(audit_status == 'R')
						{	
							comments = xmlParser.getValueOf("Comments", "", true);								
							// queueName_DB is replaced by ProcessName_ActivityName and used as the
							// queue name in the rejection log entry.
							queueName_DB = trackActivityName;

							// A NULL ProcessedBy throws NullPointerException here, reported with
							// sub code 803.
							String strQ = processedBy.trim() + WfsStrings.getMessage(1);							
							// Auto-commit is turned off so the Worklisttable insert and the
							// WorkinProcesstable delete succeed or fail together. The commit
							// happens only on the success path near the end of the method, and the
							// finally block rolls back anything left uncommitted.
							if(databaseConnection.getAutoCommit() == true)
							{
								databaseConnection.setAutoCommit(false);
							}
							// This is a copy-then-delete move. The insert selects from
							// WorkinProcesstable, so it must run before the delete removes the
							// source row.
							statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId,WorkItemId, "+
									"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
									"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
									"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
									"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
									"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, "+
									"ValidTill, "+"Q_StreamId, "+ queueId +", "+ lastProcessedBy_DB +", "+WFSUtil.TO_STRING(processedBy,true,databaseType)+", "+
									"CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, PreviousStage, "+WFSUtil.TO_STRING(strQ,true,databaseType)+", "+WFSUtil.TO_STRING(security_type,true,databaseType)+
									" from WorkinProcesstable "+
									" where ProcessInstanceID = ? and WorkItemID = ? " );

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int updateCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							if(updateCount > 0)	
							{
								statement1 = databaseConnection.prepareStatement("Delete from WorkinProcesstable where "+
										"ProcessInstanceID = ? and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId.trim(), statement1, databaseType);
								statement1.setInt(2, workitemId);

								int deleteCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								// If the delete count differs from the insert count, only part of
								// the move happened, so the transaction is rolled back and the
								// call fails.
								if(deleteCount == updateCount)	
								{
									// A comments row is written only when comments are non-empty.
									// It records the caller as author and the previous performer
									// as recipient.
									if(!(comments.equals("")))
									{
										statement1 = databaseConnection.prepareStatement("Insert Into WFCommentsTable "+
												"(ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, "+
												"CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) "+
												"Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "+WFSUtil.getDate(databaseType)+", ?)");
										statement1.setInt(1, processDefId);
										statement1.setInt(2, activityId);
										WFSUtil.DB_SetString(3, processInstanceId, statement1, databaseType);
										statement1.setInt(4, workitemId);
										statement1.setInt(5, participantId);
										WFSUtil.DB_SetString(6, participantName, statement1, databaseType);
										statement1.setInt(7, lastProcessedBy_DB);
										WFSUtil.DB_SetString(8, processedBy, statement1, databaseType);
										WFSUtil.DB_SetString(9, comments, statement1, databaseType);
										statement1.setInt( 10, 3 );
										statement1.executeUpdate();

										statement1.close();
										statement1 = null;
									}

									WFSUtil.generateLog( engineName, databaseConnection, 32, processInstanceId, workitemId, processDefId, activityId, activityName, 0,  Auditor_userindex,  Auditor_username, lastProcessedBy_DB,queueName_DB, null, null, null, null);							

									// Setting workItemDone makes the fallback and completion
									// blocks below skip this item.
									workItemDone = 1;											
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								mainCode = 6;
								subCode = 810;								
								if(databaseConnection.getAutoCommit() == false)
								{
									databaseConnection.rollback();
									databaseConnection.setAutoCommit(true);
								}
							}
						}
					}
					else if(assignmentType == 'R' && queueType == 2 && (workItemState!=5 && workItemState!=6))
					{
						int Auditor_userindex;
						// From here on the caller counts as the performer. This matters for the
						// auditor lookup and the rows written below.
						lastProcessedBy_DB = participantId;
						processedBy = participantName;

						statement1 = databaseConnection.prepareStatement(" select Auditoruserindex from UserWorkAudittable "
								+ 	WFSUtil.getTableLockHintStr(databaseType)
								+	" where AuditActivityId =  ? and UserIndex = ? "
								+	"and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

						statement1.setInt(1, activityId);							
						statement1.setInt(2, lastProcessedBy_DB);							
						statement1.setInt(3, processDefId);							
						statement1.execute();							

						resultSet1 = statement1.getResultSet();							

						if(resultSet1.next())
						{
							Auditor_userindex = resultSet1.getInt(1);							

							resultSet1.close();
							resultSet1 = null;							

							statement1.close();
							statement1 = null;							

							// If the auditor has a diversion whose window strictly contains the
							// current database time, the item goes to the assigned user instead.
							// Only the first matching row is used.
							statement1 = databaseConnection.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(databaseType)+
									" where Diverteduserindex = ? "+ 
									"and fromDate < " + WFSUtil.getDate(databaseType) + "  " + 
									"and toDate > " + WFSUtil.getDate(databaseType) + WFSUtil.getQueryLockHintStr(databaseType));

							statement1.setInt(1, Auditor_userindex);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								Auditor_userindex = resultSet1.getInt(1);	
							}

							if(resultSet1 != null)
							{
								resultSet1.close();
								resultSet1 = null;
							}

							if(statement1 != null)
							{
								statement1.close();
								statement1 = null;
							}

							statement1 = databaseConnection.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");							
							statement1.setInt(1, Auditor_userindex);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								String Auditor_userid1 = resultSet1.getString(1);								

								resultSet1.close();
								resultSet1 = null;								

								statement1.close();
								statement1 = null;								
								String queueName1,strQ;
								String active = "A",security_type="U";
								// queueId stays 0 in the inserted row when the auditor has no
								// personal queue of type 'U'.
								queueId = 0;
								strQ = Auditor_userid1.trim() + WfsStrings.getMessage(1);

								statement1 = databaseConnection.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b where a.QueueId =  b.QueueId "
										+" and QueueType = "+WFSUtil.TO_STRING("U",true,databaseType)+	" and UserID = ? "+WFSUtil.getQueryLockHintStr(databaseType));								

								statement1.setInt(1,Auditor_userindex);
								statement1.execute();
								resultSet1 = statement1.getResultSet();

								if(resultSet1.next())									
								{
									queueName1 = resultSet1.getString(1);
									queueId = resultSet1.getInt(2);

								}
								else
								{
									// With no personal queue, the queue name falls back to the
									// auditor's name followed by message 1.
									queueName1 = strQ;								
								}

								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
										"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
										"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
										"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
										"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, "+
										"ValidTill, "+"Q_StreamId, "+ queueId +", "+ Auditor_userindex +", "+WFSUtil.TO_STRING(Auditor_userid1,true,databaseType)+", "+
										"CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage, "+WFSUtil.TO_STRING(queueName1,true,databaseType)+", "+WFSUtil.TO_STRING(security_type,true,databaseType)
										+" from WorkinProcesstable "+"where ProcessInstanceID = ? and WorkItemID = ? " );

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);	

								int updateCount = statement1.executeUpdate();										

								statement1.close();
								statement1 = null;										

								if(updateCount > 0)	
								{
									statement1 = databaseConnection.prepareStatement("Delete from WorkinProcesstable where "+
											"ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId.trim(), statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount == updateCount)	
									{
										workItemDone = 1;												
									}
									else
									{
										mainCode = 6;
										subCode = 810;										
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}
							}
						}
						else
						{
							if(resultSet1 != null)
							{
								resultSet1.close();
								resultSet1 = null;
							}

							if(statement1 != null)
							{
								statement1.close();
								statement1 = null;
							}
						}
					}
					else if(assignmentType == 'E' && workItemState == 2 && fromParticipantId==0&&toParticipantId!= 0)
					{
						if(databaseConnection.getAutoCommit() == true)
						{
							databaseConnection.setAutoCommit(false);
						}

						statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
								"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
								"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
								"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, "+
								"Queuetype) "+
								"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, "+
								"ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, AssignmentType, "+
								"CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
								"CreatedDateTime, 2, "+WFSUtil.TO_STRING("RUNNING",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage, QueueName, QueueType "+
								"from PendingWorklisttable where ProcessInstanceID = ? and WorkItemID = ? ");

						WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
						// This binds parentWID, not workitemId, because the row being restored
						// belongs to the parent item.
						statement1.setInt(2, parentWID);

						int updateCount = statement1.executeUpdate();

						statement1.close();
						statement1 = null;

						if(updateCount > 0)
						{
							statement1 = databaseConnection.prepareStatement("Update QueueDataTable Set "+
									"ReferredToName = null, ReferredTo = null where ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, parentWID);

							int referredCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							statement1 = databaseConnection.prepareStatement("Delete from QueueDataTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int queueCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							statement1 = databaseConnection.prepareStatement("Delete from WorkinProcessTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, workitemId);

							int workinCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							statement1 = databaseConnection.prepareStatement("Delete from PendingWorklistTable where "+
									"ProcessInstanceID = ? and WorkItemID = ?");

							WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
							statement1.setInt(2, parentWID);

							int pendingCount = statement1.executeUpdate();

							statement1.close();
							statement1 = null;

							// All four statements must touch at least one row. If any returns 0,
							// the whole referral return is rolled back.
							if(referredCount > 0 && queueCount > 0 && workinCount > 0 && pendingCount > 0)
							{
								workItemDone = 1;
								statement1 = databaseConnection.prepareStatement("Select Username from "+
										"WFUserView where UserIndex = ?");
								statement1.setInt( 1, toParticipantId );
								statement1.execute();

								resultSet1 = statement1.getResultSet();
								String referredByName = "";
								if ( resultSet1.next() )
								{
									referredByName = resultSet1.getString(1);
								}

								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}
								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

								WFSUtil.generateLog( engineName, databaseConnection, 43, processInstanceId, workitemId, processDefId,
										activityId, activityName, 0,  participantId,  participantName, toParticipantId, referredByName, null, null, null, null);
							}
							else
							{
								mainCode = 6;
								subCode = 810;								
								if(databaseConnection.getAutoCommit() == false)
								{
									databaseConnection.rollback();
									databaseConnection.setAutoCommit(true);
								}
							}
						}
					}

					// This is the fallback when no branch above finished the item. It applies only
					// to items in state 2 or 4 that are locked by the calling user (Q_UserId
					// matches the session user).
					if((workItemDone == 0) &&
							(workItemState == 2 ||
									workItemState == 4) &&
									qUserId == participantId)
					{
						// This covers every assignment type other than 'A'. Approved audits ('A')
						// take the else-if below instead.
						if((assignmentType != 'A' || assignmentType == 'R') && (queueType == 2))
						{
							int Auditor_userindex = participantId;

							statement1 = databaseConnection.prepareStatement(" select Auditoruserindex , Percentageaudit , WorkItemCount from UserWorkAudittable "+
									WFSUtil.getTableLockHintStr(databaseType)+
									" where AuditActivityId =  ? " +
									" and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

							statement1.setInt(1, activityId);							
							statement1.setInt(2, Auditor_userindex);							
							statement1.setInt(3, processDefId);							
							statement1.execute();							

							resultSet1 = statement1.getResultSet();							

							if(resultSet1.next())
							{
								// Percentage audit: the auditor, the audit percentage and the
								// stored bit pattern all come from one UserWorkAudittable row.
								int auditorUserIndex = resultSet1.getInt(1);							

								int percentageAudit = resultSet1.getInt(2);	
								// base-36 bit pattern: each bit decides whether one work item goes to audit
								BigInteger auditPattern = new BigInteger(resultSet1.getString(3),36);

								resultSet1.close();
								resultSet1 = null;							

								statement1.close();
								statement1 = null;							

								// pattern used up: generate a new one from the audit percentage
								if(auditPattern.bitLength() == 1)
								{									
									auditPattern = new BigInteger(WFSUtil.generateRandomPattern(percentageAudit,2),36);
								}								 

								// Audit sampling reads one bit per completion. For example, a
								// stored WorkItemCount of "5" in base 36 is binary 101. Bit 0 is
								// 1, so this item goes to audit and "2" (binary 10) is stored. On
								// the next completion bit 0 is 0, so that item is not audited and
								// "1" is stored. A value of 1 then triggers a new pattern.
								if(auditPattern.testBit(0))
								{
									// The same diversion rule as the 'R' path applies: an auditor
									// with an active diversion is swapped for the assigned user.
									statement1 = databaseConnection.prepareStatement(" Select AssignedUserindex from Userdiversiontable where Diverteduserindex = ? "+ 
											"and fromDate < " + WFSUtil.getDate(databaseType) + "  and toDate > " + WFSUtil.getDate(databaseType) + " ");								

									statement1.setInt(1, auditorUserIndex);									
									statement1.execute();									

									resultSet1 = statement1.getResultSet();									

									if(resultSet1.next())
									{
										auditorUserIndex = resultSet1.getInt(1);	
									}

									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}									

									statement1 = databaseConnection.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");									
									statement1.setInt(1, auditorUserIndex);									
									statement1.execute();									
									resultSet1 = statement1.getResultSet();									
									if(resultSet1.next())
									{
										String Auditor_userid1 = resultSet1.getString(1);										

										resultSet1.close();
										resultSet1 = null;										

										statement1.close();
										statement1 = null;										
										String queueName1;										
										String active = "A",security_type="U";
										String strQA;
										queueId = 0;										
										strQA = Auditor_userid1.trim() + WfsStrings.getMessage(1);										

										statement1 = databaseConnection.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b where a.QueueId =  b.QueueId "
												+" and QueueType = "+WFSUtil.TO_STRING("U",true,databaseType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(databaseType));										

										statement1.setInt(1,auditorUserIndex);										
										statement1.execute();										
										resultSet1 = statement1.getResultSet();										
										// The default queue name is set before the lookup, so it
										// is kept when the auditor has no personal queue.
										queueName1 = strQA;										
										if(resultSet1.next())										
										{											
											queueName1 = resultSet1.getString(1);											
											queueId = resultSet1.getInt(2);											
										}										

										if(resultSet1 != null)
										{
											resultSet1.close();
											resultSet1 = null;
										}										

										if(statement1 != null)
										{
											statement1.close();
											statement1 = null;
										}
										if(databaseConnection.getAutoCommit() == true)
										{
											databaseConnection.setAutoCommit(false);
										}
										statement1 = databaseConnection.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
												"ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, "+
												"ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, "+
												"AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
												"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+ participantId+", "+WFSUtil.TO_STRING(participantName,true,databaseType)+", ActivityName, ActivityId, "+
												"EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, PriorityLevel, ValidTill, "+
												"Q_StreamId, "+queueId +", "+ auditorUserIndex +", "+WFSUtil.TO_STRING(Auditor_userid1,true,databaseType)+" ,"+
												" CreatedDateTime, 1, "+WFSUtil.TO_STRING("NOTSTARTED",true,databaseType)+", ExpectedWorkitemDelay, "+"PreviousStage,"+WFSUtil.TO_STRING(queueName1,true,databaseType)+" , "+WFSUtil.TO_STRING(security_type,true,databaseType)+" "+
												"from WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");

										WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
										statement1.setInt(2, workitemId);	

										int updateCount = statement1.executeUpdate();										

										statement1.close();
										statement1 = null;										

										if(updateCount > 0)	
										{
											statement1 = databaseConnection.prepareStatement( "Delete from  WorkinProcesstable " +
													"where ProcessInstanceID = ? and WorkItemID = ? ");

											WFSUtil.DB_SetString( 1, processInstanceId, statement1, databaseType );
											statement1.setInt(2, workitemId);

											int deleteCount = statement1.executeUpdate();

											statement1.close();
											statement1 = null;

											if(deleteCount == updateCount)
											{
												workItemDone = 1;
												
												// The audit hand-off is logged with the auditor as
												// user and the performing user as the associated id.
												// The approval path reads that id back from
												// RouteLogTable.
												WFSUtil.generateLog( engineName, databaseConnection, 34, processInstanceId, workitemId, processDefId,
														activityId, activityName, 0,  auditorUserIndex,  Auditor_userid1, Auditor_userindex, queueName_DB, null, null, null, null);
											}

											else
											{
												mainCode = 6;
												subCode = 810;												
												if(databaseConnection.getAutoCommit() == false)
												{
													databaseConnection.rollback();
													databaseConnection.setAutoCommit(true);
												}
											}
										}
										else
										{
											mainCode = 6;
											subCode = 810;											
											if(databaseConnection.getAutoCommit() == false)
											{
												databaseConnection.rollback();
												databaseConnection.setAutoCommit(true);
											}
										}

									}
									else
									{
										if(resultSet1 != null)
										{
											resultSet1.close();
											resultSet1 = null;
										}

										if(statement1 != null)
										{
											statement1.close();
											statement1 = null;
										}
									}
								}

								// The pattern is shifted and saved whether or not the item was
								// audited or the move succeeded, so each completion uses up
								// exactly one bit. The row is keyed by participantId, the same
								// user the pattern was read for.
								BigInteger remainingPattern = auditPattern.shiftRight(1);

								statement1 = databaseConnection.prepareStatement(" Update UserWorkAudittable "+
										"Set WorkItemCount = ? where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? ");

								WFSUtil.DB_SetString(1, remainingPattern.toString(36), statement1, databaseType);
								statement1.setInt(2, activityId);	
								statement1.setInt(3, participantId);	
								statement1.setInt(4, processDefId);	

								statement1.executeUpdate();								

								statement1.close();
								statement1 = null;

							}
							else
							{
								if(resultSet1 != null)
								{
									resultSet1.close();
									resultSet1 = null;
								}

								if(statement1 != null)
								{
									statement1.close();
									statement1 = null;
								}

							}
						}
						else if(workItemDone == 0 && audit_status == 'A' && assignmentType == 'A' && queueType == 2 && (workItemState!=1 || workItemState!=5 || workItemState!=6))
						{
							int updateCount = 0;

							if(WFSUtil.isSyncRoutingMode() == false)
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								statement1 = databaseConnection.prepareStatement("Insert into WorkDonetable (ProcessInstanceId, "+
										"WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										"ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, "+
										"PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, CreatedDateTime, WorkItemState, "+
										"Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+
										"LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING("Y",true,databaseType)+", CollectFlag, "+
										"PriorityLevel, ValidTill, "+"Q_StreamId, Q_QueueId, "+"CreatedDateTime, 6, "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", "+
										"ExpectedWorkitemDelay, "+WFSUtil.TO_STRING(activityName,true,databaseType)+", QueueName, QueueType from WorkinProcesstable "+WFSUtil.getTableLockHintStr(databaseType)+" "+
										"where ProcessInstanceID = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType));

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								// An insert count of 0 sets no error here. The mainCode == 0 check
								// below then reports 6/810 because updateCount is 0.
								if(updateCount > 0)
								{
									statement1 = databaseConnection.prepareStatement("Delete from  WorkinProcesstable "+
											"where ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount != updateCount)								
									{
										mainCode = 6;
										subCode = 810;									
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}

								}
							}
							else
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}		

								statement1 = databaseConnection.prepareStatement("Update WorkInProcesstable set "+
										"AssignmentType = "+WFSUtil.TO_STRING("Y",true,databaseType)+", WorkItemState = 6, "+
										"Statename = "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", PreviousStage = "+
										WFSUtil.TO_STRING(activityName,true,databaseType)+" where ProcessInstanceID = ? "+
										"and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

							}								

							if(mainCode == 0)
							{
								if(updateCount != 0)
								{
									routed = 1;
									workItemDone = 1;

									// This reads the newest route-log entry with action 34 for
									// this item, the same action code logged when the item was
									// sent to audit. Its AssociatedFieldID replaces
									// lastProcessedBy_DB, so the completion log below is written
									// against that user rather than the auditor.
									statement1 = databaseConnection.prepareStatement("Select * From "
											+"(Select "+WFSUtil.getFetchPrefixStr(databaseType,1)+" AssociatedFieldID, "
											+"AssociatedFieldName from RouteLogTable where "
											+"ActionID = ? and ProcessInstanceId = ? and "
											+"ActivityId =  ? and "
											+"WorkItemID = ? "
											+" ORDER BY ActionDateTime DESC) RouteLogTable "
											+WFSUtil.getFetchSuffixStr(databaseType,1," Where ") );


									statement1.setInt(1, 34);
									WFSUtil.DB_SetString(2, processInstanceId, statement1, databaseType);
									statement1.setInt(3, activityId);
									statement1.setInt(4, workitemId);

									statement1.execute();

									resultSet1 = statement1.getResultSet();
									if(resultSet1.next())
									{
										lastProcessedBy_DB = resultSet1.getInt(1);
										resultSet1.getString(2);
									}


									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}

									// queueId is looked up by matching the queue name to
									// processedBy. If nothing matches, the earlier value is kept.
									statement1 = databaseConnection.prepareStatement("Select Queueid from QueueDeftable where Queuename = ? ");
									WFSUtil.DB_SetString(1, processedBy, statement1, databaseType);
									statement1.execute();
									resultSet1 = statement1.getResultSet();

									if(resultSet1.next())
									{
										queueId = resultSet1.getInt(1);
									}

									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}


									statement1 = databaseConnection.prepareStatement(" Select UserName from WFUserView where UserIndex = ? ");
									statement1.setInt(1, lastProcessedBy_DB);
									statement1.execute();
									resultSet1 = statement1.getResultSet();

									if(resultSet1.next())
									{										
										processedBy = resultSet1.getString(1);
									}
									if(resultSet1 != null)
									{
										resultSet1.close();
										resultSet1 = null;
									}

									if(statement1 != null)
									{
										statement1.close();
										statement1 = null;
									}

									WFSUtil.generateLog(engineName, databaseConnection, 27, processInstanceId, workitemId, processDefId, activityId, activityName, queueId, lastProcessedBy_DB, processedBy,0, null, currDateTime, entryDatetime, lockedTime, expectedWorkitemDelay);
									WFSUtil.generateLog(engineName, databaseConnection, 8, processInstanceId, workitemId, processDefId, activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, null, lockedTime, null, 1);
									WFSUtil.generateLog(engineName, databaseConnection, 33, processInstanceId, workitemId, processDefId, activityId, activityName, queueId,  participantId, participantName, 0, null, null,null,null,null);
									// The completion time reported is timeDiff, calendar-aware
									// when a calendar applied.
									completionTime = String.valueOf(timeDiff);
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}							
						}

						// General completion runs when nothing above finished the item. The caller
						// is recorded as LastProcessedBy and Q_UserId is cleared to 0.
						if(workItemDone == 0 && (queueType == 2 || queueType > 6) && (workItemState!=1 || workItemState!=5 || workItemState!=6))
						{
							String active = "Y";
							int updateCount = 0;

							if(WFSUtil.isSyncRoutingMode() == false)
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}

								// The statement is built in two appends. The Q_UserId value 0 from
								// the first part must line up with the Q_UserId column in the
								// insert list.
								StringBuffer filter = new StringBuffer(1000);
								filter.append("Insert into WorkDonetable (ProcessInstanceId, "+
										"WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										"ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, "+
										"PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, FilterValue, CreatedDateTime, WorkItemState, "+
										"Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype) "+
										"Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, "+
										participantId+", "+WFSUtil.TO_STRING(participantName,true,databaseType)+", ActivityName, ActivityId, "+
										"EntryDatetime, ParentWorkItemId, "+WFSUtil.TO_STRING(active,true,databaseType)+", CollectFlag, "+
										"PriorityLevel, ValidTill, "+"Q_StreamId, Q_QueueId, 0 "
										);

								filter.append(", FilterValue, "+"CreatedDateTime, 6, "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", "+
										"ExpectedWorkitemDelay, "+WFSUtil.TO_STRING(activityName,true,databaseType)+", QueueName, QueueType from WorkinProcesstable "+WFSUtil.getTableLockHintStr(databaseType)+
										" where ProcessInstanceID = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(databaseType)
										);
								statement1 = databaseConnection.prepareStatement(filter.toString());

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);

								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

								if(updateCount > 0)	
								{
									statement1 = databaseConnection.prepareStatement("Delete from  WorkinProcesstable "+
											"where ProcessInstanceID = ? and WorkItemID = ? ");

									WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
									statement1.setInt(2, workitemId);

									int deleteCount = statement1.executeUpdate();

									statement1.close();
									statement1 = null;

									if(deleteCount == updateCount)								
									{
										workItemDone = 1;
									}
									else
									{
										mainCode = 6;
										subCode = 810;									
										if(databaseConnection.getAutoCommit() == false)
										{
											databaseConnection.rollback();
											databaseConnection.setAutoCommit(true);
										}
									}
								}
								else
								{
									mainCode = 6;
									subCode = 810;									
									if(databaseConnection.getAutoCommit() == false)
									{
										databaseConnection.rollback();
										databaseConnection.setAutoCommit(true);
									}
								}
							}
							else
							{
								if(databaseConnection.getAutoCommit() == true)
								{
									databaseConnection.setAutoCommit(false);
								}
								// In synchronous mode the row stays in WorkInProcessTable, marked
								// COMPLETED, for the routing call after this block.
								statement1 = databaseConnection.prepareStatement("Update WorkInProcessTable set "+
										"LastProcessedBy = "+participantId+", ProcessedBy = "+WFSUtil.TO_STRING(participantName,true,databaseType)+", "+
										"AssignmentType = "+WFSUtil.TO_STRING("Y",true,databaseType)+", Q_UserId = 0, WorkItemState = 6, "+
										"Statename = "+WFSUtil.TO_STRING("COMPLETED",true,databaseType)+", PreviousStage = "+
										WFSUtil.TO_STRING(activityName,true,databaseType)+" Where ProcessInstanceID = ? and WorkItemID = ? ");

								WFSUtil.DB_SetString(1, processInstanceId, statement1, databaseType);
								statement1.setInt(2, workitemId);
								updateCount = statement1.executeUpdate();

								statement1.close();
								statement1 = null;

							}	

							// Reaching here with mainCode 0 marks the item for routing and records
							// the completion logs and time.
							if(mainCode == 0)	
							{
								routed = 1;
								workItemDone = 1;
								WFSUtil.generateLog( engineName, databaseConnection, 27, processInstanceId, workitemId, processDefId,
										activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, entryDatetime, lockedTime, expectedWorkitemDelay);
								WFSUtil.generateLog( engineName, databaseConnection, 8, processInstanceId, workitemId, processDefId,
										activityId, activityName, queueId, participantId, participantName, 0, null, currDateTime, null, lockedTime, null, 1);
								completionTime = String.valueOf(timeDiff);

							}
						}
					}

					// No path applied to the item, so the call fails without changing anything
					// committed.
					if(workItemDone == 0)
					{
						mainCode = 6;
						subCode = 0;
						mainMessage = WFSErrorMsg.getMessage(mainCode);
						subMessage = WFSErrorMsg.getMessage(subCode);
						error_type = "TEMPORARY";
					}
				}
				else
				{
					if(resultSet1 != null)
					{
						resultSet1.close();
						resultSet1 = null;
					}
					if(statement1 != null)
					{
						statement1.close();
						statement1 = null;
					}
					// No WorkinProcessTable row exists for this instance and work item.
					mainCode = 6;
					subCode = 0;
					mainMessage = WFSErrorMsg.getMessage(mainCode);
					subMessage = WFSErrorMsg.getMessage(subCode);
					error_type = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				error_type = "TEMPORARY";
			}

			if(mainCode == 0)
			{
				outputXML = new StringBuffer( 500 );
				outputXML.append( xmlGenerator.createOutputFile( "WMCompleteWorkItem" ) );
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

				// In synchronous routing mode the item was updated in place rather than moved.
				// Routing therefore runs here, before the commit and inside the same transaction.
				if(routed != 0 && WFSUtil.isSyncRoutingMode())
				{
					int targetActivityId = WFRoutingUtil.routeWorkitem( databaseConnection, processInstanceId, workitemId, processDefId , engineName);

					outputXML.append( new StringBuffer().append( "<TargetActivityID>" )
							.append( targetActivityId ).append( "</TargetActivityID>" ).toString() );
				}
				outputXML.append( xmlGenerator.writeValueOf( "CompletionTime", completionTime ) );
				outputXML.append( xmlGenerator.closeOutputFile( "WMCompleteWorkItem" ) );				
				// This is the only commit in the method. Every path that sets a nonzero mainCode
				// leaves its work to be rolled back.
				if(databaseConnection.getAutoCommit() == false)
				{
					databaseConnection.commit();
					databaseConnection.setAutoCommit(true);
				}
			}
		}
		catch( SQLException e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type= "FATAL";
			// The sub message is filled only for a nonzero vendor code, or for vendor code 0 with
			// SQLSTATE 08S01, the standard communication-link failure state.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				subMessage = e.getMessage();
		}
		catch( NumberFormatException e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();
		}   
		catch( NullPointerException e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();
		}
		catch( JTSException e )
		{ 
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.getMessage();			
		}
		catch( Exception e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();			
		}
		catch( Error e )
		{  
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			error_type="TEMPORARY";
			subMessage = e.toString();			
		}
		finally
		{
			// After a successful commit auto-commit is already true, so this does nothing. On any
			// failure it undoes uncommitted inserts and deletes. Its own exceptions are swallowed
			// so the WFSException below is still thrown.
			try
			{
				if (databaseConnection.getAutoCommit()==false)
				{
					databaseConnection.rollback();
					databaseConnection.setAutoCommit(true);
				}
			}
			catch (Exception e)
			{
			}
			
			try
			{
				if (resultSet1 != null)
				{
					resultSet1.close();
					resultSet1 = null;
				}
			} catch (SQLException exception) {}
			
			try
			{
				if (statement1 != null)
				{
					statement1.close();
					statement1 = null;
				}
			}
			catch (SQLException exception) {}
			
			// Throwing from finally replaces the return, so callers receive the output XML only
			// when mainCode is 0.
			if(mainCode != 0)
			{
				throw new WFSException( mainCode, subCode, error_type, mainMessage, subMessage );
			}			
		}
		// This is reached only with mainCode 0, the only case where outputXML was built.
		return outputXML.toString();
	}

/**
 * Server transaction class for work item operations. Each method takes an open connection, the
 * parsed request and an output generator, and returns the response XML.
 */
    /**
     * Reassigns one work item to the user named in TargetUser. The caller must have a valid
     * session of user type 'U'. On success the item sits in Worklisttable, assigned to the target
     * user (or whoever that user diverts to), with state 1 and no queue. Any nonzero mainCode is
     * raised as a WFSException from the finally block, so the method returns only on success.
     */
    public String WMReassignWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator sGenerator) throws JTSException, WFSException {
        StringBuffer sXMLOutput = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String sStatus = null;
        String sMessage = null;
        String sError = "TEMPORARY";
        String sActivityName = "";
        try {
            int nSessionID = sXMLParser.getIntOf("SessionId", 0, false);
            String sProcessInstanceID = sXMLParser.getValueOf("ProcessInstanceId", "", false);
            int nWorkItemID = sXMLParser.getIntOf("WorkItemId", 0, false);
            sXMLParser.getValueOf("SourceUser", "", true);
            String sTargetUser = sXMLParser.getValueOf("TargetUser", "", false);
            String sEngineName = sXMLParser.getValueOf("EngineName");
            int nDatabaseType = ServerProperty.getReference().getDBType(sEngineName);
            WFParticipant sSessionUser = null;
            if ((sSessionUser = WFSUtil.WFCheckSession(con, nSessionID)) != null) {
                if(sSessionUser.gettype() == 'U') {
                    int nThisUserIndex = sSessionUser.getid();
                    String sThisUserName = sSessionUser.getname();
                    boolean bIsAdmin = sSessionUser.getscope().equals("ADMIN");
                    int nCurrentState = 0;
                    String sCurrentAssignedUser = "";
                    int nQueueID = 0;
                    int nNewUserIndex = 0;
                    char cAllowReassignment = 'N';
                    String sQueueName = "";
                    String sQueueAssociate = "";
                    int nProcessDefID = 0;
                    int nActivityID = 0;
                    String sEmailID = "";
                    String sNotifyByEmail = "N";
                    String sLockStatus = "";

                    // The item can be in either table. The literal seventh column records which
                    // table the row came from, and it later picks between an in-place update and
                    // an insert-then-delete move. Only the first row returned is used.
                    stmt = con.prepareStatement("Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,'Worklisttable' from Worklisttable where ProcessInstanceID=? and WorkItemID=? UNION Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,'WorkinProcesstable' from WorkinProcesstable  where ProcessInstanceID=? and WorkItemID=?");
                    WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                    stmt.setInt(2, nWorkItemID);
                    WFSUtil.DB_SetString(3, sProcessInstanceID, stmt, nDatabaseType);
                    stmt.setInt(4, nWorkItemID);
                    stmt.execute();
                    rs = stmt.getResultSet();
                    if(rs.next()) {
                        nCurrentState = rs.getInt(1);
                        sCurrentAssignedUser = rs.getString(2);
                        sCurrentAssignedUser = rs.wasNull()? "": sCurrentAssignedUser;
                        nQueueID = rs.getInt(3);
                        nProcessDefID = rs.getInt(4);
                        nActivityID = rs.getInt(5);
                        sActivityName = rs.getString(6);
                        sQueueName = sTargetUser.trim() + WfsStrings.getMessage(1);
                        sQueueAssociate = rs.getString(7); //flag for table type
                        String sComments = sXMLParser.getValueOf("Comments", "", true);
                    
                        rs.close();
                        rs = null;
                        stmt.close();
                        stmt = null;

                        // Items in states 3 to 6 cannot be reassigned. They fail with 6/813 before
                        // any queue or user lookup.
                        if (nCurrentState >= 3 && nCurrentState <= 6) {
                            mainCode = 6;
                            subCode = 813;
                            sStatus = WFSErrorMsg.getMessage(mainCode);
                            sMessage = WFSErrorMsg.getMessage(subCode);
                            sError = "TEMPORARY";
                        } else {
                            stmt = con.prepareStatement(" Select AllowReassignment from QueueDefTable  where QueueId = ? ");
                            stmt.setInt(1, nQueueID);
                            stmt.execute();
                            rs = stmt.getResultSet();
                            if(rs.next()) {
                                sLockStatus = rs.getString(1);
                                // A missing queue row or a null AllowReassignment both leave
                                // reassignment at 'N'.
                                cAllowReassignment = (rs.wasNull())? 'N': sLockStatus.charAt(0);
                            } // end if(rs.next())
                            if(rs!=null) {
                                rs.close();
                                rs = null;
                            }
                            if(stmt!=null) {
                                stmt.close();
                                stmt = null;
                            }
                            // When the queue allows reassignment, the target must be a member of
                            // that queue through QUserGroupView. If no member matches,
                            // nNewUserIndex stays 0 and the request fails below.
                            if (cAllowReassignment == 'Y') {
                                stmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView , QUserGroupView where UserName = ? and QueueId = ? and UserId = UserIndex "
                                        + WFSUtil.getQueryLockHintStr(nDatabaseType));
                                WFSUtil.DB_SetString(1, sTargetUser, stmt, nDatabaseType);
                                stmt.setInt(2, nQueueID);
                                stmt.execute();
                                rs = stmt.getResultSet();
                                if(rs.next()) {
                                    nNewUserIndex = rs.getInt("UserIndex");
                                    sTargetUser = rs.getString("UserName").trim();
                                }

                                if(rs!=null) {
                                    rs.close();
                                    rs = null;
                                }
                                if(stmt!=null) {
                                    stmt.close();
                                    stmt = null;
                                }
                            }else if(bIsAdmin || nQueueID == 0){
                                stmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView where UserName = ? ");
                                WFSUtil.DB_SetString(1, sTargetUser, stmt, nDatabaseType);
                                stmt.execute();
                                rs = stmt.getResultSet();
                                if (rs.next()) {
                                    nNewUserIndex = rs.getInt("UserIndex");
                                    sTargetUser = rs.getString("UserName").trim();
                                }

                                if(rs!=null) {
                                    rs.close();
                                    rs = null;
                                }
                                if(stmt!=null) {
                                    stmt.close();
                                    stmt = null;
                                }

                            }else{
                                mainCode = 400;
                                subCode = 840;
                            }

                            if (mainCode == 0){
                                // A zero index means no matching user was found, and the request
                                // fails with mainCode 14.
                                if (nNewUserIndex > 0) {
                                    // If the target has a divert in place, the item goes to the
                                    // diverted user instead. If that user cannot be read back, the
                                    // request fails with 14.
                                    int nDivert = WFSUtil.getDivert(con, nNewUserIndex, nDatabaseType);
                                    if (nDivert != nNewUserIndex) {
                                        stmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                        stmt.setInt(1, nDivert);
                                        stmt.execute();
                                        rs = stmt.getResultSet();
                                        if ((rs != null) && (rs.next()))
                                        {
                                                    sTargetUser = rs.getString("UserName").trim();
                                                    nNewUserIndex = nDivert;
                                        } else {
                                            mainCode = 14;
                                            subCode = 0;
                                            sStatus = WFSErrorMsg.getMessage(mainCode);
                                            sMessage = WFSErrorMsg.getMessage(subCode);
                                            sError = "TEMPORARY";
                                        }
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }

                                        if (stmt != null) {
                                            stmt.close();
                                            stmt = null;
                                        }
                                    }
                                    // The personal queue name is rebuilt from the resolved,
                                    // trimmed user name. If a divert applied, it names the
                                    // diverted user, not the one requested.
                                    sQueueName = sTargetUser + WfsStrings.getMessage(1);
                                } else {
                                    mainCode = 14;
                                    subCode = 0;
                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                    sError = "TEMPORARY";
                                }
                            }

                            if (mainCode == 0) {
                                // This repeats the earlier state, user and permission checks as
                                // one guard before anything is written.
                                if (nCurrentState >= 3 && nCurrentState <= 6 || nNewUserIndex <= 0 || (cAllowReassignment != 'Y' && !bIsAdmin && nQueueID != 0)) {
                                    mainCode = 6;
                                    subCode = 814;
                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                    sError = "TEMPORARY";
                                } else {
                                    // This is the new user's e-mail notification preference. No
                                    // row or a null value gives "N". The value is written into
                                    // NotifyStatus.
                                    stmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable where UserID = ? and ObjectType = 'U' ");
                                    stmt.setInt(1,nNewUserIndex);
                                    stmt.execute();
                                    rs = stmt.getResultSet();
                                    if (rs.next()){
                                        sEmailID = rs.getString(1);
                                        sNotifyByEmail = (rs.wasNull())?"N":sEmailID;
                                    }
                                    if(rs!=null) {
                                        rs.close();
                                        rs = null;
                                    }
                                    if(stmt!=null) {
                                        stmt.close();
                                        stmt = null;
                                    }

                                    // A non-empty comment adds a second insert. Auto-commit is
                                    // switched off so the reassignment and the comment commit
                                    // together.
                                    if (!sComments.equals("") && con.getAutoCommit())
                                        con.setAutoCommit(false);

                                    if (mainCode == 0) {
                                        if (sQueueAssociate.equalsIgnoreCase("Worklisttable")) {
                                            // The item stays in Worklisttable. It is detached from
                                            // its queue (Q_QueueId 0), assigned directly to the
                                            // new user and reset to state 1, NOTSTARTED.
                                            stmt = con.prepareStatement("Update Worklisttable Set AssignmentType = "
                                                    + WFSUtil.TO_STRING("F", true, nDatabaseType) + ","
                                                    + "Q_QueueId =  ?, Q_UserId = ?,  AssignedUser = ?, "
                                                    + "FilterValue = null, WorkItemState = 1,  Statename = "
                                                    + WFSUtil.TO_STRING("NOTSTARTED", true, nDatabaseType) + ", "
                                                    + "Queuename = ?, Queuetype = ?, NotifyStatus = ? "
                                                    + " where ProcessInstanceID = ? and WorkItemID = ? ");
                                            stmt.setInt(1, 0);
                                            stmt.setInt(2, nNewUserIndex);
                                            WFSUtil.DB_SetString(3, sTargetUser, stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(4, sQueueName, stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(5, "U", stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(6, sNotifyByEmail.trim(), stmt, nDatabaseType);
                                            WFSUtil.DB_SetString(7, sProcessInstanceID, stmt, nDatabaseType);
                                            stmt.setInt(8, nWorkItemID);
                                            stmt.executeUpdate();
                                            stmt.close();
                                            stmt = null;
                                        }else{
                                            // workitem is in WorkinProcesstable: move it to Worklisttable

                                            if (con.getAutoCommit() == true) 
                                                con.setAutoCommit(false);

                                            // The item is in WorkinProcesstable, so it is copied
                                            // into Worklisttable with the new assignment and then
                                            // deleted from the source. Auto-commit is always off
                                            // here so the copy and the delete succeed or roll back
                                            // together.
                                            stmt = con.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, Queuename, Queuetype, NotifyStatus) Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDatetime, ParentWorkItemId, "
                                                    + WFSUtil.TO_STRING("F", true, nDatabaseType)
                                                    + ", CollectFlag, PriorityLevel, ValidTill, "
                                                    + "Q_StreamId, 0, " + nNewUserIndex + ", "
                                                    + WFSUtil.TO_STRING(sTargetUser, true, nDatabaseType)
                                                    + ", CreatedDateTime, 1, "
                                                    + WFSUtil.TO_STRING("NOTSTARTED", true, nDatabaseType)
                                                    + ", ExpectedWorkitemDelay, " + "PreviousStage, "
                                                    + WFSUtil.TO_STRING(sQueueName, true, nDatabaseType) + ", "
                                                    + WFSUtil.TO_STRING("U", true, nDatabaseType) + ", "
                                                    + WFSUtil.TO_STRING(sNotifyByEmail.trim(), true, nDatabaseType)
                                                    + " from WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");
                                            WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                                            stmt.setInt(2, nWorkItemID);
                                            int nUpdatedCnt = stmt.executeUpdate();
                                            stmt.close();
                                            stmt = null;
                                            // Zero rows copied means the item left
                                            // WorkinProcesstable after it was read. The move is
                                            // rolled back with 6/810.
                                            if (nUpdatedCnt > 0) {
                                                stmt = con.prepareStatement("Delete from  WorkinProcesstable where ProcessInstanceID = ? and WorkItemID = ? ");
                                                WFSUtil.DB_SetString(1, sProcessInstanceID, stmt, nDatabaseType);
                                                stmt.setInt(2, nWorkItemID);
                                                int nDeletedCnt = stmt.executeUpdate();
                                                stmt.close();
                                                stmt = null;
                                                // The delete must remove exactly as many rows as
                                                // were copied. Otherwise the item would be
                                                // duplicated or lost, so the work is rolled back
                                                // with 6/810.
                                                if (nDeletedCnt != nUpdatedCnt) {
                                                    if (!con.getAutoCommit())
                                                    {
                                                        con.rollback();
                                                        con.setAutoCommit(true);
                                                    }
                                                    mainCode = 6;
                                                    subCode = 810;
                                                    sStatus = WFSErrorMsg.getMessage(mainCode);
                                                    sMessage = WFSErrorMsg.getMessage(subCode);
                                                }
                                            } else {
                                                if (!con.getAutoCommit()) {
                                                    con.rollback();
                                                    con.setAutoCommit(true);
                                                }
                                                mainCode = 6;
                                                subCode = 810;
                                                sStatus = WFSErrorMsg.getMessage(mainCode);
                                                sMessage = WFSErrorMsg.getMessage(subCode);
                                            }
                                        }//else end of table Type
                                        
                                        if (mainCode == 0) {
                                            if (!sComments.equals("")) {
                                                // Comment type 2 is stored. The timestamp comes from
                                                // the database's own date function, not from the
                                                // server clock.
                                                stmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                        + WFSUtil.getDate(nDatabaseType) + ", ?)");
                                                stmt.setInt(1, nProcessDefID);
                                                stmt.setInt(2, nActivityID);
                                                WFSUtil.DB_SetString(3, sProcessInstanceID, stmt, nDatabaseType);
                                                stmt.setInt(4, nWorkItemID);
                                                stmt.setInt(5, nThisUserIndex);
                                                WFSUtil.DB_SetString(6, sThisUserName, stmt, nDatabaseType);
                                                stmt.setInt(7, nNewUserIndex);
                                                WFSUtil.DB_SetString(8, sTargetUser, stmt, nDatabaseType);
                                                WFSUtil.DB_SetString(9, sComments, stmt, nDatabaseType);
                                                stmt.setInt(10, 2);
                                                stmt.executeUpdate();
                                                stmt.close();
                                                stmt = null;
                                            }
                                            // Commits the reassignment and any comment, then
                                            // restores auto-commit so the rollback in the finally
                                            // block does nothing on success.
                                            if (!con.getAutoCommit()) {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }

                                            // The log entry is written after the commit. If
                                            // logging throws, the request still reports an error,
                                            // but the reassignment stays committed.
                                            WFSUtil.generateLog(sEngineName, con, 17, sProcessInstanceID, nWorkItemID, nProcessDefID, 
                                                nActivityID, sActivityName,  0, nThisUserIndex, sThisUserName, nNewUserIndex, sTargetUser, null, null, null, null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Neither table holds the item, so the request fails with 6/0.
                        if ( rs != null) 
                        {
                             rs.close();
                             rs = null;
                        }
                        if (stmt != null) 
                        {
                            stmt.close();
                            stmt = null;
                        }
                        mainCode = 6;
                        subCode = 0;
                        sStatus = WFSErrorMsg.getMessage(mainCode);
                        sMessage = WFSErrorMsg.getMessage(subCode);
                        sError = "TEMPORARY";
                    }
                }else{
                    // The session is valid but does not belong to user type 'U'.
                    mainCode = 11;
                    subCode = 0;
                    sStatus = WFSErrorMsg.getMessage(mainCode);
                    sMessage = WFSErrorMsg.getMessage(subCode);
                    sError = "TEMPORARY";
                }
            } else {
                // The session check returned no participant.
                mainCode = 11;
                subCode = 0;
                sStatus = WFSErrorMsg.getMessage(mainCode);
                sMessage = WFSErrorMsg.getMessage(subCode);
                sError = "TEMPORARY";
            }

            // The success response is built only when mainCode is 0. Every other path leaves it
            // null and relies on the throw in the finally block.
            if (mainCode == 0){
                sXMLOutput = new StringBuffer(500);
                sXMLOutput.append(sGenerator.createOutputFile("WMReassignWorkItem"));
                sXMLOutput.append("<Exception>\n");
                sXMLOutput.append("<MainCode>0</MainCode>\n");
                sXMLOutput.append("</Exception>\n");
                sXMLOutput.append(sGenerator.closeOutputFile("WMReassignWorkItem"));
            }

        } catch (SQLException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 15;
            subCode = 801;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "FATAL";
            // When the driver error code is 0, a message is set only for SQL state 08S01. Other
            // states leave sMessage as it was.
            if(ex.getErrorCode() == 0){
                if (ex.getSQLState().equalsIgnoreCase("08S01")) {
                    sMessage = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
                }
            }else{
                sMessage = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 802;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (NullPointerException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 803;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (JTSException ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = ex.getErrorCode();
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr("", ex);
            mainCode = 400;
            subCode = 804;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = ex.toString();
        } catch (Error err) {
            WFSUtil.printErr("", err);
            mainCode = 400;
            subCode = 804;
            sStatus = WFSErrorMsg.getMessage(mainCode);
            sError = "TEMPORARY";
            sMessage = err.toString();
        } finally {
            // Any exception thrown after auto-commit was switched off lands here with the
            // transaction still open, so partial writes are undone.
            try {
                // roll back any transaction still left open
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
            }

            // Throwing from finally means every failure, caught or set by code, reaches the caller
            // as a WFSException with the collected codes.
            if(mainCode != 0)
                throw new WFSException(mainCode, subCode, sError, sStatus, sMessage);
        } // end of finally
        // This line is reached only when mainCode is 0, and sXMLOutput is always set then.
        return sXMLOutput.toString();
    } //end of WMReassignWorkItem

/*
Description     :   Contains the functions for working with Workitem
*/
public String WMUnlockWorkItem ( Connection conn, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
{
    StringBuffer        outputXML=null;
    PreparedStatement   pstmtSelect=null, pstmtInsert1=null;
    ResultSet           rs=null;
    PreparedStatement   pstmtInsert2=null, pstmtDelWork=null;
    int                 mainCode=0, subCode=0,dbType=0;
    String              errMsg=null, errDetail=null;
    String errorType="TEMPORARY";
    boolean workitemFound=false;
    int nResponse = -1;
    
    try
    {
	    int             sessionId   = parser.getIntOf("SessionId",0,true);
        String          engineName  = parser.getValueOf("EngineName");
        dbType = ServerProperty.getReference().getDBType(engineName);
        char            omniService = parser.getCharOf("OmniService", 'N', true);
        char            unlockOption= parser.getCharOf("UnlockOption",'W',true);
        String          processInstanceId = "";
        int             workItemId =-1;
        
        if(unlockOption=='W' || unlockOption=='w')
        {
            processInstanceId     = parser.getValueOf("ProcessInstanceId", "", false);
            workItemId            = parser.getIntOf("WorkItemId", 0, false);

        }
        
         //checking session
        WFParticipant   wfp=null;
        wfp = WFSUtil.WFCheckSession(conn, sessionId);
        if(omniService == 'Y' && wfp != null && wfp.gettype() == 'P')
            wfp	=new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
        
        if(wfp!=null)
        { 
            int	            userId = wfp.getid();
            String          userName = wfp.getname();     
            char            participantType = wfp.gettype();     
            boolean         isAdmin = (wfp.getscope()).equalsIgnoreCase("ADMIN");
            if (participantType=='P')
            {
                    if (conn.getAutoCommit()) {conn.setAutoCommit(false); }

                    
                    pstmtInsert2 = conn.prepareStatement(
                                          "Insert into Workdonetable (ProcessInstanceId, WorkItemId, " +
                                          "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, " +
                                          "ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                                          "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, " +
                                          "ValidTill, CreatedDateTime, WorkItemState, Statename, " +
                                          "ExpectedWorkitemDelay, PreviousStage, LockStatus)" +
                                          " Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                                          "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, " + 
                                          "PriorityLevel, ValidTill, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " + 
                                          "PreviousStage, " + WFSUtil.TO_STRING("N", true, dbType) + 
                                          " from WorkwithPSTable where ProcessInstanceID= ? and WorkItemID= ?");
		    
                    WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                    pstmtInsert2.setInt(2,workItemId);

                    
                    nResponse = pstmtInsert2.executeUpdate(); 
                    
                    pstmtInsert2.close();
                    pstmtInsert2 = null;
                    if (nResponse>0) 
                    {
                        pstmtInsert2 = conn.prepareStatement("Delete from  WorkwithPSTable where ProcessInstanceID = ? and WorkItemID = ? ");
                        WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                        pstmtInsert2.setInt(2,workItemId);
                        

                        int nResponseTemp = pstmtInsert2.executeUpdate();

                        pstmtInsert2.close();
                        pstmtInsert2 = null;
                        if (nResponseTemp == nResponse) 
                        {
                            if(!conn.getAutoCommit()){	conn.commit();conn.setAutoCommit(true);}
                        }
                        else
                        {
                            if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
                            //Error: 17 - record couldn't be saved
                            mainCode = 17;
                            subCode = 0;//No Sub Code Present
                            errMsg = WFSErrorMsg.getMessage(mainCode);
                            errDetail = WFSErrorMsg.getMessage(subCode);
                            errorType="TEMPORARY";
                        }
                    }
                    else
                    {
                        if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
                        //Error: 17 - record couldn't be saved
                        mainCode = 17;
                        subCode = 0;//No Sub Code Present
                        errMsg = WFSErrorMsg.getMessage(mainCode);
                        errDetail = WFSErrorMsg.getMessage(subCode);
                        errorType="TEMPORARY";                   
                        
                    }        
            }
            else
            if (participantType=='U')
            {
                if (unlockOption=='W' || unlockOption=='w')
                {
                    //Selecting the given work-item                   
                    
                    pstmtSelect = conn.prepareStatement(" Select Q_UserId,ProcessDefID,ActivityId,ActivityName,QueueName,"+
                        "QueueType,Q_QueueID,LockedByName, LockedTime, " + WFSUtil.getDate(dbType) + " " + 
                        " from WorkinProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");
                    
                    WFSUtil.DB_SetString(1, processInstanceId, pstmtSelect, dbType);
                    pstmtSelect.setInt(2,workItemId);                                            
                }                    
                else
                {
                    pstmtSelect = conn.prepareStatement("Select Q_UserId, ProcessDefID, ActivityId, " +
                                        "ActivityName, QueueName, QueueType, Q_QueueID," +
                                        "LockedByName, LockedTime, " + WFSUtil.getDate(dbType) + 
                                        ", ProcessInstanceID, WorkItemID " +
                                        "from WorkinProcessTable where Q_UserId = ?");
                    pstmtSelect.setInt(1,userId);
                }
                pstmtSelect.execute();
                rs=pstmtSelect.getResultSet();
                
                pstmtInsert1=conn.prepareStatement("Insert into Worklisttable " +
                           "(ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, " +
                           "LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                           "ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, " +
                           "Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, " +
                           "CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " +
                           "PreviousStage, LockStatus, Queuename, Queuetype)" +
                           "Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                           "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill," + 
                           "Q_StreamId, Q_QueueId, 0, null, AssignmentType, FilterValue, CreatedDateTime, WorkItemState, " + 
                           "Statename, ExpectedWorkitemDelay, PreviousStage, " + 
                           WFSUtil.TO_STRING("N", true, dbType) + 
                           ", Queuename, Queuetype from WorkinProcessTable " +
                           "where ProcessInstanceId = ? and WorkItemId = ?");
                
                pstmtInsert2=conn.prepareStatement("Insert into Worklisttable " +
                           "(ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, " +
                           "LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime, " +
                           "ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill, Q_StreamId, " +
                           "Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, " +
                           "CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, " +
                           "PreviousStage, LockStatus, Queuename, Queuetype)" +
                           "Select ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, " + 
                           "ActivityName, ActivityId, EntryDateTime, ParentWorkItemId, CollectFlag, PriorityLevel, ValidTill," + 
                           "Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, AssignmentType, FilterValue, CreatedDateTime, WorkItemState, " + 
                           "Statename, ExpectedWorkitemDelay, PreviousStage, " + 
                           WFSUtil.TO_STRING("N", true, dbType) + 
                           ", Queuename, Queuetype from WorkinProcessTable " +
                           "where ProcessInstanceId = ? and WorkItemId = ?");   
                           
                pstmtDelWork=conn.prepareStatement("Delete from WorkinProcessTable " +
                           "where ProcessInstanceID = ? and WorkItemID = ?");        
                while (rs.next())
                {
                	workitemFound=true;
                    int             lUserId         = rs.getInt(1);
                    int             processDefId    = rs.getInt(2);
                    int             activityId      = rs.getInt(3);
                    String          activityName    = rs.getString(4);
                    rs.getString(5);
                    String          qType           = rs.getString(6);
                    int             qId             = rs.getInt(7);
                    rs.getString(8);
                    String          lockedTime      = rs.getString(9);
                    String          introducedTime  = rs.getString(10);
                    if (unlockOption=='U' || unlockOption=='u')
                    {
                        processInstanceId	= rs.getString(11);
                        workItemId		= rs.getInt(12);
                    }
                    if (isAdmin || (lUserId == userId) )
                    {
                        if (conn.getAutoCommit()) {conn.setAutoCommit(false); }
                        if (qType.startsWith("I") || qType.startsWith("F") || qType.startsWith("D") || qType.startsWith("N"))
                        {
                        
                            WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert1, dbType);
                            pstmtInsert1.setInt(2, workItemId);
                            
                            
                            nResponse = pstmtInsert1.executeUpdate();
                            pstmtInsert1.clearParameters();
                        }
                        else
                        {
                            WFSUtil.DB_SetString(1, processInstanceId, pstmtInsert2, dbType);
                            pstmtInsert2.setInt(2,workItemId);

                            nResponse = pstmtInsert2.executeUpdate();
                            pstmtInsert2.clearParameters();
                        }
                        
                        if (nResponse>0)
                        {
                            //Delete from WorkInProcessTable

                            WFSUtil.DB_SetString(1, processInstanceId, pstmtDelWork, dbType);
                            pstmtDelWork.setInt(2,workItemId);
                            
                            int nResponseTemp = pstmtDelWork.executeUpdate();

                            pstmtDelWork.clearParameters();
                            if (nResponseTemp == nResponse)
                            {
                                if(!conn.getAutoCommit()){    conn.commit();    conn.setAutoCommit(true);    }

                                //Save History
                                WFSUtil.generateLog(engineName,conn, 8, processInstanceId,
                                       workItemId, processDefId, activityId, activityName, qId, userId,
                                       userName, 0, null, introducedTime, null, lockedTime, null);
                            }
                            else
                            {
                                mainCode = 17;
                                subCode = 0;//No Sub Code Present
                                errMsg = WFSErrorMsg.getMessage(mainCode);
                                errDetail = WFSErrorMsg.getMessage(subCode);
                                errorType="TEMPORARY";
                                if(!conn.getAutoCommit()){    conn.rollback();    conn.setAutoCommit(true);    }
                            }
                        }
                        else
                        {
                             //Error: 17 - record couldn't be saved
                             mainCode = 17;
                             subCode = 0;//No Sub Code Present
                             errMsg = WFSErrorMsg.getMessage(mainCode);
                             errDetail = WFSErrorMsg.getMessage(subCode);
                             errorType="TEMPORARY";                   
                        }
                    }
                    else
                    {
                        //Error : 6 - Insufficient rights
                        mainCode = 6;
                        subCode = 0;
                        errMsg = WFSErrorMsg.getMessage(mainCode);
                        errDetail = WFSErrorMsg.getMessage(subCode);
                        errorType="TEMPORARY";
                    }
                }

                if ((unlockOption=='W'|| unlockOption=='w') && !workitemFound)
                {
                    if(rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if(pstmtSelect != null)
                    {
                        pstmtSelect.close(); 
                        pstmtSelect = null;
                    }

                    //Error : 6 - Insufficient rights
                    mainCode = 6;
                    subCode = 0;
                    errMsg = WFSErrorMsg.getMessage(mainCode);
                    errDetail = WFSErrorMsg.getMessage(subCode);
                    errorType="TEMPORARY";
                }
            }
        }
        else
        {
            //Error : 11 - invalid session
            mainCode=11;
            subCode=0;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errDetail = WFSErrorMsg.getMessage(subCode);
            errorType="TEMPORARY";
        }
        if (mainCode == 0)
        {
            outputXML     = new StringBuffer(500);
            outputXML.append(generator.createOutputFile("WMUnlockWorkItem"));
            outputXML.append("<Exception>\n");
            outputXML.append("<MainCode>").append(mainCode).append("</MainCode>\n");
            outputXML.append("</Exception>\n");
            
            outputXML.append(generator.closeOutputFile("WMUnlockWorkItem"));            
        }
    }
    catch(SQLException sqlExp)
    {
        WFSUtil.printErr("",sqlExp);
        mainCode = 15;
        subCode = 801;
	    errMsg = WFSErrorMsg.getMessage(mainCode);
	    errorType = "FATAL";
	    
		if(sqlExp.getErrorCode() == 0)
		{
			if(sqlExp.getSQLState().equalsIgnoreCase("08S01"))// communication link failure
			{
                JTSSQLError jtsSQLError = new JTSSQLError(sqlExp.getSQLState());
                errDetail = jtsSQLError.getMessage()+"(SQL State : "+sqlExp.getSQLState()+")";
			}
		}
		else
		    errDetail = sqlExp.getMessage();            
    }
    catch(NumberFormatException numberFormatExp)
    {
        WFSUtil.printErr("",numberFormatExp);
        mainCode = 400;
        subCode = 802;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = numberFormatExp.toString();
    }
    catch(NullPointerException nullExp)
    {
        WFSUtil.printErr("",nullExp);
        mainCode = 400;
        subCode = 803;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = nullExp.toString();
    }
    catch(JTSException jtsExp)
    {
        WFSUtil.printErr("",jtsExp);
        mainCode = 400;
        subCode = jtsExp.getErrorCode();
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = jtsExp.getMessage();
    }
    catch(Exception exception)
    {
        WFSUtil.printErr("",exception);
        mainCode = 400;
        subCode = 804;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = exception.toString();
    }
	catch(Error error)
	{
		WFSUtil.printErr("",error);
        mainCode = 400;
		subCode = 804;
		errMsg = WFSErrorMsg.getMessage(mainCode);
		errorType="TEMPORARY";
		errDetail = error.toString();
	}
    finally
    {
        try
        {
            if(!conn.getAutoCommit()){	conn.rollback();conn.setAutoCommit(true);}
            
            if (rs != null)
            {
                rs.close();
                rs = null;
            }
            if(pstmtSelect != null)
            {
                pstmtSelect.close();
                pstmtSelect = null;
            }
            if(pstmtInsert1 != null)
            {
                pstmtInsert1.close();
                pstmtInsert1 = null;
            }
            if(pstmtDelWork != null)
            {
                pstmtDelWork.close();
                pstmtDelWork = null;
            }
            if(pstmtInsert2 != null)
            {
                pstmtInsert2.close();
                pstmtInsert2 = null;
            }
        } 
        catch (Exception tempExcep) { }
        if (mainCode != 0)
        {
            throw new WFSException(mainCode, subCode, errorType, errMsg, errDetail);
        }
    }
    return outputXML.toString();
}

	private String WFFetchWorkItems1(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGenParser) throws JTSException, WFSException {
		StringBuffer outputXml = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsMetaData = null;
		String mainCode = null;
		String mainMessage = null;
		String errorType = "TEMPORARY";
		String filter = "";
		String queueFilter = "";
		String queueQuery = " 1 = 1 ";
		ArrayList arrayBatchInfo = null;
		String[] arrQueries = { "", "", "" };
		StringBuffer orderByString = new StringBuffer();
		StringBuffer resultQuery = new StringBuffer(500);
		int workitemCount = 0;
		int sortOrderInt = 0;
		int returnCode = 0;
		int subCode = 0;
		int colCnt = 0;
		int noOfRecordToRet = 0;
		int totRecords = 0;
		try {
			int sessionId = xmlParser.getIntOf("SessionId",
					0, false);
			String engineName = xmlParser
					.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			int queueId = xmlParser.getIntOf(
					"QueueId", 0, true);
			String attributeFilter = "";
			StringBuffer output = null;
			WFParticipant selectedUser = WFSUtil.WFCheckSession(con, sessionId);
			if (selectedUser != null
					&& selectedUser.gettype() == 'U') {
				int userId = selectedUser.getid();
				selectedUser.getname();
				stmt = con.createStatement();
				if (queueId > 0) {
					rs = stmt
							.executeQuery("Select QueueId from QUserGroupView where QueueId = "
									+ queueId
									+ " and "
									+ "UserId = "
									+ userId
									+ WFSUtil.getQueryLockHintStr(dbType));
					if (rs.next()) {
						queueQuery = " Q_QueueId = " + queueId + "";
					} else {
						returnCode = 18;
						subCode = 810;
						mainCode = WFSErrorMsg.getMessage(returnCode);
						mainMessage = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (returnCode == 0) {
						rs = stmt
								.executeQuery("Select FilterOption, FilterValue, QueueFilter from QueueDeftable where QueueID = "
										+ queueId);
						if (rs != null && rs.next()) {
							int filterOption = rs
									.getInt(1);
							// options 2 and 3 filter on a column equal / not equal to the user id
							if (filterOption == 2
									|| filterOption == 3) {
								String tmpColumn = rs
										.getString(2);
								filter = rs.wasNull() ? ""
										: new StringBuffer()
												.append(" and ")
												.append(tmpColumn)
												.append(
														filterOption == 3 ? " != "
																: " = ")
												.append(userId).toString();
							} else {
								rs.getString(2);
							}
							queueFilter = rs
									.getString(3);
							if (rs.wasNull())
								queueFilter = "";
							rs.close();
							rs = null;
						}
						String[] arrBatchFetchInfo = WFSUtil.getQueryFilter(con,
								queueId, dbType, selectedUser, queueFilter);
						attributeFilter = arrBatchFetchInfo[0];
						queueFilter = arrBatchFetchInfo[1];
					}
				} else if (queueId < 0) {
					returnCode = 18;
					subCode = 810;
					mainCode = WFSErrorMsg.getMessage(returnCode);
					mainMessage = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if (returnCode == 0) {
					xmlParser.getCharOf(
							"CountFlag", 'N', true);
					short maxLimit = ServerProperty.getReference()
							.getBatchSize();
					int noofRecordsToFetch = xmlParser.getIntOf(
							"NoOfRecordsToFetch",
							maxLimit, true);
					int lastWorkItemId = xmlParser.getIntOf(
							"LastWorkItem", 0, true);
					String lastVal = xmlParser.getValueOf(
							"LastValue", "", true);
					String lastRowPID = xmlParser.getValueOf(
							"LastProcessInstance", "", true);
					char sortOrder = xmlParser.getCharOf(
							"SortOrder",
							'D', true);
					int orderByFlag = xmlParser.getIntOf(
							"OrderBy",
							1, true);
					char dataFlag = xmlParser.getCharOf(
							"DataFlag", 'N', true);
					String fetchLocked = xmlParser.getValueOf(
							"FetchLockedFlag", "N", true);
					String returnCount = xmlParser.getValueOf(
							"ReturnCountFlag", "N", true);
					String returnOnlyCount = xmlParser
							.getValueOf(
									"ReturnOnlyCountFlag",
									"N", true);
					String instrumentFilter = WFSUtil.getFilter(xmlParser,
							con, dbType);
					String colName = " PriorityLevel ";
					String rowPID = "";
					// 0 = rows only, 1 = count only, 2 = rows and count
					int returnCountInt;
					if (returnOnlyCount.trim().equalsIgnoreCase("Y")) {
						returnCountInt = 1;
					} else if (returnCount.trim().equalsIgnoreCase("N")) {
						returnCountInt = 0;
					} else {
						returnCountInt = 2;
					}
					if (noofRecordsToFetch > maxLimit
							|| noofRecordsToFetch <= 0) {
						noofRecordsToFetch = maxLimit;
					}
					output = new StringBuffer(500 * noofRecordsToFetch);
					if (dataFlag == 'Y' || dataFlag == 'y'
							|| orderByFlag > 100
							|| !attributeFilter.trim().equals("")) {
						int aliasCount = 0;
						rs = stmt
								.executeQuery("SELECT PARAM1, ALIAS, ToReturn FROM VarAliasTable WHERE QueueId = "
										+ queueId + " ORDER BY ID ASC ");
						while (rs != null && rs.next()) {
							++aliasCount;
							String tmpParamName = rs.getString(1);
							String aliasName = rs.getString(2);
							if (rs.getString(3).trim().equalsIgnoreCase("Y"))
								rowPID += new StringBuffer().append(", ")
										.append(tmpParamName).append(" AS ")
										.append(aliasName).toString();
							// order-by values above 100 select the n-th alias column
							if (orderByFlag > 100)
								if (aliasCount == (orderByFlag - 100))
									colName = new StringBuffer().append(" ")
											.append(tmpParamName).append(" ")
											.toString();
						}
						rs.close();
						rs = null;
					}
					String ascDescStr = sortOrder == 'A' ? " ASC " : " DESC ";
					String logicalOperator = sortOrder == 'A' ? " > " : " < ";
					sortOrderInt = sortOrder == 'A' ? 0 : 1;
					String lastAnd = "";
					if (queueFilter.trim().equals("")) {
						switch (orderByFlag) {
						case 1:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_NUMBER(lastVal, true, dbType);
							colName = " PriorityLevel ";
							break;
						case 2:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " ProcessInstanceId ";
							break;
						case 3:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " ActivityName ";
							break;
						case 4:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " LockedByName ";
							break;
						case 5:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " IntroducedBy ";
							break;
						case 6:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " InstrumentStatus ";
							break;
						case 7:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " CheckListCompleteFlag  ";
							break;
						case 8:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " LockStatus ";
							break;
						case 9:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_NUMBER(lastVal, true, dbType);
							colName = " WorkItemState ";
							break;
						case 10:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " EntryDateTime ";
							break;
						case 11:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " ValidTill ";
							break;
						case 12:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " LockedTime ";
							break;
						case 13:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " IntroductionDateTime ";
							break;
						case 17:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil
											.TO_STRING(lastVal, true, dbType);
							colName = " Status ";
							break;
						case 18:
							lastVal = lastVal.equals("") ? ""
									: WFSUtil.TO_DATE(lastVal, true,
											dbType);
							colName = " CreatedDateTime ";
							break;
						default:
							if (orderByFlag > 100) {
								// empty query only to read the column type of the alias column
								rs = stmt
										.executeQuery("SELECT "
												+ colName
												+ " FROM QueueHistoryTable WHERE 1 = 2");
								if (rs != null) {
									rs.next();
									rsMetaData = rs.getMetaData();
									if (!lastVal.equals(""))
										lastVal = WFSUtil.TO_SQL_EXT(
												lastVal, rsMetaData
														.getColumnType(1),
												dbType);
									rs.close();
									rs = null;
									rsMetaData = null;
								}
							} else {
								throw (new WFSException(
										800,
										802,
										"TEMPORARY",
										WFSErrorMsg
												.getMessage(800),
										WFSErrorMsg
												.getMessage(802)));
							}
						}
						if (lastVal.equals(""))
							lastVal = null;
						if (orderByFlag == 2)
							queueFilter = new StringBuffer()
									.append(" ORDER BY ProcessInstanceID ")
									.append(ascDescStr).append(", WorkItemID ")
									.append(ascDescStr).toString();
						else
							queueFilter = new StringBuffer()
									.append(" ORDER BY ").append(colName)
									.append(ascDescStr)
									.append(", ProcessInstanceID ").append(
											ascDescStr).append(", WorkItemID ")
									.append(ascDescStr).toString();
						lastAnd = "";
						if (!lastRowPID.equals("")) {
							arrayBatchInfo = new ArrayList();
							arrayBatchInfo.add(new WFBatchInfo(colName,
									sortOrder, lastVal));
							lastAnd = getBatchString(arrayBatchInfo, 0,
									WFSUtil.TO_STRING(lastRowPID, true,
											dbType), lastWorkItemId,
									logicalOperator, dbType);
							queueFilter = new StringBuffer()
									.append(" AND (").append(lastAnd)
									.append(") ").append(queueFilter)
									.toString();
						}
					} else {
						if (sortOrderInt != 0 || (!lastRowPID.equals(""))) {
							arrayBatchInfo = new ArrayList();
							StringTokenizer st = null;
							st = new StringTokenizer(queueFilter, ",");
							while (st.hasMoreTokens()) {
								String strTmp = st.nextToken();
								StringTokenizer st1 = new StringTokenizer(
										strTmp);
								String strColumnName = st1.nextToken();
								char sortFlag = 'A';
								if (st1.hasMoreTokens())
									sortFlag = st1.nextToken().toUpperCase()
											.trim().charAt(0);
								if (sortOrderInt != 0)
									sortFlag = sortFlag == 'A' ? 'D'
											: 'A';
								arrayBatchInfo.add(new WFBatchInfo(
										strColumnName, sortFlag, ""));
							}
							StringBuffer colNames = new StringBuffer();
							for (int i = 0; i < arrayBatchInfo.size(); i++) {
								WFBatchInfo batchInfo1 = (WFBatchInfo) arrayBatchInfo
										.get(i);
								if (i != 0) {
									colNames.append(", ");
									orderByString.append(", ");
								}
								colNames.append(batchInfo1.columnName);
								orderByString
										.append(
												batchInfo1.columnName)
										.append(
												" ")
										.append(
												batchInfo1.orderBy == 'A' ? "ASC"
														: "DESC");
							}
							orderByString.append(", ProcessInstanceId ");
							orderByString.append(ascDescStr);
							orderByString.append(", WorkItemId ");
							orderByString.append(ascDescStr);
							queueFilter = orderByString.toString();
							lastAnd = "";
							if (!lastRowPID.equals("")) {
								rs = stmt
										.executeQuery("Select "
												+ colNames.toString()
												+ " From ( Select QueueDataTable.* "+rowPID+" From QueueDataTable Where"+
											" ProcessInstanceID = " +WFSUtil.TO_STRING(lastRowPID, true, dbType) +
												" AND WorkItemID = " +lastWorkItemId +") Table10 ");
								rsMetaData = rs.getMetaData();
								if (rs.next()) {
									for (int i = 0; i < arrayBatchInfo.size(); i++) {
										WFBatchInfo batchInfo1 = (WFBatchInfo) arrayBatchInfo.get(i);
										batchInfo1.lastValue = rs.getString(batchInfo1.columnName);
										int tmpInt = rsMetaData.getColumnType(i + 1);
										batchInfo1.lastValue = WFSUtil.TO_SQL_EXT(batchInfo1.lastValue,tmpInt,dbType);
									}
									lastAnd = getBatchString(arrayBatchInfo,
											0,
											WFSUtil.TO_STRING(lastRowPID, true,
													dbType), lastWorkItemId,
											logicalOperator, dbType);
								}
								if (rs != null) {
									rs.close();
									rs = null;
								}
							}
						} else {
							queueFilter = new StringBuffer()
									.append(queueFilter).append(
											", ProcessInstanceId ").append(
											ascDescStr).append(
											", WorkItemId ").append(ascDescStr)
									.toString();
						}
						queueFilter = new StringBuffer()
								.append(
										(lastAnd == null || lastAnd.trim()
												.equals("")) ? " "
												: new StringBuffer().append(
														" AND (").append(
														lastAnd).append(")")
														.toString()).append(
										" ORDER BY " + queueFilter).toString();
					}
					String QueueQueryCols = " QueueDataTable.ProcessInstanceId, QueueDataTable.ProcessInstanceId as ProcessInstanceName, ProcessInstanceTable.ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, ProcessInstanceTable.CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, QueueDataTable.WorkItemId, QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, QueueDataTable.ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";
					String cols = " ProcessInstanceId, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";
					String cols2 = ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, "
							+ "VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8";
					if (!attributeFilter.trim().equals(""))
						attributeFilter = new StringBuffer().append(" AND ")
								.append(attributeFilter).toString();
					String WorkList_Q = new StringBuffer()
							.append("SELECT ")
							.append(cols)
							.append(cols2)
							.append(" FROM ( SELECT * FROM (SELECT ")
							.append(QueueQueryCols)
							.append(cols2)
							.append(rowPID)
							.append(" FROM Worklisttable, ProcessInstanceTable, QueueDatatable ")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND Worklisttable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND Worklisttable.Workitemid = QueueDatatable.Workitemid) Table1 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									queueFilter).append(" ) Table2 ").append(
									WFSUtil.getFetchSuffixStr(dbType,
											noofRecordsToFetch + 1, "")).toString();
					arrQueries[0] = new StringBuffer()
							.append("SELECT COUNT(*) FROM ")
							.append("( SELECT * FROM (SELECT ").append(
									QueueQueryCols).append(cols2).append(rowPID)
							.append(
									" FROM Worklisttable, ProcessInstanceTable, QueueDatatable ")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND Worklisttable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND Worklisttable.Workitemid = QueueDatatable.Workitemid) Table1 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									" ) Table2 ").toString();
					resultQuery.append(" ( ").append(WorkList_Q).append(
							" ) ");
					String WorkItemQuery = new StringBuffer()
							.append("SELECT ")
							.append(cols)
							.append(cols2)
							.append(" FROM ( SELECT * FROM (SELECT ")
							.append(QueueQueryCols).append(cols2).append(rowPID)
							.append(
									" FROM WorkInProcesstable, ProcessInstanceTable, QueueDatatable")
							.append(
									" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND WorkInProcesstable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND WorkInProcesstable.Workitemid = QueueDatatable.Workitemid) Table3 WHERE ")
							.append(queueQuery).append(instrumentFilter)
							.append(filter).append(attributeFilter).append(
									queueFilter).append(") Table4 ").append(
									WFSUtil.getFetchSuffixStr(dbType,
											noofRecordsToFetch + 1, "")).toString();
					if (queueId == 0
							|| fetchLocked.trim().equalsIgnoreCase("Y")) {
						arrQueries[1] = new StringBuffer()
								.append("SELECT COUNT(*) FROM ")
								.append("( SELECT * FROM (SELECT ").append(
										QueueQueryCols).append(cols2).append(
										rowPID)
								.append(
										" FROM WorkInProcesstable, ProcessInstanceTable, QueueDatatable")
								.append(
										" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND WorkInProcesstable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND WorkInProcesstable.Workitemid = QueueDatatable.Workitemid) Table3 WHERE ")
								.append(queueQuery).append(instrumentFilter)
								.append(filter).append(attributeFilter).append(
										") Table4 ").toString();
						resultQuery.append(" UNION ALL ").append(" ( ").append(
								WorkItemQuery).append(" ) ");
						if (queueId == 0) {
							String Pending_Q = new StringBuffer()
									.append(
											"SELECT " + cols + cols2
													+ " FROM ( SELECT * FROM (SELECT ")
									.append(QueueQueryCols).append(cols2)
									.append(rowPID)
									.append(
											" FROM PendingWorkListTable, ProcessInstanceTable, QueueDatatable")
									.append(
											" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND PendingWorkListTable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND PendingWorkListTable.Workitemid = QueueDatatable.Workitemid) Table5 WHERE ")
									.append(queueQuery).append(instrumentFilter)
									.append(filter).append(attributeFilter)
									.append(queueFilter).append(") Table6 ")
									.append(
											WFSUtil.getFetchSuffixStr(dbType,
													noofRecordsToFetch + 1, "")).toString();
							arrQueries[2] = new StringBuffer()
									.append("SELECT COUNT(*) FROM ")
									.append("( SELECT * FROM (SELECT ").append(
											QueueQueryCols).append(cols2)
									.append(rowPID)
									.append(
											" FROM PendingWorkListTable, ProcessInstanceTable, QueueDatatable")
									.append(
											" WHERE QueueDatatable.ProcessInstanceId = ProcessInstanceTable.ProcessInstanceId AND PendingWorkListTable.ProcessInstanceId = QueueDatatable.ProcessInstanceId AND PendingWorkListTable.Workitemid = QueueDatatable.Workitemid) Table5 WHERE ")
									.append(queueQuery).append(instrumentFilter)
									.append(filter).append(attributeFilter)
									.append(") Table6 ").toString();
							resultQuery.append(" UNION ALL ").append(" ( ")
									.append(Pending_Q).append(" ) ");
						}
					}
					if (returnCountInt == 0
							|| returnCountInt == 2) {
						rs = stmt
								.executeQuery("SELECT ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, "+
										"QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, null as TurnaroundTime ,ReferredByname, ReferredTo as ReferTo "+rowPID +
										" FROM ( "+resultQuery.toString() + " ) Table7 WHERE "+queueQuery + queueFilter
												+ WFSUtil.getFetchSuffixStr(dbType,
														noofRecordsToFetch + 1, ""));
						if (dataFlag == 'Y') {
							rsMetaData = rs.getMetaData();
							colCnt = rsMetaData.getColumnCount();
						}
						while (noOfRecordToRet < noofRecordsToFetch
								&& rs.next()) {
							output.append("<Instrument>\n");
							output.append(xmlGenParser.writeValueOf(
									"ProcessInstanceId", rs.getString(1)));
							output.append(xmlGenParser.writeValueOf(
									"WorkItemName", rs.getString(2)));
							output.append(xmlGenParser.writeValueOf("RouteId",
									rs.getString(3)));
							output.append(xmlGenParser.writeValueOf(
									"RouteName", rs.getString(4)));
							output.append(xmlGenParser.writeValueOf(
									"WorkStageId", rs.getString(5)));
							output.append(xmlGenParser.writeValueOf(
									"ActivityName", rs.getString(6)));
							output.append(xmlGenParser.writeValueOf(
									"PriorityLevel", rs.getString(7)));
							output.append(xmlGenParser.writeValueOf(
									"InstrumentStatus", rs.getString(8)));
							output.append(xmlGenParser.writeValueOf(
									"LockStatus", rs.getString(9)));
							output.append(xmlGenParser.writeValueOf(
									"LockedByUserName", rs.getString(10)));
							output.append(xmlGenParser.writeValueOf(
									"ExpiryDateTime", rs.getString(11)));
							output.append(xmlGenParser.writeValueOf(
									"CreatedByUserName", rs.getString(12)));
							output.append(xmlGenParser.writeValueOf(
									"CreationDateTime", rs.getString(13)));
							output.append(xmlGenParser.writeValueOf(
									"WorkitemState", rs.getString(14)));
							output.append(xmlGenParser.writeValueOf(
									"CheckListCompleteFlag", rs.getString(15)));
							output.append(xmlGenParser.writeValueOf(
									"EntryDateTime", rs.getString(16)));
							output.append(xmlGenParser.writeValueOf(
									"LockedTime", rs.getString(17)));
							output.append(xmlGenParser.writeValueOf(
									"IntroductionDateTime", rs.getString(18)));
							output.append(xmlGenParser.writeValueOf(
									"IntroducedBy", rs.getString(19)));
							output.append(xmlGenParser.writeValueOf(
									"AssignedTo", rs.getString(20)));
							output.append(xmlGenParser.writeValueOf(
									"WorkItemId", rs.getString(21)));
							output.append(xmlGenParser.writeValueOf(
									"QueueName", rs.getString(22)));
							output.append(xmlGenParser.writeValueOf(
									"AssignmentType", rs.getString(23)));
							output.append(xmlGenParser.writeValueOf(
									"ProcessInstanceState", rs.getString(24)));
							output.append(xmlGenParser.writeValueOf(
									"QueueType", rs.getString(25)));
							output.append(xmlGenParser.writeValueOf("Status",
									rs.getString(26)));
							output.append(xmlGenParser.writeValueOf("QueueId",
									rs.getString(27)));
							output.append(xmlGenParser.writeValueOf(
									"Turnaroundtime", rs.getString(28)));
							output.append(xmlGenParser.writeValueOf(
									"Referredby", rs.getString(29)));
							output.append(xmlGenParser.writeValueOf(
									"Referredto", rs.getString(30)));
							output.append("<Data>\n");
							for (int i = 0; i < (colCnt - 30); ++i) {
								output.append("<QueueData>\n");
								output.append(xmlGenParser.writeValueOf("Name",
										rsMetaData.getColumnLabel(31 + i)));
								output.append(xmlGenParser.writeValueOf(
										"Value", rs.getString(31 + i)));
								output.append("\n</QueueData>\n");
							}
							output.append("</Data>\n");
							output.append("</Instrument>\n");
							++noOfRecordToRet;
							++totRecords;
						}
						// one extra row was fetched to tell whether more records exist
						if (rs.next()) {
							++totRecords;
						}
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (noOfRecordToRet > 0) {
							output.insert(0, "<Instruments>\n");
							output.append("</Instruments>\n");
						} else {
							returnCode = 18;
							subCode = 0;
							mainCode = WFSErrorMsg.getMessage(returnCode);
							mainMessage = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					}
					if (returnCountInt == 1
							|| returnCountInt == 2) {
						for (int i = 0; i < 3; ++i) {
							String query = arrQueries[i];
							if (!query.equals("")) {
								rs = stmt.executeQuery(query);
								if (rs != null && rs.next()) {
									workitemCount += rs.getInt(1);
								}
							}
						}
						stmt.close();
						rs.close();
					}
					output
							.append(xmlGenParser.writeValueOf(
									"RetrievedCount", String
											.valueOf(noOfRecordToRet)));
					output
							.append(xmlGenParser.writeValueOf("Count", String
									.valueOf(totRecords)));
					output.append(xmlGenParser.writeValueOf("WorkitemCount",
							String.valueOf(workitemCount)));
				}
			} else {
				returnCode = 11;
				subCode = 0;
				mainCode = WFSErrorMsg.getMessage(returnCode);
				mainMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			if (returnCode == 0) {
				outputXml = new StringBuffer(500);
				outputXml.append(xmlGenParser
						.createOutputFile("WMFetchInstrumentList"));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXml.append(output);
				outputXml.append(xmlGenParser.closeOutputFile("WMFetchInstrumentList"));
			}
		} catch (SQLException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 15;
			subCode = 801;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError jtsError = new JTSSQLError(ex.getSQLState());
					mainMessage = new StringBuffer()
							.append(jtsError.getMessage()).append(
									"(SQL State : ").append(ex.getSQLState())
							.append(")")
							.toString();
				}
			} else {
				mainMessage = ex.getMessage();
			}
		} catch (NumberFormatException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 802;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (NullPointerException ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 803;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (WFSException ex) {
			returnCode = ex.getMainErrorCode();
			subCode = ex.getSubErrorCode();
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException ex) {
			returnCode = 400;
			subCode = ex.getErrorCode();
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.getMessage();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 804;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} catch (Error ex) {
			WFSUtil.printErr("", ex);
			returnCode = 400;
			subCode = 804;
			mainCode = WFSErrorMsg.getMessage(returnCode);
			errorType = "TEMPORARY";
			mainMessage = ex.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ex) {
			}
			;
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {
			}
			;
			if (returnCode != 0)
				throw (new WFSException(returnCode, subCode, errorType,
						mainCode, mainMessage));
		}
		return outputXml.toString();
	}

/**
 * Server transaction for work item operations; each public method takes an open connection, the
 * parsed request and the XML generator, and returns the response XML or throws WFSException.
 */
    /**
     * Refers a work item locked by the session user to another user: a new work item is created
     * for the target user and the original one is parked as suspended in the pending worklist.
     */
    public String WFReferWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;
        int mainCode = 0, subCode = 0;
        String sConsole = null, subject = null, errorType = "TEMPORARY";
        String strTargetUser = "";

        try {
            // A missing SessionId falls back to 0. The session then fails the check below and the
            // call ends with main code 11.
            int iSessionID = parser.getIntOf("SessionId", 0, false);
            String processInstanceID = parser.getValueOf("ProcessInstanceId", "", false);
            int iWorkitemID = parser.getIntOf("WorkItemId", 0, false);
            char sEmailNotify = parser.getCharOf("Emailnotify", 'N', true);
            String sTargetUser = parser.getValueOf("TargetUser", "", false);
            String engineName = parser.getValueOf("EngineName");
            int nDBType = ServerProperty.getReference().getDBType(engineName);

            WFParticipant wfParticipant = null;
            int iValidSession = 0;

            wfParticipant = WFSUtil.WFCheckSession(con, iSessionID);

            // Only a session whose participant type is 'U' may refer. Any other type, or no
            // participant at all, gets main code 11.
            if (wfParticipant != null && wfParticipant.gettype() == 'U') {
                iValidSession = 1;
            } else {
                iValidSession = 0;
            }

            if (iValidSession == 1) {
                // the session user is the one who refers the work item
                int iTargetUserID = wfParticipant.getid();
                String sTargetUserName = wfParticipant.getname();

                int iReferredTo = 0;
                String ReferredToName = "";
                int divertUserIndex = 0;

                // fetch the work item locked by the session user
                pstmt = con.prepareStatement("Select WorkItemState, AssignedUser, Q_QueueId, ProcessDefID, ActivityID, ActivityName, AssignmentType from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? and Q_UserID = ?");
                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                pstmt.setInt(2, iWorkitemID);
                pstmt.setInt(3, iTargetUserID);
                pstmt.execute();
                result = pstmt.getResultSet();
                if (result != null && result.next()) {
                    int iActivityID = 0, iProcessDefId = 0;

                    result.getInt("WorkItemState");
                    String assignedUser = result.getString("AssignedUser");
                    // The null check must come before trim(), or a NULL AssignedUser would throw a
                    // NullPointerException.
                    assignedUser = result.wasNull() ? "" : assignedUser.trim();
                    result.getInt("Q_QueueId");
                    iProcessDefId = result.getInt("ProcessDefID");
                    iActivityID = result.getInt("ActivityID");
                    String activityName = result.getString("ActivityName");
                    String tempAssignmentType = result.getString("AssignmentType");
                    // A NULL AssignmentType becomes '\0'. An empty string would make charAt(0)
                    // throw, which the generic Exception handler turns into 400/804.
                    char assignmentType = result.wasNull() ? '\0' : tempAssignmentType.charAt(0);

                    int nRtCod = 0;
                    String strComments = parser.getValueOf("Comments", "", true);
                    result.close();
                    result = null;
                    pstmt.close();
                    pstmt = null;
                    // This text becomes the Queuename of the new worklist row. It is rebuilt below
                    // if the referral is redirected to a divert user.
                    String strMessage = sTargetUser.trim() + WfsStrings.getMessage(1);

                    int recordExists = 0;
                    if (assignedUser.equalsIgnoreCase(sTargetUserName) && (assignmentType != 'A' && assignmentType != 'R')) {

                        //first get the user index for the given user name
                        pstmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView" + " where " + WFSUtil.TO_STRING("UserName", false, nDBType) + " = " + WFSUtil.TO_STRING("?", false, nDBType));
                        WFSUtil.DB_SetString(1, sTargetUser.trim(), pstmt, nDBType);
                        pstmt.execute();
                        result = pstmt.getResultSet();

                        if (result.next()) {
                            // if user is valid
                            iReferredTo = result.getInt("UserIndex");
                            ReferredToName = result.getString("UserName");

                            result.close();
                            result = null;
                            pstmt.close();
                            pstmt = null;
                            // From here on the divert user stands in for the referred user for the
                            // pending check and the self-referral check.
                            divertUserIndex = WFSUtil.getDivert(con, iReferredTo, nDBType);
                            // Referring to oneself, directly or through the target's divert user,
                            // is rejected with main code 14.
                            if (divertUserIndex != iTargetUserID) {

                                // Finds an existing pending entry for the same instance and
                                // activity with the divert user; one is enough to reject with main
                                // code 932.
                                pstmt = con.prepareStatement("SELECT 1 FROM PendingWorklisttable WHERE ProcessInstanceId = ?  AND Q_UserId = ? AND ActivityID = ? ");
                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, divertUserIndex);
                                pstmt.setInt(3, iActivityID);
                                pstmt.execute();
                                result = pstmt.getResultSet();

                                // Check if entry already exists in Pending
                                // Worklist Table for divert user
                                if (result != null && result.next()) {
                                    // the work item is already pending with this user
                                    mainCode = 932;
                                    subCode = 0;
                                    sConsole = WFSErrorMsg.getMessage(mainCode);
                                    subject = WFSErrorMsg.getMessage(subCode);
                                    errorType = "TEMPORARY";
                                    result.close();
                                    result = null;
                                } else {
                                    //No entry in database
                                    if (result != null) {
                                        result.close();
                                        result = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // When the divert user differs from the named target, the work
                                    // item goes to the divert user instead, along with that user's
                                    // name and message.
                                    if (divertUserIndex != iReferredTo) {
                                        //If Divert user is Not equal to Referred User then referred user has to be updated

                                        pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                        pstmt.setInt(1, divertUserIndex);
                                        pstmt.execute();
                                        result = pstmt.getResultSet();
                                        // If the divert user has no row in WFUserView, the
                                        // referral still goes to the originally named user.
                                        if (result != null && result.next()) {
                                            // JDBC column labels are case-insensitive, so
                                            // "UserName" reads the Username column selected above.
                                            ReferredToName = result.getString("UserName").trim();
                                            strMessage = ReferredToName + WfsStrings.getMessage(1);
                                            iReferredTo = divertUserIndex;
                                        }
                                        if (result != null) {
                                            result.close();
                                            result = null;
                                        }
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                    }
                                }

                            } else {
                                // if target is same as user who is refering

                                mainCode = 14;
                                subCode = 0;
                                sConsole = WFSErrorMsg.getMessage(mainCode);
                                subject = WFSErrorMsg.getMessage(subCode);
                                errorType = "TEMPORARY";
                            }
                            // The writes below run only when none of the checks above set an error
                            // code.
                            if (mainCode == 0) {
                                if (sEmailNotify == 'N') {
                                    //Check user's preference for every notification

                                    pstmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable where UserID = ? and ObjectType = " + WFSUtil.TO_STRING("U", true, nDBType));
                                    pstmt.setInt(1, iReferredTo);
                                    pstmt.execute();
                                    result = pstmt.getResultSet();

                                    if (result.next()) {
                                        String temp = "";
                                        temp = result.getString(1);
                                        sEmailNotify = result.wasNull() ? 'N' : temp.charAt(0);
                                    }
                                    if (result != null) {
                                        result.close();
                                        result = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                }

                                // Auto-commit is turned off so the queue data, worklist, pending
                                // and delete steps commit or roll back together.
                                if (con.getAutoCommit()) {
                                    con.setAutoCommit(false);
                                }
                                //Get Maximum WorkItemId for a PI
                                int iNewWorkitem = 0;

                                // The maximum is taken over all five tables that hold this
                                // instance's work items, so the new id collides with none of them.
                                // For example, ids 1, 2 and 5 give a new id of 6.
                                pstmt = con.prepareStatement("Select Max(WorkItemId) from ( Select WorkItemId from WorkListtable where ProcessInstanceId = ? "
                                        + " UNION ALL Select WorkItemId from PendingWorkListtable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from WorkinProcesstable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from WorkDonetable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?"
                                        + " UNION ALL Select WorkItemId from Workwithpstable "
                                        + WFSUtil.getTableLockHintStr(nDBType)
                                        + " where ProcessInstanceId = ?) UnionTable"
                                        + WFSUtil.getQueryLockHintStr(nDBType));

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(2, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(4, processInstanceID, pstmt, nDBType);
                                WFSUtil.DB_SetString(5, processInstanceID, pstmt, nDBType);
                                pstmt.execute();
                                result = pstmt.getResultSet();

                                if (result.next()) {
                                    // MAX over no rows is SQL NULL, which getInt reads as 0, so
                                    // the first id is then 1.
                                    iNewWorkitem = result.getInt(1);
                                    iNewWorkitem++;
                                }
                                if (result != null) {
                                    result.close();
                                    result = null;
                                }
                                if (pstmt != null) {
                                    pstmt.close();
                                    pstmt = null;
                                }
                                //Update QueueDataTable

                                pstmt = con.prepareStatement(" Update QueueDataTable Set ReferredTo = ?, ReferredToName = ?  where ProcessInstanceID = ? and WorkItemId = ? ");
                                pstmt.setInt(1, iReferredTo);
                                WFSUtil.DB_SetString(2, ReferredToName, pstmt, nDBType);
                                WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(4, iWorkitemID);

                                int queueDataTable = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                //Copy Q Data rec. for new workitem in QueueDataTable

                                pstmt = con.prepareStatement("Insert into QueueDataTable (ProcessInstanceId, WorkItemId, "
                                        + " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,"
                                        + " VAR_FLOAT1, "
                                        + " VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4,"
                                        + " VAR_LONG1, VAR_LONG2, VAR_LONG3, "
                                        + " VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                        + " VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, InstrumentStatus,"
                                        + " CheckListCompleteFlag, "
                                        + " SaveStage, HoldStatus, Status, ReferredBy, ReferredByName, "
                                        + " ChildProcessInstanceId, ChildWorkitemId, ParentWorkitemid) "
                                        + " Select ProcessInstanceId, " + iNewWorkitem + ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "
                                        + " VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, "
                                        + " VAR_LONG1, VAR_LONG2, "
                                        + " VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, "
                                        + " VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5, InstrumentStatus, "
                                        + " CheckListCompleteFlag, "
                                        + " SaveStage, HoldStatus, Status, " + iTargetUserID + ", " + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + " ,"
                                        + " ChildProcessInstanceId, ChildWorkitemId, " + iWorkitemID
                                        + " from "
                                        + " QueueDataTable where ProcessInstanceID = ? and WorkItemID = ?");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);

                                int tempInsertQ = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // new work item for the referred user, with the columns listed explicitly
                                StringBuffer strBuff = new StringBuffer(1000);
                                // The new row is a copy of the original WorkInProcessTable row. It
                                // is reassigned to the referred user with Q_QueueId 0 and
                                // AssignmentType 'E', and ParentWorkItemId points at the original.
                                // LockStatus is 'N', Queuetype is 'U', and NotifyStatus follows
                                // sEmailNotify.
                                strBuff.append(
                                        "INSERT INTO Worklisttable"
                                                + " (ProcessInstanceId, WorkItemId, "
                                                + " ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, "
                                                + " ActivityId, EntryDateTime, ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "
                                                + " ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, FilterValue, CreatedDateTime, "
                                                + " WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, LockStatus, "
                                                + " Queuename, Queuetype, NotifyStatus ) Select ProcessInstanceId, " + iNewWorkitem + ", "
                                                + " ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, "
                                                + " ActivityId, EntryDateTime, " + iWorkitemID + ", " + WFSUtil.TO_STRING("E", true, nDBType) + ", CollectFlag, PriorityLevel, "
                                                + " ValidTill, Q_StreamId, 0, " + iReferredTo + ", " + WFSUtil.TO_STRING(ReferredToName, true, nDBType) + " , FilterValue, CreatedDateTime, "
                                                + " WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, "
                                                + WFSUtil.TO_STRING("N", true, nDBType) + "," + WFSUtil.TO_STRING(strMessage, true, nDBType) + ", "
                                                + WFSUtil.TO_STRING("U", true, nDBType) + ","
                                                + (sEmailNotify == 'Y' ? WFSUtil.TO_STRING("Y", true, nDBType)
                                                : WFSUtil.TO_STRING("N", true, nDBType))
                                                + " from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");

                                pstmt = con.prepareStatement(strBuff.toString());

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempInsertWrk = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // park the original work item in the pending worklist with suspended status

                                pstmt = con.prepareStatement("  Insert into PendingWorklisttable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID, "
                                        + " LastProcessedBy,ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId, "
                                        + " AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId, "
                                        + " AssignedUser,FilterValue,CreatedDateTime,WorkItemState,StateName,ExpectedWorkitemDelay,PreviousStage, "
                                        + " LockedByName,LockStatus,LockedTime,QueueName,QueueType) "
                                        + " Select ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy, "
                                        + " ProcessedBy,ActivityName,ActivityId,EntryDateTime,ParentWorkItemId, "
                                        + " AssignmentType,CollectFlag,PriorityLevel,ValidTill,Q_StreamId,Q_QueueId, "
                                        + iTargetUserID + "," + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + ", FilterValue,CreatedDateTime,3,"
                                        + WFSUtil.TO_STRING("SUSPENDED", true, nDBType) + ", ExpectedWorkitemDelay,PreviousStage,"
                                        + WFSUtil.TO_STRING(sTargetUserName, true, nDBType) + ","
                                        + WFSUtil.TO_STRING("Y", true, nDBType) + ","
                                        + WFSUtil.isnull(nDBType) + "(LockedTime,"
                                        + WFSUtil.getDate(nDBType) + "),QueueName,QueueType"
                                        + " from  WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ?");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempInsertPend = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // The delete must follow both copies. The inserts select from
                                // WorkInProcessTable, so deleting first would copy nothing and
                                // force the rollback below.
                                pstmt = con.prepareStatement("Delete from WorkInProcessTable where ProcessInstanceID = ? and WorkItemID = ? ");

                                WFSUtil.DB_SetString(1, processInstanceID, pstmt, nDBType);
                                pstmt.setInt(2, iWorkitemID);
                                int tempDelete = pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;

                                // commit only if every step affected rows

                                if (queueDataTable > 0 && tempInsertQ > 0 && tempInsertWrk > 0 && tempInsertPend > 0 && tempDelete > 0) {

                                    // Comments are saved only when non-empty. They are stored
                                    // against the new work item, from the session user to the
                                    // referred user, with CommentsType 1.
                                    if (!strComments.equals("")) {
                                        // store the referral comments against the new work item

                                        pstmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, "
                                                + " CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) "
                                                + " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                + WFSUtil.getDate(nDBType) + ", ?)");

                                        pstmt.setInt(1, iProcessDefId);
                                        pstmt.setInt(2, iActivityID);
                                        WFSUtil.DB_SetString(3, processInstanceID, pstmt, nDBType);
                                        pstmt.setInt(4, iNewWorkitem);
                                        pstmt.setInt(5, iTargetUserID);
                                        WFSUtil.DB_SetString(6, sTargetUserName, pstmt, nDBType);
                                        pstmt.setInt(7, iReferredTo);
                                        WFSUtil.DB_SetString(8, ReferredToName, pstmt, nDBType);
                                        WFSUtil.DB_SetString(9, strComments, pstmt, nDBType);
                                        pstmt.setInt(10, 1);
                                        pstmt.executeUpdate();
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // Restoring auto-commit after the commit makes the rollback in
                                    // the finally block a no-op on success.
                                    if (!con.getAutoCommit()) {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    // The log entry is written after the commit, so a failure here
                                    // cannot undo the referral.
                                    WFSUtil.generateLog(engineName, con, 41, processInstanceID, iWorkitemID, iProcessDefId, iActivityID, activityName, 0, iTargetUserID, sTargetUserName, iReferredTo, ReferredToName, null, null, null, null);

                                } else {
                                    mainCode = 6;
                                    subCode = 810;
                                    sConsole = WFSErrorMsg.getMessage(mainCode);
                                    subject = WFSErrorMsg.getMessage(subCode);

                                    if (!con.getAutoCommit()) // rollback
                                    { // transaction
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                }
                            }
                        } else {
                            if (result != null) {
                                result.close();
                                result = null;
                            }
                            if (pstmt != null) {
                                pstmt.close();
                                pstmt = null;
                            }

                            // target user not found
                            mainCode = 14;
                            subCode = 0;
                            sConsole = WFSErrorMsg.getMessage(mainCode);
                            subject = WFSErrorMsg.getMessage(subCode);
                            errorType = "TEMPORARY";
                        }
                    } else {
                        // if the extracted workitem don't belong to user
                        mainCode = 6;
                        subCode = 17;
                        sConsole = WFSErrorMsg.getMessage(mainCode);
                        subject = WFSErrorMsg.getMessage(subCode);
                        errorType = "TEMPORARY";
                    }
                } else {
                    if (result != null) {
                        result.close();
                        result = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    // Work item not extracted
                    mainCode = 6;
                    subCode = 0;
                    sConsole = WFSErrorMsg.getMessage(mainCode);
                    subject = WFSErrorMsg.getMessage(subCode);
                    errorType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                sConsole = WFSErrorMsg.getMessage(mainCode);
                subject = WFSErrorMsg.getMessage(subCode);
                errorType = "TEMPORARY";
            }

            // The response is built only on success. Every error path leaves a non-zero mainCode
            // and throws from the finally block.
            if (mainCode == 0) {
                // create outputXml
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFReferWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>").append(mainCode).append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFReferWorkItem"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "FATAL";

            // With vendor error code 0, only SQL state 08S01 gets a message built from the state.
            // Any other state leaves subject null.
            if (e.getErrorCode() == 0) {
                // unknown db error. see if the generic state is known
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    // connection timeout
                    JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
                    subject = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                }
            } else {
                subject = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            sConsole = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            subject = e.toString();
        } finally {

            try {
                // This undoes any partial writes when an exception leaves the transaction open. If
                // the connection arrives with auto-commit off, it also rolls back whatever is
                // pending on it and turns auto-commit on.
                if (!con.getAutoCommit()) {// rollback transaction
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (result != null) {
                    result.close();
                    result = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ex) {
            }

            //throw exception if error found

            if (mainCode != 0) {
                // Throwing from finally means any error code set above, including by the catch
                // blocks, reaches the caller as a WFSException.
                throw new WFSException(mainCode, subCode, errorType, sConsole, subject);
            }
        }

        // outputXML is non-null here, because the only way to get here is with mainCode 0.
        return outputXML.toString();
    }

/**
 * Server transaction for withdrawing a workitem. A result is returned as XML text, and any failure
 * is thrown as a WFSException.
 */
        /**
         * Returns a WFWithdrawWorkitem output document holding only MainCode 0. Every failure path
         * records codes instead and ends in the WFSException thrown from the finally block, so no
         * error XML is ever returned.
         */
        public String WFWithdrawWorkitem(Connection con, XMLParser ipXMLParser, XMLGenerator oXMLGen) throws JTSException, WFSException
        {
                StringBuffer wiResultBuf=null;
                PreparedStatement pstmtChkValidUser = null;
                
                //Return Code Variables
                int mainCode = 0;
                int subCode = 0;
                String errDesc = null;
                String errDetails = null;
                String errType = "TEMPORARY";
                
                try{
                        //Get Values from XMLParser Object
                        int userDefPId=ipXMLParser.getIntOf("SessionId",0,false);
                        String processInstanceId=ipXMLParser.getValueOf("ProcessInstanceId","",false);
                        int workItemId=ipXMLParser.getIntOf("WorkItemId",0,false);
                        String engineName=ipXMLParser.getValueOf("EngineName");
                        int dbType=ServerProperty.getReference().getDBType(engineName);
                        //Check for Valid UserId
                        WFParticipant uInfo=WFSUtil.WFCheckSession(con,userDefPId);
                        // Only a session whose participant type is 'U' may withdraw. A null
                        // participant or any other type gives main code 11, and nothing is
                        // withdrawn.
                        if(uInfo!=null && uInfo.gettype()=='U')
                        {
                                WFWithDraw(uInfo, con, processInstanceId, workItemId, engineName);
                        }
                        else
                        {
                                //missing or invalid credentials
                                mainCode=11;
                                subCode=0;
                                errDesc=WFSErrorMsg.getMessage(11);
                                errDetails=WFSErrorMsg.getMessage(subCode);
                                errType="TEMPORARY";
                        }
                        //Prepare success xml
                        if(mainCode == 0)
                        {
                                // The buffer is built only while mainCode is still 0. On every
                                // error path it stays null and the throw in finally is relied on.
                                wiResultBuf=new StringBuffer(500);
                                wiResultBuf.append(oXMLGen.createOutputFile("WFWithdrawWorkitem"));
                                wiResultBuf.append("<Exception>\n");
                                wiResultBuf.append("<MainCode>0</MainCode>\n");
                                wiResultBuf.append("</Exception>\n");
                                wiResultBuf.append(oXMLGen.closeOutputFile("WFWithdrawWorkitem"));
                        }
                } catch(SQLException sqe){
                        //database error
                        WFSUtil.printErr("",sqe);
                        mainCode=15;
                        subCode=801;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="FATAL";
                        // Error code 0 with SQL state 08S01 gets a JTSSQLError message plus the
                        // state. Error code 0 with any other state leaves errDetails null. A
                        // non-zero vendor code uses the driver's message.
                        if (sqe.getErrorCode() == 0)
                        {
                                if (sqe.getSQLState().equalsIgnoreCase("08S01"))
                                {
                                        JTSSQLError sqlError = new JTSSQLError(sqe.getSQLState());
                                        errDetails = sqlError.getMessage() + "(SQL State : " + sqe.getSQLState() +")" ;
                                }
                        } else {
                                errDetails=sqe.getMessage();
                        }
                } catch(NumberFormatException nfe){
                        //exception in converting string to integer
                        WFSUtil.printErr("",nfe);
                        mainCode=400; //unexpected error
                        subCode=802;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=nfe.toString();
                } catch(NullPointerException npe){
                        WFSUtil.printErr("",npe);
                        mainCode=400; //unexpected error
                        subCode=803;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=npe.toString();
                } catch(WFSException et)
                {
                        // A WFSException keeps its own main and sub codes. The other handlers map
                        // to 15/801 for SQL errors, or to 400 with sub codes 802 to 804.
                        WFSUtil.printErr("",et);
                        mainCode = et.getMainErrorCode();
                        subCode = et.getSubErrorCode();
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=WFSErrorMsg.getMessage(subCode);
                }
                catch(JTSException et)
                {
                        WFSUtil.printErr("",et);
                        mainCode = 400;
                        subCode = et.getErrorCode();
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails = et.getMessage();
                }
                catch(Exception e){
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } 
                catch(Error e){
                        // Errors are converted too, with the same 400/804 as a generic Exception,
                        // so callers cannot tell the two apart by code.
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } finally{
                        try{
                                // This runs on success as well. Any work left uncommitted while
                                // manual commit mode is on is rolled back here, and autocommit is
                                // switched back on. Changes that must persist have to be committed
                                // before this point.
                                if(!con.getAutoCommit()){
                                        con.rollback();
                                        con.setAutoCommit(true);
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtChkValidUser!=null){
                                        pstmtChkValidUser.close();
                                        pstmtChkValidUser=null;
                                }
                        } catch(Exception nse){ }
                        
                        // A throw from finally takes the place of both the normal return and any
                        // exception caught above. The caller only ever sees a WFSException built
                        // from the recorded codes.
                        if(mainCode != 0)
                                //Exception Handling
                                throw new WFSException(mainCode , subCode , errType ,errDesc , errDetails);
                }
                // Reached only when mainCode is still 0 at the end of the finally block.
                return wiResultBuf.toString();
        }
            
            
 
        // Removes the workitem referred from the given parent workitem, searching the pending,
        // active, done and in-process lists in turn; pending referrals are withdrawn recursively.
        static int withdrawWI(String engineName,Connection con, String pid, int pworkItemId, int referredBy, String referredByName) throws SQLException, WFSException {
                PreparedStatement pstmtSelectInfo = null;
                PreparedStatement pstmtDelete=null;
                PreparedStatement pstmtDelete1=null;
                
                //Return Code Variables
                int mainCode = 0;
                int subCode = 0;
                String errDesc = null;
                String errDetails = null;
                String errType = "TEMPORARY";
                // This method returns 0 whenever it returns. Every failure, including SQLException
                // and a WFSException thrown by a nested call, is caught below and rethrown from
                // finally as a WFSException.
                try {
                        int dbType=ServerProperty.getReference().getDBType(engineName);                     
                        // Only the first matching row is used, because this is an if and not a
                        // loop. Further children with the same parent and referrer stay in place.
                        pstmtSelectInfo=con.prepareStatement("Select PendingWorklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from PendingWorklisttable,QueueDataTable where PendingWorklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and PendingWorklisttable.WorkItemId=QueueDataTable.WorkItemId and PendingWorklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                        pstmtSelectInfo.setInt(2, pworkItemId);
                        pstmtSelectInfo.setInt(3, referredBy);
                        pstmtSelectInfo.execute();
                        ResultSet rs = pstmtSelectInfo.getResultSet();
                        if(rs.next()) {
                                int actWorkItemId=rs.getInt(1);
                                int referredTo=rs.getInt(2);
                                int processDefId=rs.getInt(3);
                                int activityId=rs.getInt(4);
                                String activityName=rs.getString(5);
                                int qUserId=rs.getInt(6);
                                String qUserName=rs.getString(7);
                                int deletecount=0;
                                int deletecount1=0;
                                // The result set and statement are closed before recursing, so a
                                // level holds no open cursor while deeper levels run. The finally
                                // block closes this statement again later, which has no effect on
                                // a JDBC statement that is already closed.
                                rs.close();
                                pstmtSelectInfo.close();
                                // The walk is depth-first. The child's own referrals are removed
                                // before the child itself, keyed by the child's WorkItemId with
                                // its Q_UserID as the referrer. Recursion stops at the first level
                                // where no list has a matching row, and each level of referral
                                // adds a stack frame.
                                withdrawWI(engineName, con, pid,actWorkItemId, qUserId,qUserName);
                                pstmtDelete=con.prepareStatement("Delete from PendingWorklisttable where ProcessInstanceID=? and WorkItemId=?");
                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                pstmtDelete.setInt(2,actWorkItemId);
                                deletecount=pstmtDelete.executeUpdate();
                                pstmtDelete.close();
                                pstmtDelete1=con.prepareStatement("Delete from QueueDatatable where ProcessInstanceID=? and WorkItemId=?");
                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                pstmtDelete1.setInt(2,actWorkItemId);
                                deletecount1=pstmtDelete1.executeUpdate();
                                pstmtDelete1.close();
                                // The log entry (code 42, recorded against the parent workitem and
                                // the referrer) is written only when both deletes removed rows.
                                // Otherwise 6/810 is raised from finally after the deletes have
                                // already run, and this method does not undo them.
                                if(deletecount>0 && deletecount1>0){
                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                }
                                else {
                                        mainCode=6;
                                        subCode=810;
                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                }
                        }
                        else {
                                if(rs!=null)
                                        rs.close();
                                pstmtSelectInfo.close();
                                // The active list is tried only when no pending referral matched.
                                // At most one list is acted on per call.
                                pstmtSelectInfo=con.prepareStatement("Select Worklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from Worklisttable,QueueDataTable where Worklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and Worklisttable.WorkItemId=QueueDataTable.WorkItemId and Worklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                pstmtSelectInfo.setInt(2, pworkItemId);
                                pstmtSelectInfo.setInt(3, referredBy);
                                pstmtSelectInfo.execute();
                                rs = pstmtSelectInfo.getResultSet();
                                if(rs.next()) {
                                        int actWorkItemId =  rs.getInt(1);
                                        int referredTo = rs.getInt(2);
                                        int processDefId = rs.getInt(3);
                                        int activityId = rs.getInt(4);
                                        String activityName = rs.getString(5);
                                        int qUserId = rs.getInt(6);
                                        String qUserName = rs.getString(7);
                                        rs.close();
                                        pstmtSelectInfo.close();
                                        // In this branch the log entry is written before the
                                        // deletes, and their counts are not checked, so this
                                        // branch never raises 6/810. No recursive withdrawal is
                                        // made for this child.
                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                        pstmtDelete=con.prepareStatement("Delete from Worklisttable where ProcessInstanceID=? and WorkItemId=?");
                                        WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                        pstmtDelete.setInt(2,actWorkItemId);
                                        pstmtDelete.executeUpdate();
                                        pstmtDelete.close();
                                        pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                        WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                        pstmtDelete1.setInt(2,actWorkItemId);
                                        pstmtDelete1.executeUpdate();
                                        pstmtDelete1.close();
                                }
                                else {
                                        if(rs!=null)
                                                rs.close();
                                        pstmtSelectInfo.close();
                                        // The done list is tried next. It uses the same
                                        // delete-and-check pattern as the pending branch, without
                                        // recursion.
                                        pstmtSelectInfo=con.prepareStatement("Select WorkDonetable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WorkDonetable,QueueDataTable where WorkDonetable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and WorkDonetable.WorkItemId=QueueDataTable.WorkItemId and WorkDonetable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                        pstmtSelectInfo.setInt(2, pworkItemId);
                                        pstmtSelectInfo.setInt(3, referredBy);
                                        pstmtSelectInfo.execute();
                                        rs = pstmtSelectInfo.getResultSet();
                                        if(rs.next()) {
                                                int actWorkItemId =  rs.getInt(1);
                                                int referredTo = rs.getInt(2);
                                                int processDefId = rs.getInt(3);
                                                int activityId = rs.getInt(4);
                                                String activityName = rs.getString(5);
                                                int qUserId = rs.getInt(6);
                                                String qUserName = rs.getString(7);
                                                rs.close();
                                                pstmtSelectInfo.close();
                                                pstmtDelete=con.prepareStatement("Delete from WorkDonetable where ProcessInstanceID=? and WorkItemId=?");
                                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                pstmtDelete.setInt(2,actWorkItemId);
                                                int deletecount=0;
                                                int deletecount1=0;
                                                deletecount=pstmtDelete.executeUpdate();
                                                pstmtDelete.close();
                                                pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                pstmtDelete1.setInt(2,actWorkItemId);
                                                deletecount1=pstmtDelete1.executeUpdate();
                                                pstmtDelete1.close();
                                                if(deletecount>0 && deletecount1>0){
                                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                }
                                                else {
                                                        mainCode=6;
                                                        subCode=810;
                                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                                }
                                        }
                                        else {
                                                if(rs!=null)
                                                        rs.close();
                                                pstmtSelectInfo.close();
                                                // Reached only after the pending, active and done
                                                // lookups all returned no row.
                                                pstmtSelectInfo=con.prepareStatement("Select Worklisttable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from Worklisttable,QueueDataTable where Worklisttable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and Worklisttable.WorkItemId=QueueDataTable.WorkItemId and Worklisttable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                                WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                                pstmtSelectInfo.setInt(2, pworkItemId);
                                                pstmtSelectInfo.setInt(3, referredBy);
                                                pstmtSelectInfo.execute();
                                                rs = pstmtSelectInfo.getResultSet();
                                                if(rs.next()) {
                                                        int actWorkItemId =  rs.getInt(1);
                                                        int referredTo = rs.getInt(2);
                                                        int processDefId = rs.getInt(3);
                                                        int activityId = rs.getInt(4);
                                                        String activityName = rs.getString(5);
                                                        int qUserId = rs.getInt(6);
                                                        String qUserName = rs.getString(7);
                                                        rs.close();
                                                        pstmtSelectInfo.close();
                                                        pstmtDelete=con.prepareStatement("Delete from Worklisttable where ProcessInstanceID=? and WorkItemId=?");
                                                        WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                        pstmtDelete.setInt(2,actWorkItemId);
                                                        int deletecount=0;
                                                        int deletecount1=0;
                                                        deletecount=pstmtDelete.executeUpdate();
                                                        pstmtDelete.close();
                                                        pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                        WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                        pstmtDelete1.setInt(2,actWorkItemId);
                                                        deletecount1=pstmtDelete1.executeUpdate();
                                                        pstmtDelete1.close();
                                                        if(deletecount>0 && deletecount1>0) {
                                                                WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                        }
                                                        else {
                                                                mainCode=6;
                                                                subCode=810;
                                                                errDesc=WFSErrorMsg.getMessage(mainCode);
                                                                errDetails=WFSErrorMsg.getMessage(subCode);
                                                        }
                                                }
                                                else {
                                                        if(rs!=null)
                                                                rs.close();
                                                        pstmtSelectInfo.close();
                                                        // The in-process list is the last one tried. It
                                                        // follows the same delete-and-check pattern, without
                                                        // recursion.
                                                        pstmtSelectInfo=con.prepareStatement("Select WorkinProcesstable.WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WorkinProcesstable,QueueDataTable where WorkinProcesstable.ProcessInstanceID=QueueDataTable.ProcessInstanceID and WorkinProcesstable.WorkItemId=QueueDataTable.WorkItemId and WorkinProcesstable.ProcessInstanceID=? and QueueDataTable.ParentWorkItemID=? and ReferredBy=?");
                                                        WFSUtil.DB_SetString(1, pid, pstmtSelectInfo, dbType);
                                                        pstmtSelectInfo.setInt(2, pworkItemId);
                                                        pstmtSelectInfo.setInt(3, referredBy);
                                                        pstmtSelectInfo.execute();
                                                        rs = pstmtSelectInfo.getResultSet();
                                                        if(rs.next()) {
                                                                int actWorkItemId =  rs.getInt(1);
                                                                int referredTo = rs.getInt(2);
                                                                int processDefId = rs.getInt(3);
                                                                int activityId = rs.getInt(4);
                                                                String activityName = rs.getString(5);
                                                                int qUserId = rs.getInt(6);
                                                                String qUserName = rs.getString(7);
                                                                rs.close();
                                                                pstmtSelectInfo.close();
                                                                pstmtDelete=con.prepareStatement("Delete from WorkinProcesstable where ProcessInstanceID=? and WorkItemId=?");
                                                                WFSUtil.DB_SetString(1,pid, pstmtDelete,dbType);
                                                                pstmtDelete.setInt(2,actWorkItemId);
                                                                int deletecount=0;
                                                                int deletecount1=0;
                                                                deletecount=pstmtDelete.executeUpdate();
                                                                pstmtDelete.close();
                                                                pstmtDelete1=con.prepareStatement("Delete from QueueDataTable where ProcessInstanceID=? and WorkItemId=?");
                                                                WFSUtil.DB_SetString(1, pid, pstmtDelete1,dbType);
                                                                pstmtDelete1.setInt(2,actWorkItemId);
                                                                deletecount1=pstmtDelete1.executeUpdate();
                                                                pstmtDelete1.close();
                                                                if(deletecount>0 && deletecount1>0) {
                                                                        WFSUtil.generateLog(engineName,con,42,pid,pworkItemId,processDefId,activityId,activityName,0,referredBy,referredByName,referredBy,referredByName,null,null,null,null); 
                                                                }
                                                                else {
                                                                        mainCode=6;
                                                                        subCode=810;
                                                                        errDesc=WFSErrorMsg.getMessage(mainCode);
                                                                        errDetails=WFSErrorMsg.getMessage(subCode);
                                                                }
                                                        }
                                                        else {
                                                                // When no list has a matching row, nothing is
                                                                // deleted or logged and the method returns 0. This
                                                                // is also the case that ends the recursion.
                                                                if(rs!=null)
                                                                        rs.close();
                                                                pstmtSelectInfo.close();
                                                        }
                                                }
                                        }
                                }
                        }
                }
                catch(Exception e){
                        // Every exception is reported as 400/804, including a WFSException from a
                        // nested withdrawWI. The nested failure's own codes, such as 6/810,
                        // therefore reach the caller as 400/804. errType stays TEMPORARY on every
                        // path.
                        WFSUtil.printErr("",e);
                        mainCode=400; //unexpected error
                        subCode=804;
                        errDesc=WFSErrorMsg.getMessage(mainCode);
                        errType="TEMPORARY";
                        errDetails=e.toString();
                } finally{
                        try{
                                if(pstmtSelectInfo!=null){
                                        pstmtSelectInfo.close();
                                        pstmtSelectInfo=null;
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtDelete!=null){
                                        pstmtDelete.close();
                                        pstmtDelete=null;
                                }
                        } catch(Exception nse){ }
                        try{
                                if(pstmtDelete1!=null){
                                        pstmtDelete1.close();
                                        pstmtDelete1=null;
                                }
                        } catch(Exception nse){ }
                        // Throwing here is the only way a failure leaves this method, including
                        // the 6/810 set when a delete matched no row.
                        if(mainCode != 0)
                                //Exception Handling
                                throw new WFSException(mainCode , subCode , errType ,errDesc , errDetails);
                }
                
                return 0;
        }

/**
 * Work item operations over PendingWorklisttable, Worklisttable and QueueDataTable that report
 * failures as a WFSException with a main and a sub error code.
 */
//***************************************************************************************************
	//code for the method WFWithDraw starts here.....

	public static void WFWithDraw(WFParticipant participant, Connection con, String pinstanceID, int wid,String sEngineName) throws SQLException, JTSException{
		// Moves a referred work item back from PendingWorklisttable into Worklisttable for the
		// user it is assigned to, then clears the referral. Every error, including any exception
		// from the SQL, ends in a WFSException raised from the finally block; mainCode 0 returns
		// normally.
		int dbType=ServerProperty.getReference().getDBType(sEngineName);
		//To store the Main & Sub error code.
		int mainCode=0,subCode=0;
		//To store the Main & Sub error message.
		String errMessage=null,subErrMessage=null;
		//Exception type
		String exceptionType = "TEMPORARY";
		//To change and reset the autocommit value.
		boolean isAutoCommitChanged = false;

		PreparedStatement stmt=null;
		ResultSet rs=null;
		try{
		// The id is compared with Q_UserID and the name with AssignedUser, so both must identify
		// the same user.
		int pid	=	 participant.getid(); //Or uid
		String udName = participant.getname();

		// Get WFWorklist Data
		stmt = con.prepareStatement("SELECT WorkItemState, AssignedUser, Q_QueueId, AssignmentType, "+
				"Q_UserID, ReferredTo, ReferredToName, ReferredBy, ReferredByName "+
				" FROM PendingWorklisttable " + WFSUtil.getLockPrefixStr(dbType) +
				", QueueDataTable " + WFSUtil.getLockPrefixStr(dbType) +
				" WHERE PendingWorklisttable.processinstanceid = QueueDataTable.processinstanceid"+
				" AND PendingWorklisttable.workitemid = QueueDataTable.workItemId"+
				" AND PendingWorklisttable.ProcessInstanceID = ? AND PendingWorklisttable.WorkItemID = ? ");
		WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
		stmt.setInt(2, wid);

		//Execute the query to Select data from database.
		stmt.execute();
		rs = stmt.getResultSet();
		//To check the valid PendingWorklisttable.


		if(rs.next()){
			int workItemState = rs.getInt("WorkItemState");
			String assigneduser = rs.getString("AssignedUser");
			// A null AssignedUser becomes "" so the trim() in the check below never sees null.
			if(rs.wasNull()) assigneduser = "";
			rs.getInt("Q_QueueId");
			String assignmentType = rs.getString("AssignmentType");
			char aType;
			if(rs.wasNull())
			{
				aType = '\0';
			}
			else
			{
				aType = assignmentType.charAt(0);
			}
			int qUserID = rs.getInt("Q_UserID");
			int referredTo = rs.getInt("ReferredTo");
			rs.getString("ReferredToName");
			rs.getInt("ReferredBy");
			rs.getString("ReferredByName");
			// The select is closed here because stmt is reused for the three statements that
			// follow.
			rs.close();
			stmt.close();
			//Check the 4 cases in the following
			if ((workItemState==3) && (qUserID==pid) && (assigneduser.trim().equalsIgnoreCase(udName)) 
					&& (referredTo != 0)){
				// The insert, delete and referral update must take effect together. If the caller
				// passed a connection in auto-commit mode, auto-commit is switched off here and
				// restored after the commit or rollback. If the caller already had auto-commit
				// off, nothing is committed here and the caller's transaction holds the changes.
				if(con.getAutoCommit())
				{
					con.setAutoCommit(false);
					isAutoCommitChanged = true;
				}//if end

				// Copies the pending row into Worklisttable with WorkItemState 2, state name
				// RUNNING and LockStatus 'N', so the item is back in a running, unlocked state.
				stmt = con.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
										 "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										 "ActivityName, ActivityId, EntryDateTime, "+
										 "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "+
										 "ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
										 "FilterValue, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, "+
										 "LockStatus, Queuename, Queuetype, NotifyStatus) "+
										 "Select ProcessInstanceId, WorkItemId, "+
										 "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										 "ActivityName, ActivityId, EntryDateTime, "+
										 "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "+
										 "ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
										 "FilterValue, CreatedDateTime, 2, " +
										 WFSUtil.TO_STRING("RUNNING", true, dbType) +
										 ", ExpectedWorkitemDelay, PreviousStage, N'N', "+
										 " Queuename, Queuetype, NotifyStatus from PendingWorklisttable "+
										 "where ProcessInstanceID=? and WorkItemID=? ");
				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret1 = stmt.executeUpdate();
				stmt.close();

				// The delete runs after the copy, so inside the transaction the row is never
				// absent from both tables.
				stmt = con.prepareStatement("Delete from PendingWorklisttable " +
				"where ProcessInstanceID=? and WorkItemID=?");
				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret2 = stmt.executeUpdate();
				stmt.close();

				stmt = con.prepareStatement("Update QueueDataTable " +
				"Set ReferredTo = null, ReferredToName = null " +
				"where ProcessInstanceID = ? and WorkItemID = ?");

				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret3 = stmt.executeUpdate();
				stmt.close();

				// Each of the three statements must touch at least one row. If any returns 0, the
				// whole move is rolled back and 6/810 is reported.
				if(ret1>0 && ret2>0 && ret3>0){
					if(isAutoCommitChanged){
						con.commit();
						con.setAutoCommit(true);
						isAutoCommitChanged = false;
					}//if end

					// When this method switched auto-commit off, the move is already committed
					// before this call, so an exception from it does not undo the move. Such an
					// exception is still reported as 400/804 by the catch below.
					withdrawWI(sEngineName,con, pinstanceID,wid, pid, udName);

				}//first if end
				else{
					mainCode = 6;
					subCode = 810;
					errMessage =   WFSErrorMsg.getMessage(mainCode);
					subErrMessage = WFSErrorMsg.getMessage(subCode);
					if(isAutoCommitChanged){
						con.rollback();
						con.setAutoCommit(true);
						isAutoCommitChanged = false;
					}//if end
				}
			}
			else{
				// Reached when the item is not in state 3, is not assigned to this participant by
				// both id and name, or has no referral (ReferredTo 0).
				mainCode = 6; subCode = 822;
				errMessage = WFSErrorMsg.getMessage(mainCode);
				subErrMessage = WFSErrorMsg.getMessage(subCode);
				exceptionType = "TEMPORARY";
			}
		}//second if end
		else{
			if(rs!=null){ 
				rs.close();
				
			}
			stmt.close();
			// No matching pending row gives 6/814.
			mainCode = 6; subCode = 814;
			errMessage = WFSErrorMsg.getMessage(mainCode);
			subErrMessage = WFSErrorMsg.getMessage(subCode);
			exceptionType = "TEMPORARY";
		}//end of else
	}//end of try


		catch(Exception e){
			WFSUtil.printErr("", e);
			mainCode = 400; subCode = 804;
			errMessage = WFSErrorMsg.getMessage(mainCode);
			exceptionType = "TEMPORARY";
			subErrMessage = e.toString();
		}//Genral exception end
		finally{
			try{
				// This is still true only when an exception cut the move short before its commit
				// or rollback, so the partial work is undone here.
				if(isAutoCommitChanged){
					con.rollback();
					con.setAutoCommit(true);
				}
				if(stmt!=null){
					stmt.close(); 
					stmt=null;
				}
			}	//try end
			catch(Exception e){
			}    //catch End
		
		//Throws exception if exception generated.
		if(mainCode != 0)
				throw new WFSException(mainCode, subCode, exceptionType, errMessage, subErrMessage);
		}

	}//end of method
//***************************************************************************************************

	public String WFFetchWorkItemsWithLock(Connection con, XMLParser parser, XMLGenerator generator)
	throws JTSException, WFSException{

	      //Initialize Local Variable
	      int sessionID = 0,queueID = 0,noOfRecord = 0,orderBy = 0,lastWorkItem = 0;
	      // Locks and fetches a page of work items from a queue through the WFLockWorkItem
	      // procedure and returns them as XML. An empty page is reported as a WFSException with
	      // main code 18, not as empty output. previousCount stays 0, so the initial buffer
	      // capacity is 500 * min(0, noOfRecord) = 0 and the buffer grows as rows are appended.
	      int rCounter = 0,previousCount = 0,mainCode = 0,subCode = 0,colCount = 0;
	      String filter = null,engineName = null,lastValue = null,lastProcessInstance = null,instruments = null,
	      lData = "", pidData = "", pniData = "", awnData = "", wsData = "", 
	      rtData = "", rnData = "", acData = "", psData = "", instrumentStatus = null, checkList = null;
	      //To store the Main & Sub error message and the exception type.
	      String errMessage = null, subErrMessage = null, exceptionType = "TEMPORARY";
	      StringBuffer sbInstruments = null;
	      char countFlag ='\0',sortOrder ='\0',dataFlag = 'N';
	      ResultSetMetaData rsmd = null;
	      int dbType =0; 
	      JTSSQLError s=null;
	      //Define the variables used to hold data received from CallableStatement
	   	  int iRCode,iMCode,iTCount,RetCount;
	      ResultSet rs=null;
	      CallableStatement cstmt=null;
	      try{
	      //Retrive Value from as per user input
	          sessionID = parser.getIntOf("SessionId", 0, false);
	          engineName = parser.getValueOf("EngineName");
	          dbType=ServerProperty.getReference().getDBType(engineName);
	          queueID = parser.getIntOf("QueueId", 0, true);
	          countFlag = parser.getCharOf("CountFlag", 'N', true);
	          noOfRecord = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(),true);
	          lastWorkItem = parser.getIntOf("LastWorkItem", 0, true);
	          lastValue = parser.getValueOf("LastValue", "", true);
	          lastProcessInstance = parser.getValueOf("LastProcessInstance", "", true);
	          sortOrder = parser.getCharOf("SortOrder", 'D', true);
	          orderBy = parser.getIntOf("OrderBy", 1, true);
	          dataFlag = parser.getCharOf("DataFlag", 'Y', true);

	      //Create the filter string to use in the query.
	          filter = WFSUtil.getFilter(parser, con, dbType);
	        
	        //Call a procedure WFLockWorkItem using CallableStatement
	          if(noOfRecord > ServerProperty.getReference().getBatchSize() || noOfRecord <= 0){
	          	// A requested count of zero, a negative count, or one above the server batch size
	          	// falls back to the batch size.
	          	noOfRecord = ServerProperty.getReference().getBatchSize();
	          }//end of if
	          //DB types 1 and 4 return result sets, DB type 2 uses out parameters
	          if (dbType == 1 || dbType == 4) {
	        	  // DB types 1 and 4 take nine input parameters and return two result sets: first
	        	  // a status row, then the work items.
	        	  cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}"); 
		          }
	          else if (dbType == 2) {
		          // DB type 2 takes the same nine inputs plus five out parameters: four integer
		          // status values (10 to 13) and a cursor over the work items (14).
		          cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
	          }
	          cstmt.setInt(1,sessionID);
	          cstmt.setInt(2,queueID);
	          cstmt.setString(3,sortOrder+"");
	          cstmt.setInt(4,orderBy);
	          cstmt.setInt(5,noOfRecord);
	          cstmt.setInt(6, lastWorkItem);
	          cstmt.setString(7,lastProcessInstance);
	          cstmt.setString(8, lastValue);
	          cstmt.setString(9,filter);
	          
	          if (dbType == 2) {
		          //register the out parameter
		          cstmt.registerOutParameter(10,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(11,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(12,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(13,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(14,oracle.jdbc.OracleTypes.CURSOR);
	          }
	          // Execute the CallableStatement
	          cstmt.execute();
	          if (dbType == 1 || dbType == 4) {
	          //Put the returned result set in the ResultSet object.
	             rs = cstmt.getResultSet();
	          }
	          //Store the returned values in the Output parameters
	          if(((dbType == 1 || dbType == 4) && rs != null && rs.next()) || (dbType == 2)){
	        	  // Both paths give the status values in the same order: main code, return code,
	        	  // retrieved count, total count. A non-zero main code is thrown with that code as
	        	  // main and the return code as sub.
	        	  if (dbType == 2) {
		        	  iMCode 	= cstmt.getInt(10);
		        	  iRCode 	= cstmt.getInt(11);
		        	  RetCount	= cstmt.getInt(12);
		        	  iTCount		= cstmt.getInt(13);
	        	  } 
	        	  else {
		              iMCode = rs.getInt(1);// iMCode
		              iRCode = rs.getInt(2);// iRCode
		              RetCount = rs.getInt(3);// iRCount
		              iTCount = rs.getInt(4);// iTCount
              }
              if(iMCode != 0){
                throw new WFSException(iMCode, iRCode, "TEMPORARY", WFSErrorMsg.getMessage(iMCode), WFSErrorMsg.getMessage(iMCode));
              }
              if(rs!=null){
              	rs.close();
              }
           if (dbType == 1 || dbType == 4) {  
	              // The status result set is closed above before moving to the second result set.
	              // If no second set follows, 800/800 is reported.
	              if(!cstmt.getMoreResults()){
	                throw new WFSException(800, 800, "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(800));
	              }
           }
	              if (dbType == 1 || dbType == 4) {  
	              	rs = cstmt.getResultSet();
	              }
	              else {
	            	  rs = (ResultSet)cstmt.getObject(14);
	              }
	              if(rs==null){
	                throw new WFSException(800, 800, "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(800));
	              }
	          }
	          else{
	            // No status row came back from DB type 1 or 4. This is reported as 18, the same
	            // code as an empty page.
	            mainCode = 18;
	            subCode = 0;
	            throw new WFSException(mainCode, subCode, "TEMPORARY", WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(mainCode));
	          }        


	      //Initialised the Counter
	          rCounter = 0;

	      //initilies the StringBuffer
	          sbInstruments = new StringBuffer(500*((previousCount) > noOfRecord?noOfRecord:(previousCount)));
	          colCount = 0;
	      //Retrive the QueueData and generate the output
	          if(dataFlag == 'Y'){
	            // With DataFlag other than 'Y', colCount stays 0 and the queue data loop below
	            // runs zero times.
	            rsmd = rs.getMetaData();
	            colCount = rsmd.getColumnCount();
	          }

	          // Columns 1 to 30 are fixed work item fields written under fixed tag names, so their
	          // positions must match the procedure's select list.
	          while(rCounter < noOfRecord && rs.next())
	          { 
	            sbInstruments.append("<Instrument>\n");
	            pidData = rs.getString(1);
	            sbInstruments.append(generator.writeValueOf("ProcessInstanceId", pidData));
	            pniData = rs.getString(2);
	            sbInstruments.append(generator.writeValueOf("WorkItemName", pniData));
	            rtData = rs.getString(3);
	            sbInstruments.append(generator.writeValueOf("RouteId", rtData));
	            rnData = rs.getString(4);
	            sbInstruments.append(generator.writeValueOf("RouteName", rnData));
	            wsData = rs.getString(5);
	            sbInstruments.append(generator.writeValueOf("WorkStageId", wsData));
	            awnData =  rs.getString(6);
	            sbInstruments.append(generator.writeValueOf("ActivityName", awnData));
	            acData = rs.getString(7);
	            sbInstruments.append(generator.writeValueOf("PriorityLevel", acData));
	            instrumentStatus = rs.getString(8);
	            sbInstruments.append(generator.writeValueOf("InstrumentStatus", instrumentStatus));
	            lData = rs.getString(9);
	            // Only LockStatus and LockedByUserName turn null into ""; other null columns are
	            // passed to writeValueOf as they are.
	            if(rs.wasNull()) lData = "";
	            sbInstruments.append(generator.writeValueOf("LockStatus", lData));
	            lData = rs.getString(10);
	            if(rs.wasNull()) lData = "";
	            sbInstruments.append(generator.writeValueOf("LockedByUserName", lData));
	            lData = rs.getString(11);
	            sbInstruments.append(generator.writeValueOf("ExpiryDateTime", lData));
	            lData = rs.getString(12);
	            sbInstruments.append(generator.writeValueOf("CreatedByUserName", lData));
	            lData = rs.getString(13);
	            sbInstruments.append(generator.writeValueOf("CreationDateTime", lData));
	            lData = rs.getString(14);
	            sbInstruments.append(generator.writeValueOf("WorkitemState", lData));
	            checkList = rs.getString(15);
	            sbInstruments.append(generator.writeValueOf("CheckListCompleteFlag", checkList));
	            psData = rs.getString(16);
	            sbInstruments.append(generator.writeValueOf("EntryDateTime", psData));
	            lData = rs.getString(17);
	            sbInstruments.append(generator.writeValueOf("LockedTime", lData));
	            lData = rs.getString(18);
	            sbInstruments.append(generator.writeValueOf("IntroductionDateTime", lData));
	            lData = rs.getString(19);
	            sbInstruments.append(generator.writeValueOf("IntroducedBy", lData));
	            lData = rs.getString(20);
	            sbInstruments.append(generator.writeValueOf("AssignedTo", lData));
	            lData = rs.getString(21);
	            sbInstruments.append(generator.writeValueOf("WorkItemId", lData));
	            lData = rs.getString(22);
	            sbInstruments.append(generator.writeValueOf("QueueName", lData));
	            lData = rs.getString(23);
	            sbInstruments.append(generator.writeValueOf("AssignmentType", lData));
	            lData = rs.getString(24);
	            sbInstruments.append(generator.writeValueOf("ProcessInstanceState", lData));
	            lData = rs.getString(25);
	            sbInstruments.append(generator.writeValueOf("QueueType", lData));
	            lData = rs.getString(26);
	            sbInstruments.append(generator.writeValueOf("Status", lData));
	            lData = rs.getString(27);
	            sbInstruments.append(generator.writeValueOf("QueueId", lData));
	            lData = rs.getString(28);
	            sbInstruments.append(generator.writeValueOf("Turnaroundtime", lData));
                  lData = rs.getString(29);
                  sbInstruments.append(generator.writeValueOf("Referredby", lData));
                  lData = rs.getString(30);
                  sbInstruments.append(generator.writeValueOf("Referredto", lData));
            
	            sbInstruments.append("<Data>\n");

	            //Queue data columns start at column 54
	            for(int i = 0; i < colCount - 53; i++){
	              // This runs for columns 54 up to colCount, using each column label as the name.
	              // With 60 columns that is 60 - 53 = 7 entries. Columns 31 to 53 are not written.
	              sbInstruments.append("<QueueData>\n");
	              lData = rsmd.getColumnLabel((54 + i));
	              sbInstruments.append(generator.writeValueOf("Name", lData));
	              lData = rs.getString(54 + i);
	              sbInstruments.append(generator.writeValueOf("Value", lData));
	              sbInstruments.append("\n</QueueData>\n");
	            }//for end

	             sbInstruments.append("</Data>\n");
	             sbInstruments.append("</Instrument>\n");
	             rCounter++;
	          }

	          //Check whether more records exist
	          if(rs.next()){
	             // One more readable row bumps rCounter, but rCounter only feeds the empty check
	             // below and is never written to the output.
	             rCounter++;
	          }//end of if
	          if(rs != null) rs.close();
	        
	          // The Instruments wrapper is added only when at least one row was read.
	          if(rCounter > 0){
	            sbInstruments.insert(0,"<Instruments>\n");
	            sbInstruments.append("</Instruments>\n");
	          }//if Ends here
	          else{
	            mainCode = 18;
	            subCode = 0;
	            errMessage = WFSErrorMsg.getMessage(mainCode);
	            subErrMessage = WFSErrorMsg.getMessage(subCode);
	            exceptionType = "TEMPORARY";
	          }//end of else

	          // RetrievedCount comes from the procedure's status, not from the rows counted here.
	          // Count is written only when CountFlag is 'Y'.
	          sbInstruments.append(generator.writeValueOf("RetrievedCount", RetCount+""));
		      if(countFlag == 'Y')  {
		    	  sbInstruments.append(generator.writeValueOf("Count", iTCount+""));
		      }
	          instruments = sbInstruments.toString();
	          //Generate Required Output
	          if(mainCode == 0) {
	            // On success the buffer is replaced by the full response: header, MainCode 0, the
	            // items, then the closing tag.
	            sbInstruments = new StringBuffer(500);
            sbInstruments.append(generator.createOutputFile("WFFetchWorkItemsWithLock"));
	            sbInstruments.append("<Exception>\n<MainCode>0</MainCode>\n"+ "</Exception>\n");
	            sbInstruments.append(instruments);
	            sbInstruments.append(generator.closeOutputFile("WFFetchWorkItemsWithLock"));
	          }
	      }//end of try
	      //if any sql error(can be DB specific)
	      catch(SQLException e){
	          WFSUtil.printErr("", e);
	          mainCode = 15;
	          subCode = 801;
	          exceptionType = "FATAL";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          // Error code 0 with SQL state 08S01 gets the JTSSQLError message. Error code 0 with
	          // any other state leaves subErrMessage null.
	          if(e.getErrorCode()==0){
	            String sqlErrCode=e.getSQLState();
	            if(sqlErrCode.equalsIgnoreCase("08S01")){
	              s = new JTSSQLError(e.getSQLState());
	              subErrMessage = s.getMessage() + "(SQL State : "
	              +e.getSQLState()+")";
	            }
	          }
	          else{
	            subErrMessage = e.getMessage();
	          }
	      }//SQLLException end

	      //if wrong data type is retried.
	      catch(NumberFormatException e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 802;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//NumberFormatException Block ends

	      //if NULL values are returned.
	      catch(java.lang.NullPointerException e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 803;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//NullPointerException Block ends

	      //For WFS related Exceptions
	      catch(WFSException e){
	          WFSUtil.printErr("", e);
	          // The sub message is looked up again from the sub code, and the type is set to
	          // TEMPORARY whatever the thrown exception carried.
	          mainCode = e.getMainErrorCode();
	          subCode = e.getSubErrorCode();
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = WFSErrorMsg.getMessage(subCode);
	      }//WFSException end

	      //For JTS related Exceptions
	             catch(JTSException e){
               mainCode = 400;
               subCode = e.getErrorCode();
               exceptionType = "TEMPORARY";
               errMessage = WFSErrorMsg.getMessage(mainCode);
               subErrMessage = e.getMessage();
	      }//JTSException end

	        //For All other Exceptions
	          catch(Exception e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 804;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//Exception end

	      //For All other Errors
	          catch(Error e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 804;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//Error end

	      finally{
	        try{
	          //Code to release the database specific and other resources.
	          if(cstmt!=null){
	            cstmt.close(); 
	            cstmt=null;
	          }
	        }//try end
	        catch(Exception e){
	        }//catch End
	      //Throws exception if exception generated.
	      if(mainCode != 0)
	                  throw new WFSException(mainCode, subCode, exceptionType, errMessage, subErrMessage);
	      }//finally ends here
	      // Reached only with mainCode 0, since the finally block throws otherwise.
	      return (sbInstruments.toString());
	  }//end of method


//***************************************************************************************************

    /**
    * @param lst list of batch sort columns with their last values
    * @param i index of the sort column to build the condition for
    * @param processinstanceID process instance id of the last item
    * @param workItemID work item id of the last item
    * @param operator comparison operator for the process instance and work item ids
    * @param preFiMode filter mode; 2 and 3 change how null values of a column are treated
    * @return filter string for work items according to queue sort parameters
    */
    private String getBatchString(ArrayList lst, int i,
    	String processinstanceID,int workItemID,
    	String operator,int preFiMode) {
	    StringBuffer buffer = new StringBuffer();
	    WFBatchInfo objInfo = (WFBatchInfo)lst.get(i);
	    char orderBy = objInfo.orderBy;
	    boolean bIncludeNull = false;	
    	if(preFiMode==2 ||
		   preFiMode==3)
    	{
    		bIncludeNull = true;
    		
    	}
    	
	    if(objInfo.lastValue!=null)
	    {
	    	buffer.append(objInfo.columnName).append(orderBy == 'A' ? " > " : " < ");
	    	buffer.append(objInfo.lastValue);
	    	buffer.append(orderBy == 'A'?(bIncludeNull?
	    			new StringBuffer().append(" or ").
	    			append(objInfo.columnName).
	    			append(" is null").toString():""):
	    			(bIncludeNull?"":new StringBuffer().append(" or ").
			    			append(objInfo.columnName).
			    			append(" is null").toString())); 
		}else
		{
			buffer.append(orderBy == 'A'?(bIncludeNull?"":
				new StringBuffer().append(objInfo.columnName).
	    			append(" is not null").toString()):
	    			(bIncludeNull?new StringBuffer().append(objInfo.columnName).
			    			append(" is not null").toString():""));
		}
    	
	   
	    
	    if (buffer.length() > 0) {
	        buffer.append(" OR ");
	    }
	    //if the last batch item retrieved
	    if (i == lst.size() - 1) {
	        buffer.append(" ( ").append(objInfo.columnName).
	        	append((objInfo.lastValue
	        	!= null) ? " = " + objInfo.lastValue : " is null");
	        buffer.append(" AND (  ( Processinstanceid ").
	        	append(" = ").append(processinstanceID);
	        buffer.append(" AND  WorkItemId ").
	        	append(operator).append(workItemID).append(") ");
	        buffer.append(" OR  Processinstanceid ").append(operator).
	        	append(processinstanceID).append(" )");
	        buffer.append(")");
	    } else {
	        // equal on this column: the condition continues with the next sort column
	        buffer.append(" ( ").append(objInfo.columnName).append((objInfo
	      	.lastValue != null) ? " = " + objInfo.lastValue : " is null");
	        buffer.append(" AND (").append(getBatchString(lst, i + 1,
	        	processinstanceID,workItemID,operator,preFiMode));
	        buffer.append(" )");
	        buffer.append(")");
	    }
	    
	    return buffer.toString();
	    }

	    public String WFFetchWorkItemCount(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
		{
			StringBuffer outputXML = null ;
			ResultSet rs=null;
			CallableStatement cstmt=null;
			String errDescription=null;
			String completeErrDesc=null;
			String errType="TEMPORARY";
			WFParticipant prt=null;
			int mainCode=0;
			int subCode=0;
			int cnt=0;
			try
			{
				int sessionID = parser.getIntOf("SessionId", 0, false); 

				int UserIndex=0 ;
				prt = WFSUtil.WFCheckSession(con, sessionID);
				if(prt != null)
					if(prt.gettype() == 'U')
						UserIndex = prt.getid();
				String queueFilter = "";
				int queueId = parser.getIntOf("QueueId", 0, true);
				String EngineName = parser.getValueOf("EngineName");
				String LockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
				int engineType=ServerProperty.getReference().getDBType(EngineName);
				short batchCount = 	ServerProperty.getReference().getBatchSize();
				
				if(queueId==0){
					queueFilter	=  new StringBuffer().append(" Q_UserId = ").append(UserIndex).append(" ").toString();
				}
				if(engineType==3){
					// the count is taken from the work list fetch with only the count requested
					StringBuffer fetchWorkList = new StringBuffer(500);

					fetchWorkList.append("<?xml version=\"1.0\"?>").append("<WMFetchWorkList_Input>")
					.append("<Option>WMFetchWorkList</Option>")
					.append("<EngineName>").append(EngineName).append("</EngineName>")
					.append("<SessionId>").append(sessionID).append("</SessionId>")
					.append("<Filter>")
					.append("<QueueId>").append(queueId).append("</QueueId>")
					.append("<Type>256</Type>")
					.append("<Comparison>0</Comparison>")
					.append("<FilterString>").append(queueFilter).append("</FilterString>")
					.append("</Filter>")
					.append("<UserIndex>").append(UserIndex).append("</UserIndex>")
					.append("<ReturnCountFlag>Y</ReturnCountFlag>")
					.append("<ReturnOnlyCountFlag>Y</ReturnOnlyCountFlag>")
					.append("<FetchLockedFlag>").append(LockedFlag).append("</FetchLockedFlag>")
					.append("</WMFetchWorkList_Input>");
					
					parser.setInputXML(fetchWorkList.toString());
					outputXML = new StringBuffer(WFFetchWorkItems1(con,parser,generator));
					parser.setInputXML(outputXML.toString());
					
					
					cnt = parser.getIntOf("WorkitemCount", 0, true);
					outputXML = null;
				}
				else
				{
		
				if(!queueFilter.trim().equals("")){
					queueFilter	= new StringBuffer().append(" and ").append(queueFilter).toString();
				}
					if(engineType==1)
						cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
					else if(engineType==2)
						cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
					
					
						cstmt.setInt(1, sessionID);
						cstmt.setInt(2, queueId);
						cstmt.setString(3, "A");
						cstmt.setInt(4, 1);
						cstmt.setInt(5, batchCount);
						cstmt.setInt(6, 0);
						cstmt.setString(7,"N");
						cstmt.setString(8, LockedFlag);
						cstmt.setString(9, "");
						cstmt.setString(10, "");
						cstmt.setString(11, queueFilter);
						cstmt.setInt(12, 1);
						if(engineType==2){
							// main code, sub code and count as integers, then the result cursor
							cstmt.registerOutParameter(13, 4);
							cstmt.registerOutParameter(14, 4);
							cstmt.registerOutParameter(15, 4);
							cstmt.registerOutParameter(16, -10);
						} 
					
					cstmt.execute();
					
					if(engineType==1)
						rs = cstmt.getResultSet();			
					
					if((engineType==1) && rs !=null && rs.next()||(engineType==2)){
						if(engineType==2){
							mainCode= cstmt.getInt(13);
							subCode = cstmt.getInt(14);
							cnt = cstmt.getInt(15);							
						}else{
							
							mainCode = rs.getInt("MainCode");
							cnt = rs.getInt("ReturnCount");

							rs.close();
							rs = null;
						}
					
					}
					else{
						if (rs != null) {
							rs.close();
							rs = null;
						}
						mainCode = 400;
						subCode = 825;
						cnt = 0;
					}
				}

				if(mainCode == 0){
					outputXML = new StringBuffer(500);
					outputXML.append(generator.createOutputFile("WFFetchWorkItemCount"));
					outputXML.append("<Exception>\n");
					outputXML.append("<MainCode>");
					outputXML.append("0");
					outputXML.append("</MainCode>\n");
					outputXML.append("</Exception>\n");
					outputXML.append("<WorkitemCount>");
					outputXML.append(String.valueOf(cnt));
					outputXML.append("</WorkitemCount>");
					outputXML.append(generator.closeOutputFile("WFFetchWorkItemCount"));
				
				}
						} catch(SQLException sqle){
					
					WFSUtil.printErr("",sqle);
						mainCode               = 15;
						subCode             = 801;
						completeErrDesc     = WFSErrorMsg.getMessage(mainCode);
						errType             = "FATAL";

						if(sqle.getErrorCode() == 0)
						{
							if(sqle.getSQLState().equalsIgnoreCase("08S01"))
								errDescription = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
						}
						else
							errDescription = sqle.getMessage();
					}
					catch(NumberFormatException nfe){
						WFSUtil.printErr("",nfe);
						mainCode               = 400;
						subCode             = 802;
						completeErrDesc      = WFSErrorMsg.getMessage(mainCode);
						errType     = "TEMPORARY";
						errDescription      = nfe.toString();
					}
					catch(NullPointerException npe){
					WFSUtil.printErr("",npe);
						mainCode               = 400;
						subCode             = 803;
						completeErrDesc      = WFSErrorMsg.getMessage(mainCode);
						errType     = "TEMPORARY";
						errDescription      = npe.toString();
					}
					catch(WFSException ngo){
						mainCode           = ngo.getMainErrorCode();
						subCode            = ngo.getSubErrorCode();
						completeErrDesc    = WFSErrorMsg.getMessage(mainCode);
						errType            = ngo.getTypeOfError();
						errDescription     = WFSErrorMsg.getMessage(subCode);
					}
					catch(JTSException jtse){
						mainCode           = 400;
						subCode            = jtse.getErrorCode();
						completeErrDesc    = WFSErrorMsg.getMessage(mainCode);
						errType            = "TEMPORARY";
						errDescription     = jtse.getMessage();
					}
					catch(Exception e){
					WFSUtil.printErr("",e);
						mainCode    =   400;
						subCode     =   804;
						errType     =   "TEMPORARY";
						completeErrDesc=                   WFSErrorMsg.getMessage(mainCode);
						errDescription      =e.toString();
					}
					catch(Error err){
						WFSUtil.printErr("",err);
						mainCode    =   400;
						subCode     =   804;
						errType     =   "TEMPORARY";
						completeErrDesc=                   WFSErrorMsg.getMessage(mainCode);
						errDescription      =err.toString();
					}
					finally{
						try{
							if(rs != null){
								rs.close();
								rs = null;
							}
						}catch(Exception e){
						}
						try{							
							if(cstmt!=null)	
							{
								cstmt.close();
								cstmt = null;
							}	
						}catch(Exception e){
						}
						if(mainCode!=0)
							throw new WFSException(mainCode,subCode, errType,completeErrDesc, errDescription);
					}
			
			return outputXML.toString();

		}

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
		boolean isAutoCommitChanged = false;
		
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
				if(con.getAutoCommit())
				{
					con.setAutoCommit(false);
					isAutoCommitChanged = true;
				}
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
			try{
				if(isAutoCommitChanged){
					if(mainCode==0 || mainCode==16 || mainCode==300)
						con.commit();
					else
						con.rollback();
					con.setAutoCommit(true);
					isAutoCommitChanged = false;
				}
			}catch(Exception e){}

			if(mainCode!=0 && mainCode!=16 && mainCode!=300)
				throw new WFSException(mainCode, subCode, errorType, errorMsg, erc);
		}
		return XMLOut.toString();
	}

	/**
	 * Builds the WMFetchInstrumentList response for one page of a queue. The sessionID, the paging
	 * keys (LastWorkItem, LastValue, LastProcessInstance) and the filter are handed to the
	 * WFFetchWorkList procedure. dbType 3 is delegated entirely to WFFetchWorkItems1. Any failure
	 * is raised as WFSException instead of being returned.
	 */
	public String WFFetchWorkItems(Connection targetConnection, XMLParser inputCabinetXMLParser, XMLGenerator xmlGenerator) throws JTSException, WFSException {
		StringBuffer outputXMLBuffer = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet result = null;
		int mainCode = 0;
		int subCode = 0;
		int loopCount = 0;
		int retrievedCount = 0;
		int workItemCount = 0;
		int noOfFields = 0;
		String mainErrorMessage = null;
		String subErrorMessage = null;
		String typeOfError = "TEMPORARY";
		int sessionID = 0;
		int dbType = 0;
		StringBuffer WorkInstruments = null;
		try {
			{
				sessionID = inputCabinetXMLParser.getIntOf("SessionId", 0, false);
				String cabinetName = inputCabinetXMLParser.getValueOf("EngineName");
				dbType = ServerProperty.getReference().getDBType(cabinetName);
				if (dbType == 3) {
					outputXMLBuffer = new StringBuffer(WFFetchWorkItems1(targetConnection, inputCabinetXMLParser, xmlGenerator));
					return outputXMLBuffer.toString();
				}
				int queueId = inputCabinetXMLParser.getIntOf("QueueId", 0, true);
				int subQueueId = inputCabinetXMLParser.getIntOf("OrderBy", 1, true);
				short batchSize = ServerProperty.getReference().getBatchSize();
				int noOfRecordsToFetch = inputCabinetXMLParser.getIntOf("NoOfRecordsToFetch", batchSize, true);
				// Requests of zero, negative or above the server batch size fall back to the batch
				// size. With a batch size of 100, both 0 and 500 become 100.
				if (noOfRecordsToFetch > batchSize || noOfRecordsToFetch <= 0) {
					noOfRecordsToFetch = batchSize;
				}
				int lastWorkItem = inputCabinetXMLParser.getIntOf("LastWorkItem", 0, true);
				String lastValue = inputCabinetXMLParser.getValueOf("LastValue", "", true);
				String lastProcessInstanceID = inputCabinetXMLParser.getValueOf("LastProcessInstance", "", true);
				String sortOrder = inputCabinetXMLParser.getValueOf("SortOrder", "A", true);
				String dataFlag = inputCabinetXMLParser.getValueOf("DataFlag", "N", true);
				String statusFlag = inputCabinetXMLParser.getValueOf("FetchLockedFlag", "N", true);
				String isTotalCountRequired = inputCabinetXMLParser.getValueOf("ReturnCountFlag", "N", true);
				if (dbType == 1) {
					cstmt = targetConnection.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				} else if (dbType == 2) {
					cstmt = targetConnection.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				}
				cstmt.setInt(1, sessionID);
				cstmt.setInt(2, queueId);
				cstmt.setString(3, sortOrder);
				cstmt.setInt(4, subQueueId);
				cstmt.setInt(5, noOfRecordsToFetch);
				cstmt.setInt(6, lastWorkItem);
				cstmt.setString(7, dataFlag);
				cstmt.setString(8, statusFlag);
				if (lastProcessInstanceID.equals("")) {
					// An empty LastProcessInstance is sent as SQL NULL (java.sql.Types 12 is
					// VARCHAR), not as an empty string.
					cstmt.setNull(9, 12);
				} else {
					cstmt.setString(9, lastProcessInstanceID);
				}
				if (lastValue.equals("")) {
					cstmt.setNull(10, 12);
				} else {
					cstmt.setString(10, lastValue);
				}
				String filterString = WFSUtil.getFilter(inputCabinetXMLParser, targetConnection, dbType);
				cstmt.setString(11, filterString);
				// Any ReturnCountFlag value not starting with "N" sends 2.
				if (isTotalCountRequired.startsWith("N")) {
					cstmt.setInt(12, 0);
				} else {
					cstmt.setInt(12, 2);
				}
				if (dbType == 2) {
					cstmt.registerOutParameter(13, 4);
					cstmt.registerOutParameter(14, 4);
					cstmt.registerOutParameter(15, 4);
					// Out parameter 16 is read back below as a ResultSet; 13 to 15 are integers.
					cstmt.registerOutParameter(16, -10);
				}
				cstmt.execute();
				if (dbType == 1) {
					result = cstmt.getResultSet();
				}
				// Reads as (dbType 1 with a status row) or dbType 2. dbType 2 always takes the
				// first branch, because its status comes back through out parameters.
				if ((dbType == 1) && ((result != null) && (result.next())) || dbType == 2) {
					if (dbType == 2) {
						mainCode = cstmt.getInt(13);
						subCode = cstmt.getInt(14);
						workItemCount = cstmt.getInt(15);
					} else {
						mainCode = result.getInt("MainCode");
						workItemCount = result.getInt("ReturnCount");
						result.close();
						result = null;
					}
				} else {
					if (result != null) {
						result.close();
						result = null;
					}
					// dbType 1 returned no status row, so the call is treated as failed with
					// 400/825 and no list is read.
					mainCode = 400;
					subCode = 825;
					workItemCount = 0;
				}
				ResultSetMetaData rsMetaData = null;
				if (mainCode == 0) {
					// For dbType 1 the status row is the first result set and the work list is the
					// next one. dbType 2 returns the list through out parameter 16.
					if (dbType == 1 && cstmt.getMoreResults()) {
						result = cstmt.getResultSet();
					} else if (dbType == 2) {
						result = (ResultSet) cstmt.getObject(16);
					}
					if (dataFlag.startsWith("Y")) {
						rsMetaData = result.getMetaData();
						noOfFields = rsMetaData.getColumnCount();
					}
					WorkInstruments = new StringBuffer();
					// The loop stops at noOfRecordsToFetch even if the result set holds more rows.
					while (loopCount < noOfRecordsToFetch && result.next()) {
						WorkInstruments.append("<Instrument>\n");
						WorkInstruments.append(xmlGenerator.writeValueOf("ProcessInstanceId", result.getString(1)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkItemName", result.getString(2)));
						WorkInstruments.append(xmlGenerator.writeValueOf("RouteId", result.getString(3)));
						WorkInstruments.append(xmlGenerator.writeValueOf("RouteName", result.getString(4)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkStageId", result.getString(5)));
						WorkInstruments.append(xmlGenerator.writeValueOf("ActivityName", result.getString(6)));
						WorkInstruments.append(xmlGenerator.writeValueOf("PriorityLevel", result.getString(7)));
						WorkInstruments.append(xmlGenerator.writeValueOf("InstrumentStatus", result.getString(8)));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockStatus", result.getString(9)));
						String lockedByUserName = result.getString(10);
						// User names are looked up in the user cache with the key "userName#" plus
						// the name. When no user is found, the personal-name element is written
						// with a null value.
						WFUserInfo lockedByUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByUserName).getData();
						String lockedByUserPersonalName = null;
						if (lockedByUserInfo != null) {
							lockedByUserPersonalName = lockedByUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedByUserName", lockedByUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedByPersonalName", lockedByUserPersonalName));
						WorkInstruments.append(xmlGenerator.writeValueOf("ExpiryDateTime", result.getString(11)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CreatedByUserName", result.getString(12)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CreationDateTime", result.getString(13)));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkitemState", result.getString(14)));
						WorkInstruments.append(xmlGenerator.writeValueOf("CheckListCompleteFlag", result.getString(15)));
						WorkInstruments.append(xmlGenerator.writeValueOf("EntryDateTime", result.getString(16)));
						WorkInstruments.append(xmlGenerator.writeValueOf("LockedTime", result.getString(17)));
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroductionDateTime", result.getString(18)));
						String introducedByUserName = result.getString(19);
						WFUserInfo introducedByUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + introducedByUserName).getData();
						String introducedByPersonalName = null;
						if (introducedByUserInfo != null) {
							introducedByPersonalName = introducedByUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroducedBy", introducedByUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("IntroducedByPersonalName", introducedByPersonalName));
						String assignedToUserName = result.getString(20);
						WFUserInfo assignedToUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(targetConnection,
						        cabinetName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + assignedToUserName).getData();
						String assignedToPersonalName = null;
						if (assignedToUserInfo != null) {
							assignedToPersonalName = assignedToUserInfo.getPersonalName();
						}
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignedTo", assignedToUserName));
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignedToPersonalName", assignedToPersonalName));
						WorkInstruments.append(xmlGenerator.writeValueOf("WorkItemId", result.getString(21)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueName", result.getString(22)));
						WorkInstruments.append(xmlGenerator.writeValueOf("AssignmentType", result.getString(23)));
						WorkInstruments.append(xmlGenerator.writeValueOf("ProcessInstanceState", result.getString(24)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueType", result.getString(25)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Status", result.getString(26)));
						WorkInstruments.append(xmlGenerator.writeValueOf("QueueId", result.getString(27)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Turnaroundtime", result.getString(28)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Referredby", result.getString(29)));
						WorkInstruments.append(xmlGenerator.writeValueOf("Referredto", result.getString(30)));
						WorkInstruments.append("<Data>\n");
						// Columns 1 to 30 are fixed workitem fields. Any columns past 30 are sent
						// as Name/Value QueueData pairs, e.g. 34 columns give 4 pairs. noOfFields
						// stays 0 unless DataFlag starts with "Y", so the loop then never runs.
						for (int i = 0; i < noOfFields - 30; i++) {
							WorkInstruments.append("<QueueData>\n");
							WorkInstruments.append(xmlGenerator.writeValueOf("Name", rsMetaData.getColumnLabel(31 + i)));
							WorkInstruments.append(xmlGenerator.writeValueOf("Value", result.getString(31 + i)));
							WorkInstruments.append("\n</QueueData>\n");
						}
						WorkInstruments.append("</Data>\n");
						WorkInstruments.append("</Instrument>\n");
						retrievedCount++;
						loopCount++;
					}
					// One extra row is read past the page only to detect more data. When it
					// exists, Count ends up one above RetrievedCount (10 shown, 11 counted), which
					// tells the caller another page is available.
					if (result.next()) {
						loopCount++;
					}
					if (result != null) {
						result.close();
					}
					result = null;
					if (retrievedCount > 0) {
						WorkInstruments.insert(0, "<Instruments>\n");
						WorkInstruments.append("</Instruments>\n");
					} else {
						// An empty page is reported as error 18. The finally block then throws, so
						// the counts appended below never reach the caller.
						mainCode = 18;
						subCode = 0;
						mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
						subErrorMessage = WFSErrorMsg.getMessage(subCode);
						typeOfError = "TEMPORARY";
					}
					WorkInstruments.append(xmlGenerator.writeValueOf("RetrievedCount", String.valueOf(retrievedCount)));
					WorkInstruments.append(xmlGenerator.writeValueOf("Count", String.valueOf(loopCount)));
					WorkInstruments.append(xmlGenerator.writeValueOf("WorkitemCount", String.valueOf(workItemCount)));
				}
				if (mainCode == 0) {
					outputXMLBuffer = new StringBuffer(500);
					outputXMLBuffer.append(xmlGenerator.createOutputFile("WMFetchInstrumentList"));
					outputXMLBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXMLBuffer.append(WorkInstruments);
					outputXMLBuffer.append(xmlGenerator.closeOutputFile("WMFetchInstrumentList"));
				}
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "FATAL";
			// With error code 0, a message is set only for SQL state 08S01; any other state leaves
			// subErrorMessage null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01") == true) {
					subErrorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				subErrorMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = e.getTypeOfError();
			subErrorMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrorMessage = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			subErrorMessage = e.toString();
		} finally {
			try {
				if (result != null) {
					result.close();
					result = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// Every catch branch and the empty-page case set a non-zero mainCode, so this throw
			// replaces the normal return. The early return for dbType 3 leaves mainCode at 0 and
			// is not affected.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, typeOfError, mainErrorMessage, subErrorMessage);
			}
		}
		return outputXMLBuffer.toString();
	}

	/**
	 * Runs six queries and returns the executed statements in this order: user preferences,
	 * process instance, workitem data, to-do values, exceptions and comments. The caller reads
	 * each statement's results and must close all six.
	 */
	private PreparedStatement[] WFGetWorkItemData(Connection targetConnection, int dbType, String ProcessInstanceID, int WorkItemID,
	        int processDefId, int activityId, int userId, String objectTypes, boolean isArchive) throws SQLException {
		PreparedStatement[] pstmt = new PreparedStatement[6];
		pstmt[0] = null;
		pstmt[1] = null;
		pstmt[2] = null;
		pstmt[3] = null;
		pstmt[4] = null;
		pstmt[5] = null;
		String tableName = "";
		String query = "";
		String objectId = "";
		String fullQuery = "";
		// Preferences are keyed by definition and activity, e.g. processDefId 5 and activityId 12
		// give "5@12".
		objectId = processDefId + "@" + activityId;
		String[] objectTypeValues = splitInList(objectTypes);
		StringBuffer placeHolders = new StringBuffer();
		// One placeholder per object type, so three types give "?, ?, ?".
		for (int i = 0; i < objectTypeValues.length; i++) {
			if (i > 0) {
				placeHolders.append(", ");
			}
			placeHolders.append("?");
		}
		fullQuery = " Select ObjectId, ObjectName, ObjectType, NotifyByEmail, Data From" + "\tUserPreferencesTable Where userId = " + userId
		        + " AND " + "ObjectName = " + WFSUtil.TO_STRING(objectId, true, dbType) + " AND" + " ObjectType in ( " + placeHolders
		        + " )";
		pstmt[0] = targetConnection.prepareStatement(fullQuery);
		for (int i = 0; i < objectTypeValues.length; i++) {
			pstmt[0].setString(i + 1, objectTypeValues[i]);
		}
		pstmt[0].execute();
		// The archive variant reads QueueHistoryTable and also needs WorkItemId. It selects NULL
		// for ExpectedProcessDelay so the column order matches the live query.
		if (!isArchive) {
			query = "SELECT CreatedByName, ExpectedProcessDelay, Introducedby, " 
							+ "IntroductionDatetime, ProcessInstanceState From"
		        + "\tProcessInstanceTable Where ProcessInstanceId = ?";
		} else {
			query = "SELECT CreatedByName, NULL AS ExpectedProcessDelay, Introducedby, "
					+ "IntroductionDatetime, ProcessInstanceState From QueueHistoryTable Where ProcessInstanceId = ? AND WorkItemId = ?";
		}
		pstmt[1] = targetConnection.prepareStatement(query);
		pstmt[1].setString(1, ProcessInstanceID);
		if (isArchive) {
			pstmt[1].setInt(2, WorkItemID);
		}
		pstmt[1].execute();
		if (!isArchive) {
			tableName = "QueueDataTable";
		} else {
			tableName = "QueueHistoryTable";
		}
		query = "SELECT ReferredByName, ReferredTo, CheckListCompleteFlag, HoldStatus, InstrumentStatus, ParentWorkItemID, "
				+ "ProcessInstanceId, SaveStage, "
				+ "Status, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_FLOAT1, VAR_FLOAT2, VAR_INT1, VAR_INT2, VAR_INT3, "
				+ "VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7,"
				+ "\tVAR_INT8, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, "
				+ "VAR_REC_5, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8 FROM "
				+ tableName + " WHERE ProcessInstanceId = ?" + " AND WorkItemId = ?";
		pstmt[2] = targetConnection.prepareStatement(query);
		pstmt[2].setString(1, ProcessInstanceID);
		pstmt[2].setInt(2, WorkItemID);
		pstmt[2].execute();
		query = "SELECT ToDoValue FROM"
		        + "\tToDoStatusView WHERE ProcessInstanceId = ?";
		pstmt[3] = targetConnection.prepareStatement(query);
		pstmt[3].setString(1, ProcessInstanceID);
		pstmt[3].execute();
		query = "SELECT ExceptionId, ExcpSeqId, ActionId, ActivityTable.ActivityName AS ActivityName, UserName, ActionDateTime, "
				+ "ExceptionName, ExceptionComments, FinalizationStatus FROM" + "\tExceptionTable, ActivityTable WHERE"
		        + "\tExceptionTable.ProcessDefId\t= ? AND"
		        + "\tActivityTable.ActivityId = ExceptionTable.activityId AND"
		        + "\tActivityTable.ProcessDefId = ExceptionTable.ProcessDefId AND ProcessInstanceId = ? ORDER BY exceptionid, excpseqid DESC";
		pstmt[4] = targetConnection.prepareStatement(query);
		pstmt[4].setInt(1, processDefId);
		pstmt[4].setString(2, ProcessInstanceID);
		pstmt[4].execute();
		query = "SELECT Comments, CommentsBy, CommentsByName, CommentsTo, CommentsToName, CommentsType, ActionDateTime FROM WFCommentsTable "
		        + "WHERE ProcessInstanceId = ? AND ActivityId = ? Order By CommentsId DESC";
		pstmt[5] = targetConnection.prepareStatement(query);
		pstmt[5].setString(1, ProcessInstanceID);
		pstmt[5].setInt(2, activityId);
		pstmt[5].execute();
		return pstmt;
	}

	/**
	 * Turns a comma list of SQL-style literals into plain values for binding. For example, "N'A',
	 * 'B''C' , D" becomes A, B'C and D. A null or empty list yields a single empty element, so the
	 * query still gets one placeholder.
	 */
	private static String[] splitInList(String list) {
		String[] items = (list == null ? "" : list).split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// The N prefix is dropped first so that the quote stripping below also applies to
			// N'...' items.
			if (item.length() >= 3 && (item.startsWith("N'") || item.startsWith("n'")) && item.endsWith("'")) {
				item = item.substring(1);
			}
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				// Doubled quotes inside a quoted item collapse to one, matching SQL literal
				// escaping.
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			items[i] = item;
		}
		return items;
	}
}
