/*
 * Calls the stored procedure PRTProcessRoutes with the user, host, a route name or route-name
 * list, the route info, and a one-character process type, and reports the returned status as XML.
 * For type D with at least one RouteName, every RouteName in the request is joined into a
 * parenthesised list that replaces the single name. Each status row returned by the procedure is
 * echoed. An Error is added only when the last status is negative. Exceptions become numeric codes
 * and are rethrown once the statement is closed.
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

public class NGOProcessRoutes extends NGOServerInterface
{
	public String execute( Connection con,XMLParser objInXMLParser, XMLGenerator objXMLGen)
	throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		try
		{
			int userDBId = Integer.parseInt(objInXMLParser.getValueOf("UserDBId"));
			String processType = objInXMLParser.getValueOf("ProcessType");
			// Only the first character of ProcessType is kept. An empty value becomes '\0', which
			// is later bound as SQL NULL.
			char processTypeVal = (processType.equals(""))?'\0':processType.charAt(0);
			String routeNameList = "";
			String routeName = objInXMLParser.getFirstValueOf("RouteName");
			// Matching is case-sensitive, so only an uppercase 'D' builds the list. A lowercase
			// type passes the lone first name through.
			if (processTypeVal == 'D' && !routeName.equals(""))
			{
				// build the list of route names for deletion
				routeNameList  = "( N" + JTSConstant.Char255 + routeName;
				// The loop starts at 1 because getFirstValueOf has already consumed the first
				// name. With names A and B (C is Char255), the result is "( N"+C+"A"+C+" ,
				// N"+C+"B"+C+" )".
				int routeNameCount = objInXMLParser.getNoOfFields("RouteName");
				for (int i=1;i<routeNameCount;i++)
				{
					routeNameList = routeNameList + JTSConstant.Char255 + " , N" + JTSConstant.Char255 + objInXMLParser.getNextValueOf("RouteName");
				}
				routeNameList = routeNameList + JTSConstant.Char255 + " )";
				routeName = routeNameList;
			}
			// RouteInfo is passed through unparsed. An empty value is bound as VARCHAR NULL.
			String routeInfo = objInXMLParser.getValueOf("RouteInfo");
			cstmt = con.prepareCall("exec PRTProcessRoutes ?,?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			if(!routeName.equals(""))
				cstmt.setString(3,routeName);
			else
				cstmt.setNull(3,Types.CHAR);
			if(!routeInfo.equals(""))
				cstmt.setString(4,routeInfo);
			else
				cstmt.setNull(4,Types.VARCHAR);
			if(processTypeVal != '\0')
				cstmt.setString(5,String.valueOf(processTypeVal));
			else
				cstmt.setNull(5,Types.CHAR);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGen.createOutputFile("NGOProcessRoutes"));
			int status = 0;
			ResultSet rs = cstmt.getResultSet();
			if(rs!=null)
			{
				// Each row adds a Status element, and status keeps only the last row's value for
				// the error check below.
				while(rs.next())
				{
					status = rs.getInt(1);
					outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(status)));
				}
			}
			// Only negative statuses produce an Error. Zero and positive values are returned as
			// Status alone.
			if (status < 0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			outputXML.append(objXMLGen.closeOutputFile("NGOProcessRoutes"));
			// The statement is closed on success and nulled, so the finally block skips it.
			cstmt.close();
			cstmt = null;
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			if (sqle.getErrorCode()== 0)
			{
			// With vendor code 0, only this SQL state gets the mapped message. Any other state
			// keeps the driver's own message.
			if (sqle.getSQLState().equalsIgnoreCase("08S01"))
			errDesc = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")" ;
			else
			errDesc = sqle.getMessage();
					}else{
			 		errDesc = sqle.getMessage(); 		
						}
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode=-1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errDesc = ex.toString();
		}
		catch (Error ex)
		{
			errCode = -1000;
			errDesc = ex.toString();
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
			}catch (Exception ex){}
			if(errCode!=0)
			{
				throw new JTSException(errCode,errDesc);
			}
		}
		return outputXML.toString();
	}
}
