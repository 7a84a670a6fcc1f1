/*
 * Asks the PRTIsAdmin stored procedure whether the requesting user is an administrator and returns
 * the answer as an NGOIsAdmin XML response. Each result row adds a Status element. The first
 * character of the row's second column is kept as the admin flag. After the rows are read, a
 * negative last status adds an Error element; otherwise an IsAdmin element carries the kept
 * character. Statement cleanup and the mapping of failures to JTSException codes follow the same
 * pattern as the other transactions here.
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

public class NGOIsAdmin
	extends NGOServerInterface
{
	public String execute( Connection oConnection, XMLParser oInputXMLParser, XMLGenerator oXMLGenerator ) throws JTSException
	{
		StringBuffer				oOutBuffer	= null;
		CallableStatement			oCStmt		= null;
		int							iUserDBId	= 0,
									retCode		= 0;
		String						sErrCode	= null;
		
		try
		{
			iUserDBId	= Integer.parseInt( oInputXMLParser.getValueOf( "UserDBId" ) );
			oCStmt		= oConnection.prepareCall( "exec PRTIsAdmin ?,?" );
			oCStmt.setInt( 1, iUserDBId );
			oCStmt.setString( 2, DatabaseTransactionServer.hostName );
			// The query timeout is looked up per cabinet name from the server properties.
			oCStmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( oInputXMLParser.getValueOf( "CabinetName" ) ) );
			oCStmt.execute();
			
			String		sSystem;
			char		chAdmin;
			int			iStatus;
			
			// These defaults matter when no row comes back: status 0 passes the check below, so
			// IsAdmin is still written, holding the '\0' character.
			sSystem = new String();
			iStatus = 0;
			chAdmin = '\0';
			oOutBuffer = new StringBuffer( 500 );
			oOutBuffer.append( oXMLGenerator.createOutputFile( "NGOIsAdmin" ) );
			ResultSet		oResultSet	= oCStmt.getResultSet();
			
			if ( oResultSet != null )
			{
				while ( oResultSet.next() )
				{
					iStatus = oResultSet.getInt( 1 );
					oOutBuffer.append( oXMLGenerator.writeValueOf( "Status", String.valueOf( iStatus ) ) );
					// wasNull must be called right after getString, because it reports on the
					// column read most recently.
					sSystem = oResultSet.getString( 2 );
					
					if ( oResultSet.wasNull() )
					{
						chAdmin = '\0';
					}
					else
					{
						// Only the first character is kept, so "Y" and "Yes" both give 'Y'; an
						// empty string makes charAt throw, which ends up as code -1000.
						chAdmin = sSystem.charAt( 0 );
					}
				}
			}
			
			// IsAdmin and Error are exclusive: a status of -5 yields only Error, and a status of 0
			// or more yields only IsAdmin.
			if ( iStatus < 0 )
			{
				oOutBuffer.append( oXMLGenerator.writeValueOf( "Error", JTSDBError.getMessage( iStatus, oConnection, iUserDBId ) ) );
			}
			else
			{
				oOutBuffer.append( oXMLGenerator.writeValueOf( "IsAdmin", String.valueOf( chAdmin ) ) );
			}
			
			oOutBuffer.append( oXMLGenerator.closeOutputFile( "NGOIsAdmin" ) );
			oCStmt.close();
			oCStmt = null;
		}
		catch ( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug( "", sqle );
			retCode = -1003;
			
			// With error code 0, a state other than 08S01 leaves sErrCode null, so the exception
			// carries only -1003.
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
		
			// Throwing from finally after the close means a caller either gets the full XML or a
			// JTSException, never both.
			if ( retCode != 0 )
			{
				throw new JTSException( retCode, sErrCode );
			}
		}
		
		return ( oOutBuffer.toString() );
	}
}
