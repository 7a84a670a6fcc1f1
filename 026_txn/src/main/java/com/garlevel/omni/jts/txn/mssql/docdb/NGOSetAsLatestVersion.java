/*
 * Marks a given version of a document as its latest version through the PRTSetDocLatestVersion
 * stored procedure, and returns the updated document as XML. execute reads the request values,
 * turns empty optional values into SQL NULLs, and passes nine inputs plus three output parameters.
 * After the call it walks the procedure's result sets in order: document properties, then owner
 * and lock names, then keywords, then any further sets as global index fields, all inside one
 * Document element. The return code, locking user and lock message outputs are read last, and they
 * add an Error element when the code is negative. Failures are logged and rethrown as a
 * JTSException carrying a numeric code.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Sets version number as the latest assigned version number
 * and appends comment for a document.
 */
public class NGOSetAsLatestVersion extends NGOServerInterface
{

	/**
	 * Constructor of NGOSetAsLatestVersion class
	 */
	public NGOSetAsLatestVersion()
	{
		super();
	}

	/**
	 * Sets version number as the latest assigned version number
     * and appends comment for a document.
	 * @param dbcon Connection object for database connection
	 * @param sXMLinput parser of the input XML
	 * @param xmlgen generator for the output XML
	 * @return String representing OutPut XML
	 */
	public String execute(Connection dbcon, XMLParser sXMLinput, XMLGenerator xmlgen) throws JTSException
	{
		StringBuffer sOutputXML = null;
		CallableStatement stmt = null;
		// A non-zero errCode set by a catch block makes the finally block throw instead of
		// returning; iLockByUser and sLockMessage receive output parameters 11 and 12.
		int errCode = 0, iLockByUser = 0, iLimitCount = 0, iNameLength = 0;
		String errMessage = null, sLockMessage = null;
		try
		{
			int iUserDbId = Integer.parseInt(sXMLinput.getValueOf("UserDBId"));
			String sCurrentDateTime = sXMLinput.getValueOf("CurrentDateTime");
			int iDocumentIndex = Integer.parseInt(sXMLinput.getValueOf("DocumentIndex"));
			String sVersionComment = sXMLinput.getValueOf("VersionComment", true);
			String sVersionNo = sXMLinput.getValueOf("VersionNo");
			// keep only one digit after the decimal point
			sVersionNo = (sVersionNo.indexOf('.') < 0 ? sVersionNo : sVersionNo.substring(0, sVersionNo.indexOf('.') + 2));
			// With "2.35" the truncation above leaves "2.3", so the procedure gets at most one
			// decimal place. An empty VersionNo fails in the BigDecimal conversion and is reported as -1012.
			BigDecimal stemp = new BigDecimal(sVersionNo);
			// An empty NameLength becomes 0, which later binds parameter 7 as NULL; a non-numeric
			// value raises NumberFormatException and ends as error -1012.
			String sTmpNameLength = sXMLinput.getValueOf("NameLength");
			if (sTmpNameLength.equals(""))
			{
				iNameLength = 0;
			}
            else
            {
                iNameLength= Integer.parseInt(sTmpNameLength);
            }

			String sTmpLimitCount = sXMLinput.getValueOf("LimitCount");
			if (sTmpLimitCount.equals(""))
			{
				iLimitCount = 0;
			}
            else
            {
                iLimitCount= Integer.parseInt(sTmpLimitCount);
            }

			String sTmpSupAnnotVersion = sXMLinput.getValueOf("SupAnnotVersion");
			// The char value 0 marks an absent SupAnnotVersion; otherwise only the first character
			// is kept, so "Yes" passes as "Y".
			char cSupAnnotVersion = 0;
			if (sTmpSupAnnotVersion.equals(""))
				{
					cSupAnnotVersion = 0;
				}
				else
				{
					cSupAnnotVersion = sTmpSupAnnotVersion.charAt(0);
				}

			// Parameters 1 to 9 are inputs and 10 to 12 are outputs registered below, so the
			// number of placeholders must match those indexes.
			stmt = dbcon.prepareCall("exec PRTSetDocLatestVersion ?,?,?,?,?,?,?,?,?,?,?,?");
			stmt.setInt(1, iUserDbId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// An empty CurrentDateTime is sent as SQL NULL, not as an empty string.
			if(sCurrentDateTime.equals(""))
			stmt.setNull(3, Types.CHAR);
			else
			stmt.setString(3, sCurrentDateTime);
			stmt.setInt(4, iDocumentIndex);
			if(sVersionComment.equals(""))
				stmt.setNull(5,Types.CHAR);
				else
				{
					// A one-character comment is padded with a trailing space, so "A" is sent as
					// "A "; longer comments pass unchanged, and an empty one is sent as NULL.
					if(sVersionComment.length()>1)
					stmt.setString(5,  sVersionComment);
					else
					stmt.setString(5,  sVersionComment+" " );
				}
			stmt.setBigDecimal(6, stemp);
			// Zero or negative lengths and limits, including the 0 set for empty input, are sent
			// as NULL rather than as numbers.
			if (iNameLength > 0)
				{
					stmt.setInt(7, iNameLength);
				}
				else
				{
					stmt.setNull(7, Types.INTEGER);
				}

			if (iLimitCount > 0)
				{
					stmt.setInt(8, iLimitCount);
				}
				else
				{
					stmt.setNull(8, Types.INTEGER);
				}
			if (cSupAnnotVersion != 0)
				{
					// The flag is sent as its character followed by a space, so 'Y' becomes "Y ".
					stmt.setString(9, "" + cSupAnnotVersion + " ");
				}
				else
				{
					stmt.setNull(9, Types.CHAR);
				}
			// Output 10 is the procedure's return code, 11 the user holding a lock and 12 a lock
			// message; all three are read only after the result sets.
			stmt.registerOutParameter(10, Types.INTEGER);
			stmt.registerOutParameter(11, Types.SMALLINT);
			stmt.registerOutParameter(12, Types.VARCHAR);

			// The query timeout is looked up for the cabinet named in the request.
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLinput.getValueOf("CabinetName")));
			stmt.execute();

			String sDocumentName = null, sCreationDateTime = null,
				sRevisedDateTime = null, sAccessDateTime = null,
				sVersionFlag = null,
				sAccessType = null, sComment = null,
				sAuthor =  null, sFTSFlag = null,
				sDocStatus = null, sExpiryDateTime = null,
				sFinalizedFlag = null, sFinalizedDateTime = null,
				sDocumentType = null, sCheckoutStatus = null,
				sACL = null,
				sISIndex = null, sODMADocumentIndex = null,
				sEnableLog = null, sDocumentLock = null, sOwner = null, sLockByUser = null,
				sFinalizedBy = null, sCheckoutBy = null, sACLMoreFlag = null,
				sCreatedByAppName = null, sPullPrintFlag = null, sThumbNailFlag = null;
			sOutputXML = new StringBuffer(500);
			ResultSet rs = null;
			// getResultSet gives null when the first result is not a row set; then no Document
			// element is written, but the outputs are still checked.
			rs = stmt.getResultSet();

			int iStatus = 0;

			// Status is always written as 0 here; a failure returned by the procedure appears as
			// an Error element appended later, not in Status.
			sOutputXML.append(xmlgen.createOutputFile("NGOSetAsLatestVersion"));
			sOutputXML.append(xmlgen.writeValueOf("Status", String.valueOf(iStatus)));
			if (rs != null)
			{
				sOutputXML.append("<Document>\n");
				// Each row appends a full set of property elements, so several rows would repeat
				// them within one Document; columns not read here, such as 5, 7 and 16, are
				// skipped.
				while (rs.next())
				{

					sOutputXML.append(xmlgen.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
					sOutputXML.append(xmlgen.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
					sOutputXML.append(xmlgen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(3))));
					sOutputXML.append(xmlgen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));

					sDocumentName = rs.getString(6);
					// wasNull is checked straight after each getString, so a NULL column is passed
					// to writeValueOf as null instead of being trimmed.
					sOutputXML.append(xmlgen.writeValueOf("DocumentName", (rs.wasNull()) ? null : sDocumentName.trim()));

					sCreationDateTime = rs.getString(8);
					sOutputXML.append(xmlgen.writeValueOf("CreationDateTime", (rs.wasNull()) ? null : sCreationDateTime.trim()));

					sRevisedDateTime = rs.getString(9);
					sOutputXML.append(xmlgen.writeValueOf("RevisedDateTime", (rs.wasNull()) ? null : sRevisedDateTime.trim()));

					sAccessDateTime = rs.getString(10);
					sOutputXML.append(xmlgen.writeValueOf("AccessDateTime", (rs.wasNull()) ? null : sAccessDateTime.trim()));

					sOutputXML.append(xmlgen.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(11))));

					sVersionFlag = rs.getString(12);
					sOutputXML.append(xmlgen.writeValueOf("VersionFlag", (rs.wasNull()) ? null : sVersionFlag.trim()));

					sAccessType = rs.getString(13);
					sOutputXML.append(xmlgen.writeValueOf("AccessType", (rs.wasNull()) ? null : sAccessType.trim()));

					sDocumentType = rs.getString(14);
					sOutputXML.append(xmlgen.writeValueOf("DocumentType", (rs.wasNull()) ? null : sDocumentType.trim()));
					sOutputXML.append(xmlgen.writeValueOf("CreatedByApp", String.valueOf(rs.getInt(15))));

					sISIndex = rs.getString(17);

					// ISIndex joins columns 17 and 18 with '#' and adds a trailing '#', so 12 and
					// 3 give "12#3#". A NULL column 17 becomes empty, and the wasNull check below
					// refers to column 18, so a NULL there writes null.
					sISIndex = (sISIndex == null ? "" : sISIndex) + "#";
					sISIndex = sISIndex + rs.getString(18);
					sISIndex = sISIndex + "#";
					sOutputXML.append(xmlgen.writeValueOf("ISIndex", (rs.wasNull()) ? null : sISIndex.trim()));
					sOutputXML.append(xmlgen.writeValueOf("NoOfPages", String.valueOf(rs.getInt(19))));
					sOutputXML.append(xmlgen.writeValueOf("DocumentSize", String.valueOf(rs.getInt(20))));
					sOutputXML.append(xmlgen.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(21))));

					sODMADocumentIndex = rs.getString(22);
					sOutputXML.append(xmlgen.writeValueOf("ODMADocumentIndex", (rs.wasNull()) ? null : sODMADocumentIndex.trim()));

					sEnableLog = rs.getString(23);
					sOutputXML.append(xmlgen.writeValueOf("EnableLog", (rs.wasNull()) ? null : sEnableLog.trim()));

					sDocumentLock = rs.getString(24);
					sOutputXML.append(xmlgen.writeValueOf("DocumentLock", (rs.wasNull()) ? null : sDocumentLock.trim()));

					sComment = rs.getString(26);
					sOutputXML.append(xmlgen.writeValueOf("Comment", (rs.wasNull()) ? null : sComment.trim()));

					sAuthor = rs.getString(27);
					sOutputXML.append(xmlgen.writeValueOf("Author", (rs.wasNull()) ? null : sAuthor.trim()));
					sFTSFlag = rs.getString(30);
					sOutputXML.append(xmlgen.writeValueOf("FTSFlag", (rs.wasNull()) ? null : sFTSFlag.trim()));

					sDocStatus = rs.getString(31);
					sOutputXML.append(xmlgen.writeValueOf("DocStatus", (rs.wasNull()) ? null : sDocStatus.trim()));

					sExpiryDateTime = rs.getString(32);
					sOutputXML.append(xmlgen.writeValueOf("ExpiryDateTime", (rs.wasNull()) ? null : sExpiryDateTime.trim()));

					sFinalizedFlag = rs.getString(33);
					sOutputXML.append(xmlgen.writeValueOf("FinalizedFlag", (rs.wasNull()) ? null : sFinalizedFlag.trim()));

					sFinalizedDateTime = rs.getString(34);
					sOutputXML.append(xmlgen.writeValueOf("FinalizedDateTime", (rs.wasNull()) ? null : sFinalizedDateTime.trim()));

					sCheckoutStatus = rs.getString(36);
					sOutputXML.append(xmlgen.writeValueOf("CheckoutStatus", (rs.wasNull()) ? null : sCheckoutStatus.trim()));

					sACL = rs.getString(39);
					sOutputXML.append(xmlgen.writeValueOf("ACL", (rs.wasNull()) ? null : sACL.trim()));

					sACLMoreFlag = rs.getString(41);
					sOutputXML.append(xmlgen.writeValueOf("ACLMoreFlag", (rs.wasNull()) ? null : sACLMoreFlag.trim()));

					sCreatedByAppName = rs.getString(42);
					sOutputXML.append(xmlgen.writeValueOf("CreatedByAppName", (rs.wasNull()) ? null : sCreatedByAppName.trim()));

					sPullPrintFlag = rs.getString(43);
					sOutputXML.append(xmlgen.writeValueOf("PullPrintFlag", (rs.wasNull()) ? null : sPullPrintFlag.trim()));

					sThumbNailFlag = rs.getString(45);
					sOutputXML.append(xmlgen.writeValueOf("ThumbNailFlag", (rs.wasNull()) ? null : sThumbNailFlag.trim()));

				}
				// The second result set carries the owner, lock, finalizing and checkout names,
				// read from columns 1, 2, 4 and 5.
				if (stmt.getMoreResults() == true)
				{
					rs = stmt.getResultSet();
					while (rs.next())
					{
						sOwner = rs.getString(1);
						sOutputXML.append(xmlgen.writeValueOf("Owner", (rs.wasNull()) ? null : sOwner.trim()));
						sLockByUser = rs.getString(2);
						sOutputXML.append(xmlgen.writeValueOf("LockByUser", (rs.wasNull()) ? null : sLockByUser.trim()));
						sFinalizedBy = rs.getString(4);
						sOutputXML.append(xmlgen.writeValueOf("FinalizedBy", (rs.wasNull()) ? null : sFinalizedBy.trim()));
						sCheckoutBy = rs.getString(5);
						sOutputXML.append(xmlgen.writeValueOf("CheckoutBy", (rs.wasNull()) ? null : sCheckoutBy.trim()));
					}
				}
				if (stmt.getMoreResults() == true)
				{
					rs = stmt.getResultSet();
					// Keywords go inside one Keywords element, with a KeywordProperty per row; the
					// element is omitted when there is no third result set.
					sOutputXML.append("<Keywords>");
					while (rs.next())
					{
						sOutputXML.append("<KeywordProperty>");
						String sKeyword = rs.getString(1);
						sOutputXML.append(xmlgen.writeValueOf("Keyword", (rs.wasNull()) ? null : sKeyword.trim()));
						sOutputXML.append("</KeywordProperty>");
					}
					sOutputXML.append("</Keywords>");
				}
				sOutputXML.append("<GlobalIndexes>");
				// The inner loop reads every remaining result set as index fields. getMoreResults
				// also returns false at an update count, so the seven outer passes let reading
				// resume past up to seven such counts. GlobalIndexes is written even when it is
				// empty.
				for (int i = 0; i < 7; i++)
				{
					while (stmt.getMoreResults() == true)
					{
						rs = stmt.getResultSet();
						while (rs.next())
						{
							sOutputXML.append("<Field>");
							sOutputXML.append(xmlgen.writeValueOf("IndexId", String.valueOf(rs.getInt(1))));
							String sIndexName = rs.getString(2);
							sOutputXML.append(xmlgen.writeValueOf("IndexName", (rs.wasNull()) ? null : sIndexName.trim()));
							String sIndexType = rs.getString(3);
							sOutputXML.append(xmlgen.writeValueOf("IndexType", (rs.wasNull()) ? null : sIndexType.trim()));
							sOutputXML.append(xmlgen.writeValueOf("IndexLength", String.valueOf(rs.getInt(4))));
							String sIndexFlag = rs.getString(5);
							sOutputXML.append(xmlgen.writeValueOf("IndexFlag", (rs.wasNull()) ? null : sIndexFlag.trim()));
							String sIndexValue = rs.getString(6);
							sOutputXML.append(xmlgen.writeValueOf("IndexValue", (rs.wasNull()) ? null : sIndexValue.trim()));
							sOutputXML.append("</Field>");
						}
					}
				}
				sOutputXML.append("</GlobalIndexes>");
				sOutputXML.append("</Document>\n");
			}
			int iReturnCode = stmt.getInt(10);
			iLockByUser = stmt.getShort(11);
			sLockMessage = stmt.getString(12);
			// On a negative return code, the Error text is the lock message when present,
			// otherwise the message looked up for that code. Status stays 0, and any document data
			// already written remains.
			if (iReturnCode < 0)
			{
				if (sLockMessage != null)
					sOutputXML.append(xmlgen.writeValueOf("Error", sLockMessage));
                else
                    sOutputXML.append(xmlgen.writeValueOf("Error", JTSDBError.getMessage(iReturnCode, dbcon, iUserDbId)));
				sOutputXML.append(xmlgen.writeValueOf("LockByUser", String.valueOf(iLockByUser)));
				sOutputXML.append(xmlgen.writeValueOf("LockMessage", sLockMessage));
			}
			sOutputXML.append(xmlgen.closeOutputFile("NGOSetAsLatestVersion"));
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// SQL errors map to -1003; when the vendor code is 0, the message comes from the
			// SQLState, with the state appended.
			errCode = -1003;
			if (sqle.getErrorCode() == 0)
				errMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			else
				errMessage = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// Parse failures map to -1012 and null dereferences to -1001, both without a message;
			// other exceptions and Errors map to -1000 with their text.
			errCode = -1012;
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMessage = e.toString();
		}
		catch (Error err)
		{
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errMessage = err.toString();
		}
		finally
		{
			try
			{
				// Close failures are ignored so they cannot replace the error code set above.
				if (stmt != null)
				stmt.close();
			}
			catch (Exception e)
			{}
			// Because the throw is in finally, the return below runs only when no catch block set
			// errCode.
			if (errCode != 0)
			{
				throw new JTSException(errCode, errMessage);
			}
		}
		return sOutputXML.toString();
	}
}
