package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFRelationInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WFSearch extends NGOServerInterface
{
	/**
	 * Builds one " AND parent.foreignKey = child.refKey" clause per relation, in the relation
	 * map's order. It returns an empty string when fieldInfo is null, is neither complex nor an
	 * array, or has no relation map.
	 */
	public static String getJoinCondition(WFFieldInfo fieldInfo,String extTableName,StringBuffer extTableJoined, XMLParser parser)
	{
		StringBuffer relationadd = new StringBuffer();
		String engine = parser.getValueOf("EngineName");
		
		if( fieldInfo != null)
		{
			if(fieldInfo.isComplex() || fieldInfo.isArray())
			{
				LinkedHashMap relationMap = fieldInfo.getRelationMap();
				if(relationMap != null)
				{
					Iterator iterRelation = relationMap.entrySet().iterator();
					while(iterRelation.hasNext())
					{
						Map.Entry entryRelation = (Map.Entry)iterRelation.next();
						WFRelationInfo wfRelationInfo = (WFRelationInfo)entryRelation.getValue();
						relationadd.append(" AND "+ wfRelationInfo.getParentObject()+"."+wfRelationInfo.getForeignKey()+" = "+  wfRelationInfo.getChildObject()+"."+wfRelationInfo.getRefKey());
						
						
						WFSUtil.printOut(engine, "[getJoinCondition] extTableName : "+extTableName+" wfRelationInfo.getParentObject() : >>"+wfRelationInfo.getParentObject());
						
						// extTableJoined works as a flag: "Y" is added at most once, when
						// extTableName matches a relation's parent object ignoring case. It must
						// not be null whenever extTableName is non-null.
						if(extTableName != null && extTableJoined.length() == 0)
						{
							if(extTableName.equalsIgnoreCase(wfRelationInfo.getParentObject()))
							{
								WFSUtil.printOut(engine, "[getJoinCondition] : extTableJoined.append(Y)");
								extTableJoined.append("Y");
							}
						}
					}
				}
			}
		}
		return relationadd.toString();
		
	}
	public String WFSearchWorkItemsExt(Connection con,XMLParser parser,XMLGenerator gen)throws JTSException,WFSException
	{
		StringBuilder outputXML = new StringBuilder();
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = parser.getValueOf("EngineName");
		// The original Option is read here because it is overwritten before delegating. The error
		// response in finally still needs the caller's value.
		String option = parser.getValueOf("Option","",false);		
		StringBuilder tempXML = null;
		
		try{
			// These values are read before the input is changed. The parser's XML is replaced
			// later, when process variables are requested.
			int sessionID = parser.getIntOf("SessionId",0,false);
			int processdefid = parser.getIntOf("ProcessDefinitionID",0,true);
			String processName = parser.getValueOf("ProcessName","",true);
			
			tempXML = new StringBuilder();
			long startTime = System.currentTimeMillis();
			long endTime;
			String searchWorkListResult = "";
			XMLParser resultParser = new XMLParser();
			try{
				// The same parser is reused as input for the search call, so its Option must name
				// that call.
				parser.changeValue("Option","WFSearchWorkItemList");
				searchWorkListResult = WFFindClass.getReference().execute("WFSearchWorkItemList",engine,con,parser,gen);
				resultParser.setInputXML(searchWorkListResult);
				// A MainCode that is not numeric throws NumberFormatException. It is reported
				// through the generic Exception branch with subCode 804.
				mainCode = Integer.parseInt(resultParser.getValueOf("MainCode"));
			}catch(WFSException wfse){
				mainCode = wfse.getMainErrorCode();
				subCode = wfse.getSubErrorCode();
				errType = wfse.getTypeOfError();
				subject = wfse.getErrorMessage();
				descr = wfse.getErrorDescription();				
			}				
			endTime = System.currentTimeMillis();
			// The logged input is the parser after the change, so it shows Option
			// WFSearchWorkItemList.
			WFSUtil.writeLog("WFClientServiceHandlerBean","WFSearchWorkItemList",startTime,endTime,0,parser.toString(),searchWorkListResult);
			
			if(mainCode == 0){
				tempXML.append("<WorkItemList>");
				tempXML.append(resultParser.getValueOf("WorkItemList"));
				tempXML.append("</WorkItemList>");
				
				tempXML.append("<TotalCount>");
				tempXML.append(resultParser.getValueOf("TotalCount"));
				tempXML.append("</TotalCount>");
				
				tempXML.append("<RetrievedCount>");
				tempXML.append(resultParser.getValueOf("RetrievedCount"));
				tempXML.append("</RetrievedCount>");
				
				boolean combinedCall = (parser.getValueOf("ProcessVariables","N",true)).equalsIgnoreCase("Y");
				StringBuffer combinedResult = new StringBuffer();
				if(combinedCall){
					StringBuilder wfGetProcessVariablesXML = new StringBuilder();
					wfGetProcessVariablesXML.append("<?xml version=\"1.0\"?><WFGetProcessVariables_Input><Option>WFGetProcessVariables</Option>");
					wfGetProcessVariablesXML.append("<EngineName>"+escapeElementText(engine)+"</EngineName>");
					wfGetProcessVariablesXML.append("<SessionId>"+sessionID+"</SessionId>");
					wfGetProcessVariablesXML.append("<ProcessDefinitionId>"+processdefid+"</ProcessDefinitionId>");
					wfGetProcessVariablesXML.append("<ProcessName>"+escapeElementText(processName)+"</ProcessName>");
					wfGetProcessVariablesXML.append("<ActivityType>"+escapeElementText(parser.getValueOf("ActivityType","",true))+"</ActivityType>");
					wfGetProcessVariablesXML.append("<SearchScope>"+escapeElementText(parser.getValueOf("SearchScope","",true))+"</SearchScope>");
					wfGetProcessVariablesXML.append("</WFGetProcessVariables_Input>");
					// This replaces the caller's input in the shared parser. Every value needed
					// from the original request must be read before this line.
					parser.setInputXML(wfGetProcessVariablesXML.toString());
					
					startTime = System.currentTimeMillis();					
					String processVariableResult = "";
					resultParser = new XMLParser();
					try{
						processVariableResult = WFFindClass.getReference().execute("WFGetProcessVariables",engine,con,parser,gen);
						resultParser.setInputXML(processVariableResult);
						mainCode = Integer.parseInt(resultParser.getValueOf("MainCode"));
					}catch(WFSException wfse){
						mainCode = wfse.getMainErrorCode();
						subCode = wfse.getSubErrorCode();
						errType = wfse.getTypeOfError();
						subject = wfse.getErrorMessage();
						descr = wfse.getErrorDescription();
					}
					endTime = System.currentTimeMillis();
					WFSUtil.writeLog("WFClientServiceHandlerBean","WFGetProcessVariables",startTime,endTime,0,wfGetProcessVariablesXML.toString(),processVariableResult);
					
					if(mainCode == 0){
						combinedResult.append("<Attributes>");
						combinedResult.append(resultParser.getValueOf("Attributes"));
						combinedResult.append("</Attributes>");
						
						combinedResult.append("<Count>");
						combinedResult.append(resultParser.getValueOf("Count"));
						combinedResult.append("</Count>");
					}
					else if(mainCode == 18)
					{
						mainCode = 0;
					}
				}
				
				outputXML = new StringBuilder(500);
				outputXML.append(gen.createOutputFile("WFSearchWorkItemsExt"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXML);
				// combinedResult stays empty unless process variables were requested and returned
				// MainCode 0.
				if(combinedResult.length() > 0)
					outputXML.append(combinedResult.toString());
				outputXML.append(gen.closeOutputFile("WFSearchWorkItemsExt"));
			}
		}catch(SQLException e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject  = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// descr is set only for error code 0 with SQL state 08S01, or for any non-zero error
			// code. Other cases leave it as it was.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
				}
			}
			else
			{
				descr = "Either some of the variables searched are missing or definition does not match across versions."+"("+e.getMessage()+")";
			}
		}catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(JTSException e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(Error e){
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}finally{
			// A return in finally replaces both the normal return and any pending throwable, so
			// every failure path ends as an error XML string.
			if(mainCode != 0)
			{
				String errorString = WFSUtil.generalError(option,engine,gen,mainCode,subCode,errType,subject,descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}
	
	/**
	 * Only '<' and '>' are replaced, and null is passed through unchanged. Used for values
	 * embedded as element text in the generated WFGetProcessVariables input.
	 */
	private static String escapeElementText(String value)
	{
		if(value == null)
			return null;
		return value.replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
