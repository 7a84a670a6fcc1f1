/*
 * Calls PRTGetDivert to list a user's divert actions for a data definition and returns them as
 * XML. The first result set carries a status. When that status is not negative, the second result
 * set gives one DivertAction element per row, with nine columns each. Failures are mapped to
 * numeric codes and thrown as a JTSException from finally.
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

/*
Purpose		Get the divert actions for a User
Inputs	      	<UserDBId></UserDBId>
		<UserIndex></UserIndex>
		<DataDefIndex></DataDefIndex>
		<CabinetName></CabinetName>
*/

public class NGOGetDivert extends NGOServerInterface
{
	/**
	 * UserDBId must parse as an integer, or the call ends with -1012.
	 */
	public String execute(Connection con,XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
      		int userdbid,dataDefindex = 0;
     		short userindex;
		ResultSet pResultSet = null;
		String strUserIndex = "",strDataDefIndex = "";
		String propVal = null;
		int	status = 0;
		int errCode = 0;
		String errMsg = null;
		try 
		{
			userdbid = Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));
			strUserIndex = xmlParserObject.getValueOf("UserIndex");
			// An empty UserIndex or DataDefIndex is sent as 0 rather than NULL. UserIndex must fit
			// in a short, so a value such as 40000 fails parsing and ends with -1012.
			userindex = strUserIndex.equals("")?0:Short.parseShort(strUserIndex);
			strDataDefIndex = xmlParserObject.getValueOf("DataDefIndex");
			dataDefindex = strDataDefIndex.equals("")?0:Integer.parseInt(strDataDefIndex);
			cstmt = con.prepareCall("exec PRTGetDivert ?,?,?,?");
			cstmt.setInt(1,userdbid);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setShort(3,userindex);
			cstmt.setInt(4,dataDefindex);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));
			cstmt.execute();
			pResultSet = cstmt.getResultSet();
			// Only the first row of the status result set is read. Without one, status stays 0 and
			// the divert list is still read.
			if(pResultSet!=null && pResultSet.next())
			{
				status =pResultSet.getInt(1);
			}
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGeneratorObject.createOutputFile("NGOGetDivert"));
			outputXML.append(xmlGeneratorObject.writeValueOf("Status",String.valueOf(status)));
			// A negative status writes only Status and an Error element from JTSDBError, with no
			// DivertActions.
			if(status<0)
			{
				outputXML.append(xmlGeneratorObject.writeValueOf("Error", JTSDBError.getMessage(status,con,userdbid)));
			}
			else
			{
				// getMoreResults closes the status result set and moves to the divert rows. If the
				// procedure returns no second set, the output holds only Status.
				if(cstmt.getMoreResults())
				{
					pResultSet = cstmt.getResultSet();
					outputXML.append("<DivertActions>\n");
					while(pResultSet.next())
					{
						outputXML.append("<DivertAction>\n");
						// All nine columns are read as text and trimmed; a SQL NULL is written as
						// null instead.
						propVal = pResultSet.getString(1);
						outputXML.append(xmlGeneratorObject.writeValueOf("DataDefIndex",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(2);
						outputXML.append(xmlGeneratorObject.writeValueOf("UserIndex",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(3);
						outputXML.append(xmlGeneratorObject.writeValueOf("DivertedUserIndex",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(4);
						outputXML.append(xmlGeneratorObject.writeValueOf("DurationFlag",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(5);
						outputXML.append(xmlGeneratorObject.writeValueOf("FromDate",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(6);
						outputXML.append(xmlGeneratorObject.writeValueOf("ToDate",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(7);
						outputXML.append(xmlGeneratorObject.writeValueOf("LeaveCopy",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(8);
						outputXML.append(xmlGeneratorObject.writeValueOf("Confidential",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(9);
						outputXML.append(xmlGeneratorObject.writeValueOf("InformByEmail",(pResultSet.wasNull())?null:propVal.trim()));
						outputXML.append("</DivertAction>\n");
					}
					outputXML.append("</DivertActions>\n");
				}
			}
			// Closes whichever result set was read last, either the status set or the divert set.
			if(pResultSet!=null)
				pResultSet.close();
			outputXML.append(xmlGeneratorObject.closeOutputFile("NGOGetDivert"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			if(sqle.getErrorCode() == 0)
				errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			else
				errMsg =sqle.getMessage(); 
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException NPE)
		{
			DatabaseTransactionServer.errorlog.debug("", NPE);
			errCode = -1001;
		}
		catch(Exception generalException)
		{
			DatabaseTransactionServer.errorlog.debug("", generalException);
			errCode = -1000;
			errMsg = generalException.toString();
		}
		catch(Error err)
		{
			errCode = -1000;
			errMsg = err.toString();
		}
		finally
		{
			try
			{
				// Errors from close are swallowed, so they never replace the error code thrown
				// below.
				if(cstmt!=null)
					cstmt.close();
			}
			catch(Exception exp)
			{
			}
			if(errCode != 0)
				throw (new JTSException(errCode,errMsg));
		}
		return outputXML.toString();
	}
}
