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

public class WMInstrument extends NGOServerInterface {

	public String WFDeleteWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer sOutputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sVAR_REC_1 = null;
		String sVAR_REC_2 = null;
		String sActivityName = "";
		int iActivityId = 0;
		int nInternalMainCode = 0;
		int nInternalSubCode = 0;
		String sInternalErr = null;
		String sMessage = null;
		int sWorkitemState = -1;
		String sType = "TEMPORARY";
		int iDMSFlag = 0;
		try {
			boolean flag = false;
			// Check User Session
			int nSessionId = sXMLParser.getIntOf("SessionId", 0, false);
			String sEngineName = sXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			String sQuery = null;
			String sActivityId = sXMLParser.getValueOf("ActivityId", null, true);
			WFParticipant objWFParticipant = WFSUtil.WFCheckSession(con, nSessionId);
			String sDelHistory = sXMLParser.getValueOf("DeleteHistoryFlag", "N", true).trim();
			String sReturnDMSInfo = sXMLParser.getValueOf("ReturnDMSInfo", "N", true).trim();
			if (sDelHistory.equalsIgnoreCase("Y"))
				flag = true;
			if (sReturnDMSInfo.equalsIgnoreCase("Y"))
				iDMSFlag = 1;
			if (objWFParticipant != null && objWFParticipant.gettype() == 'U') {
				int nParticipantId = objWFParticipant.getid();
				String strParticipantName = objWFParticipant.getname();
				System.out.println("ActivityID===" + sActivityId);
				// Check Whether WorkItem is Availale or NOT
				String sProcessInstanceId = sXMLParser.getValueOf("ProcessInstanceID", "", false);
				// Start the Transaction for JTS
				if (con.getAutoCommit())
					con.setAutoCommit(false);

				stmt = con.createStatement();
				if (iDMSFlag != 0) {
				sQuery = "Select var_rec_1, var_rec_2, ActivityName, ActivityId, WorkitemState From queueview Where processInstanceId = ?";
				pstmt = con.prepareStatement(sQuery);
				pstmt.setString(1, sProcessInstanceId);
				rs = pstmt.executeQuery();
				if (rs != null && rs.next()) {
					sVAR_REC_1 = rs.getString(1);
					sVAR_REC_2 = rs.getString(2);
					sActivityName = rs.getString(3);
					iActivityId = rs.getInt(4);
					sWorkitemState = rs.getInt(5);
				} else {
					nInternalMainCode = 4;
					nInternalSubCode = 0;
					sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
					sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
					sType = "TEMPORARY";
				}
				if (rs != null){
				rs.close();
				rs = null;
				}
				pstmt.close();
				pstmt = null;
			}
				if (nInternalMainCode == 0) {
					if ((sActivityId != null && !sActivityId.equals(String.valueOf(iActivityId))) && sWorkitemState != 6) {
						System.out.println("workitemState===" + sWorkitemState);
						nInternalMainCode = 6;
						nInternalSubCode = 0;
						sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
						sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
						sType = "TEMPORARY";
						WFSUtil.printErr("Inside WFSError.WM_INVALID_WORKITEM ");
					} else { // Dependent Records

						sQuery = " Delete from WFReminderTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WFLinkstable where ParentProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType) + " OR ChildProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// QueueHistoryTable
						sQuery = " Delete from QueueHistoryTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Processinstancetable
						sQuery = " Delete from ProcessInstanceTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// QueueDatatable
						sQuery = " Delete from QueueDatatable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Worklisttable
						sQuery = " Delete from Worklisttable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WorkinProcesstable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from Workdonetable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WorkwithPStable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Pending WorkListTable
						sQuery = " Delete from PendingWorklisttable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Exception Table
						sQuery = " Delete from ExceptionTable\twhere ProcessInstanceId = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ToDoStatusTable
						sQuery = " Delete from ToDoStatusTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ExceptionHistoryTable
						sQuery = " Delete from ExceptionHistoryTable where ProcessInstanceId = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ToDoStatusHistoryTable
						sQuery = " Delete from ToDoStatusHistoryTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						if (flag) {
							sQuery = " Delete from CurrentRouteLogTable where ProcessInstanceID = "
									+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
							stmt.addBatch(sQuery);
							sQuery = " Delete from HistoryRouteLogTable where ProcessInstanceID = "
									+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
							stmt.addBatch(sQuery);
						}
						int arrSatus[] = stmt.executeBatch();
						if (stmt != null) {
							stmt.close();
							stmt = null;
						}
						if (arrSatus[0] > 0) {
							nInternalMainCode = 4;
							nInternalSubCode = 0;
							sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
							sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
							sType = "TEMPORARY";
						} else {
							WFSUtil.genLog(sEngineName, con, 0, sProcessInstanceId, iActivityId, sActivityName,
									39, nParticipantId, 0, null, 0, strParticipantName);
							if (!con.getAutoCommit()) {
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
				} else {
					nInternalMainCode = 11;
					nInternalSubCode = 0;
					sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
					sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
					sType = "TEMPORARY";
				}
				// If everything is OK, generate the Output XML
				if (nInternalMainCode == 0) {
					sOutputXML = new StringBuffer(300);
					sOutputXML.append(gen.createOutputFile("WFDeleteWorkItem"));
					if (iDMSFlag != 0) {
					    sOutputXML.append("<DMSInfo>");
					    sOutputXML.append("<Name>VAR_REC_1</Name>");
					    sOutputXML.append("<Value>"+ sVAR_REC_1 +"</Value>");
					    sOutputXML.append("</DMSInfo>");
					    sOutputXML.append("<DMSInfo>");
					    sOutputXML.append("<Name>VAR_REC_2</Name>");
					    sOutputXML.append("<Value>" + sVAR_REC_2 + "</Value>");
					    sOutputXML.append("</DMSInfo>");
					}
					sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					sOutputXML.append(gen.closeOutputFile("WFDeleteWorkItem"));
				}
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			nInternalMainCode = 15;
			nInternalSubCode = 801;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					sMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			} else
				sMessage = sqle.getMessage();

		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			nInternalMainCode = 400;
			nInternalSubCode = 802;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = nfe.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr("", ne);
			nInternalMainCode = 400;
			nInternalSubCode = 803;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = ne.toString();
		}

		catch (WFSException wfsexception) {
			nInternalMainCode = wfsexception.getMainErrorCode();
			nInternalSubCode = wfsexception.getSubErrorCode();
			sInternalErr = wfsexception.getErrorMessage();
			sType = wfsexception.getTypeOfError();
			sMessage = wfsexception.getErrorDescription();
		} catch (JTSException nge) {
			WFSUtil.printErr("", nge);
			nInternalMainCode = 400;
			nInternalSubCode = nge.getErrorCode();
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = nge.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nInternalMainCode = 400;
			nInternalSubCode = 804;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = e.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			nInternalMainCode = 400;
			nInternalSubCode = 804;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = error.toString();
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
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception exception) {
			}
			if (nInternalMainCode != 0) {
				throw new WFSException(nInternalMainCode, nInternalSubCode, sType, sInternalErr, sMessage);
			}
		}

		return sOutputXML.toString();
	}
}
