/*
 * Dispatches workflow-server integration requests to one of five handlers, chosen by the "Option"
 * value in the input XML. The handlers read the JMS publish settings for an activity, read the
 * subscribe mappings for a destination, hand out the next queued JMS message after acknowledging
 * the previous one, and read or write per-process connection rows in WFSAPConnectTable. Each
 * handler checks the session before it touches data, builds its reply through the shared
 * XMLGenerator, and keeps JDBC resources in locals that a finally block closes. The three JMS
 * handlers report failure by throwing WFSException, while the two connect-data handlers write the
 * error into the returned XML. No state lives in fields; everything flows through the Connection,
 * parser and generator arguments.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.txn.wapi.WMUser;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.sapconnector.WFSAPConnectData;
import com.garlevel.omni.util.sapconnector.CyteRiaUtil;
import com.garlevel.omni.wf.util.misc.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve requests on different connections; all per-request
 * state is kept in method locals.
 */
public class WFIntegration extends NGOServerInterface  {
    /**
     * Routes on an exact, case-sensitive match of Option, read with an empty default. Any other
     * value, including a missing Option, returns an error reply with code 105 and type TEMPORARY
     * instead of throwing.
     */
    public String execute( Connection con, XMLParser parser, XMLGenerator gen ) throws JTSException, WFSException {
        String option = parser.getValueOf( "Option", "", false );
        String outputXml = null;
        if( option.equals( "WFGetNextJMSMessage" ) )
            outputXml = WFGetNextJMSMessage( con, parser, gen );
        else if( option.equals( "WFGetPublishActivityProperties" ) )
            outputXml = WFGetPublishActivityProperties( con, parser, gen );
        else if( option.equals( "WFGetSubscribeActivityProperties" ) )
            outputXml = WFGetSubscribeActivityProperties( con, parser, gen );
        else if ( option.equals("WFGetSAPConnectData"))
            outputXml = WFGetSAPConnectData(con, parser, gen);
        else if ( option.equals("WFSetSAPConnectData"))
            outputXml = WFSetSAPConnectData(con, parser, gen);
        else
            outputXml = gen.writeError( "WFIntegration",
                    105, 0,
                    "TEMPORARY", WFSErrorMsg.getMessage( 105 ), null );
        return outputXml;
    }

    /**
     * Returns the destination and message template bound to one ProcessDefinitionID and ActivityId
     * pair. Only the first matching row is used, and when no row matches the reply is still a
     * success that carries no values. An invalid session or any caught failure is raised as
     * WFSException only after the finally block has closed the statement.
     */
    private String WFGetPublishActivityProperties( Connection con, XMLParser parser, XMLGenerator gen )
            throws JTSException, WFSException {
        // Starts empty so the final toString is defined, though on success it is replaced by the
        // full reply and on failure the finally block throws before it is returned.
        StringBuffer outputXML = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // A mainCode of 0 means success. Every failure path sets it to a nonzero value, and the
        // finally block turns any nonzero value into a WFSException.
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        // Starts as an empty string rather than null, so the catch blocks can pass it to printErr
        // even when parsing fails before EngineName is read.
        String engine = "";
        try {
            StringBuffer query = new StringBuffer( 200 );
            StringBuffer tempXml = new StringBuffer( 100 );
            engine = parser.getValueOf("EngineName");
            // A missing SessionId, ProcessDefinitionID or ActivityId becomes 0. Session 0 then
            // depends on WFCheckSession to reject it, and ids of 0 simply match no rows.
            int sessionID = parser.getIntOf( "SessionId", 0, false );
            int processDefId = parser.getIntOf( "ProcessDefinitionID", 0, false );
            int activityId = parser.getIntOf( "ActivityId", 0, false );
            // The database type steers how getBIGData reads the Template column for this engine's
            // database.
            int dbType = ServerProperty.getReference().getDBType(engine);
            // A null participant means the session is not valid, which leads to main code 11 and
            // no query.
            WFParticipant user = WFSUtil.WFCheckSession( con, sessionID );
            if( user != null ) {
                query.append("SELECT WFJMSDestInfo.appServerIP, WFJMSDestInfo.appServerPort, WFJMSDestInfo.appServerType, ");
                query.append("WFJMSDestInfo.jmsDestName, WFJMSDestInfo.jmsDestType, WFJMSPublishTable.Template FROM ");
                
                query.append("WFJMSPublishTable, WFJMSDestInfo ");
                // The publish row is joined to its destination on destinationId. The process and
                // activity ids are bound as parameters below, not concatenated into the query
                // text.
                query.append("WHERE  WFJMSDestInfo.destinationId = WFJMSPublishTable.destinationId ");
                query.append("and WFJMSPublishTable.PROCESSDEFID = ? and WFJMSPublishTable.ACTIVITYID = ? ");
                pstmt = con.prepareStatement( query.toString());
                pstmt.setInt( 1, processDefId );
                pstmt.setInt( 2, activityId );
                pstmt.execute();
                rs = pstmt.getResultSet();
                if( rs != null ) {
                    // An if rather than a loop, so when several publish rows match, all but the
                    // first are ignored.
                    if ( rs.next() ) {
                        tempXml.append(gen.writeValueOf("IPAddress", rs.getString("appServerIP")));
                        int portId = rs.getInt("appServerPort");
                        // getInt returns 0 for a SQL NULL port, so a missing port is reported as
                        // "0" rather than omitted.
                        tempXml.append(gen.writeValueOf("PortId", String.valueOf(portId)));
                        tempXml.append(gen.writeValueOf("ApplicationServerName",rs.getString("appServerType")));
                        tempXml.append(gen.writeValueOf("DestinationName",rs.getString("jmsDestName")));
                        tempXml.append(gen.writeValueOf("DestinationType",rs.getString("jmsDestType")));
                        // CacheTime is the process's last-modified time taken from the shared
                        // CachedObjectCollection for this engine. It uses a 24-hour pattern with
                        // the US locale so the digits and separators do not vary with the server
                        // locale.
                        tempXml.append(gen.writeValueOf("CacheTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, processDefId))));
                        // The template is a large column, so it is read through getBIGData with
                        // the open connection and result set. The text comes back as the first
                        // element of the returned array.
                        Object[] obj = WFSUtil.getBIGData( con, rs, "Template", dbType, null );
                        String sTemplate = (String) obj[0];
                        tempXml.append(gen.writeValueOf("MessageTemplate",sTemplate));
                    }
                    // Closing here and setting the references to null keeps the finally block from
                    // closing the same objects a second time.
                    if(rs != null) { rs.close(); rs = null; }
                    if(pstmt != null) { pstmt.close(); pstmt = null; }
                }
            } else {
                // Code 11 marks an invalid session. The subject and description are looked up from
                // the main code and the sub code 0.
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage( mainCode );
                descr = WFSErrorMsg.getMessage( subCode );
                errType = "TEMPORARY";
            }
            // The reply is only assembled on success. It is made of the generator's opening
            // element, a literal Exception block with MainCode 0, the collected values, then the
            // closing element.
            if( mainCode == 0 ) {
                outputXML = new StringBuffer( 500 );
                outputXML.append( gen.createOutputFile( "WFGetPublishActivityProperties" ));
                outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
                outputXML.append( tempXml );
                outputXML.append( gen.closeOutputFile( "WFGetPublishActivityProperties" ));
            }
        } //end try
        catch( SQLException e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "FATAL";
            if ( e.getErrorCode() == 0 ) {
                if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
                    descr = (new JTSSQLError( e.getSQLState() )).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch ( Exception e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch ( Error e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            // The close failures are swallowed on purpose, so that cleanup cannot hide the main
            // result or the error about to be thrown.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignored) {} // No need to handle
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {}// No need to handle
            // Throwing from inside finally, after both resources are released, means every error
            // path leaves no open statement or result set.
            if ( mainCode != 0 )
                throw new WFSException( mainCode, subCode, errType, subject, descr );
        }
        return outputXML.toString();
    }

    /**
     * Lists every subscribe mapping registered for one JMS destination name, grouped by process
     * and activity. Each mapping carries seven values, and they are written back out in a fixed
     * order.
     */
    private String WFGetSubscribeActivityProperties( Connection con, XMLParser parser, XMLGenerator gen )
            throws JTSException, WFSException {
        StringBuffer outputXML = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        String engine = "";
        try {
            StringBuffer query = new StringBuffer( 200 );
            StringBuffer tempXml = new StringBuffer( 100 );
            engine = parser.getValueOf("EngineName");
            int sessionID = parser.getIntOf( "SessionId", 0, false );
            // Keyed by "procDefId#activityId". For example, process 12 with activity 3 gives the
            // key "12#3". Each value is a list of seven-element mapping lists.
            HashMap prop = new HashMap();
            // A missing DestinationName becomes an empty string, which is bound as the filter and
            // normally matches no destination.
            String jmsDestination = parser.getValueOf( "DestinationName", "", false );
            int dbType = ServerProperty.getReference().getDBType(engine);
            WFParticipant user = WFSUtil.WFCheckSession( con, sessionID );
            if( user != null ) {
                query.append( " SELECT WFJMSSubscribeTable.processDefId, WFJMSSubscribeTable.activityId, WFJMSSubscribeTable.extParamName, " );
                query.append( " WFJMSSubscribeTable.processVariableName, WFJMSSubscribeTable.variableProperty, " );
                query.append( " WFJMSSubscribeTable.VariableId, WFJMSSubscribeTable.VarFieldId, " );
                query.append( " VARMAPPINGTABLE.VariableType, VARMAPPINGTABLE.VariableScope " );
                // The ON clause includes varFieldid = 0, so only mappings whose VarFieldId is 0
                // can pick up VariableType and VariableScope. All other rows get NULLs, which are
                // defaulted below.
                query.append( " FROM WFJMSDestInfo, WFJMSSubscribeTable LEFT OUTER JOIN VARMAPPINGTABLE ON " );
                query.append( " WFJMSSubscribeTable.ProcessDefId = VARMAPPINGTABLE.ProcessDefId AND " );
                query.append( " WFJMSSubscribeTable.variableid = VARMAPPINGTABLE.variableid AND WFJMSSubscribeTable.varFieldid = 0 " );
                query.append( " WHERE  WFJMSSubscribeTable.destinationId = WFJMSDestInfo.destinationId AND WFJMSDestInfo.JMSDestName = ? " );
                pstmt = con.prepareStatement( query.toString() );
                // DB_SetString binds the destination name in a way that depends on the database
                // type.
                WFSUtil.DB_SetString( 1, jmsDestination, pstmt, dbType );
                pstmt.execute();
                rs = pstmt.getResultSet();
                if( rs != null ) {
                    while ( rs.next() ) {
                        int procDefId = rs.getInt( "processDefId" );
                        int activityId = rs.getInt( "activityId");
                        String extParamName = rs.getString( "extParamName" );
                        String queueVarName = rs.getString( "processVariableName" );
                        String varProp = rs.getString( "variableProperty" );
                        String varType = rs.getString( "VariableType" );
                        // A mapping without a VARMAPPINGTABLE match reports data type "0".
                        if( varType == null ) {
                            varType = "0";
                        }
                        String varScope = rs.getString( "VariableScope" );
                        if( varScope == null ) {
                            // Scope defaults to "I" under the same missing-join condition.
                            varScope = "I";
                        }
                        String variableId = rs.getString( "VariableId" );
                        String varFieldId = rs.getString( "VarFieldId" );
                        // The position of each entry matters: indexes 0 to 6 are read back by
                        // number when the XML is written, so adding or reordering entries here
                        // must be mirrored below.
                        ArrayList mappings = new ArrayList();
                        mappings.add( extParamName );
                        mappings.add( queueVarName );
                        mappings.add( varProp );
                        mappings.add( varType );
                        mappings.add( varScope );
                        mappings.add( variableId );
                        mappings.add( varFieldId );
                        // Rows that share a process and activity go into the same list, in query
                        // order. The first row for a key creates the list and registers it in the
                        // map.
                        ArrayList mapListing = (ArrayList)prop.get( "" + procDefId +"#" + activityId );
                        if( mapListing == null ) {
                            mapListing = new ArrayList();
                            prop.put( "" + procDefId +"#" + activityId, mapListing );
                        }
                        mapListing.add( mappings );
                    }
                    if(rs != null) { rs.close(); rs = null; }
                    if(pstmt != null) { pstmt.close(); pstmt = null; }
                }
                // HashMap iteration order is unspecified, so the Process elements need not follow
                // the order the rows were returned in.
                Iterator iter = prop.entrySet().iterator();
                boolean bProcessAppended = false;
                // The Processes wrapper is opened only when at least one group exists, and the
                // flag closes it to match. An empty result therefore produces no wrapper at all.
                if (iter.hasNext()) {
                    tempXml.append("<Processes>");
                    bProcessAppended = true;
                }
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String procIdActId = (String)entry.getKey();
                    tempXml.append("<Process>");
                    // The key is split on its first '#'. For "12#3", indexOf gives 2, so
                    // ProcessDefId is "12" and ActivityId is substring(3), which is "3".
                    tempXml.append(gen.writeValueOf("ProcessDefId", procIdActId.substring(0, procIdActId.indexOf("#"))));
                    tempXml.append(gen.writeValueOf("ActivityId", procIdActId.substring(procIdActId.indexOf("#") + 1)));
                    ArrayList mapListing = (ArrayList)entry.getValue();
                    // Every value put into the map is a new list, so this check always passes for
                    // entries built above.
                    if( mapListing != null ) {
                        int mapCount = mapListing.size();
                        tempXml.append("<Mappings>");
                        for( int counter = 0; counter < mapCount; ++counter ) {
                            tempXml.append("<Mapping>"); 
                            tempXml.append(gen.writeValueOf("ExternalVariableName", (String)((ArrayList)mapListing.get( counter )).get( 0 )));
                            tempXml.append(gen.writeValueOf("QueueVariableName",(String)((ArrayList)mapListing.get( counter )).get( 1 )));
                            tempXml.append(gen.writeValueOf("VariableProperty",(String)((ArrayList)mapListing.get( counter )).get( 2 )));
                            tempXml.append(gen.writeValueOf("DataType",(String)((ArrayList)mapListing.get( counter )).get( 3 )));
                            tempXml.append(gen.writeValueOf("VariableScope",(String)((ArrayList)mapListing.get( counter )).get( 4 )));
                            tempXml.append(gen.writeValueOf("VariableId",(String)((ArrayList)mapListing.get( counter )).get( 5 )));
                            tempXml.append(gen.writeValueOf("VarFieldId",(String)((ArrayList)mapListing.get( counter )).get( 6 )));
                            tempXml.append("</Mapping>");
                        }
                        tempXml.append("</Mappings>");
                    }
                    tempXml.append("</Process>");
                }
                if (bProcessAppended)
                    tempXml.append("</Processes>");
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage( mainCode );
                descr = WFSErrorMsg.getMessage( subCode );
                errType = "TEMPORARY";
            }
            if( mainCode == 0 ) {
                outputXML = new StringBuffer( 500 );
                outputXML.append( gen.createOutputFile( "WFGetSubscribeActivityProperties" ));
                outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
                outputXML.append( tempXml );
                outputXML.append( gen.closeOutputFile( "WFGetSubscribeActivityProperties" ));
            }
        } //end try
        catch( SQLException e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "FATAL";
            if ( e.getErrorCode() == 0 ) {
                if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
                    descr = (new JTSSQLError( e.getSQLState() )).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch ( Exception e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch ( Error e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignored) {} // No need to handle
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {}// No need to handle
            if ( mainCode != 0 )
                throw new WFSException( mainCode, subCode, errType, subject, descr );
        }
        return outputXML.toString();
    }

    /**
     * Acknowledges the previously delivered message, if the request names one, and then hands out
     * one message. It moves the message from WFJMSMESSAGETABLE into WFJMSMessageInProcessTable
     * inside a manual transaction. When none is waiting, it falls back to a message already in
     * process. The session id of the named CS process is always echoed back as CSSession, whether
     * or not a message is found.
     */
    private String WFGetNextJMSMessage( Connection con, XMLParser parser, XMLGenerator gen ) throws JTSException, WFSException {
        StringBuffer outputXML = new StringBuffer();
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null;
        String errType = "TEMPORARY";
        // Stays 0 when no CSName is given or no matching registration row exists, and that 0 is
        // what gets reported.
        int cssession = 0;
        String engine = "";
        try {
            String prevMsgStatus = null,prevMsgFailReason = null;
            StringBuffer query = new StringBuffer( 200 );
            StringBuffer tempXml = new StringBuffer( 100 );
            engine = parser.getValueOf("EngineName");
            String csName =  parser.getValueOf( "CSName" );
            int sessionID = parser.getIntOf( "SessionId", 0, false );
            // Defaults to 0, which means no previous message is acknowledged and the status fields
            // are not read.
            int prevMsgId = parser.getIntOf( "PrevMsgId", 0, true );
            if( prevMsgId > 0 )  {
                prevMsgStatus = parser.getValueOf( "PrevMsgStatus" );
                prevMsgFailReason  = parser.getValueOf( "PrevMsgFailReason" );
            }
            HashMap prop = new HashMap();
            int dbType = ServerProperty.getReference().getDBType(engine);
            int msgId = 0;
            String sMessage = "";
            String destName = null;
            Timestamp entryDateTime = null;
            String operationType = null;
            WFParticipant user = WFSUtil.WFCheckSession( con, sessionID );
            if( user != null ) {
                stmt = con.createStatement();
                // The CS session is taken from the first PSRegisterationTable row of type 'C' with
                // the trimmed name. The name is embedded as a literal through TO_STRING, quoted
                // for the database type.
                if(csName!=null && !csName.trim().equals("")) {                                   
                    rs = stmt.executeQuery(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName="+ WFSUtil.TO_STRING(csName.trim(),true,dbType));
                    if ( rs.next() ) {
                        cssession = rs.getInt( "SessionID" );
                    }
                    // The result set is closed but the variable is not cleared, because it is
                    // reassigned before the next use.
                    if(rs!=null) {                
                        rs.close();
                    }
                }
                // Status "S", matched case-insensitively after trimming, removes the previous
                // message from the in-process table. Status "F" moves it to the failed table. Any
                // other status leaves it where it is. A null status with a positive id throws a
                // NullPointerException, which is reported as 400/803.
                if( prevMsgId > 0 ) {
                    if( prevMsgStatus.trim().equalsIgnoreCase("S")) {
                        pstmt = con.prepareStatement( "Delete from WFJMSMessageInProcessTable where MessageId = ?" );
                        pstmt.setInt( 1, prevMsgId );
                        pstmt.executeUpdate();
                        if(pstmt != null) { pstmt.close(); pstmt = null; }
                    } else if( prevMsgStatus.trim().equalsIgnoreCase("F")) {
                        StringBuffer failQuery = new StringBuffer();
                        failQuery.append("Insert into WFJMSFailedMessageTable (MessageId, Message, Destination, EntryDateTime, Failuretime, FailureCause, OperationType) ");
                        // Copies the row with the database's current time as Failuretime and the
                        // supplied reason as FailureCause, keeping the original EntryDateTime and
                        // OperationType.
                        failQuery.append(" Select MessageId, Message, Destination, EntryDateTime, " + WFSUtil.getDate(dbType) +" as Failuretime, " + WFSUtil.TO_STRING(prevMsgFailReason,true,dbType) + " as FailureCause, OperationType from WFJMSMessageInProcessTable");
                        failQuery.append(" WHERE MessageId = ?");
                        pstmt = con.prepareStatement( failQuery.toString() );
                        pstmt.setInt( 1, prevMsgId );
                        int result = pstmt.executeUpdate();
                        if(pstmt != null) { pstmt.close(); pstmt = null; }
                        // The in-process row is deleted only when the copy inserted at least one
                        // row. If the id was not found, nothing is removed.
                        if( result > 0 ) {
                            pstmt = con.prepareStatement( "Delete from WFJMSMessageInProcessTable where MessageId = ?" );
                            pstmt.setInt( 1, prevMsgId );
                            result = pstmt.executeUpdate();
                            if(pstmt != null) { pstmt.close(); pstmt = null; }
                        }
                    }
                }
                // Selects at most one message whose EntryDateTime is not later than the database's
                // current time, so future-dated messages wait. The fetch prefix and suffix add row
                // limiting suited to dbType. There is no ORDER BY, so which eligible row comes
                // back is up to the database.
                query.append( "Select * from (Select " + WFSUtil.getFetchPrefixStr(dbType, 1) +
                              " MessageId, Message, Destination, EntryDateTime, OperationType from WFJMSMESSAGETABLE WHERE EntryDateTime <= " + 
                              WFSUtil.getDate(dbType) + ") A " + WFSUtil.getFetchSuffixStr(dbType, 1, " Where " ));
                pstmt = con.prepareStatement( query.toString() );
                pstmt.execute();
                rs = pstmt.getResultSet();
                // A message is waiting in the main table, so it is locked by moving it into the
                // in-process table before it is returned.
                if( rs != null && rs.next() ) {
                    msgId = rs.getInt( "MessageId" );
                    Object[] obj = WFSUtil.getBIGData( con, rs, "Message", dbType, null );
                    sMessage = (String) obj[0];
                    destName = rs.getString( "Destination" );
                    entryDateTime = rs.getTimestamp( "EntryDateTime" );
                    operationType = rs.getString( "OperationType" );
                    query = new StringBuffer();
                    query.append( "Insert into WFJMSMessageInProcessTable (MessageId, Message, Destination, LockedBy, EntryDateTime, LockedTime, OperationType )" );
                    // An insert-select copies the row and records the session user's name as
                    // LockedBy and the database time as LockedTime. The lock prefix adds a
                    // row-locking hint for dbType.
                    query.append( " Select MessageId, Message, Destination, " + WFSUtil.TO_STRING( user.getname(),true,dbType) + " as LockedBy, EntryDateTime, " + WFSUtil.getDate(dbType) + " as LockedTime, OperationType from WFJMSMESSAGETABLE " +
                                 WFSUtil.getLockPrefixStr(dbType) + " WHERE MessageId = " + msgId );
                    // Auto-commit is turned off so the copy and the delete commit together. If
                    // either fails, the finally block rolls back and the message stays in the main
                    // table.
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);                    
                    }                
                    int result = stmt.executeUpdate( query.toString() );
                    // Only when both the insert and the delete affect rows is the move committed
                    // and auto-commit restored. If the delete finds no row, the transaction is
                    // rolled back and the request is treated as having no message, with code 18.
                    if( result > 0 ) {
                        String delquery = "DELETE FROM WFJMSMESSAGETABLE WHERE MessageId = " +msgId;                          
                        result = stmt.executeUpdate( delquery );
                        if(result>0) {                            
                          if (!con.getAutoCommit()) { 
                            con.commit();
                            con.setAutoCommit( true );
                          }
                        } else {
                            if (!con.getAutoCommit()) {
                                con.rollback();
                                con.setAutoCommit(true);
                            }
                            mainCode = 18;   
                         
                        }
                    }                        
                } else {
                    // No eligible message is waiting. Instead, the first row already in the
                    // in-process table is returned as-is, without being locked again, and code 18
                    // is used only when that table is empty too.
                    if(rs != null) { rs.close(); rs = null; }
                    if(pstmt != null) { pstmt.close(); pstmt = null; }
                    query = new StringBuffer();
                    query.append("Select * from (Select " + WFSUtil.getFetchPrefixStr(dbType, 1) +
                                 " MessageId, Message, Destination, EntryDateTime, OperationType from WFJMSMESSAGEINPROCESSTABLE " +
                                 " ) A "		 + WFSUtil.getFetchSuffixStr(dbType, 1, " Where ") );

                    pstmt = con.prepareStatement(query.toString());
                    pstmt.execute();
                    rs = pstmt.getResultSet();
                    if( rs != null && rs.next() ) {
                        msgId = rs.getInt( "MessageId" );
                        Object[] obj = WFSUtil.getBIGData( con, rs, "Message", dbType, null );
                        sMessage = (String) obj[0];
                        destName = rs.getString( "Destination" );
                        entryDateTime = rs.getTimestamp( "EntryDateTime" );
                        operationType = rs.getString( "OperationType" );
                    } else
                        mainCode = 18;                            
                }
                // Shared cleanup for both branches, so the finally block finds nothing left to
                // close from these queries.
                if(rs != null) { rs.close(); rs = null; }
                if(pstmt != null) { pstmt.close(); pstmt = null; }
                if( mainCode == 0 ) {
                    tempXml.append(gen.writeValueOf("MessageId",String.valueOf(msgId)));
                    tempXml.append(gen.writeValueOf("Message",sMessage));
                    tempXml.append(gen.writeValueOf("DestinationName",destName));
                    // entryDateTime comes from a row read above. The formatting uses the same
                    // US-locale 24-hour pattern as CacheTime.
                    tempXml.append(gen.writeValueOf("EntryDateTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(entryDateTime)));
                    tempXml.append(gen.writeValueOf("OperationType",operationType));
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage( mainCode );
                descr = WFSErrorMsg.getMessage( subCode );
                errType = "TEMPORARY";
            }
            // In the success reply, CSSession comes before the message fields.
            if( mainCode == 0 ) {
                outputXML = new StringBuffer( 500 );
                outputXML.append( gen.createOutputFile( "WFGetNextJMSMessage" ));
                outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" );
                outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append( tempXml );
                outputXML.append( gen.closeOutputFile( "WFGetNextJMSMessage" ));
            }
            
            // Code 18 ("no message") is returned as XML, not thrown. The writeError output is cut
            // at its closing element, CSSession is appended, and the element is closed again.
            // mainCode is then reset to 0 so the finally block does not throw.
            if( mainCode == 18 ) {
                outputXML = new StringBuffer( 500 );
                outputXML.append(gen.writeError( "WFGetNextJMSMessage", 18, 0, "TEMPORARY",WFSErrorMsg.getMessage(18),""));
                // Deleting from the index of the closing tag to the end removes that tag and
                // anything after it, which leaves room to append CSSession inside the element.
                outputXML.delete(outputXML.indexOf("</WFGetNextJMSMessage_Output>"),outputXML.length());
                outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile( "WFGetNextJMSMessage" ));
                mainCode = 0;
            }
        } //end try
        catch( SQLException e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "FATAL";
            if ( e.getErrorCode() == 0 ) {
                if ( e.getSQLState().equalsIgnoreCase( "08S01" ) )
                    descr = (new JTSSQLError( e.getSQLState() )).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            } else {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (JTSException e) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch ( Exception e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch ( Error e ) {
            WFSUtil.printErr(engine, "",e );
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage( mainCode );
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                // If auto-commit is still off here, a move was started but not committed, for
                // example after an exception between the insert and the commit. Rolling back
                // undoes it and restores auto-commit before the connection goes back to the
                // caller.
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception ignored) {}// No need to handle
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignored) {} // No need to handle
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ignored) {} // No need to handle
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ignored) {}// No need to handle
            if ( mainCode != 0 )
                throw new WFSException( mainCode, subCode, errType, subject, descr );
        }
        return outputXML.toString();
    }
    
    /**
     * Reads the stored connection configuration rows for one process and, optionally, one
     * configuration. It never throws: the outcome of the license check, the session check, the
     * query or any exception is written into an Exception block at the end of the returned XML.
     */
    private String WFGetSAPConnectData(Connection con, XMLParser parser, XMLGenerator gen)
    {
        StringBuffer outputXml = new StringBuffer(100);
        String query = "";
        Statement stmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null, errType = null;
        int defId = 0;
        // -1 means no ConfigurationId filter. A request value of 0 or more adds the filter.
        int confId = -1;
        String engineName = "";
        try { 
            // The opening element is written first, so the error path after the finally block
            // still produces a complete document.
            outputXml.append(gen.createOutputFile("WFGetSAPConnectData"));
            engineName = parser.getValueOf("EngineName", "", false);
            int sessionID = parser.getIntOf("SessionId", 0, true);
            defId = parser.getIntOf("ProcessDefId", 0, true);
            WFSUtil.printOut(engineName, "The ProcessDef Id ::>>"+String.valueOf(defId));
            confId = parser.getIntOf("ConfigurationId", -1, true);
            // Without a valid license, code 608 is reported and neither the session nor the table
            // is touched.
            if ( !WFSUtil.checkSAPLicense( parser ) )
            {
                mainCode = 608;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            else
            {
                // With OmniService 'Y', a built-in participant of type 'P' is created and no
                // session lookup is done. Otherwise WMUser checks and updates the session.
                char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);		
                int dbType = ServerProperty.getReference().getDBType(engineName);
                WFParticipant participant = null;	
                if(omniServiceFlag == 'Y')
                    participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
                else
                    participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
                // Only participant types 'U', 'P' and 'C' may read the rows. Any other type, like
                // a null participant, is reported as code 11.
                if(participant != null &&(participant.gettype() == 'U' || participant.gettype() == 'P' || participant.gettype() == 'C'))
                {
                    stmt = con.createStatement();						
                    // The ids are concatenated into the query text. For defId 5 and confId 2 this
                    // gives "where processDefId = 5 AND ConfigurationId = 2", followed by the
                    // dbType-specific one-row suffix that starts with " And ".
                    query = "SELECT Processdefid, SAPHostName, SAPInstance, SAPClient, SAPUserName, SAPPassword, SAPHttpProtocol, SAPITSFlag, SAPLanguage, SAPHttpPort, ConfigurationID, RFCHostName, ConfigurationName , SecurityFlag FROM WFSAPConnectTable where processDefId = "+defId+( (confId > -1) ? " AND ConfigurationId = "+confId :" " )+" "+WFSUtil.getFetchSuffixStr( dbType, 1, " And " );
                    rs = stmt.executeQuery(query);
                    String pswdSAP = null;
                    WFSUtil.printOut(engineName, "query >> "+query);
                    // The wrapper element is written even when no row matches, so an empty result
                    // is an empty WFSAPConnectionInfo.
                    outputXml.append("<WFSAPConnectionInfo>");					
                    if ( rs != null ) {
                        while ( rs.next() ) {
                            outputXml.append("<WFSAPConnectionDetails>");		
                            outputXml.append(gen.writeValueOf( "SAPHostName", rs.getString(2) ));
                            outputXml.append(gen.writeValueOf( "SAPInstance", rs.getString(3)));
                            outputXml.append(gen.writeValueOf( "SAPClient", rs.getString(4) ));
                            outputXml.append(gen.writeValueOf( "SAPUserName", rs.getString(5) ));
                            // The password is passed through Utility.decode only when
                            // SecurityFlag, column 14, equals "Y" in any case. Otherwise the
                            // stored value is returned unchanged.
                            String securityFlag = rs.getString(14);
                            if ( securityFlag != null && securityFlag.equalsIgnoreCase("Y") )
                                pswdSAP = Utility.decode( rs.getString(6) );
                            else
                                pswdSAP = rs.getString(6);
                            outputXml.append(gen.writeValueOf( "SAPPassword", pswdSAP ));
                            outputXml.append(gen.writeValueOf( "SAPHttpProtocol", rs.getString(7) ));
                            outputXml.append(gen.writeValueOf( "SAPITSFlag", rs.getString(8) ));
                            outputXml.append(gen.writeValueOf( "SAPLanguage", rs.getString(9) ));
                            outputXml.append(gen.writeValueOf( "SAPHttpPort", rs.getString(10) ));
                            // getInt gives 0 for a NULL ConfigurationID, so the output always
                            // holds a number.
                            outputXml.append(gen.writeValueOf( "ConfigurationID", String.valueOf(rs.getInt(11)) ));
                            outputXml.append(gen.writeValueOf( "RFCHostName", rs.getString(12)));
                            // String.valueOf turns a NULL ConfigurationName into the text "null".
                            outputXml.append(gen.writeValueOf( "ConfigurationName", String.valueOf(rs.getString(13)) ));
                            outputXml.append("</WFSAPConnectionDetails>");
                        }
                    }
                    outputXml.append("</WFSAPConnectionInfo>");
                }
                else
                {
                    mainCode = 11;//INVALID SESSION ID
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
            }
        } // End Try Block
        catch(SQLException sqlExp)
        {
                WFSUtil.printErr(engineName, "",sqlExp );
                mainCode = 15;
                subCode = 801;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "FATAL";
                if(sqlExp.getErrorCode() == 0)
                {
                    if(sqlExp.getSQLState().equalsIgnoreCase("08S01"))
                        descr = (new JTSSQLError(sqlExp.getSQLState())).getMessage()+"(SQL State : "+sqlExp.getSQLState()+ ")";
                }
                else descr = sqlExp.getMessage();
        }
        catch(Exception ex)
        {
                WFSUtil.printErr(engineName, "",ex );
                mainCode = 400;
                subCode = 804;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = ex.toString();
        }
        finally
        {
                try
                {
                    if( rs != null )
                        {
                                rs.close();
                                rs = null;
                        }
                }
                catch( SQLException sqle ){}
                try
                {
                    if( stmt != null )
                        {
                                stmt.close();
                                stmt = null;
                        }
                }
                catch( Exception e ){} 
        }			
        // MainCode is always written. The sub code, subject, type and description are added only
        // on failure, and String.valueOf renders any that were never set as "null".
        outputXml.append("<Exception>");
        outputXml.append(gen.writeValueOf("MainCode", String.valueOf(mainCode)));
        if(mainCode != 0)  //	exception occured
        {
                outputXml.append(gen.writeValueOf("SubCode", String.valueOf(subCode)));
                outputXml.append(gen.writeValueOf("Subject", String.valueOf(subject)));
                outputXml.append(gen.writeValueOf("errorType", String.valueOf(errType)));
                outputXml.append(gen.writeValueOf("description", String.valueOf(descr)));
        }
        outputXml.append("</Exception>");
        outputXml.append(gen.closeOutputFile("WFGetSAPConnectData"));
        return outputXml.toString();
    }
    /**
     * Stores connection settings for a process and configuration. It inserts a row when none
     * exists, then always runs an update with the non-empty values, and finally refreshes the call
     * broker with the new data. Apart from failures before the try, it reports success or error
     * inside the returned XML.
     */
    private String WFSetSAPConnectData(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
    {
            StringBuffer outputXml = new StringBuffer(100);
            StringBuffer inputXml = new StringBuffer(100);
            String query = "";
            Statement stmt = null;	
            ResultSet rs = null;
            int mainCode = 0, subCode = 0;
            String subject = null, descr = null, errType = null;		
            String hostName = null, sapClient = null, systemNumber = null, language = null, userName = null, password = null, protocol = null, port = null, ITSFlag = null, rfcHostName = null;
            String confName = null;
            // EngineName and the database type are read before the try, so a failure here
            // propagates to the caller instead of becoming an error reply.
            String engine = parser.getValueOf("EngineName");
            int dbType = ServerProperty.getReference().getDBType(engine);
            int defId = 0,confId=0;
            String jCoVersion = "";
            // The opening element is written before any check, so every path below can append its
            // result to it.
            outputXml.append(gen.createOutputFile("WFSetSAPConnectData"));
            try
            {
                int sessionID = parser.getIntOf("SessionId", 0, false);
                // Without a valid license, code 608 is reported and nothing is written.
                if ( !WFSUtil.checkSAPLicense( parser ) )
                {
                    mainCode = 608;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                else
                {
                    WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
                    if(user != null)
                    {
                        hostName = parser.getValueOf("SAPHostName", "", false);
                        sapClient = parser.getValueOf("SAPClient", "", false);
                        systemNumber = parser.getValueOf("SAPInstance", "", false);
                        language = parser.getValueOf("SAPLanguage", "", false);
                        userName = parser.getValueOf("SAPUserName", "", false);
                        password = parser.getValueOf("SAPPassword", "", false);
                        // The password is passed through Utility.encode before it is stored. The
                        // insert, the update, the masking in the logs and the connect data all use
                        // this encoded value.
                        password = Utility.encode( password );
                        protocol = parser.getValueOf("SAPHttpProtocol", "", true);
                        port = parser.getValueOf("SAPHttpPort", "", true);
                        // A non-empty port is normalized through parseInt, so " 0080 " becomes
                        // "80". A non-numeric port throws NumberFormatException, which the generic
                        // handler reports as 400/804.
                        if(port != null && !port.trim().equals(""))
                            port = String.valueOf(Integer.parseInt(port.trim()));
                        ITSFlag = parser.getValueOf("SAPITSFlag", "", true);
                        defId = parser.getIntOf("ProcessDefId", 0, true);
                        confId = parser.getIntOf("ConfigurationId", 0, true);
                        // Unlike the other fields, a missing RFCHostName is null rather than an
                        // empty string. The empty-or-null checks below treat both cases the same
                        // way.
                        rfcHostName = parser.getValueOf("RFCHostName", null, true);
                        stmt = con.createStatement();
                        // A confId of 0 or less is stored and matched as configuration 1. For
                        // example, a confId of 0 looks up ConfigurationId = 1.
                        query = "select * from  WFSAPConnectTable where processDefId="+defId+" AND ConfigurationId = "+(confId > 0 ? confId : 1);
                        rs = stmt.executeQuery( query );
                        // A row is inserted only when none exists for this pair. The update below
                        // runs in both cases, so a new row is immediately overwritten with the
                        // same non-empty values.
                        if( !rs.next() )
                        {
                            inputXml.append("Insert into WFSAPConnectTable (ProcessDefId,SAPHostName,SAPInstance,SAPClient,SAPUserName,SAPPassword,SAPHttpProtocol,SAPITSFlag,SAPLanguage,SAPHttpPort,ConfigurationID,RFCHostName,ConfigurationName) values(").append(defId).append(",").append(WFSUtil.TO_STRING(hostName, true, dbType)).append(",").append(WFSUtil.TO_STRING(systemNumber, true, dbType)).append(",").append(WFSUtil.TO_STRING(sapClient, true, dbType)).append(",").append(WFSUtil.TO_STRING(userName, true, dbType)).append(",").append(WFSUtil.TO_STRING(password, true, dbType)).append(",").append(WFSUtil.TO_STRING(protocol, true, dbType)).append(",").append(WFSUtil.TO_STRING(ITSFlag, true, dbType)).append(",").append(WFSUtil.TO_STRING(language, true, dbType));
                            // An empty port is stored as SQL NULL, and a non-empty one as the
                            // unquoted number.
                            if(port != null && !port.equalsIgnoreCase(""))
                                inputXml.append(",").append(port);
                            else
                                inputXml.append(",NULL");	
                            if(confId > 0)
                                inputXml.append(",").append(confId);
                            else
                                inputXml.append(",1");	
                            // When no RFC host is given, the SAP host name is stored in its place.
                            if(rfcHostName!=null && !rfcHostName.equalsIgnoreCase(""))
                                inputXml.append(",").append(WFSUtil.TO_STRING(rfcHostName, true, dbType));
                            else
                                inputXml.append(",").append(WFSUtil.TO_STRING(hostName, true, dbType));
                            if(confName!=null && !confName.equalsIgnoreCase(""))    
                                inputXml.append(",").append(WFSUtil.TO_STRING(confName, true, dbType));
                            else
                                inputXml.append(",NULL");
                            inputXml.append(")");
                            // the password is masked in the logged query
                            WFSUtil.printOut(engine,"Query 1 ::>>"+inputXml.toString().replace(WFSUtil.TO_STRING(password, true, dbType), "'****'"));
                            stmt.executeUpdate( inputXml.toString() );
                        }
                        // The update sets only the fields that were supplied non-empty, so
                        // anything left empty in the request keeps its stored value.
                        inputXml = new StringBuffer(100);
                        inputXml.append("Update WFSAPConnectTable set ");
                        if(hostName != null && !hostName.equalsIgnoreCase(""))
                            inputXml.append("SAPHostName=").append(WFSUtil.TO_STRING(hostName, true, dbType));
                        if(sapClient != null && !sapClient.equalsIgnoreCase(""))
                            inputXml.append(",SAPClient=").append(WFSUtil.TO_STRING(sapClient, true, dbType));
                        if(systemNumber != null && !systemNumber.equalsIgnoreCase(""))
                            inputXml.append(",SAPInstance=").append(WFSUtil.TO_STRING(systemNumber, true, dbType));
                        if(language != null && !language.equalsIgnoreCase(""))
                            inputXml.append(",SAPLanguage=").append(WFSUtil.TO_STRING(language, true, dbType));
                        if(userName != null && !userName.equalsIgnoreCase(""))
                            inputXml.append(",SAPUserName=").append(WFSUtil.TO_STRING(userName, true, dbType));
                        if(password != null && !password.equalsIgnoreCase(""))
                            inputXml.append(",SAPPassword=").append(WFSUtil.TO_STRING(password, true, dbType));
                        if(protocol != null && !protocol.equalsIgnoreCase(""))
                            inputXml.append(",SAPHttpProtocol=").append(WFSUtil.TO_STRING(protocol, true, dbType));
                        if(port != null && !port.equalsIgnoreCase(""))
                            inputXml.append(",SAPHttpPort=").append(port);
                        if(ITSFlag != null && !ITSFlag.equalsIgnoreCase(""))
                            inputXml.append(",SAPITSFlag=").append(WFSUtil.TO_STRING(ITSFlag, true, dbType));
                        if(rfcHostName != null && !rfcHostName.equalsIgnoreCase(""))
                            inputXml.append(",RFCHostName=").append(WFSUtil.TO_STRING(rfcHostName, true, dbType));
                        // String.valueOf of an int is never null or empty, so both conditions
                        // always hold. For defId 7 and confId 0 the suffix is " where processDefId
                        // = 7 AND ConfigurationId = 1".
                        if(String.valueOf(defId) != null && !String.valueOf(defId).equalsIgnoreCase(""))
                            inputXml.append(" where processDefId = ").append(defId);                        
                        if(String.valueOf(confId) != null && !String.valueOf(confId).equalsIgnoreCase(""))
                            inputXml.append(" AND ConfigurationId = ").append(confId > 0 ? confId : 1);
                        WFSUtil.printOut(engine, "QUERY IS::>>"+inputXml.toString().replace(WFSUtil.TO_STRING(password, true, dbType), "'****'"));
                        stmt.executeUpdate(inputXml.toString());
                        // The broker is refreshed with the values from this request, not with
                        // values re-read from the table, so any fields left empty in the request
                        // are passed on as empty.
                        WFSAPConnectData connectData = new WFSAPConnectData(sapClient, userName, password, language, hostName, systemNumber);
                        // The SAPJCoVersion property from the shared server properties decides
                        // which call broker CyteRiaUtil returns.
                        jCoVersion = WFServerProperty.getSharedInstance().getSAPData().getProperty("SAPJCoVersion");
                        
                        //CallBroker is selected via property SAPJCoVersion
                        CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).refreshSAPServer(connectData);
                    }
                    else
                    {
                        // Code 11 is reported when the session check returns no participant, and
                        // nothing is written.
                        mainCode = 11;//INVALID SESSION ID
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                }                            
            } // End Try Block
            catch(SQLException SqlEx)
            {
                // Database failures are reported as FATAL 15/801. The description is taken from
                // JTSSQLError only for SQL state 08S01 when the driver code is 0, and from the
                // exception message otherwise.
                WFSUtil.printErr(engine, "",SqlEx );
                mainCode = 15;
                subCode = 801;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "FATAL";
                if(SqlEx.getErrorCode() == 0)
                {
                    if(SqlEx.getSQLState().equalsIgnoreCase("08S01"))
                        descr = (new JTSSQLError(SqlEx.getSQLState())).getMessage()+"(SQL State : "+SqlEx.getSQLState()+ ")";
                }
                else descr = SqlEx.getMessage();	
            }
            catch(Exception ex)
            {
                // Any other exception, including an invalid port number or a failed broker
                // refresh, is reported as 400/804. Statements already executed are not undone
                // here.
                WFSUtil.printErr(engine, "",ex );
                mainCode = 400;
                subCode = 804;
                subject = WFSErrorMsg.getMessage(mainCode);
                errType = "TEMPORARY";
                descr = ex.toString();
            }
            finally
            {
                try
                {
                    if( rs != null )
                    {
                        rs.close();
                        rs = null;
                    }
                }
                catch( SQLException sqle ) {}
                try
                {
                    if( stmt != null )
                    {
                        stmt.close();
                        stmt = null;
                    }
                }
                catch( Exception e ){} 
            }			
            // MainCode is written directly after the opening element, without the Exception
            // wrapper used by WFGetSAPConnectData. Details are added only on failure, and null
            // values appear as "null".
            outputXml.append(gen.writeValueOf("MainCode", String.valueOf(mainCode)));
            if(mainCode != 0)  //	exception occured
            {
                outputXml.append(gen.writeValueOf("SubCode", String.valueOf(subCode)));
                outputXml.append(gen.writeValueOf("Subject", String.valueOf(subject)));
                outputXml.append(gen.writeValueOf("errorType", String.valueOf(errType)));
                outputXml.append(gen.writeValueOf("description", String.valueOf(descr)));
            }
            outputXml.append(gen.closeOutputFile("WFSetSAPConnectData"));
            return outputXml.toString();
        }
}
