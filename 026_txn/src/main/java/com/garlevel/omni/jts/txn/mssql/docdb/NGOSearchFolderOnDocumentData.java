/*
 * Searches folders by data definition through the PRTSearchFolderOnDocumentData stored procedure
 * and returns the matches as an XML reply. Request values are bound to the eleven procedure
 * parameters in order. Repeated DataDefIndex and LookInFolder fields are packed into delimited
 * strings, the numeric OrderBy selects a sort column name, and empty optional values become SQL
 * NULL or defaults. The first result set yields a status. When that status is not negative, the
 * second result set is written as Result elements up to the requested page size, and every row is
 * counted. Caught errors are logged, mapped to numeric codes and thrown as JTSException.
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

/**
 * Read-only search handler: it neither commits nor rolls back the connection it is given.
 */
public class NGOSearchFolderOnDocumentData extends NGOServerInterface {
	public String execute(Connection jtsConnection, XMLParser ngoParser,
			XMLGenerator ngoGenerator) throws JTSException {
		int error = 0;
		String errDesc = null;
		StringBuffer strBuffvector = null;
		StringBuffer output = null;
		StringBuffer buff = null;

		CallableStatement cstmtOrderBy = null;
		ResultSet rsOrderByResults = null;
		// Reused first as the DataDefIndex count and then as the LookInFolder count; its final
		// value also seeds the status below.
		int iRecordCount = 0;

		try {
			String strCabinetName = ngoParser.getValueOf("CabinetName");
			cstmtOrderBy = jtsConnection
					.prepareCall("exec PRTSearchFolderOnDocumentData ?,?,?,?,?,?,?,?,?,?,?");

			// UserDBId is required and must be numeric. It is bound first and reused later when an
			// error message is looked up.
			int iUserDBId = Integer.parseInt(ngoParser.getValueOf("UserDBId"));
			cstmtOrderBy.setInt(1, iUserDBId);

			// The server's host name is passed as the second argument.
			cstmtOrderBy.setString(2, DatabaseTransactionServer.hostName);

			iRecordCount = 0;
			iRecordCount = ngoParser.getNoOfFields("DataDefIndex");

			String strTemp = "";

			if (iRecordCount > 0) {
				strBuffvector = new StringBuffer(255);
				// Each DataDefIndex is followed by '#', so the values 5 and 7 bind as "5#7#". With
				// no values, parameter 3 is NULL.
				while (iRecordCount > 0) {

					strBuffvector.append(ngoParser.getNextValueOf("DataDefIndex"));
					strBuffvector.append("#");

					iRecordCount--;
				}
				strTemp = strBuffvector.toString();
				cstmtOrderBy.setString(3, strTemp);

			} else
				cstmtOrderBy.setNull(3, Types.VARCHAR);

			strTemp = ngoParser.getValueOf("IncludeExcludeFlag");

			if (strTemp.equals(""))
				cstmtOrderBy.setNull(4, Types.CHAR);
			else
				cstmtOrderBy.setString(4, strTemp);

			iRecordCount = 0;
			iRecordCount = ngoParser.getNoOfFields("LookInFolder");

			// LookInFolder values form a parenthesised list closed by -2, so folders 10 and 20
			// give "(10,20,-2)". The loop stops at 1 because the first value is taken before it
			// starts.
			if (iRecordCount > 0) {
				buff = new StringBuffer(255);
				buff.append("(");
				buff.append(ngoParser.getFirstValueOf("LookInFolder"));
				buff.append(",");
				while (iRecordCount > 1) {

					buff.append(ngoParser.getNextValueOf("LookInFolder"));
					buff.append(",");

					iRecordCount--;
				}
				buff.append("-2");
				buff.append(")");

				cstmtOrderBy.setString(5, buff.toString());

			} else
				cstmtOrderBy.setNull(5, Types.VARCHAR);

			strTemp = ngoParser.getValueOf("IncludeSubFolder");

			if (strTemp.equals(""))
				cstmtOrderBy.setNull(6, Types.CHAR);
			else
				cstmtOrderBy.setString(6, strTemp);

			strTemp = "";
			// OrderBy is required: an empty or non-numeric value raises NumberFormatException,
			// while any number outside 1 to 11 falls back to FolderIndex.
			int iOrderBy = Integer.parseInt(ngoParser.getValueOf("OrderBy").trim());

			switch (iOrderBy) {
			case 1:
				cstmtOrderBy.setString(7, "FolderIndex");
				break;
			case 2:
				cstmtOrderBy.setString(7, "Name");
				break;
			case 3:
				cstmtOrderBy.setString(7, "Owner");
				break;
			case 4:
				cstmtOrderBy.setString(7, "CreatedDatetime");
				break;
			case 5:
				cstmtOrderBy.setString(7, "RevisedDateTime");
				break;
			case 6:
				cstmtOrderBy.setString(7, "AccessedDateTime");
				break;
			case 7:
				cstmtOrderBy.setString(7, "DataDefinitionIndex");
				break;
			case 8:
				cstmtOrderBy.setString(7, "FolderType");
				break;
			case 9:
				cstmtOrderBy.setString(7, "FolderLock");
				break;
			case 10:
				cstmtOrderBy.setString(7, "ExpiryDateTime");
				break;
			case 11:
				cstmtOrderBy.setString(7, "FinalisedFlag");
				break;
			default:
				cstmtOrderBy.setString(7, "FolderIndex");
				break;
			}
			strTemp = "";

			strTemp = ngoParser.getValueOf("SortOrder");

			if (strTemp.equals(""))
				cstmtOrderBy.setNull(8, Types.CHAR);
			else
				cstmtOrderBy.setString(8, strTemp);

			strTemp = "";

			strTemp = ngoParser.getValueOf("PreviousIndex");

			// An empty PreviousIndex binds 0 rather than NULL.
			if (strTemp.equals(""))
				cstmtOrderBy.setInt(9, 0);
			else
				cstmtOrderBy.setInt(9, Integer.parseInt(strTemp.trim()));

			strTemp = "";

			strTemp = ngoParser.getValueOf("LastSortField");

			if (strTemp.equals(""))
				cstmtOrderBy.setNull(10, Types.CHAR);
			else
				cstmtOrderBy.setString(10, strTemp);

			strTemp = ngoParser.getValueOf("NoOfRecordsToFetch");
			// The page size defaults to the server batch size when NoOfRecordsToFetch is empty. It
			// is also the cap applied when writing rows below.
			int iNoOfRecords = (strTemp.equals(""))
					? DatabaseTransactionServer.batchSize
					: Integer.parseInt(strTemp.trim());
			cstmtOrderBy.setInt(11, iNoOfRecords);
			strTemp = "";

			cstmtOrderBy.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(strCabinetName));

			cstmtOrderBy.execute();
			rsOrderByResults = cstmtOrderBy.getResultSet();

			output = new StringBuffer(500);

			output.append(ngoGenerator
					.createOutputFile("NGOSearchFolderOnDocumentData"));

			// without a status row the remaining LookInFolder count is reported
			int status = iRecordCount;
			// With LookInFolder values, the loop above leaves the count at 1, so three folders
			// give a status of 1; with no folders the count is 0.
			if (rsOrderByResults != null && rsOrderByResults.next()) {
				status = rsOrderByResults.getInt(1);
			}
			// -50112 (no matches) is answered as success with empty results and zero counts
			if (status == -50112) {
				status = 0;
				output.append(ngoGenerator.writeValueOf("Status", "0"));
			} else {
				output.append(ngoGenerator.writeValueOf("Status",
						String.valueOf(status)));
			}

			// A negative status gets an Error message looked up with the connection and the user's
			// id.
			if (status < 0)
				output.append(ngoGenerator.writeValueOf("Error",
						JTSDBError.getMessage(status, jtsConnection, iUserDBId)));

			if (status >= 0) {
				int recordCount = 0;
				int recFetch = 0;

				output.append("<Results>\n");
				if (cstmtOrderBy.getMoreResults()) {
					ResultSet rsAttr = cstmtOrderBy.getResultSet();

					// Rows past the page size are still read and counted. A page of 10 over 12
					// rows therefore reports NoOfRecordsFetched 10 and TotalNoOfRecords 12.
					while (rsAttr.next()) {
						if (recFetch < iNoOfRecords) {
							recFetch++;
							recordCount++;
							output.append("<Result>\n");
							output.append("<Folder>\n");
							// Columns are read by position, and positions 8, 13, 19, 23, 24, 26
							// and 30 are not written into the reply.
							output.append(ngoGenerator.writeValueOf(
									"FolderIndex",
									String.valueOf(rsAttr.getInt(1))));
							output.append(ngoGenerator.writeValueOf(
									"ParentFolderIndex",
									String.valueOf(rsAttr.getInt(2))));

							// Text columns are trimmed, and a NULL value is handed to writeValueOf
							// as null.
							String strValue = rsAttr.getString(3);
							output.append(ngoGenerator
									.writeValueOf(
											"FolderName",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							output.append(ngoGenerator.writeValueOf(
									"OwnerIndex",
									String.valueOf(rsAttr.getShort(4))));

							strValue = rsAttr.getString(5);
							output.append(ngoGenerator
									.writeValueOf(
											"CreationDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(6);
							output.append(ngoGenerator
									.writeValueOf(
											"RevisedDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(7);
							output.append(ngoGenerator
									.writeValueOf(
											"AccessDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(9);
							output.append(ngoGenerator.writeValueOf(
									"AccessType",
									(rsAttr.wasNull()) ? null
											: strValue.trim()));

							output.append(ngoGenerator.writeValueOf(
									"ImageVolumeIndex",
									String.valueOf(rsAttr.getInt(10))));

							// Single-character flag columns keep only the first character of the
							// column value.
							strValue = rsAttr.getString(11);
							output.append(ngoGenerator.writeValueOf(
									"FolderType",
									String.valueOf((rsAttr.wasNull()) ? 0
											: strValue.charAt(0))));

							strValue = rsAttr.getString(12);
							output.append(ngoGenerator.writeValueOf(
									"FolderLock",
									String.valueOf((rsAttr.wasNull()) ? 0
											: strValue.charAt(0))));

							strValue = rsAttr.getString(14);
							output.append(ngoGenerator.writeValueOf(
									"Location",
									String.valueOf((rsAttr.wasNull()) ? 0
											: strValue.charAt(0))));

							strValue = rsAttr.getString(15);
							output.append(ngoGenerator
									.writeValueOf(
											"DeletedDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(16);
							output.append(ngoGenerator.writeValueOf(
									"VersionFlag",
									String.valueOf((rsAttr.wasNull()) ? 0
											: strValue.charAt(0))));

							strValue = rsAttr.getString(17);
							output.append(ngoGenerator
									.writeValueOf(
											"ExpiryDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(18);
							output.append(ngoGenerator.writeValueOf("Comment",
									(rsAttr.wasNull()) ? null : strValue.trim()));

							strValue = rsAttr.getString(20);
							output.append(ngoGenerator.writeValueOf("ACL",
									(rsAttr.wasNull()) ? null : strValue.trim()));

							strValue = rsAttr.getString(21);
							output.append(ngoGenerator.writeValueOf(
									"FinalizedFlag",
									String.valueOf((rsAttr.wasNull()) ? 0
											: strValue.charAt(0))));

							strValue = rsAttr.getString(22);
							output.append(ngoGenerator
									.writeValueOf(
											"FinalizedDateTime",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(25);
							output.append(ngoGenerator
									.writeValueOf(
											"LoginUserRights",
											(rsAttr.wasNull()) ? null : strValue
													.trim()));

							strValue = rsAttr.getString(27);
							output.append(ngoGenerator.writeValueOf("Owner",
									(rsAttr.wasNull()) ? null : strValue.trim()));
							strValue = rsAttr.getString(28);
							output.append(ngoGenerator
									.writeValueOf("LockByUser",
											(rsAttr.wasNull()) ? null
													: strValue.trim()));
							strValue = rsAttr.getString(29);
							output.append(ngoGenerator.writeValueOf(
									"FinalizedBy",
									(rsAttr.wasNull()) ? null : strValue.trim()));
							output.append("</Folder>\n");
							output.append("<DataDefinitions>");
							strValue = rsAttr.getString(31);
							// Column 31 holds '#'-separated data definition indexes, and each is
							// written as its own DataDefIndex. A NULL column leaves
							// DataDefinitions empty.
							StringTokenizer st = new StringTokenizer(strValue == null ? "" : strValue,"#");
							while (st.hasMoreTokens()) {
								String defIndex = st.nextToken();
								output.append(ngoGenerator.writeValueOf("DataDefIndex", defIndex));
							}
							output.append("</DataDefinitions>");
							output.append("</Result>\n");
							strValue = "";
						} else {
							recordCount++;
						}
					}
				}
				output.append("</Results>\n");

				output.append(ngoGenerator.writeValueOf("NoOfRecordsFetched",
						String.valueOf(recFetch)));
				output.append(ngoGenerator.writeValueOf("TotalNoOfRecords",
						String.valueOf(recordCount)));
			}
			output.append(ngoGenerator
					.closeOutputFile("NGOSearchFolderOnDocumentData"));
		}

		catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1003;
			// With no vendor error code, the description is built from the SQL state; otherwise
			// the driver's message is used.
			if (ex.getErrorCode() == 0)
				errDesc = (new JTSSQLError(ex.getSQLState())).getMessage()
						+ "(SQL State : " + ex.getSQLState() + ")";
			else
				errDesc = ex.getMessage();
		} catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1012;
		} catch (NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1001;
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1000;
			errDesc = ex.toString();
		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			error = -1000;
			errDesc = er.toString();
		} finally {
			// Closing the statement also closes its current result set, and a failure to close is
			// only logged.
			try {
				if (cstmtOrderBy != null) {
					cstmtOrderBy.close();
					cstmtOrderBy = null;
				}
			} catch (Exception e) {
				DatabaseTransactionServer.errorlog.debug("", e);
			}

			// A nonzero code is thrown here, so the return below runs only after a search that
			// raised no caught failure.
			if (error != 0)
				throw new JTSException(error, errDesc);
		}
		return output.toString();
	}
}
