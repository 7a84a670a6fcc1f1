/*
 * Fetches action log entries. Request values and repeated list elements from the parser become the
 * sixteen arguments of the PRTFetchLog stored procedure, and its results are written as XML
 * through the generator. Results are read in order as a status set, the audit rows, the fetched
 * count and the total count; when the status is negative, only the status and its error are
 * written. Lists of group users, action log ids and object indexes are sent as comma-joined text
 * in parentheses. Exceptions map to return codes, which the finally block throws as a JTSException
 * after closing the statement.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOFetchLog  extends NGOServerInterface {		
	
	/**
	 * Blank optional values become SQL NULL, and single-character flags are sent with a trailing
	 * space.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{		
		int returnCode = 0;		
		String errorMsg = null;				
		StringBuffer outputXML = null;		
		CallableStatement cs = null;  
		int userDbId = 0;
		Object tempObject = null;		

		try 
		{			

			String temp = "";							   			
			// UserDBId and PreviousActionIndex are required. A blank or non-numeric value ends in
			// NumberFormatException and return code -1012.
			userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));						 								
			int previousActionIndex = Integer.parseInt(parser.getValueOf("PreviousActionIndex"));
			String previousAction = parser.getValueOf("PreviousAction");
			
			short recordsToFetch = 0;
			temp = parser.getValueOf("NoOfRecordsToFetch");
			recordsToFetch= temp.equals("") ? 0 : Short.parseShort(temp);						
			// Limit to the server batch size
			recordsToFetch=recordsToFetch < (short) DatabaseTransactionServer.batchSize ?recordsToFetch :  (short) DatabaseTransactionServer.batchSize;
			char totalCountFlag = '\0';
			temp =  parser.getValueOf("TotalCountFlag");	
			totalCountFlag = temp.equals("") ? '\0' : temp.charAt(0);			

			int noOfFields = 0;
			String temp1 = "";
			String groupUserIndexList = "";
			noOfFields = parser.getNoOfFields("GroupUserIndex");
			StringBuffer sb =  null;
			if ( noOfFields > 0)
			{
				sb = new StringBuffer();
				temp1 = parser.getFirstValueOf("GroupUserIndex");
				sb.append(temp1);					
				// Values are joined with commas, so GroupUserIndex values 4 and 7 give "4,7",
				// which is sent below as "(4,7)".
				for ( int i = 1; i< noOfFields ; i++) 
				{
					temp1 = parser.getNextValueOf("GroupUserIndex");	
					sb.append(",");
					sb.append(temp1);
				}	
				groupUserIndexList = sb.toString();
			}		
			char groupUserFlag = '\0';
			temp =  parser.getValueOf("GroupUserFlag");
			groupUserFlag = temp.equals("") ? '\0' : temp.charAt(0);
						

			cs = con.prepareCall("exec PRTFetchLog ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			cs.setInt(1,userDbId);
			cs.setString(2,DatabaseTransactionServer.hostName);				
					
			String tmpStr = "";
			if ( groupUserIndexList.equals("") )
			{
				tmpStr = "";
			}
			else
			{
				tmpStr = "(" + groupUserIndexList + ")";
			}

			if ( tmpStr.equals("") ) 
				cs.setNull(3,Types.CHAR);
			else
				cs.setString(3, tmpStr);
							
			if ( groupUserFlag == '\0' ) 
				cs.setNull(4,Types.CHAR);		
			else
				cs.setString(4, String.valueOf(groupUserFlag) + " "  ) ;				

			// Action log ids are split into chunks of at most 255 characters over parameters 5 and 6
			noOfFields = parser.getNoOfFields("ActionLogId");
			int index = 5;
			if ( noOfFields > 0 )
			{
				sb = new StringBuffer(255);							
				String ActionLogId = parser.getFirstValueOf("ActionLogId",0);	
													
				sb.append("(");
				sb.append(ActionLogId);				
								
				for ( int i = 1; i< noOfFields ; i++) 
				{
					String tempStr = parser.getNextValueOf("ActionLogId");					
					int sbLenTotal = tempStr.length();
					int sbCurrLen = sb.length();
					// An id is appended only if the chunk, plus the comma and the id, fits in 255
					// characters. Otherwise the current chunk goes to the next parameter, and a
					// new chunk starts with the comma and the id.
					if ( ( sbCurrLen + sbLenTotal + 1 ) <= 255 )
					{
						sb.append(",");							
						sb.append(tempStr);
					}
					else
					{    
						cs.setString(index++, sb.toString());      			
						sb = new StringBuffer(255);
						sb.append(",");				 
						sb.append(tempStr);										
					}
				}	
				// If ids 12 and 34 fit, parameter 5 gets "(12,34)" and parameter 6 is NULL. When
				// they overflow, parameter 5 holds the opening parenthesis and parameter 6 holds
				// the remaining ids with the closing one, so joining the two rebuilds the list.
				if ( index <= 6 ) 
				{
					if(!sb.equals(""))
						cs.setString(index++,sb.append(")").toString());
				} 											
			} 
			// Any of parameters 5 and 6 not yet bound are set to NULL; both are NULL when no
			// ActionLogId is given.
			while(index <= 6) 
			{
				cs.setNull(index++,Types.CHAR);
			}
			
			sb = null;
			noOfFields = parser.getNoOfFields("ObjectIndex");			
			if ( noOfFields > 0)
			{
				sb = new StringBuffer();							
				temp = parser.getFirstValueOf("ObjectIndex",0);					
				sb.append(temp);
							
				for ( int i = 1; i< noOfFields ; i++) 
				{
					temp = parser.getNextValueOf("ObjectIndex");					
					sb.append(",");
					sb.append(temp);		
				}	
				// Object indexes are comma-joined the same way as group users and then wrapped in
				// parentheses for parameter 7.
				tempObject = sb.toString();			
			}					
			else
			{
				tempObject = "";
			}

			
			if ( ((String) tempObject).equals("") )
			{
				temp = "";
			}
			else
			{
				temp = "(" + (String) tempObject + ")";
			}

			if ( temp.equals("") ) 
				cs.setNull(7,Types.CHAR);
			else
				cs.setString(7, temp);

		
			temp = parser.getValueOf("ObjectType");
			char objectType = temp.equals("") ? '\0' : temp.charAt(0);			
			temp = parser.getValueOf("FolderIndex");
			// A blank FolderIndex becomes -2 so that it is sent as NULL. Values of -1 and above,
			// including -1 itself, are passed as given.
			int folderIndex = temp.equals("") ? (-2) : Integer.parseInt(temp);			
			temp  = parser.getValueOf("IncludeSubFolders");
			char includeSubFolders = temp.equals("") ? '\0' : temp.charAt(0);			
			String dateFrom = parser.getValueOf("DateFrom");		
			String dateTo = parser.getValueOf("DateTo");		
			
			if ( objectType == '\0' )
                    cs.setNull(8, Types.CHAR);
            else
                    cs.setString(8, String.valueOf(objectType) + " ");      
                    
			if ( folderIndex < -1 )
                    cs.setNull(9, Types.INTEGER  );
            else
                    cs.setInt( 9, folderIndex );
 						
			if ( includeSubFolders == '\0' )
                    cs.setNull( 10, Types.CHAR  );
            else
                    cs.setString(10, String.valueOf(includeSubFolders) + " "  );
  
				
			if(dateFrom.equals("")) 
				cs.setNull(11,Types.CHAR);                                      
			else
				cs.setString(11,dateFrom);

			if(dateTo.equals("")) 
				cs.setNull(12,Types.CHAR);                                      
			else
				cs.setString(12,dateTo);						

			// PreviousActionIndex is always bound as given, while a blank PreviousAction is sent
			// as NULL.
			cs.setInt(13,previousActionIndex);            
			
			if ( previousAction.equals("") )
                    cs.setNull(14, Types.CHAR);
            else
                    cs.setString(14, previousAction);
			// Only a positive count is bound. A 0 from a blank or zero request, or any negative
			// value, becomes NULL.
			if (recordsToFetch > 0 ) {
				cs.setInt(15, recordsToFetch);
			} else {
				cs.setNull(15, Types.INTEGER);
			}			
                    			

            if ( totalCountFlag == '\0' )
				cs.setNull(16, Types.CHAR);
			else
				cs.setString(16, String.valueOf(totalCountFlag) + " " );	
			
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"))); 						
		
			cs.execute();		
			ResultSet rsfetchLog = null;
			rsfetchLog = cs.getResultSet();
			
			
			outputXML = new StringBuffer(500);
			// Status defaults to 0, so a missing or empty first result set is reported as success
			// and the later sets are still read.
			int status = 0;

			outputXML.append(generator.createOutputFile("NGOFetchLog"));			
			if (rsfetchLog != null && rsfetchLog.next()) 
			{
				status = rsfetchLog.getInt(1);
			}	
			outputXML.append(generator.writeValueOf("Status",String.valueOf(status)));		
			if(status < 0){
				outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));
			} else {
				// Audit rows are written as returned, with no client-side limit on their number.
				if(cs.getMoreResults())
				{					
					rsfetchLog = cs.getResultSet();		
					outputXML.append("<AuditTrails>\n");
					while(rsfetchLog.next())
					{
						outputXML.append("<AuditLog>\n");
						outputXML.append(generator.writeValueOf("ActionId",String.valueOf(rsfetchLog.getInt(1))));
						outputXML.append(generator.writeValueOf("ActionLogId",String.valueOf(rsfetchLog.getInt(2))));
						outputXML.append(generator.writeValueOf("ObjectIndex",String.valueOf((temp=String.valueOf(rsfetchLog.getInt(3))))));
						String ObjectId=rsfetchLog.getString(4);						
						outputXML.append(generator.writeValueOf("ObjectType",rsfetchLog.wasNull() ? null : ObjectId.trim()));		
						ObjectId=rsfetchLog.getString(5);						
						outputXML.append(generator.writeValueOf("ObjectName",rsfetchLog.wasNull() ? null : ObjectId.trim()));
						// getShort returns 0 for a SQL NULL user index, so that case is written as
						// 0.
						short UserIndex = rsfetchLog.getShort(6);
						outputXML.append(generator.writeValueOf("UserIndex",String.valueOf(UserIndex)));
						ObjectId=rsfetchLog.getString(7);						
						outputXML.append(generator.writeValueOf("UserName",rsfetchLog.wasNull() ? null : ObjectId.trim()));
						ObjectId=rsfetchLog.getString(8);						
						outputXML.append(generator.writeValueOf("OldValue",rsfetchLog.wasNull() ? null : ObjectId.trim()));
						ObjectId=rsfetchLog.getString(9);						
						outputXML.append(generator.writeValueOf("NewValue",rsfetchLog.wasNull() ? null : ObjectId.trim()));
						ObjectId=rsfetchLog.getString(10);
						outputXML.append(generator.writeValueOf("ActionDateTime",rsfetchLog.wasNull() ? null : ObjectId.trim()));
						outputXML.append("</AuditLog>\n");				
					}
					outputXML.append("</AuditTrails>\n");

				}	
				// The third set carries the fetched count and the fourth the total. An element is
				// written for each row in a set, and a missing set writes nothing.
				if(cs.getMoreResults()) 								
				{
					rsfetchLog = cs.getResultSet();							
					while ( rsfetchLog.next()){
						outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(rsfetchLog.getShort(1))));
					}

				}			
				if(cs.getMoreResults()) 								
				{
					rsfetchLog = cs.getResultSet();															
					while ( rsfetchLog.next()){
						outputXML.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(rsfetchLog.getInt(1))));
					}			
				}		
			}
			outputXML.append(generator.closeOutputFile("NGOFetchLog"));	
				 
		
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("",sqlEx);
			returnCode = -1003;
			// Error code 0 always yields the JTSSQLError message for the SQL state plus the state
			// itself; other codes use the driver message.
			if (sqlEx.getErrorCode() == 0) {
				errorMsg = new JTSSQLError(sqlEx.getSQLState())
					.getMessage()
					+ "(SQL State : "
					+ sqlEx.getSQLState() + ")";
			} else {
				errorMsg = sqlEx.getMessage();
			}
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			returnCode = -1012;
			errorMsg = null;
		} catch (NullPointerException nep) {
			DatabaseTransactionServer.errorlog.debug("", nep);
			// A NullPointerException maps to -1001 and leaves errorMsg null.
			returnCode = -1001;
		} catch (java.lang.Exception excp) {
			DatabaseTransactionServer.errorlog.debug("", excp);
			returnCode = -1000;
			errorMsg = excp.toString();
		} catch (java.lang.Error errr) {
			DatabaseTransactionServer.errorlog.debug("", errr);
			returnCode = -1000;
			errorMsg = errr.toString();
		} finally {
			try {
				// cs is null when failure came before prepareCall, so it is checked before
				// closing.
				if (cs != null)
					cs.close();
			} catch (Exception ignored) {
			}
			// Throwing here discards the return below, so the XML is returned only when no
			// exception was caught.
			if (returnCode != 0) {
				throw new JTSException(returnCode, errorMsg);
			}
		}
		return (outputXML.toString());
	}
}
