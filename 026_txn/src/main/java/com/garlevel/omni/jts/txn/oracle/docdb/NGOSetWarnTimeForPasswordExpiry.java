/*
 * Sets the password expiry warning time held in PDBUserConfig after checking the caller.
 * PRTCheckUser validates the session and yields a user index; when its status is exactly 0, the
 * user must also belong to group 2. If status is still non-negative, the table is updated with the
 * requested value and the stored value is read back into the reply. The Status element and closing
 * tag are appended in finally, so they follow either the Error or the ExpiryWarnTime element.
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

public class NGOSetWarnTimeForPasswordExpiry extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ngoParser,XMLGenerator ngoGenerator) throws JTSException
	{
		// Initializing the Variables
		StringBuffer outputBuffer 	= null;
		CallableStatement cstmt		= null;
		int error 					= 0;
		String errorDescription 	= null;
		Exception dbEx 				= null;
		ResultSet rs 			= null;
		Statement stmt 		= null;
		int status 					= 0;

		try
		{
			// Getting the User Index
			cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			int userDBId = Integer.parseInt(ngoParser.getValueOf("UserDBId"));
			String warnTime = ngoParser.getValueOf("ExpiryWarnTime").trim();
			// An empty ExpiryWarnTime becomes 0, while non-numeric text throws
			// NumberFormatException, which is mapped to -1012.
			int warnTimeForPasswordExpiry = warnTime.equals("") ? 0 : Integer.parseInt(warnTime);

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			cstmt.execute();
			int userIndex 		= cstmt.getInt(3);
			status 				= cstmt.getInt(5);

			outputBuffer = new StringBuffer(100);
			outputBuffer.append(ngoGenerator.createOutputFile("NGOSetWarnTimeForPasswordExpiry"));
			stmt = con.createStatement();
			// Only status 0 triggers the group check; a positive status skips it and goes straight
			// to the update.
			if(status==0)// No error so far
			{
				// Checking whether the user is an administrator or not
				rs = stmt.executeQuery
				(
					new StringBuffer()
						.append("SELECT UserIndex FROM PDBGroupMember WHERE ")
						.append("UserIndex = ").append(userIndex)
						.append(" AND GroupIndex = ")
						.append("2").toString()
				);
				// A missing row sets a negative status, which selects the Error branch and skips
				// the update.
				if(!rs.next())
					status = -50012;
				else
					rs.close();
			}
			if(status<0)
				outputBuffer.append(ngoGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			else
			{
				// The update has no WHERE clause, so every PDBUserConfig row receives the new
				// value.
				stmt.executeUpdate(new StringBuffer().append("Update PDBUserConfig set PasswordExpiryWarnTime = ").
						append(warnTimeForPasswordExpiry).toString());
				rs = stmt.executeQuery(" SELECT PasswordExpiryWarnTime FROM PDBUserConfig ");
				// Reading the value back reports what the table now holds; if the table has no
				// rows, the requested value is echoed instead.
				if(rs.next())
				{
					warnTimeForPasswordExpiry = rs.getInt(1);
				}
				outputBuffer.append(ngoGenerator.writeValueOf
						("ExpiryWarnTime",String.valueOf(warnTimeForPasswordExpiry)));
			}
			dbEx = null;
			errorDescription = null;
			if(rs!=null) rs.close();
			if(stmt!=null) stmt.close();
			if(cstmt!=null) cstmt.close();
		}
		catch(SQLException exSQL)
		{
			DatabaseTransactionServer.errorlog.debug("",exSQL);
			error				= -1003;
			if(exSQL.getErrorCode()==0)
				errorDescription	= new StringBuffer()
											.append(new JTSSQLError (exSQL.getSQLState()).getMessage())
											.append("(SQL State : ")
											.append(exSQL.getSQLState())
											.append(")").toString();
			else
				errorDescription	= exSQL.getMessage();
		}
		catch(NumberFormatException exNumber)
		{
			DatabaseTransactionServer.errorlog.debug("",exNumber);
			error				= -1012;
		}
		catch(NullPointerException exNull)
		{
			DatabaseTransactionServer.errorlog.debug("",exNull);
			error				= -1001;
		}
		catch(Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);
			error 				= -1000;
			errorDescription 	= exp.toString();
		}
		catch(Error Txt)
		{
			DatabaseTransactionServer.errorlog.debug("",Txt);
			error 				= -1000;
			errorDescription 	= Txt.toString();
		}
		finally
		{
			try
			{
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
				if(cstmt!=null) cstmt.close();
				// Generating the Output XML

				outputBuffer.append(ngoGenerator.writeValueOf("Status",String.valueOf(status)));
				outputBuffer.append(ngoGenerator.closeOutputFile("NGOSetWarnTimeForPasswordExpiry"));
			}
			catch(Exception ignored){}
			// When error is set, the partly built reply is dropped and JTSException is thrown.
			if(error!=0)
				throw new JTSException(error,errorDescription);
		}
		return outputBuffer.toString();
	}
}
