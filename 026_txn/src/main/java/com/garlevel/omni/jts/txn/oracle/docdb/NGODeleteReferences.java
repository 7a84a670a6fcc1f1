/*
 * Deletes document references through the PRTDeleteReferenceList stored procedure and returns a
 * reply holding only the status. execute binds nine parameters from the request: the user id, the
 * host name, an optional date-time and object type, and a DeleteAll flag that defaults to "N". It
 * also binds the count and a '#'-joined list of ObjectIndex values, and an optional folder index,
 * then runs the call with the cabinet's query timeout. Out parameter 9 gives the status, and a
 * negative value adds an Error element. Exceptions become JTSException codes, thrown from finally
 * after the statement is closed.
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
import java.sql.Types;

public class NGODeleteReferences extends NGOServerInterface {
	public String execute(Connection connection, XMLParser sXMLParser,
			XMLGenerator sXMLGenerator) throws JTSException {
		String errorDescription = null;
		StringBuffer outputXML = null;
		CallableStatement cStmt = null; // For JDBC call to the stored procedure
		int processId, retValue = -1;
		int errorCode = 0;
		StringBuffer buffer = null;
		try {
			cStmt = connection
					.prepareCall("{call PRTDeleteReferenceList(?,?,?,?,?,?,?,?,?)}");

			// The statement is prepared before UserDBId is parsed, so a bad id still leaves a
			// statement for finally to close.
			processId = Integer.parseInt(sXMLParser
					.getValueOf("UserDBId"));
			cStmt.setInt(1, processId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);

			String tmpStr = sXMLParser
					.getValueOf("CurrentDateTime");
			// An empty value is bound as SQL NULL of type CHAR instead of an empty string.
			if (!(tmpStr.equals("")))
				cStmt.setString(3, tmpStr);
			else
				cStmt.setNull(3, Types.CHAR);

			tmpStr = sXMLParser.getValueOf("ObjectType");
			if (!(tmpStr.equals("")))
				cStmt.setString(4, String.valueOf(tmpStr));
			else
				cStmt.setNull(4, Types.CHAR);

			// Only an empty DeleteAll is replaced; any other value is passed through as given.
			tmpStr = sXMLParser.getValueOf("DeleteAll");
			if (tmpStr.equals(""))
				tmpStr = "N";
			cStmt.setString(5, String.valueOf(tmpStr));

			int nDocCount = sXMLParser.getNoOfFields("ObjectIndex");
			// Parameters 6 and 8 are always bound together, either both set or both NULL. Each
			// index is followed by '#', so 12 and 15 become "12#15#".
			if (nDocCount > 0) { // Document selected
				cStmt.setInt(6, nDocCount);

				buffer = new StringBuffer(500);
				String objectIndex = sXMLParser.getFirstValueOf("ObjectIndex");
				buffer.append(objectIndex).append("#");
				for (int i = 1; i < nDocCount; i++) {
					objectIndex = sXMLParser.getNextValueOf("ObjectIndex");
					buffer.append(objectIndex).append("#");
				}
				cStmt.setString(8, buffer.toString());
				buffer = null;
			} else {
				cStmt.setNull(6, java.sql.Types.INTEGER);
				cStmt.setNull(8, java.sql.Types.LONGVARCHAR);
			}

			// "0" means no folder and binds NULL; any other value must parse as an integer, or it
			// fails with code -1012.
			tmpStr = sXMLParser.getValueOf("FolderIndex");
			if (!tmpStr.equals("0"))
				cStmt.setInt(7, Integer.parseInt(tmpStr));
			else
				cStmt.setNull(7, Types.CHAR);
			cStmt.registerOutParameter(9, Types.INTEGER);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cStmt.execute();

			// The status in out parameter 9 is written to the reply whether or not it is negative.
			retValue = cStmt.getInt(9);
			outputXML = new StringBuffer(500);
			outputXML.append(sXMLGenerator
					.createOutputFile("NGODeleteReferences"));
			outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(retValue)));
			if (retValue < 0)
				outputXML.append(sXMLGenerator.writeValueOf(
						"Error",JTSDBError.getMessage(retValue, connection, processId)));
			outputXML.append(sXMLGenerator
					.closeOutputFile("NGODeleteReferences"));
			// cStmt is cleared after closing so that finally does not close it again.
			cStmt.close();
			cStmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			// Error code 0 takes the description from JTSSQLError and the SQL state; otherwise the
			// driver's message is used.
			if (e.getErrorCode() == 0) {
				JTSSQLError sException = new JTSSQLError(e.getSQLState());
				errorDescription = sException.getMessage()+ "(SQL State : " + e.getSQLState() + ")";
			} else
				errorDescription = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
			errorDescription = e.getMessage();
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
			errorDescription = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.getMessage();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();

		} finally {
			// Release all allocated resources
			try {
				if (cStmt != null) {
					cStmt.close();
					cStmt = null;
				}
			} catch (Exception e) {
			}
			if (errorCode != 0)
				throw new JTSException(errorCode, errorDescription);
		}
		return (outputXML.toString());
	}

}// END NGODeleteReferences
