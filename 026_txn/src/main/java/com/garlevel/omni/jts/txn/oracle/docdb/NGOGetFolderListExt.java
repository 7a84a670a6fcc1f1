/*
 * Lists a folder's subfolders by reading request values from the parsed XML, calling the stored
 * procedure PRTGetFolderContentList2 with twenty parameters, and writing the result as an XML
 * reply. Rows from the first returned cursor each become a Folder element. When DataAlsoFlag is y
 * or Y and RecursiveFlag is not, rows from the second cursor are grouped by folder index and
 * spliced into each listed folder's DataDefinition element, at character offsets recorded while
 * the folders were written. Any failure is turned into a JTSException code after the statement is
 * closed.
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
import java.util.Hashtable;

/**
 * Request handler whose only entry point is execute, which uses the supplied connection and XML
 * helpers and keeps no state between calls.
 */
public class NGOGetFolderListExt extends NGOServerInterface
{
    /**
     * Returns the complete reply XML, or throws JTSException carrying -1003 (SQL), -1012 (bad
     * number), -1001 (null pointer) or -1000 (anything else).
     */
    public String execute(Connection connection, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException
    {
	StringBuffer outputXml = null;
	CallableStatement statement = null;
	int statementTimeout;
	int returnCode = 0;
	String error = null;
	ResultSet resultSet;
	// Maps a folder index (Integer) to the position in outputXml where that folder's Fields block
	// must be inserted, before later insertions shift the text.
	Hashtable dataDefIndexMap = new Hashtable();
	try
	{
	    // A non-numeric UserDBId, FolderIndex or NoOfRecordsToFetch throws NumberFormatException,
	    // which is reported as -1012.
	    int userDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
	    String currentDateTime = xmlParser.getValueOf("CurrentDateTime");
	    int folderIndex = Integer.parseInt(xmlParser.getValueOf("FolderIndex"));
	    String strTemp = xmlParser.getValueOf("RecursiveFlag");
	    // An empty value becomes char 0, which the binding code below treats as "not given" and
	    // sends as SQL NULL; otherwise only the first character is used.
	    char recursiveFlag = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    strTemp = xmlParser.getValueOf("PreviousIndex");
	    // Unlike the other optional inputs, PreviousIndex falls back to 0 and is always bound as a
	    // number, never as NULL.
	    int lastFolderIndex = strTemp.equals("") ? 0 : Integer.parseInt(strTemp);
	    String lastSortField = xmlParser.getValueOf("LastSortField");
	    int recordCount = Integer.parseInt(xmlParser.getValueOf("NoOfRecordsToFetch"));
	    // Caps the fetch size at the server batch size, e.g. 500 requested with a batch size of
	    // 100 sends 100.
	    recordCount = recordCount < DatabaseTransactionServer.batchSize ? recordCount : DatabaseTransactionServer.batchSize;
	    strTemp = xmlParser.getValueOf("OrderBy");
	    short orderBy = (strTemp.equals("") ? 0 : Short.parseShort(strTemp));
	    strTemp = xmlParser.getValueOf("SortOrder");
	    char sortOrder = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    strTemp = xmlParser.getValueOf("DataAlsoFlag");
	    char dataAlsoFlag = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    strTemp = xmlParser.getValueOf("FolderType");
	    char folderType = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    strTemp = xmlParser.getValueOf("AccessType");
	    char accessType = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    strTemp = xmlParser.getValueOf("CountFlag");
	    char countFlag = (strTemp.equals("") ? 0 : strTemp.charAt(0));
	    // creating the statement
	    statement = connection.prepareCall("{call PRTGetFolderContentList2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
	    // Each optional input is bound as SQL NULL when absent: char 0 for the flags, an empty
	    // string for text, and zero or less for FolderIndex, OrderBy and the record count.
	    statement.setInt(1, userDbId);
	    statement.setString(2, DatabaseTransactionServer.hostName);
	    if (currentDateTime.equals(""))
		statement.setNull(3, Types.CHAR);
	    else
		statement.setString(3, currentDateTime);
	    if (dataAlsoFlag != 0)
		statement.setString(4, String.valueOf(dataAlsoFlag));
	    else
		statement.setNull(4, Types.CHAR);
	    if (folderIndex > 0)
		statement.setInt(5, folderIndex);
	    else
		statement.setNull(5, Types.INTEGER);
	    if (recursiveFlag != 0)
		statement.setString(6, String.valueOf(recursiveFlag));
	    else
		statement.setNull(6, Types.CHAR);
	    statement.setInt(7, lastFolderIndex); // previous index
	    if (!lastSortField.equals(""))
		statement.setString(8, lastSortField);
	    else
		statement.setNull(8, Types.CHAR);
	    if (orderBy > 0)
		statement.setShort(9, orderBy);
	    else
		statement.setNull(9, Types.INTEGER);
	    if (sortOrder != 0)
		statement.setString(10, String.valueOf(sortOrder));
	    else
		statement.setNull(10, Types.CHAR);
	    if (recordCount > 0)
		statement.setInt(11, recordCount);
	    else
		statement.setNull(11, Types.INTEGER);
	    if (accessType != 0)
		statement.setString(12, String.valueOf(accessType));
	    else
		statement.setNull(12, Types.CHAR);
	    if (folderType != 0)
		statement.setString(13, String.valueOf(folderType));
	    else
		statement.setNull(13, Types.CHAR);
	    // Parameters 14 to 19 are outputs read after execute, while parameter 20 is bound again as
	    // an input.
	    statement.registerOutParameter(14, Types.SMALLINT); // noOfRecordsFetched
	    statement.registerOutParameter(15, Types.SMALLINT); // totalRecords
	    statement.registerOutParameter(16, Types.INTEGER); // parentFolderIndex
	    statement.registerOutParameter(17, Types.INTEGER); // return value
	    statement.registerOutParameter(18, oracle.jdbc.OracleTypes.CURSOR); // folderCursor
	    statement.registerOutParameter(19, oracle.jdbc.OracleTypes.CURSOR); // attributes
										// Cursor
	    if (countFlag != 0)
		statement.setString(20, String.valueOf(countFlag));
	    else
		statement.setNull(20, Types.CHAR);
	    // The timeout is looked up per cabinet, so each cabinet can set its own query limit.
	    statementTimeout = ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName"));
	    statement.setQueryTimeout(statementTimeout);
	    statement.execute();
	    // building output xml
	    int dataDefinitionIndex;
	    int dataDefinitionOffset;
	    dataDefinitionIndex = 0;
	    dataDefinitionOffset = 0;
	    String value;
	    // The counts come back as SMALLINT and are widened to int for the reply.
	    int noOfRecordsFetched = statement.getShort(14);
	    int totalNoOfRecords = statement.getShort(15);
	    int parentFolderIndex = statement.getInt(16);
	    int dbRetVal = statement.getInt(17);
	    outputXml = new StringBuffer(500);
	    outputXml.append(xmlGenerator.createOutputFile("NGOGetFolderListExt"));
	    // On a negative return code no folder list is written and the field cursor is never read.
	    if (dbRetVal < 0)
	    {
		// This one code is reported as an empty success, Status 0 with both counts 0, rather than
		// as an error with a message.
		if (dbRetVal == -50112)
		{
		    outputXml.append(xmlGenerator.writeValueOf("Status", "0"));
		    outputXml.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", "0"));
		    outputXml.append(xmlGenerator.writeValueOf("TotalNoOfRecords", "0"));
		}
		else
		{
		    // Other negative codes are returned as the Status, with their text looked up through
		    // JTSDBError for this user's database.
		    outputXml.append(xmlGenerator.writeValueOf("Status", (String.valueOf(dbRetVal))));
		    outputXml.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(dbRetVal,
			    connection, userDbId)));
		}

	    }
	    else
	    {
		outputXml.append(xmlGenerator.writeValueOf("Status", String.valueOf(dbRetVal)));
		outputXml.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
		outputXml.append(xmlGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
		outputXml.append(xmlGenerator.writeValueOf("ParentFolderIndex", String.valueOf(parentFolderIndex)));

		// The folder cursor is expected to arrive with its columns in a fixed order, read here by
		// position from 1 to 32.
		resultSet = (ResultSet) statement.getObject(18);
		if (resultSet != null)
		{
		    outputXml.append("<Folders>\n");
		    while (resultSet.next())
		    // Process subfolder records.
		    {
			outputXml.append("<Folder>\n");
			int currentFolderIndex = resultSet.getInt(1);
			outputXml.append(xmlGenerator.writeValueOf("FolderIndex", String.valueOf(currentFolderIndex)));
			outputXml.append(xmlGenerator.writeValueOf("ParentFolderIndex", String.valueOf(resultSet.getInt(2))));
			// For each text column, a SQL NULL is passed on as null and any other value is trimmed
			// before it is written.
			value = resultSet.getString(3);
			outputXml.append(xmlGenerator.writeValueOf("FolderName", ((resultSet.wasNull() ? value : value
				.trim()))));
			outputXml.append(xmlGenerator.writeValueOf("OwnerIndex", String.valueOf(resultSet.getShort(4))));
			value = resultSet.getString(5);
			outputXml.append(xmlGenerator.writeValueOf("CreationDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(6);
			outputXml.append(xmlGenerator.writeValueOf("RevisedDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(7);
			outputXml.append(xmlGenerator.writeValueOf("AccessDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			dataDefinitionIndex = resultSet.getInt(8);
			outputXml.append("<DataDefinition>\n");
			outputXml.append(xmlGenerator.writeValueOf("DataDefIndex", String.valueOf(dataDefinitionIndex)));
			// Both the DataDefName insert below and the Fields insert later use this position,
			// just after DataDefIndex inside DataDefinition.
			dataDefinitionOffset = outputXml.length();
			// offset inside the DataDefinition tag, keyed by folder index, where the fields go
			dataDefIndexMap.put(new Integer(currentFolderIndex), new Integer(outputXml.length()));
			outputXml.append("</DataDefinition>\n");
			value = resultSet.getString(9);
			outputXml.append(xmlGenerator.writeValueOf("AccessType",
				(resultSet.wasNull() ? value : value.trim())));
			outputXml.append(xmlGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(resultSet.getInt(10))));
			value = resultSet.getString(11);
			outputXml.append(xmlGenerator.writeValueOf("FolderType", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(12);
			outputXml.append(xmlGenerator.writeValueOf("FolderLock", ((resultSet.wasNull() ? value
				: value.trim()))));
			outputXml.append(xmlGenerator.writeValueOf("LockByUserId", String.valueOf(resultSet.getInt(13))));
			value = resultSet.getString(14);
			outputXml.append(xmlGenerator.writeValueOf("Location", ((resultSet.wasNull() ? value : value
				.trim()))));
			value = resultSet.getString(15);
			outputXml.append(xmlGenerator.writeValueOf("DeletedDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(16);
			outputXml.append(xmlGenerator.writeValueOf("VersionFlag",
				(resultSet.wasNull() ? value : value.trim())));
			value = resultSet.getString(17);
			outputXml.append(xmlGenerator.writeValueOf("ExpiryDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(18);
			outputXml.append(xmlGenerator.writeValueOf("Comment", ((resultSet.wasNull() ? value : value
				.trim()))));
			value = resultSet.getString(20);
			outputXml.append(xmlGenerator.writeValueOf("ACL",
				(resultSet.wasNull() ? value : value.trim())));
			value = resultSet.getString(21);
			outputXml.append(xmlGenerator.writeValueOf("FinalizedFlag", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(22);
			outputXml.append(xmlGenerator.writeValueOf("FinalizedDateTime", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(24);
			outputXml.append(xmlGenerator.writeValueOf("ACLMoreFlag",
				(resultSet.wasNull() ? value : value.trim())));
			value = resultSet.getString(25);
			outputXml.append(xmlGenerator.writeValueOf("LoginUserRights", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(26);
			outputXml.append(xmlGenerator.writeValueOf("Owner",
				(resultSet.wasNull() ? value : value.trim())));
			value = resultSet.getString(27);
			outputXml.append(xmlGenerator.writeValueOf("LockByUser", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(28);
			outputXml.append(xmlGenerator.writeValueOf("FinalizedBy", ((resultSet.wasNull() ? value
				: value.trim()))));
			value = resultSet.getString(29); // Data Definition Name
			// Inserted rather than appended, so DataDefName lands inside DataDefinition even
			// though the column is read after the rest of the folder's elements.
			outputXml.insert(dataDefinitionOffset, xmlGenerator.writeValueOf("DataDefName", ((resultSet
				.wasNull() ? value : value.trim()))));
			value = resultSet.getString(30);
			outputXml.append(xmlGenerator.writeValueOf("EnableFTSFlag", ((resultSet.wasNull() ? value
				: value.trim()))));
			outputXml.append(xmlGenerator.writeValueOf("NoOfDocuments", String.valueOf(resultSet.getInt(31))));
			outputXml.append(xmlGenerator.writeValueOf("NoOfSubFolders", String.valueOf(resultSet.getInt(32))));

			outputXml.append("</Folder>\n");
		    }
		    outputXml.append("</Folders>\n");
		    resultSet.close();
		}

		int fieldsSBOffset = 0;
		StringBuffer sbfield = new StringBuffer(255);
		int nFolderIndex = 0;

		// Field values are added only when data was requested for a single level, and never for a
		// recursive listing.
		if (dbRetVal >= 0 && (dataAlsoFlag == 'y' || dataAlsoFlag == 'Y'))
		{
		    if ((recursiveFlag != 'y' && recursiveFlag != 'Y'))
		    {
			resultSet = (ResultSet) statement.getObject(19);
			if (resultSet != null)
			{
			    // The field cursor must deliver each folder's rows together and in the same folder
			    // order as the Folders list, because the insert offsets only grow.
			    int nFolderIndexFetched = 0;
			    while (resultSet.next())
			    {

				nFolderIndexFetched = resultSet.getInt(1);

				// nFolderIndex of 0 means no group has started yet, so a fetched folder index of 0
				// would never start or end a group.
				if (nFolderIndex != nFolderIndexFetched)
				{
				    if (nFolderIndex == 0)
				    {
					nFolderIndex = nFolderIndexFetched;
				    }
				    else
				    {
					// insert the previous folder's fields into its DataDefinition
					sbfield.insert(0, "<Fields>"); // beginning of new
				    // element
					sbfield.append("</Fields>");
					// The stored offset is moved forward by fieldsSBOffset, the total length
					// already inserted. If block A of 40 characters went in at 300, folder B's
					// stored 900 is now at 940, so B's block goes at 900 + 40. A folder index that
					// is not in the map gives null here and ends as -1001.
					outputXml.insert(
						((Integer) dataDefIndexMap.get(new Integer(nFolderIndex))).intValue()
							+ fieldsSBOffset, sbfield);
					fieldsSBOffset = fieldsSBOffset + sbfield.length();

					sbfield = new StringBuffer(255);
					nFolderIndex = nFolderIndexFetched;
				    }
				}

				value = resultSet.getString(2);
				// Only the text before the first '#' is kept as IndexId. A non-empty value without
				// '#' makes substring fail, and the request then ends with -1000.
				String indexID = (resultSet.wasNull() ? "" : value.trim());

				if (!indexID.equals(""))
				    indexID = indexID.substring(0, indexID.indexOf("#"));
				sbfield.append("<Field>");
				sbfield.append(xmlGenerator.writeValueOf("IndexId", indexID));
				value = resultSet.getString(3);
				sbfield.append(xmlGenerator.writeValueOf("IndexValue", (resultSet.wasNull() ? ""
					: value.trim())));
				sbfield.append("</Field>");

			    }
			    // The last group has no following folder change to trigger its insert, so it is
			    // written here once the loop ends.
			    if (nFolderIndex != 0)
			    {
				sbfield.insert(0, "<Fields>"); // beginning of new element
				sbfield.append("</Fields>");
				outputXml.insert(
					((Integer) dataDefIndexMap.get(new Integer(nFolderIndex))).intValue()
						+ fieldsSBOffset, sbfield);
				fieldsSBOffset = fieldsSBOffset + sbfield.length();
				sbfield = new StringBuffer(255);
			    }
			    resultSet.close();

			}

			resultSet = null;
		    }
		}
	    }
	    // The closing tag is appended on both the success and the error-status paths, so every
	    // reply that returns normally is complete.
	    outputXml.append(xmlGenerator.closeOutputFile("NGOGetFolderListExt"));

	}
	catch (SQLException ex)
	{
	    DatabaseTransactionServer.errorlog.debug("", ex);
	    returnCode = -1003;
	    // With no vendor error code, the message is built from the SQL state through JTSSQLError
	    // instead of the driver's own text.
	    if (ex.getErrorCode() == 0) // take error from message object
	    {
		error = (new JTSSQLError(ex.getSQLState())).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
	    }
	    else
		error = ex.getMessage();
	}
	catch (NumberFormatException numberFormatException)
	{
	    DatabaseTransactionServer.errorlog.debug("", numberFormatException);
	    // No message is set here, so the JTSException carries only the code.
	    returnCode = -1012;
	}
	catch (NullPointerException nullPointerException)
	{
	    DatabaseTransactionServer.errorlog.debug("", nullPointerException);
	    returnCode = -1001;
	}
	catch (Exception exception)
	{
	    DatabaseTransactionServer.errorlog.debug("", exception);
	    returnCode = -1000;
	    error = exception.toString();
	}
	catch (Error er)
	{
	    DatabaseTransactionServer.errorlog.debug("", er);
	    returnCode = -1000;
	    error = er.toString();
	}
	finally
	{
	    // Closing runs on every path, and a failure to close is ignored so that it cannot hide the
	    // real result or error.
	    try
	    {
		if (statement != null)
		    statement.close();
	    }
	    catch (Exception e)
	    {
	    }
	    // Throwing from finally means that no output is returned once any catch block has set a
	    // code.
	    if (returnCode != 0)
	    {
		throw new JTSException(returnCode, error);
	    }
	}
	// Reached only when returnCode is 0, so the try block finished and outputXml has been built.
	return outputXml.toString();
    }
}
