/*
 * Calls PRTUpdateConnection with this server's host name and the requested Duration, and returns
 * an XML reply whose Status is 0 once the call completes. A JTSException is rethrown unchanged.
 * Other failures are mapped to rc codes and thrown again from the finally block, with the message
 * prefixed by the transaction name.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOUpdateConnection extends NGOServerInterface {

public String execute(Connection con, XMLParser objParser, XMLGenerator xmlG) throws JTSException {
	StringBuffer sbf = null;
	CallableStatement cst = null;
	int rc					= 0;
	String err				= null;
	try{
		
		String duration = objParser.getValueOf("Duration");
		cst=con.prepareCall("exec PRTUpdateConnection ?,?");
		cst.setString(1, DatabaseTransactionServer.hostName);
		// Duration is trimmed before parsing, so surrounding spaces are accepted; an empty or
		// non-numeric value ends with rc -1012.
		cst.setInt(2, Integer.parseInt(duration.trim()));
		cst.setQueryTimeout (ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName","",false)));
		cst.execute();
		sbf = new StringBuffer(500);
		sbf.append(xmlG.createOutputFile("NGOUpdateConnection"));
		sbf.append(xmlG.writeValueOf("Status",String.valueOf(0)));
		sbf.append(xmlG.closeOutputFile("NGOUpdateConnection"));
	}
	catch(JTSException e){
		throw e;
	}
	catch(SQLException se) {	
		DatabaseTransactionServer.errorlog.debug("",se);
		rc = -1003;
		err    = se.getMessage();
	}
	catch(NumberFormatException nfe)
	{//number format
		DatabaseTransactionServer.errorlog.debug("",nfe);
		rc = -1012;
	}
	catch(NullPointerException npe) {
		DatabaseTransactionServer.errorlog.debug("",npe);
		rc = -1001;
	}
	catch(Exception e) {
		DatabaseTransactionServer.errorlog.debug("",e);
		rc = -1000;
		err = e.toString();
	}
	catch(Error e){
		DatabaseTransactionServer.errorlog.debug("",e);
		rc = -1000;
		err = e.toString();
	}
	finally
	{
		try{
			if(cst != null){
				cst.close();
				cst = null;
			}
		}
		catch(Exception e){}
		// For handlers that leave err null, such as the number-format case, the string append
		// produces the message "NGOUpdateConnection : null".
		if(rc != 0){
			if(rc == -1003){		
				throw new JTSException(rc, new StringBuffer().append( "NGOUpdateConnection : " ).append( err ).toString());
			}else
				throw new JTSException(rc, new StringBuffer().append( "NGOUpdateConnection : " ).append( err ).toString());
		}
	}
	return sbf.toString();
}
}
