/*
 * Checks a user's login for a session and returns the result as an XML response. It reads the user
 * database id, password and cabinet name from the request, and encodes the password in upper or
 * mixed case depending on a licence setting. It then calls the stored procedure
 * PRTValidateUserForSession with this server's host name. On success it writes the status, the
 * user fields, the folder rows from two cursors, the first cabinet row and all service rows. On a
 * negative status it writes an error text instead. Any failure is turned into a JTSException with
 * an error code after the statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handles one request type through execute and holds no fields, so each call works only on the
 * connection, parser and generator passed to it.
 */
public class NGOValidateUserForSession extends NGOServerInterface {
    public NGOValidateUserForSession() {
    }

    /**
     * Returns the complete response document as a string. On any failure it throws JTSException
     * with the code set in a catch block instead, once finally has closed the statements.
     * Everything written lies between the generator's createOutputFile and closeOutputFile calls.
     */
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        CallableStatement callStatement = null;
        Statement statement = null;
        ResultSet resultSet = null;
        // Stays 0 on success. The finally block throws only when a catch block has set it, so the
        // return at the end is reached only with a filled buffer.
        int errorCode = 0;
        String errorMessage = null;
        StringBuffer buffer = null;
        byte[] encodedPassword = null;

        try {
            // A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
            // becomes code -1012 before the procedure is called.
            int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String password = parser.getValueOf("Password");
            String cabinetName = parser.getValueOf("CabinetName");
            statement = connection.createStatement();
            // Defaults to N, so the password is upper-cased if the licence query fails, returns no
            // row or yields a null column.
            String pwdSensitivity = "N";

            // Passwords are upper-cased before encoding unless the licence marks them case sensitive
            try {
                resultSet = statement.executeQuery("select PwdSensitivity from PDBLicense");
                if(resultSet.next()) {
                    // On a null column, trim throws inside the inner try before the assignment
                    // happens, so the default N is kept.
                    pwdSensitivity = resultSet.getString(1).trim();
                    resultSet.close();
                }
            } catch(Exception e) {
                if(resultSet != null) {
                    resultSet.close();
                }
            }

            // The plain statement is needed only for the licence query. Closing it again in
            // finally does nothing, because under JDBC closing a closed Statement has no effect.
            statement.close();
            if(pwdSensitivity.equalsIgnoreCase("Y")) {
                // Both branches trim before encoding, so an input of ' Secret ' is encoded as
                // 'Secret' here and as 'SECRET' in the other branch. The bytes use the server's
                // configured character set.
                encodedPassword = JTSSecurity.encode(password.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
            } else {
                encodedPassword = JTSSecurity.encode(password.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
            }

            // Thirteen placeholders: three inputs (user id, this server's host name, encoded
            // password) and ten outputs registered below.
            callStatement = connection.prepareCall("{call PRTValidateUserForSession(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            callStatement.setInt(1, userDbId);
            callStatement.setString(2, DatabaseTransactionServer.hostName);
            // The test uses the untrimmed input, so only a truly empty password is sent as SQL
            // NULL. A password made only of blanks trims to empty bytes and is still sent encoded.
            // -3 is the java.sql.Types code for VARBINARY.
            if(password.equals("")) {
                callStatement.setNull(3, -3);
            } else {
                callStatement.setBytes(3, encodedPassword);
            }

            // 4..9: status and user details, 10..13: cursors for folders, cabinet and services
            callStatement.registerOutParameter(4, 4);
            // 4 and 1 are the java.sql.Types codes for INTEGER and CHAR. The procedure's output
            // parameters at these positions must match these types for the getInt and getString
            // calls below to work.
            callStatement.registerOutParameter(5, 4);
            callStatement.registerOutParameter(6, 1);
            callStatement.registerOutParameter(7, 1);
            callStatement.registerOutParameter(8, 1);
            callStatement.registerOutParameter(9, 1);
            // -10 is the cursor type code of the Oracle JDBC driver. Each cursor is fetched later
            // with getObject and cast to ResultSet.
            callStatement.registerOutParameter(10, -10);
            callStatement.registerOutParameter(11, -10);
            callStatement.registerOutParameter(12, -10);
            callStatement.registerOutParameter(13, -10);
            // Set before execute, because the timeout applies to that call. It is looked up by the
            // cabinet name from the request.
            callStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
            callStatement.execute();
            // 500 is only the starting capacity. The buffer grows as folders and services are
            // appended.
            buffer = new StringBuffer(500);
            buffer.append(generator.createOutputFile("NGOValidateUserForSession"));
            // The status is written first on every path that reaches here. Zero or positive means
            // the remaining outputs are read; a negative value leads to the Error branch.
            int status = callStatement.getInt(4);
            buffer.append(generator.writeValueOf("Status", String.valueOf(status)));
            if(status >= 0) {
                String userIndex = callStatement.getString(5);
                // wasNull must be called right after the getString it checks, because it reports
                // only on the last column read. Checking it also keeps trim from running on null.
                // Values written without this check, such as Privileges, go out untrimmed and may
                // be null.
                buffer.append(generator.writeValueOf("UserIndex", callStatement.wasNull()?null:userIndex.trim()));
                String userName = callStatement.getString(6);
                buffer.append(generator.writeValueOf("UserName", callStatement.wasNull()?null:userName.trim()));
                String superFlag = callStatement.getString(7);
                buffer.append(generator.writeValueOf("Super", callStatement.wasNull()?null:superFlag.trim()));
                buffer.append(generator.writeValueOf("Privileges", callStatement.getString(8)));
                buffer.append(generator.writeValueOf("LockByUser", callStatement.getString(9)));
                // When this cursor is null, no Folders element is written at all and cursor 11 is
                // never read.
                resultSet = (ResultSet)callStatement.getObject(10);
                if(resultSet != null) {
                    buffer.append("<Folders>\n");
                    // Only the first row of cursor 10 is written. Every row of cursor 11 is
                    // written in the loop below, inside the same Folders element.
                    if(resultSet.next()) {
                        buffer.append("<Folder>\n");
                        buffer.append(generator.writeValueOf("FolderIndex", resultSet.getString(1)));
                        buffer.append(generator.writeValueOf("ParentFolderIndex", resultSet.getString(2)));
                        String folderName = resultSet.getString(3);
                        buffer.append(generator.writeValueOf("FolderName", resultSet.wasNull()?null:folderName.trim()));
                        buffer.append(generator.writeValueOf("OwnerIndex", resultSet.getString(4)));
                        String creationDateTime = resultSet.getString(5);
                        buffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull()?null:creationDateTime.trim()));
                        String revisedDateTime = resultSet.getString(6);
                        buffer.append(generator.writeValueOf("RevisedDateTime", resultSet.wasNull()?null:revisedDateTime.trim()));
                        String accessDateTime = resultSet.getString(7);
                        buffer.append(generator.writeValueOf("AccessDateTime", resultSet.wasNull()?null:accessDateTime.trim()));
                        buffer.append(generator.writeValueOf("DataDefIndex", resultSet.getString(8)));
                        String accessType = resultSet.getString(9);
                        buffer.append(generator.writeValueOf("AccessType", resultSet.wasNull()?null:accessType.trim()));
                        buffer.append(generator.writeValueOf("ImageVolumeIndex", resultSet.getString(10)));
                        String folderType = resultSet.getString(11);
                        buffer.append(generator.writeValueOf("FolderType", resultSet.wasNull()?null:folderType.trim()));
                        String folderLock = resultSet.getString(12);
                        buffer.append(generator.writeValueOf("FolderLock", resultSet.wasNull()?null:folderLock.trim()));
                        // Column 13 is not read, and neither are 19, 23 or 27 to 29. These indexes
                        // must follow the procedure's column order exactly.
                        String location = resultSet.getString(14);
                        buffer.append(generator.writeValueOf("Location", resultSet.wasNull()?null:location.trim()));
                        String deletedDateTime = resultSet.getString(15);
                        buffer.append(generator.writeValueOf("DeletedDateTime", resultSet.wasNull()?null:deletedDateTime.trim()));
                        String versionFlag = resultSet.getString(16);
                        buffer.append(generator.writeValueOf("VersionFlag", resultSet.wasNull()?null:versionFlag.trim()));
                        String expiryDateTime = resultSet.getString(17);
                        buffer.append(generator.writeValueOf("ExpiryDateTime", resultSet.wasNull()?null:expiryDateTime.trim()));
                        String comment = resultSet.getString(18);
                        buffer.append(generator.writeValueOf("Comment", resultSet.wasNull()?null:comment.trim()));
                        String acl = resultSet.getString(20);
                        buffer.append(generator.writeValueOf("ACL", resultSet.wasNull()?null:acl.trim()));
                        String finalizedFlag = resultSet.getString(21);
                        buffer.append(generator.writeValueOf("FinalizedFlag", resultSet.wasNull()?null:finalizedFlag.trim()));
                        String finalizedDateTime = resultSet.getString(22);
                        buffer.append(generator.writeValueOf("FinalizedDateTime", resultSet.wasNull()?null:finalizedDateTime.trim()));
                        String aclMoreFlag = resultSet.getString(24);
                        buffer.append(generator.writeValueOf("ACLMoreFlag", resultSet.wasNull()?null:aclMoreFlag.trim()));
                        String loginUserRights = resultSet.getString(25);
                        buffer.append(generator.writeValueOf("LoginUserRights", resultSet.wasNull()?null:loginUserRights.trim()));
                        String owner = resultSet.getString(26);
                        buffer.append(generator.writeValueOf("Owner", resultSet.wasNull()?null:owner.trim()));
                        String noOfDocuments = resultSet.getString(30);
                        buffer.append(generator.writeValueOf("NoOfDocuments", resultSet.wasNull()?null:noOfDocuments.trim()));
                        String noOfSubFolders = resultSet.getString(31);
                        buffer.append(generator.writeValueOf("NoOfSubFolders", resultSet.wasNull()?null:noOfSubFolders.trim()));
                        buffer.append("</Folder>\n");
                    }

                    resultSet.close();
                    // Read only after cursor 10 has been closed, and only when cursor 10 was
                    // non-null. Its rows use the same column layout, so this loop and the block
                    // above must change together.
                    resultSet = (ResultSet)callStatement.getObject(11);

                    while(resultSet.next()) {
                        buffer.append("<Folder>\n");
                        buffer.append(generator.writeValueOf("FolderIndex", resultSet.getString(1)));
                        buffer.append(generator.writeValueOf("ParentFolderIndex", resultSet.getString(2)));
                        String folderName = resultSet.getString(3);
                        buffer.append(generator.writeValueOf("FolderName", resultSet.wasNull()?null:folderName.trim()));
                        buffer.append(generator.writeValueOf("OwnerIndex", resultSet.getString(4)));
                        String creationDateTime = resultSet.getString(5);
                        buffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull()?null:creationDateTime.trim()));
                        String revisedDateTime = resultSet.getString(6);
                        buffer.append(generator.writeValueOf("RevisedDateTime", resultSet.wasNull()?null:revisedDateTime.trim()));
                        String accessDateTime = resultSet.getString(7);
                        buffer.append(generator.writeValueOf("AccessDateTime", resultSet.wasNull()?null:accessDateTime.trim()));
                        buffer.append(generator.writeValueOf("DataDefIndex", resultSet.getString(8)));
                        String accessType = resultSet.getString(9);
                        buffer.append(generator.writeValueOf("AccessType", resultSet.wasNull()?null:accessType.trim()));
                        buffer.append(generator.writeValueOf("ImageVolumeIndex", resultSet.getString(10)));
                        String folderType = resultSet.getString(11);
                        buffer.append(generator.writeValueOf("FolderType", resultSet.wasNull()?null:folderType.trim()));
                        String folderLock = resultSet.getString(12);
                        buffer.append(generator.writeValueOf("FolderLock", resultSet.wasNull()?null:folderLock.trim()));
                        String location = resultSet.getString(14);
                        buffer.append(generator.writeValueOf("Location", resultSet.wasNull()?null:location.trim()));
                        String deletedDateTime = resultSet.getString(15);
                        buffer.append(generator.writeValueOf("DeletedDateTime", resultSet.wasNull()?null:deletedDateTime.trim()));
                        String versionFlag = resultSet.getString(16);
                        buffer.append(generator.writeValueOf("VersionFlag", resultSet.wasNull()?null:versionFlag.trim()));
                        String expiryDateTime = resultSet.getString(17);
                        buffer.append(generator.writeValueOf("ExpiryDateTime", resultSet.wasNull()?null:expiryDateTime.trim()));
                        String comment = resultSet.getString(18);
                        buffer.append(generator.writeValueOf("Comment", resultSet.wasNull()?null:comment.trim()));
                        String acl = resultSet.getString(20);
                        buffer.append(generator.writeValueOf("ACL", resultSet.wasNull()?null:acl.trim()));
                        String finalizedFlag = resultSet.getString(21);
                        buffer.append(generator.writeValueOf("FinalizedFlag", resultSet.wasNull()?null:finalizedFlag.trim()));
                        String finalizedDateTime = resultSet.getString(22);
                        buffer.append(generator.writeValueOf("FinalizedDateTime", resultSet.wasNull()?null:finalizedDateTime.trim()));
                        String aclMoreFlag = resultSet.getString(24);
                        buffer.append(generator.writeValueOf("ACLMoreFlag", resultSet.wasNull()?null:aclMoreFlag.trim()));
                        String loginUserRights = resultSet.getString(25);
                        buffer.append(generator.writeValueOf("LoginUserRights", resultSet.wasNull()?null:loginUserRights.trim()));
                        String owner = resultSet.getString(26);
                        buffer.append(generator.writeValueOf("Owner", resultSet.wasNull()?null:owner.trim()));
                        String noOfDocuments = resultSet.getString(30);
                        buffer.append(generator.writeValueOf("NoOfDocuments", resultSet.wasNull()?null:noOfDocuments.trim()));
                        String noOfSubFolders = resultSet.getString(31);
                        buffer.append(generator.writeValueOf("NoOfSubFolders", resultSet.wasNull()?null:noOfSubFolders.trim()));
                        buffer.append("</Folder>\n");
                    }

                    buffer.append("</Folders>\n");
                    resultSet.close();
                }

                // Unlike cursor 10, this cursor is used without a null check. Only its first row
                // is written, and no Cabinet element appears when it has no rows.
                resultSet = (ResultSet)callStatement.getObject(12);
                if(resultSet.next()) {
                    buffer.append("<Cabinet>\n");
                    String cabinetNameValue = resultSet.getString(1);
                    buffer.append(generator.writeValueOf("CabinetName", resultSet.wasNull()?null:cabinetNameValue.trim()));
                    String cabinetType = resultSet.getString(2);
                    buffer.append(generator.writeValueOf("CabinetType", resultSet.wasNull()?null:cabinetType.trim()));
                    String creationDateTime = resultSet.getString(3);
                    buffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull()?null:creationDateTime.trim()));
                    String versionFlag = resultSet.getString(4);
                    buffer.append(generator.writeValueOf("VersionFlag", resultSet.wasNull()?null:versionFlag.trim()));
                    String securityLevel = resultSet.getString(5);
                    buffer.append(generator.writeValueOf("SecurityLevel", resultSet.wasNull()?null:securityLevel.trim()));
                    String ftsDatabasePath = resultSet.getString(6);
                    buffer.append(generator.writeValueOf("FTSDatabasePath", resultSet.wasNull()?null:ftsDatabasePath.trim()));
                    String cabinetLockFlag = resultSet.getString(7);
                    buffer.append(generator.writeValueOf("CabinetLockFlag", resultSet.wasNull()?null:cabinetLockFlag.trim()));
                    // Column 8 of the cabinet cursor is not read.
                    String imageVolumeIndex = resultSet.getString(9);
                    buffer.append(generator.writeValueOf("ImageVolumeIndex", resultSet.wasNull()?null:imageVolumeIndex.trim()));
                    String loginUserIndex = resultSet.getString(10);
                    buffer.append(generator.writeValueOf("LoginUserIndex", resultSet.wasNull()?null:loginUserIndex.trim()));
                    buffer.append("</Cabinet>\n");
                }

                resultSet.close();
                resultSet = (ResultSet)callStatement.getObject(13);
                // The Services element is written even when the cursor has no rows, which gives an
                // empty list.
                buffer.append("<Services>\n");

                while(resultSet.next()) {
                    buffer.append("<Service>\n");
                    buffer.append(generator.writeValueOf("ServiceType", resultSet.getString(1)));
                    String hostName = resultSet.getString(2);
                    buffer.append(generator.writeValueOf("HostName", resultSet.wasNull()?null:hostName.trim()));
                    String dbName = resultSet.getString(3);
                    buffer.append(generator.writeValueOf("DBName", resultSet.wasNull()?null:dbName.trim()));
                    int chunkSize = 512;
                    // wasNull is checked after getCharacterStream, so a null comment skips both
                    // the reading and the Comment element for that service.
                    Reader commentReader = resultSet.getCharacterStream(4);
                    StringBuffer comment = new StringBuffer();
                    if(!resultSet.wasNull()) {
                        char[] chunk;
                        int read;
                        // Each read puts at most 512 chars into a fresh array, and only the
                        // returned count is appended, so short reads are handled. A 1200-char
                        // comment is read as 512, 512 and 176 chars, and then read returns -1.
                        while((read = commentReader.read(chunk = new char[chunkSize])) != -1) {
                            comment.append(chunk, 0, read);
                        }

                        commentReader.close();
                        // An empty comment is written as null and a non-empty one is trimmed. The
                        // emptiness test runs before trimming, so a comment made only of blanks is
                        // written as an empty string.
                        buffer.append(generator.writeValueOf("Comment", comment.toString().equals("")?null:comment.toString().trim()));
                    }

                    buffer.append(generator.writeValueOf("ServiceIndex", resultSet.getString(5)));
                    buffer.append("</Service>\n");
                }

                resultSet.close();
                buffer.append("</Services>\n");
            } else {
                // The error text is looked up from the negative status and this user's database
                // id. No user, folder, cabinet or service data is written in this case.
                buffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
            }

            // Reached only when nothing in the try block threw, so every returned response is
            // closed with the matching element name.
            buffer.append(generator.closeOutputFile("NGOValidateUserForSession"));
        } catch(SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // When the driver gives no vendor error code, the message is built from the SQL state
            // as the JTSSQLError text followed by '(SQL State : ', the state and ')'.
            errorCode = -1003;
            if(e.getErrorCode() == 0) {
                errorMessage = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                errorMessage = e.getMessage();
            }
        } catch(NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // No message is set for this code or for -1001, so the thrown JTSException carries a
            // null message.
            errorCode = -1012;
        } catch(NullPointerException e) {
            // Any NullPointerException in the try block ends here without logging, for example a
            // null Password reaching trim.
            errorCode = -1001;
        } catch(Exception e) {
            errorCode = -1000;
            errorMessage = e.toString();
        } catch(Error e) {
            errorCode = -1000;
            errorMessage = e.toString();
        } finally {
            // The statements are closed here, and a failure to close them is ignored. They are
            // closed before the error is rethrown.
            try {
                // Both closes share one try, so a failure closing the plain statement skips
                // closing the callable statement. The exception is ignored either way.
                if(statement != null) {
                    statement.close();
                }
                if(callStatement != null) {
                    callStatement.close();
                }
            } catch(Exception e) {
            }

            // Any caught failure becomes one JTSException carrying the code and message set above.
            if(errorCode != 0) {
                throw new JTSException(errorCode, errorMessage);
            }

        }

        // buffer is non-null here, because every catch block sets a non-zero errorCode and so
        // leads to the throw above.
        return buffer.toString();
    }
}
