/*
 * Deletes a list of references through the PRTDeleteReferenceList stored procedure and reports the
 * outcome as XML. execute reads the user, timestamp, folder, object type, delete-all flag and
 * repeated ObjectIndex values from the request, and binds the scalar values to parameters 1–7. It
 * then packs the indexes into '#'-separated chunks under 255 characters and binds up to nine
 * chunks to parameters 8–16. The last first-column value in the returned rows becomes Status, and
 * any failure becomes a JTSException with a numeric code instead of output.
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
import java.sql.Types;
import java.util.StringTokenizer;

public class NGODeleteReferences extends NGOServerInterface {
	/**
	 * Works only through its arguments and locals, so calls share no state; the statement opened
	 * here is closed on both the success and the failure path.
	 */
	@Override
	public String execute(Connection dbConnection, XMLParser sXMLParser, XMLGenerator oXmlGen) throws JTSException {
		StringBuffer sOutputXML = null;
		CallableStatement callableStmt = null;
		int sErrorCode = 0;
		String sErrorDetail = null;
		try {
			// UserDBId and FolderIndex must be numeric; a parse failure lands in the
			// NumberFormatException handler as code -1012 with no detail.
			int sUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sCurrentDateTime = sXMLParser.getValueOf("CurrentDateTime");
			int iFolderIndex = Integer.parseInt(sXMLParser.getValueOf("FolderIndex"));
			String sObjectType = sXMLParser.getValueOf("ObjectType");
			// An empty ObjectType makes charAt(0) throw StringIndexOutOfBoundsException, which the
			// generic handler reports as -1000.
			char cObjectType = sObjectType.charAt(0);
			String sDeleteAll = sXMLParser.getValueOf("DeleteAll");
			// An empty DeleteAll defaults to 'N'; otherwise only its first character is sent.
			char cDeleteAll = sDeleteAll.equals("") ? 'N' : sDeleteAll.charAt(0);

			String sObjectIndex = null;
			// Each ObjectIndex value gets a trailing '#', giving a string such as "12#40#"; with
			// no values the string stays empty, so parameter 6 and parameters 8–16 all end up
			// NULL.
			int noOfObjects = sXMLParser.getNoOfFields("ObjectIndex");
			if (noOfObjects > 0) {
				StringBuffer objectBuffer = new StringBuffer();
				objectBuffer.append(sXMLParser.getFirstValueOf("ObjectIndex"));
				objectBuffer.append("#");
				for (int i = 1; i < noOfObjects; i++) {
					objectBuffer.append(sXMLParser.getNextValueOf("ObjectIndex"));
					objectBuffer.append("#");
				}
				sObjectIndex = objectBuffer.toString();
			} else {
				sObjectIndex = "";
			}

			callableStmt = dbConnection.prepareCall(
					"exec PRTDeleteReferenceList ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			callableStmt.setInt(1, sUserDBId);
			callableStmt.setString(2, DatabaseTransactionServer.hostName);

			// An empty timestamp is sent as SQL NULL rather than as an empty string.
			if (!sCurrentDateTime.equals("")) {
				callableStmt.setString(3, sCurrentDateTime);
			} else {
				callableStmt.setNull(3, Types.CHAR);
			}

			if (cObjectType != 0) {
				callableStmt.setString(4, String.valueOf(cObjectType));
			} else {
				callableStmt.setNull(4, Types.CHAR);
			}

			callableStmt.setString(5, String.valueOf(cDeleteAll));

			if (noOfObjects > 0) {
				callableStmt.setInt(6, noOfObjects);
			} else {
				callableStmt.setNull(6, Types.INTEGER);
			}

			// A zero or negative folder index is treated as absent and sent as NULL.
			if (iFolderIndex > 0) {
				callableStmt.setInt(7, iFolderIndex);
			} else {
				callableStmt.setNull(7, Types.INTEGER);
			}

			// Pack the object indexes into chunks shorter than 255 characters, separated by '·'
			StringTokenizer st = new StringTokenizer(sObjectIndex, "#");
			StringBuffer temp = new StringBuffer();
			StringBuffer tempSplitted = new StringBuffer();
			while (st.hasMoreElements()) {
				String str = st.nextToken();
				// The +1 counts the '#' about to be appended, so a chunk with its trailing
				// separator stays at 254 characters or fewer. For example, a 250-character chunk
				// plus a 4-digit index gives 255, which is not below 255, so that index starts a
				// new chunk.
				int tempLength = temp.length() + str.length() + 1;
				if (tempLength < 255) {
					temp.append(str);
					temp.append("#");
				} else {
					tempSplitted.append(temp.toString());
					tempSplitted.append("·");
					temp = new StringBuffer();
					temp.append(str);
					temp.append("#");
				}
			}
			// The final partial chunk is always flushed, so a non-empty list yields at least one
			// chunk.
			tempSplitted.append(temp.toString());
			tempSplitted.append("·");
			sObjectIndex = tempSplitted.toString();

			StringTokenizer splitted = new StringTokenizer(sObjectIndex, "·");
			String currentValue = new String();

			// Chunks fill parameters 8 through 16 in order; once the tokenizer runs out, every
			// remaining parameter is set to NULL.
			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(8, currentValue);
			} else {
				callableStmt.setNull(8, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(9, currentValue);
			} else {
				callableStmt.setNull(9, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(10, currentValue);
			} else {
				callableStmt.setNull(10, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(11, currentValue);
			} else {
				callableStmt.setNull(11, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(12, currentValue);
			} else {
				callableStmt.setNull(12, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(13, currentValue);
			} else {
				callableStmt.setNull(13, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(14, currentValue);
			} else {
				callableStmt.setNull(14, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(15, currentValue);
			} else {
				callableStmt.setNull(15, Types.CHAR);
			}

			if (splitted.hasMoreElements() && (currentValue = splitted.nextToken()) != "") {
				callableStmt.setString(16, currentValue);
			} else {
				callableStmt.setNull(16, Types.CHAR);
			}

			// The timeout is looked up for the cabinet named in the request.
			callableStmt.setQueryTimeout(
					ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));

			callableStmt.execute();

			int error = -1;

			// Each row overwrites error, so the last row's first column wins; without a result set
			// or any rows the status stays -1.
			ResultSet oResultSet = callableStmt.getResultSet();

			if (oResultSet != null) {
				while (oResultSet.next()) {
					error = oResultSet.getInt(1);
				}
			}
			sOutputXML = new StringBuffer(500);
			sOutputXML.append(oXmlGen.createOutputFile("NGODeleteReferences"));
			sOutputXML.append(oXmlGen.writeValueOf("Status", String.valueOf(error)));
			// A negative status also gets a readable message, resolved against the same connection
			// and user.
			if (error < 0) {
				sOutputXML.append(oXmlGen.writeValueOf("Error", JTSDBError.getMessage(error, dbConnection, sUserDBId)));
			}
			sOutputXML.append(oXmlGen.closeOutputFile("NGODeleteReferences"));
			callableStmt.close();
			callableStmt = null;
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			sErrorCode = -1003;

			// A zero vendor error code means the driver gave only a SQL state, so the message is
			// looked up from that state instead.
			if (se.getErrorCode() == 0) {
				sErrorDetail = new JTSSQLError(se.getSQLState()).getMessage() + "(SQL State : " + se.getSQLState()
						+ ")";
			} else {
				sErrorDetail = se.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			sErrorCode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			sErrorCode = -1001;
			sErrorDetail = null;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			sErrorCode = -1000;
			sErrorDetail = e.toString();
		} catch (Error err) {
			sErrorCode = -1000;
			sErrorDetail = err.toString();
		} finally {
			// Close failures are ignored so they cannot replace the error already recorded.
			try {
				if (callableStmt != null) {
					callableStmt.close();
					callableStmt = null;
				}
			} catch (Exception e) { // Not Handled
			}
			// Because this throws from finally, the return below is reached only when no handler
			// recorded an error code.
			if (sErrorCode != 0) {
				throw new JTSException(sErrorCode, sErrorDetail);
			}
		}
		return sOutputXML.toString();
	}
}
