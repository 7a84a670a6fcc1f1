/*
 * Runs one route request through the PRTProcessRoutes stored procedure inside a manual transaction
 * and returns the result as an XML string. execute reads the user id, process type, route names
 * and route info from the parsed input and binds them to the call. It then reads an integer status
 * and a CLOB out parameter. When the status is not negative and the type is neither 'D' nor 'd',
 * it writes the route info into that CLOB through a LargeObjectInterface class chosen per cabinet,
 * then commits. Every failure is logged and rethrown as a JTSException with a numeric code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOProcessRoutes extends NGOServerInterface
{ 
	
	 public NGOProcessRoutes()
	 {
    	super();
     }
     /* Calls PRTProcessRoutes with the input values, stores the route info in the
        large object out parameter and builds the XML output.
    */

    public String execute(Connection con,XMLParser objXMLIn,XMLGenerator objXMLOut)
	throws JTSException 						
    {
        java.sql.CallableStatement cst = null;
        int iError = 0;
        String strError = null;
        StringBuffer strOutputBuffer = null;
		try
		{
    		String strCabName = objXMLIn.getValueOf("CabinetName");
    		String sDataClassName = null;
			LargeObjectInterface ngoLgText = null;
			// The class name is looked up per cabinet and later loaded with Class.forName and
			// newInstance, so it must name a LargeObjectInterface with a no-argument constructor.
			sDataClassName = ServerProperty.getReference().getBinClassName(strCabName);
    		int iUserDBId = Integer.parseInt(objXMLIn.getValueOf("UserDBId"));
			String processType = objXMLIn.getValueOf("ProcessType");
			// An empty ProcessType becomes '\0', which later binds parameter 4 as NULL; otherwise
			// only the first character counts, e.g. "DX" gives 'D'.
			char cActivityType = processType.equals("")? '\0' : processType.charAt(0);
			String strSql = objXMLIn.getFirstValueOf("RouteName");
			// For type 'D' with at least one name, strSql becomes an upper-cased, parenthesised
			// list with Char255 around each name; names "a","b" give "( ‹C›A‹C› , ‹C›B‹C› )" where
			// ‹C› is Char255. For other types it stays the first raw name.
			if((cActivityType == 'D') && !strSql.equals(""))
			{
				strSql = "( "+JTSConstant.Char255 + strSql.toUpperCase();
				int iCount = 1;
				// iCount counts names already appended, so the loop adds getNoOfFields minus one
				// further names read with getNextValueOf.
				while(iCount < objXMLIn.getNoOfFields("RouteName"))
				{
					iCount++;
					strSql += (JTSConstant.Char255 +" , "+JTSConstant.Char255+objXMLIn.getNextValueOf("RouteName").toUpperCase());
				}
				strSql += (JTSConstant.Char255 +" )");
			}
			String strRouteInfo = objXMLIn.getValueOf("RouteInfo");
			// Autocommit is off so the procedure's work and the later CLOB write commit or roll
			// back together.
			con.setAutoCommit(false);
     		cst = con.prepareCall("{call PRTProcessRoutes(?,?,?,?,?,?)}");
     		cst.setInt(1,iUserDBId);
     		cst.setString(2,DatabaseTransactionServer.hostName);
	 		if(!strSql.equals(""))
				cst.setString(3,strSql);
			else
				cst.setNull(3,java.sql.Types.CHAR);
     		if(cActivityType != '\0')
     			cst.setString(4,String.valueOf(cActivityType));
			else
				cst.setNull(4,java.sql.Types.CHAR);
			cst.registerOutParameter(5,java.sql.Types.INTEGER);
    		cst.registerOutParameter(6,java.sql.Types.CLOB);
     		cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLIn.getValueOf("CabinetName")));
     		cst.execute();

     		int iStatus = cst.getInt(5);
     		strOutputBuffer = new StringBuffer(500);
    		strOutputBuffer.append(objXMLOut.createOutputFile("NGOProcessRoutes"));
    		strOutputBuffer.append(objXMLOut.writeValueOf("Status",String.valueOf(iStatus)));
    		// A negative status is reported inside the XML with a message from JTSDBError, not
    		// thrown.
    		if(iStatus < 0)
				strOutputBuffer.append(objXMLOut.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));

			if(iStatus >= 0 && cActivityType != 'D' && cActivityType != 'd')
    			try
				{
					ngoLgText = (com.garlevel.omni.jts.txn.LargeObjectInterface)Class.forName(sDataClassName).newInstance();
					ngoLgText.SetASCIIObject(cst,6,strRouteInfo);
				}
				catch(Exception Ex)
				{
    				// Rolls back the procedure's changes before the exception reaches the catch
    				// blocks below.
    				con.rollback();
    				throw Ex;
				}
			if(cActivityType != 'D' || cActivityType != 'd')
				con.commit();
    		strOutputBuffer.append(objXMLOut.closeOutputFile("NGOProcessRoutes"));
    	}
		catch(SQLException Sqe)
		{
			DatabaseTransactionServer.errorlog.debug("",Sqe);
        	iError = -1003;
    		// An error code of 0 carries no vendor code, so the message is built from the SQLState
    		// through JTSSQLError.
    		if(Sqe.getErrorCode() == 0 )
    			strError = new JTSSQLError(Sqe.getSQLState()).getMessage() + "(SQL State : "+Sqe.getSQLState()+")";
    		else
    			strError = Sqe.getMessage();
		}
		catch(NumberFormatException Nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",Nfe);
        	iError = -1012;
		}
		catch(NullPointerException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
        	iError = -1001;
		}
		catch(Exception err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
        	iError = -1000;
    		strError = err.toString();
		}
		catch(java.lang.Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
        	iError = -1000;
    		strError = err.toString();
		}
		finally
		{
			// A close failure is swallowed so it cannot replace the error being reported.
			try
			{
				if(cst != null)
    				cst.close();
			}
			catch(Exception e)
			{
			}
    		// Throwing here, after the statement is closed, means the return below is reached only
    		// on success.
    		if(iError != 0)
				throw(new JTSException(iError,strError));
		}
		return(strOutputBuffer.toString());
	}
}
