/*
 * Runs the PRTProcessUserLicense stored procedure for one user and wraps its status code in an XML
 * reply. The request supplies the user's database id, a process type and a user list, and these
 * three plus the server host name become the four call parameters. The cabinet name from the
 * request picks the query timeout. The first column of the last result row becomes Status, with an
 * Error text looked up when it is negative. Each catch sets a JTSException code that the finally
 * block throws, so the XML is returned only on success.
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

/* 
* NGOProcessUserLicense.java
*/

public class NGOProcessUserLicense extends NGOServerInterface {

	@Override
	public String execute(java.sql.Connection con,com.garlevel.omni.jts.cmgr.XMLParser sJtsInputParser, XMLGenerator geno ) throws JTSException {		
		
		CallableStatement cstmt_process_user_details = null;
		int iMainCode=0; 
		String sMessage = null;
	    StringBuffer sessionData = null;
		// Stays -44 when the call gives no result set or no rows, so the reply then reports -44
		// and an Error text for that code.
		int iStatus=-44;
	    
		try{
			
			// A missing or non-numeric UserDBId throws NumberFormatException, which ends as code
			// -1012 with a null message.
			int UserDBId = Integer.parseInt (sJtsInputParser.getValueOf("UserDBId" ));
			String ProcessType = sJtsInputParser.getValueOf("ProcessType");
			String UserList=sJtsInputParser.getValueOf("UserList");

			cstmt_process_user_details = con.prepareCall("exec PRTProcessUserLicense ?,?,?,?");

			cstmt_process_user_details.setInt (1, UserDBId);
			cstmt_process_user_details.setString (2,DatabaseTransactionServer.hostName );
			cstmt_process_user_details.setString (3,ProcessType);
			cstmt_process_user_details.setString (4,UserList);			
			cstmt_process_user_details.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sJtsInputParser.getValueOf("CabinetName")));
			cstmt_process_user_details.execute();
			sessionData = new StringBuffer(500);
			sessionData.append(geno.createOutputFile("NGOProcessUserLicense"));
			ResultSet rs_process_user_details = cstmt_process_user_details.getResultSet();

			if (rs_process_user_details != null) {
				// Each row overwrites iStatus, so only the last row's first column is reported.
				while (rs_process_user_details.next()) {
					iStatus=rs_process_user_details.getInt (1);
				}
			}
			sessionData.append(geno.writeValueOf("Status", String.valueOf(iStatus)));
		    if(iStatus < 0)
		    	sessionData.append(geno.writeValueOf("Error", JTSDBError.getMessage(iStatus,con, UserDBId)));

		    sessionData.append(geno.closeOutputFile("NGOProcessUserLicense"));
			
		}catch (SQLException e){
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode= -1003;
			// Error code 0 means the driver gave no vendor code, so the text comes from
			// JTSSQLError by SQL state, with the state appended in brackets.
			if(e.getErrorCode() == 0) {
				sMessage = new JTSSQLError (e.getSQLState()).getMessage () + "(SQL State : " + e.getSQLState () + ")";
			} else
				sMessage=e.getMessage ();
		} catch (NumberFormatException exp){
			iMainCode=-1012;
		} catch (NullPointerException nullExp) {
			DatabaseTransactionServer.errorlog.debug("",nullExp);
			iMainCode=-1001;
			// Any NullPointerException in the try block, for example from a null field value, is
			// reported under this fixed text with code -1001.
			sMessage =	"Invalid License Information";
		} catch (Exception exp) {
			iMainCode=-1000;
			sMessage=exp.toString ();
		} catch (Error err) {
			iMainCode=-1000;
			sMessage=err.toString ();
		}finally {
			try{
				if(cstmt_process_user_details != null)
					cstmt_process_user_details.close();
				cstmt_process_user_details=null;
			}catch(Exception exp){}
			// Every catch sets a non-zero code, so on failure this throw replaces the return and
			// sessionData is read below only after a successful call.
			if (iMainCode != 0) {
				throw new JTSException(iMainCode, sMessage);
			}
		}

	    return sessionData.toString();
	}
}
