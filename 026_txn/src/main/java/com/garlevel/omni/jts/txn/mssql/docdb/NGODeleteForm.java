/*
 * Deletes a form object through the PRTDeleteForm stored procedure and reports the outcome as XML.
 * Five input parameters come from the request. Three output parameters return the status, the
 * locking user and the lock message. A negative status adds error elements. Each failure becomes a
 * numeric code and is rethrown as a JTSException after the statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteForm extends NGOServerInterface 
{
	/**
	 * Deletes a form object from the cabinet.
	 */
	public NGODeleteForm()
	{
	}
	                                        

	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator) throws JTSException 
	{
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int returnCode = 0;
		String errorMsg = null;
		
		try
		{
			int userDBId = 0, returnValue = 0, objectIndex = 0;
			int lockByUser = 0;
			char deleteFlag = '\0';
			String currentDateTime = null;
			String lockMessage = null;
		
			userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			currentDateTime = objParser.getValueOf("CurrentDateTime");
			// An empty Flag makes charAt(0) throw StringIndexOutOfBoundsException. That exception
			// is not caught separately, so the general Exception handler maps it to -1000.
			deleteFlag = objParser.getValueOf("Flag").charAt(0);
			objectIndex = Integer.parseInt(objParser.getValueOf("ObjectIndex"));
		
			cstmt = con.prepareCall("exec PRTDeleteForm ?,?,?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);		
			// An empty CurrentDateTime is sent as NULL. Any other value is passed through
			// unchanged as text.
			if (currentDateTime.equals(""))
				cstmt.setNull(3, Types.CHAR);
			else
				cstmt.setString(3, currentDateTime);		
			// The flag is padded with a trailing space, so 'D' is bound as "D ".
			cstmt.setString(4, String.valueOf(deleteFlag) + " ");
			cstmt.setInt(5, objectIndex);
			cstmt.registerOutParameter(6, Types.INTEGER);
			cstmt.registerOutParameter(7, Types.INTEGER);
			cstmt.registerOutParameter(8, Types.CHAR);
			
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			cstmt.execute();
		
			returnValue = cstmt.getInt(6);
			lockByUser = cstmt.getInt(7);
			String tmpLockMessage = cstmt.getString(8);
			// wasNull refers to the getString on output parameter 8. A NULL lock message stays
			// null, and any other message is trimmed.
			lockMessage = cstmt.wasNull() ? null : tmpLockMessage.trim();		
						
			outputXML = new StringBuffer(150);
			outputXML.append(objGenerator.createOutputFile("NGODeleteForm"));
			outputXML.append(objGenerator.writeValueOf("Status", String.valueOf(returnValue)));
		
			// Only a negative status adds an Error element. Zero and positive values produce just
			// the Status element.
			if(returnValue < 0)
			{
				// For these four codes the reply also carries LockByUser and LockMessage, and the
				// Error text prefers the lock message when one exists.
				if(returnValue == -50021 || returnValue == -50026 || returnValue == -50147 || returnValue == -50190)
				{
					outputXML.append(objGenerator.writeValueOf("LockByUser", String.valueOf(lockByUser)));
					outputXML.append(objGenerator.writeValueOf("LockMessage", lockMessage));
					if(lockMessage!=null)
						outputXML.append(objGenerator.writeValueOf("Error", lockMessage));
					else
						outputXML.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDBId)));
				}
				else
				{
					outputXML.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDBId)));
				}
			}
		
			outputXML.append(objGenerator.closeOutputFile("NGODeleteForm"));
			
			cstmt.close();
			cstmt = null;
		}
		catch(SQLException sqe) 
		{
			DatabaseTransactionServer.errorlog.debug("", sqe);
			returnCode = -1003;
			// A vendor code of 0 takes its text from JTSSQLError with the SQL state appended.
			// Other codes use the driver message.
			if (sqe.getErrorCode()==0)	
				errorMsg = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
			else
				errorMsg = sqe.getMessage();
		}
		catch(NumberFormatException nfe) 
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			returnCode = -1012;
		}	 
		catch(NullPointerException npe) 
		{ 	
			DatabaseTransactionServer.errorlog.debug("", npe);
			returnCode = -1001;
		}
		catch(Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode = -1000;
			errorMsg = e.toString();
		}
		catch(Error le) 
		{ 
			DatabaseTransactionServer.errorlog.debug("", le);
			returnCode = -1000;
			errorMsg = le.toString();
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
			} catch (Exception ignore) {}
		
			// The exception thrown here takes the place of the return below whenever a handler set
			// a code.
			if (returnCode != 0)
			{
				throw new JTSException(returnCode, errorMsg);
			}
		}
		return outputXML.toString();
	}
}
