/*
 * Fetches the stored annotation data of one document page by calling PRTGetDocPageBinData with the
 * user database id, host name, version, document index and page number read from the request. The
 * first result set gives a status. When that status is not negative, each row of the second result
 * set has its binary column read to bytes, decoded with the server charset and written as an
 * AnnotationData element. Exceptions become numeric codes and are raised as JTSException from the
 * finally block after the statement is closed.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetDocPageBinData extends NGOServerInterface
{
	/********************************************************************************
	 * 
	 * Sample Input XML
	 * <NGOGetDocPageBinData><CabinetName/><UserDBId></UserDBId><VolumeId
	 * /><DocumentIndex>699687</DocumentIndex><VersionNo>1.00</VersionNo>
	 * <PageNo>77, 112</PageNo></NGOGetDocPageBinData>
	 ********************************************************************************/
	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement callStmt = null;
		int errCode = 0;
		String errDescription = null;
		try
		{
			int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));

			// PageNo must be a single integer; any other text raises NumberFormatException and
			// ends as code -1012.
			int pageNo = Integer.parseInt(parser.getValueOf("PageNo"));
			String strVersion = parser.getValueOf("VersionNo");
			// Empty text becomes "0.0". Text with a dot keeps one digit after it: "1.00" has its
			// dot at index 1, so substring(0, 3) gives "1.0". Text without a dot, such as "2", is
			// kept whole.
			if ("".equals(strVersion))
				strVersion = "0.0";
			else
				strVersion = (strVersion.indexOf('.') < 0 ? strVersion : strVersion.substring(0, strVersion.indexOf('.') + 2));
			BigDecimal versionNo = new BigDecimal(strVersion);

			callStmt = con.prepareCall("exec PRTGetDocPageBinData ?,?,?,?,?");
			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.setBigDecimal(3, versionNo);

			callStmt.setInt(4, docIndex);
			callStmt.setInt(5, pageNo);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			callStmt.execute();
			int returnValue = 0;
			ResultSet resultSet = callStmt.getResultSet();
			if (resultSet != null)
			{
				// Every row is read, so the status is the first column of the last row; with no
				// rows it stays 0.
				while (resultSet.next())
				{
					returnValue = resultSet.getInt(1);
				}
			}
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetDocPageBinData"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(returnValue)));

			if (returnValue < 0)
			{
				// A negative status is reported as message text and the page data is not read.
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDbId)));
			}
			else
			{
				if (callStmt.getMoreResults())
				{
					resultSet = callStmt.getResultSet();

					while (resultSet.next())
					{
						int noread;
						byte[] rawData;
						StringBuffer annotationData = new StringBuffer();
						// A SQL NULL here gives a null stream, which leaves annotationData empty.
						InputStream remarksData = resultSet.getBinaryStream(1);
						if (remarksData != null)
						{
							// Read the data in chunks, decoded with the server charset
							ByteArrayOutputStream rawBytes = new ByteArrayOutputStream();
							do
							{
								// The stream is read in 512-byte chunks until read returns -1, and
								// the collected bytes are decoded once with the server charset.
								rawData = new byte[512];
								noread = remarksData.read(rawData);
								if (noread == -1)
									break;
								rawBytes.write(rawData, 0, noread);
							}
							while (true);
							annotationData.append(new String(rawBytes.toByteArray(), DatabaseTransactionServer.charSet));
							
						}
						// Non-empty text is written through writeValue, while a null stream or
						// zero bytes produce an empty AnnotationData through writeValueOf.
						if(annotationData!= null && annotationData.length()!= 0)  
				        	outputXML.append(generator.writeValue("AnnotationData",annotationData.toString()));
						else
							outputXML.append(generator.writeValueOf("AnnotationData", ""));
					}
				}
			}

			resultSet.close();
			resultSet = null;
			outputXML.append(generator.closeOutputFile("NGOGetDocPageBinData"));
			parser = null;
			generator = null;
		}// try
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			if (e.getErrorCode() == 0)
				errDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDescription = e.getMessage();
		}// catch
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;

		}// catch

		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}// catch

		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDescription = e.toString();
		}// catch
		catch (Error e)
		{
			errCode = -1000;
			errDescription = e.toString();

		}
		finally
		{
			try
			{
				if (callStmt != null)
					callStmt.close();
			}
			catch (Exception e)
			{
					

			}

			// The check runs inside finally, after the statement is closed, so every failure
			// reaches the caller as a JTSException with the mapped code.
			if (errCode != 0)
			{
				JTSException jtsex = new JTSException(errCode, errDescription);
				throw jtsex;
			}
		}// finally

		// Reached only when errCode is 0, and in that case outputXML was built in the try block.
		return outputXML.toString();

	}// execute

}// class
