/*
 * Sets up a work diversion from one user to another by calling the stored procedure PRTSetDivert,
 * then wraps its single result code in an XML reply. Request fields become the procedure's twelve
 * positional parameters, and the call runs with a timeout chosen per cabinet. A negative result
 * becomes an Error message and any other value a Status. Every failure is mapped to a numeric code
 * and rethrown as JTSException from the finally block, after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOSetDivert extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException
	{
		StringBuffer outputXML = null;
		int errCode = 0;
		String errStr = null;
		CallableStatement csmt = null;

		try
		{
			int iUserDBID = Integer.parseInt(ip.getValueOf("UserDBId"));
			String divDurationFlag = "";

			csmt = con.prepareCall("exec PRTSetDivert ?,?,?,?,?,?,?,?,?,?,?,?");
			csmt.setInt(1,iUserDBID);
			csmt.setString(2,DatabaseTransactionServer.hostName);
			// UserIndex and DivertedUserIndex go through Short.parseShort, so a value outside
			// -32768..32767, such as 40000, throws NumberFormatException and the call fails with
			// code -1012.
			csmt.setShort(3,(Short.parseShort(ip.getValueOf("UserIndex"))));
			csmt.setInt(4,Integer.parseInt(ip.getValueOf("DataDefIndex")));
			csmt.setShort(5,Short.parseShort(ip.getValueOf("DivertedUserIndex")));
			csmt.setString(6,(ip.getValueOf("DurationFlag")));

			// An empty FromDate or ToDate is sent as SQL NULL of type CHAR, not as an empty
			// string.
			if (!ip.getValueOf("FromDate").equals(""))
			{
				csmt.setString(7,(ip.getValueOf("FromDate")));
			}
			else
			{
				csmt.setNull(7,Types.CHAR);
			}
			if(!ip.getValueOf("ToDate").equals(""))
			{
				csmt.setString(8,(ip.getValueOf("ToDate")));
			}
			else
			{
				csmt.setNull(8,Types.CHAR);
			}
			String temp = ip.getValueOf("IncludeCurrent");
			// Each flag is cut to its first character, so "Yes" is sent as "Y". An empty flag is
			// sent as a one-character string holding the NUL character.
			temp = (temp.equals("")) ? "\0" : String.valueOf(temp.charAt(0));

			csmt.setString(9,temp);

			temp = ip.getValueOf("LeaveCopy");
			temp = (temp.equals("")) ? "\0" : String.valueOf(temp.charAt(0));

			csmt.setString(10,temp);

			temp = ip.getValueOf("Confidential");
			temp = (temp.equals("")) ? "\0" : String.valueOf(temp.charAt(0));

			csmt.setString(11,temp);

			temp = ip.getValueOf("InformByEmail");
			temp = (temp.equals("")) ? "\0" : String.valueOf(temp.charAt(0));

			csmt.setString(12,temp);

			csmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			csmt.execute();

			outputXML = new StringBuffer(500);
			outputXML.append(op.createOutputFile("NGOSetDivert"));

			int status = 0;
			ResultSet rs = csmt.getResultSet();
			// With no result set, or a result set with no row, status stays 0 and the reply
			// reports Status 0.
			if (rs != null)
			{
                if (rs.next())
                    status = rs.getInt(1); //success=0;otherwise err code
			}

			if (status < 0)
				outputXML.append(op.writeValueOf("Error",JTSDBError.getMessage(status,con, iUserDBID)));
			else
				outputXML.append(op.writeValueOf("Status",String.valueOf(status)));

			outputXML.append(op.closeOutputFile("NGOSetDivert"));

			csmt.close();
			csmt = null;
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			// A nonzero vendor code uses the driver's message. With vendor code 0, only SQL state
			// 08S01 gets a message, and every other state leaves errStr null.
			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					errStr = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			}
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
			errCode = -1001;
		}

		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errStr = e.toString();
		}
		catch (Error ex)
		{
			errCode = -1000;
			errStr = ex.toString();
		}
		finally
		{
			try
			{
				if (csmt != null)
				{
					csmt.close();
					csmt = null;
				}
			}
			catch (Exception e)
			{
			}

			// Throwing here takes the place of the return below, so callers get either the
			// finished reply or an exception.
			if (errCode != 0)
			{
				throw new JTSException(errCode,errStr);
			}
		}
		return outputXML.toString();
	}
}
