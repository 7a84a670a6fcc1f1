/*
 * Runs the PRTGetGroupList2 stored procedure for one page of groups and turns its output into an
 * XML reply. execute reads paging, sort and filter values from the request parser and binds them
 * as ten call parameters. It then walks up to three result sets in order: a status row, the group
 * rows, and a row of fetched and total counts. A negative status replaces the group and count
 * sections with an Error element whose text comes from JTSDBError. A caught exception is mapped to
 * a numeric code, and after the statement is closed the finally block rethrows it as JTSException.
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

public class NGOGetGroupListExt extends NGOServerInterface
{
	public NGOGetGroupListExt()
	{
		
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator generator)
	throws JTSException
	{
		StringBuffer outputXML = null;
		
		int mainCode = 0;
		String subCode = null;
		
		CallableStatement st1 = null;

		try
		{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// A blank UserIndex becomes 0, which is later sent as SQL NULL rather than as a
			// number.
			short userIndex = parser.getValueOf("UserIndex").equals("")?0:Short.parseShort(parser.getValueOf("UserIndex"));
			// OrderBy, PreviousIndex and NoOfRecordsToFetch have no blank default. An empty or
			// non-numeric value, or one outside the short range such as 40000, throws
			// NumberFormatException and ends in code -1012.
			short orderBy = Short.parseShort(parser.getValueOf("OrderBy"));
			// A blank SortOrder defaults to 'A'. Otherwise only the first character of the value
			// is passed on.
			char sortOrder = parser.getValueOf("SortOrder").equals("")?'A':parser.getValueOf("SortOrder").charAt(0);
			short prevIndex = Short.parseShort(parser.getValueOf("PreviousIndex"));
			String prevSortField = parser.getValueOf("LastSortField");
			short noOfRecordsToFetch = Short.parseShort(parser.getValueOf("NoOfRecordsToFetch"));
			// Caps the page size at the server batch size. Asking for 200 with a batch size of 100
			// sends 100, while asking for 20 sends 20.
			short noOfRecords = (short)((noOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? noOfRecordsToFetch : DatabaseTransactionServer.batchSize);
			short mainGroupIndex = parser.getValueOf("MainGroupIndex").equals("")?0:Short.parseShort(parser.getValueOf("MainGroupIndex"));
			// A blank GroupType is held as '\0', and that marker is what makes parameter 10 go out
			// as a NULL CHAR.
			char groupType = parser.getValueOf("GroupType").equals("")?'\0':parser.getValueOf("GroupType").charAt(0);
			
			// The bind order below must match the procedure's ten positional parameters.
			st1 = con.prepareCall("exec PRTGetGroupList2 ?,?,?,?,?,?,?,?,?,?");
			st1.setInt(1, userDBId);
			st1.setString(2, DatabaseTransactionServer.hostName);
		
		
			// Only a positive user index is bound; 0 or a negative value sends NULL.
			if (userIndex > 0) st1.setShort(3, userIndex);
			else st1.setNull(3, Types.SMALLINT);
			
			st1.setShort(4, orderBy);
			st1.setString(5, String.valueOf(sortOrder));

			// A PreviousIndex of 0 is a real value here and is bound. Only negatives such as -1
			// send NULL.
			if (prevIndex >= 0) st1.setShort(6, prevIndex);
			else st1.setNull(6, Types.SMALLINT);
			
			st1.setString(7, prevSortField);
			
			// A page size of zero or less sends NULL instead of a count.
			if (noOfRecords > 0) st1.setShort(8, noOfRecords);
			else st1.setNull(8, Types.SMALLINT);

			// MainGroupIndex is always bound, 0 included, unlike the optional parameters around
			// it.
			st1.setShort(9, mainGroupIndex);

			if (groupType != '\0') st1.setString(10, String.valueOf(groupType));
			else st1.setNull(10, Types.CHAR);
			st1.setFetchSize(50);
			// The timeout is looked up per cabinet from the server properties.
			st1.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			st1.execute();
			
			String exceptionVal ="";
			int status = 0;			
			// The first result set carries the status, and the loop keeps the value from its last
			// row.
			ResultSet rs1 = st1.getResultSet();
			if (rs1 != null)
			{
				while (rs1.next())
					status = rs1.getInt(1);
					// This check runs after the loop, so only the final row's value is mapped. The
					// resulting 0 lets the group and count sections be written.
					if(status==-50112)	// status -50112 is reported as success
						status=0;
			}
			
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetGroupListExt"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
			
			if (status >= 0) 
			{
				// getMoreResults moves to the second result set; by JDBC default this also closes
				// the status set.
				if (st1.getMoreResults()) 
				{
					ResultSet rs2 = st1.getResultSet();
					
					outputXML.append("<Groups>\n");
					while (rs2.next())
					{
						// Columns are read by position, 1 to 11, so this sequence must follow the
						// procedure's column order.
						int fieldNo = 0;
						
						outputXML.append("<Group>\n");
						outputXML.append(generator.writeValueOf("GroupIndex", String.valueOf(rs2.getShort(++fieldNo))));
						outputXML.append(generator.writeValueOf("MainGroupIndex", String.valueOf(rs2.getShort(++fieldNo))));
						exceptionVal = rs2.getString(++fieldNo);
						// wasNull refers to the column just read, so it must follow each getString
						// directly. A SQL NULL is passed to writeValueOf as null; other text is
						// trimmed.
						outputXML.append(generator.writeValueOf("GroupName", rs2.wasNull()?null:exceptionVal.trim()));	
						exceptionVal = rs2.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("CreationDateTime", rs2.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs2.getString(++fieldNo);				
						outputXML.append(generator.writeValueOf("ExpiryDateTime", rs2.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs2.getString(++fieldNo);				
						outputXML.append(generator.writeValueOf("Privileges", rs2.wasNull()?null:exceptionVal.trim()));
						outputXML.append(generator.writeValueOf("OwnerIndex", String.valueOf(rs2.getShort(++fieldNo))));
						exceptionVal = rs2.getString(++fieldNo);				
						// Only the first character of GroupType is kept, and a NULL column is
						// written as the '\0' character.
						outputXML.append(generator.writeValueOf("GroupType", String.valueOf(rs2.wasNull()?'\0':exceptionVal.charAt(0))));
						exceptionVal = rs2.getString(++fieldNo);				
						outputXML.append(generator.writeValueOf("Comment", rs2.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs2.getString(++fieldNo);				
						outputXML.append(generator.writeValueOf("OwnerName", rs2.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs2.getString(++fieldNo);				
						outputXML.append(generator.writeValueOf("ParentGroupIndex", rs2.wasNull()?null:exceptionVal.trim()));
						outputXML.append("</Group>\n");
					}
					outputXML.append("</Groups>\n");
				}
			}
			
			// The count row is read only on success; a negative status writes the Error element
			// instead.
			if(status >= 0){
				// the third result set holds the no of records fetched and the total no of records
				if (st1.getMoreResults()) {
					ResultSet otherValues= st1.getResultSet();
					while (otherValues.next())
					{
						int fieldNo = 0;
	
						// Each row of the third set appends its own NoOfRecordsFetched and
						// TotalNoOfRecords pair.
						short noOfRecordsFetched = otherValues.getShort(++fieldNo);							
						int totalNoOfRecords= otherValues.getInt(++fieldNo);
							
						outputXML.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
						outputXML.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
					}			
				}
			}
			else outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			
			outputXML.append(generator.closeOutputFile("NGOGetGroupListExt"));
			
			// Closes the statement on the success path; the finally block tries again and ignores
			// any error.
			st1.close();
			st1 = null;
		}
		catch (SQLException sqlEx)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlEx);			
			mainCode = -1003;
			// With error code 0 and SQLState 08S01, subCode is built from the JTSSQLError message
			// plus the state. A non-zero error code uses the driver's message.
			if(sqlEx.getErrorCode()==0){
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				subCode = ( new JTSSQLError(sqlEx.getSQLState()).getMessage() )+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			else
				subCode = sqlEx.getMessage();
				}
		catch (NumberFormatException nfEx)
		{
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			// Parse failures report -1012 with no subCode.
			mainCode = -1012;
		}
		catch (NullPointerException nullEx)
		{
			DatabaseTransactionServer.errorlog.debug("", nullEx);
			mainCode = -1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			mainCode = -1000;
			subCode = ex.toString();
		}
		catch (Error er)
		{
			mainCode = -1000;
			subCode = er.toString();
		}	
		finally
		{
			try
			{
				st1.close();
				st1 = null;
			}
			catch (Exception e) {}
	
			// Throwing here means a failed call never reaches the return, whichever catch set the
			// code.
			if (mainCode != 0) throw new JTSException(mainCode, subCode);
		}
			
		// outputXML is set whenever control gets here, because every caught failure throws from
		// the finally block.
		return outputXML.toString();
	}
}
