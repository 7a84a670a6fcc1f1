/*
 * Calls the PRTInitializeFTS stored procedure with the user database id and the server host name,
 * then reports its integer status in XML. A negative status also adds an Error element, whose text
 * comes from JTSDBError. Exceptions are logged and turned into error codes: -1003 for SQL errors,
 * -1012 for a non-numeric id, -1001 for null pointers and -1000 for anything else. The statement
 * is closed in finally before any JTSException is thrown.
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
import java.sql.SQLException;

public class NGOInitializeFTS extends NGOServerInterface{

	public String execute(Connection con,XMLParser reqParser,XMLGenerator xmlGen) throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		try{
			//EXEC PRTINITIALIZEFTS
			//INPUT : DBID, HOSTNAME
			//OUTPUT : 1)STATUS

			int userDBId = Integer.parseInt(reqParser.getValueOf("UserDBId"));

			cstmt=con.prepareCall("{call PRTInitializeFTS(?,?,?)}");
			cstmt.setInt(1,userDBId);

			cstmt.setString(2,DatabaseTransactionServer.hostName);

			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
			ServerProperty serverPropertyObj = ServerProperty.getReference();

			// The timeout is set for each cabinet named in the request and is applied before
			// execute.
			int queryTimeout = serverPropertyObj.getQueryTimeout(reqParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(queryTimeout);

			cstmt.execute();

			// Out parameter 3 can only be read after execute, and it is the only result this
			// procedure returns.
			int status = cstmt.getInt(3);
			outputXML = new StringBuffer(100);

			outputXML.append(xmlGen.createOutputFile("NGOInitializeFTS"));
			outputXML.append(xmlGen.writeValueOf( "Status",String.valueOf(status)));
			if(status < 0){
				outputXML.append(xmlGen.writeValueOf( "Error",JTSDBError.getMessage(status, con, userDBId)));
			}

			outputXML.append(xmlGen.closeOutputFile("NGOInitializeFTS"));
		} catch (SQLException sqlErr){
			DatabaseTransactionServer.errorlog.debug("", sqlErr);
			errCode = -1003;
			// With no vendor code, the SQLState is turned into a description with the state
			// appended. Otherwise the driver's message is kept.
			if(sqlErr.getErrorCode() == 0)
			{
				errDesc= new JTSSQLError(sqlErr.getSQLState()).getMessage()+"(SQL State : "+sqlErr.getSQLState()+")";
			}
			else
				errDesc = sqlErr.getMessage();
		} catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		} catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		} catch(Error er){
			DatabaseTransactionServer.errorlog.debug("", er);
			errCode = -1000;
			errDesc = er.toString();
		} finally{
			try{
				// Errors from close are ignored so the error code set above is what gets thrown.
				if(cstmt!=null)
					cstmt.close();
				cstmt = null;
			}catch (Exception e){};

			if (errCode != 0)
				throw new JTSException(errCode, errDesc);

		}
		// This is only reached on success, because any caught exception leaves a non-zero code
		// that finally throws.
		return outputXML.toString();
	}

}
