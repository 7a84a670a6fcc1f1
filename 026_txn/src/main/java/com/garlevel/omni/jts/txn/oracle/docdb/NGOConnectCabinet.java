/*
 * Logs a user into a document cabinet through one stored procedure call and returns the result as
 * an XML string. It first reads the login-user limit and the encrypted login value from PDBCabinet
 * and the password case rule from PDBLicense, and gates the login on that check. It then binds the
 * request fields and a fresh random user id into PRTConnectCabinet. On success it turns four
 * returned cursors into Folders, Cabinet and Services elements. A clash on the random id re-runs
 * the whole attempt, and any other failure becomes a JTSException carrying a numeric code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import oracle.jdbc.OracleTypes;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Random;

/**
 * One login transaction, run through the shared execute entry point of NGOServerInterface. It
 * keeps no fields, so every call works only on the connection, parser and generator passed in.
 */
public class NGOConnectCabinet extends NGOServerInterface {

    /**
     * Returns the finished NGOConnectCabinet XML, or throws JTSException. Both statements are
     * method locals, so each call stands alone. The finally block closes whatever statement is
     * still open before any exception leaves the method.
     */
    public String execute(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlBuilder) throws JTSException {
        CallableStatement objCallableStatement = null;
        Statement objStmt1 = null;
        int intErrCode = 0;
        String strErrDesc = null;
        StringBuffer strOutputXml = null;
        String locale = null;

        try {
            // Loop control for the id-clash retry. Each pass clears it first, and only the
            // PK_RANDOMNUMBER branch of the inner catch sets it again, so a pass that ends
            // normally or fails in another way runs exactly once.
            boolean retTrySame = true;

            // Counts id clashes across passes. It is never reset inside the loop, so the cap of
            // five retries applies to the whole request.
            int seqTryCount = 0;
            while (retTrySame) {
                try {
                    retTrySame = false;
                    // Read again on every pass. It is used both for localized error text and as
                    // procedure parameter 16, where an empty value is sent as SQL NULL.
                    locale = xmlParserObject.getValueOf("Locale");
                    objStmt1 = dbConnection.createStatement();
                    ResultSet objResultSetObj0;
                    int maxLoginUsers = 0;
                    String encrLogin = "";
                    JTSEncryption ogt = new JTSEncryption();
                    // If PDBCabinet has no row, maxLoginUsers stays 0 and encrLogin stays empty.
                    // Those defaults are then fed to the licence check unchanged.
                    objResultSetObj0 = objStmt1.executeQuery("select MaxNoOfLoginUsers , EncrLogin from PDBCabinet");
                    if (objResultSetObj0.next()) {
                        maxLoginUsers = objResultSetObj0.getInt(1);
                        encrLogin = objResultSetObj0.getString(2);
                        objResultSetObj0.close();
                    }

                    // Defaults to "N", and any exception while reading PDBLicense is swallowed. In
                    // that case, or when the column holds anything but Y or y, passwords are
                    // upper-cased. For example, " Secret " becomes "SECRET" before encoding.
                    String pwdSensitivity = "N";
                    try {
                        objResultSetObj0 = objStmt1.executeQuery("select PwdSensitivity from PDBLicense");
                        if (objResultSetObj0.next()) {
                            pwdSensitivity = objResultSetObj0.getString(1).trim();
                            objResultSetObj0.close();
                        }
                    } catch (Exception excep) {
                        objResultSetObj0.close();
                    }


                    // The plain statement is no longer needed once both settings are read. The
                    // finally block may close it again, which JDBC allows on an already closed
                    // statement.
                    objStmt1.close();
                    strOutputXml = new StringBuffer(500);
                    // The login goes ahead only when CompareString returns exactly 1. Any
                    // other result produces status -50199 and no procedure call.
                    if (ogt.CompareString(0, maxLoginUsers, encrLogin.trim()) != 1) {
                        // licensed login user check failed
                        strOutputXml.append(xmlBuilder.createOutputFile("NGOConnectCabinet"));
                        strOutputXml.append(xmlBuilder.writeValueOf("Status", "-50199"));
                        strOutputXml.append(xmlBuilder.writeValueOf("Error", JTSDBError.getMessage(-50199, locale)));
                    } else {

                        String strUserName = xmlParserObject.getValueOf("UserName");
                        String strUserPassword = xmlParserObject.getValueOf("UserPassword");
                        // The password is trimmed before its case is handled. It is converted to
                        // bytes in the server's configured character set, so changing that
                        // character set changes the bytes sent to the procedure.
                        byte[] objByteUP = null;

                        // passwords are upper-cased unless the licence makes them case sensitive
                        if (pwdSensitivity.equalsIgnoreCase("Y"))
                            objByteUP = JTSSecurity.encode(strUserPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
                        else
                            objByteUP = JTSSecurity.encode(strUserPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));


                        // Each optional request field arrives as a string, and an empty string
                        // marks it as absent. Below, absent values are bound as SQL NULL or
                        // replaced by a default, rather than passed as empty text.
                        String strCurrentDateTime = xmlParserObject.getValueOf("CurrentDateTime");
                        String strExist = xmlParserObject.getValueOf("UserExist");
                        // Only the first character of UserExist is sent. For example, "Yes" is
                        // bound as "Y". An empty value becomes char 0, which later selects a NULL
                        // binding for parameter 4.
                        char chExist = strExist.equals("") ? (char) 0 : strExist.charAt(0);
                        String strMainGroupIndex = xmlParserObject.getValueOf("MainGroupIndex");
                        // An empty MainGroupIndex becomes 0. A value that is not a valid short,
                        // such as "abc" or "40000", makes parseShort throw NumberFormatException,
                        // which the outer catch reports as -1012.
                        short shortMainGroupIndex = strMainGroupIndex.equals("") ? (short) 0 : Short.parseShort(strMainGroupIndex);
                        String strUserType = xmlParserObject.getValueOf("UserType");
                        // UserType defaults to 'U' when absent, and otherwise only its first
                        // character is used.
                        char chUserType = strUserType.equals("") ? 'U' : strUserType.charAt(0);
                        String strApplicationInfo = xmlParserObject.getValueOf("ApplicationInfo");
                        String strApplicationName = xmlParserObject.getValueOf("ApplicationName");


                        // The procedure takes 19 positional parameters. Positions 1–8, 16, 17 and
                        // 19 are inputs. Positions 9–11 and 18 are scalar outputs, and 12–15 are
                        // Oracle ref cursors. The binding order below must match the procedure's
                        // signature exactly.
                        objCallableStatement = dbConnection.prepareCall("{call PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                        objCallableStatement.setString(1, strUserName);
                        // The emptiness test uses the raw password, not the trimmed one. A
                        // password of only spaces is therefore still sent as encoded bytes of an
                        // empty string instead of NULL.
                        if (strUserPassword.equals(""))
                            objCallableStatement.setNull(2, Types.VARBINARY);
                        else
                            objCallableStatement.setBytes(2, objByteUP);


                        if (strCurrentDateTime.equals(""))
                            objCallableStatement.setNull(3, Types.CHAR);
                        else
                            objCallableStatement.setString(3, strCurrentDateTime);
                        if (chExist != 0)
                            objCallableStatement.setString(4, String.valueOf(chExist));
                        else
                            objCallableStatement.setNull(4, Types.CHAR);
                        // A new random int from the full range, negatives included, is drawn on
                        // every pass. A retry after an id clash therefore submits a different
                        // value. The same number is echoed back to the caller as UserDBId.
                        Random objRandomObj = new SecureRandom();

                        int iRandomNo = objRandomObj.nextInt();
                        objCallableStatement.setInt(5, iRandomNo);

                        // Passes the server's static host name, so every login made by this server
                        // process sends the same value.
                        objCallableStatement.setString(6, DatabaseTransactionServer.hostName);
                        objCallableStatement.setShort(7, shortMainGroupIndex);
                        objCallableStatement.setString(8, String.valueOf(chUserType));
                        // These outputs must be registered before execute. Afterwards they are
                        // read by the same positions: 9 and 10 end up inside the Cabinet element,
                        // 11 is the status, and 18 is LeftLoginAttempts.
                        objCallableStatement.registerOutParameter(9, Types.CHAR);
                        objCallableStatement.registerOutParameter(10, Types.CHAR);
                        objCallableStatement.registerOutParameter(11, Types.INTEGER);
                        objCallableStatement.registerOutParameter(12, OracleTypes.CURSOR);
                        objCallableStatement.registerOutParameter(13, OracleTypes.CURSOR);
                        objCallableStatement.registerOutParameter(14, OracleTypes.CURSOR);
                        objCallableStatement.registerOutParameter(15, OracleTypes.CURSOR);
                        // Locale, application info and application name follow the same rule: an
                        // empty string is bound as a typed CHAR NULL.
                        if (locale.equals(""))
                            objCallableStatement.setNull(16, Types.CHAR);
                        else
                            objCallableStatement.setString(16, locale);
                        if (strApplicationInfo.equals(""))
                            objCallableStatement.setNull(17, Types.CHAR);
                        else
                            objCallableStatement.setString(17, strApplicationInfo);
                        objCallableStatement.registerOutParameter(18, Types.INTEGER);
                        if (strApplicationName.equals(""))
                            objCallableStatement.setNull(19, Types.CHAR);
                        else
                            objCallableStatement.setString(19, strApplicationName);

                        // The timeout is looked up per cabinet, using the CabinetName from the
                        // request rather than any value returned by the queries above.
                        objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));

                        // Outcomes are reported mainly through the status in parameter 11. A
                        // normal run with a negative status still reaches the XML-building code,
                        // while driver errors are thrown as SQLException.
                        objCallableStatement.execute();

                        ResultSet objResultSetObj;
                        strOutputXml = new StringBuffer(500);

                        strOutputXml.append(xmlBuilder.createOutputFile("NGOConnectCabinet"));

                        // Privileges and LockByUser are read before any cursor is consumed. They
                        // are written only later, inside the Cabinet element, so they are dropped
                        // when cursor 14 returns no row.
                        String strPrivileges = objCallableStatement.getString(9);
                        String strLockByUser = objCallableStatement.getString(10);
                        // Status is written back unchanged. Values of zero or more take the
                        // success branch, and negative values take the error branch.
                        int status = objCallableStatement.getInt(11);
                        int leftLoginAttempts = objCallableStatement.getInt(18);

                        strOutputXml.append(xmlBuilder.writeValueOf("Status", String.valueOf(status)));

                        // Only status -50003 suppresses the remaining-attempts element. Every
                        // other status, including success, reports the value of parameter 18.
                        if (status != -50003) {
                            strOutputXml.append(xmlBuilder.writeValueOf("LeftLoginAttempts", String.valueOf(leftLoginAttempts)));
                        }

                        if (status >= 0) {
                            // The user id returned to the caller is the random number this pass
                            // bound as parameter 5, not a value read back from the procedure.
                            strOutputXml.append(xmlBuilder.writeValueOf("UserDBId", String.valueOf(iRandomNo)));
                            // When cursor 12 is null, the whole Folders element is omitted and
                            // cursor 13 is never read.
                            objResultSetObj = (ResultSet) objCallableStatement.getObject(12);
                            if (objResultSetObj != null) {
                                strOutputXml.append("<Folders>\n");

                                // only the first row of this cursor is reported
                                if (objResultSetObj.next()) {
                                    // Columns are read by position. Columns 13, 19, 23 and 27 to
                                    // 29 are skipped. Text columns are trimmed only when wasNull
                                    // reports a value, so an SQL NULL is passed to writeValueOf as
                                    // null.
                                    strOutputXml.append("<Folder>\n");
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderIndex", objResultSetObj.getString(1)));
                                    strOutputXml.append(xmlBuilder.writeValueOf("ParentFolderIndex", objResultSetObj.getString(2)));
                                    String tmp = objResultSetObj.getString(3);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderName", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append(xmlBuilder.writeValueOf("OwnerIndex", objResultSetObj.getString(4)));
                                    tmp = objResultSetObj.getString(5);
                                    strOutputXml.append(xmlBuilder.writeValueOf("CreationDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(6);
                                    strOutputXml.append(xmlBuilder.writeValueOf("RevisedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(7);
                                    strOutputXml.append(xmlBuilder.writeValueOf("AccessDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append(xmlBuilder.writeValueOf("DataDefIndex", objResultSetObj.getString(8)));
                                    tmp = objResultSetObj.getString(9);
                                    strOutputXml.append(xmlBuilder.writeValueOf("AccessType", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    // No wasNull check is made here, so an SQL NULL index is
                                    // written as "0".
                                    strOutputXml.append(xmlBuilder.writeValueOf("ImageVolumeIndex", String.valueOf(objResultSetObj.getInt(10))));
                                    tmp = objResultSetObj.getString(11);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderType", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(12);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderLock", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(14);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Location", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(15);
                                    strOutputXml.append(xmlBuilder.writeValueOf("DeletedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(16);
                                    strOutputXml.append(xmlBuilder.writeValueOf("VersionFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(17);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ExpiryDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(18);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Comment", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(20);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ACL", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(21);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FinalizedFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(22);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FinalizedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(24);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ACLMoreFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(25);
                                    strOutputXml.append(xmlBuilder.writeValueOf("LoginUserRights", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(26);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Owner", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(30);
                                    strOutputXml.append(xmlBuilder.writeValueOf("NoOfDocuments", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(31);
                                    strOutputXml.append(xmlBuilder.writeValueOf("NoOfSubFolders", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append("</Folder>\n");
                                }
    
                                objResultSetObj.close();
                                // Rows from cursor 13 are added to the same Folders element after
                                // the single row from cursor 12, using the identical column
                                // layout. That layout must be changed in both loops together.
                                objResultSetObj = (ResultSet) objCallableStatement.getObject(13);

                                // Every row of this cursor is emitted, so an empty cursor leaves
                                // Folders holding at most the first folder.
                                while (objResultSetObj.next()) {
                                    strOutputXml.append("<Folder>\n");
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderIndex", objResultSetObj.getString(1)));
                                    strOutputXml.append(xmlBuilder.writeValueOf("ParentFolderIndex", objResultSetObj.getString(2)));
                                    String tmp = objResultSetObj.getString(3);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderName", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append(xmlBuilder.writeValueOf("OwnerIndex", objResultSetObj.getString(4)));
                                    tmp = objResultSetObj.getString(5);
                                    strOutputXml.append(xmlBuilder.writeValueOf("CreationDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(6);
                                    strOutputXml.append(xmlBuilder.writeValueOf("RevisedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(7);
                                    strOutputXml.append(xmlBuilder.writeValueOf("AccessDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append(xmlBuilder.writeValueOf("DataDefIndex", objResultSetObj.getString(8)));
                                    tmp = objResultSetObj.getString(9);
                                    strOutputXml.append(xmlBuilder.writeValueOf("AccessType", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    // As in the first loop, getInt turns an SQL NULL into 0, which
                                    // is written as "0".
                                    strOutputXml.append(xmlBuilder.writeValueOf("ImageVolumeIndex", String.valueOf(objResultSetObj.getInt(10))));
                                    tmp = objResultSetObj.getString(11);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderType", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(12);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FolderLock", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(14);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Location", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(15);
                                    strOutputXml.append(xmlBuilder.writeValueOf("DeletedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(16);
                                    strOutputXml.append(xmlBuilder.writeValueOf("VersionFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(17);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ExpiryDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(18);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Comment", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(20);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ACL", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(21);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FinalizedFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(22);
                                    strOutputXml.append(xmlBuilder.writeValueOf("FinalizedDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(24);
                                    strOutputXml.append(xmlBuilder.writeValueOf("ACLMoreFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(25);
                                    strOutputXml.append(xmlBuilder.writeValueOf("LoginUserRights", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(26);
                                    strOutputXml.append(xmlBuilder.writeValueOf("Owner", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(30);
                                    strOutputXml.append(xmlBuilder.writeValueOf("NoOfDocuments", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    tmp = objResultSetObj.getString(31);
                                    strOutputXml.append(xmlBuilder.writeValueOf("NoOfSubFolders", objResultSetObj.wasNull() ? null : tmp.trim()));
                                    strOutputXml.append("</Folder>\n");
                                }
                                objResultSetObj.close();
                                strOutputXml.append("</Folders>\n");
                            }
                            // Cursor 14 is expected to be non-null on success. Only its first row
                            // is turned into the Cabinet element.
                            objResultSetObj = (ResultSet) objCallableStatement.getObject(14);
                            if (objResultSetObj.next()) {
                                strOutputXml.append("<Cabinet>\n");
                                String tmp = objResultSetObj.getString(1);
                                strOutputXml.append(xmlBuilder.writeValueOf("CabinetName", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(2);
                                strOutputXml.append(xmlBuilder.writeValueOf("CabinetType", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(3);
                                strOutputXml.append(xmlBuilder.writeValueOf("CreationDateTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(4);
                                strOutputXml.append(xmlBuilder.writeValueOf("VersionFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(5);
                                strOutputXml.append(xmlBuilder.writeValueOf("SecurityLevel", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(6);
                                strOutputXml.append(xmlBuilder.writeValueOf("FTSDatabasePath", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(7);
                                strOutputXml.append(xmlBuilder.writeValueOf("CabinetLockFlag", objResultSetObj.wasNull() ? null : tmp.trim()));
                                // Numeric columns 9, 12 and 15 use getInt, and wasNull is checked
                                // afterwards. So an SQL NULL is written as null rather than as
                                // "0". Column 8 is not read.
                                tmp = String.valueOf(objResultSetObj.getInt(9));
                                strOutputXml.append(xmlBuilder.writeValueOf("ImageVolumeIndex", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(10);
                                strOutputXml.append(xmlBuilder.writeValueOf("LoginUserIndex", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(11);
                                strOutputXml.append(xmlBuilder.writeValueOf("UserPasswordExpire", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = String.valueOf(objResultSetObj.getInt(12));
                                strOutputXml.append(xmlBuilder.writeValueOf("PasswordExpiryDaysLeft", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(13);
                                strOutputXml.append(xmlBuilder.writeValueOf("LastLoginTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(14);
                                strOutputXml.append(xmlBuilder.writeValueOf("LastLoginFailureTime", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = String.valueOf(objResultSetObj.getInt(15));
                                strOutputXml.append(xmlBuilder.writeValueOf("FailureAttemptCount", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(16);
                                strOutputXml.append(xmlBuilder.writeValueOf("IsMakerCheckerEnabled", objResultSetObj.wasNull() ? null : tmp.trim()));
                                // These two values come from OUT parameters 9 and 10, not from the
                                // cursor. They are nested in Cabinet, so they appear only when the
                                // cursor has a row.
                                strOutputXml.append(xmlBuilder.writeValueOf("Privileges", strPrivileges));
                                strOutputXml.append(xmlBuilder.writeValueOf("LockByUser", strLockByUser));
                                strOutputXml.append("</Cabinet>\n");
                            }
                            objResultSetObj.close();

                            // The Services element is always written on success, even when cursor
                            // 15 has no rows. Columns 1, 2 and 5 are written untrimmed.
                            objResultSetObj = (ResultSet) objCallableStatement.getObject(15);
                            strOutputXml.append("<Services>\n");
                            while (objResultSetObj.next()) {
                                strOutputXml.append("<Service>\n");
                                strOutputXml.append(xmlBuilder.writeValueOf("Comment", objResultSetObj.getString(1)));
                                strOutputXml.append(xmlBuilder.writeValueOf("ServiceType", objResultSetObj.getString(2)));
                                String tmp = objResultSetObj.getString(3);
                                strOutputXml.append(xmlBuilder.writeValueOf("HostName", objResultSetObj.wasNull() ? null : tmp.trim()));
                                tmp = objResultSetObj.getString(4);
                                strOutputXml.append(xmlBuilder.writeValueOf("DBName", objResultSetObj.wasNull() ? null : tmp.trim()));
                                strOutputXml.append(xmlBuilder.writeValueOf("ServiceIndex", objResultSetObj.getString(5)));
                                strOutputXml.append("</Service>\n");
                            }
                            objResultSetObj.close();
                            strOutputXml.append("</Services>\n");
                        } else {

                            // the generated user id already exists; handled as a retry below
                            if (status == -50141) {
                                throw new SQLException("PK_RANDOMNUMBER");
                            }
                            // For any other negative status, only the localized message for that
                            // code is added after the Status element.
                            strOutputXml.append(xmlBuilder.writeValueOf("Error", JTSDBError.getMessage(status, locale)));
                        }
                    }
                    // Closes the element for both the licence-failure path and the procedure path.
                    // Pass-level SQLExceptions skip this line, and their handling below builds its
                    // own complete document.
                    strOutputXml.append(xmlBuilder.closeOutputFile("NGOConnectCabinet"));
                    // The statement is closed at the end of each successful pass. The same
                    // variable is closed again in finally, which has no effect on a closed
                    // statement.
                    if (objCallableStatement != null)
                        objCallableStatement.close();
                } catch (SQLException objSQLErrObj) {
                    // Every SQLException from a pass is logged, including the clashes that are
                    // retried.
                    DatabaseTransactionServer.errorlog.debug("", objSQLErrObj);
                    // a clash on the generated user id is retried up to five times
                    if (objSQLErrObj.getMessage() != null && objSQLErrObj.getMessage().toUpperCase().indexOf("PK_RANDOMNUMBER") > -1) {
                        // With this count, passes 1 to 6 can run. The sixth clash makes the count
                        // 6, which exceeds 5 and ends the loop with a -50141 response.
                        seqTryCount++;
                        if (seqTryCount <= 5) {
                            retTrySame = true;
                            if (objCallableStatement != null)
                                objCallableStatement.close();
                        } else {
                            retTrySame = false;
                            // The partly built buffer is discarded and replaced by a complete
                            // error document. The method then returns normally with this XML
                            // instead of throwing.
                            strOutputXml = new StringBuffer(500);
                            strOutputXml.append(xmlBuilder.createOutputFile("NGOConnectCabinet"));
                            strOutputXml.append(xmlBuilder.writeValueOf("Status", String.valueOf(-50141)));
                            strOutputXml.append(xmlBuilder.writeValueOf("Error", JTSDBError.getMessage(-50141, locale)));
                            strOutputXml.append(xmlBuilder.closeOutputFile("NGOConnectCabinet"));
                        }
                    } else {
                        // Any other SQLException leaves the retry loop and reaches the outer
                        // handler, which maps it to -1003.
                        throw objSQLErrObj;
                    }
                }
            }

        } catch (SQLException objSQLErrObj) {
            DatabaseTransactionServer.errorlog.debug("", objSQLErrObj);
            // For driver errors with vendor code 0, a description is set only for SQL state 08S01.
            // For any other state it stays null. A non-zero vendor code uses the exception message
            // as the description.
            intErrCode = -1003;
            if (objSQLErrObj.getErrorCode() == 0) {
                if (objSQLErrObj.getSQLState().equalsIgnoreCase("08S01")) {
                    strErrDesc = (new JTSSQLError(objSQLErrObj.getSQLState())).getMessage() + "(SQL State : " + objSQLErrObj.getSQLState() + ")";
                }
            } else {
                strErrDesc = objSQLErrObj.getMessage();
            }
        } catch (NumberFormatException nfe) {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            // Raised, for example, by Short.parseShort on a MainGroupIndex that is not a valid
            // short. It carries no description.
            intErrCode = -1012;
        } catch (NullPointerException NE) {
            DatabaseTransactionServer.errorlog.debug("", NE);
            // Any null reached during the call is reported as -1001 without a description.
            intErrCode = -1001;
        } catch (Exception objExceptionObj) {
            DatabaseTransactionServer.errorlog.debug("", objExceptionObj);
            // This catch and the Error catch below both map to -1000, with the throwable's string
            // form as the description.
            intErrCode = -1000;
            strErrDesc = objExceptionObj.toString();
        } catch (Error objNGODMSOVarErrObj) {
            intErrCode = -1000;
            strErrDesc = objNGODMSOVarErrObj.toString();
            DatabaseTransactionServer.errorlog.debug("", objNGODMSOVarErrObj);
        } finally {

            // Cleanup failures are ignored, so that they cannot hide the error code already
            // recorded.
            try {
                if (objCallableStatement != null) {
                    objCallableStatement.close();
                    objCallableStatement = null;
                }
                if (objStmt1 != null) {
                    objStmt1.close();
                }

            } catch (Exception eExp) {
            }
            // The exception is thrown from finally, after both statements are closed. A non-zero
            // code therefore always replaces the normal return.
            if (intErrCode != 0)
                throw new JTSException(intErrCode, strErrDesc);

        }
        // Reached only when no error code was set. The buffer then holds a complete document from
        // the last pass or from the retry-limit branch.
        return strOutputXml.toString();
    }
}
