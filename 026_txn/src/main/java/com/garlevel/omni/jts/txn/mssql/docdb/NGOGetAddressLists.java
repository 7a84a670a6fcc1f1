/*
 * Runs the PRTGetAddressLists stored procedure for one user database and builds an XML reply
 * string from its results. The first result set holds a status in its first column. When that
 * status is non-negative, the address lists come from the next result set and a record count from
 * the one after that, each read only if getMoreResults reports it. Any caught exception or error
 * is turned into a JTSException, whose code depends on the exception type, after the statement is
 * closed.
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

public class NGOGetAddressLists extends NGOServerInterface {
    /**
     * Returns the XML reply on success; when a catch block has set an error code, the finally
     * block throws instead and nothing is returned.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
        StringBuffer outputBuf = null;
        CallableStatement cstmt = null;
        int errorCode = 0, status = 0;
        String errString = null;
        try {
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            int orderBy;
            String strOrderBy = parser.getValueOf("OrderBy");
            // An empty OrderBy falls back to 2; a non-numeric one makes parseInt throw, which ends
            // in error code -1012.
            if (strOrderBy.equals(""))
                orderBy = 2;
            else
                orderBy = Integer.parseInt(strOrderBy);
            char sortOrder;
            String strSortOrder = parser.getValueOf("SortOrder");
            // Only the first character of SortOrder is used, with a default of 'A'; for the input
            // "Desc" the procedure receives 'D'.
            if (strSortOrder.equals(""))
                sortOrder = 'A';
            else
                sortOrder = strSortOrder.charAt(0);

            cstmt = con.prepareCall("exec PRTGetAddressLists ?,?,?,?");

            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            cstmt.setInt(3, orderBy);
            // The sort character is padded with one space, so 'A' is sent as the two-character
            // string "A ".
            cstmt.setString(4, sortOrder + " ");
            // The timeout is looked up per cabinet, so the same call can get different limits in
            // different cabinets.
            int timeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(timeOut);
            cstmt.execute();

            // Status stays 0 when the first result set is absent or has no rows, and that is
            // treated as success.
            status = 0;
            ResultSet rs = cstmt.getResultSet();
            if (rs != null) {
                if (rs.next()) status = rs.getInt(1);
            }

            outputBuf = new StringBuffer(500);
            outputBuf.append(gen.createOutputFile("NGOGetAddressLists"));
            outputBuf.append(gen.writeValueOf("Status", String.valueOf(status)));
            if (status < 0) {
                outputBuf.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
            } else {
                // Each row of this result set yields ListIndex from column 1 and ListName from
                // column 2, both trimmed, or null where the column is SQL NULL.
                if (cstmt.getMoreResults()) {
                    rs = cstmt.getResultSet();
                    outputBuf.append("<AddressLists>\n");
                    String data = null;
                    while (rs.next()) {
                        outputBuf.append("<AddressList>\n");
                        data = rs.getString(1);
                        // wasNull refers to the most recent getString, so it must follow each read
                        // directly; testing it first avoids calling trim on a null string.
                        outputBuf.append(gen.writeValueOf("ListIndex", rs.wasNull() ? null : data.trim()));
                        data = rs.getString(2);
                        outputBuf.append(gen.writeValueOf("ListName", rs.wasNull() ? null : data.trim()));
                        outputBuf.append("</AddressList>\n");
                    }
                    outputBuf.append("</AddressLists>\n");
                }
                // A further result set, if present, supplies the fetched-record count from its
                // first row.
                if (cstmt.getMoreResults()) {
                    rs = cstmt.getResultSet();
                    if (rs.next()) {
                        String noOfFetchedRec = rs.getString(1);
                        outputBuf.append(gen.writeValueOf("NoOfRecordsFetched", rs.wasNull() ? null : noOfFetchedRec.trim()));
                    }
                }
            }
            rs.close();
            rs = null;

            outputBuf.append(gen.closeOutputFile("NGOGetAddressLists"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1003;
            // With a vendor error code of 0, the message is built from the SQL state, for example
            // the JTSSQLError text followed by "(SQL State : 08S01)". Otherwise the driver's own
            // message is used.
            if (e.getErrorCode() == 0) errString = new JTSSQLError(e.getSQLState()).getMessage() +
                    "(SQL State : " + e.getSQLState() + ")";
            else
                errString = e.getMessage();
        } catch (NumberFormatException n) {
            errorCode = -1012;
        } catch (NullPointerException nu) {
            errorCode = -1001;
        } catch (Exception e) {
            errorCode = -1000;
            errString = e.toString();
        } catch (Error err) {
            errorCode = -1000;
            errString = err.toString();
        } finally {
            // Closing the statement also closes its current result set, and close errors are
            // ignored so they do not replace the error code already set.
            try {
                if (cstmt != null) {
                    cstmt.close();
                }
            } catch (Exception e) {
            }
            // Because the throw happens in finally, the code set by whichever catch block ran is
            // what the caller receives.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errString);
            }
        }
        return outputBuf.toString();
    }
}
