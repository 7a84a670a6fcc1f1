/*
 * Removes a document held at a remote site through SQLDeleteDocFromRemoteSite, passing the volume
 * index, document index and client site. The procedure's status is written as Status, with mapped
 * Error text when it is nonzero. Because retVal is not reset, any nonzero status or exception code
 * makes the finally block throw a JTSException instead of returning the XML. A missing result set
 * or row counts as status 0.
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

public class NGOISDeleteDocFromRemoteSite extends NGOServerInterface
{
	private static final String FUNC_CALL="exec SQLDeleteDocFromRemoteSite ?,?,?";
	static final private String TXN_NAME="NGOISDeleteDocFromRemoteSite";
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
			
 			// The parameter order matches the three placeholders in FUNC_CALL. The volume index
 			// and client site must fit a short, and the document index must fit an int, otherwise
 			// the call ends with -1012.
 			oStmt.setShort(1, (Short.parseShort(parser.getValueOf("VolumeIndex"))));
 			oStmt.setInt(2, (Integer.parseInt(parser.getValueOf("DocumentIndex"))));
 			oStmt.setShort(3, (Short.parseShort(parser.getValueOf("ClientSite"))));
 			
 			rs = null;
			//Query timeout configured for the cabinet
			oStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			oStmt.execute(); 
			rs = oStmt.getResultSet();
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(generator.createOutputFile(TXN_NAME));
			// The rs null check keeps an update-count-only result from failing. In that case
			// retVal stays 0 and an empty success reply is returned.
			if (rs != null && rs.next()) 
			{
				retVal 								= rs.getInt(1);
				outputXmlString.append(generator.writeValueOf("Status", String.valueOf(retVal)));
			}		
			// The Error element is added for a nonzero status, but the throw in the finally block
			// discards this XML.
			if (retVal != 0) 
			{			
				outputXmlString.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal)));			
			}
			outputXmlString.append(generator.closeOutputFile(TXN_NAME));		
		}
		catch (SQLException e) 
		{ 
			// -1003 carries e.getMessage(), while -1012 and -1001 leave errStr null.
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
			// The statement is closed before this check, so no statement remains open whether the
			// method returns or throws.
			if (retVal != 0) throw new JTSException(retVal, errStr); 
		}
		return outputXmlString.toString();
	}  
}
