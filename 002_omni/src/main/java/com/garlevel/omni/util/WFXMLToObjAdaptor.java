/*
 * Turns the XML strings returned by a workflow server into response and data objects for the
 * callers of its static methods. Most methods wrap the string in an XMLParser and copy MainCode,
 * SubErrorCode, TypeOfError, Subject and Description into a WFStatus. They read payload tags only
 * when MainCode is "0". Repeated entries are walked either with WFXmlList cursors or with
 * getFirstValueOf/getNextValueOf, and each work item fragment goes to the private
 * getSearchOutWorkitem helper. Most failures are caught and logged through WFWebServiceUtility, so
 * callers get a partly filled object instead of an exception. The class holds no fields, so
 * nothing is shared between calls.
 */
package com.garlevel.omni.util;

import com.garlevel.omni.data.WFActivityBDO;
import com.garlevel.omni.data.WFAdHocRouteResponse;
import com.garlevel.omni.data.WFAddToMailQueueResponse;
import com.garlevel.omni.data.WFAttributeBDO;
import com.garlevel.omni.data.WFAttributeExtBDO;
import com.garlevel.omni.data.WFBlockInfo;
import com.garlevel.omni.data.WFCommentBDO;
import com.garlevel.omni.data.WFCompleteWorkitemResponse;
import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFDisConnectResponse;
import com.garlevel.omni.data.WFDocumentBDO;
import com.garlevel.omni.data.WFExceptionBDO;
import com.garlevel.omni.data.WFExceptionHistoryBDO;
import com.garlevel.omni.data.WFFetchActivityListResponse;
import com.garlevel.omni.data.WFFetchAttributesResponse;
import com.garlevel.omni.data.WFFetchQueueListResponse;
import com.garlevel.omni.data.WFFetchWorkItemListResponse;
import com.garlevel.omni.data.WFFetchedBatchInfo;
import com.garlevel.omni.data.WFGetWorkitemDataExtResponse;
import com.garlevel.omni.data.WFGetWorkitemDataResponse;
import com.garlevel.omni.data.WFInitiateResponse;
import com.garlevel.omni.data.WFLockWorkitemResponse;
import com.garlevel.omni.data.WFProcessBDO;
import com.garlevel.omni.data.WFQueueBDO;
import com.garlevel.omni.data.WFReassignWorkitemResponse;
import com.garlevel.omni.data.WFResponse;
import com.garlevel.omni.data.WFSearchWorkItemListResponse;
import com.garlevel.omni.data.WFSearchWorkitemByIdResponse;
import com.garlevel.omni.data.WFSearchWorkitemsByDataResponse;
import com.garlevel.omni.data.WFSessionBDO;
import com.garlevel.omni.data.WFSetAttributesResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFToDoBDO;
import com.garlevel.omni.data.WFUnholdWorkitemResponse;
import com.garlevel.omni.data.WFUnlockWorkitemResponse;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.data.WFUserDefTypeBDO;
import com.garlevel.omni.data.WFVarFieldBDO;
import com.garlevel.omni.data.WFWorkitemBDO;
import com.garlevel.omni.data.WFWorkitemDataBDO;
import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.sapconnector.WFXMLUtil;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sole purpose of the class is to get data from server response and put into
 * the Java Objects.
 */

public class WFXMLToObjAdaptor {


    /**
     * Builds the login result: the status fields always, then the session id from the sessionId
     * tag and the user id from the ID tag when MainCode is "0". Both ids go through
     * Integer.parseInt, so a missing or non-numeric value throws inside the try. The catch then
     * skips setTxnStatus below, and the caller receives a response with no status object at all,
     * not even the error codes already read.
     */
    public static WFConnectResponse wfConnect(String output, String engine) throws WFException {

        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfConnect() output >> " + output);
        XMLParser parser = new XMLParser(output);
        WFConnectResponse response = new WFConnectResponse();
        WFStatus wfStatus = new WFStatus();

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            // equalsIgnoreCase against "0" is a plain string match. "00" or " 0" do not count as
            // success, and a null MainCode leaves both ids at the response's defaults.
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                response.setSessionId(Integer.parseInt(parser.getValueOf("sessionId")));
                response.setUserId(Integer.parseInt(parser.getValueOf("ID")));
            }
            response.setTxnStatus(wfStatus);
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }

        return response;
    }

    /**
     * The logout result carries only the status block. setTxnStatus sits after the try, so the
     * status object is attached even when a read throws; it then holds whatever fields were copied
     * before the failure.
     */
    public static WFDisConnectResponse wfDisConnect(String output) throws WFException {

        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfDisConnect() output >> " + output);

        XMLParser parser = new XMLParser(output);
        WFDisConnectResponse response = new WFDisConnectResponse();
        WFStatus wfStatus = new WFStatus();
        WFSessionBDO session = new WFSessionBDO();

        try {

            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }

        response.setTxnStatus(wfStatus);

        return response;

    }


    /**
     * Only the first WorkItemInfo is used; no work item is set when workitemCount is zero.
     */
    public static WFSearchWorkitemByIdResponse wfSearchWorkitemById(String output) throws WFException {
        // The status object is attached before any field is read. If reading fails later, the
        // caller still gets that same WFStatus, filled up to the failing step.
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemById() output >> " + output);
        XMLParser parser = new XMLParser(output);
        WFSearchWorkitemByIdResponse response = new WFSearchWorkitemByIdResponse();
        WFStatus wfStatus = new WFStatus();

        String tempStr = null;
        int workitemCount = 0;

        try {
            response.setTxnStatus(wfStatus);

            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {

                // getNoOfFields counts the WorkItemInfo elements, and getFirstValueOf returns the
                // inner text of the first one, which getSearchOutWorkitem reparses as its own
                // document. A count of 3 still yields one work item here.
                workitemCount = parser.getNoOfFields("WorkItemInfo");
                tempStr = parser.getFirstValueOf("WorkItemInfo");
                if (workitemCount > 0)
                    response.setWorkitem(getSearchOutWorkitem(tempStr));

            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }

        return response;

    }

    /**
     * Collects every WorkItemInfo entry of a search result into an array, plus the total and
     * retrieved counts. On a non-zero MainCode only the status is filled, and the work item array
     * stays unset. A parse failure inside one entry is caught by getSearchOutWorkitem itself, so
     * one bad entry yields a partly filled work item and the list goes on.
     */
    public static WFSearchWorkitemsByDataResponse wfSearchWorkitemsByData(String output) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemByData() output >> " + output);
        XMLParser parser = new XMLParser(output);
        WFSearchWorkitemsByDataResponse response = new WFSearchWorkitemsByDataResponse();
        WFStatus wfStatus = new WFStatus();

        // Entries are gathered here in document order and copied into a typed array afterwards.
        ArrayList workitemList = new ArrayList();
        int startIndex = 0, endIndex = 0;
        int workitemCount = 0;
        String tempStr = null;
        try {
            response.setTxnStatus(wfStatus);
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {

                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() mainCode is ZERO ... ");

                workitemCount = parser.getNoOfFields("WorkItemInfo");
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() workitemCount >>> " + workitemCount);
                tempStr = parser.getFirstValueOf("WorkItemInfo");

                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() \n\n\n\n\n " + tempStr);
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() \n\n\n\n\n ");

                // The first entry is read with getFirstValueOf and added when workitemCount is not
                // zero. The loop below then continues from that position with getNextValueOf.
                if (workitemCount > 0)
                    workitemList.add(getSearchOutWorkitem(tempStr));
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() mainCode is ZERO ... ");
                // With workitemCount 4, i runs from 1 to 3, giving three getNextValueOf calls and
                // four entries in total. With a count of 0 or 1 the loop body never runs.
                for (int i = 1; i < workitemCount; i++) {
                    tempStr = parser.getNextValueOf("WorkItemInfo");
                    workitemList.add(getSearchOutWorkitem(tempStr));
                }

                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() setting workitems >>> " + workitemList);
                // The raw ArrayList is copied into a typed array. With no entries the array has
                // length 0, so setWorkitems receives an empty array and not null.
                WFWorkitemBDO workitems[] = new WFWorkitemBDO[workitemList.size()];

                for (int i = 0; i < workitemList.size(); i++) {
                    WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() Setting " + i + " of workitem list ");
                    workitems[i] = (WFWorkitemBDO) workitemList.get(i);
                }
                response.setWorkitems(workitems);

                // TotalCount and RetrievedCount are optional: an absent or empty tag leaves the
                // counter untouched. A non-numeric one throws, and the catch logs it after the
                // work items have already been set on the response.
                tempStr = parser.getValueOf("TotalCount");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    response.setTotalWorkitemCount(Integer.parseInt(tempStr));

                tempStr = parser.getValueOf("RetrievedCount");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    response.setRetrievedCount(Integer.parseInt(tempStr));

            } else {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() mainCode is NON ZERO ... ");
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }

        return response;

    }

    /**
     * Maps a single work item's details onto a new WFWorkitemBDO with its process, activity,
     * locking user, assignee and queue sub-objects. Some tags differ from the other readers in
     * this class: the process id comes from RouteId, the activity id from WorkStageId, and the
     * valid-till date from ExpiryDateTime. The work item is placed on the response only after
     * every field is read, so any unguarded failure leaves the response with a status but no work
     * item.
     */
    public static WFGetWorkitemDataResponse wfGetWorkitemData(String output) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfGetWorkitemData() output >> " + output);
        XMLParser parser = new XMLParser(output);
        String tempStr = null;
        WFGetWorkitemDataResponse response = new WFGetWorkitemDataResponse();
        WFStatus wfStatus = new WFStatus();
        // Sub-objects are created up front and linked even when their tags are empty. On success
        // the work item therefore always has process, activity, lock user, assignee and queue
        // objects.
        WFWorkitemBDO workitem = new WFWorkitemBDO();
        WFProcessBDO process = new WFProcessBDO();
        WFActivityBDO activity = new WFActivityBDO();
        WFUserBDO lockedBy = new WFUserBDO();
        WFUserBDO assigedToUser = new WFUserBDO();
        WFQueueBDO queue = new WFQueueBDO();

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);

            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {

                workitem.setProcessInstanceID(parser.getValueOf("ProcessInstanceId"));
                // Numeric tags follow one guard pattern: null or empty leaves the field at the new
                // object's default, and only a non-empty value is parsed. For example, RouteId
                // "12" sets process def id 12, while "" skips the call; "abc" throws to the outer
                // catch.
                tempStr = parser.getValueOf("RouteId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    process.setProcessDefId(Integer.parseInt(tempStr));

                process.setProcessName(parser.getValueOf("RouteName"));
                workitem.setWfProcess(process);


                tempStr = parser.getValueOf("WorkStageId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    activity.setActivityId(Integer.parseInt(tempStr));

                activity.setActivityName(parser.getValueOf("ActivityName"));
                workitem.setActivity(activity);

                tempStr = parser.getValueOf("PriorityLevel");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setPriorityLevel(Integer.parseInt(tempStr));

                workitem.setLockStatus(parser.getValueOf("LockStatus"));

                lockedBy.setUserName(parser.getValueOf("LockedByUserName"));
                workitem.setLockedBy(lockedBy);


                // Dates use the pattern yyyy-MM-dd HH:mm:ss with Locale.US, with a fresh
                // SimpleDateFormat for each field. A value that does not fit is logged and skipped
                // in its own catch, so a bad date never stops the later fields from being read.
                // DateFormat.parse(String) reads from the start and may ignore trailing text, so
                // extra characters after the seconds do not fail the parse.
                tempStr = parser.getValueOf("ExpiryDateTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setValidTill(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr("", ex);
                    }
                }
                workitem.setStateName(parser.getValueOf("StateName"));
                tempStr = parser.getValueOf("EntryDateTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setEntryDateTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr("", ex);
                    }
                }
                tempStr = parser.getValueOf("LockedTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setLockedTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr("", ex);
                    }
                }

                assigedToUser.setUserName(parser.getValueOf("AssignedTo"));
                workitem.setWfAssignedToUser(assigedToUser);

                tempStr = parser.getValueOf("WorkItemId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setWorkitemId(Integer.parseInt(tempStr));

                queue.setQueueName(parser.getValueOf("QueueName"));
                queue.setQueueType(parser.getValueOf("QueueType"));
                // QueueId has no guard here. If it is absent or not a number, the
                // NumberFormatException jumps to the outer catch and setWfWorkitem below is never
                // reached, so the caller sees a success status with no work item.
                queue.setQueueID(Integer.parseInt(parser.getValueOf("QueueId")));
                workitem.setWfQueue(queue);

                workitem.setAssignmentType(parser.getValueOf("AssignmentType"));

                tempStr = parser.getValueOf("Turnaroundtime");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setTurnAroundTime(Integer.parseInt(tempStr));

                // WorkitemState is the numeric state; the text form was taken from StateName
                // above.
                tempStr = parser.getValueOf("WorkitemState");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setWorkitemState(Integer.parseInt(tempStr));

                response.setWfWorkitem(workitem);
            }

        } catch (Exception ex) {
            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfGetWorkitemData() Initializing Attribute list " + ex);
            WFWebServiceUtility.writeErr("", ex);
        }
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfGetWorkitemData() Returning response " + response);
        return response;

    }


    /**
     * Fills a response supplied by the caller rather than creating one, and returns that same
     * object. Beyond the basic work item fields, it builds a WFWorkitemDataBDO with four optional
     * arrays read from nested lists: documents, to-do stats, exception stats with their histories,
     * and comments. An array is set only when its list has entries, so an empty list leaves that
     * setter uncalled. Any unguarded parse failure stops reading, and the response keeps its
     * status but gets no work item.
     */
    public static WFGetWorkitemDataExtResponse wfGetWorkitemDataExt(WFGetWorkitemDataExtResponse response, String output, String engine) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfGetWorkitemDataExt() output >> " + output);
        XMLParser parser = new XMLParser(output);
        String tempStr = null;
        WFStatus wfStatus = new WFStatus();
        WFWorkitemBDO workitem = new WFWorkitemBDO();
        WFProcessBDO process = new WFProcessBDO();
        WFActivityBDO activity = new WFActivityBDO();
        WFUserBDO introducedBy = new WFUserBDO();
        WFUserBDO processedBy = new WFUserBDO();
        WFUserBDO assigedToUser = new WFUserBDO();
        WFUserBDO referTo = new WFUserBDO();
        WFUserBDO referBy = new WFUserBDO();
        WFQueueBDO queue = new WFQueueBDO();
        WFWorkitemDataBDO workitemData = new WFWorkitemDataBDO();

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);

            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {

                workitem.setProcessInstanceID(parser.getValueOf("ProcessInstanceId"));

                tempStr = parser.getValueOf("creationDateTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setCreationDateTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr(engine, ex);
                    }
                }

                tempStr = parser.getValueOf("IntroductionDateTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setIntroductionDateTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr(engine, ex);
                    }
                }

                // The introducer, last processor, assignee and both referral users are each a new
                // WFUserBDO that carries only a user name.
                introducedBy.setUserName(parser.getValueOf("IntroducedBy"));
                workitem.setIntroducedBy(introducedBy);

                tempStr = parser.getValueOf("WorkItemId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setWorkitemId(Integer.parseInt(tempStr));

                tempStr = parser.getValueOf("ProcessDefId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    process.setProcessDefId(Integer.parseInt(tempStr));

                process.setProcessName(parser.getValueOf("ProcessName"));
                tempStr = parser.getValueOf("ProcessVersion");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    process.setProcessVersion(Integer.parseInt(tempStr));

                workitem.setWfProcess(process);

                processedBy.setUserName(parser.getValueOf("ProcessedBy"));
                workitem.setLastProcessedBy(processedBy);

                tempStr = parser.getValueOf("EntryDateTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setEntryDateTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr(engine, ex);
                    }
                }

                tempStr = parser.getValueOf("ActivityId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    activity.setActivityId(Integer.parseInt(tempStr));

                activity.setActivityName(parser.getValueOf("ActivityName"));
                workitem.setActivity(activity);

                tempStr = parser.getValueOf("PriorityLevel");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setPriorityLevel(Integer.parseInt(tempStr));

                workitem.setLockStatus(parser.getValueOf("LockStatus"));

                tempStr = parser.getValueOf("LockedTime");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setLockedTime(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr(engine, ex);
                    }
                }

                tempStr = parser.getValueOf("ValidTill");
                if (tempStr != null && tempStr.length() > 0) {
                    Date tempDate = null;
                    try {
                        tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                        workitem.setValidTill(tempDate);
                    } catch (ParseException ex) {
                        WFWebServiceUtility.writeErr("", ex);
                    }
                }

                assigedToUser.setUserName(parser.getValueOf("AssignedTo"));
                workitem.setWfAssignedToUser(assigedToUser);

                queue.setQueueName(parser.getValueOf("QueueName"));
                queue.setQueueType(parser.getValueOf("QueueType"));
                // QueueId again has no empty check. A missing value aborts everything below,
                // including all four nested lists.
                queue.setQueueID(Integer.parseInt(parser.getValueOf("QueueId")));
                workitem.setWfQueue(queue);

                workitem.setAssignmentType(parser.getValueOf("AssignmentType"));

                tempStr = parser.getValueOf("WorkitemStateId");
                if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                    workitem.setWorkitemState(Integer.parseInt(tempStr));

                workitem.setCheckListCompleteFlag(parser.getValueOf("CheckListCompleteFlag"));
                workitem.setInstrumentStatus(parser.getValueOf("InstrumentStatus"));

                referBy.setUserName(parser.getValueOf("ReferredBy"));
                referTo.setUserName(parser.getValueOf("ReferredTo"));

                workitem.setReferBy(referBy);
                workitem.setReferTo(referTo);

                WFDocumentBDO[] docs;
                ArrayList docsList = new ArrayList();
                WFDocumentBDO docBdo;
                // createList takes the container tag and the repeated child tag. The pattern
                // reInitialize, hasMoreElements, getVal for each child, then skip at the end of
                // the body is the same for every list in this class.
                WFXmlList docList = parser.createList("Documents", "Document");

                docList.reInitialize();
                while (docList.hasMoreElements()) {
                    docBdo = new WFDocumentBDO();
                    // DocumentIndex, VersionNumber, ISIndex, NoOfPages and DocumentSize are parsed
                    // without guards. One Document missing any of them throws out through the
                    // outer catch. The documents already read are lost too, because the array is
                    // only built after the loop.
                    docBdo.setDocumentIndex(Integer.parseInt(docList.getVal("DocumentIndex")));
                    docBdo.setVersionNumber(Integer.parseInt(docList.getVal("VersionNumber")));
                    docBdo.setName(docList.getVal("DocumentName"));
                    docBdo.setOwnerIndex(docList.getVal("OwnerIndex"));
                    docBdo.setCreationDateTime(docList.getVal("CreationDateTime"));
                    docBdo.setComment(docList.getVal("Comment"));
                    docBdo.setCreatedByAppName(docList.getVal("CreatedByAppName"));
                    docBdo.setImageIndex(Integer.parseInt(docList.getVal("ISIndex")));
                    docBdo.setDocumentType(docList.getVal("DocumentType"));
                    docBdo.setCheckoutStatus(docList.getVal("CheckoutStatus"));
                    docBdo.setCheckoutBy(docList.getVal("CheckoutBy"));
                    docBdo.setNoOfPages(Integer.parseInt(docList.getVal("NoOfPages")));
                    docBdo.setDocumentSize(Integer.parseInt(docList.getVal("DocumentSize")));
                    docsList.add(docBdo);

                    docList.skip();

                }

                // Only a non-empty list reaches setDocuments. toArray fills the pre-sized array
                // and returns it, so the cast gives back that array.
                if (docsList.size() > 0) {
                    docs = new WFDocumentBDO[docsList.size()];
                    workitemData.setDocuments((WFDocumentBDO[]) docsList.toArray(docs));
                }

                WFToDoBDO[] ToDoStats;
                ArrayList toDoStatsList = new ArrayList();
                WFToDoBDO toDoBdo;
                WFXmlList toDoList = parser.createList("ToDoListStats", "ToDoListStat");

                toDoList.reInitialize();
                while (toDoList.hasMoreElements()) {
                    toDoBdo = new WFToDoBDO();
                    toDoBdo.setToDoIndex(Integer.parseInt(toDoList.getVal("ToDoIndex")));
                    toDoBdo.setValue(toDoList.getVal("Value"));
                    toDoStatsList.add(toDoBdo);
                    toDoList.skip();
                }

                if (toDoStatsList.size() > 0) {
                    ToDoStats = new WFToDoBDO[toDoStatsList.size()];
                    workitemData.setToDoListStats((WFToDoBDO[]) toDoStatsList.toArray(ToDoStats));
                }

                WFExceptionBDO[] excepStats;
                ArrayList exceptionStats = new ArrayList();
                WFExceptionBDO exceptionBdo;
                // Each ExceptionStat needs a numeric ExceptionDefIndex. Its histories come from a
                // nested fragment that is parsed separately below.
                WFXmlList exceptionList = parser.createList("ExceptionStats", "ExceptionStat");

                exceptionList.reInitialize();
                while (exceptionList.hasMoreElements()) {
                    exceptionBdo = new WFExceptionBDO();
                    exceptionBdo.setExceptionDefId(Integer.parseInt(exceptionList.getVal("ExceptionDefIndex")));

                    WFExceptionHistoryBDO[] excepHistories;
                    ArrayList exceptionHistories = new ArrayList();
                    WFExceptionHistoryBDO exceptionHistoryBdo;
                    // ExceptionHistories arrives as a fragment inside each ExceptionStat. Its
                    // value is wrapped in a fresh ExceptionHistories root and parsed by a new
                    // XMLParser, and the inner list is then walked like the outer ones. With two
                    // ExceptionHistory children the exception gets a two-element history array;
                    // with none, the histories setter is not called.
                    WFXmlList excepHistoryList = new XMLParser("<ExceptionHistories>" + exceptionList.getVal("ExceptionHistories") + "</ExceptionHistories>").createList("ExceptionHistories", "ExceptionHistory");

                    excepHistoryList.reInitialize();
                    while (excepHistoryList.hasMoreElements()) {
                        exceptionHistoryBdo = new WFExceptionHistoryBDO();
                        // ExcpSeqId and ActionIndex are unguarded ints. A bad history entry
                        // therefore aborts the whole method through the outer catch, not just the
                        // exception it belongs to.
                        exceptionHistoryBdo.setExcpSeqId(Integer.parseInt(excepHistoryList.getVal("ExcpSeqId")));
                        exceptionHistoryBdo.setExceptionName(excepHistoryList.getVal("ExceptionName"));
                        exceptionHistoryBdo.setUserName(excepHistoryList.getVal("UserName"));
                        exceptionHistoryBdo.setActionIndex(Integer.parseInt(excepHistoryList.getVal("ActionIndex")));
                        exceptionHistoryBdo.setActionDateTime(excepHistoryList.getVal("ActionDateTime"));
                        exceptionHistoryBdo.setExceptionName(excepHistoryList.getVal("ExceptionName"));
                        exceptionHistoryBdo.setExceptionComments(excepHistoryList.getVal("ExceptionComments"));

                        exceptionHistories.add(exceptionHistoryBdo);
                        excepHistoryList.skip();

                    }

                    if (exceptionHistories.size() > 0) {
                        excepHistories = new WFExceptionHistoryBDO[exceptionHistories.size()];
                        exceptionBdo.setExceptionHistories((WFExceptionHistoryBDO[]) exceptionHistories.toArray(excepHistories));
                    }

                    exceptionStats.add(exceptionBdo);
                    exceptionList.skip();

                }

                if (exceptionStats.size() > 0) {
                    excepStats = new WFExceptionBDO[exceptionStats.size()];
                    workitemData.setExceptionStats((WFExceptionBDO[]) exceptionStats.toArray(excepStats));
                }


                WFCommentBDO[] comments;
                ArrayList commentList = new ArrayList();
                WFCommentBDO commentBdo;
                // Every comment field is copied as plain text, including CommentDateTime, so no
                // number or date parsing happens in this loop.
                WFXmlList comment = parser.createList("CommentData", "CommentInfo");

                comment.reInitialize();
                while (comment.hasMoreElements()) {
                    commentBdo = new WFCommentBDO();
                    commentBdo.setComment(comment.getVal("Comment"));
                    commentBdo.setCommentBy(comment.getVal("CommentBy"));
                    commentBdo.setCommentByName(comment.getVal("CommentByName"));
                    commentBdo.setCommentTo(comment.getVal("CommentTo"));
                    commentBdo.setCommentToName(comment.getVal("CommentToName"));
                    commentBdo.setCommentType(comment.getVal("CommentType"));
                    commentBdo.setCommentDateTime(comment.getVal("CommentDateTime"));

                    commentList.add(commentBdo);
                    comment.skip();

                }

                if (commentList.size() > 0) {
                    comments = new WFCommentBDO[commentList.size()];
                    workitemData.setCommentData((WFCommentBDO[]) commentList.toArray(comments));
                }

                // The data object is attached even when all four arrays were skipped, so a work
                // item that reaches this line always carries it.
                workitem.setWorkitemData(workitemData);

                response.setWfWorkitem(workitem);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitemDataExt() Initializing Attribute list " + ex);
            ex.printStackTrace();
            WFWebServiceUtility.writeErr(engine, ex);
        }
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitemDataExt() Returning response " + response);
        return response;
    }

    /**
     * Parses an Attributes/Attribute list into WFAttributeBDO entries and stores them on the given
     * work item's data object, creating the work item and its data object when absent. The array
     * passed to setAttributes replaces whatever attributes were there, and is set even when empty.
     * The method returns the work item passed in, or the new one when null was given. On failure
     * the caller still gets that object, possibly without the new attributes.
     */
    public static WFWorkitemBDO wfSetWorkitemAttributes(String xml, WFWorkitemBDO workitem) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() xml >> " + xml);
        ArrayList attributeList = new ArrayList();
        XMLParser parser = new XMLParser(xml);

        WFAttributeBDO attribute = null;

        String tempName = null, tempValue = null, tempType = null;
        try {
            WFXmlList attributeStrList = parser.createList("Attributes", "Attribute");
            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Initializing Attribute list ");

            if (workitem == null) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() NEW WORKITEM CREATED !!!! ");
                workitem = new WFWorkitemBDO();
            }

            attributeStrList.reInitialize();
            while (attributeStrList.hasMoreElements()) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Attribute Loop ");
                attribute = new WFAttributeBDO();
                tempName = attributeStrList.getVal("Name");
                tempValue = attributeStrList.getVal("Value");
                tempType = attributeStrList.getVal("Type");

                // An attribute named VAR_REC_1 or ItemIndex, in any case, with a non-empty value
                // also becomes the folder id; if both appear, the later one in document order
                // wins. A non-numeric value throws to the outer catch, which ends the loop and
                // leaves the attributes unset.
                if ((tempName.equalsIgnoreCase("VAR_REC_1") || tempName.equalsIgnoreCase("ItemIndex"))
                        && tempValue != null && !tempValue.equalsIgnoreCase("")) {
                    workitem.setFolderId(Integer.parseInt(tempValue));
                }
                attribute.setName(tempName);
                attribute.setValue(tempValue);
                // Type is sent as a number and translated by
                // WFWebServiceUtility.getStringDataTypeForInt. A non-numeric type is only logged:
                // the attribute's type stays unset, but the attribute itself is still kept.
                if (tempType != null && tempType.length() > 0) {
                    try {
                        attribute.setType(WFWebServiceUtility.getStringDataTypeForInt(Integer.parseInt(tempType)));
                    } catch (NumberFormatException ex1) {
                        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Exception while getting type " + ex1);
                    }
                }
                attributeList.add(attribute);
                attributeStrList.skip();
            }
            WFAttributeBDO[] attributes = new WFAttributeBDO[attributeList.size()];

            for (int i = 0; i < attributeList.size(); i++) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Setting " + i + " of list ");
                attributes[i] = (WFAttributeBDO) attributeList.get(i);
            }


            // The data object is created only when missing. Other data already on a caller's work
            // item, such as documents, stays in place, and only the attributes array is swapped.
            if (workitem.getWorkitemData() == null) {
                WFWorkitemDataBDO workitemData = new WFWorkitemDataBDO();
                workitem.setWorkitemData(workitemData);
            }
            if (workitem != null && workitem.getWorkitemData() != null) {
                workitem.getWorkitemData().setAttributes(attributes);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Exception in setting attributes " + ex);
        }

        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Returning workitem >> " + workitem);
        return workitem;
    }


    /**
     * Reads a process's variable schema in three passes and returns Object[]{typeMap, attribMap}.
     * The first pass registers each UserDefTypeDesc as a WFUserDefTypeBDO under its TypeId as a
     * string. The second attaches each UserDefinedType field to its parent type from that map, so
     * the first pass must finish first. The third maps each Attribute by its upper-cased name to a
     * WFAttributeExtBDO. Failures in the first two passes skip only the bad entry, but the third
     * pass has no catch.
     */
    public static Object[] wfGetProcessVariables(String output) throws WFException {

        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfGetProcessVariables() output >> " + output);
        XMLParser parser = new XMLParser(output);

        HashMap attribMap = new HashMap();
        HashMap typeMap = new HashMap();
        WFXmlList typeDescList = parser.createList("UserDefTypeDescInfo", "UserDefTypeDesc");
        WFUserDefTypeBDO typeBDO = null;
        int typeId = 0;
        String typeName = null;
        int extensionTypeId = 0;
        String tempValue = null;

        typeDescList.reInitialize();
        while (typeDescList.hasMoreElements()) {

            try {
                tempValue = typeDescList.getVal("TypeId");
                typeId = Integer.parseInt(tempValue);
                typeName = typeDescList.getVal("TypeName");
                tempValue = typeDescList.getVal("ExtensionTypeId");
                extensionTypeId = Integer.parseInt(tempValue);
                typeBDO = new WFUserDefTypeBDO(typeId, typeName, extensionTypeId);
                // Keys are String.valueOf(typeId), so TypeId 7 is stored under "7". A later
                // description with the same TypeId replaces the earlier one.
                typeMap.put(String.valueOf(typeId), (Object) typeBDO);
            } catch (Exception ex) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Exception in parsing typeDescList "
                        + ex + " typeId >> " + typeId + " typeName >> " + typeName + " extensionTypeId >> " + extensionTypeId);
            }
            typeDescList.skip();


        }

        // Fields of user-defined types are read only after every type description is in typeMap,
        // because each field looks up its parent there.
        WFXmlList typeDefList = parser.createList("UserDefinedTypeInfo", "UserDefinedType");
        int parentTypeId = 0;
        int typeFieldId = 0;
        int wfType = 0;
        String fieldName = null;
        String unbounded = null;
        WFVarFieldBDO varFieldBDO = null;
        WFUserDefTypeBDO parentType = null;

        typeDefList.reInitialize();
        while (typeDefList.hasMoreElements()) {
            try {

                tempValue = typeDefList.getVal("TypeId");
                typeId = Integer.parseInt(tempValue);
                tempValue = typeDefList.getVal("ParentTypeId");
                parentTypeId = Integer.parseInt(tempValue);
                tempValue = typeDefList.getVal("TypeFieldId");
                typeFieldId = Integer.parseInt(tempValue);
                tempValue = typeDefList.getVal("WFType");
                wfType = Integer.parseInt(tempValue);
                fieldName = typeDefList.getVal("FieldName");
                unbounded = typeDefList.getVal("Unbounded");

                varFieldBDO = new WFVarFieldBDO(typeFieldId, fieldName, wfType, unbounded);
                // Lookups use the same string keys, so a field with ParentTypeId 3 attaches to the
                // entry under "3". If no such type was described, parentType is null, addVarField
                // throws, and the catch logs and drops only that field. The field's own type is
                // looked up under its TypeId and is null when no description exists for it.
                parentType = (WFUserDefTypeBDO) typeMap.get(String.valueOf(parentTypeId));
                varFieldBDO.setParentType(parentType);
                varFieldBDO.setUserDefType((WFUserDefTypeBDO) typeMap.get(String.valueOf(typeId)));
                parentType.addVarField(varFieldBDO);
            } catch (Exception ex) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Exception in parsing typeDefList "
                        + ex + " typeId >> " + typeId + " typeName >> " + typeName + " extensionTypeId >> " + extensionTypeId);
            }
            typeDefList.skip();

        }
        WFXmlList attributeStrList = parser.createList("Attributes", "Attribute");
        String attribName = null;
        String systemDefinedName = null;
        int attribType = 0;
        int attribLength = 0;
        WFAttributeExtBDO attributeBDO = null;

        attributeStrList.reInitialize();
        while (attributeStrList.hasMoreElements()) {
            attribName = attributeStrList.getVal("Name");
            tempValue = attributeStrList.getVal("Type");
            // Type and Length are parsed outside any try. One Attribute with a missing or
            // non-numeric value throws a NumberFormatException out of this method, after both type
            // passes but before anything is returned.
            attribType = Integer.parseInt(tempValue);
            tempValue = attributeStrList.getVal("Length");
            attribLength = Integer.parseInt(tempValue);
            unbounded = attributeStrList.getVal("Unbounded");
            systemDefinedName = attributeStrList.getVal("SystemDefinedName");

            attributeBDO = new WFAttributeExtBDO();
            attributeBDO.setVarName(attribName);
            attributeBDO.setWfType(attribType);
            attributeBDO.setVariableLength(attribLength);
            attributeBDO.setUnbounded(unbounded);
            attributeBDO.setSystemDefinedName(systemDefinedName);

            // Keys are upper-cased, so a name such as amount is stored under AMOUNT. Two names
            // that differ only in case share one key, and the later one replaces the earlier.
            attribMap.put((Object) attribName.toUpperCase(), (Object) attributeBDO);
            attributeStrList.skip();
        }

        // Index 0 holds the type map and index 1 the attribute map. Callers must cast each element
        // back to HashMap and use the key forms described above.
        return new Object[]{typeMap, attribMap};

    }

    /**
     * Returns a new work item only when MainCode is "0", carrying the ProcessInstanceId and a
     * fixed workitem id of 1. Any other code, or a failure while reading, returns null.
     */
    public static WFWorkitemBDO createProcessInstance(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] createProcessInstance() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] createProcessInstance() xml >> " + xml);
        WFWorkitemBDO workitem = null;
        try {
            XMLParser parser = new XMLParser(xml);
            String mainCodeStr = parser.getValueOf("MainCode");
            if (mainCodeStr != null && mainCodeStr.equalsIgnoreCase("0")) {
                workitem = new WFWorkitemBDO();
                workitem.setProcessInstanceID(parser.getValueOf("ProcessInstanceId"));
                workitem.setWorkitemId(1);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return workitem;
    }

    /**
     * Returns the WorkFlowFolderId text on success. A non-zero MainCode or a read failure returns
     * null. The id stays a string and is not parsed.
     */
    public static String wfGetDMSFolderDefinition(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetDMSFolderDefinition() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetDMSFolderDefinition() xml >> " + xml);
        String folderId = null;
        try {
            XMLParser parser = new XMLParser(xml);
            String mainCode = parser.getValueOf("MainCode");
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                folderId = parser.getValueOf("WorkFlowFolderId");
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return folderId;
    }

    /**
     * Success here is judged by the Status tag rather than MainCode, and FolderIndex is parsed to
     * an int. Both a non-zero Status and a parse failure return 0.
     */
    public static int ngoAddFolder(String xml) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] ngoAddFolder() STARTED !!! ");
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] ngoAddFolder() xml >> " + xml);
        int folderId = 0;
        try {
            XMLParser parser = new XMLParser(xml);
            String status = parser.getValueOf("Status");
            if (status != null && status.equalsIgnoreCase("0")) {
                folderId = Integer.parseInt(parser.getValueOf("FolderIndex"));
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }
        return folderId;
    }

    /**
     * Reads FolderIndex like ngoAddFolder, but checks MainCode and returns the index as text. null
     * comes back for a non-zero code or a failure.
     */
    public static String wfAddFolder(String xml) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfAddFolder() STARTED !!! ");
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfAddFolder() xml >> " + xml);
        String folderId = null;
        try {
            XMLParser parser = new XMLParser(xml);
            String mainCode = parser.getValueOf("MainCode");
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                folderId = parser.getValueOf("FolderIndex");
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }
        return folderId;
    }

    /**
     * Returns MainCode as an int, so 0 is the server's success code. A missing or non-numeric
     * MainCode is logged and also yields 0.
     */
    public static int wfStartProcess(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfStartProcess() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfStartProcess() xml >> " + xml);
        int mainCode = 0;
        try {
            XMLParser parser = new XMLParser(xml);
            mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return mainCode;
    }

    /**
     * Same contract as wfStartProcess: the parsed MainCode is returned, and 0 comes back both for
     * success and when MainCode cannot be parsed.
     */
    public static int wfDeleteWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfDeleteWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfDeleteWorkitem() xml >> " + xml);
        int mainCode = 0;
        try {
            XMLParser parser = new XMLParser(xml);
            mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return mainCode;
    }

    /**
     * Only the status block is read from this reply; the response carries no work item fields.
     */
    public static WFLockWorkitemResponse wfLockWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitem() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFLockWorkitemResponse response = new WFLockWorkitemResponse();
        WFStatus wfStatus = new WFStatus();
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * Returns the parsed MainCode: 0 on success, and also 0 when MainCode is absent or not a
     * number.
     */
    public static int wfGetWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfGetWorkitem() xml >> " + xml);
        int mainCode = 0;
        try {
            XMLParser parser = new XMLParser(xml);
            mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return mainCode;
    }

    /**
     * Hands the whole conversion to WFXMLUtil.convertXMLToObject and only adds error handling. Any
     * exception is logged under engineName and null is returned, which differs from an empty list.
     */
    public static ArrayList wfFetchWorkitemAttributes(String inputXml, String engineName) {

        ArrayList attribs = null;
        try {
            attribs = WFXMLUtil.convertXMLToObject(inputXml, engineName);
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engineName,ex);
        }
        return attribs;
    }

    /**
     * Turns a search-criteria XML into a list of lists. For each child node of the document
     * element, the inner list starts with the node's name and continues with the pieces of
     * WFXMLUtil.getHierarchialValueOf(childNode) split on dots. A child named Amount whose
     * hierarchical value is a.b.c yields [Amount, a, b, c]. On any failure the entries built so
     * far are returned.
     */
    public static ArrayList wfGetSearchCriteriaArray(String inputXml, String engine) {
        String tempStr = inputXml;
        ArrayList searchAttribs = new ArrayList();
        try {
            WFSUtil.printOut(engine, "[wfGetSearchCriteriaArray] searchAttributes to find out >> " + tempStr);
            Document doc = WFXMLUtil.createDocument(tempStr);
            String str = "";
            WFSUtil.printOut(engine, "[wfGetSearchCriteriaArray] doc node name >> " + doc.getDocumentElement().getNodeName());
            Node mainNode = doc.getDocumentElement();
            Node childNode = null;
            NodeList childNodes = mainNode.getChildNodes();
            // getChildNodes returns every DOM child, not just elements. Whitespace between tags,
            // if the parser keeps it, becomes its own entry named #text.
            for (int i = 0; i < childNodes.getLength(); i++) {
                ArrayList searchAttrib = new ArrayList();
                childNode = childNodes.item(i);
                WFSUtil.printOut(engine, "[wfGetSearchCriteriaArray] child of searchAttributes >> " + childNode.getNodeName());
                WFSUtil.printOut(engine, "[wfGetSearchCriteriaArray] lets see what happens" + WFXMLUtil.getHierarchialValueOf(childNode));
                searchAttrib.add(childNode.getNodeName());
                String token;
                // StringTokenizer skips empty pieces, so a..b gives a and b, and a value with no
                // dot gives one token. An empty value adds nothing after the node name.
                StringTokenizer strTok = new StringTokenizer(WFXMLUtil.getHierarchialValueOf(childNode), ".");

                while (strTok.hasMoreTokens()) {
                    token = strTok.nextToken();
                    if (token != null)
                        searchAttrib.add(token);

                }
                WFSUtil.printOut(engine, "[wfGetSearchCriteriaArray] my array >> " + searchAttrib);
                searchAttribs.add(searchAttrib);
            }


        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine,ex);
        }

        return searchAttribs;
    }

    /**
     * Returns a work item with ProcessInstanceId and the numeric WorkitemId tag when MainCode is
     * "0", otherwise null. If WorkitemId cannot be parsed, the catch logs it. The work item was
     * created before the parse, so it is still returned with only the process instance id set.
     */
    public static WFWorkitemBDO wfSplitWorkitemForEvent(String inputXml, String engine) {
        WFWorkitemBDO workitem = null;

        XMLParser parser = new XMLParser(inputXml);

        try {
            String mainCode = parser.getValueOf("MainCode");
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                workitem = new WFWorkitemBDO();
                workitem.setProcessInstanceID(parser.getValueOf("ProcessInstanceId"));
                workitem.setWorkitemId(Integer.parseInt(parser.getValueOf("WorkitemId")));
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSplitWorkitemForEvent() Exception >> " + ex);
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return workitem;
    }

    /**
     * On success this also reads TargetActivityId and TargetQueueId as ints and TargetQueueType as
     * text into a WFBlockInfo. The block info is attached only after all three reads succeed, so a
     * missing target id leaves the response with its status and no block info.
     */
    public static WFCompleteWorkitemResponse wfCompleteWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfCompleteWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfCompleteWorkitem() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFCompleteWorkitemResponse response = new WFCompleteWorkitemResponse();
        WFBlockInfo blockInfo = new WFBlockInfo();
        WFStatus wfStatus = new WFStatus();
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                // Both target ids are unguarded, unlike the null-or-empty checks used for ids in
                // getSearchOutWorkitem.
                blockInfo.setTargetActivityId(Integer.parseInt(parser.getValueOf("TargetActivityId")));
                blockInfo.setTargetQueueId(Integer.parseInt(parser.getValueOf("TargetQueueId")));
                blockInfo.setTargetQueueType(parser.getValueOf("TargetQueueType"));
                response.setWfBolckInfo(blockInfo);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * The unlock reply maps to the status block only. Status is attached inside the try after the
     * five reads, so a failure while reading leaves it unattached.
     */
    public static WFUnlockWorkitemResponse wfUnlockWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfUnlockWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfUnlockWorkitem() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFUnlockWorkitemResponse response = new WFUnlockWorkitemResponse();
        WFStatus wfStatus = new WFStatus();
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * Reads the Attributes list on success into name, value and type entries. setAttributes
     * receives an array even when the list is empty, then of length 0. A non-numeric Type is
     * logged and leaves only that attribute's type unset.
     */
    public static WFFetchAttributesResponse wfFetchAttributes(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchAttributes() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchAttributes() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFFetchAttributesResponse response = new WFFetchAttributesResponse();
        WFStatus wfStatus = new WFStatus();
        WFAttributeBDO attribute = null;
        ArrayList attributeList = new ArrayList();
        String tempName = null, tempValue = null, tempType = null;
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFXmlList attributeStrList = parser.createList("Attributes", "Attribute");

                attributeStrList.reInitialize();
                while (attributeStrList.hasMoreElements()) {
                    attribute = new WFAttributeBDO();
                    tempName = attributeStrList.getVal("Name");
                    tempValue = attributeStrList.getVal("Value");
                    tempType = attributeStrList.getVal("Type");
                    attribute.setName(tempName);
                    attribute.setValue(tempValue);
                    if (tempType != null && tempType.length() > 0) {
                        try {
                            attribute.setType(WFWebServiceUtility.getStringDataTypeForInt(Integer.parseInt(tempType)));
                        } catch (NumberFormatException ex1) {
                            WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Exception while getting type " + ex1);
                        }
                    }
                    attributeList.add(attribute);
                    attributeStrList.skip();
                }
                WFAttributeBDO[] attributes = new WFAttributeBDO[attributeList.size()];

                for (int i = 0; i < attributeList.size(); i++) {
                    WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkitemAttributes() Setting " + i + " of list ");
                    attributes[i] = (WFAttributeBDO) attributeList.get(i);
                }
                response.setAttributes(attributes);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * Same parsing as wfFetchAttributes, but the entries come from FailedList and land in
     * failedAttributes. A MainCode of "0" can therefore come with a non-empty failed array, and
     * callers need to check both.
     */
    public static WFSetAttributesResponse wfSetAttributes(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSetAttributes() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSetAttributes() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFSetAttributesResponse response = new WFSetAttributesResponse();
        WFStatus wfStatus = new WFStatus();
        WFAttributeBDO attribute = null;
        ArrayList attributeList = new ArrayList();
        String tempName = null, tempValue = null, tempType = null;
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFXmlList attributeStrList = parser.createList("FailedList", "Attribute");

                attributeStrList.reInitialize();
                while (attributeStrList.hasMoreElements()) {
                    attribute = new WFAttributeBDO();
                    tempName = attributeStrList.getVal("Name");
                    tempValue = attributeStrList.getVal("Value");
                    tempType = attributeStrList.getVal("Type");
                    attribute.setName(tempName);
                    attribute.setValue(tempValue);

                    if (tempType != null && tempType.length() > 0) {
                        try {
                            attribute.setType(WFWebServiceUtility.getStringDataTypeForInt(Integer.parseInt(tempType)));
                        } catch (NumberFormatException ex1) {
                            WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Exception while getting type " + ex1);
                        }
                    }
                    attributeList.add(attribute);
                    attributeStrList.skip();
                }
                WFAttributeBDO[] attributes = new WFAttributeBDO[attributeList.size()];

                for (int i = 0; i < attributeList.size(); i++) {
                    WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfSetWorkitemAttributes() Setting " + i + " of list ");
                    attributes[i] = (WFAttributeBDO) attributeList.get(i);
                }
                response.setFailedAttributes(attributes);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * On success this reads ProcessInstanceId, DmsFolderIndex and CreationDateTime in that order.
     * A failure at any step, including a ParseException from the date, jumps to the catch. Fields
     * set before it stay on the response and later ones are missing; a bad DmsFolderIndex, for
     * example, leaves the instance id set but no creation time.
     */
    public static WFInitiateResponse wfInitiate(String output, String engine) throws WFException {

        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfInitiate() output >> " + output);
        XMLParser parser = new XMLParser(output);
        WFInitiateResponse response = new WFInitiateResponse();
        WFStatus wfStatus = new WFStatus();

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                response.setProcessInstanceId(parser.getValueOf("ProcessInstanceId"));
                response.setDmsFolderIndex(Integer.parseInt(parser.getValueOf("DmsFolderIndex")));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Unlike the per-field date blocks elsewhere, this parse has no catch or null
                // check of its own. An absent or malformed date ends up in the outer catch.
                response.setCreationDateTime(sdf.parse(parser.getValueOf("CreationDateTime")));
            }

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }

        return response;

    }

    /**
     * Builds the queue list plus batch info on success. The numeric Type of each QueueInfo is
     * converted with getStringDataTypeForInt, the same helper used for attribute types, and a
     * non-numeric one leaves the queue type unset. RetrievedCount and TotalCount are both required
     * numbers; if either is missing, the queues are already set but the batch info is not.
     */
    public static WFFetchQueueListResponse wfFetchQueueList(String xml) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfFetchQueueList() STARTED !!! ");
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfFetchQueueList() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFFetchQueueListResponse response = new WFFetchQueueListResponse();
        WFStatus wfStatus = new WFStatus();
        WFQueueBDO queue = null;
        ArrayList queuesList = new ArrayList();
        String tempName = null, tempType = null;
        WFFetchedBatchInfo fetchedBatchInfo = new WFFetchedBatchInfo();
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFXmlList queueStrList = parser.createList("QueueList", "QueueInfo");

                queueStrList.reInitialize();
                while (queueStrList.hasMoreElements()) {
                    queue = new WFQueueBDO();
                    tempName = queueStrList.getVal("Name");
                    // ID is parsed without a guard. A queue without one aborts the remaining
                    // queues, the array and the batch info.
                    int tempId = Integer.parseInt(queueStrList.getVal("ID"));


                    tempType = queueStrList.getVal("Type");
                    queue.setQueueName(tempName);
                    queue.setQueueID(tempId);
                    if (tempType != null && tempType.length() > 0) {
                        try {
                            queue.setQueueType(WFWebServiceUtility.getStringDataTypeForInt(Integer.parseInt(tempType)));
                        } catch (NumberFormatException ex1) {
                            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfFetchQueueList() Exception while getting type " + ex1);
                        }
                    }

                    queuesList.add(queue);
                    queueStrList.skip();
                }
                WFQueueBDO[] queues = new WFQueueBDO[queuesList.size()];

                for (int i = 0; i < queuesList.size(); i++) {
                    WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfFetchQueueList() Setting " + i + " of list ");
                    queues[i] = (WFQueueBDO) queuesList.get(i);
                }

                response.setQueues(queues);
                int retCount = Integer.parseInt(parser.getValueOf("RetrievedCount"));
                fetchedBatchInfo.setRetrievedCount(retCount);

                int totalCount = Integer.parseInt(parser.getValueOf("TotalCount"));

                // More records are flagged only when TotalCount is exactly one above
                // RetrievedCount. Retrieved 10 and total 11 gives true, while total 10 or total 25
                // gives false.
                if (totalCount == (retCount + 1))
                    fetchedBatchInfo.setMoreRecordsFlag(true);
                else
                    fetchedBatchInfo.setMoreRecordsFlag(false);
                response.setFetchedBatchInfo(fetchedBatchInfo);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }
        return response;
    }

    /**
     * Work list entries come from repeated Instrument elements rather than WorkItemInfo. Each is
     * parsed by getSearchOutWorkitem just like search results, so both paths produce work items
     * with the same fields. Batch info is required here: if RetrievedCount is not numeric, the
     * catch runs after the work items were set.
     */
    public static WFFetchWorkItemListResponse wfFetchWorkList(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFFetchWorkItemListResponse response = new WFFetchWorkItemListResponse();
        WFStatus wfStatus = new WFStatus();
        WFWorkitemBDO workitem = new WFWorkitemBDO();
        WFAttributeBDO attribute = new WFAttributeBDO();
        WFFetchedBatchInfo fetchedBatchInfo = new WFFetchedBatchInfo();
        ArrayList workitemList = new ArrayList();
        int workitemCount = 0;

        String tempStr = null;
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() mainCode is ZERO ... ");
                // getNoOfFields sets how many Instrument entries are read. The first comes from
                // getFirstValueOf and the rest from getNextValueOf below.
                workitemCount = parser.getNoOfFields("Instrument");
                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() workitemCount >>> " + workitemCount);
                tempStr = parser.getFirstValueOf("Instrument");

                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() \n\n\n\n\n " + tempStr);
                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() \n\n\n\n\n ");

                if (workitemCount > 0)
                    workitemList.add(getSearchOutWorkitem(tempStr));
                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() mainCode is ZERO ... ");
                // i starts at 1 because the first Instrument was already taken. With 3 entries
                // there are two getNextValueOf calls.
                for (int i = 1; i < workitemCount; i++) {
                    tempStr = parser.getNextValueOf("Instrument");
                    workitemList.add(getSearchOutWorkitem(tempStr));
                }

                WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() setting workitems >>> " + workitemList);
                WFWorkitemBDO workitems[] = new WFWorkitemBDO[workitemList.size()];

                for (int i = 0; i < workitemList.size(); i++) {
                    WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchWorkList() Setting " + i + " of workitem list ");
                    workitems[i] = (WFWorkitemBDO) workitemList.get(i);
                }
                response.setWorkitems(workitems);

                fetchedBatchInfo.setRetrievedCount(Integer.parseInt(parser.getValueOf("RetrievedCount")));
                // Boolean.parseBoolean is true only for the text true, in any case. 1, yes, an
                // empty value or a missing tag all give false.
                fetchedBatchInfo.setMoreRecordsFlag(Boolean.parseBoolean(parser.getValueOf("MoreRecordsFlag")));
                response.setFetchedBatchInfo(fetchedBatchInfo);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }


    /**
     * Same walk over WorkItemInfo elements as wfSearchWorkitemsByData, but the results go with a
     * WFFetchedBatchInfo instead of total counts. RetrievedCount is required here: a missing or
     * non-numeric value throws after the work items are already on the response.
     */
    public static WFSearchWorkItemListResponse wfSearchWorkItems(String xml) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkItems() STARTED !!! ");
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkItems() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFSearchWorkItemListResponse response = new WFSearchWorkItemListResponse();
        WFStatus wfStatus = new WFStatus();
        WFWorkitemBDO workitem = new WFWorkitemBDO();
        WFAttributeBDO attribute = new WFAttributeBDO();
        WFFetchedBatchInfo fetchedBatchInfo = new WFFetchedBatchInfo();
        ArrayList workitemList = new ArrayList();
        int startIndex = 0, endIndex = 0;
        int workitemCount = 0;
        String tempStr = null;

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() mainCode is ZERO ... ");

                workitemCount = parser.getNoOfFields("WorkItemInfo");
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() workitemCount >>> " + workitemCount);
                tempStr = parser.getFirstValueOf("WorkItemInfo");

                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() \n\n\n\n\n " + tempStr);
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() \n\n\n\n\n ");

                if (workitemCount > 0)
                    workitemList.add(getSearchOutWorkitem(tempStr));
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() mainCode is ZERO ... ");
                // The loop count works as in the other list readers: with 5 entries, one comes
                // from getFirstValueOf and four from getNextValueOf.
                for (int i = 1; i < workitemCount; i++) {
                    tempStr = parser.getNextValueOf("WorkItemInfo");
                    workitemList.add(getSearchOutWorkitem(tempStr));
                }

                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() setting workitems >>> " + workitemList);
                WFWorkitemBDO workitems[] = new WFWorkitemBDO[workitemList.size()];

                for (int i = 0; i < workitemList.size(); i++) {
                    WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfSearchWorkitemsByData() Setting " + i + " of workitem list ");
                    workitems[i] = (WFWorkitemBDO) workitemList.get(i);
                }
                response.setWorkitems(workitems);

                // MoreRecordsFlag is read as text by Boolean.parseBoolean, so only true in any
                // case sets it; TotalCount is not consulted here.
                fetchedBatchInfo.setRetrievedCount(Integer.parseInt(parser.getValueOf("RetrievedCount")));
                fetchedBatchInfo.setMoreRecordsFlag(Boolean.parseBoolean(parser.getValueOf("MoreRecordsFlag")));
                response.setFetchedBatchInfo(fetchedBatchInfo);

            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }
        return response;

    }


    /**
     * Parses one work item fragment into a WFWorkitemBDO with queue, activity, user and data
     * sub-objects. The fragment is the text getFirstValueOf or getNextValueOf returns for a
     * WorkItemInfo or Instrument element. Numeric tags are guarded for null and empty, and each
     * date has its own catch, so only non-numeric numbers or list errors reach the outer catch.
     * That catch only logs through writeOut, and the method still returns the work item filled up
     * to the failing field, not null.
     */
    private static WFWorkitemBDO getSearchOutWorkitem(String xml) throws WFException {
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() xml >> " + xml);


        WFWorkitemBDO workitem = new WFWorkitemBDO();
        try {
            WFWorkitemDataBDO workitemData = new WFWorkitemDataBDO();
            WFQueueBDO wfQueue = new WFQueueBDO();
            WFProcessBDO process = new WFProcessBDO();
            WFActivityBDO activity = new WFActivityBDO();
            WFUserBDO wfAssignedToUser = new WFUserBDO();
            WFUserBDO lockedBy = new WFUserBDO();
            WFUserBDO referTo = new WFUserBDO();
            WFUserBDO referBy = new WFUserBDO();
            WFUserBDO createdBy = new WFUserBDO();
            WFUserBDO introducedBy = new WFUserBDO();

            ArrayList queueDataList = new ArrayList();
            XMLParser parser = new XMLParser(xml);
            String tempStr = null;

            // Prefer the registration number; fall back to the process instance id
            String processInstanceId = parser.getValueOf("RegistrationNo");
            // An empty RegistrationNo counts as absent, so the fallback also runs when the tag is
            // present but blank.
            if (processInstanceId == null || processInstanceId.equalsIgnoreCase("")) {
                processInstanceId = parser.getValueOf("ProcessInstanceId");
            }

            workitem.setProcessInstanceID(processInstanceId);

            // WorkItemId uses the null-or-empty guard, so a fragment without it keeps the new
            // object's default id.
            tempStr = parser.getValueOf("WorkItemId");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setWorkitemId(Integer.parseInt(tempStr));

            tempStr = parser.getValueOf("ActivityId");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                activity.setActivityId(Integer.parseInt(tempStr));

            activity.setActivityName(parser.getValueOf("ActivityName"));
            workitem.setActivity(activity);
            tempStr = parser.getValueOf("EntryDateTime");
            if (tempStr != null && tempStr.length() > 0) {
                Date tempDate = null;
                try {
                    tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                    workitem.setEntryDateTime(tempDate);
                } catch (ParseException ex) {
                    WFWebServiceUtility.writeErr("", ex);
                }
            }

            tempStr = parser.getValueOf("ParentWorkItemId");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setParentWorkitemId(Integer.parseInt(tempStr));

            tempStr = parser.getValueOf("PriorityLevel");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setPriorityLevel(Integer.parseInt(tempStr));

            tempStr = parser.getValueOf("ValidTill");
            if (tempStr != null && tempStr.length() > 0) {
                Date tempDate = null;
                try {
                    tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                    workitem.setValidTill(tempDate);
                } catch (ParseException ex) {
                    WFWebServiceUtility.writeErr("", ex);
                }
            }

            // QueueId is guarded here, unlike in wfGetWorkitemData. A fragment without a queue id
            // still yields a queue object with only its name and type.
            wfQueue.setQueueType(parser.getValueOf("QueueType"));
            tempStr = parser.getValueOf("QueueId");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                wfQueue.setQueueID(Integer.parseInt(tempStr));
            wfQueue.setQueueName(parser.getValueOf("QueueName"));
            workitem.setWfQueue(wfQueue);

            wfAssignedToUser.setUserName(parser.getValueOf("AssignedTo"));
            workitem.setWfAssignedToUser(wfAssignedToUser);

            tempStr = parser.getValueOf("WorkItemStateId");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setWorkitemState(Integer.parseInt(tempStr));

            // Both WorkItemState and StateName feed setStateName. StateName is applied second, so
            // it decides the state name whenever the setter stores what it is given.
            workitem.setStateName(parser.getValueOf("WorkItemState"));
            workitem.setStateName(parser.getValueOf("StateName"));

            lockedBy.setUserName(parser.getValueOf("LockedByUserName"));
            workitem.setLockedBy(lockedBy);

            tempStr = parser.getValueOf("LockedTime");
            if (tempStr != null && tempStr.length() > 0) {
                Date tempDate = null;
                try {
                    tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                    workitem.setLockedTime(tempDate);
                } catch (ParseException ex) {
                    WFWebServiceUtility.writeErr("", ex);
                }
            }

            createdBy.setUserName(parser.getValueOf("CreatedByUserName"));
            workitem.setCreatedBy(createdBy);

            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Debug 8 ");

            tempStr = parser.getValueOf("CreationDateTime");
            if (tempStr != null && tempStr.length() > 0) {
                Date tempDate = null;
                try {
                    tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                    workitem.setCreationDateTime(tempDate);
                } catch (ParseException ex) {
                    WFWebServiceUtility.writeErr("", ex);
                }
            }

            tempStr = parser.getValueOf("IntroductionDateTime");
            if (tempStr != null && tempStr.length() > 0) {
                Date tempDate = null;
                try {
                    tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tempStr);
                    workitem.setIntroductionDateTime(tempDate);
                } catch (ParseException ex) {
                    WFWebServiceUtility.writeErr("", ex);
                }
            }

            introducedBy.setUserName(parser.getValueOf("IntroducedBy"));
            workitem.setIntroducedBy(introducedBy);

            // ProcessInstanceState is numeric and uses the same guard as the other ids.
            tempStr = parser.getValueOf("ProcessInstanceState");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setProcessInstanceState(Integer.parseInt(tempStr));

            // Status, CheckListCompleteFlag and InstrumentStatus go onto the data object in this
            // method, whereas wfGetWorkitemDataExt sets the last two on the work item itself.
            workitemData.setStatus(parser.getValueOf("Status"));

            referBy.setUserName(parser.getValueOf("ReferredBy"));
            workitem.setReferBy(referBy);

            referTo.setUserName(parser.getValueOf("ReferredTo"));
            workitem.setReferTo(referTo);

            // Queue variables arrive as Data/QueueData entries with Name and Value. Unlike the
            // attribute readers, no Type is read, so these attributes carry no type.
            WFXmlList queueDataStrList = parser.createList("Data", "QueueData");
            WFAttributeBDO attribute = null;
            String tempName = null, tempValue = null;

            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Initializing Attribute list ");
            queueDataStrList.reInitialize();
            while (queueDataStrList.hasMoreElements()) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Attribute Loop ");
                attribute = new WFAttributeBDO();
                tempName = queueDataStrList.getVal("Name");
                tempValue = queueDataStrList.getVal("Value");

                // The folder rule matches wfSetWorkitemAttributes: VAR_REC_1 or ItemIndex, in any
                // case, with a non-empty value sets the folder id, and the later one wins. A
                // non-numeric value throws to the outer catch before any attributes reach
                // workitemData, and before workitemData is attached to the work item.
                if ((tempName.equalsIgnoreCase("VAR_REC_1") || tempName.equalsIgnoreCase("ItemIndex"))
                        && tempValue != null && !tempValue.equalsIgnoreCase("")) {
                    workitem.setFolderId(Integer.parseInt(tempValue));
                }
                attribute.setName(tempName);
                attribute.setValue(tempValue);
                queueDataList.add(attribute);
                queueDataStrList.skip();
            }
            WFAttributeBDO attributes[] = new WFAttributeBDO[queueDataList.size()];

            for (int i = 0; i < queueDataList.size(); i++) {
                WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Setting " + i + " of list ");
                attributes[i] = (WFAttributeBDO) queueDataList.get(i);
            }

            workitemData.setAttributes(attributes);

            workitemData.setCheckListCompleteFlag(parser.getValueOf("CheckListCompleteFlag"));
            workitemData.setInstrumentStatus(parser.getValueOf("InstrumentStatus"));

            workitem.setWorkitemData(workitemData);

            // Turnaroundtime, AssignmentType and LockStatus are read after the data object is
            // attached. A bad Turnaroundtime keeps the attributes in place but drops the last two
            // fields.
            tempStr = parser.getValueOf("Turnaroundtime");
            if (tempStr != null && !tempStr.equalsIgnoreCase(""))
                workitem.setTurnAroundTime(Integer.parseInt(tempStr));

            workitem.setAssignmentType(parser.getValueOf("AssignmentType"));
            workitem.setLockStatus(parser.getValueOf("LockStatus"));

        } catch (Exception ex) {
            WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() Here in Exception ......... " + ex);
        }

        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] getSearchOutWorkitem() returning >>  " + workitem);
        return workitem;
    }


    /**
     * The ad hoc route reply maps to the status block only. It is attached after the try, so it is
     * present even if a read fails.
     */
    public static WFAdHocRouteResponse wfAdHocRoute(String output) throws WFException {

        WFWebServiceUtility.writeOut("", "[WFXMLToObjAdaptor] wfAdHocRoute() output >> " + output);

        XMLParser parser = new XMLParser(output);
        WFAdHocRouteResponse response = new WFAdHocRouteResponse();
        WFStatus wfStatus = new WFStatus();

        try {

            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr("", ex);
        }

        response.setTxnStatus(wfStatus);
        return response;
    }

    /**
     * Builds the activity list on success. Each ActivityInfo needs numeric ID, ActivityType and
     * ProcessDefinitionID, so one entry missing any of them throws and skips the whole list and
     * the batch info. Activities are kept in the order the list returns them.
     */
    public static WFFetchActivityListResponse wfFetchActivityList(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchActivityList() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchActivityList() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFFetchActivityListResponse response = new WFFetchActivityListResponse();
        WFStatus wfStatus = new WFStatus();
        WFActivityBDO activity = null;
        WFFetchedBatchInfo fetchedBatchInfo = new WFFetchedBatchInfo();
        ArrayList activityList = new ArrayList();
        String tempName = null, tempPName = null;
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
            if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
                WFXmlList activityStrList = parser.createList("ActivityList", "ActivityInfo");

                activityStrList.reInitialize();
                while (activityStrList.hasMoreElements()) {
                    activity = new WFActivityBDO();

                    int tempId = Integer.parseInt(activityStrList.getVal("ID"));

                    tempName = activityStrList.getVal("Name");

                    int tempType = Integer.parseInt(activityStrList.getVal("ActivityType"));
                    int tempPDefId = Integer.parseInt(activityStrList.getVal("ProcessDefinitionID"));

                    tempPName = activityStrList.getVal("ProcessName");

                    activity.setActivityId(tempId);
                    activity.setActivityName(tempName);
                    activity.setActivityType(tempType);
                    activity.setProcessDefId(tempPDefId);
                    activity.setProcessName(tempPName);
                    activityList.add(activity);
                    activityStrList.skip();
                }
                WFActivityBDO[] activities = new WFActivityBDO[activityList.size()];

                for (int i = 0; i < activityList.size(); i++) {
                    WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfFetchActivityList() Setting " + i + " of list ");
                    activities[i] = (WFActivityBDO) activityList.get(i);
                }

                response.setActivity(activities);
                int retCount = Integer.parseInt(parser.getValueOf("RetrievedCount"));
                fetchedBatchInfo.setRetrievedCount(retCount);

                int totalCount = Integer.parseInt(parser.getValueOf("TotalCount"));

                // Same rule as wfFetchQueueList: retrieved 50 and total 51 flags more records,
                // while any other total, including 50, does not.
                if (totalCount == (retCount + 1))
                    fetchedBatchInfo.setMoreRecordsFlag(true);
                else
                    fetchedBatchInfo.setMoreRecordsFlag(false);
                response.setFetchedBatchInfo(fetchedBatchInfo);
            }
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }

    /**
     * The reassign reply carries status only, attached after the try as in wfDisConnect.
     */
    public static WFReassignWorkitemResponse wfReassignWI(String output, String engine) throws WFException {

        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfReassignWI() output >> " + output);

        XMLParser parser = new XMLParser(output);
        WFReassignWorkitemResponse response = new WFReassignWorkitemResponse();
        WFStatus wfStatus = new WFStatus();

        try {

            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }

        response.setTxnStatus(wfStatus);
        return response;
    }

    /**
     * The mail queue reply is read the same way as wfReassignWI: status only, attached after the
     * try so a read failure still returns it.
     */
    public static WFAddToMailQueueResponse wfAddToMailQueue(String output, String engine) throws WFException {

        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfReassignWI() output >> " + output);

        XMLParser parser = new XMLParser(output);
        WFAddToMailQueueResponse response = new WFAddToMailQueueResponse();
        WFStatus wfStatus = new WFStatus();

        try {

            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }

        response.setTxnStatus(wfStatus);
        return response;
    }

    /**
     * The session check returns a WFConnectResponse typed as WFResponse with only the status set.
     * The session and user ids are not read, so MainCode is the only result to inspect.
     */
    public static WFResponse wfIsSessionValid(String output, String engine) throws WFException {

        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfConnect() output >> " + output);
        XMLParser parser = new XMLParser(output);
        WFResponse response = new WFConnectResponse();
        WFStatus wfStatus = new WFStatus();

        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);

        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }

        return response;

    }

    /**
     * The unhold reply maps to the status block only. Status is attached inside the try, after all
     * five reads.
     */
    public static WFUnholdWorkitemResponse wfUnholdWorkitem(String xml, String engine) throws WFException {
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfUnholdWorkitem() STARTED !!! ");
        WFWebServiceUtility.writeOut(engine, "[WFXMLToObjAdaptor] wfUnholdWorkitem() xml >> " + xml);
        XMLParser parser = new XMLParser(xml);
        WFUnholdWorkitemResponse response = new WFUnholdWorkitemResponse();
        WFStatus wfStatus = new WFStatus();
        try {
            String mainCode = parser.getValueOf("MainCode");
            wfStatus.setMainCode(mainCode);
            wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
            wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
            wfStatus.setSubject(parser.getValueOf("Subject"));
            wfStatus.setDescription(parser.getValueOf("Description"));

            response.setTxnStatus(wfStatus);
        } catch (Exception ex) {
            WFWebServiceUtility.writeErr(engine, ex);
        }
        return response;
    }
}
