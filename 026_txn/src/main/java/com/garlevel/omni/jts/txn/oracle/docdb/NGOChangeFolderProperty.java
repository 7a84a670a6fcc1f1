/*
 * Changes a folder's properties by mapping values from an XML request onto a 32-parameter
 * PRTChangeFolderProperty stored procedure call. It then turns the procedure's status and five
 * returned cursors into an XML reply through XMLGenerator. Text-type index fields are first sent
 * to the procedure as a single-space placeholder. Only when the call returns status 0 and the flag
 * in OUT parameter 22 is non-null are their real values written with separate UPDATE statements on
 * the DDT_ table for the folder's data definition. Any exception becomes a JTSException carrying a
 * numeric code, while a negative procedure status is reported inside the XML and not thrown.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Serves one request type through the NGOServerInterface contract; both execute overloads share
 * the same body, the shorter one only supplying a default fourth argument.
 */
public class NGOChangeFolderProperty extends NGOServerInterface {
    /**
     * Delegates to the four-argument overload with 'Y' as the char argument and returns its XML
     * string unchanged.
     */
    public String execute(Connection jtsCon, XMLParser objParser, XMLGenerator objOutput) throws JTSException {
        return execute(jtsCon, objParser, objOutput, 'Y');
    }

    /**
     * Returns the complete XML reply, opened and closed by objOutput around the status, error or
     * folder elements; the statements it opens are closed before it returns or throws.
     */
    public String execute(Connection jtsCon, XMLParser objParser, XMLGenerator objOutput, char isoCode) throws JTSException {
        // Stays 0 unless a catch block assigns a code; the finally block throws a JTSException
        // whenever it is non-zero, which skips the final return.
        int errCode = 0;
        String nestedExcepMessage = null;
        PreparedStatement preStmt = null;
        CallableStatement CStmt = null;
        StringBuffer outputBuf = null;
        ResultSet rs = null;

        try {
            int UserDbId = 0;
            // Used only to look up the per-cabinet query timeout before the call runs.
            String cabinetName = objParser.getValueOf("CabinetName");

            String inputValue = null;
            String txtTabName = null;
            String txtColName = null;
            String txtColVal = "";
            StringTokenizer strTxtTktr;
            StringTokenizer strTktr;

            errCode = 0;

            // Positions 1 to 19, 28, 31 and 32 are inputs; 20 to 27, 29 and 30 are registered as
            // outputs further down, and every placeholder must be bound before execute.
            CStmt = jtsCon.prepareCall("{call PRTChangeFolderProperty(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
            // the catch below turns into code -1012.
            UserDbId = Integer.parseInt(objParser.getValueOf("UserDBId"));

            CStmt.setInt(1, UserDbId);
            CStmt.setString(2, DatabaseTransactionServer.hostName);

            inputValue = objParser.getValueOf("AccessDateTime");
            // Optional text inputs follow this pattern: an empty string becomes SQL NULL with JDBC
            // type 1 (Types.CHAR). If getValueOf returned null, equals would throw
            // NullPointerException, mapped to -1001.
            if (inputValue.equals("")) {
                CStmt.setNull(3, 1);
            } else {
                CStmt.setString(3, inputValue);
            }

            // FolderIndex is parsed without an empty check, so it must be present; zero or
            // negative is sent as NULL of type 4 (Types.INTEGER). The same request value is reused
            // as the WHERE key of the text-field updates.
            int folderIndex = Integer.parseInt(objParser.getValueOf("FolderIndex"));
            if (folderIndex > 0) {
                CStmt.setInt(4, folderIndex); //Index based
            } else {
                CStmt.setNull(4, 4);
            }

            inputValue = objParser.getValueOf("FolderName");
            if (inputValue.equals("")) { //FolderName based
                CStmt.setNull(5, 1);
            } else {
                CStmt.setString(5, inputValue);
            }

            inputValue = objParser.getValueOf("Owner");
            if (inputValue.equals("")) { //Owner based
                CStmt.setNull(6, 1);
            } else {
                CStmt.setString(6, inputValue);
            }

            inputValue = objParser.getValueOf("AccessType");
            if (!inputValue.equals("")) {
                CStmt.setString(7, inputValue);
            } else {
                CStmt.setNull(7, 1);
            }

            inputValue = objParser.getValueOf("VersionFlag");
            if (!inputValue.equals("")) {
                CStmt.setString(8, inputValue);
            } else {
                CStmt.setNull(8, 1);
            }

            inputValue = objParser.getValueOf("ExpiryDateTime");
            if (inputValue.equals("")) {
                CStmt.setNull(9, 1);
            } else {
                CStmt.setString(9, inputValue);
            }

            inputValue = objParser.getValueOf("Comment");
            if (inputValue.equals("")) {
                CStmt.setNull(10, 1);
            } else {
                CStmt.setString(10, inputValue);
            }

            inputValue = objParser.getValueOf("FinalizedFlag");
            if (!inputValue.equals("")) {
                CStmt.setString(11, inputValue);
            } else {
                CStmt.setNull(11, 1);
            }

            inputValue = objParser.getValueOf("ImageVolumeIndex");
            // Optional numeric inputs: empty becomes 0 and anything not above 0 is sent as NULL,
            // so "7" binds 7 while "0" or "" binds NULL.
            int nImageVolIndex = inputValue.equals("") ? 0 : Integer.parseInt(inputValue);
            if (nImageVolIndex > 0) {
                CStmt.setInt(12, nImageVolIndex);
            } else {
                CStmt.setNull(12, 4);
            }

            // Kept in a local because the reply's DataDefinition block echoes this request value,
            // not a name read from the database.
            String dataDefName = objParser.getValueOf("DataDefName");
            if (dataDefName.equals("")) {
                CStmt.setNull(13, 1);
            } else {
                CStmt.setString(13, dataDefName);
            }

            inputValue = objParser.getValueOf("DataDefIndex");
            // This request value is replaced later by the data definition index read from the
            // folder cursor, which then drives the reply and the text updates.
            int nDataDefIndex = inputValue.equals("") ? 0 : Integer.parseInt(inputValue);
            if (nDataDefIndex > 0) {
                CStmt.setInt(14, nDataDefIndex);
            } else {
                CStmt.setNull(14, 4);
            }


            String sValue = null;
            int nSubStartIndex = 0;
            int nSubEndIndex = 0;
            int indexId = 0;
            int nFieldCnt = 0;

            nSubEndIndex = 0;
            // Number of Field elements in the request; zero leaves both field buffers null.
            nFieldCnt = objParser.getNoOfFields("Field");
            if (nFieldCnt > 0) {
                CStmt.setInt(15, nFieldCnt);
            } else {
                CStmt.setNull(15, 4);
            }


            StringTokenizer newT = null;

            StringBuffer strBuf = null;
            StringBuffer txtIndxBuf = null;

            if (nFieldCnt > 0) {
                strBuf = new StringBuffer(500);
                txtIndxBuf = new StringBuffer(500);

                // nSubEndIndex carries over between iterations, so each search starts after the
                // previous Field element and the j-th pass reads the j-th Field.
                for (int j = 0; j < nFieldCnt; j++) {
                    nSubStartIndex = objParser.getStartIndex("Field", nSubEndIndex, 0);
                    nSubEndIndex = objParser.getEndIndex("Field", nSubStartIndex, 0);

                    indexId = Integer.parseInt(objParser.getValueOf("IndexId", nSubStartIndex, nSubEndIndex));

                    // charAt(0) on an empty IndexType throws StringIndexOutOfBoundsException,
                    // which falls into the generic Exception handler as -1000.
                    char c = objParser.getValueOf("IndexType", nSubStartIndex, nSubEndIndex).charAt(0);

                    // Text field values are sent blank to the procedure and updated separately afterwards
                    if ((c == 'T') || (c == 't')) {
                        // For id 12 with value "abc", strBuf gets 12, Char255, a single space,
                        // Char252, while txtIndxBuf gets 12, Char255, abc, Char252, keeping the
                        // real text for the later UPDATE.
                        strBuf.append(indexId);
                        strBuf.append(JTSConstant.Char255);
                        strBuf.append(" ");
                        strBuf.append(JTSConstant.Char252);

                        txtIndxBuf.append(indexId);
                        txtIndxBuf.append(JTSConstant.Char255);
                        txtIndxBuf.append(objParser.getValueOf("IndexValue", nSubStartIndex, nSubEndIndex));
                        txtIndxBuf.append(JTSConstant.Char252);
                    } else {
                        // Non-text fields go to the procedure with their value in the same id,
                        // Char255, value, Char252 layout.
                        strBuf.append(indexId);
                        strBuf.append(JTSConstant.Char255);
                        strBuf.append(objParser.getValueOf("IndexValue", nSubStartIndex, nSubEndIndex));
                        strBuf.append(JTSConstant.Char252);
                    }
                }
            }

            if (nFieldCnt > 0) {
                CStmt.setInt(15, nFieldCnt);
            } else {
                CStmt.setNull(15, 4);
            }

            // strBuf is null when the request has no Field elements, and parameter 16 is then
            // bound as NULL.
            if (strBuf != null && strBuf.length() > 0) {

                // Splits the buffer back into one id/value entry per field on the Char252
                // terminator.
                newT = new StringTokenizer(strBuf.toString(), JTSConstant.Char252);

                StringBuffer fieldEntryBuf = new StringBuffer();
                String sToken = null;

                while (newT.hasMoreElements()) {
                    sToken = newT.nextToken();
                    // Any entry whose text starts with "-1", such as id -1 or -15, ends the list:
                    // the marker string is appended in its place and later entries are not sent.
                    if (sToken.startsWith("-1")) {
                        fieldEntryBuf.append("\u0016 ");
                        break;
                    }
                    // The terminator is re-added because StringTokenizer drops delimiters, so the
                    // procedure receives the same layout that was built.
                    fieldEntryBuf.append(sToken);
                    fieldEntryBuf.append(JTSConstant.Char252);
                }
                CStmt.setString(16, fieldEntryBuf.toString());

            } else {
                // Type -1 is Types.LONGVARCHAR, matching the long field list sent in the other
                // branch.
                CStmt.setNull(16, -1);
            }


            inputValue = objParser.getValueOf("LogGeneration");
            // Non-empty values are trimmed before binding; an empty value is sent as NULL.
            inputValue = inputValue.equals("") ? null : inputValue.trim();

            if (inputValue != null) {
                CStmt.setString(17, inputValue);
            } else {
                CStmt.setNull(17, 1);
            }

            inputValue = objParser.getValueOf("NameLength");
            // A missing, zero or negative NameLength is sent as NULL; a non-numeric one throws
            // NumberFormatException.
            int nNameLength = inputValue.equals("") ? 0 : Integer.parseInt(inputValue);
            if (nNameLength <= 0) {
                CStmt.setNull(18, 4);
            } else {
                CStmt.setInt(18, nNameLength);
            }

            inputValue = objParser.getValueOf("EnableFTSFlag");
            if (!inputValue.equals("")) {
                CStmt.setString(19, inputValue);
            } else {
                CStmt.setNull(19, 1);
            }


            // Type 4 is INTEGER and 1 is CHAR; positions 23 to 27 use the Oracle driver's cursor
            // type so each can be read back as a ResultSet.
            CStmt.registerOutParameter(20, 4); //Status
            CStmt.registerOutParameter(21, 1);
            CStmt.registerOutParameter(22, 1);
            CStmt.registerOutParameter(23, oracle.jdbc.OracleTypes.CURSOR); //Folder Cursor
            CStmt.registerOutParameter(24, oracle.jdbc.OracleTypes.CURSOR); //User Cursor
            CStmt.registerOutParameter(25, oracle.jdbc.OracleTypes.CURSOR); //RecordCounts Cursor
            CStmt.registerOutParameter(26, oracle.jdbc.OracleTypes.CURSOR); //DataDefinition Cursor
            CStmt.registerOutParameter(27, oracle.jdbc.OracleTypes.CURSOR); //Permission Cursor

            inputValue = objParser.getValueOf("DuplicateName");
            inputValue = inputValue.equals("") ? null : inputValue.trim();
            if (inputValue != null) {
                CStmt.setString(28, inputValue);
            } else {
                CStmt.setNull(28, 1);
            }
            // Type 5 is SMALLINT, read with getShort as the locking user; position 30 is read as
            // the lock message text.
            CStmt.registerOutParameter(29, 5);
            CStmt.registerOutParameter(30, 1);

            inputValue = objParser.getValueOf("TransactionRequired");
            if (inputValue.equals("")) {
                CStmt.setNull(31, 1);
            } else {
                CStmt.setString(31, inputValue);
            }

            inputValue = objParser.getValueOf("OwnerInheritanceFlag");
            if (inputValue.equals("")) {
                CStmt.setNull(32, 1);
            } else {
                CStmt.setString(32, inputValue);
            }

            // Timeout comes from the ServerProperty singleton for the request's cabinet.
            CStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
            CStmt.execute();

            int nRetVal = 0;
            outputBuf = new StringBuffer(500);
            outputBuf.append(objOutput.createOutputFile("NGOChangeFolderProperty"));
            // A negative status is written into the reply with an Error element instead of raising
            // an exception.
            int nStatCode = CStmt.getInt(20);
            outputBuf.append(objOutput.writeValueOf("Status", String.valueOf(nStatCode)));

            if (nStatCode < 0) {
                // For these lock codes the reply adds the locking user and message from OUT
                // parameters 29 and 30, and the Error text is that message, falling back to the
                // JTSDBError lookup when it is null.
                switch (nStatCode) {
                    // lock related errors
                    case -50021:
                    case -50026:
                    case -50190:
                    case -50147:
                        outputBuf.append(objOutput.writeValueOf("LockByUser", String.valueOf(CStmt.getShort(29))));
                        String ageLockMessage = CStmt.getString(30);
                        outputBuf.append(objOutput.writeValueOf("LockMessage", ageLockMessage));
                        if (ageLockMessage == null) {
                            outputBuf.append(objOutput.writeValueOf("Error", JTSDBError.getMessage(nStatCode, jtsCon, UserDbId)));
                        } else {
                            outputBuf.append(objOutput.writeValueOf("Error", ageLockMessage));
                        }
                        break;

                    // This code also reports the field name returned in OUT parameter 21 alongside
                    // the looked-up error text.
                    case -50137:
                        outputBuf.append(objOutput.writeValueOf("Error", JTSDBError.getMessage(nStatCode, jtsCon, UserDbId)));
                        outputBuf.append(objOutput.writeValueOf("FieldName", CStmt.getString(21)));
                        break;

                    default:
                        outputBuf.append(objOutput.writeValueOf("Error", JTSDBError.getMessage(nStatCode, jtsCon, UserDbId)));
                }
            } else if (nStatCode >= 0) {
                // The string itself is discarded; only its nullness matters, giving nRetVal 1 for
                // a non-null value and 0 otherwise, and that gates the text-field updates.
                CStmt.getString(22);
                nRetVal = CStmt.wasNull() ? 0 : 1;
            }

            // The cursors are read only on a non-negative status, so a failed call produces no
            // Folder element.
            if (nStatCode >= 0) {

                //Folder Properties
                rs = (ResultSet) CStmt.getObject(23);
                outputBuf.append("<Folder>\n");

                // Only the first row of the folder cursor is used.
                if (rs.next()) {
                    outputBuf.append(objOutput.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
                    outputBuf.append(objOutput.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(2))));

                    // wasNull reports on the column read just before it, so each getString must
                    // come immediately before its check; SQL NULL stays null and other values are
                    // trimmed.
                    sValue = rs.getString(3);
                    if (!rs.wasNull()) {
                        sValue = sValue.trim();
                    }
                    outputBuf.append(objOutput.writeValueOf("FolderName", sValue));

                    outputBuf.append(objOutput.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(4))));

                    sValue = rs.getString(5);
                    outputBuf.append(objOutput.writeValueOf("CreationDateTime", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(6);
                    outputBuf.append(objOutput.writeValueOf("RevisedDateTime", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(7);
                    outputBuf.append(objOutput.writeValueOf("AccessDateTime", rs.wasNull() ? null : sValue.trim()));

                    // Overwrites the request's data definition index with the folder's own, so a
                    // later zero skips both the DataDefinition block and the text updates.
                    nDataDefIndex = rs.getInt(8);

                    sValue = rs.getString(9);
                    outputBuf.append(objOutput.writeValueOf("AccessType", rs.wasNull() ? null : sValue.trim()));

                    outputBuf.append(objOutput.writeValueOf("ImageVolumeIndex", String.valueOf(rs.getInt(10))));

                    sValue = rs.getString(11);
                    outputBuf.append(objOutput.writeValueOf("FolderType", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(12);
                    outputBuf.append(objOutput.writeValueOf("FolderLock", rs.wasNull() ? null : sValue.trim()));

                    // Columns 13, 19 and 23 of the folder cursor are not copied into the reply.
                    sValue = rs.getString(14);
                    outputBuf.append(objOutput.writeValueOf("Location", rs.wasNull() ? null : sValue.trim()));


                    sValue = rs.getString(15);
                    outputBuf.append(objOutput.writeValueOf("DeletedDateTime", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(16);
                    outputBuf.append(objOutput.writeValueOf("VersionFlag", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(17);
                    outputBuf.append(objOutput.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(18);
                    outputBuf.append(objOutput.writeValueOf("Comment", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(20);
                    outputBuf.append(objOutput.writeValueOf("ACL", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(21);
                    outputBuf.append(objOutput.writeValueOf("FinalizedFlag", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(22);
                    outputBuf.append(objOutput.writeValueOf("FinalizedDateTime", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(24);
                    outputBuf.append(objOutput.writeValueOf("ACLMoreFlag", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(25);
                    outputBuf.append(objOutput.writeValueOf("EnableFTSFlag", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(26);
                    outputBuf.append(objOutput.writeValueOf("LockMessage", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(27);
                    outputBuf.append(objOutput.writeValueOf("OwnerInheritance", rs.wasNull() ? null : sValue.trim()));
                }
                rs.close();
                rs = null;
                //User Properties
                rs = (ResultSet) CStmt.getObject(24);

                // Owner, locking user and finalizing user come from the first row of the user
                // cursor.
                if (rs.next()) {
                    sValue = rs.getString(1);
                    outputBuf.append(objOutput.writeValueOf("Owner", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(2);
                    outputBuf.append(objOutput.writeValueOf("LockByUser", rs.wasNull() ? null : sValue.trim()));

                    sValue = rs.getString(3);
                    outputBuf.append(objOutput.writeValueOf("FinalizedBy", rs.wasNull() ? null : sValue.trim()));
                }
                rs.close();
                rs = null;
                // Every row of the counts cursor appends its three count elements, so more than
                // one row repeats them.
                rs = (ResultSet) CStmt.getObject(25);

                //Record Counts
                while (rs.next()) {
                    outputBuf.append(objOutput.writeValueOf("NoOfSubFolders", String.valueOf(rs.getInt(1))));
                    outputBuf.append(objOutput.writeValueOf("NoOfDocuments", String.valueOf(rs.getInt(2))));
                    outputBuf.append(objOutput.writeValueOf("NoOfReferencedDocuments", String.valueOf(rs.getInt(3))));
                }
                rs.close();

                //Data Definition
                if (nDataDefIndex > 0) {

                    rs = (ResultSet) CStmt.getObject(26);

                    outputBuf.append("<DataDefinition>\n");
                    outputBuf.append(objOutput.writeValueOf("DataDefIndex", String.valueOf(nDataDefIndex)));
                    // Echoes the request's DataDefName, which can be empty when the request gave
                    // only an index.
                    outputBuf.append(objOutput.writeValueOf("DataDefName", dataDefName));
                    outputBuf.append("<Fields>\n");


                    while (rs.next()) {
                        outputBuf.append("<Field>\n");
                        outputBuf.append(objOutput.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
                        sValue = rs.getString(4);
                        outputBuf.append(objOutput.writeValueOf("IndexName", rs.wasNull() ? null : sValue.trim()));
                        // IndexType is trimmed without a null check, so a NULL type throws
                        // NullPointerException and the request fails with -1001.
                        outputBuf.append(objOutput.writeValueOf("IndexType", rs.getString(5).trim()));
                        outputBuf.append(objOutput.writeValueOf("IndexLength", String.valueOf(rs.getInt(6))));
                        outputBuf.append(objOutput.writeValueOf("IndexAttribute", String.valueOf(rs.getInt(7))));
                        sValue = rs.getString(8);
                        // A NULL field value is written as an empty string, unlike the other
                        // columns, which stay null.
                        outputBuf.append(objOutput.writeValueOf("IndexValue", rs.wasNull() ? "" : sValue.trim()));

                        outputBuf.append("</Field>\n");
                    }
                    rs.close();

                    outputBuf.append("</Fields>\n");
                    outputBuf.append("</DataDefinition>\n");
                }

                // Closing Folder after the data definition nests DataDefinition inside Folder;
                // LoginUserRights follows outside it.
                outputBuf.append("</Folder>\n");

                // Only the first row of the permission cursor supplies LoginUserRights.
                rs = (ResultSet) CStmt.getObject(27);

                if (rs.next()) {
                    outputBuf.append(objOutput.writeValueOf("LoginUserRights", rs.getString(1)));
                }
                rs.close();
            }

            // Closing here and setting the field to null keeps the finally block from closing it a
            // second time.
            CStmt.close();
            CStmt = null;


            // Update text type field values directly in the data definition table

            int txtIndexLen = 0;
            if ((txtIndxBuf != null)) {
                txtIndexLen = txtIndxBuf.length();
            }

            // Runs only when text fields were sent, the status is exactly 0 (positive statuses
            // skip it), the folder has a data definition and OUT parameter 22 was non-null.
            if ((txtIndexLen > 0) && (nStatCode == 0) && (nDataDefIndex != 0) && (nRetVal != 0)) {

                // For data definition index 5 the table is DDT_5, and for field id 12 the column
                // is FIELD_12.
                txtTabName = "DDT_" + nDataDefIndex;
                strTxtTktr = new StringTokenizer(txtIndxBuf.toString(), JTSConstant.Char252);

                String tokenVal = null;

                while (strTxtTktr.hasMoreTokens()) {
                    tokenVal = strTxtTktr.nextToken();
                    txtColVal = "";
                    // Splits one entry into id and value; an entry like 12 then Char255 with no
                    // value yields only the id token, so txtColVal stays "" and NULL is written.
                    strTktr = new StringTokenizer(tokenVal, JTSConstant.Char255);
                    if (strTktr.hasMoreTokens()) {
                        txtColName = "FIELD_" + strTktr.nextToken();
                    }

                    if (strTktr.hasMoreTokens()) {
                        txtColVal = strTktr.nextToken();
                    }

                    String updateSQLTxt = "UPDATE " + txtTabName + " SET " + txtColName + " = ?" + " WHERE foldDocFlag = 'F' "
                            + " AND foldDocIndex = ?";

                    // One statement is prepared, executed and closed per text field; preStmt is
                    // cleared so the finally block only closes one left open by an exception.
                    preStmt = jtsCon.prepareStatement(updateSQLTxt);

                    // An empty value or one equal to the marker character is stored as NULL of
                    // type LONGVARCHAR; other text is streamed with its character length.
                    if (txtColVal.equals("") || txtColVal.equals(String.valueOf('\u0016'))) {
                        preStmt.setNull(1, -1);
                    } else {
                        preStmt.setCharacterStream(1, new StringReader(txtColVal), txtColVal.length());
                    }
                    // Rows are keyed on the FolderIndex from the request, not on the index
                    // returned by the folder cursor.
                    preStmt.setInt(2, folderIndex);

                    preStmt.executeUpdate();
                    preStmt.close();
                    preStmt = null;
                }
            }

            // Runs on both the success and the negative-status paths, so every returned reply is
            // closed.
            outputBuf.append(objOutput.closeOutputFile("NGOChangeFolderProperty"));

        } catch (SQLException e) {
            // SQL failures map to -1003; with a vendor error code of 0 the message is looked up
            // from the SQLState and the state is appended in parentheses, otherwise the driver's
            // message is used.
            DatabaseTransactionServer.errorlog.debug("", e);
            errCode = -1003;
            int ExceptionCode = e.getErrorCode();
            if (ExceptionCode == 0) {
                nestedExcepMessage = new JTSSQLError(e.getSQLState()).getMessage()
                        + "(SQL State : " + e.getSQLState() + ")";
            } else {
                nestedExcepMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            // Bad numeric input maps to -1012 with no nested message.
            DatabaseTransactionServer.errorlog.debug("", e);
            errCode = -1012;
        } catch (NullPointerException e) {
            // A null value from parsing or a NULL database column maps to -1001 with no nested
            // message.
            DatabaseTransactionServer.errorlog.debug("", e);
            errCode = -1001;
        } catch (Exception e) {
            // Any other exception maps to -1000 with its toString as the nested message.
            DatabaseTransactionServer.errorlog.debug("", e);
            errCode = -1000;
            nestedExcepMessage = e.toString();
        } catch (Error e) {
            // Errors such as OutOfMemoryError are caught too and reported the same way as a
            // generic exception.
            DatabaseTransactionServer.errorlog.debug("", e);
            errCode = -1000;
            nestedExcepMessage = e.toString();
        } finally {
            // Close failures are swallowed so they cannot replace the JTSException built from
            // errCode.
            try {
                if (CStmt != null) {
                    CStmt.close();
                    CStmt = null;
                }
                if (preStmt != null) {
                    preStmt.close();
                    preStmt = null;
                }
            } catch (Exception e) {
            }
            // Throwing inside finally after the statements are closed means the return below runs
            // only when the try block completed with errCode still 0.
            if (errCode != 0) {
                throw new JTSException(errCode, nestedExcepMessage);
            }
        }
        // outputBuf is always assigned when errCode is 0, because the try block finished without
        // an exception.
        return outputBuf.toString();
    }
}
