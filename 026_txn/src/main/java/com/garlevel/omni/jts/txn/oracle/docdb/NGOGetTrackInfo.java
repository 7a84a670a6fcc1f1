/*
 * Reads the track information text for a TrackNumber through PRTGetTrackInfo and returns it as a
 * single TrackInfo XML element. A negative status produces an Error element. Otherwise only the
 * first cursor row is read, and its first column is streamed through a Reader in 512-character
 * chunks and trimmed. Failures are mapped to negative codes and rethrown as JTSException after the
 * statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOGetTrackInfo extends NGOServerInterface
{
	public String execute(Connection connection,XMLParser input,XMLGenerator output)
	throws JTSException
	{
		StringBuffer outputXMLBuffer = null;	// For Output XML

		CallableStatement pStmt = null;
		int errorCode = 0;
		String errorDescription = null;

		try
		{
			// Despite its name, userIndex holds the UserDBId session value. It is passed both to
			// the procedure and to JTSDBError.
			int userIndex = Integer.parseInt(input.getValueOf("UserDBId"));
			String trackNumber = input.getValueOf("TrackNumber");

			String sqlQuery = "{call PRTGetTrackInfo(?,?,?,?,?)}";
			pStmt = connection.prepareCall(sqlQuery);
			
			pStmt.setInt(1,userIndex);
			pStmt.setString(2,DatabaseTransactionServer.hostName);
			// PASS TrackNumber
			if(trackNumber.equals(""))
			{
				// An empty TrackNumber is sent as SQL NULL.
				pStmt.setNull(3,Types.CHAR);
			}
			else
			{
				pStmt.setString(3,trackNumber);
			}

			pStmt.registerOutParameter(4,Types.INTEGER);									//dataCode
			pStmt.registerOutParameter(5,oracle.jdbc.OracleTypes.CURSOR);			//RefCursor

			pStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			pStmt.execute();

			ResultSet resultSet = null;
			int dataCode = pStmt.getInt(4);

			outputXMLBuffer = new StringBuffer(500);
			outputXMLBuffer.append(output.createOutputFile("NGOGetTrackInfo"));
			outputXMLBuffer.append(output.writeValueOf("Status",String.valueOf(dataCode)));

			if (dataCode < 0)
			{
				outputXMLBuffer.append(output.writeValueOf("Error",JTSDBError.getMessage(dataCode,connection,userIndex)));
			}
			else
			{
				// The cursor is fetched only for a non-negative status.
				resultSet = (ResultSet)pStmt.getObject(5);
				String trackInfo;

				// Only the first row is used, and any further rows are ignored. A null cursor or
				// an empty row set gives a null trackInfo.
				if (resultSet != null && resultSet.next())
				{
					int bufferSize = 512;
					char[] tempBuffer = new char[bufferSize];
					StringBuffer trackInfoStr = new StringBuffer();
					int charStreamSize = -1;
					// JDBC returns a null Reader for an SQL NULL column. In that case the read
					// below throws NullPointerException, which is reported as -1001.
					Reader charStr = resultSet.getCharacterStream(1);

					while (true)
					{
						tempBuffer = new char[bufferSize];
						charStreamSize = charStr.read(tempBuffer);
						if (charStreamSize == -1)
						{
							break;
						}
						trackInfoStr.append(new String(tempBuffer, 0, charStreamSize));
					}
					// An empty stream is treated like a missing row, so trackInfo becomes null
					// instead of an empty string.
					trackInfo = trackInfoStr.length() <= 0 ? null : trackInfoStr.toString();
				}
				else
				{
					trackInfo = null;
				}

				if (trackInfo != null)
				{
					outputXMLBuffer.append(output.writeValueOf("TrackInfo",trackInfo.trim()));
				}
				else
				{
					// trackInfo is null here, so writeValueOf receives null rather than an empty
					// string.
					outputXMLBuffer.append(output.writeValueOf("TrackInfo",trackInfo));
				}
			}
			// The result set is closed on both branches. On the error branch it was never fetched
			// and is still null.
			if (resultSet != null)	
			{
				resultSet.close();	
				resultSet = null;
			}
			outputXMLBuffer.append(output.closeOutputFile("NGOGetTrackInfo"));
		}	
		catch(SQLException e)
		{
			// A driver error code of 0 means there is no vendor code, so the text comes from the
			// SQLState lookup. Otherwise the driver message is used.
			errorCode = -1003;
			if(e.getErrorCode() == 0)
			{
				errorDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
			{
				errorDescription = e.getMessage();
			}
		} // End SQL Exception
		catch(NumberFormatException e)
		{
			errorCode    = -1012;
		} // end Number format exception
		catch(NullPointerException e)
		{
			errorCode    = -1001;
		} // End Null Pointer Exception
		catch(Exception e)
		{
			errorCode    = -1000;
			errorDescription = e.toString();
		} // end Exceptions
		catch(Error e)
		{
			errorCode    = -1000;
			errorDescription = e.toString();
		} // end Errors
		finally
		{
			try
			{
				if (pStmt != null)	
				{
					pStmt.close();	
					pStmt = null;
				}
			}
			catch(Exception se){}// end Exception In Finally
			//if Exception Occured
			if(errorCode != 0)
			{
				// A nonzero code replaces the return, so callers see either complete XML or a
				// JTSException.
				throw new JTSException(errorCode,errorDescription);
			}
		}
		
		return outputXMLBuffer.toString();
	}
}
