/*
 * Creates a volume block by calling the SQLCreateVolBlock procedure with the volume index and site
 * id from the request, then turns the procedure's single result row into reply XML. Column 1 is
 * the status, and columns 2 to 9 give the block path, volume name, block size, replica type, new
 * block id, site address, port and home site. A nonzero status or exception code is still in
 * retVal when the finally block runs, so it leaves as a JTSException. The XML is returned only
 * when retVal is 0 at that point.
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

public class NGOISCreateVolBlock extends NGOServerInterface
{
	private static final String FUNC_CALL="exec SQLCreateVolBlock ?,?";
	static final private String TXN_NAME="NGOISCreateVolBlock";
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
			
 			// Short.parseShort accepts only -32768 to 32767, so a value such as "40000" or an
 			// empty string throws NumberFormatException, which ends the call with -1012.
 			oStmt.setShort(1, (Short.parseShort(parser.getValueOf("VolumeIndex"))));
 			oStmt.setShort(2, (Short.parseShort(parser.getValueOf("SiteId"))));			
 			
 			rs = null;
			//Query timeout configured for the cabinet
			oStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			oStmt.execute(); 
			rs = oStmt.getResultSet();
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(generator.createOutputFile(TXN_NAME));
			// Only the first row is read. With no row, retVal stays 0 and no Status element is
			// written.
			if (rs != null && rs.next()) 
			{
				retVal 								= rs.getInt(1);
				outputXmlString.append(generator.writeValueOf("Status", String.valueOf(retVal)));
			}		
			// A nonzero status adds the mapped Error text, but retVal is not cleared afterwards,
			// so the finally block throws and this XML is not returned.
			if (retVal != 0) 
			{			
				outputXmlString.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal)));			
			}
			// The remaining reads use the same current row. They run even when no row was found,
			// and any failure here ends in one of the mapped codes below.
			String VolBlockPath							= rs.getString(2);
	         outputXmlString.append(generator.writeValueOf("VolBlockPath", 
	        		rs.wasNull() ? "" : VolBlockPath.trim()));
	          
			String VolName								= rs.getString(3);
	          outputXmlString.append(generator.writeValueOf("VolumeName",
	        		rs.wasNull() ? "" : VolName.trim()));
			
	          // Under JDBC, getShort returns 0 for SQL NULL, so a missing size is written as "0".
	          int VolBlockSize							= rs.getShort(4);
	          outputXmlString.append(generator.writeValueOf("VolBlockSize", String.valueOf(VolBlockSize)));
			
	          String replicaTyp							= rs.getString(5);
	          outputXmlString.append(generator.writeValueOf("ReplicateType",
	        		rs.wasNull()?"":replicaTyp.trim()));
			
	          int sqlBlockIndex                            = rs.getShort(6);
	          outputXmlString.append(generator.writeValueOf("NewBlockId", String.valueOf(sqlBlockIndex)));
			
	          String siteAdd                             = rs.getString(7);
	          outputXmlString.append(generator.writeValueOf("SiteAdd",
	        		rs.wasNull()?"":siteAdd.trim()));
			
	          int portID                               = rs.getShort(8);
	          outputXmlString.append(generator.writeValueOf("PortId", String.valueOf(portID)));		
			
			  int homesite                             = rs.getShort(9);
			  outputXmlString.append(generator.writeValueOf("HomeSite", String.valueOf(homesite)));
			
			outputXmlString.append(generator.closeOutputFile(TXN_NAME));			
		}
		catch (SQLException e) 
		{ 
			// Each exception type maps to its own code: -1003 for SQL, -1012 for a bad number,
			// -1001 for a null and -1000 for anything else. Only the SQL, general and Error cases
			// keep a message.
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
			// The statement is closed before this check. A nonzero database status is thrown with
			// a null message, because errStr is set only in the catch blocks.
			if (retVal != 0) throw new JTSException(retVal, errStr); 
		}
		// This is reached only when retVal is 0, which means the XML was built and closed.
		return outputXmlString.toString();
	}  
}
