/*
 * Calls the stored procedure SQLGetVolumesList, which takes no parameters, and returns every
 * volume it lists as XML. The first result set gives the status and the volume count. Only when
 * the status is 0 is the next result set read, and each of its rows becomes a Volume element
 * inside a Volumes wrapper. Failures are logged, mapped to numeric codes, and rethrown as a
 * JTSException after the statement is closed.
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
//CLASS NAME      :		NGOISGetVolumesList
//DESCRIPTION	  :     This class is used for the getting the
//						list of Volumes.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolumesList extends NGOServerInterface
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
			// CabinetName is not sent to the procedure. It is used only to look up the query
			// timeout below.
			String sCabinetName         			=   parser.getValueOf("CabinetName");

			st = con.prepareCall("exec SQLGetVolumesList ");

			inputBufferSize 		=	0;
			_inputStr 				=	null;

			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolumesList"));

			int ret=0;
			// The status and count come from the first row. If there is no row, ret stays 0 and
			// Status is omitted.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));
			
			// NoOfVolumes is written even when the status is nonzero, together with the Error
			// element.
			outputStr.append(generator.writeValueOf("NoOfVolumes",String.valueOf(rs.getInt(2))));
			
			// Unlike the other list calls here, the volume rows are read only on a zero status.
			// With a nonzero status the reply holds just Status, Error and NoOfVolumes.
			if(ret==0)
			{
				boolean result;
				result=st.getMoreResults();
				// If the next result is not a ResultSet, the Volumes wrapper is not written at
				// all. An empty set still gives an empty Volumes element.
				if(result)
				{
					rs = st.getResultSet();

					outputStr.append("<Volumes>" + "\n");
					while(rs.next())
					{
						outputStr.append("<Volume>" + "\n");
						outputStr.append(generator.writeValueOf("VolumeIndex",String.valueOf(rs.getShort(1))));	
						
						outputStr.append(generator.writeValueOf("HomeSite",String.valueOf(rs.getShort(2))));	

						// Every string column is checked with wasNull immediately after its
						// getString, so a NULL becomes an empty element and a value is trimmed.
						// For example, "Vol1   " is written as "Vol1".
						String sVolumeName = rs.getString(3);
						outputStr.append(generator.writeValueOf("VolumeName",(rs.wasNull()? "" : sVolumeName.trim())));

						String sReplicateType = rs.getString(4);
						outputStr.append(generator.writeValueOf("ReplicateType",(rs.wasNull()? "" : sReplicateType.trim())));

						outputStr.append(generator.writeValueOf("VolumeBlockSize",String.valueOf(rs.getShort(5))));	
						
						String sDefaultVolumePath = rs.getString(6);						
						outputStr.append(generator.writeValueOf("DefaultVolumePath",(rs.wasNull()? "" : sDefaultVolumePath.trim()))); 						

						String sSiteName = rs.getString(7);
						outputStr.append(generator.writeValueOf("SiteName",(rs.wasNull()? "" : sSiteName.trim())));

						outputStr.append("</Volume>" + "\n");
					}
					// The closing tag is appended after the loop, so the wrapper is balanced
					// whenever it was opened.
					outputStr.append("</Volumes>" + "\n");
				}
			}
			outputStr.append(generator.closeOutputFile("NGOISGetVolumesList"));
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

			// errCode is nonzero only after a catch block ran. The JTSException is thrown after
			// the close attempt, and a failed close is ignored.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally

		return (outputStr.toString());
	}//end execute(...)
} //end class
