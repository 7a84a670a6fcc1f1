/*
 * Lists divert settings with PRTGetDivert and returns them as a DivertActions XML list. The user
 * index and the data definition index are optional inputs that default to 0. The procedure returns
 * a status and a cursor, and each cursor row becomes a DivertAction element of nine trimmed
 * columns. Exceptions are mapped to error ids and thrown as a JTSException from finally after the
 * statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class NGOGetDivert extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException  
	{
		StringBuffer xmlOutputString = null;
		int errorId = 0;
		String errorDesc = null;
		
		CallableStatement callableStatement = null;  
		int mainCode = 0;
		
		String inputValue;
		short userIndex;
		int userDBId,dataDefIndex;
		Object dataObj = null;
		try {
			userDBId   =  Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			inputValue   =  objXMLParser.getValueOf("UserIndex");
			// An empty UserIndex is sent as 0, not as NULL. A value outside the short range, such
			// as "40000", fails with NumberFormatException and is reported as -1012.
			if(inputValue.equals(""))userIndex=0;
			else userIndex = Short.parseShort(inputValue);
			inputValue = objXMLParser.getValueOf("DataDefIndex");
			// An empty DataDefIndex is likewise sent as 0.
			if(inputValue.equals(""))dataDefIndex=0;
			else dataDefIndex = Integer.parseInt(inputValue);	
	
			callableStatement=con.prepareCall("{call PRTGetDivert(?,?,?,?,?,?)}");

			callableStatement.setInt(1,userDBId);
			callableStatement.setString(2,com.garlevel.omni.jts.srvr.DatabaseTransactionServer.hostName);			
			callableStatement.setShort(3,userIndex);
			callableStatement.setInt(4,dataDefIndex);
			callableStatement.registerOutParameter(5, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(6, oracle.jdbc.OracleTypes.CURSOR);
			callableStatement.setQueryTimeout(com.garlevel.omni.jts.srvr.ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			callableStatement.execute();			
			String result = null;
			ResultSet resultSet = null;
			// The status in output parameter 5 decides whether the cursor in parameter 6 is read
			// at all.
			mainCode = callableStatement.getInt(5);
			
			xmlOutputString = new StringBuffer(500);
			xmlOutputString.append(objXMLGen.createOutputFile("NGOGetDivert"));
			// Status is written on every path. A negative status adds an Error message, and the
			// cursor is then not fetched.
			xmlOutputString.append(objXMLGen.writeValueOf("Status", String.valueOf(mainCode)));
			
			if(mainCode < 0)xmlOutputString.append(objXMLGen.writeValueOf("Error", com.garlevel.omni.jts.excp.JTSDBError.getMessage(mainCode, con, userDBId)));
			else{
			resultSet = (ResultSet)callableStatement.getObject(6);
			if(resultSet != null)
			{
				
				xmlOutputString.append("<DivertActions>\n");
			
				while(resultSet.next())
				{
					xmlOutputString.append("<DivertAction>\n");

					result = resultSet.getString(1);
					// wasNull has to follow the getString for the same column. A NULL column is
					// written as null instead of being trimmed, since trim on null would throw.
					xmlOutputString.append(objXMLGen.writeValueOf("DataDefIndex", resultSet.wasNull() ? null : result.trim()));
		
					result = resultSet.getString(2);
					xmlOutputString.append(objXMLGen.writeValueOf("UserIndex", resultSet.wasNull() ? null : result.trim()));
					
					result = resultSet.getString(3);
					xmlOutputString.append(objXMLGen.writeValueOf("DivertedUserIndex", resultSet.wasNull() ? null : result.trim()));
		
					result = resultSet.getString(4);
					xmlOutputString.append(objXMLGen.writeValueOf("DurationFlag", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(5);
					xmlOutputString.append(objXMLGen.writeValueOf("FromDate", resultSet.wasNull() ? null : result.trim()));
		
					result = resultSet.getString(6);
					xmlOutputString.append(objXMLGen.writeValueOf("ToDate", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(7);
					xmlOutputString.append(objXMLGen.writeValueOf("LeaveCopy", resultSet.wasNull() ? null : result.trim()));
		
					result = resultSet.getString(8);
					xmlOutputString.append(objXMLGen.writeValueOf("Confidential", resultSet.wasNull() ? null : result.trim()));

					result = resultSet.getString(9);
					xmlOutputString.append(objXMLGen.writeValueOf("InformByEmail", resultSet.wasNull() ? null : result.trim()));

					xmlOutputString.append("</DivertAction>\n");
				}
				xmlOutputString.append("</DivertActions>\n");
		
			}
		}
		
			// resultSet is assigned only on the success path. This close therefore runs only after
			// a non-null cursor has been fetched, and it comes before the reply is closed.
			if(resultSet != null) {resultSet.close();
			resultSet = null;
			}
			xmlOutputString.append(objXMLGen.closeOutputFile("NGOGetDivert"));
			dataObj = null;
		}catch(java.sql.SQLException exception)
		{
			errorId = -1003;
			// When the driver's error code is 0, the description is derived from the SQL state and
			// shows that state; otherwise the exception message is used.
			if(exception.getErrorCode() == 0)errorDesc = new com.garlevel.omni.jts.excp.JTSSQLError(exception.getSQLState()).getMessage() + "(SQL State : " + exception.getSQLState() + ")";
			else errorDesc = exception.getMessage();
		}catch(java.lang.NumberFormatException exception)
		{
			errorId = -1012;
		}catch(java.lang.NullPointerException exception)
		{
			errorId = -1001;
		}catch(java.lang.Exception exception)
		{
			errorId = -1000;
			errorDesc = exception.toString();
		}catch(java.lang.Error error)
		{
			errorId = -1000;
			errorDesc = error.toString();
		}finally
		{
			try{
				if(callableStatement != null) callableStatement.close();
			} catch (Exception trapException){}
			// A nonzero errorId is thrown only after the statement has been closed, so a failed
			// call never reaches the return below.
			if(errorId != 0)throw new com.garlevel.omni.jts.excp.JTSException(errorId, errorDesc);
		}
		return xmlOutputString.toString();
	}
}
