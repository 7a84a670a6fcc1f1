package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.SQLException;
import java.sql.Types;

/**
* The class <code>NGODelLinkObjects</code> is the server side support
* class of NGODelLinkObjects session call.
* It extends <code>NGOServerInterface</code> class
* and overrides its execute() method to execute the PRTDelLinkObjects()
* stored procedure of DocDB for oracle database. It employs
* CallableStatement object to execute the
* stored procedure at database. 
* All request data obtained in the parameters of execute() method is parsed using
* XMLParser of JTS to construct the parameters of the PRTDelLinkObjects()
* procedure. The CallableStatement object is provided all the constructed
* parameters needed by the PRTDelLinkObjects() stored procedure in NGODelLinkObjects call
*/
public class NGODelLinkObjects extends NGOServerInterface {
	/**
	 * Deletes the LinkObject entries listed in the request through PRTDelLinkObjects. Returns
	 * output XML with Status, plus Error when Status is negative.
	 */
	public String execute(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int errCode = 0;
		String errMessage = null;
		String query = null;
		int status;
		int userDBId = 0;
		int noLinkObject = 0;

		try {
			/*
			 * fetching IN param. into local variable from xmlParser I-PROCEDURES
			 */
			xmlParser.getValueOf("CabinetName");
			userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			noLinkObject = xmlParser.getNoOfFields("LinkObject");

			query = "{call PRTDelLinkObjects(?,?,?,?)}";
			cstmt = con.prepareCall(query);
			/*
			 * SETTING OF IN PARAMETER VALUES
			 */
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// The first record is read with getFirstValueOf before the loop. Each record is
			// NoteIndex, ObjectIndex, ObjectType and NoteNumber, separated by Char255 and ended by
			// Char252.
			String sNoteNo = xmlParser.getFirstValueOf("NoteIndex");
			sNoteNo += JTSConstant.Char255;
			sNoteNo += xmlParser.getFirstValueOf("ObjectIndex");
			sNoteNo += JTSConstant.Char255;
			sNoteNo += xmlParser.getFirstValueOf("ObjectType");
			sNoteNo += JTSConstant.Char255;
			sNoteNo += xmlParser.getFirstValueOf("NoteNumber");
			sNoteNo += JTSConstant.Char252;
			// This runs noLinkObject - 1 times because the first record is already appended.
			// Example: 3 link objects give 1 + 2 records.
			for (int i = 0; i < noLinkObject - 1; i++) {
				sNoteNo += xmlParser.getNextValueOf("NoteIndex");
				sNoteNo += JTSConstant.Char255;
				sNoteNo += xmlParser.getNextValueOf("ObjectIndex");
				sNoteNo += JTSConstant.Char255;
				sNoteNo += xmlParser.getNextValueOf("ObjectType");
				sNoteNo += JTSConstant.Char255;
				sNoteNo += xmlParser.getNextValueOf("NoteNumber");
				sNoteNo += JTSConstant.Char252;
			}
			cstmt.setString(3, sNoteNo);
			// SETTING OF OUT PARAMETER VALUES
			cstmt.registerOutParameter(4, Types.INTEGER);
			// QUERY TIMEOUT
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					xmlParser.getValueOf("CabinetName")));
			// execute procedure
			cstmt.execute();

			// retriving return values from output parameter list.
			status = cstmt.getInt(4);
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGODelLinkObjects"));
			outputXML.append(xmlGen.writeValueOf(
					"Status", String.valueOf(status)));
			// The message lookup runs only for a negative status. Zero or positive returns Status
			// alone.
			if (status < 0) {
				outputXML.append(xmlGen.writeValueOf(
						"Error", JTSDBError.getMessage(
								status, con, userDBId)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGODelLinkObjects"));

		} catch (SQLException SQLerr) {
			DatabaseTransactionServer.errorlog.debug("", SQLerr);
			// Every SQLException maps to -1003. The message comes from the SQL state when the
			// vendor code is 0.
			errCode = -1003;
			if (SQLerr.getErrorCode() == 0) {

				errMessage = new JTSSQLError(SQLerr.getSQLState()).getMessage()
						+ "(SQL State : " + SQLerr.getSQLState() + ")";
			} else
				errMessage = SQLerr.getMessage();
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		} catch (NullPointerException NPE) {
			DatabaseTransactionServer.errorlog.debug("", NPE);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMessage = e.toString();
		} catch (Error sqle) {
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1000;
			errMessage = sqle.toString();
		} finally {
			// The statement is closed on every path. Errors from close are ignored so they cannot
			// hide the original error code.
			try {
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (Exception e) {
			}
			// Thrown after cleanup. Only the success path reaches the return below.
			if (errCode != 0) {
				throw new JTSException(errCode, errMessage);
			}
		}
		return (outputXML.toString());
	}

}
