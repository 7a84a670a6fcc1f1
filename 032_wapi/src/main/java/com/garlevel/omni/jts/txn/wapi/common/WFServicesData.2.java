package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.txn.wapi.WMUser;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WFServicesData extends NGOServerInterface {

    private String WFSetRecordStatusForExport(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        boolean commit = false;
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {

            int sessionID = parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            parser.getValueOf("CSName");
            String status = parser.getValueOf("Status");
            int exportDataId = parser.getIntOf("ExportDataId", 0, false);
            String exportTable = parser.getValueOf("TableName");
            String exportFileName = parser.getValueOf("ExportFileName");
            String exportDateTime = parser.getValueOf("ExportFileDateTime");
            String exportSeqNo = parser.getValueOf("ExportSequenceNumber");
            String operationType = parser.getValueOf("OperationType", "R", false);

            if (exportFileName.length() == 0) {
                exportFileName = " ";
            }

            WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
            String queryString = "";
            if (participant != null && participant.gettype() == 'P') {
                if (exportTable != null && !exportTable.equals("") && exportTable.trim().length() > 0) {
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                        commit = true;
                    }
                    stmt = con.createStatement();
                    stmt.setQueryTimeout(queryTimeOut);
                    if (operationType.equalsIgnoreCase("R")) {
                        queryString = " UPDATE " + exportTable + " SET Status = "
                                + WFSUtil.TO_STRING(status, true, dbType)
                                + " , LockedByName = null , LockedTime = null , "
                                + "LockStatus  = " + WFSUtil.TO_STRING("N", true, dbType)
                                + " , ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType)
                                + ", exporteddatetime = " + WFSUtil.TO_DATE(exportDateTime, true, dbType)
                                + ", SequenceNumber = " + WFSUtil.TO_STRING(exportSeqNo, true, dbType)
                                + " WHERE ExportDataId = " + exportDataId;
                    } else if (operationType.equalsIgnoreCase("F")) {
                        queryString = " UPDATE " + exportTable + " SET Status = "
                                + WFSUtil.TO_STRING(status, true, dbType)
                                + " , ExportFileDateTime = "
                                + WFSUtil.TO_DATE(exportDateTime, true, dbType)
                                + " WHERE ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType);
                    }
                    int res = stmt.executeUpdate(queryString);
                    if (res > 1 && operationType.equalsIgnoreCase("R")) {
                        WFSUtil.printErr("[WFSetRecordStatusForExport] More than one row are updated for OperationType = R and ExportDataId = " + exportDataId);
                        mainCode = 400;
                        subCode = 801;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        errType = "TEMPORARY";
                        descr = WFSErrorMsg.getMessage(subCode);
                    } else {
                        mainCode = 0;
                        if (commit) {
                            con.commit();
                            con.setAutoCommit(true);
                            commit = false;
                        }
                        if (rs != null) {
                            rs.close();
                            rs = null;
                        }
                        stmt.close();
                        stmt = null;
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML.append(gen.createOutputFile("WFSetRecordStatusForExport"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFSetRecordStatusForExport"));
            }
            if (mainCode == 18) {
                outputXML.append(gen.writeError("WFSetRecordStatusForExport", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                //No records found in the query so store the error code,substring the error string and close the output file
                outputXML.delete(outputXML.indexOf("</WFSetRecordStatusForExport_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFSetRecordStatusForExport"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

    public String WFGetLastExportFileTime(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String exportFileDateTime = "";
        boolean commit = false;
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            String processDefId = parser.getValueOf("ProcessDefId");
            String activityId = parser.getValueOf("ActivityId");
            String exportTable = parser.getValueOf("ExportTable");
            String exportFileName = parser.getValueOf("ExportFileName", "", true);
            String operationType = parser.getValueOf("OperationType", "X", true);
            WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
            String queryString = "";
            if (participant != null && participant.gettype() == 'P') {
                stmt = con.createStatement();
                stmt.setQueryTimeout(queryTimeOut);
                if (operationType.equalsIgnoreCase("X")) {
                    queryString = " SELECT MAX ( ExportFileDateTime) as ExportFileDateTime from " + exportTable + " WHERE ProcessDefId = " + processDefId + " AND ActivityId = " + activityId;
                } else if (operationType.equalsIgnoreCase("I")) {
                    queryString = " SELECT MIN(exporteddatetime) as ExportFileDateTime from " + exportTable + " WHERE ProcessDefId = " + processDefId + " AND ActivityId = " + activityId;
                }
                if (exportFileName != null && !exportFileName.equalsIgnoreCase("null") && !exportFileName.equals("")) {
                    queryString += " AND ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType);
                }
                WFSUtil.printOut("WFGetLastExportFileTime == " + queryString);
                rs = stmt.executeQuery(queryString);
                if (rs != null && rs.next()) {
                    exportFileDateTime = rs.getString("ExportFileDateTime");
                    mainCode = 0;
                } else {
                    mainCode = 18;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                stmt.close();
                stmt = null;
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML.append(gen.createOutputFile("WFGetLastExportFileTime"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<ExportFileDateTime>");
                outputXML.append(exportFileDateTime);
                outputXML.append("</ExportFileDateTime>");
                outputXML.append(gen.closeOutputFile("WFGetLastExportFileTime"));
            }
            if (mainCode == 18) {
                outputXML.append(gen.writeError("WFGetLastExportFileTime", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                outputXML.delete(outputXML.indexOf("</WFGetLastExportFileTime_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFGetLastExportFileTime"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

    public String WFCheckLastExportFileExistence(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
            WFSException {
        StringBuffer outputXML = new StringBuffer(500);
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 400;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String existsFlag = "N";
        boolean commit = false;
        String queryString = "";
        String dbExportLoc = null;
        StringBuffer strBuff = new StringBuffer();
        String tempVal = "";
        int startIndex = -1;
        int endIndex = -1;
        String finalVal = null;
        String fieldToAppend = "";
        int queryTimeOut = WFSUtil.getQueryTimeOut();
        try {

            parser.getIntOf("SessionId", 0, false);
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            parser.getValueOf("ProcessDefId");
            parser.getValueOf("ActivityId");
            String exportTable = parser.getValueOf("ExportTable");
            String fieldName = parser.getValueOf("FieldName", "", true);
            String exportFileName = parser.getValueOf("ExportFileName", "", false);
            String opType = parser.getValueOf("OperationType", "F", false);

            stmt = con.createStatement();
            stmt.setQueryTimeout(queryTimeOut);
            if (opType.equalsIgnoreCase("F") && exportFileName != null && !exportFileName.equalsIgnoreCase("null") && !exportFileName.equalsIgnoreCase("")) {
                fieldToAppend = "1";
            } else if (opType.equalsIgnoreCase("C") && fieldName != null && !fieldName.equals("") && fieldName.contains("&<")) {
                // Collect the column names written as &<Column>& in fieldName
                try {
                    finalVal = fieldName;
                    while (true) {
                        startIndex = finalVal.indexOf("&<");
                        endIndex = finalVal.indexOf(">&", startIndex);
                        if (endIndex > -1 && startIndex > -1) {
                            tempVal = finalVal.substring(startIndex + 2, endIndex);
                            finalVal = finalVal.substring(endIndex, finalVal.length());
                            strBuff.append(tempVal).append(",");
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    WFSUtil.printErr("Ignoring ", ex);
                }
                fieldToAppend = strBuff.toString().substring(0, strBuff.toString().lastIndexOf(","));
            }
            String[] columns = fieldToAppend.split(",");
            WFSUtil.printOut("WFCheckLastExportFileExistence fieldToAppend =" + fieldToAppend);
            queryString = " SELECT " + fieldToAppend + " from " + exportTable
                    + " WHERE ExportDataId = ( Select MAX(ExportDataId) from " + exportTable
                    + " WHERE ExportFileName = " + WFSUtil.TO_STRING(exportFileName, true, dbType) + ")";

            WFSUtil.printOut("WFCheckLastExportFileExistence optype =" + opType + " == " + queryString);
            rs = stmt.executeQuery(queryString);
            String value = "";
            if (rs != null && rs.next()) {
                if (opType.equalsIgnoreCase("F")) {
                    existsFlag = "Y";
                } else if (opType.equalsIgnoreCase("C")) {
                    for (int count = 0; count < columns.length; count++) {
                        value = rs.getString(columns[count]);
                        if (value == null) {
                            value = "";
                        }
                        fieldName = fieldName.replaceAll("&<" + columns[count] + ">&", value);
                    }
                }
                mainCode = 0;
                rs.close();
                rs = null;
            } else {
                mainCode = 18;
            }

            dbExportLoc = fieldName;
            WFSUtil.printOut("WFCheckLastExportFileExistence dbExportLoc =" + dbExportLoc);
            if (rs != null) {
                rs.close();
                rs = null;
            }
            stmt.close();
            stmt = null;

            if (mainCode == 0) {
                outputXML.append(gen.createOutputFile("WFCheckLastExportFileExistence"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<Exists>");
                outputXML.append(existsFlag);
                outputXML.append("</Exists>");
                outputXML.append("<DBExportLocation>");
                outputXML.append(dbExportLoc);
                outputXML.append("</DBExportLocation>");
                outputXML.append(gen.closeOutputFile("WFCheckLastExportFileExistence"));
            }
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.writeError("WFCheckLastExportFileExistence", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                //No records found in the query so store the error code,substring the error string and close the output file
                outputXML.delete(outputXML.indexOf("</WFCheckLastExportFileExistence_Output>"), outputXML.length());
                outputXML.append(gen.closeOutputFile("WFCheckLastExportFileExistence"));
                mainCode = 0;
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception exp) {
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (commit && !con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {}
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {}
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }
}
