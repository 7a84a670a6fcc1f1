/*
 * Updates per-action logging flags for a user who passes two checks, and reports the outcome as
 * XML. The request's UserDBId goes first to the PRTCheckUser procedure, whose third and fifth
 * output parameters give the user index and a status. Only a non-negative status leads to a
 * membership check in group 2, and only a member has the ActionLog entries applied. Each entry's
 * EnableLog flag sorts its ActionId into an enable list or a disable list, and each non-empty list
 * becomes one UPDATE of PDBActionLog. Failures inside the code are turned into a JTSException
 * thrown from the finally block rather than into a reply.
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

public class NGOSetSystemLogPreferences extends NGOServerInterface {

	public String execute(Connection con, XMLParser objParser, XMLGenerator xmlG) throws JTSException {
		StringBuffer sbf = null;
		CallableStatement cst = null;
		ResultSet rst   	= null;
		Statement stmt		= null;
		int rc        	= 0,status=0;
		String errStr 	= null;
		String endDateTime = null;
		try {
			
			cst =con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			int userDbId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			cst.setInt(1,userDbId);
			cst.setString(2,DatabaseTransactionServer.hostName);
			cst.registerOutParameter(3,java.sql.Types.INTEGER); //Output param
			cst.registerOutParameter(4,java.sql.Types.INTEGER); //Output param
			cst.registerOutParameter(5,java.sql.Types.INTEGER); //Output param
			cst.execute();
			int userIndex = cst.getInt(3);
			int groupIndex = cst.getInt(4);
			status =  cst.getInt(5);
			
			if(status >= 0){
			
				stmt=	con.createStatement();
				
				// A result with no row means the user is not in group 2. That sets status to
				// -50078 and skips the ActionLog updates, but a reply with that status is still
				// produced.
				rst = stmt.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE "+
											   "GroupIndex = 2 AND UserIndex = " +userIndex);
				if (!rst.next())
					status = -50078;
				if(rst != null)
					rst.close();
				//Member of group 2 only
				if(status >= 0){

					int listCount = objParser.getNoOfFields("ActionLog");
				
					if(listCount > 0)
					{//outer if
						int si=0,ei=0, listLen=78;
						StringBuffer enableActionLog = new StringBuffer(255);
						StringBuffer disableActionLog = new StringBuffer(255);
						char enableStr=' ';

						// si and ei carry forward: each search starts at the previous entry's end
						// index, so the loop visits the ActionLog entries in document order.
						for(int i=0; i < listCount; i++)
						{
							si = objParser.getStartIndex("ActionLog", ei, 0);
							ei = objParser.getEndIndex("ActionLog", si, 0);						
							// Only the first non-blank character of EnableLog counts: 'Y' or 'y'
							// enables and anything else disables. An empty value makes charAt(0)
							// throw, and that lands in the generic Exception handler with rc
							// -1000.
							enableStr = objParser.getValueOf("EnableLog",si,ei).trim().charAt(0);
							
							// action ids are parsed as integers so only numbers reach the SQL text
							if (enableStr == 'Y' || enableStr == 'y')//if enabled in Omnidocs
								enableActionLog.append(new StringBuffer().append( ",").append(Integer.parseInt(objParser.getValueOf("ActionId",si,ei).trim())).toString());
							else//if disabled in Omnidocs
								disableActionLog.append(new StringBuffer().append( ",").append(Integer.parseInt(objParser.getValueOf("ActionId",si,ei).trim())).toString());
						}
						// Every id is appended with a leading comma, so substring(1) drops only
						// the first comma. For entries 3 (Y), 7 (N) and 9 (Y), this runs IN (3,9)
						// to enable and IN (7) to disable. A non-numeric ActionId fails earlier in
						// parseInt and ends with rc -1012 before either UPDATE runs.
						if (enableActionLog.length() > 0)
							stmt.executeUpdate(new StringBuffer().append( "UPDATE PDBActionLog SET EnableLog = 'Y' WHERE ActionLogId IN (").append(enableActionLog.toString().substring(1)).append(	")").toString());
			
						if(disableActionLog.length() > 0)
							stmt.executeUpdate(new StringBuffer().append( "UPDATE PDBActionLog SET EnableLog = 'N' WHERE ActionLogId IN (").append(disableActionLog.toString().substring(1)).append(")").toString());
						enableActionLog = null;	
						disableActionLog  = null;	
					}//outer if
				}
			}
			sbf = new StringBuffer(100);
			sbf.append(xmlG.createOutputFile("NGOSetSystemLogPreferences"));
			sbf.append(xmlG.writeValueOf("Status",String.valueOf(status)));
			// The negative status is turned into message text using the same connection and user
			// id.
			if(status < 0)
					sbf.append(xmlG.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));
			sbf.append(xmlG.closeOutputFile("NGOSetSystemLogPreferences"));
	
			endDateTime = null;
			errStr = null;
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
			// With a vendor error code of 0, the message is built from the SQL state through
			// JTSSQLError; otherwise the exception's own message is used.
			if(se.getErrorCode() == 0) 
			{
				JTSSQLError jtsSqlerror = new JTSSQLError(se.getSQLState());
				String sqlStateMsg = jtsSqlerror.getMessage();
				errStr = new StringBuffer().append( sqlStateMsg ).append( "(SQL State : " ).append( se.getSQLState()).append( ")"	).toString();
			}
			else
				errStr = se.getMessage();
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
			errStr = e.toString();
		}
		catch(Error err) {
			DatabaseTransactionServer.errorlog.debug("",err);
			rc = -1000;
			errStr = err.toString();
		}
		finally
		{
		    // Cleanup repeats here so that statements opened before an exception are still closed;
		    // any close failure is swallowed.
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
		
			}
	    catch(Exception e){}
			// A non-zero rc from any handler is thrown only here, after cleanup. errStr stays null
			// for the number-format and null-pointer cases, so those exceptions carry only the
			// code.
			if(rc != 0) throw new JTSException(rc,errStr);
		}
		return sbf.toString();
	}
}
