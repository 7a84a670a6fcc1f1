/*
 * Runs the PRTGenerateMakerCheckerReport stored procedure with optional maker, checker, operation,
 * date, day-count, state and operator filters, and returns the report as XML. Each empty filter is
 * bound as NULL. Values pass through as strings, except NoOfDays, which is parsed as a short. On a
 * non-negative status, the cursor's column names are written once under Columns, and each row
 * follows under Rows with one element per column, named after that column. Errors are logged,
 * mapped to codes and rethrown as JTSException after the cursor and statement are closed.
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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NGOGenerateMakerCheckerReport extends NGOServerInterface {
	/**
	 * Returns the full XML reply. Positions 3 to 14 are inputs, 15 is the integer status and 16 is
	 * the result cursor.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

		int errCode = 0;
		String errMsg = null;
		StringBuffer stringBuffer = null;
		CallableStatement cstmt = null;
		Object object = null;
		ResultSet result = null;
		ResultSetMetaData metaData;
		int noOfCols = 0;
		String columns[] = null;
		try {
			int userDBId;
			String inputValue;

			cstmt = con.prepareCall("{call PRTGenerateMakerCheckerReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// UserDBId
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1, userDBId);

			// HostName
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// MakersList
			inputValue = parser.getValueOf("MakersList");
			// List filters are bound as the raw strings received; no splitting or parenthesising
			// happens here, unlike in the fetch-log handler.
			if (inputValue.equals("")) {
				cstmt.setNull(3, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(3, inputValue);
			}
			// CheckersList
			inputValue = parser.getValueOf("CheckersList");
			if (inputValue.equals("")) {
				cstmt.setNull(4, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(4, inputValue);
			}

			// OperationId
			inputValue = parser.getValueOf("OperationIdList");
			if (inputValue.equals("")) {
				cstmt.setNull(5, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(5, inputValue);
			}

			// MakerOperation
			inputValue = parser.getValueOf("MakerOperation");
			if (inputValue.equals("")) {
				cstmt.setNull(6, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(6, inputValue);
			}

			// CheckerOperation
			inputValue = parser.getValueOf("CheckerOperation");
			if (inputValue.equals("")) {
				cstmt.setNull(7, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(7, inputValue);
			}

			// Request Date From
			inputValue = parser.getValueOf("RequestDateFrom");
			if (!inputValue.equals("")) {
				cstmt.setString(8, inputValue);
			} else {
				cstmt.setNull(8, java.sql.Types.CHAR);
			}
			// Request Date To
			inputValue = parser.getValueOf("RequestDateTo");
			if (!inputValue.equals("")) {
				cstmt.setString(9, inputValue);
			} else {
				cstmt.setNull(9, java.sql.Types.CHAR);
			}
			// Action Date From
			inputValue = parser.getValueOf("ActionDateFrom");
			if (!inputValue.equals("")) {
				cstmt.setString(10, inputValue);
			} else {
				cstmt.setNull(10, java.sql.Types.CHAR);
			}
			// ActionDateTo
			inputValue = parser.getValueOf("ActionDateTo");
			if (!inputValue.equals("")) {
				cstmt.setString(11, inputValue);
			} else {
				cstmt.setNull(11, java.sql.Types.CHAR);
			}
			// NoOfDays
			inputValue = parser.getValueOf("NoOfDays");
			if (inputValue.equalsIgnoreCase("")) {
				cstmt.setNull(12, java.sql.Types.SMALLINT);
			} else {
				// NoOfDays is parsed as a short, so text outside -32768 to 32767 or non-numeric
				// text raises NumberFormatException, reported as code -1012.
				cstmt.setShort(12, Short.parseShort(inputValue));
			}

			// StateList
			inputValue = parser.getValueOf("StateList");
			if (inputValue.equals("")) {
				cstmt.setNull(13, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(13, inputValue);
			}

			// Operator
			inputValue = parser.getValueOf("Operator");
			if (inputValue.equals("")) {
				cstmt.setNull(14, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(14, inputValue);
			}
			cstmt.registerOutParameter(15, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(16, oracle.jdbc.OracleTypes.CURSOR);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();

			// Status Code
			int returnCode = cstmt.getInt(15);

			stringBuffer = new StringBuffer(500);
			stringBuffer.append(generator.createOutputFile("NGOGenerateMakerCheckerReport"));
			stringBuffer.append(generator.writeValueOf("Status", String.valueOf(returnCode)));

			// Report data is written only for a non-negative status; a negative status yields an
			// Error element in its place.
			if (returnCode >= 0) {
				stringBuffer.append("<ReportData>");
				// The cursor is kept in the outer variable so the finally block can close it on
				// both success and failure.
				result = (ResultSet) cstmt.getObject(16);
				metaData = result.getMetaData();
				noOfCols = 0;
				noOfCols = metaData.getColumnCount();

				if (metaData != null) {
					stringBuffer.append("<Columns>");
					// Column names are cached so each row value can be written as an element named
					// after its column; a column STATE holding A becomes a STATE element with
					// value A.
					columns = new String[noOfCols];
					for (int i = 0; i < noOfCols; i++) {
						columns[i] = metaData.getColumnName(i + 1);
						stringBuffer.append(generator.writeValueOf("Column", metaData.getColumnName(i + 1)));
					}
					stringBuffer.append("</Columns>");
				}
				String value = "";

				// Each cursor row is wrapped in its own Rows element, with values written in
				// column order.
				while (result.next()) {
					stringBuffer.append("<Rows>");

					for (int i = 0; i < noOfCols; i++) {
						// String.valueOf turns a SQL NULL into the text "null", which is then
						// written as an empty value. Because the test ignores case, a stored text
						// such as NULL is emptied as well.
						value = String.valueOf(result.getObject(i + 1)).trim();
						if (value.equalsIgnoreCase("null")) {
							value = "";
						} else {
							value = value.trim();
						}
						stringBuffer.append(generator.writeValueOf(columns[i], value));
					}

					stringBuffer.append("</Rows>");
				}
				stringBuffer.append("</ReportData>");
			} else {
				stringBuffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnCode, con, userDBId)));
			}
			stringBuffer.append(generator.closeOutputFile("NGOGenerateMakerCheckerReport"));
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errCode = -1003;
			if (sqlEx.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
				errMsg = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState()).append(")").toString();
			} else {
				errMsg = sqlEx.getMessage();
			}
		} catch (NumberFormatException nfEx) {
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			errCode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			errCode = -1001;
			errMsg = "Invalid license information";
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errMsg = ex.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errMsg = err.toString();
		}

		finally {
			try {
				// The cursor is closed before the statement that produced it, and any close
				// failure is ignored.
				if (result != null) result.close();
				if (cstmt != null) cstmt.close();
			} catch (Exception ignore) {
			}

			// A non-zero code replaces the normal return with a JTSException carrying the message
			// set by the matching handler.
			if (errCode != 0) {
				throw new JTSException(errCode, errMsg);
			}
		}
		return stringBuffer.toString();
	}
}
