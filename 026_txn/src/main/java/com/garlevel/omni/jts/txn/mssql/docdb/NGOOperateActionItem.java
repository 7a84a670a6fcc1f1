/*
 * Binds values read from the request XML to the 54 parameters of the stored procedure
 * PRTOperateActionItem, runs it, and builds an XML reply from up to four result sets: a status and
 * document index row, data definition fields, then Untouched and Completed reminder rows. Field
 * entries are split in two. Non-text entries are packed into parameter chunks. Text-type entries
 * are sent to the procedure with a blank value, and their real values are written afterwards by
 * one UPDATE per entry on table DDT_<dataDefIndex>. Failures are turned into a numeric code and
 * thrown as JTSException from the finally block, after both statements are closed.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class NGOOperateActionItem extends NGOServerInterface {
	/**
	 * Returns the reply XML built with opXMLGen on success; on any caught SQLException, runtime
	 * exception or Error it throws JTSException carrying a negative code instead.
	 */
	public String execute(Connection con, XMLParser ipXMLParser,
			XMLGenerator opXMLGen) throws JTSException {
		// mainCode stays 0 on success; the finally block throws as soon as it is set to anything
		// else.
		int mainCode = 0, status = 0, dataDefIndex = 0, noOfFields = 0, noOfTokens = 0, actionGroupId = 0, substringLength = 0,
			lEndIndex = 0, lStartIndex = 0, strIndex = 0, indexId = 0, docIndex = 0;
		boolean isProcessed = true;
		String descError = null, endTagName = null,
			dataDefName = null, indexType = null, tokenName = null, str = null;
		String tableName = null;
		String strSQL = null, cabName = null;
		char lIndexType = ' ';
        StringTokenizer token = null;
        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        StringBuffer sbNormal = null;
        StringBuffer sbOutputXML = null;
        StringBuffer sbUpdate = null;
		
        /** parsing of input XML **/

        try {
            cabName = ipXMLParser.getValueOf("CabinetName");
            // Tag name used below to find each Field element's bounds within the request.
            endTagName = "Field";

            /** Preparing the Stored Procedure. **/

			cstmt = con.prepareCall("exec PRTOperateActionItem ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
            /** Set UserDBId **/

            cstmt.setInt(1, Integer.parseInt(ipXMLParser
                    .getValueOf("UserDBId")));

            /** Set SiteName **/

            cstmt.setString(2, DatabaseTransactionServer.hostName);

            /** Process CurrentDateTime field **/
            
            str = ipXMLParser.getValueOf("CurrentDateTime");
                      
            // An empty value is bound as SQL NULL rather than an empty string; the same pattern
            // repeats for most optional fields below.
            if (str.equals("")) {
				cstmt.setNull(3, java.sql.Types.CHAR);
			} else {
				cstmt.setString(3, str);
			}

            /** Process DocumentName field **/

			str = ipXMLParser.getValueOf("DocumentName");
			if (str.equals("")) {
				cstmt.setNull(4, java.sql.Types.CHAR);
			} else {
				cstmt.setString(4, str);
			}

            /** Process DocumentIndex field **/

			str = ipXMLParser.getValueOf("DocumentIndex");
			// An empty or non-positive index is sent as NULL; docIndex is later overwritten with
			// the index the procedure returns and used as the key for text updates.
			docIndex = (str.equals(""))? 0:Integer.parseInt(str);
			if (docIndex > 0) {
				cstmt.setInt(5, docIndex);
			} else {
				cstmt.setNull(5, java.sql.Types.INTEGER);
			}

            /** Process DocumentType field **/
             
			str = ipXMLParser.getValueOf("DocumentType");
			// Only a missing value becomes NULL here; a present value is trimmed before binding.
			if (str != null) {
				cstmt.setString(6, str.trim());
			} else {
				cstmt.setNull(6, java.sql.Types.CHAR);
			}

			/** Process FromUser field **/

			short fromUser = Short.parseShort(ipXMLParser
					.getValueOf("FromUser"));
			// A user id of 0 is treated as absent and bound as NULL.
			if (fromUser != 0) {
				cstmt.setShort(7, fromUser);
			} else {
				cstmt.setNull(7, java.sql.Types.SMALLINT);
			}

			// Process ToUser field

			short TO_USER = Short.parseShort(ipXMLParser
					.getValueOf("ToUser"));
			if (TO_USER != 0) {
				cstmt.setShort(8, TO_USER);
			} else {
				cstmt.setNull(8, java.sql.Types.SMALLINT);
			}

            /** Process RightFlag field **/
            
			str = ipXMLParser.getValueOf("RightFlag");
			if (str != null) {
				cstmt.setString(9, str.trim());
			} else {
				cstmt.setNull(9, java.sql.Types.CHAR);
			}

            /** Process Cc field **/

			noOfTokens = ipXMLParser.getNoOfFields("Cc");
			StringBuffer sbForMultiChar = null;
			// Every Cc value is followed by a comma, including the last: Cc tags 5 and 7 produce
			// "5,7,".
			if (noOfTokens > 0) {
				sbForMultiChar = new StringBuffer(500);
				str = ipXMLParser.getFirstValueOf("Cc", 0);
				sbForMultiChar.append(str);
				sbForMultiChar.append(",");
				for (int i = 1; i < noOfTokens; i++) {
					str = ipXMLParser.getNextValueOf("Cc");
					sbForMultiChar.append(str);
					sbForMultiChar.append(",");
				}
			}

			// processing CC field

			substringLength = 0;
			if (sbForMultiChar != null) {
				substringLength = sbForMultiChar.length();
			}

			// With no Cc tags the buffer is null, the length stays 0 and the parameter becomes
			// NULL.
			if (substringLength == 0) {
				cstmt.setNull(10, java.sql.Types.CHAR);
			} else {
				cstmt.setString(10, sbForMultiChar.toString());
			}

			/** Process ObjectIndex field **/

			noOfTokens = ipXMLParser.getNoOfFields("ObjectIndex");
			sbForMultiChar = null;
			if (noOfTokens > 0) {
				sbForMultiChar = new StringBuffer(500);
				str = ipXMLParser.getFirstValueOf("ObjectIndex", 0);
				sbForMultiChar.append(str);
				sbForMultiChar.append(",");
				for (int i = 1; i < noOfTokens; i++) {
					str = ipXMLParser.getNextValueOf("ObjectIndex");
					sbForMultiChar.append(str);
					sbForMultiChar.append(",");
				}
			}

			// processing ObjectIndex field

			substringLength = 0;
			if (sbForMultiChar != null) {
				substringLength = sbForMultiChar.length();
			}

			if (substringLength == 0) {
				cstmt.setNull(11, java.sql.Types.CHAR);
			} else {
				cstmt.setString(11, sbForMultiChar.toString());
			}

			/** Process DataDefIndex field **/

			str = ipXMLParser.getValueOf("DataDefIndex");
			// A missing DataDefIndex becomes 0 and is still bound as an integer, not NULL; 0 also
			// turns off the text-field updates after the call.
			dataDefIndex = (str.equals("")) ? 0 : Integer.parseInt(str);
			cstmt.setInt(12, dataDefIndex);
			
			/** Process NumberOfFields field **/

			noOfFields = ipXMLParser.getNoOfFields("Field");
			cstmt.setInt(13, noOfFields);

            /** Process Field tags **/

			int fieldLength = 0;
			strIndex = 0;
			sbNormal = null;
			StringBuffer sbText = null;

			if (noOfFields > 0) {
				sbNormal = new StringBuffer(500);
				sbText = new StringBuffer(500);

				// Each pass finds the next Field element starting from where the previous one
				// ended, then reads IndexId, IndexType and IndexValue only within those bounds.
				for (int index = 0; index < noOfFields; index++) {
					lStartIndex = ipXMLParser.getStartIndex(endTagName,
							strIndex, 0);

					lEndIndex = ipXMLParser.getEndIndex(endTagName,
							lStartIndex, 0);

					str = ipXMLParser.getValueOf("IndexId", lStartIndex,
							lEndIndex);
					indexId = Integer.parseInt(str);

                   /** Process IndexType field **/

					indexType = ipXMLParser.getValueOf("IndexType",
							lStartIndex, lEndIndex);
					// Only the first character of IndexType decides the kind; an empty IndexType
					// throws, which surfaces as code -1000.
					lIndexType = (indexType.charAt(0));

                   /** Process and separates text fields **/

					if ((lIndexType == 'T') || (lIndexType == 't')) {
						sbNormal.append(indexId);
						sbNormal.append(JTSConstant.Char255);
						sbNormal.append(" ");
						sbNormal.append(JTSConstant.Char252);

						sbText.append(indexId);
						sbText.append(JTSConstant.Char255);
						sbText.append(ipXMLParser.getValueOf("IndexValue",
								lStartIndex, lEndIndex));
						sbText.append(JTSConstant.Char252);
					} else {
						str = ipXMLParser.getValueOf("IndexValue", lStartIndex,
								lEndIndex);

						sbNormal.append(indexId);
						sbNormal.append(JTSConstant.Char255);
						sbNormal.append(str);
						sbNormal.append(JTSConstant.Char252);
					}

					// next Field tag is searched from the end of this one
					strIndex = lEndIndex;

				} // End of for loop

			}

            // Process Field tags

			int noOfParamsSet = 14;
			if (noOfFields > 0) {
				sbForMultiChar = null;
				int count = 0;
				sbForMultiChar = new StringBuffer(255);
				int paramLength = 0;
				token = new StringTokenizer(sbNormal.toString(),
						JTSConstant.Char252);

				// tokenization of sbNormal into parameters without
				// breaking a token
				int noOfTok = token.countTokens();
				// The token count is fixed before the loop, so each token is read exactly once.
				while (count++ < noOfTok) {
					tokenName = token.nextToken();
					fieldLength = tokenName.length();

					// Entries are packed greedily without splitting one across parameters: with a
					// chunk at 240 characters, a 20-character token gives 261, which is not under
					// 255, so the chunk is bound and the token starts a new one.
					if ((paramLength + fieldLength + 1) < 255) {
						sbForMultiChar.append(tokenName);
						sbForMultiChar.append(JTSConstant.Char252);
						paramLength = paramLength + fieldLength + 1;
						continue;
					} else {
						cstmt.setString(noOfParamsSet++, sbForMultiChar
								.toString());

						// Once parameter 43 is bound the counter reaches 44 and packing stops; any
						// tokens not yet bound are dropped.
						if (noOfParamsSet == 44) {
							sbForMultiChar = null;
							break;
						} else {
							sbForMultiChar = new StringBuffer(255);
							sbForMultiChar.append(tokenName);
							sbForMultiChar.append(JTSConstant.Char252);
							paramLength = fieldLength + 1;
							continue;
						}
					}
				}
			}

			// Binds the last partial chunk, if any, then sets every remaining slot up to 43 to
			// NULL so all procedure parameters are bound.
			if (noOfParamsSet < 44) 
			{

				if (sbForMultiChar != null && sbForMultiChar.length() > 0) 
				{
					cstmt.setString(noOfParamsSet++, sbForMultiChar.toString());
				}
				for (; noOfParamsSet < 44; noOfParamsSet++) 
				{
					cstmt.setNull(noOfParamsSet, java.sql.Types.CHAR);
				}
			}
			
            /** Process FolderIndex field **/

			str = ipXMLParser.getValueOf("FolderIndex");
			// An empty FolderIndex maps to -2 and is sent as NULL, while -1 and any higher value
			// are passed through unchanged.
			int folderIndex = (str.equals("")) ? -2 : Integer.parseInt(str);
			if (folderIndex < -1) {
				cstmt.setNull(44, java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(44, folderIndex);
			}

            /** Process DeleteAllReferences field **/

			str = ipXMLParser.getValueOf("DeleteAllReferences");
			// An empty value is passed to setString as a Java null.
			cstmt.setString(45, (str.equals("")) ? null : str.trim());

            /** Process Untouched Tag **/

			strIndex = 0;

			// The Untouched element's bounds limit its four child values to parameters 46 to 49;
			// the Completed block below reads the same child names for parameters 50 to 53.
			lStartIndex = ipXMLParser.getStartIndex("Untouched", strIndex, 0);
			lEndIndex = ipXMLParser.getEndIndex("Untouched", lStartIndex, 0);

			str = ipXMLParser.getValueOf("ReminderIndex", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(46, java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(46, Integer.parseInt(str.trim()));
			}

			str = ipXMLParser.getValueOf("UserToBeReminded", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(47, java.sql.Types.INTEGER);
			} else {
				cstmt.setShort(47, Short.parseShort(str.trim()));
			}

			str = ipXMLParser.getValueOf("ReminderDateTime", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(48, java.sql.Types.CHAR);
			} else {
				cstmt.setString(48, str);
			}

			str = ipXMLParser.getValueOf("Message", lStartIndex, lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(49, java.sql.Types.CHAR);
			} else {
				cstmt.setString(49, str);
			}

			/** Process Completed Tag **/

			strIndex = 0;
			lStartIndex = ipXMLParser.getStartIndex("Completed", strIndex, 0);
			lEndIndex = ipXMLParser.getEndIndex("Completed", lStartIndex, 0);

			str = ipXMLParser.getValueOf("ReminderIndex", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(50, java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(50, Integer.parseInt(str.trim()));
			}

			str = ipXMLParser.getValueOf("UserToBeReminded", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(51, java.sql.Types.INTEGER);
			} else {
				cstmt.setShort(51, Short.parseShort(str.trim()));
			}

			str = ipXMLParser.getValueOf("ReminderDateTime", lStartIndex,
					lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(52, java.sql.Types.CHAR);
			} else {
				cstmt.setString(52, str);
			}

			str = ipXMLParser.getValueOf("Message", lStartIndex, lEndIndex);
			if (str.equals("")) {
				cstmt.setNull(53, java.sql.Types.CHAR);
			} else {
				cstmt.setString(53, str);
			}
			
			str = ipXMLParser.getValueOf("ActionGroupId");
			// An empty value maps to -1 and is sent as NULL; it is parsed as a short, so a value
			// above 32767 raises NumberFormatException and code -1012.
			actionGroupId = (str.equals("")) ? -1 : Short.parseShort(str);

			if (actionGroupId > -1) {
				cstmt.setShort(54, (short) actionGroupId);
			} else {
				cstmt.setNull(54, java.sql.Types.SMALLINT);
			}

			/** Setting the query timeout. **/

			cstmt.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(cabName));

			// The query timeout was taken from the per-cabinet server setting just before this
			// call.
			cstmt.execute();

			ResultSet rstvar = null;
			rstvar = cstmt.getResultSet();

			sbOutputXML = new StringBuffer(500);
			sbOutputXML.append(opXMLGen
					.createOutputFile("NGOOperateActionItem"));

			// The first result set's first row holds the status in column 1, and its error text is
			// looked up for the calling user.
			if (rstvar != null) {
				if (rstvar.next() == true) {

					status = rstvar.getInt(1);
					sbOutputXML.append(opXMLGen.writeValueOf(
							"Status", String.valueOf(status)));
					sbOutputXML.append(opXMLGen.writeValueOf(
							"Error", JTSDBError.getMessage(
									status, con, Integer.parseInt(ipXMLParser
											.getValueOf("UserDBId")))));
				}
			}

			str = null;
			String cOpStr = null;
			if (status >= 0) {

				// Reads column 2 of the same row that supplied the status, giving the document
				// index used by the text updates.
				str = rstvar.getString(2);
				docIndex = (rstvar.wasNull()) ? 0
						: Integer.parseInt(str);
				sbOutputXML.append(opXMLGen.writeValueOf(
						"DocumentIndex", String.valueOf(docIndex)));

			}

			// Each getMoreResults call moves to the next result set in a fixed order: data
			// definition, then Untouched, then Completed; a negative status skips all three.
			if (status >= 0 && cstmt.getMoreResults() == true) {

				rstvar = cstmt.getResultSet();

				sbOutputXML.append("<DataDefinition>\n");
				sbOutputXML.append("<Fields>\n");
				sbOutputXML.append(opXMLGen.writeValueOf(
						"DataDefIndex", String
								.valueOf(dataDefIndex)));
				// DataDefName is only known after reading rows, so this position is kept to insert
				// it ahead of the Field entries.
				int dataDefNamePos = sbOutputXML.length();

				if (sbOutputXML.length() > 0) {

					while (rstvar.next() == true) {
						sbOutputXML.append("<Field>\n");
						// The data definition name is taken from the first row only.
						if (dataDefName == null) {
							str = rstvar.getString(2);
							dataDefName = (rstvar.wasNull()) ? "" : str
									.trim();
						}

						str = String.valueOf(rstvar.getInt(3));
						sbOutputXML.append(opXMLGen.writeValueOf(
								"IndexId", str));
						str = rstvar.getString(4);
						sbOutputXML.append(opXMLGen.writeValueOf(
								"Indexname",
								(rstvar.wasNull()) ? "" : str.trim()));

						cOpStr = rstvar.getString(5);
						sbOutputXML.append(opXMLGen.writeValueOf(
								"IndexType",
								(rstvar.wasNull()) ? null : cOpStr.trim()));

						str = String.valueOf(rstvar.getInt(6));
						sbOutputXML.append(opXMLGen.writeValueOf(
								"IndexLength", str));

						str = String.valueOf(rstvar.getInt(7));
						sbOutputXML.append(opXMLGen.writeValueOf(
								"IndexAttribute", str));

						sbOutputXML.append("</Field>\n");
					}

					// If there were no rows, dataDefName is still null when it is written here.
					sbOutputXML.insert(dataDefNamePos, opXMLGen.writeValueOf(
							"DataDefName", dataDefName));
					sbOutputXML.append("</Fields>\n");
					sbOutputXML.append("</DataDefinition>\n");
				}
			}
			if (status >= 0 && cstmt.getMoreResults() == true) {

				rstvar = cstmt.getResultSet();

				sbOutputXML.append("<Untouched>\n");
				while (rstvar.next() == true) {

					sbOutputXML.append(opXMLGen.writeValueOf(
							"ReminderIndex", 
							String.valueOf(rstvar.getInt(1))));

					sbOutputXML.append(opXMLGen.writeValueOf(
							"UsertoBeReminded", 
							String.valueOf(rstvar.getShort(2))));

					cOpStr = rstvar.getString(3);
					sbOutputXML.append(opXMLGen.writeValueOf(
							"ReminderDateTime", (rstvar
									.wasNull()) ? null : cOpStr.trim()));

					cOpStr = rstvar.getString(4);
					sbOutputXML.append(opXMLGen.writeValueOf(
							"Message", (rstvar.wasNull()) ? null
									: cOpStr.trim()));
				}
				sbOutputXML.append("</Untouched>\n");
			}
			if (status >= 0 && cstmt.getMoreResults() == true) {

				rstvar = cstmt.getResultSet();

				sbOutputXML.append("<Completed>\n");
				while (rstvar.next() == true) {

					sbOutputXML.append(opXMLGen.writeValueOf(
							"ReminderIndex", 
							String.valueOf(rstvar.getInt(1))));
					sbOutputXML.append(opXMLGen.writeValueOf(
							"UsertoBeReminded", 
							String.valueOf(rstvar.getShort(2))));

					cOpStr = rstvar.getString(3);
					sbOutputXML.append(opXMLGen.writeValueOf(
							"ReminderDateTime", (rstvar
									.wasNull()) ? null : cOpStr.trim()));

					cOpStr = rstvar.getString(4);
					sbOutputXML.append(opXMLGen.writeValueOf(
							"Message", (rstvar.wasNull()) ? null
									: cOpStr.trim()));
				}
				sbOutputXML.append("</Completed>\n");
			}

			// The callable statement is closed and cleared before the text updates so the finally
			// block does not close it again.
			cstmt.close();
			cstmt = null;
			
			/** PROCESSING OF TEXT FIELD(IF ANY) **/

			fieldLength = 0;
			if (sbText != null) {
				fieldLength = sbText.length();
			}

			if (fieldLength > 0) {
				// Text values are written only when the status is exactly 0 and a data definition
				// index was given; any other status skips them.
				if (status != 0 || dataDefIndex == 0) {
					isProcessed = false;
				} else {
					isProcessed = true;
				}
				if (isProcessed) {
					
					token = new StringTokenizer(sbText.toString(),
							JTSConstant.Char252);

					// Each text entry updates column FIELD_<id> of table DDT_<dataDefIndex> for
					// the document row flagged 'D'.
					tableName = "DDT_" + dataDefIndex;
					String indexVal = "";
					strSQL = null;
					pstmt = null;

					while (token.hasMoreTokens())
					{
						str = token.nextToken();
						StringTokenizer nestedToken = new StringTokenizer(str,
								JTSConstant.Char255);

						// Each entry is split on Char255 into id and value; an empty value after
						// the separator gives no second token, so indexVal stays "".
						if (nestedToken.hasMoreTokens()) 
						{
							indexId = Integer.parseInt(nestedToken
									.nextToken());
							tokenName = "FIELD_" + indexId;
						}

						indexVal = "";
						if (nestedToken.hasMoreTokens())
						{
							indexVal = nestedToken.nextToken();
						}

						sbUpdate = new StringBuffer();
						sbUpdate.append("UPDATE ");
						sbUpdate.append(tableName).append(" SET ").append(
								tokenName);
						sbUpdate.append(" = ? WHERE ");
						sbUpdate.append("foldDocFlag = 'D' ");
						sbUpdate.append(" AND foldDocIndex = ?");

						strSQL = sbUpdate.toString();

						pstmt = con.prepareStatement(strSQL);
						// The value is streamed as characters so long text can be written; an
						// empty value is written as a NULL CLOB.
						if (!indexVal.equals("")) {
							pstmt.setCharacterStream(1, new StringReader(
									indexVal), indexVal.length());
						} else {
							pstmt.setNull(1, java.sql.Types.CLOB);
						}
						
						// docIndex here is the index returned by the procedure, not necessarily
						// the one in the request.
						pstmt.setInt(2, docIndex);
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
					}
				}
			}

			sbOutputXML.append(opXMLGen
					.closeOutputFile("NGOOperateActionItem"));

		} catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;

			// With no vendor error code, the message comes from the SQL state lookup followed by
			// "(SQL State : <state>)".
			if (e.getErrorCode() == 0) {
			descError = new StringBuffer().append(
					new JTSSQLError(e.getSQLState()).getMessage()).append(
					"(SQL State : ").append(e.getSQLState()).append(")")
						.toString();
			} else {
				descError = e.getMessage();
			}
		} catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
			// Number parse failures report code -1012 with no description text.
			mainCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			descError = e.toString();
        } catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			descError = e.toString();
        }

		finally{
			// Both statements are closed on every path; close failures are ignored so they cannot
			// replace the original error.
			try {
				if (cstmt != null) {
					cstmt.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception ee) {
            }
            // The exception is thrown only after the cleanup above, so a failed request never
            // reaches the return.
            if (mainCode != 0) {
                throw new JTSException(mainCode, descError);
            }
		}
		// Reached only when mainCode is 0, returning the complete reply including its closing tag.
		return sbOutputXML.toString();

	}
}
