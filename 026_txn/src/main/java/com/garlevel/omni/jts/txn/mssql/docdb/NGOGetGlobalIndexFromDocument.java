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
 ** Fetches the global index values of a document through the PRTGetGlobalIndexFromDocument stored procedure.
 */
public class NGOGetGlobalIndexFromDocument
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
		int reportedStatus = 0;
		try
		{
			//Get the required field from the input XML. The method getValueOf()
			//accepts the tag and returns the value of the tag from the xml.
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));                     //Get the UserDBId from the input XML
			int iDocumentIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));             //Get the DocumentIndex from the input XML
			String indexFlagValue = xmlParser.getValueOf("IndexFlag"); 
			// Only the first character of IndexFlag is sent, e.g. "Yes" sends 'Y'. An empty value
			// becomes char 0 and is passed as SQL NULL.
			char sIndexFlag = indexFlagValue.equals("") ? (char)0 : indexFlagValue.charAt(0); 
			callstmt = con.prepareCall("exec PRTGetGlobalIndexFromDocument ?,?,?,?");
			
			// The stored procedure has 4 parameters
			callstmt.setInt(1,iUserDBId);  		      		//Sets the userDBId in the first place marker of the Stored Procedure 
			callstmt.setString(2,DatabaseTransactionServer.hostName);               //Sets the hostName in the second place marker of the Stored Procedure
			// A DocumentIndex of zero or less is passed as SQL NULL.
			if(iDocumentIndex > 0)
				callstmt.setInt(3,iDocumentIndex);            	//Sets the DocumentIndex in the third place marker of the Stored Procedure                 
			else
				callstmt.setNull(3, java.sql.Types.INTEGER);
			if(sIndexFlag != (char)0) 
				callstmt.setString(4,String.valueOf(sIndexFlag));       //Sets the Flag in the fourth place marker of the Stored Procedure 
			else
				callstmt.setNull(4,java.sql.Types.CHAR);
			
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));


			
			callstmt.execute();                                                // Execute the Stored Procedure 
			String sValue = new String();
			int iStatus = 0;
			ResultSet rs = callstmt.getResultSet();                              //Get the query result set into ResultSet Object. 

			if(rs != null)
			{
				// Status rows may repeat, and the last one wins. -50094 is written as Status 0,
				// and the checks below test the reported reportedStatus.
				while( rs.next())
				{
					iStatus = rs.getInt(1);
					// Status -50094 is reported as success
					if(iStatus == -50094) 
						reportedStatus = 0;
					else
						reportedStatus = iStatus;  
				}                               
			}    
			xmlOutput = new StringBuffer(500);
			xmlOutput.append( xmlGen.createOutputFile("NGOGetGlobalIndexFromDocument") );
			xmlOutput.append( xmlGen.writeValueOf("Status", String.valueOf(reportedStatus)) );
			
			int recCount = 0;                                                   //Counter to count the no. of Records.

			ResultSet resultset = null;
			// Index rows are written only for a non-negative reported status; otherwise the Error
			// element follows.
			if(reportedStatus >= 0)
			{
				xmlOutput.append("<GlobalIndexes>\n");
				
				// Every result set after the status one is read as index rows, until
				// getMoreResults reports none left.
				while( callstmt.getMoreResults() )
				{
					resultset = callstmt.getResultSet();                            //Gets the next ResultSet.
					while( resultset.next() )                                       //while(resultSet.next()) fetches the current row from the ResultSet. 
					{
						recCount++;                                                                 //Counter to count the no. of Records.
						xmlOutput.append("<Field>\n");
						
						// getInt yields 0 for a NULL indexId.
						xmlOutput.append( xmlGen.writeValueOf("indexId", String.valueOf(resultset.getInt(1))) );                                                                                       
						
						sValue = resultset.getString(2);														//for IndexName.
						xmlOutput.append( xmlGen.writeValueOf("IndexName",resultset.wasNull() ? null : sValue.trim() ) );    
						
						sValue = resultset.getString(3);													//for IndexType.
						xmlOutput.append( xmlGen.writeValueOf("IndexType",String.valueOf(resultset.wasNull() ? (char)0 : sValue.charAt(0))));
						// sIndexFlag is reused to hold this row's IndexType, which selects float
						// formatting below. A NULL IndexType is held as char 0.
						sIndexFlag = resultset.wasNull() ? (char)0 : sValue.charAt(0);
						
						xmlOutput.append( xmlGen.writeValueOf("IndexLength",String.valueOf(resultset.getInt(4))));      
						
						sValue = resultset.getString(5);													//for IndexFlag.
						xmlOutput.append( xmlGen.writeValueOf("IndexFlag",String.valueOf(resultset.wasNull() ? (char)0 : sValue.charAt(0)))); 
						// Float type values are formatted by the generator
						if((sIndexFlag == 'F') || (sIndexFlag == 'f'))
							sValue=xmlGen.getfloatValue(resultset.getString(6)); 
						else
							sValue = resultset.getString(6);													//for IndexValue.
						// wasNull reflects column 6 in both branches, as it was the last column
						// read.
						xmlOutput.append( xmlGen.writeValueOf("IndexValue",resultset.wasNull() ? null : sValue.trim() ) ); 
						
						sValue = null; 
						xmlOutput.append("</Field>\n");
					}
				}
				xmlOutput.append("</GlobalIndexes>\n");
				// Counts the rows across all index result sets.
				xmlOutput.append( xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(recCount)));
			}


			if(reportedStatus < 0)
				xmlOutput.append( xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId)));       //Add the Error Message to the Output String Buffer 
			xmlOutput.append( xmlGen.closeOutputFile("NGOGetGlobalIndexFromDocument"));                                    //Add the generated Output String to the Output String Buffer.

			// Closing here and nulling the reference keeps the finally block from closing it
			// again.
			callstmt.close();
			callstmt = null;   
			errorMessage = null; 
		}
		catch(SQLException ex) 			                                               //Catches SQL Exception if any occurred 
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                               //Write the Exception to error log file.
			errorCode = -1003;   
			if(ex.getErrorCode() == 0)
			{
				// With a zero vendor code, a message is set only for SQLState 08S01; any other
				// state leaves the message null.
				if(ex.getSQLState().equalsIgnoreCase("08S01"))
					errorMessage = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : "+ex.getSQLState()+")";
			}
			else
				errorMessage=ex.getMessage();
		}
		catch(NumberFormatException ex)                                                                   //Catches NumberFormat Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                               //Write the Exception to error log file.
			// Thrown when UserDBId or DocumentIndex does not parse as an int.
			errorCode = -1012;
		}
		catch(NullPointerException ex)                                                                    //Catches NullPointer Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                               //Write the Exception to error log file.
			errorCode = -1001;
		}
		catch(Exception ex) 			                                                //Catches General Exception if any occurred 
		{
			DatabaseTransactionServer.errorlog.debug("",ex);                                               //Write the Exception to error log file.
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
			try{
				if(callstmt != null)                                         //check the Callable statement object
				{
					callstmt.close();
					callstmt = null;                                            //make the statement object as null
				}
			}
			catch(Exception ex){}
			// Any recorded code is thrown after the statement is closed, so the return below runs
			// only on success.
			if(errorCode != 0)
				throw new JTSException(errorCode,errorMessage);                      //Throw the JTSException to the JTS 
		}

		return xmlOutput.toString();                                        //Return Output String Buffer
	}
}
