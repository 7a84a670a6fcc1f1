/*
 * Acknowledges a set of alarms for a user on an Oracle cabinet. The repeated AlarmIndex values are
 * joined into one parenthesised, comma-separated list and streamed to PRTACKNOWLEDGEALARMLIST,
 * together with the user id and this server's host name. The procedure's integer out parameter
 * becomes the Status of the NGOAcknowledgeAlarms response, and negative values add an Error text.
 * Failures map to numeric codes and are rethrown as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAcknowledgeAlarms extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement objCStmt=null;
		int errCode = 0;
		String errString = null;

		try
		{
			String strAlarmIndex = new String();
			String strAlarmIndList = null;
			int iNoOfFields = 0;
			int iUserDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));

			iNoOfFields = objXMLParser.getNoOfFields("AlarmIndex");

			// The first value is read with getFirstValueOf and the rest with getNextValueOf, so
			// this call also positions the parser for the loop. The loop therefore starts at 1,
			// which avoids reading the first index twice.
			strAlarmIndList = strAlarmIndex + objXMLParser.getFirstValueOf("AlarmIndex");

			for(int i=1; i < iNoOfFields ; i++)
			{
				strAlarmIndList = strAlarmIndList+ ","+ objXMLParser.getNextValueOf("AlarmIndex");
			}

			objCStmt = con.prepareCall("{call PRTACKNOWLEDGEALARMLIST(?,?,?,?,?)}");

			objCStmt.setInt(1,iUserDBId);
			objCStmt.setString(2,DatabaseTransactionServer.hostName);

			// For indices 5, 9 and 12 the joined text is "5,9,12" and is sent as "(5,9,12)". An
			// empty join is sent as SQL NULL instead.
			if(!strAlarmIndList.equals(""))
			{
				strAlarmIndList = "(" + strAlarmIndList + ")";
				// The length passed must match the stream's character count, which is why it is
				// taken after the parentheses are added.
				objCStmt.setCharacterStream(3, new StringReader(strAlarmIndList), strAlarmIndList.length());
			}
			else
			{
				objCStmt.setNull(3,Types.VARCHAR);
			}
			objCStmt.registerOutParameter(4,Types.INTEGER);
			objCStmt.registerOutParameter(5,oracle.jdbc.OracleTypes.CURSOR);
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			objCStmt.execute();
			
			int iStatus=objCStmt.getInt(4);
			outputXML = new StringBuffer(100);
			outputXML.append(objXMLGen.createOutputFile("NGOAcknowledgeAlarms"));				
			outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			
			if(iStatus < 0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
			}
			outputXML.append(objXMLGen.closeOutputFile("NGOAcknowledgeAlarms"));
		}
		catch(SQLException exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);
			errCode = -1003;
			// An error code of 0 means the driver supplied no vendor code. In that case the
			// message is built from the SQL state, ending with "(SQL State : <state>)".
			if(exp.getErrorCode() == 0){
				errString = new StringBuffer().append(new JTSSQLError(exp.getSQLState()).getMessage()).append("(SQL State : ").append(exp.getSQLState()).append(")").toString();
			}else{
				errString = exp.getMessage();
			}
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
			errCode = -1000;
			errString = err.toString();
		}
		finally
		{
			try
			{
				if(objCStmt != null)
				{
					objCStmt.close();
					objCStmt = null;
				}
			}
			catch(Exception excp){}
			if(errCode != 0){
				throw new JTSException(errCode, errString);
			}
		}
		return(outputXML.toString());
	}
}
