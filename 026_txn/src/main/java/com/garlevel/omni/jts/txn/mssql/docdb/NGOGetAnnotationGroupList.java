/*
 * Reads paging and filter values from the request XML, calls the PRTGetAnnotationList stored
 * procedure and turns its result sets into an NGOGetAnnotationGroupList response. The result sets
 * are consumed in order: a status row first, then the annotation group rows, which are read only
 * when the status is not negative, then a row of record counts. Every exception is turned into a
 * numeric code and description, and the code is thrown as a JTSException from finally, after the
 * statement has been closed.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetAnnotationGroupList extends NGOServerInterface 
{
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer opXml = null;
		CallableStatement cstmt = null;
		int error = 0;
		String errorDescription = null;
		byte[] outBuf = null;
		try
		{
			//Read Variables from Input XML...				
			int userDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			// An empty VersionNo becomes "0.0", a value without a dot is kept as is, and otherwise
			// the value is cut to one digit after the dot, e.g. "2.57" gives indexOf 1, min(4, 3)
			// = 3, so "2.5".
			String tmp = (sXMLParser.getValueOf("VersionNo").equals("")?"0.0":sXMLParser.getValueOf("VersionNo").indexOf('.') < 0 ? sXMLParser.getValueOf("VersionNo") : sXMLParser.getValueOf("VersionNo").substring(0,Math.min(sXMLParser.getValueOf("VersionNo").length(),sXMLParser.getValueOf("VersionNo").indexOf('.')+2)));
			BigDecimal versionNo = new BigDecimal(tmp);
			int docIndex = Integer.parseInt(sXMLParser.getValueOf("DocumentIndex"));
			String str = sXMLParser.getValueOf("PageNo");
			// An empty PageNo becomes -1, which is sent as SQL NULL below.
			int pageNo = (str.equals("")?-1:Integer.parseInt(str));
			int prevAnnotIndex = Integer.parseInt(sXMLParser.getValueOf("PreviousAnnotationIndex"));
			str = sXMLParser.getValueOf("SortOrder");
			// An empty SortOrder becomes char 0, which is sent as NULL; otherwise only the first
			// character is used.
			char sortOrder = (str.equals("")?0:str.charAt(0));
			str = sXMLParser.getValueOf("AnnotationType");
			char annotType = (str.equals("")?0:str.charAt(0));
			str = sXMLParser.getValueOf("NoOfRecordsToFetch");
			short noOfRecordsToFetch = (str != ""?Short.parseShort(str):-1);
			int chunkSize = DatabaseTransactionServer.batchSize;
			// The row count is capped at the server batch size, e.g. a request for 500 with
			// batchSize 100 fetches 100; -1 stays -1 and is sent as NULL.
			int recordsToFetch = (noOfRecordsToFetch < chunkSize?noOfRecordsToFetch:chunkSize);
			// The nine placeholders are bound by position, so the setter order below must match
			// the procedure's parameter list.
			cstmt = con.prepareCall("exec PRTGetAnnotationList ?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setInt(3,docIndex);
			if(pageNo > -1)
				cstmt.setInt(4,pageNo);				
			else
				cstmt.setNull(4,java.sql.Types.INTEGER);			
			cstmt.setBigDecimal(5,versionNo);
			cstmt.setInt(6,prevAnnotIndex);
			if(sortOrder == 0) 
				cstmt.setNull(7,java.sql.Types.CHAR);
			else
				cstmt.setString(7,String.valueOf(sortOrder) + ' ');
			if(recordsToFetch < 0) 
				cstmt.setNull(8,java.sql.Types.SMALLINT);
			else
				cstmt.setInt(8,recordsToFetch);
			if(annotType == 0) 
				cstmt.setNull(9,java.sql.Types.CHAR);
			else
				cstmt.setString(9,String.valueOf(annotType) + ' ');
			cstmt.setFetchSize(50);
			// The query timeout is looked up per cabinet name from the server properties.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();		
			String value_str = null;
			int value_int = 0;
			short value_short = 0;
			ResultSet rs = cstmt.getResultSet();
			int lError = 0;
			opXml = new StringBuffer(500);
			opXml.append(xmlGen.createOutputFile("NGOGetAnnotationGroupList"));
			if(rs != null)
			{
				// Only the last row's first column is kept, and no rows leave it at 0, which
				// counts as success.
				while(rs.next())
					lError = rs.getInt(1);
				// -50112 is reported as success
				if(lError == -50112 || lError == 0)
					opXml.append(xmlGen.writeValueOf("Status", "0"));
				else
				{
					// A status other than success is written as is, and JTSDBError resolves its
					// message through the same connection and user.
					opXml.append(xmlGen.writeValueOf("Status", String.valueOf(lError)));
					opXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(lError, con, userDBId)));
				}
			}
			// Group rows are read only when the status is non-negative and the procedure returned
			// another result set; a positive status still lists rows.
			if(lError >= 0 && cstmt.getMoreResults())
			{
				rs = cstmt.getResultSet();
				opXml.append("<AnnotationGroups>");		
				while(rs.next())
				{
					opXml.append("<AnnotationGroup>");
					// Each wasNull check must follow the getString of the same column, because it
					// reports on the last column read.
					opXml.append(xmlGen.writeValueOf("PageNo", String.valueOf(rs.getInt(2))));
					opXml.append(xmlGen.writeValueOf("AnnotGroupIndex", String.valueOf(rs.getInt(3))));
					value_str = rs.getString(4);
					opXml.append(xmlGen.writeValueOf("AnnotGroupName", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(5);
					opXml.append(xmlGen.writeValueOf("AccessType", rs.wasNull()?null:value_str.trim()));
					StringBuffer binary = new StringBuffer();
					// Column 8 is written as returned, without trimming or a null check.
					opXml.append(xmlGen.writeValueOf("AnnotationBuffer",  rs.getString(8)));
					value_str = rs.getString(10);
					opXml.append(xmlGen.writeValueOf("AnnotationType", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(11);
					opXml.append(xmlGen.writeValueOf("CreationDateTime", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(12);
					opXml.append(xmlGen.writeValueOf("LoginUserRights", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(13);
					opXml.append(xmlGen.writeValueOf("Owner", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(14);
					opXml.append(xmlGen.writeValueOf("RevisedDateTime", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(15);
					opXml.append(xmlGen.writeValueOf("FinalizedFlag", rs.wasNull()?null:value_str.trim()));
					value_str = rs.getString(16);
					opXml.append(xmlGen.writeValueOf("FinalizedDateTime", rs.wasNull()?null:value_str.trim()));
					// getInt yields 0 for SQL NULL, so a NULL FinalizedBy appears as "0".
					value_int = rs.getInt(17);
					opXml.append(xmlGen.writeValueOf("FinalizedBy", String.valueOf(value_int)));					
					opXml.append("</AnnotationGroup>");
				}
				opXml.append("</AnnotationGroups>");					
			}
			int h = 0;
			// The next result set carries the fetched and total record counts as shorts.
			if(cstmt.getMoreResults())
			{
				rs = cstmt.getResultSet();
				while(rs.next())
				{
					value_short = rs.getShort(1);
					opXml.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(value_short)));
					value_short = rs.getShort(2);
					opXml.append(xmlGen.writeValueOf("TotalNoOfRecords", String.valueOf(value_short)));
				}
			}
			// Only the last result set is closed here; closing the statement in finally releases
			// the rest.
			if(rs!=null)
			{
					rs.close();
					rs=null;
			}
			opXml.append(xmlGen.closeOutputFile("NGOGetAnnotationGroupList"));
			outBuf=null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			error = -1003;
			// An error code of 0 means the driver gave no vendor code, so the message is built
			// from the SQLState through JTSSQLError with the state appended.
			if(se.getErrorCode() == 0)
				errorDescription = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			else
				errorDescription = se.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			error = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			error = -1001;
		}
		catch(Exception cnf)
		{
			DatabaseTransactionServer.errorlog.debug("",cnf);
			error = -1000;
			errorDescription = cnf.toString();
		}
		catch(Error cnf)
		{
			DatabaseTransactionServer.errorlog.debug("",cnf);
			error = -1000;
			errorDescription = cnf.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
					cstmt.close();
			}
			catch(Exception e)
			{
				//Don't do any thing here
			}
			// Throwing from finally runs after cstmt.close, so the statement is released on every
			// failure path and the return below is reached only with no error.
			if(error != 0)
				throw new JTSException(error,errorDescription);
		}
		return opXml.toString();
	}
}
