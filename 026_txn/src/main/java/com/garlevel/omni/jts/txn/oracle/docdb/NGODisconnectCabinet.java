/*
 * Disconnects a user from the cabinet by calling PRTDisconnectCabinet with the server host name
 * and the user DB id, then returns an NGODisconnectCabinet XML reply. The procedure has no out
 * parameter, so success is judged only by the call not throwing. Failures become a JTSException
 * whose main code is chosen by exception type.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGODisconnectCabinet extends NGOServerInterface
{
	/** This method disconnects the user from the cabinet
	@param con Connection object that connects to docdb
	@param xmlInput XMLParser Object
	@exception: com.garlevel.omni.jts.excp.JTSException
	@return: XML string
	*/	
	public String execute(Connection con,XMLParser xmlInput,XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer xmlDataStr = null;
		CallableStatement callStmt = null;
		String subCode = null;
		int mainCode = 0;

		try
		{
			int userDBId = Integer.parseInt(xmlInput.getValueOf("UserDBId"));
			// The argument order here is host name first and user DB id second, and it must match
			// the procedure's signature.
			callStmt = con.prepareCall("{call PRTDisconnectCabinet(?,?)}");
			callStmt.setString(1, DatabaseTransactionServer.hostName);
			callStmt.setInt(2, userDBId);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlInput.getValueOf("CabinetName")));
			callStmt.execute();

			// Status is always 0 on this path, because any failure has already left the try block
			// by exception.
			int retVal = 0;
			
			xmlDataStr = new StringBuffer();
			xmlDataStr.append(xmlGen.createOutputFile("NGODisconnectCabinet"));
			xmlDataStr.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			xmlDataStr.append(xmlGen.closeOutputFile("NGODisconnectCabinet"));
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			// With a zero vendor code the subcode becomes the JTSSQLError text followed by "(SQL
			// State : " and the state; otherwise it is the driver message.
			if (e.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
				subCode = sqlErr.getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				subCode = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		}
		catch(NullPointerException e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode=-1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		finally
		{
			try
			{
				// Close errors are swallowed so they cannot replace the JTSException thrown just
				// below.
				if (callStmt != null) callStmt.close();
			}
			catch (Exception e){}

			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
		return xmlDataStr.toString();
	}
}
