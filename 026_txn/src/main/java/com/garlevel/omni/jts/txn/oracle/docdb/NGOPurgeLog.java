/*
 * Purges log records through the eleven-parameter PRTPurgeLog procedure and returns its status as
 * XML. execute fills the parameters in order: user id and host name, then four optional id lists
 * (ActionId, GroupUserIndex, ActionLogId, ObjectIndex) and four optional text values (group/user
 * flag, object type, from date and to date). The status is read back from parameter 11. Each id
 * list is built the same way, with every id validated by toIdValue; an absent list or an empty
 * text value is bound as NULL. Failures are logged and rethrown as a JTSException whose code
 * depends on the exception type.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOPurgeLog extends NGOServerInterface
{
    public NGOPurgeLog()
    {
    	super();
     }
     /* Calls PRTPurgeLog with the id lists, flags and date range given in the input
        and builds the XML output from its status.
        */
    public String execute(Connection con,XMLParser objXMLIn,XMLGenerator objXMLOut)
		throws JTSException 						
    {
        int count = 0;
    	int iError = 0;
		String strError = null;
		StringBuffer strOutputBuffer = null;
		CallableStatement PrPurgeLog = null;
		try
		{
			// The call is prepared before UserDBId is parsed, so a bad id still leaves a statement
			// for finally to close.
			PrPurgeLog = con.prepareCall("{call PRTPurgeLog(?,?,?,?,?,?,?,?,?,?,?)}");
			int iUserDBId = Integer.parseInt(objXMLIn.getValueOf("UserDBId"));
			PrPurgeLog.setInt(1,iUserDBId);
			PrPurgeLog.setString(2,DatabaseTransactionServer.hostName);
			// count is reused as the remaining-item counter for each list in turn.
			count  = objXMLIn.getNoOfFields("ActionId");
			if(count > 0)			//ActionId
			{
				strOutputBuffer= new StringBuffer(500);
				strOutputBuffer.append("(");
				// Every id is followed by a comma, and the last one is removed after the loop; ids
				// "4"," 7" give "(4,7," then "(4,7)".
				while(count > 0)
				{
					strOutputBuffer.append(toIdValue(objXMLIn.getNextValueOf("ActionId")));
					strOutputBuffer.append(",");
					count--;
				}
				// count > 0 guarantees at least one comma, and Long.parseLong rejects commas
				// inside ids, so lastIndexOf finds the trailing separator.
				strOutputBuffer = strOutputBuffer.deleteCharAt(strOutputBuffer.lastIndexOf(","));
				strOutputBuffer.append(")");
				PrPurgeLog.setString(3,strOutputBuffer.toString());
			}
			else
				PrPurgeLog.setNull(3,java.sql.Types.CHAR);
			count = objXMLIn.getNoOfFields("GroupUserIndex");
			if(count > 0)			//Group/User Index
			{
				strOutputBuffer= new StringBuffer(500);
				strOutputBuffer.append("(");
				while(count > 0)
				{
					strOutputBuffer.append(toIdValue(objXMLIn.getNextValueOf("GroupUserIndex")));
					strOutputBuffer.append(",");
					count --;
				}
				strOutputBuffer=strOutputBuffer.deleteCharAt(strOutputBuffer.lastIndexOf(","));
				strOutputBuffer.append(")");
				PrPurgeLog.setString(4,strOutputBuffer.toString());
			}
			else
				PrPurgeLog.setNull(4,java.sql.Types.CHAR);
			String strUGFlag = objXMLIn.getValueOf("GroupUserFlag");
			// Only the exact empty string becomes NULL; a value of spaces is trimmed and sent as
			// an empty string.
			if(strUGFlag.equals(""))			//Group/User Flag
				PrPurgeLog.setNull(5,java.sql.Types.CHAR);
			else
				PrPurgeLog.setString(5,strUGFlag.trim());
			count = objXMLIn.getNoOfFields("ActionLogId");
			if(count > 0)			//ActionLog Index
			{
				strOutputBuffer= new StringBuffer(500);
				strOutputBuffer.append("(");
				while(count>0)
				{
					strOutputBuffer.append(toIdValue(objXMLIn.getNextValueOf("ActionLogId")));
					strOutputBuffer.append(",");
					count--;
				}
				strOutputBuffer = strOutputBuffer.deleteCharAt(strOutputBuffer.lastIndexOf(","));
				strOutputBuffer.append(")");
				PrPurgeLog.setString(6,strOutputBuffer.toString());
			}
			else
				PrPurgeLog.setNull(6,java.sql.Types.CHAR);
			count = objXMLIn.getNoOfFields("ObjectIndex");
			if(count > 0)			//Object Index
			{
				strOutputBuffer= new StringBuffer(500);
				strOutputBuffer.append("(");
				while(count > 0)
				{
					strOutputBuffer.append(toIdValue(objXMLIn.getNextValueOf("ObjectIndex")));
					strOutputBuffer.append(",");
					count--;
				}
				strOutputBuffer = strOutputBuffer.deleteCharAt(strOutputBuffer.lastIndexOf(","));
				strOutputBuffer.append(")");
				PrPurgeLog.setString(7,strOutputBuffer.toString());
			}
			else
				PrPurgeLog.setNull(7,java.sql.Types.CHAR);
			String strOType = objXMLIn.getValueOf("ObjectType");
			if(strOType.equals(""))		//Object Type
				PrPurgeLog.setNull(8,java.sql.Types.CHAR);
			else
				PrPurgeLog.setString(8,strOType.trim());
			// Dates are trimmed but sent as text; their format is not checked here.
			String strDateFrom = objXMLIn.getValueOf("DateFrom");
			if(strDateFrom.equals(""))	//FromDate
				PrPurgeLog.setNull(9,java.sql.Types.CHAR);
			else	
				PrPurgeLog.setString(9,strDateFrom.trim());
			String strDateTo = objXMLIn.getValueOf("DateTo");
			if(strDateTo.equals(""))				//ToDate
				PrPurgeLog.setNull(10,java.sql.Types.CHAR);
			else
				PrPurgeLog.setString(10,strDateTo.trim());
			// The status is the last parameter, read after execute to choose between a plain
			// Status and a Status plus Error.
			PrPurgeLog.registerOutParameter(11,java.sql.Types.INTEGER);	
			PrPurgeLog.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLIn.getValueOf("CabinetName")));
			PrPurgeLog.execute();
			// A fresh buffer replaces whichever id list was built last.
			strOutputBuffer = new StringBuffer(500);
			strOutputBuffer.append(objXMLOut.createOutputFile("NGOPurgeLog"));
			int iStatus = PrPurgeLog.getInt(11);
			strOutputBuffer.append(objXMLOut.writeValueOf("Status",String.valueOf(iStatus)));
    		if(iStatus < 0)
				strOutputBuffer.append(objXMLOut.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
    		strOutputBuffer.append(objXMLOut.closeOutputFile("NGOPurgeLog"));
    	}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
        	iError = -1003;
			// Unlike the SQLState fallback used elsewhere, the driver message is taken even when
			// the error code is 0.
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
			// Close errors are ignored so the original failure code is the one thrown.
			try
        	{
				if(PrPurgeLog != null)
    				PrPurgeLog.close();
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
	 * Trims value and returns it only if it parses as a long, e.g. " 12 " gives "12"; other text
	 * throws NumberFormatException, which execute reports as -1012 before the procedure runs.
	 */
	private static String toIdValue(String value)
	{
		String strValue = value.trim();
		Long.parseLong(strValue);
		return strValue;
	}
}
