/*
 * Runs the PRTPostDocument stored procedure for one or more documents and reports the outcome as
 * an NGOPostDocument XML response. The request's repeated DocumentIndex values are packed into one
 * string, and optional values become SQL NULLs when they are empty. After execution, the status in
 * parameter 8 decides which extra fields are written: lock-related statuses add the document name,
 * the locking user and a lock message, which also replaces the database error text when present.
 * Exceptions are mapped to numeric codes and raised from the finally block as a JTSException;
 * otherwise the response string is returned.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOPostDocument extends NGOServerInterface {
    public String execute(Connection con, XMLParser srvreq, XMLGenerator srvresp)
                            throws JTSException {
        CallableStatement stmt = null;
        String query;
        int iLockByUserId = 0;
        String szLockMessage = null;

        int iErr = 0;
        String szErrorMsg = null;

        StringBuffer Fields = null;

        try {
            query = "{call PRTPostDocument(?,?,?,?,?,?,?,?,?,?,?,?)}";
            stmt = con.prepareCall(query);

            int UserDBId = Integer.parseInt(srvreq.getValueOf("UserDBId"));
            stmt.setInt(1, UserDBId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            String strTemp = srvreq.getValueOf("CurrentDateTime");

            if (strTemp.equals(""))
                stmt.setNull(3, Types.CHAR);
            else
                stmt.setString(3, strTemp);
            // UserIndex is parsed as a short without trimming, so surrounding spaces or a value
            // beyond 32767 end as error -1012.
            stmt.setShort(4, Short.parseShort(srvreq.getValueOf("UserIndex")));

            // Each DocumentIndex is followed by #, so indexes 12 and 15 are sent as "12#15#"; the
            // buffer is only borrowed here and is reset before the response is built.
            int iNoOfFields = srvreq.getNoOfFields("DocumentIndex");

            if (iNoOfFields > 0) {
                Fields = new StringBuffer(255);
                for (int i = 0; i < iNoOfFields; i++) {
                    Fields.append(srvreq.getNextValueOf("DocumentIndex"));
                    Fields.append("#");
                }
                stmt.setString(5, Fields.toString());
                Fields = null;
            } else
                stmt.setNull(5, Types.CHAR);

            // Unlike UserIndex, these numeric values are trimmed before parsing.
            strTemp = srvreq.getValueOf("ParentFolderIndex");

            if (strTemp.equals(""))
                stmt.setNull(6, Types.INTEGER);
            else
                stmt.setInt(6, Integer.parseInt(strTemp.trim()));

            strTemp = srvreq.getValueOf("NameLength");
            if (strTemp.equals(""))
                stmt.setNull(7, Types.INTEGER);
            else
                stmt.setInt(7, Integer.parseInt(strTemp.trim()));

            stmt.registerOutParameter(8, Types.INTEGER);
            strTemp = srvreq.getValueOf("RightsFlag");
                
            if (strTemp.equals(""))
                stmt.setNull(9, Types.CHAR);
            else
                stmt.setString(9, strTemp);

            // Parameters 10 to 12 carry the document name, the lock message and the locking user
            // id, and are read only for the lock statuses below.
            stmt.registerOutParameter(10, Types.VARCHAR);
            stmt.registerOutParameter(11, Types.CHAR);
            stmt.registerOutParameter(12, Types.INTEGER);

            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                        srvreq.getValueOf("CabinetName")));
            stmt.execute();

            int iStatus = stmt.getInt(8);
            Fields = new StringBuffer(500);
            Fields.append(srvresp.createOutputFile("NGOPostDocument"));
            // Status is written before any branch, whatever its sign, and a status of exactly 0
            // adds nothing more.
            Fields.append(srvresp.writeValueOf("Status", String.valueOf(iStatus)));

            if (iStatus < 0) {
                // For these four statuses the reply also describes the lock; wasNull is checked
                // right after each getter because it reports only on the last parameter read.
                if ((iStatus == -50021) || (iStatus == -50026) || (iStatus == -50147) ||
                            (iStatus == -50190)) {
                    strTemp = stmt.getString(10);

                    if (stmt.wasNull())
                        Fields.append(srvresp.writeValueOf("DocumentName", null));
                    else
                        Fields.append(srvresp.writeValueOf("DocumentName",
                                    strTemp.trim()));

                    iLockByUserId = stmt.getInt(12);
                    Fields.append(srvresp.writeValueOf("LockByUser",
                                String.valueOf(iLockByUserId)));

                    szLockMessage = stmt.getString(11);
                    if (stmt.wasNull())
                        Fields.append(srvresp.writeValueOf("LockMessage", null));
                    else
                        Fields.append(srvresp.writeValueOf("LockMessage",
                                    szLockMessage.trim()));

                    // When the procedure returned a lock message, it is used as the Error text in
                    // place of the message looked up from the status code.
                    if (szLockMessage == null)
                        Fields.append(srvresp.writeValueOf("Error",
                                    JTSDBError.getMessage(iStatus, con, UserDBId)));
                    else {
                        szErrorMsg = szLockMessage.trim();
                        Fields.append(srvresp.writeValueOf("Error", szErrorMsg));
                    }
                } else {
                    szErrorMsg = JTSDBError.getMessage(iStatus, con, UserDBId);
                    Fields.append(srvresp.writeValueOf("Error", szErrorMsg));
                }
            }
            else if (iStatus > 0) {
                // Positive statuses also carry an Error text from JTSDBError, even though the call
                // did not fail with a negative status.
                szErrorMsg = JTSDBError.getMessage(iStatus, con, UserDBId);
                Fields.append(srvresp.writeValueOf("Error", szErrorMsg));
            }
            Fields.append(srvresp.closeOutputFile("NGOPostDocument"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1003;
            szErrorMsg = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1000;
            szErrorMsg = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1000;
            szErrorMsg = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
            }
            // Returning from finally discards any pending exception, so each failure surfaces only
            // as the JTSException built from iErr.
            if (iErr != 0)
                throw new JTSException(iErr, szErrorMsg);
            else
                return (Fields.toString());
        }
    }
}
