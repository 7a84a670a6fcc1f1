package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMInstrument extends NGOServerInterface {

    /**
     * Releases the workitem named in the request, then claims and returns the next one waiting for
     * mail notification. The reply always carries CSSession, and when no workitem is available it
     * carries only CSSession with code 18.
     */
    public String WFGetNextWorkitemforMail(Connection con,
            XMLParser ngxmlparser, XMLGenerator omniXMLGenerator)
            throws JTSException, WFSException {
        int mainCode = 0, subCode = 0;
        String mainCodeStr = null, subCodeStr = null, printStackTrace = null;
        StringBuffer outputXML = null, sb = new StringBuffer(500);
        int workItemId = 0, cSessionId = 0;
        String EngineName = null;
        String processInstanceID = null, user_Name = null;
        int i = 0;
        int dbType = 0;
        PreparedStatement ps = null;
        Statement stmt = null;

        WFParticipant Particip = null;

        String ProcessInstanceName = "", WorkItemName = "";
        ResultSet rs = null;
        int sessionId = 0;
        try {
            // Preset to 18 so every path that finds, claims or loads no workitem ends in the
            // CSSession-only reply. Only a fully read Instrument row sets it to 0.
            mainCode = 18;

            sessionId = ngxmlparser.getIntOf("SessionId", 0, false);
            EngineName = ngxmlparser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(EngineName);

            processInstanceID = ngxmlparser.getValueOf("ProcessInstanceId");
            workItemId = ngxmlparser.getIntOf("WorkItemId", 0, true);
            user_Name = ngxmlparser.getValueOf("CSName");

            Particip =
                    WMUser.WFCheckUpdateSession(con, sessionId, dbType);
            // This transaction accepts only a participant of type 'P'. Any other session yields
            // error 11.
            if ((Particip == null) || (Particip.gettype() != 'P')) {
                mainCode = 11;
                subCode = 0;
                mainCodeStr = WFSErrorMsg.getMessage(mainCode);
                subCodeStr = WFSErrorMsg.getMessage(subCode);
                printStackTrace = "TEMPORARY";
            } else {
                Particip.getid();
                Particip.getname();

                stmt = con.createStatement();

                // CSName is optional. CSSession is added to the body only when a registered 'C'
                // entry with that name exists.
                if (user_Name != null && !user_Name.trim().equals("")) {

                    ps = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
                    ps.setString(1, user_Name.trim());
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        cSessionId = rs.getInt(1);
                        sb.append(omniXMLGenerator.writeValueOf("CSSession",
                                String.valueOf(cSessionId)));
                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    ps = null;
                }
                // Releases the workitem named in the request, which a previous call claimed with
                // 'P', back to NotifyStatus null. The 'P' guard leaves rows in any other state
                // untouched. A missing ProcessInstanceId makes trim() throw, and the
                // NullPointerException handler reports that as 400/803.
                if (!processInstanceID.trim().equals("")
                        && workItemId != 0) {
                    ps = con.prepareStatement("Update WorklistTable Set " + "NotifyStatus ="
                            + " null where ProcessInstanceID = ? and WorkItemID = ?"
                            + " and NotifyStatus = 'P'");
                    ps.setString(1, processInstanceID.trim());
                    ps.setInt(2, workItemId);
                    ps.executeUpdate();
                    ps.close();
                    ps = null;
                }

                // Selects at most one row. The fetch prefix and suffix add the database-specific
                // row limit of 1. Among rows marked 'Y' with AssignmentType F or E, it takes the
                // highest PriorityLevel and, for equal priority, the oldest EntryDateTime.
                rs =
                        stmt.executeQuery("Select * From (Select "
                        + WFSUtil.getFetchPrefixStr(dbType, 1)
                        + " ProcessInstanceId,"
                        + "WorkItemId,QueueName,QueueType,"
                        + " ProcessDefID,ActivityId,ActivityName,AssignmentType,Q_QueueId from WorklistTable "
                        + " where ( NotifyStatus = 'Y') and (AssignmentType = "
                        + WFSUtil.TO_STRING("F", true, dbType)
                        + " OR AssignmentType = "
                        + WFSUtil.TO_STRING("E", true, dbType)
                        + " ) "
                        + " Order by PriorityLevel"
                        + " DESC , EntryDateTime ASC ) WorkListTable "
                        + WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));

                if (rs.next()) {
                    processInstanceID = rs.getString(1);
                    workItemId = rs.getInt(2);
                    rs.getString(3);
                    rs.getString(4);
                    rs.getInt(5);
                    rs.getInt(6);
                    rs.getString(7);
                    rs.getString(8);
                    rs.getInt(9);

                    if (rs != null) {
                        rs.close();
                    }

                    // Claims the chosen row by moving NotifyStatus from 'Y' to 'P'. The 'Y' guard
                    // makes the claim conditional, so if another caller took the row after the
                    // select, zero rows change and no Instrument is written.
                    ps = con.prepareStatement(" Update "
                            + " WorklistTable Set NotifyStatus = 'P' "
                            + " where ProcessInstanceID = ?"
                            + " and WorkItemID = ?"
                            + " and ( NotifyStatus = " + " 'Y')");
                    ps.setString(1, processInstanceID.trim());
                    ps.setInt(2, workItemId);
                    i = ps.executeUpdate();
                    ps.close();
                    ps = null;

                    // When the claim affected no row, mainCode stays 18 and the caller gets the
                    // CSSession-only reply rather than an error.
                    if (i != 0) {
                        // Order matters: result columns 30..55 come from this list, and the loop
                        // below maps column i back to the name at index i-30. For example, column
                        // 30 is VAR_INT1 and column 55 is VAR_STR8. Adding a name also means
                        // raising the loop bound.
                        String attributeSelectStr = " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8 ";

                        // Columns 1..29 are read by position below, so any change here must shift
                        // the getString indexes to match. ProcessInstanceId is selected twice so
                        // column 2 (WorkItemName) carries the same value. TurnaroundTime is always
                        // NULL.
                        ps =
                                con.prepareStatement(" Select ProcessInstanceId , ProcessInstanceId As ProcessInstanceName , ProcessDefId ,ProcessName , "
                                + "ActivityId , ActivityName , PriorityLevel , InstrumentStatus , LockStatus , LockedByName , ValidTill , CreatedByName , "
                                + "CreatedDateTime , Statename ,CheckListCompleteFlag , EntryDateTime , LockedTime , IntroductionDateTime , IntroducedBy , "
                                + "AssignedUser ,WorkItemId , QueueName , AssignmentType , ProcessInstanceState , QueueType , Status , Q_QueueID , "
                                + " NULL as TurnaroundTime, Q_UserID,"
                                + attributeSelectStr
                                + " from ("
                                + " Select Worklisttable.ProcessInstanceId, Worklisttable.ProcessDefId, Worklisttable.ActivityId,Worklisttable.ActivityName, "
                                + "Worklisttable.PriorityLevel, QueuedataTable.InstrumentStatus, Worklisttable.LockStatus, Worklisttable.LockedByName, "
                                + "Worklisttable.ValidTill, processinstancetable.CreatedByName , processinstancetable.CreatedDateTime, QueuedataTable.CheckListCompleteFlag , "
                                + "Worklisttable.EntryDateTime , Worklisttable.LockedTime , processinstancetable.IntroductionDateTime , processinstancetable.IntroducedBy , Worklisttable.AssignedUser , "
                                + "Worklisttable.WorkItemId , Worklisttable.QueueName , Worklisttable.AssignmentType , processinstancetable.ProcessInstanceState , Worklisttable.Q_UserId, "
                                + "Worklisttable.QueueType , QueuedataTable.Status , Worklisttable.Q_QueueID,"
                                + " Worklisttable.ExpectedWorkItemDelay,ProcessDefTable.ProcessName, StatesDefTable.Statename,"
                                + attributeSelectStr
                                + " from Worklisttable, QueuedataTable, processinstancetable, ProcessDefTable , StatesDefTable "
                                + "where Worklisttable.processinstanceid = processinstancetable.processinstanceid "
                                + "AND Worklisttable.processinstanceid = QueueDataTable.processinstanceid "
                                + "AND Worklisttable.workitemId = QueueDataTable.workitemId "
                                + "AND ProcessDefTable.ProcessDefId = Worklisttable.ProcessDefId "
                                + "and StatesDefTable.ProcessDefId = Worklisttable.ProcessDefId "
                                + "and StatesDefTable.StateID = Worklisttable.WorkItemState ) a "
                                + "where ProcessInstanceID = ?"
                                + " and WorkItemID = ?");
                        ps.setString(1, processInstanceID.trim());
                        ps.setInt(2, workItemId);
                        rs = ps.executeQuery();

                        // If the join finds nothing (for example, no StatesDefTable row for the
                        // WorkItemState), the item stays claimed as 'P' while mainCode stays 18.
                        if (rs.next()) {
                            mainCode = 0;
                            sb.append("<Instrument>\n");

                            ProcessInstanceName = rs.getString(1);
                            sb.append(omniXMLGenerator.writeValueOf("ProcessInstanceId",
                                    ProcessInstanceName));
                            WorkItemName = rs.getString(2);
                            sb.append(omniXMLGenerator.writeValueOf("WorkItemName",
                                    WorkItemName));
                            sb.append(omniXMLGenerator.writeValueOf("RouteId",
                                    rs.getString(3)));
                            sb.append(omniXMLGenerator.writeValueOf("RouteName",
                                    rs.getString(4)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkStageId",
                                    rs.getString(5)));
                            sb.append(omniXMLGenerator.writeValueOf("ActivityName",
                                    rs.getString(6)));
                            sb.append(omniXMLGenerator.writeValueOf("PriorityLevel",
                                    rs.getString(7)));
                            sb.append(omniXMLGenerator.writeValueOf("InstrumentStatus",
                                    rs.getString(8)));
                            sb.append(omniXMLGenerator.writeValueOf("LockStatus",
                                    rs.getString(9)));
                            sb.append(omniXMLGenerator.writeValueOf("LockedByUserName",
                                    rs.getString(10)));
                            sb.append(omniXMLGenerator.writeValueOf("ExpiryDateTime",
                                    rs.getString(11)));
                            sb.append(omniXMLGenerator.writeValueOf("CreatedByUserName",
                                    rs.getString(12)));
                            sb.append(omniXMLGenerator.writeValueOf("CreationDateTime",
                                    rs.getString(13)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkitemState",
                                    rs.getString(14)));
                            sb.append(omniXMLGenerator.writeValueOf("CheckListCompleteFlag",
                                    rs.getString(15)));
                            sb.append(omniXMLGenerator.writeValueOf("EntryDateTime",
                                    rs.getString(16)));
                            sb.append(omniXMLGenerator.writeValueOf("LockedTime",
                                    rs.getString(17)));
                            sb.append(omniXMLGenerator.writeValueOf("IntroductionDateTime",
                                    rs.getString(18)));
                            // user_Name is reused here. From this point it holds IntroducedBy for
                            // the cache lookup below, not the CSName from the request.
                            user_Name = rs.getString(19);
                            sb.append(omniXMLGenerator.writeValueOf("IntroducedBy",
                                    user_Name));
                            sb.append(omniXMLGenerator.writeValueOf("AssignedTo",
                                    rs.getString(20)));
                            sb.append(omniXMLGenerator.writeValueOf("WorkItemId",
                                    rs.getString(21)));

                            sb.append(omniXMLGenerator.writeValueOf("QueueName",
                                    rs.getString(22)));

                            sb.append(omniXMLGenerator.writeValueOf("AssignmentType",
                                    rs.getString(23)));

                            sb.append(omniXMLGenerator.writeValueOf("ProcessInstanceState",
                                    rs.getString(24)));
                            sb.append(omniXMLGenerator.writeValueOf("QueueType",
                                    rs.getString(25)));

                            sb.append(omniXMLGenerator.writeValueOf("Status",
                                    rs.getString(26)));

                            sb.append(omniXMLGenerator.writeValueOf("QueueId",
                                    rs.getString(27)));
                            sb.append(omniXMLGenerator.writeValueOf("Turnaroundtime",
                                    rs.getString(28)));
                            sb.append(omniXMLGenerator.writeValueOf("UserID",
                                    rs.getString(29)));

                            // Set the Personal Name
                            WFUserInfo currentUserInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, EngineName, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + user_Name).getData();
                            // PersonalName is written only when the user cache has an entry for
                            // the IntroducedBy name.
                            if (currentUserInfo != null) {
                                sb.append(omniXMLGenerator.writeValueOf("PersonalName",
                                        currentUserInfo.getPersonalName()));
                            } else {
                                currentUserInfo = null;
                            }

                            sb.append("<Attributes>");

                            // 26 attribute columns (30 through 55 inclusive). Null or empty values
                            // are skipped, so the Attributes element may be empty.
                            for (i = 30; i <= 55; i++) {
                                String colVal = rs.getString(i);
                                // wasNull is tested first so a SQL NULL never reaches equals().
                                if (rs.wasNull() || colVal.equals("")) {
                                    continue;
                                }

                                sb.append("<Attribute>");

                                sb.append(omniXMLGenerator.writeValueOf("Name",
                                        attributeSelectStr.split("\\,")[i - 30]));

                                sb.append(omniXMLGenerator.writeValueOf("Value",
                                        colVal));

                                sb.append("</Attribute>");
                            }
                            sb.append("</Attributes>");

                            sb.append("</Instrument>\n");

                        }
                    }
                }
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.createOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));

                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(sb);

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));
            }

            // Reached when no Instrument was produced. Builds an error-shaped reply that still
            // carries CSSession and is returned normally.
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.writeError(
                        "WFGetNextUnlockedWorkitemForMail", 18, 0, "TEMPORARY",
                        WFSErrorMsg.getMessage(18), ""));
                // writeError emits a complete error document. Cutting from its closing tag to the
                // end reopens it so CSSession can be added before it is closed again. This depends
                // on the writeError output containing exactly that closing tag.
                outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedWorkitemForMail_Output>"),
                        outputXML.length());
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextUnlockedWorkitemForMail"));

                // Cleared so the finally block does not turn this no-workitem reply into a thrown
                // WFSException.
                mainCode = 0;
            }

        }// try
        catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "FATAL";
            // A driver error code of 0 with SQLState 08S01 (communication link failure) gets a
            // message built from the SQL state. Other states with code 0 leave subCodeStr null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlerror = new JTSSQLError(e.getSQLState());
                    subCodeStr = sqlerror.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                subCodeStr = e.getMessage();
            }

        }// SQL catch Block
        catch (java.lang.NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch NumberFormat Exception
        catch (java.lang.NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch Null Pointer Exception
        catch (WFSException e) {
            // WFSExceptions raised inside the try, such as from the session check, are reported as
            // code 18 with subcode 0. Because the finally block throws, they are never turned into
            // the CSSession-only reply.
            WFSUtil.printErr("", e);
            mainCode = 18;
            subCode = 0;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = WFSErrorMsg.getMessage(subCode);
        }

        catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.getMessage();
        }
        catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }// Catch General Exception
        catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }
        finally {
            try {
                // When the caller passes a connection with auto-commit off, this rollback also
                // undoes the NotifyStatus updates above, even after a successful reply. With
                // auto-commit on, each update is already committed when it executes.
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }

                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception be) {
            }

            // Every non-zero code becomes a thrown WFSException. Only the success path and the
            // converted 18 path return XML.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, printStackTrace,
                        mainCodeStr, subCodeStr);
            }

        }

        // outputXML is non-null here, because mainCode can only be 0 after one of the two builders
        // above ran.
        return outputXML.toString();
    }

    /**
     * Returns the next unlocked workitem whose process/activity is associated with the
     * PrintFaxEmail interface. An empty result is reported as code 18 with CSSession.
     */
    public String WFGetNextWorkitemforPrintFaxMail(Connection con,
            XMLParser ngxmlparser, XMLGenerator omniXMLGenerator)
            throws JTSException, WFSException {
        int mainCode = 0, subCode = 0;
        String mainCodeStr = null, subCodeStr = null, printStackTrace = null;
        StringBuffer outputXML = null, sb = new StringBuffer(500);
        int cSessionId = 0;
        String EngineName = null;
        String user_Name = null;
        int dbType = 0;
        PreparedStatement ps = null;
        Statement stmt = null;
        WFParticipant Particip = null;
        ResultSet rs = null;
        try {
            mainCode = 18;
            int sessionId = ngxmlparser.getIntOf("SessionId", 0, false);
            EngineName = ngxmlparser.getValueOf("EngineName");

            user_Name = ngxmlparser.getValueOf("CSName");
            dbType = ServerProperty.getReference().getDBType(EngineName);

            Particip =
                    WMUser.WFCheckUpdateSession(con, sessionId, dbType);
            // Unlike the mail transaction, this one requires a participant of type 'U'.
            if ((Particip == null) || (Particip.gettype() != 'U')) {
                mainCode = 11;
                subCode = 0;
                mainCodeStr = WFSErrorMsg.getMessage(mainCode);
                subCodeStr = WFSErrorMsg.getMessage(subCode);
                printStackTrace = "TEMPORARY";
            } else {
                Particip.getid();
                Particip.getname();

                stmt = con.createStatement();
                // cSessionId is only written into the reply header here, never into the body.
                if (user_Name != null && !user_Name.trim().equals("")) {
                    ps = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName=? ");
                    ps.setString(1, user_Name.trim());
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        cSessionId = rs.getInt(1);

                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    ps = null;
                }

                // Finds every process/activity pair bound to the PrintFaxEmail interface with
                // DefinitionType N. These pairs limit which workitems may be returned.
                rs = stmt.executeQuery("Select ActivityAssociationtable.ProcessDefID, ActivityID from ActivityAssociationtable , Process_Interfacetable where "
                        + "DefinitionType = " + WFSUtil.TO_STRING("N", true,
                        dbType)
                        + " and DefinitionId=InterfaceId "
                        + " and ActivityAssociationtable.ProcessDefID = Process_Interfacetable.ProcessDefID "
                        + "and InterfaceName = " + WFSUtil.TO_STRING("PrintFaxEmail", true,
                        dbType));
                // Starting with 1=2 means no matching activity produces a filter that selects
                // nothing, and each row only widens it. For example, rows (5,3) and (5,7) give "
                // And ( 1=2  OR (ProcessDefId = 5 AND ActivityId = 3) OR (ProcessDefId = 5 AND
                // ActivityId = 7))". The values are ints read from the result set.
                String filterString = " And ( 1=2 ";
                while (rs.next()) {
                    filterString += (" OR (ProcessDefId = " + rs.getInt(1)
                            + " AND ActivityId = " + rs.getInt(2) + ")");
                }
                filterString += ")";
                if (rs != null) {
                    rs.close();
                }
                // stmt keeps its reference, so the finally block closes it a second time. JDBC
                // treats closing a closed Statement as a no-op.
                stmt.close();
                try {
                    sb.append(getNextUnlockedWorkitemUtil(con, EngineName,
                            Particip, filterString, false, omniXMLGenerator));
                    mainCode = 0;
                } catch (WFSException e) {
                    // Code 18 from the lookup leaves mainCode at 18, giving the CSSession-only
                    // reply. Any other code propagates.
                    if (e.getMainErrorCode() != 18) {
                        throw e;
                    }
                }
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.createOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));

                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(sb);

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));
            }

            // Same reply shape as the mail transaction: an error document reopened to add
            // CSSession, and mainCode cleared so nothing is thrown.
            if (mainCode == 18) {
                outputXML = new StringBuffer(500);

                outputXML.append(omniXMLGenerator.writeError(
                        "WFGetNextWorkitemforPrintFaxMail", 18, 0, "TEMPORARY",
                        WFSErrorMsg.getMessage(18), ""));
                outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforPrintFaxMail_Output>"),
                        outputXML.length());
                outputXML.append(omniXMLGenerator.writeValueOf("CSSession",
                        String.valueOf(cSessionId)));

                outputXML.append(omniXMLGenerator.closeOutputFile(
                        "WFGetNextWorkitemforPrintFaxMail"));

                mainCode = 0;
            }

        }// try
        catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlerror = new JTSSQLError(e.getSQLState());
                    subCodeStr = sqlerror.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                subCodeStr = e.getMessage();
            }

        }// SQL catch Block
        catch (java.lang.NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch NumberFormat Exception
        catch (java.lang.NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();

        }// Catch Null Pointer Exception
        catch (WFSException e) {
            mainCode = 18;
            subCode = 0;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = WFSErrorMsg.getMessage(subCode);
        }

        catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.getMessage();
        }
        catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }// Catch General Exception
        catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainCodeStr = WFSErrorMsg.getMessage(mainCode);
            printStackTrace = "TEMPORARY";
            subCodeStr = e.toString();
        }
        finally {
            // Unlike the mail transaction, there is no rollback here. Any transaction state on the
            // connection is left to the caller.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception be) {
            }
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, printStackTrace,
                        mainCodeStr, subCodeStr);
            }

        }
        return outputXML.toString();
    }

}
