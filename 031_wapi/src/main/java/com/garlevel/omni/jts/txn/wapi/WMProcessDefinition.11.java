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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WMProcessDefinition extends NGOServerInterface
{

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
				throw new WFSException (11, 0, "TEMPORARY" ,
				WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(mainCode));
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
                strBuff.append(objWFXGen.writeValueOf("Password",rSet.getString("PWD")));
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
}
