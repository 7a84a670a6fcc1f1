/*
 * Handles database and session requests, each chosen by the request's Option value, and returns
 * every reply as an XML-style string. A static initializer runs once per class load and fills
 * static fields from two files under the working directory. The first is an encrypted per-cabinet
 * user and password list, which APGetUtilityUserSession later reads. The second is an MQ settings
 * file. execute dispatches each request to one handler. Most handlers check the caller's session
 * with ValidateSession, run caller-supplied SQL or a stored-procedure call, and encode rows either
 * with control-character separators or as elements named after the columns. Failures come back
 * inside the returned text, except in getData, which throws WFSException.
 */
package com.garlevel.omni.jts.txn.cust;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.api.dms.WFXmlResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request handler plugged in through NGOServerInterface. execute is its entry point, and all
 * configuration it relies on lives in static fields shared by every instance.
 */
public class WFCustomBean
        extends NGOServerInterface {
    /**
     * Maps an upper-cased, trimmed cabinet name to a HashMap from upper-cased user name to trimmed
     * password. It is filled only by the static initializer and read only by
     * APGetUtilityUserSession. A duplicate cabinet name in the configuration replaces the earlier
     * user map.
     */
    private static HashMap HMCabinet = new HashMap();
    /**
     * Set from HostName in MQSettings.xml by the static initializer. It stays null if that file is
     * blank or cannot be read; port and channel behave the same way.
     */
    private static String hostName;
    private static String channel;
    private static String port;
    /**
     * Becomes 30 when the settings file exists but TimeOutInSeconds cannot be read or parsed. If
     * the whole file is blank, the parsing branch is skipped and the field keeps its default of 0.
     */
    private static int timeOut;
    /**
     * Falls back to 5 on a read or parse failure, like waitTimeItration below. Both stay 0 when
     * the settings file is blank.
     */
    private static int waitTime;
    private static int waitTimeItration;
    /**
     * Default port for the WMConnect call in connectToWorkFlow. It is overwritten by ServerPort
     * once the cabinet configuration decrypts to a non-empty text.
     */
    private static String serverPort = "4447";
    // control characters separating columns, rows and result sets in plain outputs
    private static String colSep = Character.toString(21);
    /**
     * Each separator is a single character. That is why the trimming code elsewhere removes a
     * trailing separator with length() - 1.
     */
    private static String rowSep = Character.toString(23);
    private static String tabSep = Character.toString(25);

    static {
        Object objNPRead = null;
        Object bytKeyRead = null;
        // The user list and the MQ settings load in two independent try blocks, so a failure
        // reading one does not stop the other.
        try {
            // Both paths are resolved against user.dir, the process working directory. np.dat
            // holds the encrypted configuration and key.data holds the raw key bytes passed to
            // DecryptFile.
            String userXmlFile = System.getProperty("user.dir") + File.separator + "AP_GetUtilityUserSessionConfig" + File.separator + "np.dat";
            String udhFile = System.getProperty("user.dir") + File.separator + "AP_GetUtilityUserSessionConfig" + File.separator + "key.data";
            File FileNP = new File(userXmlFile);
            File FileKey = new File(udhFile);
            System.out.println("APGetUtilityUserSession fileNameNP=" + userXmlFile);
            System.out.println("APGetUtilityUserSession FileKey=" + FileKey);
            if ((FileNP!=null)&&(FileKey!=null)) {
                // File.length() is 0 both for an empty file and for one that does not exist.
                // Either case takes the else branch, which logs both lengths.
                if ((FileNP.length()!=0)&&(FileKey.length()!=0)) {
                    // DecryptFile returns an empty string on any failure, and that leads to the
                    // "blank or error in Decryption" log below.
                    String usrXml = DecryptFile(userXmlFile, udhFile);
                    System.out.println("APGetUtilityUserSession usrXml length " + (usrXml == null ? 0 : usrXml.length()));
                    if (!usrXml.equals("")) {
                        // Keeps the text only up to and including the first closing Cabinets tag,
                        // so anything after it is ignored. If the tag is absent, indexOf gives -1
                        // and the end index becomes -1 + 11 = 10, so just the first ten characters
                        // are kept.
                        String cabinetXml = usrXml.substring(0, usrXml.indexOf("</Cabinets>") + "</Cabinets>".length());
                        WFXmlResponse WFXmlResponse = new WFXmlResponse(cabinetXml);
                        // ServerPort is read from the same cabinet document that lists the users.
                        serverPort = WFXmlResponse.getVal("ServerPort");
                        // Walks each CabinetConfig entry under Cabinets. skip() must run once per
                        // entry to advance the list.
                        WFXmlList wfListCabinetConfig = WFXmlResponse.createList("Cabinets", "CabinetConfig");
                        while (wfListCabinetConfig.hasMoreElements()) {
                            try {
                                // Cabinet names are trimmed and upper-cased so that the lookup in
                                // APGetUtilityUserSession, which upper-cases EngineName, ignores
                                // case. A blank name skips the whole entry.
                                String sCabinetName = wfListCabinetConfig.getVal("CabinetName").trim().toUpperCase();
                                System.out.println("APGetUtilityUserSession usrXml cabinetName" + sCabinetName);
                                if (!sCabinetName.equals("")) {
                                    // The UserList content is parsed as its own document to get
                                    // the per-user UserInfo entries.
                                    String CabinetConfig = wfListCabinetConfig.getVal("UserList");
                                    WFXmlResponse WFXmlResponseUserList = new WFXmlResponse(CabinetConfig);
                                    HashMap HMUsers = new HashMap();
                                    System.out.println("APGetUtilityUserSession usrXml userList read");
                                    WFXmlList wfListUserInfo = WFXmlResponseUserList.createList("Users", "UserInfo");
                                    while (wfListUserInfo.hasMoreElements()) {
                                        try {
                                            // User names are upper-cased to match the upper-cased
                                            // UserName of later requests. Passwords are only
                                            // trimmed, so their case is kept.
                                            String sUserName = wfListUserInfo.getVal("UserName").trim().toUpperCase();
                                            String sPassword = wfListUserInfo.getVal("Password").trim();
                                            System.out.println("APGetUtilityUserSession usrXml sUserName" + sUserName);
                                            System.out.println("APGetUtilityUserSession usrXml sPassword ****");
                                            if (!sUserName.equals("")) {
                                                // Blank user names are dropped. If a user name
                                                // appears twice in one cabinet, the later password
                                                // replaces the earlier one.
                                                HMUsers.put(sUserName, sPassword);
                                            }
                                        } catch (Exception exp1) {
                                            System.out.println("APGetUtilityUserSession usrXml --StackTraceToString(exp1)" + StackTraceToString(exp1));
                                            ExtDBLog.writeLog(StackTraceToString(exp1));
                                        }
                                        // skip() sits outside the inner try, so a malformed
                                        // UserInfo entry is logged and the loop still moves on
                                        // instead of re-reading the same entry forever.
                                        wfListUserInfo.skip();
                                    }
                                    System.out.println("APGetUtilityUserSession usrXml -cabinetName" + sCabinetName);
                                    System.out.println("APGetUtilityUserSession- usrXml HMUsers" + HMUsers.keySet());
                                    // The cabinet is registered even when none of its users were
                                    // valid, so such a cabinet yields "UserName not found" rather
                                    // than "Cabinet not found".
                                    HMCabinet.put(sCabinetName, HMUsers);
                                }
                            } catch (Exception e) {
                                ExtDBLog.writeLog(StackTraceToString(e));
                                System.out.println("APGetUtilityUserSession read file excp " + StackTraceToString(e));
                            }
                            // Outside the try for the same reason as the inner skip(): a failing
                            // cabinet entry still advances the list.
                            wfListCabinetConfig.skip();
                        }
                        // Logged after the loop whether or not individual entries failed.
                        ExtDBLog.writeLog("HashMap generated sucessfully");
                    } else
                        ExtDBLog.writeLog("Decrypted XML is blank or error in Decryption.");
                } else {
                    ExtDBLog.writeLog("Either of the File " + FileNP + " or " + FileKey + " is empty");
                    ExtDBLog.writeLog("np.dat File Length : " + FileNP.length());
                    ExtDBLog.writeLog("key.data File Length : " + FileKey.length());
                    System.out.println("APGetUtilityUserSession FileNP.length()" + FileNP.length());
                    System.out.println("APGetUtilityUserSession FileKey.length() " + FileKey.length());
                }
            } else {
                ExtDBLog.writeLog("Either of the Files "+FileNP+" or "+FileKey+" doesn't exists.");
                System.out.println("APGetUtilityUserSession files doest not exist ");
            }
            objNPRead = null;
            bytKeyRead = null;
        } catch (Exception e) {
            ExtDBLog.writeLog(StackTraceToString(e));
        } finally {
            objNPRead = null;
            bytKeyRead = null;
        }
        // MQ settings come from AP_MQSettings/MQSettings.xml under the working directory.
        try {
            String MQPath = System.getProperty("user.dir") + File.separator + "AP_MQSettings" + File.separator + "MQSettings.xml";
            // readConfig returns an empty string when the file is missing or unreadable, so that
            // case lands in the blank-file branch.
            String sMQConfig = readConfig(MQPath);
            if (!sMQConfig.equals("")) {
                WFXmlResponse WFXmlResponse = new WFXmlResponse(sMQConfig);
                hostName = WFXmlResponse.getVal("HostName");
                port = WFXmlResponse.getVal("PortNumber");
                channel = WFXmlResponse.getVal("MQChannelId");
                try {
                    // Each numeric setting has its own try, so one bad value falls back to its
                    // default without affecting the others.
                    timeOut = Integer.parseInt(WFXmlResponse.getVal("TimeOutInSeconds").trim());
                } catch (Exception e) {
                    timeOut = 30;
                }
                try {
                    waitTime = Integer.parseInt(WFXmlResponse.getVal("WaitTimeInSeconds").trim());
                } catch (Exception e) {
                    waitTime = 5;
                }
                try {
                    waitTimeItration = Integer.parseInt(WFXmlResponse.getVal("WaitTimeItrations").trim());
                } catch (Exception e) {
                    waitTimeItration = 5;
                }
                ExtDBLog.writeLog("hostName : " + hostName);
                ExtDBLog.writeLog("port : " + port);
                ExtDBLog.writeLog("channel : " + channel);
                ExtDBLog.writeLog("timeOut : " + timeOut);
                ExtDBLog.writeLog("waitTime : " + waitTime);
                ExtDBLog.writeLog("waitTimeItration : " + waitTimeItration);
                // Each MethodDetail with a non-blank MethodName has its queue pair logged. For
                // source Q1 and destination Q2 the logged value is Q1~Q2.
                WFXmlList wfXMLList = WFXmlResponse.createList("MethodDetails", "MethodDetail");
                while (wfXMLList.hasMoreElements()) {
                    try {
                        String sMethodName = wfXMLList.getVal("MethodName").trim();
                        if (!sMethodName.equals("")) {
                            String sSourceQueue = wfXMLList.getVal("SourceQueueName").trim();
                            String sDestinationQueue = wfXMLList.getVal("DestinationQueueName").trim();
                            String queueConfig = sSourceQueue + '~' + sDestinationQueue;
                            ExtDBLog.writeLog("MethodName : " + sMethodName);
                            ExtDBLog.writeLog("QueueConfig : " + queueConfig);
                        }
                    } catch (Exception e) {
                        ExtDBLog.writeLog(StackTraceToString(e));
                    }
                    // Advancing sits outside the try, so one bad MethodDetail does not stall the
                    // loop.
                    wfXMLList.skip();
                }
            } else
                ExtDBLog.writeLog("MQ Configuration file is blank.");
            // Logged even when the settings file was blank.
            ExtDBLog.writeLog("HashMap for MQ Method generated sucessfully");
        } catch (Exception e) {
            ExtDBLog.writeLog(StackTraceToString(e));
        }
    }

    /**
     * Chooses a handler by the exact, case-sensitive Option value and returns that handler's text.
     * The request is logged before dispatch. Every handler except getData turns its errors into
     * reply text, so only getData's WFSException reaches the caller through this method.
     */
    @Override
    public String execute(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen)
            throws JTSException, WFSException {
        String sOption = xmlParserObject.getValueOf("Option", "", false);
        String sOutput = null;
        ExtDBLog.writeLog(xmlParserObject.toString());
        if (sOption.equals("APSelect")) {
            sOutput = APSelect(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APInsert")) {
            sOutput = APInsert(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APUpdate")) {
            sOutput = APUpdate(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APDelete")) {
            sOutput = APDelete(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APProcedure")) {
            sOutput = APProcedure(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APProcedureWithColumnNames")) {
            sOutput = APProcedureWithColumnNames(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APSelectWithColumnNames")) {
            sOutput = APSelectWithColumnNames(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("WFSelectN")) {
            sOutput = WFSelectN(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("APGetUtilityUserSession")) {
            sOutput = APGetUtilityUserSession(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("IGGetData")) {
            sOutput = getData(dbConnection, xmlParserObject, xmlGen);
        } else if (sOption.equals("WFSelectTest_new")) {
            sOutput = WFSelectTest_new(dbConnection, xmlParserObject, xmlGen);
        } else {
            // Any Option matching none of the names above, including an empty one, gets error 105
            // with message type TEMPORARY.
            sOutput = xmlGen.writeError("WFCustom", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
        }
        return sOutput;
    }

    /**
     * Runs the caller's Query as given and returns the rows as one flat string. Columns are joined
     * by colSep and rows by rowSep, and the row count goes in TotalRetrieved. For rows (1, a) and
     * (2, b), Output is 1, colSep, a, rowSep, 2, colSep, b, with no trailing separator.
     */
    public String APSelect(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        ResultSet rs = null;
        Object objLogger = null;
        StringBuffer outputXML = new StringBuffer();
        String sOutput = "";
        outputXML.append(xmlGen.createOutputFile("APSelect"));
        try {
            // An invalid session is thrown as an SQLException with vendor code 11. The
            // SQLException handler below then reports MainCode 11 with the text "Invalid
            // Session.".
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new SQLException("Invalid Session.", "", 11);
            String sQuery = xmlParserObject.getValueOf("Query", "", false);
            stmt = dbConnection.createStatement();
            rs = stmt.executeQuery(sQuery);
            int iColumnCount = rs.getMetaData().getColumnCount();
            int iTotalRecords = 0;
            while (rs.next()) {
                for (int index = 1; index <= iColumnCount; index++) {
                    // A SQL NULL makes getString return null, and string concatenation writes it
                    // as the four letters null.
                    sOutput = sOutput + rs.getString(index);
                    sOutput = sOutput + colSep;
                }
                // Every row ends with colSep after the loop, so exactly one character is removed
                // here.
                if (sOutput.endsWith(colSep)) {
                    sOutput = sOutput.substring(0, sOutput.length() - 1);
                }
                sOutput = sOutput + rowSep;
                iTotalRecords++;
            }
            // Removes the rowSep left by the last row. With no rows, Output is empty and
            // TotalRetrieved is 0.
            if (sOutput.endsWith(rowSep))
                sOutput = sOutput.substring(0, sOutput.length() - 1);
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sOutput + "</Output>" + "<TotalRetrieved>" + iTotalRecords + "</TotalRetrieved>");
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sqlExcp.getMessage() + "</Output>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + excp.toString() + "</Output>\n");
        } finally {
            // Each close has its own try, so a null reference (when the failure came before the
            // statement or result set existed) or a close error is ignored and the second close
            // still runs.
            try {
                rs.close();
            } catch (Exception exp) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        // The closing wrapper is appended after the finally, so success and error replies share
        // the same outer element.
        outputXML.append(xmlGen.closeOutputFile("APSelect"));
        return outputXML.toString();
    }

    /**
     * Like APSelect, but each row becomes a Record element whose children are named after the
     * columns. For column ID with value 7 the record holds an ID element containing 7. The Records
     * element and TotalRetrieved are placed inside Output.
     */
    public String APSelectWithColumnNames(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        ResultSet rs = null;
        Object objLogger = null;
        StringBuffer outputXML = new StringBuffer();
        StringBuffer sOutput = new StringBuffer();
        String sRecordsXml = "";
        outputXML.append(xmlGen.createOutputFile("APSelectWithColumnNames"));
        try {
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new SQLException("Invalid Session.", "", 11);
            String sQuery = xmlParserObject.getValueOf("Query", "", false);
            stmt = dbConnection.createStatement();
            rs = stmt.executeQuery(sQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int iColumnCount = rsmd.getColumnCount();
            int iTotalRecords = 0;
            while (rs.next()) {
                sOutput.append("\n\t\t<Record>");
                for (int index = 1; index <= iColumnCount; index++) {
                    // The element name comes from getColumnName for each value, so the opening and
                    // closing tags always match.
                    sOutput.append("\n\t\t\t<" + rsmd.getColumnName(index) + ">");
                    sOutput.append(rs.getString(index));
                    sOutput.append("</" + rsmd.getColumnName(index) + ">");
                }
                sOutput.append("\n\t\t</Record>");
                iTotalRecords++;
            }
            sRecordsXml = sOutput.toString();
            // With no rows this produces an empty Records element followed by TotalRetrieved 0.
            sRecordsXml = "\n\t<Records>" + sRecordsXml;
            sRecordsXml = sRecordsXml + "\n\t</Records>";
            sRecordsXml = sRecordsXml + "\n\t<TotalRetrieved>" + iTotalRecords + "</TotalRetrieved>";
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sRecordsXml + "</Output>");
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sqlExcp.getMessage() + "</Output>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + excp.toString() + "</Output>\n");
        } finally {
            try {
                rs.close();
            } catch (Exception exp) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        outputXML.append(xmlGen.closeOutputFile("APSelectWithColumnNames"));
        return outputXML.toString();
    }

    /**
     * Builds an INSERT from TableName, ColName and Values, placed verbatim. Values must already be
     * SQL literals with their own quotes. Output is the affected-row count from executeUpdate.
     */
    public String APInsert(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        StringBuffer outputXML = new StringBuffer();
        outputXML.append(xmlGen.createOutputFile("APInsert"));
        try {
            int iSessionId = xmlParserObject.getIntOf("SessionId", 0, false);
            int iOutput = 0;
            boolean isValidSession = ValidateSession(dbConnection, iSessionId);
            if (isValidSession) {
                String sTableName = xmlParserObject.getValueOf("TableName", "", false);
                String sColName = xmlParserObject.getValueOf("ColName", "", false);
                String sValues = xmlParserObject.getValueOf("Values", "", false);
                // For TableName T, ColName A,B and Values 1,'x', this builds: Insert into T(A,B)
                // values(1,'x').
                String sQuery = "Insert into " + sTableName + "(" + sColName + ")" + " values" + "(" + sValues + ")";
                stmt = dbConnection.createStatement();
                iOutput = stmt.executeUpdate(sQuery);
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<Output>" + iOutput + "</Output>");
            } else {
                // Unlike the select methods, an invalid session is written out directly here
                // rather than thrown. The reply shape is the same: MainCode 11 and the text
                // "Invalid Session.".
                outputXML.append("<Exception>\n<MainCode>11</MainCode>\n</Exception>\n");
                outputXML.append("<Output>Invalid Session.</Output>\n");
            }
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sqlExcp.getMessage() + "</Output>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + excp.toString() + "</Output>\n");
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        outputXML.append(xmlGen.closeOutputFile("APInsert"));
        return outputXML.toString();
    }

    /**
     * Builds an UPDATE by pairing the comma-separated ColName and Values lists in order and
     * appending WhereClause. Output is the affected-row count.
     */
    public String APUpdate(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        StringBuffer outputXML = new StringBuffer();
        outputXML.append(xmlGen.createOutputFile("APUpdate"));
        try {
            int iSessionId = xmlParserObject.getIntOf("SessionId", 0, false);
            int iOutput = 0;
            boolean isValidSession = ValidateSession(dbConnection, iSessionId);
            if (isValidSession) {
                String sTableName = xmlParserObject.getValueOf("TableName", "", false);
                String sColNames = xmlParserObject.getValueOf("ColName", "", false);
                // Both lists are split on every comma, so a value that itself contains a comma,
                // such as 'a,b', becomes two tokens and shifts the pairing.
                StringTokenizer stColNames = new StringTokenizer(sColNames, ",");
                String sValues = xmlParserObject.getValueOf("Values", "", false);
                StringTokenizer stColValues = new StringTokenizer(sValues, ",");
                String sWhereClause = xmlParserObject.getValueOf("WhereClause", "", false);
                String sQuery = "Update " + sTableName + " set ";
                while (stColNames.hasMoreTokens()) {
                    // Driven by the column names. If there are more names than values, nextToken
                    // throws NoSuchElementException, which is reported as MainCode 9. Extra values
                    // are ignored.
                    sQuery = sQuery + stColNames.nextToken() + "=" + stColValues.nextToken() + ",";
                }
                // Only the comma after the last pair is removed. With ColName A,B, Values 1,'x'
                // and WhereClause ID=5 the statement becomes: Update T set A=1,B='x' where ID=5.
                if (sQuery.endsWith(",")) {
                    sQuery = sQuery.substring(0, sQuery.length() - 1);
                }
                // The where keyword is always appended. An empty WhereClause leaves nothing after
                // it.
                sQuery = sQuery + " where " + sWhereClause;
                stmt = dbConnection.createStatement();
                iOutput = stmt.executeUpdate(sQuery);
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<Output>" + iOutput + "</Output>");
            } else {
                outputXML.append("<Exception>\n<MainCode>11</MainCode>\n</Exception>\n");
                outputXML.append("<Output>Invalid Session.</Output>\n");
            }
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sqlExcp.getMessage() + "</Output>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + excp.toString() + "</Output>\n");
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        outputXML.append(xmlGen.closeOutputFile("APUpdate"));
        return outputXML.toString();
    }

    /**
     * Private, but reachable through execute. It runs "Delete from TableName where WhereClause"
     * and returns the deleted-row count. The session handling matches APInsert.
     */
    private String APDelete(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        StringBuffer outputXML = new StringBuffer();
        outputXML.append(xmlGen.createOutputFile("APDelete"));
        try {
            int iSessionId = xmlParserObject.getIntOf("SessionId", 0, false);
            int iOutput = 0;
            boolean isValidSession = ValidateSession(dbConnection, iSessionId);
            if (isValidSession) {
                String sTableName = xmlParserObject.getValueOf("TableName", "", false);
                String sWhereClause = xmlParserObject.getValueOf("WhereClause", "", false);
                // The where keyword is always included, so this method cannot build an
                // unconditional delete.
                String sQuery = "Delete from " + sTableName + " where " + sWhereClause;
                stmt = dbConnection.createStatement();
                iOutput = stmt.executeUpdate(sQuery);
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("<Output>" + iOutput + "</Output>");
            } else {
                outputXML.append("<Exception>\n<MainCode>11</MainCode>\n</Exception>\n");
                outputXML.append("<Output>Invalid Session.</Output>\n");
            }
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + sqlExcp.getMessage() + "</Output>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<Output>" + excp.toString() + "</Output>\n");
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        outputXML.append(xmlGen.closeOutputFile("APDelete"));
        return outputXML.toString();
    }

    /**
     * Calls the stored procedure named by ProcName, using Params as the literal argument list.
     * Each result set it returns becomes a ParamN element holding column-named Record elements and
     * a TotalRetrieved count. The reply header is written out literally instead of through xmlGen.
     * Every error, including an invalid session, becomes MainCode 15 with the exception message.
     */
    public String APProcedureWithColumnNames(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Object objLogger = null;
        CallableStatement st = null;
        Object touchPointQry = null;
        ResultSet rs = null;
        StringBuffer sOutput = new StringBuffer();
        String sOutputXml = "";
        try {
            String sProcessDefId = xmlParserObject.getValueOf("ProcessDefId", "", true);
            String sStatus = xmlParserObject.getValueOf("Status", "", true);
            String sSessionId = xmlParserObject.getValueOf("SessionId", "", true);
            String sEngineName = xmlParserObject.getValueOf("EngineName", "", false);
            String sProcName = xmlParserObject.getValueOf("ProcName", "", false).trim();
            String sParams = xmlParserObject.getValueOf("Params", "", false).trim();
            ExtDBLog.writeLog("1:" + sSessionId);
            // Throwing a plain Exception sends an invalid session to the MainCode 15 branch, not
            // to code 11 as in APSelect.
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new Exception("Invalid Session.");
            // Uses JDBC call escape syntax. ProcName P with Params 1,'a' gives {call P(1,'a')}.
            // Params is inserted unchanged, so quoting is the caller's job.
            st = dbConnection.prepareCall("{call " + sProcName + '(' + sParams + ")}");
            st.execute();
            ExtDBLog.writeLog("2:" + sSessionId);
            int i = 0;
            // The do/while checks the current result before asking for the next one. By the JDBC
            // rules, getMoreResults returns false both when results run out and when the next
            // result is an update count, so the walk stops at the first update count.
            do {
                // getResultSet is null when the current result is an update count. Such results
                // are skipped without consuming a ParamN number.
                rs = st.getResultSet();
                if (rs != null) {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int iColumnCount = rsmd.getColumnCount();
                    int iTotalRecords = 0;
                    // N counts only result sets, starting at 1. A procedure returning two result
                    // sets yields Param1 and Param2.
                    i++;
                    sOutput.append("\n\t<Param" + i + ">");
                    sOutput.append("\n\t<Records>");
                    while (rs.next()) {
                        sOutput.append("\n\t<Record>");
                        for (int index = 1; index <= iColumnCount; index++) {
                            sOutput.append("\n\t\t<" + rsmd.getColumnName(index) + ">" + rs.getString(index) + "</" + rsmd.getColumnName(index) + ">");
                        }
                        iTotalRecords++;
                        sOutput.append("\n\t</Record>");
                    }
                    sOutput.append("\n\t</Records>");
                    sOutput.append("\n\t<TotalRetrieved>" + iTotalRecords + "</TotalRetrieved>\n\t");
                    sOutput.append("\n\t</Param" + i + ">");
                    rs.close();
                }
            } while (st.getMoreResults());
            // The complete success document is built only after every result set has been read.
            // Any failure midway discards the partial records and returns only the error document.
            sOutputXml = "<? Xml Version=\"1.0\"?>\n<APProcedureWithColumnNames_output>\n<Option>APProcedureWithColumnNames</Option>\n<MainCode>0</MainCode>\n<Output>" + sOutput.toString() + "</Output>\n" + "</APProcedureWithColumnNames_output>\n";
        } catch (Exception e) {
            e.printStackTrace();
            sOutputXml = "<? Xml Version=\"1.0\"?>\n<APProcedureWithColumnNames_output>\n<Option>APProcedureWithColumnNames</Option>\n<MainCode>15</MainCode>\n<Message>" + e.getMessage() + "</Message>\n" + "</APProcedureWithColumnNames_output>";
        } finally {
            try {
                // The connection is left in auto-commit mode whatever state the procedure put it
                // in. Under JDBC, switching auto-commit back on in the middle of a transaction
                // commits that transaction.
                dbConnection.setAutoCommit(true);
            } catch (Exception exp) {
            }
            try {
                // rs may already have been closed in the loop. Closing a closed JDBC result set
                // again has no effect.
                rs.close();
            } catch (Exception exp) {
            }
            try {
                st.close();
            } catch (Exception exp) {
            }
        }
        ExtDBLog.writeLog("3:");
        return sOutputXml;
    }

    /**
     * Calls a stored procedure the same way as APProcedureWithColumnNames, but returns one flat
     * string. Columns are separated by colSep, rows by rowSep and result sets by tabSep. With two
     * result sets, rows (1, 2) and then (x), Output is 1, colSep, 2, tabSep, x.
     */
    public String APProcedure(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Object objLogger = null;
        CallableStatement st = null;
        Object touchPointQry = null;
        ResultSet rs = null;
        StringBuffer sOutput = new StringBuffer();
        String sOutputXml = "";
        try {
            String sProcessDefId = xmlParserObject.getValueOf("ProcessDefId", "", true);
            String sStatus = xmlParserObject.getValueOf("Status", "", true);
            String sSessionId = xmlParserObject.getValueOf("SessionId", "", true);
            String sEngineName = xmlParserObject.getValueOf("EngineName", "", false);
            String sProcName = xmlParserObject.getValueOf("ProcName", "", false).trim();
            String sParams = xmlParserObject.getValueOf("Params", "", false).trim();
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new Exception("Invalid Session.");
            st = dbConnection.prepareCall("{call " + sProcName + '(' + sParams + ")}");
            st.execute();
            // Accumulates across all result sets, so the trailing-separator checks below look at
            // the end of the whole string so far.
            String sOutputTemp = "";
            do {
                rs = st.getResultSet();
                if (rs != null) {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int iColumnCount = rsmd.getColumnCount();
                    while (rs.next()) {
                        for (int index = 1; index <= iColumnCount; index++) {
                            sOutputTemp = sOutputTemp + rs.getString(index);
                            sOutputTemp = sOutputTemp + colSep;
                        }
                        // The row just appended always ends with colSep, so this strips exactly
                        // that one character.
                        if (sOutputTemp.endsWith(colSep))
                            sOutputTemp = sOutputTemp.substring(0, sOutputTemp.length() - 1);
                        sOutputTemp = sOutputTemp + rowSep;
                    }
                    // This runs only after a set that produced rows. For an empty set the string
                    // still ends with the previous tabSep, so nothing is removed, and an empty
                    // result set shows up as two adjacent tabSep characters.
                    if (sOutputTemp.endsWith(rowSep))
                        sOutputTemp = sOutputTemp.substring(0, sOutputTemp.length() - 1);
                    rs.close();
                }
                // Appended on every pass, even when the current result was an update count with no
                // result set.
                sOutputTemp = sOutputTemp + tabSep;
            } while (st.getMoreResults());
            // Only the final tabSep is removed. A procedure whose only result set is empty
            // therefore yields an empty Output.
            if (sOutputTemp.endsWith(tabSep))
                sOutputTemp = sOutputTemp.substring(0, sOutputTemp.length() - 1);
            sOutput.append(sOutputTemp);
            sOutputXml = "<? Xml Version=\"1.0\"?>\n<APProcedure_output>\n<Option>APProcedure</Option>\n<MainCode>0</MainCode>\n<Output>" + sOutput.toString() + "</Output>\n" + "</APProcedure_output>\n";
        } catch (Exception e) {
            e.printStackTrace();
            sOutputXml = "<? Xml Version=\"1.0\"?>\n<APProcedure_output>\n<Option>APProcedure</Option>\n<MainCode>15</MainCode>\n<Message>" + e.getMessage() + "</Message>\n" + "</APProcedure_output>";
        } finally {
            try {
                dbConnection.setAutoCommit(true);
            } catch (Exception exp) {
            }
            try {
                rs.close();
            } catch (Exception exp) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return sOutputXml;
    }

    /**
     * Runs NoOfQry queries read from Qry1, Qry2 and so on. Each result is wrapped in an element
     * named by the matching Sep1, Sep2 value, and the whole is gathered under Results_N. A failing
     * individual query reports its own error inside its element while the overall MainCode stays
     * 0. Only a failure outside WFSelectUnitQry gives MainCode 15.
     */
    public String WFSelectN(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement st = null;
        Object touchPointQry = null;
        String strFinalResult = "";
        String strQueryResults = "";
        try {
            String sProcessDefId = xmlParserObject.getValueOf("ProcessDefId", "", true);
            String sStatus = xmlParserObject.getValueOf("Status", "", true);
            String sSessionId = xmlParserObject.getValueOf("SessionId", "", true);
            String sEngineName = xmlParserObject.getValueOf("EngineName", "", false);
            String strNoOfQry = xmlParserObject.getValueOf("NoOfQry", "", false);
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new Exception("Invalid Session.");
            String strXmlTagQry = "Qry";
            String strXmlTagSep = "Sep";
            int iQry = 1;
            // NoOfQry is parsed on every pass. A blank or non-numeric value throws
            // NumberFormatException, which is reported as MainCode 15.
            while (iQry <= Integer.parseInt(strNoOfQry)) {
                String strTempQry = "";
                String[] arrQry = new String[100];
                String strColLen = "0";
                String strFinal = "";
                String strDecodeQry = "";
                String strSepName = strXmlTagSep + Integer.toString(iQry);
                String strQry = xmlParserObject.getValueOf(strXmlTagQry + Integer.toString(iQry), "", false);
                String strSepVal = xmlParserObject.getValueOf(strSepName, "", false);
                // Splitting on single spaces makes the second token the select list. An empty or
                // one-word query yields an array of length one, and reading index 1 throws, which
                // is reported as MainCode 15.
                arrQry = StringtoArray(strQry, " ");
                // A select list of * passes 0, meaning all columns. Otherwise the comma count plus
                // one is used. For "select a,b from T" the token is a,b and the count is 2. For
                // "select a , b from T" the token is just a, so only one column is returned.
                if (arrQry[1].equals("*"))
                    strColLen = "0";
                else
                    strColLen = Integer.toString(getLen(arrQry[1], ","));
                // Each query runs in its own statement with its own error handling, so a bad query
                // does not stop the later ones.
                strTempQry = WFSelectUnitQry(dbConnection, strQry, strColLen);
                // The Sep value becomes the element name exactly as supplied.
                strQueryResults = strQueryResults + "<" + strSepVal + ">" + strTempQry + "</" + strSepVal + ">";
                iQry++;
            }
            strFinalResult = "<? Xml Version=\"1.0\"?><WFSelectN_output><Option>WFSelectN</Option><MainCode>0</MainCode><Results_N>" + strQueryResults + "</Results_N>" + "</WFSelectN_output>";
        } catch (Exception e) {
            e.printStackTrace();
            // Results gathered before the failure are kept and returned next to the error message.
            strFinalResult = "<? Xml Version=\"1.0\"?><WFSelectN_output><Option>WFSelectN</Option><MainCode>15</MainCode><Message>" + e.getMessage() + "</Message>" + "<Results_N>" + strQueryResults + "</Results_N>" + "</WFSelectN_output>";
        } finally {
            // Restores auto-commit if it was off; the same handling appears in WFSelectUnitQry and
            // WFSelectTest_new.
            try {
                if (!dbConnection.getAutoCommit())
                    dbConnection.setAutoCommit(true);
                if (st != null)
                    st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFinalResult;
    }

    /**
     * Splits str on a delimiter into an array, keeping empty fields. The array size is the count
     * of delimiter characters plus one. Splitting then searches for the whole delims string. The
     * two agree for the single-character delimiter passed here.
     */
    public String[] StringtoArray(String str, String delims) {
        String[] result = (String[]) null;
        StringBuffer Strbuf = new StringBuffer(str);
        // For "a  b" (two spaces) the count reaches 3, and the array ends up holding a, an empty
        // string, and b.
        int count = 1;
        for (int k = 0; k < Strbuf.length(); k++) {
            if (delims.indexOf(Strbuf.charAt(k)) != -1)
                count++;
        }
        result = new String[count];
        int arridx = 0;
        // A string with no delimiter, including the empty string, gives a one-element array
        // holding the whole input.
        if (Strbuf.toString().indexOf(delims) != -1) {
            while (Strbuf.length() > 0) {
                if (Strbuf.toString().indexOf(delims) != -1) {
                    int delim = Strbuf.toString().indexOf(delims);
                    // While the first delimiter is not also the last one, the text before it is
                    // stored and the text through the delimiter is removed. At least one delimiter
                    // always remains, so the loop keeps finding one until the last-delimiter
                    // branch empties the buffer.
                    if (delim != Strbuf.toString().lastIndexOf(delims)) {
                        result[arridx] = Strbuf.toString().substring(0, delim);
                        arridx++;
                        // Removes one character past the text, which is the whole delimiter only
                        // when delims has length one.
                        Strbuf.delete(0, delim + 1);
                    } else if (Strbuf.toString().lastIndexOf(delims) == delim) {
                        // last delimiter: store the part before it and the remainder
                        result[arridx] = Strbuf.toString().substring(0, Strbuf.toString().indexOf(delims));
                        arridx++;
                        Strbuf.delete(0, Strbuf.toString().indexOf(delims) + 1);
                        result[arridx] = Strbuf.toString();
                        arridx++;
                        Strbuf.delete(0, Strbuf.length());
                    }
                }
            }
        } else {
            result[0] = Strbuf.toString();
        }
        Strbuf = null;
        return result;
    }

    /**
     * Counts fields as delimiter characters plus one. "a,b,c" with "," gives 3, and an empty
     * string gives 1.
     */
    public int getLen(String str, String delims) {
        int count = 1;
        StringBuffer Strbuf = new StringBuffer(str);
        for (int k = 0; k < Strbuf.length(); k++) {
            if (delims.indexOf(Strbuf.charAt(k)) != -1)
                count++;
        }
        return count;
    }

    /**
     * Runs a single query and returns an Exception block with MainCode followed by an Output of
     * rows joined by colSep and rowSep. Errors return the same shape: vendor code and message for
     * SQL errors, or 9 with the message for anything else. Errors are never thrown to the caller.
     */
    public String WFSelectUnitQry(Connection con, String Query, String colLen) {
        Statement st = null;
        String strFinalResult = "";
        String strRows = "";
        ResultSet rs = null;
        try {
            st = con.createStatement();
            rs = st.executeQuery(Query);
            int index = 1;
            int iTotalRecords = 0;
            ResultSetMetaData rsmd = rs.getMetaData();
            int iColumnCount = 0;
            // A colLen of "" or "0" means all columns. Otherwise exactly that many are read, so a
            // smaller number drops trailing columns and a larger one makes getString fail, which
            // is reported as an SQL error.
            if ((colLen.equals("")) || (colLen.equals("0")))
                iColumnCount = rsmd.getColumnCount();
            else
                iColumnCount = Integer.parseInt(colLen);
            while (rs.next()) {
                for (index = 1; index <= iColumnCount; index++) {
                    // A SQL NULL is written as the four letters null.
                    strRows = strRows + rs.getString(index);
                    strRows = strRows + colSep;
                }
                if (strRows.endsWith(colSep))
                    strRows = strRows.substring(0, strRows.length() - 1);
                strRows = strRows + rowSep;
            }
            if (strRows.endsWith(rowSep))
                strRows = strRows.substring(0, strRows.length() - 1);
            strFinalResult = "<Exception>" + "\n<MainCode>0</MainCode>\n" + "</Exception>\n" + "<Output>" + strRows + "</Output>\n";
        } catch (SQLException sqe) {
            strFinalResult = strFinalResult + "<Exception>\n<MainCode>" + sqe.getErrorCode() + "</MainCode>\n" + "</Exception>\n";
            strFinalResult = strFinalResult + "<Output>" + sqe.getMessage() + "</Output>\n";
        } catch (Exception ex) {
            // Uses getMessage rather than toString, so the exception class name does not appear in
            // this error text.
            strFinalResult = strFinalResult + "<Exception>\n<MainCode>9</MainCode>\n" + "</Exception>\n";
            strFinalResult = strFinalResult + "<Output>" + ex.getMessage() + "</Output>\n";
        } finally {
            // The statement is closed before its result set. Under JDBC, closing a statement also
            // closes its result set, so the later close has no effect.
            try {
                if (!con.getAutoCommit())
                    con.setAutoCommit(true);
                if (st != null)
                    st.close();
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFinalResult;
    }

    /**
     * Returns a session for a configured utility user. The cabinet is EngineName upper-cased and
     * the user is UserName upper-cased, both checked against HMCabinet. If the database already
     * lists a connection for that user, its SessionId and user index are returned. Otherwise a new
     * session is opened through connectToWorkFlow with the stored password. Missing cabinet,
     * missing user and blank password give -91001, -50003 and -50127.
     */
    public String APGetUtilityUserSession(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer outputXML = new StringBuffer();
        String sQuery = null;
        outputXML.append(xmlGen.createOutputFile("APGetUtilityUserSession"));
        try {
            // The caller's own session must be valid before any lookup. Failure is reported as
            // MainCode 11 through the SQLException handler.
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new SQLException("Invalid Session.", "", 11);
            String sEngineName = xmlParserObject.getValueOf("EngineName", "", false).trim();
            // The upper-cased name is used only for the lookup. The original-case EngineName is
            // what gets sent to connectToWorkFlow and put in error text.
            String sCabinetName = sEngineName.toUpperCase();
            String sUserName = xmlParserObject.getValueOf("UserName", "", false).trim().toUpperCase();
            System.out.println("APGetUtilityUserSession cabinetName " + sCabinetName);
            System.out.println("APGetUtilityUserSession userName " + sUserName);
            if (HMCabinet.containsKey(sCabinetName)) {
                System.out.println("APGetUtilityUserSession containsKey cabinetName " + sCabinetName);
                HashMap hMUsers = (HashMap) HMCabinet.get(sCabinetName);
                System.out.println("APGetUtilityUserSession hMUsers hMUsers " + hMUsers.keySet());
                if (hMUsers.containsKey(sUserName)) {
                    System.out.println("APGetUtilityUserSession hMUsers inside " + hMUsers.keySet());
                    String sSessionId = "";
                    String sUserIndex = "";
                    // The user name is bound as a parameter and trimmed again in SQL. NOLOCK hints
                    // read without waiting on locks. The = subquery expects at most one matching
                    // user row.
                    sQuery = "SELECT RandomNumber as SessionId, UserIndex FROM PDBConnection WITH(NOLOCK) WHERE UserType='U' AND UserIndex =(SELECT UserIndex FROM PDBUser WITH(NOLOCK) WHERE  UserName =lTrim(rTrim(?)))";
                    PreparedStatement pstmt = dbConnection.prepareStatement(sQuery);
                    // Stored in stmt so the finally block closes this prepared statement.
                    stmt = pstmt;
                    pstmt.setString(1, sUserName);
                    rs = pstmt.executeQuery();
                    // If several connection rows match, the values from the last row read are
                    // returned.
                    while (rs.next()) {
                        String sSessionIdTemp = rs.getString(1);
                        sSessionId = sSessionIdTemp;
                        String sUserIndexTemp = rs.getString(2);
                        sUserIndex = sUserIndexTemp;
                    }
                    // An empty session column means no existing connection was found, so a fresh
                    // login is attempted with the configured password.
                    if (!sSessionId.trim().equals("")) {
                        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                        outputXML.append("<SessionId>" + sSessionId + "</SessionId><ID>" + sUserIndex + "</ID>");
                    } else {
                        // A user configured with a blank password gets -50127 without any call to
                        // the server.
                        String sPassword = (String) hMUsers.get(sUserName);
                        if (!sPassword.trim().equals("")) {
                            outputXML.append(connectToWorkFlow(sEngineName, sUserName, sPassword));
                        } else {
                            outputXML.append("<Exception>\n<MainCode>-50127</MainCode>\n</Exception>\n");
                            outputXML.append("<ErrorMessage>Invalid Password</ErrorMessage>");
                        }
                    }
                } else {
                    // The cabinet is configured but this user is not listed in it.
                    outputXML.append("<Exception>\n<MainCode>-50003</MainCode>\n</Exception>\n");
                    outputXML.append("<ErrorMessage>UserName not found in Cabinet " + sEngineName + " at AP_GetUtilityUserSessionConfig XML configuration.</ErrorMessage>");
                }
            } else {
                outputXML.append("<Exception>\n<MainCode>-91001</MainCode>\n</Exception>\n");
                outputXML.append("<ErrorMessage>Cabinet not found in AP_GetUtilityUserSessionConfig XML configuration.</ErrorMessage>");
            }
        } catch (SQLException sqlExcp) {
            outputXML.append("<Exception>\n<MainCode>" + sqlExcp.getErrorCode() + "</MainCode>\n</Exception>\n");
            outputXML.append("<ErrorMessage>" + sqlExcp.getMessage() + "</ErrorMessage>\n");
        } catch (Exception excp) {
            outputXML.append("<Exception>\n<MainCode>9</MainCode>\n</Exception>\n");
            outputXML.append("<ErrorMessage>" + excp.toString() + "</ErrorMessage>\n");
        } finally {
            try {
                rs.close();
            } catch (Exception exp) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        outputXML.append(xmlGen.closeOutputFile("APGetUtilityUserSession"));
        return outputXML.toString();
    }

    /**
     * Runs QueryString and returns the first ColumnNo columns of each row as Value1..ValueN
     * elements inside Data entries under DataList. Zero rows returns an error-18 document as
     * normal output. Other failures are mapped to a main code and sub code and thrown as
     * WFSException from the finally block: SQL errors give 15/801 FATAL, a bad number 400/802, a
     * null reference 400/803, and anything else (including an invalid session) 400/804.
     */
    public String getData(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
            throws JTSException, WFSException {
        StringBuffer outputXml = null;

        Statement stmt = null;
        ResultSet rset = null;

        int mainCode = 0;
        int subCode = 0;
        String errorCode = null;
        String description = null;
        String messageType = "TEMPORARY";
        try {
            System.out.println("GetData");

            System.out.println("************  Alex 111111111 ****************" + xmlParser);

            String engineName = xmlParser.getValueOf("EngineName");
            // A plain Exception sends an invalid session to the generic 400/804 branch.
            if (!ValidateSession(con, xmlParser.getIntOf("SessionId", 0, false)))
                throw new Exception("Invalid Session.");

            System.out.println("Engine:" + engineName);
            System.out.println("Engine");
            System.out.println(engineName);

            String query = xmlParser.getValueOf("QueryString");

            System.out.println("Query:" + query);
            System.out.println("Query");
            System.out.println(query);

            System.out.println("************  Alex 222222222222222 ****************" + xmlParser);

            // A non-numeric ColumnNo throws NumberFormatException, which maps to 400/802. A count
            // larger than the result's column count makes getString fail with an SQL error
            // instead.
            int colCount = Integer.parseInt(xmlParser.getValueOf("ColumnNo"));

            System.out.println("Columns:" + colCount);
            System.out.println("Columns");
            System.out.println(colCount + "");

            StringBuffer output = new StringBuffer();

            System.out.println("Executing Query");
            System.out.println("Executing Query");

            stmt = con.createStatement();
            rset = stmt.executeQuery(query);
            int i = 0;
            System.out.println("Query executed.");
            System.out.println("Query executed...");
            output.append("\n<DataList>\n");
            if (rset != null) {
                while (rset.next()) {
                    output.append("\n<Data>\n");
                    i++;
                    // Columns are written as Value1, Value2 and so on, by position, not by name.
                    for (int j = 0; j < colCount; j++) {
                        output.append(xmlGen.writeValueOf("Value" + (j + 1), rset.getString(j + 1)));
                    }
                    output.append("\n</Data>\n");
                }
            }
            // Closed here on success. The finally block closes them again, which has no effect on
            // already-closed JDBC objects.
            rset.close();
            stmt.close();
            // The DataList is closed only when there were rows. The zero-row branch replaces the
            // whole reply with the error-18 document anyway.
            if (i > 0) {
                output.append("\n</DataList>\n");
            } else {
                mainCode = 18;
                subCode = 0;
                errorCode = WFSErrorMsg.getMessage(mainCode);
                description = WFSErrorMsg.getMessage(subCode);
                messageType = "TEMPORARY";
            }
            // Code 0 builds the normal reply. Code 18, the zero-row case, builds an error document
            // that is still returned as ordinary output.
            switch (mainCode) {
                case 0:
                    outputXml = new StringBuffer(500);
                    outputXml.append(xmlGen.createOutputFile("IGGetData"));
                    outputXml.append("<Exception>" + "\n<MainCode>0</MainCode>\n" + "</Exception>\n");
                    outputXml.append(output);
                    outputXml.append(xmlGen.closeOutputFile("IGGetData"));
                    break;

                case 18:
                    outputXml = new StringBuffer(500);
                    outputXml.append(xmlGen.writeError("IGGetData", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
                    // Resetting to 0 stops the finally block from throwing, so the zero-row error
                    // document is returned normally.
                    mainCode = 0;
            }
        } catch (SQLException e) {
            // Description is set only for a nonzero vendor code (the driver message) or SQLState
            // 08S01 (JTSSQLError text plus the state). Any other SQL error is thrown with a null
            // description.
            e.printStackTrace();
            mainCode = 15;
            subCode = 801;
            errorCode = WFSErrorMsg.getMessage(mainCode);
            messageType = "FATAL";
            System.out.println(errorCode);
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    description = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else
                description = e.getMessage();
        } catch (NumberFormatException e) {
            // Listed before the general Exception handler so that a bad number keeps its own sub
            // code 802.
            e.printStackTrace();
            mainCode = 400;
            subCode = 802;
            errorCode = WFSErrorMsg.getMessage(mainCode);
            messageType = "TEMPORARY";
            description = e.toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            mainCode = 400;
            subCode = 803;
            errorCode = WFSErrorMsg.getMessage(mainCode);
            messageType = "TEMPORARY";
            description = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mainCode = 400;
            subCode = 804;
            errorCode = WFSErrorMsg.getMessage(mainCode);
            messageType = "TEMPORARY";
            description = e.toString();
        } catch (Error e) {
            // Errors such as OutOfMemoryError are also turned into 400/804 and thrown as
            // WFSException.
            e.printStackTrace();
            mainCode = 400;
            subCode = 804;
            errorCode = WFSErrorMsg.getMessage(mainCode);
            messageType = "TEMPORARY";
            description = e.toString();
        } finally {
            // Nulling the references after closing keeps a later close attempt from running on
            // them.
            try {
                if (rset != null) {
                    rset.close();
                    rset = null;
                }
            } catch (Exception exp) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception exp) {
            }
            // Every path that reaches this return has set mainCode to 0 and built outputXml. Any
            // nonzero code leaves the method here.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, messageType, errorCode, description);
            }
            return outputXml.toString();
        }
    }


    /**
     * Runs sQry and returns each row as a Result element whose values each start with a vertical
     * bar. A row (1, a) becomes a Result holding |1|a. All failures give MainCode 15 with the
     * message, plus whatever rows were already built.
     */
    public String WFSelectTest_new(Connection dbConnection, XMLParser xmlParserObject, XMLGenerator xmlGen) {
        Statement st = null;
        Object touchPointQry = null;
        String strFinalResult = "";
        ResultSet rs = null;
        try {
            String sProcessDefId = xmlParserObject.getValueOf("ProcessDefId", "", true);
            String sStatus = xmlParserObject.getValueOf("Status", "", true);
            String sSessionId = xmlParserObject.getValueOf("SessionId", "", true);
            String sEngineName = xmlParserObject.getValueOf("EngineName", "", false);

            // NoOfCols is read the same way as colLen in WFSelectUnitQry: "" or "0" means all
            // columns, otherwise exactly that many are read.
            String strNoOfCols = xmlParserObject.getValueOf("NoOfCols", "", false);
            String strQry = xmlParserObject.getValueOf("sQry", "", false);
            if (!ValidateSession(dbConnection, xmlParserObject.getIntOf("SessionId", 0, false)))
                throw new Exception("Invalid Session.");

            System.out.println("ACME ----------" + strQry);

            st = dbConnection.createStatement();
            System.out.println("2");
            rs = st.executeQuery(strQry);

            int index = 1;

            int iTotalRecords = 0;

            ResultSetMetaData rsmd = rs.getMetaData();

            int iColumnCount = 0;
            if ((strNoOfCols.equals("")) || (strNoOfCols.equals("0"))) {
                iColumnCount = rsmd.getColumnCount();
            } else {
                iColumnCount = Integer.parseInt(strNoOfCols);
            }
            while (rs.next()) {
                strFinalResult = strFinalResult + "<Result>";
                for (index = 1; index <= iColumnCount; index++) {
                    // NULL values appear as the text null after their bar.
                    strFinalResult = strFinalResult + "|" + rs.getString(index);
                }
                strFinalResult = strFinalResult + "</Result>";
                System.out.println("ACME2222 ----------" + strFinalResult);
            }

            // The Option element in the reply reads WFSelectTest, not the Option name used for
            // dispatch.
            strFinalResult = "<? Xml Version=\"1.0\"?><WFSelectTest_output><Option>WFSelectTest</Option><MainCode>0</MainCode><Results>" + strFinalResult + "</Results>" + "</WFSelectTest_output>";
        } catch (Exception e) {
            e.printStackTrace();
            // Rows built before the failure are placed in a single Result element next to the
            // message.
            strFinalResult = "<? Xml Version=\"1.0\"?><WFSelectTest_output><Option>WFSelectTest</Option><MainCode>15</MainCode><Message>" + e.getMessage() + "</Message>" + "<Result>" + strFinalResult + "</Result>" + "</WFSelectTest_output>";
        } finally {
            try {
                if (!dbConnection.getAutoCommit())
                    dbConnection.setAutoCommit(true);
                if (st != null)
                    st.close();
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Executing Query-4" + strFinalResult);
        return strFinalResult;
    }

    /**
     * Opens a new session by sending a WMConnect request with ADMIN scope and participant type U
     * to the server at serverPort through NGEjbClient. A MainCode of "0" in the reply yields
     * SessionId and ID. Any other code is passed back with the reply's Error text, and an
     * exception gives MainCode 9.
     */
    private String connectToWorkFlow(String sEngineName, String sUserName, String sPassword) {
        try {
            XMLParser objXMLParser = new XMLParser();
            String sMainCode = "";
            String sOutputXML = "";
            // Engine name, user name and password are placed into the request text unchanged.
            String sInputXML = "<?xml version=\"1.0\"?><WMConnect_Input>" + "<Option>" + "WMConnect" + "</Option>" + "<EngineName>" + sEngineName + "</EngineName>" + "<Participant>" + "<Name>" + sUserName + "</Name>" + "<Password>" + sPassword + "</Password>" + "<Scope>" + "ADMIN" + "</Scope>" + "<UserExist>N</UserExist>" + "<Locale>en-us</Locale>" + "<ParticipantType>U</ParticipantType>" + "</Participant>" + "</WMConnect_Input>";

            // The masking pattern is built from the same password text used in the request, so it
            // always matches and the password never reaches the log.
            ExtDBLog.writeLog("WFCustom WMConnect Output Xml: " + sInputXML.replace("<Password>" + sPassword + "</Password>", "<Password>****</Password>"));

            String sResponse = NGEjbClient.getSharedInstance().makeCall("127.0.0.1", serverPort, "JBossEAP", sInputXML);

            ExtDBLog.writeLog(" WFCustom WMConnect Output Xml: " + sResponse);

            // The reply is parsed with a fresh XMLParser, separate from the request parser used by
            // the other methods.
            objXMLParser.setInputXML(sResponse);

            sMainCode = objXMLParser.getValueOf("MainCode");

            // Success is recognized only by the exact string "0".
            if (sMainCode.equals("0")) {
                sOutputXML = sOutputXML + "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n<SessionId>" + objXMLParser.getValueOf("SessionId") + "</SessionId>" + "<ID>" + objXMLParser.getValueOf("ID") + "</ID>";
            } else {
                sOutputXML = sOutputXML + "<Exception>\n<MainCode>" + sMainCode + "</MainCode>\n</Exception>\n" + "<ErrorMessage>" + objXMLParser.getValueOf("Error") + "</ErrorMessage>";
            }
            return sOutputXML;
        } catch (Exception e) {
            // Any failure in building, sending or parsing is logged and turned into a MainCode 9
            // reply instead of being thrown.
            ExtDBLog.writeLog("connectToWorkFlow : " + StackTraceToString(e));
            return "<Exception>\n<MainCode>9</MainCode>\n</Exception>\n" + "<ErrorMessage>" + e.toString() + "</ErrorMessage>\n";
        }
    }

    /**
     * Returns true only when WFSUtil.WFCheckSession finds a participant of type U or P. A null
     * participant, any other type, or any exception (which is logged) gives false, so callers
     * never see the reason.
     */
    private boolean ValidateSession(Connection dbConnection, int iSessionId) {
        boolean isValidSession = false;
        try {
            WFParticipant wfParticipant = WFSUtil.WFCheckSession(dbConnection, iSessionId);
            if ((wfParticipant != null) && ((wfParticipant.gettype() == 'U') || (wfParticipant.gettype() == 'P'))) {
                isValidSession = true;
            }
        } catch (Exception excp) {
            ExtDBLog.writeLog(excp.toString());
        }
        return isValidSession;
    }

    /**
     * Decrypts decFileName with the raw key bytes read from udhFile, using DES/ECB/PKCS5Padding,
     * and returns the plaintext as a String. It returns an empty string on any exception, and null
     * if decryption yields no bytes. The static initializer calls it only after both files show a
     * non-zero length.
     */
    public static String DecryptFile(String decFileName,
                                     String udhFile) {

        try {
            ExtDBLog.writeLog("start decrypt file");
            File EncryptedFile = new File(decFileName);
            FileInputStream fisEncryptedFile = null;
            Object oisSecretKey = null;
            File encFile = new File(udhFile);
            FileInputStream fisEncFile = new FileInputStream(encFile);
            // The buffer is sized to the key file's length, but a single read may return fewer
            // bytes. That is why only the bytes actually read are copied into the key.
            byte[] fileBytes = new byte[(int) encFile.length()];
            int bytesRead = fisEncFile.read(fileBytes);
            byte[] bytArr = new byte[bytesRead];
            System.arraycopy(fileBytes, 0, bytArr, 0, bytesRead);
            // The key bytes are used exactly as read from the file, with no derivation step.
            SecretKeySpec key = new SecretKeySpec(bytArr, "DES");
            Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            desCipher.init(Cipher.DECRYPT_MODE, key);
            // Reads at most eight bytes per call. The loop below runs until the stream reports -1.
            int nread = 8;
            byte[] buffer = new byte[nread];
            fisEncryptedFile = new FileInputStream(EncryptedFile);
            CipherInputStream cisEncryptedFile =
                    new CipherInputStream(fisEncryptedFile, desCipher);
            // Each chunk is turned into characters with the platform default charset and appended
            // to the text.
            int totalBytes = cisEncryptedFile.read(buffer);
            String decText = null;
            while (totalBytes!=-1) {
                if (decText!=null) {
                    decText = decText + new String(buffer, 0, totalBytes);
                } else {
                    decText = new String(buffer, 0, totalBytes);
                }
                totalBytes = cisEncryptedFile.read(buffer);
            }
            cisEncryptedFile.close();
            fisEncryptedFile.close();
            ExtDBLog.writeLog("end decrypt file");
            return decText;
        } catch (Exception e) {
            System.out.println("inside error--");
            ExtDBLog.writeLog("decrypt file exception");
            ExtDBLog.writeLog(StackTraceToString(e));
            // An empty string is the failure signal that the static initializer checks for.
            return "";
        }
    }

    /**
     * Captures the full stack trace as text so it can be written through the log calls.
     */
    private static String StackTraceToString(Exception e) {
        StringWriter exp = new StringWriter();
        e.printStackTrace(new PrintWriter(exp));
        String errorString = exp.toString();
        return errorString;
    }

    /**
     * Returns the file's lines joined with no separator, so line breaks are dropped. A missing or
     * unreadable file prints its stack trace and returns an empty string.
     */
    private static String readConfig(String fileName) {
        FileReader fr = null;
        Object br = null;
        String returnValue = "";
        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            String Message = "";
            // Line breaks are removed because lines are appended directly, so XML that relies on
            // whitespace between tags loses it.
            while ((Message = ((BufferedReader) br).readLine()) != null) {
                returnValue = returnValue + Message;
            }
            fr.close();
            fr = null;
            br = null;
        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fr = null;
            br = null;
        }
        return returnValue;
    }

    /**
     * Returns two lowercase hex digits per byte, in order, and an empty string for an empty array.
     */
    public static String getHexString(byte[] b)
            throws Exception {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF gives 0 to 255, and adding 256 forces three hex digits so
            // substring(1) keeps the leading zero. Byte 0x0A gives 266, which is 10a, which
            // becomes 0a. Byte -1 gives 511, which is 1ff, which becomes ff.
            result = result + Integer.toString((b[i] & 0xFF) + 256, 16).substring(1);
        }
        return result;
    }
}
