/*
 * Sends an attachment change to the stored procedure PRTModifyAttachment as nine positional
 * parameters taken from the request XML, then builds a reply XML. The first result set gives the
 * status in column 1. A negative status adds a looked-up error message; otherwise a second result
 * set, if the procedure returns one, is written as one Attachment element per row. Every caught
 * exception or error is turned into a JTSException code, which is thrown in the finally block only
 * after the statement has been closed.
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

public class NGOModifyAttachment extends NGOServerInterface
{
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement st = null;
		int errorCode = 0;
		String errorDesc = null;
		try
		{
			// Parameters are bound through a pre-incremented counter, so index runs from 1 to 9
			// and each branch below must bind exactly one parameter to keep later positions
			// aligned.
			st = con.prepareCall ( "exec PRTModifyAttachment ?,?,?,?,?,?,?,?,?");
			
			int index = 0;
			int userDBId = Integer.parseInt( parser.getValueOf( "UserDBId"));
						
			st.setInt ( ++index, userDBId);
			st.setString ( ++index, DatabaseTransactionServer.hostName);
			st.setInt ( ++index, Integer.parseInt( parser.getValueOf( "ObjectIndex") ) );
			st.setInt ( ++index, Integer.parseInt( parser.getValueOf( "PageNo") ) );
			
			String attachmentName = parser.getValueOf( "AttachmentName");
			// An empty name binds SQL NULL, and a one-character name gets a trailing space, so "A"
			// is sent as "A ".
			if(attachmentName.equals(""))
				st.setNull ( ++index, java.sql.Types.CHAR);
			else if(attachmentName.length() ==1)
				st.setString ( ++index, attachmentName+" ");
			else
				st.setString ( ++index, attachmentName);
			
			String objectType = parser.getValueOf( "ObjectType");
			if(objectType==null)
				st.setNull ( ++index, java.sql.Types.CHAR );
			else
				st.setString ( ++index, objectType );
			
			
			
			
			// ISIndex must look like "12#3", which gives index4 "12" and index5 "3"; without a
			// '#', indexOf returns -1, substring throws, and the request fails with -1000.
			String index1 = parser.getValueOf( "ISIndex");
			int index3 = index1.indexOf("#");
			String index4 = index1.substring(0,index3);
			String index5 = index1.substring(index3+1,index1.length());
			
			// A part that is zero or negative binds NULL, and a non-numeric part throws
			// NumberFormatException, which becomes error -1012.
			if(Integer.parseInt(index4) > 0)
				st.setInt ( ++index, Integer.parseInt(index4));
			else
				st.setNull ( ++index, java.sql.Types.INTEGER);
			
			if(Integer.parseInt(index5) > 0)
				st.setInt ( ++index, Integer.parseInt(index5));
			else
				st.setNull ( ++index, java.sql.Types.INTEGER);
			
			
			String newAttachmentName = parser.getValueOf( "NewObjectName");
			if(!newAttachmentName.equals(""))
				st.setString ( ++index, newAttachmentName);
			else
				st.setNull ( ++index, java.sql.Types.CHAR);
			
			
			
			st.setQueryTimeout ( ServerProperty.getReference().getQueryTimeout ( parser.getValueOf( "CabinetName") ));
			st.execute();
			
			ResultSet rs = null;
			int status = 0;
			
			// Status is column 1 of the last row of the first result set; it stays 0 when that set
			// is absent or empty.
			rs = st.getResultSet();
			if(rs != null)
			{
				while ( rs.next() )
					status = rs.getInt(1);
			}

			outputXML = new StringBuffer(500);
			outputXML.append( generator.createOutputFile("NGOModifyAttachment") );
			outputXML.append( generator.writeValueOf ( "Status", String.valueOf (status)));
			
			// Attachment rows are read only when status is not negative and getMoreResults reports
			// another result set.
			if(status < 0)
				outputXML.append( generator.writeValueOf( "Error", JTSDBError.getMessage( status, con, userDBId)));
			
			else if ( st.getMoreResults() )
			{
				rs = st.getResultSet();
				while ( rs.next() )
				{					
					outputXML.append( "<Attachment>\n");
					
					// Each column is trimmed, or written as null when wasNull reports SQL NULL;
					// column 1 of this set is not read.
					String objectTypeIndex= rs.getString(2);
					outputXML.append( generator.writeValueOf( "ObjectIndex", rs.wasNull()?null:objectTypeIndex.trim() ) );
					
					String ObjectType = rs.getString(3);
					outputXML.append( generator.writeValueOf( "ObjectType", rs.wasNull()?null:ObjectType.trim() ) );
					
					String PageNo = rs.getString(4);
					outputXML.append( generator.writeValueOf( "PageNo", rs.wasNull()?null:PageNo.trim() ) );
					
					
					// ISIndex is rebuilt as "col5#col6"; a null column 5 or 6 writes the whole
					// value as null.
					String pIndex= rs.getString(5);
					String isIndex=pIndex+"#";
				
					isIndex=isIndex+rs.getString(6);
					
					outputXML.append( generator.writeValueOf( "ISIndex", (pIndex==null || rs.wasNull())?null:isIndex.trim() ) );
					
					
					String attachName = rs.getString(7);
					outputXML.append( generator.writeValueOf( "AttachmentName", rs.wasNull()?null:attachName.trim() ) );
					

					outputXML.append( "</Attachment>\n");
				}
			}

			rs.close();
			rs = null;
			
			outputXML.append( generator.closeOutputFile("NGOModifyAttachment") );
			rs = null;
		}
		catch ( SQLException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			// SQL failures map to -1003; when the driver gives error code 0, the description is
			// built from the SQL state instead of the driver message.
			errorCode = -1003;
			
			if ( ex.getErrorCode()==0 )
			{				
				JTSSQLError objSQLError = new JTSSQLError(ex.getSQLState());
				errorDesc = objSQLError.getMessage()+"(SQL State : "+ex.getSQLState()+")" ;
			}
			else
				errorDesc = ex.getMessage();
		}
		catch ( NumberFormatException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1012;
		}
		catch ( NullPointerException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1001;
		}
		catch ( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1000;
			errorDesc = ex.toString();
		}
		catch ( Error er )
		{
			DatabaseTransactionServer.errorlog.debug("", er);
			errorCode = -1000;
			errorDesc = er.toString();
		}
		finally
		{
			// Closing is best effort and comes before the throw, so the statement is released on
			// both success and failure.
			try
			{
				if ( st != null )
					st.close ();
			}
			catch (Exception exx)
			{
			}

			if ( errorCode !=0 )
				throw new JTSException( errorCode,errorDesc);
		}
		return ( outputXML.toString() );
	}
}
