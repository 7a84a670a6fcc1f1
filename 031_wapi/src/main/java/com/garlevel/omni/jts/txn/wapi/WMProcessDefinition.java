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
            execute = xmlGen.writeError("WMProcessDefinition", 105, 0, WFSErrorMsg.getMessage(105), null, "TEMPORARY");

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

}
