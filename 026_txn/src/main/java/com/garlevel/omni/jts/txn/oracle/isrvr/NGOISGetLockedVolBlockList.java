/*
 * Calls a stored procedure that returns a cursor of locked volume blocks, and writes each row as a
 * LockedVolumeBlock element with its site, volume, block, locking user and process ids, then a
 * count of the rows. The XML is built in one StringBuffer between createOutputFile and
 * closeOutputFile. If no exception occurs, the Status element is always 0. Any exception or Error
 * is logged and mapped to a numeric code, and the finally block closes the statement before
 * throwing JTSException with that code.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	DESCRIPTION:		Return all the locked volume blocks
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetLockedVolBlockList extends NGOServerInterface
{
	public NGOISGetLockedVolBlockList()
	{
	}

	public String execute(Connection con, XMLParser objInputParser, XMLGenerator objWriteXMLFile)
		throws	JTSException 
	{

		int				iCtr = 0;
		int 			iRetVal=0;
		int 			iErrorCode 		= 0;
		
		String		szErrorString	= null;
		StringBuffer	sBuffer 		= null;

		CallableStatement procStatement = null;	//	Procedure Statement
		ResultSet	    resultSet 		= null;	//	Result Set

		try  
		{

			String              szCabinetName = null;
			int                 iIndex = 0;

			//	Read the input parameters
			szCabinetName	  = objInputParser.getValueOf("CabinetName");
			
			String szName = "{call ISOraReportPkg.DBGetLockedVolBlockList(?)}";
			procStatement = con.prepareCall(szName);

			// The procedure takes no input arguments; its only placeholder is the cursor
			// out-parameter, registered with the driver type code shown.
			procStatement.registerOutParameter(++iIndex, -10);//		cursor of locked volume blocks (Oracle cursor type)
			
			// The timeout is looked up per cabinet and must be set before execute() to take
			// effect; the cabinet name is used for nothing else here.
			procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));
			procStatement.execute();

			sBuffer = new StringBuffer(500);
			sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetLockedVolBlockList"));
			sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iRetVal)));

			// Reset so that the ++iIndex below reads parameter 1, the same slot registered for the
			// cursor.
			iIndex  = 0;
			iCtr = 0;

			sBuffer.append("<LockedVolumeBlocksList>\n");
			//	get the result set and fill up the buffer
			resultSet = (ResultSet) procStatement.getObject(++iIndex);

			// A null cursor skips the rows, but the empty list element and a count of 0 are still
			// written.
			if(resultSet != null)
			{
				while(resultSet.next())
				{
					sBuffer.append("<LockedVolumeBlock>\n");
					sBuffer.append(objWriteXMLFile.writeValueOf("SiteId",String.valueOf(resultSet.getShort(1))));
					sBuffer.append(objWriteXMLFile.writeValueOf("VolumeId",String.valueOf(resultSet.getShort(2))));
					sBuffer.append(objWriteXMLFile.writeValueOf("VolBlockId",String.valueOf(resultSet.getShort(3))));
					sBuffer.append(objWriteXMLFile.writeValueOf("LockByUser",String.valueOf(resultSet.getInt(4))));
					sBuffer.append(objWriteXMLFile.writeValueOf("ForProcessId",String.valueOf(resultSet.getShort(5))));
					// Counts rows as they are written; the total goes into NoOfVolumeBlocks after
					// the list element closes.
					iCtr++;
					sBuffer.append("</LockedVolumeBlock>\n");
				}
				resultSet.close();
			}

			sBuffer.append("</LockedVolumeBlocksList>\n");

			sBuffer.append(objWriteXMLFile.writeValueOf("NoOfVolumeBlocks",String.valueOf(iCtr)));
			sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetLockedVolBlockList"));

		} 
		catch(SQLException sqlX)
		{
			DatabaseTransactionServer.errorlog.debug("",sqlX);
			iErrorCode 		= -1003;
			szErrorString	= sqlX.getMessage();
		}
		catch(NumberFormatException nfX)
		{
			// NumberFormatException and NullPointerException must stay ahead of the Exception
			// catch, and these two leave szErrorString null.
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

			// The throw from finally means the return below runs only when no catch ran, so
			// sBuffer is never null there.
			if(iErrorCode!=0)
			{
				throw new JTSException(iErrorCode,szErrorString);
			}
		}
		return sBuffer.toString();
	}// end of execute	
}// end of class
