/*
 * Reads the audit action log settings, but only for a user who passes two checks. PRTCheckUser is
 * called with the UserDBId and host name and returns a user index, a group index and a status. A
 * query on PDBGroupMember then confirms that the user belongs to the group held in SystemAlert.
 * After that, PDBAuditAction is read, limited to the requested ActionId values when the request
 * has any. The reply is one XML document with Status, an Error when the status is negative, and
 * otherwise an ActionLogs block with two counts. Any exception becomes a JTSException once the
 * statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/*------------------------------------------------------------------------------

	NAME			:	NGOGetLogPreferences
	DESCRIPTION		:	This class handles the transaction for getting log 
						preferences.

------------------------------------------------------------------------------*/

public class NGOGetLogPreferences extends NGOServerInterface
{
	/*--------------------------------------------------------------------------
		PROCEDURE		:	execute
		DESCRIPTION		:	Executes the required transaction
	--------------------------------------------------------------------------*/
	public String execute(	Connection 		con, 
							XMLParser 		sXMLParser, 
							XMLGenerator	sXMLGen ) throws JTSException
	{
		int					nUserDBId			= 0;
		int					nUserIndex			= 0;
		int					nGroupIndex			= 0;
		int					nStatus				= 0;
		StringBuffer		sOutputBuff			= null;
		CallableStatement	hCallStmt			=	null;
		PreparedStatement	hPrepStmt			=	null;
		int					nErrorCode			=	0;
		String				sErrorDescription	=	null;
		ResultSet rs = null;
		Statement nresult = null;
		// This is the group index the user must belong to. It is added to the membership SQL as a
		// literal rather than bound as a parameter.
		int SystemAlert = 2;

		try 
		{
			// Create the callable statement object.
			hCallStmt	= con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");

			// Extract the UserDBId.
			nUserDBId				= Integer.parseInt(
				sXMLParser.getValueOf("UserDBId"));

			// Set the input	
			hCallStmt.setInt( 1, nUserDBId );

			// Set the host name and the output parameters, then execute the call
			hCallStmt.setString		( 2, DatabaseTransactionServer.hostName );
			// Out parameters 3, 4 and 5 return the user index, group index and status. All three
			// are read back after execute.
			hCallStmt.registerOutParameter (3, java.sql.Types.INTEGER );
			hCallStmt.registerOutParameter (4, java.sql.Types.INTEGER );
			hCallStmt.registerOutParameter (5, java.sql.Types.INTEGER );
			hCallStmt.execute();
			nUserIndex	= hCallStmt.getInt(3);
			nGroupIndex	= hCallStmt.getInt(4);
			nStatus		= hCallStmt.getInt(5);

			//Check for status
			if(nStatus >= 0)
			{
				// Both values added to this SQL are ints, so for user index 17 the text ends with
				// GroupIndex = 2 AND UserIndex = 17.
				nresult = con.createStatement();
				rs = nresult.executeQuery
						(" SELECT UserIndex FROM"	+
						 " PDBGroupMember WHERE"	+
						 " GroupIndex = "			+
						 SystemAlert				+
						 " AND "					+
						 "UserIndex = "				+
						 nUserIndex					);
	
				// When no row matches, the status is overwritten with -50078. Status is then
				// written with that value, Error is filled from JTSDBError, and the action query
				// below is skipped.
				if( !rs.next( ))
				{
					nStatus = -50078;
				}
				if(rs!=null)
				{
					rs.close( );
				}

				// Create the output buffer.
				sOutputBuff			= new StringBuffer(100);


				// D. Append the output of the Document File created.
				sOutputBuff.append(
					sXMLGen.createOutputFile("NGOGetLogPreferences"));

				// E. Append the status in output buffer.
				sOutputBuff.append
					( sXMLGen.writeValueOf
						( "Status", String.valueOf(nStatus)));

					// If error, write details.
				if(nStatus < 0)
				{				
					sOutputBuff.append(
						sXMLGen.writeValueOf
						( "Error", 
						  JTSDBError.getMessage( 
							nStatus, con, nUserDBId )));
				}
				
				if( nStatus  >= 0 )
				{

					// Append the query for get Log Preferences.
					StringBuffer sSQLBuff = new StringBuffer( 100 );
					sSQLBuff.append
							( " SELECT ActionId, ActionName, Category, EnableLog, Commnt FROM PDBAuditAction" );
					// If actions are specified, collect them as bind values
					ArrayList aActionIds = new ArrayList();
					// getNoOfFields counts the ActionId elements. The first value is read with
					// getFirstValueOf and each later one with getNextValueOf, so the placeholders
					// and the values stay in the same order. Three ActionIds give WHERE ActionId
					// IN (?,?,?) and a list of three strings.
					int nNoOfActions = sXMLParser.getNoOfFields("ActionId");
					if(nNoOfActions > 0)
					{
						sSQLBuff.append(" WHERE ActionId IN ");
						sSQLBuff.append("(");
						sSQLBuff.append("?");
						aActionIds.add( sXMLParser.getFirstValueOf("ActionId",0));
						// The loop runs nNoOfActions - 1 times, because the first placeholder is
						// already written. With a single ActionId it does not run.
						while(nNoOfActions > 1)
						{
							sSQLBuff.append(",");
							sSQLBuff.append("?");
							aActionIds.add(
								sXMLParser.getNextValueOf("ActionId"));
							--nNoOfActions;
						}
						sSQLBuff.append(")");
					}

						// Prepare the query, bind the actions and execute it.
						hPrepStmt	= con.prepareStatement( sSQLBuff.toString( ));
						// JDBC parameters start at 1, hence nParam + 1. With no ActionId fields
						// the list is empty, nothing is bound, and every row of PDBAuditAction is
						// selected.
						for(int nParam = 0; nParam < aActionIds.size(); nParam++)
						{
							hPrepStmt.setString( nParam + 1, (String) aActionIds.get( nParam ));
						}
						int nRcrdCnt = 0;
						rs = hPrepStmt.executeQuery( );
	
						// Create a buffer to store output
						if(rs != null)
						{
							// The ActionLogs element is written even when no row matches. In that
							// case it stays empty and both counts are 0.
							sOutputBuff.append("<ActionLogs>\n");

							while(rs.next())
							{
								++nRcrdCnt;
								sOutputBuff.append("<ActionLog>\n");
								
								// Get ActionId
								sOutputBuff.append(
									sXMLGen.writeValueOf(
										"ActionId", 
										rs.getString( 1 )));
								
								// Get ActionName
								sOutputBuff.append(
									sXMLGen.writeValueOf(
										"ActionName", 
										rs.getString( 2 )));
									
								// Get Category
								sOutputBuff.append(
									sXMLGen.writeValueOf(
										"Category", 
										rs.getString( 3 )));

								// Get EnableLog
								sOutputBuff.append(
									sXMLGen.writeValueOf(
										"EnableLog", 
										rs.getString( 4 )));

								// Get Comment 
								String comment = rs.getString( 5 );
								// wasNull refers to column 5, which was just read. A NULL comment
								// is therefore passed as null and trim is never called on it. The
								// other four columns are written without trimming.
								sOutputBuff.append(
									sXMLGen.writeValueOf(
										"Comment", 
										rs.wasNull( ) ? null : comment.trim()));
									
								sOutputBuff.append("</ActionLog>\n");	
							}
		
							sOutputBuff.append("</ActionLogs>\n");
						}

						// The query is not paged, so NoOfRecordsFetched and TotalNoOfRecords are
						// both the number of rows read.
						sOutputBuff.append
							( sXMLGen.writeValueOf
							("NoOfRecordsFetched", String.valueOf(nRcrdCnt)));

						sOutputBuff.append
							( sXMLGen.writeValueOf
							("TotalNoOfRecords", String.valueOf(nRcrdCnt)));
				}
			}
			else
			{
				// The user check failed; report its status.
				sOutputBuff			= new StringBuffer(100);
				// This branch runs when PRTCheckUser itself returns a negative status. The reply
				// then carries only Status and Error.
				sOutputBuff.append(
					sXMLGen.createOutputFile("NGOGetLogPreferences"));
				sOutputBuff.append
					( sXMLGen.writeValueOf
						( "Status", String.valueOf(nStatus)));
				sOutputBuff.append(
					sXMLGen.writeValueOf
					( "Error", 
					  JTSDBError.getMessage( 
						nStatus, con, nUserDBId )));
			}

			sOutputBuff.append(
				sXMLGen.closeOutputFile("NGOGetLogPreferences"));

			// On the success path the statements are closed here, and the finally block closes
			// them again. Any exception raised by those later closes is swallowed.
			sErrorDescription = null;
			if ( rs != null )
			{
				rs.close( );
			}
			if ( hPrepStmt != null )
			{
				hPrepStmt.close( );
			}
			if ( nresult != null )
			{
				nresult.close( );
			}
			if ( hCallStmt != null )
			{
				hCallStmt.close( );
			}
		}
		catch(SQLException E)
		{
			// Each caught failure is logged to errorlog before it is mapped to an error code.
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1003;
			switch( E.getErrorCode( ))
			{
				// A vendor error code of 0 gives no usable message. The description is therefore
				// built from JTSSQLError for the SQLState, followed by "(SQL State : <state>)".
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
			// This is raised when UserDBId does not parse as an integer. No description is
			// attached.
			nErrorCode			= -1012;			
		}
		catch(NullPointerException  E)
		{	
			DatabaseTransactionServer.errorlog.debug("",E);
			nErrorCode			= -1001;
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
				if ( rs != null )
				{
					rs.close( );
				}
				if ( hPrepStmt != null )
				{
					hPrepStmt.close( );
				}
				if ( nresult != null )
				{
					nresult.close( );
				}
				if ( hCallStmt != null )
				{
					hCallStmt.close( );
				}
			}
			catch( Exception E ) { };

			// Throwing from finally, after the resources are closed, means the caller gets either
			// a complete XML string or a JTSException, never a partial document.
			if ( nErrorCode != 0 )
			{
				throw new JTSException( nErrorCode, sErrorDescription );
			}
		}

		// Return XML string
		return sOutputBuff.toString( );
	}
}
