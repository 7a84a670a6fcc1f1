/*
 * Looks up a folder's index by name inside a given parent folder and returns it as XML.
 * PRTGetFolderIdForName is called with the user id, host name, parent index and name. The status
 * and folder index come from the first row of its result set. A negative status is written with
 * its error message; otherwise FolderIndex is written. Failures become JTSException codes once the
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

public class NGOGetFolderIdForName extends NGOServerInterface {
    public String execute(Connection con, XMLParser input, XMLGenerator generator) throws JTSException {
        StringBuffer res = null;
        int inputUserId;
        String folderName;
        int parentFolderIdx;
        int mainCode = 0;
        String message = null;
        CallableStatement stmt = null;
        try {
            inputUserId = Integer.parseInt(input.getValueOf("UserDBId"));
            parentFolderIdx = Integer.parseInt(input.getValueOf("ParentFolderIndex"));
            folderName = input.getValueOf("FolderName");
            stmt = con.prepareCall("exec PRTGetFolderIdForName ?,?,?,?");
            stmt.setInt(1, inputUserId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            stmt.setInt(3, parentFolderIdx);
            // The name is sent with a trailing space appended. A missing value would be appended
            // as the text "null".
            stmt.setString(4, new StringBuffer().append(folderName).append(" ").toString());
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
            stmt.execute();
            ResultSet rs = stmt.getResultSet();
            // Both values stay 0 when the procedure returns no result set or no row, so the reply
            // is then Status 0 with FolderIndex 0.
            int retVal = 0;
            int folderIdx = 0;
            if (rs != null) {
                if (rs.next()) {
                    retVal = rs.getInt(1);
                    folderIdx = rs.getInt(2);
                }
            }
            res = new StringBuffer(50);
            res.append(generator.createOutputFile("NGOGetFolderIdForName"));
            res.append(generator.writeValueOf("Status", String.valueOf(retVal)));
            // A negative status carries an error message in place of the folder index.
            if (retVal < 0) {
                res.append(generator.writeValueOf("Error", JTSDBError.getMessage(retVal, con, inputUserId)));
            } else {
                res.append(generator.writeValueOf("FolderIndex", String.valueOf(folderIdx)));
            }

            if (rs != null) {
                rs.close();
            }
            rs = null;
            res.append(generator.closeOutputFile("NGOGetFolderIdForName"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // An error code of 0 means the driver gave no vendor code, so the message is built
            // from the SQLState.
            if (e.getErrorCode() == 0) {
                message = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ")
                        .append(e.getSQLState()).append(")").toString();
            } else {
                message = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // A non-numeric UserDBId or ParentFolderIndex ends up here as -1012, with no message.
            mainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            message = e.toString();
        } catch (Error e) {
            // JVM Errors are also mapped to -1000, but unlike the other cases they are not logged.
            mainCode = -1000;
            message = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // The exception is thrown from finally, after the statement is closed, so no partial
            // response is returned.
            if (mainCode != 0) {
                throw new JTSException(mainCode, message);
            }
        }
        return res.toString();
    }
}
