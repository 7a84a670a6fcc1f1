/*
 * Resolves where a document can be read from a remote site by calling
 * ISOraDocPkg.DBGetDocForRemoteAccess, and reports the result as XML. execute binds VolumeIndex,
 * DocumentIndex and an optional UserIndex as inputs 1 to 3, registers nine outputs and runs the
 * call with the cabinet's query timeout. The reply lists Status from parameter 12, then the remote
 * site id, address and port, the volume block id and path, the document's offset and size, and the
 * remote site name. There is no cursor, so every field is written whatever the status.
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
import java.sql.SQLException;
import java.sql.Types;

public	class	NGOISGetDocForRemoteAccess	extends NGOServerInterface
{
	public	String	 execute(Connection con , XMLParser objXMLParser, XMLGenerator objXMLGen) throws	JTSException
	{
		int     err_code = 0;
		String  err_msg = null;
		StringBuffer    strXMLOutput = null;
		CallableStatement   objCallableStatement = null;
		try
		{
			int 	nVolumeIndex = 0;
			int 	nDocumentIndex = 0;
			int 	nStatus = 0;

			String strCabinetName = objXMLParser.getValueOf("CabinetName");

			String strQuery = "{call ISOraDocPkg.DBGetDocForRemoteAccess(?,?,?,?,?,?,?,?,?,?,?,?)}";
			objCallableStatement = con.prepareCall(strQuery);

			nVolumeIndex    =   Short.parseShort(objXMLParser.getValueOf("VolumeIndex"));
			// DocumentIndex uses Integer.parseInt and accepts the full int range, while
			// VolumeIndex is limited to a short. If either fails to parse, the result is -1012.
			nDocumentIndex    =   Integer.parseInt(objXMLParser.getValueOf("DocumentIndex"));

            String strUserIndex = objXMLParser.getValueOf("UserIndex");
            // An empty UserIndex binds SQL NULL to parameter 3. If getValueOf returned null,
            // equals would throw NullPointerException and the call would fail with -1001.
            if (strUserIndex.equals(""))
                objCallableStatement.setNull(3,Types.CHAR);
            else
                objCallableStatement.setString(3,strUserIndex);

			// Inputs may be bound in any order before execute; only the position numbers must
			// match the procedure's parameter list.
			objCallableStatement.setShort(1,(short)nVolumeIndex);
			objCallableStatement.setInt(2,nDocumentIndex);
			objCallableStatement.registerOutParameter(4,Types.SMALLINT);
			objCallableStatement.registerOutParameter(5,Types.CHAR);
			objCallableStatement.registerOutParameter(6,Types.SMALLINT);
			objCallableStatement.registerOutParameter(7,Types.SMALLINT);
			objCallableStatement.registerOutParameter(8,Types.CHAR);
			objCallableStatement.registerOutParameter(9,Types.INTEGER);
			objCallableStatement.registerOutParameter(10,Types.INTEGER);
			objCallableStatement.registerOutParameter(11,Types.CHAR);
			objCallableStatement.registerOutParameter(12,Types.INTEGER);

			objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			objCallableStatement.execute();

			strXMLOutput    =   new    StringBuffer(500);
			strXMLOutput.append(objXMLGen.createOutputFile("NGOISGetDocForRemoteAccess"));


			// A non-zero status, for example 7, adds an Error element with JTSDBError's text for
			// 7, but the remaining fields are still read and written.
			nStatus = objCallableStatement.getInt(12);
			strXMLOutput.append(objXMLGen.writeValueOf("Status",String.valueOf(nStatus)));

			if(nStatus != 0)
				strXMLOutput.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(nStatus)));

			strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteId",String.valueOf(objCallableStatement.getShort(4))));

			String	strPath = objCallableStatement.getString(5);
			// Each wasNull check must sit right after its getString so that it tests that column.
			// A null address or block path is passed on as null.
			strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteAddress",objCallableStatement.wasNull()?null:strPath.trim()));

			strXMLOutput.append(objXMLGen.writeValueOf("RemotePortId",String.valueOf(objCallableStatement.getShort(6))));
			strXMLOutput.append(objXMLGen.writeValueOf("RemoteVolBlockId",String.valueOf(objCallableStatement.getShort(7))));

			String strTempPath	=	objCallableStatement.getString(8);
			strXMLOutput.append(objXMLGen.writeValueOf("RemoteVolBlockPath",objCallableStatement.wasNull()?null:strTempPath.trim()));

			strXMLOutput.append(objXMLGen.writeValueOf("DocumentOffset",String.valueOf(objCallableStatement.getInt(9))));
			strXMLOutput.append(objXMLGen.writeValueOf("DocumentSize",String.valueOf(objCallableStatement.getInt(10))));

			String  strTempRemoteSiteName =   objCallableStatement.getString(11);
			// Unlike the address and block path, a null site name is written as an empty string.
			strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteName" , objCallableStatement.wasNull() ? "" : strTempRemoteSiteName.trim()));

			strXMLOutput.append(objXMLGen.closeOutputFile("NGOISGetDocForRemoteAccess"));
		}
		catch(SQLException ex)
		{
			// Handlers run narrowest first. NumberFormatException and NullPointerException must
			// precede Exception, or the compiler rejects them as unreachable.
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

		if( err_code != 0 )
			throw new JTSException(err_code,err_msg);
		return	strXMLOutput.toString();
	}
}
