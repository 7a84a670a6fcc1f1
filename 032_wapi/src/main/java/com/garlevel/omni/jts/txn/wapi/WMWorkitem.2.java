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
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class WMWorkitem extends NGOServerInterface {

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
			if (omniServiceFlag == 'Y')
				user = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			else
				user = WFSUtil.WFCheckSession(con, sessionID);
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
				String strReturn = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
				return strReturn;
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
}
