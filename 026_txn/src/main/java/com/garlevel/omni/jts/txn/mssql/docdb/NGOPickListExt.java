/*
 * Serves the same picklist request as NGOPickList, but calls PRTPickList2 and can page the values
 * itself. When DataDefIndex is above zero, the status row carries a SQL query in column 3. That
 * query is run on a separate Statement, and rows before StartFrom are skipped while the rest are
 * counted against the batch-capped row count. Otherwise the procedure's second and third result
 * sets give the values and counts, as in NGOPickList. Both statements are closed in the finally
 * block, and failures become JTSException codes.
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
import java.sql.Statement;

public class NGOPickListExt extends NGOServerInterface {

	public NGOPickListExt() {
	}

	@Override
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		// Initial Declaration
		int iErrCode = 0;
		String strErrDesc = null;
		StringBuffer outString = null;
		CallableStatement callStmt = null;
		Statement stmt = null;
		try {
			int iStatus = 0;
			ResultSet rsStatus = null;
			short iTotalRecords = 0;
			short iNoOfRecordsFetched = 0;
			int userDbId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			int iDataDefinitionIndex = Integer.parseInt(sXMLParser.getValueOf("DataDefIndex"));
			char cObjectType = sXMLParser.getValueOf("ObjectType").charAt(0);
			int iFieldIndex = Integer.parseInt(sXMLParser.getValueOf("FieldIndex"));
			String sPrefixString = sXMLParser.getValueOf("PrefixString");
			short iStartFrom = Short.parseShort(sXMLParser.getValueOf("StartFrom"));
			short iNoOfRecordsToFetch = Short.parseShort(sXMLParser.getValueOf("NoOfRecordsToFetch"));
			// realRecords is the smaller of the request and the server batch size; for example, a
			// request for 500 rows with a batch size of 100 gives 100.
			short realRecords = (short) ((iNoOfRecordsToFetch >= DatabaseTransactionServer.batchSize) ? DatabaseTransactionServer.batchSize : iNoOfRecordsToFetch);
			// The eight parameters are bound in the same order as in NGOPickList.
			callStmt = con.prepareCall("exec PRTPickList2  ?,?,?,?,?,?,?,?");
			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.setInt(3, iDataDefinitionIndex);
			callStmt.setString(4, String.valueOf(cObjectType));
			callStmt.setInt(5, iFieldIndex);
			// '?' becomes '_' and '*' becomes '%' before binding; an empty prefix is bound as a
			// CHAR null.
			sPrefixString = sPrefixString.replace('?', '_');
			if (sPrefixString.equals("")) {
				// CHAR is the same null type NGOPickList sends.
				callStmt.setNull(6, java.sql.Types.CHAR);
			} else {
				callStmt.setString(6, sPrefixString.replace('*', '%'));
			}
			callStmt.setShort(7, iStartFrom);
			callStmt.setShort(8, realRecords);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			callStmt.execute();
			outString = new StringBuffer(500);
			outString.append(sXMLGen.createOutputFile("NGOPickListExt"));
			rsStatus = callStmt.getResultSet();
			// The status row is read before any other result set, because its columns decide which
			// branch builds the Fields element.
			rsStatus.next();
			iStatus = rsStatus.getInt(1);
			if (iStatus < 0) {
				// -50112 produces a successful reply with zero counts and no Fields element.
				if (iStatus == -50112) {
					outString.append(sXMLGen.writeValueOf("Status", "0"));
					outString.append(sXMLGen.writeValueOf("NoOfRecordsFetched", "0"));
					outString.append(sXMLGen.writeValueOf("TotalNoOfRecords", "0"));
				} else {
					outString.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
					outString.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus)));
				}
			} else {
				outString.append(sXMLGen.writeValueOf("Status", "0"));
				String sIsFloatingValue = rsStatus.getString(2);
				// A positive DataDefIndex selects client-side paging over a query that the
				// procedure returns, instead of the procedure's own value result set.
				if (iDataDefinitionIndex > 0) {
					// The procedure returns a query that yields the field values
					stmt = con.createStatement();
					// A fetch size of 50 limits how many rows the driver pulls per round trip
					// while the loop skips and counts.
					stmt.setFetchSize(50);
					ResultSet rsFieldValues = null;
					String sPickListQuery = rsStatus.getString(3);
					rsFieldValues = stmt.executeQuery(sPickListQuery);
					if (rsFieldValues != null) {
						// iCurrentRow is 1-based, so StartFrom 1 keeps the first row and StartFrom
						// 0 behaves the same way.
						short iCurrentRow = 0;
						outString.append("<Fields>\n");
						if (sIsFloatingValue.equals("F") || sIsFloatingValue.equals("f")) {
							while (rsFieldValues.next()) {
								iCurrentRow++;
								if (iCurrentRow < iStartFrom)
									continue;
								// iTotalRecords counts kept rows and is tested before the row is
								// written. With StartFrom 3, realRecords 2 and ten rows, rows 3
								// and 4 are written and row 5 raises the count to 3 and stops the
								// loop, so the reply shows 2 fetched and 3 total.
								iTotalRecords++;
								if (iTotalRecords > realRecords)
									break;
								iNoOfRecordsFetched++;
								String sFloatVal = rsFieldValues.getString(1);
								// A NULL float is written as null; in the text branch below, a
								// NULL becomes an empty string and other values are trimmed.
								outString.append(sXMLGen.writeValueOf("FieldValue", (rsFieldValues.wasNull()) ? null : 
									sXMLGen.getfloatValue(sFloatVal)));
							}
						} else {
							while (rsFieldValues.next()) {
								iCurrentRow++;
								if (iCurrentRow < iStartFrom)
									continue;
								iTotalRecords++;
								if (iTotalRecords > realRecords)
									break;
								iNoOfRecordsFetched++;
								String fieldValue = rsFieldValues.getString(1);
								outString.append(sXMLGen.writeValueOf("FieldValue", (rsFieldValues.wasNull()) ? "" : fieldValue.trim()));
							}
						}
						outString.append("</Fields>\n");
						// Both counts come from the local loop counters, not from the database;
						// they are shorts, so they are limited to the short range.
						outString.append(sXMLGen.writeValueOf("NoOfRecordsFetched", String.valueOf(iNoOfRecordsFetched)));
						outString.append(sXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(iTotalRecords)));
					}
					rsFieldValues.close();
					// stmt is closed here but not nulled, so the finally block calls close on it
					// again.
					stmt.close();
				} else {
					outString.append("<Fields>\n");
					// Without a data definition, the procedure's second result set holds the
					// values, read exactly as in NGOPickList.
					if (callStmt.getMoreResults()) {
						ResultSet rsValues = callStmt.getResultSet();
						if (rsValues != null)
							if (sIsFloatingValue.equals("F") || sIsFloatingValue.equals("f")) {
								while (rsValues.next()) {
									String sFloatVal = rsValues.getString(1);
									outString.append(sXMLGen.writeValueOf("FieldValue", (rsValues.wasNull()) ? null
											: sXMLGen.getfloatValue(sFloatVal)));
								}
							} else {
								while (rsValues.next()) {
									String fieldValue = rsValues.getString(1);
									outString.append(sXMLGen.writeValueOf("FieldValue",
											(rsValues.wasNull()) ? "" : fieldValue.trim()));
								}
							}
					}
					outString.append("</Fields>\n");
					// The third result set supplies the counts; each row appends one pair of count
					// elements.
					if (callStmt.getMoreResults()) {
						ResultSet rsCounts = callStmt.getResultSet();
						if (rsCounts != null)
							while (rsCounts.next()) {
								outString.append(sXMLGen.writeValueOf("NoOfRecordsFetched", rsCounts.getString(1)));
								outString.append(sXMLGen.writeValueOf("TotalNoOfRecords",
										String.valueOf(rsCounts.getInt(2))));
							}
					}
				}
			}
			outString.append(sXMLGen.closeOutputFile("NGOPickListExt"));
			callStmt.close();
			callStmt = null;
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			iErrCode = -1003;
			if (sqlEx.getErrorCode() == 0) {
				// For driver error code 0, a description is built only for SQL state 08S01; any
				// other state leaves the description null.
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
					strErrDesc = new StringBuffer().append(new JTSSQLError(sqlEx.getSQLState()).getMessage())
							.append("(SQL State : ").append(sqlEx.getSQLState()).append(")").toString();
			} else {
				strErrDesc = sqlEx.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			iErrCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			iErrCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iErrCode = -1000;
			strErrDesc = e.toString();
		} catch (Error ee) {
			DatabaseTransactionServer.errorlog.debug("", ee);
			iErrCode = -1000;
			strErrDesc = ee.toString();
		} finally {
			try {
				if (callStmt != null) {
					callStmt.close();
					callStmt = null;
				}
				// Both statements are closed here on every path; any exception from closing is
				// ignored so that the real error code is still thrown.
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {
			}
			if (iErrCode != 0)
				throw new JTSException(iErrCode, strErrDesc);
		}
		return outString.toString();
	}
}
