/*
 * Runs the PRTInitializeFTS stored procedure for the requesting user and this server's host name,
 * and wraps what it returns in an NGOInitializeFTS XML response. The procedure's first result set
 * supplies Status values. A negative final status adds an Error element, whose message JTSDBError
 * resolves through the same connection. Each failure becomes a JTSException with a fixed code. The
 * statement is closed before that exception is thrown, and no partial XML is ever returned.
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

public class NGOInitializeFTS
	extends NGOServerInterface
{

	/**
	 * @see com.garlevel.omni.jts.txn.NGOServerInterface.execute( oConnection, oInputXMLParser,
	 * oXMLGenerator )
	 */
	public String execute( Connection oConnection, XMLParser oInputXMLParser, XMLGenerator oXMLGenerator ) throws JTSException
	{
		StringBuffer				oOutBuffer	= null;
		CallableStatement			oCStmt		= null;
		int							iUserDBId	= 0,
									retCode		= 0;
		String						sErrCode	= null;
		
		try
		{
			// Integer.parseInt throws NumberFormatException when UserDBId is missing or not
			// numeric, which the handler below maps to -1012.
			iUserDBId	= Integer.parseInt( oInputXMLParser.getValueOf( "UserDBId" ) );
			oCStmt		= oConnection.prepareCall( "exec PRTInitializeFTS ?,?" );
			oCStmt.setInt( 1, iUserDBId );
			oCStmt.setString( 2, DatabaseTransactionServer.hostName );
			// The timeout comes from the server settings for the named cabinet, so different
			// cabinets can allow different run times.
			oCStmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( oInputXMLParser.getValueOf( "CabinetName" ) ) );
			oCStmt.execute();
			
			oOutBuffer	= new StringBuffer( 500 );
			oOutBuffer.append( oXMLGenerator.createOutputFile( "NGOInitializeFTS" ) );
			// Stays 0 when the procedure returns no rows, so an empty result yields a response
			// with no Status and no Error.
			int			iStatus		= 0;
			ResultSet		oResultSet	= oCStmt.getResultSet();
			
			if ( oResultSet != null )
			{
				while ( oResultSet.next() )
				{
					iStatus = oResultSet.getInt( 1 );
					oOutBuffer.append( oXMLGenerator.writeValueOf( "Status", String.valueOf( iStatus ) ) );
				}
			}
			
			// Only the last row's status is checked: rows returning 5 then -20 produce two Status
			// elements and one Error for -20.
			if ( iStatus < 0 )
			{
				oOutBuffer.append( oXMLGenerator.writeValueOf( "Error", JTSDBError.getMessage( iStatus, oConnection, iUserDBId ) ) );
			}
			
			oOutBuffer.append( oXMLGenerator.closeOutputFile( "NGOInitializeFTS" ) );
			// Nulling the closed statement lets the finally block skip a second close.
			oCStmt.close();
			oCStmt = null;
		}
		catch ( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug( "", sqle );
			retCode = -1003;
			
			// Error code 0 means the driver, not the server, raised the error; only SQL state
			// 08S01 gets a readable message, and other states leave sErrCode null.
			if ( sqle.getErrorCode() == 0 )
			{
				if ( sqle.getSQLState().equalsIgnoreCase( "08S01" ) )
				{
					sErrCode = new StringBuffer().append( new JTSSQLError( sqle.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( sqle.getSQLState() ).append( ")" ).toString();
				}
			}
			else
			{
				sErrCode = sqle.getMessage();
			}
		}
		catch ( NumberFormatException nfe )
		{
			DatabaseTransactionServer.errorlog.debug( "", nfe );
			retCode = -1012;
		}
		catch ( NullPointerException npe )
		{
			DatabaseTransactionServer.errorlog.debug( "", npe );
			retCode = -1001;
		}
		catch ( Exception exp )
		{
			DatabaseTransactionServer.errorlog.debug( "", exp );
			retCode		= -1000;
			sErrCode	= exp.toString();
		}
		catch ( Error e )
		{
			// Unlike the exceptions above, an Error is not written to the error log.
			retCode		= -1000;
			sErrCode	= e.toString();
		}
		finally
		{
			try
			{
				if ( oCStmt != null )
				{
					oCStmt.close();
					oCStmt = null;
				}
			}
			catch ( Exception exc )
			{
				oCStmt = null;
			}
		
			// The exception is thrown only after the statement is closed, so the return below runs
			// only when every step succeeded.
			if ( retCode != 0 )
			{
				throw new JTSException( retCode, sErrCode );
			}
		}
		
		return ( oOutBuffer.toString() );
	}
};
