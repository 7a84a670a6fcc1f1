/*
 * Deletes one service through the PRTDeleteServices stored procedure and wraps the integer status
 * it returns in an XML reply. Any failure is mapped to a numeric main code and thrown as a
 * JTSException from the finally block, after the statement is closed.
 */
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
import java.sql.SQLException;

public class NGODeleteServices extends NGOServerInterface {
    /**
     * Builds the reply from UserDBId and ServiceIndex in objInputXML. con serves the procedure
     * call and, when the status is negative, the lookup of the error text.
     */
    public String execute(Connection con, XMLParser objInputXML, XMLGenerator p)
            throws JTSException {
        StringBuffer outputXML = null;
        CallableStatement callableStatement = null;
        int mainCode = 0;
        String subCode = null;

        // Local Variables
        final String FUNCTION_NAME = "NGODeleteServices";
        try {
            // A non-numeric UserDBId or ServiceIndex throws NumberFormatException here, which ends
            // as main code -1012 before any statement is prepared.
            int userDBId = Integer.parseInt(objInputXML.getValueOf("UserDBId"));
            short serviceIndex = Short.parseShort(objInputXML.getValueOf("ServiceIndex"));

            callableStatement = con.prepareCall("{call PRTDeleteServices(?,?,?,?)}");
            callableStatement.setInt(1, userDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
            // A ServiceIndex of zero or less goes to the procedure as SQL NULL of type 5
            // (SMALLINT). For example, 0 sends NULL and 7 sends 7.
            if (serviceIndex > 0)
                callableStatement.setShort(3, serviceIndex);
            else
                callableStatement.setNull(3, 5);
            // Out parameter 4 is an INTEGER (type 4) that carries the procedure's status.
            callableStatement.registerOutParameter(4,4);

            // The timeout is chosen per cabinet, by the CabinetName in the request.
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInputXML.getValueOf("CabinetName")));
            callableStatement.execute();

            int ret = callableStatement.getInt(4);

            // Appending outputXML with the output parameters
            outputXML = new StringBuffer(100);
            outputXML.append(p.createOutputFile(FUNCTION_NAME));
            outputXML.append(p.writeValueOf("Status", String.valueOf(ret)));
            // Only a negative status adds an Error element, with the text that JTSDBError gives
            // for that code. Zero or above writes Status alone.
            if (ret < 0) {
                outputXML.append(p.writeValueOf("Error", JTSDBError.getMessage(ret, con, userDBId)));
            }
            outputXML.append(p.closeOutputFile(FUNCTION_NAME));
        } catch (java.sql.SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // A vendor error code of 0 gives no usable message, so the sub code is built from the
            // SQL state instead, as "<text>(SQL State : <state>)".
            if (e.getErrorCode() == 0)
                subCode = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            else
                subCode = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
        } catch (Exception exc) {
            DatabaseTransactionServer.errorlog.debug("", exc);
            mainCode = -1000;
            subCode = exc.toString();
        } catch (Error error) {
            mainCode = -1000;
            subCode = error.toString();
        } finally {
            // A failure to close is swallowed, so it cannot replace the exception that was already
            // recorded.
            try {
                if (callableStatement != null)
                    callableStatement.close();
            } catch (Exception e) {
            }

            // The code is thrown only after the close. The reply string is returned only when no
            // catch set mainCode.
            if (mainCode != 0)
                throw new JTSException(mainCode, subCode);
        }
        return outputXML.toString();
    }
}
