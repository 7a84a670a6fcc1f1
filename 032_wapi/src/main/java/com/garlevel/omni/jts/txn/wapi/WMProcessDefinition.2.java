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
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface {

	/* Function provides  the capability to change the state of process definition of a process.*/
	public String WMChangeProcessDefinitionState(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		StringBuffer outputXml = null;

		PreparedStatement preparedStmt = null;

		//Variable  used during error handling
		int mainCode = 0;
		int subCode = 0;
		String error = null;
		String subError = null;
		String errorType = "TEMPORARY";

		//variables used for storing information
		ResultSet rs = null;
		int iSessionID = 0;
		int iProcessDefID = 0;
		String processName = null;
		String strProcessDefState = "";
		char cAuthorizationFlag = 'N';
		String strUserName = "";

		int iUserID = 0;
		String strProcUpdateFlag = "010100";
		int iRegStartingNo = 0;
		String EngineName = "";
		int iVarScope = 0;

		// Copy of the input XML, passed to WFTMSUtil.genRequestId() for the action history.
		XMLParser xmlParserActionHistoryInput = new XMLParser();
		xmlParserActionHistoryInput.setInputXML(xmlParserInput.toString());

		try {

			iSessionID = xmlParserInput.getIntOf("SessionId", 0, false);
			iProcessDefID = xmlParserInput.getIntOf("ProcessDefinitionId", 0, false);
			strProcessDefState = xmlParserInput.getValueOf("ProcessDefinitionState", "", false);
			EngineName = xmlParserInput.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(EngineName);
			String strComments = xmlParserInput.getValueOf("ActionComments", "", true);
			
			//Validate sessionId
			WFParticipant participant = WFSUtil.WFCheckSession(con, iSessionID);

			if (participant == null || participant.gettype() == 'S') {
				mainCode = 11;
				subCode = 0;
				error = WFSErrorMsg.getMessage(mainCode);
				subError = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else 
			{
				iUserID = participant.getid();
				strUserName = participant.getname().trim();
				participant.gettype();

				if (con.getAutoCommit())
					con.setAutoCommit(false);

					Statement stmt = con.createStatement();
					
					String strSQL = "";

					//Retriving process information
					strSQL = " Select ProcessName, "
							+ "VersionNo"
							+ " from ProcessDefTable  "
							+ WFSUtil.getTableLockHintStr(dbType)
							+ " where ProcessDefId = " + iProcessDefID
							+ WFSUtil.getQueryLockHintStr(dbType);
					rs = stmt.executeQuery(strSQL);
					if (!rs.next()) {
						throw new WFSException(400, 2,
								"TEMPORARY", WFSErrorMsg.getMessage(400),
								WFSErrorMsg.getMessage(2));
					} else {
						processName = rs.getString(1).trim();
						iVarScope = rs.getInt("VersionNo");
					}
					
					rs.close();
					
					// If new state is Enabled then check wheather any other process with same name is already enabled
					if (strProcessDefState.equalsIgnoreCase("ENABLED")) {
						strSQL = " Select Processdefid from ProcessDefTable  "
						+ WFSUtil.getTableLockHintStr(dbType) + " where UPPER(processName) = " + 
							WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false,dbType)
							+ " AND UPPER(ProcessState) = 'ENABLED' ";
						rs = stmt.executeQuery(strSQL);
						if (rs.next()) {
							mainCode = 982;
							error = WFSErrorMsg.getMessage(mainCode);
							subError = WFSErrorMsg.getMessage(mainCode);
							throw new WFSException(mainCode, 2, errorType, error, subError);
						}

						rs.close();

						//select MAX of RegStartingNo of all versions having same processname
						strSQL = " Select MAX(REGSTARTINGNO)" +
							" from ProcessDefTable  "+
							WFSUtil.getTableLockHintStr(dbType) +
							" where UPPER(processName) = "+WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false,dbType);
				
						rs = stmt.executeQuery(strSQL);

						if (rs.next()) {
							iRegStartingNo = rs.getInt(1);
						}
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}

					// The input XML is saved here and restored after the rights check
					StringBuffer strTempXML = new StringBuffer(xmlParserInput.toString());

					if (!WFSUtil.checkRights(con, 'P', processName, xmlParserInput, xmlGen, null, strProcUpdateFlag)) {
						mainCode = 830;
						subCode = 0;
						error = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
					}
					xmlParserInput.setInputXML(strTempXML.toString());

					if (mainCode == 0) {

							// Unknown state: the error is raised from the finally block
							if (!strProcessDefState.equalsIgnoreCase("Disabled")
									&& !strProcessDefState.equalsIgnoreCase("Enabled")) {
								mainCode = 9;
								subCode = 0;
								error = WFSErrorMsg.getMessage(mainCode);
								subError = WFSErrorMsg.getMessage(subCode);
								errorType = "TEMPORARY";
								return null;
							}
									
							cAuthorizationFlag=xmlParserInput.getCharOf("AuthorizationFlag", 'N', true);

							if (cAuthorizationFlag == 'Y') {
								int iAuthorizationId = WFSUtil.generateAuthorizationID('P', iProcessDefID,
										processName, strUserName, con, dbType, EngineName);

								strSQL = "Insert into WFAuthorizeProcessDefTable(AuthorizationID, ActionID, "
										+ "VersionNo, ProcessState)" + "values(" + iAuthorizationId + ", "
										+ 21 +  ",  "+iVarScope+", ?)";
									
									preparedStmt = con.prepareStatement(strSQL);
									WFSUtil.DB_SetString(1, strProcessDefState, preparedStmt, dbType);

							} else if (strProcessDefState.equalsIgnoreCase("ENABLED")) {
								strSQL = "\tUpdate ProcessDefTable " + "Set ProcessState = ?, RegStartingNo = ? where ProcessDefID = ? ";
								
								preparedStmt = con.prepareStatement(strSQL);
							
								WFSUtil.DB_SetString(1, strProcessDefState, preparedStmt, dbType);
								preparedStmt.setInt(2,iRegStartingNo );
								preparedStmt.setInt(3, iProcessDefID);

							} else {
									strSQL = "\tUpdate ProcessDefTable " + "Set ProcessState = ? where ProcessDefID = ?\t";

									preparedStmt = con.prepareStatement(strSQL);
								
									WFSUtil.DB_SetString(1, strProcessDefState, preparedStmt, dbType);
									preparedStmt.setInt(2, iProcessDefID);
							}
							int rows = preparedStmt.executeUpdate();

							preparedStmt.close();
							if (rows == 0) {
								mainCode = 2;
								subCode = 0;
								error = WFSErrorMsg.getMessage(mainCode);
								subError = WFSErrorMsg.getMessage(subCode);
								errorType = "TEMPORARY";

							} else {
								// Gen AdminLog in case of change in processState
								String strData = "<ProcessName>" + processName + "</ProcessName>" + "<ChangedState>"+ strProcessDefState + "</ChangedState>";

								if (cAuthorizationFlag == 'Y') {
									strData += "<AuthorizationFlag>Y</AuthorizationFlag>";
								}

								WFSUtil.genAdminLog(EngineName, con, 21,iProcessDefID, 0, null, 
										iUserID, strUserName, iProcessDefID,
										strData, null, null);
								WFTMSUtil.genRequestId(EngineName, con, 21,
										processName, "P", iProcessDefID, strComments,
										xmlParserActionHistoryInput, participant);
							}
							if (!(con.getAutoCommit())) {
								con.commit();
								con.setAutoCommit(true);
							}

					}//End if iMainCode for Auhorization OK

			}//end ELSE of if participant == NULL

			if (mainCode == 0) {
				outputXml = new StringBuffer(500);
				//Header

				outputXml.append(xmlGen.createOutputFile("WMChangeProcessDefinitionState"));
				outputXml.append("<Exception>\n");
				outputXml.append("<MainCode>" + mainCode + "</MainCode>\n");

				outputXml.append("</Exception>\n");
				outputXml.append(xmlGen.closeOutputFile("WMChangeProcessDefinitionState"));

			}

		} //end of try

		catch (SQLException sqe) {
			WFSUtil.printErr(EngineName, "", sqe);
			mainCode = 9;
			subCode = 801;
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";

			if (sqe.getErrorCode() == 0) {

				String szTemp = sqe.getSQLState();

				if (szTemp.equalsIgnoreCase("08S01")) {
					JTSSQLError sqlError = new JTSSQLError(sqe.getSQLState());
					subError = sqlError.getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
				}
			} else
				subError = sqe.getMessage();

		} catch (NumberFormatException n) {
			WFSUtil.printErr(EngineName, "", n);
			mainCode = 400;
			subCode = 802;
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subError = n.toString();

		} catch (NullPointerException n) {
			WFSUtil.printErr(EngineName, "", n);
			mainCode = 400;
			subCode = 803;
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subError = n.toString();

		} catch (JTSException jtsExcep) {
			WFSUtil.printErr(EngineName, "", jtsExcep);
			mainCode = 400;
			subCode = jtsExcep.getErrorCode();
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subError = jtsExcep.getMessage();

		} catch (Exception e) {
			WFSUtil.printErr(EngineName, "", e);
			mainCode = 400;
			subCode = 804;
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subError = e.toString();

		} catch (Error e) {
			WFSUtil.printErr(EngineName, "", e);
			mainCode = 400;
			subCode = 804;
			error = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subError = e.toString();

		} finally {

			try {
				if (!(con.getAutoCommit())) {
					con.rollback();
					con.setAutoCommit(true);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}
			} catch (Exception ex) {
			}

			if (mainCode != 0) {

				throw new WFSException(mainCode, subCode, errorType, error, subError);

			}

		}//end of finally

		return outputXml.toString();
	}//end of WMChangeProcessDefinitionState()


	
	/**
	* Function :
	* Provides the Capability to create a process instance and optionally routing started workitem to specific queue
	*/
	public String WMCreateProcessInstance(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen)
			throws JTSException, WFSException {
				StringBuffer outputXml = null;
		
				//Variable  used during error handling
				int mainCode = 0;
				int subCode = 0;
				String error = null;
				String subError = null;
				String errorType = "TEMPORARY";
		
				//variables used for storing information
				Statement stmt = null;
				ResultSet rs = null;
		
				int iSessionID;
				int iUserID;
				int iQueueID = -1;
				int iActivityID;
				
				int iProcessDefID;
		
				String strProcessInstanceID = "";
		
				String sQueueName = "";
		
				String sQuery = "";
		
				String sReceivedDateTime = "";
		
				char cOmniService = 'N';
		
				String sEngineName = "";
		
				WFParticipant participant = null;
		
				try {
		
					iSessionID = xmlParserInput.getIntOf("SessionId", 0, true);
		
					iProcessDefID = xmlParserInput.getIntOf("ProcessDefinitionId", 0, false);
					sEngineName = xmlParserInput.getValueOf("EngineName");
					int dbType = ServerProperty.getReference().getDBType(sEngineName);
			
					int iQueueIDInput = xmlParserInput.getIntOf("QueueId", 0, true);
					
					int iActivityIDInput = xmlParserInput.getIntOf("ActivityId", 0, true);
			
					cOmniService = xmlParserInput.getCharOf("OmniService", 'N', true);
			
					boolean bSys = false;
			
					if(cOmniService == 'Y')
					{
						participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER",'P', "SERVER", Locale.getDefault().toString());
						bSys = true;
					}
					else
					{
						participant = WMUser.WFCheckUpdateSession(con, iSessionID, dbType);
					}
			
					if (participant != null && (participant.gettype() == 'U' || participant.gettype() == 'P'))
					{
						iUserID = (participant.gettype() == 'P')?0:participant.getid();
						String sUserName1 = (participant.gettype() == 'P')?"System":participant.getname(); 
						char cType = participant.gettype();
			
						int iNewActivityID = -1;
						int iPrimaryActivityID = -1;
						ArrayList arl = new ArrayList();
						ArrayList arlQueue = new ArrayList();
			
						int iMinStreamID = -1;
						String sActivityName1 = "";
					
						String sQue ="SELECT ActivityId, ActivityName, PrimaryActivity " +
							"FROM ActivityTable " +
							"WHERE " +
							"processdefid = " + iProcessDefID + " " +
							"AND ActivityType = "+ 1 +
							(iActivityIDInput != 0 ? " AND ActivityId = " +iActivityIDInput : "")+
							((iActivityIDInput == 0 & iQueueIDInput == 0 ) ? (" AND PrimaryActivity = " + WFSUtil.TO_STRING("Y", true, dbType)) : "");
			
						StringBuffer sMatActID= new StringBuffer("0");
						stmt= con.createStatement();
						rs=stmt.executeQuery(sQue);
			
						while(rs.next())
						{
							Activity ObjAct=new Activity();
							ObjAct.iActivityId = rs.getInt("ActivityId");
							ObjAct.strActivityName =rs.getString("ActivityName");
							ObjAct.strPrimaryActivity = rs.getString("PrimaryActivity");
							ObjAct.strPrimaryActivity = (rs.wasNull())?"":ObjAct.strPrimaryActivity;
			
							arl.add(ObjAct);
			
							sMatActID.append(", ").append(ObjAct.iActivityId);
							if (ObjAct.strPrimaryActivity.trim().equalsIgnoreCase("Y"))
							{
								iPrimaryActivityID=ObjAct.iActivityId;
							}
			
						}
			
						if (arl.size() == 0){
							mainCode=2;
							subCode=3;
						}
			
						if (rs!=null)
						{
							rs.close();
							rs=null;
						}
			
						if(mainCode == 0)
						{
							sQue = "SELECT QueueDefTable.QueueId, QueueDefTable.QueueName, QueueStreamTable.StreamId, QueueStreamTable.ActivityId "
									+ "FROM QueueDefTable, QueueStreamTable "
									+ "WHERE QueueDefTable.QueueId = QueueStreamTable.QueueId "
									+ "AND QueueType = "+ WFSUtil.TO_STRING("I", true, dbType)
									+ " AND ProcessDefId = " + iProcessDefID
									+ (iQueueIDInput != 0 ? " AND QueueDefTable.QueueId = " +iQueueIDInput : "")
									+ " AND QueueStreamTable.ActivityId IN (" + sMatActID + ")";
			
							rs=stmt.executeQuery(sQue);
			
							while(rs.next())
							{
								iQueueID = rs.getInt(1);
								sQueueName = rs.getString(2);
								iMinStreamID = rs.getInt(3);
								iNewActivityID = rs.getInt(4);
			
								String sTemp = iNewActivityID+"#"+iMinStreamID;
			
								arlQueue.add(sTemp);
							}
			
			
							if(arlQueue.size() == 0)
							{
								mainCode = 2;
								subCode = 810;
							}
			
							if (rs!=null)
							{
								rs.close();
								rs=null;
							}
			
							// Several introduction queues: use the one that leads to the primary activity
							if(arlQueue.size()>1)
							{
								boolean iQuePrim=false;
			
								String sTemp="";
			
								for(int i=0;i<arlQueue.size();i++)
								{
									sTemp=(String)arlQueue.get(i);
			
			
									if(iPrimaryActivityID == Integer.parseInt(sTemp.substring(0,sTemp.indexOf("#"))))
									{
										iQuePrim = true;
										break;
									}
								}
			
								if(iQuePrim == false)
								{
									mainCode = 2;
									subCode = 810;
								}
								else
								{
									iMinStreamID = Integer.parseInt(sTemp.substring(sTemp.indexOf("#")+1));
									iNewActivityID = iPrimaryActivityID;
								}
							}
						}
			
						if(mainCode == 0)
						{
							for(int i=0;i<arl.size();i++)
							{
								Activity Obj=(Activity)arl.get(i);
			
								if(Obj.iActivityId == iNewActivityID)
								{
									sActivityName1 = Obj.strActivityName;
								}
							}
			
							if(cType != 'P')
							{
								sQuery = "SELECT UserId, "+WFSUtil.getDate(dbType)+" FROM QUserGroupView WHERE QueueId = "+iQueueID +" And UserId = " + iUserID;
			
								rs = stmt.executeQuery(sQuery);
			
								if(rs.next())
								{
									sReceivedDateTime = rs.getString(2);
								}
								else
								{
									mainCode = 2;
									subCode = 300;
								}
			
								if (rs != null)
								{
									rs.close();
									rs = null;
								}
							}
						}
			
						if (stmt!=null)
						{
							stmt.close();
							stmt=null;
						}
						if (mainCode==0){
							StringBuffer strTempXML =new StringBuffer(iNewActivityID+"");
							StringBuffer strActName = new StringBuffer(sActivityName1);
			
							strProcessInstanceID = WFSUtil.createProcessInstance(con, iProcessDefID, iUserID, sUserName1,
									iMinStreamID, iQueueID, sQueueName,
									dbType, strTempXML, strActName,
									bSys,xmlParserInput);
			
							iActivityID = Integer.parseInt(strTempXML.toString());
			
							WFSUtil.generateLog(sEngineName,con,1,
									strProcessInstanceID,
									0,
									iProcessDefID,
									iActivityID,
									strActName.toString(),
									iQueueID,
									iUserID,
									sUserName1,
									0,
									null,
									sReceivedDateTime,
									null,
									null,
									null);
						}
					}
					else
					{
						mainCode=11;
						subCode=0;
						error=WFSErrorMsg.getMessage(mainCode);
						subError=WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
			
					if (mainCode==0){
						outputXml=new StringBuffer(500);
						//Header
			
						//Generating Output XLM's
						outputXml.append(xmlGen.createOutputFile("WMCreateProcessInstance"));
			
						outputXml.append("<Exception>\n");
						outputXml.append("<MainCode>0</MainCode>\n");
						outputXml.append("</Exception>\n");
			
			
			
						outputXml.append("<ProcessInstanceId>"+strProcessInstanceID+"</ProcessInstanceId>\n");
			
						outputXml.append(xmlGen.closeOutputFile("WMCreateProcessInstance"));
			
					}
		
		
			
				}//end of try
				catch(SQLException sqe)
				{
					WFSUtil.printErr(sEngineName,"",sqe);
					mainCode=2;
					subCode=801;
					error=WFSErrorMsg.getMessage( mainCode);
					errorType = "FATAL";
					if(sqe.getErrorCode() == 0)
					{
						String szTemp=sqe.getSQLState();
						if(szTemp.equalsIgnoreCase("08S01"))
						{
							JTSSQLError sqlError = new JTSSQLError(sqe.getSQLState());
					
							subError=sqlError.getMessage()+"(SQL State : "+sqe.getSQLState()+")";
						}
					}
					else
						subError=sqe.getMessage();
				}
				catch(NumberFormatException n)
				{
					WFSUtil.printErr(sEngineName,"",n);
					mainCode=400;
					subCode=802;
					error=WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError=n.toString();
				}
				catch(NullPointerException n)
				{
					WFSUtil.printErr(sEngineName,"",n);
					mainCode=400;
					subCode=803;
					error=WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError=n.toString();
				}
				catch (WFSException wfs)
				{
					mainCode = wfs.getMainErrorCode();
					subCode = wfs.getSubErrorCode();
					error = WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError = WFSErrorMsg.getMessage(subCode);
				}
				catch (JTSException jtsExcep)
				{
					WFSUtil.printErr(sEngineName,"",jtsExcep);
					mainCode=400;
					subCode=jtsExcep.getErrorCode();
					error=WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError=jtsExcep.getMessage();
				}
				catch(Exception e)
				{
					WFSUtil.printErr(sEngineName,"",e);
					mainCode=400;
					subCode=804;
					error=WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError=e.toString();
				}
				catch(Error e)
				{
					WFSUtil.printErr(sEngineName,"",e);
					mainCode=400;
					subCode=804;
					error=WFSErrorMsg.getMessage(mainCode);
					errorType = "TEMPORARY";
					subError=e.toString();
			
				}
				finally{
			
					try
					{
						if (stmt!=null)
						{
							stmt.close();
							stmt=null;
						}
					}
					catch(Exception ex)
					{
					}
			
					if(mainCode != 0)
						throw new WFSException(mainCode,subCode,errorType,error,subError);
				}//end of finally
				return outputXml.toString();
		}//end of WMCreateProcessInstance ( )
}//end of public class
