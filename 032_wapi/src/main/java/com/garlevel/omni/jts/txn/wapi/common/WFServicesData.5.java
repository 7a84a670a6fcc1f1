package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Serves the archive-audit queue in WFAuditTrailDocTable: one call hands out a work item, the
 * other settles it. Both return XML on success and report every failure by throwing WFSException
 * from the finally block.
 */
public class WFServicesData extends NGOServerInterface
{
    /**
     * To get next workitem for archive audit
     * 
     * @param con
     * @return String
     * @exception throws JTSException
     * @exception throws WFSException
     */

    public String WFGetNextWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        int mainCode = 0;
        int sessionID;
        int subCode = 0;
        String engine, csname;
        StringBuffer outputXML = new StringBuffer(500);
        StringBuffer tempXml = new StringBuffer(500);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int cssession = 0;

        try
        {
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            csname = parser.getValueOf("CSName");

            StringBuffer queryBuff = new StringBuffer(100);
            int dbType = ServerProperty.getReference().getDBType(engine);
            WFParticipant pt = WFSUtil.WFCheckSession(con, sessionID);
            // Only a valid session whose participant type is 'P' may proceed, and anything else
            // gives mainCode 11.
            if (pt != null && pt.gettype() == 'P')
            {
                pt.getid();
                String username = pt.getname();

                // CSName is optional. CSSession stays 0 when it is blank or has no 'C' row in
                // PSRegisterationTable.
                if (csname != null && !csname.trim().equals(""))
                {
                    // Check for Requested CS instance
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csname.trim(), pstmt, dbType);
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null)
                        rs.close();
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
                }
                queryBuff.append("Select ");
                // dbType 1 limits with TOP 1 and dbType 2 with ROWNUM < 2. For any other type no
                // limit is added and only the first row read is used.
                if (dbType == 1)
                    queryBuff.append("Top 1 ");

                queryBuff.append(" * From WFAuditTrailDocTable where Status = ? and LockedBy =? ");

                if (dbType == 2)
                    queryBuff.append(" and ROWNUM < 2 ");

                pstmt = con.prepareStatement(queryBuff.toString());
                WFSUtil.DB_SetString(1, "L", pstmt, dbType);
                WFSUtil.DB_SetString(2, username, pstmt, dbType);

                pstmt.execute();
                rs = pstmt.getResultSet();

                // A row already locked ("L") by this user is handed out again unchanged, so a
                // caller that did not settle its last item gets the same one back before any new
                // row is claimed.
                if (rs != null && rs.next())
                {
                    
                    // Columns are read by position from SELECT *, so this mapping depends on the
                    // table's column order. The claim branch below uses the same twelve positions.
                    tempXml.append(gen.writeValueOf("ProcessDefId", rs.getString(1)));
                    tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("WorkitemId", rs.getString(3)));
                    tempXml.append(gen.writeValueOf("ActivityId", rs.getString(4)));
                    tempXml.append(gen.writeValueOf("DocId", rs.getString(5)));
                    tempXml.append(gen.writeValueOf("ParentFolderIndex", rs.getString(6)));
                    tempXml.append(gen.writeValueOf("VolId", rs.getString(7)));
                    tempXml.append(gen.writeValueOf("AppServerIP", rs.getString(8)));
                    tempXml.append(gen.writeValueOf("AppServerPort", rs.getString(9)));
                    tempXml.append(gen.writeValueOf("AppServerType", rs.getString(10)));
                    tempXml.append(gen.writeValueOf("CabinetName", rs.getString(11)));
                    tempXml.append(gen.writeValueOf("DeleteAudit", rs.getString(12)));
                   
                    pstmt.close();
                    rs.close();
                }

                else
                {
                    if (con.getAutoCommit())
                        con.setAutoCommit(false);
                    queryBuff.setLength(0);
                    queryBuff.append("Select ");
                    if (dbType == 1)
                        queryBuff.append("Top 1 ");

                    // The claim read locks the chosen row until commit, with UPDLOCK for dbType 1
                    // and FOR UPDATE for dbType 2. Two callers therefore cannot both pick the same
                    // "R" row before the update below marks it. Auto-commit was turned off just
                    // above so the lock lasts until then.
                    String prefix = (dbType == 1) ? " (UPDLOCK) " : " ";

                    queryBuff.append("  * From WFAuditTrailDocTable " + prefix + " where Status = ? and LockedBy IS NULL ");
                    if (dbType == 2)
                        queryBuff.append(" and ROWNUM < 2 FOR UPDATE");

                    pstmt.close();
                    rs.close();

                    pstmt = con.prepareStatement(queryBuff.toString());
                    WFSUtil.DB_SetString(1, "R", pstmt, dbType);
                    pstmt.execute();

                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                    {
                       
                        tempXml.append(gen.writeValueOf("ProcessDefId", rs.getString(1)));
                        String processInstanceId = rs.getString(2);
                        tempXml.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                        int workitemId = rs.getInt(3);
                        tempXml.append(gen.writeValueOf("WorkitemId", workitemId + ""));
                        tempXml.append(gen.writeValueOf("ActivityId", rs.getString(4)));
                        // The same column is read again as an int because the update key binds
                        // ActivityId as an integer.
                        int activityid = rs.getInt(4);
                        tempXml.append(gen.writeValueOf("DocId", rs.getString(5)));
                        tempXml.append(gen.writeValueOf("ParentFolderIndex", rs.getString(6)));
                        tempXml.append(gen.writeValueOf("VolId", rs.getString(7)));
                        tempXml.append(gen.writeValueOf("AppServerIP", rs.getString(8)));
                        tempXml.append(gen.writeValueOf("AppServerPort", rs.getString(9)));
                        tempXml.append(gen.writeValueOf("AppServerType", rs.getString(10)));
                        tempXml.append(gen.writeValueOf("CabinetName", rs.getString(11)));
                        tempXml.append(gen.writeValueOf("DeleteAudit", rs.getString(12)));
                        pstmt.close();
                        pstmt = con.prepareStatement("Update WFAuditTrailDocTable set Status = ? , LockedBy = ? where ProcessInstanceId = ? and WorkitemId = ? and activityid = ? ");
                        WFSUtil.DB_SetString(1, "L", pstmt, dbType);
                        WFSUtil.DB_SetString(2, username, pstmt, dbType);
                        WFSUtil.DB_SetString(3, processInstanceId, pstmt, dbType);
                        pstmt.setInt(4, workitemId);
                        pstmt.setInt(5, activityid);
                        int f = pstmt.executeUpdate();
                        // Exactly one row must change. Zero or several means the key did not match
                        // a single item, so the claim is rolled back and reported as mainCode 400.
                        if (f == 1)
                        {
                            if (!con.getAutoCommit())
                            {
                                con.commit();
                                con.setAutoCommit(true);
                            }
                        }
                        else
                        {
                            if (!con.getAutoCommit())
                            {
                                con.rollback();
                                con.setAutoCommit(true);
                                mainCode = 400;
                            }
                        }

                        if (rs != null)
                        {
                            rs.close();
                            rs = null;
                        }
                        if (pstmt != null)
                        {
                            pstmt.close();
                            pstmt = null;
                        }

                    }
                    else
                        mainCode = 18;// no items
                }
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML.append(gen.createOutputFile("WFGetNextWorkitemforArchiveAudit"));
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(tempXml.toString());
                outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchiveAudit"));
            }
            // Code 18 (nothing to hand out) is not an error to the caller. The error block is
            // written, cut back at its closing tag so CSSession can be added inside, then closed
            // again. mainCode is reset to 0 so finally does not throw.
            if (mainCode == 18)
            {
                outputXML.append(gen.writeError("WFGetNextWorkitemforArchiveAudit", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                // indexOf returns -1 if writeError did not emit this exact closing tag, and delete
                // then throws. The general catch turns that into mainCode 400.
                outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforArchiveAudit_Output>"), outputXML.length());

                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchiveAudit"));
                mainCode = 0;
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // A description is set only for driver errors with no vendor code whose SQL state is
            // 08S01. Other errors with no vendor code leave descr null.
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
                descr = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {

            // Any WFSException raised in the try, including one from the session check, is
            // reported as code 18 with subCode 0, and its own codes are not kept.
            mainCode = 18;// no items
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }

        finally
        {
            try
            {
                // Rolls back whatever was not committed, for example a claim interrupted by an
                // exception. If the connection came in with auto-commit off and the already-locked
                // branch ran, the caller's open work is rolled back too and auto-commit is turned
                // on.
                if (!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {
                // Throwing here replaces the return below, so a nonzero mainCode always reaches
                // the caller as WFSException.
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }

        return outputXML.toString();
    }

    /**
     * To complete workitem
     * 
     * @param con
     * @return String
     * @exception throws JTSException
     * @exception throws WFSException
     */

    public String WFCompleteWorkitemforArchiveAudit(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {

        int mainCode = 0;
        int sessionID;
        int subCode = 0;
        String engine, csname;
        StringBuffer outputXML = new StringBuffer(500);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int cssession = 0;

        try
        {
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            csname = parser.getValueOf("CSName");
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);
            // The tag is read as "SucessFlag". When it is absent, the empty default falls to the
            // last branch and the item is marked "F".
            String successFlag = parser.getValueOf("SucessFlag", "", false);
            int workitemId = parser.getIntOf("WorkitemId", 0, false);
            int activityId = parser.getIntOf("activityId", 0, false);
            

            int dbType = ServerProperty.getReference().getDBType(engine);
            WFParticipant pt = WFSUtil.WFCheckSession(con, sessionID);
            if (pt != null && pt.gettype() == 'P')
            {
                pt.getid();
                pt.getname();

                // Auto-commit is turned off before the CS lookup and the delete or update, so the
                // settle step commits or rolls back as one unit. finally rolls back anything not
                // committed here.
                if (con.getAutoCommit())
                    con.setAutoCommit(false);

                if (csname != null && !csname.trim().equals(""))
                {
                    // Check for Requested CS instance
                    pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
                    WFSUtil.DB_SetString(1, csname.trim(), pstmt, dbType);
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    if (rs != null && rs.next())
                        cssession = rs.getInt(1);

                    if (rs != null)
                        rs.close();
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
                }

                // "T" removes only the row for this activity and requires at least one row. If
                // none is found, the change is rolled back and mainCode is 400.
                if (successFlag.equalsIgnoreCase("T"))
                {
                    pstmt = con.prepareStatement("Delete From WFAuditTrailDocTable where ProcessInstanceId = ? and WorkitemId = ? and activityId = ?");
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workitemId);
                    pstmt.setInt(3, activityId);
                    int f = pstmt.executeUpdate();
                    if (f > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    else
                    {
                        if (!con.getAutoCommit())
                        {
                            con.rollback();
                            con.setAutoCommit(true);
                            mainCode = 400;
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
                else if (successFlag.equalsIgnoreCase("E"))
                {
                    // "E" removes every row of the work item regardless of activity. Finding none
                    // is not an error, and the uncommitted state is rolled back in finally.
                    pstmt = con.prepareStatement(" Delete from WFAuditTrailDocTable where ProcessInstanceId = ? and  WorkitemId = ? ");
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workitemId);
                    int rowCount = pstmt.executeUpdate();
                    if (rowCount > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
                else
                {
                    // Any other flag marks all rows of the work item "F" and clears LockedBy. They
                    // then match neither the "R" claim query nor the "L" resume query. Zero rows
                    // is not an error.
                    pstmt = con.prepareStatement("Update WFAuditTrailDocTable  Set Status = ?  , LockedBy = NULL  where ProcessInstanceId = ? and WorkitemId = ? ");
                    WFSUtil.DB_SetString(1, "F", pstmt, dbType);
                    WFSUtil.DB_SetString(2, processInstanceId, pstmt, dbType);
                    pstmt.setInt(3, workitemId);
                    int rowCount = pstmt.executeUpdate();
                    if (rowCount > 0)
                    {
                        if (!con.getAutoCommit())
                        {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                    }
                    pstmt.close();
                    pstmt = null;
                }
            }
            else
            {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0)
            {
                outputXML.append(gen.createOutputFile("WFCompleteWorkitemforArchiveAudit"));
                outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFCompleteWorkitemforArchiveAudit"));
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
                descr = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {
            mainCode = 18;// no items
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        finally
        {
            try
            {
                if (!con.getAutoCommit())
                {

                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
            catch (Exception e_Rollback)
            {

            }
            try
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();

    }

    // Audit methods end
}
