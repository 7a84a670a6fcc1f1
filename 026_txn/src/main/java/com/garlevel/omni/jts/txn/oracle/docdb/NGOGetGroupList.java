/*
 * Returns a page of user groups for a user database as XML by calling the stored procedure
 * PRTGetGroupList. execute reads the request fields with defaults for empty values, clamps the
 * page size to the server batch size, and binds optional filters as SQL NULL when they are absent.
 * After running the call it writes Status, a Groups element of per-row Group entries, and then the
 * fetched and total counts. Status -50112 is rewritten to 0 and skips the cursor, so both counts
 * come out as 0. Errors are mapped to numeric codes and rethrown as JTSException after the
 * statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

/**
 * Runs PRTGetGroupList and returns one Group element per cursor row. The fetched count is the
 * rows actually read; the total count comes from the procedure.
 */
public class NGOGetGroupList extends NGOServerInterface {

	public String execute(Connection con, XMLParser objParser, XMLGenerator objXMLGen) throws JTSException {

		int mainCode = 0;
		String subject = null;
		StringBuffer groupListOutput = null;
		CallableStatement cstmt = null;
		int groupCount = 0, bmcount = 0, fmcount = 0, ididx = 0;

		try {
			String cabinetName = objParser.getValueOf("CabinetName");
			// Input parameters
			int userDBId = 0;

			String queryString = "{call PRTGetGroupList(?,?,?,?,?,?,?,?,?,?)}";

			String dummystr = "";
			String strData = null;
			final int USER_DB_ID_IDX = 1;
			final int USER_INDEX = 3;
			final int START_POS_IDX = 4;
			final int NO_OF_RECORDS_TO_FETCH_IDX = 5;
			final int GROUP_TYPE_IDX = 6;
			final int STATUS_IDX = 7;

			final int NO_OF_RECORDS_FETCHED_IDX = 8;
			final int TOTAL_NO_OF_RECORDS_IDX = 9;
			final int REFERENCE_CURSOR_IDX = 10;

			short userIndex = 0, startPos = 0, noRecFetch = 0;
			char groupType = 0;

			// Each empty numeric field defaults to "0" before parsing. A non-numeric or
			// out-of-range value, such as 40000 for a short, throws NumberFormatException and ends
			// as code -1012.
			dummystr = ((objParser.getValueOf("UserDBId")).equals("")) ? "0" : (objParser.getValueOf("UserDBId"));
			userDBId = Integer.parseInt(dummystr);
			dummystr = ((objParser.getValueOf("UserIndex")).equals("")) ? "0" : (objParser.getValueOf("UserIndex"));
			userIndex = Short.parseShort(dummystr);

			dummystr = ((objParser.getValueOf("StartPos")).equals("")) ? "0" : (objParser.getValueOf("StartPos"));
			startPos = Short.parseShort(dummystr);
			// An empty GroupType becomes "\0", whose first character is zero and is later bound as
			// NULL. Only the first character of a longer value is used.
			dummystr = ((objParser.getValueOf("GroupType")).equals("")) ? "\0" : (objParser.getValueOf("GroupType"));
			groupType = dummystr.charAt(0);
			dummystr = ((objParser.getValueOf("NoOfRecordsToFetch")).equals(""))
					? "0"
					: (objParser.getValueOf("NoOfRecordsToFetch"));
			noRecFetch = Short.parseShort(dummystr);
			// Clamps the page size into range using the batch size from ServerProperty. With a
			// batch size of 100, a request of 250 or -5 binds 100, while 0 and 40 pass through
			// unchanged.
			if (noRecFetch > ServerProperty.getReference().getBatchSize() || noRecFetch < 0)
				noRecFetch = ServerProperty.getReference().getBatchSize();
			cstmt = con.prepareCall(queryString);
			cstmt.setInt(USER_DB_ID_IDX, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// A user index or start position of zero or less is sent as a SMALLINT NULL rather
			// than as the number, so 0 and an empty field behave the same.
			if (userIndex > 0)
				cstmt.setShort(USER_INDEX, userIndex);
			else
				cstmt.setNull(USER_INDEX, Types.SMALLINT);
			if (startPos > 0)
				cstmt.setShort(START_POS_IDX, startPos);
			else
				cstmt.setNull(START_POS_IDX, Types.SMALLINT);
			cstmt.setShort(NO_OF_RECORDS_TO_FETCH_IDX, noRecFetch);
			if (groupType != 0)
				cstmt.setString(GROUP_TYPE_IDX, String.valueOf(groupType));
			else
				cstmt.setNull(GROUP_TYPE_IDX, Types.CHAR);
			cstmt.registerOutParameter(STATUS_IDX, Types.INTEGER);
			cstmt.registerOutParameter(NO_OF_RECORDS_FETCHED_IDX, Types.INTEGER);
			cstmt.registerOutParameter(TOTAL_NO_OF_RECORDS_IDX, Types.SMALLINT);
			cstmt.registerOutParameter(REFERENCE_CURSOR_IDX, OracleTypes.CURSOR);
			// setting query timeout
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			ResultSet rs = null;
			groupListOutput = new StringBuffer(500);
			groupListOutput.append(objXMLGen.createOutputFile("NGOGetGroupList"));
			int iStatus = cstmt.getInt(STATUS_IDX);
			// Status -50112 is reported as success, but the cursor is not read
			int retVal = 0;
			if (iStatus == -50112)
			{
				groupListOutput.append(objXMLGen.writeValueOf("Status", String.valueOf(0)));
				iStatus = 0;
				retVal = -50112;
			}
			else
			{
				groupListOutput.append(objXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			}
			// A non-negative status, including -50112 after its reset, writes both count elements.
			// A negative status writes only an Error element.
			if (iStatus >= 0)
			{

				if (retVal >= 0)
				{
					rs = (ResultSet) cstmt.getObject(REFERENCE_CURSOR_IDX);
					if (rs != null)
					{
						groupListOutput.append("<Groups>\n");
						while (rs.next())
						{
							// groupCount is the value reported as NoOfRecordsFetched, so it
							// reflects the rows actually read here. It stays 0 when the cursor is
							// null or skipped.
							groupCount++;
							groupListOutput.append("<Group>\n");
							// getShort returns 0 for a SQL NULL, so a NULL GroupIndex,
							// MainGroupIndex or OwnerIndex is written as 0. The string columns
							// instead check wasNull and pass null.
							groupListOutput.append(objXMLGen.writeValueOf("GroupIndex", String.valueOf(rs.getShort(1))));
							groupListOutput
									.append(objXMLGen.writeValueOf("MainGroupIndex", String.valueOf(rs.getShort(2))));
							strData = rs.getString(3);
							groupListOutput.append(
									objXMLGen.writeValueOf("GroupName", rs.wasNull() ? null : (strData.trim())));
							strData = rs.getString(4);
							groupListOutput.append(objXMLGen.writeValueOf("CreationDateTime",
									(rs.wasNull() ? null : (strData.trim()))));
							strData = rs.getString(5);
							groupListOutput.append(objXMLGen.writeValueOf("ExpiryDateTime",
									(rs.wasNull() ? null : (strData.trim()))));
							strData = rs.getString(6);
							groupListOutput.append(
									objXMLGen.writeValueOf("Privileges", (rs.wasNull() ? null : (strData.trim()))));
							groupListOutput
									.append(objXMLGen.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(7))));
							strData = rs.getString(8);
							groupListOutput.append(objXMLGen.writeValueOf("Comment",
									(rs.wasNull() ? null : (strData.trim()))));
							strData = rs.getString(9);
							// A NULL GroupType passes null, as the other columns do.
							groupListOutput.append(objXMLGen.writeValueOf("GroupType",
									(rs.wasNull() ? null : (strData.trim()))));
							strData = rs.getString(10);
							groupListOutput.append(objXMLGen.writeValueOf("OwnerName",
									(rs.wasNull() ? null : (strData.trim()))));
							// ParentGroupIndex is read as a string and trimmed, unlike the short
							// index columns above.
							strData = rs.getString(11);
							groupListOutput.append(objXMLGen.writeValueOf("ParentGroupIndex",
									(rs.wasNull() ? null : (strData.trim()))));
							groupListOutput.append("</Group>\n");
						}
						groupListOutput.append("</Groups>\n");
						rs.close();
					}
				}
				// NoOfRecordsFetched is the rows read on this page; TotalNoOfRecords is the
				// procedure's total count. Both are written after the Groups element.
				int totalRecordCount = (retVal >= 0) ? cstmt.getInt(TOTAL_NO_OF_RECORDS_IDX) : 0;
				// totalRecordCount falls back to 0 when the status was -50112, so that case
				// reports 0 for both counts.
				groupListOutput.append(
						objXMLGen.writeValueOf("NoOfRecordsFetched", String.valueOf(groupCount)));
				groupListOutput
						.append(objXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(totalRecordCount)));
			} else
				groupListOutput.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDBId)));
			groupListOutput.append(objXMLGen.closeOutputFile("NGOGetGroupList"));
		} catch (SQLException e) {
			// Unlike the other two calls in this package, SQL errors are not logged here. With
			// vendor code 0 the subject is built from the SQL state's JTSSQLError message plus the
			// state; any other code uses the driver's message.
			mainCode = -1003;
			if(e.getErrorCode()==0){
				subject = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			} else {
				subject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			mainCode = -1012;
		} catch (NullPointerException e) {
			mainCode = -1001;
		} catch (Exception e) {
			mainCode = -1000;
			subject = e.toString();
		} catch (Error e) {
			mainCode = -1000;
			subject = e.toString();
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {
			}
			// The exception is raised only after the close attempt, and a failed close is ignored.
			// The return below is reached only when nothing was caught, which means
			// groupListOutput has been built by then.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subject);
			}
		}
		return groupListOutput.toString();
	}
}
