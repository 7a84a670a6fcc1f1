/*
 * Checks whether documents exist for a list of ISIndex values by passing them to the
 * PRTISDocExistForISIndex stored procedure in one call. The values are joined into one string,
 * each cut before its second '#' and followed by JTSConstant.Char255, and the value count is sent
 * alongside. The first result set gives Status rows, with an Error element for any negative one.
 * When the last status is zero or higher, a second result set gives DocumentCount values. Failures
 * become JTSException codes after the statement is closed in finally.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOIsDocExistForISIndex
	extends NGOServerInterface
{

	/**
	 * @see com.garlevel.omni.jts.txn.NGOServerInterface.execute( Connection, oInputXMLParser,
	 * oXMLGenerator )
	 */
	public String execute( Connection oConnection, XMLParser oInputXMLParser, XMLGenerator oXMLGenerator ) throws JTSException
	{
		StringBuffer				oOutBuffer	= null;
		CallableStatement			oCStmt		= null;
		int							iUserDBId	= 0;
		String						sErrCode	= null;
		int							retCode		= 0;
		int							iISIndexCount = 0;
		StringBuffer				outBytes	= null;
		
		try
		{
			iUserDBId	= Integer.parseInt( oInputXMLParser.getValueOf( "UserDBId" ) );
			// A count of zero skips building the list, and an empty string is then sent with count
			// 0.
			iISIndexCount = oInputXMLParser.getNoOfFields( "ISIndex" );
			
			if ( iISIndexCount > 0 )
			{
				outBytes = new StringBuffer( 255 );
				String sTemp = oInputXMLParser.getFirstValueOf( "ISIndex" );
				// When there is no '#', nIndex1 is -1, so the second search starts at 0 and also
				// finds nothing, leaving the value whole.
				int		nIndex1 = sTemp.indexOf( '#' );
				int		nIndex2 = sTemp.indexOf( '#', nIndex1 + 1 );
				
				// Only text before the second '#' is kept: "Name#Value#Extra" becomes
				// "Name#Value", while "Name#Value" stays as is.
				if ( nIndex2 != -1 )
				{
					sTemp = sTemp.substring( 0, nIndex2 );
				}
				
				outBytes.append( sTemp );
				// The separator follows every value, the last one included, so two values give
				// "A#1", sep, "B#2", sep.
				outBytes.append( JTSConstant.Char255 );
				
				// The first value was read above, so the loop starts at 1 and fetches the
				// remaining count-1 values in turn.
				for ( int i = 1; i < iISIndexCount; i++ )
				{
					sTemp		= oInputXMLParser.getNextValueOf( "ISIndex" );
					nIndex1		= sTemp.indexOf( '#' );
					nIndex2		= sTemp.indexOf( '#', nIndex1 + 1 );
					
					if ( nIndex2 != -1 )
					{
						sTemp = sTemp.substring( 0, nIndex2 );
					}
					
					outBytes.append( sTemp );
					outBytes.append( JTSConstant.Char255 );
				}
			}
			
			oCStmt		= oConnection.prepareCall( "exec PRTISDocExistForISIndex ?,?,?,?" );
			
			oCStmt.setInt( 1, iUserDBId );
			oCStmt.setString( 2, DatabaseTransactionServer.hostName );
			oCStmt.setString( 3, outBytes == null ? "" : outBytes.toString() );
			// The count lets the procedure know how many separated values the string holds.
			oCStmt.setInt( 4, iISIndexCount );
			oCStmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( oInputXMLParser.getValueOf( "CabinetName" ) ) );
			oCStmt.execute();
			oOutBuffer	= new StringBuffer( 500 );
			oOutBuffer.append( oXMLGenerator.createOutputFile( "NGOIsDocExistForISIndex" ) );
			// Starting at -1 means that, without any status row, the second result set is never
			// read.
			int				iStatus		= -1;
			
			ResultSet		oResultSet	= oCStmt.getResultSet();
			
			if ( oResultSet != null )
			{
				while ( oResultSet.next() )
				{
					iStatus = oResultSet.getInt( 1 );
					oOutBuffer.append( oXMLGenerator.writeValueOf( "Status", String.valueOf( iStatus ) ) );
					
					// Unlike the other transactions, the Error element is added per row, right
					// after that row's Status.
					if ( iStatus < 0 )
					{
						oOutBuffer.append( oXMLGenerator.writeValueOf( "Error", JTSDBError.getMessage( iStatus, oConnection, iUserDBId ) ) );
					} 
				}
			}
			
			// This tests only the last status row, so an earlier negative row does not stop
			// DocumentCount from being read.
			if ( iStatus >= 0 )
			{
				// getMoreResults moves to the procedure's next result and returns false when that
				// next result is not a result set.
				if ( oCStmt.getMoreResults() )
				{
					oResultSet = oCStmt.getResultSet();
					
					while ( oResultSet.next() )
					{
						oOutBuffer.append( oXMLGenerator.writeValueOf( "DocumentCount", oResultSet.getString( 1 ) ) );
					}
				}
			}
			
			oOutBuffer.append( oXMLGenerator.closeOutputFile( "NGOIsDocExistForISIndex" ) );
		}
		catch ( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug( "", sqle );
			retCode = -1003;
			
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
			// This variant also logs Errors, unlike the others in this package.
			DatabaseTransactionServer.errorlog.debug( "", e );
			retCode		= -1000;
			sErrCode	= e.toString();
		}
		finally
		{
			try
			{
				// Here the statement is closed only in finally, on success and failure alike; a
				// close failure is ignored so that it cannot replace the real error.
				if ( oCStmt != null )
				{
					oCStmt.close();
				}
			}
			catch ( Exception exc )
			{
			}
			
			if ( retCode != 0 )
			{
				throw new JTSException( retCode, sErrCode );
			}
		}
		
		return ( oOutBuffer.toString() );
	}
}
