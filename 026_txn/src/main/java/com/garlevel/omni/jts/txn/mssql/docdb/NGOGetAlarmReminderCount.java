/*
 * Counts alarms and reminders by calling the PRTGetAlarmReminderCount stored procedure and writes
 * the status and both counts into an XML reply. It takes eleven optional filters. Each optional
 * input is parsed to a char or int in which 0 marks "not supplied". That marker becomes a typed
 * SQL NULL when the thirteen parameters are bound. The first result set yields a status, and only
 * a non-negative status leads to reading the counts from the next result set. Caught exceptions
 * are mapped to JTSException codes after the statement is closed.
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

public class NGOGetAlarmReminderCount extends NGOServerInterface {
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
        StringBuffer outputBuf = null;
        CallableStatement cstmt = null;
        int errorCode = 0, status = 0;
        String errString = null;

        try {
            // UserDBId is required: an empty or non-numeric value makes parseInt throw
            // NumberFormatException, which is reported as -1012.
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            char setForUser;
            String strSetForUser = parser.getValueOf("SetForUser");
            // Char 0 is the "absent" marker, so an empty SetForUser is later bound as NULL;
            // otherwise only its first character is kept, so "Yes" becomes 'Y'.
            if (strSetForUser.equals(""))
                setForUser = 0;
            else
                setForUser = strSetForUser.charAt(0);
            char documentType;
            String strDocumentType = parser.getValueOf("DocumentType");
            if (strDocumentType.equals(""))
                documentType = 0;
            else
                documentType = strDocumentType.charAt(0);
            char informMode;
            String strInformMode = parser.getValueOf("InformMode");
            if (strInformMode.equals(""))
                informMode = 0;
            else
                informMode = strInformMode.charAt(0);

            int objectIndex;
            String strObjectIndex = parser.getValueOf("ObjectIndex");
            // Because 0 is also the absent marker for integers, an explicit ObjectIndex of "0" is
            // bound as NULL, just like an empty one.
            if (strObjectIndex.equals(""))
                objectIndex = 0;
            else
                objectIndex = Integer.parseInt(strObjectIndex);
            char objectType;
            String strObjectType = parser.getValueOf("ObjectType");
            if (strObjectType.equals(""))
                objectType = 0;
            else
                objectType = strObjectType.charAt(0);
            char alarmGenerated;
            String strAlarmGenerated = parser.getValueOf("AlarmGenerated");
            if (strAlarmGenerated.equals(""))
                alarmGenerated = 0;
            else
                alarmGenerated = strAlarmGenerated.charAt(0);
            int userIndex;
            String strUserIndex = parser.getValueOf("UserIndex");
            if (strUserIndex.equals(""))
                userIndex = 0;
            else
                userIndex = Integer.parseInt(strUserIndex);
            // CurrentDateTime is passed on as text without parsing; an empty value is bound as
            // NULL further down.
            String currentDateTime = parser.getValueOf("CurrentDateTime");

            char getAllForUser;
            String strGetAllForUser = parser.getValueOf("GetAllForUser");
            if (strGetAllForUser.equals(""))
                getAllForUser = 0;
            else
                getAllForUser = strGetAllForUser.charAt(0);
            char countType;
            String strCountType = parser.getValueOf("CountType");
            if (strCountType.equals(""))
                countType = 0;
            else
                countType = strCountType.charAt(0);

            cstmt = con.prepareCall("exec PRTGetAlarmReminderCount ?,?,?,?,?,?,?,?,?,?,?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            // Parameters 3 to 12 all follow one pattern: the parsed value when it differs from 0,
            // otherwise a typed NULL, CHAR for single characters and INTEGER for indexes.
            if (setForUser != 0)
                cstmt.setString(3, String.valueOf(setForUser));
            else
                cstmt.setNull(3, Types.CHAR);
            if (documentType != 0)
                cstmt.setString(4, String.valueOf(documentType));
            else
                cstmt.setNull(4, Types.CHAR);
            if (informMode != 0)
                cstmt.setString(5, String.valueOf(informMode));
            else
                cstmt.setNull(5, Types.CHAR);

            if (objectIndex != 0)
                cstmt.setInt(6, objectIndex);
            else
                cstmt.setNull(6, Types.INTEGER);
            if (objectType != 0)
                cstmt.setString(7, String.valueOf(objectType));
            else
                cstmt.setNull(7, Types.CHAR);
            if (alarmGenerated != 0)
                cstmt.setString(8, String.valueOf(alarmGenerated));
            else
                cstmt.setNull(8, Types.CHAR);
            // The test is for non-zero, so a negative UserIndex is still bound as a value.
            if (userIndex != 0)
                cstmt.setInt(9, userIndex);
            else
                cstmt.setNull(9, Types.INTEGER);
            if (!currentDateTime.equals("")) cstmt.setString(10, currentDateTime);
            else cstmt.setNull(10, Types.CHAR);
            if (getAllForUser != 0)
                cstmt.setString(11, String.valueOf(getAllForUser));
            else
                cstmt.setNull(11, Types.CHAR);
            if (countType != 0)
                cstmt.setString(12, String.valueOf(countType));
            else
                cstmt.setNull(12, Types.CHAR);

            // Unlike the single-character inputs, FlatReminderAlso is sent as the whole string
            // rather than its first character.
            String strFlatReminderAlso = parser.getValueOf("FlatReminderAlso");
            if (strFlatReminderAlso.equals("")) cstmt.setNull(13, Types.CHAR);
            else cstmt.setString(13, strFlatReminderAlso);

            // The query timeout is looked up for the request's cabinet before execution.
            int timeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(timeOut);
            cstmt.execute();

            status = 0;
            // Both counts start at 0, so a missing or empty count result set gives zero counts
            // rather than an error.
            int alarmCount = 0, reminderCount = 0;

            // Status stays 0 when the first result set is absent or has no rows.
            ResultSet rs = cstmt.getResultSet();
            if (rs != null) {
                if (rs.next()) status = rs.getInt(1);
            }
            // For a negative status the count result set is never requested.
            if (status >= 0) {
                if (cstmt.getMoreResults()) {
                    rs = cstmt.getResultSet();
                    // Only the first row is read: column 1 is the alarm count and column 2 the
                    // reminder count.
                    if (rs.next()) {
                        alarmCount = rs.getInt(1);
                        reminderCount = rs.getInt(2);
                    }
                }
            }

            outputBuf = new StringBuffer(500);
            outputBuf.append(gen.createOutputFile("NGOGetAlarmReminderCount"));
            outputBuf.append(gen.writeValueOf("Status", String.valueOf(status)));
            // A negative status is turned into a message through JTSDBError, using the same
            // connection and user database.
            if (status < 0) {
                outputBuf.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
            } else {
                // A count is written only when it is non-negative, so a negative value from the
                // procedure leaves its element out of the reply.
                if (alarmCount >= 0) {
                    outputBuf.append(gen.writeValueOf("AlarmCount", String.valueOf(alarmCount)));
                }
                if (reminderCount >= 0) {
                    outputBuf.append(gen.writeValueOf("ReminderCount", String.valueOf(reminderCount)));
                }
            }
            rs.close();
            rs = null;

            outputBuf.append(gen.closeOutputFile("NGOGetAlarmReminderCount"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1003;
            // With a vendor error code of 0, the message comes from JTSSQLError for the SQL state
            // with the state appended; otherwise the driver message is kept.
            if (e.getErrorCode() == 0) errString = new JTSSQLError(e.getSQLState()).getMessage() +
                    "(SQL State : " + e.getSQLState() + ")";
            else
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
            // Close failures are swallowed so they cannot hide an error code set above.
            try {
                if (cstmt != null) {
                    cstmt.close();
                }
            } catch (Exception e) {
            }

            // A non-zero code raised here replaces the normal return of the XML string.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errString);
            }
        }
        return outputBuf.toString();
    }
}
