/*
 * Deletes a company through the PRTDeleteCompany stored procedure and reports the result as XML.
 * The single execute method reads three integer request fields and binds them with the server host
 * name. It runs the call under a per-cabinet query timeout and turns the returned rows into Status
 * elements, followed by either ImageVolumeIndex or Error. Each failure becomes a numeric main code
 * in the catch blocks and is thrown as a JTSException from the finally block, which also closes
 * the statement.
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

public class NGODeleteCompany extends NGOServerInterface {

    public String execute(Connection m_objConnection, XMLParser m_objXMLParser, XMLGenerator m_objXMLGenerator) throws JTSException {

        StringBuffer outputXML = null;
        CallableStatement m_objCStmt = null;
        int mainCode = 0;
        String subCode = null;
        try {
            // A missing or non-numeric field raises NumberFormatException here, which gives main
            // code -1012 and no sub code.
            int userDBId = Integer.parseInt(m_objXMLParser.getValueOf("UserDBId"));
            int companyFolderIndex = Integer.parseInt(m_objXMLParser.getValueOf("CompanyFolderIndex"));
            int mainGroupIndex = Integer.parseInt(m_objXMLParser.getValueOf("MainGroupIndex"));
            m_objCStmt = m_objConnection.prepareCall("exec PRTDeleteCompany ?,?,?,?");
            m_objCStmt.setInt(1, userDBId);
            // The second parameter is the server's own host name, not a value taken from the
            // request.
            m_objCStmt.setString(2, DatabaseTransactionServer.hostName);
            m_objCStmt.setInt(3, companyFolderIndex);
            m_objCStmt.setInt(4, mainGroupIndex);
            // The timeout comes from the cabinet named in the request, not from a fixed value.
            m_objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(m_objXMLParser.getValueOf("CabinetName")));
            m_objCStmt.execute();
            outputXML = new StringBuffer(500);
            outputXML.append(m_objXMLGenerator.createOutputFile("NGODeleteCompany"));
            String folderIndex = "";
            int status = 0;
            int imgVolumeIndex = 0;
            ResultSet recordSet1 = m_objCStmt.getResultSet();

            if (recordSet1 != null) {
                // Each row adds its own Status element, but status and imgVolumeIndex keep only
                // the last row's values: rows (0,5) then (0,7) give two Status elements and
                // ImageVolumeIndex 7.
                while (recordSet1.next()) {
                    status = recordSet1.getInt(1);
                    outputXML.append(m_objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
                    imgVolumeIndex = recordSet1.getInt(2);
                }
            }
            // With no rows status stays 0, so the reply has ImageVolumeIndex 0 and no Status
            // element at all.
            if(status >= 0) {
                outputXML.append(m_objXMLGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(imgVolumeIndex)));
            }
            else
            {	
            	// JTSDBError turns a negative status into a message, using the same connection and
            	// user id.
            	outputXML.append(m_objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, m_objConnection, userDBId)));
            }
            outputXML.append(m_objXMLGenerator.closeOutputFile("NGODeleteCompany"));
            // Closing and nulling here means the finally block does not close the statement a
            // second time.
            m_objCStmt.close();
            m_objCStmt = null;
        } catch (SQLException objEx) {
            DatabaseTransactionServer.errorlog.debug("", objEx);
            mainCode = -1003;

            // Vendor code 0 with SQL state 08S01 yields the JTSSQLError message plus the state.
            // Vendor code 0 with any other state leaves subCode null.
            if (objEx.getErrorCode() == 0) {
                if (objEx.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlError = new JTSSQLError(objEx.getSQLState());
                    subCode = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(objEx.getSQLState()).append(")").toString();
                }
            } else {
                subCode = objEx.getMessage();
            }
        } catch (NumberFormatException objExp) {
            DatabaseTransactionServer.errorlog.debug("", objExp);
            mainCode = -1012;

            DatabaseTransactionServer.errorlog.debug("", objExp);
        } catch (NullPointerException objExp) {
            DatabaseTransactionServer.errorlog.debug("", objExp);
            mainCode = -1001;
        } catch (Exception objExp) {
            DatabaseTransactionServer.errorlog.debug("", objExp);
            mainCode = -1000;
            subCode = objExp.toString();
        } catch (Error objError) {
            // Errors are not logged here; their text is only carried into the thrown exception.
            mainCode = -1000;
            subCode = objError.toString();
        } finally {
            try {
                // A failure while closing is swallowed, so it cannot replace the outcome already
                // decided.
                if (m_objCStmt != null) {
                    m_objCStmt.close();
                    m_objCStmt = null;
                }
            } catch (Exception e) {
            }
            // mainCode stays 0 only when the try block ran to its end, so outputXML is always built
            // when it is returned.
            if (mainCode != 0) {
                throw new JTSException(mainCode, subCode);
            } else {
                return outputXML.toString();
            }
        }
    }
}
