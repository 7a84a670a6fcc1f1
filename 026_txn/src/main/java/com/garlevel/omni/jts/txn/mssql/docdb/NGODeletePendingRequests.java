/*
 * Deletes pending requests by id through PRTDeletePendingRequests. The first result set gives a
 * status. When that status is non-negative, up to two more result sets list the deleted ids and
 * the failed ids with their status codes, written as DeletedRequests and FailedRequests. Failures
 * are mapped to JTS error codes and thrown from the finally block as a JTSException.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeletePendingRequests extends NGOServerInterface
{
	public NGODeletePendingRequests()
	{
	}

	public String execute(Connection con, XMLParser input, XMLGenerator output) throws JTSException
	{
		// iRowsAffected holds the procedure's status and starts at 0. If the procedure returns no
		// row, the reply reports Status 0 with no Error.
		int iUserDBId, iCount, iRowsAffected = 0, i;
		int iErrCode = 0;
		CallableStatement cstmt = null;
		StringBuffer strBufOutput = null;
		String csRequests = "";
		String errDesc = null;

		String deletedReqStr = null;

		try
		{
			iUserDBId = Integer.parseInt(input.getValueOf("UserDBId"));
			cstmt = con.prepareCall("exec PRTDeletePendingRequests ?,?,?");
			cstmt.setInt(1,iUserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			
			ResultSet rs = null;
			try
			{
				iCount = input.getNoOfFields("RequestId");
				if (iCount > 0)
				{
					// Every id is followed by Char255, the last one included. For example, ids 7
					// and 9 give "7", Char255, "9", Char255. getFirstValueOf and getNextValueOf
					// walk the RequestId values in order.
					StringBuffer sb = new StringBuffer();
					sb.append(input.getFirstValueOf("RequestId"));
					sb.append(JTSConstant.Char255);
					for (i = 1; i < iCount; i++)
					{
						sb.append(input.getNextValueOf("RequestId"));
						sb.append(JTSConstant.Char255);
					}
					csRequests = sb.toString();
				} else
					csRequests = "";

				// With no RequestId values, parameter 3 is sent as NULL instead of an empty
				// string.
				if (csRequests.equals(""))
					cstmt.setNull(3, Types.VARCHAR);
				else
					cstmt.setString(3, csRequests);

			    cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
				cstmt.execute();
				rs = cstmt.getResultSet();
				if(rs != null)
				{
					if(rs.next())
					{
						iRowsAffected = rs.getInt(1);
					}
				}
				
				strBufOutput = new StringBuffer(500);
				strBufOutput.append(output.createOutputFile("NGODeletePendingRequests"));
				strBufOutput.append(output.writeValueOf("Status", String.valueOf(iRowsAffected)));
				// Any nonzero status gets an Error element, positive values included. Only a
				// negative status skips the lists below.
				if(iRowsAffected != 0)
				{
					strBufOutput.append(output.writeValueOf("Error",JTSDBError.getMessage(iRowsAffected, con, iUserDBId)));
				}
				
				if (iRowsAffected >= 0)
				{
					//Building output XML for deleted requests
					if (cstmt.getMoreResults())
					{
						rs = cstmt.getResultSet();
						strBufOutput.append("<DeletedRequests>\n");
						if (rs != null)
						{
							while(rs.next()){
								strBufOutput.append("<DeletedRequest>\n");
								deletedReqStr = rs.getString(1);
								// wasNull is checked right after getString. A NULL column is then
								// passed as null, which avoids trimming a null string.
								strBufOutput.append(output.writeValueOf("RequestId", rs.wasNull()? null: deletedReqStr.trim()));
								strBufOutput.append("</DeletedRequest>\n");
							}
							rs.close();
						}
						strBufOutput.append("</DeletedRequests>\n");
					}
							
					if (cstmt.getMoreResults())
					{
						rs = cstmt.getResultSet();
						strBufOutput.append("<FailedRequests>\n");
						if (rs != null)
						{
							while(rs.next()){
								strBufOutput.append("<FailedRequest>\n");
								deletedReqStr = rs.getString(1);
								strBufOutput.append(output.writeValueOf("RequestId", rs.wasNull()? null: deletedReqStr.trim()));
								deletedReqStr = rs.getString(2);						
								strBufOutput.append(output.writeValueOf("StatusCode", rs.wasNull()? null: deletedReqStr.trim()));
								strBufOutput.append("</FailedRequest>\n");
							}
							rs.close();
						}
						strBufOutput.append("</FailedRequests>\n");
					}
				}
				strBufOutput.append(output.closeOutputFile("NGODeletePendingRequests"));
				errDesc=null;
			}
			finally
			{
				// The inner finally closes whichever result set was open last, even when building
				// the reply fails. The exception then reaches the outer catches.
				if (rs != null)
					rs.close();
				rs = null;
			}
		} catch (SQLException e)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",e);
			
			iErrCode = -1003;
			// Unlike the SQL state check in the other handlers, any SQL error code of 0 gets a
			// description built from JTSSQLError for the state, with the state appended.
			if (e.getErrorCode() == 0)
			{
				errDesc = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errDesc = e.getMessage();
		} catch (NumberFormatException e)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",e);
			
			iErrCode = -1012;
		} catch (NullPointerException e)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",e);
			
			iErrCode = -1001;
		} catch (Exception e)
		{
			com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("",e);
			
			iErrCode = -1000;
			errDesc = e.toString();
		} catch (Error e)
		{
			iErrCode = -1000;
			errDesc = e.toString();
		} finally
		{
			try
			{
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			} catch (Exception e)
			{
			}
			// The error is thrown only after the statement is closed. strBufOutput is used only
			// when no code was set.
			if (iErrCode != 0)
			{
				throw new JTSException(iErrCode, errDesc);
			}
		}
		return strBufOutput.toString();
	}	
}
