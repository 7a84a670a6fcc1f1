/*
 * Reads the build version from the iserrcodes table with a plain SQL query rather than a stored
 * procedure, and returns it as XML. The cabinet name is used only to pick the query timeout. Each
 * matching row adds a Status of 0 and a BuildVersion element. SQL errors get a more specific
 * message for one SQL state, while other failures are mapped to codes as in the other handlers.
 * The statement is closed in finally before any error is rethrown as a JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOISGetVersion extends NGOServerInterface {

    public String execute(Connection sqlCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {

        Statement statement = null;
        int errorCode = 0;
        String errStr = null;
        StringBuffer xmlOp = null;
        ResultSet resultSet = null;

        try {
            String qry;

            //Get values from Input XML
            statement = sqlCon.createStatement();
            String cabinetName = xmlParser.getValueOf("CabinetName");

            //Execute the Statement
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
            statement.setQueryTimeout(queryTimeout);

            // The version is stored as the errorcode of the row whose errormessage is
            // BUILDVERSION, which is why column 1 is read as an int.
            qry = "select errorcode from iserrcodes where errormessage = 'BUILDVERSION'";
            resultSet = statement.executeQuery(qry);

            //Prepare the Output XML
            xmlOp = new StringBuffer(500);
            String tagName = "NGOISGetVersion";
            xmlOp.append(xmlGen.createOutputFile(tagName));

            //Traverse Output Param
            int status = 0;
            // One Status and BuildVersion pair is written for every matching row. No match gives a
            // reply with only the open and close tags, and two matches give two pairs.
            while (resultSet.next()) {
                if (resultSet != null) {
                    xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
                    xmlOp.append(xmlGen.writeValueOf("BuildVersion", String.valueOf(resultSet.getInt(1))));
                }
            }

            tagName = "NGOISGetVersion";
            xmlOp.append(xmlGen.closeOutputFile(tagName));

        } catch (SQLException sqlE) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", sqlE);
            errorCode = -1003;
            // If the driver gives no vendor error code and the SQL state is 08S01, the message
            // comes from JTSSQLError with the state appended. With vendor code 0 and any other
            // state, errStr stays null. A nonzero vendor code uses the driver's message.
            if (sqlE.getErrorCode() == 0) {
                String sqlState = sqlE.getSQLState();
                if (sqlState.equalsIgnoreCase("08S01")) {
                    errStr = new JTSSQLError(sqlE.getSQLState()).getMessage() + "(SQL State : " + sqlE.getSQLState() + ")";
                }
            } else {
                errStr = sqlE.getMessage();
            }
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
            // Close failures of any Exception type are ignored here, not only SQLException, so
            // they cannot replace the recorded error.
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (Exception e) {
            }

            if (errorCode != 0) {
                throw new JTSException(errorCode, errStr);
            }
        }

        return xmlOp.toString();
    }

}
