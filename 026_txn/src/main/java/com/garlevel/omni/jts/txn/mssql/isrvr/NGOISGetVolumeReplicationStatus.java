/*
 * Calls the stored procedure SQLGetVolumeReplicationStatus for one volume index and reports the
 * summary and per-site figures as XML. The first result set gives the status, preferred site,
 * document count on that site and number of replication sites. A second result set, when present,
 * adds one ISReplicate element per site with its count of replicated documents. Errors are logged,
 * coded and rethrown as a JTSException once the statement is closed.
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
//CLASS NAME      :		NGOISGetVolumeReplicationStatus
//DESCRIPTION	  :     This class is used for the getting the 
//						Volume Replication status.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolumeReplicationStatus extends NGOServerInterface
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

			st = con.prepareCall("exec SQLGetVolumeReplicationStatus ?");
			
			// VolumeIndex must parse as a short, or the call fails before execution with code
			// -1012.
			st.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex")));
			
			inputBufferSize 		=	0;
			_inputStr 				=	null;

			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			
			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolumeReplicationStatus"));

			int ret=0;
			// Status, preferred site and the two counts all come from the first row. If that row
			// is missing, ret stays 0 and no Status element is written.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			// A nonzero status adds its JTSDBError message, but the summary fields and the site
			// list are still read and written.
			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));

			outputStr.append(generator.writeValueOf("VolPrefSite",String.valueOf(rs.getShort(2))));
			outputStr.append(generator.writeValueOf("NoOfDocsOnPrefSite",String.valueOf(rs.getInt(3))));
			outputStr.append(generator.writeValueOf("NoOfReplicationSite",String.valueOf(rs.getInt(4))));
			
			boolean result;
			// getMoreResults closes the first result set and returns true only when the next
			// result is a ResultSet. If the procedure returns only the summary, no ISReplicate
			// elements appear.
			result=st.getMoreResults();
			if(result)
			{
				rs = st.getResultSet();
				// Each row yields one element. For example, two rows (site 2, 10 documents) and
				// (site 5, 7 documents) produce two ISReplicate blocks in that order.
				while(rs.next())
				{	
					outputStr.append("<ISReplicate>" + "\n");
					outputStr.append(generator.writeValueOf("SiteId",String.valueOf(rs.getShort(1))));
					outputStr.append(generator.writeValueOf("DocsReplicated",String.valueOf(rs.getInt(2))));
					
					outputStr.append("</ISReplicate>" + "\n");	
				}
			}
			outputStr.append(generator.closeOutputFile("NGOISGetVolumeReplicationStatus"));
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

			// errCode is set only by the catch blocks. On success execution reaches the return,
			// and on failure the JTSException replaces any partial output.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally

		return (outputStr.toString());
	}//end execute(...)
} //end class
