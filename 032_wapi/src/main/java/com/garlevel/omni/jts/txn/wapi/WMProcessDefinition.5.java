package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface {
 
	/**
	 * Method: WMChangeProcessInstanceState. This method modifies the state of
	 * process instance to acquire the value specified in its argument e.g.
	 * suspended, active etc
	 * 
	 * @param con
	 *            Connection Object
	 * @param objParser
	 *            Parser
	 * @param objGenerator
	 *            Generator
	 * @return String
	 * @throws JTSException, WFSException
	 */
	public String WMChangeProcessInstanceState(Connection con, XMLParser objParser, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer outputBuf = null;
		PreparedStatement pstmt = null;
		int mainCode = 0, subCode = 0;
		String errStack = null, errStr = null, errType = "TEMPORARY";
		ResultSet rs = null;
		String option = objParser.getValueOf("Option", "", false);
		int processDefId; 
		String engineName="";
		try {
			int sessionId = objParser.getIntOf("SessionId", 0, false);
			String processInstanceId = objParser.getValueOf("ProcessInstanceId", "", false);
			String stateName = objParser.getValueOf("ProcessInstanceState", "", false);
			engineName = objParser.getValueOf("EngineName");
			int DBType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant objPart = null;
			ArrayList<Object> PstmtDataList = new ArrayList<>();
			boolean debug = objParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			objPart = WFSUtil.WFCheckSession(con, sessionId);
			if (objPart != null) {
				int userId = objPart.getid();
				objPart.gettype();
				
				String sqlStr = "Select ProcessInstanceState , ProcessDefId from WFInstrumentTable " +
						WFSUtil.getTableLockHintStr(DBType) + " where ProcessInstanceID =  ? ";
				pstmt = con.prepareStatement(sqlStr);
				WFSUtil.DB_SetString(1, processInstanceId, pstmt, DBType);
				PstmtDataList.add(processInstanceId);
				rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userId, sqlStr, pstmt, PstmtDataList, debug, engineName);
				PstmtDataList.clear();
				if (rs.next()) {
					int currentState = rs.getInt(1);
					processDefId = rs.getInt(2);
					rs.close();
					pstmt.close();
					pstmt = con.prepareStatement("Select StateId from StatesDefTable " + WFSUtil.getTableLockHintStr(DBType) + " where ProcessDefID=? and " +
												 WFSUtil.TO_STRING("StateName",false, DBType)+" = "+ WFSUtil.TO_STRING("?",false, DBType));
					pstmt.setInt(1, processDefId);
					WFSUtil.DB_SetString(2, stateName.toUpperCase(), pstmt, DBType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs.next()) {
						int int2 = rs.getInt(1);
						rs.close();
						pstmt.close();
						if ((currentState > 3) && (currentState< 7)
									|| (currentState == int2)
									|| ((currentState == 1) && ((int2 == 3) || (int2 == 5)|| (int2 == 6) || (int2 == 2))) 
									|| ((int2 == 6)&& (currentState != 2))
									|| ((int2 == 1)&& ((currentState == 2)|| (currentState == 3))) 
									|| (int2 == 4) || (int2 == 5)) {
	
							mainCode = 10;
							subCode = 0;
							errStr = WFSErrorMsg.getMessage(mainCode);
							errStack = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
	
						} else if (int2 == 6) {
							String sqlStr2 = "Select * From  WFInstrumentTable " + WFSUtil.getTableLockHintStr(DBType)
												+ " where ProcessInstanceID= ? and  WorkItemState in (1, 2 ,3) " + WFSUtil.getQueryLockHintStr(DBType);
	
							pstmt = con.prepareStatement(sqlStr2);
							WFSUtil.DB_SetString(1, processInstanceId, pstmt, DBType);
							PstmtDataList.add(processInstanceId);
							rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userId, sqlStr2, pstmt, PstmtDataList, debug, engineName);
							PstmtDataList.clear();
	
							if (rs.next()) {
								rs.close();
								pstmt.close();
								mainCode = 10;
								subCode = 0;
								errStr = WFSErrorMsg.getMessage(mainCode);
								errStack = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}  
							else {
								if (rs != null)
									rs.close();
								pstmt.close();
								WFSUtil.generateLog(engineName,con,26,processInstanceId,0,processDefId,0,null,0,userId,objPart.getname(),processDefId,stateName,null,null,null,null);	
							}
						}
						else{
							if (con.getAutoCommit())
								con.setAutoCommit(false);
							String sqlUpdate = "Update WFInstrumentTable Set ProcessInstanceState = ? where ProcessInstanceID = ?  ";
	
							pstmt = con.prepareStatement(sqlUpdate);
							pstmt.setInt(1, int2);
							WFSUtil.DB_SetString(2, processInstanceId, pstmt, DBType);
							PstmtDataList.add(
									Arrays.asList((Serializable) int2, processInstanceId));
							WFSUtil.jdbcExecute(processInstanceId, sessionId, userId, sqlUpdate, pstmt, PstmtDataList, debug, engineName);
							PstmtDataList.clear();
							pstmt.close();
							WFSUtil.generateLog(engineName,con,26,processInstanceId,0,processDefId,0,null,0,userId,objPart.getname(),processDefId,stateName,null,null,null,null);	
							if (!con.getAutoCommit()){
								con.commit();								
								con.setAutoCommit(true);
							}
						}
					} else {
						if (rs != null)
							rs.close();
						pstmt.close();
						mainCode = 9;
						subCode = 0;
						errStr = WFSErrorMsg.getMessage(mainCode);
						errStack = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				} else {
					if (rs != null)
						rs.close();
					pstmt.close();
					// process instance not found
					mainCode = 4;
					subCode = 0;
					errStr = WFSErrorMsg.getMessage(mainCode);
					errStack = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else { // session is not active
				mainCode = 11;
				subCode = 0;
				errStr = WFSErrorMsg.getMessage(mainCode);
				errStack = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputBuf = new StringBuffer(500);
				outputBuf.append(objGenerator.createOutputFile("WMChangeProcessInstanceState"));
				outputBuf.append("<Exception>\n");
				outputBuf.append("<MainCode>0</MainCode>\n");
				outputBuf.append("</Exception>\n");
				outputBuf.append(objGenerator.closeOutputFile("WMChangeProcessInstanceState"));
			}
		} catch (SQLException SQLExc) {
			WFSUtil.printErr(engineName,"",SQLExc);
			
			mainCode = 9;
			subCode = 801;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (SQLExc.getErrorCode() == 0){
				String sqlState = SQLExc.getSQLState();
				if(sqlState.equalsIgnoreCase("08S01")){
					JTSSQLError error = new JTSSQLError(SQLExc.getSQLState());
					errStack = error.getMessage()+"(SQL State : "+SQLExc.getSQLState()+")";					
				}				
			}else {
				errStack = SQLExc.getMessage();  
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 800;
			subCode = 802;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 800;
			subCode = 803;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (JTSException excp) {
			WFSUtil.printErr(engineName,"",excp);
			mainCode = 800;
			subCode = excp.getErrorCode();
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = excp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 800;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 800;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
	           }
			}catch (Exception e) {
			}
			if (mainCode != 0) {
				return WFSUtil.generalError(option,engineName,objGenerator, mainCode, subCode, errType, errStr, errStack);
			}
		}
		return (outputBuf.toString());
	}

	/**
	 * Method: WMFetchProcessInstanceAttributes This Java method fetches the
	 * process instance variables of the specified process instance.
	 * 
	 * @param con
	 *            connection object
	 * @param objParser
	 *            XML parser object
	 * @param objGenerator
	 *            XML generator object
	 * @return String
	 * @throws JTSException, WFSException
	 */
	public String WMFetchProcessInstanceAttributes(Connection con, XMLParser objParser, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer outputBuff = null;
		int mainCode = 0, subCode = 0;
		String errStack = null, errStr = null, errType = "TEMPORARY";

		String processInstanceId;
		int sessionId = 0;
		WFParticipant objPart = null;
		String filterStr;
		String AttribStr = "";
		String engineName ="";
		try {

			sessionId = objParser.getIntOf("SessionId", 0, false);
			processInstanceId = objParser.getValueOf("ProcessInstanceId", "", false);
			engineName = objParser.getValueOf("EngineName");
			int DBType = ServerProperty.getReference().getDBType(engineName);
			filterStr = WFSUtil.getFilter(objParser,con);
			objPart = WFSUtil.WFCheckSession(con, sessionId);
			if (objPart != null) {
				objPart.getid();
				objPart.gettype();
				objPart.getname();
				AttribStr = (String) WFSUtil.fetchAttributes(con, processInstanceId,
						1, filterStr, engineName, DBType, objGenerator, "", false, false);

			} else { // session is not active
				mainCode = 11;
				subCode = 0;
				errStr = WFSErrorMsg.getMessage(mainCode);
				errStack = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				// Call OutputFile method.
				outputBuff = new StringBuffer(500);
				outputBuff.append(objGenerator.createOutputFile("WMFetchProcessInstanceAttributes"));
				outputBuff.append("<Exception>\n");
				outputBuff.append("<MainCode>0</MainCode>\n");
				outputBuff.append("</Exception>\n");
				outputBuff.append(AttribStr);
				outputBuff.append(objGenerator.closeOutputFile("WMFetchProcessInstanceAttributes"));
			}

		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			errStr = e.getMessage();
			errType = e.getTypeOfError();
			errStack = e.getErrorDescription();
		} catch (JTSException excp) {
			WFSUtil.printErr(engineName, "", excp);
			mainCode = 400;
			subCode = excp.getErrorCode();
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = excp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, errStr, errStack);
			}
		}

		return (outputBuff.toString());

	}

	public String WMGetProcessInstanceAttributeValue(Connection con, XMLParser objParser, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer outputBuff = null;
		PreparedStatement pstmt = null;
		int mainCode = 0, subCode = 0;
		String errStack = null, errStr = null, errType = "TEMPORARY";
		int sessionId = 0;
		WFParticipant objPart = null;
		String engineName = "";
		try {

			sessionId = objParser.getIntOf("SessionId", 0, true);

			String processInstanceId = objParser.getValueOf("ProcessInstanceId", "", false);
			
			String Name = objParser.getValueOf("Name", "", false);
			
			engineName = objParser.getValueOf("EngineName", "", false);
			int DBType = ServerProperty.getReference().getDBType(engineName);
			char getOmniService = objParser.getCharOf("OmniService", 'N', true);
			objPart = null;

			if (getOmniService == 'Y') {
				objPart = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER",
						Locale.getDefault().toString());
			} else {
				objPart = WFSUtil.WFCheckSession(con, sessionId);
			}
			StringBuffer AttribStr = new StringBuffer(100);
			if (objPart != null) {
				objPart.getid();
				objPart.gettype();

				AttribStr = new StringBuffer((String) WFSUtil.fetchAttributes(con, processInstanceId,
						1, "", engineName, DBType, objGenerator, Name, false, false));
			} else { // session is not active
				mainCode = 11;
				subCode = 0;
				errStr = WFSErrorMsg.getMessage(mainCode);
				errStack = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputBuff = new StringBuffer(500);
				outputBuff.append(objGenerator.createOutputFile("WMGetProcessInstanceAttributeValue"));
				outputBuff.append("<Exception>\n");
				outputBuff.append("<MainCode>0</MainCode>\n");
				outputBuff.append("</Exception>\n");
				outputBuff.append(AttribStr);
				outputBuff.append(objGenerator.closeOutputFile("WMGetProcessInstanceAttributeValue"));
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 802;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 803;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (JTSException excp) {
			WFSUtil.printErr(engineName,"",excp);
			mainCode = 7;
			subCode = excp.getErrorCode();
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = excp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 400;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} finally {
			try {
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
	           }
			}catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, errStr, errStack);
			}
		}
		return (outputBuff.toString());
	}

	/**
	 * Method: WMAssignProcessInstanceAttribute. Assigns the given value to the
	 * named process variable of the specified process instance.
	 * 
	 * @param con
	 *            connection object
	 * @param objParser
	 *            XML parser object
	 * @param objGenerator
	 *            XML generator object
	 * @return String
	 * @throws JTSException, WFSException
	 */
	public String WMAssignProcessInstanceAttribute(Connection con, XMLParser objParser, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer outputBuff = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		int mainCode = 0, subCode = 0;
		String errStack = null, errStr = null, errType = "TEMPORARY";
		int sessionId = 0;
		WFParticipant objPart = null;
		String engineName = "";

		try {

			sessionId = objParser.getIntOf("SessionId", 0, false);
			String processInstanceId = objParser.getValueOf("ProcessInstanceId", "", false);
			HashMap inpAttribs = new HashMap(1, 1.0F);
			WMAttribute processVar;
			String Name = objParser.getValueOf("Name", "", false);
			int iType = objParser.getIntOf("Type", 0, false);
			objParser.getIntOf("Length", 0, false);
			String Value = objParser.getValueOf("Value", "", true);
			processVar = new WMAttribute(Name, Value, iType);
			inpAttribs.put(Name.toUpperCase(), processVar);
			engineName = objParser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engineName);
			boolean userDefVarFlag = objParser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
			boolean debug = objParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			objPart = WFSUtil.WFCheckSession(con, sessionId);
			if (objPart != null) {
				if (!userDefVarFlag)
					WFSUtil.setAttributes(con, objPart, inpAttribs,
							engineName, processInstanceId, 1, objGenerator, null);
				else
					WFSUtil.setAttributesExt(con, objPart,
							objParser.getValueOf("Attributes"), engineName, processInstanceId,
							1, objGenerator, null, false,debug,false);

			} else { // session is not active
				mainCode = 11;
				subCode = 0;
				errStr = WFSErrorMsg.getMessage(mainCode);
				errStack = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				// Call OutputFile method.
				outputBuff = new StringBuffer(500);
				outputBuff.append(objGenerator.createOutputFile("WMAssignProcessInstanceAttribute"));
				outputBuff.append("<Exception>\n");
				outputBuff.append("<MainCode>0</MainCode>\n");
				outputBuff.append("</Exception>\n");
				outputBuff.append(objGenerator.closeOutputFile("WMAssignProcessInstanceAttribute"));

			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 8;
			subCode = 802;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 8;
			subCode = 803;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (WFSException excp) {
			WFSUtil.printErr(engineName,"",excp);
			mainCode = 8;
			subCode = excp.getErrorCode();
			errStr = WFSErrorMsg.getMessage(mainCode);
			errStack = WFSErrorMsg.getMessage(subCode);
			errType = "TEMPORARY";
		} catch (JTSException excp) {
			WFSUtil.printErr(engineName,"",excp);
			mainCode = 8;
			subCode = excp.getErrorCode();
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = excp.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 8;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"",e);
			mainCode = 8;
			subCode = 804;
			errStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStack = e.toString();
		} finally {
			try {
				if(stmt!=null){
					stmt.close();
					stmt = null;
	           }
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
	           }
			}catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, errStr, errStack);
			}
		}
		return (outputBuff.toString());
	}

}
