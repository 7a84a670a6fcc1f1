/*
 * Deletes a data definition through the PRTDeleteDataDefinition stored procedure and returns an
 * XML reply. The reply carries one Status value and, when the status is negative, an Error
 * message. The execute method parses the request fields, sends zero or negative values as SQL
 * NULL, runs the call under the cabinet's query timeout and reads at most one result row.
 * Exceptions are sorted into main codes and thrown as JTSException from the finally block after
 * the statement is closed.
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

public class NGODeleteDataDefinition extends NGOServerInterface {

    public String execute(Connection m_objConnection, XMLParser m_objXMLParser, XMLGenerator m_objXMLGenerator) throws JTSException {

        StringBuffer outputXML = null;
        CallableStatement m_objCStmt = null;
        int mainCode = 0;
        String subCode = null;
        try {
            int userDBId = Integer.parseInt(m_objXMLParser.getValueOf("UserDBId"));

            // DataDefIndex and DeleteFlag must parse as integers; a missing or non-numeric value
            // gives main code -1012.
            int dataDefIndex = Integer.parseInt(m_objXMLParser.getValueOf("DataDefIndex"));
            int deleteFlag = Integer.parseInt(m_objXMLParser.getValueOf("DeleteFlag"));
            m_objCStmt = m_objConnection.prepareCall("exec PRTDeleteDataDefinition ?,?,?,?");
            m_objCStmt.setInt(1, userDBId);
            m_objCStmt.setString(2, DatabaseTransactionServer.hostName);
            // Only positive values are bound as numbers. For example, a DeleteFlag of 0 or -1
            // reaches the procedure as NULL.
            if (dataDefIndex > 0) {
                m_objCStmt.setInt(3, dataDefIndex);
            } else {
                m_objCStmt.setNull(3, Types.INTEGER);
            }
            if (deleteFlag > 0) {
                m_objCStmt.setInt(4, deleteFlag);
            } else {
                m_objCStmt.setNull(4, Types.INTEGER);
            }
           m_objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(m_objXMLParser.getValueOf("CabinetName")));
		   
		   m_objCStmt.execute();
            // Starting at -1 means a call that returns no rows is reported as Status -1 together
            // with an Error element.
            int status = -1;
            ResultSet objRecordSet = m_objCStmt.getResultSet();

            if (objRecordSet != null) {
                // Only the first row is read; any later rows are ignored.
                if (objRecordSet.next()) {
                    status = objRecordSet.getInt(1);
                }
            }
            outputXML = new StringBuffer(500);
            outputXML.append(m_objXMLGenerator.createOutputFile("NGODeleteDataDefinition"));
            outputXML.append(m_objXMLGenerator.writeValueOf("Status",String.valueOf(status)));
            if(status<0)
            {	
            	// A negative status is turned into a message by JTSDBError, using the same
            	// connection and user id.
            	outputXML.append(m_objXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(status, m_objConnection, userDBId)));
            }
            outputXML.append(m_objXMLGenerator.closeOutputFile("NGODeleteDataDefinition"));
            // Nulling after the close keeps the finally block from closing the statement again.
            m_objCStmt.close();
            m_objCStmt = null;
        } catch (SQLException objEx) {
            DatabaseTransactionServer.errorlog.debug("", objEx);
            mainCode = -1003;
            // Vendor code 0 with SQL state 08S01 gives the JTSSQLError text plus the state. Vendor
            // code 0 with any other state leaves subCode null.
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
            // Exceptions from close are swallowed so they cannot override the main code.
            try {
                if (m_objCStmt != null) {
                    m_objCStmt.close();
                    m_objCStmt = null;
                }
            } catch (Exception e) {
            }
            // outputXML is non-null on return, because mainCode stays 0 only when every statement
            // in the try block completed.
            if (mainCode != 0) {
                throw new JTSException(mainCode, subCode);
            } else {
                return outputXML.toString();
            }
        }
    }
}
