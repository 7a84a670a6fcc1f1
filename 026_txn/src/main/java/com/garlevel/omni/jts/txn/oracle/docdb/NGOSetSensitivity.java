/*
 * Sets the password case-sensitivity flag kept in PDBLICENSE.PWDSENSITIVITY. The caller is first
 * checked through PRTCheckUser and then for membership of group 2. Only if both pass does the code
 * make sure the table and column exist, and then it updates the existing rows or inserts one. When
 * the flag goes from "Y" to "N", every password in PDBUSER is decoded, trimmed, upper-cased and
 * re-encoded. Status and the closing tag are appended in the finally block, after any Error
 * element.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSetSensitivity extends NGOServerInterface {
    public NGOSetSensitivity() {
    }

    /**
     * Returns the NGOSetSensitivity reply with Status, plus Error when a check fails. SQL,
     * number-format and other failures become a JTSException.
     */
    public String execute(Connection dbCon, XMLParser xmlParap, XMLGenerator xmlGen) throws JTSException {
        StringBuffer sbXmlOut = null;
        CallableStatement proc = null;
        String msg = null;
        String Query = null;
        Statement stmt = null;
        ResultSet rsSensitivityCheck2 = null;
        ResultSet rsCheckPdbLicense = null;
        ResultSet rsPwdSensitivity = null;
        PreparedStatement pstmt = null;
        int jtsErrCode = 0;
        int status = 0;

        try {
            int i = 0;
            // PRTCheckUser yields the user index in output 3 and a status in output 5. Output 4 is
            // registered but not read here.
            proc = dbCon.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
            int userDbId = Integer.parseInt(xmlParap.getValueOf("UserDBId"));
            String sensitivity = xmlParap.getValueOf("Sensitivity").trim().toUpperCase();

            // Only "Y" after trimming and upper-casing turns sensitivity on: " y " gives "Y",
            // while "yes", "" or any other value gives "N".
            if (!sensitivity.equalsIgnoreCase("Y")) {
                sensitivity = "N";
            }
            proc.setInt(1, userDbId);
            proc.setString(2, DatabaseTransactionServer.hostName);
            proc.registerOutParameter(3, Types.INTEGER);
            proc.registerOutParameter(4, Types.INTEGER);
            proc.registerOutParameter(5, Types.INTEGER);
            proc.execute();
            int userIndex = proc.getInt(3);
            status = proc.getInt(5);
            sbXmlOut = new StringBuffer(100);
            sbXmlOut.append(xmlGen.createOutputFile("NGOSetSensitivity"));
            stmt = dbCon.createStatement();
            // The membership query runs only when PRTCheckUser returned 0. A user with no matching
            // PDBGroupMember row gets status -50012, which is then reported through JTSDBError.
            if (status == 0) {
                // only members of group 2 may change the setting
                Query = new StringBuffer().append("SELECT UserIndex FROM PDBGroupMember WHERE UserIndex = ")
                        .append(userIndex).append(" AND GroupIndex = ").append(2).toString();
                rsSensitivityCheck2 = stmt.executeQuery(Query);
                if (!rsSensitivityCheck2.next()) {
                    status = -50012;
                } else {
                    rsSensitivityCheck2.close();
                }
            }
            // Any negative status, from PRTCheckUser or from the membership check, stops here with
            // an Error element and leaves PDBLICENSE untouched.
            if (status < 0) {
                sbXmlOut.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, dbCon, userDbId)));
            } else {
                /**
                 * check whether table PDBLICENSE exists;
                 * if not, create table PDBLICENSE with column PWDSENSITIVITY
                 */
                rsCheckPdbLicense = stmt.executeQuery("SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'PDBLICENSE'");
                // USER_TABLES and USER_TAB_COLUMNS are Oracle dictionary views of the connected
                // schema, so only that schema is checked. If the table exists without the column,
                // the column is added; if the table is missing, it is created with the column.
                if (rsCheckPdbLicense != null && rsCheckPdbLicense.next()) {
                    //check for column PWDSENSITIVITY
                    rsPwdSensitivity = stmt.executeQuery("SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'PDBLICENSE' AND COLUMN_NAME = 'PWDSENSITIVITY'");
                    if (rsPwdSensitivity != null && rsPwdSensitivity.next()) {
                        rsPwdSensitivity.close();
                    } else {
                        stmt.executeUpdate("ALTER TABLE PDBLICENSE ADD PWDSENSITIVITY CHAR(1)");
                    }
                    rsCheckPdbLicense.close();
                } else {
                    stmt.executeUpdate("CREATE TABLE PDBLICENSE ( MAXNOOFFIXEDUSERS	NUMBER(10, 0) ,	ENCRFIXEDUSERS	VARCHAR2(255),  PWDSENSITIVITY	CHAR(1))");
                }
                // Running a new query on stmt closes the result set it returned before, as JDBC
                // requires, which is why rsCheckPdbLicense can be reassigned here.
                rsCheckPdbLicense = stmt.executeQuery("SELECT COUNT(*) FROM PDBLICENSE");
                if (rsCheckPdbLicense != null && rsCheckPdbLicense.next()) {
                    // The row count decides between updating the stored setting and inserting the
                    // first row.
                    i = rsCheckPdbLicense.getInt(1);
                    if (i > 0) {
                        String decriptPassword = null;
                        byte[] encript = null;
                        String userPassword = "";
                        // Passwords are rewritten only when the new value is "N" and the stored
                        // value is "Y". Turning sensitivity on, or setting "N" again, leaves
                        // PDBUSER unchanged.
                        if (sensitivity.equalsIgnoreCase("N")) {
                            rsPwdSensitivity = null;
                            rsPwdSensitivity = stmt.executeQuery("SELECT PWDSENSITIVITY FROM PDBLICENSE");
                            if (rsPwdSensitivity != null && rsPwdSensitivity.next()) {
                                String pwdSensitivity = rsPwdSensitivity.getString(1);
                                // A NULL stored value is treated as "N", so a license row whose
                                // flag was never set causes no password rewrite.
                                if (pwdSensitivity == null) {
                                    pwdSensitivity = "N";
                                }
                                pwdSensitivity = pwdSensitivity.trim().toUpperCase();
                                rsPwdSensitivity.close();
                                if (pwdSensitivity.equalsIgnoreCase("Y")) {
                                    // switching sensitivity off: store every password upper-cased
                                    String charset = ServerProperty.getReference().getCharacterSet();
                                    // The updates go through a separate PreparedStatement, so this
                                    // PDBUSER result set on stmt stays open while its rows are
                                    // rewritten one by one.
                                    rsPwdSensitivity = stmt.executeQuery("SELECT USERINDEX , PASSWORD FROM PDBUSER");
                                    i = 0;
                                    pstmt = dbCon.prepareStatement("Update PDBUSER set password = ? where userindex =?");
                                    while (rsPwdSensitivity.next()) {
                                        int userIndexNew = rsPwdSensitivity.getInt(1);
                                        // Each password is decoded with the server character set,
                                        // trimmed and upper-cased, then encoded again from bytes
                                        // in that same character set. For example, a stored
                                        // "Secret1" becomes "SECRET1".
                                        decriptPassword = JTSSecurity.decode(rsPwdSensitivity.getBytes(2), charset);
                                        encript = JTSSecurity.encode(decriptPassword.trim().toUpperCase().getBytes(charset));
                                        // An empty decoded password is stored as NULL instead of
                                        // its encoded form.
                                        if (decriptPassword.equals("")) {
                                            pstmt.setNull(1, Types.VARBINARY);
                                        } else {
                                            pstmt.setBytes(1, encript);
                                        }
                                        pstmt.setInt(2, userIndexNew);
                                        pstmt.execute();
                                    }
                                    rsPwdSensitivity.close();
                                    pstmt.close();
                                }
                            }
                        }

                        // The update has no WHERE clause, so every PDBLICENSE row gets the new
                        // value.
                        stmt.executeUpdate(new StringBuffer().append("Update PDBLICENSE set PWDSENSITIVITY = '").append(sensitivity).append("'").toString());
                    } else {
                        // The insert fills only PWDSENSITIVITY; the other two columns stay NULL.
                        stmt.executeUpdate(new StringBuffer().append("Insert into PDBLICENSE(PWDSENSITIVITY) values ('").append(sensitivity).append("')").toString());
                    }
                }
            }

        } catch (SQLException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1003;
            if (ne.getErrorCode() == 0) {
                JTSSQLError jtssqlerror = new JTSSQLError(ne.getSQLState());
                msg = new StringBuffer().append(jtssqlerror.getMessage()).append("(SQL State : ")
                        .append(ne.getSQLState()).append(")").toString();
            } else {
                msg = ne.getMessage();
            }
        } catch (NumberFormatException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1012;
        } catch (NullPointerException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1001;
        } catch (Exception ge) {
            DatabaseTransactionServer.errorlog.debug("", ge);
            jtsErrCode = -1000;
            msg = ge.toString();
        } catch (Error er) {
            DatabaseTransactionServer.errorlog.debug("", er);
            jtsErrCode = -1000;
            msg = er.toString();
        } finally {
            try {
                if (rsSensitivityCheck2 != null) {
                    rsSensitivityCheck2.close();
                }
                if (rsPwdSensitivity != null) {
                    rsPwdSensitivity.close();
                }
                if (rsCheckPdbLicense != null) {
                    rsCheckPdbLicense.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (proc != null) {
                    proc.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                // Status is written after any Error element and after any partial work. When
                // jtsErrCode is set, the exception below takes the place of the reply. Exceptions
                // in this block are ignored, so the error code already set is the one thrown.
                sbXmlOut.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
                sbXmlOut.append(xmlGen.closeOutputFile("NGOSetSensitivity"));
            } catch (Exception e) {
            }
            if (jtsErrCode != 0) {
                throw new JTSException(jtsErrCode, msg);
            }
        }
        return sbXmlOut.toString();
    }
}
