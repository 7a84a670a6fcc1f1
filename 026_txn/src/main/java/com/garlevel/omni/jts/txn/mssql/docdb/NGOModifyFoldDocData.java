/*
 * Sends field id and value pairs for one object to the stored procedure PRTModifyFolDocData, which
 * takes 37 parameters. The first five parameters carry the user, host, object type, object index
 * and field count. The fields are joined into one string and spread over parameters 6 to 35, and
 * any unused parameter is bound as NULL. Parameter 37 returns the status, and parameter 36 names
 * the failing field when the status is -50137. Every caught exception or error becomes a
 * JTSException code, which is thrown after the statement is closed.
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

public class NGOModifyFoldDocData extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement st = null;
		int errorCode = 0;
		String errorDesc = null;

		try
		{
			int userDBId = Integer.parseInt( parser.getValueOf ( "UserDBId" ) );
			// Only the first character of ObjectType is used, and it is sent with a trailing
			// space; an empty value throws and fails with -1000.
			char indexType = new String (parser.getValueOf  ( "ObjectType")).charAt ( 0 );
			int objectIndex = Integer.parseInt ( parser.getValueOf ( "ObjectIndex"));
			int fields = parser.getNoOfFields ( "Field" );
			
			int index = 1;
		
			st = con.prepareCall ("exec PRTModifyFolDocData ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			st.setInt ( index++,userDBId );
			st.setString (index++, DatabaseTransactionServer.hostName);
			st.setString (index++, indexType+" ");
			st.setInt ( index++, objectIndex);
			st.setInt ( index++, fields );
			
			StringBuffer fielddata= new StringBuffer( 255);
			StringBuffer tempData=new StringBuffer( 255);
			int s = 0, dataSize = 0;
			int fieldPointer = 0;
			int slicedStringSize = 0;
			if(fields >0) 
			{
				// field data is packed into parameters 6 to 35 of at most 255 characters each
				for ( int j=0; j<fields; j++ )
				{
					// fieldPointer moves to the end of each Field element, so the next search
					// starts after the one just read; each field is encoded as IndexId, Char255,
					// IndexValue, Char252.
					s = parser.getStartIndex( "Field", fieldPointer, 0 );
					fieldPointer = parser.getEndIndex( "Field", s, 0 );
					tempData.append( parser.getValueOf("IndexId", s, fieldPointer ) );
					tempData.append(JTSConstant.Char255);
					tempData.append( parser.getValueOf("IndexValue",s,fieldPointer));
					tempData.append(JTSConstant.Char252);					

					dataSize = tempData.length();
					// With 200 characters packed, a 40-character field fits (240); a following
					// 30-character field would make 270, so the 240 characters go to the current
					// parameter and the 30 start the next slice.
					if(slicedStringSize+dataSize<=255 )
					{
					  fielddata.append(tempData);
                      slicedStringSize += dataSize;
                      tempData.delete( 0, tempData.length() );
					}
					else
					{
						// Once parameter 35 is the only one left and the pending field does not fit,
						// the request is rejected rather than sent with fields missing.
						if(index==35)
						{
							throw new Exception("Field data exceeds the available data parameters");
						}
						// A single field longer than 255 characters still ends up as one slice on
						// its own, because it is appended whole after the flush.
						st.setString( index++, fielddata.toString() );
						fielddata.delete(0,fielddata.length());
						fielddata.append(tempData);
						slicedStringSize = dataSize;
						tempData.delete( 0, tempData.length() );
					}
				}
				System.out.println("K = "+index);
				// The last pending slice is bound after the loop, so whenever fields is above 0,
				// parameter 6 at least carries data.
				st.setString( index++, fielddata.toString() );
			} 
			// The data parameters that are left, up to 35, are bound as NULL; with no fields all
			// of 6 to 35 are NULL.
			if(index<36)
			{
				for(; index<36; index++)
				{
					st.setNull(index, java.sql.Types.CHAR);
					System.out.println("Kaaa = "+index);
				}
			}
			
   
			// Parameters 36 and 37 are outputs and must be registered before execute.
			st.registerOutParameter ( 36, java.sql.Types.CHAR );
			st.registerOutParameter ( 37, java.sql.Types.INTEGER);
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout ( parser.getValueOf( "CabinetName" ) ));
			st.execute();
			StringBuffer sbOutputXML = null;
			int ptrstate = 0;
			int colind = 0;
			ResultSet rs = st.getResultSet();
			int status = 0;
			
			// Status comes from output parameter 37 rather than a result set.
			status = st.getInt( 37 );
			outputXML = new StringBuffer( 500 );
			outputXML.append( generator.createOutputFile("NGOModifyFoldDocData") );
			outputXML.append( generator.writeValueOf("Status", String.valueOf(status) ) );
			
			if ( status < 0 )
			{
				outputXML.append( generator.writeValueOf( "Error", JTSDBError.getMessage( status , con, userDBId )) );
				
				if ( status == -50137 )
				{
					String field = st.getString (36);
					outputXML.append( generator.writeValueOf( "FieldName", st.wasNull()?null:field.trim() ) );
				}
			}
			outputXML.append( generator.closeOutputFile("NGOModifyFoldDocData") );
			rs = null;
		}
		catch ( SQLException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1003;
			// As in the other handlers, a zero vendor code falls back to a message built from the
			// SQL state.
			if ( ex.getErrorCode ()== 0 )
			{
				JTSSQLError objSQLError = new JTSSQLError ( ex.getSQLState() );
				errorDesc = objSQLError.getMessage () + "(SQL State : " + ex.getSQLState() + ")";
			}
			else
				errorDesc = ex.getMessage ();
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
		catch ( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errorCode = -1000;
			errorDesc = ex.toString();
		}
		catch ( Error er )
		{
			DatabaseTransactionServer.errorlog.debug("", er);
			errorCode = -1000;
			errorDesc = er.toString();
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

			if ( errorCode != 0 )
				throw new JTSException( errorCode, errorDesc );
		}
		return ( outputXML.toString() );
	}
}
