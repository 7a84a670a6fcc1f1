/*
 * Returns the full-text-search data stored for one document as XML, but only after the user and
 * the user's rights on that document have been checked. PRTCheckUser validates the user and
 * supplies the user index. The document's owner and ACL columns from pdbdocument are then passed
 * to PRTCheckRights. Only when that call grants flag '1' are rows read from pdbftsdata (version
 * 0.0) or from pdbftsdataversion. Each row's text can be encoded, and its binary coordinate column
 * is turned into a string. Failures become JTSException codes, thrown from the finally block once
 * every statement has been closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.EncodeDecode;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOGetFTSText extends NGOServerInterface {
    public String execute(Connection con, XMLParser input, XMLGenerator generator) throws JTSException {
        StringBuffer res = null;
        int inputUserId;
        int docIdx;
        char dataEncrypted;
        int mainCode = 0;
        String message = null;
        CallableStatement stmt = null;
        Statement statement = null;
        PreparedStatement pstmt = null;
        try {
            inputUserId = Integer.parseInt(input.getValueOf("UserDBId"));
            docIdx = Integer.parseInt(input.getValueOf("DocumentIndex"));
            String dataEncryptedStr = input.getValueOf("EncryptionFlag");

            // An empty EncryptionFlag defaults to 'N'. Otherwise only the first character is kept,
            // so "Yes" becomes 'Y'.
            dataEncrypted = dataEncryptedStr.equals("") ? 'N' : dataEncryptedStr.charAt(0);

            String versionNo = input.getValueOf("VersionNo");
            // Cuts the version to one decimal place. "2.57" keeps the dot's index (1) plus 2
            // characters and becomes "2.5". "3" stays "3", and an empty value becomes "0.0". A
            // value ending in the dot, such as "3.", makes substring run past the end, and the
            // request fails with code -1000.
            versionNo = versionNo.equals("") ? "0.0" : (versionNo.indexOf(".") < 0 ? versionNo : versionNo.substring(0, versionNo.indexOf(".") + 2));

            // A non-numeric version throws NumberFormatException here, which maps to code -1012.
            BigDecimal versionNumber = new BigDecimal(versionNo);

            // Out parameter 3 is the user index that the rights check uses later, and out
            // parameter 5 is the status. A negative status skips straight to the error branch near
            // the end.
            stmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
            stmt.setInt(1, inputUserId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            stmt.registerOutParameter(3, Types.INTEGER);
            stmt.registerOutParameter(4, Types.INTEGER);
            stmt.registerOutParameter(5, Types.INTEGER);
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
            stmt.execute();
            ResultSet rs = stmt.getResultSet();
            int userIdx = stmt.getInt(3);
            int retVal = stmt.getInt(5);
            res = new StringBuffer(500);
            // The response header is written before any status, so success and error answers share
            // the same wrapper.
            res.append(generator.createOutputFile("NGOGetFTSText"));
            if (retVal >= 0) {
                statement = con.createStatement();
                // docIdx is a parsed int, so the concatenation can only insert digits.
                rs = statement.executeQuery("select Owner,AccessType,ACLMoreFlag,ACL from pdbdocument where documentindex =" + docIdx);
                // These defaults stand for "no value". A zero char and a null ACL are later sent
                // to PRTCheckRights as SQL NULL.
                short dbOwner = -1;
                char docAccess = 0;
                char moreacl = 0;
                String docACL = "";
                if (null != rs) {
                    if (rs.next()) {
                        String tmpStr = "";
                        dbOwner = rs.getShort(1);
                        tmpStr = rs.getString(2);
                        // wasNull must be read after getString. A NULL column becomes char 0, and
                        // otherwise only the first character is kept.
                        docAccess = rs.wasNull() ? 0 : tmpStr.charAt(0);
                        tmpStr = rs.getString(3);
                        moreacl = rs.wasNull() ? 0 : tmpStr.charAt(0);
                        tmpStr = rs.getString(4);
                        docACL = rs.wasNull() ? null : tmpStr.trim();
                    } else {
                        // No row for the document: the method writes status -50023 and returns
                        // early. The finally block still closes the statements.
                        int errCode = -50023;
                        res.append(generator.writeValueOf("Status", String.valueOf(errCode)));
                        res.append(generator.writeValueOf("Error", JTSDBError.getMessage(errCode, con, inputUserId)));
                        return res.toString();
                    }
                }

                // The variable is reused for the second call. The first statement is closed here
                // because the finally block closes only the statement that stmt holds at the end.
                stmt.close();
                stmt = con.prepareCall("exec PRTCheckRights ?,?,?,?,?,?,?,?,?,?,?");
                stmt.setInt(1, userIdx);
                // The object type 'D' is sent padded with a trailing space to two characters, the
                // same way as the access type below.
                stmt.setString(2, new StringBuffer().append('D').append(" ").toString());
                stmt.setInt(3, docIdx);
                stmt.setInt(4, 2);
                stmt.registerOutParameter(5, Types.CHAR);
                stmt.setShort(6, dbOwner);
                if (docAccess != 0) {
                    stmt.setString(7, new StringBuffer().append(docAccess).append(" ").toString());
                } else {
                    stmt.setNull(7, Types.CHAR);
                }
                if (moreacl != 0) {
                    // Unlike the access type, the ACL-more flag is sent without padding.
                    stmt.setString(8, new StringBuffer().append(moreacl).append("").toString());
                } else {
                    stmt.setNull(8, Types.CHAR);
                }
                if (docACL != null) {
                    stmt.setString(9, docACL);
                } else {
                    stmt.setNull(9, Types.CHAR);
                }

                stmt.registerOutParameter(10, Types.CHAR);
                stmt.registerOutParameter(11, Types.INTEGER);

                stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
                stmt.execute();
                rs = stmt.getResultSet();
                // Out parameter 5 decides whether the text may be read. If the procedure leaves it
                // NULL, getString returns null and charAt throws NullPointerException, which maps
                // to -1001.
                char getFTSTextFlag = stmt.getString(5).charAt(0);
                retVal = stmt.getInt(11);
                // The status is written whenever the rights check runs, before the error or the
                // data.
                res.append(generator.writeValueOf("Status", String.valueOf(retVal)));
                if (retVal < 0) {
                    res.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal, con, inputUserId)));
                    return res.toString();
                }

                res.append(generator.writeValueOf("EncryptionFlag", String.valueOf(dataEncrypted)));
                // The text list appears only when the granted flag is '1'. With any other
                // non-negative status, the response carries only Status and EncryptionFlag.
                if ((retVal >= 0) && (getFTSTextFlag == '1')) {
                    // compareTo ignores scale, so a version of "0" (scale 0) still counts as equal
                    // to 0.0 and selects the unversioned table. equals would not.
                    if (versionNumber.compareTo(new BigDecimal("0.0")) == 0) {
                        pstmt = con.prepareStatement("Select data , datacoordinate,  ObjectType, ObjectIndex from pdbftsdata where DocumentIndex = ?");
                        pstmt.setInt(1, docIdx);
                    } else {
                        pstmt = con.prepareStatement("Select data, datacoordinate, ObjectType, ObjectIndex from pdbftsdataversion where DocumentIndex = ? and VersionNumber = ?");
                        pstmt.setInt(1, docIdx);
                        pstmt.setBigDecimal(2, versionNumber);
                    }
                    res.append("<FTSDataList>\n");
                    rs = pstmt.executeQuery();
                    if (null != rs) {
                        Reader clob = null;
                        InputStream blobStream = null;
                        while (rs.next()) {
                            res.append("<FTSData>\n");
                            // The character column is read in chunks of 512 characters. A NULL
                            // column leaves tmpBuf empty, so Text is written as an empty string.
                            clob = rs.getCharacterStream(1);
                            StringBuffer tmpBuf = null;
                            tmpBuf = new StringBuffer();
                            if (!rs.wasNull()) {
                                char[] charBuf = new char[512];
                                int numRead;
                                while ((numRead = clob.read(charBuf)) != -1) {
                                    tmpBuf.append(new String(charBuf, 0, numRead));
                                }
                            }
                            // Only 'Y' or 'y' sends the text through EncodeDecode.encode. Any
                            // other flag returns it as stored.
                            if (dataEncrypted == 'Y' || dataEncrypted == 'y') {
                                res.append(generator.writeValueOf("Text", EncodeDecode.encode(tmpBuf.toString())));
                            } else {
                                res.append(generator.writeValueOf("Text", tmpBuf.toString()));
                            }
                            if (clob != null) {
                                clob.close();
                            }
                            // The binary coordinate column is read in chunks of 512 bytes, and
                            // each chunk is turned into characters with the platform's default
                            // charset.
                            blobStream = rs.getBinaryStream(2);
                            tmpBuf = new StringBuffer();
                            if (!rs.wasNull()) {
                                byte[] byteBuf = new byte[512];
                                int numRead;
                                while ((numRead = blobStream.read(byteBuf)) != -1) {
                                    tmpBuf.append(new String(byteBuf, 0, numRead));
                                }
                            }
                            res.append(generator.writeValueOf("DataCoordinate", tmpBuf.toString()));
                            if (blobStream != null) {
                                blobStream.close();
                            }
                            String tmpStr = rs.getString(3);
                            // A NULL ObjectType or ObjectIndex is handed to the generator as null.
                            // Otherwise the value is trimmed.
                            res.append(generator.writeValueOf("ObjectType", rs.wasNull() ? null : tmpStr.trim()));
                            tmpStr = rs.getString(4);
                            res.append(generator.writeValueOf("ObjectIndex", rs.wasNull() ? null : tmpStr.trim()));
                            tmpBuf = null;
                            res.append("</FTSData>\n");
                        }
                        statement.close();
                    }
                    res.append("</FTSDataList>\n");
                }

            } else {
                // PRTCheckUser returned a negative status, so no document or rights lookup is
                // done.
                res.append(generator.writeValueOf("Status", String.valueOf(retVal)));
                res.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal, con, inputUserId)));
            }

            if (rs != null) {
                rs.close();
                rs = null;
            }
            res.append(generator.closeOutputFile("NGOGetFTSText"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // An error code of 0 means the driver gave no vendor code, so the message is built
            // from the SQLState text instead.
            if (e.getErrorCode() == 0) {
                message = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ")
                        .append(e.getSQLState()).append(")").toString();
            } else {
                message = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // Raised by a non-numeric UserDBId, DocumentIndex or VersionNo. No message is
            // attached.
            mainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            message = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            message = e.toString();
        } finally {
            // Each close is in its own try block, so one failed close does not stop the others.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (Exception e) {
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            // The exception is thrown after cleanup, and the partly built response is discarded.
            if (mainCode != 0) {
                throw new JTSException(mainCode, message);
            }
        }
        return res.toString();
    }
}
