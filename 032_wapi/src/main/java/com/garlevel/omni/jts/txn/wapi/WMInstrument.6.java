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

/**
 * Request handlers for variable lists. Each checks the session first, builds the response body in
 * a buffer, and wraps it in the output envelope only when the call succeeds.
 */
public class WMInstrument extends NGOServerInterface {

    /**
     * Lists the system variables. On failure it throws WFSException: main code 11 for an invalid
     * session, 18 when no variable remains after filtering.
     */
    public String WFGetSystemVariableList(Connection con, XMLParser parser,
                                          XMLGenerator gen) throws
            JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer tempXml = new StringBuffer(500);
        int mainCode = 0;
        int subCode = 0;
        String subject = null,
                descr = null,
                errType = "TEMPORARY";
        String engine = null;
        try {
            int sessionID = 0;
            WFParticipant participant = null;
            ServerProperty prop = ServerProperty.getReference();
            int dbtype = prop.getDBType(parser.getValueOf("EngineName"));
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null) {
                // Only variables with extobjid 0 are listed, ordered by variableid.
                pstmt = con.prepareStatement(
                        "select distinct(systemdefinedname), variableid, variabletype, variablescope from varmappingtable where extobjid=0 order by variableid");
                rs = pstmt.executeQuery();
                int rel = 0;
                tempXml.append("<VarList>\n");
                while (rs.next()) {
                    /* The message record variables are left out of the system variable list. */
                    String systemDefinedName = rs.getString(1);
                    // Rows named VAR_REC_1 to VAR_REC_5, compared ignoring case, are skipped and
                    // not counted in rel. If they are the only rows, the call fails with main code
                    // 18.
                    if (systemDefinedName.equalsIgnoreCase("VAR_REC_1") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_2") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_3") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_4") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_5")) {
                        continue;
                    }
                    rel++;
                    tempXml.append("<VarInfo>\n");
                    tempXml.append(gen.writeValueOf("SystemDefinedName",
                                                    systemDefinedName));
                    tempXml.append(gen.writeValueOf("VariableId", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("VariableType", rs.getString(3)));
                    tempXml.append(gen.writeValueOf("VariableScope",
                                                    rs.getString(4)));
                    // VariableId is read as text and parsed. OrderId is that id plus 100, so
                    // variable 31 gets OrderId 131. A non-numeric id ends the call with main code
                    // 400, sub code 802.
                    int orderid = Integer.parseInt(rs.getString(2));
                    orderid = orderid + 100;
                    tempXml.append(gen.writeValueOf("OrderId",
                                                    String.valueOf(orderid)));
                    tempXml.append("</VarInfo>\n");
                }
                tempXml.append("</VarList>\n");
                if (rel == 0) {
                    mainCode = 18;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            // Output is built only on success. Any nonzero main code leaves outputXML null and is
            // thrown from the finally block, so the return below is reached only with a built
            // response.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile(
                        "WFGetSystemVariableList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile(
                        "WFGetSystemVariableList"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With vendor error code 0, only SQL state 08S01 gets a description; any other state
            // leaves descr null. A nonzero vendor code passes the driver message through.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                            new JTSSQLError(e.getSQLState()).getMessage() +
                            "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(engine, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(engine, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (WFSException w) {
            mainCode = w.getMainErrorCode();
            subCode = w.getSubErrorCode();
            subject = w.getErrorMessage();
            errType = w.getTypeOfError();
            descr = w.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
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
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {

            }
            // The exception is thrown here, not in each catch, so the statement is closed first.
            // Close failures are ignored so they cannot replace the error being reported.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject,
                                       descr);
            }
        }
        return outputXML.toString();
    }

    /**
     * Returns alias mappings for a queue or process, with optional multilingual names and worklist
     * fields. Errors come back as an XML error string rather than an exception.
     */
    public String WFGetVariableMapping(Connection con, XMLParser parser,
                                       XMLGenerator gen) throws
            JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null,
                descr = null,
                errType = "TEMPORARY";
        String engine = null;
        // This is read before the try so generalError in the finally block can use it even when a
        // later parse fails.
        String option = parser.getValueOf("Option", "", false);
        String getWorkListConfigFlag = "";
        try {
            StringBuffer tempXml = null;
            String enableMultiLingual = parser.getValueOf("EnableMultiLingual",
                    "N", true);
            int sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            int mqueueid = parser.getIntOf("QueueId", -1, true);
            char dataFlag = parser.getCharOf("DataFlag", 'Y', true);
            int processDefId = parser.getIntOf("ProcessDefId", 0,
                                               true);
            getWorkListConfigFlag = parser.getValueOf("GetWorkListConfigFlag",
                    "", true);
            int qProcessDefId = 0;
            ServerProperty prop = ServerProperty.getReference();
            int dbType = prop.getDBType(engine);
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            String locale = "en-us";
            String scope = "";
            boolean bIsSingleProcessQueue = false;
            // Only user participants get the mapping. Any other participant type, or an invalid
            // session, gives main code 11.
            if ((participant != null) &&
                (participant.gettype() == 'U')) {
                scope = participant.getscope();
                // For ADMIN scope the locale stays en-us, so administrators never get the
                // multilingual join.
                if (!scope.equalsIgnoreCase("ADMIN")) {
                    locale = participant.getlocale();
                }
                //The multilingual table is joined only when multilingual is enabled
                //and the locale is not en-us.
                if (locale != null &&
                    (locale == null || !locale.equalsIgnoreCase("en-us")) &&
                    enableMultiLingual.equalsIgnoreCase("Y")) {
                    // The alias query is nested as A so the LEFT OUTER JOIN keeps every alias row.
                    // A translation is matched on variable, queue, process, EntityType 5 and the
                    // bound locale.
                    pstmt = con.prepareStatement
                            (" select A.*, EntityName from (select Alias " +
                             ", Type1 " +
                             (dataFlag == 'Y'
                              ? ",ToReturn " +
                             ",Param1 "
                              : ", '' as ToReturn, '' as Param1 ") +
                             //ToReturn and Param1 are read only when DataFlag is Y
                             (mqueueid == -1
                              ? ", Queueid " : ", " + mqueueid + " as Queueid ") +
                             ", AliasRule, VariableId1,Id, DisplayFlag, SortFlag, SearchFlag, ProcessDefId " +
                             "from varaliastable " +
                             WFSUtil.getTableLockHintStr(dbType) + " where " +
                             (mqueueid == -1 ?
                              (processDefId == 0 ?
                               ""
                               : " VarAliasTable.ProcessDefId = " +
                               processDefId)
                              : " Queueid =  " + mqueueid +
                              " AND VarAliasTable.ProcessDefId = " +
                              processDefId) +
                             ")A LEFT OUTER JOIN WFMultiLingualTable B" +
                             " on A.VariableId1 = EntityId and A.QueueId = B.ParentId and A.ProcessDefId = B.ProcessDefId"
                             + " and B.EntityType = 5" +
                             " and B.Locale = ? " + "order by id asc"
                                     );
                    WFSUtil.DB_SetString(1, locale, pstmt, dbType);
                } else {
                    pstmt = con.prepareStatement(" select Alias , Type1 " +
                            (dataFlag == 'Y'
                             ? ",ToReturn " +
                            ",Param1 "
                             : ", '' as ToReturn, '' as Param1 ") +
                            //ToReturn and Param1 are read only when DataFlag is Y
                            (mqueueid == -1
                             ? ", Queueid " : ", " + mqueueid + " as Queueid ") +
                            ", AliasRule, VariableId1,Id, DisplayFlag, SortFlag, SearchFlag " +
                            "from varaliastable where " +
                            (mqueueid == -1 ?
                             (processDefId == 0 ?
                              "" : " VarAliasTable.ProcessDefId = " +
                              processDefId) :
                             " Queueid =  " + mqueueid +
                             " AND VarAliasTable.ProcessDefId = " + processDefId) +
                            " order by varaliastable.id asc");
                }
                pstmt.execute();
                rs = pstmt.getResultSet();
                tempXml = new StringBuffer(200);
                tempXml.append("<VarList>\n");
                int rel = 0;
                String strtemp = "";
                String entityName = "";
                while (rs.next()) {
                    rel++;
                    tempXml.append("<Var>\n");
                    // Columns are read by position, and both queries give the same order: 1 Alias,
                    // 2 Type1, 3 ToReturn, 4 Param1, 5 Queueid, 6 AliasRule, 7 VariableId1, 8 Id,
                    // 9 DisplayFlag, 10 SortFlag, 11 SearchFlag. A change to either select list
                    // must keep this order. AliasId is taken from column 8, the alias Id.
                    tempXml.append(gen.writeValueOf("AliasId",
                                                    String.valueOf(rs.getInt(
                                                            8))));
                    tempXml.append(gen.writeValueOf("Alias", rs.getString(1)));
                    tempXml.append(gen.writeValueOf("Return", rs.getString(3)));
                    String param1 = rs.getString(4);
                    tempXml.append(gen.writeValueOf("Param1", param1));
                    tempXml.append(gen.writeValueOf("QueueID", rs.getString(5)));
                    // OrderBy and VariableId are both filled from column 7, VariableId1.
                    tempXml.append(gen.writeValueOf("OrderBy", rs.getString(7)));
                    tempXml.append(gen.writeValueOf("Type", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("AliasRule",
                                                    rs.getString(6)));
                    tempXml.append(gen.writeValueOf("VariableId",
                                                    rs.getString(
                                                            7)));
                    tempXml.append(gen.writeValueOf("DisplayFlag",
                                                    rs.getString(9)));
                    tempXml.append(gen.writeValueOf("SortFlag",
                                                    rs.getString(10)));
                    tempXml.append(gen.writeValueOf("SearchFlag",
                                                    rs.getString(11)));
                    entityName = "";
                    //EntityName is only selected by the multilingual query;
                    //otherwise it stays empty.
                    if (locale != null && !locale.equalsIgnoreCase("en-us") &&
                        enableMultiLingual.equalsIgnoreCase("Y")) {
                        entityName = rs.getString("EntityName");
                        // When WFMultiLingualTable has no row for the locale, the outer join
                        // leaves EntityName null. It is then sent as an empty string.
                        if (rs.wasNull()) {
                            entityName = "";
                        }
                    }
                    tempXml.append(gen.writeValueOf("EntityName", entityName));
                    tempXml.append("</Var>\n");
                }
                tempXml.append("</VarList>\n");

                //Worklist configuration fields, returned when GetWorkListConfigFlag is Y.
                String varType = "";
                int varId = 0;
                String varName = "";
                String displayName= "";
                String mobileDisplay = "";
                StringBuffer varStr = new StringBuffer();
                if (getWorkListConfigFlag.equalsIgnoreCase("Y")) {
                    Statement stmtWListConfig = null;
                    ResultSet rsWListConfig = null;
                    stmtWListConfig = con.createStatement();
                    // The worklist query filters on mqueueid as sent. Without a QueueId it matches
                    // only rows with queue id -1.
                    rsWListConfig =stmtWListConfig
                            .executeQuery("select " +
                                          "  distinct " +
                                          " wlct.variableid,vmt.SystemDefinedName,wlct.aliasid," +
                                          "wlct.variabletype,vat.Alias as AliasName,wlct.ViewCategory, wlct.DisplayName,wlct.MobileDisplay" +
                                          " from WFWorkListConfigTable wlct  " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          " LEFT OUTER JOIN  Varmappingtable vmt " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          " ON  wlct.variableid = vmt.VariableId" +
                                          " LEFT OUTER JOIN VARALIASTABLE vat " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          "  ON wlct.queueId = vat.QueueId and wlct.aliasid = vat.Id" +
                                          " WHERE wlct.queueid = " + mqueueid
                                         );
                    varStr.append("\n<WorkListConfigFields>\n");
                    while (rsWListConfig.next()) {

                        //Alias entries take their id and name from the alias table,
                        //the others from the variable mapping table.
                        varType = rsWListConfig.getString(4);
                        // Type A entries take their id and name from the alias table (columns 3
                        // and 5). All others take them from WFWorkListConfigTable and the mapping
                        // table (columns 1 and 2). A null variable type raises a
                        // NullPointerException, reported as main code 400, sub code 803.
                        if (varType.equalsIgnoreCase("A")) {
                            varId = rsWListConfig.getInt(3);
                            varName = rsWListConfig.getString(5);
                        } else {
                            varId = rsWListConfig.getInt(1);
                            varName = rsWListConfig.getString(2);
                        }

                        displayName = rsWListConfig.getString("DisplayName");
                        mobileDisplay = rsWListConfig.getString("MobileDisplay");

                        //Some system variables are reported under their attribute names.
                        if (varId == 31){
                            varName = "ProcessInstanceId";
                        }
                        else if (varId == 32) {
                            varName = "CreatedByPersonalName";
                        }
                        else if (varId == 46) {
                            varName = "LockedByUserName";
                        }

                        varStr.append("<Variable>");
                        varStr.append(gen.writeValueOf("VariableId",
                                String.valueOf(varId)));
                        varStr.append(gen.writeValueOf("VariableType",
                                                       varType));
                        varStr.append(gen.writeValueOf("VariableName",
                                                       varName));
                        varStr.append(gen.writeValueOf("DisplayName", displayName));
                        varStr.append(gen.writeValueOf("MobileDisplay", mobileDisplay));
                        varStr.append("</Variable>");
                    }
                    varStr.append("\n</WorkListConfigFields>\n");
                    tempXml.append(varStr.toString());
                }

                // rel counts only alias rows, so worklist fields do not affect it. With no alias
                // rows the main code is 18, which is still returned as normal output with an empty
                // VarList.
                if (rel == 0) {
                    mainCode = 18;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            // The first statement is closed here because pstmt is reassigned below for the
            // LastModifiedOn query.
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }
            // Main code 18 is not treated as an error here. The response carries MainCode 18
            // together with the empty list and LastModifiedOn.
            if (mainCode == 0 || mainCode == 18) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFGetVariableMapping"));
                outputXML.append("<Exception>\n<MainCode>" + mainCode +
                                 "</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                //Add the queue's LastModifiedOn to the output.
                pstmt = con.prepareStatement("Select LastModifiedOn from QueueDefTable " +
                                             WFSUtil.getTableLockHintStr(dbType) +
                                             " where queueid = ? ");
                pstmt.setInt(1, mqueueid);
                rs = pstmt.executeQuery();
                // LastModifiedOn is written only when QueueDefTable has a row for the queue;
                // otherwise the element is left out.
                if (rs.next()) {
                    outputXML.append(gen.writeValueOf("LastModifiedOn",
                            rs.getString("LastModifiedOn")));
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                outputXML.append(gen.closeOutputFile("WFGetVariableMapping"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                            new JTSSQLError(e.getSQLState()).getMessage() +
                            "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(engine, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(engine, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (WFSException w) {
            mainCode = w.getMainErrorCode();
            subCode = w.getSubErrorCode();
            subject = w.getErrorMessage();
            errType = w.getTypeOfError();
            descr = w.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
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
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {}
            // Errors are returned as a general error response, not thrown as in
            // WFGetSystemVariableList.
            if (mainCode != 0 && mainCode != 18)
                return WFSUtil.generalError(option, engine, gen, mainCode, subCode,
                                    errType, subject, descr);
        }
        // This is reached only for main code 0 or 18, when outputXML has been built.
        return outputXML.toString();
    }
}
