/*
 * Fetches thumbnails for one document through PRTGetThumbnail and returns them as XML. The
 * optional inputs CurrentDateTime, PageNo and VersionNo are bound as NULL or a default when empty.
 * The status out parameter chooses between a ThumbNails list and an Error element. Each thumbnail
 * BLOB is read in 512-byte chunks and turned into text with the server character set before it is
 * written as ImageData. Failures are mapped to negative codes and rethrown as JTSException after
 * the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetThumbnail extends NGOServerInterface
{
	public NGOGetThumbnail()
	{
	}//End Constructor

	public String execute(Connection connection,XMLParser input,XMLGenerator output)
	throws JTSException
	{
		CallableStatement pStmt = null;
		int errorCode = 0;
		String errorDescription = null;
		StringBuffer outputXml = null;
		
		try
		{
			String sqlQuery = "{call PRTGetThumbnail(?,?,?,?,?,?,?,?)}";
			pStmt = connection.prepareCall(sqlQuery);
			int userDatabaseId = Integer.parseInt(input.getValueOf("UserDBId"));
			
			pStmt.setInt(1,userDatabaseId);
			pStmt.setString(2,DatabaseTransactionServer.hostName);
			String currentDateTime = input.getValueOf("CurrentDateTime");
			// If getValueOf returns null, equals throws NullPointerException, which is reported as
			// -1001.
			if(currentDateTime.equals(""))
			{
				pStmt.setNull(3,Types.CHAR);
			}
			else
			{
				pStmt.setString(3,currentDateTime);
			}
			// DocumentIndex has no empty case, so a blank or non-numeric value ends in -1012.
			pStmt.setInt(4,Integer.parseInt(input.getValueOf("DocumentIndex")));
			String pageNo = input.getValueOf("PageNo");
			if(pageNo.equals(""))
			{
				pStmt.setNull(5,Types.INTEGER);
			}
			else
			{
				// PageNo is trimmed before parsing, so " 3 " is accepted as page 3.
				pStmt.setInt(5,Integer.parseInt(pageNo.trim()));
			}
			pStmt.registerOutParameter(6,Types.INTEGER);				// dataCode
			pStmt.registerOutParameter(7,oracle.jdbc.OracleTypes.CURSOR);
			String versionNo = input.getValueOf("VersionNo");
			if(versionNo.equals(""))
			{
				// An empty VersionNo is sent as 0.0 rather than NULL.
				pStmt.setBigDecimal(8,new BigDecimal("0.0"));
			}
			else
			{
				pStmt.setBigDecimal(8,new BigDecimal(versionNo.trim()));
			}
			pStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			pStmt.execute();
			
			outputXml = new StringBuffer(500);
			outputXml.append(output.createOutputFile("NGOGetThumbnail"));
			int dataCode = pStmt.getInt(6);
			outputXml.append(output.writeValueOf("Status",String.valueOf(dataCode)));
			// Any non-negative status, not only zero, lists the thumbnails.
			if(dataCode >= 0)
			{
				ResultSet gedResultSet = (ResultSet) pStmt.getObject(7);
				int bufferSize = 512;
				outputXml.append("<ThumbNails>\n");
				while(gedResultSet.next())
				{
					outputXml.append("<ThumbNail>\n");
					StringBuffer imageDataStringBuffer = new StringBuffer();
					java.sql.Blob thumbnailBlob = gedResultSet.getBlob(1);
					// A NULL BLOB skips the ImageData element, so that ThumbNail carries only its
					// PageNo.
					InputStream bufferedInputStream = (thumbnailBlob == null) ? null : thumbnailBlob.getBinaryStream();
					if (bufferedInputStream != null)
					{
						byte[] tempBuffer = null;
						int byteStreamSize = -1;
						
						while (true)
						{
							tempBuffer = new byte[bufferSize];
							// read returns -1 only at end of stream. A short read, for example 200
							// bytes, is appended using that length alone.
							byteStreamSize = bufferedInputStream.read(tempBuffer);
							if (byteStreamSize == -1)
							{
								break;
							}
							// Each chunk is decoded with DatabaseTransactionServer.charSet and
							// appended to the text for this one thumbnail.
							imageDataStringBuffer.append(new String(tempBuffer, 0, byteStreamSize,DatabaseTransactionServer.charSet));
						}
						outputXml.append(output.writeValueOf("ImageData",imageDataStringBuffer.toString()));
						bufferedInputStream.close();
					}
					// getInt returns 0 for a NULL page number column.
					outputXml.append(output.writeValueOf("PageNo",String.valueOf(gedResultSet.getInt(2))));
					outputXml.append("</ThumbNail>\n");
				}
				gedResultSet.close();
				outputXml.append("</ThumbNails>\n");
			}
			else 
			{
				outputXml.append(output.writeValueOf("Error",JTSDBError.getMessage(dataCode,connection,userDatabaseId)));
			}
			
			outputXml.append(output.closeOutputFile("NGOGetThumbnail"));
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			errorDescription = e.getMessage();
		} // End SQL Exception
		catch(NumberFormatException e)
		{
			// Unlike the SQLException handler, this handler and the ones below do not log, and the
			// NullPointerException path leaves errorDescription null.
			errorCode    = -1012;
			errorDescription = e.getMessage();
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
				}
			}
			catch(Exception se){}// end Exception In Finally
			//if Exception Occured
			if(errorCode != 0)
			{
				// A nonzero code replaces the return, so the partly built outputXml is discarded.
				throw new JTSException(errorCode,errorDescription);
			}
		}
		
		return outputXml.toString();
	}

}
