/*
 * Looks up reminders chosen by a list of reminder indexes through the PRTGetRemindersForMail
 * stored procedure and writes each row of the returned cursor as a Reminder element in an XML
 * reply. The request's indexes are parsed, joined into one parenthesised, comma-separated string
 * and passed as a single parameter. The integer status from the fourth parameter decides whether
 * the cursor is read. SQL, parse and other failures are mapped to status codes, and the finally
 * block throws them as a JTSException once the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOGetRemindersForMail extends NGOServerInterface {

    public NGOGetRemindersForMail() {
    }

    /**
     * Reads UserDBId, any number of ReminderIndex fields and CabinetName from the request. All
     * values in the reply are written as trimmed strings.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator xmlGen) throws JTSException {
        CallableStatement callStmt = null;
        String nwMessage = null;
        StringBuffer outputXmlString = null;
        ResultSet rs = null;
        String strObj = null;
        int nwStatus = 0;
        int userDBId = 0;
        int noOfReminderIndexes = 0;
        StringBuffer remIndexList = null;

        try {
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
        	// The field count drives the index loop below. A count of 0 leaves remIndexList null,
        	// so parameter 3 is bound as NULL.
        	noOfReminderIndexes = parser.getNoOfFields("ReminderIndex");

            callStmt = con.prepareCall("{call PRTGetRemindersForMail(?,?,?,?,?,?)}");
            callStmt.setInt(1, userDBId);
            callStmt.setString(2, DatabaseTransactionServer.hostName);
            if (noOfReminderIndexes > 0) {
                remIndexList = new StringBuffer(255);
                remIndexList.append("(");
                // Each index is trimmed and parsed as an int before it is appended, so " 007 "
                // becomes 7. A non-numeric index throws NumberFormatException and ends with status
                // -1012.
                remIndexList.append(Integer.parseInt(parser.getFirstValueOf("ReminderIndex").trim()));
                remIndexList.append(",");
                // The first value comes from getFirstValueOf and the rest from getNextValueOf, so
                // the loop starts at 1 to read exactly the counted number of values.
                for(int iCount = 1; iCount < noOfReminderIndexes; iCount++) {
                    remIndexList.append(Integer.parseInt(parser.getNextValueOf("ReminderIndex").trim()));
                    remIndexList.append(",");
                }
                // Closing with -1 after the trailing comma keeps the list well formed. For
                // example, indexes 5 and 9 give "(5,9,-1)".
                remIndexList.append("-1");
                remIndexList.append(")");
            }
        	if (remIndexList == null || remIndexList.length() == 0)
        		callStmt.setNull(3, Types.CHAR);
        	else
        		callStmt.setString(3, remIndexList.toString());
        	callStmt.registerOutParameter(4, Types.INTEGER);
            callStmt.registerOutParameter(5, OracleTypes.CHAR);
            callStmt.registerOutParameter(6, OracleTypes.CURSOR);

            callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            callStmt.execute();

            // The status can only be read after execute.
            nwStatus = callStmt.getInt(4);

            // BEGIN: PREPARE TO SEND OUTPUT TO CLIENT
            outputXmlString = new StringBuffer(500);
            outputXmlString.append(xmlGen.createOutputFile("NGOGetRemindersForMail"));
            // Status is written before its sign is checked, so it appears whether the Error
            // element or the Reminders element follows.
            outputXmlString.append(xmlGen.writeValueOf("Status", String.valueOf(nwStatus)));
            if (nwStatus < 0) { // some error has occured
                outputXmlString.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(nwStatus, con, userDBId)));
            }
            // BEGIN: if the ResultSet CURSOR is opened
            else if ((rs = (ResultSet) callStmt.getObject(6)) != null) { // enter this if block only if the result set cursor is open
                    outputXmlString.append("<Reminders>\n");
                    while (rs.next()) {
                        outputXmlString.append("<Reminder>\n");

                        strObj = rs.getString(1);
                        // Every column here is read with getString, so a null numeric column gives
                        // a null value rather than the 0 that getInt would return.
                        outputXmlString.append(xmlGen.writeValueOf("ReminderIndex", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(2);
                        outputXmlString.append(xmlGen.writeValueOf("UserIndex", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(3);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentIndex", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(4);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentName", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(5);
                        outputXmlString.append(xmlGen.writeValueOf("ReminderDateTime", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(6);
                        outputXmlString.append(xmlGen.writeValueOf("Comment", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(7);
                        outputXmlString.append(xmlGen.writeValueOf("SetByUser", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(8);
                        outputXmlString.append(xmlGen.writeValueOf("InformMode", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(9);
                        outputXmlString.append(xmlGen.writeValueOf("UserName", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(10);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentType", rs.wasNull() ? null : strObj.trim()));
                        // Column 11 is tested directly, and a null becomes the text "null#".
                        // Column 12 is then appended through concatenation, so "3" and "7" give
                        // "3#7".
                        String isPrefix = rs.getString(11);
                        isPrefix = (isPrefix == null) ? "null#" : isPrefix + "#";
                        isPrefix += rs.getString(12);
                        // At this point wasNull reflects column 12, the last one read, so a null
                        // column 12 writes null for the whole ISIndex.
                        outputXmlString.append(xmlGen.writeValueOf("ISIndex", rs.wasNull() ? null : isPrefix.trim()));
                        strObj = rs.getString(13);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentSize", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(14);
                        outputXmlString.append(xmlGen.writeValueOf("NoOfPages", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(15);
                        outputXmlString.append(xmlGen.writeValueOf("CreatedByAppName", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(16);
                        outputXmlString.append(xmlGen.writeValueOf("VersionNo", rs.wasNull() ? null : strObj.trim()));

                        outputXmlString.append("</Reminder>\n");
                    } // while
                    outputXmlString.append("</Reminders>\n");

                    rs.close();
                    rs = null;
                    strObj = null;
            } // if (( rs = ( ResultSet ) callStmt.getObject( 6 ) ) != null )
            outputXmlString.append(xmlGen.closeOutputFile("NGOGetRemindersForMail"));
            // END: PREPARE TO SEND OUTPUT TO CLIENT

            if (rs != null) {
                rs.close();
                rs = null;
            }
        } // try closed
        catch (SQLException sqlEx) {
            // The SQLException mapping matches the pending-reminders transaction: a vendor code of
            // 0 falls back to the SQLState text.
            DatabaseTransactionServer.errorlog.debug("", sqlEx);
            nwStatus = -1003;
            if (sqlEx.getErrorCode() == 0) {
                nwMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
            } else
                nwMessage = sqlEx.getMessage();
        } catch (NumberFormatException numEx) {
            DatabaseTransactionServer.errorlog.debug("", numEx);
            nwStatus = -1012;
        } catch (NullPointerException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            nwStatus = -1001;
        } // catch
        catch (Exception ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            nwStatus = -1000;
            nwMessage = ex.toString();
        } // catch
        catch (Error err) {
            DatabaseTransactionServer.errorlog.debug("", err);
            nwStatus = -1000;
            nwMessage = err.toString();
        } // catch
        finally {
            try {
                // Close failures are swallowed so the status exception below is the one that
                // leaves the method.
                if (callStmt != null)
                    callStmt.close();
            } catch (Exception e) {}
            if (nwStatus != 0) {
                throw new JTSException(nwStatus, nwMessage);
            }
        } // finally

        // This line is reached only when the status is 0 and outputXmlString has been fully built.
        return outputXmlString.toString();
    }
}
