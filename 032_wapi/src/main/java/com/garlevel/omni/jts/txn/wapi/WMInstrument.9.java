package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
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

public class WMInstrument extends NGOServerInterface {
    /**
     * Collects the work items linked to a process instance (as parent or child)
     * and writes them out as XML, in batches ordered by the requested field.
     */
    public String WFGetLinkedWorkitems (Connection con, XMLParser pXmlParser, XMLGenerator pXmlGen) throws JTSException,WFSException{
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        WFParticipant participant = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String engine="";
        StringBuffer tempXml = new StringBuffer ();
        String strQuery = null;
        try {
            int sessionID = pXmlParser.getIntOf("SessionId",
                    0,
                    false);
            engine = pXmlParser.getValueOf("EngineName");
            
            char sortOrder;
            String pinstId;
            int j= 0;
            
            int dbType=ServerProperty.getReference().getDBType(engine);
            participant = WFSUtil.WFCheckSession(con, sessionID);
            // Only sessions of type 'U' are served. Any other session, or none, yields main code
            // 11.
            if (participant != null && participant.gettype() == 'U') {
                participant.getid();
                participant.getname();
                int noOfRectoFetch = pXmlParser.getIntOf (
                        "NoOfRecordsToFetch",
                        ServerProperty.getReference().getBatchSize(),
                        true);
                int lastWIValue = pXmlParser.getIntOf("LastWorkItem", 0, true);
                String lastValue = pXmlParser.getValueOf("LastValue", "", true);
                String lastPIValue = pXmlParser.getValueOf("LastProcessInstance", "", true);
                sortOrder = pXmlParser.getCharOf("SortOrder",
                        'D',
                        true);
                int orderBy = pXmlParser.getIntOf("OrderBy",
                        2,
                        true);
                pinstId = pXmlParser.getValueOf("ProcessInstanceID", "", false);
                pXmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
                String sortStr = sortOrder == 'A' ?
                    " ASC " :
                    " DESC ";
                String op = sortOrder == 'A' ?
                    " > " :
                    " < ";
                
                String sortField = " ProcessInstanceId ";
                String orderbyStr ="";
                // A zero, negative or oversized request falls back to the server batch size.
                if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0) {
                    noOfRectoFetch = ServerProperty.getReference().getBatchSize();
                }
                // Only these five OrderBy codes are accepted; any other code fails with 800/802.
                // The last value is converted to a database-specific literal because it is
                // concatenated into the SQL, not bound.
                switch (orderBy){
                    case 2:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " A.ProcessInstanceId ";
                        break;
                    case 5:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " IntroducedBy ";
                        break;
                    case 13:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType);
                        sortField = " IntroductionDateTime ";
                        break;
                    case 18:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType);
                        sortField = " createdDateTime ";
                        break;
                    case 21:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " CreatedByName ";
                        break;
                    default:
                        throw new WFSException(
                            800,
                            802,
                            "TEMPORARY",
                            WFSErrorMsg.getMessage(800),
                            WFSErrorMsg.getMessage(802));
                }
                // ProcessInstanceID is always the last sort key, so rows with equal sort values
                // keep a fixed order across batches, as the continuation predicate requires.
                if(orderBy == 2){
                	orderbyStr = " ORDER BY A.ProcessInstanceID " + sortStr;
                }else{
                	orderbyStr = " ORDER BY " + sortField + sortStr + ", A.ProcessInstanceID " + sortStr;
                }        
                // continue after the last item of the previous batch
                if (!lastPIValue.equals("")) {
                    if (!lastValue.equals("")) {
                        // This is the keyset continuation. It takes rows with the same sort value
                        // and instance but a later work item, then rows with the same sort value
                        // and a later instance, then rows with a later sort value. Example,
                        // ascending: with last value x, instance P1 and work item 3, it matches
                        // (x, P1, >3), (x, >P1) and (>x). It is prepended with AND because the
                        // query ends in "where 1=1".
                        orderbyStr = " AND ( ( " + sortField + " = " +
                            lastValue + " AND " +
                            "A.ProcessInstanceID = " +
                            WFSUtil.TO_STRING(lastPIValue, true, dbType) +
                            " AND " + "A.WorkItemID " + op + " " +
                            lastWIValue + " " + ") OR  " +
                            "( " + sortField + " = " +
                            lastValue + " AND A.ProcessInstanceID " +
                            op +
                            WFSUtil.TO_STRING(lastPIValue, true, dbType) +
                            " ) OR ( " +
                            sortField + op + lastValue + " ) " +
                            (sortOrder == 'A' ?
                                ((dbType == 1) ?
                                    "" :
                                    " OR (" +
                                    sortField +
                                    " is null )") :
                                ((dbType == 1) ?
                                    " OR (" +
                                    sortField +
                                    " is null )" :
                                    "")) + " ) " +
                            orderbyStr;
                    } else {
                        // The last row had a null sort value. Continue with the remaining null
                        // rows, then with non-null rows only in the direction where they sort
                        // after nulls.
                        orderbyStr = " AND ( ( " + sortField + " is null AND " + "A.ProcessInstanceID = "
                            + WFSUtil.TO_STRING(lastPIValue, true, dbType)
                            + " AND " + "A.WorkItemID " + op
                            + lastWIValue + " " + ") OR  " + "( "
                            + sortField + " is null AND "
                            + "A.ProcessInstanceID "
                            + op
                            + WFSUtil.TO_STRING(lastPIValue, true, dbType)
                            + " )"
                            + (sortOrder == 'A'
                              ? ((dbType == 1) ?
                                " OR ("
                                + sortField
                                + " is not null )"
                                : "")
                              : ((dbType == 1) ?
                                ""
                                : " OR (" + sortField + " is not null )"))
                            + ") " + orderbyStr;
                    }
                }
                // The fetch limit is one more than the batch so that the loop can tell whether
                // another batch follows.
                strQuery = 
                		"Select "
						+ WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1)
						+ " * from ( Select B.ChildProcessInstanceID ProcessInstanceId,ProcessInstanceName,ProcessDefId,ProcessName,ActivityId,ActivityName,"
						+ " PriorityLevel,InstrumentStatus,LockStatus,LockedByName,ValidTill,CreatedByName,CreatedDateTime,"
						+ " Statename,CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy,"
						+ " AssignedUser,WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_Queueid,"
						+ WFSUtil.DATEDIFF(6, "entrydatetime", "ExpectedWorkItemDelayTime", dbType)
						+ " as TurnareoundTime,ReferredByName,ReferredToName from ( Select ChildProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ParentProcessInstanceID = ? UNION "
						+ " Select ParentProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ChildProcessInstanceID = ?  "
						+ ") B  LEFT JOIN QUEUETABLE on B.ChildProcessInstanceID=QUEUETABLE.ProcessInstanceId )"
						+ " A where 1=1 " + orderbyStr;
                pstmt = con.prepareStatement(strQuery);
                // Both placeholders take the same instance: once as parent and once as child.
                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                WFSUtil.DB_SetString(2, pinstId, pstmt, dbType);
                pstmt.execute();
                rs = pstmt.getResultSet();
                tempXml = new StringBuffer( 200);
                tempXml.append(
                    "<LinkedWorkItems>");
                j = 0;
                String userName=null;
                String personalName=null;
                WFUserInfo userInfo=null;
                // rs.next() runs before j++, so when a row beyond the batch exists, j ends at
                // noOfRectoFetch + 1 and that row is not written. Example: batch 10 with 11 rows
                // gives j = 11 and 10 WorkItem elements; exactly 10 rows gives j = 10.
                while (rs.next() && j++ < noOfRectoFetch) {
                    tempXml.append("<WorkItem>\n");
                    tempXml.append(pXmlGen.writeValueOf("ProcessInstanceId",
                        rs.getString(1)));
                    tempXml.append(pXmlGen.writeValueOf("WorkItemName",
                        rs.getString(1)));
                    tempXml.append(pXmlGen.writeValueOf("RouteId",
                        rs.getString(3)));
                    tempXml.append(pXmlGen.writeValueOf("RouteName",
                        rs.getString(4)));
                    tempXml.append(pXmlGen.writeValueOf("WorkStageId",
                        rs.getString(5)));
                    tempXml.append(pXmlGen.writeValueOf("ActivityName",
                        rs.getString(6)));
                    tempXml.append(pXmlGen.writeValueOf("PriorityLevel",
                        rs.getString(7)));
                    tempXml.append(pXmlGen.writeValueOf("InstrumentStatus",
                        rs.getString(8)));
                    tempXml.append(pXmlGen.writeValueOf("LockStatus",
                        rs.getString(9)));
                    userName= rs.getString (10);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    // personalName is reset when the cache has no entry, so a name found for an
                    // earlier column is never written for this user.
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("LockedByUserName",userName));
                    tempXml.append(pXmlGen.writeValueOf("LockedByPersonalName",personalName));
                    tempXml.append(pXmlGen.writeValueOf("ExpiryDateTime",
                        rs.getString(11)));
                    userName= rs.getString (12);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append (pXmlGen.writeValueOf ("CreatedByUserName", userName));
                    tempXml.append (pXmlGen.writeValueOf("CreatedByPersonalName",personalName));
                    tempXml.append(pXmlGen.writeValueOf("CreationDateTime",
                        rs.getString(13)));
                    tempXml.append(pXmlGen.writeValueOf("WorkitemState",
                        rs.getString(14)));
                    tempXml.append(pXmlGen.writeValueOf("CheckListCompleteFlag",
                        rs.getString(15)));
                    tempXml.append(pXmlGen.writeValueOf("EntryDateTime",
                        rs.getString(16)));
                    tempXml.append(pXmlGen.writeValueOf("LockedTime",
                        rs.getString(17)));
                    tempXml.append(pXmlGen.writeValueOf("IntroductionDateTime",
                        rs.getString(18)));
                    userName= rs.getString (19);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("IntroducedBy",userName));
                    tempXml.append (pXmlGen.writeValueOf ("IntroducedByPersonalName",
                        personalName));
                    userName= rs.getString (20);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("AssignedTo",
                        userName));
                    tempXml.append (pXmlGen.writeValueOf ("AssignedToPersonalName",
                        personalName));
                    tempXml.append(pXmlGen.writeValueOf("WorkItemId", rs.getString(21)));
                    tempXml.append(pXmlGen.writeValueOf("QueueName",
                        rs.getString(22)));
                    tempXml.append(pXmlGen.writeValueOf("AssignmentType",
                        rs.getString(23)));
                    tempXml.append(pXmlGen.writeValueOf("ProcessInstanceState",
                        rs.getString(24)));
                    tempXml.append(pXmlGen.writeValueOf("QueueType",
                        rs.getString(25)));
                    tempXml.append(pXmlGen.writeValueOf("Status",
                        rs.getString(26)));
                    tempXml.append(pXmlGen.writeValueOf("QueueID",
                        rs.getString(27)));
                    tempXml.append (pXmlGen.writeValueOf ("Turnaroundtime",
                                                          rs.getString (28)));
                    tempXml.append(pXmlGen.writeValueOf("Referredby",
                        rs.getString(29)));
                    tempXml.append(pXmlGen.writeValueOf("Referredto",
                        rs.getString(30)));
                    tempXml.append("</WorkItem>\n");
                }
                tempXml.append("</LinkedWorkItems>");
                // j exceeds the batch only when the extra row was read, so the reported count is
                // capped at the batch size.
                if (j > noOfRectoFetch) {
                    tempXml.append(pXmlGen.writeValueOf("NoOfRecordsFetched",
                        String.valueOf(noOfRectoFetch)));
                } else {
                    tempXml.append(pXmlGen.writeValueOf("NoOfRecordsFetched",
                        String.valueOf(j)));
                }
                // This is j itself, which is one more than the fetched count when another batch
                // follows.
                tempXml.append(pXmlGen.writeValueOf("TotalNoOfRecords",
                    String.valueOf(j)));
                // An empty result is reported as error 18/817. It is thrown inside the try, caught
                // below and rethrown from finally.
                if (j == 0) {
                    throw new WFSException(18, 817, "TEMPORARY", WFSErrorMsg.getMessage(18), WFSErrorMsg.getMessage(817));
                }
                pstmt.close();
            } else {
                //INVALID SESSION ID
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            // The response is built only on success. Every failure leaves mainCode non-zero and is
            // thrown from finally.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(pXmlGen.createOutputFile("WFGetLinkededWorkitems"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(pXmlGen.closeOutputFile("WFGetLinkededWorkitems"));
            }
        }
        // end of try block
        catch (SQLException se) {
            WFSUtil.printErr(engine,"", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // An error code of 0 gets a description only for SQL state 08S01, the communication
            // link failure state. For any other state descr stays null.
            if (se.getErrorCode() == 0) {
                if (se.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                        new JTSSQLError(se.getSQLState()).getMessage() +
                        "(SQL State : " + se.getSQLState() + ")";
                }
            } else {
                descr = se.getMessage();
            }
        } catch (NumberFormatException ne) {
            WFSUtil.printErr(engine,"", ne);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ne.toString();
        } catch (NullPointerException ne) {
            WFSUtil.printErr(engine,"", ne);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ne.toString();
        } catch (WFSException we) {
            // Codes from a WFSException are passed through unchanged and are not logged.
            mainCode = we.getMainErrorCode();
            subCode = we.getSubErrorCode();
            subject = we.getErrorMessage();
            errType = we.getTypeOfError();
            descr = we.getErrorDescription();
        } catch (JTSException je) {
            WFSUtil.printErr(engine,"", je);
            mainCode = 400;
            subCode = je.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = je.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            // Close failures are ignored so that they cannot replace the error thrown just after.
            // The statement may already have been closed on the success path.
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ce) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode,
                    subCode,
                    errType,
                    subject,
                    descr);
            }
        }
        // Reached only when mainCode is 0, so outputXML has been built.
        return outputXML.toString();		
    }
}
