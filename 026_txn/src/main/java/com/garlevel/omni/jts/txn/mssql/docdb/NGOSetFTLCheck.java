/*
 * Switches the FTLCheck column of PDBLICENSE between Y and N after checking the caller's
 * membership in group 2. PRTCheckUser first resolves the session's UserDBId to a user index and a
 * status. A zero status leads to the membership query, and a missing row turns the status into
 * -50012. A negative status is reported as an Error element; otherwise the column is updated. The
 * Status element and the closing tag are appended in the finally block, so they follow any Error
 * element. SQL and runtime failures are rethrown there as JTSException with a numeric code.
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

public class NGOSetFTLCheck extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException
	{
		StringBuffer outputXML = null;
		int errCode = 0;
		String errStr = null;
		CallableStatement checkUserStmt = null;
		String ftlCheck = null;
		String strSQL = null;
		Statement adminGroupStmt = null;
		ResultSet adminGroupRS = null;
		ResultSet customGroupRS= null;
		int iUserDBID  = 0;
		int status = 0;
		try
		{
			checkUserStmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");

			iUserDBID = Integer.parseInt(ip.getValueOf("UserDBId"));
			checkUserStmt.setInt(1,iUserDBID);
			checkUserStmt.setString(2,DatabaseTransactionServer.hostName);
			checkUserStmt.registerOutParameter(3,java.sql.Types.INTEGER);
			checkUserStmt.registerOutParameter(4,java.sql.Types.INTEGER);
			checkUserStmt.registerOutParameter(5,java.sql.Types.INTEGER);
			// Parameters 3 to 5 are outputs. They give the user index used by the membership
			// query, a value read into fetchFlag, and the status that gates the rest.
			checkUserStmt.execute();		
			int UserIndex = checkUserStmt.getInt(3);
			int fetchFlag = checkUserStmt.getInt(4);
			status = checkUserStmt.getInt(5);

			ftlCheck = ip.getValueOf("FTLCheck");

			ftlCheck = ftlCheck.trim().toUpperCase();

			// Any value other than Y, after trimming and in any case, becomes N. For example, " y
			// " gives "Y", while "yes" or an empty value gives "N".
			if(!ftlCheck.equalsIgnoreCase("Y"))
			{
				ftlCheck="N";
			}
			outputXML = new StringBuffer(100);
			outputXML.append(op.createOutputFile("NGOSetFTLCheck"));			

			adminGroupStmt = con.createStatement();

			// Only status 0 runs the membership query. A positive status skips it and goes
			// straight to the update.
			if(status == 0)
			{
				// only members of the administrators group may change the setting
				strSQL = " SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = "+
						2+" AND UserIndex = "+UserIndex;
				adminGroupRS = adminGroupStmt.executeQuery(strSQL);

				if(!adminGroupRS.next())
				{
					status = -50012;
				}
				if (adminGroupRS != null)
				{
					adminGroupRS.close();
					adminGroupRS = null;
				}
			}
			if(status < 0)
			{
				outputXML.append(op.writeValueOf("Error",JTSDBError.getMessage(status,con, iUserDBID)));
			}
			else
			{
						// The statement has no WHERE clause, so every PDBLICENSE row is set.
						// ftlCheck is concatenated into the SQL, and by this point it can only be
						// "Y" or "N".
						String updateProductIDSQL = "Update PDBLICENSE set FTLCheck = '"+ftlCheck+"'";
						adminGroupStmt.executeUpdate(updateProductIDSQL);
			}
			adminGroupRS = null;
			customGroupRS = null;
			strSQL = null;
			if (adminGroupRS != null)
			{
				adminGroupRS.close();
				adminGroupRS = null;
			}
			if(customGroupRS != null)
			{
				customGroupRS.close();
				customGroupRS = null;
			}
			if (adminGroupStmt != null)
			{
				adminGroupStmt.close();
				adminGroupStmt = null;
			}
			if (checkUserStmt != null)
			{
				checkUserStmt.close();
				checkUserStmt=null;
			}
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			// Every SQLException with vendor code 0 gets a message built from its SQL state. A
			// nonzero code uses the driver's message.
			if (sqle.getErrorCode() == 0)
				errStr = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			else
				errStr = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode=-1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode=-1000;
			errStr=e.toString();
		}
		catch (Error ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			errCode=-1000;
			errStr=ex.toString();
		}
		finally
		{
			try
			{
				if (adminGroupRS != null)
				{
					adminGroupRS.close();
					adminGroupRS =null;	
				}
				if (customGroupRS != null)
				{
					customGroupRS.close();
					customGroupRS =null;	
				}
				if (adminGroupStmt != null)
				{
					adminGroupStmt.close();
					adminGroupStmt =null;
				}			

				if (checkUserStmt != null)
				{
					checkUserStmt.close();
					checkUserStmt=null;
				}
				// If an exception came before outputXML was created, this append fails. The empty
				// catch absorbs that failure, and the JTSException below still reports the first
				// error code.
				outputXML.append(op.writeValueOf("Status",String.valueOf(status)));
				outputXML.append(op.closeOutputFile("NGOSetFTLCheck"));
			}
			catch (Exception e)
			{
			}
			if(errCode != 0)
				throw new JTSException(errCode,errStr);
		}
		return outputXML.toString();
	}
}
