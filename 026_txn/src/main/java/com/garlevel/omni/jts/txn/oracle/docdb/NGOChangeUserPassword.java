/*
 * Changes a user's password through the PRTChangeUserPassword stored procedure and returns the
 * updated user record as XML. First it reads the password case sensitivity from the license table
 * and the minimum length and special-character counts from the user-config table, keeping defaults
 * when a read fails. It then rejects a new password that matches the user's login, personal or
 * family name or that fails the strength check. The new and old passwords are encoded, upper-cased
 * first when case sensitivity is off, and passed to the procedure as bytes. The procedure returns
 * a status and a cursor, and the cursor's first row is copied field by field into a User element.
 * Every failure is mapped to a JTSException code in the finally block.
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
import com.garlevel.omni.jts.txn.CheckPasswdStr;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOChangeUserPassword extends NGOServerInterface
{
    public String execute(Connection con, XMLParser parser, 
            XMLGenerator generator) throws JTSException
    {
        CallableStatement call_statement = null;
        ResultSet result_set = null;
        Statement Stmt = null;
        int returnCode = 0;
        // These defaults apply when PDBUserConfig cannot be read or has no row: a minimum length
        // of 8 and no required special characters.
        int pwdMinLen = 8;
        int pwdMinSplChar = 0;
        int txnStatus = 0;
        String txnError = null;
        StringBuffer outputXML = null;
        // "N" means case-insensitive, so passwords are upper-cased before encoding unless the
        // license row holds "Y".
        String passwordSensitivity = "N";
        try
        {
            call_statement = con.prepareCall("{call PRTChangeUserPassword(?,?,?,?,?)}");
            String userName = parser.getValueOf("Name");
            // The trimmed name is used for the user lookup and the name comparison, while the
            // untrimmed name is what the procedure receives.
            String trim_userName = userName.trim();
            if(userName.equals(""))	call_statement.setNull(1, java.sql.Types.CHAR);
            else		call_statement.setString(1, userName);
            String newPassword = parser.getValueOf("Password");
            Stmt = con.createStatement();
            // Each configuration read has its own empty catch. A missing table or column, or a
            // null value, therefore leaves only that one default in place and does not stop the
            // password change.
            try
            {
                result_set = Stmt.executeQuery("select PwdSensitivity from PDBLicense");
                if(result_set.next())
                {
                    passwordSensitivity = result_set.getString(1).trim();
                    result_set.close();
                }
            }
            catch(Exception e)
            {
            }
            try
            {
                result_set = Stmt.executeQuery("SELECT Passwordlen FROM PDBUserConfig");
                if(result_set.next())
                {
                    pwdMinLen = result_set.getInt(1);
                    result_set.close();
                }
            }
            catch(Exception e)
            {
            }
            try
            {
                result_set = Stmt.executeQuery("SELECT MinSpecialCharCount FROM PDBUserConfig");
                if(result_set.next())
                {
                    pwdMinSplChar = result_set.getInt(1);
                    result_set.close();
                }
            }
            catch(Exception e)
            {
            }
            Stmt.close();
            byte bPassword[] = null;
            // Name checks, strength checks and encoding run only when a new password is given; an
            // empty one is sent as SQL NULL.
            if(!newPassword.equals(""))
            {
                result_set = null;
                String personalName = null;
                String familyName = null;
                // Both sides are trimmed and upper-cased, so the lookup finds the user however the
                // request spaces or cases the name.
                PreparedStatement userStmt = con.prepareStatement("Select PersonalName, FamilyName from PDBUser WHERE UPPER(LTRIM(RTRIM(UserName))) = UPPER(LTRIM(RTRIM(?)))");
                userStmt.setString(1, trim_userName);
                result_set = userStmt.executeQuery();
                if(result_set.next())
                {
                    personalName = result_set.getString(1);
                    personalName = personalName == null ? null : personalName.trim();
                    familyName = result_set.getString(2);
                    familyName = familyName == null ? null : familyName.trim();
                    result_set.close();
                    result_set = null;
                    Stmt.close();
                    Stmt = null;
                }
                userStmt.close();
                // equalsIgnoreCase returns false for a null argument, so when no user row matched,
                // only the login name is compared. For example, user "jsmith" asking for "JSMITH"
                // gets -50214, and the JTSException handler passes that code through unchanged.
                if(newPassword.equalsIgnoreCase(trim_userName) || newPassword.equalsIgnoreCase(personalName) || newPassword.equalsIgnoreCase(familyName))
                {
                    returnCode = -50214;
                    throw new JTSException(returnCode, JTSDBError.getMessage(returnCode));
                }
                // Strength is checked on the trimmed password against the limits read above. Any
                // nonzero result is thrown as that code with its database error text.
                CheckPasswdStr inst = new CheckPasswdStr(newPassword.trim());
                int errCode = inst.checkPasswordStrength(pwdMinLen, pwdMinSplChar);
                inst = null;
                if(errCode != 0)
                    throw new JTSException(errCode, JTSDBError.getMessage(errCode));
                // In case-insensitive mode the upper-cased bytes are encoded, so "Secret1" and
                // "SECRET1" yield the same encoded bytes. The byte conversion uses the server's
                // configured character set.
                if(passwordSensitivity.equalsIgnoreCase("Y"))
                    bPassword = JTSSecurity.encode(newPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
                else
                    bPassword = JTSSecurity.encode(newPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
            }
            if(newPassword.equals(""))	call_statement.setNull(2, java.sql.Types.VARBINARY);
            else		call_statement.setBytes(2, bPassword);
            byte bOoassword[] = null;
            String oldPassword = parser.getValueOf("OldPassword");
            // The old password uses the same trimming, case rule and character set as the new one.
            // A value equal to the single character '\026' is not encoded.
            if(!oldPassword.equals(String.valueOf('\026')))
                if(passwordSensitivity.equalsIgnoreCase("Y"))
                    bOoassword = JTSSecurity.encode(oldPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
                else
                    bOoassword = JTSSecurity.encode(oldPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
            // An empty old password is sent as SQL NULL instead of as encoded bytes.
            if(oldPassword.equals(""))	call_statement.setNull(3, java.sql.Types.VARBINARY);
            else		call_statement.setBytes(3, bOoassword);
            // Parameter 4 returns the transaction status, which is negative on failure.
            call_statement.registerOutParameter(4, java.sql.Types.INTEGER);
            // -10 is the Oracle cursor type; the user record comes back as a result set
            call_statement.registerOutParameter(5, -10);
            // The query timeout is looked up for the cabinet named in the request.
            String cabinetName = parser.getValueOf("CabinetName");
            int queryTime = ServerProperty.getReference().getQueryTimeout(cabinetName);
            call_statement.setQueryTimeout(queryTime);
            call_statement.execute();
            outputXML = new StringBuffer(500);
            outputXML.append(generator.createOutputFile("NGOChangeUserPassword"));
            txnStatus = call_statement.getInt(4);
            outputXML.append(generator.writeValueOf("Status", String.valueOf(txnStatus)));
            // On a negative status only the error text is written, and the cursor in parameter 5
            // is never read.
            if(txnStatus < 0)
                outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(txnStatus)));
            else
            {
                result_set = (ResultSet)call_statement.getObject(5);
                String str = null;
                // Only the first row of the cursor is used; if the cursor is empty, no User
                // element is written. Each wasNull call must follow its getString directly,
                // because it reports on the last column read.
                if(result_set.next())
                {
                    outputXML.append("<User>\n");
                    outputXML.append(generator.writeValueOf("UserIndex", result_set.getString(1)));
                    str = result_set.getString(2);
                    outputXML.append(generator.writeValueOf("Name", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(3);
                    outputXML.append(generator.writeValueOf("PersonalName", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(4);
                    outputXML.append(generator.writeValueOf("FamilyName", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(5);
                    outputXML.append(generator.writeValueOf("CreationDateTime", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(6);
                    outputXML.append(generator.writeValueOf("ExpiryDateTime", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(7);
                    outputXML.append(generator.writeValueOf("Privileges", result_set.wasNull() ? null : str.trim()));
                    // Column 8 is skipped. Account, UserInbox, UserSentItem and UserTrash are
                    // written as returned, without trimming or null checks.
                    outputXML.append(generator.writeValueOf("Account", result_set.getString(9)));
                    str = result_set.getString(10);
                    outputXML.append(generator.writeValueOf("Comment", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(11);
                    outputXML.append(generator.writeValueOf("DeletedDateTime", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(12);
                    outputXML.append(generator.writeValueOf("UserAlive", result_set.wasNull() ? null : str.trim()));
                    outputXML.append(generator.writeValueOf("UserInbox", result_set.getString(13)));
                    outputXML.append(generator.writeValueOf("UserSentItem", result_set.getString(14)));
                    outputXML.append(generator.writeValueOf("UserTrash", result_set.getString(15)));
                    str = result_set.getString(16);
                    outputXML.append(generator.writeValueOf("MailID", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(17);
                    outputXML.append(generator.writeValueOf("Fax", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(18);
                    outputXML.append(generator.writeValueOf("NoteColor", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(19);
                    outputXML.append(generator.writeValueOf("ParentGroupIndex", result_set.wasNull() ? null : str.trim()));
                    str = result_set.getString(20);
                    // The layout of the trailing columns depends on column 20. With "G", columns
                    // 21 to 25 include GroupRoleIndex. With any other flag GroupRoleIndex is
                    // absent, so the same fields sit one column earlier, in 21 to 24. When the
                    // flag is null, SuperiorIndex is not written and columns 22 to 24 are read as
                    // in the non-G layout.
                    if(!result_set.wasNull())
                    {
                        outputXML.append(generator.writeValueOf("SuperiorFlag", (new StringBuffer()).append("").append(str).toString()));
                        if(str.trim().equalsIgnoreCase("G"))
                        {
                            str = result_set.getString(21);
                            outputXML.append(generator.writeValueOf("SuperiorIndex", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(22);
                            outputXML.append(generator.writeValueOf("GroupRoleIndex", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(23);
                            outputXML.append(generator.writeValueOf("PasswordNeverExpire", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(24);
                            outputXML.append(generator.writeValueOf("PasswordExpiryTime", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(25);
                            outputXML.append(generator.writeValueOf("UserLock", result_set.wasNull() ? null : str.trim()));
                        } else
                        {
                            str = result_set.getString(21);
                            outputXML.append(generator.writeValueOf("SuperiorIndex", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(22);
                            outputXML.append(generator.writeValueOf("PasswordNeverExpire", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(23);
                            outputXML.append(generator.writeValueOf("PasswordExpiryTime", result_set.wasNull() ? null : str.trim()));
                            str = result_set.getString(24);
                            outputXML.append(generator.writeValueOf("UserLock", result_set.wasNull() ? null : str.trim()));
                        }
                    } else
                    {
                        str = result_set.getString(22);
                        outputXML.append(generator.writeValueOf("PasswordNeverExpire", result_set.wasNull() ? null : str.trim()));
                        str = result_set.getString(23);
                        outputXML.append(generator.writeValueOf("PasswordExpiryTime", result_set.wasNull() ? null : str.trim()));
                        str = result_set.getString(24);
                        outputXML.append(generator.writeValueOf("UserLock", result_set.wasNull() ? null : str.trim()));
                    }
                    outputXML.append("</User>\n");
                }
                // The cursor is closed only on this success path.
                result_set.close();
            }
            outputXML.append(generator.closeOutputFile("NGOChangeUserPassword"));
        }
        catch(JTSException jtsException)
        {
            // Codes thrown earlier in the try, such as -50214 or a strength code, are kept with
            // their own message.
            returnCode = jtsException.getErrorCode();
            txnError = jtsException.getMessage();
        }
        catch(SQLException sqlException)
        {
            DatabaseTransactionServer.errorlog.debug("", sqlException);
            returnCode = -1003;
            // When there is no vendor code, only SQL state 08S01 gets a message built from the
            // state; any other state leaves the error text null.
            if(sqlException.getErrorCode() == 0)
            {
                if(sqlException.getSQLState().equalsIgnoreCase("08S01"))
                    txnError = new StringBuffer().append(new JTSSQLError(sqlException.getSQLState()).getMessage()).append("(SQL State : ").append(sqlException.getSQLState()).append(")").toString();
            } else
            {
                txnError = sqlException.getMessage();
            }
        }
        catch(NumberFormatException invalid_conversion)
        {
            DatabaseTransactionServer.errorlog.debug("", invalid_conversion);
            returnCode = -1012;
        }
        catch(NullPointerException invalid_ref)
        {
            DatabaseTransactionServer.errorlog.debug("", invalid_ref);
            returnCode = -1001;
        }
        catch(Exception exception)
        {
            DatabaseTransactionServer.errorlog.debug("", exception);
            returnCode = -1000;
            txnError = exception.toString();
        }
        catch(Error error)
        {
            DatabaseTransactionServer.errorlog.debug("", error);
            returnCode = -1000;
            txnError = error.toString();
        }
        finally
        {
            try
            {
                if(call_statement != null)
                {
                    call_statement.close();
                    call_statement = null;
                }
            }
            catch(Exception exception)
            {
            }
            // The statement is closed first. Then a nonzero code is thrown, and otherwise the XML
            // built in the try is returned.
            if(returnCode != 0)
                throw new JTSException(returnCode, txnError);
            else
                return outputXML.toString();
        }
    }
}
