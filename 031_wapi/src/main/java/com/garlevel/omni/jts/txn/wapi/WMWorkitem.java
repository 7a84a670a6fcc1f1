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
            xmlOut = xmlGenObj.writeError("WMWorkitem", 105, 0, WFSErrorMsg.getMessage(105), null, "TEMPORARY");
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

                tempBuff.append("</WorkitemStates>\n");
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
  
}
