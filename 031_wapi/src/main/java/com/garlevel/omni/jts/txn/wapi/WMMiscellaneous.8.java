package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedActionObject;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * Serves miscellaneous workflow calls. Each method returns an XML document whose
 * Exception/MainCode is 0 on success, and reports any failure by throwing WFSException instead of
 * returning.
 */
public class WMMiscellaneous extends NGOServerInterface implements Serializable {
    /**
     * Implements Msg='WFSetActionList'. Enables/Disables the created
     * actions and sets the enabled variables of a process.
     */
    public String WFSetActionList(Connection conn, XMLParser xmlParserInput,
            XMLGenerator xmlGen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;

        int errorCode = 0, subErrorCode = 0;
        String errorDescription = null, errorDetail = null, errorType = "TEMPORARY";

        try {
            int sessionId = xmlParserInput.getIntOf("SessionId",
                    0, false);
            String engineName = xmlParserInput
                    .getValueOf("EngineName");
            int iDbType = ServerProperty.getReference().getDBType(engineName);

            WFParticipant participant = null;
            boolean isUpdated = false;

            // a null participant means the user session is invalid
            participant = WMUser.WFCheckUpdateSession(conn, sessionId, iDbType);
            // Only user participants ('U') may change actions. Any other participant type gets the
            // same error 11 as an invalid session.
            if (participant != null
                    && (participant.gettype() == 'U')) {
                int iProcessDefId = 0;
                String strEnabledList, strDisabledList, strEnabledVarList;

                strEnabledList = xmlParserInput.getValueOf(
                        "EnabledList", "", true);
                strDisabledList = xmlParserInput
                        .getValueOf("DisabledList",
                                "", true);

                if (strEnabledList.equalsIgnoreCase("") == false) {
                    // Enabling actions; the ids are placed in the query, so only numeric lists are accepted
                    if (!strEnabledList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                        throw new NumberFormatException("Invalid action id list : " + strEnabledList);
                    }
                    String strBuffEnableListQuery = "Update WFActionStatusTable Set Status = 'Y' "
                            + "Where ActionId in(" + strEnabledList + ")";
                    stmt = conn.createStatement();
                    stmt.execute(strBuffEnableListQuery);
                    stmt.close();
                    isUpdated = true;
                }

                // Runs after the enable step, so an id in both lists ends up as 'N'. A malformed
                // disabled list is rejected only after the enabled update has already been
                // executed.
                if (strDisabledList.equalsIgnoreCase("") == false) {
                    // Disabling actions; the ids are placed in the query, so only numeric lists are accepted
                    if (!strDisabledList.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
                        throw new NumberFormatException("Invalid action id list : " + strDisabledList);
                    }
                    String strBuffDisableListQuery = "Update WFActionStatusTable Set Status = 'N' "
                            + "Where ActionId in(" + strDisabledList + ")";
                    stmt = conn.createStatement();
                    stmt.execute(strBuffDisableListQuery);
                    stmt.close();
                    isUpdated = true;
                }

                iProcessDefId = xmlParserInput.getIntOf(
                        "ProcessDefId", 0, true);
                // Variable states are touched only when a positive ProcessDefId is given. With 0,
                // a cache refresh and log still run below for process id 0 if an action list was
                // applied.
                if (iProcessDefId > 0) {
                    // Enabling variables
                    strEnabledVarList = xmlParserInput
                            .getValueOf(
                                    "EnabledVarList",
                                    "", true);
                    // The process's variable status is replaced as a whole. All its rows are
                    // deleted, then one 'Y' row is inserted per comma-separated name, so an empty
                    // EnabledVarList leaves the process with no rows.
                    String strBuffDelQuery = "Delete from WFVarStatusTable Where ProcessDefId = "
                            + iProcessDefId;
                    stmt = conn.createStatement();
                    stmt.execute(strBuffDelQuery);
                    stmt.close();

                    StringTokenizer st = new StringTokenizer(
                            strEnabledVarList, ",");
                    String strBuffInsQuery = "Insert into WFVarStatusTable Values("
                            + iProcessDefId + ",?,'Y')";
                    pstmt = conn.prepareStatement(strBuffInsQuery);
                    // StringTokenizer skips empty tokens, so "a,,b" inserts two rows, and a
                    // repeated name is inserted again. Names are bound as parameters, not placed
                    // in the text.
                    while (st.hasMoreTokens()) {
                        String strTmp = (String) st.nextElement();
                        WFSUtil.DB_SetString(1, strTmp, pstmt, iDbType);
                        pstmt.execute();
                    }
                    pstmt.close();
                    isUpdated = true;

                }
                // The cache refresh and log happen only if at least one of the three updates ran.
                // A request with empty lists and no ProcessDefId changes nothing and still returns
                // MainCode 0.
                if (isUpdated) {
                    // refresh the cached actions and log the change
                    CachedActionObject.getReference().setCacheObject(conn,
                            engineName, iProcessDefId);
                    WFSUtil.genLog(engineName, conn, iProcessDefId, "", 0, "",
                            76, participant
                                    .getid(), 0, "", 0, participant.getname());
                }
            } else {
                errorCode = 11;
                subErrorCode = 0;
                errorDescription = WFSErrorMsg.getMessage(errorCode);
                errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                errorType = "TEMPORARY";
            }

            if (errorCode == 0) {
                String strBuffEnd = "<Exception>\n" + "<MainCode>"
                        + errorCode + "</MainCode>\n" + "</Exception>\n";
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen
                        .createOutputFile("WFSetActionList"));
                outputXML.append(strBuffEnd);
                outputXML.append(xmlGen
                        .closeOutputFile("WFSetActionList"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errorCode = 15;
            subErrorCode = 801;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "FATAL";
            // Only a driver error code of 0 with SQL state 08S01 gets a detail text. Other
            // zero-code errors leave errorDetail null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError jtsSQL = new JTSSQLError(e.getSQLState());
                    errorDetail = jtsSQL.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                errorDetail = e.getMessage();
            }

        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            errorCode = 400;
            subErrorCode = 802;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = nfe.toString();

        } catch (NullPointerException ne) {
            WFSUtil.printErr("", ne);
            errorCode = 400;
            subErrorCode = 803;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = ne.toString();

        } catch (WFSException wfse) {
            errorCode = 18;
            subErrorCode = 0;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = WFSErrorMsg.getMessage(subErrorCode);

        } catch (JTSException jtse) {
            errorCode = 400;
            subErrorCode = jtse.getErrorCode();
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = jtse.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = e.toString();
        } catch (Error er) {
            WFSUtil.printErr("", er);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = er.toString();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
            // Any non-zero errorCode, whether set in the try or by a catch, leaves the method
            // through this exception. The return below therefore runs only on success, when
            // outputXML has been built.
            if (errorCode != 0) {
                throw new WFSException(errorCode, subErrorCode, errorType,
                        errorDescription, errorDetail);
            }
        }

        return outputXML.toString();
    }

    /**
     * Implements Msg='WFFetchProcessDefinition'. Fetches the activities and
     * transitions of the latest version of a process.
     */
    private String WFFetchProcessDefinition(Connection conn,
            XMLParser xmlParserInput, XMLGenerator xmlGen) throws JTSException,
            WFSException {
        StringBuffer outputXML = null;
        int errorCode = 0, subErrorCode = 0;
        String errorDescription = null, errorDetail = null, errorType = "TEMPORARY";

        ResultSet rs = null;
        PreparedStatement pstmt = null;
        int iProcessDefId = 0;
        int iActivityId = -1;
        int iActivityType = 0;

        try {
            int sessionId = xmlParserInput.getIntOf("SessionId",
                    0, false);
            String engineName = xmlParserInput
                    .getValueOf("EngineName");

            String processDefinitionName = xmlParserInput.getValueOf(
                    "Name").trim();
            WFParticipant participant = null;

            // a null participant means the user session is invalid
            participant = WFSUtil.WFCheckSession(conn, sessionId);
            StringBuffer sbProcessReport = new StringBuffer(100);
            int iDbType = ServerProperty.getReference().getDBType(engineName);
            if (participant != null) {
                // Auto-commit is turned off for the reads. The finally block turns it back on
                // whatever its state was on entry.
                if (conn.getAutoCommit() == true)
                    conn.setAutoCommit(false);
                sbProcessReport.append("<Name>" + processDefinitionName + "</Name>");

                // Takes the highest versionno of the named process. For each of its activities it
                // left-joins the newest version of any imported process, so activities without an
                // import still come back, with nulls in those columns.
                pstmt = conn.prepareStatement("SELECT a.ProcessDefId, a.ActivityId, "
                        + "a.ActivityType, a.ActivityName, a.xLeft, a.ytop, ImportedProcessName, c.ProcessDefId, a.ActivityIcon "
                        + "FROM ProcessDefTable c INNER JOIN (SELECT distinct importedprocessname, activityid, processdefid "
                        + "from ImportedProcessDefTable) b "
                        + "ON c.ProcessName = b.ImportedProcessName AND c.versionno = (SELECT max(versionno) from processdeftable WHERE processname = b.importedprocessname) "
                        + "RIGHT OUTER JOIN ActivityTable a ON b.ActivityId = a.ActivityId AND b.ProcessDefID = a.ProcessDefId "
                        + "WHERE a.processdefid  = (SELECT processdefid from processdeftable WHERE processname = ? and versionno =  "
                        + "(SELECT max(versionno) from processdeftable where processname = ?))");
                pstmt.setString(1,processDefinitionName);
                pstmt.setString(2,processDefinitionName);
                pstmt.execute();
                rs = pstmt.getResultSet();

                boolean isProcessDefined = false;

                while (rs.next()) {
                    if (!isProcessDefined) {
                        isProcessDefined = true;
                        // Two result columns are named ProcessDefId. Lookup by label returns the
                        // first one, a.ProcessDefId, which is the id of the fetched process
                        // version itself.
                        iProcessDefId = rs.getInt("ProcessDefId");
                        sbProcessReport.append("<WorkflowProcess>");
                        sbProcessReport.append("<Id>" + iProcessDefId + "</Id>");
                        sbProcessReport.append("<Name>" + processDefinitionName + "</Name>");
                        sbProcessReport.append("<Activities>\n");
                    }
                    iActivityId = rs.getInt("ActivityId");
                    iActivityType = rs.getInt("ActivityType");
                    sbProcessReport.append("<Activity>");
                    sbProcessReport.append("<Id>" + iActivityId + "</Id>");
                    sbProcessReport.append("<Name>" + rs.getString("ActivityName") + "</Name>");
                    sbProcessReport.append("<Left>" + rs.getInt("xLeft") + "</Left>");
                    sbProcessReport.append("<Top>" + rs.getInt("ytop") + "</Top>");
                    sbProcessReport.append("<ActivityType>" + iActivityType + "</ActivityType>");
                    // activity type 18 is an embedded subprocess
                    if(iActivityType == 18) {
                        sbProcessReport.append("<Subprocess>SubProcess</Subprocess>");
                        sbProcessReport.append("<Name>" + rs.getString("ImportedProcessName") + "</Name>");
                        sbProcessReport.append("<Id>" + rs.getString("ProcessDefId") + "</Id>");
                    }
                    sbProcessReport.append("<ActivityIcon>");	
				    // getBIGData returns the column text at index 0 and its length at index 1. The
				    // text is turned back into bytes in the server character set before encoding,
				    // and Length reports the value from index 1, not the size of the encoded text.
				    Object response[] = WFSUtil.getBIGData(conn,rs,"ActivityIcon",iDbType,ServerProperty.getReference().getCharacterSet());
				    byte[] bOldBlob = ((String)response[0]).getBytes(ServerProperty.getReference().getCharacterSet());
				    int iOldBlobLength = (Integer)response[1];
					sbProcessReport.append((EncodeImage.encodeImageData(bOldBlob))); 
					sbProcessReport.append("</ActivityIcon>");
					sbProcessReport.append("<Length>" + String.valueOf(iOldBlobLength) + "</Length>");
					sbProcessReport.append("</Activity>\n");
                }
                // Closed here so pstmt and rs can be reused for the transition query. The finally
                // block covers the exception paths.
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                // No rows means no process of that name exists, which is reported as error 901.
                if (isProcessDefined) {
                	sbProcessReport.append("</Activities>");
                    sbProcessReport.append("<Transitions>");                   

                    // iProcessDefId is an int, so placing it into the query text needs no quoting.
                    pstmt = conn
                            .prepareStatement("SELECT SourceId,Color, TargetId "
                                    + "FROM  WorkstageLinkTable WHERE ProcessDefId="
                                    + iProcessDefId);
                    pstmt.execute();

                    rs = pstmt.getResultSet();

                    while (rs.next()) {
                        sbProcessReport.append("<Transition>");
                        sbProcessReport.append("<From>" + rs.getInt("SourceId") + "</From>");
                        sbProcessReport.append("<To>" + rs.getInt("TargetId") + "</To>");
                        sbProcessReport.append("<Color>" + rs.getInt("Color") + "</Color>");
                        sbProcessReport.append("<TransitionType>T</TransitionType>");
                        sbProcessReport.append("</Transition>");
                    }
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    sbProcessReport.append("</Transitions>\n");
                    sbProcessReport.append("</WorkflowProcess>\n");
                } else {
                    errorCode = 901;
                    subErrorCode = 0;
                    errorDescription = WFSErrorMsg.getMessage(errorCode);
                    errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                    errorType = "TEMPORARY";
                }
            } else {
                errorCode = 11;
                subErrorCode = 0;
                errorDescription = WFSErrorMsg.getMessage(errorCode);
                errorDetail = WFSErrorMsg.getMessage(subErrorCode);
                errorType = "TEMPORARY";
            }

            if (errorCode == 0) {
                String strBuffEnd = "<Exception>\n"
                        + "<MainCode>" + errorCode + "</MainCode>\n"
                        + "</Exception>\n";
                outputXML = new StringBuffer(500);
                outputXML.append(xmlGen
                        .createOutputFile("WFFetchProcessDefinition"));
                outputXML.append(strBuffEnd);
                outputXML.append("<Report>\n");
                outputXML.append(sbProcessReport);
                outputXML.append("</Report>");
                outputXML.append(xmlGen
                        .closeOutputFile("WFFetchProcessDefinition"));
            }

        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errorCode = 15;
            subErrorCode = 801;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError jtsSQL = new JTSSQLError(e.getSQLState());
                    errorDetail = jtsSQL.getMessage() + "(SQL State : "
                            + e.getSQLState() + ")";
                }
            } else {
                errorDetail = e.getMessage();
            }

        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            errorCode = 400;
            subErrorCode = 802;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = nfe.toString();

        } catch (NullPointerException ne) {
            WFSUtil.printErr("", ne);
            errorCode = 400;
            subErrorCode = 803;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = ne.toString();

        } catch (WFSException wfse) {
            errorCode = 18;
            subErrorCode = 0;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorDetail = WFSErrorMsg.getMessage(subErrorCode);
            errorType = "TEMPORARY";

        } catch (JTSException jtse) {
            WFSUtil.printErr("", jtse);
            errorCode = 400;
            subErrorCode = jtse.getErrorCode();
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = jtse.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr("", e);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = e.toString();
        } catch (Error er) {
            WFSUtil.printErr("", er);
            errorCode = 400;
            subErrorCode = 804;
            errorDescription = WFSErrorMsg.getMessage(errorCode);
            errorType = "TEMPORARY";
            errorDetail = er.toString();
        } finally {
            try {
                if (conn.getAutoCommit() == false) {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (SQLException e) {
            }
            // Any non-zero errorCode leaves through this exception, so the return below runs only
            // on success with outputXML built.
            if (errorCode != 0) {
                throw new WFSException(errorCode, subErrorCode, errorType,
                        errorDescription, errorDetail);
            }
        }

        return outputXML.toString();
    }

}
