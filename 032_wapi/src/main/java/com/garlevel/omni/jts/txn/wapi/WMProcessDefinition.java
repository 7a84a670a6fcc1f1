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
					  WFSErrorMsg.getMessage(105),
					  null,
					  "TEMPORARY");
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
				int l=15;
				resultlist	=new Vector();
				while (rslt.next()) {
					retrievedRows=new String[l];
					for(int k=0;k<l;k++){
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

}
