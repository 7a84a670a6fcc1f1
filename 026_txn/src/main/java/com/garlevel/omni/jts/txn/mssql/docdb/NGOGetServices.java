/*
 * Runs the PRTGetServices stored procedure for the session in UserDBId and this server's host
 * name, and turns its result sets into an NGOGetServices output XML. The first result set carries
 * a status whose last row decides the path. A negative status adds an Error element and nothing
 * more is read. Otherwise the service list and then the record count are read from the next two
 * result sets, in that order. Any failure becomes a numeric main code and is rethrown as
 * JTSException from the finally block after the statement is closed.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetServices extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {

        StringBuffer sOutputXML = null;
        CallableStatement cstmt = null;
        String sStatus = null;
        String sErrDesc = null;
        int nUserDBId = 0;
        int nMainCode = 0; // required to set maincode for exception
        try {
            // A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
            // ends as main code -1012.
            nUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
            cstmt = con.prepareCall("exec PRTGetServices ?,?");
            cstmt.setInt(1, nUserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            // The timeout comes from the server settings for the named cabinet and must be set
            // before execute to take effect.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
            cstmt.setQueryTimeout(queryTimeout);
            cstmt.execute();
            String sServiceTmp = null;
            String sServiceType = null;
            String sHostName = null;
            String sDBName = null;
            char cBuff[] = new char[512];
            int nNoOfRec = 0;
            StringBuffer sCommentBuffer = null;

            ResultSet rTemp = cstmt.getResultSet();

            if (rTemp != null) {
                // Only the last row's first column survives as the status; with no result set or
                // no rows it stays 0, which takes the success path.
                while (rTemp.next()) {
                    nNoOfRec = rTemp.getInt(1);
                }
            }
            sStatus = String.valueOf(nNoOfRec);

            // Build the output XML for the caller
            sOutputXML = new StringBuffer(500);
            sOutputXML.append(sXMLGen.createOutputFile("NGOGetServices"));
            sOutputXML.append(sXMLGen.writeValueOf("Status", sStatus));
            if (nNoOfRec < 0) {
                sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(nNoOfRec, con, nUserDBId)));
            } else {
                // First the list of services, then the record count
                if (cstmt.getMoreResults()) {
                    rTemp = cstmt.getResultSet();
                    sOutputXML.append("<Services>\n");

                    while (rTemp.next()) {
                        sOutputXML.append("<Service>\n");
                        sServiceTmp = rTemp.getString(1);
                        // wasNull must be checked right after each getString, so a NULL column is
                        // written as null instead of being trimmed.
                        sOutputXML.append(sXMLGen.writeValueOf("ServiceIndex", rTemp.wasNull() ? null : sServiceTmp.trim()));
                        sServiceType = rTemp.getString(2);
                        sOutputXML.append(sXMLGen.writeValueOf("ServiceType", rTemp.wasNull() ? null : sServiceType.trim()));
                        sHostName = rTemp.getString(3);
                        sOutputXML.append(sXMLGen.writeValueOf("HostName", rTemp.wasNull() ? null : sHostName.trim()));
                        sDBName = rTemp.getString(4);
                        sOutputXML.append(sXMLGen.writeValueOf("DBName", rTemp.wasNull() ? null : sDBName.trim()));

                        sCommentBuffer = new StringBuffer();

                        Reader rValue = rTemp.getCharacterStream(5);
                        int nLen = 0;

                        // The column is streamed in chunks of up to 512 characters into the shared
                        // buffer, so a 1200-character comment takes reads of 512, 512 and 176. A
                        // null reader leaves the comment empty.
                        while (rValue != null && (nLen = rValue.read(cBuff)) != -1) {
                            sCommentBuffer.append(new String(cBuff, 0, nLen));
                        }
                        sOutputXML.append(sXMLGen.writeValueOf("Comment", ((sCommentBuffer.toString().equals("")) ? "" : sCommentBuffer.toString().trim()).trim()));
                        sOutputXML.append("</Service>\n");
                    }
                    sOutputXML.append("</Services>\n");
                }

                // The third result set holds the total count; each of its rows writes one
                // NoOfRecords element.
                if (cstmt.getMoreResults()) {
                    rTemp = cstmt.getResultSet();
                    while (rTemp.next()) {
                        String noOfServices = rTemp.getString(1);
                        sOutputXML.append(sXMLGen.writeValueOf("NoOfRecords", rTemp.wasNull() ? null : noOfServices.trim()));
                    }
                }
            }
            // Only the result set last held in rTemp is closed here, because getMoreResults
            // already closed the earlier ones.
            if (rTemp != null) {
                rTemp.close();
            }
            rTemp = null;
            sOutputXML.append(sXMLGen.closeOutputFile("NGOGetServices"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1003;
            // An error code of 0 means the driver gave no vendor code, so the text is looked up
            // from the SQL state and the state is appended.
            if (e.getErrorCode() == 0) {
                sErrDesc = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                sErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1000;
            sErrDesc = e.toString();
        } catch (Error e) {
            nMainCode = -1000;
            sErrDesc = e.toString();
        } finally {
            // Close failures are swallowed so that they cannot replace the main code thrown just
            // below.
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception e) {
            }
            // Because this throw is in finally, the return below is reached only on success, when
            // sOutputXML has been built.
            if (nMainCode != 0) {
                throw new JTSException(nMainCode, sErrDesc);
            }
        }
        return sOutputXML.toString();
    }
}
