/*
 * Returns the configured user-group privilege flag in an XML reply after checking the user's
 * session with PRTCheckUser. The procedure's fifth out parameter is the status. Only when that
 * status is not negative is the flag read, with a plain query on PDBUserConfig. Both statements
 * and the result set are closed in finally, which then throws a JTSException if any error code was
 * recorded.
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
import java.sql.Statement;
import java.sql.Types;

public class NGOGetUserGroupPrivilegeFlag extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuffer outputBuf = null;
		Statement stmt1=null;
		String sError = null;
		int supError = 0;
		
		try{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
		
			stmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");		
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
            // Parameters 3 to 5 are out parameters, so they can be read from stmt only after
            // execute.
            stmt.registerOutParameter(3, Types.INTEGER);
			stmt.registerOutParameter(4, Types.INTEGER);
			stmt.registerOutParameter(5, Types.INTEGER);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();
			
			rs=stmt.getResultSet();							
			stmt.getInt(3);
			int dbStatus = stmt.getInt(5);
			
			outputBuf = new StringBuffer(500);	
			outputBuf.append(generator.createOutputFile("NGOGetUserGroupPrivilegeFlag"));		
			if(dbStatus >= 0) {
				String query="SELECT UserGroupPreviledgeFlag FROM PDBUserConfig";
				stmt1=con.createStatement();
				rs=stmt1.executeQuery(query);
				// Only the first row of PDBUserConfig is used, and with no row the reply carries
				// Status alone. A NULL column is written as a null flag rather than being trimmed.
				if(rs!=null && rs.next()) {
					String sUserGroupPriveledgeFlag=rs.getString(1);
					outputBuf.append(generator.writeValueOf("UserGroupPreviledgeFlag", rs.wasNull()?null:sUserGroupPriveledgeFlag.trim()));
					outputBuf.append("\n");
				}
				outputBuf.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
				outputBuf.append("\n");
				rs.close();
				stmt1.close();

			}else {
				// On a negative status the reply holds Status followed by an Error text for that
				// code.
				outputBuf.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
				outputBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			}
		   outputBuf.append(generator.closeOutputFile("NGOGetUserGroupPrivilegeFlag"));
		}
		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			supError = -1003;
			if(e.getErrorCode()==0)
				sError = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				sError = e.getMessage();
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1001;
		}
		catch(Exception e) {
			// A non-numeric UserDBId also lands here, since there is no separate
			// NumberFormatException handler, so it gives -1000 with the exception text rather than
			// -1012.
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1000;
			sError = e.toString();
		}
		catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1000;
			sError = e.toString();
		}
		finally {
			try {
				if(stmt != null)
	                stmt.close();				
				if(rs!=null)
					rs.close();
				if(stmt1 != null)
					stmt1.close();
			}catch(Exception e) {}
			if(supError!=0)
				throw new JTSException(supError,sError);
		}
		return outputBuf.toString();
	}

	
}
