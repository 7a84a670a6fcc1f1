/*
 * Removes a field from a data definition through the PRTDelFieldFromDataDefinition procedure. It
 * passes the database id, host name, definition index and field index. The returned status goes
 * into an NGODelFieldFromDataDefinition response, and any failure becomes a JTSException with a
 * numeric code.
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

public class NGODelFieldFromDataDefinition extends NGOServerInterface {
	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {

		CallableStatement stmt = null;
		StringBuffer outBuf = null;
		int jtsErrCode = 0;
		String jtsErrMessage = null;

		try{

			int userDB = Integer.parseInt(parser.getValueOf("UserDBId"));
			int defIndex = Integer.parseInt(parser.getValueOf("DataDefIndex"));
			// All three ids must parse as ints; otherwise the request ends in code -1012.
			int fieldIndex = Integer.parseInt(parser.getValueOf("FieldIndex"));

			stmt = con.prepareCall("exec PRTDelFieldFromDataDefinition ?,?,?,?");
			stmt.setInt(1, userDB);
			stmt.setString(2, DatabaseTransactionServer.hostName);

			// Zero or negative indexes are sent as SQL NULL, so a DataDefIndex of 0 binds
			// parameter 3 as NULL.
			if (defIndex > 0)
				stmt.setInt(3, defIndex);
			else
				stmt.setNull(3, java.sql.Types.INTEGER);

			if (fieldIndex > 0)
				stmt.setInt(4, fieldIndex);
			else
				stmt.setNull(4, java.sql.Types.INTEGER);

			int queryTimeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeOut);
			stmt.execute();

			outBuf = new StringBuffer(500);
			outBuf.append(gen.createOutputFile("NGODelFieldFromDataDefinition"));
			// Starts at 0, so a call that returns no rows writes neither a Status nor an Error.
			int results = 0;
			ResultSet rs = stmt.getResultSet();
			if(rs != null)
				while(rs.next()) {
					results = rs.getInt(1);
					outBuf.append(gen.writeValueOf("Status",String.valueOf(results)));
				}

			if(results < 0)
				outBuf.append(gen.writeValueOf("Error", JTSDBError.getMessage(results, con, userDB)));
			outBuf.append(gen.closeOutputFile("NGODelFieldFromDataDefinition"));

			// Closing here and clearing stmt keeps the finally block from closing it again.
			stmt.close();
			stmt = null;

		} catch(SQLException err) {			
			DatabaseTransactionServer.errorlog.debug("",err);
			jtsErrCode = -1003;
			// With a zero vendor error code a message is built only for SQL state 08S01; any other
			// state leaves the message null.
			if(err.getErrorCode() == 0){
				// Error message corresponding to SQL state.
				if(err.getSQLState().equalsIgnoreCase("08S01")){
					jtsErrMessage = new StringBuffer().append(new JTSSQLError(err.getSQLState()).getMessage())
							.append("(SQL State : ").append(err.getSQLState()).append(")").toString();
				}
			}
			else
				jtsErrMessage = err.getMessage();
		}
		catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			jtsErrCode = -1012;
		} 
		catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			jtsErrCode = -1001;
		}
		catch(java.lang.Exception err){
			DatabaseTransactionServer.errorlog.debug("",err);
			jtsErrCode = -1000;
			jtsErrMessage = err.toString();
		}
		catch(java.lang.Error err){
			jtsErrCode = -1000;
			jtsErrMessage = err.toString();
		}
		finally{

			try{
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e){
			}

			// Throwing from finally means the return below runs only on success, when outBuf has
			// been built.
			if(jtsErrCode != 0)
				throw new JTSException(jtsErrCode, jtsErrMessage);
		}

		return outBuf.toString();
	}
}
