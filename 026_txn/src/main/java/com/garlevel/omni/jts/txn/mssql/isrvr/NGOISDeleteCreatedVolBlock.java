/*
 * Deletes a created volume block by calling SQLDeleteCreatedVolBlock with the volume index, client
 * site and block index from the request. The reply contains only Status and, for a nonzero status,
 * the mapped Error text. A nonzero status is not cleared, so it ends in a JTSException from the
 * finally block along with the exception codes. The XML is returned only when the status is 0 or
 * no row came back.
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

public class NGOISDeleteCreatedVolBlock extends NGOServerInterface
{
	private static final String FUNC_CALL="exec SQLDeleteCreatedVolBlock ?,?,?";
	static final private String TXN_NAME="NGOISDeleteCreatedvolBlock";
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
			
 			// All three values must parse as shorts in -32768..32767. Any that fails, for example
 			// an empty string, ends the call with -1012.
 			oStmt.setShort(1, (Short.parseShort(parser.getValueOf("VolumeIndex"))));
 			oStmt.setShort(2, (Short.parseShort(parser.getValueOf("ClientSite"))));
 			oStmt.setShort(3, (Short.parseShort(parser.getValueOf("VolBlockIndex"))));
 			
 			rs = null;
			//Query timeout configured for the cabinet
			oStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			oStmt.execute(); 
			rs = oStmt.getResultSet();
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(generator.createOutputFile(TXN_NAME));
			// Only the first row's first column is read. With no row, retVal stays 0 and the reply
			// is an empty success.
			if (rs != null && rs.next()) 
			{
				retVal 								= rs.getInt(1);
				outputXmlString.append(generator.writeValueOf("Status", String.valueOf(retVal)));
			}		
			// The Error element is added, but the finally block then throws with this status as
			// the code and a null message, so the XML is discarded.
			if (retVal != 0) 
			{			
				outputXmlString.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal)));			
			}
			outputXmlString.append(generator.closeOutputFile(TXN_NAME));		
		}
		catch (SQLException e) 
		{ 
			// -1003 keeps the driver's message. The parse and null cases pass a null message.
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
			// The statement is closed first, and a failure while closing is ignored, so the
			// original code is the one thrown.
			if (retVal != 0) throw new JTSException(retVal, errStr); 
		}
		return outputXmlString.toString();
	}  
}
