/*
 * Deletes a form object through PRTDeleteForm and replies with XML holding the procedure status.
 * The call receives the user, the host, an optional date-time, a flag and the object index. Only a
 * negative status adds an Error, and lock-related codes also add the locking user and message.
 * Exceptions are turned into a status code that the finally block throws as JTSException after
 * closing the statement.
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

/**
 * Handles a client request to delete a form object.
 */
public class NGODeleteForm extends NGOServerInterface
{

	public String execute(Connection con, XMLParser sinput, XMLGenerator soutput) throws JTSException
	{
    	StringBuffer sOutXml = null;
		CallableStatement cstmt = null;
		int DBStatus = 0;
		String DBError = null;
		
		try
		{

			int userDBId = Integer.parseInt(sinput.getValueOf("UserDBId"));
			String checkOutDateTime = sinput.getValueOf("CurrentDateTime");
			// Only the first character of Flag is used. An empty Flag makes charAt throw
			// StringIndexOutOfBoundsException, which the generic handler reports as -1000.
			char flag = sinput.getValueOf("Flag").charAt(0);
			int objectIndex = Integer.parseInt(sinput.getValueOf("ObjectIndex"));
			
			cstmt = con.prepareCall("{call PRTDeleteForm(?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// A whitespace-only CurrentDateTime also counts as absent and is sent as NULL.
			// Otherwise the original, untrimmed text is passed.
			if(checkOutDateTime.trim().equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, checkOutDateTime);
            
			cstmt.setString(4, String.valueOf(flag));
			cstmt.setInt(5, objectIndex);
			
			cstmt.registerOutParameter(6, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(7, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(8, java.sql.Types.CHAR);
            
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sinput.getValueOf("CabinetName")));

			cstmt.execute();
			int procStatus = cstmt.getInt(6);
			int byLockUser = cstmt.getInt(7);

			String strLockMessage = cstmt.getString(8);
			// A NULL lock message stays null, so the check below falls back to the status-code
			// message. A non-null message is trimmed.
			strLockMessage  = cstmt.wasNull() ? null : strLockMessage.trim();
			
			sOutXml = new StringBuffer(150);
			sOutXml.append(soutput.createOutputFile("NGODeleteForm"));
			sOutXml.append(soutput.writeValueOf("Status", String.valueOf(procStatus)));
			// A non-negative status writes only Status and no other result fields.
			if(procStatus < 0)
			{
				// lock related statuses report the locking user and message
				if((procStatus == -50021) ||  (procStatus == -50026) || (procStatus == -50147)|| (procStatus == -50190) )
				{
					sOutXml.append(soutput.writeValueOf("LockByUser",String.valueOf(byLockUser)));
					sOutXml.append(soutput.writeValueOf("LockMessage",strLockMessage));
					if(strLockMessage != null)
						sOutXml.append(soutput.writeValueOf("Error", strLockMessage));
					else
					{
						String statusError = JTSDBError.getMessage(procStatus, con, userDBId);
						sOutXml.append(soutput.writeValueOf("Error", statusError));
					}
				}
				else
				{
					String statusError = JTSDBError.getMessage(procStatus, con, userDBId);
					sOutXml.append(soutput.writeValueOf("Error", statusError));
				}
			}
			// The statement is not closed in this block; the finally block closes it on both the
			// success and the failure path.
			sOutXml.append(soutput.closeOutputFile("NGODeleteForm"));

		}
		catch(SQLException sqlerror)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlerror);
			DBError = sqlerror.getMessage();
			DBStatus = -1003;
			if(sqlerror.getErrorCode() == 0 )
				{
				   	JTSSQLError sqlerrorobj = new JTSSQLError(sqlerror.getSQLState());
				   	DBError = sqlerrorobj.getMessage();
				   	DBError = (new StringBuffer()).append(DBError).append("(SQL State : ").append(sqlerror.getSQLState()).append(")").toString();
				}	
		}
		catch(NumberFormatException numbererror)
		{
			DatabaseTransactionServer.errorlog.debug("", numbererror);
			DBStatus = -1012;
		}
		catch(NullPointerException nperror)
		{
			DatabaseTransactionServer.errorlog.debug("", nperror);
			DBStatus = -1001;
		}
		catch(Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("", exp);
			DBError = exp.toString();
			DBStatus = -1000;
		}
		catch(Error psrerror)
		{
			DatabaseTransactionServer.errorlog.debug("", psrerror);
			DBError = psrerror.toString();
			DBStatus = -1000;
		}
		finally
		{
			try
			{
			       if (cstmt != null)
					{
						cstmt.close();
						cstmt = null;
					}
			}	
			catch(Exception Exc){}

         	    // This throw comes after the close, so the final return runs only when no handler
         	    // set a status.
         	    if(DBStatus != 0)
            	    throw new JTSException(DBStatus,DBError);
		}

	return sOutXml.toString();
	}
}
