/*
 * Calls the SQLChangeCommitType stored procedure for a volume, client site, remote site and commit
 * type, and gathers two result sets into an XML reply. The first result set gives a status, with
 * an Error text when it is non-zero. If the procedure returns a second result set, its first row
 * adds volume block index, block path, old commit type and site path. The cabinet's timeout bounds
 * the call. Failures are logged and rethrown as JTSException with a code after the statement is
 * closed.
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

public class NGOISChangeCommitType extends NGOServerInterface
{
	public NGOISChangeCommitType()
	{
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		CallableStatement pstmtChngComtType = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try
		{				
			ResultSet rsRow = null;			
			int status = 0;
			String cabinetName=parser.getValueOf("CabinetName");		
			pstmtChngComtType = con.prepareCall("exec SQLChangeCommitType ?,?,?,?");
			// The three shorts are bound to positions 1 to 3. Any of them failing to parse yields
			// -1012.
			pstmtChngComtType.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			pstmtChngComtType.setShort(2,Short.parseShort(parser.getValueOf("ClientSite")));
			pstmtChngComtType.setShort(3,Short.parseShort(parser.getValueOf("RemoteSite")));
			// CommitType is trimmed before binding, so " Y " is sent as "Y". A null value here
			// throws NullPointerException, reported as -1001.
			pstmtChngComtType.setString(4,parser.getValueOf("CommitType").trim());			
			pstmtChngComtType.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			pstmtChngComtType.execute();
			rsRow = null;			
			rsRow = pstmtChngComtType.getResultSet();
			status = 0;
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISChangeCommitType"));			
			// No first result set, or an empty one, leaves status at 0 and writes no Status
			// element.
			if(rsRow != null && rsRow.next())
			{
				status = rsRow.getInt(1);
				outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
			}			
			if(status != 0)
				outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));				
			// getMoreResults closes the first result set and returns true only when the next
			// result is a result set. An update count or the end of the results skips this block.
			if(pstmtChngComtType.getMoreResults())
			{
				rsRow = pstmtChngComtType.getResultSet();
				if(rsRow.next())
				{
					// These strings are written as returned, without trimming or NULL handling,
					// unlike the add-document calls.
					outputXml.append(gen.writeValueOf("VolBlockIndex", String.valueOf(rsRow.getShort(1))));
					outputXml.append(gen.writeValueOf("VolBlockPath",rsRow.getString(2)));					
					outputXml.append(gen.writeValueOf("OldCommitType", rsRow.getString(3)));										
					outputXml.append(gen.writeValueOf("SitePath", rsRow.getString(4)));
				}
			}
			outputXml.append(gen.closeOutputFile("NGOISChangeCommitType"));
		}
		catch(SQLException e)
		{

			// SQL failures, including one raised while moving to the second result set, become
			// -1003 with the driver's message.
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
			// The statement is always closed before any error is thrown, and close failures are
			// ignored.
			try
			{
				if(pstmtChngComtType != null)
				{
					pstmtChngComtType.close();
					pstmtChngComtType = null;
				}
			}
			catch(SQLException e) {}
			if(errCode != 0)
				throw new JTSException(errCode, errStr);
		}
		return outputXml.toString();
	} 
}
