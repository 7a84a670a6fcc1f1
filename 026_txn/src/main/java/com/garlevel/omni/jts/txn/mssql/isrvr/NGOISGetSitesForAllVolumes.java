/*
 * Runs the stored procedure SQLGetSitesForAllVolumes and turns its result sets into an XML reply.
 * The procedure's first result set gives the status, and its second lists one row per volume
 * replica. The single execute method opens the reply with createOutputFile and adds a Status
 * element, plus an Error element when the status is nonzero. It then adds a VolumeReplicas block
 * and closes the reply. Any failure is logged and mapped to a numeric code. After the statement
 * has been closed, that code is rethrown as a JTSException, so a caller gets either a finished
 * reply or an exception.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

 public class NGOISGetSitesForAllVolumes extends NGOServerInterface {

        public String execute(Connection sqlCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {

            CallableStatement callableStatement = null;
            int errorCode = 0;
            String errStr = null;
            StringBuffer xmlOp = null;
            ResultSet resultSet = null;

            try {
                //Variable Declarations
                int status = 0;

                //Get values from Input XML
                String cabinetName = xmlParser.getValueOf("CabinetName");

                //Initialize Stored Procedure
                String procName = "SQLGetSitesForAllVolumes";
                // The procedure takes no parameters, so the call string has no placeholders.
                callableStatement = sqlCon.prepareCall("exec " + procName);

                //Execute the Stored Procedure
                int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
                // The timeout is looked up per cabinet and must be set before execute to have any
                // effect.
                callableStatement.setQueryTimeout(queryTimeout);
                callableStatement.execute();

                //Get data of SP Output Param
                resultSet = callableStatement.getResultSet();

                //Prepare the Output XML
                xmlOp = new StringBuffer(500);
                String tagName = "NGOISGetSitesForAllVolumes";
                xmlOp.append(xmlGen.createOutputFile(tagName));

                //Traverse Output Param
                if (resultSet != null && resultSet.next()) {
                    status = resultSet.getInt(1);
                    xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
                }
                // JTSDBError turns the code into text only for nonzero statuses. A status of 0
                // adds nothing here.
                if (status != 0)
                    xmlOp.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));

                //Traverse User Defined Set
                if (callableStatement.getMoreResults()) {
                    ResultSet udtTable = callableStatement.getResultSet();
                    xmlOp.append("<VolumeReplicas>\n");
                    // Each row becomes one ISVolReplica. getShort gives 0 for a SQL NULL, so a
                    // missing index, site or port is written as 0.
                    while (udtTable.next()) {
                        xmlOp.append("<ISVolReplica>\n");
                        xmlOp.append(xmlGen.writeValueOf("VolumeIndex", String.valueOf(udtTable.getShort(1))));
                        xmlOp.append(xmlGen.writeValueOf("SiteId", String.valueOf(udtTable.getShort(2))));
                        String tmpStr = udtTable.getString(3);
                        // wasNull refers to the getString call just before it, so the read must
                        // come first. A NULL address becomes an empty string, and any other value
                        // is trimmed.
                        xmlOp.append(xmlGen.writeValueOf("SiteAddress", udtTable.wasNull() ? "" : tmpStr.trim()));
                        xmlOp.append(xmlGen.writeValueOf("PortId", String.valueOf(udtTable.getShort(4))));
                        tmpStr = udtTable.getString(5);
                        xmlOp.append(xmlGen.writeValueOf("DefaultVolumePath", udtTable.wasNull() ? "" : tmpStr.trim()));
                        xmlOp.append("</ISVolReplica>\n");
                    }
                    xmlOp.append("</VolumeReplicas>\n");
                }
                tagName = "NGOISGetSitesForAllVolumes";
                xmlOp.append(xmlGen.closeOutputFile(tagName));
            }
            catch (SQLException sqlE) {
                com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", sqlE);
                errorCode = -1003;
                errStr = sqlE.getMessage();
            }
            catch (NumberFormatException numberFormatException) {
                com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", numberFormatException);
                errorCode = -1012;
            }
            catch (NullPointerException nullPointerException) {
                com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", nullPointerException);
                errorCode = -1001;
            }
            catch (Exception exception) {
                com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", exception);
                errorCode = -1000;
                errStr = exception.toString();
            }
            catch (Error error) {
                com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", error);
                errorCode = -1000;
                errStr = error.toString();
            }
            finally {
                // Closing runs on both success and failure. A failed close is ignored so that it
                // cannot replace the recorded error.
                try {
                    if (callableStatement != null) {
                        callableStatement.close();
                        callableStatement = null;
                    }
                }
                catch (SQLException e) {
                }

                if (errorCode != 0)
                    throw new JTSException(errorCode, errStr);
            }

            // This line is reached only when errorCode is 0, and in that case the try block has
            // run to the end, so xmlOp is not null.
            return xmlOp.toString();
        }

   }
