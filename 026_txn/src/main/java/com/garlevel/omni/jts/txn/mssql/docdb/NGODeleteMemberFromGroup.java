/*
 * Removes a member from a group by calling the PRTDeleteMemberFromGroup stored procedure, and
 * returns an XML reply with the procedure's status. execute first reads the maker-checker flag
 * from PDBLicense. It then parses the ids from the request, binds them and runs the procedure.
 * When maker-checker is on and the status is non-negative, it takes an action id from the result
 * row and saves the request XML under that id in PDBMakerCheckerInfo. Each catch block maps a
 * failure to a JTS error code, and the finally block throws it as a JTSException, so the method
 * either returns the reply or throws.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGODeleteMemberFromGroup extends NGOServerInterface
{
	public NGODeleteMemberFromGroup()
	{
	}

	public String execute(Connection con, XMLParser input, XMLGenerator output) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement cs = null;

		int status = 0;
		int JTSErrCode = 0;
		String JTSErrString = null;

		int userDBId;

		short groupIndex, userIndex;

		int actionId = 0;
		String isMakerCheckerEnabled = null;
		Statement smtEnabled = null;
		ResultSet rsEnabled = null;
		ResultSet rs = null;
		PreparedStatement makerCheckerInsertion = null;
		
		try
		{
			smtEnabled = con.createStatement();

			// The default of "N" means that a failed license query or a missing row leaves
			// maker-checker off. The empty catch swallows these failures, including a null column
			// value that makes trim throw before the assignment.
			isMakerCheckerEnabled = "N";
			try {
				rsEnabled = smtEnabled.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if (rsEnabled.next()) {
					isMakerCheckerEnabled = rsEnabled.getString(1).trim();
					rsEnabled.close();
					rsEnabled=null;
				}
			} catch (Exception e) {
			}

			smtEnabled.close();
			smtEnabled=null;

			// A non-numeric value makes the parse throw NumberFormatException, which is reported
			// as -1012. GroupIndex and UserIndex must also fit in a short, so a value such as
			// 40000 fails the same way.
			userDBId = Integer.parseInt(input.getValueOf("UserDBId"));
			groupIndex = Short.parseShort(input.getValueOf("GroupIndex"));
			userIndex = Short.parseShort(input.getValueOf("UserIndex"));
			cs = con.prepareCall("exec PRTDeleteMemberFromGroup ?,?,?,?");
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			// An index of zero or less is sent as SQL NULL instead of as a number. For example,
			// GroupIndex 0 binds parameter 3 as a NULL SMALLINT.
			if (groupIndex > 0)
				cs.setShort(3, groupIndex);
			else
				cs.setNull(3, Types.SMALLINT);
			if (userIndex > 0)
				cs.setShort(4, userIndex);
			else
				cs.setNull(4, Types.SMALLINT);
			
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			cs.execute();
			// Presetting -1 means that a procedure with no result set or no row is reported as a
			// failure, with an Error element.
			status = -1;
			rs = cs.getResultSet();
	
			if(rs != null)
			{
				if(rs.next())
				{
					status = rs.getInt(1);	
					// The second column is read only when maker-checker is on and the call
					// succeeded. ActionId is written under the same condition further down.
					if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && status >= 0) {
						actionId = rs.getInt(2);

						// store the original request XML for the maker-checker action
						String operationXML = input.toString();
					
						try {
							makerCheckerInsertion = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
							// Only the text from the first "<NGO" onward is stored. If it is
							// absent, substring throws and, like any other failure in this
							// block, the call ends in an error.
							makerCheckerInsertion.setString(1,operationXML.substring(operationXML.indexOf("<NGO")));
							makerCheckerInsertion.setInt(2,actionId);
							makerCheckerInsertion.executeUpdate();
							makerCheckerInsertion.close();
							makerCheckerInsertion=null;
						} catch (Exception e) {
							// The rethrown exception goes to the outer catches. An SQLException
							// becomes -1003, and any other exception, such as a failed substring,
							// becomes -1000.
							throw e;
						}
					}
				}
			}
				
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGODeleteMemberFromGroup"));

			outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));
			// A negative status also carries the text that JTSDBError returns for that code and
			// user.
			if (status < 0)
			{
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && status >= 0){
				outputBuffer.append(output.writeValueOf("ActionId", String.valueOf(actionId)));
			}
			outputBuffer.append(output.closeOutputFile("NGODeleteMemberFromGroup"));

			cs.close();
			cs = null;
		} catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1003;
			// When the SQL error code is 0, a message is built only for state 08S01. For other
			// states the description stays null, although the code is still -1003.
			if (e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					JTSErrString = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}else
			{
				JTSErrString = e.getMessage();
			}
		} catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1012;
		} catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1001;
		} catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1000;
			JTSErrString = e.toString();
		} catch (Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1000;
			JTSErrString = e.toString();
		} finally
		{
			// Close failures are swallowed so that they cannot replace the JTS error about to be
			// thrown.
			try
			{
				if (cs != null)
				{
					cs.close();
					cs = null;
				}
				if (makerCheckerInsertion != null) {
					makerCheckerInsertion.close();
					makerCheckerInsertion = null;
				}
			} catch (Exception e)
			{
				
			}
			if (JTSErrCode != 0)
			{
				throw new JTSException(JTSErrCode, JTSErrString);
			}
		}

		return outputBuffer.toString();
	}
}
