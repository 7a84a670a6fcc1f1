/*
 * Moves a batch of documents into a destination folder by calling the PRTMoveDocumentExt stored
 * procedure, then turns its outputs into an XML reply. execute reads the request fields from the
 * parser and binds them as inputs. It packs the Document list into one delimited character stream
 * and registers the status code, two result-set outputs and the lock outputs before running the
 * call. The returned status decides which sections are written: lock details for four negative
 * codes, an Error for any non-zero code, FailedDocuments for positive codes, and the moved
 * Documents whenever the status is not negative. Java-side failures become JTSException codes
 * after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOMoveDocumentExt extends NGOServerInterface
{

	/**
	 * Returns the whole XML reply as a string. Every caught Exception or Error instead becomes a
	 * JTSException thrown from the finally block, so a caller never gets a partial reply.
	 */
	public String execute(Connection con, XMLParser objInputXMLParser, XMLGenerator objXMLGenerator)
			throws JTSException
	{
		// intMainCode stays zero on success, and each catch sets it to a negative code for the
		// finally block; intStandardCode holds the procedure's own status, read from output 9.
		int intMainCode = 0;
		int intStandardCode = 0;
		String strAdditionalError = null;

		int userDBId = 0;
		Object objError = null;
		StringBuffer op = null;
		CallableStatement cstmt = null;
		int i = 0;
		String tempStr = "";

		try
		{
			i = objInputXMLParser.getNoOfFields("Document");
			if (i > 0)
			{
				op = new StringBuffer(100);
				op.append(objInputXMLParser.getFirstValueOf("DocumentIndex"));
				op.append(JTSConstant.Char255);
				op.append(objInputXMLParser.getFirstValueOf("ParentFolderIndex"));
				op.append(JTSConstant.Char252);

				while (i > 1)
				{
					op.append(objInputXMLParser.getNextValueOf("DocumentIndex"));
					op.append(JTSConstant.Char255);
					op.append(objInputXMLParser.getNextValueOf("ParentFolderIndex"));
					op.append(JTSConstant.Char252);
					i--;
				}
			} else
			{
				op = new StringBuffer();
			}

			// Thirteen placeholders: 1 to 8 are inputs, 9 is the status, 10 and 11 are read back
			// as result sets of moved and failed documents, and 12 and 13 give the lock holder and
			// lock message. The indexes used below must keep matching the procedure's parameter
			// order.
			cstmt = con.prepareCall("{call PRTMoveDocumentExt(?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Setting UserDBId in Stored Procedure
			userDBId = Integer.parseInt(objInputXMLParser.getValueOf("UserDBId"));
			// parseInt throws NumberFormatException for an empty or non-numeric UserDBId, which
			// maps to -1012; userDBId is kept because JTSDBError uses it to look up error text
			// later.
			cstmt.setInt(1, userDBId);

			// Setting ComputerName in Stored Procedure
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// Setting CurrentDateTime in Stored Procedure
			tempStr = objInputXMLParser.getValueOf("CurrentDateTime");
			// An empty field counts as absent and is bound as SQL NULL rather than as an empty
			// string; the optional inputs below repeat this pattern.
			if (tempStr.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, tempStr);

			// Setting DestFolderIndex in Stored Procedure
			cstmt.setInt(4, Integer.parseInt(objInputXMLParser.getValueOf("DestFolderIndex")));

			// Setting NameLength in Stored Procedure
			tempStr = objInputXMLParser.getValueOf("NameLength");
			// NameLength is trimmed before parsing, so surrounding spaces are accepted, but any
			// other non-numeric text aborts the call with -1012.
			if (tempStr.equals(""))
				cstmt.setNull(5, java.sql.Types.CHAR);
			else
				cstmt.setInt(5, Integer.parseInt(tempStr.trim()));

			// Setting DeleteReferenceAlsoFlag in Stored Procedure
			tempStr = objInputXMLParser.getValueOf("DeleteReferenceAlsoFlag");
			if (tempStr.equals(""))
				cstmt.setNull(6, java.sql.Types.CHAR);
			else
				cstmt.setString(6, tempStr);

			// Setting DuplicateName in Stored Procedure
			tempStr = objInputXMLParser.getValueOf("DuplicateName");
			if (tempStr.equals(""))
				cstmt.setNull(7, java.sql.Types.CHAR);
			else
				cstmt.setString(7, tempStr);

			// Setting Documents in Stored Procedure
			i = objInputXMLParser.getNoOfFields("Document");
			if (i > 0)
			{
				// Each Document entry adds DocumentIndex, Char255, ParentFolderIndex and Char252,
				// in that order. For example, entries (10, 3) and (11, 4) give 10, Char255, 3,
				// Char252, 11, Char255, 4, Char252, with getFirstValueOf and getNextValueOf
				// walking the entries in order.
				op = new StringBuffer(100);
				op.append(objInputXMLParser.getFirstValueOf("DocumentIndex"));
				op.append(JTSConstant.Char255);
				op.append(objInputXMLParser.getFirstValueOf("ParentFolderIndex"));
				op.append(JTSConstant.Char252);

				// The first pair is already appended, so the loop runs i - 1 times: with i = 3 it
				// appends two more pairs.
				while (i > 1)
				{
					op.append(objInputXMLParser.getNextValueOf("DocumentIndex"));
					op.append(JTSConstant.Char255);
					op.append(objInputXMLParser.getNextValueOf("ParentFolderIndex"));
					op.append(JTSConstant.Char252);
					i--;
				}
				// The list goes in as a character stream whose declared length is the string's
				// length; when the request has no Document entries, input 8 is bound as SQL NULL
				// instead.
				cstmt.setCharacterStream(8, new StringReader(op.toString()), op.toString().length());
			} else
			{
				cstmt.setNull(8, java.sql.Types.VARCHAR);
			}

			// Registering the parameter for Error Code
			cstmt.registerOutParameter(9, java.sql.Types.INTEGER);

			// Registering the parameter for Documents
			cstmt.registerOutParameter(10, -10);

			// Registering the parameter for FailedDocuments
			cstmt.registerOutParameter(11, -10);

			// Registering the parameter for LockByUser
			cstmt.registerOutParameter(12, java.sql.Types.INTEGER);

			// Registering the parameter for LockMessage
			cstmt.registerOutParameter(13, java.sql.Types.CHAR);

			// Setting Query timeout
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					objInputXMLParser.getValueOf("CabinetName")));

			// Executing the Stored Procedure
			cstmt.execute();

			// Writing Error

			intStandardCode = cstmt.getInt(9);

			// op is replaced here, so from this point it holds only the reply and no longer holds
			// the document list.
			op = new StringBuffer(500);

			op.append(objXMLGenerator.createOutputFile("NGOMoveDocumentExt"));

			// Status always carries the procedure's code, so the client sees it even when error
			// details follow.
			op.append(objXMLGenerator.writeValueOf("Status", String.valueOf(intStandardCode)));

			if (intStandardCode != 0)
			{
				// For these four codes the reply adds the lock holder from output 12 and the lock
				// message from output 13. When a message is present, it is also used as the Error
				// text in place of the catalog message.
				if (intStandardCode == -50021 || intStandardCode == -50026 || intStandardCode == -50147
						|| intStandardCode == -50190)
				{
					op.append(objXMLGenerator.writeValueOf("LockByUser",
							String.valueOf(cstmt.getInt(12))));
					String strLockMessage = cstmt.getString(13);
					// wasNull refers to the getString just before it, so LockMessage is written as
					// null when the procedure returned no message.
					op.append(objXMLGenerator.writeValueOf("LockMessage", cstmt
							.wasNull() ? null : strLockMessage.trim()));
					if (strLockMessage == null)
						op.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(
								intStandardCode, con, userDBId)));
					else
						op.append(objXMLGenerator.writeValueOf("Error", strLockMessage.trim()));
				} else
				{
					// A positive status writes an Error and then lists FailedDocuments from result
					// set 11, one element per row with its DocumentIndex and StatusCode. Because
					// the check below also admits positive codes, the moved Documents list follows
					// in the same reply.
					if (intStandardCode > 0)
					{
						op.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(
								intStandardCode, con, userDBId)));
						ResultSet rsFailedDocument = (ResultSet) cstmt.getObject(11);
						op.append("<FailedDocuments>");
						while (rsFailedDocument.next())
						{
							op.append("<FailedDocument>");
							op.append(objXMLGenerator.writeValueOf("DocumentIndex", String
									.valueOf(rsFailedDocument.getInt(1))));
							op.append(objXMLGenerator.writeValueOf("StatusCode", String
									.valueOf(rsFailedDocument.getInt(2))));
							op.append("</FailedDocument>\n");
						}
						rsFailedDocument.close();
						op.append("</FailedDocuments>");
					} else
						op.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(
								intStandardCode, con, userDBId)));
				}
			}

			// Zero or positive status: result set 10 lists the documents after the move. A
			// negative code skips this block, so that reply has no Documents element.
			if (intStandardCode >= 0)
			{
				// Result Set Documents
				ResultSet rsDocument = (ResultSet) cstmt.getObject(10);
				op.append("<Documents>");
				// Columns are read by position and some are skipped (5, 7, 11 and others), so the
				// procedure's result-set column order must stay aligned with these indexes.
				while (rsDocument.next())
				{
					op.append("<Document>");

					// Parent Folder Index
					op.append(objXMLGenerator.writeValueOf("ParentFolderIndex", String
							.valueOf(rsDocument.getInt(1))));

					// Document Order No.
					op.append(objXMLGenerator.writeValueOf("DocOrderNo", String
							.valueOf(rsDocument.getInt(2))));

					// Document Index
					op.append(objXMLGenerator.writeValueOf("DocumentIndex", String
							.valueOf(rsDocument.getInt(3))));

					// Document Version No
					op.append(objXMLGenerator.writeValueOf("DocumentVersionNo", String
							.valueOf(rsDocument.getInt(4))));

					// Document Name
					String strName = rsDocument.getString(6);
					// Each string column follows one pattern: wasNull is checked right after its
					// getString, so SQL NULL is written as null and any other value is trimmed of
					// padding.
					op.append(objXMLGenerator.writeValueOf("DocumentName", rsDocument.wasNull() ? null : strName.trim()));
		
					// Document Creation Date Time
					String strCreatedDateTime = rsDocument.getString(8);
					op.append(objXMLGenerator.writeValueOf("CreationDateTime", rsDocument
							.wasNull() ? null : strCreatedDateTime.trim()));

					// Document Last Modified Time
					String strRevisedDateTime = rsDocument.getString(9);
					op.append(objXMLGenerator.writeValueOf("RevisedDateTime",
							rsDocument.wasNull() ? null : strRevisedDateTime.trim()));

					// Document Last Access Time
					String strAccessDateTime = rsDocument.getString(10);
					op.append(objXMLGenerator.writeValueOf("AccessDateTime",
							rsDocument.wasNull() ? null : strAccessDateTime.trim()));

					// Document Version Flag
					String strVersionFlag = rsDocument.getString(12);
					op.append(objXMLGenerator.writeValueOf("VersionFlag",
							rsDocument.wasNull() ? null : strVersionFlag.trim()));

					// Document FileType
					String strFileType = rsDocument.getString(14);
					op.append(objXMLGenerator.writeValueOf("DocumentType",
							rsDocument.wasNull() ? null : strFileType.trim()));

					// IS Index
					int isIndexDocVolumeIndex = rsDocument.getInt(17);
					// ISIndex joins columns 17 and 18 as volume#index; for example, 5 and 120 give
					// "5#120". If either column is NULL, the whole value is null.
					String strISIndexDocVolumeIndex = rsDocument.wasNull() ? null
							: isIndexDocVolumeIndex + "#";
					int isIndexIndex = rsDocument.getInt(18);
					// This wasNull refers to column 18, read just above, while the null check on
					// the partial string carries column 17's result.
					strISIndexDocVolumeIndex = (strISIndexDocVolumeIndex == null || rsDocument.wasNull()) ? null
							: strISIndexDocVolumeIndex + isIndexIndex;

					// The numeric columns after this use getInt, which gives 0 for SQL NULL, so
					// NoOfPages and DocumentSize are never written as null.
					op.append(objXMLGenerator.writeValueOf("ISIndex", strISIndexDocVolumeIndex));

					// Number of Pages
					op.append(objXMLGenerator.writeValueOf("NoOfPages", String
							.valueOf(rsDocument.getInt(19))));

					// Document Size
					op.append(objXMLGenerator.writeValueOf("DocumentSize", String
							.valueOf(rsDocument.getInt(20))));

					// Enable Audit flag
					String strEnableLogFlag = rsDocument.getString(23);
					op.append(objXMLGenerator.writeValueOf("EnableLog",
							rsDocument.wasNull() ? null : strEnableLogFlag.trim()));

					// Document Lock
					String strDocumentPreferenceFlag = rsDocument.getString(24);
					op.append(objXMLGenerator.writeValueOf("DocumentLock",
							rsDocument.wasNull() ? null : strDocumentPreferenceFlag.trim()));

					// Comment
					String strComment = rsDocument.getString(26);
					op.append(objXMLGenerator.writeValueOf("Comment",
							rsDocument.wasNull() ? null : strComment.trim()));

					// Author
					String strAuthor = rsDocument.getString(27);
					op.append(objXMLGenerator.writeValueOf("Author",
							rsDocument.wasNull() ? null : strAuthor.trim()));

					// FTS Flag
					String strFTS = rsDocument.getString(30);
					op.append(objXMLGenerator.writeValueOf("FTSFlag",
							rsDocument.wasNull() ? null : strFTS.trim()));

					// Document Status
					String strDocStatus = rsDocument.getString(31);
					op.append(objXMLGenerator.writeValueOf("DocStatus",
							rsDocument.wasNull() ? null : strDocStatus.trim()));

					// Document Expiry Date Time
					String strExpiryDateTime = rsDocument.getString(32);
					op.append(objXMLGenerator.writeValueOf("ExpiryDateTime", rsDocument
							.wasNull() ? null : strExpiryDateTime.trim()));

					// Finalized Flag
					String strFinalizedFlag = rsDocument.getString(33);
					op.append(objXMLGenerator.writeValueOf("FinalizedFlag", rsDocument
							.wasNull() ? null : strFinalizedFlag.trim()));

					// Document Finalized Date Time
					String strFinalizedDate = rsDocument.getString(34);
					op.append(objXMLGenerator.writeValueOf("FinalizedDateTime", rsDocument
							.wasNull() ? null : strFinalizedDate.trim()));

					// Checked Out Status
					String strCheckedOutStatus = rsDocument.getString(36);
					op.append(objXMLGenerator.writeValueOf("CheckoutStatus", rsDocument
							.wasNull() ? null : strCheckedOutStatus.trim()));

					// ACL
					String strACL = rsDocument.getString(39);
					op.append(objXMLGenerator.writeValueOf("ACL", rsDocument.wasNull() ? null
							: strACL.trim()));

					// Application Name
					String strApplicationName = rsDocument.getString(42);
					op.append(objXMLGenerator.writeValueOf("CreatedByAppName", rsDocument
							.wasNull() ? null : strApplicationName.trim()));

					// Pull/Print Flag
					String strPullPrintFlag = rsDocument.getString(43);
					op.append(objXMLGenerator.writeValueOf("PullPrintFlag", rsDocument
							.wasNull() ? null : strPullPrintFlag.trim()));

					op.append("</Document>");
				}
				// Each result set is closed once its rows are written, before the closing tag and
				// before the statement itself is closed in finally.
				rsDocument.close();
				op.append("</Documents>\n");
			}

			// closeOutputFile ends the reply begun by createOutputFile under the same name.
			op.append(objXMLGenerator.closeOutputFile("NGOMoveDocumentExt"));

		} catch (SQLException ex)
		{
			// SQLException maps to -1003 with its text as detail; NumberFormatException (-1012)
			// and NullPointerException (-1001) carry no detail, and anything else becomes -1000.
			DatabaseTransactionServer.errorlog.debug("", ex);
			intMainCode = -1003;
			strAdditionalError = ex.toString();
		} catch (NumberFormatException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			intMainCode = -1012;
		} catch (NullPointerException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			intMainCode = -1001;
		} catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			intMainCode = -1000;
			strAdditionalError = ex.toString();
		} catch (Error er)
		{
			DatabaseTransactionServer.errorlog.debug("", er);
			intMainCode = -1000;
			strAdditionalError = er.toString();
		} finally
		{
			// The statement is closed before any rethrow, and a failure while closing is swallowed
			// so it cannot replace the main code.
			try
			{
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			} catch (Exception ex)
			{
			}
			// Throwing from finally takes the place of the normal return, so op.toString() is
			// reached only when no failure was caught.
			if (intMainCode != 0)
				throw new JTSException(intMainCode, strAdditionalError);
		}
		return op.toString();
	}

}
