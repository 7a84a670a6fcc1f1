/*
 * Dissociates a volume by calling PRTDissociateVolume with the user DB id, the server host name
 * and the volume index. The status is read from the fourth parameter and returned in an
 * NGODissociateVolume XML reply. A negative status also carries an error text. Exceptions are
 * turned into a main code and subcode and rethrown as a JTSException from the finally block after
 * the statement is closed.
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
import java.sql.Types;

public class NGODissociateVolume extends NGOServerInterface
{
	/** This methods performs the actual functionality of NGODissociateVolume
	@param con Connection object that connects to docdb
	@param xmlInput XMLParser Object
	@exception: com.garlevel.omni.jts.excp.JTSException
	@return: XML string
	*/
	public String execute(Connection con,XMLParser xmlInput,XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer xmlDataStr = null;
		CallableStatement callStmt = null;
		int mainCode = 0;
		String subCode = null;

		try
		{	
			// The statement is prepared before the inputs are parsed, so a non-numeric UserDBId or
			// VolumeIndex leaves an open statement that only the finally block closes.
			callStmt = con.prepareCall("{call PRTDissociateVolume(?,?,?,?)}");
			
			int userDBId = Integer.parseInt(xmlInput.getValueOf("UserDBId"));
			callStmt.setInt(1, userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			int volumeIndex = Integer.parseInt(xmlInput.getValueOf("VolumeIndex"));
			callStmt.setInt(3, volumeIndex);	
			callStmt.registerOutParameter(4, Types.INTEGER);	
			// The timeout is looked up per cabinet name from the server properties.
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlInput.getValueOf("CabinetName")));
			callStmt.execute();
			int retVal = callStmt.getInt(4);				
			
			xmlDataStr = new StringBuffer (500);
			xmlDataStr.append(xmlGen.createOutputFile("NGODissociateVolume"));
			xmlDataStr.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// A negative status means the procedure refused the request; the message comes from
			// JTSDBError, using the same connection and user DB id.
			if(retVal < 0)
				xmlDataStr.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(retVal,con,userDBId)));
			xmlDataStr.append(xmlGen.closeOutputFile("NGODissociateVolume"));
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			if (e.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
				subCode = sqlErr.getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				subCode = e.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
			// Here the subcode carries the exception text, so the caller sees which value failed
			// to parse.
			subCode = e.toString();
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
			// The null-pointer case also keeps the exception text as its subcode.
			subCode = e.toString();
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
				if (callStmt != null) callStmt.close();
			}
			catch (Exception e)
			{}

			// A nonzero main code means the try block did not finish and xmlDataStr may be null;
			// throwing here keeps the return from using it.
			if (mainCode != 0)
				throw new JTSException (mainCode, subCode);
		}
		return xmlDataStr.toString();
	}
}
