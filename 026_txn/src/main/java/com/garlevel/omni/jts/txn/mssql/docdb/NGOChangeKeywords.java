/*
 * Replaces a set of keywords by calling the stored procedure PRTChangeKeywords and writes its
 * status and keyword index into an XML reply. The parsed Keyword values are packed into strings of
 * at most 255 characters, each keyword followed by the separator JTSConstant.Char255. These
 * strings fill parameters 5 to 16, and unused slots are sent as NULL. Failures become a
 * JTSException with a numeric code after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOChangeKeywords extends NGOServerInterface
{
	// implementation of the functionality of the method
	public String execute(Connection connection, XMLParser parser,XMLGenerator writer) throws JTSException
    {
		// Variable Declarations
		int returnValue = 0;
		int userDBId=0;
		int groupIndex = 0;
		int noOfKeywordsInParsedXml = 0;
    	
    	// extra variables required for this method
    	int parameterIndex = 0;
    	int stringLength = 0;
		String errString = null;
    	
		CallableStatement callableStatement = null;
		StringBuffer fieldData = null;		
		// Read from AuthorizationFlag; an empty tag makes charAt(0) throw, and the call ends with
		// code -1000.
		char authorizationFlag = 'N';
     	
		try
		{
			
			// get the userDBId
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			noOfKeywordsInParsedXml = parser.getNoOfFields("Keyword");
			
			// GroupIndex may be absent, in which case 0 is used
			String tempString = parser.getValueOf("GroupIndex");
			if (tempString.equals(""))
				groupIndex = 0;
			else
				groupIndex = Integer.parseInt(tempString);
			authorizationFlag = (parser.getValueOf("AuthorizationFlag")).charAt(0);
						
			// send query to run one of the stored procedure
        	callableStatement = connection.prepareCall("exec PRTChangeKeywords ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			
			// set the data to be send to the stored procedure
			parameterIndex = 1;
			// parameterIndex tracks the next unset parameter; after these four it is 5, the first
			// keyword slot.
			callableStatement.setInt(parameterIndex,userDBId);
			parameterIndex++;	
			callableStatement.setString(parameterIndex,DatabaseTransactionServer.hostName);					
			parameterIndex++;	
			callableStatement.setInt(parameterIndex,noOfKeywordsInParsedXml);
			parameterIndex++;	
			callableStatement.setInt(parameterIndex,groupIndex);
			parameterIndex++;	
			stringLength = 0;
			// With no keywords this block is skipped, and parameters 5 to 16 all become NULL
			// below.
			if (noOfKeywordsInParsedXml > 0)
			{
				fieldData = new StringBuffer(255);
				// The first keyword is added without a length check.
				fieldData.append(parser.getFirstValueOf("Keyword"));
				fieldData.append(JTSConstant.Char255);
				
				for(int index=1; index<noOfKeywordsInParsedXml; index++)
				{
					String field = parser.getNextValueOf("Keyword");

					stringLength = fieldData.length();
					stringLength = stringLength + field.length();
					// The extra 1 counts the separator; e.g. a buffer of 250 characters plus a
					// 10-character keyword gives 261, which does not fit.
					stringLength++;
					
					if (stringLength <= 255)
					{
						fieldData.append(field);
						fieldData.append(JTSConstant.Char255);
					}
					else
					{
						// Parameter 16 is the last keyword slot; once it is reached the loop stops
						// and later keywords are not sent, while the current buffer still goes
						// into 16 after the loop.
						if (parameterIndex == 16)
							break;

						// A full buffer goes into the current slot, and a new buffer starts with
						// the keyword that did not fit.
						callableStatement.setString(parameterIndex,fieldData.toString());
						parameterIndex++;	
						fieldData = new StringBuffer(255);
						fieldData.append(field);
						fieldData.append(JTSConstant.Char255);
					}
				}
				// The last partly filled buffer is always set, so parameter 5 holds data whenever
				// any keyword exists.
				callableStatement.setString(parameterIndex,fieldData.toString());
				parameterIndex++;	
			}
			// Slots after the last filled one, up to 16, are sent as NULL.
			for(int j=parameterIndex; j<17; j++)
				callableStatement.setNull(j,java.sql.Types.CHAR );
			String finalKeyword = parser.getValueOf("FinalKeyword");
			if (finalKeyword.length() != 1)
				callableStatement.setString(17,finalKeyword);
			else
				callableStatement.setString(17,finalKeyword);	
			// Parameter 18 carries only the first character of AuthorizationFlag.
			callableStatement.setString(18,String.valueOf(authorizationFlag));		
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			
			callableStatement.execute();
			
			
			 fieldData = new StringBuffer(500);
			 // append the root tag
			 fieldData.append(writer.createOutputFile("NGOChangeKeywords"));
			 ResultSet resultsObj = callableStatement.getResultSet();
			 
			 // Starts at 0, so with no result set or no row the reply holds only the root tags.
			 int status = 0;
			 if (resultsObj != null)
			 {
				if (resultsObj.next())
				{
					status = resultsObj.getInt(1);
					fieldData.append(writer.writeValueOf("Status", 
						String.valueOf(status)));

					// A negative status gives an Error message; otherwise column 2 is returned as
					// KeywordIndex.
					if(status<0)
         		     fieldData.append(writer.writeValueOf("Error",JTSDBError.getMessage(status,connection,userDBId)));
					else 
         		       fieldData.append(writer.writeValueOf("KeywordIndex",resultsObj.getString(2)));
				}
			 }
   			fieldData.append(writer.closeOutputFile("NGOChangeKeywords"));
		}
		catch (SQLException sqle)
	  	{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// SQL errors give -1003, with the driver message for a non-zero vendor code or, for
			// code 0, a built message only for SQL state 08S01.
			returnValue = -1003;
			if (sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
						errString = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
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
				if (callableStatement != null)
					callableStatement.close();
			}
			catch (Exception exception) {}

			// Throwing from finally means the return below runs only when no error was recorded.
			if (returnValue != 0)
				throw new JTSException(returnValue, errString);
		}
		return(fieldData.toString());
	}
}
