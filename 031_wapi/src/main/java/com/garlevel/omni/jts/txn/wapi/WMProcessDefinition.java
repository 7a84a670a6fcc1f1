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
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.srvr.WFFindClass;
import java.util.Map;
import java.util.Set;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import oracle.sql.CLOB;

public class WMProcessDefinition extends NGOServerInterface {

    public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException, WFSException {
        String execute = "";

        String option = xmlParser.getValueOf("Option", "", false);

        if (option.equals("WMFetchProcessDefinition")) {
            execute = WMFetchProcessDefinitions(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessDefinitions")) {
            execute = WMFetchProcessDefinitions(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMFetchProcessDefinitionState")) {
            execute = WMFetchProcessDefinitionStates(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessDefinitionStates")) {
            execute = WMFetchProcessDefinitionStates(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMChangeProcessDefinitionState")) {
            execute = WMChangeProcessDefinitionState(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMCreateProcessInstance")) {
            execute = WMCreateProcessInstance(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMStartProcess")) {
            execute = WMStartProcess(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMTerminateProcessInstance")) {
            execute = WMTerminateProcessInstance(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstanceStates")) {
            execute = WMFetchProcessInstanceState(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstanceState")) {
            execute = WMFetchProcessInstanceState(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMChangeProcessInstanceState")) {
            execute = WMChangeProcessInstanceState(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstanceAttribute")) {
            execute = WMFetchProcessInstanceAttributes(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstanceAttributes")) {
            execute = WMFetchProcessInstanceAttributes(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMGetProcessInstanceAttributeValue")) {
            execute = WMGetProcessInstanceAttributeValue(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMAssignProcessInstanceAttribute")) {
            execute = WMAssignProcessInstanceAttribute(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstance")) {
            execute = WMFetchProcessInstances(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMFetchProcessInstances")) {
            execute = WMFetchProcessInstances(con, xmlParser, xmlGen);
        }

        else if (option.equals("WMGetProcessInstance")) {
            execute = WMGetProcessInstance(con, xmlParser, xmlGen);
        }
        else if (option.equals("WFGetWorkItemScanningInfo")) {
            execute = WFGetWorkItemScanningInfo(con, xmlParser, xmlGen);
        }
        else if (option.equals("WFGetDMSFolderDefinition")) {
            execute = WFGetDMSFolderDefinition(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMGetProcessList")) {
            execute = WMGetProcessList(con, xmlParser, xmlGen);
        }
        else if (option.equals("WMSetTurnAroundTime")) {
            execute = WMSetTurnAroundTime(con, xmlParser, xmlGen);
        }
        else if (option.equals("WFGetProcessProperty")) {
            execute = WFGetProcessProperty(con, xmlParser, xmlGen);
        }
        else if (option.equals("WFGetProcessDefinition")) {
            execute = WFGetProcessDefinition(con, xmlParser, xmlGen);
        }
        else if (option.equals("WFGetProcessInfo")) {
            execute = WFGetProcessInfo(con, xmlParser, xmlGen);
        }
         else if (option.equals("WFGetDynamicConstants")) {
            execute = WFGetDynamicConstants(con, xmlParser, xmlGen);
        }
         else if (option.equals("WFSetDynamicConstants")) {
            execute = WFSetDynamicConstants(con, xmlParser, xmlGen);
        }
         else if (option.equals("WFSetQuickSearchVariables")) {
            execute = WFSetQuickSearchVariables(con, xmlParser, xmlGen);
        }
          else if (option.equals("WFGetQuickSearchVariables")) {
            execute = WFGetQuickSearchVariables(con, xmlParser, xmlGen);
        }
         else if (option.equals("WFSetExportPurgeCriteria")) {
            execute = WFSetExportPurgeCriteria(con, xmlParser, xmlGen);
        }
         else if (option.equals("WFGetExportPurgeCriteria")) {
            execute = WFGetExportPurgeCriteria(con, xmlParser, xmlGen);
        }
        
        else {
            execute = xmlGen.writeError("WMProcessDefinition", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);

        }
        return execute;
    }

    public String WMFetchProcessDefinitions(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmtGetData = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String mainMessage = null, subMessage = null;
        String errType = "TEMPORARY";

        try {
            int nsessionid = xmlParser.getIntOf("SessionId", 0, false);
            xmlParser.getCharOf("CountFlag", 'N', true);
            String EngineName = xmlParser.getValueOf("EngineName");
            String filter = "";
            String selectPart = "";
            String OrderBy = "";
            int noOfRecordsToFetch; 
            int iBatchSize = ServerProperty.getReference().getBatchSize();
            String[] columnValues;
            Vector vResult = new Vector();
            int iCount = 0;

            noOfRecordsToFetch = xmlParser.getIntOf("NoOfRecordsToFetch", iBatchSize, true);
            if (noOfRecordsToFetch > iBatchSize || noOfRecordsToFetch <= 0) {
                noOfRecordsToFetch = iBatchSize;
            }
            

            int dbType = ServerProperty.getReference().getDBType(EngineName); 
            StringBuffer mainXML = new StringBuffer(100);
            
            if (WFSUtil.WFCheckSession(con, nsessionid) != null) {

                selectPart = new StringBuffer().append(" Select ProcessDefId , VersionNo , ProcessName , ProcessState , RegPrefix , RegSuffix , RegStartingNo , ProcessTurnAroundTime , TATCalFlag , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId ").toString();
                filter = WFSUtil.getFilter(xmlParser,con);
                filter = new StringBuffer(selectPart).append(" from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  from ").append(WFSUtil.join(dbType, "ProcessDefTable a LEFT OUTER JOIN RouteFolderDefTable b ON a.ProcessDefId = b.ProcessDefId ")).append(") c "+
                        " where VersionNo = ( Select Max (VersionNo) from ProcessDefTable where ProcessName = c.ProcessName ) ").append(filter).toString();

                OrderBy = WFSUtil.getBatch(xmlParser, "", 10, "ProcessDefId", 3);
                filter = filter + OrderBy;
                pstmtGetData = con.prepareStatement(filter);

                pstmtGetData.execute();

                rs = pstmtGetData.getResultSet();

                int iLoop = 0;
                while (rs.next()) {
                    columnValues = new String[15];
                    for (iLoop = 0; iLoop < 15; iLoop++)
                        columnValues[iLoop] = rs.getString(iLoop + 1);
                    vResult.addElement(columnValues);
                }
                if (rs != null) {
                    rs.close();
                }
                pstmtGetData.close();
                for (int i = 0, count = 0; i < vResult.size(); i++) { 
                    try {
                        columnValues = (String[]) vResult.elementAt(i);

                        String processName = columnValues[2];
                        StringBuffer OldInputXML = new StringBuffer(xmlParser.toString());
                        boolean WstartRight = WFSUtil.checkRights(con, 'P', processName, xmlParser, xmlGen, null, "010000");
                        xmlParser.setInputXML(OldInputXML.toString());

                        if (WstartRight) {
                            if (count < noOfRecordsToFetch) {

                                mainXML.append("\n<ProcessDefinition>\n");
                                mainXML.append(xmlGen.writeValueOf("ProcessDefinitionId", columnValues[0]));
                                mainXML.append(xmlGen.writeValueOf("ProcessDefinitionVersion", columnValues[1]));
                                mainXML.append(xmlGen.writeValueOf("ProcessDefinitionName", columnValues[2]));
                                mainXML.append(xmlGen.writeValueOf("ProcessDefinitionState", columnValues[3]));
                                mainXML.append(xmlGen.writeValueOf("RegisterationPrefix", columnValues[4]));
                                mainXML.append(xmlGen.writeValueOf("RegisterationSuffix", columnValues[5]));
                                mainXML.append(xmlGen.writeValueOf("StartingNo", columnValues[6]));
                                int tatId = 0;
                                int nProcessTAT = 0;

                                try {

                                    nProcessTAT = Integer.parseInt(columnValues[7]);
                                } catch (Exception ex) {
                                    nProcessTAT = 0;
                                }

                                if (nProcessTAT > 0)  {
                                    tatId = Integer.parseInt(columnValues[0]);

                                    HashMap cacheObjectTAT = (HashMap) CachedObjectCollection.getReference().getCacheObject(con, EngineName, tatId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();

                                    WFDuration processTAT = (WFDuration) cacheObjectTAT.get(new StringBuffer().append(nProcessTAT).append("").toString());

                                    if (processTAT != null) { 
                                        mainXML.append(xmlGen.writeValueOf("TurnAroundTime", processTAT.toString()));
                                    }
                                }
                                
                                mainXML.append(xmlGen.writeValueOf("ProcessTATCalFlag", columnValues[8]));
                                mainXML.append(xmlGen.writeValueOf("CabinetName", columnValues[9]));
                                mainXML.append(xmlGen.writeValueOf("RouteFolderId", columnValues[10]));
                                mainXML.append(xmlGen.writeValueOf("ScratchFolderId", columnValues[11]));
                                mainXML.append(xmlGen.writeValueOf("WorkFlowFolderId", columnValues[12]));
                                mainXML.append(xmlGen.writeValueOf("CompletedFolderId", columnValues[13]));
                                mainXML.append(xmlGen.writeValueOf("DiscardFolderId", columnValues[14]));

                                mainXML.append("\n</ProcessDefinition>\n");
                                count++;
                                iCount++;
                            }

                        } 

                    } catch (Exception e) {
                        // a failing process definition is skipped
                    }
                }
                if (iCount > 0) {
                    mainXML.insert(0, "<ProcessDefinitions>\n");
                    mainXML.append("</ProcessDefinitions>\n");

                } else {                        
                    mainCode = 18; subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);subMessage = WFSErrorMsg.getMessage(subCode);errType = "TEMPORARY";
                }
                mainXML.append(xmlGen.writeValueOf("Count", String.valueOf(iCount)));
                mainXML.append(xmlGen.writeValueOf("RetrievedCount", String.valueOf(iCount)));
            } else {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                    outputXML = new StringBuffer(500);
                outputXML.append(xmlGen.createOutputFile("WMFetchProcessDefinitions"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(mainXML);
                outputXML.append(xmlGen.closeOutputFile("WMFetchProcessDefinitions"));
            }
        } catch (SQLException e) {

                WFSUtil.printErr("", e);
                mainCode = 15;
                subCode = 801;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "FATAL";

                if (e.getErrorCode() == 0)
                {
                    if (e.getSQLState().equalsIgnoreCase("08S01"))
                    {
                        JTSSQLError err = new JTSSQLError(e.getSQLState());
                        subMessage = new StringBuffer().append(err.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                    }
                    else
                    {
                        subMessage = e.getMessage();
                    }
                } 

            } catch (java.lang.NumberFormatException ee) {
                WFSUtil.printErr("", ee);
                mainCode = 400;
                subCode = 802;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                subMessage = ee.toString();

            } catch (java.lang.NullPointerException n) {
                WFSUtil.printErr("", n);
                mainCode = 400;
                subCode = 803;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                subMessage = n.toString();
            } catch (WFSException we) {
                    mainCode = 18; subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);subMessage = WFSErrorMsg.getMessage(subCode);errType = "TEMPORARY";
            } catch (JTSException dme) {
                WFSUtil.printErr("", dme);
                mainCode = 400;
                subCode = dme.getErrorCode();
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                subMessage = dme.getMessage();
            } catch (Exception ee) {
                WFSUtil.printErr("", ee);
                mainCode = 400;
                subCode = 804;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                subMessage = ee.toString();
            } catch (Error ee) {
                WFSUtil.printErr("", ee);
                mainCode = 400;
                subCode = 804;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                subMessage = ee.toString();
            } finally {


                try {
                    if (pstmtGetData != null) {
                        pstmtGetData.close();
                        pstmtGetData = null;
                    }
                } catch (Exception e) {
                }


                if (mainCode != 0)
                    throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage);
            }
        return outputXML.toString();
    }
    public String WMFetchProcessDefinitionStates(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        int mainCode = 0, subCode = 0;
        PreparedStatement pstmtGetData = null;
        String mainMessage = null, subMessage = null;
        String errType = "TEMPORARY";
        try {
            int sessionId = xmlParser.getIntOf("SessionId", 0, false);
            char countFlag = xmlParser.getCharOf("CountFlag", 'N', true);
            xmlParser.getValueOf("EngineName");

            int nNoOfRecordsToFetch;
            int iBatchSize = ServerProperty.getReference().getBatchSize();

            nNoOfRecordsToFetch = xmlParser.getIntOf("NoOfRecordsToFetch", iBatchSize, true);
            if (nNoOfRecordsToFetch > iBatchSize || nNoOfRecordsToFetch <= 0) {
                nNoOfRecordsToFetch = iBatchSize;
            }
            String sLastValue = xmlParser.getValueOf("LastValue", "", true);
            StringBuffer mainXML = null;

            if (WFSUtil.WFCheckSession(con, sessionId) != null) {
                mainXML = new StringBuffer(100);
                if (countFlag == 'Y') {
                    mainXML.append(xmlGen.writeValueOf("Count", "2"));
                }
                int nRecordsToFetch = 0;

                mainXML.append("<ProcessDefinitionStates>\n");

                if (nNoOfRecordsToFetch > nRecordsToFetch && sLastValue.compareTo("Disabled") < 0) {
                    mainXML.append("\n<ProcessDefinitionState>Disabled</ProcessDefinitionState>\n");
                    nRecordsToFetch++;
                }

                if (nNoOfRecordsToFetch > nRecordsToFetch && sLastValue.compareTo("Enabled") < 0) {
                    mainXML.append("\n<ProcessDefinitionState>Enabled</ProcessDefinitionState>\n");
                    nRecordsToFetch++;
                }

                if (nRecordsToFetch == 0) { 
                    mainCode = 18; subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);subMessage = WFSErrorMsg.getMessage(subCode);errType = "TEMPORARY";
                }

                mainXML.append("</ProcessDefinitionStates>\n");
                mainXML.append(xmlGen.writeValueOf("RetrievedCount", String.valueOf(nRecordsToFetch)));
            } else {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen.createOutputFile("WMFetchProcessDefinitionState"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(mainXML);
                outputXML.append(xmlGen.closeOutputFile("WMFetchProcessDefinitionState"));
            }
        } catch (java.lang.NumberFormatException ee) {
            WFSUtil.printErr("", ee);
            mainCode = 400;
            subCode = 802;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMessage = ee.toString();

        } catch (java.lang.NullPointerException n) {
            WFSUtil.printErr("", n);
            mainCode = 400;
            subCode = 803;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMessage = n.toString();
            } catch (JTSException dme) {
                WFSUtil.printErr("", dme);
                mainCode = 400;
                subCode = dme.getErrorCode();
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
            subMessage = dme.getMessage(); 
        } catch (Exception ee) {
            WFSUtil.printErr("", ee);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMessage = ee.toString();
        } catch (Error ee) {
            WFSUtil.printErr("", ee);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMessage = ee.toString();
        } finally {
            try {
                if (pstmtGetData != null) {
                    pstmtGetData.close();
                    pstmtGetData = null;
                }
            } catch (Exception e) {

            }
            if (mainCode != 0)
                throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage);
        }
        return outputXML.toString();
    }


	 
	/**	
	 * To activate and deactivate a Process Definition
	 */	 

	public String WMChangeProcessDefinitionState(Connection conObj, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strOutputXML 	= null;
		ResultSet rs				= null;
		PreparedStatement pstmt 	= null;
		int mainCode 				= 0;
		int subCode 				= 0;
		String strErrorDesc 		= null;
		String strErrorDetails 		= null;
		String strErrorType 		= "TEMPORARY";
		
    	int sessionId  				= 0;
    	int procDefId 				= 0;
    	String strProcState			= "";
    	int versionNo				= 0;
    	String strProcName 			= "";
		String engineName 			= "";
		int engineType 				= -1;
		
		try
		{
			sessionId 		= p_objXMLParser.getIntOf("SessionId", 0, false);
			procDefId 		= p_objXMLParser.getIntOf("ProcessDefinitionId", 0, false);
			strProcState	= p_objXMLParser.getValueOf("ProcessDefinitionState", "", false);
			engineName 		= p_objXMLParser.getValueOf("EngineName");
			engineType 		= ServerProperty.getReference().getDBType(engineName);
			
			WFParticipant userObj	= WFSUtil.WFCheckSession(conObj, sessionId);

			if(userObj != null && userObj.gettype() != 'S')
			{
				int nUserId = userObj.getid();
				String strUserName = userObj.getname().trim();
				char userType = userObj.gettype();
					
				if(conObj.getAutoCommit())
				{
					conObj.setAutoCommit(false);
				}
			
				String strQuery	= "";
				Statement stmt = conObj.createStatement();
				
				strQuery = " Select ProcessName, VersionNo from ProcessDefTable  "+
							WFSUtil.getTableLockHintStr(engineType) +" where ProcessDefId = " + procDefId +
							WFSUtil.getQueryLockHintStr(engineType);
				rs = stmt.executeQuery(strQuery);			
				
				if(!rs.next())
				{
					stmt.close();
					throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
				}
				else
				{
					strProcName		= rs.getString("ProcessName").trim();
					versionNo	= rs.getInt("VersionNo");
				}	
				
				rs.close();
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
				
				StringBuffer strInputXML = new StringBuffer(p_objXMLParser.toString());
				boolean bValid = WFSUtil.checkRights(conObj, 'P', strProcName, p_objXMLParser, p_objXMLGen, null, "010100");
				p_objXMLParser.setInputXML(strInputXML.toString());
				
				if(!bValid)
				{
					mainCode = 830;
					subCode = 0;
					strErrorDesc = WFSErrorMsg.getMessage(mainCode);
					strErrorType = "TEMPORARY";
				}
				
				if(mainCode == 0)
				{
					if(!strProcState.equalsIgnoreCase("Disabled") && !strProcState.equalsIgnoreCase("Enabled"))
					{
						mainCode = 9;
						subCode = 0;
						strErrorDesc = WFSErrorMsg.getMessage(mainCode);
						strErrorDetails = WFSErrorMsg.getMessage(subCode);
						strErrorType = "TEMPORARY";
						// the error set above is raised in finally
						return null;
					}
					char authFlag = p_objXMLParser.getCharOf("AuthorizationFlag", 'N', true);	
					
					if(authFlag == 'Y')
					{
						int nAuthId = WFSUtil.generateAuthorizationID('P', procDefId, strProcName , strUserName , conObj, engineType);
					
						strQuery = "Insert into WFAuthorizeProcessDefTable(AuthorizationID, ActionID, VersionNo, ProcessState)"+
							 "values("+nAuthId+", "+21+",  "+versionNo+", ?)";
						pstmt = conObj.prepareStatement(strQuery);
						
						WFSUtil.DB_SetString(1, strProcState, pstmt, engineType);						
					}
					else
					{
						strQuery = "\tUpdate ProcessDefTable Set ProcessState = ? where ProcessDefID = ?\t";
						pstmt = conObj.prepareStatement(strQuery);
						WFSUtil.DB_SetString(1, strProcState, pstmt, engineType);
						pstmt.setInt(2, procDefId);
					}
					
					int nDirtyRows = pstmt.executeUpdate();
					pstmt.close();
					pstmt = null;
					
					if(nDirtyRows ==0)
					{
						mainCode = 2;
						subCode = 0;
						strErrorDesc = WFSErrorMsg.getMessage(mainCode);
						strErrorDetails = WFSErrorMsg.getMessage(subCode);
						strErrorType = "TEMPORARY";
					}
					else
					{		
						//logging structure generated
						String strDetails = "<ProcessName>"+strProcName+"</ProcessName>"+
											"<ChangedState>"+strProcState+"</ChangedState>";
						
						if (authFlag == 'Y')
						{
							strDetails = strDetails + "<AuthorizationFlag>Y</AuthorizationFlag>";
						}
						
						WFSUtil.genAdminLog(	engineName, conObj,
												21,
												procDefId,
												0,
												null,
												nUserId, 
												strUserName,
												procDefId,
												strDetails,
												null,
												null);
		
					}
					
					if(!conObj.getAutoCommit())
					{
						conObj.commit();
						conObj.setAutoCommit(true);
					}
				}
			}
			else
			{
				mainCode 	  = 11;
				subCode 	  = 0;
				strErrorDesc  = WFSErrorMsg.getMessage(mainCode);
				strErrorDetails = WFSErrorMsg.getMessage(subCode);
				strErrorType 	= "TEMPORARY";
			}
			
			if (mainCode == 0)
			{
				//Generate the Output
				strOutputXML = new StringBuffer(500);
				strOutputXML.append(p_objXMLGen.createOutputFile("WMChangeProcessDefinitionState"));
				strOutputXML.append("<Exception>\n");
				strOutputXML.append("<MainCode>"+0+"</MainCode>\n");
				strOutputXML.append("</Exception>\n");
				strOutputXML.append(p_objXMLGen.closeOutputFile("WMChangeProcessDefinitionState"));
			}					
		}
		catch (SQLException se)
		{			
			WFSUtil.printErr("", se);
			mainCode		= 9;
			subCode			= 801;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "FATAL";
			if (se.getErrorCode() == 0) 
			{
				if (se.getSQLState().equalsIgnoreCase("08S01"))
				{
					strErrorDetails	= new JTSSQLError(se.getSQLState()).getMessage() + 
						"(SQL State : " + se.getSQLState() + ")";
				}
			}
			else
			{
				strErrorDetails = se.getMessage();			
			}
		}
		catch (NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode		= 400;
			subCode			= 802;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= ne.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("", npe);
			mainCode		= 400;
			subCode			= 803;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= npe.toString();
		}	
		catch(JTSException jtsexp)
		{
			WFSUtil.printErr("", jtsexp);
			mainCode		= 400;
			subCode			= jtsexp.getErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= jtsexp.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= e.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= err.toString();
		}		
		finally
		{
			try
			{
				if(!conObj.getAutoCommit())
				{
					conObj.rollback();
					conObj.setAutoCommit(true);
				}
				if (rs != null) {rs.close();}
				if (pstmt !=null){pstmt.close();pstmt = null;}	
			}
			catch(Exception e){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, strErrorType, strErrorDesc, strErrorDetails);
			}
		}
		return strOutputXML.toString();		
	}		

	/**
	 * Creates a process instance in the introduction activity of a process definition
	 */
	public String WMCreateProcessInstance(Connection conObj, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strOutputXML 	= null;
		Statement stmt 				= null;
		int mainCode 				= 0;
		int subCode 				= 0;
		String strErrorDesc 		= null;
		String strErrorDetails 		= null;
		String strErrorType 		= "TEMPORARY";
		
		try
		{
			int sessionId 		= p_objXMLParser.getIntOf("SessionId", 0, true);
			int procDefId 		= p_objXMLParser.getIntOf("ProcessDefinitionId", 0, false);
			String engineName 	= p_objXMLParser.getValueOf("EngineName");
			int engineType 		= ServerProperty.getReference().getDBType(engineName);
			String strProcessInstanceId = "";
			int queueId 		= p_objXMLParser.getIntOf("QueueId", 0, true);
			int activityId 		= p_objXMLParser.getIntOf("ActivityId", 0, true);
			char omniService 	= p_objXMLParser.getCharOf("OmniService", 'N', true);
			
			WFParticipant userObj;
			if(omniService == 'Y')
			{
				userObj = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
			{
				userObj = WMUser.WFCheckUpdateSession(conObj, sessionId, engineType);
			}

			if(userObj != null && (userObj.gettype() == 'U' || userObj.gettype() == 'P'))
			{
				int nUserId = userObj.gettype() == 'P' ? 0 : userObj.getid();
				String strUserName = userObj.gettype() == 'P' ? "System" : userObj.getname();
				ArrayList<Activity> activityList = new ArrayList<>();
				ArrayList<String> streamList = new ArrayList<>();
				int nActivityId 		= -1;
				int nPrimaryActivityId 	= -1;
				String strActivityName 	= "";
				StringBuffer strActivityIds = new StringBuffer("0");
				int nQueueId 			= -1;
				String strQueueName 	= "";
				int nStreamId 			= -1;
				String strCurrentDate 	= "";
				
				String strQuery = "SELECT ActivityId, ActivityName, PrimaryActivity FROM ActivityTable WHERE processdefid = " + procDefId +
							" AND ActivityType = " + 1 +
							(activityId != 0 ? " AND ActivityId = " + activityId : "") +
							((activityId == 0 && queueId == 0) ? " AND PrimaryActivity = " + WFSUtil.TO_STRING("Y", true, engineType) : "");
				stmt = conObj.createStatement();
				ResultSet rs = stmt.executeQuery(strQuery);
				while(rs.next())
				{
					Activity activity = new Activity();
					activity.iActivityId = rs.getInt("ActivityId");
					activity.strActivityName = rs.getString("ActivityName");
					activity.strPrimaryActivity = rs.getString("PrimaryActivity");
					activity.strPrimaryActivity = rs.wasNull() ? "" : activity.strPrimaryActivity;
					activityList.add(activity);
					strActivityIds.append(", ").append(activity.iActivityId);
					if(activity.strPrimaryActivity.trim().equalsIgnoreCase("Y"))
					{
						nPrimaryActivityId = activity.iActivityId;
					}
				}
				if(activityList.size() == 0)
				{
					mainCode = 2;
					subCode = 3;
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				
				if(mainCode == 0)
				{
					rs = stmt.executeQuery("SELECT QueueDefTable.QueueId, QueueDefTable.QueueName, QueueStreamTable.StreamId, QueueStreamTable.ActivityId FROM QueueDefTable, QueueStreamTable WHERE QueueDefTable.QueueId = QueueStreamTable.QueueId AND QueueType = " +
							WFSUtil.TO_STRING("I", true, engineType) + " AND ProcessDefId = " + procDefId +
							(queueId != 0 ? " AND QueueDefTable.QueueId = " + queueId : "") +
							" AND QueueStreamTable.ActivityId IN (" + strActivityIds + ")");
					while(rs.next())
					{
						int nRowQueueId = rs.getInt(1);
						String strRowQueueName = rs.getString(2);
						int nRowStreamId = rs.getInt(3);
						int nRowActivityId = rs.getInt(4);
						streamList.add(nRowActivityId + "#" + nRowStreamId);
						// keep the first row, or the first row of the primary activity
						if(streamList.size() == 1 || (nRowActivityId == nPrimaryActivityId && nActivityId != nPrimaryActivityId))
						{
							nQueueId = nRowQueueId;
							strQueueName = strRowQueueName;
							nStreamId = nRowStreamId;
							nActivityId = nRowActivityId;
						}
					}
					if(streamList.size() == 0)
					{
						mainCode = 2;
						subCode = 810;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					
					// more than one stream found: use the one of the primary activity
					if(streamList.size() > 1)
					{
						boolean bFound = false;
						String strStream = "";
						for(int i = 0; i < streamList.size(); i++)
						{
							strStream = streamList.get(i);
							if(nPrimaryActivityId == Integer.parseInt(strStream.substring(0, strStream.indexOf("#"))))
							{
								bFound = true;
								break;
							}
						}
						if(!bFound)
						{
							mainCode = 2;
							subCode = 810;
						}
						else
						{
							nStreamId = Integer.parseInt(strStream.substring(strStream.indexOf("#") + 1));
							nActivityId = nPrimaryActivityId;
						}
					}
				}
				
				if(mainCode == 0)
				{
					for(int i = 0; i < activityList.size(); i++)
					{
						Activity activity = activityList.get(i);
						if(activity.iActivityId == nActivityId)
						{
							strActivityName = activity.strActivityName;
						}
					}
					if(userObj.gettype() != 'P')
					{
						rs = stmt.executeQuery("SELECT UserId, " + WFSUtil.getDate(engineType) +
								" FROM USERQUEUETABLE WHERE QueueId = " + nQueueId + " And UserId = " + nUserId);
						if(rs.next())
						{
							strCurrentDate = rs.getString(2);
						}
						else
						{
							mainCode = 2;
							subCode = 300;
						}
						if(rs != null)
						{
							rs.close();
							rs = null;
						}
					}
				}
				stmt.close();
				stmt = null;
				
				if(mainCode == 0)
				{
					StringBuffer strActivityIdBuf = new StringBuffer(nActivityId + "");
					StringBuffer strActivityNameBuf = new StringBuffer(strActivityName);
					strProcessInstanceId = WFSUtil.createProcessInstance(conObj, procDefId, nUserId, strUserName, nStreamId, nQueueId,
							strQueueName, engineType, strActivityIdBuf, strActivityNameBuf, false);
					WFSUtil.generateLog(engineName, conObj, 1, strProcessInstanceId, 0, procDefId, Integer.parseInt(strActivityIdBuf.toString()),
							strActivityNameBuf.toString(), nQueueId, nUserId, strUserName, 0, null, strCurrentDate, null, null, null);
				}
			}
			else
			{
				mainCode 	  = 11;
				subCode 	  = 0;
				strErrorDesc  = WFSErrorMsg.getMessage(mainCode);
				strErrorDetails = WFSErrorMsg.getMessage(subCode);
				strErrorType 	= "TEMPORARY";
			}
			
			if (mainCode == 0)
			{
				//Generate the Output
				strOutputXML = new StringBuffer(500);
				strOutputXML.append(p_objXMLGen.createOutputFile("WMCreateProcessInstance"));
				strOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXML.append("<ProcessInstanceId>" + strProcessInstanceId + "</ProcessInstanceId>\n");
				strOutputXML.append(p_objXMLGen.closeOutputFile("WMCreateProcessInstance"));
			}
		}
		catch (SQLException se)
		{			
			WFSUtil.printErr("", se);
			mainCode		= 2;
			subCode			= 801;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "FATAL";
			if (se.getErrorCode() == 0) 
			{
				if (se.getSQLState().equalsIgnoreCase("08S01"))
				{
					strErrorDetails	= new JTSSQLError(se.getSQLState()).getMessage() + 
						"(SQL State : " + se.getSQLState() + ")";
				}
			}
			else
			{
				strErrorDetails = se.getMessage();			
			}
		}
		catch (NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode		= 400;
			subCode			= 802;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= ne.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("", npe);
			mainCode		= 400;
			subCode			= 803;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= npe.toString();
		}
		catch (WFSException wfsexp)
		{
			mainCode		= wfsexp.getMainErrorCode();
			subCode			= wfsexp.getSubErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException jtsexp)
		{
			WFSUtil.printErr("", jtsexp);
			mainCode		= 400;
			subCode			= jtsexp.getErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= jtsexp.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= e.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= err.toString();
		}		
		finally
		{
			try
			{
				if (stmt != null){stmt.close();stmt = null;}	
			}
			catch(Exception e){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, strErrorType, strErrorDesc, strErrorDetails);
			}
		}
		return strOutputXML.toString();
	}

    public String  WMStartProcess(Connection con, XMLParser input, XMLGenerator output) throws JTSException, WFSException
    {
        WFParticipant           participant         = null;
        Statement               stmt                = null;
        ResultSet               rs                  = null;
        StringBuffer            buffer              = null;
        HashMap                 properties          = null;
        int                     targetActivityId    = 0;
        StringBuffer            qBuffer             = new StringBuffer();
        boolean                 setAutoCommit       = false;
        int[]                   updcount            = null;
        int                     mainCode            = 0;
        int                     subCode             = 0;
        String                  sMainErr            = null;
        String                  sSubErr             = null;
        String                  sTypeOfError        = "TEMPORARY";
        int                     engineConstant;
        try
        {
            int     iSessionId          = input.getIntOf("SessionId",0,true);
            String  sProcessInstanceId  = input.getValueOf("ProcessInstanceId","",false);
            String  strEngineName       = input.getValueOf("EngineName");
            engineConstant              = ServerProperty.getReference().getDBType(strEngineName);
            boolean isOmniServiceExists = input.getCharOf("OmniService",'N',true) == 'Y';
            int     iCompletionTime     = 0;
            ResultSet rsTemp = null;

            if(isOmniServiceExists)
            {
                participant = new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
            }
            else
            {
                participant = WFSUtil.WFCheckSession(con, iSessionId);
            }

            if(participant == null)
            {
                mainCode        = 11;
                sTypeOfError    = "TEMPORARY";
                sMainErr        = WFSErrorMsg.getMessage(mainCode);
                subCode         = 0;
                sSubErr         = WFSErrorMsg.getMessage(subCode);
            }
            else
            {
                int iParticipantScope = participant.gettype();
                String stempParticipantName = (participant.gettype() == 'P') ? "System" : participant.getname();
                int ParticipantId = (participant.gettype() == 'P') ? 0 : participant.getid();

                int iQueue = 0;

                stmt = con.createStatement();

                qBuffer.setLength(0);

                qBuffer.append(" Select ProcessInstanceState,ProcessDefId,CreatedDateTime  from ProcessInstanceTable ");
                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" where ProcessInstanceID = ");
                qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                rs   =    stmt.executeQuery(qBuffer.toString());

                if(rs.next())
                {
                    int iProcState = rs.getInt(1);
                    if(iProcState != 1)
                    {
                        if(rs != null)
                            rs.close();

                        mainCode  = 4;
                        sTypeOfError = "TEMPORARY";
                        sMainErr  = WFSErrorMsg.getMessage(mainCode);
                        subCode   = 10;
                        sSubErr   = WFSErrorMsg.getMessage(subCode);
                    }
                    else
                    {
                        int    iProcessDefId    = rs.getInt(2);
                        String sProcCreatedDate = rs.getString(3);
                        sProcCreatedDate = rs.wasNull() ? "" : WFSUtil.TO_DATE(sProcCreatedDate,true,engineConstant);

                        if(rs != null)
                            rs.close();

                        String sCreatedDatetime;
                        String sCurrentDateTime;
                        String sLockedTime;
                        String tableName = "WORKINPROCESSTABLE";
                        boolean workListTableFlag = false;
                        // A user session without OmniService works on the work list table
                        if (iParticipantScope == 'P' && !isOmniServiceExists) {
                            tableName = "WORKLISTTABLE";
                            workListTableFlag = true;
                        }

                        qBuffer.setLength(0);
                        qBuffer.append(" Select ActivityId ,ActivityName ,Q_UserId ,PriorityLevel ,EntryDateTime, CreatedDatetime, ");
                        qBuffer.append(WFSUtil.getDate(engineConstant)).append(", LockedTime from ").append(tableName).append(" ");
                        qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" where ProcessInstanceID = ");
                        qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                        rs = stmt.executeQuery(qBuffer.toString());

                        if(!rs.next())
                        {
                            if(rs != null)
                                rs.close();
                            throw new WFSException(4,0,sTypeOfError,sMainErr,sSubErr);
                        }

                        int iActivityId      = rs.getInt(1);
                        String sActivityName = rs.getString(2);
                        int iQueueUserId     = rs.getInt(3);
                        int iPriorityLevel   = rs.getInt(4);
                        sCreatedDatetime     = rs.getString(6);
                        sCurrentDateTime     = rs.getString(7);
                        sLockedTime          = rs.getString(8);

                        rs.close();

                        iCompletionTime = WFSUtil.getTimeDiff(sCreatedDatetime, sCurrentDateTime);

                        if(iQueueUserId != ParticipantId && !workListTableFlag )
                        {
                            mainCode        = 4;
                            sTypeOfError    = "TEMPORARY";
                            sMainErr        = WFSErrorMsg.getMessage(mainCode);
                            subCode         = 16;
                            sSubErr         = WFSErrorMsg.getMessage(subCode);
                        }
                        else
                        {
                            // Find the introduction queue of the start activity
                            if(iParticipantScope == 'P')
                            {
                                qBuffer.setLength(0);
                                qBuffer.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",ACTIVITYTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUEUEDEFTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" ");
                                qBuffer.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(iProcessDefId);
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1);
                                qBuffer.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ");
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t");
                                qBuffer.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUEUEDEFTABLE.QUEUEID AND QUEUETYPE = ");
                                qBuffer.append(WFSUtil.TO_STRING("I",true,engineConstant));
                                rs = stmt.executeQuery(qBuffer.toString());
                            }
                            else
                            {
                                qBuffer.setLength(0);
                                qBuffer.append(" SELECT QUEUEDEFTABLE.QUEUENAME,QUEUEDEFTABLE.QUEUETYPE, QUEUEDEFTABLE.QUEUEID , QUEUESTREAMTABLE.STREAMID FROM QUEUESTREAMTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUserGroupView ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",ACTIVITYTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(",QUEUEDEFTABLE ");
                                qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant)).append(" ");
                                qBuffer.append(" WHERE ACTIVITYTABLE.PROCESSDEFID = ").append(iProcessDefId);
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYTYPE \t= ").append(1);
                                qBuffer.append(" AND ACTIVITYTABLE.PROCESSDEFID = QUEUESTREAMTABLE.PROCESSDEFID ");
                                qBuffer.append(" AND ACTIVITYTABLE.ACTIVITYID\t= QUEUESTREAMTABLE.ACTIVITYID\t");
                                qBuffer.append(" AND QUEUESTREAMTABLE.QUEUEID \t= QUserGroupView.QUEUEID ");
                                qBuffer.append(" AND QUEUEDEFTABLE.QUEUEID \t\t= QUserGroupView.QUEUEID ");
                                qBuffer.append(" AND QUEUETYPE = ").append(WFSUtil.TO_STRING("I",true,engineConstant));
                                qBuffer.append(" AND USERID = ").append(ParticipantId).append(WFSUtil.getQueryLockHintStr(engineConstant));
                                rs = stmt.executeQuery(qBuffer.toString());
                            }

                            if(rs.next())
                            {
                                rs.getString(1);
                                rs.getString(2);
                                iQueue  = rs.getInt(3);
                                rs.getInt(4);
                            }

                            if(rs != null)
                                rs.close();
                            if(iQueue == 0)
                            {
                                throw new WFSException(2,300,sTypeOfError,sMainErr,sSubErr);
                            }

                            int iTurnAroundTime;
                            String sProcessName = null;
                            String sTATCalFlag = null;
                            Date date1 = null;
                            String sCurrentDate = null;
                            short versionNo = 0;

                            qBuffer.setLength(0);
                            qBuffer.append("Select ProcessTurnAroundTime, TATCalFlag, ");
                            qBuffer.append(WFSUtil.getDate(engineConstant)).append(" AS currentT, ProcessName , VersionNo FROM PROCESSDEFTABLE  ");
                            qBuffer.append(WFSUtil.getTableLockHintStr(engineConstant));
                            qBuffer.append(" WHERE PROCESSDEFTABLE.ProcessDefID = ").append(iProcessDefId);
                            rsTemp = stmt.executeQuery(qBuffer.toString());

                            if(rsTemp.next())
                            {
                                iTurnAroundTime = rsTemp.getInt("ProcessTurnAroundTime");
                                String sTemp = "null";

                                // Expected process delay is derived from the process turnaround time
                                if(iTurnAroundTime > 0)
                                {
                                    properties = (HashMap)(CachedObjectCollection.getReference().getCacheObject(con,strEngineName,iProcessDefId,"com.garlevel.omni.jts.cache.WFDurationCache","").getData());
                                    WFDuration dur = (WFDuration)properties.get((iTurnAroundTime)+"");
                                    if(dur == null)
                                        sTemp = " null ";
                                    else
                                    {
                                        String years        = dur.getYears();
                                        String months       = dur.getMonths();
                                        String days         = dur.getDays();
                                        String hours        = dur.getHours();
                                        String minutes      = dur.getMinutes();
                                        dur.getSeconds();
                                        sTATCalFlag = rsTemp.getString("TATCalFlag");
                                        sTATCalFlag = rsTemp.wasNull() ? "N" : sTATCalFlag;
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
                                        sCurrentDate = rsTemp.getString("currentT");

                                        date1 = formatter.parse(sCurrentDate);
                                        Calendar cal = Calendar.getInstance();

                                        if(sTATCalFlag.equalsIgnoreCase("Y"))
                                        {
                                            WFCalAssocData calAssocObj = (WFCalAssocData)(CachedObjectCollection.getReference().getCacheObject(con,strEngineName,iProcessDefId,"com.garlevel.omni.jts.cache.WFCalCache","0").getData());
                                            if(calAssocObj != null)
                                            {
                                                cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(date1,Integer.parseInt(days),Integer.parseInt(hours),Integer.parseInt(minutes),calAssocObj.getProcessDefId(),calAssocObj.getCalId()));
                                                cal.add(Calendar.YEAR, Integer.parseInt(years));
                                                cal.add(Calendar.MONTH, Integer.parseInt(months));
                                                date1 = cal.getTime();
                                                sTemp = WFSUtil.TO_DATE(formatter.format(date1),true,engineConstant);
                                            }
                                            else
                                                sTemp = " null ";
                                        }
                                        else
                                        {
                                            cal.setTime(date1);
                                            cal.add(Calendar.YEAR, Integer.parseInt(years));
                                            cal.add(Calendar.MONTH, Integer.parseInt(months));
                                            cal.add(Calendar.DATE, Integer.parseInt(days));
                                            cal.add(Calendar.HOUR, Integer.parseInt(hours));
                                            cal.add(Calendar.MINUTE, Integer.parseInt(minutes));

                                            Date dt = cal.getTime();

                                            Timestamp ts = new Timestamp(dt.getTime());

                                            sTemp = WFSUtil.TO_DATE(formatter.format(ts),true,engineConstant);
                                        }
                                    }
                                }
                                else
                                    sTemp = " null ";

                                sProcessName = rsTemp.getString("ProcessName");
                                sProcessName = rsTemp.wasNull() ? " null " : sProcessName.trim();
                                versionNo = rsTemp.getShort("VersionNo");

                                rsTemp.close();

                                if(con.getAutoCommit()){
                                    con.setAutoCommit(false);
                                    setAutoCommit = true;
                                }

                                qBuffer.setLength(0);
                                qBuffer.append(" Update ProcessInstanceTable Set IntroducedByID = ").append(ParticipantId);
                                qBuffer.append(", IntroducedBy= ").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant)).append(",IntroductionDatetime = ");
                                qBuffer.append(WFSUtil.getDate(engineConstant)).append(" , ");
                                qBuffer.append("ProcessInstanceState = ").append(2);
                                qBuffer.append(" , ExpectedProcessDelay = ").append(sTemp);
                                qBuffer.append(" where ProcessInstanceID = ");
                                qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));

                                stmt.addBatch(qBuffer.toString());

                                if(!WFSUtil.isSyncRoutingMode())
                                {
                                    // Move the workitem to WorkDoneTable for asynchronous routing
                                    qBuffer.setLength(0);

                                    qBuffer.append(" Insert into WorkDonetable ( ProcessInstanceId,WorkItemId,");
                                    qBuffer.append("ProcessName,ProcessVersion,ProcessDefID,");
                                    qBuffer.append("LastProcessedBy,ProcessedBy,ActivityName,");
                                    qBuffer.append("ActivityId,EntryDateTime,ParentWorkItemId,PriorityLevel,");
                                    qBuffer.append("ValidTill,CreatedDateTime,PreviousStage,AssignmentType, WorkItemState, Statename) " );
                                    qBuffer.append(" Select ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant)).append(",1,");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessName,true,engineConstant)).append(",").append(versionNo).append(",").append(iProcessDefId).append(",");
                                    qBuffer.append(ParticipantId).append(",").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant)).append(",").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant)).append(",");
                                    qBuffer.append(iActivityId).append(",EntryDateTime,0,").append(iPriorityLevel).append(",ValidTill,");
                                    qBuffer.append("CreatedDateTime,").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant)).append(",'Y', ");
                                    qBuffer.append(6).append(", ").append(WFSUtil.TO_STRING("COMPLETED",true,engineConstant));
                                    qBuffer.append(" from ");
                                    qBuffer.append(tableName).append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                                    stmt.addBatch(qBuffer.toString());

                                    qBuffer.setLength(0);

                                    qBuffer.append(" Delete from ").append(tableName).append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));

                                    stmt.addBatch(qBuffer.toString());
                                }
                                else
                                {
                                    // Synchronous routing keeps the workitem in WorkInProcessTable
                                    qBuffer.setLength(0);
                                    qBuffer.append(" Update WorkInProcessTable set LastProcessedBy = ").append(ParticipantId);
                                    qBuffer.append(", ProcessedBy = ").append(WFSUtil.TO_STRING(stempParticipantName,true,engineConstant));
                                    qBuffer.append(", ActivityName = ").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant));
                                    qBuffer.append(", ActivityId = ").append(iActivityId);
                                    qBuffer.append(", PreviousStage = ").append(WFSUtil.TO_STRING(sActivityName,true,engineConstant));
                                    qBuffer.append(", AssignmentType = 'Y', WorkItemState = 6, Statename = ");
                                    qBuffer.append(WFSUtil.TO_STRING("COMPLETED",true,engineConstant));
                                    qBuffer.append(" where ProcessInstanceID = ");
                                    qBuffer.append(WFSUtil.TO_STRING(sProcessInstanceId,true,engineConstant));
                                    stmt.addBatch(qBuffer.toString());
                                }

                                updcount = stmt.executeBatch();

                                boolean boolvar = WFSUtil.isSyncRoutingMode();
                                if((boolvar && (updcount[0]>0 && updcount[1]>0)) || (boolvar==false && (updcount[0]>0 && updcount[1]>0 && updcount[2]>0)))
                                {
                                    // Routing Should be Done Here
                                    if(WFSUtil.isSyncRoutingMode())
                                    {
                                        targetActivityId = WFRoutingUtil.routeWorkitem(con, sProcessInstanceId, 1, iProcessDefId, strEngineName);
                                    }

                                    if(setAutoCommit && !con.getAutoCommit())
                                    {
                                        con.commit();
                                        con.setAutoCommit(true);
                                    }

                                    WFSUtil.generateLog(strEngineName, con, 2, sProcessInstanceId, 1, iProcessDefId, iActivityId, sActivityName,
                                            iQueue, ParticipantId, stempParticipantName, 0, null, sCurrentDateTime, sCreatedDatetime, sLockedTime, null);
                                }
                                else
                                {
                                    if(setAutoCommit && !con.getAutoCommit())
                                    {
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    }
                                    mainCode = 4;
                                    sTypeOfError = "TEMPORARY";
                                    sMainErr = WFSErrorMsg.getMessage(mainCode);
                                    subCode = 0;
                                    sSubErr = WFSErrorMsg.getMessage(subCode);

                                    if(stmt != null)
                                    {
                                        stmt.close();
                                        stmt = null;
                                    }
                                }
                            }
                            else
                            {
                                if(rsTemp != null)
                                {
                                    rsTemp.close();
                                    rsTemp = null;
                                }

                                mainCode = 4;
                                sTypeOfError = "TEMPORARY";
                                sMainErr = WFSErrorMsg.getMessage(mainCode);
                                subCode = 16;
                                sSubErr = WFSErrorMsg.getMessage(subCode);
                            }
                        }
                    }
                }
                else
                {
                    if(rs != null)
                        rs.close();
                    rs = null;
                    mainCode        = 4;
                    subCode         = 809;
                    sTypeOfError    = "TEMPORARY";
                    sMainErr        = WFSErrorMsg.getMessage(mainCode);
                    sSubErr         = WFSErrorMsg.getMessage(subCode);
                }
            }

            if(mainCode == 0)
            {
                buffer  = new StringBuffer(500);
                buffer.append(output.createOutputFile("WMStartProcess"));
                buffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                buffer.append("<ProcessInstanceId>"+sProcessInstanceId+"</ProcessInstanceId>\n");

                if(targetActivityId != 0)
                {
                    buffer.append("<TargetActivityID>"+targetActivityId+"</TargetActivityID>\n");
                }

                buffer.append(output.writeValueOf("CompletionTime",String.valueOf(iCompletionTime)));
                buffer.append(output.closeOutputFile("WMStartProcess"));
            }
        }
        catch(SQLException e)
        {
            WFSUtil.printErr("",e);
            mainCode = 4;
            subCode = 801;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "FATAL";

            if(e.getErrorCode() == 0)
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error = new JTSSQLError(e.getSQLState());

                    sSubErr = new StringBuffer().append(error.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                }
            }
            else
            {
                sSubErr = e.getMessage();
            }
        }
        catch(NumberFormatException nume)
        {
            WFSUtil.printErr("",nume);
            mainCode = 400;
            subCode = 802;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = nume.toString();
        }
        catch(NullPointerException nullexp)
        {
            WFSUtil.printErr("",nullexp);
            mainCode = 400;
            subCode = 803;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = nullexp.toString();
        }
        catch(WFSException Excp)
        {
            mainCode = Excp.getMainErrorCode();
            subCode = Excp.getSubErrorCode();
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = Excp.getTypeOfError();
            sSubErr = WFSErrorMsg.getMessage(subCode);
        }
        catch(JTSException e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode = e.getErrorCode();
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode  = 804;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr("",e);
            mainCode = 400;
            subCode  = 804;
            sMainErr = WFSErrorMsg.getMessage(mainCode);
            sTypeOfError = "TEMPORARY";
            sSubErr = e.toString();
        }
        finally {

            try
            {
                if(setAutoCommit && !con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if(stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch(Exception e)
            {
            }
            if(mainCode != 0)
            {
                throw new WFSException(mainCode,subCode,sTypeOfError,sMainErr,sSubErr);
            }
        }
        return buffer.toString();
    }

// WMTerminateProcessInstance
//-----------------------------------------------------------------------
public String WMTerminateProcessInstance (Connection conn, XMLParser parser, XMLGenerator gen)
throws JTSException , WFSException
{
	PreparedStatement stmt = null;
	StringBuffer outputXMLBuf = null;
	WFParticipant participant = null;
	int dbType = 0;
	int mainCode = 0, subCode = 0, processDefId = 0, activityId = 0;
	int processInstanceState = 0, sessionId = 0;
	String processInstanceId = null, activityName = "";
	String engineName = null, mainMessage = null, subMessage = null, errType = "TEMPORARY";


	// Log Details are saved in following variables.
	int participantId = 0;
	String participantName = null;


	try
	{

	// Sets Input Parameters
	sessionId = parser.getIntOf( "SessionId", 0, false);
	processInstanceId = parser.getValueOf( "ProcessInstanceId", "", false);

	engineName = parser.getValueOf( "EngineName" );

	// gets Database Type
	dbType = ServerProperty.getReference().getDBType( engineName );

	//Check for session
	participant = WFSUtil.WFCheckSession( conn, sessionId );

	if (participant != null)
	{
		participantId = participant.getid();
		participant.gettype();
		participantName = participant.getname();

		ResultSet resultset;
		StringBuffer sbuf = new StringBuffer();
		/* Check for Process Instance ID */
		    sbuf.append(" Select ProcessInstanceState,ProcessDefID from ")
				.append(" ProcessInstanceTable where ProcessInstanceID = ? ");
			stmt = conn.prepareStatement(sbuf.toString());
			WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
			resultset = stmt.executeQuery();

		if ( resultset.next() )
		{
			processInstanceState = resultset.getInt(1);

			// Instances already in state 4, 5 or 6 are not terminated again
			if (processInstanceState != 4 &&
				processInstanceState != 5 &&
				processInstanceState != 6
			)
			{
				processDefId = resultset.getInt(2);

				// Close the ResultSet Object and set it to null
				if( resultset != null )
				{
					resultset.close();
					resultset = null;
				}

				if ( conn.getAutoCommit() )
								conn.setAutoCommit( false);


				//Create String Buffer With Size = 250 Characters.
				StringBuffer tmpStrBuff = new StringBuffer(250);	

				// Move data To QueueHistoryTable
				tmpStrBuff.append( "Insert Into QueueHistoryTable (");
				tmpStrBuff.append("ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceName,");
				tmpStrBuff.append("ActivityId,ActivityName,ParentWorkItemId,WorkItemId,ProcessInstanceState,WorkItemState,");
				tmpStrBuff.append("Statename, InstrumentStatus, CheckListCompleteFlag, IntroductionDateTime, CreatedDateTime,");
			tmpStrBuff.append("IntroducedBy, CreatedByName, EntryDateTime, HoldStatus, PriorityLevel, ValidTill, SaveStage,");
			tmpStrBuff.append("PreviousStage, ExpectedWorkItemDelayTime, ExpectedProcessDelayTime, Status,");
			tmpStrBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
			tmpStrBuff.append("VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2,");
			tmpStrBuff.append("VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
			tmpStrBuff.append("VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag) ");

				tmpStrBuff.append(" Select " ); 
				tmpStrBuff.append("a.ProcessDefId,ProcessName,ProcessVersion,a.ProcessInstanceId,a.ProcessInstanceId,");
				tmpStrBuff.append("ActivityId,ActivityName,a.ParentWorkItemId,a.WorkItemId,");
				tmpStrBuff.append("4,");
				tmpStrBuff.append("4,");
				tmpStrBuff.append("N'TERMINATED'");
				tmpStrBuff.append(", InstrumentStatus, CheckListCompleteFlag, IntroductionDateTime, a.CreatedDateTime,");
				tmpStrBuff.append("IntroducedBy, CreatedByName, EntryDateTime, HoldStatus, PriorityLevel, ValidTill, SaveStage,");
				tmpStrBuff.append("PreviousStage, ExpectedWorkItemDelay, ExpectedProcessDelay, Status,");
		tmpStrBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
		tmpStrBuff.append("VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2,");
		tmpStrBuff.append("VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
		tmpStrBuff.append("VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag");
		tmpStrBuff.append(" From worklisttable a, queuedatatable b ,ProcessInstanceTable c ");
				tmpStrBuff.append(" Where a.ProcessInstanceId = "); 
				tmpStrBuff.append("?");
				tmpStrBuff.append(" And a.ProcessInstanceId = c.ProcessInstanceId And a.ProcessInstanceId = b.ProcessInstanceId");
		

						int res[] = new int[4];
						stmt.close();
						stmt = conn.prepareStatement( tmpStrBuff.toString() );
						WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
						res[0] = stmt.executeUpdate();

				StringBuffer delWorkinProcess1 = new StringBuffer(100);
				delWorkinProcess1.append(" Delete From worklisttable where processInstanceId = ");
				delWorkinProcess1.append("?");
				stmt.close();
				stmt = conn.prepareStatement( delWorkinProcess1.toString() );
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				res[1] = stmt.executeUpdate();

			// Delete Processinstance Variable
				StringBuffer delqueuedata= new StringBuffer(100);
				delqueuedata.append(" Delete From queuedatatable where processInstanceId = ");
				delqueuedata.append("?");
				stmt.close();
				stmt = conn.prepareStatement( delqueuedata.toString() );
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				res[2] = stmt.executeUpdate();


			StringBuffer tmputility = new StringBuffer(100);
			tmputility.append(" Delete From ProcessInstanceTable where processInstanceId = ");
			tmputility.append("?");
			stmt.close();
			stmt = conn.prepareStatement( tmputility.toString() );
			WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);

				res[3] = stmt.executeUpdate();

				if( res[0]>0 && res[1]>0 && res[2]>0 && res[3]>0 )  
			{
				if ( !conn.getAutoCommit() )
				{
					conn.commit();
					conn.setAutoCommit( true);
				}

				// Read the activity of the moved work item for the log
				stmt.close();
				stmt = conn.prepareStatement(new StringBuffer().append(" Select activityId,activityName")
						.append("\tfrom QueueHistoryTable where ProcessInstanceID = ? ").toString());
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				ResultSet tempRs = stmt.executeQuery();

				if ( tempRs.next() )
				{
					activityId = tempRs.getInt(1);
					activityName = tempRs.getString(2);
				}

				// Close the ResultSet Object and set it to null
				if( tempRs != null )
				{
					tempRs.close();
					tempRs = null;
				}

				// Close the Statement Object and set it to null
				if( stmt != null )
				{
					stmt.close();
					stmt = null;
				}

				// Log the termination
				WFSUtil.generateLog(engineName,conn, 25, processInstanceId,0,processDefId,
				activityId, activityName, 0, participantId, participantName, processDefId,
				null,null,null,null,null);
			}
			else
			{
				if ( !conn.getAutoCommit() )
				{
					conn.rollback();
					conn.setAutoCommit( true);
				}
				mainCode = 4;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage( mainCode );
				subMessage = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
	   }
		else
		{
			// Close the ResultSet Object and set it to null
			if( resultset != null )
			{
				resultset.close();
				resultset = null;
			}

			mainCode = 4;
			subCode = 10;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}
	   }
		else
		{
			// Close the ResultSet Object and set it to null
			if( resultset != null )
			{
				resultset.close();
				resultset = null;
			}

			// Close the Statement Object and set it to null
			stmt.close();
			stmt = null;
			mainCode = 4;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}
	 }
		else
		{
			mainCode = 11;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}

		if ( mainCode == 0)
		{
			outputXMLBuf = new StringBuffer(500);
		outputXMLBuf.append( gen.createOutputFile( "WMTerminateProcessInstance" ));
		outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
		outputXMLBuf.append( gen.closeOutputFile( "WMTerminateProcessInstance" ));
	   }
	}
	catch ( SQLException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 4;
		subCode = 801;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "FATAL";
		if( exception.getErrorCode() == 0)
		{
			if( exception.getSQLState().equalsIgnoreCase("08S01"))
			{
				subMessage = new StringBuffer().append(new JTSSQLError(exception.getSQLState()).getMessage()).append("(SQL State : ")
					.append(exception.getSQLState()).append(")").toString();
			}
		}
		else
		{
			subMessage = exception.getMessage();	
		}
	   }
		catch( java.lang.NumberFormatException exception)
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
 	   }
		catch( java.lang.NullPointerException exception)
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
	   }
		catch( JTSException exception )
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = exception.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.getMessage();
	   }
		catch ( Exception exception )
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
	   }
	catch (Error e) 
	{
		WFSUtil.printErr("",e);
		mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
	   finally
	   {
			try 
		{
			if ( !conn.getAutoCommit() )
				{
				conn.rollback();
					conn.setAutoCommit( true);
			}

				if( stmt != null )
				{
					stmt.close();
					stmt = null;
				}
			}
		catch ( Exception e )
			{}

			if (mainCode != 0) 
			throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage); 
		}

	 return   outputXMLBuf.toString();
	}


// WMFetchProcessInstanceState
public String WMFetchProcessInstanceState(Connection conn,XMLParser parser,XMLGenerator gen) throws JTSException , WFSException
{
	WFParticipant participant = null;
	ResultSet rs = null;
	int mainCode = 0, subCode = 0, processDefId = 0;
	String processInstanceId = null;
	String mainMessage = null, subMessage = null;

	StringBuffer outputXMLBuf = null;		
	StringBuffer Buffer = new StringBuffer(100);
	PreparedStatement stmt = null;
	String engineName = null,errType = "TEMPORARY";
	int sessionId = 0, dbType = 0,noOfRecordsToFetch=0;
	char countFlag='N';
	int retrievedRecordCount = 0;

   try 
	{
		sessionId = parser.getIntOf( "SessionId",0, false);

		countFlag = parser.getCharOf("CountFlag", 'N', true);

		processInstanceId = parser.getValueOf( "ProcessInstanceId" ,"", false);

		engineName = parser.getValueOf( "EngineName" );
		dbType = ServerProperty.getReference().getDBType( engineName );


		//Get the number of records to fetch at time Start
		noOfRecordsToFetch = parser.getIntOf( "NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true );
		if( noOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || noOfRecordsToFetch <=0)
			noOfRecordsToFetch = ServerProperty.getReference().getBatchSize();
 

		// Sets Input Parameters
		parser.getValueOf( "LastValue","", true );

		//get Participant Details
		participant = WFSUtil.WFCheckSession( conn, sessionId );

		if( participant != null )
		{
			participant.getid();
			participant.gettype();

	    	stmt = conn.prepareStatement( new StringBuffer().append(" Select DISTINCT ProcessDefId from queueview where ProcessInstanceId = ? ")
				.append(WFSUtil.getQueryLockHintStr(dbType)).toString() );
			
			WFSUtil.DB_SetString(1,processInstanceId,stmt,dbType );
			stmt.execute();
			rs=stmt.getResultSet();

			// Process definition of the instance
			if ( rs.next() )
				processDefId = rs.getInt(1);

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 

			// If countFlag is 'Y' then fetch the count of records.
			if (countFlag == 'Y') 
			{
			stmt = conn.prepareStatement( new StringBuffer().append("Select COUNT(*) from StatesDefTable where ProcessDefId  = ? ")
			// Append Filter
				.append(WFSUtil.getFilter(parser, conn)).toString());
			stmt.setInt(1,processDefId);
			stmt.execute();
			rs = stmt.getResultSet();
			if (rs.next()) 
			{
				Buffer.append( gen.writeValueOf("Count", String.valueOf(rs.getInt(1))));
			}

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 
			}

			stmt = conn.prepareStatement( new StringBuffer().append( "Select StateName from StatesDefTable where ProcessDefId  = ? ")
			// Append Filter
				.append(WFSUtil.getFilter(parser, conn))
				.append(WFSUtil.getBatch( parser, "", 0, "StateName", 10)).toString());
			
			stmt.setInt(1,processDefId);
			stmt.execute();
			rs = stmt.getResultSet();
			
			while (rs.next() && retrievedRecordCount<noOfRecordsToFetch)
				{
					retrievedRecordCount++;
				Buffer.append( gen.writeValueOf("ProcessInstanceState", rs.getString(1)));
			}

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 
			
			if (retrievedRecordCount > 0){
				Buffer.insert(0,"<ProcessInstanceStates>\n");
				Buffer.append("</ProcessInstanceStates>\n");
			}
			else
			{
	            mainCode = 18;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage( mainCode );
				subMessage = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
			Buffer.append(gen.writeValueOf("RetrievedCount", String.valueOf(retrievedRecordCount)));
		}
		else
		{
			mainCode = 11;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}

		if ( mainCode == 0)
		{
			outputXMLBuf = new StringBuffer(500);
			outputXMLBuf.append( gen.createOutputFile( "WMFetchProcessInstanceState" ));
			outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

			outputXMLBuf.append(Buffer);
		
			outputXMLBuf.append( gen.closeOutputFile( "WMFetchProcessInstanceState" ) );
		}
	}

	catch ( SQLException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 15;
		subCode = 801;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "FATAL";
		if( exception.getErrorCode() == 0)
		{
			if( exception.getSQLState().equalsIgnoreCase("08S01"))
			{
				subMessage = new StringBuffer().append(new JTSSQLError(exception.getSQLState()).getMessage()).append("(SQL State : ")
					.append(exception.getSQLState()).append(")").toString();
			}
		}
		else
		{
			subMessage = exception.getMessage();	
		}
	}
	catch( java.lang.NumberFormatException exception)
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 802;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch( java.lang.NullPointerException exception)
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 803;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch( JTSException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = exception.getErrorCode();
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.getMessage();
	}
	catch ( Exception exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 804;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch (Error e) 
	{
		WFSUtil.printErr("",e);
		mainCode = 400;
		subCode = 804;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = e.toString();
	}
	finally
	{
		try 
		{
			if( stmt != null )
			{
				stmt.close();
				stmt = null;
			}
		}
		catch ( Exception e )
		{}

		if (mainCode != 0) 
			throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage); 
	}
        return outputXMLBuf.toString();
}

/**
* This serves as a interface for Process Definition.
*/
	/*****************************************************************************


		Changes to internal state of the workflow,  Modify instances of processes

	******************************************************************************/	
    
	public String WMChangeProcessInstanceState (Connection con, XMLParser xmlParserData, XMLGenerator xmlGen ) throws JTSException, WFSException
    {
    	
		String		processInstId = null;
		String		processInstState	= null;
		StringBuffer	sXML			= null; 
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		String		engine = null;
		PreparedStatement	pstmt		=	null;
		int dbType ;	
		try{
			int sessionId		= xmlParserData.getIntOf	( "SessionId",0	, false );
			processInstId		= xmlParserData.getValueOf	( "ProcessInstanceId", "", false );
			processInstState	= xmlParserData.getValueOf	( "ProcessInstanceState", "", false );
			engine				= xmlParserData.getValueOf	( "EngineName");
			dbType				= ServerProperty.getReference().getDBType(engine);
			WFParticipant userInfo = WFSUtil.WFCheckSession( con, sessionId );
			if (userInfo != null)
			{
			
				int participantId	= userInfo.getid ();       
				userInfo.gettype ();
				int	processId	= -1, prevState	= -1, newState;
				
				pstmt = con.prepareStatement("Select ProcessInstanceState , ProcessDefId from ProcessInstanceTable where ProcessInstanceID =  ? ");
							
				WFSUtil.DB_SetString(1,processInstId,pstmt,dbType);
				pstmt.execute();
				ResultSet rs= pstmt.getResultSet();
				if(rs.next())
				{				
					prevState 	=	rs.getInt(1);
					processId	=	rs.getInt(2);
					rs.close();
					pstmt.close();
						pstmt = con.prepareStatement("Select StateId from StatesDefTable " +
							   					     "where ProcessDefID=? and "+ WFSUtil.TO_STRING("StateName",false,dbType)+" = "+WFSUtil.TO_STRING("?",false,dbType));
						   					     
					pstmt.setInt( 1, processId );
					WFSUtil.DB_SetString( 2, processInstState.toUpperCase(), pstmt, dbType );
					pstmt.execute();
					rs= pstmt.getResultSet();
					if(rs.next())
					{
 						newState = rs.getInt(1);
 						rs.close();		
 						pstmt.close();
 						
 						if ( (prevState > 3)  && (prevState < 7))
						{//Current state of the process instance does not allow a change
							mainCode = 10;
                            subCode = 0;
							errType = "TEMPORARY";
                            errMsg = WFSErrorMsg.getMessage(mainCode);
                            errStr = WFSErrorMsg.getMessage(subCode);
                    	}
                     	else if ( prevState == newState )
                     	{	//If trying to change the state of a process instance to the same State which it is already in.
                     		mainCode = 10;              
							subCode = 0;
				            errType	= "TEMPORARY";
							errMsg = WFSErrorMsg.getMessage(mainCode);
							errStr = WFSErrorMsg.getMessage(subCode);
                     	}
                     	else if ((prevState == 1 && (newState == 3 || newState == 5 || newState == 6 || newState == 2))
                      		|| (newState == 6 && prevState != 2)
                      		|| (newState == 1 && (prevState == 2 || prevState == 3))
                     		|| newState == 4 || newState == 5)
                     	{//Transition between these states is not allowed
							mainCode = 10;    
							subCode = 0;
                            errType = "TEMPORARY";
                            errMsg  = WFSErrorMsg.getMessage(mainCode);
                            errStr  = WFSErrorMsg.getMessage(subCode);
                    	}		
					  	else if (newState == 6 )
					  	{//Allowed only when no work item of the instance is in state 1, 2 or 3
		                	pstmt = con.prepareStatement(new StringBuffer().append("Select * From  Queueview where ProcessInstanceID= ? and  WorkItemState in (1, 2 ,3) ").append(WFSUtil.getQueryLockHintStr(dbType)).toString()); 					                                  
	                    	WFSUtil.DB_SetString( 1, processInstId, pstmt,dbType );
							pstmt.execute();
							rs= pstmt.getResultSet();
							 
						 	if(rs.next())
						 	{
						 		rs.close();
								pstmt.close();
						  		mainCode = 10;    
						  		subCode = 0;
						  		errType = "TEMPORARY";
						  		errMsg = WFSErrorMsg.getMessage(mainCode);
						  		errStr = WFSErrorMsg.getMessage(subCode);             				
						  	}
						 	else
						 	{
		                		if(rs != null) rs.close();
		                		pstmt.close();
		                		pstmt = con.prepareStatement("Update ProcessInstanceTable Set ProcessInstanceState = ? where ProcessInstanceID = ?  ");
		                		pstmt.setInt(1, newState );
		                		WFSUtil.DB_SetString(2,processInstId,pstmt,dbType);
		                		pstmt.execute();
						 	
					    		pstmt.close();
                            
                            	WFSUtil.generateLog(engine,con,26, processInstId,0 , processId, 0, null, 0, participantId, userInfo.getname(), processId, processInstState, null, null, null, null);		                     
						 	}
		                }		                                                	
                     	else
                   	 	{
                       		if (con.getAutoCommit())
					   	   	   	con.setAutoCommit(false);
					   	   	
							pstmt = con.prepareStatement("Update ProcessInstanceTable " +
											 		   							 "Set ProcessInstanceState = ? where ProcessInstanceID = ?  ");
							pstmt.setInt(1, newState );																			 
							WFSUtil.DB_SetString(2,processInstId,pstmt,dbType);
							pstmt.execute();
							pstmt.close();
		                	WFSUtil.generateLog(engine, con,26, processInstId, 0, processId, 0, null, 0, participantId, userInfo.getname(), processId, processInstState, null, null, null, null);

                            
							if (! con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
                    	}
					}
					else{					
	                    if(rs!=null) rs.close();
		         		pstmt.close();
		         		mainCode = 9;   
		         		subCode = 0;
		         		errType	= "TEMPORARY";
						errMsg  = WFSErrorMsg.getMessage(mainCode);
						errStr  = WFSErrorMsg.getMessage(subCode);
						
					}
				}else{	
					if(rs!=null) rs.close();
					pstmt.close();
				   	mainCode = 4;       
				   	subCode = 0;
				  	errType	= "TEMPORARY";
					errMsg = WFSErrorMsg.getMessage(mainCode);
					errStr = WFSErrorMsg.getMessage(subCode);
				}
				
			}
			else		//session is not valid
			{
				mainCode = 11;           	
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
                errStr = WFSErrorMsg.getMessage(subCode);
			}

			if( mainCode == 0)
			{
				sXML = new StringBuffer(500);
	        	sXML.append(xmlGen.createOutputFile("WMChangeProcessInstanceState"));
	        	sXML.append("<Exception>\n");
        	   	sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(xmlGen.closeOutputFile("WMChangeProcessInstanceState"));
			}
		
		}
		catch (SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode = 9;
			subCode = 801;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			
			if(se.getErrorCode()==0){
				if(se.getSQLState().equalsIgnoreCase("08S01"))
					errStr = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			}else{
				errStr = se.getMessage();
			}
			
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 800;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 800;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode = 800;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();

		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 800;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = e.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr("",er);
			mainCode = 800;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = er.toString();
		}
		finally
		{
			try{
				if(!con.getAutoCommit()){
					con.rollback();
					con.setAutoCommit(true);
				}

	            if(pstmt!=null)
		      {
			      pstmt.close();
			      pstmt=null;
		      }
			}catch(Exception expp){}
		   		
			if (mainCode != 0)
			{
	        throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}

		return sXML.toString();	
    }
	 
	public String WMFetchProcessInstanceAttributes(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
    {
		
		StringBuffer	sXML		 = null; 
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		int dbType =0;
		
		try
		{
			
			int sessionId	= xmlParserData.getIntOf( "SessionId", 0, false);
			String processInstanceID = xmlParserData.getValueOf("ProcessInstanceId", "", false);
			String engine	= xmlParserData.getValueOf( "EngineName");
			dbType =ServerProperty.getReference().getDBType(engine);
			String filter = WFSUtil.getFilter(xmlParserData, con);
			String fetchResult = "";
			
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				participant.getname();
				fetchResult = (String) WFSUtil.fetchAttributes(con, processInstanceID, 1, filter, engine, dbType, xmlGen, "", false, false);
			}
			else
			{
				mainCode = 11;           
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if (mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMFetchProcessInstanceAttributes"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(fetchResult);
				sXML.append(xmlGen.closeOutputFile("WMFetchProcessInstanceAttributes"));
			}
		 }
		 catch(NumberFormatException ne)
		 {
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		 catch (WFSException wfse){
			mainCode=wfse.getMainErrorCode();
			subCode=wfse.getSubErrorCode();
			errMsg=wfse.getMessage();
			errType=wfse.getTypeOfError();
			errStr=wfse.getErrorDescription();
		}
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 400;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		 catch (Exception e){
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = e.toString();
		}
		catch (Error er){
			WFSUtil.printErr("",er);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = er.toString();
		}
		finally
		{
			
			if (mainCode != 0){        
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}		
		
		return sXML.toString();	
    }
	/*****************************************************************************
		This  Fetches the value of an attribute of the process instance.
		@throws				JTSException
		@param	con			reference of the java.sql.Connection object.
		@param	xmlParserData	reference of XMLParser object.
		@param	xmlGen	reference of XMLGenerator object.
		@return	String Output XML String.
	******************************************************************************/
	
   	public String WMGetProcessInstanceAttributeValue(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
	{
	    
		String		processInstanceID =null;
		PreparedStatement 	pstmt = null;
		
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		StringBuffer	sXML = null; 
		int dbtype;
        String engine = null;

		try
		{
			int sessionId		= xmlParserData.getIntOf( "SessionId", 0,true);
			processInstanceID	= xmlParserData.getValueOf( "ProcessInstanceId", "", false );
            String attributeName = xmlParserData.getValueOf("Name", "", false);
            engine					= xmlParserData.getValueOf( "EngineName","", false );
			dbtype = ServerProperty.getReference().getDBType(engine);

			char omniService =xmlParserData.getCharOf("OmniService", 'N', true);

			WFParticipant participant = null;

			if(omniService == 'Y' )
			{
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
				participant = WFSUtil.WFCheckSession( con, sessionId );

			StringBuffer buffer = new StringBuffer(100);	

			if ( participant != null )
			{       
				participant.getid();
				participant.gettype();
				buffer = new StringBuffer((String) WFSUtil.fetchAttributes(con,processInstanceID,1 , "", engine, dbtype, xmlGen,attributeName,false,false));

			}
			else
			{
				mainCode = 11;     
                subCode = 0; 
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if ( mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMGetProcessInstanceAttributeValue"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(buffer);
				sXML.append(xmlGen.closeOutputFile("WMGetProcessInstanceAttributeValue"));
			}
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 7;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		catch (Exception ex){
			WFSUtil.printErr("",ex);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ex.toString();
		}
		catch (Error exErr){
			WFSUtil.printErr("",exErr);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = exErr.toString();
		}
		finally
		{
			try{
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
			}catch(Exception se){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}

		return sXML.toString();	
	}

   	public String WMAssignProcessInstanceAttribute(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
	{
	    
		String		processInstanceID = null;

		PreparedStatement 	pstmt = null;
		Statement 			stmt = null;
			
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		StringBuffer	sXML = null; 
		String engine = null;
		try
		{
			int sessionId		= xmlParserData.getIntOf( "SessionId",0 , false);
			processInstanceID	= xmlParserData.getValueOf( "ProcessInstanceId", "", false );
			
            HashMap map = new HashMap( 1, 1.0F );
            
				String attrName = xmlParserData.getValueOf( "Name", "", false );
				int attrType = xmlParserData.getIntOf( "Type", 0, false );
				xmlParserData.getIntOf( "Length", 0, false );
				String attrValue = xmlParserData.getValueOf( "Value", "", true );
				map.put( attrName.toUpperCase(), new WMAttribute( attrName, attrValue, attrType ) );
			
				engine				= xmlParserData.getValueOf( "EngineName");
				ServerProperty.getReference().getDBType(engine);

			WFParticipant participant = WFSUtil.WFCheckSession( con, sessionId );
			if ( participant != null )
			{
				WFSUtil.setAttributes( con, participant, map, engine, processInstanceID, 1, xmlGen, null );
			}
            else
			{
				mainCode = 11; 
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if ( mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMAssignProcessInstanceAttribute"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(xmlGen.closeOutputFile("WMAssignProcessInstanceAttribute"));
			}
		}
		 catch(NumberFormatException ne)
		 {
			WFSUtil.printErr("",ne);
			mainCode = 8;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 8;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		catch (WFSException wfse)
		{
			mainCode = 8;
			subCode = wfse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = WFSErrorMsg.getMessage(subCode);			
		}
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 8;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		catch (Exception ex){
			WFSUtil.printErr("",ex);
			mainCode = 8;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ex.toString();
		}
		catch (Error exErr){
			WFSUtil.printErr("",exErr);
			mainCode = 8;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = exErr.toString();
		}
		finally
		{
			try{
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt=null;
			}
			}catch(Exception se){}
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}
		return sXML.toString();	
	}

	public String WMGetProcessInstance(Connection con, 
									   XMLParser xmlParser, 
									   XMLGenerator xmlGen) 
										  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = xmlParser.getIntOf("SessionId", 0, false);
			String sProcessInstanceId = xmlParser.getValueOf("ProcessInstanceId", "", false);
			String engineName = xmlParser.getValueOf("EngineName");
			
			int dbType = ServerProperty.getReference().getDBType(engineName);
			
			
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, nSessionId);
			
			int pid = 0, ptype = 0;

			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();

				StringBuffer strQuery = new StringBuffer();
							 
							
				strQuery.
				append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , ProcessInstanceState , PriorityLevel  , LockedByName from  queueview " +
				"where ProcessInstanceID = ? AND PARENTWORKITEMID  = 0 ").
				append( WFSUtil.getQueryLockHintStr(dbType));
					
				stmt = con.prepareStatement(strQuery.toString());
				WFSUtil.DB_SetString(1, sProcessInstanceId, stmt, dbType);
				stmt.execute();
				
				ResultSet rs = stmt.getResultSet();

				if(rs.next() )
				{
					responseMsg.append("\n<ProcessInstance>\n");	
					responseMsg.append(xmlGen.writeValueOf("ProcessName", rs.getString(1))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceId", rs.getString(2))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessDefinitionId", rs.getString(3))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceState", rs.getString(4))); 
					responseMsg.append(xmlGen.writeValueOf("PriorityLevel", rs.getString(5))); 
					responseMsg.append("<Participants>\n");	
					responseMsg.append(xmlGen.writeValueOf("Participant", rs.getString(6))); 
					responseMsg.append("</Participants>\n");	

					responseMsg.append("\n</ProcessInstance>\n");	
				}
				else
				{
					// Related Process Instance Id not found
					mainCode = 4;
					subCode  = 0;
					failReason = WFSErrorMsg.getMessage(mainCode);				
					errorDetail = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if(rs != null)
					rs.close();
				
				stmt.close();

				
			}
			
		
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WMGetProcessInstance"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WMGetProcessInstance"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 800;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 800;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
		}
		finally
		{
			try
			{
				if(stmt != null)
				{							
					stmt.close();
					stmt = null;			
				}
			}
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}
	
	public String WMFetchProcessInstances(Connection con, 
			   XMLParser xmlParser, 
			   XMLGenerator xmlGen) 
				  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = xmlParser.getIntOf("SessionId", 0, false);
			char cCountFlag = xmlParser.getCharOf("CountFlag", 'N', true);	
			String engineName = xmlParser.getValueOf("EngineName");			
			int dbType = ServerProperty.getReference().getDBType(engineName);
			
			// Number of records to Fetch.
			int nRecordsReq = xmlParser.getIntOf("NoOfRecordsToFetch", 
										ServerProperty.getReference().getBatchSize(), true);
			if (nRecordsReq > ServerProperty.getReference().getBatchSize() || nRecordsReq <= 0)
			{
				nRecordsReq = ServerProperty.getReference().getBatchSize();
			}
						
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, nSessionId);
			
			int pid = 0, ptype = 0;

			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();
	
				if(cCountFlag == 'Y')
				{
					StringBuffer strQuery;
								 
					strQuery = new StringBuffer();
							
					strQuery.
						append("SELECT COUNT(*) FROM queueview A WHERE A.PARENTWORKITEMID  = 0 ").
						append(WFSUtil.getFilter(xmlParser, con)).
						append(WFSUtil.getQueryLockHintStr(dbType));
					
					stmt = con.prepareStatement(strQuery.toString());
									 
					stmt.execute();
					ResultSet rs = stmt.getResultSet();
					if(rs.next() )
					{
						responseMsg.append(xmlGen.writeValueOf("Count",String.valueOf(rs.getInt(1))));
					}
					
					if( rs != null )
					{
						rs.close();
					}
					stmt.close();
				}
	
				
				StringBuffer strQuery = new StringBuffer();
									
				strQuery.
					append(" Select ProcessInstanceName, ProcessInstanceID , ProcessDefID , State , PriorityLevel , LockedByName ,ProcessInstanceState " +
					" from " +
					"( Select a.*, StatesDefTable.StateName as State from queueview a, StatesDefTable where a.ProcessInstanceState = StateID and StatesDefTable.ProcessDefId = a.ProcessDefId and a.ParentWorkItemID  = 0 ) b " +
					"where 1= 1 ").
					append( WFSUtil.getFilter(xmlParser, con) ).
					append( WFSUtil.getBatch(xmlParser, "PriorityLevel", 3, "ProcessInstanceId", 10) ).
					append( WFSUtil.getQueryLockHintStr(dbType));

				stmt = con.prepareStatement(strQuery.toString());
					 
				stmt.execute();
				ResultSet rs = stmt.getResultSet();
					
				int nCount = 0;
				while(rs.next() && nCount < nRecordsReq)
				{
					nCount++;
					responseMsg.append("\n<ProcessInstance>\n");	
					responseMsg.append(xmlGen.writeValueOf("ProcessName", rs.getString(1))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessInstanceId", rs.getString(2))); 
					responseMsg.append(xmlGen.writeValueOf("ProcessDefinitionId", rs.getString(3))); 
					responseMsg.append(xmlGen.writeValueOf("State", rs.getString(4))); 
					responseMsg.append(xmlGen.writeValueOf("PriorityLevel", rs.getString(5))); 
					responseMsg.append("\n<Participants>\n");	
					responseMsg.append(xmlGen.writeValueOf("Participant", rs.getString(6)));
					responseMsg.append("\n</Participants>\n");	
					responseMsg.append("\n</ProcessInstance>\n");	

					
				}
					
				if( rs != null )
				{
					rs.close();
				}
				stmt.close();
				
				if(nCount > 0)
				{
					responseMsg.insert(0, "<ProcessInstances>\n");
					responseMsg.append("</ProcessInstances>\n");
				}
				else
				{
					mainCode = 18;
					subCode  = 0;
					failReason = WFSErrorMsg.getMessage(mainCode);				
					errorDetail = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}			
				responseMsg.append(xmlGen.writeValueOf("RetrievedCount",String.valueOf(nCount)));
				
			}
			
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WMFetchProcessInstance"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WMFetchProcessInstance"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 15;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 400;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
		}
		finally
		{
			try
			{
				if(!con.getAutoCommit() )
				{
					con.rollback();
					con.setAutoCommit(true);
				}
					
				if(stmt != null)
				{							
					stmt.close();
					stmt = null;			
				}
			}
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}	
	public String WFGetWorkItemScanningInfo(Connection con, 
			   XMLParser xmlParser, 
			   XMLGenerator xmlGen) 
				  throws JTSException, WFSException
	{
		StringBuffer sMsgBuffer = null;
		PreparedStatement stmt = null;
		
		int mainCode = 0, subCode = 0;
		String failReason = null, errorDetail = null;
		String errorType = "TEMPORARY";
		java.sql.Timestamp tmp_timeStamp = null;
		int lineSize = -1;
		ResultSet rs = null;
		
		try
		{
			int sessionId = xmlParser.getIntOf("SessionId", 0, false);		
			int processDefId = xmlParser.getIntOf("ProcessDefinitionId", 0, false);
			
			// Chk whether session Id is valid or not
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionId);
			int pid = 0, ptype = 0;
			StringBuffer responseMsg = new StringBuffer(100);
			
			if(null == user)
			{
				mainCode = 11;
				subCode  = 0;
				failReason = WFSErrorMsg.getMessage(mainCode);				
				errorDetail = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			else
			{
				pid = user.getid();
				ptype = user.gettype();
				if(con.getAutoCommit())
				con.setAutoCommit(false);

				String strQuery;
				strQuery = " Select ProcessIni from ProcessIniTable where ProcessDefID  = ? ";
			
				stmt = con.prepareStatement(strQuery);
				stmt.setInt(1, processDefId);
				stmt.execute();
				rs = stmt.getResultSet();
					//Get processiniFile
					if(rs.next())
					{ 
						Object xmlCreated[] = WFSUtil.getBIGData(con, rs, "ProcessIni", lineSize,ServerProperty.getReference().getCharacterSet());
						responseMsg.append(xmlGen.writeValueOf("FileLength",String.valueOf(((Integer)xmlCreated[1]).intValue())));
						responseMsg.	append("\n<FileBuffer>");
						responseMsg.	append((String)xmlCreated[0]);
						responseMsg.	append("</FileBuffer>\n");
					}
					else
					{
						mainCode = 2;
						subCode  = 0;
						failReason = WFSErrorMsg.getMessage(mainCode);
						errorDetail = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					if( rs != null )
					{
						rs.close();
						rs = null;
					}
					if(stmt!= null)
					{
						stmt.close();
						stmt = null;
					}
			}
			
		
			if(mainCode ==0)
			{
				sMsgBuffer = new StringBuffer(500);
				sMsgBuffer.append(xmlGen.createOutputFile("WFGetWorkItemScanningInfo"));
				sMsgBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				
				sMsgBuffer.append(responseMsg);
				sMsgBuffer.append(xmlGen.closeOutputFile("WFGetWorkItemScanningInfo"));
			}
			
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			// Reset the Flags.
			mainCode = 15;
			subCode  = 801;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
					errorDetail = (new JTSSQLError(sqle.getSQLState())).getMessage()+"(SQL State : "+ sqle.getSQLState() + ")";
			}	
			else
				errorDetail = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 802;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = nfe.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 803;	
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = npe.toString();
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			// Reset the Flags.
			mainCode = 400;
			subCode  = jtse.getErrorCode();
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = jtse.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = e.toString();
		}
		catch (Error ex)
		{
			WFSUtil.printErr("",ex);
			// Reset the Flags.
			mainCode = 400;
			subCode  = 804;
			failReason = WFSErrorMsg.getMessage(mainCode);				
			errorType = "TEMPORARY";
			errorDetail = ex.toString();
		}
		finally
		{
			
			try
			{
				if(!con.getAutoCommit())
					con.setAutoCommit(true);
				
			}
			catch(SQLException ex)
			{
				
			}
			
			try
			{
				if(rs != null) 
				{
				rs.close();
				rs = null;
				}
			}
			catch(SQLException exc)
			{
				
			}
			
			try
			{
				if(stmt != null)
				{							
					stmt.close();
					stmt = null;			
				}
			}
			catch (Exception ex)
			{
				
			}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType, failReason, errorDetail);
			}
		}
	
		return sMsgBuffer.toString();
	}

    public String WFGetDMSFolderDefinition(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		WFParticipant wparti = null;
		int rowcount=0;
		int mainCode = 0;
		int subCode = 0;
		String mainCodeDescription = null;
		String subCodeDescription = null;
		String errorType = "TEMPORARY";
		int sessionId = 0;
		int processDefId = 0;
		char omniServiceReq='N'; 
		ResultSet rs  =null;
		String engineName=null;
		int   dbType=0; 
		PreparedStatement st =null;
		StringBuffer outputRows = null;
		try
		{
			sessionId = xmlParser.getIntOf("SessionId", 0,
					true);
			processDefId = xmlParser.getIntOf("ProcessDefinitionId",
					0, true);
			engineName = xmlParser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engineName);
			omniServiceReq=xmlParser.getCharOf("OmniService",'N',true);
			// internal service calls run as the routing server instead of a logged-in session
			if(omniServiceReq=='Y')
			{
				wparti = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else {
				wparti = WFSUtil.WFCheckSession(con, sessionId);
			}
			if (wparti != null)
			{
				wparti.getid();
				wparti.gettype();
				// DMS folder definition of the given process
				if(processDefId !=0)
				{
				 if(dbType == 2)
				 {
				 st = con.prepareStatement(" Select ProcessDefId"+
						 " , CabinetName"+
						 " , RouteFolderId"+
						 " , ScratchFolderId"+
					     " , WorkFlowFolderId"+
						 " , CompletedFolderId"+
					     " , DiscardFolderId "+
						 " , TableName from ("+
				   " Select a.*"+
				     " , CabinetName"+
				     " , RouteFolderId"+
				     " , ScratchFolderId"+
				     " , WorkFlowFolderId"+
				     " , CompletedFolderId"+
				     " , DiscardFolderId "+
				     " , TableName"+
				     " from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" , RouteFolderDefTable b " +WFSUtil.getTableLockHintStr(dbType)+", ExtDBConfTable d "+ WFSUtil.getTableLockHintStr(dbType)+
				     	" Where a.ProcessDefId = b.ProcessDefId (+) AND a.ProcessDefId = d.ProcessDefId (+)) c where ProcessDefId =  ? " );
				 }else{
				 st = con.prepareStatement(" Select ProcessDefId"+
				 		 ", CabinetName"+
				 		 " , RouteFolderId"+
				 		 " , ScratchFolderId"+
				 	     " , WorkFlowFolderId"+
				 		 " , CompletedFolderId"+
				 	     " , DiscardFolderId "+
				 		 " , TableName from ("+
				 	   " Select a.*"+
				 	     " , CabinetName"+
				 	     " , RouteFolderId"+
				 	     " , ScratchFolderId"+
				 	     " , WorkFlowFolderId"+
				 	     " , CompletedFolderId"+
				 	     " , DiscardFolderId "+
				 	     " , TableName"+
				 	     " from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" LEFT OUTER JOIN RouteFolderDefTable b " +WFSUtil.getTableLockHintStr(dbType)+" ON a.ProcessDefId = b.ProcessDefId LEFT OUTER JOIN ExtDBConfTable d ON a.ProcessDefId = d.ProcessDefId ) c where ProcessDefId =  ? " );
				  }
					
					st.setInt(1, processDefId);	
					st.execute();
					rs = st.getResultSet();
					outputRows = new StringBuffer(100);
					while(rs.next()) {
						rowcount++;
						outputRows.append("\n<DMSFolderDefinition>\n");
						processDefId = rs.getInt(1);
						outputRows.append(xmlGen.writeValueOf("ProcessDefinitionId", String.valueOf(processDefId)));
						outputRows.append(xmlGen.writeValueOf("CabinetName", rs.getString(2)));
						outputRows.append(xmlGen.writeValueOf("RouteFolderId", rs.getString(3)));
						outputRows.append(xmlGen.writeValueOf("ScratchFolderId", rs.getString(4)));
						outputRows.append(xmlGen.writeValueOf("WorkFlowFolderId",rs.getString(5)));
						outputRows.append(xmlGen.writeValueOf("CompletedFolderId",rs.getString(6)));
						outputRows.append(xmlGen.writeValueOf("DiscardFolderId",rs.getString(7)));
						outputRows.append(xmlGen.writeValueOf("DataClass",rs.getString(8)));
						outputRows.append("\n</DMSFolderDefinition>\n");
							
					}// while
					if(rs!=null)
					{
		                rs.close();
					}
					st.close();
					
					if(rowcount==0 && processDefId !=0 )
					{	
						mainCode = 2;
						subCode = 0;
						mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
						subCodeDescription = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}else{
						if(rowcount==0)
						{
							mainCode = 18;
							subCode = 0;
							mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
							subCodeDescription = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					}
				}
				else{
					mainCode = 2;
					subCode = 0;
					mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
					subCodeDescription = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
				subCodeDescription = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			if ((mainCode == 0) )
			{
				outputXML = new StringBuffer(200);
				outputXML.append(xmlGen.createOutputFile("WFGetDMSFolderDefinition"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputRows);	
				outputXML.append(xmlGen.closeOutputFile("WFGetDMSFolderDefinition"));
				
			}
		}
		catch (SQLException sqlEx)
		{
			WFSUtil.printErr(
					"", sqlEx);
			mainCode = 15;
			subCode = 801;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			subCodeDescription = null;
			errorType = "FATAL";
			if (sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlErr = new JTSSQLError(sqlEx.getSQLState());
					subCodeDescription = new StringBuffer().append(sqlErr.getMessage())
							.append("(SQL State : ").append(
									sqlEx.getSQLState()).append(")").toString();
				}
			}
			else
				subCodeDescription = sqlEx.getMessage();
		}
		catch (NumberFormatException numberFormatEx)
		{
			WFSUtil.printErr(
					"", numberFormatEx);
			mainCode = 400;
			subCode = 802;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = numberFormatEx.toString();
		}
		catch (NullPointerException nullEx)
		{
			WFSUtil.printErr(
					"", nullEx);
			mainCode = 400;
			subCode = 803;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = nullEx.toString();
		}
		catch (JTSException jtsEx)
		{
			WFSUtil.printErr(
					"", jtsEx);
			mainCode = 400;
			subCode = jtsEx.getErrorCode();
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = jtsEx.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(
					"", ex);
			mainCode = 400;
			subCode = 804;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(
					"", err);
			mainCode = 400;
			subCode = 804;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = err.toString();
		}
		finally
		{
			try {
				if (st != null) {
					st.close();
							
					st = null;
				}
			} catch (Exception e) {
				
			}
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType,
					mainCodeDescription, subCodeDescription);
			
			}
		}
		return (outputXML.toString());
	}

	// Builds the list of process definitions for a session, with optional paging,
	// filters and pending-action details, and returns it as XML.
	public String WMGetProcessList( Connection con, XMLParser parser, XMLGenerator generator ) 
		throws JTSException, WFSException{
		int subCode = 0;
		int mainCode = 0;
		ResultSet rs = null;
		String subject = null;
		String message = null;
		Statement stmt = null;
		PreparedStatement stmtAuth = null;
		Statement stmtAction = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		String engineName = parser.getValueOf("EngineName");
		int dbType = ServerProperty.getReference().getDBType( engineName );
		String folderIndex = "";
		int previousIndex = 0;
		String tempTableName = WFSUtil.getTempTableName(con, "TempProcessName", dbType);
		String tempProcsTable = WFSUtil.getTempTableName( con, "TempProcessTable", dbType );
		String tempProcsTableIdx = "IX1_TempProcessTable";
		boolean dataFlag, desc = false, useFolder = false;
		try {
			int sessionId = parser.getIntOf("SessionId", 0 , false);
			dataFlag = parser.getValueOf( "DataFlag", "N", true).startsWith("Y");
			String queueName = (String)parser.getValueOf("Queuename", "", true);
			char stateFlag = parser.getCharOf("StateFlag", 'B', true);
			String fromDate = parser.getValueOf("From", "", true);
			String toDate = parser.getValueOf("To", "", true);
			boolean latestFlag = parser.getValueOf("LatestVersionFlag", "N", true).startsWith("Y");
			int noOfRecordsToFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
			// A count of zero or less, or one above the batch size, falls back to the batch size.
			// With a batch size of 100, a request for 500 or for 0 gives 100.
			if(noOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || noOfRecordsToFetch <= 0)
				noOfRecordsToFetch = ServerProperty.getReference().getBatchSize(); 
						
			desc = parser.getValueOf( "SortOrder", "A", true ).startsWith("D");
			String lastValue = (String)parser.getValueOf( "LastValue", "", true );
			int lastIndex = parser.getIntOf("LastIndex", 0, true);			
			String rightFlag =  parser.getValueOf( "RightFlag", "000000", true );
			String processPrefix = (String)parser.getValueOf( "ProcessPrefix", "",true );
			// Folder-based listing applies only when RightFlag starts with "01". The default
			// "000000" never uses it.
			useFolder = rightFlag.startsWith( "01" );
			String sFromDate = "", sToDate = "";
			String nvartype = WFSUtil.getNVARCHARType(dbType);
			WFParticipant myDetails = WFSUtil.WFCheckSession( con, sessionId );		
			
			int filterApplied = 0, nProcCount = 0, nTotalCount = 0, nProcId = 0; 
		
			StringBuffer outputBuffer = new StringBuffer( 100 );
			StringBuffer tempBuffer = new StringBuffer( 100 );
					
			if( myDetails != null ){
				// Get extra input params
				boolean pendingActionsReq = parser.getValueOf("PendingActionsFlag").startsWith("Y");
				
				myDetails.getid();
				int systemType = myDetails.gettype();						
				
				// Participants of type 'P' or 'C' never use the folder, whatever RightFlag says.
				if(systemType == 'P' || systemType == 'C')
					useFolder = false;

				int fetchCt = 0, noOfRecordsFetched = 0, totalNoOfRecords = 0;
				String lastTuple = lastValue;
				// One row more than the page is requested so the extra row shows that a further
				// page exists. A page of 50 fetches up to 51.
				fetchCt = noOfRecordsToFetch + 1;
				stmt = con.createStatement();
				
				StringBuffer sQueryBuffer = null;				
				
				if(!queueName.equals("")){
					filterApplied++;
				}
				if( useFolder ){
					folderIndex = (String)CachedObjectCollection.getReference( ).getCacheObject( con, engineName, 0, "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "ProcessFolder").getData();
					if( folderIndex == null ){
						mainCode = 18;
						subCode = 0;
						
					}else {
						// Retrieve folder contents		
						sQueryBuffer = new StringBuffer(20);
						
						// Initialize the temp table
						WFSUtil.createTempTable( stmt, tempTableName, "TempProcessName " + nvartype + "(64)", dbType );
						// The document index of lastValue seeds the folder listing's cursor only
						// when a LastIndex was given; otherwise the cursor stays 0.
						if( lastIndex != 0 ){
							sQueryBuffer.append("Select A.DocumentIndex From PDBDocumentContent A " ).append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append(", PDBDocument B ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where A.DocumentIndex = B.DocumentIndex And A.parentFolderIndex = ");
							sQueryBuffer.append(folderIndex).append( " And B.Name = ").append(WFSUtil.TO_STRING(lastValue, true, dbType));
							sQueryBuffer.append(WFSUtil.getQueryLockHintStr( dbType));
							
							rs = stmt.executeQuery(sQueryBuffer.toString());
							if( rs != null ){
								if( rs.next() )	{				
									previousIndex = rs.getInt(1);
									rs.close();
									rs = null;
								}
							}
						}
					}
						
				}
					
				// A missing process folder (code 18) skips all querying and ends in an exception.
				if(mainCode == 0){
					// Get the number of Proc Defs which match the filter criteria
					
					WFSUtil.createTempTable( stmt, tempProcsTable, "TempProcessDefId int, TempProcessName " + nvartype + "(64), TempVersionNo smallint, TempNoofInstances Int, TempNoofInstancesCompleted int, TempNoofInstancesDiscarded Int,TempNoofInstancesDelayed Int, TempStateSince " + nvartype + "(10), TempState " + nvartype + "(10),ProcessTurnAroundTime int, TATCalFlag "+nvartype+"(1)", tempProcsTableIdx, "TempProcessDefId", dbType );
				
					StringBuffer txtCond = new StringBuffer( 100 );
					StringBuffer txtFilter = new StringBuffer( 100 );
					StringBuffer txtFrom = new StringBuffer( 100 );

					if( !processPrefix.equals("")){
					 	txtCond.append(" AND ").append( WFSUtil.getLikeFilterStr( parser, "A.ProcessName", processPrefix, dbType, true )); 
					}
					
					
					// Apply the filters
					if(filterApplied != 0){
						int queueId = 0;
						sQueryBuffer = new StringBuffer( "Select QueueId From QueueDefTable Where QueueName = " ); 
						sQueryBuffer.append(WFSUtil.TO_STRING(queueName, true, dbType));
						rs = stmt.executeQuery(sQueryBuffer.toString());
						if( rs != null ){
							if( rs.next() )	{				
								queueId = rs.getInt(1);
								rs.close();
								rs = null;
							}
						}
						// A queue name ending in this suffix names a user's own queue: instances
						// are filtered by AssignedUser. Any other name filters instances and
						// definitions by queue id, which stays 0 when the queue is not found.
						if(queueName.endsWith(WfsStrings.getMessage(1))){
							String userName = queueName.substring(0,queueName.indexOf(WfsStrings.getMessage(1)));
							userName = userName.trim();
							
							sQueryBuffer = new StringBuffer( " Select Userindex From Wfuserview Where username = " );
							sQueryBuffer.append( WFSUtil.TO_STRING(userName, true, dbType ));
							rs = stmt.executeQuery(sQueryBuffer.toString());
							if( rs != null ){
								if( rs.next() )	{				
									rs.getInt(1);
									rs.close();
									rs = null;
								}
							}
							txtFilter.append( " And AssignedUser = ").append( WFSUtil.TO_STRING(userName, true, dbType) );
						}
						else{
							txtFilter.append( " And Q_QueueId= " ).append( queueId ); 
							txtCond.append( " And A.processdefid = C.processdefid And queueId =").append( queueId );
						}
					}
				
					// 'B' adds no state condition.
					if( stateFlag != 'B' ) { 	// If not BOTH, 
						txtCond.append( " And A.ProcessState = " );
						switch(stateFlag){
							case 'D':
								txtCond.append(WFSUtil.TO_STRING("Disabled", true, dbType) );
								break;
							case 'E':
								txtCond.append(WFSUtil.TO_STRING("Enabled", true, dbType) );
								break;
						}
					}
					if(!fromDate.equals(""))						
						sFromDate = " and queuehistorytable.EntryDateTime>="+WFSUtil.TO_DATE(fromDate, true, dbType);
					if(!toDate.equals(""))	
						sToDate = " and queuehistorytable.EntryDateTime<="+WFSUtil.TO_DATE(toDate, true, dbType);					

					// Keeps only the highest VersionNo of each process name.
					if( latestFlag ){
						txtCond.append(" And Versionno = (Select Max(VersionNo) From ProcessDefTable Where Processname = A.ProcessName) ");
					}
					txtFrom.append(" A.processdefid, A.ProcessName, A.VersionNo, A.ProcessState, A.ProcessTurnAroundTime, A.TATCalFlag,").append(WFSUtil.TO_STRING("A.ProcessName",false, dbType));
					txtFrom.append(" AS upperProcessName" );
					txtFrom.append(" From " );
					if(useFolder)
						txtFrom.append(tempTableName).append(" B,");
						
					txtFrom.append(" ProcessDefTable A ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ");
					
					if(filterApplied != 0){
						txtFrom.append(",QueueStreamTable C ");
					}
					txtFrom.append(" where 1 = 1 ");
					if(useFolder)
						txtFrom.append(" AND A.ProcessName = B.TempProcessName ");
						
					// Keyset paging resumes strictly after the last name seen, or at the same name
					// with a ProcessDefId beyond lastIndex, in the sort direction. This only works
					// while the ORDER BY below stays name first, then ProcessDefId.
					if( !lastValue.equals("") ){
						txtCond.append(desc ? " And ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " < " : " And ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " > " );
						txtCond.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(lastValue,true, dbType),false, dbType));
						txtCond.append(" OR ( " + WFSUtil.TO_STRING("A.ProcessName",false, dbType) + " = " );
						txtCond.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING( lastValue, true, dbType ),false, dbType));
						txtCond.append( desc ? " AND A.ProcessDefId < " : " AND A.ProcessDefId > " ).append( lastIndex );
						txtCond.append("))");
					}
				
					// Name followed by ProcessDefId gives a total order, which the paging
					// condition above relies on to neither skip nor repeat rows.
					txtCond.append(" Order By upperProcessName ").append(desc ? " DESC " : " ASC " );
					txtCond.append(",A.ProcessDefId ").append(desc ? " DESC " : " ASC " );
				
					// Conditions are appended after "where 1 = 1", so every condition can begin
					// with AND.
					txtFrom.append(txtCond);
				
				// Start the query
				do{

					if( useFolder ){
						// Execute the NGOGetDocumentListExt call
						sQueryBuffer = new StringBuffer( "<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input>" + 
																				"<Option>NGOGetDocumentListExt</Option>" + 
																				"<CabinetName>" + escapeXmlText(engineName) + "</CabinetName>" + 
																				"<UserDBId>" + sessionId + "</UserDBId><FolderIndex>" );
						sQueryBuffer.append(folderIndex);
						sQueryBuffer.append("</FolderIndex><NoOfRecordsToFetch>" );
						
						// At 32767 no extra row is requested; otherwise the listing asks for one
						// more than the page.
						if(noOfRecordsToFetch == 32767)
							sQueryBuffer.append(noOfRecordsToFetch);
						else
							sQueryBuffer.append(noOfRecordsToFetch + 1);
							
						sQueryBuffer.append("</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>" ).append(desc ? "D" : "A");
						sQueryBuffer.append( "</SortOrder><LastSortField>" ).append( escapeXmlText(lastTuple) );
						sQueryBuffer.append( "</LastSortField><PreviousIndex>" ).append( previousIndex );
						sQueryBuffer.append( "</PreviousIndex><DataAlsoFlag>N</DataAlsoFlag></NGOGetDocumentListExt_Input>" );
						// The parser is reused: its input becomes the request, then the response.
						// Every later getValueOf here reads the document-list response, so request
						// values must already have been read.
						parser.setInputXML( sQueryBuffer.toString() );
						
						parser.setInputXML(  WFFindClass.getReference( ).execute (  "NGOGetDocumentListExt", engineName, con, parser, generator )  );
						
						if( !parser.getValueOf( "Status" ).equals("0") ){
							mainCode = 18;
							subCode = 0;
							break;
						}

						noOfRecordsFetched = Integer.parseInt( parser.getValueOf( "NoOfRecordsFetched" ));
						// An empty listing with no cursor yet means the folder had nothing to
						// offer, which is error 18. After earlier passes it just ends the loop
						// with what was collected.
						if(noOfRecordsFetched == 0){
							if(previousIndex <= 0){
								mainCode = 18;
								subCode = 0;
							}
							break;
						}
						int Index = 0;
						int numTuples = noOfRecordsFetched;
						
						// The name table is cleared each pass, so only the current batch's names
						// join against ProcessDefTable.
						stmt.execute( "Delete From " + tempTableName );
						int docCount = 0;
						int EndTuple =0;
						String docName = "";
						while( numTuples > 0 ){
							Index = parser.getStartIndex( "Document", EndTuple, 0 );
							EndTuple = parser.getEndIndex( "Document", Index, 0 );
							docName = parser.getValueOf ("DocumentName",Index, EndTuple);
							docCount = Integer.parseInt(parser.getValueOf("DocumentIndex",Index, EndTuple));
							// The cursor advances to the last document read, so the next listing
							// request continues after it.
							lastTuple = docName;
							previousIndex = docCount;
							
							String rights = parser.getValueOf("LoginUserRights",Index,EndTuple);
							if(WFSUtil.compareRights( rightFlag, rights )  ){
								tempBuffer = new StringBuffer("Insert into ").append(tempTableName);
								// Single quotes are doubled to keep the name a valid SQL literal.
								tempBuffer.append(" Values('").append(String.valueOf(docName).replace("'", "''")).append("')");
								stmt.addBatch(tempBuffer.toString());
							}
							numTuples--;
						}
						stmt.executeBatch();
						totalNoOfRecords = Integer.parseInt(parser.getValueOf("TotalNoOfRecords"));
						// The listing starts after lastValue, so that name is added back.
						// Definitions that share it but have a higher ProcessDefId still match the
						// paging condition.
						if(!lastValue.equals("")){
							tempBuffer = new StringBuffer("Insert into ").append(tempTableName);
							tempBuffer.append(" Values('").append(String.valueOf(lastValue).replace("'", "''")).append("')");  
							stmt.executeUpdate(tempBuffer.toString());
						}
					}
				
					sQueryBuffer = new StringBuffer(100);
					
					if(mainCode == 0){
						sQueryBuffer.append("Insert Into ").append(tempProcsTable).append(" (TempProcessDefId , TempProcessName , TempVersionNo , TempState , ProcessTurnAroundTime , TATCalFlag )");
						sQueryBuffer.append(" select Processdefid, ProcessName, VersionNo, ProcessState, ProcessTurnAroundTime, TATCalFlag from ( Select Distinct ").append(WFSUtil.getFetchPrefixStr(dbType, fetchCt) );
						sQueryBuffer.append(txtFrom);
						sQueryBuffer.append(")WFProcessAlias ").append(WFSUtil.getFetchSuffixStr(dbType, fetchCt," Where "));
						sQueryBuffer.append(WFSUtil.getQueryLockHintStr(dbType));
						nProcCount = stmt.executeUpdate(sQueryBuffer.toString());
						if(useFolder){
							// Stop once more than a page is held, the folder is exhausted, or no
							// room is left. Otherwise shrink the next limit by what was inserted.
							// With fetchCt 51 and 20 inserted, the next pass allows 31.
							if( (nProcCount > noOfRecordsToFetch ) || ( totalNoOfRecords <= noOfRecordsFetched ) || ( (fetchCt - nProcCount ) < 1) )
								break;
							else
								fetchCt = fetchCt - nProcCount;
						} else {
							break;
						}
					} else {
						break;
					}
				}while(true);

				if(dataFlag && mainCode == 0){
					// Now get the count of process instances for each process											
					rs = stmt.executeQuery( "Select TempProcessDefId from " + tempProcsTable );								
					int nCount =0;
					// The temp table never holds more than noOfRecordsToFetch + 1 rows, because
					// each pass inserts at most the remaining fetchCt.
					int tempProcessDefId[] = new int[noOfRecordsToFetch+1];
					while (rs.next())
						tempProcessDefId[nCount++] = rs.getInt(1);
					for(int i =0; i <nCount; i++){
						sQueryBuffer = new StringBuffer(100);										
						sQueryBuffer.append( " update " ).append(tempProcsTable);
						sQueryBuffer.append(" set TempNoofInstances = (Select Count(Distinct(queueview.processinstanceid)) From  queueview ").append(WFSUtil.getTableLockHintStr(dbType));
						sQueryBuffer.append( " Where queueview.ProcessInstanceState=2 And queueview.Processdefid = " ).append(tempProcessDefId[i]);
						sQueryBuffer.append(txtFilter); 
						sQueryBuffer.append("), TempNoofInstancesCompleted =");
						// With a queue or user filter, completed and discarded counts are stored
						// as null instead of being computed from history.
						if(filterApplied != 0)						
							sQueryBuffer.append("Null, TempNoofInstancesDiscarded = ");
						else{		
							sQueryBuffer.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable ").append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append( " Where Processdefid = " ).append(tempProcessDefId[i]);
							sQueryBuffer.append(sFromDate);
							sQueryBuffer.append(sToDate);
							sQueryBuffer.append(txtFilter); 
							sQueryBuffer.append(" And processinstancestate = 6), TempNoofInstancesDiscarded = ");
						}
						if(filterApplied != 0)	 					
							sQueryBuffer.append("Null, TempNoofInstancesDelayed = ");
						else{
							sQueryBuffer.append(" ( Select Count(Distinct(processinstanceid)) From  Queuehistorytable ").append(WFSUtil.getTableLockHintStr(dbType));
							sQueryBuffer.append( " Where Processdefid = " ).append(tempProcessDefId[i]);
							sQueryBuffer.append(sFromDate);
							sQueryBuffer.append(sToDate);
							sQueryBuffer.append(txtFilter); 
							sQueryBuffer.append(" And processinstancestate = 5), TempNoofInstancesDelayed = ");
						}
						sQueryBuffer.append(" (Select Count(Distinct(queueview.processinstanceid)) From  queueview ").append(WFSUtil.getTableLockHintStr(dbType));
						sQueryBuffer.append( " Where queueview.ProcessInstanceState=2 And queueview.Processdefid = " ).append(tempProcessDefId[i]);
						if(filterApplied != 0)	
							sQueryBuffer.append(txtFilter);
						sQueryBuffer.append(" And queueview.ExpectedProcessDelayTime> ");
						sQueryBuffer.append(WFSUtil.getDate(dbType)).append(")\twhere TempProcessDefId =").append(tempProcessDefId[i]);
						sQueryBuffer.append(WFSUtil.getQueryLockHintStr(dbType));
						stmt.addBatch(sQueryBuffer.toString());
					}
				
					stmt.executeBatch();
				}
								
				if( pendingActionsReq ) {
					stmtAuth = con.prepareStatement( "select authorizationid from WFAuthorizationTable where EntityId = ?" );
				}

				rs = stmt.executeQuery( " Select * From " + tempProcsTable );
				outputBuffer.append("\n<ProcessList>\n");
				int nCtr = 0;
				while( rs.next() ){
					// Rows beyond the page are counted but not written. TotalCount can therefore
					// reach noOfRecordsToFetch + 1, which tells the caller another page exists.
					if( nCtr < noOfRecordsToFetch ){
						outputBuffer.append("\n<ProcessInfo>\n");
						nProcId = rs.getInt(1);
						outputBuffer.append(generator.writeValueOf("ID", (String.valueOf(nProcId))));
						outputBuffer.append(generator.writeValueOf("Name", rs.getString(2)));
						outputBuffer.append(generator.writeValueOf("Version", rs.getString(3)));
						if( dataFlag ) {
							outputBuffer.append("\n<Data>\n");
							// getInt returns 0 for SQL null, so null counts are written as 0.
							outputBuffer.append(generator.writeValueOf("NoofInstances", (String.valueOf(rs.getInt(4)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesCompleted", (String.valueOf(rs.getInt(5)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesDiscarded", (String.valueOf(rs.getInt(6)))));
							outputBuffer.append(generator.writeValueOf("NoofInstancesDelayed", (String.valueOf(rs.getInt(7)))));
							outputBuffer.append("\n</Data>\n");
						}
						if( pendingActionsReq ) {
							stmtAuth.setInt(1, nProcId);
							stmtAuth.execute();
							ResultSet rsAuth = stmtAuth.getResultSet();
							String sAuthIds = null;
							// All authorization ids for the process are joined with ", " into one
							// IN list for the action lookup.
							if( rsAuth != null && rsAuth.next() ) {
								sAuthIds = rsAuth.getString( "authorizationid" );
								while( rsAuth.next() ) {
									sAuthIds = sAuthIds + ", " + rsAuth.getString( "authorizationid" );
								}
								stmtAction = con.createStatement();
								ResultSet rsAction = stmtAction.executeQuery(
									"select actionid from WFAuthorizeProcessDefTable where authorizationid in ( " + sAuthIds + " ) " );
								if( rsAction != null && rsAction.next() ) {
									outputBuffer.append("<PendingActions>");
									outputBuffer.append(rsAction.getString( "actionid" ));
									while( rsAction.next() ) {
										outputBuffer.append(new StringBuffer(",").append(rsAction.getString( 1 )).toString());
									}
									outputBuffer.append("</PendingActions>");
								}
								stmtAction.close();								
							}
						}
						outputBuffer.append(generator.writeValueOf("StateSince", rs.getString(8)));
						outputBuffer.append(generator.writeValueOf("State", rs.getString(9)));
						
						HashMap latestVersionMap = (HashMap)CachedObjectCollection.getReference( ).getCacheObject( con, engineName, nProcId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData();
						int processTurnAroundTime = rs.getInt(10);
						// Turnaround time is written only when positive. It is looked up in the
						// cached duration map under its decimal string, e.g. key "3" for 3.
						if( processTurnAroundTime > 0 ){
							WFDuration processTurnAroundDuration1 = (WFDuration)latestVersionMap.get(new StringBuffer().append(processTurnAroundTime).append( "" ).toString());
							outputBuffer.append("<ProcessTurnAroundTime>");
							outputBuffer.append(processTurnAroundDuration1);	
							outputBuffer.append("</ProcessTurnAroundTime>");
						}
						
						outputBuffer.append(generator.writeValueOf("ProcessTATCalFlag", rs.getString(11)));
						outputBuffer.append("\n</ProcessInfo>\n");
						nCtr++;
					}
					nTotalCount++;
				}
				
				
				
				// An empty page is reported as error 18, not as an empty list.
				if( nCtr > 0 ){
					outputBuffer.append("</ProcessList>\n");
					outputBuffer.append(generator.writeValueOf("TotalCount", (String.valueOf(nTotalCount))));
					outputBuffer.append(generator.writeValueOf("RetrievedCount", (String.valueOf(nCtr))));
				}
				else{
					mainCode = 18;
					subCode = 0;
					}
				}
			} else{
				// Code 11 is used when the session check returns no participant.
				mainCode = 11;
				subCode = 0;
			}
			if (( mainCode == 0 ) ) {
				outputXML = new StringBuffer( 500 );
				outputXML.append(generator.createOutputFile( "WMGetProcessList" ));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputBuffer);
				outputXML.append(generator.closeOutputFile( "WMGetProcessList" ));
			}else{
				message = (String)WFSErrorMsg.getMessage(mainCode);
			}
		} catch( SQLException se ){
			// SQL failures are FATAL with code 15. Every other failure is TEMPORARY with code 400
			// and a distinguishing subcode.
			WFSUtil.printErr( "", se );
			mainCode = 15;
			subCode = 801;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			subject = se.getMessage();
			
		} catch( NumberFormatException nfe ){
			WFSUtil.printErr( "", nfe );
			mainCode = 400;
			subCode = 802;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = nfe.toString();
		
		} catch( NullPointerException npe ){
			WFSUtil.printErr( "", npe );
			mainCode = 400;
			subCode = 803;
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";		
			subject = npe.toString();
			
		} catch( JTSException e ){
			WFSUtil.printErr( "", e );
			mainCode = 400;
			subCode = e.getErrorCode();
			message = (String)WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.getMessage();
			
		}
		catch (Exception e) {
			WFSUtil.printErr("",e); 
			mainCode = 400;
			subCode = 804;
			message = (String)WFSErrorMsg.getMessage(mainCode); 
			errType = "TEMPORARY";
			subject = e.toString();
			
		}
		catch(Error e){
			WFSUtil.printErr("",e); 
			mainCode = 400;
			subCode = 804;
			message = (String)WFSErrorMsg.getMessage(mainCode); 
			errType = "TEMPORARY";
			subject = e.toString();
			
		}finally {		
			// Temp tables are dropped through stmt, so this must run before stmt is closed. Drop
			// failures are ignored, including when the name table was never created.
			try{
				if (stmt != null) {
					try { WFSUtil.dropTempTable( stmt, tempProcsTable, dbType ); }
					catch ( Exception e1 ) {}
					if( useFolder ){
						try { WFSUtil.dropTempTable( stmt, tempTableName, dbType ); }
						catch ( Exception e1 ) {}
					}
				} 
				try { if( rs != null ) { rs.close(); rs=null;} }
				catch ( Exception e1 ) {}
				try { if( stmt != null ) { stmt.close(); stmt=null;} }
				catch ( Exception e1 ) {}
				try { if( stmtAuth != null ) { stmtAuth.close(); stmtAuth=null;} }
				catch ( Exception e1 ) {}
				try { if( stmtAction != null ) { stmtAction.close(); stmtAction=null;} }
				catch ( Exception e1 ) {}
			}catch(Exception e ){ }
			// Any nonzero mainCode throws from here. The return below is reached only on success,
			// when outputXML has been built.
			if(mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, message, subject);
		}
		return( outputXML.toString( ) );
	}

	// Encodes a value for use as text content of an XML element.
	private static String escapeXmlText(String value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

 /**
  * Sets the turnaround duration of a process and of each listed activity in one transaction. Each
  * duration lives in WFDurationTable, and ProcessDefTable or ActivityTable holds its DurationId.
  * On any failure the finally block rolls back and throws a WFSException built from mainCode and
  * subCode.
  */
 public String WMSetTurnAroundTime(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        PreparedStatement pStmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        WFSException wErr = null;
        int mainCode = 0;
        int subCode = 0;
        String description = null;
        String additionalinfo = null;
        String errorType = "TEMPORARY";
        try{
        String cabinetName = null;
        int sessionID = parser.getIntOf ("SessionId" , 0 , false );
        int processDefID = parser.getIntOf ("ProcessDefinitionID" ,0 , false );
        String turnAroundXML = parser.getValueOf ("ProcessTurnAround");
        WFParticipant user = null;
        WFDuration turn = null;

        user = WFSUtil.WFCheckSession (con , sessionID);
        cabinetName = parser.getValueOf("EngineName", "", false);
        String processTATCalFlag = parser.getValueOf("ProcessTATCalFlag", "N", true);
        int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));
 		boolean isAdminLogWriten = false;
        StringBuffer failedList = new StringBuffer(100);
		// last duration id used; shared by the process and the activity entries
		int maxDurationId = 0;

        if(user != null)
        {          
			// Manual commit makes every duration insert, id link and admin log below succeed or
			// fail together. The finally block rolls back whenever this mode is still on.
			if(con.getAutoCommit())
				con.setAutoCommit(false);
			stmt = con.createStatement();
			String sqlQuery = "";
			String processName = null;
			int processTAT = 0;

			sqlQuery = " Select ProcessName , ProcessTurnAroundTime from ProcessDefTable " + WFSUtil.getTableLockHintStr(dbType) +
						" where ProcessDefId = " + processDefID + WFSUtil.getQueryLockHintStr(dbType) ;
			rs = stmt.executeQuery(sqlQuery);
			if(rs.next())
			{
				processName = rs.getString("ProcessName").trim();
				processTAT = rs.getInt("ProcessTurnAroundTime");
			}
			else
				throw (new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2)));
			rs.close();
			if(stmt != null)
			{
				stmt.close();
				stmt = null;
			}
            // logical rights check
			StringBuffer locParser = new StringBuffer(parser.toString());
    		StringBuffer locInputXml = new StringBuffer(100);
			locInputXml.append(new StringBuffer().append("<ProcessName>").append(processName.trim()).append("</ProcessName>").toString());
			boolean bRet = WFSUtil.checkRights(con,'P',processName,parser,gen,null,"010100");
			// Puts back the request text copied before checkRights, so the ActivityInfo reads
			// below work on the original input whatever checkRights did with the parser.
			parser.setInputXML(locParser.toString());
			if(!bRet)
			{
				// A rights failure skips all updates; the finally block then throws error 830.
				mainCode = 830;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
			}
            if(mainCode == 0)
            {
    			// An empty ProcessTurnAround leaves the process duration untouched, but the
    			// activity entries are still processed.
    			if(!turnAroundXML.equals(""))
				{	// process turn around time
					turn = new WFDuration(turnAroundXML);
					// ProcessTurnAroundTime holds the DurationId of the process entry; 0 means
					// none has been linked yet.
					if(processTAT != 0) 
					{
						pStmt = con.prepareStatement(
							"Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? , WFMinutes = ? , WFSeconds = ? where " +
							"processdefid = ? and durationid = ?");
		                WFSUtil.DB_SetString(1,turn.getYears(),pStmt,dbType);   
		                WFSUtil.DB_SetString(2,turn.getMonths(),pStmt,dbType);   
		                WFSUtil.DB_SetString(3,turn.getDays(),pStmt,dbType);   
		                WFSUtil.DB_SetString(4,turn.getHours(),pStmt,dbType);   
		                WFSUtil.DB_SetString(5,turn.getMinutes(),pStmt,dbType);   
		                WFSUtil.DB_SetString(6,turn.getSeconds(),pStmt,dbType);
						pStmt.setInt(7, processDefID);
						pStmt.setInt(8, processTAT);
						pStmt.executeUpdate();
						pStmt.close();
					}
					else
					{ // no duration entry for the process yet, insert a new one
						// The new id is the current maximum plus one. For example, a maximum of 4
						// gives 5.
						maxDurationId = getMaxDurationId(con, processDefID,dbType);
						maxDurationId++;
						pStmt = con.prepareStatement(" Insert Into WFDurationTable(ProcessDefId, " +
								"DurationId, WFYears, WFMonths, WFDays, WFHours, WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ");							
						pStmt.setInt(1, processDefID);
						pStmt.setInt(2, maxDurationId);
		                WFSUtil.DB_SetString(3,turn.getYears(),pStmt,dbType);   
		                WFSUtil.DB_SetString(4,turn.getMonths(),pStmt,dbType);   
		                WFSUtil.DB_SetString(5,turn.getDays(),pStmt,dbType);   
		                WFSUtil.DB_SetString(6,turn.getHours(),pStmt,dbType);   
		                WFSUtil.DB_SetString(7,turn.getMinutes(),pStmt,dbType);   
		                WFSUtil.DB_SetString(8,turn.getSeconds(),pStmt,dbType);
						int updated = pStmt.executeUpdate();
						pStmt.close();
						if(updated <= 0)
							throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
					}
					// The link column is set only when a new entry was inserted. That gives three
					// placeholders in that case and two otherwise, which is why the indices below
					// differ.
					String sQuery = "Update ProcessDefTable  Set tatCalFlag = ?" +
							((processTAT == 0) ? ", ProcessTurnAroundTime = ? " : "" ) +
							", lastModifiedOn = " + WFSUtil.getDate(dbType) + 
							" where ProcessDefId = ?";
					pStmt = con.prepareStatement(sQuery);

					WFSUtil.DB_SetString(1,processTATCalFlag,pStmt,dbType);
					if(processTAT == 0)
					{ // the process had no duration entry, so ProcessTurnAroundTime must point to the new one
						pStmt.setInt(2, maxDurationId);
						pStmt.setInt(3, processDefID);
					}
					else
						pStmt.setInt(2, processDefID);
					int updated = pStmt.executeUpdate();
					pStmt.close();
					if(updated == 0)
						throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
					locInputXml.append(new StringBuffer().append("<ProcessTATime>").append(turn).append("</ProcessTATime>").toString());
					locInputXml.append(new StringBuffer().append("<ProcessTATCalFlag>").append(processTATCalFlag).append("</ProcessTATCalFlag>").toString());
					WFSUtil.genAdminLog(cabinetName,con,68,processDefID,0,null,user.getid(),user.getname(),0,locInputXml.toString(),null,null);
					isAdminLogWriten = true;
                }

            	int certificate = 0;
	            int activityID;
				int countNo = parser.getNoOfFields("ActivityInfo");
                int startIndex = 0;
                int endIndex = 0;
                String activityTATCalFlag = "";
                String sQueryString = "";
				String activityName = "";
				int totalRows = 0;
	            int activityTAT = 0;
				StringBuffer locOutPutXml = new StringBuffer(100);
				locOutPutXml.append(new StringBuffer().append("<ProcessName>").append(processName.trim()).append("</ProcessName>").toString());
            	failedList.append("<FailedList>");
				while(countNo-- > 0)
				{
	               		// Each search starts at the previous block's end, so the ActivityInfo
	               		// blocks are read in order, one per pass.
	               		startIndex = parser.getStartIndex("ActivityInfo",endIndex,0);
	        			endIndex = parser.getEndIndex("ActivityInfo",startIndex,0);
	                    // A non-numeric Id throws NumberFormatException, reported as 400/802, and
	                    // the whole call is rolled back.
	                    activityID = Integer.parseInt(parser.getValueOf("Id",startIndex,endIndex));
	    			    activityTATCalFlag = parser.getValueOf("ActivityTATCalFlag",startIndex,endIndex).trim();
						activityTATCalFlag = ((activityTATCalFlag.equals("")) ? "N" : activityTATCalFlag);
		                activityName = "";
	    			    String activityTurnAroundXML = parser.getValueOf("TurnAround",startIndex,endIndex);
						turn = new WFDuration(activityTurnAroundXML);

						// get activityTAT (activityTurnAround)
						stmt = con.createStatement();
						sQueryString = " Select ActivityName , ActivityTurnAroundTime from activitytable " + 
							WFSUtil.getTableLockHintStr(dbType) + 
							" where ActivityId = " + activityID + 
							" and ProcessDefId = " + processDefID + WFSUtil.getQueryLockHintStr(dbType);
						rs = stmt.executeQuery(sQueryString);
						if(rs.next())
						{
							activityName = rs.getString("ActivityName").trim();
							activityTAT = rs.getInt("ActivityTurnAroundTime");
							if(rs.wasNull())
								activityTAT = -1; // a null ActivityTurnAroundTime is treated like a missing duration entry
						}
						else
						{
							// An activity that is not in the process aborts the whole call,
							// including activities already handled.
							throw (new WFSException(400, 3, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(3)));
						}
						if(rs != null)
						rs.close();
                        stmt.close();
           			
						// Both 0 and the -1 null marker mean no duration entry is linked to the
						// activity.
						if(activityTAT != 0 && activityTAT != -1 )
						{ // activityTurnAroundTime is present in activitytable
							// update the existing duration entry of the activity in WFDurationTable
							pStmt = con.prepareStatement(" Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , " +
								"WFHours = ? , WFMinutes = ? , WFSeconds = ? where durationid = ? and processdefid = ? ");
	                        WFSUtil.DB_SetString(1,turn.getYears(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(2,turn.getMonths(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(3,turn.getDays(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(4,turn.getHours(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(5,turn.getMinutes(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(6,turn.getSeconds(),pStmt,dbType);
							pStmt.setInt(7, activityTAT);
							pStmt.setInt(8, processDefID);
						    totalRows = pStmt.executeUpdate();
							pStmt.close();
							// An update that matches no row only adds the Id to FailedList; the
							// call goes on and still commits.
							if(totalRows <= 0)
								failedList.append(gen.writeValueOf("Id",String.valueOf(activityID)));
                          }
						else
						{ // activityTurnAroundTime is null or 0 in activitytable, insert a new duration entry with the next duration id
							// If the process already had a duration id, the maximum is re-read
							// each time, as it is before the first id is taken. Otherwise the
							// counter left by the process insert or an earlier pass is advanced.
							if(processTAT != 0) 
								maxDurationId = getMaxDurationId (con , processDefID,dbType);
							else if(maxDurationId == 0)
								maxDurationId = getMaxDurationId (con , processDefID,dbType);
							maxDurationId++;
							pStmt = con.prepareStatement(" Insert Into WFDurationTable(ProcessDefId, DurationId, WFYears, WFMonths, WFDays, WFHours, " +
										"WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ");
							pStmt.setInt(1, processDefID);
							pStmt.setInt(2, maxDurationId);
	                        WFSUtil.DB_SetString(3,turn.getYears(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(4,turn.getMonths(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(5,turn.getDays(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(6,turn.getHours(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(7,turn.getMinutes(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(8,turn.getSeconds(),pStmt,dbType);
							totalRows = pStmt.executeUpdate();
							pStmt.close();
							// A failed insert aborts the call, unlike the failed update above.
							if(!(totalRows>0))
								throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
						}
							// colIdx follows the placeholder count, which depends on whether
							// ActivityTurnAroundTime is part of the SET list.
							int colIdx = 0;
							pStmt = con.prepareStatement(" Update ActivityTable  Set " + 
								((activityTAT != 0 && activityTAT != -1) ? "" : "ActivityTurnAroundTime = ?," ) +
								" tatCalFlag = ? where ProcessDefId = ? and ActivityId = ?");
							if(activityTAT == 0 || activityTAT == -1)
							{
								colIdx++;
								pStmt.setInt(colIdx, maxDurationId);
							}
							colIdx++;
							WFSUtil.DB_SetString(colIdx,activityTATCalFlag,pStmt,dbType);
							colIdx++;
							pStmt.setInt(colIdx, processDefID);
							colIdx++;
							pStmt.setInt(colIdx, activityID);
							totalRows = pStmt.executeUpdate();
							pStmt.close();
                        if(totalRows >= 0)
						{
							// The ActivityList tag is opened only for the first logged activity;
							// certificate also decides below whether it is closed and logged.
							if(certificate++ == 0)
								locOutPutXml.append("<ActivityList>");
							locOutPutXml.append("<ActivityInfo>");
							locOutPutXml.append(new StringBuffer().append("<ActivityId>").append(activityID).append("</ActivityId>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityName>").append(activityName).append("</ActivityName>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityTATime>").append(turn).append("</ActivityTATime>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityTATCalFlag>").append(activityTATCalFlag).append("</ActivityTATCalFlag>").toString());
			                locOutPutXml.append("</ActivityInfo>");
	                    }
				}
				// The activity log is written only when at least one activity was logged.
				// lastModifiedOn is updated here only if the process part has not done so already.
				if(certificate > 0)
				{
					locOutPutXml.append("</ActivityList>");
	    			// admin log
					WFSUtil.genAdminLog(cabinetName,con,69,processDefID,0,null,user.getid(),user.getname(),0,locOutPutXml.toString(),null,null);
					if(!isAdminLogWriten)
					{
						pStmt = con.prepareStatement("Update ProcessDefTable Set lastModifiedOn = " + WFSUtil.getDate(dbType) + " Where processDefId = ?");
						pStmt.setInt(1, processDefID);
						pStmt.executeUpdate();
						pStmt.close();
						isAdminLogWriten = true;
					}
                }
            	failedList.append("</FailedList>");
            	// Returning to auto-commit after the commit keeps the finally block from rolling
            	// back work that is already committed.
            	if(!con.getAutoCommit())
				{
					con.commit();
					con.setAutoCommit(true);
				}
	        	if(isAdminLogWriten)
	    			CachedObjectCollection.getReference().getCacheObject(con,cabinetName,processDefID,"com.garlevel.omni.jts.cache.WFDurationCache","").setExpired (true); // for cache
              	}
        }
        else
        {
        	mainCode = 11;
			subCode = 0;
			description = WFSErrorMsg.getMessage(mainCode) ;
			additionalinfo = WFSErrorMsg.getMessage(subCode);
			errorType = "TEMPORARY";
        }
        if(mainCode == 0)
        {
        	// The reply carries MainCode 0 plus FailedList, the Ids of activities whose existing
        	// duration row was not updated.
        	outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("WMSetTurnAroundTime"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(failedList);
			outputXML.append(gen.closeOutputFile("WMSetTurnAroundTime"));
        }
        }
        catch(SQLException e)
        {
			WFSUtil.printErr("",e);
            mainCode = 15;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode) ;
			errorType = "FATAL";
			// A zero vendor code leaves only the SQL state to go on. State 08S01 is the standard
			// communication-failure state and is reported through JTSSQLError.
			if(e.getErrorCode()==0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					additionalinfo = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : "+e.getSQLState()+")" ;
				else
					additionalinfo = e.getMessage();
			}
        }
		catch(NumberFormatException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			additionalinfo = e.toString();
		}
		catch(NullPointerException e)
        {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				additionalinfo = e.toString();
		}
        catch(WFSException e)
        {
            WFSUtil.printErr("",e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            description = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            additionalinfo = e.toString();
        }
		catch(JTSException jtsEx)
        {
            WFSUtil.printErr("",jtsEx);
            mainCode = 400;
            subCode = jtsEx.getErrorCode();
            description = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            additionalinfo = jtsEx.getMessage();
        }

		catch(Exception e)
        {
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			additionalinfo = e.toString();
        }
		catch(Error err)
			{
				WFSUtil.printErr("",err);
				mainCode = 400;
				subCode = 804;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				additionalinfo = err.toString();
			}
        finally
		{
		   try
		   {
				// The connection is still in manual-commit mode only if the commit above was never
				// reached, so any partial writes are undone here.
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
		   }
		   catch(Exception ex)
		   {
		   }
		   try
		   {
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
		   }
		   catch(Exception ex)
		   {
		   }
		   // Every caught error leaves the method as a WFSException thrown from here, so the
		   // return below runs only on success, when outputXML has been built.
		   if(mainCode != 0)
            {
                wErr = new WFSException(mainCode ,subCode ,errorType ,description ,additionalinfo);
                throw wErr;
            }
		}    
     return (outputXML.toString());
    }

/**
 * Handlers that return process metadata as XML. Each checks the session, resolves the process
 * name, checks 'P' rights on it, then queries activity data.
 */
    /**
     * Returns name, version, state, turnaround time, TAT flag and per-activity instance counts for
     * ProcessDefId. Errors: 11 for a bad session, 830 for no rights, 18 for no rows, 400/15 for
     * exceptions.
     */
    public String WFGetProcessProperty(Connection con, XMLParser XMLparser, XMLGenerator XMLgenerator) throws JTSException, WFSException {
        StringBuffer buf = null;
        PreparedStatement ps = null;
        int mainCode = 0;
        int subCode = 0;
        String mainStr = null, subStr = null, type = "TEMPORARY";
        String engineName = XMLparser.getValueOf("EngineName");
        ResultSet rs1 = null;
        int dbType = ServerProperty.getReference().getDBType(engineName);

        try {
            int sessionId = XMLparser.getIntOf("SessionId", 0, false);
            char flag = XMLparser.getCharOf("DataFlag", 'N', true);
            int procDefId = XMLparser.getIntOf("ProcessDefId", 0, false);
            String ownerName = "";
            int count = 0;
            // A null participant means the session is not valid, which gives code 11.
            WFParticipant part = WFSUtil.WFCheckSession(con, sessionId);
            int count1 = 0;
            int count2 = 0;
            StringBuffer temp = new StringBuffer(100);
            if (part != null) {
                int iUserId = part.getid();
                int iUserType = part.gettype();
                Statement st = con.createStatement();
                Statement rst1 = null;

                rs1 = st.executeQuery(" Select ProcessName from ProcessDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefId = " + procDefId + WFSUtil.getQueryLockHintStr(dbType));

                if (!rs1.next()) {
                    // This throw is caught by the handlers below and raised again from finally
                    // with main code 400.
                    st.close();
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }

                // The name is trimmed before the rights check so padded values compare by name.
                String processName = rs1.getString(1).trim();

                rs1.close();

                if (st != null) {
                    st.close();
                    st = null;
					rst1 = null;
                }

                // checkRights receives this parser, so its input XML is saved first and restored
                // after, leaving the request unchanged for the caller.
                StringBuffer BackUpStrBuf = new StringBuffer(XMLparser.toString());
                boolean sercurityCheckPsd = WFSUtil.checkRights(con, 'P', processName, XMLparser, XMLgenerator, null, "010000");
                XMLparser.setInputXML(BackUpStrBuf.toString());
                // Without rights the query is skipped, and the request fails with 830 and no sub
                // message.
                if (!sercurityCheckPsd) {
                    mainCode = 830;
                    subCode = 0;
                    mainStr = WFSErrorMsg.getMessage(mainCode);
                    type = "TEMPORARY";
                }



                if (mainCode == 0) {

                    // This is an inner join, so a process with no activities returns no rows and
                    // ends in code 18. NoofInstances counts queueview rows per activity.
                    String query = " select  distinct processname,versionno, processstate, processturnaroundtime, processdeftable.TATCalFlag,  activitytable.activityid, activitytable.activityname, "
                            + "\t(select count(*) from queueview where queueview.processdefid=processdeftable.processdefid  and queueview.activityid=activitytable.activityid) as NoofInstances  "
                            + "from  processdeftable, activitytable   "
                            + "where processdeftable.processdefid=activitytable.processdefid and processdeftable.processdefid= " + procDefId;


                    ps = con.prepareStatement(query + WFSUtil.getQueryLockHintStr(dbType));
                    ps.execute();
                    rs1 = ps.getResultSet();

                    while (rs1.next()) {
                        // Process-level fields come only from the first row and are written once,
                        // before the opening ActivityList tag.
                        if (count == 0) {
                            temp.append(XMLgenerator.writeValueOf("ProcessName", rs1.getString(1)));
                            // VersionNo is read as a float here, so a stored 1 is written as
                            // "1.0". WFGetProcessDefinition reads it as a string.
                            temp.append(XMLgenerator.writeValueOf("VersionNo", String.valueOf(rs1.getFloat(2))));
                            temp.append(XMLgenerator.writeValueOf("ProcessState", rs1.getString(3)));
                            int durationid = 0;
                            int duration = rs1.getInt("processturnaroundtime");

                            // Duration ids of 0 or less skip the cache. The cache map is keyed by
                            // the id as a string, e.g. 5 gives key "5". An id missing from the map
                            // leaves the element out.
                            if (duration > 0) {
                                WFDuration Obj2 = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, engineName, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(duration + "");
                                if (Obj2 != null) {
                                    temp.append(XMLgenerator.writeValueOf("ProcessTurnAroundTime", Obj2.toString()));
                                }
                            }
                            temp.append(XMLgenerator.writeValueOf("ProcessTATCalFlag", rs1.getString(5)));

                            temp.append("<ActivityList>");
                        }
                        temp.append("<ActivityInfo>");
                        temp.append(XMLgenerator.writeValueOf("ActivityId", String.valueOf(rs1.getInt(6))));
                        temp.append(XMLgenerator.writeValueOf("ActivityName", rs1.getString(7)));
                        temp.append(XMLgenerator.writeValueOf("NoofInstances", String.valueOf(rs1.getInt(8))));
                        temp.append("</ActivityInfo>");
                        count++;
                    }

                    if (rs1 != null) {
                        rs1.close();
                    }
                    ps.close();

                    // The list is closed even when no row was read. In that case mainCode becomes
                    // 18 and the text is discarded.
                    temp.append("</ActivityList>");

                    // No rows means the process definition yielded nothing to report.
                    if (count == 0) {
                        mainCode = 18;
                        subCode = 0;
                        mainStr = WFSErrorMsg.getMessage(mainCode);
                        subStr = WFSErrorMsg.getMessage(subCode);
                        type = "TEMPORARY";
                    }
                }

            } else {
                mainCode = 11;
                subCode = 0;
                mainStr = WFSErrorMsg.getMessage(mainCode);
                subStr = WFSErrorMsg.getMessage(subCode);
                type = "TEMPORARY";
            }

            // buf is built only on success. On any error finally throws, so the return never sees
            // a null buf.
            if (mainCode == 0) {
                buf = new StringBuffer(500);
                buf.append(XMLgenerator.createOutputFile("WFGetProcessProperty"));//assign the name of ws calling

                buf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

                buf.append(temp);

                buf.append(XMLgenerator.closeOutputFile("WFGetProcessProperty"));//assign the name of ws calling
            }
        } catch (SQLException e1) {
            WFSUtil.printErr("", e1);
            mainCode = 15;
            subCode = 801;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "FATAL";
            // A vendor error code of 0 with SQL state 08S01 (communication link failure) gets a
            // built message; with code 0 and any other state subStr stays null.
            if (e1.getErrorCode() == 00000) {
                if (e1.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError tempSQLError = new JTSSQLError(e1.getSQLState());
                    subStr = tempSQLError.getMessage() + "(SQL State : " + e1.getSQLState() + ")";
                }
            } else {
                subStr = e1.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } finally {
            // Close errors are ignored so they cannot replace the result or the error raised
            // below.
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
					rs1 = null;
                }
            } catch (Exception e1x) {
            }

            // Every failure path, whether from a code set in the try or from a catch, ends here,
            // after resources are closed.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, type, mainStr, subStr);
            }
        }
        return buf.toString();
    }

    /**
     * Returns registration prefix and suffix plus, per activity, reassignment, type, expiry and
     * counts of entry rules, exit rules, streams and distinct interface types. The id is read from
     * ProcessDefinitionId, not ProcessDefId.
     */
    public String WFGetProcessDefinition(Connection con, XMLParser XMLparser, XMLGenerator XMLgenerator) throws JTSException, WFSException {
        StringBuffer buf = null;
        PreparedStatement ps = null;
        int mainCode = 0;
        int subCode = 0;
        String mainStr = null, subStr = null, type = "TEMPORARY";
        ResultSet rs1 = null;
        try {
            int sessionId = XMLparser.getIntOf("SessionId", 0, false);
            char flag = XMLparser.getCharOf("DataFlag", 'N', true);
            // Note the tag name differs from the one read by WFGetProcessProperty.
            int procDefId = XMLparser.getIntOf("ProcessDefinitionId", 0, false);
            int activityId = XMLparser.getIntOf("ActivityId", 0, true);
            String ownerName = "";
            String activityName = "";
            String engineName = XMLparser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            int count = 0;
            WFParticipant part = WFSUtil.WFCheckSession(con, sessionId);
            int count1 = 0;
            int count2 = 0;
            StringBuffer temp = new StringBuffer(100);
            if (part != null) {
                int iUserId = part.getid();
                int iUserType = part.gettype();
                Statement st = con.createStatement();
                Statement rst1 = null;

                rs1 = st.executeQuery("Select ProcessName from ProcessDefTable "
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + procDefId
                        + WFSUtil.getQueryLockHintStr(dbType));
                if (!rs1.next()) {
                    st.close();
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }
                String processName = rs1.getString(1).trim();
                rs1.close();
                if (st != null) {
                    st.close();
                    st = null;
					rst1 = null;
                }
                StringBuffer BackUpStrBuf = new StringBuffer(XMLparser.toString());
                // The parser's input is saved and restored around checkRights, as in
                // WFGetProcessProperty.
                boolean sercurityCheckPsd = WFSUtil.checkRights(con, 'P', processName, XMLparser, XMLgenerator, null, "010000");
                XMLparser.setInputXML(BackUpStrBuf.toString());
                if (!sercurityCheckPsd) {

                    mainCode = 830;
                    subCode = 0;
                    mainStr = WFSErrorMsg.getMessage(mainCode);
                    type = "TEMPORARY";

                }


                if (mainCode == 0) {
                    String s = "";
                    // ActivityId defaults to 0 when absent, which means all activities. A filter
                    // on an id the process lacks removes every row, including the outer-join row,
                    // and ends in code 18.
                    if (activityId != 0) {
                        s = " and acttable.activityid=" + activityId;
                    }

                    String query = "";
                    // The two queries differ only in the table alias: the default form omits AS
                    // before acttable, which some databases reject.
                    switch (dbType) {
                        case 4:
                            // ruletype E rows give NoOfEntryRules and ruletype X rows give
                            // NoOfExitRules. Interfaces are counted by distinct interfacetype.
                            query = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,acttable.activityname,  acttable.allowreassignment, acttable.activitytype,acttable.expiry,  (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype=" + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                    + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                    + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                    + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                    + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                    + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                    + " from processdeftable LEFT OUTER JOIN activitytable as acttable "
                                    + " on (processdeftable.processdefid=acttable.processdefid) "
                                    + " where processdeftable.processdefid=" + procDefId + s
                                    + " order by processname ";
                            break;
                        default:
                            // LEFT OUTER JOIN keeps a row for a process with no activities; its
                            // activity columns are null, so ActivityId is written as 0.
                            query = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,acttable.activityname,  acttable.allowreassignment, acttable.activitytype,acttable.expiry,  (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                    + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                    + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                    + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                    + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                    + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                    + " from processdeftable LEFT OUTER JOIN activitytable acttable "
                                    + " on (processdeftable.processdefid=acttable.processdefid) "
                                    + " where processdeftable.processdefid=" + procDefId + s
                                    + " order by processname ";
                            break;
                    }

                    ps = con.prepareStatement(query);

                    ps.execute();
                    ResultSet rs = ps.getResultSet();
                    // Same single-write header pattern as WFGetProcessProperty: process fields and
                    // the list opening tag are written on the first row only.
                    while ((rs.next())) {
                        if (count == 0) {
                            temp.append(XMLgenerator.writeValueOf("ProcessName", rs.getString(1)));
                            temp.append(XMLgenerator.writeValueOf("VersionNo", rs.getString(2)));
                            temp.append(XMLgenerator.writeValueOf("RegisterationPrefix", rs.getString(3)));
                            temp.append(XMLgenerator.writeValueOf("RegisterationSuffix", rs.getString(4)));
                            temp.append("<ActivityList>");
                        }
                        temp.append("<ActivityInfo>");
                        temp.append(XMLgenerator.writeValueOf("ActivityId", String.valueOf(rs.getInt(5))));
                        temp.append(XMLgenerator.writeValueOf("ActivityName", rs.getString(6)));
                        temp.append(XMLgenerator.writeValueOf("ReassignmentAllowed", rs.getString(7)));
                        temp.append(XMLgenerator.writeValueOf("ActivityType", rs.getString(8)));
                        int expiryid = 0;
                        // Expiry is read as a string so wasNull can tell a null from 0. A
                        // non-numeric value throws NumberFormatException, mapped to 400/802.
                        String expiry = rs.getString(9);
                        boolean expiryNull = rs.wasNull();
                        if (!expiryNull) {
                            expiryid = Integer.parseInt(expiry);
                        }
                        // As with turnaround time, the expiry id is looked up in the duration
                        // cache as a string key, and the element is omitted if it isn't found.
                        if (expiryid > 0) {
                            WFDuration Obj1 = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, engineName, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(expiryid + "");
                            if (Obj1 != null) {
                                temp.append(XMLgenerator.writeValueOf("ExpiryDuration", Obj1.toString()));
                            }
                        }
                        // Counts for a null activity come back from getInt as 0.
                        temp.append(XMLgenerator.writeValueOf("NoOfEntryRules", String.valueOf(rs.getInt(10))));
                        temp.append(XMLgenerator.writeValueOf("NoOfExitRules", String.valueOf(rs.getInt(11))));
                        temp.append(XMLgenerator.writeValueOf("NoOfStreams", String.valueOf(rs.getInt(12))));
                        temp.append(XMLgenerator.writeValueOf("NoOfInterfaces", String.valueOf(rs.getInt(13))));
                        temp.append("</ActivityInfo>");
                        count++;
                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    temp.append("</ActivityList>");
                    if (count == 0) {
                        mainCode = 18;
                        subCode = 0;
                        mainStr = WFSErrorMsg.getMessage(mainCode);
                        subStr = WFSErrorMsg.getMessage(subCode);
                        type = "TEMPORARY";
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                mainStr = WFSErrorMsg.getMessage(mainCode);
                subStr = WFSErrorMsg.getMessage(subCode);
                type = "TEMPORARY";
            }
            if (mainCode == 0) {
                buf = new StringBuffer(500);
                buf.append(XMLgenerator.createOutputFile("WFGetProcessDefinition"));
                buf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                buf.append(temp);
                buf.append(XMLgenerator.closeOutputFile("WFGetProcessDefinition"));
            }
        } catch (SQLException e1) {
            WFSUtil.printErr("", e1);
            mainCode = 15;
            subCode = 801;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "FATAL";
            // Same SQL error mapping as WFGetProcessProperty: only state 08S01 gets a message when
            // the vendor code is 0.
            if (e1.getErrorCode() == 00000) {
                if (e1.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError tempSQLError = new JTSSQLError(e1.getSQLState());
                    subStr = tempSQLError.getMessage() + "(SQL State : " + e1.getSQLState() + ")";
                }
            } else {
                subStr = e1.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
					rs1 = null;
                }
            } catch (Exception e1x) {
            }
            // The sub message may be null when an error was set without one, e.g. code 830.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, type, mainStr, subStr);
            }
        }
        return buf.toString();
    }

	/**
	 * Method WFGetProcessInfo
	 *
	 * Gets the process definition information  Qualities like Name, Version, 
	 * Process State, Turn Around Time etc. associated with this definition   
	 *
     * @param con:          The  Connection Object.
     * @param objWFXParser: The  Input XML for this function.
     * @param objWFXGen:    The  Outputgenerator object
     * @return The XML String.
     * @throws JTSException:    The exception thrown in case of a Critical Error.
     * @throws WFSException:    The exception thrown in case of Basic Errors .
	 *  	
	 */
    public String WFGetProcessInfo(Connection con, XMLParser objWFXParser, XMLGenerator objWFXGen)
        throws JTSException, WFSException
    {
        // Return Value
        StringBuffer    vResult          = null;
        // Prepared Statements and Result Set 
        PreparedStatement pstmt          = null;
        // Trace Variables
        int              mainCode        = 0;
        int              subCode         = 0;
        String           mainErrStr      = null;
        String           subErrStr       = null;
        String           errType         = "TEMPORARY";
        int nProcDefId = 0;
        
        try  
        {
            // Parse the xml string to extract the inputs provided in the xml 
            int nSessionId			             = objWFXParser.getIntOf("SessionId", 0, true);
            nProcDefId                           = objWFXParser.getIntOf ("ProcessDefinitionId", 0, false);
			String sEngine = objWFXParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(sEngine);
			StringBuffer strBuff = new StringBuffer(5 * 1024);
            char       thisIsOmni = objWFXParser.getCharOf("OmniService", 'N', true);
			WFParticipant callerInfo;
			if(thisIsOmni == 'Y')
				callerInfo = new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
			else {
				callerInfo = WFSUtil.WFCheckSession(con, nSessionId);
			}
			if (callerInfo == null)
			{
				throw new WFSException (11, 0, "TEMPORARY" ,
				WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(mainCode));
			}
			callerInfo.getid();
			callerInfo.gettype();
                    
			strBuff.append("\n<Process>\n");
			pstmt	= con.prepareStatement(" SELECT ProcessDefId, VersionNo, ProcessName, ProcessState, RegPrefix, RegSuffix, " 
											+ " RegStartingNo, ProcessTurnAroundTime, RegSeqLength FROM " 
											+ " processdeftable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ?");
			pstmt.setInt        (1,nProcDefId);
			//Result Set Retrieved here has to be closed here itself as we will open 
			//another result set using the same pstmt for to retrieve the folder information
			pstmt.execute();
			ResultSet rSet = pstmt.getResultSet();
			if (!rSet.next()) 
			{
				throw new WFSException (400, 2, "TEMPORARY" ,
				WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
			}
			strBuff.append(objWFXGen.writeValueOf("ProcessDefId",rSet.getString("ProcessDefId")));
			strBuff.append(objWFXGen.writeValueOf("VersionNo",rSet.getString("VersionNo")));
			strBuff.append(objWFXGen.writeValueOf("ProcessName",rSet.getString("ProcessName")));
			strBuff.append(objWFXGen.writeValueOf("ProcessState",rSet.getString("ProcessState")));
			strBuff.append(objWFXGen.writeValueOf("RegPrefix",rSet.getString("RegPrefix")));
			strBuff.append(objWFXGen.writeValueOf("RegSuffix",rSet.getString("RegSuffix")));
			strBuff.append(objWFXGen.writeValueOf("RegStartingNo",String.valueOf(rSet.getInt("RegStartingNo"))));
			strBuff.append(objWFXGen.writeValueOf("RegSeqLength",String.valueOf(rSet.getInt("RegSeqLength"))));
			
			int pTAT=0;
			pTAT = rSet.getInt("ProcessTurnAroundTime");
			if(pTAT >0)
			{
				HashMap durationHashMap =
				(HashMap)CachedObjectCollection.getReference().getCacheObject(con,
						sEngine,nProcDefId,"com.garlevel.omni.jts.cache.WFDurationCache","").getData();
				WFDuration duration = (WFDuration)durationHashMap.get(pTAT+"");
				if(duration != null)
					strBuff.append(objWFXGen.writeValueOf("ProcessTurnAroundTime",duration.toString()));	
			}
			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			pstmt.close();
			pstmt = null;
			
			//DMS Session id
			pstmt = con.prepareStatement("Select dmsSessionId From WFRoutingServerInfo ");
			pstmt.execute();
			rSet = pstmt.getResultSet();
			if (rSet.next())
			{
				strBuff.append(objWFXGen.writeValueOf("DMSSessionId",rSet.getString("dmsSessionId")));
			}
			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			pstmt.close();
			pstmt = null;

			pstmt = con.prepareStatement(
					 "Select CabinetName ,RouteFolderId ,ScratchFolderId ,WorkFlowFolderId ,CompletedFolderId ,  DiscardFolderId  from ProcessDefTable a " +WFSUtil.getTableLockHintStr(dbType) +" LEFT OUTER JOIN RouteFolderDefTable b " +WFSUtil.getTableLockHintStr(dbType) +" ON a.ProcessDefId = b.ProcessDefId " + 
					 " where a.ProcessDefId = ? ");
			pstmt.setInt    (1, nProcDefId);
			pstmt.execute();
			rSet = pstmt.getResultSet();
			if (rSet.next())
			{
				
				strBuff.append("<ProcessFolders>");
				strBuff.append(objWFXGen.writeValueOf("CabinetName",rSet.getString("CabinetName")));
				strBuff.append(objWFXGen.writeValueOf("RouteFolderId",String.valueOf(rSet.getInt("RouteFolderId"))));
				strBuff.append(objWFXGen.writeValueOf("ScratchFolderId",String.valueOf(rSet.getInt("ScratchFolderId"))));
				strBuff.append(objWFXGen.writeValueOf("WorkFlowFolderId",String.valueOf(rSet.getInt("WorkFlowFolderId"))));
				strBuff.append(objWFXGen.writeValueOf("CompletedFolderId",String.valueOf(rSet.getInt("CompletedFolderId"))));
				strBuff.append(objWFXGen.writeValueOf("DiscardFolderId",String.valueOf(rSet.getInt("DiscardFolderId"))));
				strBuff.append("</ProcessFolders>");
				strBuff.append("\n");
			}
			if (rSet!=null) {
				rSet.close();
				rSet = null;                
			}
			pstmt.close();
			pstmt=null;
            
            pstmt = con.prepareStatement(
                "Select DatabaseName ,DatabaseType ,UserId ,PWD ,TableName, ExtObjId, HostName, Service, Port "
                + " FROM extdbconftable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ");
            pstmt.setInt    (1, nProcDefId);
            pstmt.execute();
            rSet = pstmt.getResultSet();
            strBuff.append("<ExternalTable>");
            if (rSet.next())
            {
                strBuff.append("\n");
                strBuff.append(objWFXGen.writeValueOf("DatabaseName",rSet.getString("DatabaseName")));
                strBuff.append(objWFXGen.writeValueOf("DatabaseType",rSet.getString("DatabaseType")));
                strBuff.append(objWFXGen.writeValueOf("UserId",rSet.getString("UserId")));
                strBuff.append(objWFXGen.writeValueOf("TableName",rSet.getString("TableName")));
                strBuff.append(objWFXGen.writeValueOf("ExtObjId",rSet.getString("ExtObjId")));
                strBuff.append(objWFXGen.writeValueOf("HostName",rSet.getString("HostName")));
                strBuff.append(objWFXGen.writeValueOf("Service",rSet.getString("Service")));
                strBuff.append(objWFXGen.writeValueOf("Port",rSet.getString("Port")));
                strBuff.append("\n");
            }
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
            pstmt.close();
            pstmt=null;
            
            pstmt = con.prepareStatement(
              "Select Rec1, Rec2, Rec3, Rec4, Rec5 "
                + " FROM recordmappingtable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ");
            pstmt.setInt    (1, nProcDefId);
            pstmt.execute();
            rSet = pstmt.getResultSet();
            if (rSet.next())
            {
                strBuff.append(objWFXGen.writeValueOf("Rec1",rSet.getString("Rec1")));
                strBuff.append(objWFXGen.writeValueOf("Rec2",rSet.getString("Rec2")));
                strBuff.append(objWFXGen.writeValueOf("Rec3",rSet.getString("Rec3")));
                strBuff.append(objWFXGen.writeValueOf("Rec4",rSet.getString("Rec4")));
                strBuff.append(objWFXGen.writeValueOf("Rec5",rSet.getString("Rec5")));
                strBuff.append("\n");
            }
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
            pstmt.close();
            pstmt=null;
           
            
			
            strBuff.append("</ExternalTable>");

			pstmt = con.prepareStatement(
				"Select SystemDefinedName, UserDefinedName, VariableType, VariableScope, ExtObjId, DefaultValue "
				  + " FROM varmappingtable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ");
			pstmt.setInt (1, nProcDefId);
			pstmt.execute();
			rSet = pstmt.getResultSet();
			strBuff.append("\n<VariableMappings>");
			while (rSet.next())
			{
				strBuff.append("\n<VariableMapping>\n");
				strBuff.append(objWFXGen.writeValueOf("SystemDefinedName", rSet.getString("SystemDefinedName")));
                strBuff.append(objWFXGen.writeValueOf("UserDefinedName", rSet.getString("UserDefinedName")));
				strBuff.append(objWFXGen.writeValueOf("VariableType", rSet.getString("VariableType")));
				strBuff.append(objWFXGen.writeValueOf("VariableScope", rSet.getString("VariableScope")));
				strBuff.append(objWFXGen.writeValueOf("ExtObjId", rSet.getString("ExtObjId")));
				strBuff.append(objWFXGen.writeValueOf("DefaultValue", rSet.getString("DefaultValue")));
				strBuff.append("\n</VariableMapping>");
			}
			strBuff.append("\n</VariableMappings>\n");
			if (rSet!=null) {
				rSet.close();
				rSet = null;                
			}
			pstmt.close();
			pstmt=null;

			pstmt=con.prepareStatement("Select ExceptionId, ExceptionName, Description "
				+ " FROM exceptiondeftable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? order by ExceptionId");
			pstmt.setInt(1, nProcDefId);
			pstmt.execute();
			rSet = pstmt.getResultSet();
			strBuff.append("\n<Exceptions>");
			while(rSet.next())
			{
				strBuff.append("\n<Exception>\n");
				strBuff.append(objWFXGen.writeValueOf("ExceptionId", rSet.getString("ExceptionId")));
				strBuff.append(objWFXGen.writeValueOf("ExceptionName", rSet.getString("ExceptionName")));
				strBuff.append(objWFXGen.writeValueOf("Description", rSet.getString("Description")));
				strBuff.append("\n</Exception>");
			}
			strBuff.append("\n</Exceptions>\n");
			if (rSet!=null) {
				rSet.close();
				rSet = null;                
			}
			pstmt.close();
			pstmt=null;

			Vector vecTriggers = new Vector();
			pstmt=con.prepareStatement("Select TriggerId, TriggerName, TriggerType, TriggerTypeName, Description "
				+ " FROM triggerdeftable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? order by triggerId ");
			pstmt.setInt(1, nProcDefId);
			pstmt.execute();
			rSet = pstmt.getResultSet();
			while (rSet.next())
			{
				trigger trg = new trigger();
				trg.iTriggerId = rSet.getInt("TriggerId");
				trg.strTriggerName = rSet.getString("TriggerName");
				trg.strTriggerType = rSet.getString("TriggerType");
				trg.strTriggerTypeName = rSet.getString("TriggerTypeName");
				trg.strDescription = rSet.getString("Description");
				vecTriggers.add(trg);
			}
			if (rSet!=null) {
				rSet.close();
				rSet = null;                
			}
			pstmt.close();
			pstmt=null;
			
			strBuff.append("\n<Triggers>\n");
			for(int n=0;n<vecTriggers.size(); n++)
			{
				trigger triggerData = (trigger)vecTriggers.get(n);
				strBuff.append("\n<Trigger>\n");
				strBuff.append(objWFXGen.writeValueOf("TriggerId", String.valueOf(triggerData.iTriggerId)));
				strBuff.append(objWFXGen.writeValueOf("TriggerName", triggerData.strTriggerName));
				strBuff.append(objWFXGen.writeValueOf("TriggerType", triggerData.strTriggerType));
				strBuff.append(objWFXGen.writeValueOf("TriggerTypeName", triggerData.strTriggerTypeName));
				strBuff.append(objWFXGen.writeValueOf("Description", triggerData.strDescription));
				strBuff.append(objWFXGen.writeValueOf("AssociatedTAId", triggerData.strAssociatedTAId));
				
				strBuff.append("\n<Definition>\n");
				if(triggerData.strTriggerType.trim().equalsIgnoreCase("M"))
				{
					pstmt=con.prepareStatement("Select Subject, FromUser, FromUserType, ExtObjIdFromUser, ToUser, ToType, ExtObjIdTo, CCUser, "
						+" CCType, ExtObjIdCC, Message FROM mailtriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("Subject", rSet.getString("Subject")));
						strBuff.append(objWFXGen.writeValueOf("FromUser", rSet.getString("FromUser")));
						strBuff.append(objWFXGen.writeValueOf("FromUserType", rSet.getString("FromUserType")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjIdFromUser", rSet.getString("ExtObjIdFromUser")));
						strBuff.append(objWFXGen.writeValueOf("ToUser", rSet.getString("ToUser")));
						strBuff.append(objWFXGen.writeValueOf("ToType", rSet.getString("ToType")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjIdTo", rSet.getString("ExtObjIdTo")));
						strBuff.append(objWFXGen.writeValueOf("CCUser", rSet.getString("CCUser")));
						strBuff.append(objWFXGen.writeValueOf("CCType", rSet.getString("CCType")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjIdCC", rSet.getString("ExtObjIdCC")));
						strBuff.append("<Message>");
						strBuff.append(WFSUtil.getBIGData(con,rSet,"Message",dbType,null)[0]);
						strBuff.append("</Message>");
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("D"))
				{
					pstmt = con.prepareStatement("Select VariableName, Type, ExtObjId "
						+" FROM dataentrytriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("VariableName", rSet.getString("VariableName")));
						strBuff.append(objWFXGen.writeValueOf("Type", rSet.getString("Type")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjId", rSet.getString("ExtObjId")));
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("S"))
				{
					pstmt=con.prepareStatement("Select Param1, Type1, ExtObjId1, Param2, Type2, ExtObjId2 "
						+" FROM datasettriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					strBuff.append("\n<Attributes>\n");
					while(rSet.next())
					{
						strBuff.append("\n<Attribute>\n");
						strBuff.append(objWFXGen.writeValueOf("Param1", rSet.getString("Param1")));
						strBuff.append(objWFXGen.writeValueOf("Type1", rSet.getString("Type1")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjId1", rSet.getString("ExtObjId1")));
						strBuff.append(objWFXGen.writeValueOf("Param2", rSet.getString("Param2")));
						strBuff.append(objWFXGen.writeValueOf("Type2", rSet.getString("Type2")));
						strBuff.append(objWFXGen.writeValueOf("ExtObjId2", rSet.getString("ExtObjId2")));
						strBuff.append("\n</Attribute>\n");
					}
					strBuff.append("\n</Attributes>\n");
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("X"))
				{
					pstmt=con.prepareStatement("Select ExceptionName, Attribute, RaiseViewComment, ExceptionId "
						+" FROM exceptiontriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("ExceptionName", rSet.getString("ExceptionName")));
						strBuff.append(objWFXGen.writeValueOf("Attribute", rSet.getString("Attribute")));
						strBuff.append(objWFXGen.writeValueOf("RaiseViewComment", rSet.getString("RaiseViewComment")));
						strBuff.append(objWFXGen.writeValueOf("ExceptionId", rSet.getString("ExceptionId")));
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("E"))
				{
					pstmt=con.prepareStatement("Select FunctionName, ArgList, HttpPath "
						+" FROM executetriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);	
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("FunctionName", rSet.getString("FunctionName")));
						strBuff.append(objWFXGen.writeValueOf("ArgList", rSet.getString("ArgList")));
						strBuff.append(objWFXGen.writeValueOf("HttpPath", rSet.getString("HttpPath")));
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("G"))
				{
					pstmt=con.prepareStatement("Select FileName, ApplicationName, ArgList, GenDocType "
						+" FROM generateresponsetable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("FileName", rSet.getString("FileName")));
						strBuff.append(objWFXGen.writeValueOf("ApplicationName", rSet.getString("ApplicationName")));
						strBuff.append(objWFXGen.writeValueOf("ArgList", rSet.getString("ArgList")));
						strBuff.append(objWFXGen.writeValueOf("GenDocType", rSet.getString("GenDocType")));
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("L"))
				{
					pstmt=con.prepareStatement("Select ApplicationName, ArgList "
						+" FROM launchapptriggertable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TriggerId = ? ");
					pstmt.setInt(1, nProcDefId);
					pstmt.setInt(2, triggerData.iTriggerId);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("ApplicationName", rSet.getString("ApplicationName")));
						strBuff.append(objWFXGen.writeValueOf("ArgList", rSet.getString("ArgList")));
					}
            if (rSet!=null) {
                rSet.close();
                rSet = null;                
            }
					pstmt.close();
					pstmt=null;
				}
				else if(triggerData.strTriggerType.trim().equalsIgnoreCase("U"))
				{
					pstmt=con.prepareStatement("Select ClassName, ExecutableClass, HttpPath "
						+" FROM triggerTypeDefTable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? AND TypeName = ?");
					pstmt.setInt(1, nProcDefId);
					WFSUtil.DB_SetString(2,triggerData.strTriggerTypeName.trim(),pstmt,dbType);
					pstmt.execute();
					rSet = pstmt.getResultSet();
					if(rSet.next())
					{
						strBuff.append(objWFXGen.writeValueOf("ClassName", rSet.getString("ClassName")));
						strBuff.append(objWFXGen.writeValueOf("ExecutableClass", rSet.getString("ExecutableClass")));
						strBuff.append(objWFXGen.writeValueOf("HttpPath", rSet.getString("HttpPath")));
            rSet.close();
                rSet = null;                
            pstmt.close();
					pstmt=null;
					}
					if(pstmt!=null)
					{
						if(rSet!=null)
							rSet.close();
						rSet = null;
						pstmt.close();
						pstmt=null;
					}
					
				}
				strBuff.append("\n</Definition>\n");
				strBuff.append("\n</Trigger>\n");
			}
			strBuff.append("\n</Triggers>\n");

			strBuff.append("\n<Activities>\n");
			
			pstmt = con.prepareStatement("Select ActivityId, ActivityType, ActivityName, Description, NeverExpireFlag, Expiry, ExpiryActivity, " 
				+ " TargetActivity, AllowReassignment, CollectNoOfInstances, PrimaryActivity, ExpireOnPrimaryFlag, TriggerId, "
				+ " HoldExecutable, HoldTillVariable, ExtObjId, MainClientInterface, ServerInterface, "
				+ " WebclientInterface, ActivityTurnAroundTime, AppExecutionFlag, AppExecutionValue, ExpiryOperator, TATCalFlag, ExpCalFlag, "
				+ " DeleteOnCollect FROM ActivityTable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE processDefId = ? " 
				+ " order By ActivityId");
			pstmt.setInt    (1, nProcDefId);
			pstmt.execute();
			rSet = pstmt.getResultSet();
			Vector vActivity = new Vector();

			HashMap durationHashMap = null;
			int expirationTime =0;
			int actTAT = 0;
			while (rSet.next()) 
			{
				Activity actData = new Activity();
				actData.iActivityId = rSet.getInt("ActivityId");
				actData.iActivityType = rSet.getInt("ActivityType");
				actData.strActivityName = rSet.getString("ActivityName");
				actData.strDescription = rSet.getString("Description");
				actData.strNeverExpireFlag = rSet.getString("NeverExpireFlag");
	
				{
					expirationTime=0;
					String sTime = rSet.getString("Expiry");
					try{
						expirationTime = Integer.parseInt(sTime); 						
					}
					catch(NumberFormatException nfe) {
						expirationTime = 0;
					}

					durationHashMap = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,
							sEngine,nProcDefId,"com.garlevel.omni.jts.cache.WFDurationCache","").getData();
					if(expirationTime > 0 )
					{
						actData.expiryDuration = (WFDuration)durationHashMap.get(expirationTime+"");
					}else
						actData.expiryDuration=null;

					actTAT =0;
					actTAT = rSet.getInt("ActivityTurnAroundTime");
					if(actTAT >0 )
					{
						actData.actTATDuration = (WFDuration)durationHashMap.get(actTAT+"");
					}else
						actData.actTATDuration=null;
					
				}

				actData.strExpiryActivity = rSet.getString("ExpiryActivity");
				actData.iTargetActivity = rSet.getInt("TargetActivity");
				actData.strAllowReassignment = rSet.getString("AllowReassignment");
				actData.iCollectNoOfInstances = rSet.getInt("CollectNoOfInstances");
				actData.strPrimaryActivity = rSet.getString("PrimaryActivity");
				actData.strExpireOnPrimaryFlag = rSet.getString("ExpireOnPrimaryFlag");
				actData.iTriggerId = rSet.getInt("TriggerId");
				
				actData.strHoldExecutable = rSet.getString("HoldExecutable");
				actData.strHoldTillVariable = rSet.getString("HoldTillVariable");
				actData.iExtObjId = rSet.getInt("ExtObjId");
				
				
				actData.strMainClientInterface = rSet.getString("MainClientInterface");
				actData.strServerInterface = rSet.getString("ServerInterface");
				actData.strWebclientInterface = rSet.getString("WebclientInterface");
				actData.strAppExecutionFlag = rSet.getString("AppExecutionFlag");
				actData.strAppExecutionValue = rSet.getString("AppExecutionValue");
				actData.iExpiryOperator = rSet.getInt("ExpiryOperator");
				actData.tatCalFlag = rSet.getString("TATCalFlag");
				actData.expCalFlag = rSet.getString("ExpCalFlag");
				actData.deleteOnCollectFlag = rSet.getString("DeleteOnCollect");				
				vActivity.add(actData);
			}
			if (rSet != null) 
			{
				rSet.close();
				rSet = null;
			}
			pstmt.close();
			pstmt = null;


			for (int n=0;n<vActivity.size(); n++)
			{
				Activity actData = (Activity)vActivity.get(n);
				strBuff.append("\n<Activity>\n");
				strBuff.append(objWFXGen.writeValueOf("ActivityId", String.valueOf(actData.iActivityId)));
				strBuff.append(objWFXGen.writeValueOf("ActivityType", String.valueOf(actData.iActivityType)));
				strBuff.append(objWFXGen.writeValueOf("ActivityName", actData.strActivityName));
				strBuff.append(objWFXGen.writeValueOf("Description", actData.strDescription));
				strBuff.append(objWFXGen.writeValueOf("NeverExpireFlag", actData.strNeverExpireFlag));
				if(actData.expiryDuration != null)
					strBuff.append(objWFXGen.writeValueOf("ExpiryDuration", actData.expiryDuration.toString()));
				strBuff.append(objWFXGen.writeValueOf("ExpiryActivity", actData.strExpiryActivity));
				strBuff.append(objWFXGen.writeValueOf("TargetActivity", String.valueOf(actData.iTargetActivity)));
				strBuff.append(objWFXGen.writeValueOf("AllowReassignment", actData.strAllowReassignment));
				strBuff.append(objWFXGen.writeValueOf("CollectNoOfInstances", String.valueOf(actData.iCollectNoOfInstances)));
				strBuff.append(objWFXGen.writeValueOf("PrimaryActivity", actData.strPrimaryActivity));
                if ( (actData.iActivityType == 1) 
                    && (actData.strPrimaryActivity != null) 
                    && (actData.strPrimaryActivity.trim().equalsIgnoreCase("Y")) )
                {
                    strBuff.append(objWFXGen.writeValueOf("DefaultWorkIntroduction", "Y"));
                }
                strBuff.append(objWFXGen.writeValueOf("ExpireOnPrimaryFlag", actData.strExpireOnPrimaryFlag));
				strBuff.append(objWFXGen.writeValueOf("TriggerId", String.valueOf(actData.iTriggerId)));
				strBuff.append(objWFXGen.writeValueOf("HoldExecutable", actData.strHoldExecutable));
				strBuff.append(objWFXGen.writeValueOf("HoldTillVariable", actData.strHoldTillVariable));
				strBuff.append(objWFXGen.writeValueOf("ExtObjId", String.valueOf(actData.iExtObjId)));
				strBuff.append(objWFXGen.writeValueOf("MainClientInterface", actData.strMainClientInterface));
				strBuff.append(objWFXGen.writeValueOf("ServerInterface", actData.strServerInterface));
				strBuff.append(objWFXGen.writeValueOf("WebclientInterface", actData.strWebclientInterface));
				if(actData.actTATDuration != null)
					strBuff.append(objWFXGen.writeValueOf("ActivityTurnAroundTime", actData.actTATDuration.toString()));
				strBuff.append(objWFXGen.writeValueOf("AppExecutionFlag", actData.strAppExecutionFlag));
				strBuff.append(objWFXGen.writeValueOf("AppExecutionValue", actData.strAppExecutionValue));
				
				strBuff.append(objWFXGen.writeValueOf("ExpiryOperator", String.valueOf(actData.iExpiryOperator)));
				strBuff.append(objWFXGen.writeValueOf("ActivityTatCalFlag", String.valueOf(actData.tatCalFlag)));
				strBuff.append(objWFXGen.writeValueOf("ExpCalFlag", String.valueOf(actData.expCalFlag)));
				strBuff.append(objWFXGen.writeValueOf("DeleteOnCollectFlag", String.valueOf(actData.deleteOnCollectFlag)));

				
				pstmt = con.prepareStatement("Select StreamId FROM StreamDefTable "+WFSUtil.getTableLockHintStr(dbType) 
                  +" WHERE processDefId = ? "
                  +" AND ActivityId = ? AND StreamName='Default'");
				pstmt.setInt(1, nProcDefId);
				pstmt.setInt(2, actData.iActivityId);
				pstmt.execute();
				rSet = pstmt.getResultSet();
				if(rSet.next()) {
                    strBuff.append(objWFXGen.writeValueOf("DefaultStream", rSet.getString(1)));
				}
                if (rSet!=null) {
                    rSet.close();
                    rSet = null;                
                }
				pstmt.close();
				pstmt=null;
                
                if ( (actData.iActivityType == 18) 
                    || (actData.iActivityType == 2) )
                {
                    pstmt=con.prepareStatement(
                        "Select ImportedProcessName, ImportedFieldName, FieldDataType, FieldType "
                        +" FROM ImportedProcessDeftable "+WFSUtil.getTableLockHintStr(dbType) 
                        +" WHERE processDefId = ? "
                        +" AND ActivityId = ? ");
                    pstmt.setInt(1, nProcDefId);
                    pstmt.setInt(2, actData.iActivityId);
                    pstmt.execute();
                    rSet = pstmt.getResultSet();
                    strBuff.append("\n<SubProcessData>\n");
                    
                    strBuff.append("\n<ImportedProcessDefData>\n");
                    while(rSet.next())
                    {
                        strBuff.append("\n<ImportedProcessDefinition>\n");
                        strBuff.append(objWFXGen.writeValueOf("ImportedProcessName", rSet.getString("ImportedProcessName")));
                        strBuff.append(objWFXGen.writeValueOf("ImportedFieldName", rSet.getString("ImportedFieldName")));
                        strBuff.append(objWFXGen.writeValueOf("FieldDataType", rSet.getString("FieldDataType")));
                        strBuff.append(objWFXGen.writeValueOf("FieldType", rSet.getString("FieldType")));
                        strBuff.append("\n</ImportedProcessDefinition>\n");
                    }
                    strBuff.append("\n</ImportedProcessDefData>\n");
                    
                    strBuff.append("\n<InitiateWorkitemData>\n");
                    rSet.close();
                    rSet = null;
                    pstmt.close();
                    pstmt=null;
                    pstmt=con.prepareStatement(
                        "Select ImportedProcessName, ImportedFieldName, MappedFieldName, FieldType, MapType "
                        +" FROM InitiateWorkitemDefTable "+WFSUtil.getTableLockHintStr(dbType) 
                        +" WHERE processDefId = ? "
                        +" AND ActivityId = ? ");
                    pstmt.setInt(1, nProcDefId);
                    pstmt.setInt(2, actData.iActivityId);
                    pstmt.execute();
                    rSet = pstmt.getResultSet();
                    while(rSet.next())
                    {
                        strBuff.append("\n<InitiateProcessDefinition>\n");
                        strBuff.append(objWFXGen.writeValueOf("ImportedProcessName", rSet.getString("ImportedProcessName")));
                        strBuff.append(objWFXGen.writeValueOf("ImportedFieldName", rSet.getString("ImportedFieldName")));
                        strBuff.append(objWFXGen.writeValueOf("MappedFieldName", rSet.getString("MappedFieldName")));
                        strBuff.append(objWFXGen.writeValueOf("FieldType", rSet.getString("FieldType")));
                        strBuff.append(objWFXGen.writeValueOf("MapType", rSet.getString("MapType")));
                        strBuff.append("\n</InitiateProcessDefinition>\n");
                    }
                    strBuff.append("\n</InitiateWorkitemData>\n");
                    strBuff.append("\n</SubProcessData>\n");
                    if (rSet!=null) {
                        rSet.close();
                        rSet = null;                
                    }
                    pstmt.close();
                    pstmt=null;
                }
                
                if ( actData.iActivityType == 20 ) {
                    pstmt=con.prepareStatement(
                            "SELECT TableName FROM WFExportTable "+WFSUtil.getTableLockHintStr(dbType) 
                              +" Where ProcessDefID = ? "
                              +" AND ActivityID = ? ");
		            pstmt.setInt(1, nProcDefId);
		            pstmt.setInt(2, actData.iActivityId);
		            pstmt.execute();
				    rSet = pstmt.getResultSet();
		            strBuff.append("\n<ExportData>\n");		            
		            if(rSet.next()) {
		                strBuff.append(objWFXGen.writeValueOf("TableName", rSet.getString("TableName")));
		            }
					if (rSet!=null) {
						rSet.close();
						rSet = null;                
					}
					if(pstmt!=null)
						pstmt.close();
					pstmt=null;
                    
                    
                    pstmt=con.prepareStatement(
                            " SELECT FieldName, MappedFieldName, DocTypeDefId FROM WFDataMapTable " + WFSUtil.getTableLockHintStr(dbType) + " "
                            + " WHERE ProcessDefID = ? AND ActivityID = ? ORDER BY OrderId");
                    pstmt.setInt(1, nProcDefId);
                    pstmt.setInt(2, actData.iActivityId);
                    pstmt.execute();
                    rSet = pstmt.getResultSet();
                    
                    while (rSet.next()){  	                    
                        strBuff.append("\n<FieldMapping>\n");
                        strBuff.append(objWFXGen.writeValueOf("FieldName", rSet.getString("FieldName")));
                        strBuff.append(objWFXGen.writeValueOf("MappedFieldName", rSet.getString("MappedFieldName")));
                        strBuff.append(objWFXGen.writeValueOf("DocTypeDefId", String.valueOf(rSet.getInt("DocTypeDefId"))));
                        strBuff.append("\n</FieldMapping>\n");
                    }
                    strBuff.append("\n</ExportData>\n");
                    if(rSet!=null){
                        rSet.close();
                        rSet = null; 
                    }
                    if (pstmt!=null) {
                        pstmt.close();
                        pstmt=null;
                    }

                }
				
				pstmt=con.prepareStatement(
					"Select RuleType, RuleOrderId, RuleId, ConditionOrderId, Param1, Type1, "
					+" ExtObjId1, Param2, Type2, ExtObjId2, Operator, LogicalOp "
					+" FROM ruleconditiontable "+WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? "
					+" AND ActivityId = ? "
					+" order by RuleType, RuleId ASC");
				pstmt.setInt(1, nProcDefId);
				pstmt.setInt(2, actData.iActivityId);
				pstmt.execute();
				rSet = pstmt.getResultSet();
				
				Vector vecConditions = new Vector();
				int nRecordCount = 0;
				while(rSet.next())
				{
					RuleCondition rc = new RuleCondition();
					rc.strRuleType = rSet.getString("RuleType");
					rc.iRuleOrderId = rSet.getInt("RuleOrderId");
					rc.iRuleId = rSet.getInt("RuleId");
					rc.iConditionOrderId = rSet.getInt("ConditionOrderId");
					rc.strParam1 = rSet.getString("Param1");
					rc.strType1 = rSet.getString("Type1");
					rc.iExtObjId1 = rSet.getInt("ExtObjId1");
					rc.strParam2 = rSet.getString("Param2");
					rc.strType2 = rSet.getString("Type2");
					rc.iExtObjId2 = rSet.getInt("ExtObjId2");
					rc.strOperator = rSet.getString("Operator");
					rc.strLogicalOp = rSet.getString("LogicalOp");
					vecConditions.add(nRecordCount++, rc);
				}
				if (rSet!=null) {
					rSet.close();
					rSet = null;                
				}
				pstmt.close();
				pstmt=null;
								
				int nCurrentRuleId = -1;
				String strCurrentRuleType = "";
				for(int nIndex=0;nIndex<vecConditions.size();nIndex++)
				{
					RuleCondition objCondition = (RuleCondition)vecConditions.get(nIndex);
					if(!((objCondition.iRuleId == nCurrentRuleId) && (objCondition.strRuleType.equalsIgnoreCase(strCurrentRuleType))))
					{
						if(nIndex == 0)
							strBuff.append("\n<Rules>\n");
						else
						{
							strBuff.append("\n</Conditions>\n");
							strBuff.append("\n</Rule>\n");
						}
						strBuff.append("\n<Rule>\n");
						strBuff.append("<Operations>\n");
						if(!objCondition.strRuleType.trim().equalsIgnoreCase("S"))
						{
							pstmt=con.prepareStatement(
								"Select RuleType, RuleId, OperationType, Param1, Type1, ExtObjId1, "
								+" Param2, Type2, ExtObjId2, Param3, Type3, ExtObjId3, Operator, OperationOrderId, CommentFlag, RuleCalFlag "
								+" FROM ruleoperationtable "+WFSUtil.getTableLockHintStr(dbType) + "  WHERE processDefId = ? "
								+" AND ActivityId = ? "
								+" AND RuleId = ? "
								+" AND RuleType =? "
								+" ORDER BY OperationOrderId");
							pstmt.setInt(1, nProcDefId);
							pstmt.setInt(2, actData.iActivityId);
							pstmt.setInt(3, objCondition.iRuleId);
							WFSUtil.DB_SetString(4, objCondition.strRuleType, pstmt, dbType);
							pstmt.execute();
							ResultSet r = pstmt.getResultSet();
							while(r.next())
							{
								strBuff.append("\n<Operation>\n");
								strBuff.append(objWFXGen.writeValueOf("RuleType", r.getString("RuleType")));
								strBuff.append(objWFXGen.writeValueOf("RuleId", r.getString("RuleId")));
								int sOperationType = r.getInt("OperationType");
								strBuff.append(objWFXGen.writeValueOf("OperationType", r.getString("OperationType")));
								strBuff.append(objWFXGen.writeValueOf("Param1", r.getString("Param1")));
								strBuff.append(objWFXGen.writeValueOf("Type1", r.getString("Type1")));
								strBuff.append(objWFXGen.writeValueOf("ExtObjId1", r.getString("ExtObjId1")));
								strBuff.append(objWFXGen.writeValueOf("Param2", r.getString("Param2")));
								strBuff.append(objWFXGen.writeValueOf("Type2", r.getString("Type2")));
								strBuff.append(objWFXGen.writeValueOf("ExtObjId2", r.getString("ExtObjId2")));
								
								String Type3 = r.getString("Type3");
								String Param3 = r.getString("Param3");
								// Operation type 24 carries an escalation duration id in Param3
								if(sOperationType == 24 && Param3!=null && Type3!=null && !Param3.equalsIgnoreCase("") && !Type3.equalsIgnoreCase(""))
								{
									strBuff.append("<Param3>");
									int expRouteTime=0;
									String sRouteTime = Param3.trim();
									int iStartIndex = sRouteTime.indexOf("<Expression>");
									int iEndIndex = -1;

									if (iStartIndex >= 0)	// If time is specified as expression
									{
										iEndIndex = sRouteTime.indexOf("</Expression>");
										int iMStartIndex = sRouteTime.indexOf("<Mode>");
										int iMEndIndex = sRouteTime.indexOf("</Mode>");
										expRouteTime = Integer.parseInt(sRouteTime.substring(iStartIndex + 12, iEndIndex));
										String mode = sRouteTime.substring(iMStartIndex+6,iMEndIndex);
										strBuff.append(objWFXGen.writeValueOf("Mode", mode));


									}else
										expRouteTime = Integer.parseInt(sRouteTime);

									if (expRouteTime > 0) 
									{
										HashMap durationHashMapForOperations = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,
														sEngine,nProcDefId,"com.garlevel.omni.jts.cache.WFDurationCache","").getData();
									
										WFDuration duration = (WFDuration)durationHashMapForOperations.get(expRouteTime+"");
										if(duration != null)
											strBuff.append(objWFXGen.writeValueOf("EscalationDuration", duration.toString()));
									}

									strBuff.append("</Param3>");
								}
								else
								{	
									strBuff.append(objWFXGen.writeValueOf("Param3", r.getString("Param3")));
								}

								strBuff.append(objWFXGen.writeValueOf("Type3", r.getString("Type3")));
								strBuff.append(objWFXGen.writeValueOf("ExtObjId3", r.getString("ExtObjId3")));
								strBuff.append(objWFXGen.writeValueOf("Operator", r.getString("Operator")));
								strBuff.append(objWFXGen.writeValueOf("OperationOrderId", r.getString("OperationOrderId")));
								strBuff.append(objWFXGen.writeValueOf("CommentFlag", r.getString("CommentFlag")));
								strBuff.append(objWFXGen.writeValueOf("RuleCalFlag", r.getString("RuleCalFlag")));
								
								strBuff.append("\n</Operation>");
							}
							r.close();
							pstmt.close();
							pstmt=null;
						}
						else
						{
							strBuff.append("\n<Operation>\n");
							strBuff.append(objWFXGen.writeValueOf("OperationType", "STREAM"));
							strBuff.append(objWFXGen.writeValueOf("StreamId",  String.valueOf(objCondition.iRuleId)));
							strBuff.append("\n</Operation>\n");
						}
						strBuff.append("\n</Operations>\n");
						strBuff.append("<Conditions>\n");
					}
					strBuff.append("<Condition>\n");
					strBuff.append(objWFXGen.writeValueOf("RuleType", objCondition.strRuleType));
					strBuff.append(objWFXGen.writeValueOf("RuleOrderId", String.valueOf(objCondition.iRuleOrderId)));
					strBuff.append(objWFXGen.writeValueOf("RuleId", String.valueOf(objCondition.iRuleId)));
					strBuff.append(objWFXGen.writeValueOf("ConditionOrderId", String.valueOf(objCondition.iConditionOrderId)));
					strBuff.append(objWFXGen.writeValueOf("Param1", objCondition.strParam1));
					strBuff.append(objWFXGen.writeValueOf("Type1", objCondition.strType1));
					strBuff.append(objWFXGen.writeValueOf("ExtObjId1", String.valueOf(objCondition.iExtObjId1)));
					strBuff.append(objWFXGen.writeValueOf("Param2", objCondition.strParam2));
					strBuff.append(objWFXGen.writeValueOf("Type2", objCondition.strType2));
					strBuff.append(objWFXGen.writeValueOf("ExtObjId2", String.valueOf(objCondition.iExtObjId2)));
					strBuff.append(objWFXGen.writeValueOf("Operator", objCondition.strOperator));
					strBuff.append(objWFXGen.writeValueOf("LogicalOp", objCondition.strLogicalOp));
					
					strBuff.append("\n</Condition>\n");
					nCurrentRuleId = objCondition.iRuleId;
					strCurrentRuleType = objCondition.strRuleType;
				}
				if(nCurrentRuleId > 0)
				{
					strBuff.append("\n</Conditions>\n");
					strBuff.append("\n</Rule>\n");
					strBuff.append("\n</Rules>\n");
				}
				
				strBuff.append("\n</Activity>\n");
			}
			strBuff.append("\n</Activities>\n");

              pstmt = con.prepareStatement(
                        "Select ActivityId, RuleId, RuleOperationOrderId, MapType, "
                        + " ExtMethodIndex, ExtMethodParamIndex,"
                        + " MappedField, MappedFieldType "
                        + "From ExtMethodParamMappingTable "+WFSUtil.getTableLockHintStr(dbType) + " "
                        + "Where processDefId = ? ");
              pstmt.setInt(1, nProcDefId);
              pstmt.execute();
              rSet = pstmt.getResultSet();
              int extMethodRecCnt = 0;
              while(rSet.next()) {
                  extMethodRecCnt++;
                  if(extMethodRecCnt == 1)
                      strBuff.append("\n<ExtMethodParamMappings>");
                  strBuff.append("\n<ExtMethodParamMapping>");
                  strBuff.append(objWFXGen.writeValueOf("ActivityId", rSet.getString("ActivityId")));
                  strBuff.append(objWFXGen.writeValueOf("RuleId", rSet.getString("RuleId")));
                  strBuff.append(objWFXGen.writeValueOf("RuleOperationOrderId",
                                                              rSet.getString("RuleOperationOrderId")));
                  strBuff.append(objWFXGen.writeValueOf("MapType", rSet.getString("MapType")));
                  strBuff.append(objWFXGen.writeValueOf("ExtMethodIndex", rSet.getString("ExtMethodIndex")));
                  strBuff.append(objWFXGen.writeValueOf("ExtMethodParamIndex",
                                                              rSet.getString("ExtMethodParamIndex")));
                  strBuff.append(objWFXGen.writeValueOf("MappedField", rSet.getString("MappedField")));
                  strBuff.append(objWFXGen.writeValueOf("MappedFieldType",
                                                              rSet.getString("MappedFieldType")));
                  strBuff.append("\n</ExtMethodParamMapping>");                     
              }
              
              if( extMethodRecCnt > 0 ) {
                  strBuff.append("\n</ExtMethodParamMappings>");
              }
              if (rSet!=null) {
                  rSet.close();
                  rSet = null;                
              }
              if(pstmt!=null) {
                  pstmt.close();
                  pstmt=null;
              }           
              
              pstmt = con.prepareStatement(
                                           "Select constantName, constantValue, lastModifiedOn "
                                           + " From ConstantDefTable "+WFSUtil.getTableLockHintStr(dbType) + " "
                                           + " Where processDefId = ? ");
              pstmt.setInt(1, nProcDefId);
              pstmt.execute();
              rSet = pstmt.getResultSet();
              int constantRecCnt = 0;
              while(rSet.next()) {
                  constantRecCnt++;
                  if(constantRecCnt == 1)
                      strBuff.append("\n<DynamicConstants>");
                  strBuff.append("\n<DynamicConstant>");
                  strBuff.append(objWFXGen.writeValueOf("ConstantName", rSet.getString("ConstantName")));
                  strBuff.append(objWFXGen.writeValueOf("ConstantValue", rSet.getString("ConstantValue")));
                  strBuff.append(objWFXGen.writeValueOf("LastModifiedOn", 
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(rSet.getTimestamp("LastModifiedOn")).toString()));
                  strBuff.append("\n</DynamicConstant>");                     
              }
              if( constantRecCnt > 0 ) {
                  strBuff.append("\n</DynamicConstants>");
              }
              if (rSet!=null) {
                  rSet.close();
                  rSet = null;                
              }
              if(pstmt!=null) {
                  pstmt.close();
                  pstmt=null;
              }           

              
            strBuff.append("\n</Process>\n");
            strBuff.append("<CalendarData>\n");
            pstmt = con.prepareStatement(" SELECT calId, calType, activityId FROM WFCalendarAssocTable "+WFSUtil.getTableLockHintStr(dbType) + " "
                + " WHERE processdefid = ? order by calId, calType");
            pstmt.setInt(1, nProcDefId);
            pstmt.execute();
            rSet = pstmt.getResultSet();
            int calId = 0;
            String calType = null;
            String activityId = null;
            HashMap rightMap = new HashMap();
            int processDefId = 0;
            String strTmp = null;
            ArrayList aAnsList = null;
            // Group the associated activities by "calId#processDefId"; local calendars carry the process id, global ones 0
            while(rSet.next())
            {
                calId = rSet.getInt("calId");
                calType = rSet.getString("calType");
                activityId = rSet.getString("activityId");
                if(calType.equalsIgnoreCase("L"))
                    processDefId = nProcDefId;
                else
                    processDefId = 0;
                strTmp = calId + "#"+ processDefId;
                aAnsList = (ArrayList)rightMap.get(strTmp);
                if(aAnsList == null)
                {
                    aAnsList = new ArrayList();
                    rightMap.put(strTmp,aAnsList);
                }
                aAnsList.add(activityId);
            }
            if(rSet != null)
            {
                rSet.close();
                rSet = null;
            }
            if(pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }
            for (Map.Entry entry : (Set<Map.Entry>) rightMap.entrySet())
            {
                strTmp = (String)entry.getKey();
                strBuff.append("<Calendar>\n");
                //Append Calendar details.
                calId = Integer.parseInt(strTmp.substring(0, strTmp.indexOf("#")));
                processDefId = Integer.parseInt(strTmp.substring(strTmp.indexOf("#")+1));
                strBuff.append(WFSUtil.getCalendarData(con,"N", objWFXGen, processDefId, calId));
                //Append the activities associated with the calendar.
                aAnsList = (ArrayList)entry.getValue();
                strBuff.append("<Associations>\n");
                for(int j = 0; j < aAnsList.size(); j++)
                {
                    strBuff.append("<Association>\n");
                    strBuff.append("<ActivityId>");
                    strBuff.append((String)aAnsList.get(j));
                    strBuff.append("</ActivityId>\n");
                    strBuff.append("<CalendarType>");
                    if(processDefId == 0)
                        strBuff.append("G");
                    else
                        strBuff.append("L");
                    strBuff.append("</CalendarType>\n");
                    strBuff.append("</Association>\n");
                }
                strBuff.append("</Associations>\n");
                strBuff.append("</Calendar>\n");
            }
            strBuff.append("</CalendarData>\n");
            
            vResult = new StringBuffer(500); 
            vResult.append(objWFXGen.createOutputFile("WFGetProcessInfo"));

            vResult.append("<Exception>\n");
            vResult.append("<MainCode>" + mainCode + "</MainCode>\n");
            vResult.append("</Exception>\n");
			vResult.append("<CacheTime>");
			vResult.append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(
			CachedObjectCollection.getReference().getProcessLastModifiedTime(con,sEngine,nProcDefId)));
			vResult.append("</CacheTime>");

            vResult.append(strBuff);
            vResult.append(objWFXGen.closeOutputFile("WFGetProcessInfo"));                    

        }
        catch(SQLException se)
        {
            WFSUtil.printErr("", se);
            mainCode = 15;
            subCode = 801;
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if(se.getErrorCode() == 0 )
            {
                if(se.getSQLState().equalsIgnoreCase("08S01"))
                {
                    subErrStr = new JTSSQLError(se.getSQLState()).getMessage() + 
                    "(SQL State : " + se.getSQLState() +")";
                }
            }
            else
            {
                subErrStr = se.getMessage();
            }
            
        }
        catch(NumberFormatException ne)
        {
            WFSUtil.printErr("", ne);
            mainCode = 400;
            subCode = 802;
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subErrStr = ne.toString();
        }
        catch(NullPointerException npe)
        {
            WFSUtil.printErr("", npe);
            mainCode = 400;
            subCode = 803;
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subErrStr = npe.toString();        
        }
        catch(WFSException wfexp)
        {
            mainCode =  0;   // 0 indicates WFSException is thrown
            throw wfexp;
        }
        catch(JTSException jtsexp)
        {
            WFSUtil.printErr("", jtsexp);
            mainCode =  400;
            subCode = jtsexp.getErrorCode();
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subErrStr =  jtsexp.getMessage();
        }
        catch(Exception exp){
            WFSUtil.printErr("", exp);
            mainCode =  400;
            subCode =  804 ;
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subErrStr = exp.toString();
        }
        catch(Error err){
            WFSUtil.printErr("", err);
            mainCode =  400;
            subCode =  804 ;
            mainErrStr = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subErrStr = err.toString();
        }
        finally
        {
            // Close the statement.
            
            try
            {
                if (pstmt != null) 
                {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {}
            if (mainCode != 0)  // 0 indicates WFSException is thrown				  				
            {
                // Throw the WFSException here itself
                throw new WFSException(mainCode, subCode, errType, mainErrStr, subErrStr);
            }            
        }
        
        return vResult.toString();
    }

/**
 * Transaction handlers for reading and updating a process's dynamic constants; each takes and
 * returns request and response XML, and reports every failure by throwing WFSException.
 */
	/**
	 * Returns one page of dynamic constants for a process identified by ProcessDefinitionId or,
	 * when that is 0, by ProcessName.
	 */
	public String WFGetDynamicConstants(Connection con, XMLParser objInputXML, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer strOutputXml = null;
		ResultSet rs = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String failedObject = null;
		String errorType = "TEMPORARY";
		try {
			int sessionID = objInputXML.getIntOf("SessionId", 0, false);
			String engineName = objInputXML.getValueOf("EngineName", "", false);

			int dbType = ServerProperty.getReference().getDBType(engineName);

			StringBuffer xmlOutputBuff = new StringBuffer(50);

			WFParticipant objWFParticipant = null;

			objWFParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objWFParticipant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else if ((objWFParticipant.gettype() != 'U') && (objWFParticipant.gettype() != 'P')) {
				mainCode = 18;
				subCode = 830;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				int processDefId = objInputXML.getIntOf("ProcessDefinitionId", 0, true);
				String processName = objInputXML.getValueOf("ProcessName", "", true);
				String sortOrder = objInputXML.getValueOf("SortOrder", "A", true);
				// Fixed at 1, so the paging key is always constantName and the lastModifiedOn
				// branches below are not taken.
				int lastValueFor = 1;
				String value = objInputXML.getValueOf("LastValue", null, true);
				int recToFetch = objInputXML.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
				// Page size is kept within 1..batch size; with a batch size of 100, a request for
				// 0 or 500 becomes 100.
				if (recToFetch > ServerProperty.getReference().getBatchSize() || recToFetch <= 0) {
					recToFetch = ServerProperty.getReference().getBatchSize();
				}
				objInputXML.getValueOf("CountFlag", "N", true);

				int intTotalCount = 0;
				int intRetrievedCount = 0;
				String strQuery = null;

				stmt = con.createStatement();
				//Check for ProcessName input
				if (processDefId == 0 && (processName != null && !processName.equals(""))) {
					strQuery = "Select max(processDefId) as processDefId From ProcessDefTable Where "
						+ WFSUtil.TO_STRING("processName", false, dbType) + " = "
						+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName.trim(), true, dbType), false, dbType);
					rs = stmt.executeQuery(strQuery);
					if (rs.next()) {
						processDefId = rs.getInt("processDefId");
					} else {
						mainCode = 400;
						subCode = 2;
						subject = WFSErrorMsg.getMessage(mainCode);
						failedObject = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					rs.close();
					rs = null;
				} else if (processDefId > 0) {
					strQuery = "Select processDefId From ProcessDefTable Where processDefId = " + processDefId;
					rs = stmt.executeQuery(strQuery);
					if (!rs.next()) {
						mainCode = 400;
						subCode = 2;
						subject = WFSErrorMsg.getMessage(mainCode);
						failedObject = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					rs.close();
					rs = null;
				} else {
					mainCode = 400;
					subCode = 2;
					subject = WFSErrorMsg.getMessage(mainCode);
					failedObject = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				
				if (mainCode == 0) {
					StringBuffer buff = new StringBuffer(100);
					String comparator = null;
					String order = null;
					String buffLastValue = null;
					// The comparator must follow the sort direction, so that LastValue resumes
					// just past the last row of the previous page; anything other than "D" sorts
					// ascending.
					if (sortOrder.equalsIgnoreCase("D")) {
						order = " DESC ";
						comparator = " < ";
					} else {
						order = " ASC ";
						comparator = " > ";
					}
					if (lastValueFor == 2) {
						buffLastValue = " ConstantDefTable.lastModifiedOn ";
					} else {
						buffLastValue = " ConstantDefTable.constantName ";
					}
					// One row more than the page is fetched so the caller can tell whether more
					// remain; with a page of 100 and 101 rows returned, RetrievedCount is 100 and
					// TotalCount is 101.
					buff.append(" Select * From (Select " + WFSUtil.getFetchPrefixStr(dbType, (recToFetch + 1)));
					buff.append(" ConstantDefTable.processDefId as processDefId, ProcessDefTable.processName as processName,");
					buff.append(" ProcessDefTable.versionNo as versionNo, ConstantDefTable.constantName as constantName,");
					buff.append(" ConstantDefTable.constantValue as constantValue, ConstantDefTable.lastModifiedOn as lastModifiedOn");
					buff.append(" From ConstantDefTable, ProcessDefTable ");
					buff.append(" Where ConstantDefTable.processDefId = ProcessDefTable.processDefId ");
					buff.append(" And ProcessDefTable.processDefId = ");
					buff.append(processDefId);
					// A blank or missing LastValue starts from the first page.
					if (value != null && value.trim().length() > 0) {
						buff.append(" And ");
						buff.append(buffLastValue);
						buff.append(comparator);
						if (lastValueFor == 2) {
							buff.append(WFSUtil.TO_DATE(value, true, dbType));
						} else {
							buff.append(WFSUtil.TO_STRING(value, true, dbType));
						}
					}
					buff.append(" Order By ");
					buff.append(" ConstantDefTable.processDefId ");
					buff.append(order);
					buff.append(", ");
					buff.append(buffLastValue);
					buff.append(order);
					buff.append(" ) TempTab ");
					buff.append(WFSUtil.getFetchSuffixStr(dbType, (recToFetch + 1), " Where "));

					strQuery = buff.toString();
					rs = stmt.executeQuery(strQuery);
					while (rs.next()) {
						if (intRetrievedCount < recToFetch) {
							intRetrievedCount++;
							int processDefId1 = rs.getInt("processDefId");
							String processName1 = rs.getString("processName");
							int versionNo = rs.getInt("versionNo");
							String constantName = rs.getString("constantName");
							String constantValue = rs.getString("constantValue");
							Timestamp toDate = rs.getTimestamp("lastModifiedOn");
							// The process header and the opening DynamicConstants tag are written
							// once, before the first constant.
							if (intTotalCount == 0) {
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessDefinitionId", processDefId1 + ""));
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessName", processName1));
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessVersion", versionNo + ""));
								xmlOutputBuff.append("\n<DynamicConstants>");
							}
							xmlOutputBuff.append("\n<DynamicConstant>\n");
							xmlOutputBuff.append(objGenerator.writeValueOf("ConstantName", constantName));
							xmlOutputBuff.append(objGenerator.writeValueOf("ConstantValue", constantValue));
							xmlOutputBuff
									.append(objGenerator
											.writeValueOf("LastModifiedOn",
													new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(toDate)));
							xmlOutputBuff.append("\n</DynamicConstant>");
						}
						intTotalCount++;
					}
					// An empty page is reported as error 18, and the DynamicConstants element is
					// closed only when it was opened.
					if (intRetrievedCount == 0) {
						mainCode = 18;
						subject = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
					} else {
						xmlOutputBuff.append("\n</DynamicConstants>");
					}
					xmlOutputBuff.append(objGenerator.writeValueOf("RetrievedCount", "" + intRetrievedCount));
					xmlOutputBuff.append(objGenerator.writeValueOf("TotalCount", "" + intTotalCount));

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				}
			}
			if (mainCode == 0) {
				strOutputXml = new StringBuffer(500);
				strOutputXml.append(objGenerator.createOutputFile("WFGetDynamicConstants"));
				strOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXml.append(xmlOutputBuff);
				strOutputXml.append(objGenerator.closeOutputFile("WFGetDynamicConstants"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			// With a zero vendor code, a message is built only for SQL state 08S01; other states
			// leave failedObject null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					failedObject = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState()
							+ ")";
				}
			} else {
				failedObject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (WFSException e) {
			// mainCode is cleared so the finally block does not replace this exception with a new
			// one.
			mainCode = 0;
			throw e;
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			// All errors leave by this throw, so the return below runs only on success, when
			// strOutputXml has been built.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, subject, failedObject);
			}
		}
		return strOutputXml.toString();
	}

	/**
	 * Updates the named dynamic constants of one process in a single transaction and writes an
	 * admin log entry; the response carries only the success code.
	 */
	public String WFSetDynamicConstants(Connection con, XMLParser objInputXML, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer strOutputXml = null;
		ResultSet rs = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String failedObject = null;
		String errorType = "TEMPORARY";
		try {
			int sessionID = objInputXML.getIntOf("SessionId", 0, false);
			String engineName = objInputXML.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int[] updateCount = null;
			String strQuery = null;
			StringBuffer xmlOutputBuff = new StringBuffer(50);

			WFParticipant objWFParticipant = null;

			objWFParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objWFParticipant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else if (objWFParticipant.gettype() != 'U') {
				mainCode = 602;
				subCode = 830;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				int processDefId = objInputXML.getIntOf("ProcessDefinitionId", 0, false);
				String processName = null;
				stmt = con.createStatement();
				// The process name is fetched for the rights check; an unknown id ends with error
				// 602/2.
				strQuery = "Select processName From ProcessDefTable Where processDefId = " + processDefId;
				rs = stmt.executeQuery(strQuery);
				if (rs != null && rs.next()) {
					processName = rs.getString("processName").trim();
				} else {
					mainCode = 602;
					subCode = 2;
					subject = WFSErrorMsg.getMessage(mainCode);
					failedObject = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (mainCode == 0) {
					// checkRights consumes the parser, so its input is restored afterwards
					String strInputXML = new StringBuffer(objInputXML.toString()).toString();
					boolean permission = WFSUtil.checkRights(con, 'P', processName, objInputXML, objGenerator, null,
							"010100");
					objInputXML.setInputXML(strInputXML);

					if (permission) {
						int iCurrent = 0;
						int ePtr = 0;
						int sIndex = 0;
						int totalFields = 0;
						totalFields = objInputXML.getNoOfFields("DynamicConstant");
						for (iCurrent = 0; iCurrent < totalFields; iCurrent++) {
							// ePtr carries over between iterations, so each search starts after
							// the end of the previous DynamicConstant block.
							sIndex = objInputXML.getStartIndex("DynamicConstant", ePtr, Integer.MAX_VALUE);
							ePtr = objInputXML.getEndIndex("DynamicConstant", sIndex, Integer.MAX_VALUE);
							String constantName = objInputXML.getValueOf("ConstantName", sIndex, ePtr).trim();
							String constantValue = objInputXML.getValueOf("ConstantValue", sIndex, ePtr).trim();
							StringBuffer updateQuery = new StringBuffer(50);
							updateQuery.append("Update ConstantDefTable Set ConstantValue = ");
							// A value that is empty after trimming is stored as SQL null.
							if (constantValue.equals("")) {
								updateQuery.append(" null ");
							} else {
								updateQuery.append(WFSUtil.TO_STRING(constantValue, true, dbType));
							}
							updateQuery.append(", lastModifiedOn = ");
							updateQuery.append(WFSUtil.getDate(dbType));
							updateQuery.append(" Where " + WFSUtil.TO_STRING("constantName", false, dbType) + " = ");
							updateQuery.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(constantName, true, dbType),
									false, dbType));
							updateQuery.append(" AND processDefId = ");
							updateQuery.append(processDefId);

							stmt.addBatch(updateQuery.toString());
							// The process timestamp update is queued only once, right after the
							// first constant's update, so the batch has one more statement than
							// there are constants.
							if (iCurrent == 0) {
								xmlOutputBuff.append("<DynamicConstants>");
								updateQuery = new StringBuffer(50);

								updateQuery.append("Update ProcessDefTable Set lastModifiedOn = ");
								updateQuery.append(WFSUtil.getDate(dbType));
								updateQuery.append(" Where processDefId = ");
								updateQuery.append(processDefId);
								stmt.addBatch(updateQuery.toString());
							}

							xmlOutputBuff.append("<DynamicConstant>");
							xmlOutputBuff.append("<Name>");
							xmlOutputBuff.append(constantName);
							xmlOutputBuff.append("</Name>");
							xmlOutputBuff.append("<Value>");
							xmlOutputBuff.append(constantValue);
							xmlOutputBuff.append("</Value>");
							xmlOutputBuff.append("</DynamicConstant>");
						}
						// With no DynamicConstant elements nothing is executed and error 602/101
						// is returned.
						if (totalFields <= 0) {
							mainCode = 602;
							subCode = 101;
							subject = WFSErrorMsg.getMessage(mainCode);
							failedObject = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						} else {
							xmlOutputBuff.append("</DynamicConstants>");
							// Auto-commit is turned off so that the batch and the admin log commit
							// or roll back together.
							if (con.getAutoCommit()) {
								con.setAutoCommit(false);
							}
							updateCount = stmt.executeBatch();
							for (iCurrent = 0; iCurrent < updateCount.length; iCurrent++) {
								// Every statement must report at least one row; a constant name
								// not found for this process yields 0, and any other non-positive
								// count, including JDBC's SUCCESS_NO_INFO, is also treated as a
								// failure.
								if (updateCount[iCurrent] > 0) {
								} else {
									// Rolling back here undoes every update in the batch, not only
									// the failing one.
									if (!con.getAutoCommit()) {
										con.rollback();
										con.setAutoCommit(true);
									}
									// A zero count means no matching row and gives 833; a negative
									// count gives 811.
									if (updateCount[iCurrent] == 0) {
										mainCode = 602;
										subCode = 833;
										subject = WFSErrorMsg.getMessage(mainCode);
										failedObject = WFSErrorMsg.getMessage(subCode);
										errorType = "TEMPORARY";
									} else {
										mainCode = 602;
										subCode = 811;
										subject = WFSErrorMsg.getMessage(mainCode);
										failedObject = WFSErrorMsg.getMessage(subCode);
										errorType = "TEMPORARY";
									}
									break;
								}
							}
							try {
								if (stmt != null) {
									stmt.clearBatch();
									stmt.close();
									stmt = null;
								}
							} catch (Exception e) {
							}
							// The admin log is written before the commit so it is part of the same
							// transaction; xmlOutputBuff is used only here and not returned.
							if (mainCode == 0) {
								WFSUtil.genAdminLog(engineName, con, 78, processDefId, 0,
										null, objWFParticipant.getid(), objWFParticipant.getname().trim(), 0,
										xmlOutputBuff.toString(), null, null);
								if (!con.getAutoCommit()) {
									con.commit();
									con.setAutoCommit(true);
								}
							}
						}
					} else {
						mainCode = 602;
						subCode = 830;
						subject = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						failedObject = WFSErrorMsg.getMessage(subCode);
					}
				}
			}
			if (mainCode == 0) {
				strOutputXml = new StringBuffer(500);
				strOutputXml.append(objGenerator.createOutputFile("WFSetDynamicConstants"));
				strOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXml.append(objGenerator.closeOutputFile("WFSetDynamicConstants"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					failedObject = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState()
							+ ")";
				}
			} else {
				failedObject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (WFSException e) {
			// mainCode is cleared so the finally block does not replace this exception with a new
			// one.
			mainCode = 0;
			throw e;
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} finally {
			try {
				// Anything still uncommitted, for example after an exception during the batch, is
				// rolled back, and auto-commit is restored for the caller's connection.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.clearBatch();
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, subject, failedObject);
			}
		}
		return strOutputXml.toString();
	}

/**
 * Transactions on process definitions. Each method reads its request from the given parser and
 * returns the response XML. Any non-zero main code is thrown as WFSException instead of being
 * returned.
 */
	/*
	WFSetQuickSearchVariables inserts (Operation I) or deletes (Operation D) quick search
	variables in WFQUICKSEARCHTABLE. Aliases that could not be inserted or deleted are
	returned in a FailedList.
	
	----------------------------------------
	 WFSetQuickSearchVariables_Input XML
	----------------------------------------
	<EngineName>   </EngineName>
	<SessionId>   </SessionId>
	<SearchVariables>
		<SearchVariable>
			<ProcessDefinitionID>   </ProcessDefinitionID>
			<Name>   </Name>
			<Alias>   </Alias>
			<SearchAllVersion>   </SearchAllVersion>
			<Operation>   </Operation>
		</SearchVariable>
	</SearchVariables>
	
	--------------------------
	WFSetQuickSearchVariables_Output XML
	--------------------------
	<Exception>
		<MainCode>0</MainCode>
	</Exception>
	<FailedList>   </FailedList>
*/
	
	public String WFSetQuickSearchVariables(Connection dbCon,XMLParser objInputXMLParser,XMLGenerator objOutputXMLGen)
    throws JTSException, WFSException
    {
		// Output Buffer for Messages
		StringBuffer obOutputXML = null;
	
		// The PreparedStatements
		java.sql.PreparedStatement pStmt = null;
		java.sql.PreparedStatement pStmt1 = null;

		int nMainCode = 0;
		int nSubCode = 0;
		int nLoopCount = 0;
	
		// Error message details
		String sMessage = null;
		String sShortDesc = null;
		String sErrorType = "TEMPORARY";
	    int nMainLength = 0, nMainIndex = 0, nLoopLength = 0, nLoopIndex = 0, nLoopEnd = 0;
		
		int nProcessDefinitionId=0, nProcessVersion=0;
		String sProcessDefName = "";
		String sAttributeId = "";
		String sAlias = "";
		String sSearchAllVersion = "";
		String sOperation = "";
		int nSessionId = 0;
		String sEngineName = "";
		char cOperation = 'U';
		String sInsertIntoWFQuickSearchTable = "INSERT INTO WFQUICKSEARCHTABLE "+"(PROCESSDEFID,VARIABLENAME,ALIAS,SEARCHALLVERSION)"+ " VALUES ( ?, ?, ?, ? )" ;
		String sDeleteFromWFQuickSearchTable = " DELETE FROM WFQUICKSEARCHTABLE "+ " WHERE  PROCESSDEFID = ? AND ALIAS = ? ";
		StringBuffer sbFailedEntries = new StringBuffer(500); // to store failed alias entries.
        try
        {
			nSessionId  = objInputXMLParser.getIntOf("SessionId", 0, false);
			
			sEngineName = objInputXMLParser.getValueOf("EngineName");
			ServerProperty spReference = ServerProperty.getReference();
			int nDBType = spReference.getDBType(sEngineName);
			WFParticipant wfSession = WFSUtil.WFCheckSession(dbCon,nSessionId);		
			//  check whether the session is valid
			if (wfSession != null)  
			{
				// SearchVariables block
				nMainIndex  = objInputXMLParser.getStartIndex("SearchVariables", 0, Integer.MAX_VALUE);
				nMainLength = objInputXMLParser.getEndIndex("SearchVariables", nMainIndex, Integer.MAX_VALUE);

				// Number of SearchVariable records
				nLoopLength = objInputXMLParser.getNoOfFields("SearchVariable", nMainIndex, nMainLength);

				// Initialise the 2 prepared statements
				
				pStmt  = dbCon.prepareStatement(sInsertIntoWFQuickSearchTable);
				pStmt1 = dbCon.prepareStatement(sDeleteFromWFQuickSearchTable);
				// Auto-commit is turned off so that all inserts and deletes in the request commit
				// together at the end. Any exception that escapes the loop leaves auto-commit off,
				// so the finally block rolls everything back.
				if(dbCon.getAutoCommit())
					dbCon.setAutoCommit(false);
				for (nLoopCount = 0; nLoopCount < nLoopLength; nLoopCount ++)
				{
					// Search variable Attributes
					nLoopIndex  = objInputXMLParser.getStartIndex("SearchVariable", nLoopEnd, nMainLength);
					nLoopEnd = objInputXMLParser.getEndIndex("SearchVariable", nLoopIndex, nMainLength);
	
					sProcessDefName = objInputXMLParser.getValueOf("ProcessDefinitionID", nLoopIndex, nLoopEnd);
					sAttributeId = objInputXMLParser.getValueOf("Name", nLoopIndex, nLoopEnd);
					sAlias = objInputXMLParser.getValueOf("Alias", nLoopIndex, nLoopEnd);
					sSearchAllVersion = objInputXMLParser.getValueOf("SearchAllVersion", nLoopIndex, nLoopEnd);
					sOperation = objInputXMLParser.getValueOf("Operation", nLoopIndex, nLoopEnd);
					// A missing or non-numeric ProcessDefinitionID throws NumberFormatException
					// here. That fails the whole request with 400/802, and the finally block rolls
					// back every record already applied.
					nProcessDefinitionId = Integer.parseInt(sProcessDefName);
					int pStmtResult=0;
					// A new buffer for each record keeps the audit text limited to this variable
					// and alias.
					StringBuffer objLogAudit = new StringBuffer(100);
					// Setting Option
					if(sOperation!=null && sOperation.length()>0) 
						cOperation = sOperation.charAt(0);
					else
						cOperation = 'U';
					
					int pStmt1Result=0;
					switch(cOperation)
					{
						case 'D' : // Delete the search variable with this alias from the process definition

									pStmt1.setInt(1,nProcessDefinitionId);
									pStmt1.setString(2,sAlias);
									pStmt1Result= pStmt1.executeUpdate();
									break;

						case 'I' : // Insert the entry
									try
									{
										pStmt.setInt(1,nProcessDefinitionId);
										pStmt.setString(2,sAttributeId);
										pStmt.setString(3,sAlias);
										pStmt.setString(4,sSearchAllVersion);
										pStmtResult=pStmt.executeUpdate();
									}
									catch(java.sql.SQLException e)
									{
										sbFailedEntries.append(objOutputXMLGen.writeValueOf("Alias",sAlias));
									}
									break;

						default  : break;
					}	
					if (cOperation=='D')
					{
						// if Entry to be deleted does not exist
						if(pStmt1Result==0)  
						{
							sbFailedEntries.append(objOutputXMLGen.writeValueOf("Alias",sAlias));
						}
						else 
						{
							objLogAudit.append("<variableName>"+sAttributeId +"</variableName>");
							objLogAudit.append("<aliasName>"+sAlias +"</aliasName>");
							WFSUtil.generateLog(sEngineName, dbCon, 85, "", 0, nProcessDefinitionId, nProcessVersion, "", 0, wfSession.getid(), wfSession.getname(), 0, objLogAudit.toString(), null, null, null, null);
						}
					}
					if (cOperation=='I' && pStmtResult > 0)
					{
						objLogAudit.append("<variableName>"+sAttributeId +"</variableName>");
						objLogAudit.append("<aliasName>"+sAlias +"</aliasName>");
						WFSUtil.generateLog(sEngineName, dbCon, 84, "", 0, nProcessDefinitionId, nProcessVersion, "", 0, wfSession.getid(), wfSession.getname(), 0, objLogAudit.toString(), null, null, null, null);
					}
				}
				pStmt.close();
				pStmt = null;
				pStmt1.close();
				pStmt1 = null;
				
				// Commit comes before auto-commit is restored. Once auto-commit is back on, the
				// rollback in finally is skipped, so a committed batch is never undone.
				if(!dbCon.getAutoCommit())
				{
					dbCon.commit();
					dbCon.setAutoCommit(true);
				}
			} else {
				nMainCode = 11;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sShortDesc = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
					
			if(nMainCode == 0)
			{
				// Successful execution
				obOutputXML = new StringBuffer(500);
				obOutputXML.append(objOutputXMLGen.createOutputFile("WFSetQuickSearchVariables"));
				obOutputXML.append("<Exception>\n");
				obOutputXML.append("<MainCode>0</MainCode>\n");
				obOutputXML.append("</Exception>\n");
				if(sbFailedEntries.length()>0)
				{
					obOutputXML.append("<FailedList>");
					obOutputXML.append(sbFailedEntries);
					obOutputXML.append("</FailedList>");
				}
				obOutputXML.append(objOutputXMLGen.closeOutputFile("WFSetQuickSearchVariables"));
			}
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 15;
            nSubCode = 801;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "FATAL";
            // With vendor error code 0, a description is filled in only for SQL state 08S01, the
            // communication-link-failure state. Any other state leaves sShortDesc null.
            if( e.getErrorCode() == 0 )
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error= new JTSSQLError(e.getSQLState());
                    sShortDesc = error.getMessage()+"(SQL State : "+e.getSQLState()+")";
                }
            }
            else
                sShortDesc = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 802;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 803;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = e.getErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        finally
        {
        	try
			{
				if(!dbCon.getAutoCommit())
				{
					dbCon.rollback();
					dbCon.setAutoCommit(true);
				}					 
			} catch(Exception e) {}
            try
            {
                if(pStmt != null)
                {
                    pStmt.close();
                    pStmt = null;
                }
            }
            catch(Exception ignored){}
            try
            {
                if(pStmt1 != null)
                {
                    pStmt1.close();
                    pStmt1 = null;
                }
            }
            catch(Exception ignored){}
            if(nMainCode != 0)
                throw new WFSException(nMainCode,nSubCode,sErrorType,sMessage,sShortDesc);

        }
		// obOutputXML is null only when nMainCode is non-zero. The finally block throws in that
		// case, so this return is reached only with a built response.
		return obOutputXML.toString();
    }
	
	
	/**
	 * Returns the quick search variables with each variable's type and length. It filters by
	 * ProcessDefinitionID when that is positive, otherwise by ProcessName. If ProcessName is
	 * empty, it uses every process returned by WMGetProcessList for this session.
	 */
	public String WFGetQuickSearchVariables(Connection dbCon,XMLParser objInputXMLParser,XMLGenerator objOutputXMLGen)
    throws JTSException, WFSException
    {
		// Output Buffer for Messages
		StringBuffer obOutputXML = null;

		// The PreparedStatements and ResultSets
		java.sql.PreparedStatement pStmt = null;
		java.sql.Statement pStmt1 = null;

		java.sql.ResultSet rs = null;

		int nMainCode = 0;
		int nSubCode = 0;
		int nCount = 0;

		// Error message details
		String sMessage = null;	 
		String sShortDesc = null;
		String sErrorType = "TEMPORARY";

		int nProcessDefinitionId=0;
		int nSessionId=0;
		String sProcName=null;
		String sEngineName = "";
		StringBuffer sbTemp = new StringBuffer(500);
        try
        {
			nSessionId = objInputXMLParser.getIntOf("SessionId",0,false);
			
			sEngineName = objInputXMLParser.getValueOf("EngineName");
			ServerProperty spReference = ServerProperty.getReference();
			int nDBType = spReference.getDBType(sEngineName);
			WFParticipant wfSession = WFSUtil.WFCheckSession(dbCon,nSessionId);		
			//  check whether the session is valid
			if (wfSession != null)  // Check if Session is active
			{
				// ProcessDefinitionID and ProcessName must be read before line 375, because the
				// parser is overwritten there.
				nProcessDefinitionId = objInputXMLParser.getIntOf("ProcessDefinitionID",0,true);
				sProcName =  objInputXMLParser.getValueOf("ProcessName");
				StringBuffer sbQuery = null;
				sbQuery = new StringBuffer(200);
				sbQuery.append(" SELECT WFQUICKSEARCHTABLE.PROCESSDEFID, VERSIONNO, PROCESSNAME,  VARIABLENAME, ALIAS, SEARCHALLVERSION FROM PROCESSDEFTABLE, WFQUICKSEARCHTABLE WHERE  PROCESSDEFTABLE.PROCESSDEFID = WFQUICKSEARCHTABLE.PROCESSDEFID ");
				if(nProcessDefinitionId>0)
				{
					sbQuery.append(" AND WFQUICKSEARCHTABLE.PROCESSDEFID = ? ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					pStmt = dbCon.prepareStatement(sbQuery.toString());
					pStmt.setInt(1, nProcessDefinitionId);
					rs = pStmt.executeQuery();
				}
				else if(sProcName.equals(""))
				{
					// A plain Statement is used because the ID list is concatenated into the SQL
					// text rather than bound.
					pStmt1 = dbCon.createStatement();
					// Restrict the search variables to the processes returned by WMGetProcessList with rights "01000"
					StringBuffer sbProcList = new StringBuffer(100);
					sbProcList.append("<?xml version=\"1.0\"?>");
					sbProcList.append("<WMGetProcessList_Input>");
					sbProcList.append("<Option>WMGetProcessList</Option>"); 
					sbProcList.append("<EngineName>");
					sbProcList.append(sEngineName);
					sbProcList.append("</EngineName>");
					sbProcList.append("<SessionID>");
					sbProcList.append(nSessionId);
					sbProcList.append("</SessionID>");
					sbProcList.append("<DataFlag>N</DataFlag>");
					sbProcList.append("<LatestVersionFlag>N</LatestVersionFlag>");
					sbProcList.append("<RightFlag>01000</RightFlag>");
					sbProcList.append("<BatchInfo><NoOfRecordsToFetch>9999</NoOfRecordsToFetch></BatchInfo>");
					sbProcList.append("</WMGetProcessList_Input>");
					
					// The shared parser is loaded first with the nested request and then with its
					// response. After this point the caller's original input is no longer
					// available from objInputXMLParser.
					objInputXMLParser.setInputXML(sbProcList.toString());
					objInputXMLParser.setInputXML(this.WMGetProcessList(dbCon,objInputXMLParser,objOutputXMLGen));
					int nProcIndex  = -1;
					String sProcName1 = "";
					String sVersionNo = "";
					
					int nMain1Index  = objInputXMLParser.getStartIndex("ProcessList", 0, Integer.MAX_VALUE);
					int nMain1Length = objInputXMLParser.getEndIndex("ProcessList", 0, Integer.MAX_VALUE);

					int nLoop1Length = objInputXMLParser.getNoOfFields("ProcessInfo", nMain1Index, nMain1Length);
					// Comma separated list of the process definition ids
					for(nProcIndex =0;nProcIndex<nLoop1Length;nProcIndex++)
					{
						// The first ProcessInfo is searched from the start of ProcessList, and
						// each later one from the end of the previous ProcessInfo. The IDs are
						// joined with commas, for example 3, 7 and 12 give "3,7,12".
						if(nProcIndex==0)
							nMain1Index  = objInputXMLParser.getStartIndex("ProcessInfo", nMain1Index, Integer.MAX_VALUE);
						else
						{
							nMain1Index  = objInputXMLParser.getStartIndex("ProcessInfo", nMain1Length, Integer.MAX_VALUE);
							sProcName1 += ",";
						}
						nMain1Length = objInputXMLParser.getEndIndex("ProcessInfo", nMain1Index, Integer.MAX_VALUE);
						sVersionNo = objInputXMLParser.getValueOf("ID", nMain1Index, nMain1Length);
						sProcName1 += sVersionNo;
					}
					if(sProcName1.length()>0)
						sbQuery.append(" AND WFQUICKSEARCHTABLE.PROCESSDEFID IN ( "+sProcName1.trim()+" )");
					sbQuery.append(" ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					rs = pStmt1.executeQuery(sbQuery.toString());
				}
				else
				{
					// Both the PROCESSNAME column and the bound value go through WFSUtil.TO_STRING
					// for the same nDBType.
					sbQuery.append(" AND "+WFSUtil.TO_STRING("PROCESSNAME",false,nDBType)+" = "+WFSUtil.TO_STRING("?",false,nDBType)+" ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					pStmt = dbCon.prepareStatement(sbQuery.toString());
					pStmt.setString(1, sProcName);
					rs = pStmt.executeQuery();
				}
				// Rows arrive ordered by alias in every branch.
				sbTemp.append("<SearchVariables>");
				while(rs !=null && rs.next())
				{
					nCount++;
					sbTemp.append("<SearchVariable>");
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessName",  rs.getString("PROCESSNAME")));					
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessDefinationId",  Integer.toString(rs.getInt("PROCESSDEFID"))));
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessVersion", Integer.toString(rs.getInt("VERSIONNO"))));
					sbTemp.append(objOutputXMLGen.writeValueOf("Name",  rs.getString("VARIABLENAME")));
					sbTemp.append(objOutputXMLGen.writeValueOf("Alias",  rs.getString("ALIAS")));
					sbTemp.append(objOutputXMLGen.writeValueOf("SearchAllVersion",  rs.getString("SEARCHALLVERSION")));
					// The attribute definitions are taken from the cache for each row. The key is
					// the upper-cased engine name and the row's process definition ID.
					WFAttributedef attrLockObject = (WFAttributedef)CachedObjectCollection.getReference().getCacheObject(dbCon,sEngineName.toUpperCase(),rs.getInt("PROCESSDEFID"),"com.garlevel.omni.jts.cache.WFAttributeCache","0").getData();
					// The attribute map is looked up by the upper-cased variable name. A variable
					// with no entry leads to a NullPointerException on the next line and a 400/803
					// failure.
					WMAttribute Attribute = (WMAttribute)attrLockObject.getAttribMap().get(rs.getString("VARIABLENAME").toUpperCase());
					sbTemp.append(objOutputXMLGen.writeValueOf("Type",  Integer.toString(Attribute.type)));
					sbTemp.append(objOutputXMLGen.writeValueOf("Length",  Integer.toString(Attribute.length)));
					sbTemp.append("</SearchVariable>");
				}
				sbTemp.append("</SearchVariables>");
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if(pStmt1 != null)
				{
					pStmt1.close();
					pStmt1 = null;
				}
				// An empty result fails the call with main code 18 instead of returning an empty
				// SearchVariables list.
				if(nCount ==0)
				{
					nMainCode = 18;
					nSubCode = 0;
					sMessage = WFSErrorMsg.getMessage(nMainCode);
					sShortDesc = WFSErrorMsg.getMessage(nSubCode);
					sErrorType = "TEMPORARY";
				}
			} else {
				nMainCode = 11;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sShortDesc = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
					
			if(nMainCode == 0)
			{
				// Successful execution
				obOutputXML = new StringBuffer(500);
				obOutputXML.append(objOutputXMLGen.createOutputFile("WFGetQuickSearchVariables"));
				obOutputXML.append("<Exception>\n");
				obOutputXML.append("<MainCode>0</MainCode>\n");
				obOutputXML.append("</Exception>\n");
				obOutputXML.append(sbTemp);
				obOutputXML.append(objOutputXMLGen.closeOutputFile("WFGetQuickSearchVariables"));
			}
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 15;
            nSubCode = 801;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "FATAL";
            if( e.getErrorCode() == 0 )
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error= new JTSSQLError(e.getSQLState());
                    sShortDesc = error.getMessage()+"(SQL State : "+e.getSQLState()+")";
                }
            }
            else
                sShortDesc = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 802;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 803;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (WFSException e)
        {
            nMainCode = e.getMainErrorCode();
            nSubCode = e.getSubErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = e.getTypeOfError();
            sShortDesc = e.getErrorDescription();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = e.getErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        finally
        {

            // The result set is closed before its statements. Each close failure is ignored, so
            // the error decided above is still thrown.
            try
            {
                if(rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(Exception ignored){}

            try
            {
                if(pStmt != null)
                {
                    pStmt.close();
                    pStmt = null;
                }
				if(pStmt1 != null)
                {
                    pStmt1.close();
                    pStmt1 = null;
                }
            }
            catch(Exception ignored){}
            if(nMainCode != 0)
                throw new WFSException(nMainCode,nSubCode,sErrorType,sMessage,sShortDesc);

        }
		// This return is reached only with nMainCode 0, because every other code throws in
		// finally.
		return obOutputXML.toString();
    }

/**
 * Stores and reads purge and export criteria per process definition in wfpurgecriteriatable, and
 * finds the latest duration id of a process in WFDurationTable.
 */
	/**
	 * Sets the Purge and Archival related information whenever executed.
	 *
	 */
	public String WFSetExportPurgeCriteria(Connection sCon, XMLParser sXMLParser, XMLGenerator sXmlGen) throws JTSException,WFSException
	{
		int mainCode=0;
		int subCode=0;
		String description=null;
		String options=null;
		StringBuffer outputXML=null;
		String ief = "TEMPORARY";
		PreparedStatement pstmtQry=null;
		Statement pstmtDetails=null;
		ResultSet rsDetails=null;
		Writer out = null;
		int procDefId=0;

		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId",0,false);

			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant sWFParticipant = WFSUtil.WFCheckSession(sCon,sessionId);
			if(sWFParticipant!=null)
			{

				char operation=sXMLParser.getCharOf("Operation",'\0',false);
				String strProcDefId = sXMLParser.getValueOf("ProcessDefId","",false);

				// A comma-separated ProcessDefId is only meaningful for delete. procDefId then
				// stays 0, so insert and update with such a list work on id 0.
				if(strProcDefId.indexOf(",") ==-1)
				{
					procDefId = sXMLParser.getIntOf("ProcessDefId",-1,false);
				}


				String objName = sXMLParser.getValueOf("ObjectName","",true);
				String exportFlag = sXMLParser.getValueOf("ExportFlag","N",true);
				String criteria = sXMLParser.getValueOf("Data","",true);


				// Auto-commit is turned off so the row write and the CLOB write below commit
				// together at the end of the switch. The FOR UPDATE row lock is held until that
				// commit.
				if (sCon.getAutoCommit())
					sCon.setAutoCommit(false);

				switch(operation)
				{
					case 'I': //insert

						pstmtDetails = sCon.createStatement();

						// An insert is refused with 400/930 if either the process id or the object
						// name already exists. The break leaves the switch with nothing written.
						String sQry1=" Select ProcessDefID, ObjectName from wfpurgecriteriatable where ProcessDefID = "+procDefId
									 +" OR ObjectName = "+"'"+objName.replace("'", "''")+"'";
						rsDetails = pstmtDetails.executeQuery(sQry1);

						if(rsDetails.next())
						{
							mainCode = 400;
							subCode = 930;
							description = WFSErrorMsg.getMessage(mainCode);
							ief = "TEMPORARY";
							options = WFSErrorMsg.getMessage(subCode);
							rsDetails.close();
							rsDetails = null;
							break;
						}

						rsDetails.close();
						rsDetails = null;

						// Oracle writes the CLOB in two steps: insert an EMPTY_CLOB() placeholder,
						// then select it FOR UPDATE to get a writable locator and stream the
						// criteria into it.
						if (dbType == 2) // Oracle
						{
							pstmtDetails.execute( "Insert into wfpurgecriteriatable (ProcessDefID, "
																								+"ObjectName, ExportFlag, Data) "
																								+"values("+procDefId+","+WFSUtil.TO_STRING(objName.trim(), true, dbType)+","
																								+WFSUtil.TO_STRING(exportFlag, true, dbType)
																								+",EMPTY_CLOB()"+")");


							sQry1= "Select data From wfpurgecriteriatable Where ProcessDefID = "+procDefId+" FOR UPDATE";
							rsDetails = pstmtDetails.executeQuery(sQry1);
							if(rsDetails != null && rsDetails.next())
							{
								CLOB clob =(CLOB) rsDetails.getObject("data");
								// If Data reads as null, nothing is written and the result set is
								// left for the finally block to close.
								if(!rsDetails.wasNull())
								{
									out = clob.getCharacterOutputStream();
									char c[] = criteria.toString().toCharArray();
									out.write(c);
									out.close();
									rsDetails.close();
									rsDetails = null;
								}
							}
							pstmtDetails.close();
							pstmtDetails = null;
						}
						else
						{
							String sQry = "Insert into wfpurgecriteriatable (ProcessDefID, "
							  +"ObjectName, ExportFlag, Data) values(?,?,?,?)";

							pstmtQry = sCon.prepareStatement(sQry);

							pstmtQry.setInt(1,procDefId);
							int n=2;
							WFSUtil.DB_SetString(n++,objName.trim(),pstmtQry,dbType);
							WFSUtil.DB_SetString(n++,exportFlag,pstmtQry,dbType);
							// The stream length must equal the character count of criteria, e.g.
							// 120 for a 120-character string.
							pstmtQry.setCharacterStream(n++,new StringReader(criteria.toString()), criteria.toString().length());
							pstmtQry.executeUpdate();
							pstmtQry.close();
							pstmtQry=null;
						}
						break;

					case 'U': // update
						if(dbType == 2 ) // Oracle
						{
							pstmtDetails = sCon.createStatement();
							// Data is reset to EMPTY_CLOB() and then rewritten through the
							// locator. If no row has this id, the update and the select match
							// nothing and the call still succeeds.
							String sTemp =  "Update wfpurgecriteriatable Set ObjectName="+"'"+objName.replace("'", "''")+"'"
												 ;

							sTemp +=  " , ExportFlag="+"'"+exportFlag.replace("'", "''")+"', Data= EMPTY_CLOB() where ProcessDefID = "+procDefId;
							pstmtDetails.execute(sTemp);


							sQry1= "Select data From wfpurgecriteriatable Where ProcessDefID = "+procDefId+" FOR UPDATE";

							rsDetails = pstmtDetails.executeQuery(sQry1);
							if(rsDetails != null && rsDetails.next())
							{
								CLOB clob = (oracle.sql.CLOB)rsDetails.getObject("data");
								if(!rsDetails.wasNull())
								{
									out = clob.getCharacterOutputStream();
									char c[] = criteria.toString().toCharArray();
									out.write(c);
									out.close();
									rsDetails.close();
									rsDetails = null;
								}
							}
							pstmtDetails.close();
							pstmtDetails = null;
						}
						else
						{
							String sQry = "Update wfpurgecriteriatable Set ObjectName= "+"?"+","
												+" ExportFlag= "+"?"+","
												+" Data= "+"?"
												+" where ProcessDefID = "+"?";

							pstmtQry = sCon.prepareStatement(sQry);

							int p=1;
							WFSUtil.DB_SetString(p++,objName.trim(),pstmtQry,dbType);
							WFSUtil.DB_SetString(p++,exportFlag,pstmtQry,dbType);
							pstmtQry.setCharacterStream(p++,new StringReader(criteria.toString()),criteria.toString().length());
							pstmtQry.setInt(p++,procDefId);
							pstmtQry.executeUpdate();
							pstmtQry.close();
							pstmtQry=null;
						}
                        break;

					case 'D': //delete
						// rebuild the comma separated id list from numbers only
						StringBuffer idList = new StringBuffer();
						String[] ids = strProcDefId.split(",");
						for(int k = 0; k < ids.length; k++)
						{
							if(k > 0)
								idList.append(",");
							// Each id is rebuilt with parseInt, so text other than an integer,
							// including an empty list, raises NumberFormatException and reports
							// 400/802. Example: " 3, 7" becomes "3,7".
							idList.append(Integer.parseInt(ids[k].trim()));
						}
						pstmtQry = sCon.prepareStatement("Delete from wfpurgecriteriatable where ProcessDefID in("+idList+")");
						pstmtQry.execute();
						pstmtQry.close();
						pstmtQry=null;
						break;
				}// switch end

				// Commits only when the switch ran with auto-commit off, then restores auto-commit
				// for the connection's next user.
				if(!sCon.getAutoCommit())
				{
					sCon.commit();
					sCon.setAutoCommit(true);
				}

			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				options = WFSErrorMsg.getMessage(subCode);
				ief = "TEMPORARY";
			}
			// The output is built only on success. On failure the throw in finally replaces the
			// return below, so a null outputXML is never dereferenced.
			if(mainCode == 0)
      {
        outputXML = new StringBuffer(500);
        outputXML.append(sXmlGen.createOutputFile("WFSetExportPurgeCriteria"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(sXmlGen.closeOutputFile("WFSetExportPurgeCriteria"));
      }
		}
		catch ( SQLException sqlEx)
		{
			WFSUtil.printErr("",sqlEx );
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "FATAL";
			if(sqlEx.getErrorCode()==0)
			{
				// With error code 0, options is set only for SQL state 08S01, a communication link
				// failure. Any other state leaves options null.
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSqlError = new JTSSQLError(sqlEx.getSQLState());
					options = jtsSqlError.getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
				}
			}
			else
			options = sqlEx.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(Exception ex)
		{
			WFSUtil.printErr("",ex);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ex.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = err.toString();
		}
		finally
		{
			try
			{
				if(rsDetails != null)
				{
					rsDetails.close();
					rsDetails = null;
			  }

				if(pstmtQry != null)
				{
					pstmtQry.close();
					pstmtQry = null;
				}

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
					pstmtDetails = null;
				}
			}
			catch(Exception ec){
			}
			// This is the single exit for all failures, including session check failure (11) and
			// duplicate insert (400/930).
			if(mainCode != 0)
			{
				throw new WFSException(mainCode,subCode,ief,description,options);
			}
		}
		return outputXML.toString();
	}

	/**
	 *	Retrieves the archival and purging details for Process Definitions.
	 */
	public String WFGetExportPurgeCriteria(Connection sCon, XMLParser sXMLParser, XMLGenerator sXmlGen) throws JTSException,WFSException
	{
		int mainCode=0;
		int subCode=0;
		ResultSet rsDetails=null;
		String description=null;
		String options=null;
		StringBuffer outputXML=null;
		String ief = "TEMPORARY";
		Statement pstmtDetails=null;

		String sQry = "";

		StringBuffer strBuff = new StringBuffer(100);

		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId",0,false);

			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant sWFParticipant = WFSUtil.WFCheckSession(sCon,sessionId);
			String objName = sXMLParser.getValueOf("ObjectName","",true);
			// -1 means no ProcessDefId filter was supplied.
			int procDefId = sXMLParser.getIntOf("ProcessDefId",-1,true);

			if(sWFParticipant!=null)
			{
				String sTemp = "";

				if(objName.equals("") && procDefId == -1)
				{
					sQry = 		 "select ObjectName, ExportFlag, processdeftable.ProcessName,  processdeftable.VersionNo, wfpurgecriteriatable.ProcessDefId "
							   + "from wfpurgecriteriatable, processdeftable ";

					sQry +=   "where wfpurgecriteriatable.processdefid = processdeftable.processdefid ";
				}
				else
				{
					if(!objName.equals(""))
						sTemp = " And objectName = "+"'"+objName.replace("'", "''")+"' ";

					if(procDefId != -1)
						sTemp  += " And wfpurgecriteriatable.processDefID = "+procDefId;

					// The filtered query also returns the Data column. The full list omits Data
					// but adds VersionNo.
					sQry = 		"select  ObjectName, ExportFlag, processdeftable.ProcessName, wfpurgecriteriatable.ProcessDefId,"
							+" Data from wfpurgecriteriatable, processdeftable ";


					sQry +=   " where wfpurgecriteriatable.processdefid = processdeftable.processdefid "
							+ sTemp ;
				}

				pstmtDetails = sCon.createStatement();

        rsDetails = pstmtDetails.executeQuery(sQry);

				if(objName.equals("") && procDefId == -1)
				{
					int iCounter = 0;
					strBuff.append("<List>");
					while(rsDetails.next())
					{
						strBuff.append("<ObjectList>\n");

						strBuff.append(sXmlGen.writeValueOf("ObjectName", rsDetails.getString(1)));

						strBuff.append(sXmlGen.writeValueOf("ExportFlag", rsDetails.getString(2)));

						strBuff.append(sXmlGen.writeValueOf("ProcessName", rsDetails.getString(3)));

						strBuff.append(sXmlGen.writeValueOf("Version", String.valueOf(rsDetails.getFloat(4))));

						strBuff.append(sXmlGen.writeValueOf("ProcessDefId", String.valueOf(rsDetails.getInt(5))));

						strBuff.append("</ObjectList>\n");

						iCounter++;
					}
					strBuff.append("</List>");

					// An empty list is reported as error 18 rather than as an empty List element.
					if(iCounter == 0)
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
				}
				else
				{
					Reader reader = null;
					StringBuffer stringBuffer = new StringBuffer(100);
					// Only the first matching row is returned, even if the filters match several.
					if(rsDetails.next())
					{
						strBuff.append(sXmlGen.writeValueOf("ObjectName", rsDetails.getString(1)));

						strBuff.append(sXmlGen.writeValueOf("ExportFlag", rsDetails.getString(2)));

						strBuff.append(sXmlGen.writeValueOf("ProcessName", rsDetails.getString(3)));

						strBuff.append(sXmlGen.writeValueOf("ProcessDefId", String.valueOf(rsDetails.getInt(4))));

						if (dbType == 2 ) // Oracle
						{
							reader= ((CLOB) rsDetails.getObject(5)).getCharacterStream();
						}
						else
						{
							reader = rsDetails.getCharacterStream(5);
						}

						char cbuf[] = new char[2048];
						int charRead = 0;

						// Reads the CLOB in 2048-character chunks until read returns -1. Example:
						// 5000 characters arrive as 2048, 2048 and 904.
						for(charRead = reader.read(cbuf, 0, 2048); charRead > 0; charRead = reader.read(cbuf, 0, 2048))
						{
							stringBuffer.append(new String(cbuf, 0, charRead));
						}

                        reader.close();

						strBuff.append(sXmlGen.writeValueOf("Data", stringBuffer.toString()));
					}
					else
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
				}

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
				}

				if(rsDetails != null)
				{
					rsDetails.close();
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				options = WFSErrorMsg.getMessage(subCode);
				ief = "TEMPORARY";
			}
			if(mainCode == 0)
			{
        outputXML = new StringBuffer(500);
        outputXML.append(sXmlGen.createOutputFile("WFGetExportPurgeCriteria"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(strBuff);
        outputXML.append(sXmlGen.closeOutputFile("WFGetExportPurgeCriteria"));
			}
		}
		catch ( SQLException sqlEx)
		{

			sqlEx.printStackTrace();
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "FATAL";
			if(sqlEx.getErrorCode()==0)
			{
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSqlError = new JTSSQLError(sqlEx.getSQLState());
					options = jtsSqlError.getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
				}
			}
			else
			options = sqlEx.getMessage();
		}
		catch(NumberFormatException ne)
		{

			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(NullPointerException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ex.toString();
		}
		catch(Error err)
		{
			err.printStackTrace();
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = err.toString();
		}

		finally
		{
			try
			{
				if(rsDetails != null)
				{
					rsDetails.close();
					rsDetails = null;
			  }

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
					pstmtDetails = null;
				}
			}
			catch(Exception ec){
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode,subCode,ief,description,options);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Returns the largest durationId recorded for procdefId, or 0 when the process has none. The
	 * subquery then yields 0 and the outer select usually finds no row.
	 */
	private int getMaxDurationId(Connection con, int procdefId, int shrdLock) throws Exception
	{

		Statement stmt = null;
		ResultSet rs = null;
		int durationId = 0;

		try{

			stmt = con.createStatement();
			// The outer select reads the row again so the lock prefix and suffix chosen by
			// shrdLock apply to the row that is returned.
			rs = stmt.executeQuery( " SELECT durationId FROM WFDurationTable "
									+ WFSUtil.getLockPrefixStr(shrdLock) + " WHERE durationId = (SELECT "
									+ WFSUtil.isnull("max(durationId)","0",shrdLock) + " FROM WFDurationTable "
									+  " WHERE processdefid = " + procdefId + ") "
									+  " AND processdefid = " + procdefId + " "
									+ WFSUtil.getLockSuffixStr(shrdLock));

			if(rs.next())
			{
				durationId = rs.getInt("durationId");
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(java.sql.SQLException e){}
		}

		return durationId;
	}
}
