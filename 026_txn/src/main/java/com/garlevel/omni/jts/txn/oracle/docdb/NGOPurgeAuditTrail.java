/*
 * Purges audit trail entries through PRTPurgeAuditTrail and reports the procedure's status as XML.
 * It passes an optional date range, an optional category and a list of action ids. Empty dates and
 * category are sent as NULL. Each action id is trimmed and checked as a long by toIdValue, then
 * the ids are joined into text such as "(3,17)", so a non-numeric id stops the request before the
 * call runs, with code -1012.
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

public class NGOPurgeAuditTrail extends NGOServerInterface
{
    public NGOPurgeAuditTrail()
    {
    	super();
     }
     /* Calls PRTPurgeAuditTrail with the date range, category and action ids
        and builds the XML output from its status.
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
			// The result is discarded; the cabinet name is read again below for the query timeout.
			objXMLIn.getValueOf("CabinetName");
			int iUserDBId = Integer.parseInt(objXMLIn.getValueOf("UserDBId"));
			String strSDate = objXMLIn.getValueOf("DateFrom");
			String strEDate = objXMLIn.getValueOf("DateTo");
			cst = con.prepareCall("{call PRTPurgeAuditTrail(?,?,?,?,?,?,?)}");
			cst.setInt(1,iUserDBId);
			cst.setString(2,DatabaseTransactionServer.hostName);
			// Dates are passed through as text, not parsed or checked here.
			if(strSDate.equals(""))
				cst.setNull(3,java.sql.Types.CHAR);
			else
				cst.setString(3,strSDate);
			if(strEDate.equals(""))
				cst.setNull(4,java.sql.Types.CHAR);
			else
				cst.setString(4,strEDate);
			// Parameter 5 is the status out parameter, registered among the inputs; JDBC binding
			// order does not matter.
			cst.registerOutParameter(5,java.sql.Types.INTEGER);
			String strCatType = objXMLIn.getValueOf("Category");
			if(strCatType.equals(""))
					cst.setNull(6,java.sql.Types.CHAR);
			else
					cst.setString(6,strCatType.trim());
			int i = objXMLIn.getNoOfFields("ActionId");
			if(i >0)
			{
				// The output buffer is borrowed to build the id list and set to null afterwards,
				// so the XML output starts in a fresh buffer.
				strOutputBuffer = new StringBuffer(500);
				strOutputBuffer.append("(");
				// The first id is read at index 0 and the loop appends i-1 more; ids " 5" and "9"
				// give "(5,9)".
				strOutputBuffer.append(toIdValue(objXMLIn.getFirstValueOf("ActionId",0)));
					while(i > 1)
					{
						strOutputBuffer.append(",");
						strOutputBuffer.append(toIdValue(objXMLIn.getNextValueOf("ActionId")));
						i--;
					}
				strOutputBuffer.append(")");
				cst.setString(7,strOutputBuffer.toString());
				strOutputBuffer = null;
			}
			else
				cst.setNull(7,java.sql.Types.CHAR);
			cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLIn.getValueOf("CabinetName")));
			cst.execute();
     		int iStatus = cst.getInt(5);
     		strOutputBuffer = new StringBuffer(100);
			strOutputBuffer.append(objXMLOut.createOutputFile("NGOPurgeAuditTrail"));
			strOutputBuffer.append(objXMLOut.writeValueOf("Status",String.valueOf(iStatus)));
	    	if(iStatus < 0)
				strOutputBuffer.append(objXMLOut.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
      		// A negative status still returns normally, with an Error element from JTSDBError.
      		strOutputBuffer.append(objXMLOut.closeOutputFile("NGOPurgeAuditTrail"));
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
					cst = null;
				}
			}
			catch(Exception e)
			{
			}
    		if(iError != 0)
				throw(new JTSException(iError,strError));
		}
		return(strOutputBuffer.toString());
	}

	/**
	 * Trims value and returns it only if Long.parseLong accepts it; the parsed number is
	 * discarded. For example " 042 " returns "042", while "x1" throws NumberFormatException, which
	 * execute maps to -1012. A null value throws NullPointerException, which maps to -1001.
	 */
	private static String toIdValue(String value)
	{
		String strValue = value.trim();
		Long.parseLong(strValue);
		return strValue;
	}
}
