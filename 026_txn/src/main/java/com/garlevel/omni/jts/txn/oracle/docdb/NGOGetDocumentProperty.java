/*
 * Fetches one document's properties through the stored procedure PRTGetDocumentProperty and
 * renders them as an XML reply string. Request values come from the parser, and blank or
 * out-of-range ones are bound as SQL NULL. The procedure returns a status, the login user's
 * rights, a field-data marker and ten ref cursors, which are read in a fixed order into the
 * document header, user names, keywords, global index fields and data definition field metadata.
 * When field data was selected, a second plain query on the data definition's table supplies each
 * field's value. Any failure is turned into a numeric code and rethrown as JTSException after the
 * callable statement is closed.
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

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles the NGOGetDocumentProperty request; execute builds the whole reply in one StringBuffer
 * and returns it only when no error code was set.
 */
public class NGOGetDocumentProperty extends NGOServerInterface {
	/**
	 * execute closes only the statements it creates itself; the connection passed in is left open.
	 */
	@Override
	public String execute(Connection con, XMLParser ngoXMLParser,
			XMLGenerator ngoXMLGen) throws JTSException {
		// Declared outside the try so the finally block can close it if processing stops early; it
		// is set to null after the normal close so the finally block skips it.
		CallableStatement callEngine = null;
		StringBuffer ngoOutputFile = null;
		String errMsg = null;
		// Stays 0 on success; each catch block sets it negative, which makes the finally block
		// throw instead of letting the method return.
		int errCode = 0;

		try {
			// A missing or non-numeric UserDBId or DocumentIndex raises NumberFormatException,
			// which is reported as -1012.
			int userDBId = Integer.parseInt(ngoXMLParser
					.getValueOf("UserDBId"));
			String objectHostName = DatabaseTransactionServer.hostName;
			String systemDateTime = ngoXMLParser.getValueOf("CurrentDateTime");
			int documentIndex = Integer.parseInt(ngoXMLParser
					.getValueOf("DocumentIndex"));
			// charAt(0) on an empty DataAlsoFlag throws StringIndexOutOfBoundsException, which
			// reaches the generic Exception handler as -1000.
			char dataAlsoFlag = ngoXMLParser.getValueOf("DataAlsoFlag")
					.charAt(0);
			String temp = ngoXMLParser.getValueOf("ParentFolderIndex");
			// An empty ParentFolderIndex becomes -2, which the binding below sends as NULL.
			int parentFolderIndex = (temp.equals("")) ? -2 : Integer
					.parseInt(temp);
			temp = ngoXMLParser.getValueOf("VersionNo");
			// The version keeps at most one digit after the point before parsing: "3.75" becomes
			// "3.7", "2" stays "2", and an empty value becomes 0.0, which is bound as NULL.
			BigDecimal versionNo = (temp.equals("")) ? new BigDecimal("0.0")
					: new BigDecimal(temp.indexOf('.') < 0 ? temp : temp.substring(0, temp.indexOf('.') + 2));
			temp = ngoXMLParser.getValueOf("ThumbNailAlsoFlag");
			// (char) 0 means "not supplied" for this and the other flag characters; such flags are
			// bound as NULL rather than as a character.
			char thumbNailAlsoFlag = (temp.equals("")) ? (char) 0 : temp
					.charAt(0);

			// Positions 1 to 8 are inputs and 9 to 21 are outputs; the bindings below must keep
			// this order.
			callEngine = con
					.prepareCall("{call PRTGetDocumentProperty(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			callEngine.setInt(1, userDBId);
			callEngine.setString(2, objectHostName);

			if (systemDateTime.equals(""))
				callEngine.setNull(3, java.sql.Types.CHAR);
			else
				callEngine.setString(3, systemDateTime);

			// A zero or negative document index is sent as NULL.
			if (documentIndex > 0)
				callEngine.setInt(4, documentIndex);
			else
				callEngine.setNull(4, java.sql.Types.INTEGER);

			if (dataAlsoFlag != (char) 0)
				callEngine.setString(5, String.valueOf(dataAlsoFlag));
			else
				callEngine.setNull(5, java.sql.Types.CHAR);

			// Any value at or below -2, including the empty-input marker, is sent as NULL; -1 and
			// 0 are passed through as numbers.
			if (parentFolderIndex <= -2)
				callEngine.setNull(6, java.sql.Types.INTEGER);
			else
				callEngine.setInt(6, parentFolderIndex);

			// BigDecimal.equals also compares scale, so only a scale-1 zero such as "0.0" becomes
			// NULL; a request value of "0" parses with scale 0 and is sent as the number 0.
			if (versionNo.equals(new BigDecimal("0.0")))
				callEngine.setNull(7, java.sql.Types.DECIMAL);
			else
				callEngine.setBigDecimal(7, versionNo);

			if (thumbNailAlsoFlag != (char) 0)
				callEngine.setString(8, String.valueOf(thumbNailAlsoFlag));
			else
				callEngine.setNull(8, java.sql.Types.CHAR);

			// Out 9 is the status, 10 the login user's rights, and 11 is only tested for NULL to
			// decide whether field data is fetched; 12 to 21 are Oracle ref cursors read in order
			// below.
			callEngine.registerOutParameter(9, java.sql.Types.INTEGER);
			callEngine.registerOutParameter(10, java.sql.Types.CHAR);
			callEngine.registerOutParameter(11, java.sql.Types.CHAR);
			callEngine.registerOutParameter(12, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(13, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(14, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(15, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(16, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(17, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(18, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(19, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(20, oracle.jdbc.OracleTypes.CURSOR);
			callEngine.registerOutParameter(21, oracle.jdbc.OracleTypes.CURSOR);
			// The timeout is looked up for the cabinet named in the request.
			callEngine.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(ngoXMLParser.getValueOf("CabinetName")));
			callEngine.execute();

			ResultSet rsetObject = null;
			String propertyData = new String();
			int tmpDataDefIndex = 0;

			ResultSet folderDataRst = null;
			String temptoken = "";
			String fieldType = "";
			String imageIndex = "";
			String fieldValue = "";
			Reader reader = null;

			int dataDefIndex = 0;
			String dataDefName = "";
			List<String> dataVector = new ArrayList<String>();

			ngoOutputFile = new StringBuffer(500);

			// createOutputFile opens the reply; closeOutputFile at the end closes it.
			ngoOutputFile.append(ngoXMLGen
					.createOutputFile("NGOGetDocumentProperty"));

			// fill results for Document Properties
			int status = callEngine.getInt(9);
			ngoOutputFile.append(ngoXMLGen.writeValueOf("Status", String
					.valueOf(status)));
			temp = callEngine.getString(10);
			// wasNull refers only to the getter just called, which is why every nullable column
			// below is first read into temp and then checked.
			String userRights = (callEngine.wasNull()) ? "" : temp.trim();
			temp = callEngine.getString(11);
			// Only whether out parameter 11 is NULL matters; its value is not used.
			boolean isFieldDataSelected = (callEngine.wasNull()) ? false : true;

			Object queryResult = null;

			// A negative status skips every cursor, so the reply then holds the status, an empty
			// DataDefinition and an Error element.
			if (status >= 0) {
				rsetObject = (ResultSet) callEngine.getObject(12);
				// Only the first header row is read, and columns are addressed by position, so
				// they depend on the cursor's column order.
				if (rsetObject.next()) {
					ngoOutputFile.append("<Document>\n");
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"ParentFolderIndex", String.valueOf(rsetObject
									.getInt(1))));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("DocOrderNo",
							String.valueOf(rsetObject.getInt(2))));
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"DocumentIndex", String.valueOf(rsetObject
									.getInt(3))));
					// The version is read with getFloat, so it is written in float form such as
					// "1.0".
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"DocumentVersionNo", String.valueOf(rsetObject
									.getFloat(4))));
					temp = rsetObject.getString(6);
					ngoOutputFile.append(ngoXMLGen
							.writeValueOf("DocumentName",
									(rsetObject.wasNull()) ? null : temp.trim()));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("OwnerIndex",
							String.valueOf(rsetObject.getShort(7))));
					temp = rsetObject.getString(8);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"CreationDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(9);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"RevisedDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(10);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"AccessDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					// The data definition index is kept for the DataDefinition element and,
					// through tmpDataDefIndex, to name the DDT_ table queried later.
					dataDefIndex = rsetObject.getInt(11);
					tmpDataDefIndex = dataDefIndex;
					temp = rsetObject.getString(12);
					// Flag columns are written as their first character; a NULL column becomes the
					// character 0, not an empty string.
					ngoOutputFile.append(ngoXMLGen.writeValueOf("VersionFlag",
							String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					temp = rsetObject.getString(13);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("AccessType",
							String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					temp = rsetObject.getString(14);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("DocumentType",
							String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("CreatedByApp",
							String.valueOf(rsetObject.getInt(15))));
					// ISIndex joins two columns as "a#b#"; a NULL column leaves its slot empty, so
					// only the second being 12 gives "#12#".
					StringBuffer isIndex = new StringBuffer();
					temp = rsetObject.getString(17);
					isIndex.append((rsetObject.wasNull()) ? "" : temp.trim());
					isIndex.append("#");
					temp = rsetObject.getString(18);
					isIndex.append((rsetObject.wasNull()) ? "" : temp.trim());
					isIndex.append("#");
					ngoOutputFile.append(ngoXMLGen.writeValueOf("ISIndex", isIndex
							.toString()));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("NoOfPages",
							String.valueOf(rsetObject.getInt(19))));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("DocumentSize",
							String.valueOf(rsetObject.getInt(20))));
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"FTSDocumentIndex", String.valueOf(rsetObject
									.getInt(21))));
					temp = rsetObject.getString(22);
					ngoOutputFile.append(ngoXMLGen
							.writeValueOf("ODMADocumentIndex",
									(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(23);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("EnableLog",
							String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					temp = rsetObject.getString(24);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("DocumentLock",
							String.valueOf((rsetObject.wasNull()) ? (char) 0
									: temp.charAt(0))));
					temp = rsetObject.getString(26);
					ngoOutputFile.append(ngoXMLGen
							.writeValueOf("Comment",
									(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(27);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"DocumentAuthor", (rsetObject.wasNull()) ? null
									: temp.trim()));
					isIndex = new StringBuffer();
					temp = rsetObject.getString(28);
					isIndex.append((rsetObject.wasNull()) ? "" : temp.trim());
					isIndex.append("#");
					temp = rsetObject.getString(29);
					isIndex.append((rsetObject.wasNull()) ? "" : temp.trim());
					isIndex.append("#");
					ngoOutputFile.append(ngoXMLGen.writeValueOf("TextISIndex",
							isIndex.toString()));
					ngoOutputFile.append(ngoXMLGen.writeValueOf("FTSFlag",
							rsetObject.getString(30)));
					temp = rsetObject.getString(31);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("DocStatus",
							String.valueOf((rsetObject.wasNull()) ? (char) 0
									: temp.charAt(0))));
					temp = rsetObject.getString(32);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"ExpiryDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(33);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"FinalizedFlag", String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					temp = rsetObject.getString(34);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"FinalizedDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					// LoginUserRights comes from out parameter 10, not from the cursor row.
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"LoginUserRights", userRights));
					temp = rsetObject.getString(36);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"CheckOutStatus", String
									.valueOf((rsetObject.wasNull()) ? (char) 0
											: temp.charAt(0))));
					temp = rsetObject.getString(38);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("UsefulInfo",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(39);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("ACL",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(41);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("ACLMoreFlag",
							String.valueOf((rsetObject.wasNull()) ? (char) 0
									: temp.charAt(0))));
					temp = rsetObject.getString(43);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"PullPrintFlag", String.valueOf((rsetObject
									.wasNull()) ? (char) 0 : temp.charAt(0))));
					temp = rsetObject.getString(44);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"FileDateTime",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(45);
					char thumbnailFlag = (rsetObject.wasNull()) ? (char) 0
							: temp.charAt(0);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"ThumbnailFlag", String.valueOf(thumbnailFlag)));
					// Thumbnail data is written only when the request asked for it with Y or y and
					// the row's flag is Y or P.
					if ((thumbNailAlsoFlag == 'Y' || thumbNailAlsoFlag == 'y')
							&& (thumbnailFlag == 'Y' || thumbnailFlag == 'P')) {
						ngoOutputFile.append("<ThumbNail>\n");
						ngoOutputFile.append(ngoXMLGen.writeValueOf("PageNo",
								"1"));
						StringBuffer imageData = new StringBuffer();
						// The binary column is read in 512-byte chunks and each byte is mapped to
						// one char with ISO-8859-1, so byte values 0 to 255 are kept one-to-one in
						// the string.
						InputStream stream = rsetObject.getBinaryStream(46);
						if (stream != null) {
							while (true) {
								byte[] buf = new byte[512];
								int readCount = stream.read(buf);
								if (readCount == -1) {
									break;
								}
								imageData.append(new String(buf, 0, readCount, "8859_1"));
							}
							stream.close();
						}
						ngoOutputFile.append(ngoXMLGen.writeValueOf(
								"ImageData", imageData.toString()));
					}
					ngoOutputFile.append(ngoXMLGen.writeValueOf("FiledBy",
							rsetObject.getString(47)));
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"ReferenceFlag", rsetObject.getString(48)));
				}
				rsetObject.close();
				// Second cursor: user and application display names, plus the data definition name
				// used in the DataDefinition element.
				rsetObject = (ResultSet) callEngine.getObject(13);
				if (rsetObject.next()) {
					temp = rsetObject.getString(1);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("Owner",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(2);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("LockByUser",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(3);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("Author",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(4);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("FinalizedBy",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(5);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("CheckoutBy",
							(rsetObject.wasNull()) ? null : temp.trim()));
					temp = rsetObject.getString(7);
					ngoOutputFile.append(ngoXMLGen.writeValueOf(
							"CreatedByAppName", (rsetObject.wasNull()) ? null
									: temp.trim()));
					temp = rsetObject.getString(8);
					// dataDefName stays "" if this cursor has no row, and becomes null if the
					// column is NULL.
					dataDefName = (rsetObject.wasNull()) ? null : temp.trim();
				}
				rsetObject.close();
				// Fill Keywords
				rsetObject = (ResultSet) callEngine.getObject(14);
				// The Keywords element is written even when the cursor is empty; a NULL keyword is
				// written as "".
				ngoOutputFile.append("<Keywords>\n");
				while (rsetObject.next()) {
					ngoOutputFile.append("<KeywordProperty>\n");
					temp = rsetObject.getString(1);
					ngoOutputFile.append(ngoXMLGen.writeValueOf("Keyword",
							(rsetObject.wasNull()) ? "" : temp.trim()));
					ngoOutputFile.append("</KeywordProperty>\n");
				}
				rsetObject.close();
				ngoOutputFile.append("</Keywords>\n");
				ngoOutputFile.append("<GlobalIndexes>\n");
				ngoOutputFile.append("<Fields>\n");
				// Cursors 15 through 20 share one row layout and are written into a single Fields
				// list in cursor order.
				for (int i = 0; i < 6; i++) {
					rsetObject = (ResultSet) callEngine.getObject(15 + i);
					// Filling Field Data
					while (rsetObject.next()) {
						ngoOutputFile.append("<Field>\n");
						ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexId",
								String.valueOf(rsetObject.getInt(1))));
						temp = rsetObject.getString(2);
						ngoOutputFile.append(ngoXMLGen
								.writeValueOf("IndexName",
										(rsetObject.wasNull()) ? null : temp
												.trim()));
						temp = rsetObject.getString(3);
						ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexType",
								String.valueOf((rsetObject.wasNull()) ? (char) 0
										: temp.charAt(0))));
						ngoOutputFile.append(ngoXMLGen.writeValueOf(
								"IndexLength", String.valueOf(rsetObject
										.getInt(4))));
						temp = rsetObject.getString(5);
						ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexFlag",
								String.valueOf((rsetObject.wasNull()) ? (char) 0
										: temp.charAt(0))));
						temp = rsetObject.getString(6);
						ngoOutputFile.append(ngoXMLGen.writeValueOf(
								"ImageValue", (rsetObject.wasNull()) ? null
										: temp.trim()));
						ngoOutputFile.append("</Field>\n");
					}
					rsetObject.close();
				}
				ngoOutputFile.append("</Fields>\n");
				ngoOutputFile.append("</GlobalIndexes>\n");
			}
			String folderDataStr = "";

			// for fetching data //
			if (status >= 0 && isFieldDataSelected) {
				folderDataRst = (ResultSet) callEngine.getObject(21);
				while (folderDataRst.next()) {
					String columnValue = folderDataRst.getString(1);
					String fieldIndex = (folderDataRst.wasNull()) ? "" : columnValue
							.trim();
					int fieldIndexId = folderDataRst.getInt(3);
					// Builds a column list such as ",Field_3,Field_7"; the leading comma is cut
					// off when the query is built.
					folderDataStr += "," + "Field_" + fieldIndexId;
					columnValue = folderDataRst.getString(4);
					String fieldName = (folderDataRst.wasNull()) ? "" : columnValue
							.trim();
					fieldType = folderDataRst.getString(5);

					int length = folderDataRst.getInt(6);
					int dataDef = folderDataRst.getInt(7);
					String fieldFlag = folderDataRst.getString(9);

					// Each field is packed as id, name, type character, length, data definition
					// and flag, each followed by the JTSConstant.Char255 separator; the value is
					// appended after the last separator once it is known.
					StringBuffer dataStr = new StringBuffer();
					dataStr.append(fieldIndexId);
					dataStr.append(JTSConstant.Char255);
					dataStr.append(fieldName);
					dataStr.append(JTSConstant.Char255);
					dataStr.append(fieldType.charAt(0));
					dataStr.append(JTSConstant.Char255);
					dataStr.append(length);
					dataStr.append(JTSConstant.Char255);
					dataStr.append(dataDef);
					dataStr.append(JTSConstant.Char255);
					dataStr.append(fieldFlag.charAt(0));
					dataStr.append(JTSConstant.Char255);

					dataVector.add(dataStr.toString());
				}

				folderDataRst.close();
			}
			// The callable statement is closed here, so every cursor read must happen above this
			// point.
			callEngine.close();
			callEngine = null;

			// Skipped when no field rows came back, since an empty column list would give no valid
			// SELECT.
			if (status >= 0 && isFieldDataSelected && folderDataStr.length() > 0) {
				Statement folddocST = con.createStatement();
				try {

				// Selects the listed field columns from the data definition's table for the row
				// whose FOLDDOCINDEX is the requested document and whose FOLDDOCFLAG is 'D'.
				ResultSet folderDataSt = folddocST.executeQuery("SELECT "
						+ folderDataStr.substring(1).trim() + " FROM "
						+ "DDT_" + tmpDataDefIndex + " WHERE "
						+ "FOLDDOCINDEX" + " = " + documentIndex + " AND "
						+ "FOLDDOCFLAG" + " = 'D'");

				// Only the first matching row is used; with no row every field stays without a
				// value and is written with an empty IndexValue.
				if (folderDataSt.next()) {
					for (int i = 0; i < dataVector.size(); i++) {
						fieldValue = "";
						imageIndex = "";
						char fieldTypeFlag = (char) 0;
						String vector = dataVector.get(i);
						StringTokenizer stringtoken = new StringTokenizer(
								vector, JTSConstant.Char255);
						// Only the id token, used to name the column, and the type token are
						// needed here.
						if (stringtoken.hasMoreTokens())
							temptoken = stringtoken.nextToken();// for
																// indexId
						if (stringtoken.hasMoreTokens())
							stringtoken.nextToken();// skip
													// fieldName
						if (stringtoken.hasMoreTokens())
							fieldTypeFlag = stringtoken.nextToken().charAt(0);// for
																			// Fieldtype

						// fetch Largetext()if Fieldtype equals to T
						if (fieldTypeFlag == 'T' || fieldTypeFlag == 't') {
							// Type T columns are read as a character stream in 512-char chunks;
							// when the column is NULL the read is skipped and the value is "".
							reader = folderDataSt.getCharacterStream("FIELD_"
									+ temptoken);

							StringBuffer tmpStrValue = new StringBuffer();
							char[] tmpAscii = null;
							int readCount;

							if (!folderDataSt.wasNull()) {
								while (true) {
									tmpAscii = new char[512];
									readCount = reader.read(tmpAscii);
									if (readCount == -1)
										break;
									tmpStrValue.append(tmpAscii, 0, readCount);
								}
							}
							fieldValue = tmpStrValue.toString();
							reader = null;
						} else {
							// Other types are read as strings and trimmed; NULL becomes "".
							queryResult = folderDataSt.getString("FIELD_"
									+ temptoken);
							fieldValue = folderDataSt.wasNull() ? "" : ((String) queryResult)
									.trim();
						}

						imageIndex = fieldValue;
						// Appending after the last separator makes the value the seventh token of
						// the packed entry.
						dataVector.set(i, vector + imageIndex);
						fieldValue = "";
					}
				}
				folderDataSt.close();
				folddocST.close();
				folderDataSt = null;
				} finally {
					folddocST.close();
				}
			}
			folderDataRst = null;
			queryResult = null;
			ngoOutputFile.append("<DataDefinition>\n");
			ngoOutputFile.append(ngoXMLGen.writeValueOf("DataDefIndex", String
					.valueOf(dataDefIndex)));
			ngoOutputFile.append(ngoXMLGen.writeValueOf("DataDefName",
					dataDefName));
			ngoOutputFile.append("<Fields>\n");
			// Each packed entry is split back in the order it was packed, with the value as an
			// optional seventh token.
			for (int i = 0; i < dataVector.size(); i++) {
				ngoOutputFile.append("<Field>\n");
				String dataVector1 = dataVector.get(i);
				StringTokenizer stringtoken = new StringTokenizer(dataVector1,
						JTSConstant.Char255);
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexId",
						stringtoken.nextToken()));
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexName",
						stringtoken.nextToken()));
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexType",
						stringtoken.nextToken()));
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexLength",
						stringtoken.nextToken()));
				// The data definition number packed from column 7 of cursor 21 is written as
				// IndexAttribute.
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexAttribute",
						stringtoken.nextToken()));
				ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexFlag",
						stringtoken.nextToken()));
				// StringTokenizer skips empty tokens, so an entry whose value is empty or was
				// never filled has no seventh token and gets an empty IndexValue.
				if (stringtoken.hasMoreTokens())
					ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexValue",
							stringtoken.nextToken()));
				else
					ngoOutputFile.append(ngoXMLGen.writeValueOf("IndexValue",
							""));
				ngoOutputFile.append("</Field>\n");
			}
			ngoOutputFile.append("</Fields>\n");
			ngoOutputFile.append("</DataDefinition>\n");
			// The Document element is closed only on success; a negative status instead gets a
			// message resolved from the status code and user database id.
			if (status >= 0) {
				ngoOutputFile.append("</Document>\n");
			} else {
				ngoOutputFile.append(ngoXMLGen.writeValueOf("Error", JTSDBError
						.getMessage(status, con, userDBId)));
			}
			ngoOutputFile
					.append(ngoXMLGen.closeOutputFile("NGOGetDocumentProperty"));

		} catch (SQLException error) {
			// SQL errors become -1003; when the vendor error code is 0, the message is built from
			// the SQLState through JTSSQLError.
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1003;
			if (error.getErrorCode() == 0) {
				JTSSQLError errurl = new JTSSQLError(error.getSQLState());
				errMsg = errurl.getMessage() + "(SQL State : "
						+ error.getSQLState() + ")";
			} else
				errMsg = error.getMessage();
		} catch (NumberFormatException error) {
			// Number parsing failures become -1012 with errMsg left null.
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1012;
		} catch (NullPointerException error) {
			// Null dereferences become -1001 with errMsg left null.
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1001;
		} catch (Exception error) {
			// Any other Exception becomes -1000 with its toString as the message.
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1000;
			errMsg = error.toString();
		} catch (Error error) {
			// Errors are caught too, so they also leave as JTSException with code -1000.
			DatabaseTransactionServer.errorlog.debug("", error);
			errCode = -1000;
			errMsg = error.toString();
		} finally {
			// Close failures are ignored so they cannot replace the error code thrown below.
			try {
				if (callEngine != null) {
					callEngine.close();
					callEngine = null;
				}
			} catch (Exception e) {
			}
			// Throwing here means the return below is reached only when errCode is still 0.
			if (errCode != 0)
				throw new JTSException(errCode, errMsg);
		}
		return ngoOutputFile.toString();
	}
}
