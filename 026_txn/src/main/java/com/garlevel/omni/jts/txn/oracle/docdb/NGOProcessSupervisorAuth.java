/*
 * Sends an authorization flag through PRTProcessSupervisorAuth and returns the flag the procedure
 * writes back, wrapped in XML. Parameter 3 is both input and output: an empty flag is sent as
 * NULL, and its value after execution is echoed as AuthorizationFlag when the status is not
 * negative. No transaction is managed here, so the connection's existing autocommit mode applies.
 * Errors become a JTSException with a code chosen by exception type.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOProcessSupervisorAuth extends NGOServerInterface
{ 
	
	 public NGOProcessSupervisorAuth()
	 {
    	super();
     }
     /* Calls PRTProcessSupervisorAuth with the given authorization flag and returns
        the resulting flag in the XML output.
        */
   public String execute(Connection con,XMLParser objXMLIn,XMLGenerator objXMLOut)
		throws JTSException 						
    {
		int iError = 0;
		String strError = null;
		StringBuffer strOutputBuffer = null;
		CallableStatement cst = null;
		try
		{
			// A non-numeric UserDBId raises NumberFormatException, which maps to -1012 with no
			// message.
			int iUserDBId = Integer.parseInt(objXMLIn.getValueOf("UserDBId"));
			String sInVal=objXMLIn.getValueOf("AuthorizationFlag");
			cst = con.prepareCall("{call PRTProcessSupervisorAuth(?,?,?,?)}");
			cst.setInt(1,iUserDBId);
			cst.setString(2,DatabaseTransactionServer.hostName);
			if (sInVal.equals(""))
				cst.setNull(3,java.sql.Types.CHAR);
			else
				cst.setString(3,sInVal);			
			// Registering the bound parameter as out makes it INOUT; the procedure's value
			// replaces what was sent.
			cst.registerOutParameter(3,java.sql.Types.CHAR);
			cst.registerOutParameter(4,java.sql.Types.INTEGER);
			cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLIn.getValueOf("CabinetName")));
			cst.execute();
			int iStatus = cst.getInt(4);
			strOutputBuffer=new StringBuffer(500);
			
			strOutputBuffer.append(objXMLOut.createOutputFile("NGOProcessSupervisorAuth"));
			strOutputBuffer.append(objXMLOut.writeValueOf("Status",String.valueOf(iStatus)));

			// The flag is read only on success; a negative status yields an Error element from
			// JTSDBError instead.
			if(iStatus < 0)
				strOutputBuffer.append(objXMLOut.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
			else
				strOutputBuffer.append(objXMLOut.writeValueOf("AuthorizationFlag",cst.getString(3)));
			strOutputBuffer.append(objXMLOut.closeOutputFile("NGOProcessSupervisorAuth"));
		}
    	catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
        	iError = -1003;
    		// With no vendor error code, the text comes from the SQLState via JTSSQLError.
    		if(e.getErrorCode() == 0 )
    			strError = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState()+")";
    		else
    			strError = e.getMessage();
		}
		catch(NumberFormatException Nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",Nfe);
        	iError = -1012;
		}
		catch(NullPointerException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
        	iError = -1001;
		}
		catch(Exception err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
        	iError = -1000;
    		strError = err.toString();
		}
		catch(java.lang.Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
        	iError = -1000;
    		strError = err.toString();
		}
		finally
		{
			try
			{
				if(cst != null)
				{
				 cst.close();
				// Clearing the reference after close has no effect beyond this method.
				cst = null;
				}
			}
			catch(Exception e)
			{
			}
			// The exception is thrown only after the statement is closed, so the return is reached
			// only when iError is 0.
			if(iError != 0)
				throw(new JTSException(iError,strError));
		}
		return(strOutputBuffer.toString());
	}
}
