/*
 * Moves a batch of documents to a destination folder through the PRTMoveDocumentExt stored
 * procedure and returns the result as XML. The request's scalar fields become procedure
 * parameters, and empty values are sent as SQL NULL. The repeated Document elements are packed
 * into one delimited text parameter. Result sets are read in a fixed order: a status row, then
 * rows for moved documents, then rows for documents that failed. Any caught exception or Error
 * becomes a JTSException with a numeric code, thrown in the finally block after the statement is
 * closed.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOMoveDocumentExt extends NGOServerInterface
{

	/**
	 * Returns the response XML on success; on any failure it throws JTSException instead, so the
	 * caller never receives a partial document.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException
	{
		// Variable Declaration
		int	errcode = 0, status = 0;
		String	errmsg = null;

		int		destfoldindex, len;
		int		cnt,userdbid;
		String  cabinetname,strbuff;
		String	currdatetime;
		char	delrefflag,duplflag;
		StringBuffer outputXML=null;
		CallableStatement	callstmt	=	null;

		// XML Parsing
		try	
		{		
			cabinetname	=	parser.getValueOf( "CabinetName" );
			// A missing or non-numeric UserDBId or DestFolderIndex raises NumberFormatException
			// here, which ends up as error code -1012 with no message.
			userdbid	=	Integer.parseInt( parser.getValueOf( "UserDBId" ) );
			currdatetime	=	parser.getValueOf( "CurrentDateTime" );
			destfoldindex	=	Integer.parseInt( parser.getValueOf( "DestFolderIndex" ) );
			strbuff	=	parser.getValueOf( "NameLength" );
			// An empty NameLength becomes 0, which is later sent as NULL because only positive
			// lengths are passed on.
			len	=	strbuff.equals ( "" ) ? 00 : Integer.parseInt( strbuff );
			strbuff	=	parser.getValueOf( "DeleteReferenceAlsoFlag" );
			// The char value 0 marks an absent flag; only the first character of a non-empty value
			// is kept, so "Yes" would be sent as "Y".
			delrefflag	=	strbuff.equals ( "" ) ? (char) 0 :strbuff.charAt( 0 );
			strbuff	=	parser.getValueOf( "DuplicateName" );
			duplflag	=	strbuff.equals ( "" ) ? (char) 0 :strbuff.charAt( 0 );

			StringBuffer docParentIndexList=null;
			// This count drives the packing loop below and also the default status used when no
			// status row comes back.
			cnt	=	parser.getNoOfFields( "Document" );
			if( cnt > 0 )
			{
				docParentIndexList = new StringBuffer(100);
				// Each pair is written as DocumentIndex, Char255, ParentFolderIndex, Char252. The
				// parser's first/next cursors must stay aligned so that each document index is
				// paired with its own parent index.
				docParentIndexList.append (parser.getFirstValueOf( "DocumentIndex" ));
				docParentIndexList.append (JTSConstant.Char255);
				docParentIndexList.append (parser.getFirstValueOf( "ParentFolderIndex" ));
				docParentIndexList.append (JTSConstant.Char252);
				// The first pair is already written, so the loop runs cnt-1 times; for 3 documents
				// it runs twice and leaves cnt at 1.
				while( cnt > 1 )
				{
					docParentIndexList.append (parser.getNextValueOf( "DocumentIndex" ));
					docParentIndexList.append (JTSConstant.Char255);
					docParentIndexList.append (parser.getNextValueOf( "ParentFolderIndex" ));
					docParentIndexList.append (JTSConstant.Char252);
					cnt--;
				}
			}
			else
			{
				// With no Document elements this empty buffer makes parameter 8 NULL below.
				docParentIndexList = new StringBuffer();
			}
			//  Stored procedure
			callstmt	=	con.prepareCall( "exec PRTMoveDocumentExt ?,?,?,?,?,?,?,?" );
			callstmt.setInt( 1, userdbid );
			callstmt.setString( 2, DatabaseTransactionServer.hostName );
			if( !currdatetime.equals( "" ) )
					callstmt.setString( 3, currdatetime );
					else
					callstmt.setNull( 3, Types.CHAR );
			callstmt.setInt( 4, destfoldindex );
			if( len <= 0 )
					callstmt.setNull( 5, Types.INTEGER );
					else
					callstmt.setInt( 5, len );
			if( delrefflag != 0 )
					callstmt.setString( 6, String.valueOf( delrefflag ) );
					else
					callstmt.setNull( 6, Types.CHAR );
			if( duplflag != 0 )
					callstmt.setString( 7, String.valueOf( duplflag ) );
					else
					callstmt.setNull( 7, Types.CHAR );
			if( docParentIndexList.toString().equals( "" ) )
				callstmt.setNull( 8, Types.VARCHAR );
			else
				callstmt.setCharacterStream( 8, new StringReader( docParentIndexList.toString() ),  docParentIndexList.toString().length() );
			// The timeout, in seconds, comes from the server settings for this cabinet.
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetname));

			callstmt.execute();
			//  output XML
			ResultSet	rs	=	callstmt.getResultSet();

			outputXML	=	new StringBuffer( 500 );
			outputXML.append( gen.createOutputFile( "NGOMoveDocumentExt" ) );

			// without a status row the remaining document count is reported as status
			status	=	cnt;
			if( rs != null )		// returning value from resultset in status field
			{
				if( rs.next() )
				{
					status	=	rs.getInt( 1 );
				}
			}

			outputXML.append( gen.writeValueOf( "Status", String.valueOf( status ) ) );
			
			if(status < 0)
			{
				// For these four codes, columns 2 and 3 of the status row, on which rs is still
				// positioned, carry lock details. Any other negative code gets only the message
				// looked up by JTSDBError.
				if((status==-50021 || status==-50026 || status==-50147 || status==-50190))
				{
					// The locking user's id is narrowed to short before printing, so a value
					// outside short range would wrap.
					outputXML.append( gen.writeValueOf( "LockByUser", String.valueOf( (short) rs.getInt( 2 ) ) ) );
					strbuff	=	rs.getString(3);
					outputXML.append( gen.writeValueOf( "LockMessage", rs.wasNull( ) ? null : strbuff.trim() ) );
					// strbuff holds the untrimmed column 3 value, so Error repeats the lock
					// message when present and falls back to the looked-up text when the column
					// was NULL.
					if(strbuff!=null)
						outputXML.append( gen.writeValueOf( "Error", strbuff ) );
					else
						outputXML.append( gen.writeValueOf( "Error", JTSDBError.getMessage( status, con, userdbid ) ) );
				}
				else
					outputXML.append( gen.writeValueOf( "Error", JTSDBError.getMessage( status, con, userdbid ) ) );
			}
			else if(status>=0)
			{
				// A positive status is reported both as Status and as an Error message, and
				// processing still goes on to list moved and failed documents.
				if(status>0)
					outputXML.append( gen.writeValueOf( "Error", JTSDBError.getMessage( status, con, userdbid ) ) );

				// getMoreResults closes the status result set and returns true only if the next
				// result is a ResultSet, so a missing document set just omits the Documents
				// element.
				if( callstmt.getMoreResults() )
				{
					//  returning details of the moved documents
					rs	=	callstmt.getResultSet();

					outputXML.append( "<Documents>" );

					while( rs.next( ) ) 
					{
						outputXML.append( "<Document>" );

						// Columns are read by position in the procedure's row layout; skipped
						// positions such as 5, 7 and 11 are not reported.
						outputXML.append( gen.writeValueOf( "ParentFolderIndex", String.valueOf( rs.getInt( 1 ) ) ) );

						outputXML.append( gen.writeValueOf( "DocOrderNo", String.valueOf( rs.getInt( 2 ) ) ) );

						outputXML.append( gen.writeValueOf( "DocumentIndex", String.valueOf( rs.getInt( 3 ) ) ) );

						outputXML.append( gen.writeValueOf( "DocumentVersionNo", String.valueOf( rs.getInt( 4 ) ) ) );

						strbuff	=	rs.getString(6);
						// Each string column is trimmed, or passed to writeValueOf as null when
						// wasNull reports SQL NULL.
						outputXML.append( gen.writeValueOf( "DocumentName", rs.wasNull( ) ? null : strbuff.trim() ) );

						strbuff	=	rs.getString(8);
						outputXML.append( gen.writeValueOf( "CreationDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );

						strbuff	=	rs.getString(9);
						outputXML.append( gen.writeValueOf( "RevisedDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );

						strbuff	=	rs.getString(10);
						outputXML.append( gen.writeValueOf( "AccessDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );

						strbuff	=	rs.getString(12);
						outputXML.append( gen.writeValueOf( "VersionFlag", rs.wasNull( ) ? null : strbuff.trim() ) );

						strbuff	=	rs.getString(14);
						outputXML.append( gen.writeValueOf( "DocumentType", rs.wasNull( ) ? null : strbuff.trim() ) );

						// cnt is reused as scratch here. ISIndex is built as column17#column18, so
						// 12 and 3 give "12#3", and it becomes null if either column is NULL.
						cnt = rs.getInt(17);
						strbuff=rs.wasNull()?null:(cnt+"#");
						cnt = rs.getInt(18);
						strbuff= (rs.wasNull() || strbuff==null)?null:(strbuff+cnt);
						outputXML.append( gen.writeValueOf( "ISIndex", strbuff) );						

						// getInt returns 0 for a NULL numeric column, so NoOfPages and
						// DocumentSize show 0 rather than an absent value.
						outputXML.append( gen.writeValueOf( "NoOfPages", String.valueOf( rs.getInt( 19 ) ) ) );
						outputXML.append( gen.writeValueOf( "DocumentSize", String.valueOf( rs.getInt( 20 ) ) ) );
						strbuff=rs.getString(23);
						outputXML.append( gen.writeValueOf( "EnableLog",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(24);
						outputXML.append( gen.writeValueOf( "DocumentLock",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(26);
						outputXML.append( gen.writeValueOf( "Comment",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(27);
						outputXML.append( gen.writeValueOf( "Author",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(30);
						outputXML.append( gen.writeValueOf( "FTSFlag",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(31);

						outputXML.append( gen.writeValueOf( "DocStatus",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(32);
						outputXML.append( gen.writeValueOf( "ExpiryDateTime",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(33);
						outputXML.append( gen.writeValueOf( "FinalizedFlag",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(34);
						outputXML.append( gen.writeValueOf( "FinalizedDateTime",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(36);
						outputXML.append( gen.writeValueOf( "CheckoutStatus",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(39);
						outputXML.append( gen.writeValueOf( "ACL",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(42);
						outputXML.append( gen.writeValueOf( "CreatedByAppName",rs.wasNull( ) ? null : strbuff.trim() ));
						strbuff=rs.getString(43);
						outputXML.append( gen.writeValueOf( "PullPrintFlag",rs.wasNull( ) ? null : strbuff.trim() ));

						outputXML.append( "</Document>" );
					}

					outputXML.append( "</Documents>" );
				}

				// The third result set lists documents that were not moved, each with the
				// procedure's per-document status code.
				if( callstmt.getMoreResults() )
				{
					//  returning documents that could not be moved
					rs	=	callstmt.getResultSet();

					outputXML.append( "<FailedDocuments>" );

					while( rs.next( ) ) 
					{
						outputXML.append( "<FailedDocument>" );

						outputXML.append( gen.writeValueOf( "DocumentIndex", String.valueOf( rs.getInt( 1 ) ) ) );
						outputXML.append( gen.writeValueOf( "StatusCode", String.valueOf( rs.getInt( 2 ) ) ) );

						outputXML.append( "</FailedDocument>" );
					}

					outputXML.append( "</FailedDocuments>" );
				}
			}
			outputXML.append( gen.closeOutputFile( "NGOMoveDocumentExt" ) );
		}
		catch( SQLException e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			errcode = -1003;		//SQL Error
			if( e.getErrorCode() == 0 )
			{
					// When the driver gives no vendor error code, the message comes from
					// JTSSQLError for the SQLState, with the state itself appended in parentheses.
					errmsg  = new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString() ;
			}
			else
					errmsg = e.getMessage();
		}
		catch( NumberFormatException e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			// Parsing and null-pointer failures leave errmsg null, so the thrown JTSException
			// carries only the code.
			errcode = -1012;		//Parsing Error
		}
		catch( NullPointerException e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			errcode = -1001;		//Null Pointer Exception
		}
		catch( Exception e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			errcode = -1000;		//Generic Error
			errmsg = e.toString();
		}
		catch( Error e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			errcode = -1000;		//Generic Error
			errmsg = e.toString();
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the result or the pending
			// JTSException.
			try { if( callstmt != null ) callstmt.close( ); } catch( Exception ign ) { }
			// This throw runs after cleanup, so the return below is reached only when no handler
			// set errcode, and by then outputXML has been fully built.
			if( errcode != 0 ) throw new JTSException( errcode, errmsg );
		}

		return ( outputXML.toString() );
	}
}
