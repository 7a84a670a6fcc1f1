/*
 * Deletes a data definition through the PRTDeleteDataDefinition stored procedure and answers with
 * an XML reply. UserDBId, DataDefIndex and DeleteFlag from the request are parsed to integers and
 * bound with the server host name. The procedure's integer out parameter becomes the Status
 * element, and a negative value also adds an Error element looked up through JTSDBError. Any
 * failure is mapped to a numeric code and rethrown as a JTSException, but only after the statement
 * has been closed.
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
import java.sql.Types;

public class NGODeleteDataDefinition extends NGOServerInterface{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException{
		StringBuffer xmlBuff = null; 
		String outXML = null;
		CallableStatement ps = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		try
		{
			ps = con.prepareCall("{call PRTDeleteDataDefinition(?,?,?,?,?)}");
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			ps.setInt(1, userDBId);
			ps.setString(2, DatabaseTransactionServer.hostName);
			ps.setInt(3, Integer.parseInt(parser.getValueOf("DataDefIndex")));
			ps.setInt(4, Integer.parseInt(parser.getValueOf("DeleteFlag")));
			ps.registerOutParameter(5, Types.INTEGER);
			// The query timeout is looked up from the server properties by the request's
			// CabinetName before execution.
			ps.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			ps.execute();
			
			xmlBuff = new StringBuffer(100);
			xmlBuff.append(gen.createOutputFile("NGODeleteDataDefinition"));
			int retCode = ps.getInt(5);
			xmlBuff.append(gen.writeValueOf("Status", String.valueOf(retCode)));
			// Only negative status values carry an error text; zero and positive values produce
			// just the Status element.
			if(retCode < 0){
				xmlBuff.append(gen.writeValueOf("Error", JTSDBError.getMessage(retCode,con,userDBId)));
			}
			xmlBuff.append(gen.closeOutputFile("NGODeleteDataDefinition"));
		}catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug( "",sqle);
			// Each failure class maps to its own main code: -1003 for SQL errors, -1012 for
			// unparsable numbers, -1001 for null references and -1000 for any other Exception or
			// Error.
			mainCode = -1003;
			subject = sqle.getMessage();
		} catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug( "",nfe );
			mainCode = -1012;
			subject = nfe.toString();
		} catch(NullPointerException npe){
			mainCode = -1001;
			subject = npe.toString();
		} catch(Exception exp){
			mainCode = -1000;
			subject = exp.toString();
		} catch(Error err){
			mainCode = -1000;
			subject = err.toString();
		} finally{
			try{
				if(ps != null)
					ps.close();
			}catch(Exception e){}
			// Throwing here, after the close, means a failed call never reaches the return, so
			// xmlBuff is always set when it is read below.
			if(mainCode != 0)
				throw new JTSException(mainCode,subject);
		}
		outXML = xmlBuff.toString();
		return outXML;
	}//	execute
	

}//	class
