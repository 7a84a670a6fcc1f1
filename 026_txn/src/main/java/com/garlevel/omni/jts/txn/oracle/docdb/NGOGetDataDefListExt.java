/*
 * Pages through data definitions with PRTGetDataDefinitionList2 and returns them as an XML list.
 * Request fields are parsed, given defaults and mapped onto the procedure's fifteen parameters,
 * and empty or negative inputs are sent as SQL NULL. The procedure returns a status, a fetched
 * count, a total count and a cursor of rows. Each cursor row becomes a DataDefinition element of
 * trimmed column values, followed by the two counts. Failures are logged, mapped to an error id
 * and thrown as a JTSException from finally once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class NGOGetDataDefListExt extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException  
	{
		int errorId = 0;
		String errorDesc = new String();
		int userDBId;
		StringBuffer xmlOutputString = null;

		CallableStatement callableStatement = null;
		String dataDefType;
		int mainCode = 0;
		
		char flag,sortOrder;
		short orderBy;
		int previousIndex, groupId;
		String lastSortField;
		short noOfRecordsToFetch, recordsToFetch, noOfRecordsFetched, totalNoOfRecords;
		String resultType = null;
		Object dataObj = null;
		
		
		try {
			
			userDBId    =  Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			
			String inputValue = objXMLParser.getValueOf("Flag");
			// An empty Flag becomes the char 0x00, which later sends NULL as parameter 4.
			// Otherwise only the first character is used, so "AB" sends "A".
			if(inputValue.equals("")){
				flag = 0x00;
			}else{
				flag = inputValue.charAt(0);
			}
			
			orderBy = Short.parseShort(objXMLParser.getValueOf("OrderBy"));
			
			inputValue = objXMLParser.getValueOf("SortOrder");
			if(inputValue.equals("")){
				// Sort order defaults to 'A' when empty. As with Flag, only the first character is
				// passed on.
				sortOrder = 'A';
			}else{
				sortOrder = inputValue.charAt(0);
			}
			
			previousIndex   = Integer.parseInt(objXMLParser.getValueOf("PreviousIndex"));
			lastSortField   = objXMLParser.getValueOf("LastSortField");
			noOfRecordsToFetch = Short.parseShort(objXMLParser.getValueOf("NoOfRecordsToFetch"));
			// The page size is capped at 500: a request of 800 sends 500 and a request of 20 sends
			// 20. NoOfRecordsToFetch must fit a short, so "40000" fails with NumberFormatException
			// and is reported as -1012.
			recordsToFetch = noOfRecordsToFetch<500?noOfRecordsToFetch:500;
			inputValue = objXMLParser.getValueOf("GroupId");
			// An empty GroupId becomes -1, and the parameter block below turns it into NULL.
			if(inputValue.equals(""))groupId = -1;
			else groupId = Integer.parseInt(inputValue);
			
			dataDefType = objXMLParser.getValueOf("Type");			
			callableStatement=con.prepareCall("{call PRTGetDataDefinitionList2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");		
			
			callableStatement.setInt(1,userDBId);
			callableStatement.setString(2,com.garlevel.omni.jts.srvr.DatabaseTransactionServer.hostName);
			// Parameter 3 is the fixed string "* " on every call.
			callableStatement.setString(3,"* ");

			if(flag != 0x00) callableStatement.setString(4,String.valueOf(flag));
			else callableStatement.setNull(4,java.sql.Types.CHAR);

			callableStatement.setShort(5,orderBy);
			callableStatement.setString(6,String.valueOf(sortOrder));
			// The paging position is sent as NULL when PreviousIndex is negative or LastSortField
			// is empty.
			if(previousIndex >= 0)callableStatement.setInt(7,previousIndex);
			else callableStatement.setNull(7,java.sql.Types.INTEGER);
			if(lastSortField.equals(""))callableStatement.setNull(8,java.sql.Types.CHAR);
			else callableStatement.setString(8,lastSortField);
			// A requested count of zero or less is sent as NULL, not as 0.
			if(recordsToFetch > 0)callableStatement.setShort(9,recordsToFetch);
			else callableStatement.setNull(9,java.sql.Types.SMALLINT);

			if(dataDefType.equals(""))callableStatement.setNull(10,java.sql.Types.CHAR);
			else callableStatement.setString(10,dataDefType);
			
			if(groupId >= 0)callableStatement.setInt(11,groupId);
			else callableStatement.setNull(11,java.sql.Types.INTEGER);
						
			callableStatement.registerOutParameter(12, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(13, java.sql.Types.SMALLINT);
			callableStatement.registerOutParameter(14, java.sql.Types.SMALLINT);
			// Rows come back through parameter 15 as an Oracle ref cursor, which is read later
			// with getObject.
			callableStatement.registerOutParameter(15, oracle.jdbc.OracleTypes.CURSOR);

			callableStatement.setQueryTimeout(com.garlevel.omni.jts.srvr.ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));	
			callableStatement.execute();
			String result = null;
			ResultSet resultSet = null;
			// Both counts are read before the status is examined, but they are written only on the
			// success path.
			mainCode = callableStatement.getInt(12);
			noOfRecordsFetched = callableStatement.getShort(13);
			totalNoOfRecords = callableStatement.getShort(14);

			xmlOutputString = new StringBuffer(500);
			xmlOutputString.append(objXMLGen.createOutputFile("NGOGetDataDefListExt"));

			if(mainCode < 0)
			{
				// -50112 is reported as a successful, empty list
				if(mainCode == -50112)
				{	xmlOutputString.append(objXMLGen.writeValueOf("Status", "0"));
					xmlOutputString.append(objXMLGen.writeValueOf("NoOfRecordsFetched", "0"));
					xmlOutputString.append(objXMLGen.writeValueOf("TotalNoOfRecords", "0"));
				}else
				{
					xmlOutputString.append(objXMLGen.writeValueOf("Status", String.valueOf(mainCode)));
					xmlOutputString.append(objXMLGen.writeValueOf("Error", com.garlevel.omni.jts.excp.JTSDBError.getMessage(mainCode, con, userDBId)));
				}
			}
			else
			{
				xmlOutputString.append(objXMLGen.writeValueOf("Status", String.valueOf(mainCode)));

				// The cursor is fetched only when the status is not negative. If the cursor is
				// null, neither the list nor the two count elements are written.
				resultSet = (ResultSet)callableStatement.getObject(15);
				if(resultSet != null)
				{
					xmlOutputString.append("<DataDefinitions>\n");
					while(resultSet.next())
					{
						xmlOutputString.append("<DataDefinition>\n");
									
						result = resultSet.getString(1);
						// wasNull must be checked directly after the getString for the same
						// column. A NULL column is written as null instead of being trimmed,
						// because trim on null would throw.
						xmlOutputString.append(objXMLGen.writeValueOf("DataDefIndex", resultSet.wasNull() ? null : result.trim()));
						
						result = resultSet.getString(2);
						xmlOutputString.append(objXMLGen.writeValueOf("DataDefName", resultSet.wasNull() ? null : result.trim()));
						
						result = resultSet.getString(3);
						xmlOutputString.append(objXMLGen.writeValueOf("Comment", resultSet.wasNull() ? null : result.trim()));
						 
						// Cursor columns 4 and 6 are not copied into the reply.
						result = resultSet.getString(5);
						xmlOutputString.append(objXMLGen.writeValueOf("EnableLogFlag", resultSet.wasNull() ? null : result.trim()));
						
						result = resultSet.getString(7);
						xmlOutputString.append(objXMLGen.writeValueOf("Type", resultSet.wasNull() ? null : result.trim()));
						
						// GroupId is written as returned, without the null check and trim applied
						// to the other columns.
						xmlOutputString.append(objXMLGen.writeValueOf("GroupId", resultSet.getString(8)));

						result = resultSet.getString(9);
						xmlOutputString.append(objXMLGen.writeValueOf("Extra", resultSet.wasNull() ? null : result.trim()));

						result = resultSet.getString(10);
						xmlOutputString.append(objXMLGen.writeValueOf("LoginUserRights", resultSet.wasNull() ? null : result.trim()));
						xmlOutputString.append("</DataDefinition>\n");
					}
					xmlOutputString.append("</DataDefinitions>\n");
					// The counts come from output parameters 13 and 14, not from counting the rows
					// in the loop above.
					xmlOutputString.append(objXMLGen.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
					xmlOutputString.append(objXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
					resultSet.close();
					resultSet = null;					
				}
			}
			xmlOutputString.append(objXMLGen.closeOutputFile("NGOGetDataDefListExt"));		
			
			dataDefType = null;
			dataObj = null;
			resultType = null;
		}catch(java.sql.SQLException exception)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",exception); 
			errorId = -1003;
			// With driver error code 0, the text is derived from the SQL state; otherwise the
			// driver's message is kept.
			if(exception.getErrorCode() == 0) errorDesc = new com.garlevel.omni.jts.excp.JTSSQLError(exception.getSQLState()).getMessage() + "(SQL State : " + exception.getSQLState() + ")";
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
			try{
				if(callableStatement != null) callableStatement.close();
			} catch (Exception trapException){}
			// The statement is closed before a nonzero errorId is thrown, so a failed request
			// never reaches the return below.
			if(errorId != 0)throw new com.garlevel.omni.jts.excp.JTSException(errorId, errorDesc);
		}
		return xmlOutputString.toString();
	}
}
