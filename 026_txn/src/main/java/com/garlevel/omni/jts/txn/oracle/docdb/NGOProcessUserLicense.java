/*
 * Passes a process type and a user list string to PRTProcessUserLicense and reports the
 * procedure's integer status as XML. Both strings are bound exactly as read, with no empty-to-NULL
 * mapping. A negative status is written into the XML as an Error element rather than thrown.
 * Exceptions become a JTSException, and a NullPointerException carries the fixed text "Invalid
 * License Information".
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

public class NGOProcessUserLicense extends NGOServerInterface
{
    public NGOProcessUserLicense()
    {
    	super();
     }
     /* Calls PRTProcessUserLicense with the process type and user list and
        builds the XML output from its status.
        */
    public String execute(Connection con,XMLParser objXMLIn,XMLGenerator objXMLOut)
	throws JTSException 						
    {
        java.sql.CallableStatement cst = null;
        int iError = 0;
        String strError = null;
        StringBuffer strOutputBuffer = null;
		try
		{
        	int iUserDBId = Integer.parseInt(objXMLIn.getValueOf("UserDBId"));
    		String strPType = objXMLIn.getValueOf("ProcessType");
    		String strULicInfo = objXMLIn.getValueOf("UserList");
     		cst = con.prepareCall("{call PRTProcessUserLicense(?,?,?,?,?)}");
     		cst.setInt(1,iUserDBId);
     		cst.setString(2,DatabaseTransactionServer.hostName);
     		// An empty ProcessType or UserList is sent as an empty string, not as NULL.
     		cst.setString(3,strPType);
			cst.setString(4,strULicInfo);
			// Status is the fifth parameter; it is the only value read back.
			cst.registerOutParameter(5,java.sql.Types.INTEGER);
     		cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLIn.getValueOf("CabinetName")));
     		cst.execute();

     		strOutputBuffer = new StringBuffer(500);
    		strOutputBuffer.append(objXMLOut.createOutputFile("NGOProcessUserLicense"));
    		int iStatus = cst.getInt(5);
    		strOutputBuffer.append(objXMLOut.writeValueOf("Status",String.valueOf(iStatus)));
    		// Negative statuses are looked up through JTSDBError for a readable message.
    		if(iStatus < 0)
				strOutputBuffer.append(objXMLOut.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
    		strOutputBuffer.append(objXMLOut.closeOutputFile("NGOProcessUserLicense"));
    	}
		catch(SQLException Sqe)
		{
			DatabaseTransactionServer.errorlog.debug("",Sqe);
        	iError = -1003;
    		if(Sqe.getErrorCode() == 0 )
    			strError = new JTSSQLError(Sqe.getSQLState()).getMessage() + "(SQL State : "+Sqe.getSQLState()+")";
    		else
    			strError = Sqe.getMessage();
		}
		catch(NumberFormatException Nfe)
		{
        	// This case is not logged and leaves strError null, so the JTSException carries only
        	// -1012.
        	iError = -1012;
		}
		catch(NullPointerException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
        	iError = -1001;
    		// A null-pointer failure anywhere in the try block is reported with this fixed license
    		// message.
    		strError = "Invalid License Information";
		}
		catch(Exception err)
		{
        	// Other exceptions and Errors are not logged here; their toString becomes the message.
        	iError = -1000;
    		strError = err.toString();
		}
		catch(java.lang.Error err)
		{
        	iError = -1000;
    		strError = err.toString();
		}
		finally
		{
			try
			{
				if(cst != null)
    				cst.close();
			}
			catch(Exception e)
			{
			}
    		// Throwing from finally, after close, keeps the return path for the success case only.
    		if(iError != 0)
				throw(new JTSException(iError,strError));
		}

		return(strOutputBuffer.toString());
	}
}
