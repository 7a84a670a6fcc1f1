/*
 * Runs a query taken from the request through the stored procedure PRTUserSQLEx and returns an XML
 * reply with its status, column metadata and result rows. execute reads UserDBId and Query from
 * the parser and binds them with the server host name. It then reads a status from out parameter 4
 * and a cursor from out parameter 5. A non-negative status produces column descriptions followed
 * by data, and a negative one produces a looked-up error message. Exceptions are mapped to numeric
 * codes and rethrown as JTSException from the finally block after the statement is closed.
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class NGOUserSQLEx extends NGOServerInterface{

	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException {

		ResultSet rsInputData=null;
		ResultSetMetaData rsMetaData;
		StringBuffer outputXml=null;
		CallableStatement contentObject=null;
		String errorDescription=null;
		int returnCode=0;
		int rc;
		try{
			int i;
			// A missing or non-numeric UserDBId throws NumberFormatException here, which is
			// reported as code -1012.
			int userDbId = Integer.parseInt(ip.getValueOf("UserDBId"));
			String strQuery = ip.getValueOf("Query");
			contentObject = con.prepareCall("{call PRTUserSQLEx(?,?,?,?,?)}");
			contentObject.setInt(1, userDbId);
			contentObject.setString(2, DatabaseTransactionServer.hostName);
			// An empty query is bound as SQL NULL rather than an empty string.
			if (strQuery.equals("")) 
				contentObject.setNull(3, Types.CHAR);
			else    
				contentObject.setString(3,strQuery);
			contentObject.registerOutParameter(4, Types.INTEGER);
			contentObject.registerOutParameter(5, oracle.jdbc.OracleTypes.CURSOR);
			// The timeout is looked up for the cabinet named in the request.
			contentObject.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			contentObject.execute();
			// procedure status is reported in the output, not thrown
			rc = contentObject.getInt(4);

			outputXml=new StringBuffer(500);
			outputXml.append(op.createOutputFile("NGOUserSQLEx"));
			outputXml.append(op.writeValueOf("Status", String.valueOf(rc)));
			// The cursor is read only when the procedure reports a non-negative status.
			if(rc>= 0)
			{
				rsInputData = (ResultSet)contentObject.getObject(5);
				rsMetaData = rsInputData.getMetaData();

				outputXml.append("<Columns>\n");
				for(i=1; i<=rsMetaData.getColumnCount(); i++){
					outputXml.append("<Column>\n");
					outputXml.append(op.writeValueOf("Name", rsMetaData.getColumnName(i)));
					outputXml.append(op.writeValueOf("Type", rsMetaData.getColumnTypeName(i)));
					outputXml.append(op.writeValueOf("Length", String.valueOf(rsMetaData.getColumnDisplaySize(i))));
					outputXml.append("</Column>\n");
				}
				outputXml.append("</Columns>\n");

				// Each result row gets its own Rows element with one Row per column, each holding
				// a single Value, so a three-column row yields three Row elements.
				while(rsInputData.next())
				{
					outputXml.append("<Rows>\n");
					for(i=1; i<=rsMetaData.getColumnCount(); i++){
						String strInputData;
						outputXml.append("<Row>\n");
						strInputData = String.valueOf(rsInputData.getObject(i));
						// A SQL NULL is written as the text "null", and other values are trimmed
						// of surrounding spaces.
						outputXml.append(op.writeValueOf("Value", rsInputData.wasNull() ? "null" : strInputData.trim()));
						outputXml.append("</Row>\n");
					}
					outputXml.append("</Rows>\n");
				}
			}
			else
				outputXml.append(op.writeValueOf("Error", JTSDBError.getMessage(rc, con, userDbId)));

			if(rsInputData!=null){
				rsInputData.close();
				rsInputData=null;
			}
			outputXml.append(op.closeOutputFile("NGOUserSQLEx"));
		}
		catch(SQLException sqe){
			DatabaseTransactionServer.errorlog.debug("",sqe);
			returnCode=-1003;
			// An error code of 0 means the driver supplied no vendor code, so the message is built
			// from the SQLState through JTSSQLError, with the state appended.
			if(sqe.getErrorCode() == 0)
				errorDescription=(new StringBuffer()).append(new JTSSQLError(sqe.getSQLState()).getMessage()).append("(SQL State : ").append(sqe.getSQLState()).append(")").toString();
			else
				errorDescription=sqe.getMessage();
		}
		catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			returnCode = -1012;
		}
		catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			returnCode = -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			returnCode=-1000; 
			errorDescription=e.toString();
		}
		catch(Error er){
			DatabaseTransactionServer.errorlog.debug("",er);
			returnCode=-1000; 
			errorDescription=er.toString();
		}
		finally{
			try{ if(contentObject!=null) contentObject.close(); }catch(Exception e){}
			// Throwing here takes the place of the return below, so a failed call never hands back
			// partly built XML.
			if(returnCode != 0) throw new JTSException(returnCode,errorDescription);
		}

		return outputXml.toString();
	}
}
