/*
 * Lists alarms by calling the PRTGetAlarm stored procedure and renders each returned row as an
 * Alarm element of an XML reply. The call can be filtered by user index, document type and object
 * type. The first result set supplies the status, which is written once per row. A non-negative
 * status leads to reading alarm rows from the next result set. A negative status, or a first
 * result set with no rows, produces an Error element instead. Caught exceptions become
 * JTSException codes, raised from the finally block after the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetAlarms extends NGOServerInterface {
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
        StringBuffer outputBuf = null;
        CallableStatement cstmt = null;
        int errorCode = 0;
        int userDBId = 0, userIndex = 0;
        char objectType, documentType;
        String errString = null;

        try {
            // UserDBId is required; an empty or non-numeric value ends in error code -1012.
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String strUserIndex = parser.getValueOf("UserIndex");
            if (strUserIndex.equals(""))
                userIndex = 0;
            else
                userIndex = Integer.parseInt(strUserIndex);

            String strDocumentType = parser.getValueOf("DocumentType");
            if (strDocumentType.equals(""))
                documentType = 0;
            else
                documentType = strDocumentType.charAt(0);

            String strObjectType = parser.getValueOf("ObjectType");
            if (strObjectType.equals(""))
                objectType = 0;
            else
                objectType = strObjectType.charAt(0);

            cstmt = con.prepareCall("exec PRTGetAlarm ?,?,?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            // Only a positive UserIndex is bound, so 0, an empty value and negative values all
            // become NULL.
            if (userIndex > 0)
                cstmt.setInt(3, userIndex);
            else
                cstmt.setNull(3, Types.INTEGER);

            // Char 0 marks an absent DocumentType or ObjectType and is bound as NULL; otherwise
            // the first character of the input is sent.
            if (documentType != 0)
                cstmt.setString(4, String.valueOf(documentType));
            else
                cstmt.setNull(4, Types.CHAR);
            if (objectType != 0)
                cstmt.setString(5, String.valueOf(objectType));
            else
                cstmt.setNull(5, Types.CHAR);

            int timeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(timeOut);
            cstmt.execute();

            // Starting at -1 means that a missing or empty first result set writes no Status
            // element and leads to the error message for -1.
            int status = -1;

            outputBuf = new StringBuffer(500);
            outputBuf.append(gen.createOutputFile("NGOGetAlarms"));

            ResultSet rs = cstmt.getResultSet();
            if (rs != null) {
                // Each row writes its own Status element and overwrites status, so the last row
                // decides which branch follows.
                while (rs.next()) {
                    status = rs.getInt(1);
                    outputBuf.append(gen.writeValueOf("Status", String.valueOf(status)));
                }

            }
            String data = new String();
            if (status >= 0) {
                // The Alarms element is opened before the next result set is checked, so a
                // successful call with no alarm rows still returns an empty Alarms element.
                outputBuf.append("<Alarms>\n");
                if (cstmt.getMoreResults()) {
                    ResultSet rs1 = cstmt.getResultSet();
                    while (rs1.next()) {
                        outputBuf.append("<Alarm>\n");

                        // Columns are read by position: columns 6 and 9 are not read, and
                        // AlarmDateTime is always written empty.
                        outputBuf.append(gen.writeValueOf("AlarmIndex", String.valueOf(rs1.getInt(1))));
                        data = rs1.getString(2);
                        // For single-character columns only the first character of the value is
                        // written.
                        outputBuf.append(gen.writeValueOf("AlarmType", String.valueOf(rs1.wasNull() ? 0 : data.charAt(0))));
                        data = rs1.getString(3);
                        outputBuf.append(gen.writeValueOf("ObjectType", String.valueOf(rs1.wasNull() ? 0 : data.charAt(0))));
                        outputBuf.append(gen.writeValueOf("ObjectId", String.valueOf(rs1.getInt(4))));

                        data = rs1.getString(5);
                        // Text columns are trimmed, and a SQL NULL becomes an empty string rather
                        // than null.
                        outputBuf.append(gen.writeValueOf("ObjectName", rs1.wasNull() ? "" : data.trim()));

                        outputBuf.append(gen.writeValueOf("ActionType", String.valueOf(rs1.getInt(7))));
                        data = rs1.getString(8);
                        outputBuf.append(gen.writeValueOf("AlarmGenerated", String.valueOf(rs1.wasNull() ? 0 : data.charAt(0))));

                        outputBuf.append(gen.writeValueOf("AlarmDateTime", ""));

                        data = rs1.getString(10);
                        outputBuf.append(gen.writeValueOf("UserName", rs1.wasNull() ? "" : data.trim()));

                        // SetByUser is read with getShort, so it is written as a whole number.
                        outputBuf.append(gen.writeValueOf("SetByUser", String.valueOf(rs1.getShort(11))));
                        data = rs1.getString(12);
                        outputBuf.append(gen.writeValueOf("SetForUser", rs1.wasNull() ? "" : data.trim()));
                        data = rs1.getString(13);
                        outputBuf.append(gen.writeValueOf("DocumentType", String.valueOf(rs1.wasNull() ? 0 : data.charAt(0))));
                        data = rs1.getString(14);
                        outputBuf.append(gen.writeValueOf("InformMode", String.valueOf(rs1.wasNull() ? 0 : data.charAt(0))));
                        data = rs1.getString(15);
                        outputBuf.append(gen.writeValueOf("Comment", rs1.wasNull() ? "" : data.trim()));
                        data = rs1.getString(16);
                        // ISIndex joins columns 16 and 17 with '#' and writes the text "null" for
                        // a NULL part. Values 12 and 3 give "12#3"; a NULL first column gives
                        // "null#3".
                        StringBuffer temp = new StringBuffer(rs1.wasNull() ? "null" : data.trim());
                        temp.append("#");
                        data = rs1.getString(17);
                        temp.append(rs1.wasNull() ? "null" : data.trim());
                        outputBuf.append(gen.writeValueOf("ISIndex", temp.toString()));
                        data = rs1.getString(18);
                        // A NULL document size or page count is written as -1 instead of being
                        // left empty.
                        if (rs1.wasNull()) outputBuf.append(gen.writeValueOf("DocumentSize", "-1"));
                        else
                            outputBuf.append(gen.writeValueOf("DocumentSize", data.trim()));
                        data = rs1.getString(19);
                        if (rs1.wasNull()) outputBuf.append(gen.writeValueOf("NoOfPages", "-1"));
                        else
                            outputBuf.append(gen.writeValueOf("NoOfPages", data.trim()));
                        data = rs1.getString(20);

                        // Unlike the other text columns, a NULL CreatedByAppName is passed to
                        // writeValueOf as null.
                        outputBuf.append(gen.writeValueOf("CreatedByAppName", rs1.wasNull() ? null : data.trim()));

                        // VersionNo comes from getFloat, so a stored 1 is written as "1.0".
                        outputBuf.append(gen.writeValueOf("VersionNo", String.valueOf(rs1.getFloat(21))));

                        outputBuf.append("</Alarm>\n");
                        temp = null;
                    }
                }
                outputBuf.append("</Alarms>\n");
            } else {
                // A negative status is turned into a message through JTSDBError for this
                // connection and user database.
                outputBuf.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
            }
            outputBuf.append(gen.closeOutputFile("NGOGetAlarms"));
            // The statement is closed and set to null here on success so the finally block does
            // not close it a second time.
            cstmt.close();
            cstmt = null;
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1003;
            // When the vendor error code is 0, a message is built only for SQL state 08S01. Any
            // other state leaves errString null, and the exception carries just the code -1003.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    errString = new JTSSQLError(e.getSQLState()).getMessage() +
                            "(SQL State : " + e.getSQLState() + ")";
                }
            } else
                errString = e.getMessage();
        } catch (NumberFormatException n) {
            DatabaseTransactionServer.errorlog.debug("", n);
            errorCode = -1012;
        } catch (NullPointerException nu) {
            DatabaseTransactionServer.errorlog.debug("", nu);
            errorCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1000;
            errString = e.toString();
        } catch (Error err) {
            errorCode = -1000;
            errString = err.toString();
        } finally {
            // The statement is still open only when an exception cut the try block short; close
            // errors are ignored.
            try {
                if (cstmt != null) {
                    cstmt.close();
                }
            } catch (Exception e) {

            }
            // A non-zero code set by a catch block is thrown here in place of returning the reply.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errString);
            }
        }
        return outputBuf.toString();
    }
}
