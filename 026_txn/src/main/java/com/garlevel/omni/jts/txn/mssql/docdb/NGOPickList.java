/*
 * Runs the PRTPickList stored procedure with the request's data-definition, field, prefix and
 * paging values, then turns its result sets into a NGOPickList XML reply. The procedure returns
 * its result sets in a fixed order: a status row, then the field values, then the fetched and
 * total counts. The reply carries Status and any Error, the values inside a Fields element, and
 * NoOfRecordsFetched and TotalNoOfRecords. Any failure is logged and rethrown as a JTSException
 * with a numeric code.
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

public class NGOPickList extends NGOServerInterface {

	/**
	 * Builds the whole reply in one StringBuffer and returns it only when no error code was set;
	 * otherwise the finally block closes the statement and throws instead.
	 */
	@Override
	public String execute(
		Connection con,
		XMLParser sXMLParser,
		XMLGenerator sXMLGen
	) throws JTSException {

		// Initial Declaration
		int errCode = 0;
		String errDesc = null;

		StringBuffer outString = null;
		CallableStatement callStmt = null;

		try {
			int iStatus = 0;
			String sNoOfRecordsFetched = "";

			int iTotalRecords = 0;

			// Variable Initialization
			int userDbId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			int iDataDefinitionIndex = Integer.parseInt(sXMLParser.getValueOf("DataDefIndex"));
			char cObjectType = sXMLParser.getValueOf("ObjectType").charAt(0);
			int iFieldIndex = Integer.parseInt(sXMLParser.getValueOf("FieldIndex"));
			String sPrefixString = sXMLParser.getValueOf("PrefixString");
			// Both paging values must fit in a short; a larger number throws
			// NumberFormatException, which is reported as -1012.
			short iStartFrom = Short.parseShort(sXMLParser.getValueOf("StartFrom"));
			short iNoOfRecordsToFetch = Short.parseShort(sXMLParser.getValueOf("NoOfRecordsToFetch"));

			// Fetch no more records than the server batch size
			short realRecords = (short) ((iNoOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? iNoOfRecordsToFetch : DatabaseTransactionServer.batchSize);

			// The eight placeholders are, in order: user DB id, host name, data definition index,
			// object type, field index, prefix, start row and row count.
			callStmt = con.prepareCall("exec PRTPickList ?,?,?,?,?,?,?,?");

			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.setInt(3, iDataDefinitionIndex);
			callStmt.setString(4, String.valueOf(cObjectType));
			callStmt.setInt(5, iFieldIndex);

			// Pass null to SP instead of blank string.
			sPrefixString = sPrefixString.replace('?', '_');
			// Replacing '?' keeps the length, so this test sees the same emptiness as the raw
			// prefix; an empty prefix goes to the procedure as a CHAR null.
			if (sPrefixString.equals("")) {
				callStmt.setNull(6, Types.CHAR);
			} else {
				// '*' becomes '%' and, above, '?' becomes '_', so the prefix uses SQL LIKE
				// wildcard characters.
				sPrefixString = sPrefixString.replace('*', '%');
				callStmt.setString(6, sPrefixString);
			}
			callStmt.setShort(7, iStartFrom);
			callStmt.setShort(8, realRecords);
			// The timeout comes from the server properties for the request's CabinetName, so each
			// cabinet can have its own limit.
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));

			// Execute Stored Procedure
			callStmt.execute();

			// Take Output from Stored Procedure
			outString = new StringBuffer(500);
			outString.append(sXMLGen.createOutputFile("NGOPickList"));

			ResultSet rsStatus = callStmt.getResultSet();
			// The first result set holds one row: column 1 is the status and, on success, column 2
			// is the floating-value flag.
			rsStatus.next();
			iStatus = rsStatus.getInt(1);

			// if error code is less than zero
			// i.e. all errors come in negative.
			if (iStatus < 0) {
				// if error is no record found
				if (iStatus == -50112) {
					// Status -50112 is reported as success with zero records rather than as an
					// error.
					outString.append(sXMLGen.writeValueOf("Status", "0"));
					outString.append(sXMLGen.writeValueOf("NoOfRecordsFetched", "0"));
					outString.append(sXMLGen.writeValueOf("TotalNoOfRecords", "0"));
				} else {
					outString.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
					outString.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDbId)));
				}
			} else {
				outString.append(sXMLGen.writeValueOf("Status", "0"));

				// "F" or "f" means each value goes through the generator's float formatting; any
				// other flag writes the trimmed text.
				String sIsFloatingValue = rsStatus.getString(2);

				// for FIELDS
				outString.append("<Fields>\n");
				// The value rows are the second result set; if it is missing, the reply still
				// carries an empty Fields element.
				if (callStmt.getMoreResults()) {
					ResultSet rsValues = callStmt.getResultSet();
					if (rsValues != null) {
						// Floating point values are formatted by the generator
						if (sIsFloatingValue.equals("F") || sIsFloatingValue.equals("f")) {
							while (rsValues.next()) {
								String sFloatVal = rsValues.getString(1);
								// A SQL NULL float is written as a null value, while a NULL in the
								// text branch is written as an empty string.
								outString.append(sXMLGen.writeValueOf("FieldValue", (rsValues.wasNull()) ? null : 
									sXMLGen.getfloatValue(sFloatVal)));
							}
						} else {
							while (rsValues.next()) {
								String fieldValue = rsValues.getString(1);
								outString.append(sXMLGen.writeValueOf("FieldValue", 
									(rsValues.wasNull()) ? "" : fieldValue.trim()));
							}
						}
					}

				}
				outString.append("</Fields>\n");

				// for Total Records
				if (callStmt.getMoreResults()) {
					ResultSet rsCounts = callStmt.getResultSet();
					if (rsCounts != null) {
						while (rsCounts.next()) {
							sNoOfRecordsFetched = rsCounts.getString(1);
							iTotalRecords = rsCounts.getInt(2);

							outString.append(sXMLGen.writeValueOf("NoOfRecordsFetched", sNoOfRecordsFetched));
							outString.append(sXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(iTotalRecords)));
						}
					}
				}

			}
			outString.append(sXMLGen.closeOutputFile("NGOPickList"));
			// Nulling the statement after closing it stops the finally block from closing it a
			// second time.
			callStmt.close();
			callStmt = null;
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errCode = -1003;
			// A driver error code of 0 gets a description only when the SQL state is 08S01; other
			// states leave errDesc null, and a non-zero code uses the driver message.
			if (sqlEx.getErrorCode() == 0) {
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01")) {
					errDesc = new StringBuffer().append(new JTSSQLError(sqlEx.getSQLState()).getMessage()).append("(SQL State : ")
						.append(sqlEx.getSQLState()).append(")")
						.toString();
				}
			} else {
				errDesc = sqlEx.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			errCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		} catch (Error ee) {
			DatabaseTransactionServer.errorlog.debug("", ee);
			errCode = -1000;
			errDesc = ee.toString();
		} finally {
			try {
				if (callStmt != null) {
					callStmt.close();
					callStmt = null;
				}
			} catch (Exception ex) {
			}
			// The exception is thrown after cleanup, so the statement is closed before the error
			// reaches the caller.
			if (errCode != 0) {
				throw new JTSException(errCode, errDesc);
			}
		}
		return outString.toString();
	}

}
