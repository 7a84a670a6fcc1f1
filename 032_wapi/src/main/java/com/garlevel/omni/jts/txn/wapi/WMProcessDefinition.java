package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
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
import java.util.HashMap;
import java.util.Vector;
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Arrays;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import java.io.Serializable;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.wapi.WfsStrings;
import com.garlevel.omni.wf.util.misc.Utility;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.List;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import java.io.StringReader;
import java.io.Writer;
import oracle.sql.CLOB;
import weblogic.jdbc.vendor.oracle.OracleThinClob;
import java.io.Reader;
import java.sql.Clob;
import oracle.jdbc.OracleResultSet;

public class WMProcessDefinition extends NGOServerInterface
{
	public String execute(Connection connection,XMLParser parser,XMLGenerator generator) throws JTSException,WFSException
    {

		String Option = parser.getValueOf("Option", "", false);
		String outputxml = null;
		if(Option.equals("WMFetchProcessDefinition")){
			outputxml = WMFetchProcessDefinitions(connection,parser,generator);
		}
		else if(Option.equals("WMFetchProcessDefinitions")){
			outputxml = WMFetchProcessDefinitions(connection,parser,generator);		
	    }
		else if(Option.equals("WMFetchProcessDefinitionState")){
			outputxml = WMFetchProcessDefinitionStates(connection,parser,generator);			
	    }
		else if(Option.equals("WMFetchProcessDefinitionStates")){
			outputxml = WMFetchProcessDefinitionStates(connection,parser,generator);			
	    }
		else if(Option.equals("WMChangeProcessDefinitionState")){
			outputxml = WMChangeProcessDefinitionState(connection,parser,generator);			
	    }
		else if(Option.equals("WMCreateProcessInstance")){
			outputxml = WMCreateProcessInstance(connection,parser,generator);			
		}
		else if(Option.equals("WMStartProcess")){
			outputxml = WMStartProcess(connection,parser,generator);			
		}
		else if(Option.equals("WMTerminateProcessInstance")){
			outputxml = WMTerminateProcessInstance(connection,parser,generator);			
		}
		else if(Option.equals("WMFetchProcessInstanceStates")){
			outputxml = WMFetchProcessInstanceState(connection,parser,generator);			
	    }
		else if(Option.equals("WMFetchProcessInstanceState")){
			outputxml = WMFetchProcessInstanceState(connection,parser,generator);			
	    }
		else if(Option.equals("WMChangeProcessInstanceState")){
			outputxml = WMChangeProcessInstanceState(connection,parser,generator);			
	    }
		else if(Option.equals("WMFetchProcessInstanceAttribute")){
			outputxml = WMFetchProcessInstanceAttributes(connection,parser,generator);			
		}
		else if(Option.equals("WMFetchProcessInstanceAttributes")){
			outputxml = WMFetchProcessInstanceAttributes(connection,parser,generator);			
		}
		else if(Option.equals("WMGetProcessInstanceAttributeValue")){
			outputxml = WMGetProcessInstanceAttributeValue(connection,parser,generator);			
		}
		else if(Option.equals("WMAssignProcessInstanceAttribute")){
			outputxml = WMAssignProcessInstanceAttribute(connection,parser,generator);			
		}
		else if(Option.equals("WMFetchProcessInstance")){
			outputxml = WMFetchProcessInstances(connection,parser,generator);			
		}
		else if(Option.equals("WMFetchProcessInstances")){
			outputxml = WMFetchProcessInstances(connection,parser,generator);			
		}
		else if(Option.equals("WMGetProcessInstance")){
			outputxml = WMGetProcessInstance(connection,parser,generator);			
		}
		else if(Option.equals("WFGetWorkItemScanningInfo")){
			outputxml = WFGetWorkItemScanningInfo(connection,parser,generator);			
		}
		else if(Option.equals("WFGetDMSFolderDefinition")){
			outputxml = WFGetDMSFolderDefinition(connection,parser,generator);			
		}
		else if(Option.equals("WMGetProcessList")){
			outputxml = WMGetProcessList(connection,parser,generator);			
		}
		else if(Option.equals("WMSetTurnAroundTime")){
			outputxml = WMSetTurnAroundTime(connection,parser,generator);			
		}
		else if(Option.equals("WFGetProcessProperty")){
			outputxml = WFGetProcessProperty(connection,parser,generator);			
		}
		else if(Option.equals("WFGetProcessDefinition")){
	    	   outputxml = WFGetProcessDefinition(connection,parser,generator);			
		}
		else if(Option.equals("WFGetProcessInfo")){
			outputxml = WFGetProcessInfo(connection,parser,generator);			
		}
		else if(Option.equals("WFGetDynamicConstants")){
			outputxml = WFGetDynamicConstants(connection,parser,generator);					
		}
		else if(Option.equals("WFSetDynamicConstants")){
			outputxml = WFSetDynamicConstants(connection,parser,generator);					
		}
		else if(Option.equals("WFSetQuickSearchVariables")){
			outputxml = WFSetQuickSearchVariables(connection,parser,generator);					
		}		
		else if(Option.equals("WFGetQuickSearchVariables")){
			outputxml = WFGetQuickSearchVariables(connection,parser,generator);					
		}				
		else if(Option.equals("WFGetExtInterfaceRules")){
			outputxml = WFGetExtInterfaceRules(connection,parser,generator);					
		}				
		else if(Option.equals("WFSetExportPurgeCriteria")){
			outputxml = WFSetExportPurgeCriteria(connection,parser,generator);					
		}		
		else if(Option.equals("WFGetExportPurgeCriteria")){
			outputxml = WFGetExportPurgeCriteria(connection,parser,generator);					
		}		
		else if(Option.equals("WMSetProcessContext")){
			outputxml = WMSetProcessContext(connection,parser,generator);					
		}		
		else {
			outputxml = generator.writeError(
					  "WMProcessDefinition",
					  105,
					  0,
					  "TEMPORARY", WFSErrorMsg.getMessage(105),
					  null);
		}
		
        return outputxml;
	}

	public String WMFetchProcessDefinitions(Connection connection,XMLParser parser,XMLGenerator generator) throws JTSException,WFSException
    {
		
		StringBuffer outputxml			=null;
		PreparedStatement pstmt 		= null;
		int mainCode 					= 0;
		int subCode 					= 0;
		String Status 					= null;
		String remarks 					= null;
		String variant 					= "TEMPORARY";
		String tempString 				= "";
		String engineName 				="";
		int recordCount					= 0;
		String sqlQuery 				="";
		String retrievedRows[]			=null;
		Vector resultlist				=null;
		try {
			int sessionId 				= parser.getIntOf("SessionId", 0, false);
			parser.getCharOf("CountFlag", 'N', true);
			engineName 					= parser.getValueOf("EngineName");
			int maxRecords				= parser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(),true);
			if (maxRecords>ServerProperty.getReference().getBatchSize() || maxRecords<=0){
				maxRecords= ServerProperty.getReference().getBatchSize();
			}
			int dbType=ServerProperty.getReference().getDBType(engineName); 
			StringBuffer fetchedXML = new StringBuffer(100);	
			if (WFSUtil.WFCheckSession(connection, sessionId)!=null){
				sqlQuery = 
				" Select ProcessDefId , VersionNo , ProcessName , "
                +" ProcessState , RegPrefix , RegSuffix , RegStartingNo , ProcessTurnAroundTime , TATCalFlag , "
                +" CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId "
                +" from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , "
                +" WorkFlowFolderId , CompletedFolderId , DiscardFolderId  from "
                +WFSUtil.join(dbType, "ProcessDefTable a LEFT OUTER JOIN RouteFolderDefTable b ON a.ProcessDefId = b.ProcessDefId ")
                +") c "
                +" where VersionNo = ( Select Max (VersionNo) from ProcessDefTable where ProcessName = c.ProcessName ) "
                +WFSUtil.getFilter(parser, connection)
                +WFSUtil.getBatch(parser,"",10,"ProcessDefId",3);
				pstmt = connection.prepareStatement(sqlQuery);

				pstmt.execute();
				ResultSet rslt=pstmt.getResultSet();
				
				recordCount=0;
				int columnCount=15;
				resultlist	=new Vector();
				while (rslt.next()) {
					retrievedRows=new String[columnCount];
					for(int k=0;k<columnCount;k++){
						retrievedRows[k]=rslt.getString(1+k);					
					}
					resultlist.addElement(retrievedRows);
				}
				if(rslt!=null){
                    rslt.close();
                    rslt =null;
				}
				pstmt.close();
                pstmt=null;
				int k=0;
				int count=0;
				while(k<resultlist.size()){
                    try{
                        retrievedRows=(String[])resultlist.elementAt(k);
                        String processName=retrievedRows[2];
                        // The rights check works on the shared parser, so its input is restored afterwards
                        StringBuffer tempXMLBuffer = new StringBuffer(parser.toString());
                        boolean isAuthorized = WFSUtil.checkRights(connection,'P',processName,parser,generator,null,"010000");
                        parser.setInputXML(tempXMLBuffer.toString());
                        if(isAuthorized && (count<maxRecords)){
                        	fetchedXML.append("\n<ProcessDefinition>\n");
                        	fetchedXML.append(generator.writeValueOf("ProcessDefinitionId", retrievedRows[0]));
                        	fetchedXML.append(generator.writeValueOf("ProcessDefinitionVersion", retrievedRows[1]));
                        	fetchedXML.append(generator.writeValueOf("ProcessDefinitionName", retrievedRows[2]));
                        	fetchedXML.append(generator.writeValueOf("ProcessDefinitionState", retrievedRows[3]));
                        	fetchedXML.append(generator.writeValueOf("RegisterationPrefix", retrievedRows[4]));
                        	fetchedXML.append(generator.writeValueOf("RegisterationSuffix", retrievedRows[5]));
                        	fetchedXML.append(generator.writeValueOf("StartingNo", retrievedRows[6]));
                        
		                int turnAroundTimeID=0;
		                int turnAroundTime=0;
		                try {
		                    turnAroundTime=Integer.parseInt(retrievedRows[7]);
		                } catch (Exception e) {
		                    turnAroundTime=0;
		                }
		                if(turnAroundTime>0){
		                    turnAroundTimeID=Integer.parseInt(retrievedRows[0]);
		                    WFDuration duration=(WFDuration)((HashMap) CachedObjectCollection.getReference().getCacheObject(connection,engineName,turnAroundTimeID,"com.garlevel.omni.jts.cache.WFDurationCache","").getData()).get(turnAroundTime+"");
		                    if(duration!=null)
		                    	fetchedXML.append(generator.writeValueOf("TurnAroundTime",duration.toString()));
		                }
						
		                fetchedXML.append(generator.writeValueOf("ProcessTATCalFlag",retrievedRows[8]));
		                
		                fetchedXML.append(generator.writeValueOf("CabinetName", retrievedRows[9]));
		                fetchedXML.append(generator.writeValueOf("RouteFolderId", retrievedRows[10]));
		                fetchedXML.append(generator.writeValueOf("ScratchFolderId", retrievedRows[11]));
		                fetchedXML.append(generator.writeValueOf("WorkFlowFolderId", retrievedRows[12]));
		                fetchedXML.append(generator.writeValueOf("CompletedFolderId", retrievedRows[13]));
		                fetchedXML.append(generator.writeValueOf("DiscardFolderId", retrievedRows[14]));
		
                    fetchedXML.append("\n</ProcessDefinition>\n");
                    count++;
                    recordCount++;                    
                    
                    
                    }
                    	k++;
                    }
                    catch(Exception e){
                    	k++;
                    }
                }
                
				if (recordCount >0){
					fetchedXML.insert(0, "<ProcessDefinitions>\n");
					fetchedXML.append("</ProcessDefinitions>\n");
				}            			
				else			
				{
				   mainCode 	= 18;
				   subCode 		= 0;
				   remarks 		= WFSErrorMsg.getMessage(mainCode);
				   Status 	= WFSErrorMsg.getMessage(subCode);
				   variant 		= "TEMPORARY";
				}
				fetchedXML.append(generator.writeValueOf("Count", String.valueOf(recordCount)));
				fetchedXML.append(generator.writeValueOf("RetrievedCount", String.valueOf(recordCount)));
			}
			else{
			  mainCode 	= 11;
			  subCode 	= 0;
			  remarks 	= WFSErrorMsg.getMessage(mainCode);
			  Status 	= WFSErrorMsg.getMessage(subCode);
			  variant		= "TEMPORARY";
			}
			if (mainCode ==0){
				
				tempString =generator.createOutputFile("WMFetchProcessDefinitions");				
				outputxml = new StringBuffer(500);
				outputxml.append(tempString);
				outputxml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputxml.append(fetchedXML);
				outputxml.append(generator.closeOutputFile("WMFetchProcessDefinitions"));   
			}
			
		} catch (SQLException exception) {
			
			WFSUtil.printErr(engineName,"", exception);
			mainCode = 15;
			subCode = 801;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "FATAL";
            if(exception.getErrorCode()==0){
                if (exception.getSQLState().equalsIgnoreCase("08S01")){			
                    Status = new JTSSQLError(exception.getSQLState()).getMessage()+"(SQL State : "+exception.getSQLState()+")";		                
                }else
                    Status = exception.getMessage();
            }
		} catch (NumberFormatException excp) {
			WFSUtil.printErr(engineName,"", excp);
			mainCode = 400;
			subCode = 802;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excp.toString();
		} catch (NullPointerException excep) {
			WFSUtil.printErr(engineName,"", excep);
			mainCode = 400;
			subCode = 803;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excep.toString();
		} catch (WFSException e) {
			mainCode = 18;
			  subCode = 0;
			  remarks = WFSErrorMsg.getMessage(mainCode);
			  Status = WFSErrorMsg.getMessage(subCode);
			  variant = "TEMPORARY";
		} catch (JTSException exception) {
			WFSUtil.printErr(engineName,"", exception);
			mainCode = 400;
			subCode = exception.getErrorCode();
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = exception.getMessage();			
		} catch (Exception excp) {
			WFSUtil.printErr(engineName,"", excp);
			mainCode = 400;
			subCode = 804;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excp.toString();
		} catch (Error error) {
			WFSUtil.printErr(engineName,"", error);
			mainCode = 400;
			subCode = 804;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status  = error.toString();
		}finally{
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt =null;
				}
				
			}catch(Exception e){}
			
			
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, variant, remarks,Status);
		}
	return outputxml.toString();
    }

	public String WMFetchProcessDefinitionStates(Connection connection,XMLParser parser,XMLGenerator generator) throws JTSException,WFSException
    {
		
		StringBuffer outputxml			=null;
		PreparedStatement pstmt 		= null;
		int mainCode 					= 0;
		int subCode 					= 0;
		String Status 					= null;
		String remarks 					= null;
		String variant 					= "TEMPORARY";
		String tempString 				= "";
		String engineName 				="";
		try {
			
			int sessionId 				= parser.getIntOf("SessionId", 0, false);
			char countFlag				= parser.getCharOf("CountFlag", 'N', true);
			engineName 					= parser.getValueOf("EngineName");
			int maxRecords				= parser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(),true);
			if (maxRecords>ServerProperty.getReference().getBatchSize() || maxRecords<=0){
				maxRecords= ServerProperty.getReference().getBatchSize();
			}
							
			String lastValue			= parser.getValueOf("LastValue", "",true);
			StringBuffer fetchedXML=null;	
			if (WFSUtil.WFCheckSession(connection, sessionId)!=null){
				fetchedXML = new StringBuffer(100);
				if (countFlag == 'Y'){
                        fetchedXML.append(generator.writeValueOf("Count", "2"));
				}
				int count=0;
				fetchedXML.append("<ProcessDefinitionStates>\n");				
				if(maxRecords > count){
					if (lastValue.compareTo("Disabled")<0){					
						fetchedXML.append("\n<ProcessDefinitionState>Disabled</ProcessDefinitionState>\n");
						count++;
					}
				}
				if(maxRecords > count){
					if (lastValue.compareTo("Enabled") <0 ){					
						fetchedXML.append("\n<ProcessDefinitionState>Enabled</ProcessDefinitionState>\n");
						count++;
					}
				}
				
				if (count ==0)
				{
				  mainCode = 18;
				  subCode = 0;
				  remarks = WFSErrorMsg.getMessage(mainCode);
				  Status = WFSErrorMsg.getMessage(subCode);
				  variant = "TEMPORARY";
				}
				fetchedXML.append("</ProcessDefinitionStates>\n");
				fetchedXML.append(generator.writeValueOf("RetrievedCount", String.valueOf(count)));
				
			}
			else{
			  mainCode 	= 11;
			  subCode 	= 0;
			  remarks 	= WFSErrorMsg.getMessage(mainCode);
			  Status 	= WFSErrorMsg.getMessage(subCode);
			  variant		= "TEMPORARY";
			}
			if (mainCode ==0){
				
				tempString =generator.createOutputFile("WMFetchProcessDefinitionState");				
				outputxml = new StringBuffer(500);
				outputxml.append(tempString);
				outputxml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputxml.append(fetchedXML);
				outputxml.append(generator.closeOutputFile("WMFetchProcessDefinitionState"));  
			}
			
		}catch (NumberFormatException excp) {
			WFSUtil.printErr(engineName,"", excp);
			mainCode = 400;
			subCode = 802;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excp.toString();
		} catch (NullPointerException excep) {
			WFSUtil.printErr(engineName,"", excep);
			mainCode = 400;
			subCode = 803;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excep.toString();
		}  catch (JTSException exception) {
			WFSUtil.printErr(engineName,"", exception);
			mainCode = 400;
			subCode = exception.getErrorCode();
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = exception.getMessage();			
		} catch (Exception excp) {
			WFSUtil.printErr(engineName,"", excp);
			mainCode = 400;
			subCode = 804;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status = excp.toString();
		} catch (Error error) {
			WFSUtil.printErr(engineName,"", error);
			mainCode = 400;
			subCode = 804;
			remarks = WFSErrorMsg.getMessage(mainCode);
			variant = "TEMPORARY";
			Status  = error.toString();
		}finally{
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt =null;
				}
				
			}catch(Exception e){}
			
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, variant, remarks,Status);
		}
	return outputxml.toString();
    }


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
			
								String activityStreamKey = iNewActivityID+"#"+iMinStreamID;
			
								arlQueue.add(activityStreamKey);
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
			
								String activityStreamKey="";
			
								for(int i=0;i<arlQueue.size();i++)
								{
									activityStreamKey=(String)arlQueue.get(i);
			
			
									if(iPrimaryActivityID == Integer.parseInt(activityStreamKey.substring(0,activityStreamKey.indexOf("#"))))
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
									iMinStreamID = Integer.parseInt(activityStreamKey.substring(activityStreamKey.indexOf("#")+1));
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

	public String WMStartProcess(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException, WFSException
	{
		final String sTemplateName = "WMStartProcess";
		StringBuffer sOutput = null;
		Statement stm = null;
		Statement stmUpdate = null;
		int nMainCode = 0;
		int nSubCode = 0;
		String sErrorString = null;
		String sSubErrorDescrip = null;
		String sErrorType = "TEMPORARY";

		//Source and Target Activity Parameters returned by synchronous routing
		int nSourceActivityId = 0;
		int nQueueId = 0;
		String nQueueType = null;
		String nProcessInstanceId = null;
		String nWorkitemId = null;
		String nTargetActivityId = "0";
		String nSourceActivityStatus = "0";

		Statement stmCalendar = null;
		ResultSet rs = null;
		sXMLParser.getValueOf("SynchronousRouting", "false", true).equalsIgnoreCase("true");
		ArrayList xmlListDataTable = new ArrayList<>();
		PreparedStatement psSQLPrepared = null;
		String sOption = null;
		String engineName = null;
		boolean bAutoCommit = false;
		boolean bSynchronousRouting = false;
		try {

			int nSessionId = sXMLParser.getIntOf("SessionId", 0, true);
			String processInstanceId = sXMLParser.getValueOf("ProcessInstanceId", "", false);
			engineName = sXMLParser.getValueOf("EngineName");

			int DBType = ServerProperty.getReference().getDBType(engineName);
			char cOmniService = sXMLParser.getCharOf("OmniService", 'N', true);

			String sSynchronousRouting = sXMLParser.getValueOf("SynchronousRouting", "", true);
			if ((sSynchronousRouting.equalsIgnoreCase("Y"))||(sSynchronousRouting.equalsIgnoreCase("true")))
				bSynchronousRouting=true;
			else if (sSynchronousRouting.equalsIgnoreCase("")) {
				bSynchronousRouting = WFSUtil.isSyncRoutingMode();
			}

			boolean bPSFlag = sXMLParser.getValueOf("PSFlag", "N", true).equalsIgnoreCase("P");

			sOption = sXMLParser.getValueOf("Option", "", false);
			boolean debug = sXMLParser.getCharOf("DebugFlag", 'N', true) == 'Y';
			int nCompletionTime = 0;
			String sActivityName = "";
			int nActivityId = 0;

			WFParticipant participant = null;
			if (cOmniService == 'Y') {
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			} else participant = WFSUtil.WFCheckSession(con, nSessionId);

			if(participant != null)
			{
				// Process server sessions act as the system user
				int nUserId = participant.gettype() == 'P' ? 0 : participant.getid();
				String sUser = participant.gettype() == 'P' ? "System" : participant.getname();
				stm = con.createStatement();

				String ValidateQuery = " Select ProcessInstanceState,ProcessDefId,CreatedDateTime from WFINSTRUMENTTABLE  "+ WFSUtil.getTableLockHintStr(DBType) +" where ProcessInstanceID = ?";
				psSQLPrepared = con.prepareStatement(ValidateQuery);
				WFSUtil.DB_SetString(1, processInstanceId, psSQLPrepared, DBType);
				xmlListDataTable.clear();
				xmlListDataTable.add(processInstanceId);
				ResultSet rsValidate = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), ValidateQuery, psSQLPrepared, xmlListDataTable, debug, engineName);
				if(rsValidate.next())
				{
					if (rsValidate.getInt(1) != 1)
					{
						if (rsValidate != null) {
							rsValidate.close();
						}
						nMainCode = 4;
						nSubCode = 10;
						sErrorString = WFSErrorMsg.getMessage(nMainCode);
						sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
						sErrorType = "TEMPORARY";
					}
					else
					{
						int nProcessDefId = rsValidate.getInt(2);
						String sCreatedDateTime = rsValidate.getString(3);
						String sInitiatedDateTime = rsValidate.wasNull() ? "" : WFSUtil.TO_DATE(sCreatedDateTime, true, DBType);
						if (rsValidate != null) {
							rsValidate.close();
						}
						if (psSQLPrepared != null) {
							psSQLPrepared.close();
							psSQLPrepared = null;
						}
						String tableName = "WFINSTRUMENTTABLE";
						String sLockStatus = "Y";
						String sWorkitemQuery = " Select ActivityId, ActivityName, Q_UserId, PriorityLevel, EntryDateTime, CreatedDatetime,"
								+ WFSUtil.getDate(DBType) + ", LockedTime, LockStatus from " + tableName
								+ " where ProcessInstanceID = ?";
						psSQLPrepared = con.prepareStatement(sWorkitemQuery);
						WFSUtil.DB_SetString(1, processInstanceId, psSQLPrepared, DBType);
						xmlListDataTable.add(processInstanceId);
						ResultSet rsWorkitem = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), sWorkitemQuery, psSQLPrepared, xmlListDataTable, debug, engineName);
						if (!rsWorkitem.next())
						{
							if (rsWorkitem != null) {
								rsWorkitem.close();
							}
							return WFSUtil.generalError(sOption, engineName, sXMLGen, 4, 0, sErrorType, sErrorString, sSubErrorDescrip);
						}
						nActivityId = rsWorkitem.getInt(1);
						sActivityName = rsWorkitem.getString(2);
						int nQUserId = rsWorkitem.getInt(3);
						int nPriorityLevel = rsWorkitem.getInt(4);
						rsWorkitem.getString(5);
						String sWICreatedDateTime = rsWorkitem.getString(6);
						String sCurrentDateTime = rsWorkitem.getString(7);
						String sLockedTime = rsWorkitem.getString(8);
						if (participant.gettype() == 'P' && cOmniService != 'Y') {
							sLockStatus = rsWorkitem.getString(9);
						}
						rsWorkitem.close();
						nCompletionTime = WFSUtil.getTimeDiff(sWICreatedDateTime, sCurrentDateTime, engineName);
						if (psSQLPrepared != null) {
							psSQLPrepared.close();
							psSQLPrepared = null;
						}

						// A locked workitem may only be started by the user it is assigned to
						if (nQUserId != nUserId && !sLockStatus.equalsIgnoreCase("N"))
						{
							nMainCode = 4;
							nSubCode = 16;
							sErrorString = WFSErrorMsg.getMessage(nMainCode);
							sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
							sErrorType = "TEMPORARY";
						}
						else
						{
							ResultSet rsQueue;
							if (participant.gettype() != 'P' && !bPSFlag)
							{
								String strQueueQuery = new StringBuilder()
										.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUserGroupView ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",ACTIVITYTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUEUEDEFTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(" ")
										.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(nProcessDefId)
										.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1)
										.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ")
										.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t")
										.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUserGroupView.QUEUEID ")
										.append(" AND QUEUEDEFTABLE.QUEUEID \t\t= QUserGroupView.QUEUEID ")
										.append(" AND QUEUETYPE = ").append(WFSUtil.TO_STRING("I", true, DBType))
										.append(" AND USERID = ").append(nUserId).append(WFSUtil.getQueryLockHintStr(DBType))
										.toString();
								rsQueue = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), strQueueQuery, stm, null, debug, engineName);
							}
							else
							{
								String strQueueQuery = new StringBuilder()
										.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",ACTIVITYTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(",QUEUEDEFTABLE ")
										.append(WFSUtil.getTableLockHintStr(DBType)).append(" ")
										.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(nProcessDefId)
										.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1)
										.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ")
										.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t")
										.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUEUEDEFTABLE.QUEUEID AND QUEUETYPE = ")
										.append(WFSUtil.TO_STRING("I", true, DBType)).toString();
								rsQueue = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), strQueueQuery, stm, null, debug, engineName);
							}
							int queueID = 0;
							if (rsQueue.next())
							{
								rsQueue.getString(1);
								rsQueue.getString(2);
								queueID = rsQueue.getInt(3);
								rsQueue.getInt(4);
							}
							if (rsQueue != null) {
								rsQueue.close();
							}
							if (queueID == 0)
							{
								return WFSUtil.generalError(sOption, engineName, sXMLGen, 2, 300, sErrorType, sErrorString, sSubErrorDescrip);
							}
							String sProcessQuery = "Select ProcessTurnAroundTime, TATCalFlag, " + WFSUtil.getDate(DBType)
									+ " AS currentT, ProcessName , VersionNo FROM PROCESSDEFTABLE  "
									+ WFSUtil.getTableLockHintStr(DBType) + " WHERE ProcessDefID = " + nProcessDefId;
							ResultSet rsProcess = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), sProcessQuery, stm, null, debug, engineName);
							if (rsProcess.next())
							{
								int nTurnAroundTime = rsProcess.getInt("ProcessTurnAroundTime");
								String exProcessDelayDBString;
								if (nTurnAroundTime > 0)
								{
									WFDuration duration = (WFDuration) ((HashMap) CachedObjectCollection.getReference()
											.getCacheObject(con, engineName, nProcessDefId,
											"com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(nTurnAroundTime + "");
									if (duration != null)
									{
										String years = duration.getYears();
										String months = duration.getMonths();
										String days = duration.getDays();
										String hours = duration.getHours();
										String minutes = duration.getMinutes();
										duration.getSeconds();
										String sTATCalFlag = rsProcess.getString("TATCalFlag");
										String sCalFlag = rsProcess.wasNull() ? "N" : sTATCalFlag;
										Date dCurrentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
												.parse(rsProcess.getString("currentT"));
										Calendar calendar = Calendar.getInstance();
										if (sCalFlag.equalsIgnoreCase("Y"))
										{
											// Turnaround time is measured on the workitem's working calendar
											String sCalendarName = null;
											stmCalendar = con.createStatement();
											String sCalendarQuery = " Select CalendarName From WFINSTRUMENTTABLE where ProcessInstanceID = "
													+ WFSUtil.TO_STRING(processInstanceId, true, DBType) + " And WorkitemId = 1";
											rs = WFSUtil.jdbcExecuteQuery(processInstanceId, nSessionId, participant.getid(), sCalendarQuery, stmCalendar, null, debug, engineName);
											if (rs != null && rs.next()) {
												sCalendarName = rs.getString("CalendarName");
											}
											if (rs != null) {
												rs.close();
												rs = null;
											}
											if (stmCalendar != null) {
												stmCalendar.close();
												stmCalendar = null;
											}
											WFCalAssocData calAssocData = WFSUtil.getWICalendarInfo(con, engineName, nProcessDefId, "0", sCalendarName);
											if (calAssocData != null)
											{
												calendar.setTime(WFCalUtil.getSharedInstance()
														.getNextDateTime(dCurrentDateTime, Integer.parseInt(days),
														Integer.parseInt(hours), Integer.parseInt(minutes),
														calAssocData.getProcessDefId(), calAssocData.getCalId()));
												calendar.add(Calendar.YEAR, Integer.parseInt(years));
												calendar.add(Calendar.MONTH, Integer.parseInt(months));
												Date time = calendar.getTime();
												exProcessDelayDBString = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
														Locale.US).format(time), true, DBType);
											}
											else
											{
												exProcessDelayDBString = " null ";
											}
										}
										else
										{
											calendar.setTime(dCurrentDateTime);
											calendar.add(Calendar.YEAR, Integer.parseInt(years));
											calendar.add(Calendar.MONTH, Integer.parseInt(months));
											calendar.add(Calendar.DATE, Integer.parseInt(days));
											calendar.add(Calendar.HOUR, Integer.parseInt(hours));
											calendar.add(Calendar.MINUTE, Integer.parseInt(minutes));
											Date time = calendar.getTime();
											Timestamp timestamp = new Timestamp(time.getTime());
											exProcessDelayDBString = WFSUtil.TO_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
													.format(timestamp), true, DBType);
										}
									}
									else
									{
										exProcessDelayDBString = " null ";
									}
								}
								else
								{
									exProcessDelayDBString = " null ";
								}
								String sProcessNameValue = rsProcess.getString("ProcessName");
								String sProcessName = rsProcess.wasNull() ? " null " : sProcessNameValue.trim();
								short nVersionNo = rsProcess.getShort("VersionNo");
								rsProcess.close();
								if (con.getAutoCommit())
								{
									con.setAutoCommit(false);
									bAutoCommit = true;
								}
								stmUpdate = con.createStatement();
								String strUpdateInstrument;
								if (!bSynchronousRouting)
								{
									strUpdateInstrument = new StringBuilder().append(" Update WFINSTRUMENTTABLE Set IntroducedByID = ")
											.append(nUserId).append(", IntroducedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType))
											.append(",IntroductionDatetime = ").append(WFSUtil.getDate(DBType))
											.append(" , ProcessInstanceState = 2 , ExpectedProcessDelay = ").append(exProcessDelayDBString)
											.append(", WorkItemId = 1, ProcessName = ")
											.append(WFSUtil.TO_STRING(sProcessName, true, DBType)).append(", ProcessVersion = ")
											.append(nVersionNo).append(" , ProcessDefID = ").append(nProcessDefId)
											.append(", LastProcessedBy = ").append(nUserId).append(" , ProcessedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType)).append(", ActivityName = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType)).append(", ActivityId = ")
											.append(nActivityId).append(", ParentWorkItemId = 0 , PriorityLevel = ").append(nPriorityLevel)
											.append(", PreviousStage = ").append(WFSUtil.TO_STRING(sActivityName, true, DBType))
											.append(", AssignmentType = 'Y',validtill=null , WorkItemState = 6 ")
											.append(", Statename = ")
											.append(WFSUtil.TO_STRING("COMPLETED", true, DBType))
											.append(", CollectFlag = null , Q_StreamId = null")
											.append(", Q_QueueId = 0 , Q_UserId = null , AssignedUser = null ")
											.append(", FilterValue = null , ExpectedWorkitemDelay = null ")
											.append(", LockedByName = null , LockStatus = 'N' ")
											.append(", LockedTime = null , Queuename = null , Queuetype = null")
											.append(" , NotifyStatus = null , RoutingStatus = 'Y' ")
											.append(" where ProcessInstanceID = ")
											.append(WFSUtil.TO_STRING(processInstanceId, true, DBType)).toString();
								}
								else
								{
									strUpdateInstrument = new StringBuilder().append(" Update WFINSTRUMENTTABLE Set IntroducedByID = ")
											.append(nUserId).append(", IntroducedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType))
											.append(",IntroductionDatetime = ").append(WFSUtil.getDate(DBType))
											.append(" , ProcessInstanceState = 2 , ExpectedProcessDelay = ").append(exProcessDelayDBString)
											.append(", LastProcessedBy = ").append(nUserId).append(", ProcessedBy = ")
											.append(WFSUtil.TO_STRING(sUser, true, DBType)).append(", ActivityName = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType)).append(", ActivityId = ")
											.append(nActivityId).append(", PreviousStage = ")
											.append(WFSUtil.TO_STRING(sActivityName, true, DBType))
											.append(", AssignmentType = 'Y', WorkItemState = 6, Q_QueueId = 0,validtill=null, Statename = ")
											.append(WFSUtil.TO_STRING("COMPLETED", true, DBType))
											.append(", RoutingStatus = 'Y' ").append(" where ProcessInstanceID = ")
											.append(WFSUtil.TO_STRING(processInstanceId, true, DBType)).toString();
								}
								int result = WFSUtil.jdbcExecuteUpdate(processInstanceId, nSessionId, participant.getid(), strUpdateInstrument, stmUpdate, null, debug, engineName);
								if (result > 0)
								{
									if (bSynchronousRouting)
									{
										String[] routeResult = WFRoutingUtil.routeWorkitem(con, processInstanceId, 1, nProcessDefId, engineName,
												nSessionId, nUserId, debug, bSynchronousRouting);
										if (routeResult != null)
										{
											nTargetActivityId = routeResult[1];
											if (routeResult[2] != null) {
												nSourceActivityId = Integer.parseInt(routeResult[2]);
											}
											nSourceActivityStatus = routeResult[3];
											if (routeResult[4] != null) {
												nQueueId = Integer.parseInt(routeResult[4]);
											}
											nQueueType = routeResult[5];
											nProcessInstanceId = routeResult[6];
											nWorkitemId = routeResult[7];
										}
									}
									WFSUtil.generateLog(engineName, con, 2, processInstanceId, 1, nProcessDefId, nActivityId, sActivityName, queueID, nUserId, sUser, 0,
											null, sCurrentDateTime, sWICreatedDateTime, sLockedTime, null);
									if (bAutoCommit && !con.getAutoCommit())
									{
										con.commit();
										con.setAutoCommit(true);
										bAutoCommit = false;
									}
								}
								else
								{
									if (bAutoCommit && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
										bAutoCommit = false;
									}
									nMainCode = 4;
									nSubCode = 0;
									sErrorString = WFSErrorMsg.getMessage(nMainCode);
									sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
									sErrorType = "TEMPORARY";
									stm.close();
									stm = null;
								}
							}
							else
							{
								if (rsProcess != null) {
									rsProcess.close();
								}
								nMainCode = 4;
								nSubCode = 16;
								sErrorString = WFSErrorMsg.getMessage(nMainCode);
								sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
								sErrorType = "TEMPORARY";
							}
						}
					}
				}
				else
				{
					if (rsValidate != null) {
						rsValidate.close();
					}
					nMainCode = 4;
					nSubCode = 809;
					sErrorString = WFSErrorMsg.getMessage(nMainCode);
					sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
					sErrorType = "TEMPORARY";
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				sErrorString = WFSErrorMsg.getMessage(nMainCode);
				sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
			if (nMainCode == 0)
			{
				sOutput = new StringBuffer(500);
				sOutput.append(sXMLGen.createOutputFile(sTemplateName));
				sOutput.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				sOutput.append("<ProcessInstanceId>"+processInstanceId+"</ProcessInstanceId>\n");
				sOutput.append("<WorkitemId>1</WorkitemId>\n");
				sOutput.append("<ActivityName>"+sActivityName+"</ActivityName>\n");
				sOutput.append("<ActivityId>"+nActivityId+"</ActivityId>\n");
				if(!nTargetActivityId.equalsIgnoreCase("0") && nTargetActivityId.equalsIgnoreCase(nSourceActivityStatus))
				{
					sOutput.append("<TargetActivityID>"+nSourceActivityId+"</TargetActivityID>\n");
					sOutput.append("<TargetQueueID>"+nQueueId+"</TargetQueueID>\n");
					sOutput.append("<TargetQueueType>"+nQueueType+"</TargetQueueType>\n");
					sOutput.append("<TargetProcessInstanceId>"+(nProcessInstanceId != null ? nProcessInstanceId : "")+"</TargetProcessInstanceId>\n");
					sOutput.append("<TargetWorkitemId>"+(nWorkitemId != null ? nWorkitemId : "")+"</TargetWorkitemId>\n");
				}
				sOutput.append(sXMLGen.writeValueOf("CompletionTime", String.valueOf(nCompletionTime)));
				sOutput.append(sXMLGen.closeOutputFile(sTemplateName));
			}
		}
		catch(SQLException ee)
		{
			WFSUtil.printErr(engineName, "", ee);
			nMainCode = 4;
			nSubCode = 801;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "FATAL";
			if (ee.getErrorCode() == 0)
			{
				if (ee.getSQLState().equalsIgnoreCase("08S01"))
				{
					sSubErrorDescrip = new JTSSQLError(ee.getSQLState()).getMessage() +
										"(SQL State : " + ee.getSQLState() + ")";
				}
			}
			else sSubErrorDescrip = ee.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr(engineName, "", ne);
			nMainCode = 400;
			nSubCode = 802;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = ne.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName, "", npe);
			nMainCode = 400;
			nSubCode = 803;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = npe.toString();
		}
		catch(WFSException wf)
		{
			nMainCode = wf.getMainErrorCode();
			nSubCode = wf.getSubErrorCode();
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = wf.getTypeOfError();
			sSubErrorDescrip = WFSErrorMsg.getMessage(nSubCode);
		}
		catch(JTSException je)
		{
			WFSUtil.printErr(engineName, "", je);
			nMainCode = 400;
			nSubCode = je.getErrorCode();
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = je.getMessage();
		}
		catch(Exception e2)
		{
			WFSUtil.printErr(engineName, "", e2);
			nMainCode = 400;
			nSubCode = 804;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = e2.toString();
		}
		catch (Error e3)
		{
			WFSUtil.printErr(engineName, "", e3);
			nMainCode = 400;
			nSubCode = 804;
			sErrorString = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sSubErrorDescrip = e3.toString();
		}
		finally
		{
			try{

			if(bAutoCommit && !(con.getAutoCommit()))
			{
				con.rollback();
				con.setAutoCommit(true);
			}
			if (	(stm			!=	null))
			{
				stm.close();
			}
			if (	(stmUpdate			!=	null))
			{
				stmUpdate.close();
			}
			if (	(rs			!=	null))
			{
				rs.close();
			}
			if (	(stmCalendar			!=	null))
			{
				stmCalendar.close();
			}
			if (	(psSQLPrepared				!=	null))
			{
				psSQLPrepared.close();
			}
		}
			catch(Exception e){}

			if (nMainCode != 0)
			{
				return WFSUtil.generalError(sOption, engineName, sXMLGen, nMainCode, nSubCode, sErrorType, sErrorString, sSubErrorDescrip);
			}
		}
		return sOutput.toString();
	}

	public String WMTerminateProcessInstance(Connection dbConnection, XMLParser xmlParser, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		StringBuffer outputXml = null;
		Statement st = null;
		int mainCode = 0;
		int subCode = 0;
		String mainStatus = null;
		String subStatus = null;
		String tryLater = "TEMPORARY";
		String engineName = null;
		String arg = xmlParser.getValueOf("Option", "", false);
		try {
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);
			
			String sProcessInstanceID = xmlParser.getValueOf("ProcessInstanceId", "", false);
			engineName = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			ArrayList listCol = new ArrayList();
			boolean isJtsLogReq = xmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			WFParticipant objParticipant = WFSUtil.WFCheckSession(dbConnection, sessionId);
			int instrumentDefId = 0;
			if (objParticipant != null) {
				int userId = objParticipant.getid();
				objParticipant.gettype();
				String userName = objParticipant.getname();
				int nActivityId = 0;
				String PriorityType = "";
				st = dbConnection.createStatement();
				String sQuery = "Select distinct ProcessInstanceState,ProcessDefID from WFInstrumentTable where ProcessInstanceID =? ";
				PreparedStatement preparedStatement = dbConnection.prepareStatement(sQuery);
				WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStatement, dbType);
				listCol.add(sProcessInstanceID);
				ResultSet queryResult;
				queryResult = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, sQuery,
						preparedStatement, listCol, isJtsLogReq, engineName);
				listCol.clear();
				if (queryResult.next()) {
					int nState = queryResult.getInt(1);
					if (nState != 4 && nState != 5 && nState != 6) {
						instrumentDefId = queryResult.getInt(2);
						if (queryResult != null) {
							queryResult.close();
						}

						if (dbConnection.getAutoCommit()) {
							dbConnection.setAutoCommit(false);
						}
						StringBuffer sQueryHistory = new StringBuffer(250);
						/* First want to make insert entry in the Queue History */
						sQueryHistory.append(
								"Insert Into QueueHistoryTable (ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceName,ActivityId,ActivityName,ParentWorkItemId,WorkItemId,ProcessInstanceState,WorkItemState,Statename,InstrumentStatus,CheckListCompleteFlag,IntroductionDateTime,CreatedDateTime,IntroducedBy,CreatedByName,EntryDateTime,HoldStatus,PriorityLevel,ValidTill,SaveStage,PreviousStage,ExpectedWorkItemDelayTime,ExpectedProcessDelayTime,Status,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_FLOAT1,VAR_FLOAT2,VAR_DATE1,VAR_DATE2,VAR_DATE3,VAR_DATE4,VAR_DATE5,VAR_DATE6,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4,VAR_LONG5,VAR_LONG6,VAR_STR1,VAR_STR2,VAR_STR3,VAR_STR4,VAR_STR5,VAR_STR6,VAR_STR7,VAR_STR8,VAR_STR9,VAR_STR10,VAR_STR11,VAR_STR12,VAR_STR13,VAR_STR14,VAR_STR15,VAR_STR16,VAR_STR17,VAR_STR18,VAR_STR19,VAR_STR20,VAR_REC_1,VAR_REC_2,VAR_REC_3,VAR_REC_4,VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag) ");
						sQueryHistory.append(
								" Select ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceId,ActivityId,ActivityName,ParentWorkItemId,WorkItemId,4,4,N\'TERMINATED\',InstrumentStatus,CheckListCompleteFlag,IntroductionDateTime,CreatedDateTime,IntroducedBy,CreatedByName,EntryDateTime,HoldStatus,PriorityLevel,ValidTill,SaveStage,PreviousStage,ExpectedWorkItemDelay,ExpectedProcessDelay,Status,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_FLOAT1,VAR_FLOAT2,VAR_DATE1,VAR_DATE2,VAR_DATE3,VAR_DATE4,VAR_DATE5, VAR_DATE6, VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1,VAR_STR2,VAR_STR3, VAR_STR4,VAR_STR5,VAR_STR6,VAR_STR7,VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20,VAR_REC_1,VAR_REC_2,VAR_REC_3,VAR_REC_4,VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag");
						sQueryHistory.append(" From WFInstrumentTable ");
						sQueryHistory.append(" Where ProcessInstanceId = ? and RoutingStatus = ? and LockStatus = ? ");
						
						String sQueryInsert = sQueryHistory.toString();
						PreparedStatement preparedStHistory = dbConnection.prepareStatement(sQueryInsert);
						WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStHistory, dbType);
						WFSUtil.DB_SetString(2, "N", preparedStHistory, dbType);
						WFSUtil.DB_SetString(3, "N", preparedStHistory, dbType);
						listCol.add(Arrays.asList(new String[] { sProcessInstanceID, "N", "N" }));
						int nInsertRetCode = WFSUtil.jdbcExecuteUpdate(sProcessInstanceID, sessionId, userId,
								sQueryInsert, preparedStHistory, listCol, isJtsLogReq, engineName);
						listCol.clear();
						preparedStHistory.close();
						/* Now want to Delete Entry from the Instrument Table */
						String sQueryDelete = " Delete From WFInstrumentTable where processInstanceId = ? and RoutingStatus =? and LockStatus = ? ";
						PreparedStatement preparedStDelete = dbConnection.prepareStatement(sQueryDelete);
						WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStDelete, dbType);
						WFSUtil.DB_SetString(2, "N", preparedStDelete, dbType);
						WFSUtil.DB_SetString(3, "N", preparedStDelete, dbType);
						listCol.add(Arrays.asList(new String[] { sProcessInstanceID, "N", "N" }));
						int nDeleteRetCode = WFSUtil.jdbcExecuteUpdate(sProcessInstanceID, sessionId, userId,
								sQueryDelete, preparedStDelete, listCol, isJtsLogReq, engineName);
						listCol.clear();

						preparedStDelete.close();
						if (nInsertRetCode > 0 && nDeleteRetCode > 0) {
							/* Now want to Commit Processed data */
							if (!dbConnection.getAutoCommit()) {
								dbConnection.commit();
								dbConnection.setAutoCommit(true);
							}
							String tableSuffix = "\tfrom QueueHistoryTable where ProcessInstanceID = ?";
							String selectActivityIdQuery = " Select activityId,activityName" + tableSuffix;
							PreparedStatement preparedStActivity = dbConnection.prepareStatement(selectActivityIdQuery);
							WFSUtil.DB_SetString(1, sProcessInstanceID, preparedStActivity, dbType);
							 ResultSet rs = preparedStActivity.executeQuery();
							 if( rs.next( )){ 
							 nActivityId = rs.getInt( 1 );
							 PriorityType = rs.getString( 2 );
							 }
							if (rs != null) {
								rs.close();
							}
							preparedStActivity.close();
							if (st != null) {
								st.close();
							}
							WFSUtil.generateLog(engineName,dbConnection, 25, sProcessInstanceID, 0, instrumentDefId, nActivityId, PriorityType, 0, userId,userName, instrumentDefId, null, null, null, null, null);
						} else {
							/* If Update Failed,Rollback entire data */
							if (!dbConnection.getAutoCommit()) {
								dbConnection.rollback();
								dbConnection.setAutoCommit(true);
							}
							mainCode = 4;
							subCode = 0;
							mainStatus = WFSErrorMsg.getMessage(mainCode);
							subStatus = WFSErrorMsg.getMessage(subCode);
							tryLater = "TEMPORARY";
						}
					
						
					} else {
						if (queryResult != null) {
							queryResult.close();
						}
						mainCode = 4;
						subCode = 10;
						mainStatus = WFSErrorMsg.getMessage(mainCode);
						subStatus = WFSErrorMsg.getMessage(subCode);
						tryLater = "TEMPORARY";
					}

				} else {
					if (queryResult != null) {
						queryResult.close();
					}
					st.close();
					mainCode = 4;
					subCode = 0;
					mainStatus = WFSErrorMsg.getMessage(mainCode);
					subStatus = WFSErrorMsg.getMessage(subCode);
					tryLater = "TEMPORARY";
				}

			} else {
				mainCode = 11;
				subCode = 0;
				mainStatus = WFSErrorMsg.getMessage(mainCode);
				subStatus = WFSErrorMsg.getMessage(subCode);
				tryLater = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXml = new StringBuffer(500);
				outputXml.append(xmlGen.createOutputFile("WMTerminateProcessInstance"));
				outputXml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXml.append(xmlGen.closeOutputFile("WMTerminateProcessInstance"));

			}

		} catch (SQLException ex) { //Catch SQLException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 4;
			subCode = 801;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					subStatus = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState()
							+ ")";
				}
			} else {
				subStatus = ex.getMessage();
			}
		} catch (NumberFormatException ex) { // Catch NumberFormatException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 802;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (NullPointerException ex) { // Catch NullPointerException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 803;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (JTSException ex) { // Catch JTSException
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = ex.getErrorCode();
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.getMessage();
		} catch (Exception ex) { // Catch Exception
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (Error e) { // Catch Error
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = e.toString();
		} finally {
			try {
				if (dbConnection.getAutoCommit() != true) {
					dbConnection.rollback();
					dbConnection.setAutoCommit(true);
				}
				if (st != null) {
					st.close();
					st = null;
				}
			} catch (Exception ex) {
			}
			if (mainCode != 0) {
				return WFSUtil.generalError(arg, engineName, xmlGen, mainCode, subCode, tryLater, mainStatus, subStatus);
			}
		}

		return outputXml.toString();
	}

	public String WMFetchProcessInstanceState(Connection connection, XMLParser xmlParser, XMLGenerator xmlGen)
			throws JTSException, WFSException {

		StringBuffer outputXml = null;
		PreparedStatement prStmt = null;
		int mainCode = 0;
		int subCode = 0;
		String mainStatus = null;
		String subStatus = null;
		String tryLater = "TEMPORARY";
		String engineName = "";
		ArrayList params = new ArrayList();
		ResultSet rs = null;
		try {
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);
			char cCountFlag = xmlParser.getCharOf("CountFlag", 'N', true);
			String sProcessInstanceID = xmlParser.getValueOf("ProcessInstanceId", "", false);
			engineName = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int srNo = xmlParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			boolean isJtsLogReq = xmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

			/* if srNo is out of range, the configured batch size is used */
			if (srNo > ServerProperty.getReference().getBatchSize() || srNo <= 0) {
				srNo = ServerProperty.getReference().getBatchSize();
			}
			int FetchSrNo = srNo;

			xmlParser.getValueOf("LastValue", "", true);

			WFParticipant objParticipant = WFSUtil.WFCheckSession(connection, sessionId);
			int processDefId = 0;
			int userId = 0;
			StringBuffer stateNames = new StringBuffer(100);
			if (objParticipant != null) {
				userId = objParticipant.getid();
				objParticipant.gettype();
				String query = " Select ProcessDefId from WFInstrumentTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType);
				prStmt = connection.prepareStatement(query);
				WFSUtil.DB_SetString(1, sProcessInstanceID, prStmt, dbType);
				params.add(sProcessInstanceID);
				rs = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, query, prStmt, params, isJtsLogReq,engineName);
				params.clear();
				if (rs != null && rs.next()) {
					processDefId = rs.getInt(1);
					rs.close();
					prStmt.close();
				} else {
					query = " Select ProcessDefId from QueueHistoryTable "+WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType);
					prStmt = connection.prepareStatement(query);
					WFSUtil.DB_SetString(1, sProcessInstanceID, prStmt, dbType);					
					params.clear();
					params.add(sProcessInstanceID);
					rs = WFSUtil.jdbcExecuteQuery(sProcessInstanceID, sessionId, userId, query, prStmt, params, isJtsLogReq, engineName);
					params.clear();
					if (rs != null && rs.next()) {
						processDefId = rs.getInt(1);
					}
				}
				if (rs != null) {
					rs.close();
				}
				prStmt.close();
				
				if (cCountFlag == 'Y') {
					prStmt = connection.prepareStatement("Select COUNT(*) from StatesDefTable where ProcessDefId  = ? " + WFSUtil.getFilter(xmlParser, connection));
					prStmt.setInt(1, processDefId);
					prStmt.execute();
					rs = prStmt.getResultSet();
					if (rs.next()) {
						stateNames.append(xmlGen.writeValueOf("Count", String.valueOf(rs.getInt(1))));
					}
					if (rs != null) {
						rs.close();
					}
					prStmt.close();
				}
			
				prStmt = connection.prepareStatement("Select StateName from StatesDefTable where ProcessDefId  = ? " + WFSUtil.getFilter(xmlParser, connection) + WFSUtil.getBatch(xmlParser, "", 0, "StateName", 10));
				
				prStmt.setInt(1, processDefId);
				prStmt.execute();
				rs = prStmt.getResultSet();

				int ncount = 0;
				while (rs.next() && ncount < FetchSrNo) {
					stateNames.append(xmlGen.writeValueOf("ProcessInstanceState", rs.getString( 1)));
					
					ncount++;
				}
				if (rs != null) {
					rs.close();
				}
				prStmt.close();
							
	
				
			if (ncount > 0) {
					
					stateNames.insert(0, "<ProcessInstanceStates>\n");
					stateNames.append("</ProcessInstanceStates>\n");
				} else {
					mainCode = 18;
					subCode = 0;
					mainStatus = WFSErrorMsg.getMessage(mainCode);
					subStatus = WFSErrorMsg.getMessage(subCode);
					tryLater = "TEMPORARY";
				}	
				stateNames.append(xmlGen.writeValueOf("RetrievedCount", String.valueOf(ncount)));
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainStatus = WFSErrorMsg.getMessage(mainCode);
				subStatus = WFSErrorMsg.getMessage(subCode);
				tryLater = "TEMPORARY";
				}
			if (mainCode == 0) {

				outputXml = new StringBuffer(500);
				outputXml.append(xmlGen.createOutputFile("WMFetchProcessInstanceState"));
				outputXml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXml.append(stateNames);
				outputXml.append(xmlGen.closeOutputFile("WMFetchProcessInstanceState"));
			}

		} catch (SQLException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 15;
			subCode = 801;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "FATAL";
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					subStatus = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState()
							+ ")";
				}
			} else {
				subStatus = ex.getMessage();
			}
		} catch (NumberFormatException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 802;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (NullPointerException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 803;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (JTSException ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = ex.getErrorCode();
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.getMessage();

		} catch (Exception ex) {
			WFSUtil.printErr(engineName, "", ex);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = ex.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainStatus = WFSErrorMsg.getMessage(mainCode);
			tryLater = "TEMPORARY";
			subStatus = e.toString();
		} finally {
			try {
				if (prStmt != null) {
					prStmt.close();
					prStmt = null;
				}

			} catch (Exception ex) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, tryLater, mainStatus, subStatus);
			}
		}

		return outputXml.toString();

	}//WMFetchProcessInstanceState

 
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
						int newState = rs.getInt(1);
						rs.close();
						pstmt.close();
						if ((currentState > 3) && (currentState< 7)
									|| (currentState == newState)
									|| ((currentState == 1) && ((newState == 3) || (newState == 5)|| (newState == 6) || (newState == 2))) 
									|| ((newState == 6)&& (currentState != 2))
									|| ((newState == 1)&& ((currentState == 2)|| (currentState == 3))) 
									|| (newState == 4) || (newState == 5)) {
	
							mainCode = 10;
							subCode = 0;
							errStr = WFSErrorMsg.getMessage(mainCode);
							errStack = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
	
						} else if (newState == 6) {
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
							pstmt.setInt(1, newState);
							WFSUtil.DB_SetString(2, processInstanceId, pstmt, DBType);
							PstmtDataList.add(
									Arrays.asList((Serializable) newState, processInstanceId));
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

/**
 * WMProcessDefinition class is responsible for processing WMProcessDefinition
 * Client calls.
 */
	public String WMGetProcessInstance(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errType = "TEMPORARY";
		String engineName = "";
		ResultSet rs = null;
		ArrayList arrParams = new ArrayList();
		StringBuffer Outputxml = null;
		PreparedStatement fetchInstrument = null;

		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String procInstId = parser.getValueOf("ProcessInstanceId", "", false);

			engineName = parser.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engineName);

			String sDebugFlag = parser.getValueOf("DebugFlag", "N", true);
			boolean writeDebug = sDebugFlag.equalsIgnoreCase("Y");
			WFParticipant userinfo = null;
			userinfo = WFSUtil.WFCheckSession(con, sessionId);
			int tmpParticipantId = 0;

			StringBuffer processInstanceXml = new StringBuffer(100);
			if (userinfo != null) {
				tmpParticipantId = userinfo.getid();
				userinfo.gettype();
				String query = " Select ProcessName, ProcessInstanceID , ProcessDefID , ProcessInstanceState , PriorityLevel  , LockedByName from  WFInstrumentTable "
						+ WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID = ? "
						+ "AND (PARENTWORKITEMID  IS NULL OR PARENTWORKITEMID  = 0) "
						+ WFSUtil.getQueryLockHintStr(dbType);
				fetchInstrument = con.prepareStatement(query);
				WFSUtil.DB_SetString(1, procInstId, fetchInstrument, dbType);
				arrParams.add(procInstId);

				rs = WFSUtil.jdbcExecuteQuery(procInstId, sessionId, tmpParticipantId, query, fetchInstrument,
						arrParams, writeDebug, engineName);
				arrParams.clear();

				if (rs.next()) {
					processInstanceXml.append("\n<ProcessInstance>\n");
					processInstanceXml.append(generator.writeValueOf("ProcessName", rs.getString(1)));
					processInstanceXml.append(generator.writeValueOf("ProcessInstanceId", rs.getString(2)));
					processInstanceXml.append(generator.writeValueOf("ProcessDefinitionId", rs.getString(3)));
					processInstanceXml.append(generator.writeValueOf("ProcessInstanceState", rs.getString(4)));
					processInstanceXml.append(generator.writeValueOf("PriorityLevel", rs.getString(5)));
					processInstanceXml.append("<Participants>\n");
					processInstanceXml.append(generator.writeValueOf("Participant", rs.getString(6)));
					processInstanceXml.append("</Participants>\n");
					processInstanceXml.append("\n</ProcessInstance>\n");
				} else {
					mainCode = 4;
					subCode = 0;
					mainDesc = WFSErrorMsg.getMessage(mainCode);
					subDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (rs != null)
					rs.close();
				fetchInstrument.close();
			} else {
				mainCode = 11;
				subCode = 0;
				mainDesc = WFSErrorMsg.getMessage(mainCode);
				subDesc = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				Outputxml = new StringBuffer(500);
				Outputxml.append(generator.createOutputFile("WMGetProcessInstance"));
				Outputxml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				Outputxml.append(processInstanceXml);
				Outputxml.append(generator.closeOutputFile("WMGetProcessInstance"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode()==0){
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subDesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";
			}
			else
				subDesc = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();

		} catch (JTSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = e.getErrorCode();
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 800;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} finally {
			try {
				if (fetchInstrument != null) {
					fetchInstrument.close();
					fetchInstrument = null;
				}
			} catch (Exception e1) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainDesc, subDesc);
			}
		}
		return Outputxml.toString();
	}

	public String WMFetchProcessInstances(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException, WFSException {

		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errType = "TEMPORARY";
		String engineName = "";
		ResultSet rs = null;
		StringBuffer Outputxml = null;
		PreparedStatement preparebatchstmt = null;

		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			char sCountFlag = parser.getCharOf("CountFlag", 'N', true);
			engineName = parser.getValueOf("EngineName");
			String sDebugFlag = parser.getValueOf("DebugFlag", "N", true);
			boolean writeDebug = sDebugFlag.equalsIgnoreCase("Y");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int iTotalCount = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			if ((iTotalCount > ServerProperty.getReference().getBatchSize()) || iTotalCount <= 0)
				iTotalCount = ServerProperty.getReference().getBatchSize();

			WFParticipant userinfo = null;
			userinfo = WFSUtil.WFCheckSession(con, sessionId);
			int tmpParticipantId = 0;

			StringBuffer processInstancesXml = new StringBuffer(100);
			StringBuffer fetchInstQry = new StringBuffer();
			StringBuffer pdbQuery1 = new StringBuffer();
			StringBuffer pdbQuery2 = new StringBuffer();
			int iRecordCount = 0;
			String strpdbQuery1 = "a.processdefid, processname, processversion, processinstanceid, "
					+ "processinstanceid AS processinstancename, "
					+ "activityid, activityname, parentworkitemid, workitemid, processinstancestate, workitemstate, "
					+ "a.statename, queuename, queuetype,"
					+ "AssignedUser, AssignmentType, instrumentstatus,"
					+ "checklistcompleteflag, "
					+ "IntroductionDateTime, "
					+ "CreatedDatetime AS CreatedDatetime,"
					+ "Introducedby, "
					+ "createdbyname, entryDATETIME,"
					+ "lockstatus, holdstatus, prioritylevel,"
					+ "lockedbyname, lockedtime, validtill, savestage, previousstage,"
					+ "expectedworkitemdelay AS expectedworkitemdelaytime,"
					+ "expectedprocessdelay AS expectedprocessdelaytime,"
					+ "status, "
					+ "var_INT1, var_INT2, var_INT3, var_INT4, var_INT5, var_INT6, "
					+ "var_INT7, var_INT8, var_float1, var_float2, var_date1, var_date2, "
					+ "var_date3, var_date4, var_date5, var_date6,"
					+ "var_long1, var_long2, var_long3, var_long4, var_long5, var_long6, "
					+ "var_str1, var_str2, var_str3, var_str4, var_str5, var_str6, var_str7, var_str8, "
					+ "var_str9, var_str10, var_str11, var_str12, var_str13, var_str14, var_str15, var_str16, "
					+ "var_str17, var_str18, var_str19, var_str20, var_rec_1, var_rec_2, var_rec_3,"
					+ "var_rec_4, var_rec_5,"
			 		+ "q_streamid, q_queueid, q_userid, LastProcessedBy, processedby, referredto,"
					+ "referredtoname, referredby, referredbyname, collectflag"
					+ ", NULL AS CompletionDatetime, CalendarName" ;

			String strpdbQuery2 = "q.PROCESSDEFID, PROCESSNAME, PROCESSVERSION, PROCESSINSTANCEID, "
					+ "PROCESSINSTANCEID AS PROCESSINSTANCENAME, "
					+ "ACTIVITYID, ACTIVITYNAME, PARENTWORKITEMID, WORKITEMID, PROCESSINSTANCESTATE, "
					+ "WORKITEMSTATE, q.STATENAME, QUEUENAME, QUEUETYPE, "
					+ "ASSIGNEDUSER, ASSIGNMENTTYPE, INSTRUMENTSTATUS, "
					+ "CHECKLISTCOMPLETEFLAG, INTRODUCTIONDATETIME, "
					+ "CREATEDDATETIME AS CREATEDDATETIME, "
					+ "INTRODUCEDBY, CREATEDBYNAME, ENTRYDATETIME, LOCKSTATUS, "
					+ "HOLDSTATUS, PRIORITYLEVEL, LOCKEDBYNAME, LOCKEDTIME, VALIDTILL, SAVESTAGE, "
					+ "PREVIOUSSTAGE,"
					+ " EXPECTEDWORKITEMDELAYTIME AS EXPECTEDWORKITEMDELAYTIME,"
					+ " EXPECTEDPROCESSDELAYTIME AS EXPECTEDPROCESSDELAYTIME,"
					+ " STATUS, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, "
					+ "VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, "
					+ "VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, "
					+ "VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, "
					+ "VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, "
					+ "VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, "
					+ "VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, "
					+ "VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, "
					+ "VAR_REC_5, "
			 		+ "Q_STREAMID, Q_QUEUEID, Q_USERID,"
					+ " LASTPROCESSEDBY, PROCESSEDBY, REFERREDTO, REFERREDTONAME, REFERREDBY, REFERREDBYNAME, "
					+ "COLLECTFLAG,"
					+ " NULL AS COMPLETIONDATETIME, CALENDARNAME"  ;

			if (userinfo != null) {
				tmpParticipantId = userinfo.getid();
				userinfo.gettype();

				if (sCountFlag == 'Y') {
					fetchInstQry
							.append("SELECT COUNT(*) FROM WFInstrumentTable WHERE PARENTWORKITEMID  = 0 ")
							.append(WFSUtil.getFilter(parser, con)).append(WFSUtil.getQueryLockHintStr(dbType));
					fetchInstQry.append(" UNION ALL  ")
								.append("SELECT COUNT(*) FROM QueueHistoryTable  WHERE PARENTWORKITEMID  = 0 ")
								.append(WFSUtil.getFilter(parser, con)).append(WFSUtil.getQueryLockHintStr(dbType));
					preparebatchstmt = con.prepareStatement(fetchInstQry.toString());
					preparebatchstmt.execute();
					rs = preparebatchstmt.getResultSet();
					if (rs.next()) {
						processInstancesXml.append(generator.writeValueOf("Count", String.valueOf(rs.getInt(1))));
					}
					if (rs != null)
						rs.close();
					preparebatchstmt.close();
				}

				pdbQuery1.append(strpdbQuery1)
						.append(",StatesDefTable.StateName as State from WFInstrumentTable a ")
						.append(WFSUtil.getTableLockHintStr(dbType))
						.append(", StatesDefTable ").append(WFSUtil.getTableLockHintStr(dbType))
						.append(" where a.ProcessInstanceState = StateID and StatesDefTable.ProcessDefId = "
								+ "a.ProcessDefId and a.ParentWorkItemID  = 0");
				pdbQuery2.append(strpdbQuery2)
						.append(",StatesDefTable.StateName as State from QueueHistoryTable q ")
						.append(WFSUtil.getTableLockHintStr(dbType))
						.append(", StatesDefTable ").append(WFSUtil.getTableLockHintStr(dbType))
						.append(" where q.ProcessInstanceState =StateID and "
								+ "StatesDefTable.ProcessDefId = q.ProcessDefId");

				fetchInstQry = new StringBuffer();

				fetchInstQry.append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , State , PriorityLevel , LockedByName ")
						    .append(",ProcessInstanceState ") 
						    .append(" from ( Select ").append(pdbQuery1).append(" UNION ALL Select ")
						    .append(pdbQuery2).append(" ) b where 1= 1 ")
					 		.append(WFSUtil.getFilter(parser, con));

				fetchInstQry.append(WFSUtil.getBatch(parser, "PriorityLevel", 3, "ProcessInstanceId", 10));	
				fetchInstQry.append(WFSUtil.getQueryLockHintStr(dbType));

				preparebatchstmt = con.prepareStatement(fetchInstQry.toString());
				rs = WFSUtil.jdbcExecuteQuery(null, sessionId, tmpParticipantId, fetchInstQry.toString(),
						preparebatchstmt, null, writeDebug, engineName);
				for (iRecordCount = 0; rs.next() && iRecordCount < iTotalCount; iRecordCount++) {
						processInstancesXml.append("\n<ProcessInstance>\n");
						processInstancesXml.append(generator.writeValueOf("ProcessName", rs.getString(1)));
						processInstancesXml.append(generator.writeValueOf("ProcessInstanceId", rs.getString(2)));
						processInstancesXml.append(generator.writeValueOf("ProcessDefinitionId", rs.getString(3)));
						processInstancesXml.append(generator.writeValueOf("State", rs.getString(4)));
						processInstancesXml.append(generator.writeValueOf("PriorityLevel", rs.getString(5)));
						processInstancesXml.append("\n<Participants>\n");
						processInstancesXml.append(generator.writeValueOf("Participant", rs.getString(6)));
						processInstancesXml.append("\n</Participants>\n");	
						processInstancesXml.append("\n</ProcessInstance>\n");

				}
				if (rs != null)
					rs.close();
				preparebatchstmt.close();

				if (iRecordCount > 0) {
					processInstancesXml.insert(0, "<ProcessInstances>\n");
					processInstancesXml.append("</ProcessInstances>\n");
				}
				else {
					mainCode = 18;
					subCode = 0;
					mainDesc = WFSErrorMsg.getMessage(mainCode);
					subDesc = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				processInstancesXml.append(generator.writeValueOf("RetrievedCount", String.valueOf(iRecordCount)));
			}
			else {
				mainCode = 11;
				subCode = 0;
				mainDesc = WFSErrorMsg.getMessage(mainCode);
				subDesc = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				Outputxml = new StringBuffer(500);
				Outputxml.append(generator.createOutputFile("WMFetchProcessInstance"));
				Outputxml.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				Outputxml.append(processInstancesXml);
				Outputxml.append(generator.closeOutputFile("WMFetchProcessInstance"));
			}

		}
		catch (SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 15;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode()==0){
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					subDesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";
			}
			else
				subDesc = e.getMessage();
		}
		catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch (NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch (JTSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.getMessage();
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} 
		catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subDesc = e.toString();
		} 
		finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (preparebatchstmt != null) {
					preparebatchstmt.close();
					preparebatchstmt = null;
				}
			}
			catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainDesc, subDesc);
			}
		}
		return Outputxml.toString();
	}

	/** Read the process ini file for a work item scanning request. */
	public String WFGetWorkItemScanningInfo(Connection con,XMLParser objParser,XMLGenerator objGen) throws JTSException, WFSException
	{
		//parser and util classes
		StringBuffer outputXML = null;

		//sql classes
		PreparedStatement pstmt = null;

		//error handling variables
		int MainCode = 0, SubCode = 0;
		String MainMessage = null, SubMessage = null;
		String ErrorType = "TEMPORARY";
		ResultSet rs = null;

		//variable
		int sessionId = 0;
		String engineName="";
		try
		{
			//retrieve input parameters
			sessionId = objParser.getIntOf("SessionId",0,false);
			int processDefID = objParser.getIntOf("ProcessDefinitionId",0,false);
			engineName = objParser.getValueOf("EngineName");

			//To check whether the session is valid or not.
			WFParticipant participant = null;
			participant = WFSUtil.WFCheckSession(con,sessionId);

			StringBuffer processIniXml = new StringBuffer(100);
			if ( participant != null )
			{
				//participant data
				participant.getid();
				participant.gettype();
				if(con.getAutoCommit())
					con.setAutoCommit(false);

				//fetch the process ini file
				pstmt = con.prepareStatement(" Select ProcessIni from ProcessIniTable where ProcessDefID  = ? ");
				pstmt.setInt(1,processDefID);
				pstmt.execute();

				rs = pstmt.getResultSet();

				if(rs.next())
				{
					Object[] field = null;
					field = WFSUtil.getBIGData(con, rs, "ProcessIni", -1, DatabaseTransactionServer.charSet);

					processIniXml.append(objGen.writeValueOf("FileLength", String.valueOf(((Integer)field[1]).intValue() )));									
					processIniXml.append("\n<FileBuffer>");	
					processIniXml.append((String)field[0]);
					processIniXml.append("</FileBuffer>\n");
				}else
				{
					MainCode = 2;
					SubCode = 0;
					MainMessage = WFSErrorMsg.getMessage(MainCode);
				    SubMessage = WFSErrorMsg.getMessage(SubCode);
					ErrorType = "TEMPORARY";
				}
				if(rs!=null)
				{
					rs.close();
					rs=null;
		        }
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			else
			{
				MainCode = 11;
				SubCode = 0;
				MainMessage = WFSErrorMsg.getMessage(MainCode);
				SubMessage = WFSErrorMsg.getMessage(SubCode);
				ErrorType = "TEMPORARY";
			}
			//if no error ,then generate the output XML file
			if ( MainCode == 0 )
			{
				outputXML = new StringBuffer(500);
				outputXML.append(objGen.createOutputFile("WFGetWorkItemScanningInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				
				outputXML.append(processIniXml);
				
				outputXML.append(objGen.closeOutputFile("WFGetWorkItemScanningInfo"));

			}
		}

		catch(SQLException sqle)
		{
			WFSUtil.printErr(engineName,"",sqle);
			MainCode = 15;
			SubCode = 801;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "FATAL";
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlExcp = new JTSSQLError(sqle.getSQLState());
					SubMessage = sqlExcp.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				SubMessage = sqle.getMessage();
			}
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr(engineName,"",nfe);
			MainCode = 400;
			SubCode = 802;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName,"",npe);
			MainCode = 400;
			SubCode = 803;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = npe.toString();
		}
		catch(JTSException wfe)
		{
			WFSUtil.printErr(engineName,"",wfe);
			MainCode = 400;
			SubCode = wfe.getErrorCode();
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = wfe.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName,"",e);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = e.toString();
		}
		catch(Error eer)
		{
			WFSUtil.printErr(engineName,"",eer);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = eer.toString();
		}
		finally{
			try{
				if(!con.getAutoCommit())
					con.setAutoCommit(true);
			}
			catch(SQLException e){
			}
			try{
				if(rs!=null)
				{
					rs.close();
					rs=null;
				}
			}
			catch(SQLException sqle){
			}
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception excep){
			}
			if(MainCode != 0)
			throw new WFSException(MainCode, SubCode, ErrorType, MainMessage, SubMessage);
		}
		return outputXML.toString();
	}

	/**  WFGetDMSFolderDefinition-gives the DMS paramters for the given ProcessDefinition  */
	public String WFGetDMSFolderDefinition(Connection con,XMLParser objParser,XMLGenerator objGen) throws JTSException, WFSException
	{
		// parser and util classes
		StringBuffer outputXML = null;

		//sql classes
		PreparedStatement pstmt = null;

		//error handling variables
		int MainCode = 0, SubCode = 0;
		String MainMessage = null, SubMessage = null;
		String ErrorType = "TEMPORARY";

		//variables
		int sessionId = 0;
		String engineName="";
		try
		{
			//retrieve input parameters
			sessionId=objParser.getIntOf("SessionId",0,true);
			int processDefID=objParser.getIntOf("ProcessDefinitionId",0,true);
			engineName = objParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			char omniService=objParser.getCharOf("OmniService",'N',true);

			//To check whether the session is valid or not.
			WFParticipant participant = null;
			if(omniService=='Y')
			participant =new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",(Locale.getDefault()).toString());
			else
			participant = WFSUtil.WFCheckSession(con,sessionId);

			StringBuffer folderDefinitionXml=null;						
			//if session is not expired
			if ( participant != null )
			{
				//participant data
				participant.getid();
				participant.gettype();

				if(processDefID==0)
				{
					MainCode = 2;
					SubCode = 0;
					MainMessage = WFSErrorMsg.getMessage(MainCode);
					SubMessage = WFSErrorMsg.getMessage(SubCode);
					ErrorType = "TEMPORARY";
				}else
				{
					//prepare sql for fetching DMS folder definition; database type 2 uses the (+) outer join syntax
					if(dbType == 2)
						pstmt = con.prepareStatement(" Select ProcessDefId , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName, ExtObjId  from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" , RouteFolderDefTable b "+WFSUtil.getTableLockHintStr(dbType) +", ExtDBConfTable d "+WFSUtil.getTableLockHintStr(dbType)+" Where a.ProcessDefId = b.ProcessDefId (+) AND a.ProcessDefId = d.ProcessDefId (+)) c where ProcessDefId =  ? and ExtObjId = 1");
					else
						pstmt = con.prepareStatement(" Select ProcessDefId, CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName, ExtObjId  from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" LEFT OUTER JOIN RouteFolderDefTable b "+WFSUtil.getTableLockHintStr(dbType) +" ON a.ProcessDefId = b.ProcessDefId LEFT OUTER JOIN ExtDBConfTable d ON a.ProcessDefId = d.ProcessDefId ) c where ProcessDefId =  ?   and ExtObjId = 1  ");
					pstmt.setInt(1,processDefID);
					ResultSet resultSet=null;
					pstmt.execute();
					resultSet=pstmt.getResultSet();
					int count=0;
					folderDefinitionXml=new StringBuffer(100);
					//for each definition ,make xml for DMSFolderDefinition
					while ( resultSet.next() )
					{
						count++;
						folderDefinitionXml.append("\n");
						folderDefinitionXml.append("<DMSFolderDefinition>");
						folderDefinitionXml.append("\n");

						processDefID = resultSet.getInt(1);
						folderDefinitionXml.append(objGen.writeValueOf("ProcessDefinitionId", String.valueOf(processDefID)));
						folderDefinitionXml.append(objGen.writeValueOf("CabinetName", engineName));                                                
						folderDefinitionXml.append(objGen.writeValueOf("RouteFolderId", resultSet.getString(3)));
						folderDefinitionXml.append(objGen.writeValueOf("ScratchFolderId", resultSet.getString(4)));
						folderDefinitionXml.append(objGen.writeValueOf("WorkFlowFolderId" , resultSet.getString(5)));
						folderDefinitionXml.append(objGen.writeValueOf("CompletedFolderId" , resultSet.getString(6)));
						folderDefinitionXml.append(objGen.writeValueOf("DiscardFolderId" , resultSet.getString(7)));
						folderDefinitionXml.append(objGen.writeValueOf("DataClass", resultSet.getString(8)));                                                
						folderDefinitionXml.append("\n</DMSFolderDefinition>");
						folderDefinitionXml.append("\n");
					}

					if(resultSet!=null)
						resultSet.close();
					pstmt.close();
					if(count==0&&processDefID!=0)
					{
						MainCode = 2;
						SubCode = 0;
						MainMessage = WFSErrorMsg.getMessage(MainCode);
						SubMessage = WFSErrorMsg.getMessage(SubCode);
						ErrorType = "TEMPORARY";
					}else
					if(count==0)
					{                                                                                                                                           
						MainCode = 18;
						SubCode = 0;
						MainMessage = WFSErrorMsg.getMessage(MainCode);
						SubMessage = WFSErrorMsg.getMessage(SubCode);
						ErrorType = "TEMPORARY";
					}
				}
			}
			else
			{
				MainCode = 11;
				SubCode = 0;
				MainMessage = WFSErrorMsg.getMessage(MainCode);
				SubMessage = WFSErrorMsg.getMessage(SubCode);
				ErrorType = "TEMPORARY";
			}
			//if no error
			if ( MainCode == 0 )
			{
				outputXML = new StringBuffer(200);
				outputXML.append(objGen.createOutputFile("WFGetDMSFolderDefinition"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				
				outputXML.append(folderDefinitionXml);
				
				outputXML.append(objGen.closeOutputFile("WFGetDMSFolderDefinition"));
			}
		}
		catch(SQLException sqle)
		{
			WFSUtil.printErr(engineName,"",sqle);
			MainCode = 15;
			SubCode = 801;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "FATAL";	
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlExcp = new JTSSQLError(sqle.getSQLState());
	  				SubMessage = sqlExcp.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				SubMessage = sqle.getMessage();
			}
		}					
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr(engineName,"",nfe);
			MainCode = 400;
			SubCode = 802;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName,"",npe);
			MainCode = 400;
			SubCode = 803;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = npe.toString();
		}
		catch(JTSException wfe)
		{
			WFSUtil.printErr(engineName,"",wfe);
			MainCode = 400;
			SubCode = wfe.getErrorCode();
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = wfe.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName,"",e);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = e.toString();
		}
		catch(Error eer)
		{
			WFSUtil.printErr(engineName,"",eer);
			MainCode = 400;	
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = eer.toString();	
		}
		finally{
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception excep){
			}
			if (MainCode != 0)
				throw new WFSException(MainCode, SubCode, ErrorType, MainMessage, SubMessage);
		}
		return outputXML.toString();
	}

	
    // Gathers the process definitions into a temporary table and writes them out as an XML list,
    // optionally filtered by queue, state, name prefix and the user's rights on the process folder.
    public String WMGetProcessList(Connection con, XMLParser inputXMLParser, XMLGenerator outputXMLGen) 
    		throws JTSException, WFSException {	
               
        int subCode = 0;
        int mainCode = 0;
        ResultSet resultSet = null;
        String errMsg = null;
        String descr = null;
        Statement statement = null;
        PreparedStatement pstmt = null;
        PreparedStatement localeStmt = null;
        Statement statement3 = null;
        StringBuffer outputXML = null;
        String errType = "TEMPORARY";
        String EngineName = inputXMLParser.getValueOf("EngineName");
        int DBType = ServerProperty.getReference().getDBType(EngineName);
        // Temp table names come from WFSUtil for this connection and database type. Both tables
        // are dropped in finally.
        String tempProcessNameTable = WFSUtil.getTempTableName(con, "TempProcessName", DBType);
        String tempProcessTable = WFSUtil.getTempTableName(con, "TempProcessTable", DBType);
        String tempProcessIndexName = "IX1_TempProcessTable";
        boolean folderFlag = false;
        String locale = "en-us";

        try{
        	String multiLingualFlag = inputXMLParser.getValueOf("EnableMultiLingual", "N", true);
        	int sessionId = inputXMLParser.getIntOf("SessionId", 0, false);
            String dataAlsoFlag = inputXMLParser.getValueOf("DataFlag", "N", true);
            String queueName = inputXMLParser.getValueOf("Queuename", "", true);
            // A non-numeric QueueId throws NumberFormatException, which is reported as mainCode
            // 400 with subCode 802.
            int queueId = Integer.parseInt(inputXMLParser.getValueOf("QueueId", "-1", true));
            
            char StateFlag = (inputXMLParser.getCharOf("StateFlag", 'B', true));
            String fromDate = inputXMLParser.getValueOf("From", "", true);
            String toDate = inputXMLParser.getValueOf("To", "", true);
            int iVersionFlag =inputXMLParser.getValueOf( "LatestVersionFlag","N" ,true ).startsWith( "Y" )?1:0;
            // The requested count is kept within 1 to the batch size. With a batch size of 100, a
            // request of 500 becomes 100, and so does a request of 0 or of a negative number.
            int iNoOfRecordsToFetch = inputXMLParser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(), true);
            if(iNoOfRecordsToFetch> ServerProperty.getReference().getBatchSize()|| iNoOfRecordsToFetch<=0){
                	iNoOfRecordsToFetch= ServerProperty.getReference().getBatchSize();
            }
            String sortOrder = inputXMLParser.getValueOf("SortOrder","A",true);
            // Only a SortOrder starting with "D" sorts descending. Any other value sorts
            // ascending.
            boolean descFlag = sortOrder.startsWith("D");
            String lastValue = inputXMLParser.getValueOf("LastValue","",true);
            int iLastProcessDefId = inputXMLParser.getIntOf("LastIndex", 0, true);
            String rightFlagStr = inputXMLParser.getValueOf("RightFlag","000000",true);
            String processPrefix = inputXMLParser.getValueOf("ProcessPrefix","",true);
            // Folder rights are checked only when RightFlag starts with "01". The default "000000"
            // skips the check.
            folderFlag = (rightFlagStr.startsWith("01"))? true : false;
            
            String fromDateStr = "";
            String toDateStr = "";
            String nvarchar = WFSUtil.getNVARCHARType(DBType);
            // A session that does not resolve to a participant ends with mainCode 11 and produces
            // no output.
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
            boolean isFilterByQueue = false;
            StringBuffer output = new StringBuffer(100);

        	if (participant != null) { 
        		boolean pendingActionsFlag = inputXMLParser.getValueOf("PendingActionsFlag").startsWith("Y") ;
        		// ADMIN scope keeps the default "en-us", so it never gets the multilingual query.
        		if(!participant.getscope().equalsIgnoreCase("ADMIN")){
        			locale = participant.getlocale();
        		}
        		// no folder rights check for these participant types
        		if (participant.gettype() == 'P' || participant.gettype() == 'C') {
        			folderFlag = false;
        		}

        		String folderIndex = "";
        		int previousIndex = 0;
        		String documentName = lastValue;
        		int totalDocuments = 0;
        		int nFetchedRecords = 0;
        		// one record more than asked for shows whether a next page exists
        		int fetchCount = iNoOfRecordsToFetch + 1;
        		statement = con.createStatement();
                if (!queueName.equals("") || queueId > -1) {
                    isFilterByQueue = true;
                }

                if (folderFlag) {
                    //fetching Process Folder index
                    folderIndex = (String) (CachedObjectCollection.getReference().getCacheObject( con, EngineName, 0,
                            "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "ProcessFolder")).getData();
                    if (folderIndex == null) {
                        mainCode = 18;
                        subCode = 0;
                    } else {
                        // This table holds the process names the user has rights on, one folder
                        // page at a time.
                        WFSUtil.createTempTable(statement, tempProcessNameTable, "TempProcessName " + nvarchar + "(64)", DBType);
                        // When resuming, the index of the document named LastValue in the process
                        // folder becomes the start position of the document list call. If no
                        // document matches, previousIndex stays 0.
                        if (iLastProcessDefId != 0) {
                            String strQueueQuery = "Select A.DocumentIndex From PDBDocumentContent A " + WFSUtil.getTableLockHintStr(DBType) + ", PDBDocument B " 
                            	+ WFSUtil.getTableLockHintStr(DBType)
                                + " where A.DocumentIndex = B.DocumentIndex And A.parentFolderIndex = " + folderIndex
                                + " And B.Name = " + WFSUtil.TO_STRING(documentName, true, DBType) + WFSUtil.getQueryLockHintStr(DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                previousIndex = resultSet.getInt(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        }
                    }
                }

                if (mainCode == 0) {
                    // The index on TempProcessDefId serves the per-process updates that follow.
                    WFSUtil.createTempTable(statement, tempProcessTable, "TempProcessDefId int, TempProcessName " + nvarchar + "(64), TempVersionNo smallint, TempNoofInstances Int, TempNoofInstancesCompleted int, TempNoofInstancesDiscarded Int,TempNoofInstancesDelayed Int, TempStateSince " + nvarchar + "(10), TempState " + nvarchar + "(10),ProcessTurnAroundTime int, TATCalFlag " + nvarchar + "(1), TempRegPrefix " + nvarchar + "(20), TempRegSuffix " + nvarchar + "(20), TempContext " + nvarchar + "(50), TempReqSeqLength int", tempProcessIndexName, "TempProcessDefId", DBType);

                    String whereClause = "";
                    String queueFilter = "";
                    String selectQuery = "";

                    if (!processPrefix.equals(""))
                        whereClause += " AND " + WFSUtil.getLikeFilterStr(inputXMLParser, "A.ProcessName", processPrefix, DBType, true);

                    if (isFilterByQueue) {
                        int qId = 0;
                        // QueueId -1 means the queue is identified by name. Otherwise the name is
                        // read from the id, because only the name shows whether this is a user
                        // queue. When no row is found, qId stays 0 or queueName is left unchanged.
                        if (queueId == -1) {
                            String strQueueQuery = "Select QueueId From QueueDefTable Where QueueName = ";
                            strQueueQuery += WFSUtil.TO_STRING((queueName), true, DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                qId = resultSet.getInt(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        } else {
                            qId = queueId;
                            String strQueueQuery = "Select QueueName From QueueDefTable Where QueueId = " + queueId;
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                queueName = resultSet.getString(1);
                                resultSet.close();
                                resultSet = null;
                            }
                        }

                        // A user queue is filtered on AssignedUser instead of a queue id, and
                        // ProcessDefTable is not joined to QueueStreamTable.
                        if (queueName.endsWith(WfsStrings.getMessage(1))) {
                            // user queue: the user name is the queue name without its suffix
                            String userName = queueName.substring(0, queueName.indexOf(WfsStrings.getMessage(1))).trim();
                            String strQueueQuery = " Select Userindex From Wfuserview Where username = ";
                            strQueueQuery += WFSUtil.TO_STRING(userName, true, DBType);
                            resultSet = statement.executeQuery(strQueueQuery);
                            if (resultSet != null && resultSet.next()) {
                                resultSet.close();
                                resultSet = null;
                            }
                            queueFilter += " And AssignedUser = ";
                            queueFilter += WFSUtil.TO_STRING(userName, true, DBType);
                        } else {
                            queueFilter +=  " And Q_QueueId= " + qId;
                            whereClause +=  " And A.processdefid = C.processdefid And queueId =" + qId;
                        }
                    }
                    // 'B' applies no state filter. 'D' keeps Disabled processes and 'E' keeps
                    // Enabled ones.
                    if (StateFlag != 'B') {
                        whereClause += " And A.ProcessState = ";
                        switch (StateFlag) {
                            case 'D' :
                                whereClause += WFSUtil.TO_STRING("Disabled", true, DBType);
                                break;
                            case 'E' :
                                whereClause += WFSUtil.TO_STRING("Enabled", true, DBType);
                                break;
                            default :
                                break;
                        }
                    }

                    // The date range limits only the queue history counts (completed and
                    // discarded). It does not limit the running or delayed counts or which
                    // processes are listed.
                    if (!fromDate.equals(""))
                        fromDateStr = " and queuehistorytable.EntryDateTime>=" + WFSUtil.TO_DATE(fromDate, true, DBType);

                    if (!toDate.equals(""))
                        toDateStr = " and queuehistorytable.EntryDateTime<=" + WFSUtil.TO_DATE(toDate, true, DBType);

                    // Only the highest VersionNo among processes with the same name is kept.
                    if (iVersionFlag != 0) {
                        whereClause += " And Versionno = (Select Max(VersionNo) From ProcessDefTable Where Processname = A.ProcessName) ";
                    }
                    selectQuery += " A.processdefid, A.ProcessName, A.VersionNo, A.ProcessState, A.ProcessTurnAroundTime, A.TATCalFlag,";
                    selectQuery += "A.RegPrefix, A.RegSuffix, A.RegSeqLength, A.context,";
                    // The same expression is used in the keyset comparison below, so page
                    // boundaries follow the sort order.
                    selectQuery += WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " AS upperProcessName";
                    selectQuery += " From ";
                    if (folderFlag) {
                        selectQuery += tempProcessNameTable + " B,";
                    }
                    selectQuery += " ProcessDefTable A " + WFSUtil.getTableLockHintStr(DBType) + " ";

                    if (isFilterByQueue)
                        selectQuery += ",QueueStreamTable C ";

                    selectQuery += " where 1 = 1 ";

                    if (folderFlag) {
                        selectQuery += " AND upper(A.ProcessName) = upper(B.TempProcessName) ";
                    }

                    // Keyset paging continues after the last row of the previous page, ordered by
                    // name and then id. For example, ascending with LastValue "Loan" and LastIndex
                    // 42 keeps names after "Loan", plus rows named "Loan" whose ProcessDefId is
                    // above 42.
                    if (!lastValue.equals("")) {
                        if (descFlag) {
                            whereClause += " And ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " < "; 
                        } else {
                            whereClause += " And ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " > ";
                        }
                        whereClause += WFSUtil.TO_STRING((WFSUtil.TO_STRING((lastValue), true, DBType)), false, DBType);
                        whereClause = whereClause + " OR ( " + WFSUtil.TO_STRING("A.ProcessName", false, DBType) + " = ";
                        whereClause += WFSUtil.TO_STRING((WFSUtil.TO_STRING((lastValue), true, DBType)), false, DBType);

                        if (descFlag) {
                            whereClause += " AND A.ProcessDefId < ";
                        } else {
                            whereClause += " AND A.ProcessDefId > ";
                        }
                        whereClause = whereClause + iLastProcessDefId + "))";
                    }
                    // The order by name and then ProcessDefId must match the keyset condition
                    // above, or pages would skip or repeat rows.
                    whereClause += " Order By upperProcessName ";
                    if (descFlag) {
                        whereClause += " DESC ";
                    } else {
                        whereClause += " ASC ";
                    }
                    whereClause += ",A.ProcessDefId ";
                    if (descFlag) {
                        whereClause += " DESC ";
                    } else {
                        whereClause += " ASC ";
                    }

                    // whereClause already ends with the ORDER BY, so it has to be the last thing
                    // appended to the query.
                    selectQuery += whereClause;

                    // with folder rights, the process folder is read page by page until enough processes are found
                    do {
                        if (folderFlag) {
                            StringBuffer docListInput = new StringBuffer("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>");
                            docListInput.append(EngineName);
                            docListInput.append("</CabinetName><UserDBId>");
                            docListInput.append(sessionId);
                            docListInput.append("</UserDBId><FolderIndex>");
                            docListInput.append(folderIndex);
                            docListInput.append("</FolderIndex><NoOfRecordsToFetch>");
                            // One document more than requested is asked for, except when the count
                            // is 32767, which is passed unchanged.
                            docListInput.append(iNoOfRecordsToFetch == 32767 ? iNoOfRecordsToFetch : iNoOfRecordsToFetch + 1);
                            docListInput.append("</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>");
                            docListInput.append(descFlag ? "D" : "A");
                            docListInput.append("</SortOrder><LastSortField>");
                            docListInput.append(documentName);
                            docListInput.append("</LastSortField><PreviousIndex>");
                            docListInput.append(previousIndex);
                            docListInput.append("</PreviousIndex><DataAlsoFlag>N</DataAlsoFlag></NGOGetDocumentListExt_Input>");
                            // The parser is reused for the document list call: its content is
                            // replaced first by the request and then by the response. Every input
                            // value must therefore be read before this loop.
                            inputXMLParser.setInputXML(docListInput.toString());
                            inputXMLParser.setInputXML(WFFindClass.getReference()
                                    .execute("NGOGetDocumentListExt", EngineName, con, inputXMLParser, outputXMLGen));
                            // A non-zero Status from the document list call ends the loop with
                            // mainCode 18.
                            if (!inputXMLParser.getValueOf("Status").equals("0")) {
                                mainCode = 18;
                                subCode = 0;
                                break;
                            }
                            nFetchedRecords = Integer.parseInt(inputXMLParser.getValueOf("NoOfRecordsFetched"));
                            // An empty page is an error only when there was no start position.
                            // Otherwise the names already in the temp table are used.
                            if (nFetchedRecords == 0) {
                                if (previousIndex <= 0) {
                                    mainCode = 18;
                                    subCode = 0;
                                }
                            } else {
                                // Only the names from the current folder page may join with
                                // ProcessDefTable, so the previous page's names are removed first.
                                statement.execute("Delete From " + tempProcessNameTable);
                                int endIndex = 0;
                                // Documents are walked in order, each search starting where the
                                // previous one ended. documentName and previousIndex end up
                                // holding the last document, which is the start position for the
                                // next page.
                                for (int docCount = nFetchedRecords; docCount > 0; docCount--) {
                                    int startIndex = inputXMLParser.getStartIndex("Document", endIndex, 0);
                                    endIndex = inputXMLParser.getEndIndex("Document", startIndex, 0);
                                    documentName = inputXMLParser.getValueOf("DocumentName", startIndex, endIndex);
                                    previousIndex = Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex", startIndex, endIndex));
                                    // Only documents whose LoginUserRights satisfy RightFlag
                                    // become candidate process names.
                                    if (WFSUtil.compareRights(rightFlagStr,
                                            inputXMLParser.getValueOf("LoginUserRights", startIndex, endIndex))) {
                                        StringBuffer insertName = new StringBuffer("Insert into " + tempProcessNameTable);
                                        insertName.append(" Values(");
                                        insertName.append(WFSUtil.TO_STRING(documentName, true, DBType));
                                        insertName.append(")");
                                        statement.addBatch(insertName.toString());
                                    }
                                }
                                statement.executeBatch();
                                // The folder's total document count decides whether another page
                                // is worth reading.
                                totalDocuments = Integer.parseInt(inputXMLParser.getValueOf("TotalNoOfRecords"));
                            }
                            // The name from LastValue is added once, because the folder listing
                            // starts after that document. This lets the tie-break on ProcessDefId
                            // still match same-named rows. It is then cleared so later passes do
                            // not add it again.
                            if (!lastValue.equals("")) {
                                StringBuffer insertName = new StringBuffer("Insert into " + tempProcessNameTable);
                                insertName.append(" Values(");
                                insertName.append(WFSUtil.TO_STRING(lastValue, true, DBType));
                                insertName.append(")");
                                statement.executeUpdate(insertName.toString());
                                lastValue = "";
                            }
                        }

                        if (mainCode == 0) {
                            String formatedQuery = "Insert Into " + tempProcessTable + " (TempProcessDefId , TempProcessName , TempVersionNo , TempState , ProcessTurnAroundTime , TATCalFlag, TempRegPrefix, TempRegSuffix, TempReqSeqLength, TempContext  )";
                            // The fetch prefix and suffix limit each pass to fetchCount rows,
                            // whatever the database dialect.
                            formatedQuery += " select Processdefid, ProcessName, VersionNo, ProcessState, ProcessTurnAroundTime, TATCalFlag, RegPrefix, RegSuffix, RegSeqLength, Context  from ( " + "Select Distinct " 
                                + WFSUtil.getFetchPrefixStr(DBType, fetchCount) + selectQuery + ")WFProcessAlias " 
                                + WFSUtil.getFetchSuffixStr(DBType, fetchCount, " Where ");
                            formatedQuery += WFSUtil.getQueryLockHintStr(DBType);

                            // Example: 10 requested gives fetchCount 11. A first pass that inserts
                            // 4 rows leaves 7 still wanted, and the next folder page is read only
                            // if the folder reports more documents than this page returned.
                            int docRecord = statement.executeUpdate(formatedQuery);
                            if (folderFlag && nFetchedRecords != 0 && docRecord <= iNoOfRecordsToFetch) {
                                fetchCount -= docRecord;
                                if (totalDocuments > nFetchedRecords && fetchCount >= 1) {
                                    continue;
                                }
                            }
                        }
                        // Without folder rights, or once enough rows are found, the loop runs only
                        // once.
                        break;
                    } while (true);

                    if (dataAlsoFlag.startsWith("Y") && mainCode == 0) {
                        resultSet = statement.executeQuery("Select TempProcessDefId from " + tempProcessTable);
                        // The temp table never holds more than iNoOfRecordsToFetch + 1 rows,
                        // because each pass inserts at most the remaining fetchCount. The array
                        // therefore always fits.
                        int entityArray[] = new int[iNoOfRecordsToFetch+1];
                        int entityCount = 0;
                        int entityIndex = 0;
                        while (resultSet.next()) {
                            entityArray[entityCount] = resultSet.getInt(1);
                            entityCount++;
                        }

                        // One batched update is queued per process, filling its counts from
                        // WFInstrumentTable and QueueHistoryTable.
                        for (entityIndex = 0; entityIndex < entityCount; entityIndex++) {
                            StringBuffer queryAdd = new StringBuffer(100);
                            queryAdd.append(" update " + tempProcessTable);
                            queryAdd.append(" set TempNoofInstances = (Select Count(Distinct(WFInstrumentTable.processinstanceid)) From  WFInstrumentTable " + WFSUtil.getTableLockHintStr(DBType)+ " Where ");
                            queryAdd.append("WFInstrumentTable.ProcessInstanceState=2 And WFInstrumentTable.Processdefid = ");
                            queryAdd.append(entityArray[entityIndex]);
                            queryAdd.append(queueFilter);
                            queryAdd.append("), ");
                            queryAdd.append("TempNoofInstancesCompleted =");
                            // When filtering by queue, the completed and discarded counts are
                            // stored as Null. getInt then returns 0, so the output shows 0.
                            if (isFilterByQueue) {
                                queryAdd.append("Null, TempNoofInstancesDiscarded = ");
                            } else {
                                queryAdd.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable " + WFSUtil.getTableLockHintStr(DBType)+ " Where Processdefid = ");
                                queryAdd.append(entityArray[entityIndex]);
                                queryAdd.append(fromDateStr);
                                queryAdd.append(toDateStr);
                                queryAdd.append(queueFilter);
                                queryAdd.append(" And processinstancestate = 6), ");
                                queryAdd.append("TempNoofInstancesDiscarded = ");
                            }
                            if (isFilterByQueue) {
                                queryAdd.append("Null, TempNoofInstancesDelayed = ");
                            } else {
                                queryAdd.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable " + WFSUtil.getTableLockHintStr(DBType)+ " Where Processdefid = ");
                                queryAdd.append(entityArray[entityIndex]);
                                queryAdd.append(fromDateStr);
                                queryAdd.append(toDateStr);
                                queryAdd.append(queueFilter);
                                queryAdd.append(" And processinstancestate = 5), ");
                                queryAdd.append("TempNoofInstancesDelayed = ");
                            }
                            // The delayed count covers instances in state 2 whose
                            // ExpectedProcessDelay is later than the database's current date.
                            queryAdd.append(" (Select Count(Distinct(WFInstrumentTable.processinstanceid)) From  WFInstrumentTable " + WFSUtil.getTableLockHintStr(DBType)+ " Where ");
                            queryAdd.append("WFInstrumentTable.ProcessInstanceState=2 And WFInstrumentTable.Processdefid = ");
                            queryAdd.append(entityArray[entityIndex]);
                            if (isFilterByQueue) {
                                queryAdd.append(queueFilter);
                            }
                            queryAdd.append(" And WFInstrumentTable.ExpectedProcessDelay> ");
                            queryAdd.append(WFSUtil.getDate(DBType));
                            queryAdd.append(")");
                            queryAdd.append("\twhere TempProcessDefId =");
                            queryAdd.append(entityArray[entityIndex]);
                            queryAdd.append(WFSUtil.getQueryLockHintStr(DBType));
                            String currentInsertQuery2 = queryAdd.toString();
                            statement.addBatch(currentInsertQuery2);
                        }
                        statement.executeBatch();
                    }
                    
                    // Prepared once and then re-bound with each process id inside the output loop.
                    if(pendingActionsFlag){
                    	//	Retrieving Pending Actions for each process 
                        pstmt = con.prepareStatement("select authorizationid from WFAuthorizationTable where EntityId = ?");
                    }
                    
                    // The left outer join keeps processes that have no translation for the locale.
                    // Their EntityName is null and is written as "".
                    if(locale != null && !(locale != null && locale.equalsIgnoreCase("en-us")) && multiLingualFlag.equalsIgnoreCase("Y")){
                    	localeStmt = con.prepareStatement("Select TempProcessDefId, TempProcessName, TempVersionNo, TempNoofInstances, TempNoofInstancesCompleted, TempNoofInstancesDiscarded,TempNoofInstancesDelayed, TempStateSince, TempState, ProcessTurnAroundTime, TATCalFlag, TempRegPrefix, TempRegSuffix, TempReqSeqLength, EntityName, TempContext  from " +tempProcessTable+" A LEFT OUTER JOIN WFMultiLingualTable B on A.TempProcessDefId = B.EntityId and EntityType = 1 and Locale = ?");
                    	localeStmt.setString(1, locale);
                    	resultSet = localeStmt.executeQuery();
                    }else{
                    	// Columns are read by name below, so they must keep the names used when
                    	// the temp table was created.
                    	resultSet = statement.executeQuery(" Select * From " + tempProcessTable);
                    }
                    int i = 0;
                    int cntVar = 0;
                    output.append(("\n<ProcessList>\n"));
                    while (resultSet.next()) {
                        // Rows beyond the requested count are counted but not written. For
                        // example, 10 requested and 11 in the temp table writes 10 rows with
                        // TotalCount 11, which shows that another page exists.
                        if (i < iNoOfRecordsToFetch) {
                            output.append("\n<ProcessInfo>\n");
                            int proDefId = resultSet.getInt("TEMPPROCESSDEFID");
                            output.append(outputXMLGen.writeValueOf("ID", String.valueOf(proDefId)));
                            output.append(outputXMLGen.writeValueOf("Name", resultSet.getString("TEMPPROCESSNAME")));
                            output.append(outputXMLGen.writeValueOf("Version", resultSet.getString("TEMPVERSIONNO")));
                            String entityName="";
                            // ENTITYNAME exists only in the multilingual query, so this test must
                            // match the one that chose that query.
                            if(locale != null && !locale.equalsIgnoreCase("en-us") && multiLingualFlag.equalsIgnoreCase("Y")){
                            	entityName = resultSet.getString("ENTITYNAME"); 
                                if(resultSet.wasNull()){
                                	entityName = "";
                                }
                            } 
                            output.append(outputXMLGen.writeValueOf("EntityName", entityName));
							String context = resultSet.getString("TempContext");
                            if(resultSet.wasNull()){
                            	context = "";
                            }
                            output.append(outputXMLGen.writeValueOf("Context", context));
							
                            if (dataAlsoFlag.startsWith("Y")) {
                                output.append("\n<Data>\n");
                                output.append(outputXMLGen.writeValueOf("NoofInstances",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCES"))));
                                output.append(outputXMLGen.writeValueOf("NoofInstancesCompleted",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESCOMPLETED"))));
                                output.append(outputXMLGen.writeValueOf("NoofInstancesDiscarded",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESDISCARDED"))));  
                                output.append(outputXMLGen.writeValueOf("NoofInstancesDelayed",String.valueOf(resultSet.getInt("TEMPNOOFINSTANCESDELAYED"))));
                                output.append("\n</Data>\n");
                            }
                            if(pendingActionsFlag){
                            	//	1. Retrieve actionids from WFAuthorizeProcessDefTable ( By joining with WFAuthorizationTable on authorizationid)
                            	//	2. format => <PendingActions>1,2,.....,n</PendingActions>

								pstmt.setInt(1, proDefId);
								pstmt.execute();
								
								ResultSet authResult = pstmt.getResultSet();
								
								// Authorization ids are joined into an IN list, for example "3,
								// 7", to fetch the pending action ids.
								if(authResult!=null && authResult.next()){
									String	authIds = authResult.getString("authorizationid");
									
									while (authResult.next()){
										authIds += ", " + authResult.getString("authorizationid");
									}
									
		                            // A new statement is created for each process that has
		                            // authorizations and closed after use. Any still open is
		                            // closed in finally.
		                            statement3 = con.createStatement();

									ResultSet actionResult = statement3.executeQuery("select actionid from WFAuthorizeProcessDefTable where authorizationid in ( " + authIds + " ) ");
									
									if(actionResult!=null && actionResult.next()){
										output.append("<PendingActions>").append(actionResult.getString("actionid"));
										
										while(actionResult.next()){
											output.append(("," + actionResult.getString(1)));
										}
										
										output.append("</PendingActions>");
									}
									
									statement3.close();
								}
                            }
                            output.append(outputXMLGen.writeValueOf("StateSince", resultSet.getString("TEMPSTATESINCE")));
                            output.append(outputXMLGen.writeValueOf("State", resultSet.getString("TEMPSTATE")));
                            // Durations are cached per process, and a positive turnaround time is
                            // looked up by its value as a string key.
                            HashMap duration = (HashMap) ((CachedObjectCollection.getReference().getCacheObject( con, EngineName, proDefId,
                                    "com.garlevel.omni.jts.cache.WFDurationCache", "")).getData());
                            int turnAroundTime = resultSet.getInt("PROCESSTURNAROUNDTIME");
                            if (turnAroundTime > 0) {
                                WFDuration objDataPassDuration = (WFDuration) duration.get(turnAroundTime + "");
                                output.append("<ProcessTurnAroundTime>");
                                output.append(objDataPassDuration);
                                output.append("</ProcessTurnAroundTime>");
                            }
                            output.append(outputXMLGen.writeValueOf("ProcessTATCalFlag", resultSet.getString("TATCALFLAG")));
                            output.append(outputXMLGen.writeValueOf("RegPrefix", resultSet.getString("TEMPREGPREFIX")));
                            output.append(outputXMLGen.writeValueOf("RegSuffix", resultSet.getString("TEMPREGSUFFIX")));
                            output.append(outputXMLGen.writeValueOf("RegSeqLength", resultSet.getString("TEMPREQSEQLENGTH")));
                            output.append(("\n</ProcessInfo>\n"));
                            i++;
                        }
                        cntVar++;
                    }
                    //If statement rs.next() not executed means no record exists
                    if (i > 0) {
                        output.append(("</ProcessList>\n"));
                        output.append(outputXMLGen.writeValueOf("TotalCount", String.valueOf(cntVar)));
                        output.append(outputXMLGen.writeValueOf("RetrievedCount", String.valueOf(i)));
                    } else {
                        mainCode = 18;
                        subCode = 0;
                    }
                }
        	}else{
        		mainCode = 11;
        		subCode = 0;
        	}

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(outputXMLGen.createOutputFile("WMGetProcessList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(output);
                outputXML.append(outputXMLGen.closeOutputFile("WMGetProcessList"));
            } else {
                descr = WFSErrorMsg.getMessage(mainCode);
            }

        } catch (SQLException e) {
        	WFSUtil.printErr(EngineName, "", e);	
            mainCode = 15;
            subCode = 801;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            errMsg = e.getMessage();
            
        } catch (NumberFormatException nfe) {
        	WFSUtil.printErr(EngineName, "", nfe);	
            mainCode = 400;
            subCode = 802;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = nfe.toString();
            
        } catch (NullPointerException nullPtr) {
        	WFSUtil.printErr(EngineName, "", nullPtr);	
            mainCode = 400;
            subCode = 803;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = nullPtr.toString();
            
        } catch (JTSException fs) {
        	WFSUtil.printErr(EngineName, "", fs);	
            mainCode = 400;
            subCode = fs.getErrorCode();
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = fs.getMessage();
            
        } catch (Exception e) {
        	WFSUtil.printErr(EngineName, "", e);	
            mainCode = 400;
            subCode = 804;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = e.toString();
            
        } catch (Error err) {
        	WFSUtil.printErr(EngineName, "", err);	
            mainCode = 400;
            subCode = 804;
            descr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errMsg = err.toString();
             
        } finally {
            // Cleanup errors are ignored so that they cannot hide the original outcome. The name
            // table is dropped whenever folderFlag is set, even if it was never created.
            try {
                if (statement != null) {
                    try {
                        WFSUtil.dropTempTable(statement, tempProcessTable, DBType);
                    } catch (Exception ex) {
                    } //do nothing
                    if (folderFlag) {
                        try {
                            WFSUtil.dropTempTable(statement, tempProcessNameTable, DBType);
                        } catch (Exception ex) {
                        } //do nothing
                    }
                }

                try {
                    if (resultSet != null) {
                        resultSet.close();
                        resultSet = null;
                    }
                } catch (Exception ex) {
                } //do nothing
                try {
                    if (statement != null) {
                        statement.close();
                        statement = null;
                    }
                } catch (Exception ex) {
                } //do nothing
                
                try{
                	if (pstmt != null) {
                		pstmt.close();
                		pstmt = null;
                	}
                }catch (Exception ex) {}
                
                try{
                	if (localeStmt != null) {
                		localeStmt.close();
                		localeStmt = null;
                	}
                }catch (Exception ex) {}
                
                try{
                	if (statement3 != null) {
                		statement3.close();
                		statement3 = null;
                	}
                }catch (Exception ex) {} 
               
            } // end try - finally to close all resources allocated for method
            catch (Exception x) {
            }
            // The exception is thrown only after cleanup. When it is thrown, the return below is
            // never reached, so outputXML is used only when mainCode is 0.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, descr, errMsg);
            }
        } // end of finally method.	
        return outputXML.toString();
        
    } // end of WMGetProcessList() method

	/**
	 * This method is used to Set Turn Around Time for Process and Activities
	 * within specific process
	 * 
	 * @param conn
	 *            Connection Object
	 * @param inputXMLParser
	 *            XML Parser Object
	 * @param outputXMLGen
	 *            XML Generator Object
	 * @return java.lang.String
	 * @throws JTSException
	 * @throws WFSException
	 */

	public String WMSetTurnAroundTime(Connection conn, XMLParser inputXMLParser, XMLGenerator outputXMLGen)
			throws com.garlevel.omni.jts.excp.JTSException, WFSException {
		// On failure no output is built; the finally block throws instead, so the return below
		// runs only when mainCode is 0.
		StringBuffer outputXML = null;
		PreparedStatement stmt = null;
		Statement stmt1 = null;

		int mainCode = 0;
		int subCode = 0;
		String mainCodeDesc = null;
		String subCodeDesc = null;
		String currentState = "TEMPORARY";

		int s_processDefId = 0;
		int TAT = 0;
		int modTAT = 0;
		int returnTAT;
		String processName = null;
		String activityName = null;
		String sessionid = "";
		String tatCalFlag = "N";
		String actionComments = "";
		String ProcessTurnAround = null;
		String activityTurnAround = null;
		String engineName = "";
		int dbType = 0;
		int processModifiedFlag = 0;
		StringBuffer errors = new StringBuffer(100);
		// Separate copy of the request for the TMS request id call after all updates.
		XMLParser tmsParser = new XMLParser();
		tmsParser.setInputXML(inputXMLParser.toString());
		WFParticipant wFsession = null;

		/********** SetTAT queries ***************/

		String qryStringGetProcessTAT = " Select ProcessName , ProcessTurnAroundTime from ProcessDefTable ";
		String qryStringGetActivityTAT = " Select ActivityName , ActivityTurnAroundTime from activitytable ";
		String qryStringSetProcessTAT = "Update ProcessDefTable  Set tatCalFlag = ?";
		String qryStringSetActivityTAT = " Update ActivityTable  Set ";
		String qryStringInsDurationTable = " Insert Into WFDurationTable(ProcessDefId, DurationId, WFYears, WFMonths, WFDays, WFHours, WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ";

		try {

			sessionid = inputXMLParser.getIntOf("SessionId", 0, false) + "";
			s_processDefId = inputXMLParser.getIntOf("ProcessDefinitionID", 0, false);
			ProcessTurnAround = inputXMLParser.getValueOf("ProcessTurnAround");

			wFsession = WFSUtil.WFCheckSession(conn, Integer.parseInt(sessionid));
			engineName = inputXMLParser.getValueOf("EngineName", "", false);
			tatCalFlag = inputXMLParser.getValueOf("ProcessTATCalFlag", "N", true);
			dbType = ServerProperty.getReference().getDBType(inputXMLParser.getValueOf("EngineName"));
			actionComments = inputXMLParser.getValueOf("ActionComments", "", true);

			if (wFsession != null) {
				// All updates below form one transaction. It is committed at the end, or rolled
				// back in finally if that commit is never reached.
				if (conn.getAutoCommit()) {
					conn.setAutoCommit(false);
				}

				stmt1 = conn.createStatement();

				ResultSet rset1 = null;

				// ProcessTurnAroundTime holds a DurationId into WFDurationTable, not a time. A
				// value of 0 means no duration row exists yet.
				rset1 = stmt1.executeQuery(qryStringGetProcessTAT + WFSUtil.getTableLockHintStr(dbType)
						+ " where ProcessDefId = " + s_processDefId + "" + WFSUtil.getQueryLockHintStr(dbType));

				if (rset1.next()) {
					processName = rset1.getString("ProcessName").trim();
					TAT = rset1.getInt("ProcessTurnAroundTime");
				} else {
					// An unknown ProcessDefinitionID fails with 400/2 before any update.
					throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400),
							WFSErrorMsg.getMessage(2));
				}

				rset1.close();

				if (stmt1 != null) {
					stmt1.close();
					stmt1 = null;
				}

				// The request XML is saved and set back after the rights check, so the
				// ActivityInfo reads below start from the request as sent.
				StringBuffer rightsbf = new StringBuffer(inputXMLParser.toString());
				StringBuffer adminLogXml = new StringBuffer(100);
				adminLogXml.append("<ProcessName>" + processName.trim() + "</ProcessName>");
				boolean rights = WFSUtil.checkRights(conn, 'P', processName, inputXMLParser, outputXMLGen, null,
						"010100");
				inputXMLParser.setInputXML(rightsbf.toString());

				// Without rights, every update is skipped and 830 is thrown from finally.
				if (rights == false) {
					mainCode = 830;
					subCode = 0;
					mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
					currentState = "TEMPORARY";
				}

				if ((mainCode == 0)) {
					// SetProcessTAT
					if (!(ProcessTurnAround.equals(""))) {

						WFDuration fTAT = new WFDuration(ProcessTurnAround);

						// check whether the TAT for the process has been set

						if (TAT != 0) // TAT table already has any TAT set for
										// the process
						{
							// Set TAT value in table.

							stmt = conn.prepareStatement(
									"Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? , WFMinutes = ? , WFSeconds = ? where processdefid = ? and durationid = ?");
							{
								WFSUtil.DB_SetString(1, fTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(2, fTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(3, fTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(4, fTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(5, fTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(6, fTAT.getSeconds(), stmt, dbType);
							}
							stmt.setInt(7, s_processDefId);
							stmt.setInt(8, TAT);

							stmt.executeUpdate();
							stmt.close();

						} else {

							// New duration id is one above the highest for this process, e.g. max
							// 7 gives 8.
							returnTAT = getMaxDurationId(conn, s_processDefId, dbType);
							modTAT = returnTAT + 1;
							stmt = conn.prepareStatement(qryStringInsDurationTable);
							stmt.setInt(1, s_processDefId);
							stmt.setInt(2, modTAT);

							{
								WFSUtil.DB_SetString(3, fTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(4, fTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(5, fTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(6, fTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(7, fTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(8, fTAT.getSeconds(), stmt, dbType);
							}

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
										WFSErrorMsg.getMessage(0));
							}
						}

						// Placeholders shift with TAT. When TAT is 0 they are flag, new duration
						// id, ProcessDefId; otherwise flag, ProcessDefId.
						stmt = conn.prepareStatement(qryStringSetProcessTAT
								+ (TAT == 0 ? ", ProcessTurnAroundTime = ? " : "") + ", lastModifiedOn = "
								+ WFSUtil.getDate(dbType) + " where ProcessDefId = ?");
						WFSUtil.DB_SetString(1, tatCalFlag, stmt, dbType);
						if (TAT == 0) {
							stmt.setInt(2, modTAT);
							stmt.setInt(3, s_processDefId);
						} else {
							stmt.setInt(2, s_processDefId);
						}
						int updateCount = stmt.executeUpdate();

						stmt.close();

						// No row updated means the process row is gone, and the whole call fails.
						if (updateCount == 0) {
							throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
									WFSErrorMsg.getMessage(0));
						}

						adminLogXml.append("<ProcessTATime>" + fTAT.getXMLForHistory() + "</ProcessTATime>");
						adminLogXml.append("<ProcessTATCalFlag>" + tatCalFlag + "</ProcessTATCalFlag>");
						WFSUtil.genAdminLog(engineName, conn, 68, s_processDefId, 0, null, wFsession.getid(),
								wFsession.getname(), 0, adminLogXml.toString(), null, null);
						// Marks that lastModifiedOn is already set and that the duration cache
						// must be expired.
						processModifiedFlag = 1;

					}

					// Setting Activity TAT

					int re_activityTAT = 0;
					int inactivityid = 0;
					int ActivityCount = 0;

					String activityTatCalFlag = "";

					int activitycount = inputXMLParser.getNoOfFields("ActivityInfo");
					int firstactivity = 0;
					int lastactivity = 0;

					StringBuffer tempActivityList = new StringBuffer(100);
					tempActivityList.append("<ProcessName>" + processName.trim() + "</ProcessName>");

					errors.append("<FailedList>");
					// Each pass reads the next ActivityInfo block, searching from the end of the
					// previous one.
					while (activitycount-- > 0) {
						firstactivity = inputXMLParser.getStartIndex("ActivityInfo", lastactivity, 0);
						lastactivity = inputXMLParser.getEndIndex("ActivityInfo", firstactivity, 0);
						// A non-numeric Id raises NumberFormatException, reported as 400/802, and
						// rolls back everything.
						inactivityid = Integer
								.parseInt(inputXMLParser.getValueOf("Id", firstactivity, lastactivity));
						activityTatCalFlag = inputXMLParser.getValueOf("ActivityTATCalFlag", firstactivity,
								lastactivity).trim();
						if (activityTatCalFlag.equals("")) {
							activityTatCalFlag = "N";
						}
						activityTurnAround = inputXMLParser.getValueOf("TurnAround", firstactivity, lastactivity);

						WFDuration aTAT = new WFDuration(activityTurnAround);

						activityName = "";
						re_activityTAT = 0;

						stmt1 = conn.createStatement();
						rset1 = stmt1.executeQuery(qryStringGetActivityTAT + WFSUtil.getTableLockHintStr(dbType)
								+ " where ActivityId = " + inactivityid + " and ProcessDefId = " + s_processDefId
								+ WFSUtil.getQueryLockHintStr(dbType));

						if (rset1.next()) {
							activityName = rset1.getString("ActivityName").trim();
							re_activityTAT = rset1.getInt("ActivityTurnAroundTime");
							// A NULL duration id is mapped to -1 so it is treated like 0, as not
							// yet set.
							if (rset1.wasNull()) {
								re_activityTAT = -1;
							}
						} else {
							// An activity not in this process aborts the whole call, undoing the
							// process update too.
							throw new WFSException(400, 3, "TEMPORARY", WFSErrorMsg.getMessage(400),
									WFSErrorMsg.getMessage(3));
						}
						if (rset1 != null) {
							rset1.close();
						}
						stmt1.close();

						if (re_activityTAT == 0 || re_activityTAT == -1) {
							// if the activity tat is not set at all then a
							// initialisation
							// one time operation is performed
							// and setting the TAT for that activity separately
							// duration ids continue from the last one used in this call
							if (TAT != 0) {
								// When TAT is nonzero, the maximum id is read again before each
								// insert. Otherwise modTAT continues from the id last used in this
								// call.
								modTAT = getMaxDurationId(conn, s_processDefId, dbType);
							}

							modTAT++;
							stmt = conn.prepareStatement(qryStringInsDurationTable);
							stmt.setInt(1, s_processDefId);
							stmt.setInt(2, modTAT);

							{
								WFSUtil.DB_SetString(3, aTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(4, aTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(5, aTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(6, aTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(7, aTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(8, aTAT.getSeconds(), stmt, dbType);
							}

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
										WFSErrorMsg.getMessage(0));
							}
						} else {
							stmt = conn
									.prepareStatement(" Update WFDurationTable Set "
											+ " WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? ,"
											+ " WFMinutes = ? , WFSeconds = ? where durationid = ? and processdefid = ? ");
							{
								WFSUtil.DB_SetString(1, aTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(2, aTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(3, aTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(4, aTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(5, aTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(6, aTAT.getSeconds(), stmt, dbType);
							}

							// re_activityTAT here is the existing duration id of the activity.
							stmt.setInt(7, re_activityTAT);
							stmt.setInt(8, s_processDefId);

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								// A duration row that was not updated is only listed in
								// FailedList; the call still succeeds.
								errors.append(
										outputXMLGen.writeValueOf("Id", ((new Integer(inactivityid)).toString())));
							}
						}

						int count = 0;
						// Parameter indexes depend on whether a new duration id is written. With
						// one: id 1, flag 2, ProcessDefId 3, ActivityId 4. Without: flag 1,
						// ProcessDefId 2, ActivityId 3.
						stmt = conn.prepareStatement(qryStringSetActivityTAT
								+ ((re_activityTAT == 0 || re_activityTAT == -1) ? "ActivityTurnAroundTime = ?," : "")
								+ " tatCalFlag = ? where ProcessDefId = ? and ActivityId = ?");

						if (re_activityTAT == 0 || re_activityTAT == -1) {
							count++;
							stmt.setInt(count, modTAT);
						}
						count++;
						WFSUtil.DB_SetString(count, activityTatCalFlag, stmt, dbType);
						count++;
						stmt.setInt(count, s_processDefId);
						count++;
						stmt.setInt(count, inactivityid);

						int updateCount = stmt.executeUpdate();

						stmt.close();

						if (updateCount >= 0) {
							// Opens ActivityList once, before the first entry; it is closed below
							// only if at least one entry was added.
							if (ActivityCount++ == 0) {
								tempActivityList.append("<ActivityList>");
							}
							tempActivityList.append("<ActivityInfo>").append("<ActivityId>").append(inactivityid)
									.append("</ActivityId>").append("<ActivityName>").append(activityName)
									.append("</ActivityName>").append("<ActivityTATime>").append(aTAT.getXMLForHistory())
									.append("</ActivityTATime><ActivityTATCalFlag>").append(activityTatCalFlag)
									.append("</ActivityTATCalFlag></ActivityInfo>");

						}

					}

					if (ActivityCount > 0) {
						tempActivityList.append("</ActivityList>");
						WFSUtil.genAdminLog(engineName, conn, 69, s_processDefId, 0, null, wFsession.getid(),
								wFsession.getname(), 0, tempActivityList.toString(), null, null);
						// Touch lastModifiedOn only if the process step did not already do so.
						if (processModifiedFlag == 0) {
							stmt = conn.prepareStatement("Update ProcessDefTable Set lastModifiedOn = "
									+ WFSUtil.getDate(dbType) + " Where processDefId = ?");
							stmt.setInt(1, s_processDefId);
							stmt.executeUpdate();
							stmt.close();
							processModifiedFlag = 1;
						}
					}

					// FailedList is always present in the success output, empty when nothing
					// failed.
					errors.append("</FailedList>");
					// call TMS for the request id
					WFTMSUtil.genRequestId(engineName, conn, 68, processName, "P", s_processDefId, actionComments,
							tmsParser, wFsession);
					// Commit and restore auto-commit. This also keeps the rollback in finally from
					// undoing this work.
					if (!conn.getAutoCommit()) {
						conn.commit();
						conn.setAutoCommit(true);
					}
					// The duration cache is expired only after the commit. A failure before it
					// leaves the cache as it was.
					if (processModifiedFlag != 0) {
						// refresh cache
						CachedObjectCollection.getReference()
								.getCacheObject(conn, engineName, s_processDefId,
										"com.garlevel.omni.jts.cache.WFDurationCache", "")
								.setExpired(true);
					}
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
				subCodeDesc = WFSErrorMsg.getMessage(subCode);
				currentState = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(outputXMLGen.createOutputFile("WMSetTurnAroundTime"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

				outputXML.append(errors);

				outputXML.append(outputXMLGen.closeOutputFile("WMSetTurnAroundTime"));
			}
		} catch (SQLException s) {
			WFSUtil.printErr(engineName, "", s);
			mainCode = 15;
			subCode = 801;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "FATAL";
			// Only a vendor code of 0 gets a detailed description. SQLState 08S01 is a
			// communication link failure and gets the JTSSQLError message.
			if (s.getErrorCode() == 0) {
				if (s.getSQLState().equalsIgnoreCase("08S01")) {
					subCodeDesc = new com.garlevel.omni.jts.excp.JTSSQLError(s.getSQLState()).getMessage() + "(SQL State : " + s.getSQLState() + ")";
				} else {
					subCodeDesc = s.getMessage();
				}
			}
		}

		catch (NumberFormatException n) {
			WFSUtil.printErr(engineName, "", n);
			mainCode = 400;
			subCode = 802;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = n.toString();
		} catch (NullPointerException nl) {
			WFSUtil.printErr(engineName, "", nl);
			mainCode = 400;
			subCode = 803;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = nl.toString();
		} catch (WFSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e.toString();
		} catch (JTSException e1) {
			WFSUtil.printErr(engineName, "", e1);
			mainCode = 400;
			subCode = e1.getErrorCode();
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e1.getMessage();
		} catch (Exception e2) {
			WFSUtil.printErr(engineName, "", e2);
			mainCode = 400;
			subCode = 804;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e2.toString();
		} catch (java.lang.Error le) {
			WFSUtil.printErr(engineName, "", le);
			mainCode = 400;
			subCode = 804;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = le.toString();
		} finally {
			try {
				// Auto-commit still off means the commit was never reached, so every change from
				// this call is rolled back.
				if (conn.getAutoCommit() == false) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt1 != null) {
					stmt1.close();
					stmt1 = null;
				}
			} catch (Exception ignore) {
			}
			// Any error code collected above is rethrown here, after the statements are closed.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, currentState, mainCodeDesc, subCodeDesc);
			}
		}
		return outputXML.toString();

	}

/**
 * Process-definition calls that read a process's properties and activities and answer with XML,
 * reporting every failure as a WFSException.
 */
    /**
     * Returns the name, version, state, turnaround time and TAT flag of one process together with
     * every activity and its live instance count, after checking the session and the user's
     * process rights.
     */
    public String WFGetProcessProperty(Connection jdbcObj, XMLParser xmlParserObj, XMLGenerator xmlGenerator) throws JTSException, WFSException {
        StringBuffer sOutputXML = null;

        int errCode = 0, subErrCode = 0;
        String errDesc = null, subErrDesc = null, errType = "TEMPORARY", sQuery = null;
        String engineName = xmlParserObj.getValueOf("EngineName");
        ResultSet rs = null;
        int dbType = ServerProperty.getReference().getDBType(engineName);
        PreparedStatement pStmt = null;
        try {
            int sessionId = xmlParserObj.getIntOf("SessionId", 0, false);
            xmlParserObj.getCharOf("DataFlag", 'N', true);
            int pid = xmlParserObj.getIntOf("ProcessDefId", 0, false);
            // Debug output is on only when DebugFlag is "Y" in either case; it defaults to "N".
            boolean debugMode = xmlParserObj.getValueOf("DebugFlag", "N",true).equalsIgnoreCase("Y");
            String processName = "";
            int deadlineVal = 0;
            int i = 0;
            WFParticipant wfUser = null;

            StringBuffer activityOutput = new StringBuffer(100);

            // Single-pass block: every path leaves by break or by a throw, and a non-zero errCode
            // on exit means no output is built.
            while (true) {
                wfUser = WFSUtil.WFCheckSession(jdbcObj, sessionId);
                if (wfUser == null) {
                    errCode = 11; //Session is expired
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }

                int userId = wfUser.getid();
                wfUser.gettype();

                Statement stmtTemp = null;
                stmtTemp = jdbcObj.createStatement();
                sQuery = " Select ProcessName from ProcessDefTable "
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + pid + WFSUtil.getQueryLockHintStr(dbType);

                rs = stmtTemp.executeQuery(sQuery);
                // An unknown ProcessDefId raises an exception that the handlers below turn into a
                // fresh WFSException with main code 400.
                if (rs.next()) {
                    processName = rs.getString(1).trim();
                } else {
                    // ProcDefId does not exists
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }
                rs.close();
                if (stmtTemp != null) {
                    stmtTemp.close();
                    stmtTemp = null;
                }

                // The parser's input is saved before checkRights and restored after it, so every
                // later read of xmlParserObj sees the original request whatever checkRights does
                // with the parser.
                StringBuffer inputXML = new StringBuffer(xmlParserObj.toString());
                boolean proceed = WFSUtil.checkRights(jdbcObj, 'P', processName,
                        xmlParserObj, xmlGenerator, stmtTemp, "010000");
                xmlParserObj.setInputXML(inputXML.toString());

                // A rights failure sets main code 830 and leaves subErrDesc null.
                if (!proceed) {
                    errCode = 830; //User does not has rights to access process API
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    errType = "TEMPORARY";
                }

                if (errCode != 0) {
                    break;
                }

                // NoofInstances counts the WFINSTRUMENTTABLE rows that sit on each activity of
                // this process.
                String sCheckCacheQuery = " select  distinct processname,versionno, processstate, processturnaroundtime, processdeftable.TATCalFlag, " 
                        + " activitytable.activityid, activitytable.activityname, " 
                        + "\t(select count(*) from WFINSTRUMENTTABLE where WFINSTRUMENTTABLE.processdefid=processdeftable.processdefid " 
                        + " and WFINSTRUMENTTABLE.activityid=activitytable.activityid) as NoofInstances "
                        + " from  processdeftable, activitytable   where processdeftable.processdefid=activitytable.processdefid "
                        + "and processdeftable.processdefid= " + pid;

                // The lock hint goes into the prepared statement, but the text passed alongside it
                // to jdbcExecuteQuery omits the hint.
                pStmt = jdbcObj.prepareStatement(sCheckCacheQuery + WFSUtil.getQueryLockHintStr(dbType));
                rs = WFSUtil.jdbcExecuteQuery(null, sessionId, userId, sCheckCacheQuery,pStmt, null, debugMode, engineName);
                while (rs.next()) {
                    // Process-level fields and the opening ActivityList tag are written only on
                    // the first row; every row, including the first, then adds one ActivityInfo.
                    if (i == 0) {
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessName", rs.getString(1)));
                        // VersionNo goes through getFloat here, so a stored version 1 is written
                        // as "1.0", whereas WFGetProcessDefinition writes the column's own string
                        // form.
                        activityOutput.append(xmlGenerator.writeValueOf("VersionNo", String.valueOf(rs.getFloat(2))));
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessState", rs.getString(3)));
                        deadlineVal = 0;
                        deadlineVal = rs.getInt("processturnaroundtime");
                        if (deadlineVal > 0) {
                            // The turnaround value is a key into the process's duration cache,
                            // which is keyed by its decimal string, so 5 looks up "5"; only
                            // positive values are looked up, and a key not found leaves
                            // ProcessTurnAroundTime out of the output.
                            WFDuration deadline = ((HashMap<String, WFDuration>) CachedObjectCollection.getReference().getCacheObject(jdbcObj, engineName, pid, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(deadlineVal + "");
                            if (deadline != null) {
                                activityOutput.append(xmlGenerator.writeValueOf("ProcessTurnAroundTime", deadline.toString()));
                            }
                        }
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessTATCalFlag", rs.getString(5)));
                        activityOutput.append("<ActivityList>");
                    }

                    activityOutput.append("<ActivityInfo>");
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityId", String.valueOf(rs.getInt(6))));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityName", rs.getString(7)));
                    activityOutput.append(xmlGenerator.writeValueOf("NoofInstances", String.valueOf(rs.getInt(8))));
                    activityOutput.append("</ActivityInfo>");
                    i++;
                }
                if (rs != null) {
                    rs.close();
                }

                pStmt.close();
                // The closing tag is appended even when no rows came back; in that case errCode 18
                // is set, so this unbalanced fragment never reaches the response.
                activityOutput.append("</ActivityList>");
                if (i == 0) {
                    errCode = 18; //Invalid activity
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }
                break;
            }
            if (errCode == 0) {
                sOutputXML = new StringBuffer(500);
                sOutputXML.append(xmlGenerator.createOutputFile("WFGetProcessProperty"));
                // A MainCode of 0 marks success; the activity fragment follows it inside the
                // output wrapper.
                sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                sOutputXML.append(activityOutput);
                sOutputXML.append(xmlGenerator.closeOutputFile("WFGetProcessProperty"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 15; 	//JDBC exception
            subErrCode = 801;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "FATAL";
            // A zero vendor error code with SQL state 08S01 (communication link failure) gets a
            // descriptive sub message; other zero-code states leave subErrDesc null, and non-zero
            // codes use the driver's message.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subErrDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                } 
            }
            else {
                subErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 802;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 803;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = e.getErrorCode();
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        }  catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero errCode is thrown from here, so the return below is reached only on
            // success, when sOutputXML has been built.
            if (errCode != 0) {
                throw new WFSException(errCode, subErrCode, errType, errDesc, subErrDesc);
            }
        }
        return sOutputXML.toString();
    }

    /**
     * Returns the name, version and registration prefix and suffix of one process, with each
     * activity's type, expiry and counts of entry rules, exit rules, streams and interfaces,
     * optionally narrowed to a single ActivityId.
     */
    public String WFGetProcessDefinition(Connection jdbcObj, XMLParser xmlParserObj, XMLGenerator xmlGenerator) throws JTSException, WFSException {
        StringBuffer sOutputXML = null;
        PreparedStatement cStmtTemp = null;

        int errCode = 0, subErrCode = 0;
        String errDesc = null, subErrDesc = null, errType = "TEMPORARY", sQuery = null;
        ResultSet rs = null;
        String engineName = "";
        try {
            int sessionId = xmlParserObj.getIntOf("SessionId", 0, false);
            xmlParserObj.getCharOf("DataFlag", 'N', true);
            int pid = xmlParserObj.getIntOf("ProcessDefinitionId", 0, false);
            int aid = xmlParserObj.getIntOf("ActivityId", 0, true);
            String processName = "";
            engineName = xmlParserObj.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            int i = 0;
            WFParticipant wfUser = null;
            StringBuffer activityOutput = new StringBuffer(100);
            while (true) {
                wfUser = WFSUtil.WFCheckSession(jdbcObj, sessionId);
                if (wfUser == null) {
                    errCode = 11; //Session is expired
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }

                wfUser.getid();
                wfUser.gettype();

                Statement stmtTemp = null;
                stmtTemp = jdbcObj.createStatement();
                sQuery = "Select ProcessName from ProcessDefTable " 
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + pid + WFSUtil.getQueryLockHintStr(dbType);

                rs = stmtTemp.executeQuery(sQuery);
                if (rs.next()) {
                    processName = rs.getString(1).trim();
                } else {
                    // ProcDefId does not exists
                    throw new WFSException(400, 2, "TEMPORARY",  WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }

                rs.close();
                if (stmtTemp != null) {
                    stmtTemp.close();
                    stmtTemp = null;
                }

                StringBuffer inputXML = new StringBuffer(xmlParserObj.toString());
                boolean proceed = WFSUtil.checkRights(jdbcObj, 'P', processName, xmlParserObj, xmlGenerator, stmtTemp, "010000");
                xmlParserObj.setInputXML(inputXML.toString());

                if (!proceed) {
                    errCode = 830;		//User does not has rights to access process API
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    errType = "TEMPORARY";
                }
                if (errCode != 0) {
                    break;
                }

                String act_othercond = "";
                // ActivityId defaults to 0, which lists every activity of the process; any other
                // value filters in the WHERE clause, so an id with no matching activity yields no
                // rows and ends in error 18.
                if (aid != 0) {
                    act_othercond = " and acttable.activityid=" + aid;
                }
                String sCheckCacheQuery = "";
                // The two query texts differ only in writing "as" before the acttable alias when
                // dbType is 4, so any other change to the select list, joins or filters has to be
                // made in both branches.
                switch (dbType) {
                    case 4:
                        // count1 and count2 count entry ('E') and exit ('X') rules, count3 counts
                        // streams and count4 counts distinct interface types per activity; they
                        // map in that order to columns 10 to 13 below.
                        sCheckCacheQuery = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,"
                                + "acttable.activityname,  acttable.allowreassignment, acttable.activitytype,"
                                + "acttable.expiry,  (select count(*) from ruleconditiontable where "
                                + "ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype="
                                + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid "
                                + "and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " "
                                + "and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where "
                                + "ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                + " from processdeftable LEFT OUTER JOIN activitytable as acttable "
                                + " on (processdeftable.processdefid=acttable.processdefid) "
                                + " where processdeftable.processdefid=" + pid + act_othercond + " order by processname ";
                        break;
                    default:
                        sCheckCacheQuery = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,"
                                + "acttable.activityname,  acttable.allowreassignment, acttable.activitytype,"
                                + "acttable.expiry,  (select count(*) from ruleconditiontable where "
                                + "ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype= "
                                + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid "
                                + "and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " "
                                + "and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where "
                                + "ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                + " from processdeftable LEFT OUTER JOIN activitytable acttable "
                                + " on (processdeftable.processdefid=acttable.processdefid) "
                                + " where processdeftable.processdefid=" + pid + act_othercond
                                + " order by processname ";
                }
                cStmtTemp = jdbcObj.prepareStatement(sCheckCacheQuery);

                cStmtTemp.execute();
                ResultSet rs1Temp = cStmtTemp.getResultSet();
                while (rs1Temp.next()) {
                    if (i == 0) {
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessName", rs1Temp.getString(1)));
                        activityOutput.append(xmlGenerator.writeValueOf("VersionNo", rs1Temp.getString(2)));
                        activityOutput.append(xmlGenerator.writeValueOf("RegisterationPrefix", rs1Temp.getString(3)));
                        activityOutput.append(xmlGenerator.writeValueOf("RegisterationSuffix", rs1Temp.getString(4)));
                        activityOutput.append("<ActivityList>");
                    }
                    activityOutput.append("<ActivityInfo>");
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityId", String.valueOf(rs1Temp.getInt(5))));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityName", rs1Temp.getString(6)));
                    activityOutput.append(xmlGenerator.writeValueOf("ReassignmentAllowed", rs1Temp.getString(7)));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityType", rs1Temp.getString(8)));
                    // Expiry is read as a string so wasNull can tell a null column from 0; null
                    // stays 0 and skips the cache lookup, while a non-numeric value raises
                    // NumberFormatException and is reported with sub code 802.
                    String expiry_str = rs1Temp.getString(9);
                    int expiry = 0;
                    if (!rs1Temp.wasNull()) {
                        expiry = Integer.parseInt(expiry_str);
                    }
                    if (expiry > 0) {
                        // Same keyed lookup as the turnaround time: an expiry of 12 reads entry
                        // "12", and a missing entry leaves ExpiryDuration out.
                        WFDuration expiryDuration1 = ((HashMap<String, WFDuration>) (CachedObjectCollection.getReference().getCacheObject(jdbcObj, engineName, pid, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData())).get(expiry + "");
                        if (expiryDuration1 != null) {
                            activityOutput.append(xmlGenerator.writeValueOf("ExpiryDuration", expiryDuration1.toString()));
                        } 
                    }
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfEntryRules", String.valueOf(rs1Temp.getInt(10))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfExitRules", String.valueOf(rs1Temp.getInt(11))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfStreams", String.valueOf(rs1Temp.getInt(12))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfInterfaces", String.valueOf(rs1Temp.getInt(13))));
                    activityOutput.append("</ActivityInfo>");
                    i++;
                }
                if (rs1Temp != null) {
                    rs1Temp.close();
                }

                cStmtTemp.close();
                activityOutput.append("</ActivityList>");
                if (i == 0) {
                    errCode = 18; //Invalid activity
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }
                break;
            }
            if (errCode == 0) {
                sOutputXML = new StringBuffer(500);
                sOutputXML.append(xmlGenerator.createOutputFile("WFGetProcessDefinition"));
                sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                sOutputXML.append(activityOutput);
                sOutputXML.append(xmlGenerator.closeOutputFile("WFGetProcessDefinition"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 15; 	//JDBC exception
            subErrCode = 801;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subErrDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                } 
            } else {
                subErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 802;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 803;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = e.getErrorCode();
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        }  catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (cStmtTemp != null) {
                    cStmtTemp.close();
                    cStmtTemp = null;
                }
            } catch (Exception e) {
            }
            if (errCode != 0) {
                throw new WFSException(errCode, subErrCode, errType, errDesc, subErrDesc);
            }
        }
        return sOutputXML.toString();
    }

    /**
     * Gathers a process definition and all of its related tables and writes them out as one XML document.
     */
    public String WFGetProcessInfo(Connection connection, XMLParser inParser, XMLGenerator xmlGen) throws JTSException,
            WFSException {
        StringBuffer outString = null;
        PreparedStatement stmt = null;
        String engineName = inParser.getValueOf("EngineName");
        int mainCode = 0, subCode = 0, connectedSite = 0;
        int iloop;
        String error = null, desc = null, errorType = "TEMPORARY";
        ResultSet rs_ProcessDefTable = null;
        int dbtype = 0;
        try {
            int iSessionID = inParser.getIntOf("SessionId", 0, true);
            int iProcessDefID = inParser.getIntOf("ProcessDefinitionId", 0, false);
            engineName = inParser.getValueOf("EngineName");
            dbtype = (ServerProperty.getReference()).getDBType(engineName);
            WFParticipant sessionUserWFParticipant = null;
            StringBuffer outputBuf = new StringBuffer(5120);
            char cMassConfigXML = inParser.getCharOf("OmniService", 'N', true);
            boolean bConsiderExternalTable = false;
            if (inParser.getValueOf("ExtTableDataFlag", "N", true).equalsIgnoreCase("Y")) {
                bConsiderExternalTable = true;
            }
            if (cMassConfigXML == 'Y') {
                sessionUserWFParticipant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale
                        .getDefault().toString());
            } else {
                sessionUserWFParticipant = WFSUtil.WFCheckSession(connection, iSessionID);
            }
            if (sessionUserWFParticipant == null) {
                error = WFSErrorMsg.getMessage(mainCode);
                desc = error;
                throw new WFSException(11, connectedSite, errorType, error, desc);
            }
            WFParticipant participant;
            participant = sessionUserWFParticipant;
            String status;
            status = "";
            String carry;
            carry = "";
            int remScratch, remComplete, moreData;
            remScratch = remComplete = moreData = 0;
            participant.getid();
            participant.gettype();
            outputBuf.append("\n<Process>\n");
            stmt = connection.prepareStatement(" SELECT ProcessDefId, VersionNo, ProcessName, ProcessState,"
                    + " RegPrefix, RegSuffix,"
                    + " RegStartingNo, ProcessTurnAroundTime, RegSeqLength,"
                    + "ThresholdRoutingCount" + " FROM "
                    + " processdeftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE"
                    + " ProcessDefId = ?");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            if (!rs_ProcessDefTable.next()) {
                error = WFSErrorMsg.getMessage(mainCode);
                desc = error;
                throw new WFSException(2, connectedSite, errorType, error, desc);
            }
            outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                    .getString("ProcessDefId")));
            outputBuf.append(xmlGen.writeValueOf("VersionNo", rs_ProcessDefTable.getString("VersionNo")));
            outputBuf.append(xmlGen
                    .writeValueOf("ProcessName", rs_ProcessDefTable.getString("ProcessName")));
            outputBuf.append(xmlGen.writeValueOf("ProcessState", rs_ProcessDefTable
                    .getString("ProcessState")));
            outputBuf.append(xmlGen.writeValueOf("RegPrefix", rs_ProcessDefTable.getString("RegPrefix")));
            outputBuf.append(xmlGen.writeValueOf("RegSuffix", rs_ProcessDefTable.getString("RegSuffix")));
            outputBuf.append(xmlGen.writeValueOf("RegStartingNo", String.valueOf(rs_ProcessDefTable
                    .getInt("RegStartingNo"))));
            outputBuf.append(xmlGen
                    .writeValueOf("RegSeqLength", String.valueOf(rs_ProcessDefTable.getInt("RegSeqLength"))));
            outputBuf.append(xmlGen.writeValueOf("ThresholdRoutingCount", String.valueOf(rs_ProcessDefTable
                    .getInt("ThresholdRoutingCount"))));
            int processTurnAroundTime = 0;
            processTurnAroundTime = rs_ProcessDefTable.getInt("ProcessTurnAroundTime");
            if (processTurnAroundTime > 0) {
                HashMap tmpObj = null;
                tmpObj = (HashMap) CachedObjectCollection.getReference().getCacheObject(connection,
                        engineName, iProcessDefID, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                WFDuration tat = (WFDuration) tmpObj.get(processTurnAroundTime + "");
                if (tat != null) {
                    outputBuf.append(xmlGen.writeValueOf("ProcessTurnAroundTime", tat.toString()));
                }
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection.prepareStatement("Select dmsSessionId From WFRoutingServerInfo");
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                outputBuf.append(xmlGen.writeValueOf("DMSSessionId", rs_ProcessDefTable
                        .getString("dmsSessionId")));
                break;
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection.prepareStatement("Select CabinetName ,RouteFolderId ,ScratchFolderId "
                    + ",WorkFlowFolderId ," + "CompletedFolderId ,  DiscardFolderId  from ProcessDefTable a "
                    + WFSUtil.getTableLockHintStr(dbtype) + " LEFT OUTER JOIN RouteFolderDefTable b " + ""
                    + WFSUtil.getTableLockHintStr(dbtype) + " ON a.ProcessDefId = b.ProcessDefId "
                    + " where a.ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            boolean bFoldersFound = false;
            while (rs_ProcessDefTable.next()) {
                if (!bFoldersFound) {
                    bFoldersFound = true;
                    outputBuf.append("<ProcessFolders>");
                }

                outputBuf.append(xmlGen.writeValueOf("CabinetName", rs_ProcessDefTable
                        .getString("CabinetName")));
                outputBuf.append(xmlGen.writeValueOf("RouteFolderId", rs_ProcessDefTable
                        .getString("RouteFolderId")));
                outputBuf.append(xmlGen.writeValueOf("ScratchFolderId", rs_ProcessDefTable
                        .getString("ScratchFolderId")));
                outputBuf.append(xmlGen.writeValueOf("WorkFlowFolderId", rs_ProcessDefTable
                        .getString("WorkFlowFolderId")));
                outputBuf.append(xmlGen.writeValueOf("CompletedFolderId", rs_ProcessDefTable
                        .getString("CompletedFolderId")));
                outputBuf.append(xmlGen.writeValueOf("DiscardFolderId", rs_ProcessDefTable
                        .getString("DiscardFolderId")));
                break;
            }
            if (bFoldersFound) {
                outputBuf.append("</ProcessFolders>");
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection
                    .prepareStatement("Select DatabaseName ,DatabaseType ,UserId ,PWD "
                            + ",TableName, ExtObjId, HostName, Service, Port " + " FROM "
                            + " extdbconftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " ProcessDefId = ? And ExtObjId = 1 ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("<ExternalTable>");
            if (rs_ProcessDefTable.next()) {
                outputBuf.append("\n");
                outputBuf.append(xmlGen.writeValueOf("DatabaseName", rs_ProcessDefTable
                        .getString("DatabaseName")));
                outputBuf.append(xmlGen.writeValueOf("DatabaseType", rs_ProcessDefTable
                        .getString("DatabaseType")));
                outputBuf.append(xmlGen.writeValueOf("UserId", rs_ProcessDefTable.getString("UserId")));
                outputBuf.append(xmlGen.writeValueOf("TableName", rs_ProcessDefTable.getString("TableName")));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable.getString("ExtObjId")));
                outputBuf.append(xmlGen.writeValueOf("HostName", rs_ProcessDefTable.getString("HostName")));
                outputBuf.append(xmlGen.writeValueOf("Service", rs_ProcessDefTable.getString("Service")));
                outputBuf.append(xmlGen.writeValueOf("Port", rs_ProcessDefTable.getString("Port")));
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            stmt = connection
                    .prepareStatement("Select Rec1, Rec2, Rec3, Rec4, Rec5 " + " FROM "
                            + " recordmappingtable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            if (rs_ProcessDefTable.next()) {
                outputBuf.append(xmlGen.writeValueOf("Rec1", rs_ProcessDefTable.getString("Rec1")));
                outputBuf.append(xmlGen.writeValueOf("Rec2", rs_ProcessDefTable.getString("Rec2")));
                outputBuf.append(xmlGen.writeValueOf("Rec3", rs_ProcessDefTable.getString("Rec3")));
                outputBuf.append(xmlGen.writeValueOf("Rec4", rs_ProcessDefTable.getString("Rec4")));
                outputBuf.append(xmlGen.writeValueOf("Rec5", rs_ProcessDefTable.getString("Rec5")));
                outputBuf.append("\n");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            outputBuf.append("</ExternalTable>");
            stmt = connection.prepareStatement("Select SystemDefinedName,"
                    + " UserDefinedName, VariableType, VariableScope, ExtObjId," + " DefaultValue,"
                    + " VariableId, Unbounded" + " FROM " + " varmappingtable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE" + " ProcessDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<VariableMappings>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<VariableMapping>\n");
                outputBuf.append(xmlGen.writeValueOf("SystemDefinedName", rs_ProcessDefTable
                        .getString("SystemDefinedName")));
                outputBuf.append(xmlGen.writeValueOf("UserDefinedName", rs_ProcessDefTable
                        .getString("UserDefinedName")));
                outputBuf.append(xmlGen.writeValueOf("VariableType", rs_ProcessDefTable
                        .getString("VariableType")));
                outputBuf.append(xmlGen.writeValueOf("VariableScope", rs_ProcessDefTable
                        .getString("VariableScope")));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable.getString("ExtObjId")));
                outputBuf.append(xmlGen.writeValueOf("DefaultValue", rs_ProcessDefTable
                        .getString("DefaultValue")));
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable.getString("VariableId")));
                outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                outputBuf.append("\n</VariableMapping>");

            }
            outputBuf.append("\n</VariableMappings>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            // UDT
            stmt = connection.prepareStatement("SELECT ParentTypeId, TypeFieldId, FieldName"
                    + ", WFType, TypeId, Unbounded" + " FROM " + " WFTypeDefTable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? " + "ORDER BY ParentTypeId, TypeFieldId ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<UserDefinedTypeInfo>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<UserDefinedType>\n");
                outputBuf.append(xmlGen.writeValueOf("ParentTypeId", rs_ProcessDefTable
                        .getString("ParentTypeId")));
                outputBuf
                        .append(xmlGen.writeValueOf("TypeFieldId", rs_ProcessDefTable.getString("TypeFieldId")));
                outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable.getString("FieldName")));
                outputBuf.append(xmlGen.writeValueOf("WFType", rs_ProcessDefTable.getString("WFType")));
                outputBuf.append(xmlGen.writeValueOf("TypeId", rs_ProcessDefTable.getString("TypeId")));
                outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                outputBuf.append("\n</UserDefinedType>");
            }
            outputBuf.append("\n</UserDefinedTypeInfo>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;

            // UDV
            stmt = connection.prepareStatement("SELECT VariableId, VarFieldId, TypeId, TypeFieldId"
                    + ", ParentVarFieldId" + " FROM " + " WFUDTVarMappingTable " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? " + "ORDER BY VariableId, VarFieldId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<UserDefinedVarInfo>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<UserDefinedVar>\n");
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable.getString("VariableId")));
                outputBuf
                        .append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable.getString("VarFieldId")));
                outputBuf.append(xmlGen.writeValueOf("TypeId", rs_ProcessDefTable.getString("TypeId")));
                outputBuf.append(xmlGen.writeValueOf("TypeFieldId", rs_ProcessDefTable.getString("TypeFieldId")));
                outputBuf.append(xmlGen.writeValueOf("ParentVarFieldId", rs_ProcessDefTable
                        .getString("ParentVarFieldId")));
                outputBuf.append("\n</UserDefinedVar>");
            }
            outputBuf.append("\n</UserDefinedVarInfo>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;

            stmt = connection.prepareStatement("Select ExceptionId, "
                    + "ExceptionName, Description" + " FROM " + " exceptiondeftable  " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? order by ExceptionId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<Exceptions>");
            while (rs_ProcessDefTable.next()) {
                outputBuf.append("\n<Exception>\n");
                outputBuf.append(xmlGen.writeValueOf("ExceptionId", rs_ProcessDefTable
                        .getString("ExceptionId")));
                outputBuf.append(xmlGen.writeValueOf("ExceptionName", rs_ProcessDefTable
                        .getString("ExceptionName")));
                outputBuf.append(xmlGen.writeValueOf("Description", rs_ProcessDefTable
                        .getString("Description")));
                outputBuf.append("\n</Exception>");
            }
            outputBuf.append("\n</Exceptions>\n");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            Vector vTriggers = new Vector();
            stmt = connection.prepareStatement("Select TriggerId, TriggerName, TriggerType, TriggerTypeName,"
                    + " Description" + " FROM " + " triggerdeftable  " + WFSUtil.getTableLockHintStr(dbtype)
                    + " WHERE ProcessDefId = ? order by triggerId ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                trigger trig = new trigger();
                trig.iTriggerId = rs_ProcessDefTable.getInt("TriggerId");
                trig.strTriggerName = rs_ProcessDefTable.getString("TriggerName");
                trig.strTriggerType = rs_ProcessDefTable.getString("TriggerType");
                trig.strTriggerTypeName = rs_ProcessDefTable.getString("TriggerTypeName");
                trig.strDescription = rs_ProcessDefTable.getString("Description");
                vTriggers.add(trig);
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            trigger triggerObj = null;
            outputBuf.append("\n<Triggers>\n");
            for (int j = 0; j < vTriggers.size(); j++) {
                triggerObj = (trigger) vTriggers.get(j);
                outputBuf.append("\n<Trigger>\n");
                outputBuf.append(xmlGen.writeValueOf("TriggerId", String.valueOf(triggerObj.iTriggerId)));
                outputBuf.append(xmlGen.writeValueOf("TriggerName", triggerObj.strTriggerName));
                outputBuf.append(xmlGen.writeValueOf("TriggerType", triggerObj.strTriggerType));
                outputBuf.append(xmlGen.writeValueOf("TriggerTypeName", triggerObj.strTriggerTypeName));
                outputBuf.append(xmlGen.writeValueOf("Description", triggerObj.strDescription));
                outputBuf.append(xmlGen.writeValueOf("AssociatedTAId", triggerObj.strAssociatedTAId));
                outputBuf.append("\n<Definition>\n");
                if (triggerObj.strTriggerType.trim().equalsIgnoreCase("M")) {
                    stmt = connection.prepareStatement("Select Subject,"
                            + " FromUser, VariableIdFrom, VarFieldIdFrom, FromUserType, ExtObjIdFromUser,"
                            + " ToUser, VariableIdTo, VarFieldIdTo, ToType, ExtObjIdTo,"
                            + " CCUser, VariableIdCC, VarFieldIdCC,  CCType, ExtObjIdCC,"
                            + " Message, BCCUser, VariableIdBCC, VarFieldIdBCC, BCCType, ExtObjIdBCC,"
                            + " MailPriority, VariableIdMailPriority, VarFieldIdMailPriority, MailPriorityType,"
                            + " ExtObjIdMailPriority" + " FROM " + " mailtriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("Subject", rs_ProcessDefTable
                                .getString("Subject")));
                        outputBuf.append(xmlGen.writeValueOf("FromUser", rs_ProcessDefTable
                                .getString("FromUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdFrom", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdFrom"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdFrom", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdFrom"))));
                        outputBuf.append(xmlGen.writeValueOf("FromUserType", rs_ProcessDefTable
                                .getString("FromUserType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdFromUser", rs_ProcessDefTable
                                .getString("ExtObjIdFromUser")));
                        outputBuf.append(xmlGen.writeValueOf("ToUser", rs_ProcessDefTable
                                .getString("ToUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdTo", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdTo"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdTo", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdTo"))));
                        outputBuf.append(xmlGen.writeValueOf("ToType", rs_ProcessDefTable.getString("ToType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdTo", rs_ProcessDefTable
                                .getString("ExtObjIdTo")));
                        outputBuf.append(xmlGen.writeValueOf("CCUser", rs_ProcessDefTable.getString("CCUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdCC"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdCC"))));
                        outputBuf.append(xmlGen.writeValueOf("CCType", rs_ProcessDefTable.getString("CCType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdCC", rs_ProcessDefTable
                                .getString("ExtObjIdCC")));
                        outputBuf
                                .append(xmlGen.writeValueOf("BCCUser", rs_ProcessDefTable.getString("BCCUser")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdBCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdBCC"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdBCC", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdBCC"))));
                        outputBuf
                                .append(xmlGen.writeValueOf("BCCType", rs_ProcessDefTable.getString("BCCType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdBCC", rs_ProcessDefTable
                                .getString("ExtObjIdBCC")));
                        outputBuf.append(xmlGen.writeValueOf("MailPriority", rs_ProcessDefTable
                                .getString("MailPriority")));
                        outputBuf.append(xmlGen.writeValueOf("VariableIdMailPriority", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableIdMailPriority"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldIdMailPriority", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldIdMailPriority"))));
                        outputBuf.append(xmlGen.writeValueOf("MailPriorityType", rs_ProcessDefTable
                                .getString("MailPriorityType")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjIdMailPriority", rs_ProcessDefTable
                                .getString("ExtObjIdMailPriority")));
                        outputBuf.append("<Message>");
                        Object[] tmpData = WFSUtil
                                .getBIGData(connection, rs_ProcessDefTable, "Message", dbtype, null);
                        outputBuf.append(tmpData[0]);
                        outputBuf.append("</Message>");
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("D")) {
                    stmt = connection.prepareStatement("Select VariableName,"
                            + " Type, ExtObjId " + " FROM " + " dataentrytriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("VariableName", rs_ProcessDefTable
                                .getString("VariableName")));
                        outputBuf.append(xmlGen.writeValueOf("Type", rs_ProcessDefTable.getString("Type")));
                        outputBuf.append(xmlGen.writeValueOf("ExtObjId", rs_ProcessDefTable
                                .getString("ExtObjId")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("S")
                        || triggerObj.strTriggerType.trim().equalsIgnoreCase("C")) {
                    if (triggerObj.strTriggerType.trim().equalsIgnoreCase("C")) {
                        stmt = connection
                                .prepareStatement("select WorkstepName, VariableId, VarFieldId, Type,"
                                        + " GenerateSameParent " + " from " + " WFCreateChildWITable  "
                                        + WFSUtil.getTableLockHintStr(dbtype) + " where processdefid = ?"
                                        + " and triggerId = ? ");
                        stmt.setInt(1, iProcessDefID);
                        stmt.setInt(2, triggerObj.iTriggerId);
                        stmt.execute();
                        rs_ProcessDefTable = stmt.getResultSet();
                        outputBuf.append("\n<CreateChildWIActivities>\n");
                        while (rs_ProcessDefTable.next()) {
                            outputBuf.append("\n<Activity>\n");
                            outputBuf.append(xmlGen.writeValueOf("ActivityName", rs_ProcessDefTable
                                    .getString("WorkstepName")));
                            outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                                    .getString("VariableId")));
                            outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                                    .getString("VarFieldId")));
                            outputBuf.append(xmlGen.writeValueOf("VariableType", rs_ProcessDefTable
                                    .getString("Type")));
                            outputBuf.append(xmlGen.writeValueOf("GenerateSameParent", rs_ProcessDefTable
                                    .getString("GenerateSameParent")));
                            outputBuf.append("\n</Activity>\n");
                        }
                        outputBuf.append("\n</CreateChildWIActivities>\n");
                        if (rs_ProcessDefTable != null) {
                            rs_ProcessDefTable.close();
                            rs_ProcessDefTable = null;
                        }
                        stmt.close();
                        stmt = null;
                    }
                    stmt = connection.prepareStatement("Select Param1, Type1, ExtObjId1,"
                            + " VariableId_1, VarFieldId_1," + " Param2, Type2, ExtObjId2,"
                            + " VariableId_2, VarFieldId_2" + " FROM " + " datasettriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<Attributes>\n");
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<Attribute>\n");
                        outputBuf.append(xmlGen.writeValueOf("Param1", rs_ProcessDefTable.getString("Param1")));
                        outputBuf.append(xmlGen.writeValueOf("Type1", rs_ProcessDefTable.getString("Type1")));
                        outputBuf.append(xmlGen
                                .writeValueOf("ExtObjId1", rs_ProcessDefTable.getString("ExtObjId1")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId_1", rs_ProcessDefTable
                                .getString("VariableId_1")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", rs_ProcessDefTable
                                .getString("VarFieldId_1")));
                        outputBuf.append(xmlGen.writeValueOf("Param2", rs_ProcessDefTable.getString("Param2")));
                        outputBuf.append(xmlGen.writeValueOf("Type2", rs_ProcessDefTable.getString("Type2")));
                        outputBuf.append(xmlGen
                                .writeValueOf("ExtObjId2", rs_ProcessDefTable.getString("ExtObjId2")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId_2", rs_ProcessDefTable
                                .getString("VariableId_2")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", rs_ProcessDefTable
                                .getString("VarFieldId_2")));
                        outputBuf.append("\n</Attribute>\n");
                    }
                    outputBuf.append("\n</Attributes>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("X")) {
                    stmt = connection.prepareStatement("Select ExceptionName, Attribute,"
                            + " RaiseViewComment, ExceptionId " + " FROM " + " exceptiontriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ExceptionName", rs_ProcessDefTable
                                .getString("ExceptionName")));
                        outputBuf.append(xmlGen.writeValueOf("Attribute", rs_ProcessDefTable
                                .getString("Attribute")));
                        outputBuf.append(xmlGen.writeValueOf("RaiseViewComment", rs_ProcessDefTable
                                .getString("RaiseViewComment")));
                        outputBuf.append(xmlGen.writeValueOf("ExceptionId", rs_ProcessDefTable
                                .getString("ExceptionId")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("E")) {
                    stmt = connection.prepareStatement("Select FunctionName, ArgList,"
                            + " HttpPath " + " FROM " + " executetriggertable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf
                                .append(xmlGen.writeValueOf("FunctionName", rs_ProcessDefTable.getString("FunctionName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                        outputBuf.append(xmlGen.writeValueOf("HttpPath", rs_ProcessDefTable.getString("HttpPath")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("G")) {
                    stmt = connection.prepareStatement("Select FileName, ApplicationName,"
                            + " ArgList, GenDocType, format " + " FROM " + " generateresponsetable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + ", TemplateDefinitionTable "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                            + " TemplateDefinitionTable.ProcessDefId = GenerateResponseTable.ProcessDefId and"
                            + " FileName = TemplateFileName " + " AND TemplateDefinitionTable.processDefId = ?"
                            + " AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("FileName", rs_ProcessDefTable
                                .getString("FileName")));
                        outputBuf.append(xmlGen.writeValueOf("ApplicationName", rs_ProcessDefTable
                                .getString("ApplicationName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                        outputBuf.append(xmlGen.writeValueOf("GenDocType", rs_ProcessDefTable
                                .getString("GenDocType")));
                        outputBuf.append(xmlGen.writeValueOf("Format", rs_ProcessDefTable.getString("format")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("L")) {
                    stmt = connection.prepareStatement("Select ApplicationName, ArgList" + " FROM "
                            + " launchapptriggertable  " + WFSUtil.getTableLockHintStr(dbtype)
                            + " WHERE processDefId = ? AND TriggerId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, triggerObj.iTriggerId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ApplicationName", rs_ProcessDefTable
                                .getString("ApplicationName")));
                        outputBuf.append(xmlGen.writeValueOf("ArgList", rs_ProcessDefTable.getString("ArgList")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                } else if (triggerObj.strTriggerType.trim().equalsIgnoreCase("U")) {
                    stmt = connection.prepareStatement("Select ClassName, "
                            + "ExecutableClass, HttpPath" + " FROM " + " triggerTypeDefTable  "
                            + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ? " + "AND TypeName = ?");
                    stmt.setInt(1, iProcessDefID);
                    WFSUtil.DB_SetString(2, triggerObj.strTriggerTypeName.trim(), stmt, dbtype);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("ClassName", rs_ProcessDefTable
                                .getString("ClassName")));
                        outputBuf.append(xmlGen.writeValueOf("ExecutableClass", rs_ProcessDefTable
                                .getString("ExecutableClass")));
                        outputBuf.append(xmlGen.writeValueOf("HttpPath", rs_ProcessDefTable
                                .getString("HttpPath")));
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                        stmt.close();
                        stmt = null;
                    }
                }
                outputBuf.append("\n</Definition>\n");
                outputBuf.append("\n</Trigger>\n");
            }
            outputBuf.append("\n</Triggers>\n");
          
            // ------ Activity Creation
            outputBuf.append("\n<Activities>\n");
            stmt = connection.prepareStatement("Select ActivityId, BlockId, ActivityType, ActivityName,"
                    + " Description, NeverExpireFlag, Expiry, ExpiryActivity, "
                    + " TargetActivity, AllowReassignment, CollectNoOfInstances, PrimaryActivity,"
                    + " ExpireOnPrimaryFlag, TriggerId, " + " HoldExecutable, HoldTillVariable, ExtObjId, "
                    + " MainClientInterface, ServerInterface, " + " WebclientInterface, ActivityTurnAroundTime,"
                    + " AppExecutionFlag, AppExecutionValue, ExpiryOperator, "
                    + "TATCalFlag, ExpCalFlag, " + " DeleteOnCollect, associatedActivityId FROM " + " ActivityTable  "
                    + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  order By ActivityId");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
             Activity activityObj = null;
               Vector vActivities = new Vector();
            while (rs_ProcessDefTable.next()) {
                activityObj = new Activity();
                activityObj.iActivityId = rs_ProcessDefTable.getInt("ActivityId");
                activityObj.iBlockId = rs_ProcessDefTable.getInt("BlockId");
                activityObj.iActivityType = rs_ProcessDefTable.getInt("ActivityType");
                activityObj.strActivityName = rs_ProcessDefTable.getString("ActivityName");
                activityObj.strDescription = rs_ProcessDefTable.getString("Description");
                activityObj.strNeverExpireFlag = rs_ProcessDefTable.getString("NeverExpireFlag");
                // Expiry is stored as text; a non-numeric value counts as no expiry
                String expiryStr = rs_ProcessDefTable.getString("Expiry");

                int expiry;
                try {
                    expiry = Integer.parseInt(expiryStr);
                } catch (NumberFormatException nfe) {
                    expiry = 0;
                }

                int actTAT = 0;
                HashMap hDuration = (HashMap) CachedObjectCollection.getReference()
                        .getCacheObject(connection, engineName, iProcessDefID,
                                "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                if (expiry > 0) {
                    activityObj.expiryDuration = (WFDuration) hDuration.get(expiry + "");
                } else {
                    activityObj.expiryDuration = null;
                }
                actTAT = rs_ProcessDefTable.getInt("ActivityTurnAroundTime");
                if (actTAT > 0) {
                    activityObj.actTATDuration = (WFDuration) hDuration.get(actTAT + "");
                } else {
                    activityObj.actTATDuration = null;
                }
                activityObj.strExpiryActivity = rs_ProcessDefTable.getString("ExpiryActivity");
                activityObj.iTargetActivity = rs_ProcessDefTable.getInt("TargetActivity");
                activityObj.strAllowReassignment = rs_ProcessDefTable.getString("AllowReassignment");
                activityObj.iCollectNoOfInstances = rs_ProcessDefTable.getInt("CollectNoOfInstances");
                activityObj.strPrimaryActivity = rs_ProcessDefTable.getString("PrimaryActivity");
                activityObj.strExpireOnPrimaryFlag = rs_ProcessDefTable.getString("ExpireOnPrimaryFlag");
                activityObj.iTriggerId = rs_ProcessDefTable.getInt("TriggerId");
                activityObj.strHoldExecutable = rs_ProcessDefTable.getString("HoldExecutable");
                activityObj.strHoldTillVariable = rs_ProcessDefTable.getString("HoldTillVariable");
                activityObj.iExtObjId = rs_ProcessDefTable.getInt("ExtObjId");
                activityObj.strMainClientInterface = rs_ProcessDefTable.getString("MainClientInterface");
                activityObj.strServerInterface = rs_ProcessDefTable.getString("ServerInterface");
                activityObj.strWebclientInterface = rs_ProcessDefTable.getString("WebclientInterface");
                activityObj.strAppExecutionFlag = rs_ProcessDefTable.getString("AppExecutionFlag");
                activityObj.strAppExecutionValue = rs_ProcessDefTable.getString("AppExecutionValue");
                activityObj.iExpiryOperator = rs_ProcessDefTable.getInt("ExpiryOperator");

                activityObj.tatCalFlag = rs_ProcessDefTable.getString("TATCalFlag");
                activityObj.expCalFlag = rs_ProcessDefTable.getString("ExpCalFlag");
                activityObj.deleteOnCollectFlag = rs_ProcessDefTable.getString("DeleteOnCollect");
                activityObj.associatedActivityId = rs_ProcessDefTable.getInt("associatedActivityId");
                vActivities.add(activityObj);
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            stmt.close();
            stmt = null;
            for (iloop = 0; iloop < vActivities.size(); iloop++) {
                activityObj = (Activity) vActivities.get(iloop);
                // ----Activity BEGIN
                outputBuf.append("\n<Activity>\n");
                outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(activityObj.iActivityId)));
                outputBuf.append(xmlGen.writeValueOf("BlockId", String.valueOf(activityObj.iBlockId)));
                outputBuf.append(xmlGen.writeValueOf("ActivityType", String
                        .valueOf(activityObj.iActivityType)));
                outputBuf.append(xmlGen.writeValueOf("ActivityName", activityObj.strActivityName));
                outputBuf.append(xmlGen.writeValueOf("Description", activityObj.strDescription));
                outputBuf.append(xmlGen.writeValueOf("NeverExpireFlag", activityObj.strNeverExpireFlag));
                if (activityObj.expiryDuration != null) {
                    outputBuf.append(xmlGen.writeValueOf("ExpiryDuration", activityObj.expiryDuration.toString()));
                }
                outputBuf.append(xmlGen.writeValueOf("ExpiryActivity", activityObj.strExpiryActivity));
                outputBuf
                        .append(xmlGen.writeValueOf("TargetActivity", String.valueOf(activityObj.iTargetActivity)));
                outputBuf.append(xmlGen.writeValueOf("AllowReassignment", activityObj.strAllowReassignment));
                outputBuf.append(xmlGen.writeValueOf("CollectNoOfInstances", String
                        .valueOf(activityObj.iCollectNoOfInstances)));
                outputBuf.append(xmlGen.writeValueOf("PrimaryActivity", activityObj.strPrimaryActivity));
                if (activityObj.iActivityType == 1
                        && activityObj.strPrimaryActivity != null
                        && activityObj.strPrimaryActivity.trim().equalsIgnoreCase("Y")) {
                    outputBuf.append(xmlGen.writeValueOf("DefaultWorkIntroduction", "Y"));
                }
                outputBuf.append(xmlGen.writeValueOf("ExpireOnPrimaryFlag", activityObj.strExpireOnPrimaryFlag));
                outputBuf.append(xmlGen.writeValueOf("TriggerId", String.valueOf(activityObj.iTriggerId)));
                outputBuf.append(xmlGen.writeValueOf("HoldExecutable", activityObj.strHoldExecutable));
                outputBuf.append(xmlGen.writeValueOf("HoldTillVariable", activityObj.strHoldTillVariable));
                outputBuf.append(xmlGen.writeValueOf("ExtObjId", String.valueOf(activityObj.iExtObjId)));
                outputBuf.append(xmlGen.writeValueOf("MainClientInterface", activityObj.strMainClientInterface));
                outputBuf.append(xmlGen.writeValueOf("ServerInterface", activityObj.strServerInterface));
                outputBuf.append(xmlGen.writeValueOf("WebclientInterface", activityObj.strWebclientInterface));
                if (activityObj.actTATDuration != null) {
                    outputBuf.append(xmlGen.writeValueOf("ActivityTurnAroundTime", activityObj.actTATDuration
                            .toString()));
                }
                outputBuf.append(xmlGen.writeValueOf("AppExecutionFlag", activityObj.strAppExecutionFlag));
                outputBuf.append(xmlGen.writeValueOf("AppExecutionValue", activityObj.strAppExecutionValue));
                outputBuf.append(xmlGen.writeValueOf("ExpiryOperator", String.valueOf(activityObj.iExpiryOperator)));
                outputBuf.append(xmlGen.writeValueOf("ActivityTatCalFlag", String
                        .valueOf(activityObj.tatCalFlag)));
                outputBuf.append(xmlGen.writeValueOf("ExpCalFlag", String.valueOf(activityObj.expCalFlag)));
                outputBuf.append(xmlGen.writeValueOf("DeleteOnCollectFlag", String
                        .valueOf(activityObj.deleteOnCollectFlag)));
                outputBuf.append(xmlGen.writeValueOf("AssociatedActivityId", String
                        .valueOf(activityObj.associatedActivityId)));
                stmt = connection.prepareStatement("Select StreamId FROM " + " StreamDefTable  "
                        + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  AND ActivityId = ? "
                        + "AND StreamName='Default'");
                stmt.setInt(1, iProcessDefID);
                stmt.setInt(2, activityObj.iActivityId);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                if (rs_ProcessDefTable.next()) {
                    outputBuf.append(xmlGen.writeValueOf("DefaultStream", rs_ProcessDefTable
                            .getString(1)));
                }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                stmt.close();
                stmt = null;
                // ------Subprocess Block
                if (activityObj.iActivityType == 18
                        || activityObj.iActivityType == 2) {
                    stmt = connection.prepareStatement("Select ImportedProcessName, ImportedFieldName,"
                            + " FieldDataType, FieldType," + " VariableId, VarFieldId, DisplayName " + " FROM "
                            + " ImportedProcessDeftable  " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE processDefId = ?  "
                            + "AND ActivityId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<SubProcessData>\n");
                    outputBuf.append("\n<ImportedProcessDefData>\n");
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<ImportedProcessDefinition>\n");
                        outputBuf.append(xmlGen.writeValueOf("ImportedProcessName", rs_ProcessDefTable
                                .getString("ImportedProcessName")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedFieldName", rs_ProcessDefTable
                                        .getString("ImportedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("FieldDataType", rs_ProcessDefTable
                                .getString("FieldDataType")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable
                                .getString("FieldType")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                                .getString("VariableId")));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                                .getString("VarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("DisplayName", rs_ProcessDefTable
                                .getString("DisplayName")));
                        outputBuf.append("\n</ImportedProcessDefinition>\n");
                    }
                    outputBuf.append("\n</ImportedProcessDefData>\n");
                    outputBuf.append("\n<InitiateWorkitemData>\n");
                    stmt = connection
                            .prepareStatement("Select ImportedProcessName, ImportedFieldName, MappedFieldName,"
                                    + " FieldType, MapType," + " ImportedVariableId, ImportedVarFieldId,"
                                    + " MappedVariableId, MappedVarFieldId, DisplayName "
                                    + " FROM " + " InitiateWorkitemDefTable  "
                                    + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                                    + "processDefId = ?  AND ActivityId = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<InitiateProcessDefinition>\n");
                        outputBuf.append(xmlGen.writeValueOf("ImportedProcessName", rs_ProcessDefTable
                                .getString("ImportedProcessName")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedFieldName", rs_ProcessDefTable
                                .getString("ImportedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("MappedFieldName", rs_ProcessDefTable
                                .getString("MappedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable
                                .getString("FieldType")));
                        outputBuf.append(xmlGen.writeValueOf("MapType", rs_ProcessDefTable
                                .getString("MapType")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedVariableId", rs_ProcessDefTable
                                .getString("ImportedVariableId")));
                        outputBuf.append(xmlGen.writeValueOf("ImportedVarFieldId", rs_ProcessDefTable
                                .getString("ImportedVarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("MappedVariableId", rs_ProcessDefTable
                                .getString("MappedVariableId")));
                        outputBuf.append(xmlGen.writeValueOf("MappedVarFieldId", rs_ProcessDefTable
                                .getString("MappedVarFieldId")));
                        outputBuf.append(xmlGen.writeValueOf("DisplayName", rs_ProcessDefTable
                                .getString("DisplayName")));
                        outputBuf.append("\n</InitiateProcessDefinition>\n");
                    }
                    outputBuf.append("\n</InitiateWorkitemData>\n");
                    outputBuf.append("\n</SubProcessData>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    stmt.close();
                    stmt = null;
                }
                // Export Block
                if (activityObj.iActivityType == 20) {
                    stmt = connection.prepareStatement("SELECT TableName " + " FROM " + " WFExportTable "
                            + WFSUtil.getTableLockHintStr(dbtype) + " Where ProcessDefID = ? AND ActivityID = ? ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();
                    outputBuf.append("\n<ExportData>\n");
                    if (rs_ProcessDefTable.next()) {
                        outputBuf.append(xmlGen.writeValueOf("TableName", rs_ProcessDefTable
                                .getString("TableName")));
                    }
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                    stmt = connection
                            .prepareStatement(" SELECT FieldName, MappedFieldName, "
                                    + "DocTypeDefId ,VariableId, VarFieldId,"
                                    + "ExtMethodIndex,OrderId, ExportAllDocs" + " FROM " + " WFDataMapTable "
                                    + WFSUtil.getTableLockHintStr(dbtype) + " "
                                    + " WHERE ProcessDefID = ? AND ActivityID = ? "
                                    + " ORDER BY OrderId ");
                    stmt.setInt(1, iProcessDefID);
                    stmt.setInt(2, activityObj.iActivityId);
                    stmt.execute();
                    rs_ProcessDefTable = stmt.getResultSet();

                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("\n<FieldMapping>\n");
                        outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable
                                .getString("FieldName")));
                        outputBuf.append(xmlGen.writeValueOf("MappedFieldName", rs_ProcessDefTable
                                .getString("MappedFieldName")));
                        outputBuf.append(xmlGen.writeValueOf("VariableId", String
                                .valueOf(rs_ProcessDefTable.getInt("VariableId"))));
                        outputBuf.append(xmlGen.writeValueOf("VarFieldId", String
                                .valueOf(rs_ProcessDefTable.getInt("VarFieldId"))));
                        outputBuf.append(xmlGen.writeValueOf("DocTypeDefId", String
                                .valueOf(rs_ProcessDefTable.getInt("DocTypeDefId"))));
                        outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String
                                .valueOf(rs_ProcessDefTable.getInt("ExtMethodIndex"))));
                        outputBuf.append(xmlGen.writeValueOf("RuleID", String.valueOf(rs_ProcessDefTable
                                .getInt("OrderId"))));
                        outputBuf.append(xmlGen.writeValueOf("ExportAllDocs", rs_ProcessDefTable
                                .getString("ExportAllDocs")));
                        outputBuf.append("\n</FieldMapping>\n");
                    }
                    outputBuf.append("\n</ExportData>\n");
                    if (rs_ProcessDefTable != null) {
                        rs_ProcessDefTable.close();
                        rs_ProcessDefTable = null;
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                }
                // Export Block - End
                stmt = connection.prepareStatement("Select RuleType, RuleOrderId,"
                        + " RuleId, ConditionOrderId, Param1, Type1,"
                        + " ExtObjId1, VariableId_1, VarFieldId_1, Param2, Type2,"
                        + " ExtObjId2, VariableId_2, VarFieldId_2, Operator, LogicalOp"
                        + " FROM " + " ruleconditiontable " + WFSUtil.getTableLockHintStr(dbtype) + " WHERE "
                        + "ProcessDefId = ?  AND ActivityId = ? " + " order by RuleType,RuleOrderID,"
                        + "RuleID,ConditionOrderID ASC");
                stmt.setInt(1, iProcessDefID);
                stmt.setInt(2, activityObj.iActivityId);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                RuleCondition ruleCondition = null;
                int curRuleId = -1;
                Vector vRules = new Vector();
                String curRuleType = "";
                int iRuleItr = 0;
                while (rs_ProcessDefTable.next()) {
                    ruleCondition = new RuleCondition();
                    ruleCondition.strRuleType = rs_ProcessDefTable.getString("RuleType");
                    ruleCondition.iRuleOrderId = rs_ProcessDefTable.getInt("RuleOrderId");
                    ruleCondition.iRuleId = rs_ProcessDefTable.getInt("RuleId");
                    ruleCondition.iConditionOrderId = rs_ProcessDefTable.getInt("ConditionOrderId");
                    ruleCondition.strParam1 = rs_ProcessDefTable.getString("Param1");
                    ruleCondition.strType1 = rs_ProcessDefTable.getString("Type1");
                    ruleCondition.iExtObjId1 = rs_ProcessDefTable.getInt("ExtObjId1");
                    ruleCondition.strVariableId_1 = rs_ProcessDefTable.getString("VariableId_1");
                    ruleCondition.strVarFieldId_1 = rs_ProcessDefTable.getString("VarFieldId_1");
                    ruleCondition.strParam2 = rs_ProcessDefTable.getString("Param2");
                    ruleCondition.strType2 = rs_ProcessDefTable.getString("Type2");
                    ruleCondition.iExtObjId2 = rs_ProcessDefTable.getInt("ExtObjId2");
                    ruleCondition.strVariableId_2 = rs_ProcessDefTable.getString("VariableId_2");
                    ruleCondition.strVarFieldId_2 = rs_ProcessDefTable.getString("VarFieldId_2");
                    ruleCondition.strOperator = rs_ProcessDefTable.getString("Operator");
                    ruleCondition.strLogicalOp = rs_ProcessDefTable.getString("LogicalOp");
                    vRules.add(iRuleItr++, ruleCondition);
                }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                stmt.close();
                stmt = null;
                for (int i = 0; i < vRules.size(); i++) {
                    ruleCondition = (RuleCondition) vRules.get(i);
                    // New Rule
                    if (ruleCondition.iRuleId != curRuleId
                            || !ruleCondition.strRuleType.equalsIgnoreCase(curRuleType)) {
                        // ----Rule BEGIN
                        if (i == 0) {
                            outputBuf.append("\n<Rules>\n");
                        } else {
                            outputBuf.append("\n</Conditions>\n");
                            outputBuf.append("\n</Rule>\n");
                        }
                        outputBuf.append("\n<Rule>\n");
                        // ------Operations BEGIN
                        outputBuf.append("<Operations>\n");
                        if (ruleCondition.strRuleType.trim().equalsIgnoreCase("S")) {
                            outputBuf.append("\n<Operation>\n");
                            String strOperation = "STREAM";
                            outputBuf.append(xmlGen.writeValueOf("OperationType", strOperation));
                            outputBuf.append(xmlGen.writeValueOf("StreamId", String.valueOf(ruleCondition.iRuleId)));
                            outputBuf.append("\n</Operation>\n");
                        } else {
                            stmt = connection.prepareStatement("Select RuleType, RuleId,"
                                    + " OperationType, Param1, Type1, ExtObjId1, VariableId_1, VarFieldId_1, "
                                    + " Param2, Type2, ExtObjId2, VariableId_2, VarFieldId_2,"
                                    + " Param3, Type3, ExtObjId3, VariableId_3, VarFieldId_3,"
                                    + " Operator, OperationOrderId, CommentFlag, RuleCalFlag ,FunctionType"
                                    + " FROM " + " ruleoperationtable  " + WFSUtil.getTableLockHintStr(dbtype)
                                    + " WHERE " + "processDefId = ?  AND ActivityId = ? AND RuleId = ?"
                                    + " AND RuleType =? ORDER BY OperationOrderId");
                            stmt.setInt(1, iProcessDefID);
                            stmt.setInt(2, activityObj.iActivityId);
                            stmt.setInt(3, ruleCondition.iRuleId);
                            WFSUtil.DB_SetString(4, ruleCondition.strRuleType, stmt, dbtype);
                            stmt.execute();
                            rs_ProcessDefTable = stmt.getResultSet();
                            while (rs_ProcessDefTable.next()) {
                                // ------Operation BEGIN
                                outputBuf.append("\n<Operation>\n");
                                outputBuf.append(xmlGen.writeValueOf("RuleType", rs_ProcessDefTable
                                        .getString("RuleType")));
                                outputBuf.append(xmlGen.writeValueOf("RuleId", rs_ProcessDefTable
                                        .getString("RuleId")));
                                int optype = rs_ProcessDefTable.getInt("OperationType");
                                outputBuf.append(xmlGen.writeValueOf("OperationType", rs_ProcessDefTable
                                        .getString("OperationType")));
                                outputBuf.append(xmlGen.writeValueOf("Param1", rs_ProcessDefTable
                                        .getString("Param1")));
                                outputBuf.append(xmlGen.writeValueOf("Type1", rs_ProcessDefTable
                                        .getString("Type1")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_1", rs_ProcessDefTable
                                        .getString("VariableId_1")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", rs_ProcessDefTable
                                        .getString("VarFieldId_1")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId1", rs_ProcessDefTable
                                        .getString("ExtObjId1")));
                                outputBuf.append(xmlGen.writeValueOf("Param2", rs_ProcessDefTable
                                        .getString("Param2")));
                                outputBuf.append(xmlGen.writeValueOf("Type2", rs_ProcessDefTable
                                        .getString("Type2")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId2", rs_ProcessDefTable
                                        .getString("ExtObjId2")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_2", rs_ProcessDefTable
                                        .getString("VariableId_2")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", rs_ProcessDefTable
                                        .getString("VarFieldId_2")));
                                String type = rs_ProcessDefTable.getString("Type3");
                                String operator = rs_ProcessDefTable.getString("Param3");
                                if ((optype == 24 || optype == 26)
                                        && operator != null && type != null && !operator.equalsIgnoreCase("")
                                        && !type.equalsIgnoreCase("")) {
                                    String escalationDuration = "";
                                    int expiry = 0;
                                    outputBuf.append("<Param3>");
                                    String strParam3 = "";
                                    String escalationMode = "";
                                    int begIdx, endIdx, begIdx1, endIdx1;
                                    strParam3 = operator.trim();
                                    if ((begIdx = strParam3.indexOf("<Expression>")) >= 0) {
                                        endIdx = strParam3.indexOf("</Expression>");
                                        begIdx1 = strParam3.indexOf("<Mode>");
                                        endIdx1 = strParam3.indexOf("</Mode>");
                                        escalationDuration = strParam3.substring(begIdx + 12, endIdx);
                                        expiry = Integer.parseInt(escalationDuration);
                                        escalationMode = strParam3.substring(begIdx1 + 6, endIdx1);
                                        outputBuf.append(xmlGen.writeValueOf("Mode", escalationMode));
                                    } else {
                                        expiry = Integer.parseInt(strParam3);
                                    }
                                    if (expiry > 0) {
                                        HashMap hDur = null;
                                        hDur = (HashMap) CachedObjectCollection.getReference()
                                                .getCacheObject(connection, engineName, iProcessDefID,
                                                        "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
                                        WFDuration duration = (WFDuration) hDur.get(expiry + "");
                                        if (duration != null) {
                                            outputBuf.append(xmlGen.writeValueOf("EscalationDuration", duration
                                                    .toString()));
                                        }
                                    }
                                    outputBuf.append("</Param3>");
                                } else {
                                    outputBuf.append(xmlGen.writeValueOf("Param3", rs_ProcessDefTable
                                            .getString("Param3")));
                                }
                                outputBuf.append(xmlGen.writeValueOf("Type3", rs_ProcessDefTable
                                        .getString("Type3")));
                                outputBuf.append(xmlGen.writeValueOf("ExtObjId3", rs_ProcessDefTable
                                        .getString("ExtObjId3")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId_3", rs_ProcessDefTable
                                        .getString("VariableId_3")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId_3", rs_ProcessDefTable
                                        .getString("VarFieldId_3")));
                                outputBuf.append(xmlGen.writeValueOf("Operator", rs_ProcessDefTable
                                        .getString("Operator")));
                                outputBuf.append(xmlGen.writeValueOf("OperationOrderId", rs_ProcessDefTable
                                        .getString("OperationOrderId")));
                                outputBuf.append(xmlGen.writeValueOf("CommentFlag", rs_ProcessDefTable
                                        .getString("CommentFlag")));
                                outputBuf.append(xmlGen.writeValueOf("RuleCalFlag", rs_ProcessDefTable
                                        .getString("RuleCalFlag")));
                                outputBuf.append(xmlGen.writeValueOf("FunctionType", rs_ProcessDefTable
                                        .getString("FunctionType")));
                                outputBuf.append("\n</Operation>");

                                // ------Operation END
                            }
                            if (rs_ProcessDefTable != null) {
                                rs_ProcessDefTable.close();
                                rs_ProcessDefTable = null;
                            }
                            if (stmt != null) {
                                stmt.close();
                                stmt = null;
                            }
                        }
                        outputBuf.append("\n</Operations>\n");

                        outputBuf.append("<Conditions>\n");
                    }
                    outputBuf.append("<Condition>\n");
                    outputBuf.append(xmlGen.writeValueOf("RuleType", ruleCondition.strRuleType));
                    outputBuf.append(xmlGen.writeValueOf("RuleOrderId", String
                            .valueOf(ruleCondition.iRuleOrderId)));
                    outputBuf.append(xmlGen.writeValueOf("RuleId", String.valueOf(ruleCondition.iRuleId)));
                    outputBuf.append(xmlGen.writeValueOf("ConditionOrderId", String
                            .valueOf(ruleCondition.iConditionOrderId)));
                    outputBuf.append(xmlGen.writeValueOf("Param1", ruleCondition.strParam1));
                    outputBuf.append(xmlGen.writeValueOf("Type1", ruleCondition.strType1));
                    outputBuf.append(xmlGen.writeValueOf("ExtObjId1", String.valueOf(ruleCondition.iExtObjId1)));
                    outputBuf.append(xmlGen.writeValueOf("VariableId_1", ruleCondition.strVariableId_1));
                    outputBuf.append(xmlGen.writeValueOf("VarFieldId_1", ruleCondition.strVarFieldId_1));
                    outputBuf.append(xmlGen.writeValueOf("Param2", ruleCondition.strParam2));
                    outputBuf.append(xmlGen.writeValueOf("Type2", ruleCondition.strType2));
                    outputBuf.append(xmlGen.writeValueOf("ExtObjId2", String.valueOf(ruleCondition.iExtObjId2)));
                    outputBuf.append(xmlGen.writeValueOf("VariableId_2", ruleCondition.strVariableId_2));
                    outputBuf.append(xmlGen.writeValueOf("VarFieldId_2", ruleCondition.strVarFieldId_2));
                    outputBuf.append(xmlGen.writeValueOf("Operator", ruleCondition.strOperator));
                    outputBuf.append(xmlGen.writeValueOf("LogicalOp", ruleCondition.strLogicalOp));
                    outputBuf.append("\n</Condition>\n");
                    curRuleId = ruleCondition.iRuleId;
                    curRuleType = ruleCondition.strRuleType;
                }
                if (curRuleId > 0) {
                    outputBuf.append("\n</Conditions>\n");
                    outputBuf.append("\n</Rule>\n");
                    outputBuf.append("\n</Rules>\n");
                }
                outputBuf.append("\n</Activity>\n");
            }
            outputBuf.append("\n</Activities>\n");

            int iGInternal = 0;
            int iSInternal = 0;
            String sGInternal;
            String sSInternal;
            ArrayList webUniqueIdxInfo = null;
            ArrayList sapUniqueIdxInfo = null;
            // Opening bracket of the IN lists built below
            sGInternal = "( ";
            sSInternal = "( ";
            webUniqueIdxInfo = new ArrayList();
            sapUniqueIdxInfo = new ArrayList();
            stmt = connection
                    .prepareStatement("SELECT ActivityId, ExtMethodIndex, "
                            + " ProxyEnabled, TimeOutInterval, InvocationType, FunctionType, InputBuffer, OutputBuffer "
                            + " FROM WFWebServiceTable WHERE ProcessDefID = ?");
            stmt.setInt(1, iProcessDefID);
            rs_ProcessDefTable = stmt.executeQuery();
            // XML Generation for WebServices
            outputBuf.append("<WebServiceActivityData>");
            if (rs_ProcessDefTable != null) {
                while (rs_ProcessDefTable.next()) {
                    outputBuf.append("<WebServiceActivityInfo>");
                    int nActId = rs_ProcessDefTable.getInt("ActivityId");
                    int nMthIdx = rs_ProcessDefTable.getInt("ExtMethodIndex");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(nActId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(nMthIdx)));
                    outputBuf.append(xmlGen.writeValueOf("ProxyEnabled", rs_ProcessDefTable
                            .getString("ProxyEnabled")));
                    outputBuf.append(xmlGen.writeValueOf("TimeOutInterval", rs_ProcessDefTable
                            .getString("TimeOutInterval")));
                    outputBuf.append(xmlGen.writeValueOf("InvocationType", rs_ProcessDefTable
                            .getString("InvocationType")));
                    String functionType = rs_ProcessDefTable.getString("FunctionType");
                    outputBuf.append(xmlGen.writeValueOf("FunctionType", functionType));
                    outputBuf.append("<InputBuffer>");
                    Object[] tmpData = WFSUtil.getBIGData(connection, rs_ProcessDefTable, "InputBuffer", dbtype,
                            DatabaseTransactionServer.charSet);
                    outputBuf.append((String) tmpData[0]);
                    outputBuf.append("</InputBuffer>");
                    outputBuf.append("<OutputBuffer>");
                    tmpData = WFSUtil.getBIGData(connection, rs_ProcessDefTable, "OutputBuffer", dbtype,
                            DatabaseTransactionServer.charSet);
                    outputBuf.append((String) tmpData[0]);
                    outputBuf.append("</OutputBuffer>");

                    if (functionType.charAt(0) == 'G') {
                        if (iGInternal == 0) {
                            sGInternal = sGInternal + nMthIdx + " ";
                            iGInternal = 1;
                        } else {
                            sGInternal = sGInternal + ", " + nMthIdx + " ";

                        }
                    } else {
                        if (!webUniqueIdxInfo.contains(String.valueOf(nMthIdx))) {
                            webUniqueIdxInfo.add(String.valueOf(nMthIdx));
                        }
                        if (iSInternal == 0) {
                            sSInternal = sSInternal + nMthIdx + " ";
                            iSInternal = 1;
                        } else {
                            sSInternal = sSInternal + ", " + nMthIdx + " ";
                        }
                    }
                    outputBuf.append("</WebServiceActivityInfo>");
                } // End of while
            } // End of if
            if (iSInternal != 0) {
                sSInternal = sSInternal + " ) ";
            }
            if (iGInternal != 0) {
                sGInternal = sGInternal + " ) ";
            }
            // Closing ROOT element of the webservice activity element
            outputBuf.append("</WebServiceActivityData>");

            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for WebServices Ends
            int iSAPInternal = 0;
            String sSAPInternal = "( ";

            stmt = connection.prepareStatement("SELECT ActivityId, ExtMethodIndex,ConfigurationId"
                    + " FROM WFSAPAdapterAssocTable WHERE ProcessDefID = ?");
            stmt.setInt(1, iProcessDefID);
            rs_ProcessDefTable = stmt.executeQuery();
            // XML Generation for SAP
            outputBuf.append("<SAPActivityData>");
            if (rs_ProcessDefTable != null) {
                while (rs_ProcessDefTable.next()) {
                    int iCnfigId = rs_ProcessDefTable.getInt("ConfigurationId");
                    outputBuf.append("<SAPActivityInfo>");
                    int iActId = rs_ProcessDefTable.getInt("ActivityId");
                    int nMthIdx = rs_ProcessDefTable.getInt("ExtMethodIndex");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(iActId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(nMthIdx)));
                    outputBuf.append(xmlGen.writeValueOf("ConfigurationID", String.valueOf(iCnfigId)));

                    if (!sapUniqueIdxInfo.contains(String.valueOf(nMthIdx))) {
                        sapUniqueIdxInfo.add(String.valueOf(nMthIdx));
                    }
                    if (iSAPInternal == 0) {
                        sSAPInternal = sSAPInternal + nMthIdx + " ";
                        iSAPInternal = 1;
                    } else {
                        sSAPInternal = sSAPInternal + ", " + nMthIdx + " ";
                    }
                    outputBuf.append("</SAPActivityInfo>");
                } // End of while
            } // End of if
            if (iSAPInternal != 0) {
                sSAPInternal = sSAPInternal + " ) ";
            }
            // Closing ROOT element of the SAP activity element
            outputBuf.append("</SAPActivityData>");

            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for SAP Ends

            if (iGInternal != 0 || iSInternal != 0 || iSAPInternal != 0) {
                String sQuery = "SELECT ProcessDefId, DataStructureId, ExtMethodIndex, Name, Type,"
                        + " ParentIndex, Unbounded FROM " + " WFDataStructureTable WHERE ";
                if (iGInternal != 0) {
                    sQuery += (" ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ");
                }
                if (iSInternal != 0) {
                    if (iGInternal != 0) {
                        sQuery += " OR ";
                    }
                    sQuery += (" ProcessDefID = " + iProcessDefID + " AND ExtMethodIndex IN " + sSInternal + " ");
                }
                if (iSAPInternal != 0) {
                    if (iGInternal != 0 || iSInternal != 0) {
                        sQuery += " OR ";
                    }
                    sQuery += (" ProcessDefID = " + iProcessDefID + " AND ExtMethodIndex IN " + sSAPInternal + " ");
                }
                sQuery += " order by ProcessDefID, ExtMethodIndex, DataStructureId ";
                // Ordered by ProcessDefID and index so that entries are written in the sequence they are read
                stmt = connection.prepareStatement(sQuery);
                rs_ProcessDefTable = stmt.executeQuery();
                // Generate XML
                outputBuf.append("<DataStructureEntries>");
                if (rs_ProcessDefTable != null) {
                    while (rs_ProcessDefTable.next()) {
                        outputBuf.append("<DataStructureEntry>");
                        outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                                .getString("ProcessDefId")));
                        outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                                .getString("ExtMethodIndex")));
                        outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                                .getString("DataStructureId")));
                        outputBuf.append(xmlGen.writeValueOf("FieldName", rs_ProcessDefTable.getString("Name")));
                        outputBuf.append(xmlGen.writeValueOf("FieldType", rs_ProcessDefTable.getString("Type")));
                        outputBuf.append(xmlGen.writeValueOf("ParentIndex", rs_ProcessDefTable
                                .getString("ParentIndex")));
                        outputBuf
                                .append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable.getString("Unbounded")));
                        outputBuf.append("</DataStructureEntry>");
                    } // End of while
                } // End of if
                outputBuf.append("</DataStructureEntries>");
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }

            // External method definitions
            String reqString = " Select A.ProcessDefId, ExtAppName, WSDLURL, UserId, PWD,"
                    + " ExtMethodIndex, ExtAppType, ExtMethodName, ReturnType, MappingFile "
                    + " From " + " ExtMethodDefTable A " + WFSUtil.getTableLockHintStr(dbtype)
                    + " LEFT OUTER JOIN " + " WFWebserviceInfoTable B " + WFSUtil.getTableLockHintStr(dbtype)
                    + " ON (A.processdefid = B.processdefid AND A.searchcriteria = B.WSDLURLID) "
                    + " WHERE ( A.processDefId = " + iProcessDefID + " ";
            String extMethodReqString = null;
            if (iGInternal != 0) {
                extMethodReqString = reqString + " AND ExtMethodIndex NOT IN " + sGInternal + " ) "
                        + "OR ( ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ) ";
            } else {
                extMethodReqString = reqString + " ) ";
            }
            stmt = connection.prepareStatement(extMethodReqString);
            int j = 0;
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            while (rs_ProcessDefTable.next()) {
                j++;
                if (j == 1) {
                    outputBuf.append("\n<ExternalMethodInfoList>");
                }
                outputBuf.append("\n<ExternalMethodInfo>");
                outputBuf.append(xmlGen.writeValueOf("ProcessDefId", rs_ProcessDefTable
                        .getString("ProcessDefId")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                        .getString("ExtMethodIndex")));
                outputBuf.append(xmlGen.writeValueOf("ExtAppType", rs_ProcessDefTable.getString("ExtAppType")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodName", rs_ProcessDefTable
                        .getString("ExtMethodName")));
                outputBuf
                        .append(xmlGen.writeValueOf("ReturnType", rs_ProcessDefTable.getString("ReturnType")));
                outputBuf.append(xmlGen.writeValueOf("ExtAppName", rs_ProcessDefTable.getString("ExtAppName")));
                outputBuf.append(xmlGen
                        .writeValueOf("MappingFile", rs_ProcessDefTable.getString("MappingFile")));
                outputBuf.append(xmlGen.writeValueOf("BasicAuthUser", rs_ProcessDefTable.getString("UserId")));
                String tmpPwd = rs_ProcessDefTable.getString("PWD");
                if (!rs_ProcessDefTable.wasNull() && tmpPwd != null) {
                    tmpPwd = Utility.decode(tmpPwd);
                }
                outputBuf.append(xmlGen.writeValueOf("BasicAuthPassword", tmpPwd));
                String wsdlURL = rs_ProcessDefTable.getString("WSDLURL");
                if (!rs_ProcessDefTable.wasNull()) {
                    wsdlURL = WFSUtil.resolveWSDLPath(wsdlURL, engineName);
                }
                outputBuf.append(xmlGen.writeValueOf("WSDLLocation", wsdlURL));
                outputBuf.append("\n</ExternalMethodInfo>");
            } // end of while for ExtMethod Data
            if (j > 0) {
                outputBuf.append("\n</ExternalMethodInfoList>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            String extMethodParamReqString;
            // Parameter types keyed by method and parameter index, used again for the mappings below
            HashMap externalParamTypes = new HashMap();
            String exParamDefTableName = " ExtMethodParamDefTable ";
            reqString = "Select ProcessDefId,  ExtMethodIndex, ExtMethodParamIndex,"
                    + " ParameterType, ParameterName, ParameterOrder,"
                    + " DataStructureId, Unbounded, ParameterScope " + "From "
                    + exParamDefTableName + " " + WFSUtil.getTableLockHintStr(dbtype) + " "
                    + "Where ( " + "processDefId = " + iProcessDefID + " ";
            if (iGInternal != 0) {
                extMethodParamReqString = reqString + " AND ExtMethodIndex NOT IN " + sGInternal + " ) "
                        + "OR ( ProcessDefID = 0 AND ExtMethodIndex IN " + sGInternal + " ) ";
            } else {
                extMethodParamReqString = reqString + " ) ";
            }

            extMethodParamReqString += " order by ParameterOrder";
            stmt = connection.prepareStatement(extMethodParamReqString);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            outputBuf.append("\n<ExtMethodParamDefs>");
            while (rs_ProcessDefTable.next()) {
                int iExtMethodIndex = rs_ProcessDefTable.getInt("ExtMethodIndex");
                int iExtMethParamIndex = rs_ProcessDefTable.getInt("ExtMethodParamIndex");
                String paramType = rs_ProcessDefTable.getString("ParameterType");
                String key = iExtMethodIndex + "#" + iExtMethParamIndex;
                externalParamTypes.put(key, paramType);
                int rsProcessDefId = rs_ProcessDefTable.getInt("ProcessDefId");
                // Only shared definitions and those used by web service or SAP activities are written
                if (rsProcessDefId == 0 || webUniqueIdxInfo.contains(String.valueOf(iExtMethodIndex))
                        || sapUniqueIdxInfo.contains(String.valueOf(iExtMethodIndex))) {
                    outputBuf.append("\n<ExtMethodParamDef>");
                    outputBuf.append(xmlGen.writeValueOf("ProcessDefId", String
                            .valueOf(rsProcessDefId)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String
                            .valueOf(iExtMethodIndex)));
                    outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", String
                            .valueOf(iExtMethParamIndex)));
                    outputBuf.append(xmlGen.writeValueOf("ParameterType", paramType));
                    outputBuf.append(xmlGen.writeValueOf("ParameterName", rs_ProcessDefTable
                            .getString("ParameterName")));
                    outputBuf.append(xmlGen.writeValueOf("ParameterOrder", rs_ProcessDefTable
                            .getString("ParameterOrder")));
                    outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                            .getString("DataStructureId")));
                    outputBuf.append(xmlGen.writeValueOf("Unbounded", rs_ProcessDefTable
                            .getString("Unbounded")));
                    outputBuf.append(xmlGen.writeValueOf("ParameterScope", rs_ProcessDefTable
                            .getString("ParameterScope")));
                    outputBuf.append("\n</ExtMethodParamDef>");
                }
            } // end of while
            outputBuf.append("\n</ExtMethodParamDefs>");
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }

            // Now get the Mappings for the External Activities
            stmt = connection.prepareStatement("Select ActivityId, RuleId, RuleOperationOrderId, "
                    + " MapType, ExtMethodIndex, ExtMethodParamIndex, "
                    + " MappedField, MappedFieldType, DataStructureId, VariableId, VarFieldId "
                    + " From " + " ExtMethodParamMappingTable "
                    + WFSUtil.getTableLockHintStr(dbtype) + " Where processDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();

            int iCount = 0;
            while (rs_ProcessDefTable.next()) {
                iCount++;
                if (iCount == 1) {
                    outputBuf.append("\n<ExtMethodParamMappings>");
                }
                int methodIndex = rs_ProcessDefTable.getInt("ExtMethodIndex");
                int paramIndex = rs_ProcessDefTable.getInt("ExtMethodParamIndex");
                outputBuf.append("\n<ExtMethodParamMapping>");
                outputBuf.append(xmlGen.writeValueOf("ActivityId", rs_ProcessDefTable
                        .getString("ActivityId")));
                outputBuf.append(xmlGen.writeValueOf("RuleId", rs_ProcessDefTable.getString("RuleId")));
                outputBuf.append(xmlGen.writeValueOf("RuleOperationOrderId", rs_ProcessDefTable
                        .getString("RuleOperationOrderId")));
                outputBuf.append(xmlGen.writeValueOf("MapType", rs_ProcessDefTable.getString("MapType")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", rs_ProcessDefTable
                        .getString("ExtMethodIndex")));
                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rs_ProcessDefTable
                        .getString("ExtMethodParamIndex")));
                outputBuf.append(xmlGen.writeValueOf("MappedField", rs_ProcessDefTable
                        .getString("MappedField")));
                outputBuf.append(xmlGen.writeValueOf("MappedFieldType", rs_ProcessDefTable
                        .getString("MappedFieldType")));
                String ptype = (String) externalParamTypes.get(methodIndex + "#" + paramIndex);
                if (paramIndex == -998) {
                    ptype = "3";
                } else if (paramIndex == -999) {
                    ptype = "10";
                }
                outputBuf.append(xmlGen.writeValueOf("ParameterType", ptype));
                outputBuf.append(xmlGen.writeValueOf("VariableId", rs_ProcessDefTable
                        .getString("VariableId")));
                outputBuf.append(xmlGen.writeValueOf("VarFieldId", rs_ProcessDefTable
                        .getString("VarFieldId")));
                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rs_ProcessDefTable
                        .getString("DataStructureId")));
                outputBuf.append("\n</ExtMethodParamMapping>");
            }
            if (iCount > 0) {
                outputBuf.append("\n</ExtMethodParamMappings>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // Add the XML for Dynamic Constants
            stmt = connection.prepareStatement("Select constantName, constantValue, lastModifiedOn "
                    + " From " + " ConstantDefTable "
                    + WFSUtil.getTableLockHintStr(dbtype) + " Where " + "processDefId = ? ");
            stmt.setInt(1, iProcessDefID);
            stmt.execute();
            rs_ProcessDefTable = stmt.getResultSet();
            // XML Generation for Dynamic Constants
            int iRefDataIterator = 0;
            while (rs_ProcessDefTable.next()) {
                iRefDataIterator++;
                if (iRefDataIterator == 1) {
                    outputBuf.append("\n<DynamicConstants>");
                }
                outputBuf.append("\n<DynamicConstant>");
                outputBuf.append(xmlGen.writeValueOf("ConstantName", rs_ProcessDefTable
                        .getString("ConstantName")));
                outputBuf.append(xmlGen.writeValueOf("ConstantValue", rs_ProcessDefTable
                        .getString("ConstantValue")));

                outputBuf.append(xmlGen.writeValueOf("LastModifiedOn", new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US).format(
                        rs_ProcessDefTable.getTimestamp("LastModifiedOn")).toString()));
                outputBuf.append("\n</DynamicConstant>");
            }
            if (iRefDataIterator > 0) {
                outputBuf.append("\n</DynamicConstants>");
            }
            if (rs_ProcessDefTable != null) {
                rs_ProcessDefTable.close();
                rs_ProcessDefTable = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            // XML Generation for BRMS Activities
            stmt = connection.prepareStatement("select ActivityId from ACTIVITYTABLE where ProcessDefId = ?"
                    + " and ActivityType = 31");
            stmt.setInt(1, iProcessDefID);
            ResultSet rsBRMSActivities = stmt.executeQuery();
            if (rsBRMSActivities != null) {
                outputBuf.append("<BRMSActivitiesInfo>");
                while (rsBRMSActivities.next()) {
                    int brmsActivityId = rsBRMSActivities.getInt(1);
                    outputBuf.append("<BRMSExtData>");
                    outputBuf.append(xmlGen.writeValueOf("ActivityId", String.valueOf(brmsActivityId)));
                    PreparedStatement pstmtAssoc = connection.prepareStatement("Select ExtMethodIndex ,"
                            + " TimeoutDuration from  WFBRMSActivityAssocTable where ProcessDefId = ? and "
                            + " ActivityId = ? order by OrderId");
                    pstmtAssoc.setInt(1, iProcessDefID);
                    pstmtAssoc.setInt(2, brmsActivityId);
                    ResultSet rsAssoc = pstmtAssoc.executeQuery();
                    while (rsAssoc.next()) {
                        int extMethodIndex = rsAssoc.getInt(1);
                        int timeoutDuration = rsAssoc.getInt(2);
                        PreparedStatement pstmtConnect = connection.prepareStatement("Select ConfigName,"
                                + " a.ServerIdentifier, ServerHostName, ServerPort, ServerProtocol, URLSuffix,"
                                + " UserName, Password, ProxyEnabled, RuleSetName, VersionNo, InvocationMode"
                                + " from WFBRMSConnectTable a, WFBRMSRuleSetInfo b"
                                + " where a.ServerIdentifier = b.ServerIdentifier and ExtMethodIndex = ?");
                        pstmtConnect.setInt(1, extMethodIndex);
                        ResultSet rsConnect = pstmtConnect.executeQuery();
                        if (rsConnect != null && rsConnect.next()) {
                            String protocol = rsConnect.getString("ServerProtocol");
                            String hostName = rsConnect.getString("ServerHostName");
                            String port = rsConnect.getString("ServerPort");
                            String urlSuffix = rsConnect.getString("URLSuffix");
                            String ruleSetName = rsConnect.getString("RuleSetName");
                            String versionNo = rsConnect.getString("VersionNo");
                            String userName = rsConnect.getString("UserName");
                            String password = rsConnect.getString("Password");
                            String wsdlLocation;
                            if (versionNo.equalsIgnoreCase("0.0")) {
                                wsdlLocation = protocol + "://" + hostName + ":" + port + urlSuffix + "/"
                                        + ruleSetName + "_V_" + "WebService?wsdl";
                            } else {
                                wsdlLocation = protocol + "://" + hostName + ":" + port + urlSuffix + "/"
                                        + ruleSetName + "_V" + versionNo.replace(".", "_") + "WebService?wsdl";
                            }
                            outputBuf.append("<ExtData>");
                            outputBuf.append("<WebServiceActivityData>");
                            outputBuf.append(xmlGen.writeValueOf("ExtMethodIndex", String.valueOf(extMethodIndex)));
                            outputBuf.append(xmlGen.writeValueOf("ProxyEnabled", rsConnect.getString("ProxyEnabled")));
                            outputBuf.append(xmlGen.writeValueOf("TimeOutInterval", String.valueOf(timeoutDuration)));
                            outputBuf.append(xmlGen.writeValueOf("InvocationType", "S"));
                            outputBuf.append(xmlGen.writeValueOf("FunctionType", "L"));
                            outputBuf.append("</WebServiceActivityData>");
                            if (rsConnect != null) {
                                rsConnect.close();
                                rsConnect = null;
                            }
                            if (pstmtConnect != null) {
                                pstmtConnect.close();
                                pstmtConnect = null;
                            }
                            PreparedStatement pstmtMethodDef = connection.prepareStatement("SELECT ExtAppName, "
                                    + " ExtMethodName , ReturnType, MappingFile  FROM ExtMethodDefTable "
                                    + " WHERE ExtAppType =  " + WFSUtil.TO_STRING("B", true, dbtype)
                                    + " AND ProcessDefID = 0 AND ExtMethodIndex = ? ");
                            pstmtMethodDef.setInt(1, extMethodIndex);
                            ResultSet rsMethodDef = pstmtMethodDef.executeQuery();
                            if (rsMethodDef != null && rsMethodDef.next()) {
                                outputBuf.append("<ExtMethodDef>");
                                outputBuf.append(xmlGen.writeValueOf("ExtAppName", rsMethodDef.getString("ExtAppName")));
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodName", rsMethodDef
                                        .getString("ExtMethodName")));
                                outputBuf.append(xmlGen.writeValueOf("ReturnType", rsMethodDef.getString("ReturnType")));
                                outputBuf.append(xmlGen.writeValueOf("MappingFileFlag", rsMethodDef
                                        .getString("MappingFile")));
                                outputBuf.append(xmlGen.writeValueOf("WSDLLocation", wsdlLocation));
                                outputBuf.append("<UserCredential>");
                                if (userName != null) {
                                    outputBuf.append(xmlGen.writeValueOf("BasicAuthUser", userName));
                                    outputBuf.append(xmlGen.writeValueOf("BasicAuthPassword", password));
                                }
                                outputBuf.append("</UserCredential>");
                                outputBuf.append("</ExtMethodDef>");
                                if (rsMethodDef != null) {
                                    rsMethodDef.close();
                                    rsMethodDef = null;
                                }
                                if (pstmtMethodDef != null) {
                                    pstmtMethodDef.close();
                                    pstmtMethodDef = null;
                                }
                            }
                            PreparedStatement pstmtParamDef = connection.prepareStatement("SELECT"
                                    + " ExtMethodParamIndex, ParameterName, ParameterType, ParameterOrder,"
                                    + " DataStructureId, Unbounded, ParameterScope FROM ExtMethodParamDefTable"
                                    + " WHERE ProcessDefID = 0 AND ExtMethodIndex = ?  ORDER BY ParameterOrder ");
                            pstmtParamDef.setInt(1, extMethodIndex);
                            ResultSet rsParamDef = pstmtParamDef.executeQuery();
                            outputBuf.append("<ExtMethodParamDefs>");
                            while (rsParamDef != null && rsParamDef.next()) {
                                outputBuf.append("<ExtMethodParamDef>");
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rsParamDef
                                        .getString("ExtMethodParamIndex")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterName", rsParamDef
                                        .getString("ParameterName")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterType", rsParamDef
                                        .getString("ParameterType")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterOrder", rsParamDef
                                        .getString("ParameterOrder")));
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsParamDef
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("Unbounded", rsParamDef.getString("Unbounded")));
                                outputBuf.append(xmlGen.writeValueOf("ParameterScope", rsParamDef
                                        .getString("ParameterScope")));
                                outputBuf.append("</ExtMethodParamDef>");
                            }
                            outputBuf.append("</ExtMethodParamDefs>");
                            if (rsParamDef != null) {
                                rsParamDef.close();
                                rsParamDef = null;
                            }
                            if (pstmtParamDef != null) {
                                pstmtParamDef.close();
                                pstmtParamDef = null;
                            }
                            PreparedStatement pstmtParamMap = connection.prepareStatement("SELECT MapType,"
                                    + " ExtMethodParamIndex, MappedField, MappedFieldType,  DataStructureId,"
                                    + " VariableId, VarFieldId FROM ExtMethodParamMappingTable WHERE ProcessDefID = ? "
                                    + " AND ActivityId = ? AND ExtMethodIndex = ? AND RuleId = 0"
                                    + " AND RuleOperationOrderId = 0 ");
                            pstmtParamMap.setInt(1, iProcessDefID);
                            pstmtParamMap.setInt(2, brmsActivityId);
                            pstmtParamMap.setInt(3, extMethodIndex);
                            ResultSet rsParamMap = pstmtParamMap.executeQuery();
                            outputBuf.append("<ExtMethodParamMappings>");
                            while (rsParamMap != null && rsParamMap.next()) {
                                outputBuf.append("<ExtMethodParamMapping>");
                                outputBuf.append(xmlGen.writeValueOf("MapType", rsParamMap.getString("MapType")));
                                outputBuf.append(xmlGen.writeValueOf("ExtMethodParamIndex", rsParamMap
                                        .getString("ExtMethodParamIndex")));
                                outputBuf.append(xmlGen.writeValueOf("MappedField", rsParamMap
                                        .getString("MappedField")));
                                outputBuf.append(xmlGen.writeValueOf("MappedFieldType", rsParamMap
                                        .getString("MappedFieldType")));
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsParamMap
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("VariableId", rsParamMap.getString("VariableId")));
                                outputBuf.append(xmlGen.writeValueOf("VarFieldId", rsParamMap.getString("VarFieldId")));
                                outputBuf.append("</ExtMethodParamMapping>");
                            }
                            outputBuf.append("</ExtMethodParamMappings>");
                            if (rsParamMap != null) {
                                rsParamMap.close();
                                rsParamMap = null;
                            }
                            if (pstmtParamMap != null) {
                                pstmtParamMap.close();
                                pstmtParamMap = null;
                            }
                            PreparedStatement pstmtDataStruct = connection.prepareStatement("SELECT"
                                    + " DataStructureId, Name, Type, ParentIndex, Unbounded FROM "
                                    + " WFDataStructureTable WHERE ProcessDefID = 0  AND ExtMethodIndex = ?"
                                    + " order by ProcessDefID, ExtMethodIndex, DataStructureId");
                            pstmtDataStruct.setInt(1, extMethodIndex);
                            ResultSet rsDataStruct = pstmtDataStruct.executeQuery();
                            outputBuf.append("<DataStructureEntries>");
                            while (rsDataStruct != null && rsDataStruct.next()) {
                                outputBuf.append("<DataStructureEntry>");
                                outputBuf.append(xmlGen.writeValueOf("DataStructureId", rsDataStruct
                                        .getString("DataStructureId")));
                                outputBuf.append(xmlGen.writeValueOf("FieldName", rsDataStruct.getString("Name")));
                                outputBuf.append(xmlGen.writeValueOf("FieldType", rsDataStruct.getString("Type")));
                                outputBuf.append(xmlGen.writeValueOf("ParentIndex", rsDataStruct
                                        .getString("ParentIndex")));
                                outputBuf.append(xmlGen.writeValueOf("Unbounded", rsDataStruct.getString("Unbounded")));
                                outputBuf.append("</DataStructureEntry>");
                            }
                            outputBuf.append("</DataStructureEntries>");
                            if (rsDataStruct != null) {
                                rsDataStruct.close();
                                rsDataStruct = null;
                            }
                            if (pstmtDataStruct != null) {
                                pstmtDataStruct.close();
                                pstmtDataStruct = null;
                            }
                            outputBuf.append("</ExtData>");
                        }
                    }
                    outputBuf.append("</BRMSExtData>");
                }
                outputBuf.append("</BRMSActivitiesInfo>");
            }
            // XML Generation for BRMS Activity ends
            
            outputBuf.append("\n</Process>\n");
            outputBuf.append("<CalendarData>\n");

                stmt = connection
                        .prepareStatement(" SELECT calId, calType, activityId"
                                + " FROM WFCalendarAssocTable "
                                + WFSUtil.getTableLockHintStr(dbtype)
                                + " WHERE processdefid = ?"
                                + " order by calId, calType");
                stmt.setInt(1, iProcessDefID);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();
                HashMap calActAssociation = new HashMap();
                ArrayList activities = null;
                int calId = 0;
                int tmpCalId = 0;
                String tmpActId = null;
                String searchKey;
                String calType = null;
                while (rs_ProcessDefTable.next()) {
                    calId = rs_ProcessDefTable.getInt("calId");
                    calType = rs_ProcessDefTable.getString("calType");
                    tmpActId = rs_ProcessDefTable.getString("activityId");
                    if (calType.equalsIgnoreCase("L")) {
                        tmpCalId = iProcessDefID;
                    } else {
                        tmpCalId = 0;
                    }
                    searchKey = calId + "#" + tmpCalId;
                    activities = (ArrayList) calActAssociation.get(searchKey);
                    if (activities == null) {
                        activities = new ArrayList();
                        calActAssociation.put(searchKey, activities);
                    }
                    activities.add(tmpActId);
                        }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                stmt = connection.prepareStatement(" SELECT calId "
                        + " FROM WFCalDefTable "
                        + WFSUtil.getTableLockHintStr(dbtype)
                        + " WHERE processdefid = ?"
                        + " order by calId");
                stmt.setInt(1, iProcessDefID);
                stmt.execute();
                rs_ProcessDefTable = stmt.getResultSet();  
                while (rs_ProcessDefTable.next()) {
                    calId = rs_ProcessDefTable.getInt("calId");
                    searchKey = calId + "#" + iProcessDefID;
                    if (!calActAssociation.containsKey(searchKey)) {
                        activities = new ArrayList();
                        activities.add("-1");
                        calActAssociation.put(searchKey, activities);
                            }
                        }
                if (rs_ProcessDefTable != null) {
                    rs_ProcessDefTable.close();
                    rs_ProcessDefTable = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                    }
                Map.Entry entry;
                Set entrySet;
                Iterator it;
                String curKey = "";
                entrySet = calActAssociation.entrySet();
                it = entrySet.iterator();
                int mapLength = calActAssociation.size();
               
                        int iCalendarCount = 0;
                while (iCalendarCount < mapLength) {
                    iCalendarCount++;
                    entry = (Map.Entry) it.next();
                    curKey = (String) entry.getKey();
                    outputBuf.append("<Calendar>\n");
                    calId = Integer.parseInt(curKey.substring(0, curKey
                            .indexOf("#")));
                    int calledId = Integer.parseInt(curKey
                            .substring(curKey.indexOf("#") + 1));
                    outputBuf.append(WFSUtil.getCalendarData(connection, "N", 
                            xmlGen, calledId, calId));
                    activities = (ArrayList) entry.getValue();
                    outputBuf.append("<Associations>\n");
                    for (Iterator iterator = activities.iterator(); iterator
                            .hasNext();) {
                        String activityId = (String) iterator.next();
                        outputBuf.append("<Association>\n");
                        outputBuf.append("<ActivityId>");
                        outputBuf.append(activityId);
                        outputBuf.append("</ActivityId>\n");
                        outputBuf.append("<CalendarType>");
                        if (calledId == 0) {
                            outputBuf.append("G");
                    } else {
                            outputBuf.append("L");
                    }
                        outputBuf.append("</CalendarType>\n");
                        outputBuf.append("</Association>\n");
                    }
                    outputBuf.append("</Associations>\n");
                    outputBuf.append("</Calendar>\n");
                }
                outputBuf.append("</CalendarData>\n");
            
                outString = new StringBuffer(500);
                outString.append(xmlGen.createOutputFile("WFGetProcessInfo"));
                outString.append("<Exception>\n<MainCode>0</MainCode>\n" + "</Exception>\n");

            outString.append("<CacheTime>");
            outString.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(CachedObjectCollection.getReference().getProcessLastModifiedTime(connection,
                                    engineName, iProcessDefID)));

            outString.append("</CacheTime>");
            outString.append(outputBuf);
            outString.append(xmlGen.closeOutputFile("WFGetProcessInfo"));
        }
        catch (SQLException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 15);
            subCode = 801;
            errorType = "FATAL";
            if (exp.getErrorCode() == 0) {
                if (exp.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError err = new JTSSQLError(exp.getSQLState());
                    desc = err.getMessage();
                    desc = desc + "(SQL State : " + exp.getSQLState() + ")";
                }
            } else
                desc = exp.getMessage();
        }
        catch (NumberFormatException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 802;
            errorType = "TEMPORARY";
            desc = exp.toString();

        }
        catch (NullPointerException exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 803;
            errorType = "TEMPORARY";
            desc = exp.toString();
        }
        catch (WFSException ex) {
            mainCode = 0;
            throw ex;
        }
        catch (JTSException ex) {
            WFSUtil.printErr(engineName, "", ex);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = ex.getErrorCode();
            errorType = "TEMPORARY";
            desc = ex.getMessage();
        }
        catch (Exception exp) {
            WFSUtil.printErr(engineName, "", exp);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 804;
            errorType = "TEMPORARY";
            desc = exp.toString();
        }
        catch (Error err) {
            WFSUtil.printErr(engineName, "", err);
            error = WFSErrorMsg.getMessage(mainCode = 400);
            subCode = 804;
            errorType = "TEMPORARY";
            desc = err.toString();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (Exception ex1) {
            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errorType, error, desc);
            }
        }

        return outString.toString();
    }

	
	public String WFGetDynamicConstants(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {

		StringBuffer outputXML = null, constantsXML = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		int dbType = 0;
		int mainCode = 0, subCode = 0;
		char gServiceFlag = ' ';

		String mainStr = null, subStr = null, errType = "TEMPORARY";
		String engineName = "";

		try {

			int sessionId = parser.getIntOf("SessionId", 0, true);
			engineName = parser.getValueOf("EngineName", "", false);
			dbType = ServerProperty.getReference().getDBType(engineName);
			gServiceFlag = parser.getCharOf("OmniService", 'N', true);

			constantsXML = new StringBuffer(50);
			WFParticipant participant = null;

			if (gServiceFlag == 'Y') {
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P',
						"SERVER", java.util.Locale.getDefault().toString());
			} else {
				participant = WMUser.WFCheckUpdateSession(connection, sessionId, dbType);
			}

			if (participant != null) {

				if (participant.gettype() == 'U' || participant.gettype() == 'P') {

					// Retrieve optional input XML parameters
					int processDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
					String processName = parser.getValueOf("ProcessName", "", true);
					String objectOrderBy = parser.getValueOf("SortOrder", "A", true);
					int objectSortBy = 1;
					String lastValue = parser.getValueOf("LastValue", null, true);
					int batchSize = parser.getIntOf("NoOfRecordsToFetch",
							ServerProperty.getReference().getBatchSize(), true);
					if (batchSize > ServerProperty.getReference().getBatchSize() || batchSize <= 0) {
						batchSize = ServerProperty.getReference().getBatchSize();
					}
					parser.getValueOf("CountFlag", "N", true);

					// Values of the current row written to the output XML
					String processDefIdStr = null;
					String processNameStr = null;
					String versionNoStr = null;
					String constantNameStr = null;
					String constantValueStr = null;
					Timestamp lastModifiedOn = null;
					int retrievedCount = 0;
					int countFlag = 0;
					String orderByColumn = null;

					statement = connection.createStatement();
					if (processDefId == 0 && (processName != null && processName.equals("") == false)) {
						pstmt = connection.prepareStatement("Select max(processDefId) as processDefId From ProcessDefTable Where "
										+ WFSUtil.TO_STRING("processName", false, dbType) + " = "
										+ WFSUtil.TO_STRING("?", false, dbType));
						pstmt.setString(1, processName.trim());
						resultSet = pstmt.executeQuery();
						if (resultSet.next())
							processDefId = resultSet.getInt("processDefId");
						else {
							mainCode = 400;
							subCode = 2;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							subStr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
						resultSet.close();
						resultSet = null;
						pstmt.close();
						pstmt = null;
					} else if (processDefId > 0) {
						resultSet = statement.executeQuery(
								"Select processDefId From ProcessDefTable Where processDefId = " + processDefId);
						if (resultSet.next() == false) {
							mainCode = 400;
							subCode = 2;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							subStr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
						resultSet.close();
						resultSet = null;
					} else {
						mainCode = 400;
						subCode = 2;
						mainStr = WFSErrorMsg.getMessage(mainCode);
						subStr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

					if (mainCode == 0) {

						// Generate query
						StringBuffer query = new StringBuffer(100);
						String orderBy = " DESC ";
						String sign = " < ";

						if (objectOrderBy.equalsIgnoreCase("D")) {
							orderBy = " DESC ";
							sign = " < ";
						} else {
							orderBy = " ASC ";
							sign = " > ";
						}

						if (objectSortBy == 2) {
							orderByColumn = " ConstantDefTable.lastModifiedOn ";
						} else {
							orderByColumn = " ConstantDefTable.constantName ";
						}

						query.append(" Select * From (Select " + WFSUtil.getFetchPrefixStr(dbType, batchSize + 1));
						query.append(" ConstantDefTable.processDefId as processDefId, ProcessDefTable.processName as processName,");
						query.append(" ProcessDefTable.versionNo as versionNo, ConstantDefTable.constantName as constantName,");
						query.append(
								" ConstantDefTable.constantValue as constantValue, ConstantDefTable.lastModifiedOn as lastModifiedOn");
						query.append(" From ConstantDefTable, ProcessDefTable ");
						query.append(" Where ConstantDefTable.processDefId = ProcessDefTable.processDefId ");
						query.append(" And ProcessDefTable.processDefId = ");
						query.append(processDefId);

						if (lastValue != null && lastValue.trim().length() > 0) {
							query.append(" And ");
							query.append(orderByColumn);
							query.append(sign);
							query.append(" ? ");
						}

						query.append(" Order By ");
						query.append(" ConstantDefTable.processDefId ");
						query.append(orderBy);
						query.append(", ");
						query.append(orderByColumn);
						query.append(orderBy);

						query.append(" ) TempTab ");
						query.append(WFSUtil.getFetchSuffixStr(dbType, batchSize + 1, " Where "));

						pstmt = connection.prepareStatement(query.toString());
						if (lastValue != null && lastValue.trim().length() > 0) {
							if (objectSortBy == 2) {
								pstmt.setTimestamp(1, Timestamp.valueOf(lastValue.trim()));
							} else {
								pstmt.setString(1, lastValue);
							}
						}
						resultSet = pstmt.executeQuery();
						while (resultSet.next()) {
							if (retrievedCount < batchSize) {
								retrievedCount++;
								processDefIdStr = resultSet.getInt("processDefId") + "";
								processNameStr = resultSet.getString("processName");
								versionNoStr = resultSet.getInt("versionNo") + "";
								constantNameStr = resultSet.getString("constantName");
								constantValueStr = resultSet.getString("constantValue");
								lastModifiedOn = resultSet.getTimestamp("lastModifiedOn");

								if (countFlag == 0) {
									constantsXML.append(generator.writeValueOf("ProcessDefinitionId", processDefIdStr));
									constantsXML.append(generator.writeValueOf("ProcessName", processNameStr));
									constantsXML.append(generator.writeValueOf("ProcessVersion", versionNoStr));
									constantsXML.append("\n<DynamicConstants>");
								}
								constantsXML.append("\n<DynamicConstant>\n");
								constantsXML.append(generator.writeValueOf("ConstantName", constantNameStr));
								constantsXML.append(generator.writeValueOf("ConstantValue", constantValueStr));
								constantsXML.append(generator.writeValueOf("LastModifiedOn",
										new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
												.format(lastModifiedOn)).toString());
								constantsXML.append("\n</DynamicConstant>");
							}
							countFlag++;
						}

						if (retrievedCount == 0) {
							mainCode = 18;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
						} else {
							constantsXML.append("\n</DynamicConstants>");
						}
						constantsXML.append(generator.writeValueOf("RetrievedCount", "" + retrievedCount));
						constantsXML.append(generator.writeValueOf("TotalCount", "" + countFlag));

						// Close result set and statement
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if (statement != null) {
							statement.close();
							statement = null;
						}
					}
				} else {
					mainCode = 18;
					subCode = 830;
					mainStr = WFSErrorMsg.getMessage(mainCode);
					subStr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainStr = WFSErrorMsg.getMessage(mainCode);
				subStr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WFGetDynamicConstants"));
				outputXML.append("<Exception>\n<MainCode>" + mainCode + "</MainCode>\n</Exception>\n");
				outputXML.append(constantsXML);
				outputXML.append(generator.closeOutputFile("WFGetDynamicConstants"));
			}

		} catch (SQLException sqlExc) {
			WFSUtil.printErr(engineName, "", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
					subStr = new JTSSQLError(sqlExc.getSQLState()).getMessage() + "(SQL State : "
							+ sqlExc.getSQLState() + ")";
				}
			} else {
				subStr = sqlExc.getMessage();
			}
		} catch (NumberFormatException numExc) {
			WFSUtil.printErr(engineName, "", numExc);
			mainCode = 400;
			subCode = 802;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = numExc.toString();
		} catch (NullPointerException npExc) {
			WFSUtil.printErr(engineName, "", npExc);
			mainCode = 400;
			subCode = 803;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = npExc.toString();
		} catch (WFSException wfsExc) {
			mainCode = 0;
			throw wfsExc;
		} catch (JTSException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = exc.getErrorCode();
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.toString();
		} catch (Error err) {
			WFSUtil.printErr(engineName, "", err);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = err.toString();
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainStr, subStr);
			}
		}
		return outputXML.toString();
	}

	public String WFSetDynamicConstants(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		int dbType = 0;
		int mainCode = 0, subCode = 0;

		String mainStr = null, subStr = null, errType = "TEMPORARY";
		XMLParser request = new XMLParser();
		request.setInputXML(parser.toString());
		String engineName = "";

		try {

			int sessionId = parser.getIntOf("SessionId", 0, false);
			engineName = parser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engineName);
			String processName = null;
			StringBuffer comment = new StringBuffer(50);
			String actionComments = parser.getValueOf("ActionComments", "", true);

			WFParticipant participant = WFSUtil.WFCheckSession(connection, sessionId);
			if (participant != null) {
				if (participant.gettype() == 'U') {

					// Retrieve input XML parameters
					int processDefId = parser.getIntOf("ProcessDefinitionId", 0, false);

					// Get processName
					statement = connection.createStatement();
					resultSet = statement.executeQuery(
							"Select processName From ProcessDefTable Where processDefId = " + processDefId);
					if (resultSet != null && resultSet.next()) {
						processName = resultSet.getString("processName").trim();
					} else {
						mainCode = 602;
						subCode = 2;
						mainStr = WFSErrorMsg.getMessage(mainCode);
						subStr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}

					if (mainCode == 0) {

						// Check rights
						StringBuffer tempStr = new StringBuffer(parser.toString());
						boolean rightsFlag = WFSUtil.checkRights(connection, 'P', processName, parser,
								generator, null, "010100");
						parser.setInputXML(tempStr.toString());

						if (rightsFlag) {
							// Form sql queries
							String constantName = null;
							String constantValue = null;
							StringBuffer query = null;

							int fromIndex = 0, toIndex = 0;
							int constantsCount = 0, counter;
							List<String> constantNames = new ArrayList<String>();
							List<String> constantValues = new ArrayList<String>();

							constantsCount = parser.getNoOfFields("DynamicConstant");

							for (counter = 0; counter < constantsCount; counter++) {
								// Each element is searched for after the end of the previous one
								fromIndex = parser.getStartIndex("DynamicConstant", toIndex, Integer.MAX_VALUE);
								toIndex = parser.getEndIndex("DynamicConstant", fromIndex, Integer.MAX_VALUE);

								constantName = parser.getValueOf("ConstantName", fromIndex, toIndex).trim();
								constantValue = parser.getValueOf("ConstantValue", fromIndex, toIndex).trim();

								constantNames.add(constantName);
								constantValues.add(constantValue);

								if (counter == 0) {
									comment.append("<DynamicConstants>");
								}

								comment.append("<DynamicConstant>");
								comment.append("<Name>");
								comment.append(constantName);
								comment.append("</Name>");
								comment.append("<Value>");
								comment.append(constantValue);
								comment.append("</Value>");
								comment.append("</DynamicConstant>");
							}

							if (constantsCount > 0) {

								// finish comment string and set autocommit to
								// false if autocommit is on.
								comment.append("</DynamicConstants>");

								if (connection.getAutoCommit()) {
									connection.setAutoCommit(false);
								}

								int updateResults[] = new int[constantsCount + 1];
								int resultIndex = 0;
								for (counter = 0; counter < constantsCount; counter++) {
									constantValue = constantValues.get(counter);
									query = new StringBuffer(50);
									query.append("Update ConstantDefTable Set ConstantValue = ");
									if (constantValue.equals(""))
										query.append(" null ");
									else
										query.append(" ? ");
									query.append(", lastModifiedOn = ");
									query.append(WFSUtil.getDate(dbType));
									query.append(" Where " + WFSUtil.TO_STRING("constantName", false, dbType) + " = ");
									query.append(WFSUtil.TO_STRING("?", false, dbType));
									query.append(" AND processDefId = ");
									query.append(processDefId);
									pstmt = connection.prepareStatement(query.toString());
									int paramIndex = 1;
									if (!constantValue.equals("")) {
										pstmt.setString(paramIndex++, constantValue);
									}
									pstmt.setString(paramIndex, constantNames.get(counter));
									updateResults[resultIndex++] = pstmt.executeUpdate();
									pstmt.close();
									pstmt = null;

									if (counter == 0) {
										updateResults[resultIndex++] = statement.executeUpdate(
												"Update ProcessDefTable Set lastModifiedOn = "
												+ WFSUtil.getDate(dbType) + " Where processDefId = " + processDefId);
									}
								}

								// Check number of records updated
								for (counter = 0; counter < updateResults.length; counter++) {
									if (updateResults[counter] <= 0) {
										if (!connection.getAutoCommit()) {
											connection.rollback();
											connection.setAutoCommit(true);
										}
										if (updateResults[counter] == 0) {
											mainCode = 602;
											subCode = 833;
											mainStr = WFSErrorMsg.getMessage(mainCode);
											subStr = WFSErrorMsg.getMessage(subCode);
											errType = "TEMPORARY";
										} else {
											mainCode = 602;
											subCode = 811;
											mainStr = WFSErrorMsg.getMessage(mainCode);
											subStr = WFSErrorMsg.getMessage(subCode);
											errType = "TEMPORARY";
										}
										break;
									}
								}

								// close database statement objects
								try {
									if (statement != null) {
										statement.clearBatch();
										statement.close();
										statement = null;
									}
								} catch (Exception e) {
								}

								// write admin log and commit work
								if (mainCode == 0) {
									WFSUtil.genAdminLog(engineName, connection, 78,
											processDefId, 0, null, participant.getid(),
											participant.getname().trim(), 0, comment.toString(), null, null);

									WFTMSUtil.genRequestId(engineName, connection, 78,
											processName, "P", processDefId, actionComments, request, participant);

									if (!connection.getAutoCommit()) {
										connection.commit();
										connection.setAutoCommit(true);
									}
								}
							} else {
								mainCode = 602;
								subCode = 101;
								mainStr = WFSErrorMsg.getMessage(mainCode);
								subStr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}
						} else {
							mainCode = 602;
							subCode = 830;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
							subStr = WFSErrorMsg.getMessage(subCode);
						}
					}
				} else {
					mainCode = 602;
					subCode = 830;
					mainStr = WFSErrorMsg.getMessage(mainCode);
					subStr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainStr = WFSErrorMsg.getMessage(mainCode);
				subStr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WFSetDynamicConstants"));
				outputXML.append("<Exception>\n<MainCode>" + mainCode + "</MainCode>\n</Exception>\n");
				outputXML.append(generator.closeOutputFile("WFSetDynamicConstants"));
			}

		} catch (SQLException sqlExc) {
			WFSUtil.printErr(engineName, "", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
					subStr = new JTSSQLError(sqlExc.getSQLState()).getMessage() + "(SQL State : "
							+ sqlExc.getSQLState() + ")";
				}
			} else {
				subStr = sqlExc.getMessage();
			}
		} catch (NumberFormatException numExc) {
			WFSUtil.printErr(engineName, "", numExc);
			mainCode = 400;
			subCode = 802;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = numExc.toString();
		} catch (NullPointerException npExc) {
			WFSUtil.printErr(engineName, "", npExc);
			mainCode = 400;
			subCode = 803;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = npExc.toString();
		} catch (WFSException wfsExc) {
			mainCode = 0;
			throw wfsExc;
		} catch (JTSException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = exc.getErrorCode();
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.toString();
		} catch (Error err) {
			WFSUtil.printErr(engineName, "", err);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = err.toString();
		} finally {
			try {
				if (connection.getAutoCommit() == false) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (statement != null) {
					statement.clearBatch();
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainStr, subStr);
			}
		}
		return outputXML.toString();
	}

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

				int varStartIndex = 0;
				int varEndIndex = 0;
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
					varStartIndex = sXMLParser.getStartIndex("SearchVariable", varEndIndex, srcEid);
					varEndIndex = sXMLParser.getEndIndex("SearchVariable", varStartIndex, srcEid);
					procDefIdData = sXMLParser.getValueOf("ProcessDefinitionID", varStartIndex, varEndIndex);
					name = sXMLParser.getValueOf("Name", varStartIndex, varEndIndex);
					alias = sXMLParser.getValueOf("Alias", varStartIndex, varEndIndex);
					searchAllVersion = sXMLParser.getValueOf("SearchAllVersion", varStartIndex, varEndIndex);
					String opr = sXMLParser.getValueOf("Operation", varStartIndex, varEndIndex);

					int procDefId = Integer.parseInt(procDefIdData);

					// for Audit Log
					StringBuffer auditBuffer = new StringBuffer(100);

					if (opr != null && opr.length() > 0) {
						Operation = opr.charAt(0);
					} else {
						Operation = 0;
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

					StringBuffer processListInputXml = new StringBuffer(100);
					processListInputXml.append("<?xml version=\"1.0\"?>");
					processListInputXml.append("<WMGetProcessList_Input>");
					processListInputXml.append("<Option>WMGetProcessList</Option><EngineName>").append(engineName)
							.append("</EngineName><SessionID>");
					processListInputXml.append(sessionId)
							.append("</SessionID><DataFlag>N</DataFlag><LatestVersionFlag>N</LatestVersionFlag>");
					processListInputXml.append("<RightFlag>").append(rightFlag).append("</RightFlag>");
					processListInputXml.append(
							"<BatchInfo><NoOfRecordsToFetch>9999</NoOfRecordsToFetch></BatchInfo></WMGetProcessList_Input>");
					sXMLParser.setInputXML(processListInputXml.toString());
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

	/**
	 * Returns the external interface rules of a process as XML, one Rule per rule id and interface
	 * type. An id of 0 is resolved from ProcessName. Throws WFSException with main code 11 for a
	 * bad session, 2 for an unknown process and 18 when there are no rules.
	 */
	public String WFGetExtInterfaceRules(Connection cabEcon, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strBOutputXml = null;
		PreparedStatement objPStmt = null;
		int nMainCode = 0;
		int nSubCode = 0;
		String strMessage = null;
		String strEMessage = null;
		String strDetails = "TEMPORARY";
		ResultSet rs = null;
		ArrayList strExtIface = null;
		String ssEngineName="";
		try
		{
			int nSessionId = p_objXMLParser.getIntOf("SessionId", 0, false);
			int nProcessDefId = p_objXMLParser.getIntOf("ProcessDefinitionId", 0, true);
			String strProcessName = "";
			ssEngineName=p_objXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(ssEngineName);
			strProcessName = p_objXMLParser.getValueOf("ProcessName", "", true);
			StringBuffer sbRules = new StringBuffer(5 * 1024);
			String strQuery = null;
			WFParticipant wapiParticipant = null;

			wapiParticipant = WFSUtil.WFCheckSession(cabEcon, nSessionId);
			String ssProcessName = null;
			if(wapiParticipant != null)
			{
				String ssOldInterFaceType = null;
				int nOldRuleId = 0;
				int nOldOrderId2 = 0;
				int nOldRuleOrderId = 0;
				int nRecordCount = 0;

				if(nProcessDefId == 0)
				{
					// No process definition id given: take the latest version of the named process
					objPStmt = cabEcon.prepareStatement("SELECT ProcessDefId from processdeftable where processname = ?  order by VersionNo");
					WFSUtil.DB_SetString(1, strProcessName, objPStmt,nDBType);
					objPStmt.execute();
					rs = objPStmt.getResultSet();
					if(rs != null)
					{
						// Rows are ordered by VersionNo ascending, so the last one read is the
						// highest version. With no match the id stays 0 and main code 2 is raised
						// below.
						while(rs.next())
							nProcessDefId=rs.getInt(1);

						if(rs != null)
						{
							rs.close();
							rs = null;
						}
					}
					if(objPStmt != null)
					{
						objPStmt.close();
						objPStmt = null;
					}
				}
				ssProcessName = CachedObjectCollection.getReference().getProcessName(cabEcon, ssEngineName, nProcessDefId);
				if((nProcessDefId == 0) || (ssProcessName == null) || (ssProcessName.equalsIgnoreCase("")))
				{
					nMainCode = 2;
					nSubCode = 0;
					strMessage = WFSErrorMsg.getMessage(nMainCode);
					strEMessage = WFSErrorMsg.getMessage(nSubCode);
					strDetails = "TEMPORARY";
				}else{
				// The ORDER BY keeps all rows of one rule and interface type together, which the
				// grouping loop below depends on. InterfaceElementId is selected, so each
				// condition comes back once per interface element and is written only once.
				strQuery = "Select Distinct B.InterfaceType, "
								+ "B.InterfaceElementId, "
								+ "A.RuleId, "
								+ "A.RuleOrderID, "
								+ "ConditionOrderID, Param1, Type1, ExtObjId1, "
						+ "VariableId_1, "
						+ "VarFieldId_1,  "
						+ "Operator, Param2, Type2,"
						+ " ExtObjId2, VariableId_2, VarFieldId_2,"
						+ " LogicalOp  From WFExtInterfaceConditionTable A, WFExtInterfaceOperationTable B"
								+WFSUtil.getTableLockHintStr(nDBType)
						+" where A.RuleId = B.RuleId and"
						+ " A.Interfacetype = B.InterfaceType and A.ProcessDefId = B.ProcessDefId and A.processdefid = ? order by A.RuleId, B.InterfaceType, ConditionOrderID ";
				objPStmt = cabEcon.prepareStatement(strQuery);
				objPStmt.setInt(1, nProcessDefId);
				objPStmt.execute();
				rs = objPStmt.getResultSet();
				
				sbRules.append("<Rules>\n");

				int nCurRuleId = 0;
				int nCurOrderId2 = 0;
				int nCurRuleOrderId = 0;
				String ssCurInterFaceType = null;
				String key=null;
				while(rs.next())
				{
					// A null or non-numeric id makes parseInt throw NumberFormatException,
					// reported as main code 400, sub code 802.
					nCurRuleId = Integer.parseInt(rs.getString("RuleId"));
					nCurOrderId2 = Integer.parseInt(rs.getString("ConditionOrderID"));
					nCurRuleOrderId = Integer.parseInt(rs.getString("RuleOrderID"));
					ssCurInterFaceType = rs.getString("InterfaceType");
					// The key joins type and element id; type T and element 7 give "T#7". Rows
					// with the same pair add one entry per rule.
					key = rs.getString("InterfaceType") + "#" + rs.getString("InterfaceElementId");
					// A new rule starts when the rule id or the interface type changes: close the previous one
					if(ssOldInterFaceType != null && ((nCurRuleId != nOldRuleId || !ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType))))
					{
						sbRules.append("</RuleConditions>\n");
						sbRules.append("<ExtInterfaces>\n");
						sbRules.append(WFSUtil.CreateXMLExtInterface(strExtIface, p_objXMLGen));
						sbRules.append("</ExtInterfaces>\n");
						sbRules.append("</Rule>\n");
					}
					// On the first row ssOldInterFaceType is null, so equalsIgnoreCase returns
					// false and the first Rule opens even when its RuleId is 0.
					if((nCurRuleId != nOldRuleId || (!ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType))))
					{
						// A fresh list per rule, so each Rule's ExtInterfaces lists only its own
						// elements.
						strExtIface = new ArrayList(); 
						sbRules.append("<Rule>\n");
						sbRules.append("<RuleConditions>\n");
					}
					// A condition is written only when its rule, interface type, condition order
					// and rule order differ from the previous row. The extra rows for further
					// interface elements add only their keys to the list.
					boolean bFlag = !(nCurRuleId == nOldRuleId && ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType)  && nCurOrderId2 == nOldOrderId2 && nCurRuleOrderId == nOldRuleOrderId);
					if(bFlag)
					{
						sbRules.append("\n<RuleCondition>\n");
						sbRules.append(p_objXMLGen.writeValueOf("RuleId", rs.getString("RuleId")));
						sbRules.append(p_objXMLGen.writeValueOf("RuleOrderID", rs.getString("RuleOrderID")));
						sbRules.append(p_objXMLGen.writeValueOf("ConditionOrderID", rs.getString("ConditionOrderID")));
						sbRules.append(p_objXMLGen.writeValueOf("Param1", rs.getString("Param1")));
						sbRules.append(p_objXMLGen.writeValueOf("Type1", rs.getString("Type1")));
						sbRules.append(p_objXMLGen.writeValueOf("ExtObjId1", rs.getString("ExtObjId1")));
						sbRules.append(p_objXMLGen.writeValueOf("VariableId_1", rs.getString("VariableId_1")));
						sbRules.append(p_objXMLGen.writeValueOf("VarFieldId_1", rs.getString("VarFieldId_1")));
						sbRules.append(p_objXMLGen.writeValueOf("Operator", rs.getString("Operator")));
						sbRules.append(p_objXMLGen.writeValueOf("Param2", rs.getString("Param2")));
						sbRules.append(p_objXMLGen.writeValueOf("Type2", rs.getString("Type2")));
						sbRules.append(p_objXMLGen.writeValueOf("ExtObjId2", rs.getString("ExtObjId2")));
						sbRules.append(p_objXMLGen.writeValueOf("VariableId_2", rs.getString("VariableId_2")));
						sbRules.append(p_objXMLGen.writeValueOf("VarFieldId_2", rs.getString("VarFieldId_2")));
						sbRules.append(p_objXMLGen.writeValueOf("LogicalOp", rs.getString("LogicalOp")));
						sbRules.append("\n</RuleCondition>\n");
					}
					if(!strExtIface.contains(key))
						strExtIface.add(key);
					nOldRuleId = nCurRuleId;
					nOldOrderId2 = nCurOrderId2;
					nOldRuleOrderId = nCurRuleOrderId;
					ssOldInterFaceType = ssCurInterFaceType;
					nRecordCount++;
				}

				if( nRecordCount == 0)
				{
					nMainCode = 18;
					nSubCode = 0;
					strMessage = WFSErrorMsg.getMessage(nMainCode);
					strEMessage = WFSErrorMsg.getMessage(nSubCode);
					strDetails = "TEMPORARY";
				}

				// Closes the last Rule left open by the loop. With no rows these tags do not
				// match, but main code 18 makes the method throw, so the text is never returned.
				sbRules.append("</RuleConditions>\n");
				sbRules.append("<ExtInterfaces>\n");
				if(strExtIface != null)
					sbRules.append(WFSUtil.CreateXMLExtInterface(strExtIface, p_objXMLGen));
				sbRules.append("</ExtInterfaces>\n");
				sbRules.append("</Rule>\n");
				sbRules.append("</Rules>\n");
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(objPStmt != null)
				{
					objPStmt.close();
					objPStmt = null;
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				strMessage = WFSErrorMsg.getMessage(nMainCode);
				strEMessage = WFSErrorMsg.getMessage(nSubCode);
				strDetails = "TEMPORARY";
			}

			if(nMainCode == 0)
			{
				strBOutputXml = new StringBuffer(500);
				strBOutputXml.append(p_objXMLGen.createOutputFile("WFGetExtInterfaceRules"));
				strBOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strBOutputXml.append("<CacheTime>");
				// CacheTime is the process's last modified time, formatted with the US locale,
				// e.g. 2000-01-31 13:05:00.
				strBOutputXml.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(cabEcon, ssEngineName,nProcessDefId)));
				strBOutputXml.append("</CacheTime>");
				strBOutputXml.append(sbRules);
				strBOutputXml.append(p_objXMLGen.closeOutputFile("WFGetExtInterfaceRules"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr(ssEngineName,"",sqle);
			nMainCode = 15;
			nSubCode = 801;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "FATAL";

			// Only SQL state 08S01 with error code 0 gets a message from JTSSQLError. Any other
			// state with error code 0 leaves the extra message null.
			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jce = new JTSSQLError(sqle.getSQLState());
					strEMessage = jce.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				strEMessage = sqle.getMessage();
			}
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 802;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 803;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch(WFSException wfe)
		{
			nMainCode = 0;
			throw wfe;
		}
		catch (JTSException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = ex.getErrorCode();
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 804;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(ssEngineName,"",err);
			nMainCode = 400;
			nSubCode = 804;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = err.toString();
		}
		finally
		{
			try {
				if(objPStmt!=null){
					objPStmt.close();
					objPStmt = null;}

			}catch (Exception e) {
			}
			// Every nonzero main code, including those from the session and lookup checks, becomes
			// a thrown WFSException. The return below is reached only on success, when the output
			// has been built.
			if(nMainCode != 0)
				throw new WFSException(nMainCode, nSubCode, strDetails, strMessage, strEMessage);
		}
		return strBOutputXml.toString();
	}

	/**
	 * Deletes (D), inserts (I) or updates (U) export purge criteria in wfpurgecriteriatable and
	 * logs action 121, 119 or 120. An invalid session throws main code 11.
	 */
	public String WFSetExportPurgeCriteria(Connection cabEcon, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		int nMainCode = 0;
		int nSubCode = 0;
		String strMessage = null;
		String strDetails = null;
		StringBuffer strBOutputXml = null;
		String strDetails2 = "TEMPORARY";		
		PreparedStatement objPStmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		int iProcessDefID_i = 0;
		int iAction = 0;
		String iProcessDefID_s = null;
		String ssEngineName="";
		try
		{
			int nSessionId = p_objXMLParser.getIntOf("SessionId", 0, false);
			ssEngineName=p_objXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(ssEngineName);
			WFParticipant wapiParticipant = WFSUtil.WFCheckSession(cabEcon, nSessionId);
			// Only the Oracle paths compare this with "WebSphere", so only they need the property.
			String strCallBroker=(String)WFServerProperty.getSharedInstance().getCallBrokerData().get("appServerType");
			if(wapiParticipant != null)
			{
				char cAction = p_objXMLParser.getCharOf("Operation", (char) 0, false);    //Operation = D ==> Delete , I ==> Insert , U ==> Update
				iProcessDefID_s = p_objXMLParser.getValueOf("ProcessDefId", "", false);   //Parses ProcessDefId as a String
				// A comma list is meant for delete only; for it the integer id stays 0.
				if(iProcessDefID_s.indexOf(",") == -1)
				{
					iProcessDefID_i = p_objXMLParser.getIntOf("ProcessDefId", -1, false);     //Parses ProcessDefId as an Integer
				}
				String strObjectName = p_objXMLParser.getValueOf("ObjectName", "", true);
				String strExportFlag = p_objXMLParser.getValueOf("ExportFlag", "N", true);
				String sData = p_objXMLParser.getValueOf("Data", "", true);

				// Auto-commit is turned off so each operation runs as one transaction. The commit
				// and restore below are reached only when no exception is thrown.
				if(cabEcon.getAutoCommit())
				{
					cabEcon.setAutoCommit(false); 
				}
				switch(cAction)
				{
					case 'D':                                           //case Delete
					{
						// ProcessDefId may hold a comma separated list of ids
						String[] arrProcessDefIds = iProcessDefID_s.split(",");
						// For "4, 9,12" this builds "?,?,?" and binds 4, 9 and 12; trim allows
						// spaces. An empty or non-numeric entry throws NumberFormatException,
						// reported as 400/802.
						StringBuilder sbPlaceholders = new StringBuilder();
						for(int nIndex = 0; nIndex < arrProcessDefIds.length; nIndex++)
							sbPlaceholders.append(nIndex == 0 ? "?" : ",?");
						objPStmt = cabEcon.prepareStatement("Delete from wfpurgecriteriatable where ProcessDefID in(" + sbPlaceholders + ")");
						for(int nIndex = 0; nIndex < arrProcessDefIds.length; nIndex++)
							objPStmt.setInt(nIndex + 1, Integer.parseInt(arrProcessDefIds[nIndex].trim()));
						objPStmt.execute();
						objPStmt.close();
						iAction = 121;
						break;
					}

					case 'I':                                           //case Insert
						stmt = cabEcon.createStatement();                    

						// A row with the same id or the same object name blocks the insert with
						// 400/930. Nothing is logged, but the commit below still runs.
						rs = stmt.executeQuery(" Select ProcessDefID, ObjectName from wfpurgecriteriatable where ProcessDefID = " + iProcessDefID_i + " OR ObjectName = " +
								WFSUtil.TO_STRING(strObjectName, true,nDBType));	

						if (rs.next())
						{
							nMainCode = 400;
							nSubCode = 930;
							strDetails = WFSErrorMsg.getMessage(nMainCode);
							strDetails2 = "TEMPORARY";
							strMessage = WFSErrorMsg.getMessage(nSubCode);
							rs.close();
							rs = null;
						}
						else
						{
							rs.close();
							rs = null;
							// Oracle: insert an empty CLOB, then write the data into it
							if(nDBType==2)
							{
								//for WebSphere 
								if(strCallBroker.equalsIgnoreCase("WebSphere"))
								{

									// WebSphere path: after inserting an empty CLOB, the data is
									// written by a separate parameterized update instead of
									// through the CLOB object.
									stmt.execute("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(" + iProcessDefID_i + ","
										+ WFSUtil.TO_STRING(strObjectName.trim(), true,nDBType) + "," + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ",EMPTY_CLOB())");
									// FOR UPDATE locks the row so its CLOB can be written in this
									// transaction. This needs the auto-commit switch made above.
									rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");

									if (rs != null)
									{
										if (rs.next())
										{
											rs = null;
											PreparedStatement ps=cabEcon.prepareStatement("Update wfpurgecriteriatable set data=? where processdefid="+iProcessDefID_i);
											ps.setCharacterStream(1, new StringReader(sData),sData.length());
											ps.execute();
											if(ps!=null)
											{
												ps.close();
												ps=null;
												
											}
												
										}
									}
								}
								else
								{
									stmt.execute("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(" + iProcessDefID_i + ","
										+ WFSUtil.TO_STRING(strObjectName.trim(), true,nDBType) + "," + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ",EMPTY_CLOB())");
									rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");

									if (rs != null)
									{
										if (rs.next())
										{
											Object objData = rs.getObject("data"); 
											// The driver may return oracle.sql.CLOB or the
											// WebLogic OracleThinClob; the class name decides
											// which type is used to write.
											if(objData.getClass().getName().equals("oracle.sql.CLOB")){ 

												CLOB objClob = (CLOB)objData; 

												if(!rs.wasNull()){ 
													Writer writer = objClob.getCharacterOutputStream(); 
													writer.write(sData.toString().toCharArray()); 
													writer.close(); 
													rs.close(); 
													rs = null; 
												} 
												} 
												else 
												{ 
												OracleThinClob oraClob = (OracleThinClob)rs.getClob("data"); 
												if(!rs.wasNull()) 
												{ 
													// get a character output stream to the Clob 
													Writer writer = oraClob.getCharacterOutputStream(); 
													// write the data to the Clob 
													writer.write(sData.toCharArray()); 
													// close the Writer 

													writer.close(); 
													rs.close(); 
													rs = null; 
												} 
										    } 	
										}

									}
									 
								}
								stmt.close();
								stmt = null;
								if(rs != null)
								{
									rs.close();
									rs = null;
								}
								if(objPStmt != null)
								{
									objPStmt.close();
									objPStmt = null;
								}		
							}
							
							else
							{
								// On other databases the data is bound directly as a character
								// stream of sData.length() characters.
								objPStmt = cabEcon.prepareStatement("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(?,?,?,?)");
								objPStmt.setInt(1, iProcessDefID_i);
								WFSUtil.DB_SetString(2, strObjectName.trim(), objPStmt,nDBType);
								WFSUtil.DB_SetString(3, strExportFlag, objPStmt,nDBType);
								objPStmt.setCharacterStream(4, new StringReader(sData.toString()), sData.toString().length());
								
								objPStmt.executeUpdate();								
								objPStmt.close();
								objPStmt = null;						
							}
						}
						iAction = 119;
						break;

					case 'U':                                   //case Update
						// Oracle: reset the CLOB, then write the data into it
						if(nDBType==2)
						{
							stmt = cabEcon.createStatement();
							// Data is reset to an empty CLOB first, then the row is locked and
							// written as in the insert case. If no row has this id, nothing is
							// written but action 120 is still logged.
							stmt.execute("Update wfpurgecriteriatable Set ObjectName=" + WFSUtil.TO_STRING(strObjectName, true,nDBType) +
							" , ExportFlag=" + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ", Data= EMPTY_CLOB() " + "where ProcessDefID = " + iProcessDefID_i);
							rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");
						
							if(strCallBroker.equalsIgnoreCase("WebSphere"))  //for websphere
							{
								if (rs != null)
								{
									if (rs.next())
									{
										rs = null;
										PreparedStatement ps=cabEcon.prepareStatement("Update wfpurgecriteriatable set data=? where processdefid="+iProcessDefID_i);
										ps.setCharacterStream(1, new StringReader(sData),sData.length());
										ps.execute();
										if(ps!=null)
										{
											ps.close();
											ps=null;
											
										}
											
									}
								}									
							}	
							else	
							{
								if (rs != null)
								{
									if (rs.next())
									{
										Object objData = rs.getObject("data"); 
										if(objData.getClass().getName().equals("oracle.sql.CLOB")){ 

											CLOB objClob = (CLOB)objData; 

											if(!rs.wasNull()){ 
												Writer writer = objClob.getCharacterOutputStream(); 
												writer.write(sData.toString().toCharArray()); 
												writer.close(); 
												rs.close(); 
												rs = null; 
											} 
											} 
											else 
											{ 
											OracleThinClob oraClob = (OracleThinClob)rs.getClob("data"); 
											if(!rs.wasNull()) 
											{ 
												// get a character output stream to the Clob 
												Writer writer = oraClob.getCharacterOutputStream(); 
												// write the data to the Clob 
												writer.write(sData.toCharArray()); 
												// close the Writer 

												writer.close(); 
												rs.close(); 
												rs = null; 
											} 
										} 	
									}
								}
							}
							stmt.close();
							stmt = null;
							if(rs != null)
							{
								rs.close();
								rs = null;
							}
							if(objPStmt != null)
							{
								objPStmt.close();
								objPStmt = null;
							}		
						}	
						else
						{
						objPStmt = cabEcon.prepareStatement("Update wfpurgecriteriatable " + "Set ObjectName= ?, " + "ExportFlag= ?, " + "Data= ? "
							+ "where ProcessDefID = ?");

						WFSUtil.DB_SetString(1, strObjectName.trim(), objPStmt,nDBType);
						WFSUtil.DB_SetString(2, strExportFlag, objPStmt,nDBType);
						objPStmt.setCharacterStream(3, new StringReader(sData.toString()), sData.toString().length());

						objPStmt.setInt(4, iProcessDefID_i);
						objPStmt.executeUpdate();
						objPStmt.close();
						objPStmt = null;
						}
						iAction = 120;
						break;

					// Any other operation changes nothing, but is still committed and logged with
					// action 0.
					default:
						break;
				}

				if(!cabEcon.getAutoCommit())
				{
					cabEcon.commit();
					cabEcon.setAutoCommit(true);
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				strDetails = WFSErrorMsg.getMessage(nMainCode);
				strMessage = WFSErrorMsg.getMessage(nSubCode);
				strDetails2 = "TEMPORARY";
			}

			if(nMainCode == 0)
			{
				// The log gets both the integer id, which is 0 for a comma list, and the raw
				// ProcessDefId text.
				WFSUtil.genAdminLog(ssEngineName,cabEcon,iAction,iProcessDefID_i,0,null,wapiParticipant.getid(),wapiParticipant.getname(),0,iProcessDefID_s,null,null);
				strBOutputXml = new StringBuffer(500);
				strBOutputXml.append(p_objXMLGen.createOutputFile("WFSetExportPurgeCriteria"));
				strBOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strBOutputXml.append(p_objXMLGen.closeOutputFile("WFSetExportPurgeCriteria"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr(ssEngineName,"",sqle);
			nMainCode = 15;
			nSubCode = 801;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "FATAL";

			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jce = new JTSSQLError(sqle.getSQLState());
					strMessage = jce.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				strMessage = sqle.getMessage();
			}
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 802;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 803;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 804;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(ssEngineName,"",err);
			nMainCode = 400;
			nSubCode = 804;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = err.toString();
		}
		finally
		{
			try {
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(objPStmt != null)
				{
					objPStmt.close();
					objPStmt = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}				
			}catch (Exception e) {
			}
			// Here strDetails2 holds the severity, strDetails the main-code message and strMessage
			// the detail, in the same order as the other method.
			if(nMainCode != 0)
				throw new WFSException(nMainCode, nSubCode, strDetails2, strDetails, strMessage);
		}

		return strBOutputXml.toString();
	}

/**
 * Server calls on process definitions. Each call returns an XML reply with MainCode 0 on success,
 * or throws a WFSException built from mainCode, subCode, errType, description and subject.
 */
 

	/**
	 * Returns purge and export criteria. With no ObjectName and no ProcessDefId it lists every
	 * criteria row whose process name matches a document the user can reach. Otherwise it returns
	 * the first matching row, including its Data text.
	 */
	public String WFGetExportPurgeCriteria(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		int mainCode = 0;
		int subCode = 0;
		ResultSet rset = null;
		String subject = null;
		String description = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		Statement stat = null;
		String strSQL = "";
		StringBuffer strXML = new StringBuffer(100);
		String engineName = "";
		
		try
		{
			// Get EngineName & Session Id
			int userId = parser.getIntOf("SessionId", 0, false);
			engineName = parser.getValueOf("EngineName");
			int impactOnDb = ServerProperty.getReference().getDBType(engineName);

			// Check Existence of Session Handle
			WFParticipant wFPart = null;
			wFPart = WFSUtil.WFCheckSession(con, userId);

			// Get ObjectName and ProcessDefId
			String objectName = parser.getValueOf("ObjectName", "", true);
			int processDefId = parser.getIntOf("ProcessDefId", -1, true);
			
			String rightsMask = "010100";
			String condition = "";
			String docName = null;
			
			String docs = "";
			StringBuffer docXML = new StringBuffer(100);
			int removedRecs = 0;
			
			List collDocList = new ArrayList();

			if (wFPart != null)
			{
				// get the list of documents accessible by the user
				if (objectName == "" && processDefId == -1)
				{
					// The process folder index comes from the cabinet property cache. A null index
					// ends with mainCode 18.
					String folderIdx = (String) CachedObjectCollection
							.getReference().getCacheObject(con, engineName, 0,
									"com.garlevel.omni.jts.cache.WFCabinetPropertyCache",
									"ProcessFolder").getData();
					if(folderIdx == null)
					{
						mainCode = 18;
						subCode = 0;
					}
					else
					{
						// Only the first page of up to 500 documents is requested (PreviousIndex
						// 0), so documents beyond that page are never matched.
						String inputXML = 
						"<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input>" +
						"<Option>NGOGetDocumentListExt</Option>" + 
						"<CabinetName>"+engineName+"</CabinetName>"+
						"<UserDBId>"+userId+"</UserDBId>" + 
						"<FolderIndex>"+folderIdx+"</FolderIndex>" +
						"<NoOfRecordsToFetch>500" + 
						"</NoOfRecordsToFetch>" + 
						"<OrderBy>2</OrderBy>" +
						"<SortOrder>"+("A")+"</SortOrder>" + 
						"<LastSortField></LastSortField>" +
						"<PreviousIndex>0"+ 
						"</PreviousIndex>" + 
						"<DataAlsoFlag>N</DataAlsoFlag>" +
						"</NGOGetDocumentListExt_Input>";

						// From here on the parser holds the list request, and after the call it
						// holds the response. Every value from the caller's request must be read
						// before this line.
						parser.setInputXML(inputXML);
						inputXML = WFFindClass.getReference().execute("NGOGetDocumentListExt",engineName, con, parser, gen);

						parser.setInputXML(inputXML);
						String status = parser.getValueOf("Status");
						if(!status.equals("0"))
						{
							mainCode = 18;
							subCode = 0;
						}
						else
						{
							// A missing or non-numeric count throws NumberFormatException, which
							// is reported as 400/802.
							int rowCount = Integer.parseInt(parser.getValueOf("NoOfRecordsFetched"));
							if(rowCount == 0)
							{
								mainCode = 18;
								subCode = 0;
							}
							else
							{
								int startDocument = 0;
								int endDocument = 0;
								String docRights = "";
								// Each pass looks for the next Document element, starting after
								// the end of the previous one, so the elements are read in order,
								// once each.
								for(int i=rowCount;i>0;i--) {
									startDocument = parser.getStartIndex("Document", endDocument, 0);
									endDocument = parser.getEndIndex("Document", startDocument, 0);
									docRights = parser.getValueOf("LoginUserRights", startDocument, endDocument);
									// A document name is kept only if its LoginUserRights pass
									// WFSUtil.compareRights against rightsMask.
									if(WFSUtil.compareRights(rightsMask, docRights)) {
										collDocList.add(parser.getValueOf("DocumentName",startDocument, endDocument));
									}
								}//.for
							}//if(rowCount == 0)
						}//if status != "0"
					}//if(folderIdx == null)
					// This query runs even when the folder lookup or the list call has already set
					// mainCode 18. In that case collDocList is empty, no rows are emitted and
					// mainCode 18 is thrown from finally.
					strSQL = "select ObjectName, ExportFlag, processdeftable.ProcessName, "
							+ " processdeftable.VersionNo, wfpurgecriteriatable.ProcessDefId "
							+ "from wfpurgecriteriatable, processdeftable ";
					strSQL = strSQL
							+ "where wfpurgecriteriatable.processdefid = processdeftable.processdefid ";

					stat = con.createStatement();
					rset = stat.executeQuery(strSQL);
					int intCnt = 0;
					strXML.append("<List>");
					while (rset.next())
					{
						// process name is available in the document list
						if ( collDocList.contains(rset.getString(3)))
						{
							strXML.append("<ObjectList>\n");
							strXML.append(gen.writeValueOf("ObjectName", rset.getString(1)));
							strXML.append(gen.writeValueOf("ExportFlag", rset.getString(2)));
							strXML.append(gen.writeValueOf("ProcessName", rset.getString(3)));
							// The version is read as a float, so a stored 1 is written as "1.0".
							strXML.append(gen.writeValueOf("Version", String.valueOf(rset.getFloat(4))));
							strXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rset.getInt(5))));
							strXML.append("</ObjectList>\n");
							intCnt++;
						}
					}
					strXML.append("</List>");
					// An empty list is reported as error 18, not as an empty reply.
					if(intCnt == 0)
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
					
				}
				else
				{
					// Each filter starts with " And" so it can follow the join condition directly.
					if (objectName != "")
						condition = " And objectName = "+ WFSUtil.TO_STRING(objectName,true,impactOnDb);
					if (processDefId != -1)
						condition = condition				
								+ " And wfpurgecriteriatable.processDefID = "
								+ processDefId;

					strSQL = "select  ObjectName, ExportFlag, processdeftable.ProcessName, wfpurgecriteriatable.ProcessDefId,"
							+ " Data from wfpurgecriteriatable, processdeftable ";
					strSQL = strSQL
							+ " where wfpurgecriteriatable.processdefid = processdeftable.processdefid "
							+ condition;
	
					stat = con.createStatement();
					rset = stat.executeQuery(strSQL);
					StringBuffer sb = new StringBuffer(100);
					Reader in = null;
	
					// Only the first matching row is returned. Any further rows are ignored.
					if (rset.next())
					{
						strXML.append(gen.writeValueOf("ObjectName", rset.getString(1)));
						strXML.append(gen.writeValueOf("ExportFlag", rset.getString(2)));
						strXML.append(gen.writeValueOf("ProcessName", rset.getString(3)));
						strXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rset.getInt(4))));
						// Oracle: read the CLOB directly or through the WebLogic wrapper
						if (impactOnDb == 2)
						{
							if (rset.getObject(5).getClass().getName().equals(
									"oracle.sql.CLOB"))
							{
								Clob clob = (Clob) rset.getObject(5);
								in = clob.getCharacterStream();
							}
							else
							{
								// A non-CLOB object is taken to mean the result set is a WebLogic
								// wrapper. Any other type fails the cast and is reported as
								// 400/804.
								weblogic.jdbc.wrapper.ResultSet reslts = (weblogic.jdbc.wrapper.ResultSet) rset;
								OracleResultSet ors = (OracleResultSet) reslts.getVendorObj();
								Clob cl = ors.getCLOB("data");
								in = cl.getCharacterStream();
							}
						}
						else
						{
							in = rset.getCharacterStream(5);
						}
						char[] inArray = new char[2048];
						// Reads 2048 characters at a time until read returns -1 at end of stream.
						for (int bytesRead = in.read(inArray, 0, 2048); bytesRead > 0; bytesRead = in
								.read(inArray, 0, 2048))
						{
							sb.append(new String(inArray, 0, bytesRead));
						}
	
						in.close();
						strXML.append(gen.writeValueOf("Data", sb.toString()));
					}
					else 
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
					// The handles are set to null after closing so that finally does not close
					// them again.
					if (stat != null)
					{
						stat.close();
						stat = null;
					}
					if (rset != null)
					{
						rset.close();
						rset = null;
					}
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				subject = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// A reply is built only on success. On any other code, finally throws before the
			// return.
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetExportPurgeCriteria"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(strXML);
				outputXML.append(gen.closeOutputFile("WFGetExportPurgeCriteria"));
			}

		}
		catch (SQLException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			// A zero vendor code with SQLState 08S01 (communication link failure) gets a
			// JTSSQLError message. Other zero-code states leave subject unset.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jTSSQLError = new JTSSQLError(e.getSQLState());
					subject = jTSSQLError.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			}
			else
			{
				subject = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		finally
		{
			try
			{
				if (rset != null)
				{
					rset.close();
					rset = null;
				}
				if (stat != null)
				{
					stat.close();
					stat = null;
				}
			}
			catch (Exception e)
			{}
			// Throwing from finally turns every failure path above into a WFSException.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, description,
						subject);
		}
		return outputXML.toString();
	}	
	
	/**
	 * Sets the context of a process definition.
	 * 
	 * @param con
	 * @param parser
	 * @param gen
	 * @return String
	 * @throws WFSException
	 */
	private String WMSetProcessContext(Connection con, XMLParser parser,
			XMLGenerator gen) throws WFSException
	{
		int mainCode = 0;
		int subCode = 0;
		String description = null;
		String subject = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = null;
		PreparedStatement pStat = null;
		String engineName ="";

		try
		{   // Get EngineName & Session Id
			engineName = parser.getValueOf("EngineName", "", false);
			int userId = parser.getIntOf("SessionId", 0, false);
			int processDefId = parser.getIntOf("ProcessDefId", -1, false);
			String procName = parser.getValueOf("ProcessName", "", false);
			String context = parser.getValueOf("ContextName", "", true);
			int impactOnDb = ServerProperty.getReference().getDBType(engineName);
			

			// Check Existence of Session Handle
			WFParticipant wFPart = null;
			wFPart = WFSUtil.WFCheckSession(con, userId);

			if (wFPart != null)
			{
				// check whether the user has admin rights
				if (wFPart.getscope().equalsIgnoreCase("ADMIN"))
				{
					// Both ProcessDefId and ProcessName must match. The update count is not
					// checked, so a call that matches no row still returns MainCode 0.
					pStat = con
							.prepareStatement("UPDATE ProcessDefTable SET Context = ? WHERE ProcessDefId = ? AND ProcessName = ?");

					// The context goes through DB_SetString with the database type, while the name
					// is bound as a plain string.
					WFSUtil.DB_SetString(1, context, pStat, impactOnDb);
					pStat.setInt(2, processDefId);
					pStat.setString(3, procName);
					pStat.execute();
				}
				else
				{
					mainCode = 300;
					subCode = 0;
					description = WFSErrorMsg.getMessage(mainCode);
					subject = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				subject = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMSetProcessContext"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WMSetProcessContext"));
			}

		}
		catch (SQLException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jTSSQLError = new JTSSQLError(e.getSQLState());
					subject = jTSSQLError.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			}
			else
			{
				subject = e.getMessage();
			}
		}
		catch (Exception e)
		{
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			subject = e.toString();
			errType = "TEMPORARY";
		}
		catch (Error e)
		{
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			subject = e.toString();
			errType = "TEMPORARY";
		}
		finally
		{
			try
			{
				if (pStat != null)
				{
					pStat.close();
					pStat = null;
				}
			}
			catch (Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, description,
						subject);
		}
		return outputXML.toString();
	}
}
