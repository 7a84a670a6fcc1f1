/*
 * Rebuilds address lists by packing every AddressListMembers block, together with the User entries
 * nested inside it, into a single delimited string and passing it as a character stream to the
 * PRTModifyAddressLists stored procedure. Each block is located by start and end offsets from the
 * parser: the outer loop searches from the end of the previous block, and the inner loop searches
 * for users only between that block's own offsets, so members never leak into the wrong list. The
 * procedure's result rows are written as Status elements inside an NGOModifyAddressLists document.
 * Failures are mapped to error ids and thrown as a JTSException from the finally block.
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

/**
 * Class Name: com.garlevel.omni.jts.txn.mssql.docdb.NGOModifyAddressLists
 */
public class NGOModifyAddressLists extends NGOServerInterface {


   public String execute( Connection con, XMLParser xmlParser, XMLGenerator xmlGen ) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int errorID = 0;
		String errorDescr = null; 

		try {	
			// get input XML parameters
			int userDBId = Integer.parseInt(xmlParser.getValueOf ("UserDBId"));
			int noOfAddressLists	= xmlParser.getNoOfFields( "AddressListMembers" );			
			// The statement is prepared before the list data is built, so a parse failure in the
			// loops still leaves it open for the finally block to close.
			stmt = con.prepareCall( "exec PRTModifyAddressLists ?,?,?" );
			stmt.setInt( 1, userDBId );
			stmt.setString( 2, DatabaseTransactionServer.hostName );
			StringBuffer sbListInfo = new StringBuffer();

			// endIndexListInfo starts at 0 so the first search begins at the start of the request;
			// each later search begins where the previous block ended.
			int startIndexListInfo = 0;
			int endIndexListInfo =0; 

			for( int j=0; j<noOfAddressLists; j++ ) {
				// The 0 passed as the bound is not narrowed here, while the User searches below
				// are limited by endIndexListInfo.
				startIndexListInfo = xmlParser.getStartIndex( "AddressListMembers", endIndexListInfo, 0 );
				endIndexListInfo   = xmlParser.getEndIndex( "AddressListMembers", startIndexListInfo, 0 );			
				sbListInfo.append( xmlParser.getValueOf( "ListIndex", startIndexListInfo, endIndexListInfo ) );
				sbListInfo.append( JTSConstant.Char255 ).append( xmlParser.getValueOf( "ListName", startIndexListInfo, endIndexListInfo ) );
				// Each list is ListIndex Char255 ListName Char248, then its members, then Char246;
				// a list with no users is therefore just header, Char248 and Char246.
				sbListInfo.append( JTSConstant.Char248 );

				int noOfMembers = xmlParser.getNoOfFields( "User", startIndexListInfo, endIndexListInfo );				
				int startIndexListMembers  = startIndexListInfo;
				// Both member offsets start at the list's start, so the first User search begins
				// inside the current block.
				int endIndexListMembers    = startIndexListInfo;

				for(int i=0; i< noOfMembers; i++) {

					startIndexListMembers  = xmlParser.getStartIndex( "User", endIndexListMembers, endIndexListInfo );					
					endIndexListMembers    = xmlParser.getEndIndex( "User", startIndexListMembers, endIndexListInfo );					

					// Each member is ObjectType Char255 ObjectIndex Char255 ObjectName Char252;
					// for two users the list body holds two such groups back to back.
					sbListInfo.append( xmlParser.getValueOf( "ObjectType", startIndexListMembers, endIndexListMembers ) );
					sbListInfo.append( JTSConstant.Char255 ) ;
					sbListInfo.append( xmlParser.getValueOf( "ObjectIndex", startIndexListMembers, endIndexListMembers ) );
					sbListInfo.append( JTSConstant.Char255 ) ; 
					sbListInfo.append( xmlParser.getValueOf( "ObjectName", startIndexListMembers, endIndexListMembers ) );
					sbListInfo.append( JTSConstant.Char252 );					
				}
				sbListInfo.append( JTSConstant.Char246 );
			}

			// An empty buffer, which happens only when there are no AddressListMembers blocks, is
			// sent as SQL NULL instead of an empty stream.
			if( sbListInfo.length() == 0 )
				stmt.setNull( 3, Types.LONGVARCHAR );
			else
				stmt.setCharacterStream( 3, new StringReader( sbListInfo.toString() ), sbListInfo.length() );
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf ("CabinetName")));
			stmt.execute();

			outputXML 	  = new StringBuffer(500);            
			outputXML.append( xmlGen.createOutputFile("NGOModifyAddressLists") );
			
			String merror = "";

			int dbStatus = 0;
			ResultSet rs = stmt.getResultSet();
			if( rs != null ) {
				// A Status element is written for every result row, so the output can hold several
				// or none; dbStatus keeps the last row's value for the error check below.
				while( rs.next() ) {
					dbStatus = rs.getInt(1);
					outputXML.append( xmlGen.writeValueOf( "Status", String.valueOf(dbStatus) ) );
				}
			}
			if( dbStatus < 0) {
				// The Error text comes from JTSDBError for the last status and the user id.
				outputXML.append( xmlGen.writeValueOf( "Error",	JTSDBError.getMessage(dbStatus,con, userDBId)) );
			}
			outputXML.append( xmlGen.closeOutputFile( "NGOModifyAddressLists" ) );
			stmt.close();
			stmt = null;
		} 
		catch( SQLException e ) {
		   DatabaseTransactionServer.errorlog.debug("", e );
			// All SQL failures map to -1003; when the error code is 0, only SQL state 08S01 gets a
			// description from JTSSQLError, and other states leave it null.
			errorID = -1003;			
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlErr = new JTSSQLError( e.getSQLState() );
					errorDescr = sqlErr.getMessage() +"(SQL State : " +e.getSQLState() +")"; 
				}
			}
			else
				errorDescr = e.getMessage();
         }		
		catch( NumberFormatException e ) {           
		   DatabaseTransactionServer.errorlog.debug("", e );
			// A non-numeric UserDBId maps to -1012 with no description.
			errorID = -1012;			 
		}
		catch( NullPointerException e ) {
		   DatabaseTransactionServer.errorlog.debug("", e );
			errorID = -1001;			
		}		
		catch( Exception e ) {	
		   DatabaseTransactionServer.errorlog.debug("", e );
			errorID = -1000;			
			errorDescr = e.toString();
		}
		catch( Error e ) {		
			errorID = -1000;			
			errorDescr = e.toString();
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
					stmt = null;
				}
			}catch( Exception e1 ) {}			
			// Throwing here, after the close attempt, means the return below runs only when every
			// step succeeded.
			if( errorID != 0 )
				throw new JTSException(errorID, errorDescr );
		}
		return outputXML.toString();
	}
}
