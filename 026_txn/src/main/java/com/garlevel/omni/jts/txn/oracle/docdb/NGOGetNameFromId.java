/*
 * Returns an object's name, looked up from its type, its index and an optional main group index
 * through PRTGetNameFromId. The caller's UserDBId and the host name are passed as well. An empty
 * type or group index is sent as SQL NULL, and an empty object index is sent as 0. The status out
 * parameter and the name out parameter become Status, followed by either Error or ObjectName. Any
 * exception becomes a JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/*------------------------------------------------------------------------------

	NAME			:	NGOGetNameFromId
	DESCRIPTION		:	This class handles the transaction for getting the 
						name of the object from its index.

------------------------------------------------------------------------------*/

public class NGOGetNameFromId extends NGOServerInterface
{
	/*--------------------------------------------------------------------------
		PROCEDURE		:	execute
		DESCRIPTION		:	Executes the procedure.
	--------------------------------------------------------------------------*/
	public String execute(	Connection 		con, 
							XMLParser 		sXMLParser, 
							XMLGenerator	sXMLGen ) throws JTSException
	{
		int					nStatus				= 0;
		
		int					nUserDBId			= 0;
		int					nObjectIndex		= 0;
		int					nGroupIndex			= 0;	
		int					nErrorCode			= 0;
		String				sErrorDescription	= null;

		// '\0' here, and -1 in nGroupIndex, mark absent fields. Both are turned into SQL NULL
		// below.
		char				cObjectType			= '\0';	
		StringBuffer		sOutputBuff			= null;
		String				sObjectType			= null;
		String				sObjectIndex		= null;
		String				sGroupIndex			= null;
		CallableStatement	hStmtCall			= null;
		
		try
		{
			// Extract the UserDBId.
			nUserDBId				= Integer.parseInt(
										sXMLParser.getValueOf("UserDBId"));
		
			// Extract and format Object Type.
			sObjectType			= sXMLParser.getValueOf( "ObjectType" ) ;
			if(sObjectType.equals(""))
			{
				cObjectType = '\0';
			}
			else
			{
				// Only the first character is kept, so an ObjectType of "Doc" is sent as "D".
				cObjectType		=  sObjectType.charAt( 0 );
			}
			
			//Extract and format Object Index
			sObjectIndex		= sXMLParser.getValueOf( "ObjectIndex" ) ;
			if(sObjectIndex.equals(""))
			{
				// An empty ObjectIndex is sent as 0, not as NULL.
				nObjectIndex = 0;
			}
			else
			{
				nObjectIndex		= Integer.parseInt( sObjectIndex );
			}
			
			sGroupIndex		= sXMLParser.getValueOf( "MainGroupIndex" ) ;
			if(sGroupIndex.equals(""))
			{
				// -1 means that no group was given. A request that explicitly sends MainGroupIndex
				// as -1 is treated the same way and also goes out as NULL.
				nGroupIndex = -1;
			}
			else
			{
				nGroupIndex		= Integer.parseInt( sGroupIndex  );
			}

			// Create the callable statement object.
			hStmtCall			= con.prepareCall
									( "{call PRTGetNameFromId(?,?,?,?,?,?,?)}" );
	
			// Set the input.		
			hStmtCall.setInt	( 1,  nUserDBId );
			hStmtCall.setString	( 2,  DatabaseTransactionServer.hostName );

			if(cObjectType != '\0')
			{
				hStmtCall.setString	( 3,  String.valueOf( cObjectType ));
			}
			else
			{
				hStmtCall.setNull	( 3, java.sql.Types.CHAR );
			}

			hStmtCall.setInt	( 4,  nObjectIndex );

			// Set MainGroupIndex.
			if(nGroupIndex != -1)
			{
				hStmtCall.setInt		( 5,  nGroupIndex );				
			}
			else
			{
				hStmtCall.setNull		( 5, java.sql.Types.INTEGER );
			}
			

			// Create output parameter.
			hStmtCall.registerOutParameter( 6, java.sql.Types.INTEGER );

			// The name comes back as CHAR, so the value is trimmed before it is written.
			hStmtCall.registerOutParameter( 7, java.sql.Types.CHAR );
			
			// Set timeout
			hStmtCall. setQueryTimeout( 
			ServerProperty.getReference().getQueryTimeout(
				sXMLParser.getValueOf("CabinetName")));

			// Execute the call
			hStmtCall.execute();

			// Create the output buffer.
			sOutputBuff			= new StringBuffer(50);

			sOutputBuff.append(sXMLGen.createOutputFile("NGOGetNameFromId"));
		
			// Append the status.
			nStatus				= hStmtCall.getInt(6);
			sOutputBuff.append
					( sXMLGen.writeValueOf("Status", String.valueOf(nStatus)));

			// Check the status
			if ( nStatus < 0 )
			{
				// A negative status writes Error and no ObjectName. A status of zero or more
				// writes the name instead.
				sOutputBuff.append(
					sXMLGen.writeValueOf
						( "Error", JTSDBError.getMessage( nStatus, con, nUserDBId )));
			}
			else
			{
				// Append the name of the object.
				String objectname = hStmtCall.getString(7);
				// wasNull, checked immediately after getString(7), turns a NULL name into a null
				// value instead of calling trim on null.
				sOutputBuff.append
					( sXMLGen.writeValueOf
						( "ObjectName", 
							hStmtCall.wasNull( ) ? null : objectname.trim( )));
			}

			sOutputBuff.append(sXMLGen.closeOutputFile("NGOGetNameFromId"));
		}
		catch(SQLException E)
		{
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1003;
			// Every SQL error uses the driver's message, whatever its vendor code.
			switch( E.getErrorCode( ))
			{
				default:
					sErrorDescription	= E.getMessage( );
					break;
			}
		}
		catch(NumberFormatException  E)
		{	
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1012;
			// Unlike the other transactions, this one keeps the toString text as the description
			// for number-format and null-pointer failures.
			sErrorDescription	= E.toString( );		
		}
		catch(NullPointerException  E)
		{	
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1001;
			sErrorDescription	= E.toString( );
		}
		catch(Exception  E)
		{	
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1000;
			sErrorDescription	= E.toString( );
		}
		catch(Error E )
		{
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1000;
			sErrorDescription	= E.toString( );
		}
		finally
		{
			// Close the resources.
			try
			{
				if ( hStmtCall != null )
				{
					hStmtCall.close( );
				}
			}
			catch( Exception E ) { };

			// The JTSException is thrown only after the statement is closed. On success the
			// finished XML is returned instead.
			if ( nErrorCode != 0 )
			{
				throw new JTSException( nErrorCode, sErrorDescription );
			}
		}

		// Return the output buffer String.
		return sOutputBuff.toString( );
	}
}
