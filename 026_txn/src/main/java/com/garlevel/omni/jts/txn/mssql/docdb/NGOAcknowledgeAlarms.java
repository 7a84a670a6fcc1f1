/*
 * Acknowledges a list of alarms for a user by calling the PRTAcknowledgeAlarmList stored
 * procedure, and answers with an XML status document. execute reads UserDBId and each AlarmIndex
 * from the request. It packs the indexes into one parenthesised comma list ended by -1 and spreads
 * that list over the procedure's parameters 3 to 12, using the 255-character check to decide where
 * one chunk ends and the next begins. The last integer in column 1 of the result set becomes
 * Status, and a negative status adds an Error text from JTSDBError. Failures are mapped to
 * JTSException codes after the statement is closed.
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

public class NGOAcknowledgeAlarms extends NGOServerInterface {

    public NGOAcknowledgeAlarms() {
    }

    @Override
    public String execute(Connection connection, XMLParser parserObject, XMLGenerator gen) throws JTSException {
        StringBuffer outputXml = null;
        CallableStatement cstmt = null;
        String subCode = null;

        int errorCode = 0;
        try {
            int userDBId = Integer.parseInt(parserObject.getValueOf("UserDBId"));
            int noOfAlarms = parserObject.getNoOfFields("AlarmIndex");
            String alarmIndexes = new String();
            alarmIndexes = alarmIndexes + parserObject.getFirstValueOf("AlarmIndex");
            for (int i = 1; i < noOfAlarms; i++) {
                alarmIndexes += ",";
                alarmIndexes = alarmIndexes + parserObject.getNextValueOf("AlarmIndex");
            }
            // Twelve placeholders: the user id, the host name, then ten chunk slots. Each slot
            // that is not filled below must be bound to null before execution.
            cstmt = connection.prepareCall("exec PRTAcknowledgeAlarmList ?,?,?,?,?,?,?,?,?,?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            int j = 0;
            // k is the next free chunk slot. It starts at 3 and is still 3 when there are no
            // alarms.
            int k = 3;
            // Alarm indexes are split over parameters 3..12 in chunks of up to 255 characters
            StringBuffer alerts = new StringBuffer(255);
            StringBuffer alarmStr = new StringBuffer(255);
            int count = 0;
            int count1 = 0;
            String readString = null;

            if (noOfAlarms > 0) {
                String alarmIndex = parserObject.getFirstValueOf("AlarmIndex");
                // The first chunk opens the list with '(' and holds the first index unchecked.
                // Each later index is added only after the length check.
                alarmStr.append("(");
                alarmStr.append(alarmIndex);
                alarmStr.append(",");
                for (int i = 1; i < noOfAlarms; i++) {
                    alarmIndex = parserObject.getNextValueOf("AlarmIndex");
                    alerts.append(alarmIndex);
                    alerts.append(",");
                    // j is the chunk length before the pending index is added. It becomes count
                    // when a split happens.
                    j = alarmStr.length();
                    count1 = j + alerts.length();
                    // count1 is the length the current chunk would have with the pending index
                    // appended. The split point follows that length.
                    if (count1 <= 255) {
                        alarmStr.append(alerts);
                        alerts = new StringBuffer();
                        count = count1;
                    } else {
                        // Slot 12 is kept for the closing chunk. Once a split would need it, the
                        // request is rejected before the procedure runs.
                        if (k == 12) {
                            throw new IllegalArgumentException("Alarm list does not fit in parameters 3 to 12");
                        }
                        // The full chunk is sent as it stands, and the pending index starts a new
                        // chunk that has no '('. For example, a 250-character chunk plus '12345,'
                        // gives count1 256, so the 250 characters go to slot k and the next chunk
                        // begins with '12345,'.
                        cstmt.setString(k, alarmStr.toString());
                        k++;
                        alarmStr = new StringBuffer(255);
                        alarmStr.append(alerts);
                        alerts = new StringBuffer(255);
                        count = j;
                    }
                }
                // The -1 terminator and ')' close the list in the last chunk, which is appended
                // without a length check. With alarms 5, 7 and 9, slot 3 gets '(5,7,9,-1)'.
                alarmStr.append("-1");
                alarmStr.append(")");
                cstmt.setString(k, alarmStr.toString());
                k++;
            }
            // Unused slots up to 12 are bound as CHAR nulls. With no alarms, all ten slots are
            // null because k is still 3.
            if (k < 13) {
                for (int i2 = k; i2 < 13; i2++) {
                    cstmt.setNull(i2, Types.CHAR);
                }
            }
            // The timeout is taken from the server properties for the request's CabinetName.
            int queryTimeOutValue = ServerProperty.getReference().getQueryTimeout(parserObject.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(queryTimeOutValue);
            boolean execute;
            execute = cstmt.execute();

            int RetVal = 0;
            // If several rows come back, only the last row's first column is kept as the status.
            ResultSet rs = cstmt.getResultSet();
            if (rs != null) {
                while (rs.next()) {
                    RetVal = rs.getInt(1);
                }
            }
            // The response is built only on success. On any error outputXml stays null, and the
            // finally block throws before the return is reached.
            outputXml = new StringBuffer(500);
            outputXml.append(gen.createOutputFile("NGOAcknowledgeAlarms"));
            outputXml.append(gen.writeValueOf("Status", String.valueOf(RetVal)));
            if (RetVal < 0) {
                outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(RetVal, connection, userDBId)));
            }

            if (rs != null) {
                rs.close();
            }
            rs = null;
            outputXml.append(gen.closeOutputFile("NGOAcknowledgeAlarms"));
            readString = null;
            rs = null;
            alarmStr = null;
        } catch (SQLException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1003;
            // A vendor error code of 0 means the driver supplied only an SQL state, so the message
            // is looked up through JTSSQLError for that state.
            if (ex.getErrorCode() == 0) {
                JTSSQLError sqlError = new JTSSQLError(ex.getSQLState());
                subCode = sqlError.getMessage() + "(SQL State : " + ex.getSQLState() + ")";
            } else {
                subCode = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            // -1012 covers numbers that fail to parse, such as a non-numeric UserDBId. These cases
            // carry no subCode.
            errorCode = -1012;
        } catch (NullPointerException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1001;
        } catch (Exception exe) {
            DatabaseTransactionServer.errorlog.debug("", exe);
            errorCode = -1000;
            subCode = exe.toString();
        } catch (Error err) {
            // Errors are mapped to -1000 as well but, unlike the other cases, are not logged.
            errorCode = -1000;
            subCode = err.toString();
        } finally {
            // The statement is closed on every path, with close failures ignored, before a mapped
            // error is rethrown as JTSException.
            try {
                if (cstmt != null) {
                    cstmt.close();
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
