/*
 * Runs PRTGetRoutesList for a user and lists the returned route names in an NGOGetRoutesList XML
 * reply. The first result set gives a status. Status -50188 is answered as an empty success with
 * zero counts, other negative values get an Error element, and zero or positive values get a
 * Routes element and a count row. Exceptions are mapped to codes and rethrown as JTSException once
 * the statement is closed.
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

public class NGOGetRoutesList extends NGOServerInterface
{
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int iMainCode = 0;
		String sMainDesc = null;

		try
		{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt=con.prepareCall("exec PRTGetRoutesList ?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			String sCabinet =parser.getValueOf("CabinetName");
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinet));
			cstmt.execute();
			outputXML=new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetRoutesList"));
			int outputStatus=0;
			String sTemp="";
			ResultSet rs = cstmt.getResultSet();
			// Only the first status row is read; with no result set or no row the status stays 0
			// and the success path runs.
			if(rs != null && rs.next())
			{
				outputStatus = rs.getInt(1);
				if(outputStatus<0)
					if(outputStatus==-50188)
					{
						outputXML.append(generator.writeValueOf("Status","0"));
						outputXML.append(generator.writeValueOf("NoOfRecordsFetched","0"));
						outputXML.append(generator.writeValueOf("TotalNoOfRecords","0"));
					}
					else
					{
						outputXML.append(generator.writeValueOf("Status",String.valueOf(outputStatus)));
						String exception = JTSDBError.getMessage(outputStatus,con,userDBId);
						outputXML.append(generator.writeValueOf("Error",exception));
					}
			}
			if(outputStatus>=0)
			{
				// Status is written here only for the success path, because the negative path has
				// already written its own.
				outputXML.append(generator.writeValueOf("Status",String.valueOf(outputStatus)));
				if(cstmt.getMoreResults())
				{
					ResultSet resultset1 = cstmt.getResultSet();
					outputXML.append("<Routes>\n");
					while(resultset1.next())
					{
						sTemp = resultset1.getString(1);
						// Each name is trimmed and written as its own RouteName element, with no
						// per-route wrapper.
						outputXML.append(generator.writeValueOf("RouteName",sTemp.trim()));
					}
					outputXML.append("</Routes>\n");
				}
			}
			if(outputStatus>=0)
			{
				// The count row comes from the third result set and is read as int, so NULL
				// counts become 0.
				if(cstmt.getMoreResults())
				{
					ResultSet resultset1 = cstmt.getResultSet();
					if (resultset1.next())
					{
						int szNORecordsFetched = resultset1.getInt(1);
						int szTotalNORecords = resultset1.getInt(2);
						outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(szNORecordsFetched)));
						outputXML.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(szTotalNORecords)));
					}
				}
			}
			outputXML.append(generator.closeOutputFile("NGOGetRoutesList"));
			cstmt.close();
			cstmt=null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			iMainCode = -1003;
			// With vendor code 0, only SQL state 08S01 gets a JTSSQLError description; other
			// states leave the description null.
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
			// Both the number-format case and the null-pointer case keep the exception text as the
			// description.
			DatabaseTransactionServer.errorlog.debug("", ex);
			iMainCode = -1012;
			sMainDesc = ex.toString();
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			iMainCode = -1001;
			sMainDesc = npe.toString();
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			iMainCode = -1000;
			sMainDesc = ex.toString();
		}
		catch(Error e)
		{
			iMainCode = -1000;
			sMainDesc = e.toString();
		}
		finally
		{
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception ignored)
			{
			}
			// A code set by any handler becomes a JTSException after the statement is closed;
			// otherwise the XML is returned.
			if (iMainCode != 0)
			{
				throw new JTSException(iMainCode,sMainDesc);
			}

			return outputXML.toString();
		}
	}
}
