/*
 * Deletes a version of a document through the PRTDeleteDocVersion stored procedure and returns an
 * XML reply. execute reads the request values, binds them together with the server host name, runs
 * the call, and then turns two returned cursors into flat delimited strings, but only when the
 * procedure status is non-negative. A failure does not come back as XML: each catch sets a status
 * code and message, and the finally block closes the statement and throws JTSException when a code
 * was set.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles a client request for deleting document versions of the given document.
 */
public class NGODeleteDocumentVersion extends NGOServerInterface
{
	public String execute(Connection con, XMLParser sinput, XMLGenerator soutput) throws JTSException
	{
    	StringBuffer sOutXml = null;
		CallableStatement cstmt = null;
		int DBStatus = 0;
		String DBError = null;

    	try
    	{
			String cabinetName = sinput.getValueOf("CabinetName");

			int userDBId = Integer.parseInt(sinput.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(sinput.getValueOf("DocumentIndex"));
			String versionNo = sinput.getValueOf("VersionNo");
			// keep only one digit after the decimal point
			versionNo = (versionNo.indexOf('.') < 0 ? versionNo : versionNo.substring(0,versionNo.indexOf('.')+2));
			// Example: in "3.25" the dot is at index 1, so substring(0,3) gives "3.2". "3" has no
			// dot and is kept as it is. Input that ends in the dot, such as "3.", makes substring
			// run past the end, and the resulting exception is reported as status -1000.
			BigDecimal versionNumber = new BigDecimal(versionNo);
			String deleteOlderFlag = sinput.getValueOf("DeleteOlder");
			// An empty DeleteOlder becomes the '\0' marker, which is bound below as SQL NULL
			// rather than as a character.
			char deleteOlder = deleteOlderFlag.equals("") ? '\0' : deleteOlderFlag.charAt(0);
            
			cstmt = con.prepareCall("{call PRTDeleteDocVersion(?,?,?,?,?,?,?,?)}");

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.setInt(3, docIndex);
			cstmt.setBigDecimal(4, versionNumber);
            
            if(deleteOlder != '\0')
                cstmt.setString(5, String.valueOf(deleteOlder));
            else
                cstmt.setNull(5, java.sql.Types.CHAR);
			
			cstmt.registerOutParameter(6, java.sql.Types.INTEGER);
			// Parameters 7 and 8 come back as cursors, which are read after execution with
			// getObject and cast to ResultSet.
			cstmt.registerOutParameter(7, -10);
			cstmt.registerOutParameter(8, -10);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sinput.getValueOf("CabinetName")));

			cstmt.execute();

			String imgVolIndexXml = new String();
			StringBuffer imgVolIndexBuffer = new StringBuffer();
			ResultSet imgVolResultSet = null;
			ResultSet colResultSet = null;
			int procStatus = cstmt.getInt(6);


			// The cursors are read only for a non-negative status. On a negative status both
			// strings stay empty and are not written to the reply.
			if(procStatus >= 0)
			{
				imgVolResultSet = (ResultSet) cstmt.getObject(7);
				if (imgVolResultSet != null)
				{
					// Each row appends "col1#col2,", so two rows give "a#b,c#d,". A NULL column
					// adds an empty string but still gets its separators.
					while(imgVolResultSet.next())
					{
						String str = imgVolResultSet.getString(1);
						imgVolIndexBuffer.append(imgVolResultSet.wasNull() ? "" : str.trim());
						imgVolIndexBuffer.append("#");
						str = imgVolResultSet.getString(2);
						imgVolIndexBuffer.append(imgVolResultSet.wasNull() ? "" : str.trim());
						imgVolIndexBuffer.append(",");
					}
					imgVolResultSet.close();
				}
			}
			imgVolIndexXml = new String(imgVolIndexBuffer);

			String isIndexXml = new String();
			StringBuffer isIndexBuffer = new StringBuffer();
			if(procStatus >= 0)
			{
				colResultSet = (ResultSet) cstmt.getObject(8);

				if (colResultSet != null)
				{
					// Only the first column is read, and each value is followed by "#", giving for
					// example "x#y#".
					while(colResultSet.next())
					{
						String str = colResultSet.getString(1);
						isIndexBuffer.append(colResultSet.wasNull() ? "" : str.trim());
						isIndexBuffer.append("#");
					}
					colResultSet.close();
				}
			}

			isIndexXml = new String (isIndexBuffer);

			sOutXml = new StringBuffer(500);
			sOutXml.append(soutput.createOutputFile("NGODeleteDocumentVersion"));
			sOutXml.append(soutput.writeValueOf("Status", String.valueOf(procStatus)));

			if(procStatus < 0)
			{
				// A negative status is turned into a message looked up from the status code, the
				// connection and the user.
				String statusError = JTSDBError.getMessage(procStatus, con, userDBId);
				sOutXml.append(soutput.writeValueOf("Error",statusError));
			}
			else
			{
				sOutXml.append(soutput.writeValueOf("ImageVolumeIndex",imgVolIndexXml));
				sOutXml.append(soutput.writeValueOf("ISIndex", isIndexXml));
			}

			sOutXml.append(soutput.closeOutputFile("NGODeleteDocumentVersion"));
			cstmt.close();
			cstmt = null;

		}
		catch(SQLException sqlerror)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlerror);
			DBStatus = -1003;
			// Vendor code 0 with SQL state 08S01 takes its message from JTSSQLError and appends
			// the state. Any non-zero vendor code uses the driver's own message.
			if(sqlerror.getErrorCode() == 0 )
				{
					if(sqlerror.getSQLState().equalsIgnoreCase("08S01"))
					{
            					  	JTSSQLError sqlerrorobj = new JTSSQLError(sqlerror.getSQLState());
            					  	DBError = sqlerrorobj.getMessage();
            					  	DBError = (new StringBuffer()).append(DBError).append("(SQL State : ").append(sqlerror.getSQLState()).append(")").toString();
					}
				}
			else
				DBError = sqlerror.getMessage();
		}
		catch (NumberFormatException numbererror)
		{
			// A non-numeric UserDBId or DocumentIndex, or version text that BigDecimal rejects,
			// ends up here as -1012.
			DBStatus = -1012;
		}
		catch(java.lang.NullPointerException nperror)
		{
			DBStatus = -1001;
		}
		catch(Exception exp)
		{
			DBError = exp.toString();
			DBStatus = -1000;
		}
		catch(Error psrerror)
		{
			DBError = psrerror.toString();
			DBStatus = -1000;
		}
		finally
		{
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception Exc){}

			// The throw comes from finally, after the close, so the return below runs only when no
			// handler set a status.
			if(DBStatus != 0)
			{
				throw new JTSException(DBStatus,DBError);
			}

		}
		return sOutXml.toString();
	}
}
