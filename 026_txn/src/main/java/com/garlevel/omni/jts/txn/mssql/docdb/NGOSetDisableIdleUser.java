/*
 * Sets whether idle users are disabled, and after what login period, when PRTCheckUser accepts the
 * caller and the caller belongs to group 2. execute first runs PRTCheckUser to get the caller's
 * user index and a status, then checks the request and the group membership with plain SQL. A zero
 * status updates PDBUserConfig and echoes the stored values; a negative one writes an Error
 * element. Status and the closing element are appended in finally, and exceptions are rethrown as
 * a JTSException with a numeric code.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Server interface class responsible to handle
 * NGOSetDisableIdleUser calls.
 */
public class NGOSetDisableIdleUser extends NGOServerInterface
{

    /**
     * Constructor of NGOSetDisableIdleUser class
     */
    public NGOSetDisableIdleUser()
    {
        super();
    }

    /**
     * Function responsible for setting whether to disable the idle user or not and also login period after which user should be disabled.
     * using DE: PRTCheckUser.
     * Updates values in table PDBUserConfig.
     * @param con Connection object for database connection
     * @param inputXML parser of the input XML
     * @param xmlgen generator for the output XML
     * @return String representing OutPut XML
     */
    public String execute(Connection con, XMLParser inputXML, XMLGenerator xmlgen) throws JTSException
    {
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        String sError = null;
        ResultSet rs = null;
        Statement stmt = null;
        int err = 0;
        int status = 0;

        try
        {
            cstmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
            int iLoginId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
            cstmt.setInt(1, iLoginId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            cstmt.registerOutParameter(3, Types.INTEGER);
            cstmt.registerOutParameter(4, Types.INTEGER);
            cstmt.registerOutParameter(5, Types.INTEGER);

            cstmt.execute();
            // Output 3 is the caller's user index used in the group check, and output 5 a status
            // where 0 lets the request proceed; output 4 is read and discarded.
            int user_index = cstmt.getInt(3);

            cstmt.getInt(4);
            status = cstmt.getInt(5);

            String sDisableIdleUser = inputXML.getValueOf("DisableIdleUser");
            // Any value other than Y after trimming and upper-casing is treated as N, so " y "
            // becomes "Y" and "yes" becomes "N".
            sDisableIdleUser = sDisableIdleUser.trim().toUpperCase();
            if (!sDisableIdleUser.equalsIgnoreCase("Y"))
            {
                sDisableIdleUser = "N";
            }
            String sLoginPeriod = inputXML.getValueOf("LoginPeriod");
            // An empty LoginPeriod counts as 0; a non-numeric one ends as error -1012.
            int iLoginPeriod = sLoginPeriod.equals("") ? 0 : Integer.parseInt(sLoginPeriod);

            // Turning disabling off forces the period to 0, and turning it on with a period of 0
            // is rejected with -50074 before any change.
            if (sDisableIdleUser.equalsIgnoreCase("N"))
            {
                iLoginPeriod = 0;
            }
            if (sDisableIdleUser.equalsIgnoreCase("Y") && iLoginPeriod == 0)
            {
                status = -50074;
            }
            outputXML = new StringBuffer(100);
            outputXML.append(xmlgen.createOutputFile("NGOSetDisableIdleUser"));

            stmt = con.createStatement();
            // A caller who is not a member of group index 2 gets status -50012; a non-zero status
            // from PRTCheckUser skips this check.
            if (status == 0)
            {
                rs = stmt.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + user_index);
                if (!rs.next())
                    status = -50012; // User not having privileges
                if (rs != null)
                    rs.close();
            }
            if (status < 0)
            {
                outputXML.append(xmlgen.writeValueOf("Error", JTSDBError.getMessage(status, con, iLoginId)));
            } else
            {
                // The update has no WHERE clause, so every row of PDBUserConfig gets the values.
                // The echoed values come from the first row read back, or from the request if no
                // row exists.
                stmt.executeUpdate("Update PDBUserConfig set DisableIdleUser = '" + sDisableIdleUser + "'" + "," + "LoginPeriod=" + iLoginPeriod);
                rs = stmt.executeQuery(" SELECT DisableIdleUser,LoginPeriod FROM PDBUserConfig ");
                if (rs.next())
                {
                    sDisableIdleUser = rs.getString(1);
                    iLoginPeriod = rs.getInt(2);
                }
                outputXML.append(xmlgen.writeValueOf("DisableIdleUser", String.valueOf(sDisableIdleUser)));
                outputXML.append(xmlgen.writeValueOf("LoginPeriod", String.valueOf(iLoginPeriod)));

            }
            sError = null;
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            if (cstmt != null)
                cstmt.close();
        } catch (SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            err = -1003;
            if (sqle.getErrorCode() == 0)
                sError = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
            else
                sError = sqle.getMessage();
        } catch (NumberFormatException nfe)
        {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            err = -1012;
        } catch (NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            err = -1001;
        } catch (Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            err = -1000;
            sError = e.toString();
        } catch (Error es)
        {
            DatabaseTransactionServer.errorlog.debug("", es);
            err = -1000;
            sError = es.toString();
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (cstmt != null)
                    cstmt.close();
                // Status is appended after the Error or setting elements.
                outputXML.append(xmlgen.writeValueOf("Status", String.valueOf(status)));
                outputXML.append(xmlgen.closeOutputFile("NGOSetDisableIdleUser"));
            }

            catch (Exception e)
            {
            }
            // A non-zero err turns the call into a JTSException, so the return runs only on
            // success.
            if (err != 0)
            {
                throw new JTSException(err, sError);
            }
        }
        return outputXML.toString();

    }
}
