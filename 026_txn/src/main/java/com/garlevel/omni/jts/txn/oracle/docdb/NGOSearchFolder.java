/*
 * Runs a folder search for one request: it reads criteria from the input XML, binds them to the
 * PRTSearchFolder stored procedure, and turns the returned status, counts and folder cursor into
 * an output XML string. When DataAlsoFlag starts with Y or y, a second cursor supplies field
 * descriptions for each folder. For each such folder, one row of its DDT_ table is read and the
 * field values are spliced into that folder's DataDefinition element, at character offsets
 * recorded while the folders were written. Any failure is logged and rethrown as a JTSException
 * whose code depends on the exception type.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OracleTypes;

/**
 * The <code>NGOSearchFolder</code> is used to search folders based on
 * arguments passed in input XML. The arguments can be look-in folders, folder
 * name, owner of folder, date ranges, data definition criteria, etc. When
 * DataAlsoFlag is set, the data definition field values of the found folders
 * are added to the output as well.
 */

public class NGOSearchFolder extends NGOServerInterface {
	/**
	 * @param aJTSConnection
	 *            connection reference of Database
	 * @param aXMLParser
	 *            reference to easily parse the input XML
	 * @param aXMLGenerator
	 *            reference to easily create the output XML
	 * @return output XML as String
	 * @throws JTSException
	 */

	public String execute(Connection aJTSConnection, XMLParser aXMLParser, XMLGenerator aXMLGenerator) throws JTSException {
		// mainCode stays null on success; the finally block throws only when a catch block has set
		// it, so its value decides between returning the XML and throwing.
		String mainCode = null, errorMsg = null;
		StringBuffer parameters = null, outputXML = null;
		CallableStatement cstmt = null;
		ResultSet rsSearchedFolders = null, rsTableData = null;
		short minFolderPropList = 0;
		int status = 0, noOfRecordsFetched = 0, totalNoOfRecords = 0, noOfFields = 0, startIndex = 0, endIndex = 0;
		int structSize = 0;
		// Several of these counters are reused for unrelated purposes later. After execute,
		// recordsToFetch holds a buffer offset and endOfDD_Index holds first a folder number and
		// then a running insert length.
		int mainIndex = 0, userDBId = 0, maxHitCount = 0, endOfDD_Index = 0, recordsToFetch = 0;
		int folderNumber = 0;
		String dataAlsoFlag = null, searchValue = null, key = null, dataDefCriteria = null;
		String whereClauseFolderRestrict = null;
		Hashtable<Integer, Integer> folderDataOffsets = new Hashtable<>();
		Hashtable<Integer, String> dataDefCriteriaByFolder = new Hashtable<>();

		char[] indexDataBuff = null;

		char maximumHitCountFlag = 'N', referenceFlag = 'N';
		char folderType = 'N', dataAlsoFlagChar = 'n';

		try {
			// The call has thirty placeholders. Positions 1 to 22, 28 and 29 are inputs; 23 to 27
			// and 30 are registered as outputs further down.
			cstmt = aJTSConnection.prepareCall("{call PRTSearchFolder(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Parse the input XML
			userDBId = Integer.parseInt(aXMLParser.getValueOf("UserDBId"));

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// Look In Folder Restrictions

			if ((noOfFields = aXMLParser.getNoOfFields("LookInFolder")) > 0) {
				// Builds a comma list of every LookInFolder value and always closes it with -1, so
				// no trailing comma is sent. For example, the values 12 and 15 give "12,15,-1".
				parameters = new StringBuffer(255);
				parameters.append(aXMLParser.getFirstValueOf("LookInFolder"));
				parameters.append(",");

				for (int i = 1; i < noOfFields; ++i) {
					parameters.append(aXMLParser.getNextValueOf("LookInFolder"));
					parameters.append(",");
				}

				parameters.append("-1");

				cstmt.setString(3, parameters.toString());
			}
			else {
				cstmt.setNull(3, Types.LONGVARCHAR);
			}

			parameters = null;

			// Each optional scalar follows the same rule: an empty XML value is bound as SQL NULL,
			// and anything else is passed through.
			if ((searchValue = aXMLParser.getValueOf("IncludeSubFolder")).equals("")) {
				cstmt.setNull(4, Types.CHAR);
			}
			else {
				cstmt.setString(4, searchValue);
			}

			if ((searchValue = aXMLParser.getValueOf("Name")).equals("")) {
				cstmt.setNull(5, Types.CHAR);
			}
			else {
				// After convertToSQLString, each * in the name becomes %, so "Inv*" is sent as
				// "Inv%". Owner and the criteria values below get the same treatment.
				cstmt.setString(5, aXMLParser.convertToSQLString(searchValue).replace('*', '%'));
			}

			if ((searchValue = aXMLParser.getValueOf("Owner")).equals("")) {
				cstmt.setNull(6, Types.CHAR);
			}
			else {
				cstmt.setString(6, aXMLParser.convertToSQLString(searchValue).replace('*', '%'));
			}

			if ((searchValue = aXMLParser.getValueOf("CreationDateRange")).equals("")) {
				cstmt.setNull(7, Types.CHAR);
			}
			else {
				cstmt.setString(7, searchValue);
			}

			if ((searchValue = aXMLParser.getValueOf("ExpiryDateRange")).equals("")) {
				cstmt.setNull(8, Types.CHAR);
			}
			else {
				cstmt.setString(8, searchValue);
			}

			if ((searchValue = aXMLParser.getValueOf("AccessDateRange")).equals("")) {
				cstmt.setNull(9, Types.CHAR);
			}
			else {
				cstmt.setString(9, searchValue);
			}

			if ((searchValue = aXMLParser.getValueOf("RevisedDateRange")).equals("")) {
				cstmt.setNull(10, Types.CHAR);
			}
			else {
				cstmt.setString(10, searchValue);
			}

			// DataDefIndex values are counted only inside the first DataDefinitions element. They
			// are joined into the same comma list with a closing -1.
			if ((noOfFields = aXMLParser.getNoOfFields("DataDefIndex", aXMLParser.getStartIndex("DataDefinitions", 0, 0),
					aXMLParser.getEndIndex("DataDefinitions", 0, 0))) > 0) {
				parameters = new StringBuffer(255);
				parameters.append(aXMLParser.getFirstValueOf("DataDefIndex"));
				parameters.append(",");

				for (int i = 1; i < noOfFields; ++i) {
					parameters.append(aXMLParser.getNextValueOf("DataDefIndex"));
					parameters.append(",");
				}

				parameters.append("-1");

				cstmt.setString(11, parameters.toString());
			}
			else {
				cstmt.setNull(11, Types.CHAR);
			}

			parameters = null;
			// endIndex must be reset to 0 here, because the DataDefCriteria loop below starts its
			// first search from endIndex.
			startIndex = endIndex = mainIndex = 0;

			if ((searchValue = aXMLParser.getValueOf("DataDefIndex")).equals("")) {
				cstmt.setNull(12, Types.INTEGER);
			}
			else {
				// The value is trimmed first because Integer.parseInt rejects surrounding
				// whitespace. A NumberFormatException would end the request with code -1012.
				cstmt.setInt(12, Integer.parseInt(searchValue.trim()));
			}

			// Each DataDefCriteria becomes five values separated by JTSConstant.Char255 and is
			// terminated by JTSConstant.Char252. Each element is searched for from the end of the
			// previous one, so the elements are taken in document order.
			if ((noOfFields = aXMLParser.getNoOfFields("DataDefCriteria")) > 0) {
				parameters = new StringBuffer(255);

				for (int i = 0; i < noOfFields; ++i) {
					startIndex = aXMLParser.getStartIndex("DataDefCriteria", endIndex, 0);
					endIndex = aXMLParser.getEndIndex("DataDefCriteria", startIndex, 0);

					parameters.append(aXMLParser.getValueOf("DataDefIndex", startIndex, endIndex));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.getValueOf("IndexId", startIndex, endIndex));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.getValueOf("Operator", startIndex, endIndex));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.convertToSQLString(aXMLParser.getValueOf("IndexValue", startIndex, endIndex)).replace(
							'*', '%'));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.getValueOf("JoinCondition", startIndex, endIndex));
					parameters.append(JTSConstant.Char252);
				}

				cstmt.setString(13, parameters.toString());
			}
			else {
				cstmt.setNull(13, Types.CHAR);
			}

			parameters = null;

			if ((searchValue = aXMLParser.getValueOf("SearchScope")).equals("")) {
				cstmt.setNull(14, Types.INTEGER);
			}
			else {
				cstmt.setInt(14, Integer.parseInt(searchValue));
			}

			// A missing PrevFolderList is sent as "-1". The NULL branch below is reached only when
			// the XML holds whitespace alone, which trims to an empty string.
			if ((searchValue = aXMLParser.getValueOf("PrevFolderList")).equals("")) {

				searchValue = "-1";
			}
			else {
				searchValue = searchValue.trim();
			}

			if (searchValue.equals("")) {

				cstmt.setNull(15, Types.CHAR);
			}
			else {
				cstmt.setString(15, searchValue);
			}

			whereClauseFolderRestrict = new String();

			// OrderBy codes 1 to 11 choose a column name; for example, 4 sends "CreatedDatetime".
			// Any other number falls back to "FolderIndex", a non-numeric value raises
			// NumberFormatException (code -1012), and a missing value leaves the string empty so
			// NULL is bound.
			if (!(searchValue = aXMLParser.getValueOf("OrderBy")).equals("")) {
				switch (Integer.parseInt(searchValue)) {
				case 1:
					whereClauseFolderRestrict = "FolderIndex";
					break;
				case 2:
					whereClauseFolderRestrict = "Name";
					break;
				case 3:
					whereClauseFolderRestrict = "Owner";
					break;
				case 4:
					whereClauseFolderRestrict = "CreatedDatetime";
					break;
				case 5:
					whereClauseFolderRestrict = "RevisedDateTime";
					break;
				case 6:
					whereClauseFolderRestrict = "AccessedDateTime";
					break;
				case 7:
					whereClauseFolderRestrict = "DataDefinitionIndex";
					break;
				case 8:
					whereClauseFolderRestrict = "FolderType";
					break;
				case 9:
					whereClauseFolderRestrict = "FolderLock";
					break;
				case 10:
					whereClauseFolderRestrict = "ExpiryDateTime";
					break;
				case 11:
					whereClauseFolderRestrict = "FinalisedFlag";
					break;
				default:
					whereClauseFolderRestrict = "FolderIndex";
				}
			}

			if (!whereClauseFolderRestrict.equals("")) {
				cstmt.setString(16, whereClauseFolderRestrict);
			}
			else {
				cstmt.setNull(16, Types.CHAR);
			}

			whereClauseFolderRestrict = null;

			if (!(searchValue = aXMLParser.getValueOf("SortOrder")).equals("")) {
				// Only the first character is sent, so "Descending" is passed as "D".
				cstmt.setString(17, String.valueOf(searchValue.charAt(0)));
			}
			else {
				cstmt.setNull(17, Types.CHAR);
			}

			// An empty value maps to char 0, which selects the NULL branch. Otherwise the first
			// character alone is bound as a one-character string. MaximumHitCountFlag and
			// FolderType use the same pattern.
			if ((referenceFlag = (searchValue = aXMLParser.getValueOf("ReferenceFlag")).equals("") ? 0 : searchValue
					.charAt(0)) != 0)
				cstmt.setString(18, String.valueOf(referenceFlag));
			else
				cstmt.setNull(18, Types.CHAR);

			// StartFrom and NoOfRecordsToFetch are parsed without an empty check. An absent or
			// non-numeric value makes Short.parseShort throw NumberFormatException, which is
			// reported as -1012.
			if ((minFolderPropList = Short.parseShort(aXMLParser.getValueOf("StartFrom"))) > 0)
				cstmt.setShort(19, minFolderPropList);
			else
				cstmt.setNull(19, Types.INTEGER);

			// The page size is capped at the server batch size. Asking for 500 with a batch size
			// of 100 sends 100. A request of 0 or less is bound as NULL.
			if ((minFolderPropList = Short.parseShort(aXMLParser.getValueOf("NoOfRecordsToFetch"))) < DatabaseTransactionServer.batchSize)
				recordsToFetch = minFolderPropList;
			else
				recordsToFetch = DatabaseTransactionServer.batchSize;

			if (recordsToFetch > 0)
				cstmt.setInt(20, recordsToFetch);
			else
				cstmt.setNull(20, Types.INTEGER);

			if ((maximumHitCountFlag = (searchValue = aXMLParser.getValueOf("MaximumHitCountFlag")).equals("") ? 0 : searchValue
					.charAt(0)) != 0)
				cstmt.setString(21, String.valueOf(maximumHitCountFlag));
			else
				cstmt.setNull(21, Types.CHAR);

			if ((folderType = (searchValue = aXMLParser.getValueOf("FolderType")).equals("") ? 0 : searchValue.charAt(0)) != 0)
				cstmt.setString(22, String.valueOf(folderType));
			else
				cstmt.setNull(22, Types.CHAR);

			cstmt.registerOutParameter(23, Types.INTEGER);
			cstmt.registerOutParameter(24, Types.SMALLINT);
			cstmt.registerOutParameter(25, Types.SMALLINT);
			cstmt.registerOutParameter(26, Types.SMALLINT);
			cstmt.registerOutParameter(27, OracleTypes.CURSOR);

			// Each GlobalIndexCriteria is encoded as IndexType=IndexId, then Char255, Operator,
			// Char255, the value, Char248 and JoinCondition, ending with Char252. endIndex is
			// reset so that the first search starts at the beginning of the input.
			if ((noOfFields = aXMLParser.getNoOfFields("GlobalIndexCriteria")) > 0) {
				parameters = new StringBuffer(255);
				endIndex = 0;

				for (int i = 0; i < noOfFields; ++i) {
					// Each search starts at the end of the previous GlobalIndexCriteria, the first at the
					// start of the input.
					startIndex = aXMLParser.getStartIndex("GlobalIndexCriteria", endIndex, 0);
					endIndex = aXMLParser.getEndIndex("GlobalIndexCriteria", startIndex, 0);

					parameters.append(aXMLParser.getValueOf("IndexType", startIndex, endIndex));
					parameters.append("=");
					parameters.append(aXMLParser.getValueOf("IndexId", startIndex, endIndex));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.getValueOf("Operator", startIndex, endIndex));
					parameters.append(JTSConstant.Char255);
					parameters.append(aXMLParser.convertToSQLString(aXMLParser.getValueOf("IndexValue", startIndex, endIndex)).replace(
							'*', '%'));
					parameters.append(JTSConstant.Char248);
					parameters.append(aXMLParser.getValueOf("JoinCondition", startIndex, endIndex));
					parameters.append(JTSConstant.Char252);
				}

				cstmt.setString(28, parameters.toString());
			}
			else {
				cstmt.setNull(28, Types.CHAR);
			}

			// A missing DataAlsoFlag defaults to "N". The flag is therefore never empty, parameter
			// 29 always receives a string, and charAt(0) below cannot fail.
			if ((dataAlsoFlag = (searchValue = aXMLParser.getValueOf("DataAlsoFlag")).equals("") ? "N" : searchValue).equals(""))
				cstmt.setNull(29, Types.CHAR);
			else
				cstmt.setString(29, dataAlsoFlag);

			dataAlsoFlagChar = dataAlsoFlag.charAt(0);

			cstmt.registerOutParameter(30, OracleTypes.CURSOR);

			// for setting the query timeout for this statement
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(aXMLParser.getValueOf("CabinetName")));

			cstmt.execute();

			structSize = startIndex = 0;
			recordsToFetch = maxHitCount = endOfDD_Index = 0;

			// The status and the three counts are read before any XML is written, because the
			// status decides which elements follow.
			status = cstmt.getInt(23);
			noOfRecordsFetched = cstmt.getInt(24);
			totalNoOfRecords = cstmt.getInt(25);
			maxHitCount = cstmt.getInt(26);

			outputXML = new StringBuffer(500);

			// Create the output XML
			outputXML.append(aXMLGenerator.createOutputFile("NGOSearchFolder"));

			if (status < 0) {
				// This particular status is written as a successful search with zero counts,
				// without an Error element. Every other negative status gets the message from
				// JTSDBError.
				if (status == -50112) {
					outputXML.append(aXMLGenerator.writeValueOf("Status", "0"));
					outputXML.append(aXMLGenerator.writeValueOf("NoOfRecordsFetched", "0"));
					outputXML.append(aXMLGenerator.writeValueOf("TotalNoOfRecords", "0"));

				}
				else {
					outputXML.append(aXMLGenerator.writeValueOf("Status", String.valueOf(status)));
					outputXML.append(aXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, aJTSConnection, userDBId)));
				}
			}
			else {
				outputXML.append(aXMLGenerator.writeValueOf("Status", String.valueOf(status)));
				outputXML.append(aXMLGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXML.append(aXMLGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
				outputXML.append(aXMLGenerator.writeValueOf("MaximumHitCount", String.valueOf(maxHitCount)));

				// The folder cursor is opened only when the status is not negative.
				rsSearchedFolders = (ResultSet) cstmt.getObject(27);

				if (rsSearchedFolders != null) {
					outputXML.append("<Folders>\n");

					while (rsSearchedFolders.next()) {
						outputXML.append("<Folder>\n");

						// Columns are read by position; columns 13, 19 and 23 are skipped. For
						// each string column, wasNull is checked right after getString, so a SQL
						// NULL becomes a null element value instead of causing a trim on null.
						outputXML.append(aXMLGenerator.writeValueOf("FolderIndex", String.valueOf(rsSearchedFolders.getInt(1))));
						outputXML.append(aXMLGenerator.writeValueOf("ParentFolderIndex", String.valueOf(rsSearchedFolders.getInt(2))));
						searchValue = rsSearchedFolders.getString(3);
						outputXML.append(aXMLGenerator.writeValueOf("FolderName", rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						outputXML.append(aXMLGenerator.writeValueOf("OwnerIndex", String.valueOf(rsSearchedFolders.getShort(4))));
						searchValue = rsSearchedFolders.getString(5);
						outputXML.append(aXMLGenerator.writeValueOf("CreationDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(6);
						outputXML.append(aXMLGenerator.writeValueOf("RevisedDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(7);
						outputXML.append(aXMLGenerator.writeValueOf("AccessDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						outputXML.append("<DataDefinition>\n");
						outputXML.append(aXMLGenerator.writeValueOf("DataDefIndex", String.valueOf(rsSearchedFolders.getInt(8))));

						// Remembers the position just after DataDefIndex. DataDefName, which is
						// not read until column 30, is inserted here so that it still lands inside
						// DataDefinition.
						startIndex = outputXML.length();

						outputXML.append("</DataDefinition>\n");
						searchValue = rsSearchedFolders.getString(9);
						outputXML.append(aXMLGenerator.writeValueOf("AccessType", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						outputXML.append(aXMLGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(rsSearchedFolders.getInt(10))));
						searchValue = rsSearchedFolders.getString(11);
						outputXML.append(aXMLGenerator.writeValueOf("FolderType",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(12);
						outputXML.append(aXMLGenerator.writeValueOf("FolderLock",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(14);
						outputXML.append(aXMLGenerator.writeValueOf("Location",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(15);
						outputXML.append(aXMLGenerator.writeValueOf("DeletedDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(16);
						outputXML.append(aXMLGenerator.writeValueOf("VersionFlag",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(17);
						outputXML.append(aXMLGenerator.writeValueOf("ExpiryDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(18);
						outputXML.append(aXMLGenerator.writeValueOf("Comment",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(20);
						outputXML.append(aXMLGenerator.writeValueOf("ACL",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(21);
						outputXML.append(aXMLGenerator.writeValueOf("FinalizedFlag", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(22);
						outputXML.append(aXMLGenerator.writeValueOf("FinalizedDateTime", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(24);
						outputXML.append(aXMLGenerator.writeValueOf("ACLMoreFlag",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(25);
						outputXML.append(aXMLGenerator.writeValueOf("LoginUserRights", rsSearchedFolders.wasNull() ? null
								: searchValue.trim()));
						searchValue = rsSearchedFolders.getString(26);
						outputXML.append(aXMLGenerator.writeValueOf("ReferenceFlag",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(27);
						outputXML.append(aXMLGenerator.writeValueOf("Owner",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(28);
						outputXML.append(aXMLGenerator.writeValueOf("LockByUser",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));
						searchValue = rsSearchedFolders.getString(29);
						outputXML.append(aXMLGenerator.writeValueOf("FinalizedBy",
								rsSearchedFolders.wasNull() ? null : searchValue.trim()));

						searchValue = rsSearchedFolders.getString(30);
						searchValue = rsSearchedFolders.wasNull() ? null : searchValue.trim();
						// Inserting at startIndex moves only the text of this folder that follows
						// it. Folders written earlier sit before startIndex, so their recorded
						// offsets stay valid.
						outputXML.insert(startIndex, aXMLGenerator.writeValueOf("DataDefName", searchValue));

						// Offset just after the inserted DataDefName, where the field data of this folder goes
						recordsToFetch = startIndex + (searchValue != null ? (searchValue.length() + 27) : 0);

						// Column 31 numbers the folder. The same number links this folder to its
						// rows in the second cursor and to its offset in folderDataOffsets.
						folderNumber = rsSearchedFolders.getInt(31);

						outputXML.append("</Folder>\n");

						// After all splices, each folder's field data goes just after its
						// DataDefName, inside DataDefinition.
						folderDataOffsets.put(new Integer(folderNumber), new Integer(recordsToFetch));
					}

					// Final Tag Of XML
					outputXML.append("</Folders>\n");

					rsSearchedFolders.close();
					structSize = startIndex = endOfDD_Index = 0;
					recordsToFetch = maxHitCount = 0;
				}

				// The folder data pass runs only for a flag beginning with Y or y.
				if (dataAlsoFlagChar == 'Y' || dataAlsoFlagChar == 'y') {
					startIndex = 0;
					ResultSet rsDDT = (ResultSet) cstmt.getObject(30);
					int folderDocIndex = 0, dataDefTableIndex = 0, dataDefIndex = 0, rowFolderDocIndex = 0;

					if (rsDDT != null) {

						endOfDD_Index = 0;
						dataDefCriteriaByFolder.clear();

						parameters = new StringBuffer(255);

						// Rows are grouped by their folder number. Each group becomes one string:
						// the first row's FolddocIndex and data definition index, then every row's
						// trimmed criteria text, all separated by Char255. The grouping relies on
						// a folder's rows arriving together; a folder number that came back later
						// would replace the earlier group. Because endOfDD_Index uses 0 to mean
						// "no folder yet", rows need folder numbers above zero.
						while (rsDDT.next()) {
							// Setting startIndex to 1 records that at least one row arrived; the
							// check after the statement is closed reads it.
							startIndex = 1;
							folderNumber = rsDDT.getInt(1);

							rowFolderDocIndex = rsDDT.getInt(2);

							dataDefIndex = rsDDT.getInt(3);

							dataDefCriteria = rsDDT.getString(4);

							if (folderNumber != endOfDD_Index) {
								if (endOfDD_Index != 0) {
									parameters.insert(0, "" + folderDocIndex + JTSConstant.Char255 + dataDefTableIndex + JTSConstant.Char255);
									dataDefCriteriaByFolder.put(new Integer(endOfDD_Index), parameters.toString());
									parameters = new StringBuffer(255);
								}
								endOfDD_Index = folderNumber;
								folderDocIndex = rowFolderDocIndex;
								dataDefTableIndex = dataDefIndex;
							}

							parameters.append(dataDefCriteria.trim() + JTSConstant.Char255);
						}

						// Flushes the last group, which the loop only handles when a new folder
						// number appears.
						if (endOfDD_Index != 0 && parameters.length() != 0) {
							parameters.insert(0, "" + folderDocIndex + JTSConstant.Char255 + dataDefTableIndex + JTSConstant.Char255);
							dataDefCriteriaByFolder.put(new Integer(endOfDD_Index), parameters.toString());
						}

						rsDDT.close();
						endOfDD_Index = 0;
					}

					// The procedure statement is closed before the per-folder queries are run. It
					// is set to null so the outer finally does not close it again.
					cstmt.close();
					cstmt = null;

					if (startIndex != 0) {
						parameters = null;
						folderNumber = 0;
						StringTokenizer ddTemp = null;
						Reader readerValue = null;
						String indexType = null;
						Statement dataDefTableStatement = aJTSConnection.createStatement();
						try {

						// Folder numbers are looked up from 1 to noOfRecordsFetched. A folder with
						// no criteria group is skipped.
						while (folderNumber < noOfRecordsFetched) {
							++folderNumber;
							if (dataDefCriteriaByFolder.containsKey(new Integer(folderNumber))) {
								key = dataDefCriteriaByFolder.get(new Integer(folderNumber));
								ddTemp = new StringTokenizer(key, JTSConstant.Char255);

								// To extract Folder and Datadefinition index from key
								folderDocIndex = Integer.parseInt(ddTemp.nextToken());
								// The first two tokens are the header added when the group was
								// built; every later token belongs to field descriptions.
								dataDefTableIndex = Integer.parseInt(ddTemp.nextToken());

								startIndex = folderDataOffsets.get(new Integer(folderNumber)).intValue();

								// Only the first row returned for the folder is used. Each field
								// is read from the column named Field_ followed by its IndexId.
								rsTableData = dataDefTableStatement
										.executeQuery("SELECT * FROM DDT_" + dataDefTableIndex + " WHERE FolddocIndex  = "
												+ folderDocIndex + " AND FoldDocFlag = 'F'");

								if (rsTableData != null) {
									if (rsTableData.next()) {
										parameters = new StringBuffer(255);

										parameters.append("<Fields>\n");

										// Each field consumes exactly eight tokens, in the order
										// written below. A group whose token count is not a
										// multiple of eight makes nextToken throw, which is
										// reported as -1000.
										while (ddTemp.hasMoreTokens()) {
											parameters.append("<Field>\n");

											parameters.append(aXMLGenerator.writeValueOf("IndexId", (key = ddTemp.nextToken())));
											parameters.append(aXMLGenerator.writeValueOf("IndexName", ddTemp.nextToken()));
											parameters.append(aXMLGenerator.writeValueOf("IndexType", (indexType = ddTemp.nextToken())));
											parameters.append(aXMLGenerator.writeValueOf("IndexLength", ddTemp.nextToken()));
											parameters.append(aXMLGenerator.writeValueOf("IndexFlag", ddTemp.nextToken()));
											parameters.append(aXMLGenerator.writeValueOf("UsefulInfoFlag", ddTemp.nextToken()));
											parameters.append(aXMLGenerator.writeValueOf("UsefulInfosize", ddTemp.nextToken()));
											parameters.append(aXMLGenerator.writeValueOf("IndexAttribute", ddTemp.nextToken()));

											// A "T" field is read from a character stream in
											// 512-character chunks. minFolderPropList can hold
											// each count because read never returns more than the
											// buffer length. A null stream writes no IndexValue
											// element for that field.
											if (indexType.equalsIgnoreCase("T")) {
												readerValue = rsTableData.getCharacterStream("Field_" + key);

												if (readerValue != null) {
													StringBuffer sb = new StringBuffer(1000);

													while (true) {
														indexDataBuff = new char[512];

														if ((minFolderPropList = (short) readerValue.read(indexDataBuff)) == -1)

															break;

														else
															sb.append(indexDataBuff, 0, minFolderPropList);
													}

													readerValue.close();
													parameters.append(aXMLGenerator.writeValueOf("IndexValue", sb.toString()));
												}
											}
											else if (indexType.equalsIgnoreCase("F")) {
												parameters.append(aXMLGenerator.writefloatValue("IndexValue", rsTableData
														.getString("Field_" + key)));
											}
											else {
												parameters.append(aXMLGenerator.writeValueOf("IndexValue", rsTableData
														.getString("Field_" + key)));
											}

											parameters.append("</Field>\n");
										}
										parameters.append("</Fields>\n");

										// Offsets of later folders move by everything inserted so far
										outputXML.insert(startIndex + endOfDD_Index, parameters);
										endOfDD_Index += parameters.length();
									}
									rsTableData.close();
								}
							}
						}
						} finally {
						// The ad hoc statement is closed here even when a query or a read fails
						// part way, before the outer catch blocks handle the error.
						if (dataDefTableStatement != null) {
							dataDefTableStatement.close();
						}
						}
					}
				}
			}
			// The closing element is appended whatever the status was, including the error and
			// zero-result cases.
			outputXML.append(aXMLGenerator.closeOutputFile("NGOSearchFolder"));
		}
		catch (SQLException taError) {
			DatabaseTransactionServer.errorlog.debug("", taError);
			mainCode = "-1003";

			// An error code of 0 means the driver gave no vendor code, so the message is built
			// from the SQL state through JTSSQLError, with the state in brackets.
			if (taError.getErrorCode() == 0) {
				errorMsg = (new StringBuffer()).append(new JTSSQLError(taError.getSQLState()).getMessage()).append("(SQL State : ")
						.append(taError.getSQLState()).append(")").toString();
			}
			else
				errorMsg = taError.getMessage();
		}
		catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// No errorMsg is set for number or null-pointer failures, so the thrown JTSException
			// carries only the code.
			mainCode = "-1012";
		}
		catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode = "-1001";
		}
		catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = "-1000";
			errorMsg = e.toString();
		}
		catch (Error err) {
			// Errors are caught and turned into a JTSException as well, so callers see one
			// exception type.
			DatabaseTransactionServer.errorlog.debug("", err);
			mainCode = "-1000";
			errorMsg = err.toString();
		}
		finally {
			try {
				// Failures while closing are ignored so that they cannot hide the exception thrown
				// next or the result.
				if (cstmt != null)
					cstmt.close();
			}
			catch (Exception eSQL) {
			}

			if (mainCode != null)
				throw new JTSException(Integer.parseInt(mainCode), errorMsg);
		}

		// outputXML is set whenever control reaches here, because every path that failed before
		// building it set mainCode and threw in the finally block.
		return outputXML.toString();
	}
}
