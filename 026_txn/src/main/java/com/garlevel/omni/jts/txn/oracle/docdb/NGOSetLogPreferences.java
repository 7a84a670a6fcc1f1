/*
 * Enables or disables audit logging for individual actions, on behalf of a user who belongs to
 * group 2. execute resolves the caller through PRTCheckUser, then checks PDBGroupMember for group
 * 2, setting status -50078 when the user is absent. It then walks each ActionLog node of the
 * request and sorts its numeric ActionId into an enable list or a disable list by the first letter
 * of EnableLog. Each non-empty list becomes one UPDATE of PDBAuditAction with an IN clause. The
 * output carries the status and, when negative, an Error message; exceptions are mapped to codes
 * and thrown as JTSException once the statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOSetLogPreferences extends NGOServerInterface
{
	/**
	 *
	 * Internal procedure to execute the related SQL calls.
	 *
	 * @param conObj java.sql.Connection
	 * @param xmlObj XMLParser
	 * @param xmlgenObj XMLGenerator
	 * @return      String
	 * @exception   JTSException
	 ******************************************************************
	 */

	public String execute(Connection conObj, XMLParser xmlObj, XMLGenerator xmlgenObj)
			throws JTSException
	{
		StringBuffer outputXml = null;
		int errorNo = 0;
		String errString = null;
		Object objRs = null;
		CallableStatement stmt = null;
		ResultSet rsAuditArch = null;
		Statement stAuditArch = null;
		try
		{
			stmt = conObj.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			int nUserDBId = Integer.parseInt(xmlObj.getValueOf("UserDBId"));
			stmt.setInt(1,nUserDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);

			stmt.registerOutParameter(3,java.sql.Types.INTEGER);
			stmt.registerOutParameter(4,java.sql.Types.INTEGER);
			stmt.registerOutParameter(5,java.sql.Types.INTEGER);

			stmt.execute();
			int nCabinetUserIndex = stmt.getInt(3);
			int nLogUserIndex = stmt.getInt(4);
			int resStatusNo = stmt.getInt(5);
			// Any non-negative status from PRTCheckUser, not only zero, goes on to the membership
			// check.
			if (resStatusNo >= 0)
			{
				stAuditArch = conObj.createStatement();
				rsAuditArch = stAuditArch.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2" +
						" AND UserIndex = " + nCabinetUserIndex);

				// No row for the user in group 2 turns the status into -50078, which skips all
				// updates.
				if (!rsAuditArch.next()) resStatusNo = -50078;
				if (rsAuditArch != null) rsAuditArch.close();

				if (resStatusNo >= 0)
				{
					String ActionNode = "ActionLog";
					int nNoOfActions = xmlObj.getNoOfFields(ActionNode);
					if (nNoOfActions > 0)
					{
						// Local variable declaration
						int nStartIndex = 0;
						// nEndIndex carries the end of the previous ActionLog node, so each
						// getStartIndex search resumes after it and the nodes are visited in
						// document order.
						int nEndIndex = 0;
						int nNoOfChildNodes = 0;
						char ActionEnable = 0;
						// Each id is appended with a leading comma, and substring(1) below drops
						// the first one. Example: ids 5 Y, 7 N and 9 Y give ",5,9" and ",7", so
						// the updates use IN (5,9) with 'Y' and IN (7) with 'N'.
						StringBuffer sbActId = new StringBuffer(255);
						StringBuffer sbDisActId = new StringBuffer(255);

						for (int itr = 0; itr < nNoOfActions; itr++)
						{
							nStartIndex = xmlObj.getStartIndex(ActionNode, nEndIndex, 0);
							nEndIndex = xmlObj.getEndIndex(ActionNode, nStartIndex, 0);
							// Only the first character of the trimmed EnableLog value counts. An
							// empty value throws StringIndexOutOfBoundsException and ends as -1000
							// before any update runs.
							ActionEnable = xmlObj.getValueOf("EnableLog", nStartIndex, nEndIndex).trim().charAt(0);

							// Action ids are parsed as numbers before they go into the SQL text
							if((ActionEnable == 'Y') || (ActionEnable == 'y'))
								sbActId.append(new StringBuffer().append(",").append(Integer.parseInt(xmlObj.getValueOf("ActionId",nStartIndex, nEndIndex).trim())).toString());
							else // if disable
								sbDisActId.append(new StringBuffer().append(",").append(Integer.parseInt(xmlObj.getValueOf("ActionId",nStartIndex, nEndIndex).trim())).toString());
						} // End of for loop
						// Both updates run only after the whole loop. A non-numeric ActionId
						// anywhere throws NumberFormatException (-1012) first, so neither list is
						// applied.
						if(sbActId.length() > 0)
							stAuditArch.executeUpdate(new StringBuffer().append("UPDATE PDBAuditAction SET EnableLog = 'Y'").append(" WHERE ActionId IN (").append(sbActId.toString().substring(1)).append(")").toString());

						if(sbDisActId.length() > 0)
							stAuditArch.executeUpdate(new StringBuffer().append("UPDATE PDBAuditAction SET EnableLog = 'N'").append(" WHERE ActionId IN (").append(sbDisActId.toString().substring(1)).append(")").toString());

						sbActId = null;
						sbDisActId = null;
					} // End of if Action Nodes
				} // End of if user is in group 2
			} //End of if result >= 0

			// The output is built on every path that raises no exception, including negative
			// statuses from either check.
			outputXml = new StringBuffer(100);
			outputXml.append( xmlgenObj.createOutputFile("NGOSetLogPreferences") );
			outputXml.append(xmlgenObj.writeValueOf( "Status", String.valueOf(resStatusNo)));
			if(resStatusNo < 0)
				outputXml.append(xmlgenObj.writeValueOf("Error",JTSDBError.getMessage(resStatusNo,conObj, nUserDBId)));

			outputXml.append( xmlgenObj.closeOutputFile("NGOSetLogPreferences") );
			objRs = null;
            errString = null;
			if (rsAuditArch != null) rsAuditArch.close();
			if (stAuditArch != null) stAuditArch.close();
			if (stmt != null) stmt.close();
		}
		catch (SQLException SQLExcep)
		{
			DatabaseTransactionServer.errorlog.debug("",SQLExcep);
			errorNo = -1003;

			// A vendor code of 0 takes the JTSSQLError message plus the SQLState in parentheses;
			// other codes use the driver's message.
			if (SQLExcep.getErrorCode() == 0)
			{
				errString = new StringBuffer().append(new JTSSQLError(SQLExcep.getSQLState()).getMessage()).append("(SQL State : ").append(SQLExcep.getSQLState()).append(")").toString();
			}
			else
			{
				errString = SQLExcep.getMessage();
			}
		}
		catch (NumberFormatException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo = -1012;
		}
		catch (NullPointerException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo = -1001;
		}
		catch (Exception Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo			=   -1000;
			errString		=   Exception.toString();
		}
		catch (java.lang.Error er)
		{
			DatabaseTransactionServer.errorlog.debug("",er);
			errorNo			=   -1000;
			errString		=   er.toString();
		}
		finally
		{
			try
			{
				if (rsAuditArch != null) rsAuditArch.close();
				if (stAuditArch != null) stAuditArch.close();
				if (stmt != null) stmt.close();
			}catch(Exception ex){}
			// Thrown from finally once the result set and statements are closed; any output built
			// so far is dropped.
			if (errorNo != 0)
				throw new JTSException(errorNo,errString);
		}
		return outputXml.toString();
	}
}
