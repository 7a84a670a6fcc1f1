/*
 * Builds the XML reply for a folder-properties request by calling the PRTGetFolderProperty stored
 * procedure and turning its output parameters and four cursors into elements. The first row of
 * cursor 9 supplies the folder's own columns, cursor 10 the owner, lock-holder and finalizer names
 * plus the data definition name, and cursor 11 the sub-folder and document counts. When
 * DataAlsoFlag is 'Y' and the folder has a data definition, cursor 12 lists its index fields. If
 * access rights are enabled, a second query on the DDT_ table then fills each field's value.
 * DataDefName and the field list are spliced into the DataDefinition block at an offset saved
 * while writing cursor 9, so the cursors must be read in this order.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleTypes;

/**
 * A request handler that declares no fields of its own, so everything one call needs lives in
 * execute's local variables.
 */
public class NGOGetFolderProperty extends NGOServerInterface {
    /**
     * Returns the whole reply document on success. Every catch below sets a non-zero error code,
     * so any failure ends in a JTSException and the caller never receives a partial string.
     */
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator)
            throws JTSException {
        StringBuffer outputXML = null;
        ResultSet rs = null;
        CallableStatement stmt = null;
        int errorCode = 0;
        String errorDesc = null;
        int userDBId = 0;
        try {
            parser.getValueOf("CabinetName");
            // Integer.parseInt throws NumberFormatException for an empty, null or non-numeric
            // UserDBId or FolderIndex, and that is reported as code -1012.
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String currentDateTime = parser.getValueOf("CurrentDateTime");
            int requestedFolderIndex = Integer.parseInt(parser.getValueOf("FolderIndex"));
            String dataAlsoFlagStr = parser.getValueOf("DataAlsoFlag");
            // An empty value defaults to 'N' and only the first character is kept. The check
            // further down compares against upper-case 'Y' exactly, so this class builds the
            // Fields block only for 'Y'.
            char dataAlsoFlag = dataAlsoFlagStr.equals("") ? 'N' : dataAlsoFlagStr.charAt(0);
            String rightsFlagStr = parser.getValueOf("RightsFlag");
            // Char 0 marks an empty RightsFlag. Unlike DataAlsoFlag, the value is upper-cased, and
            // parameter 13 falls back to "Y" when it is 0.
            char rightsFlag = rightsFlagStr.equals("") ? (char) 0 : rightsFlagStr.toUpperCase().charAt(0);
            // Parameters 1 to 5 and 13 are inputs. Parameters 6 to 12 are outputs: the status, the
            // login user's rights, the rights-enabled flag and four Oracle ref cursors.
            stmt = connection.prepareCall("{call PRTGetFolderProperty(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            stmt.setInt(1, userDBId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            // An empty CurrentDateTime is sent as an SQL NULL of type CHAR rather than as an empty
            // string.
            if (!currentDateTime.equals(""))
                stmt.setString(3, currentDateTime);
            else
                stmt.setNull(3, Types.CHAR);
            stmt.setInt(4, requestedFolderIndex);
            stmt.setString(5, String.valueOf(dataAlsoFlag));
            stmt.registerOutParameter(6, Types.INTEGER);
            stmt.registerOutParameter(7, Types.VARCHAR);
            stmt.registerOutParameter(8, Types.CHAR);
            stmt.registerOutParameter(9, OracleTypes.CURSOR);
            stmt.registerOutParameter(10, OracleTypes.CURSOR);
            stmt.registerOutParameter(11, OracleTypes.CURSOR);
            stmt.registerOutParameter(12, OracleTypes.CURSOR);
            if (rightsFlag != 0)
                stmt.setString(13, String.valueOf(rightsFlag));
            else
                stmt.setString(13, "Y");
            // The timeout, in seconds, is looked up from server settings for the cabinet named in
            // the request.
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            stmt.execute();
            String columnValue = null;
            StringBuffer fieldsXml = null;
            int folderIndex = 0, dataDefIndex = 0, dataDefNamePos = 0;
            // Output parameter 6 is the procedure's status, and a negative value means the request
            // failed.
            int status = stmt.getInt(6);
            String loginUserRights = stmt.getString(7);
            // wasNull reports on the most recent getter, so it must follow getString(7) directly.
            // A null rights value is kept as null instead of being trimmed.
            if (stmt.wasNull())
                loginUserRights = null;
            else
                loginUserRights = loginUserRights.trim();
            String rightsEnabledFlag = stmt.getString(8);
            // Rights count as enabled only when parameter 8 is non-null and trims to Y in either
            // case. This flag later decides whether field values are read from the DDT_ table.
            boolean accessRightsEnabled = true;
            if (stmt.wasNull())
                accessRightsEnabled = false;
            else if (!rightsEnabledFlag.trim().equalsIgnoreCase("Y"))
                accessRightsEnabled = false;
            outputXML = new StringBuffer(500);
            outputXML.append(generator.createOutputFile("NGOGetFolderProperty"));
            outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
            // A negative status writes only Status and an Error message looked up for that code.
            // No Folder element is written and no cursor is opened.
            if (status < 0) {
                outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
            } else {
                outputXML.append(generator.writeValueOf("LoginUserRights", loginUserRights));
                outputXML.append("<Folder>\n");
                // Only the first row of cursor 9 is used. folderIndex and dataDefIndex keep 0 when it is empty.
                rs = (ResultSet) stmt.getObject(9);
                if (rs != null) {
                    if (rs.next()) {
                        folderIndex = rs.getInt(1);
                        outputXML.append(generator.writeValueOf("FolderIndex", String.valueOf(folderIndex)));
                        columnValue = rs.getString(2);
                        outputXML.append(generator.writeValueOf("ParentFolderIndex", columnValue));

                        columnValue = rs.getString(3);
                        // Each rs.wasNull() here is evaluated after its getString, so a null
                        // column is written as null without trim being called on it.
                        outputXML.append(generator.writeValueOf("FolderName", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(4);
                        outputXML.append(generator.writeValueOf("OwnerIndex", columnValue));

                        columnValue = rs.getString(5);
                        outputXML.append(generator.writeValueOf("CreationDateTime", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(6);
                        outputXML.append(generator.writeValueOf("RevisedDateTime", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(7);
                        outputXML.append(generator.writeValueOf("AccessDateTime", rs
                                .wasNull() ? null : columnValue.trim()));
                        outputXML.append("<DataDefinition>\n");
                        // getInt returns 0 for an SQL NULL, so a folder with no data definition
                        // gets 0 here and the index-data branch is skipped.
                        dataDefIndex = rs.getInt(8);
                        outputXML.append(generator.writeValueOf("DataDefIndex", String.valueOf(dataDefIndex)));

                        // DataDefName and the field list are inserted here later
                        dataDefNamePos = outputXML.length();
                        outputXML.append("</DataDefinition>\n");
                        columnValue = rs.getString(9);
                        // The ternary mixes the int constant 0 with a char, so its type is char. A
                        // null column therefore writes String.valueOf of char 0, a one-character
                        // string, not the digit "0". A non-null column keeps only its first
                        // character. The other single-character flags below behave the same way.
                        outputXML.append(generator.writeValueOf("AccessType", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(10);
                        outputXML.append(generator.writeValueOf("ImageVolumeIndex", columnValue));

                        columnValue = rs.getString(11);
                        outputXML.append(generator.writeValueOf("FolderType", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(12);
                        outputXML.append(generator.writeValueOf("FolderLock", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(13);
                        outputXML.append(generator.writeValueOf("LockByUserID", columnValue));

                        columnValue = rs.getString(14);
                        outputXML.append(generator.writeValueOf("Location", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(15);
                        outputXML.append(generator.writeValueOf("DeletedDateTime", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(16);
                        outputXML.append(generator.writeValueOf("VersionFlag", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(17);
                        outputXML.append(generator.writeValueOf("ExpiryDateTime", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(18);
                        outputXML.append(generator.writeValueOf("Comment", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(20);
                        outputXML.append(generator.writeValueOf("ACL", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(21);
                        outputXML.append(generator.writeValueOf("FinalizedFlag", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(22);
                        outputXML.append(generator.writeValueOf("FinalizedDateTime", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(24);
                        outputXML.append(generator.writeValueOf("ACLMoreFlag", String.valueOf(rs
                                .wasNull() ? 0 : columnValue.charAt(0))));

                        columnValue = rs.getString(25);
                        outputXML.append(generator.writeValueOf("EnableFTSFlag", rs
                                .wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(27);
                        outputXML.append(generator.writeValueOf("OwnerInheritance", rs
                                .wasNull() ? null : columnValue.trim()));
                    }
                    // The cursor is closed whether or not it had a row, before the next cursor is
                    // fetched.
                    rs.close();
                }

                // Each row of this cursor inserts a DataDefName at dataDefNamePos, so a second row would place
                // its DataDefName in front of the first.
                rs = (ResultSet) stmt.getObject(10);
                if (rs != null) {
                    // Owner, LockByUser and FinalizedBy are appended after the folder columns,
                    // outside DataDefinition, once for every row.
                    while (rs.next()) {
                        columnValue = rs.getString(1);
                        outputXML.append(generator.writeValueOf("Owner", rs.wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(2);
                        outputXML.append(generator.writeValueOf("LockByUser", rs.wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(3);
                        outputXML.append(generator.writeValueOf("FinalizedBy", rs.wasNull() ? null : columnValue.trim()));

                        columnValue = rs.getString(4);
                        outputXML.insert(dataDefNamePos, generator.writeValueOf("DataDefName", rs.wasNull() ? null : columnValue.trim()));
                    }
                    rs.close();
                }

                rs = (ResultSet) stmt.getObject(11);
                if (rs != null) {
                    while (rs.next()) {
                        // The four counts are copied as returned strings with no trimming or null
                        // check. Each row appends another set of four.
                        outputXML.append(generator.writeValueOf("NoOfSubFolders", rs.getString(1)));

                        outputXML.append(generator.writeValueOf("NoOfDocuments", rs.getString(2)));

                        outputXML.append(generator.writeValueOf("NoOfReferencedDocuments", rs.getString(3)));

                        outputXML.append(generator.writeValueOf("NoOfReferencedFolders", rs.getString(4)));
                    }
                    rs.close();
                }

                // The index data is built only for 'Y' and a positive data definition index.
                // dataDefIndex is 0 when cursor 9 had no row.
                if (dataAlsoFlag == 'Y' && dataDefIndex > 0) {
                    char dataType;
                    String fieldName1 = "";
                    fieldsXml = new StringBuffer(300);
                    // tableCols holds one int[3] per field in cursor order, so the saved insert
                    // offsets rise from entry to entry.
                    ArrayList tableCols = new ArrayList();
                    int[] arrOfTabCols = null;

                    fieldsXml.append("<Fields>\n");
                    rs = (ResultSet) stmt.getObject(12);

                    if (rs != null) {
                        while (rs.next()) {
                            // index id, column kind (1 text, 2 float, 0 other), insert position
                            arrOfTabCols = new int[3];
                            columnValue = rs.getString(3);
                            // fieldName1 starts empty and gains a comma before every field. For
                            // IndexIds 1 and then 3 it becomes ",Field_1,Field_3", and the query
                            // later drops the leading comma with substring(1).
                            fieldName1 = fieldName1 + "," + "Field_" + columnValue;
                            fieldsXml.append("<Field>\n");
                            fieldsXml.append(generator.writeValueOf("IndexId", columnValue));
                            // A non-numeric IndexId makes parseInt throw, which is reported as
                            // code -1012.
                            arrOfTabCols[0] = Integer.parseInt(columnValue);

                            columnValue = rs.getString(4);
                            fieldsXml.append(generator.writeValueOf("IndexName", columnValue.trim()));

                            columnValue = rs.getString(5);
                            // Only T/t and F/f set a kind. Any other type keeps kind 0 and is
                            // later read with getString.
                            dataType = columnValue.charAt(0);
                            if (dataType == 'T' || dataType == 't') {
                                arrOfTabCols[1] = 1;
                            } else if (dataType == 'F' || dataType == 'f') {
                                arrOfTabCols[1] = 2;
                            }
                            fieldsXml.append(generator.writeValueOf("IndexType", String.valueOf(dataType)));

                            columnValue = rs.getString(6);
                            fieldsXml.append(generator.writeValueOf("IndexLength", columnValue));

                            columnValue = rs.getString(7);
                            fieldsXml.append(generator.writeValueOf("IndexAttribute", columnValue));

                            columnValue = rs.getString(9);
                            fieldsXml.append(generator.writeValueOf("IndexFlag", columnValue));

                            // The offset is taken before </Field> is appended, so a value inserted
                            // later lands after IndexFlag, inside this Field.
                            arrOfTabCols[2] = fieldsXml.length();
                            tableCols.add(arrOfTabCols);
                            fieldsXml.append("</Field>\n");
                        }
                        rs.close();
                    }
                    fieldsXml.append("</Fields>\n");
                    // All four cursors have been read by now. Setting stmt to null keeps the
                    // finally block from closing it a second time.
                    stmt.close();
                    stmt = null;

                    // With rights disabled, the Fields block carries only the field definitions
                    // and no IndexValue elements.
                    if (accessRightsEnabled) {
                        ResultSet resultset = null;
                        // The plain statement is closed in the inner finally even if the query or
                        // a read throws. The outer catch blocks then still map the error.
                        Statement statement = connection.createStatement();
                        try {
                        // This reads the folder's single row. Example: dataDefIndex=5, folderIndex=12,
                        // fields 1 and 3 give "Select Field_1,Field_3 from  DDT_5  WHERE FOLDDOCINDEX = 12
                        // AND FOLDDOCFLAG = 'F'".
                        resultset = statement.executeQuery("Select " +
                                fieldName1.substring(1).trim() +
                                " from  DDT_" + dataDefIndex + "  WHERE FOLDDOCINDEX = " + folderIndex + " AND FOLDDOCFLAG = 'F'");
                        // Only the first matching row is used. If no row matches, no values are
                        // inserted and the definitions are sent on their own.
                        if (resultset.next()) {
                            // initialLength counts the characters already inserted into fieldsXml,
                            // because each insert moves every later saved offset. Example: a text
                            // value "abc" inserted for the first field adds 3 + 25 (the bare open
                            // and close tags) = 28, so the second field's saved offset is used
                            // plus 28.
                            int initialLength = 0;
                            int columnCount = tableCols.size();
                            Reader reader = null;
                            StringBuffer buffer1 = null;
                            for (int counter = 0; counter < columnCount; ++counter) {
                                arrOfTabCols = (int[]) tableCols.get(counter);

                                if (arrOfTabCols[1] == 1) {
                                    fieldName1 = "Field_" + arrOfTabCols[0];
                                    // Text columns are read through a character stream in
                                    // 1024-character chunks, so long values are collected whole.
                                    // Unlike the other kinds, the value is not trimmed.
                                    reader = resultset.getCharacterStream(fieldName1);
                                    if (!resultset.wasNull()) {
                                        buffer1 = new StringBuffer(1024);
                                        while (true) {
                                            char[] arrOfChar = new char[1024];
                                            int checkEOF = reader.read(arrOfChar);
                                            if (checkEOF == -1)
                                                break;
                                            buffer1.append(new String(arrOfChar, 0, checkEOF));
                                        }
                                        fieldsXml.insert(arrOfTabCols[2] + initialLength, generator.writeValueOf("IndexValue", buffer1.toString()));

                                        // The shift is based on the untrimmed buffer length, which
                                        // matches the text that was just inserted.
                                        initialLength += buffer1.length() + "<IndexValue></IndexValue>".length();
                                        reader.close();
                                    }
                                    continue;
                                }
                                if (arrOfTabCols[1] == 2) {
                                    fieldName1 = "Field_" + arrOfTabCols[0];
                                    fieldName1 = resultset.getString(fieldName1);
                                    if (!resultset.wasNull()) {
                                        String rsStr = fieldName1.trim();
                                        // Float values are trimmed and then reformatted by
                                        // getfloatValue. The shift uses the length of the
                                        // reformatted string, because that is what gets inserted.
                                        rsStr = generator.getfloatValue(rsStr);
                                        fieldsXml.insert(arrOfTabCols[2] + initialLength, generator.writeValueOf("IndexValue", rsStr));

                                        initialLength += rsStr.length() + "<IndexValue></IndexValue>".length();
                                    }
                                    continue;
                                }
                                // Any other kind is read with getString and trimmed. A null column
                                // inserts nothing and adds nothing to initialLength.
                                fieldName1 = "Field_" + arrOfTabCols[0];
                                fieldName1 = resultset.getString(fieldName1);
                                if (!resultset.wasNull()) {
                                    fieldName1 = fieldName1.trim();
                                    fieldsXml.insert(arrOfTabCols[2] + initialLength, generator.writeValueOf("IndexValue", fieldName1));

                                    initialLength += fieldName1.length() + "<IndexValue></IndexValue>".length();
                                }

                            }
                            buffer1 = null;
                            reader = null;
                        }

                        // The result set is closed only when the query returned normally. The
                        // statement itself is closed in the finally below.
                        resultset.close();
                        } finally {
                        statement.close();
                        }
                        resultset = null;
                        statement = null;
                    }
                    // This goes in at the same dataDefNamePos as DataDefName, so Fields ends up in front of
                    // DataDefName inside DataDefinition.
                    outputXML.insert(dataDefNamePos, fieldsXml);

                    fieldsXml = null;
                    arrOfTabCols = null;
                    tableCols.clear();
                    tableCols = null;
                }
                // The Folder element is closed for every non-negative status, whether or not index
                // data was added.
                outputXML.append("</Folder>\n");
            }

            // The closing wrapper is appended for both a successful and a negative status, so an
            // error status still produces a complete document.
            outputXML.append(generator.closeOutputFile("NGOGetFolderProperty"));
            rs = null;
        } catch (SQLException sqlexception) {
            // Only the SQL, null-pointer and general exception paths are logged. Number-format
            // errors and Errors are not logged.
            DatabaseTransactionServer.errorlog.debug("", sqlexception);

            errorCode = -1003;
            // When the vendor error code is 0, the text is built from the SQL state through
            // JTSSQLError. Otherwise the driver's own message is used. Both cases report code
            // -1003.
            if (sqlexception.getErrorCode() == 0) {
                errorDesc = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
            } else {
                errorDesc = sqlexception.getMessage();
            }
        } catch (NumberFormatException numberformatexception) {
            // No description is set, so the JTSException carries a null errorDesc.
            errorCode = -1012;
        } catch (NullPointerException nullpointerexception) {
            DatabaseTransactionServer.errorlog.debug("", nullpointerexception);

            errorCode = -1001;
        } catch (Exception exception) {
            DatabaseTransactionServer.errorlog.debug("", exception);

            errorCode = -1000;
            errorDesc = exception.toString();
        } catch (Error error) {
            // Errors are also caught and turned into code -1000 with their text, rather than being
            // rethrown.
            errorCode = -1000;
            errorDesc = error.toString();
        } finally {
            try {
                // stmt is still open here on every path except the index-data branch, which has
                // already closed and nulled it. Close failures are ignored so they cannot replace
                // the original error code.
                if (stmt != null)
                    stmt.close();
            } catch (Exception exception) {
            }

            // Throwing from finally overrides the return below, so outputXML is returned only when
            // the try block finished without an exception.
            if (errorCode != 0)
                throw new JTSException(errorCode, errorDesc);
        }
        return outputXML.toString();
    }
}
