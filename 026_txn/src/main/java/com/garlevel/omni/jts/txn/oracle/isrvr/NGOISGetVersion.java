/*
 * Returns the storage build version by running a plain SQL query for the errorcode of the row
 * whose errormessage is BUILDVERSION. For each row found it writes Status 0 and BuildVersion. With
 * no matching row, the output holds only the opening and closing parts and no Status element; with
 * several rows, the pair repeats. Exceptions are logged, mapped to a code and rethrown as
 * JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	DESCRIPTION:		This is used to return the storage build version
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetVersion extends NGOServerInterface
{
	public NGOISGetVersion()
	{
		
	}

	public String execute(Connection con, XMLParser objInputParser, XMLGenerator objWriteXMLFile)
		throws	JTSException 
	{

		int				iErrorCode 				= 0;
		
		String			szErrorString			= null;
		StringBuffer	sBuffer 				= null;
					
		Statement		procStatement 			= null;	//	Statement
		ResultSet	 	resultSet				= null;

		try  
		{

			String	szCabinetName	 	= null;
			
			procStatement = con.createStatement();

			szCabinetName	 	= objInputParser.getValueOf("CabinetName");
			
			// The per-cabinet timeout is applied to the statement before the query runs.
			procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));

			resultSet = procStatement.executeQuery("select errorcode from iserrcodes where errormessage = 'BUILDVERSION'");

 
			sBuffer = new StringBuffer(500);
			sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetVersion"));
			int iError=0;
			while(resultSet.next())
			{
				if(resultSet != null)
				{
					iError = 0;
					sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iError)));
					// The version is the integer errorcode column; getInt returns 0 if that column
					// is NULL.
					sBuffer.append(objWriteXMLFile.writeValueOf("BuildVersion",String.valueOf(resultSet.getInt(1))));
				}
			}
			sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetVersion"));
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
					// Under JDBC, closing the Statement also closes the result set it produced.
					procStatement.close();
					procStatement = null;
				}
			}
			catch(SQLException sqlX){}

			// Throwing here replaces the return, so sBuffer is read only after a successful query.
			if(iErrorCode!=0)
			{
				throw new JTSException(iErrorCode,szErrorString);
			}
		}
		return sBuffer.toString();
	}// end of execute	
}// end of class
