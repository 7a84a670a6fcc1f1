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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

// This function returns the count of display documents based on document status

public class NGOGetDocStatusCount extends NGOServerInterface
{

	@Override
	/*******************************************************************************
	 * XML Input parameters <?xml version="1.0"?> <NGOGetDocStatusCount>
	 * <CabinetName></CabinetName> <UserDBId></UserDBId> <FolderIndex></FolderIndex>
	 * <DocStatus></DocStatus> <PriorityFlag></PriorityFlag> </NGOGetDocStatusCount>
	 ******************************************************************************/

	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{

		StringBuffer outputXML = null;
		CallableStatement callStmt = null;
		int errCode = 0;
		String errDescription = null;
		try
		{

			int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String strFolderIndex = parser.getValueOf("FolderIndex");
			int folderIndex = (strFolderIndex.equals("")) ? -1 : Integer.parseInt(strFolderIndex);
			String check = parser.getValueOf("DocStatus");
			char docStatus = (check.equals("")) ? '\u0000' : check.charAt(0);
			check = parser.getValueOf("PriorityFlag");
			char priorityFlag = (check.equals("")) ? '\u0000' : check.charAt(0);

			callStmt = con.prepareCall("exec PRTGetCountOnDocStat ?,?,?,?,?");
			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.setInt(3, folderIndex);
			if (docStatus != '\u0000')
			{
				callStmt.setString(4, String.valueOf(docStatus) + " ");
			}
			else
			{
				callStmt.setNull(4, Types.CHAR);
			}

			if (priorityFlag != '\u0000')
			{
				callStmt.setString(5, String.valueOf(priorityFlag));
			}
			else
			{
				callStmt.setNull(5, Types.CHAR);
			}

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			callStmt.execute();
			ResultSet resultSet = callStmt.getResultSet();
			int returnValue = 0;
			if (resultSet != null && resultSet.next())
			{
				returnValue = resultSet.getInt(1);
			}

			outputXML = new StringBuffer(50);
			outputXML.append(generator.createOutputFile("NGOGetDocStatusCount"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(returnValue)));

			if (returnValue < 0)
			{
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDbId)));
			}
			else
			{

				String colString = null;
				colString = resultSet.getString(2);
				System.out.println("strColumnValue" + colString);

				outputXML.append(generator.writeValueOf("Count", resultSet.wasNull() ? null : colString.trim()));
				if (priorityFlag == 'Y' || priorityFlag == 'y')
				{
					colString = resultSet.getString(3);
					outputXML.append(generator.writeValueOf("HighPriorityCount", resultSet.wasNull() ? null : colString.trim()));
				}
			}
			resultSet.close();
			resultSet = null;
			outputXML.append(generator.closeOutputFile("NGOGetDocStatusCount"));
			parser = null;
			generator = null;

		}// try
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			if (e.getErrorCode() == 0)
				errDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDescription = e.getMessage();
		}// catch

		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;

		}// catch

		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}// catch

		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDescription = e.toString();
		}// catch
		catch (Error e)
		{
			errCode = -1000;
			errDescription = e.toString();

		}
		finally
		{
			try
			{
				if (callStmt != null)
					callStmt.close();
			}
			catch (Exception e)
			{
					

			}

			if (errCode != 0)
			{
				JTSException jtsex = new JTSException(errCode, errDescription);
				throw jtsex;
			}
		}// finally

		return outputXML.toString();

	}

}
