package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFPDAUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class WMInstrument extends NGOServerInterface
{

	public String WFSetAttributes(Connection con, XMLParser parser, XMLGenerator gen)
		throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		ResultSet rs = null;
		int mainCode=0, subCode = 0;
		String subject= null, descr= null, errType = "TEMPORARY";
		boolean reminder = false;
		String engine = null;
		String option = parser.getValueOf("Option", "", false);
		try {

			int sessionID = parser.getIntOf("SessionId",0,true);
			engine = parser.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engine);
			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);

			HashMap ipattributes = new HashMap();

			Iterator iter = null;
			boolean internalServiceFlag = false;
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag","N",true).equalsIgnoreCase("Y");
			boolean pdaFlag = parser.getValueOf("PDAFlag","N",true).equalsIgnoreCase("Y");
			boolean debugFlag = parser.getValueOf("DebugFlag","N",true).equalsIgnoreCase("Y");
			reminder = parser.getValueOf("ReminderFlag", "N", true).equalsIgnoreCase("Y");
			
			// WFSetPreferences start.
			boolean isSetPreference = !parser.getValueOf("Preferences", "", true).equalsIgnoreCase("");
			String setPreferenceResult = "";

			XMLParser parser1 = new XMLParser(parser.toString());
			long startTime = 0;
			long endTime = 0;

			if (isSetPreference) {
				StringBuilder wfSetPreferencesXML = new StringBuilder();

				wfSetPreferencesXML.append("<?xml version=\"1.0\"?><WFSetPreferences_Input><Option>");
				wfSetPreferencesXML.append("WFSetPreferences");
				wfSetPreferencesXML.append("</Option>");

				wfSetPreferencesXML.append("<EngineName>" + engine + "</EngineName>");
				wfSetPreferencesXML.append("<SessionId>" + sessionID + "</SessionId>");
				wfSetPreferencesXML.append("<OperationFlag>" + parser.getValueOf("OperationFlag", "", true)
											+ "</OperationFlag>");
				wfSetPreferencesXML.append("<ObjectInfo>" + parser.getValueOf("ObjectInfo", "", true)
											+ "</ObjectInfo>");

				wfSetPreferencesXML.append("</WFSetPreferences_Input>");
				parser1.setInputXML(wfSetPreferencesXML.toString());

				try {

					startTime = System.currentTimeMillis();
					setPreferenceResult = WFFindClass.getReference().execute("WFSetPreferences", engine, con,
								parser1, gen);
					endTime = System.currentTimeMillis();
				}
				catch (WFSException wfse) {
					throw wfse;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WFSetPreferences", startTime, endTime, 0,
							wfSetPreferencesXML.toString(), setPreferenceResult);
				wfSetPreferencesXML = null;
			}
			// WFSetPreferences end.

			// WFSetExternalData start.
			String setExternalDataResult = "";
			boolean isSetExternalData = !parser.getValueOf("SetExternalData", "",
						true).equalsIgnoreCase("");

			if (isSetExternalData) {
				StringBuilder wfSetExternalDataXML = new StringBuilder();

				wfSetExternalDataXML.append("<?xml version=\"1.0\"?><WFSetExternalData_Input><Option>");
				wfSetExternalDataXML.append("WFSetExternalData");
				wfSetExternalDataXML.append("</Option>");

				wfSetExternalDataXML.append("<EngineName>" + engine + "</EngineName>");
				wfSetExternalDataXML.append("<SessionId>" + sessionID + "</SessionId>");

				wfSetExternalDataXML.append("<UserName>" + parser.getValueOf("UserName", "", true)
											+ "</UserName>");
				wfSetExternalDataXML.append("<UserIndex>" + parser.getValueOf("UserIndex", "", true)
											+ "</UserIndex>");
				wfSetExternalDataXML.append("<ProcessDefinitionID>"
											+ parser.getValueOf("ProcessDefinitionID", "", true)
											+ "</ProcessDefinitionID>");
				wfSetExternalDataXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
											+ "</ActivityId>");
				wfSetExternalDataXML.append("<ProcessInstanceId>"
											+ parser.getValueOf("ProcessInstanceId", "", true)
											+ "</ProcessInstanceId>");
				wfSetExternalDataXML.append("<WorkItemId>" + parser.getValueOf("WorkItemId", "", true)
											+ "</WorkItemId>");

				wfSetExternalDataXML.append("<Exceptions>" + parser.getValueOf("Exceptions", "", true)
											+ "</Exceptions>");
				wfSetExternalDataXML.append("<ToDoLists>" + parser.getValueOf("ToDoLists", "", true)
											+ "</ToDoLists>");
				wfSetExternalDataXML.append("<Actions>" + parser.getValueOf("Actions", "", true) + "</Actions>");
				wfSetExternalDataXML.append("<DocumentTypes>" + parser.getValueOf("DocumentTypes", "", true)
											+ "</DocumentTypes>");

				wfSetExternalDataXML.append("</WFSetExternalData_Input>");
				parser1.setInputXML(wfSetExternalDataXML.toString());

				try {

					startTime = System.currentTimeMillis();
					setExternalDataResult = WFFindClass.getReference().execute("WFSetExternalData", engine, con,
								parser1, gen);
					endTime = System.currentTimeMillis();
				}
				catch (WFSException wfse) {
					throw wfse;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WMStartProcess", startTime, endTime, 0,
							wfSetExternalDataXML.toString(), setExternalDataResult);
				wfSetExternalDataXML = null;
			}
			// WFSetExternalData end.
			
			WFParticipant participant = null;
			if(omniServiceFlag == 'Y')
			{
				participant = new WFParticipant (0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
				internalServiceFlag = true;
			}
			else
				participant = WFSUtil.WFCheckSession(con,sessionID);

			if (participant == null || (participant.gettype()!='U' && participant.gettype() != 'P'))
			{
				mainCode =  11;
				subCode =  0;
				subject =  WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			else
			{

				int workItemID = parser.getIntOf("WorkItemID",0,false);
				String pinstId = parser.getValueOf("ProcessInstanceID","",false);
				int userId = participant.getid();

				if(WFSUtil.isWorkItemExpired(con, dbType, pinstId, workItemID,sessionID, userId, debugFlag, engine)){
					mainCode = 400;
					subCode = 27;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
					descr = WFSErrorMsg.getMessage(subCode);
					String strReturn = WFSUtil.generalError(option,engine, gen, mainCode, subCode, errType, subject, descr);
					
					return strReturn;
				}
				else
				{

					int start = parser.getStartIndex("Attributes",0,0);
					int deadend = parser.getEndIndex("Attributes",start,0);
					int noOfAtt = parser.getNoOfFields("Attribute",start,deadend);
					int end = 0;
					String tempStr = "";

					for(int i = 0;i < noOfAtt; i++)
					{
						start = parser.getStartIndex( "Attribute", end, 0 );
						end = parser.getEndIndex( "Attribute", start, 0 );

						tempStr = parser.getValueOf("Name",start,end).trim();
						ipattributes.put(tempStr.toUpperCase(),new WMAttribute(tempStr,parser.getValueOf("Value",start,end),10));
					}

					// Keep only the part of the process instance id before the first space
					int indx = pinstId.indexOf(" ");
					if(indx > -1)
						pinstId = pinstId.substring( 0,indx);
					
					if(!userDefVarFlag)
					{
						if(pdaFlag)
							WFPDAUtil.setAttributes( con,participant,ipattributes,engine,
								 pinstId,workItemID,gen,null,internalServiceFlag,sessionID,debugFlag);
						else
							WFSUtil.setAttributes(con,participant,ipattributes,engine,pinstId,workItemID,
											gen,null, internalServiceFlag,sessionID,debugFlag);
					}
					else
						WFSUtil.setAttributesExt(con,participant,parser.getValueOf("Attributes"),engine,pinstId,workItemID,
						gen,null,internalServiceFlag,debugFlag, false, sessionID);
				}
			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				
				if(ipattributes.size() > 0)
				{
					outputXML.append(gen.writeError("WFSetAttributes",8,0,"TEMPORARY",WFSErrorMsg.getMessage(8),null));
					outputXML.delete(outputXML.indexOf("</WFSetAttributes_Output>"),outputXML.length());
					iter = ipattributes.keySet().iterator();
					outputXML.append("<FailedList>");
					while(iter.hasNext())
					{	
						outputXML.append("<Attribute>");
						outputXML.append(iter.next());
						outputXML.append("</Attribute>");
					}
					outputXML.append("</FailedList>\n");
				}
				else
				{
					outputXML.append(gen.createOutputFile("WFSetAttributes"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				if(reminder)
				{
					String reminderFound = WFSUtil.getReminderDetails(con, engine,participant.getid());
					outputXML.append("<ReminderFlag>" + reminderFound + "</ReminderFlag>");
				}

				String complete= parser.getValueOf( "Complete" , "", true);

				// WMStartProcess start.
				String startProcessResult = "";
				boolean isWMComplete = false;
				boolean isStartProcess = false;

				if (complete.equalsIgnoreCase("D"))
					isWMComplete = true;
				else if (complete.equalsIgnoreCase("I"))
					isStartProcess = true;

				// WMCompleteWorkItem start.
				String completeWorkItemResult = "";

				if (isWMComplete) {
					StringBuilder wmCompleteWorkItemXML = new StringBuilder();

					wmCompleteWorkItemXML.append(
								"<?xml version=\"1.0\"?><WMCompleteWorkItem_Input><Option>");
					wmCompleteWorkItemXML.append("WMCompleteWorkItem");
					wmCompleteWorkItemXML.append("</Option>");

					wmCompleteWorkItemXML.append("<EngineName>" + engine + "</EngineName>");
					wmCompleteWorkItemXML.append("<SessionId>" + sessionID + "</SessionId>");

					wmCompleteWorkItemXML.append("<ProcessInstanceId>"
								+ parser.getValueOf("ProcessInstanceId", "", true)
								+ "</ProcessInstanceId>");
					wmCompleteWorkItemXML.append("<WorkItemId>" + parser.getValueOf("WorkItemId", "", true)
								+ "</WorkItemId>");
					wmCompleteWorkItemXML.append("<AuditStatus>" + parser.getValueOf("AuditStatus", "", true)
								+ "</AuditStatus>");
					wmCompleteWorkItemXML.append("<Comments>" + parser.getValueOf("Comments", "", true)
								+ "</Comments>");
					wmCompleteWorkItemXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
								+ "</ActivityId>");

					wmCompleteWorkItemXML.append("</WMCompleteWorkItem_Input>");
					parser1.setInputXML(wmCompleteWorkItemXML.toString());

					try {

						startTime = System.currentTimeMillis();
						completeWorkItemResult = WFFindClass.getReference().execute("WMCompleteWorkItem",
									engine, con, parser1, gen);
						endTime = System.currentTimeMillis();
					}
					catch (WFSException wfse) {
						throw wfse;
					}
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMCompleteWorkItem", startTime, endTime, 0,
								wmCompleteWorkItemXML.toString(), completeWorkItemResult);
					wmCompleteWorkItemXML = null;
				}
				else if (isStartProcess) {
					StringBuilder wmStartProcessXML = new StringBuilder();

					wmStartProcessXML.append("<?xml version=\"1.0\"?><WMStartProcess_Input><Option>");
					wmStartProcessXML.append("WMStartProcess");
					wmStartProcessXML.append("</Option>");

					wmStartProcessXML.append("<EngineName>" + engine + "</EngineName>");
					wmStartProcessXML.append("<SessionId>" + sessionID + "</SessionId>");
					
					wmStartProcessXML.append("<ProcessInstanceId>"
								+ parser.getValueOf("ProcessInstanceId", "", true)
								+ "</ProcessInstanceId>");
					wmStartProcessXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
								+ "</ActivityId>");

					wmStartProcessXML.append("</WMStartProcess_Input>");
					parser1.setInputXML(wmStartProcessXML.toString());

					try {

						startTime = System.currentTimeMillis();
						startProcessResult = WFFindClass.getReference().execute("WMStartProcess", engine, con,
									parser1, gen);
						endTime = System.currentTimeMillis();
					}
					catch (WFSException wfse) {
						throw wfse;
					}
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMStartProcess", startTime, endTime, 0,
								wmStartProcessXML.toString(), startProcessResult);
					wmStartProcessXML = null;
				}
				// WMStartProcess end.

				XMLParser resultParser = new XMLParser();
				StringBuilder combinedResult = new StringBuilder();

				if (setPreferenceResult.length() > 0) {
					resultParser.setInputXML(setPreferenceResult);

					combinedResult.append("<Preference>");
					combinedResult.append(resultParser.getValueOf("Preference"));
					combinedResult.append("</Preference>");
				}

				if (completeWorkItemResult.length() > 0) {
					resultParser.setInputXML(completeWorkItemResult);

					combinedResult.append("<EntryDateTime>");
					combinedResult.append(resultParser.getValueOf("EntryDateTime"));
					combinedResult.append("</EntryDateTime>");
					combinedResult.append("<CompletionTime>");
					combinedResult.append(resultParser.getValueOf("CompletionTime"));
					combinedResult.append("</CompletionTime>");
					combinedResult.append("<ProcessInstanceId>");
					combinedResult.append(resultParser.getValueOf("ProcessInstanceId"));
					combinedResult.append("</ProcessInstanceId>");
					combinedResult.append("<WorkitemId>");
					combinedResult.append(resultParser.getValueOf("WorkitemId"));
					combinedResult.append("</WorkitemId>");
					combinedResult.append("<ActivityName>");
					combinedResult.append(resultParser.getValueOf("ActivityName"));
					combinedResult.append("</ActivityName>");
					combinedResult.append("<ActivityId>");
					combinedResult.append(resultParser.getValueOf("ActivityId"));
					combinedResult.append("</ActivityId>");
				}

				if (startProcessResult.length() > 0) {
					resultParser.setInputXML(startProcessResult);

					combinedResult.append("<ProcessInstanceId>");
					combinedResult.append(resultParser.getValueOf("ProcessInstanceId"));
					combinedResult.append("</ProcessInstanceId>");
					combinedResult.append("<WorkitemId>");
					combinedResult.append(resultParser.getValueOf("WorkitemId"));
					combinedResult.append("</WorkitemId>");
					combinedResult.append("<ActivityName>");
					combinedResult.append(resultParser.getValueOf("ActivityName"));
					combinedResult.append("</ActivityName>");
					combinedResult.append("<ActivityId>");
					combinedResult.append(resultParser.getValueOf("ActivityId"));
					combinedResult.append("</ActivityId>");
					combinedResult.append("<CompletionTime>");
					combinedResult.append(resultParser.getValueOf("CompletionTime"));
					combinedResult.append("</CompletionTime>");
				}
				// WMCompleteWorkItem end.

				outputXML.append(combinedResult.toString());

				outputXML.append(gen.closeOutputFile("WFSetAttributes"));
			}
		}
		catch(WFSException e)
		{
			mainCode =  e.getMainErrorCode();
			subCode =  e.getSubErrorCode();
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getErrorDescription();
		}
		catch(JTSException e) 
		{
			WFSUtil.printErr(engine, "",e);
			mainCode =  400;
			subCode =  e.getErrorCode() ;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode =  804;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode =  804;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			if(mainCode != 0)
			{
				String errorString = WFSUtil.generalError(option,engine, gen, mainCode, subCode, errType, subject, descr);
				return errorString;
			}
		}
		return outputXML.toString();
	} 
}
