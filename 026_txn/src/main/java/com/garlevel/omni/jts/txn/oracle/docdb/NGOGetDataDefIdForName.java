/*
 * Looks up the numeric index of a data definition from its name with the PRTGetDataDefIdForName
 * stored procedure and returns the answer as an XML reply. The procedure receives the user
 * database id, the server host name and the name, and returns a status and the index as output
 * parameters. A negative status produces an Error element in place of DataDefIndex. Any exception
 * is logged, mapped to an error id and rethrown as a JTSException from the finally block, after
 * the statement has been closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;

public class NGOGetDataDefIdForName extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException  
	{
		StringBuffer xmlOutputString = null;
		int errorId = 0;
		String errorDesc = null;

		int userDBId,dataDefIndex;
		CallableStatement callableStatement = null;
		int mainCode = 0;
		
		String dataDefName;
		try {
			// A missing or non-numeric UserDBId makes parseInt throw NumberFormatException before
			// any database call, and that is reported as error -1012.
			userDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			dataDefName = objXMLParser.getValueOf("DataDefName");
			callableStatement=con.prepareCall("{call PRTGetDataDefIdForName(?,?,?,?,?)}");
			callableStatement.setInt(1,userDBId);
			callableStatement.setString(2,com.garlevel.omni.jts.srvr.DatabaseTransactionServer.hostName);
			callableStatement.setString(3,dataDefName);
			callableStatement.registerOutParameter(4, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(5, java.sql.Types.INTEGER);
			// The timeout is looked up by cabinet name, so each cabinet can run with its own
			// limit.
			callableStatement.setQueryTimeout(com.garlevel.omni.jts.srvr.ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			callableStatement.execute();
			
			// Output parameters can be read only after execute: parameter 4 carries the status and
			// parameter 5 the index.
			mainCode = callableStatement.getInt(4);
			dataDefIndex = callableStatement.getInt(5);
			xmlOutputString = new StringBuffer(50);
			xmlOutputString.append(objXMLGen.createOutputFile("NGOGetDataDefIdForName"));
			xmlOutputString.append(objXMLGen.writeValueOf("Status", String.valueOf(mainCode)));
			// Status is written in both outcomes. Only a negative status is turned into a message,
			// which is looked up through the same connection and user database.
			if(mainCode < 0)xmlOutputString.append(objXMLGen.writeValueOf("Error", com.garlevel.omni.jts.excp.JTSDBError.getMessage(mainCode, con, userDBId)));
			else{
				xmlOutputString.append(objXMLGen.writeValueOf("DataDefIndex", String.valueOf(dataDefIndex)));	
			}
			xmlOutputString.append(objXMLGen.closeOutputFile("NGOGetDataDefIdForName"));
			
		}catch(java.sql.SQLException exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1003;
			// When the driver reports error code 0, the description is built from the SQL state,
			// with the state appended in parentheses; otherwise the exception's own message is
			// used.
			if(exception.getErrorCode() == 0)errorDesc = new com.garlevel.omni.jts.excp.JTSSQLError(exception.getSQLState()).getMessage() + "(SQL State : " + exception.getSQLState() + ")";
			else errorDesc = exception.getMessage();
		}catch(java.lang.NumberFormatException exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1012;
		}catch(java.lang.NullPointerException exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1001;
		}catch(java.lang.Exception exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1000;
			errorDesc = exception.toString();
		}catch(java.lang.Error error)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",error); 
			errorId = -1000;
			errorDesc = error.toString();
		}finally
		{
			try{
				if(callableStatement != null) callableStatement.close();
			} catch (Exception trapException){}
			// The statement is closed first, so closing happens even on failure. A nonzero errorId
			// then replaces the normal return with a JTSException, so the return below runs only
			// after the reply has been fully built.
			if(errorId != 0)throw new com.garlevel.omni.jts.excp.JTSException(errorId, errorDesc);
		}
		return xmlOutputString.toString();
	}
}
