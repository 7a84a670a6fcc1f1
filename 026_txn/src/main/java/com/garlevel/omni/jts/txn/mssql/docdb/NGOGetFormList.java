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

/**
 ** Fetches a batch of forms for a data definition through the PRTGetFormList stored procedure.
 */
public class NGOGetFormList
extends NGOServerInterface
{
	/**
	 ** This method receives an input xml and returns an output xml
	 @param con A JDBC connection to the database
	 @param xmlParser provides the input xml to the transaction
	 @param xmlGen provides the methods to generate the out xml
	 @return returns the output xml
	 @exception JTSException
	 ** This exception is thrown when any error occured
	 @see com.garlevel.omni.jts.txn.NGOServerInterface#execute(Connection,XMLParser,XMLGenerator)
	 */
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer xmlOutput = null; 
		CallableStatement callstmt = null;
		int errorCode = 0;     
		String errorMessage = null;
		try
		{
			//Get the required field from the input XML. The method getValueOf()
			//accepts the tag and returns the value of the tag from the xml.
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));   					//Get the UserDBId from the input XML
			int iDataDefIndex = Integer.parseInt(xmlParser.getValueOf("DataDefIndex"));     		//Get the DataDefIndex from the input XML
			// Short.parseShort rejects non-numbers and values outside -32768..32767, so such
			// StartFrom or NoOfRecordsToFetch values end as error -1012.
			short iStartFrom = Short.parseShort(xmlParser.getValueOf("StartFrom"));         		//Get the StartFrom from the input XML
			short iNoOfRecordsToFetch = Short.parseShort(xmlParser.getValueOf("NoOfRecordsToFetch"));        //Get the NoOfRecordsToFetch from the input XML
			// Caps the request at the server batch size: asking for 200 with a batch size of 100
			// fetches 100.
			iNoOfRecordsToFetch = (iNoOfRecordsToFetch < (short)DatabaseTransactionServer.batchSize) ? iNoOfRecordsToFetch : (short)DatabaseTransactionServer.batchSize;
			String sValue = null;
			int iStatus = 0;                                                                           //Status returned by the stored procedure.
			callstmt = con.prepareCall("exec PRTGetFormList ?,?,?,?,?");
			
			// The stored procedure has 5 parameters
			callstmt.setInt(1,iUserDBId);                                                          //Sets the UserDBId in the first place marker of the Stored Procedure 
			callstmt.setString(2,DatabaseTransactionServer.hostName);                      //Sets the hostName in the second place marker of the Stored Procedure 
			callstmt.setInt(3,iDataDefIndex);                                                            //Sets the DataDefIndex in the third place marker of the Stored Procedure 
			callstmt.setShort(4,iStartFrom);                                                            //Sets the StartFrom in the fourth place marker of the Stored Procedure 
			callstmt.setShort(5,iNoOfRecordsToFetch); 
			// The fetch size is a hint to the driver for how many rows it pulls per round trip.
			callstmt.setFetchSize(50);
			// The timeout is looked up for the cabinet named in the input.
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));


			callstmt.execute();                                                                        //Execute the Stored Procedure 
			ResultSet rs = callstmt.getResultSet();                                                    //Get the query result set into ResultSet Object.

			if(rs != null)
			{
				// The first result set carries the status. If it has several rows the last one
				// wins, and with no rows the status stays 0.
				while(rs.next()) 
					iStatus = rs.getInt(1);
				//Fetch the output Status 
			}
			// Status -50112 is reported as success
			if(iStatus == -50112)
				iStatus = 0;   
			xmlOutput = new StringBuffer(500);
			xmlOutput.append( xmlGen.createOutputFile("NGOGetFormList") );
			xmlOutput.append( xmlGen.writeValueOf("Status",String.valueOf(iStatus)) );
			
			// On a negative status only Error is written, and the later result sets are not read.
			if(iStatus < 0)
			{ xmlOutput.append( xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId))); }
			else
			{	                            
				// The second result set holds one row per form; getMoreResults closes the status
				// result set before moving on.
				if(callstmt.getMoreResults())
				{
					rs = callstmt.getResultSet();                           //Fetch the Second ResultSet i.e., Form information
					
					xmlOutput.append("<Forms>\n");
					while(rs.next())                                        //while(rs.next()) fetches the current row from the ResultSet.
					{
						xmlOutput.append("<Form>\n");
						
						sValue = rs.getString(1);										 		//for FormIndex.
						// wasNull must follow the getString of the same column; NULL columns are
						// written as null instead of being trimmed.
						xmlOutput.append( xmlGen.writeValueOf("FormIndex",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(2);												//for FormName.
						xmlOutput.append( xmlGen.writeValueOf("FormName",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(3);												//for FormType
						xmlOutput.append( xmlGen.writeValueOf("FormType",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(4);												//for Owner.
						xmlOutput.append( xmlGen.writeValueOf("Owner",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(5);												//for CreationDateTime.
						xmlOutput.append( xmlGen.writeValueOf("CreationDateTime",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(6);												//for RevisedDateTime.
						xmlOutput.append( xmlGen.writeValueOf("RevisedDateTime",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(7);												//for AccessedDateTime.
						xmlOutput.append( xmlGen.writeValueOf("AccessedDateTime",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(8);												//for dataDefIndex.
						xmlOutput.append( xmlGen.writeValueOf("DataDefIndex",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(9);											//for Comment.
						xmlOutput.append( xmlGen.writeValueOf("Comment",rs.wasNull() ? null : sValue.trim() ));
						
						// Column 10 is not read. Columns 11 to 15 map to DataDefName, LockByUser,
						// Locked, LockedBy and LockMessage, an order that differs from the
						// NGOGetForm row, so keep these indexes matched to this procedure.
						sValue = rs.getString(11);                                                      // for dataDefName.
						xmlOutput.append( xmlGen.writeValueOf("DataDefName",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(12);                                                      //for LockByUser.
						xmlOutput.append( xmlGen.writeValueOf("LockByUser",rs.wasNull() ? null : sValue.trim() ));

						sValue = rs.getString(13);                                                      //for Locked.
						xmlOutput.append( xmlGen.writeValueOf("Locked",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(14);                                                      //for LockedBy.
						xmlOutput.append( xmlGen.writeValueOf("LockedBy",rs.wasNull() ? null : sValue.trim() ));
						
						sValue = rs.getString(15);                                                      //for LockMessage.
						xmlOutput.append( xmlGen.writeValueOf("LockMessage",rs.wasNull() ? null : sValue.trim() ));
						
						xmlOutput.append("</Form>\n");

					}
					xmlOutput.append("</Forms>\n");
				}
				
				// The third result set holds the counts, and each of its rows appends both
				// NoOfRecordsFetched and TotalNoOfRecords.
				if(callstmt.getMoreResults())
				{
					rs = callstmt.getResultSet();                           //Fetch the Third ResultSet ie., record counts

					while (rs.next())                                       //while(rs.next()) fetches the current row from the ResultSet. 
					{
						sValue = rs.getString(1);                                                      //for NoOfRecordsFetched
						if(rs.wasNull())
							xmlOutput.append( xmlGen.writeValueOf("NoOfRecordsFetched", null ));
						else
							xmlOutput.append( xmlGen.writeValueOf("NoOfRecordsFetched", sValue.trim() ));
					
						sValue = rs.getString(2);                                                      //for TotalNoOfRecords
						if(rs.wasNull())
							xmlOutput.append( xmlGen.writeValueOf("TotalNoOfRecords", null ));
						else
							xmlOutput.append( xmlGen.writeValueOf("TotalNoOfRecords", sValue.trim() ));					
					}
				}
			}
			// rs refers to the last result set fetched; earlier ones were closed by
			// getMoreResults.
			rs.close();
			rs = null;
			xmlOutput.append( xmlGen.closeOutputFile("NGOGetFormList"));                                //Add the generated Output String to the Output String Buffer.

			errorMessage = null; 
		}
		catch(SQLException ex) 	                                                                //Catches SQL Exception if any occurred 
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                                 //Write the Exception to error log file.
			errorCode = -1003;   
			// A zero vendor code means the driver gave only an SQLState, so the message is built
			// from that state.
			if(ex.getErrorCode() == 0)
				errorMessage = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : "+ex.getSQLState()+")";                  
			else
				errorMessage=ex.getMessage();
		}
		catch(NumberFormatException ex)                                                                   //Catches NumberFormat Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                                 //Write the Exception to error log file.
			// Thrown when an input number does not parse; no message is set.
			errorCode = -1012;
		}
		catch(NullPointerException ex)                                                                    //Catches NullPointer Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                                 //Write the Exception to error log file.
			errorCode = -1001;
		}
		catch(Exception ex) 	                                                                  //Catches General Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                                 //Write the Exception to error log file.
			errorCode = -1000; 
			errorMessage = ex.toString();
		}
		catch(Error err)
		{
			errorCode = -1000;
			errorMessage = err.toString();
		}
		finally
		{
			try
			{
				if(callstmt != null)
					callstmt.close();
			}
			catch(Exception ex){}
			// The statement is closed first, with close errors ignored, then any recorded code is
			// thrown, so the return below runs only on success.
			if(errorCode != 0)
				throw new JTSException(errorCode,errorMessage);
		}
		return xmlOutput.toString();
	}
}
