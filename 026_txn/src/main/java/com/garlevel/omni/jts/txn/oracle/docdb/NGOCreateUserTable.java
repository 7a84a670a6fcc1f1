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
* The class <code>NGOCreateUserTable</code> is the server side support class of
* NGOCreateUserTable session call.
* It extends <code>NGOServerInterface</code> class and
* overrides its execute() method to execute the PRTCreateUserTable() stored
* procedure of DocDB for oracle database. It employs CallableStatement object
* to execute the stored procedure at database.
* All request data obtained in the parameters of execute() method is
* parsed using XMLParser of JTS to construct the parameters of the
* PRTCreateUserTable() procedure. The CallableStatement object is provided all
* the constructed parameters needed by the PRTCreateUserTable() stored
* procedure in NGOCreateUserTable call
*
*/
public class NGOCreateUserTable extends NGOServerInterface {
	/**
	 * Reads UserDBId, TableName and each FIELD element, calls PRTCreateUserTable, and returns
	 * output XML holding Status, plus Error when Status is negative. Any failure is raised as a
	 * JTSException carrying the code set in the catch blocks.
	 */
	public String execute(Connection con, XMLParser xmlParser,
			XMLGenerator xmlGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int errCode = 0;
		int status;
		int userDBId = 0;

		int noOfFields = 0;

		// error message passed to JTSException
		String query = null;
		String colDef = "";

		try {
			userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String tableName = xmlParser.getValueOf("TableName");
			StringBuffer buffer = new StringBuffer();
			noOfFields = xmlParser.getNoOfFields("Field");
			if (noOfFields > 0) {
				// endIndex from the previous field is the search start for the next FIELD, so each
				// pass moves one element forward and lookups stay inside that element.
				int startIndex = 0, endIndex = 0;
				for (int i = 0; i < noOfFields; i++) {
					startIndex = xmlParser.getStartIndex("FIELD", endIndex, 0);
					endIndex = xmlParser.getEndIndex("FIELD", startIndex, 0);
					// Each field becomes Name, Type, FieldLength, Attribute and Default, separated
					// by Char255 and ended by Char252. Example: two fields give two such records
					// back to back.
					buffer.append(xmlParser.getValueOf("Name", startIndex,
							endIndex));
					buffer.append(JTSConstant.Char255);
					String type = xmlParser.getValueOf("Type", startIndex,
							endIndex);
					buffer.append(type);
					buffer.append(JTSConstant.Char255);
					// integer types carry no field length
					if (!type.equalsIgnoreCase("smallint")
							&& !type.equalsIgnoreCase("int"))
						buffer.append(xmlParser.getValueOf("FieldLength",
								startIndex, endIndex));
					// The separator is appended even when the length was skipped, so every record
					// keeps five slots in the same positions.
					buffer.append(JTSConstant.Char255);
					buffer.append(xmlParser.getValueOf("Attribute", startIndex,
							endIndex));
					buffer.append(JTSConstant.Char255);
					buffer
							.append(xmlParser.getValueOf("Default", startIndex,
									endIndex));

					buffer.append(JTSConstant.Char252);
				}
				colDef = buffer.toString();
			}
			System.out.println(colDef);

			// SETTING OF IN PARAMETER VALUES
			cstmt = con.prepareCall("{call PRTCreateUserTable(?,?,?,?,?,?)}");

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// An empty table name is sent as SQL NULL, not as an empty string.
			if (tableName.equals("")) {
				cstmt.setNull(3, Types.CHAR);
			} else
				cstmt.setString(3, tableName);

			cstmt.setInt(4, noOfFields);
			// With no fields colDef stays empty and is sent as NULL. Otherwise it goes as a
			// character stream of exactly colDef.length() characters.
			if (colDef.equals(""))
				cstmt.setNull(5, Types.VARCHAR);
			else
				cstmt.setCharacterStream(5, new StringReader(colDef), colDef
						.length());

			// SETTING OF OUT PARAMETER VALUES
			cstmt.registerOutParameter(6, Types.INTEGER);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					xmlParser.getValueOf("CabinetName")));
			
			// execute procedure
			cstmt.execute();

			// retriving return values from output parameter list.

			status = cstmt.getInt(6);

			// GENERATING OUTPUT XML FOR OMNIDOCS SERVER
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOCreateUserTable"));
			outputXML.append(xmlGen.writeValueOf(
					"Status", String.valueOf(status)));
			// A negative status is an error from the procedure. Status is still written, and the
			// message is looked up for that status and user database.
			if (status < 0) {
				outputXML.append(xmlGen.writeValueOf(
						"Error", JTSDBError.getMessage(
								status, con, userDBId)));
			}
			outputXML.append(xmlGen.closeOutputFile("NGOCreateUserTable"));

			cstmt.close();
			cstmt = null;

		} catch (SQLException SQLerr) {
			DatabaseTransactionServer.errorlog.debug("", SQLerr);

			// Every SQLException maps to -1003. With vendor code 0, a message is set only for SQL
			// state 08S01; otherwise it stays null.
			errCode = -1003;
			if (SQLerr.getErrorCode() == 0) {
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
			// The exception is thrown only after the statement is closed. Because of this,
			// outputXML is dereferenced only on success.
			if (errCode != 0) {
				throw new JTSException(errCode, query);
			}
		}
		return outputXML.toString();

	}
}
