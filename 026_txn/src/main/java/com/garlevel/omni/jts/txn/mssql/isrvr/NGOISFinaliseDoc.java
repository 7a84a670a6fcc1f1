/*
 * Calls SQLFinaliseDoc with seven request values in placeholder order: volume index, client site,
 * document index, document flag, lock-check flag, user id and process id. The first result row
 * gives a status, the user holding the lock and a process id. All three are written to output XML
 * under the root name NGOISFinalizeDoc, with an Error text for a nonzero status. Failures are
 * logged and turned into a JTSException once the statement is closed.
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

public class NGOISFinaliseDoc extends NGOServerInterface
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
			stmt = dbCon.prepareCall("exec " + "SQLFinaliseDoc" + " ?,?,?,?,?,?,?");

			stmt.setShort(1,Short.parseShort(objXMLParser.getValueOf("VolumeIndex")));
			stmt.setShort(2,Short.parseShort(objXMLParser.getValueOf("ClientSite")));
			// DocumentIndex and UserId are bound as ints and the other numeric values as shorts;
			// any parse failure ends in -1012.
			stmt.setInt(3, Integer.parseInt(objXMLParser.getValueOf("DocumentIndex")));
			// DocumentFlag is trimmed of surrounding spaces before binding. A null value would
			// raise NullPointerException, which is reported as -1001.
			stmt.setString(4, objXMLParser.getValueOf("DocumentFlag").trim());
			stmt.setShort(5, Short.parseShort(objXMLParser.getValueOf("CheckLock")));
			stmt.setInt(6, Integer.parseInt(objXMLParser.getValueOf("UserId")));
			stmt.setShort(7, Short.parseShort(objXMLParser.getValueOf("ProcessId")));
			objResultSet=null;
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			stmt.execute();
			objResultSet = stmt.getResultSet();
			sbOP = new StringBuffer(500) ;
			// The root element is spelled NGOISFinalizeDoc, with a z, both here and at the close,
			// so readers of this reply must look for that name.
			sbOP.append(objXMLGen.createOutputFile("NGOISFinalizeDoc"));
			/* The result set holds status, 'LockByUser' and 'ProcessId' */
			iStatus = 0;
			if ( objResultSet != null && objResultSet.next())
			{
				iStatus = objResultSet.getInt(1);
				sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}

			if(iStatus != 0)
				sbOP.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));

			// LockByUser and ProcessId are read from columns 2 and 3 of the same row that supplied
			// the status.
			sbOP.append(objXMLGen.writeValueOf("LockByUser",String.valueOf(objResultSet.getInt(2))));
            sbOP.append(objXMLGen.writeValueOf("ProcessId",String.valueOf(objResultSet.getShort(3))));
			sbOP.append(objXMLGen.closeOutputFile("NGOISFinalizeDoc")) ;
		}
		catch ( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iErrCode = -1003;
			strMessage = sqle.getMessage() ;
		}

		catch ( NumberFormatException nfe )
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			iErrCode = -1012;
		}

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
			catch (SQLException ignored) {}
			// Only a nonzero code throws; on success the finally block just closes the statement
			// and the built XML is returned.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		return sbOP.toString();

	}
}
