/*
 * Moves one folder under a destination folder through the PRTMoveFolder stored procedure and
 * returns the folder's resulting state as XML. The four-argument execute binds the request fields,
 * with LockFlag and CheckOutFlag serving as both inputs and outputs. It registers the status code,
 * five result-set outputs and the lock outputs, then runs the call. A negative status yields lock
 * details or an error message. Otherwise the reply describes the folder from result sets 15, 11,
 * 12 and 13, read in that order, plus the two returned flags. Failures become JTSException codes
 * after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOMoveFolder extends NGOServerInterface
{
	public String execute(Connection con, XMLParser objInputXMLParser, XMLGenerator objXMLGenerator)
			throws JTSException
	{
		// The three-argument form delegates with a log flag of 'Y'.
		return execute(con, objInputXMLParser, objXMLGenerator, 'Y');
	}

	/**
	 * Returns the full XML reply, or throws JTSException with a main code when a parse, SQL or
	 * other failure is caught.
	 */
	public String execute(Connection con, XMLParser objInputXMLParser,
			XMLGenerator objXMLGenerator, char chrLogFlag) throws JTSException
	{
		int intMainCode = 0;
		int intStandardCode = 0;
		String strAdditionalError = null;

		int userDBId = 0;
		Object objError = null;
		StringBuffer op = null;
		CallableStatement cstmt = null;
		String strTempValue;

		try
		{
			// Twenty placeholders: 1 to 5, 8, 9, 16, 17 and 20 are inputs, 6 and 7 are in-out
			// flags, 10 is the status, 11 to 15 are registered with type -10, and 18 and 19 give
			// the lock holder and lock message.
			cstmt = con.prepareCall("{call PRTMoveFolder(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Setting UserDBId in Stored Procedure
			userDBId = Integer.parseInt(objInputXMLParser.getValueOf("UserDBId"));
			cstmt.setInt(1, userDBId);

			// Setting ComputerName in Stored Procedure
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// Setting CurrentDateTime in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("CurrentDateTime");
			if (strTempValue.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, strTempValue);

			// Setting FolderIndex in Stored Procedure
			cstmt.setInt(4, Integer.parseInt(objInputXMLParser.getValueOf("FolderIndex")));

			// Setting DestFolderIndex in Stored Procedure
			cstmt.setInt(5, Integer.parseInt(objInputXMLParser.getValueOf("DestFolderIndex")));

			// Setting LockFlag in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("LockFlag");
			// An empty LockFlag defaults to "N" rather than NULL. The same slot is then registered
			// as an output, so the value read back after the call may differ from the one sent.
			if (strTempValue.equals(""))
				cstmt.setString(6, "N");
			else
				cstmt.setString(6, strTempValue);
			cstmt.registerOutParameter(6, java.sql.Types.CHAR);

			// Setting CheckOutFlag in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("CheckOutFlag");
			// CheckOutFlag follows the same "N" default and in-out pattern as LockFlag.
			if (strTempValue.equals(""))
				cstmt.setString(7, "N");
			else
				cstmt.setString(7, strTempValue);
			cstmt.registerOutParameter(7, java.sql.Types.CHAR);

			// Setting ParentFolderIndex in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("ParentFolderIndex");
			// ParentFolderIndex and NameLength are optional integers: empty text binds SQL NULL,
			// and any other text is trimmed and must parse, or the call aborts with -1012.
			if (strTempValue.equals(""))
				cstmt.setNull(8, java.sql.Types.INTEGER);
			else
				cstmt.setInt(8, Integer.parseInt(strTempValue.trim()));

			// Setting NameLength in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("NameLength");
			if (strTempValue.equals(""))
				cstmt.setNull(9, java.sql.Types.INTEGER);
			else
				cstmt.setInt(9, Integer.parseInt(strTempValue.trim()));

			// Registering the parameter for Error Code
			cstmt.registerOutParameter(10, java.sql.Types.INTEGER);

			// Registering the parameter for Result Set
			cstmt.registerOutParameter(11, -10);
			cstmt.registerOutParameter(12, -10);
			cstmt.registerOutParameter(13, -10);
			cstmt.registerOutParameter(14, -10);
			cstmt.registerOutParameter(15, -10);

			// Setting RightsFlag in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("RightsFlag");
			// RightsFlag, DuplicateName and TransactionRequired are optional text inputs, each
			// bound as SQL NULL when empty.
			if (strTempValue.equals(""))
				cstmt.setNull(16, java.sql.Types.CHAR);
			else
				cstmt.setString(16, strTempValue);

			// Setting DuplicateName in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("DuplicateName");
			if (strTempValue.equals(""))
				cstmt.setNull(17, java.sql.Types.CHAR);
			else
				cstmt.setString(17, strTempValue);

			// Registering the parameter for LockByUser
			cstmt.registerOutParameter(18, java.sql.Types.INTEGER);

			// Registering the parameter for LockMessage
			cstmt.registerOutParameter(19, java.sql.Types.CHAR);

			// Setting TransactionRequired in Stored Procedure
			strTempValue = objInputXMLParser.getValueOf("TransactionRequired");
			if (strTempValue.equals(""))
				cstmt.setNull(20, java.sql.Types.CHAR);
			else
				cstmt.setString(20, strTempValue);

			// Setting Query timeout
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					objInputXMLParser.getValueOf("CabinetName")));

			// Executing the Stored Procedure
			cstmt.execute();

			// Writing Error

			intStandardCode = cstmt.getInt(10);

			op = new StringBuffer(500);

			op.append(objXMLGenerator.createOutputFile("NGOMoveFolder"));

			op.append(objXMLGenerator.writeValueOf("Status", String.valueOf(intStandardCode)));

			// Only negative codes count as errors here; zero and positive codes both produce the
			// full Folder element and no Error.
			if (intStandardCode < 0)
			{
				// The same four lock codes as in the document move add LockByUser from output 18
				// and LockMessage from output 19. A present message also serves as the Error text;
				// otherwise JTSDBError supplies it.
				if (intStandardCode == -50021 || intStandardCode == -50026 || intStandardCode == -50147
						|| intStandardCode == -50190)
				{
					op.append(objXMLGenerator.writeValueOf("LockByUser",
							String.valueOf(cstmt.getInt(18))));
					String strLockMessage = cstmt.getString(19);
					op.append(objXMLGenerator.writeValueOf("LockMessage", cstmt
							.wasNull() ? null : strLockMessage.trim()));
					if (strLockMessage == null)
						op.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(
								intStandardCode, con, userDBId)));
					else
						op.append(objXMLGenerator.writeValueOf("Error", strLockMessage.trim()));
				} else
				{
					op.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(
							intStandardCode, con, userDBId)));
				}
			} else
			{
				// Result Set Rights
				ResultSet rsFolder = (ResultSet) cstmt.getObject(15);
				// Folder opens first so that LoginUserRights, taken from the first row of result
				// set 15, is its first child; if that set is empty, the element is simply omitted.
				op.append("<Folder>");
				if (rsFolder.next())
				{
					// Login User Rights
					String strLoginUserRIghts = rsFolder.getString(1);
					op.append(objXMLGenerator.writeValueOf("LoginUserRights", rsFolder
							.wasNull() ? null : strLoginUserRIghts.trim()));
				}
				rsFolder.close();

				// Flag

				String strLockFlag = cstmt.getString(6);
				// The in-out flags are read only after the call; each wasNull refers to the
				// getString just before it, so a NULL flag is written as null.
				op.append(objXMLGenerator.writeValueOf("LockFlag", cstmt
						.wasNull() ? null : strLockFlag.trim()));

				String strCheckOutFlag = cstmt.getString(7);
				op.append(objXMLGenerator.writeValueOf("CheckOutFlag", cstmt
						.wasNull() ? null : strCheckOutFlag.trim()));

				// Result Set Folder
				rsFolder = (ResultSet) cstmt.getObject(11);
				// Only the first row of result set 11 is used. Its columns are read by position
				// with gaps, so the procedure's column order must match these indexes.
				if (rsFolder.next())
				{

					// Folder Index
					op.append(objXMLGenerator.writeValueOf("FolderIndex", String
							.valueOf(rsFolder.getInt(1))));

					// Parent Folder Index
					op.append(objXMLGenerator.writeValueOf("ParentFolderIndex", String
							.valueOf(rsFolder.getInt(2))));

					// Folder Name
					String strName = rsFolder.getString(3);
					op.append(objXMLGenerator.writeValueOf("FolderName", rsFolder
							.wasNull() ? null : strName.trim()));

					// OwnerIndex
					op.append(objXMLGenerator.writeValueOf("OwnerIndex", String
							.valueOf(rsFolder.getInt(4))));

					// Creation Date Time
					String strCreatedDateTime = rsFolder.getString(5);
					op.append(objXMLGenerator.writeValueOf("CreationDateTime", rsFolder
							.wasNull() ? null : strCreatedDateTime.trim()));

					// Last Modified Time
					String strRevisedDateTime = rsFolder.getString(6);
					op.append(objXMLGenerator.writeValueOf("RevisedDateTime", rsFolder
							.wasNull() ? null : strRevisedDateTime.trim()));

					// Last Access Time
					String strAccessedDateTime = rsFolder.getString(7);
					op.append(objXMLGenerator.writeValueOf("AccessDateTime", rsFolder
							.wasNull() ? null : strAccessedDateTime.trim()));

					// Data Definition Index
					op.append("<DataDefinition>");
					// DataDefIndex is read with getShort and nested in its own DataDefinition
					// element, unlike the flat fields around it.
					op.append(objXMLGenerator.writeValueOf("DataDefIndex", String
							.valueOf(rsFolder.getShort(8))));
					op.append("</DataDefinition>");

					// Image Volume Index
					op.append(objXMLGenerator.writeValueOf("ImageVolumeIndex", String
							.valueOf(rsFolder.getInt(10))));

					// Folder Type
					String strFolderType = rsFolder.getString(11);
					op.append(objXMLGenerator.writeValueOf("FolderType", rsFolder
							.wasNull() ? null : strFolderType.trim()));

					// Folder Lock
					String strFolderLockFlag = rsFolder.getString(12);
					op.append(objXMLGenerator.writeValueOf("FolderLock", rsFolder
							.wasNull() ? null : strFolderLockFlag.trim()));

					// Location
					String strFolderLocation = rsFolder.getString(14);
					op.append(objXMLGenerator.writeValueOf("Location", rsFolder
							.wasNull() ? null : strFolderLocation.trim()));

					// Deleted DateTime
					String strDeletedDateTime = rsFolder.getString(15);
					op.append(objXMLGenerator.writeValueOf("DeletedDateTime", rsFolder
							.wasNull() ? null : strDeletedDateTime.trim()));

					// Version Flag
					String strVersionFlag = rsFolder.getString(16);
					op.append(objXMLGenerator.writeValueOf("VersionFlag", rsFolder
							.wasNull() ? null : strVersionFlag.trim()));

					// Folder Expiry Date Time
					String strFolderExpDate = rsFolder.getString(17);
					op.append(objXMLGenerator.writeValueOf("ExpiryDateTime", rsFolder
							.wasNull() ? null : strFolderExpDate.trim()));

					// Comment
					String strComment = rsFolder.getString(18);
					op.append(objXMLGenerator.writeValueOf("Comment", rsFolder
							.wasNull() ? null : strComment.trim()));

					// ACL
					String strFolderACL = rsFolder.getString(20);
					op.append(objXMLGenerator.writeValueOf("ACL", rsFolder
							.wasNull() ? null : strFolderACL.trim()));

					// Finalized Flag
					String strFinalizedFlag = rsFolder.getString(21);
					op.append(objXMLGenerator.writeValueOf("FinalizedFlag", rsFolder
							.wasNull() ? null : strFinalizedFlag.trim()));

					// Folder Finalized Date Time
					String strFinalizedDate = rsFolder.getString(22);
					op.append(objXMLGenerator.writeValueOf("FinalizedDateTime", rsFolder
							.wasNull() ? null : strFinalizedDate.trim()));

					// Enable FTS Flag
					String strEnableFTSFlag = rsFolder.getString(25);
					op.append(objXMLGenerator.writeValueOf("EnableFTSFlag", rsFolder
							.wasNull() ? null : strEnableFTSFlag.trim()));

				}
				rsFolder.close();

				// Result Set Owner
				ResultSet rsOwner = (ResultSet) cstmt.getObject(12);
				// Owner, LockByUser and FinalizedBy come from the first row of result set 12; here
				// LockByUser is a string, unlike the integer lock output in the error branch.
				if (rsOwner.next())
				{
					String strOwner = rsOwner.getString(1);
					op.append(objXMLGenerator.writeValueOf("Owner", rsOwner
							.wasNull() ? null : strOwner.trim()));
					String strLockByUser = rsOwner.getString(2);
					op.append(objXMLGenerator.writeValueOf("LockByUser", rsOwner
							.wasNull() ? null : strLockByUser.trim()));
					String strFinalizedBy = rsOwner.getString(3);
					op.append(objXMLGenerator.writeValueOf("FinalizedBy", rsOwner
							.wasNull() ? null : strFinalizedBy.trim()));
				}
				rsOwner.close();

				// Result Set Count
				ResultSet rsCount = (ResultSet) cstmt.getObject(13);
				// The four counts come from the first row of result set 13; getInt gives 0 for a
				// NULL count, so these are never written as null.
				if (rsCount.next())
				{
					op.append(objXMLGenerator.writeValueOf("NoOfSubFolders", String
							.valueOf(rsCount.getInt(1))));
					op.append(objXMLGenerator.writeValueOf("NoOfDocuments", String
							.valueOf(rsCount.getInt(2))));
					op.append(objXMLGenerator.writeValueOf("NoOfReferencedDocuments", String
							.valueOf(rsCount.getInt(3))));
					op.append(objXMLGenerator.writeValueOf("NoOfReferencedFolders", String
							.valueOf(rsCount.getInt(4))));
				}
				rsCount.close();

				// Folder is opened and closed only in the non-negative branch, so an error reply
				// has no Folder element.
				op.append("</Folder>");
			}

			op.append(objXMLGenerator.closeOutputFile("NGOMoveFolder"));

		} catch (SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			intMainCode = -1003;
			// Here the SQLException detail uses getMessage rather than toString, so the exception
			// class name is left out of the extra text.
			strAdditionalError = ex.getMessage();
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
			// The statement is closed before any rethrow, and a close failure is swallowed so that
			// the main code stays intact.
			try
			{
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			} catch (Exception ex)
			{
			}
			// A non-zero main code is thrown in place of the return, so a caught failure never
			// yields a partial reply.
			if (intMainCode != 0)
				throw new JTSException(intMainCode, strAdditionalError);
		}
		return op.toString();
	}

}
