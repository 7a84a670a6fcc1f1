/*
 * Fetches the properties of one global index by id through the PRTGetGlobalIdProperty procedure
 * and writes them as XML. The first result set holds a status; a negative status adds an Error
 * element, otherwise each row of the next result set becomes a Field element. Errors become a
 * JTSException once the statement is closed in finally.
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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetGlobalIndexProperty extends  NGOServerInterface{
	
	public String execute(Connection connection, XMLParser sXMLParser, XMLGenerator sXMLGenerator) throws JTSException {
		StringBuffer outputXmlBuffer = null;
		CallableStatement callableStatement = null ;
		int mainCode = 0;
		String subCode = null;
		int userDBId, indexId, status;
		String temp;
		ResultSet resultSet;
		
		try{
			// Read Input Values
			userDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			// A non-numeric IndexId or UserDBId raises NumberFormatException, which is mapped to
			// -1012 below.
			indexId = Integer.parseInt(sXMLParser.getValueOf("IndexId"));
			callableStatement = connection.prepareCall("exec PRTGetGlobalIdProperty ?,?,?");
			callableStatement.setInt(1, userDBId);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			callableStatement.setInt(3, indexId);
			
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			
			callableStatement.execute(); //Statement 1
			
			resultSet = callableStatement.getResultSet() ;
			status = 0;

			// The last row's first column wins; when there are no rows or no result set at all,
			// the status stays 0.
			while (resultSet != null && resultSet.next()) {
				status = resultSet.getInt(1);
			}
					
			outputXmlBuffer = new StringBuffer(500);
			outputXmlBuffer.append(sXMLGenerator.createOutputFile("NGOGetGlobalIndexProperty"));
			// Status is written before the branch, so error replies and success replies both carry
			// it.
			outputXmlBuffer.append(sXMLGenerator.writeValueOf("Status", String.valueOf(status)));

			if(status < 0)
			{
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
				resultSet = null;
			}
			else if(callableStatement.getMoreResults())
			{
				// Only the second result set is read; any later result sets are left unread.
				resultSet = callableStatement.getResultSet();
				
				while(resultSet.next())
				{
					outputXmlBuffer.append("<Field>\n");
					temp = resultSet.getString(1);
					// Every column is read as a string and trimmed, e.g. " 12 " is written as
					// "12", while a SQL NULL is passed on as null.
					outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexId", resultSet.wasNull() ? null : temp.trim()));
					temp = resultSet.getString(2);
					outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexName", resultSet.wasNull() ? null : temp.trim()));
					temp = resultSet.getString(3);
					outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexType",resultSet.wasNull() ? null : temp.trim()));
					temp = resultSet.getString(4);
					outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexLength",resultSet.wasNull() ? null : temp.trim()));
					temp = resultSet.getString(5);
					outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexFlag",resultSet.wasNull() ? null : temp.trim()));
					outputXmlBuffer.append("</Field>\n");
				}
			}
			outputXmlBuffer.append(sXMLGenerator.closeOutputFile("NGOGetGlobalIndexProperty"));
		}catch (SQLException sqlexc) {
			DatabaseTransactionServer.errorlog.debug("", sqlexc);
			mainCode = -1003;
			// Every driver-level error with code 0 gets a subCode built from the JTSSQLError
			// message for its SQL state followed by the state itself.
			if( sqlexc.getErrorCode() == 0 ){
					subCode =  new StringBuffer().append(new JTSSQLError(sqlexc.getSQLState()).getMessage()).append("(SQL State : ").append(sqlexc.getSQLState()).append(")").toString();
			}
			else
				subCode = sqlexc.getMessage();
		}
		catch(NumberFormatException ne){
			DatabaseTransactionServer.errorlog.debug("", ne);
			mainCode = -1012;
		}
		catch(NullPointerException ne){
			DatabaseTransactionServer.errorlog.debug("", ne);
			mainCode = -1001;
		}catch (Exception exc) {
			DatabaseTransactionServer.errorlog.debug("", exc);
			mainCode = -1000;
			subCode = exc.toString();
		}catch(Error e){
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}finally{
			try{
				if(callableStatement != null)
					callableStatement.close();
			}catch(Exception ignored){}
			// The statement is closed first, and only then is the JTSException raised with the
			// code chosen by the handler.
			if(mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
		
		return outputXmlBuffer.toString();		
	}

}
