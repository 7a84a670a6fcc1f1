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
import java.sql.ResultSet;
import java.sql.SQLException;

/*------------------------------------------------------------------------------

	NAME			:	NGOGetListOfLogInUser
	DESCRIPTION		:	This class handles the transaction for 
						listing users which are logged in 

------------------------------------------------------------------------------*/

public class NGOGetListOfLogInUser	extends	NGOServerInterface
{
	/*--------------------------------------------------------------------------
		PROCEDURE		:	execute
		DESCRIPTION		:	Executes the required transaction
	--------------------------------------------------------------------------*/
	public String execute(	Connection 		con, 
							XMLParser 		sXMLParser, 
							XMLGenerator	sXMLGen ) throws JTSException
	{
		int					nErrorCode					= 0;
		String				sErrorDescription			= null;
		int					nStatus						= 0;
		int					nNoOfRecords				= 0;
		StringBuffer		sOutputBuff					= null;
		ResultSet			hRsltSet					= null;
		CallableStatement	hStmtCall					= null;
			
		int		nUserDBId					= 0;	
		short	nOrderBy					= 0;
		short	nGroupIndex					= 0;
		char	cSortOrder					= '\0';
		short	nPreviousIndex				= -1;
		short	nNoOfRecordsToFetch			= 0;
		short	nSize						= 0;
		String	sOrderBy					= null;
		String  sGroupIndex					= null;
		String	sSortOrder					= null;
		String	sPreviousIndex				= null;
		String	sLastSortField				= null;
		String	sNoOfRecordsToFetch			= null;
		
		try
		{
			// Extract the UserDBId.
			nUserDBId				= Integer.parseInt(
										sXMLParser.getValueOf("UserDBId"));

			// Extract the OrderBy.
			sOrderBy		= sXMLParser.getValueOf( "OrderBy"  ) ; 
			if(sOrderBy.equals(""))
			{
				nOrderBy = 0;
			}
			else
			{
				nOrderBy	= Short.parseShort( sOrderBy );
			}
			
			// Extract the GroupIndex.
			sGroupIndex		= sXMLParser.getValueOf( "GroupIndex" ) ;
			if(sGroupIndex.equals(""))
			{
				nGroupIndex = 0;
			}
			else
			{
				nGroupIndex	= Short.parseShort( sGroupIndex  );
			} 
			
			// Extract the Sort Order.
			sSortOrder = sXMLParser.getValueOf( "SortOrder" );
			if(sSortOrder.equals(""))
			{
				cSortOrder = '\0';
			}
			else
			{
				cSortOrder = sSortOrder.charAt( 0 );
			}

			// Extract the PreviousIndex.
			sPreviousIndex = sXMLParser.getValueOf( "PreviousIndex" );
			if(sPreviousIndex.equals(""))
			{
				nPreviousIndex = -1;
			}
			else
			{
				nPreviousIndex = Short.parseShort( sPreviousIndex );
			}

			// Extract the Last Sort Field.
			sLastSortField = sXMLParser.getValueOf( "LastSortField" );
			
			// Extract the No of records to fetch.
			sNoOfRecordsToFetch		= sXMLParser.getValueOf("NoOfRecordsToFetch");
			nNoOfRecordsToFetch		= sNoOfRecordsToFetch.equals("") ?
						(short) DatabaseTransactionServer.batchSize :
						Short.parseShort( sNoOfRecordsToFetch );

			// Extract the number of records to fetch.
			nSize					= (short) ((nNoOfRecordsToFetch < 
						DatabaseTransactionServer.batchSize )? 
						nNoOfRecordsToFetch : 
						DatabaseTransactionServer.batchSize) ;
			
			// Create callable statement object for procedure.
			hStmtCall					= con.prepareCall("{call PRTGetListOfLogInUser(?,?,?,?,?,?,?,?,?,?,?,?)}");
			

			// Set UserDBId.
			hStmtCall.setInt		
				( 1,  Integer.parseInt( sXMLParser.getValueOf("UserDBId")));

			// Set HostName.
			hStmtCall.setString		
				( 2,  DatabaseTransactionServer.hostName );

			// Set GroupIndex.
			sGroupIndex		= sXMLParser.getValueOf( "GroupIndex" ) ;
			if(sGroupIndex.equals(""))
			{
				hStmtCall.setShort(3,(short)0);
			}
			else
			{
				hStmtCall.setShort(3, Short.parseShort(sGroupIndex.trim()));
			} 

			// Set the fourth parameter from the OrderBy.
			if(sOrderBy.equals(""))
			{
				hStmtCall.setShort(4, (short)1);
			}
			else
			{
				hStmtCall.setShort(4, Short.parseShort(sOrderBy.trim()));
			}	

			// Set Sort Order.
			sSortOrder			= sXMLParser.getValueOf( "SortOrder" );
			if(sSortOrder.equals(""))
			{
				hStmtCall.setNull		
					( 5, java.sql.Types.CHAR );
			}
			else
			{
				hStmtCall.setString		
					( 5, sSortOrder );
			}

			// Set Previous Index.
			sPreviousIndex	= sXMLParser.getValueOf( "PreviousIndex" );
			if(sPreviousIndex.equals(""))
			{
				hStmtCall.setInt		
					( 6, 0 );
			}
			else
			{
				hStmtCall.setInt		
					( 6, Integer.parseInt( sPreviousIndex ));
			}

			// Set Last Sort Field.
			sLastSortField	= sXMLParser.getValueOf( "LastSortField"  );
			if(sLastSortField.equals(""))
			{
				hStmtCall.setNull		
					( 7, java.sql.Types.CHAR );
			}
			else
			{
				hStmtCall.setString		
					( 7, sLastSortField );
			}

			// Set NoOfRecordsToFetch.
			sNoOfRecordsToFetch	= sXMLParser.getValueOf( "NoOfRecordsToFetch"  );
			if(sNoOfRecordsToFetch.equals(""))
			{
				hStmtCall.setInt		
					( 8, DatabaseTransactionServer.batchSize );				
			}
			else
			{
				hStmtCall.setInt		
					( 8, Integer.parseInt( sNoOfRecordsToFetch ));
			}
			
			// Create output parameter.
			hStmtCall.registerOutParameter(9, java.sql.Types.INTEGER );
	
			// Create output parameter.
			hStmtCall.registerOutParameter(10, java.sql.Types.INTEGER );

			// Create output parameter.
			hStmtCall.registerOutParameter(11, java.sql.Types.INTEGER );

			// Create output cursor.
			hStmtCall.registerOutParameter(12, -10 );

			// Set timeout
			hStmtCall. setQueryTimeout( 
			ServerProperty.getReference().getQueryTimeout(
				sXMLParser.getValueOf("CabinetName")));
	
			// Execute the call
			hStmtCall.execute();

			// B. Extract the Status.
			nStatus				= hStmtCall.getInt(9);	

			// C. Create the output buffer.
			sOutputBuff			= new StringBuffer(500);

			// D. Append the output of the Document File created.
			sOutputBuff.append
					( sXMLGen.createOutputFile("NGOGetListOfLogInUser"));
		
			// E. Append the status in output buffer.
			sOutputBuff.append
					( sXMLGen.writeValueOf
						( "Status", String.valueOf(nStatus)));

			// F. Check the status and generate the data if the status is positive.
			if(nStatus >= 0 )
			{
				//Add No of Records Fetched and Total Number of Records
				sOutputBuff.append(
					sXMLGen.writeValueOf
					( "NoOfRecordsFetched", 
						String.valueOf(hStmtCall.getInt(10))));

				sOutputBuff.append(
					sXMLGen.writeValueOf
					( "TotalNoOfRecords", 
						String.valueOf(hStmtCall.getInt(11))));
	
				//Opening Users Node
				hRsltSet			= ((ResultSet) hStmtCall.getObject(12));
				sOutputBuff.append( "<Users>\n" );
				while(hRsltSet.next())
				{
					sOutputBuff.append( "<User>\n" );

					// Get Value of UserIndex		
					sOutputBuff.append(sXMLGen.writeValueOf
						("UserIndex",
						(String.valueOf(hRsltSet.getShort(1)))));
		
					// Get Value of UserName
					String UserName 	= hRsltSet.getString(2);
					sOutputBuff.append(sXMLGen.writeValueOf
						("UserName",
						 hRsltSet.wasNull() ? null : UserName.trim()));
		
					// Get Value of PersonalName
					String PersonalName	= hRsltSet.getString(3);
					sOutputBuff.append(sXMLGen.writeValueOf
						("PersonalName",
						hRsltSet.wasNull() ? null : PersonalName.trim()));
		
					// Get Value of FamilyName
					String FamilyName	= hRsltSet.getString(4);
					sOutputBuff.append(sXMLGen.writeValueOf
						("FamilyName",
						hRsltSet.wasNull() ? null : FamilyName.trim()));
		
					// Get Value of CreationDateTime
					String CreationDateTime	= hRsltSet.getString(5);
					sOutputBuff.append(sXMLGen.writeValueOf
						("CreationDateTime",
						hRsltSet.wasNull() ? null : CreationDateTime.trim()));
		
					// Get Value of ExpiryDateTime
					String ExpiryDateTime	= hRsltSet.getString(6);
					sOutputBuff.append(sXMLGen.writeValueOf
						("ExpiryDateTime",
						hRsltSet.wasNull() ? null : ExpiryDateTime.trim()));
		
					// Get Value of Privileges
					String Privileges	= hRsltSet.getString(7);
					sOutputBuff.append(sXMLGen.writeValueOf
						("Privileges",
						hRsltSet.wasNull() ? null : Privileges.trim()));
		
					// Get Value of Account
					sOutputBuff.append(sXMLGen.writeValueOf
						("Account",
						String.valueOf(hRsltSet.getInt(9))));
		
					// Get Value of Comment
					String Comment	= hRsltSet.getString(10);
					sOutputBuff.append(sXMLGen.writeValueOf
						("Comment",
						hRsltSet.wasNull() ? null : Comment.trim()));
					
					sOutputBuff.append("</User>\n");
				}
				hRsltSet.close( );
				
				sOutputBuff.append("</Users>\n");
			}
			else if(nStatus == -50112)
			{
				sOutputBuff.append(sXMLGen.writeValueOf
					("NoOfRecordsFetched", String.valueOf(hStmtCall.getInt(10))));
				sOutputBuff.append(sXMLGen.writeValueOf
					("TotalNoOfRecords", String.valueOf(hStmtCall.getInt(11))));
			}
			else
			{
				sOutputBuff.append
					( sXMLGen.writeValueOf
							( "Error", 
							  JTSDBError.getMessage ( nStatus , con, nUserDBId )));
			}

			sOutputBuff.append
					( sXMLGen.closeOutputFile("NGOGetListOfLogInUser"));
		}
		catch( SQLException E )
		{	
			nErrorCode			= -1003;
			sErrorDescription	= E.getMessage( );
		}
		catch( NumberFormatException  E )
		{
			nErrorCode			= -1012;		
		}
		catch( NullPointerException  E )
		{
			nErrorCode			= -1001;
		
		}
		catch( Exception  E )
		{
			nErrorCode			= -1000;
			sErrorDescription	= E.toString( );
		}
		catch( Error E )
		{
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
			if ( nErrorCode != 0 )
			{
				throw new JTSException( nErrorCode, sErrorDescription );
			}
		}

		// Return XML string
		return sOutputBuff.toString( );
	}
}
