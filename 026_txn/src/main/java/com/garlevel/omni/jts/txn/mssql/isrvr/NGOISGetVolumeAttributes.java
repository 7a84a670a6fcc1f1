/*
 * Calls the stored procedure SQLGetVolumeAttributes for one volume index and writes the columns of
 * the first returned row as XML elements. These are the status, preferred site, site name, volume
 * name, block size, replication type and default path. Errors are mapped to codes and rethrown as
 * a JTSException once the statement is closed.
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
//CLASS NAME      :		NGOISGetVolumeAttributes
//DESCRIPTION	  :     This class is used for the getting the 
//						Volume Attributes for the given Volume Index.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolumeAttributes extends NGOServerInterface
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

			st = con.prepareCall("exec SQLGetVolumeAttributes ?");
			
			// A non-numeric or out-of-range VolumeIndex fails here, before the procedure runs, and
			// is reported as code -1012 with no error text.
			st.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex")));
			
			inputBufferSize 		=	0;
			_inputStr 				=	null;

			// The query timeout is looked up by the CabinetName in the request, so different
			// cabinets can have different limits.
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			
			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolumeAttributes"));
			int ret=0;
			// Status comes from the first column of the first row. If that row is missing, ret
			// keeps its initial 0.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));

			// Columns 2 to 7 are read from the same row as the status, so they use the cursor
			// position set by rs.next() above.
			outputStr.append(generator.writeValueOf("PreferredSiteId",String.valueOf(rs.getShort(2))));

			String sSiteName = rs.getString(3);
			// Each wasNull check must directly follow its getString call. A NULL column gives an
			// empty element instead of a trimmed value.
			outputStr.append(generator.writeValueOf("SiteName", (rs.wasNull()?"":sSiteName.trim())));

			String sVolumeName = rs.getString(4);
			outputStr.append(generator.writeValueOf("VolumeName", (rs.wasNull()?"":sVolumeName.trim())));
			outputStr.append(generator.writeValueOf("VolBlockSize",String.valueOf(rs.getShort(5))));

			String sReplicationType = rs.getString(6);
			// A NULL replication type is passed to writeValueOf as null, not as an empty string.
			outputStr.append(generator.writeValueOf("ReplicationType", (rs.wasNull()?null:sReplicationType.trim())));

			String sDefaultVolumePath = rs.getString(7);
			outputStr.append(generator.writeValueOf("DefaultVolumePath", (rs.wasNull()?"":sDefaultVolumePath.trim())));
			outputStr.append(generator.closeOutputFile("NGOISGetVolumeAttributes"));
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

			// Throwing here, after the close attempt, means the statement is released even on
			// failure. A failed close is ignored.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally

		return (outputStr.toString());
	}//end execute(...)
} //end class
