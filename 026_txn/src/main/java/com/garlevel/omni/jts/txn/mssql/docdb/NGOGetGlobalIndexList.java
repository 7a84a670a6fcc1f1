/*
 * Lists global index definitions for a user database by calling the PRTGetGlobalIndexList
 * procedure and turning its result sets into an XML reply. execute reads the request fields and
 * binds them, sending a blank type or flag filter as SQL NULL. It then walks up to three result
 * sets in order: a status row, the index rows, and a row of fetched and total counts. A negative
 * status yields an Error element instead of rows, while -50112 is written as status 0 with zero
 * counts. Failures are mapped to a JTSException with a numeric main code after the statement is
 * closed.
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
import java.sql.Types;

public class NGOGetGlobalIndexList extends  NGOServerInterface{

	/**
	 * Returns the finished reply XML only when no handler below has set mainCode; otherwise the
	 * finally block throws instead.
	 */
	public String execute(Connection connection, XMLParser sXMLParser, XMLGenerator sXMLGenerator) throws JTSException {
		StringBuffer outputXmlBuffer = null;
		CallableStatement callableStatement = null ;
		int mainCode = 0;
		String subCode = null;
		int userDBId, status=0;
		short startPos, pageSize, noOfRecordsToFetch;
		String temp;
		ResultSet resultSet;
		char indexFlag;
		char indexType;

		try{
			// Read Input Values
			userDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			temp = sXMLParser.getValueOf("IndexFlag");
			// An empty IndexFlag becomes char 0, which later binds parameter 5 as NULL; for a
			// longer value only its first character is used.
			indexFlag = temp.equals("") ? (char)0 : temp.charAt(0);
			temp = sXMLParser.getValueOf("IndexType");
			indexType = temp.equals("") ? (char)0 : temp.charAt(0);
			startPos = Short.parseShort(sXMLParser.getValueOf("StartPos"));
			noOfRecordsToFetch = Short.parseShort(sXMLParser.getValueOf("NoOfRecordsToFetch"));
			// The page size is the smaller of the requested count and the server batch size, e.g.
			// a request for 500 with a batch size of 100 binds 100, while a request for 20 binds
			// 20.
			pageSize = (short)(noOfRecordsToFetch < DatabaseTransactionServer.batchSize ? noOfRecordsToFetch : DatabaseTransactionServer.batchSize);
			callableStatement = connection.prepareCall("exec PRTGetGlobalIndexList ?,?,?,?,?,?");
			
			callableStatement.setInt(1, userDBId);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			callableStatement.setShort(3, startPos);
			// A char 0 type means no type filter, so parameter 4 is bound as a CHAR NULL.
			if(indexType != (char)0 ){
				callableStatement.setString(4, String.valueOf(indexType));
			}
			else
				callableStatement.setNull(4, Types.CHAR);
			if(indexFlag != (char)0 )
			{
				callableStatement.setString(5, String.valueOf(indexFlag));
			}
			else
				callableStatement.setNull(5, Types.CHAR);
			callableStatement.setShort(6, pageSize);

			callableStatement.setFetchSize(50);
			// The timeout is looked up per cabinet, using the CabinetName field of the same
			// request.
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			
			callableStatement.execute(); //Statement 1

			status = 0;
			resultSet = callableStatement.getResultSet() ;

			// The loop keeps the first column of the last row, so with several rows the final one
			// decides; with no rows or no result set the status stays 0.
			while (resultSet != null && resultSet.next()) {
				status = resultSet.getInt(1);
			}
			
			
					
			outputXmlBuffer = new StringBuffer(500);
			outputXmlBuffer.append(sXMLGenerator.createOutputFile("NGOGetGlobalIndexList"));
			
			// For this status no further result sets are read, and the reply carries status 0 with
			// both counts set to 0.
			if(status == -50112)
			{
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Status", "0"));
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("NoOfRecordsFetched", "0"));
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("TotalNoOfRecords", "0"));
			}
			else if(status < 0)
			{
				// For any other negative status, the message comes from JTSDBError for this status
				// and user database, and no index rows are written.
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Status", String.valueOf(status)));
				
				// Call ERROR FUnction
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
			}
			else if (status >= 0)
			{
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Status", String.valueOf(status)));
				// Moving to the next result set closes the status rows, so each result set must be
				// fully read before the next getMoreResults call.
				if(callableStatement.getMoreResults())
				{
					resultSet = callableStatement.getResultSet();
					
					outputXmlBuffer.append("<GlobalIndexes>\n");
					while(resultSet.next())
					{
						outputXmlBuffer.append("<Field>\n");
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("indexId", String.valueOf(resultSet.getInt(1))));
						temp = resultSet.getString(2);
						// wasNull refers to the getString just made on the same column, so a NULL
						// name is passed as null and any other name is trimmed.
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexName", resultSet.wasNull() ? null : temp.trim() ));
						temp = resultSet.getString(3);
						// A NULL type column is written as the string form of char 0; otherwise
						// only its first character is kept.
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexType", String.valueOf(resultSet.wasNull() ? (char)0 : temp.charAt(0))));
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexLength", String.valueOf(resultSet.getInt(4))));
						temp = resultSet.getString(5);
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexFlag",  String.valueOf(resultSet.wasNull() ? (char)0 : temp.charAt(0))));
						// IndexValue is always written empty for every listed index.
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("IndexValue",  ""));
						outputXmlBuffer.append("</Field>\n");
						
					}
					outputXmlBuffer.append("</GlobalIndexes>\n");
				}
				// Each row of the third result set appends its own fetched and total count pair.
				if(callableStatement.getMoreResults())
				{
					resultSet = callableStatement.getResultSet();

					// Statement 2 for NoOfRecordsFetched
					while (resultSet.next ())
					{
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(resultSet.getShort(1))));
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(resultSet.getInt(2))));
					}
				}
			}
			outputXmlBuffer.append(sXMLGenerator.closeOutputFile("NGOGetGlobalIndexList"));
			
			// Closing here and setting the reference to null keeps the finally block from closing
			// the statement a second time.
			callableStatement.close();
			callableStatement = null;
		}catch (SQLException sqlexc) {
			DatabaseTransactionServer.errorlog.debug("", sqlexc);
			mainCode = -1003;
			// A driver-level error with code 0 gets a subCode only for SQL state 08S01, built from
			// the JTSSQLError message plus the state; other states leave subCode null.
			if( sqlexc.getErrorCode() == 0 ){
				
				if( sqlexc.getSQLState().equalsIgnoreCase("08S01") )
					subCode =  new StringBuffer().append(new JTSSQLError(sqlexc.getSQLState()).getMessage()).append("(SQL State : ").append(sqlexc.getSQLState()).append(")").toString();
			}
			else
				subCode = sqlexc.getMessage();
		}
		catch(NumberFormatException ne){
			DatabaseTransactionServer.errorlog.debug("", ne);
			// A non-numeric value, or one outside the short range such as a StartPos of 40000,
			// ends up here with code -1012.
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
			mainCode = -1000;
			subCode = e.toString();
		}finally{
			try{
				if(callableStatement != null){
					callableStatement.close();
					callableStatement = null;
				}
			}catch(Exception ignored){}
			// The exception is thrown only after the statement is released, so the caller never
			// receives a half-built reply.
			if(mainCode != 0)
				throw new JTSException(mainCode, subCode);
			}
		
		return outputXmlBuffer.toString();
		
	}

}
