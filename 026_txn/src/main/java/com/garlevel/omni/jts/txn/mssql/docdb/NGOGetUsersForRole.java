/*
 * Calls the PRTGetUsersForRole stored procedure for an optional user and an optional role, and
 * writes its reply as XML text for the caller. execute reads the request through the given
 * XMLParser and binds the call. It reads a status code from the first result set and, when that
 * status is not negative, turns each row of the next result set into a User element built with the
 * given XMLGenerator. Any failure is logged and rethrown from the finally block as a JTSException
 * with a numeric code, after the statement has been closed.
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

public class NGOGetUsersForRole extends NGOServerInterface {
    public NGOGetUsersForRole() {
    }

    /**
     * Returns the whole reply document and never returns on failure, because the finally block
     * throws whenever a catch has set errorCode. A UserDBId, UserIndex or RoleIndex that does not
     * parse as a number ends in code -1012 with no message.
     */
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer buffer = null;
        CallableStatement statement = null;
        int errorCode = 0;
        String errorMessage = null;

        try {
            int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
            statement = connection.prepareCall("exec PRTGetUsersForRole ?,?,?,?");
            statement.setInt(1, userDbId);
            statement.setString(2, DatabaseTransactionServer.hostName);
            String userIndex = parser.getValueOf("UserIndex");
            // An empty UserIndex binds SQL NULL instead of a number. If getValueOf returns null,
            // equals throws and the call ends with code -1001.
            if (userIndex.equals("")) {
                statement.setNull(3, 5);
            } else {
                statement.setShort(3, Short.parseShort(userIndex));
            }

            String roleIndex = parser.getValueOf("RoleIndex");
            // RoleIndex follows the same rule as UserIndex: empty means NULL, and anything else
            // must parse as an int.
            if (roleIndex.equals("")) {
                statement.setNull(4, 4);
            } else {
                statement.setInt(4, Integer.parseInt(roleIndex));
            }

            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            statement.execute();
            ResultSet resultSet = null;
            int status = 0;
            // the first result set carries the procedure's status code
            resultSet = statement.getResultSet();
            if (resultSet != null) {
                // Every row overwrites status, so the first column of the last row wins. With no
                // rows, or no result set at all, status stays 0 and the user list is still read.
                while(resultSet.next()) {
                    status = resultSet.getInt(1);
                }
            }

            buffer = new StringBuffer(500);
            buffer.append(generator.createOutputFile("NGOGetUsersForRole"));
            buffer.append(generator.writeValueOf("Status", String.valueOf(status)));
            if (status < 0) {
                buffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
            } else if (statement.getMoreResults()) {
                resultSet = statement.getResultSet();
                buffer.append("<Users>\n");

                String value;
                while(resultSet.next()) {
                    buffer.append("<User>\n");
                    value = resultSet.getString(1);
                    // wasNull is checked right after getString so that a NULL column is written as
                    // null rather than calling trim on null.
                    buffer.append(generator.writeValueOf("UserIndex", resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(2);
                    buffer.append(generator.writeValueOf("UserName", resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(3);
                    buffer.append(generator.writeValueOf("GroupIndex", resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(4);
                    buffer.append(generator.writeValueOf("GroupName", resultSet.wasNull() ? null : value.trim()));
                    buffer.append("</User>\n");
                }

                buffer.append("</Users>\n");
            }

            // resultSet here is whichever set was read last, either the status set or the user
            // list.
            if (resultSet != null) resultSet.close();
            buffer.append(generator.closeOutputFile("NGOGetUsersForRole"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1003;
            // A zero vendor error code leaves only the SQL state, so the message text is looked up
            // from that state and the state is appended in parentheses.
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
            // it cannot replace the pending error.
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
