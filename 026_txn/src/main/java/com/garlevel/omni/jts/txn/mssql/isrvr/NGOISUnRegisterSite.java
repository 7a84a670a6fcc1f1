/*
 * Unregisters a site on a SQL Server cabinet by running SQLUnRegisterSite with the request's
 * SiteId, then wraps the procedure's status in an NGOISUnRegisterSite response. Any failure
 * becomes a numeric error code. The statement is closed, and a JTSException with that code is
 * thrown in place of the normal return.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISUnRegisterSite extends NGOServerInterface {

	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException {

		CallableStatement objCStmt = null;
		int errCode = 0;
		String errString = null;
		StringBuffer outputXML = null;
		try{
			String strCabName = null;
			int iValue = 0;
			int iStatus = 0;

			strCabName=objXMLParser.getValueOf("CabinetName");

			objCStmt = con.prepareCall("exec SQLUnRegisterSite ?");

			outputXML = new StringBuffer(500);

			// SiteId must fit in a short. A value such as "40000", or an empty string, makes
			// parseShort throw, and that surfaces as error -1012.
			objCStmt.setShort(1,Short.parseShort(objXMLParser.getValueOf("SiteId")));


			ResultSet objRS = null;
			// The timeout is looked up per cabinet, so the CabinetName read above must be present
			// in the request.
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));
			objCStmt.execute();
			objRS=objCStmt.getResultSet();
			outputXML.append(objXMLGen.createOutputFile("NGOISUnRegisterSite"));
			iStatus=0;

			// Status comes only from the first column of the first row. With no result set or no
			// rows, iStatus stays 0 and no Status element is written at all.
			if(objRS != null)
			{
				if(objRS.next()) {

					iStatus = objRS.getInt(1);
					outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
				}
			}

			// Any non-zero status, positive or negative, adds an Error text looked up by that
			// code.
			if(iStatus!=0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus)));
			}

			outputXML.append(objXMLGen.closeOutputFile("NGOISUnRegisterSite"));

		}
		catch(SQLException exp) {
			DatabaseTransactionServer.errorlog.debug("",exp);
			errCode = -1003;
			errString = exp.getMessage();
		}
		catch(NumberFormatException excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1012;
		}

		catch(NullPointerException excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1001;
		}
		catch(Exception excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1000;
			errString = excp.toString();
		}
		catch(Error err){
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errString = err.toString();
		}
		finally{
			try{
				if(objCStmt != null){
					objCStmt.close();
					objCStmt = null;
				}
			}
			catch(SQLException excp){}
			// Throwing here runs after the statement is closed and skips the return below. The
			// caller gets either the full response or an exception.
			if(errCode != 0){
				throw new JTSException(errCode, errString);
			}
		}
		return(outputXML.toString());
	}

}
