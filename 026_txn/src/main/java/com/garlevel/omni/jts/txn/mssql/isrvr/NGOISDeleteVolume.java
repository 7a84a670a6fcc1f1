/*
 * Deletes a volume by calling SQLDeleteVolume with the request's VolumeIndex as a short. The first
 * row of the returned result set carries a status code, which is written as Status. A nonzero code
 * also adds the matching Error text from JTSDBError. Failures are logged and mapped to
 * JTSException codes: -1003 for SQL, -1012 for number format, -1001 for null pointer, and -1000
 * for anything else.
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

public class NGOISDeleteVolume extends NGOServerInterface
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
			stmt = dbCon.prepareCall("exec " + "SQLDeleteVolume" + " ?");
			stmt.setShort(1,Short.parseShort(objXMLParser.getValueOf("VolumeIndex")));						
			// The timeout is chosen per cabinet, looked up in ServerProperty by the request's
			// CabinetName value.
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			stmt.execute();
			rs = stmt.getResultSet();
			sbOP = new StringBuffer(500) ;
			sbOP.append(objXMLGen.createOutputFile("NGOISDeleteVolume"));
			iStatus=0;
			// With no result set or no row, the output holds no Status element. The status then
			// counts as 0, so no Error is written either.
			if ( rs != null && rs.next() )
			{
				iStatus = rs.getInt(1);
				sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}

			if(iStatus != 0)
				sbOP.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));

			sbOP.append(objXMLGen.closeOutputFile("NGOISDeleteVolume")) ;
		}
		/* Catch block to handle any SQL Exception */
		catch ( SQLException sqle )
		{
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

		/* Catch block to handle any Exception */
		catch ( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			iErrCode = -1000;
			strMessage = ex.toString();
		}
		
		catch(Error err)
		{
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
			/* Catch block to ignore any SQL Exception during closing of the statement */
			catch (SQLException ignored) {}		
			// The exception is thrown only after the statement is closed. The return below is
			// therefore reached only on success, when sbOP has been built.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		return sbOP.toString();

	}
}
