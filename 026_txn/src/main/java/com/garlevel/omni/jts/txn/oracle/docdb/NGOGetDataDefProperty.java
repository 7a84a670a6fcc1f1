/*
 * Fetches the fields and properties of one data definition with PRTGetDataDefProperty and returns
 * them as XML. The procedure takes the user database id, the host name and the data definition
 * index. It returns a status, the login user's rights as a CHAR, and two cursors: one of field
 * rows and one of definition properties. On success the field cursor becomes a Fields list, and
 * the property cursor's columns are written directly inside DataDefinition, with the rights value
 * repeated for each property row. Errors are logged, mapped and thrown from finally after the
 * statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class NGOGetDataDefProperty extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException  
	{
		StringBuffer xmlOutputString = null;
		int errorId = 0;
		String errorDesc = null;

		int userDBId,dataDefIndex;

		CallableStatement callableStatement = null;
		int mainCode = 0;
	
		String loginUserRights;
		String result = null;
		ResultSet resultSet = null;
		try {
			Object dataObj = null;
			userDBId   =  Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			// Both ids must parse as int. An empty DataDefIndex fails with -1012 instead of taking
			// a default.
			dataDefIndex   =  Integer.parseInt(objXMLParser.getValueOf("DataDefIndex"));
			callableStatement=con.prepareCall("{call PRTGetDataDefProperty(?,?,?,?,?,?,?)}");

			callableStatement.setInt(1,userDBId);
			callableStatement.setString(2,com.garlevel.omni.jts.srvr.DatabaseTransactionServer.hostName);			
			callableStatement.setInt(3,dataDefIndex);
			callableStatement.registerOutParameter(4, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(5, java.sql.Types.CHAR);
			callableStatement.registerOutParameter(6, oracle.jdbc.OracleTypes.CURSOR);
			callableStatement.registerOutParameter(7, oracle.jdbc.OracleTypes.CURSOR);
			callableStatement.setQueryTimeout(com.garlevel.omni.jts.srvr.ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			callableStatement.execute();

			result = null;			
			resultSet = null;
			mainCode = callableStatement.getInt(4);
			loginUserRights = callableStatement.getString(5);
			// On a CallableStatement, wasNull refers to the last output parameter read, so it must
			// directly follow getString(5). A NULL rights value stays null instead of being
			// trimmed.
			loginUserRights = callableStatement.wasNull() ? null : loginUserRights.trim();
			result          = null;

			xmlOutputString = new StringBuffer(500);
			xmlOutputString.append(objXMLGen.createOutputFile("NGOGetDataDefProperty"));
			// Status is written before the branch. A negative status adds only an Error element,
			// and neither cursor is read.
			xmlOutputString.append(objXMLGen.writeValueOf("Status", String.valueOf(mainCode)));
			if(mainCode < 0)xmlOutputString.append(objXMLGen.writeValueOf("Error", com.garlevel.omni.jts.excp.JTSDBError.getMessage(mainCode, con, userDBId)));
			else{
			// The DataDefinition element exists only on the success path and wraps the output of
			// both cursors.
			xmlOutputString.append("<DataDefinition>\n");	
			// Cursor 6 holds one row per field. Each row becomes a Field element of eight trimmed
			// columns.
			resultSet = (ResultSet)callableStatement.getObject(6);
			if(resultSet != null)
			{
				xmlOutputString.append("<Fields>\n");
				while(resultSet.next())
				{
					xmlOutputString.append("<Field>\n");

					result = resultSet.getString(1);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexName", resultSet.wasNull() ? null : result.trim()));
					
					result = resultSet.getString(2);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexId", resultSet.wasNull() ? null : result.trim()));
			
					result = resultSet.getString(3);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexType", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(4);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexLength", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(5);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexFlag", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(6);
					xmlOutputString.append(objXMLGen.writeValueOf("UsefulInfoFlag", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(7);
					xmlOutputString.append(objXMLGen.writeValueOf("UsefulInfoSize", resultSet.wasNull() ? null : result.trim()));
					
					result = resultSet.getString(8);
					xmlOutputString.append(objXMLGen.writeValueOf("IndexAttribute", resultSet.wasNull() ? null : result.trim()));

					xmlOutputString.append("</Field>\n");
				}
				xmlOutputString.append("</Fields>\n");
				resultSet.close();
				resultSet = null;
			}
			// Cursor 7 is read after cursor 6 has been closed. Its rows have no wrapping element
			// of their own, so the values of several rows would follow one another inside
			// DataDefinition.
			resultSet = (ResultSet)callableStatement.getObject(7);
			
			if(resultSet != null)
			{
					while(resultSet.next())
					{
						result = resultSet.getString(1);
						xmlOutputString.append(objXMLGen.writeValueOf("DataDefName", resultSet.wasNull() ? null : result.trim()));
						
						// The rights value comes from output parameter 5, not from the cursor, and
						// is written once for each row of cursor 7.
						xmlOutputString.append(objXMLGen.writeValueOf("LoginUserRights", loginUserRights));

						// DataDefIndex is copied as returned, without the wasNull check and trim
						// used elsewhere.
						xmlOutputString.append(objXMLGen.writeValueOf("DataDefIndex", resultSet.getString(2)));

						result = resultSet.getString(3);
						xmlOutputString.append(objXMLGen.writeValueOf("Comment", resultSet.wasNull() ? null : result.trim()));
						
						// Columns 4 and 6 of this cursor are not written to the reply.
						result = resultSet.getString(5);
						xmlOutputString.append(objXMLGen.writeValueOf("EnableLogFlag", resultSet.wasNull() ? null : result.trim()));
						
						result = resultSet.getString(7);
						xmlOutputString.append(objXMLGen.writeValueOf("Type", resultSet.wasNull() ? null : result.trim()));
						
						result = resultSet.getString(8);
						xmlOutputString.append(objXMLGen.writeValueOf("GroupId", resultSet.wasNull() ? null : result.trim()));

						result = resultSet.getString(9);
						xmlOutputString.append(objXMLGen.writeValueOf("Extra", resultSet.wasNull() ? null : result.trim()));
					}
					resultSet.close();
			}
			xmlOutputString.append("</DataDefinition>\n");
			}
			xmlOutputString.append(objXMLGen.closeOutputFile("NGOGetDataDefProperty"));
			resultSet = null;
			dataObj = null;
		}catch(java.sql.SQLException exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1003;
			// Error code 0 from the driver leads to a description taken from the SQL state;
			// otherwise the driver's message is used.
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
		}finally {
			try {
				if(callableStatement != null) callableStatement.close();
			}catch (Exception trapException){}
			// The statement is closed first; a nonzero errorId then throws, so the return runs
			// only with a completed reply.
			if(errorId != 0)throw new com.garlevel.omni.jts.excp.JTSException(errorId, errorDesc);
		}
		return xmlOutputString.toString();
	}
}
