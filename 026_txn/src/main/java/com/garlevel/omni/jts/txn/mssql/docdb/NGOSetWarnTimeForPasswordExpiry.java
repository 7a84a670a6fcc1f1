/*
 * Sets the password-expiry warning time in PDBUserConfig for a caller in group 2 and echoes the
 * stored value back as XML. PRTCheckUser checks the caller first and supplies the user index and a
 * status; only a status of exactly 0 leads to the group 2 membership query. A negative status
 * yields Error text; otherwise the update runs and the value is read back. The Status element and
 * the closing tag are written in the finally block, so they come after the Error or ExpiryWarnTime
 * element.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOSetWarnTimeForPasswordExpiry extends NGOServerInterface {
	
	public String execute(Connection con, XMLParser objParser, XMLGenerator xmlG) throws JTSException {
		
		StringBuffer sbf = null;
		CallableStatement cst = null;
		ResultSet rst	 = null;
		Statement stmt = null;
		int rc			 = 0;
		String err		 = null;	
		int status = 0; 
				
		
		try{
			cst=con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			int userDbId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			cst.setInt(1,userDbId);
			cst.setString(2,DatabaseTransactionServer.hostName);
			cst.registerOutParameter(3,java.sql.Types.INTEGER); //Output param
			cst.registerOutParameter(4,java.sql.Types.INTEGER); //Output param
			cst.registerOutParameter(5,java.sql.Types.INTEGER); //Output param
			cst.execute();
			int userIndex = cst.getInt(3);
			int groupIdx = cst.getInt(4);
			status =  cst.getInt(5);
			String tWarnTime = objParser.getValueOf("ExpiryWarnTime");
			// An empty ExpiryWarnTime is stored as 0; a non-numeric one throws and ends with rc
			// -1012.
			int  warnTime = tWarnTime.equals("")?0:Integer.parseInt(tWarnTime);
			sbf = new StringBuffer(100);
			sbf.append(xmlG.createOutputFile("NGOSetWarnTimeForPasswordExpiry"));

			stmt =	con.createStatement();
			
			if(status == 0){ 
				rst = stmt.executeQuery( " SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = "+userIndex);


				// No row means the user is not a group 2 member. That gives status -50012 and an
				// Error reply, and no update runs.
				if (!rst.next()) status = -50012;
				
				if(rst != null)
					rst.close();

			}
			if(status < 0)
					sbf.append(xmlG.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));
			else{
					// The UPDATE has no WHERE clause, so every row of PDBUserConfig receives the
					// new value.
					stmt.executeUpdate("Update PDBUserConfig set PasswordExpiryWarnTime = "+warnTime);
					
					rst = stmt.executeQuery(" SELECT PasswordExpiryWarnTime FROM PDBUserConfig ");
					
					// The reply shows the value read back from the first row, or the requested
					// value if the table has no rows.
					if(rst.next()){
						warnTime = rst.getInt(1);
					}
						
					sbf.append(xmlG.writeValueOf("ExpiryWarnTime",String.valueOf(warnTime)));
			}
		
			err    = null;
			objParser = null;						
			
			if(rst != null){
				rst.close();
			}
			if(stmt != null){
				stmt.close();
			}
			if(cst != null){
				cst.close();
			}
			
		} //end of outer try
		catch(SQLException se) {	
			DatabaseTransactionServer.errorlog.debug("",se);
			rc = -1003;
			if(se.getErrorCode() == 0){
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
		finally{
		    try{
				if(rst != null){
					rst.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(cst != null){
					cst.close();
				}
				// Because this runs in finally, Status is appended on failure paths too. If sbf
				// was never created, the resulting NullPointerException is swallowed by the empty
				// catch, and the JTSException below still carries rc.
				sbf.append(xmlG.writeValueOf("Status",String.valueOf(status)));
				sbf.append(xmlG.closeOutputFile("NGOSetWarnTimeForPasswordExpiry"));
			}							   
	    	catch(Exception e){}
			if(rc != 0){
				throw new JTSException(rc,err);
			}
		}	
				return sbf.toString();
	}
}
