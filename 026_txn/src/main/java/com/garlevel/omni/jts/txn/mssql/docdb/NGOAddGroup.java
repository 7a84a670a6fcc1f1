/*
 * Creates a group through the stored procedure PRTAddGroup and builds NGOAddGroup output XML from
 * the result sets it returns. It first reads IsMakerCheckerEnabled from PDBLicense, keeping "N" if
 * that fails. The first result set gives the status. On a non-negative status the next result set
 * is read in one of two ways. With maker-checker on, it holds action ids, and each matching
 * PDBMakerCheckerInfo row receives the request XML. Otherwise it holds the new group's columns.
 * The main and parent group indexes are remapped before the call, and checkParentIndex records
 * that remapping so the last column is reported under the right name.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOAddGroup extends NGOServerInterface
{
    /**
     * This method takes the XML passed from the Client Interface as its input.
     * Extracts each of its fields from the XML, corresponding to the
     * parameterized stored procedure "PRTAddGroup".
     *
     * @param con
     *            Database connection.
     * @param parser
     *            XMLParser object containing the XML definition of
     *            NGOAddGroup
     * @param gen
     *            Managed XMLGenerator object.
     * @return Output XML for NGOAddGroup.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator gen)
            throws JTSException
    {
        StringBuffer buff = null;
        CallableStatement cstmt = null;
        int errCode = 0;
        String errMsg = null;
        boolean checkParentIndex = false;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        try
        {
            stmt = con.createStatement();
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            String makerChecker = "N";
            // The license lookup is best effort. Any exception, including a NULL column reaching
            // trim, leaves makerChecker at "N".
            try {
                rs = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
                if (rs.next()) {
                    makerChecker = rs.getString(1).trim();
                    rs.close();
                    rs = null;
                }
            }
            catch (Exception e) {
                // ignore this exception
            }
            stmt.close();
            stmt = null;
            String strBuffer = parser.getValueOf("LimitCount");
            // An empty LimitCount means 0. A value outside the short range throws
            // NumberFormatException and ends with code -1012.
            short sLimitCount = (strBuffer.equals("")) ? 0 : Short
                    .parseShort(strBuffer);
            rs = null;
            int rCount = 0;
            cstmt = con.prepareCall("exec PRTAddGroup ?,?,?,?,?,?,?,?,?,?,?");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            strBuffer = parser.getValueOf("MainGroupIndex");
            short sMainGroupIndex = (strBuffer.equals("")) ? 0 : Short
                    .parseShort(strBuffer);
            strBuffer = parser.getValueOf("ParentGroupIndex");
            short sParentGroupIndex = (strBuffer.equals("")) ? 0
                    : Short.parseShort(strBuffer);
            // With MainGroupIndex 4 and ParentGroupIndex 0, parameter 3 gets 0, parameter 11 gets
            // 4 and checkParentIndex is set. With 4 and 7, parameter 3 gets 4 and parameter 11
            // gets 7. A MainGroupIndex of 0 or less sends 0 and leaves the parent as given.
            if (sMainGroupIndex > 0) {
                if (sParentGroupIndex == 0) {
                    checkParentIndex = true;
                    sParentGroupIndex = sMainGroupIndex;
                    cstmt.setShort(3, (short) 0);
                } else {
                    cstmt.setShort(3, sMainGroupIndex);
                }
            } else {
                cstmt.setShort(3, (short) 0);
            }
            strBuffer = parser.getValueOf("CreationDateTime");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(4, Types.CHAR);
            }
            else
            {
                cstmt.setString(4, strBuffer);
            }
            strBuffer = parser.getValueOf("GroupName");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(5, Types.CHAR);
            }
            else
            {
                // A one-character GroupName is sent padded with a blank, so "A" becomes "A ".
                // Privileges, Comment and GroupType are padded the same way below.
                if(strBuffer.length()==1)
                {
                    strBuffer = strBuffer + " ";
                    cstmt.setString(5,strBuffer);
                }
                else
                {
                    cstmt.setString(5,strBuffer );
                }
            }
            strBuffer = parser.getValueOf("ExpiryDateTime");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(6, Types.CHAR);
            }
            else
            {
                cstmt.setString(6, strBuffer);
            }
            strBuffer = parser.getValueOf("Privileges");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(7, Types.CHAR);
            }
            else
                if(strBuffer.length()==1)
                {
                    strBuffer = strBuffer + " ";
                    cstmt.setString(7,strBuffer);
                }
                else
                {
                    cstmt.setString(7,strBuffer);
            }
            strBuffer = parser.getValueOf("Comment");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(8, Types.CHAR);
            }
            else
            {
                if(strBuffer.length()==1)
                {
                    strBuffer= strBuffer + " ";
                    cstmt.setString(8,strBuffer);
                }
                else
                {
                    cstmt.setString(8,strBuffer);
                }
            }
            // A LimitCount of 0 or less, including an empty one, is sent as NULL.
            if (sLimitCount > 0) {
                cstmt.setShort(9, sLimitCount);
            }
            else
            {
                cstmt.setNull(9, Types.SMALLINT);
            }
            strBuffer = parser.getValueOf("GroupType");
            if (strBuffer.equals(""))
            {
                cstmt.setNull(10, Types.CHAR);
            }
            else
            {
                if(strBuffer.length()==1)
                {
                    strBuffer = strBuffer+" ";
                    cstmt.setString(10,strBuffer);
                }
                else
                {
                    cstmt.setString(10,strBuffer);
                }
            }
            // A parent index of 0 or less, after the remapping above, is sent as NULL.
            if (sParentGroupIndex > 0) {
                cstmt.setShort(11, sParentGroupIndex);
            }
            else
            {
                cstmt.setNull(11, Types.SMALLINT);
            }
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser
                    .getValueOf("CabinetName")));
            cstmt.execute();
            // The status is the first column of the last row in the first result set. If there is
            // no result set, the status stays 0.
            rs = cstmt.getResultSet();
            int intStatus = 0;
            if (rs != null)
            {
                while (rs.next())
                {
                    intStatus = rs.getInt(1);
                }
            }
            buff = new StringBuffer(500);
            buff.append(gen.createOutputFile("NGOAddGroup"));
            buff.append(gen.writeValueOf("Status", String.valueOf(intStatus)));
            if (intStatus < 0)
            {
                buff.append(gen.writeValueOf("Error", JTSDBError.getMessage(
                        intStatus, con, userDBId)));
            }
            else
            {
                // A non-negative status reads the procedure's second result set if it has one;
                // otherwise the output holds only the status.
                if (cstmt.getMoreResults())
                {
                    rs = cstmt.getResultSet();
                    while (rs.next())
                    {
                        // With maker-checker on, column 1 of each row is an action id. It is
                        // written as ActionId, and its PDBMakerCheckerInfo row gets the request
                        // XML.
                        if(makerChecker.equalsIgnoreCase("Y"))
                        {
                            int actionId = rs.getInt(1);
                            buff.append(gen.writeValueOf("ActionId",String.valueOf(actionId)));

                            // The stored OperationXML is the parser's text starting at the first
                            // "<NGO".
                            String operationXML = parser.toString();
                            try{
                                pstmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
                                // If "<NGO" is absent, substring throws, and the call ends in
                                // an error with OperationXML left unchanged.
                                pstmt.setString(1, operationXML.substring(operationXML.indexOf("<NGO")));
                                pstmt.setInt(2, actionId);
                                pstmt.executeUpdate();
                                pstmt.close();
                                pstmt = null;
                            }catch(Exception ignore){
                                try {
                                    if (pstmt != null) {
                                        pstmt.close();
                                    }
                                } catch (Exception closeIgnore) {
                                }
                                pstmt = null;
                                throw ignore;
                            }
                        }
                        else
                        {
                            // wasNull is checked right after each getString, so a NULL column is
                            // written as null and trim only runs on real values.
                            String strData = rs.getString(1);
                            buff.append(gen.writeValueOf("GroupIndex", rs
                                                         .wasNull() ? null : strData.trim()));
                            // Column 2 is kept because it becomes MainGroupIndex in the output
                            // when checkParentIndex is false.
                            int limitCount = rs.getShort(2);
                            strData = rs.getString(3);
                            buff.append(gen.writeValueOf("GroupName", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(4);
                            buff.append(gen.writeValueOf("CreationDateTime",
                                                         rs.wasNull() ? null : strData.trim()));
                            strData = rs.getString(5);
                            buff.append(gen.writeValueOf("ExpiryDateTime", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(6);
                            buff.append(gen.writeValueOf("Privileges", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(7);
                            buff.append(gen.writeValueOf("OwnerIndex", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(8);
                            buff.append(gen.writeValueOf("Comment", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(9);
                            buff.append(gen.writeValueOf("GroupType", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(10);
                            buff.append(gen.writeValueOf("OwnerName", rs
                                                         .wasNull() ? null : strData.trim()));
                            strData = rs.getString(11);
                            // If the request gave only a main group, column 11 is reported as
                            // MainGroupIndex. Otherwise column 2 is reported as MainGroupIndex and
                            // column 11 as ParentGroupIndex. wasNull here refers to column 11, the
                            // last column read.
                            if (checkParentIndex) {
                                buff.append(gen.writeValueOf("MainGroupIndex",
                                                             rs.wasNull() ? null : strData.trim()));
                            } else {
                                buff.append(gen.writeValueOf("MainGroupIndex",
                                        String.valueOf(limitCount)));
                                buff.append(gen.writeValueOf("ParentGroupIndex",
                                                             rs.wasNull() ? null : strData.trim()));
                            }
                        }
                    }
                }
            }
            // Closes whichever result set was read last.
            if (rs != null)
            {
                rs.close();
            }
            rs = null;
            buff.append(gen.closeOutputFile("NGOAddGroup"));
        }
        catch (SQLException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1003;
            // A zero vendor code always gets the JTSSQLError text plus the SQLState. A non-zero
            // code uses the driver's message.
            if (ex.getErrorCode() == 0 )
            {
                errMsg = new JTSSQLError(ex.getSQLState()).getMessage()+"(SQL State : "+ex.getSQLState()+")";
            }
            else
            {
                errMsg = ex.getMessage();
            }
        }
        catch (NumberFormatException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            // A non-numeric UserDBId or group index, or a number outside the short range, ends
            // here with code -1012.
            errCode = -1012;
        }
        catch (NullPointerException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1001;
        }
        catch (Exception ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1000;
            errMsg = ex.toString();
        }
        catch (Error e)
        {
            errCode = -1000;
            errMsg = e.toString();
        }
        finally
        {
            // All three statements are closed on every path, and close failures are ignored so
            // they cannot hide the original error.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                }
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception ignore)
            {
            }
            // The JTSException is thrown from finally, so buff is returned only when no error
            // occurred.
            if (errCode != 0)
            {
                throw new JTSException(errCode, errMsg);
            }
        }
        return buff.toString();
    }
}
