/*
 * Fetches replica deletion details for one volume at one replication site via
 * ISOraReportPkg.DBGetDeleteVolumeReplicaInfo and returns them as XML. execute binds VolumeIndex
 * and ReplicationSite as inputs 1 and 2, registers five outputs and runs the call with the
 * cabinet's query timeout. Status from parameter 7 is written first, then NoOfBlocks,
 * RemoteSiteAddress and PortId. Cursor rows become ISIdPath elements only when Status is 0. Any
 * caught exception or error is logged, the statement is closed, and a JTSException carries the
 * mapped code.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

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
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOISGetDeleteVolumeReplicaInfo extends NGOServerInterface
{
	public	String	 execute(Connection con,XMLParser objXMLParser,XMLGenerator objXMLGen) throws JTSException
	{
		int     err_code = 0;
		String  err_msg = null;
		StringBuffer    strXMLOutput = null;
		ResultSet   objResultSet = null;
		CallableStatement   objCallableStatement = null;
		try
		{
			int 	nVolumeIndex = 0;
			int 	nReplicationSite = 0;
			int 	nStatus = 0;

			String strCabinetName = objXMLParser.getValueOf("CabinetName");

			String  strQuery = "{call ISOraReportPkg.DBGetDeleteVolumeReplicaInfo(?,?,?,?,?,?,?)}";
			objCallableStatement    =   con.prepareCall(strQuery);

			nVolumeIndex    =   Short.parseShort(objXMLParser.getValueOf("VolumeIndex"));
			// Both inputs go through parseShort. If either one is null, non-numeric or beyond the
			// short range, the call ends with -1012 before anything executes.
			nReplicationSite = Short.parseShort(objXMLParser.getValueOf("ReplicationSite"));

			objCallableStatement.setShort(1,(short)nVolumeIndex);
			objCallableStatement.setShort(2,(short)nReplicationSite);
			objCallableStatement.registerOutParameter(3,Types.INTEGER);
			objCallableStatement.registerOutParameter(4,Types.CHAR);
			objCallableStatement.registerOutParameter(5,Types.SMALLINT);
			objCallableStatement.registerOutParameter(6,OracleTypes.CURSOR);
			objCallableStatement.registerOutParameter(7,Types.INTEGER);

			objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			objCallableStatement.execute();

			strXMLOutput	=	new	StringBuffer(500);
			strXMLOutput.append(objXMLGen.createOutputFile("NGOISGetDeleteVolumeReplicaInfo"));


			nStatus = objCallableStatement.getInt(7);
			strXMLOutput.append(objXMLGen.writeValueOf("Status",String.valueOf(nStatus)));

			if( nStatus != 0 )
				strXMLOutput.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(nStatus)));

			// NoOfBlocks is emitted even when Status is non-zero, and a NULL there reads as 0.
			strXMLOutput.append(objXMLGen.writeValueOf("NoOfBlocks",String.valueOf(objCallableStatement.getInt(3))));

			String  remoteSiteAddress	=	objCallableStatement.getString(4);
			// wasNull must come straight after getString(4) to test that column. A null address
			// reaches writeValueOf as null; otherwise it is trimmed.
			strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteAddress",objCallableStatement.wasNull()?null:remoteSiteAddress.trim()));

			strXMLOutput.append(objXMLGen.writeValueOf("PortId",String.valueOf(objCallableStatement.getShort(5))));

			if( nStatus == 0 )
			{
				objResultSet = (ResultSet)objCallableStatement.getObject(6);
				if( objResultSet != null )
				{
					String  strPath = "";

					while(objResultSet.next())
					{
						strXMLOutput.append("<ISIdPath>\n");
						strXMLOutput.append(objXMLGen.writeValueOf("Id",String.valueOf(objResultSet.getShort(1))));
						strPath	=	objResultSet.getString(2);
						strXMLOutput.append(objXMLGen.writeValueOf("Path",(objResultSet.wasNull()?"":strPath.trim())));
						strXMLOutput.append("</ISIdPath>\n");
					}
					// An empty cursor produces no ISIdPath elements and is still closed here.
					objResultSet.close();
				}

			}

			strXMLOutput.append(objXMLGen.closeOutputFile("NGOISGetDeleteVolumeReplicaInfo"));
		}
		catch(SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			err_code = -1003;
			err_msg = ex.getMessage();
		}
		catch(NumberFormatException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			err_code = -1012;
		}
		catch(NullPointerException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			err_code = -1001;
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			err_code = -1000;
			err_msg = ex.toString();
		}
		catch(Error ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			err_code = -1000;
			err_msg = ex.toString();
		}
		finally
		{
			// Close failures are swallowed so they cannot mask the reply or the recorded error
			// code.
			try
			{
				if( objCallableStatement != null )
				{
					objCallableStatement.close();
					objCallableStatement = null;
				}
			}
			catch(SQLException ex)
			{
			}
		}

		// err_code is non-zero only if a handler ran; otherwise the reply built in the try block
		// is returned.
		if( err_code != 0 )
			throw new JTSException(err_code,err_msg);
		return	strXMLOutput.toString();
	}
}
