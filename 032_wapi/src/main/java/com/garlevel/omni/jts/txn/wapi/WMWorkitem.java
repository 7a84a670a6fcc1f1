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
import com.garlevel.omni.jts.util.WFRoutingUtil;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import java.sql.CallableStatement;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.txn.wapi.WfsStrings;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import java.io.File;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import java.util.StringTokenizer;
import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.util.WFPDAUtil;
import com.garlevel.omni.wf.wfdms.WFDMSImpl;
import java.text.DateFormat;
import java.util.Date;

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
		} else if (option.equals("WMAssignWorkItemAttribute")) {
			outputXml = WMAssignWorkItemAttribute(con, parser, gen);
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
					"TEMPORARY", WFSErrorMsg.getMessage(105), null);
            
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
                return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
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

	// Deletes a child work item (any WorkItemId other than 1) whose lock and routing status allow it
	private String WMDeleteChildWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
		int mainCode = 0;int subCode = 0;String  subject = null,descr = null;String errType = "TEMPORARY";
		StringBuffer outputXML = new StringBuffer();
		PreparedStatement pstmt = null;
		String query = null;
		ArrayList parameters = new ArrayList();
		try {
			String processInstanceId = parser.getValueOf("ProcessInstanceID", "", false);
			int workitemId = parser.getIntOf("WorkItemId", 0, false);
			String engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			boolean debug = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			debug = true;
			if (participant != null) {
				if (workitemId != 1) {
					con.setAutoCommit(false);
					int userid = participant.getid();
					query = "Delete from WFInstrumentTable where ProcessInstanceId = ? and WorkItemID = ? AND ((RoutingStatus = "
							+ WFSUtil.TO_STRING("Y", true, dbType) + " and LockStatus = "
							+ WFSUtil.TO_STRING("Y", true, dbType) + ") OR (RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) 
							+ " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType) + ") OR (RoutingStatus = " 
							+ WFSUtil.TO_STRING("R", true, dbType) + " and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType)
							+ ") )";
					pstmt = con.prepareStatement(query);
					WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
					pstmt.setInt(2, workitemId);
					parameters.add(processInstanceId);
					parameters.add(Integer.valueOf(workitemId));
					WFSUtil.jdbcExecute(processInstanceId, sessionID, userid, query, pstmt, parameters, debug, engine);
					con.commit();
					con.setAutoCommit(true);
					parameters.clear();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					outputXML = new StringBuffer(500);
					outputXML.append(gen.createOutputFile("WMDeleteChildWorkItem"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXML.append("<ProcessInstanceID>" + processInstanceId + "</ProcessInstanceID>");
					outputXML.append("<WorkItemId>" + workitemId + "</WorkItemId>");
					outputXML.append(gen.closeOutputFile("WMDeleteChildWorkItem"));
				} else {
					mainCode = 400;
					subCode = 6;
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
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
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
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exception) {
			}
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (SQLException SQLExp) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/*
	 * Changes the state of a work item to the named state of its process.
	 * 
	 * 1)check the session. 2)read the work item's process, activity, lock,
	 * routing and assignment details. 3)non-system users may only change
	 * work items that are not being routed. 4)look up the state id, update
	 * the work item and log the change. 5)route the work item synchronously
	 * when it was already marked for routing.
	 */
	public String WMChangeWorkItemState(Connection con, XMLParser parser, XMLGenerator gen) 
	throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		int mainCode = 0; int subCode = 0;String  subject = null,descr = null;String errType = "TEMPORARY";
		boolean commit = false;
		boolean bSynchronousRoutingFlag = false;
		String engine = null;
		String option = parser.getValueOf("Option", "", false); 
		try {
			engine = parser.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
			int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
			String wkItemState = parser.getValueOf("WorkItemState", "", false);
			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);
			String synchronousRoutingFlag = parser.getValueOf("SynchronousRouting", "", true);
			if (synchronousRoutingFlag.equalsIgnoreCase("Y"))
				bSynchronousRoutingFlag = true;
			else if (synchronousRoutingFlag.equalsIgnoreCase(""))
				bSynchronousRoutingFlag = WFSUtil.isSyncRoutingMode();
			int wState = 0;
			int procDefID = 0;
			String lockStatus = null,routingStatus = null,assignType = null;
			ArrayList parameters = new ArrayList();
			String queryString = null;
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			WFParticipant user = null;
			user = WFSUtil.WFCheckSession(con, sessionID);
			if (omniServiceFlag == 'Y' && user != null && user.gettype() == 'P')
				user = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			int userID = 0;
			char pType = '\0';
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				queryString = "Select Processdefid,activityid,ActivityName, LockStatus,RoutingStatus,AssignmentType from WFInstrumentTable "
					+ WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID=? and WorkItemID=?";
				pstmt = con.prepareStatement(queryString);
				WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
				pstmt.setInt(2, wrkItemID);
				parameters.addAll(Arrays.asList(new Serializable[]{procInstID, (Integer.valueOf(wrkItemID))}));
				ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryString, pstmt, parameters, debugFlag, engine);
				if (rs.next()) {
					procDefID = rs.getInt(1);
					int actID = rs.getInt(2);
					lockStatus = rs.getString("LockStatus");
					routingStatus = rs.getString("RoutingStatus");
					assignType = rs.getString("AssignmentType");
					if ("N".equals(lockStatus) && "N".equals(routingStatus))
						wState = 1;
					else if ("Y".equals(lockStatus) && "N".equals(routingStatus))
						wState = 2;
					else if("Y".equals(routingStatus))
						wState = 6;
					else
						wState = 3;
					String actName = rs.getString("ActivityName");
					rs.close();
					pstmt.close();
					if (pType != 'P' && wState != 1 && wState != 2) {
						mainCode = 10;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					} else {
						pstmt = con.prepareStatement(" Select StateId from StatesDefTable "
								+ WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefID = ? and "
								+ WFSUtil.TO_STRING("StateName", false , dbType) + " = " 
								+ WFSUtil.TO_STRING("?", false, dbType)
								+ ((pType != 'P') ? " and StateId > 6" : ""));
						pstmt.setInt(1, procDefID);
						WFSUtil.DB_SetString(2, wkItemState, pstmt, dbType);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if (rs.next()) {
							int cPState = rs.getInt(1);
							rs.close();
							pstmt.close();
							String tableStr = "";
							int res = 0;
							if (con.getAutoCommit()) {
								con.setAutoCommit(false);
								commit = true;
							}
							String tempQuery = "";
							if(wState == 3 && WFSUtil.isSyncRoutingMode())
								tempQuery = ",lockStatus = 'Y', routingStatus='Y' ";
							else if(wState == 3 && !WFSUtil.isSyncRoutingMode())
								tempQuery = ",lockStatus = 'N', routingStatus='Y',Q_UserId = 0 ";
							if(cPState == 6)
								tempQuery += ",Q_QueueId=0 ,validtill = null ";
							queryString = "Update WFInstrumentTable Set WorkItemState=?,StateName=? "+tempQuery
								+ " where ProcessInstanceId=? and Workitemid=? and LockStatus = ? and RoutingStatus = ? and AssignmentType = ?";
							pstmt = con.prepareStatement(queryString);
							pstmt.setInt(1, cPState);
							WFSUtil.DB_SetString(2, wkItemState, pstmt, dbType);
							WFSUtil.DB_SetString(3, procInstID, pstmt, dbType);
							pstmt.setInt(4, wrkItemID);
							WFSUtil.DB_SetString(5, lockStatus, pstmt, dbType);
							WFSUtil.DB_SetString(6, routingStatus, pstmt, dbType);
							WFSUtil.DB_SetString(7, assignType, pstmt, dbType);
							parameters.addAll(Arrays.asList(new Serializable[]{Integer.valueOf(cPState), wkItemState, procInstID,
									Integer.valueOf(wrkItemID), lockStatus, routingStatus, assignType}));
							res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryString, pstmt, parameters,
									debugFlag, engine);
							pstmt.close();
							if (res > 0) {
								WFSUtil.generateLog(engine, con, 26, procInstID, wrkItemID, procDefID, actID, actName, 0,
										user.gettype() == 'P' ? 0 : userID, user.gettype() == 'P' ? "System" : user.getname(),
										cPState, wkItemState, null, null, null, null);
							}
						} else {
							if (rs != null) {
								rs.close();
							}
							pstmt.close();
							mainCode = 9;
							subCode = 0;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
					}
				} else {
					if (rs != null) {
						rs.close();
					}
					pstmt.close();
					mainCode = 6;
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
				outputXML.append(gen.createOutputFile("WMChangeWorkItemState"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WMChangeWorkItemState"));
				if (wState == 3 && bSynchronousRoutingFlag) {
					WFRoutingUtil.routeWorkitem(con, procInstID, wrkItemID, procDefID, engine, bSynchronousRoutingFlag);
				}
				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				}
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 9;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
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
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exception) {
			}

			if (mainCode != 0) {
				return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	public String WMFetchWorkItemAttributes(Connection con, XMLParser parser, XMLGenerator gen)
	throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0; int subCode = 0;
		String subject = null,descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
			int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
			engine = parser.getValueOf("EngineName");
			int activityID = parser.getIntOf("ActivityId", 0, true);
			String name = parser.getValueOf("AttributeName", "", true);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
			int dbType = ServerProperty.getReference().getDBType(engine);
			String filter = WFSUtil.getFilter(parser, con);
			int userID = 0;
			char pType = '\0';
			String tempXml = "";
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null) {
				userID = user.getid();
				pType = user.gettype();
				user.getname();
				if (userDefVarFlag)
					tempXml = (String) WFSUtil.fetchAttributesExt(con, procDefId, activityID, procInstID,
							wrkItemID, filter, engine, dbType, gen, name, false, false);
				else
					tempXml = (String) WFSUtil.fetchAttributes(con, procDefId, activityID, procInstID, wrkItemID,
							filter, engine, dbType, gen, name, false, false);
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMFetchWorkItemAttributes"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<UserDefVarFlag>" + (userDefVarFlag ? "Y" : "N") + "</UserDefVarFlag>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WMFetchWorkItemAttributes"));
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
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getMessage();
			errType = e.getTypeOfError();
			descr = e.getErrorDescription();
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
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

/**
 * Work item calls. Each method parses request values from the parser, checks the session, and
 * returns an XML envelope with MainCode 0. Any failure is turned into main and sub codes and
 * thrown as a WFSException from the finally block.
 */
    // Returns the attribute values of a work item
    public String WMGetWorkItemAttributeValue(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        // Errors are collected into these codes instead of being thrown at once, so the finally
        // block can close the statement first.
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        String engine = "";
        try
        {
            engine = parser.getValueOf("EngineName", "", false);

            String name = "";
            StringBuffer tempXml = null;
            int userID = 0;
            char pType = 0;
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            name = parser.getValueOf("Name", "", false);

            int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName", "", false));

            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            // Only a session whose participant type is 'U' may read attributes. A null or other
            // participant yields main code 11.
            if (user != null && user.gettype() == 'U')
            {
                userID = user.getid();
                pType = user.gettype();
                // Attributes are fetched for the given process instance and work item, optionally
                // narrowed by Name.
                tempXml = new StringBuffer((String) WFSUtil.fetchAttributes(con, procInstID, wrkItemID, "", engine, dbType, gen, name, false, false));
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMGetWorkItemAttributeValue"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WMGetWorkItemAttributeValue"));
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 7;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        // outputXML is non-null here; any failure has already thrown.
        return outputXML.toString();
    }

    /**
     * Checks the session and builds a one-entry attribute map from Name and Value. Unlike the
     * read, any participant type is accepted.
     */
    public String WMAssignWorkItemAttribute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        String engine = "";
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            String name = parser.getValueOf("Name", "", false);
            int type = parser.getIntOf("Type", 0, false);
            int length = parser.getIntOf("Length", 0, true);
            String value = parser.getValueOf("Value", "", true);
            engine = parser.getValueOf("EngineName");

            int dbType = ServerProperty.getReference().getDBType(engine);

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null)
            {
                int userID = participant.getid();

                String tempStr = "";
                // The key is the trimmed, upper-cased name, so names differing only in case map to
                // one entry. For example, " Amount " is stored under "AMOUNT".
                HashMap ipattributes = new HashMap(1, 1);
                tempStr = parser.getValueOf("Name", "", false).trim();
                ipattributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", "", false), 10));
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMAssignWorkItemAttribute"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMAssignWorkItemAttribute"));
            }
        }
        catch (WFSException e)
        {
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getErrorDescription();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            // JTSException maps to main code 8 in this method.
            mainCode = 8;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {

            }
            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }


    /**
     * Fetches one work item through the WFGetWorkitem procedure and returns it as a Workitem
     * element, with paging and ordering arguments passed through.
     */
    public String WMGetWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        StringBuffer tempXML = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        String lockFlag = null;
        String engine = "";
        // Read before the try so the finally block can see it. Any value other than "true" (case
        // ignored) counts as false. When true, this method never changes the connection's
        // auto-commit mode.
        boolean synchRouteflag = parser.getValueOf("SynchronousRouting", "false", true).equalsIgnoreCase("true") ? true : false;
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false).trim();
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            // QueueId defaults to -1 and OrderBy to 2 when absent.
            int queueId = parser.getIntOf("QueueId", -1, true);
            String queueType = parser.getValueOf("QueueType", "", true);
            int lastWorkitem = parser.getIntOf("LastWorkitem", 0, true);
            String lastProcessInstance = parser.getValueOf("LastProcessInstance", "", true);
            int orderBy = parser.getIntOf("OrderBy", 2, true);
            String lastValue = parser.getValueOf("LastValue", "", true);
            String sortOrder = parser.getValueOf("SortOrder", "A", true);
            String generateLog = parser.getValueOf("GenerateLog", "Y", true);
            String assignMe = parser.getValueOf("AssignMe", "N", true);
            String ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N", true);
            int dbType = ServerProperty.getReference().getDBType(engine);

            String option = parser.getValueOf("Option", "", true);
            // Only the text before the first space is used, for example "PI-7 ABC" becomes "PI-7".
            // An id without a space is kept whole.
            int indx = procInstID.indexOf(" ");
            String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
            if (indx > -1)
            {
                procInstID = procInstID.substring(0, indx);
            }

            if (dbType == 1)
            {
                // Placeholder count differs by type: 14 here, 19 for type 2 (15-17 are outputs)
                // and 14 for type 3. The setters below must match these positions.
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)}");

            }
            else if (dbType == 2)
            {
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)}");
            }
            else if (dbType == 3)
            {
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)}");
                // Auto-commit is turned off so the cursor returned by the call stays open until it
                // is fetched below. This is skipped under synchronous routing.
                if(!synchRouteflag)
                    con.setAutoCommit(false);
            }
            cstmt.setInt(1, sessionID);
            cstmt.setString(2, procInstID);
            cstmt.setInt(3, wrkItemID);
            cstmt.setInt(4, queueId);
            cstmt.setString(5, queueType);
            cstmt.setString(6, lastProcessInstance);
            cstmt.setInt(7, lastWorkitem);
            // The log flag is sent as a pair, for example "Y" becomes "Y,N".
            cstmt.setString(8, generateLog + ",N");

            if (dbType == 1)
            {

                // Ordering arguments are sent only when paging from a last process instance.
                // Otherwise all three are SQL NULL. An empty LastValue is also sent as NULL.
                if (!lastProcessInstance.equals(""))
                {
                    cstmt.setInt(9, orderBy);
                    cstmt.setString(10, sortOrder);
                    if (lastValue.equals(""))
                    {
                        cstmt.setNull(11, Types.VARCHAR);
                    }
                    else
                    {
                        cstmt.setString(11, lastValue);
                    }
                }
                else
                {
                    cstmt.setNull(9, Types.INTEGER);
                    cstmt.setNull(10, Types.VARCHAR);
                    cstmt.setNull(11, Types.VARCHAR);
                }

                cstmt.setString(12, assignMe);
                cstmt.setString(13, ClientOrderFlag);
                cstmt.setString(14, utilityFlag);
            }


            if (dbType == 2)
            {
                cstmt.setString(9, assignMe);
                cstmt.setString(10, utilityFlag);
                cstmt.setInt(11, orderBy);
                cstmt.setString(12, sortOrder);
                cstmt.setString(13, lastValue);
                cstmt.setString(14, ClientOrderFlag);
                cstmt.registerOutParameter(15, java.sql.Types.INTEGER);
                cstmt.registerOutParameter(16, java.sql.Types.VARCHAR);
                // Oracle ref cursor type
                cstmt.registerOutParameter(17, -10);

                String targetCabinetName = WFSUtil.getTargetCabinetName(con);
                // Parameter 18 is "Y" or "N" depending on whether history logging is on for the
                // target cabinet. The cabinet name itself goes in 19.
                Boolean tarHistoryLog = WFSUtil.checkIfHistoryLoggingOnTarget(targetCabinetName);

                // History logging flag depends on the target cabinet
                if(tarHistoryLog)
                {
                    cstmt.setString(18, "Y");
                }
                else
                {
                    cstmt.setString(18, "N");
                }
                cstmt.setString(19, targetCabinetName);
            }
            else if (dbType == 3)
            {
                cstmt.setString(9, assignMe);
                cstmt.setString(10, utilityFlag);
                cstmt.setInt(11, orderBy);
                cstmt.setString(12, sortOrder);
                cstmt.setString(13, lastValue);
                cstmt.setString(14, ClientOrderFlag);
            }
            cstmt.execute();
            if (dbType == 1 || dbType == 3)
            {
                rs = cstmt.getResultSet();
            }
            // For type 2 the status comes from out parameters 15 and 16. For type 1 it comes from
            // the first result set. If type 1 returns no status row, the request falls through to
            // 400/825.
            if (((dbType == 1) && (rs != null) && (rs.next())) || dbType == 2)
            {
                if (dbType == 2)
                {
                    mainCode = cstmt.getInt(15);
                    lockFlag = cstmt.getString(16);
                }
                else
                {
                    mainCode = rs.getInt("MainCode");
                    lockFlag = rs.getString("LockFlag");
                    rs.close();
                    rs = null;
                }
            }
            else if (dbType == 3)
            {
                if ((rs != null) && (rs.next()))
                {
                    stmt = con.createStatement();
                    // The first column holds the cursor name. It is quoted so the name keeps its
                    // case in the FETCH statement.
                    String name = rs.getString(1);
                    rs.close();
                    rs = stmt.executeQuery("Fetch All In \"" + name + "\"");
                    // The status row comes from the cursor, so rs is already on its first row when
                    // it is read below.
                    if ((rs != null) && (rs.next()))
                    {
                        mainCode = rs.getInt("MainCode");
                        lockFlag = rs.getString("LockFlag");
                    }
                }
            }
            else
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                mainCode = 400;
                subCode = 825;
            }

            // A status of 401 from the call is reported as main code 400 with sub code 27.
            if (mainCode == 401)
            {
                mainCode = 400;
                subCode = 27;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = WFSErrorMsg.getMessage(subCode);
                return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
            }
            else if (mainCode == 0 || mainCode == 16)
            {
                // The work item is in the second result set; the first one held only MainCode and
                // LockFlag.
                if (dbType == 1 && cstmt.getMoreResults())
                {
                    rs = cstmt.getResultSet();
                }
                else if (dbType == 2)
                {
                    rs = (ResultSet) cstmt.getObject(17);
                }
                // Types 1 and 2 need next() to reach the row. Type 3 is already positioned by the
                // fetch above.
                if (((dbType == 2) || (dbType == 1)) && rs != null)
                {
                    rs.next();
                }
                if (rs != null)
                {
                    tempXML = new StringBuffer();
                    rs.getInt("UserIndex");
                    tempXML.append("<Workitem>");
                    // The process instance id is written twice, as WorkitemName and as
                    // ProcessInstanceId.
                    String processInstanceId = rs.getString("ProcessInstanceId");
                    tempXML.append(gen.writeValueOf("WorkitemName", processInstanceId));
                    int workitemId = rs.getInt("WorkitemId");
                    tempXML.append(gen.writeValueOf("WorkitemId", String.valueOf(workitemId)));
                    int activityId = rs.getInt("ActivityId");
                    tempXML.append(gen.writeValueOf("ActivityInstanceId", String.valueOf(activityId)));
                    tempXML.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                    tempXML.append(gen.writeValueOf("PriorityLevel", rs.getString("PriorityLevel")));
                    tempXML.append(gen.writeValueOf("AssignedUser", rs.getString("AssignedUser")));
                    tempXML.append(gen.writeValueOf("ActivityName", rs.getString("ActivityName")));
                    tempXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rs.getInt("ProcessDefId"))));
                    tempXML.append(gen.writeValueOf("AssignmentType", rs.getString("AssignmentType")));
                    tempXML.append("\n<Participants>\n");
                    tempXML.append(gen.writeValueOf("Participant", rs.getString("UserName")));
                    tempXML.append("\n</Participants>\n");
                    tempXML.append("</Workitem>");
                    // Commits and turns auto-commit back on only after the cursor rows are read.
                    // This is also what keeps the finally block from rolling back a successful
                    // fetch.
                    if (dbType == 3 && !synchRouteflag)
                    {
                        con.commit();
                        con.setAutoCommit(true);
                    }
                    rs.close();
                    rs = null;
                }
                else
                {
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    // No row on the final result set gives 400/825, the same code used when the
                    // status row is missing.
                    mainCode = 400;
                    subCode = 825;
                }
            }

            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMGetWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXML);
                outputXML.append(gen.closeOutputFile("WMGetWorkItem"));
            }
            else
            {
                // Any nonzero status is turned into message text here and thrown from the finally
                // block.
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            // SQL failures are the only errors reported as FATAL; all other failures are
            // TEMPORARY.
            errType = "FATAL";

            // A zero vendor code gets a description only for SQL state 08S01. For any other state,
            // descr stays null.
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            // JTSException maps to main code 400 here. The other methods in this class use 7 and
            // 8.
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                // Any path that left auto-commit off (an exception, or no work item row on the
                // cursor path) is rolled back and auto-commit is restored. After the commit on the
                // success path, auto-commit is already true, so nothing is rolled back.
                if(!synchRouteflag && !con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {

                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }

        // outputXML is set whenever control gets here, because any nonzero mainCode has already
        // thrown in the finally block.
        return outputXML.toString();
    }

	/**
	 * @returns String.
	 * @Description Complete a workitem
	 * @param Connection 
	 * @param XMLParser 
	 * @see checks WFSession if Valid, checks if the workitem is locked and then completes
	 *      -incase of auditee the workitem may be sent to the auditor
	 *      -incase of auditor updates status as in log for auditor and auditee  
	 */	
      public String WMCompleteWorkItem(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException,WFSException {
		// Completes a locked workitem for the session user. Audit and referral handling decide
		// whether the item goes to an auditor, back to an auditee, back to a referring parent, or
		// is marked COMPLETED. Every write shares one transaction, which is committed only on
		// success and rolled back in the finally block otherwise.
		int mainCode=0,subCode=0;
		String subject = null, descr = null,errType="TEMPORARY";
		StringBuffer outputXML = null;
		boolean done=false,doneFlag = false;
		PreparedStatement pstmt=null;
		Statement st = null;
		ResultSet rs = null;
		// Holds the bound values of the current statement for jdbcExecute* logging. It is cleared
		// after each call so the next statement logs only its own values.
		ArrayList parameters = new ArrayList();
		boolean debugFlag = false;
		String engine="";
		String option = parser.getValueOf("Option","",false);
		int sessionID = 0, wrkItemID=0, procDefID = 0, activityId = -1;
		char assgnType  = 0;
		String procInstID = null, actName = "", date = null , lockedTime = null, currentDate = null,completionTime = null,entryDateTime="";
		try	{
			sessionID = parser.getIntOf("SessionId",0,false);
			procInstID = parser.getValueOf("ProcessInstanceId","",false);
			wrkItemID = parser.getIntOf("WorkItemId",0,false);		
			engine =  parser.getValueOf("EngineName");					

			String actId = parser.getValueOf("ActivityId",null,true)	;
			// "Y" forces synchronous routing and an empty value uses the server default. Any other
			// value, such as "N", disables it.
			String synchronousRoutingFlag = parser.getValueOf("SynchronousRouting","",true);
			boolean bSynchronousRoutingFlag = false;
			WFSUtil.isSyncRoutingMode();
			if(synchronousRoutingFlag.equalsIgnoreCase("Y"))
				bSynchronousRoutingFlag = true;
			else
				if(synchronousRoutingFlag.equalsIgnoreCase(""))
					bSynchronousRoutingFlag = WFSUtil.isSyncRoutingMode();
			int dbType = ServerProperty.getReference().getDBType(engine);
			debugFlag = parser.getValueOf("DebugFlag","N",true).equalsIgnoreCase("Y");
			int wkItemState = 2;
			int lockedBy=0;
			int processState = 0;
			WFParticipant participant =  WFSUtil.WFCheckSession(con,sessionID);

			// Everything from the first space onwards is dropped from the instance id before it is
			// used in any query.
			int indx= procInstID.indexOf(" ");
			String queryStr = null;
			if(indx>-1)
			{
				procInstID= procInstID.substring(0,indx);
			}

			// Audit data
	        char auditStatus = 0;
	        int auditor = 0, auditee = 0;
	        String auditorname = null, auditeename = null;
	        String auditeeQname = "MYQUEUE";
	        String associatedFieldName = null;
	        String comments= "";
	        String tableName = "WFRouteLogView";
	        int pWkItem=0, rfrTo =0 , rfrBy = 0 , qId = 0;
	        String expectedWkDelay = null;
	        String calendarName = null;

		if(participant != null) {
			int userID = participant.getid();
			String username = participant.getname();
	        // Only a row that is locked (LockStatus Y) and not yet routed (RoutingStatus N)
	        // qualifies. Finding no row gives error 6 at 895.
	        queryStr = "Select WorkItemState, Q_UserId, ProcessDefID, ActivityId, ActivityName, AssignmentType, " +
					   "QueueName, ParentWorkItemID, Q_QueueID, EntryDateTime, ExpectedWorkitemDelay, EntryDatetime, "+
					   WFSUtil.getDate(dbType)+", LockedTime, LastProcessedBy, ProcessedBy, ProcessName, " +
					   "activityname,ReferredTo,ReferredBy, CalendarName " +
					   "from WFInstrumentTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceID= ? and WorkItemID = ? and " +
					   "RoutingStatus = ? and LockStatus = ? "+WFSUtil.getQueryLockHintStr(dbType);

			pstmt  = con.prepareStatement(queryStr);
			WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
			pstmt.setInt(2,wrkItemID);
			WFSUtil.DB_SetString(3,"N",pstmt,dbType);
			WFSUtil.DB_SetString(4,"Y",pstmt,dbType);
			parameters.add(Arrays.asList(procInstID, wrkItemID,"N","Y" ));
			rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine) ;
			parameters.clear();
			if(rs.next()){
				wkItemState = rs.getInt(1);
				lockedBy = rs.getInt(2);
				procDefID = rs.getInt(3);
				activityId =rs.getInt(4);
				actName = rs.getString(5);
				String tStr = rs.getString(6);
				// Only the first character of AssignmentType matters, upper-cased. A null column
				// gives 0, which matches none of the A/R/E branches and leads straight to the
				// normal completion check.
				assgnType = rs.wasNull()? (char)0 : tStr.toUpperCase().charAt(0);
				auditeeQname = rs.getString(7);
				// processState is only ever set to 2, and only when the row is found. The
				// processState tests below therefore always pass once a row exists.
				processState = 2;
				pWkItem = rs.getInt(8);
				qId = rs.getInt(9);
				date = rs.getString(10) ;
				date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date,true,dbType);       
				expectedWkDelay = rs.getString(11);
				entryDateTime = rs.getString(12);
				currentDate = rs.getString(13);      
				lockedTime = rs.getString(14);

				// ActivityId is optional. When supplied, it must match the row's activity exactly
				// or error 5 is returned and nothing is written.
				if(actId != null && !actId.equals(String.valueOf(activityId)))
				{
					mainCode = 5;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
					WFSUtil.printErr(engine,"Inside WFSError.WM_INVALID_WORKITEM ");
				}
				else
				{

				// Plain time difference by default. It is replaced by a calendar-aware difference
				// when a calendar is associated; if that fails, the error is logged and this value
				// is kept.
				int wkduration=WFSUtil.getTimeDiff(entryDateTime,currentDate,engine);

				// Read by name after the positional reads. EntryDateTime is selected twice
				// (columns 10 and 12): column 10 is converted through TO_DATE and column 12 is
				// kept raw for entryDateTime.
				auditee = rs.getInt("LastProcessedBy");
				auditeename = rs.getString("ProcessedBy");
				associatedFieldName = rs.getString("ProcessName") + "_" + rs.getString("activityname");       
				// rfrTo and rfrBy stay 0 unless there is a parent workitem. The referral branch at
				// 392 can therefore only match child workitems.
				if(pWkItem > 0) {// if some referral needs to be sent back 
					rfrTo = rs.getInt("ReferredTo"); 
					rfrBy = rs.getInt("ReferredBy");
					calendarName = rs.getString("CalendarName");
				} else {
					calendarName = rs.getString("CalendarName");
				}

				// The statement and result set are closed before any further query because pstmt
				// and rs are reused for every statement below.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// get calendar data on basis of calendar name or default calendar for the activity.
				WFCalAssocData wfCalAssocData = WFSUtil.getWICalendarInfo(con, engine, procDefID, String.valueOf(activityId),calendarName); 
				if(wfCalAssocData != null)
				{
					try {
						WFSUtil.printOut(engine,"EntryDateTime:::="+entryDateTime);
						WFSUtil.printOut(engine,"currentDateTime:::="+currentDate);
						WFSUtil.printOut(engine,"CalId:::="+wfCalAssocData.getCalId());
						WFSUtil.printOut(engine,"ProcessDefId:::="+wfCalAssocData.getProcessDefId());
						// Both timestamps must be text in the yyyy-MM-dd HH:mm:ss form, or parse
						// throws and the fallback above applies.
						wkduration = (int)WFCalUtil.getSharedInstance().subtractDate(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(entryDateTime),
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(currentDate),  
								wfCalAssocData.getProcessDefId(), 
								wfCalAssocData.getCalId());
					} catch (Exception e) {
						WFSUtil.printErr(engine, "", e);
					}
				}

				auditStatus = 0;
				// Auditor path, entered only when the item is currently assigned for audit. Only
				// AuditStatus R is acted on here; A is handled at 646 after the lock-owner check.
				if(assgnType == 'A' && processState == 2 && (wkItemState != 5 && wkItemState != 6 ))
				{
					auditStatus = parser.getCharOf("AuditStatus",(char)0,false);
					auditor = userID ;
					auditorname = username;

					if(auditStatus == 'R')  // Reassign
					{
						comments = parser.getValueOf("Comments","",true) ;
						// The Action 32 log records the activity's associated field name in place
						// of the queue name read from the row.
						auditeeQname = associatedFieldName ;
						String assignment = "R";
						String myQueue = auditeename.trim()+WfsStrings.getMessage(1);
						// Autocommit is turned off before the first write so the update, comment
						// and log commit together at 944.
						if (con.getAutoCommit())
							con.setAutoCommit(false);

						// The WHERE clause repeats the locked and unrouted condition. If another
						// request has changed the row, zero rows match and the 6/810 rollback
						// below applies.
						queryStr ="Update WFInstrumentTable set AssignmentType = ?,Q_QueueId=?, Q_UserId=? , AssignedUser=? , " +
								"WorkItemState=? ,Statename=?,Queuename=?, Queuetype=?, Q_DivertedByUserId=?,LockStatus = ?,RoutingStatus=?  " +
								"where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
						pstmt = con.prepareStatement(queryStr);
						WFSUtil.DB_SetString(1,assignment,pstmt,dbType);
						pstmt.setInt(2, qId);
						pstmt.setInt(3,auditee);
						WFSUtil.DB_SetString(4,auditeename,pstmt,dbType);
						pstmt.setInt(5,1);
						WFSUtil.DB_SetString(6,"NOTSTARTED",pstmt,dbType);
						WFSUtil.DB_SetString(7,myQueue,pstmt,dbType);
						WFSUtil.DB_SetString(8,"U",pstmt,dbType);
						pstmt.setInt(9,0);
						WFSUtil.DB_SetString(10,"N",pstmt,dbType);
						WFSUtil.DB_SetString(11,"N",pstmt,dbType);
						WFSUtil.DB_SetString(12,procInstID,pstmt,dbType);
						pstmt.setInt(13,wrkItemID);
						WFSUtil.DB_SetString(14,"N",pstmt,dbType);
						WFSUtil.DB_SetString(15,"Y",pstmt,dbType);
						parameters.add(Arrays.asList(assignment, qId, auditee, auditeename, 1, "NOTSTARTED",
								myQueue, "U", 0, "N", "N",procInstID,wrkItemID, "N", "Y"));
						int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
						parameters.clear();
						if( pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						if(res > 0 ) {
							// A comment row (CommentsType 3) is written only for non-empty
							// comments and only after the update succeeded.
							if(!comments.equals("") )	{
								pstmt = con.prepareStatement("Insert Into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId"+
										", WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime,"+
										" CommentsType) Values (?, ?, ?, ?, ?, ?, ?, ?, ?, "+WFSUtil.getDate(dbType)+", ?)");
								pstmt.setInt(1,procDefID);
								pstmt.setInt(2,activityId);
								WFSUtil.DB_SetString(3,procInstID,pstmt,dbType);
								pstmt.setInt(4,wrkItemID);
								pstmt.setInt(5,userID);
								WFSUtil.DB_SetString(6,username,pstmt,dbType);
								pstmt.setInt(7,auditee);
								WFSUtil.DB_SetString(8,auditeename,pstmt,dbType);
								WFSUtil.DB_SetString(9,comments,pstmt,dbType);
								pstmt.setInt(10,3);
								pstmt.executeUpdate();
								pstmt.close();
								pstmt = null;
							}
							WFSUtil.generateLog(engine, con, 32, procInstID,
									wrkItemID, procDefID, activityId, actName, 0, auditor, auditorname,auditee, auditeeQname, null, null, null, null);
							done = true ;
						}
						else {
							mainCode = 6;
							subCode = 810;
							if (!con.getAutoCommit())	{
								con.rollback();
								con.setAutoCommit(true);
							}
						}
					}
				} else
				if(assgnType == 'R' && processState == 2 && (wkItemState != 5 && wkItemState != 6))
				{
					auditee = userID;
					auditeename = username;
					pstmt = con.prepareStatement(" select Auditoruserindex from UserWorkAudittable "+WFSUtil.getTableLockHintStr(dbType)+
							" where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(dbType));
					pstmt.setInt(1,activityId);
					pstmt.setInt(2,auditee);
					pstmt.setInt(3,procDefID);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs.next()) {
						auditor = rs.getInt(1);

						rs.close();
						rs = null;
						pstmt.close();
						pstmt = null;
						// If the auditor is diverted, meaning the current time lies strictly
						// between fromDate and toDate, the assigned user replaces the auditor.
						// Only one level of diversion is followed.
						pstmt = con.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(dbType)+
								" where Diverteduserindex = ? and fromDate < "+WFSUtil.getDate(dbType)+" " +
								" and toDate > "+WFSUtil.getDate(dbType)+ WFSUtil.getQueryLockHintStr(dbType));
						pstmt.setInt(1,auditor);
						pstmt.execute();
						rs =pstmt.getResultSet();
						if (rs.next())
							auditor = rs.getInt(1);

						if(rs != null) {
							rs.close();
							rs = null;
						}
						if(pstmt != null) {
							pstmt.close();
							pstmt = null;
						}

						pstmt = con.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");
						pstmt.setInt(1,auditor);
						pstmt.execute();
						rs =pstmt.getResultSet();
						if( rs.next())
						{
							auditorname = rs.getString(1) ;
							rs.close();
							rs = null;
							pstmt.close();
							pstmt = null;

							qId = 0 ;
							// Fallback queue name with qId 0, used when the auditor has no
							// personal ("U") queue.
							String myQueue = auditorname.trim()+WfsStrings.getMessage(1);
							pstmt = con.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b "+
									"where a.QueueId =  b.QueueId  and QueueType = "+
									WFSUtil.TO_STRING("U",true,dbType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(dbType));
							pstmt.setInt(1,auditor);
							pstmt.execute();
							rs =pstmt.getResultSet();
							if(rs.next())
							{
								myQueue = rs.getString(1);
								qId = rs.getInt(2);
							}
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
							if( con.getAutoCommit())
								con.setAutoCommit(false);

							// send the workitem back to the auditor
							queryStr = "Update WFInstrumentTable set AssignmentType = ?, Q_QueueId=?, Q_UserId=?, AssignedUser=?, "+
									"WorkItemState=?, Statename=?, Queuename=?, Queuetype=?, Q_DivertedByUserId=?, LockStatus = ?, "+
									"RoutingStatus=?  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus=? and LockStatus = ?" ;

							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,"A",pstmt,dbType);
							pstmt.setInt(2, qId);
							pstmt.setInt(3,auditor);
							WFSUtil.DB_SetString(4,auditorname,pstmt,dbType);
							pstmt.setInt(5,1);
							WFSUtil.DB_SetString(6,"NOTSTARTED",pstmt,dbType);
							WFSUtil.DB_SetString(7,myQueue,pstmt,dbType);
							WFSUtil.DB_SetString(8,"U",pstmt,dbType);
							pstmt.setInt(9,0);
							WFSUtil.DB_SetString(10,"N",pstmt,dbType);
							WFSUtil.DB_SetString(11,"N",pstmt,dbType);
							WFSUtil.DB_SetString(12,procInstID,pstmt,dbType);
							pstmt.setInt(13,wrkItemID);
							pstmt.setString(14,"N");
							pstmt.setString(15,"Y");
							parameters.add(Arrays.asList("A", qId, auditor, auditorname, 1,"NOTSTARTED",
									myQueue,"U", 0, "N", "N",procInstID,wrkItemID,"N","Y" ));
							int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if (res > 0)
								done = true ;
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						} else {
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						}
					} else {
						if(rs != null) {
							rs.close();
							rs = null;
						}
						if(pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
					}

				} else
					if(assgnType == 'E' && wkItemState == 2 && rfrTo == 0  && rfrBy != 0){

						if(con.getAutoCommit()) {
							con.setAutoCommit(false);
						}

						int q_queueId = 0 ;
						String qUserStr = " " ;

						// get Q_QueueID of the parent workitem if it is in a queue
						queryStr ="Select Q_QueueID from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus= ?" ;
						pstmt = con.prepareStatement(queryStr);
						WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
						pstmt.setInt(2,pWkItem);
						WFSUtil.DB_SetString(3,"R",pstmt,dbType);
						parameters.add(Arrays.asList(procInstID, pWkItem, "R"));
						WFSUtil.jdbcExecute(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
						rs = pstmt.getResultSet();
						if( rs.next())
						{
							q_queueId = rs.getInt("Q_QueueID");
							// When the parent sits in a queue, its user assignment is cleared.
							// Otherwise qUserStr stays blank and the SET list starts at
							// WorkItemState.
							if( q_queueId != 0) {
								qUserStr = " Q_UserId = 0 , ";
							}
						}
						if( pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if(rs != null) {
							rs.close();
						}

						// set the parent workitem running again
						queryStr = "Update WFInstrumentTable set "+qUserStr+" WorkItemState=? ,Statename=?, "+
								"Q_DivertedByUserId=?, LockStatus = ?,RoutingStatus=?  where ProcessInstanceID = ? " +
								"and WorkItemID = ? and RoutingStatus= ?";
						pstmt = con.prepareStatement(queryStr);
						pstmt.setInt(1,2);
						WFSUtil.DB_SetString(2,"RUNNING",pstmt,dbType);
						pstmt.setInt(3,0);
						WFSUtil.DB_SetString(4,"N",pstmt,dbType);
						WFSUtil.DB_SetString(5,"N",pstmt,dbType);
						WFSUtil.DB_SetString(6,procInstID,pstmt,dbType);
						pstmt.setInt(7,pWkItem);
						WFSUtil.DB_SetString(8,"R",pstmt,dbType);
						parameters.add(Arrays.asList(2, "RUNNING", 0, "N", "N",procInstID,pWkItem,"R", "N" ));
						int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
						parameters.clear();
						pstmt.close();
						pstmt = null;

						// If no parent row with RoutingStatus R was updated, nothing else happens
						// here and done stays false, so the normal completion checks still apply.
						if(res > 0 ) {

							queryStr = "Update WFInstrumentTable Set ReferredToName = null, ReferredTo = null where ProcessInstanceID = ? and WorkItemID = ?";
							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
							pstmt.setInt(2,pWkItem);
							parameters.add(Arrays.asList(procInstID, pWkItem));
							int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							// delete entry	corresponding to the generated workitem Id
							queryStr = "Delete from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?";
							pstmt = con.prepareStatement(queryStr);
							WFSUtil.DB_SetString(1,procInstID,pstmt,dbType);
							pstmt.setInt(2,wrkItemID);
							parameters.add(Arrays.asList(procInstID, wrkItemID));
							int res2 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;

							if( res1 > 0 && res2 > 0) {
								done = true;
								pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
								pstmt.setInt(1,rfrBy);
								pstmt.execute();
								rs = pstmt.getResultSet();
								String rfrByName = "";
								if( rs.next() )
									rfrByName = rs.getString(1);
								if (rs != null) {
									rs.close();
									rs = null;
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								WFSUtil.generateLog(engine, con, 43, procInstID, wrkItemID, procDefID, activityId, actName , 0, userID, username, rfrBy, rfrByName, null, null, null, null);
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
					}

				// Ordinary completion requires the item to be in state 2 or 4 and locked by the
				// caller. Otherwise done stays false and error 6 is returned at 875.
				if(!done && (wkItemState == 2 || wkItemState == 4) && lockedBy == userID )	{
					// Non-auditor completion first checks whether this user's work is sampled for
					// audit. With no UserWorkAudittable row, it falls through to plain completion
					// at 789.
					if(assgnType != 'A' && processState == 2)	{
						auditee = userID ;
						auditeename = username ;
						pstmt = con.prepareStatement(" select Auditoruserindex , Percentageaudit , WorkItemCount from UserWorkAudittable "+WFSUtil.getTableLockHintStr(dbType)+" where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? "+WFSUtil.getQueryLockHintStr(dbType));
						pstmt.setInt(1,activityId);
						pstmt.setInt(2,auditee);
						pstmt.setInt(3,procDefID);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if( rs.next()) {
							auditor = rs.getInt(1) ;
							int prcnt = rs.getInt(2);
							// WorkItemCount holds a bit pattern stored as a base-36 string. Each
							// completion consumes the lowest bit, and a set bit sends this
							// workitem to the auditor. A column value that is not valid base 36
							// throws NumberFormatException, which becomes error 400/802.
							BigInteger b = new BigInteger(rs.getString(3),36);
							rs.close();
							rs = null;
							pstmt.close();
							pstmt = null;

							// A value of exactly 1 has bitLength 1, meaning only the top marker
							// bit is left, so a fresh pattern is generated from Percentageaudit
							// before testing. For example, "5" is binary 101: audit, then 10 (no
							// audit), then 1, which triggers regeneration.
							if( b.bitLength() == 1)
								b = new BigInteger(WFSUtil.generateRandomPattern(prcnt,36),36);
							if( b.testBit(0) )
							{
								pstmt = con.prepareStatement(" Select AssignedUserindex from Userdiversiontable "+WFSUtil.getTableLockHintStr(dbType)+" where Diverteduserindex = ? and fromDate < "+WFSUtil.getDate(dbType)+"  and toDate > "+WFSUtil.getDate(dbType)+" ");
								pstmt.setInt(1,auditor);
								pstmt.execute();
								rs =pstmt.getResultSet();
								if( rs.next())
									auditor = rs.getInt(1);
								if (rs != null) {
									rs.close();
									rs = null;
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								pstmt = con.prepareStatement(" Select Username from WFUserView where UserIndex = ? ");
								pstmt.setInt(1,auditor);
								pstmt.execute();
								rs =pstmt.getResultSet();
								if( rs.next())
								{
									auditorname = rs.getString(1) ;
									rs.close();
									rs = null;
									pstmt.close();
									pstmt = null;

									qId = 0 ;
									String myQueue = auditorname.trim()+WfsStrings.getMessage(1);
									pstmt = con.prepareStatement(" Select QueueName , a.QueueId from QuserGroupView a , QueueDefTable b "+WFSUtil.getTableLockHintStr(dbType)+" where a.QueueId =  b.QueueId  and QueueType = "+WFSUtil.TO_STRING("U",true,dbType)+" and UserID = ? "+WFSUtil.getQueryLockHintStr(dbType));
									pstmt.setInt(1,auditor);
									pstmt.execute();
									rs =pstmt.getResultSet();
									if(rs.next())
									{
										myQueue = rs.getString(1);
										qId = rs.getInt(2);
									}


									if(rs != null) {
										rs.close();
										rs = null;
									}
									if(pstmt != null) {
										pstmt.close();
										pstmt = null;
									}

									// send the workitem to the auditor
									if( con.getAutoCommit())
										con.setAutoCommit(false);

									// LastProcessedBy/ProcessedBy are set to the completing user
									// here. When the auditor later completes, those columns are
									// read back at 146-147 as the auditee.
									queryStr ="Update WFInstrumentTable set LastProcessedBy=?,ProcessedBy=? ,AssignmentType = ?,Q_QueueId=?, Q_UserId=? , AssignedUser=? , WorkItemState=? ,Statename=?, Queuename=?, Queuetype=?, Q_DivertedByUserId=?, LockStatus = ?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
									pstmt = con.prepareStatement(queryStr);
									pstmt.setInt(1,userID);
									WFSUtil.DB_SetString(2,username,pstmt,dbType);
									WFSUtil.DB_SetString(3,"A",pstmt,dbType);
									pstmt.setInt(4, qId);
									pstmt.setInt(5,auditor);
									WFSUtil.DB_SetString(6,auditorname,pstmt,dbType);
									pstmt.setInt(7,1);
									WFSUtil.DB_SetString(8,"NOTSTARTED",pstmt,dbType);
									WFSUtil.DB_SetString(9,myQueue,pstmt,dbType);
									WFSUtil.DB_SetString(10,"U",pstmt,dbType);
									pstmt.setInt(11,0);
									WFSUtil.DB_SetString(12,"N",pstmt,dbType);
									WFSUtil.DB_SetString(13,procInstID,pstmt,dbType);
									pstmt.setInt(14,wrkItemID);
									pstmt.setString(15,"N");
									pstmt.setString(16,"Y");
									parameters.add(Arrays.asList(userID, username, "A", qId, auditor, auditorname,1 , "NOTSTARTED", myQueue, "U", 0, "N", procInstID, wrkItemID, "N", "Y"));
									int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
									parameters.clear();
									pstmt.close();
									pstmt = null;

									if(res > 0 )	{
										done = true ;
										// Action 34 is what the auditor's completion path later
										// searches for at 711 to recover the auditee id and queue
										// name.
										WFSUtil.generateLog(engine,con, 34,procInstID,wrkItemID,procDefID,activityId ,actName,0,auditor, auditorname, auditee, auditeeQname, null, null, null, null);
									}
									else	{
										mainCode = 6;
										subCode = 810;
										if (!con.getAutoCommit()) {
											con.rollback();
											con.setAutoCommit(true);
										}
									}
								}
								else {
									if(rs != null) {
										rs.close();
										rs = null;
									}
									if(pstmt != null) {
										pstmt.close();
										pstmt = null;
									}
								}
							} // end of if  bitwise logic condition

							// advance the audit pattern
							b = b.shiftRight(1);
							// Keyed by userID, which equals auditee on this path, so it updates
							// the same row read at 500.
							pstmt = con.prepareStatement(" Update UserWorkAudittable Set WorkItemCount = ? where AuditActivityId =  ? and UserIndex = ? and ProcessDefID = ? ");
							WFSUtil.DB_SetString(1,b.toString(36),pstmt,dbType);
							pstmt.setInt(2,activityId);
							pstmt.setInt(3,userID);
							pstmt.setInt(4,procDefID);
							pstmt.executeUpdate();

							pstmt.close();
							pstmt = null;
						} // end of fetching "next" condition
						else {
							if(rs != null) {
								rs.close();
								rs = null;
							}
							if(pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						}
					} // end of the first user define condition

					// Auditor Stage Completed if conditon
					else if(!done && auditStatus == 'A' && assgnType == 'A' && processState == 2 && ( wkItemState != 1 || wkItemState != 5 || wkItemState != 6))
					{
						int res = 0;						
						// Without synchronous routing, the item is released (LockStatus N, lock
						// fields cleared) with RoutingStatus Y for later routing. With synchronous
						// routing, it is left locked and routed in-process at 916 inside this same
						// transaction.
						if(!bSynchronousRoutingFlag)
						{
							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set AssignmentType = ?, WorkItemState=? ,Statename=?, PreviousStage=? "+
									",LockStatus = ?,RoutingStatus=?, LockedByName=null,AssignedUser= null, LockedTime=null, Q_UserId=0,validtill = null, Q_DivertedByUserId=0, Q_QueueId=0,EntryDateTime = "+WFSUtil.getDate(dbType)+"  where ProcessInstanceID = ? and WorkItemID = ? and " +
									"LockStatus = ? and RoutingStatus = ?  ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setString(1,"Y");
							pstmt.setInt(2,6);
							pstmt.setString(3,"COMPLETED");
							pstmt.setString(4,actName);
							pstmt.setString(5,"N");
							pstmt.setString(6,"Y");
							WFSUtil.DB_SetString(7,procInstID,pstmt,dbType);
							pstmt.setInt(8,wrkItemID);
							pstmt.setString(9,"Y");
							pstmt.setString(10,"N");
							parameters.add(Arrays.asList("Y",6,"COMPLETED",actName,"N","Y",procInstID,wrkItemID));
							res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if(res <= 0 ) {
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()) {
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
						else{

							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set AssignmentType = ?, WorkItemState = ?, "+
									"Statename = ?,PreviousStage = ? ,RoutingStatus = ?,Q_QueueId=0,validtill = null" +
									",AssignedUser= null where ProcessInstanceID = ? and WorkItemID = ? and LockStatus = ? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setString(1,"Y");
							pstmt.setInt(2,6);
							pstmt.setString(3,"COMPLETED");
							pstmt.setString(4,actName);
							pstmt.setString(5,"Y");
							WFSUtil.DB_SetString(6,procInstID,pstmt,dbType);
							pstmt.setInt(7,wrkItemID);
							pstmt.setString(8,"Y");
							parameters.add(Arrays.asList("Y",6,"COMPLETED",actName,"Y",procInstID,wrkItemID,"Y"));
							res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
						}

						// In the synchronous branch res is not tested above, so a zero row count
						// is caught here at 706 instead.
						if( mainCode == 0)
						{
							if(res != 0)
							{
								doneFlag = true;
								done = true ;

								// Fetches only the newest log row with ActionID 34 for this
								// instance, activity and workitem. Its AssociatedFieldID and
								// AssociatedFieldName are taken as the auditee and its queue name;
								// with no row, the values from the workitem row are kept.
								pstmt = con.prepareStatement("Select * From "+"(Select "+WFSUtil.getFetchPrefixStr(dbType,1)+" " +
										"AssociatedFieldID, AssociatedFieldName from "+ tableName +" where ActionID = ? and ProcessInstanceId = ? " +
										"and ActivityId =  ? and WorkItemID = ? "+" ORDER BY ActionDateTime DESC) "+tableName+ WFSUtil.getFetchSuffixStr(dbType,1," Where "));
								pstmt.setInt(1,34);
								WFSUtil.DB_SetString(2,procInstID,pstmt,dbType);
								pstmt.setInt(3,activityId);
								pstmt.setInt(4,wrkItemID);
								pstmt.execute();
								rs = pstmt.getResultSet();
								if( rs.next()) {
									auditee = rs.getInt(1);
									auditeeQname = rs.getString(2);
								}
								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								// Runs before auditeename is refreshed at 756, so the queue lookup
								// uses the ProcessedBy name read from the workitem row.
								pstmt = con.prepareStatement("Select Queueid from QueueDeftable "+WFSUtil.getTableLockHintStr(dbType)+" where Queuename = ? ");
								WFSUtil.DB_SetString(1,auditeename,pstmt,dbType);
								pstmt.execute();
								rs =pstmt.getResultSet() ;
								if(rs.next())
								{
									qId = rs.getInt(1);
								}
								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								// fetch name of auditee as in the log for same

								pstmt = con.prepareStatement(" Select UserName from WFUserView where UserIndex = ? ");
								pstmt.setInt(1,auditee);
								pstmt.execute();
								rs = pstmt.getResultSet();
								if(rs.next())
									auditeename = rs.getString(1);

								if( rs != null) {
									rs.close();
									rs = null;
								}
								if ( pstmt != null) {
									pstmt.close();
									pstmt = null;
								}

								// Process-type participants are logged as "System" with id 0. This
								// is done after the update, so ProcessedBy in WFInstrumentTable
								// keeps the real user.
								if(participant.gettype() == 'P') {
									username = "System";
									userID = 0 ;
								}
								// Delete if any escalation for the processInstance 
								WFSUtil.deleteEscalation(engine, con, procInstID, wrkItemID, procDefID, activityId);

								WFSUtil.generateLog(engine,con, 27,procInstID,wrkItemID,procDefID,activityId ,actName,qId,auditee, auditeename, 0, null, currentDate, entryDateTime, lockedTime, expectedWkDelay,calendarName);
								WFSUtil.generateLog(engine,con, 8,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, null, lockedTime, null, 1);
								WFSUtil.generateLog(engine,con, 33,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, null, null, null, null);
								completionTime = String.valueOf(wkduration);
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit()) {
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
					} // end of else if loop for Auditor
					// Plain completion runs only when no audit, referral or auditor step has
					// already handled the item.
					if(!done && ( processState == 2 || processState > 6 ) && ( wkItemState != 1 || wkItemState != 5 || wkItemState != 6 )){
						// else normal completion of task execution  
						if(!bSynchronousRoutingFlag)
						{
							if( con.getAutoCommit() )
								con.setAutoCommit(false);
							queryStr =" Update WFInstrumentTable set LastProcessedBy=?, ProcessedBy = ?,"+
									"AssignmentType=?, Q_UserId = ?, WorkItemState=?, Statename=?, " +
									"PreviousStage= ? ,Q_DivertedByUserId = 0, LockStatus = ?, RoutingStatus=?, " +
									"LockedByName=null, LockedTime=null,AssignedUser= null, Q_Queueid=0,validtill = null " +
									"where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setInt(1,userID);
							pstmt.setString(2,username);
							pstmt.setString(3,"Y");
							pstmt.setInt(4,0);
							pstmt.setInt(5,6);
							pstmt.setString(6,"COMPLETED");
							pstmt.setString(7,actName);
							pstmt.setString(8,"N");
							pstmt.setString(9,"Y");
							WFSUtil.DB_SetString(10,procInstID,pstmt,dbType);
							pstmt.setInt(11,wrkItemID);
							pstmt.setString(12,"N");
							pstmt.setString(13,"Y");
							parameters.add(Arrays.asList(userID, username, "Y", 0, 6, "COMPLETED", actName,"N", "Y", procInstID, wrkItemID,"N","Y"));
							int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
							if(res > 0 )	{
								done = true;
							}
							else	{
								mainCode = 6;
								subCode = 810;
								if (!con.getAutoCommit())	{
									con.rollback();
									con.setAutoCommit(true);
								}
							}
						}
						else
						{
							if(con.getAutoCommit())
								con.setAutoCommit(false);
							queryStr ="Update WFInstrumentTable set LastProcessedBy = ?, ProcessedBy = ?, "+
									"AssignmentType = ?, Q_UserId = ?, WorkItemState = ?, Statename = ?, PreviousStage = ?,"+
									"RoutingStatus = ?, Q_Queueid=0,AssignedUser= null,validtill = null  Where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus=? ";
							pstmt = con.prepareStatement(queryStr);
							pstmt.setInt(1,userID);
							pstmt.setString(2,username);
							pstmt.setString(3,"Y");
							pstmt.setInt(4,0);
							pstmt.setInt(5,6);
							pstmt.setString(6,"COMPLETED");
							pstmt.setString(7,actName);
							pstmt.setString(8,"Y");
							pstmt.setString(9,procInstID);
							pstmt.setInt(10,wrkItemID);
							pstmt.setString(11,"N");
							pstmt.setString(12,"Y");
							parameters.add(Arrays.asList(userID, username, "Y", 0, 6, "COMPLETED", actName, "Y", procInstID, wrkItemID,"N", "Y"));
							WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt,parameters, debugFlag, engine);
							parameters.clear();
							pstmt.close();
							pstmt = null;
						}

						// Also reached in synchronous mode, whose update count is not examined.
						if( mainCode == 0) {
							doneFlag = true;
							done = true ;

							if(participant.gettype() == 'P') {
								username = "System";
								userID = 0 ;
							}
							// Delete if any escalation for the processInstance 
							WFSUtil.deleteEscalation(engine, con, procInstID, wrkItemID, procDefID, activityId);
							WFSUtil.generateLog(engine,con, 27,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, entryDateTime, lockedTime, expectedWkDelay,calendarName);
							WFSUtil.generateLog(engine,con, 8,procInstID,wrkItemID,procDefID,activityId ,actName,qId,userID, username, 0, null, currentDate, null, lockedTime, null, 1);
							completionTime = String.valueOf(wkduration);
						}
					} // end completion task execution of non Auditor user

				} // end of first if condition
				if (!done) {
					mainCode = 6;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			}
			else
			{
				if( rs != null) {
					rs.close();
					rs = null;
				}
				if ( pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				mainCode = 6;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

		} else	{
			mainCode = 11;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = WFSErrorMsg.getMessage(subCode);
			errType = "TEMPORARY";
		}

		// The response is built only on success. Routing runs only for a real completion
		// (doneFlag) in synchronous mode, and before the commit at 944.
		if (mainCode == 0) {
			outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("WMCompleteWorkItem"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");			
			if(doneFlag && bSynchronousRoutingFlag)
			{
				// retInfo is read by position. Indexes 0-7 are source activity, source block,
				// target activity, target block, target queue id, target queue type, target
				// instance and target workitem.
				String[] retInfo = WFRoutingUtil.routeWorkitem(con, procInstID,wrkItemID,procDefID,engine,bSynchronousRoutingFlag);
				if(activityId != -1 && retInfo != null)	
				{
					String srcActivityId = retInfo[0];
					String srcBlockId = retInfo[1];
					String targetActivityID = retInfo[2];
					String targetBlockId = retInfo[3];
					String targetQueueId = retInfo[4];
					String targetQueueType = retInfo[5];
					String targetProcessInstanceId = retInfo[6];
					String targetWorkitemId = retInfo[7];
					// Target details are returned only when the source is in a non-zero block and
					// the target is in that same block.
					if (!srcBlockId.equalsIgnoreCase("0") && (srcBlockId.equalsIgnoreCase(targetBlockId)) )
					{
						outputXML.append("<TargetActivityID>" + targetActivityID		+ "</TargetActivityID>");
						outputXML.append("<TargetQueueID>" + targetQueueId + "</TargetQueueID>");
						outputXML.append("<TargetQueueType>" + targetQueueType	+ "</TargetQueueType>");
						outputXML.append("<TargetProcessInstanceId>" + targetProcessInstanceId	+ "</TargetProcessInstanceId>");
						outputXML.append("<TargetWorkitemId>" + targetWorkitemId + "</TargetWorkitemId>");
					}
				}
			}
			outputXML.append(gen.writeValueOf("EntryDateTime",  entryDateTime));
			outputXML.append(gen.writeValueOf("CompletionTime",  completionTime));
			outputXML.append(gen.writeValueOf("ProcessInstanceId", procInstID));
			outputXML.append(gen.writeValueOf("WorkitemId",  String.valueOf(wrkItemID)));
			outputXML.append(gen.writeValueOf("ActivityName", actName));
			outputXML.append(gen.writeValueOf("ActivityId", String.valueOf(activityId)));
			outputXML.append(gen.closeOutputFile("WMCompleteWorkItem"));
			// The only commit. After it autocommit is true again, so the rollback in finally does
			// nothing.
			if (!con.getAutoCommit()) {
				con.commit();
				con.setAutoCommit(true);
			}
		}
		} catch(SQLException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// For vendor code 0, a description is set only for SQLState 08S01 (communication link
			// failure); otherwise descr stays null.
			if (e.getErrorCode()==0){
				if( e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()+ "(SQL State : "+e.getSQLState()+ ")";
				}
			}
			else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Any path that left autocommit off without reaching 944 has all its writes undone
			// here.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception rollbackException) {}
			try {
				if(rs != null)
				{
					rs.close();rs = null;
				}
			} catch(SQLException sqle) {}
			try {
				if(pstmt != null)
				{
					pstmt.close();pstmt = null;
				}
			} catch(SQLException sqle) {}
			// Returning from finally replaces the normal return, so every non-zero mainCode yields
			// the error XML.
			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option,engine,gen,mainCode,subCode,errType,subject,descr);
				return errorString;
			}
		}
		// outputXML is built only when mainCode is 0; every other case has already returned at
		// 1018.
		return outputXML.toString();
}
	        

    /**
     * Moves a work item to another user: checks the session and the item's
     * state, resolves the target user and any diversion, updates the
     * instrument table, and logs the change.
     */
    public String WMReassignWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null, errType = "TEMPORARY", comments = "";
        int Q_DivertedByUserId = 0;
        String Q_DivertedByUserName = "";

        WFConfigurationLocator configLocator = null;
        boolean debugFlag = false;
        ArrayList parameters = new ArrayList();
        String queryString = null;
        String engine="";
        String options = parser.getValueOf("Option", "", false);
        try {        
            int sessionId = parser.getIntOf("SessionId", 0, false);
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);			
            int workitemId = parser.getIntOf("WorkItemId", 0, false);
            parser.getValueOf("SourceUser", "", true);
            String TargetUser= parser.getValueOf("TargetUser", "", false);
            engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
            debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
            String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
            boolean rightsFlag = parser.getValueOf("RightFlag", "010000", true).equalsIgnoreCase("010100");
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
            int spaceIndex = processInstanceId.indexOf(" ");
            long start=0;
            long end=0;
			XMLParser parser1=null;
			
			// keep only the part before the first space
			if (spaceIndex > -1)
			processInstanceId = processInstanceId.substring(0, spaceIndex);                                        	
            
			//Reassign Workitem
            if (participant != null && participant.gettype() == 'U') {
                int userId = participant.getid();
				String userName = participant.getname();
				
				 // Check if workitem is expired
                if(WFSUtil.isWorkItemExpired(con,dbType,processInstanceId, workitemId, sessionId, userId, debugFlag, engine))
                {
					mainCode = 400;
					subCode = 27;
                	subject = WFSErrorMsg.getMessage(mainCode);
                    errType = "TEMPORARY";
                    descr = WFSErrorMsg.getMessage(subCode);
                	return WFSUtil.generalError(options,engine,gen, mainCode, subCode, errType, subject, descr);
                }

                boolean isAdmin = participant.getscope().equals("ADMIN");
				
                WFSUtil.printOut(engine,"asAdmin :" + isAdmin);
                queryString = "Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,AssignmentType from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID=? and WorkItemID=? and routingStatus = ? ";
                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
		pstmt.setInt(2, workitemId);
                WFSUtil.DB_SetString(3, "N", pstmt, dbType);
                parameters.add(Arrays.asList(new Serializable[]{ processInstanceId, workitemId, "N" }));
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userId, queryString, pstmt, parameters, debugFlag, engine);
                parameters.clear();

                if (rs.next()) {
					if ((!isAdmin) && rightsFlag==false) {                                                    	
						StringBuilder wmGetWorkItemInputXml = new StringBuilder();
						wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
						wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
						wmGetWorkItemInputXml.append("<SessionId>").append(sessionId).append("</SessionId>");
						wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>");
						wmGetWorkItemInputXml.append("<WorkItemId>").append(workitemId).append("</WorkItemId>");
						wmGetWorkItemInputXml.append("<UtilityFlag>").append(utilityFlag).append("</UtilityFlag>");
						wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
						
						parser1 = new XMLParser();
						String wmGetWorkItemOutputXml = "";
						parser1.setInputXML(wmGetWorkItemInputXml.toString());
						try {
							start=System.currentTimeMillis();
							wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem",engine, con, parser1, gen);															
							parser1.setInputXML(wmGetWorkItemOutputXml);
							end=System.currentTimeMillis();
							WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", start, end, 0,wmGetWorkItemInputXml.toString(),wmGetWorkItemOutputXml);
							wmGetWorkItemInputXml = null;
							mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
						} catch (WFSException wfs) {
							WFSUtil.printErr(engine,"[WMGetworkItem] : WFSException in WMGetworkItem");
							WFSUtil.printErr(engine,wfs);
							mainCode = wfs.getErrorCode();
						}
					}
                                        if (mainCode == 0) {
				int wState = rs.getInt(1);
				String lockedBy = rs.getString(2);
					lockedBy = (rs.wasNull())? "" : lockedBy;
				int qId = rs.getInt(3);
				int procDefID=rs.getInt(4);
				int activityId=rs.getInt(5);
				String actName=rs.getString(6);
				String sMyQueue=TargetUser.trim() + WfsStrings.getMessage(1);
				String assignmenttype=rs.getString(7);
                                int target = 0;
                                String emailnotify = "N";
                                char allowReassign = 'N';
				comments = parser.getValueOf("Comments","",true);							
                                configLocator = WFConfigurationLocator.getSharedInstance();
                                String strConfigFileName=configLocator.getPath("Omniflow_Config_Location") + "WFSConfig" + File.separator + "WFAppConfigParam.xml";
                                XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
                                emailnotify = parserTemp.getValueOf("NotifyByEmail", "N", false);

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				if (wState >= 3 && wState <= 6 || assignmenttype.equalsIgnoreCase("E")) {
                                    mainCode = 6;
                                    subCode = 813;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                } else {

                                    if (isAdmin || qId == 0 || rightsFlag==true)
                                    {
                                    	pstmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView where Upper(UserName) = ? ");
                                    	WFSUtil.DB_SetString(1, TargetUser.toUpperCase(), pstmt, dbType);
                                    	pstmt.execute();
                                    	rs = pstmt.getResultSet();

                                        if (rs.next() )
                                        {
                                            target = rs.getInt("UserIndex");
                                            TargetUser = rs.getString("UserName").trim();                                                  
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		}

                                    }
                                    else
                                    {
                            		pstmt = con.prepareStatement
						(" Select AllowReassignment from QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueId = ? ");
                                        pstmt.setInt(1, qId);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();

                                        if (rs.next())
                                        {
                                            String allow = rs.getString(1);
                                            allowReassign =  (rs.wasNull()) ? 'N' : allow.charAt(0);
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		}   

                                        if (allowReassign == 'Y'){

	                       		pstmt = con.prepareStatement
						(" Select UserIndex, UserName from WFUserView , QUserGroupView " +
						 "where UPPER(UserName)= ? and QueueId = ? and UserId = UserIndex " + WFSUtil.getQueryLockHintStr(dbType));
											 String queryRev = "Select UserIndex, UserName from WFUserView , QUserGroupView " +
						 "where UPPER(UserName)= ? and QueueId = ? and UserId = UserIndex " + WFSUtil.getQueryLockHintStr(dbType);
                                    	WFSUtil.DB_SetString(1, (TargetUser.toUpperCase()), pstmt, dbType);
                                    	pstmt.setInt(2, qId);
                                    	pstmt.execute();
                                    	rs = pstmt.getResultSet();

                                        if (rs.next() )
                                        {
                                            target = rs.getInt("UserIndex");
                                            TargetUser = rs.getString("UserName").trim();                                                  
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		} 

                                    }
                                    else 
                                    {
                                        mainCode = 400;
						subCode = 840;

                                        subject = WFSErrorMsg.getMessage(subCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                    }
                                }

                                if (mainCode == 0)
                                {                                                            
                                    if (target > 0)
                                    {
					int divertId = WFSUtil.getDivert(con,target, dbType);

                    			if( divertId != target )
                                            {
                                                pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                                pstmt.setInt(1, divertId);
                                                pstmt.execute();
                                                rs = pstmt.getResultSet();

                                                if (rs!= null && rs.next()){
                                                        Q_DivertedByUserName = TargetUser;
                                                    	TargetUser = rs.getString("UserName").trim();
                                                        Q_DivertedByUserId = target;
                                                        target = divertId;
                                                }
                                                else
                                                {	    
                                                    mainCode = 14;
                                                    subCode = 0;
                                                    subject = WFSErrorMsg.getMessage(mainCode);
                                                    descr = WFSErrorMsg.getMessage(subCode);
                                                    errType = "TEMPORARY";                             
                                                }

                                                if (rs != null)
                                                {
                                                    rs.close();
                                                    rs = null;
                                                }

                                                if (pstmt != null)
                                                {
                                                        pstmt.close();
                                                        pstmt = null;
                                                }
                                            }
                                          
                                            sMyQueue = TargetUser.trim() + WfsStrings.getMessage(1);
                                    }
                                    else
                                    {
				 	mainCode = 14;
					subCode = 0;							
				 	subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
                                     }
                                }
                            }
			    //Query update instrument table for target user
				if(mainCode == 0) { 
                                    if (wState >= 3 && wState <= 6 || target <= 0
                                        || allowReassign != 'Y' && !isAdmin && qId != 0) {
                                        mainCode = 6;
                                        subCode = 814;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        errType = "TEMPORARY";
                                    } else {

                                        if (emailnotify.equalsIgnoreCase("N"))
                                        {
                                           pstmt = con.prepareStatement
                                            ("Select NotifyByEmail from UserPreferencesTable " + WFSUtil.getTableLockHintStr(dbType) + " where UserID = ? and ObjectType = 'U' ");
                                           pstmt.setInt(1, target);
                                           pstmt.execute();
                                           rs = pstmt.getResultSet();

                                           if (rs.next())
                                           {
                                               emailnotify = rs.getString(1);
                                               emailnotify = (rs.wasNull()? "N" : emailnotify);    
                                           }

                                           if (rs != null)
                                           {
                                              rs.close();
                                              rs = null;
                                           }

                                           if (pstmt != null)
                                           {
                                              pstmt.close();
                                              pstmt = null;
                                           }                           

                                           if( !comments.equals("") )
                                           {
                                              if(con.getAutoCommit())
                                                  con.setAutoCommit(false);
                                           }
                                        }

                                        if (mainCode == 0)
                                        {                                           
                                          if(con.getAutoCommit())
                                              con.setAutoCommit(false);
                                            
						if(assignmenttype!=null && assignmenttype.equalsIgnoreCase("A"))
							queryString = "Update WFInstrumentTable Set Q_QueueId =  ?, Q_UserId = ?,  " +
									"AssignedUser = ?, FilterValue = null, WorkItemState = 1,  Statename = " + WFSUtil.TO_STRING("NOTSTARTED", true, dbType) + ", " +
									"Queuename = ?, Queuetype = ?, NotifyStatus = ?, Q_DivertedByUserId = ?,LockStatus=?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";
						else
							queryString = "Update WFInstrumentTable Set AssignmentType = " + WFSUtil.TO_STRING("F", true, dbType) + ",Q_QueueId =  ?, Q_UserId = ?,  " +
									"AssignedUser = ?, FilterValue = null, WorkItemState = 1,  Statename = " + WFSUtil.TO_STRING("NOTSTARTED", true, dbType) + ", " +
									"Queuename = ?, Queuetype = ?, NotifyStatus = ?, Q_DivertedByUserId = ?,LockStatus=?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";


                                        pstmt = con.prepareStatement(queryString);
                                        pstmt.setInt(1, 0);
                                        pstmt.setInt(2, target);                                   
                                        WFSUtil.DB_SetString(3, TargetUser, pstmt, dbType);
                                        WFSUtil.DB_SetString(4, sMyQueue, pstmt, dbType);
                                        WFSUtil.DB_SetString(5, "U", pstmt, dbType);
                                        WFSUtil.DB_SetString(6, emailnotify.trim(), pstmt, dbType);
                                        pstmt.setInt(7, Q_DivertedByUserId);
                                        WFSUtil.DB_SetString(8, "N", pstmt, dbType);
                                        WFSUtil.DB_SetString(9, processInstanceId, pstmt, dbType);
                                        pstmt.setInt(10, workitemId);
                                        WFSUtil.DB_SetString(11, "N", pstmt, dbType);
                                        parameters.add(Arrays.asList(new Serializable[]{0, target, TargetUser, sMyQueue, "U", emailnotify.trim(),Q_DivertedByUserId,"N",processInstanceId,workitemId,"N"}));
                                        int res = WFSUtil.jdbcExecuteUpdate(processInstanceId, sessionId, userId, queryString, pstmt, parameters, debugFlag, engine);
                                        parameters.clear();
                                        pstmt.close();
                                        pstmt=null;

                                        if(res <= 0){
                                            if(!con.getAutoCommit())
                                            {
                                                con.rollback();
                                                con.setAutoCommit(true);

                                            }
                                            mainCode = 6;
                                            subCode = 810;
                                            subject = WFSErrorMsg.getMessage(mainCode);
                                            descr = WFSErrorMsg.getMessage(subCode);
                                        }

                                        if (mainCode == 0)
                                        {
                                            if (!comments.equals(""))
                                            {
                                                pstmt = con.prepareStatement("Insert Into " +
                                                        "WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) " +
                                                        "Values (?, ?, ?, ?, ?, ?, ?, ?, ?, " + WFSUtil.getDate(dbType) + ", ?)");
						pstmt.setInt(1, procDefID);
						pstmt.setInt(2, activityId);
                                                WFSUtil.DB_SetString(3, processInstanceId, pstmt, dbType);
                                                pstmt.setInt(4, workitemId);
                                                pstmt.setInt(5, userId);
                                                WFSUtil.DB_SetString(6, userName, pstmt, dbType);
                                                pstmt.setInt(7, target);
                                                WFSUtil.DB_SetString(8, TargetUser, pstmt, dbType);
                                                WFSUtil.DB_SetString(9, comments, pstmt, dbType);
                                                pstmt.setInt(10, 2);
                                                pstmt.executeUpdate();
                                                
                                                pstmt.close();
                                                pstmt = null;
                                            }

                                            if(!con.getAutoCommit())
                                            {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }

                                            if (Q_DivertedByUserId != 0)
                                            {                                                
                                                WFSUtil.generateLog(engine, con, 17, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, Q_DivertedByUserId, Q_DivertedByUserName, null, null, null, null);
						WFSUtil.generateLog(engine, con, 113, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, target, TargetUser + "," + Q_DivertedByUserName, null, null, null, null);
                                            }
                                            else
                                            {
                                                WFSUtil.generateLog(engine, con, 17, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, target, TargetUser, null, null, null, null);
                                            }	                                           	
                                        }
                                    }
                                }
                        }
                }  //closing of if(mainCode == 0) 
				else{
				 if  (mainCode == 16) {
				 mainCode = 300;
				 }
                            subCode = mainCode;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(mainCode);
                            errType = "TEMPORARY";
                        }
                    } //closing of if (rs.next())
		else
                {	    
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
		
                    mainCode = 6;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";                    
                }				
           }
           else
           {
                mainCode = 11;
		subCode = 0;
				
		subject = WFSErrorMsg.getMessage(mainCode);
		descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";                                               
           }

           if (mainCode == 0)
           {
                outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMReassignWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>").append("0").append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMReassignWorkItem"));                                                                                                                                                          
           }
        } // End of try block
        catch(SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                if ( e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch(NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";

            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
	catch(Error e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {	
            try
            {
                if(!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
            catch(Exception e){}
            
            try
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(SQLException sqle){}
            
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch(SQLException sqle){}

            if (mainCode != 0)
            {
                String errorString = WFSUtil.generalError(options, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }

    /**
     * Releases locks on work items for a session, either by process
     * instance and work item id or for all items held by the current user, and
     * then builds the XML reply or the error reply.
     */
    public String WMUnlockWorkItem(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        PreparedStatement pstmt2 = null;
        PreparedStatement pstmt3 = null;

        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        

        String strqry = "";
        int res = -1;
        int sessionId = -1;
        int unlockByid = -1;
        int procDefId;
        int qId;
        int acid;
        String acname;
        String unlockTime;
        String prevDate;
        int userId = -1;
        String qType;
        String procInstId = "";
        int wrkItemId = -1;
        boolean workitemFound = false;

        String option = xmlParserInput.getValueOf("Option", "", false);
        String EngineName = "";
        try {
            sessionId = xmlParserInput.getIntOf("SessionId", 0, true);
            EngineName = xmlParserInput.getValueOf("EngineName");
            
            int iDbType = ServerProperty.getReference().getDBType(EngineName);
            
            char omniServiceFlag = xmlParserInput.getCharOf("OmniService", 'N', true);
            boolean debugFlag = xmlParserInput.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
            char ucOpt = xmlParserInput.getCharOf("UnlockOption", 'W', true);
            
            strqry = null;
            ArrayList paramList = new ArrayList();
            if ((ucOpt == 'W') || (ucOpt == 'w')) {
                procInstId = xmlParserInput.getValueOf("ProcessInstanceId", "", false);
                wrkItemId = xmlParserInput.getIntOf("WorkItemId", 0, false);
            } //endif option 'w'
            WFParticipant wfUser = null;
            wfUser = WFSUtil.WFCheckSession(con, sessionId);
            if (omniServiceFlag == 'Y' && wfUser != null && wfUser.gettype() == 'P') {
                wfUser = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
            }
            if (wfUser != null) {
                userId = wfUser.getid();
                String username = wfUser.getname();
                char userType = wfUser.gettype();
                boolean adminUser = wfUser.getscope().equalsIgnoreCase("ADMIN");
                int indx = procInstId.indexOf(" ");
                if (indx > -1) {
                    procInstId = procInstId.substring(0, indx);
                }
                if (userType == 'P') {
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }
                    strqry = "Update WFInstrumentTable set LockStatus = ?, RoutingStatus =?, LockedByName = null, LockedTime = null,Q_UserId = 0,Q_QueueId = 0   where ProcessInstanceID= ? and WorkItemID= ?";
                    pstmt = con.prepareStatement(strqry);
                    WFSUtil.DB_SetString(1, "N", pstmt, iDbType);
                    WFSUtil.DB_SetString(2, "Y", pstmt, iDbType);
                    WFSUtil.DB_SetString(3, procInstId, pstmt, iDbType);
                    pstmt.setInt(4, wrkItemId);
                    paramList.add(Arrays.asList("N", "Y", procInstId, wrkItemId));
                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                    paramList.clear();
                    pstmt.close();
                    pstmt = null;
                    if (res > 0) {
                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    } else {
                        if (!con.getAutoCommit()) {
                            con.rollback();
                            con.setAutoCommit(true);
                        }
                        mainCode = 17;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                } else if (userType == 'U') {
                    if ((ucOpt == 'W') || (ucOpt == 'w')) {
                        strqry = "Select Q_UserId,ProcessDefID,ActivityId,ActivityName,QueueName,QueueType,Q_QueueID,LockedByName, LockedTime, " + WFSUtil.getDate(iDbType) + " from WFInstrumentTable " + WFSUtil.getTableLockHintStr(iDbType) + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =? and LockStatus =?";
                        pstmt = con.prepareStatement(strqry);
                        WFSUtil.DB_SetString(1, procInstId, pstmt, iDbType);
                        pstmt.setInt(2, wrkItemId);
                        WFSUtil.DB_SetString(3, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(4, "Y", pstmt, iDbType);
                    } else {
                        strqry = "Select Q_UserId, ProcessDefID, ActivityId, ActivityName, QueueName, QueueType, Q_QueueID," + "LockedByName, LockedTime, " + WFSUtil.getDate(iDbType) + ", ProcessInstanceID, WorkItemID from WFInstrumentTable " + WFSUtil.getTableLockHintStr(iDbType) + " where Q_UserId = ? and RoutingStatus =? and LockStatus =?";
                        pstmt = con.prepareStatement(strqry);
                        pstmt.setInt(1, userId);
                        WFSUtil.DB_SetString(2, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(3, "Y", pstmt, iDbType);
                    }
                    rs = WFSUtil.jdbcExecuteQuery(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                    paramList.clear();
                    try {
                        while (rs.next()) {
                            workitemFound = true;
                            unlockByid = rs.getInt(1);
                            procDefId = rs.getInt(2);
                            acid = rs.getInt(3);
                            acname = rs.getString(4);
                            rs.getString(5);
                            qType = rs.getString(6);
                            qId = rs.getInt(7);
                            rs.getString(8);
                            unlockTime = rs.getString(9);
                            prevDate = rs.getString(10);
                            if ((ucOpt == 'U') || (ucOpt == 'u')) {
                                procInstId = rs.getString(11);
                                wrkItemId = rs.getInt(12);
                            }
                            if (!adminUser && (unlockByid != userId)) {
                                mainCode = 6;
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            } else {
                                if (con.getAutoCommit()) {
                                    con.setAutoCommit(false);
                                }
                                if ((qType.startsWith("I")) || (qType.startsWith("F")) || (qType.startsWith("D")) || (qType.startsWith("N"))) {
                                    strqry = "update WFInstrumentTable set Q_UserId=?, AssignedUser=?, LockStatus=?,LockedByName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ?";
                                    pstmt2 = con.prepareStatement(strqry);
                                    pstmt2.setInt(1, 0);
                                    WFSUtil.DB_SetString(2, null, pstmt2, iDbType);
                                    WFSUtil.DB_SetString(3, "N", pstmt2, iDbType);
                                    WFSUtil.DB_SetString(4, procInstId, pstmt2, iDbType);
                                    pstmt2.setInt(5, wrkItemId);
                                    paramList.add(Arrays.asList(0, null, "N", procInstId, wrkItemId));
                                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt2, paramList, debugFlag, EngineName);
                                    paramList.clear();
                                    pstmt2.clearParameters();
                                } else {
                                    strqry = "update WFInstrumentTable set LockStatus=?,LockedByName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ?";
                                    pstmt3 = con.prepareStatement(strqry);
                                    WFSUtil.DB_SetString(1, "N", pstmt3, iDbType);
                                    WFSUtil.DB_SetString(2, procInstId, pstmt3, iDbType);
                                    pstmt3.setInt(3, wrkItemId);
                                    paramList.add(Arrays.asList("N", procInstId, wrkItemId));
                                    res = WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt3, paramList, debugFlag, EngineName);
                                    paramList.clear();
                                    pstmt3.clearParameters();
                                }
                                if (res > 0) {
                                    if (!con.getAutoCommit()) {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }
                                    if (wfUser.gettype() == 'P') {
                                        username = "System";
                                        userId = 0;
                                    }
                                    WFSUtil.generateLog(EngineName, con, 8, procInstId, wrkItemId, procDefId, acid, acname, qId, userId, username, 0, null, prevDate, null, unlockTime, null);
                                } else {
                                    mainCode = 17;
                                    subCode = 0;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                }
                            }
                        }
                    } catch (SQLException se) {
                        WFSUtil.printErr(EngineName, "", se);
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    if ((ucOpt == 'U') || (ucOpt == 'u')) {
                        strqry = "update WFInstrumentTable set Q_UserId = ?, AssignedUser = ? where QueueType = ? and Q_UserId =? and RoutingStatus = ? and LockStatus = ? ";
                        pstmt = con.prepareStatement(strqry);
                        pstmt.setInt(1, 0);
                        pstmt.setNull(2, java.sql.Types.CHAR);
                        WFSUtil.DB_SetString(3, "D", pstmt, iDbType);
                        pstmt.setInt(4, userId);
                        WFSUtil.DB_SetString(5, "N", pstmt, iDbType);
                        WFSUtil.DB_SetString(6, "N", pstmt, iDbType);
                        paramList.add(Arrays.asList(0, null, "D", userId, "N", "N"));
                        WFSUtil.jdbcExecuteUpdate(procInstId, sessionId, userId, strqry, pstmt, paramList, debugFlag, EngineName);
                        paramList.clear();

                    }
                    if (((ucOpt == 'W') || (ucOpt == 'w')) && !workitemFound) {
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        mainCode = 6;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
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
                outputXML.append(xmlGen.createOutputFile("WMUnlockWorkItem"));

                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>");
                outputXML.append(0);
                outputXML.append("</MainCode>\n");
                outputXML.append("</Exception>\n");

                outputXML.append(xmlGen.closeOutputFile("WMUnlockWorkItem"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(EngineName, "", e);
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
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(EngineName, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(EngineName, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (JTSException ce) {
            WFSUtil.printErr(EngineName, "", ce);
            mainCode = 400;
            subCode = ce.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ce.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(EngineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(EngineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (pstmt2 != null) {
                    pstmt2.close();
                    pstmt2 = null;
                }
                if (pstmt3 != null) {
                    pstmt3.close();
                    pstmt3 = null;
                }
            } catch (Exception e) {
            }

            if (mainCode != 0) {
                return WFSUtil.generalError(option, EngineName, xmlGen, mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

    private String WFFetchWorkItems1(Connection con, XMLParser parser, XMLGenerator gen, boolean inDebug) throws JTSException,WFSException
    {
        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int mainCode = 0;
        int subCode = 0;
        int returnCount = 0;
        int returnCountFlag = -1;
        int nRSize = 0;
        int j = 0;
        int tot = 0;
        StringBuffer queryStmt = new StringBuffer(500);
        String engine = "";
    
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int queueid = parser.getIntOf("QueueId", 0, true);
            String filterValue = "";
            String queueFilter = "";
            String query = "";
            String queueFilterStr = " 1 = 1 ";
            String[] result = null;
            String countQuery = "";
            StringBuffer tempXml = null;
            String innerOrderBy = "";
            String queryFilter = "";

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if ((participant != null) && (participant.gettype() == 'U')) {
                int userid = participant.getid();
                participant.getname();
                
                stmt = con.createStatement();
                if (queueid > 0)
                {
                    rs = stmt.executeQuery("Select QueueId from QUserGroupView where QueueId = " + queueid + " and UserId = " + userid + WFSUtil.getQueryLockHintStr(dbType));
                    if (rs.next())
                        queueFilterStr = " Q_QueueId = " + queueid;
                    else
                    {
                        mainCode = 18;
                        subCode = 810;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if (mainCode == 0)
                    {
                        int filterOpt = 0;
                        rs = stmt.executeQuery("Select FilterOption, FilterValue, QueueFilter from QueueDeftable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueID = " + queueid);
                        if (rs != null && rs.next())
                        {
                            filterOpt = rs.getInt(1);
                            if ((filterOpt == 2) || (filterOpt == 3))
                            {
                                filterValue = rs.getString(2);
                                filterValue = rs.wasNull() ? "" : " and " + filterValue + (filterOpt == 3 ?  " != ": " = ") + userid;
                            }
                            else
                                rs.getString(2);
                            queueFilter = rs.getString(3);
                            if (rs.wasNull())
                                queueFilter = "";
                            rs.close();
                            rs = null;
                        }
                        result = WFSUtil.getQueryFilter(con, queueid, dbType, participant, queueFilter, engine);
                        queryFilter = result[0];
                        innerOrderBy = result[1];
                    }
                }
                else if (queueid < 0)
                {
                    mainCode = 18;
                    subCode = 810;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (mainCode == 0)
                {
                    parser.getCharOf("CountFlag", 'N',true);
                    int batchSize = ServerProperty.getReference().getBatchSize();
                    int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", batchSize, true);
                    int lastWIValue = parser.getIntOf("LastWorkItem", 0, true);
                    String lastValue = parser.getValueOf("LastValue", "", true);
                    String lastPIValue = parser.getValueOf("LastProcessInstance", "", true);
                    char sortOrder = parser.getCharOf("SortOrder", 'D', true);
                    int orderBy = parser.getIntOf("OrderBy", 1, true);
                    char dataflag = parser.getCharOf("DataFlag",'N', true);
                    String fetchLockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
                    String returnCountFlagStr = parser.getValueOf("ReturnCountFlag", "N", true);
                    String returnOnlyCountFlag = parser.getValueOf("ReturnOnlyCountFlag", "N", true);
                    String userFilterStr = WFSUtil.getFilter(parser, con ,  dbType);
                    String sortField = " PriorityLevel ";
                    String tempStr = "";
                    String aliasStr = "";
                    String toReturn = "";
                    String param1 = "";
                    String alias = "";
                    
                    if (returnOnlyCountFlag.trim().equalsIgnoreCase("Y"))
                        returnCountFlag = 1;
                    else if (returnCountFlagStr.trim().equalsIgnoreCase("N"))
                        returnCountFlag = 0;
                    else
                        returnCountFlag = 2;
                    if (noOfRectoFetch > batchSize || noOfRectoFetch <= 0)
                        noOfRectoFetch = batchSize;
    
                    tempXml = new StringBuffer((50 * 10) * noOfRectoFetch);
                    // Alias columns are needed only for returned data, sorting on an alias or a queue query filter
                    if (dataflag == 'Y' || dataflag == 'y' || orderBy > 100 || !queryFilter.trim().equals(""))
                    {
                        query = "SELECT PARAM1, ALIAS, ToReturn FROM VarAliasTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE QueueId = " + queueid + " ORDER BY ID ASC ";
                        rs = stmt.executeQuery(query);
                        int counter=0;
                        while (rs != null && rs.next())
                        {
                        	counter++;
                            param1 = rs.getString(1);
                            alias = rs.getString(2);
                            toReturn = rs.getString(3);
                            if (toReturn.trim().equalsIgnoreCase("Y"))
                                aliasStr = aliasStr + ", " + param1 + " AS " + alias;
                            // OrderBy above 100 sorts on the n-th alias of the queue
                            if (orderBy > 100 && counter==(orderBy-100))
                                sortField = " " + param1 + " ";
                        }
                        rs.close();
                        rs = null;
                    }
                    String sortStr = (sortOrder == 'A') ? " ASC " : " DESC ";
                    String op = (sortOrder == 'A') ? " > " : " < ";
                    boolean bReverseOrder = sortOrder == 'A' ? false : true;
                    String orderbyStr = "";
                    if (innerOrderBy.trim().equals(""))
                    {
                        switch (orderBy)
                        {
                            case 1: lastValue = lastValue.equals("") ? "" : String.valueOf(Integer.parseInt(lastValue.trim())); sortField = " PriorityLevel "; break;
                            case 2: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " ProcessInstanceId "; break;
                            case 3: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " ActivityName "; break;
                            case 4: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " LockedByName "; break;
                            case 5: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " IntroducedBy "; break;
                            case 6: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " InstrumentStatus "; break;
                            case 7: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " CheckListCompleteFlag  "; break;
                            case 8: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " LockStatus "; break;
                            case 9: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_NUMBER(lastValue, true, dbType); sortField = " WorkItemState "; break;
                            case 10: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " EntryDateTime "; break;
                            case 11: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ValidTill "; break;
                            case 12: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " LockedTime "; break;
                            case 13: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " IntroductionDateTime "; break;
                            case 17: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType); sortField = " Status "; break;
                            case 18: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " CreatedDateTime "; break;
                            case 19: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ExpectedWorkItemDelay "; break;
                            case 20: lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType); sortField = " ProcessedBy "; break;
                            default:
                                if (orderBy > 100)
                                {
                                    query = "SELECT " + sortField + " FROM QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE 1 = 2";
                                    rs = stmt.executeQuery(query);
                                    if (rs != null)
                                    {                                        
                                        rs.next();
                                        rsmd = rs.getMetaData();
                                        if (!lastValue.equals(""))
                                            lastValue = WFSUtil.TO_SQL_EXT(lastValue, rsmd.getColumnType(1), dbType);
                                        rs.close();
                                        rs = null;
                                        rsmd = null;
                                    }
                                }
                                else
                                    throw new WFSException(Integer.parseInt("800"), Integer.parseInt("802"), "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));
                        }
                        lastValue = (lastValue.equals("")) ? null : lastValue;
                        
                        if (orderBy == 2)
                            orderbyStr = " ORDER BY ProcessInstanceID " + sortStr + ", WorkItemID " + sortStr;
                        else
                            orderbyStr = " ORDER BY " + sortField + sortStr + ", ProcessInstanceID " + sortStr + ", WorkItemID " + sortStr;
                        String batchStr = "";
                        if (!lastPIValue.equals(""))
                        {
                            ArrayList arList = new ArrayList();
                            arList.add(new WFBatchInfo(sortField, sortOrder, lastValue));
                            batchStr = this.getBatchString(arList, 0, WFSUtil.TO_STRING(lastPIValue, true, dbType), lastWIValue, op, dbType);
                            orderbyStr = " AND (" + batchStr + ") " + orderbyStr;
                        }
                    }
                    else // Sort order given by the queue filter
                    {
                        WFBatchInfo batchInfo = null;
                        String token = null;
                        String columnName = null;
                        char columnOrder = ' ';
                        StringTokenizer colTokenizer = null;
                        StringTokenizer st = null;
                        StringBuffer lastValueQuery = null;
                        StringBuffer newInnerOrderBy = new StringBuffer();
                        String lastValueOrderby = null;

                        if (!bReverseOrder && lastPIValue.equals(""))
                            innerOrderBy = innerOrderBy + ", ProcessInstanceId " + sortStr + ", WorkItemId " + sortStr;
                        else
                        {
                            String queryString = null;
                            String qdtStr = null;
                            ArrayList parameters = new ArrayList();
                            PreparedStatement pstmt = null;
                            int iTemp = 0;
                            ArrayList arList = new ArrayList();
                            st = new StringTokenizer(innerOrderBy, ",");
                            while (st.hasMoreTokens())
                            {
                                token = st.nextToken();
                                colTokenizer = new StringTokenizer(token);
                                columnName = (colTokenizer.nextToken());
                                columnOrder = colTokenizer.hasMoreTokens() ? colTokenizer.nextToken().toUpperCase().trim().charAt(0) : 'A' ;
                                if (bReverseOrder)
                                    columnOrder = (columnOrder == 'A') ? 'D' : 'A';
                                batchInfo = new WFBatchInfo(columnName, columnOrder, "");
                                arList.add(batchInfo);
                            }
                            lastValueQuery = new StringBuffer();
                            for (iTemp = 0; iTemp < arList.size(); iTemp++)
                            {
                                batchInfo = (WFBatchInfo)arList.get(iTemp);
                                if (iTemp != 0)
                                {
                                    lastValueQuery.append(", ");
                                    newInnerOrderBy.append(", ");
                                }
                                lastValueQuery.append(batchInfo.columnName);
                                newInnerOrderBy.append(batchInfo.columnName).append(" ").append((batchInfo.orderBy == 'A') ? "ASC" : "DESC");
                            }
                            newInnerOrderBy.append(", ProcessInstanceId ").append(sortStr).append(", WorkItemId ").append(sortStr);
                            innerOrderBy = newInnerOrderBy.toString();
                            qdtStr = "ProcessInstanceId, WorkItemId, VAR_INT1, VAR_INT2, VAR_INT3,"
                                  + "VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1,"
                                  + "VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3,"
                                  + " VAR_LONG4, VAR_LONG5, VAR_LONG6,"
                                  + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7,"
                                  + "VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14,"
                                  + " VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                  + " InstrumentStatus ,CheckListCompleteFlag ,SaveStage, HoldStatus, Status,"
                                  + " ReferredTo, ReferredToName, ReferredBy, ReferredByName, ChildProcessInstanceId "
                                  + "ChildWorkitemId, ParentWorkItemID, CalendarName";

                            // Read the sort column values of the last fetched work item to continue after it
                            if (!lastPIValue.equals(""))
                            {
                                queryString = "Select " + lastValueQuery.toString() + " From ( Select " + qdtStr + aliasStr + " From WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where ProcessInstanceID = ? AND WorkItemID  = ?  ) Table10  ";
                                pstmt= con.prepareStatement(queryString);
                                WFSUtil.DB_SetString(1, lastPIValue, pstmt, dbType);
                                pstmt.setInt(2, lastWIValue);
                                parameters.addAll(Arrays.asList(new Serializable[]{lastPIValue, lastWIValue}));
                                rs = WFSUtil.jdbcExecuteQuery(lastPIValue, sessionID, userid, queryString, pstmt, parameters, inDebug, engine);
                                ResultSetMetaData rsmdTemp = rs.getMetaData();
                                if (rs.next())
                                {
                                    for (iTemp = 0; iTemp < arList.size(); iTemp++)
                                    {
                                        batchInfo = (WFBatchInfo)arList.get(iTemp);
                                        batchInfo.lastValue = rs.getString(batchInfo.columnName);
                                        int jdbcType = rsmdTemp.getColumnType(iTemp+1);
                                        batchInfo.lastValue = WFSUtil.TO_SQL_EXT(batchInfo.lastValue, jdbcType, dbType);
                                    }
                                    
                                    lastValueOrderby = this.getBatchString(arList, 0, WFSUtil.TO_STRING(lastPIValue, true, dbType), lastWIValue, op, dbType);
                                }
                                if (rs != null)
                                {
                                    rs.close();
                                    rs = null;
                                }
                                if(pstmt!=null){
                                    pstmt.close();
                                    rs = null;
                                }
                            }
                        }
                        orderbyStr = ((lastValueOrderby == null || lastValueOrderby.trim().equals("")) ? " " : (" AND (" + lastValueOrderby + ")")) + " ORDER BY " + innerOrderBy;
                    }
    
                    String WLTColStr = " ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, " + "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, " + "LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime," + " Statename, CheckListCompleteFlag, EntryDateTime, LockedTime," + " IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, " + "QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, " + "ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, " + "ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay, Q_DivertedByUserId ";
                    String WLTColStr1 = " ProcessInstanceId, ProcessDefId, ProcessName, " + "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, " + "LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime," + " Statename, CheckListCompleteFlag, EntryDateTime, LockedTime," + " IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, " + "QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueID, " + "ReferredByname, ReferredTo, Q_UserID, FILTERVALUE, Q_StreamId, CollectFlag, " + "ParentWorkItemId, ProcessedBy, LastProcessedBy, ProcessVersion, WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkItemDelay";

                    String QDTColStr = ", VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,"
							+ " VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1,"
							+ " VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5,"
							+ " VAR_STR6, VAR_STR7, VAR_STR8";
					if (!queryFilter.trim().equals(""))
						queryFilter = " AND " + queryFilter;

					query = "SELECT " + WLTColStr1 + QDTColStr + 
						" FROM ( SELECT * FROM ( SELECT " + WLTColStr + QDTColStr + aliasStr + 
						" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
						" where " + "  RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
						"and LockStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
						" ) Table1 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr + " ) Table2 "
						+ WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");

					countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + aliasStr + 
						" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
						" WHERE " + "  RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + "and LockStatus = "
						+ WFSUtil.TO_STRING("N", true, dbType) + " ) Table1 WHERE " + queueFilterStr + userFilterStr
						+ filterValue + queryFilter + " ) Table2 ";

					if (queueid == 0 || fetchLockedFlag.trim().equalsIgnoreCase("Y")) {
						countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + 
							aliasStr + " FROM WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType) + " where RoutingStatus = " + 
							WFSUtil.TO_STRING("N", true, dbType) + " )Table3 WHERE " + queueFilterStr + userFilterStr + 
							filterValue + queryFilter + ") Table4 ";
						query = "SELECT " + WLTColStr1 + QDTColStr + " FROM ( SELECT * FROM (SELECT " + 
							WLTColStr + QDTColStr + aliasStr + " FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + 
							" where RoutingStatus = " + WFSUtil.TO_STRING("N", true, dbType) + 
							") Table3 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr + ") Table4 "
							+ WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");

						if (queueid == 0) {
							query = "SELECT " + WLTColStr1 + QDTColStr + " FROM ( SELECT * FROM (SELECT " + WLTColStr
									+ QDTColStr + aliasStr + " FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
									+ " where RoutingStatus in ( " + WFSUtil.TO_STRING("N", true, dbType) 
									+ " , " + WFSUtil.TO_STRING("R", true, dbType) + " ) "
									+ ")  Table5 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + orderbyStr
									+ ") Table6 " + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");
							countQuery = "SELECT COUNT(*) FROM ( SELECT * FROM (SELECT " + WLTColStr + QDTColStr + aliasStr + 
								" FROM WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE RoutingStatus in ( " +
								WFSUtil.TO_STRING("N", true, dbType) + " , " + WFSUtil.TO_STRING("R", true, dbType)
								+ " ) " + ") Table1 WHERE " + queueFilterStr + userFilterStr + filterValue + queryFilter + " ) Table2 ";
						}

					}

					queryStmt.append(" ( ").append(query).append(" ) ");

					PreparedStatement pstmt = null;

					if (returnCountFlag == 0 || returnCountFlag == 2) {
						query = "SELECT ProcessInstanceId, ProcessInstanceId as ProcessInstanceName, ProcessDefId, ProcessName, "
								+ "ActivityId, ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, "
								+ "ValidTill, CreatedByName, CreatedDateTime, Statename, CheckListCompleteFlag, EntryDateTime, "
								+ "LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId, QueueName, AssignmentType, "
								+ "ProcessInstanceState, QueueType, Status, Q_QueueID, null as TurnaroundTime ,ReferredByname,"
								+ " ReferredTo as ReferTo , ExpectedWorkitemDelay, ProcessedBy  "
								+ aliasStr + " FROM ( " + queryStmt.toString() + " ) Table7 WHERE "
								+ queueFilterStr + orderbyStr + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, "");
						pstmt = con.prepareStatement(query);
						rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userid, query, pstmt, null, inDebug, engine);
						
						if(dataflag == 'Y')
						{
							rsmd = rs.getMetaData();
							nRSize=rsmd.getColumnCount();
						}
						
	                    String userName = null;
	            		String personalName = null;
	            		WFUserInfo userInfo = null;
						
						while (j < noOfRectoFetch && rs.next()) {								
							tempXml.append("<Instrument>\n");
							tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
							tempXml.append(gen.writeValueOf("WorkItemName", rs.getString(2)));
							tempXml.append(gen.writeValueOf("RouteId", rs.getString(3)));
							tempXml.append(gen.writeValueOf("RouteName", rs.getString(4)));
							tempXml.append(gen.writeValueOf("WorkStageId", rs.getString(5)));
							tempXml.append(gen.writeValueOf("ActivityName", rs.getString(6)));
							tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString(7)));
							tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString(8)));
							tempXml.append(gen.writeValueOf("LockStatus", rs.getString(9)));
							userName = rs.getString(10);
							
							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("LockedByUserName", userName));
							tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));
							
							tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString(11)));
							tempXml.append(gen.writeValueOf("CreatedByUserName", rs.getString(12)));
							tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString(13)));
							tempXml.append(gen.writeValueOf("WorkitemState", rs.getString(14)));
							tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
							tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString(16)));
							tempXml.append(gen.writeValueOf("LockedTime", rs.getString(17)));
							tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString(18)));
							
							userName = rs.getString(19);

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}

							tempXml.append(gen.writeValueOf("IntroducedBy", userName));
							tempXml.append(gen.writeValueOf("IntroducedByPersonalName", personalName));
							
							userName = rs.getString(20);

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("AssignedTo", userName));
							tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));

							tempXml.append(gen.writeValueOf("WorkItemId", rs.getString(21)));
							tempXml.append(gen.writeValueOf("QueueName", rs.getString(22)));
							tempXml.append(gen.writeValueOf("AssignmentType", rs.getString(23)));
							tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString(24)));
							tempXml.append(gen.writeValueOf("QueueType", rs.getString(25)));
							tempXml.append(gen.writeValueOf("Status", rs.getString(26)));
							tempXml.append(gen.writeValueOf("QueueId", rs.getString(27)));
							tempXml.append(gen.writeValueOf("Turnaroundtime", rs.getString(28)));
							tempXml.append(gen.writeValueOf("Referredby", rs.getString(29)));
							tempXml.append(gen.writeValueOf("Referredto", rs.getString(30)));
							tempXml.append(gen.writeValueOf("TurnAroundDateTime", rs.getString("ExpectedWorkItemDelay")));
							
							userName = rs.getString("ProcessedBy");

							userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
							if (userInfo != null)
								personalName = userInfo.getPersonalName();
							else {
								personalName = null;

							}
							
							tempXml.append(gen.writeValueOf("ProcessedBy", userName));
							tempXml.append(gen.writeValueOf("ProcessedByPersonalName", personalName));

							tempXml.append("<Data>\n");
							for (int k=0;k<nRSize-32;k++) // columns after the 32 fixed ones hold the queue alias values
							{
								tempXml.append("<QueueData>\n");
								tempXml.append(gen.writeValueOf("Name",rsmd.getColumnLabel(33+k)));
								tempXml.append(gen.writeValueOf("Value",rs.getString(33+k)));
								tempXml.append("\n</QueueData>\n");
							}							
							tempXml.append("</Data>\n");
							tempXml.append("</Instrument>\n");
							
							j++;
							tot++;
						}

						if (rs.next())
							tot++;
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (j > 0) {
							tempXml.insert(0, "<Instruments>\n");
							tempXml.append("</Instruments>\n");
						} else {
							mainCode = 18;
							subCode = 0;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
					}
					if (returnCountFlag == 1 || returnCountFlag == 2) {
						query = countQuery;
						if (!query.equals("")) {
							rs = stmt.executeQuery(query);
							if (rs != null && rs.next())
								returnCount = returnCount + rs.getInt(1);
						}
						stmt.close();
						rs.close();
					}
					
					tempXml.append(gen.writeValueOf("RetrievedCount", String.valueOf(j)));
					tempXml.append(gen.writeValueOf("Count", String.valueOf(tot)));
					tempXml.append(gen.writeValueOf("WorkitemCount", String.valueOf(returnCount)));
				}

            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
    
            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMFetchInstrumentList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WMFetchInstrumentList"));
            }
       }
       catch (SQLException ex)
       {
           WFSUtil.printErr(engine, "", ex);
           mainCode = 15;
           subCode = 801;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "FATAL";
           if (ex.getErrorCode() == 0) {
               if (ex.getSQLState().equalsIgnoreCase("08S01"))
                   descr = new JTSSQLError(ex.getSQLState()).getMessage()+ "(SQL State : " + ex.getSQLState() + ")";
           }
           else
               descr = ex.getMessage();
       }
       catch (NumberFormatException nex)
       {
           WFSUtil.printErr(engine, "", nex);
    	   mainCode = 400;
           subCode = 802;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = nex.toString();
       }
       catch (NullPointerException npe)
       {
           WFSUtil.printErr(engine, "", npe);
    	   mainCode = 400;
           subCode = 803;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = npe.toString();
       }
       catch (WFSException wfse)
       {
           mainCode = 18;
           subCode = 0;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = WFSErrorMsg.getMessage(subCode);
       }                       
       catch (JTSException wfse)
       {
           mainCode = 400;
           subCode = wfse.getErrorCode();
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = wfse.getMessage();
       }
       catch (Exception e)
       {
           WFSUtil.printErr(engine, "", e);
    	   mainCode = 400;
           subCode = 804;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = e.toString();
       }
       catch (Error err)
       {
           WFSUtil.printErr(engine, "", err);
    	   mainCode = 400;
           subCode = 804;
           subject = WFSErrorMsg.getMessage(mainCode);
           errType = "TEMPORARY";
           descr = err.toString();
       }
       finally
       {
           try
           {
               if (rs != null)
               {
                   rs.close();
                   rs = null;
               }
           }
           catch (Exception ex) {}
           
           try
           {
               if (stmt != null)
               {
                   stmt.close();
                   stmt = null;
               }
           }
           catch (Exception ex) {}
           if (mainCode != 0)
               throw new WFSException(mainCode, subCode, errType, subject, descr);
       }
       return outputXML.toString();
    }

/**
 * Carries the WAPI transaction that refers a locked work item to another user. A new work item is
 * created for that user, and the original item is suspended.
 */
    /**
     * Input: SessionId, ProcessInstanceId, WorkItemId, TargetUser, Comments, EngineName, DebugFlag
     * and Option. Returns WFReferWorkItem output with MainCode 0, or the generalError output for a
     * nonzero mainCode. Every Exception and Error is caught and turned into that error output.
     */
    public String WFReferWorkItem(Connection con,
            XMLParser parser,
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null;
        String descr = null;
        // Each error branch sets errType again; this value is only the default.
        String errType = "TEMPORARY";
        String comments = "";
        int Q_DivertedByUserId = 0;
        String engine = "";

        // Read before the try so the finally block can still build the error reply when parsing
        // later fields throws.
        String option = parser.getValueOf("Option", "", false);

        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            int userID = 0;
            int procDefID = 0, activityId = 0, target = 0,
                    newid;
            String username = null, actName = null;

            char emailnotify = parser.getCharOf("Emailnotify", 'N', true);
            String TargetUser = parser.getValueOf("TargetUser", "", false);
            engine = parser.getValueOf("EngineName");
            WFConfigurationLocator configLocator = null;
            int dbType = ServerProperty.getReference().getDBType(engine);
            boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

            ArrayList parameters = new ArrayList<>();
            String queryStr = null;

            // check session
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            XMLParser workItemParser = null;

            // Only a user session may refer a work item
            if (participant != null && participant.gettype() == 'U') {
                userID = participant.getid();
                username = participant.getname();

                // Check IF WorkItem has expired By Time
                if (WFSUtil.isWorkItemExpired(con, dbType, procInstID, wrkItemID, sessionID, userID, debugFlag, engine)) {
                    mainCode = 400;
                    subCode = 27;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    errType = "TEMPORARY";
                    descr = WFSErrorMsg.getMessage(subCode);

                    return WFSUtil.generalError(option, engine, gen,
                            mainCode, subCode, errType, subject, descr);

                }

                configLocator = WFConfigurationLocator.getSharedInstance();

                String strConfigFileName = configLocator.getPath("Omniflow_Config_Location")
                        + "WFSConfig" + File.separator + "WFAppConfigParam.xml";

                // The NotifyByEmail value in this file replaces emailnotify. Only 'Y' sets it to
                // 'Y'; any other value, or a missing tag, gives 'N'.
                XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));

                String notifyMe = parserTemp.getValueOf("NotifyByEmail", "N", false);
                if (notifyMe.equalsIgnoreCase("Y")) {
                    emailnotify = 'Y';
                } else {
                    emailnotify = 'N';
                }

                {
                    // Call WMGetWorkItem
                    StringBuilder wmGetWorkItemInputXml = new StringBuilder();
                    wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
                    wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                    wmGetWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                    wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(procInstID).append("</ProcessInstanceId>");
                    wmGetWorkItemInputXml.append("<WorkItemId>").append(wrkItemID).append("</WorkItemId>");
                    wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
                    workItemParser = new XMLParser();
                    workItemParser.setInputXML(wmGetWorkItemInputXml.toString());
                    try {
                        long startTime = 0, endTime = 0;
                        startTime = System.currentTimeMillis();
                        // WMGetWorkItem runs on the same connection and generator. Its MainCode
                        // decides whether the referral goes ahead.
                        String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, workItemParser, gen);

                        workItemParser.setInputXML(wmGetWorkItemOutputXml);
                        endTime = System.currentTimeMillis();
                        WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", startTime, endTime, 0, wmGetWorkItemInputXml.toString(), wmGetWorkItemOutputXml);
                        wmGetWorkItemInputXml = null;
                        // A missing or non-numeric MainCode throws NumberFormatException. That
                        // goes to the outer handler (400/802) and skips the unlock call below.
                        mainCode = Integer.parseInt(workItemParser.getValueOf("MainCode"));
                    } catch (WFSException wfs) {
                        WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : WFSException in WMGetworkItem");
                        WFSUtil.printErr(engine, wfs);
                        // A thrown WFSException is not fatal here. Its error code becomes
                        // mainCode, so the unlock call below still runs.
                        mainCode = wfs.getErrorCode();
                    }

                    if (mainCode == 0) {
                        String lockedBy;

                        lockedBy = workItemParser.getValueOf("AssignedUser", "", true);
                        procDefID = workItemParser.getIntOf("ProcessDefID", 0, true);
                        activityId = workItemParser.getIntOf("ActivityInstanceId", 0, true);
                        actName = workItemParser.getValueOf("ActivityName", "", true);
                        String assgnType;
                        assgnType = workItemParser.getValueOf("AssignmentType", "", true);
                        comments = parser.getValueOf("Comments", "", true);
                        // Queue name for the receiving user. It is rebuilt at the divert step when
                        // the item goes to a different user.
                        String myQueue = TargetUser.trim() + WfsStrings.getMessage(1);
                        if (!(lockedBy != null && lockedBy.length() > 0 && lockedBy.trim().equalsIgnoreCase(username)
                                && (assgnType != null && assgnType.length() > 0 && !assgnType.trim().equalsIgnoreCase("A")
                                || !assgnType.trim().equalsIgnoreCase("R")))) // Work Item is not locked by this user
                        {
                            // 6/17 is returned when the AssignedUser/AssignmentType check above
                            // fails for this session's user.
                            mainCode = 6;
                            subCode = 17;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";

                        } else {
                            // Resolves TargetUser to its UserIndex. If no row matches, the else
                            // branch gives mainCode 14.
                            pstmt = con.prepareStatement(" Select UserIndex, UserName from "
                                    + "WFUserView where "
                                    + WFSUtil.TO_STRING("UserName",
                                            false, dbType)
                                    + " = " + WFSUtil.TO_STRING("?", false, dbType));
                            WFSUtil.DB_SetString(1, TargetUser.trim(), pstmt, dbType);
                            pstmt.execute();
                            rs = pstmt.getResultSet();
                            if (rs.next()) {
                                target = rs.getInt("UserIndex");
                                // The stored UserName replaces the request text, so the insert,
                                // update, comment and log all use that spelling.
                                TargetUser = rs.getString("UserName");
                                rs.close();
                                rs = null;
                                pstmt.close();
                                pstmt = null;
                                // The code below treats divertId == target as "no diversion" and
                                // divertId == userID as diverted back to the referring user.
                                int divertId = WFSUtil.getDivert(con, target, dbType);
                                if (divertId != userID) {
                                    // Rows with RoutingStatus 'R' are originals that the update
                                    // below has already referred. That update sets their Q_UserId
                                    // to the referrer. A hit means divertId has already referred
                                    // this instance at this activity, so the request is refused
                                    // with 14 rather than sent back to that user.
                                    queryStr = "SELECT 1 FROM WFInstrumentTable "
                                            + WFSUtil.getTableLockHintStr(dbType)
                                            + " WHERE ProcessInstanceId = ? AND Q_UserId = ? AND ActivityID = ? AND RoutingStatus = ? ";
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    pstmt.setInt(2, divertId);
                                    pstmt.setInt(3, activityId);
                                    WFSUtil.DB_SetString(4, "R", pstmt, dbType);

                                    // Holds the same values in the same order as the bound
                                    // parameters. It is cleared after every call, so each
                                    // statement starts with an empty list.
                                    parameters.add(Arrays.asList(procInstID, divertId, activityId, "R"));
                                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    if (rs != null && rs.next()) {
                                        mainCode = 14;
                                        subCode = 0;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        errType = "TEMPORARY";
                                        rs.close();
                                        rs = null;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                        // Only a real diversion changes the recipient. If the
                                        // divert user's name is not found, target and myQueue stay
                                        // unchanged.
                                        if (divertId != target) {
                                            pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                            pstmt.setInt(1, divertId);
                                            pstmt.execute();
                                            rs = pstmt.getResultSet();

                                            if (rs != null) {
                                                if (rs.next()) {
                                                    TargetUser = rs.getString("UserName").trim();
                                                    myQueue = TargetUser + WfsStrings.getMessage(1);
                                                    // Keeps the originally chosen user in
                                                    // Q_DivertedByUserId of the new row. target becomes
                                                    // the divert user. For example, a referral to user
                                                    // 12 diverted to user 40 inserts Q_UserId 40 with
                                                    // Q_DivertedByUserId 12.
                                                    Q_DivertedByUserId = target;
                                                    target = divertId;
                                                }
                                            }
                                            if (rs != null) {
                                                rs.close();
                                                rs = null;
                                            }
                                            if (pstmt != null) {
                                                pstmt.close();
                                                pstmt = null;
                                            }
                                        }
                                    }
                                } else {
                                    // Diverted to Self
                                    mainCode = 14;
                                    subCode = 0;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                }
                                if (mainCode == 0)
                                {
                                    // This runs only when the config file did not turn
                                    // notification on. In that case the recipient's own preference
                                    // decides, and target is already the final recipient here.
                                    if (emailnotify == 'N') {
                                        pstmt = con.prepareStatement("Select NotifyByEmail from UserPreferencesTable "
                                                + WFSUtil.getTableLockHintStr(dbType)
                                                + " where UserID = "
                                                + "? and ObjectType = " + WFSUtil.TO_STRING("U", true, dbType));
                                        pstmt.setInt(1, target);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();
                                        if (rs.next()) {
                                            String notifyByEmail = "";
                                            notifyByEmail = rs.getString(1);
                                            // A NULL preference means 'N'. Otherwise the first
                                            // character of the stored value is used.
                                            emailnotify = rs.wasNull() ? 'N' : notifyByEmail.charAt(0);
                                        }
                                        if (rs != null) {
                                            rs.close();
                                            rs = null;
                                        }
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                    }

                                    // The insert, update and comment below must succeed or fail
                                    // together. While autocommit is off, any exception reaches the
                                    // finally block and is rolled back there.
                                    if (con.getAutoCommit()) {
                                        con.setAutoCommit(false);
                                    }
                                    int res1, res2;

                                    newid = 0;

                                    // Max(WorkItemId) + 1 is read under the dbType lock hints
                                    // inside the open transaction. Ids 1 and 3 give newid 4. With
                                    // no rows, MAX is NULL, getInt returns 0 and newid is 1.
                                    queryStr = "Select Max(WorkItemId) from WFInstrumentTable "
                                            + WFSUtil.getTableLockHintStr(dbType)
                                            + " Where ProcessInstanceId = ? " + WFSUtil.getQueryLockHintStr(dbType);
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    parameters.add(procInstID);
                                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    if (rs.next()) {
                                        newid = rs.getInt(1);
                                        newid++;
                                    }

                                    if (rs != null) {
                                        rs.close();
                                        rs = null;
                                    }
                                    if (pstmt != null) {
                                        pstmt.close();
                                        pstmt = null;
                                    }
                                    // Copies the original row into a new row with WorkItemId
                                    // newid. The new row goes to target/TargetUser in queue
                                    // myQueue (type 'U', Q_QueueId 0). It is unlocked (LockStatus
                                    // 'N'), has RoutingStatus 'N' and ParentWorkItemId wrkItemID,
                                    // and the referrer is recorded as ReferredBy, CreatedBy and
                                    // IntroducedBy. The column list and the select list are
                                    // matched by position, so any column added to one must be
                                    // added at the same place in the other.
                                    queryStr = "Insert into WFInstrumentTable(ProcessInstanceId,"
                                            + "WorkItemId,AssignmentType,ActivityName,ActivityId,"
                                            + " ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,"
                                            + "ProcessedBy,EntryDateTime,CollectFlag,"
                                            + " PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
                                            + "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,StateName,"
                                            + "ExpectedWorkitemDelay,PreviousStage,LockedByName,LockStatus,LockedTime,"
                                            + "Queuename, Queuetype, NotifyStatus, Q_DivertedByUserId,"
                                            + "VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, "
                                            + "VAR_INT6, VAR_INT7,VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, "
                                            + "VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, "
                                            + "VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
                                            + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                            + "VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, "
                                            + "VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                            + " VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,INSTRUMENTSTATUS, "
                                            + "CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, "
                                            + "STATUS,"
                                            + "REFERREDTO, REFERREDTONAME, "
                                            + "REFERREDBY, REFERREDBYNAME,"
                                            + " CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "
                                            + "PARENTWORKITEMID, RoutingStatus, CreatedBy, IntroducedAt,CreatedByName,IntroducedById,Introducedby,IntroductionDateTime,ProcessInstanceState,ExpectedProcessDelay)"
                                            + " select ProcessInstanceId, "
                                            + newid
                                            + ","
                                            + WFSUtil.TO_STRING("E", true, dbType)
                                            + ",ActivityName,ActivityId,"
                                            + " ProcessName,ProcessVersion,ProcessDefID,LastProcessedBy,ProcessedBy,"
                                            + WFSUtil.getDate(dbType)
                                            + ",CollectFlag,"
                                            + " PriorityLevel,ValidTill,Q_StreamId,"
                                            + "0,"
                                            + target
                                            + ", "
                                            + WFSUtil.TO_STRING(TargetUser, true, dbType)
                                            + " ,"
                                            + " FilterValue, "
                                            + WFSUtil.getDate(dbType)
                                            + ",WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, NULL,"
                                            + WFSUtil.TO_STRING("N", true, dbType)
                                            + ",NULL,"
                                            + WFSUtil.TO_STRING(myQueue, true, dbType)
                                            + ","
                                            + WFSUtil.TO_STRING("U", true, dbType)
                                            + ","
                                            + (emailnotify == 'Y' ? WFSUtil.TO_STRING("Y", true, dbType)
                                                    : WFSUtil.TO_STRING("N", true, dbType))
                                            + ","
                                            + Q_DivertedByUserId
                                            + " , VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, "
                                            + " VAR_INT6, VAR_INT7,VAR_INT8,VAR_FLOAT1, VAR_FLOAT2, "
                                            + "VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, "
                                            + "VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, "
                                            + "VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, "
                                            + "VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, "
                                            + "VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,"
                                            + " VAR_REC_1, VAR_REC_2,VAR_REC_3, VAR_REC_4, VAR_REC_5,INSTRUMENTSTATUS, "
                                            + "CHECKLISTCOMPLETEFLAG, SAVESTAGE, HOLDSTATUS, "
                                            + "STATUS,"
                                            + "null,null,"
                                            + userID
                                            + ", "
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + " ,"
                                            + "CHILDPROCESSINSTANCEID, CHILDWORKITEMID, "
                                            + wrkItemID
                                            + ","
                                            + WFSUtil.TO_STRING("N", true, dbType)
                                            + ","
                                            + userID
                                            + ", ActivityName,"
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + ","
                                            + userID
                                            + ","
                                            + WFSUtil.TO_STRING(username, true, dbType)
                                            + ","
                                            + WFSUtil.getDate(dbType) + ",ProcessInstanceState,ExpectedProcessDelay from "
                                            + "WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)
                                            + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ? and LockStatus = ?";
                                    // Only the original row that is still locked ('Y') and not yet
                                    // routed ('N') is copied. Any other state leaves res1 at 0.
                                    pstmt = con.prepareStatement(queryStr);
                                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                                    pstmt.setInt(2, wrkItemID);
                                    WFSUtil.DB_SetString(3, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(4, "Y", pstmt, dbType);
                                    parameters.add(Arrays.asList(procInstID, wrkItemID, "N", "Y"));
                                    res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    pstmt.close();
                                    pstmt = null;
                                    // This must run after the insert. The insert selects the
                                    // original by RoutingStatus 'N', and this update changes that
                                    // value to 'R'. The original stays locked under the referrer's
                                    // name, is suspended, and records the recipient in
                                    // ReferredTo/ReferredToName.
                                    queryStr = "Update WFInstrumentTable Set ReferredTo = ?, "
                                            + "ReferredToName = ?, Q_UserId=?,AssignedUser=?"
                                            + ",WorkItemState=?,StateName=?,LockedByName=?,LockStatus=?,"
                                            + "LockedTime="
                                            + WFSUtil.getDate(dbType)
                                            + ", "
                                            + "RoutingStatus = ? "
                                            + " where ProcessInstanceID = ? and WorkItemId "
                                            + "= ? and RoutingStatus = ? and LockStatus = ?";
                                    pstmt = con.prepareStatement(queryStr);
                                    pstmt.setInt(1, target);// Target user
                                    WFSUtil.DB_SetString(2, TargetUser, pstmt, dbType);
                                    // Q_UserId and AssignedUser point back to the referring user.
                                    // This is the value the RoutingStatus 'R' check above compares
                                    // with.
                                    pstmt.setInt(3, userID);
                                    WFSUtil.DB_SetString(4, username, pstmt, dbType);
                                    pstmt.setInt(5, 3); // Suspend
                                    WFSUtil.DB_SetString(6, "SUSPENDED", pstmt, dbType);
                                    WFSUtil.DB_SetString(7, username, pstmt, dbType);
                                    WFSUtil.DB_SetString(8, "Y", pstmt, dbType);
                                    WFSUtil.DB_SetString(9, "R", pstmt, dbType);
                                    WFSUtil.DB_SetString(10, procInstID, pstmt, dbType);
                                    pstmt.setInt(11, wrkItemID);
                                    WFSUtil.DB_SetString(12, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(13, "Y", pstmt, dbType);
                                    parameters.add(Arrays.asList(target, TargetUser, userID, username, 3, "SUSPENDED", username, "Y", "R", procInstID, wrkItemID, "N", "Y"));
                                    res2 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryStr, pstmt, parameters, debugFlag, engine);
                                    parameters.clear();
                                    pstmt.close();
                                    pstmt = null;
                                    // Both statements must have touched a row. Otherwise nothing
                                    // is kept: the transaction is rolled back and 6/810 is
                                    // returned.
                                    if (res1 > 0 && res2 > 0) {
                                        if (!comments.equals("")) {
                                            // The comment is attached to the new work item
                                            // (newid), addressed from the referrer to the final
                                            // recipient, with CommentsType 1. An empty Comments
                                            // value writes no row.
                                            pstmt = con.prepareStatement("Insert Into WFCommentsTable "
                                                    + "(ProcessDefId, ActivityId, ProcessInstanceId,"
                                                    + " WorkItemId, CommentsBy, CommentsByName,"
                                                    + " CommentsTo, CommentsToName, Comments, "
                                                    + "ActionDateTime, CommentsType) Values "
                                                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                                    + WFSUtil.getDate(dbType) + ", ?)");
                                            pstmt.setInt(1, procDefID);
                                            pstmt.setInt(2, activityId);
                                            WFSUtil.DB_SetString(3, procInstID, pstmt, dbType);
                                            pstmt.setInt(4, newid);
                                            pstmt.setInt(5, userID);
                                            WFSUtil.DB_SetString(6, username, pstmt, dbType);
                                            pstmt.setInt(7, target);
                                            WFSUtil.DB_SetString(8, TargetUser, pstmt, dbType);
                                            WFSUtil.DB_SetString(9, comments, pstmt, dbType);
                                            pstmt.setInt(10, 1);
                                            pstmt.executeUpdate();
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                        // Setting autocommit back to true is what stops the
                                        // finally block from rolling back a successful referral.
                                        if (!con.getAutoCommit()) {
                                            con.commit();
                                            con.setAutoCommit(true);
                                        }

                                    } else {
                                        mainCode = 6;
                                        subCode = 810;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        if (!con.getAutoCommit()) {
                                            con.rollback();
                                            con.setAutoCommit(true);
                                        }
                                    }
                                }
                            } else {
                                if (rs != null) {
                                    rs.close();
                                    rs = null;
                                }
                                if (pstmt != null) {
                                    pstmt.close();
                                    pstmt = null;
                                }
                                mainCode = 14;
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = WFSErrorMsg.getMessage(subCode);
                                errType = "TEMPORARY";
                            }
                        }
                    } else {
                        // A WMGetWorkItem result of 16 is reported as 300. Every other failure
                        // keeps its own code, and subCode is always 300.
                        if (mainCode == 16) {
                            mainCode = 300;
                        }
                        subCode = 300;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(mainCode);
                        errType = "TEMPORARY";
                    }
                    // Releases the lock taken by WMGetWorkItem whenever mainCode records a failure
                    // after that call. Failures thrown as exceptions never reach this point.
                    // Errors from the unlock are only logged, and the original mainCode is still
                    // returned.
                    if (mainCode != 0) {
                        // call UnlockWorkItem

                        StringBuilder wmUnlockWorkItemInputXml = new StringBuilder();
                        wmUnlockWorkItemInputXml.append("<?xml version=\"1.0\"?><WMUnlockWorkItem_Input><Option>WMUnlockWorkItem</Option>");
                        wmUnlockWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                        wmUnlockWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                        wmUnlockWorkItemInputXml.append("<ProcessInstanceId>").append(procInstID).append("</ProcessInstanceId>");
                        wmUnlockWorkItemInputXml.append("<WorkItemId>").append(wrkItemID).append("</WorkItemId>");
                        wmUnlockWorkItemInputXml.append("</WMUnlockWorkItem_Input>");
                        // workItemParser is reused. Its earlier WMGetWorkItem output is no longer
                        // needed once mainCode is nonzero.
                        workItemParser.setInputXML(wmUnlockWorkItemInputXml.toString());
                        int mainCode1 = 0;
                        try {
                            long startTime = System.currentTimeMillis();
                            String wmUnlockWorkItemOutputXml = WFFindClass.getReference().execute("WMUnlockWorkItem", engine, con, workItemParser, gen);
                            workItemParser.setInputXML(wmUnlockWorkItemOutputXml);
                            long endTime = System.currentTimeMillis();
                            WFSUtil.writeLog("WFClientServiceHandlerBean", "WMUnlockWorkItem", startTime, endTime, 0, wmUnlockWorkItemInputXml.toString(), wmUnlockWorkItemOutputXml);
                            mainCode1 = Integer.parseInt(workItemParser.getValueOf("MainCode"));
                        } catch (WFSException wfs) {
                            WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : WFSException in WMUnlockWorkItem with mainCode : " + mainCode1);
                            WFSUtil.printErr(engine, wfs);
                        }
                        catch (Exception ex) {
                            WFSUtil.printErr(engine, "[WFSetAndCompleteWorkItem] : Exception in WMUnlockWorkItem with mainCode : " + mainCode1);
                            WFSUtil.printErr(engine, ex);
                        }
                    }
                   // Writes audit entry 41 only for a completed referral, using the final
                   // recipient after any diversion.
                   if (mainCode == 0) {
                        WFSUtil.generateLog(engine, con, 41,procInstID, wrkItemID, procDefID,
                                activityId, actName, 0, userID, username, target, TargetUser, null, null, null, null);
                        // log
                    }
                } 
            } else {

                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            // outputXML is built only on success. The finally block returns before line 590 in
            // every other case, so that line never sees a null buffer.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(gen.createOutputFile("WFReferWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

                outputXML.append(gen.closeOutputFile("WFReferWorkItem"));
            }
        } // Outer try ends

        catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            // For an SQLException with error code 0 and SQL state 08S01, descr is built from that
            // state.
            if(e.getErrorCode() == 0){
                if (e.getSQLState().equalsIgnoreCase("08S01")){
                descr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : " + e.getSQLState()+")";
                }
            }
            else
                descr = e.getMessage();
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
        }catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }finally {
            // Rolls back whatever is still uncommitted when an exception left autocommit off.
            // Failures during this cleanup are ignored so the error reply is still sent.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            // Returning from the finally block sends the error reply for both recorded failures
            // and caught exceptions.
            if (mainCode != 0) {
                return WFSUtil.generalError(option, engine, gen,
                        mainCode, subCode, errType, subject, descr);
            }
        }

        return (outputXML.toString());

    }

    public String WFWithdrawWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        String engine = "";

        try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            ServerProperty.getReference().getDBType(engine);

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            // Only a session whose participant type is 'U' may withdraw. A missing or other
            // session gives main code 11.
            if (participant != null && participant.gettype() == 'U') {
                WFWithDraw(participant, con, procInstID, wrkItemID, engine);
            } else {
                mainCode    = 11;
                subCode     = 0;
                subject     = WFSErrorMsg.getMessage(mainCode);
                descr      = WFSErrorMsg.getMessage(subCode);
                errType    = "TEMPORARY";
            }

            // The success XML is built only when no error code was set, because the finally block
            // throws otherwise. The return below is then reached only with outputXML set.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFWithdrawWorkitem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFWithdrawWorkitem"));
            }
        } catch(SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 15;
            subCode     = 801;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "FATAL";

            // With vendor error code 0, only SQL state 08S01 fills the description, using the
            // JTSSQLError text plus the state. A non-zero code uses the driver message.
            if(e.getErrorCode() == 0) {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                descr = e.getMessage();
            }
        } catch(NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 802;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }
        catch(NullPointerException e){
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(WFSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch(JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = e.getErrorCode();
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.getMessage();
        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        } catch(Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try {
                if(!con.getAutoCommit()) { // Rollback incompleted transactions, if any then set autocommit = true again
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch(Exception se){
            }
            try { // release resources
                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception se){
            }

            // The error is thrown from finally, after the rollback and close above, so the
            // transaction is always reset before the caller sees it.
            if (mainCode != 0) { // if an error occurred, throw it to the caller
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }
    /**
     * Same as the full overload with session id 0 and debug logging off.
     */
    static int withdrawWI(String engine, Connection con, String procInstID, int wrkItemID, int userIndex,
            String username) throws SQLException, WFSException {
        return withdrawWI(engine, con, procInstID, wrkItemID, userIndex, username, 0, false);
    }

    static int withdrawWI(String engine, Connection con, String procInstID, int wrkItemID, int userIndex,
            String username,int sessionId,boolean debugFlag) throws SQLException, WFSException {
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        String queryStr = null;

        ArrayList parameters = new ArrayList();
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            // This finds a child of the given workitem still in referred state ('R') that this
            // user referred.
            queryStr = "Select WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WFINSTRUMENTTABLE " + WFSUtil.getTableLockHintStr(dbType) + " where  ProcessInstanceID = ? and ParentWorkItemID = ? and ReferredBy = ? and RoutingStatus = 'R'";
            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            pstmt.setInt(3, userIndex);
            
            // Each parameters entry mirrors the bound values for the query log and is cleared
            // after every execution so entries do not carry over.
            parameters.add(Arrays.asList(new Serializable[]{procInstID, wrkItemID, userIndex}));
            ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            int wId = 0;
            int procDefID =0;
            int activityId = 0;
            String actName = null;
            int referBy = 0;
            String TargetUser = null;
            
            int referTO = 0;
            // Only the first matching row is handled, so at most one referred child is withdrawn
            // per level.
            if (rs.next()) {
                wId = rs.getInt(1);
                referTO = rs.getInt(2);
                procDefID = rs.getInt(3);
                activityId = rs.getInt(4);
                actName = rs.getString(5);
                referBy = rs.getInt(6);
                TargetUser = rs.getString(7);
                

                rs.close();
                pstmt.close();
                
                // withdraw the chain referred further from this workitem first
                withdrawWI(engine,con, procInstID, wId, referBy, TargetUser, sessionId, debugFlag);
                // This is a referred workitem, delete it
                queryStr = "Delete from WFINSTRUMENTTABLE where ProcessInstanceID = ? and WorkItemId = ?";
                pstmt = con.prepareStatement(queryStr);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wId);
                parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wId}));
                int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                pstmt.close();
                
                // A delete count of 0 means the child vanished between the select and the delete.
                if(res>0) {
                  // The history entry records the parent wrkItemID, not the deleted child wId,
                  // with action 42.
                  WFSUtil.generateLog(engine, con, 42, procInstID, wrkItemID, procDefID, activityId, actName, 0, userIndex, username,
                          userIndex, username, null, null,null, null);                      
                  }
                  else {
                      // A zero delete count sets the error but does not stop the second lookup
                      // below. The error is thrown only after it runs.
                      mainCode = 6;// Throw exception
                      subCode  = 810;
                      subject  = WFSErrorMsg.getMessage(mainCode);
                      descr      = WFSErrorMsg.getMessage(subCode);
                  }
            }
            else {

                if (rs != null) {
                    rs.close();
                }
                pstmt.close();
            }
            // Also delete a child workitem that is not in referred state, skipping those with RoutingStatus 'Y' and LockStatus 'Y'
            queryStr = "Select WorkItemId,ReferredTo,ProcessDefId,ActivityID,ActivityName,Q_UserID,ReferredToName from WFINSTRUMENTTABLE " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID = ? and ParentWorkItemID = ? and ReferredBy = ? and RoutingStatus <> 'R' and not (RoutingStatus = 'Y' and LockStatus = 'Y')";
            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            pstmt.setInt(3, userIndex);
            parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID, userIndex}));
            rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            int referForTO = 0;
            if (rs.next()) {
                wId = rs.getInt(1);
                referForTO = rs.getInt(2);
                procDefID = rs.getInt(3);
                activityId = rs.getInt(4);
                actName = rs.getString(5);
                referBy = rs.getInt(6);
                TargetUser = rs.getString(7);
                

                rs.close();
                pstmt.close();
               
                queryStr = "Delete from WFINSTRUMENTTABLE where ProcessInstanceID = ? and WorkItemId = ?";
                pstmt = con.prepareStatement(queryStr);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wId);
                parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wId}));
                int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userIndex, queryStr, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                pstmt.close();
                if(res>0) {
                    WFSUtil.generateLog(engine, con, 42, procInstID, wrkItemID, procDefID, activityId, actName, 0, userIndex, username,
                            userIndex, username, null, null,null, null);                                           
                                
                }
                else {
                    mainCode = 6;// Throw exception
                    subCode  = 810;
                    subject  = WFSErrorMsg.getMessage(mainCode);
                    descr      = WFSErrorMsg.getMessage(subCode);
                }
            }

        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try { // release resources
                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception se){
            }
        }

        if (mainCode != 0) { // if an error occurred, throw it to the caller
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        }

        // The return value is always 0. Failures are reported only through the thrown
        // WFSException.
        return 0;
    }
    /**
     * Same as the full overload with session id 0 and debug logging off.
     */
    public static void WFWithDraw(WFParticipant participant, Connection con, String procInstID, int wrkItemID, String engine)
            throws SQLException, JTSException {
        WFWithDraw(participant, con, procInstID, wrkItemID, engine, 0, false);
    }

    public static void WFWithDraw(WFParticipant participant, Connection con, String procInstID, int wrkItemID, String engine,int sessionId,boolean debugFlag )
            throws SQLException, JTSException {

        int dbType = ServerProperty.getReference().getDBType(engine);
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0;
        int subCode = 0;
        String subject    = null;
        String descr     = null;
        String errType     = "TEMPORARY";

        boolean transactionOpened = false;
        String queryStr = null;

        ArrayList parameters = new ArrayList();
        try {
            int userID = participant.getid();
            String username = participant.getname();

            // The row is read with the database-specific lock prefix from WFSUtil.
            queryStr = "SELECT WorkItemState, AssignedUser, Q_QueueId, AssignmentType, Q_UserID, ReferredTo, ReferredToName, ReferredBy, ReferredByName FROM WFINSTRUMENTTABLE "+WFSUtil.getLockPrefixStr(dbType)+" WHERE ProcessInstanceID = ? AND WorkItemID = ? AND RoutingStatus = ? ";
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);
            WFSUtil.DB_SetString(3, "R", pstmt, dbType);
            parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID, "R"}));
            ResultSet rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
            parameters.clear();

            if (rs.next()) {
                int wState = rs.getInt("WorkItemState");
                String lockedBy = rs.getString("AssignedUser");
                // wasNull refers to the AssignedUser read just before it. A null user becomes ""
                // so the trim below cannot fail.
                lockedBy = rs.wasNull()?"":lockedBy;
                int q_queueId = rs.getInt("Q_QueueId");
                String tempStr = rs.getString("AssignmentType");
                // A null AssignmentType becomes char 0 instead of calling charAt on null.
                char assgnType = rs.wasNull()?0:tempStr.charAt(0);
                
                int q_UserId = rs.getInt("Q_UserID");
                int referredToId = rs.getInt("ReferredTo");
                String referredToName = rs.getString("ReferredToName");
                int referredById = rs.getInt("ReferredBy");
                String referredByName = rs.getString("ReferredByName");

                rs.close();
                pstmt.close();
                // Only a locked workitem of this user that has been referred to someone can be withdrawn
                if((wState == 3) && (q_UserId == userID) && (lockedBy.trim().equalsIgnoreCase(username))  && (referredToId != 0)) {
                    // A transaction is opened only when the caller left autocommit on. If the
                    // caller already had one open, commit and rollback are left to the caller.
                    if (con.getAutoCommit() == true) {
                        con.setAutoCommit(false);
                        transactionOpened = true;
                    }
                    int queueId=0;
                    String userFilterStr="";
                    
                    queryStr = "Select Q_Queueid from WFINSTRUMENTTABLE  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = 'R'";
                    pstmt = con.prepareStatement(queryStr);
                    WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                    pstmt.setInt(2, wrkItemID);
                    parameters.clear();
                    parameters.addAll(Arrays.asList(new Serializable[]{procInstID, wrkItemID}));
                    rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
                    
                    // If several rows match, the last one read decides the queue id.
                    while (rs.next()) {                        
                       queueId=rs.getInt("Q_Queueid");
                    }
                    // A queue id of 0 or less leaves Q_UserID and AssignedUser as they were.
                    if(queueId>0)// a workitem from a queue goes back to that queue after withdraw, not to the user
                    {
                        userFilterStr=" , Q_userid = 0 , assigneduser = NULL ";
                    }
                    if(pstmt != null)
                        pstmt.close();
                    if(rs != null)
                        rs.close();

                       // The RoutingStatus = 'R' filter makes the update count 0 if the row left
                       // referred state since the check above. That case is reported as 6/810 and
                       // rolled back.
                       queryStr = "Update WFINSTRUMENTTABLE Set WorkItemState = 2 , Statename = ? , LockStatus = N'N' , ReferredTo = null, ReferredToName = null, RoutingStatus = N'N', LockedByName = null, LockedTime = null " + userFilterStr + " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = 'R'";
                        pstmt = con.prepareStatement(queryStr);
                        WFSUtil.DB_SetString(1, "RUNNING", pstmt, dbType);
                        WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);
                        pstmt.setInt(3, wrkItemID);

                        parameters.addAll(Arrays.asList(new Serializable[]{"RUNNING", procInstID, wrkItemID}));
                        int res1 = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId, userID, queryStr, pstmt, parameters, debugFlag, engine);
                        pstmt.close();

                        // The RoutingStatus check means exactly the referred row was updated.
                        // After this, the workitem is back in state 2 and unlocked, with its
                        // referral cleared.
                        if (res1 > 0) {
                            if(transactionOpened) {
                                con.commit();
                                con.setAutoCommit(true);
                                transactionOpened = false;
                            }

                            // The parent update is committed before this call and autocommit is
                            // back on, so each delete inside it commits on its own. A failure
                            // there does not undo the return of this workitem to RUNNING.
                            withdrawWI(engine,con, procInstID, wrkItemID, userID, username,sessionId,debugFlag);
                        } else {
                            mainCode = 6;// Throw exception
                            subCode  = 810;
                            subject  = WFSErrorMsg.getMessage(mainCode);
                            descr      = WFSErrorMsg.getMessage(subCode);

                            // The failed update is rolled back and autocommit restored only when
                            // this method opened the transaction.
                            if(transactionOpened) {
                                con.rollback();
                                con.setAutoCommit(true);
                                transactionOpened = false;
                            }
                        }
                } else {
                        mainCode = 6;
                        subCode  = 822;
                        subject  = WFSErrorMsg.getMessage(mainCode);
                        descr      = WFSErrorMsg.getMessage(subCode);
                        errType    = "TEMPORARY";
                    }
            } else {
                if (rs != null) {
                    rs.close();
                }
                pstmt.close();
                // No referred row with this process instance and workitem id was found.
                mainCode = 6;
                subCode  = 814;
                subject  = WFSErrorMsg.getMessage(mainCode);
                descr      = WFSErrorMsg.getMessage(subCode);
                errType    = "TEMPORARY";
            }
        } catch(Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode    = 400;
            subCode     = 804;
            subject     = WFSErrorMsg.getMessage(mainCode);
            errType     = "TEMPORARY";
            descr      = e.toString();
        }finally {
            try {
                // Reached with transactionOpened still true only when an exception skipped the
                // commit or rollback above.
                if(transactionOpened) { // incomplete transaction
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch(Exception se){
            }

            // Throwing from finally also replaces any exception raised while closing. Callers only
            // ever see a WFSException.
            if(mainCode != 0) throw new WFSException(mainCode, subCode, errType, subject, descr);
        }
    }

    public String WFFetchWorkItemsWithLock(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen)
            throws JTSException, WFSException
    {
        String engine = "";
        int mainCode = 0;
        int dbType;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer outputXML = null;

        ResultSet rs = null;
        CallableStatement cstmt = null;
        ResultSetMetaData rsmd = null;
        ResultSet cursors = null;
        Statement stmt = null;
        try
        {

            int i = 0, j = 0, k = 0, nRSize = 0;
            int sessionID;
            int queueid;
            int orderBy;
            int noOfRectoFetch;
            int noOfRecordsFetched;
            int lastWIValue;
            String lastPIValue;
            String lastValue;
            int totalNoOfRecords;
            boolean lock = false;
            char sortOrder;
            char countFlag;
            char dataflag;
            String strColumnValue, strLockstatus, strProcessInstanceId;
            String lockedByUserName = "";
            StringBuffer tempXml;


            //Get Input parameters
            sessionID = sXMLParser.getIntOf("SessionId", 0, false);
            engine = sXMLParser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engine);;
            queueid = sXMLParser.getIntOf("QueueId", 0, true);
            countFlag = sXMLParser.getCharOf("CountFlag", 'N', true);
            noOfRectoFetch = sXMLParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
            lastWIValue = sXMLParser.getIntOf("LastWorkItem", 0, true);
            lastValue = sXMLParser.getValueOf("LastValue", "", true);
            lastPIValue = sXMLParser.getValueOf("LastProcessInstance", "", true);
            sortOrder = sXMLParser.getCharOf("SortOrder", 'D', true);
            orderBy = sXMLParser.getIntOf("OrderBy", 1, true);
            dataflag = sXMLParser.getCharOf("DataFlag", 'Y', true);

			String userFilterStr = WFSUtil.getFilter(sXMLParser,con,dbType);
			 
            totalNoOfRecords = 0;
            noOfRecordsFetched = 0;
            if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0)
                noOfRectoFetch = ServerProperty.getReference().getBatchSize();

            if (dbType == 1 || dbType == 4)
                cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            else if (dbType == 2)
                cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            else if (dbType == 3)
            {
                // The call returns the names of a status cursor and an item cursor, fetched in this transaction.
                cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                con.setAutoCommit(false);
            }

            cstmt.setInt(1, sessionID);
            cstmt.setInt(2, queueid);
            cstmt.setString(3, "" + sortOrder);
            cstmt.setInt(4, orderBy);
            cstmt.setInt(5, noOfRectoFetch);
            cstmt.setInt(6, lastWIValue);
            cstmt.setString(7, lastPIValue);
            cstmt.setString(8, lastValue);
			cstmt.setString(9, userFilterStr);  //filterstring

            if (dbType == 2)
            {
                cstmt.registerOutParameter(10, Types.INTEGER);
                cstmt.registerOutParameter(11, Types.INTEGER);
                cstmt.registerOutParameter(12, Types.INTEGER);
                cstmt.registerOutParameter(13, Types.INTEGER);
                cstmt.registerOutParameter(14, -10); // Oracle cursor
            }
            cstmt.execute();
            if (dbType == 1
                    || dbType == 4)
                rs = cstmt.getResultSet();
            else if (dbType == 3)
            {
                cursors = cstmt.getResultSet();
                stmt = con.createStatement();
                if (cursors.next())
                    rs = stmt.executeQuery("Fetch All In \"" + cursors.getString(1) + "\"");
            }

            if (((dbType == 1
            		|| dbType == 4 || dbType == 3)
                    && rs != null && rs.next())
                    || (dbType == 2))

            {
                if (dbType == 2)
                {
                    mainCode = cstmt.getInt(10);
                    subCode = cstmt.getInt(11);
                    noOfRecordsFetched = cstmt.getInt(12);
                    totalNoOfRecords = cstmt.getInt(13);
                }
                else
                {
                    mainCode = rs.getInt(1);
                    subCode = rs.getInt(2);
                    noOfRecordsFetched = rs.getInt(3);
                    totalNoOfRecords = rs.getInt(4);
                }

                if (mainCode != 0)
                    throw new WFSException(mainCode, subCode, errType, WFSErrorMsg.getMessage(mainCode),
                            WFSErrorMsg.getMessage(mainCode));

                if (rs != null)
                    rs.close();

                if (dbType == 1
				|| dbType == 4)
                {
                    boolean bValue = cstmt.getMoreResults();
                    if (!bValue)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }

                if (dbType == 1 || dbType == 4)
                {
                    rs = cstmt.getResultSet();
                    if (rs == null)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }
                else if (dbType == 2)
                {
                    rs = (ResultSet) cstmt.getObject(14);
                    if (rs == null)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }
                else if (dbType == 3)
                {
                    if (!cursors.next())
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                    rs = stmt.executeQuery("Fetch All In \"" + cursors.getString(1) + "\"");
                }

                strProcessInstanceId = "";
                strLockstatus = "";
                strColumnValue = "";
                tempXml = new StringBuffer(500 * (i > noOfRectoFetch ? noOfRectoFetch : i));
                if (dataflag == 'Y')
                {
                    rsmd = rs.getMetaData();
                    nRSize = rsmd.getColumnCount();
                }
                while (j < noOfRectoFetch && rs.next())
                {
                    tempXml.append("<Instrument>\n");
                    strProcessInstanceId = rs.getString(1);
                    tempXml.append(sXMLGen.writeValueOf("ProcessInstanceId", strProcessInstanceId));
                    tempXml.append(sXMLGen.writeValueOf("WorkItemName", rs.getString(2)));
                    tempXml.append(sXMLGen.writeValueOf("RouteId", rs.getString(3)));
                    tempXml.append(sXMLGen.writeValueOf("RouteName", rs.getString(4)));
                    tempXml.append(sXMLGen.writeValueOf("WorkStageId", rs.getString(5)));
                    tempXml.append(sXMLGen.writeValueOf("ActivityName", rs.getString(6)));
                    tempXml.append(sXMLGen.writeValueOf("PriorityLevel", rs.getString(7)));
                    tempXml.append(sXMLGen.writeValueOf("InstrumentStatus", rs.getString(8)));
                    strLockstatus = rs.getString(9);
                    strLockstatus = rs.wasNull() ? "" : strLockstatus;
                    tempXml.append(sXMLGen.writeValueOf("LockStatus", strLockstatus));

                    lockedByUserName = rs.getString(10);
                    lockedByUserName = rs.wasNull() ? "" : lockedByUserName;
                    tempXml.append(sXMLGen.writeValueOf("LockedByUserName", lockedByUserName));

                    tempXml.append(sXMLGen.writeValueOf("ExpiryDateTime", rs.getString(11)));
                    tempXml.append(sXMLGen.writeValueOf("CreatedByUserName", rs.getString(12)));
                    tempXml.append(sXMLGen.writeValueOf("CreationDateTime", rs.getString(13)));
                    tempXml.append(sXMLGen.writeValueOf("WorkitemState", rs.getString(14)));
                    tempXml.append(sXMLGen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
                    tempXml.append(sXMLGen.writeValueOf("EntryDateTime", rs.getString(16)));
                    tempXml.append(sXMLGen.writeValueOf("LockedTime", rs.getString(17)));
                    tempXml.append(sXMLGen.writeValueOf("IntroductionDateTime", rs.getString(18)));
                    tempXml.append(sXMLGen.writeValueOf("IntroducedBy", rs.getString(19)));
                    tempXml.append(sXMLGen.writeValueOf("AssignedTo", rs.getString(20)));
                    strColumnValue = rs.getString(21);
                    tempXml.append(sXMLGen.writeValueOf("WorkItemId", strColumnValue));
                    tempXml.append(sXMLGen.writeValueOf("QueueName", rs.getString(22)));
                    tempXml.append(sXMLGen.writeValueOf("AssignmentType", rs.getString(23)));
                    tempXml.append(sXMLGen.writeValueOf("ProcessInstanceState", rs.getString(24)));
                    tempXml.append(sXMLGen.writeValueOf("QueueType", rs.getString(25)));
                    tempXml.append(sXMLGen.writeValueOf("Status", rs.getString(26)));
                    tempXml.append(sXMLGen.writeValueOf("QueueId", rs.getString(27)));
                    tempXml.append(sXMLGen.writeValueOf("Turnaroundtime", rs.getString(28)));
                    tempXml.append(sXMLGen.writeValueOf("Referredby", rs.getString(29)));
                    tempXml.append(sXMLGen.writeValueOf("Referredto", rs.getString(30)));

                    // Queue data columns start at column 54
                    tempXml.append("<Data>\n");
                    for (k = 0; k < nRSize-53; k++)
                    {
                        tempXml.append("<QueueData>\n");
                        tempXml.append(sXMLGen.writeValueOf("Name", rsmd.getColumnLabel(54+k)));
                        tempXml.append(sXMLGen.writeValueOf("Value", rs.getString(54+k)));
                        tempXml.append("\n</QueueData>\n");
                    }
                    tempXml.append("</Data>\n");

                    tempXml.append("</Instrument>\n");
                    j++;
                }
                if (rs.next()) //MoreData
                    j++;
                if (rs != null)
                    rs.close();
                if (dbType == 3)
                {
                    con.commit();
                    con.setAutoCommit(true);
                }

                if (j > 0)
                {
                    tempXml.insert(0, "<Instruments>\n");
                    tempXml.append("</Instruments>\n");
                }
                else
                {
                    // No records found.
                    mainCode = 18;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }

                tempXml.append(sXMLGen.writeValueOf("RetrievedCount", "" + noOfRecordsFetched));
                if (countFlag == 'Y')
                    tempXml.append(sXMLGen.writeValueOf("Count", "" + totalNoOfRecords));
            }
            else
            {
                mainCode = 18;
                subCode = 0;
                throw new WFSException(mainCode, subCode, errType, WFSErrorMsg.getMessage(mainCode),
                        WFSErrorMsg.getMessage(mainCode));
            }

            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(sXMLGen.createOutputFile("WFFetchWorkItemsWithLock"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>");
                outputXML.append(0);
                outputXML.append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(sXMLGen.closeOutputFile("WFFetchWorkItemsWithLock"));
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                // Connection failure.
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    descr = new JTSSQLError(e.getSQLState()).getMessage()
                            + "(SQL State : " + e.getSQLState() + ")";
                }
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                if (!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (stmt != null)
                    stmt.close();
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception e)
            {
            }

            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }



	 /**
	  * Builds, recursively over the batch columns from the given index on, the filter
	  * that selects the records after the last fetched one.
	  */
	 private String getBatchString(ArrayList arList,int index,
				String ProcessInstanceId,int WorkItemId,
				String operator,int dbType)
	{
		
		StringBuffer tempStringBuffer = new StringBuffer();
		WFBatchInfo tempBatchObj = (WFBatchInfo)arList.get(index);
		boolean dbTypeOracle = false;
		char sortOrder = tempBatchObj.orderBy;

		if(dbType == 2
				|| dbType == 3)
			dbTypeOracle = true;

		if(tempBatchObj.lastValue != null )
		{
			tempStringBuffer = tempStringBuffer.append(tempBatchObj.columnName)
									.append(sortOrder=='A'?" > ":" < ")
									.append(tempBatchObj.lastValue);

			tempStringBuffer = tempStringBuffer.append(sortOrder=='A'?(dbTypeOracle ?
							" or " +  tempBatchObj.columnName +  " is null":""):(dbTypeOracle?
								"":" or " +  tempBatchObj.columnName +  " is null"));
									
		}
		else
		{
			tempStringBuffer = tempStringBuffer.append(sortOrder=='A'?
											(dbTypeOracle?"":(tempBatchObj.columnName + " is not null")):
										(dbTypeOracle?(tempBatchObj.columnName + " is not null"):""));
		}

		if(tempStringBuffer.length()>0)
			tempStringBuffer = tempStringBuffer.append(" OR ");

		if(index== (arList.size()-1))
		{
			tempStringBuffer = tempStringBuffer.append(" ( ")
						.append(tempBatchObj.columnName)
						.append(tempBatchObj.lastValue != null ? " = "+tempBatchObj.lastValue:" is null")
						.append(" AND (  ( Processinstanceid ")
						.append(" = ").append(ProcessInstanceId)
						.append(" AND  WorkItemId ").append(operator)
						.append(WorkItemId).append(") ")
						.append(" OR  Processinstanceid ").append(operator)
						.append(ProcessInstanceId).append(" )")
						.append(")");
						
		}
		else
		{
			tempStringBuffer = tempStringBuffer.append(" ( ")
						.append(tempBatchObj.columnName)
						.append(tempBatchObj.lastValue != null ? " = "+tempBatchObj.lastValue:" is null")
						.append(" AND (")
					  .append(getBatchString(arList,(index+1),
					  ProcessInstanceId,
					  WorkItemId,
					  operator,dbType))
					  .append(" )")
					  .append(")");
								
		}
		return tempStringBuffer.toString();
	}

	/**
 	* WFFetchWorkItemCount
	* Returns the number of work items matching the given queue and filter.
	* 
	*/
	public String WFFetchWorkItemCount( Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		StringBuffer inputXML = null;
		CallableStatement 	cstmt = null;
		ResultSet 			rs = null;
		int 				mainCode = 0, subCode = 0;
		int 				userid, returnCount = 0;
		String 				subject = null, descr = null, errType = "TEMPORARY";
		String 				filter = null, tStr = null;
		int 				queueid;
		String 				ClientOrderFlag = "";
		int 				startingRecordNo = 0;
		int 				serverBatchSize = 0;
		boolean 			debugFlag = false;
		String 				pagingFlag = null;
		String 				engine = "";
		
	
		StringBuffer tempXml = null;

		try
		{

		    int sessionID = parser.getIntOf("SessionId", 0,false);
			userid = 0;
			WFParticipant sessionObj = WFSUtil.WFCheckSession(con, sessionID);
			if (sessionObj != null && sessionObj.gettype() == 'U')
				userid = sessionObj.getid();

			tStr = "";
			filter = "";
			queueid = parser.getIntOf("QueueId", 0, true);
			engine = parser.getValueOf("EngineName");
			String fetchLockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			String systemAssignedWI = parser.getValueOf("SystemAssignedWI", "N", true);
			ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N", true);
			startingRecordNo = parser.getIntOf("StartingRecordNo", 0, true);
			pagingFlag = parser.getValueOf("PagingFlag", "N", true);
			if (startingRecordNo > 0)
			{
				pagingFlag = "Y";
			}
			debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			serverBatchSize = ServerProperty.getReference().getBatchSize();

			String filterValue = "";
			if (queueid == 0)
			{
				filter = " AND( Q_UserId = " + userid + " OR  Q_DivertedByUserId =  " + userid + ")";
				if (systemAssignedWI.equalsIgnoreCase("Y"))
					filter += "and assignmentType != 'S' ";
			}
			filter += WFSUtil.getFilter(parser, con, dbType);
			WFSUtil.printOut(engine, "[FetchWorkitemCount]>>" + filter);

			// Database type 3 counts through a count-only work list fetch instead of the stored procedure
			if (dbType == 3)
			{
				inputXML = new StringBuffer(500);

				inputXML.append("<?xml version=\"1.0\"?>" +
						"<WMFetchWorkList_Input>" +
						"<Option>WMFetchWorkList</Option>" +
						"<EngineName>").append(engine).append("</EngineName>" +
						"<SessionId>").append(sessionID).append("</SessionId>" +
						"<Filter>" +
						"<QueueId>").append(queueid).append("</QueueId>" +
						"<Type>256</Type>" +
						"<Comparison>0</Comparison>" +
						"<FilterString>").append(filter.trim().replaceFirst("(?i)^AND", "")).append("</FilterString>" +
						"</Filter>" +
						"<UserIndex>").append(userid).append("</UserIndex>" +
						"<ReturnCountFlag>Y</ReturnCountFlag>" +
						"<ReturnOnlyCountFlag>Y</ReturnOnlyCountFlag>" +
						"<FetchLockedFlag>").append(fetchLockedFlag).append("</FetchLockedFlag>").append(
						"</WMFetchWorkList_Input>");				
				parser.setInputXML(inputXML.toString());
				outputXML = new StringBuffer(WFFetchWorkItems1(con, parser, gen,debugFlag));
				parser.setInputXML(outputXML.toString());
				returnCount = parser.getIntOf("WorkitemCount", 0, true);
				outputXML = null;

			}
			else
			{

				if (dbType == 1)
				{
					cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)}");
				
				}
				else if (dbType == 2)
				{
					cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				}

				cstmt.setInt(1, sessionID);
				cstmt.setInt(2, queueid);
				cstmt.setString(3, "A");
				cstmt.setInt(4, 2);
				cstmt.setInt(5, serverBatchSize);
				cstmt.setInt(6, 0);
				cstmt.setString(7, "N");
				cstmt.setString(8, fetchLockedFlag);
				cstmt.setString(9, tStr);
				cstmt.setString(10, tStr);
				cstmt.setString(11, filter);
				cstmt.setInt(12, 1);
				cstmt.setString(13, "N");

				cstmt.setInt(14, 0);
				cstmt.setString(15, ClientOrderFlag);
				cstmt.setInt(16, startingRecordNo);

				if (dbType == 1)
				{
					cstmt.setString(17, pagingFlag);
				}
				else if (dbType == 2)
				{

					cstmt.registerOutParameter(17, Types.INTEGER);
					cstmt.registerOutParameter(18, Types.INTEGER);
					cstmt.registerOutParameter(19, Types.INTEGER);
					cstmt.registerOutParameter(20, Types.INTEGER);
					// -10 is the driver-specific cursor type
					cstmt.registerOutParameter(21, -10);
					cstmt.setString(22, pagingFlag);
					
				}


				cstmt.execute();

				if (dbType == 1)
				{
					rs = cstmt.getResultSet();
				}
				
				if ((dbType == 1 && rs != null && rs.next()) || dbType == 2)
				{

					if(dbType == 2){
					
						mainCode = cstmt.getInt(17); 
						subCode = cstmt.getInt(18);
						returnCount=cstmt.getInt(19);
					
					}
					else
					{
					    mainCode = rs.getInt("MainCode");
						returnCount = rs.getInt("ReturnCount");
						rs.close();
						rs = null;
					}
				}
				else
				{
					 if(rs!=null){
					  rs.close();
					  rs= null;
					 }
					mainCode = 400;
					subCode = 825;
					returnCount = 0;
				}
			}
			if (mainCode == 0)
			{
				
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFFetchWorkItemCount"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				outputXML.append("<WorkitemCount>");
				outputXML.append(String.valueOf(returnCount));
				outputXML.append("</WorkitemCount>");			
				outputXML.append(gen.closeOutputFile("WFFetchWorkItemCount"));
			}
		}
		catch (SQLException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (ex.getErrorCode() == 0)
			{
				if (ex.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
			}
			else
				descr = ex.getMessage();
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (WFSException wsf)
		{
			mainCode = wsf.getMainErrorCode();
			subCode = wsf.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = wsf.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);		
		}
		catch (JTSException nsfx)
		{
			mainCode = 400;
			subCode = nsfx.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nsfx.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr(engine, "", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		}
		finally
		{
			try
			{
			if (rs != null){
				rs.close();
									rs = null;
			}
			}
			catch (Exception e)
			{
			}
			try
			{
				if(cstmt !=null){
									cstmt.close();
									cstmt = null;
				}
			}
			catch (Exception e)
			{
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			
		}
		return outputXML.toString();
	}

/**
 * This class handles the WFGetWorkitemDataExt transaction.
 */
	/**
	 * Builds the full workitem view from the request XML: header fields, preferences, workitem
	 * data, documents, to-do status, exceptions, comments and attributes. It reads either the live
	 * cabinet or, when ArchiveSearch is Y, an archival cabinet. Codes 0, 16 and 300 return output;
	 * any other code is thrown as a WFSException.
	 */
	public String WFGetWorkitemDataExt(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		ResultSet resultSet = null;
		CallableStatement cstmt = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet cursorResultSet = null;
		ResultSetMetaData rsmd = null;
		String descr = null;
		String subject = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		String zippedFlag = "";
		String tempStr = " ";
		String query = "";
		String varRec1 = "";
		String varRec2 = "";
		String strOption = null;
		int counter = 0;
		Object[] bigData = null;
		String targetCabinetName = null;
		Connection tarConn = null;
		String processName = null;
		PreparedStatement[] pstmtArray = null;
		boolean queryQueueHistoryTable = false;
		String sortedOn = null;
		XMLParser preference = new XMLParser();
		String assignMe = null;
		boolean reminder = false;
		String option = null;
		String engine = "";
		String queryCallable = null;
		long startTime = 0;
		long endTime = 0;

		try {
			// Getting all value for the inputxml;
			option = parser.getValueOf("Option", "", false);

			int sessionID = parser.getIntOf("SessionId", 0, false);

			engine = parser.getValueOf("EngineName");

			String ArchiveSearch = parser.getValueOf("ArchiveSearch", "N",true);

			boolean synchRouteflag = parser.getValueOf("SynchronousRouting",
					"false", true).equalsIgnoreCase("true");
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				strOption = parser.getValueOf("Option");
				targetCabinetName = parser.getValueOf("ArchivalCabinet", "",
						false);
				tarConn = WFSUtil
						.createConnectionToTargetCabinet(targetCabinetName,
								strOption);
				if (tarConn != null) {
					WFSUtil.printErr(engine,
							"Connection with Target Cabinet "
									+ targetCabinetName + " is established.");
				}
			}
			WFSUtil.printOut(engine, "[WFGetWorkitemDataExt]ArchiveSearch is>>"
					+ ArchiveSearch);
			int dbType = ServerProperty.getReference().getDBType(engine);

			String processInstanceId = parser.getValueOf("ProcessInstanceId",
					"", true);

			int workitemId = parser.getIntOf("WorkitemId", 0, true);

			int queueId = parser.getIntOf("QueueId", -1, true);

			String queueType = parser.getValueOf("QueueType", "", true);

			int lastWorkitem = parser.getIntOf("LastWorkitem", 0, true);

			String lastProcessInstance = parser.getValueOf(
					"LastProcessInstance", "", true);

			int orderBy = parser.getIntOf("OrderBy", 2, true);

			String lastValue = parser.getValueOf("LastValue", "", true);

			String sortOrder = parser.getValueOf("SortOrder", "A", true);

			String generateLog = parser.getValueOf("GenerateLog", "Y", true);

			zippedFlag = parser.getValueOf("ZipBuffer", "N", true);

			String tempPreferenceList = parser.getValueOf(
					"ObjectPreferenceList", " ", true);

			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N",
					true).equalsIgnoreCase("Y");

			String ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N",
					true);

			boolean pdaFlag = parser.getValueOf("PDAFlag", "N", true)
					.equalsIgnoreCase("Y");

			assignMe = parser.getValueOf("AssignMe", "N", true);

			String isSharePoint = parser.getValueOf("IsSharePoint", "N", true);

			boolean sharePointFlag = parser.getValueOf("IsSharePoint", "N",
					true).equalsIgnoreCase("Y");

			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true)
					.equalsIgnoreCase("Y");

			String docListOptionFlag = parser.getValueOf("DocListOption", "Y",
					true);

			String docListOptionFlagOrig = docListOptionFlag;

			reminder = parser.getValueOf("ReminderFlag", "N", true)
					.equalsIgnoreCase("Y");

			boolean dmsPropFlag = true;
			if (sharePointFlag) {
				dmsPropFlag = false;
			}

			String dmsUserName = parser.getValueOf("DMSUserName", "",
					dmsPropFlag);
			String dmsPassword = parser.getValueOf("DMSPassword", "",
					dmsPropFlag);

			String isDocFlag = parser.getValueOf("ISDocFlag", "N", true);

			String dataAlsoFlag = parser.getValueOf("DataAlsoFlag", "N", true);

			int clientSite = parser.getIntOf("ClientSite", 1, true);

			String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
			int userId = 0;

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			// An invalid session returns a general error XML string instead of throwing.
			if (participant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
				return WFSUtil.generalError(option, engine, gen,
						mainCode, subCode, errType, subject, descr);
			}
			userId = participant.getid();

			String objectPreferenceList;

			// With no ObjectPreferenceList the default is "'W','D'". Otherwise each
			// comma-separated item is quoted for the database by TO_STRING and the items are
			// joined with commas. For example, "W,D,F" gives each of W, D and F quoted and
			// comma-joined.
			if (tempPreferenceList == " "
					|| tempPreferenceList.equals(" ")) {
				objectPreferenceList = "'W','D'";
			} else {
				if (tempPreferenceList.indexOf(",") == -1) {
					objectPreferenceList = WFSUtil.TO_STRING(
							tempPreferenceList, true, dbType);
				} else {
					int pos;
					// The loop consumes one item per comma. The text left after the last comma is
					// appended below as the final item.
					while ((pos = tempPreferenceList.indexOf(",")) != -1) {
						if (counter == 0) {
							tempStr = WFSUtil.TO_STRING(
									tempPreferenceList.substring(0, pos), true,
									dbType);
						} else {
							tempStr = tempStr + ","
									+ WFSUtil.TO_STRING(
											tempPreferenceList.substring(0, pos),
											true, dbType);
						}
						tempPreferenceList = tempPreferenceList
								.substring(pos + 1);
						counter++;
					}
					if (tempPreferenceList.length() != -1)
						tempStr = tempStr
								+ ","
								+ WFSUtil.TO_STRING(tempPreferenceList, true,
										dbType);
					objectPreferenceList = tempStr;
				}
			}

			String documentOrderBy = parser.getValueOf("DocOrderBy", "5", true);
			// Values of one or two characters are taken as order codes and passed through
			// unchanged. Longer values are column names mapped to codes, and any unknown name
			// falls back to "5".
			if (documentOrderBy.length() > 2) {
				if (documentOrderBy.trim().equalsIgnoreCase("Index"))
					documentOrderBy = "1";
				else if (documentOrderBy.trim().equalsIgnoreCase("Object Name"))
					documentOrderBy = "2";
				else if (documentOrderBy.trim().equalsIgnoreCase("Owner"))
					documentOrderBy = "3";
				else if (documentOrderBy.trim().equalsIgnoreCase(
						"RevisedDateTime"))
					documentOrderBy = "5";
				else if (documentOrderBy.trim().equalsIgnoreCase(
						"CreatedByAppName"))
					documentOrderBy = "9";
				else if (documentOrderBy.trim().equalsIgnoreCase("NoOfPages"))
					documentOrderBy = "10";
				else if (documentOrderBy.trim().equalsIgnoreCase("DocumentSize"))
					documentOrderBy = "11";
				else if (documentOrderBy.trim().equalsIgnoreCase("DocOrderNo"))
					documentOrderBy = "18";
				else
					documentOrderBy = "5";
			}

			String documentSortOrder = parser.getValueOf("DocSortOrder", "A",
					true);
			HashMap attribMapQ = new HashMap();

			HashMap workStepMap = new HashMap();

			StringBuffer wiXML = new StringBuffer(50);

			StringBuffer tempXML = new StringBuffer(50);

			String lockFlag = null;

			String isIndex = null;

			String columnName = null;

			String columnValue = null;

			int colType = 0;

			int processDefId = 0;

			int activityId = 0;

			int userIndex = 0;

			int count = 0;

			if (documentSortOrder.equalsIgnoreCase("A")) {
				documentSortOrder = "ASC";
			} else if (documentSortOrder.equalsIgnoreCase("D")) {
				documentSortOrder = "DESC";
			}

			// the process instance id is cut at its first space

			int indx = processInstanceId.indexOf(" ");

			// Only the part before the first space is used as the process instance id. For
			// example, "PI-1 extra" becomes "PI-1".
			if (indx > -1) {
				processInstanceId = processInstanceId.substring(0, indx);
			}

			// In an archive search the document list is not fetched through NGOGetDocumentListExt.
			// docListOptionFlagOrig still carries the requested value to the dbType 1 data
			// procedure. processDefId is read from the archive here only because the
			// exported-workitem call needs it as a parameter.
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				docListOptionFlag = "N";
				resultSet = getWIData(tarConn, processInstanceId, workitemId,
						dbType, sessionID, userId, debugFlag, engine);
				if (resultSet.next()) {
					processDefId = resultSet.getInt("processDefId");
				}
			}

			if (dbType == 1) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ? , ? , ?, ?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);

			} else if (dbType == 2) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);

			} else if (dbType == 3) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					queryCallable = "{call WFGetExportedWorkitem(?, ?, ?)}";
				} else {
					queryCallable = "{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)}";
				}
				cstmt = con.prepareCall(queryCallable);
				// For dbType 3 the procedures return cursor names that are read with separate
				// FETCH statements. Autocommit is turned off so those reads happen in the same
				// transaction, which is committed only after the cursors are read.
				con.setAutoCommit(false);
			}
			cstmt.setInt(1, sessionID);
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				cstmt.setInt(2, queueId);
				cstmt.setInt(3, processDefId);
			} else {
				cstmt.setString(2, processInstanceId);
				cstmt.setInt(3, workitemId);
				cstmt.setInt(4, queueId);
				cstmt.setString(5, queueType);
				cstmt.setString(6, lastProcessInstance);
				cstmt.setInt(7, lastWorkitem);

				// Parameter 8 carries GenerateLog plus a second flag, which is Y only when action
				// id 200 exists in the cached action map under key 0. For example, "Y,N".
				HashMap actionMap = CachedActionObject.getReference()
						.getCacheObject(con, engine);
				HashMap actionIDMap = (HashMap) actionMap.get(new Integer(0));
				if (actionIDMap.containsKey(new Integer(200))) {
					cstmt.setString(8, generateLog + ",Y");
				} else {
					cstmt.setString(8, generateLog + ",N");
				}
			}

			// Parameter positions from 9 on differ per dbType and must match the procedure
			// signature chosen above. For dbType 2, 15 to 17 are outputs: main code, lock flag and
			// the workitem cursor.
			if (dbType == 2) {
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					cstmt.registerOutParameter(4, Types.INTEGER);
					cstmt.registerOutParameter(5, Types.INTEGER);
				} else {
					cstmt.setString(9, assignMe);
					cstmt.setString(10, utilityFlag);
					cstmt.setInt(11, orderBy);
					cstmt.setString(12, sortOrder);
					cstmt.setString(13, lastValue);
					cstmt.setString(14, ClientOrderFlag);
					cstmt.registerOutParameter(15, Types.INTEGER);
					cstmt.registerOutParameter(16, Types.VARCHAR);
					cstmt.registerOutParameter(17, -10);
					String tarCabName =  WFSUtil.getTargetCabinetName(con);
					WFSUtil.printOut(engine, "WMWorkitem Line 6681 target cabinet "+tarCabName);
					// Parameter 18 tells the procedure whether history logging is on for the
					// target cabinet. Parameter 19 passes that cabinet's name.
					Boolean tarHistoryLog=WFSUtil.checkIfHistoryLoggingOnTarget(tarCabName);
					if(tarHistoryLog) {			   
						cstmt.setString(18, "Y");		  
					}
					else {		   
						cstmt.setString(18, "N"); 
					}
					
					cstmt.setString(19, tarCabName);
				}
			} else if (dbType == 3) {
				if (ArchiveSearch.equalsIgnoreCase("N")) {
					cstmt.setString(9, assignMe);
					cstmt.setString(10, utilityFlag);
					cstmt.setInt(11, orderBy);
					cstmt.setString(12, sortOrder);
					cstmt.setString(13, lastValue);
					cstmt.setString(14, ClientOrderFlag);
				}
			}
			if (dbType == 1) {
				if (!ArchiveSearch.equalsIgnoreCase("Y")) {
					// The order-by, sort-order and last-value parameters are sent only when a
					// LastProcessInstance is given. Otherwise all three are SQL NULL.
					if (!(lastProcessInstance.equals(""))) {
						cstmt.setInt(9, orderBy);
						cstmt.setString(10, sortOrder);
						if (lastValue.equals(""))
							cstmt.setNull(11, Types.VARCHAR);
						else
							cstmt.setString(11, lastValue);
					} else {
						cstmt.setNull(9, Types.INTEGER);
						cstmt.setNull(10, Types.VARCHAR);
						cstmt.setNull(11, Types.VARCHAR);
					}
					cstmt.setString(12, assignMe);
					cstmt.setString(13, ClientOrderFlag);
					cstmt.setString(14, utilityFlag);
				}
			}

			WFSUtil.jdbcCallableExecute(cstmt, engine, queryCallable);
			if (dbType == 1
					|| dbType == 3)
				rs = cstmt.getResultSet();

			// getting information for requested object.

			if ((dbType == 1)
					&& (rs != null && rs.next())
					|| dbType == 2) {

				if (dbType == 2) {
					// If the workitem(page) is an archive, then we first
					// retrieve the workitem info from archive table itself
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						mainCode = cstmt.getInt(4);
					} else {
						mainCode = cstmt.getInt(15);
						lockFlag = cstmt.getString(16);
					}

					// activityId comes from the exported-workitem call only for archive searches
					// that succeeded with 0 or 16. Otherwise it is read from the workitem row
					// below.
					if (((mainCode == 0) || mainCode == 16)
							&& ArchiveSearch.equalsIgnoreCase("Y")) {
						activityId = cstmt.getInt(5);
					}

				} else {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						mainCode = rs.getInt("MainCode");
					} else {
						mainCode = rs.getInt("MainCode");
						lockFlag = rs.getString("LockFlag");
					}
					if (((mainCode == 0) || mainCode == 16)
							&& ArchiveSearch.equalsIgnoreCase("Y")) {
						userIndex = rs.getInt("UserIndex");
						activityId = rs.getInt("ActivityId");
					}
					rs.close();
					rs = null;
				}

			} else if (dbType == 3) {
				if (rs != null && rs.next()) {
					statement = con.createStatement();
					String name = rs.getString(1);
					rs.close();
					rs = statement.executeQuery("Fetch All In \"" + name + "\"");

					if (rs != null && rs.next()) {
						mainCode = rs.getInt("MainCode");
						lockFlag = rs.getString("LockFlag");
						if (ArchiveSearch.equalsIgnoreCase("Y")) {
							userIndex = rs.getInt("UserIndex");
							activityId = rs.getInt("ActivityId");
						}
					}
				}
			} else {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				mainCode = 400;
				subCode = 825;
			}
			// The archive row is fetched again because the earlier result set has already been
			// consumed. The old one is closed first so it is not leaked.
			if (ArchiveSearch.equalsIgnoreCase("Y")) {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				resultSet = getWIData(tarConn, processInstanceId, workitemId,
						dbType, sessionID, userId, debugFlag, engine);
			}
			// A 401 from the procedure is handled exactly like 16 from here on, including in the
			// final output.
			if (mainCode == 401) {
				mainCode = 16;
			}

			if (mainCode == 0 || mainCode == 16) {
				// For dbType 1 the workitem row is the second result of the call. For dbType 2 it
				// is cursor parameter 17.
				if (dbType == 1
						&& cstmt.getMoreResults()) {
					rs = cstmt.getResultSet();
				} else {
					if ((!ArchiveSearch.equalsIgnoreCase("Y"))
							&& (dbType == 2)) {
						rs = (ResultSet) cstmt.getObject(17);
					}
				}
				if (dbType == 2
						|| dbType == 1) {
					if (rs != null) {
						// The cursor is positioned on its first row here. The branches below read
						// it without calling next again.
						rs.next();
					}
				}
				if (ArchiveSearch.equalsIgnoreCase("Y")) {

					if (resultSet != null && resultSet.next()) {
						// get info about object, if requested

						wiXML.append("<Workitem>");
						wiXML.append(gen.writeValueOf("CurrentDateTime", ""));
						attribMapQ.put("CURRENTDATETIME", WFSUtil.getDate(dbType));

						processInstanceId = resultSet
								.getString("ProcessInstanceId");
						attribMapQ.put("WORKITEMNAME", processInstanceId);
						attribMapQ.put("PROCESSINSTANCEID", processInstanceId);
						wiXML.append(gen
								.writeValueOf("ProcessInstanceId",
										processInstanceId));
						workitemId = resultSet.getInt("WorkitemId");
						wiXML.append(gen.writeValueOf("WorkitemId",
								String.valueOf(workitemId)));
						wiXML.append(gen.writeValueOf("ProcessName",
								resultSet.getString("ProcessName")));
						wiXML.append(gen.writeValueOf("ProcessVersion",
								String.valueOf(resultSet
										.getInt("ProcessVersion"))));
						processDefId = resultSet.getInt("ProcessDefID");
						wiXML.append(gen.writeValueOf("ProcessDefId",
								String.valueOf(processDefId)));
						wiXML.append(gen.writeValueOf("ProcessedBy",
								resultSet.getString("ProcessedBy")));
						attribMapQ.put("PROCESSEDBY",
								resultSet.getString("ProcessedBy"));
						wiXML.append(gen.writeValueOf("ActivityName",
								resultSet.getString("ActivityName")));
						attribMapQ.put("ACTIVITYNAME",
								resultSet.getString("ActivityName"));
						wiXML.append(gen.writeValueOf("ActivityId",
								String.valueOf(activityId)));
						attribMapQ.put("ACTIVITYID", String.valueOf(activityId));
						wiXML.append(gen.writeValueOf("EntryDateTime",
								resultSet.getString("EntryDateTime")));
						attribMapQ.put("ENTRYDATETIME",
								resultSet.getString("EntryDateTime"));
						wiXML.append(gen.writeValueOf("AssignmentType",
								resultSet.getString("AssignmentType")));
						attribMapQ.put("ASSIGNMENTTYPE",
								resultSet.getString("AssignmentType"));
						wiXML.append(gen.writeValueOf("PriorityLevel",
								resultSet.getString("PriorityLevel")));
						attribMapQ.put("PRIORITYLEVEL",
								resultSet.getString("PriorityLevel"));
						wiXML.append(gen.writeValueOf("ValidTill", resultSet
								.getString("ValidTill")));
						attribMapQ.put("VALIDTILLDATETIME",
								resultSet.getString("ValidTill"));
						wiXML.append(gen.writeValueOf("QueueId", String
								.valueOf(resultSet.getInt("Q_QueueId"))));
						wiXML.append(gen.writeValueOf("AssignedTo",
								resultSet.getString("AssignedUser")));
						attribMapQ.put("CREATEDDATETIME",
								resultSet.getString("CreatedDateTime"));
						wiXML.append(gen.writeValueOf("WorkitemStateId", String
								.valueOf(resultSet.getInt("WorkItemState"))));
						wiXML.append(gen.writeValueOf("WorkitemState",
								resultSet.getString("StateName")));
						attribMapQ.put("WORKITEMSTATE",
								resultSet.getString("StateName"));
						attribMapQ.put("PREVIOUSSTAGE",
								resultSet.getString("PreviousStage"));
						attribMapQ.put("LOCKEDBYNAME",
								resultSet.getString("LockedByName"));
						wiXML.append(gen.writeValueOf("LockStatus",
								resultSet.getString("LockStatus")));
						attribMapQ.put("LOCKSTATUS",
								resultSet.getString("LockStatus"));
						wiXML.append(gen.writeValueOf("LockedTime",
								resultSet.getString("LockedTime")));
						attribMapQ.put("LOCKEDTIME",
								resultSet.getString("LockedTime"));
						wiXML.append(gen.writeValueOf("QueueName",
								resultSet.getString("QueueName")));
						wiXML.append(gen.writeValueOf("QueueType",
								resultSet.getString("QueueType")));

						if (((dbType == 1) || (dbType == 2))
								&& ArchiveSearch.equalsIgnoreCase("N")) {
							sortedOn = resultSet.getString("SortedOn");
							if (sortedOn != null && !sortedOn.trim().equals("")) {
								wiXML.append(gen
										.writeValueOf("LastValue", sortedOn));
							}
						}
						// No commit is issued here when SynchronousRouting is true. The
						// transaction stays open on the connection.
						if (dbType == 3
								&& !synchRouteflag) {
							con.commit();
						}
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
					} else {
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
						mainCode = 400;
						subCode = 825;
					}
				} else {
					if (rs != null) {

						userIndex = rs.getInt("UserIndex");
						wiXML.append("<Workitem>");
						wiXML.append(gen.writeValueOf("CurrentDateTime",
								rs.getString("CurrentDateTime")));
						attribMapQ.put("CURRENTDATETIME",
								rs.getString("CurrentDateTime"));

						processInstanceId = rs.getString("ProcessInstanceId");
						attribMapQ.put("WORKITEMNAME", processInstanceId);
						attribMapQ.put("PROCESSINSTANCEID", processInstanceId);
						wiXML.append(gen.writeValueOf("ProcessInstanceId",
								processInstanceId));
						workitemId = rs.getInt("WorkitemId");
						wiXML.append(gen.writeValueOf("WorkitemId",
								String.valueOf(workitemId)));
						wiXML.append(gen.writeValueOf("ProcessName",
								rs.getString("ProcessName")));
						wiXML.append(gen.writeValueOf("ProcessVersion",
								String.valueOf(rs.getInt("ProcessVersion"))));
						processDefId = rs.getInt("ProcessDefID");
						wiXML.append(gen.writeValueOf("ProcessDefId",
								String.valueOf(processDefId)));
						wiXML.append(gen.writeValueOf("ProcessedBy",
								rs.getString("ProcessedBy")));
						attribMapQ.put("PROCESSEDBY",
								rs.getString("ProcessedBy"));
						wiXML.append(gen.writeValueOf("ActivityName",
								rs.getString("ActivityName")));
						attribMapQ.put("ACTIVITYNAME",
								rs.getString("ActivityName"));
						activityId = rs.getInt("ActivityId");
						wiXML.append(gen.writeValueOf("ActivityId",
								String.valueOf(activityId)));
						attribMapQ.put("ACTIVITYID", String.valueOf(activityId));
						wiXML.append(gen.writeValueOf("EntryDateTime",
								rs.getString("EntryDateTime")));
						attribMapQ.put("ENTRYDATETIME",
								rs.getString("EntryDateTime"));
						wiXML.append(gen.writeValueOf("AssignmentType",
								rs.getString("AssignmentType")));
						attribMapQ.put("ASSIGNMENTTYPE",
								rs.getString("AssignmentType"));
						wiXML.append(gen.writeValueOf("PriorityLevel",
								rs.getString("PriorityLevel")));
						attribMapQ.put("PRIORITYLEVEL",
								rs.getString("PriorityLevel"));
						wiXML.append(gen.writeValueOf("ValidTill",
								rs.getString("ValidTill")));
						attribMapQ.put("VALIDTILLDATETIME",
								rs.getString("ValidTill"));
						wiXML.append(gen.writeValueOf("QueueId",
								String.valueOf(rs.getInt("Q_QueueId"))));
						wiXML.append(gen.writeValueOf("AssignedTo",
								rs.getString("AssignedUser")));
						attribMapQ.put("CREATEDDATETIME",
								rs.getString("CreatedDateTime"));
						wiXML.append(gen.writeValueOf("WorkitemStateId", String
								.valueOf(rs.getInt("WorkItemState"))));
						wiXML.append(gen.writeValueOf("WorkitemState",
								rs.getString("StateName")));
						attribMapQ.put("WORKITEMSTATE",
								rs.getString("StateName"));
						attribMapQ.put("PREVIOUSSTAGE",
								rs.getString("PreviousStage"));
						attribMapQ.put("LOCKEDBYNAME",
								rs.getString("LockedByName"));
						wiXML.append(gen.writeValueOf("LockStatus",
								rs.getString("LockStatus")));
						attribMapQ.put("LOCKSTATUS",
								rs.getString("LockStatus"));
						wiXML.append(gen.writeValueOf("LockedTime",
								rs.getString("LockedTime")));
						attribMapQ.put("LOCKEDTIME",
								rs.getString("LockedTime"));
						wiXML.append(gen.writeValueOf("QueueName",
								rs.getString("QueueName")));
						wiXML.append(gen.writeValueOf("QueueType",
								rs.getString("QueueType")));

						if (dbType == 1
								|| dbType == 2) {
							sortedOn = rs.getString("SortedOn");
							if (sortedOn != null && !sortedOn.trim().equals("")) {
								wiXML.append(gen
										.writeValueOf("LastValue", sortedOn));
							}
						}
						if (dbType == 3
								&& !synchRouteflag) {
							con.commit();
							con.setAutoCommit(true);
						}

						rs.close();
						rs = null;
					}

					else {
						if (rs != null) {
							rs.close();
							rs = null;
						}
						mainCode = 400;
						subCode = 825;
					}
				}
			}

			// 1.Getting preferences
			if (mainCode == 0 || mainCode == 16) {
				// The first call's statement is closed before cstmt is reused for the data
				// procedure.
				if (cstmt != null)
					cstmt.close();
				// Query for fetching preferences.
				if (dbType == 1
						|| dbType == 3) {
					if (dbType == 3 && !synchRouteflag) {
						con.setAutoCommit(false);
					}

					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?,? )}";
						cstmt = tarConn.prepareCall(queryCallable);
						if (dbType == 3)
							tarConn.setAutoCommit(false); // its cursors are fetched below, on the connection that opened them
					} else {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?,? )}";
						cstmt = con.prepareCall(queryCallable);
					}
				} else if (dbType == 2) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
						cstmt = tarConn.prepareCall(queryCallable);
					} else {
						queryCallable = "{call WFGetWorkitemData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
						cstmt = con.prepareCall(queryCallable);
					}
				}
				cstmt.setString(1, processInstanceId);
				cstmt.setInt(2, workitemId);
				cstmt.setInt(3, processDefId);
				cstmt.setInt(4, activityId);
				cstmt.setInt(5, userIndex);
				cstmt.setString(6, documentOrderBy);
				cstmt.setString(7, documentSortOrder);
				cstmt.setString(8, objectPreferenceList);
				cstmt.setString(9, isSharePoint);
				// Parameter 10 is the archive flag, except for dbType 1, where it carries the
				// original DocListOption value.
				if(dbType != 1){
				if (ArchiveSearch.equalsIgnoreCase("Y")) {
					cstmt.setString(10, "Y");
				} else {
					cstmt.setString(10, "N");
				}
				} else{

				cstmt.setString(10,docListOptionFlagOrig);		   
				} 
				if (dbType == 2) {
					cstmt.registerOutParameter(11, -10); // First
														// CURSOR
														// for
														// data
														// fetching

					cstmt.registerOutParameter(12, -10); // Second
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(13, -10); // Third
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(14, -10); // Fourth
														// CURSOR
														// for
														// data
														// fetching
					cstmt.registerOutParameter(15, -10); // Fifth
														// Cursor
														// for
														// ToDoListInfo
			
			cstmt.registerOutParameter(16, -10); // Sixth
												// Cursor
												// for
												// ExceptionInfo
			cstmt.registerOutParameter(17, -10); // Seventh
												// Cursor
												// for
												// comments
					}

				// Executing Queries
				WFSUtil.jdbcCallableExecute(cstmt, engine, queryCallable);

				// Now getting correspondent preferences
				if (dbType == 1)
					rs = cstmt.getResultSet(); // getting preferences
				else if (dbType == 2) {
					rs = (ResultSet) cstmt.getObject(11);
				} else if (dbType == 3) {
					cursorResultSet = cstmt.getResultSet();
					// The FETCH statement is recreated for each cursor name. Closing it first
					// ensures only one is open at a time.
					statement.close();
					statement = null;
					statement = cstmt.getConnection().createStatement();
					if (cursorResultSet.next()) {
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}

				// starting building <Preferences>
				count = 0;
				while (rs != null && rs.next()) {

					if (count == 0) {
						tempXML.append("<Preferences>");
					}

					count++;
					tempXML.append("<Preference>");
					tempXML.append(gen.writeValueOf("ObjectId",
							rs.getString(1)));
					tempXML.append(gen.writeValueOf("ObjectName",
							rs.getString(2)));
					tempXML.append(gen.writeValueOf("ObjectType",
							rs.getString(3)));
					tempXML.append(gen.writeValueOf("NotifyByEmail",
							rs.getString(4)));

					tempXML.append("<Data>");

					// Each preference's Data column is read through getBIGData, and its first
					// element is appended as raw text inside Data.
					bigData = WFSUtil.getBIGData(con, rs, "Data", dbType,
							null);

					tempXML.append((String) bigData[0]);
					tempXML.append("</Data>");
					tempXML.append("</Preference>");
				}
				if (count > 0) {
					tempXML.append("</Preferences>");
				}
				count = 0;
				if (rs != null) {
					rs.close();
					rs = null;
				}			  
				// For dbType 1 every block below moves to the next result with getMoreResults. For
				// dbType 3 it moves to the next cursor-name row, and for dbType 2 it reads a fixed
				// out-parameter index. The blocks must stay in the procedure's output order:
				// preferences, creation info, workitem data, documents, to-do, exceptions,
				// comments. Dropping or reordering one would shift every later block onto the
				// wrong result.
				if (dbType == 1 && cstmt.getMoreResults()
						|| dbType == 2
						|| ((dbType == 3) && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(12);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = cstmt.getConnection().createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
					if (rs != null && rs.next()) {

						attribMapQ.put("CREATEDBYNAME",
								rs.getString("CreatedByName"));
						wiXML.append(gen.writeValueOf("IntroducedBy",
								rs.getString("IntroducedBy")));
						attribMapQ.put("INTRODUCEDBY",
								rs.getString("IntroducedBy"));
						wiXML.append(gen.writeValueOf("IntroductionDateTime",
								rs.getString("IntroductionDateTime")));
						attribMapQ.put("INTRODUCTIONDATETIME",
								rs.getString("IntroductionDateTime"));

					}
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}	 
				tempXML.append("<WorkitemData>");

				// The folder index defaults to "-1" when no workitem data row is returned. It is
				// then still used in the document-list request.
				String folderIndex = "-1";

				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(13);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = cstmt.getConnection().createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}

					if (rs != null && rs.next()) {
						rsmd = rs.getMetaData();
						count = rsmd.getColumnCount();

						// start of building workitemdata
						wiXML.append(gen.writeValueOf("ReferredBy",
								rs.getString("ReferredByName")));
						wiXML.append(gen.writeValueOf("ReferredTo",
								rs.getString("ReferredTo")));
						wiXML.append(gen.writeValueOf("CheckListCompleteFlag",
								rs.getString("CheckListCompleteFlag")));
						attribMapQ.put("CHECKLISTCOMPLETEFLAG",
								rs.getString("CheckListCompleteFlag"));
						attribMapQ.put("HOLDSTATUS",
								rs.getString("HoldStatus"));
						wiXML.append(gen.writeValueOf("InstrumentStatus",
								rs.getString("InstrumentStatus")));
						attribMapQ.put("INSTRUMENTSTATUS",
								rs.getString("InstrumentStatus"));
						attribMapQ.put("SAVESTAGE",
								rs.getString("SaveStage"));
						attribMapQ.put("STATUS", rs.getString("Status"));

						// VAR_REC_1 holds the folder index for the document list. In the
						// SharePoint branch it is the folder GUID.
						folderIndex = rs.getString("VAR_REC_1");

						// columns from the tenth on are the workitem attributes
						for (int i = 10; i <= count; i++) {
							columnName = rsmd.getColumnName(i);
							colType = WFSUtil
									.JDBCTYPE_TO_WFSTYPE(rsmd.getColumnType(i));
							// Type 6 columns are read as BigDecimal. A SQL NULL would turn into
							// the text "null", so it is replaced with an empty string.
							if (colType == 6) {
								columnValue = rs.getBigDecimal(columnName)
										+ "";
								if (rs.wasNull())
									columnValue = "";
							} else {
								columnValue = rs.getString(columnName);
							}
							attribMapQ.put(columnName.toUpperCase(),
									columnValue);
						}
					}
					wiXML.append("</Workitem>");
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}			 
				count = 0;
				// The document result is consumed only when SharePoint is not requested.
				// IsSharePoint is also passed to the data procedure as parameter 9.
				if (!sharePointFlag) {
					// documents
					if ((dbType == 1)
							&& (cstmt.getMoreResults())
							|| dbType == 2
							|| ((dbType == 3) && cursorResultSet
									.next())) {
						WFSUtil.printOut(engine, "WMWorkitem Line 6696");
						if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 2))) {
							rs = (ResultSet) cstmt.getObject(14);
						} else if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 1))) {
							WFSUtil.printOut(engine, "WMWorkitem Line 6701");
							rs = cstmt.getResultSet();
						} else if ((ArchiveSearch.equalsIgnoreCase("Y"))
								&& ((dbType == 3))) {
							WFSUtil.printOut(engine, "WMWorkitem Line 6701");
							statement.close();
							statement = null;
							statement = cstmt.getConnection().createStatement();
							String cursorName = cursorResultSet.getString(1);
							rs = statement.executeQuery("Fetch All In \""
									+ cursorName + "\"");
						}

						// The document list comes from an in-process NGOGetDocumentListExt call
						// capped at 1000 records. Only the content of its Documents element is
						// copied. Values are escaped because the request is built by string
						// concatenation.
						if (docListOptionFlag.equalsIgnoreCase("Y")) {
							StringBuilder wfGetDocumentListXML = new StringBuilder();
							String wfGetDocumentListResult = "";
							wfGetDocumentListXML
									.append("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option>");
							wfGetDocumentListXML.append("<CabinetName>"
									+ escapeXmlText(engine) + "</CabinetName>");
							wfGetDocumentListXML.append("<UserDBId>"
									+ sessionID + "</UserDBId>");
							wfGetDocumentListXML.append("<FolderIndex>"
									+ escapeXmlText(folderIndex) + "</FolderIndex>");
							wfGetDocumentListXML
									.append("<NoOfRecordsToFetch>1000</NoOfRecordsToFetch>");
							wfGetDocumentListXML.append("<OrderBy>"
									+ escapeXmlText(documentOrderBy) + "</OrderBy>");
							wfGetDocumentListXML.append("<SortOrder>"
									+ escapeXmlText(documentSortOrder) + "</SortOrder>");
							wfGetDocumentListXML.append("<ISDocFlag>"
									+ escapeXmlText(isDocFlag) + "</ISDocFlag>");
							wfGetDocumentListXML.append("<DataAlsoFlag>"
									+ escapeXmlText(dataAlsoFlag) + "</DataAlsoFlag>");
							wfGetDocumentListXML.append("<ClientSite>"
									+ clientSite + "</ClientSite>");
							wfGetDocumentListXML
									.append("</NGOGetDocumentListExt_Input>");

							XMLParser parser1 = new XMLParser(
									wfGetDocumentListXML.toString());
							wfGetDocumentListResult = WFFindClass
									.getReference().execute(
											"NGOGetDocumentListExt", engine,
											con, parser1, gen);

							XMLParser resultParser = new XMLParser(
									wfGetDocumentListResult);
							tempXML.append("<Documents>");
							tempXML.append(resultParser.getValueOf("Documents"));
							tempXML.append("</Documents>");
						}

					}

					count = 0;
					// rs is set only in the archive branch above. Otherwise it is already null and
					// this loop writes nothing.
					while (rs != null && rs.next()) {
						if (count == 0) {
							tempXML.append("<Documents>");
						}
						count++;

						tempXML.append("<Document>");
						tempXML.append(gen.writeValueOf("DocumentIndex",
								String.valueOf(rs.getInt("DocumentIndex"))));
						tempXML.append(gen.writeValueOf("VersionNumber",
								rs.getString("VersionNumber")));
						tempXML.append(gen.writeValueOf("DocumentName",
								rs.getString("Name")));
						tempXML.append(gen.writeValueOf("OwnerIndex",
								String.valueOf(rs.getInt("Owner"))));
						tempXML.append(gen.writeValueOf("CreationDateTime",
								rs.getString("CreatedDateTime")));
						// dbType 2 returns the comment column as "Commnt". The other types return
						// it as "Comment".
						if ((dbType == 1)
								|| (dbType == 3))
							tempXML.append(gen.writeValueOf("Comment",
									rs.getString("Comment")));
						else if (dbType == 2)
							tempXML.append(gen.writeValueOf("Comment",
									rs.getString("Commnt")));
						tempXML.append(gen.writeValueOf("CreatedByAppName",
								rs.getString("CreatedByApplication")));
						// ISIndex is "ImageIndex#VolumeId#", for example "12#3#". A null column
						// appears as the text "null".
						isIndex = String.valueOf(rs.getString("ImageIndex"))
								+ "#" + String.valueOf(rs.getString("VolumeId"))
								+ "#";
						tempXML.append(gen.writeValueOf("ISIndex", isIndex));
						tempXML.append(gen.writeValueOf("DocumentType",
								rs.getString("DocumentType")));

						String checkOutStatus = rs
								.getString("CheckoutStatus");

						tempXML.append(gen.writeValueOf("CheckoutStatus",
								checkOutStatus));
						// CheckoutBy is written only when the status is present and not "N".
						if (!(checkOutStatus == null || checkOutStatus.trim()
								.equalsIgnoreCase("N"))) {
							tempXML.append(gen.writeValueOf("CheckoutBy",
									rs.getString("CheckoutByUser")));
						}
						tempXML.append(gen.writeValueOf("NoOfPages",
								rs.getString("NoOfPages")));
						tempXML.append(gen.writeValueOf("DocumentSize",
								rs.getString("DocumentSize")));
						tempXML.append("</Document>");
					}

					if (count > 0) {
						tempXML.append("</Documents>");
					}
					count = 0;
					if (rs != null) {
						rs.close();
						rs = null;
						if (dbType == 3) {
							statement.close();
						}
					}

				} else { // added for sharepoint

					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					String currentDate = dateFormat.format(date);

					varRec1 = (String) attribMapQ.get("VAR_REC_1");
					varRec2 = (String) attribMapQ.get("VAR_REC_2");
					String loggedInUser = participant.getname();

					// The SharePoint implementation is loaded by class name, so a missing class
					// fails here at run time and is caught by the general handlers.
					WFDMSImpl wfDms = (WFDMSImpl) Class.forName(
							"com.garlevel.omni.wf.wfdms.SharePointOperation")
							.newInstance();

					String sharepointGetDocXml = "<EngineName>" + escapeXmlText(engine)
							+ "</EngineName>" + "<FolderGuid>" + escapeXmlText(varRec1)
							+ "</FolderGuid>" + "<ProcessDefId>" + processDefId
							+ "</ProcessDefId>";

					WFSUtil.printOut(engine, "sharepointGetDocXml :: "
							+ sharepointGetDocXml);

					XMLParser parser1 = new XMLParser(sharepointGetDocXml);

					String outputXml = wfDms.getDocumentList(parser1,
							dmsUserName, dmsPassword);
					parser1.setInputXML(outputXml);
					int status = Integer.parseInt((parser1.getValueOf("Status",
							"0", false)));

					int startTable = parser1
							.getStartIndex("Output", 0, 0);
					int deadendTable = parser1.getEndIndex("Output", startTable,
							0);

					int noOfAttTable = parser1.getNoOfFields("Document",
							startTable, deadendTable);
					int endTable = 0;
					if (status == 0) {
						tempXML.append("<Documents>");
						for (int count1 = 0; count1 < noOfAttTable; count1++) {


							startTable = parser1.getStartIndex("Document",
									endTable, 0);
							endTable = parser1.getEndIndex("Document",
									startTable, 0);
							String docName = parser1.getValueOf("Name",
									startTable, endTable);
							String id = parser1.getValueOf("ID",
									startTable, endTable);

							tempXML.append("<Document>");
							tempXML.append(gen.writeValueOf("DocumentIndex",
									id));
							tempXML.append(gen.writeValueOf("VersionNumber",
									"1.0"));
							// The extension is cut from the name and reused as the application
							// name and type. For example, "scan.tif" gives the name "scan" and the
							// type "tif", which is an image type, so DocumentType is "I". A name
							// with no dot yields the whole name as the type.
							int extensionPos = docName.lastIndexOf(".");
							tempXML.append(gen.writeValueOf("DocumentName",
									extensionPos > -1 ? docName.substring(0,
											extensionPos) : docName));
							tempXML.append(gen.writeValueOf("OwnerIndex", "1"));
							tempXML.append(gen.writeValueOf("CreationDateTime",
									currentDate));
							tempXML.append(gen.writeValueOf("Comment", id));
							String docType = docName.substring(docName
									.lastIndexOf(".") + 1);
							tempXML.append(gen
									.writeValueOf("CreatedByAppName", docType));
							tempXML.append(gen.writeValueOf("ISIndex", "0#0"));
							if (docType.equalsIgnoreCase("tif")
									|| docType.equalsIgnoreCase("tiff")
									|| docType.equalsIgnoreCase("bmp")
									|| docType.equalsIgnoreCase("jpeg")
									|| docType.equalsIgnoreCase("jpg")
									|| docType.equalsIgnoreCase("jif")
									|| docType.equalsIgnoreCase("gif")) {
								tempXML.append(gen.writeValueOf("DocumentType",
										"I"));
							} else {
								tempXML.append(gen.writeValueOf("DocumentType",
										"N"));
							}
							tempXML.append(gen.writeValueOf("CheckoutStatus",
									"N"));
							tempXML.append(gen.writeValueOf("NoOfPages", "1"));
							tempXML.append(gen
									.writeValueOf("DocumentSize", "0"));
							tempXML.append("</Document>");
						}
						tempXML.append("</Documents>");
					} else {
						// A non-zero Status sets main code 958 with the service's Error text as
						// its description. That code is outside 0, 16 and 300, so the finally
						// block throws it.
						String desciption = parser1.getValueOf("Error", "", true);
						mainCode = 958;
						subCode = 958;
						errType = "TEMPORARY";
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = desciption;
					}
				}
				// external data
				tempXML.append("<ExternalData>");
				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(15);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = cstmt.getConnection().createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}

				}

				if (rs != null && rs.next()) {

					tempXML.append("<ToDoListInterface>");
					tempXML.append("<Status>");
					tempXML.append("<ToDoListStats>\n");
					WFSUtil.printOut(engine, "WMWorkitem Line 6857");
					String todoValues = rs.getString("ToDoValue");

					todoValues = rs.wasNull() ? ""
							: todoValues.substring(
									0,
									todoValues.indexOf(todoValues.trim())
											+ todoValues.trim().length());
					char todoStatarr[];

					todoStatarr = todoValues.toCharArray();
					int pickListOff = 0;
					int xmlListOff = 0;
					String key = "0" + '#' + "N";
					HashMap todoListMap = (HashMap) CachedObjectCollection
							.getReference().getCacheObject(con,
									engine.toUpperCase(), processDefId,
									"com.garlevel.omni.jts.cache.WFTodoList",
									key.trim()).getData();

					for (int i = 0; i < todoStatarr.length; i++) {
						if (todoStatarr[i] != ' ') {
							switch (todoStatarr[i]) {
							case '0':
							case '1':
								break;
							case '2':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value", "Yes"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '3':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value", "No"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '4':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value",
										"Not Applicable"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '5':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen.writeValueOf("Value",
										"Success"));
								tempXML.append("</ToDoListStat>\n");
								break;
							case '6':
								tempXML.append("<ToDoListStat>\n");
								tempXML.append(gen.writeValueOf("ToDoIndex",
										String.valueOf(i + 1)));
								tempXML.append(gen
										.writeValueOf("Value", "Fail"));
								tempXML.append("</ToDoListStat>\n");
								break;

							default:
								// letters from 'A' on select a pick list entry
								pickListOff = todoStatarr[i] - 64;
								if (pickListOff > 0) {
									xmlListOff = 0;
									todoValues = (String) todoListMap
											.get(String.valueOf(i + 1));
									// Each pass finds the next "<PickList>" from just past the
									// previous match, and the increment moves past its '<'. The
									// later offset of +9 therefore lands right after the
									// 10-character opening tag. For example, a match at 40 becomes
									// 41, and the value starts at 50.
									for (int k = 0; k < pickListOff; k++) {
										if (todoValues != null)
											xmlListOff = todoValues.indexOf(
													"<PickList>", xmlListOff);
										xmlListOff++;
									}
									tempXML.append("<ToDoListStat>\n");
									tempXML.append(gen.writeValueOf(
											"ToDoIndex", String.valueOf(i + 1)));
									if (todoValues != null)
										tempXML.append(gen.writeValueOf(
												"Value",
												todoValues
														.substring(
																xmlListOff + 9,
																todoValues
																		.indexOf(
																				"</PickList>",
																				xmlListOff))));
									tempXML.append("</ToDoListStat>\n");
								}
								break;

							}

						}

					}
					tempXML.append("</ToDoListStats>\n");
					tempXML.append("</Status>");
					tempXML.append("</ToDoListInterface>");

				}

				// for todolist
				if (rs != null) {
					rs.close();
					rs = null;
				}
				count = 0;

				// exceptions

				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(16);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = cstmt.getConnection().createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}
				int exceptionId = 0;
				while (rs != null && rs.next()) {
					count++;
					if (count == 1) {
						tempXML.append("<ExceptionInterface>");
						tempXML.append("<Status>");
						tempXML.append("<ExceptionStats>");
					}
					// Exception rows are grouped by ExceptionId, so they must arrive ordered by
					// it. Each change of id closes the previous ExceptionHistories and
					// ExceptionStat. An exceptionId of 0 means no ExceptionStat is open yet.
					if (exceptionId != rs.getInt("ExceptionId")) {
						if (exceptionId == 0) {
							tempXML.append("<ExceptionStat>\n");
						} else {
							tempXML.append("</ExceptionHistories>\n");
							tempXML.append("</ExceptionStat>\n");
							tempXML.append("<ExceptionStat>\n");
						}
						exceptionId = rs.getInt("ExceptionId");
						tempXML.append(gen.writeValueOf("ExceptionDefIndex",
								String.valueOf(rs.getInt("ExceptionId"))));
						tempXML.append("<ExceptionHistories>\n");
					}
					// Attempting to build the <ExceptionHistory> node.
					tempXML.append("<ExceptionHistory>\n");

					tempXML.append(gen.writeValueOf("ActionIndex",
							rs.getString("ActionId")));
					tempXML.append(gen.writeValueOf("ExcpSeqId",
							rs.getString("ExcpSeqId")));
					tempXML.append(gen.writeValueOf("ActivityName",
							rs.getString("ActivityName")));
					tempXML.append(gen.writeValueOf("UserName",
							rs.getString("UserName")));
					tempXML.append(gen.writeValueOf("ActionDateTime",
							rs.getString("ActionDateTime")));
					tempXML.append(gen.writeValueOf("ExceptionName",
							rs.getString("ExceptionName")));
					tempXML.append(gen.writeValueOf("ExceptionComments",
							rs.getString("ExceptionComments")));
					tempXML.append("</ExceptionHistory>\n");
				}
				// This closes the last group, which the loop leaves open.
				if (exceptionId != 0) {
					tempXML.append("</ExceptionHistories>\n");
					tempXML.append("</ExceptionStat>\n");
				}
				if (count > 0) {
					tempXML.append("</ExceptionStats>");
					tempXML.append("</Status>");
					tempXML.append("</ExceptionInterface>");
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				count = 0;

				tempXML.append("</ExternalData>");

				// comments
				if (dbType == 1
						&& cstmt.getMoreResults()
						|| dbType == 2
						|| (dbType == 3 && cursorResultSet
								.next())) {
					if (dbType == 2)
						rs = (ResultSet) cstmt.getObject(17);
					else if (dbType == 1)
						rs = cstmt.getResultSet();
					else if (dbType == 3) {
						statement.close();
						statement = null;
						statement = cstmt.getConnection().createStatement();
						String cursorName = cursorResultSet.getString(1);
						rs = statement.executeQuery("Fetch All In \""
								+ cursorName + "\"");
					}
				}
				String userName = null;
				String personalName = null;
				tempXML.append("<CommentData>");
				while (rs != null && rs.next()) {
					tempXML.append("<CommentInfo>");
					tempXML.append(gen.writeValueOf("Comment",
							rs.getString("Comments")));
					tempXML.append(gen.writeValueOf("CommentBy",
							rs.getString("CommentsBy")));
					userName = rs.getString("CommentsByName");
					// Names are looked up in the user cache by "userName#" plus the name. When no
					// entry is found, the personal name is written as null.
					WFUserInfo userInfo = (WFUserInfo) CachedObjectCollection
							.getReference()
							.getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache",
									"userName#" + userName).getData();
					if (userInfo != null) {
						personalName = userInfo.getPersonalName();
					} else {
						personalName = null;
					}
					tempXML.append(gen.writeValueOf("CommentByName", userName));
					tempXML.append(gen.writeValueOf("CommentByPersonalName",
							personalName));
					tempXML.append(gen.writeValueOf("CommentTo",
							rs.getString("CommentsTo")));
					userName = rs.getString("CommentsToName");
					userInfo = (WFUserInfo) CachedObjectCollection
							.getReference()
							.getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache",
									"userName#" + userName).getData();
					if (userInfo != null) {
						personalName = userInfo.getPersonalName();
					} else {
						personalName = null;
					}
					tempXML.append(gen.writeValueOf("CommentToName", userName));
					tempXML.append(gen.writeValueOf("CommentToPersonalName",
							personalName));
					tempXML.append(gen.writeValueOf("CommentType",
							rs.getString("CommentsType")));
					tempXML.append(gen.writeValueOf("CommentDateTime",
							rs.getString("ActionDateTime")));
					tempXML.append(gen.writeValueOf("ActivityName",
							rs.getString("ActivityName")));
					tempXML.append("</CommentInfo>");
				}
				tempXML.append("</CommentData>");
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (cursorResultSet != null) {
					cursorResultSet.close();
					cursorResultSet = null;
				}

				if (statement != null) {
					statement.close();
					statement = null;
				}

				// This commit ends the transaction that kept the dbType 3 cursors open. It is
				// skipped under synchronous routing, as above.
				if (dbType == 3 && !synchRouteflag) {
					con.commit();
					con.setAutoCommit(true);
				}
				// Attributes come from the target cabinet connection for archive searches and from
				// the current one otherwise. UserDefVarFlag takes precedence over PDAFlag.
				if (userDefVarFlag) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFSUtil.fetchAttributesExt(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false, false, sessionID, userId,
								debugFlag));
					} else {
						tempXML.append(WFSUtil.fetchAttributesExt(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false, false, sessionID, userId, debugFlag));
					}

				} else if (pdaFlag) {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFPDAUtil.fetchAttributes(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false));
					} else {
						tempXML.append(WFPDAUtil.fetchAttributes(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false));
					}
				} else {
					if (ArchiveSearch.equalsIgnoreCase("Y")) {
						tempXML.append(WFSUtil.fetchAttributes(tarConn,
								processDefId, activityId, processInstanceId,
								workitemId, "", targetCabinetName, dbType, gen,
								"", false, false, false, sessionID, userId,
								debugFlag));
					} else {
						tempXML.append(WFSUtil.fetchAttributes(con,
								processDefId, activityId, processInstanceId,
								workitemId, "", engine, dbType, gen, "", false,
								false, false, sessionID, userId, debugFlag));
					}

				}

				tempXML.append("</WorkitemData>");
				wiXML.append(tempXML);
				if (reminder) {
					String reminderFound = WFSUtil.getReminderDetails(con,
							engine, userIndex);
					wiXML.append("<ReminderFlag>" + reminderFound
							+ "</ReminderFlag>");

				}
			}

			// Done: Preparing final output XML
			outputXML = new StringBuffer(500);

			// Only codes 0, 16 and 300 produce normal output. Any other code is thrown as a
			// WFSException from the finally block.
			if (mainCode == 0 || mainCode == 16
					|| mainCode == 300) {
				outputXML.append(gen.createOutputFile("WFGetWorkitemDataExt"));

				outputXML.append("<Exception>\n<MainCode>" + mainCode
						+ "</MainCode>\n<Subject>"
						+ WFSErrorMsg.getMessage(mainCode) + "</Subject>\n"
						+ "</Exception>\n");
				outputXML.append("<UserDefVarFlag>"
						+ (userDefVarFlag ? "Y" : "N") + "</UserDefVarFlag>\n");
				outputXML.append(wiXML);
				outputXML.append("<LockResult>" + lockFlag + "</LockResult>");

				outputXML.append("<CacheTime>");
				// The cache time is the process's last-modified time, formatted in the US locale
				// so the digits and layout are fixed.
				outputXML.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.US).format(CachedObjectCollection.getReference()
						.getProcessLastModifiedTime(con, engine, processDefId)));
				outputXML.append("</CacheTime>");

				outputXML
						.append(gen.closeOutputFile("WFGetWorkitemDataExt"));
			}

			if (mainCode != 0) {
				subject = WFSErrorMsg.getMessage(mainCode);
				// For 810 the description is replaced with the message for sub-code 957.
				if (mainCode == 810) {
					subCode = 957;
					descr = WFSErrorMsg.getMessage(subCode);
				}
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// A driver error code of 0 with SQL state 08S01 is described from JTSSQLError, with
			// the state appended. Other zero-code errors leave descr unset.
			if ((e.getErrorCode()) == 0) {
				if (((e.getSQLState()).equalsIgnoreCase("08S01"))) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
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
		}

		catch (WFSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (JTSException e) {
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

		} finally { // closing objects
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception E) {
			}

			try {
				if (cursorResultSet != null) {
					cursorResultSet.close();
					cursorResultSet = null;
				}
			} catch (Exception E) {
			}

			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception E) {
			}

			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception E) {
			}
			if (pstmtArray != null) {
				for (int i = 0; i < pstmtArray.length; i++) {
					try {
						if (pstmtArray[i] != null) {
							pstmtArray[i].close();
							pstmtArray[i] = null;
						}
					} catch (Exception ex) {
					}
				}
			}
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception E) {
			}
			// The throw comes after all statements are closed, so a failed request still releases
			// them.
			if (mainCode != 0 && mainCode != 16
					&& mainCode != 300) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
			// The target cabinet connection is opened only for archive searches and is closed here
			// after the statements. If that close fails, a general error string is returned
			// instead of the output.
			if (tarConn != null) {
				try {
					tarConn.close();
					tarConn = null;
				} catch (Exception e) {
					WFSUtil.printOut(engine, "[Exception occurred "
							+ "while trying to close the Connection "
							+ "for Target Cabinet :::" + " " + e);
					String errorString = WFSUtil.generalError(option, engine,
							gen, mainCode, subCode, errType, subject, descr);
					return errorString;

				}

			}
			if (tarConn != null) {
				try {
					tarConn.close();
					tarConn = null;
				} catch (Exception e) {
					WFSUtil.printOut(engine, "[Exception occurred "
							+ "while trying to close the Connection "
							+ "for Target Cabinet :::" + " " + e);
					String errorString = WFSUtil.generalError(option, engine,
							gen, mainCode, subCode, errType, subject, descr);
					return errorString;

				}

			}
		}		
		return outputXML.toString();
	}

	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		// The & is replaced first, so the ampersands in the entities added after it are not
		// escaped twice. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are,
		// so the result is only for element text. A null input returns null.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

/**
 * Serves the work-list fetch: it calls the WFFetchWorkList procedure and turns its rows into
 * WMFetchInstrumentList output XML.
 */
	
	/**
	 * Fetches the work list through the WFFetchWorkList procedure and builds
	 * the WMFetchInstrumentList output XML.
	 */
	public String WFFetchWorkItems(Connection con, XMLParser objParser, XMLGenerator objGen)
	throws JTSException, WFSException
{
	StringBuffer sOutputXML = null;
	CallableStatement cstmt1 = null;
	Statement stmt = null;
	ResultSet rs = null, rs1=null;
	ResultSet curResultSet = null;

	int nMainCode = 0;
	int nSubCode = 0;
	int nReturnCount = 0;
	String sMessage = null;
	String sdescription = null;
	String sType = "TEMPORARY";
	int Id = 0;
	int ordby = 0;
	int nBatchSize = 0;
	int numOfRecords = 0;
	int nwiname = 0;
	int nSessionId = 0;
	int nDBType = 0;
	String nLastValue = "";
	String nLastPIValue = "";
	String sorder = "";
	String sDataFlag = "";
	String sfetchLocked = "";
	String sClientOrderFlag = "";
	String sReturnCount = "";
	String sEngine = "";
	StringBuffer sXml = null;
	boolean myQFlag = false;
	boolean bDynamicQueue = false;
	String sQueueType = "";
	String cursorName = "";
	int processdefId = -1;
	String haveAlias = "N";
	int nAliasProcessDefId =0;
	int startingrecno = 0;
	boolean bReminder = false;
	PreparedStatement objPstmt = null;
	boolean debugFlag = false;
	String pagingflag = null;
	String totalWiCount = "N";
	int userid = 0;
	ResultSetMetaData rsmd = null;
	int nRSize = 0;
	String filterStr = "";
	int nqryTimeOut = 0;
	String colName = null, userName = null, personalName = null;
	WFUserInfo userInfo = null;
	
	try
	{
		nSessionId = objParser.getIntOf("SessionId", 0, false);
		sEngine = objParser.getValueOf("EngineName");
		totalWiCount = objParser.getValueOf("TotalWorkitemCount", "N", true);
		
		WFParticipant participant = WFSUtil.WFCheckSession(con, nSessionId);

		String systemAssigned = objParser.getValueOf("SystemAssignedWI", "N", true);
		debugFlag = objParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

		WFConfigurationLocator configLocator = WFConfigurationLocator.getSharedInstance();
		// The configuration file is read again on every call.
		String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") + "WFSConfig" + File.separator+"WFAppConfigParam.xml";
		XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
		nqryTimeOut = parserTemp.getIntOf("OFQueryTimeOut",0,true);
		
		nDBType = ServerProperty.getReference().getDBType(sEngine);

		Id = objParser.getIntOf("QueueId", 0, true);
		ordby = objParser.getIntOf("OrderBy", 2, true);
		nBatchSize = ServerProperty.getReference().getBatchSize();
		numOfRecords = objParser.getIntOf("NoOfRecordsToFetch", nBatchSize, true);
		// The requested row count is clamped to the server batch size. With a batch size of 100, a
		// request for 500, 0 or -1 becomes 100.
		if (numOfRecords > nBatchSize || numOfRecords <= 0)
		{
			numOfRecords = nBatchSize;
		}
		nwiname = objParser.getIntOf("LastWorkItem", 0, true);
		nLastValue = objParser.getValueOf("LastValue", "", true);
		nLastPIValue = objParser.getValueOf("LastProcessInstance", "", true);
		sorder = objParser.getValueOf("SortOrder", "A", true);
		sDataFlag = objParser.getValueOf("DataFlag", "N", true);
		sfetchLocked = objParser.getValueOf("FetchLockedFlag", "N", true);
		sReturnCount = objParser.getValueOf("ReturnCountFlag", "N", true);
		myQFlag = objParser.getValueOf("MyQueueFlag", "N", true).equalsIgnoreCase("Y");
		haveAlias = objParser.getValueOf("ProcessAlias", "N", true);
		processdefId = objParser.getIntOf("ProcessDefId", 0, true);
		sClientOrderFlag = objParser.getValueOf("ClientOrderFlag", "N", true);
		startingrecno = objParser.getIntOf("StartingRecordNo", 0, true);
		bReminder = objParser.getValueOf("ReminderFlag", "N", true).equalsIgnoreCase("Y");
		bDynamicQueue = objParser.getValueOf("DynamicQueueFlag", "Y", true).equalsIgnoreCase("Y");
		sQueueType = objParser.getValueOf("QueueType", "", true);
		pagingflag = objParser.getValueOf("PagingFlag", "N", true);
		// Any positive starting record forces paging mode. In that mode the last-value keys below
		// are sent as null, so positional paging takes precedence over continuing from the last
		// item.
		if (startingrecno > 0)
		{
			pagingflag = "Y";
		}

		if (participant != null && participant.gettype() == 'U')
			userid = participant.getid();		
		// Type 3 reads its result cursors with FETCH statements inside one transaction, so
		// autocommit is off until the commit after the data set is taken.
		if (nDBType == 3)
		{
			con.setAutoCommit(false);
		}

		// The argument lists differ. Type 2 takes 22 parameters, with outputs at 17 to 21 and the
		// paging flag at 22. Types 1 and 3 take the paging flag at 17.
		if (nDBType == 1)

			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
		else if (nDBType == 2)
			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
		else if (nDBType == 3)
		{
			cstmt1 = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)}");
			
		}

		// default timeout of 60 seconds when none is configured
		if (nqryTimeOut <= 0)
		{
			cstmt1.setQueryTimeout(60);
		}
		else
		{
			cstmt1.setQueryTimeout(nqryTimeOut);
		}
		cstmt1.setInt(1, nSessionId);// Session Id
		cstmt1.setInt(2, Id);
		cstmt1.setString(3, sorder);
		cstmt1.setInt(4, ordby);
		cstmt1.setInt(5, numOfRecords);
		cstmt1.setInt(6, nwiname);
		cstmt1.setString(7, sDataFlag);
		cstmt1.setString(8, sfetchLocked);
		// The last process instance is sent only for continuation fetches, meaning it is non-empty
		// and no starting record was given.
		if (!nLastPIValue.equals("") && startingrecno ==0)
			cstmt1.setString(9, nLastPIValue);
		else
			cstmt1.setNull(9, java.sql.Types.VARCHAR);
		if (!nLastValue.equals("") && startingrecno ==0)
			cstmt1.setString(10, nLastValue);
		else
			cstmt1.setNull(10, java.sql.Types.VARCHAR);
		// The filter is SQL text appended by the procedure. userid stays 0 when the session
		// participant is not of type 'U'.
		if (myQFlag)
		{
			filterStr = "AND Q_UserId =" + userid;
			if(systemAssigned.equalsIgnoreCase("Y")){
					filterStr = filterStr + " and assignmentType != 'S' ";
			}
			cstmt1.setString(11, filterStr);
		}
		else if (bDynamicQueue && sQueueType.equalsIgnoreCase("D"))
		{
			filterStr = " AND Q_UserId =" + userid + " AND assignmentType = 'S' ";
			cstmt1.setString(11, filterStr);
		}
		else
		{
			// Queue id 0 means the user's own list: items assigned to the user or diverted by the
			// user.
			if(Id==0){
			filterStr = "AND (Q_UserId = " + userid + " OR Q_DivertedByUserId = " + userid + " )";
			}
			filterStr = filterStr + WFSUtil.getFilter(objParser, con,nDBType);
			if(Id==0 && systemAssigned.equalsIgnoreCase("Y")){
				filterStr = filterStr + " and assignmentType != 'S' ";
			}
			cstmt1.setString(11, filterStr);
		}
		WFSUtil.printOut(sEngine,"[WFFetchWorkItems]filterStr>>"+filterStr);
		// 2 asks the procedure to count the work items. It is sent when either the ReturnCountFlag
		// or the TotalWorkitemCount flag requests a count.
		if (sReturnCount.startsWith("N") && totalWiCount.equals("N"))
		{
			cstmt1.setInt(12, 0);
		}
		else			
		{
			cstmt1.setInt(12, 2);// Fetch workitem count
		}
		// Alias and process settings are honoured only for queue id 0. For a specific queue they
		// are reset to "N" and 0.
		if(Id == 0){
			cstmt1.setString(13, haveAlias);
			cstmt1.setInt(14, processdefId);
		}else{
			cstmt1.setString(13, "N");
			cstmt1.setInt(14, 0);
		}
		
		cstmt1.setString(15, sClientOrderFlag);
		
		cstmt1.setInt(16, startingrecno);
		if (nDBType == 1 || nDBType == 3)        
			cstmt1.setString(17, pagingflag);
		if (nDBType == 2)
		{
			cstmt1.registerOutParameter(17, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(18, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(19, java.sql.Types.INTEGER);
			cstmt1.registerOutParameter(20, java.sql.Types.INTEGER);			
			cstmt1.registerOutParameter(21, -10) ;
			cstmt1.setString(22, pagingflag);

		}

		cstmt1.execute();// now execute the procedure

		if (nDBType == 1)
			rs = cstmt1.getResultSet();

		// Because && binds tighter than ||, types 2 and 3 always enter this block. Type 1 enters
		// only when the procedure returned a status row, and otherwise gets 400/825.
		if (nDBType == 1 && rs != null && rs.next() || (nDBType == 2 || nDBType == 3))
		{
			if (nDBType == 2)
			{
				nMainCode = cstmt1.getInt(17);
				nSubCode = cstmt1.getInt(18);
				nReturnCount = cstmt1.getInt(19);
				nAliasProcessDefId = cstmt1.getInt(20);
			}
			else if (nDBType == 3)
			{
				// For type 3 the call returns cursor names. The first cursor holds the status row,
				// and the second holds the work items, which are fetched only when MainCode is 0.
				// That second set becomes rs below.
				curResultSet = cstmt1.getResultSet();// holds the ref cursor names
				if(curResultSet.next())
				{
					stmt = con.createStatement();
					cursorName = curResultSet.getString(1);
					rs1 = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
					if (rs1 != null && rs1.next()){
						nMainCode = rs1.getInt("MainCode");
						nReturnCount = rs1.getInt("ReturnCount");
						nAliasProcessDefId = rs1.getInt("AliasProcessDefId");
						if (nMainCode == 0 && curResultSet.next()){
							
							stmt = null;
							stmt = con.createStatement();
							cursorName = curResultSet.getString(1);
							if(rs1 != null){
								rs1.close();
							}
							rs1 = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
						}	

					}
				}
				else
				{
					nMainCode = rs.getInt("MainCode");
					nReturnCount = rs.getInt("ReturnCount");
					if (nMainCode == 0)
					{
						nAliasProcessDefId = rs.getInt("AliasProcessDefId");
					}
					rs.close();
					rs = null;
				}
			}
			else
			{
				nMainCode = rs.getInt("MainCode");
				nReturnCount = rs.getInt("ReturnCount");
				if (nMainCode == 0)
				{
					nAliasProcessDefId = rs.getInt("AliasProcessDefId");
				}
				rs.close();
				rs = null;
			}
		}
		else
		{
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			nMainCode = 400;
			nSubCode = 825;
			nReturnCount = 0;
		}

		if (nMainCode == 0)
		{
			if (nDBType == 1 && cstmt1.getMoreResults())
			{
				rs = cstmt1.getResultSet();
			}
			else if(nDBType == 2)
			{
				rs = (ResultSet) cstmt1.getObject(21) ;
			}
			else if(nDBType == 3)
			{
				rs = rs1;
			}
			if (sDataFlag.startsWith("Y"))
			{
				rsmd = rs.getMetaData();
				nRSize = rsmd.getColumnCount();
			}
			if(nDBType == 3 )
			{
				con.commit();
				con.setAutoCommit(true);
			}
			if(nDBType == 2)
			{
				// For type 2 one column fewer is counted, so the last result column is never
				// written as queue data.
				nRSize--;
			}

			sXml = new StringBuffer();
			int i = 0;
			int tot = 0;
			
			// The loop stops at numOfRecords rows. The extra rs.next() after it peeks at one more
			// row, so Count exceeds RetrievedCount only when more rows exist. For example, with 10
			// requested and 11 available, RetrievedCount is 10 and Count is 11.
			while (i < numOfRecords && rs.next())
			{
				sXml.append("<Instrument>\n");
				sXml.append(objGen.writeValueOf("ProcessInstanceId", rs.getString(1)));
				sXml.append(objGen.writeValueOf("WorkItemName", rs.getString(2)));
				sXml.append(objGen.writeValueOf("RouteId", rs.getString(3)));
				sXml.append(objGen.writeValueOf("RouteName", rs.getString(4)));
				sXml.append(objGen.writeValueOf("WorkStageId", rs.getString(5)));
				sXml.append(objGen.writeValueOf("ActivityName", rs.getString(6)));
				sXml.append(objGen.writeValueOf("PriorityLevel", rs.getString(7)));
				sXml.append(objGen.writeValueOf("InstrumentStatus", rs.getString(8)));
				
				sXml.append(objGen.writeValueOf("LockStatus", rs.getString(9)));
				userName = rs.getString(10);
				// Each user-name column is looked up in the user cache. The personal name is
				// written as null when no cached user is found.
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("LockedByUserName", userName));
				sXml.append(objGen.writeValueOf("LockedByPersonalName", personalName));
				sXml.append(objGen.writeValueOf("ExpiryDateTime", rs.getString(11)));
				userName = rs.getString(12);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("CreatedByUserName", userName));
				sXml.append(objGen.writeValueOf("CreatedByPersonalName", personalName));
				sXml.append(objGen.writeValueOf("CreationDateTime", rs.getString(13)));
				sXml.append(objGen.writeValueOf("WorkitemState", rs.getString(14)));
				sXml.append(objGen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
				sXml.append(objGen.writeValueOf("EntryDateTime", rs.getString(16)));
				sXml.append(objGen.writeValueOf("LockedTime", rs.getString(17)));
				sXml.append(objGen.writeValueOf("IntroductionDateTime", rs.getString(18)));
				userName = rs.getString(19);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("IntroducedBy", userName));
				sXml.append(objGen.writeValueOf("IntroducedByPersonalName", personalName));
				userName = rs.getString(20);
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("AssignedTo", userName));
				sXml.append(objGen.writeValueOf("AssignedToPersonalName", personalName));
				// 21 WorkItem Id
				sXml.append(objGen.writeValueOf("WorkItemId", rs.getString(21)));
				// 22 Queue Name
				sXml.append(objGen.writeValueOf("QueueName", rs.getString(22)));
				// 23 Assignment Type
				sXml.append(objGen.writeValueOf("AssignmentType", rs.getString(23)));
				// 24 Processinstance State
				sXml.append(objGen.writeValueOf("ProcessInstanceState", rs.getString(24)));
				// 25 QueueType
				sXml.append(objGen.writeValueOf("QueueType", rs.getString(25)));
				// 26 Status
				sXml.append(objGen.writeValueOf("Status", rs.getString(26)));
				// 27 QueueId
				sXml.append(objGen.writeValueOf("QueueId", rs.getString(27)));
				// 28 Turnaround Time
				sXml.append(objGen.writeValueOf("Turnaroundtime", rs.getString(28)));
				// Columns 29 and 30 are read by position, and the columns after them are read by
				// label.
				sXml.append(objGen.writeValueOf("Referredby", rs.getString(29)));
				sXml.append(objGen.writeValueOf("Referredto", rs.getString(30)));
				// TurnAroundTimeDatetime
				sXml.append(objGen.writeValueOf("TurnAroundDateTime", rs.getString("ExpectedWorkItemDelay")));
				// Divertedby
				sXml.append(objGen.writeValueOf("Q_DivertedByUserId", rs.getString("Q_DivertedByUserId")));
				// Processed By
				userName = rs.getString("ProcessedBy");
				userInfo = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sEngine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
				if(userInfo != null){
					personalName = userInfo.getPersonalName();
				}
				else{
					personalName = null;
				}
				sXml.append(objGen.writeValueOf("ProcessedBy", userName));
				sXml.append(objGen.writeValueOf("ProcessedByPersonalName", personalName));
				
				// queue variables follow the 33 fixed columns
				sXml.append("<Data>\n");
				// The first 33 columns are fixed, and any further columns are queue variables. For
				// example, 36 columns give k = 0 to 2, which reads columns 34, 35 and 36. When
				// DataFlag is not Y, nRSize stays 0 and <Data> is written empty.
				for (int k = 0; k < nRSize - 33; k++)
				{	
					sXml.append("<QueueData>\n");
					// col name
					colName = rsmd.getColumnLabel(34 + k);
					sXml.append(objGen.writeValueOf("Name", colName));
					sXml.append(objGen.writeValueOf("Value", rs.getString(34 + k)));
					sXml.append("\n</QueueData>\n");
				}
				
				sXml.append("</Data>\n");
				sXml.append("</Instrument>\n");
				i++;
				tot++;
			}
			if (rs.next())
			{
				tot++;
			}
			if (rs != null)
				rs.close();

			// No rows is reported as MainCode 18 rather than an error. It still produces output
			// and is treated as success below.
			if (i > 0)
			{
				sXml.insert(0, "<Instruments>\n");
				sXml.append("</Instruments>\n");
			}
			else
			{
				nMainCode = 18;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sdescription = WFSErrorMsg.getMessage(nSubCode);
				sType = "TEMPORARY";
			}

			sXml.append(objGen.writeValueOf("RetrievedCount", String.valueOf(i)));
			sXml.append(objGen.writeValueOf("Count", String.valueOf(tot)));
			sXml.append(objGen.writeValueOf("WorkitemCount", String.valueOf(nReturnCount)));
			sXml.append(objGen.writeValueOf("AliasProcessDefId", String.valueOf(nAliasProcessDefId)));
		}

		if (nMainCode == 0 || nMainCode == 18)
		{
			// Fetches variable mapping for the queue when requested
			boolean combinedCall = objParser.getValueOf("VariableMapping", "N", true).equalsIgnoreCase("Y");
			StringBuffer variableMappings = new StringBuffer();
			if (combinedCall)
			{
				StringBuilder sVarMapInptXmlBuild = new StringBuilder();
				sVarMapInptXmlBuild
						.append("<?xml version=\"1.0\"?><WFGetVariableMapping_Input><Option>WFGetVariableMapping</Option>");
				sVarMapInptXmlBuild.append("<EngineName>" + sEngine + "</EngineName>");
				sVarMapInptXmlBuild.append("<SessionId>" + nSessionId + "</SessionId>");
				sVarMapInptXmlBuild.append("<QueueId>" + Id + "</QueueId>");
				sVarMapInptXmlBuild.append("<DataFlag>" + sDataFlag + "</DataFlag>");
				sVarMapInptXmlBuild.append("</WFGetVariableMapping_Input>");

				// objParser now holds the mapping request, so any later read from objParser sees
				// that input and not the original request.
				objParser.setInputXML(sVarMapInptXmlBuild.toString());

				long startTime = System.currentTimeMillis();
				String result = "";
				XMLParser mappingParser = new XMLParser();
				try
				{
					result = WFFindClass.getReference().execute("WFGetVariableMapping", sEngine, con, objParser, objGen);
					mappingParser.setInputXML(result);
					nMainCode = Integer.parseInt(mappingParser.getValueOf("MainCode"));
				}
				catch (WFSException w)
				{
					nMainCode = w.getMainErrorCode();
					nSubCode = w.getSubErrorCode();
					sType = w.getTypeOfError();
					sMessage = w.getErrorMessage();
					sdescription = w.getErrorDescription();
				}
				long endTime = System.currentTimeMillis();
				if (nMainCode == 0)
				{
					variableMappings.append("<VarList>");
					variableMappings.append(mappingParser.getValueOf("VarList"));
					variableMappings.append("</VarList>");
				}
				else if (nMainCode == 18)
				{
					nMainCode = 0;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WFGetVariableMapping", startTime, endTime, 0, sVarMapInptXmlBuild
						.toString(), result);
			}

			// Adding to output
			sOutputXML = new StringBuffer(500);
			sOutputXML.append(objGen.createOutputFile("WMFetchInstrumentList"));
			// Only MainCode is written into the Exception element of a successful response.
			sOutputXML.append("<Exception>\n" + "<MainCode>" + nMainCode + "</MainCode>\n" + "</Exception>\n");
			sOutputXML.append(sXml);
			// actual mappings after Instruments tag are written
			if (variableMappings.length() > 0)
				sOutputXML.append(variableMappings.toString());

			if (bReminder)
				sOutputXML.append(objGen.writeValueOf("ReminderFlag", WFSUtil.getReminderDetails(con, sEngine, participant.getid())));

			// The modification time is read for the requested queue id, including 0. It is left
			// out when no row matches.
			objPstmt = con
					.prepareStatement("Select LastModifiedOn from QueueDefTable where queueid = ? ");
			objPstmt.setInt(1, Id);
			rs = objPstmt.executeQuery();

			if (rs.next())
				sOutputXML.append(objGen.writeValueOf("LastModifiedOn", rs.getString("LastModifiedOn")));
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			if (objPstmt != null)
			{
				objPstmt.close();
				objPstmt = null;
			}
			sOutputXML.append(objGen.closeOutputFile("WMFetchInstrumentList"));
		}
	}
	catch (SQLException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 15;
		nSubCode = 801;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "FATAL";
		// A description is set only for vendor code 0 with state 08S01, or for any nonzero vendor
		// code. In all other cases it stays null.
		if (e.getErrorCode() == 0)
		{
			if (e.getSQLState().equalsIgnoreCase("08S01"))
			{
				sdescription = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "
						+ e.getSQLState() + ")";
			}
		}
		else
		{
			sdescription = e.getMessage();
		}
	}
	catch (NumberFormatException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 802;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (java.lang.NullPointerException e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 803;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (WFSException e)
	{	
		nMainCode = e.getMainErrorCode();
		nSubCode = e.getSubErrorCode();
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = e.getTypeOfError();
		sdescription = WFSErrorMsg.getMessage(nSubCode);
	}
	catch (JTSException wse)
	{	
		nMainCode = 400;
		nSubCode = wse.getErrorCode();
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = wse.getMessage();
	}
	catch (Exception e)
	{
		WFSUtil.printErr(sEngine, "", e);
		nMainCode = 400;
		nSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = e.toString();
	}
	catch (Error err)
	{
		WFSUtil.printErr(sEngine, "", err);
		nMainCode = 400;
		nSubCode = 804;
		sMessage = WFSErrorMsg.getMessage(nMainCode);
		sType = "TEMPORARY";
		sdescription = err.toString();
	}
	finally
	{
		// Errors while closing are ignored so they do not replace the result code decided above.
		try
		{
			// Type 3: a status other than 0, or an error, leaves the cursors' transaction open.
			if (nDBType == 3 && !con.getAutoCommit())
			{
				con.rollback();
				con.setAutoCommit(true);
			}
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			
			if (rs1 != null)
			{
				rs1.close();
				rs1 = null;
			}
			
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}

			if (cstmt1 != null)
			{
				cstmt1.close();
				cstmt1 = null;
			}
			if (objPstmt != null)
			{
				objPstmt.close();
				objPstmt = null;
			}
		}
		catch (Exception e)
		{	
			//Do Nothing
		}

		// A throw from finally replaces the return below. Codes 0 and 18 (an empty list) return
		// normally, and every other code is thrown.
		if (nMainCode != 0 && nMainCode != 18)
		{
			throw new WFSException(nMainCode, nSubCode, sType, sMessage, sdescription);
		}
	}
	// This line is reached only when the output was built, because every failing code is thrown
	// from finally.
	return sOutputXML.toString();
}

/**
 * Workitem request handlers. Each takes a connection and the parsed request and answers with reply
 * XML; failures become error XML with a main and sub code.
 */
    /**
     * Runs five queries for one workitem and returns their executed statements, whose results are
     * read with getResultSet. The caller owns and must close every non-null entry.
     */
    private PreparedStatement[] WFGetWorkItemData(Connection con, int dbType, String processInstanceId, int workItemId, int processDefId, int activityId, int userIndex, String objectPreferenceList,boolean queryQueueHistoryTable) throws SQLException {

        // There are six slots, but only indices 0 to 4 are filled; index 5 is always null.
        PreparedStatement[] pstmt = {null,null,null,null,null,null};
        String objectName = "";
        String query1 = "";
        String tableName = "";

        //1) User Preference Table.
        query1 = " Select ObjectId, ObjectName, ObjectType, NotifyByEmail, Data From\tUserPreferencesTable "+
                WFSUtil.getTableLockHintStr(dbType)+ " Where userId = " + userIndex + " AND ObjectName = " +
                WFSUtil.TO_STRING(processDefId + "@" + activityId, true, dbType) + " AND ObjectType in ( " +
                objectPreferenceList + " )";

        // ObjectName is the process definition and activity joined by '@', so 12 and 3 give
        // '12@3'. objectPreferenceList goes into the IN list as written, so it must already be a
        // comma-separated list of SQL literals.
        pstmt[0] = con.prepareStatement(query1);
        pstmt[0].execute();


        //2) Get Instrument data;
        if (!queryQueueHistoryTable)
            query1 = "SELECT CreatedByName, ExpectedProcessDelay, Introducedby, "
                + "IntroductionDatetime, ProcessInstanceState,ReferredByName, "
                + "ReferredTo, CheckListCompleteFlag, HoldStatus, InstrumentStatus, "
                + "ParentWorkItemID, ProcessInstanceId, SaveStage, Status, VAR_REC_1, "
                + "VAR_REC_2 From WFInstrumentTable "+
                 WFSUtil.getTableLockHintStr(dbType)+ " Where ProcessInstanceId = ? "
                + "AND WorkitemId =? ";
        else
            query1 = "SELECT CreatedByName, NULL AS ExpectedProcessDelay, Introducedby, "
                + "IntroductionDatetime, ProcessInstanceState, "
                + "ReferredByName, ReferredTo, CheckListCompleteFlag, "
                + "HoldStatus, InstrumentStatus, ParentWorkItemID, ProcessInstanceId, "
                + "SaveStage, Status, VAR_REC_1, VAR_REC_2 From QueueHistoryTable "+
                 WFSUtil.getTableLockHintStr(dbType)+ " Where ProcessInstanceId = ? "
                + "AND WorkItemId = ?";

        // Both branches select the same columns in the same order, with NULL for
        // ExpectedProcessDelay on the history table, so readers can use one set of column
        // positions.
        pstmt[1] = con.prepareStatement(query1);
        pstmt[1].setString(1, processInstanceId);
        pstmt[1].setInt(2, workItemId);

        pstmt[1].execute();
        //3) To Do list
        query1 = "SELECT ToDoValue FROM\tToDoStatusView WHERE ProcessInstanceId = ?";
        pstmt[2] = con.prepareStatement(query1);
        pstmt[2].setString(1, processInstanceId);
        pstmt[2].execute();
        //4) Exception Table
        query1 = "SELECT ExceptionId, ExcpSeqId, ActionId, ActivityTable.ActivityName AS ActivityName, "
                 + "UserName, ActionDateTime, ExceptionName, ExceptionComments, FinalizationStatus "
                 + "FROM\tExceptionTable "+ WFSUtil.getTableLockHintStr(dbType)+ ", ActivityTable "
                + WFSUtil.getTableLockHintStr(dbType)+
                " WHERE\tExceptionTable.ProcessDefId\t= ? "
                + "AND\tActivityTable.ActivityId = ExceptionTable.activityId AND\tActivityTable.ProcessDefId = ExceptionTable.ProcessDefId "
                + "AND ProcessInstanceId = ? ORDER BY exceptionid, excpseqid DESC";

        // DESC applies only to excpseqid: exceptions ascend by id, and within one id the highest
        // sequence comes first.
        pstmt[3] = con.prepareStatement(query1);
        pstmt[3].setInt(1, processDefId);
        pstmt[3].setString(2, processInstanceId);
        pstmt[3].execute();
        //5) Comment Table
        query1 = "SELECT Comments, CommentsBy, CommentsByName, CommentsTo, "
                + "CommentsToName, CommentsType, ActionDateTime "
                + "FROM WFCommentsTable WHERE ProcessInstanceId = ? AND ActivityId = ? Order By CommentsId DESC";

        // Only comments for the given activity are returned, newest CommentsId first.
        pstmt[4] = con.prepareStatement(query1);
        pstmt[4].setString(1, processInstanceId);
        pstmt[4].setInt(2, activityId);


        pstmt[4].execute();
        return pstmt;
    }

    /**
     * Moves an unrouted workitem to the target activity as a completed, distributed entry, marks
     * it routed and writes the routing and action logs.
     */
    public String WFAdhocWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int procInstState = 0;
        int count = -1;
        int error = 0;
        String errorMsg = "";
        ArrayList parameters = new ArrayList();
        Boolean debugFlag = true;
        String queryString = null;
        String engine= "";
        String option = null;
        try {
            option = parser.getValueOf("Option", "", false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int sessionID = parser.getIntOf("SessionId", 0, false);
            int workItemID = parser.getIntOf("WorkItemID", 0, false);
            String pinstId = parser.getValueOf("ProcessInstanceID", "", false);
            int targetActivityID = parser.getIntOf("ActivityId", 0, true);
            String targetActName = parser.getValueOf("ActivityName", "", true);
            int prevActivityId = parser.getIntOf("PrevActivityId", 0, true);
            int procDefID = parser.getIntOf("ProcessDefId", 0, true);
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null) {
                String username = participant.getname();
                // The process instance id ends at the first space
                int indx = pinstId.indexOf(" ");
                if (indx > -1) {
                    pinstId = pinstId.substring(0, indx);
                }
                queryString = " Select ProcessDefId,ActivityID,CreatedDatetime,ActivityName, "+WFSUtil.getDate(dbType)+" " +
                        " from WFInstrumentTable "+ WFSUtil.getTableLockHintStr(dbType)+ " where ProcessInstanceID = ? and WorkItemId = ? and RoutingStatus = " +
                        WFSUtil.TO_STRING("N", true, dbType) + "";

                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                pstmt.setInt(2, workItemID);
                parameters.clear();
                parameters.add(pinstId);
                parameters.add(workItemID);
                WFSUtil.jdbcExecute(null, sessionID, participant.getid(), queryString, pstmt, parameters, debugFlag, engine);
                rs = pstmt.getResultSet();
                String date;
                String prevActName;
                if (rs.next()) {
                    // ProcessDefId and the previous activity always come from the current row and
                    // override any values given in the request.
                    procDefID = rs.getInt(1);
                    prevActivityId = rs.getInt(2);
                    date = rs.getString(3);
                    date = rs.wasNull() ? "" : WFSUtil.TO_DATE(date, true, dbType);
                    prevActName = rs.getString(4);
                    // The database's current date is computed in the select so both log entries
                    // carry it.
                    String currentDate = rs.getString(5);
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;

                    // With no ActivityId in the request, the target is resolved by ActivityName
                    // within the process definition read from the row. If no activity has that
                    // name, targetActivityID stays 0 and the update still runs with it.
                    if (targetActivityID == 0) {
                        pstmt = con.prepareStatement("Select ActivityId FROM ActivityTable "+
                                WFSUtil.getTableLockHintStr(dbType)+" where ProcessDefId = ? AND ActivityName = ? ");
                        pstmt.setInt(1, procDefID);
                        pstmt.setString(2, targetActName);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs != null && rs.next()) {
                            targetActivityID = rs.getInt("ActivityId");
                        }
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        // Autocommit is turned off only when the target was looked up by name.
                        // When ActivityId is supplied, the update commits on its own and the
                        // commit branch below is skipped.
                        con.setAutoCommit(false);
                    }
                    // The RoutingStatus 'N' guard matches the select above, and the update flips
                    // it to 'Y', so only one call can move the workitem. A repeated or racing call
                    // updates no row, res is 0 and error becomes 6.
                    queryString = "Update WFInstrumentTable set ActivityName  = ? ,ActivityId = ?, EntryDateTime = "
                            + WFSUtil.getDate(dbType) + ",AssignmentType = "
                            + WFSUtil.TO_STRING("D", true, dbType) + ",WorkItemState = 6 ,Q_QueueID=0, Q_UserId =0, "
                            + "validtill = null, Statename = " + WFSUtil.TO_STRING("COMPLETED", true, dbType)
                            + ", PreviousStage = ? ,RoutingStatus = " + WFSUtil.TO_STRING("Y", true, dbType)
                            + " where ProcessInstanceId = ? and WorkItemId = ? and RoutingStatus = "
                            + WFSUtil.TO_STRING("N", true, dbType);
                    pstmt = con.prepareStatement(queryString);
                    parameters.clear();
                    parameters.addAll(Arrays.asList(targetActName, targetActivityID, prevActName, pinstId, workItemID));
                    WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
                    pstmt.setInt(2, targetActivityID);
                    WFSUtil.DB_SetString(3, prevActName, pstmt, dbType);
                    WFSUtil.DB_SetString(4, pinstId, pstmt, dbType);
                    pstmt.setInt(5, workItemID);
                    int res = WFSUtil.jdbcExecuteUpdate(pinstId, sessionID, participant.getid(), queryString, pstmt, parameters, true, engine);

                    if (res > 0) {
                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    } else {
                        error = 6;
                        errorMsg = WFSErrorMsg.getMessage(error);
                    }
                    if (error == 0) {
                        WFSUtil.generateLog(engine,con, 4, pinstId, workItemID, procDefID, prevActivityId,
                                prevActName, 0, 0, "", targetActivityID, targetActName, currentDate, null, null, null);
                    }
                    // This entry is written whether or not the update matched a row, while the
                    // routing entry above needs error 0.
                    WFSUtil.generateLog(engine,con, 45, pinstId, workItemID, procDefID, prevActivityId,
                            prevActName, 0, participant.getid(), username, 0, targetActName, currentDate, null, null, null);
                } else {

                    if (rs != null) {
                        rs.close();
                    }
                    pstmt.close();

                    mainCode = 6;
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
                outputXML.append(gen.createOutputFile("WFAdhocWorkitem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                // Count and state are never changed in this method, so the reply always carries -1
                // and 0.
                outputXML.append("<TotalWorkitemCount>").append(count).append("</TotalWorkitemCount>");
                outputXML.append("<ProcessInstanceState>").append(procInstState).append("</ProcessInstanceState>");
                outputXML.append(gen.closeOutputFile("WFAdhocWorkitem"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // descr is filled only for a vendor error code, or for SQL state 08S01 (communication
            // link failure) when the code is 0. Any other state leaves it null.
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
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignored) {
                //ignored
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {
                //ignored
            }

            // Any path that left autocommit off without reaching the commit, including an
            // exception after the name lookup, rolls the update back here and restores autocommit.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }

            } catch (SQLException ex) {
                //ignored
            }

            // Returning from finally makes the error XML the result for every failure. outputXML
            // is built only when mainCode is 0, so the final return never sees null.
            if (mainCode != 0) {
                String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }


    /**
     * Returns a workitem held by the session user to its queue, unlocked and unassigned.
     */
    public String WMUnAssignWorkitem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        ArrayList parameters = new ArrayList();
        String queryString = null;
        Boolean debugFlag = true;
        String engine= "";
        // This is read outside the try, so a parse failure here is thrown to the caller instead of
        // returned as error XML. Inside the try, option is already set for generalError.
        String option = parser.getValueOf("Option", "", false);
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            ResultSet rs;
            int queueId = -1;
            int procDefID = -1;
            int activityId = -1;
            String queueName = "";
            String queueType = "";
            String filterValue = "";
            String actName = "";

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            // The process instance id ends at the first space
            int indx = procInstID.indexOf(" ");
            if (indx > -1) {
                procInstID = procInstID.substring(0, indx);
            }
            // Only a user session may unassign, and only a workitem it holds: the select below
            // also requires Q_UserId to be this user.
            if (participant == null || participant.gettype() != 'U') {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            } else {
                int userID = participant.getid();
                String username = participant.getname();

                queryString = "Select Processdefid, Activityid,Q_StreamId, ActivityName,Q_QueueID, QueueName, "
                        + " QueueType, FilterValue"
                        + " from WFInstrumentTable "
                        + " where ProcessInstanceID=? and WorkItemID =? AND Q_UserId = ? "
                        + "and RoutingStatus =? ";
                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.setInt(2, wrkItemID);
                pstmt.setInt(3, userID);
                WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                parameters.add(Arrays.asList(procInstID, wrkItemID, userID, "N"));
                rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userID, queryString, pstmt, parameters, debugFlag, engine);
                parameters.clear();
                if (rs.next()) {
                    procDefID = rs.getInt(1);
                    activityId = rs.getInt(2);
                    int qStreamId = rs.getInt(3);
                    actName = rs.getString(4);
                    queueId = rs.getInt(5);
                    queueName = rs.getString(6);
                    queueType = rs.getString(7);
                    // getInt gives 0 for SQL NULL, so wasNull is what tells an absent filter from
                    // 0. An empty string later binds NULL.
                    filterValue = String.valueOf(rs.getInt(8));
                    if (rs.wasNull()) {
                        filterValue = "";
                    }
                    rs.close();
                    pstmt.close();
                    // No queue assigned yet: take it from the queue stream of the activity
                    if (queueId <= 0) {
                        // Only the queue id, name and type come from the stream; filterValue keeps
                        // the value read from the workitem row.
                        pstmt = con.prepareStatement(" Select A.QueueId, QueueName, QueueType, FilterValue "
                                + " from QueueStreamTable A, QueueDefTable B "
                                + " where A.queueId = B.QueueId  And ProcessDefId = ? And ActivityId = ? And StreamId = ?");
                        pstmt.setInt(1, procDefID);
                        pstmt.setInt(2, activityId);
                        pstmt.setInt(3, qStreamId);
                        pstmt.execute();
                        rs = pstmt.getResultSet();
                        if (rs.next()) {
                            queueId = rs.getInt(1);
                            queueName = rs.getString(2);
                            queueType = rs.getString(3);
                        } else {
                            // The stream has no queue either, so error 6 and no update.
                            mainCode = 6;
                            subCode = 0;
                        }
                    }
                } else {
                    // No unrouted row is held by this user; this is reported as error 300.
                    mainCode = 300;
                    subCode = 0;
                }
                // rs and pstmt may be the ones already closed above when no stream lookup ran.
                // JDBC allows closing them twice.
                if (rs != null) {
                    rs.close();
                }
                pstmt.close();

                if (mainCode == 0) {
                    // The select and the stream lookup ran under autocommit; the transaction
                    // covers only the update.
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }

                    // Puts the workitem back in the queue unassigned and unlocked: user 0, lock
                    // fields cleared, state 1 NOTSTARTED. The RoutingStatus 'N' guard makes a
                    // routed workitem update no row.
                    queryString = "Update WFInstrumentTable "
                            + "Set "
                            + "AssignmentType = N'S',"
                            + "Q_QueueId =  ?, "
                            + "Q_UserId = 0,  "
                            + "AssignedUser = null, "
                            + "LockedByName = null , "
                            + "LockStatus ='N', "
                            + "LockedTime =null, "
                            + "FilterValue = ?, "
                            + "WorkItemState = 1,  "
                            + "Statename = N'NOTSTARTED',  "
                            + "Queuename = ?, "
                            + "Queuetype = ?, "
                            + "NotifyStatus = N'N' "
                            + "where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus = ?";
                    pstmt = con.prepareStatement(queryString);
                    pstmt.setInt(1, queueId);
                    if (filterValue.equals("")) {
                        pstmt.setNull(2, Types.INTEGER);
                    } else {
                        // filterValue came from String.valueOf on an int, so this parse cannot
                        // fail.
                        pstmt.setInt(2, Integer.parseInt(filterValue));
                    }
                    WFSUtil.DB_SetString(3, queueName, pstmt, dbType);
                    WFSUtil.DB_SetString(4, queueType, pstmt, dbType);
                    WFSUtil.DB_SetString(5, procInstID, pstmt, dbType);
                    pstmt.setInt(6, wrkItemID);
                    WFSUtil.DB_SetString(7, "N", pstmt, dbType);

                    parameters.add(Arrays.asList(queueId, filterValue, queueName, queueType, procInstID, wrkItemID, "N"));
                    int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userID, queryString, pstmt, parameters, debugFlag, engine);
                    parameters.clear();
                    pstmt.close();

                    if (res > 0) {
                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                        WFSUtil.generateLog(engine,con, 87, procInstID, wrkItemID, procDefID, activityId, actName, queueId, userID, username, 0, null, null,
                                "", "", "");

                    } else {
                        // Nothing matched, for example because the workitem was routed after the
                        // select. The open transaction is rolled back.
                        mainCode = 6;
                        subCode = 810;
                        if (!con.getAutoCommit()) {
                            con.rollback();
                            con.setAutoCommit(true);
                        }
                    }
                }
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMUnAssignWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>0</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMUnAssignWorkItem"));
            } else {
                // Error paths inside the try set only the codes; the messages are looked up here.
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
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
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {
                //ignored
            }
            if (mainCode != 0) {
                String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }

    public ResultSet getWIData(Connection tarConn, String processInstanceId, int workitemId, int dbType) {
        return getWIData(tarConn, processInstanceId, workitemId, dbType, 0, 0, false, null);
    }

	public ResultSet getWIData(Connection tarConn, String processInstanceId, int workitemId,int dbType, int sessionId, int userId,boolean debugFlag,String engine) {
		
		ArrayList lstParValuesInner = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer QueryOnPWD = new StringBuffer();
			StringBuffer QueryOnQHT = new StringBuffer();
			QueryOnPWD.append("select * from WFInstrumentTable where processInstanceId= ? and workitemId= ? and RoutingStatus = ? and LockStatus = ? ");
			QueryOnQHT.append("select * from QueueHistoryTable where processInstanceId= ? and workitemId= ?");
			// check in QDH first.
			pstmt = tarConn.prepareStatement(QueryOnQHT.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
			pstmt.setInt(2, workitemId);
			pstmt.execute();
			rs = pstmt.getResultSet();
			boolean exists = rs.next();
			rs.beforeFirst();

			if (!exists) {
				pstmt = tarConn.prepareStatement(QueryOnPWD.toString());
				WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
				pstmt.setInt(2, workitemId);
				WFSUtil.DB_SetString(3, "R", pstmt, dbType);
				WFSUtil.DB_SetString(4, "N", pstmt, dbType);
				lstParValuesInner.add(Arrays.asList(new Serializable[] { processInstanceId, Integer.valueOf(workitemId),"R", "N"}));
				
				rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, dbType, QueryOnPWD.toString(),pstmt, lstParValuesInner,debugFlag,engine);
				lstParValuesInner.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
			WFSUtil.printErr(engine,"WFGetWorkItemDataExt : Error occurred while calling getWIData() : "+ e);
		} catch (Throwable e) {
			// errors are swallowed; whatever result set is at hand is returned
		}
		return rs;
	}

	private String WFGetParentWIInfo(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException {
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = null;
		StringBuffer tempXml = null;
		String parentProcessInstanceId = null;
		int parentWorkItemId = 0;
		int processDefId = 0;
		int activityId = 0;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			int sessionID = 0;
			int userIndex=0;
			String processInstanceId = null;
			int workItemId = 0;
			String engine = null;
			int dbType = 0;
			char omniServiceFlag ='N';

			processInstanceId = parser.getValueOf("ProcessInstanceID", "", false);
			workItemId = parser.getIntOf("WorkItemId", 0, false);
			engine = parser.getValueOf("EngineName", "", false);
			omniServiceFlag = parser.getCharOf("OmniService", 'N', true);

			dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = null;

			sessionID = parser.getIntOf("SessionId", 0, false);
			participant = WFSUtil.WFCheckSession(con, sessionID);
			if (omniServiceFlag == 'Y' && participant != null && participant.gettype() == 'P') {
				participant = new WFParticipant(userIndex,"INTERNAL_ROUTING_SERVER", 'P', "SERVER",Locale.getDefault().toString());
			}

			if (participant != null) {
				pStmt = con.prepareStatement("Select ProcessInstanceId, WorkItemId from WFInstrumentTable where ChildProcessInstanceId = ? and ChildWorkItemId = ?");

				WFSUtil.DB_SetString(1, processInstanceId, pStmt, dbType);
				pStmt.setInt(2, workItemId);
				pStmt.execute();
				rs = pStmt.getResultSet();
				if (rs != null && rs.next()) {
					parentProcessInstanceId = rs.getString(1);
					parentWorkItemId = rs.getInt(2);
					tempXml = new StringBuffer(500);
					tempXml.append("<Root>\n");
					tempXml.append("<ProcInstance>").append(
							parentProcessInstanceId)
							.append("</ProcInstance>\n");
					tempXml.append("<WorkItem>").append(parentWorkItemId)
							.append("</WorkItem>\n");
					rs.close();
					pStmt.close();

					pStmt = con.prepareStatement(	"Select ProcessDefId, ActivityId from WFInstrumentTable "
							+ " where ProcessInstanceId = ? and WorkItemId = ? And RoutingStatus = 'R' ");
					WFSUtil.DB_SetString(1,parentProcessInstanceId, pStmt, dbType);
					pStmt.setInt(2, parentWorkItemId);
					pStmt.execute();
					rs = pStmt.getResultSet();
					if (rs != null && rs.next()) {
						processDefId = rs.getInt(1);
						activityId = rs.getInt(2);
						tempXml.append("<ProcDefId>").append(processDefId).append("</ProcDefId>\n");
						tempXml.append("<WorkStep>").append(activityId).append("</WorkStep>\n");
						tempXml.append("</Root>");
					} else {
						mainCode = 18;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				} else {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}

				if (mainCode == 0) {
					outputXML = new StringBuffer(500);
					outputXML.append(gen.createOutputFile("WFGetParentWIInfo"));
					outputXML.append("<Exception>\n");
					outputXML.append("<MainCode>").append(0).append("</MainCode>\n");
					outputXML.append("</Exception>\n");
					outputXML.append(tempXml);
					outputXML.append(gen.closeOutputFile("WFGetParentWIInfo"));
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
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);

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
			} catch (Exception ignored) {
			}
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception ignored) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,descr);
			}
		}
		return outputXML.toString();
	}

	private String WFSetAndCompleteWorkItem(Connection con, XMLParser parser,XMLGenerator gen) throws WFSException {

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = null;

		int mainCode1 = 0;
		boolean bWorkItemLocked = false;
		XMLParser parser1 = null;
		StringBuilder sb = null;
		String attributeStr = null;
		int activityId = 0;
		char completeAlsoFlag = 'N';
		int sessionID = 0;
		String processInstanceId = null;
		int workItemId = 0;
		String engine = null;
		long startTime = 0;
		long endTime = 0;
		try {
			processInstanceId = parser.getValueOf("ProcessInstanceID", "", false);
			workItemId = parser.getIntOf("WorkItemId", 0, false);
			engine = parser.getValueOf("EngineName", "", false);
			sessionID = parser.getIntOf("SessionId", 0, false);
			ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			if (participant != null) {
				//WMGetWorkItem_Input
				sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\"?>").append("<WMGetWorkItem_Input>").append("<Option>").append("WMGetWorkItem").append("</Option>");
				sb.append("<EngineName>").append(engine).append("</EngineName>").append("<SessionId>").append(sessionID).append("</SessionId>").append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>").append("<WorkItemId>").append(workItemId).append("</WorkItemId>").append("</WMGetWorkItem_Input>");
				parser1 = new XMLParser();
				parser1.setInputXML(sb.toString());
				try {
					startTime = System.currentTimeMillis();
					String wmgetworkItemoutputXML = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, parser1, gen);
					parser1.setInputXML(wmgetworkItemoutputXML);
					endTime = System.currentTimeMillis();
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem",startTime, endTime, 0, sb.toString(),wmgetworkItemoutputXML);					
					sb = null;
					mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
				} catch (WFSException wfs) {
					WFSUtil.printErr(engine,"[WFSetAndCompleteWorkItem] : WFSException in WMGetworkItem");
					WFSUtil.printErr(engine, wfs);
					throw wfs;
				}
				if (mainCode == 0) {
					bWorkItemLocked = true;
					activityId = Integer.parseInt(parser1.getValueOf("ActivityInstanceId"));
					attributeStr = parser.getValueOf("Attributes", "",true);
					if (attributeStr != null && attributeStr.length() > 0) {
						sb = new StringBuilder();
						sb.append("<?xml version=\"1.0\"?>").append("<WFSetAttributes_Input>").append("<Option>").append("WFSetAttributes").append("</Option>");
						sb.append("<EngineName>").append(engine).append("</EngineName>").append("<SessionId>").append(sessionID).append("</SessionId>").append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>").append("<WorkItemId>").append(workItemId).append("</WorkItemId>").append("<Attributes>").append(attributeStr).append("</Attributes>").append("<ActivityId>").append(activityId).append("</ActivityId>");
						sb.append("</WFSetAttributes_Input>");
						parser1.setInputXML(sb.toString());
						try {
							startTime = System.currentTimeMillis();
							String wfSetAttributesoutputXML = WFFindClass.getReference().execute("WFSetAttributes", engine, con,parser1, gen);
							parser1.setInputXML(wfSetAttributesoutputXML);
							endTime = System.currentTimeMillis();
							WFSUtil.writeLog("WFClientServiceHandlerBean", "WFSetAttributes",startTime, endTime, 0, sb.toString(),wfSetAttributesoutputXML);							
							sb = null;
							mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
						} catch (WFSException wfs) {
							WFSUtil.printErr(engine,"[WFSetAndCompleteWorkItem] : WFSException in WFSetAttributes");
							WFSUtil.printErr(engine, wfs);
							throw wfs;
						}
					}
					if (mainCode == 0) {
						completeAlsoFlag = (parser.getValueOf("CompleteAlso","N", true).equalsIgnoreCase("Y")) ? 'Y' : 'N';
						if (completeAlsoFlag == 'Y') {
							String synchronousRoutingFlag = parser.getValueOf("SynchronousRouting", "", true);
							sb = new StringBuilder();
							sb.append("<?xml version=\"1.0\"?>").append("<WMCompleteWorkItem_Input>").append("<Option>").append("WMCompleteWorkItem").append("</Option>");
							sb.append("<EngineName>").append(engine).append("</EngineName>").append("<SessionId>").append(sessionID).append("</SessionId>").append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>").append("<WorkItemId>").append(workItemId).append("</WorkItemId>").append("<ActivityId>").append(activityId).append("</ActivityId>");
							if (!synchronousRoutingFlag.equals(""))
								sb.append("<SynchronousRouting>").append(synchronousRoutingFlag).append("</SynchronousRouting>");
							sb.append("</WMCompleteWorkItem_Input>");
							parser1.setInputXML(sb.toString());
							try {
								startTime = System.currentTimeMillis();
								String completeWorkItemoutputXML = WFFindClass.getReference().execute("WMCompleteWorkItem", engine, con,parser1, gen);
								parser1.setInputXML(completeWorkItemoutputXML);
								endTime = System.currentTimeMillis();
								WFSUtil.writeLog("WFClientServiceHandlerBean", "WMCompleteWorkItem",startTime, endTime, 0, sb.toString(),completeWorkItemoutputXML);								
								sb = null;
								mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
							} catch (WFSException wfs) {
								WFSUtil.printErr(engine,"[WFSetAndCompleteWorkItem] : WFSException in WMCompleteWorkItem");
								WFSUtil.printErr(engine, wfs);
								throw wfs;
							}
						}
						if (mainCode == 0) {
							outputXML = new StringBuffer(500);
							outputXML.append(gen.createOutputFile("WFSetAndCompleteWorkItem"));
							outputXML.append("<Exception>\n");
							outputXML.append("<MainCode>").append(0).append("</MainCode>\n");
							outputXML.append("</Exception>\n");
							outputXML.append(gen.closeOutputFile("WFSetAndCompleteWorkItem"));
						} else {
							subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode", "0", true));
							subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage(mainCode), true);
							descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
							errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
						}
					} else {
						subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode", "0", true));
						subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage(mainCode), true);
						descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
						errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
					}
				} else {
					subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode", "0", true));
					subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage(mainCode), true);
					descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
					errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getErrorMessage();
			errType = e.getTypeOfError();
			descr = e.getErrorDescription();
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
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);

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
			if ((bWorkItemLocked == true)) {
				if ((mainCode != 0 && mainCode != 11)
						|| (completeAlsoFlag != 'Y')) {
					sb = new StringBuilder();
					sb.append("<?xml version=\"1.0\"?>").append("<WMUnlockWorkItem_Input>").append("<Option>").append("WMUnlockWorkItem").append("</Option>");
					sb.append("<EngineName>").append(engine).append("</EngineName>").append("<SessionId>").append(sessionID).append("</SessionId>").append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>").append("<WorkItemId>").append(workItemId).append("</WorkItemId>");
					sb.append("</WMUnlockWorkItem_Input>");
					parser1.setInputXML(sb.toString());
					try {
						startTime = System.currentTimeMillis();
						String wmUnlockWorkItem = WFFindClass.getReference().execute("WMUnlockWorkItem", engine, con,parser1, gen);
						parser1.setInputXML(wmUnlockWorkItem);
						endTime = System.currentTimeMillis();
						WFSUtil.writeLog("WFClientServiceHandlerBean","WMUnlockWorkItem",startTime, endTime, 0, sb.toString(),wmUnlockWorkItem);						
						sb = null;
						mainCode1 = Integer.parseInt(parser1.getValueOf("MainCode"));
					} catch (WFSException wfs) {
						WFSUtil.printErr(engine,"[WFSetAndCompleteWorkItem] : WFSException in WMUnlockWorkItem with mainCode : "+ mainCode1);
						WFSUtil.printErr(engine, wfs);
					} catch (Exception ex) {
						WFSUtil.printErr(engine,"[WFSetAndCompleteWorkItem] : Exception in WMUnlockWorkItem with mainCode : "+ mainCode1);
						WFSUtil.printErr(engine, ex);
					}
				}
			}

			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,descr);
		}
		return outputXML.toString();

	}

/**
 * Server transactions on workitems: changing priority with lock release, and bulk locking through
 * a stored procedure.
 */
  /*
   * <p>Changes the priority of the specified workitem and releases its lock.</p>
   */
  private String WFChangeWorkItemPriority(Connection con, XMLParser parser,
		  XMLGenerator gen) throws WFSException {
		int mainCode = 0, subCode = 0;
		String subject = null, descr = null, errType = "TEMPORARY", engine;
		StringBuffer outputXML = new StringBuffer();
		PreparedStatement pstmt = null;
		String queryString = null;
		boolean commit = false;
		ArrayList parameters = new ArrayList();
		ResultSet rs = null;
		try {
			String strUserName;
			int userId, procDefID = 0, actID = 0;
			String procInstID = "", actName = "", lockedTime = "", currentDateTime = "";
			int wrkItemID = 0, queueId = 0;
			engine = "";
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			boolean debugFlag = false;
			String debugFlagStr = parser.getValueOf("DebugFlag", "N", true);
			if (debugFlagStr.equalsIgnoreCase("Y")) {
				debugFlag = true;
			}
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if ((participant == null) || (participant.gettype() != 'U')) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				userId = participant.getid();
				strUserName = participant.getname();
				procInstID = parser.getValueOf("ProcessInstanceId", "", false);
				wrkItemID = parser.getIntOf("WorkItemId", 0, false);
				// Non-admin users must pass a WMGetWorkItem check on the same workitem first.
				// Admin scope skips it and goes straight to the update.
				if (!participant.getscope().equalsIgnoreCase("ADMIN")) {
				StringBuilder wmGetWorkItemInputXml = new StringBuilder();
				wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><").append("WMGetWorkItem").append("_Input><");
				wmGetWorkItemInputXml.append("Option").append(">").append("WMGetWorkItem").append("</");
				wmGetWorkItemInputXml.append("Option").append(">");
				wmGetWorkItemInputXml.append("<").append("EngineName").append(">").append(engine).append("</");
				wmGetWorkItemInputXml.append("EngineName").append(">");
				wmGetWorkItemInputXml.append("<").append("SessionId").append(">").append(sessionID).append("</");
				wmGetWorkItemInputXml.append("SessionId").append(">");
				wmGetWorkItemInputXml.append("<").append("ProcessInstanceId").append(">").append(procInstID).append("</");
				wmGetWorkItemInputXml.append("ProcessInstanceId").append(">");
				wmGetWorkItemInputXml.append("<").append("WorkItemId").append(">").append(wrkItemID).append("</");
				wmGetWorkItemInputXml.append("WorkItemId").append(">");
				wmGetWorkItemInputXml.append("<").append("UtilityFlag").append(">").append("N").append("</");
				wmGetWorkItemInputXml.append("UtilityFlag").append(">");
				wmGetWorkItemInputXml.append("</").append("WMGetWorkItem").append("_Input>");
				XMLParser parser1 = new XMLParser();
				parser1.setInputXML(wmGetWorkItemInputXml.toString());
				try {
					Long startTime = System.currentTimeMillis();
					// The generated output replaces the input in parser1, so the MainCode read
					// next comes from WMGetWorkItem's reply.
					String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, parser1, gen);
					parser1.setInputXML(wmGetWorkItemOutputXml);
					Long endTime = System.currentTimeMillis();
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", startTime, endTime, 0,wmGetWorkItemInputXml.toString(), wmGetWorkItemOutputXml);
					wmGetWorkItemInputXml = null;
					mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
				} catch (WFSException wfs) {
					WFSUtil.printErr(engine, "[WMGetworkItem] : WFSException in WMGetworkItem");
					WFSUtil.printErr(engine, wfs);
					mainCode = wfs.getErrorCode();
						}
						// Any nonzero result from WMGetWorkItem, thrown or returned, is reported
						// as main code 400, with the original code kept as the sub code.
						if (mainCode != 0) {
						subCode = mainCode;
						mainCode = 400;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
						}
					}
				if (mainCode == 0) {
					// The method owns the transaction only if the caller had auto-commit on. The
					// commit flag records that, so the finally block rolls back only work this
					// method started.
					if (con.getAutoCommit()) {
						con.setAutoCommit(false);
						commit = true;
					}
					
					int priority = parser.getIntOf("Priority", 0, false);					
					
					queryString = "Update WFInstrumentTable Set PriorityLevel = ? where ProcessInstanceId = ? and workitemId = ?";					
					pstmt = con.prepareStatement(queryString);
					pstmt.setInt(1, priority);
					WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);
					pstmt.setInt(3, wrkItemID);

					// This list only feeds jdbcExecuteUpdate for logging. The same list is reused
					// for the unlock update below.
					parameters.addAll(Arrays.asList(priority, procInstID, wrkItemID));
					int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userId,queryString, pstmt, parameters, debugFlag, engine);

					// A zero update count means no row matches this ProcessInstanceId and
					// WorkItemId. Main code 400 with sub code 6 then stops the commit at the final
					// check, so the finally block rolls back.
					if (res > 0) {
						pstmt = con.prepareStatement(
								"Select ProcessDefId, ActivityId, ActivityName, LockedTime, Q_QueueId, "
										+ WFSUtil.getDate(dbType)
										+ " from WFInstrumentTable  where ProcessInstanceId = ? and workitemId = ?");
						WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
						pstmt.setInt(2, wrkItemID);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if (rs != null) {
							if (rs.next()) {
								procDefID = rs.getInt(1);
								actID = rs.getInt(2);
								actName = rs.getString(3);
								lockedTime = rs.getString(4);
								queueId = rs.getInt(5);
								currentDateTime = rs.getString(6);
								rs.close();
								rs = null;
							}
						}
						String strPriority = null;
						// Maps the priority to a label used only in the audit log: 2 gives Medium,
						// 3 High and 4 Very High. Any other value, including 0 or 1, is logged as
						// Low.
						switch (priority)
						  {
						  case 2:
							  strPriority = "Medium";
							break;
						case 3:
							strPriority = "High";
							break;
						case 4:
							strPriority = "Very High";
							break;
						default:
							strPriority = "Low";
							break;
						  }
						WFSUtil.generateLog(engine, con, 13, procInstID,
								wrkItemID, procDefID, actID, actName, 0, userId, strUserName, 0, strPriority,
								 currentDateTime, "", "", "");
					} else {
						// workitem not found
						mainCode = 400;
						subCode = 6;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
						}					

					// A queueId of 0, which is also the value when the select found no row,
					// releases only the lock. Any other queue also clears Q_userid and
					// AssignedUser.
					if (queueId == 0) {
						queryString = "Update WFInstrumentTable set LockStatus = 'N', LockedbyName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ? and LockStatus = ?";
					} else {
						queryString = "Update WFInstrumentTable set Q_userid = 0, AssignedUser = null, LockStatus = 'N', LockedbyName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ? and LockStatus = ?";
					}
					pstmt = con.prepareStatement(queryString);
					WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
					pstmt.setInt(2, wrkItemID);
					// Matching only rows with LockStatus 'Y' means an unlocked workitem updates
					// nothing, and no unlock log entry is written.
					WFSUtil.DB_SetString(3, "Y", pstmt, dbType);

					parameters.addAll(Arrays.asList(procInstID, wrkItemID, "Y"));
					res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userId, queryString, pstmt, parameters,
							debugFlag, engine);

					if (res > 0) {
						// Log entry 8 carries the lockedTime read before the lock was cleared.
						WFSUtil.generateLog(engine, con, 8, procInstID, wrkItemID,
								procDefID, actID, actName, 0, userId, strUserName, 0, null, currentDateTime, null,
								lockedTime, null);
					}
				}
			}

			// Commits only when this method turned auto-commit off. Resetting commit to false
			// keeps the finally block from rolling back committed work.
			if (mainCode == 0) {
				if (commit) {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
						commit = false;
					}
				}
				// create output XML
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFChangeWorkItemPriority"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFChangeWorkItemPriority"));
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// With error code 0, a description is set only for SQL state 08S01. Otherwise descr
			// stays null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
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
		}
		finally {
			try {
				// The commit flag is still true here only on an error path, so this undoes both
				// updates.
				if (commit) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				}
			} catch (Exception ex) {
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
			}
			if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch (SQLException sqle)
				{
				}
			}

			// if there are errors , process it
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}
  /*
   * <p>Bulk locks the given workitems of a queue through a stored procedure.</p> <P>Input : (1)
   * ProcessInstanceIdList,WorkitemIdList</P> <P>Output : (1) when BatchComplete is N, the process
   * instances that could not be locked, with the reason for each.</P>
   */
  public String WFBulkLockWorkitem(Connection con, XMLParser parser, XMLGenerator gen)
      throws JTSException, WFSException
  {
    int subCode = 0;
    int mainCode = 0;
    String descr = null, subject = null;
    StringBuffer outputXML = null;
    String errType = "TEMPORARY";
    String engine = "";
    CallableStatement cstmt = null;
    String option = null;
    int noOfFailedRecord = 0;
    String strFailedProcessInstances = null; 
    String strFailedWISubCodes = null; 
    try
    {
      option = parser.getValueOf("Option", "", false);
      int sessionID = parser.getIntOf("SessionId", 0, false);
      engine = parser.getValueOf("EngineName");
      int dbType = ServerProperty.getReference().getDBType(engine);
      int queueid = parser.getIntOf("QueueId", 0, false);
      // Defaults to the server batch size, and this value also has to match the tag count checked
      // below.
      int noOfRecordToLock = parser.getIntOf("NoOfRecordsToLock",
          ServerProperty.getReference().getBatchSize(), true);
      String strBatchComplete = parser.getValueOf("BatchComplete", "Y", true);
      
      int NoOfProcessInstanceId = parser.getNoOfFields("ProcessInstanceId");
      
      
      WFConfigurationLocator configLocator = WFConfigurationLocator.getSharedInstance();
      String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") + "WFSConfig"
          + File.separator + "WFAppContext.xml";
      
      // Passed to the procedure as "Y" or "N".
      boolean isHistoryNew = CachedObjectCollection.getReference().isHistoryNew(con, engine);
      String strHistoryNew;
      if (isHistoryNew)
      {
        strHistoryNew = "Y";
      }
      else
      {
        strHistoryNew = "N";
      }
      
      XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));      
      // Falls back to 50 when WFAppContext.xml has no MaxProcessInstanceCount.
      int maxNoOfRecord = parserTemp.getIntOf("MaxProcessInstanceCount", 50, true);
      
      StringBuffer sbProcessInstanceIdList = new StringBuffer();
      StringBuffer sbWorkitemList = new StringBuffer();
      StringBuffer sbFailedProccessInstances = new StringBuffer();
	
  	int startIndex = 0 ;
	int startIndex1 =0;
  	int startIndex2 =0;
    int endIndex = 0;
    int endIndex1 = 0;
    int endIndex2 = 0; 
	  String pInstId = "";
	  String wItemId = "";
      // Checks run in a fixed order: a positive queue id, then the configured maximum, then
      // agreement between NoOfRecordsToLock and the number of ProcessInstanceId tags.
      if(queueid <= 0)
      {
        mainCode = 400;
        subCode = 983;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      else if(noOfRecordToLock > maxNoOfRecord)
      {
        mainCode = 400;
        subCode = 984;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";        
      }      
      else if(noOfRecordToLock != NoOfProcessInstanceId)
      {
        mainCode = 400;
        subCode = 986;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";        
      }
      else
      {
    	  // Each ProcessInstance block is searched from the end of the previous one, so entries
    	  // are read in document order. Both lists are comma-terminated. For example, two blocks
    	  // give "P1,P2," and "10,11,".
    	  for(int i=0;i<noOfRecordToLock;i++)
    	  {
    		startIndex = parser.getStartIndex("ProcessInstance", endIndex, 0);				
		    endIndex = parser.getEndIndex("ProcessInstance", startIndex, 0);				
			  pInstId = parser.getValueOf("ProcessInstanceId", startIndex, endIndex).trim();
			  wItemId = parser.getValueOf("WorkItemId", startIndex, endIndex).trim();
			  sbProcessInstanceIdList.append(pInstId+",");
			  sbWorkitemList.append(wItemId+",");
    	  }
    	  
        // Only dbType 1 or 2 prepares the call. For any other value cstmt stays null, execute
        // throws NullPointerException, and the reply carries sub code 803.
        if (dbType == 1 || dbType == 2 || dbType == 3)
        {
          cstmt = con.prepareCall("{call WFBulkLockWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
          cstmt.setInt(1, sessionID);
          cstmt.setInt(2, queueid);
          cstmt.setInt(3, noOfRecordToLock);
          cstmt.setString(4, strBatchComplete);
          cstmt.setString(5, strHistoryNew);
          cstmt.setString(6, sbProcessInstanceIdList.toString());
          cstmt.setString(7, sbWorkitemList.toString());
          // The outputs are: main code, sub code, failed record count, failed process instance
          // ids, and failed sub codes.
          cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(9, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(10, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(11, dbType == 3 ? java.sql.Types.VARCHAR : java.sql.Types.NVARCHAR);
          cstmt.registerOutParameter(12, dbType == 3 ? java.sql.Types.VARCHAR : java.sql.Types.NVARCHAR);
        }


        cstmt.execute();

        if (dbType == 1 || dbType == 2 || dbType == 3)
        {
          mainCode = cstmt.getInt(8);
          subCode = cstmt.getInt(9);
          noOfFailedRecord = cstmt.getInt(10);
          strFailedProcessInstances = cstmt.getString(11);
        }

        // A nonzero procedure code is thrown here, caught by the WFSException handler below, and
        // returned as an error XML string, not propagated.
        if (mainCode != 0)
        {
          throw new WFSException(mainCode, subCode, "TEMPORARY",
              WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(subCode));
        }
        else
        {
          outputXML = new StringBuffer(50);
          if (strBatchComplete.equalsIgnoreCase("N"))
          {
        	  startIndex1 = 0;
        	  startIndex2=0;
        	  strFailedWISubCodes = cstmt.getString(12);        		  
			
			// Walks the two comma-terminated outputs in step, noOfFailedRecord times. For example,
			// "P1,P2," with "12,15," and a count of 2 pairs P1 with 12 and P2 with 15. Each sub
			// code is turned into its message text.
			while (noOfFailedRecord>0) {
				
				endIndex1 = strFailedProcessInstances.indexOf(",",startIndex1);
				endIndex2 = strFailedWISubCodes.indexOf(",",startIndex2);
				sbFailedProccessInstances.append("<ProcessInstanceId>"+strFailedProcessInstances.substring(startIndex1,endIndex1)+"</ProcessInstanceId>\n");
				sbFailedProccessInstances.append("<Description>"+WFSErrorMsg.getMessage(Integer.parseInt(strFailedWISubCodes.substring(startIndex2,endIndex2)))+"</Description>\n");
				
				startIndex1 = endIndex1 + 1;
				startIndex2 = endIndex2 + 1;				
			noOfFailedRecord--;		
			}
          }
          
          
          // The FailedProcessInstances element is written only when BatchComplete is N. Otherwise
          // the reply carries just main code 0.
          if (strBatchComplete.equalsIgnoreCase("N"))
          {
            
          outputXML.append(gen.createOutputFile("WFBulkLockWorkitem"));
          outputXML.append("<Exception>\n");
          outputXML.append("<MainCode>0</MainCode>\n");
          outputXML.append("</Exception>\n");
          
          outputXML.append("<FailedProcessInstances>\n"+sbFailedProccessInstances+"</FailedProcessInstances>\n");
          
          outputXML.append(gen.closeOutputFile("WFBulkLockWorkitem"));            
          }
          else 
          {
            outputXML.append(gen.createOutputFile("WFBulkLockWorkitem"));
            outputXML.append("<Exception>\n");
            outputXML.append("<MainCode>0</MainCode>\n");
            outputXML.append("</Exception>\n");
          outputXML.append(gen.closeOutputFile("WFBulkLockWorkitem"));            
          }
        }
      }
    }
    catch (SQLException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 15;
      subCode = 801;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "FATAL";
      if (e.getErrorCode() == 0)
      {
        if (e.getSQLState().equalsIgnoreCase("08S01"))
        {
          descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "
              + e.getSQLState() + ")";
        }
      }
      else
      {
        descr = e.getMessage();
      }
    }
    catch (NullPointerException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 400;
      subCode = 803;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    catch (WFSException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = e.getMainErrorCode();
      subCode = e.getSubErrorCode();
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = WFSErrorMsg.getMessage(subCode);
    }
    catch (Exception e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    finally
    {
      try
      {
        if (cstmt != null)
        {
          cstmt.close();
          cstmt = null;
        }
      }
      catch (Exception e)
      {
      }
      // Returning from finally means every error reaches the caller as a generalError XML string.
      // This method never throws to the caller.
      if (mainCode != 0)
      {
          String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode,errType, subject, descr);
          return errorString;
      }
    }

    // return success
    return outputXML.toString();

  }  
  
}
