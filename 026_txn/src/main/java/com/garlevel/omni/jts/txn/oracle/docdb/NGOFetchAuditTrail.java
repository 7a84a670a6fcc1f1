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

public class NGOFetchAuditTrail extends NGOServerInterface {

    public NGOFetchAuditTrail() {
    }

    public String execute(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject) throws JTSException {
        String sCabinetName = null;
        String sUserDBId = null;
        int nUserDBId = 0;
        String sCategory = null;
        String sObjectType = null;
        char cCategory = '\u0000';
        char cObjectType = '\u0000';
        String sObjectIndex = null;
        int nObjectIndex = -1;
        String sDateFrom = null;
        String sDateTo = null;
        String sUserIndex = null;
        short sUserIndexNo = 0;
        String sAuditLogIndex = null;
        int nAuditLogIndex = 0;
        int nNoOfRecordsFetched = 0;
        String sNoOfRecordsToFetch = null;
        int nNoOfRecordsToFetch = 0;
        String sSortOrder = null;
        char cSortAscending = 'A';
        CallableStatement callableStatement = null;
        int nPRCReturnCode = 0;
        String sErrorDescription = null;
        ResultSet resultSet = null;
        StringBuffer outputXmlString = null;
        try {
            /*
             * BEGINNING OF PROCESS
			 */
            sCabinetName = xmlParserObject.getValueOf("CabinetName");
            sUserDBId = xmlParserObject.getValueOf("UserDBId");
            nUserDBId = Integer.parseInt(sUserDBId);
            sCategory = xmlParserObject.getValueOf("Category");
            cCategory = sCategory.equals("") ? '\0' : sCategory.charAt(0);
            sObjectIndex = xmlParserObject.getValueOf("ObjectIndex");
            nObjectIndex = sObjectIndex.equals("") ? -1 : Integer.parseInt(sObjectIndex);
            sObjectType = xmlParserObject.getValueOf("ObjectType");
            cObjectType = sObjectType.equals("") ? '\0' : sObjectType.charAt(0);
            sDateFrom = xmlParserObject.getValueOf("DateFrom");
            sDateTo = xmlParserObject.getValueOf("DateTo");
            sUserIndex = xmlParserObject.getValueOf("UserIndex");
            sUserIndexNo = sUserIndex.equals("") ? 0 : Short.parseShort(sUserIndex);
            sAuditLogIndex = xmlParserObject.getValueOf("AuditLogIndex");
            nAuditLogIndex = sAuditLogIndex.equals("") ? 0 : Integer.parseInt(sAuditLogIndex);
            sNoOfRecordsToFetch = xmlParserObject.getValueOf("NoOfRecordsToFetch");
            nNoOfRecordsToFetch = sNoOfRecordsToFetch.equals("") ? 0 : Integer.parseInt(sNoOfRecordsToFetch);
            nNoOfRecordsToFetch = (nNoOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? nNoOfRecordsToFetch : DatabaseTransactionServer.batchSize;
            sSortOrder = xmlParserObject.getValueOf("SortOrder");
            cSortAscending = sSortOrder.equals("") ? 'A' : sSortOrder.charAt(0);

            callableStatement = con.prepareCall("{call PRTFetchAuditTrail(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            callableStatement.setInt(1, nUserDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
            if (cCategory == '\0') {
                callableStatement.setNull(3, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(3, String.valueOf(cCategory));
            }
            if (nObjectIndex < 0) {
                callableStatement.setNull(4, java.sql.Types.INTEGER);
            } else {
                callableStatement.setInt(4, nObjectIndex);
            }
            if (cObjectType == '\0') {
                callableStatement.setNull(5, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(5, String.valueOf(cObjectType));
            }
            if (sUserIndexNo <= 0) {
                callableStatement.setNull(6, java.sql.Types.SMALLINT);
            } else {
                callableStatement.setShort(6, sUserIndexNo);
            }
            if (sDateFrom.equals("")) {
                callableStatement.setNull(7, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(7, sDateFrom);
            }
            if (sDateTo.equals("")) {
                callableStatement.setNull(8, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(8, sDateTo);
            }
            callableStatement.setInt(9, nAuditLogIndex);
            callableStatement.setInt(10, nNoOfRecordsToFetch);
            callableStatement.setString(11, String.valueOf(cSortAscending));
            callableStatement.registerOutParameter(12, java.sql.Types.INTEGER);
            callableStatement.registerOutParameter(13, java.sql.Types.INTEGER);
            callableStatement.registerOutParameter(14, -10); // Oracle cursor type
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
            callableStatement.execute();
            nPRCReturnCode = callableStatement.getInt(12);
            resultSet = (ResultSet) callableStatement.getObject(14);
            outputXmlString = new StringBuffer(500);
            outputXmlString.append(xmlGeneratorObject.createOutputFile("NGOFetchAuditTrail"));
            /*
             * Write the contents to the output buffer. XMLGenerator is a
			 * utility class used to create XML output strings. 
			 */
            outputXmlString.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(nPRCReturnCode)));
            if (nPRCReturnCode < 0) {
                sErrorDescription = JTSDBError.getMessage(nPRCReturnCode, con, nUserDBId);
                outputXmlString.append(xmlGeneratorObject.writeValueOf("Error", sErrorDescription));
            }
			
			int columnIndex = 0;
            int nTotalNoOfRecords = 0;
            if (nPRCReturnCode >= 0) {
                String sParmValue = null;
                outputXmlString.append("  <AuditLogs>\n");
                for (int nRowsTried = 0; nRowsTried < nNoOfRecordsToFetch; nRowsTried++) {
                    if (resultSet.next()) {
                        outputXmlString.append("<AuditLog>\n");
                        columnIndex = 1;
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("AuditLogId", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("ActionId", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("Category", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("ActiveObjectId", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("ActiveObjectType", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("ActiveObjectName", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("SubsdiaryObjectId", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("SubsidiaryObjectType", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("Comment", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("ActionDateTime", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("UserIndex", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("UserName", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("SubsdiaryObjectName", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("OldValue", resultSet.wasNull() ? null : sParmValue.trim()));
                        sParmValue = resultSet.getString(columnIndex++);
                        outputXmlString.append(xmlGeneratorObject.writeValueOf("NewValue", resultSet.wasNull() ? null : sParmValue.trim()));
                        outputXmlString.append("</AuditLog>\n");
                        nNoOfRecordsFetched++;
                    }
                }
                outputXmlString.append("</AuditLogs>\n");
                outputXmlString.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched", nNoOfRecordsFetched + ""));
                if (resultSet.next()) {
                    nTotalNoOfRecords = nNoOfRecordsFetched + 1;
                    outputXmlString.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", nTotalNoOfRecords + ""));
                } else {
                    nTotalNoOfRecords = nNoOfRecordsFetched;
                    outputXmlString.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", nTotalNoOfRecords + ""));
                }
            }
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }
            outputXmlString.append(xmlGeneratorObject.closeOutputFile("NGOFetchAuditTrail"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nPRCReturnCode = -1003;
            if (e.getErrorCode() == 0) {
                sErrorDescription = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                sErrorDescription = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nPRCReturnCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nPRCReturnCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nPRCReturnCode = -1000;
            sErrorDescription = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nPRCReturnCode = -1000;
            sErrorDescription = e.toString();
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (Exception e) {
            }
            if (nPRCReturnCode != 0) {
                throw new JTSException(nPRCReturnCode, sErrorDescription);
            }
        }
        return (outputXmlString.toString());
    }
}
