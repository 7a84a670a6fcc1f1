/*
 * Sets the password history count through the stored procedure PRTChangePasswordHistoryCount and
 * reports the value the procedure leaves in its third parameter. That parameter is both input and
 * output, and the status comes back in output parameter 4, so no result set is read. A negative
 * status adds an Error message, and any exception becomes a JTSException with a numeric code after
 * the statement is closed.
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
import java.sql.SQLException;

public class NGOChangePasswordHistoryCount extends NGOServerInterface
{
	public String execute(Connection connection, XMLParser parser, XMLGenerator writer) throws JTSException
    {
			// Variable Declarations
			int status = 0;
			int returnValue = 0;
			int userDBId=0;

			String errString = null;
			CallableStatement cstmtPasswordHistoryCount = null;
			StringBuffer outputXML = null;
	   		try
			{
				// get the userDBId
				userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
				
				// An empty PasswordHistoryCount is sent as NULL; a non-numeric value or one beyond
				// the short range, such as 40000, throws NumberFormatException and gives code
				// -1012.
				String historyCount=parser.getValueOf("PasswordHistoryCount");
			    // send query to run one of the stored procedure
	        	cstmtPasswordHistoryCount = connection.prepareCall("exec PRTChangePasswordHistoryCount ?,?,?,?");
	        	cstmtPasswordHistoryCount.setInt(1,userDBId);
				 // set the data to be send to the stored procedure
				 // set host name
				cstmtPasswordHistoryCount.setString(2,DatabaseTransactionServer.hostName);
				 // set historyCount
				if(historyCount.equals(""))
					cstmtPasswordHistoryCount.setNull(3,java.sql.Types .SMALLINT);
				else
					cstmtPasswordHistoryCount.setShort(3,(Short.parseShort(historyCount)));
				// Registering parameter 3 as output after setting it makes it an in-out parameter,
				// so the value read back after execute is whatever the procedure left there.
				cstmtPasswordHistoryCount.registerOutParameter(3,java.sql.Types .SMALLINT);
				cstmtPasswordHistoryCount.registerOutParameter(4,java.sql.Types .INTEGER);
				cstmtPasswordHistoryCount.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
				
				cstmtPasswordHistoryCount.execute();
			
				// Status is read from output parameter 4 once execute has returned.
				status = cstmtPasswordHistoryCount.getInt(4);
				
				outputXML = new StringBuffer(500);
				// append the root tag
				 outputXML.append(writer.createOutputFile("NGOChangePasswordHistoryCount"));
				 outputXML.append(writer.writeValueOf("Status", String.valueOf(status)));
				if(status<0)
					outputXML.append(writer.writeValueOf("Error",JTSDBError.getMessage(status,connection,userDBId)));
				else
				{
						 // Reported only on success, and read from parameter 3 after execution
						 // rather than from the request.
						 outputXML.append(writer.writeValueOf("PasswordHistoryCount", String.valueOf(cstmtPasswordHistoryCount.getShort(3))));
				}
					 
				 // close root tag
				outputXML.append(writer.closeOutputFile("NGOChangePasswordHistoryCount"));
			}
			catch (SQLException sqle)
		  	{
				DatabaseTransactionServer.errorlog.debug("", sqle);
				returnValue = -1003;
				// Vendor code 0 builds the message from the SQL state whatever the state is; other
				// codes use the driver message.
				if (sqle.getErrorCode() == 0)
					errString = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
				else 
					errString = sqle.getMessage();
			}
			catch (NumberFormatException nfe)
			{
				DatabaseTransactionServer.errorlog.debug("", nfe);
				returnValue = -1012;
			}
			catch (NullPointerException nullException)
	     	{
				DatabaseTransactionServer.errorlog.debug("", nullException);
				// -1001 is recorded with no message, so the JTSException carries a null errString.
				returnValue = -1001;
	     	}
			catch (Exception exception)
		  	{
				DatabaseTransactionServer.errorlog.debug("", exception);
				returnValue = -1000;
				errString = exception.toString();
			}
			catch (Error exception)
		  	{
				DatabaseTransactionServer.errorlog.debug("", exception);
				returnValue = -1000;
				errString = exception.toString();
			}
			finally
		  	{
				try 
				{
		           	// The close is attempted whether or not an error occurred; a failure while
		           	// closing is ignored and does not change returnValue.
		           	if (cstmtPasswordHistoryCount != null)
		    		{    
		                cstmtPasswordHistoryCount.close();
		                cstmtPasswordHistoryCount = null;
		    		}	
				}
				catch (Exception exception){}
			}

			// This check runs after finally has closed the statement. outputXML is returned only
			// when no error was recorded.
			if (returnValue != 0)
				throw new JTSException(returnValue, errString);
			else
				return(outputXML.toString());
	}
}
