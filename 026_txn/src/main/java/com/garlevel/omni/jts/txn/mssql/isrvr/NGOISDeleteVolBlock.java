/*
 * Deletes one volume block through the SQLDeleteVolBlock procedure, passing the volume index, site
 * id and block index parsed as shorts from the request. The first result row supplies a status, a
 * version string, a disk id and an old volume id, which are written to the output XML in that
 * order. An Error text is added when the status is nonzero. Any failure, including a value that
 * does not fit a short, is logged and turned into a JTSException after the statement is closed.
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

public class NGOISDeleteVolBlock extends NGOServerInterface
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
			int dwStatus = 0;
			int iStatus = 0;
			String strCabinetName = objXMLParser.getValueOf ( "CabinetName" ) ;
			stmt = dbCon.prepareCall("exec " + "SQLDeleteVolBlock" + " ?,?,?");
			// Short.parseShort rejects text outside -32768 to 32767, so a value such as 40000 ends
			// in error code -1012.
			stmt.setShort(1,Short.parseShort(objXMLParser.getValueOf("VolumeIndex")));
			stmt.setShort(2,Short.parseShort(objXMLParser.getValueOf("SiteId")));
			stmt.setShort(3,Short.parseShort(objXMLParser.getValueOf("VolBlockIndex")));
			char []cObjVer = null;
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			stmt.execute();
			rs = stmt.getResultSet();
			sbOP = new StringBuffer(500) ;
			sbOP.append(objXMLGen.createOutputFile("NGOISDeleteVolBlock"));
			iStatus=0;
			// Status is written only when a row is returned; otherwise iStatus stays 0 and no
			// Error element is added.
			if ( rs != null && rs.next() )
			{
				iStatus = rs.getInt(1);
				sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}

			if(iStatus != 0)
				sbOP.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));

			// Columns 2 to 4 are read from the same row that supplied the status.
			String strVer = rs.getString(2);
			String strOldVer = "";
			// A SQL NULL version becomes an empty string, and any other value is trimmed of
			// padding.
			if(rs.wasNull())
				strOldVer = "";
			else
				strOldVer = strVer.trim();
			
			sbOP.append(objXMLGen.writeValueOf("Version",strOldVer));
			// getShort gives 0 for a SQL NULL, so a missing disk or volume id appears as "0".
			sbOP.append(objXMLGen.writeValueOf("DiskId",String.valueOf(rs.getShort(3))));
			sbOP.append(objXMLGen.writeValueOf("OldVolumeId",String.valueOf(rs.getShort(4))));
			sbOP.append(objXMLGen.closeOutputFile("NGOISDeleteVolBlock")) ;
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
			// Closing the statement also closes its current result set under JDBC, so rs needs no
			// separate close.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		return sbOP.toString();

	}
}
