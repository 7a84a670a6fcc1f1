package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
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

			if (omniServiceFlag == 'Y') {
				participant = new WFParticipant(userIndex,"INTERNAL_ROUTING_SERVER", 'P', "SERVER",Locale.getDefault().toString());
			}else {
				sessionID = parser.getIntOf("SessionId", 0, false);
				participant = WFSUtil.WFCheckSession(con, sessionID);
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
						subject = WFSErrorMsg.getMessage((int) mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				} else {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage((int) mainCode);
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
				subject = WFSErrorMsg.getMessage((int) mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);

			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage((int) mainCode);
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
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage((int) mainCode);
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
							subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage((int) mainCode), true);
							descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
							errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
						}
					} else {
						subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode", "0", true));
						subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage((int) mainCode), true);
						descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
						errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
					}
				} else {
					subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode", "0", true));
					subject = parser1.getValueOf("Subject",WFSErrorMsg.getMessage((int) mainCode), true);
					descr = parser1.getValueOf("Description",WFSErrorMsg.getMessage(subCode), true);
					errType = parser1.getValueOf("TypeOfError","TEMPORARY", true);
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage((int) mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (WFSException e) {
			mainCode = (int) e.getMainErrorCode();
			subCode = (int) e.getSubErrorCode();
			subject = e.getErrorMessage();
			errType = e.getTypeOfError();
			descr = e.getErrorDescription();
		} catch (SQLException e) {
			WFSUtil.printErr("", e);

			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage((int) mainCode);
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
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage((int) mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage((int) mainCode);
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
}
