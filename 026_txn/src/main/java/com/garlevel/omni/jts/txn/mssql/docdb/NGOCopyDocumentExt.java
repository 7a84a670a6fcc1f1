/*
 * Copies documents into a destination folder by calling the stored procedure PRTCopyDocumentExt,
 * then turns its result sets into response XML. Request fields are read from the parser, and each
 * document/parent-folder pair is packed into one delimited string that is passed as the seventh of
 * nine parameters. Result sets must be read in order: a status row comes first, then the copied
 * documents, then any number of failed-document sets. Any failure is mapped to an error code and
 * thrown as JTSException only after the statement has been closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOCopyDocumentExt extends NGOServerInterface
{
	/**
	 * Uses the caller's connection but never closes it; only the statement created here is closed.
	 * On success it returns the whole response XML, and on any caught failure it throws instead.
	 */
	public String execute(Connection con, XMLParser parserObj, XMLGenerator genObj)
	throws JTSException
	{
		int errCode = 0;
		String errMsg = null;
		StringBuffer outputXML = null;
		CallableStatement statement = null;
		try
		{
			int noOfRecords = 0;
			int status = 0;
			int buffSize = 0;
			float docVersion = 0.0F;
			Object lResultSetObj = null;

			String sCabinetName = parserObj.getValueOf("CabinetName");
			// A missing or non-numeric UserDBId or DestFolderIndex makes parseInt throw
			// NumberFormatException, which is reported as -1012.
			int userDBId = Integer.parseInt(parserObj.getValueOf("UserDBId"));
			String currentDateTime = parserObj.getValueOf("CurrentDateTime");
			int destinationFolderIndex = Integer.parseInt(parserObj.getValueOf("DestFolderIndex"));
			String flagValue = parserObj.getValueOf("DataAlsoFlag");
			// An empty flag becomes the NUL character; parameter 5 is still bound as a
			// one-character string, while parameters 8 and 9 test for NUL and are bound as SQL
			// NULL instead.
			char chDataAlso = flagValue.equals("") ? '\000' : flagValue.charAt(0);
			String length = parserObj.getValueOf("NameLength");
			// An empty NameLength becomes 0, and parameter 6 is then sent as NULL because of the
			// iLength <= 0 test.
			int iLength = length.equals("") ? 0 : Integer.parseInt(length);
			flagValue = parserObj.getValueOf("DuplicateName");
			char duplicateName = flagValue.equals("") ? '\000' : flagValue.charAt(0);
			flagValue = parserObj.getValueOf("VersionsAlso");
			char chVersionsAlso = flagValue.equals("") ? '\000' : flagValue.charAt(0);
			noOfRecords = parserObj.getNoOfFields("Document");

			// Each entry: document index and parent folder index separated by Char255, terminated by Char252
			String sDocuments = "";
			// The first pair must be read with getFirstValueOf and the rest with getNextValueOf,
			// so the loop starts at 1. For documents 10 in folder 3 and 11 in folder 4 this builds
			// "10", Char255, "3", Char252, "11", Char255, "4", Char252. With no Document fields
			// the string stays empty and parameter 7 is sent as NULL.
			if (noOfRecords > 0)
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(parserObj.getFirstValueOf("DocumentIndex"));
				buffer.append(JTSConstant.Char255);
				buffer.append(parserObj.getFirstValueOf("ParentFolderIndex"));
				buffer.append(JTSConstant.Char252);

				for (int i = 1; i < noOfRecords; i++)
				{
					buffer.append(parserObj.getNextValueOf("DocumentIndex"));
					buffer.append(JTSConstant.Char255);
					buffer.append(parserObj.getNextValueOf("ParentFolderIndex"));
					buffer.append(JTSConstant.Char252);
				}
				sDocuments = buffer.toString();
				buffer = null; 
			}

			statement = con.prepareCall("exec PRTCopyDocumentExt ?,?,?,?,?,?,?,?,?");

			statement.setInt(1, userDBId);
			statement.setString(2, DatabaseTransactionServer.hostName);
			// The setNull type codes are java.sql.Types values: 1 is CHAR, 4 is INTEGER and 12 is
			// VARCHAR.
			if (!currentDateTime.equals(""))
				statement.setString(3, currentDateTime);
			else
				statement.setNull(3, 1);
			// A negative destination folder index is sent as NULL, not as the number itself.
			if (destinationFolderIndex < 0)
				statement.setNull(4, 4);
			else
				statement.setInt(4, destinationFolderIndex);
			statement.setString(5, String.valueOf(chDataAlso));
			if (iLength <= 0)
				statement.setNull(6, 4);
			else
				statement.setInt(6, iLength);
			if (sDocuments.equals(""))
				statement.setNull(7, 12);
			else
				statement.setString(7, sDocuments);
			if (duplicateName != 0) {
				statement.setString(8, String.valueOf(duplicateName));
			}else
				statement.setNull(8, 1);
			if (chVersionsAlso != 0) {
				statement.setString(9, String.valueOf(chVersionsAlso));
			}else
				statement.setNull(9, 1);
			// The timeout is looked up per cabinet, so it can differ between cabinets.
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			statement.execute();

			ResultSet lResultSet = statement.getResultSet();

			outputXML = new StringBuffer(500);
			outputXML.append(genObj.createOutputFile("NGOCopyDocumentExt"));

			// If there is no first result set or it has no row, status stays 0 and the call is
			// treated as a success.
			if ((lResultSet != null) && 
					(lResultSet.next()))
				status = lResultSet.getInt(1);
			outputXML.append(genObj.writeValueOf("Status", String.valueOf(status)));
			if (status != 0)
			{
				// For these four codes the status row also holds a user value in column 2 and a
				// message in column 3. A non-null message replaces the catalogue text from
				// JTSDBError.
				if ((status == -50021) || (status == -50026) || (status == -50147) || (status == -50190))
				{
					outputXML.append(genObj.writeValueOf("LockByUser", String.valueOf(lResultSet.getShort(2))));
					String lockDesc = lResultSet.getString(3);
					// wasNull must be called right after getString, because it only reports on the
					// column read last; trim is applied only when the value is not null.
					lockDesc = lResultSet.wasNull() ? null : lockDesc.trim();
					outputXML.append(genObj.writeValueOf("LockMessage", lockDesc));
					if (lockDesc != null)
						outputXML.append(genObj.writeValueOf("Error", lockDesc));
					else
						outputXML.append(genObj.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
				}
				else
				{
					outputXML.append(genObj.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
				}
			}
			// A positive non-zero status writes an Error element and still lists documents; only a
			// negative status skips both blocks.
			if (status >= 0)
			{
				// The Documents element is written even when the procedure returns no second
				// result set.
				outputXML.append("<Documents>\n");
				Object lNumObj = null;
				if (statement.getMoreResults()) {
					lResultSet = statement.getResultSet();
					while (lResultSet.next())
					{
						outputXML.append("<Document>\n");
						outputXML.append(genObj.writeValueOf("ParentFolderIndex", String.valueOf(lResultSet.getInt(1))));
						outputXML.append(genObj.writeValueOf("DocOrderNo", String.valueOf(lResultSet.getInt(2))));
						outputXML.append(genObj.writeValueOf("DocumentIndex", String.valueOf(lResultSet.getInt(3))));
						// Columns are read by position, and some (such as 5, 7, 11 and 16) are
						// skipped, so any change to the procedure's column order shifts these
						// values.
						docVersion = lResultSet.getFloat(4);

						outputXML.append(genObj.writeValueOf("DocumentVersionNo", String.valueOf(docVersion)));
						String lDocName = lResultSet.getString(6);
						lDocName = lResultSet.wasNull() ? null : lDocName.trim();
						outputXML.append(genObj.writeValueOf("DocumentName", lDocName));
						String lCrtDateTime = lResultSet.getString(8);
						lCrtDateTime = lResultSet.wasNull() ? null : lCrtDateTime.trim();
						outputXML.append(genObj.writeValueOf("CreationDateTime", lCrtDateTime));
						String lRevDateTime = lResultSet.getString(9);
						lRevDateTime = lResultSet.wasNull() ? null : lRevDateTime.trim();
						outputXML.append(genObj.writeValueOf("RevisedDateTime", lRevDateTime));
						String lAccDateTime = lResultSet.getString(10);
						lAccDateTime = lResultSet.wasNull() ? null : lAccDateTime.trim();
						outputXML.append(genObj.writeValueOf("AccessDateTime", lAccDateTime));
						String lVersionFlag = lResultSet.getString(12);
						lVersionFlag = lResultSet.wasNull() ? null : lVersionFlag.trim();
						outputXML.append(genObj.writeValueOf("VersionFlag", lVersionFlag));
						String lAccessType = lResultSet.getString(13);
						lAccessType = lResultSet.wasNull() ? null : lAccessType.trim();
						outputXML.append(genObj.writeValueOf("AccessType", lAccessType));
						String lDocType = lResultSet.getString(14);
						lDocType = lResultSet.wasNull() ? null : lDocType.trim();
						outputXML.append(genObj.writeValueOf("DocumentType", lDocType));
						int lCreationApp = lResultSet.getInt(15);
						outputXML.append(genObj.writeValueOf("CreatedByApp", lResultSet.wasNull() ? null : String.valueOf(lCreationApp)));

						// ISIndex joins columns 17 and 18 with a trailing "#" after each, so "12"
						// and "3" give "12#3#". A null column 17 adds an empty part, but the final
						// wasNull tests column 18, so the whole element becomes null whenever
						// column 18 is null.
						String lISIndex1 = null;
						lISIndex1 = lResultSet.getString(17);
						StringBuffer lStringBuff = new StringBuffer();
						lStringBuff.append(lResultSet.wasNull() ? "" : lISIndex1.trim());
						lStringBuff.append("#");
						lISIndex1 = null;
						lISIndex1 = lResultSet.getString(18);
						lStringBuff.append(lResultSet.wasNull() ? "" : lISIndex1.trim());
						lStringBuff.append("#");
						outputXML.append(genObj.writeValueOf("ISIndex", lResultSet.wasNull() ? null : lStringBuff.toString()));
						lStringBuff = null;
						lISIndex1 = null;
						// lNoOfPages is reused: it holds column 19 for NoOfPages and is then
						// overwritten with column 21, which is written as FTSDocumentIndex.
						int lNoOfPages = lResultSet.getInt(19);
						outputXML.append(genObj.writeValueOf("NoOfPages", String.valueOf(lNoOfPages)));
						buffSize = lResultSet.getInt(20);
						lNoOfPages = lResultSet.getInt(21);
						outputXML.append(genObj.writeValueOf("DocumentSize", String.valueOf(buffSize)));
						outputXML.append(genObj.writeValueOf("FTSDocumentIndex", String.valueOf(lNoOfPages)));

						String lODMADocumentIndex = lResultSet.getString(22);
						lODMADocumentIndex = lResultSet.wasNull() ? null : lODMADocumentIndex.trim();
						outputXML.append(genObj.writeValueOf("ODMADocumentIndex", lODMADocumentIndex));
						String lEnableLog = lResultSet.getString(23);
						lEnableLog = lResultSet.wasNull() ? null : lEnableLog.trim();
						outputXML.append(genObj.writeValueOf("EnableLog", lEnableLog));
						String lLockFlag = lResultSet.getString(24);
						lLockFlag = lResultSet.wasNull() ? null : lLockFlag.trim();
						outputXML.append(genObj.writeValueOf("DocumentLock", lLockFlag));
						lISIndex1 = lResultSet.getString(26);
						lISIndex1 = lResultSet.wasNull() ? null : lISIndex1.trim();
						outputXML.append(genObj.writeValueOf("Comment", lISIndex1));
						String lAuthor = lResultSet.getString(27);
						lAuthor = lResultSet.wasNull() ? null : lAuthor.trim();
						outputXML.append(genObj.writeValueOf("Author", lAuthor));
						// TextISIndex is built like ISIndex from columns 28 and 29, and its
						// element is null whenever column 29 is null.
						lISIndex1 = lResultSet.getString(28);
						lStringBuff = new StringBuffer();
						lStringBuff.append(lResultSet.wasNull() ? "" : lISIndex1.trim());
						lStringBuff.append("#");
						lISIndex1 = null;
						lISIndex1 = lResultSet.getString(29);
						lStringBuff.append(lResultSet.wasNull() ? null : lISIndex1.trim());
						lStringBuff.append("#");
						outputXML.append(genObj.writeValueOf("TextISIndex", lResultSet.wasNull() ? null : lStringBuff.toString()));
						lISIndex1 = null;
						lStringBuff = null;
						String lFTSFlag = lResultSet.getString(30);
						lFTSFlag = lResultSet.wasNull() ? null : lFTSFlag.trim();
						outputXML.append(genObj.writeValueOf("FTSFlag", lFTSFlag));
						String lDocStatus = lResultSet.getString(31);
						lDocStatus = lResultSet.wasNull() ? null : lDocStatus.trim();
						outputXML.append(genObj.writeValueOf("DocStatus", lDocStatus));
						lISIndex1 = lResultSet.getString(32);
						lISIndex1 = lResultSet.wasNull() ? null : lISIndex1.trim();
						outputXML.append(genObj.writeValueOf("ExpiryDateTime", lISIndex1));
						String lFinalizedFlag = lResultSet.getString(33);
						lFinalizedFlag = lResultSet.wasNull() ? null : lFinalizedFlag.trim();
						outputXML.append(genObj.writeValueOf("FinalizedFlag", lFinalizedFlag));
						lISIndex1 = lResultSet.getString(34);
						lISIndex1 = lResultSet.wasNull() ? null : lISIndex1.trim();
						outputXML.append(genObj.writeValueOf("FinalizedDateTime", lISIndex1));
						String lOwner = lResultSet.getString(36);
						lOwner = lResultSet.wasNull() ? null : lOwner.trim();
						// Column 36 is written under the name CheckoutStatus.
						outputXML.append(genObj.writeValueOf("CheckoutStatus", lOwner));

						String ACLArr = lResultSet.getString(39);

						ACLArr = lResultSet.wasNull() ? null : ACLArr.trim();
						outputXML.append(genObj.writeValueOf("ACL", ACLArr));
						String ACLMoreFlag = lResultSet.getString(41);
						ACLMoreFlag = lResultSet.wasNull() ? null : ACLMoreFlag.trim();
						outputXML.append(genObj.writeValueOf("ACLMoreFlag", ACLMoreFlag));
						String appName = lResultSet.getString(42);
						appName = lResultSet.wasNull() ? null : appName.trim();
						outputXML.append(genObj.writeValueOf("CreatedByAppName", appName));
						String pullPrintFlag = lResultSet.getString(43);
						pullPrintFlag = lResultSet.wasNull() ? null : pullPrintFlag.trim();
						outputXML.append(genObj.writeValueOf("PullPrintFlag", pullPrintFlag));
						// pullPrintFlag is reused here to hold column 45, which is written as
						// ThumbNailFlag.
						pullPrintFlag = lResultSet.getString(45);
						pullPrintFlag = lResultSet.wasNull() ? null : pullPrintFlag.trim();
						outputXML.append(genObj.writeValueOf("ThumbNailFlag", pullPrintFlag));

						outputXML.append("</Document>\n");
					}
				}
				outputXML.append("</Documents>\n");

				// Each remaining result set becomes its own FailedDocuments block of document
				// index and status pairs; when no sets remain, no such block is written.
				while (statement.getMoreResults())
				{
					lResultSet = statement.getResultSet();
					outputXML.append("<FailedDocuments>\n");
					while (lResultSet.next())
					{
						outputXML.append("<FailedDocument>\n");
						outputXML.append(genObj.writeValueOf("DocumentIndex", String.valueOf(lResultSet.getInt(1))));
						outputXML.append(genObj.writeValueOf("Status", String.valueOf(lResultSet.getInt(2))));
						outputXML.append("</FailedDocument>\n");
					}
					outputXML.append("</FailedDocuments>\n");
				}
			}
			// The closing tag is only added when the try block completes; after an exception the
			// partial XML is thrown away, because the finally block throws.
			outputXML.append(genObj.closeOutputFile("NGOCopyDocumentExt"));
		}
		catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// An SQL error code of 0 means the driver gave no vendor code, so the message is
			// looked up from the SQL state and the state is added in parentheses.
			if (e.getErrorCode() == 0)
				errMsg = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errMsg = e.getMessage();
		}
		catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// The NumberFormatException and NullPointerException cases leave errMsg null, so only
			// the error code is passed on.
			errCode = -1012;
		}
		catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}
		catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
		}
		finally
		{
			try
			{
				// Errors raised while closing are swallowed so that they do not replace a success
				// result or the original error.
				if (statement != null)
					statement.close();
			}
			catch (Exception localException1) {
			}
			// The exception is thrown only after the statement has been closed, so the return
			// below is reached only when errCode is still 0.
			if (errCode != 0) throw new JTSException(errCode, errMsg);
		}
		// outputXML is always set here, because every catch sets a non-zero errCode and so throws
		// before this line.
		return outputXML.toString();
	}
}
