/*
 * Calls a stored procedure with no inputs that returns a status and a cursor. Each row pairs a
 * volume with a site and becomes an ISVolReplica element inside VolumeReplicas, carrying the
 * volume index, site id, site address, port and default volume path. When the status is non-zero,
 * an Error element with the JTSDBError message is written and the cursor is not read. Failures are
 * logged, mapped to a code and rethrown as JTSException from the finally block after the statement
 * closes.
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

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	DESCRIPTION:		This is used to get the site addresses in which each volume exists
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetSitesForAllVolumes extends NGOServerInterface
{
	public NGOISGetSitesForAllVolumes()
	{
		
	}

	public String execute(Connection con, XMLParser objInputParser, XMLGenerator objWriteXMLFile)
		throws	JTSException 
	{

		int				iRetVal				 	= 0;
		int				iErrorCode 				= 0;
		
		String			szErrorString			= null;
		StringBuffer	sBuffer 				= null;
					
		CallableStatement procStatement = null;	//	Procedure Statement
		ResultSet	    resultSet 		= null;	//	Result Set

		try  
		{

			String              szBuffer     = null;
		    String              szCabinetName = null;
			int                 iIndex        = 0;


	    	szCabinetName	  = objInputParser.getValueOf("CabinetName");
			
			String szName =  "{call ISOraReportPkg.DBGetSitesForAllVolumes(?,?)}";
			procStatement = con.prepareCall(szName);

			// Out-parameter 1 is the status and 2 is the cursor; the reads below depend on this
			// order.
			procStatement.registerOutParameter(++iIndex, Types.INTEGER);//	return status
			procStatement.registerOutParameter(++iIndex, -10);//	Oracle cursor type

			procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));
			procStatement.execute();

			sBuffer = new StringBuffer(500);
			sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetSitesForAllVolumes"));

			// Reset so that ++iIndex reads position 1 for the status here and, in the else branch,
			// position 2 for the cursor.
			iIndex  = 0;
			iRetVal = procStatement.getInt(++iIndex);

			sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iRetVal)));
			if ( iRetVal != 0 )							// If Error
			{
				sBuffer.append(objWriteXMLFile.writeValueOf("Error",JTSDBError.getMessage(iRetVal)));
			}
			else										// If not error
			{
					//	get the result set and fill up the buffer
					resultSet = (ResultSet) procStatement.getObject(++iIndex);

					// The VolumeReplicas wrapper is written only when a cursor comes back: a null
					// cursor gives no wrapper at all, and an empty cursor gives an empty one.
					if(resultSet != null)
					{
						sBuffer.append("<VolumeReplicas>\n");
						while(resultSet.next())
						{

							sBuffer.append("<ISVolReplica>\n");
							sBuffer.append(objWriteXMLFile.writeValueOf("VolumeIndex",String.valueOf(resultSet.getShort(1))));
							sBuffer.append(objWriteXMLFile.writeValueOf("SiteId",String.valueOf(resultSet.getShort(2))));
							szBuffer=resultSet.getString(3);
							// wasNull() must directly follow getString(3). A NULL address is
							// written as an empty string; otherwise the value is trimmed of
							// padding.
							sBuffer.append(objWriteXMLFile.writeValueOf("SiteAddress",(resultSet.wasNull() ? "" : szBuffer.trim())));
							// getShort yields 0 for a NULL port, so a missing port id appears as
							// 0.
							sBuffer.append(objWriteXMLFile.writeValueOf("PortId",String.valueOf(resultSet.getShort(4))));
							szBuffer=resultSet.getString(5);
							sBuffer.append(objWriteXMLFile.writeValueOf("DefaultVolumePath",(resultSet.wasNull() ? "" : szBuffer.trim())));
							sBuffer.append("</ISVolReplica>\n");
						
						}
						sBuffer.append("</VolumeReplicas>\n");		
						resultSet.close();
					}
			}

			sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetSitesForAllVolumes"));
		} 
		catch(SQLException sqlX)
		{
			DatabaseTransactionServer.errorlog.debug("",sqlX);
			iErrorCode 		= -1003;
			szErrorString	= sqlX.getMessage();
		}
		catch(NumberFormatException nfX)
		{
			DatabaseTransactionServer.errorlog.debug("",nfX);
			iErrorCode 		= -1012;

		}
		catch(NullPointerException npX)
		{
			DatabaseTransactionServer.errorlog.debug("",npX);
			iErrorCode 		= -1001;

		}
		catch(Exception eX)
		{
			DatabaseTransactionServer.errorlog.debug("",eX);
			iErrorCode 		= -1000;
			szErrorString	= eX.toString();
		}
		catch(Error Ex)
		{
			DatabaseTransactionServer.errorlog.debug("",Ex);
			iErrorCode 		= -1000;
			szErrorString	= Ex.toString();
		}
		finally
		{
			try
			{
				if(procStatement != null)
				{
					procStatement.close();
					procStatement = null;
				}
			}
			catch(SQLException sqlX){}

			// Any code set by a catch is thrown here once the statement is closed, so the return
			// below runs only on success.
			if(iErrorCode!=0)
			{
				throw new JTSException(iErrorCode,szErrorString);
			}
		}
		return sBuffer.toString();
	}// end of execute	
}// end of class
