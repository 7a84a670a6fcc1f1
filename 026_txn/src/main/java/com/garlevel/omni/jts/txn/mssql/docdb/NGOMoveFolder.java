/*
 * Moves one folder under a destination folder through the PRTMoveFolder stored procedure and
 * reports the moved folder's details as XML. Request values are mapped onto twelve procedure
 * parameters, with defaults or SQL NULL where a value is empty. After execution, the result sets
 * are read in order: a status row that also carries rights, lock and checkout flags; the folder
 * record; the owner, locking-user and finalizer names; and child counts. Each later result set is
 * optional, and a missing one only leaves out its elements. Failures become JTSException codes in
 * the finally block, after the statement is closed.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOMoveFolder extends NGOServerInterface
{
	/**
	 * Entry point used by the common interface; it passes 'Y' as the locked argument of the
	 * four-argument overload.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException
	{
		return ( execute( con, parser, gen, 'Y' ) );
	}

	/**
	 * Returns the response XML on success; on any caught exception or Error it throws JTSException
	 * instead.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator gen,char locked) throws JTSException
	{
		// Variable Declaration
		int	errcode = 0, status = 0;
		String	errmsg = null;
char transactionrequired;
		// -2 marks an absent ParentFolderIndex, both as the initial value and as the parse default
		// below.
		int		foldindex, destfoldindex, parentfoldindex = -2,len;
		int		userdbid;
		String  cabinetname,strbuff;
		String	currdatetime;
			
		char	rightsflag,duplflag,lockflag, checkoutflag;
		StringBuffer outputXML=null;
		CallableStatement	callstmt	=	null;

		// XML Parsing
		try	
		{		
			cabinetname	=	parser.getValueOf( "CabinetName" );
			userdbid	=	Integer.parseInt( parser.getValueOf( "UserDBId" ) );
			currdatetime	=	parser.getValueOf( "CurrentDateTime" );
			// FolderIndex and DestFolderIndex are required; an empty or non-numeric value raises
			// NumberFormatException, reported as code -1012.
			foldindex		=	Integer.parseInt( parser.getValueOf( "FolderIndex" ) );
			destfoldindex	=	Integer.parseInt( parser.getValueOf( "DestFolderIndex" ) );

      // input param
      strbuff	=	parser.getValueOf( "LockFlag" );
			// The lock and checkout flags default to 'N' and are always bound, unlike the optional
			// flags that become NULL.
			lockflag	=	strbuff.equals ( "" ) ? 'N' :strbuff.charAt( 0 );
			strbuff	=	parser.getValueOf( "CheckOutFlag" );
			checkoutflag	=	strbuff.equals ( "" ) ? 'N' :strbuff.charAt( 0 );
			strbuff	=	parser.getValueOf( "ParentFolderIndex" );
			// An empty ParentFolderIndex becomes -2 and is sent as NULL; any parsed value above
			// -2, including -1, is passed through as given.
			parentfoldindex	=	strbuff.equals( "" ) ? -2 : Integer.parseInt( strbuff );
			strbuff	=	parser.getValueOf( "NameLength" );
			len	    =	strbuff.equals ( "" ) ? 00 : Integer.parseInt( strbuff );
			strbuff	=	parser.getValueOf( "RightsFlag" );
			// A missing RightsFlag is bound as "Y" further down, not as NULL.
			rightsflag	=	strbuff.equals ( "" ) ? (char) 0 :strbuff.charAt( 0 );

			strbuff	=	parser.getValueOf( "DuplicateName" );
			duplflag	=	strbuff.equals ( "" ) ? (char) 0 :strbuff.charAt( 0 );

			//  Stored procedure
			callstmt	=	con.prepareCall( "exec PRTMoveFolder ?,?,?,?,?,?,?,?,?,?,?,?" );
			callstmt.setInt( 1, userdbid );
			callstmt.setString( 2, DatabaseTransactionServer.hostName );
			if( currdatetime.equals( "" ) )
				callstmt.setNull( 3, Types.CHAR );
			else
				callstmt.setString( 3, currdatetime );
			callstmt.setInt( 4, foldindex );
			callstmt.setInt( 5, destfoldindex );
			callstmt.setString( 6, String.valueOf( lockflag ) );
			callstmt.setString( 7, String.valueOf( checkoutflag ) );
			if( parentfoldindex > -2 )
				callstmt.setInt( 8, parentfoldindex );
			else
				callstmt.setNull( 8, Types.INTEGER );
			// A zero or negative name length is treated as absent and sent as NULL.
			if (len> 0 )
				callstmt.setInt( 9, len );
			else
				callstmt.setNull( 9, Types.INTEGER );
			if( rightsflag != 0 )
				callstmt.setString( 10, String.valueOf( rightsflag ) );
			else
				callstmt.setString( 10, "Y" );
			if( duplflag != 0 )
				callstmt.setString( 11, String.valueOf( duplflag ) );
			else
				callstmt.setNull( 11, Types.CHAR );
			// TransactionRequired is read only here, after the other parameters are bound, but it
			// follows the same rule: its first character, or NULL when empty.
			strbuff	=	parser.getValueOf( "TransactionRequired" );
			transactionrequired	=	strbuff.equals ( "" ) ? (char) 0 :strbuff.charAt( 0 );
			if(transactionrequired!=0)
				callstmt.setString( 12, String.valueOf( transactionrequired ) );
			else
				callstmt.setNull( 12, Types.CHAR );
			// The timeout, in seconds, is taken from the server settings for this cabinet.
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetname));
			

			callstmt.execute();
			//  output XML
			ResultSet	rs	=	callstmt.getResultSet();

			outputXML	=	new StringBuffer( 500 );
			outputXML.append( gen.createOutputFile( "NGOMoveFolder" ) );

			// When there is no first result set, or it has no row, status stays 0 and the success
			// branch is taken.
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

				// For these four codes, columns 2 and 3 of the status row give the locking user's
				// id, narrowed to short, and a lock message. Other negative codes get only the
				// message from JTSDBError.
				if((status==-50021 || status==-50026 || status==-50147 || status==-50190))
				{
					outputXML.append( gen.writeValueOf( "LockByUser", String.valueOf( (short) rs.getInt( 2 ) ) ) );
					strbuff	=	rs.getString(3);
					outputXML.append( gen.writeValueOf( "LockMessage", rs.wasNull( ) ? null : strbuff.trim() ) );
					// strbuff is the untrimmed column 3 value, so Error repeats it, and falls back
					// to the looked-up message when the column was NULL.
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

				// The Folder element is opened and closed here whether or not the later result
				// sets arrive.
				outputXML.append( "<Folder>" );

				// rights flag, lock flag, checkout flag
				strbuff	=	rs.getString(2);
				// These columns are read from the same row that supplied status, so the first
				// result set must still be positioned on that row.
				outputXML.append( gen.writeValueOf( "LoginUserRights", rs.wasNull( ) ? null : strbuff.trim() ) );
				strbuff	=	rs.getString(3);
				outputXML.append( gen.writeValueOf( "LockFlag", rs.wasNull( ) ? null : strbuff.trim() ) );
				strbuff	=	rs.getString(4);
				outputXML.append( gen.writeValueOf( "CheckOutFlag", rs.wasNull( ) ? null : strbuff.trim() ) );

				// getMoreResults closes the status set and is true only when the next result is a
				// ResultSet; only its first row is used as the folder record.
				if( callstmt.getMoreResults() )
				{
					rs	=	callstmt.getResultSet();

					if( rs.next() )		// folder record
					{
						outputXML.append( gen.writeValueOf( "FolderIndex", String.valueOf( rs.getInt( 1 ) ) ) );
						outputXML.append( gen.writeValueOf( "ParentFolderIndex", String.valueOf( rs.getInt( 2 ) ) ) );

						// folder name, read in chunks
						Reader  fname;
						// The name column is read as a character stream and copied 255 characters
						// at a time until read returns -1, so a long name is collected whole
						// before it is trimmed.
						fname = rs.getCharacterStream( 3 );
						int	chunksize	=	255;
						char[]  buffer = new char[chunksize];
						StringBuffer	sbuf	=	new StringBuffer();
						int	nread;
						while( ( nread = fname.read( buffer ) ) != -1 )
							sbuf.append( buffer, 0, nread );
						strbuff	=	sbuf.toString();
						// The reader is closed before any further column of the row is read.
						fname.close();
						outputXML.append( gen.writeValueOf( "FolderName", strbuff.trim() ) );

						outputXML.append( gen.writeValueOf( "OwnerIndex", String.valueOf( rs.getInt( 4 ) ) ) );
						strbuff=rs.getString( 5 );
						outputXML.append( gen.writeValueOf( "CreationDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 6 );
						outputXML.append( gen.writeValueOf( "RevisedDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 7 );
						outputXML.append( gen.writeValueOf( "AccessDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );

						outputXML.append( "<DataDefinition>" );
						// DataDefIndex is read as a short and wrapped in its own DataDefinition
						// element.
						outputXML.append( gen.writeValueOf( "DataDefIndex", String.valueOf( rs.getShort( 8 ) ) ) );
						outputXML.append( "</DataDefinition>" );

						// Row positions 9, 13, 19, 23 and 24 are skipped and not reported.
						outputXML.append( gen.writeValueOf( "ImageVolumeIndex", String.valueOf( rs.getInt( 10 ) ) ) );
						strbuff=rs.getString( 11 );
						outputXML.append( gen.writeValueOf( "FolderType", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 12 );
						outputXML.append( gen.writeValueOf( "FolderLock", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 14 );
						outputXML.append( gen.writeValueOf( "Location", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 15 );
						outputXML.append( gen.writeValueOf( "DeletedDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 16 );
						outputXML.append( gen.writeValueOf( "VersionFlag", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 17 );
						outputXML.append( gen.writeValueOf( "ExpiryDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 18 );
						outputXML.append( gen.writeValueOf( "Comment", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 20 );
						outputXML.append( gen.writeValueOf( "ACL", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 21 );
						outputXML.append( gen.writeValueOf( "FinalizedFlag", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 22 );
						outputXML.append( gen.writeValueOf( "FinalizedDateTime", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 25 );
						outputXML.append( gen.writeValueOf( "EnableFTSFlag", rs.wasNull( ) ? null : strbuff.trim() ) );
					}
				}

				if( callstmt.getMoreResults() )
				{
					rs	=	callstmt.getResultSet();

					if( rs.next() )		// 3 - owner, lockbyuser, finalizedby
					{
						// Every value in this set is read as a string, so LockByUser here is text,
						// unlike the numeric id written in the lock-error branch.
						strbuff	=	rs.getString(1);
						outputXML.append( gen.writeValueOf( "Owner", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff	=	rs.getString(2);
						outputXML.append( gen.writeValueOf( "LockByUser", rs.wasNull( ) ? null : strbuff.trim() ) );
						strbuff=rs.getString( 3 );
						outputXML.append( gen.writeValueOf( "FinalizedBy", rs.wasNull( ) ? null : strbuff.trim() ) );
					}
				}

				if( callstmt.getMoreResults() )
				{
					rs	=	callstmt.getResultSet();

					if( rs.next() )		// 4 - count of subfolders,documents,referreddocs,referredfolders
					{
						// getInt yields 0 for NULL counts, so these four elements always carry a
						// number when the row exists.
						outputXML.append( gen.writeValueOf( "NoOfSubFolders", String.valueOf( rs.getInt( 1 ) ) ) );
						outputXML.append( gen.writeValueOf( "NoOfDocuments", String.valueOf( rs.getInt( 2 ) ) ) );
						outputXML.append( gen.writeValueOf( "NoOfReferencedDocuments", String.valueOf( rs.getInt( 3 ) ) ) );
						outputXML.append( gen.writeValueOf( "NoOfReferencedFolders", String.valueOf( rs.getInt( 4 ) ) ) );
					}
				}
				outputXML.append( "</Folder>" );
			}
			outputXML.append( gen.closeOutputFile( "NGOMoveFolder" ) );
		}
		catch( SQLException e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			errcode = -1003;		//SQL Error
			if( e.getErrorCode() == 0 )
			{
					// When the driver gives no vendor error code, the message comes from
					// JTSSQLError for the SQLState, with the state appended in parentheses.
					errmsg  = new StringBuffer().append( new JTSSQLError( e.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( e.getSQLState() ).append( ")" ).toString() ;
			}
			else
					errmsg = e.getMessage();
		}
		catch( NumberFormatException e ) 
		{
			DatabaseTransactionServer.errorlog.debug( "", e );
			// NumberFormatException and NullPointerException leave errmsg null, so the thrown
			// exception carries only the code.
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
			// Close errors are ignored so they cannot mask the pending result or exception.
			try { if( callstmt != null ) callstmt.close( ); } catch( Exception ign ) { }
			// This throw runs after the close, so the return below is reached only when errcode
			// stayed 0 and outputXML is complete.
			if( errcode != 0 ) throw new JTSException( errcode, errmsg );
		}

		return ( outputXML.toString() );
	}
}
