/*
 * Unregisters a user through the PRTUnRegisterUser procedure and reports its status as XML. The
 * procedure's seven parameters come from the request: user name, user and main group indexes, home
 * and start folder indexes, and the optional superior fields, with empty optional values sent as
 * NULL. The status is the first column of the last row returned, and a negative status adds Error
 * text. Exceptions are mapped to rc codes and rethrown as a JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOUnregisterUser extends NGOServerInterface {

public String execute(Connection con, XMLParser objParser, XMLGenerator xmlG) throws JTSException {

	CallableStatement cst = null;
	ResultSet 		  rs  = null;
	StringBuffer 	  sbf = null;
	String			  err = null;
	int rc          = 0;
	try{
		String userName = objParser.getValueOf("UserName");
		// UserIndex and MainGroupIndex are parsed as short, so values outside -32768..32767 fail
		// with NumberFormatException and rc -1012.
		short userIndex		= Short.parseShort(objParser.getValueOf("UserIndex"));
		short mainGroupIndex	= Short.parseShort(objParser.getValueOf("MainGroupIndex"));
		int homeFolderIndex = Integer.parseInt(objParser.getValueOf("HomeFolderIndex"));;
		int startFolderIndex = Integer.parseInt(objParser.getValueOf("StartFolderIndex"));
		cst=con.prepareCall("exec PRTUnRegisterUser ?,?,?,?,?,?,?");
		// The name is passed with one trailing space appended.
		cst.setString(1,(userName + " "));
		cst.setShort(2,userIndex);
		cst.setShort(3,mainGroupIndex);
		cst.setInt(4,homeFolderIndex);
		cst.setInt(5,startFolderIndex);
		String superiorIndexValue = objParser.getValueOf("SuperiorIndex");
		// Only a positive SuperiorIndex is bound; an empty, zero or negative value sends NULL.
		int superiorIndex = superiorIndexValue.equals("") ? -1 : Integer.parseInt(superiorIndexValue);
		if(superiorIndex > 0) 
			cst.setInt(6,superiorIndex);
		else
			cst.setNull(6,java.sql.Types.INTEGER);
		String flag = objParser.getValueOf("SuperiorFlag");
		// A non-empty SuperiorFlag is passed through unchanged, whatever its length.
		if(flag.equals("")) 
			cst.setNull(7,java.sql.Types.CHAR);
		else
			cst.setString(7,flag);
		cst.setQueryTimeout (ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
		cst.execute();
		
		
		// The status stays 0 when the procedure returns no result set, so that case is reported as
		// success.
		int unregStatus = 0;
		
		rs = cst.getResultSet();
		if(rs != null) 
		{
			while(rs.next()) 
			{
				// Each row overwrites the previous value, so only the last row's status is
				// reported.
				unregStatus  = rs.getInt(1);
			}
		}	
		sbf = new StringBuffer();
		sbf.append(xmlG.createOutputFile("NGOUnregisterUser"));
		sbf.append(xmlG.writeValueOf("Status",String.valueOf(unregStatus)));
		if(unregStatus < 0)
			    sbf.append(xmlG.writeValueOf("Error",JTSDBError.getMessage(unregStatus)));
		// If the procedure returned no result set, rs is null here and there is nothing to
		// close.
		if(rs != null)
			rs.close();
		rs = null;
		sbf.append(xmlG.closeOutputFile("NGOUnregisterUser"));
	}
	catch(SQLException se) {	
		DatabaseTransactionServer.errorlog.debug("",se);
		rc = -1003;
		if(se.getErrorCode() == 0) 
		{
			JTSSQLError jtsSqlerror = new JTSSQLError(se.getSQLState());
			String sqlStateMsg = jtsSqlerror.getMessage();
			err = new StringBuffer().append( sqlStateMsg ).append( "(SQL State : " ).append( se.getSQLState()).append( ")"	).toString();
		}
		else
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
			if(cst != null)
			{
				cst.close();
			}								   
		}
		catch(Exception e){}
		if(rc != 0)
		{
			throw new JTSException(rc,err);
		}
	}	
			return sbf.toString();
}
}
