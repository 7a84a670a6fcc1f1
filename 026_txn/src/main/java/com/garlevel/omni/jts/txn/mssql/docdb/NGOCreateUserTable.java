/*
 * Creates a user table through the PRTCreateUserTable procedure, from a request that names the
 * table and lists its fields. The request's Field blocks are flattened into one delimited string.
 * That string is passed with the database id, host name, table name and field count. The
 * procedure's integer status is written back as an NGOCreateUserTable response. Any failure
 * becomes a JTSException carrying a numeric code, so the caller gets either the response text or
 * an exception.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOCreateUserTable extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

		CallableStatement stmt = null;
		StringBuffer outBuf = null;
		int jtsErrCode = 0;
		String jtsErrMessage = null;

		try{

			//create the input arguments
			int userDBIndex = Integer.parseInt(parser.getValueOf("UserDBId"));
			String tableName = parser.getValueOf("TableName");
			String fields = null;

			StringBuffer fieldsBuffer = new StringBuffer();

			int i = 0;
			int curPos = 0;
			int nxtPos = 0;
			int numFields = parser.getNoOfFields("Field");

			// Each field becomes one record: name, type, length, attribute and default, joined by
			// Char255 and ended by Char252, so two Field blocks give two Char252-terminated
			// records in one string.
			if(numFields > 0){
				String temp = null;
				for(i = 0; i < numFields; i++){
					// Each pass searches from the end of the previous block, so blocks are read in
					// document order and each value is looked up only within the current block's
					// bounds.
					curPos = parser.getStartIndex("FIELD", nxtPos, 0);
					nxtPos = parser.getEndIndex("FIELD", curPos, 0);

					//map name
					temp = parser.getValueOf("Name", curPos, nxtPos);
					fieldsBuffer.append(temp);
					fieldsBuffer.append(JTSConstant.Char255);

					//map type
					temp = parser.getValueOf("Type", curPos, nxtPos);
					fieldsBuffer.append(temp);
					fieldsBuffer.append(JTSConstant.Char255);

					//field length for non-integer types
					if(!(temp.equalsIgnoreCase("smallint") || temp.equalsIgnoreCase("int"))){
						temp = parser.getValueOf("FieldLength", curPos, nxtPos);
						fieldsBuffer.append(temp);
					}
					fieldsBuffer.append(JTSConstant.Char255);

					//attribute
					temp = parser.getValueOf("Attribute", curPos, nxtPos);
					fieldsBuffer.append(temp);
					fieldsBuffer.append(JTSConstant.Char255);

					//default
					temp = parser.getValueOf("Default", curPos, nxtPos);
					fieldsBuffer.append(temp);
					fieldsBuffer.append(JTSConstant.Char252);
				}

				fields = fieldsBuffer.toString();
			}
			else
				fields = "";

			stmt = con.prepareCall("exec PRTCreateUserTable ?,?,?,?,?");
			stmt.setInt(1, userDBIndex);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// An empty table name or an empty field list is sent as SQL NULL rather than as an
			// empty string.
			if(tableName.equals(""))
				stmt.setNull(3, java.sql.Types.CHAR);
			else
				stmt.setString(3, tableName);
			stmt.setInt(4, numFields);
			if(fields.equals(""))
				stmt.setNull(5, java.sql.Types.VARCHAR);
			else
				stmt.setCharacterStream(5, new StringReader(fields), fields.length());

			// The timeout comes from the server settings for the cabinet named in the request.
			int queryTimeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeOut);

			stmt.execute();

			// If the procedure returns no rows the status stays -1; with several rows only the
			// last row's first column is kept.
			int jtsResCode = -1;
			ResultSet rs = stmt.getResultSet();

			if(rs != null)
				while(rs.next())
					jtsResCode = rs.getInt(1);	//procedure returns integer status values. Hence getInt.

			outBuf = new StringBuffer(500);

			outBuf.append(generator.createOutputFile("NGOCreateUserTable"));
			outBuf.append(generator.writeValueOf("Status", String.valueOf(jtsResCode)));
			// A negative status adds an Error element whose text JTSDBError looks up from the
			// code, using this connection and user database.
			if(jtsResCode < 0)
				outBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(jtsResCode, con, userDBIndex)));
			outBuf.append(generator.closeOutputFile("NGOCreateUserTable"));

			// Closing here and clearing stmt keeps the finally block from closing it a second
			// time.
			stmt.close();
			stmt = null;			
		}
		catch(SQLException err){			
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

			// Throwing from finally means the return below is reached only when nothing was
			// caught, so outBuf is set by then.
			if(jtsErrCode != 0)
				throw new JTSException(jtsErrCode, jtsErrMessage);
		}

		return outBuf.toString();
	}
}
