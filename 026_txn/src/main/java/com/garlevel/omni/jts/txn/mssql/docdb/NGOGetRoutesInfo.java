/*
 * Runs PRTGetRoutesInfo for a user, optionally limited to the RouteName values in the request, and
 * copies each returned route's character data into an NGOGetRoutesInfo XML reply. The route names
 * are packed into one bracketed string parameter before the call. A non-negative status leads to
 * the route set and a count row, and a negative one yields an Error element. Exceptions are mapped
 * to codes and rethrown as JTSException once the statement is closed.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetRoutesInfo extends NGOServerInterface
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
			String routeNames = new String();
			// With no RouteName fields the string stays empty and parameter 3 is bound as SQL
			// NULL.
			int noOfFields = parser.getNoOfFields("RouteName");
			if(noOfFields > 0)
			{
				String routeName = parser.getFirstValueOf("RouteName");
				// Each name gets an N prefix and is wrapped in JTSConstant.Char255 on both sides,
				// with names separated by " , ". For names A and B the pieces are "( N", Char255,
				// "A", Char255, " , N", Char255, "B", Char255, ")".
				String tempstr = new StringBuffer().append("( N").append(JTSConstant.Char255).append(routeName).toString();
				// getFirstValueOf and then getNextValueOf walk the repeated field in order, so the
				// loop starts at 1 and reads noOfFields - 1 further names.
				for(int i=1;i<noOfFields;i++)
				{
					routeName = parser.getNextValueOf("RouteName");
					tempstr = new StringBuffer().append(tempstr).append(
									JTSConstant.Char255)
							.append(
									" , N")
							.append(
									JTSConstant.Char255)
							.append(
									routeName).toString();
				}
				routeNames = new StringBuffer().append(tempstr).append(
								JTSConstant.Char255).append(
								")").toString();
			}
			cstmt=con.prepareCall("exec PRTGetRoutesInfo ?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			if(!routeNames.equals(""))
				cstmt.setString(3,routeNames);
			else
				cstmt.setNull(3,Types.CHAR);
			String sCabinet =parser.getValueOf("CabinetName");
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinet));
			cstmt.execute();
			outputXML=new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetRoutesInfo"));
			String sTemp="";
			int outputStatus=0;
			String exception = null;
			ResultSet rs = cstmt.getResultSet();
			if(rs != null){
				// Every status row is read and the last row's first column wins; with no rows the
				// status stays 0.
				while(rs.next())
				{
					outputStatus=rs.getInt(1);
				}
			}
			// Zero and positive statuses are both treated as success here.
			if(outputStatus>=0){
				outputXML.append(generator.writeValueOf("Status",String.valueOf(outputStatus)));
				if(cstmt.getMoreResults())
				{
					ResultSet resultset1 = cstmt.getResultSet();
					outputXML.append("<Routes>\n");
					while(resultset1.next())
					{
						outputXML.append("<RouteInfo>\n");
						// The first column of each route row is streamed in 512-character chunks
						// into the XML as is. A NULL column gives an empty RouteInfo element.
						Reader r = resultset1.getCharacterStream(1);
						if(r!=null)
						{
							char[] cs = new char[512];
							int read;
							while((read = r.read(cs)) != -1)
								outputXML.append(cs, 0, read);
							r.close();
						}
						outputXML.append("</RouteInfo>\n");
					}
					outputXML.append("</Routes>\n");
				}
			}
			if(outputStatus>=0){
				if(cstmt.getMoreResults())
				{
					ResultSet resultset1 = cstmt.getResultSet();
					if (resultset1.next())
					{
						// Counts are read with getShort, so a NULL count becomes 0.
						short szNORecordsFetched = resultset1.getShort(1);
						short szTotalNORecords = resultset1.getShort(2);
						outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(szNORecordsFetched)));
						outputXML.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(szTotalNORecords)));
					}
				}
			}
			else{
				// Status is written in this branch as well, because the success path writes it
				// only inside its own block.
				outputXML.append(generator.writeValueOf("Status",String.valueOf(outputStatus)));
				exception = JTSDBError.getMessage(outputStatus,con,userDBId);
				outputXML.append(generator.writeValueOf("Error",exception));
			}
			outputXML.append(generator.closeOutputFile("NGOGetRoutesInfo"));
			cstmt.close();
			cstmt=null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			iMainCode = -1003;
			if(se.getErrorCode()==0)
			{
				String sState = se.getSQLState();
				// Every SQL state with vendor code 0 gets a JTSSQLError description with the state
				// appended in brackets.
				JTSSQLError sqlerror = new JTSSQLError(sState);	
				sMainDesc = sqlerror.getMessage();
				sMainDesc = new StringBuffer().append(sMainDesc).append("(SQL State : ").append(sState).append(")").toString();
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
			// This handler sets the code and text but writes no log entry.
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

			if (iMainCode != 0)
			{
				throw new JTSException(iMainCode,sMainDesc);
			}

			return outputXML.toString();
		}
	}
}
