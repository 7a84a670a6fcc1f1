/*
 * Runs the PRTGetShortUserProperty stored procedure for the session named by UserDBId and the
 * server host name, passing an optional list of user indexes, and renders the result as XML. The
 * status out parameter chooses the branch. Zero yields a Users block built from the first cursor,
 * plus one UserNotFound element per row of the second cursor. Any other value yields an Error
 * element holding the message looked up for that code. Every caught exception or error is mapped
 * to a negative code and rethrown as JTSException from the finally block, after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOGetShortUserProperty extends NGOServerInterface
{
	public NGOGetShortUserProperty()
	{
	}//End Constructor

	public String execute(Connection connection,XMLParser input,XMLGenerator output)
	throws JTSException
	{
		StringBuffer outputXMLBuffer  = null;
		CallableStatement pStmt = null;
		int errorCode = 0;
		String errorDescription = null;
		
		try
		{
			String sqlQuery = "{call PRTGetShortUserProperty(?,?,?,?,?,?)}";
			pStmt = connection.prepareCall(sqlQuery);	
			// A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
			// is reported below as -1012.
			int userDatabaseId = Integer.parseInt(input.getValueOf("UserDBId"));
			
			pStmt.setInt(1,userDatabaseId);
			pStmt.setString(2,DatabaseTransactionServer.hostName);
			//Prepare UserIndex List
			int userIndexSize = input.getNoOfFields("UserIndex");
			// Every index, the last one included, is followed by a comma, so indexes 5 and 9 are
			// sent as "5,9,". With no UserIndex fields, parameter 3 is bound as SQL NULL.
			if(userIndexSize > 0)	
			{
				StringBuffer nameStringBuffer = new StringBuffer(500);
				nameStringBuffer.append(input.getFirstValueOf("UserIndex"));
				nameStringBuffer.append(",");
				// The loop starts at 1 because getFirstValueOf already consumed the first value.
				// getNextValueOf continues from that position, so the two calls must stay in this
				// order.
				for(int index = 1;index < userIndexSize;index++)	
				{
					nameStringBuffer.append(input.getNextValueOf("UserIndex"));
					nameStringBuffer.append(",");
				}
				pStmt.setString(3,nameStringBuffer.toString());
				nameStringBuffer = null;
			}
			else
			{
				pStmt.setNull(3,Types.CHAR);
			}
			// Out parameter 4 carries the status code, and 5 and 6 are Oracle ref cursors. All
			// three can be read only after execute.
			pStmt.registerOutParameter(4,Types.INTEGER);
			pStmt.registerOutParameter(5,oracle.jdbc.OracleTypes.CURSOR);
			pStmt.registerOutParameter(6,oracle.jdbc.OracleTypes.CURSOR);
			// The query timeout is looked up per CabinetName from the server properties.
			pStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			pStmt.execute();
			int dataCode = pStmt.getInt(4);
			
			outputXMLBuffer = new StringBuffer(500);
			outputXMLBuffer.append(output.createOutputFile("NGOGetShortUserProperty"));
			
			outputXMLBuffer.append(output.writeValueOf("Status",String.valueOf(dataCode)));
			// Successful Execution
			if(dataCode == 0)
			{
				ResultSet gedResultSet = (ResultSet)pStmt.getObject(5);
				if (gedResultSet != null)
				{
					outputXMLBuffer.append("<Users>\n");
					while(gedResultSet.next())
					{
						outputXMLBuffer.append("<User>\n");
						outputXMLBuffer.append(output.writeValueOf("UserIndex",gedResultSet.getString(1)));
						outputXMLBuffer.append(output.writeValueOf("Name",gedResultSet.getString(2)));
                        String personalName = gedResultSet.getString(3);
                        // wasNull refers to the getString call just before it, so the two must
                        // stay adjacent. A NULL column becomes an empty PersonalName element.
                        outputXMLBuffer.append(output.writeValueOf("PersonalName",gedResultSet.wasNull()?"":personalName));
                        String familyName = gedResultSet.getString(4);
                        outputXMLBuffer.append(output.writeValueOf("FamilyName",gedResultSet.wasNull()?"":familyName));
						outputXMLBuffer.append("</User>\n");
					}
					outputXMLBuffer.append("</Users>\n");
					gedResultSet.close();
				}
				
				// The second cursor is opened only after the first has been read and closed. Each
				// of its rows adds one UserNotFound element after the Users block.
				ResultSet userNotFoundResultSet = (ResultSet)pStmt.getObject(6);
				if (userNotFoundResultSet != null)
				{
					while(userNotFoundResultSet.next())
					{
						outputXMLBuffer.append(output.writeValueOf("UserNotFound",userNotFoundResultSet.getString(1)));
					}
					userNotFoundResultSet.close();
				}
			}
			else 
			{
				// For a nonzero status only the Error text is written, and neither cursor is read.
				outputXMLBuffer.append(output.writeValueOf("Error",JTSDBError.getMessage(dataCode,connection,userDatabaseId)));
			}
			outputXMLBuffer.append(output.closeOutputFile("NGOGetShortUserProperty"));
			
			// Setting pStmt to null here lets the finally block skip a second close on success.
			pStmt.close();
			pStmt = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			// A driver error code of 0 means there is no vendor code. The description is then
			// built from the SQLState text, as "<message>(SQL State : <state>)".
			if(e.getErrorCode() == 0)
			{
				errorDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
			{
				errorDescription = e.getMessage();
			}
		} // End SQL Exception
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode    = -1012;
			errorDescription = e.toString();
		} // end Number format exception
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode    = -1001;
			errorDescription = e.toString();
		} // End Null Pointer Exception
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode    = -1000;
			errorDescription = e.toString();
		} // end Exceptions
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode    = -1000;
			errorDescription = e.toString();
		} // end Errors
		finally
		{
			try
			{
				if (pStmt != null)	
				{
					pStmt.close();	
					pStmt = null;
				}
			}
			catch(Exception se)
			{
				
			}// end Exception In Finally
			//if Exception Occured
			if(errorCode != 0)
			{
				// Throwing inside finally replaces the normal return, so the caller gets either
				// complete XML or a JTSException, never partial output.
				throw new JTSException(errorCode,errorDescription);
			}
		}
	
		// This line is reached only when errorCode stayed 0, which means outputXMLBuffer was built
		// and closed.
		return outputXMLBuffer.toString();
	}

}
