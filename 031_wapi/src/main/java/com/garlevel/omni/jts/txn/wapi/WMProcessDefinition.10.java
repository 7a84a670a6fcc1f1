package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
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
import java.util.HashMap;

/**
 * Handlers that return process metadata as XML. Each checks the session, resolves the process
 * name, checks 'P' rights on it, then queries activity data.
 */
public class WMProcessDefinition extends NGOServerInterface {

    /**
     * Returns name, version, state, turnaround time, TAT flag and per-activity instance counts for
     * ProcessDefId. Errors: 11 for a bad session, 830 for no rights, 18 for no rows, 400/15 for
     * exceptions.
     */
    public String WFGetProcessProperty(Connection con, XMLParser XMLparser, XMLGenerator XMLgenerator) throws JTSException, WFSException {
        StringBuffer buf = null;
        PreparedStatement ps = null;
        int mainCode = 0;
        int subCode = 0;
        String mainStr = null, subStr = null, type = "TEMPORARY";
        String engineName = XMLparser.getValueOf("EngineName");
        ResultSet rs1 = null;
        int dbType = ServerProperty.getReference().getDBType(engineName);

        try {
            int sessionId = XMLparser.getIntOf("SessionId", 0, false);
            char flag = XMLparser.getCharOf("DataFlag", 'N', true);
            int procDefId = XMLparser.getIntOf("ProcessDefId", 0, false);
            String ownerName = "";
            int count = 0;
            // A null participant means the session is not valid, which gives code 11.
            WFParticipant part = WFSUtil.WFCheckSession(con, sessionId);
            int count1 = 0;
            int count2 = 0;
            StringBuffer temp = new StringBuffer(100);
            if (part != null) {
                int iUserId = part.getid();
                int iUserType = part.gettype();
                Statement st = con.createStatement();
                Statement rst1 = null;

                rs1 = st.executeQuery(" Select ProcessName from ProcessDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefId = " + procDefId + WFSUtil.getQueryLockHintStr(dbType));

                if (!rs1.next()) {
                    // This throw is caught by the handlers below and raised again from finally
                    // with main code 400.
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }

                // The name is trimmed before the rights check so padded values compare by name.
                String processName = rs1.getString(1).trim();

                rs1.close();

                if (st != null) {
                    st.close();
                    st = null;
					rst1 = null;
                }

                // checkRights receives this parser, so its input XML is saved first and restored
                // after, leaving the request unchanged for the caller.
                StringBuffer BackUpStrBuf = new StringBuffer(XMLparser.toString());
                boolean sercurityCheckPsd = WFSUtil.checkRights(con, 'P', processName, XMLparser, XMLgenerator, null, "010000");
                XMLparser.setInputXML(BackUpStrBuf.toString());
                // Without rights the query is skipped, and the request fails with 830 and no sub
                // message.
                if (!sercurityCheckPsd) {
                    mainCode = 830;
                    subCode = 0;
                    mainStr = WFSErrorMsg.getMessage(mainCode);
                    type = "TEMPORARY";
                }



                if (mainCode == 0) {

                    // This is an inner join, so a process with no activities returns no rows and
                    // ends in code 18. NoofInstances counts queueview rows per activity.
                    String query = " select  distinct processname,versionno, processstate, processturnaroundtime, processdeftable.TATCalFlag,  activitytable.activityid, activitytable.activityname, "
                            + "\t(select count(*) from queueview where queueview.processdefid=processdeftable.processdefid  and queueview.activityid=activitytable.activityid) as NoofInstances  "
                            + "from  processdeftable, activitytable   "
                            + "where processdeftable.processdefid=activitytable.processdefid and processdeftable.processdefid= " + procDefId;


                    ps = con.prepareStatement(query + WFSUtil.getQueryLockHintStr(dbType));
                    ps.execute();
                    rs1 = ps.getResultSet();

                    while (rs1.next()) {
                        // Process-level fields come only from the first row and are written once,
                        // before the opening ActivityList tag.
                        if (count == 0) {
                            temp.append(XMLgenerator.writeValueOf("ProcessName", rs1.getString(1)));
                            // VersionNo is read as a float here, so a stored 1 is written as
                            // "1.0". WFGetProcessDefinition reads it as a string.
                            temp.append(XMLgenerator.writeValueOf("VersionNo", String.valueOf(rs1.getFloat(2))));
                            temp.append(XMLgenerator.writeValueOf("ProcessState", rs1.getString(3)));
                            int durationid = 0;
                            int duration = rs1.getInt("processturnaroundtime");

                            // Duration ids of 0 or less skip the cache. The cache map is keyed by
                            // the id as a string, e.g. 5 gives key "5". An id missing from the map
                            // leaves the element out.
                            if (duration > 0) {
                                WFDuration Obj2 = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, engineName, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(duration + "");
                                if (Obj2 != null) {
                                    temp.append(XMLgenerator.writeValueOf("ProcessTurnAroundTime", Obj2.toString()));
                                }
                            }
                            temp.append(XMLgenerator.writeValueOf("ProcessTATCalFlag", rs1.getString(5)));

                            temp.append("<ActivityList>");
                        }
                        temp.append("<ActivityInfo>");
                        temp.append(XMLgenerator.writeValueOf("ActivityId", String.valueOf(rs1.getInt(6))));
                        temp.append(XMLgenerator.writeValueOf("ActivityName", rs1.getString(7)));
                        temp.append(XMLgenerator.writeValueOf("NoofInstances", String.valueOf(rs1.getInt(8))));
                        temp.append("</ActivityInfo>");
                        count++;
                    }

                    if (rs1 != null) {
                        rs1.close();
                    }
                    ps.close();

                    // The list is closed even when no row was read. In that case mainCode becomes
                    // 18 and the text is discarded.
                    temp.append("</ActivityList>");

                    // No rows means the process definition yielded nothing to report.
                    if (count == 0) {
                        mainCode = 18;
                        subCode = 0;
                        mainStr = WFSErrorMsg.getMessage(mainCode);
                        subStr = WFSErrorMsg.getMessage(subCode);
                        type = "TEMPORARY";
                    }
                }

            } else {
                mainCode = 11;
                subCode = 0;
                mainStr = WFSErrorMsg.getMessage(mainCode);
                subStr = WFSErrorMsg.getMessage(subCode);
                type = "TEMPORARY";
            }

            // buf is built only on success. On any error finally throws, so the return never sees
            // a null buf.
            if (mainCode == 0) {
                buf = new StringBuffer(500);
                buf.append(XMLgenerator.createOutputFile("WFGetProcessProperty"));//assign the name of ws calling

                buf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

                buf.append(temp);

                buf.append(XMLgenerator.closeOutputFile("WFGetProcessProperty"));//assign the name of ws calling
            }
        } catch (SQLException e1) {
            WFSUtil.printErr("", e1);
            mainCode = 15;
            subCode = 801;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "FATAL";
            // A vendor error code of 0 with SQL state 08S01 (communication link failure) gets a
            // built message; with code 0 and any other state subStr stays null.
            if (e1.getErrorCode() == 00000) {
                if (e1.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError tempSQLError = new JTSSQLError(e1.getSQLState());
                    subStr = tempSQLError.getMessage() + "(SQL State : " + e1.getSQLState() + ")";
                }
            } else {
                subStr = e1.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } finally {
            // Close errors are ignored so they cannot replace the result or the error raised
            // below.
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
					rs1 = null;
                }
            } catch (Exception e1x) {
            }

            // Every failure path, whether from a code set in the try or from a catch, ends here,
            // after resources are closed.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, type, mainStr, subStr);
            }
        }
        return buf.toString();
    }

    /**
     * Returns registration prefix and suffix plus, per activity, reassignment, type, expiry and
     * counts of entry rules, exit rules, streams and distinct interface types. The id is read from
     * ProcessDefinitionId, not ProcessDefId.
     */
    public String WFGetProcessDefinition(Connection con, XMLParser XMLparser, XMLGenerator XMLgenerator) throws JTSException, WFSException {
        StringBuffer buf = null;
        PreparedStatement ps = null;
        int mainCode = 0;
        int subCode = 0;
        String mainStr = null, subStr = null, type = "TEMPORARY";
        ResultSet rs1 = null;
        try {
            int sessionId = XMLparser.getIntOf("SessionId", 0, false);
            char flag = XMLparser.getCharOf("DataFlag", 'N', true);
            // Note the tag name differs from the one read by WFGetProcessProperty.
            int procDefId = XMLparser.getIntOf("ProcessDefinitionId", 0, false);
            int activityId = XMLparser.getIntOf("ActivityId", 0, true);
            String ownerName = "";
            String activityName = "";
            String engineName = XMLparser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            int count = 0;
            WFParticipant part = WFSUtil.WFCheckSession(con, sessionId);
            int count1 = 0;
            int count2 = 0;
            StringBuffer temp = new StringBuffer(100);
            if (part != null) {
                int iUserId = part.getid();
                int iUserType = part.gettype();
                Statement st = con.createStatement();
                Statement rst1 = null;

                rs1 = st.executeQuery("Select ProcessName from ProcessDefTable "
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + procDefId
                        + WFSUtil.getQueryLockHintStr(dbType));
                if (!rs1.next()) {
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }
                String processName = rs1.getString(1).trim();
                rs1.close();
                if (st != null) {
                    st.close();
                    st = null;
					rst1 = null;
                }
                StringBuffer BackUpStrBuf = new StringBuffer(XMLparser.toString());
                // The parser's input is saved and restored around checkRights, as in
                // WFGetProcessProperty.
                boolean sercurityCheckPsd = WFSUtil.checkRights(con, 'P', processName, XMLparser, XMLgenerator, null, "010000");
                XMLparser.setInputXML(BackUpStrBuf.toString());
                if (!sercurityCheckPsd) {

                    mainCode = 830;
                    subCode = 0;
                    mainStr = WFSErrorMsg.getMessage(mainCode);
                    type = "TEMPORARY";

                }


                if (mainCode == 0) {
                    String s = "";
                    // ActivityId defaults to 0 when absent, which means all activities. A filter
                    // on an id the process lacks removes every row, including the outer-join row,
                    // and ends in code 18.
                    if (activityId != 0) {
                        s = " and acttable.activityid=" + activityId;
                    }

                    String query = "";
                    // The two queries differ only in the table alias: the default form omits AS
                    // before acttable, which some databases reject.
                    switch (dbType) {
                        case 4:
                            // ruletype E rows give NoOfEntryRules and ruletype X rows give
                            // NoOfExitRules. Interfaces are counted by distinct interfacetype.
                            query = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,acttable.activityname,  acttable.allowreassignment, acttable.activitytype,acttable.expiry,  (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype=" + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                    + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                    + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                    + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                    + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                    + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                    + " from processdeftable LEFT OUTER JOIN activitytable as acttable "
                                    + " on (processdeftable.processdefid=acttable.processdefid) "
                                    + " where processdeftable.processdefid=" + procDefId + s
                                    + " order by processname ";
                            break;
                        default:
                            // LEFT OUTER JOIN keeps a row for a process with no activities; its
                            // activity columns are null, so ActivityId is written as 0.
                            query = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,acttable.activityname,  acttable.allowreassignment, acttable.activitytype,acttable.expiry,  (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                    + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                    + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                    + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                    + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                    + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                    + " from processdeftable LEFT OUTER JOIN activitytable acttable "
                                    + " on (processdeftable.processdefid=acttable.processdefid) "
                                    + " where processdeftable.processdefid=" + procDefId + s
                                    + " order by processname ";
                            break;
                    }

                    ps = con.prepareStatement(query);

                    ps.execute();
                    ResultSet rs = ps.getResultSet();
                    // Same single-write header pattern as WFGetProcessProperty: process fields and
                    // the list opening tag are written on the first row only.
                    while ((rs.next())) {
                        if (count == 0) {
                            temp.append(XMLgenerator.writeValueOf("ProcessName", rs.getString(1)));
                            temp.append(XMLgenerator.writeValueOf("VersionNo", rs.getString(2)));
                            temp.append(XMLgenerator.writeValueOf("RegisterationPrefix", rs.getString(3)));
                            temp.append(XMLgenerator.writeValueOf("RegisterationSuffix", rs.getString(4)));
                            temp.append("<ActivityList>");
                        }
                        temp.append("<ActivityInfo>");
                        temp.append(XMLgenerator.writeValueOf("ActivityId", String.valueOf(rs.getInt(5))));
                        temp.append(XMLgenerator.writeValueOf("ActivityName", rs.getString(6)));
                        temp.append(XMLgenerator.writeValueOf("ReassignmentAllowed", rs.getString(7)));
                        temp.append(XMLgenerator.writeValueOf("ActivityType", rs.getString(8)));
                        int expiryid = 0;
                        // Expiry is read as a string so wasNull can tell a null from 0. A
                        // non-numeric value throws NumberFormatException, mapped to 400/802.
                        String expiry = rs.getString(9);
                        boolean expiryNull = rs.wasNull();
                        if (!expiryNull) {
                            expiryid = Integer.parseInt(expiry);
                        }
                        // As with turnaround time, the expiry id is looked up in the duration
                        // cache as a string key, and the element is omitted if it isn't found.
                        if (expiryid > 0) {
                            WFDuration Obj1 = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, engineName, procDefId, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(expiryid + "");
                            if (Obj1 != null) {
                                temp.append(XMLgenerator.writeValueOf("ExpiryDuration", Obj1.toString()));
                            }
                        }
                        // Counts for a null activity come back from getInt as 0.
                        temp.append(XMLgenerator.writeValueOf("NoOfEntryRules", String.valueOf(rs.getInt(10))));
                        temp.append(XMLgenerator.writeValueOf("NoOfExitRules", String.valueOf(rs.getInt(11))));
                        temp.append(XMLgenerator.writeValueOf("NoOfStreams", String.valueOf(rs.getInt(12))));
                        temp.append(XMLgenerator.writeValueOf("NoOfInterfaces", String.valueOf(rs.getInt(13))));
                        temp.append("</ActivityInfo>");
                        count++;
                    }
                    if (rs != null) {
                        rs.close();
                    }
                    ps.close();
                    temp.append("</ActivityList>");
                    if (count == 0) {
                        mainCode = 18;
                        subCode = 0;
                        mainStr = WFSErrorMsg.getMessage(mainCode);
                        subStr = WFSErrorMsg.getMessage(subCode);
                        type = "TEMPORARY";
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                mainStr = WFSErrorMsg.getMessage(mainCode);
                subStr = WFSErrorMsg.getMessage(subCode);
                type = "TEMPORARY";
            }
            if (mainCode == 0) {
                buf = new StringBuffer(500);
                buf.append(XMLgenerator.createOutputFile("WFGetProcessDefinition"));
                buf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                buf.append(temp);
                buf.append(XMLgenerator.closeOutputFile("WFGetProcessDefinition"));
            }
        } catch (SQLException e1) {
            WFSUtil.printErr("", e1);
            mainCode = 15;
            subCode = 801;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "FATAL";
            // Same SQL error mapping as WFGetProcessProperty: only state 08S01 gets a message when
            // the vendor code is 0.
            if (e1.getErrorCode() == 00000) {
                if (e1.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError tempSQLError = new JTSSQLError(e1.getSQLState());
                    subStr = tempSQLError.getMessage() + "(SQL State : " + e1.getSQLState() + ")";
                }
            } else {
                subStr = e1.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainStr = WFSErrorMsg.getMessage(mainCode);
            type = "TEMPORARY";
            subStr = e.toString();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
					rs1 = null;
                }
            } catch (Exception e1x) {
            }
            // The sub message may be null when an error was set without one, e.g. code 830.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, type, mainStr, subStr);
            }
        }
        return buf.toString();
    }
}
