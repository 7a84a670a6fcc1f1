/*
 * Runs the PRTGetUserAlarmsList stored procedure for one user, with filters read from the request
 * XML, and turns its result sets into an NGOGetAllAlarms response string. The first result set
 * carries a status code. When that status is not negative, the second result set holds either a
 * single alarm count or one row per alarm. For full listings, a third result set holds the fetched
 * and total record counts. A negative status adds an Error element instead. Each caught failure
 * sets a numeric code and is rethrown as a JTSException from the finally block, after the
 * statement is closed.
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

/**
 * Request handler whose whole behaviour is the execute method below.
 */
public class NGOGetAllAlarms extends NGOServerInterface {

    /**
     * Binds request values to the procedure in positional order, reads its results in sequence and
     * returns the XML; the connection is used but not closed here.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer outXml = null;
        CallableStatement callStmt = null;
        ResultSet resultSet = null;
        int errorCode = 0;
        String errorDescription = null;
        try {
            // UserDBId has no default, so an empty or non-numeric value throws
            // NumberFormatException and is reported as code -1012.
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String query = parser.getValueOf("GetAllForUser");
            // Flag values keep only their first character, so "Yes" is sent as "Y"; an empty value
            // becomes char 0, which the binding code below turns into SQL NULL.
            char getAllForUser = (query.equals("")) ? 0 : query.charAt(0);
            query = parser.getValueOf("DocumentType");
            char documentType = (query.equals("")) ? 0 : query.charAt(0);
            query = parser.getValueOf("ObjectIndex");
            // ObjectIndex 0, whether given or defaulted, is bound as NULL, so index 0 itself
            // cannot be requested.
            int objectIndex = (query.equals("")) ? 0 : Integer.parseInt(query);
            query = parser.getValueOf("InformMode");
            char informMode = (query.equals("")) ? 0 : query.charAt(0);
            query = parser.getValueOf("ObjectType");
            char objectType = (query.equals("")) ? 0 : query.charAt(0);
            query = parser.getValueOf("AlarmCountOnly");
            // AlarmCountOnly defaults to 'N' and is always bound, never NULL; only 'Y' or 'y'
            // switches the response to a bare count.
            char alarmCountOnly = (query.equals("")) ? 'N' : query.charAt(0);

            // The thirteen placeholders are bound by position and must follow the procedure's
            // parameter order.
            callStmt = con.prepareCall("exec PRTGetUserAlarmsList ?,?,?,?,?,?,?,?,?,?,?,?,?");
            callStmt.setInt(1, userDBId);
            // Parameter 2 is this server's host name, not a request value.
            callStmt.setString(2, DatabaseTransactionServer.hostName);
            if (getAllForUser != 0) {
                callStmt.setString(3, String.valueOf(getAllForUser));
            } else {
                callStmt.setNull(3, Types.CHAR);
            }
            if (documentType != 0) {
                callStmt.setString(4, String.valueOf(documentType));
            } else {
                callStmt.setNull(4, Types.CHAR);
            }
            if (objectIndex == 0) {
                callStmt.setNull(5, Types.INTEGER);
            } else {
                callStmt.setInt(5, objectIndex);
            }
            if (informMode != 0) {
                callStmt.setString(6, String.valueOf(informMode));
            } else {
                callStmt.setNull(6, Types.CHAR);
            }
            if (objectType != 0) {
                callStmt.setString(7, String.valueOf(objectType));
            } else {
                callStmt.setNull(7, Types.CHAR);
            }
            callStmt.setString(8, String.valueOf(alarmCountOnly));
            query = parser.getValueOf("AlarmGenerated");
            if (!query.equals("")) {
                callStmt.setString(9, query);
            } else {
                callStmt.setNull(9, Types.CHAR);
            }
            query = parser.getValueOf("TargetUserIndex");
            // Unlike the flags, TargetUserIndex and LastAlarmIndex are bound as 0 rather than NULL
            // when absent; non-numeric text throws NumberFormatException.
            callStmt.setInt(10, Integer.parseInt((query.equals("")) ? "0" : query));
            query = parser.getValueOf("LastAlarmIndex");
            callStmt.setInt(11, Integer.parseInt((query.equals("")) ? "0" : query));

            // Requested page size is capped at the server batch size
            int recordsToFetch = 0;
            query = parser.getValueOf("NoOfRecordsToFetch");
            if (query.equals("")) {
                recordsToFetch = DatabaseTransactionServer.batchSize;
            } else {
                recordsToFetch = Integer.parseInt(parser.getValueOf("NoOfRecordsToFetch"));
                // For example, with batchSize 100 a request for 250 binds 100 and a request for 20
                // binds 20; zero or negative values pass through unchanged.
                recordsToFetch = (recordsToFetch < DatabaseTransactionServer.batchSize) ? recordsToFetch : DatabaseTransactionServer.batchSize;
            }
            callStmt.setInt(12, recordsToFetch);
            query = parser.getValueOf("SortOrder");
            if (!query.equals("")) {
                callStmt.setString(13, query);
            } else {
                callStmt.setNull(13, Types.CHAR);
            }

            // The timeout is looked up per cabinet from the server properties, keyed by the
            // request's CabinetName.
            callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            callStmt.execute();
            outXml = new StringBuffer(500);
            outXml.append(generator.createOutputFile("NGOGetAllAlarms"));
            int status = 0;
            // Each row of the first result set writes its own Status element, but status keeps
            // only the last row's value. If that result set is missing or empty, status stays 0
            // and is treated as success.
            if ((resultSet = callStmt.getResultSet()) != null) {
                while (resultSet.next()) {
                    status = resultSet.getInt(1);
                    outXml.append(generator.writeValueOf("Status", String.valueOf(status)));
                }
            }
            if (status >= 0) {
                // getMoreResults closes the current ResultSet and returns false when the next
                // result is an update count or absent; in that case no alarm data is written.
                if (callStmt.getMoreResults()) {
                    resultSet = callStmt.getResultSet();
                    // Count mode reads only the first column of the first row and never looks at
                    // the third result set.
                    if (alarmCountOnly == 'Y' || alarmCountOnly == 'y') {
                        if (resultSet.next()) {
                            outXml.append(generator.writeValueOf("AlarmCount", String.valueOf(resultSet.getInt(1))));
                        }
                    } else {
                        // Column numbers below follow the procedure's output order, one Alarm
                        // element per row.
                        outXml.append("<Alarms>\n");
                        while (resultSet.next()) {
                            outXml.append("<Alarm>\n");
                            outXml.append(generator.writeValueOf("AlarmIndex", String.valueOf(resultSet.getInt(1))));
                            query = resultSet.getString(2);
                            // Character columns emit only their first character; SQL NULL becomes
                            // the char '\0' passed through String.valueOf.
                            outXml.append(generator.writeValueOf("AlarmType", String.valueOf((resultSet.wasNull()) ? '\0' : query.charAt(0))));
                            query = resultSet.getString(3);
                            outXml.append(generator.writeValueOf("ObjectType", String.valueOf((resultSet.wasNull()) ? '\0' : query.charAt(0))));
                            outXml.append(generator.writeValueOf("ObjectId", String.valueOf(resultSet.getInt(4))));
                            query = resultSet.getString(5);
                            outXml.append(generator.writeValueOf("ObjectName", ((resultSet.wasNull()) ? "" : query.trim())));
                            query = resultSet.getString(6);
                            // For SQL NULL, UserIndex passes null to writeValueOf rather than the
                            // empty string used for the other text columns.
                            outXml.append(generator.writeValueOf("UserIndex", ((resultSet.wasNull()) ? null : query.trim())));
                            outXml.append(generator.writeValueOf("ActionType", String.valueOf(resultSet.getInt(7))));
                            query = resultSet.getString(8);
                            outXml.append(generator.writeValueOf("AlarmGenerated", String.valueOf((resultSet.wasNull()) ? '\0' : query.charAt(0))));
                            query = resultSet.getString(9);
                            outXml.append(generator.writeValueOf("AlarmDateTime", (resultSet.wasNull()) ? "" : query.trim()));
                            query = resultSet.getString(10);
                            outXml.append(generator.writeValueOf("UserName", (resultSet.wasNull()) ? "" : query.trim()));
                            outXml.append(generator.writeValueOf("SetByUser", String.valueOf(resultSet.getShort(11))));
                            query = resultSet.getString(12);
                            outXml.append(generator.writeValueOf("SetForUser", (resultSet.wasNull()) ? "" : query.trim()));
                            query = resultSet.getString(13);
                            outXml.append(generator.writeValueOf("DocumentType", String.valueOf((resultSet.wasNull()) ? '\0' : query.charAt(0))));
                            query = resultSet.getString(14);
                            outXml.append(generator.writeValueOf("InformMode", String.valueOf((resultSet.wasNull()) ? '\0' : query.charAt(0))));
                            query = resultSet.getString(15);
                            outXml.append(generator.writeValueOf("Comment", (resultSet.wasNull()) ? "" : query.trim()));
                            query = resultSet.getString(16);
                            // ISIndex joins columns 16 and 17 as "first#second", with the literal
                            // text "null" for a missing part, e.g. "12#3" or "null#3".
                            StringBuffer objectIdentifier = new StringBuffer((resultSet.wasNull()) ? "null" : query.trim());
                            objectIdentifier.append("#");
                            query = resultSet.getString(17);
                            objectIdentifier.append((resultSet.wasNull()) ? "null" : query.trim());
                            outXml.append(generator.writeValueOf("ISIndex", objectIdentifier.toString()));
                            query = resultSet.getString(18);
                            if (resultSet.wasNull()) {
                                // DocumentSize and NoOfPages use -1 to mark SQL NULL.
                                outXml.append(generator.writeValueOf("DocumentSize", "-1"));
                            } else {
                                outXml.append(generator.writeValueOf("DocumentSize", query.trim()));
                            }
                            query = resultSet.getString(19);
                            if (resultSet.wasNull()) {
                                outXml.append(generator.writeValueOf("NoOfPages", "-1"));
                            } else {
                                outXml.append(generator.writeValueOf("NoOfPages", query.trim()));
                            }
                            query = resultSet.getString(20);
                            outXml.append(generator.writeValueOf("CreatedByAppName", ((resultSet.wasNull()) ? null : query.trim())));
                            // getFloat returns 0 for SQL NULL, so a missing version appears as
                            // "0.0".
                            outXml.append(generator.writeValueOf("VersionNo", String.valueOf(resultSet.getFloat(21))));
                            outXml.append("</Alarm>\n");
                        }
                        outXml.append("</Alarms>\n");
                        // The third result's first row supplies both counts as strings; if it is
                        // absent, neither element is written.
                        if (callStmt.getMoreResults()) {
                            resultSet = callStmt.getResultSet();
                            if (resultSet.next()) {
                                outXml.append(generator.writeValueOf("NoOfRecordsFetched", resultSet.getString(1)));
                                outXml.append(generator.writeValueOf("TotalNoOfRecords", resultSet.getString(2)));
                            }
                        }
                    }
                }
            } else {
                // A negative status is turned into a message for this user through JTSDBError, and
                // no further results are read.
                outXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
            }
            outXml.append(generator.closeOutputFile("NGOGetAllAlarms"));

            // Closing here and nulling the reference stops the finally block from closing the
            // statement a second time.
            callStmt.close();
            callStmt = null;
        } catch (SQLException sqlExc) {
            DatabaseTransactionServer.errorlog.debug("", sqlExc);
            // SQL failures use -1003. The description is the driver message when the vendor code
            // is non-zero. With code 0, only SQLState 08S01 gets a description (the JTSSQLError
            // text plus the state); otherwise it stays null.
            errorCode = -1003;
            if (sqlExc.getErrorCode() != 0) {
                errorDescription = sqlExc.getMessage();
            } else {
                if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError gsError = new JTSSQLError(sqlExc.getSQLState());
                    StringBuffer errDescrption = new StringBuffer().append(gsError.getMessage()).append("(SQL State : ").append(sqlExc.getSQLState()).append(")");
                    errorDescription = errDescrption.toString();
                }
            }
        } catch (NumberFormatException nfExp) {
            DatabaseTransactionServer.errorlog.debug("", nfExp);
            errorCode = -1012;
        } catch (NullPointerException nExp) {
            DatabaseTransactionServer.errorlog.debug("", nExp);
            errorCode = -1001;
        } catch (java.lang.Exception genEx) {
            DatabaseTransactionServer.errorlog.debug("", genEx);
            errorCode = -1000;
            errorDescription = genEx.toString();
        } catch (java.lang.Error e) {
            // Errors are not logged, unlike the exception branches, but still become a -1000
            // JTSException.
            errorCode = -1000;
            errorDescription = e.toString();
        } finally {
            try {
                // Close failures are ignored so that they cannot replace the JTSException thrown
                // below.
                if (callStmt != null) {
                    callStmt.close();
                    callStmt = null;
                }
            } catch (Exception e) {
            }
            if (errorCode != 0) {
                // Because this throws from finally, the return below runs only when no exception
                // was caught, which also guarantees outXml is non-null there.
                throw new JTSException(errorCode, errorDescription);
            }
        }

        return outXml.toString();
    }
}
