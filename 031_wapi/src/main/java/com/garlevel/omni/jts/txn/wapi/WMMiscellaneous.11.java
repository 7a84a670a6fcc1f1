package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WMMiscellaneous extends NGOServerInterface implements Serializable
{
	public static String WFGetWSDLList( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{	
		StringBuffer	sOutputBuffer	= null;
		PreparedStatement pstmtSQLStmt	= null;
		ResultSet result				= null;

		int				nMainCode			= 0;
		int				nSubCode			= 0;
		int				nDBType				= 0;
		int				nRetrievedCount		= 0;
		int				nTotalCount			= 0;
		int				nProcessDefId		= 0;
		int				nFetchRecordsCount	= 0;
		int				nLastIndex			= 0;
		short			sRecordsPerTrip		= 0;
		char			cSortOrder			= 'A';

		String			sMainMessage	= null;
		String			sSubMessage		= null;
		String			sErrorType		= "TEMPORARY";
		String			sQuery			= null;
		String			sEngineName		= null;
		String			sCompOper		= "";
		String			sSortOrder		= "";

		StringBuffer	sMainCodeBuffer	= new StringBuffer( 100 );
		StringBuffer	qryBuffer		= new StringBuffer( 500 );
		try
		{
			sEngineName = sXMLParser.getValueOf( "EngineName" );
			nDBType = ServerProperty.getReference().getDBType( sEngineName );

			nProcessDefId	= Integer.parseInt( sXMLParser.getValueOf( "ProcessDefId" ) );
			cSortOrder		= sXMLParser.getCharOf( "SortOrder", 'A', true );
			nLastIndex		= sXMLParser.getIntOf( "LastIndex", 0, true );
			sRecordsPerTrip	= ServerProperty.getReference().getBatchSize();

			nFetchRecordsCount = sXMLParser.getIntOf( "NoOfRecordsToFetch", sRecordsPerTrip, true );
			if ( ( nFetchRecordsCount > sRecordsPerTrip ) || ( nFetchRecordsCount <= 0 ) )
				nFetchRecordsCount	= sRecordsPerTrip;

			switch( cSortOrder )
			{
				case 'A'	:
					sCompOper = ">";
					sSortOrder = " ASC";
					break;
				case 'D'	:
					sCompOper = "<";
					sSortOrder = " DESC";
			}

			// One row more than requested is fetched; it is counted in TotalCount but not returned
			qryBuffer.append( "Select * from (Select " ).append( WFSUtil.getFetchPrefixStr( nDBType, nFetchRecordsCount + 1 ) ).append( " ProcessDefId, WSDLURLId, WSDLURL, UserId FROM WFWebServiceInfoTable WHERE ProcessDefId = ? " );
			if ( nLastIndex > 0 )
				qryBuffer.append( " AND WSDLURLId " ).append( sCompOper ).append( " " ).append( nLastIndex );
			qryBuffer.append( " ORDER BY WSDLURLId " ).append( sSortOrder ).append( " ) A " ).append( WFSUtil.getFetchSuffixStr( nDBType, nFetchRecordsCount + 1, " Where " ) );
			sQuery = qryBuffer.toString();

			pstmtSQLStmt = con.prepareStatement( sQuery );
			pstmtSQLStmt.setInt( 1, nProcessDefId );
			pstmtSQLStmt.execute();
			result = pstmtSQLStmt.getResultSet();

			while ( result.next() )
			{
				if ( nRetrievedCount < nFetchRecordsCount )
				{
					sMainCodeBuffer.append( "<WSDLInfo>\n\t" );

					sMainCodeBuffer.append( objXMLGen.writeValueOf( "ProcessDefId", result.getString( 1 ) ) );
					sMainCodeBuffer.append( "\n\t" );

					sMainCodeBuffer.append( objXMLGen.writeValueOf( "WSDLURLId", result.getString( 2 ) ) );
					sMainCodeBuffer.append( "\n\t" );

					sMainCodeBuffer.append( objXMLGen.writeValueOf( "WSDLURL", result.getString( 3 ) ) );
					sMainCodeBuffer.append( "\n\t" );

					sMainCodeBuffer.append( objXMLGen.writeValueOf( "UserId", result.getString( 4 ) ) );

					sMainCodeBuffer.append( "\n</WSDLInfo>\n" );

					nRetrievedCount++;
				}
				nTotalCount++;
			}

			if ( result != null )
				result.close();

			pstmtSQLStmt.close();

			if ( nRetrievedCount > 0 )
			{
				sMainCodeBuffer.append( objXMLGen.writeValueOf( "TotalCount", String.valueOf( nTotalCount ) ) );
				sMainCodeBuffer.append( objXMLGen.writeValueOf( "RetrievedCount", String.valueOf( nRetrievedCount ) ) );
			}
			else
			{
				nMainCode	= 18;
				nSubCode	= 0;
				sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
				sSubMessage		= WFSErrorMsg.getMessage( nSubCode );
				sErrorType 		= "TEMPORARY";
			}

			if ( nMainCode == 0 )
			{
				sOutputBuffer = new StringBuffer( 500 );
				sOutputBuffer.append( objXMLGen.createOutputFile( "WFGetWSDLList" ) );
				sOutputBuffer.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				sOutputBuffer.append( sMainCodeBuffer );
				sOutputBuffer.append( objXMLGen.closeOutputFile( "WFGetWSDLList" ) );
			}
		}
		catch ( SQLException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			WFSUtil.printErr( "", nfe );
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Exception e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			try
			{
				if ( pstmtSQLStmt != null )
				{
					pstmtSQLStmt.close();
					pstmtSQLStmt = null;
				}
			}
			catch ( Exception e )
			{
			}
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputBuffer.toString();
	}

	public static String WFSetWSDLInfo( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{	
		StringBuffer	sOutputBuffer	= null;
		PreparedStatement pstmtSQLStmt	= null;

		int				nMainCode		= 0;
		int				nSubCode		= 0;
		int				nIdx			= 0;
		int				nCountPos		= 0;
		int				nSize			= 0;
		int				nPos			= 0;

		String			sMainMessage	= null;
		String			sSubMessage		= null;
		String			sErrorType		= "TEMPORARY";

		String			sWSURl			= null;
		String			sUId			= null;
		String			sPwd			= null;

		StringBuffer	sMainCodeBuffer	= new StringBuffer( 100 );
		try
		{
			int nProcessDefId	= 0;
			int nWSDLId			= 0;

			nCountPos = sXMLParser.getNoOfFields( "WSDLInfo", 0, Integer.MAX_VALUE );

			sMainCodeBuffer.append( "<FailedList>\n\t" );

			for ( int i = 0; i < nCountPos; i++ )
			{
				nSize = nPos;
				nIdx = sXMLParser.getStartIndex( "WSDLInfo", nSize, Integer.MAX_VALUE );
				nPos = sXMLParser.getEndIndex( "WSDLInfo", nIdx, Integer.MAX_VALUE );

				nProcessDefId	= Integer.parseInt( sXMLParser.getValueOf( "ProcessDefId", nIdx, nPos ) );
				nWSDLId			= Integer.parseInt( sXMLParser.getValueOf( "WSDLURLId", nIdx, nPos ) );
				sWSURl			= sXMLParser.getValueOf( "WSDLURL", nIdx, nPos );
				sUId			= sXMLParser.getValueOf( "UserId", nIdx, nPos );
				sPwd			= sXMLParser.getValueOf( "PWD", nIdx, nPos );

				pstmtSQLStmt = con.prepareStatement( "Update WFWebServiceInfoTable SET WSDLURL = ? , UserId = ? , PWD = ? where ProcessDefId = ? AND WSDLURLId = ? " );
				pstmtSQLStmt.setString( 1, sWSURl );
				pstmtSQLStmt.setString( 2, sUId );
				pstmtSQLStmt.setString( 3, sPwd );
				pstmtSQLStmt.setInt( 4, nProcessDefId );
				pstmtSQLStmt.setInt( 5, nWSDLId );
				pstmtSQLStmt.execute();

				// Entries that matched no row are reported back in the failed list
				if ( pstmtSQLStmt.getUpdateCount() == 0 )
				{
					sMainCodeBuffer.append( "<WSDLInfo>\n\t\t" );
					sMainCodeBuffer.append( objXMLGen.writeValueOf( "ProcessDefId", String.valueOf( nProcessDefId ) ) );
					sMainCodeBuffer.append( "\n\t\t" );
					sMainCodeBuffer.append( objXMLGen.writeValueOf( "WSDLURLId", String.valueOf( nWSDLId ) ) );
					sMainCodeBuffer.append( "\n\t\t" );
					sMainCodeBuffer.append( objXMLGen.writeValueOf( "WSDLURL", sWSURl ) );
					sMainCodeBuffer.append( "\n\t\t" );
					sMainCodeBuffer.append( objXMLGen.writeValueOf( "UserId", sUId ) );
					sMainCodeBuffer.append( "\n\t\t" );
					sMainCodeBuffer.append( objXMLGen.writeValueOf( "PWD", sPwd ) );

					sMainCodeBuffer.append( "\n\t</WSDLInfo>\n" );
				}
			}
			sMainCodeBuffer.append( "</FailedList>\n" );

			if ( pstmtSQLStmt != null )
				pstmtSQLStmt.close();

			if ( nMainCode == 0 )
			{
				sOutputBuffer = new StringBuffer( 500 );
				sOutputBuffer.append( objXMLGen.createOutputFile( "WFSetWSDLInfo" ) );
				sOutputBuffer.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
				sOutputBuffer.append( sMainCodeBuffer );
				sOutputBuffer.append( objXMLGen.closeOutputFile( "WFSetWSDLInfo" ) );
			}
		}
		catch ( SQLException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			WFSUtil.printErr( "", nfe );
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Exception e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			WFSUtil.printErr( "", e );
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			try
			{
				if ( pstmtSQLStmt != null )
				{
					pstmtSQLStmt.close();
					pstmtSQLStmt = null;
				}
			}
			catch ( Exception e )
			{
			}
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputBuffer.toString();
	}

	public String WFCheckArchiveUserSession( Connection con, XMLParser sXMLParser, XMLGenerator objXMLGen )
		throws JTSException, WFSException
	{
		int nSubCode = 0;
		int nMainCode = 0;
		String sSubMessage = null;
		String sMainMessage = null;
		String	sErrorType		= "TEMPORARY";

		StringBuffer sOutputXML = null;

		try
		{
			StringBuffer 	input 		= new StringBuffer();

			String sEngineName = sXMLParser.getValueOf( "EngineName", "", false );
			String sUserName = sXMLParser.getValueOf( "UserName", "", false );
			String sPassword = sXMLParser.getValueOf( "Password", "", false );
			String sUId	= sXMLParser.getValueOf( "DMSSessionId", "", false );

			int nDBType = ServerProperty.getReference().getDBType( sEngineName );
			int nLoggedInId = Integer.parseInt( sUId );

			// No valid session: connect to the cabinet again and return the new session id
			if ( WMUser.WFCheckUpdateSession( con, nLoggedInId, nDBType ) == null )
			{
				input.setLength( 0 );
				input.append( "<?xml version=\"1.0\"?>" );
				input.append( "<NGOConnectCabinet_Input>" );
				input.append( "<Option>NGOConnectCabinet</Option>" );
				input.append( new StringBuffer().append( "<CabinetName>" ).append( escapeXmlText( sEngineName ) ).append( "</CabinetName>" ).toString() );
				input.append( new StringBuffer().append( "<UserName>" ).append( escapeXmlText( sUserName ) ).append( "</UserName>" ).toString() );
				input.append( new StringBuffer().append( "<UserPassword>" ).append( escapeXmlText( sPassword ) ).append( "</UserPassword>" ).toString() );
				input.append( "<UserType>U</UserType>" );
				input.append( "</NGOConnectCabinet_Input>" );

				sXMLParser.setInputXML( input.toString() );
				sXMLParser.setInputXML( WFFindClass.getReference().execute( "NGOConnectCabinet", sEngineName, con, sXMLParser, objXMLGen ) );

				nMainCode = Integer.parseInt( sXMLParser.getValueOf( "Status" ) );
				if ( nMainCode == 0 )
					sUId = sXMLParser.getValueOf( "UserDBId" );
				else
				{
					nMainCode = 400;
					nSubCode = 0;
					sMainMessage = WFSErrorMsg.getMessage( nMainCode );
					sSubMessage = WFSErrorMsg.getMessage( nSubCode );
					sErrorType = "TEMPORARY";
				}
			}
			if ( nMainCode == 0 )
			{
				sOutputXML = new StringBuffer( 500 );
				sOutputXML.append( objXMLGen.createOutputFile( "WFCheckArchiveUserSession" ) );
				sOutputXML.append( "<Exception><MainCode>0</MainCode></Exception>" );
				sOutputXML.append( new StringBuffer().append( "<DMSSessionId>" ).append( sUId ).append( "</DMSSessionId>" ).toString() );
				sOutputXML.append( objXMLGen.closeOutputFile( "WFCheckArchiveUserSession" ) );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			nMainCode			= 400;
			nSubCode			= 801;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "FATAL";
			if ( e.getErrorCode() == 0 )
			{
				if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
					sSubMessage	= new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString();
			}
			else
				sSubMessage = e.getMessage();
		}
		catch ( NumberFormatException nfe )
		{
			nfe.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 802;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= nfe.toString();
		}
		catch ( NullPointerException e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 803;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( WFSException e )
		{
			nMainCode = 18;
			nSubCode = 0;
			sMainMessage = WFSErrorMsg.getMessage( nMainCode );
			sErrorType = "TEMPORARY";
			sSubMessage = WFSErrorMsg.getMessage( nSubCode );
		}
		catch ( JTSException e )
		{
			nMainCode			= 400;
			nSubCode			= e.getErrorCode();
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType		= "TEMPORARY";
			sSubMessage		= e.getMessage();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		catch ( Error e )
		{
			e.printStackTrace();
			nMainCode		= 400;
			nSubCode		= 804;
			sMainMessage	= WFSErrorMsg.getMessage( nMainCode );
			sErrorType 		= "TEMPORARY";
			sSubMessage		= e.toString();
		}
		finally
		{
			if ( nMainCode != 0 )
				throw new WFSException( nMainCode, nSubCode, sErrorType, sMainMessage, sSubMessage );
		}
		return sOutputXML.toString();
	}

	private static String escapeXmlText( String sValue )
	{
		if ( sValue == null )
			return null;
		StringBuffer sEscaped = new StringBuffer( sValue.length() + 16 );
		for ( int i = 0; i < sValue.length(); i++ )
		{
			char c = sValue.charAt( i );
			switch ( c )
			{
				case '&'	: sEscaped.append( "&amp;" ); break;
				case '<'	: sEscaped.append( "&lt;" ); break;
				case '>'	: sEscaped.append( "&gt;" ); break;
				case '"'	: sEscaped.append( "&quot;" ); break;
				case '\''	: sEscaped.append( "&apos;" ); break;
				default		: sEscaped.append( c );
			}
		}
		return sEscaped.toString();
	}

}
