/*
 * Lists every site known to the stored procedure SQLGetSitesList as XML. The procedure takes no
 * input beyond the cabinet, which is used only to choose the query timeout. The first result set
 * supplies the status and the number of sites. The second result set fills a List element, with
 * one ISAddress per row. Failures are logged, mapped to codes and rethrown as a JTSException once
 * the statement has been closed.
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

public class NGOISGetSitesList extends NGOServerInterface {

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
            String procName = "SQLGetSitesList";
            // The call has no placeholders; the trailing space has no effect on the call.
            callableStatement = sqlCon.prepareCall("exec " + procName + " ");

            //Execute the Stored Procedure
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
            callableStatement.setQueryTimeout(queryTimeout);
            callableStatement.execute();

            //Get data of SP Output Param
            resultSet = callableStatement.getResultSet();

            //Prepare the Output XML
            xmlOp = new StringBuffer(500);
            String tagName = "NGOISGetSitesList";
            xmlOp.append(xmlGen.createOutputFile(tagName));

            //Traverse Output Param
            if (resultSet != null && resultSet.next()) {
                // Only the first row is read. With no row, status stays 0 and neither Status nor
                // Error appears.
                status = resultSet.getInt(1);
                xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            }
            if (status != 0)
                xmlOp.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));

            // The site count comes from column 2 of the status row. It is read before
            // getMoreResults because moving on closes this result set.
            nosites = resultSet.getInt(2);
            xmlOp.append(xmlGen.writeValueOf("NoOfSites", String.valueOf(nosites)));

            //Traverse User Defined Set
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                // The List wrapper is written only when a second result set exists. If that set
                // has no rows, the reply gets an empty List element.
                xmlOp.append("<List>\n");
                while (udtTable.next()) {
                    xmlOp.append("<ISAddress>\n");
                    // The columns here are ordered Id, Path, Address, PortId.
                    xmlOp.append(xmlGen.writeValueOf("Id", String.valueOf(udtTable.getShort(1))));
                    String tmpStr = udtTable.getString(2);
                    xmlOp.append(xmlGen.writeValueOf("Path", udtTable.wasNull() ? "" : tmpStr.trim()));
                    tmpStr = udtTable.getString(3);
                    // A NULL in column 3 becomes an empty Address, and any other value is trimmed.
                    // wasNull refers to the getString call just before it.
                    xmlOp.append(xmlGen.writeValueOf("Address", udtTable.wasNull() ? "" : tmpStr.trim()));
                    xmlOp.append(xmlGen.writeValueOf("PortId", String.valueOf(udtTable.getShort(4))));
                    xmlOp.append("</ISAddress>\n");
                }
                xmlOp.append("</List>\n");
            }

            tagName = "NGOISGetSitesList";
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

            // A nonzero code means the try block stopped early. Throwing here keeps the return
            // below from touching a partly built reply.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errStr);
            }
        }

        return xmlOp.toString();
    }

}
