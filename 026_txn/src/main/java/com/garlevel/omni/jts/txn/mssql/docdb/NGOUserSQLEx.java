/*
 * Runs a caller-supplied query through the PRTUserSQLEx stored procedure and turns its result into
 * XML. execute reads UserDBId and Query from the request parser, binds them with the server host
 * name, registers an integer status output and applies the cabinet's query timeout. If the
 * procedure returns a result set, column metadata is written first, then each row's values, then
 * the status and, when it is negative, an error message. Caught failures are logged and turned
 * into a JTSException code in the finally block after the statement is closed.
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NGOUserSQLEx extends NGOServerInterface
{
/**
 * This is the entry point from Application Server
 * @param con Connection object
 * @param parser XMLParser object
 * @param xmlGen XMLGenerator object
 * @exception JTSException Exception
 * @return String XML output as String
*/
public String execute ( Connection con, XMLParser parser, XMLGenerator xmlGen ) throws JTSException
{
	CallableStatement stmt=null;
	StringBuffer xmlOutput = null;
	int errCode = 0;
	String errDescription = null;
	ResultSet resultSet=null;
	try {
		int i=0;
		// A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which is
		// reported as -1012.
		int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
		String query = parser.getValueOf("Query");
		stmt=con.prepareCall("exec PRTUserSQLEx ?,?,?,?");
		stmt.setInt (1, userDBId);
		stmt.setString(2,DatabaseTransactionServer.hostName);
		// An empty query is sent as SQL NULL rather than as an empty string.
		if ( query.equals("") ) {
			stmt.setNull(3,java.sql.Types.CHAR);
		} else {
			stmt.setString(3,query);
		}
		stmt.registerOutParameter(4, java.sql.Types.INTEGER);
		stmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( parser.getValueOf("CabinetName") ) );
		stmt.execute();
		xmlOutput = new StringBuffer(500);
		xmlOutput.append(xmlGen.createOutputFile("NGOUserSQLEx"));
		// getResultSet gives null when the first result is an update count or there is no result,
		// so only Status, and possibly Error, is written.
		resultSet=stmt.getResultSet();
		if ( resultSet != null ) {
			i = 0;
			ResultSetMetaData rsmd = resultSet.getMetaData();
			xmlOutput.append("<Columns>\n");
			for ( i=1;i<=rsmd.getColumnCount();i++ ) {
				xmlOutput.append("<Column>\n");
				xmlOutput.append(xmlGen.writeValueOf("Name",rsmd.getColumnName(i)));
				xmlOutput.append(xmlGen.writeValueOf("Type",rsmd.getColumnTypeName(i)));
				xmlOutput.append(xmlGen.writeValueOf("Length",String.valueOf(rsmd.getColumnDisplaySize(i))));
				xmlOutput.append("</Column>\n");
			}
			xmlOutput.append("</Columns>\n");
			// Each database row becomes one Rows element, and each column value gets its own Row
			// element holding a Value, so a two-column row yields one Rows with two Row children.
			while(resultSet.next()) {
				xmlOutput.append("<Rows>\n");
				for ( i=1;i<=rsmd.getColumnCount();i++ ) {
					xmlOutput.append("<Row>\n");
					// String.valueOf turns a null object into "null", and wasNull then writes the
					// literal text "null" instead of trimming it.
					String value = String.valueOf(resultSet.getObject(i));
					xmlOutput.append(xmlGen.writeValueOf("Value",
					( resultSet.wasNull() )? "null" : value.trim()));
					xmlOutput.append("</Row>\n");
				}
				xmlOutput.append("</Rows>\n");
			}
		}
		// The status output is read only after every row has been written.
		int status = stmt.getInt(4);
    		xmlOutput.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
	    	if ( status < 0 ) {
			xmlOutput.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
		}
		if ( resultSet != null ) resultSet.close();
		resultSet = null;
	    xmlOutput.append(xmlGen.closeOutputFile("NGOUserSQLEx"));
	} catch ( SQLException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1003;
		// A vendor error code of zero means the driver gave none, so the message comes from the
		// SQL state lookup with the state appended.
		if ( e.getErrorCode() == 0 ) {
			errDescription =  new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
		} else {
			errDescription =  e.getMessage();
		}
	} catch( NumberFormatException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1012;
	} catch ( NullPointerException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1001;
	} catch ( Exception e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1000;
		errDescription = e.toString();
	} catch ( Error e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1000;
		errDescription = e.toString();
	} finally {
		try {
			resultSet=null;
			if ( stmt != null )  stmt.close();
		    stmt = null;
		} catch ( Exception e ) {
		}
		// Throwing here, after the statement is closed, replaces the normal return, so xmlOutput
		// is returned only when errCode stayed zero.
		if ( errCode != 0 ) throw new JTSException(errCode,errDescription);
	}
	return xmlOutput.toString();
}  //end of method execute
}
