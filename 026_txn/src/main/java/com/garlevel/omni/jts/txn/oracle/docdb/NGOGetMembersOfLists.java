/*
 * Returns the members of the address lists named in the request. The ListIndex and ListName of
 * each AddressList element are packed into one delimited text. That text goes to
 * PRTGetMembersOfLists together with the caller's UserDBId, the host name, the ordering column and
 * the sort order. The procedure returns a status and a cursor. Consecutive cursor rows that share
 * a list index are grouped into one AddressListMembers block, which holds the list index, the list
 * name, a Members element and that block's own NoOfRecordsFetched. Failures become JTSException
 * codes in finally, after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

/*------------------------------------------------------------------------------

	NAME			:	NGOGetMembersOfLists
	DESCRIPTION		:	This class handles the transaction for getting the 
						entries of an address list.

------------------------------------------------------------------------------*/

public class NGOGetMembersOfLists extends NGOServerInterface
{
	/*--------------------------------------------------------------------------
		PROCEDURE		:	execute
		DESCRIPTION		:	Executes the transaction.
	--------------------------------------------------------------------------*/
	public String execute(	Connection 		con,
							XMLParser 		sXMLParser, 
							XMLGenerator	sXMLGen ) throws JTSException
	{
		int					nUserDBId			= 0;
		int					nListIndex			= 0;
		int					nOrderBy			= 0;
		char				cSortOrder			= 'A';
		int					nStatus				= 0;
		int					nErrorCode			= 0;
		// This counts the members of the list currently being written, not the whole result. It
		// drops back to 0 whenever the list index changes.
		int					nRcrdCnt			= 0;
		StringBuffer		sOutputBuff			= null;
		ResultSet			hRsltSet			= null;
		CallableStatement	hStmtCall			= null;
		String				sErrorDescription	= null;
		String				sSortOrder			= null;
		String				sOrderBy			= null;
		StringBuffer	sLists				= null;

		try
		{
			// Extract the UserDBId.
			nUserDBId				= Integer.parseInt(
										sXMLParser.getValueOf("UserDBId"));
		
			// Extract the OrderBy.
			sOrderBy		= sXMLParser.getValueOf( "OrderBy" ) ; 
			if(sOrderBy.equals(""))
			{
				// An empty OrderBy sends 2 to the procedure, and an empty SortOrder sends 'A'.
				// When SortOrder is given, only its first character is sent.
				nOrderBy = 2;
			}
			else
			{
				nOrderBy	= Integer.parseInt( sOrderBy );
			}

			// Extract the Sort Order.
			sSortOrder	= sXMLParser.getValueOf( "SortOrder" );
			if(sSortOrder.equals(""))
			{
				cSortOrder = 'A';
			}
			else
			{
				cSortOrder	= sSortOrder.charAt( 0 );
			}

			// Count the address lists.
			int nLists		= sXMLParser.getNoOfFields("AddressList");

			// Create the callable statement.
			hStmtCall   	= con.prepareCall("{call PRTGetMembersOfLists(?,?,?,?,?,?,?)}");
			// These are character positions in the request, used to step through the AddressList
			// elements one at a time.
			int nStartIndex			= 0;	//Index Integer.
			int nEndIndex			= 0;	//Index Integer.
			int nPreviousIndex		= 0;	//Index Integer.

			// Set UserDBId and HostName.
			hStmtCall.setInt	( 1,  nUserDBId );
			hStmtCall.setString	( 2,  DatabaseTransactionServer.hostName );

			sLists			= new StringBuffer( );
				
			for(int iLstCnt = 0; iLstCnt<nLists; iLstCnt++)
			{
				// Each pass finds the next AddressList element after the end of the previous one.
				// ListIndex and ListName are read only inside that span. For example, list 5 named
				// Sales appends 5, then Char255, then Sales, then Char252.
				nStartIndex		= sXMLParser.getStartIndex
										( "AddressList", nPreviousIndex, 0 );
				nEndIndex			= sXMLParser.getEndIndex
										( "AddressList", nStartIndex, 0 );

				sLists.append
					( sXMLParser.getValueOf("ListIndex", nStartIndex, nEndIndex ));
				sLists.append( JTSConstant.Char255 );
				sLists.append
					( sXMLParser.getValueOf("ListName", nStartIndex, nEndIndex ));
				sLists.append( JTSConstant.Char252 );
				
				// Moving the search start to the end of the current element stops the next pass
				// from finding the same list again.
				nPreviousIndex = nEndIndex;
			}

			// Set Address List.
			if(sLists.length( ) == 0)
			{
				// With no AddressList elements the buffer is empty, so parameter 3 is sent as SQL
				// NULL.
				hStmtCall.setNull	( 3, java.sql.Types.LONGVARCHAR );
			}
			else
			{
				// The packed text is passed as a character stream. Its length is the number of
				// characters in the buffer.
				hStmtCall.setCharacterStream				
					( 3,
					new StringReader ( sLists.toString( ))	,
					sLists.length( ) );
			}

			// Set OrderBy and Sort Order.
			hStmtCall.setInt	( 4,  nOrderBy );
			hStmtCall.setString	( 5,  String.valueOf( cSortOrder ));

			// Create output parameter.
			hStmtCall.registerOutParameter( 6, java.sql.Types.INTEGER );
	
			// Create output cursor.
			hStmtCall.registerOutParameter( 7, -10 );

			// Set timeout
			hStmtCall.setQueryTimeout( 
				ServerProperty.getReference().getQueryTimeout(
					sXMLParser.getValueOf("CabinetName")));

			// Execute the call
			hStmtCall.execute();

			// Extract the Status.
			nStatus				= hStmtCall.getInt(6);	

			// Create the output buffer.
			sOutputBuff			= new StringBuffer(500);

			// D. Append the output of the Document File created.
			sOutputBuff.append
				( sXMLGen.createOutputFile("NGOGetMembersOfLists"));
		
			// E. Append the status in output buffer.
			sOutputBuff.append
					( sXMLGen.writeValueOf
						( "Status", String.valueOf(nStatus)));

			// F. Check the status and generate the data if the status is positive.
			if(nStatus >= 0 )
			{
				// Out parameter 7 is read as a ResultSet only when the status is zero or positive.
				hRsltSet = ((ResultSet) hStmtCall.getObject(7));

				// Append the list of Address List Members.
				while(hRsltSet.next())
				{
					//Check for new Address List
					if(nRcrdCnt == 0)		//If the first generate 
					{						//node for Address List
						// The first row opens the first block using that row's list index and
						// name. Rows are grouped only while they arrive together, so an index that
						// appears again after a different one opens a second block.
						sOutputBuff.append
							( "<AddressListMembers>\n"  );

						//Add Address List Index
						nListIndex = hRsltSet.getInt(1);
						sOutputBuff.append
							( sXMLGen.writeValueOf
								(	"ListIndex", 
									String.valueOf(nListIndex)));
						//Add name of List
						String ListName = hRsltSet.getString(2);
						sOutputBuff.append
							( sXMLGen.writeValueOf
								( 	"ListName", 
									hRsltSet.wasNull( ) ? 
									null : ListName.trim()));
						
						//Open the node for AddressList Member
						sOutputBuff.append("<Members>\n");
						sOutputBuff.append("<Member>\n");
					}
					else if(nListIndex != hRsltSet.getInt(1))	//Check if 
					{	//different list
						// When the list index changes, the previous block is closed with its
						// member count and a new block is opened. nRcrdCnt resets to 0 and becomes
						// 1 after this row. For example, list indexes 4, 4, 9 give a block for 4
						// with NoOfRecordsFetched 2, then a block for 9.
						sOutputBuff.append("</Members>\n");
						sOutputBuff.append(
							sXMLGen.writeValueOf
							( "NoOfRecordsFetched", 
												  String.valueOf(nRcrdCnt)));
						sOutputBuff.append( "</AddressListMembers>\n"  );
						sOutputBuff.append( "<AddressListMembers>\n"  );
						nListIndex = hRsltSet.getInt(1);
						sOutputBuff.append
							( sXMLGen.writeValueOf
							(	"ListIndex", 
								String.valueOf(nListIndex)));

						String ListName = hRsltSet.getString(2);
						sOutputBuff.append
							( sXMLGen.writeValueOf
								( 	"ListName", 
									hRsltSet.wasNull( ) ? 
									null : ListName.trim()));

						sOutputBuff.append("<Members>\n");
						sOutputBuff.append("<Member>\n");
						nRcrdCnt = 0;
					}
					else
					{
						// The row belongs to the same list as the previous one, so only a new
						// Member element is opened.
						sOutputBuff.append("<Member>\n");
					}

					String strData;

					// Each member column goes through the same pattern: a NULL column is written
					// as null, anything else is trimmed.
					strData = hRsltSet.getString(3);
					sOutputBuff.append
						( sXMLGen.writeValueOf
							( 	"ObjectType", 
								hRsltSet.wasNull( ) ? 
								null : strData.trim()));

					strData = hRsltSet.getString(4);
					sOutputBuff.append
						( sXMLGen.writeValueOf
							( 	"ObjectIndex", 
								hRsltSet.wasNull( ) ? 
								null : strData.trim()));

					strData =hRsltSet.getString(5);
					sOutputBuff.append
						( sXMLGen.writeValueOf
							( 	"ObjectOrderNo", 
								hRsltSet.wasNull( ) ? 
								null : strData.trim()));

					strData= hRsltSet.getString(6);
					sOutputBuff.append
						( sXMLGen.writeValueOf
							( 	"ObjectName", 
								hRsltSet.wasNull( ) ? 
								null : strData.trim()));

					sOutputBuff.append("</Member>\n");

					nRcrdCnt++;

				}
				// The last open block is closed here. If there were no rows, nothing is written,
				// and the document holds only Status.
				if(nRcrdCnt > 0)
				{
				sOutputBuff.append("</Members>\n");

				sOutputBuff.append
					(	sXMLGen.writeValueOf
						( "NoOfRecordsFetched", String.valueOf(nRcrdCnt)));
				sOutputBuff.append("</AddressListMembers>\n");
				}
			}
		else
		{
			// A negative status writes an Error message from JTSDBError and no member data.
			sOutputBuff.append
					( sXMLGen.writeValueOf
							( "Error", 
							  JTSDBError.getMessage ( nStatus , con, nUserDBId )));
		}

		if(hRsltSet != null)
		{
			hRsltSet.close( );
			hRsltSet = null;
		}
			sOutputBuff.append
					( sXMLGen.closeOutputFile("NGOGetMembersOfLists"));
		}
		catch(SQLException E)
		{	
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1003;
			switch( E.getErrorCode( ))
			{
				// A vendor code of 0 takes its message from JTSSQLError for the SQLState and
				// appends the state itself. Any other code uses the driver's message.
				case 0:
					sErrorDescription	=	(
						new JTSSQLError(
						E.getSQLState( ))).getMessage( )	+ 
						"(SQL State : "						+ 
						E.getSQLState( )					+ ")";
					break;

				default:
					sErrorDescription	= E.getMessage( );
					break;
			}
		}
		catch(NumberFormatException  E)
		{
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1012;		
		}
		catch(NullPointerException  E)
		{
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1001;
		}
		catch( Exception  E )
		{
			// These two handlers record the exception's toString text without logging it.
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
			// The statement is closed before the error is thrown, so a failed call does not leave
			// it open.
			if ( nErrorCode != 0 )
			{
				throw new JTSException( nErrorCode, sErrorDescription );
			}
		}

		// Return XML string
		return sOutputBuff.toString( );
	}
}
