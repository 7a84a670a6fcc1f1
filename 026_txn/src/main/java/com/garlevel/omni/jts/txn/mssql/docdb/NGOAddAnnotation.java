/*
 * Stores an annotation on a document page through the PRTAddAnnotation stored procedure and
 * returns an XML document with the outcome. execute reads the document, page, group, access,
 * annotation text and binary data, type, creation time and owner from the request. It maps empty
 * values to SQL nulls or -1 and binds eleven parameters. The first result set gives the status and
 * owner, and for the lock statuses also the locking user and a lock message. A negative status
 * becomes Error text, while a non-negative one lets the next result set be written as
 * AnnotationGroup elements. Failures become JTSException codes after the statement is closed.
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

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddAnnotation extends NGOServerInterface {

    public NGOAddAnnotation() {
    }

    @Override
    public String execute(Connection connection, XMLParser parserObject, XMLGenerator gen) throws JTSException {
        StringBuffer outputXml = null;
        CallableStatement cstmt = null;
        String subCode = null;

        int errorCode = 0;
        int userDBId = 0;
        int pageNo = 0;
        int documentIndex = 0;
        // lockByUser and lockMessage stay -1 and null unless a lock-status row supplies them.
        int lockByUser = -1;
        int status = 0;
        String lockMessage = null;
        short ownerIndex = (short) -1;
        String owner = null;
        try {
            userDBId = Integer.parseInt(parserObject.getValueOf("UserDBId"));
            documentIndex = Integer.parseInt(parserObject.getValueOf("DocumentIndex"));
            String inputValue = parserObject.getValueOf("PageNo");
            // An empty PageNo is sent as -1. A non-numeric one raises NumberFormatException, which
            // is reported as -1012.
            pageNo = (inputValue.equals("")) ? -1 : Integer.parseInt(inputValue);

            String annotGroupName = parserObject.getValueOf("AnnotGroupName");
            String accessType = parserObject.getValueOf("AccessType");
            String annotBuffer = parserObject.getValueOf("AnnotationBuffer");
            // AnnotationData is read with the extra "Binary" argument and is later sent as bytes.
            String annotationData = parserObject.getValueOf("AnnotationData", "Binary");
            String annotationType = parserObject.getValueOf("AnnotationType");
            String creationDateTime = parserObject.getValueOf("CreationDateTime");

            inputValue = parserObject.getValueOf("OwnerIndex");
            // An empty OwnerIndex becomes -1. A value outside the short range fails to parse and
            // ends as -1012.
            ownerIndex = (inputValue.equals("")) ? (short) -1 : Short.parseShort(inputValue);
            cstmt = connection.prepareCall("exec PRTAddAnnotation ?,?,?,?,?,?,?,?,?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            cstmt.setInt(3, documentIndex);
            cstmt.setInt(4, pageNo);
            // An empty group name is sent as a CHAR null. A one-character name is padded with a
            // space, so "A" is sent as "A ", while longer names go unchanged.
            if (annotGroupName.equals("")) {
                cstmt.setNull(5, Types.CHAR);
            } else {
                if (annotGroupName.length() != 1) {
                    cstmt.setString(5, annotGroupName);
                } else {
                    annotGroupName = annotGroupName + " ";
                    cstmt.setString(5, annotGroupName);
                }
            }
            // AccessType follows the same rule: empty becomes null, "R" becomes "R ", and longer
            // values are sent as given.
            if (accessType.equals("")) {
                cstmt.setNull(6, Types.CHAR);
            } else {
                if (accessType.length() != 1) {
                    cstmt.setString(6, accessType);
                } else {
                    accessType = accessType + " ";
                    cstmt.setString(6, accessType);
                }
            }
            StringReader sreader = new StringReader(annotBuffer);
            // The annotation text is always streamed, with its character count as the length, even
            // when it is empty.
            cstmt.setCharacterStream(7, sreader, annotBuffer.length());

            if (!(annotationData.equals(""))) {
                // Binary data is encoded with the server's character set, and the length passed is
                // the string's character count. Empty data is bound as a LONGVARBINARY null
                // instead.
                ByteArrayInputStream stream = new ByteArrayInputStream(annotationData.getBytes(DatabaseTransactionServer.charSet));
                cstmt.setBinaryStream(8, stream, annotationData.length());
            } else {
                cstmt.setNull(8, Types.LONGVARBINARY);
            }

            // AnnotationType always gets one trailing space, so an empty type is sent as a single
            // space.
            annotationType = annotationType + " ";
            cstmt.setString(9, annotationType);
            if (creationDateTime.equals("")) {
                cstmt.setNull(10, Types.CHAR);
            } else {
                cstmt.setString(10, creationDateTime);
            }

            // Only a positive owner index is sent. Zero, -1 and other negative values become an
            // INTEGER null.
            if (ownerIndex > 0) {
                cstmt.setShort(11, ownerIndex);
            } else {
                cstmt.setNull(11, Types.INTEGER);
            }

            int queryTimeOutValue = ServerProperty.getReference().getQueryTimeout(parserObject.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(queryTimeOutValue);
            boolean execute;
            execute = cstmt.execute();

            annotBuffer = null;
            annotationData = null;
            annotationType = null;
            annotGroupName = null;
            creationDateTime = null;
            accessType = null;
            status = 0;
            // status is reset to 0, so if no row comes back the call counts as successful and the
            // code goes on to the next result set.
            ResultSet rs = cstmt.getResultSet();
            if (rs != null) {
                while (rs.next()) {
                    status = rs.getInt(1);
                    String readString = rs.getString(2);
                    // Owner comes from column 2 of the last row and is trimmed unless the column
                    // is SQL NULL.
                    owner = (rs.wasNull() == true) ? readString : readString.trim();
                    // Lock-related statuses also carry the locking user and a lock message
                    if (status == -50021 || status == -50026 || status == -50147 || status == -50190) {
                        lockByUser = rs.getInt(3);
                        String readString1 = rs.getString(4);
                        lockMessage = (rs.wasNull() == true) ? null : readString1.trim();
                    }
                }
            }
            outputXml = new StringBuffer(500);
            outputXml.append(gen.createOutputFile("NGOAddAnnotation"));
            outputXml.append(gen.writeValueOf("Status", String.valueOf(status)));
            // For lock statuses, the response carries LockByUser and LockMessage. Error uses the
            // lock message when one is present, and otherwise the message JTSDBError looks up for
            // the status.
            if (status == -50021 || status == -50026 || status == -50147 || status == -50190) {
                outputXml.append(gen.writeValueOf("LockByUser", String.valueOf(lockByUser)));
                outputXml.append(gen.writeValueOf("LockMessage", lockMessage));
                if (lockMessage == null) {
                    outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
                } else {
                    outputXml.append(gen.writeValueOf("Error", lockMessage));
                }
            } else if (status < 0) {
                outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
            } else if (cstmt.getMoreResults()) {
                String readString = null;
                rs = cstmt.getResultSet();
                while (rs.next()) {
                    outputXml.append("<AnnotationGroup>");
                    readString = rs.getString(2);
                    // Columns 2 to 5 give PageNo, group index, group name and access type, each
                    // trimmed unless SQL NULL.
                    outputXml.append(gen.writeValueOf("PageNo", ((rs.wasNull() == true) ? null : readString.trim())));
                    readString = rs.getString(3);
                    outputXml.append(gen.writeValueOf("AnnotGroupIndex", ((rs.wasNull() == true) ? null : readString.trim())));
                    readString = rs.getString(4);
                    outputXml.append(gen.writeValueOf("AnnotGroupName", ((rs.wasNull() == true) ? null : readString.trim())));
                    readString = rs.getString(5);
                    outputXml.append(gen.writeValueOf("AccessType", ((rs.wasNull() == true) ? null : readString.trim())));
                    StringBuffer data = new StringBuffer();
                    String BufferStr = rs.getString(8);
                    // The buffer from column 8 is written untrimmed, and it is written even when
                    // null.
                    outputXml.append(gen.writeValueOf("AnnotationBuffer", BufferStr));

                    readString = rs.getString(10);
                    // Columns 10 and 11 give the type and the creation time. Owner repeats the
                    // value from the first result set in every group.
                    outputXml.append(gen.writeValueOf("AnnotationType", ((rs.wasNull() == true) ? null : readString.trim())));
                    readString = rs.getString(11);
                    outputXml.append(gen.writeValueOf("CreationDateTime", ((rs.wasNull() == true) ? null : readString.trim())));
                    outputXml.append(gen.writeValueOf("Owner", ((owner.trim()))));
                    outputXml.append("</AnnotationGroup>");
                    readString = null;
                    data = null;
                    BufferStr = null;
                }
            }
            outputXml.append(gen.closeOutputFile("NGOAddAnnotation"));
            rs = null;
        } catch (SQLException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1003;
            // Vendor code 0 means only an SQL state is known, so the message comes from
            // JTSSQLError.
            if (ex.getErrorCode() == 0) {
                JTSSQLError sqlError = new JTSSQLError(ex.getSQLState());
                subCode = sqlError.getMessage() + "(SQL State : " + ex.getSQLState() + ")";
            } else {
                subCode = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1012;
        } catch (NullPointerException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1001;
        } catch (Exception exe) {
            DatabaseTransactionServer.errorlog.debug("", exe);
            errorCode = -1000;
            subCode = exe.toString();
        } catch (Error err) {
            // Errors are logged and mapped to -1000, the same code as other unexpected exceptions.
            DatabaseTransactionServer.errorlog.debug("", err);
            errorCode = -1000;
            subCode = err.toString();
        } finally {
            // The statement is closed on every path, with close failures ignored, before a mapped
            // error is thrown. outputXml is returned only on success.
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception exc) {
            }
            if (errorCode != 0) {
                throw new JTSException(errorCode, subCode);
            }
        }
        return (outputXml.toString());
    }
}
