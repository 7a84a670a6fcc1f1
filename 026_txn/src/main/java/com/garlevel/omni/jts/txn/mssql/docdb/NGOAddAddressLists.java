/*
 * Creates address lists with their members by sending the request's AddressListMembers entries to
 * the PRTAddAddressLists stored procedure as one delimited character stream. It then returns an
 * XML document with the status and the lists the procedure reports. execute walks each
 * AddressListMembers element and, inside that element's bounds, each User element, writing values
 * separated by JTSConstant separator characters. The first result set supplies Status. Only a
 * non-negative status lets the second result set be read into AddressLists, while a negative one
 * adds an Error text from JTSDBError. SQL and parsing failures become JTSException codes after the
 * statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddAddressLists extends NGOServerInterface {

    public NGOAddAddressLists() {
    }

    @Override
    public String execute(Connection connection, XMLParser parserObject, XMLGenerator gen) throws JTSException {
        StringBuffer outputXml = null;
        CallableStatement cstmt = null;
        String subCode = null;

        int errorCode = 0;
        try {
            int userDBId = Integer.parseInt(parserObject.getValueOf("UserDBId"));
            int noOfAddressListMembers = parserObject.getNoOfFields("AddressListMembers");
            // The third parameter receives all of the encoded member data in one value.
            cstmt = connection.prepareCall("exec PRTAddAddressLists ?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);

            StringBuffer strBuffer = new StringBuffer();

            int startIndex = 0;
            int endIndex = 0;

            String addressListIndex = "";
            String addressListName = "";

            // Each search starts at the previous element's end index, so every pass moves past the
            // element read before it.
            for (int i = 0; i < noOfAddressListMembers; i++) {
                startIndex = parserObject.getStartIndex("AddressListMembers", endIndex, 0);
                endIndex = parserObject.getEndIndex("AddressListMembers", startIndex, 0);

                addressListIndex = parserObject.getValueOf("ListIndex", startIndex, endIndex);
                // Each list is laid out as ListIndex, Char255, ListName, Char248, then its users,
                // then Char246 to end the list.
                strBuffer.append(addressListIndex);
                strBuffer.append(JTSConstant.Char255);

                addressListName = parserObject.getValueOf("ListName", startIndex, endIndex);
                strBuffer.append(addressListName);
                strBuffer.append(JTSConstant.Char248);

                int noOfUser = parserObject.getNoOfFields("User", startIndex, endIndex);
                String objectType = "";
                String objectIndex = "";
                String objectName = "";

                // The user scan starts at the list's own start, and the list's end index is passed
                // as the limit of every user search, so the search stays inside this list.
                int userStartIndex = startIndex;
                int userEndIndex = startIndex;

                for (int c = 0; c < noOfUser; c++) {
                    userStartIndex = parserObject.getStartIndex("User", userEndIndex, endIndex);
                    userEndIndex = parserObject.getEndIndex("User", userStartIndex, endIndex);

                    objectType = "";
                    objectIndex = "";
                    objectName = "";

                    objectType = parserObject.getValueOf("ObjectType", userStartIndex, userEndIndex);

                    // Each user is written as ObjectType, Char255, ObjectIndex, Char255,
                    // ObjectName, Char252.
                    strBuffer.append(objectType);
                    strBuffer.append(JTSConstant.Char255);

                    objectIndex = parserObject.getValueOf("ObjectIndex", userStartIndex, userEndIndex);

                    strBuffer.append(objectIndex);
                    strBuffer.append(JTSConstant.Char255);

                    objectName = parserObject.getValueOf("ObjectName", userStartIndex, userEndIndex);

                    strBuffer.append(objectName);
                    strBuffer.append(JTSConstant.Char252);
                }
                // For example, one list with index 4 and name Sales and a single user gives 4,
                // Char255, Sales, Char248, then type, Char255, index, Char255, name, Char252, and
                // finally Char246.
                strBuffer.append(JTSConstant.Char246);
            }
            String str = "";
            // With no AddressListMembers the buffer is empty, and parameter 3 is bound as a
            // LONGVARCHAR null instead of an empty stream.
            if (strBuffer.toString().equals(str)) {
                cstmt.setNull(3, Types.LONGVARCHAR);
            } else {
                StringReader reader = new StringReader(strBuffer.toString());
                // The stream length passed is the character count of the built text.
                cstmt.setCharacterStream(3, reader, strBuffer.toString().length());
            }
            int queryTimeOutValue = ServerProperty.getReference().getQueryTimeout(parserObject.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(queryTimeOutValue);
            boolean execute;
            execute = cstmt.execute();
            outputXml = new StringBuffer(500);
            outputXml.append(gen.createOutputFile("NGOAddAddressLists"));

            ResultSet rs = null;
            String outputString = "";
            int status = 0;
            // Each row of the first result set appends its own Status element, and status keeps
            // the last row's value.
            rs = cstmt.getResultSet();

            if (rs != null) {
                while (rs.next()) {
                    status = rs.getInt(1);
                    outputXml.append(gen.writeValueOf("Status", String.valueOf(status)));
                }
            }

            String readString = null;
            rs = null;
            // The list result set is read only when the status is not negative and the procedure
            // returned a further result set.
            if ((status >= 0) && (cstmt.getMoreResults())) {
                rs = cstmt.getResultSet();
                outputXml.append("<AddressLists>" + "\n");
                while (rs.next()) {
                    outputXml.append("<AddressList>" + "\n");
                    outputXml.append(gen.writeValueOf("ListIndex", String.valueOf(rs.getInt(1))));
                    readString = rs.getString(2);
                    // ListName is trimmed unless the column is SQL NULL, in which case a null
                    // value is written.
                    outputXml.append(gen.writeValueOf("ListName", (rs.wasNull() == true) ? null : readString.trim()));
                    outputXml.append("</AddressList>" + "\n");
                }
                outputXml.append("</AddressLists>" + "\n");

                rs = null;
            }
            if (status < 0) {
                outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
            }
            outputXml.append(gen.closeOutputFile("NGOAddAddressLists"));

            readString = null;
            rs = null;
            // The statement is closed and cleared here, so the finally block does not close it a
            // second time.
            cstmt.close();
            cstmt = null;

        } catch (SQLException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1003;
            // With vendor code 0, a subCode is set only for SQL state 08S01. Any other state
            // leaves it null in the thrown JTSException.
            if (ex.getErrorCode() == 0) {
                if (ex.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlError = new JTSSQLError(ex.getSQLState());
                    subCode = sqlError.getMessage() + "(SQL State : " + ex.getSQLState() + ")";
                }
            } else {
                subCode = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            // -1012 covers numbers that fail to parse, such as a non-numeric UserDBId.
            errorCode = -1012;
        } catch (NullPointerException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errorCode = -1001;
        } catch (Exception exe) {
            DatabaseTransactionServer.errorlog.debug("", exe);
            errorCode = -1000;
            subCode = exe.toString();
        } catch (Error err) {
            // Errors map to -1000 without being logged.
            errorCode = -1000;
            subCode = err.toString();
        } finally {
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception exc) {
            }
            // A mapped error is thrown only after the statement is closed, so the return below
            // runs only on success, with outputXml built.
            if (errorCode != 0) {
                throw new JTSException(errorCode, subCode);
            }
        }

        return (outputXml.toString());
    }
}
