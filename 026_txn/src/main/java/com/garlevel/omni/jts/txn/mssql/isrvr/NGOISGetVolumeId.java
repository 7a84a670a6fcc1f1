/*
 * Calls the stored procedure SQLGetVolumeId with a volume name and returns the status and the
 * volume index as XML. Its flow and error mapping match the other procedure calls here: bind the
 * input, run it with a timeout per cabinet, read the first row, close, and rethrow any failure as
 * a JTSException code.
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
//CLASS NAME      :		NGOISGetVolumeId
//DESCRIPTION	  :     This class is used for the getting the Volume 
//						Id for the given Volume Name.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolumeId extends NGOServerInterface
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

			st = con.prepareCall("exec SQLGetVolumeId ?");
			
			String istrVolume = parser.getValueOf("VolumeName");
			// An empty name is bound as a CHAR NULL. A one-character name gets a trailing space,
			// so "A" is sent as "A ". Longer names are sent unchanged.
			if(istrVolume.equals(""))
				st.setNull(1, java.sql.Types.CHAR);
			else
				if(istrVolume.length()==1)
					st.setString(1, istrVolume + " ");
				else
					st.setString(1, istrVolume);
			
			inputBufferSize 		=	0;
			_inputStr 				=	null;
			
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolumeId"));
			int ret=0;
			// If the first result set has no row, ret stays 0 and no Status element is emitted.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			// A nonzero status adds an Error element with the message from JTSDBError, but
			// VolumeIndex is still written afterwards.
			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));

			// VolumeIndex is read as a short from column 2 of the same row that gave the status.
			outputStr.append(generator.writeValueOf("VolumeIndex",String.valueOf(rs.getShort(2))));
			outputStr.append(generator.closeOutputFile("NGOISGetVolumeId"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			// SQL failures become code -1003 with the driver's message as text.
			// NumberFormatException and NullPointerException keep errText null.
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

			// errCode stays 0 unless a catch block ran, so a successful call reaches the return
			// with outputStr built.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally

		return (outputStr.toString());
	}//end execute(...)
} //end class
