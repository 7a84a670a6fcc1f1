package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

/**
 * Work item calls. Each method parses request values from the parser, checks the session, and
 * returns an XML envelope with MainCode 0. Any failure is turned into main and sub codes and
 * thrown as a WFSException from the finally block.
 */
public class WMWorkitem extends NGOServerInterface
{
    // Returns the attribute values of a work item
    public String WMGetWorkItemAttributeValue(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        // Errors are collected into these codes instead of being thrown at once, so the finally
        // block can close the statement first.
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        String engine = "";
        try
        {
            engine = parser.getValueOf("EngineName", "", false);

            String name = "";
            StringBuffer tempXml = null;
            int userID = 0;
            char pType = 0;
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            name = parser.getValueOf("Name", "", false);

            int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName", "", false));

            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            // Only a session whose participant type is 'U' may read attributes. A null or other
            // participant yields main code 11.
            if (user != null && user.gettype() == 'U')
            {
                userID = user.getid();
                pType = user.gettype();
                // Attributes are fetched for the given process instance and work item, optionally
                // narrowed by Name.
                tempXml = new StringBuffer((String) WFSUtil.fetchAttributes(con, procInstID, wrkItemID, "", engine, dbType, gen, name, false, false));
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
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMGetWorkItemAttributeValue"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WMGetWorkItemAttributeValue"));
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 7;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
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
        // outputXML is non-null here; any failure has already thrown.
        return outputXML.toString();
    }

    /**
     * Checks the session and builds a one-entry attribute map from Name and Value. Unlike the
     * read, any participant type is accepted.
     */
    public String WMAssignWorkItemAttribute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        String engine = "";
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false);
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            String name = parser.getValueOf("Name", "", false);
            int type = parser.getIntOf("Type", 0, false);
            int length = parser.getIntOf("Length", 0, true);
            String value = parser.getValueOf("Value", "", true);
            engine = parser.getValueOf("EngineName");

            int dbType = ServerProperty.getReference().getDBType(engine);

            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null)
            {
                int userID = participant.getid();

                String tempStr = "";
                // The key is the trimmed, upper-cased name, so names differing only in case map to
                // one entry. For example, " Amount " is stored under "AMOUNT".
                HashMap ipattributes = new HashMap(1, 1);
                tempStr = parser.getValueOf("Name", "", false).trim();
                ipattributes.put(tempStr.toUpperCase(), new WMAttribute(tempStr, parser.getValueOf("Value", "", false), 10));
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
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMAssignWorkItemAttribute"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMAssignWorkItemAttribute"));
            }
        }
        catch (WFSException e)
        {
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getErrorDescription();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            // JTSException maps to main code 8 in this method.
            mainCode = 8;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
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


    /**
     * Fetches one work item through the WFGetWorkitem procedure and returns it as a Workitem
     * element, with paging and ordering arguments passed through.
     */
    public String WMGetWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        StringBuffer tempXML = null;

        int mainCode = 0; // Main Error Code
        int subCode = 0; // Sub Error Code
        String subject = null; // Error subject
        String descr = null; // Error description
        String errType = "TEMPORARY";
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        String lockFlag = null;
        String engine = "";
        // Read before the try so the finally block can see it. Any value other than "true" (case
        // ignored) counts as false. When true, this method never changes the connection's
        // auto-commit mode.
        boolean synchRouteflag = parser.getValueOf("SynchronousRouting", "false", true).equalsIgnoreCase("true") ? true : false;
        try
        {
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String procInstID = parser.getValueOf("ProcessInstanceId", "", false).trim();
            int wrkItemID = parser.getIntOf("WorkItemId", 0, false);
            engine = parser.getValueOf("EngineName");
            // QueueId defaults to -1 and OrderBy to 2 when absent.
            int queueId = parser.getIntOf("QueueId", -1, true);
            String queueType = parser.getValueOf("QueueType", "", true);
            int lastWorkitem = parser.getIntOf("LastWorkitem", 0, true);
            String lastProcessInstance = parser.getValueOf("LastProcessInstance", "", true);
            int orderBy = parser.getIntOf("OrderBy", 2, true);
            String lastValue = parser.getValueOf("LastValue", "", true);
            String sortOrder = parser.getValueOf("SortOrder", "A", true);
            String generateLog = parser.getValueOf("GenerateLog", "Y", true);
            String assignMe = parser.getValueOf("AssignMe", "N", true);
            String ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N", true);
            int dbType = ServerProperty.getReference().getDBType(engine);

            String option = parser.getValueOf("Option", "", true);
            // Only the text before the first space is used, for example "PI-7 ABC" becomes "PI-7".
            // An id without a space is kept whole.
            int indx = procInstID.indexOf(" ");
            String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
            if (indx > -1)
            {
                procInstID = procInstID.substring(0, indx);
            }

            if (dbType == 1)
            {
                // Placeholder count differs by type: 14 here, 19 for type 2 (15-17 are outputs)
                // and 14 for type 3. The setters below must match these positions.
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)}");

            }
            else if (dbType == 2)
            {
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)}");
            }
            else if (dbType == 3)
            {
                cstmt = con.prepareCall("{call WFGetWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)}");
                // Auto-commit is turned off so the cursor returned by the call stays open until it
                // is fetched below. This is skipped under synchronous routing.
                if(!synchRouteflag)
                    con.setAutoCommit(false);
            }
            cstmt.setInt(1, sessionID);
            cstmt.setString(2, procInstID);
            cstmt.setInt(3, wrkItemID);
            cstmt.setInt(4, queueId);
            cstmt.setString(5, queueType);
            cstmt.setString(6, lastProcessInstance);
            cstmt.setInt(7, lastWorkitem);
            // The log flag is sent as a pair, for example "Y" becomes "Y,N".
            cstmt.setString(8, generateLog + ",N");

            if (dbType == 1)
            {

                // Ordering arguments are sent only when paging from a last process instance.
                // Otherwise all three are SQL NULL. An empty LastValue is also sent as NULL.
                if (!lastProcessInstance.equals(""))
                {
                    cstmt.setInt(9, orderBy);
                    cstmt.setString(10, sortOrder);
                    if (lastValue.equals(""))
                    {
                        cstmt.setNull(11, Types.VARCHAR);
                    }
                    else
                    {
                        cstmt.setString(11, lastValue);
                    }
                }
                else
                {
                    cstmt.setNull(9, Types.INTEGER);
                    cstmt.setNull(10, Types.VARCHAR);
                    cstmt.setNull(11, Types.VARCHAR);
                }

                cstmt.setString(12, assignMe);
                cstmt.setString(13, ClientOrderFlag);
                cstmt.setString(14, utilityFlag);
            }


            if (dbType == 2)
            {
                cstmt.setString(9, assignMe);
                cstmt.setString(10, utilityFlag);
                cstmt.setInt(11, orderBy);
                cstmt.setString(12, sortOrder);
                cstmt.setString(13, lastValue);
                cstmt.setString(14, ClientOrderFlag);
                cstmt.registerOutParameter(15, java.sql.Types.INTEGER);
                cstmt.registerOutParameter(16, java.sql.Types.VARCHAR);
                // Oracle ref cursor type
                cstmt.registerOutParameter(17, -10);

                String targetCabinetName = WFSUtil.getTargetCabinetName(con);
                // Parameter 18 is "Y" or "N" depending on whether history logging is on for the
                // target cabinet. The cabinet name itself goes in 19.
                Boolean tarHistoryLog = WFSUtil.checkIfHistoryLoggingOnTarget(targetCabinetName);

                // History logging flag depends on the target cabinet
                if(tarHistoryLog)
                {
                    cstmt.setString(18, "Y");
                }
                else
                {
                    cstmt.setString(18, "N");
                }
                cstmt.setString(19, targetCabinetName);
            }
            else if (dbType == 3)
            {
                cstmt.setString(9, assignMe);
                cstmt.setString(10, utilityFlag);
                cstmt.setInt(11, orderBy);
                cstmt.setString(12, sortOrder);
                cstmt.setString(13, lastValue);
                cstmt.setString(14, ClientOrderFlag);
            }
            cstmt.execute();
            if (dbType == 1 || dbType == 3)
            {
                rs = cstmt.getResultSet();
            }
            // For type 2 the status comes from out parameters 15 and 16. For type 1 it comes from
            // the first result set. If type 1 returns no status row, the request falls through to
            // 400/825.
            if (((dbType == 1) && (rs != null) && (rs.next())) || dbType == 2)
            {
                if (dbType == 2)
                {
                    mainCode = cstmt.getInt(15);
                    lockFlag = cstmt.getString(16);
                }
                else
                {
                    mainCode = rs.getInt("MainCode");
                    lockFlag = rs.getString("LockFlag");
                    rs.close();
                    rs = null;
                }
            }
            else if (dbType == 3)
            {
                if ((rs != null) && (rs.next()))
                {
                    stmt = con.createStatement();
                    // The first column holds the cursor name. It is quoted so the name keeps its
                    // case in the FETCH statement.
                    String name = rs.getString(1);
                    rs.close();
                    rs = stmt.executeQuery("Fetch All In \"" + name + "\"");
                    // The status row comes from the cursor, so rs is already on its first row when
                    // it is read below.
                    if ((rs != null) && (rs.next()))
                    {
                        mainCode = rs.getInt("MainCode");
                        lockFlag = rs.getString("LockFlag");
                    }
                }
            }
            else
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                mainCode = 400;
                subCode = 825;
            }

            // A status of 401 from the call is reported as main code 400 with sub code 27.
            if (mainCode == 401)
            {
                mainCode = 400;
                subCode = 27;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = WFSErrorMsg.getMessage(subCode);
                String strReturn = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
                return strReturn;
            }
            else if (mainCode == 0 || mainCode == 16)
            {
                // The work item is in the second result set; the first one held only MainCode and
                // LockFlag.
                if (dbType == 1 && cstmt.getMoreResults())
                {
                    rs = cstmt.getResultSet();
                }
                else if (dbType == 2)
                {
                    rs = (ResultSet) cstmt.getObject(17);
                }
                // Types 1 and 2 need next() to reach the row. Type 3 is already positioned by the
                // fetch above.
                if (((dbType == 2) || (dbType == 1)) && rs != null)
                {
                    rs.next();
                }
                if (rs != null)
                {
                    tempXML = new StringBuffer();
                    rs.getInt("UserIndex");
                    tempXML.append("<Workitem>");
                    // The process instance id is written twice, as WorkitemName and as
                    // ProcessInstanceId.
                    String processInstanceId = rs.getString("ProcessInstanceId");
                    tempXML.append(gen.writeValueOf("WorkitemName", processInstanceId));
                    int workitemId = rs.getInt("WorkitemId");
                    tempXML.append(gen.writeValueOf("WorkitemId", String.valueOf(workitemId)));
                    int activityId = rs.getInt("ActivityId");
                    tempXML.append(gen.writeValueOf("ActivityInstanceId", String.valueOf(activityId)));
                    tempXML.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                    tempXML.append(gen.writeValueOf("PriorityLevel", rs.getString("PriorityLevel")));
                    tempXML.append(gen.writeValueOf("AssignedUser", rs.getString("AssignedUser")));
                    tempXML.append(gen.writeValueOf("ActivityName", rs.getString("ActivityName")));
                    tempXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rs.getInt("ProcessDefId"))));
                    tempXML.append(gen.writeValueOf("AssignmentType", rs.getString("AssignmentType")));
                    tempXML.append("\n<Participants>\n");
                    tempXML.append(gen.writeValueOf("Participant", rs.getString("UserName")));
                    tempXML.append("\n</Participants>\n");
                    tempXML.append("</Workitem>");
                    // Commits and turns auto-commit back on only after the cursor rows are read.
                    // This is also what keeps the finally block from rolling back a successful
                    // fetch.
                    if (dbType == 3 && !synchRouteflag)
                    {
                        con.commit();
                        con.setAutoCommit(true);
                    }
                    rs.close();
                    rs = null;
                }
                else
                {
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    // No row on the final result set gives 400/825, the same code used when the
                    // status row is missing.
                    mainCode = 400;
                    subCode = 825;
                }
            }

            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WMGetWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXML);
                outputXML.append(gen.closeOutputFile("WMGetWorkItem"));
            }
            else
            {
                // Any nonzero status is turned into message text here and thrown from the finally
                // block.
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            // SQL failures are the only errors reported as FATAL; all other failures are
            // TEMPORARY.
            errType = "FATAL";

            // A zero vendor code gets a description only for SQL state 08S01. For any other state,
            // descr stays null.
            if (e.getErrorCode() == 0)
            {
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e)
        {
            // JTSException maps to main code 400 here. The other methods in this class use 7 and
            // 8.
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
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
                // Any path that left auto-commit off (an exception, or no work item row on the
                // cursor path) is rolled back and auto-commit is restored. After the commit on the
                // success path, auto-commit is already true, so nothing is rolled back.
                if(!synchRouteflag && !con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
                if (stmt != null)
                {
                    stmt.close();
                    stmt = null;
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

        // outputXML is set whenever control gets here, because any nonzero mainCode has already
        // thrown in the finally block.
        return outputXML.toString();
    }

}
