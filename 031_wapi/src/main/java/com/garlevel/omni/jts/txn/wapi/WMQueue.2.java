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

public class WMQueue extends NGOServerInterface {

    /**
     * Returns the distinct user names mapped to a queue inside a MainCode 0 reply, or throws a
     * WFSException for session, rights, empty-result or database failures.
     */
    public String WMGetUsersInQueue(Connection con, XMLParser inputXMLParser, XMLGenerator outputXMLGen) throws JTSException, WFSException {

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String errorStr = "";

        int dbType;
        int errCode = 0;
        int minorErrCode = 0;
        String errMsg = null;
        String entMsg = null;
        int sessionId = 0;
        String queueName = "";
        String errorType = "TEMPORARY";
        StringBuffer strBuff = null;

        try {
            String engName = inputXMLParser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engName);
            sessionId = inputXMLParser.getIntOf("SessionId", 0, false);
            // The queue name comes from the QueryName element and defaults to empty when absent.
            queueName = inputXMLParser.getValueOf("QueryName", "", false);

            StringBuffer outputXML = new StringBuffer(100);

            String userName;
            WFParticipant wmsessionhandle = null;

            int loopCount = 0;
            int Count = 0;

            wmsessionhandle = WFSUtil.WFCheckSession(con, sessionId);
            // only a valid session of a user participant may list the users of a queue
            if (wmsessionhandle == null || wmsessionhandle.gettype() != 'U') {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                errCode = 11;
                minorErrCode = 0;
                errMsg = WFSErrorMsg.getMessage(errCode);
                entMsg = WFSErrorMsg.getMessage(minorErrCode);
                errorType = "TEMPORARY";
            } else {
                wmsessionhandle.getid();
                wmsessionhandle.gettype();

                // A failed rights check on the queue is raised as error 830 and reported through
                // the WFSException handler below.
                boolean hasRights = WFSUtil.checkRights(con, 'Q', queueName, inputXMLParser, outputXMLGen, null, "010000");

                if (!hasRights) {
                    throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
                }

                // DISTINCT lists a user once even when several groups link them to the queue.
                // Queues of type U are excluded, and the queue name is bound as a parameter rather
                // than concatenated.
                errorStr = "Select  DISTINCT UserName from QUsergroupview, QueueDefTable , WFUserView where QueueDefTable.QueueName = ? and QueueDefTable.QueueType <> " + WFSUtil.TO_STRING("U", true, dbType) + " and QueueDefTable.QueueId = QUsergroupview.QueueId and WFUserView.UserIndex =  QUsergroupview.UserId " + WFSUtil.getQueryLockHintStr(dbType);

                pstmt = con.prepareStatement(errorStr);
                WFSUtil.DB_SetString(1, queueName, pstmt, dbType);
                pstmt.execute();

                rs = pstmt.getResultSet();
                Count = 0;
                while (rs.next()) {
                    userName = rs.getString(1);
                    outputXML.append(outputXMLGen.writeValueOf("UserName", userName));
                    Count++;
                }

                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }

                // The Users wrapper is added only around at least one name. An empty result sets
                // error 18, so RetrievedCount 0 is appended but never returned.
                if (Count > 0) {
                    outputXML.insert(0, "<Users>\n");
                    outputXML.append("</Users>\n");
                } else {
                    errCode = 18;
                    minorErrCode = 0;
                    errMsg = WFSErrorMsg.getMessage(errCode);
                    entMsg = WFSErrorMsg.getMessage(minorErrCode);
                    errorType = "TEMPORARY";
                }
                outputXML.append(outputXMLGen.writeValueOf("RetrievedCount", String.valueOf(Count)));
            }
            if (errCode == 0) {
                strBuff = new StringBuffer(500);
                strBuff.append(outputXMLGen.createOutputFile("WMGetUsersInQueue"));
                strBuff.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                strBuff.append(outputXML);
                strBuff.append(outputXMLGen.closeOutputFile("WMGetUsersInQueue"));

            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errCode = 15;
            minorErrCode = 801;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "FATAL";
            // With vendor code 0, a message is set only for SQL state 08S01; any other state
            // leaves entMsg null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    entMsg = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                entMsg = e.getMessage();
            }
        } catch (NumberFormatException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 802;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (NullPointerException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 803;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (WFSException x) {
            WFSUtil.printErr("", x);
            errCode = x.getMainErrorCode();
            minorErrCode = x.getSubErrorCode();
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = WFSErrorMsg.getMessage(minorErrCode);
        } catch (JTSException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = x.getErrorCode();
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.getMessage();
        } catch (Exception x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 804;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            errCode = 400;
            minorErrCode = 804;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = e.toString();
        } finally {
            try {

                // Only the statement is closed here; the result set is closed on the success path
                // above.
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

            } catch (Exception ignored) {
            }
            // Throwing from finally replaces the return below, so any nonzero errCode, including
            // 18 for an empty queue, reaches the caller as a WFSException and never as a reply.
            if (errCode != 0) {
                throw new WFSException(errCode, minorErrCode, errorType, errMsg, entMsg);
            }
        }
        // strBuff is built only when errCode is 0; every other path has already thrown in finally,
        // so this never dereferences null.
        return (strBuff.toString());
    }

}
