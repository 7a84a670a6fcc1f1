package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Serves the WFGetHistory and WFGetActionList calls. Each method reads its request through
 * XMLParser, builds the reply with XMLGenerator and reports failure by throwing WFSException with
 * a main and a sub code. The statement is closed in the finally block on every path.
 */
public class WMMiscellaneous extends NGOServerInterface implements Serializable{

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    /**
     * Doubles single quotes so the value stays inside an SQL string literal.
     */
    private static String quoteLiteral(String value) {
        // Example: O'Brien becomes O''Brien.
        return value.replace("'", "''");
    }

    /**
     * Implements a WFGetHistory call. This call retrieves history information
     * from the route log, filtered by the given HistoryOption.
     *
     * @param con A valid Connection object is passed here.
     * @param xmlParser XMLParser objects is parsed for input params
     * @param xmlGenerator XMLGenerator objects is parsed for WFGetHistory output
     * @return the WFGetHistory output XML
     */
    public String WFGetHistory(Connection con, XMLParser xmlParser,
        XMLGenerator xmlGenerator) throws JTSException, WFSException {

        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        @SuppressWarnings({"UnusedDeclaration"})
        String query = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMessage = null;
        String subMessage = null;
        String escalateMessage = "TEMPORARY";
        try {
            int sessionId = xmlParser.getIntOf("SessionId", 0, false);
            String engineName = xmlParser.getValueOf("EngineName");
            int DB_TYPE = ServerProperty.getReference().getDBType(engineName);
            int totalRecordToFetch = xmlParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true); //Default value is set to JTS batchsize.
            // The requested count is clamped to the range 1 to batch size. Example with a batch
            // size of 100: a request of 500, 0 or -5 becomes 100, and a request of 40 stays 40.
            if (totalRecordToFetch > ServerProperty.getReference().getBatchSize() || totalRecordToFetch <= 0) {
                totalRecordToFetch = ServerProperty.getReference().getBatchSize();
            }
            String intProcessDefId = xmlParser.getValueOf("ActionId", "", true);
            char historyLevel = xmlParser.getCharOf("HistoryOption", 'Q', false);
            String optionIndex = xmlParser.getValueOf("OptionIndex", "", false);
            String lastIndex = xmlParser.getValueOf("LastIndex", "0", true);
            String from = xmlParser.getValueOf("From", "", true);
            String to = xmlParser.getValueOf("To", "", true);
            char sortOption = xmlParser.getCharOf("SortOrder", 'A', true);
            char duration = xmlParser.getCharOf("Duration", '\0', true);
            // A Duration, when given, replaces any From and To values. The computed range is
            // echoed back in the From and To tags of the reply.
            if (duration != '\0') {
                String timeFromTo[] = WFSUtil.dateCalculator(duration, 'D', DB_TYPE);
                from = timeFromTo[0];
                to = timeFromTo[1];
            }
            // Quotes in From and To are doubled before they go into the date literal. An empty
            // bound adds no condition.
            String timeFilterFrom = (from.equals("")) ? " " : " AND ActionDateTime >= " + WFSUtil.TO_DATE(quoteLiteral(from), true, DB_TYPE);
            String timeFilterTo = (to.equals("")) ? " " : " AND ActionDateTime <= " + WFSUtil.TO_DATE(quoteLiteral(to), true, DB_TYPE);
            String timeFilter = timeFilterFrom + timeFilterTo;
            String lastindexFilter = "";
            StringBuffer infoTag = new StringBuffer(100);
            String SORT_ORDER = "";
            String query1 = "";
            String query2 = "";
            String query3 = "";
            if (WFSUtil.WFCheckSession(con, sessionId) != null) {
                // The fetch prefix and suffix ask for totalRecordToFetch + 1 rows, so the extra
                // row can show that more records remain.
                String query0 = "SELECT * from ( select "
                    + WFSUtil.getFetchPrefixStr(DB_TYPE, totalRecordToFetch + 1) + " ActivityId , Activityname , UserId , UserName , ActionId ,  ActionDateTime , AssociatedFieldId , AssociatedFieldName , WorkItemId ,ProcessInstanceId ,logid from routelogtable where ";
                // A SortOrder other than 'A' or 'D' adds no LastIndex filter and no direction, so
                // ORDER BY sorts ascending.
                switch (sortOption) {
                    case 'A':
                        // LastIndex is a LogId cursor. Ascending pages continue above it and
                        // descending pages continue below it, and "0" means start from the first
                        // page. Any other value must parse as a long, otherwise the
                        // NumberFormatException is reported as 400/802.
                        if (!lastIndex.equals("0")) {
                            lastindexFilter = " and LogId > " + Long.parseLong(lastIndex.trim());
                        }
                        SORT_ORDER = " ASC";
                        break;
                    case 'D':
                        if (!lastIndex.equals("0")) {
                            lastindexFilter = " and LogId < " + Long.parseLong(lastIndex.trim());
                        }
                        SORT_ORDER = " DESC";
                        break;
                }
                switch (historyLevel) { // Add where clause of query.
                    case 'P':   //Process Level
                        // Process level always leaves out rows whose processdefid is null or 0 and
                        // rows with actionid 0 or 202.
                        query = query0 + "processdefid is not null and processdefid != 0 and actionid != 0 and actionid != 202";
                        if (!(intProcessDefId.trim().equals("") || intProcessDefId.trim().equals("0"))) {
                            // only a comma separated list of numeric action ids may go into the query
                            if (!intProcessDefId.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                                throw new NumberFormatException(intProcessDefId);
                            }
                            query = query + " and actionid in (" + intProcessDefId + ")";
                        } else {
                            // Process level with no ActionId uses this fixed list. User level
                            // below has no default list and returns every action except 0 and 202.
                            query = query + " and actionid in (21, 68, 69, 70, 501, 502, 503, 504, 505)";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and processdefid=" + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    case 'U': //User level
                        // User level always leaves out rows whose userid is null or 0 and rows
                        // with actionid 0 or 202.
                        query = query0 + "userid is not null and userid != 0 and actionid != 0 and actionid != 202";
                        if (!(intProcessDefId.trim().equals("") || intProcessDefId.trim().equals("0"))) {
                            // only a comma separated list of numeric action ids may go into the query
                            if (!intProcessDefId.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                                throw new NumberFormatException(intProcessDefId);
                            }
                            query = query + " and actionid in (" + intProcessDefId + ")";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and userid=" + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    case 'Q': // Queue Level
                        if (!(intProcessDefId.trim().equals("") || intProcessDefId.trim().equals("0"))) {
                            // Queue level accepts a single id only. A list such as "50,51" fails
                            // parseInt and is reported as 400/802.
                            int actionId = Integer.parseInt(intProcessDefId);
                            if (actionId != 50 && actionId != 51 && actionId != 52 && actionId != 60 && actionId != 61
                                && actionId != 62 && actionId != 63 && actionId != 66 && actionId != 67) {
                                // An id outside the queue set raises code 15. The WFSException
                                // catch below rewrites the escalation to TEMPORARY, so the FATAL
                                // set here is not what the caller receives.
                                mainCode = 15;
                                subCode = 0;
                                mainMessage = WFSErrorMsg.getMessage(mainCode);
                                subMessage = WFSErrorMsg.getMessage(subCode);
                                escalateMessage = "FATAL";
                                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
                            }
                            query0 = query0 + " actionid in (" + intProcessDefId + ")";
                        } else {
                            query0 = query0 + " actionid in (50, 51, 52, 60, 61, 62, 63, 66, 67)";
                        }
                        // An OptionIndex other than "0" filters on AssociatedFieldId and must
                        // parse as a long.
                        if (!optionIndex.equals("0")) {
                            query0 = query0 + " and AssociatedFieldId=" + Long.parseLong(optionIndex.trim());
                        }
                        query = query0;
                        break;
                    case 'C':
                        if (intProcessDefId.trim().equals("") || intProcessDefId.trim().equals("0")) {
                            query = query0 + " actionid in (21, 50, 51, 52, 501, 502, 503, 504, 505) ";
                        } else {
                            // Only a single id is accepted here, and it is parsed, so only the
                            // number enters the SQL.
                            query = query0 + " actionid = " + Integer.parseInt(intProcessDefId.trim()) + " ";
                        }
                        if (!optionIndex.equals("0")) {
                            query = query + " and userid = " + Long.parseLong(optionIndex.trim());
                        }
                        break;
                    default:
                        query = query0;
                        break;
                }

                stmt = con.createStatement();
                // The LogId order is applied inside the derived table A. Any limit that
                // getFetchSuffixStr adds outside it therefore counts rows that are already sorted.
                query0 = query + lastindexFilter + timeFilter + " ORDER BY Logid " + SORT_ORDER + ")  A" + WFSUtil.getFetchSuffixStr(DB_TYPE, totalRecordToFetch + 1, " Where ");
                stmt.execute(query0);
                rs = stmt.getResultSet();
                int msgcount = 1;
                int totalcount = 1;
                while (rs.next()) {
                    // Only the first totalRecordToFetch rows are written. The query asks for one
                    // extra row, which is counted in totalcount but not output. Example: with a
                    // limit of 10 and 11 rows returned, RetrievedCount is 10 and TotalCount is 11,
                    // which tells the caller another page exists.
                    if (msgcount < (totalRecordToFetch + 1)) {
                        if (msgcount == 1) {
                            infoTag.append("<HistoryList>\n");
                        }
                        infoTag.append("<HistoryInfo>\n");
                        infoTag.append(xmlGenerator.writeValueOf("ActivityId", rs.getString(1)));
                        infoTag.append(xmlGenerator.writeValueOf("ActivityName", rs.getString(2)));
                        infoTag.append(xmlGenerator.writeValueOf("UserId", rs.getString(3)));
                        infoTag.append(xmlGenerator.writeValueOf("Username", rs.getString(4)));
                        infoTag.append(xmlGenerator.writeValueOf("ActionId", rs.getString(5)));
                        infoTag.append(xmlGenerator.writeValueOf("ActionDateTime", rs.getString(6)));
                        infoTag.append(xmlGenerator.writeValueOf("FieldId", rs.getString(7)));
                        infoTag.append(xmlGenerator.writeValueOf("FieldName", rs.getString(8)));
                        infoTag.append(xmlGenerator.writeValueOf("WorkItemId", rs.getString(9)));
                        infoTag.append(xmlGenerator.writeValueOf("ProcessInstanceId", rs.getString(10)));
                        infoTag.append(xmlGenerator.writeValueOf("LogId", rs.getString(11)));
                        infoTag.append("</HistoryInfo>\n");
                        msgcount += 1;
                    }
                    totalcount += 1;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                stmt.close();
                // No rows sets code 18. That still builds a reply with MainCode 0 and the From and
                // To tags, but with no HistoryList, TotalCount or RetrievedCount. The finally
                // block does not throw for 18.
                if (msgcount == 1) {
                    mainCode = 18;
                    subCode = 0;
                    mainMessage = WFSErrorMsg.getMessage(mainCode);
                    subMessage = WFSErrorMsg.getMessage(subCode);
                    escalateMessage = "TEMPORARY";
                } else if (msgcount > 1) {
                    infoTag.append("</HistoryList>\n");
                    infoTag.append(xmlGenerator.writeValueOf("TotalCount", String.valueOf(totalcount - 1)));
                    infoTag.append(xmlGenerator.writeValueOf("RetrievedCount", String.valueOf(msgcount - 1)));
                }
            } else {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                escalateMessage = "TEMPORARY";
            }
            if (mainCode == 0) {
                /* Add output params in xmlGenerator output.*/
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGenerator.createOutputFile("WFGetHistory"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(infoTag);
                outputXML.append("<From>");
                outputXML.append(from);
                outputXML.append("</From>");
                outputXML.append("<To>");
                outputXML.append(to);
                outputXML.append("</To>");
                outputXML.append(xmlGenerator.closeOutputFile("WFGetHistory"));
            } else if (mainCode == 18) {
                /* Add output params in xmlGenerator output.*/
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGenerator.createOutputFile("WFGetHistory"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<From>");
                outputXML.append(from);
                outputXML.append("</From>");
                outputXML.append("<To>");
                outputXML.append(to);
                outputXML.append("</To>");
                outputXML.append(xmlGenerator.closeOutputFile("WFGetHistory"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "FATAL";
            // A non-zero vendor error code is reported with the driver's message. With error code
            // 0, only state 08S01 gets a text, and any other state leaves subMessage null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subMessage = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                subMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (WFSException e) {
            WFSUtil.printErr("", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            // A WFSException is always reported as TEMPORARY, with both messages looked up from
            // its own codes.
            escalateMessage = "TEMPORARY";
            subMessage = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Codes 0 and 18 fall through to the return, and both build outputXML first. Every
            // other code is thrown, so the return is never reached with outputXML still null.
            if (mainCode != 0 && mainCode != 18) {
                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
            }
        }
        return outputXML.toString();
    }

    /**
     * Implements a WFGetActionList call. Retrieves the names and IDs of all
     * the actions available, and the names of user-defined variables - if specified.
     * This method can return the following according to the OptionFlag:
     * o Only Actions defined in the setup : If OptionFlag is 'C'; default.
     * o User defined variables for process if specified : If OptionFlag is 'P' [ProcessDefId > 0].
     * o User defined variables for all process in the setup : If OptionFlag is 'P' [no ProcessDefId].
     * o Both actions and variables : If OptionFlag is 'B'.
     * The action names are taken from the resource bundle by the key WFS_Action_ followed by the action id.
     *
     * @param con A valid Connection object is passed here.
     * @param xmlInput Object of XMLParser is used here for getting the attributes of the tags
     * @param xmlGenerator Object of XMLGenerator for forming the necessary xml output
     */
    public String WFGetActionList(Connection con, XMLParser xmlInput, XMLGenerator xmlGenerator)
        throws JTSException, WFSException {
        StringBuffer output = null;
        Statement stmt = null;
        ResultSet rs = null;
        @SuppressWarnings({"UnusedDeclaration"})
        String query = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMessage = null;
        String subMessage = null;
        String escalateMessage = "TEMPORARY";
        StringBuffer Outdoc = null;
        try {
            int sessionId = xmlInput.getIntOf("SessionId", 0, false);
            String engineName = xmlInput.getValueOf("EngineName");
            String optionflag = xmlInput.getValueOf("OptionFlag", "C", true);
            int DBTYPE = ServerProperty.getReference().getDBType(engineName);
            WFParticipant userInfo = WMUser.WFCheckUpdateSession(con, sessionId, DBTYPE);
            // Only a valid session of a user participant ('U') is served. A missing session or any
            // other participant type gives code 11.
            if (userInfo == null || userInfo.gettype() != 'U') {
                mainCode = 11;
                subCode = 0;
                mainMessage = WFSErrorMsg.getMessage(mainCode);
                subMessage = WFSErrorMsg.getMessage(subCode);
                escalateMessage = "TEMPORARY";
            } else {
                stmt = con.createStatement();
                Outdoc = new StringBuffer(500);
                StringBuffer enableActionIds = new StringBuffer(500);
                StringBuffer disabledActionIds = new StringBuffer(500);
                String actionId;
                mainCode = 0;
                // OptionFlag is compared without regard to case. 'B' runs both the action block
                // and the attribute block, and any other value returns only the exception block.
                if (optionflag.equalsIgnoreCase("C") || optionflag.equalsIgnoreCase("B")) {
                    Outdoc.append("<Actions>\n");
                    enableActionIds.append("<Enabled>\n");
                    disabledActionIds.append("<Disabled>\n");
                    // Actions of type 'S' are left out. A Status of "Y", in any case, lists the
                    // action under Enabled, and any other status lists it under Disabled.
                    rs = stmt.executeQuery("Select Status , ActionId from WFActionStatusTable Where Type != 'S'");
                    while (rs.next()) {
                        String status = rs.getString("Status");

                        if (status.equalsIgnoreCase("Y")) {
                            actionId = rs.getString("ActionId");
                            enableActionIds.append("<Action>\n");
                            enableActionIds.append(xmlGenerator.writeValueOf("Id", actionId));
                            // Each action name is looked up under the key WFS_Action_ followed by
                            // the action id.
                            enableActionIds.append(xmlGenerator.writeValueOf("Name", WfsStrings.getMessage("WFS_Action_" + actionId)));
                            enableActionIds.append("\n</Action>\n");
                        } else {
                            actionId = rs.getString("ActionId");
                            disabledActionIds.append("<Action>\n");
                            disabledActionIds.append(xmlGenerator.writeValueOf("Id", actionId));
                            disabledActionIds.append(xmlGenerator.writeValueOf("Name", WfsStrings.getMessage("WFS_Action_" + actionId)));
                            disabledActionIds.append("\n</Action>\n");
                        }
                    }
                    enableActionIds.append("</Enabled>\n");
                    disabledActionIds.append("</Disabled>\n");
                    Outdoc.append(enableActionIds);
                    Outdoc.append(disabledActionIds);
                    Outdoc.append("</Actions>\n");
                    rs.close();
                    rs = null;
                }
                if (optionflag.equalsIgnoreCase("P") || optionflag.equalsIgnoreCase("B")) {

                    String status, attributeName;
                    rs = null;
                    attributeName = "";
                    StringBuffer enabledAttributes = new StringBuffer(500), disabledAttributes = new StringBuffer(500);
                    status = "";
                    int processDefId = xmlInput.getIntOf("ProcessDefId", 0, true);
                    Outdoc.append("<Attributes>\n");
                    // A positive ProcessDefId lists that one process's variables without grouping.
                    // Otherwise, variables of every process found in ProcessDefTable are grouped
                    // under ProcessDefinition elements.
                    if (processDefId > 0) {
                        /*** if DBTYPE == 1 blank entries of UserdefinedName are left out ***/
                        String QueryForSQL;
                        // Other database types drop only null names.
                        if (DBTYPE == 1) {
                            QueryForSQL = WFSUtil.join(DBTYPE, "Select distinct Status , UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            QueryForSQL = QueryForSQL + " VariableScope in ('U', 'I') and UserDefinedName != '' and VarMappingTable.ProcessDefID = " + processDefId;

                            query = QueryForSQL;
                        } else {
                            query = WFSUtil.join(DBTYPE, "Select distinct Status , UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = query + " VariableScope in ('U', 'I') and UserDefinedName is not null and VarMappingTable.ProcessDefID = " + processDefId;
                        }
                        rs = stmt.executeQuery(query);
                        while (rs.next()) {
                            status = rs.getString("Status");
                            // Status comes from the outer-joined WFVarStatusTable, so a variable
                            // with no status row reads as null and is listed as disabled. Any
                            // non-null status counts as enabled, whatever its value.
                            if (rs.wasNull()) {
                                disabledAttributes.append("<Attribute>\n");
                                disabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                disabledAttributes.append("\n</Attribute>\n");
                            } else {
                                enabledAttributes.append("<Attribute>\n");
                                enabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                enabledAttributes.append("\n</Attribute>\n");
                            }
                        }
                    } else {
                        String QueryForSQL;
                        /*** if DBTYPE == 1 blank entries of UserdefinedName are left out ***/
                        if (DBTYPE == 1) {
                            QueryForSQL = WFSUtil.join(DBTYPE, "Select distinct VarMappingTable.ProcessDefId, Status, UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = QueryForSQL + " VariableScope in ('U', 'I') and UserDefinedName != '' and VarMappingTable.ProcessDefId in (Select ProcessDefId from ProcessDefTable)";
                        } else {
                            query = WFSUtil.join(DBTYPE, "Select distinct VarMappingTable.ProcessDefId, Status, UserDefinedName as AttributeName from VarMappingTable LEFT outer join WFVarStatusTable on VarMappingTable.UserDefinedName = WFVarStatusTable.VarName and VarMappingTable.ProcessDefId = WFVarStatusTable.ProcessDefId where ");
                            query = query + " VariableScope in ('U', 'I') and UserDefinedName is not null and VarMappingTable.ProcessDefId in (Select ProcessDefId from ProcessDefTable)";
                        }
                        rs = stmt.executeQuery(query);
                        int current_ProcessId = 0;
                        while (rs.next()) {
                            // A new ProcessDefinition element opens only when the row's
                            // ProcessDefId is greater than the one currently open. A row with a
                            // smaller or equal id is added to the group already open. processDefId
                            // starts at zero or below in this branch, so the first row always
                            // opens a group.
                            if ((current_ProcessId = rs.getInt("ProcessDefId")) > processDefId) {
                                if (processDefId > 0) { //Avoids closing a ProcessDefinition before the first one
                                    if (enabledAttributes.length() > 0) {
                                        Outdoc.append("<Enabled>\n");
                                        Outdoc.append(enabledAttributes);
                                        Outdoc.append("</Enabled>\n");
                                    }
                                    if (disabledAttributes.length() > 0) {
                                        Outdoc.append("<Disabled>\n");
                                        Outdoc.append(disabledAttributes);
                                        Outdoc.append("</Disabled>\n");
                                    }
                                    Outdoc.append("</ProcessDefinition>\n");
                                }
                                processDefId = current_ProcessId;
                                Outdoc.append("<ProcessDefinition>\n");
                                Outdoc.append("" + xmlGenerator.writeValueOf("Id", processDefId + "") + "\n");
                                enabledAttributes = new StringBuffer(500);
                                disabledAttributes = new StringBuffer(500);
                            }
                            status = rs.getString("Status");
                            if (rs.wasNull()) {
                                disabledAttributes.append("<Attribute>\n");
                                disabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                disabledAttributes.append("\n</Attribute>\n");
                            } else {
                                enabledAttributes.append("<Attribute>\n");
                                enabledAttributes.append(xmlGenerator.writeValueOf("Name", rs.getString("AttributeName")));
                                enabledAttributes.append("\n</Attribute>\n");
                            }
                        }
                        Outdoc.append("</ProcessDefinition>\n");    //closes the last process
                    }
                    // In the single-process branch this writes the collected attributes. A list
                    // with no entries produces no Enabled or Disabled element.
                    if (enabledAttributes.length() > 0) {
                        Outdoc.append("<Enabled>\n");
                        Outdoc.append(enabledAttributes);
                        Outdoc.append("</Enabled>\n");
                    }
                    if (disabledAttributes.length() > 0) {
                        Outdoc.append("<Disabled>\n");
                        Outdoc.append(disabledAttributes);
                        Outdoc.append("</Disabled>\n");
                    }
                    Outdoc.append("</Attributes>\n");
                    rs.close();
                    rs = null;
                }
            }

            if (mainCode == 0) { // No exceptions
                /* Add output params in xmlGenerator output.*/
                output = new StringBuffer(500);
                output.append(xmlGenerator.createOutputFile("WFGetActionList"));
                output.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                output.append(Outdoc);
                output.append(xmlGenerator.closeOutputFile("WFGetActionList"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    subMessage = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                subMessage = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 802;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 803;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (WFSException e) {

            // Every WFSException raised in this method is reported as code 18 with sub code 0,
            // whatever its own codes were. The finally block throws for any non-zero code, so the
            // caller receives an exception here. WFGetHistory instead returns an empty result for
            // 18.
            mainCode = 18;
            subCode = 0;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            subMessage = WFSErrorMsg.getMessage(subCode);
            escalateMessage = "TEMPORARY";
        } catch (JTSException e) {
            mainCode = 400;
            subCode = e.getErrorCode();
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            mainCode = 400;
            subCode = 804;
            mainMessage = WFSErrorMsg.getMessage(mainCode);
            escalateMessage = "TEMPORARY";
            subMessage = e.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero code, including 18, is thrown. output is built, and returned, only when
            // the code is 0.
            if (mainCode != 0) { //Otherwise the output object is used for returning the request.
                throw new WFSException(mainCode, subCode, escalateMessage, mainMessage, subMessage);
            }
        }
        return output.toString();
    }

}
