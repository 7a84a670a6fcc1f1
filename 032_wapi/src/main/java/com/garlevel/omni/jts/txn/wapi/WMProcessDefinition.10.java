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
 * Process-definition calls that read a process's properties and activities and answer with XML,
 * reporting every failure as a WFSException.
 */
public class WMProcessDefinition extends NGOServerInterface {

    /**
     * Returns the name, version, state, turnaround time and TAT flag of one process together with
     * every activity and its live instance count, after checking the session and the user's
     * process rights.
     */
    public String WFGetProcessProperty(Connection jdbcObj, XMLParser xmlParserObj, XMLGenerator xmlGenerator) throws JTSException, WFSException {
        StringBuffer sOutputXML = null;

        int errCode = 0, subErrCode = 0;
        String errDesc = null, subErrDesc = null, errType = "TEMPORARY", sQuery = null;
        String engineName = xmlParserObj.getValueOf("EngineName");
        ResultSet rs = null;
        int dbType = ServerProperty.getReference().getDBType(engineName);
        PreparedStatement pStmt = null;
        try {
            int sessionId = xmlParserObj.getIntOf("SessionId", 0, false);
            xmlParserObj.getCharOf("DataFlag", 'N', true);
            int pid = xmlParserObj.getIntOf("ProcessDefId", 0, false);
            // Debug output is on only when DebugFlag is "Y" in either case; it defaults to "N".
            boolean debugMode = xmlParserObj.getValueOf("DebugFlag", "N",true).equalsIgnoreCase("Y");
            String processName = "";
            int deadlineVal = 0;
            int i = 0;
            WFParticipant wfUser = null;

            StringBuffer activityOutput = new StringBuffer(100);

            // Single-pass block: every path leaves by break or by a throw, and a non-zero errCode
            // on exit means no output is built.
            while (true) {
                wfUser = WFSUtil.WFCheckSession(jdbcObj, sessionId);
                if (wfUser == null) {
                    errCode = 11; //Session is expired
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }

                int userId = wfUser.getid();
                wfUser.gettype();

                Statement stmtTemp = null;
                stmtTemp = jdbcObj.createStatement();
                sQuery = " Select ProcessName from ProcessDefTable "
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + pid + WFSUtil.getQueryLockHintStr(dbType);

                rs = stmtTemp.executeQuery(sQuery);
                // An unknown ProcessDefId raises an exception that the handlers below turn into a
                // fresh WFSException with main code 400.
                if (rs.next()) {
                    processName = rs.getString(1).trim();
                } else {
                    // ProcDefId does not exists
                    throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }
                rs.close();
                if (stmtTemp != null) {
                    stmtTemp.close();
                    stmtTemp = null;
                }

                // The parser's input is saved before checkRights and restored after it, so every
                // later read of xmlParserObj sees the original request whatever checkRights does
                // with the parser.
                StringBuffer inputXML = new StringBuffer(xmlParserObj.toString());
                boolean proceed = WFSUtil.checkRights(jdbcObj, 'P', processName,
                        xmlParserObj, xmlGenerator, stmtTemp, "010000");
                xmlParserObj.setInputXML(inputXML.toString());

                // A rights failure sets main code 830 and leaves subErrDesc null.
                if (!proceed) {
                    errCode = 830; //User does not has rights to access process API
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    errType = "TEMPORARY";
                }

                if (errCode != 0) {
                    break;
                }

                // NoofInstances counts the WFINSTRUMENTTABLE rows that sit on each activity of
                // this process.
                String sCheckCacheQuery = " select  distinct processname,versionno, processstate, processturnaroundtime, processdeftable.TATCalFlag, " 
                        + " activitytable.activityid, activitytable.activityname, " 
                        + "\t(select count(*) from WFINSTRUMENTTABLE where WFINSTRUMENTTABLE.processdefid=processdeftable.processdefid " 
                        + " and WFINSTRUMENTTABLE.activityid=activitytable.activityid) as NoofInstances "
                        + " from  processdeftable, activitytable   where processdeftable.processdefid=activitytable.processdefid "
                        + "and processdeftable.processdefid= " + pid;

                // The lock hint goes into the prepared statement, but the text passed alongside it
                // to jdbcExecuteQuery omits the hint.
                pStmt = jdbcObj.prepareStatement(sCheckCacheQuery + WFSUtil.getQueryLockHintStr(dbType));
                rs = WFSUtil.jdbcExecuteQuery(null, sessionId, userId, sCheckCacheQuery,pStmt, null, debugMode, engineName);
                while (rs.next()) {
                    // Process-level fields and the opening ActivityList tag are written only on
                    // the first row; every row, including the first, then adds one ActivityInfo.
                    if (i == 0) {
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessName", rs.getString(1)));
                        // VersionNo goes through getFloat here, so a stored version 1 is written
                        // as "1.0", whereas WFGetProcessDefinition writes the column's own string
                        // form.
                        activityOutput.append(xmlGenerator.writeValueOf("VersionNo", String.valueOf(rs.getFloat(2))));
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessState", rs.getString(3)));
                        deadlineVal = 0;
                        deadlineVal = rs.getInt("processturnaroundtime");
                        if (deadlineVal > 0) {
                            // The turnaround value is a key into the process's duration cache,
                            // which is keyed by its decimal string, so 5 looks up "5"; only
                            // positive values are looked up, and a key not found leaves
                            // ProcessTurnAroundTime out of the output.
                            WFDuration deadline = ((HashMap<String, WFDuration>) CachedObjectCollection.getReference().getCacheObject(jdbcObj, engineName, pid, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(deadlineVal + "");
                            if (deadline != null) {
                                activityOutput.append(xmlGenerator.writeValueOf("ProcessTurnAroundTime", deadline.toString()));
                            }
                        }
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessTATCalFlag", rs.getString(5)));
                        activityOutput.append("<ActivityList>");
                    }

                    activityOutput.append("<ActivityInfo>");
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityId", String.valueOf(rs.getInt(6))));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityName", rs.getString(7)));
                    activityOutput.append(xmlGenerator.writeValueOf("NoofInstances", String.valueOf(rs.getInt(8))));
                    activityOutput.append("</ActivityInfo>");
                    i++;
                }
                if (rs != null) {
                    rs.close();
                }

                pStmt.close();
                // The closing tag is appended even when no rows came back; in that case errCode 18
                // is set, so this unbalanced fragment never reaches the response.
                activityOutput.append("</ActivityList>");
                if (i == 0) {
                    errCode = 18; //Invalid activity
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }
                break;
            }
            if (errCode == 0) {
                sOutputXML = new StringBuffer(500);
                sOutputXML.append(xmlGenerator.createOutputFile("WFGetProcessProperty"));
                // A MainCode of 0 marks success; the activity fragment follows it inside the
                // output wrapper.
                sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                sOutputXML.append(activityOutput);
                sOutputXML.append(xmlGenerator.closeOutputFile("WFGetProcessProperty"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 15; 	//JDBC exception
            subErrCode = 801;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "FATAL";
            // A zero vendor error code with SQL state 08S01 (communication link failure) gets a
            // descriptive sub message; other zero-code states leave subErrDesc null, and non-zero
            // codes use the driver's message.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subErrDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                } 
            }
            else {
                subErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 802;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 803;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = e.getErrorCode();
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        }  catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero errCode is thrown from here, so the return below is reached only on
            // success, when sOutputXML has been built.
            if (errCode != 0) {
                throw new WFSException(errCode, subErrCode, errType, errDesc, subErrDesc);
            }
        }
        return sOutputXML.toString();
    }

    /**
     * Returns the name, version and registration prefix and suffix of one process, with each
     * activity's type, expiry and counts of entry rules, exit rules, streams and interfaces,
     * optionally narrowed to a single ActivityId.
     */
    public String WFGetProcessDefinition(Connection jdbcObj, XMLParser xmlParserObj, XMLGenerator xmlGenerator) throws JTSException, WFSException {
        StringBuffer sOutputXML = null;
        PreparedStatement cStmtTemp = null;

        int errCode = 0, subErrCode = 0;
        String errDesc = null, subErrDesc = null, errType = "TEMPORARY", sQuery = null;
        ResultSet rs = null;
        String engineName = "";
        try {
            int sessionId = xmlParserObj.getIntOf("SessionId", 0, false);
            xmlParserObj.getCharOf("DataFlag", 'N', true);
            int pid = xmlParserObj.getIntOf("ProcessDefinitionId", 0, false);
            int aid = xmlParserObj.getIntOf("ActivityId", 0, true);
            String processName = "";
            engineName = xmlParserObj.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engineName);
            int i = 0;
            WFParticipant wfUser = null;
            StringBuffer activityOutput = new StringBuffer(100);
            while (true) {
                wfUser = WFSUtil.WFCheckSession(jdbcObj, sessionId);
                if (wfUser == null) {
                    errCode = 11; //Session is expired
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }

                wfUser.getid();
                wfUser.gettype();

                Statement stmtTemp = null;
                stmtTemp = jdbcObj.createStatement();
                sQuery = "Select ProcessName from ProcessDefTable " 
                        + WFSUtil.getTableLockHintStr(dbType)
                        + " where ProcessDefId = " + pid + WFSUtil.getQueryLockHintStr(dbType);

                rs = stmtTemp.executeQuery(sQuery);
                if (rs.next()) {
                    processName = rs.getString(1).trim();
                } else {
                    // ProcDefId does not exists
                    throw new WFSException(400, 2, "TEMPORARY",  WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
                }

                rs.close();
                if (stmtTemp != null) {
                    stmtTemp.close();
                    stmtTemp = null;
                }

                StringBuffer inputXML = new StringBuffer(xmlParserObj.toString());
                boolean proceed = WFSUtil.checkRights(jdbcObj, 'P', processName, xmlParserObj, xmlGenerator, stmtTemp, "010000");
                xmlParserObj.setInputXML(inputXML.toString());

                if (!proceed) {
                    errCode = 830;		//User does not has rights to access process API
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    errType = "TEMPORARY";
                }
                if (errCode != 0) {
                    break;
                }

                String act_othercond = "";
                // ActivityId defaults to 0, which lists every activity of the process; any other
                // value filters in the WHERE clause, so an id with no matching activity yields no
                // rows and ends in error 18.
                if (aid != 0) {
                    act_othercond = " and acttable.activityid=" + aid;
                }
                String sCheckCacheQuery = "";
                // The two query texts differ only in writing "as" before the acttable alias when
                // dbType is 4, so any other change to the select list, joins or filters has to be
                // made in both branches.
                switch (dbType) {
                    case 4:
                        // count1 and count2 count entry ('E') and exit ('X') rules, count3 counts
                        // streams and count4 counts distinct interface types per activity; they
                        // map in that order to columns 10 to 13 below.
                        sCheckCacheQuery = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,"
                                + "acttable.activityname,  acttable.allowreassignment, acttable.activitytype,"
                                + "acttable.expiry,  (select count(*) from ruleconditiontable where "
                                + "ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype="
                                + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid "
                                + "and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " "
                                + "and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where "
                                + "ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                + " from processdeftable LEFT OUTER JOIN activitytable as acttable "
                                + " on (processdeftable.processdefid=acttable.processdefid) "
                                + " where processdeftable.processdefid=" + pid + act_othercond + " order by processname ";
                        break;
                    default:
                        sCheckCacheQuery = "select  distinct processname,versionno, regprefix, regsuffix, acttable.activityid,"
                                + "acttable.activityname,  acttable.allowreassignment, acttable.activitytype,"
                                + "acttable.expiry,  (select count(*) from ruleconditiontable where "
                                + "ruleconditiontable.processdefid=processdeftable.processdefid and  ruleconditiontable.ruletype= "
                                + WFSUtil.TO_STRING("E", true, dbType) + " and ruleconditiontable.activityid=acttable.activityid) as count1, "
                                + " (select count(*) from ruleconditiontable where ruleconditiontable.processdefid=processdeftable.processdefid "
                                + "and ruleconditiontable.ruletype= " + WFSUtil.TO_STRING("X", true, dbType) + " "
                                + "and ruleconditiontable.activityid=acttable.activityid) as count2, "
                                + " (select count(*) from streamdeftable where streamdeftable.processdefid=processdeftable.processdefid "
                                + " and streamdeftable.activityid=acttable.activityid) as count3, "
                                + " ( select count(distinct(interfacetype)) from ActivityInterfaceAssocTable where "
                                + "ActivityInterfaceAssocTable.processdefid=processdeftable.processdefid and "
                                + " ActivityInterfaceAssocTable.activityid=acttable.activityid) as count4 "
                                + " from processdeftable LEFT OUTER JOIN activitytable acttable "
                                + " on (processdeftable.processdefid=acttable.processdefid) "
                                + " where processdeftable.processdefid=" + pid + act_othercond
                                + " order by processname ";
                }
                cStmtTemp = jdbcObj.prepareStatement(sCheckCacheQuery);

                cStmtTemp.execute();
                ResultSet rs1Temp = cStmtTemp.getResultSet();
                while (rs1Temp.next()) {
                    if (i == 0) {
                        activityOutput.append(xmlGenerator.writeValueOf("ProcessName", rs1Temp.getString(1)));
                        activityOutput.append(xmlGenerator.writeValueOf("VersionNo", rs1Temp.getString(2)));
                        activityOutput.append(xmlGenerator.writeValueOf("RegisterationPrefix", rs1Temp.getString(3)));
                        activityOutput.append(xmlGenerator.writeValueOf("RegisterationSuffix", rs1Temp.getString(4)));
                        activityOutput.append("<ActivityList>");
                    }
                    activityOutput.append("<ActivityInfo>");
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityId", String.valueOf(rs1Temp.getInt(5))));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityName", rs1Temp.getString(6)));
                    activityOutput.append(xmlGenerator.writeValueOf("ReassignmentAllowed", rs1Temp.getString(7)));
                    activityOutput.append(xmlGenerator.writeValueOf("ActivityType", rs1Temp.getString(8)));
                    // Expiry is read as a string so wasNull can tell a null column from 0; null
                    // stays 0 and skips the cache lookup, while a non-numeric value raises
                    // NumberFormatException and is reported with sub code 802.
                    String expiry_str = rs1Temp.getString(9);
                    int expiry = 0;
                    if (!rs1Temp.wasNull()) {
                        expiry = Integer.parseInt(expiry_str);
                    }
                    if (expiry > 0) {
                        // Same keyed lookup as the turnaround time: an expiry of 12 reads entry
                        // "12", and a missing entry leaves ExpiryDuration out.
                        WFDuration expiryDuration1 = ((HashMap<String, WFDuration>) (CachedObjectCollection.getReference().getCacheObject(jdbcObj, engineName, pid, "com.garlevel.omni.jts.cache.WFDurationCache", "").getData())).get(expiry + "");
                        if (expiryDuration1 != null) {
                            activityOutput.append(xmlGenerator.writeValueOf("ExpiryDuration", expiryDuration1.toString()));
                        } 
                    }
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfEntryRules", String.valueOf(rs1Temp.getInt(10))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfExitRules", String.valueOf(rs1Temp.getInt(11))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfStreams", String.valueOf(rs1Temp.getInt(12))));
                    activityOutput.append(xmlGenerator.writeValueOf("NoOfInterfaces", String.valueOf(rs1Temp.getInt(13))));
                    activityOutput.append("</ActivityInfo>");
                    i++;
                }
                if (rs1Temp != null) {
                    rs1Temp.close();
                }

                cStmtTemp.close();
                activityOutput.append("</ActivityList>");
                if (i == 0) {
                    errCode = 18; //Invalid activity
                    errDesc = WFSErrorMsg.getMessage(errCode);
                    subErrCode = 0;
                    subErrDesc = WFSErrorMsg.getMessage(subErrCode);
                    errType = "TEMPORARY";
                    break;
                }
                break;
            }
            if (errCode == 0) {
                sOutputXML = new StringBuffer(500);
                sOutputXML.append(xmlGenerator.createOutputFile("WFGetProcessDefinition"));
                sOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                sOutputXML.append(activityOutput);
                sOutputXML.append(xmlGenerator.closeOutputFile("WFGetProcessDefinition"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 15; 	//JDBC exception
            subErrCode = 801;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subErrDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                } 
            } else {
                subErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 802;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 803;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = e.getErrorCode();
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        }  catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            errCode = 400;		//Exception occurred
            subErrCode = 804;
            errDesc = WFSErrorMsg.getMessage(errCode);
            errType = "TEMPORARY";
            subErrDesc = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (cStmtTemp != null) {
                    cStmtTemp.close();
                    cStmtTemp = null;
                }
            } catch (Exception e) {
            }
            if (errCode != 0) {
                throw new WFSException(errCode, subErrCode, errType, errDesc, subErrDesc);
            }
        }
        return sOutputXML.toString();
    }
}
