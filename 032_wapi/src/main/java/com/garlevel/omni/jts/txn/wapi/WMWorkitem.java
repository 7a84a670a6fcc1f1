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

public class WMWorkitem extends NGOServerInterface {
    
    /**
     * Dispatches the request to the handler named by the Option value.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        String option = parser.getValueOf("Option", "", false);
        String outputXml = null;

        if (option.equals("WMFetchWorkItem")) {
            //following two statements are same
            outputXml = WFFetchWorkItems(con, parser, gen);

        } else if (option.equals("WMFetchWorkItems")) {
            outputXml = WFFetchWorkItems(con, parser, gen);
        } else if (option.equals("WMGetWorkItem")) {
            outputXml = WMGetWorkItem(con, parser, gen);

        } else if (option.equals("WMFetchWorkItemState")) {
            // following two statements are same
            outputXml = WMFetchWorkItemStates(con, parser, gen);
        } else if (option.equals("WMFetchWorkItemStates")) {
            outputXml = WMFetchWorkItemStates(con, parser, gen);

        } else if (option.equals("WMChangeWorkItemState")) {
            outputXml = WMChangeWorkItemState(con, parser, gen);
        } else if (option.equals("WMCompleteWorkItem")) {
            outputXml = WMCompleteWorkItem(con, parser, gen);
        } else if (option.equals("WMReassignWorkItem")) {
            outputXml = WMReassignWorkItem(con, parser, gen);
        } else if (option.equals("WMFetchWorkItemAttribute")) {
            // following two statments are the same
            outputXml = WMFetchWorkItemAttributes(con, parser, gen);
        } else if (option.equals("WMFetchWorkItemAttributes")) {
            outputXml = WMFetchWorkItemAttributes(con, parser, gen);

        } else if (option.equals("WMGetWorkItemAttributeValue")) {
            outputXml = WMGetWorkItemAttributeValue(con, parser, gen);
        } else if (option.equals("WMUnlockWorkItem")) {
            outputXml = WMUnlockWorkItem(con, parser, gen);
        } else if (option.equals("WFFetchInstrumentsList")) {
            // following two statements are the same
            outputXml = WFFetchWorkItems(con, parser, gen);
        } else if (option.equals("WMFetchWorkList")) {
            
            outputXml = WFFetchWorkItems(con, parser, gen);

        } else if (option.equals("WFReferWorkItem")) {
            outputXml = WFReferWorkItem(con, parser, gen);
        } else if (option.equals("WFWithdrawWorkitem")) {
            outputXml = WFWithdrawWorkitem(con, parser, gen);
        } else if (option.equals("WFFetchWorkItemsWithLock")) {
            outputXml = WFFetchWorkItemsWithLock(con, parser, gen);
        } else if (option.equals("WFFetchWorkItemCount")) {
            outputXml = WFFetchWorkItemCount(con, parser, gen);
        } else if (option.equals("WFGetWorkitemDataExt")) {
            outputXml = WFGetWorkitemDataExt(con, parser, gen);

        } else if (option.equals("WFAdhocWorkitem")) {
            outputXml = WFAdhocWorkitem(con, parser, gen);
        } else if (option.equals("WMUnAssignWorkitem")) {
            outputXml = WMUnAssignWorkitem(con, parser, gen);
        } else if (option.equals("WMCreateChildWorkItem"))
        {
            outputXml = WFCreateChildWorkItem(con, parser, gen);
		} else if (option.equals("WMDeleteChildWorkItem")) {
			outputXml = WMDeleteChildWorkItem(con, parser, gen);
		}
		else if (option.equals("WFFetchWorkItemsExt"))
        		{
            	outputXml = WFFetchWorkItems(con, parser, gen);
        		} 
        else if (option.equals("WFGetParentWIInfo"))
        {
        	outputXml = WFGetParentWIInfo(con, parser, gen);
            
        }
        else if (option.equals("WFSetAndCompleteWorkItem"))
        {
        	outputXml = WFSetAndCompleteWorkItem(con, parser, gen);
            
        }
        else if (option.equals("WFChangeWorkItemPriority"))
        {
        	outputXml = WFChangeWorkItemPriority(con, parser, gen);
            
        }
        else if (option.equals("WFBulkLockWorkitem"))
        {
        	outputXml = WFBulkLockWorkitem(con, parser, gen);
              
        }
        else {
			outputXml = gen.writeError("WMWorkitem", 105, 0,
					WFSErrorMsg.getMessage(105), null,
					"TEMPORARY");
            
        } 
        return outputXml;
    }
    
    /**
     * Fetches the workitem states
     */
    public String WMFetchWorkItemStates(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String engine = null;
        String option = parser.getValueOf("Option", "", false);
        
        try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            char countFlag = parser.getCharOf("CountFlag", 'N', true);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
            
            if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0) {
                noOfRectoFetch = ServerProperty.getReference().getBatchSize();
            }
            boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
            
            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            int userID = 0;
            char pType = (char) 0;
            StringBuffer tempXml = new StringBuffer(100);
            
            if (user != null) {
                if (user.gettype() == 'U') {
                    userID = user.getid();
                    pType = user.gettype();
                    String queryStr = "Select Processdefid,activityid,Statename,ProcessInstanceID,WorkItemID from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID=? and WorkItemID=?";
                    pstmt = con.prepareStatement(queryStr);
                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                    pstmt.setInt(2, wrkItemID);
                    ArrayList parameters = new ArrayList();
                    parameters.add(procInstID);
                    parameters.add(wrkItemID);
                    ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                    parameters.clear();
                    if (rs.next()) {
                        int procDefID = rs.getInt(1);
                        int activity = rs.getInt(2);
                        rs.close();
                        pstmt.close();
                        
                        if (countFlag == 'Y') {
                            pstmt = con.prepareStatement("Select COUNT(*) from  ( Select StateName from StatesDefTable where ProcessDefID  = ? UNION SELECT StateName FROM ActivityAssociationtable " + WFSUtil.getTableLockHintStr(dbType) + " , StatesDefTable " + WFSUtil.getTableLockHintStr(dbType) + " "
                                    + "WHERE Definitionid = StateID AND ActivityAssociationtable.ProcessDefID = StatesDefTable.ProcessDefID  AND definitiontype = 'P' AND ActivityAssociationtable.ProcessDefID = ? AND ActivityID = ? ) a where 1 = 1 "
                                    + WFSUtil.getFilter(parser, con));
                            pstmt.setInt(1, procDefID);
                            pstmt.setInt(2, procDefID);
                            pstmt.setInt(3, activity);
                            pstmt.execute();
                            rs = pstmt.getResultSet();
                            if (rs.next()) {
                                tempXml.append(gen.writeValueOf("Count", String.valueOf(rs.getInt(1))));
                            }
                            
                            if (rs != null) {
                                rs.close();
                            }
                            pstmt.close();
                        }
                        
                        pstmt = con.prepareStatement("Select StateName from ( Select StateName from StatesDefTable where ProcessDefID  = ? UNION SELECT StateName FROM ActivityAssociationtable " + WFSUtil.getTableLockHintStr(dbType) + ", StatesDefTable " + WFSUtil.getTableLockHintStr(dbType) + " "
                                + "WHERE Definitionid = StateID AND ActivityAssociationtable.ProcessDefID = StatesDefTable.ProcessDefID  AND definitiontype = " + WFSUtil.TO_STRING("P", true, dbType)
                                + " AND ActivityAssociationtable.ProcessDefID = ? AND ActivityID = ? ) a where 1 = 1 " + WFSUtil.getFilter(parser, con) + WFSUtil.getBatch(parser, "", 0, "StateName", 10));
                        pstmt.setInt(1, procDefID);
                        pstmt.setInt(2, procDefID);
                        pstmt.setInt(3, activity);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        int i = 0;
                        while (rs.next() && i < noOfRectoFetch) {
                            tempXml.append(gen.writeValueOf("WorkItemState", rs.getString(1)));
                            i++;
                        }
                        if (rs != null)
                            rs.close();
                        pstmt.close();
                        
                        if (i > 0) {
                            tempXml.insert(0, "<WorkItemStates>\n");
                            tempXml.append("</WorkItemStates>\n");
                        } else {
                            mainCode = 18;
                            subCode = 0;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }
                        tempXml.append(gen.writeValueOf("RetrievedCount", String.valueOf(i)));
                    } else {
                        if (rs != null) {
                            rs.close();
                        }
                        pstmt.close();
                        
                        mainCode = 2;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                } else {
                    mainCode = 11;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMFetchWorkitemState"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WMFetchWorkitemState"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            if (mainCode != 0) {
                String strReturn = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return strReturn;
            }
        }
        return outputXML.toString();
    }
    
    /** Creates a child work item of the given parent work item at the named activity. **/
    private String WFCreateChildWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = new StringBuffer();
		ResultSet rs = null;
		ResultSet rs1 = null;
		Statement stmt = null;
		int error = 0;
		String errorMsg = "";
		int qId = 0;
		PreparedStatement pstmt = null;
		try {
			String processInstanceId = parser.getValueOf("ProcessInstanceID",
					"", false);
			int parentWIId = parser.getIntOf("ParentWorkItemId", 0, false);
			String targetActivityName = parser.getValueOf("ActivityName", "",
					false);
			String engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			String wiState; 
			String stateName; 
			int procDefID; 
			String date; 
			String currentDate; 
			String processedBy; 
			String createdDateTime; 
			String processName; 
			String processVersion; 
			String lastProcessedBy; 
			String collectFlag1; 
			String priorityLevel; 
			int processInstanceState;

			if (participant != null) {
				pstmt = con
						.prepareStatement(
								" Select ProcessDefId,ActivityID,AssignmentType,ParentWorkItemId,CreatedDatetime,ActivityName,Q_QueueId, ExpectedWorkitemDelay, EntryDatetime,"
										+ WFSUtil.getDate(dbType)
										+ ","
										+ "LockedTime, processedBy, CreatedDateTime, ProcessName, ProcessVersion, LastProcessedBy , CollectFlag, PriorityLevel, WorkitemState, StateName,ProcessInstanceState from WFInstrumentTable "
										+ " where ProcessInstanceID = ? and WorkItemId = ?");
				WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
				pstmt.setInt(2, parentWIId);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs.next()) {
					procDefID = rs.getInt(1);
					rs.getInt(2);
					rs.getString(3);
					rs.getInt(4);
					date = rs.getString(5);
					date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true,
							dbType);
					rs.getString(6);
					qId = rs.getInt(7);
					rs.getString(8);
					rs.getString(9);
					currentDate = rs.getString(10);
					rs.getString(11);
					processedBy = rs.getString(12);
					createdDateTime = rs.getString(13);
					processName = rs.getString(14);
					processVersion = rs.getString(15);
					lastProcessedBy = rs.getString(16);
					collectFlag1 = rs.getString(17);
					priorityLevel = rs.getString(18);
					wiState = rs.getString(19);
					stateName = rs.getString(20);
					processInstanceState = rs.getInt(21);
					rs.close();
					pstmt.close();

					if (processInstanceState < 5) {
						StringBuffer preActivityBuffer = new StringBuffer();
						StringBuffer postActivityBuffer = new StringBuffer();
						preActivityBuffer.append(",").append(
								WFSUtil.appendDBString(processName)).append(",")
								.append(processVersion).append(",").append(
										procDefID).append(",").append(
										lastProcessedBy).append(",").append(
										WFSUtil.appendDBString(processedBy))
								.append(",").append(
										WFSUtil.TO_DATE(currentDate, true,
												dbType)).append(",").append(
										WFSUtil.appendDBString(collectFlag1))
								.append(",").append(priorityLevel).append(",")
								.append("null, 0, 0, 0, null, null").append(",")
								.append(
										WFSUtil.TO_DATE(createdDateTime, true,
												dbType)).append(",").append(
										wiState).append(",").append(
										WFSUtil.appendDBString(stateName))
								.append(",").append("null, ");

						postActivityBuffer.append(", null, 'N', null");
						
						String attributeXml = parser.getValueOf("Attributes");
						StringBuffer parentWIPropBuffer = new StringBuffer();
						parentWIPropBuffer.append(preActivityBuffer).append(
								WFSUtil.appendDBString(targetActivityName))
								.append(postActivityBuffer);
						int iNewWorkItemId = WFSUtil.createChildWorkitem(con,
								engine, processInstanceId, parentWIId,
								targetActivityName, procDefID, dbType,
								parentWIPropBuffer.toString(), attributeXml,
								participant);
						if (mainCode == 0) {
							outputXML = new StringBuffer(500);
							outputXML.append(gen
									.createOutputFile("WMCreateChildWorkItem"));
							outputXML
									.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
							outputXML
									.append("<ProcessInstanceID>"
											+ processInstanceId
											+ "</ProcessInstanceID>");
							outputXML.append("<WorkItemId>" + iNewWorkItemId
									+ "</WorkItemId>");
							outputXML.append("<ActivityName>"
									+ targetActivityName + "</ActivityName>");
							outputXML
									.append(gen
											.closeOutputFile("WMCreateChildWorkItem"));
						}
					} else {
						mainCode = 400;
						subCode = 33;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				} else {
					mainCode = 400;
					subCode = 33;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
			
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
			
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			e.printStackTrace();
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
			
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
			
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception sqlexception) {
			}
			try {
				if (rs1 != null) {
					rs1.close();
					rs1 = null;
				}
			} catch (Exception sqlexception) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (SQLException sqlexception) {
			}

			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}
		return outputXML.toString();
	}
}
