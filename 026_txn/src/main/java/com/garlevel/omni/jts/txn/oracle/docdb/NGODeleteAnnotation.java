/*
 * Deletes an annotation group from one page of a given document version through the
 * PRTDeleteAnnotation stored procedure and reports its result as XML. execute parses the user,
 * document index, page number, group name and version from the request, and passes an empty group
 * name as SQL NULL. It writes the seventh OUT parameter as Status, with an Error text when that
 * value is negative. Exceptions map to JTSException codes: -1003 for SQL, -1012 for bad numbers,
 * -1001 for null values, -1000 otherwise.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteAnnotation extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
		throws JTSException
	{
		StringBuffer output = null;
		CallableStatement prStmt = null;
		int errCode = 0;
		String errDesc = null;

		try
		{
			// The call is prepared before the request values are parsed, so a parse failure still
			// leaves a statement for finally to close.
			prStmt = con.prepareCall("{call PRTDeleteAnnotation(?,?,?,?,?,?,?)}");
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int iDocumentIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));
			int iPageNo = Integer.parseInt(xmlParser.getValueOf("PageNo"));
			String szAnnotationGroupName = xmlParser.getValueOf("AnnotationGroupName");

			String szVersionNo = xmlParser.getValueOf("VersionNo");
			// The version keeps at most one digit after the point and defaults to 0.0 when empty:
			// "3.25" gives indexOf 1, end min(3,4)=3, so "3.2"; "4" has no point and stays "4".
			if(szVersionNo.equals(""))
				szVersionNo = "0.0";
			else
				szVersionNo = (szVersionNo.indexOf('.') < 0 ? szVersionNo : szVersionNo.substring(0, Math.min(szVersionNo.indexOf('.')+2, szVersionNo.length())));

			BigDecimal bgVersionNo = new BigDecimal(szVersionNo);

			prStmt.setInt		(1, iUserDBId);
			prStmt.setString	(2, DatabaseTransactionServer.hostName);
			prStmt.setInt		(3, iDocumentIndex);
			prStmt.setInt		(4, iPageNo);
			if(szAnnotationGroupName.equals(""))
				prStmt.setNull	(5, Types.CHAR);
			else
				prStmt.setString	(5, szAnnotationGroupName);
			prStmt.setBigDecimal(6, bgVersionNo);
			prStmt.registerOutParameter(7, java.sql.Types.INTEGER);

			prStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			prStmt.execute();
			int iResult = prStmt.getInt(7);

			output = new StringBuffer(500);
			output.append(xmlGen.createOutputFile("NGODeleteAnnotation"));
			output.append(xmlGen.writeValueOf("Status", String.valueOf(iResult)));
			if(iResult < 0)
				output.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iResult, con, iUserDBId)));			
			output.append(xmlGen.closeOutputFile("NGODeleteAnnotation"));

			// Closing and nulling here keeps the finally block from closing the statement a second
			// time.
			prStmt.close();
			prStmt = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					errDesc = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			errCode = -1012;
		}
		catch(NullPointerException e)
		{
			errCode = -1001;
		}
		catch(Exception e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}
		finally
		{
			try
			{
				if(prStmt != null)
				{
					prStmt.close();
					prStmt = null;
				}
			}catch(Exception ne){}
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return output.toString();
	}
}
