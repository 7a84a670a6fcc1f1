/*
 * Calls PRTGetUsersOfGroup for one group and writes up to three of its result sets as XML: a
 * status row, a list of users with their details and hierarchy fields, and a list of role
 * assignments. The status is read first. A negative status yields only an Error value. Any other
 * status leads to the user list, then a NoOfUsers count, then an optional RoleInfo block, in the
 * order the procedure returns its result sets. Failures are logged, the statement is closed, and a
 * JTSException with a numeric code is thrown from the finally block.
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

public class NGOGetUsersOfGroup extends NGOServerInterface {
    public NGOGetUsersOfGroup() {
    }

    /**
     * Returns the reply document, or throws a JTSException whose code tells the failure kind:
     * -1003 for SQL errors, -1012 for unparsable numbers, -1001 for null values and -1000 for
     * anything else.
     */
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer buffer = null;
        CallableStatement statement = null;
        int errorCode = 0;
        String errorMessage = null;

        try {
            int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
            // GroupIndex must parse as a short, so an empty or non-numeric value ends in code
            // -1012 before the call is even prepared.
            short groupIndex = Short.parseShort(parser.getValueOf("GroupIndex"));
            statement = connection.prepareCall("exec PRTGetUsersOfGroup ?,?,?");
            statement.setInt(1, userDbId);
            statement.setString(2, DatabaseTransactionServer.hostName);
            // Zero or a negative index binds SQL NULL rather than the number. For example, -1 is
            // sent as NULL while 7 is sent as 7.
            if (groupIndex > 0) {
                statement.setShort(3, groupIndex);
            } else {
                statement.setNull(3, 5);
            }

            // The timeout is looked up per cabinet name, so each cabinet can have its own limit.
            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            statement.execute();
            ResultSet resultSet = null;
            int status = 0;
            int userCount = 0;
            // the first result set carries the procedure's status code
            resultSet = statement.getResultSet();
            if (resultSet != null) {
                // Every row overwrites status, so the last row wins. With no rows, status stays 0
                // and the user list is read as for success.
                while(resultSet.next()) {
                    status = resultSet.getInt(1);
                }
            }

            buffer = new StringBuffer(500);
            buffer.append(generator.createOutputFile("NGOGetUsersOfGroup"));
            buffer.append(generator.writeValueOf("Status", String.valueOf(status)));
            if (status < 0) {
                buffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
            } else {
                String value;
                // getMoreResults moves past the status set, which under JDBC's default handling
                // also closes it. It returns false when the procedure sent no user list, and then
                // no Users element is written.
                if (statement.getMoreResults()) {
                    resultSet = statement.getResultSet();
                    buffer.append("<Users>\n");

                    while(resultSet.next()) {
                        // userCount counts the User elements written. It stays 0 when there is no
                        // user set, so NoOfUsers is then written as 0.
                        ++userCount;
                        buffer.append("<User>\n");
                        value = resultSet.getString(1);
                        // wasNull is checked after each getString so that a NULL column becomes
                        // null instead of a call to trim on null.
                        buffer.append(generator.writeValueOf("UserIndex", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(2);
                        buffer.append(generator.writeValueOf("Name", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(3);
                        buffer.append(generator.writeValueOf("PersonalName", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(4);
                        buffer.append(generator.writeValueOf("FamilyName", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(5);
                        buffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(6);
                        buffer.append(generator.writeValueOf("ExpiryDateTime", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(7);
                        buffer.append(generator.writeValueOf("Privileges", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(9);
                        buffer.append(generator.writeValueOf("Account", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(10);
                        buffer.append(generator.writeValueOf("Comment", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(11);
                        buffer.append(generator.writeValueOf("DeletedDateTime", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(12);
                        buffer.append(generator.writeValueOf("UserAlive", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(13);
                        buffer.append(generator.writeValueOf("UserInbox", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(14);
                        buffer.append(generator.writeValueOf("UserSentItem", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(15);
                        buffer.append(generator.writeValueOf("UserTrash", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(16);
                        buffer.append(generator.writeValueOf("ParentGroupIndex", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(17);
                        // The SuperiorFlag and the fields that depend on it are written only when
                        // column 17 is not NULL. A NULL flag omits all of them.
                        if (!resultSet.wasNull()) {
                            buffer.append(generator.writeValueOf("SuperiorFlag", value.trim()));
                            // A flag of "G" in either case takes SuperiorIndex from column 18 and
                            // GroupRoleIndex from column 19. Any other flag takes SuperiorIndex
                            // from column 19 and writes no GroupRoleIndex. For example, flag "g"
                            // with columns 18 and 19 holding 4 and 9 gives SuperiorIndex 4 and
                            // GroupRoleIndex 9, while flag "U" with 9 in column 19 gives
                            // SuperiorIndex 9.
                            if (value.trim().equalsIgnoreCase("G")) {
                                value = resultSet.getString(18);
                                buffer.append(generator.writeValueOf("SuperiorIndex", resultSet.wasNull() ? null : value.trim()));
                                value = resultSet.getString(19);
                                buffer.append(generator.writeValueOf("GroupRoleIndex", resultSet.wasNull() ? null : value.trim()));
                            } else {
                                value = resultSet.getString(19);
                                buffer.append(generator.writeValueOf("SuperiorIndex", resultSet.wasNull() ? null : value.trim()));
                            }
                        }

                        buffer.append("</User>\n");
                    }

                    buffer.append("</Users>\n");
                }

                // NoOfUsers sits between the Users list and RoleInfo, and it is written for every
                // non-negative status, even with no user set.
                buffer.append(generator.writeValueOf("NoOfUsers", String.valueOf(userCount)));
                // A third result set, if the procedure sends one, becomes a RoleInfo block with
                // one Role element per row, each trimmed the same way as the user fields.
                if (statement.getMoreResults()) {
                    resultSet = statement.getResultSet();
                    buffer.append("  <RoleInfo>\n");

                    while(resultSet.next()) {
                        buffer.append("  <Role>\n");
                        value = resultSet.getString(1);
                        buffer.append(generator.writeValueOf("GroupIndex", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(2);
                        buffer.append(generator.writeValueOf("GroupName", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(3);
                        buffer.append(generator.writeValueOf("UserIndex", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(4);
                        buffer.append(generator.writeValueOf("UserName", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(5);
                        buffer.append(generator.writeValueOf("GroupRoleId", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(6);
                        buffer.append(generator.writeValueOf("RoleId", resultSet.wasNull() ? null : value.trim()));
                        value = resultSet.getString(7);
                        buffer.append(generator.writeValueOf("RoleName", resultSet.wasNull() ? null : value.trim()));
                        buffer.append("  </Role>\n");
                    }

                    buffer.append("  </RoleInfo>\n");
                }
            }

            // Closes whichever result set was read last. The statement itself is closed in the
            // finally block.
            resultSet.close();
            buffer.append(generator.closeOutputFile("NGOGetUsersOfGroup"));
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
            // Closing is attempted on every path, and a failure to close is swallowed so the
            // original error code is the one thrown.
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
