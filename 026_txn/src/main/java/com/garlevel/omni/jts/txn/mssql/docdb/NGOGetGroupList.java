/*
 * Lists the groups of a user database page by page through PRTGetGroupList and writes them as XML.
 * execute binds the user index, start position, clamped page size and group type, using SQL NULL
 * where a value is blank or not positive. It then reads, in order, a status result set, a result
 * set of group rows and a result set of counts. A negative status adds an Error element; -50112 is
 * still written as Status 0, so its group rows are read as well. Failures become a JTSException
 * once the statement is closed.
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

/**
 * NGOGetGroupList.
 *
 */
public class NGOGetGroupList extends NGOServerInterface
{
	/**
	 * execute.
	 * @param sConnection Connection
	 * @param sXMLParser XMLParser
	 * @param sXMLGenerator XMLGenerator
	 * @throws JTSException JTSException
	 * @return String
	 */
	public String execute( Connection sConnection, XMLParser sXMLParser, XMLGenerator sXMLGenerator ) throws JTSException
	{
		int mainCode = 0;
		String subCode = null;
		String sCabinetName = null;
		StringBuffer outputXmlBuffer = null;
		int userdbId = 0;
		ResultSet sqlresultSet = null;
		CallableStatement stmt = null ;
		int intStatus = 0;
		short a_shStatus = 0;
		String temp = "";
		char groupType = 0;
		short startPos = 0,pageSize = 0;
		try
		{
			sCabinetName = sXMLParser.getValueOf( "CabinetName" );
			userdbId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			startPos = Short.parseShort(sXMLParser.getValueOf("StartPos"));
			temp = sXMLParser.getValueOf("GroupType");
			groupType = temp.equals("") ? (char)0 : temp.charAt(0);
			pageSize = Short.parseShort(sXMLParser.getValueOf("NoOfRecordsToFetch"));
			// A size above the batch size or below zero is replaced by the batch size, e.g. with a
			// batch size of 100: 250 becomes 100, -5 becomes 100, while 0 and 40 are kept.
			pageSize = (pageSize > ServerProperty.getReference().getBatchSize() || pageSize < 0 ? ServerProperty.getReference().getBatchSize() : pageSize);
			
			stmt = sConnection.prepareCall("exec PRTGetGroupList ?,?,?,?,?,?");
			stmt.setInt( 1, userdbId );
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// A blank UserIndex binds a SMALLINT NULL; otherwise the value is trimmed and parsed,
			// so " 7 " binds 7 and a non-number fails with -1012.
			if(!sXMLParser.getValueOf( "UserIndex" ).equals(""))
				stmt.setShort(3, Short.parseShort(sXMLParser.getValueOf("UserIndex").trim()));
			else
				stmt.setNull(3, java.sql.Types.SMALLINT);
			// A start position of zero or less is sent as NULL rather than as the number.
			if(startPos > 0)
				stmt.setShort(4, startPos );
			else
				stmt.setNull(4, java.sql.Types.SMALLINT );
			
			stmt.setShort(5, pageSize );
					
			if (groupType != (char)0)
			{
				stmt.setString(6, String.valueOf(groupType));
			}
			else 
				stmt.setNull(6, java.sql.Types.CHAR);
					
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
					
			stmt.execute();
			sqlresultSet = stmt.getResultSet();
			outputXmlBuffer = new StringBuffer( 500 );
			outputXmlBuffer.append( sXMLGenerator.createOutputFile( "NGOGetGroupList" ) );
			// Only the first row of the status result set is read.
			if(sqlresultSet != null && sqlresultSet.next())
				intStatus = sqlresultSet.getInt(1);
			// Status -50112 is written as 0, but intStatus stays negative, so the Error element
			// below is added for it too.
			a_shStatus =  (intStatus == -50112)?(short)0:(short)intStatus;
			outputXmlBuffer.append( sXMLGenerator.writeValueOf( 
						"Status", String.valueOf( a_shStatus ) ) );
			if(intStatus < 0)
				outputXmlBuffer.append(sXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(intStatus, sConnection, userdbId)));

			if( a_shStatus >= 0 )
			{
				// Group rows are read only when the mapped status is non-negative.
				if ( stmt.getMoreResults() )
				{
					sqlresultSet = stmt.getResultSet();					
					outputXmlBuffer.append("<Groups>\n");
					while ( sqlresultSet.next() )
					{						
						outputXmlBuffer.append("<Group>\n");
						// Index columns are read as shorts; the text columns are trimmed, with a
						// SQL NULL passed on as null.
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "GroupIndex", String.valueOf( sqlresultSet.getShort(1) ) ) );
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "MainGroupIndex", String.valueOf( sqlresultSet.getShort(2) ) ) );
						temp = sqlresultSet.getString(3);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "GroupName", sqlresultSet.wasNull() ? null : temp.trim() ) );
						temp = sqlresultSet.getString(4);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "CreationDateTime", sqlresultSet.wasNull() ? null : temp.trim() ) );
						temp = sqlresultSet.getString(5);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "ExpiryDateTime", sqlresultSet.wasNull() ? null : temp.trim() ) );
						temp = sqlresultSet.getString(6);			
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "Privileges", sqlresultSet.wasNull() ? null : temp.trim() ) );
						// the owner index is kept in the status variable, which the record count check below reads
						a_shStatus = sqlresultSet.getShort(7);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "OwnerIndex", String.valueOf( a_shStatus ) ) );
						temp = sqlresultSet.getString(8);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "Comment", sqlresultSet.wasNull() ? null : temp.trim() ) );
						//will return char,converting to string
						temp = sqlresultSet.getString(9);
						// A NULL group type passes null, as the other columns do.
						outputXmlBuffer.append(sXMLGenerator.writeValueOf( "GroupType", sqlresultSet.wasNull() ? null : temp.trim() ) );
						temp=sqlresultSet.getString(10);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "OwnerName", sqlresultSet.wasNull() ? null : temp.trim() ) );
						temp= sqlresultSet.getString(11);
						outputXmlBuffer.append( sXMLGenerator.writeValueOf( "ParentGroupIndex", sqlresultSet.wasNull() ? null : temp.trim() ) );
						outputXmlBuffer.append("</Group>\n");
					}
					outputXmlBuffer.append("</Groups>\n");
				}
			}
				
			// With no group rows read, a_shStatus still holds the mapped status at this point.
			if(a_shStatus >= 0)
			{
				if ( stmt.getMoreResults() )
				{
					sqlresultSet = stmt.getResultSet();
					// Only the first row of the count result set is used.
					if(sqlresultSet.next())
					{
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(sqlresultSet.getShort(1))));
						outputXmlBuffer.append(sXMLGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(sqlresultSet.getShort(2))));
					}
				}
			}
			
			outputXmlBuffer.append( sXMLGenerator.closeOutputFile( "NGOGetGroupList" ) );
		}catch ( SQLException sqlexc )
		{
			DatabaseTransactionServer.errorlog.debug("", sqlexc);
			mainCode = -1003;
			// Any driver-level error with code 0 gets a subCode built from the JTSSQLError message
			// for its SQL state followed by the state.
			if( sqlexc.getErrorCode() == 0 )
			{
				subCode =  new StringBuffer().append( new JTSSQLError( sqlexc.getSQLState() ).getMessage()).append("(SQL State : ").append(sqlexc.getSQLState()).append(")").toString();
			}
			else
				subCode = sqlexc.getMessage(); 
		}catch(NumberFormatException ne){
			DatabaseTransactionServer.errorlog.debug("", ne);
			mainCode = -1012;
		}catch(NullPointerException ne){
			DatabaseTransactionServer.errorlog.debug("", ne);
			mainCode = -1001;
		}catch ( Exception exc )
		{
			DatabaseTransactionServer.errorlog.debug("", exc);
			mainCode = -1000;
			subCode = exc.toString();
		}catch(Error e){
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}finally{
			try{
				if(stmt != null)
					stmt.close();
			}catch(Exception ignored){}
			// The statement is closed before the exception leaves, and the buffer is returned only
			// when no handler set mainCode.
			if(mainCode != 0)
				throw new JTSException( mainCode, subCode );
			
		}
		return outputXmlBuffer.toString();
	}
}
