/*
 * Deletes a batch of link objects through the PRTDelLinkObjects procedure. The NoteIndex,
 * ObjectIndex, ObjectType and NoteNumber of each LinkObject are joined into one delimited string.
 * That string is passed with the database id and host name. The procedure's status is written to
 * an NGODelLinkObjects response, and any failure becomes a JTSException with a numeric code.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGODelLinkObjects extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

		StringBuffer outBuf = null;
		CallableStatement stmt = null;
		int tempUserDBId = 0;
		String jtsErrMessage = null;
		int jtsErrCode = 0;

		try {

			tempUserDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// The LinkObject count only decides how many records are read; the values come from
			// the four tags read below.
			int fieldLen = parser.getNoOfFields("LinkObject");
			StringBuffer tempBuffer = new StringBuffer();
			// The first record is read with getFirstValueOf and each later one with
			// getNextValueOf, one record per pass.
			tempBuffer.append(parser.getFirstValueOf("NoteIndex"));
			tempBuffer.append(JTSConstant.Char255);
			tempBuffer.append(parser.getFirstValueOf("ObjectIndex"));
			tempBuffer.append(JTSConstant.Char255);
			tempBuffer.append(parser.getFirstValueOf("ObjectType"));
			tempBuffer.append(JTSConstant.Char255);
			tempBuffer.append(parser.getFirstValueOf("NoteNumber"));
			// Char255 separates the four values and Char252 ends the record, so entries a,b,c,d
			// and e,f,g,h give two Char252-terminated records.
			tempBuffer.append(JTSConstant.Char252);
			int i;
			// The loop runs fieldLen - 1 times because the first entry is already appended; with
			// fieldLen 0 or 1 only that first record is sent.
			for (i = 0; i < fieldLen - 1; i++) {
				tempBuffer.append(parser.getNextValueOf("NoteIndex"));
				tempBuffer.append(JTSConstant.Char255);
				tempBuffer.append(parser.getNextValueOf("ObjectIndex"));
				tempBuffer.append(JTSConstant.Char255);
				tempBuffer.append(parser.getNextValueOf("ObjectType"));
				tempBuffer.append(JTSConstant.Char255);
				tempBuffer.append(parser.getNextValueOf("NoteNumber"));
				tempBuffer.append(JTSConstant.Char252);
			}

			stmt = con.prepareCall("exec PRTDelLinkObjects ?,?,?");

			stmt.setInt(1, tempUserDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);
			if (tempBuffer.equals(""))
				stmt.setNull(3, java.sql.Types.LONGVARCHAR);
			else
				stmt.setString(3, tempBuffer.toString());
			
			// The timeout comes from the server settings for the cabinet named in the request.
			int queryTimeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeOut);
			stmt.execute();

			outBuf = new StringBuffer(500);
			outBuf.append(generator.createOutputFile("NGODelLinkObjects"));
			// Only the last row's first column is kept; with no rows, Status is written as 0 and
			// no Error is added.
			int results = 0;
			ResultSet rs = stmt.getResultSet();
			if(rs != null)
				while(rs.next()) {
					results = rs.getInt(1);
				}

			outBuf.append(generator.writeValueOf("Status",String.valueOf(results)));
			// A negative status adds an Error element whose text JTSDBError looks up from the code
			// and database.
			if (results < 0)
				outBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(results, con, tempUserDBId)));
			outBuf.append(generator.closeOutputFile("NGODelLinkObjects"));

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

			// Throwing from finally means the return below runs only when nothing was caught.
			if(jtsErrCode != 0)
				throw new JTSException(jtsErrCode, jtsErrMessage);
		}

		return outBuf.toString();
	}
}
