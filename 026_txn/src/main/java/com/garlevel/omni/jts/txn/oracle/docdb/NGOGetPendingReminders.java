/*
 * Reads paging, filter and flag values from the request XML and binds them to the twenty-two
 * parameters of PRTGetPendingReminders, turning every empty request value into SQL NULL so the
 * procedure applies only the filters the client sent. After execution, three integer out
 * parameters give the status, the fetched count and the total count, and the cursor parameter
 * supplies the reminder rows. A count-only request, or any negative status, stops before the
 * cursor is opened, and the not-found status is reported as an empty success. Parse, SQL and other
 * failures become numeric status codes, and the statement is closed before those codes are thrown.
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

/**
 * Server transaction that pages through pending reminders with the PRTGetPendingReminders
 * procedure and writes them as XML. Every exception path ends in a JTSException thrown from the
 * finally block.
 */
public class NGOGetPendingReminders extends NGOServerInterface {
    public NGOGetPendingReminders() {
    }

    /**
     * UserDBId must parse as an int, otherwise the call ends with status -1012. Errors reported by
     * the procedure through its status go into the reply instead. Only the catch blocks make this
     * method throw.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator xmlGen) throws JTSException {
        CallableStatement callStmt = null;
        String nwMessage = null;
        StringBuffer outputXmlString = null;

        // COMMON DECLARATIONS
        int nwStatus = 0;
        int userDBId = 0;
        char getAllPendingReminders = '\0';
        String inputValue = null;
        // COMMON DECLARATIONS

        // BEGIN: GETPENDINGREMINDERS SPECIFIC INPUT DECLARATIONS
        String remDateTime = null;
        int lastReminderIndex = 0; // Index of the last reminder fetched earlier
        int noOfRecords = 0;
        int noOfRecordsToFetch = 0; // The no. of records which the client wants to fetch at one time
        int noOfRecordsFetched = 0;
        int totalNoOfRecords = 0;
        char sortOrder = '\0';
        short filterByUserIndex = (short)0; // If passed, then reminders will be selected only for this user
        char filterByDocType = '\0'; // If this is passed, reminders will be selected only for this document type
        int filterByDocIndex = 0; // If passed along with a doctype, then reminders will be selected only for this document
        // This default is kept when RightsFlag is empty, so parameter 20 is never bound to NULL.
        char rightsFlag = 'Y';
        String strNoOfRecordsToFetch = "", strFilterByUserIndex = "", strLastReminderIndex = "";
        char reminderCountOnly = 'N';
        // END: GETPENDINGREMINDERS SPECIFIC INPUT DECLARATIONS

        try {
            // BEGIN: GETPENDINGREMINDERS INPUT FROM CLIENT
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            remDateTime = parser.getValueOf("CurrentDateTime");
            strLastReminderIndex = parser.getValueOf("LastReminderIndex");
            // An empty index gives 0, which is later bound as SQL NULL rather than as the number
            // 0; a non-numeric index goes to the NumberFormatException catch.
            lastReminderIndex = strLastReminderIndex.equals("") ? 0 : Integer.parseInt(strLastReminderIndex);
            strNoOfRecordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
            noOfRecordsToFetch = strNoOfRecordsToFetch.equals("") ? 0 : Integer.parseInt(strNoOfRecordsToFetch);
            // The page size is the smaller of the requested count and the server batch size. For
            // example, a request of 500 with a batchSize of 100 binds 100. An empty or negative
            // request is not greater than 0, so it is bound as NULL.
            noOfRecords = noOfRecordsToFetch < DatabaseTransactionServer.batchSize ? noOfRecordsToFetch : DatabaseTransactionServer.batchSize;
            inputValue = parser.getValueOf("GetAllForUser");
            // Only the first character of each one-letter flag is kept, so "Yes" sends "Y". An
            // empty value leaves '\0', which later selects the NULL binding.
            getAllPendingReminders = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("SortOrder");
            sortOrder = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            strFilterByUserIndex = parser.getValueOf("UserIndex");
            // UserIndex is parsed as a short, so a value outside the short range throws
            // NumberFormatException and ends with status -1012. Zero or negative values are later
            // bound as NULL.
            filterByUserIndex = strFilterByUserIndex.equals("") ? (short)0 : Short.parseShort(strFilterByUserIndex);
            inputValue = parser.getValueOf("DocumentType");
            filterByDocType = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("DocumentIndex");
            filterByDocIndex = inputValue.equals("") ? 0 : Integer.parseInt(inputValue);
            inputValue = parser.getValueOf("InformMode");
            char informModeFlag = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("ReminderCountOnly");
            reminderCountOnly = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            // Any value other than Y or N in either case, including an empty one, is turned into
            // 'N' here.
            if (reminderCountOnly != 'N' && reminderCountOnly != 'n' && reminderCountOnly != 'Y' && reminderCountOnly != 'y')
                reminderCountOnly = 'N';
            inputValue = parser.getValueOf("ReminderType");
            char reminderType = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("MailFlag");
            char mailFlag = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("FaxFlag");
            char faxFlag = inputValue.equals("") ? '\0' : inputValue.charAt(0);
            inputValue = parser.getValueOf("RightsFlag");
            rightsFlag = inputValue.equals("") ? 'Y' : inputValue.charAt(0);
            // The date is taken as given, without trimming or validation, and only its emptiness
            // is checked before binding.
            String lastReminderDate = parser.getValueOf("LastReminderDate");
            // END: GETPENDINGREMINDERS INPUT FROM CLIENT

            callStmt = con.prepareCall("{call PRTGetPendingReminders(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            callStmt.setInt(1, userDBId);
            // The host name of this server goes to the procedure with every call.
            callStmt.setString(2, DatabaseTransactionServer.hostName);
            if (remDateTime.equals(""))
                callStmt.setNull(3, Types.CHAR);
            else
                callStmt.setString(3, remDateTime);
            if (lastReminderIndex > 0)
                callStmt.setInt(4, lastReminderIndex);
            else
                callStmt.setNull(4, Types.INTEGER);
            if (noOfRecords > 0)
                callStmt.setInt(5, noOfRecords);
            else
                callStmt.setNull(5, Types.INTEGER);
            if (getAllPendingReminders == '\0')
                callStmt.setNull(6, Types.CHAR);
            else
                callStmt.setString(6, String.valueOf(getAllPendingReminders));
            if (sortOrder == '\0')
                callStmt.setNull(7, Types.CHAR);
            else
                callStmt.setString(7, String.valueOf(sortOrder));
            if (filterByUserIndex > 0)
                callStmt.setShort(8, filterByUserIndex);
            else
                callStmt.setNull(8, Types.SMALLINT);
            if (filterByDocType == '\0')
                callStmt.setNull(9, Types.CHAR);
            else
                callStmt.setString(9, String.valueOf(filterByDocType));
            // Only exactly 0 means no document filter here, so a negative document index is passed
            // to the procedure unchanged, unlike the index and count inputs above.
            if (filterByDocIndex == 0)
                callStmt.setNull(10, Types.INTEGER);
            else
                callStmt.setInt(10, filterByDocIndex);
            if (informModeFlag != '\0')
                callStmt.setString(11, String.valueOf(informModeFlag));
            else
                callStmt.setNull(11, Types.CHAR);
            if (reminderCountOnly != '\0')
                callStmt.setString(12, String.valueOf(reminderCountOnly));
            else
                callStmt.setNull(12, Types.CHAR);
            callStmt.registerOutParameter(13, Types.INTEGER);
            callStmt.registerOutParameter(14, Types.INTEGER);
            callStmt.registerOutParameter(15, Types.INTEGER);
            callStmt.registerOutParameter(16, OracleTypes.CURSOR);
            if (reminderType != '\0')
                callStmt.setString(17, String.valueOf(reminderType));
            else
                callStmt.setNull(17, Types.CHAR);
            if (mailFlag != '\0')
                callStmt.setString(18, String.valueOf(mailFlag));
            else
                callStmt.setNull(18, Types.CHAR);
            if (faxFlag != '\0')
                callStmt.setString(19, String.valueOf(faxFlag));
            else
                callStmt.setNull(19, Types.CHAR);
            callStmt.setString(20, String.valueOf(rightsFlag));
            if (lastReminderDate.equals("")) {
                callStmt.setNull(21, Types.CHAR);
            } else {
                // Append a space at the end of it.
                lastReminderDate += " ";
                callStmt.setString(21, lastReminderDate);
            }
            // The full FlatReminderAlso text is passed through, not just its first character.
            String listToTraverse = parser.getValueOf("FlatReminderAlso");
            if (listToTraverse.equals(""))
                callStmt.setNull(22, Types.CHAR);
            else
                callStmt.setString(22, listToTraverse);

            // The query timeout is looked up per cabinet, using the CabinetName from the request.
            callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            callStmt.execute();

            ResultSet rs = null;
            Integer intObj = null;
            String strObj = null;
            Float floatObj = null;
            // Out parameters can only be read after execute. All three are read before the status
            // is checked, so the counts are available in both branches.
            nwStatus = callStmt.getInt(13);
            noOfRecordsFetched = callStmt.getInt(14);
            totalNoOfRecords = callStmt.getInt(15);

            // BEGIN: PREPARE TO SEND OUTPUT TO CLIENT
            outputXmlString = new StringBuffer(500);
            outputXmlString.append(xmlGen.createOutputFile("NGOGetPendingReminders"));
            if (nwStatus < 0) { // some error has occured
                // Not-found is written as status 0 with both counts 0 and no Reminders element, so
                // the client sees an empty page rather than an error.
                if (nwStatus == -50112) { // RECORDS_NOT_FOUND
                    outputXmlString.append(xmlGen.writeValueOf("Status", "0"));
                    outputXmlString.append(xmlGen.writeValueOf("NoOfRecordsFetched", "0"));
                    outputXmlString.append(xmlGen.writeValueOf("TotalNoOfRecords", "0"));
                } else {
                    outputXmlString.append(xmlGen.writeValueOf("Status", String.valueOf(nwStatus)));
                    // The error text is looked up for the status code using the same connection
                    // and user id.
                    outputXmlString.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(nwStatus, con, userDBId)));
                }
            } else {
                outputXmlString.append(xmlGen.writeValueOf("Status", String.valueOf(nwStatus)));
                outputXmlString.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
                outputXmlString.append(xmlGen.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
                // For a count-only request, only the status and the two counts are written, and
                // the cursor parameter is never fetched.
                if (reminderCountOnly == 'Y' || reminderCountOnly == 'y') { // Do nothing
                }
                // BEGIN: if the ResultSet CURSOR is opened
                else if ((rs = (ResultSet)callStmt.getObject(16)) != null) { // enter this if block only if the result set cursor is open
                    outputXmlString.append("<Reminders>\n");
                    // Each cursor row becomes one Reminder element, and the loop ends when next
                    // returns false.
                    while (rs.next()) {
                        outputXmlString.append("<Reminder>\n");

                        // getInt and getFloat return 0 for SQL NULL. Null numeric
                        // columns therefore appear as 0, or 0.0 for VersionNo, not as null.
                        intObj = rs.getInt(1);
                        outputXmlString.append(xmlGen.writeValueOf("ReminderIndex", String.valueOf(intObj)));
                        intObj = rs.getInt(2);
                        outputXmlString.append(xmlGen.writeValueOf("UserIndex", String.valueOf(intObj)));
                        intObj = rs.getInt(3);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(intObj)));
                        strObj = rs.getString(4);
                        // For string columns, wasNull is checked right after getString on the same
                        // column. A null column is written as null, and any other value is trimmed
                        // of surrounding spaces.
                        outputXmlString.append(xmlGen.writeValueOf("DocumentName", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(5);
                        outputXmlString.append(xmlGen.writeValueOf("ReminderDateTime", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(6);
                        outputXmlString.append(xmlGen.writeValueOf("Comment", rs.wasNull() ? null : strObj.trim()));
                        intObj = rs.getInt(7);
                        outputXmlString.append(xmlGen.writeValueOf("SetByUser", String.valueOf(intObj)));
                        strObj = rs.getString(8);
                        outputXmlString.append(xmlGen.writeValueOf("InformMode", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(9);
                        outputXmlString.append(xmlGen.writeValueOf("UserName", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(10);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentType", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(11);
                        // ISIndex joins columns 11 and 12 with '#', and string concatenation turns
                        // a null part into the text "null". For example, "12" and a null column 12
                        // give "12#null".
                        String isIndex = (rs.wasNull() ? null : strObj.trim()) + "#";
                        strObj = rs.getString(12);
                        outputXmlString.append(xmlGen.writeValueOf("ISIndex", isIndex + (rs.wasNull() ? null : strObj.trim())));
                        strObj = rs.getString(13);
                        outputXmlString.append(xmlGen.writeValueOf("DocumentSize", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(14);
                        outputXmlString.append(xmlGen.writeValueOf("NoOfPages", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(15);
                        outputXmlString.append(xmlGen.writeValueOf("CreatedByAppName", rs.wasNull() ? null : strObj.trim()));
                        floatObj = rs.getFloat(16);
                        // VersionNo comes from String.valueOf on a float, so a stored version of 1
                        // is written as "1.0".
                        outputXmlString.append(xmlGen.writeValueOf("VersionNo", String.valueOf(floatObj)));
                        strObj = rs.getString(17);
                        outputXmlString.append(xmlGen.writeValueOf("ReminderType", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(18);
                        outputXmlString.append(xmlGen.writeValueOf("MailFlag", rs.wasNull() ? null : strObj.trim()));
                        strObj = rs.getString(19);
                        outputXmlString.append(xmlGen.writeValueOf("FaxFlag", rs.wasNull() ? null : strObj.trim()));

                        outputXmlString.append("</Reminder>\n");
                    } // while
                    outputXmlString.append("</Reminders>\n");

                    // The cursor is closed here only on the normal path.
                    rs.close();
                    rs = null;
                    inputValue = null;
                } // if (( rs = ( ResultSet ) callStmt.getObject( 16 ) ) != null )
            }
            outputXmlString.append(xmlGen.closeOutputFile("NGOGetPendingReminders"));
            // The procedure status is already written into the XML, so it is not rethrown.
            nwStatus = 0;
            // END: PREPARE TO SEND OUTPUT TO CLIENT

            inputValue = null;
            rs = null;
        } // try closed
        catch (SQLException sqlEx) {
            // Each catch logs the throwable through errorlog.debug and then sets the status that
            // the finally block checks.
            DatabaseTransactionServer.errorlog.debug("", sqlEx);
            nwStatus = -1003;
            // An error code of 0 means the driver gave no vendor code. The message is then built
            // from the SQLState through JTSSQLError, with the state appended in parentheses.
            if (sqlEx.getErrorCode() == 0) {
                nwMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
            } else
                nwMessage = sqlEx.getMessage();
        } catch (NumberFormatException numEx) {
            DatabaseTransactionServer.errorlog.debug("", numEx);
            // Any parse of a request number lands here, and nwMessage stays null for this code.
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
                // Exceptions from close are ignored so they cannot replace the status exception
                // thrown below.
                if (callStmt != null)
                    callStmt.close();
            } catch (Exception e) {
            }

            // Any non-zero nwStatus set by a catch becomes a JTSException here, and no XML is
            // returned.
            if (nwStatus != 0) {
                throw new JTSException(nwStatus, nwMessage);
            }
        } // finally

        // This line is reached only when the status is 0, which happens only after the try block
        // has completed and built outputXmlString.
        return outputXmlString.toString();
    }
}
