/*
 * Creates a volume through SQLCreateVolume, using the client site, volume name, block size, block
 * path and replication type from the request. It writes the returned status, new volume id, site
 * address and port into reply XML. Empty text values go to the procedure as SQL NULL, and
 * one-character values are padded with a space. retVal is cleared once the XML is closed, so only
 * codes set by the catch blocks reach the finally block as exceptions. A nonzero procedure status
 * travels inside the reply instead.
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

public class NGOISCreateVolume extends NGOServerInterface
{
	private static final String FUNC_CALL="exec SQLCreateVolume ?,?,?,?,?";
	static final private String TXN_NAME="NGOISCreateVolume";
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
			
 			// ClientSite must parse as a short in -32768..32767. Otherwise NumberFormatException
 			// ends the call with -1012.
 			oStmt.setShort(1, (Short.parseShort(parser.getValueOf("ClientSite"))));
 			
 			String sVolumeName=parser.getValueOf("VolumeName");
            // The value "" is bound as a CHAR NULL, a one-character name such as "V" is sent as "V
            // " with one trailing space, and longer names go unchanged. If getValueOf yields null,
            // equals throws and the call ends with -1001.
            if(sVolumeName.equals("")) 
            {
                 oStmt.setNull(2, Types.CHAR);                         
            }
            else if (sVolumeName.length() != 1) 
            {
                oStmt.setString(2, sVolumeName);              
            }
            else 
            {
                oStmt.setString(2, sVolumeName + " ");
            }       
             
           // VolBlockSize gets the same short range check, so "70000" ends with -1012.
           oStmt.setShort(3, (Short.parseShort(parser.getValueOf("VolBlockSize"))));             
          
   		    // This follows the same three-way rule as the volume name: empty becomes NULL, a
   		    // single character gets one trailing space, and anything longer is sent as is.
   		    String sVolBlockPath=parser.getValueOf("VolBlockPath");
   		    if(sVolBlockPath.equals("")) 
   		    {
   		        oStmt.setNull(4, Types.CHAR);                         
   		    }
   		    else if (sVolBlockPath.length() != 1) 
   		    {
   		        oStmt.setString(4, sVolBlockPath);              
   		    }
   		    else 
   		    {
   		        oStmt.setString(4, sVolBlockPath + " ");
   		    }   
   		    
   		    // Surrounding spaces are trimmed before binding. Unlike the other text fields, an
   		    // empty ReplicationType is sent as "" rather than NULL.
   		    oStmt.setString(5, parser.getValueOf("ReplicationType").trim());   
 			
 			rs = null;
			//Query timeout configured for the cabinet
			oStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			oStmt.execute(); 
			rs = oStmt.getResultSet();
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(generator.createOutputFile(TXN_NAME));
			// Only the first row is read. If there is none, retVal stays 0 and no Status is
			// written.
			if (rs != null && rs.next()) 
			{
				retVal 								= rs.getInt(1);
				outputXmlString.append(generator.writeValueOf("Status", String.valueOf(retVal)));
			}		
			// The Error text is written into the reply here. retVal is then cleared further down,
			// so it is not thrown.
			if (retVal != 0) 
			{			
				outputXmlString.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal)));			
			}
			
			  // These reads run even when no row was found. A failure ends in a mapped code from
			  // the catch blocks, and that code is thrown.
			  int newVolumeIndex								=rs.getShort(2); 
			  outputXmlString.append(generator.writeValueOf("NewVolumeId", String.valueOf(newVolumeIndex)));
					
			  String siteAddress								=rs.getString(3);
			  outputXmlString.append(generator.writeValueOf("SiteAddress", 
					
					rs.wasNull()?"":siteAddress.trim()));
			  // Under JDBC, a NULL port reads as 0 through getShort.
			  int PortId									=rs.getShort(4);
			  outputXmlString.append(generator.writeValueOf("PortId", String.valueOf(PortId)));
			  outputXmlString.append(generator.closeOutputFile(TXN_NAME));			
			  // The status is in the reply, so it is not thrown as well.
			  retVal = 0;
		}
		catch (SQLException e) 
		{ 
			// Each catch sets retVal to a negative code and leaves outputXmlString as it was.
			// Because the finally block then throws, the partial XML is never returned.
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
			// The statement is already closed here. errStr stays null for parse and null errors.
			if (retVal != 0) throw new JTSException(retVal, errStr); 
		}
		return outputXmlString.toString();
	}  
}
