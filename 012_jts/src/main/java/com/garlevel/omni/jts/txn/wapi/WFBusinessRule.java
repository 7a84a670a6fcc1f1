/*
 * Reads and updates server connection settings kept in WFBRMSConnectTable, driven by a request
 * parsed from XML and answered as XML. execute reads Option and routes to WFGetBRTConfiguration or
 * WFUpdateBRTConfiguration. Both methods first resolve a participant: a locally built system
 * participant when OmniService is Y, or one from the session named by UserDBId. Each method
 * records failures in mainCode, subCode, subject and descr. Its finally block turns any nonzero
 * mainCode into the response through WFSUtil.generalError, and that return replaces any other.
 * Updates for one request run in one transaction that is committed only when every ConfigInfo
 * entry matches a row.
 */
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class WFBusinessRule extends NGOServerInterface {

    public WFBusinessRule() {
    }

    @Override
    public String execute(Connection con, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen)
            throws JTSException, WFSException {
        String outputXml = null;
        String option = p_objXMLParser.getValueOf("Option", "", false);

        // Matching is exact and case-sensitive. Any other value yields error 105 from writeError
        // under the name WFBusinessRule.
        if (option.equals("WFUpdateBRTConfiguration")) {
            outputXml = WFUpdateBRTConfiguration(con, p_objXMLParser, p_objXMLGen);
        } else if (option.equals("WFGetBRTConfiguration")) {
            outputXml = WFGetBRTConfiguration(con, p_objXMLParser, p_objXMLGen);
        } else {
            outputXml = p_objXMLGen.writeError("WFBusinessRule", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), (String) null);
        }
        return outputXml;
    }

    /**
     * Applies each ConfigInfo under Configurations as an UPDATE of the WFBRMSConnectTable row
     * whose ServerIdentifier equals ConfigId, all in one transaction. It returns a MainCode 0
     * response or the generalError response.
     */
    public String WFUpdateBRTConfiguration(Connection con, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen)
            throws JTSException, WFSException {
        int subCode = 0;
        int mainCode = 0;

        String descr = null;
        String subject = null;
        StringBuffer outputXML = null;
        String errType = "TEMPORARY";
        PreparedStatement pstmt = null;
        String option = null;
        String engine = "";
        int updateCount;
        try {
            option = p_objXMLParser.getValueOf("Option", "", false);
            engine = p_objXMLParser.getValueOf("EngineName", "", false);
            String urlSuffix, configName, hostName;
            String userName, password, hostProtocol;
            String proxyEnabled;

            int sessionID = p_objXMLParser.getIntOf("UserDBId", 0, false);
            int userID = p_objXMLParser.getIntOf("UserId", 0, true);
            int dbType = ServerProperty.getReference().getDBType(engine);
            char omniServiceFlag = p_objXMLParser.getCharOf("OmniService", 'N', true);
            WFParticipant participant = null;
            int configId;
            int hostPort;
            // With OmniService Y no session lookup happens. Otherwise the session from UserDBId is
            // checked, and a null participant leads to main code 11 below.
            if (omniServiceFlag == 'Y') {
                participant = new WFParticipant(0, "System", 'P', "SERVER", Locale.getDefault().toString());
            } else {
                participant = WFSUtil.WFCheckSession(con, sessionID);
            }
            if (participant != null) {
                // Auto-commit is turned off so all updates of this request commit or roll back
                // together. Both the commit below and the rollback in finally set it back to true.
                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                }

                int start = 0;
                int end = 0;
                // The Configurations element bounds the count of ConfigInfo entries. end is then
                // reset to start so the first ConfigInfo search begins inside Configurations, and
                // each later search begins at the previous entry's end.
                start = p_objXMLParser.getStartIndex("Configurations", end, 0);
                end = p_objXMLParser.getEndIndex("Configurations", start, 0);
                int noOfConfigurations = p_objXMLParser.getNoOfFields("ConfigInfo", start, end);
                end = start;
                while (noOfConfigurations-- > 0) {
                    start = p_objXMLParser.getStartIndex("ConfigInfo", end, 0);
                    end = p_objXMLParser.getEndIndex("ConfigInfo", start, 0);
                    // ConfigId and HostPort must parse as integers. A non-numeric value throws
                    // NumberFormatException, giving main code 400, sub code 802, and a rollback of
                    // every update in the request.
                    configId = Integer.parseInt(p_objXMLParser.getValueOf("ConfigId", start, end));
                    configName = p_objXMLParser.getValueOf("ConfigName", start, end);
                    hostName = p_objXMLParser.getValueOf("HostName", start, end);
                    hostPort = Integer.parseInt(p_objXMLParser.getValueOf("HostPort", start, end));
                    hostProtocol = p_objXMLParser.getValueOf("HostProtocol", start, end);
                    urlSuffix = p_objXMLParser.getValueOf("URLSuffix", start, end);
                    proxyEnabled = p_objXMLParser.getValueOf("ProxyEnabled", start, end);
                    userName = p_objXMLParser.getValueOf("UserName", start, end);
                    password = p_objXMLParser.getValueOf("Password", start, end);
                    start = end;
                    // URL suffix and password are only updated when supplied
                    StringBuffer updateQuery = new StringBuffer(1000);
                    updateQuery.append("Update WFBRMSConnectTable set ");
                    updateQuery.append(" ConfigName = ? , ServerHostName = ? , ServerPort = ? , ServerProtocol = ? , ");
                    updateQuery.append((urlSuffix != null && !urlSuffix.equalsIgnoreCase("")) ? "URLSuffix = ? , " : "");
                    updateQuery.append(" UserName = ? , ");
                    updateQuery.append((password != null && !password.equalsIgnoreCase("")) ? " Password = ? ," : "");
                    updateQuery.append(" ProxyEnabled = ? where ServerIdentifier = ? ");
                    // The SQL text changes with which optional columns are present, so a statement
                    // is prepared and closed for each entry.
                    pstmt = con.prepareStatement(updateQuery.toString());
                    // i counts placeholders in the order they appear in the SQL, so the two
                    // optional setters must keep the same conditions as the query building above.
                    // With URLSuffix and Password both empty there are 7 placeholders and ConfigId
                    // binds at 7; with both given there are 9 and it binds at 9.
                    int i = 0;
                    WFSUtil.DB_SetString(++i, configName, pstmt, dbType);
                    WFSUtil.DB_SetString(++i, hostName, pstmt, dbType);
                    pstmt.setInt(++i, hostPort);
                    WFSUtil.DB_SetString(++i, hostProtocol, pstmt, dbType);
                    if (urlSuffix != null && !urlSuffix.equalsIgnoreCase("")) {
                        WFSUtil.DB_SetString(++i, urlSuffix, pstmt, dbType);
                    }
                    WFSUtil.DB_SetString(++i, userName, pstmt, dbType);
                    if (password != null && !password.equalsIgnoreCase("")) {
                        WFSUtil.DB_SetString(++i, password, pstmt, dbType);
                    }
                    WFSUtil.DB_SetString(++i, proxyEnabled, pstmt, dbType);
                    pstmt.setInt(++i, configId);
                    updateCount = pstmt.executeUpdate();
                    pstmt.close();
                    pstmt = null;
                    // Zero rows updated means no row has this ServerIdentifier, and processing
                    // stops at that entry.
                    if (updateCount > 0) {
                        WFSUtil.printOut(engine, "Operation Success ");
                    } else {
                        mainCode = 400;
                        subCode = 812;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                        // This return passes through finally. There mainCode 400 rolls back every
                        // update already made in this request, and the finally block returns its
                        // own generalError result in place of this one.
                        return WFSUtil.generalError(option, engine, p_objXMLGen, mainCode, subCode, errType, subject, descr);
                    }
                }
                // Reached only when no entry failed to match. With zero ConfigInfo entries nothing
                // is updated and a success response is still returned.
                if (!con.getAutoCommit()) {
                    con.commit();
                    con.setAutoCommit(true);
                }

            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            // outputXML is built only when mainCode is 0. For any other code the finally block
            // returns first, so the final return runs only after outputXML is built.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(p_objXMLGen.createOutputFile("WFUpdateBRTConfiguration"));
                outputXML.append("<Exception><MainCode>0</MainCode></Exception>");
                outputXML.append(p_objXMLGen.closeOutputFile("WFUpdateBRTConfiguration"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With error code 0, descr is filled only for SQL state 08S01, through JTSSQLError;
            // any other state leaves descr null. A nonzero code uses the driver's message.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                // Closes a statement left open when an exception interrupted the loop. A failure
                // while closing is ignored.
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            // Any nonzero main code, whether set in the loop, for a null participant or by a catch
            // block, ends here. It rolls back and restores auto-commit only if auto-commit is off,
            // then returns the error response.
            if (mainCode != 0) {
                try {
                    if (!con.getAutoCommit()) {
                        con.rollback();
                        con.setAutoCommit(true);
                    }
                } catch (Exception e) {
                }
                return WFSUtil.generalError(option, engine, p_objXMLGen, mainCode, subCode, errType, subject, descr);
            }
        }
        return (outputXML.toString());
    }

    /**
     * Lists every row of WFBRMSConnectTable as a ConfigInfo inside Configurations, with the row
     * count in NoOFFetchedRecords. The query takes no parameters and the transaction mode is left
     * unchanged.
     */
    public String WFGetBRTConfiguration(Connection con, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen)
            throws JTSException, WFSException {
        int subCode = 0;
        int mainCode = 0;

        ResultSet rs = null;
        String descr = null;
        String subject = null;
        StringBuffer outputXML = null;
        String errType = "TEMPORARY";
        Statement stmt = null;
        String option = null;
        String engine = "";
        StringBuffer configsXml = null;
        try {
            option = p_objXMLParser.getValueOf("Option", "", false);
            engine = p_objXMLParser.getValueOf("EngineName", "", false);
            int userID;
            String queryStr;

            int sessionID = p_objXMLParser.getIntOf("UserDBId", 0, false);
            userID = p_objXMLParser.getIntOf("UserId", 0, true);
            int dbType = ServerProperty.getReference().getDBType(engine);
            char omniServiceFlag = p_objXMLParser.getCharOf("OmniService", 'N', true);
            WFParticipant participant = null;
            if (omniServiceFlag == 'Y') {
                participant = new WFParticipant(0, "System", 'P', "SERVER", Locale.getDefault().toString());
            } else {
                participant = WFSUtil.WFCheckSession(con, sessionID);
            }

            if (participant != null) {
                int noOFFetchedRecords = 0;
                stmt = con.createStatement();
                queryStr = "Select ServerIdentifier , ConfigName , ServerHostName , ServerPort , ServerProtocol , UserName , Password , ProxyEnabled from WFBRMSConnectTable";
                rs = stmt.executeQuery(queryStr);
                configsXml = new StringBuffer(1000);
                // Columns are read by position from the SELECT and written as text, including the
                // numeric ServerIdentifier and ServerPort. Column 7, Password, is not written, so
                // the response carries no stored passwords.
                while ((rs != null) && (rs.next())) {
                    configsXml.append("<ConfigInfo>\n");
                    configsXml.append(p_objXMLGen.writeValueOf("ConfigId", rs.getString(1)));
                    configsXml.append(p_objXMLGen.writeValueOf("ConfigName", rs.getString(2)));
                    configsXml.append(p_objXMLGen.writeValueOf("HostName", rs.getString(3)));
                    configsXml.append(p_objXMLGen.writeValueOf("HostPort", rs.getString(4)));
                    configsXml.append(p_objXMLGen.writeValueOf("HostProtocol", rs.getString(5)));
                    configsXml.append(p_objXMLGen.writeValueOf("UserName", rs.getString(6)));
                    configsXml.append(p_objXMLGen.writeValueOf("ProxyEnabled", rs.getString(8)));
                    configsXml.append("\n</ConfigInfo>");
                    noOFFetchedRecords++;
                }
                // An empty table is treated as main code 18 rather than as an empty list.
                if (noOFFetchedRecords > 0) {
                    outputXML = new StringBuffer(1000);
                    outputXML.append(p_objXMLGen.createOutputFile("WFGetBRTConfiguration"));
                    outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                    outputXML.append(p_objXMLGen.writeValueOf("NoOFFetchedRecords", String.valueOf(noOFFetchedRecords)));
                    outputXML.append("\n<Configurations>");
                    outputXML.append(configsXml.toString());
                    outputXML.append("\n</Configurations>");
                    outputXML.append(p_objXMLGen.closeOutputFile("WFGetBRTConfiguration"));
                } else {
                    // With main code 18 set, the finally block returns the generalError response.
                    mainCode = 18;
                }
                // Closed here on the normal path. The finally block repeats the close only if an
                // exception skipped this.
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 18) {
                outputXML = new StringBuffer(500);
                outputXML.append(p_objXMLGen.writeError("WFGetBRTConfiguration", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            // The result set and statement are closed in separate try blocks, so a failure closing
            // one still lets the other close. Then any nonzero main code becomes the returned
            // error response.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            if (mainCode != 0) {
                return WFSUtil.generalError(option, engine, p_objXMLGen, mainCode, subCode, errType, subject, descr);
            }
        }
        return (outputXML.toString());
    }
}
