/*
 * Reads a page of global index definitions for a user database by calling the stored procedure
 * PRTGetGlobalIndexList, and returns them as an XML reply. execute parses the request fields,
 * using defaults for empty values, and binds them along with DatabaseTransactionServer.hostName
 * before running the call. It then writes Status, the two record counts from the procedure, and
 * one Field element per cursor row between the generator's opening and closing tags. A negative
 * status, other than -50112, produces an Error element instead. Any caught exception is mapped to
 * a numeric code and rethrown as JTSException once the statement has been closed in finally.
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

public class NGOGetGlobalIndexList extends NGOServerInterface {

	public String execute(Connection con, XMLParser objParser, XMLGenerator objXMLGen) throws JTSException {
		int mainCode = 0;
		String subject = null;
		StringBuffer gIndexListOutput = null;
		CallableStatement cstmt = null;

		try {
			int iUserDBId = 0, iStatus = 0;
			short iStartPos = 0, iNoOfRecordsToFetch = 0,
					short_repeat_count = 0;
			String strData = null;
			char cAsciiOrUniCode = 0;
			char cIndexType = 0;

			final int USER_DB_ID_IDX = 1;
			final int OMNI_SERVER_IDX = 2;
			final int START_POS_IDX = 3;
			final int INDEX_TYPE_IDX = 4;
			final int ASCI_OR_UNICODE_FLAG_IDX = 5;
			final int NO_OF_RECORDS_TO_FETCH_IDX = 6;
			final int STATUS_IDX = 7;
			final int NO_OF_RECORDS_FETCHED_IDX = 8;
			final int TOTAL_NO_OF_RECORDS_IDX = 9;
			final int REFERENCE_CURSOR_IDX = 10;

			// Each empty numeric field defaults to "0". A non-numeric value, or a StartPos or
			// NoOfRecordsToFetch outside the short range such as 40000, throws
			// NumberFormatException, which the catch below turns into code -1012.
			strData = ((objParser.getValueOf("UserDBId")).equals("")) ? "0"
					: (objParser.getValueOf("UserDBId"));
			iUserDBId = Integer.parseInt(strData);

			// An empty IndexFlag becomes the string "\0", so charAt(0) yields char zero, which the
			// binding step later sends as SQL NULL. A longer value keeps only its first character,
			// so "AB" gives 'A'.
			strData = ((objParser.getValueOf("IndexFlag")).equals("")) ? "\0"
					: (objParser.getValueOf("IndexFlag"));
			cAsciiOrUniCode = strData.charAt(0);

			strData = ((objParser.getValueOf("IndexType")).equals("")) ? "\0"
					: (objParser.getValueOf("IndexType"));
			cIndexType = strData.charAt(0);

			strData = ((objParser.getValueOf("StartPos")).equals("")) ? "0"
					: objParser.getValueOf("StartPos");
			iStartPos = Short.parseShort(strData);

			strData = ((objParser.getValueOf("NoOfRecordsToFetch")).equals("")) ? "0"
					: (objParser.getValueOf("NoOfRecordsToFetch"));
			iNoOfRecordsToFetch = Short.parseShort(strData);

			// Caps the page at DatabaseTransactionServer.batchSize. With a batch size of 100, a
			// request for 250 binds 100 and a request for 30 binds 30. Any value below the batch
			// size, including a negative one, is passed through unchanged.
			short_repeat_count = (short) ((iNoOfRecordsToFetch < DatabaseTransactionServer.batchSize)
					? iNoOfRecordsToFetch
					: DatabaseTransactionServer.batchSize);

			cstmt = con.prepareCall("{call PRTGetGlobalIndexList(?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(USER_DB_ID_IDX, iUserDBId);
			cstmt.setString(OMNI_SERVER_IDX, DatabaseTransactionServer.hostName);
			cstmt.setShort(START_POS_IDX, iStartPos);

			// Char zero marks an absent IndexType, which is bound as a typed CHAR NULL rather than
			// as a string holding a NUL character.
			if (cIndexType != 0)
				cstmt.setString(INDEX_TYPE_IDX, String.valueOf(cIndexType));
			else
				cstmt.setNull(INDEX_TYPE_IDX, Types.CHAR);

			if (cAsciiOrUniCode != 0)
				cstmt.setString(ASCI_OR_UNICODE_FLAG_IDX, String.valueOf(cAsciiOrUniCode));
			else
				cstmt.setNull(ASCI_OR_UNICODE_FLAG_IDX, Types.CHAR);

			cstmt.setShort(NO_OF_RECORDS_TO_FETCH_IDX, short_repeat_count);
			cstmt.registerOutParameter(STATUS_IDX, Types.INTEGER);
			cstmt.registerOutParameter(NO_OF_RECORDS_FETCHED_IDX, Types.SMALLINT);
			cstmt.registerOutParameter(TOTAL_NO_OF_RECORDS_IDX, Types.INTEGER);
			cstmt.registerOutParameter(REFERENCE_CURSOR_IDX, OracleTypes.CURSOR);

			// Sets the statement's fetch-size hint to 50 rows, regardless of the requested page
			// size.
			short short_repeat_fetch_size = 50;
			cstmt.setFetchSize(short_repeat_fetch_size);

			String CabinetName = objParser.getValueOf("CabinetName");
			// The query timeout is looked up per cabinet, using the CabinetName from the request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(CabinetName));
			cstmt.execute();

			ResultSet rs = null;
			gIndexListOutput = new StringBuffer(500);
			gIndexListOutput.append(objXMLGen.createOutputFile("NGOGetGlobalIndexList"));
			iStatus = cstmt.getInt(STATUS_IDX);

			// Status -50112 is reported as success, but the cursor is not read
			int retVal = 0;
			if (iStatus == -50112)
			{
				gIndexListOutput.append(objXMLGen.writeValueOf("Status", String.valueOf(0)));
				iStatus = 0;
				retVal = -50112;
			}
			else
			{
				gIndexListOutput.append(objXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			}
			// This branch runs for every non-negative status, including -50112 after it has been
			// reset to 0, so both counts from the out parameters are written in either case.
			if (iStatus >= 0)
			{
				gIndexListOutput.append(objXMLGen.writeValueOf("NoOfRecordsFetched",
						String.valueOf(cstmt.getShort(NO_OF_RECORDS_FETCHED_IDX))));
				gIndexListOutput.append(objXMLGen.writeValueOf("TotalNoOfRecords",
						String.valueOf(cstmt.getInt(TOTAL_NO_OF_RECORDS_IDX))));

				if (retVal >= 0)
				{
					// The ref cursor out parameter comes back as a ResultSet. A null cursor writes
					// no GlobalIndexes element at all.
					rs = (ResultSet) cstmt.getObject(REFERENCE_CURSOR_IDX);

					if (rs != null)
					{
						gIndexListOutput.append("<GlobalIndexes>\n");
						while (rs.next())
						{
							gIndexListOutput.append("<Field>\n");
							gIndexListOutput.append(objXMLGen.writeValueOf("indexId", String.valueOf(rs.getInt(1))));
							// wasNull must be checked right after getString on the same column. A
							// NULL IndexName is passed to writeValueOf as null, while a NULL
							// IndexType or IndexFlag becomes the character '\0' turned into a
							// one-character string.
							strData = rs.getString(2);
							gIndexListOutput.append(objXMLGen.writeValueOf("IndexName", 
									(rs.wasNull() ? null : strData.trim())));
							strData = rs.getString(3);
							gIndexListOutput
									.append(objXMLGen.writeValueOf("IndexType", String.valueOf(rs.wasNull() ? '\0'
											: strData.charAt(0))));
							gIndexListOutput.append(objXMLGen.writeValueOf("IndexLength", String.valueOf(rs.getInt(4))));
							strData = rs.getString(5);
							gIndexListOutput
									.append(objXMLGen.writeValueOf("IndexFlag", String.valueOf(rs.wasNull() ? '\0'
											: strData.charAt(0))));
							// IndexValue is always written as an empty element, whatever the row
							// holds.
							gIndexListOutput.append(objXMLGen.writeValueOf("IndexValue", ""));
							gIndexListOutput.append("</Field>\n");
						}
						gIndexListOutput.append("</GlobalIndexes>\n");
						rs.close();
					}
				}
			}
			else
				gIndexListOutput.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, iUserDBId)));

			gIndexListOutput.append(objXMLGen.closeOutputFile("NGOGetGlobalIndexList"));

			// Closing the statement here and nulling the reference stops the finally block from
			// closing it a second time.
			cstmt.close();
			cstmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			// With vendor code 0, the subject is built only for SQL state 08S01. Any other state
			// leaves the subject null in the resulting JTSException.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					subject = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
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
			// The JTSException is thrown from finally after the close attempt, so the close is
			// tried on every error path. A failure during close is swallowed.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subject);
			}
		}
		return gIndexListOutput.toString();
	}
}
