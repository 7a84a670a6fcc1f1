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

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class WMInstrument extends NGOServerInterface {

	public String WFGetProcessData (Connection dbconnection, XMLParser parserObject, XMLGenerator generatorObject) throws JTSException, WFSException 
	{
		StringBuffer outputXML = null;
		PreparedStatement preparedStmtObj = null;
		ResultSet resultSet                         = null;
		
		int mainErrCode = 0, subErrCode = 0;
		String errorMsg = null, errdesc = null, typeOfError = "TEMPORARY";
		
		try
		{
			//Fetching values from XML
			int sessionID = parserObject.getIntOf("SessionId", 0, false);
			int processDefId = parserObject.getIntOf("ProcessDefinitionId", 0, false);
			int activityId = parserObject.getIntOf("ActivityId", 0, true);
			int activityType = parserObject.getIntOf("ActivityType", 0, true);
			String dataDBName = parserObject.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(dataDBName);
			String activityName = null;
			StringBuffer outputData = new StringBuffer(100); //formXMLs and attributeXMLs..

			WFParticipant participant = WFSUtil.WFCheckSession(dbconnection, sessionID);
			if ( participant == null || participant.gettype() != 'U' ) {
				mainErrCode = 11;
				subErrCode	= 0;
				errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
				errdesc		= WFSErrorMsg.getMessage (subErrCode);
				typeOfError = "TEMPORARY";
			} else {
				participant.getid();
				participant.gettype();
				participant.getname();

				if (activityId == 0 && activityType == 0)
				{
					throw new WFSException(101, 0, "TEMPORARY",
							WFSErrorMsg.getMessage(101), 
							(WFSErrorMsg.getMessage(101) + ": ActivityId OR ActivityType."));
				}

				if (activityId == 0) {
					String SqlQuery = " Select ActivityID , ActivityName from ActivityTable where ActivityType = ? and ProcessDefID =  ? ";
					preparedStmtObj = dbconnection.prepareStatement(SqlQuery);
					preparedStmtObj.setInt(1,
							activityType);
					preparedStmtObj.setInt(2,
							processDefId);
					preparedStmtObj.execute();

					resultSet = preparedStmtObj.getResultSet();

					if (resultSet.next()) {
						activityId = resultSet.getInt(1);
						activityName = resultSet.getString(2);
					}
					preparedStmtObj.close();
					resultSet = null;
				}
				
				String query = "Select FormId , FormName, ";
				query += " DATALENGTH(FormBuffer) , FormBuffer from WFForm_Table , ActivityInterfaceAssocTable where ActivityInterfaceAssocTable.ProcessDefId = WFForm_Table.ProcessDefId and ActivityInterfaceAssocTable.ProcessDefId = ? ";
				query += " and ActivityID = ? and ActivityInterfaceAssocTable.InterfaceElementID = WFForm_Table.FormID and InterfaceType = N'F' ";
								

				preparedStmtObj = dbconnection.prepareStatement(query);
				preparedStmtObj.setInt(1, processDefId);
				preparedStmtObj.setInt(2, activityId);
				preparedStmtObj.execute();
				
				resultSet = preparedStmtObj.getResultSet();
				//Get forms in process
				String FormId ="";
				String FormName ="";
				
				outputData.append("<Data>\n");
				outputData.append(generatorObject.writeValueOf("ActivityName", activityName));
				outputData.append("<Forms>\n");
				
				while (resultSet.next()) {
					
					outputData.append("<Form>\n");
					
					FormId = resultSet.getString(1);
					FormName = resultSet.getString(2);
					outputData.append(generatorObject.writeValueOf ("FormIndex",FormId));
					outputData.append(generatorObject.writeValueOf ("FormName",FormName));

					outputData.append(generatorObject.writeValueOf("LengthFormBuffer", resultSet.getString(3)));
					InputStream inputStream = resultSet.getBinaryStream(4);
					
					String strOfFormBuffer = null;
					byte[] b;
					StringBuffer sbFormBuffer = new StringBuffer();
					while(true){
						b = new byte[512];
						int intReadValue =  inputStream.read(b);
						if(intReadValue == -1){
							inputStream.close();
							break;
						}
						else{
							strOfFormBuffer = new String(b, 0, intReadValue,ServerProperty.getReference().getCharacterSet());
							sbFormBuffer.append(strOfFormBuffer);
							b = null;
							
						}
					}
					outputData.append(generatorObject.writeValueOf("FormBuffer", sbFormBuffer.toString()));
					outputData.append("</Form>\n");
				} // end While		

				outputData.append("</Forms>\n");
				
				outputData.append("<Data>\n");
				
				preparedStmtObj.close();
				resultSet = null;
				
				int intCount = 0;
				
				String userDefinedNameColumnName = WFSUtil.DB_LEN("UserDefinedName",dbType) + " > 0 ";
								
				query = " Select UserDefinedName as AttributeName , VariableScope , Attribute , VariableType as Type ,1024 as Length from VarMappingTable , ActivityAssociationTable ";
				query += " where VarMappingTable.ProcessDefID = ActivityAssociationTable.ProcessDefID  and VarMappingTable.ProcessDefID =  ?  and ActivityID = ? and " ;
				query += " Attribute in (N'O',N'B',N'R',N'M') and DefinitionType In (N'I',N'Q',N'U') and  UserDefinedName = fieldName and " + userDefinedNameColumnName ;
				query += " UNION Select UserDefinedName as AttributeName , VariableScope , case when VariableScope = " + "N'" + "M'  then " + "N'" + "M' else " + "N'" + "R' end , VariableType as Type ,1024 as Length from VarMappingTable where  ";
				query += " VariableScope IN ( " + "N'" + "S' , " + "N'" + "M' ) and VarMappingTable.ProcessDefID =  ? ";

				preparedStmtObj = dbconnection.prepareStatement(query);
				preparedStmtObj.setInt(1, processDefId);
				preparedStmtObj.setInt(2, activityId);
				preparedStmtObj.setInt(3, processDefId);
				preparedStmtObj.execute();
				
				resultSet = preparedStmtObj.getResultSet();
				
				String attributeName = "";		
				outputData.append("<Attributes>\n");
				
				while (resultSet.next()) {
					
					intCount++;
					outputData.append("<Attribute>\n");
										
					attributeName = resultSet.getString(1);
					outputData.append(generatorObject.writeValueOf ("Name",attributeName));
													
					outputData.append("<Type>");
					String SCOPE = resultSet.getString(2);
					boolean nullScope = resultSet.wasNull();
					char cScope = nullScope?0:SCOPE.toUpperCase().charAt(0);
					switch(cScope){
							case 'I': outputData.append("2"); break;
							case 'S': outputData.append("3"); break;		
							case 'C': outputData.append("3"); break;	
							case 'M': outputData.append("3"); break;					
							default: outputData.append("1"); break;
						}
						
					
					String att = resultSet.getString(3);
					boolean nullATT = resultSet.wasNull();
					char cAtt = nullATT?0:att.toUpperCase().charAt(0);
					
					switch(cAtt){
						case 'R': 	outputData.append("1"); break;
						case 'M': 	outputData.append("2"); break;
						case 'B': 	outputData.append("3"); break;
						case '0': 	outputData.append("3"); break;	
						default : 	outputData.append("0"); break;										
					}
					outputData.append(resultSet.getInt(4));
						
					outputData.append("</Type>");
				
					outputData.append(generatorObject.writeValueOf("Length", String.valueOf(resultSet.getString(5))));
										
					outputData.append("\n</Attribute>\n");				
				} 
				// end While
				
				outputData.append("\n</Attributes>\n");					
				
				preparedStmtObj.close();
				resultSet = null;
								
				if (intCount == 0) {
					mainErrCode = 18;
					subErrCode	= 0;
					errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
					errdesc		= WFSErrorMsg.getMessage (subErrCode);
					typeOfError = "TEMPORARY";
				} else {
					outputData.append(generatorObject.writeValueOf ("RetrievedCount", String.valueOf(intCount)));
				}
			}
			
			if (mainErrCode == 0)
			{				
				//Generating output XML
				outputXML = new StringBuffer (500);
				outputXML.append (generatorObject.createOutputFile ("WFGetProcessData"));
				outputXML.append ("<Exception>\n"+
						"<MainCode>"+mainErrCode+"</MainCode>\n"+
						"</Exception>\n");

				outputXML.append( outputData );
				outputXML.append (generatorObject.closeOutputFile ("WFGetProcessData"));				
			}
		}
		catch (SQLException sqlExce)
		{
			WFSUtil.printErr("",sqlExce);
			mainErrCode = 15;
			subErrCode	= 801;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "FATAL";
			if( sqlExce.getErrorCode() == 0 ) {
				if(sqlExce.getSQLState().equalsIgnoreCase("08S01"))
				errdesc = new StringBuffer().append(new JTSSQLError(sqlExce.getSQLState()).getMessage()).append("(SQL State : ").append(sqlExce.getSQLState()).append(")").toString();
			} else
				errdesc = sqlExce.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			WFSUtil.printErr("",nfe);
			mainErrCode = 400;
			subErrCode	= 802;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= nfe.toString ();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainErrCode = 400;
			subErrCode	= 803;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= npe.toString();
		}
		catch (JTSException jtsExce)
		{
			WFSUtil.printErr("",jtsExce);
			mainErrCode = 400;
			subErrCode	= jtsExce.getErrorCode ();
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= jtsExce.getMessage ();
		}
		catch (Exception exp)
		{
			WFSUtil.printErr("",exp);
			mainErrCode = 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= exp.toString ();
		}
		catch (Error err)
		{
			WFSUtil.printErr("",err);
			mainErrCode = 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= err.toString ();
		}
		finally
		{
			try
			{
				if (preparedStmtObj != null)
				{ 
					preparedStmtObj.close();
					preparedStmtObj = null;
				}
			}
			catch (Exception sqle){}
			if ( mainErrCode != 0 )
				throw new WFSException (mainErrCode, subErrCode, typeOfError, errorMsg, errdesc);
		}
		return outputXML.toString();
	}
	
	
	public String WFSetAttributes(Connection dbconnection, XMLParser parserObject, XMLGenerator generatorObject) throws JTSException, WFSException 
	{
		StringBuffer outputXML = null;
		
		int mainErrCode = 0, subErrCode = 0;
		String errorMsg = null, errdesc = null, typeOfError = "TEMPORARY";
		
		try
		{
			boolean fromServer = false;
			
			int sessionId = parserObject.getIntOf("SessionId", 0, true);
			String engineName = parserObject.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engineName);
			char omniService = parserObject.getCharOf("OmniService", 'N', true);
				
			HashMap<String, WMAttribute> attribMap = new HashMap<>();
			WFParticipant participant = null;
			if(omniService == 'Y')
			{
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
				fromServer = true;
			}
			else
				participant = WFSUtil.WFCheckSession(dbconnection, sessionId);
			
			if ( participant != null && 
					( participant.gettype() == 'U'
					|| participant.gettype() == 'P') ) 
			{	
				int workItemId = parserObject.getIntOf ("WorkItemID", 0, false);
				String processInstanceId = parserObject.getValueOf ("ProcessInstanceID", "", false);
	
				int attribStartIndex = parserObject.getStartIndex ("Attributes", 0, 0);
				int attribEndIndex = parserObject.getEndIndex ("Attributes", attribStartIndex, 0);
				int attribList = parserObject.getNoOfFields("Attribute",attribStartIndex, attribEndIndex);
				int attribStart = 0;
				int attribEnd = 0;
				String attribName = "";
				for (int i = 0; i < attribList; i++) {
					attribStart = parserObject.getStartIndex("Attribute",
							attribEnd, 0);
					attribEnd = parserObject.getEndIndex("Attribute",
							attribStart, 0);
					attribName = parserObject.getValueOf("Name", attribStart,
							attribEnd).trim();

					WMAttribute attrib = new WMAttribute(attribName,parserObject.getValueOf("Value", attribStart, attribEnd),10);
					attribMap.put(attribName.toUpperCase(), attrib);							
				}
							
				WFSUtil.setAttributes(dbconnection,participant,attribMap,engineName,processInstanceId,workItemId,generatorObject,null, fromServer);
			} else {
				mainErrCode = 11;
				subErrCode	= 0;
				errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
				errdesc		= WFSErrorMsg.getMessage (subErrCode);
				typeOfError = "TEMPORARY";
			}
			if (mainErrCode == 0)
			{
				
				//Generating output XML
				outputXML = new StringBuffer (500);
				if(attribMap.size() > 0)
				{
					// attributes still left in the map were not set; report them as failed
					outputXML.append(generatorObject.writeError("WFSetAttributes",8,0, "TEMPORARY", WFSErrorMsg.getMessage(8),null));
					outputXML.delete(outputXML.indexOf("</WFSetAttributes_Output>"), outputXML.length());
					Iterator<String> keyIter = attribMap.keySet().iterator();
					outputXML.append("<FailedList>");
					while(keyIter.hasNext())
					{
						outputXML.append("<Attribute>").append(keyIter.next()).append("</Attribute>");
					}
					outputXML.append("</FailedList>\n");
				}
				else
				{
					outputXML.append (generatorObject.createOutputFile ("WFSetAttributes"));
					outputXML.append( "<Exception>\n"+
							"<MainCode>"+mainErrCode+"</MainCode>\n"+
							"</Exception>\n");
				}
				outputXML.append (generatorObject.closeOutputFile ("WFSetAttributes"));	
			}
		}
		catch (WFSException wfsExce)
		{
			mainErrCode = wfsExce.getMainErrorCode ();
			subErrCode	= wfsExce.getSubErrorCode ();
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= wfsExce.getErrorDescription ();
		}
		catch (JTSException jtsExce)
		{
			WFSUtil.printErr("",jtsExce);
			mainErrCode	= 400;
			subErrCode	= jtsExce.getErrorCode ();
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= jtsExce.getMessage ();
		}
		catch (Exception exp)
		{
			WFSUtil.printErr("",exp);
			mainErrCode	= 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= exp.toString ();
		}
		catch (Error err)
		{
			WFSUtil.printErr("",err);
			mainErrCode	= 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrCode);
			typeOfError = "TEMPORARY";
			errdesc		= err.toString ();
		}
		finally
		{
			if ( mainErrCode != 0 )
				throw new WFSException (mainErrCode, subErrCode, typeOfError, errorMsg, errdesc);
		}
		return outputXML.toString();
	}
	
	public String WFGetVariableMapping(Connection con, XMLParser parserObject, XMLGenerator generator) throws JTSException, WFSException
	{
		StringBuffer xmlOutputString = null;
		
		PreparedStatement preparedStmtObj = null;
		ResultSet resultSet	= null;
		int mainErrorCode = 0, subErrCode = 0;
		String errorMsg = null, errdesc = null, typeOfError = "TEMPORARY";		
		StringBuffer xmlOutputData = null;

			
		try
		{
			String maxProcessDefIdQueryString = " and VarMappingTable.processDefId = (Select max(ProcessDefId) from ProcessDefTable) ";
			
			String variableMappingQueryString = null;
			int sessionId = parserObject.getIntOf("SessionId", 0, false);
			String engineName = parserObject.getValueOf("EngineName");
			int queueID = parserObject.getIntOf("QueueId", -1, true);		
			char dataFlag = parserObject.getCharOf("DataFlag",'Y', true);
			ServerProperty.getReference().getDBType(engineName);
			
			
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con, sessionId);
				
			if (objParticipant == null || objParticipant.gettype() != 'U') {
				mainErrorCode = 11;
				subErrCode = 0;
				errorMsg = WFSErrorMsg.getMessage(mainErrorCode);
				errdesc = WFSErrorMsg.getMessage(subErrCode);
				typeOfError = "TEMPORARY";
			}
			else
			{
				String columns = "";
				String From = "";
				String Where = "";
				
				variableMappingQueryString =  " select Alias , VariableType ";
				columns  = (dataFlag == 'Y' ? ",ToReturn ,Param1 " : ", '' as ToReturn, '' as Param1 ") + (queueID ==-1 ? ", Queueid , AliasRule " : ", " + queueID + " as Queueid , AliasRule ");
				From = " from varaliastable, VarMappingTable ";
				Where = " where VarAliasTable.Param1 = VarMappingTable.SystemDefinedName " + maxProcessDefIdQueryString + (queueID == -1 ? "" : " and Queueid =  " + queueID) + " order by varaliastable.id asc";
				
				variableMappingQueryString = variableMappingQueryString + columns + From + Where;
				
				preparedStmtObj   = con.prepareStatement(variableMappingQueryString);
				
				preparedStmtObj.execute();
				resultSet = preparedStmtObj.getResultSet();
				
				int intCount = 0;
				xmlOutputData = new StringBuffer(200);
				xmlOutputData.append("<VarList>\n");
				
				while(resultSet.next()){
					intCount++;
					xmlOutputData.append("<Var>\n");
					xmlOutputData.append(generator.writeValueOf("Alias", resultSet.getString(1)));
					xmlOutputData.append(generator.writeValueOf("Type", resultSet.getString(2)));
					xmlOutputData.append(generator.writeValueOf("Return", resultSet.getString(3)));
					xmlOutputData.append(generator.writeValueOf("Param1", resultSet.getString(4)));
					xmlOutputData.append(generator.writeValueOf("QueueID", resultSet.getString(5)));
					xmlOutputData.append(generator.writeValueOf("AliasRule", resultSet.getString(6)));
					xmlOutputData.append("</Var>\n");
				}
				xmlOutputData.append("</VarList>\n");
				if(intCount == 0) {
					mainErrorCode = 18;
					subErrCode = 0;
					errorMsg = WFSErrorMsg.getMessage(mainErrorCode);
					errdesc = WFSErrorMsg.getMessage(subErrCode);
					typeOfError = "TEMPORARY";
				}
			}
			if(mainErrorCode == 0){				
				xmlOutputString = new StringBuffer(500);
				xmlOutputString.append (generator.createOutputFile ("WFGetVariableMapping"));
				xmlOutputString.append("<Exception>\n"+
						"<MainCode>"+mainErrorCode+"</MainCode>\n"+
						"</Exception>\n");
						
				xmlOutputString.append( xmlOutputData );
				
				xmlOutputString.append (generator.closeOutputFile ("WFGetVariableMapping"));			
			}
		}
		catch(SQLException ex){
			WFSUtil.printErr("",ex);
			mainErrorCode = 15;
			subErrCode	= 801;
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "FATAL";
			if( ex.getErrorCode() == 0 ) {
				if(ex.getSQLState().equalsIgnoreCase("08S01"))
				errdesc = new StringBuffer().append(new JTSSQLError(ex.getSQLState()).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
			} else
				errdesc = ex.getMessage();
		}
		catch (NumberFormatException nfe){
			WFSUtil.printErr("",nfe);
			mainErrorCode = 400;
			subErrCode	= 802;
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "TEMPORARY";
			errdesc		= nfe.toString ();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("",npe);
			mainErrorCode = 400;
			subErrCode	= 803;
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "TEMPORARY";
			errdesc		= npe.toString();
		}
		catch ( WFSException wfsException)
		{
			mainErrorCode = wfsException.getMainErrorCode();
			subErrCode	= wfsException.getSubErrorCode();
			errorMsg	= wfsException.getErrorMessage();
			typeOfError = wfsException.getTypeOfError();
			errdesc		= wfsException.getErrorDescription();
		}
		catch (JTSException e) {
			WFSUtil.printErr("",e);
			mainErrorCode = 400;
			subErrCode	= e.getErrorCode();
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "TEMPORARY";
			errdesc		= e.getMessage ();
		}
		catch(Exception e){
			WFSUtil.printErr("",e);
			mainErrorCode = 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "TEMPORARY";
			errdesc		= e.toString ();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainErrorCode = 400;
			subErrCode	= 804;
			errorMsg	= WFSErrorMsg.getMessage (mainErrorCode);
			typeOfError = "TEMPORARY";
			errdesc		= err.toString ();
		}
		finally
		{
			try{
				if(preparedStmtObj!=null){
					preparedStmtObj.close();
					preparedStmtObj = null;
				}
			}
			catch(Exception e){}			
			
			if(mainErrorCode!=0)
				throw new WFSException(mainErrorCode, subErrCode, typeOfError,
						errorMsg, errdesc);
		}
		return xmlOutputString.toString();		
	}

}
