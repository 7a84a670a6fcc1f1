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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
* The class <code>NGODeleteAddressLists</code> is the server side
* support class of NGODeleteAddressLists session call.
* It extends <code>NGOServerInterface</code> class
* and overrides its execute() method to execute the PRTDeleteAddressLists()
* stored procedure of DocDB for oracle database. It employs
* CallableStatement object to execute the
* stored procedure at database. 
* All request data obtained in the parameters of execute() method is parsed using
* XMLParser of JTS to construct the parameters of the PRTDeleteAddressLists()
* procedure. The CallableStatement object is provided all the constructed
* parameters needed by the PRTDeleteAddressLists() stored procedure in NGODeleteAddressLists call
*/
public class NGODeleteAddressLists extends NGOServerInterface {
	/**
	 * Deletes the address lists named in the request through PRTDeleteAddressLists. Returns output
	 * XML with Status, plus Error when Status is negative.
	 */
	public String execute(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int errCode = 0;
		String query = null;
		int status;
		int userDBId;

		try {

			userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			// SETTING OF IN PARAMETER VALUES
			String sQuery = "{call PRTDeleteAddressLists(?,?,?,?)}";

			int noOfList;
			cstmt = con.prepareCall(sQuery);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			noOfList = xmlParser.getNoOfFields("AddressList");
			StringBuffer listIndex = new StringBuffer();
			// The first ListIndex and ListName are appended before the loop, which then runs
			// noOfList - 1 times. Example: lists 1 "A" and 2 "B" give "1", Char255, "A", Char252,
			// "2", Char255, "B", Char252.
			listIndex.append(xmlParser.getFirstValueOf("ListIndex"));
			listIndex.append(JTSConstant.Char255);
			listIndex.append(xmlParser.getFirstValueOf("ListName"));
			listIndex.append(JTSConstant.Char252);
			for (int i = 0; i < noOfList - 1; i++) {
				listIndex.append(xmlParser.getNextValueOf("ListIndex"));
				listIndex.append(JTSConstant.Char255);
				listIndex.append(xmlParser.getNextValueOf("ListName"));
				listIndex.append(JTSConstant.Char252);
			}
			if (noOfList == 0)
				cstmt.setNull(3, Types.LONGVARCHAR);
			else
				cstmt.setCharacterStream(3, new StringReader(listIndex.toString()), listIndex.length());
			// SETTING OF OUT PARAMETER VALUES
			cstmt.registerOutParameter(4, Types.INTEGER);
			// The timeout is looked up per cabinet.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					xmlParser.getValueOf("CabinetName")));

			cstmt.execute();

			// retriving return values from output parameter list.
			status = cstmt.getInt(4);

			// GENERATING OUTPUT XML FOR OMNIDOCS SERVER
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGODeleteAddressLists"));

			// GET STATUS PARAMETERS
			outputXML.append(xmlGen.writeValueOf(
					"Status", String.valueOf(status)));

			// TAKE ERROR IF ANY
			if (status < 0) {
				outputXML.append(xmlGen.writeValueOf(
						"Error", JTSDBError.getMessage(
								status, con, userDBId)));

			}

			// XML END TAG
			outputXML.append(xmlGen.closeOutputFile("NGODeleteAddressLists"));

			// The statement is closed on success. finally closes it only if it is still non-null.
			cstmt.close();
			cstmt = null;

		}// END OF TRY BLOCK

		catch (SQLException SQLerr) {
			DatabaseTransactionServer.errorlog.debug("", SQLerr);
			errCode = -1003;
			if (SQLerr.getErrorCode() == 0) {
				// With vendor code 0, a message is set only for SQL state 08S01. Other states
				// raise -1003 with a null message.
				if (SQLerr.getSQLState().equalsIgnoreCase("08S01")) {
					query = new JTSSQLError(SQLerr.getSQLState()).getMessage()
							+ "(SQL State : " + SQLerr.getSQLState() + ")";
				}
			} else
				query = SQLerr.getMessage();
		}

		catch (NumberFormatException nfe) {
			errCode = -1012;
		}

		catch (NullPointerException NPE) {
			DatabaseTransactionServer.errorlog.debug("", NPE);
			errCode = -1001;
		}

		catch (Exception e) {
			errCode = -1000;
			query = e.toString();
		}

		catch (java.lang.Error sqle) {
			errCode = -1000;
			query = sqle.toString();
		} finally {

			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// Thrown after the statement is closed, so outputXML is used only when no error
			// occurred.
			if (errCode != 0) {
				throw new JTSException(errCode, query);
			}
		}
		return outputXML.toString();

	}
}
