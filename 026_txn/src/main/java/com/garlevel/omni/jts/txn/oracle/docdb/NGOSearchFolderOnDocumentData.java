/*
 * Runs a paged folder search through the PRTSearchFolderOnDocumentData stored procedure and turns
 * the returned cursor into an XML reply. execute reads request fields from the parser and turns
 * each into one of eleven input parameters; empty values mostly become SQL NULL or a default. It
 * then registers four out parameters and runs the call under a query timeout looked up for the
 * request's cabinet. The status out parameter decides whether the reply gets a Results block, a
 * zero-count reply or an Error element. Each caught failure is mapped to a numeric code and
 * rethrown as JTSException from the finally block after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class NGOSearchFolderOnDocumentData extends NGOServerInterface {
    /**
     * Returns the reply text only when no exception was caught; otherwise the finally block throws
     * before the return line is reached.
     */
    public String execute(Connection con, XMLParser sInputXML, XMLGenerator sOutputXML)
            throws JTSException {
        int returnCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        ResultSet resultSet = null;
        try {
            // Placeholders 1 to 11 are inputs bound below and 12 to 15 are out parameters;
            // everything is bound by position, so this order must match the procedure's signature.
            cstmt = con.prepareCall("{call PRTSearchFolderOnDocumentData(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
            // is reported as code -1012.
            int iUserDBId = Integer.parseInt(sInputXML.getValueOf("UserDBId"));
            cstmt.setInt(1, iUserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);

            // With no DataDefIndex fields, parameter 3 is sent as NULL instead of an empty list.
            int iNoOfDataDefIndex = sInputXML.getNoOfFields("DataDefIndex");

            if (iNoOfDataDefIndex > 0) {
                outputXML = new StringBuffer(255);
                while (iNoOfDataDefIndex > 0) {
                    // Each value is followed by '#', so the values 5 and 9 give "5#9#", trailing
                    // separator included.
                    outputXML.append(sInputXML.getNextValueOf("DataDefIndex"));
                    outputXML.append("#");
                    iNoOfDataDefIndex--;
                }
                cstmt.setString(3, outputXML.toString());
            } else {
                cstmt.setNull(3, Types.VARCHAR);
            }

            String sIncludeExcludeFlag = sInputXML.getValueOf("IncludeExcludeFlag");

            // An empty flag is sent as NULL rather than as an empty string; parameters 6, 8 and 10
            // follow the same rule.
            if (sIncludeExcludeFlag.equals(""))
                cstmt.setNull(4, Types.CHAR);
            else
                cstmt.setString(4, sIncludeExcludeFlag);

            int iNoOfLookinFolderIndex =
                    sInputXML.getNoOfFields("LookInFolder");

            if (iNoOfLookinFolderIndex > 0) {
                outputXML = new StringBuffer(255);
                outputXML.append("(");
                // The first folder is followed by a comma, and the loop adds the rest, each with
                // its own comma, so the -2 always closes a valid list. For folders 10 and 20 the
                // count starts at 2, one pass runs, and the result is "(10,20,-2)"; a single
                // folder 10 gives "(10,-2)".
                outputXML.append(sInputXML.getFirstValueOf("LookInFolder"));
                outputXML.append(",");
                while (iNoOfLookinFolderIndex > 1) {
                    outputXML.append(sInputXML.getNextValueOf("LookInFolder"));
                    outputXML.append(",");
                    iNoOfLookinFolderIndex--;
                }
                // "-2" is dummy integer.
                outputXML.append("-2");
                outputXML.append(")");
                cstmt.setString(5, outputXML.toString());
            } else {
                cstmt.setNull(5, Types.VARCHAR);
            }

            String sIncludeSubFolder = sInputXML.getValueOf("IncludeSubFolder");
            if (sIncludeSubFolder.equals(""))
                cstmt.setNull(6, Types.CHAR);
            else
                cstmt.setString(6, sIncludeSubFolder);

            // Codes 1 to 11 choose a sort column name; any other number falls back to FolderIndex.
            // An empty or non-numeric OrderBy throws NumberFormatException and gives -1012.
            switch (Integer.parseInt(sInputXML.getValueOf("OrderBy").trim())) {
                case 1:
                    cstmt.setString(7, "FolderIndex");
                    break;
                case 2:
                    cstmt.setString(7, "Name");
                    break;
                case 3:
                    cstmt.setString(7, "Owner");
                    break;
                case 4:
                    cstmt.setString(7, "CreatedDatetime");
                    break;
                case 5:
                    cstmt.setString(7, "RevisedDateTime");
                    break;
                case 6:
                    cstmt.setString(7, "AccessedDateTime");
                    break;
                case 7:
                    cstmt.setString(7, "DataDefinitionIndex");
                    break;
                case 8:
                    cstmt.setString(7, "FolderType");
                    break;
                case 9:
                    cstmt.setString(7, "FolderLock");
                    break;

                case 10:
                    cstmt.setString(7, "ExpiryDateTime");
                    break;

                case 11:
                    cstmt.setString(7, "FinalisedFlag");
                    break;
                default:
                    cstmt.setString(7, "FolderIndex");

            }

            String sSortOrder = sInputXML.getValueOf("SortOrder");
            if (sSortOrder.equals(""))
                cstmt.setNull(8, Types.CHAR);
            else
                cstmt.setString(8, sSortOrder);

            String sPreviousIndex = sInputXML.getValueOf("PreviousIndex");
            // An empty PreviousIndex is bound as 0 rather than NULL, unlike the other optional
            // fields.
            if (sPreviousIndex.equals(""))
                cstmt.setInt(9, 0);
            else
                cstmt.setInt(9, Integer.parseInt(sPreviousIndex.trim()));

            String sLastValue = sInputXML.getValueOf("LastSortField");
            if (sLastValue.equals(""))
                cstmt.setNull(10, Types.CHAR);
            else
                cstmt.setString(10, sLastValue);

            String sNoOfRecordsToFetch = sInputXML.getValueOf("NoOfRecordsToFetch");

            // When no count is requested, the server-wide batchSize is used as the page size.
            if (sNoOfRecordsToFetch.equals(""))
                cstmt.setInt(11, DatabaseTransactionServer.batchSize);
            else
                cstmt.setInt(11, Integer.parseInt(sNoOfRecordsToFetch.trim()));

            // 12 receives the status, 13 the number of rows fetched and 14 the total number of
            // matches; they are read back after execute.
            cstmt.registerOutParameter(12, Types.INTEGER);
            cstmt.registerOutParameter(13, Types.INTEGER);
            cstmt.registerOutParameter(14, Types.INTEGER);
            // -10 is the Oracle REF CURSOR type
            cstmt.registerOutParameter(15, -10);

            // The timeout is looked up per cabinet, so the same search can get different limits on
            // different cabinets.
            int iQueryTimeout = ServerProperty.getReference().getQueryTimeout(
                    sInputXML.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(iQueryTimeout);
            cstmt.execute();
            outputXML = new StringBuffer(500);
            outputXML.append(sOutputXML.createOutputFile("NGOSearchFolderOnDocumentData"));

            // -50112 is turned into a normal zero-count reply rather than an error.
            int iStatus = cstmt.getInt(12);

            // -50112: no records found
            if (iStatus == -50112) {
                outputXML.append(sOutputXML.writeValueOf("Status", "0"));
                outputXML.append(sOutputXML.writeValueOf("NoOfRecordsFetched", "0"));
                outputXML.append(sOutputXML.writeValueOf("TotalNoOfRecords", "0"));
            } else
                outputXML.append(sOutputXML.writeValueOf("Status", String.valueOf(iStatus)));

            // Because -50112 is negative, it skips this branch as well as the Error branch below,
            // so the no-records reply has no Results element.
            if (iStatus >= 0) {
                outputXML.append("<Results>\n");
                // The REF CURSOR registered as parameter 15 comes back as a ResultSet object.
                resultSet = (ResultSet) cstmt.getObject(15);
                String sList = null;
                while (resultSet.next()) {
                    outputXML.append("<Result>\n");
                    outputXML.append("<Folder>\n");

                    String sFolderIndex = String.valueOf(resultSet.getInt(1));
                    outputXML.append(sOutputXML.writeValueOf("FolderIndex", sFolderIndex));

                    String sParentFolderIndex = String.valueOf(resultSet.getInt(2));
                    outputXML.append(sOutputXML.writeValueOf("ParentFolderIndex", sParentFolderIndex));
                    String sFolderName = resultSet.getString(3);
                    // wasNull refers to the last column read, so each check must come right after
                    // its own getString. A NULL column is written as null, and any other value is
                    // trimmed.
                    outputXML.append(sOutputXML.writeValueOf("FolderName", (resultSet
                            .wasNull() ? null : sFolderName.trim())));

                    short iOwnerIndex = resultSet.getShort(4);
                    outputXML.append(sOutputXML.writeValueOf("OwnerIndex", String
                            .valueOf(iOwnerIndex)));

                    String sCreationDateTime = resultSet.getString(5);
                    outputXML.append(sOutputXML.writeValueOf("CreationDateTime",
                            (resultSet.wasNull() ? null : sCreationDateTime.trim())));

                    String sRevisedDateTime = resultSet.getString(6);
                    outputXML.append(sOutputXML.writeValueOf("RevisedDateTime",
                            (resultSet.wasNull() ? null : sRevisedDateTime.trim())));

                    String sAccessDateTime = resultSet.getString(7);
                    outputXML.append(sOutputXML.writeValueOf("AccessDateTime",
                            (resultSet.wasNull() ? null : sAccessDateTime.trim())));

                    // Cursor columns 8, 13, 19, 23, 24, 26 and 30 are not read; the others are
                    // read by fixed position.
                    String sAccessType = resultSet.getString(9);
                    outputXML.append(sOutputXML.writeValueOf("AccessType",
                            (resultSet.wasNull() ? null : sAccessType.trim())));

                    int iImageVolumeIndex = resultSet.getInt(10);
                    outputXML.append(sOutputXML.writeValueOf("ImageVolumeIndex", String
                            .valueOf(iImageVolumeIndex)));

                    String cFolderType = resultSet.getString(11);
                    // Flag-like columns keep only their first character, and a NULL column is
                    // written as the '\0' character.
                    outputXML.append(sOutputXML.writeValueOf("FolderType", String.valueOf
                            (resultSet.wasNull() ? '\0' : cFolderType.charAt(0))));

                    String cFolderLock = resultSet.getString(12);
                    outputXML.append(sOutputXML.writeValueOf("FolderLock", String.valueOf
                            (resultSet.wasNull() ? '\0' : cFolderLock.charAt(0))));

                    String cLocationIndicator = resultSet.getString(14);
                    outputXML.append(sOutputXML.writeValueOf("Location", String.valueOf
                            (resultSet.wasNull() ? '\0' : cLocationIndicator.charAt(0))));

                    String sDeletedDateTime = resultSet.getString(15);
                    outputXML.append(sOutputXML.writeValueOf("DeletedDateTime", (resultSet
                            .wasNull() ? null : sDeletedDateTime.trim())));

                    String cVersionFlag = resultSet.getString(16);
                    outputXML.append(sOutputXML.writeValueOf("VersionFlag", String.valueOf
                            (resultSet.wasNull() ? '\0' : cVersionFlag.charAt(0))));

                    String sExpiryDateTime = resultSet.getString(17);
                    outputXML.append(sOutputXML.writeValueOf("ExpiryDateTime", (resultSet
                            .wasNull() ? null : sExpiryDateTime.trim())));

                    String sComment = resultSet.getString(18);
                    outputXML.append(sOutputXML.writeValueOf("Comment", (resultSet
                            .wasNull() ? null : sComment.trim())));

                    String sACL = resultSet.getString(20);
                    outputXML.append(sOutputXML.writeValueOf("ACL", (resultSet.wasNull() ? null
                            : sACL.trim())));

                    String cFinalizedFlag = resultSet.getString(21);
                    outputXML.append(sOutputXML.writeValueOf("FinalizedFlag", String
                            .valueOf(resultSet.wasNull() ? '\0' : cFinalizedFlag.charAt(0))));

                    String sFinalizedDateTime = resultSet.getString(22);
                    outputXML.append(sOutputXML.writeValueOf("FinalizedDateTime", (resultSet
                            .wasNull() ? null : sFinalizedDateTime.trim())));

                    String sLoginUserRights = resultSet.getString(25);
                    outputXML.append(sOutputXML.writeValueOf("LoginUserRights", (resultSet
                            .wasNull() ? null : sLoginUserRights.trim())));

                    String sOwner = resultSet.getString(27);
                    outputXML.append(sOutputXML.writeValueOf("Owner", (resultSet.wasNull() ? null
                            : sOwner.trim())));

                    String sLockByUser = resultSet.getString(28);
                    outputXML.append(sOutputXML.writeValueOf("LockByUser", (resultSet
                            .wasNull() ? null : sLockByUser.trim())));

                    String sFinalizedBy = resultSet.getString(29);
                    outputXML.append(sOutputXML.writeValueOf("FinalizedBy", (resultSet
                            .wasNull() ? null : sFinalizedBy.trim())));

                    outputXML.append("</Folder>\n");
                    outputXML.append("<DataDefinitions>");

                    // The data definition indexes arrive as one '#'-separated string, such as
                    // "5#9", and each token becomes a DataDefIndex element; a NULL value gives an
                    // empty DataDefinitions element.
                    sList = resultSet.getString(31);
                    StringTokenizer token = new StringTokenizer(sList == null ? "" : sList, "#");
                    while (token.hasMoreTokens())
                        outputXML.append(sOutputXML.writeValueOf("DataDefIndex", token.nextToken()));

                    outputXML.append("</DataDefinitions>");

                    outputXML.append("</Result>\n");
                }
                resultSet.close();
                outputXML.append("</Results>\n");

                // The counts are written after the Results block, so they follow the results in
                // the reply.
                outputXML.append(sOutputXML.writeValueOf("NoOfRecordsFetched", String
                        .valueOf(cstmt.getInt(13))));
                outputXML.append(sOutputXML.writeValueOf("TotalNoOfRecords", String
                        .valueOf(cstmt.getInt(14))));
            } else if (iStatus != -50112) {
                // For other negative statuses, the error text is looked up from the status code
                // using the same connection and user.
                outputXML.append(sOutputXML.writeValueOf("Error", JTSDBError.getMessage(iStatus,
                        con, iUserDBId)));
            }

            outputXML.append(sOutputXML.closeOutputFile("NGOSearchFolderOnDocumentData"));
        } catch (SQLException e) {
            // Each handler sets a nonzero code; only the SQLException, Exception and Error
            // handlers also keep a message for the JTSException.
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1003;
            errString = (e.getMessage());
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1000;
            errString = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1000;
            errString = e.toString();
        } finally {
            // Failures while closing are ignored so that they cannot replace the code set by a
            // catch block.
            try {
                if (cstmt != null)
                    cstmt.close();
            } catch (Exception e) {
            }
            // Throwing here, after the close, is what turns the caught failure into the method's
            // result.
            if (returnCode != 0)
                throw (new JTSException(returnCode, errString));
        }
        return outputXML.toString();
    }
}
