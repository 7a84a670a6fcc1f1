package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFTMSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class WFCalendar extends NGOServerInterface {

    /**
     * This method calls methods according to the given Option.
     * @param con Connection object.
     * @param wfXMLParser WFXMLParser object containing input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String execute(Connection con, XMLParser wfXMLParser, XMLGenerator gen) 
            throws JTSException, WFSException {
        String option = wfXMLParser.getValueOf("Option", "", false);
        String out = null;

        if (option.equals("WFGetCalendarList")) {
            out = WFGetCalendarList(con, wfXMLParser, gen);
        } else if (option.equals("WFGetCalendarData")) {
            out = WFGetCalendarData(con, wfXMLParser, gen);
        } else if (option.equals("WFSetCalendarData")) {
            out = WFSetCalendarData(con, wfXMLParser, gen);
        } else if (option.equals("WFNextDate")) {
            out = WFNextDate(con, wfXMLParser, gen);
        } else if (option.equals("WFAddCalendar")) {
            out = WFAddCalendar(con, wfXMLParser, gen);
        } else if (option.equals("WFAssociateCalendar")) {
            out = WFAssociateCalendar(con, wfXMLParser, gen);
        } else {
            out = gen.writeError("WFCalendar", 105, 0,
                    "TEMPORARY", WFSErrorMsg.getMessage(105), null);
        }

        return out;
    }

    /**
     * This method returns the list of calendars. If Process Definition Id is
     * specified, then the Local calendars of the Process Definition and the
     * Global calendars associated with it are returned. If Activity Id is also
     * specified in addition to Process Definition Id, then the calendars
     * associated with that activity are only returned.
     * @param con Connection object.
     * @param wfXMLParser WFXMLParser object containing input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String WFGetCalendarList(Connection con, XMLParser wfXMLParser, 
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer out = new StringBuffer(500);
        Statement pstmt = null;
        ResultSet pResultSet = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer xmlData = new StringBuffer(100);
        int sessionId = 0;
        String engineName = "";
        int dbType;
        StringBuffer filterStr;
        StringBuffer filterStrLocal;    //For Local Type
        StringBuffer query;
        boolean assocTagAddedFlag = false;

        try {
            sessionId = wfXMLParser.getIntOf("SessionId", 0, false);
            engineName = wfXMLParser.getValueOf("EngineName", "", false);
            int checkProcessDefId = wfXMLParser.getIntOf("ProcessDefinitionId",
                    -1, true);
            int checkActivityId = wfXMLParser.getIntOf("ActivityId", -1, true);
            int rw = 0;
            
            dbType = ServerProperty.getReference().getDBType(engineName);

            WFParticipant wfAssoc = WFSUtil.WFCheckSession(con, sessionId);

            filterStr = new StringBuffer(50);
            filterStrLocal = new StringBuffer(50);
            query = new StringBuffer(500);

            int currProcessDefId = -1;
            int prevProcessDefId = -1;
            int prevCalId = -1;
            int currCalId = -1;
            int count = 0;

            if (wfAssoc != null) {
                if (checkProcessDefId > 0) {
                    filterStr.append(" AND WFCalendarAssocTable.processDefId = ");
                    filterStr.append(checkProcessDefId);

                    filterStrLocal.append(" AND WFCalDefTable.processDefId = ");
                    filterStrLocal.append(checkProcessDefId);
                }

                if (checkActivityId >= 0) {
                    filterStr.append(" AND activityId = ");
                    filterStr.append(checkActivityId);

                    filterStrLocal.append(" AND activityId = ");
                    filterStrLocal.append(checkActivityId);
                }

                query.append("SELECT * FROM ( ");
                query.append("SELECT WFCalDefTable.processDefId as processDefId, WFCalDefTable.calId, WFCalDefTable.calName, ");
                query.append("WFCalDefTable.GMTDiff, WFCalDefTable. LastModifiedOn, ");
                query.append("WFCalDefTable.comments, WFCalendarAssocTable.processDefId as assocProcessDefId, ");
                query.append("WFCalendarAssocTable.activityId, WFCalendarAssocTable.calType ");
                query.append("FROM WFCalDefTable ");
                query.append(WFSUtil.getTableLockHintStr(dbType));
                query.append(" LEFT OUTER JOIN WFCalendarAssocTable ");
                query.append(WFSUtil.getTableLockHintStr(dbType));
                query.append(" ON WFCalDefTable.processdefid = WFCalendarAssocTable.processdefid ");
                query.append("AND WFCalDefTable.calId = WFCalendarAssocTable.calId ");
                query.append("AND caltype = 'L' ");
                query.append("WHERE WFCalDefTable.processdefid > 0 ");
                query.append(filterStrLocal);

                query.append(" UNION ALL ");

                query.append("SELECT WFCalDefTable.processDefId as processDefId, WFCalDefTable.calId, WFCalDefTable.calName, ");
                query.append("WFCalDefTable.GMTDiff, WFCalDefTable. LastModifiedOn, ");
                query.append("WFCalDefTable.comments, WFCalendarAssocTable.processDefId as assocProcessDefId, ");
                query.append("WFCalendarAssocTable.activityId, WFCalendarAssocTable.calType ");
                query.append("FROM WFCalDefTable ");
                query.append(WFSUtil.getTableLockHintStr(dbType));
                query.append(", WFCalendarAssocTable ");
                query.append(WFSUtil.getTableLockHintStr(dbType));
                query.append(" ");
                query.append("WHERE WFCalDefTable.processdefid = 0 ");
                query.append("AND WFCalDefTable.calId = WFCalendarAssocTable.calId ");
                query.append("And calType = 'G' ");
                query.append(filterStr);
                query.append(") calendarData ");
                query.append("ORDER BY processDefId, calId, calType ");

                xmlData.append("<Calendars>");
                pstmt = con.createStatement();
                pResultSet = pstmt.executeQuery(query.toString());

                while (pResultSet != null && pResultSet.next()) {
                    count++;
                    currProcessDefId = pResultSet.getInt("processDefId");
                    currCalId = Integer.parseInt(pResultSet.getString("CalId"));

                    if (((currProcessDefId != prevProcessDefId)
                            && (prevProcessDefId != -1))
                            || (((currCalId != prevCalId) && (prevCalId != -1)))) {
                        xmlData.append("</Associations>");
                        xmlData.append("</Calendar>");
                    }

                    if ((currProcessDefId != prevProcessDefId)
                            || ((currCalId != prevCalId)
                            && (currProcessDefId == prevProcessDefId))) {
                        xmlData.append("<Calendar>");
                        xmlData.append(gen.writeValueOf("DefinedWithProcessDefId",
                                String.valueOf(currProcessDefId)));
                        xmlData.append(gen.writeValueOf("CalendarId",
                                pResultSet.getString("CalId")));
                        xmlData.append(gen.writeValueOf("CalendarName",
                                pResultSet.getString("CalName")));
                        xmlData.append(gen.writeValueOf("GMTDiff",
                                pResultSet.getString("GMTDiff")));
                        xmlData.append(gen.writeValueOf("LastModifiedOn", 
                                pResultSet.getString("LastModifiedOn")));
                        xmlData.append(gen.writeValueOf("Comments", 
                                pResultSet.getString("Comments")));
                        xmlData.append("<Associations>\n");
                    }

                    xmlData.append("<Association>");
                    xmlData.append(gen.writeValueOf("ProcessDefId", 
                            pResultSet.getString("assocProcessDefId")));
                    xmlData.append(gen.writeValueOf("ActivityId", 
                            pResultSet.getString("activityId")));
                    xmlData.append(gen.writeValueOf("CalendarType", 
                            pResultSet.getString("calType")));
                    xmlData.append("</Association>");

                    prevProcessDefId = currProcessDefId;
                    prevCalId = currCalId;
                }

                if (prevProcessDefId != -1) {
                    xmlData.append("</Associations>");
                    xmlData.append("</Calendar>");
                }

                xmlData.append("</Calendars>");

                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

                if (count == 0) {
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

            if (mainCode == 0) {
            	out.append(gen.createOutputFile("WMGetCalendarList"));
                out.append("<Exception>\n");
                out.append("<MainCode>0</MainCode>\n");
                out.append("</Exception>\n");
                out.append(xmlData);
                out.append(gen.closeOutputFile("WMGetCalendarList"));
            }
        } catch (SQLException s) {
            WFSUtil.printErr(engineName, "", s);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (s.getErrorCode() == 0) {
                if (s.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(s.getSQLState()).getMessage() + 
                        "(SQL State : " + s.getSQLState() + ")";
                }
            } else {
                descr = s.getMessage();
            }
        } catch (NumberFormatException n) {
            WFSUtil.printErr(engineName, "", n);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
            WFSUtil.printErr(engineName, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
            WFSUtil.printErr(engineName, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
            } catch (Exception e) {
            }

            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, 
                        descr);
            }
        }

        return out.toString();
    }

    /**
     * This method returns the details of the calendar identified by
     * CalendarId and ProcessDefinitionId. For a global calendar
     * (CalendarType G) process definition id 0 is used.
     * @param con Connection object.
     * @param wfXMLParser WFXMLParser object containing input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String WFGetCalendarData(Connection con, XMLParser wfXMLParser, 
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer out = new StringBuffer(500);
        Statement pstmt = null;
        ResultSet pResultSet = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        int calId = -1;
        char calType;
        int sessionId = 0;
        String engineName = "";
        String associationFlag;
        try {
            sessionId = wfXMLParser.getIntOf("SessionId", 0, false);
            calId = wfXMLParser.getIntOf("CalendarId", 0, false);
            engineName = wfXMLParser.getValueOf("EngineName");
            int wfAssocProcessDefId = wfXMLParser.getIntOf("ProcessDefinitionId", 0, true);
            calType = wfXMLParser.getCharOf("CalendarType", '\u0000', true);
            associationFlag = wfXMLParser.getValueOf("AssociationFlag", null, true);
            StringBuffer wfAssocResultSet = new StringBuffer(100);
            
            WFParticipant wfAssocUser = WFSUtil.WFCheckSession(con, sessionId);
            
            // global calendars are stored against process definition 0
            if(calType =='G')
            {
                wfAssocProcessDefId = 0;
            }
            
            if (wfAssocUser != null) {
               wfAssocResultSet = new StringBuffer(WFSUtil.getCalendarData(con, associationFlag, gen, wfAssocProcessDefId, calId));
                if (wfAssocResultSet.toString().equals("")) {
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

            if (mainCode == 0) {
            	out.append(gen.createOutputFile("WFGetCalendarData"));
                out.append("<Exception>\n");
                out.append("<MainCode>0</MainCode>\n");
                out.append("</Exception>\n");
                out.append(wfAssocResultSet);
                out.append(gen.closeOutputFile("WFGetCalendarData"));
            }
        } catch (SQLException s) {
            WFSUtil.printErr(engineName, "", s);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (s.getErrorCode() == 0) {
                if (s.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(s.getSQLState()).getMessage() + 
                        "(SQL State : " + s.getSQLState() + ")";
                }
            } else {
                descr = s.getMessage();
            }
        } catch (NumberFormatException n) {
            WFSUtil.printErr(engineName, "", n);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
            WFSUtil.printErr(engineName, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
            WFSUtil.printErr(engineName, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
            } catch (Exception e) {
            }

            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, 
                        descr);
            }
        }

        return out.toString();
    }

    /**
     * This method updates calendar details.
     * @param con Connection object.
     * @param wfXMLParser WFXMLParser object containing input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String WFSetCalendarData(Connection con, XMLParser wfXMLParser, 
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer out = new StringBuffer(200);
        StringBuffer xmlData = new StringBuffer(50);
        PreparedStatement pstmt = null;
        Statement st = null;
        ResultSet pResultSet = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        XMLParser reqXmlParser = new XMLParser();
        reqXmlParser.setInputXML(wfXMLParser.toString());
        String engineName = "";

        try {
            engineName = wfXMLParser.getValueOf("EngineName", "", false);

            // calendar name, written to the admin log
            String calName = null;
            int wfAssocEngine = ServerProperty.getReference().getDBType(engineName);
            int wfAssocSessionId = wfXMLParser.getIntOf("SessionId", 
                    0, false);
            int cgProcessDefId = wfXMLParser.getIntOf("ProcessDefinitionId", 
                    0, true);
            
            char cgCalType = wfXMLParser.getCharOf("CalendarType", '\u0000', 
                    true);
            
            int cgCalId = wfXMLParser.getIntOf("CalendarId", 0, false);
            String actionComments = wfXMLParser.getValueOf("ActionComments", "", 
                    true);
            
            WFParticipant wfAssocUser = WFSUtil.WFCheckSession(con, 
                    wfAssocSessionId);
            
            int startIndex = 0;
            int endIndex = 0;
            int nestStartIndex = 0;
            int nestEndIndex = 0;
            int count = 0;
            int nestedCount = 0;
            ArrayList calRuleList = null;
            char operation = '\u0000';
            String tempVal = null;
            String calRuleName = null;
            String calDate = null;
            int occurrence = 0;
            String workingMode = null;
            int dayOfWeek = 0;
            String wef = null;
            int calRuleId = 0;
            int rangeId = 0;
            int startTime = 0;
            int endTime = 0;
            int dummyCalId = 0;
            int dummyHourId = 0;
            int maxCalRuleId = -999;
            WFCalRuleDef wfCalRuleDef = null;
            WFCalHourDef wfCalHourDef = null;
            int processDefId = cgProcessDefId;   //For Local Calendar

            if (cgCalType == 'G') {
                processDefId = 0;
            }

            pstmt = con.prepareStatement(
                    "SELECT calName FROM WFCalDefTable " + 
                    WFSUtil.getTableLockHintStr(wfAssocEngine) + 
                    " WHERE calId = ? AND processDefId = ?");
            pstmt.setInt(1, cgCalId);
            pstmt.setInt(2, processDefId);
            pResultSet = pstmt.executeQuery();

            if (pResultSet.next()) {
                calName = pResultSet.getString("calName");
            } else {
                mainCode = 400;
                subCode = 802;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (pResultSet != null) {
                pResultSet.close();
                pResultSet = null;
            }

            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            if (mainCode == 0) {
                if (wfAssocUser != null) {
                    calRuleList = new ArrayList();
                    startIndex = wfXMLParser.getStartIndex("DefaultHourRange", 
                            0, Integer.MAX_VALUE);
                    endIndex = wfXMLParser.getEndIndex("DefaultHourRange", 0, 
                            Integer.MAX_VALUE);
                    count = wfXMLParser.getNoOfFields("HourRange", startIndex, 
                            endIndex);
                    nestStartIndex = startIndex;
                    nestEndIndex = startIndex;
                    dummyHourId = 0;

                    for (int i = 0; i < count; i++) {
                        nestStartIndex = wfXMLParser.getStartIndex("HourRange", 
                                nestEndIndex, endIndex);
                        nestEndIndex = wfXMLParser.getEndIndex("HourRange", 
                                nestStartIndex, endIndex);
                        
                        tempVal = wfXMLParser.getValueOf("Operation", 
                                nestStartIndex, nestEndIndex);

                        if (tempVal != null && tempVal.length() > 0) {
                            operation = tempVal.charAt(0);
                        } else {
                            operation = '\u0000';
                        }

                        try {
                            rangeId = Integer.parseInt(wfXMLParser.getValueOf(
                                        "HourRangeId", nestStartIndex, 
                                        nestEndIndex));
                        } catch (NumberFormatException nfe) {
                            dummyHourId++;
                            rangeId = dummyHourId;
                        }
                        
                        tempVal = wfXMLParser.getValueOf("StartTime", 
                                nestStartIndex, nestEndIndex);
                        
                        if ((tempVal != null) && (!tempVal.equals(""))) {
                            startTime = Integer.parseInt(tempVal);
                        }
                        
                        tempVal = wfXMLParser.getValueOf("EndTime", 
                                nestStartIndex, nestEndIndex);
                        
                        if ((tempVal != null) && (!tempVal.equals(""))) {
                            endTime = Integer.parseInt(tempVal);
                        }
                        
                        if (wfCalRuleDef == null) {
                            // default hour ranges are kept under a rule without an operation
                            wfCalRuleDef = new WFCalRuleDef(processDefId, 
                                    cgCalId, calRuleId, calRuleName, 
                                    calDate, occurrence, workingMode, 
                                    dayOfWeek, wef, '\u0000');
                            
                            calRuleList.add(wfCalRuleDef);
                        }

                        wfCalHourDef = new WFCalHourDef(processDefId, 
                                cgCalId, calRuleId, rangeId, startTime, 
                                endTime, operation);
                        
                        wfCalRuleDef.addCalHourRange(wfCalHourDef);
                    }

                    count = wfXMLParser.getNoOfFields("CalRule", 0, 
                            Integer.MAX_VALUE);

                    startIndex = 0;
                    endIndex = 0;
                    
                    for (int i = 0; i < count; i++) {
                        startIndex = wfXMLParser.getStartIndex("CalRule", 
                                endIndex, Integer.MAX_VALUE);
                        endIndex = wfXMLParser.getEndIndex("CalRule", 
                                startIndex, Integer.MAX_VALUE);

                        tempVal = wfXMLParser.getValueOf("Operation", 
                                startIndex, endIndex);
                        
                        if (tempVal != null && tempVal.length() > 0) {
                            operation = tempVal.charAt(0);
                        } else {
                            operation = '\u0000';
                        }

                        try {
                            calRuleId = Integer.parseInt(wfXMLParser.getValueOf(
                                        "CalRuleId", startIndex, endIndex));
                        } catch (NumberFormatException nfe) {
                            dummyCalId++;
                            calRuleId = dummyCalId;
                        }

                        calRuleName = wfXMLParser.getValueOf("CalRuleName", 
                                startIndex, endIndex);
                        
                        calDate = wfXMLParser.getValueOf("CalDate", 
                                startIndex, endIndex);
                        
                        tempVal = wfXMLParser.getValueOf("Occurrence", 
                                startIndex, endIndex);
                        
                        if (tempVal != null && tempVal.length() > 0) {
                            occurrence = Integer.parseInt(tempVal);
                        }
                        
                        workingMode = wfXMLParser.getValueOf("WorkingMode", 
                                startIndex, endIndex);
                        
                        tempVal = wfXMLParser.getValueOf("DayOfWeek", 
                                startIndex, endIndex);
                        
                        if (tempVal != null && tempVal.length() > 0) {
                            dayOfWeek = Integer.parseInt(tempVal);
                        }

                        wef = wfXMLParser.getValueOf("WEF", startIndex, 
                                endIndex);

                        nestedCount = wfXMLParser.getNoOfFields("HourRange", 
                                startIndex, endIndex);
                        nestStartIndex = startIndex;
                        nestEndIndex = startIndex;
                        wfCalRuleDef = new WFCalRuleDef(processDefId, cgCalId, 
                                calRuleId, calRuleName, calDate, occurrence, 
                                workingMode, dayOfWeek, wef, operation);
                        dummyHourId = 0;

                        for (int j = 0; j < nestedCount; j++) {
                            nestStartIndex = wfXMLParser.getStartIndex("HourRange", 
                                    nestEndIndex, endIndex);
                            nestEndIndex = wfXMLParser.getEndIndex("HourRange", 
                                    nestStartIndex, endIndex);

                            tempVal = wfXMLParser.getValueOf("Operation", 
                                    nestStartIndex, nestEndIndex);
                            
                            if (tempVal != null && tempVal.length() > 0) {
                                operation = tempVal.charAt(0);
                            } else {
                                operation = '\u0000';
                            }

                            try {
                                rangeId = Integer.parseInt(wfXMLParser.getValueOf(
                                            "HourRangeId", nestStartIndex, 
                                            nestEndIndex));
                            } catch (NumberFormatException nfe) {
                                dummyHourId++;
                                rangeId = dummyHourId;
                            }

                            tempVal = wfXMLParser.getValueOf("StartTime", 
                                    nestStartIndex, nestEndIndex);
                            
                            if (tempVal != null && tempVal.length() > 0) {
                                startTime = Integer.parseInt(tempVal);
                            }
                            
                            tempVal = wfXMLParser.getValueOf("EndTime", 
                                    nestStartIndex, nestEndIndex);
                            
                            if (tempVal != null && tempVal.length() > 0) {
                                endTime = Integer.parseInt(tempVal);
                            }

                            wfCalHourDef = new WFCalHourDef(processDefId, 
                                cgCalId, calRuleId, rangeId, startTime, 
                                endTime, operation);
                            wfCalRuleDef.addCalHourRange(wfCalHourDef);
                        }

                        calRuleList.add(wfCalRuleDef);
                    }

                    if (calRuleList.size() > 0) {
                        if (con.getAutoCommit()) {
                            con.setAutoCommit(false);
                        }
                        
                        st = con.createStatement();
                        
                        Iterator itr = calRuleList.iterator();
                        while (itr.hasNext()) {
                            wfCalRuleDef = (WFCalRuleDef) itr.next();

                            switch (wfCalRuleDef.operation) {
                                case 'D':
                                    st.addBatch(
                                            "Delete From WFCalHourDefTable WHERE calRuleId = " + 
                                            wfCalRuleDef.calRuleId + 
                                            " AND calId = " + cgCalId + 
                                            " AND processDefId = " + 
                                            processDefId);
                                    
                                    st.addBatch(
                                            "Delete From WFCalRuleDefTable WHERE calRuleId = " + 
                                            wfCalRuleDef.calRuleId + 
                                            " AND calId = " + cgCalId + 
                                            " AND processDefId = " + 
                                            processDefId);
                                    
                                    break;

                                case 'I':
                                    if (maxCalRuleId == -999) {
                                        pstmt = con.prepareStatement(
                                                " SELECT calRuleId as maxCalRuleId" + 
                                                " FROM WFCalRuleDefTable " + 
                                                WFSUtil.getLockPrefixStr(wfAssocEngine) + 
                                                " WHERE calRuleId = " + 
                                                "(SELECT " + 
                                                WFSUtil.isnull(
                                                        "max(calRuleId)", "1", 
                                                        wfAssocEngine) + 
                                                " FROM WFCalRuleDefTable " + 
                                                " WHERE calid = ?" + 
                                                " AND processdefid = ?)" + 
                                                " AND calId = ? " + 
                                                " AND processdefid = ? " + 
                                                WFSUtil.getLockSuffixStr(wfAssocEngine));

                                        pstmt.setInt(1, cgCalId);
                                        pstmt.setInt(2, processDefId);
                                        pstmt.setInt(3, cgCalId);
                                        pstmt.setInt(4, processDefId);

                                        pResultSet = pstmt.executeQuery();
                                        if (pResultSet.next()) {
                                            maxCalRuleId = pResultSet.getInt("maxCalRuleId");

                                            if (pResultSet.wasNull()) {
                                                maxCalRuleId = 0;
                                            }
                                        } else {
                                            maxCalRuleId = 0;
                                        }
                                        
                                        if (pResultSet != null) {
                                            pResultSet.close();
                                            pResultSet = null;
                                        }
                                        
                                        if (pstmt != null) {
                                            pstmt.close();
                                            pstmt = null;
                                        }
                                    }

                                    maxCalRuleId++;
                                    wfCalRuleDef.setCalRuleId(maxCalRuleId);
                                    st.addBatch("Insert into WFCalRuleDefTable values (" + 
                                          wfCalRuleDef.processDefId + ", " + 
                                          wfCalRuleDef.calId + ", " + 
                                          wfCalRuleDef.calRuleId + " , " + 
                                          WFSUtil.TO_STRING(wfCalRuleDef.def, true, 
                                                  wfAssocEngine) + " , " + 
                                          WFSUtil.TO_DATE(wfCalRuleDef.calDate, 
                                              true, wfAssocEngine) + " , " + 
                                          wfCalRuleDef.occurrence + ", " + 
                                          WFSUtil.TO_STRING(wfCalRuleDef.workingMode, 
                                              true, wfAssocEngine) + " , " + 
                                          wfCalRuleDef.dayOfWeek + ", " + 
                                          WFSUtil.TO_DATE(wfCalRuleDef.wEF, true, 
                                              wfAssocEngine) + " ) ");
                                    break;

                                case 'U':
                                    st.addBatch(" UPDATE WFCalRuleDefTable SET def = " + 
                                            WFSUtil.TO_STRING(wfCalRuleDef.def, true, 
                                                    wfAssocEngine) + 
                                            " , calDate = " + 
                                            WFSUtil.TO_DATE(wfCalRuleDef.calDate, 
                                                true, wfAssocEngine) + 
                                            " , occurrence = " + 
                                            wfCalRuleDef.occurrence + 
                                            " , workingMode = " + 
                                            WFSUtil.TO_STRING(wfCalRuleDef.workingMode, 
                                                true, wfAssocEngine) + 
                                            " , dayOfWeek = " + 
                                            wfCalRuleDef.dayOfWeek + 
                                            " , wef = " + 
                                            WFSUtil.TO_DATE(wfCalRuleDef.wEF, true, 
                                                wfAssocEngine) + " WHERE calRuleId = " + 
                                            wfCalRuleDef.calRuleId + 
                                            " AND calId = " + wfCalRuleDef.calId + 
                                            " AND processDefId = " + 
                                            wfCalRuleDef.processDefId);
                                    break;
                            }

                            if (wfCalRuleDef.rangeList != null) {
                                Iterator hourItr = wfCalRuleDef.rangeList.iterator();
                                
                                while (hourItr.hasNext()) {
                                    wfCalHourDef = (WFCalHourDef) hourItr.next();

                                    switch (wfCalHourDef.operation) {
                                        case 'D':
                                            st.addBatch(
                                                    "Delete From WFCalHourDefTable WHERE rangeId = " + 
                                                    wfCalHourDef.rangeId + 
                                                    " AND calRuleId = " + 
                                                    wfCalHourDef.calRuleId + 
                                                    " AND calId = " + 
                                                    wfCalHourDef.calId + 
                                                    " AND processDefId = " + 
                                                    wfCalHourDef.processDefId);
                                            
                                            break;

                                        case 'I':
                                            st.addBatch("INSERT INTO WFCalHourDefTable Select " + 
                                                  wfCalHourDef.processDefId + ", " + 
                                                  wfCalHourDef.calId + ", " + 
                                                  wfCalHourDef.calRuleId + ", " + 
                                                  WFSUtil.isnull("max(rangeId) + 1", 
                                                          "1", wfAssocEngine) + ", " + 
                                                  wfCalHourDef.startTime + ", " + 
                                                  wfCalHourDef.endTime + 
                                                  " FROM WFCalHourDefTable" + 
                                                  " Where processdefId = " + 
                                                  wfCalHourDef.processDefId + 
                                                  " AND calId = " + 
                                                  wfCalHourDef.calId + 
                                                  " AND calRuleId = " + 
                                                  wfCalHourDef.calRuleId);
                                            break;

                                        case 'U':
                                            st.addBatch("UPDATE WFCalHourDefTable SET startTime = " + 
                                                  wfCalHourDef.startTime + 
                                                  " , endTime = " + 
                                                  wfCalHourDef.endTime + 
                                                  " WHERE calId = " + 
                                                  wfCalHourDef.calId + 
                                                  " AND calRuleId = " + 
                                                  wfCalHourDef.calRuleId + 
                                                  " AND rangeId = " + 
                                                  wfCalHourDef.rangeId + 
                                                  " AND processDefId = " + 
                                                  wfCalHourDef.processDefId);
                                            break;
                                    }
                                }
                            }
                        }

                        st.addBatch("Update WFCalDefTable set lastModifiedOn = " + 
                            WFSUtil.getDate(wfAssocEngine) + 
                            " Where processDefId = " + processDefId + 
                            " and calId = " + cgCalId);
                        
                        st.addBatch("Update ProcessDefTable set lastModifiedOn = " + 
                            WFSUtil.getDate(wfAssocEngine) + 
                            " Where processDefId = " + cgProcessDefId);
                        
                        int[] res = st.executeBatch();
                        
                        for (int i = 0; i < res.length; i++) {
                            if (res[i] < 0) {
                            }
                        }

                        if (!con.getAutoCommit()) {
                            con.commit();
                            con.setAutoCommit(true);
                        }
                        
                        WFSUtil.genAdminLog(engineName, con, 
                            80, processDefId, 0, 
                            null, wfAssocUser.getid(), wfAssocUser.getname(), 
                            cgCalId, calName, null, null);
                        
                        WFTMSUtil.genRequestId(engineName, con, 
                               80, "", "P", 
                               processDefId, actionComments, reqXmlParser, 
                               wfAssocUser);
                        
                        // drop the cached calendar so that it is reloaded
                        WFCalUtil.getSharedInstance().getCalCollection().removeCalendar(
                                processDefId, cgCalId);
                    }

                    if (st != null) {
                        st.clearBatch();
                        st.close();
                        st = null;
                    }
                } else {
                    mainCode = 11;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            }

            if (mainCode == 0) {
                out = new StringBuffer(500);
                out.append(gen.createOutputFile("WFSetCalendarData"));
                out.append("<Exception>\n");
                out.append("<MainCode>0</MainCode>\n");
                out.append("</Exception>\n");
                out.append("<FailedInfo>\n");
                out.append(xmlData);
                out.append("</FailedInfo>\n");
                out.append(gen.closeOutputFile("WFSetCalendarData"));
            }
        } catch (SQLException s) {
            WFSUtil.printErr(engineName, "", s);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (s.getErrorCode() == 0) {
                if (s.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(s.getSQLState()).getMessage() + 
                        "(SQL State : " + s.getSQLState() + ")";
                }
            } else {
                descr = s.getMessage();
            }
        } catch (NumberFormatException n) {
            WFSUtil.printErr(engineName, "", n);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
            WFSUtil.printErr(engineName, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
            WFSUtil.printErr(engineName, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }

            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }

            try {
                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
            } catch (Exception e) {
            }

            try {
                if (st != null) {
                    st.close();
                    st = null;
                }
            } catch (Exception e) {
            }

            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, 
                        descr);
            }
        }

        return out.toString();
    }
    
    private String WFNextDate (Connection con, XMLParser wfXMLParser, XMLGenerator gen) throws JTSException, WFSException
    {
        int subCode = 0;
        int mainCode = 0;
        String descr = null;
        String subject = null;
        String errType = "TEMPORARY";
        StringBuffer out = new StringBuffer(500);

        int sessionId;
        String sourceDate;
        String targetDate = null;

        char type;
        int operand;
        int dateOperator;
        int processDefID;
        int activityID;

        Date nextDateTime = null;
        Date currentDateTime = null;
        String engine ="";
        
        try {	
        	engine = wfXMLParser.getValueOf("EngineName");
        	sessionId = wfXMLParser.getIntOf("SessionId", 0, false);

        	WFParticipant wfAssocUser = WFSUtil.WFCheckSession(con, sessionId);

        	if (wfAssocUser != null) {
        		int day = 0;
        		int minute = 0;
        		int hour = 0;
        		processDefID = wfXMLParser.getIntOf("ProcessDefinitionId", 0, false);
        		activityID = wfXMLParser.getIntOf("ActivityId", 0, true);
        		operand = wfXMLParser.getIntOf("Operand", 0, false);
        		dateOperator = wfXMLParser.getIntOf("DateOperator", 1, true);
        		sourceDate = wfXMLParser.getValueOf("SourceDate", "", false);
        		type = wfXMLParser.getCharOf("Type", 'D', true);

        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        		currentDateTime = sdf.parse(sourceDate);
        		String key = null;

                //Incorporating Cache
                if(activityID == 0)
                {
                    key = "0";
                }
                else
                {
                    key=processDefID+"#"+activityID;
                }
   
                WFCalAssocData wfCalAssocData = null;
                wfCalAssocData = (WFCalAssocData)CachedObjectCollection.getReference().getCacheObject(con, engine, processDefID, "com.garlevel.omni.jts.cache.WFCalCache", key).getData();

                if(wfCalAssocData != null)
        		{
        			if (dateOperator == 2 && operand > 0) {
        				operand = -operand;
        			}

        			switch (type) {
        			case 72:
        				hour = operand;
        				break;
        			case 77:
        				minute = operand;
        				break;
        			default:
        				day = operand;
        			}

        			nextDateTime = WFCalUtil.getSharedInstance()
        					.getNextDateTime(currentDateTime, day, hour, minute,
        							wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId());
        			targetDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(nextDateTime);
        		}
        		else
        		{
        			mainCode = 400;
        			subCode = 2;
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

        	if (mainCode == 0) {
        		out.append(gen.createOutputFile("WFNextDate"));
        		out.append("<Exception>\n");
        		out.append("<MainCode>0</MainCode>\n");
        		out.append("</Exception>\n");

        		out.append(gen.writeValueOf("TargetDate", targetDate));
        		out.append(gen.closeOutputFile("WFNextDate"));
        	}
        } catch (IllegalArgumentException n) {
        	WFSUtil.printErr(engine, "", n);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
        	WFSUtil.printErr(engine, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
        	WFSUtil.printErr(engine, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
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
        }
        
        if (mainCode != 0) {
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        }        
        
        return out.toString();
    }

    /**
     * This method adds a new calendar
     * @param con Connection object.
     * @param wfXMLParser WFXMLParser object containing input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String WFAddCalendar(Connection con, XMLParser wfXMLParser, 
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer out = new StringBuffer(200);
        Statement st = null;
        PreparedStatement pstmt = null;
        ResultSet pResultSet = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        XMLParser reqXmlParser = new XMLParser();
        reqXmlParser.setInputXML(wfXMLParser.toString());
        String engineName = "";

        try {
            engineName = wfXMLParser.getValueOf("EngineName", "", false);
            // calendar name, written to the admin log
            String calName = null;
            int wfAssocEngine = ServerProperty.getReference().getDBType(engineName);
            int wfAssocSessionId = wfXMLParser.getIntOf("SessionId", 
                    0, false);
            int cgProcessDefId = wfXMLParser.getIntOf("ProcessDefinitionId", 
                    0, false);
            wfXMLParser.getIntOf("ActivityId", 
                    0, true);
            String cgCalType = wfXMLParser.getValueOf("CalendarType", "", true);
            calName = wfXMLParser.getValueOf("CalendarName", "", false);
            String cgComment = wfXMLParser.getValueOf("Comment", "", true);
            String actionComments = wfXMLParser.getValueOf("ActionComments", "", 
                    true);

            WFParticipant wfAssocUser = WFSUtil.WFCheckSession(con, 
                    wfAssocSessionId);

            int calId = 0;
            int startIndex = 0;
            int endIndex = 0;
            int nestStartIndex = 0;
            int nestEndIndex = 0;
            int count = 0;
            int nestedCount = 0;
            ArrayList calRuleList = null;
            char operation = '\u0000';
            String tempVal = null;
            String calRuleName = null;
            String calDate = null;
            int occurrence = 0;
            String workingMode = null;
            int dayOfWeek = 0;
            String wef = null;
            int calRuleId = 0;
            int rangeId = 0;
            int startTime = 0;
            int endTime = 0;
            WFCalRuleDef wfCalRuleDef = null;
            WFCalHourDef wfCalHourDef = null;
            int processDefId = cgProcessDefId;   //For Local Calendar

            if (cgCalType.equalsIgnoreCase("G")) {
                processDefId = 0;
            }
            pstmt = con.prepareStatement("SELECT 1 FROM WFCalDefTable " + 
                    WFSUtil.getTableLockHintStr(wfAssocEngine) + 
                    " WHERE  ProcessDefId = ? and Upper(CalName) = ?" + 
                    WFSUtil.getQueryLockHintStr(wfAssocEngine));
            pstmt.setInt(1, processDefId);

            WFSUtil.DB_SetString(2, calName.toUpperCase(), pstmt, wfAssocEngine);

            pResultSet = pstmt.executeQuery();

            if (pResultSet.next()) {
                // Calendar already Present
                mainCode = 904;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (pResultSet != null) {
                pResultSet.close();
                pResultSet = null;
            }

            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            if (mainCode == 0) {
                pstmt = con.prepareStatement(
                        "SELECT max(CalId) as CalId FROM WFCalDefTable" + 
                        " WHERE  processDefId = ?" + 
                        WFSUtil.getQueryLockHintStr(wfAssocEngine));
                pstmt.setInt(1, processDefId);

                pResultSet = pstmt.executeQuery();

                if (pResultSet.next()) {
                    calId = pResultSet.getInt("CalId");
                } 
                
                calId++;

                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
                
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

                if (wfAssocUser != null) {
                    calRuleList = new ArrayList();

                    startIndex = wfXMLParser.getStartIndex("DefaultHourRange", 
                            0, Integer.MAX_VALUE);
                    
                    endIndex = wfXMLParser.getEndIndex("DefaultHourRange", 0, 
                            Integer.MAX_VALUE);
                    
                    count = wfXMLParser.getNoOfFields("HourRange", startIndex, 
                            endIndex);
                    
                    nestStartIndex = startIndex;
                    nestEndIndex = startIndex;

                    for (int i = 0; i < count; i++) {
                        nestStartIndex = wfXMLParser.getStartIndex("HourRange", 
                                nestEndIndex, endIndex);
                        
                        nestEndIndex = wfXMLParser.getEndIndex("HourRange", 
                                nestStartIndex, endIndex);

                        tempVal = wfXMLParser.getValueOf("StartTime", 
                                nestStartIndex, nestEndIndex);

                        if ((tempVal != null) && (!tempVal.equals(""))) {
                            startTime = Integer.parseInt(tempVal);
                        }

                        tempVal = wfXMLParser.getValueOf("EndTime", 
                                nestStartIndex, nestEndIndex);

                        if ((tempVal != null) && (!tempVal.equals(""))) {
                            endTime = Integer.parseInt(tempVal);
                        }

                        if (wfCalRuleDef == null) {
                            // default hour ranges are kept under rule id 0
                            wfCalRuleDef = new WFCalRuleDef(processDefId, 
                                    calId, calRuleId, calRuleName, calDate, 
                                    occurrence, workingMode, dayOfWeek, 
                                    wef, '\u0000');
                            
                            calRuleList.add(wfCalRuleDef);
                        }

                        wfCalHourDef = new WFCalHourDef(processDefId, calId, 
                                calRuleId, rangeId, startTime, endTime, 
                                '\u0000');
                        
                        wfCalRuleDef.addCalHourRange(wfCalHourDef);
                    }

                    count = wfXMLParser.getNoOfFields("CalRule", 0, 
                            Integer.MAX_VALUE);

                    startIndex = 0;
                    endIndex = 0;

                    for (int i = 0; i < count; i++) {
                        startIndex = wfXMLParser.getStartIndex("CalRule", 
                                endIndex, Integer.MAX_VALUE);
                        
                        endIndex = wfXMLParser.getEndIndex("CalRule", 
                                startIndex, Integer.MAX_VALUE);

                        calRuleId++;
                        calRuleName = wfXMLParser.getValueOf("CalRuleName", 
                                startIndex, endIndex);
                        
                        calDate = wfXMLParser.getValueOf("CalDate", 
                                startIndex, endIndex);
                        
                        tempVal = wfXMLParser.getValueOf("Occurrence", 
                                startIndex, endIndex);
                        
                        if (tempVal != null && tempVal.length() > 0) {
                            occurrence = Integer.parseInt(tempVal);
                        }
                        
                        workingMode = wfXMLParser.getValueOf("WorkingMode", 
                                startIndex, endIndex);
                        
                        tempVal = wfXMLParser.getValueOf("DayOfWeek", 
                                startIndex, endIndex);
                        
                        if (tempVal != null && tempVal.length() > 0) {
                            dayOfWeek = Integer.parseInt(tempVal);
                        }

                        wef = wfXMLParser.getValueOf("WEF", startIndex, endIndex);
                        nestedCount = wfXMLParser.getNoOfFields("HourRange", 
                                startIndex, endIndex);
                        nestStartIndex = startIndex;
                        nestEndIndex = startIndex;

                        wfCalRuleDef = new WFCalRuleDef(processDefId, calId, 
                                calRuleId, calRuleName, calDate, occurrence, 
                                workingMode, dayOfWeek, wef, operation);

                        for (int j = 0; j < nestedCount; j++) {
                            nestStartIndex = wfXMLParser.getStartIndex("HourRange", 
                                    nestEndIndex, endIndex);
                            
                            nestEndIndex = wfXMLParser.getEndIndex("HourRange", 
                                    nestStartIndex, endIndex);

                            tempVal = wfXMLParser.getValueOf("StartTime", 
                                    nestStartIndex, nestEndIndex);
                            
                            if (tempVal != null && tempVal.length() > 0) {
                                startTime = Integer.parseInt(tempVal);
                            }
                            
                            tempVal = wfXMLParser.getValueOf("EndTime", 
                                    nestStartIndex, nestEndIndex);
                            
                            if (tempVal != null && tempVal.length() > 0) {
                                endTime = Integer.parseInt(tempVal);
                            }

                            wfCalHourDef = new WFCalHourDef(processDefId, 
                                    calId, calRuleId, rangeId, startTime, 
                                    endTime, operation);
                            
                            wfCalRuleDef.addCalHourRange(wfCalHourDef);
                        }

                        calRuleList.add(wfCalRuleDef);
                    }

                    st = con.createStatement();

                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }
                    
                    st.addBatch("Insert into WFCalDefTable values (" + 
                        processDefId + ", " + calId + ", " + 
                        WFSUtil.TO_STRING(calName, true, wfAssocEngine) + ", " + 
                        530 + "," + 
                        WFSUtil.getDate(wfAssocEngine) + ", " + 
                        WFSUtil.TO_STRING(cgComment, true, wfAssocEngine) + ")");

                    if (calRuleList.size() > 0) {
                        Iterator itr = calRuleList.iterator();
                        while (itr.hasNext()) {
                            wfCalRuleDef = (WFCalRuleDef) itr.next();

                            if (wfCalRuleDef.calRuleId != 0) {
                                st.addBatch("Insert into WFCalRuleDefTable values (" + 
                                      wfCalRuleDef.processDefId + ", " + 
                                      wfCalRuleDef.calId + ", " + 
                                      wfCalRuleDef.calRuleId + " , " + 
                                      WFSUtil.TO_STRING(wfCalRuleDef.def, true, 
                                              wfAssocEngine) + " , " + 
                                      WFSUtil.TO_DATE(wfCalRuleDef.calDate, true, 
                                          wfAssocEngine) + " , " + 
                                      wfCalRuleDef.occurrence + ", " + 
                                      WFSUtil.TO_STRING(wfCalRuleDef.workingMode, 
                                          true, wfAssocEngine) + " , " + 
                                      wfCalRuleDef.dayOfWeek + ", " + 
                                      WFSUtil.TO_DATE(wfCalRuleDef.wEF, true, 
                                          wfAssocEngine) + " ) ");
                            }

                            if (wfCalRuleDef.rangeList != null) {
                                Iterator hourItr = wfCalRuleDef.rangeList.iterator();
                                
                                while (hourItr.hasNext()) {
                                    wfCalHourDef = (WFCalHourDef) hourItr.next();
                                    st.addBatch("INSERT INTO WFCalHourDefTable Select " + 
                                          wfCalHourDef.processDefId + ", " + 
                                          wfCalHourDef.calId + ", " + 
                                          wfCalHourDef.calRuleId + ", " + 
                                          WFSUtil.isnull("max(rangeId) + 1", "1", 
                                                  wfAssocEngine) + ", " + 
                                          wfCalHourDef.startTime + ", " + 
                                          wfCalHourDef.endTime + 
                                          " FROM WFCalHourDefTable" + 
                                          " Where processdefId = " + 
                                          wfCalHourDef.processDefId + 
                                          " AND calId = " + wfCalHourDef.calId + 
                                          " AND calRuleId = " + 
                                          wfCalHourDef.calRuleId);
                                }
                            }
                        }

                        st.addBatch(
                            "Update ProcessDefTable set lastModifiedOn = " + 
                            WFSUtil.getDate(wfAssocEngine) + 
                            " Where processDefId = " + cgProcessDefId);
                    }

                    int[] res = st.executeBatch();
                    
                    for (int i = 0; i < res.length; i++) {
                        if (res[i] < 0) {
                        }
                    }

                    if (!con.getAutoCommit()) {
                        con.commit();
                        con.setAutoCommit(true);
                    }
                    
                    WFSUtil.genAdminLog(engineName, con, 
                        107, processDefId, 0, 
                        null, wfAssocUser.getid(), wfAssocUser.getname(), 
                        calId, calName, null, null);
                    
                    WFTMSUtil.genRequestId(engineName, con, 
                            107, "", "P", 
                            processDefId, actionComments, reqXmlParser, 
                            wfAssocUser);

                    // drop the cached calendar so that it is reloaded
                    WFCalUtil.getSharedInstance().getCalCollection().removeCalendar(
                            processDefId, calId);

                    if (st != null) {
                        st.clearBatch();
                        st.close();
                        st = null;
                    }
                } else {
                    mainCode = 11;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            }

            if (mainCode == 0) {
                out = new StringBuffer(500);
                out.append(gen.createOutputFile("WFAddCalendar"));
                out.append("<Exception>\n");
                out.append("<MainCode>0</MainCode>\n");
                out.append("</Exception>\n");
                out.append("<CalendarId>");
                out.append(calId);
                out.append("</CalendarId>\n");
                out.append(gen.closeOutputFile("WFAddCalendar"));
            }
        } catch (SQLException s) {
            WFSUtil.printErr(engineName, "", s);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (s.getErrorCode() == 0) {
                if (s.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(s.getSQLState()).getMessage() + 
                        "(SQL State : " + s.getSQLState() + ")";
                }
            } else {
                descr = s.getMessage();
            }
        } catch (NumberFormatException n) {
            WFSUtil.printErr(engineName, "", n);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
            WFSUtil.printErr(engineName, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
            WFSUtil.printErr(engineName, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }

            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }
            
            try {
                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (st != null) {
                    st.close();
                    st = null;
                }
            } catch (Exception e) {
            }

            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, 
                        descr);
            }
        }

        return out.toString();
    }
    
    /**
     * This method is to associate a calendar with another process, activity, 
     * or to dissociate a calendar from an activity
     * @param con Connection object
     * @param wfXMLParser WFXMLParser object with input XML
     * @return String
     * @exception JTSException
     * @exception WFSException
     */
    public String WFAssociateCalendar(Connection con, XMLParser wfXMLParser, 
            XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer out = new StringBuffer(500);
        PreparedStatement pstmt = null;
        ResultSet pResultSet = null;
        PreparedStatement pstmt1 = null;
        ResultSet pResultSet1 = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        XMLParser reqXMLParser = new XMLParser();
        reqXMLParser.setInputXML(wfXMLParser.toString());
        String engineName = "";

        try {
            int assocCalId = 0;
            String calName = null;
            String array = null;
            ArrayList arrayList = new ArrayList();
            int wfAssocSessionId = wfXMLParser.getIntOf("SessionId", 0, 
                    false);
            engineName = wfXMLParser.getValueOf("EngineName", "", false);
            int wfAssocProcessDefId = wfXMLParser.getIntOf("ProcessDefId", -1, 
                    false);
            int wfAssocAssocProcessDefID = wfXMLParser.getIntOf("AssocProcessDefId", 
                    -1, false);
            int calId = wfXMLParser.getIntOf("CalendarId", 1, false);
            int wfAssocActivityId = wfXMLParser.getIntOf("ActivityId", 0, 
                    false);
            String wfAssocCalType = wfXMLParser.getValueOf("CalendarType", "", 
                    false);
            String disassociateFlag = wfXMLParser.getValueOf("DisassociateActivityFlag", 
                    "", false);
            wfXMLParser.getValueOf("ActionComments", "", 
                    true);
            int dbType = ServerProperty.getReference().getDBType(engineName);

            WFParticipant wfAssocUser = WFSUtil.WFCheckSession(con, 
                    wfAssocSessionId);

            if (wfAssocUser != null) {
                if ((wfAssocProcessDefId <= 0) || 
                        (wfAssocAssocProcessDefID <= 0)) {
                    throw new WFSException(400, 
                        802, 
                        "TEMPORARY", WFSErrorMsg.getMessage(400), 
                        "Invalid ProcessDef Id");
                }
                
                if (calId <= 0) {
                    throw new WFSException(400, 
                        802, 
                        "TEMPORARY", WFSErrorMsg.getMessage(400), 
                        "Invalid Calendar Id");
                }
    
                pstmt = con.prepareStatement(
                        "select processdefid, calid, CalName from WFCalDefTable " + 
                        WFSUtil.getTableLockHintStr(dbType) + 
                        " where ProcessDefId=? and CalId= ?");
                pstmt.setInt(1, wfAssocAssocProcessDefID);

                pstmt.setInt(2, calId);

                pResultSet = pstmt.executeQuery();

                if ((pResultSet != null) && pResultSet.next()) {
                    calName = pResultSet.getString("CalName");
                } else {
                    throw new WFSException(400, 
                        802, "TEMPORARY", 
                        WFSErrorMsg.getMessage(400), "Calendar does not exist.");
                }

                pResultSet.close();
                pResultSet = null;
                pstmt.close();
                pstmt = con.prepareStatement(
                        "select max(CalId) as CalId from wfcaldeftable where processdefid=? ");
                pstmt.setInt(1, wfAssocProcessDefId);

                pResultSet1 = pstmt.executeQuery();

                if (pResultSet1.next()) {
                    if (pResultSet1.getString("CalId") == null) {
                        assocCalId = 1;
                    } else if (pResultSet1.getInt("CalId") == calId) {
                        assocCalId = calId;
                    } else {
                        assocCalId = pResultSet1.getInt("CalId") + 1;
                    }
                }

                if (pResultSet1 != null) {
                    pResultSet1.close();
                    pResultSet1 = null;
                }

                if (con.getAutoCommit()) {
                    con.setAutoCommit(false);
                }

                pstmt.close();
                pstmt = con.prepareStatement(
                        "select processdefid, calid, CalName from WFCalDefTable " + 
                        WFSUtil.getTableLockHintStr(dbType) + 
                        " where ProcessDefId=?");
                pstmt.setInt(1, wfAssocProcessDefId);

                pResultSet1 = pstmt.executeQuery();

                if ((pResultSet1 != null) && pResultSet1.next()) {
                    if (wfAssocProcessDefId != wfAssocAssocProcessDefID) {
                        do {
                            array = pResultSet1.getString("CalName");
                            arrayList.add(array);
                            if (array != null && array.equals(calName)) {
                                assocCalId = pResultSet1.getInt("calid");
                            }
                        } while (pResultSet1.next());

                        // copy the calendar only if no calendar of that name exists yet
                        if (!arrayList.contains(calName)) {
                            pstmt.close();
                            pstmt = con.prepareStatement("insert into wfcaldeftable ( "
                                            + " Processdefid, Calid, CalName, GMTdiff, Lastmodifiedon, Comments)" + 
                                            " select ? ProcessDefId, ? CalId ,CalName, GMTdiff," + 
                                            WFSUtil.getDate(dbType) + 
                                            " , comments from wfcaldeftable" + 
                                            " where processdefid= ? and CalId = ?");
                            pstmt.setInt(1, wfAssocProcessDefId);

                            pstmt.setInt(2, assocCalId);

                            pstmt.setInt(3, wfAssocAssocProcessDefID);

                            pstmt.setInt(4, calId);

                            pstmt.execute();
                        }

                        if (pResultSet != null) {
                            pResultSet.close();
                            pResultSet = null;
                        }
                        
                        if (pResultSet1 != null) {
                            pResultSet1.close();
                            pResultSet1 = null;
                        }
                    } else {
                        assocCalId = calId;
                        while ((pResultSet != null) && pResultSet.next()) {
                            if (pResultSet.getInt("calid") != calId) {
                                pstmt.close();
                                pstmt = con.prepareStatement("insert into wfcaldeftable ( "
                                        		+ " Processdefid, Calid, CalName, GMTdiff, Lastmodifiedon, Comments)" + 
                                          " select ? ProcessDefId, ? CalId ,CalName, GMTdiff," + 
                                          WFSUtil.getDate(dbType) + 
                                          " , comments from wfcaldeftable" + 
                                          " where processdefid= ? and CalId = ?");
                                pstmt.setInt(1, wfAssocProcessDefId);
                                
                                pstmt.setInt(2, assocCalId);
                                pstmt.setInt(3, wfAssocAssocProcessDefID);
                                pstmt.setInt(4, calId);
                                pstmt.execute();

                                if (pResultSet != null) {
                                    pResultSet.close();
                                    pResultSet = null;
                                }
                                
                                if (pResultSet1 != null) {
                                    pResultSet1.close();
                                    pResultSet1 = null;
                                }
                            }
                        }
                    }
                } else {
                    pstmt.close();
                    pstmt = con.prepareStatement(
                            "insert into wfcaldeftable ( " + 
                            " Processdefid, Calid, CalName, GMTdiff, Lastmodifiedon, Comments)" + 
                            " select ? ProcessDefId, ? CalId ,CalName, GMTdiff," + 
                            WFSUtil.getDate(dbType) + 
                            " , comments from wfcaldeftable" + 
                            " where processdefid= ? and CalId = ?");
                    pstmt.setInt(1, wfAssocProcessDefId);
                    pstmt.setInt(2, assocCalId);
                    pstmt.setInt(3, wfAssocAssocProcessDefID);
                    pstmt.setInt(4, calId);
                    pstmt.execute();

                    if (pResultSet != null) {
                        pResultSet.close();
                        pResultSet = null;
                    }
                }

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

                pstmt = con.prepareStatement(
                        "select ActivityId from WFCalendarAssocTable " + 
                        WFSUtil.getTableLockHintStr(dbType) + 
                        " where ProcessDefId=? and activityid= ?");
                pstmt.setInt(1, wfAssocProcessDefId);

                pstmt.setInt(2, wfAssocActivityId);

                pResultSet = pstmt.executeQuery();

                if ((pResultSet != null) && pResultSet.next()) {
                    // activity exists
                    pstmt.close();
                    pstmt = con.prepareStatement(
                            "update WFCalendarAssocTable set CalId=?, CalType=? " + 
                            "where ProcessDefId=? and ActivityId=?");
                    pstmt.setInt(1, assocCalId);

                    pstmt.setString(2, wfAssocCalType);

                    pstmt.setInt(3, wfAssocProcessDefId);

                    pstmt.setInt(4, wfAssocActivityId);

                    pstmt.execute();
                } else {
                    pstmt.close();
                    pstmt = con.prepareStatement(
                            "insert into WFCalendarAssocTable (CalId, ProcessDefId"
                                    + ", ActivityId, CalType)" + 
                            " values (?,?,?,?)");
                    pstmt.setInt(1, assocCalId);

                    pstmt.setInt(2, wfAssocProcessDefId);

                    pstmt.setInt(3, wfAssocActivityId);

                    pstmt.setString(4, wfAssocCalType);

                    pstmt.execute();
                }

                if (wfAssocCalType.equalsIgnoreCase("G")) {
                    pstmt.close();
                    pstmt = con.prepareStatement(
                            "update WFCalendarAssocTable set CalId=? where ProcessDefId=? and " + 
                            "ActivityId= 0");
                    pstmt.setInt(1, assocCalId);

                    pstmt.setInt(2, wfAssocProcessDefId);

                    pstmt.execute();
                }

                if (disassociateFlag.equalsIgnoreCase("Y")) {
                    pstmt.close();
                    pstmt = con.prepareStatement(
                            "delete from WFCalendarAssocTable where ProcessDefId=? and " + 
                            "ActivityId= ? and CalId= ?");
                    pstmt.setInt(1, wfAssocProcessDefId);

                    pstmt.setInt(2, wfAssocActivityId);

                    pstmt.setInt(3, assocCalId);

                    pstmt.execute();
                }

                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                
                if (pstmt1 != null) {
                    pstmt1.close();
                    pstmt1 = null;
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (!con.getAutoCommit()) {
                con.commit();
                con.setAutoCommit(true);
            }
            
            if (wfAssocUser != null) {
                WFSUtil.genAdminLog(engineName, con, 
                    111, wfAssocProcessDefId, 0, 
                    null, wfAssocUser.getid(), wfAssocUser.getname(), 
                    calId, calName, null, null);
            }
            
            if (mainCode == 0) {
            	out.append(gen.createOutputFile("WFAssociateCalendar"));
                out.append("<Exception>\n");
                out.append("<MainCode>0</MainCode>\n");
                out.append("</Exception>\n");
                out.append(gen.writeValueOf("ProcessDefId", 
                        String.valueOf(wfAssocProcessDefId)));
                
                out.append(gen.writeValueOf("CalendarId", 
                        String.valueOf(assocCalId)));
                
                out.append(gen.closeOutputFile("WFAssociateCalendar"));
            }
        } catch (SQLException s) {
            WFSUtil.printErr(engineName, "", s);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";

            if (s.getErrorCode() == 0) {
                if (s.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(s.getSQLState()).getMessage() + 
                        "(SQL State : " + s.getSQLState() + ")";
                }
            } else {
                descr = s.getMessage();
            }
        } catch (NumberFormatException n) {
            WFSUtil.printErr(engineName, "", n);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = n.toString();
        } catch (NullPointerException u) {
            WFSUtil.printErr(engineName, "", u);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = u.toString();
        } catch (JTSException j) {
            WFSUtil.printErr(engineName, "", j);
            mainCode = 400;
            subCode = j.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = j.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engineName, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }
            
            try {
                if (pResultSet != null) {
                    pResultSet.close();
                    pResultSet = null;
                }
            } catch (Exception e) {
            }

            try {
                if (pResultSet1 != null) {
                    pResultSet1.close();
                    pResultSet1 = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (pstmt1 != null) {
                    pstmt1.close();
                    pstmt1 = null;
                }
            } catch (Exception e) {
            }
            
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, 
                        descr);
            }
        }

        return out.toString();
    }
    
    static class WFCalRuleDef {
        int processDefId = 0;
        int calId = 0;
        private int calRuleId = 0;
        String def = null;
        String calDate = null;
        int occurrence = 0;
        String workingMode = null;
        int dayOfWeek = 0;
        String wEF = null;
        char operation = '\u0000';
        ArrayList rangeList = null;
        
        WFCalRuleDef(int processDefId, int calId, int calRuleId, 
                String def, String calDate, int occurrence, String workingMode, 
                int dayOfWeek, String wEF, char operation) {
            this.processDefId = processDefId;
            this.calId = calId;
            this.calRuleId = calRuleId;
            this.def = def;
            this.calDate = calDate;
            this.occurrence = occurrence;
            this.workingMode = workingMode;
            this.dayOfWeek = dayOfWeek;
            this.wEF = wEF;
            this.operation = operation;
        }

        void addCalHourRange(WFCalHourDef wfCalHourDef) {
            if (rangeList == null) {
                rangeList = new ArrayList();
            }

            rangeList.add(wfCalHourDef);
        }

        // also moves the rule's hour ranges to the new rule id
        void setCalRuleId(int newCalRuleId) {
            Iterator itr;
            WFCalHourDef wfCalHourDef = null;
            calRuleId = newCalRuleId;

            if (rangeList != null) {
                itr = rangeList.iterator();

                while (itr.hasNext()) {
                    wfCalHourDef = (WFCalHourDef) itr.next();
                    wfCalHourDef.calRuleId = newCalRuleId;
                }
            }
        }

        String getQuery() {
            StringBuffer query = new StringBuffer(50);
            return query.toString();
        }
    }

    static class WFCalHourDef {
        int processDefId = 0;
        int calId = 0;
        int calRuleId = 0;
        int rangeId = 0;
        int startTime = 0;
        int endTime = 0;
        char operation = '\u0000';

        WFCalHourDef(int processDefId, int calId, int calRuleId, int rangeId, 
        		int startTime, int endTime, char operation) {
            this.processDefId = processDefId;
            this.calId = calId;
            this.calRuleId = calRuleId;
            this.rangeId = rangeId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.operation = operation;
        }
    }
}
