/*
 * Removes diversion entries for a batch of users through the PRTDeleteDivert stored procedure and
 * returns an XML reply built from the procedure's status rows. The execute method packs the
 * repeated UserIndex and DataDefIndex request fields into one delimited string. It passes that
 * string with the user id and the host name and runs the call under the cabinet's query timeout.
 * Failures are mapped to main codes and raised as JTSException from the finally block, which also
 * closes the statement.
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

public class NGODeleteDivert extends NGOServerInterface {

    public String execute(Connection m_objConnection, XMLParser m_objXMLParser, XMLGenerator m_objXMLGenerator) throws JTSException {

        StringBuffer m_objOutputXML = null;
        CallableStatement m_objCStmt = null;
        int mainCode = 0;
        String subCode = null;
        try {
            int userDBId = Integer.parseInt(m_objXMLParser.getValueOf("UserDBId"));
            StringBuffer tmpFolderDataDefIndex = null;
            // The count of UserIndex fields sets how many pairs are built. DataDefIndex values are
            // taken in step with them, so the two fields are paired by position.
            int tmpNoOfUsers = m_objXMLParser.getNoOfFields("UserIndex");
            int k = 1;
            // Comma-terminated list of UserIndex#DataDefIndex pairs
            tmpFolderDataDefIndex = new StringBuffer(m_objXMLParser.getFirstValueOf("UserIndex"));
            tmpFolderDataDefIndex.append("#");
            tmpFolderDataDefIndex.append(m_objXMLParser.getFirstValueOf("DataDefIndex"));
            tmpFolderDataDefIndex.append(",");
            // Example: UserIndex 3 and 4 with DataDefIndex 10 and 11 give a count of 2. The loop
            // runs once, producing 3#10,4#11, with a trailing comma.
            while (k < tmpNoOfUsers) {
                tmpFolderDataDefIndex.append(m_objXMLParser.getNextValueOf("UserIndex"));
                tmpFolderDataDefIndex.append("#");
                tmpFolderDataDefIndex.append(m_objXMLParser.getNextValueOf("DataDefIndex"));
                tmpFolderDataDefIndex.append(",");
                k++;
            }
            m_objCStmt = m_objConnection.prepareCall("exec PRTDeleteDivert ?,?,?");
            m_objCStmt.setInt(1, userDBId);
            m_objCStmt.setString(2, DatabaseTransactionServer.hostName);
            // The whole list is sent as a single string parameter, not one call per user.
            m_objCStmt.setString(3, tmpFolderDataDefIndex.toString());
            
            m_objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(m_objXMLParser.getValueOf("CabinetName")));
            m_objCStmt.execute();
            m_objOutputXML = new StringBuffer(500);
            m_objOutputXML.append(m_objXMLGenerator.createOutputFile("NGODeleteDivert"));
            int status = 0;
            ResultSet objRecordSet = m_objCStmt.getResultSet();

            if (objRecordSet != null) {
                // Each row appends a Status element, but only the last row's status decides
                // whether Error is added.
                while (objRecordSet.next()) {
                    status = objRecordSet.getInt(1);
                    m_objOutputXML.append(m_objXMLGenerator.writeValueOf("Status",String.valueOf(status)));
                }
            }           
            // With no rows status stays 0, so the reply has neither a Status nor an Error element.
            if(status<0)
            {	
            	m_objOutputXML.append(m_objXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(status, m_objConnection, userDBId)));
            }
            m_objOutputXML.append(m_objXMLGenerator.closeOutputFile("NGODeleteDivert"));
            // Nulling after the close stops the finally block from closing the statement a second
            // time.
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
            // This covers a non-numeric or missing UserDBId; no sub code is set.
            mainCode = -1012;
         
        } catch (NullPointerException objExp) {
            DatabaseTransactionServer.errorlog.debug("", objExp);
            mainCode = -1001;
            
        } catch (Exception objExp) {
            DatabaseTransactionServer.errorlog.debug("", objExp);
            mainCode = -1000;
            subCode = objExp.toString();
          
        } catch (Error objError) {
            // Errors are not logged; only their text goes into the thrown exception.
            mainCode = -1000;
            subCode = objError.toString();
         
        } finally {
            try {
                // Exceptions from close are swallowed so they cannot replace the main code already
                // set.
                if (m_objCStmt != null) {
                    m_objCStmt.close();
                    m_objCStmt = null;
                }
            } catch (Exception e) {
            }
            // A zero mainCode means the try block ran to its end, so m_objOutputXML is built.
            if (mainCode != 0) {
                throw new JTSException(mainCode, subCode);
            } else {
                return m_objOutputXML.toString();
            }
        }
    }
}
