/*
 * Runs the PRTGetGroupProperty stored procedure for one group index and returns the row's values
 * as an XML reply. execute binds the user database id, the server host name and the group index,
 * then reads a status from the first result set. On a non-negative status it copies each column of
 * the second result set into flat elements; a negative status writes an Error element from
 * JTSDBError instead. A caught exception becomes a numeric code that the finally block rethrows as
 * JTSException after closing the statement.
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

public class NGOGetGroupProperty extends NGOServerInterface
{
	public NGOGetGroupProperty()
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
			// GroupIndex has no blank default, so an empty or out-of-range value ends in code
			// -1012.
			short groupIndex = Short.parseShort(parser.getValueOf("GroupIndex"));
			
			st1 = con.prepareCall("exec PRTGetGroupProperty ?,?,?");
			st1.setInt(1, userDBId);
			st1.setString(2, DatabaseTransactionServer.hostName);
			// A group index of 0 or less is sent as SQL NULL.
			if (groupIndex > 0) st1.setShort(3, groupIndex);
			else st1.setNull(3, Types.SMALLINT);
			// The query timeout is chosen per cabinet from the server properties.
			st1.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			st1.execute();
	
			
			int status = 0;
			String exceptionVal = null;
			ResultSet rs1 = st1.getResultSet();
			if (rs1 != null)
			{
				// The status is taken from the last row of the first result set.
				while (rs1.next())
					status = rs1.getInt(1);
			}
			
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetGroupProperty"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
			
			// A negative status skips the second result set entirely and only the Error element is
			// added.
			if (status < 0) outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			else
			{
				// getMoreResults advances to the property rows and, by JDBC default, closes the
				// status set.
				if (st1.getMoreResults())
				{
					rs1 = st1.getResultSet();
					
					while (rs1.next())
					{
						// All eleven columns are read as strings in fixed order and trimmed,
						// numeric ones included. GroupType is therefore kept whole, unlike the
						// first-character handling in the list calls.
						int fieldNo = 0;

						// No Group wrapper is written, so each row appends its elements at the top
						// level of the reply.
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("GroupIndex", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("MainGroupIndex", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("GroupName", rs1.wasNull()?null:exceptionVal.trim()));	
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("CreationDateTime", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("ExpiryDateTime", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("Privileges", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("OwnerIndex", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("GroupType", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("Comment", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("OwnerName", rs1.wasNull()?null:exceptionVal.trim()));
						exceptionVal = rs1.getString(++fieldNo);
						outputXML.append(generator.writeValueOf("ParentGroupIndex", rs1.wasNull()?null:exceptionVal.trim()));						
					}
				}
			}
			
			// Closes whichever result set rs1 points to last: the property set, or the status set
			// when the second set was not read.
			rs1.close();
			rs1 = null;
			
			outputXML.append(generator.closeOutputFile("NGOGetGroupProperty"));
		}
		catch (SQLException sqlEx)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlEx);			
			mainCode = -1003;
			// With error code 0, subCode always combines the JTSSQLError text with the SQL state.
			// A non-zero code uses the driver's message.
			if(sqlEx.getErrorCode()==0){
			subCode = ( new JTSSQLError(sqlEx.getSQLState()).getMessage() )+"(SQL State : "+sqlEx.getSQLState()+")";
			}
			else
			subCode = sqlEx.getMessage();
			}
		catch (NumberFormatException nfEx)
		{
			DatabaseTransactionServer.errorlog.debug("", nfEx);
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
				// The null check covers a failure before prepareCall, which leaves st1 unset.
				if (st1 != null) st1.close();
			}
			catch (Exception e) {}
	
			// Any non-zero code is rethrown here, so the return below only runs after a complete
			// reply was built.
			if (mainCode != 0) throw new JTSException(mainCode, subCode);
		}
			
		return outputXML.toString();
	}
}
