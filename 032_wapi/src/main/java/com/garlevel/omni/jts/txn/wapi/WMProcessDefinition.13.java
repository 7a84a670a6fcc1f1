package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMProcessDefinition extends NGOServerInterface {

	public String WFSetQuickSearchVariables(Connection connection, XMLParser sXMLParser, XMLGenerator output_xml)
			throws JTSException, WFSException {

		StringBuffer outputXMLBuf = null;
		PreparedStatement insertPStmt = null;
		PreparedStatement deleteStmt = null;
		int mainCode = 0;
		int subCode = 0;
		String mainCodeAsStr = null;
		String subCodeAsstr = null;
		String errorType = "TEMPORARY";
		XMLParser mailXMLParser = new XMLParser();
		mailXMLParser.setInputXML(sXMLParser.toString());
		String engineName = "";
		try {
			int sessionId = sXMLParser.getIntOf("SessionId", 0, false);
			engineName = sXMLParser.getValueOf("EngineName");

			StringBuffer exceptionListBuf = new StringBuffer(500);
			String actionComment = sXMLParser.getValueOf("ActionComments", "", true);

			ServerProperty.getReference().getDBType(engineName);

			WFParticipant user = WFSUtil.WFCheckSession(connection, sessionId);

			if (user != null) {
				int srcSid = 0;
				int srcEid = 0;

				int numOfRecords = 0;
				int maxRecords = Integer.MAX_VALUE;

				srcSid = sXMLParser.getStartIndex("SearchVariables", 0, maxRecords);
				srcEid = sXMLParser.getEndIndex("SearchVariables", srcSid, maxRecords);
				numOfRecords = sXMLParser.getNoOfFields("SearchVariable", srcSid, srcEid);

				int sTemp = 0;
				int nTemp = 0;
				String procDefIdData = "";
				String name = "";
				String alias = "";
				String searchAllVersion = "";
				char Operation = 0;
				String query = "INSERT INTO WFQUICKSEARCHTABLE (PROCESSDEFID," + "VARIABLENAME,"
						+ "ALIAS,SEARCHALLVERSION) VALUES ( ?, ?, ?, ? )";
				insertPStmt = connection.prepareStatement(query);
				String delquery = " DELETE FROM WFQUICKSEARCHTABLE WHERE "
						+ " PROCESSDEFID = ? AND ALIAS = ? ";
				deleteStmt = connection.prepareStatement(delquery);

				if (connection.getAutoCommit() == true) {
					connection.setAutoCommit(false);
				}
					
				for (int k = 0; k < numOfRecords; k++) {
					sTemp = sXMLParser.getStartIndex("SearchVariable", nTemp, srcEid);
					nTemp = sXMLParser.getEndIndex("SearchVariable", sTemp, srcEid);
					procDefIdData = sXMLParser.getValueOf("ProcessDefinitionID", sTemp, nTemp);
					name = sXMLParser.getValueOf("Name", sTemp, nTemp);
					alias = sXMLParser.getValueOf("Alias", sTemp, nTemp);
					searchAllVersion = sXMLParser.getValueOf("SearchAllVersion", sTemp, nTemp);
					String opr = sXMLParser.getValueOf("Operation", sTemp, nTemp);

					int procDefId = Integer.parseInt(procDefIdData);

					// for Audit Log
					StringBuffer auditBuffer = new StringBuffer(100);

					if (opr != null && opr.length() > 0) {
						Operation = opr.charAt(0);
					}

					int fetchCount = 0;
					int insertedCount = 0;

					WMAttribute attribClone = null;
					CachedObjectCollection cachColl = CachedObjectCollection.getReference();
					Object cachObj = (Object) ((WFAttributedef) cachColl.getCacheObject(connection,
							engineName.toUpperCase(), procDefId, "com.garlevel.omni.jts.cache.WFAttributeCache",
							"0").getData()).getAttribMap().get(name.toUpperCase());
					attribClone = (WMAttribute) cachObj;

					switch (Operation) {
					case 'I':

						try {
							insertPStmt.setInt(1, procDefId);
							insertPStmt.setString(2, attribClone.name);
							insertPStmt.setString(3, alias);
							insertPStmt.setString(4, searchAllVersion);
							insertedCount = insertPStmt.executeUpdate();
						} catch (SQLException se) {
							exceptionListBuf.append(output_xml.writeValueOf("Alias", alias));
						}
						break;

					case 'D':
						deleteStmt.setInt(1, procDefId);
						deleteStmt.setString(2, alias);
						fetchCount = deleteStmt.executeUpdate();
						break;
					}
					
					
					if (Operation == 'D') {
						if (fetchCount == 0) {
							exceptionListBuf.append(output_xml.writeValueOf("Alias", alias));
						} else {
							// generating audit log
							auditBuffer.append("<variableName>" + name + "</variableName>");
							auditBuffer.append("<aliasName>" + alias + "</aliasName>");
							WFSUtil.genAdminLog(engineName, connection, 85,
									procDefId, 0, null, user.getid(), (user.getname()).trim(), 0,
									auditBuffer.toString(), null, null);
						}
					}

					if (Operation == 'I' && insertedCount > 0) {
						// generating audit log
						auditBuffer.append("<variableName>" + name + "</variableName>");
						auditBuffer.append("<aliasName>" + alias + "</aliasName>");
						WFSUtil.genAdminLog(engineName, connection, 84,
								procDefId, 0, null, user.getid(), (user.getname()).trim(), 0,
								auditBuffer.toString(), null, null);
					}

				}
				WFTMSUtil.genRequestId(engineName, connection, 84, "", "P", 0, actionComment, mailXMLParser, user);
				insertPStmt.close();
				insertPStmt = null;
				deleteStmt.close();
				deleteStmt = null;
				if (connection.getAutoCommit() != true) {
					connection.commit();
					connection.setAutoCommit(true);
				}

			} else {
				mainCode = 11;
				subCode = 0;
				mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
				subCodeAsstr = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXMLBuf = new StringBuffer(500);
				outputXMLBuf.append(output_xml.createOutputFile("WFSetQuickSearchVariables"));
				outputXMLBuf.append("<Exception>\n");
				outputXMLBuf.append("<MainCode>" + "0" + "</MainCode>\n");
				outputXMLBuf.append("</Exception>\n");
				if (exceptionListBuf.length() > 0) {
					outputXMLBuf.append("<FailedList>");
					outputXMLBuf.append(exceptionListBuf);
					outputXMLBuf.append("</FailedList>");
				}
				outputXMLBuf.append(output_xml.closeOutputFile("WFSetQuickSearchVariables"));
			}
		} catch (SQLException sqe) {
			WFSUtil.printErr(engineName,"",sqe);
			mainCode = 15;
			subCode = 801;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqe.getErrorCode() == 0) {
				if (sqe.getSQLState().equalsIgnoreCase("08S01")) {
					subCodeAsstr = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState()
							+ ")";
				}
			} else {
				subCodeAsstr = sqe.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engineName,"",nfe);
			mainCode = 400;
			subCode = 802;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = nfe.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr(engineName,"",ne);
			mainCode = 400;
			subCode = 803;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = ne.toString();
		} catch (JTSException JTSe) {
			WFSUtil.printErr(engineName,"",JTSe);
			mainCode = 400;
			subCode = JTSe.getErrorCode();
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = JTSe.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = e.toString();
		} finally {
			try {
				if (connection.getAutoCommit() != true) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
			} catch (Exception e) {
			}
			try {
				if (insertPStmt != null) {
					insertPStmt.close();
					insertPStmt = null;
				}
			} catch (Exception e) {
			}
			try {
				if (deleteStmt != null) {
					deleteStmt.close();
					deleteStmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw (new WFSException(mainCode, subCode, errorType, mainCodeAsStr, subCodeAsstr));
			}
		}
		return outputXMLBuf.toString();
	}



	public String WFGetQuickSearchVariables(Connection connection, XMLParser sXMLParser, XMLGenerator output_xml)
			throws JTSException, WFSException {

		StringBuffer outputXMLBuf = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet resultset = null;
		int mainCode = 0;
		int subCode = 0;
		String mainCodeAsStr = null;
		String subCodeAsstr = null;
		String errorType = "TEMPORARY";
		String engineName = "";
		try {
			int sessionId = sXMLParser.getIntOf("SessionId", 0, false);
			int recordCount = 0;
			engineName = sXMLParser.getValueOf("EngineName");
			StringBuffer outputXML = new StringBuffer(500);
			
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant user = WFSUtil.WFCheckSession(connection, sessionId);
			if (user != null) {
				int nProcessDefId = sXMLParser.getIntOf("ProcessDefinitionID", 0, true);
				String ProcessDefName = sXMLParser.getValueOf("ProcessName");
			    String rightFlag = sXMLParser.getValueOf("RightFlag","000000",true);
				resultset = null;

				String query  = " SELECT WFQUICKSEARCHTABLE.PROCESSDEFID, VERSIONNO, PROCESSNAME, VARIABLENAME, ALIAS,"
						+ " SEARCHALLVERSION, USERDEFINEDNAME FROM PROCESSDEFTABLE, WFQUICKSEARCHTABLE, VARMAPPINGTABLE"
						+ " WHERE PROCESSDEFTABLE.PROCESSDEFID = WFQUICKSEARCHTABLE.PROCESSDEFID"
						+ " AND WFQUICKSEARCHTABLE.PROCESSDEFID = VARMAPPINGTABLE.PROCESSDEFID"
						+ " AND WFQUICKSEARCHTABLE.VARIABLENAME = VARMAPPINGTABLE.SYSTEMDEFINEDNAME ";
				
				if (nProcessDefId > 0) {
					query = query
							+ " AND WFQUICKSEARCHTABLE.PROCESSDEFID = ? ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,dbType);
					pstmt = connection.prepareStatement(query);
					pstmt.setInt(1, nProcessDefId);
					resultset = pstmt.executeQuery();
				} else if (!ProcessDefName.equals("")) {
					query = query + " AND "+WFSUtil.TO_STRING("PROCESSNAME",false,dbType)+" = "+WFSUtil.TO_STRING("?",false,dbType)+" ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,dbType);
					pstmt = connection.prepareStatement(query);
					pstmt.setString(1, ProcessDefName);
					resultset = pstmt.executeQuery();
				} else {
					stmt = connection.createStatement();
					
					// calling WMGetProcessList to fetch the processes the
					// user has the given rights on; their ids restrict the query

					StringBuffer tempBuffer0 = new StringBuffer(100);
					tempBuffer0.append("<?xml version=\"1.0\"?>");
					tempBuffer0.append("<WMGetProcessList_Input>");
					tempBuffer0.append("<Option>WMGetProcessList</Option><EngineName>").append(engineName)
							.append("</EngineName><SessionID>");
					tempBuffer0.append(sessionId)
							.append("</SessionID><DataFlag>N</DataFlag><LatestVersionFlag>N</LatestVersionFlag>");
					tempBuffer0.append("<RightFlag>").append(rightFlag).append("</RightFlag>");
					tempBuffer0.append(
							"<BatchInfo><NoOfRecordsToFetch>9999</NoOfRecordsToFetch></BatchInfo></WMGetProcessList_Input>");
					sXMLParser.setInputXML(tempBuffer0.toString());
					String tempXML = WMGetProcessList(connection, sXMLParser, output_xml);
					sXMLParser.setInputXML(tempXML);
					// populating the Process ID in string to use in IN clause
					// of the query

					String sProcessId = "";

					int nTempStartindex = sXMLParser.getStartIndex("ProcessList", 0, Integer.MAX_VALUE);
					int nTempEndindex = sXMLParser.getEndIndex("ProcessList", 0, Integer.MAX_VALUE);

					int nTempNoOfFields = sXMLParser.getNoOfFields("ProcessInfo", nTempStartindex, nTempEndindex);
					for (int nCount1 = 0; nCount1 < nTempNoOfFields; nCount1++) {
						if (nCount1 == 0) {
							nTempStartindex = sXMLParser.getStartIndex("ProcessInfo", nTempStartindex,
									Integer.MAX_VALUE);

						} else {
							nTempStartindex = sXMLParser.getStartIndex("ProcessInfo", nTempEndindex,
									Integer.MAX_VALUE);
							sProcessId = sProcessId + ",";
						}
						nTempEndindex = sXMLParser.getEndIndex("ProcessInfo", nTempStartindex, Integer.MAX_VALUE);
						String tempProcessId = sXMLParser.getValueOf("ID", nTempStartindex, nTempEndindex);
						sProcessId = sProcessId + tempProcessId;
					}
					if (sProcessId.length() > 0)
						query = query + " AND WFQUICKSEARCHTABLE.PROCESSDEFID IN ( " + sProcessId.trim() + " )";
					query = query + " ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,dbType);
					resultset = stmt.executeQuery(query);
				}
				outputXML.append("<SearchVariables>");

				while (resultset != null && resultset.next()) {
					recordCount++;
					outputXML.append("<SearchVariable>");
					outputXML.append(output_xml.writeValueOf("ProcessName", resultset.getString("PROCESSNAME")));
					outputXML.append(
							output_xml.writeValueOf("ProcessDefinationId", Integer.toString(resultset.getInt("PROCESSDEFID"))));
					outputXML.append(
							output_xml.writeValueOf("ProcessVersion", Integer.toString(resultset.getInt("VERSIONNO"))));
					outputXML.append(output_xml.writeValueOf("Name", resultset.getString("USERDEFINEDNAME")));
					outputXML.append(output_xml.writeValueOf("Alias", resultset.getString("ALIAS")));
					outputXML.append(output_xml.writeValueOf("SearchAllVersion", resultset.getString("SEARCHALLVERSION")));

					WMAttribute attribClone = null;
					CachedObjectCollection cachColl = CachedObjectCollection.getReference();
					Object cachObj = (Object) ((WFAttributedef) cachColl.getCacheObject(connection,
							engineName.toUpperCase(), resultset.getInt("PROCESSDEFID"),
							"com.garlevel.omni.jts.cache.WFAttributeCache", "0").getData()).getAttribMap()
							.get(resultset.getString("USERDEFINEDNAME").toUpperCase());
					attribClone = (WMAttribute) cachObj;

					outputXML.append(output_xml.writeValueOf("Type", Integer.toString(attribClone.type)));
					outputXML.append(output_xml.writeValueOf("Length", Integer.toString(attribClone.length)));
					if (attribClone.type == 6) {
						outputXML.append(output_xml.writeValueOf("Precision", attribClone.precision + ""));
					}

					outputXML.append("</SearchVariable>");
				}
				outputXML.append("</SearchVariables>");

				if (resultset != null) {
					resultset.close();
					resultset = null;
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				if (recordCount == 0) {
					mainCode = 18;
					subCode = 0;
					mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
					subCodeAsstr = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
				subCodeAsstr = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXMLBuf = new StringBuffer(500);
				outputXMLBuf.append(output_xml.createOutputFile("WFGetQuickSearchVariables"));
				outputXMLBuf.append("<Exception>\n");
				outputXMLBuf.append("<MainCode>" + "0" + "</MainCode>\n");
				outputXMLBuf.append("</Exception>\n");
				outputXMLBuf.append(outputXML);
				outputXMLBuf.append(output_xml.closeOutputFile("WFGetQuickSearchVariables"));
			}
		} catch (SQLException sqe) {
			WFSUtil.printErr(engineName,"",sqe);
			mainCode = 15;
			subCode = 801;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqe.getErrorCode() == 0) {
				if (sqe.getSQLState().equalsIgnoreCase("08S01")) {
					subCodeAsstr = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState()
							+ ")";
				}
			} else {
				subCodeAsstr = sqe.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engineName,"",nfe);
			mainCode = 400;
			subCode = 802;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = nfe.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr(engineName,"",ne);
			mainCode = 400;
			subCode = 803;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = ne.toString();
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = e.getTypeOfError();
			subCodeAsstr = e.getErrorDescription();
		} catch (JTSException JTSe) {
			WFSUtil.printErr(engineName,"",JTSe);
			mainCode = 400;
			subCode = JTSe.getErrorCode();
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = JTSe.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			mainCodeAsStr = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeAsstr = e.toString();
		} finally {
			try {
				if (resultset != null) {
					resultset.close();
					resultset = null;
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw (new WFSException(mainCode, subCode, errorType, mainCodeAsStr, subCodeAsstr));
			}
		}
		return outputXMLBuf.toString();
	}

	private int getMaxDurationId(Connection connection, int processDefId, int lockType)
			throws Exception {
		Statement pStmt = null;
		ResultSet rs = null;
		int durationId = 0;
		try {
			pStmt = connection.createStatement();
			String query = " SELECT durationId FROM WFDurationTable "
					+ WFSUtil.getLockPrefixStr(lockType)
					+ " WHERE durationId = (SELECT "
					+ WFSUtil.isnull("max(durationId)","0",lockType)+" FROM WFDurationTable "
					+ " WHERE processdefid = "
					+ processDefId
					+ 
					") " 
					+ " AND processdefid = "
					+ processDefId
					+ " " + WFSUtil.getLockSuffixStr(lockType);

			rs = pStmt.executeQuery(query);
			if (rs.next()) {
				durationId = rs.getInt("durationId");
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (SQLException e) {
			}
		}
		return durationId;
	}

}
