/*
 * Runs SQLDeleteVolumeReplicaFromDB for the volume index and remote site given in the request,
 * both parsed as shorts. It returns output XML whose Status comes from the first result row, with
 * an Error text when that status is nonzero. Any exception or error is logged and rethrown as a
 * JTSException carrying a fixed code.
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

public class NGOISDeleteVolumeReplicaFromDB extends NGOServerInterface
{
	public String execute(Connection dbCon,XMLParser objXMLParser,XMLGenerator objXMLGen) throws JTSException
	{
		CallableStatement stmt = null;
		StringBuffer sbOP = null ;
		String strMessage = null;
		int iErrCode = 0;
		ResultSet rs = null;
		try
		{
			int iStatus = 0;
			String strCabinetName = objXMLParser.getValueOf ( "CabinetName" ) ;
			stmt = dbCon.prepareCall("exec "+"SQLDeleteVolumeReplicaFromDB"+" ?,?");
			// The binding order must match the placeholders: volume index first, remote site
			// second.
			stmt.setShort(1,Short.parseShort(objXMLParser.getValueOf("VolumeIndex")));
			stmt.setShort(2,Short.parseShort(objXMLParser.getValueOf("RemoteSite")));
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));			
			stmt.execute();
			rs = stmt.getResultSet();
			sbOP = new StringBuffer(500) ;
			sbOP.append(objXMLGen.createOutputFile("NGOISDeleteVolumeReplicaFromDB"));
			iStatus=0;
			// If no row comes back, the reply has neither Status nor Error, and the method still
			// succeeds.
			if ( rs != null && rs.next() )
			{
				iStatus = rs.getInt(1);
				sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}
			
			if(iStatus != 0)
				sbOP.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));

			sbOP.append(objXMLGen.closeOutputFile("NGOISDeleteVolumeReplicaFromDB")) ;
		}

		/* Catch block to handle any SQL Exception */
		catch ( SQLException sqle )
		{
			// The driver's message is kept so the JTSException shows why the SQL call failed.
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iErrCode = -1003;
			strMessage = sqle.getMessage() ;
		}

		/* Catch block to handle any Number Format Exception */
		catch ( NumberFormatException nfe )
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			iErrCode = -1012;
		}

		/* Catch block to handle any NULL Pointer Exception */
		catch ( NullPointerException npe )
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			iErrCode = -1001;
		}

		catch ( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			iErrCode = -1000;
			strMessage = ex.toString();
		}
		
		catch(Error err)
		{
			// Errors such as OutOfMemoryError are caught too and reported as -1000 with their
			// toString text.
			DatabaseTransactionServer.errorlog.debug("",err);
			iErrCode = -1000;
			strMessage = err.toString();
		}
		finally
		{
			try
			{
				if (stmt != null )
				{
					stmt.close();
					stmt = null ;
				}
			}
			catch (SQLException ignored) {}
			// The code set by whichever catch ran is thrown here, after the statement has been
			// closed.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		return sbOP.toString();

	}
}
