/*
 * Calls the stored procedure SQLGetVolumeInfo for a volume index and a site index and writes the
 * first row of its result as XML. That row holds the status, default volume path, current volume
 * block, site address and port. Parse, SQL and other failures are logged, given numeric codes, and
 * rethrown as a JTSException after the statement is closed.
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

//***********************************************************************
//CLASS NAME      :		NGOISGetVolumeInfo
//DESCRIPTION	  :     This class is used for the getting the Volume 
//						information for the given Volume and Site.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolumeInfo extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator generator ) throws JTSException
	{
		CallableStatement	st = null;
		int			   		errCode					=	0;
		String				errText					=	null;
		StringBuffer		outputStr 				= 	null;
		
		try
		{
			String _inputStr            			= 	null;
			int outputBufferSize        			= 	0;
			int inputBufferSize         			= 	0;
			String sCabinetName         			=   parser.getValueOf("CabinetName");

			st = con.prepareCall("exec SQLGetVolumeInfo ?,?");

			// Both indexes must parse as shorts. For example, a SiteIndex of "abc" stops the call
			// before execution with code -1012.
			st.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex")));
			st.setShort(2, Short.parseShort(parser.getValueOf("SiteIndex")));
		
			inputBufferSize 		=	0;
			_inputStr 				=	null;

			// The timeout comes from the server properties for the named cabinet and bounds how
			// long the procedure may run.
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolumeInfo"));
			int ret=0;
			// The status is taken from column 1 of the first row. With no rows, ret remains 0 and
			// Status is left out.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));

			// Columns 2 to 5 are read from that same row. Each string column is checked with
			// wasNull straight after it is read, and a NULL becomes an empty element.
			String sDefVolumePath = rs.getString(2);
			outputStr.append(generator.writeValueOf("DefVolumePath", (rs.wasNull()?"":sDefVolumePath.trim())));

			outputStr.append(generator.writeValueOf("CurrentVolumeBlock",String.valueOf(rs.getShort(3))));
			
			String sSiteAddress = rs.getString(4);
			outputStr.append(generator.writeValueOf("SiteAddress", (rs.wasNull()?"":sSiteAddress.trim())));

			// PortId is read as a short, so the procedure's port column must fit the short range
			// as returned by the driver.
			outputStr.append(generator.writeValueOf("PortId",String.valueOf(rs.getShort(5))));

			outputStr.append(generator.closeOutputFile("NGOISGetVolumeInfo"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode  = -1003;
			errText = sqle.getMessage();
		}
		catch(java.lang.NumberFormatException  nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode  = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errText = e.toString();
		}
		catch(Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
			errCode = -1000;
			errText = err.toString();
		}
		finally
		{
			try
			{
				if(st != null)
				{
					st.close();
					st = null;
				}
			} 
			catch(SQLException ex1){}

			// The JTSException is raised only after the close attempt, so the statement is
			// released on both the success and the failure path.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally

		return (outputStr.toString());
	}//end execute(...)
} //end class
