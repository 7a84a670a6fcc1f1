/*
 * Searches groups through the PRTSearchGroup stored procedure and returns them as XML. execute
 * binds nine filter, sort and paging inputs after the user id and host name, replacing empty or
 * out-of-range values with NULL or a default. It then registers three integer out parameters and a
 * cursor and runs the call under a per-cabinet timeout. A status of -50112 gives a zero-count
 * success reply; other negative statuses write Status and Error, and the rest write the counts and
 * a Groups list. Failures are mapped to codes in iReturnCode and raised as JTSException from the
 * finally block.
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

public class NGOSearchGroup extends NGOServerInterface {
    public String execute(Connection con, XMLParser sInputXML, XMLGenerator sOutputXML)
            throws JTSException {
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        ResultSet resultSet = null;

        short iOrderBy = -1;

        String sExpiryDateTime = null;

        String sGroupName = null;
        String sCreationDateTime = null;
        String sSortOrder = null;

        int iReturnCode = 0;
        String sErrMsg = null;

        try {
            // Inputs are bound by position to placeholders 1 to 11, and 12 to 15 are out
            // parameters, so the procedure's parameter order must match.
            cstmt = con.prepareCall("{call PRTSearchGroup(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

            int iUserDBId = Integer.parseInt(sInputXML.getValueOf("UserDBId"));
            cstmt.setInt(1, iUserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);

            String sGroupIndex = sInputXML.getValueOf("GroupIndex");
            // GroupIndex is parsed as a short into iOrderBy. Only a positive value is bound, so 0
            // or a negative number sends NULL. Text outside short range throws
            // NumberFormatException and gives -1012.
            if (sGroupIndex.equals(""))
                iOrderBy = -1;
            else
                iOrderBy = Short.parseShort(sGroupIndex);
            if (iOrderBy > 0)
                cstmt.setShort(3, iOrderBy);
            else
                cstmt.setNull(3, Types.SMALLINT);

            sGroupName = sInputXML.getValueOf("GroupName");
            // After convertToSQLString, each '*' is turned into '%', so "Adm*" is sent with '%' in
            // place of the asterisk.
            if (sGroupName.equals(""))
                cstmt.setNull(4, Types.CHAR);
            else
                cstmt.setString(4, sInputXML.convertToSQLString(sGroupName).replace('*', '%'));

            sCreationDateTime = sInputXML.getValueOf("CreationDateTime");
            if (sCreationDateTime.equals(""))
                cstmt.setNull(5, Types.CHAR);
            else
                cstmt.setString(5, sCreationDateTime);

            sExpiryDateTime = sInputXML.getValueOf("ExpiryDateTime");
            if (sExpiryDateTime.equals(""))
                cstmt.setNull(6, Types.CHAR);
            else
                cstmt.setString(6, sExpiryDateTime);

            String sParentGroupIndex = sInputXML.getValueOf("ParentGroupIndex");
            int iParentGroupIndex = -1;
            if (sParentGroupIndex.equals(""))
                iParentGroupIndex = -1;
            else
                iParentGroupIndex = Integer.parseInt(sParentGroupIndex);
            // Unlike GroupIndex, a parent index of 0 is bound; only the -1 used for an empty
            // field, or any other negative value, becomes NULL.
            if (iParentGroupIndex >= 0)
                cstmt.setInt(7, iParentGroupIndex);
            else
                cstmt.setNull(7, Types.INTEGER);

            String sOrderBy = sInputXML.getValueOf("OrderBy");
            // iOrderBy is reused here, so it is overwritten by OrderBy after the GroupIndex
            // binding.
            if (sOrderBy.equals(""))
                iOrderBy = -1;
            else
                iOrderBy = Short.parseShort(sOrderBy);
            if (iOrderBy > 0)
                cstmt.setShort(8, iOrderBy);
            else
                cstmt.setNull(8, Types.SMALLINT);

            sSortOrder = sInputXML.getValueOf("SortOrder");
            // Only the first character is sent, so "Desc" becomes "D"; an empty SortOrder defaults
            // to "A".
            if (sSortOrder.equals(""))
                cstmt.setString(9, String.valueOf('A'));
            else
                cstmt.setString(9, String.valueOf(sSortOrder.charAt(0)));

            String sStartFrom = sInputXML.getValueOf("StartFrom");
            int iStartFrom = -1;
            if (sStartFrom.equals(""))
                iStartFrom = -1;
            else
                iStartFrom = Integer.parseInt(sStartFrom);
            if (iStartFrom >= 0)
                cstmt.setInt(10, iStartFrom);
            else
                cstmt.setNull(10, Types.INTEGER);

            String sNoOfRecordsToFetch = sInputXML.getValueOf("NoOfRecordsToFetch");
            int sNoOfRecords = 0;
            if (sNoOfRecordsToFetch.equals(""))
                sNoOfRecords = -1;
            else
                sNoOfRecords = Integer.parseInt(sNoOfRecordsToFetch);
            // The requested count is capped at batchSize. With a batchSize of 100, a request for
            // 250 sends 100 and a request for 30 sends 30. An empty field becomes -1, stays below
            // the cap and is sent as NULL.
            int sRecordsToFetch = sNoOfRecords < DatabaseTransactionServer.batchSize ? sNoOfRecords : DatabaseTransactionServer.batchSize;
            if (sRecordsToFetch >= 0)
                cstmt.setInt(11, sRecordsToFetch);
            else
                cstmt.setNull(11, Types.INTEGER);

            cstmt.registerOutParameter(12, Types.INTEGER);
            cstmt.registerOutParameter(13, Types.INTEGER);
            cstmt.registerOutParameter(14, Types.INTEGER);
            // -10 is the Oracle REF CURSOR type
            cstmt.registerOutParameter(15, -10);

            int iQueryTimeout = ServerProperty.getReference().getQueryTimeout(
                    sInputXML.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(iQueryTimeout);
            cstmt.execute();

            // The out parameters are laid out differently from the folder search: 14 carries the
            // status, 13 the fetched count and 12 the total.
            iReturnCode = cstmt.getInt(14);
            int iRecordsFetched = 0, iTotalRecords = 0;

            iRecordsFetched = cstmt.getInt(13);
            iTotalRecords = cstmt.getInt(12);

            outputXML = new StringBuffer(500);
            outputXML.append(sOutputXML.createOutputFile("NGOSearchGroup"));

            if (iReturnCode < 0) {
                if (iReturnCode == -50112) // No Records found
                {
                    outputXML.append(sOutputXML.writeValueOf("Status", "0"));
                    outputXML.append(sOutputXML.writeValueOf("NoOfRecordsFetched", "0"));
                    outputXML.append(sOutputXML.writeValueOf("TotalNoOfRecords", "0"));
                    // iReturnCode is also what the finally block tests, so resetting it to 0 lets
                    // the no-records reply be returned instead of thrown.
                    iReturnCode = 0;
                } else {
                    outputXML.append(sOutputXML
                            .writeValueOf("Status", String.valueOf(iReturnCode)));
                    outputXML.append(sOutputXML.writeValueOf("Error", JTSDBError.getMessage(
                            iReturnCode, con, iUserDBId)));
                }
            } else {
                // On success the status and both counts are written before the Groups list.
                outputXML.append(sOutputXML.writeValueOf("Status", String.valueOf(iReturnCode)));
                outputXML.append(sOutputXML.writeValueOf("NoOfRecordsFetched", String
                        .valueOf(iRecordsFetched)));
                outputXML.append(sOutputXML.writeValueOf("TotalNoOfRecords", String
                        .valueOf(iTotalRecords)));

                resultSet = (ResultSet) cstmt.getObject(15);
                // A null cursor leaves out the Groups element entirely, so the reply holds only
                // the status and counts.
                if (resultSet != null) {
                    outputXML.append("<Groups>\n");
                    while (resultSet.next()) {
                        outputXML.append("<Group>\n");

                        // Cursor columns are read by position, so the procedure's column order
                        // must stay as read here.
                        outputXML.append(sOutputXML.writeValueOf("GroupIndex", String
                                .valueOf(resultSet.getShort(1))));
                        // Each wasNull check must come straight after its own getString, because
                        // it reports on the last column read; NULL columns are written as null and
                        // other values are trimmed.
                        sGroupName = resultSet.getString(2);
                        outputXML.append(sOutputXML.writeValueOf("GroupName", (resultSet
                                .wasNull() ? null : sGroupName.trim())));
                        sCreationDateTime = resultSet.getString(3);
                        outputXML.append(sOutputXML.writeValueOf("CreationDateTime", (resultSet
                                .wasNull() ? null : sCreationDateTime.trim())));
                        sExpiryDateTime = resultSet.getString(4);
                        outputXML.append(sOutputXML.writeValueOf("ExpiryDateTime", (resultSet
                                .wasNull() ? null : sExpiryDateTime.trim())));

                        String sPrivileges = resultSet.getString(5);
                        outputXML.append(sOutputXML.writeValueOf("Privileges", (resultSet
                                .wasNull() ? null : sPrivileges.trim())));

                        String sComment = resultSet.getString(6);
                        outputXML.append(sOutputXML.writeValueOf("Comment", (resultSet
                                .wasNull() ? null : sComment.trim())));

                        String sOwner = resultSet.getString(7);
                        outputXML.append(sOutputXML.writeValueOf("Owner", (resultSet.wasNull() ? null
                                : sOwner.trim())));

                        String sGroupType = resultSet.getString(8);
                        outputXML.append(sOutputXML.writeValueOf("GroupType", (resultSet
                                .wasNull() ? null : sGroupType.trim())));

                        // The parent index is read as a string, so its text is trimmed and passed
                        // on as it is.
                        String sGroupParentIndex = resultSet.getString(9);
                        outputXML.append(sOutputXML.writeValueOf("ParentGroupIndex", (resultSet
                                .wasNull() ? null : sGroupParentIndex.trim())));

                        outputXML.append("</Group>\n");

                    }
                    outputXML.append("</Groups>\n");
                    resultSet.close();
                }
            }

            outputXML.append(sOutputXML.closeOutputFile("NGOSearchGroup"));
        } // try
        catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iReturnCode = -1003;
            // When the driver gives no vendor error code, the message comes from JTSSQLError for
            // the SQL state with the state appended; otherwise the driver's message is kept.
            if (e.getErrorCode() == 0)
                sErrMsg = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " +
                        e.getSQLState() + ")";
            else
                sErrMsg = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // The NumberFormatException and NullPointerException handlers set only a code, so the
            // exception is thrown with a null message.
            iReturnCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iReturnCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iReturnCode = -1000;
            sErrMsg = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iReturnCode = -1000;
            sErrMsg = e.toString();
        } finally {
            try {
                // Close failures are swallowed so that they cannot hide the code already set.
                if (cstmt != null)
                    cstmt.close();
            } catch (Exception e) {
            }
            // A nonzero code here replaces the normal return with a JTSException carrying that
            // code and message.
            if (iReturnCode != 0)
                throw (new JTSException(iReturnCode, sErrMsg));
        }
        return outputXML.toString();
    }
}
