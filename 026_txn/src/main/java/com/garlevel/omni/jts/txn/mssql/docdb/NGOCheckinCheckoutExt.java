/*
 * Runs a batch check-in or check-out of documents through the PRTCheckinCheckoutExt stored
 * procedure and returns the reply as an XML string. execute reads the request fields from the
 * parsed input, packs every Document element into one delimited text value, binds it with the
 * other parameters, and runs the call with a per-cabinet query timeout. It then reads up to three
 * results in order: a status row, the affected documents and the documents that failed, writing
 * each through the XMLGenerator. Any failure is logged and turned into a JTSException with a
 * numeric code after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Declares no fields of its own, so each call to execute works only on its arguments.
 */
public class NGOCheckinCheckoutExt extends NGOServerInterface {

	/**
	 * The return line is reached only when no handler set msgID, because the finally block throws
	 * otherwise, so a null buffer is never returned.
	 */
	public String execute(Connection con, XMLParser input, XMLGenerator output)
			throws JTSException {
		// msgID stays 0 on success; each catch sets it non-zero, and the finally block uses that
		// as its signal to throw.
		int msgID = 0;
		String msg = null;
		StringBuffer sOutputXML = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		int status = 0;
		int documentIndex = 0;
		String customDocumentIndex = null;
		String checkinStatus=null;
		float documentVersionNumber = 0;

		try {
			String cabinetName = input.getValueOf("CabinetName");
			// UserDBId must be present and numeric; a non-numeric value raises
			// NumberFormatException, reported as -1012.
			int userDBId = Integer.parseInt(input.getValueOf("UserDBId"));
			String currentDateTime = input.getValueOf("CurrentDateTime");
			// Only the first character of CheckInOutFlag is sent; an empty value throws
			// StringIndexOutOfBoundsException, which the generic handler reports as -1000.
			char checkInOutFlag = input.getValueOf("CheckInOutFlag").charAt(0);

			String listOfDocuments = "";
			int NoOfDocuments = input.getNoOfFields("Document");

			if (NoOfDocuments > 0) {
				int nodeType = 0;
				int startIndex = 0;
				int endIndex = 0;

				// Fields of a document are separated by Char255, documents by Char252
				StringBuffer tmp = new StringBuffer();

				// endIndex is not reset per document: each search for the next Document starts at
				// the running endIndex, and the value from getEndIndex is added to it, so the scan
				// moves forward through the request.
				for (int i = 0; i < NoOfDocuments; ++i) {
					startIndex = input.getStartIndex("Document", endIndex,
							nodeType);
					endIndex += input.getEndIndex("Document", startIndex,
							nodeType);

					String tmpDocumentIndex = input.getValueOf("DocumentIndex",
							startIndex, endIndex);
					// Empty numeric fields become "0" so the procedure always gets a number in
					// that slot; non-empty numeric values are trimmed, while the text fields below
					// are passed as given.
					tmp.append(tmpDocumentIndex.equals("") ? "0" : tmpDocumentIndex.trim());
					
					tmp.append(JTSConstant.Char255);

					String tmpImageIndex = input.getValueOf("ISIndex",
							startIndex, endIndex);
					// With no ISIndex both image slots are still written empty, so every record
					// keeps the same field count.
					if (tmpImageIndex.equals("")) {
						tmp.append((new StringBuffer()).append(JTSConstant.Char255)
								.append(JTSConstant.Char255).toString());
					} else {
						// ISIndex has the form "a#b": "12#3" fills the two slots with "12" and
						// "3", "12" alone leaves the second slot empty, and tokens after the
						// second are dropped.
						StringTokenizer st = new StringTokenizer(tmpImageIndex, "#");

						tmp.append((st.hasMoreTokens() ? st.nextToken() : ""));
						
						tmp.append(JTSConstant.Char255);

						tmp.append((st.hasMoreTokens() ? st.nextToken() : ""));
						
						tmp.append(JTSConstant.Char255);

						st = null;
					}

					tmp.append(input.getValueOf("VersionComment", startIndex,
							endIndex));
					tmp.append(JTSConstant.Char255);

					tmp.append(input.getValueOf("DocumentType", startIndex,
							endIndex));
					tmp.append(JTSConstant.Char255);

					String tmpNoOfPages = input.getValueOf("NoOfPages",
							startIndex, endIndex);
					tmp.append(tmpNoOfPages.equals("") ? "0" : tmpNoOfPages.trim());
					
					tmp.append(JTSConstant.Char255);

					String tmpDocumentSize = input.getValueOf("DocumentSize",
							startIndex, endIndex);
					tmp.append(tmpDocumentSize.equals("") ? "0" : tmpDocumentSize.trim());

					tmp.append(JTSConstant.Char255);

					tmp.append(input.getValueOf("CreatedByAppName", startIndex, endIndex));
					
					// Each record holds eight fields in fixed order with seven field separators
					// between them, and its last field is followed by the document separator.
					tmp.append(JTSConstant.Char252);
				}
				listOfDocuments = tmp.toString();
				tmp = null;
			}

			String tmpLimitCount = input.getValueOf("LimitCount");
			// Empty LimitCount means 0, and any value of 0 or less is later sent as NULL; a
			// non-numeric value raises -1012.
			int limitCount = tmpLimitCount.equals("") ? 0 : Integer
					.parseInt(tmpLimitCount);

			String tmpSupAnnotVersion = input.getValueOf("SupAnnotVersion");
			// The char value 0 marks that no SupAnnotVersion was given.
			char cSupAnnotVersion = tmpSupAnnotVersion.equals("") ? 0
					: tmpSupAnnotVersion.charAt(0);

			// Parameters are bound by position and must match the procedure's order: user, host
			// name, date time, flag, document list, limit, annotation version.
			cstmt = con.prepareCall("exec PRTCheckinCheckoutExt ?,?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			if (currentDateTime.equals("")) {
				// 1 is java.sql.Types.CHAR, so an empty date time is sent as a CHAR NULL.
				cstmt.setNull(3, 1);
			} else {
				cstmt.setString(3, currentDateTime);
			}

			cstmt.setString(4, String.valueOf(checkInOutFlag));

			if (!listOfDocuments.equals("")) {
				// The list is passed as a character stream whose length is the string's char
				// count; an empty list (no Document elements) goes as NULL.
				cstmt.setCharacterStream(5, new StringReader(listOfDocuments),
						listOfDocuments.length());
			} else {
				cstmt.setNull(5, 1);
			}

			if (limitCount <= 0) {
				// 4 is java.sql.Types.INTEGER.
				cstmt.setNull(6, 4);
			} else {
				cstmt.setInt(6, limitCount);
			}

			if (cSupAnnotVersion != 0) {
				// The flag character is sent followed by one space, so "A" is sent as "A ".
				cstmt
						.setString(7,
								(new StringBuffer())
										.append(String
												.valueOf(cSupAnnotVersion))
										.append(" ").toString());
			} else {
				cstmt.setNull(7, 1);
			}

			cstmt.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(cabinetName));
			cstmt.execute();

			// The first result set carries the status in its first column; if it is absent or has
			// no row, status stays 0 and is reported as success.
			rs = cstmt.getResultSet();

			sOutputXML = new StringBuffer(500);
			sOutputXML.append(output.createOutputFile("NGOCheckinCheckoutExt"));

			if (rs != null) {
				if (rs.next()) {
					status = rs.getInt(1);
				}
				rs = null;
			}

			sOutputXML.append(output.writeValueOf("Status", String
					.valueOf(status)));

			// A non-zero status adds Error text looked up for that code over the same connection.
			if (status != 0) {
				sOutputXML.append(output.writeValueOf("Error", JTSDBError
						.getMessage(status, con, userDBId)));
			}

			// A negative status ends the reply after Status and Error; zero or positive still
			// lists documents, so a positive code can carry both an error and results.
			if (status >= 0) {
				
				sOutputXML.append("<Documents>\n");

				// Results must be read in this order: getMoreResults closes the current result set
				// and moves to the next, so documents come second and failures third.
				if (cstmt.getMoreResults()) {
					
					rs = cstmt.getResultSet();
					// Columns are read by position and several positions are skipped, so any
					// change to the procedure's column order changes which value lands in each
					// element.
					while (rs.next()) 
					{
						sOutputXML.append("<Document>\n");

						sOutputXML.append(output.writeValueOf(
								"ParentFolderIndex", String
										.valueOf(rs.getInt(1))));
						sOutputXML.append(output.writeValueOf(
								"DocumentIndex", String.valueOf(rs
										.getInt(2))));
						sOutputXML.append(output.writeValueOf(
								"DocumentVersionNo", String.valueOf(rs
										.getFloat(3))));

						// getString followed by wasNull tests that same column, so a SQL NULL is
						// written as a null value and anything else is trimmed.
						String tmpStr = rs.getString(5);
						sOutputXML.append(output.writeValueOf(
								"DocumentName", rs.wasNull() ? null
										: tmpStr.trim()));
						sOutputXML.append(output.writeValueOf(
								"OwnerIndex", String.valueOf(rs
										.getShort(6))));

						tmpStr = rs.getString(7);
						sOutputXML
								.append(output.writeValueOf(
										"CreationDateTime",
										rs.wasNull() ? null : tmpStr
												.trim()));

						tmpStr = rs.getString(8);
						sOutputXML
								.append(output.writeValueOf(
										"RevisedDateTime",
										rs.wasNull() ? null : tmpStr
												.trim()));

						tmpStr = rs.getString(9);
						sOutputXML
								.append(output.writeValueOf(
										"AccessDateTime",
										rs.wasNull() ? null : tmpStr
												.trim()));

						sOutputXML.append(output.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(10))));
						
						tmpStr = rs.getString(11);
						sOutputXML.append(output.writeValueOf("VersionFlag", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(12);
						sOutputXML.append(output.writeValueOf("AccessType", rs.wasNull() ? null : tmpStr.trim()));
						

						tmpStr = rs.getString(13);
						sOutputXML.append(output.writeValueOf("DocumentType", rs.wasNull() ? null : tmpStr.trim()));
						

						// getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 from
						// NULL here.
						int int_tmpStr = rs.getInt(14);
						sOutputXML.append(output.writeValueOf("CreatedByApp", rs.wasNull() ? null : String.valueOf(int_tmpStr)));
									
						// ISIndex is rebuilt as "a#b#" from columns 16 and 17, so 12 and 3 give
						// "12#3#"; the null test when writing checks column 17 only, so a null
						// column 16 still gives "#3#".
						tmpStr = rs.getString(16);
						StringBuffer imageIndexTmp = new StringBuffer();
						imageIndexTmp.append(rs.wasNull() ? "" : tmpStr.trim());
						imageIndexTmp.append("#");

						tmpStr = rs.getString(17);
						imageIndexTmp.append(rs.wasNull() ? "" : tmpStr.trim());
						imageIndexTmp.append("#");
						
						sOutputXML.append(output.writeValueOf("ISIndex", rs.wasNull() ? null : imageIndexTmp.toString()));

						tmpStr = null;
						imageIndexTmp = null;

						sOutputXML.append(output.writeValueOf("NoOfPages", String.valueOf(rs.getInt(18))));
						sOutputXML.append(output.writeValueOf("DocumentSize", String.valueOf(rs.getInt(19))));
						sOutputXML.append(output.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(20))));

						tmpStr = rs.getString(21);
						sOutputXML.append(output.writeValueOf("ODMADocumentIndex", rs.wasNull() ? null : tmpStr.trim()));
						

						tmpStr = rs.getString(22);
						sOutputXML.append(output.writeValueOf("EnableLog", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(23);
						sOutputXML.append(output.writeValueOf("DocumentLock", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(25);
						sOutputXML.append(output.writeValueOf("Comment", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(26);
						sOutputXML.append(output.writeValueOf("Author", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(27);
						StringBuffer txt_tmp = new StringBuffer();
						txt_tmp.append(rs.wasNull() ? "" : tmpStr.trim());
						txt_tmp.append("#");

						tmpStr = rs.getString(28);
						txt_tmp.append(rs.wasNull() ? null : tmpStr.trim());
						txt_tmp.append("#");

						// TextISIndex follows the same "a#b#" form from columns 27 and 28 and is
						// written as null only when column 28 is null.
						sOutputXML.append(output.writeValueOf("TextISIndex", rs.wasNull() ? null : txt_tmp.toString()));
						
						tmpStr = rs.getString(29);
						sOutputXML.append(output.writeValueOf("FTSFlag", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(30);
						sOutputXML.append(output.writeValueOf("DocStatus", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(31);
						sOutputXML.append(output.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(32);
						sOutputXML.append(output.writeValueOf("FinalizedFlag", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(33);
						sOutputXML.append(output.writeValueOf("FinalizedDateTime", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(35);
						sOutputXML.append(output.writeValueOf("CheckoutStatus", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(38);
						sOutputXML.append(output.writeValueOf("ACL", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(40);
						sOutputXML.append(output.writeValueOf("ACLMoreFlag", rs.wasNull() ? null : tmpStr.trim()));

						tmpStr = rs.getString(41);
						sOutputXML.append(output.writeValueOf("CreatedByAppName", rs.wasNull() ? null : tmpStr.trim()));
						

						tmpStr = rs.getString(42);
						sOutputXML.append(output.writeValueOf("ThumbNailFlag", rs.wasNull() ? null : tmpStr.trim()));

						sOutputXML.append("</Document>\n");
					}

					rs = null;
				}

				sOutputXML.append("</Documents>\n");

				// The failures set is read only if a third result exists; otherwise no
				// FailedDocuments element is written, not even an empty one.
				if (cstmt.getMoreResults()) {
					rs = cstmt.getResultSet();
					sOutputXML.append("<FailedDocuments>\n");
					while (rs.next()) {
						sOutputXML.append("<FailedDocument>\n");
						sOutputXML.append(output.writeValueOf("DocumentIndex",String.valueOf(rs.getInt(1))));
						sOutputXML.append(output.writeValueOf("Status", String.valueOf(rs.getInt(2))));
						sOutputXML.append("</FailedDocument>\n");
					}
					rs = null;
					sOutputXML.append("</FailedDocuments>\n");
				}
			}

			sOutputXML.append(output.closeOutputFile("NGOCheckinCheckoutExt"));
			

		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("",se);
			msgID = -1003;
			// With no vendor error code the message is built from the SQL state, so state 42000
			// gives the JTSSQLError text followed by "(SQL State : 42000)".
			if (se.getErrorCode() == 0) {
				msg = (new StringBuffer())
						.append((new JTSSQLError(se.getSQLState()))
								.getMessage()).append("(SQL State : ").append(
								se.getSQLState()).append(")").toString();
			} else
				msg = se.getMessage();
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// msg stays null for this code and for -1001, so the JTSException carries only the
			// number.
			msgID = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			msgID = -1001;
		} catch (Exception exc) {
			DatabaseTransactionServer.errorlog.debug("",exc);
			msgID = -1000;
			msg = exc.toString();
		} catch (Error err) {
			// Errors are caught as well, so even these reach the caller as a JTSException with
			// -1000.
			DatabaseTransactionServer.errorlog.debug("",err);
			msgID = -1000;
			msg = err.toString();
		} finally {
			try {
				// Close failures are ignored so they cannot replace the JTSException thrown next;
				// under JDBC, closing the statement also closes its current result set.
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (Exception e) {
			}
			if (msgID != 0) {
				throw new JTSException(msgID, msg);
			}
		}
		return sOutputXML.toString();
	}
}
