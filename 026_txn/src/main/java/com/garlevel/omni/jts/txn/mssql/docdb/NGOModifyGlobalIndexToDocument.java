/*
 * Changes global index values on one document in two steps. First it calls
 * PRTModifyGlobalIndexToDocument with 29 parameters. The fields are packed into one string and
 * split into 255-character slices over parameters 5 to 24, and outputs 27 to 29 return the status,
 * the lock user and the lock message. Then, only if the status is not negative, each field of
 * index type "T" has its value written by a separate UPDATE of PDBTextGlobalIndex.Textvalue, keyed
 * by document and field. Failures in either step become JTSException codes, raised after the
 * callable statement is closed.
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
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class NGOModifyGlobalIndexToDocument extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException 
	{
		int errorCode 	= 0;
		int status		= 0;
		int lockUser	= 0;
		String message 	= null;
		int dataPosition =0;
		StringBuffer outputXML = null;
		StringBuffer dataIndexstring = null;
		StringBuffer indexValueString = null;
		CallableStatement st = null;
		String cabinetName = null;

		try
		{
			
		// The cabinet name is read first because it selects the query timeout.
		cabinetName = parser.getValueOf("CabinetName");

			st = con.prepareCall("exec PRTModifyGlobalIndexToDocument ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			int userDBId = Integer.parseInt( parser.getValueOf("UserDBId") );
			st.setInt( 1, userDBId );
			st.setString( 2, DatabaseTransactionServer.hostName );

			int docIndex = Integer.parseInt( parser.getValueOf("DocumentIndex") );
			st.setInt( 3, docIndex );

			// index is the next data parameter to bind; slices fill positions 5 through 24.
			int index = 5;
			
			int fields = parser.getNoOfFields( "Field" );
			
			// With fields present, parameter 4 carries their count; otherwise parameter 4 and all
			// data parameters are NULL.
			if(fields>0)
			{
				st.setInt ( 4, fields );
				int s = 0, e = 0;
				int len= 0;
				dataIndexstring = new StringBuffer( 500 );
				 s = fields;

				indexValueString = new StringBuffer( 500 );
				// s only counts down the fields; dataPosition and e bound the Field element being
				// read.
				while(s>0)
				{
					s--;
					dataPosition = parser.getStartIndex( "Field", dataPosition, 0 );
					e = parser.getEndIndex( "Field", dataPosition, 0 );
					// A "T" field goes to the procedure with blank old and new values (id,
					// Char255, space, Char255, space, Char252), while its id and real value go
					// into indexValueString for the later UPDATE. Other fields send id, old value
					// and new value.
					if( parser.getValueOf("IndexType", dataPosition, e).trim().equals("T"))
					{
						indexValueString.append( parser.getValueOf("IndexId", dataPosition, e) );
						indexValueString.append( JTSConstant.Char255 );
						dataIndexstring.append( parser.getValueOf("IndexId", dataPosition, e) );
						dataIndexstring.append( JTSConstant.Char255 );
						indexValueString.append(parser.getValueOf("IndexValue", dataPosition, e));
						indexValueString.append(JTSConstant.Char255);
						dataIndexstring.append(" ");
						dataIndexstring.append(JTSConstant.Char255);
						dataIndexstring.append(" ");
						dataIndexstring.append(JTSConstant.Char252);
					}
					else
					{
					dataIndexstring.append( parser.getValueOf("IndexId", dataPosition, e) );
					dataIndexstring.append( JTSConstant.Char255 );
					dataIndexstring.append( parser.getValueOf("OldValue", dataPosition, e) );
					dataIndexstring.append( JTSConstant.Char255 );
					dataIndexstring.append( parser.getValueOf("IndexValue", dataPosition, e) );
					dataIndexstring.append( JTSConstant.Char252 );
					}
				}

				// pass the field data in 255-character slices; remaining parameters become null
				try
				{
					// Slice k covers characters 255k up to 255k+255 or the end. For 600
					// characters, parameters 5 to 7 get 0-255, 255-510 and 510-600; for parameter
					// 8, substring(765, 600) throws, and the catch binds NULL to the rest. At
					// exactly 510 characters, parameter 7 gets an empty string first.
					len = dataIndexstring.length();
					int previousIndex =0;
					while(index<25)
					{
						st.setString ( index, dataIndexstring.substring( previousIndex, ((len-previousIndex)>255)?(previousIndex+255):len) );
						previousIndex= previousIndex+255;
						index++;
					}
				}
				catch(StringIndexOutOfBoundsException ex)
				{
					while ( index < 25 )
					{
						st.setNull(index, java.sql.Types.INTEGER );
						index++;
					}
				}
				
			}
			else
			{
				st.setNull(4, java.sql.Types.INTEGER );
				while ( index < 25 )
					st.setNull(index++, java.sql.Types.CHAR );
			}
			// Parameter 25 takes CurrentDateTime, or NULL when it is empty.
			String currentDateTime = parser.getValueOf("CurrentDateTime");
			if( currentDateTime.equals("") )
				st.setNull( 25, java.sql.Types.CHAR );
			else
				st.setString( 25, currentDateTime );
			
			String currentDateTimeAgain = parser.getValueOf("CurrentDateTime");
			if(currentDateTimeAgain.equals(""))
				st.setNull( 25, java.sql.Types.CHAR );
			else
				st.setString( 25, currentDateTimeAgain );
			
			// An empty RightsFlag is sent as NULL.
			String rightsFlag = parser.getValueOf("RightsFlag");
			if( rightsFlag.equals("") )
				st.setNull(26, java.sql.Types.CHAR );
			else
				st.setString( 26, rightsFlag );
			// Outputs: 27 is the status, 28 the lock user read as a short, and 29 the lock
			// message.
			st.registerOutParameter( 27, java.sql.Types.INTEGER );

			st.registerOutParameter( 28, java.sql.Types.SMALLINT );
			st.registerOutParameter( 29, java.sql.Types.CHAR );
			st.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( cabinetName ) );
			st.execute();
					
			outputXML = new StringBuffer( 100 );
			outputXML.append( generator.createOutputFile("NGOModifyGlobalIndexToDocument") );
			status = st.getInt( 27 );
			
			outputXML.append( generator.writeValueOf( "Status", String.valueOf(status) ) );
			
			if ( status < 0 )
			{
				// For these four statuses, the lock user and lock message are reported, and a
				// non-null lock message replaces the looked-up text as the Error.
				if ( status==-50021 || status==-50026 || status==-50147 || status==-50190)
				{
					outputXML.append( generator.writeValueOf( "LockByUser", String.valueOf(st.getShort(28) ) ) );
					String lockMsg = st.getString (29);
					String msg = st.wasNull()?null:lockMsg.trim();

					outputXML.append( generator.writeValueOf ( "LockMessage", msg) );
					if(msg != null)
						outputXML.append(generator.writeValueOf("Error", msg ));
					else
						outputXML.append(generator.writeValueOf( "Error", JTSDBError.getMessage(status,con,userDBId)));
				}
				else
					outputXML.append( generator.writeValueOf( "Error", JTSDBError.getMessage(status,con,userDBId)));
			}
			
			outputXML.append( generator.closeOutputFile("NGOModifyGlobalIndexToDocument") );
		
			// The text update runs only after the reply is built, and only when the status is not
			// negative and at least one "T" field was given. An SQL error here discards the reply
			// and raises -1003.
			if(status >=0 && indexValueString != null && indexValueString.length()>0)
			{
				PreparedStatement statement= con.prepareStatement("Update PDBTextGlobalIndex Set Textvalue = ? Where Documentindex = ?  And Datafieldindex = ?");
				try
				{
				StringReader reader;
				// Entries alternate between IndexId and value. Each value is streamed into
				// Textvalue for this document and field.
				StringTokenizer st1 = new StringTokenizer(indexValueString.toString(),JTSConstant.Char255, true);
				// Delimiters come back as tokens, so writing D for Char255, "7DabcD" yields field
				// 7 with "abc". For "7DD", the third token is D itself, so the value is empty and
				// only three tokens are used.
				while (st1.hasMoreTokens())	
				{
					statement.setInt(3, Integer.parseInt(st1.nextToken().trim()));
					st1.nextToken();
					String xmlvalue = st1.nextToken();
					if(xmlvalue.equals(JTSConstant.Char255))
						xmlvalue = "";
					else
						st1.nextToken();
					// A non-empty value is streamed as characters with its exact length; an empty
					// one sets Textvalue to NULL.
					if(!xmlvalue.equals(""))
					{
						reader = new StringReader(xmlvalue.toString());
						statement.setCharacterStream(1, reader, xmlvalue.length());
					}
					else
						statement.setNull(1, java.sql.Types.CLOB);
					statement.setInt(2,docIndex);
					statement.execute();
				}
				}
				finally
				{
					// The update statement is closed here even when an update fails, since the
					// outer finally closes only the callable statement.
					statement.close();
				}
			}
			
		}
		catch ( SQLException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1003;
			if ( ex.getErrorCode ()== 0 )
			{
				JTSSQLError objSQLError = new JTSSQLError ( ex.getSQLState() );
				message = objSQLError.getMessage() + "(SQL State : " + ex.getSQLState() + ")";
			}
			else
				message = ex.getMessage();
		}
		catch ( NumberFormatException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1012;
		}
		catch ( NullPointerException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1000;
			message = ex.toString();
		}
		catch ( Error er )
		{
			DatabaseTransactionServer.errorlog.debug("", er);
			errorCode = -1000;
			message = er.toString();
		}
		finally
		{
			try
			{
				if ( st != null )
					st.close ();
			}
			catch (Exception exx)
			{
			}
			// The mapped exception is thrown only after the close attempt, so outputXML is read
			// only when no error code was set.
			if ( errorCode != 0 )
				throw new JTSException( errorCode, message );
		}

		return ( outputXML.toString () );
	}
}
