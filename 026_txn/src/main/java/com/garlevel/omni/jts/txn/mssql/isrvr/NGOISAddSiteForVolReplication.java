/*
 * Calls the SQLAddSiteForVolReplication stored procedure with a volume index, a remote site and an
 * optional replicate path, and reports only its status as XML. The reply's root element is named
 * NGOISAddSiteForVolumeReplication. The cabinet's query timeout bounds the call. Errors are
 * logged, given numeric codes, and rethrown as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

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

public class NGOISAddSiteForVolReplication extends NGOServerInterface
{
	public NGOISAddSiteForVolReplication()
	{
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		CallableStatement pstmtAddSite = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try
		{
			ResultSet rs = null;
			int status = 0;			
			String cabinetName=parser.getValueOf("CabinetName");			
			pstmtAddSite = con.prepareCall("exec SQLAddSiteForVolReplication ?,?,?");
			pstmtAddSite.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			// RemoteSite is parsed as a short like VolumeIndex. Either failing to parse gives
			// -1012 before the procedure runs.
			pstmtAddSite.setShort(2,Short.parseShort(parser.getValueOf("RemoteSite")));
			String replicatePath = parser.getValueOf("ReplicatePath");
			// An empty ReplicatePath is sent as SQL NULL, and anything else is passed as given.
			if(replicatePath.equals(""))
				pstmtAddSite.setNull(3,java.sql.Types.CHAR);
			else
				pstmtAddSite.setString(3,replicatePath);						
			// The timeout value is per cabinet, taken from the server properties singleton.
			int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
			pstmtAddSite.setQueryTimeout(queryTimeout);
			pstmtAddSite.execute();
			rs = null;
			rs = pstmtAddSite.getResultSet();
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISAddSiteForVolumeReplication"));		
			// Status and Error are written only when a row comes back. With no result set or an
			// empty one, the reply is just the opening and closing elements.
			if(rs != null && rs.next())
			{
				status = rs.getInt(1);
				outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
				// A status of 0 writes Status alone. A non-zero status also writes the error text
				// from JTSDBError.
				if(status != 0)
					outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
			}	
			outputXml.append(gen.closeOutputFile("NGOISAddSiteForVolumeReplication"));
		}
		catch(SQLException e)
		{
			// Every SQL failure is reported as -1003 with the driver's message.
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1003;
			errStr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1000; errStr = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000; errStr = e.toString();
		}
		finally
		{
			// Closing comes first and ignores its own SQLException, and only then is a recorded
			// error thrown.
			try
			{
				if (pstmtAddSite != null) {
					pstmtAddSite.close();
					pstmtAddSite = null;
				}
			} catch (SQLException e) {
			}
			if (errCode != 0) {
				throw new JTSException(errCode, errStr);
			}
		} 
		return outputXml.toString();
	} 
}
