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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

/**
 * This class contains functions to process the WMInstrument API calls.
 *
 */ 


public class WMInstrument extends NGOServerInterface
{

	private Random random = new Random(System.currentTimeMillis());

	/**
	* Dispatches the request to the method named by the Option value of the input.
	* @exception WFSException When the called method fails.
	*/
	
	public String execute(Connection regCon, XMLParser ngxmlParser, XMLGenerator ngxmlGenerator)throws JTSException,WFSException{
	// A missing Option yields an empty string rather than null, so the equals chain below cannot
	// throw on it and falls through to error 105.
	String strCallName = ngxmlParser.getValueOf("Option","",false);
	String xmlResponse=null;
	
	// The first branch whose name matches wins; a name is compared exactly, including case.
	if(strCallName.equals("WFGetNextUnlockedWorkitem")){
		xmlResponse=WFGetNextUnlockedWorkitem(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFSetAttributes")){
		xmlResponse=WFSetAttributes(regCon,ngxmlParser,ngxmlGenerator);
	}


	
	else if(strCallName.equals("WFGetResponseFile")){
		 xmlResponse=WFGetResponseFile(regCon,ngxmlParser,ngxmlGenerator);
	}

	else if(strCallName.equals("WFGetRecordMappedFields")){
		 xmlResponse=WFGetRecordMappedFields(regCon,ngxmlParser,ngxmlGenerator);
	}

	else if(strCallName.equals("WFGetResponseFile")){
		xmlResponse=WFGetResponseFile(regCon,ngxmlParser,ngxmlGenerator);
	}

	else if(strCallName.equals("WFGetStateList")){


		xmlResponse=WFGetStateList(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetProcessVariables")){


		xmlResponse=WFGetProcessVariables(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WMAssignWorkItemAttributes")){
		// WMAssignWorkItemAttributes shares the WFSetAttributes handler, so both options behave
		// identically.
		xmlResponse=WFSetAttributes(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetVariableMapping")){
		xmlResponse=WFGetVariableMapping(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else if(strCallName.equals("WFSetVariableMapping")){
		xmlResponse=WFSetVariableMapping(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFLinkWorkitem")){
		xmlResponse=WFLinkWorkitem(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetLinkedWorkitems")){
		xmlResponse=WFGetLinkedWorkitems(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFDeleteWorkItem")){
		xmlResponse=WFDeleteWorkItem(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetNextUnlockedWorkItemforMail")){
		// The option name and the handler name differ in spelling; callers must send
		// WFGetNextUnlockedWorkItemforMail.
		xmlResponse=WFGetNextWorkitemforMail(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetNextWorkitemforPrintFaxMail")){
		xmlResponse=WFGetNextWorkitemforPrintFaxMail(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetNextWorkitemforArchive")){
		xmlResponse=WFGetNextWorkitemforArchive(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetNextWorkitemforPublish")){
		xmlResponse=WFGetNextWorkitemforPublish(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else if(strCallName.equals("WFPickList")){
		xmlResponse= WFPickList(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else if(strCallName.equals("WFGetWorkitemData")){
		xmlResponse=WFGetWorkitemData(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFGetNextRecordForExport")){
		xmlResponse=WFGetNextRecordForExport(regCon,ngxmlParser,ngxmlGenerator);
	}
	else if(strCallName.equals("WFSetRecordStatusForExport")){
		xmlResponse=WFSetRecordStatusForExport(regCon,ngxmlParser,ngxmlGenerator);
	}
		
	else if(strCallName.equals("WFGetNextWorkitemforArchiveAudit")){ 
		xmlResponse=WFGetNextWorkitemforArchiveAudit(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else if(strCallName.equals("WFCompleteWorkitemforArchiveAudit")){ 
		xmlResponse=WFCompleteWorkitemforArchiveAudit(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else if(strCallName.equals("WFPopulateAuditTrailList")){ 
		xmlResponse=WFPopulateAuditTrailList(regCon,ngxmlParser,ngxmlGenerator);
	}
	
	else{
	 // An unrecognised option is reported as an error response string with code 105, not as a
	 // thrown exception.
	 xmlResponse = ngxmlGenerator.writeError("WMInstrument",105,0,WFSErrorMsg.getMessage(105),null,"TEMPORARY");
	 
	}
	
	return xmlResponse;

	}


	/**
	 * Returns the external database record mapping (database, table, object id and
	 * the REC1..REC5 columns with their values) of the given process instance.
	 * The active queue data is looked up first, then the queue history.
	 * 
	 * @return 	The response xml.
	 * @exception The WFSException will be thrown when error occurs.
	 */
	public String WFGetRecordMappedFields(Connection regCon, XMLParser ngxmlParser, XMLGenerator ngxmlGenerator) 
																				throws JTSException,WFSException	
	{ PreparedStatement pstmt = null;
	  int mainCode = 0;
	  int subCode = 0;
	  String subject = null;
	  String description = null;
	  String messageType = "TEMPORARY";
	  String ProcessInstanceID = "";
	  StringBuffer outputXml = null;
	  try
		{	
		   String strEngineName = ngxmlParser.getValueOf("EngineName");
		   int engine = ServerProperty.getReference().getDBType(strEngineName);
		   int sessionID = ngxmlParser.getIntOf("SessionId",0,false);
   		   ProcessInstanceID = ngxmlParser.getValueOf("ProcessInstanceId","",false);   		  		   
		   WFParticipant pUserObj = null;
           StringBuffer APXmlBuffer = null;  
		   pUserObj = WFSUtil.WFCheckSession(regCon, sessionID);
		   // A null participant, or one that fails this check, skips the queries and ends with
		   // main code 11.
		   if(pUserObj !=null && pUserObj.hashCode()== 85)
		   {
			   APXmlBuffer=new StringBuffer(100);
			   // Only the first row is read, so if the joins produce several rows for one
			   // instance, the rest are ignored.
			   pstmt = regCon.prepareStatement(" Select DatabaseName, DatabaseType, TableName, b.ExtObjID, REC1, VAR_REC_1, REC2, VAR_REC_2, REC3 , VAR_REC_3, REC4 ,VAR_REC_4, REC5 , VAR_REC_5 from QueueDataTable a , ExtDBConfTable b , RecordMappingTable c where a.ProcessDefID = b.ProcessDefID and c.ProcessDefID = a.ProcessDefID and ProcessInstanceId = ? ");
			   WFSUtil.DB_SetString(1,ProcessInstanceID,pstmt, engine);
			   pstmt.execute();
			   ResultSet resultSet = pstmt.getResultSet();
			   
			   // When the instance has no active queue row, its data is looked up in
			   // QueueHistorytable with the same select list.
			   if(!resultSet.next())
			   {
				   pstmt = regCon.prepareStatement(" Select DatabaseName, DatabaseType, TableName, b.ExtObjID, REC1, VAR_REC_1, REC2, VAR_REC_2, REC3 , VAR_REC_3, REC4 ,VAR_REC_4, REC5 , VAR_REC_5 from QueueHistorytable a , ExtDBConfTable b , RecordMappingTable c where a.ProcessDefID = b.ProcessDefID and c.ProcessDefID = a.ProcessDefID and ProcessInstanceId = ? ");				   
				   WFSUtil.DB_SetString(1,ProcessInstanceID,pstmt, engine);
				   pstmt.execute();
				   resultSet = pstmt.getResultSet();
				   // Neither table has the instance, so main code 18 is set and the result set is
				   // left without a current row.
				   if(!resultSet.next())
				   {
					    mainCode = 18;
					    subCode = 0;
					    subject = WFSErrorMsg.getMessage(mainCode);
					    description = WFSErrorMsg.getMessage(subCode);
					    messageType = "TEMPORARY";
				   }
			   }
			   // Reaching here with code 0 guarantees the cursor is on a row; the columns are read
			   // by position, so the select lists in both queries must keep this order.
			   if(mainCode == 0)			   
			   {
				    APXmlBuffer.append("<RecordMapping>\n");
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("MappedDatabaseName",resultSet.getString(1)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("MappedDatabaseType",resultSet.getString(2)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("MappedDatabaseTable",resultSet.getString(3)));
					APXmlBuffer.append(ngxmlGenerator.writeValueOf("MappedObjectID",resultSet.getString(4)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ColumnREC1",resultSet.getString(5)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ValueREC1",resultSet.getString(6)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ColumnREC2",resultSet.getString(7)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ValueREC2",resultSet.getString(8)));
					APXmlBuffer.append(ngxmlGenerator.writeValueOf("ColumnREC3",resultSet.getString(9)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ValueREC3",resultSet.getString(10)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ColumnREC4",resultSet.getString(11)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ValueREC4",resultSet.getString(12)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ColumnREC5",resultSet.getString(13)));
				    APXmlBuffer.append(ngxmlGenerator.writeValueOf("ValueREC5",resultSet.getString(14)));
				    APXmlBuffer.append("</RecordMapping>\n");			   }
			   if( resultSet != null )
			   resultSet.close();
			   pstmt.close();
		    }
	  	  else
	  	  {
	     	mainCode = 11;
	     	subCode = 0;
	     	subject = WFSErrorMsg.getMessage(mainCode);
	     	description =  WFSErrorMsg.getMessage(subCode);
	     	messageType = "TEMPORARY";
		  }	  		   	   
   		   // The response is built only on success; any non-zero code is turned into a
   		   // WFSException in the finally block.
   		   if(mainCode == 0)
   		   {
   			  outputXml = new StringBuffer(500);
		  	  outputXml.append(ngxmlGenerator.createOutputFile("WFGetRecordMappedFields"));
		   	  outputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
		   	  outputXml.append(APXmlBuffer);
		   	  outputXml.append(ngxmlGenerator.closeOutputFile("WFGetRecordMappedFields"));
   		   }
	   }
	   catch(SQLException sqlex)
	   {
	   	 WFSUtil.printErr("",sqlex);
		 mainCode = 400;
		 subCode = 801;
		 subject = WFSErrorMsg.getMessage(mainCode);
		 messageType = "FATAL";
		 // Vendor code 0 with SQL state 08S01 is a connection failure, so the description comes
		 // from JTSSQLError with the state appended; a non-zero vendor code uses the driver
		 // message.
		 if(sqlex .getErrorCode() == 0)
		 {
		  if ( sqlex.getSQLState().equalsIgnoreCase("08S01") ) 
		   description = new JTSSQLError(sqlex .getSQLState()).getMessage() + "(SQL State : " + sqlex.getSQLState() + ")";		 
		 }	 
		 else
		 description = sqlex.getMessage();	
 	  }
      catch(NumberFormatException nfe)
      {
       WFSUtil.printErr("",nfe);
	   mainCode = 400;
	   subCode = 802;
	   subject = WFSErrorMsg.getMessage(mainCode);
	   description = nfe.toString();
	   messageType = "TEMPORARY";
      }
      catch(NullPointerException npe)
      {
	    WFSUtil.printErr("",npe);
	    mainCode = 400;
	    subCode = 803;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    description = npe.toString();
	    messageType = "TEMPORARY";
      }
      catch(JTSException ow)
      {
         WFSUtil.printErr("",ow);
		 mainCode = 400;
		 subCode  = ow.getErrorCode();
		 subject = WFSErrorMsg.getMessage(mainCode);
		 description = ow.getMessage();
		 messageType = "TEMPORARY";
      }		
	  catch(Exception ow)
	  {
	    WFSUtil.printErr("",ow);
	    mainCode = 400;
	    subCode	= 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    messageType = "TEMPORARY";
	    description = ow.toString();
	  }	
	  catch(Error ow)
	  {
	    WFSUtil.printErr("",ow); 
	    mainCode = 400;
	    subCode	= 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    messageType = "TEMPORARY";
	    description = ow.toString();
	  }
	  finally
	  {
	   	try
	    {	
	  	  if ( pstmt != null )
	  	  {
	         pstmt.close();
	  	     pstmt = null;
	  	  } 	 
	   	 }catch (Exception e){}
		 // Throwing here makes every failure path, including no session and no data, surface as
		 // WFSException instead of a returned string.
		 if ( mainCode != 0 )
     	 throw new WFSException(mainCode,subCode,messageType,subject,description);	
	   }	  
	   // Only reached when main code is 0, so outputXml has been built.
	   return outputXml.toString();
	}
	

	/**
	 * Returns the buffer, length and encoding flag of a template file of a process definition.
	 * A template of the user's locale is preferred; otherwise the default template is read.
	 * 
	 * @return 	The response xml.
	 * @exception The WFSException will be thrown when error occurs.
	 */
	public String WFGetResponseFile(Connection regCon, XMLParser ngxmlParser, XMLGenerator ngxmlGenerator) 
																				throws JTSException,WFSException	
	{ PreparedStatement pstmt = null;																				
	  ResultSet result=null;
	  int mainCode = 0;
	  int subCode = 0;
	  String subject = null;
	  String description = null;
	  String messageType = "TEMPORARY";
	  Object[] BIGData=null;
	  String outputXml = null;
	  try
		{	
		   String strEngineName = ngxmlParser.getValueOf("EngineName");
		   int engine = ServerProperty.getReference().getDBType(strEngineName);
		   int sessionID = ngxmlParser.getIntOf("SessionId",0,false);
		   String strTemplateFileName = ngxmlParser.getValueOf("TemplateFileName","",false);
   		   String CabinetName = ngxmlParser.getValueOf("EngineName","",false);
    	   int processDefID=ngxmlParser.getIntOf("ProcessDefId",0,false);
		   String EncodedBinaryData = null;
		   WFParticipant pUserObj = null;
		   StringBuffer APXmlBuffer = new StringBuffer(100); 
		   int ishavingTemplate =0;
		   StringBuffer outputBuffer=new StringBuffer(200);
		   int len=0;
		   
		   pUserObj = WFSUtil.WFCheckSession(regCon, sessionID);
		   outputBuffer.append("<FileBuffer>");
		   if(pUserObj !=null)
		   {
		    String locale=pUserObj.getlocale();
			// Locale based template first; a missing TemplateMultiLanguageTable (SQL errors 208/942) is not logged
			try
			{
				// A blank or missing locale skips the localised lookup and goes straight to the
				// default template.
				if(locale != null  && locale.trim().length() > 0)
			  {	
				    pstmt = regCon.prepareStatement(" Select TemplateMultiLanguageTable.TemplateBuffer"+
													", TemplateMultiLanguageTable.isEncrypted "+ 
													" from TemplateMultiLanguageTable, TemplateDefinitionTable "+
													" where TemplateMultiLanguageTable.TemplateId = TemplateDefinitionTable.TemplateId "+ 
													" and TemplateMultiLanguageTable.ProcessDefId = TemplateDefinitionTable.ProcessDefId " +
													" and "+WFSUtil.TO_STRING("TemplateFileName",false,engine)+" = "+WFSUtil.TO_STRING("?",false,engine)+" and TemplateMultiLanguageTable.ProcessDefId = ? "+ " and "+WFSUtil.TO_STRING("Locale",false,engine)+" = "+WFSUtil.TO_STRING("?",false,engine));
					// File name and locale are trimmed and upper-cased before binding; the default
					// lookup binds the file name the same way, so both queries match the same
					// names.
					WFSUtil.DB_SetString(1,strTemplateFileName.trim().toUpperCase(),pstmt, engine);	
					pstmt.setInt(2,processDefID);
					WFSUtil.DB_SetString(3,locale.trim().toUpperCase(),pstmt, engine);
					pstmt.execute();
					result=pstmt.getResultSet();
					len=0;
					if(result.next())
					{
						// getBIGData returns the template text at index 0 and its length as an
						// Integer at index 1.
						BIGData=WFSUtil.getBIGData(regCon,result,"TemplateBuffer",engine,ServerProperty.getReference().getCharacterSet());
						outputBuffer.append((String)BIGData[0]);
						len=((Integer)BIGData[1]).intValue();
						// Marks the localised template as found so the default lookup is skipped.
						ishavingTemplate =1;
						EncodedBinaryData = result.getString("isEncrypted");
						// A null isEncrypted column is reported as "N".
						EncodedBinaryData = (result.wasNull()?"N":EncodedBinaryData);
					}

			  }
			}  
			catch(SQLException sqlex)
			{
				 // Any SQLException from the localised lookup is swallowed, so the default
				 // template is still tried.
				 int sqlExErrorCode = sqlex.getErrorCode();
    			 if (sqlExErrorCode != 208 && sqlExErrorCode != 942) 
        		 {
	    	         WFSUtil.printErr("",sqlex);
				 }	 
			}
			  
		 // If the default lookup also finds no row, the response carries FileLength 0, an empty
		 // FileBuffer and a null EncodedBinaryData, and no error is raised.
		 if(ishavingTemplate==0)
			{
				pstmt = regCon.prepareStatement(" Select TemplateBuffer, isEncrypted from TemplateDefinitionTable where "+WFSUtil.TO_STRING("TemplateFileName",false,engine)+" = "+WFSUtil.TO_STRING("?",false,engine)+" and ProcessDefId = ? ");
				WFSUtil.DB_SetString(1,strTemplateFileName.trim().toUpperCase(),pstmt, engine);	
				pstmt.setInt(2,processDefID);
				pstmt.execute();
				result=pstmt.getResultSet();
				
				len=0;
				if(result.next())
				{
					BIGData=WFSUtil.getBIGData(regCon,result,"TemplateBuffer",engine,ServerProperty.getReference().getCharacterSet());
					outputBuffer.append((String)BIGData[0]);
					len=((Integer)BIGData[1]).intValue();
					EncodedBinaryData = result.getString("isEncrypted");
					EncodedBinaryData = (result.wasNull()?"N":EncodedBinaryData);
								
				}
			}
			// The template text is appended into FileBuffer as returned by getBIGData, without
			// passing through writeValueOf.
			outputBuffer.append("</FileBuffer>");
			// Response order is FileLength, FileBuffer, then EncodedBinaryData.
			APXmlBuffer.append(ngxmlGenerator.writeValueOf("FileLength",String.valueOf(len)));
			APXmlBuffer.append(outputBuffer);
			APXmlBuffer.append(ngxmlGenerator.writeValueOf("EncodedBinaryData",EncodedBinaryData));
			if( result != null )
			result.close();
			pstmt.close();
		}
		else
		{
			// No valid session gives main code 11 with no template read.
			mainCode = 11;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			description =  WFSErrorMsg.getMessage(subCode);
			messageType = "TEMPORARY";
		}
		  
   		   if(mainCode == 0)
   		   {
   			   outputXml=ngxmlGenerator.createOutputFile("WFGetResponseFile");
		   	  outputXml +="<Exception>\n<MainCode>0</MainCode>\n</Exception>\n";
		   	  outputXml+=APXmlBuffer;
		   	  outputXml += ngxmlGenerator.closeOutputFile("WFGetResponseFile");
   		   }
	   }
	   catch(SQLException sqlex)
	   {
	   	 WFSUtil.printErr("",sqlex);
		 mainCode = 400;
		 subCode = 801;
		 subject = WFSErrorMsg.getMessage(mainCode);
		 messageType = "FATAL";
		 if(sqlex .getErrorCode() == 0)
		 {
		  if ( sqlex.getSQLState().equalsIgnoreCase("08S01") ) 
		   description = new JTSSQLError(sqlex .getSQLState()).getMessage() + "(SQL State : " + sqlex.getSQLState() + ")";		 
		 }	 
		 else
		 description = sqlex.getMessage();	
 	  }
      catch(NumberFormatException nfe)
      {
       WFSUtil.printErr("",nfe);
	   mainCode = 400;
	   subCode = 802;
	   subject = WFSErrorMsg.getMessage(mainCode);
	   description = nfe.toString();
	   messageType = "TEMPORARY";
      }
      catch(NullPointerException npe)
      {
	    WFSUtil.printErr("",npe);
	    mainCode = 400;
	    subCode = 803;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    description = npe.toString();
	    messageType = "TEMPORARY";
      }
      catch(JTSException ow)
      {
         WFSUtil.printErr("",ow);
		 mainCode = 400;
		 subCode  = ow.getErrorCode();
		 subject = WFSErrorMsg.getMessage(mainCode);
		 description = ow.getMessage();
		 messageType = "TEMPORARY";
      }		
	  catch(Exception ow)
	  {
	    WFSUtil.printErr("",ow);
	    mainCode = 400;
	    subCode	= 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    messageType = "TEMPORARY";
	    description = ow.toString();
	  }	
	  catch(Error ow)
	  {
	    WFSUtil.printErr("",ow); 
	    mainCode = 400;
	    subCode					= 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    messageType = "TEMPORARY";
	    description = ow.toString();
	  }
	  finally
	  {
	   	try
	    {

			if (result != null )
	  	  {
	         result.close();
	  	     result = null;
	  	  }		
	  	  if ( pstmt != null )
	  	  {
	         pstmt.close();
	  	     pstmt = null;
	  	  } 	 
	   	 }catch (Exception e){}
		 if ( mainCode != 0 )
     	 throw new WFSException(mainCode,subCode,messageType,subject,description);	
	   }	  
	  return outputXml.toString();
	}

}
