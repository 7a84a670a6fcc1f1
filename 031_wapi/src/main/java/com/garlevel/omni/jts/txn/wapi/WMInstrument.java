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
import com.garlevel.omni.jts.dataObject.WMAttribute;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import com.garlevel.omni.jts.srvr.WFFindClass;
import java.sql.Statement;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import java.text.SimpleDateFormat;
import com.garlevel.omni.jts.util.WFSExtDB;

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
	 xmlResponse = ngxmlGenerator.writeError("WMInstrument",105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
	 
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
				   resultSet.close();
				   pstmt.close();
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
				if( result != null )
				result.close();
				if( pstmt != null )
				pstmt.close();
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


/**
 * Request handlers that read their input through XMLParser and return an XML string. Each one
 * reports failure by throwing WFSException built from mainCode and subErrorCode.
 */
	/**
	Function of WFGetStateList
	Retreives All States For Given ProcessDefId/ProcessName
	@param connection java.sql.Connection.
	@param parser input holding : SessionId,ProcessDefinitionID,ProcessName,EngineName,
		NoOfRecordsToFetch,SortOrder,OrderBy,LastValue,LastIndex
	@param generator XML output generator
	@returns XML string
		format:
	 <Exception><MainCode>0</MainCode></Exception>
	 <StateList>
	    <StateInfo>
	       <ID>
	       <StateName>
	    </StateInfo>
	    ...
	 </StateList>
	 <TotalCount>
	 <RetrievedCount>
	@exception com.garlevel.omni.jts.excp.JTSException
	@exception com.garlevel.omni.jts.excp.WFSException
	 */
	public String WFGetStateList(Connection connection, XMLParser parser, XMLGenerator generator)throws JTSException, WFSException {
		StringBuffer output = null;
		PreparedStatement pstmtGetAllActivities = null;
		
		int mainCode = 0;
		int subErrorCode = 0;
		String errorDescription = null; 
		String errorType = "TEMPORARY";
		String errorDetails = null;
		
		try {
			int nSessionId;
			
			nSessionId = parser.getIntOf("SessionId", 0,false);
			int nProcessDefId = parser.getIntOf("ProcessDefinitionID",0,true);
			
			String sProcessName ="";
			// ProcessName is read only when no ProcessDefinitionID is given. A nonzero id always
			// wins.
			if (nProcessDefId==0)	
				sProcessName = parser.getValueOf("ProcessName","",true);
			
			String sEngineName = parser.getValueOf("EngineName");
			// The DB type chooses how WFSUtil.TO_STRING and DB_LEN wrap columns and literals for
			// this engine.
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			
			int nNoOfRecordsToFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);  
			char cQueryOrder = parser.getCharOf("SortOrder",'A',true);
			int nOrderCriteria = parser.getIntOf("OrderBy",1,true);
			String sLastValue = parser.getValueOf("LastValue","",true);
			int nLastIndex = parser.getIntOf("LastIndex",0,true);
			
			StringBuffer elements = new StringBuffer(100);
			String	 sOperator = "",
					sEquator = "",
					sOrderBy = "",
					sLastClause = "",
					sCriteria = "";
			// set when the last value is passed as a bind parameter
			boolean bindLastValue = false;
			
			String sSelectAllActivities;
			
			WFParticipant participant = WFSUtil.WFCheckSession(connection, nSessionId);
			
			// The page size is clamped to the server batch size. With a batch size of 100, a
			// request for 500, 0 or -3 becomes 100.
			if(nNoOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || nNoOfRecordsToFetch <= 0) 
				nNoOfRecordsToFetch = ServerProperty.getReference().getBatchSize(); 
			
			if(participant != null)
			{
				switch( cQueryOrder ) 
				{
					case 'A':
						{
							sOperator = ">";
							sEquator = ">=";
							sCriteria = " ASC";
							break;
						}
					case 'D' :
						{
							sOperator = "<";
							sEquator = "<=";
							sCriteria = " DESC";
							break;
						}
				}
				
				// Keyset paging: OrderBy 1 sorts by state id and resumes after LastIndex. OrderBy
				// 2 sorts by name, then id, and resumes from the LastValue/LastIndex pair. Any
				// other OrderBy adds neither ordering nor a continuation clause.
				switch(nOrderCriteria) {
				case 1:
					sOrderBy = new StringBuffer().append(" Order by 1 ").append( sCriteria).toString();
					if (nLastIndex>0)
						sLastClause = new StringBuffer().append(" and StateId").append( sOperator).append( nLastIndex).toString();
					break;
					case 2 :
					{
						sOrderBy = new StringBuffer().append(" Order by 2 ").append( 
									sCriteria).append(",1 ").append( 
									sCriteria).toString();
						
						if (nLastIndex>0 && !sLastValue.equals("")) {
							// Ascending example: LastValue "Review" and LastIndex 7 keep rows
							// whose name sorts after "Review", or whose name is at least "Review"
							// and whose id is above 7. Both placeholders take LastValue.
							sLastClause = new StringBuffer().append(
								" and ( statename ").append( sOperator
								).append("?").append(
								" or ( statename ").append( sEquator
								).append("?").append(" and stateid ").append(
								sOperator).append( nLastIndex).append("))").toString();
							bindLastValue = true;
						}
						break;
					}
				}
				
				if(sProcessName.equals("")) {
					sSelectAllActivities = new StringBuffer(
						"select  stateid,statename from statesdeftable where statesdeftable.processdefid= ").append(
						nProcessDefId).append( sLastClause).append( sOrderBy).toString();
				}
				else {
					// A process name matches every ProcessDefTable row with that name. DISTINCT
					// keeps a state shared by several of those definitions from being listed
					// twice.
					sSelectAllActivities = new StringBuffer(
						"select  DISTINCT stateid,statename from statesdeftable where statesdeftable.processdefid ").append(
						"\tin ( Select processdefid from ProcessDefTable where ").append( 
						WFSUtil.TO_STRING("ProcessName",false,nDBType)).append(
						"\t= ").append( WFSUtil.TO_STRING(
						WFSUtil.TO_STRING(sProcessName,true,nDBType),false,nDBType)
						).append(" ) ").append( sLastClause).append( sOrderBy).toString();
				}
				
				pstmtGetAllActivities = connection.prepareStatement(sSelectAllActivities);
				// These two placeholders are the only bind parameters in this query, so positions
				// 1 and 2 always match the continuation clause.
				if (bindLastValue) {
					pstmtGetAllActivities.setString(1, sLastValue);
					pstmtGetAllActivities.setString(2, sLastValue);
				}
				pstmtGetAllActivities.execute();
				
				ResultSet resultData = pstmtGetAllActivities.getResultSet();
				
				int counter = 0, 
					rowcount = 0;

				elements.append( "\n<StateList>\n");
				
				// Every row is read, but only the first NoOfRecordsToFetch are written. TotalCount
				// is therefore all rows past the continuation point, and RetrievedCount is the
				// page size actually returned.
				while( resultData.next()) 
				{
					if( counter < nNoOfRecordsToFetch) 
					{
						elements.append( "\n<StateInfo>\n");
						elements.append( generator.writeValueOf("ID",
							String.valueOf( resultData.getInt( 1))));//STATEID
						elements.append( generator.writeValueOf("StateName", 
							resultData.getString( 2))); //STATENAME
						elements.append( "\n</StateInfo>\n");
						counter++;
					}
					rowcount++;
				}
				
				// An empty page does not produce an empty list. It raises mainCode 18, so the
				// caller gets an exception instead of XML.
				if( counter > 0) 
				{
					elements.append( "</StateList>\n");
					elements.append( generator.writeValueOf("TotalCount",
						String.valueOf( rowcount)));
					elements.append(  generator.writeValueOf("RetrievedCount",
						String.valueOf( counter)));
				} 
				else
				{
					mainCode = 18;
					subErrorCode = 0;
					errorDescription = WFSErrorMsg.getMessage( mainCode); 
					errorDetails = WFSErrorMsg.getMessage( subErrorCode);
					errorType = "TEMPORARY";
				}
			} // Invalid Session
			else 
			{ 
				mainCode = 11;
				subErrorCode = 0;
				errorDescription = WFSErrorMsg.getMessage( mainCode); 
				errorDetails = WFSErrorMsg.getMessage( subErrorCode);
				errorType = "TEMPORARY";
			}
			
			if ( mainCode == 0 )
			{
				output = new StringBuffer( 500);
				output.append( generator.createOutputFile("WFGetStateList")
				).append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n").append( elements
				).append( generator.closeOutputFile("WFGetStateList"));
			}
		}
		catch (SQLException sqle)//In case of error.
		{
			WFSUtil.printErr( "", sqle);
			mainCode = 15;
			subErrorCode = 801;
			errorDescription = WFSErrorMsg.getMessage( mainCode);
			errorType = "FATAL";
			
			// With a vendor error code of 0, details are filled only for SQL state 08S01. Other
			// states leave errorDetails null.
			if( sqle.getErrorCode() == 0) 
			{
				if( sqle.getSQLState().equalsIgnoreCase( "08S01")) 
				{
					errorDetails = new StringBuffer().append( new JTSSQLError( 
						sqle.getSQLState()).getMessage()).append( "(SQL State : "
						).append( sqle.getSQLState()).append( ")").toString();
				}
			}
			else 
			{
				errorDetails = sqle.getMessage();
			}
		}
		catch (NumberFormatException nfe)//In case of error.
		{
			WFSUtil.printErr( "", nfe);
			mainCode = 400;
			subErrorCode = 802;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nfe.toString();
		}
		catch (NullPointerException nullpe)//In case of error.
		{
			WFSUtil.printErr( "", nullpe);
			mainCode = 400;
			subErrorCode = 803;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nullpe.toString();
		}
		catch( JTSException jtse)
		{
			WFSUtil.printErr( "", jtse);
			mainCode = 400;
			subErrorCode = jtse.getErrorCode();
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = jtse.getMessage();		
		} 
		catch( Exception excp)
		{
			WFSUtil.printErr( "", excp);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = excp.toString();		
		} 
		catch( Error error) 
		{
			WFSUtil.printErr( "", error);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = error.toString();		
		}
		finally
		{
			try
			{
				if ( pstmtGetAllActivities != null )   //destroing the Prepared statement.
				{
					pstmtGetAllActivities.close();
					pstmtGetAllActivities = null;
				}
			}
			catch ( Exception e ) {}
			
			// Throwing from finally means every failure path leaves here. The return below is
			// reached only when mainCode is 0, and only then is output built. The statement is
			// closed first, and any close error is ignored.
			if ( mainCode != 0 )	
			{
				throw new WFSException( mainCode, subErrorCode, errorType, errorDescription, errorDetails);
			}
		}
		return output.toString();
	}

	/**
	 * WFGetProcessVariables
	 * Retrieves the attribute information for Given ProcessdefId or ProcessName <br>
	 * along with ActivityId ActivityType or using SearchScope.Any One of these  
	 * Criteria.
	 * 1. ActivityId
	 * 2. ActivityType
	 * 3. SearchScope
	 * @param connection
	 * @param parser
	 * @param generator
	 * @return XML string 
	 * @throws com.garlevel.omni.jts.excp.JTSException
	@throws com.garlevel.omni.jts.excp.WFSException
	 */
	public String WFGetProcessVariables(Connection connection, XMLParser parser, XMLGenerator generator)
									throws JTSException,WFSException
	{
		StringBuffer output = null;
		PreparedStatement pstmtAttributeInfo = null;
		
		int mainCode = 0,
			subErrorCode = 0;
		String errorDescription = null,
				errorDetails = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = parser.getIntOf("SessionId", 0, false);
			int nProcessDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
			
			String sProcessName = "";
			if (nProcessDefId == 0)	
				sProcessName = parser.getValueOf("ProcessName", "",	false);
			
			int nActivityId = parser.getIntOf("ActivityId", 0, true);
			int nActivityType = parser.getIntOf("ActivityType", 0, true);
			
			String sEngineName = parser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			
			StringBuffer elements = new StringBuffer(100);
			String sSelectAttributeInfo;
			
			WFParticipant participant = WFSUtil.WFCheckSession( connection, nSessionId);
			
			if (nProcessDefId == 0) {
				// A name resolves to its highest ProcessDefID. If no process has that name, MAX
				// yields NULL, getInt reads it as 0, and the queries below run with ProcessDefID
				// 0.
				pstmtAttributeInfo = connection.prepareStatement(
					new StringBuffer().append("Select max(ProcessDefID)").append(
					" from ProcessDefTable where ").append( WFSUtil.TO_STRING("ProcessName",false,nDBType)).append(
					" = ").append( WFSUtil.TO_STRING(
					WFSUtil.TO_STRING(sProcessName,true,nDBType),false,nDBType)).toString());
				pstmtAttributeInfo.execute();
				
				ResultSet resultData = pstmtAttributeInfo.getResultSet();
				if( resultData.next()) {
					nProcessDefId = resultData.getInt( 1);
				}
					
				// This statement is closed here because the variable is reassigned below. The
				// finally block only closes whichever statement it holds last.
				pstmtAttributeInfo.close();
			}
			
			// Only participants of type 'U' get variables. Any other type receives the same
			// mainCode 11 as an invalid session.
			if(participant != null && participant.gettype() == 'U')
			{
				int nSearchActivityId;
				int nParticipantId = participant.getid();
				int nUserType = participant.gettype();
				String sParticipantName = participant.getname();
				String sAccessLevel = "";
				String sVariableId = null;
				String sVariableLengthCondition = new StringBuffer().append(
					WFSUtil.DB_LEN("UserDefinedName",nDBType)
					).append(" > 0 ").toString();
				String sSearchScope = parser.getValueOf("SearchScope", "", true);
				
				// A non-empty SearchScope takes precedence, and ActivityId and ActivityType are
				// then ignored.
				if(!sSearchScope.equals("")) {
					nSearchActivityId = WFSUtil.getSearchActivityForUser(connection, nProcessDefId, nParticipantId, nDBType);
				
					if(nSearchActivityId > 0) {
						// Each scope value gets its own placeholder, after ProcessDefID (1) and
						// the search activity (2). Example: "'A','B'" gives "?, ?" bound at
						// positions 3 and 4.
						String[] scopeValues = splitScopeList(sSearchScope);
						StringBuffer scopePlaceholders = new StringBuffer();
						for (int i = 0; i < scopeValues.length; i++) {
							if (i > 0)
								scopePlaceholders.append(", ");
							scopePlaceholders.append("?");
						}
						pstmtAttributeInfo = connection.prepareStatement(
							new StringBuffer().append(" Select FieldName as AttributeName , ").append(
							"VariableScope , Scope  , VariableType as Type , 1024 as Length ").append(
							"from WFSearchVariableTable left outer join VarMappingTable on ").append(
							WFSUtil.TO_STRING("WFSearchVariableTable.FieldName",false,nDBType)).append(" = ").append(
							WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).append(
							" where WFSearchVariableTable.ProcessDefID = ? ").append( 
							"and WFSearchVariableTable.activityID = ? and Scope in ( ").append(
							scopePlaceholders).append(" ) and (VarMappingTable.ProcessDefID is null or ").append(
							"VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) order by ").append(
							"Scope asc, OrderId asc ").toString());
						pstmtAttributeInfo.setInt(1, nProcessDefId);
						pstmtAttributeInfo.setInt(2, nSearchActivityId);
						for (int i = 0; i < scopeValues.length; i++) {
							pstmtAttributeInfo.setString(3 + i, scopeValues[i]);
						}
					} else {
						// The user has no search activity for this process, so a SearchScope
						// request cannot be answered.
						mainCode = 400;
						subErrorCode = 838;
						errorDescription = WFSErrorMsg.getMessage(mainCode);
						errorDetails = WFSErrorMsg.getMessage(subErrorCode);
						errorType = "TEMPORARY";
					}
				}
				else if(nActivityId != 0 || (nActivityType == 0 || nActivityType == 1)) {
					// With no activity given, every mapped variable with a non-empty name is
					// returned, and its attribute column is the constant 'R'.
					if(nActivityId == 0 && nActivityType == 0) 
					{ 
						pstmtAttributeInfo = connection.prepareStatement(
							new StringBuffer().append(" Select UserDefinedName , VariableScope , ").append(
							"'R' , VariableType , VariableLength ").append( "from VarMappingTable ").append(
							"where  ProcessDefID =   ? ").append( " and ").append(
							sVariableLengthCondition).toString());
						pstmtAttributeInfo.setInt( 1, nProcessDefId);
					} 
					else if (nActivityId != 0)
					{
						sSelectAttributeInfo = new StringBuffer(
							" Select DISTINCT UserDefinedName as AttributeName , VariableScope , ").append( 
							"Attribute  , VariableType as Type , VariableLength from VarMappingTable , ").append( 
							"ActivityAssociationTable where ActivityAssociationTable.ProcessDefID = ").append( 
							"VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ").append(
							WFSUtil.TO_STRING("ActivityAssociationTable.FieldName",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).append(
							" and DefinitionType in ( 'I' , 'Q' , 'U' , 'M' ) and ").append(
							"Attribute in ( 'O', 'B' , 'R' , 'M' ) and VarMappingTable.ProcessDefID =   ? ").toString();
						pstmtAttributeInfo = connection.prepareStatement(sSelectAttributeInfo);
						pstmtAttributeInfo.setInt( 1, nActivityId);
						pstmtAttributeInfo.setInt( 2, nProcessDefId);
					} else {
						sSelectAttributeInfo = new StringBuffer(
							" Select DISTINCT UserDefinedName as AttributeName , VariableScope , ").append( 
							"Attribute , VariableType as Type , VariableLength from VarMappingTable , ").append( 
							"ActivityAssociationTable , ActivityTable where ").append( 
							"ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ").append( 
							"ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ").append(
							"ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ").append(
							WFSUtil.TO_STRING("ActivityTable.primaryActivity",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("Y",true,nDBType)).append(
							" and ActivityTable.ActivityType = ? and ").append(
							WFSUtil.TO_STRING("ActivityAssociationTable.FieldName",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).toString();
						sSelectAttributeInfo = new StringBuffer().append( sSelectAttributeInfo).append(
							" and DefinitionType in ( 'I' , 'Q' , 'U' , 'M' ) and Attribute in ").append( 
							"( 'O', 'B' , 'R' , 'M' ) and VarMappingTable.ProcessDefID =   ?  ").toString();
						pstmtAttributeInfo = connection.prepareStatement(sSelectAttributeInfo);
						pstmtAttributeInfo.setInt( 1, nActivityType);
						pstmtAttributeInfo.setInt( 2, nProcessDefId);
					}
				} else {
					mainCode = 400;
					subErrorCode = 802;
					errorDescription = WFSErrorMsg.getMessage( mainCode); 
					errorDetails = WFSErrorMsg.getMessage( subErrorCode);
					errorType = "TEMPORARY";
				}
				
				if( mainCode == 0) {
					pstmtAttributeInfo.execute();
					ResultSet resultData = pstmtAttributeInfo.getResultSet();
					
					int	nCounter = 0;
					String	sName = "",
							sVariableType = "0";
					
					elements.append( "<Attributes>\n");
					
					while( resultData.next()) {
						elements.append( "<Attribute>\n");
						sName = resultData.getString( 1);
						elements.append( generator.writeValueOf("Name", sName));	//VariableName
						
						// Attribute Type By variable scope
						elements.append( "<Type>");
						
						sVariableId = resultData.getString( 2);	//VariableScope
						
						char cAttributeType = ' ';
						// wasNull must follow the getString it checks. It reports only on the
						// column read most recently.
						if( !resultData.wasNull()) {
							cAttributeType = sVariableId.toUpperCase().charAt(0);
						}
						
						switch( cAttributeType) {
							case 'I':
								elements.append( "2");
								break;
							case 'C':
							case 'S':
							case 'M':
								elements.append( "3");
								break;
							default:
								elements.append( "1");
						}
							
						sVariableType = resultData.getString( 3);
						cAttributeType = ' ';
						if( !resultData.wasNull()) {
							cAttributeType = sVariableType.toUpperCase().charAt( 0);
						}
						
						switch( cAttributeType) {
							case 'O':
							case 'B':
								elements.append( "3");
								break;
							case 'R':
								elements.append( "1");
								break;
							case 'C':
								elements.append( "4");
								break;
							case 'M':
								elements.append( "2");
								break;
							case 'F':
								elements.append( "5");
								break;
							default:
								elements.append( "0");
								break;
						}

						elements.append( resultData.getInt( 4));	//VariableType
						
						elements.append( "</Type>");						
						
						// When the length column is null, the default depends on scope. A non-null
						// scope other than "I" gets 255, and a null or "I" scope gets 1024.
						sVariableType = resultData.getString( 5);
						if( ( sVariableId != null) && ( !sVariableId.trim().equals( "I"))) {
							if( sVariableType == null)
								elements.append( generator.writeValueOf("Length", "255"));
							else
								elements.append( generator.writeValueOf("Length", sVariableType));	//VariableLength
						}
						else if( sVariableType == null)
							elements.append( generator.writeValueOf("Length", "1024"));
						else
							elements.append( generator.writeValueOf("Length",sVariableType));	//VariableLength
						
						elements.append( "\n</Attribute>\n");
						nCounter++;
					}
					
					pstmtAttributeInfo.close();
					elements.append( "\n</Attributes>\n");
					// Count is written before the zero check. With no rows the error below is
					// thrown and this output is discarded.
					elements.append( generator.writeValueOf("Count", String.valueOf( nCounter)));
					
					if( nCounter == 0) {
						mainCode = 18;
						subErrorCode = 0;
						errorDescription = WFSErrorMsg.getMessage( mainCode); 
						errorDetails = WFSErrorMsg.getMessage( subErrorCode);
						errorType = "TEMPORARY";
					}
				} // valid search criteria
			} // Invalid Session
			else 
			{ 
				mainCode = 11;
				subErrorCode = 0;
				errorDescription = WFSErrorMsg.getMessage( mainCode); 
				errorDetails = WFSErrorMsg.getMessage( subErrorCode);
				errorType = "TEMPORARY";
			}
			if( mainCode == 0 ){
				output = new StringBuffer( 500);
				output.append( generator.createOutputFile("WFGetProcessVariables")
				).append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n").append(
				elements).append( generator.closeOutputFile("WFGetProcessVariables"));	
			}
		}
		catch (SQLException sqle)//In case of error.
		{
			WFSUtil.printErr( "", sqle);
			mainCode = 15;
			subErrorCode = 801;
			errorDescription = WFSErrorMsg.getMessage( mainCode);
			errorType = "FATAL";
			
			if( sqle.getErrorCode() == 0) 
			{
				if( sqle.getSQLState().equalsIgnoreCase( "08S01")) 
				{
					errorDetails = new StringBuffer().append( new JTSSQLError( 
						sqle.getSQLState()).getMessage()).append( "(SQL State : "
						).append( sqle.getSQLState()).append( ")").toString();
				}
			}
			else 
			{
				errorDetails = sqle.getMessage();
			}
		}
		catch (NumberFormatException nfe)//In case of error.
		{
			WFSUtil.printErr( "", nfe);
			mainCode = 400;
			subErrorCode = 802;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nfe.toString();
		}
		catch (NullPointerException nullpe)//In case of error.
		{
			WFSUtil.printErr( "", nullpe);
			mainCode = 400;
			subErrorCode = 803;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nullpe.toString();
		}
		catch( JTSException jtse)
		{
			WFSUtil.printErr( "", jtse);
			mainCode = 400;
			subErrorCode = jtse.getErrorCode();
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = jtse.getMessage();		
		} 
		catch( Exception excp)
		{
			WFSUtil.printErr( "", excp);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = excp.toString();		
		} 
		catch( Error error) 
		{
			WFSUtil.printErr( "", error);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = error.toString();		
		}
		finally
		{
			try
			{
				if ( pstmtAttributeInfo != null )   //destroing the Prepared statement.
				{
					pstmtAttributeInfo.close();
					pstmtAttributeInfo = null;
				}
			}
			catch ( Exception e ) {}
			
			if ( mainCode != 0 )	
			{
				throw new WFSException( mainCode, subErrorCode, errorType, errorDescription, errorDetails);
			}
		}
		return output.toString();
	}

	/**
	 * Splits a comma separated scope list into its individual values,
	 * removing surrounding single quotes from quoted entries.
	 */
	private static String[] splitScopeList(String sScopeList) {
		// String.split drops trailing empty tokens, so "A,B," gives two values. An inner empty
		// entry such as "A,,B" still yields an empty string. Commas inside quotes also split.
		String[] tokens = sScopeList.split(",");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			// Only one pair of surrounding single quotes is removed, and a doubled quote inside
			// becomes one. Example: "'O''B'" becomes O'B, while a lone "'" is left as is.
			if (token.length() >= 2 && token.startsWith("'") && token.endsWith("'")) {
				token = token.substring(1, token.length() - 1).replace("''", "'");
			}
			tokens[i] = token;
		}
		return tokens;
	}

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
				
				outputData.append("</Data>\n");
				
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
						case 'O': 	outputData.append("3"); break;	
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

	// Stores the variable alias mapping of a queue and rebuilds the queue's worklist,
	// work-in-process and search views with the returned variables.
	public String WFSetVariableMapping(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen)throws JTSException, WFSException
	{
		StringBuffer outputXML			= null;
		WFParticipant participant		= null;
        Statement stmt                  = null;
        ResultSet rs                    = null;
		int mainCode					= 0;
		int subCode						= 0;
		String errMsg					= null;
		String errCodeDesc				= null;
		String typeOfError				= "TEMPORARY";
        int dbType						= 0;
        try
		{
		   int sessionID = xmlParserInput.getIntOf("SessionId", 0, false);
		   String engineName = xmlParserInput.getValueOf("EngineName");
		   String queueName = null;
		   int queueId = xmlParserInput.getIntOf("QueueId", 0, false);
           dbType	= ServerProperty.getReference().getDBType(engineName);
		   participant = WFSUtil.WFCheckSession(con, sessionID);
		   // Only sessions of type 'U' may change mappings. Otherwise mainCode 11 is set, no
		   // output is built, and the finally block throws it.
		   if(participant == null || participant.gettype() != 'U')
		   {
			   mainCode	= 11;
			   subCode	= 0;
			   errMsg		= WFSErrorMsg.getMessage(mainCode);
			   errCodeDesc	= WFSErrorMsg.getMessage(subCode);
			   typeOfError	= "TEMPORARY";
		   }
		   else
		   {
		   		int noOfFields			= xmlParserInput.getNoOfFields("Var");
				int startIndex			= 0;
				int endIndex			= 0;
				int aliasCnt 			= 0;
				StringBuffer tempXML	= new StringBuffer(100);
				StringBuffer logXML	= new StringBuffer(100);
				// This snapshot of the request is needed because the NGOIsAdmin call below
				// replaces the parser's content. Line 106 restores it before the Var elements are
				// read.
				StringBuffer inputXML = new StringBuffer(xmlParserInput.toString());
				boolean isTransactionEnabled = false;
				// The flag is true when the connection was in auto-commit mode. Auto-commit is
				// then switched off so the alias delete, the inserts and the log entries commit or
				// roll back together.
				isTransactionEnabled = (con.getAutoCommit() ) ? true : false ;
				if(isTransactionEnabled)
					con.setAutoCommit(false);
					
				// A QueueId of 0 stands for "My Queue" and needs an administrator. A non-zero id
				// must exist in QueueDefTable (else 400/810), and the user must hold the "010100"
				// rights on that queue (else 830).
				if(queueId != 0)
				{
					stmt = con.createStatement();					
					rs = stmt.executeQuery(new StringBuffer().append(" Select QueueName from QueueDefTable ").append(" ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where QueueId = ").append(queueId).append(WFSUtil.getQueryLockHintStr(dbType)).toString());
					if(rs.next())
						queueName = rs.getString(1).trim();
					else
						throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400),	WFSErrorMsg.getMessage(810));
					stmt.close();
					rs.close();
				
					if(WFSUtil.checkRights(con, 'Q', queueName, xmlParserInput, xmlGen, null, "010100")==false)
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));				
					tempXML.append("<QueueName>").append(queueName.trim()).append("</QueueName>");
					logXML.append("<QueueName>").append(queueName.trim()).append("</QueueName>");
				}
				else
				{
					String inputBuff			= null;
					
					StringBuffer isAdminIp = new StringBuffer(100);
                    isAdminIp.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option");
                    isAdminIp.append("><CabinetName>");
			        isAdminIp.append(engineName);
			        isAdminIp.append(("</CabinetName><UserDBId>"));
			        isAdminIp.append(sessionID);
                    isAdminIp.append(("</UserDBId></NGOIsAdmin_Input>"));
                    xmlParserInput.setInputXML(isAdminIp.toString());
                    inputBuff = WFFindClass.getReference().execute("NGOIsAdmin", engineName, con, xmlParserInput, xmlGen);
                    xmlParserInput.setInputXML(inputBuff);
					String mainCodeStr			= xmlParserInput.getValueOf("Status");
					// Any status other than "0", or IsAdmin "N", is reported as 830.
					if(!mainCodeStr.equals("0"))
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
					if(mainCodeStr.equals("0") && xmlParserInput.getValueOf("IsAdmin").equalsIgnoreCase("N"))
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));						
						
					tempXML.append("<QueueName>").append("My Queue").append("</QueueName>");	
					logXML.append("<QueueName>").append("My Queue").append("</QueueName>");	
				}

				// This puts back the original request, which the NGOIsAdmin round trip overwrote,
				// so the Var loop reads the caller's fields.
				xmlParserInput.setInputXML(inputXML.toString());
				if(noOfFields >= 0 )  
				{
					String alias			= "";
					String toReturn			= "" ;
					String queueViewFieldName = "";
					String wlistViewFieldName = "";
					String param1			= "";
						String aliasRule		= "";
						StringBuffer queueColVars = new StringBuffer(50);
						StringBuffer wlistColVars = new StringBuffer(50);
						if(noOfFields >= 0)
						{
							stmt = con.createStatement();
							// The delete is the first batch entry, so all alias rows of this
							// queue, including queue 0, are replaced. arrUpdateCount[0] is
							// therefore the delete's row count.
							stmt.addBatch(new StringBuffer().append(" Delete from VarAliasTable where QueueID=").append(queueId).toString());
							int tagFlag = 0;
							for(int pack = 0; pack < noOfFields; pack++)
							{
									startIndex = xmlParserInput.getStartIndex("Var", tagFlag, 0);
									endIndex = xmlParserInput.getEndIndex("Var", startIndex, 0);
									toReturn = xmlParserInput.getValueOf("ToReturn",startIndex,endIndex).toUpperCase();
									alias =  xmlParserInput.getValueOf("Alias",startIndex,endIndex);
									param1 = xmlParserInput.getValueOf("Param1",startIndex,endIndex);
									// "CurrentDateTime" becomes the database's current-date
									// expression. Any other Param1 is qualified for the search
									// view. For example, Param1 "VAR_INT1" with Alias "Amount" and
									// ToReturn "Y" adds ",Queueview.VAR_INT1 as Amount" to
									// queueColVars and ",VAR_INT1 as Amount" to wlistColVars.
									queueViewFieldName = (param1.trim().equalsIgnoreCase("CurrentDateTime")? WFSUtil.getDate(dbType) : new StringBuffer().append("Queueview.").append(param1).toString());
									// CreatedDateTime is qualified with ProcessInstanceTable,
									// matching the fixed column lists. Other names go into the
									// worklist views unqualified.
									wlistViewFieldName = (param1.trim().equalsIgnoreCase("CurrentDateTime")? WFSUtil.getDate(dbType) : (param1.trim().equalsIgnoreCase("CreatedDateTime"))? (new StringBuffer().append("ProcessInstanceTable.").append(param1).toString()) : param1);
									xmlParserInput.getValueOf("Type1",startIndex,endIndex).toUpperCase();
									xmlParserInput.getIntOf("Param1Type", 10, true);
									aliasRule = xmlParserInput.getValueOf("AliasRule",startIndex,endIndex);
									if(toReturn.startsWith("Y")){
										// Param1 and Alias are pasted raw into view DDL only when
										// ToReturn starts with "Y". They are checked here first,
										// and a failing name aborts with 400/802 before anything
										// runs. Names that are not returned are only stored
										// through TO_STRING.
										if((!param1.trim().equalsIgnoreCase("CurrentDateTime") && !isSqlIdentifier(param1)) || (!alias.equals("") && !isSqlIdentifier(alias)))
											throw new WFSException(400, 802, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(802));
										// The leading comma is needed because each fixed column
										// list ends without one.
										queueColVars.append(",");
										queueColVars.append(queueViewFieldName);
										wlistColVars.append(",");
										wlistColVars.append(wlistViewFieldName);
									}
									// A Var with an empty Alias is not stored in VarAliasTable. If
									// ToReturn is "Y", its column is still added to the views
									// without an "as".
									if(!alias.equals("")){
										if(toReturn.startsWith("Y")){
											queueColVars.append(new StringBuffer().append(" as ").append(alias).toString());
											wlistColVars.append(new StringBuffer().append(" as ").append(alias).toString());
										}
										stmt.addBatch(new StringBuffer().append(" Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,AliasRule) Values ( ").append(queueId).append(",").append(WFSUtil.TO_STRING(alias,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(toReturn,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(param1,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(aliasRule,true,dbType)).append(" )").toString());
										WFSUtil.printOut(new StringBuffer().append("Insert Query = = = = Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,AliasRule) Values ( ").append(queueId).append(",").append(WFSUtil.TO_STRING(alias,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(toReturn,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(param1,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(aliasRule,true,dbType)).append(" )").toString());
										// The post-increment opens AliasList only for the first
										// alias. Line 306 closes it only if aliasCnt is above
										// zero.
										if(aliasCnt++ == 0)
											tempXML.append("<AliasList>");

										tempXML.append("<AliasName>").append(alias).append("</AliasName>");
									}
									// The next getStartIndex search starts after this Var, so each
									// element is read once and in order.
									tagFlag = endIndex;
								}
								// The batch runs in the order added: the delete first, then one
								// insert per aliased Var.
								int[] arrUpdateCount	= stmt.executeBatch();
								stmt.clearBatch();
								StringBuffer wlistColsTables = new StringBuffer();
								StringBuffer wipColsTables = new StringBuffer();
								StringBuffer queueColsTables = new StringBuffer();
								// All UNION ALL branches must list the same columns in the same
								// order, so wlistColVars is appended to each one. Queue 0 gets no
								// Q_QueueId filter and covers all queues.
								wlistColsTables.append("Select Worklisttable.ProcessInstanceId, Worklisttable.ProcessInstanceId as ProcessInstanceName,");
								wlistColsTables.append(" Worklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
								wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wlistColsTables.append(" IntroducedBy,AssignedUser, Worklisttable.WorkItemId,QueueName,AssignmentType,");
								wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
								wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
								wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
								wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
								wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
								wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
								wlistColsTables.append(wlistColVars);				
								wlistColsTables.append(" from Worklisttable ");				
								wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wlistColsTables.append(" where ");
								wlistColsTables.append(" Worklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wlistColsTables.append(" and Worklisttable.Workitemid = QueueDatatable.Workitemid ");
                                wlistColsTables.append(" and Worklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wlistColsTables.append(queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
                                wlistColsTables.append(" UNION ALL ");

                                wlistColsTables.append("Select Workinprocesstable.ProcessInstanceId,Workinprocesstable.ProcessInstanceId as ProcessInstanceName,");
								wlistColsTables.append(" Workinprocesstable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
								wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wlistColsTables.append(" IntroducedBy,AssignedUser, Workinprocesstable.WorkItemId,QueueName,AssignmentType,");
								wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
								wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
								wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
								wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
								wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
								wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
								wlistColsTables.append(wlistColVars);				
								wlistColsTables.append(" from Workinprocesstable ");				
								wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wlistColsTables.append(" where ");
								wlistColsTables.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wlistColsTables.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
                                wlistColsTables.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wlistColsTables.append(queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
								
								// The pending worklist branch is only added for a positive queue
								// id.
								if(queueId > 0){
									wlistColsTables.append(" UNION ALL ");

                                    wlistColsTables.append("Select PendingWorklisttable.ProcessInstanceId,PendingWorklisttable.ProcessInstanceId as ProcessInstanceName,");
                                    wlistColsTables.append(" PendingWorklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
                                    wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
                                    wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
                                    wlistColsTables.append(" IntroducedBy,AssignedUser, PendingWorklisttable.WorkItemId,QueueName,AssignmentType,");
                                    wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
                                    wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
                                    wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
                                    wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
                                    wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
                                    wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
									wlistColsTables.append(wlistColVars);				
									wlistColsTables.append(" from PendingWorklisttable ");				
									wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
									wlistColsTables.append(" where ");
                                    wlistColsTables.append(" PendingWorklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
                                    wlistColsTables.append(" and PendingWorklisttable.Workitemid = QueueDatatable.Workitemid ");
                                    wlistColsTables.append(" and PendingWorklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                    wlistColsTables.append( queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
								}

				
								wipColsTables.append("Select WorkinProcesstable.ProcessInstanceId,WorkinProcesstable.ProcessInstanceId as WorkItemName,");
								wipColsTables.append(" WorkinProcesstable.ProcessdefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus,");
								wipColsTables.append(" LockStatus,LockedByName,Validtill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wipColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wipColsTables.append(" IntroducedBy,AssignedUser, WorkinProcesstable.WorkItemId, QueueName, AssignmentType,");
								wipColsTables.append("  ProcessInstanceState,QueueType,Status,Q_QueueId, NULL as TurnaroundTime,");
								wipColsTables.append(" ReferredByname,0 as ReferTo, guid,Q_userId ");
								wipColsTables.append(wlistColVars);
								wipColsTables.append(" from Workinprocesstable ");
								 wipColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wipColsTables.append(" where ");
								wipColsTables.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wipColsTables.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
                                wipColsTables.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wipColsTables.append( queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
				
                                queueColsTables.append("Select queueview.ProcessInstanceId,queueview.QueueName,queueview.ProcessName,");
								queueColsTables.append(" ProcessVersion,queueview.ActivityName, statename, queueview.CheckListCompleteFlag, ");
								queueColsTables.append(" queueview.AssignedUser,queueview.EntryDateTime,queueview.ValidTill,queueview.workitemid,");
								queueColsTables.append(" queueview.prioritylevel, queueview.parentworkitemid,queueview.processdefid,");
								queueColsTables.append(" queueview.ActivityId,queueview.InstrumentStatus,queueview.LockStatus,queueview.LockedByName,");
								queueColsTables.append(" queueview.CreatedByName,queueview.CreatedDateTime, queueview.LockedTime,");
								queueColsTables.append(" queueview.IntroductionDateTime,queueview.IntroducedBy ,queueview.assignmenttype,");
								queueColsTables.append("  queueview.processinstancestate, queueview.queuetype , Status ,Q_QueueId , ");	
								queueColsTables.append(" NULL as TurnaroundTime,");	
								queueColsTables.append(" ReferredBy ,");	
								queueColsTables.append(" ReferredTo , ExpectedProcessDelayTime , ExpectedWorkItemDelayTime,  ProcessedBy ,Q_UserID , WorkItemState ");	
								// For queue 0 the search view reads queueview with no alias
								// columns. Otherwise it reads queuetable under the name queueview,
								// so the "Queueview."-qualified alias columns resolve.
								queueColsTables.append( queueId == 0 ? "" : queueColVars.toString());
								queueColsTables.append(" from ");				
								queueColsTables.append(queueId == 0 ? "queueview " : "queuetable queueview").append(WFSUtil.getTableLockHintStr(dbType));
								queueColsTables.append(" where  queueview.referredTo is null ");
								queueColsTables.append(queueId == 0 ? "" : (new StringBuffer().append(" AND Q_QueueId = ").append(queueId)).toString());
									// Each view query is first tried on a temporary view; the queue's view is only replaced if that succeeds.
									final String VIEW_NAME = "WFlistview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(VIEW_NAME).append(" as ").append(wlistColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(VIEW_NAME).toString());

               							try{ stmt.execute(new StringBuffer().append(" Drop view WFWorklistview_").append(queueId).toString()); }catch(Exception noView){}
               							stmt.execute(new StringBuffer().append(" Create view WFWorklistview_").append(queueId).append(" as ").append(wlistColsTables).toString());
										
									}catch(Exception wlist_e){
										wlist_e.printStackTrace();
											try{
												stmt.execute(new StringBuffer().append(" Drop view ").append(VIEW_NAME).toString());
											}catch(Exception xyz){}
											throw wlist_e;
											
									}
								
									final String WIP_VIEW_NAME = "WFProcessview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(WIP_VIEW_NAME).append(" as ").append(wipColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(WIP_VIEW_NAME).toString());
               							try{ stmt.execute(new StringBuffer().append(" Drop view WFWorkinProcessView_").append(queueId).toString()); }catch(Exception noView){}
               							stmt.execute(new StringBuffer().append(" Create view WFWorkinProcessView_").append(queueId).append(" as ").append(wipColsTables).toString());
									}catch(Exception wip_e){
										wip_e.printStackTrace();
											try{
												stmt.execute(new StringBuffer().append(" Drop view ").append(WIP_VIEW_NAME).toString());
											}catch(Exception abc){}
											throw wip_e;
									}								
							
									final String Q_VIEW_NAME = "WFSarchview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(Q_VIEW_NAME).append(" as ").append(queueColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(Q_VIEW_NAME).toString());
               							try{ stmt.execute(new StringBuffer().append(" Drop view WFSearchView_").append(queueId).toString()); }catch(Exception noView){}
               							stmt.execute(new StringBuffer().append(" Create view WFSearchView_").append(queueId).append(" as ").append(queueColsTables).toString());
									}catch(Exception q_e){	
										q_e.printStackTrace();
										try{
											stmt.execute(new StringBuffer().append(" Drop view ").append(Q_VIEW_NAME).toString());
										}catch(Exception xyz){}
										throw q_e;
									}								
									
									// stmt is set to null so the finally block does not close it
									// again.
									stmt.close();
									stmt = null;
									// Log entry 66 carries the queue name and every stored alias
									// name. It is written only when at least one alias was stored.
									if(aliasCnt > 0)
									{
										tempXML.append("</AliasList>");
										WFSUtil.genLog(engineName,con,0,"",0,"",66,participant.getid(),queueId,tempXML.toString(),0,participant.getname());
									}
									// The count logged as AliasCount is the number of rows removed
									// by the delete.
									if(arrUpdateCount[0] > 0)
									{
										logXML.append(new StringBuffer().append("<AliasCount>").append(arrUpdateCount[0]).append("</AliasCount>").toString());
										WFSUtil.genLog(engineName,con,0,"",0,"",67,participant.getid(),queueId,logXML.toString(),0,participant.getname());
									}

									// After the commit, auto-commit is switched back on. The
									// rollback in the finally block then does nothing on success.
									if(!con.getAutoCommit())
									{
										con.commit();
										con.setAutoCommit(true);
									}
							}
			}
		}

			if(mainCode == 0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGen.createOutputFile("WFSetVariableMapping"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(xmlGen.closeOutputFile("WFSetVariableMapping"));
			}

        }catch(SQLException ex){
            WFSUtil.printErr("",ex);
            mainCode = 15;
            subCode = 801;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "FATAL";
			// With vendor error code 0, only SQL state 08S01 gets a description. Any other state
			// leaves errCodeDesc null.
			if(ex.getErrorCode()==0)
			{
				if(ex.getSQLState().equalsIgnoreCase("08S01"))
					errCodeDesc = new StringBuffer().append(new JTSSQLError(ex.getSQLState()).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
			}
			else
				errCodeDesc = ex.getMessage();
        }catch(NumberFormatException nfe){
            WFSUtil.printErr("",nfe);
			mainCode = 400;
            subCode = 802;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = nfe.toString();

        }catch(NullPointerException npe){
            WFSUtil.printErr("",npe);
			mainCode = 400;
            subCode = 803;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = npe.toString();

        }catch(WFSException wfe){
			mainCode = wfe.getMainErrorCode();
			subCode = wfe.getSubErrorCode();
			errMsg = wfe.getErrorMessage();
			typeOfError = wfe.getTypeOfError();
			errCodeDesc = wfe.getErrorDescription();
        }catch(JTSException jte){
            WFSUtil.printErr("",jte);
			mainCode = 400;
            subCode = jte.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = jte.getMessage();
        }catch(Exception ex){
            WFSUtil.printErr("",ex);
			mainCode = 400;
 			subCode = 804;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = ex.toString();
        }catch(Error er){
            WFSUtil.printErr("",er);
			mainCode = 400;
 			subCode = 804;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = er.toString();

        }finally{
		   // This is reached on every path. After an error, auto-commit is still off, so the alias
		   // changes and log entries are rolled back and auto-commit is restored.
		   try{
				if(!con.getAutoCommit())
				{
							con.rollback();
							con.setAutoCommit(true);
				}
					if(stmt != null) { stmt.close(); stmt = null; }

	        	}catch(Exception ee){}
            // Errors are reported only here, by throwing after the cleanup. So outputXML is
            // non-null whenever line 402 runs.
            if(mainCode != 0)
			   throw new WFSException(mainCode,subCode,typeOfError,errMsg,errCodeDesc);

		}
	  	return outputXML.toString();
	}

	/**
	 * The name is accepted after trimming if it starts with a letter or '_' and continues with
	 * letters, digits, '_', '$' or '#'. "VAR_INT1" passes, while "1abc", "a b", "x;y" and "" fail.
	 * Character.isLetter also admits non-ASCII letters.
	 */
	private static boolean isSqlIdentifier(String name)
	{
		String s = name.trim();
		if(s.length() == 0)
			return false;
		char c = s.charAt(0);
		if(!(Character.isLetter(c) || c == '_'))
			return false;
		for(int i = 1; i < s.length(); i++)
		{
			c = s.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#'))
				return false;
		}
		return true;
	}

 

	// Older variant: locks the next unlocked workitem for the session user and builds its XML reply.
	public String WFGetNextUnlockedWorkitemold(Connection con,XMLParser inMsg,XMLGenerator util) throws JTSException, WFSException
	{
		StringBuffer outMessage = null ;

		Statement myStmt = null;
		ResultSet myRs = null;

		int mainCode = 0;
		int subCode = 0;
		String mainErrStr = null ;
		String subErrStr = null;
		String sErrorType = "TEMPORARY";	//Default error type

		StringBuffer instrumentSB = null;

		try
		{
			String mainTag = "WFGetNextUnlockedWorkitem";	//Name of main tag

			/**
			*  1. Reads input XML message..
			*/

			int iSessionId = inMsg.getIntOf("SessionId", 0, false);	//Gets session id of the user
			String sEngineName = inMsg.getValueOf("EngineName");	//Gets engine name

			int iDBId = ServerProperty.getReference().getDBType(sEngineName); //Gets database type no.
			WFParticipant userInfo =  WMUser.WFCheckUpdateSession(con, iSessionId, iDBId);	//Gets the info of the user whose session id is in the message

			if( userInfo== null ||  (userInfo).gettype() != 'U'){		//Check for user authorization related error

				mainCode = 11;
				subCode = 0;
				mainErrStr = WFSErrorMsg.getMessage(mainCode);
				subErrStr = WFSErrorMsg.getMessage(subCode);
				sErrorType = "TEMPORARY";
			}
			else
			{
				//The user is a proper user. Represents UserId and UserName respectively
				int iUserId = userInfo.getid();
				String sUserName = userInfo.getname();

				int iLastWorkItem = inMsg.getIntOf("LastWorkItem", 0, true);
				String sLastValue = inMsg.getValueOf("LastValue", "", true);
				String sLastProcessInstance = inMsg.getValueOf("LastProcessInstance","", true);
				char cSortOrder = inMsg.getCharOf("SortOrder", 'A', true);
				int iOrderBy = inMsg.getIntOf("OrderBy", 18, true);
				char cDataFlag = inMsg.getCharOf("DataFlag", 'N', true);
				int iQueueId = inMsg.getIntOf("QueueId", 0, true);

				//Note the last records are not present for First request

				String whereQuery =  " ( Q_Userid = "+iUserId+" OR Q_QueueId in (Select QueueID from QUserGroupView where UserId = "+iUserId+ ")) ";

				/** For Queue related */
				String whereClause = WFSUtil.getFilter(inMsg, con, iDBId);

				String orderByStr = " PriorityLevel ";

				char cQueueType = '\0';
				String sFilterClause = "";

				/**
				* 2. If a queue is selected, checks for user's queue and, for a filter based queue, forms 'sFilterClause'.
				*/

				myStmt = con.createStatement();

				if(iQueueId > 0 ) // for Queue Instruments
				{
					// Checking whether the user is associated with a queue
					myRs = myStmt.executeQuery("Select QueueId from UserQueuetable "+ WFSUtil.getTableLockHintStr(iDBId) + " where UserId = "+iUserId +WFSUtil.getQueryLockHintStr(iDBId));
					if( myRs.next() )
					{
						/* 2.1 Restricts the main where query to the selected queue */
						whereQuery = " Q_QueueId = "+iQueueId ;
					}
					else
					{
						//Error condition user is not part of SelQueue
						mainCode = 18;
						subCode = 810;
						mainErrStr = WFSErrorMsg.getMessage(mainCode);
						subErrStr = WFSErrorMsg.getMessage(subCode);
						sErrorType = "TEMPORARY";
					}
					if( myRs != null)
						myRs.close();


					/* 2.2. Checks for the queuetype of 'SelQueue' */
					myRs = myStmt.executeQuery("Select Queuename,QueueType,FilterOption from QueueDeftable "+ WFSUtil.getTableLockHintStr(iDBId) + " where QueueID = "+iQueueId+WFSUtil.getQueryLockHintStr(iDBId));
					if( myRs.next() )
					{
						myRs.getString(1);
						String sQType = myRs.getString(2);
						cQueueType = myRs.wasNull() ? '\0' : sQType.charAt(0);
						//Here if Queue Type is free then the OrderBy is Replaced with CreatedDateTime
						iOrderBy = cQueueType == 'F' ? 18 : iOrderBy;
						cSortOrder = cQueueType == 'F' ? 'A' : cSortOrder;

						int iFilterOption = myRs.getInt(3);
						if(( iFilterOption == 2 || iFilterOption == 3))
						{
							sFilterClause = "and filterValue "+ ( iFilterOption == 3 ? " != " : " = ")+iUserId;
						}
					}
					if( myRs != null)
						myRs.close();
				}
				//Else no interest of queue at all
 				if( mainCode == 0 )
				{
					/**
					* 3. Form the order clause.
					*/

					String cursorPos = "";
					String sortOrder = cSortOrder == 'A'? " ASC ": " DESC ";
					String compOp = cSortOrder == 'A'?" > ": " < ";

					String priorityOrderClause = " ORDER BY PriorityLevel DESC ";

					String lastValStr;

					switch( iOrderBy )
					{
						case 1:
						 	lastValStr = (sLastValue.equals("")) ? "" : new BigDecimal(sLastValue.trim()).toPlainString();
							orderByStr = " PriorityLevel ";
						 	break;
						case 2:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue,true, iDBId);
							orderByStr = " ProcessInstanceId ";
						 	break;
						case 3:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " ActivityName ";
							break;
						case 4:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " LockedByName ";
							break;
						case 5:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " IntroducedBy ";
						 	break;
						case 6:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " InstrumentStatus ";
						 	break;
						case 7:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " CheckListCompleteFlag  ";
						 	break;
						case 8:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " LockStatus ";
						 	break;
						case 9:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_NUMBER(sLastValue, true, iDBId);
						 	orderByStr = " WorkItemState ";
						 	break;
						case 10:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " EntryDateTime ";
						 	break;
						case 11:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " ValidTill ";
							break;
						case 12:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " LockedTime ";
							break;
						case 13:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " IntroductionDateTime ";
							break;
						case 17:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING(sLastValue, true, iDBId);
						 	orderByStr = " Status ";
							break;
						case 18:
							lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_DATE(sLastValue, true, iDBId);
						 	orderByStr = " CreatedDateTime ";
							break;
						default :
							if( iOrderBy > 100 )			//For ID's greater than 100 -> Variables were selected.
							{
								myRs = myStmt.executeQuery( "Select Alias from VarAliasTable order by id asc" );
								int counter = 0;
								while( myRs.next() )
								{
									counter++;
									if( counter == iOrderBy - 100 )
									{
										orderByStr = "\""+myRs.getString(1).trim()+"\"";
									}
								}
								
								if( myRs != null)
									myRs.close();

								if( counter < (iOrderBy - 100) )
									throw new WFSException(800, 802, "TEMPORARY",WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));

								lastValStr = (sLastValue.equals("")) ? "" : WFSUtil.TO_STRING( sLastValue, true, iDBId );
								break;
							}
							throw new WFSException(800, 802, "TEMPORARY",WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(802));
					}

					//Case 1 : When Sort Order is Priority Level then first sorting should be on the basis of Priority level
					//After that sorting should be done on the basis of Process Instance ID and then Work Item Id

					//Case 2 : When sort order is Process Instance Id then sorting should be on the basis of Process Instance ID
					//After that sorting should be done on the basis of Work Item Id

					//Case 3 : Otherwise, First sorting should be done on the basis of the order by Parameter and then sorting should be done on the basis of Process Instance Id
					//After that sorting should be done on the basis of Work Item Id

					String orderByClause;
					if (iOrderBy == 1) //Priority Level
						orderByClause = " ORDER BY PriorityLevel "+sortOrder+", ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;
					else if (iOrderBy == 2) //Process Instance Id
						orderByClause = " ORDER BY ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;
					else
						orderByClause = " ORDER BY " +orderByStr+sortOrder+", ProcessInstanceID "+sortOrder+", WorkItemID "+sortOrder;


					/**
					* 4. Forms the proper cursor position.
					*/


					// Checking for last cursor position and forming the query for fetching next set of records
					if( !sLastProcessInstance.equals("")  &&  cQueueType != 'F' )
					{

						if( !lastValStr.equals("")  )
						{
							cursorPos = " AND ( ( "+orderByStr+" = "+lastValStr+" AND ProcessInstanceID = " +WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) +" AND WorkItemID "+compOp+" "+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" = "+lastValStr+" AND ProcessInstanceID "+compOp+WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) + "  ) OR "
								+"( "+orderByStr+ compOp +lastValStr+" ) ) ";
						}
						else
						{
							if( cSortOrder == 'A' )	//Asc
								cursorPos = " AND ( ( "+orderByStr+" is null AND ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true, iDBId) + " AND WorkItemID "+compOp+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" is null AND ProcessInstanceID "+ compOp + WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + "  ) OR "
								+"( "+orderByStr+" is not null ) ) ";
							else
								cursorPos = " AND ( ( "+orderByStr+" is null AND ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + " AND WorkItemID "+compOp+iLastWorkItem+" ) OR "
								+ " ( "+orderByStr+" is null AND ProcessInstanceID "+ compOp + WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) + " )) ";
						}
					}

					String checkCursorPos = "";

					if( !sLastProcessInstance.equals("") )
						checkCursorPos = cursorPos + " AND NOT( ProcessInstanceID = "+WFSUtil.TO_STRING(sLastProcessInstance,true,iDBId) +" AND WorkItemID = "+iLastWorkItem+" ) "+orderByClause;
					else
						checkCursorPos = cursorPos + orderByClause;

					String stmtQuery = "";
					String selectQuery;

					if( cQueueType == 'F' )
					{
						// Free queue: high priority workitems are tried first
						stmtQuery = whereQuery +sFilterClause+" and PriorityLevel > 1 "+priorityOrderClause;
						selectQuery = whereQuery + sFilterClause + checkCursorPos;
					}
					else
					{
						selectQuery = whereQuery + sFilterClause + whereClause + checkCursorPos;
					}

					int totalWorkitemSelected = 0;
					int iFetchNo = 1;

					boolean fetchFlag = false;

					// Marks the inserted row so that it can be read back
					long currentTimeStamp = System.currentTimeMillis();

					if( cQueueType == 'F' )	//Queue Is Free
					{
						totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
																+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
																+ "Statename,ExpectedWorkitemDelay,"
																+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
																+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
																+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
																+ WFSUtil.TO_STRING(sUserName,true,iDBId)+",FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+","
																+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+",'Y',"+WFSUtil.getDate(iDBId)+","
																+ "Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
																+ WFSUtil.getTableLockHintStr( iDBId )	+ " where 1 = 1 "
																+ " AND " + stmtQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")
																+ WFSUtil.getQueryLockHintStr( iDBId ) );
						
						if( totalWorkitemSelected <= 0 )
						{
							// Nothing of high priority, fetch by the cursor position instead
							totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																	+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																	+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																	+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
																	+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
																	+ "Statename,ExpectedWorkitemDelay,"
																	+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
																	+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
																	+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
																	+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
																	+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
																	+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
																	+ WFSUtil.TO_STRING(sUserName,true,iDBId)+",FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+","
																	+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+","+WFSUtil.TO_STRING("Y",true,iDBId)+","+WFSUtil.getDate(iDBId)+","
																	+ "Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
																	+ WFSUtil.getTableLockHintStr( iDBId )	+ " where 1 = 1 "
																	+ " AND " + selectQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")
																	+ WFSUtil.getQueryLockHintStr( iDBId ) );
							if( totalWorkitemSelected > 0 )
							{
									fetchFlag = true;
							}
						}
						else
						{
								fetchFlag = true;
						}
					}
					else
					{
						totalWorkitemSelected = myStmt.executeUpdate("Insert into WorkinProcesstable (ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
						+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
						+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
						+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"
						+ "AssignedUser,FilterValue,CreatedDateTime,WorkItemState,"
						+ "Statename,ExpectedWorkitemDelay,"
						+ "PreviousStage,LockedByName,LockStatus,LockedTime,Queuename,Queuetype,guid) "
						+ "Select "+WFSUtil.getFetchPrefixStr(iDBId, iFetchNo)
						+ " ProcessInstanceId,WorkItemId,ProcessName,ProcessVersion,ProcessDefID,"
						+ "LastProcessedBy,ProcessedBy,ActivityName,ActivityId,"
						+ "EntryDateTime,ParentWorkItemId,AssignmentType,CollectFlag,"
						+ "PriorityLevel,ValidTill,Q_StreamId,Q_QueueId,"+iUserId+","
						+ WFSUtil.TO_STRING(sUserName,true,iDBId)+" ,FilterValue,CreatedDateTime,2,"+WFSUtil.TO_STRING("RUNNING",true,iDBId)+" , "
						+ "ExpectedWorkitemDelay,PreviousStage,"+WFSUtil.TO_STRING(sUserName,true,iDBId)+","+WFSUtil.TO_STRING("Y",true,iDBId)+","+WFSUtil.getDate(iDBId)
						+ ","+"Queuename,Queuetype, "+ currentTimeStamp +" from Worklisttable "
						+ WFSUtil.getTableLockHintStr( iDBId ) + " where 1 = 1"
						+ " AND " + selectQuery + WFSUtil.getFetchSuffixStr(iDBId,iFetchNo," And ")	+ WFSUtil.getQueryLockHintStr( iDBId ) );
						if( totalWorkitemSelected > 0 )
						{
								fetchFlag = true;
						}
					}

					if (fetchFlag == true)
					{
						myRs = myStmt.executeQuery("Select * from WFWorkinProcessView_"+iQueueId+"  "
																		+ WFSUtil.getTableLockHintStr( iDBId )
																		+ " where guid = "+currentTimeStamp+" and Q_userId="+iUserId
																		+ WFSUtil.getQueryLockHintStr( iDBId ));

						ResultSetMetaData myRsmd = null;

						// Metadata is needed only when queue data is requested
						if( cDataFlag == 'Y')
							myRsmd = myRs.getMetaData();
						int colCount = cDataFlag != 'Y' ? 0 : myRsmd.getColumnCount();

						if( myRs.next() )
						{
								mainCode = 0;

								instrumentSB = new StringBuffer(500);
								instrumentSB.append("<Instrument>\n");

								String processInstanceId = myRs.getString(1);
								instrumentSB.append( util.writeValueOf("ProcessInstanceId", processInstanceId ) );

								String instrumentName = myRs.getString(2);
								instrumentSB.append(util.writeValueOf("WorkItemName", instrumentName));

								int processDefId = myRs.getInt(3);
								instrumentSB.append(util.writeValueOf("RouteId", String. valueOf( processDefId )));

								instrumentSB.append(util.writeValueOf("RouteName", myRs.getString(4)));

								int activityId = myRs.getInt(5);
								instrumentSB.append(util.writeValueOf("WorkStageId", String. valueOf( activityId )));

								String activityName = myRs.getString(6);
								instrumentSB.append(util.writeValueOf("ActivityName", activityName));

								instrumentSB.append(util.writeValueOf("PriorityLevel", myRs.getString(7))) ;

								instrumentSB.append(util.writeValueOf("InstrumentStatus", myRs.getString(8)));

								instrumentSB.append(util.writeValueOf("LockStatus", myRs.getString(9)));

								instrumentSB.append(util.writeValueOf("LockedByUserName", myRs.getString(10)));

								instrumentSB.append(util.writeValueOf("ExpiryDateTime", myRs.getString(11)));

								instrumentSB.append(util.writeValueOf("CreatedByUserName", myRs.getString(12)));

								instrumentSB.append(util.writeValueOf("CreationDateTime", myRs.getString(13)));

								instrumentSB.append(util.writeValueOf("WorkitemState", myRs.getString(14)));

								String checkListCompleteFlag = myRs.getString(15);
								instrumentSB.append(util.writeValueOf("CheckListCompleteFlag", checkListCompleteFlag));

								instrumentSB.append(util.writeValueOf("EntryDateTime", myRs.getString(16)));

								instrumentSB.append(util.writeValueOf("LockedTime", myRs.getString(17)));

								instrumentSB.append(util.writeValueOf("IntroductionDateTime", myRs.getString(18)));

								instrumentSB.append(util.writeValueOf("IntroducedBy", myRs.getString(19)));

								instrumentSB.append(util.writeValueOf("AssignedTo", myRs.getString(20)));


								int instrumentId = myRs.getInt(21);
								instrumentSB.append(util.writeValueOf("WorkItemId", String.valueOf(instrumentId)));

								String queueName = myRs.getString(22);
								instrumentSB.append(util.writeValueOf("QueueName", queueName));

								instrumentSB.append(util.writeValueOf("AssignmentType", myRs.getString(23)));

								instrumentSB.append(util.writeValueOf("ProcessInstanceState", myRs.getString(24)));

								instrumentSB.append(util.writeValueOf("QueueType", myRs.getString(25)));

								instrumentSB.append(util.writeValueOf("Status", myRs.getString(26)));

								int queueId = myRs.getInt(27);
								instrumentSB.append(util.writeValueOf("QueueId", String.valueOf(queueId)));

								instrumentSB.append(util.writeValueOf("Turnaroundtime", myRs.getString(28)));

								instrumentSB.append(util.writeValueOf("Referredby", myRs.getString(29)));

								instrumentSB.append(util.writeValueOf("Referredto", myRs.getString(30)));

								// Queue data columns follow the fixed ones
								instrumentSB.append("<Data>\n");
								for( int i = 0; i < (colCount - 32); i++ )
								{
									instrumentSB.append("<QueueData>\n");
									instrumentSB.append( util.writeValueOf("Name", myRsmd.getColumnLabel( 33 + i)) );
									instrumentSB.append( util.writeValueOf("Value", myRs.getString( 33 + i)) );
									instrumentSB.append("\n</QueueData>\n");
								}
								instrumentSB.append("</Data>\n");
								instrumentSB.append("</Instrument>\n");

								if( myRs != null)
									myRs.close();

								myStmt.close();

								WFSUtil.genLog( sEngineName,con, processDefId, processInstanceId, activityId, activityName, 7, iUserId, queueId, queueName, instrumentId, sUserName );
						}
					}
					else
					{
						myStmt.close();

						mainCode = 18;
						subCode = 0;
						mainErrStr = WFSErrorMsg.getMessage(mainCode);
						subErrStr = WFSErrorMsg.getMessage(subCode);
						sErrorType = "TEMPORARY";
					}
			   }
			}

			if( mainCode == 0 )
			{
				outMessage = new StringBuffer(500);
				outMessage.append(util.createOutputFile(mainTag));
				outMessage.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outMessage.append(instrumentSB);
				outMessage.append(util.closeOutputFile(mainTag));
			}
		}//endof try
		catch(SQLException se)
		{
			WFSUtil.printErr("", se);
			mainCode = 15;
			subCode = 801;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "FATAL";

			if( se.getErrorCode() == 0 )
			{
				if( se.getSQLState().equalsIgnoreCase("08S01") )
					subErrStr = new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
			}
			else
				subErrStr = se.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 802;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 803;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.toString();
		}
		catch(WFSException ne)
		{
			mainCode = 18;
			subCode = 0;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException ne)
		{
			mainCode = 400;
			subCode = ne.getErrorCode();
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = ne.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = e.toString();
		}
		catch(Error te)
		{
			WFSUtil.printErr("", te);
			mainCode = 400;
			subCode = 804;
			mainErrStr = WFSErrorMsg.getMessage(mainCode);
			sErrorType = "TEMPORARY";
			subErrStr = te.toString();
		}
		finally
		{
			try
			{
				if( !con.getAutoCommit() )
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if( myStmt != null )
				{
					myStmt.close();
					myStmt = null;
				}

			}
			catch( Exception e){}

			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, sErrorType, mainErrStr, subErrStr);
			}
		}//endof finally
		return outMessage.toString() ;
	}

    /**
     * Links ('A') or delinks ('D') the process instances given as LinkedProcessInstanceID
     * to or from the parent work item given by ProcessInstanceID and WorkItemID.
     * The operation is read from the Operation field.
     */
    public String WFLinkWorkitem(Connection sqlConnection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {
        // Variable Definition Section
        StringBuffer wfXMLResponse = null;

        PreparedStatement sqlStmtQueue = null;
        PreparedStatement sqlStmtQueueTab = null;
        PreparedStatement sqlStmtPI = null;
        
        ResultSet resultSet1 = null;

        int mainCode = 0;
        int subCode = 0;
        String errMsg = null;
        String errDesc = null;
        String errType = "TEMPORARY";
        try {
            WFParticipant participant;
            int userId;
            String userName;
            String parentProcessInstanceId;
            int parentWorkItemId;
            String childProcessInstanceId;
            StringBuffer failNodes = new StringBuffer();

            // Get Parameter
            int noOfFields;
            
            int wfSessionId = parser.getIntOf("SessionId", 0, true);
            String wfEngineName = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(wfEngineName);
            char wfType = parser.getCharOf("Operation", 'A', true);

            // Validate Session
            char omniService = parser.getCharOf("OmniService", 'N', true);
            if(omniService == 'Y') {
                participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale
                        .getDefault().toString());
            }else {
                participant = WFSUtil.WFCheckSession(sqlConnection, wfSessionId);                
            }
            // only users and process servers may link work items
            if (!(participant == null || !(participant.gettype() == 'U' || participant.gettype() == 'P'))) {
                if (participant.gettype() == 'P') {
                    userId = 0;
                    userName = "System";
                } else {
                    userId = participant.getid();
                    userName = participant.getname();
                }

                noOfFields = parser.getNoOfFields("LinkedProcessInstanceID");
                parentProcessInstanceId = parser.getValueOf("ProcessInstanceID", "", false);

                parentWorkItemId = parser.getIntOf("WorkItemID", 0, false);
                
                childProcessInstanceId = parser.getFirstValueOf("LinkedProcessInstanceID");
                // query to check whether the parent WorkItem exists in queue table
                sqlStmtQueue = sqlConnection.prepareStatement(" Select DISTINCT ProcessDefId , ActivityID , ActivityName from queueview" + " where ProcessInstanceId = ? and WorkItemID = ?" + " "+WFSUtil.getQueryLockHintStr(dbType));
                if (sqlConnection.getAutoCommit())
                    sqlConnection.setAutoCommit(false);

                // query to insert into or delete from WFLinksTable
                switch (wfType) {
                case 'A':
                    sqlStmtQueueTab = sqlConnection.prepareStatement(" Insert into WFLinkstable" +
                            " Select ? , ? " + WFSUtil.getDummyTableName(dbType)+
                            " where not exists ( Select * from WFLinkstable" +
                            " where ChildProcessInstanceID = ? and ParentProcessInstanceId = ? ) ");
                    break;
                case 'D':
                    sqlStmtQueueTab = sqlConnection.prepareStatement(" Delete from WFLinksTable " +
                    		" where ChildProcessInstanceID in ( ?, ? ) and ParentProcessInstanceId in ( ?, ? ) ");
                    break;
                default:
                    break;
                }

                // query to check whether the child is in the Process instance table or the history table
                sqlStmtPI = sqlConnection.prepareStatement(
                                "Select 1 from ProcessInstanceTable "+WFSUtil.getTableLockHintStr(dbType)
                               +" where ProcessInstanceId = ? " 
                               +" UNION ALL Select 1 from QueueHistoryTable "+WFSUtil.getTableLockHintStr(dbType)
                               +" where ProcessInstanceId = ? "+WFSUtil.getQueryLockHintStr(dbType));

                // validate parent Workitem
                WFSUtil.DB_SetString(1, parentProcessInstanceId, sqlStmtQueue, dbType);
                sqlStmtQueue.setInt(2, parentWorkItemId);
                sqlStmtQueue.execute();

                resultSet1 = sqlStmtQueue.getResultSet();
                int processDefId, activityId;
                String activityName;

                if (resultSet1 != null && resultSet1.next()) {
                    processDefId = resultSet1.getInt(1);
                    activityId = resultSet1.getInt(2);
                    activityName = resultSet1.getString(3);
                    resultSet1.close();
                    resultSet1 = null;
                   
                    // process each child
                    while (noOfFields-- > 0) {
                        // check whether the child is already in the Process instance table or not
                        WFSUtil.DB_SetString(1, childProcessInstanceId, sqlStmtPI, dbType);
                        WFSUtil.DB_SetString(2, childProcessInstanceId, sqlStmtPI, dbType);
                        sqlStmtPI.execute();
                        resultSet1 = sqlStmtPI.getResultSet();
                        if (resultSet1.next()) {
                            resultSet1.getInt(1);
                            int updStatus = 0;
                            switch (wfType) {
                            case 'A':    
                                // Do nothing if the parent and child are same
                                if(parentProcessInstanceId.equalsIgnoreCase(childProcessInstanceId))
                                    break;   
                                try {
                                    WFSUtil.DB_SetString(1, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(2, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(3, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                    WFSUtil.DB_SetString(4, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                    // execute the same in update mode
                                    updStatus = sqlStmtQueueTab.executeUpdate();
                                    break;
                                } catch (SQLException wfsValException) {
                                    // Do nothing if the duplicate entry exists
                                    break;
                                }
                            case 'D':
                                WFSUtil.DB_SetString(1, childProcessInstanceId, sqlStmtQueueTab, dbType);
                                WFSUtil.DB_SetString(2, parentProcessInstanceId, sqlStmtQueueTab, dbType);
                                WFSUtil.DB_SetString(3, childProcessInstanceId, sqlStmtQueueTab, dbType); 
                                WFSUtil.DB_SetString(4, parentProcessInstanceId, sqlStmtQueueTab, dbType);

                                updStatus = sqlStmtQueueTab.executeUpdate();
                                break;
                            default:
                                break;
                            }
                            if (wfType == 'A') {
                                if (updStatus == 0)
                                    failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                            childProcessInstanceId));
                                else
                                    WFSUtil.genLog(wfEngineName,sqlConnection, processDefId, parentProcessInstanceId, activityId, activityName,
                                            36, userId, 0, childProcessInstanceId, 0, userName);
                            } else if (wfType == 'D') {
                                if (updStatus == 0)
                                    failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                            childProcessInstanceId));
                                else
                                    WFSUtil.genLog(wfEngineName,sqlConnection, processDefId, parentProcessInstanceId, activityId, activityName,
                                            37, userId, 0, childProcessInstanceId, 0, userName);
                            }
                        } // child does not exist in ProcessInstanceTable or QueueHistoryTable
                        else // Appended to Error String
                        {
                            failNodes.append(generator.writeValueOf("FailedProcessInstance",
                                    childProcessInstanceId));
                        }
                        if (resultSet1 != null) {
                            resultSet1.close();
                            resultSet1 = null;
                        }
		                childProcessInstanceId = parser.getNextValueOf("LinkedProcessInstanceID");
                    }
                } else { // parent workitem does not exist
                    mainCode = 4;
                    subCode = 0;
                    errMsg = WFSErrorMsg.getMessage(mainCode);
                    errDesc = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (resultSet1 != null) {
                    resultSet1.close();
                    resultSet1 = null;
                }
            } else {
                mainCode = 11;
                subCode = 0;
                errMsg = WFSErrorMsg.getMessage(mainCode);
                errDesc = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            /*
             * The failed process instances are listed in a FailedList element
             * of the output, together with a failure error code.
             */
            if (mainCode == 0) {
                wfXMLResponse = new StringBuffer(500);
                if (failNodes.length() != 0) {
                    wfXMLResponse.append(generator.writeError("WFLinkWorkitem", 820, 0, 
                             "TEMPORARY", WFSErrorMsg.getMessage(820),
                             null));
                    wfXMLResponse.delete(wfXMLResponse.indexOf("</WFLinkWorkitem_Output>"), wfXMLResponse.length());
                    wfXMLResponse.append("<FailedList>");
                    wfXMLResponse.append(failNodes.toString());
                    wfXMLResponse.append("</FailedList>");
                } else {        
                    // form the response XML message for success
                    wfXMLResponse.append(generator.createOutputFile("WFLinkWorkitem")); 
                    wfXMLResponse.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                }
                wfXMLResponse.append(generator.closeOutputFile("WFLinkWorkitem"));
            }
            if (!sqlConnection.getAutoCommit()) {
                sqlConnection.commit();
                sqlConnection.setAutoCommit(true);
            }
        }

        // Exception Handling Section
        catch (SQLException sqlExp) {
            WFSUtil.printErr("", sqlExp);
            mainCode = 15;
            subCode = 801;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (sqlExp.getErrorCode() == 0) {
                if (sqlExp.getSQLState().equalsIgnoreCase("08S01")) {
                    errDesc = new JTSSQLError(sqlExp.getSQLState()).getMessage() + "(SQL State : "
                            + sqlExp.getSQLState() + ")";
                }
            } else {
                errDesc = sqlExp.getMessage();
            }
        } catch (NumberFormatException numberFormatException) {
            WFSUtil.printErr("", numberFormatException);
            mainCode = 400;
            subCode = 802;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = numberFormatException.toString();
        } catch (NullPointerException nullPointerException) {
            WFSUtil.printErr("", nullPointerException);
            mainCode = 400;
            subCode = 803;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = nullPointerException.toString();
        } catch (WFSException pme) {
            mainCode = pme.getMainErrorCode();
            subCode = pme.getSubErrorCode();
            errMsg = pme.getErrorMessage();
            errType = pme.getTypeOfError();
            errDesc = pme.getErrorDescription();
        } catch (JTSException excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = excp.getErrorCode();
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = excp.getMessage();
        } catch (Exception excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = excp.toString();
        }catch (Error er) {
            WFSUtil.printErr("", er);
            mainCode = 400;
            subCode = 804;
            errMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            errDesc = er.toString();
        }finally {
            // Roll back uncommitted changes and close statement objects
            try {
                if (!sqlConnection.getAutoCommit()) {
                    sqlConnection.rollback();
                    sqlConnection.setAutoCommit(true);
                }
            } catch (Exception ignored) {}
            try {
                if (sqlStmtQueue != null) {
                  sqlStmtQueue.close(); // close prepared statement
                  sqlStmtQueue = null;
                }
                if (sqlStmtQueueTab != null) {
                    sqlStmtQueueTab.close(); // close prepared statement
                    sqlStmtQueueTab = null;
                }
                if (sqlStmtPI != null) {
                    sqlStmtPI.close(); // close prepared statement
                    sqlStmtPI = null;
                }
            } catch (Exception ignored) {}
          
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, errMsg, errDesc);
            }
        }
        return wfXMLResponse.toString(); 
    }

	// ---------------------------------------------------------------------------------
	// Lists the workitems linked to the given process instance, as parent or as child.
	// ---------------------------------------------------------------------------------
    	public String WFGetLinkedWorkitems(Connection con, XMLParser parser, XMLGenerator output) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
    	    String description = null;
		String typeofError = "TEMPORARY";
		StringBuffer outputXML=null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String queryStr = null;
		StringBuffer outputXML1=null;
		try {
			// Read the input parameters
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engine_name = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine_name);
		
			// Check if valid session
			WFParticipant sessionInfo = WFSUtil.WFCheckSession(con, sessionId);
			if (sessionInfo != null
					&& sessionInfo.gettype() == 'U') {
				sessionInfo.getid();
				sessionInfo.getname();

				int noOfRecordsToFetch = parser.getIntOf(
						"NoOfRecordsToFetch", ServerProperty.getReference()
								.getBatchSize(), true);
				int lastWorkItem = parser.getIntOf("LastWorkItem", 0, true);
				String lastValue = parser
						.getValueOf("LastValue", "", true);
				String lastProcessInstance = parser.getValueOf(
						"LastProcessInstance", "", true);
				char sortOrder = parser.getCharOf(
						"SortOrder", 'D', true);
				int orderBy = parser.getIntOf("OrderBy", 1,
						true);
				String processInstanceId = parser.getValueOf(
						"ProcessInstanceID", "", false);

				String order = (sortOrder == 'A') ? " ASC "
						: " DESC ";

				String comparison = (sortOrder == 'A') ? " > "
						: " < ";

				String orderBy_field = " PriorityLevel ";

				String value = "";

				// A requested count that is zero, negative or above the server batch size falls
				// back to the batch size, so a page never exceeds it.
				if (noOfRecordsToFetch > ServerProperty.getReference().getBatchSize()
						|| noOfRecordsToFetch <= 0)
					noOfRecordsToFetch = ServerProperty.getReference().getBatchSize();

				switch (orderBy) {
				// A non-numeric LastValue throws NumberFormatException here, which is reported as
				// main code 400, sub code 802.
				case 1:
					orderBy_field = " PriorityLevel ";
					// the value goes into the query unquoted, so it has to be a number
					value = (lastValue.equals("")) ? "" : String
							.valueOf(Integer.parseInt(lastValue));
					break;
				case 2:
					orderBy_field = " ProcessInstanceId ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 3:
					orderBy_field = " ActivityName ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 4:
					orderBy_field = " LockedByName ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 5:
					orderBy_field = " IntroducedBy ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 6:
					orderBy_field = " InstrumentStatus ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 7:
					orderBy_field = " CheckListCompleteFlag  ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 8:
					orderBy_field = " LockStatus ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 9:
					orderBy_field = " WorkItemState ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_NUMBER(lastValue, true, dbType);
					break;
				case 10:
					orderBy_field = " EntryDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 11:
					orderBy_field = " ValidTill ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 12:
					orderBy_field = " LockedTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 13:
					orderBy_field = " IntroductionDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 17:
					orderBy_field = " Status ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 18:
					orderBy_field = " createdDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				// Any other OrderBy, including 14 to 16, is rejected with 800/802 before any query
				// is built.
				default:
					throw new WFSException(800,
							802,
							"TEMPORARY",
							WFSErrorMsg.getMessage(800),
							WFSErrorMsg
									.getMessage(802));
				}

				// Sorting by ProcessInstanceID already orders by that column, so only WorkItemID
				// is added as a tie-break.
				if (orderBy == 2) {
					queryStr = " ORDER BY ProcessInstanceID " + order
							+ ", WorkItemID " + order;
				} else {
					// ProcessInstanceID and WorkItemID are appended as tie-breaks so that every
					// row has a unique sort position, which the continuation condition below
					// relies on.
					queryStr = " ORDER BY " + orderBy_field + order
							+ ", ProcessInstanceID " + order + ", WorkItemID "
							+ order;
				}

				// continue after the last workitem of the previous batch
				if (!lastProcessInstance.equals("")) {
					// This resumes after the row (LastValue, LastProcessInstance, LastWorkItem) in
					// the same sort order. When LastValue is empty, that row's sort column is
					// taken to have been null. The null branches assume that on dbType 1 nulls
					// sort before non-null values in ascending order, and after them on other
					// database types. The comparison operator and the null/not-null tails must
					// stay consistent with the ORDER BY clause, or rows would be skipped or
					// repeated between pages.
					queryStr = (value.equals("")) ? (" AND ( ( "
							+ orderBy_field + " is null AND "
							+ "ProcessInstanceID = "
							+ WFSUtil.TO_STRING(lastProcessInstance, true,
									dbType) + " AND WorkItemID " + comparison
							+ lastWorkItem
							+ " ) OR  ( "
							+ orderBy_field
							+ " is null AND ProcessInstanceID "
							+ comparison
							+ WFSUtil.TO_STRING(lastProcessInstance, true,
									dbType)
							+ " )"
							+ (((sortOrder == 'A') ? ((dbType == 1) ? (" OR ("
									+ orderBy_field + " is not null )")
									: "")
									: ((dbType == 1) ? ""
											: (" OR (" + orderBy_field + " is not null )"))))
							+ ") "
							+ queryStr)
							: (" AND ( ( "
									+ orderBy_field
									+ " = "
									+ value
									+ " AND ProcessInstanceID = "
									+ WFSUtil.TO_STRING(lastProcessInstance,
											true, dbType) + " AND WorkItemID "
									+ comparison + " " + lastWorkItem
									+ " ) OR  ( " + orderBy_field + " = "
									+ value
									+ " AND ProcessInstanceID " + comparison
									+ WFSUtil.TO_STRING(lastProcessInstance,
											true, dbType)
									+ " ) OR ( " + orderBy_field + comparison
									+ value
									+ " ) "
									+ (((sortOrder == 'A') ? ((dbType == 1) ? ""
											: (" OR (" + orderBy_field + " is null )"))
											: ((dbType == 1) ? (" OR ("
													+ orderBy_field + " is null )")
													: "")))
									+ " ) " + queryStr);
				}

				// One row more than requested is fetched. The extra row shows that another page
				// exists and is never written out.
				queryStr = " Select * from (Select "
						+ WFSUtil.getFetchPrefixStr(dbType,
								(noOfRecordsToFetch + 1))
						+ " ProcessInstanceId,ProcessInstanceName,ProcessDefId,ProcessName,ActivityId,ActivityName,"
						+ " PriorityLevel,InstrumentStatus,LockStatus,LockedByName,ValidTill,CreatedByName,CreatedDateTime,"
						+ " Statename,CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy,"
						+ " AssignedUser,WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_Queueid,"
						+ " NULL as TurnaroundTime," + " ReferredByName,ReferredToName from queueview "
						+ WFSUtil.getTableLockHintStr(dbType) + " where "
						+ " ProcessInstanceId in ( Select ChildProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ParentProcessInstanceID = ? UNION "
						+ " Select ParentProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ChildProcessInstanceID = ?  ) "
	  + queryStr + " ) queueview "
						+ WFSUtil.getFetchSuffixStr(dbType,
								(noOfRecordsToFetch + 1), " Where ")
						+ WFSUtil.getQueryLockHintStr(dbType);
				// The two placeholders are the parent and child branches of the UNION, and both
				// receive the same instance id. The paging values are concatenated into the text,
				// so these are the only bind parameters.
				stmt = con.prepareStatement(queryStr);
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				WFSUtil.DB_SetString(2, processInstanceId, stmt, dbType);

				stmt.execute();
				resultSet = stmt.getResultSet();
				outputXML1 = new StringBuffer(200);
				outputXML1.append("<LinkedWorkItems>");
				int num_records = 0;
				// next() is checked before the counter, so the extra row still raises num_records
				// to noOfRecordsToFetch + 1 without being written. For example, with a batch of
				// 100 and 101 matching rows, 100 WorkItem elements are written and num_records
				// ends at 101.
				while (resultSet.next() && num_records++ < noOfRecordsToFetch) {
					outputXML1.append("<WorkItem>\n");
					outputXML1.append(output.writeValueOf(
							"ProcessInstanceId", resultSet.getString(1)));
					outputXML1.append(output.writeValueOf(
							"WorkItemName", resultSet.getString(2)));
					outputXML1.append(output.writeValueOf(
							"RouteId", resultSet.getString(3)));
					outputXML1.append(output.writeValueOf(
							"RouteName", resultSet.getString(4)));
					outputXML1.append(output.writeValueOf(
							"WorkStageId", resultSet.getString(5)));
					outputXML1.append(output.writeValueOf(
							"ActivityName", resultSet.getString(6)));
					outputXML1.append(output.writeValueOf(
							"PriorityLevel", resultSet.getString(7)));
					outputXML1.append(output.writeValueOf(
							"InstrumentStatus", resultSet.getString(8)));
					outputXML1.append(output.writeValueOf(
							"LockStatus", resultSet.getString(9)));
			
					// The personal name is looked up in the user cache by "userName#" plus the
					// name. If the cache holds no data, the name is written as null.
					String userName = resultSet.getString(10);
					WFUserInfo wfLockedBy = (WFUserInfo) CachedObjectCollection
					.getReference().getCacheObject(con, engine_name,
							0, "com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					String userPersonalName = null;
					if(wfLockedBy!=null){
				     userPersonalName = wfLockedBy.getPersonalName();
					}

					outputXML1.append(output.writeValueOf(
							"LockedByUserName", userName));
						outputXML1.append(output.writeValueOf(
								"LockedByPersonalName", userPersonalName));
					
					outputXML1.append(output.writeValueOf(
							"ExpiryDateTime", resultSet.getString(11)));

					
					userName = resultSet.getString(12);
					WFUserInfo wfCreatedBy = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
					userPersonalName = null;
					if(wfCreatedBy!=null){
					userPersonalName = wfCreatedBy.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"CreatedByUserName", userName));
					outputXML1.append(output.writeValueOf(
							"CreatedByPersonalName", userPersonalName));
					outputXML1.append(output.writeValueOf(
							"CreationDateTime", resultSet.getString(13)));
					outputXML1.append(output.writeValueOf(
							"WorkitemState", resultSet.getString(14)));
					outputXML1.append(output.writeValueOf(
							"CheckListCompleteFlag", resultSet.getString(15)));
					outputXML1.append(output.writeValueOf(
							"EntryDateTime", resultSet.getString(16)));
					outputXML1.append(output.writeValueOf(
							"LockedTime", resultSet.getString(17)));
					
					outputXML1.append(output.writeValueOf(
							"IntroductionDateTime", resultSet.getString(18)));

					
					userName = resultSet.getString(19);
					WFUserInfo wfReferredBy = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					userPersonalName = null;
					if(wfReferredBy!=null){
      				    userPersonalName = wfReferredBy.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"IntroducedBy", userName));
					outputXML1.append(output.writeValueOf(
							"IntroducedByPersonalName", userPersonalName));
	
					
					userName = resultSet.getString(20);
					WFUserInfo wfReferredTo = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					userPersonalName = null;
					if(wfReferredTo!=null){
					 userPersonalName = wfReferredTo.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"AssignedTo", userName));
					outputXML1.append(output.writeValueOf(
							"AssignedToPersonalName", userPersonalName));

					outputXML1.append(output.writeValueOf(
							"WorkItemId", resultSet.getString(21)));
					outputXML1.append(output.writeValueOf(
							"QueueName", resultSet.getString(22)));
					outputXML1.append(output.writeValueOf(
							"AssignmentType", resultSet.getString(23)));
					outputXML1.append(output.writeValueOf(
							"ProcessInstanceState", resultSet.getString(24)));
					outputXML1.append(output.writeValueOf(
							"QueueType", resultSet.getString(25)));
					outputXML1.append(output.writeValueOf(
							"Status", resultSet.getString(26)));
					outputXML1.append(output.writeValueOf(
							"QueueID", resultSet.getString(27)));
					outputXML1.append(output.writeValueOf(
							"Turnaroundtime", resultSet.getString(28)));
					outputXML1.append(output.writeValueOf(
							"Referredby", resultSet.getString(29)));
					outputXML1.append(output.writeValueOf(
							"Referredto", resultSet.getString(30)));
					outputXML1.append("</WorkItem>\n");
				}
				outputXML1.append("</LinkedWorkItems>");

				// The count is capped at the page size so the look-ahead row is not reported as
				// fetched.
				if (num_records > noOfRecordsToFetch) {
					outputXML1.append(output.writeValueOf(
							"NoOfRecordsFetched", String.valueOf(noOfRecordsToFetch)));
				} else {
					outputXML1.append(output.writeValueOf(
							"NoOfRecordsFetched", String.valueOf(num_records)));
				}
				// This is at most noOfRecordsToFetch + 1. It tells the caller whether more rows
				// follow, not how many rows match in total.
				outputXML1.append(output.writeValueOf("TotalNoOfRecords",
						String.valueOf(num_records)));
				
				// An empty result is reported as error 18/817 instead of an empty list. It is
				// caught by the WFSException handler and rethrown from the finally block.
				if (num_records == 0)
					throw new WFSException(18,
							817,
							"TEMPORARY", WFSErrorMsg
									.getMessage(18),
											WFSErrorMsg.getMessage(817));
				stmt.close();

			} else {
				// A missing session, or one whose type is not 'U', yields main code 11. No query
				// is run, and the finally block throws.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				 description = WFSErrorMsg.getMessage(subCode);
				typeofError = "TEMPORARY";
			}
			
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(output.createOutputFile("WFGetLinkededWorkitems"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputXML1);
				outputXML.append(output.closeOutputFile("WFGetLinkededWorkitems"));
			}

			

		} catch (SQLException e) {

			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "FATAL";

			// A description is built from the SQL state only for a zero vendor code with state
			// 08S01. A non-zero vendor code uses the driver message instead.
			if (e.getErrorCode() == 0) {
				 if (e.getSQLState().equalsIgnoreCase("08S01")) {
    				JTSSQLError objJTSException=new JTSSQLError(e.getSQLState());
					description=objJTSException.getMessage()+"(SQL State : "+e.getSQLState()+")";
				}
			}

			else
				description = e.getMessage();

		} catch (NumberFormatException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		}

		catch (NullPointerException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		} catch (WFSException e) {

			// WFSException keeps its own codes and text unchanged and is not logged again here.
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getErrorMessage();
			typeofError = e.getTypeOfError();
			description = e.getErrorDescription();

		}
		catch (JTSException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.getMessage();

		}
		catch (Exception e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		}catch(java.lang.Error e){
			WFSUtil.printErr("",e);
		  	 	mainCode = 400;
				subCode = 804; 
				subject = WFSErrorMsg.getMessage(mainCode);
				typeofError = "TEMPORARY";
				description = e.toString();
		}
		finally {
			// Close failures are ignored, so they cannot replace the error being reported.
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

			}
			catch (Exception e) {
			}

			// Every failure recorded by the handlers above is thrown from here. Any other
			// exception, or a normal return, is therefore replaced by the WFSException.
			if (mainCode != 0) {

				throw new WFSException(mainCode, subCode, typeofError,
						subject, description);
			}

		}

		// This line is reached only when mainCode is 0, which is also the only case in which
		// outputXML has been built.
		return outputXML.toString();
	}

	public String WFDeleteWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer sOutputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sVAR_REC_1 = null;
		String sVAR_REC_2 = null;
		String sActivityName = "";
		int iActivityId = 0;
		int nInternalMainCode = 0;
		int nInternalSubCode = 0;
		String sInternalErr = null;
		String sMessage = null;
		int sWorkitemState = -1;
		String sType = "TEMPORARY";
		int iDMSFlag = 0;
		try {
			boolean flag = false;
			// Check User Session
			int nSessionId = sXMLParser.getIntOf("SessionId", 0, false);
			String sEngineName = sXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			String sQuery = null;
			String sActivityId = sXMLParser.getValueOf("ActivityId", null, true);
			WFParticipant objWFParticipant = WFSUtil.WFCheckSession(con, nSessionId);
			String sDelHistory = sXMLParser.getValueOf("DeleteHistoryFlag", "N", true).trim();
			String sReturnDMSInfo = sXMLParser.getValueOf("ReturnDMSInfo", "N", true).trim();
			if (sDelHistory.equalsIgnoreCase("Y"))
				flag = true;
			if (sReturnDMSInfo.equalsIgnoreCase("Y"))
				iDMSFlag = 1;
			if (objWFParticipant != null && objWFParticipant.gettype() == 'U') {
				int nParticipantId = objWFParticipant.getid();
				String strParticipantName = objWFParticipant.getname();
				System.out.println("ActivityID===" + sActivityId);
				// Check Whether WorkItem is Availale or NOT
				String sProcessInstanceId = sXMLParser.getValueOf("ProcessInstanceID", "", false);
				// Start the Transaction for JTS
				if (con.getAutoCommit())
					con.setAutoCommit(false);

				stmt = con.createStatement();
				if (iDMSFlag != 0 || sActivityId != null) {
				sQuery = "Select var_rec_1, var_rec_2, ActivityName, ActivityId, WorkitemState From queueview Where processInstanceId = ?";
				pstmt = con.prepareStatement(sQuery);
				pstmt.setString(1, sProcessInstanceId);
				rs = pstmt.executeQuery();
				if (rs != null && rs.next()) {
					sVAR_REC_1 = rs.getString(1);
					sVAR_REC_2 = rs.getString(2);
					sActivityName = rs.getString(3);
					iActivityId = rs.getInt(4);
					sWorkitemState = rs.getInt(5);
				} else {
					nInternalMainCode = 4;
					nInternalSubCode = 0;
					sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
					sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
					sType = "TEMPORARY";
				}
				if (rs != null){
				rs.close();
				rs = null;
				}
				pstmt.close();
				pstmt = null;
			}
				if (nInternalMainCode == 0) {
					if ((sActivityId != null && !sActivityId.equals(String.valueOf(iActivityId))) && sWorkitemState != 6) {
						System.out.println("workitemState===" + sWorkitemState);
						nInternalMainCode = 6;
						nInternalSubCode = 0;
						sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
						sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
						sType = "TEMPORARY";
						WFSUtil.printErr("Inside WFSError.WM_INVALID_WORKITEM ");
					} else { // Dependent Records

						sQuery = " Delete from WFReminderTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WFLinkstable where ParentProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType) + " OR ChildProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// QueueHistoryTable
						sQuery = " Delete from QueueHistoryTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Processinstancetable
						sQuery = " Delete from ProcessInstanceTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// QueueDatatable
						sQuery = " Delete from QueueDatatable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Worklisttable
						sQuery = " Delete from Worklisttable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WorkinProcesstable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from Workdonetable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						sQuery = " Delete from WorkwithPStable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Pending WorkListTable
						sQuery = " Delete from PendingWorklisttable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// Exception Table
						sQuery = " Delete from ExceptionTable\twhere ProcessInstanceId = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ToDoStatusTable
						sQuery = " Delete from ToDoStatusTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ExceptionHistoryTable
						sQuery = " Delete from ExceptionHistoryTable where ProcessInstanceId = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						// ToDoStatusHistoryTable
						sQuery = " Delete from ToDoStatusHistoryTable where ProcessInstanceID = "
								+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
						stmt.addBatch(sQuery);

						if (flag) {
							sQuery = " Delete from CurrentRouteLogTable where ProcessInstanceID = "
									+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
							stmt.addBatch(sQuery);
							sQuery = " Delete from HistoryRouteLogTable where ProcessInstanceID = "
									+ WFSUtil.TO_STRING(sProcessInstanceId, true, nDBType);
							stmt.addBatch(sQuery);
						}
						int arrSatus[] = stmt.executeBatch();
						if (stmt != null) {
							stmt.close();
							stmt = null;
						}
						if (arrSatus[3] == 0) {
							nInternalMainCode = 4;
							nInternalSubCode = 0;
							sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
							sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
							sType = "TEMPORARY";
						} else {
							WFSUtil.genLog(sEngineName, con, 0, sProcessInstanceId, iActivityId, sActivityName,
									39, nParticipantId, 0, null, 0, strParticipantName);
							if (!con.getAutoCommit()) {
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
				} else {
					nInternalMainCode = 11;
					nInternalSubCode = 0;
					sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
					sMessage = WFSErrorMsg.getMessage(nInternalSubCode);
					sType = "TEMPORARY";
				}
				// If everything is OK, generate the Output XML
				if (nInternalMainCode == 0) {
					sOutputXML = new StringBuffer(300);
					sOutputXML.append(gen.createOutputFile("WFDeleteWorkItem"));
					if (iDMSFlag != 0) {
					    sOutputXML.append("<DMSInfo>");
					    sOutputXML.append("<Name>VAR_REC_1</Name>");
					    sOutputXML.append("<Value>"+ sVAR_REC_1 +"</Value>");
					    sOutputXML.append("</DMSInfo>");
					    sOutputXML.append("<DMSInfo>");
					    sOutputXML.append("<Name>VAR_REC_2</Name>");
					    sOutputXML.append("<Value>" + sVAR_REC_2 + "</Value>");
					    sOutputXML.append("</DMSInfo>");
					}
					sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					sOutputXML.append(gen.closeOutputFile("WFDeleteWorkItem"));
				}
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			nInternalMainCode = 15;
			nInternalSubCode = 801;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					sMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			} else
				sMessage = sqle.getMessage();

		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			nInternalMainCode = 400;
			nInternalSubCode = 802;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = nfe.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr("", ne);
			nInternalMainCode = 400;
			nInternalSubCode = 803;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = ne.toString();
		}

		catch (WFSException wfsexception) {
			nInternalMainCode = wfsexception.getMainErrorCode();
			nInternalSubCode = wfsexception.getSubErrorCode();
			sInternalErr = wfsexception.getErrorMessage();
			sType = wfsexception.getTypeOfError();
			sMessage = wfsexception.getErrorDescription();
		} catch (JTSException nge) {
			WFSUtil.printErr("", nge);
			nInternalMainCode = 400;
			nInternalSubCode = nge.getErrorCode();
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = nge.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nInternalMainCode = 400;
			nInternalSubCode = 804;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = e.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			nInternalMainCode = 400;
			nInternalSubCode = 804;
			sInternalErr = WFSErrorMsg.getMessage(nInternalMainCode);
			sType = "TEMPORARY";
			sMessage = error.toString();
		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception exception) {
			}
			if (nInternalMainCode != 0) {
				throw new WFSException(nInternalMainCode, nInternalSubCode, sType, sInternalErr, sMessage);
			}
		}

		return sOutputXML.toString();
	}

    /**
     * Releases the workitem named in the request, then claims and returns the next one waiting for
     * mail notification. The reply always carries CSSession, and when no workitem is available it
     * carries only CSSession with code 18.
     */
    public String WFGetNextWorkitemforMail(Connection con,
            XMLParser ngxmlparser, XMLGenerator omniXMLGenerator)
            throws JTSException, WFSException {
        int mainCode = 0, subCode = 0;
        String mainCodeStr = null, subCodeStr = null, printStackTrace = null;
        StringBuffer outputXML = null, sb = new StringBuffer(500);
        int workItemId = 0, cSessionId = 0;
        String EngineName = null;
        String processInstanceID = null, user_Name = null;
        int i = 0;
        int dbType = 0;
        PreparedStatement ps = null;
        Statement stmt = null;

        WFParticipant Particip = null;

        String ProcessInstanceName = "", WorkItemName = "";
        ResultSet rs = null;
        int sessionId = 0;
        try {
            // Preset to 18 so every path that finds, claims or loads no workitem ends in the
            // CSSession-only reply. Only a fully read Instrument row sets it to 0.
            mainCode = 18;

            sessionId = ngxmlparser.getIntOf("SessionId", 0, false);
            EngineName = ngxmlparser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(EngineName);

            processInstanceID = ngxmlparser.getValueOf("ProcessInstanceId");
            workItemId = ngxmlparser.getIntOf("WorkItemId", 0, true);
            user_Name = ngxmlparser.getValueOf("CSName");

            Particip =
                    WMUser.WFCheckUpdateSession(con, sessionId, dbType);
            // This transaction accepts only a participant of type 'P'. Any other session yields
            // error 11.
            if ((Particip == null) || (Particip.gettype() != 'P')) {
                mainCode = 11;
                subCode = 0;
                mainCodeStr = WFSErrorMsg.getMessage(mainCode);
                subCodeStr = WFSErrorMsg.getMessage(subCode);
                printStackTrace = "TEMPORARY";
            } else {
                Particip.getid();
                Particip.getname();

                stmt = con.createStatement();

                // CSName is optional. CSSession is added to the body only when a registered 'C'
                // entry with that name exists.
                if (user_Name != null && !user_Name.trim().equals("")) {

                    ps = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
                    ps.setString(1, user_Name.trim());
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        cSessionId = rs.getInt(1);
                        sb.append(omniXMLGenerator.writeValueOf("CSSession",
                                String.valueOf(cSessionId)));
                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    ps = null;
                }
                // Releases the workitem named in the request, which a previous call claimed with
                // 'P', back to NotifyStatus null. The 'P' guard leaves rows in any other state
                // untouched. A missing ProcessInstanceId makes trim() throw, and the
                // NullPointerException handler reports that as 400/803.
                if (!processInstanceID.trim().equals("")
                        && workItemId != 0) {
                    ps = con.prepareStatement("Update WorklistTable Set " + "NotifyStatus ="
                            + " null where ProcessInstanceID = ? and WorkItemID = ?"
                            + " and NotifyStatus = 'P'");
                    ps.setString(1, processInstanceID.trim());
                    ps.setInt(2, workItemId);
                    ps.executeUpdate();
                    ps.close();
                    ps = null;
                }

                // Selects at most one row. The fetch prefix and suffix add the database-specific
                // row limit of 1. Among rows marked 'Y' with AssignmentType F or E, it takes the
                // highest PriorityLevel and, for equal priority, the oldest EntryDateTime.
                rs =
                        stmt.executeQuery("Select * From (Select "
                        + WFSUtil.getFetchPrefixStr(dbType, 1)
                        + " ProcessInstanceId,"
                        + "WorkItemId,QueueName,QueueType,"
                        + " ProcessDefID,ActivityId,ActivityName,AssignmentType,Q_QueueId from WorklistTable "
                        + " where ( NotifyStatus = 'Y') and (AssignmentType = "
                        + WFSUtil.TO_STRING("F", true, dbType)
                        + " OR AssignmentType = "
                        + WFSUtil.TO_STRING("E", true, dbType)
                        + " ) "
                        + " Order by PriorityLevel"
                        + " DESC , EntryDateTime ASC ) WorkListTable "
                        + WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));

                if (rs.next()) {
                    processInstanceID = rs.getString(1);
                    workItemId = rs.getInt(2);
                    rs.getString(3);
                    rs.getString(4);
                    rs.getInt(5);
                    rs.getInt(6);
                    rs.getString(7);
                    rs.getString(8);
                    rs.getInt(9);

                    if (rs != null) {
                        rs.close();
                    }

                    // Claims the chosen row by moving NotifyStatus from 'Y' to 'P'. The 'Y' guard
                    // makes the claim conditional, so if another caller took the row after the
                    // select, zero rows change and no Instrument is written.
                    ps = con.prepareStatement(" Update "
                            + " WorklistTable Set NotifyStatus = 'P' "
                            + " where ProcessInstanceID = ?"
                            + " and WorkItemID = ?"
                            + " and ( NotifyStatus = " + " 'Y')");
                    ps.setString(1, processInstanceID.trim());
                    ps.setInt(2, workItemId);
                    i = ps.executeUpdate();
                    ps.close();
                    ps = null;

                    // When the claim affected no row, mainCode stays 18 and the caller gets the
                    // CSSession-only reply rather than an error.
                    if (i != 0) {
                        // Order matters: result columns 30..55 come from this list, and the loop
                        // below maps column i back to the name at index i-30. For example, column
                        // 30 is VAR_INT1 and column 55 is VAR_STR8. Adding a name also means
                        // raising the loop bound.
                        String attributeSelectStr = " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8 ";

                        // Columns 1..29 are read by position below, so any change here must shift
                        // the getString indexes to match. ProcessInstanceId is selected twice so
                        // column 2 (WorkItemName) carries the same value. TurnaroundTime is always
                        // NULL.
                        ps =
                                con.prepareStatement(" Select ProcessInstanceId , ProcessInstanceId As ProcessInstanceName , ProcessDefId ,ProcessName , "
                                + "ActivityId , ActivityName , PriorityLevel , InstrumentStatus , LockStatus , LockedByName , ValidTill , CreatedByName , "
                                + "CreatedDateTime , Statename ,CheckListCompleteFlag , EntryDateTime , LockedTime , IntroductionDateTime , IntroducedBy , "
                                + "AssignedUser ,WorkItemId , QueueName , AssignmentType , ProcessInstanceState , QueueType , Status , Q_QueueID , "
                                + " NULL as TurnaroundTime, Q_UserID,"
                                + attributeSelectStr
                                + " from ("
                                + " Select Worklisttable.ProcessInstanceId, Worklisttable.ProcessDefId, Worklisttable.ActivityId,Worklisttable.ActivityName, "
                                + "Worklisttable.PriorityLevel, QueuedataTable.InstrumentStatus, Worklisttable.LockStatus, Worklisttable.LockedByName, "
                                + "Worklisttable.ValidTill, processinstancetable.CreatedByName , processinstancetable.CreatedDateTime, QueuedataTable.CheckListCompleteFlag , "
                                + "Worklisttable.EntryDateTime , Worklisttable.LockedTime , processinstancetable.IntroductionDateTime , processinstancetable.IntroducedBy , Worklisttable.AssignedUser , "
                                + "Worklisttable.WorkItemId , Worklisttable.QueueName , Worklisttable.AssignmentType , processinstancetable.ProcessInstanceState , Worklisttable.Q_UserId, "
                                + "Worklisttable.QueueType , QueuedataTable.Status , Worklisttable.Q_QueueID,"
                                + " Worklisttable.ExpectedWorkItemDelay,ProcessDefTable.ProcessName, StatesDefTable.Statename,"
                                + attributeSelectStr
                                + " from Worklisttable, QueuedataTable, processinstancetable, ProcessDefTable , StatesDefTable "
                                + "where Worklisttable.processinstanceid = processinstancetable.processinstanceid "
                                + "AND Worklisttable.processinstanceid = QueueDataTable.processinstanceid "
                                + "AND Worklisttable.workitemId = QueueDataTable.workitemId "
                                + "AND ProcessDefTable.ProcessDefId = Worklisttable.ProcessDefId "
                                + "and StatesDefTable.ProcessDefId = Worklisttable.ProcessDefId "
                                + "and StatesDefTable.StateID = Worklisttable.WorkItemState ) a "
                                + "where ProcessInstanceID = ?"
                                + " and WorkItemID = ?");
                        ps.setString(1, processInstanceID.trim());
                        ps.setInt(2, workItemId);
                        rs = ps.executeQuery();

                        // If the join finds nothing (for example, no StatesDefTable row for the
                        // WorkItemState), the item stays claimed as 'P' while mainCode stays 18.
                        if (rs.next()) {
                            mainCode = 0;
                            sb.append("<Instrument>\n");

                            ProcessInstanceName = rs.getString(1);
                            sb.append(omniXMLGenerator.writeValueOf("ProcessInstanceId",
                                    ProcessInstanceName));
                            WorkItemName = rs.getString(2);
                            sb.append(omniXMLGenerator.writeValueOf("WorkItemName",
                                    WorkItemName));
                            sb.append(omniXMLGenerator.writeValueOf("RouteId",
                                    rs.getString(3)));
                            sb.append(omniXMLGenerator.writeValueOf("RouteName",
                                    rs.getString(4)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkStageId",
                                    rs.getString(5)));
                            sb.append(omniXMLGenerator.writeValueOf("ActivityName",
                                    rs.getString(6)));
                            sb.append(omniXMLGenerator.writeValueOf("PriorityLevel",
                                    rs.getString(7)));
                            sb.append(omniXMLGenerator.writeValueOf("InstrumentStatus",
                                    rs.getString(8)));
                            sb.append(omniXMLGenerator.writeValueOf("LockStatus",
                                    rs.getString(9)));
                            sb.append(omniXMLGenerator.writeValueOf("LockedByUserName",
                                    rs.getString(10)));
                            sb.append(omniXMLGenerator.writeValueOf("ExpiryDateTime",
                                    rs.getString(11)));
                            sb.append(omniXMLGenerator.writeValueOf("CreatedByUserName",
                                    rs.getString(12)));
                            sb.append(omniXMLGenerator.writeValueOf("CreationDateTime",
                                    rs.getString(13)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkitemState",
                                    rs.getString(14)));
                            sb.append(omniXMLGenerator.writeValueOf("CheckListCompleteFlag",
                                    rs.getString(15)));
                            sb.append(omniXMLGenerator.writeValueOf("EntryDateTime",
                                    rs.getString(16)));
                            sb.append(omniXMLGenerator.writeValueOf("LockedTime",
                                    rs.getString(17)));
                            sb.append(omniXMLGenerator.writeValueOf("IntroductionDateTime",
                                    rs.getString(18)));
                            // user_Name is reused here. From this point it holds IntroducedBy for
                            // the cache lookup below, not the CSName from the request.
                            user_Name = rs.getString(19);
                            sb.append(omniXMLGenerator.writeValueOf("IntroducedBy",
                                    user_Name));
                            sb.append(omniXMLGenerator.writeValueOf("AssignedTo",
                                    rs.getString(20)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkItemId",
                                    rs.getString(21)));

                            sb.append(omniXMLGenerator.writeValueOf("QueueName",
                                    rs.getString(22)));

                            sb.append(omniXMLGenerator.writeValueOf("AssignmentType",
                                    rs.getString(23)));

                            sb.append(omniXMLGenerator.writeValueOf("ProcessInstanceState",
                                    rs.getString(24)));
                            sb.append(omniXMLGenerator.writeValueOf("QueueType",
                                    rs.getString(25)));

                            sb.append(omniXMLGenerator.writeValueOf("Status",
                                    rs.getString(26)));

                            sb.append(omniXMLGenerator.writeValueOf("QueueId",
                                    rs.getString(27)));
                            sb.append(omniXMLGenerator.writeValueOf("Turnaroundtime",
                                    rs.getString(28)));
                            sb.append(omniXMLGenerator.writeValueOf("UserID",
                                    rs.getString(29)));

                            // Set the Personal Name
                            WFUserInfo currentUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, EngineName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + user_Name).getData();
                            // PersonalName is written only when the user cache has an entry for
                            // the IntroducedBy name.
                            if (currentUserInfo != null) {
                                sb.append(omniXMLGenerator.writeValueOf("PersonalName",
                                        currentUserInfo.getPersonalName()));
                            } else {
                                currentUserInfo = null;
                            }

                            sb.append("<Attributes>");

                            // 26 attribute columns (30 through 55 inclusive). Null or empty values
                            // are skipped, so the Attributes element may be empty.
                            for (i = 30; i <= 55; i++) {
                                String colVal = rs.getString(i);
                                // wasNull is tested first so a SQL NULL never reaches equals().
                                if (rs.wasNull() || colVal.equals("")) {
                                    continue;
                                }

                                sb.append("<Attribute>");

                                sb.append(omniXMLGenerator.writeValueOf("Name",
                                        attributeSelectStr.split("\\,")[i - 30]));

                                sb.append(omniXMLGenerator.writeValueOf("Value",
                                        colVal));

                                sb.append("</Attribute>");
                            }
                            sb.append("</Attributes>");

                            sb.append("</Instrument>\n");

                        }
                    }
                }
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.createOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));

                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(sb);

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));
            }

            // Reached when no Instrument was produced. Builds an error-shaped reply that still
            // carries CSSession and is returned normally.
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.writeError(
                        "WFGetNextUnlockedWorkitemForMail", 18, 0, "TEMPORARY",
                        WFSErrorMsg.getMessage(18), ""));
                // writeError emits a complete error document. Cutting from its closing tag to the
                // end reopens it so CSSession can be added before it is closed again. This depends
                // on the writeError output containing exactly that closing tag.
                outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedWorkitemForMail_Output>"),
                        outputXML.length());
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));

                // Cleared so the finally block does not turn this no-workitem reply into a thrown
                // WFSException.
                mainCode = 0;
            }

        }// try
        catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "FATAL";
            // A driver error code of 0 with SQLState 08S01 (communication link failure) gets a
            // message built from the SQL state. Other states with code 0 leave subCodeStr null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlerror = new JTSSQLError(e.getSQLState());
                    subCodeStr = sqlerror.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                subCodeStr = e.getMessage();
            }

        }// SQL catch Block
        catch (java.lang.NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch NumberFormat Exception
        catch (java.lang.NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch Null Pointer Exception
        catch (WFSException e) {
            // WFSExceptions raised inside the try, such as from the session check, are reported as
            // code 18 with subcode 0. Because the finally block throws, they are never turned into
            // the CSSession-only reply.
            WFSUtil.printErr("", e);
            mainCode = 18;
            subCode = 0;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = WFSErrorMsg.getMessage(subCode);
        }

        catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.getMessage();
        }
        catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }// Catch General Exception
        catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }
        finally {
            try {
                // When the caller passes a connection with auto-commit off, this rollback also
                // undoes the NotifyStatus updates above, even after a successful reply. With
                // auto-commit on, each update is already committed when it executes.
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception be) {
            }

            // Every non-zero code becomes a thrown WFSException. Only the success path and the
            // converted 18 path return XML.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, printStackTrace,
                        mainCodeStr, subCodeStr);
            }

        }

        // outputXML is non-null here, because mainCode can only be 0 after one of the two builders
        // above ran.
        return outputXML.toString();
    }

    /**
     * Returns the next unlocked workitem whose process/activity is associated with the
     * PrintFaxEmail interface. An empty result is reported as code 18 with CSSession.
     */
    public String WFGetNextWorkitemforPrintFaxMail(Connection con,
            XMLParser ngxmlparser, XMLGenerator omniXMLGenerator)
            throws JTSException, WFSException {
        int mainCode = 0, subCode = 0;
        String mainCodeStr = null, subCodeStr = null, printStackTrace = null;
        StringBuffer outputXML = null, sb = new StringBuffer(500);
        int cSessionId = 0;
        String EngineName = null;
        String user_Name = null;
        int dbType = 0;
        PreparedStatement ps = null;
        Statement stmt = null;
        WFParticipant Particip = null;
        ResultSet rs = null;
        try {
            mainCode = 18;
            int sessionId = ngxmlparser.getIntOf("SessionId", 0, false);
            EngineName = ngxmlparser.getValueOf("EngineName");

            user_Name = ngxmlparser.getValueOf("CSName");
            dbType = ServerProperty.getReference().getDBType(EngineName);

            Particip =
                    WMUser.WFCheckUpdateSession(con, sessionId, dbType);
            // Unlike the mail transaction, this one requires a participant of type 'U'.
            if ((Particip == null) || (Particip.gettype() != 'U')) {
                mainCode = 11;
                subCode = 0;
                mainCodeStr = WFSErrorMsg.getMessage(mainCode);
                subCodeStr = WFSErrorMsg.getMessage(subCode);
                printStackTrace = "TEMPORARY";
            } else {
                Particip.getid();
                Particip.getname();

                stmt = con.createStatement();
                // cSessionId is only written into the reply header here, never into the body.
                if (user_Name != null && !user_Name.trim().equals("")) {
                    ps = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName=? ");
                    ps.setString(1, user_Name.trim());
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        cSessionId = rs.getInt(1);

                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    ps = null;
                }

                // Finds every process/activity pair bound to the PrintFaxEmail interface with
                // DefinitionType N. These pairs limit which workitems may be returned.
                rs = stmt.executeQuery("Select ActivityAssociationtable.ProcessDefID, ActivityID from ActivityAssociationtable , Process_Interfacetable where "
                        + "DefinitionType = " + WFSUtil.TO_STRING("N", true,
                        dbType)
                        + " and DefinitionId=InterfaceId "
                        + " and ActivityAssociationtable.ProcessDefID = Process_Interfacetable.ProcessDefID "
                        + "and InterfaceName = " + WFSUtil.TO_STRING("PrintFaxEmail", true,
                        dbType));
                // Starting with 1=2 means no matching activity produces a filter that selects
                // nothing, and each row only widens it. For example, rows (5,3) and (5,7) give "
                // And ( 1=2  OR (ProcessDefId = 5 AND ActivityId = 3) OR (ProcessDefId = 5 AND
                // ActivityId = 7))". The values are ints read from the result set.
                String filterString = " And ( 1=2 ";
                while (rs.next()) {
                    filterString += (" OR (ProcessDefId = " + rs.getInt(1)
                            + " AND ActivityId = " + rs.getInt(2) + ")");
                }
                filterString += ")";
                if (rs != null) {
                    rs.close();
                }
                // stmt keeps its reference, so the finally block closes it a second time. JDBC
                // treats closing a closed Statement as a no-op.
                stmt.close();
                try {
                    sb.append(getNextUnlockedWorkitemUtil(con, EngineName,
                            Particip, filterString, false, omniXMLGenerator));
                    mainCode = 0;
                } catch (WFSException e) {
                    // Code 18 from the lookup leaves mainCode at 18, giving the CSSession-only
                    // reply. Any other code propagates.
                    if (e.getMainErrorCode() != 18) {
                        throw e;
                    }
                }
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.createOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));

                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(sb);

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));
            }

            // Same reply shape as the mail transaction: an error document reopened to add
            // CSSession, and mainCode cleared so nothing is thrown.
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.writeError(
                        "WFGetNextWorkitemforPrintFaxMail", 18, 0, "TEMPORARY",
                        WFSErrorMsg.getMessage(18), ""));
                outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforPrintFaxMail_Output>"),
                        outputXML.length());
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));

                mainCode = 0;
            }

        }// try
        catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlerror = new JTSSQLError(e.getSQLState());
                    subCodeStr = sqlerror.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                subCodeStr = e.getMessage();
            }

        }// SQL catch Block
        catch (java.lang.NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch NumberFormat Exception
        catch (java.lang.NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch Null Pointer Exception
        catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = WFSErrorMsg.getMessage(subCode);
        }

        catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.getMessage();
        }
        catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }// Catch General Exception
        catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }
        finally {
            // Unlike the mail transaction, there is no rollback here. Any transaction state on the
            // connection is left to the caller.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception be) {
            }
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, printStackTrace,
                        mainCodeStr, subCodeStr);
            }

        }
        return outputXML.toString();
    }

/**
 * Server transaction that hands out workitems for archiving to a participant.
 */
	/**
	 * Gets the next workitem for archive. This is a wrapper method for
	 * getNextUnlockedWorkitemUtil to get the Workitem from Database.
	 * 
	 * @param con
	 *            -
	 *            Database Connection
	 * @param jtsInput
	 *            -
	 *            Input XML that contains the Session Id,
	 *            EngineName and CSName based on which the next workitem is
	 *            fetched.
	 * @param xmlGen
	 *            -
	 *            XML Generator to generate the output XML
	 * @return Returns the next workitem for archive 
	 * @exception JTSException
	 *                Thrown in case of general error
	 * @exception WFSException
	 *                Thrown in case of business logic error
	 */
	public String WFGetNextWorkitemforArchive(Connection con, XMLParser jtsInput, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		Statement tmpStmt = null;
		ResultSet resultSet = null;
		String engineName = null;
		int userId = -1;
		WFParticipant participant = null;
		// Starts at 18 so the outcome is "no workitem" unless the fetch sets it to 0 or the
		// session check sets 11.
		int mainCode = 18;
		int tempMainCode = 0;
		String errorType = "TEMPORARY";
		String mainCodeDescription = null;
		String extendedError = null;
		StringBuffer outputBuffer = null;
		// Stays 0 when CSName is blank or no registered CS row matches; the output still carries
		// it.
		int csSessionId = 0;
		
		try {

			int sessionId = jtsInput.getIntOf("SessionId", 0, false);
			engineName = jtsInput.getValueOf("EngineName");
			String csName = jtsInput.getValueOf("CSName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			participant = WMUser.WFCheckUpdateSession(con, sessionId, dbType);
			// Only participants of type 'U' may fetch; anything else yields code 11.
			if (participant == null || participant.gettype() != 'U') {
				mainCode = 11;
				tempMainCode = 0;
				mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
				extendedError = WFSErrorMsg.getMessage(tempMainCode);
				errorType = "TEMPORARY";
			}
			else
			{
				userId = participant.getid();
				String userName = participant.getname();
				StringBuffer tmpBuffer = null;
				tmpStmt = con.createStatement();

				if(csName != null && !csName.trim().equals("")){
					PreparedStatement csStmt = con.prepareStatement(
							" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
					try {
						csStmt.setString(1, csName.trim());
						resultSet = csStmt.executeQuery();

						if (resultSet.next()) {
							csSessionId = resultSet.getInt(1);
						}
						if (resultSet != null)
							resultSet.close();
					} finally {
						csStmt.close();
					}
				}

				tmpBuffer = new StringBuffer()
				.append(" Select ActivityAssociationtable.ProcessDefID, ActivityID ")
				.append("from ActivityAssociationtable,Process_Interfacetable where DefinitionType = ")
				.append(WFSUtil.TO_STRING("N", true, dbType)).append(" and DefinitionId=InterfaceId ")
				.append("and ActivityAssociationtable.ProcessDefID = Process_Interfacetable.ProcessDefID ")
				.append("and InterfaceName = ")
				.append(WFSUtil.TO_STRING("Archive", true, dbType));
				
				resultSet = tmpStmt.executeQuery(tmpBuffer.toString());
				// Starting with 1=2 keeps the OR chain valid when no activity has an Archive
				// interface: the clause is then " And ( 1=2 )" and matches nothing. With rows
				// (5,3) and (7,2) it becomes " And ( 1=2  OR (ProcessDefId = 5 AND ActivityId = 3)
				// OR (ProcessDefId = 7 AND ActivityId = 2))".
				String whereClause = " And ( 1=2 ";
				while (resultSet.next()) {
					whereClause = new StringBuffer().append(whereClause)
							.append(" OR (ProcessDefId = ")
							.append(resultSet.getInt(1))
							.append(" AND ActivityId = ").append(
									resultSet.getInt(2)).append(")").toString();
				}
				whereClause = new StringBuffer().append(whereClause)
				.append(")").toString();
				if (resultSet != null) {
					resultSet.close();		
				}
				
				// Closed before the fetch, which opens its own statement on the same connection.
				tmpStmt.close();				
	
				try {
					outputXML
							.append(getNextUnlockedWorkitemUtil(con, engineName, participant,
									whereClause, false, xmlGen));
					mainCode = 0;
				} catch (WFSException e) {
					// Only code 18 (nothing to fetch) is absorbed here, leaving mainCode at 18 for
					// the no-workitem response below; any other code is rethrown.
					if (e.getMainErrorCode() != 18) {
						throw e;
					}
				}
			}			
			if (mainCode == 0) {
				outputBuffer = new StringBuffer(500);

				outputBuffer.append(xmlGen.createOutputFile("WFGetNextWorkitemforArchive"));
				outputBuffer.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputBuffer.append(xmlGen.writeValueOf("CSSession", String.valueOf(csSessionId )));
		

				outputBuffer.append(outputXML);
				
				outputBuffer.append(xmlGen.closeOutputFile("WFGetNextWorkitemforArchive"));
			}
			if (mainCode == 18) {
				outputBuffer = new StringBuffer(500);
				
				outputBuffer.append(xmlGen.writeError("WFGetNextWorkitemforArchive", 18, 0,
						"TEMPORARY", WFSErrorMsg.getMessage(18), ""));			
				
				// Cut writeError's output back to just before its closing tag so CSSession lands
				// inside the element, then close it again; this relies on writeError emitting that
				// exact closing tag.
				outputBuffer.delete(outputBuffer.indexOf("</WFGetNextWorkitemforArchive_Output>"), outputBuffer.length());
				outputBuffer.append(xmlGen.writeValueOf("CSSession", String.valueOf(csSessionId )));
				outputBuffer.append(xmlGen.closeOutputFile("WFGetNextWorkitemforArchive"));
				// "No workitem" goes back as a normal response with MainCode 18 in the body, so
				// mainCode is cleared to keep the finally block from throwing.
				mainCode = 0;
			}

		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			tempMainCode = 801;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					extendedError = new StringBuffer().append(
							new JTSSQLError(sqle.getSQLState()).getMessage())
							.append("(SQL State : ").append(
									sqle.getSQLState()).append(")").toString();
				}
			} else {
				extendedError = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			tempMainCode = 802;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			mainCode = 400;
			tempMainCode = 803;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = npe.toString();
		} catch (WFSException wfe) {
			mainCode = 18;
			tempMainCode = 0;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = WFSErrorMsg.getMessage(tempMainCode);

		}
		catch (JTSException jtse) {
			mainCode = 400;
			tempMainCode = jtse.getErrorCode();
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = jtse.getMessage();
		}
		catch (Exception ex) {
			WFSUtil.printErr("", ex);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = ex.toString();
	
		}
		catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = er.toString();
	
		}
		finally {
			try {
				if (tmpStmt != null) {
					tmpStmt.close();
					tmpStmt = null; //Redundant assignment
				}
			} catch (Exception e) {}			
			// Any non-zero code is thrown from here, so the return below runs only when mainCode
			// is 0.
			if (mainCode != 0) {
				throw new WFSException(mainCode, tempMainCode, errorType,
						mainCodeDescription, extendedError);
			}
		}
		// outputBuffer is set by one of the two blocks above whenever mainCode reached 0.
		return outputBuffer.toString();
	}
	
	/**
	 * Fetches the next workitem matching the given condition. An unassigned
	 * workitem is moved from WorkListTable into WorkinProcessTable and locked
	 * by the participant; if none is found, a workitem already held by the
	 * participant in WorkInProcessTable is returned.
	 * 
	 * @param con
	 *            -
	 *            Database Connection
	 * @param engineName
	 *            -
	 *            EngineName based on which the next workitem is fetched
	 * @param participant
	 *            -
	 *            participant object
	 * @param conditionBuffer
	 *            -
	 *            Condition on which the next workitem is fetched
	 * @param addExtendedData
	 *            -
	 *            whether the workitem attributes are added to the output
	 * @param xmlGen
	 *            -
	 *            XML Generator to generate the output XML
	 * @return Returns the next workitem fetched from the database
	 * @exception JTSException
	 *                Thrown in case of general error
	 * @exception WFSException
	 *                Thrown in case of business logic error
	 */
	private String getNextUnlockedWorkitemUtil(Connection con,
			String engineName, WFParticipant participant,
			String conditionBuffer, boolean addExtendedData, XMLGenerator xmlGen)
			throws JTSException, WFSException {
		Statement stmt = null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int tempMainCode = 0;
		String errorType = "TEMPORARY";
		String mainCodeDescription = null;
		String extendedError = null;
		StringBuffer outputBuffer = null;
		try {
			String processInstanceId = null;
			String processName = null;
			String queueName = null;
			String activityName = null;

			int workitemId = 0;
			int processDefId = 0;
			int activityId = 0;
			int queueId = 0;
			int dbType = ServerProperty.getReference().getDBType(engineName);

			stmt = con.createStatement();
			StringBuffer tmpBuffer;
			StringBuffer insertBuffer = null;
			tmpBuffer = new StringBuffer(200);

			// Oldest workitem by CreatedDateTime, limited to one row by the dialect's fetch prefix
			// and suffix; the derived table lets the suffix apply to the ordered result.
			tmpBuffer.append("Select * from (SELECT ");
			tmpBuffer.append(WFSUtil.getFetchPrefixStr(dbType,1));
			tmpBuffer.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
			tmpBuffer.append(" FROM WorkListTable WHERE 1 = 1 ");
			// conditionBuffer follows "WHERE 1 = 1" directly, so it must be empty or start with "
			// And".
			tmpBuffer.append(conditionBuffer);
			tmpBuffer.append(" Order By CreatedDateTime ASC) WorkListTable ");
			tmpBuffer.append(WFSUtil.getFetchSuffixStr(dbType,1, " Where "));
			resultSet = stmt.executeQuery(tmpBuffer.toString());

			if (resultSet != null && resultSet.next()) {
				processInstanceId = resultSet.getString("ProcessInstanceId");
				workitemId = resultSet.getInt("WorkItemId");
				processDefId = resultSet.getInt("ProcessDefId");
				activityId = resultSet.getInt("ActivityId");
				activityName = resultSet.getString("ActivityName");
				processName = resultSet.getString("ProcessName");
				queueName = resultSet.getString("QueueName");
				queueId = resultSet.getInt("Q_QueueId");
		
				resultSet.close();

				insertBuffer = new StringBuffer(500);

				// Copies the row into WorkinProcesstable, assigning it to the participant:
				// Q_UserId and AssignedUser set, state 2 / RUNNING, LockedByName set, LockStatus
				// 'Y', LockedTime the database's current date.
				insertBuffer
						.append("Insert into WorkinProcesstable (")
						.append(
								"ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ")
						.append(
								"ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,")
						.append("ParentWorkItemId, AssignmentType, CollectFlag,"
										+ " PriorityLevel, ValidTill, Q_StreamId, Q_QueueId")
						.append(",Q_UserId,AssignedUser,FilterValue,"
										+ "CreatedDateTime,WorkItemState,")
						.append(
								"Statename,ExpectedWorkitemDelay,PreviousStage,LockedByName,"
										+ "LockStatus,LockedTime,").append(
								"Queuename,Queuetype) Select ").append(
								"ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ")
						.append(
								"ProcessDefID, LastProcessedBy, ProcessedBy, ActivityName, ActivityId, EntryDateTime,")
						.append("ParentWorkItemId, AssignmentType, CollectFlag,")
						.append(" PriorityLevel, ValidTill, Q_StreamId, Q_QueueId,")
						.append(participant.getid()).append(", ")
						.append(
								WFSUtil.TO_STRING(participant.getname(), true,
										dbType)).append(
								",FilterValue, CreatedDateTime, 2 as State ,")
						.append(
								WFSUtil.TO_STRING("RUNNING", true, dbType))
						.append(" as Statename")
						.append(", ExpectedWorkitemDelay,PreviousStage,")
						.append(
								WFSUtil
										.TO_STRING(participant.getname(), true,
												dbType)).append(",N'Y',").append(
								WFSUtil.getDate(dbType)).append(
								",Queuename,Queuetype FROM Worklisttable ");
				insertBuffer.append(WFSUtil.getLockPrefixStr(dbType));
				insertBuffer.append(" WHERE ProcessInstanceId = ").append(
						WFSUtil.TO_STRING(processInstanceId, true, dbType))
						.toString();
				insertBuffer.append(" AND WorkItemId = ").append(workitemId)
						.toString();

				// Insert and delete must commit together so the workitem never sits in both tables
				// or in neither.
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				int rowCount = stmt.executeUpdate(insertBuffer.toString());

				// If nothing was copied, the workitem is reported as not found (18).
				if (rowCount > 0) {
					insertBuffer = new StringBuffer(200);

					insertBuffer.append("DELETE FROM Worklisttable ");
					insertBuffer.append(" WHERE ProcessInstanceId = ").append(
							WFSUtil.TO_STRING(processInstanceId, true, dbType))
							.toString();
					insertBuffer.append(" AND WorkItemId = ")
							.append(workitemId).toString();

					rowCount = stmt.executeUpdate(insertBuffer.toString());

					// The delete must remove the row too; otherwise the rollback below undoes the
					// copy.
					if (rowCount > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
						// Logged only after the move is committed and auto-commit restored, so the
						// log write is outside that transaction.
						WFSUtil.genLog(engineName, con, processDefId, processInstanceId, activityId, activityName,
								7, participant.getid(), queueId,
								queueName, workitemId, participant.getname());
					} else {
						if (!con.getAutoCommit()) {
							con.rollback();
							con.setAutoCommit(true);
						}
						mainCode = 18;
					}
				} else {
					mainCode = 18;
				}
			} else {
				// No unassigned workitem: fall back to one the participant already holds, without
				// moving or relocking it.
				tmpBuffer = new StringBuffer(200);
				
				tmpBuffer.append("Select * from (SELECT ");
				tmpBuffer.append(WFSUtil.getFetchPrefixStr(dbType,1));
				tmpBuffer.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				// The condition is appended right after the user id, so it needs its own leading
				// space and " And".
				tmpBuffer.append(" FROM WorkInProcessTable WHERE Q_UserId = ").append(
						participant.getid()).append(conditionBuffer);
				tmpBuffer.append(" Order By CreatedDateTime ASC) WorkInProcessTable");
				tmpBuffer.append(WFSUtil.getFetchSuffixStr(dbType,1, " Where "));
				resultSet = stmt.executeQuery(tmpBuffer.toString());
				if (resultSet != null && resultSet.next()) {
					processInstanceId = resultSet.getString("ProcessInstanceId");
					workitemId = resultSet.getInt("WorkItemId");
					processDefId = resultSet.getInt("ProcessDefId");
					activityId = resultSet.getInt("ActivityId");
					activityName = resultSet.getString("ActivityName");
					processName = resultSet.getString("ProcessName");
					queueName = resultSet.getString("QueueName");
					queueId = resultSet.getInt("Q_QueueId");
					resultSet.close();
				} else {
					mainCode = 18;
				}
			}

			if (mainCode == 0) {
				outputBuffer = new StringBuffer(500);

				outputBuffer.append("<Instrument>\n");
				outputBuffer.append(xmlGen.writeValueOf("ProcessInstanceId",
						processInstanceId));
				outputBuffer.append(xmlGen.writeValueOf("RouteId", String
						.valueOf(processDefId)));
				outputBuffer.append(xmlGen.writeValueOf("RouteName", processName));
				outputBuffer.append(xmlGen.writeValueOf("WorkStageId",
						String.valueOf(activityId)));
				outputBuffer.append(xmlGen.writeValueOf("WorkItemId", String
						.valueOf(workitemId)));
				// Formatted with a fixed pattern and Locale.US so the text does not depend on the
				// server's default locale.
				outputBuffer.append(xmlGen.writeValueOf("CacheTime",
						(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(
										CachedObjectCollection
												.getReference()
												.getProcessLastModifiedTime(con,
														engineName,
														processDefId))));
				// The archive wrapper passes false, so attributes are only added for other
				// callers.
				if (addExtendedData) {
					outputBuffer
							.append((String) WFSUtil.fetchAttributes(con,
									processInstanceId, workitemId, "",
									engineName, dbType, xmlGen, "", false,
									false));
				}
			} else {
				tempMainCode = 0;
				mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				extendedError = WFSErrorMsg.getMessage(tempMainCode);
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			tempMainCode = 801;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					extendedError = new StringBuffer().append(
							new JTSSQLError(sqle.getSQLState()).getMessage())
							.append("(SQL State : ").append(sqle.getSQLState())
							.append(")").toString();
				}
			} else {
				extendedError = sqle.getMessage();
			}
		}  catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			tempMainCode = 802;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			mainCode = 400;
			tempMainCode = 803;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = npe.toString();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = ex.toString();
		} 
		 catch (Error er) {
			WFSUtil.printErr("", er);
			mainCode = 400;
			tempMainCode = 804;
			mainCodeDescription = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			extendedError = er.toString();
		} finally {
			try {	
				if (stmt != null) {	
					stmt.close();	
					stmt = null;  //Redundant assignment	
				}	
			} catch (Exception e) {

			}
			// Ends any transaction still open: an error between the insert and the delete rolls
			// the copy back, success commits it.
			try {
				if (mainCode != 0) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				} else {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}
			} catch (Exception ex) {
			}

			// Errors surface only as WFSException thrown from here; the return below runs only on
			// success.
			if (mainCode != 0) {
				throw new WFSException(mainCode, tempMainCode, errorType,
						mainCodeDescription, extendedError);
			}
		}
		
		// outputBuffer is non-null here because mainCode 0 always builds it.
		return outputBuffer.toString();
	}

	

   public String getNextUnlockedWorkitem(Connection con,String sessionId,WFParticipant p,
                                         int queueId,String filterStr,XMLGenerator xmlGen,
                                         boolean withAliasName) throws JTSException,WFSException {
        ResultSet rs = null;
        Statement st = null;
        int errType = 0;
        int subErrType = 0;
        int nRet = -1;
        String errTxt = null;
        String subErrTxt = null;
        String errFatality = "TEMPORARY";
		StringBuffer outputXml = null;
		try {      
           int dbType = ServerProperty.getReference().getDBType(sessionId);
		  
           if(p != null && p.gettype() == 'U' )
           {
               int userid = p.getid();
               String username = p.getname();
			   
               st = con.createStatement();
               StringBuffer select_sql = new StringBuffer(500);
               HashMap attributeIdMap = new HashMap() ;
               HashMap userAttributeIdMap = new HashMap() ;
               
               if(withAliasName){
                   rs = st.executeQuery("Select PARAM1 , Alias  from VarAliasTable where QueueId = " + queueId + " Order By Id ASC ");              
                   if((rs != null) && (rs.next())){  
                        do {
                              String attrId = rs.getString("PARAM1");
                              String attrName = rs.getString("Alias");
                              attributeIdMap.put(attrId,attrName);                                   
                          } while(rs.next());
                     }
                   rs.close(); rs = null;
               }
             
               select_sql.append("Select");
               select_sql.append(WFSUtil.getFetchPrefixStr(dbType, 1));
               select_sql.append(" ProcessInstanceId, ProcessInstanceId as WorkItemName, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, LockStatus, LockedByName, ValidTill, StateName, EntryDateTime, LockedTime, AssignedUser ,WorkItemId , QueueName , AssignmentType , QueueType , Q_QueueID , PreviousStage , WorkItemState ");
               select_sql.append(" From WORKINPROCESSTABLE " + WFSUtil.getTableLockHintStr(dbType));
               select_sql.append(" Where Q_Userid =");
               select_sql.append(userid);
               select_sql.append(" And Q_QueueId = ");
               select_sql.append(queueId);
               select_sql.append(" And LockedByName = '");
               select_sql.append((username == null ? null : username.replace("'", "''"))+"'");
               select_sql.append(filterStr);
               select_sql.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));
               select_sql.append(WFSUtil.getQueryLockHintStr(dbType));
               rs = st.executeQuery(select_sql.toString());
               if(rs != null && rs.next() == false)
               {
                 rs.close(); rs = null;
             
                 if(queueId > 0) {
                        StringBuffer qSelSql = new StringBuffer(100);
                        qSelSql.append("Select QueueType, QueueFilter, OrderBy, SortOrder From QueueDefTable where QueueId = ");
                        qSelSql.append(queueId);
                        rs = st.executeQuery(qSelSql.toString());
                        if(rs == null || rs.next() == false) {
                            errType = 26;
                            if(rs != null){ rs.close(); rs = null;}
                        }
                        else
                        {
                            char queueType = 0;
                            String objectType = null;
                            String result = null;
                            String queueFilter = null;
                            String strOrderBy = "";

                            objectType = rs.getString("QueueType");
							queueType = rs.wasNull() ? 0:objectType.charAt(0);
							queueFilter = rs.getString("QueueFilter");
                            queueFilter = rs.wasNull() ? "" : queueFilter;
                            int orderByFlag = rs.getInt("OrderBy");
                            String sortOrderByFlag = rs.getString("SortOrder");
                            if(rs.wasNull()){
                                sortOrderByFlag = "A"; //By default Sort Order is Ascending
                            }

                            if (rs != null){
                                rs.close();
                                rs=null;
                            }

                            if (queueType == 'F'){

                                String additionalOrder = null;
                                StringBuffer qrySql = new StringBuffer(100);
                                String orderByTime = "WorkListTable.Entrydatetime ";
                                switch(orderByFlag)
                                {
                                    case 1:
                                        orderByTime = "WorkListTable.PriorityLevel ";
                                        additionalOrder = "WorkListTable.Entrydatetime ASC";
                                        break;
                                    default:
                                        orderByTime = "WorkListTable.Entrydatetime ";
                                        break;
                                }

                                strOrderBy = " ORDER BY " + orderByTime + ((sortOrderByFlag.equals("A")) ? " ASC ":" DESC ");
                                strOrderBy = strOrderBy+((additionalOrder == null)?"":","+additionalOrder);
                                qrySql.append(" Select QueueID From Qusergroupview Where userID =");
                                qrySql.append(userid);
                                qrySql.append(" And QueueId = ");
                                qrySql.append(queueId);
                                result = qrySql.toString();
                                rs = st.executeQuery(result);
                                if(rs == null || rs.next() == false ) {
                                    errType = 12;
                                    if(rs != null){ rs.close(); rs = null; }
                                } else {
                                    String queryFilter = "";
                                    String queryOrderBy = "";
                                    String[] module = null;

                                    rs.close(); rs = null;

                                    module = WFSUtil.getQueryFilter(con,queueId,dbType,p, queueFilter);
                                    queryFilter = (String)module[0];
                                    queryOrderBy = (String)module[1];

                                    qrySql = new StringBuffer(100);
                                    qrySql.append(" SELECT * FROM (");
                                    qrySql.append(" Select ");
                                    qrySql.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                                    qrySql.append(" WorkListTable.ProcessInstanceId , WorkListTable.WorkitemId ");
                                    qrySql.append(" From WorkListTable  ");
                                    qrySql.append(WFSUtil.getLockPrefixStr(dbType));
                                    qrySql.append(((queryFilter.trim().equals(""))&&(queryOrderBy.trim().equals("")))?"":" , QueueDataTable "+WFSUtil.getTableLockHintStr(dbType));
                                    qrySql.append(" Where Q_QueueId = ");
                                    qrySql.append(queueId);
                                    qrySql.append(" And ( WorkItemState < 3 OR  WorkItemState > 6 )");
                                    qrySql.append(((queryFilter.trim().equals(""))&&(queryOrderBy.trim().equals("")))?"":" AND WorkListTable.ProcessInstanceId = QueueDataTable.ProcessInstanceId AND WorkListTable.WorkItemId = QueueDataTable.WorkItemId ");
                                    qrySql.append((queryFilter.trim().equals(""))?"":"  AND ( "+queryFilter+" ) ");
                                    qrySql.append((queryOrderBy.trim().equals(""))?strOrderBy:" ORDER BY "+queryOrderBy);
                                    qrySql.append(") WorkListTable ");
                                    qrySql.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
                                    if(con.getAutoCommit()){
										con.setAutoCommit(false);
									}
                                    qrySql.append(WFSUtil.getQueryLockHintStr(dbType));
                                    result = qrySql.toString();
                                    rs = st.executeQuery(result);

                                    // condition matching at most the first five fetched workitems
                                    StringBuffer whereCond = new StringBuffer(50);
                                    int nRowCount = 0;
                                    if(rs != null){
                                        while(rs.next()){
                                            if(nRowCount == 0){
                                                whereCond.append(" ( ProcessInstanceid = ");
                                                whereCond.append(WFSUtil.TO_STRING(rs.getString(1),true,dbType));
                                                whereCond.append(" AND WorkitemId = ");
                                                whereCond.append(rs.getInt(2));
                                                whereCond.append(")");
                                            }else if((nRowCount > 0)&&(nRowCount < 5)) {
                                                whereCond.append(" OR ");
                                                whereCond.append(" ( ProcessInstanceid = ");
                                                whereCond.append(WFSUtil.TO_STRING(rs.getString(1),true,dbType));
                                                whereCond.append(" AND WorkitemId = ");
                                                whereCond.append(rs.getInt(2));
                                                whereCond.append(")");
                                            }
                                            nRowCount++;
                                        }
                                        rs.close(); rs = null;
                                    }
                                    if(nRowCount == 0){
                                        errType = 18;
                                    }else{

                                        // move the picked workitems into WorkInProcessTable, locked by this user
                                        qrySql = new StringBuffer(500);
                                        long timestamp = System.currentTimeMillis();

                                        qrySql.append("Insert into WorkinProcesstable ");
                                        qrySql.append("(ProcessInstanceId,WorkItemId,ProcessName,");
                                        qrySql.append("ProcessVersion,ProcessDefID,LastProcessedBy,");
                                        qrySql.append("ProcessedBy,ActivityName,ActivityId,");
                                        qrySql.append("EntryDateTime,");
                                        qrySql.append("ParentWorkItemId,AssignmentType,CollectFlag,");
                                        qrySql.append("PriorityLevel,ValidTill,Q_StreamId,");
                                        qrySql.append("Q_QueueId,Q_UserId,AssignedUser,");
                                        qrySql.append("FilterValue,CreatedDateTime,WorkItemState,Statename,");
                                        qrySql.append("ExpectedWorkitemDelay,PreviousStage,LockedByName,");
                                        qrySql.append("LockStatus,LockedTime,Queuename,Queuetype,guid) ");
                                        qrySql.append("Select ProcessInstanceId,WorkItemId,ProcessName,");
                                        qrySql.append("ProcessVersion,ProcessDefID,LastProcessedBy,");
                                        qrySql.append("ProcessedBy,ActivityName,ActivityId,");
                                        qrySql.append("EntryDateTime,");
                                        qrySql.append("ParentWorkItemId,AssignmentType,CollectFlag,");
                                        qrySql.append("PriorityLevel,ValidTill,Q_StreamId,");
                                        qrySql.append("Q_QueueId,");
                                        qrySql.append(userid);
                                        qrySql.append(" as userid, ");
                                        qrySql.append(WFSUtil.TO_STRING(username,true,dbType));
                                        qrySql.append(" as username ,FilterValue,CreatedDateTime,2 as State , "+WFSUtil.TO_STRING("RUNNING",true,dbType)+" as Statename,");
                                        qrySql.append("ExpectedWorkitemDelay,PreviousStage,");
                                        qrySql.append(WFSUtil.TO_STRING(username,true,dbType));
                                        qrySql.append(" as username1 ,'Y' as LockStatus,");
                                        qrySql.append(WFSUtil.getDate(dbType));
                                        qrySql.append(",Queuename,Queuetype, ");
                                        qrySql.append(timestamp);
                                        qrySql.append(" as guid from Worklisttable ");
                                        qrySql.append(WFSUtil.getTableLockHintStr(dbType));
                                        qrySql.append(" Where ");
                                        qrySql.append(whereCond);
                                        qrySql.append(WFSUtil.getQueryLockHintStr(dbType));
                                        nRet = st.executeUpdate(qrySql.toString());

                                        if(nRet <= 0){
                                            errType = 18;
                                            if(!con.getAutoCommit()){
											con.rollback();
                                            con.setAutoCommit(true);
											}
                                        }else{
                                            qrySql = new StringBuffer(300);
                                            qrySql.append("Delete from Worklisttable where ");
                                            qrySql.append(whereCond);
                                            nRet = st.executeUpdate(qrySql.toString());

                                            if(nRet <= 0){
                                                errType = 18;
                                                if(!con.getAutoCommit()){
												con.rollback();
                                                con.setAutoCommit(true);
												}
                                            }else{
											if(!con.getAutoCommit()){
                                            con.commit();
                                            con.setAutoCommit(true);
											}
                                                qrySql = new StringBuffer(300);
                                                qrySql.append(select_sql);
                                                rs = st.executeQuery(qrySql.toString());
                                                if((rs != null) && (rs.next() == false)){
                                                    errType = 18;
                                                    if(rs != null){ rs.close();rs = null;}
                                                }
                                            }
                                        } 
                                    } 
                                }
                            }  else {
								errType = 26;
                            }
                        }
                 } else {
					errType = 26;
                 }
               }

               if(errType == 0){
					outputXml = new StringBuffer(500);
					outputXml.append("<Instrument>\n");
					
					String procinstid = rs.getString("ProcessInstanceId");
					if(attributeIdMap.containsKey("ProcessInstanceName") && withAliasName){
						userAttributeIdMap.put("ProcessInstanceName", (String)attributeIdMap.get("ProcessInstanceName")+":"+procinstid);
						attributeIdMap.remove("ProcessInstanceName");
					}
					outputXml.append(xmlGen.writeValueOf("ProcessInstanceId", procinstid));
					outputXml.append(xmlGen.writeValueOf("WorkItemName", rs.getString("WorkItemName")));

					int processDefId = rs.getInt("ProcessDefId");
					outputXml.append(xmlGen.writeValueOf("RouteId", processDefId+""));
					outputXml.append(xmlGen.writeValueOf("RouteName", rs.getString("ProcessName")));

					int workStageId = rs.getInt("ActivityId");
					if(attributeIdMap.containsKey("ActivityId") && withAliasName){
						userAttributeIdMap.put("ActivityId", (String)attributeIdMap.get("ActivityId")+":"+workStageId);
						attributeIdMap.remove("ActivityId");
					}
					outputXml.append(xmlGen.writeValueOf("WorkStageId", workStageId+""));

					String activityName = rs.getString("ActivityName");
					if(attributeIdMap.containsKey("ActivityName") && withAliasName){
						userAttributeIdMap.put("ActivityName", (String)attributeIdMap.get("ActivityName")+":"+activityName);
						attributeIdMap.remove("ActivityName");
					}
					outputXml.append(xmlGen.writeValueOf("ActivityName", activityName));

					String priorityLevel = rs.getString("PriorityLevel");
					if(attributeIdMap.containsKey("PriorityLevel") && withAliasName){
						userAttributeIdMap.put("PriorityLevel", (String)attributeIdMap.get("PriorityLevel")+":"+priorityLevel);
						attributeIdMap.remove("PriorityLevel");
					}
					outputXml.append(xmlGen.writeValueOf("PriorityLevel", priorityLevel));

					String lockStatus2 = rs.getString("LockStatus");
					if(attributeIdMap.containsKey("LockStatus") && withAliasName){
						userAttributeIdMap.put("LockStatus", (String)attributeIdMap.get("LockStatus")+":"+lockStatus2);
						attributeIdMap.remove("LockStatus");
					}
					outputXml.append(xmlGen.writeValueOf("LockStatus", lockStatus2));

					String lockedByName1 = rs.getString("LockedByName");
					if(attributeIdMap.containsKey("LockedByName") && withAliasName){
						userAttributeIdMap.put("LockedByName", (String)attributeIdMap.get("LockedByName")+":"+lockedByName1);
						attributeIdMap.remove("LockedByName");
					}

					String lockedByPersonalName1 = null;
					WFUserInfo wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+lockedByName1).getData();
					if(wfUser != null){
						lockedByPersonalName1 = wfUser.getPersonalName();
					}

					outputXml.append(xmlGen.writeValueOf("LockedByUserName", lockedByName1));
					outputXml.append(xmlGen.writeValueOf("LockedByPersonalName", lockedByPersonalName1));

					String validTill = rs.getString("ValidTill");
					if(attributeIdMap.containsKey("ValidTill") && withAliasName){
						userAttributeIdMap.put("ValidTill", (String)attributeIdMap.get("ValidTill")+":"+validTill);
						attributeIdMap.remove("ValidTill");
					}
					outputXml.append(xmlGen.writeValueOf("ExpiryDateTime", validTill));

					outputXml.append(xmlGen.writeValueOf("WorkitemState", rs.getString("StateName")));

					String entryDateTime1 = rs.getString("EntryDateTime");
					if(attributeIdMap.containsKey("EntryDateTime") && withAliasName){
						userAttributeIdMap.put("EntryDateTime", (String)attributeIdMap.get("EntryDateTime")+":"+entryDateTime1);
						attributeIdMap.remove("EntryDateTime");
					}
					outputXml.append(xmlGen.writeValueOf("EntryDateTime", entryDateTime1));

					String lockedTime1 = rs.getString("LockedTime");
					if(attributeIdMap.containsKey("LockedTime") && withAliasName){
						userAttributeIdMap.put("LockedTime", (String)attributeIdMap.get("LockedTime")+":"+lockedTime1);
						attributeIdMap.remove("LockedTime");
					}
					outputXml.append(xmlGen.writeValueOf("LockedTime", lockedTime1));

					String assignedTo = rs.getString("AssignedUser"); 

					String assignedToPersonalName = null;
					wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+assignedTo).getData();
					if(wfUser != null){
						assignedToPersonalName = wfUser.getPersonalName();
					}

					outputXml.append(xmlGen.writeValueOf("AssignedTo", assignedTo));
					outputXml.append(xmlGen.writeValueOf("AssignedToPersonalName", assignedToPersonalName));  

					int workitemid = rs.getInt("WorkItemId");
					outputXml.append(xmlGen.writeValueOf("WorkItemId", workitemid+""));
					
					String queueName = rs.getString("QueueName");
					if(attributeIdMap.containsKey("QueueName") && withAliasName){
						userAttributeIdMap.put("QueueName", (String)attributeIdMap.get("QueueName")+":"+queueName);
						attributeIdMap.remove("QueueName");
					}
					outputXml.append(xmlGen.writeValueOf("QueueName", queueName));					
					
					String assignmentType = rs.getString("AssignmentType");
					if(attributeIdMap.containsKey("AssignmentType") && withAliasName){
						userAttributeIdMap.put("AssignmentType", (String)attributeIdMap.get("AssignmentType")+":"+assignmentType);
						attributeIdMap.remove("AssignmentType");
					}
					outputXml.append(xmlGen.writeValueOf("AssignmentType", assignmentType));

					String queueTypeInDefTable = rs.getString("QueueType");
					if(attributeIdMap.containsKey("QueueType") && withAliasName){
						userAttributeIdMap.put("QueueType", (String)attributeIdMap.get("QueueType")+":"+queueTypeInDefTable);
						attributeIdMap.remove("QueueType");
					}
					outputXml.append(xmlGen.writeValueOf("QueueType", queueTypeInDefTable));

					outputXml.append(xmlGen.writeValueOf("QueueId", rs.getString("Q_QueueID")));

					if(attributeIdMap.containsKey("PreviousStage") && withAliasName){
						userAttributeIdMap.put("PreviousStage", (String)attributeIdMap.get("PreviousStage")+":"+rs.getString("PreviousStage"));
						attributeIdMap.remove("PreviousStage");
					}		
					if(attributeIdMap.containsKey("WorkItemState") && withAliasName){
						userAttributeIdMap.put("WorkItemState", (String)attributeIdMap.get("WorkItemState")+":"+rs.getString("WorkItemState"));
						attributeIdMap.remove("WorkItemState");
					}		

					rs.close(); rs = null;

					// remaining aliased attributes are fetched as extra columns of the next query
					int colCount = 8;
					String attrAliasList = "";
					if(!attributeIdMap.isEmpty() && withAliasName){
						Iterator iterator = attributeIdMap.keySet().iterator();
						String attribidStr = "";
						String alias = "";
						while(iterator.hasNext()){
							attribidStr = (String)iterator.next();
							alias = (String)attributeIdMap.get(attribidStr);
							if(!isSqlIdentifier(attribidStr) || !isSqlIdentifier(alias))
								throw new WFSException(400, 802, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(802));
							if(attrAliasList.length() == 0){
								attrAliasList = attribidStr+" AS "+alias;
							}else{
								attrAliasList = attrAliasList+" , "+attribidStr+" AS "+alias;
							}
						}
					}
						
					StringBuffer sbSql = new StringBuffer();
					sbSql.append("SELECT CreatedByName , CreatedDateTime, IntroductionDateTime , IntroducedBy , ProcessInstanceState , InstrumentStatus, CheckListCompleteFlag , Status ");
					if(attrAliasList.length() > 0){
						sbSql.append(", "+attrAliasList);
					}												
					sbSql.append(" FROM PROCESSINSTANCETABLE , QUEUEDATATABLE ");
					sbSql.append(" Where PROCESSINSTANCETABLE.ProcessInstanceId =  QUEUEDATATABLE.ProcessInstanceId");
					sbSql.append(" AND PROCESSINSTANCETABLE.ProcessInstanceId = ");
					sbSql.append(WFSUtil.TO_STRING(procinstid,true,dbType));
					sbSql.append(" AND QUEUEDATATABLE.WorkItemId = ");
					sbSql.append(workitemid);
					rs = st.executeQuery(sbSql.toString());
						
					ResultSetMetaData md = rs.getMetaData();
					int columnCount = md.getColumnCount();
					if((rs != null) && (rs.next())){
						String createdByName = rs.getString("CreatedByName");
						String createdByPersonalName = null;						
						wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+createdByName).getData();
						if(wfUser != null){
							createdByPersonalName = wfUser.getPersonalName();
						}
						if(attributeIdMap.containsKey("CreatedByName") && withAliasName){
							userAttributeIdMap.put("CreatedByName", (String)attributeIdMap.get("CreatedByName")+":"+createdByName);
							attributeIdMap.remove("CreatedByName");
						}
						outputXml.append(xmlGen.writeValueOf("CreatedByUserName", createdByName));
						outputXml.append(xmlGen.writeValueOf("CreatedByPersonalName", createdByPersonalName));

						String createdDateTime = rs.getString("CreatedDateTime");
						if(attributeIdMap.containsKey("CreatedDateTime") && withAliasName){
							userAttributeIdMap.put("CreatedDateTime", (String)attributeIdMap.get("CreatedDateTime")+":"+createdDateTime);
							attributeIdMap.remove("CreatedDateTime");
						}
						outputXml.append(xmlGen.writeValueOf("CreationDateTime", createdDateTime));
						
						String introductionDateTime = rs.getString("IntroductionDateTime");
						if(attributeIdMap.containsKey("IntroductionDateTime") && withAliasName){
							userAttributeIdMap.put("IntroductionDateTime", (String)attributeIdMap.get("IntroductionDateTime")+":"+introductionDateTime);
							attributeIdMap.remove("IntroductionDateTime");
						}
						outputXml.append(xmlGen.writeValueOf("IntroductionDateTime", introductionDateTime ));
						
						String introducedBy = rs.getString("IntroducedBy");
						if(attributeIdMap.containsKey("IntroducedBy") && withAliasName){
							userAttributeIdMap.put("IntroducedBy", (String)attributeIdMap.get("IntroducedBy")+":"+introducedBy);
							attributeIdMap.remove("IntroducedBy");
						}
						
						String introducedByPersonalName = null;
						wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+introducedBy).getData();
						if(wfUser != null){
							introducedByPersonalName = wfUser.getPersonalName();
						}
						outputXml.append(xmlGen.writeValueOf("IntroducedBy", introducedBy));
						outputXml.append(xmlGen.writeValueOf("IntroducedByPersonalName", introducedByPersonalName));
						
						String processInstanceState = rs.getString("ProcessInstanceState");
						if(attributeIdMap.containsKey("ProcessInstanceState") && withAliasName){
							userAttributeIdMap.put("ProcessInstanceState", (String)attributeIdMap.get("ProcessInstanceState")+":"+processInstanceState);
							attributeIdMap.remove("ProcessInstanceState");
						}
						outputXml.append(xmlGen.writeValueOf("ProcessInstanceState", processInstanceState));
					
						String instrumentStatus = rs.getString("InstrumentStatus");
						if(attributeIdMap.containsKey("InstrumentStatus") && withAliasName){
							userAttributeIdMap.put("InstrumentStatus", (String)attributeIdMap.get("InstrumentStatus")+":"+instrumentStatus);
							attributeIdMap.remove("InstrumentStatus");
						}
						outputXml.append(xmlGen.writeValueOf("InstrumentStatus", instrumentStatus));
						
						String checkListCompleteFlag1 = rs.getString("CheckListCompleteFlag");
						if(attributeIdMap.containsKey("CheckListCompleteFlag") && withAliasName){
							userAttributeIdMap.put("CheckListCompleteFlag", (String)attributeIdMap.get("CheckListCompleteFlag")+":"+checkListCompleteFlag1);
							attributeIdMap.remove("CheckListCompleteFlag");
						}
						outputXml.append(xmlGen.writeValueOf("CheckListCompleteFlag", checkListCompleteFlag1));
						
						String status3 = rs.getString("Status");
						if(attributeIdMap.containsKey("Status") && withAliasName){
							userAttributeIdMap.put("Status", (String)attributeIdMap.get("Status")+":"+status3);
							attributeIdMap.remove("Status");
						}
						outputXml.append(xmlGen.writeValueOf("Status", status3));

						if(columnCount > colCount && withAliasName){
							Iterator it = attributeIdMap.keySet().iterator();
							String attribId = "";
							String alias = "";
							while(it.hasNext()){
								attribId = (String)it.next();
								alias = (String)attributeIdMap.get(attribId);
								String newAlias = alias+":"+rs.getString(alias);
								userAttributeIdMap.put(attribId,newAlias);
							}
						}
						
						if(withAliasName){
							outputXml.append( aliasXmlFun( userAttributeIdMap ) );
						}						
					}

					if(rs != null){ rs.close(); rs = null; }

					outputXml.append("</Instrument>\n");      
					WFSUtil.genLog(sessionId,con,processDefId,procinstid,workStageId,activityName,7,userid,queueId,queueName,workitemid,username);
			    }else{
					subErrType = 0;
					errTxt = WFSErrorMsg.getMessage(errType);
					subErrTxt = WFSErrorMsg.getMessage(subErrType);
					errFatality = "TEMPORARY";   
				}
		   }else{
					errType = 11;
					subErrType = 0;
					errTxt = WFSErrorMsg.getMessage(errType);
					subErrTxt = WFSErrorMsg.getMessage(subErrType);
					errFatality = "TEMPORARY";
		   }
		} catch(SQLException sqle) {
           WFSUtil.printErr("",sqle);
           errType = 15;
           subErrType = 801;
           errTxt  = WFSErrorMsg.getMessage(errType);
           errFatality = "FATAL";
           if(sqle.getErrorCode() == 0){
               if(sqle.getSQLState().equalsIgnoreCase("08S01")){
                   subErrTxt = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
               }
           }else{
             subErrTxt = sqle.getMessage();
           }
       } catch (NumberFormatException nfe) {
           WFSUtil.printErr("",nfe);
           errType = 400;
           subErrType = 802;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = nfe.toString();
       } catch (NullPointerException npe) {
           WFSUtil.printErr("",npe);
           errType = 400;
           subErrType = 803;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = npe.toString();
       } catch (Exception e) {
           WFSUtil.printErr("",e);
           errType = 400;
           subErrType = 804;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = e.toString();
       } catch (Error err) {
           WFSUtil.printErr("",err);
           errType = 400;
           subErrType = 804;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = err.toString();
       } finally {
         try{
			if(!con.getAutoCommit()){
				con.rollback();
				con.setAutoCommit(true);
			}
		 } catch(Exception e) { }
		 try{
         if((rs != null)){
            rs.close();
            rs = null;
         }}catch(Exception et){}
		 
         try{
         if((st != null)){
            st.close();
            st = null;
         }}catch(Exception et){}
         	   
         if(errType != 0)
           throw new WFSException(errType,subErrType,errFatality,errTxt,subErrTxt);        
       }
	   
	   return (outputXml.toString());
    }

	public String WFPickList(Connection jtsCon,XMLParser ngXmlParser,XMLGenerator ngXmlGen)
														throws JTSException,WFSException
	{
		StringBuffer ngXmlBuff = null;
		Statement stmt=null;
	    
	    int ngError = 0;
	    int ngSubError= 0;
	    String ngErrorMessage=null;
	    String ngErrorDetails=null;
	    String ngErrorType= "TEMPORARY";

		try
		{
			//get operation parameters
			int 		sessionID = ngXmlParser.getIntOf( "SessionId" , 0, false);
			int 		procDefID = ngXmlParser.getIntOf( "ProcessDefID" , -1, true);
			int 		queueID = ngXmlParser.getIntOf( "QueueID" , -1, true);
			String 		attribute = ngXmlParser.getValueOf( "Attribute" , "", false);
			String 		sEngineName = ngXmlParser.getValueOf( "EngineName" , "", false);
			int			nDbType = ServerProperty.getReference().getDBType(sEngineName);
			int 		batchSize = ngXmlParser.getIntOf( "NoOfRecordsToFetch" ,
											ServerProperty.getReference().getBatchSize(), true);
			char		sortOrder = ngXmlParser.getCharOf( "SortOrder" , 'A' , true);
			String 		lastPickedval = ngXmlParser.getValueOf( "LastValue" , "", true);
			String 		prefixVal = ngXmlParser.getValueOf( "Prefix" , "" , true);
			String 		sortingOrderClause = "";
			int 		ngVarType = 10;
			//query variables
			String 		selectQuery = "";
			int 		nTotalCount = 0 , nBatchSize = 0;
			ResultSet 	rs1 = null;
			boolean 	ngIsTableObject = true;
			//output variables
			StringBuffer ngData = new StringBuffer(1024);

			//check session validity
			WFParticipant ngParticipant = WFSUtil.WFCheckSession( jtsCon, sessionID);
			nBatchSize = batchSize;
			if (batchSize > ServerProperty.getReference().getBatchSize() || batchSize <= 0)
				nBatchSize = ServerProperty.getReference().getBatchSize();

			if( ngParticipant == null || ngParticipant.gettype() != 'U')
			{
				ngError = 11;
				ngSubError = (int) 0;
				ngErrorMessage = WFSErrorMsg.getMessage( ngError);
				ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
				ngErrorType = "TEMPORARY";
			}
			else
			{
				stmt = jtsCon.createStatement();
				String fetchPrefix ="";
				if( queueID >=0 && isViewColumn(stmt, "WFSearchView_"+queueID, attribute) )
				{
					fetchPrefix = WFSUtil.getFetchPrefixStr(nDbType, 	nBatchSize+1);
					selectQuery = "Select distinct " +fetchPrefix +attribute+
							" from WFSearchView_"+queueID +" where " +	attribute+
								" is not null ";
				}
				else if ( queueID < 0 && procDefID > 0)
				{
					rs1 = stmt.executeQuery("Select SystemDefinedName, ExtObjID,VariableType from VarMappingTable where UserdefinedName = "+
										WFSUtil.TO_STRING(attribute,true,nDbType) +" and ProcessDefID = "+ procDefID);
					if(rs1.next())
					{
						attribute = rs1.getString(1);
						fetchPrefix = WFSUtil.getFetchPrefixStr(nDbType, nBatchSize+1);
						selectQuery = "Select distinct " +	fetchPrefix + attribute+" from ";
						int 	nExtObjID = rs1.getInt(2);
						ngVarType = rs1.getInt(3);
						rs1.close();

						String 	sTableName = "";
						String	queueCheckStr = "";
						if(nExtObjID > 0)
						{
		    				sTableName = WFSExtDB.getTableName(sEngineName, procDefID,nExtObjID);
		    				ngIsTableObject = WFSUtil.isObjectTable(jtsCon,sTableName,nDbType);
						}
						if(nExtObjID == 0)
						{
		    				ngIsTableObject = true;
						}

						if(nExtObjID == 0)
						{
							selectQuery += "Queueview";
							selectQuery +=" where ProcessDefId = "+ procDefID+" and ";

						// string variable types are checked by length instead of for null
						if( ngVarType == 10 ||
								ngVarType == 255)
							selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
						else
							selectQuery += attribute + " is not null ";

						}else
						{
							ResultSet rs = stmt.executeQuery("Select count(*) from ExtDBConfTable where TableName = " +WFSUtil.TO_STRING(sTableName,true,nDbType));
							if(rs.next() && rs.getInt(1)>1)
							{
								rs.close(); rs=null;
								rs = stmt.executeQuery("Select Rec1,Rec2,Rec3,Rec4,Rec5 from RecordMappingTable where ProcessDefId="+procDefID);
								if ( rs.next() )
								{
									String 	strRecCond = "";
									String 	nRecNo = "";

									selectQuery += ", Queueview where ";

									String 	queueViewStr = " Queueview";

									for(int k=1; k<=5; k++)
									{
										nRecNo = rs.getString(k);
										strRecCond += (rs.wasNull() || nRecNo.equals(""))? "" :
												(k==1?"" :" AND ")+"VAR_REC_"+k+"="+nRecNo;
									}
									selectQuery += strRecCond +" and ";

									if( ngVarType == 10 ||
											ngVarType == 255)
										selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
									else
										selectQuery +=  attribute + " is not null ";
								}

								if(rs != null)
									rs.close();
							}
							else
							{
								if(rs != null)
									rs.close();
								selectQuery+=" where ";

								if( ngVarType == 10 ||
										ngVarType == 255)
									selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
								else
									selectQuery += attribute + " is not null ";
							}
						}
					}

				}
				if( !selectQuery.equals(""))
        		{
					int  	pickListCount = 0;
					String 	condition = "";

					if (! prefixVal.equals("") )
					{
						condition = " and " + WFSUtil.getLikeFilterStr(ngXmlParser,attribute,prefixVal,nDbType,ngIsTableObject,ngVarType);
					}
					if( ! lastPickedval.equals(""))
		       			sortingOrderClause = " AND "+attribute+" "+(sortOrder == 'A'? " > ":" < ")+
		       									WFSUtil.TO_STRING(lastPickedval,true,nDbType);

					ResultSet rs = null;
					selectQuery = "Select * from ("+selectQuery+ condition + sortingOrderClause + " Order by 1 "+
												(sortOrder == 'A'?"ASC":"DESC")+") a "+
												WFSUtil.getFetchSuffixStr( nDbType, nBatchSize+1," Where ");
					rs = stmt.executeQuery( selectQuery);

					ngData.append("<Values>");
					while( pickListCount < nBatchSize && rs.next())		// until rs.next() is false
					{
						ngData.append(ngXmlGen.writeValueOf("Value",rs.getString(1)));
						pickListCount++;
					}
					// one extra row tells the caller that more values exist
					if(pickListCount == nBatchSize && rs.next())
						pickListCount++;
					nTotalCount = pickListCount;

					ngData.append("</Values>");
					ngData.append(ngXmlGen.writeValueOf("TotalCount",String.valueOf(nTotalCount)));

					if(rs != null)
						rs.close();
					stmt.close();
					stmt = null;
					rs = null;

					if( nTotalCount==0)
					{
						ngError = 18;
						ngSubError = (int) 0;
						ngErrorMessage = WFSErrorMsg.getMessage( ngError);
						ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
						ngErrorType = "TEMPORARY";
					}
        		}
				else
				{
					ngError = 7;
					ngSubError = (int) 0;
					ngErrorMessage = WFSErrorMsg.getMessage( ngError);
					ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
					ngErrorType = "TEMPORARY";
				}
			} //else
			if( ngError ==0)
			{
				//successful operation
				ngXmlBuff = new StringBuffer( 500 );
				ngXmlBuff.append( ngXmlGen.createOutputFile( "WFPickList"));
				ngXmlBuff.append("<Exception>\n");
				ngXmlBuff.append("<MainCode>"+0+"</MainCode>\n");
				ngXmlBuff.append("</Exception>\n");
				ngXmlBuff.append( ngData);
				ngXmlBuff.append( ngXmlGen.closeOutputFile( "WFPickList"));
			}
		}
		catch(SQLException ngSQLEx)
		{
			WFSUtil.printErr("",ngSQLEx);
			ngError = 400;
			ngSubError = 801;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "FATAL";
			int errorCode = ngSQLEx.getErrorCode();
			if(errorCode==0)
			{
				String SQLState = ngSQLEx.getSQLState();
				if(SQLState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSQLError = new JTSSQLError(SQLState);
					ngErrorDetails = jtsSQLError.getMessage() + "(SQL State : " + SQLState + ")";
				}
			}
			else
			{
				ngErrorDetails = ngSQLEx.getMessage();
			}
		}
		catch(NumberFormatException ngnumEx)
		{
			WFSUtil.printErr("",ngnumEx);
			ngError = 400;
			ngSubError = 802;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnumEx.toString();
		}
		catch(NullPointerException ngnullEx)
		{
			WFSUtil.printErr("",ngnullEx);
			ngError = 400;
			ngSubError = 803;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnullEx.toString();
		}
		catch( JTSException ngJTSExcep)
		{
			WFSUtil.printErr("",ngJTSExcep);
			ngError = 400;
			ngSubError = ngJTSExcep.getErrorCode();
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngJTSExcep.getMessage();
		}
		catch( Exception ngEx)
		{
			WFSUtil.printErr("",ngEx);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngEx.toString();
		}
		//catching errors
		catch( Error ngErr)
		{
			WFSUtil.printErr("",ngErr);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngErr.toString();
		}
		finally
		{
			try{
	  	  		   if(stmt!=null){
	  	  		      stmt.close(); stmt=null;
	  	  		   }
	  	  		   	}catch(Exception iggg) {}
	  	  		   if (ngError != 0)
				throw new WFSException((int)ngError, (int)ngSubError, ngErrorType, ngErrorMessage, ngErrorDetails);
		}

		return ngXmlBuff.toString();
	}

	private static boolean isViewColumn(Statement stmt, String viewName, String columnName) throws SQLException
	{
		ResultSet rs = stmt.executeQuery("Select * from " + viewName + " where 1 = 0");
		try
		{
			ResultSetMetaData md = rs.getMetaData();
			for(int i = 1; i <= md.getColumnCount(); i++)
			{
				if(md.getColumnName(i).equalsIgnoreCase(columnName))
					return true;
			}
		}
		finally
		{
			rs.close();
		}
		return false;
	}

	public String WFGetNextUnlockedWorkitem ( Connection jtsConn,XMLParser ngXmlParser, XMLGenerator ngXMLGenObj)
	throws JTSException,WFSException
	{
		StringBuffer ngXmlOutputBuf			= null;
		Statement stmt						= null;
		ResultSet rs						= null;

		int ngError					= 0;
	    int ngSubError				= 0;
	    String ngErrorMessage		= null;
	    String ngErrorDetails		= null;
	    String ngErrorType			= "TEMPORARY";
	    StringBuffer ngData = new StringBuffer(1000);

	    try
	    {
	    	//retrieve input parameters from XML
			int	nSessionID 			= ngXmlParser.getIntOf("SessionId", 0, false);
			String strEngineName 	= ngXmlParser.getValueOf("EngineName");
			int nDbType 			= ServerProperty.getReference().getDBType(strEngineName);
			WFParticipant ngParticipant =  WMUser.WFCheckUpdateSession( jtsConn ,nSessionID,nDbType);
			if ( ngParticipant == null ||
					ngParticipant.gettype()!='U')
			{
				ngError = 11;
				ngSubError = (int) 0;
				ngErrorMessage = WFSErrorMsg.getMessage( ngError);
				ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
				ngErrorType = "TEMPORARY";
			}
			else
			{
				ngParticipant.getid();
				ngParticipant.getname();
				String filter 			= WFSUtil.getFilter(ngXmlParser,jtsConn,nDbType);
				int 	nQueueID 		= ngXmlParser.getIntOf("QueueId", 0, true);
				char   	cSortOrder 		= ngXmlParser.getCharOf("SortOrder", 'A', true);
				int   	nOrderBy		= ngXmlParser.getIntOf("OrderBy", 18, true);
				char 	cDataFlag 		= ngXmlParser.getCharOf("DataFlag", 'N', true);

				// skip the last fetched workitem so that the next one is returned
				int 	lastWI 			= ngXmlParser.getIntOf("LastWorkItem", 0, true);
				String 	lastPValue 		= ngXmlParser.getValueOf("LastValue", "", true);
				String 	lastPI 			= ngXmlParser.getValueOf("LastProcessInstance", "", true);

				if(  (!lastPI.equals("")) && (lastWI != 0))
				{
					filter += " AND NOT( ProcessInstanceId = "+WFSUtil.TO_STRING(lastPI, true,nDbType)+" AND WorkItemID = "+lastWI+")";
				}

				ngData.append(getNextUnlockedWorkitem(jtsConn,strEngineName,
						ngParticipant,nQueueID,filter,ngXMLGenObj ,(cDataFlag == 'Y')));
			}
			if (ngError == 0) {
				//successful operation
				ngXmlOutputBuf = new StringBuffer(500);
				ngXmlOutputBuf.append(ngXMLGenObj.createOutputFile("WFGetNextUnlockedWorkitem"));
				ngXmlOutputBuf.append("<Exception>\n");
				ngXmlOutputBuf.append("<MainCode>"+0+"</MainCode>\n");
				ngXmlOutputBuf.append("</Exception>\n");
				ngXmlOutputBuf.append(ngData);
				ngXmlOutputBuf.append(ngXMLGenObj.closeOutputFile("WFGetNextUnlockedWorkitem"));

			}
	    }
		catch(NumberFormatException ngnumEx)
		{
			WFSUtil.printErr("",ngnumEx);
			ngError = 400;
			ngSubError = 802;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnumEx.toString();
		}
		catch(NullPointerException ngnullEx)
		{
			WFSUtil.printErr("",ngnullEx);
			ngError = 400;
			ngSubError = 803;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnullEx.toString();
		}
	    catch(WFSException ngWFSEx)
	    {
	    	ngError = ngWFSEx.getMainErrorCode();
	    	ngSubError = ngWFSEx.getSubErrorCode();
	    	ngErrorMessage = WFSErrorMsg.getMessage(ngError);
	    	ngErrorType = "TEMPORARY";
	    	ngErrorDetails = WFSErrorMsg.getMessage(ngSubError);
	    }
	    catch(JTSException ngJTSEx )
	    {
	    	ngError = 400;
	    	ngSubError = ngJTSEx.getErrorCode();
	    	ngErrorMessage = WFSErrorMsg.getMessage(ngError);
	    	ngErrorType = "TEMPORARY";
	    	ngErrorDetails = ngJTSEx.getMessage();
	    }
		catch(Exception ngEx)
		{
			WFSUtil.printErr("",ngEx);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngEx.toString();
		}
		//catching errors
		catch(Error ngErr)
		{
			WFSUtil.printErr("",ngErr);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngErr.toString();
		}
		finally
		{
			try{
				if (!jtsConn.getAutoCommit()) {
					jtsConn.rollback();
					jtsConn.setAutoCommit(true);
				}
  	  		   if(stmt!=null){
  	  		      stmt.close(); stmt=null;
  	  		   }
  	  		   	}catch(Exception iggg) {}
  	  		   if (ngError != 0)
				throw new WFSException((int)ngError, (int)ngSubError, ngErrorType, ngErrorMessage, ngErrorDetails);
		}

		return ngXmlOutputBuf.toString();
	}

	public String WFGetWorkitemData(Connection con,XMLParser inputparser,XMLGenerator xmlGen) throws JTSException ,WFSException
	{
		StringBuffer xmlBuff = null,outputXML = null;
		PreparedStatement pStmt = null; 
		Statement stmt = null;
		int mainCode = 0,subCode = 0;
		String mainMessage = null,subMessage = null;
		String errClass = "TEMPORARY";
		try
		{
			int sessionId = inputparser.getIntOf( "SessionId", 0, false );
			String CabinetName = inputparser.getValueOf( "EngineName");
			boolean queryWorkStep = inputparser.getValueOf( "QueryWorkStep", "N", true ).trim().equalsIgnoreCase( "Y" );
			
			int dbType = ServerProperty.getReference().getDBType(CabinetName);
			boolean isInUserWorkTable = false;
			boolean noQueueRights = false;
			int filterOption = 0;
			String queueFilter = "";
			WFParticipant wfAuthPart = WMUser.WFCheckUpdateSession(con,sessionId, dbType);
			if( wfAuthPart != null && wfAuthPart.gettype() == 'U' )
			{
				int userId = wfAuthPart.getid();
				
				String processInstanceId = inputparser.getValueOf("ProcessInstanceId","",false );
				int workItemId = inputparser.getIntOf("WorkItemId",0,false);
				String fromTable = null;
				StringBuffer fields = new StringBuffer();
				StringBuffer where = new StringBuffer();
				boolean recordFound = false;
				boolean instrumentDataFound = false;
				
				where.append(" where ProcessInstanceId = ");
				where.append(WFSUtil.TO_STRING( processInstanceId, true, dbType ));
				where.append(" AND ");
				where.append(" Workitemid = ");
				where.append(workItemId);
				
				fields.append(" Select ProcessInstanceId, ProcessInstanceId as ProcessinstanceName, ProcessdefId, ");
				fields.append(" ProcessName, ActivityId, ActivityName, PriorityLevel, ");
				fields.append(" LockStatus, LockedbyName, ValidTill, ");
				fields.append(" StateName, EntryDateTime, LockedTime, ");
				fields.append(" AssignedUser, WorkitemId, QueueName, AssignmentType, ");
				fields.append(" Queuetype,  Q_QueueId, ");
				fields.append(" '' as TurnaroundTime, Q_UserId, WorkItemState ");
				
				stmt = con.createStatement();
				// The work item is looked up in the work tables one after the other
				ResultSet rs = stmt.executeQuery(fields.toString() + " from WorkListTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
				if(rs.next())
				{
					fromTable = "WorkListTable";
					isInUserWorkTable = true;
					recordFound = true;
				}
				else 
				{									
					if(rs != null) 
					{
						rs.close();
					}							
					rs = stmt.executeQuery(fields.toString() + " from WorkInProcessTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
					if(rs.next())
					{
						fromTable = "WorkInProcessTable";
						isInUserWorkTable = true;
						recordFound = true;
					}
					else
					{
						if(rs != null) 
						{
							rs.close();
						}
						// The history table already holds the instrument data
						StringBuffer historyFields = new StringBuffer();
						historyFields.append(" , InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, ");
						historyFields.append(" CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");
						historyFields.append(" FROM QueueHistoryTable ");
						historyFields.append(WFSUtil.getTableLockHintStr(dbType));
						rs = stmt.executeQuery(fields.toString() + historyFields.toString() + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
						if(rs.next())
						{
							recordFound = true;
							instrumentDataFound = true;
						}
						else
						{
							if(rs != null) 
							{
								rs.close();
							}							
							rs = stmt.executeQuery(fields.toString() + " from PendingWorkListTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
							if(rs.next())
							{
								recordFound = true;
							}
							else
							{
								if(rs != null) 
								{
									rs.close();
								}							
								rs = stmt.executeQuery(fields.toString() + " from WorkDoneTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
								if(rs.next())
								{
									recordFound = true;
								}
								else
								{
									if(rs != null) 
									{
										rs.close();
									}							
									rs = stmt.executeQuery(fields.toString() + " from WorkWithPSTable " + WFSUtil.getTableLockHintStr(dbType) + where.toString() + WFSUtil.getQueryLockHintStr(dbType));
									if(rs.next())
									{
										recordFound = true;
									}
								}
							}
						}
					}
				}		
								
				if( recordFound )
				{
					xmlBuff = new StringBuffer();
					xmlBuff.append("<Instrument>\n");
					xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceId", rs.getString( "ProcessInstanceId" )));
					xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceName", rs.getString( "ProcessinstanceName" )));
					int processDefId = rs.getInt( "ProcessdefId" );
					xmlBuff.append( xmlGen.writeValueOf( "RouteId", String.valueOf( processDefId )));
					xmlBuff.append( xmlGen.writeValueOf( "RouteName", rs.getString ( "ProcessName" )));
					xmlBuff.append( xmlGen.writeValueOf( "WorkStageId", rs.getString( "ActivityId" )));
					xmlBuff.append( xmlGen.writeValueOf( "ActivityName", rs.getString ( "ActivityName" )));
					xmlBuff.append( xmlGen.writeValueOf( "PriorityLevel", rs.getString( "PriorityLevel" )));
					xmlBuff.append( xmlGen.writeValueOf( "LockStatus", rs.getString( "LockStatus" )));
					String lockedByName = rs.getString( "LockedbyName" );
					
					WFUserInfo userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByName)).getData();
					String lockedByPersonalName = null;
					if (userInfo != null) {
						lockedByPersonalName = userInfo.getPersonalName();
					}
					xmlBuff.append( xmlGen.writeValueOf( "LockedByUserName", lockedByName ));
					xmlBuff.append( xmlGen.writeValueOf( "LockedByPersonalName", lockedByPersonalName ));
					xmlBuff.append( xmlGen.writeValueOf( "ExpiryDateTime", rs.getString( "ValidTill" )));
					xmlBuff.append( xmlGen.writeValueOf( "Statename", rs.getString( "StateName" )));
					xmlBuff.append( xmlGen.writeValueOf( "EntryDateTime", rs.getString( "EntryDateTime" )));
					xmlBuff.append( xmlGen.writeValueOf( "LockedTime", rs.getString( "LockedTime" )));
					String assignedUser = rs.getString( "AssignedUser" );
		
					userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + assignedUser)).getData();
					String assignedToPersonalName = null;
					if (userInfo != null) {
						assignedToPersonalName = userInfo.getPersonalName();
					}
					xmlBuff.append( xmlGen.writeValueOf( "AssignedTo", assignedUser ));
					xmlBuff.append( xmlGen.writeValueOf( "AssignedToPersonalName", assignedToPersonalName ));
					xmlBuff.append( xmlGen.writeValueOf( "WorkItemId", rs.getString( "WorkitemId" )));
					xmlBuff.append( xmlGen.writeValueOf( "QueueName", rs.getString( "QueueName" )));
					String assignmentType = rs.getString( "AssignmentType" );
					xmlBuff.append( xmlGen.writeValueOf( "AssignmentType", assignmentType ));
					if(rs.wasNull()) assignmentType = "S";	
					String queueType = rs.getString( "Queuetype" );
					xmlBuff.append( xmlGen.writeValueOf( "QueueType", queueType ));
					int queueId = rs.getInt( "Q_QueueId" );
					xmlBuff.append( xmlGen.writeValueOf( "QueueId", String.valueOf( queueId )));
					xmlBuff.append( xmlGen.writeValueOf( "Turnaroundtime", rs.getString( "TurnaroundTime" )));
					int queueUserId = rs.getInt( "Q_UserId" );
					xmlBuff.append( xmlGen.writeValueOf( "UserID", String.valueOf( queueUserId )));
					xmlBuff.append( xmlGen.writeValueOf( "WorkitemState", rs.getString( "WorkItemState" )));
					
					if( !instrumentDataFound )
					{
						if(rs != null) 
						{
							rs.close();
						}
						StringBuffer degquery = new StringBuffer();
						degquery.append("Select InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, ");
						degquery.append("B.CreatedByName, B.CreatedDateTime, B.IntroductionDateTime, B.IntroducedBy, B.ProcessInstanceState ");
						degquery.append("from QueueDataTable" + WFSUtil.getTableLockHintStr(dbType));
						degquery.append(", (Select CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");
						degquery.append("from ProcessinstanceTable " + WFSUtil.getTableLockHintStr(dbType) + " where processInstanceId = " + WFSUtil.TO_STRING(processInstanceId, true, dbType) + " ) B");
						degquery.append(where);
						degquery.append(WFSUtil.getQueryLockHintStr(dbType));
						rs = stmt.executeQuery(degquery.toString());
						if(rs != null && rs.next()) 
						{
							instrumentDataFound = true;
						}
					}
					
					if( instrumentDataFound )
					{
						xmlBuff.append( xmlGen.writeValueOf( "InstrumentStatus", rs.getString( "InstrumentStatus" )));
						xmlBuff.append( xmlGen.writeValueOf( "CheckListCompleteFlag", rs.getString( "CheckListCompleteFlag" )));
						xmlBuff.append( xmlGen.writeValueOf( "Status", rs.getString( "Status" )));
						xmlBuff.append( xmlGen.writeValueOf( "Referredby", rs.getString( "ReferredByName" )));
						xmlBuff.append( xmlGen.writeValueOf( "Referredto", rs.getString( "ReferredTo" )));
						String createdByName = rs.getString( "CreatedByName" );
						
						userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + createdByName)).getData();
						String createdByPersonalName = null;
						if (userInfo != null) {
							createdByPersonalName = userInfo.getPersonalName();
						}
						xmlBuff.append( xmlGen.writeValueOf( "CreatedByUserName", createdByName ));
						xmlBuff.append( xmlGen.writeValueOf( "CreatedByPersonalName", createdByPersonalName ));
						xmlBuff.append( xmlGen.writeValueOf( "CreationDateTime", rs.getString( "CreatedDateTime" )));
						xmlBuff.append( xmlGen.writeValueOf( "IntroductionDateTime", rs.getString( "IntroductionDateTime" )));
						String introducedBy = rs.getString( "IntroducedBy" );
						
						userInfo = (WFUserInfo)(CachedObjectCollection.getReference().getCacheObject(con,CabinetName,0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + introducedBy)).getData();
						String introducedByPersonalName = null;
						if (userInfo != null) {
							introducedByPersonalName = userInfo.getPersonalName();
						}
						xmlBuff.append( xmlGen.writeValueOf( "IntroducedBy", introducedBy ));
						xmlBuff.append( xmlGen.writeValueOf( "IntroducedByPersonalName", introducedByPersonalName ));
						xmlBuff.append( xmlGen.writeValueOf( "ProcessInstanceState", rs.getString( "ProcessInstanceState" )));
						xmlBuff.append( xmlGen.writeValueOf( "CacheTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, CabinetName, processDefId))));
					}
					
					if(rs != null) 
					{
						rs.close();
					}
					
					if( queryWorkStep )
					{
						// Checks whether the user may see the work item through its queue
						if(!assignmentType.trim().equalsIgnoreCase( "F" ) && !assignmentType.trim().equalsIgnoreCase( "E" ))
						{
							if( isInUserWorkTable )
							{
								pStmt = con.prepareStatement("Select QueueDefTable.FilterOption, QueueFilter from QueueDefTable , UserQueueTable  where QueueDefTable.QueueID = UserQueueTable.QueueID AND QueueDefTable.QueueID = ? AND UserId = ? ");
								pStmt.setInt(1, queueId);
								pStmt.setInt(2, userId);
								pStmt.execute();
								rs = pStmt.getResultSet();
								if(rs != null && rs.next())
								{
									filterOption = rs.getInt("FilterOption");
									queueFilter = rs.getString("QueueFilter");
									if(rs.wasNull()) queueFilter = ""; 
								}
								else noQueueRights = true;
								rs.close();
								pStmt.close();
								
								if(!noQueueRights && (filterOption == 2 || filterOption == 3))
								{
									String filterField = "  filterValue" + ((filterOption==3)?" != ":" = ") + userId;
									StringBuffer sQuery = new StringBuffer(" SELECT ProcessInstanceId From ");
									sQuery.append(fromTable + WFSUtil.getTableLockHintStr(dbType));
									sQuery.append(" WHERE ProcessInstanceId = ?");
									sQuery.append(" AND WorkItemId = ?");
									sQuery.append(" AND ( ");
									sQuery.append(filterField);
									sQuery.append(" ) ");
									sQuery.append(WFSUtil.getQueryLockHintStr(dbType));
									pStmt = con.prepareStatement(sQuery.toString());
									pStmt.setString(1, processInstanceId);
									pStmt.setInt(2, workItemId);
									rs = pStmt.executeQuery();
									if(rs != null & rs.next())
									{
										noQueueRights = false;
									}
									else
									{
										noQueueRights = true;
									}
									rs.close();
									pStmt.close();
								}
								
								if(!noQueueRights)
								{
									String[] objValue = WFSUtil.getQueryFilter(con, queueId, dbType, wfAuthPart, queueFilter);
									String userFilter = objValue[0];
									
									if(userFilter != null && !userFilter.trim().equals(""))
									{
										StringBuffer sQuery = new StringBuffer(" SELECT ProcessInstanceId From ");
										sQuery.append((queueType.trim().equalsIgnoreCase( "F" ))?" QueueDataTable " + WFSUtil.getTableLockHintStr(dbType):" WFWorklistView_" + queueId);
										sQuery.append(" WHERE ProcessInstanceId = ?");
										sQuery.append(" AND WorkItemId = ?");
										sQuery.append(" AND ( ");
										sQuery.append(userFilter);
										sQuery.append(" ) ");
										sQuery.append(WFSUtil.getQueryLockHintStr(dbType));
										pStmt = con.prepareStatement(sQuery.toString());
										pStmt.setString(1, processInstanceId);
										pStmt.setInt(2, workItemId);
										rs = pStmt.executeQuery();
										if(rs != null & rs.next())
										{
											noQueueRights = false;
										}
										else
										{
											noQueueRights = true;
										}
										rs.close();
										pStmt.close();
									}
								}
							}
							else
							{
								noQueueRights = true;
							}
						}
						else if(queueUserId != userId)
						{
							noQueueRights = true;
						}
						
						// Without queue rights the query workstep of the process is returned
						if( noQueueRights )
						{
							pStmt = con.prepareStatement("Select ActivityTable.ActivityId from ActivityTable, QueueStreamTable , UserQueueTable where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId  AND ActivityTable.ActivityId = QueueStreamTable.ActivityId  AND UserQueueTable.QueueId = QueueStreamTable.QueueId  AND ActivityTable.ActivityType = 11 AND ActivityTable.ProcessDefId = ?  AND UserQueueTable.UserId = ? ");
							pStmt.setInt(1, processDefId);
							pStmt.setInt(2, userId);
							pStmt.execute();
							rs = pStmt.getResultSet();
							if(rs != null && rs.next())
							{
								xmlBuff.append("<QueryActivityId>" + rs.getString("ActivityId") + "</QueryActivityId>");
							}
							else
							{
								mainCode = 300;
								subCode = 838;
								mainMessage =WFSErrorMsg.getMessage( mainCode );
								subMessage =WFSErrorMsg.getMessage( subCode );
								errClass="TEMPORARY";
							}
							rs.close();
							pStmt.close();
						}
					}
					xmlBuff.append("</Instrument>\n");
				}
				else
				{
					mainCode = 15;
					subCode = 4;
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainMessage =WFSErrorMsg.getMessage( mainCode );
				subMessage =WFSErrorMsg.getMessage( subCode );
				errClass="TEMPORARY";
			}
			
			if( mainCode == 0 )
			{
				outputXML = new StringBuffer( 500 );
				outputXML.append( xmlGen.createOutputFile( "WFGetWorkitemData" ));
				outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				outputXML.append( xmlBuff );
				outputXML.append( xmlGen.closeOutputFile( "WFGetWorkitemData" ));
			}
		}
		catch( SQLException sqle )
		{
			WFSUtil.printErr("",sqle);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="FATAL";
			if( sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))	{
					subMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : "+ sqle.getSQLState() +")";
				}
			}
			else
			{
				subMessage = sqle.getMessage();
			}			
		}
		catch( NumberFormatException nfe )
		{
			WFSUtil.printErr("",nfe);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = nfe.toString();
		}
		catch( NullPointerException npe )
		{
			WFSUtil.printErr("",npe);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = npe.toString();
		}
		catch( WFSException wfse )
		{
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = WFSErrorMsg.getMessage( subCode );
		}
		catch( JTSException jtse )
		{
			mainCode = 400;
			subCode = jtse.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = jtse.getMessage();
		}
		catch( Exception e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = e.toString();
		}
		catch( Error e )
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errClass="TEMPORARY";
			subMessage = e.toString();
		}
		finally
		{
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			}
			catch( Exception e )
			{}
			try
			{
				if( pStmt != null )
				{
					pStmt.close();
				}
			}
			catch( Exception e )
			{}
			
			if( mainCode != 0 )
				throw new WFSException(mainCode,subCode,errClass,mainMessage,subMessage); 
		}
		return outputXML.toString();
	}

/**
 * Workflow transactions for publishing the next workitem and exporting the next record,
 * building the XML response for each.
 */
	public String WFGetNextWorkitemforPublish(Connection obj,XMLParser objXmlParser,XMLGenerator objXmlGen) throws JTSException,WFSException
	{
		int mainCode=18;
        int subCode=0;
		String mainMessage = null;
		String subMessage = null;
		String subType = "TEMPORARY";
		StringBuffer outputXml=null;
		Statement stmt = null;
		WFParticipant participant=null;
		/* Input: SessionId, EngineName, CSName, QueueID */
		StringBuffer outputdata=new StringBuffer(500);
		int csSession=0;
		try
		{
			int sessionId=objXmlParser.getIntOf("SessionId",0,false);
			String engineName=objXmlParser.getValueOf("EngineName");
			String csName=objXmlParser.getValueOf("CSName");
			int queueId = objXmlParser.getIntOf("QueueID",0,false);
			String queueStr = " And Q_QueueID = " + queueId;
			participant = WMUser.WFCheckUpdateSession(obj, sessionId, ServerProperty.getReference().getDBType(engineName));
			if(participant!=null && participant.gettype() == 'U')
			{
				int uid=participant.getid();
				participant.getname();
				stmt = obj.createStatement();
				if(csName != null && !csName.trim().equals("")) 
				{
					PreparedStatement pstmt = obj.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
					try
					{
						pstmt.setString(1, csName.trim());
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()) csSession = rs.getInt(1);
						if(rs!=null)
						{
							rs.close();
							rs=null;
						}
					}
					finally
					{
						pstmt.close();
					}
				}
	    		try
				{
					ResultSet rs =stmt.executeQuery("SELECT QueueId from userQueuetable where Userid = "+uid+" and QueueId = "+queueId);
					if(rs!= null && rs.next()){
						outputdata.append(getNextUnlockedWorkitemUtil(obj,engineName,participant,queueStr,true,objXmlGen));
						mainCode = 0;
					}
					else
					{
						mainCode=300;
	        		  	subCode=810;
						mainMessage = WFSErrorMsg.getMessage(mainCode);
						subMessage = WFSErrorMsg.getMessage(subCode);
						subType="TEMPORARY";
					}
				}
		    	catch(WFSException er)
		    	{
		    		if(er.getMainErrorCode()!=18)
		    			throw er;
		    	}
			}
		    else
		    {
		    	mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				subType="TEMPORARY";
		    }
		    if(mainCode == 0)
			{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.createOutputFile( "WFGetNextWorkitemforPublish" ));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n");
				outputXml.append("</Exception>\n");
				outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
				outputXml.append(outputdata);
		        outputXml.append( objXmlGen.closeOutputFile( "WFGetNextWorkitemforPublish" ));
		    }
			// no workitem available: report error 18 but still return the CSSession
			if(mainCode == 18)
	   		{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.writeError("WFGetNextWorkitemforPublish", (short)18, (short)0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	   			outputXml.delete(outputXml.indexOf("</WFGetNextWorkitemforPublish_Output>"), outputXml.length());
	   			outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
	   			outputXml.append(objXmlGen.closeOutputFile( "WFGetNextWorkitemforPublish" ));
	   			mainCode = 0;
	   		}
		}
		catch(NumberFormatException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
        catch(NullPointerException excc)
        {
        	WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
		catch(SQLException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="FATAL";
			if(excc.getErrorCode() == 0)
			{	
				if( excc.getSQLState().equalsIgnoreCase("08S01") )
				{
					subMessage = (new JTSSQLError(excc.getSQLState())).getMessage() + "(SQL State : " + excc.getSQLState() + ")";
				}
			}
			else 
			 subMessage=excc.getMessage();
		}
		catch(WFSException excc)
        {
        	mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			subType="TEMPORARY";
        }
		catch(JTSException excc)
		{
			mainCode = 400;
			subCode = excc.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="TEMPORARY";
			subMessage = excc.getMessage();
        }
		catch(Exception excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		catch(Error excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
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
			catch(Exception ex) { }
			if(mainCode!=0)
				throw new WFSException(mainCode,subCode,subType,mainMessage,subMessage);
		}
		return outputXml.toString();
	}
	/*
	 * Locks and returns the next record of an export table for the given process and activity.
	 */
	
	public String WFGetNextRecordForExport(Connection obj,XMLParser objXmlParser,XMLGenerator objXmlGen) throws JTSException,WFSException
	{
		int mainCode=18;
        int subCode=0;
		String mainMessage = null;
		String subMessage = null;
		String subType = "TEMPORARY";
		StringBuffer outputXml=null;
		Statement stmt = null;
		ResultSet rs = null;
		WFParticipant participant=null;
		
		StringBuffer outputdata=new StringBuffer(500);
		int csSession=0;
		boolean LockFound = false;
		boolean removeAutoCommit = false;
		try
		{
			/* Setting the autoCommit false*/
			if(obj.getAutoCommit())
			{
				obj.setAutoCommit(false);
				removeAutoCommit = true;
			}
			
			int sessionId=objXmlParser.getIntOf("SessionId",0,false);
			String engineName=objXmlParser.getValueOf("EngineName");
			
			int dbType=ServerProperty.getReference().getDBType(engineName);
			
			String csName=objXmlParser.getValueOf("CSName");
			int tempProcessDefId =objXmlParser.getIntOf("ProcessDefId",0,false);
			int tempActivityId= objXmlParser.getIntOf("ActivityId",0,false);
			String conditions=objXmlParser.getValueOf("Filter");
			String orderBy=objXmlParser.getValueOf("OrderBy");
			String exportTable=objXmlParser.getValueOf("TableName");
			// TableName and each OrderBy column go into the SELECT as names, and Filter as its
			// condition, so each must pass its check first.
			if (!isValidTableName(exportTable) || !WFSUtil.isValidFilter(conditions)) {
				throw new IllegalArgumentException("Invalid TableName or Filter");
			}
			if (orderBy != null && orderBy.trim().length() > 0) {
				for (String column : orderBy.split(",")) {
					if (!isValidTableName(column.trim())) {
						throw new IllegalArgumentException("Invalid OrderBy");
					}
				}
			}
			
			String processInstancSubQuery ="";
			String ificSubQuery ="";
			String activitySubQuery="";
			
			if(conditions!=null && !conditions.equalsIgnoreCase("") && conditions.trim().length()>0)
				conditions=" AND "+conditions+" ";
			
			if(orderBy != null && !orderBy.equalsIgnoreCase("") && orderBy.trim().length()>0)
				orderBy = " Order By "+orderBy+" ASC ";
			
			/* Base query selecting the first matching record of the export table */
			
			String baseQueryforExport = " SELECT * FROM "+ exportTable+ WFSUtil.getLockPrefixStr(dbType)
			+ " Where ExportDataId in ( Select row_id From ( Select  "+WFSUtil.getFetchPrefixStr(dbType,1)
			+" exportdataid row_id , "+exportTable+".* FROM " + exportTable+" WHERE ProcessDefId = " + tempProcessDefId
			+ " AND ActivityId = "+tempActivityId;
			
			String baseQueryEnd=conditions + orderBy+" ) a "+ WFSUtil.getFetchSuffixStr(dbType,1," Where ")
			      		+" ) " + WFSUtil.getLockSuffixStr(dbType);
			participant = WMUser.WFCheckUpdateSession(obj, sessionId, dbType);
			if(participant!=null && participant.gettype()=='P')
			{
				participant.getid();
				String uname=participant.getname();
				stmt = obj.createStatement();
				if(csName != null && !csName.trim().equals("")) 
				{
					String query = " Select SessionID from PSRegisterationTable where "+WFSUtil.TO_STRING("Type",false,dbType)+" = "+WFSUtil.TO_STRING("C",true,dbType)+" AND "+WFSUtil.TO_STRING("PSName",false,dbType)+" = "+WFSUtil.TO_STRING(csName,true,dbType);
					rs = stmt.executeQuery(query);
					if(rs!=null)
					{
						if(rs.next()) csSession = rs.getInt(1);
						rs.close();
						rs=null;
					}
				}
				/* A record already locked by the current user is preferred; only if none is found
	    		 * is the first unlocked record locked and returned.
	    		 */
				
					String queryforLockedByUser = baseQueryforExport 
					+" AND "+WFSUtil.TO_STRING("LockStatus",false,dbType)+" = "+WFSUtil.TO_STRING("Y",true,dbType) 
					+" AND "+WFSUtil.TO_STRING("LockedByName",false,dbType)+" = "+WFSUtil.TO_STRING(uname,true,dbType) 
					+" AND "+WFSUtil.TO_STRING("Status",false,dbType)+"  = "+WFSUtil.TO_STRING("I",true,dbType) 
					+ baseQueryEnd;
					
					rs = stmt.executeQuery(queryforLockedByUser);
					if(rs!=null && rs.next())
					{
						LockFound = true;
					}
					else
					{  
						if(rs!=null)
						{
							rs.close();
							rs=null;
						}
						String queryforUnLocked = baseQueryforExport
						+" AND "+WFSUtil.TO_STRING("LockStatus",false,dbType)+" = "+WFSUtil.TO_STRING("N",true,dbType)
						+" AND "+WFSUtil.TO_STRING("Status",false,dbType)+"  = "+WFSUtil.TO_STRING("N",true,dbType)
						+ baseQueryEnd;
						/* fetch the first unlocked record and lock it for the current user */
						rs = stmt.executeQuery(queryforUnLocked);
						if(rs!=null && rs.next())
						{
							/* key values of the record to lock */
							int proDefId = rs.getInt("ProcessDefId");
							int actId = rs.getInt("ActivityId");
							String procInsId = rs.getString("ProcessInstanceId");
							int wrkItemId = rs.getInt("WorkitemId");
							
							String queryForUpdate = " UPDATE "+ exportTable+ " SET Status"
							+ "  = "+WFSUtil.TO_STRING("I",true,dbType) + " , LockStatus"
							+ " = "+WFSUtil.TO_STRING("Y",true,dbType) + " , LockedByName "
							+ " = "+WFSUtil.TO_STRING(uname,true,dbType) + " , LockedTime "
							+ " = " + WFSUtil.getDate(dbType)+ " WHERE "
							+ " ProcessDefId = " + proDefId + " AND ActivityId = " + actId
							+ " AND ProcessInstanceId  = " + WFSUtil.TO_STRING(procInsId,true,dbType)
							+ " AND WorkitemId = " + wrkItemId;
							
							Statement stmt2 = obj.createStatement();
							stmt2.executeUpdate(queryForUpdate);
							stmt2.close();
							LockFound = true;
						}
						else
					    {
				    		mainCode=18;
				    		subCode=0;
							mainMessage = WFSErrorMsg.getMessage(mainCode);
							subMessage = WFSErrorMsg.getMessage(subCode);
							subType="TEMPORARY";
					    }
				    }
					if(LockFound && rs!=null)
					{  
					    /* if Locked Found is true, then result set contain the record*/
						int cols = 0;
						java.sql.ResultSetMetaData rsmd = rs.getMetaData();
						cols = rsmd.getColumnCount();
						outputdata.append("<ExportData>");
						for(int j = 1;j <= cols; j++)
						{
							String content = rs.getString(j);
							if(!rs.wasNull()) 
							{
								outputdata.append("<Data>");
								outputdata.append("<Name>").append(rsmd.getColumnName(j)).append("</Name>");
								outputdata.append("<Value>").append(content).append("</Value>");
								outputdata.append("</Data>");
							}
						}	
						outputdata.append("</ExportData>"); 
					    mainCode=0;
						if(removeAutoCommit)
					  	{
							obj.commit();
							obj.setAutoCommit(true);
							removeAutoCommit = false;
					  	}
					   
						
					}
				   if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					if(stmt!=null)
					{
						stmt.close();
						stmt=null;
					}
			}
		    else
		    {
		    	mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				subType="TEMPORARY";
		    }
		    if(mainCode == 0)
			{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.createOutputFile( "WFGetNextRecordForExport" ));
				outputXml.append("<Exception>\n<MainCode>0</MainCode>\n");
				outputXml.append("</Exception>\n");
				outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
				outputXml.append(outputdata);
		        outputXml.append( objXmlGen.closeOutputFile( "WFGetNextRecordForExport" ));
		    }
			// no record available: report error 18 but still return the CSSession
			if(mainCode == 18)
	   		{
				outputXml = new  StringBuffer(500);
				outputXml.append(objXmlGen.writeError("WFGetNextRecordForExport", (short)18, (short)0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	   			outputXml.delete(outputXml.indexOf("</WFGetNextRecordForExport_Output>"), outputXml.length());
	   			outputXml.append( objXmlGen.writeValueOf("CSSession",String.valueOf(csSession)));
	   			outputXml.append(objXmlGen.closeOutputFile( "WFGetNextRecordForExport" ));
	   			mainCode = 0;
	   		}
		}
		catch(NumberFormatException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
        catch(NullPointerException excc)
        {
        	WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
        }
		catch(SQLException excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="FATAL";
			if(excc.getErrorCode() == 0)
			{	
				if( excc.getSQLState().equalsIgnoreCase("08S01") )
				{
					subMessage = (new JTSSQLError(excc.getSQLState())).getMessage() + "(SQL State : " + excc.getSQLState() + ")";
				}
			}
			else 
			 subMessage=excc.getMessage();
			try
			{
				if(!obj.getAutoCommit())
				{
					obj.rollback();
					obj.setAutoCommit(true);
				}
			}
			catch(Exception ex) //in case exception is thrown while doing rollback,ignore it
			{ }	
		}
		catch(WFSException excc)
        {
        	mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			subType="TEMPORARY";
        }
		catch(JTSException excc)
		{
			mainCode = 400;
			subCode = excc.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subType="TEMPORARY";
			subMessage = excc.getMessage();
        }
		catch(Exception excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		catch(Error excc)
		{
			WFSUtil.printErr("",excc);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = excc.toString();
			subType="TEMPORARY";
		}
		finally
		{
			try
			{
				if(removeAutoCommit && !obj.getAutoCommit())
				{
					obj.rollback();
					obj.setAutoCommit(true);
				}
			}catch(Exception ex) { }	
			
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception ex) { }
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception ex) { }
			if(mainCode!=0)
				throw new WFSException(mainCode,subCode,subType,mainMessage,subMessage);
		}
		return outputXml.toString();
	}
	
	

	/**
	 * Sets Status on the export row identified by ExportDataId in TableName and clears its lock
	 * fields in one transaction.
	 */
	public String WFSetRecordStatusForExport(Connection dbConnection, XMLParser inputXML, XMLGenerator outputXML) throws JTSException, WFSException {
		StringBuffer outputXMLBuf = null;
		Statement statement = null;
		ResultSet resultSet = null;

		// Starts at 400, so a valid session with a blank TableName never reaches mainCode 0 and
		// ends in the exception thrown from finally.
		int mainCode = 400;
		int subCode = 0;
		String errStr = null;
		String recdStr = null;
		String sType = "TEMPORARY";
		boolean bAutoCommitValueChanged = false;

		try{
			// Parse Input XML
			int sessionId = inputXML.getIntOf("SessionId", 0, false);
			String engineName = inputXML.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engineName);
			inputXML.getValueOf("CSName");
			String fileType = inputXML.getValueOf("Status");
			int exportDataId = inputXML.getIntOf("ExportDataId",0, false);
			String tableName = inputXML.getValueOf("TableName");

			// Check JTS_SESSIONID is valid session
			WFParticipant participant = WMUser.WFCheckUpdateSession(dbConnection, sessionId, dbType);
            String userName="";
			// Only participants of type 'P' may change export status.
			if((participant==null)||(participant.gettype() != 'P')) {
				mainCode = 11;
				subCode = 0;
				errStr=WFSErrorMsg.getMessage(mainCode);
				recdStr=WFSErrorMsg.getMessage(subCode);
				sType = "TEMPORARY";
			} else {
				// Valid session
				if(tableName == null || tableName.equals("") || tableName.trim().length() <= 0) {
					// Table name is not given so nothing to do
				} else {
					// TableName is concatenated into the UPDATE because an identifier cannot be
					// bound as a parameter, so it must pass the character check first. The trimmed
					// value is both checked and used.
					if (!isValidTableName(tableName.trim())) {
						throw new IllegalArgumentException("Invalid TableName");
					}
					// Update the status and release the lock inside one transaction
					if (dbConnection.getAutoCommit()) {
						dbConnection.setAutoCommit(false);
						bAutoCommitValueChanged = true;
					}
					statement = dbConnection.createStatement();
					// exportDataId is an int, so it is concatenated as a bare number. Status goes
					// through TO_STRING as a quoted literal for dbType.
					statement.executeUpdate(" UPDATE " + tableName.trim()
							+ " SET Status = " + WFSUtil.TO_STRING(fileType, true, dbType)
							+ " , LockedByName = null "
							+ " , LockedTime = null "
							+ " , LockStatus  = " + WFSUtil.TO_STRING("N", true, dbType)
							+ " WHERE ExportDataId = " + exportDataId);

					mainCode = 0;
					// Commit only when this method turned auto-commit off. A connection that
					// arrived with auto-commit off keeps the update inside the caller's
					// transaction. The flag is cleared so the finally block does not roll back
					// committed work.
					if (bAutoCommitValueChanged) {
						dbConnection.commit();
						dbConnection.setAutoCommit(true);
						bAutoCommitValueChanged = false;
					}

					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					if (statement != null) {
						statement.close();
						statement = null;
					}
				} // End of if (tableName == null || tableName.equals(""))
			} // End of session check

			if (mainCode == 0) {
				// Prepare output XML file
				outputXMLBuf = new StringBuffer( 500);
				String strCreateOutputFile = outputXML.createOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCreateOutputFile);
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				String strCloseOutputFile = outputXML.closeOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCloseOutputFile);
			}

			if (mainCode == 18) {
				outputXMLBuf = new StringBuffer( 500);
				outputXMLBuf.append(
						outputXML.writeError("WFSetRecordStatusForExport",
								18, subCode, "TEMPORARY",
								WFSErrorMsg.getMessage(18), ""));
				int nIndex = outputXMLBuf.indexOf("</WFSetRecordStatusForExport_Output>");
				outputXMLBuf.delete(nIndex, outputXMLBuf.length());
				String strCloseOutputFile1 = outputXML.closeOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCloseOutputFile1);
				mainCode = 0;
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			subCode = 801;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "FATAL";
			// An error code of 0 with SQLState 08S01 gets a JTSSQLError message. Any other
			// SQLState with error code 0 leaves recdStr null.
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError JTSErr = new JTSSQLError(sqle.getSQLState());
					recdStr = JTSErr.getMessage()+"(SQL State : "+sqle.getSQLState()+")";
				}
			} else {
				recdStr = sqle.getMessage();
			}

			// Rolls back whenever auto-commit is off, whoever switched it off. By the time finally
			// runs, auto-commit is back on, so it does not roll back again.
			if (dbConnection != null) {
				try {
					if (!dbConnection.getAutoCommit()) {
						dbConnection.rollback();
						dbConnection.setAutoCommit(true);
					}
				} catch (Exception e) {
				}
			}
		} catch (NumberFormatException numberFormatException) {
			WFSUtil.printErr("", numberFormatException);
			mainCode = 400;
			subCode = 802;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = numberFormatException.toString();
		} catch (NullPointerException nullPointerException) {
			WFSUtil.printErr("", nullPointerException);
			mainCode = 400;
			subCode = 803;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = nullPointerException.toString();
		} catch (WFSException wfsException) {
			mainCode = 18;
			subCode = 0;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsException) {
			mainCode = 400;
			subCode = jtsException.getErrorCode();
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = jtsException.getMessage();
		} catch (Exception exception) {
			WFSUtil.printErr("", exception);
			mainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = exception.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			mainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = error.toString();
		} finally {
			try {
				// Reached with the flag still set only when the update did not get as far as the
				// commit, so the pending update is rolled back here.
				if (bAutoCommitValueChanged) {
					// If rollback is to be done
					if (!dbConnection.getAutoCommit()) {
						dbConnection.rollback();
						dbConnection.setAutoCommit(true);
					}
				}
			} catch (Exception e) {
			}
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			} catch (Exception e) {
			}
			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}

			// Every exception is caught above, so this throw is the only way an error leaves the
			// method.
			if(mainCode != 0) {
				throw new WFSException(mainCode,subCode,sType,errStr,recdStr);
			}
		} // End of finally

		// Only reached when mainCode is 0, and in that case outputXMLBuf has been built.
		return outputXMLBuf.toString();
	}

	/**
	 * Accepts letters, digits, '_', '$', '#' and '.', so a schema-qualified name such as
	 * "schema.table" passes. Empty or null returns false.
	 */
	private static boolean isValidTableName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the work item this user already has locked, or else locks the first row with Status
	 * "R" and no LockedBy for this user.
	 */
	public String WFGetNextWorkitemforArchiveAudit(Connection dbConnection, XMLParser inputXML, XMLGenerator outputXML) throws JTSException, WFSException {
		StringBuffer outputXMLBuf = null;
		int MainCode = 0;
		int subCode = 0;
		StringBuffer addDetailsBuf = new StringBuffer(500);
		StringBuffer queryBuffer = new StringBuffer(100);
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String errStr = null;
		String recdStr = null;
		String sType = "TEMPORARY";
		int engineSession = 0;
		try{
			// Parse Input XML
			int sessionId = inputXML.getIntOf("SessionId", 0, false);
			String engineName = inputXML.getValueOf("EngineName");
			String csName = inputXML.getValueOf("CSName");

			int dbType = ServerProperty.getReference().getDBType(engineName);

			// Check JTS_SESSIONID is valid session
			WFParticipant participant = WFSUtil.WFCheckSession(dbConnection, sessionId);

			if((participant==null)||(participant.gettype() != 'P')) {
				MainCode = 11;
				subCode = 0;
				errStr=WFSErrorMsg.getMessage(MainCode);
				recdStr=WFSErrorMsg.getMessage(subCode);
				sType = "TEMPORARY";
			} else {
				participant.getid();
				String userName = participant.getname();
				// Valid session
				if(csName != null && !csName.trim().equals("")) {
					// CS Session
					preparedStatement = dbConnection.prepareStatement( "Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), preparedStatement, dbType);
					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					if (resultSet != null && resultSet.next()) {
						engineSession = resultSet.getInt(1);
					}
					if (resultSet != null) {
						resultSet.close();
					}
					if (preparedStatement != null) {
						preparedStatement.close();
						preparedStatement = null;
					}
				}
				queryBuffer.append("Select ");
				// Both dialect forms limit the query to a single row. Any other dbType gets no
				// limit, and only the first row is read.
				if (dbType == 1) {
					queryBuffer.append("Top 1 ");
				}
				queryBuffer.append(" * From WFAuditTrailDocTable where Status = ? and LockedBy =? ");
				if (dbType == 2) {
					queryBuffer.append(" and ROWNUM < 2 ");
				}

				String query = queryBuffer.toString();

				preparedStatement = dbConnection.prepareStatement(query);
				WFSUtil.DB_SetString(1, "L", preparedStatement, dbType);
				WFSUtil.DB_SetString(2, userName, preparedStatement, dbType);
				preparedStatement.execute();
				resultSet = preparedStatement.getResultSet();
				// A row already marked "L" for this user is returned again instead of locking a
				// new one, so a repeated call hands back the same work item.
				if (resultSet != null && resultSet.next()) {
					// Record already locked by this user
					addDetailsBuf.append( outputXML.writeValueOf("ProcessDefId", resultSet.getString(1)));
					addDetailsBuf.append( outputXML.writeValueOf("ProcessInstanceId", resultSet.getString(2)));
					addDetailsBuf.append( outputXML.writeValueOf("WorkitemId", resultSet.getString(3)));
					addDetailsBuf.append( outputXML.writeValueOf("ActivityId", resultSet.getString(4)));
					addDetailsBuf.append( outputXML.writeValueOf("DocId", resultSet.getString(5)));
					addDetailsBuf.append( outputXML.writeValueOf("ParentFolderIndex", resultSet.getString(6)));
					addDetailsBuf.append( outputXML.writeValueOf("VolId", resultSet.getString(7)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerIP", resultSet.getString(8)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerPort", resultSet.getString(9)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerType", resultSet.getString(10)));
					addDetailsBuf.append( outputXML.writeValueOf("CabinetName", resultSet.getString(11)));

					preparedStatement.close();
					resultSet.close();

				} else {
					// Previous steps searches for a record which is locked
					// previously by this user. If no rows are found, then new
					// workitem is taken up.
					if(dbConnection.getAutoCommit()) {
						dbConnection.setAutoCommit(false);
					}
					queryBuffer.setLength(0);

					queryBuffer.append("Select ");
					if(dbType == 1){
						queryBuffer.append( "Top 1 ");
					}
					// The hint goes right after the table name, which is where dbType 1 expects
					// it.
					String updLock = ((dbType == 1) ? " (UPDLOCK) " : " ");
					queryBuffer.append("  * From WFAuditTrailDocTable " + updLock
							+ " where Status = ? and LockedBy IS NULL " );
					if (dbType == 2) {
						queryBuffer.append(" and ROWNUM < 2 FOR UPDATE");
					}
					query = queryBuffer.toString();
					String stmt = query;

					// Both objects from the first query are still open at this point and must be
					// closed before the statement variable is reused.
					preparedStatement.close();
					resultSet.close();
					preparedStatement = dbConnection.prepareStatement(
							stmt);
					WFSUtil.DB_SetString(1,"R", preparedStatement, dbType);
					preparedStatement.execute();

					resultSet = preparedStatement.getResultSet();


					if (resultSet != null && resultSet.next()) {
						// Fetch values from result set and lock it
						addDetailsBuf.append( outputXML.writeValueOf("ProcessDefId", resultSet.getString(1)));
						String processInstanceId = resultSet.getString(2);
						addDetailsBuf.append( outputXML.writeValueOf("ProcessInstanceId", processInstanceId));

						// Read as int so it can be bound with setInt in the UPDATE's WorkitemId
						// condition.
						int workitemId = resultSet.getInt(3);
						addDetailsBuf.append( outputXML.writeValueOf("WorkitemId", ( workitemId + "")));

						addDetailsBuf.append( outputXML.writeValueOf("ActivityId", resultSet.getString(4)));
						addDetailsBuf.append( outputXML.writeValueOf("DocId", resultSet.getString(5)));
						addDetailsBuf.append( outputXML.writeValueOf("ParentFolderIndex", resultSet.getString(6)));
						addDetailsBuf.append( outputXML.writeValueOf("VolId", resultSet.getString(7)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerIP", resultSet.getString(8)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerPort", resultSet.getString(9)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerType", resultSet.getString(10)));
						addDetailsBuf.append( outputXML.writeValueOf("CabinetName", resultSet.getString(11)));
						// Close the select statement before running the update
						preparedStatement.close();
						preparedStatement = dbConnection.prepareStatement("Update WFAuditTrailDocTable " +
								"set Status = ? , LockedBy = ? where ProcessInstanceId = ? and WorkitemId = ? ");

						WFSUtil.DB_SetString(1,"L", preparedStatement, dbType);
						WFSUtil.DB_SetString(2, userName, preparedStatement, dbType);
						WFSUtil.DB_SetString(3,processInstanceId, preparedStatement, dbType);
						preparedStatement.setInt( 4, workitemId);
						// Since only one workitem is locked above, number of rows updated should
						// be one in the below code
						if (preparedStatement.executeUpdate() == 1) {
							// Commit changes
							if(!(dbConnection.getAutoCommit())) {
								dbConnection.commit();
								dbConnection.setAutoCommit(true);
							}

						} else {
							// Roll back the changes
							if(!(dbConnection.getAutoCommit())) {
								dbConnection.rollback();
								dbConnection.setAutoCommit(true);
								MainCode = 400;
							}
						} // End of else

						if (resultSet!=null) {
							resultSet.close();
							resultSet=null;
						}

						if(preparedStatement!=null) {
							preparedStatement.close();
							preparedStatement=null;
						}

					} else {
						// No work items found
						MainCode = 18;
					}
				} // End of else ( of if resultset has more rows)
			} // End of else ( of checking for valid session)

			if(MainCode==0) {
				outputXMLBuf=new StringBuffer( 500);
				String strCreateOutputFile=outputXML.createOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCreateOutputFile);
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuf.append( outputXML.writeValueOf("CSSession", String
						.valueOf( engineSession)));

				outputXMLBuf.append( addDetailsBuf.toString());
				String strCloseOutputFile=outputXML.closeOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCloseOutputFile);
			}
			// "No work item" is not reported as an exception. The error block is returned as
			// normal output with CSSession added, and MainCode is reset so the finally block does
			// not throw.
			if(MainCode==18) {
				outputXMLBuf=new StringBuffer( 500);

				outputXMLBuf.append(
						outputXML.writeError("WFGetNextWorkitemforArchiveAudit",
								18, subCode,"TEMPORARY",WFSErrorMsg.getMessage(18),""));
				// The closing root tag is cut off so CSSession lands inside the root element
				// before it is closed again. If writeError leaves out that tag, indexOf returns -1
				// and delete throws.
				int nIndex = outputXMLBuf.indexOf("</WFGetNextWorkitemforArchiveAudit_Output>");
				outputXMLBuf.delete(nIndex, outputXMLBuf.length());
				outputXMLBuf.append( outputXML.writeValueOf("CSSession", String
						.valueOf( engineSession)));
				String strCloseOutputFile=outputXML.closeOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCloseOutputFile);
				MainCode=0;
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			MainCode = 15;
			subCode = 801;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError JTSErr = new JTSSQLError(sqle.getSQLState());
					recdStr = JTSErr.getMessage()+"(SQL State : "+sqle.getSQLState()+")";
				}
			} else {
				recdStr = sqle.getMessage();
			}
		} catch (NumberFormatException numberFormatException) {
			WFSUtil.printErr("", numberFormatException);
			MainCode = 400;
			subCode = 802;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = numberFormatException.toString();
		} catch (NullPointerException nullPointerException) {
			WFSUtil.printErr("", nullPointerException);
			MainCode = 400;
			subCode = 803;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = nullPointerException.toString();
		} catch (WFSException wfsException) {
			MainCode = 18;
			subCode = 0;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsException) {
			MainCode = 400;
			subCode = jtsException.getErrorCode();
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = jtsException.getMessage();
		} catch (Exception exception) {
			WFSUtil.printErr("", exception);
			MainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = exception.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			MainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = error.toString();
		} finally {
			// On the no-work-item path auto-commit is still off here, so this rollback is what
			// releases the row lock taken by the SELECT.
			try {
				if(!(dbConnection.getAutoCommit())) {
					dbConnection.rollback();
					dbConnection.setAutoCommit(true);
				}
				if (resultSet!=null) {
					resultSet.close();
					resultSet=null;
				}
				if(preparedStatement!=null) {
					preparedStatement.close();
					preparedStatement=null;
				}
			} catch (Exception e) {
			}
			if(MainCode!=0) {
				throw new WFSException(MainCode,subCode,sType,errStr,recdStr);
			}
		}

		return outputXMLBuf.toString();
	}

	/**
	 * Archives or clears the audit-trail document rows of one workitem, depending on SucessFlag.
	 * On any failure it throws WFSException from the finally block, so it returns XML only on
	 * success.
	 */
	public String WFCompleteWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		StringBuffer query = new StringBuffer(500);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		String errorType = "TEMPORARY";
		int CSSesId = 0;
		int dbType;
		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engineName = parser.getValueOf("EngineName");
			String csName = parser.getValueOf("CSName");
			String procInstId = parser.getValueOf("ProcessInstanceId", "", false);
			String flag = parser.getValueOf("SucessFlag", "", false);
			int workitemId = parser.getIntOf("WorkitemId", 0, false);

			dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			// Only sessions of type 'P' may call this; any other session ends with main code 11
			// and no database change.
			if (participant == null || participant.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				int userId = participant.getid();
				String userName = participant.getname();

				// Autocommit is turned off so that the archive insert and the delete below commit
				// or roll back together.
				if (con.getAutoCommit()){
					con.setAutoCommit(false);
				}
				// CSSesId stays 0 when CSName is blank or has no type 'C' row; the reply still
				// carries that 0.
				if (csName != null && !csName.trim().equals("")){
					query.setLength(0);
					query.append ("Select SessionID from PSRegisterationTable where Type = 'C' " +
							"AND PSName = ?");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, csName.trim(), stmt, dbType);
					stmt.execute();
					rs = stmt.getResultSet();
					if (rs != null && rs.next()){
						CSSesId = rs.getInt(1);
					}
					if (rs != null){
						rs.close();
					}
					if (stmt != null){
						stmt.close();
						stmt = null;
					}
				}
				// SucessFlag defaults to "", which matches neither "T" nor "E" and so takes the
				// final branch.
				if(flag.equalsIgnoreCase("T")){
					query.setLength(0);
					query.append("Insert into WFAuditTrailDocHistory "
							+ "(ProcessDefId , ProcessInstanceId , WorkitemId , ActivityId, DocId , ParentFolderIndex , VolId ,Status ) "
							+ "Select  ProcessDefId , ProcessInstanceId , WorkitemId , ActivityId, DocId , ParentFolderIndex , VolId , 'S' "
							+ "from WFAuditTrailDocTable where ProcessInstanceId = ? and  WorkitemId = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
					stmt.setInt(2, workitemId);
					int cnt = stmt.executeUpdate();
					stmt.close();
					// When nothing was copied, nothing is deleted and the call reports main code
					// 400.
					if(cnt > 0){
						query.setLength(0);
						query.append("Delete " +"From "+"WFAuditTrailDocTable where "
								+"ProcessInstanceId = ? and "+"WorkitemId"+" = ? ");
						stmt = con.prepareStatement(query.toString());
						WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
						stmt.setInt(2, workitemId);
						int delCnt = stmt.executeUpdate();
						// commit only when every archived row was also removed
						if(delCnt == cnt)
						{
							if(!con.getAutoCommit())
							{
								con.commit();
								// Autocommit is restored after the commit so the rollback in
								// finally has nothing left to undo.
								con.setAutoCommit(true);
							}
						}
						else
						{
							if(!con.getAutoCommit()){
								con.rollback();
								con.setAutoCommit(true);
								mainCode = 400;
							}
						}
					}
					else{
						if(!con.getAutoCommit()){
							con.rollback();
							con.setAutoCommit(true);
							mainCode = 400;
						}
					}
					// When cnt is 0 this statement was already closed above; JDBC treats a second
					// close as a no-op.
					stmt.close();
					stmt = null;
				} else if (flag.equalsIgnoreCase("E")) {
					query.setLength(0);
					query.append(" Delete from WFAuditTrailDocTable "
							+ "where ProcessInstanceId = ? " + "and  "
							+ "WorkitemId" + " = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, procInstId, stmt, dbType);
					stmt.setInt(2, workitemId);
					int cnt = stmt.executeUpdate();
					// With no matching rows nothing is committed here, and the rollback in finally
					// then ends the transaction.
					if (cnt > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
					}
					stmt.close();
					stmt = null;
				} else {
					// Any flag other than T or E sets Status to "F" and clears LockedBy for the
					// workitem.
					query.setLength(0);
					query.append("Update WFAuditTrailDocTable " + " Set "
							+ "Status" + " = ?  ," + " LockedBy = NULL " + " where "
							+ "ProcessInstanceId" + " = ? and " + "WorkitemId"
							+ " = ? ");
					stmt = con.prepareStatement(query.toString());
					WFSUtil.DB_SetString(1, "F", stmt, dbType);
					WFSUtil.DB_SetString(2, procInstId, stmt, dbType);
					stmt.setInt(3, workitemId);
					int cnt = stmt.executeUpdate();
					if (cnt > 0) {
						if (!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}
					}
					stmt.close();
					stmt = null;
				}
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.createOutputFile("WFCompleteWorkitemforArchiveAudit"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String
						.valueOf(CSSesId)));
				outputXML.append(gen
						.closeOutputFile("WFCompleteWorkitemforArchiveAudit"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			// An error code of 0 with any SQL state other than 08S01 leaves subMessage null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else {
				subMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (WFSException e) {
			// Every WFSException from the calls above is reported as main code 18, and its own
			// codes are dropped.
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} finally {
			try {
				// This rolls back any work still uncommitted, for example after an exception
				// between statements. Paths that committed have already set autocommit back to
				// true and skip it.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception e1) {
			}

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
				;
			}

			// Throwing here is the single exit for every error, including a rejected session.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType,
						mainMessage, subMessage);
			}
		}

		// This is reached only when mainCode is 0, so outputXML has been built.
		return outputXML.toString();
	}

	/**
	 * Adds one row to WFAuditTrailDocTable for a document of a workitem.
	 */
	public String WFPopulateAuditTrailList(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement stmt = null;
		int mainCode = 0, subCode = 0;
		String mainMessage = null, subMessage = null;
		String errorType = "TEMPORARY";
		int dbType;
		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engineName = parser.getValueOf("EngineName");
			int processDefId = parser.getIntOf(
					"ProcessDefId", 0, false);
			String processInstanceId = parser.getValueOf(
					"ProcessInstanceId", "", false);
			int workitemId = parser.getIntOf("WorkitemId", 0,
					false);
			int activityId = parser.getIntOf("ActivityId", 0,
					false);
			int docId = parser.getIntOf("DocId", 0, false);
			int parentFolderIndex = parser.getIntOf("ParentFolderIndex", 0,
					false);
			// The request tag names are read exactly as spelled here, so callers must send the
			// same spellings.
			int voulmeIndex = parser.getIntOf("VoulmeIndex", 0, false);
			String appServerIP = parser.getValueOf("AppServerIP");
			int appServerPort = parser.getIntOf("AppSeverPort", 0, false);
			String appServerType = parser.getValueOf("AppServerType");
			String dmsEngineName = parser.getValueOf("dmsEngineName");

			dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			// Unlike the archive call, this one accepts only sessions of type 'U'.
			if (participant == null || participant.gettype() != 'U') {
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				StringBuffer query = new StringBuffer(500);
				// The insert has no column list, so the 11 parameters and the two fixed trailing
				// values must match the table's column order.
				query.append("Insert into " + "WFAuditTrailDocTable" + " values "
						+ "( ?,?,?,?,?,?,?,?,?,?,?,N'N',NULL)");
				stmt = con.prepareStatement(query.toString());
				stmt.setInt(1, processDefId);
				WFSUtil.DB_SetString(2, processInstanceId, stmt, dbType);
				stmt.setInt(3, workitemId);
				stmt.setInt(4, activityId);
				stmt.setInt(5, docId);
				stmt.setInt(6, parentFolderIndex);
				stmt.setInt(7, voulmeIndex);
				WFSUtil.DB_SetString(8, appServerIP, stmt, dbType);
				stmt.setInt(9, appServerPort);
				WFSUtil.DB_SetString(10, appServerType, stmt, dbType);
				WFSUtil.DB_SetString(11, dmsEngineName, stmt, dbType);
				// Autocommit is left as the connection had it, so this insert is not committed
				// here.
				stmt.executeUpdate();
				stmt.close();
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen
						.createOutputFile("WFPopulateAuditTrailList"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen
						.closeOutputFile("WFPopulateAuditTrailList"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					subMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else {
				subMessage = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subMessage = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType,
						mainMessage, subMessage);
			}
		}

		return outputXML.toString();
	}

	/**
	 * Builds a Data element with one QueueData element per map value.
	 */
	private String aliasXmlFun(HashMap listData) {
		String queueStatHVE = "";
		String listColName = "";
		String listColValue = "";
		String callingTag = "";
		StringBuffer queueStatXML = new StringBuffer();
		XMLGenerator statGen = new XMLGenerator();
		callingTag = "Data";

		String key = "";
		int idx;

		// HashMap gives no fixed order, so the QueueData elements can come out in any order.
		Iterator iter = listData.keySet().iterator();
		queueStatXML.append("<" + callingTag + ">");
		while (iter.hasNext()) {
			// each value has the form "name:value"
			key = (String) listData.get((String) iter.next());
			// A value without ':' makes idx -1, and the substring call then throws
			// StringIndexOutOfBoundsException.
			idx = key.indexOf(":");
			queueStatXML.append("<QueueData>");
			// Only the first ':' splits the value, so "a:b:c" yields name "a" and value "b:c".
			listColName = key.substring(0, idx);

			queueStatXML.append(statGen.writeValueOf("Name", listColName
					.trim()));
			listColValue = key.substring(idx + 1, key.length());
			listColValue = listColValue.trim();

			// A value of "null" in any letter case leaves out the Value element but still writes
			// Name.
			if (!listColValue.equalsIgnoreCase("null")) {
				queueStatXML.append(statGen.writeValueOf("Value",
						listColValue));
			}
			queueStatXML.append("</QueueData>");
		}
		queueStatXML.append("</" + callingTag + ">");
		queueStatHVE = queueStatXML.toString();
		return queueStatHVE;
	}
}
