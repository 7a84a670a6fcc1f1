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
import java.util.Locale;

public class WMInstrument extends NGOServerInterface {

    /**
     * Links ('A') or delinks ('D') the process instances given as LinkedProcessInstanceID
     * to or from the parent work item given by ProcessInstanceID and WorkItemID.
     * The operation is read from the Operation field.
     */
    public String WFLinkWorkitem(Connection sqlConnection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {
        // Variable Definition Section
        StringBuffer wfXMLResponse = null;

        PreparedStatement sqlStmtQueue = null;
        PreparedStatement sqlStmtQueueTab = null;
        PreparedStatement sqlStmtPI = null;
        
        ResultSet resultSet1 = null;

        int mainCode = 0;
        int subCode = 0;
        String errMsg = null;
        String errDesc = null;
        String errType = "TEMPORARY";
        try {
            WFParticipant participant;
            int userId;
            String userName;
            String parentProcessInstanceId;
            int parentWorkItemId;
            String childProcessInstanceId;
            StringBuffer failNodes = new StringBuffer();

            // Get Parameter
            int noOfFields;
            
            int wfSessionId = parser.getIntOf("SessionId", 0, true);
            String wfEngineName = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(wfEngineName);
            char wfType = parser.getCharOf("Operation", 'A', true);

            // Validate Session
            char omniService = parser.getCharOf("OmniService", 'N', true);
            if(omniService == 'Y') {
                participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale
                        .getDefault().toString());
            }else {
                participant = WFSUtil.WFCheckSession(sqlConnection, wfSessionId);                
            }
            // only users and process servers may link work items
            if (!(participant == null || !(participant.gettype() == 'U' || participant.gettype() == 'P'))) {
                if (participant.gettype() == 'P') {
                    userId = 0;
                    userName = "System";
                } else {
                    userId = participant.getid();
                    userName = participant.getname();
                }

                noOfFields = parser.getNoOfFields("LinkedProcessInstanceID");
                parentProcessInstanceId = parser.getValueOf("ProcessInstanceID", "", false);

                parentWorkItemId = parser.getIntOf("WorkItemID", 0, false);
                
                childProcessInstanceId = parser.getFirstValueOf("LinkedProcessInstanceID");
                // query to check whether the parent WorkItem exists in queue table
                sqlStmtQueue = sqlConnection.prepareStatement(" Select DISTINCT ProcessDefId , ActivityID , ActivityName from queueview" + " where ProcessInstanceId = ? and WorkItemID = ?" + " "+WFSUtil.getQueryLockHintStr(dbType));
                if (sqlConnection.getAutoCommit())
                    sqlConnection.setAutoCommit(false);

                // query to insert into or delete from WFLinksTable
                switch (wfType) {
                case 'A':
                    sqlStmtQueueTab = sqlConnection.prepareStatement(" Insert into WFLinkstable" +
                            " Select ? , ? " + WFSUtil.getDummyTableName(dbType)+
                            " where not exists ( Select * from WFLinkstable" +
                            " where ChildProcessInstanceID = ? and ParentProcessInstanceId = ? ) ");
                    break;
                case 'D':
                    sqlStmtQueueTab = sqlConnection.prepareStatement(" Delete from WFLinksTable " +
                    		" where ChildProcessInstanceID in ( ?, ? ) and ParentProcessInstanceId in ( ?, ? ) ");
                    break;
                default:
                    break;
                }

                // query to check whether the child is in the Process instance table or the history table
                sqlStmtPI = sqlConnection.prepareStatement(
                                "Select 1 from ProcessInstanceTable "+WFSUtil.getTableLockHintStr(dbType)
                               +" where ProcessInstanceId = ? " 
                               +" UNION ALL Select 1 from QueueHistoryTable "+WFSUtil.getTableLockHintStr(dbType)
                               +" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType));

                // validate parent Workitem
                WFSUtil.DB_SetString(1, parentProcessInstanceId, sqlStmtQueue, dbType);
                sqlStmtQueue.setInt(2, parentWorkItemId);
                sqlStmtQueue.execute();

                resultSet1 = sqlStmtQueue.getResultSet();
                int processDefId, activityId;
                String activityName;

                if (resultSet1 != null && resultSet1.next()) {
                    processDefId = resultSet1.getInt(1);
                    activityId = resultSet1.getInt(2);
                    activityName = resultSet1.getString(3);
                    resultSet1.close();
                    resultSet1 = null;
                   
                    // process each child
                    while (noOfFields-- > 0) {
                        // check whether the child is already in the Process instance table or not
                        WFSUtil.DB_SetString(1, childProcessInstanceId, sqlStmtPI, dbType);
                        WFSUtil.DB_SetString(2, childProcessInstanceId, sqlStmtPI, dbType);
                        sqlStmtPI.execute();
                        resultSet1 = sqlStmtPI.getResultSet();
                        if (resultSet1.next()) {
                            resultSet1.getInt(1);
                            int updStatus = 0;
                            switch (wfType) {
                            case 'A':    
                                // Do nothing if the parent and child are same
                                if(parentProcessInstanceId.equalsIgnoreCase(childProcessInstanceId))
                                    break;   
                                try {
                                    WFSUtil.DB_SetString(1, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(2, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(3, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(4, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                    // execute the same in update mode
                                    updStatus = sqlStmtQueueTab.executeUpdate();
                                    break;
                                } catch (SQLException wfsValException) {
                                    // Do nothing if the duplicate entry exists
                                    break;
                                }
                            case 'D':
                                WFSUtil.DB_SetString(1, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                WFSUtil.DB_SetString(2, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                WFSUtil.DB_SetString(3, childProcessInstanceId, sqlStmtQueueTab, dbType); 
                                WFSUtil.DB_SetString(4, parentProcessInstanceId, sqlStmtQueueTab, dbType);

                                updStatus = sqlStmtQueueTab.executeUpdate();
                                break;
                            default:
                                break;
                            }
                            if (wfType == 'A') {
                                if (updStatus == 0)
                                    failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                            childProcessInstanceId));
                                else
                                    WFSUtil.genLog(wfEngineName,sqlConnection, processDefId, parentProcessInstanceId, activityId, activityName,
                                            36, userId, 0, childProcessInstanceId, 0, userName);
                            } else if (wfType == 'D') {
                                if (updStatus == 0)
                                    failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                            childProcessInstanceId));
                                else
                                    WFSUtil.genLog(wfEngineName,sqlConnection, processDefId, parentProcessInstanceId, activityId, activityName,
                                            37, userId, 0, childProcessInstanceId, 0, userName);
                            }
                        } // child does not exist in ProcessInstanceTable or QueueHistoryTable
                        else // Appended to Error String
                        {
                            failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                    childProcessInstanceId));
                        }
                        if (resultSet1 != null) {
                            resultSet1.close();
                            resultSet1 = null;
                        }
		                childProcessInstanceId = parser.getNextValueOf("LinkedProcessInstanceID");
                    }
                } else { // parent workitem does not exist
                    mainCode = 4;
                    subCode = 0;
                    errMsg = WFSErrorMsg.getMessage(mainCode);
                    errDesc = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (resultSet1 != null) {
                    resultSet1.close();
                    resultSet1 = null;
                }
            } else {
                mainCode = 11;
                subCode = 0;
                errMsg = WFSErrorMsg.getMessage(mainCode);
                errDesc = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            /*
             * The failed process instances are listed in a FailedList element
             * of the output, together with a failure error code.
             */
            if (mainCode == 0) {
                wfXMLResponse = new StringBuffer(500);
                if (failNodes.length() != 0) {
                    wfXMLResponse.append(generator.writeError("WFLinkWorkItem", 820, 0, 
                             "TEMPORARY", WFSErrorMsg.getMessage(820),
                             null));
                    wfXMLResponse.delete(wfXMLResponse.indexOf("</WFLinkWorkItem_Output>"), wfXMLResponse.length());
                    wfXMLResponse.append("<FailedList>");
                    wfXMLResponse.append(failNodes.toString());
                    wfXMLResponse.append("</FailedList>");
                } else {        
                    // form the response XML message for success
                    wfXMLResponse.append(generator.createOutputFile("WFLinkWorkitem")); 
                    wfXMLResponse.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                }
                wfXMLResponse.append(generator.closeOutputFile("WFLinkWorkitem"));
            }
            if (!sqlConnection.getAutoCommit()) {
                sqlConnection.commit();
                sqlConnection.setAutoCommit(true);
            }
        }

        // Exception Handling Section
        catch (SQLException sqlExp) {
            WFSUtil.printErr("", sqlExp);
            mainCode = 15;
            subCode = 801;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (sqlExp.getErrorCode() == 0) {
                if (sqlExp.getSQLState().equalsIgnoreCase("08S01")) {
                    errDesc = new JTSSQLError(sqlExp.getSQLState()).getMessage() + "(SQL State : "
                            + sqlExp.getSQLState() + ")";
                }
            } else {
                errDesc = sqlExp.getMessage();
            }
        } catch (NumberFormatException numberFormatException) {
            WFSUtil.printErr("", numberFormatException);
            mainCode = 400;
            subCode = 802;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = numberFormatException.toString();
        } catch (NullPointerException nullPointerException) {
            WFSUtil.printErr("", nullPointerException);
            mainCode = 400;
            subCode = 803;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = nullPointerException.toString();
        } catch (WFSException pme) {
            mainCode = pme.getMainErrorCode();
            subCode = pme.getSubErrorCode();
            errMsg = pme.getErrorMessage();
            errType = pme.getTypeOfError();
            errDesc = pme.getErrorDescription();
        } catch (JTSException excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = excp.getErrorCode();
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = excp.getMessage();
        } catch (Exception excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = excp.toString();
        }catch (Error er) {
            WFSUtil.printErr("", er);
            mainCode = 400;
            subCode = 804;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = er.toString();
        }finally {
            // Roll back uncommitted changes and close statement objects
            try {
                if (!sqlConnection.getAutoCommit()) {
                    sqlConnection.rollback();
                    sqlConnection.setAutoCommit(true);
                }
            } catch (Exception ignored) {}
            try {
                if (sqlStmtQueue != null) {
                  sqlStmtQueue.close(); // close prepared statement
                  sqlStmtQueue = null;
                }
                if (sqlStmtQueueTab != null) {
                    sqlStmtQueueTab.close(); // close prepared statement
                    sqlStmtQueueTab = null;
                }
                if (sqlStmtPI != null) {
                    sqlStmtPI.close(); // close prepared statement
                    sqlStmtPI = null;
                }
            } catch (Exception ignored) {}
          
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, errMsg, errDesc);
            }
        }
        return wfXMLResponse.toString(); 
    }
}
