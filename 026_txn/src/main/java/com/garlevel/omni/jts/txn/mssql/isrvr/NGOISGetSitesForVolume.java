/*
 * Looks up the sites for one volume through the stored procedure SQLGetSitesForVolume and returns
 * them as XML. The volume index is read from the request and passed as the procedure's only
 * parameter. The first result set gives a status and a site count from its first row. Each row of
 * the second result set becomes an ISSite element. Errors follow the same pattern of logging,
 * mapping to a code, closing the statement and rethrowing as a JTSException.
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

public class NGOISGetSitesForVolume extends NGOServerInterface {

    public String execute(Connection sqlCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {

        CallableStatement callableStatement = null;
        int errorCode = 0;
        String errStr = null;
        StringBuffer xmlOp = null;
        ResultSet resultSet = null;

        try {
            //Variable Declarations
            int status = 0;
            int nosites = 0;

            //Get values from Input XML
            String cabinetName = xmlParser.getValueOf("CabinetName");

            //Initialize Stored Procedure
            String procName = "SQLGetSitesForVolume";
            // The single placeholder receives VolumeIndex as a SMALLINT-sized value.
            callableStatement = sqlCon.prepareCall("exec " + procName + " ?");

            // Short.parseShort rejects non-numeric text and values outside -32768..32767. For
            // example, "40000" throws NumberFormatException, which is reported as -1012.
            callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));

            //Execute the Stored Procedure
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
            callableStatement.setQueryTimeout(queryTimeout);
            callableStatement.execute();

            //Get data of SP Output Param
            resultSet = callableStatement.getResultSet();

            //Prepare the Output XML
            xmlOp = new StringBuffer(500);
            String tagName = "NGOISGetSitesForVolume";
            xmlOp.append(xmlGen.createOutputFile(tagName));

            //Traverse Output Param
            if (resultSet != null && resultSet.next()) {
                // The first row carries the status in column 1 and the site count in column 2.
                status = resultSet.getInt(1);
                xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            }
            // The error text is added only for a nonzero status, but the steps after it still run.
            if (status != 0)
                xmlOp.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));
            
            // NoOfSites is read from the same status row, so it is written even when status is
            // nonzero. It has to be read before getMoreResults, which closes this result set.
            nosites = resultSet.getInt(2);
            xmlOp.append(xmlGen.writeValueOf("NoOfSites", String.valueOf(nosites)));

            //Traverse User Defined Set
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                // ISSite elements go straight under the reply root, with no enclosing list
                // element.
                while (udtTable.next()) {
                    xmlOp.append("<ISSite>\n");

                    xmlOp.append(xmlGen.writeValueOf("Id", String.valueOf(udtTable.getShort(1))));
                    String tmpStr = udtTable.getString(2);
                    // The NULL check on wasNull has to come right after getString(2). Otherwise it
                    // would report on a different column.
                    xmlOp.append(xmlGen.writeValueOf("Path", udtTable.wasNull() ? "" : tmpStr.trim()));
                    xmlOp.append(xmlGen.writeValueOf("PortId", String.valueOf(udtTable.getShort(3))));
                    tmpStr = udtTable.getString(4);
                    // DefaultVolPath follows the same rule: a NULL becomes an empty string, and
                    // any other value is trimmed.
                    xmlOp.append(xmlGen.writeValueOf("DefaultVolPath", udtTable.wasNull() ? "" : tmpStr.trim()));

                    xmlOp.append("</ISSite>\n");
                }
            }
            
            tagName = "NGOISGetSitesForVolume";
            xmlOp.append(xmlGen.closeOutputFile(tagName));

        } catch (SQLException sqlE) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", sqlE);
            errorCode = -1003;
            errStr = sqlE.getMessage();
        } catch (NumberFormatException numberFormatException) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", numberFormatException);
            errorCode = -1012;
        } catch (NullPointerException nullPointerException) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", nullPointerException);
            errorCode = -1001;
        } catch (Exception exception) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", exception);
            errorCode = -1000;
            errStr = exception.toString();
        } catch (Error error) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", error);
            errorCode = -1000;
            errStr = error.toString();
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch (SQLException e) {
            }

            // Throwing from finally, after the close, means the statement is released before the
            // caller sees the error.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errStr);
            }
        }

        return xmlOp.toString();
    }

}
