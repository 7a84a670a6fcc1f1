/*
 * Sends a supervisor authorization flag to the stored procedure PRTProcessSupervisorAuth and
 * reports the status it returns, along with either an error message or the flag the procedure
 * hands back. Parameter 3 is both input and output, and parameter 4 is an output-only status. Both
 * are read after execute. Exceptions are mapped to numeric codes and rethrown once the statement
 * is closed.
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
import java.sql.Types;

public class NGOProcessSupervisorAuth extends NGOServerInterface
{

    /**
     * Method execute. Calls PRTProcessSupervisorAuth with the given authorization flag.
	 * Inputs: UserDBId, AuthorizationFlag
	 * Outputs : Status, AuthorizationFlag, Error.
     */
    public String execute( Connection con,XMLParser objInXMLParser, XMLGenerator objXMLGen)
    throws JTSException
    {
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errorCode = 0;
		String errorMsg = null;
		try
		{
			int userDBId= Integer.parseInt(objInXMLParser.getValueOf("UserDBId"));
			String authorizationFlag = objInXMLParser.getValueOf("AuthorizationFlag");
			cstmt = con.prepareCall("exec PRTProcessSupervisorAuth ?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// An empty AuthorizationFlag is bound as SQL NULL rather than as an empty string.
			if(authorizationFlag.equals(""))
				cstmt.setNull(3,Types.CHAR);
			else
				cstmt.setString(3,authorizationFlag);
			// Registering index 3 as an output after setting its value makes it an in-out
			// parameter. The procedure's value then replaces the one sent.
			cstmt.registerOutParameter(3,Types.CHAR);
			cstmt.registerOutParameter(4,Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			// The status comes from output parameter 4, not from a result set, so it must be read
			// after execute.
			int status = cstmt.getInt(4);
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGen.createOutputFile("NGOProcessSupervisorAuth"));
			outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(status)));
			// A negative status gets an Error looked up by code. Zero or a positive status returns
			// the flag the procedure wrote to parameter 3.
			if (status < 0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			else
			{
				outputXML.append(objXMLGen.writeValueOf("AuthorizationFlag", cstmt.getString(3)));
			}
			outputXML.append(objXMLGen.closeOutputFile("NGOProcessSupervisorAuth"));
		}
		catch(SQLException sqle)
		{
		DatabaseTransactionServer.errorlog.debug("", sqle);
			errorCode = -1003;
			// SQLException maps to -1003. With vendor code 0 the text comes from the SQL state,
			// otherwise the driver message is used.
			if (sqle.getErrorCode()== 0)
			{
			errorMsg = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")" ;
					}else{
			 		errorMsg = sqle.getMessage(); 		
						}
		}
		catch(NumberFormatException nfe)
		{
			errorCode = -1012;
			DatabaseTransactionServer.errorlog.debug("", nfe);
		}
		catch(NullPointerException npe)
		{
			errorCode=-1001;
		DatabaseTransactionServer.errorlog.debug("", npe);
		}
		catch(Exception ex)
		{
			errorCode = -1000;
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorMsg = ex.toString();
		}
		catch (Error ex)
		{
			errorCode = -1000;
		DatabaseTransactionServer.errorlog.debug("", ex);
			errorMsg = ex.toString();
		}
		finally
		{
			try
			{
				if(cstmt!=null)
				{
					cstmt.close();
					cstmt= null;
				}
			}catch(Exception e){}
			// Throwing in finally, after the close, means outputXML is returned only when no
			// exception set errorCode.
			if (errorCode !=0)
			{
				throw new JTSException(errorCode,errorMsg);
			}
		}
		return outputXML.toString();
    }
}
