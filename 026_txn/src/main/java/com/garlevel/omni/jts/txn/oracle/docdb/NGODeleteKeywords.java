/*
 * Deletes a list of keywords, optionally within a group, through PRTDeleteKeywords and returns the
 * status as XML. The execute method counts the Keyword fields in the request and joins their
 * values into one delimited string. It then passes the count, the group index and that string to
 * the procedure along with the server host name. A negative status adds an Error element, and
 * thrown failures are logged and rethrown as JTSException with a numeric code from the finally
 * block.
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

public class NGODeleteKeywords extends NGOServerInterface {

	public String execute(Connection jtsConnection, XMLParser input,
			XMLGenerator output) throws JTSException {

		StringBuffer outputBuffer = null;
		CallableStatement statement = null;
		int status = 0;
		int errorCode = 0;
		String errorMsg = null;
		try {

			String cabinetName = input.getValueOf("CabinetName");
			int userIndex = Integer.parseInt(input.getValueOf("UserDBId"));
			String groupIndexStr = input.getValueOf("GroupIndex");
			// An empty GroupIndex becomes 0, which is bound as a plain value at parameter 4,
			// whereas the keyword count is sent as NULL when it is not positive.
			short groupIndex = ((groupIndexStr.equals("")) ? 0 : Short.parseShort(groupIndexStr));
			int noOfKeywords;
			String keywords = null;
			int i;

			noOfKeywords = input.getNoOfFields("Keyword");
			String tempOfKeywords = null;
			statement = jtsConnection.prepareCall("{call PRTDeleteKeywords(?,?,?,?,?,?)}");
			statement.setInt(1, userIndex);
			statement.setString(2, DatabaseTransactionServer.hostName);
			// With no Keyword fields the count is sent as NULL and tempOfKeywords stays null, so
			// parameter 5 also carries null.
			if (noOfKeywords > 0) {
				statement.setInt(3, noOfKeywords);
			} else {
				statement.setNull(3, Types.INTEGER);
			}
			statement.setShort(4, groupIndex);
			if (noOfKeywords > 0) {
				// keywords are passed as one string, each followed by '\377'
				keywords = input.getFirstValueOf("Keyword");
				tempOfKeywords = keywords + '\377';
				for (i = 1; i < noOfKeywords; i++) {
					keywords = input.getNextValueOf("Keyword");
					tempOfKeywords = tempOfKeywords + keywords + '\377';
				}
			}
			statement.setString(5, tempOfKeywords);
			statement.registerOutParameter(6, Types.INTEGER);
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			statement.execute();
			status = statement.getInt(6);

			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGODeleteKeywords"));
			outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));

			if (status < 0) {
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, jtsConnection, userIndex)));
			}

			outputBuffer.append(output.closeOutputFile("NGODeleteKeywords"));
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			errorCode = -1003;
			if (se.getErrorCode() == 0) {
				errorMsg = new JTSSQLError(se.getSQLState()).getMessage()
						+ "(SQL State : " + se.getSQLState() + ")";
			} else {
				errorMsg = se.getMessage();
			}
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorMsg = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorMsg = e.toString();
		} finally {
			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
			// The code is checked only after the close, so the statement is released on both the
			// error and the success paths before the exception leaves.
			if (errorCode != 0) {
				throw new JTSException(errorCode, errorMsg);
			}
		}
		return outputBuffer.toString();
	}
}
