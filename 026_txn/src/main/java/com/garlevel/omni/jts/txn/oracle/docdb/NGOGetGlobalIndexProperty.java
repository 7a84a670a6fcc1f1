/*
 * Fetches the properties of one global index by its id through the stored procedure
 * PRTGetGlobalIdProperty, and returns them as XML. execute binds the user database id,
 * DatabaseTransactionServer.hostName and the index id, then reads the integer status and writes it
 * as Status. A negative status adds an Error message. Otherwise each cursor row becomes a Field
 * element holding five trimmed string values. Every caught exception is logged and rethrown as
 * JTSException with a numeric code after the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOGetGlobalIndexProperty extends NGOServerInterface{
	
	public String execute(Connection conServer,XMLParser objParser,XMLGenerator objGen) throws JTSException{
		int mainCode = 0;
		String subject = null;
		StringBuffer strOutputXml = null;

		CallableStatement cstmtQueryView = null;

		try{

			final int USERDB_IDX = 1;
			final int OMNI_SERVER_IDX = 2;
			final int INDEX_ID_IDX = 3;
			final int STATUS_IDX = 4;
			final int REFERENCE_CURSOR_IDX = 5;

			// These fields have no empty-value default here. An empty or non-numeric UserDBId or
			// IndexId makes parseInt throw NumberFormatException, which is reported as code -1012.
			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			int iIndexId = Integer.parseInt(objParser.getValueOf("IndexId"));

			cstmtQueryView = conServer.prepareCall("{call PRTGetGlobalIdProperty(?,?,?,?,?)}");

			cstmtQueryView.setInt(USERDB_IDX, iUserDBId);
			cstmtQueryView.setString(OMNI_SERVER_IDX, DatabaseTransactionServer.hostName);
			cstmtQueryView.setInt(INDEX_ID_IDX, iIndexId);
			cstmtQueryView.registerOutParameter(STATUS_IDX, Types.INTEGER);
			cstmtQueryView.registerOutParameter(REFERENCE_CURSOR_IDX, OracleTypes.CURSOR);
			// setting query timeout
			cstmtQueryView.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));

			cstmtQueryView.execute();
			strOutputXml = null;
			ResultSet rs = null;
			int iStatus = cstmtQueryView.getInt(STATUS_IDX);
			rs = null;
			String strData = null;

			strOutputXml = new StringBuffer(500);
			strOutputXml.append(objGen.createOutputFile("NGOGetGlobalIndexProperty"));
			strOutputXml.append(objGen.writeValueOf("Status",String.valueOf(iStatus)));
			// Any negative status takes the error branch. There is no special case for -50112
			// here.
			if(iStatus < 0 ) 
				strOutputXml.append(objGen.writeValueOf("Error",JTSDBError.getMessage(iStatus,conServer,iUserDBId)));
			else{
				rs = (ResultSet) cstmtQueryView.getObject(REFERENCE_CURSOR_IDX);

				if (rs != null) {

					// Rows are neither wrapped in a container element nor counted, so the Field
					// elements follow Status directly.
					while (rs.next()) {

						strOutputXml.append("<Field>\n");
						// All five columns, numeric ones included, are read as strings. A SQL NULL
						// is detected through wasNull and passed to writeValueOf as null instead
						// of being trimmed.
						strData = rs.getString(1);
						strOutputXml.append(objGen.writeValueOf("IndexId",(rs.wasNull() ? null : strData.trim())));
						strData = rs.getString(2);
						strOutputXml.append(objGen.writeValueOf("IndexName",(rs.wasNull() ? null : strData.trim())));
						strData = rs.getString(3);
						strOutputXml.append(objGen.writeValueOf("IndexType",(rs.wasNull() ? null : strData.trim())));
						strData = rs.getString(4);
						strOutputXml.append(objGen.writeValueOf("IndexLength",(rs.wasNull() ? null : strData.trim())));
						strData = rs.getString(5);
						strOutputXml.append(objGen.writeValueOf("IndexFlag",(rs.wasNull() ? null : strData.trim())));

						strOutputXml.append("</Field>\n");
					}
					rs.close();
				}
			}
			strOutputXml.append(objGen.closeOutputFile("NGOGetGlobalIndexProperty"));
			rs = null;
		}catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("", e);			
			mainCode = -1003;		
			// With vendor code 0, the subject combines JTSSQLError's message for the SQL state
			// with the state itself, for any state. Any other code uses the driver's message.
			if(e.getErrorCode()==0){
				subject = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			} else {
				subject = e.getMessage();
			}
		}catch(NumberFormatException e){			DatabaseTransactionServer.errorlog.debug("", e);
		mainCode = -1012;							
		}catch(NullPointerException e){				DatabaseTransactionServer.errorlog.debug("", e);
		mainCode = -1001;							
		}catch(Exception e){						DatabaseTransactionServer.errorlog.debug("", e);
		mainCode = -1000;		
		subject = e.toString();
		}catch(Error e){							DatabaseTransactionServer.errorlog.debug("", e);
		mainCode = -1000;		
		subject = e.toString();		
		}
		finally{
			// The statement is closed only here, even on success, because the try block never
			// closes it. Errors raised by close are ignored.
			try{
				if (cstmtQueryView != null){
					cstmtQueryView.close();
					cstmtQueryView = null;
				}
			}catch(Exception e){				
			}
			if(mainCode != 0){
				throw new JTSException(mainCode,subject);
			}
		}
		return strOutputXml.toString();
	}
}
