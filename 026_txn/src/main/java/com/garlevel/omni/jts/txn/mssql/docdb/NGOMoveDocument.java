/*
 * Calls the PRTMoveDocument stored procedure for one document index and destination folder index,
 * and renders its result as an XML reply. Request values come from the XML parser, and empty ones
 * are bound as SQL NULL. The procedure's result sets are then read strictly in order: a status
 * row, then document, owner, keyword, up to six global-index field sets and a deleted-image list.
 * A non-negative status yields the full document description, and negative ones yield error
 * details. Failures are logged and rethrown as a JTSException with a numeric code once the
 * statement has been closed.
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

/**
 * Server transaction whose whole work is done by the four-argument execute; it keeps no state
 * between calls.
 */
public class NGOMoveDocument extends NGOServerInterface {

	/**
	 * Delegates to the four-argument form with 'Y' as the humanDocReq character.
	 */
	public String execute(Connection con, XMLParser objXMLParser,
			XMLGenerator objXMLGenerator) throws JTSException {
		return execute(con, objXMLParser, objXMLGenerator, 'Y');
	}

	/**
	 * Returns the reply XML built from the procedure's result sets. Any SQL, parse or runtime
	 * failure is turned into a JTSException thrown from the finally block instead of a return
	 * value.
	 */
	public String execute(Connection con, XMLParser objXMLParser,
			XMLGenerator objXMLGenerator, char humanDocReq) throws JTSException {
		// retCode first takes the second ISIndex number so it can be bound as parameter 13, and is
		// later replaced by the status from the first result set when that set has a row; i counts
		// the field result sets.
		int errCode = 0, retCode = 0, i = 0;
		String errDesc = null, currDateTime = null;
		StringBuffer outputXML = null;
		CallableStatement cStmt = null;
		ResultSet rsFldList = null;
		try {
			String cabinetName = objXMLParser.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(objXMLParser
										.getValueOf("UserDBId"));
			currDateTime	= objXMLParser.getValueOf("CurrentDateTime");
			int documentIndex = Integer.parseInt(objXMLParser
					.getValueOf("DocumentIndex"));
			int destFolderIndex = Integer.parseInt(objXMLParser
					.getValueOf("DestFolderIndex"));
			String parentFolderIndexStr = objXMLParser
					.getValueOf("ParentFolderIndex");
			// An empty ParentFolderIndex becomes -2. Every value above -2 is bound, so -1 is still
			// sent as a number, while -2 is sent as NULL.
			int parentFolderIndex = parentFolderIndexStr.equals("") ? -2
					: Integer.parseInt(parentFolderIndexStr);
			String str = objXMLParser.getValueOf("NameLength");
			// Missing or non-positive lengths are bound as NULL further down; a non-numeric value
			// throws NumberFormatException and ends as code -1012.
			int nameLength = (str.equals("")) ? 0 : Integer.parseInt(str);
			str = objXMLParser.getValueOf("DeleteReferenceAlsoFlag");
			// Only the first character of each flag is kept, so "Yes" is sent as "Y"; (char) 0
			// marks an absent flag and is bound as NULL.
			char deleteRefAlsoFlag = (str.equals("")) ? (char) 0
					: str.charAt(0);
			str = objXMLParser.getValueOf("DuplicateName");
			char duplicateName = (str.equals("")) ? (char) 0 : str.charAt(0);
			str = objXMLParser.getValueOf("RightsFlag");
			char rightsFlagStr = (str.equals("")) ? (char) 0 : str.charAt(0);
			
			// Fourteen placeholders, bound by position in the order the procedure declares them,
			// so the setter indexes below must stay in step with it.
			cStmt = con.prepareCall("exec PRTMoveDocument ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			cStmt.setInt(1, userDBId);
			// Parameter 2 is the server's own host name, not a value from the request.
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			if (!currDateTime.equals(""))
			{
				cStmt.setString(3, currDateTime);
			}
			else
			{
				cStmt.setNull(3, java.sql.Types.CHAR);
			}
			cStmt.setInt(4, documentIndex);
			cStmt.setInt(5, destFolderIndex);
			if (parentFolderIndex > -2)
				cStmt.setInt(6, parentFolderIndex);
			else
				cStmt.setNull(6, java.sql.Types.INTEGER);
			if (nameLength <= 0)
				cStmt.setNull(7, java.sql.Types.INTEGER);
			else
				cStmt.setInt(7, nameLength);
			if (deleteRefAlsoFlag != 0)
				cStmt.setString(8, String.valueOf(deleteRefAlsoFlag));
			else
				cStmt.setNull(8, java.sql.Types.CHAR);
			if (duplicateName != 0)
				cStmt.setString(9, String.valueOf(duplicateName));
			else
				cStmt.setNull(9, java.sql.Types.CHAR);
			if (rightsFlagStr != 0)
				cStmt.setString(10, String.valueOf(rightsFlagStr));
			else
				cStmt.setNull(10, java.sql.Types.CHAR);

			// A one-character document name is trimmed and padded with a space
			str = objXMLParser.getValueOf("DocumentName");
			if (str.equals("")) {
				cStmt.setNull(11, java.sql.Types.CHAR);
			} else {				
				// Names of any other length are trimmed before binding, so " Report " is sent as
				// "Report".
				if (str.length() != 1)
					cStmt.setString(11, str.trim());
				else
				{					
					// Example: "A" is sent as "A ", and a single blank becomes "" and then " ".
					str = str.trim();
					StringBuffer strBuff = new StringBuffer();
					strBuff.append(str);					
					strBuff.append(" ");
					str = strBuff.toString();
					cStmt.setString(11, str);
				}
			}
			// ISIndex is expected as "number#number" with an optional trailing '#'. For example,
			// "12#34#" binds 12 to parameter 12 and 34 to parameter 13, and "12#34" gives the same
			// result.
			str = objXMLParser.getValueOf("ISIndex");
			if (!str.equals("")) {
				// Without any '#', j is -1 and substring(0, -1) throws, which the generic handler
				// reports as code -1000.
				int j = str.indexOf('#');
				int uniqueInt = Integer.parseInt(str.substring(0, j));
				cStmt.setInt(12, uniqueInt);
				str = str.substring(j + 1);
				j = str.indexOf('#');
				retCode = (j != -1) ? Integer.parseInt(str.substring(0, j))
						: Integer.parseInt(str);
				cStmt.setInt(13, retCode);
			} else {
				cStmt.setNull(12, java.sql.Types.INTEGER);
				cStmt.setNull(13, java.sql.Types.INTEGER);
			}
			str = objXMLParser.getValueOf("TransactionRequired");
			char transId = (str.equals("")) ? (char) 0 : str.charAt(0);
			if (transId != 0)
				cStmt.setString(14, String.valueOf(transId));
			else
				cStmt.setNull(14, java.sql.Types.CHAR);
			// Timeout is looked up per cabinet, so the same transaction can run under different
			// limits in different cabinets.
			cStmt.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(cabinetName));
			cStmt.execute();
			// The first result set holds the status in column 1; its remaining columns are read
			// below, depending on that status.
			rsFldList = cStmt.getResultSet();
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGenerator
					.createOutputFile("NGOMoveDocument"));
			// When the procedure returns no rows here, retCode keeps the value it already held.
			if (rsFldList != null && (rsFldList.next()))
				retCode = rsFldList.getInt(1);

			outputXML.append(objXMLGenerator.writeValueOf("Status",
					String.valueOf(retCode)));
			// A non-negative status means success: column 2 of the status row gives the caller's
			// rights, and the later result sets are read in the fixed order the procedure emits
			// them.
			if (retCode >= 0) {
				outputXML.append(objXMLGenerator.writeValueOf("LoginUserRights",
						rsFldList.getString(2)));
				// getMoreResults closes the previous result set, so each set must be fully read
				// before moving to the next one.
				if (cStmt.getMoreResults()) // ResultSet for Document
				{
					ResultSet rsDocument = cStmt.getResultSet();
					outputXML.append("<Document>");
					if (rsDocument.next()) {
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"ParentFolderIndex",
										String.valueOf(rsDocument.getInt(1))));
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocOrderNo",
										String.valueOf(rsDocument.getInt(2))));
						outputXML.append(objXMLGenerator.writeValueOf(
								"DocumentIndex",
								String.valueOf(rsDocument.getInt(3))));
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocumentVersionNo",
										String.valueOf(rsDocument.getInt(4))));
						// Column indexes skip columns the reply does not use. wasNull must be
						// called right after the getString it refers to, and that is why each
						// value is read into a local first.
						String docName = rsDocument.getString(6);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocumentName",
										rsDocument.wasNull() ? null : docName
												.trim()));
						String creationDateTime = rsDocument.getString(8);
						outputXML.append(objXMLGenerator.writeValueOf(
								"CreationDateTime",
								rsDocument.wasNull() ? null : creationDateTime
										.trim()));
						String revisedDateTime = rsDocument.getString(9);
						outputXML.append(objXMLGenerator.writeValueOf(
								"RevisedDateTime",
								rsDocument.wasNull() ? null : revisedDateTime
										.trim()));
						String accessDateTime = rsDocument.getString(10);
						outputXML.append(objXMLGenerator.writeValueOf(
								"AccessDateTime",
								rsDocument.wasNull() ? null : accessDateTime
										.trim()));
						String versionFlag = rsDocument.getString(12);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"VersionFlag",
										rsDocument.wasNull() ? null
												: versionFlag.trim()));
						String docType = rsDocument.getString(14);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocumentType",
										rsDocument.wasNull() ? null : docType
												.trim()));
						// 1st ISIndex mayBe Null
						int temp = rsDocument.getInt(17);
						// The two ISIndex columns are joined as "first#second", so 12 and 34 give
						// "12#34" with no trailing '#'. If either column is NULL, the whole value
						// is written as null.
						String ISIndex = (rsDocument.wasNull()) ? null
								: ((new StringBuffer()).append(temp).append("#"))
										.toString();
						// 2nd
						temp = rsDocument.getInt(18);
						ISIndex = (rsDocument.wasNull() || ISIndex == null) ? null
								: ISIndex + temp;
						outputXML.append(objXMLGenerator.writeValueOf(
								"ISIndex", ISIndex));
						// NoOfPages and DocumentSize use getInt, so a NULL column comes out as "0"
						// rather than null.
						temp = rsDocument.getInt(19);
						outputXML.append(objXMLGenerator.writeValueOf(
								"NoOfPages", String.valueOf(temp)));
						temp = rsDocument.getInt(20);
						outputXML.append(objXMLGenerator.writeValueOf(
								"DocumentSize", String.valueOf(temp)));
						// Column 23 is reported under the EnableLog tag.
						String docIsnotDeleted = rsDocument.getString(23);
						outputXML.append(objXMLGenerator.writeValueOf(
								"EnableLog",
								rsDocument.wasNull() ? null
										: docIsnotDeleted.trim()));
						String docLock = rsDocument.getString(24);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocumentLock",
										rsDocument.wasNull() ? null : docLock
												.trim()));
						String comments = rsDocument.getString(26);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"Comment",
										rsDocument.wasNull() ? null : comments
												.trim()));
						String author = rsDocument.getString(27);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"Author",
										rsDocument.wasNull() ? null : author
												.trim()));
						String ftsFlag = rsDocument.getString(30);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"FTSFlag",
										rsDocument.wasNull() ? null : ftsFlag
												.trim()));
						String docStat = rsDocument.getString(31);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"DocStatus",
										rsDocument.wasNull() ? null : docStat
												.trim()));
						String expDateTime = rsDocument.getString(32);
						outputXML.append(objXMLGenerator.writeValueOf(
								"ExpiryDateTime",
								rsDocument.wasNull() ? null : expDateTime
										.trim()));
						String finalizedFlag = rsDocument.getString(33);
						outputXML.append(objXMLGenerator.writeValueOf(
								"FinalizedFlag",
								rsDocument.wasNull() ? null : finalizedFlag
										.trim()));
						String finalizedDateTime = rsDocument.getString(34);
						outputXML.append(objXMLGenerator.writeValueOf(
								"FinalizedDateTime",
								rsDocument.wasNull() ? null : finalizedDateTime
										.trim()));
						String checkoutStatus = rsDocument.getString(36);
						outputXML.append(objXMLGenerator.writeValueOf(
								"CheckoutStatus",
								rsDocument.wasNull() ? null : checkoutStatus
										.trim()));
						String usefulInfo = rsDocument.getString(38);
						outputXML.append(objXMLGenerator.writeValueOf(
								"UsefulInfo",
								rsDocument.wasNull() ? null : usefulInfo.trim()));
						String acl = rsDocument.getString(39);
						outputXML.append(objXMLGenerator.writeValueOf(
								"ACL", rsDocument.wasNull() ? null : acl.trim()));
						String createdByAppNamestr = rsDocument.getString(42);

						outputXML.append(objXMLGenerator.writeValueOf(
								"CreatedByAppName",
								rsDocument.wasNull() ? null
										: createdByAppNamestr.trim()));
						String pullPrintFlag = rsDocument.getString(43);

						outputXML.append(objXMLGenerator.writeValueOf(
								"PullPrintFlag",
								rsDocument.wasNull() ? null : pullPrintFlag
										.trim()));
					}
				}
				// Owner fields come from a separate result set; only its first row is used.
				if (cStmt.getMoreResults()) // ResultSet for Owner
				{
					ResultSet rsOwner = cStmt.getResultSet();
					if (rsOwner.next()) {
						String OwnerIndex = rsOwner.getString(1);
						outputXML
								.append(objXMLGenerator.writeValueOf("Owner",
										rsOwner.wasNull() ? null : OwnerIndex
												.trim()));
						String LockByUser = rsOwner.getString(2);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"LockByUser",
										rsOwner.wasNull() ? null : LockByUser
												.trim()));
						String FinalizedBy = rsOwner.getString(4);
						outputXML.append(objXMLGenerator.writeValueOf(
								"FinalizedBy",
								rsOwner.wasNull() ? null : FinalizedBy.trim()));
						String CheckoutBy = rsOwner.getString(5);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"CheckOutBy",
										rsOwner.wasNull() ? null : CheckoutBy
												.trim()));
						String DataDefName = rsOwner.getString(8);
						outputXML.append(objXMLGenerator.writeValueOf(
								"DataDefName",
								rsOwner.wasNull() ? null : DataDefName.trim()));
					}
				}
				// Each keyword row becomes one Keyword element inside a single Keywords wrapper.
				if (cStmt.getMoreResults()) // ResultSet for Keywords
				{
					ResultSet rsKeywords = cStmt.getResultSet();
					outputXML.append("<Keywords>");
					while (rsKeywords.next()) {
						String keyword = rsKeywords.getString(1);
						outputXML
								.append(objXMLGenerator.writeValueOf(
										"Keyword",
										rsKeywords.wasNull() ? null : keyword
												.trim()));
					}
					outputXML.append("</Keywords>");
				}
				outputXML.append("<GlobalIndexes>\n");
				outputXML.append("<Fields>\n");
				// Global index fields arrive in up to six result sets
				for (i = 0; i < 6; i++) {
					if (cStmt.getMoreResults()) // ResultSet for FieldList
					{
						rsFldList = cStmt.getResultSet();
						while (rsFldList.next()) {
							outputXML.append("<Field>\n");
							outputXML.append(objXMLGenerator.writeValueOf(
									"IndexId",
									String.valueOf(rsFldList.getInt(1))));
							String indexName = rsFldList.getString(2);
							outputXML
									.append(objXMLGenerator.writeValueOf(
											"IndexName",
											rsFldList.wasNull() ? null
													: indexName.trim()));
							String indexType = rsFldList.getString(3);
							// wasNull still refers to column 3 on the next statement because no
							// column is read in between, so IType and the written IndexType agree.
							char IType = (rsFldList.wasNull()) ? (char) 0
									: indexType.charAt(0);
							outputXML
									.append(objXMLGenerator.writeValueOf(
											"IndexType",
											String.valueOf(rsFldList
													.wasNull() ? (char) 0
													: indexType.charAt(0))));
							outputXML
									.append(objXMLGenerator.writeValueOf(
											"IndexLength",
											String.valueOf(rsFldList.getInt(4))));
							String indexFlag = rsFldList.getString(5);
							outputXML
									.append(objXMLGenerator.writeValueOf(
											"IndexFlag",
											String.valueOf(rsFldList
													.wasNull() ? (char) 0
													: indexFlag.charAt(0))));
							String fValue = null;
							// For type 'F' the raw text is reformatted by the generator's
							// getfloatValue; every other type is only trimmed.
							if (IType == 'F') {
								String floatValue = rsFldList.getString(6);
								fValue = (rsFldList.wasNull()) ? null
										: objXMLGenerator
												.getfloatValue(floatValue);
							} else {
								String temp = rsFldList.getString(6);
								fValue = (rsFldList.wasNull()) ? null : temp
										.trim();
							}
							outputXML.append(objXMLGenerator.writeValueOf(
									"ImageValue", fValue));
							outputXML.append("</Field>\n");
						}
					}
				}
				outputXML.append("</Fields>\n");
				outputXML.append("</GlobalIndexes>\n");
				// Each deleted image is written as "first#second#" with a trailing '#'. For
				// example, 7 and 3 give "7#3#".
				if (cStmt.getMoreResults()) // ResultSet for DelImagesList
				{
					ResultSet rsDelImageList = cStmt.getResultSet();
					while (rsDelImageList.next()) {
						outputXML.append(objXMLGenerator.writeValueOf(
								"DelImageIndex",
								(new StringBuffer().append(
										String.valueOf(rsDelImageList.getInt(1)))
										.append('#').append(
												String.valueOf(rsDelImageList
														.getInt(2))).append('#'))
										.toString()));
					}
				}
				outputXML.append("</Document>");
			} else if (retCode == -50021 || retCode == -50026
					|| retCode == -50147 || retCode == -50190) {
				// These four statuses carry lock details in the status row: column 2, narrowed to
				// short, and column 3 as a message. Column 3 doubles as the Error text when
				// present, and otherwise the text is looked up from the status code.
				outputXML.append(objXMLGenerator.writeValueOf(
						"LockByUser",
						String.valueOf((short) rsFldList.getInt(2))));
				String rightsFlag1 = rsFldList.getString(3);
				outputXML.append(objXMLGenerator.writeValueOf(
						"LockMessage",
						rsFldList.wasNull() ? null : rightsFlag1.trim()));
				if (rightsFlag1 != null)
					outputXML.append(objXMLGenerator.writeValueOf("Error",
							rightsFlag1));
				else
					outputXML.append(objXMLGenerator.writeValueOf("Error",
							JTSDBError.getMessage(retCode, con, userDBId)));
			} else {
				// Any other negative status gets only a message looked up from the code for this
				// user's database id.
				outputXML.append(objXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(retCode, con, userDBId)));
			}
			outputXML.append(objXMLGenerator.closeOutputFile("NGOMoveDocument"));
		} catch (SQLException sqle) {
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			// A vendor error code of 0 gives no useful message, so the text is taken from
			// JTSSQLError for the SQL state and the state is added in brackets.
			if (sqle.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqle.getSQLState());
				errDesc = new StringBuffer().append(sqlError.getMessage())
						.append("(SQL State : ").append(sqle.getSQLState())
						.append(")").toString();
			} else
				errDesc = sqle.getMessage();
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// NumberFormatException and NullPointerException set only a code; errDesc stays null
			// in the thrown JTSException.
			errCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch (Exception exception) {
			DatabaseTransactionServer.errorlog.debug("", exception);
			errCode = -1000;
			errDesc = exception.toString();
		} catch (Error error) {
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1000;
			errDesc = error.toString();
		} finally {
			// Closing the statement first means it is released whether the call succeeded or
			// failed; an exception while closing is ignored so it cannot hide the original error
			// code.
			try {
				if (cStmt != null)
					cStmt.close();
			} catch (Exception exception) {
			}
			// Throwing here, after the catches have set errCode, is what stops a failed call from
			// reaching the return below.
			if (errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		// Reached only when errCode is still 0, which means outputXML has been built.
		return outputXML.toString();
	}
}
