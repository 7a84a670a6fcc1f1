/*
 * Calls PRTSetDocFlag to set a one-character flag on a given document and version. It then returns
 * the procedure's status in an XML reply, with an Error element when that status is negative.
 * Unlike the other handlers here, the reply is built only on success, and the finally block both
 * closes the call and throws the mapped JTSException.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

// Sets the pull print flag of a document version
public class NGOSetPullPrintDocFlag extends NGOServerInterface
{
	public String execute(Connection con,XMLParser inputParser,XMLGenerator outputBuilder)throws JTSException
	{
	    StringBuffer sbfOutputXML = null;
	    CallableStatement cStmt = null;
	    int errCode = 0;
	    String errMsg = null;

	    try
        {
	    	int iStatus = 0;
	    	int iUserDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
            int iDocIndex = Integer.parseInt(inputParser.getValueOf("DocumentIndex"));
            // Only the first character of PullPrintFlag is sent. An empty value throws
            // StringIndexOutOfBoundsException, which falls to the generic handler as -1000.
            char cChkOutFlag = inputParser.getValueOf("PullPrintFlag").charAt(0);
            String sVersionNo = inputParser.getValueOf("VersionNo");
            // The version keeps one digit after the point: "2.57" becomes "2.5" and empty becomes
            // 0.00. A value without a point or ending in one, such as "12" or "12.", is kept whole.
            sVersionNo = (sVersionNo.equals("")) ? "0.00":(sVersionNo.indexOf('.') < 0 || sVersionNo.endsWith(".") ? sVersionNo : sVersionNo.substring(0,sVersionNo.indexOf('.')+2));
            // BigDecimal rejects non-numeric text with NumberFormatException, which is reported as
            // -1012.
            BigDecimal dVersionNo = new BigDecimal(sVersionNo);

            cStmt = con.prepareCall("exec PRTSetDocFlag ?,?,?,?,?");

            cStmt.setInt(1, iUserDBId);
            cStmt.setString(2, DatabaseTransactionServer.hostName);
            cStmt.setInt(3, iDocIndex);
            // The flag is passed with a trailing space as a two-character string, so 'Y' is sent
            // as "Y ".
            cStmt.setString(4, cChkOutFlag + " ");
            cStmt.setBigDecimal(5, dVersionNo);
            // The timeout comes from ServerProperty and is looked up by the request's CabinetName.
            cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
            cStmt.execute();
            ResultSet rs = cStmt.getResultSet();
            if( rs != null )
            {
                 // When several rows come back, the last row's first column wins. With no result
                 // set or no rows, the status stays 0.
                 while (rs.next())
                      iStatus = rs.getInt(1);
            }

            sbfOutputXML = new StringBuffer();
            sbfOutputXML.append(outputBuilder.createOutputFile("NGOSetPullPrintDocFlag"));
            // Status is written before Error here, whereas the other handlers write it last.
            sbfOutputXML.append(outputBuilder.writeValueOf("Status", String.valueOf(iStatus)));
            if(iStatus < 0)
               sbfOutputXML.append(outputBuilder.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId)));
            sbfOutputXML.append(outputBuilder.closeOutputFile("NGOSetPullPrintDocFlag"));
            rs=null;
        }catch(SQLException sqle){
        	DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			if(sqle.getErrorCode()==0)
				errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			else
				errMsg = sqle.getMessage();
		}catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		}catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		}catch(java.lang.Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
		}catch(java.lang.Error err){
			// Errors are mapped to -1000 without being logged, unlike the other handlers.
			errCode = -1000;
			errMsg = err.toString();
		}finally{
			try
			{
				if(cStmt != null)
				  cStmt.close();
			}catch(Exception e){}
			// Throwing inside finally, after cStmt is closed, means the return below runs only
			// when errCode is 0.
			if(errCode != 0)
				throw new JTSException(errCode, errMsg);
		}
        return sbfOutputXML.toString();
	}
}
