/*
 * Sets the access control list of one object through the PRTSetACL stored procedure. The request's
 * UserGroupACL entries are flattened into one delimited string. Single-character options are
 * padded with a space, or passed as NULL when empty. The procedure's out status is returned in the
 * response XML, with an error text when it is negative. Failures are logged, mapped to negative
 * main codes and rethrown as JTSException after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOSetACL extends NGOServerInterface
{
	public NGOSetACL()
	{
	}
    
	public String execute(Connection con, XMLParser p_objDataParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int mainCode = 0;
		String szMainMessage = null;

		try
		{		
			int UserDBId = Integer.parseInt(p_objDataParser.getValueOf("UserDBId"));
			// Only the first character of ObjectType is used; an empty value throws
			// StringIndexOutOfBoundsException, which is reported under main code -1000.
			char ObjectType = p_objDataParser.getValueOf("ObjectType").charAt(0);
			int ObjectIndex = Integer.parseInt(p_objDataParser.getValueOf("ObjectIndex"));
			int noOfUserGroups = p_objDataParser.getNoOfFields("UserGroupACL");

			String strLogGeneration = p_objDataParser.getValueOf("LogGeneration");
			// An empty LogGeneration becomes the char 0, which later selects a NULL parameter
			// instead of a value; RetainPreviousACL is handled the same way.
			char LogGeneration = strLogGeneration.equals("") ? 0 : strLogGeneration.charAt(0);

			String szRetainPreviousACL = p_objDataParser.getValueOf("RetainPreviousACL");
			char RetainPreviousACL = szRetainPreviousACL.equals("") ? 0 : szRetainPreviousACL.charAt(0);

			cstmt = con.prepareCall("exec PRTSetACL ?,?,?,?,?,?,?,?");
			cstmt.setInt(1, UserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// Single-character codes are sent with a trailing space, so type 'D' is passed as "D
			// ".
			cstmt.setString(3, new StringBuffer().append(String.valueOf(ObjectType)).append(" ").toString());
			cstmt.setInt(4, ObjectIndex);

			StringBuffer userGroupACLInputs = null;
			if (noOfUserGroups > 0)
			{
				int start = 0;
				int end = 0;
				userGroupACLInputs = new StringBuffer(255);
				// Each pass searches for the next UserGroupACL block from the end of the previous
				// one, so entries keep document order. Each entry emits type, index and rights
				// separated by JTSConstant.Char255, with JTSConstant.Char252 closing it; two
				// entries give type1 Char255 index1 Char255 rights1 Char252 type2 Char255 index2
				// Char255 rights2 Char252.
				for (int j = 0; j < noOfUserGroups; j++)
				{
					start = p_objDataParser.getStartIndex("UserGroupACL", end, 0);
					end = p_objDataParser.getEndIndex("UserGroupACL", start, 0);
					String UserGroupType = p_objDataParser.getValueOf("UserGroupType", start, end);
					userGroupACLInputs.append(UserGroupType);
					userGroupACLInputs.append(JTSConstant.Char255);
					String UserGroupIndex = p_objDataParser.getValueOf("UserGroupIndex", start, end);
					userGroupACLInputs.append(UserGroupIndex);
					userGroupACLInputs.append(JTSConstant.Char255);
					String Rights = p_objDataParser.getValueOf("Rights", start, end);
					userGroupACLInputs.append(Rights);
					userGroupACLInputs.append(JTSConstant.Char252);
				}

				cstmt.setString(5,userGroupACLInputs.toString());
			}
			else
			{
				// With no UserGroupACL elements the list is sent as NULL rather than as an empty
				// string.
				cstmt.setNull(5,java.sql.Types.CHAR);
			}

			if (LogGeneration != 0)
				cstmt.setString(6,new StringBuffer().append(String.valueOf(LogGeneration)).append(" ").toString());
			else
				cstmt.setNull(6,java.sql.Types.CHAR);

			if (RetainPreviousACL != 0)
				cstmt.setString(7,new StringBuffer().append(String.valueOf(RetainPreviousACL)).append(" ").toString());
			else
				cstmt.setNull(7,java.sql.Types.CHAR);

			cstmt.registerOutParameter(8, Types.INTEGER);

			// The timeout is looked up per cabinet, using the request's CabinetName.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(p_objDataParser.getValueOf("CabinetName")));
			cstmt.execute();
			int status = cstmt.getInt(8);
			outputXML = new StringBuffer(100);
			outputXML.append(xmlGen.createOutputFile("NGOSetACL"));
			// Status is written before any Error element, and the XML is built only after the
			// procedure has run, so the return below is reached only with outputXML set.
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if (status < 0)
			{
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, UserDBId)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOSetACL"));

		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // A vendor error code of 0 leaves only the SQL state, so the message is derived from
            // that state.
            if(e.getErrorCode() == 0)
            {
                szMainMessage = new StringBuffer()
                .append((new JTSSQLError(e.getSQLState())).getMessage())
                .append("(SQL State : ")
                .append(e.getSQLState())
                .append(")")
                .toString();
            }
            else
            {
            	szMainMessage = e.getMessage();
            }

		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            // Raised when UserDBId or ObjectIndex is not a decimal integer.
            mainCode = -1012;
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            szMainMessage = e.toString();
        }
        catch (Error e)
        {
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            szMainMessage = e.toString();
		}
		finally
		{
			try
			{
				if (cstmt != null)
					cstmt.close();
			}
			catch (Exception e)
			{}
			// Thrown from finally after the statement is closed, so the caller receives either
			// complete XML or an exception with the mapped code.
			if (mainCode != 0)
				throw new JTSException(mainCode, szMainMessage);
		}
		return outputXML.toString();
	}
}
