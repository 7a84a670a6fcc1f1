/*
 * Runs the PRTGetRoleList stored procedure for a user and turns its result sets into an
 * NGOGetRoleList XML reply. Request fields from the parser become the seven call parameters, and
 * empty optional fields are sent as SQL NULL. The first result set holds a status. A status of
 * zero leads on to a set of role rows and an optional count row, and any other value leads to an
 * error message. Failures are mapped to numeric codes and rethrown as JTSException from the
 * finally block after the statement is closed.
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

public class NGOGetRoleList extends NGOServerInterface
{
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int iMainCode = 0;
		String sMainDesc = null;

		try
		{
			// UserDBId must be a whole number; a non-numeric value raises NumberFormatException,
			// which the handler below reports as code -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt = con.prepareCall("exec PRTGetRoleList ?,?,?,?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			String prevIndex = parser.getValueOf("PrevIndex");
			// Each optional field follows the same rule: an empty string binds SQL NULL of that
			// parameter's type, otherwise the value is bound, trimmed and parsed where numeric.
			// For example, "  25 " in NoOfRecordsToFetch binds 25, and LastRoleName alone is
			// passed untrimmed.
			if(prevIndex.equals(""))
				cstmt.setNull(3,Types.INTEGER);
			else
				cstmt.setInt(3,Integer.parseInt(prevIndex.trim()));
			String lastRoleName = parser.getValueOf("LastRoleName");
			if(lastRoleName.equals(""))
				cstmt.setNull(4,Types.CHAR);
			else
				cstmt.setString(4,lastRoleName);
			String sOrderBy = parser.getValueOf("OrderBy");
			if(sOrderBy.equals(""))
				cstmt.setNull(5,Types.SMALLINT);
			else
				cstmt.setShort(5,Short.parseShort(sOrderBy.trim()));
			String SortOrder = parser.getValueOf("SortOrder");
			if(SortOrder.equals(""))
				cstmt.setNull(6,Types.CHAR);
			else
				cstmt.setString(6,SortOrder.trim());
			String sNoOfRecordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
			if(sNoOfRecordsToFetch.equals(""))
				cstmt.setNull(7,Types.INTEGER);
			else
				cstmt.setInt(7,Integer.parseInt(sNoOfRecordsToFetch.trim()));
			String sCabinet =parser.getValueOf("CabinetName");
			// The query timeout is looked up per cabinet name, so requests for different cabinets
			// can get different limits.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinet));
			cstmt.execute();
			String sTemp="";
			int outputStatus=0;
			String exception = null;
			ResultSet rs = cstmt.getResultSet();
			// Only the first column of the first row is read; with no result set or no row the
			// status stays 0 and the call is treated as a success.
			if(rs != null && rs.next())
				outputStatus = rs.getInt(1);
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetRoleList"));
			outputXML.append(generator.writeValueOf("Status",String.valueOf(outputStatus)));
			// Any nonzero status, positive or negative, is an error: the Error text comes from
			// JTSDBError for that status and user, and no role list is written.
			if(outputStatus!=0){
				exception = JTSDBError.getMessage(outputStatus,con,userDBId);
				outputXML.append(generator.writeValueOf("Error",exception));
			}
			else{
				outputXML.append("<RoleList>\n");
				// The role rows are the second result set; if it is missing, an empty RoleList
				// element is still written.
				if(cstmt.getMoreResults()){
					ResultSet resultset1 = cstmt.getResultSet();
					while(resultset1.next()){
						outputXML.append("<Role>\n");
						sTemp = resultset1.getString(1);
						// wasNull is checked right after each getString, so a NULL column is
						// written as a null value instead of being trimmed.
						outputXML.append(generator.writeValueOf("RoleId",resultset1.wasNull()? null : sTemp.trim()));
						sTemp = resultset1.getString(2);
						outputXML.append(generator.writeValueOf("RoleName",resultset1.wasNull()? null : sTemp.trim()));
						sTemp = resultset1.getString(3);
						outputXML.append(generator.writeValueOf("RoleDescription",resultset1.wasNull()? null : sTemp.trim()));
						sTemp = resultset1.getString(4);
						outputXML.append(generator.writeValueOf("ManyUserFlag",resultset1.wasNull()? null : sTemp.trim()));
						outputXML.append("</Role>\n");
					}
				}
				outputXML.append("</RoleList>\n");
				// A third result set, when present, supplies one row with the fetched and total
				// counts; any further rows are ignored.
				if(cstmt.getMoreResults()){
                    ResultSet resultset1 = cstmt.getResultSet();
                    if (resultset1.next()){
                        sTemp = resultset1.getString(1);
                        outputXML.append(generator.writeValueOf("NoOfRecordsFetched",resultset1.wasNull()? null : sTemp.trim()));
                        sTemp = resultset1.getString(2);
                        outputXML.append(generator.writeValueOf("TotalNoOfRecords",resultset1.wasNull()? null : sTemp.trim()));
                    }
                 }
			}
			outputXML.append(generator.closeOutputFile("NGOGetRoleList"));
			// Closing and nulling the statement here keeps the finally block from closing it a
			// second time.
			cstmt.close();
			cstmt = null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			iMainCode = -1003;
			// With vendor error code 0, only SQL state 08S01 gets a description built from
			// JTSSQLError plus the state, and other states leave the description null. A nonzero
			// vendor code uses the driver message.
			if(se.getErrorCode()==0)
			{
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlerror = new JTSSQLError(sState);	
					sMainDesc = sqlerror.getMessage();
					sMainDesc = new StringBuffer().append(sMainDesc).append("(SQL State : ").append(sState).append(")").toString();
				}
			}
			else
			sMainDesc = se.getMessage();
		}
		catch(NumberFormatException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			iMainCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			iMainCode = -1001;
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			iMainCode = -1000;
			sMainDesc = ex.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode = -1000;
			sMainDesc = e.toString();
		}
		finally
		{
			try
			{
				if (cstmt!= null)
				{
					cstmt.close();
				cstmt = null;
				}
			}
			catch(Exception ignored)
			{
			}
			// A code set by any handler becomes a JTSException here, after the statement has been
			// closed; otherwise the built XML is returned.
			if (iMainCode != 0)
			{
				throw new JTSException(iMainCode,sMainDesc);
			}
			return outputXML.toString();
		}
	}
}
