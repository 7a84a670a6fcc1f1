/*
 * Runs SQLFinaliseVolume for the request's VolumeIndex, parsed as a short, with the query timeout
 * looked up for the request's cabinet. The output XML holds the status from the first result row,
 * if there is one. It also holds an Error text from JTSDBError when that status is nonzero. Each
 * kind of failure is logged and mapped to its own JTSException code, which is thrown after the
 * statement is closed.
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

public class NGOISFinaliseVolume extends NGOServerInterface
{

	public String execute(Connection dbCon,XMLParser objXMLParser,XMLGenerator objXMLGen) throws JTSException
	{
		CallableStatement stmt = null;
		StringBuffer sbOP = null ;
		String strMessage = null;
		int iErrCode = 0;
		ResultSet objResultSet = null;
		try
		{
			int iStatus = 0;
			String strCabinetName = objXMLParser.getValueOf ( "CabinetName" ) ;
			stmt = dbCon.prepareCall("exec "+"SQLFinaliseVolume"+" ?");
			// For example, a VolumeIndex of "7" binds 7, while "abc" or "70000" ends as -1012.
			stmt.setShort(1, Short.parseShort(objXMLParser.getValueOf("VolumeIndex")));
			objResultSet=null;
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			stmt.execute();
			objResultSet = stmt.getResultSet();
			sbOP = new StringBuffer(500) ;
			sbOP.append(objXMLGen.createOutputFile("NGOISFinaliseVolume")); 
			iStatus = 0;
			// The status is taken only from the first row; with no row, the reply carries no
			// Status element.
			if ( objResultSet != null && objResultSet.next())
			{
				iStatus = objResultSet.getInt(1);
				sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}

			if(iStatus != 0)
				sbOP.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));

			sbOP.append(objXMLGen.closeOutputFile("NGOISFinaliseVolume")); 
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
			// For example, a SQLException from execute reaches here as -1003 with the driver's
			// message.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		// sbOP is set only on the success path; when an exception occurred, finally has already
		// thrown.
		return sbOP.toString();

	}
}
