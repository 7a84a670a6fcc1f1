/*
 * Looks up object identifiers by name through the PRTGetIDFromName stored procedure and returns
 * the outcome as an XML string. Request values are read from the parser, and blank optional ones
 * are sent as SQL NULL parameters. The first result set supplies a status, and a second supplies
 * zero or more object indexes. Each failure becomes a numeric error code that is thrown as a
 * JTSException only after the statement has been closed.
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

public class  NGOGetIDFromName
	extends NGOServerInterface {
	public String execute(Connection con, XMLParser objParser,	XMLGenerator objGen)
		throws JTSException {

		StringBuffer buffer = null;
		CallableStatement callableStatement = null;
		ResultSet resultSet = null;
		// errCode stays 0 on success; any handler that sets it makes the finally block throw, so
		// the return at the end is reached only when every step succeeded.
		int errCode = 0;
		String errorMessage = null;

		try {

			// UserDBId has no default: an empty or non-numeric value throws NumberFormatException
			// and ends as error -1012.
			int lngUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));

			String strTemp = objParser.getValueOf("ObjectType");
			// Only the first character is sent, and char 0 marks a blank value, so "Document" is
			// sent as "D" and "" is sent as NULL.
			char chrObjectType = strTemp.equals("")?0:strTemp.charAt(0);

			String strObjectName = objParser.getValueOf("ObjectName");

			strTemp = objParser.getValueOf("Index");
			// -1 marks a blank Index; because the binding below compares against -1, an explicit
			// "-1" is also sent as NULL.
			int shrIndex = strTemp.equals("")?-1:Integer.parseInt(strTemp);

			String strCreatedByAppName = objParser.getValueOf("CreatedByAppName");

			strTemp = objParser.getValueOf("PageNo");
			int lngPageNo = strTemp.equals("")?-1:Integer.parseInt(strTemp);

			strTemp = objParser.getValueOf("MainGroupIndex");
			int lngMainGroupIndex = strTemp.equals("")?-1:Integer.parseInt(strTemp);
				// Parameter 2 is this server's host name, and each optional parameter becomes SQL
				// NULL when its marker (char 0, -1 or empty string) is present, e.g. PageNo ""
				// gives -1 and then setNull(7).
				callableStatement = con.prepareCall("exec PRTGetIDFromName ?,?,?,?,?,?,?,?");
				callableStatement.setInt(1, lngUserDBId);
				callableStatement.setString(2, DatabaseTransactionServer.hostName);
				if(chrObjectType != 0){
					callableStatement.setString(3, String.valueOf(chrObjectType));
				}else{
					callableStatement.setNull(3, java.sql.Types.CHAR);
				}
				callableStatement.setString(4, strObjectName.trim());
				if(shrIndex != -1){
					callableStatement.setInt(5, shrIndex);
				}
				else{
					callableStatement.setNull(5, java.sql.Types.INTEGER);
				}
				if(!strCreatedByAppName.equals("")){
					callableStatement.setString(6, strCreatedByAppName.trim());
				}
				else{
					callableStatement.setNull(6, java.sql.Types.CHAR);
				}
				if(lngPageNo != -1){
					callableStatement.setInt(7, lngPageNo);
				}else{
					callableStatement.setNull(7, java.sql.Types.INTEGER);
				}
				if(lngMainGroupIndex != -1){
					callableStatement.setInt(8, lngMainGroupIndex);
				}else{
					callableStatement.setNull(8, java.sql.Types.INTEGER);
				}
			// The timeout is looked up per cabinet named in the request.
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));

			callableStatement.execute();
			resultSet = callableStatement.getResultSet();
			int lngStatus = 0;
			// Status stays 0 when the first result has no row.
			if(resultSet != null && resultSet.next()){
				lngStatus = resultSet.getInt(1);
			}
			buffer = new StringBuffer(50);
			buffer.append(objGen.createOutputFile("NGOGetIDFromName"));
			buffer.append(objGen.writeValueOf("Status", String.valueOf(lngStatus)));
			// A negative status is reported inside the XML as an Error message from JTSDBError,
			// and no object indexes are read.
			if(lngStatus < 0){
				buffer.append(objGen.writeValueOf("Error",
											  JTSDBError.getMessage(lngStatus, con, lngUserDBId)));
			}else if(callableStatement.getMoreResults()) {
				resultSet = callableStatement.getResultSet();
				while(resultSet.next()){
					String strObjectIndex = resultSet.getString(1);
					buffer.append(objGen.writeValueOf("ObjectIndex",resultSet.wasNull()?null:strObjectIndex.trim()));
				}
			}
			resultSet.close(); resultSet = null;
			buffer.append(objGen.closeOutputFile("NGOGetIDFromName"));

			strTemp = null; strObjectName = null;
			strCreatedByAppName = null;
		}
		catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("",sqlEx);
			errCode = -1003;
			// A vendor error code of 0 gives no specific cause, so the message is built from the
			// SQL state: the JTSSQLError text followed by the state in parentheses.
			if(sqlEx.getErrorCode() == 0){
				JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
				errorMessage = (new StringBuffer())
								.append(sqlError.getMessage())
								.append("(SQL State : ")
								.append(sqlEx.getSQLState())
								.append(")")
								.toString();
				sqlError = null;

			}else{
				errorMessage = sqlEx.getMessage();
			}
		}
		catch (NumberFormatException numEx) {
			// Any unparseable numeric field ends here with code -1012 and no message.
			DatabaseTransactionServer.errorlog.debug("",numEx);
			errCode = -1012;
		}
		catch (NullPointerException nulEx) {
			DatabaseTransactionServer.errorlog.debug("",nulEx);
			errCode = -1001;
		}
		catch (Exception jtsEx) {
			DatabaseTransactionServer.errorlog.debug("",jtsEx);
			errCode = -1000;
			errorMessage = jtsEx.toString();
		}
		catch(java.lang.Error errOZ) {
			errCode = -1000;
			errorMessage = errOZ.toString();
		}
		finally {

			try
			{
				// Close failures are swallowed so that they cannot replace the error code about to
				// be thrown.
				if(callableStatement != null){
					callableStatement.close();
					callableStatement = null;
				}
			}
			catch(Exception e){
				;
			}
			if(errCode != 0)
				throw new JTSException(errCode, errorMessage);
		}
		return buffer.toString();
	}
}
