package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WFServicesData extends NGOServerInterface {

    // Moves row from xxx table to xxx_HISTORY table.
    private static String WFMoveRowToHistoryTable(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0, subCode = 0, dbType = -1, result = -1, cssession = 0, ErrorFlag = 0;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String engineName = null, subject = null, descr = null;
        String errType = "TEMPORARY";
        StringBuffer queryStr = new StringBuffer();
        StringBuffer outputXML = new StringBuffer(100);
        XMLGenerator generator = new XMLGenerator();
        String moveStatus = "FAILED", tableName = null, tableLockStr = "";
        int importDataId = 0;

        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // Mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // Mandatory
            String csName = parser.getValueOf("CSName");
            tableName = parser.getValueOf("TableName", "", false);// Mandatory

            // Below Values Are Optional and Required only in case of
            // Error(records Failure cases).
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", true);
            String status = parser.getValueOf("Status", "S", true);
            int processDefId = parser.getIntOf("ProcessDefId", 0, true);
            String code = parser.getValueOf("Code", null, true);
            String message = parser.getValueOf("Message", "", true);
            String columnStr = parser.getValueOf("ColumnString", "", true);

            dbType = ServerProperty.getReference().getDBType(engineName);
            importDataId = parser.getIntOf("ImportDataId", 0, false); // Mandatory

            // validating session ID
            WFParticipant pptDef = WFSUtil.WFCheckSession(con, sessionID);
            if (pptDef != null) {
                if (csName != null && !csName.trim().equals("")) {
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
                    pstmt.execute();
                    rs = pstmt.getResultSet();

                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                }

                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                queryStr.append("Insert Into ");
                queryStr.append(tableName);
                queryStr.append("_HISTORY (");
                queryStr.append(" ImportDataId, FileName, FileIndex, FileType, FileRecordNo, LockedBy, LockStatus,");
                queryStr.append(" LockDateTime, FileStatus, RecordStatus, ErrorCode, ErrorDescription,");
                queryStr.append(" IsLastRecord, RejectFileFlag, RetryCount, ProcessInstanceId, Status, ProcessDefId,");
                queryStr.append(" ActionDateTime ");
                queryStr.append(columnStr);
                queryStr.append(") ");

                queryStr.append("Select ");
                queryStr.append(" ImportDataId, FileName, FileIndex, FileType, FileRecordNo, LockedBy, N'N',");
                queryStr.append(" LockDateTime, FileStatus, RecordStatus, ");
                if (dbType == 1)
                    tableLockStr = " with (nolock)";

                if (code != null && !code.equals(""))
                    queryStr.append(code);
                else
                    queryStr.append(" ErrorCode ");

                queryStr.append(", ");
                if (message != null && !message.equals("")) {
                    if (message.length() > 256) {
                        message = message.substring(0, 255);
                    }
                    queryStr.append(WFSUtil.TO_STRING(message, true, dbType));
                } else
                    queryStr.append(" ErrorDescription ");

                queryStr.append(", IsLastRecord, RejectFileFlag, RetryCount, ");
                queryStr.append(WFSUtil.TO_STRING(processInstanceId, true, dbType));
                queryStr.append(", ");
                queryStr.append(WFSUtil.TO_STRING(status, true, dbType));
                queryStr.append(", ");
                queryStr.append(processDefId);
                queryStr.append(", ");
                queryStr.append(WFSUtil.getDate(dbType));
                queryStr.append(columnStr);
                queryStr.append(" FROM ");
                queryStr.append(tableName);
                queryStr.append(tableLockStr);
                queryStr.append(" WHERE importDataId = ? ");

                pstmt = con.prepareStatement(queryStr.toString());
                pstmt.setInt(1, importDataId);
                result = pstmt.executeUpdate();

                if (result > 0) {
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }

                    queryStr = new StringBuffer();
                    queryStr.append("DELETE FROM ");
                    queryStr.append(tableName);
                    queryStr.append(" WHERE importDataId = ");
                    queryStr.append(" ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();

                    if (result > 0) {
                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }
                        moveStatus = "SUCCESS";

                        if (commit && !con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                            commit = false;
                        }
                    } else {
                        // main code for error while deleting the moved row
                        mainCode = 400;
                        // main code and subject on same because not required
                        // sub code
                        subject = WFSErrorMsg.getMessage(mainCode);

                        if (commit && !con.getAutoCommit()) {
                            con.rollback();
                            con.setAutoCommit(true);
                            commit = false;
                        }

                        if (pstmt != null) {
                            pstmt.close();
                            pstmt = null;
                        }

                        ErrorFlag = 1;

                        queryStr = new StringBuffer();
                        queryStr.append("UPDATE ");
                        queryStr.append(tableName);
                        queryStr.append(" SET lockStatus = N'X', ErrorDescription = ");
                        queryStr.append("N'Already Processed, Error while deleting record from <UploadTable> in  ");
                        queryStr.append("WFMoveRowToHistoryTable API' WHERE importDataId = ? ");

                        pstmt = con.prepareStatement(queryStr.toString());
                        pstmt.setInt(1, importDataId);
                        result = pstmt.executeUpdate();
                    }
                } else {
                    // main code for error while moving to history table
                    mainCode = 400;
                    // main code and subject on same because not required sub
                    // code
                    subject = WFSErrorMsg.getMessage(mainCode);

                    if (commit && !con.getAutoCommit()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        commit = false;
                    }

                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }

                    ErrorFlag = 1;

                    queryStr = new StringBuffer();
                    queryStr.append("UPDATE ");
                    queryStr.append(tableName);
                    queryStr.append(" SET lockStatus = N'X', ErrorDescription = ");
                    queryStr.append(
                                    "N'Already Processed, Error while moving Record to <UploadTable> in WFMoveRowToHistoryTable API' ");
                    queryStr.append("WHERE importDataId = ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();

                    if (result <= 0) {
                        mainCode = 15;
                        subject = WFSErrorMsg.getMessage(mainCode);
                    }
                }

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML.append(generator.createOutputFile("WFMoveRowToHistoryTable"));
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(generator.closeOutputFile("WFMoveRowToHistoryTable"));
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        }

        finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception ex) {
                // No Need To Print Error
            }

            // mark the row as processed unless an error branch already did
            if ((ErrorFlag == 0) && (mainCode != 0)) {
                try {
                    queryStr = new StringBuffer();
                    queryStr.append("UPDATE ");
                    queryStr.append(tableName);
                    queryStr.append(
                                    " SET lockStatus = N'X', ErrorDescription = N'Already Processed, General Error in WFMoveRowToHistoryTable'  WHERE importDataId = ? ");

                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, importDataId);
                    result = pstmt.executeUpdate();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
                rs = null;
            }

            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    // No Need To Print Error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFMoveRowToHistoryTable", engineName, generator, mainCode, subCode, errType,
                            subject, descr);
        } else
            return outputXML.toString();

    }

    private String WFCheckLastUploadFileStatus(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0, subCode = 0, dbType = -1;
        String engineName = null;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder queryStr = new StringBuilder();
        StringBuilder outputXML = new StringBuilder();
        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // mandatory
            String tableName = parser.getValueOf("TableName", "", false);// mandatory
            dbType = ServerProperty.getReference().getDBType(engineName);

            // validating session ID
            WFParticipant UserDefinition = WFSUtil.WFCheckSession(con, sessionID);
            if (UserDefinition != null) {
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                queryStr.append("SELECT ");

                if (dbType == 1)
                    queryStr.append("Top 1 ");

                queryStr.append("FileIndex,FileName,FileType,FailRecords FROM WFImportFileData ");
                queryStr.append("WHERE FileStatus = 'I' AND ProcessedBy = ? ");
                if (dbType == 2)
                    queryStr.append("AND ROWNUM < 2 ");
                queryStr.append("ORDER BY FileIndex DESC");
                WFSUtil.printOut(engineName, "[WFCheckLastUploadFileStatus] Query to get top File with FileStatus as 'I' >> "
                                + queryStr.toString());

                pstmt = con.prepareStatement(queryStr.toString());
                WFSUtil.DB_SetString(1, UserDefinition.getname(), pstmt, dbType);
                rs = pstmt.executeQuery();
                if (rs != null && rs.next()) {
                    int fileIndex = rs.getInt(1);
                    String fileName = rs.getString(2);
                    String fileType = rs.getString(3);
                    int failRecords = rs.getInt(4);
                    int successRecords = 0;

                    // Getting custom upload table records count for that
                    // particular file
                    queryStr = new StringBuilder();
                    queryStr.append("SELECT COUNT(*) AS RecordCount FROM ").append(tableName).append(" WHERE FileIndex = ")
                                    .append(fileIndex);
                    WFSUtil.printOut(engineName,
                                    "[WFCheckLastUploadFileStatus] Query to get no of records present in custom upload table for file with FileIndex "
                                                    + fileIndex + " >> " + queryStr.toString());

                    pstmt = con.prepareStatement(queryStr.toString());
                    rs = pstmt.executeQuery();
                    if (rs != null && rs.next()) {
                        successRecords = rs.getInt(1);
                    }

                    // closing transaction
                    if (commit && !con.getAutoCommit()) {
                        con.commit();
                        con.setAutoCommit(true);
                        commit = false;
                    }

                    outputXML.append(gen.createOutputFile("WFCheckLastUploadFileStatus"));
                    outputXML.append("<Exception>\n");
                    outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                    outputXML.append("</Exception>\n");
                    outputXML.append("<FileIndex>").append(fileIndex).append("</FileIndex>\n");
                    outputXML.append("<FileName>").append(fileName).append("</FileName>\n");
                    outputXML.append("<FileType>").append(fileType).append("</FileType>\n");
                    outputXML.append("<RecordProcessed>").append(failRecords + successRecords).append("</RecordProcessed>\n");
                    outputXML.append(gen.closeOutputFile("WFCheckLastUploadFileStatus"));
                } else {
                    mainCode = 18;
                    subject = WFSErrorMsg.getMessage(mainCode);
                }
            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        } finally {
            // closing transactions
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception e) {
                // No need to print error
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // No need to print error
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    // No need to print error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFCheckLastUploadFileStatus", engineName, gen, mainCode, subCode, errType, subject,
                            descr);
        } else
            return outputXML.toString();
    }

    private static String WFMoveFailRecordToTable(Connection con, XMLParser parser, XMLGenerator gen) {
        int mainCode = 0, subCode = 0, fileRecordId = 0, dbType = -1;
        String engineName = null;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        PreparedStatement pstmt = null;
        StringBuilder queryStr = new StringBuilder();
        StringBuilder outputXML = new StringBuilder();
        boolean commit = false;

        try {
            engineName = parser.getValueOf("EngineName", "", false); // mandatory
            int sessionID = parser.getIntOf("SessionID", 0, false); // mandatory
            int fileIndex = parser.getIntOf("FileIndex", 0, false);// mandatory
            int recordNo = parser.getIntOf("RecordNo", 0, false); // mandatory
            String record = parser.getValueOf("Record", "", false);// mandatory
            String message = parser.getValueOf("Message", "", false);// mandatory
            String InternalCall = parser.getValueOf("InternalCall", "N", true);
            dbType = ServerProperty.getReference().getDBType(engineName);

            // validating session ID
            WFParticipant UserDefinition = WFSUtil.WFCheckSession(con, sessionID);
            if (UserDefinition != null || InternalCall.equalsIgnoreCase("Y")) {
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                    commit = true;
                }

                queryStr.append("UPDATE WFImportFileData SET FailRecords = (FailRecords + 1) WHERE FileIndex = ?");
                WFSUtil.printOut(engineName, "[WFMoveFailRecordToTable] Query to update FailRecords Count for FileIndex "
                                + fileIndex + " >> " + queryStr.toString());

                pstmt = con.prepareStatement(queryStr.toString());
                pstmt.setInt(1, fileIndex);
                pstmt.executeUpdate();

                // Moving failed record from custom upload table to
                // WFFailFileRecords table
                queryStr = new StringBuilder();
                if (dbType == 3) {
                    fileRecordId = Integer.parseInt(
                                    WFSUtil.nextVal(con, "WFFailFileRecords_SEQ", dbType));
                    queryStr.append("INSERT INTO ").append("WFFailFileRecords")
                                    .append("(FailRecordId,FileIndex,RecordNo,RecordData,Message) VALUES(?,?,?,?,?)");
                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, fileRecordId);
                    pstmt.setInt(2, fileIndex);
                    pstmt.setInt(3, recordNo);
                    WFSUtil.DB_SetString(4, record, pstmt, dbType);
                    WFSUtil.DB_SetString(5, message, pstmt, dbType);
                } else {
                    queryStr.append("INSERT INTO ").append("WFFailFileRecords")
                                    .append("(FileIndex,RecordNo,RecordData,Message) VALUES(?,?,?,?)");
                    pstmt = con.prepareStatement(queryStr.toString());
                    pstmt.setInt(1, fileIndex);
                    pstmt.setInt(2, recordNo);
                    WFSUtil.DB_SetString(3, record, pstmt, dbType);
                    WFSUtil.DB_SetString(4, message, pstmt, dbType);
                }

                pstmt.execute();

                // closing transaction
                if (commit && !con.getAutoCommit()) {
                    con.commit();
                    con.setAutoCommit(true);
                    commit = false;
                }

                outputXML.append(gen.createOutputFile("WFMoveFailRecordToTable"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>" + mainCode + "</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFMoveFailRecordToTable"));
            } else {
                // main code for session variable invalid
                mainCode = 11;
                // sub code for invalid session
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        } catch (SQLException se) {
            WFSUtil.printErr(engineName, "", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            descr = WFSErrorMsg.getMessage(subCode) + se.getMessage();
        } catch (Exception ex) {
            WFSUtil.printErr(engineName, "", ex);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ex.toString();
        } finally {
            // closing transactions
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    commit = false;
                }
            } catch (Exception e) {
                // No need to print error
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    // No need to print error
                }
                pstmt = null;
            }
        }

        if (mainCode != 0) {
            return WFSUtil.generalError("WFMoveFailRecordToTable", engineName, gen, mainCode, subCode, errType, subject,
                            descr);
        } else
            return outputXML.toString();
    }
}
