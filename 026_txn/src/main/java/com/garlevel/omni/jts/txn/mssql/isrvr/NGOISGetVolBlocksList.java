/*
 * Calls the stored procedure SQLGetVolBlocksList with a volume index, a client site and an
 * optional sort order, and builds an XML reply from what it returns. The first result set's first
 * row gives the status code and the block count. A second result set, if one follows, adds one
 * Fragment element per row. Any failure is logged, the statement is closed, and the error is
 * rethrown from the finally block as a JTSException carrying a numeric code.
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
//CLASS NAME      :		NGOISGetVolBlocksList
//DESCRIPTION	  :     This class is used for the getting the
//						list of Volume Blocks of given volume section.
//						This is a Stored Procedure call.
//***********************************************************************

public class NGOISGetVolBlocksList extends NGOServerInterface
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

			st = con.prepareCall("exec SQLGetVolBlocksList ?,?,?");
			// Short.parseShort accepts only whole numbers in -32768..32767, so an input such as
			// "40000" raises NumberFormatException, which is reported as -1012.
			st.setShort(1, Short.parseShort(parser.getValueOf("VolumeIndex")));			
			st.setShort(2, Short.parseShort(parser.getValueOf("ClientSite")));
			String sSortBy =   parser.getValueOf("sortorder");
			// An empty sort order is bound as SQL NULL; any other text is passed to the procedure
			// unchanged.
			if(sSortBy.equals(""))
				st.setNull(3, java.sql.Types.INTEGER);
			else
				st.setString(3, sSortBy);
			
			inputBufferSize 		=	0;
			_inputStr 				=	null;

			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			st.execute();
			ResultSet rs = st.getResultSet();
			outputStr = new StringBuffer(500);
			
			outputStr.append(generator.createOutputFile("NGOISGetVolBlockList"));
			int ret=0;
			// Only the first row is read. If that set has no rows, ret stays 0 and no Status
			// element is written.
			if(rs!=null && rs.next())
			{
				ret = rs.getInt(1);
				outputStr.append(generator.writeValueOf("Status",String.valueOf(ret)));
			}

			// A nonzero status adds the message from JTSDBError but does not stop the method, so
			// NoOfBlocks and any fragments are still written.
			if ( ret != 0)
				outputStr.append(generator.writeValueOf("Error",JTSDBError.getMessage(ret)));

			outputStr.append(generator.writeValueOf("NoOfBlocks",String.valueOf(rs.getInt(2))));
			
			boolean result;
			// getMoreResults returns true only when the next result is a ResultSet, and it closes
			// the first one, so the earlier rs must not be read after this call.
			result=st.getMoreResults();
			if(result)
			{
				rs = st.getResultSet();
				while(rs.next())
				{	
					outputStr.append("<Fragment>" + "\n");
					outputStr.append(generator.writeValueOf("Id",String.valueOf(rs.getShort(1))));
					String sPath = rs.getString(2);
					// wasNull reports only on the column read last, so it must come straight after
					// getString(2) and before getInt(3).
					outputStr.append(generator.writeValueOf("Path",	(rs.wasNull()?"":sPath.trim())));
					outputStr.append(generator.writeValueOf("SpaceFragment",String.valueOf(rs.getInt(3))));
					outputStr.append(generator.writeValueOf("CurrentOffset",String.valueOf(rs.getInt(4))));
					
					outputStr.append("</Fragment>" + "\n");	
				}
			}
			outputStr.append(generator.closeOutputFile("NGOISGetVolBlockList"));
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

			// errCode is nonzero only when a catch block ran. A successful run skips the throw and
			// returns the XML that was built.
			if (errCode != 0 )
				throw new JTSException(errCode,errText);
		} // finally
		
		return (outputStr.toString());
	}//end execute(...)
} //end class
