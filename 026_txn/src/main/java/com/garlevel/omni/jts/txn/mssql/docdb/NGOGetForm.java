package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 ** Fetches a form, including its binary form buffer, through the PRTGetForm stored procedure.
 */
public class NGOGetForm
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
		int errorCode = 0 ;
		String errorMessage = null ; 
		
		try
		{
			//Get the required field from the input XML. The method getValueOf()
			//accepts the tag and returns the value of the tag from the xml. 
			
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));                     //Get the UserDBId from the input XML
			String sCurrentDateTime = xmlParser.getValueOf("CurrentDateTime");                  //Get the CurrentDateTime from the input XML
			int sParentFormId = Integer.parseInt(xmlParser.getValueOf("FormIndex"));        //Get the FormIndex from the input XML
			
			callstmt = con.prepareCall("exec PRTGetForm ?,?,?,?,?");
			
			// The stored procedure has 5 parameters
			callstmt.setInt(1, iUserDBId);                                                          //Sets the UserDBId in the first place marker of the Stored Procedure 
			callstmt.setString(2,DatabaseTransactionServer.hostName);                               //Sets the hostName in the second place marker of the Stored Procedure 
			// An empty CurrentDateTime value is passed as SQL NULL rather than as an empty string.
			if(sCurrentDateTime.equals("")) 
				callstmt.setNull(3,java.sql.Types.CHAR);                                        //Sets the CurrentDateTime in the third place marker as NULL 
			else
				callstmt.setString(3,sCurrentDateTime);                                                  //Sets the CurrentDateTime in the third place marker of the Stored Procedure 
			callstmt.setInt(4,sParentFormId);                                           //Sets the FormIndex in the fourth marker
			// Parameter 5 carries the procedure's status, written as Status below; a negative
			// value also adds an Error element.
			callstmt.registerOutParameter(5, java.sql.Types.INTEGER);                           //Register the OUT Parameter to work with getXXX() method.
			// The timeout is looked up for the cabinet named in the input.
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));

			
			callstmt.execute();                                                                        //Execute the Stored Procedure
			
			byte readBuffer[] = new byte[512];
			String sValue = null;
			
			ResultSet rs = callstmt.getResultSet();                                                    //Get the query result set into ResultSet Object.

			xmlOutput = new StringBuffer(500);                                                         //Initialize the String Buffer Object with size 500 characters.

			xmlOutput.append(xmlGen.createOutputFile("NGOGetForm"));                                        //Call the XMLGenerator class's method createOutputFile() to generate 
			// opening tag of output xml.
			if(rs != null)
			{
				// Each row becomes one Form element. With no result set or no rows, the output
				// holds only Status and, if negative, Error.
				while (rs.next())                                                                       //while(rs.next()) fetches the current row from the ResultSet.
				{
					xmlOutput.append("<Form>\n");
					
					sValue = rs.getString(1);																// for FormIndex.
					// wasNull must follow the getString of the same column. A NULL column is
					// written as null instead of being trimmed, which would throw
					// NullPointerException.
					xmlOutput.append( xmlGen.writeValueOf("FormIndex", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(2);																// for FormName.
					xmlOutput.append( xmlGen.writeValueOf("FormName", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(3);																// for FormType.
					xmlOutput.append( xmlGen.writeValueOf("FormType", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(4);																// for Owner.
					xmlOutput.append( xmlGen.writeValueOf("Owner", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(5);																// for CreationDateTime.
					xmlOutput.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(6);																// for RevisedDateTime.
					xmlOutput.append( xmlGen.writeValueOf("RevisedDateTime", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(7);																// for AccessedDateTime.
					xmlOutput.append( xmlGen.writeValueOf("AccessedDateTime", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(8);																// for dataDefIndex.
					xmlOutput.append( xmlGen.writeValueOf("DataDefIndex", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(9);																// for Comment.
					xmlOutput.append( xmlGen.writeValueOf("Comment", rs.wasNull() ? null : sValue.trim() ) );
					
					// Column 10 is read as a stream in between the string columns. JDBC only
					// guarantees reading columns left to right, once each, so keep this read
					// between columns 9 and 11.
					InputStream inBLOB = rs.getBinaryStream(10); 

					ByteArrayOutputStream formBuffer=new ByteArrayOutputStream();
					
					// Read the whole form buffer as text in the server's character set
					while(inBLOB != null)
					{
						byte[] b=new byte[512];
						// read returns -1 at end of stream and may fill fewer than 512 bytes, so
						// only len bytes are kept on each pass and decoded once at the end.
						int len = inBLOB.read(b);
						if(len == -1)
							break;
						formBuffer.write(b,0,len);
					}
					xmlOutput.append( xmlGen.writeValueOf("FormBuffer", inBLOB == null ? null : new String(formBuffer.toByteArray(),DatabaseTransactionServer.charSet),"Binary") );
					
					sValue = rs.getString(11);																// for LockByUser.
					xmlOutput.append( xmlGen.writeValueOf("LockByUser", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(12);																// for DataDefName.
					xmlOutput.append( xmlGen.writeValueOf("DataDefName", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(13);																// for LockedBy.
					xmlOutput.append( xmlGen.writeValueOf("LockedBy", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(14);																// for LockMessage.
					xmlOutput.append( xmlGen.writeValueOf("LockMessage", rs.wasNull() ? null : sValue.trim() ) );
					
					sValue = rs.getString(15);																// for Locked.
					xmlOutput.append( xmlGen.writeValueOf("Locked", rs.wasNull() ? null : sValue.trim() ) );
				
					
					xmlOutput.append("</Form>\n");
				}
			}
			// The status OUT parameter is read only after every row has been consumed. SQL Server
			// drivers deliver output parameters after the result rows, so keep this read after the
			// loop.
			int iStatus = callstmt.getInt(5);                                                                //Get the Status
			xmlOutput.append( xmlGen.writeValueOf("Status", String.valueOf(iStatus)) );           //Add the Status to the Output String Buffer
			
			if(iStatus < 0)
				xmlOutput.append( xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId)) );//Add the Error Message to the Output String Buffer
			
			if(rs != null)                                                                           //Check for ResultSet Object 
			{
				rs.close();                                                                             //Closing the ResultSet
				rs = null; 
			}
			xmlOutput.append( xmlGen.closeOutputFile("NGOGetForm") );                                 //Add the generated Output Closure String to the Output String Buffer.

			errorMessage = null; 
		}
		catch(SQLException e)                                                                  //Catches SQL Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",e);                                               //Write the Exception to error log file. 
			// Error codes are -1003 for SQL errors, -1012 for unparsable numbers, -1001 for null
			// values and -1000 for anything else. They are thrown as JTSException from the finally
			// block.
			errorCode = -1003;   
			// A zero vendor code means the driver gave only an SQLState, so the message is built
			// from that state.
			if(e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";         
			else
				errorMessage=e.getMessage();
		}
		catch(NumberFormatException e)                                                                    //Catches NumberFormat Exception if any occurred
		{
			// Thrown when UserDBId or FormIndex is not a valid int, e.g. empty or "12a"; no
			// message is set.
			DatabaseTransactionServer.errorlog.debug("",e);                                               //Write the Exception to error log file. 
			errorCode = -1012;
		}
		catch(NullPointerException e)                                                                    //Catches NullPointer Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",e);                                               //Write the Exception to error log file. 
			errorCode = -1001;
		}
		catch(Exception e)                                                                      //Catches General Exception if any occurred
		{
			DatabaseTransactionServer.errorlog.debug("",e);                                               //Write the Exception to error log file. 
			errorCode = -1000; 
			errorMessage = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorMessage = e.toString();
		}
		
		finally
		{
			try
			{
				if( callstmt != null )
					callstmt.close();
			}
			catch(Exception e){}
			
			// The statement is closed first, with close errors ignored, and only then is a
			// recorded error thrown.
			if( errorCode != 0 )
				throw new JTSException( errorCode, errorMessage );
		}
		// Reached only when no error was recorded, so xmlOutput is set here.
		return xmlOutput.toString();              //Return Output String Buffer
	}
}
