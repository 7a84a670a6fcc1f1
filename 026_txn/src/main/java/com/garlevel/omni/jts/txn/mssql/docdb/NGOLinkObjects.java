/*
 * Links objects by flattening each LinkObject entry of the request into one delimited string,
 * passing it with the user id and host name to the PRTLinkObjects stored procedure, and wrapping
 * the returned status in an NGOLinkObjects output document. The first entry is read with
 * getFirstValueOf and every later one with getNextValueOf, so the parser's read position is shared
 * state that advances through the entries in order. Any failure is mapped to a numeric error id,
 * and the finally block turns that id into a JTSException, so the method either returns XML or
 * throws.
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
import java.sql.Types;

/**
 * 
 * This class will perform links of objects.
 * 
 * 
 */
public class NGOLinkObjects extends NGOServerInterface {
	/**
	 * execute method
	 * 
	 * @param con
	 * @param xmlParser
	 * @param xmlGen
	 * @return String
	 * @throws JTSException
	 */
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int errorID = 0;
		String errorDescr = null;

		try {
			// get input XML parameters
			int userDBid = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			// The count decides how many more entries the loop reads after the first; with
			// noOfObjs 0 or 1 the loop does not run and only the first entry is sent.
			int noOfObjs = xmlParser.getNoOfFields("LinkObject");

			StringBuffer sbTranIdx = new StringBuffer();
			// ObjectIndex is read before NoteIndex but appended after it, so each entry is written
			// as NoteIndex, ObjectIndex, ObjectType, NoteNo.
			String tmpStr = xmlParser.getFirstValueOf("ObjectIndex");
			sbTranIdx.append(xmlParser.getFirstValueOf("NoteIndex"));
			sbTranIdx.append(JTSConstant.Char255).append(tmpStr);
			sbTranIdx.append(JTSConstant.Char255).append(xmlParser.getFirstValueOf("ObjectType"));
			sbTranIdx.append(JTSConstant.Char255).append(xmlParser.getFirstValueOf("NoteNo"));
			// For two entries the result is N1 255 O1 255 T1 255 1 252 N2 255 O2 255 T2 255 2 252,
			// with the JTSConstant separators shown by their names' numbers: Char255 between
			// fields and Char252 closing each entry.
			sbTranIdx.append(JTSConstant.Char252);

			// The bound is noOfObjs - 1 because the first entry was already appended above.
			for (int i = 0; i < noOfObjs - 1; i++) {
				tmpStr = xmlParser.getNextValueOf("ObjectIndex");
				sbTranIdx.append(xmlParser.getNextValueOf("NoteIndex"));
				sbTranIdx.append(JTSConstant.Char255).append(tmpStr);
				sbTranIdx.append(JTSConstant.Char255).append(xmlParser.getNextValueOf("ObjectType"));
				sbTranIdx.append(JTSConstant.Char255).append(xmlParser.getNextValueOf("NoteNo"));
				sbTranIdx.append(JTSConstant.Char252);
			}

			stmt = con.prepareCall("exec PRTLinkObjects ?,?,?");
			stmt.setInt(1, userDBid);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			if (sbTranIdx.equals(""))
				stmt.setNull(3, Types.LONGVARCHAR);
			else
				stmt.setString(3, sbTranIdx.toString());
			// The query timeout is looked up per cabinet, taken from the request's CabinetName.
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			stmt.execute();

			outputXML = new StringBuffer(500);
			int dbStatus = 0;
			outputXML.append(xmlGen.createOutputFile("NGOLinkObjects"));
			ResultSet rs = stmt.getResultSet();
			if (rs != null) {
				// If several rows come back, only the first column of the last row is kept as the
				// status; with no result set the status stays 0.
				while (rs.next())
					dbStatus = rs.getInt(1);
			}
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(dbStatus)));
			// Only a negative status adds an Error element, whose text JTSDBError looks up for
			// that status and user.
			if (dbStatus < 0)
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBid)));
			outputXML.append(xmlGen.closeOutputFile("NGOLinkObjects"));
			// Setting stmt to null after closing keeps the finally block from closing it a second
			// time.
			stmt.close();
			stmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// SQL failures map to -1003; an error code of 0 means the driver gave only a SQL
			// state, so the description is built from JTSSQLError for that state.
			errorID = -1003;
			if (e.getErrorCode() == 0) {
				JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
				errorDescr = sqlErr.getMessage() + "(SQL State : " + e.getSQLState() + ")";
			} else
				errorDescr = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// A non-numeric UserDBId lands here as -1012, with no description.
			errorID = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1000;
			errorDescr = e.toString();
		} catch (Error e) {
			errorID = -1000;
			errorDescr = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e1) {
			}
			// Because this throw runs in finally, the return below is reached only when no catch
			// block set an error id.
			if (errorID != 0)
				throw new JTSException(errorID, errorDescr);
		}
		return outputXML.toString();
	}
}
