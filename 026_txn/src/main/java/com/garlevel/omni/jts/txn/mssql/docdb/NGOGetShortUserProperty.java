/*
 * Runs PRTGetShortUserProperty for a session and an optional list of user indexes, and writes the
 * users it returns into an NGOGetShortUserProperty output XML. The procedure's first result set
 * gives a status. When that status is not negative, the next two result sets are read in order:
 * first the users found, then the indexes not found. Any non-zero status also adds an Error
 * element. Exceptions become a main code and are rethrown as JTSException after the statement is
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

public class NGOGetShortUserProperty extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
        StringBuffer sOutputXML = null;
        CallableStatement cstmt = null;
        String sErrDesc = null;
        int nUserDBId = 0;
        int nMainCode = 0;
        try {
            nUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));

            String sUserInx = "";
            // Repeated UserIndex fields are joined with a comma after every value, so the inputs 3
            // and 7 give "3,7," for the procedure.
            int nNoOfColFlds = sXMLParser.getNoOfFields("UserIndex");
            if (nNoOfColFlds > 0) {
                StringBuffer buff = new StringBuffer();
                buff.append(sXMLParser.getFirstValueOf("UserIndex"));

                buff.append(",");
                // The first value was read with getFirstValueOf, so the loop starts at 1 and uses
                // getNextValueOf for the remaining fields.
                for (int impCnt = 1; impCnt < nNoOfColFlds; impCnt++) {
                    buff.append(sXMLParser.getNextValueOf("UserIndex"));
                    buff.append(",");
                }
                sUserInx = buff.toString();
            }
            cstmt = con.prepareCall("exec PRTGetShortUserProperty ?,?,?");
            cstmt.setInt(1, nUserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            // With no UserIndex fields, sUserInx is still the initial empty literal, so parameter
            // 3 is sent as SQL NULL of type CHAR.
            if (sUserInx != "") {
                cstmt.setString(3, sUserInx);
            } else {
                cstmt.setNull(3, java.sql.Types.CHAR);
            }
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(queryTimeout);

            cstmt.execute();
            int nStatus = 0;

            sOutputXML = new StringBuffer(500);
            sOutputXML.append(sXMLGen.createOutputFile("NGOGetShortUserProperty"));

            // Process First Resultset only containing status
            ResultSet rTemp = cstmt.getResultSet();
            // Status is written only when the first result set has a row; otherwise nStatus stays
            // 0 and no Status element is output.
            if (rTemp != null && rTemp.next()) {
                nStatus = rTemp.getInt(1);
                sOutputXML.append(sXMLGen.writeValueOf("Status", String.valueOf(nStatus)));
            }

            // Process Second Resultset containing the found users
            if (nStatus >= 0) {
                if (cstmt.getMoreResults()) {
                    rTemp = cstmt.getResultSet();
                    sOutputXML.append("<Users>\n");

                    while (rTemp.next()) {
                        sOutputXML.append("<User>\n");
                        // UserIndex is read as a short and written in decimal. PersonalName and
                        // FamilyName map NULL to an empty string, while Name is trimmed directly.
                        sOutputXML.append(sXMLGen.writeValueOf("UserIndex", String.valueOf(rTemp.getShort(1))));
                        sOutputXML.append(sXMLGen.writeValueOf("Name", rTemp.getString(2).trim()));
                        String sPersonalName = rTemp.getString(3);
                        sOutputXML.append(sXMLGen.writeValueOf("PersonalName", rTemp.wasNull() ? "" : sPersonalName.trim()));
                        String sFamilyName = rTemp.getString(4);
                        sOutputXML.append(sXMLGen.writeValueOf("FamilyName", rTemp.wasNull() ? "" : sFamilyName.trim()));
                        sOutputXML.append("</User>\n");
                    }
                    sOutputXML.append("</Users>\n");
                }
            }

            // Process Resultset containing user not found
            if (nStatus >= 0) {
                // Each row of the third result set adds one UserNotFound element carrying an index
                // that the procedure did not match.
                if (cstmt.getMoreResults()) {
                    rTemp = cstmt.getResultSet();

                    while (rTemp.next()) {
                        sOutputXML.append(sXMLGen.writeValueOf("UserNotFound", String.valueOf(rTemp.getInt(1))));
                    }
                }
            }

            // The test is for any non-zero status, not only a negative one, so a positive status
            // also gets an Error message after the user data.
            if (nStatus != 0) {
                sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, nUserDBId)));
            }

            sOutputXML.append(sXMLGen.closeOutputFile("NGOGetShortUserProperty"));


            // Closing and nulling cstmt here stops the finally block from closing it a second
            // time.
            cstmt.close();
            cstmt = null;
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1003;
            // An error code of 0 means the driver gave no vendor code, so the message is built
            // from the SQL state instead.
            if (e.getErrorCode() == 0) {
                sErrDesc = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                sErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1000;
            sErrDesc = e.toString();
        } catch (Error e) {
            nMainCode = -1000;
            sErrDesc = e.toString();
        } finally {
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception e) {
            }
            // This is reached after any caught exception, so the method either returns the
            // complete XML or throws.
            if (nMainCode != 0) {
                throw new JTSException(nMainCode, sErrDesc);
            }
        }
        return sOutputXML.toString();
    }
}
