/*
 * Looks up a folder's index by parent folder index and name through one PRTGetFolderIdForName
 * call, and wraps the result as XML. Status is always written, followed by Error when it is
 * negative or FolderIndex otherwise. Any caught exception becomes a JTSException, thrown from the
 * finally block once the statement is closed.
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

public class NGOGetFolderIdForName extends NGOServerInterface
{
	
	public String execute(Connection con, XMLParser parser, XMLGenerator outputXML) throws JTSException
	{
		StringBuffer			outputBuf = null;

		CallableStatement		cstmt = null;

		int						errCode = 0, status = 0;
		String					errMsg = null;

		try
		{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			int parFolderIndex = Integer.parseInt(parser.getValueOf("ParentFolderIndex"));
			String folderName = parser.getValueOf("FolderName");

			// The inputs are the user DB id, the server host name, the parent index and the name;
			// out parameter 5 is the status and out parameter 6 the found index.
			cstmt = con.prepareCall("{call PRTGetFolderIdForName(?,?,?,?,?,?)}");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setInt(3,parFolderIndex);
			cstmt.setString(4,folderName);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(6,java.sql.Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();
			status = cstmt.getInt(5);
			// The index is read before the status is checked, but it is written only when the
			// status is non-negative.
			int retFolderindex = cstmt.getInt(6);
			
			outputBuf = new StringBuffer(50);
			outputBuf.append(outputXML.createOutputFile("NGOGetFolderIdForName"));

			outputBuf.append(outputXML.writeValueOf("Status",String.valueOf(status)));

			if(status < 0)
			{
				outputBuf.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			else
			{
				outputBuf.append(outputXML.writeValueOf("FolderIndex",String.valueOf(retFolderindex)));
			}

			outputBuf.append(outputXML.closeOutputFile("NGOGetFolderIdForName"));
		}
		catch (SQLException sqle)
		{
			errCode = -1003;
			// With vendor error code 0, the message comes from the SQLState through JTSSQLError;
			// otherwise the driver's message is used.
			if(sqle.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(sqle.getSQLState());
				errMsg = sqlErr.getMessage() + "(SQL State : "+sqle.getSQLState()+")";
			}
			else
			{
				errMsg = sqle.getMessage();
			}
		}
		catch (NumberFormatException ne)
		{
			// A NumberFormatException, for example from an empty ParentFolderIndex, gives -1012
			// with a null message.
			errCode = -1012;
		}
		catch (NullPointerException ne)
		{
			errCode = -1001;
		}
		catch (Exception e)
		{
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error err)
		{
			errCode = -1000;
			errMsg = err.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (Exception e)
			{
			}

			// Throwing here skips the return below, so on failure outputBuf, which may still be
			// null, is never dereferenced.
			if(errCode != 0)
			{
				throw(new JTSException(errCode,errMsg));
			}
		}

		return outputBuf.toString();
	}
}
