/*
 * Sets the UserGroupPreviledgeFlag in PDBUserConfig for a caller who passes PRTCheckUser and who,
 * when that check returns 0, is also a member of group index 2. The session is checked first
 * through a stored procedure. The flag is then written and read back through plain statements that
 * share one Statement, and the response XML reports the stored flag or an error, followed by the
 * status. Any exception is mapped to a negative main code and rethrown as JTSException from the
 * finally block, after the status and the closing tag have been appended.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSeparateUserGroupPriviledges extends NGOServerInterface {

    public String execute(Connection con, XMLParser p_xmlParser, XMLGenerator p_xmlGen) throws JTSException {

        int mainCode = 0;
        String szMainMessage = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        Statement stmt = null;
        int status = 0;

        try {
            // PRTCheckUser takes the user id and this server's host name, and returns the user
            // index, a value that is read but not used, and a status in out parameters 3 to 5.
            cstmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
            int UserDBId = Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
            cstmt.setInt(1, UserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            cstmt.registerOutParameter(3, Types.INTEGER);
            cstmt.registerOutParameter(4, Types.INTEGER);
            cstmt.registerOutParameter(5, Types.INTEGER);
            cstmt.execute();

            int UserIndex = cstmt.getInt(3);
            cstmt.getInt(4);
            status = cstmt.getInt(5);

            String strUserGroupPriviledgeFlag = p_xmlParser.getValueOf("UserGroupPreviledgeFlag");
            // An empty flag defaults to 'N'; otherwise only the first character is kept, so "Yes"
            // is stored as 'Y'.
            char UserGroupPriviledgeFlag = strUserGroupPriviledgeFlag.equals("") ? 'N' : strUserGroupPriviledgeFlag.charAt(0);
            outputXML = new StringBuffer(100);
            outputXML.append(p_xmlGen.createOutputFile("NGOSeparateUserGroupPriviledges"));


            stmt = con.createStatement();
            // The membership check runs only when the status is exactly 0; a positive status skips
            // it and goes straight to the update, while a negative one is reported as an error.
            if (status == 0)
            {
                String szQuery = new StringBuffer()
                    .append(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ")
                    .append(UserIndex).toString();
                rs = stmt.executeQuery(szQuery);

                // A user not found in group 2 gets status -50012, which the next branch turns into
                // an Error element.
                if (!rs.next())
                    status = -50012;
                if (rs != null)
                    rs.close();
            }
            if (status < 0) {
                outputXML.append(p_xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, UserDBId)));
            } else {
                // The update has no WHERE clause, so it sets the flag on every row of
                // PDBUserConfig.
                String szQuery = new StringBuffer()
                    .append("Update PDBUserConfig set UserGroupPreviledgeFlag = '").append(UserGroupPriviledgeFlag).append("'")
                    .toString();

                stmt.executeUpdate(szQuery);
                // Reading the value back reports what the table now holds, taken from the first
                // row returned.
                szQuery = " SELECT UserGroupPreviledgeFlag FROM PDBUserConfig ";
                rs = stmt.executeQuery(szQuery);
                if (rs.next()) {
                    strUserGroupPriviledgeFlag = rs.getString(1);
                }

                // A NULL column is written as the '\0' character; otherwise the first character of
                // the stored value is written.
                outputXML.append(p_xmlGen.writeValueOf("UserGroupPreviledgeFlag",
                    String.valueOf(rs.wasNull() ? '\0' : strUserGroupPriviledgeFlag.charAt(0))));
            }

            szMainMessage = null;
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            if (cstmt != null)
                cstmt.close();
        } catch (SQLException e) {
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // A vendor error code of 0 means the driver supplied only an SQL state, so the message
            // is looked up from that state and the state is appended in brackets.
            if (e.getErrorCode() == 0) {
                szMainMessage = new StringBuffer()
                    .append((new JTSSQLError(e.getSQLState())).getMessage())
                    .append("(SQL State : ")
                    .append(e.getSQLState())
                    .append(")")
                    .toString();
            } else {
                szMainMessage = e.getMessage();
            }

        } catch (NumberFormatException e) {
        	// Raised by parsing UserDBId when it is not a decimal integer, for example "12a".
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1012;
        } catch (NullPointerException e) {
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
        } catch (Exception e) {
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            szMainMessage = e.toString();
        } catch (Error e) {
        	DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            szMainMessage = e.toString();
        } finally {
            try {
                // The try block may already have closed these resources; closing a closed JDBC
                // object again has no effect.
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cstmt != null) {
                    cstmt.close();
                }
                // Status is appended even after a failure; if outputXML was never created, the
                // resulting NullPointerException is swallowed by the empty catch and the
                // JTSException below still carries the main code.
                outputXML.append(p_xmlGen.writeValueOf("Status", String.valueOf(status)));
                outputXML.append(p_xmlGen.closeOutputFile("NGOSeparateUserGroupPriviledges"));
            } catch (Exception e) {
            }

            // Throwing here replaces the return value, so the partly built XML is discarded
            // whenever a main code was set.
            if (mainCode != 0) {
                throw new JTSException(mainCode, szMainMessage);
            }
        }
        return outputXML.toString();
    }
}
