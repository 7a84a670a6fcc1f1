/*
 * Lists all storage sites. A stored procedure with no inputs returns a row count, a cursor and a
 * status. Each cursor row becomes an ISAddress element with id, path, address and port, inside a
 * List element. Status and NoOfSites are always written, and an Error message is added when the
 * status is non-zero. The cursor is read only when the status is 0 and the count is positive.
 * Exceptions are logged, mapped to a code and rethrown as JTSException from the finally block.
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
//	DESCRIPTION:		This is used to return all the sites for storage
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetSitesList extends NGOServerInterface
{

	public NGOISGetSitesList()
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
			
			String szName = "{call ISOraReportPkg.DBGetSitesList(?,?,?)}";
			procStatement = con.prepareCall(szName);

			// Registration order fixes the positions: 1 is the count, 2 the cursor, 3 the status.
			procStatement.registerOutParameter(++iIndex, Types.INTEGER);//	No of rows
			procStatement.registerOutParameter(++iIndex, -10);//	Oracle cursor type
			procStatement.registerOutParameter(++iIndex, Types.INTEGER);//	Return status

			procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));
			procStatement.execute();

			sBuffer = new StringBuffer(500);
			sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetSitesList"));

			iIndex  = 0;

			// Moves iIndex to 2 so that the ++iIndex below reads position 3, the status.
			iIndex += 2;
			iRetVal = procStatement.getInt(++iIndex);

			sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iRetVal)));
			if ( iRetVal != 0 )							// If Error
			{
				sBuffer.append(objWriteXMLFile.writeValueOf("Error",JTSDBError.getMessage(iRetVal)));
			}

			//getting number of sites
			iIndex   = 0;

			// iIndex was reset to 0, so this reads position 1, the count. It leaves iIndex at 1,
			// so the cursor read below uses position 2.
			int iNoOfSites = procStatement.getInt(++iIndex);//number of sites

			sBuffer.append(objWriteXMLFile.writeValueOf("NoOfSites",String.valueOf(iNoOfSites)));

			if (( iRetVal == 0 ) && ( iNoOfSites > 0 ))
			{
				//	get the result set and fill up the buffer
				resultSet = (ResultSet) procStatement.getObject(++iIndex);

				// The List wrapper is written only for a non-null cursor; a null cursor leaves
				// only Status and NoOfSites.
				if(resultSet != null)
				{
					sBuffer.append("<List>\n");
					while(resultSet.next())
					{

						sBuffer.append("<ISAddress>\n");
						sBuffer.append(objWriteXMLFile.writeValueOf("Id",String.valueOf(resultSet.getShort(1))));
						szBuffer=resultSet.getString(2);
						// wasNull() must directly follow each getString. NULL path and address
						// values become empty strings; other values are trimmed.
						sBuffer.append(objWriteXMLFile.writeValueOf("Path",(resultSet.wasNull() ? "" : szBuffer.trim())));
						szBuffer=resultSet.getString(3);
						sBuffer.append(objWriteXMLFile.writeValueOf("Address",(resultSet.wasNull() ? "" : szBuffer.trim())));
						// getShort gives 0 for a NULL port.
						sBuffer.append(objWriteXMLFile.writeValueOf("PortId",String.valueOf(resultSet.getShort(4))));

						sBuffer.append("</ISAddress>\n");
					}
					sBuffer.append("</List>\n");		
					resultSet.close();
				}
			}

			sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetSitesList"));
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

			// A code set by any catch is thrown here after the statement is closed, so the return
			// runs only on success.
			if(iErrorCode!=0)
			{
				throw new JTSException(iErrorCode,szErrorString);
			}
		}
		return sBuffer.toString();
	}// end of execute	
}// end of class
