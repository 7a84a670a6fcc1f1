/*
 * Calls PRTGetDocVersions to page through the versions of one document and writes them as XML.
 * execute reads the request, keeps one decimal digit of the start version, caps the page size and
 * binds six parameters, one of them an output parameter. It then walks up to three result sets in
 * order: a status row, the version rows, and rows of fetched and total counts. After that it reads
 * the output parameter as CheckoutStatus. A negative status instead yields an Error and the
 * LoginUserRights taken from the status row. Failures are logged, the statement is closed, and a
 * JTSException with a numeric code is thrown from finally.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetVersionList extends NGOServerInterface {
    public NGOGetVersionList() {
    }

    /**
     * Returns the reply document, or throws a JTSException once the finally block has closed the
     * statement.
     */
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errorCode = 0;
        String checkoutStatus = null;
        StringBuffer buffer = null;
        CallableStatement statement = null;
        ResultSet resultSet = null;
        int status = 0;
        int intValue = 0;
        String errorMessage = null;

        try {
            String cabinetName = parser.getValueOf("CabinetName");
            int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
            int documentIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
            String startVersion = parser.getValueOf("StartVersion");
            // keep one digit after the decimal point
            int dotPosition = startVersion.indexOf('.');
            // Extra digits are cut, not rounded. For example, "1.25" becomes 1.2 and "3" stays 3.
            // A value ending in the dot, such as "2.", makes substring throw, which is reported as
            // code -1000.
            BigDecimal startVersionNo = new BigDecimal(dotPosition < 0 ? startVersion : startVersion.substring(0, dotPosition + 2));
            short recordsToFetch = Short.parseShort(parser.getValueOf("NoOfRecordsToFetch"));
            // The page size is the smaller of the requested count and the server batch size. For
            // example, 50 requested with a batch size of 20 sends 20, while 5 requested sends 5.
            short batchSize = recordsToFetch < (short)DatabaseTransactionServer.batchSize ? recordsToFetch : (short)DatabaseTransactionServer.batchSize;
            statement = connection.prepareCall("exec PRTGetDocVersions ?,?,?,?,?,?");
            statement.setInt(1, userDbId);
            statement.setString(2, DatabaseTransactionServer.hostName);
            statement.setInt(3, documentIndex);
            statement.setBigDecimal(4, startVersionNo);
            statement.setShort(5, batchSize);
            // Parameter 6 is an output parameter, and its value is read only after the result sets
            // have been walked.
            statement.registerOutParameter(6, 1);
            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
            statement.execute();
            resultSet = statement.getResultSet();
            buffer = new StringBuffer(500);
            buffer.append(generator.createOutputFile("NGOGetVersionList"));
            // Only the first row of the status set is read. status stays 0 when that set is
            // missing or empty.
            if (resultSet != null && resultSet.next()) {
                status = resultSet.getInt(1);
            }

            buffer.append(generator.writeValueOf("Status", String.valueOf(status == -50112 ? 0 : status)));
            // -50112 (no versions found) is reported as success, with no Error, rows or counts.
            if (status == -50112) {
                // no further output for this status
            } else if (status < 0) {
                buffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
                // LoginUserRights comes from column 2 of the same status row, which the cursor
                // still points at.
                buffer.append(generator.writeValueOf("LoginUserRights", resultSet.getString(2)));
            } else {
                if (statement.getMoreResults()) {
                    resultSet = statement.getResultSet();
                    String value = null;
                    buffer.append("<Versions>\n");

                    while(resultSet.next()) {
                        buffer.append("<Version>\n");
                        // getInt returns 0 for SQL NULL, so these numeric fields are never empty.
                        buffer.append(generator.writeValueOf("DocumentIndex", String.valueOf(resultSet.getInt(1))));
                        buffer.append(generator.writeValueOf("ParentFolderIndex", String.valueOf(resultSet.getInt(2))));
                        // The version number is read with scale 1, so a stored 2 is written as
                        // "2.0".
                        buffer.append(generator.writeValueOf("VersionNo", String.valueOf(resultSet.getBigDecimal(3, 1))));
                        value = resultSet.getString(4);
                        buffer.append(generator.writeValueOf("VersionComment", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(5);
                        buffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(6);
                        buffer.append(generator.writeValueOf("Name", resultSet.wasNull() ? null : value.trim()));
                        intValue = resultSet.getInt(9);
                        // ISIndex joins columns 9 and 10, each followed by '#'. For example, 12
                        // and 3 give "12#3#", and a NULL in either column shows as 0.
                        StringBuffer isIndex = new StringBuffer();
                        isIndex.append(String.valueOf(intValue));
                        isIndex.append("#");
                        intValue = resultSet.getInt(10);
                        isIndex.append(String.valueOf(intValue));
                        isIndex.append("#");
                        buffer.append(generator.writeValueOf("ISIndex", isIndex.toString()));
                        intValue = resultSet.getInt(11);
                        buffer.append(generator.writeValueOf("NoOfPages", String.valueOf(intValue)));
                        value = resultSet.getString(12);
                        buffer.append(generator.writeValueOf("LockFlag", resultSet.wasNull() ? null : value.trim()));
                        // getInt likewise turns a NULL lock owner into 0.
                        buffer.append(generator.writeValueOf("LockByUser", String.valueOf(resultSet.getInt(13))));
                        value = resultSet.getString(14);
                        buffer.append(generator.writeValueOf("CreatedByAppName", resultSet.wasNull() ? null : value.trim()));
                        intValue = resultSet.getInt(15);
                        // wasNull is checked after getInt, so a NULL size is written as null
                        // rather than "0", unlike LockByUser.
                        buffer.append(generator.writeValueOf("DocumentSize", resultSet.wasNull() ? null : String.valueOf(intValue)));
                        value = resultSet.getString(16);
                        buffer.append(generator.writeValueOf("FTSFlag", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(17);
                        buffer.append(generator.writeValueOf("PullPrintFlag", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(18);
                        buffer.append(generator.writeValueOf("DocumentType", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(19);
                        buffer.append(generator.writeValueOf("Owner", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(20);
                        buffer.append(generator.writeValueOf("CreatedByUser", resultSet.wasNull() ? null : value.trim()));
                        buffer.append("</Version>\n");
                    }

                    buffer.append("</Versions>\n");
                }

                // Each row of the count set writes a NoOfRecordsFetched and TotalNoOfRecords pair.
                // When the set is absent, neither value is written.
                if (statement.getMoreResults()) {
                    resultSet = statement.getResultSet();

                    while(resultSet.next()) {
                        buffer.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(resultSet.getShort(1))));
                        buffer.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(resultSet.getShort(2))));
                    }
                }

                // The output parameter is trimmed, and written as null when the procedure left it
                // NULL.
                checkoutStatus = statement.getString(6);
                buffer.append(generator.writeValueOf("CheckoutStatus", checkoutStatus == null ? null : checkoutStatus.trim()));
            }

            buffer.append(generator.closeOutputFile("NGOGetVersionList"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1003;
            // A zero vendor error code leaves only the SQL state, so the message is looked up from
            // that state and the state is appended in parentheses.
            if (e.getErrorCode() == 0) {
                errorMessage = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                errorMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1000;
            errorMessage = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1000;
            errorMessage = e.toString();
        } finally {
            // The statement is closed on every path, and a failure to close is swallowed so that
            // it cannot mask the pending error code.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
            }

            if (errorCode != 0) {
                throw new JTSException(errorCode, errorMessage);
            }
        }

        return buffer.toString();
    }
}
