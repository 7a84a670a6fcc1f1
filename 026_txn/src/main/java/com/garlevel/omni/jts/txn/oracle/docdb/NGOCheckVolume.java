/*
 * Asks the PRTCheckVolume stored procedure about the volume for a given image index and returns
 * XML with a Status value. A negative status adds an Error message, and any other status adds the
 * procedure's Flag output. Failures are mapped to error codes and thrown as a JTSException after
 * the statement is closed.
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
import java.sql.SQLException;

public class NGOCheckVolume extends NGOServerInterface 
{
	public NGOCheckVolume()
	{
	}

	public java.lang.String execute(Connection connection, XMLParser xmlparser, XMLGenerator xmlgenerator)
		throws JTSException
	{
		StringBuffer xml = null;
		CallableStatement statement = null;
		int errorCode = 0;
		String errorDescription = null;
		try
		{
			// UserDBId and ImageIndex must be numeric. Otherwise NumberFormatException is reported
			// as -1012.
			int userDbId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			statement = connection.prepareCall( "{call PRTCheckVolume(?,?,?,?,?)}");
			statement.setInt(1,userDbId);
			statement.setString(2, (DatabaseTransactionServer.hostName));
			statement.setInt(3,Integer.parseInt(xmlparser.getValueOf("ImageIndex")));
			statement.registerOutParameter(4,java.sql.Types.INTEGER);
			// Output 4 holds the status and output 5 a character flag, both read after execute.
			statement.registerOutParameter(5, java.sql.Types.CHAR);

			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlparser.getValueOf("CabinetName")));
			statement.execute();

			int returnCode = statement.getInt(4);

			xml = new StringBuffer(500);
			xml.append(xmlgenerator.createOutputFile("NGOCheckVolume"));
			xml.append(xmlgenerator.writeValueOf("Status", (String.valueOf(returnCode))));
				
			// A negative status adds only the error text. Zero or above adds the Flag.
			if(returnCode < 0) {
			String sErrorDesc1 = JTSDBError.getMessage(returnCode, connection, userDbId);
				xml.append(xmlgenerator.writeValueOf("Error",sErrorDesc1));
			}
			else {
				xml.append(xmlgenerator.writeValueOf("Flag", statement.getString(5)));
			}
			xml.append(xmlgenerator.closeOutputFile("NGOCheckVolume"));
			// The statement is closed on success, and the finally block covers the failure paths.
			statement.close();
			statement = null;

		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			if(e.getErrorCode() == 0)
			{
				// With vendor code 0, only state 08S01 gets a description. Other states leave it
				// null under code -1003.
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					errorDescription = (new JTSSQLError(e.getSQLState())).getMessage()+ "(SQL State : " + e.getSQLState() +")";
				}
			}
			else
			{
				errorDescription = e.getMessage();
			}
		}
		catch(NumberFormatException e)
		{
			errorCode = -1012;
		}
		catch(NullPointerException e)
		{
			errorCode = -1001;
		}
		catch(Exception e)
		{
			errorCode = -1000;
			errorDescription = e.toString();
		}
		catch(Error e)
		{
			errorCode = -1000;
			errorDescription = e.toString();
		}
		finally
		{
			try
			{
				if (statement != null)
				{ 
					statement.close();
					statement = null;
				}
			} catch(Exception e) {}
			// A recorded error replaces the return, so the xml reply is never returned unless the
			// call fully succeeds.
			if( errorCode != 0 ) {
				 throw new JTSException(errorCode, errorDescription);
			}
		}
		return xml.toString();
	}
}
