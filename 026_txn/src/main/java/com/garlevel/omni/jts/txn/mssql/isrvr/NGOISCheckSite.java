/*
 * Runs SQLCheckSite for one site id and returns the status, the site address and the port number
 * from the procedure's first row as XML. The query uses the cabinet's timeout. The statement is
 * closed in finally, and any error is rethrown there as JTSException with a numeric code.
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

public class NGOISCheckSite extends NGOServerInterface
{
	/**
	* <P>
	* It will return site address and port number for required site id.
	* <P>
	*/
	
	public String execute(Connection con,XMLParser parser, XMLGenerator gen ) throws JTSException
	{	
		CallableStatement cstmt = null;
		Object app = null;
		int errType = 0;
		String errorMessage = null;
		StringBuffer output = null;
		try{
			ResultSet rs = null;
			int  errCode = 0,status;
			String cabinetName = parser.getValueOf("CabinetName");
			String siteAddress;

			cstmt = con.prepareCall("exec SQLCheckSite ?");
			// SiteId is the only input. If it is empty or not a short, the call stops with -1012
			// before the procedure runs.
			cstmt.setShort(1,Short.parseShort(parser.getValueOf("SiteId"))); // Site Id

			app = null;
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			rs = cstmt.getResultSet();
			
			output = new StringBuffer(500);
			output.append(gen.createOutputFile("NGOISCheckSite"));
			status = 0;
			if(rs!=null)
			{			
				if(rs.next())
				{
					status = rs.getInt(1);//GETTING STATUS AS OUTPUT
					output.append( gen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// A nonzero status adds an Error element from JTSDBError, but the address and port are
			// still read and written.
			if(status != 0)//WRITTING ERROR STRING IFSTATUS IS NOT ZERO
				output.append(gen.writeValueOf("Error",JTSDBError.getMessage(status)));

			// wasNull is checked right after getString, so a null address is written as an empty
			// element instead of being trimmed.
			siteAddress = rs.getString(2);
			output.append( gen.writeValueOf("SiteAddress", rs.wasNull()?"":siteAddress.trim()));

			// The port is read with getShort, which returns 0 for SQL null, so a missing port is
			// written as "0".
			output.append( gen.writeValueOf("PortId", String.valueOf(rs.getShort(3))));
			output.append( gen.closeOutputFile("NGOISCheckSite"));
			
		}catch(SQLException ex) {
				DatabaseTransactionServer.errorlog.debug("",ex); 
				errType = -1003; //SQL error
				errorMessage =  ex.getMessage();
		}
		catch(NumberFormatException ex){
				DatabaseTransactionServer.errorlog.debug("",ex); 
				errType = -1012; //Format error
		} 
		catch(NullPointerException ex){
				DatabaseTransactionServer.errorlog.debug("",ex); 
				errType = -1001; //Null Pointer exception
		} 
		catch(Exception objException){
				DatabaseTransactionServer.errorlog.debug("",objException); 
				errType = -1000; //default error
				errorMessage = objException.toString();
		} 
		catch(Error objError){
				DatabaseTransactionServer.errorlog.debug("",objError); 
				errType = -1000; //default error
				errorMessage = objError.toString();
		} 
		finally {
				try{
					if(cstmt!=null)
					{
						cstmt.close();
						cstmt = null;
					}
				}
			catch(SQLException objEx){}
			// Because this throw sits in finally, output.toString is reached only when no error
			// was recorded.
			if(errType != 0) throw new JTSException(errType,errorMessage);
			
		}
		return output.toString();
	}

}
