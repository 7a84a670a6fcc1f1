/*
 * Sends a document index, version number and version comment to the stored procedure
 * PRTModifyDocumentVersion and returns a reply XML with the status it reports. The status is the
 * first column of the procedure's result set, and a negative status adds an error message looked
 * up for the requesting user. Any caught exception or error becomes a JTSException code, which is
 * thrown after the statement is closed.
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

public class NGOModifyDocumentVersion extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement st = null;
		int errorCode = 0;
		String errorDesc = null;
		try
		{
			int userDBId = Integer.parseInt( parser.getValueOf("UserDBId") );
			int docIndex = Integer.parseInt( parser.getValueOf("DocumentIndex") );

			String tmpVer = parser.getValueOf("VersionNo");
			// The version keeps at most one digit after the point and is cut, not rounded: "1.25"
			// becomes 1.2 and "3" stays 3, while "1." makes substring run past the end and fails
			// with -1000.
			BigDecimal docVer = new BigDecimal ( tmpVer.indexOf(".") < 0 ? tmpVer : tmpVer.substring(0,tmpVer.indexOf(".")+2) );

			String newComment = parser.getValueOf( "VersionComment", true);

			st = con.prepareCall( "exec PRTModifyDocumentVersion ?,?,?,?,?");
			st.setInt( 1, userDBId );
			st.setString(2, DatabaseTransactionServer.hostName );
			st.setInt ( 3, docIndex );
			st.setBigDecimal ( 4,docVer );
			// An empty comment binds NULL, and a one-character comment is padded with a space, so
			// "x" is sent as "x ".
			if(newComment.equals(""))
				st.setNull ( 5, java.sql.Types.CHAR );
			else if(newComment.length() ==1)
				st.setString ( 5, newComment+" ");
			else
				st.setString ( 5, newComment );
			// The query timeout is looked up for the cabinet named in the request.
			st.setQueryTimeout ( ServerProperty.getReference().getQueryTimeout ( parser.getValueOf("CabinetName") ));

			st.execute ();
			ResultSet rs = st.getResultSet ();
			int status = 0;
			// Status stays 0 when the procedure returns no result set or an empty one; otherwise
			// the last row's column 1 wins.
			if ( rs != null )
			{
				while ( rs.next () )
					status = rs.getInt ( 1 );

			}

			outputXML = new StringBuffer();
			outputXML.append( generator.createOutputFile("NGOModifyDocumentVersion") );
			outputXML.append( generator.writeValueOf( "Status", String.valueOf (status)) );

			if ( status < 0 )
			{
				outputXML.append( generator.writeValueOf( "Error", JTSDBError.getMessage( status , con, userDBId )) );
			}
			outputXML.append( generator.closeOutputFile("NGOModifyDocumentVersion") );

		}
		catch ( SQLException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1003;
			// Error code 0 means the driver gave no vendor code, so the text comes from the SQL
			// state.
			if ( ex.getErrorCode() ==0 )
			{
				JTSSQLError objSQLError = new JTSSQLError(ex.getSQLState());
				errorDesc = objSQLError.getMessage()+"(SQL State : "+ex.getSQLState()+")" ;
			}
			else
			{
				errorDesc = ex.getMessage();
			}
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
			try
			{
				if ( st != null )
					st.close ();

			}
			catch (Exception exx)
			{
			}

			// The exception is raised only after the close attempt, so outputXML is read only on
			// the success path.
			if ( errorCode !=0 )
				throw new JTSException( errorCode, errorDesc );
		}
		return ( outputXML.toString () );
	}
}
