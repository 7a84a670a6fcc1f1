/*
 * Runs PRTGetAllKeyWordFromDict to list one page of dictionary keywords and builds the
 * NGOGetAllKeywordFromDict response XML. The first result set gives the status. When the status is
 * not negative, the second result set lists keywords, the third is read and dropped, and the
 * fourth lists aliases. Each alias is spliced into an already-written KeywordProperty element at a
 * character offset recorded in insertPos. After every splice, the recorded offsets at or beyond
 * the insertion point are shifted so later inserts still land inside the right element. Caught
 * failures become JTSException codes in the finally block.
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
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Request handler whose whole behaviour is the execute method below.
 */
public class NGOGetAllKeyWordFromDict extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer outXml = null;
        CallableStatement callStmt = null;
        ResultSet resultSet = null;
        int errorCode = 0;
        String errorDescription = null;
        try {
            // UserDBId, StartPos and NoOfRecordsToFetch are required; empty, non-numeric or, for
            // the shorts, out-of-range text throws NumberFormatException, reported as -1012.
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String queryon = parser.getValueOf("QueryOnName");
            String authFlag = new String(parser.getValueOf("AuthorizationFlag"));
            char authorizationFlag = (authFlag.equals("")) ? 0 : authFlag.charAt(0);
            String grpId = parser.getValueOf("GroupIndex");
            // GroupIndex defaults to 0 and is bound as 0, not NULL.
            short groupIndex = (grpId.equals("")) ? 0 : Short.parseShort(grpId);
            short startPos = Short.parseShort(parser.getValueOf("StartPos"));
            short totalRecords = 0;
            short noofRecords = Short.parseShort(parser.getValueOf("NoOfRecordsToFetch"));
            // For example, with batchSize 50 a request for 80 becomes 50.
            noofRecords = (short) ((noofRecords < DatabaseTransactionServer.batchSize) ? noofRecords : DatabaseTransactionServer.batchSize);

            callStmt = con.prepareCall("exec PRTGetAllKeyWordFromDict ?,?,?,?,?,?,?");
            callStmt.setInt(1, userDBId);
            callStmt.setString(2, DatabaseTransactionServer.hostName);
            callStmt.setShort(3, groupIndex);

            // A StartPos of 0 or less is bound as NULL.
            if (startPos > 0) {
                callStmt.setShort(4, startPos);
            } else {
                callStmt.setNull(4, Types.SMALLINT);
            }
            // '*' wildcards are turned into SQL LIKE wildcards
            if (queryon.equals("")) {
                callStmt.setNull(5, Types.CHAR);
            } else {
                // For example, "inv*" is sent as "inv%".
                callStmt.setString(5, queryon.replace('*', '%'));
            }
            if (authorizationFlag != 0) {
                callStmt.setString(6, String.valueOf(authorizationFlag));
            } else {
                callStmt.setNull(6, Types.CHAR);
            }
            // A count of 0 or less is bound as NULL, but the row loop below then writes no
            // keywords, because it needs noofRecords > visitedCount.
            if (noofRecords > 0) {
                callStmt.setShort(7, noofRecords);
            } else {
                callStmt.setNull(7, Types.INTEGER);
            }
            callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            callStmt.execute();

            // mainCode starts at -1, so a missing or empty status result set takes the Error
            // branch.
            int mainCode = -1;
            short visitedCount = 0;
            int keywordId = 0;
            String MergeAliasXML = new String();
            HashMap insertPos = new HashMap();
            StringBuffer Actualxml = null;

            outXml = new StringBuffer(500);
            outXml.append(generator.createOutputFile("NGOGetAllKeywordFromDict"));
            if ((resultSet = callStmt.getResultSet()) != null) {
                while (resultSet.next()) {
                    mainCode = resultSet.getInt(1);
                    // -50112 is reported to the caller as status 0
                    outXml.append(generator.writeValueOf("Status", String.valueOf((mainCode == -50112) ? 0 : mainCode)));
                }
            }
            // A raw code of -50112 fails this test even though its Status was written as 0, so it
            // reaches the Error branch too.
            if (mainCode >= 0) {

                if (callStmt.getMoreResults()) {
                    resultSet = callStmt.getResultSet();
                    outXml.append("<Keywords>\n");
                    // Only noofRecords rows are written even if the procedure returns more;
                    // visitedCount counts the rows written.
                    while ((noofRecords > visitedCount) && (resultSet.next())) {
                        visitedCount++;
                        outXml.append("<KeywordProperty>\n");
                        keywordId = resultSet.getInt(1);
                        outXml.append(generator.writeValueOf("KeywordIndex", String.valueOf(keywordId)));
                        outXml.append(generator.writeValueOf("GroupId", String.valueOf(resultSet.getShort(2))));
                        String buff = resultSet.getString(3);
                        outXml.append(generator.writeValueOf("KeywordValue", ((resultSet.wasNull()) ? "" : buff.trim())));
                        buff = resultSet.getString(4);
                        outXml.append(generator.writeValueOf("AuthorizationFlag", String.valueOf(((resultSet.wasNull()) ? 0 : buff.charAt(0)))));

                        // Remember where this keyword's aliases are to be inserted
                        int position = outXml.length();
                        // The offset points just before the closing tag, so aliases end up inside
                        // this KeywordProperty; keys and offsets are kept as strings, and a
                        // repeated keyword id overwrites its earlier offset.
                        insertPos.put(String.valueOf(keywordId), String.valueOf(position));

                        outXml.append("</KeywordProperty>\n");
                    }
                    outXml.append("</Keywords>\n");
                    // One extra next() tests for a further row, so with a page of 10 and more rows
                    // waiting, TotalNoOfRecords is 11, not the full total.
                    totalRecords = (resultSet.next()) ? (short) (visitedCount + 1) : visitedCount;
                }
                // Both counts are written even when no keyword result set follows, in which case
                // both are 0.
                outXml.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(visitedCount)));
                outXml.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(totalRecords)));
            }
            // The next result set is read through and discarded
            if ((mainCode >= 0) && (callStmt.getMoreResults())) {
                resultSet = callStmt.getResultSet();
                while (resultSet.next()) {
                }
            }

            if (mainCode >= 0) {
                if (callStmt.getMoreResults()) {
                    resultSet = callStmt.getResultSet();
                    int count = 0;
                    StringBuffer Aliases = new StringBuffer();
                    // Each alias row gives the owning keyword id in column 1 and the alias text in
                    // column 3; the shared buffer is reset per row.
                    while (resultSet.next()) {
                        int flag = 0;
                        Aliases.setLength(0);
                        int RecIndex = resultSet.getInt(1);
                        for (count = 0; count < totalRecords; count++) {
                            if (insertPos.containsKey(String.valueOf(RecIndex))) {
                                flag = count;
                                break;
                            }
                        }
                        int AliasId = resultSet.getInt(2);
                        String buff = resultSet.getString(3);
                        buff = (resultSet.wasNull()) ? "" : buff.trim();
                        Aliases.append("<Alias>");
                        Aliases.append(buff);
                        Aliases.append("</Alias>\n");

                        // flag is 0 on every path, so each alias gets its own Aliases wrapper
                        // unless RecIndex is 0.
                        if (RecIndex != flag) {
                            Aliases.insert(0, "<Aliases>\n");
                            Aliases.append("</Aliases>\n");
                        }
                        Actualxml = outXml;
                        // An alias whose keyword id was not written on this page has no recorded
                        // offset, so parseInt(null) throws NumberFormatException and the request
                        // fails with -1012.
                        int at = Integer.parseInt((String) insertPos.get(String.valueOf(RecIndex)));
                        Actualxml.insert(at, Aliases.toString());
                        // Offsets at or after the insertion point move by the inserted length
                        for (Iterator it = insertPos.entrySet().iterator(); it.hasNext();) {
                            Map.Entry entry = (Map.Entry) it.next();
                            int p = Integer.parseInt((String) entry.getValue());
                            if (p >= at) {
                                // For example, with offsets 100 and 240, inserting 30 characters
                                // at 100 moves them to 130 and 270, so a second alias for the same
                                // keyword lands after the first.
                                entry.setValue(String.valueOf(p + Aliases.length()));
                            }
                        }
                        
                    }

                }
            } else {
                outXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(mainCode, con, userDBId)));
            }
            outXml.append(generator.closeOutputFile("NGOGetAllKeywordFromDict"));

            // Nulling the reference stops the finally block from closing the statement again.
            callStmt.close();
            callStmt = null;
        } catch (SQLException sqlExc) {
            DatabaseTransactionServer.errorlog.debug("", sqlExc);
            // Same mapping as for SQL failures elsewhere: -1003, with the driver message for a
            // non-zero vendor code, or a JTSSQLError text for SQLState 08S01.
            errorCode = -1003;
            if (sqlExc.getErrorCode() != 0) {
                errorDescription = sqlExc.getMessage();
            } else {
                if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError gsError = new JTSSQLError(sqlExc.getSQLState());
                    StringBuffer errDescrption = new StringBuffer().append(gsError.getMessage()).append("(SQL State : ").append(sqlExc.getSQLState()).append(")");
                    errorDescription = errDescrption.toString();
                }
            }
        } catch (NumberFormatException nfExp) {
            DatabaseTransactionServer.errorlog.debug("", nfExp);
            errorCode = -1012;
        } catch (NullPointerException nExp) {
            DatabaseTransactionServer.errorlog.debug("", nExp);
            errorCode = -1001;
        } catch (java.lang.Exception genEx) {
            DatabaseTransactionServer.errorlog.debug("", genEx);
            errorCode = -1000;
            errorDescription = genEx.toString();
        } catch (java.lang.Error e) {
            errorCode = -1000;
            errorDescription = e.toString();
        } finally {
            try {
                if (callStmt != null) {
                    callStmt.close();
                    callStmt = null;
                }
            } catch (Exception e) {
            }
            if (errorCode != 0) {
                // Throwing from finally means the return below runs only on success.
                throw new JTSException(errorCode, errorDescription);
            }
        }

        return outXml.toString();

    }
}
