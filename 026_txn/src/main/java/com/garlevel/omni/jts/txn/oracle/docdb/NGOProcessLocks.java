/*
 * Runs the PRTProcessLocks stored procedure on one object, identified by ObjectType and
 * ObjectIndex, and writes the result as an NGOProcessLocks XML response. Request values are
 * converted first, including a version number cut to one decimal place, and are then bound to the
 * eleven parameters; the Type value goes in and comes back out through parameter 5. After
 * execution, the status in parameter 8 chooses between an error with optional lock details and a
 * reply carrying the returned Type. Exceptions become numeric codes that are raised as a
 * JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.SQLException;
import java.sql.Types;

public class NGOProcessLocks extends NGOServerInterface {

    public String execute(Connection con, XMLParser srvreq, XMLGenerator srvresp)
                            throws JTSException {
        CallableStatement stmt = null;
        int iErrorCode = 0;
        int iStatus = 0;
        String szErrorMessage = null;
        StringBuffer sbResult = null;

        try {
            int UserDBId = Integer.parseInt(srvreq.getValueOf("UserDBId"));
            String strCurrentDateTime = srvreq.getValueOf("CurrentDateTime");
            String strType = srvreq.getValueOf("Type");
            String strTemp = srvreq.getValueOf("VersionNo");
            // The version is cut, not rounded, to one digit after the point: "2.37" becomes "2.3",
            // "4" stays "4" and an empty value becomes "0.0". A value that ends in its point, such
            // as "2.", makes substring fail and ends as error -1000.
            strTemp = (strTemp.equals("")) ? "0.0" : (strTemp.indexOf('.') < 0 ? strTemp : strTemp.substring(0,
                        strTemp.indexOf('.') + 2));
            BigDecimal dbVersionNumber = new BigDecimal(strTemp);
            String strObjectType = srvreq.getValueOf("ObjectType");
            // Only the first character of ObjectType is sent, and an empty ObjectType throws from
            // charAt and ends as error -1000.
            char chObjectType = strObjectType.charAt(0);
            strTemp = srvreq.getValueOf("ObjectIndex");
            int iObjectIndex = Integer.parseInt(strTemp);
            String strLockMessage = srvreq.getValueOf("LockMessage");
            String strQuery = "";
            strQuery = "{call PRTProcessLocks(?,?,?,?,?,?,?,?,?,?,?)}";
            stmt = con.prepareCall(strQuery);
            stmt.setInt(1, UserDBId);
            stmt.setString(2, DatabaseTransactionServer.hostName);

            if (!strCurrentDateTime.equals(""))
                stmt.setString(3, strCurrentDateTime);
            else
                stmt.setNull(3, Types.CHAR);
            stmt.setBigDecimal(4, dbVersionNumber);
            stmt.setString(5, String.valueOf(strType));
            // Parameter 5 is both input and output, so the procedure's Type value replaces the one
            // that was sent.
            stmt.registerOutParameter(5, Types.CHAR);
            stmt.setString(6, String.valueOf(chObjectType));
            stmt.setInt(7, iObjectIndex);
            stmt.registerOutParameter(8, Types.INTEGER);
            stmt.setString(9, strLockMessage);
            stmt.registerOutParameter(10, Types.INTEGER);
            stmt.registerOutParameter(11, Types.CHAR);
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                        srvreq.getValueOf("CabinetName")));
            stmt.execute();
            
            iStatus = stmt.getInt(8);
            strType = stmt.getString(5);
            // wasNull is checked right after each getString because it reports only on the last
            // parameter read; a NULL Type or lock message stays null instead of being trimmed.
            strType = (stmt.wasNull()) ? null : strType.trim();
            
            int iLockByUserId = stmt.getInt(10);
            strLockMessage = stmt.getString(11);
            strLockMessage = (stmt.wasNull()) ? null : strLockMessage.trim();

            sbResult = new StringBuffer(500);
            sbResult.append(srvresp.createOutputFile("NGOProcessLocks"));
            sbResult.append(srvresp.writeValueOf("Status",
                        String.valueOf(iStatus)));

            // A negative status always gets an Error text from JTSDBError, while a zero or
            // positive status writes only the returned Type.
            if (iStatus < 0) {
                szErrorMessage = JTSDBError.getMessage(iStatus, con,
                            UserDBId);
                sbResult.append(srvresp.writeValueOf("Error", szErrorMessage));
                // These five statuses also report the locking user, read again from parameter 10,
                // and the trimmed lock message next to the error text.
                if ((iStatus == -50021) || (iStatus == -50026) ||
                            (iStatus == -50147) || (iStatus == -50190) ||
                            (iStatus == -50192)) {
                    sbResult.append(srvresp.writeValueOf("LockByUser",
                                String.valueOf(stmt.getInt(10))));
                    sbResult.append(srvresp.writeValueOf("LockMessage",
                                strLockMessage));

                }
            } else
                sbResult.append(srvresp.writeValueOf("Type", strType.trim()));
            sbResult.append(srvresp.closeOutputFile("NGOProcessLocks"));

        } catch (SQLException e) {
            iErrorCode = -1003;
            // When the error code is 0, the message is built from the SQL state through
            // JTSSQLError; otherwise the driver's message is used.
            if (e.getErrorCode() == 0) {
                JTSSQLError err = new JTSSQLError(e.getSQLState());
                szErrorMessage = err.getMessage() + "(SQL State : " +
                            e.getSQLState() + ")";
                err = null;
            } else
                szErrorMessage = e.getMessage();
        } catch (NumberFormatException e) {
            iErrorCode = -1012;
        } catch (NullPointerException e) {
            iErrorCode = -1001;
        } catch (Exception e) {
            iErrorCode = -1000;
            szErrorMessage = e.toString();
        } catch (Error er) {
            iErrorCode = -1000;
            szErrorMessage = er.toString();

        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
            }
            // The throw leaves before the return, so the return is reached only when no code was
            // set.
            if (iErrorCode != 0)
                throw new JTSException(iErrorCode, szErrorMessage);
            return (sbResult.toString());
        }
    }
}
