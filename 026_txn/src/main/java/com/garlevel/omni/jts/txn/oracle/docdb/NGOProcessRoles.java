/*
 * Runs the PRTProcessRoles stored procedure on one role described by the nested RoleInfo XML and
 * builds an NGOProcessRoles XML response. A maker-checker flag is read from PDBLicense first and
 * decides how the cursor in parameter 6 is read. With the flag N, the cursor holds the role's row,
 * which is echoed back unless ProcessType is D. Otherwise it holds an action id, against which the
 * request XML is stored in PDBMakerCheckerInfo. Failures are turned into numeric codes and raised
 * as a JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOProcessRoles extends NGOServerInterface {
    public String execute(Connection con, XMLParser srvreq, XMLGenerator srvresp)
    throws JTSException {
        CallableStatement stmt = null;
        StringBuffer Fields = null;
        String szErrorMsg = null;
        String strTemp;
        ResultSet rs = null;
        int iErr = 0;
        ResultSet rsLicense = null;
        String strIsMakerCheckerEnabled = "N";
        PreparedStatement pstmt = null;
        int iActionId = 0;
        
        try {
            int UserDBId = Integer.parseInt(srvreq.getValueOf("UserDBId"));
            // The flag keeps its default N when PDBLicense returns no row, and the value found is
            // trimmed before use.
            Statement Stmnt = con.createStatement();
            try //Check Maker Checker License
            {
                rsLicense =
                Stmnt.executeQuery(
                "select IsMakerCheckerEnabled from PDBLicense");
                if (rsLicense.next()) {
                    strIsMakerCheckerEnabled = (rsLicense.getString(1)).trim();
                    rsLicense.close();
                }
            } catch (Exception ex) {
                rsLicense.close();
            }
            
            stmt = con.prepareCall("{call PRTProcessRoles(?,?,?,?,?,?)}");
            stmt.setInt(1, UserDBId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            
            strTemp = srvreq.getValueOf("RoleInfo");
            // RoleInfo is itself an XML fragment; its id, name, many-user flag and description are
            // joined with JTSConstant.Char255, and the record ends with JTSConstant.Char252.
            StringBuffer sbRoleInfo = new StringBuffer(255);
            XMLParser xmlp = new XMLParser(strTemp);
            String strroleId = xmlp.getValueOf("RoleId");
            // An empty RoleId is sent as 0.
            sbRoleInfo.append(
            ((strroleId.equals("")) ? "0" : strroleId).toString());
            sbRoleInfo.append(JTSConstant.Char255);
            String strroleName = xmlp.getValueOf("RoleName");
            // An empty RoleName leaves its slot empty, but an empty ManyUserFlag or
            // RoleDescription is appended as a null String, which StringBuffer writes as the four
            // letters null.
            if (!strroleName.equals("")) {
                sbRoleInfo.append(strroleName);
            }
            sbRoleInfo.append(JTSConstant.Char255);
            String strmanyUserFlag = xmlp.getValueOf("ManyUserFlag");
            sbRoleInfo.append(
            ((strmanyUserFlag.equals("")) ? null : strmanyUserFlag));
            sbRoleInfo.append(JTSConstant.Char255);
            String strroleDesc = xmlp.getValueOf("RoleDescription");
            sbRoleInfo.append(
            ((strroleDesc.equals("")) ? null : strroleDesc));
            sbRoleInfo.append(JTSConstant.Char252);
            stmt.setString(3, sbRoleInfo.toString());
            
            // ProcessType is trimmed and upper-cased once, so the later test for D matches either
            // case; an empty value is sent as SQL NULL.
            strTemp = (srvreq.getValueOf("ProcessType")).trim().toUpperCase();
            String processType = strTemp;
            if (strTemp.equals("")) {
                stmt.setNull(4, Types.CHAR);
            } else {
                stmt.setString(4, strTemp);
            }
            
            // Return ERROR CODE to caller Application
            stmt.registerOutParameter(5, Types.INTEGER);
            stmt.registerOutParameter(6, -10);
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
            srvreq.getValueOf("CabinetName")));
            stmt.execute();
            
            Fields = new StringBuffer(500);
            Fields.append(srvresp.createOutputFile("NGOProcessRoles"));
            // The status is written before branching, and a negative status adds only the error
            // text, leaving the cursor unread.
            int iStatus = stmt.getInt(5);
            Fields.append(srvresp.writeValueOf("Status", String.valueOf(iStatus)));
            if (iStatus < 0) {
                szErrorMsg = JTSDBError.getMessage(iStatus, con, UserDBId);
                Fields.append(srvresp.writeValueOf("Error", szErrorMsg));
            }
            else if (strIsMakerCheckerEnabled.equalsIgnoreCase("N"))
            {
                // With maker-checker off, the cursor's first row supplies RoleId, RoleName,
                // RoleDescription and ManyUserFlag, each trimmed or written as null; no RoleInfo
                // element is written for process type D or for an empty cursor.
                if (!processType.trim().equalsIgnoreCase("D")) {
                    rs = (ResultSet) stmt.getObject(6);
                    if (rs != null && rs.next()) {
                        Fields.append("<RoleInfo>\n");
                        strTemp = rs.getString(1);
                        if (rs.wasNull()) {
                            Fields.append(srvresp.writeValueOf("RoleId", null));
                        } else {
                            Fields.append(
                            srvresp.writeValueOf("RoleId", strTemp.trim()));
                        }
                        strTemp = rs.getString(2);
                        if (rs.wasNull()) {
                            Fields.append(
                            srvresp.writeValueOf("RoleName", null));
                        } else {
                            Fields.append(
                            srvresp.writeValueOf("RoleName", strTemp.trim()));
                        }
                        strTemp = rs.getString(3);
                        if (rs.wasNull()) {
                            Fields.append(
                            srvresp.writeValueOf("RoleDescription", null));
                        } else {
                            Fields.append(
                            srvresp.writeValueOf(
                            "RoleDescription", strTemp.trim()));
                        }
                        strTemp = rs.getString(4);
                        if (rs.wasNull())
                            Fields.append(
                            srvresp.writeValueOf("ManyUserFlag", null));
                        else
                            Fields.append(
                            srvresp.writeValueOf(
                            "ManyUserFlag", strTemp.trim()));
                        
                        rs.close();
                        rs = null;
                        Fields.append("</RoleInfo>\n");
                    }
                }
            }
            else  // MakerChecker is Enabled
            {
                {
                    // With maker-checker on, the cursor is read for every process type, D
                    // included; its first column is the action id, and -1 is kept when no row
                    // comes back.
                    rs = (ResultSet) stmt.getObject(6);
                    iActionId = -1;
                    if(rs!=null && rs.next()){
                        iActionId = rs.getInt(1);
                        Fields.append(srvresp.writeValueOf("ActionId",String.valueOf(iActionId)));
                        rs.close();
                    }
                    
                    
                    try // store the request XML against the action
                    {
                        // The request XML from its first <NGO tag onward is stored as the
                        // OperationXML of that action, so with no row the update targets ActionId
                        // -1.
                        pstmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
                        String xml = srvreq.toString();
                        // indexOf returns -1 when <NGO is absent, and substring(-1) then throws
                        // into the handler below, which passes the failure on.
                        int i = xml.indexOf("<NGO");
                        pstmt.setString(1,xml.substring(i));
                        pstmt.setInt(2,iActionId);
                        pstmt.executeUpdate();
                        pstmt.close();
                    }
                    catch(Exception ex)
                    {
                        DatabaseTransactionServer.errorlog.debug("", ex);
                        rs.close();
                        pstmt.close();
                        throw ex;
                    }
                }
            }
            // On the maker-checker-off path the result set is still open when the cursor had no
            // rows, so it is closed here in either case.
            if(rs != null)rs.close();
            rs= null;
            Fields.append(srvresp.closeOutputFile("NGOProcessRoles"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1003;
            // When the error code is 0, the message comes from JTSSQLError and the SQL state;
            // otherwise the driver's message is passed on.
            if (e.getErrorCode() == 0) {
                JTSSQLError err = new JTSSQLError(e.getSQLState());
                szErrorMsg = err.getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
                szErrorMsg = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iErr = -1000;
            szErrorMsg = (e.toString());
        } catch (Error er) {
            DatabaseTransactionServer.errorlog.debug("", er);
            iErr = -1000;
            szErrorMsg = (er.toString());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
            }
            // Returning from finally drops any pending exception, so callers get either the XML or
            // a JTSException with the code from the matching catch block.
            if (iErr != 0) {
                throw new JTSException(iErr, szErrorMsg);
            } else return (Fields.toString());
        }
    }
}
