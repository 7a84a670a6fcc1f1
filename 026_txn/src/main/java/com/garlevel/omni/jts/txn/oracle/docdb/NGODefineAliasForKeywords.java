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
* The class <code>NGODefineAliasForKeywords</code> is the server side support
* class of NGODefineAliasForKeywords session call.
* It extends <code>NGOServerInterface</code> class and
* overrides its execute() method to execute the PRTCreateAlias()
* stored procedure of DocDB for oracle database. It employs
* CallableStatement object to execute the
* stored procedure at database. 
* All request data obtained in the parameters of execute() method is parsed using
* XMLParser of JTS to construct the parameters of the PRTCreateAlias()
* procedure. The CallableStatement object is provided all the constructed
* parameters needed by the PRTCreateAlias() stored procedure of NGODefineAliasForKeywords call
*/
public class NGODefineAliasForKeywords extends NGOServerInterface {
	/**
	 * Sends one keyword with its aliases and group index to PRTCreateAlias. Returns output XML
	 * with Status, plus Error when Status is negative.
	 */
	public String execute(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int errCode = 0;
		int status;
		String errMessage = null;
		int userDBId;
		/*
		 * variable decleration for IN param. I-PROCEDURES
		 */
		String cabinetName;
		String KeywordName;
		short GroupIndex;
		int noAlias;
		int noKeyword;

		try {
			/*
			 * fetching IN param. into local variable from xmlParser I-PROCEDURES
			 */

			cabinetName = xmlParser.getValueOf("CabinetName");
			userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			KeywordName = xmlParser.getValueOf("Keyword");
			String sGid = xmlParser.getValueOf("GroupIndex");
			// A missing GroupIndex defaults to 0. Otherwise it must parse as a short, or the call
			// fails with -1012.
			if (sGid.equals(""))
				GroupIndex = 0;
			else
				GroupIndex = Short.parseShort(sGid);
			// Both this count and noKeyword count Alias elements. noAlias goes to the procedure,
			// and noKeyword drives the join below.
			noAlias = xmlParser.getNoOfFields("Alias");

			// SETTING OF IN PARAMETER VALUES
			String query = "{call PRTCreateAlias(?,?,?,?,?,?,?)}";
			cstmt = con.prepareCall(query);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// single-character keywords are padded with a space
			if (KeywordName.length() != 1) {
				cstmt.setString(3, KeywordName);
			} else {
				KeywordName = KeywordName + " ";
				cstmt.setString(3, KeywordName);
			}
			noKeyword = xmlParser.getNoOfFields("Alias");

			cstmt.setInt(4, noAlias);
			System.out.println(" noofkeywords " + noKeyword);
			cstmt.setShort(5, GroupIndex);
			// Aliases are joined in document order, each followed by Char255. Example: aliases a
			// and b give "a", Char255, "b", Char255.
			if (noKeyword > 0) {
				sGid = xmlParser.getFirstValueOf("Alias");
				sGid = sGid + JTSConstant.Char255;
				for (int i = 1; i < noKeyword; i++) {
					sGid += xmlParser.getNextValueOf("Alias");
					sGid += JTSConstant.Char255;
				}
			}
			cstmt.setString(6, noKeyword > 0 ? sGid : "");

			// SETTING OF OUT PARAMETER VALUES
			cstmt.registerOutParameter(7, Types.INTEGER);
			// The timeout is looked up per cabinet.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					xmlParser.getValueOf("CabinetName")));
			// execute procedure
			cstmt.execute();

			// retriving return values from output parameter list.
			status = cstmt.getInt(7);
			outputXML = new StringBuffer(500);
			outputXML
					.append(xmlGen.createOutputFile("NGODefineAliasForKeywords"));
			outputXML.append(xmlGen.writeValueOf(
					"Status", String.valueOf(status)));
			if (status < 0) {
				outputXML.append(xmlGen.writeValueOf(
						"Error", JTSDBError.getMessage(
								status, con, userDBId)));
			}
			outputXML.append(xmlGen
					.closeOutputFile("NGODefineAliasForKeywords"));
			/*
			 * in case of any exception it will go to corresponding catch block
			 * catching exception
			 */
		} catch (SQLException SQLerr) {
			DatabaseTransactionServer.errorlog.debug("", SQLerr);
			errCode = -1003;
			// With vendor code 0 the message comes from the SQL state lookup. Otherwise the
			// driver's own message is used.
			if (SQLerr.getErrorCode() == 0) {
				errMessage = new JTSSQLError(SQLerr.getSQLState()).getMessage()
						+ "(SQL State : " + SQLerr.getSQLState() + ")";
			} else
				errMessage = SQLerr.getMessage();
		} catch (NumberFormatException nfe) {
			// Fails here when UserDBId or GroupIndex cannot be parsed.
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
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// The exception is thrown from finally, after the statement is closed, so the return
			// below runs only on success.
			if (errCode != 0) {
				throw new JTSException(errCode, errMessage);
			}
		}
		return (outputXML.toString());

	}
}
