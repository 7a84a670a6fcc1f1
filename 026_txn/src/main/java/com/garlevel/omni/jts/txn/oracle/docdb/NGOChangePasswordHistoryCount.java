/*
 * Runs the PRTChangePasswordHistoryCount stored procedure for one user and turns its result into
 * an XML reply. The request supplies UserDBId, PasswordHistoryCount and CabinetName. The
 * procedure's third parameter carries the new count in and the stored count back out, and its
 * fourth returns a status. A negative status becomes an Error element; otherwise the returned
 * count is written. Each caught failure becomes a numeric code that the finally block rethrows as
 * a JTSException after closing the statement.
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

public class NGOChangePasswordHistoryCount extends NGOServerInterface
{
    public String execute(Connection con, XMLParser parser, 
            XMLGenerator generator) throws JTSException
    {
        StringBuffer outputXML = null;
        CallableStatement call_statement = null;
        int returnCode = 0, txnStatus = 0;
        String txnError = null;
        try
        {
            // A non-numeric UserDBId throws NumberFormatException, which is reported as -1012.
            int userIndex = Integer.parseInt(parser.getValueOf("UserDBId"));
            String historyCount = parser.getValueOf("PasswordHistoryCount");
            call_statement = con.prepareCall("{call PRTChangePasswordHistoryCount(?,?,?,?)}");
            call_statement.setInt(1, userIndex);
            call_statement.setString(2, DatabaseTransactionServer.hostName);
            // An empty count is sent as SQL NULL. Any other value must parse as a short, so "5" is
            // sent as 5, while "70000" exceeds 32767 and fails with -1012.
            if(historyCount.equals(""))
                call_statement.setNull(3, java.sql.Types.SMALLINT);
            else
                call_statement.setShort(3, Short.parseShort(historyCount));
            // Parameter 3 is both input and output, so registering it lets the success branch read
            // back the count the procedure leaves there.
            call_statement.registerOutParameter(3, java.sql.Types.SMALLINT);
            call_statement.registerOutParameter(4, java.sql.Types.INTEGER);
            String cabinetName = parser.getValueOf("CabinetName");
            int queryTime = ServerProperty.getReference().getQueryTimeout(cabinetName);
            call_statement.setQueryTimeout(queryTime);
            call_statement.execute();
            txnStatus = call_statement.getInt(4);
            outputXML = new StringBuffer(500);
            outputXML.append(generator.createOutputFile("NGOChangePasswordHistoryCount"));
            outputXML.append(generator.writeValueOf("Status", String.valueOf(txnStatus)));
            // Negative statuses are resolved to error text using the connection and user index.
            // Zero or above means parameter 3 holds a count worth returning.
            if(txnStatus < 0)
                outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(txnStatus, con, userIndex)));
            else
                outputXML.append(generator.writeValueOf("PasswordHistoryCount", String.valueOf(call_statement.getShort(3))));
            outputXML.append(generator.closeOutputFile("NGOChangePasswordHistoryCount"));
        }
        catch(SQLException sqlException)
        {
            DatabaseTransactionServer.errorlog.debug("", sqlException);
            returnCode = -1003;
            // An error code of zero means the driver gave no vendor code, so the message is built
            // from the SQL state instead.
            if(sqlException.getErrorCode() == 0)
                txnError = new StringBuffer().append(new JTSSQLError(sqlException.getSQLState()).getMessage()).append("(SQL State : ").append(sqlException.getSQLState()).append(")").toString();
            else
                txnError = sqlException.getMessage();
        }
        catch(NumberFormatException invalid_conversion)
        {
            DatabaseTransactionServer.errorlog.debug("", invalid_conversion);
            returnCode = -1012;
        }
        catch(NullPointerException invalid_ref)
        {
            DatabaseTransactionServer.errorlog.debug("", invalid_ref);
            returnCode = -1001;
        }
        catch(Exception exception)
        {
            DatabaseTransactionServer.errorlog.debug("", exception);
            returnCode = -1000;
            txnError = exception.toString();
        }
        catch(Error error)
        {
            DatabaseTransactionServer.errorlog.debug("", error);
            returnCode = -1000;
            txnError = error.toString();
        }
        finally
        {
            try
            {
                if(call_statement != null)
                {
                    call_statement.close();
                    call_statement = null;
                }
            }
            catch(Exception exception)
            {
            }
            // Returning or throwing inside finally decides the outcome. A zero code means the try
            // block ran to the end and built the XML.
            if(returnCode != 0)
                throw new JTSException(returnCode, txnError);
            else
                return outputXML.toString();
        }
    }
}
