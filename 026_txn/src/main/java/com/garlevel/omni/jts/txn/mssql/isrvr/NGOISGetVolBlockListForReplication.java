/*
 * Lists the volume blocks that need replicating between two sites, using the stored procedure
 * SQLGetVolBlockListForReplication, and returns them as XML. The volume, home site and replica
 * site are parsed from the request as shorts and bound in that order. Three result sets are read:
 * the status, one Id per block inside a VolBlocks element, and a row holding the block count.
 * Failures are logged, mapped to numeric codes and rethrown as a JTSException after the statement
 * has been closed.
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

public class NGOISGetVolBlockListForReplication extends NGOServerInterface {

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
            String procName = "SQLGetVolBlockListForReplication";
            // The three placeholders take VolumeIndex, HomeSite and ReplicaSite, in that order.
            callableStatement = sqlCon.prepareCall("exec " + procName + " ?,?,?");

            // A value that is not a number, or is outside the short range, throws
            // NumberFormatException here and is reported as -1012 before the procedure runs.
            callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));
            callableStatement.setShort(2, Short.parseShort(xmlParser.getValueOf("HomeSite")));
            callableStatement.setShort(3, Short.parseShort(xmlParser.getValueOf("ReplicaSite")));


            //Execute the Stored Procedure
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
            callableStatement.setQueryTimeout(queryTimeout);
            callableStatement.execute();

            //Get data of SP Output Param
            resultSet = callableStatement.getResultSet();

            //Prepare the Output XML
            xmlOp = new StringBuffer(500);
            String tagName = "NGOISGetVolBlockListForReplication";
            xmlOp.append(xmlGen.createOutputFile(tagName));

            //Traverse Output Param
            if (resultSet != null && resultSet.next()) {
                status = resultSet.getInt(1);
                xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            }
            if (status != 0)
                xmlOp.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));

            //Traverse User Defined Set
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                xmlOp.append("<VolBlocks>\n");
                // Each row adds one VolBlock with its Id. No rows give an empty VolBlocks element.
                while (udtTable.next()) {
                    xmlOp.append("<VolBlock>\n");
                    xmlOp.append(xmlGen.writeValueOf("Id", String.valueOf(udtTable.getShort(1))));
                    xmlOp.append("</VolBlock>\n");
                }
                xmlOp.append("</VolBlocks>\n");
            }

            // The third result set's first row gives NoOfBlocks as an int. If that set or row is
            // missing, the element is not written.
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                if (udtTable.next()) {
                    xmlOp.append(xmlGen.writeValueOf("NoOfBlocks", String.valueOf(udtTable.getInt(1))));
                }
            }

            tagName = "NGOISGetVolBlockListForReplication";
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
            // The statement is closed whatever happened, and a failed close is ignored so that the
            // original error is the one reported.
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

        // This line runs only when no failure was recorded, so xmlOp holds the full reply.
        return xmlOp.toString();
    }

}
