/*
 * Sets MinSpecialCharCount in PDBUserConfig for every row of that table. The caller must pass
 * PRTCheckUser and a group 2 membership check. Then the value is written, read back and returned
 * as SpecialCharacterCount. Status and the closing tag are appended in the finally block, so they
 * follow either the Error element or the value.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOSetSpecialCharacterCount extends NGOServerInterface {

    public NGOSetSpecialCharacterCount() {
    }

    /**
     * Returns the NGOSetSpecialCharacterCount reply. Failures are logged and rethrown as a
     * JTSException with a numeric code.
     */
    public String execute(Connection dbCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
        StringBuffer sbXmlOut = null;
        CallableStatement proc = null;
        String msg = null;
        ResultSet rsSpecialCharCheck = null;
        Statement stmt = null;
        int jtsErrCode = 0;
        int iStatus = 0;
        try {
            proc = dbCon.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
            int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            String specialCharacterCount = xmlParser.getValueOf("SpecialCharacterCount").trim();
            // A blank value means 0. A non-numeric value or one outside the short range, such as
            // "abc" or "40000", throws NumberFormatException and ends with code -1012. This
            // happens before the procedure is executed, so bad input never reaches the database.
            short numSpecialCharacters = specialCharacterCount.equals("") ? 0 : Short.parseShort(specialCharacterCount);
            proc.setInt(1, userDBId);
            proc.setString(2, DatabaseTransactionServer.hostName);
            proc.registerOutParameter(3, Types.INTEGER);
            proc.registerOutParameter(4, Types.INTEGER);
            proc.registerOutParameter(5, Types.INTEGER);
            proc.execute();
            // Output 3 is the user index used in the membership query and output 5 the status.
            // Output 4 is not read.
            int userIndex = proc.getInt(3);
            iStatus = proc.getInt(5);
            sbXmlOut = new StringBuffer(100);
            sbXmlOut.append(xmlGen.createOutputFile("NGOSetSpecialCharacterCount"));
            stmt = dbCon.createStatement();
            if (iStatus == 0) {
                // only members of group 2 may change the setting
                String Query = new StringBuffer().append("SELECT UserIndex FROM PDBGroupMember WHERE UserIndex = ").append(userIndex).append(" AND GroupIndex = ").append(2).toString();
                rsSpecialCharCheck = stmt.executeQuery(Query);
                if (!rsSpecialCharCheck.next()) {
                    // A user who passed PRTCheckUser but has no matching PDBGroupMember row gets
                    // status -50012, which is reported through JTSDBError like a procedure error.
                    iStatus = -50012;
                } else {
                    rsSpecialCharCheck.close();
                }
            }
            if (iStatus < 0) {
                sbXmlOut.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, dbCon, userDBId)));
            } else {
                // There is no WHERE clause, so every PDBUserConfig row is set to the same count.
                stmt.executeUpdate(new StringBuffer().append("Update PDBUserConfig set MinSpecialCharCount = ").append(numSpecialCharacters).toString());
                // The reply shows the value read back from the table. If PDBUserConfig has no
                // rows, the requested number is returned instead.
                rsSpecialCharCheck = stmt.executeQuery(" SELECT MinSpecialCharCount FROM PDBUserConfig ");
                if (rsSpecialCharCheck.next()) {
                    numSpecialCharacters = rsSpecialCharCheck.getShort(1);
                }
                sbXmlOut.append(xmlGen.writeValueOf("SpecialCharacterCount", String.valueOf(numSpecialCharacters)));
            }
        } catch (SQLException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1003;
            // With no vendor error code the message is built from the SQL state through
            // JTSSQLError. Otherwise the driver's own text is used.
            if (ne.getErrorCode() == 0) {
                JTSSQLError jtssqlerror = new JTSSQLError(ne.getSQLState());
                msg = new StringBuffer().append(jtssqlerror.getMessage()).append("(SQL State : ").append(ne.getSQLState()).append(")").toString();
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
                if (rsSpecialCharCheck != null) {
                    rsSpecialCharCheck.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (proc != null) {
                    proc.close();
                }
                // Exceptions while closing or writing the tail are ignored, so the error code
                // already set is the one thrown.
                sbXmlOut.append(xmlGen.writeValueOf("Status", String.valueOf(iStatus)));
                sbXmlOut.append(xmlGen.closeOutputFile("NGOSetSpecialCharacterCount"));
            } catch (Exception e) {
            }
            if (jtsErrCode != 0) {
                throw new JTSException(jtsErrCode, msg);
            }
        }
        return sbXmlOut.toString();
    }
}
