/*
 * Calls SQLCreateVolumeReplica with a volume index, a remote site and a remote path, and writes
 * the status, remote site address and port from the result row into reply XML. An empty path is
 * sent as NULL and a one-character path is padded with a space. Column reads are guarded by
 * hasRow, so an empty result still produces a closed reply. Only exception codes are thrown from
 * the finally block, because retVal is cleared once the XML is complete.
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
import java.sql.Types;

public class NGOISCreateVolumeReplica extends NGOServerInterface
{
	private static final String FUNC_CALL="exec SQLCreateVolumeReplica ?,?,?";
	static final private String TXN_NAME="NGOISCreateVolumeReplica";
	/**
	 * XML is returned with the procedure's status. Any other failure leaves the finally block as a
	 * JTSException with the mapped code.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		CallableStatement oStmt=null;
		int retVal=0;
		String errStr=null;
		StringBuffer outputXmlString = null;
		try
		{			
			ResultSet rs 								=null;
			int  volumeId								=0;
			int  whichSite								=0;
			String sActualProcCall						=FUNC_CALL;
			outputXmlString 							= null;
			String sCabinetName 						= parser.getValueOf("CabinetName");	
			oStmt 										= con.prepareCall(sActualProcCall);
			
 			// Both the index and the site must parse as shorts, otherwise the call ends with
 			// -1012.
 			oStmt.setShort(1, (Short.parseShort(parser.getValueOf("VolumeIndex"))));
 			oStmt.setShort(2, (Short.parseShort(parser.getValueOf("RemoteSite"))));
 			String sRemotePath=parser.getValueOf("RemotePath");
 			// An empty RemotePath becomes a CHAR NULL, "X" is sent as "X ", and longer paths go
 			// unchanged. A null from getValueOf makes equals throw, ending with -1001.
 			if(sRemotePath.equals("")) 
 			{
 			    oStmt.setNull(3, Types.CHAR);                         
 			}
 			else if (sRemotePath.length() != 1) 
 			{
 			    oStmt.setString(3, sRemotePath);              
 			}
 			else 
 			{
 			    oStmt.setString(3, sRemotePath + " ");
 			} 			
 				
 			rs = null;
			//Query timeout configured for the cabinet
			oStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			oStmt.execute(); 
			rs = oStmt.getResultSet();
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(generator.createOutputFile(TXN_NAME));
			// hasRow remembers whether the first row exists, so columns 2 and 3 are read only when
			// a current row is present.
			boolean hasRow = rs != null && rs.next();
			if (hasRow) 
			{
				retVal 								= rs.getInt(1);
				outputXmlString.append(generator.writeValueOf("Status", String.valueOf(retVal)));
			}		
			// A nonzero status adds the mapped Error text. It stays in the reply and is not
			// thrown.
			if (retVal != 0) 
			{			
				outputXmlString.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal)));			
			}
		
		// With no row, the reply holds just the opening and closing elements and retVal is still
		// 0.
		if (hasRow)
		{
		String remoteSiteAddress 	= rs.getString(2);
		// wasNull checks the getString just above, so a SQL NULL address becomes "" and trim is
		// never called on null.
		outputXmlString.append(generator.writeValueOf("RemoteSiteAddress", rs.wasNull() ? "" : remoteSiteAddress.trim()));

		// Under JDBC, getShort yields 0 for a NULL port.
		int PortId					= rs.getShort(3);
		outputXmlString.append(generator.writeValueOf("PortId", String.valueOf(PortId)));
		}
		outputXmlString.append(generator.closeOutputFile(TXN_NAME));				
		// The status is in the reply, so it is not thrown as well.
		retVal = 0;
		}
		catch (SQLException e) 
		{ 
			// Codes set here survive to the finally block, because the line that clears retVal is
			// skipped when an exception is thrown.
			DatabaseTransactionServer.errorlog.debug("",e);
			retVal = -1003; 
			errStr 		= e.getMessage(); 
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); 
			retVal = -1012; 
		}
 		catch (NullPointerException e)
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			retVal = -1001; 
		}
		catch (Exception e)
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			retVal = -1000; 
			errStr = e.toString(); 
		} 
		catch (Error e) 
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			retVal = -1000; 
			errStr = e.toString(); 
		}
		finally 
		{
			try 
			{
				if (oStmt != null) 
				{
					oStmt.close(); 
					oStmt = null;
				}
			}
			catch (SQLException e) 
			{
				
			} 
			if (retVal != 0) throw new JTSException(retVal, errStr); 
		}
		return outputXmlString.toString();
	}  
}
